/*
 * Lists a product's quick facts in two vertical RecyclerViews. updateWithBenefits sorts facts into
 * productBenefits and productDisadvantages by exact colour string and installs new adapters. Each
 * adapter's type picks both the list it reads and the icon it shows. The adapters read the outer
 * view's lists and showAll flag directly, so any change to those fields must be followed by
 * notifyDataSetChanged on both adapters. When showAll is false each list is capped at three rows;
 * ProductQuickFactsViewShowButtonListener flips that flag and informs the optional callback.
 */
package com.evralix.shopwellandroid.myproductfeed.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWProductQuickFact;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ProductQuickFactsView extends ConstraintLayout {

    /**
     * Adapter type codes: GOODS and AVOID read productBenefits, BADS and ALERGEN read
     * productDisadvantages; AVOID and ALERGEN both use the avoid icon.
     */
    public static final int GOODS = 0;
    public static final int BADS = 1;
    public static final int AVOID = 2;
    public static final int ALERGEN = 3;

    private RecyclerView goodsRecyclerView;
    private RecyclerView badsRecyclerView;
    private View seperationLine;
    private Button showMoreButton;
    /**
     * Starts true so every fact is shown, and updateWithBenefits sets it back to true on each
     * update.
     */
    private boolean showAll = true;
    /**
     * Owned by this view but read by both adapters through ProductQuickFactsView.this, so the
     * lists are updated in place and never replaced.
     */
    private ArrayList<SWProductQuickFact> productBenefits;
    private ArrayList<SWProductQuickFact> productDisadvantages;

    /**
     * May stay null; the show-button listener checks before each call.
     */
    private ProductQuickFactsViewCallback mListener;

    private RelativeLayout showButtonView;



    public ProductQuickFactsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ProductQuickFactsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        innit();
    }

    public ProductQuickFactsView(Context context) {
        super(context);
        innit();
    }

    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        inflate(getContext(), R.layout.product_benefits_view, this);
        this.productBenefits = new ArrayList<>();
        this.productDisadvantages = new ArrayList<>();


        goodsRecyclerView = findViewById(R.id.goods_recycler_view);
        badsRecyclerView = findViewById(R.id.bads_recycler_view);

        // Despite the local names, goodsRecyclerView gets the GOODS adapter and badsRecyclerView
        // the BADS adapter. Both lists are still empty here, so each shows zero rows until
        // updateWithBenefits.
        ProductQuickFactsView.BenefitsAdapter badsAdapter = new ProductQuickFactsView.BenefitsAdapter(GOODS);
        ProductQuickFactsView.BenefitsAdapter benefitsAdapter = new ProductQuickFactsView.BenefitsAdapter(BADS);

        badsRecyclerView.setAdapter(benefitsAdapter);
        goodsRecyclerView.setAdapter(badsAdapter);

        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        badsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    public void setProductQuickFactsViewCallback(ProductQuickFactsViewCallback callback)
    {
        this.mListener = callback;
    }

    /**
     * Replaces both adapters. AVOID switches them to the avoid/allergen icons, and any other value
     * selects GOODS/BADS. Both lists are cleared and then refilled from the given facts, so each
     * call replaces the previous entries.
     */
    public void updateWithBenefits(List<SWProductQuickFact> benefits, int viewType)
    {
        // AVOID puts the avoid icon on both lists; any other viewType, ALERGEN included, falls to
        // the GOODS/BADS pair.
        if(viewType == AVOID) {
            BenefitsAdapter goodsAdapter = new BenefitsAdapter(AVOID);
            BenefitsAdapter badsAdapter = new BenefitsAdapter(ALERGEN);
            badsRecyclerView.setAdapter(badsAdapter);
            goodsRecyclerView.setAdapter(goodsAdapter);
        }
        else {
            BenefitsAdapter goodsAdapter = new BenefitsAdapter(GOODS);
            BenefitsAdapter badsAdapter = new BenefitsAdapter(BADS);
            badsRecyclerView.setAdapter(badsAdapter);
            goodsRecyclerView.setAdapter(goodsAdapter);
        }

            this.productBenefits.clear();
            this.productDisadvantages.clear();
            for (int i = 0; i < benefits.size(); i++) {
                SWProductQuickFact benefit = benefits.get(i);
                // The match is exact and case-sensitive, so "#00FF00" lands in neither list. A
                // fact matching neither literal is dropped, and a null colour string throws
                // NullPointerException.
                if(benefit.quickFactColorString.equals("#00ff00")){
                    this.productBenefits.add(benefit);
                }
                if(benefit.quickFactColorString.equals("#ff0000"))
                {
                    this.productDisadvantages.add(benefit);
                }
            }

        showAll = true;
        // Notifying after the lists are refilled makes both RecyclerViews call getItemCount again
        // with the new sizes and showAll.
        goodsRecyclerView.getAdapter().notifyDataSetChanged();
        badsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    // RECYCER VIEW ADAPTER

    public class BenefitsAdapter extends RecyclerView.Adapter<BenefitsAdapter.MyViewHolder> {

        int type = -1;

        public BenefitsAdapter(int type)
        {
            this.type = type;
        }

        @Override
        public BenefitsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_benefits_cardview, parent, false);

            return new BenefitsAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BenefitsAdapter.MyViewHolder holder, int position) {
            SWProductQuickFact benefit = null;
            // getItemCount returns 0 for any type outside the four codes, so this switch only runs
            // for those four, and benefit is never null after it.
            switch (this.type)
            {
                case GOODS:
                    holder.imageView.setImageResource(R.drawable.greentick);
                    benefit = ProductQuickFactsView.this.productBenefits.get(position);
                    break;
                case BADS:
                    holder.imageView.setImageResource(R.drawable.redcross);
                    benefit = ProductQuickFactsView.this.productDisadvantages.get(position);
                    break;
                case AVOID:
                    holder.imageView.setImageResource(R.drawable.score_avoid_match);
                    benefit = ProductQuickFactsView.this.productBenefits.get(position);
                    break;
                case ALERGEN:
                    holder.imageView.setImageResource(R.drawable.score_avoid_match);
                    benefit = ProductQuickFactsView.this.productDisadvantages.get(position);
                    break;
            }
            if(benefit != null)
            {
                // trim drops leading and trailing whitespace from the label; a null label throws
                // NullPointerException.
                holder.titleTextView.setText(benefit.quickFactLabel.trim());
            }
        }

        @Override
        public int getItemCount()
        {
            // Both branches use one rule: all rows when showAll is true, otherwise at most three.
            // With showAll false, 5 benefits give 3 rows and 2 give 2.
            switch (this.type) {
                case GOODS:
                case AVOID:
                     if(ProductQuickFactsView.this.showAll)
                     {
                         return ProductQuickFactsView.this.productBenefits.size();
                     }
                     else{
                         if(ProductQuickFactsView.this.productBenefits.size() <= 3)
                         {
                             return ProductQuickFactsView.this.productBenefits.size();
                         }
                     }
                    return 3;

                case BADS:
                case ALERGEN:
                    if(ProductQuickFactsView.this.showAll)
                    {
                        return ProductQuickFactsView.this.productDisadvantages.size();
                    }
                    else{
                        if(ProductQuickFactsView.this.productDisadvantages.size() > 3)
                        {
                            return 3;
                        }
                        else{
                            return ProductQuickFactsView.this.productDisadvantages.size();
                        }
                    }
            }
            return 0;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView titleTextView;
            public ImageView imageView;

            public MyViewHolder(View inflater) {
                super(inflater);
                titleTextView = inflater.findViewById(R.id.benefit_text_view);
                imageView = inflater.findViewById(R.id.image_view);
            }
        }

    }

    public interface ProductQuickFactsViewCallback
    {
        void onShowLessButtonTapped();
        void onShowMoreButtonTapped();
    }

    // Toggles between showing every fact and only the first three of each list.
    static class ProductQuickFactsViewShowButtonListener implements View.OnClickListener
    {
        /**
         * Reads and writes the view's private fields directly, which works because this class is
         * nested in ProductQuickFactsView.
         */
        final ProductQuickFactsView quickFactsView;

        ProductQuickFactsViewShowButtonListener(ProductQuickFactsView quickFactsView)
        {
            this.quickFactsView = quickFactsView;
        }

        @Override
        public void onClick(View v)
        {
            // The callback runs before showAll changes. Collapsing sets the button to "Show More"
            // with the add icon, and expanding sets it to "Show Less" with the minus icon.
            if(quickFactsView.showAll)
            {
                if(quickFactsView.mListener != null)
                {
                    quickFactsView.mListener.onShowLessButtonTapped();
                }
                quickFactsView.showAll = false;
                quickFactsView.showMoreButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_icon_drawable, 0 , 0 ,0 );
                quickFactsView.showMoreButton.setText("Show More");
            }
            else{
                if(quickFactsView.mListener != null)
                {
                    quickFactsView.mListener.onShowMoreButtonTapped();
                }
                quickFactsView.showMoreButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.minus_drawable, 0 , 0 ,0 );
                quickFactsView.showAll = true;
                quickFactsView.showMoreButton.setText("Show Less");
            }

            // Without these calls the RecyclerViews would keep the old row counts, because
            // getItemCount is only read again after a notify.
            quickFactsView.goodsRecyclerView.getAdapter().notifyDataSetChanged();
            quickFactsView.badsRecyclerView.getAdapter().notifyDataSetChanged();
        }

    }

}
