/*
 * A titled, horizontally scrolling strip that shows one of several item kinds: questionnaire
 * items, family members or products. innit inflates the layout and attaches a horizontal
 * LinearLayoutManager. Each updateContentFor method then builds a new HorizontalItemsAdapter with
 * a type code and sets it on the RecyclerView. That type decides which row layout
 * onCreateViewHolder inflates, which child views MyViewHolder looks up, and how onBindViewHolder
 * casts and fills each element. The update methods pass integer literals that equal the constants
 * declared at the top of the class.
 */
package com.evralix.shopwellandroid.userProfile.customViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWFamilyMember;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.models.SWQuestionnaireItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class HorizontalItemsList extends ConstraintLayout {

    /**
     * These are the type codes read by the adapter's switches. They are not numbered in
     * declaration order: trending is 5 and within-your-diet is 6. The update methods pass matching
     * literals, so renumbering a constant means changing its literal as well.
     */
    public final static int USER_WEEKLY_RESULTS = 0;
    public final static int USER_FOOD_PROFILE = 1;
    public final static int USER_FAMILY = 2;
    public final static int PRODUCT_MY_FAVORITES = 3;
    public final static int PRODUCT_QUICK_GUIDE = 4;
    public final static int PRODUCT_WITHIN_YOUR_DIET = 6;
    public final static int PRODUCT_TREDNDING_NOW = 5;


    /**
     * These fields are public so callers can set the title and subtitle text and reach the list
     * directly. All three are looked up in innit.
     */
    public RecyclerView recyclerView;
    public TextView titleTextView;
    public TextView dotTextView;

    public HorizontalItemsList(Context context) {
        super(context);
        innit();
    }

    public HorizontalItemsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public HorizontalItemsList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    /**
     * Every constructor calls this. The layout has to be inflated into this view before the
     * findViewById calls, because those calls search its children. The view is drawn through a
     * hardware layer with the drawing cache enabled.
     */
    public void innit() {
        setDrawingCacheEnabled(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        inflate(getContext(), R.layout.horizontal_items_view, this);
        titleTextView = findViewById(R.id.title_text_view);
        dotTextView = findViewById(R.id.subtitle_text_view);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Each update method replaces the adapter, so the list is rebuilt from scratch and not merged.
     * The list object is kept by reference. For this type every element must be an
     * SWQuestionnaireItem, because onBindViewHolder casts it.
     */
    public void updateContentForUserWeeklyResults(List questionnaireItemList) {
        HorizontalItemsAdapter adapter = new HorizontalItemsAdapter(questionnaireItemList, 0);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Uses the same element type as weekly results. Only the binding differs: a different text
     * colour and warning or stop icons in place of coloured ones.
     */
    public void updateContentForUserFoodProfile(List questionnaireItemList) {
        HorizontalItemsAdapter adapter = new HorizontalItemsAdapter(questionnaireItemList, 1);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Every element must be an SWFamilyMember. The picture comes from an asset named after the
     * member.
     */
    public void updateContentForUserFamily(List familyList) {
        HorizontalItemsAdapter adapter = new HorizontalItemsAdapter(familyList, 2);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Quick guide and within-diet share the questionnaire row layout and the same binding.
     */
    public void updateContentForProductQuickGuide(List questionnaireItemList) {
        HorizontalItemsAdapter adapter = new HorizontalItemsAdapter(questionnaireItemList, 4);
        recyclerView.setAdapter(adapter);
    }

    public void updateContentForProductWithInDiet(List questionnaireItemList) {
        HorizontalItemsAdapter adapter = new HorizontalItemsAdapter(questionnaireItemList, 6);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Elements that are not SWProduct are skipped at bind time and their rows are not filled in.
     */
    public void updateContentForProductFavorites(List productList) {
        HorizontalItemsAdapter adapter = new HorizontalItemsAdapter(productList, 3);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Trending uses the same product card layout and binding as favorites.
     */
    public void updateContentForProductTrending(List productList) {
        HorizontalItemsAdapter adapter = new HorizontalItemsAdapter(productList, 5);
        recyclerView.setAdapter(adapter);
        dotTextView = findViewById(R.id.subtitle_text_view);
    }

    /**
     * The type is set once in the constructor and stays fixed for the adapter's lifetime.
     * getItemViewType is not overridden, so every row in one adapter uses the same layout.
     */
    public class HorizontalItemsAdapter extends RecyclerView.Adapter<HorizontalItemsAdapter.MyViewHolder> {

        private List datasource;
        int type = 0;

        /**
         * This is a non-static inner class that reads the enclosing adapter's type. Only the
         * fields for that type are looked up and the rest stay null. For example, product rows
         * have no name or image, and questionnaire rows have no productNameTextView.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public CircleImageView image;
            public TextView name;
            public ImageView selectedBorder;
            public ImageView selectedIcon;
            public CardView cardView;

            public TextView productNameTextView;
            public TextView companyNameTextView;
            public CircleImageView productImageView;
            public CircleImageView scoreImageView;

            public MyViewHolder(View view) {
                super(view);

                // Weekly results, food profile and family look up the tick icon. Quick guide and
                // within diet find the border but not the tick.
                switch (type) {
                    case USER_WEEKLY_RESULTS:
                    case USER_FOOD_PROFILE:
                    case USER_FAMILY:
                        cardView = view.findViewById(R.id.cardViewQuestionare);
                        image = view.findViewById(R.id.image_view);
                        name = view.findViewById(R.id.nameItem);
                        selectedBorder = view.findViewById(R.id.imageSelected);
                        selectedIcon = view.findViewById(R.id.tick_selected_image);
                        break;

                    case PRODUCT_MY_FAVORITES:
                    case PRODUCT_TREDNDING_NOW:
                        cardView = view.findViewById(R.id.card_view_fav_product);
                        productNameTextView = view.findViewById(R.id.nutrition_name_text_view);
                        companyNameTextView = view.findViewById(R.id.company_name_text_view);
                        productImageView = view.findViewById(R.id.image_view);
                        scoreImageView = view.findViewById(R.id.score_image_View);
                        // bringToFront raises the score badge above its siblings so the product
                        // image does not cover it.
                        scoreImageView.bringToFront();
                        break;

                    case PRODUCT_QUICK_GUIDE:
                    case PRODUCT_WITHIN_YOUR_DIET:
                        selectedBorder = view.findViewById(R.id.imageSelected);
                        cardView = view.findViewById(R.id.cardViewQuestionare);
                        image = view.findViewById(R.id.image_view);
                        name = view.findViewById(R.id.nameItem);
                        break;

                }
            }
        }

        public HorizontalItemsAdapter(List questionnaireItems, int type) {
            this.type = type;
            this.datasource = questionnaireItems;
        }

        @Override
        public HorizontalItemsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;

            // Favorites and trending inflate the product card layout. Every other listed type
            // inflates the profile item layout.
            switch (type) {
                case USER_WEEKLY_RESULTS:
                case USER_FOOD_PROFILE:
                case USER_FAMILY:
                case PRODUCT_QUICK_GUIDE:
                case PRODUCT_WITHIN_YOUR_DIET:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_horizontal_recyclerview_item, parent, false);
                    break;

                case PRODUCT_MY_FAVORITES:
                case PRODUCT_TREDNDING_NOW:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_feed_favorites_recyclerview_item, parent, false);
                    break;
            }

            return new HorizontalItemsAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(HorizontalItemsAdapter.MyViewHolder holder, final int position) {
            // Elements are fetched as Object and cast according to type. A list whose elements
            // don't match the type throws ClassCastException when the row is bound.
            Object data = datasource.get(position);

            switch (type) {
                case USER_WEEKLY_RESULTS:
                    SWQuestionnaireItem weeklyResults = (SWQuestionnaireItem) data;

                    holder.name.setText(weeklyResults.title);
                    holder.name.setTextColor(getResources().getColor(R.color.user_profile_weekly_results_text));

                    holder.image.setImageResource(weeklyResults.iconResourceId);

                    // Colours are chosen by position: 0 blue, 1 yellow, 2 pink, 3 green, 4 blue, 5
                    // pink. Positions 6 and up set neither the icon nor the border.
                    switch (position) {
                        case 0:
                            holder.selectedIcon.setImageResource(R.drawable.icon_blue);
                            holder.selectedBorder.setImageResource(R.drawable.border_blue);
                            break;
                        case 1:
                            holder.selectedIcon.setImageResource(R.drawable.icon_yellow);
                            holder.selectedBorder.setImageResource(R.drawable.border_yellow);
                            break;
                        case 2:
                            holder.selectedIcon.setImageResource(R.drawable.icon_pink);
                            holder.selectedBorder.setImageResource(R.drawable.border_pink);
                            break;
                        case 3:
                            holder.selectedIcon.setImageResource(R.drawable.icon_green);
                            holder.selectedBorder.setImageResource(R.drawable.border_green);
                            break;
                        case 4:
                            holder.selectedIcon.setImageResource(R.drawable.icon_blue);
                            holder.selectedBorder.setImageResource(R.drawable.border_blue);
                            break;
                        case 5:
                            holder.selectedIcon.setImageResource(R.drawable.icon_pink);
                            holder.selectedBorder.setImageResource(R.drawable.border_pink);
                            break;
                    }
                    break;

                case USER_FOOD_PROFILE:
                    SWQuestionnaireItem foodProfile = (SWQuestionnaireItem) data;

                    holder.name.setText(foodProfile.title);
                    holder.name.setTextColor(getResources().getColor(R.color.user_profile_food_profile_text));

                    holder.image.setImageResource(foodProfile.iconResourceId);

                    // Positions 0 and 1 get the warning icon and every later position gets the
                    // stop icon. For example, a four-item list shows warning, warning, stop, stop.
                    if (position < 2) {
                        holder.selectedIcon.setImageResource(R.drawable.icon_warning);
                    } else {
                        holder.selectedIcon.setImageResource(R.drawable.icon_stop);
                    }
                    break;

                case USER_FAMILY:
                    SWFamilyMember familyMember = (SWFamilyMember) data;

                    holder.name.setText(familyMember.name);
                    holder.name.setTextColor(getResources().getColor(R.color.user_profile_family_text));

                    // The asset name is built from the member's name. For example, "Sam" opens
                    // dummy/user/Sam.png. If the file is missing, the IOException is caught and
                    // the image is cleared.
                    try (InputStream inputStream = getContext().getAssets().open("dummy/user/" + familyMember.name + ".png")) {
                        Drawable image = Drawable.createFromStream(inputStream, null);
                        holder.image.setImageDrawable(image);
                    } catch (IOException e) {
                        holder.image.setImageDrawable(null);
                    }
                    break;

                case PRODUCT_MY_FAVORITES:
                case PRODUCT_TREDNDING_NOW:
                    // Only SWProduct elements are bound. Anything else reaches the break without
                    // touching the row.
                    if (data instanceof SWProduct) {
                        SWProduct favoriteProduct = (SWProduct) data;

                        holder.productNameTextView.setText(favoriteProduct.productName);
                        holder.companyNameTextView.setText(favoriteProduct.productBrandName);

                        // If the asset is missing or can't be read, the IOException is caught and
                        // the bundled product placeholder is shown.
                        try (InputStream inputStream = getContext().getAssets().open(favoriteProduct.getDummyImagePath())) {
                            Drawable image = Drawable.createFromStream(inputStream, null);
                            holder.productImageView.setImageDrawable(image);
                        } catch (IOException e) {
                            holder.productImageView.setImageResource(R.drawable.product_placeholder);
                        }

                        // The score badge is drawn, not loaded. It is a 100 by 100 bold rectangle
                        // showing the product's score string on a fixed background colour.
                        TextDrawable drawable = TextDrawable
                                .builder()
                                .beginConfig()
                                .width(100)
                                .height(100)
                                .bold()
                                .endConfig()
                                .buildRect(favoriteProduct.getScoreString(), Color.parseColor("#FD6224"));

                        holder.scoreImageView.setImageDrawable(drawable);
                    }
                    break;

                case PRODUCT_QUICK_GUIDE:
                case PRODUCT_WITHIN_YOUR_DIET:
                    SWQuestionnaireItem dietFilterItem = (SWQuestionnaireItem) data;

                    // These types always put the large stop icon in the border slot. No tick icon
                    // is looked up for them.
                    holder.selectedBorder.setImageResource(R.drawable.icon_stop_large);
                    holder.name.setText(dietFilterItem.title);
                    holder.name.setTextColor(getResources().getColor(R.color.user_profile_food_profile_text));
                    holder.image.setImageResource(dietFilterItem.iconResourceId);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty strip instead of throwing.
            if (datasource != null) {
                return datasource.size();
            } else {
                return 0;
            }
        }
    }
}
