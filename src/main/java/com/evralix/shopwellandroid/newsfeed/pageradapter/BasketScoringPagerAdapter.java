/*
 * Feeds a ViewPager with one card per purchased product and its trade-up suggestions. The
 * constructor stores the product list and hides the unused indicator buttons in the RadioGroup it
 * is given; instantiateItem then inflates a card and fills the name, image, fit score badge, store
 * and transaction date. When a product has trade-ups, the card nests a second ViewPager driven by
 * BasketScoringTradeupsPagerAdapter, with a ViewPagerOnPageChanged that checks the radio button
 * matching the selected page. Taps on a product or trade-up pass its UPC through
 * ProductViewOnClickListener to the LoadProductAdapterCallback. The helper classes are non-static
 * inner classes, so they read the outer context and callback fields.
 */
package com.evralix.shopwellandroid.newsfeed.pageradapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiShoppingHistory;
import com.evralix.shopwellandroid.util.interfaces.LoadProductAdapterCallback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BasketScoringPagerAdapter extends PagerAdapter
{
    /**
     * Taken from the RadioGroup passed to the constructor; used for inflation and drawable lookups
     * here and inside the inner classes.
     */
    private Context context;
    /**
     * Held by reference, not copied; each card is built from the entry at its page position.
     */
    private List<ApiShoppingHistory.ApiShoppingHistoryProductAndTradeUps> products;
    /**
     * Page margin in pixels, applied to every nested trade-up pager.
     */
    private int pixelWidthMargin;
    /**
     * Receives the UPC whenever a product or trade-up with a non-empty UPC is tapped.
     */
    private LoadProductAdapterCallback callback;

    /**
     * radioGroup supplies the context and must be non-null; products must be non-null because its
     * size decides how many indicator buttons stay visible.
     */
    public BasketScoringPagerAdapter(List<ApiShoppingHistory.ApiShoppingHistoryProductAndTradeUps> products, RadioGroup radioGroup, int pixelWidthMargin, LoadProductAdapterCallback callback)
    {
        this.products = products;
        this.context = radioGroup.getContext();
        this.pixelWidthMargin = pixelWidthMargin;
        this.callback = callback;
        // For example, three products leave buttons 1 to 3 visible and hide buttons 4 to 10.
        setupRadioButtonsForViewPager(radioGroup, products.size());
    }

    /**
     * Each page takes 90% of the pager width, so part of the next card shows beside the current
     * one.
     */
    @Override
    public float getPageWidth(int position)
    {
        return 0.9f;
    }

    @Override
    public int getCount()
    {
        // Read from the list on each call, so the list must match what the pager was last told
        // about through notifyDataSetChanged.
        return products.size();
    }

    /**
     * Builds the card for products[position] and returns the inflated layout itself as the page
     * key that isViewFromObject compares against.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Inflate the layout resource that'll be returned
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the layout is added to the container explicitly at the end
        // of this method.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.card_basketscoring, container, false);
        ApiShoppingHistory.ApiShoppingHistoryProductAndTradeUps productAndTradeUps = products.get(position);
        ApiShoppingHistory.ApiShoppingHistoryProduct product = productAndTradeUps.product;
        ApiShoppingHistory.ApiShoppingHistoryTradeUp[] tradeUps = productAndTradeUps.tradeUps;

        LinearLayout noTradeupLayout = (LinearLayout) layout.findViewById(R.id.noTradeupLayout);
        ViewPager viewPagerProducts = (ViewPager) layout.findViewById(R.id.viewPager);
        RadioGroup radioGroupProducts = (RadioGroup) layout.findViewById(R.id.radiogroup);

        TextView nameTextView = (TextView) layout.findViewById(R.id.nutrition_name_text_view);
        ImageView productImageView = (ImageView) layout.findViewById(R.id.productImage);
        TextView fitScoreTextView = (TextView) layout.findViewById(R.id.fit_score);
        ImageView fitScoreBackgroundView = (ImageView) layout.findViewById(R.id.fit_background);
        TextView dateTextView = (TextView) layout.findViewById(R.id.dateTextView);
        TextView productDetailsTextView = (TextView) layout.findViewById(R.id.productDescriptionTextView);
        TextView storeTextView = (TextView) layout.findViewById(R.id.storesTextView);
        LinearLayout storesLayout = (LinearLayout) layout.findViewById(R.id.storesLinearLayout);
        ViewPager viewPager = (ViewPager) layout.findViewById(R.id.viewPager);
        final RadioGroup radiogroup = (RadioGroup) layout.findViewById(R.id.radiogroup);
        LinearLayout leftLayout = (LinearLayout) layout.findViewById(R.id.leftLayout);

        // With no trade-ups, the card shows noTradeupLayout and hides the nested pager and its
        // indicator.
        if (tradeUps == null || tradeUps.length == 0)
        {
            noTradeupLayout.setVisibility(View.VISIBLE);
            viewPagerProducts.setVisibility(View.GONE);
            radioGroupProducts.setVisibility(View.GONE);
        }
        else
        {
            noTradeupLayout.setVisibility(View.GONE);
            viewPagerProducts.setVisibility(View.VISIBLE);
            // The nested adapter hides the surplus buttons of this card's own radio group, one
            // button per trade-up, up to ten.
            BasketScoringPagerAdapter.BasketScoringTradeupsPagerAdapter tradeupsPagerAdapter = new BasketScoringTradeupsPagerAdapter(tradeUps, radioGroupProducts, context);
            viewPagerProducts.setAdapter(tradeupsPagerAdapter);
            // Without clipping to padding, neighbouring trade-up pages can draw inside the pager's
            // padding; pixelWidthMargin adds the gap between pages.
            viewPagerProducts.setClipToPadding(false);
            viewPagerProducts.setPageMargin(pixelWidthMargin);
            // Keeps this card's indicator checked on the trade-up currently shown.
            viewPagerProducts.setOnPageChangeListener(new ViewPagerOnPageChanged(radioGroupProducts));
        }

        long productID = product.product_id;
        String upc = product.upc;
        // String concatenation turns a null brand_name or product_name into the word null.
        nameTextView.setText(product.brand_name + " " + product.product_name);
        productDetailsTextView.setText(product.product_description);
        String imageUrlThumb = product.product_image;
        // Turns a thumbnail URL into the full-size one, e.g. a URL ending in abc_thumb.png becomes
        // one ending in abc_full.jpg; URLs without that suffix load unchanged.
        String imageUrlFull = product.product_image != null ? product.product_image.replace("_thumb.png", "_full.jpg") : imageUrlThumb;
        // The bundled product thumbnail shows until the download finishes, and noFade swaps the
        // image in without an animation.
        Picasso.get().load(imageUrlFull).noFade().placeholder(R.drawable.evralix_product_thumb).into(productImageView);
        // Only the left part of the card reacts to taps; the trade-up pages set their own
        // listeners.
        leftLayout.setOnClickListener(new ProductViewOnClickListener(upc, productImageView));

        String fit_score_type = product.fit_score_type;
        // On a purchased product the fit score arrives as text, unlike the int on a trade-up.
        String fit_score_label = product.fit_score;
        int identifier;

        // fit_score_type must be non-null, or this call throws NullPointerException. Matching
        // ignores case, so Medium picks the yellow badge; allergy blanks the label, and any
        // unmatched type shows the N/A badge with the label N/A.
        if (fit_score_type.equalsIgnoreCase("high"))
        {
            // getIdentifier looks the drawable up by name and returns 0 when no drawable has that
            // name.
            identifier = context.getResources().getIdentifier("green_large2x", "drawable", context.getPackageName());
        }
        else if (fit_score_type.equalsIgnoreCase("medium"))
        {
            identifier = context.getResources().getIdentifier("yellow_large2x", "drawable", context.getPackageName());
        }
        else if (fit_score_type.equalsIgnoreCase("low"))
        {
            identifier = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
        }
        else if (fit_score_type.equalsIgnoreCase("allergy"))
        {
            identifier = context.getResources().getIdentifier("avoid_large_2x", "drawable", context.getPackageName());
            fit_score_label = "";
        }
        else
        {
            identifier = context.getResources().getIdentifier("na_large", "drawable", context.getPackageName());
            fit_score_label = "N/A";
        }

        // Records the chosen drawable id as text on the badge view.
        fitScoreBackgroundView.setTag(Integer.toString(identifier));
        // fit() waits until the badge view is measured and then scales the drawable to its bounds.
        Picasso.get().load(identifier).fit().into(fitScoreBackgroundView);
        fitScoreTextView.setText(fit_score_label);

        storeTextView.setText(product.storeName);
        // The pattern treats 'Z' as literal text, so no time zone is read from the input and the
        // input is parsed as UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try
        {
            // Only a ParseException, thrown when the text does not begin with the pattern, leads
            // to the blank date; any trailing text after the match is ignored.
            Date d = sdf.parse(product.transactionDate);
            // This formatter keeps the device's default time zone and locale, so the day shown is
            // the local day of the UTC instant and can differ from the UTC day near midnight.
            SimpleDateFormat formattedSdf = new SimpleDateFormat("MMM dd yy");
            dateTextView.setText(formattedSdf.format(d));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            dateTextView.setText("");
        }

        // Add the layout to the ViewGroup and return it
        container.addView(layout);
        // Returning the view itself is what lets isViewFromObject compare by identity.
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Holding on to the layout resource isn't really necessary since we're not
        // doing anything with it besides adding it to the container. The layout is a
        // root view anyway, so a view needs to be explicitly removed this way.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    /**
     * The indicator holds at most ten buttons: every button after position size is set to GONE,
     * e.g. size 4 hides buttons 5 to 10, size 0 hides all, and size 10 or more, or a negative
     * size, matches no case and hides none. Buttons are never made visible again, so the group
     * must start with all ten shown. The inner trade-up adapter also calls this private method,
     * which Java allows from an inner class.
     */
    private void setupRadioButtonsForViewPager(RadioGroup radioGroup, int size)
    {
        // All ten ids must exist inside radioGroup, or the setVisibility calls of any case that
        // touches a missing button throw NullPointerException.
        RadioButton radioButton_1 = (RadioButton) radioGroup.findViewById(R.id.radioButton);
        RadioButton radioButton_2 = (RadioButton) radioGroup.findViewById(R.id.radioButton2);
        RadioButton radioButton_3 = (RadioButton) radioGroup.findViewById(R.id.radioButton3);
        RadioButton radioButton_4 = (RadioButton) radioGroup.findViewById(R.id.radioButton4);
        RadioButton radioButton_5 = (RadioButton) radioGroup.findViewById(R.id.radioButton5);
        RadioButton radioButton_6 = (RadioButton) radioGroup.findViewById(R.id.radioButton6);
        RadioButton radioButton_7 = (RadioButton) radioGroup.findViewById(R.id.radioButton7);
        RadioButton radioButton_8 = (RadioButton) radioGroup.findViewById(R.id.radioButton8);
        RadioButton radioButton_9 = (RadioButton) radioGroup.findViewById(R.id.radioButton9);
        RadioButton radioButton_10 = (RadioButton) radioGroup.findViewById(R.id.radioButton10);

        switch (size)
        {
            case 0:
                radioButton_1.setVisibility(View.GONE);
                radioButton_2.setVisibility(View.GONE);
                radioButton_3.setVisibility(View.GONE);
                radioButton_4.setVisibility(View.GONE);
                radioButton_5.setVisibility(View.GONE);
                radioButton_6.setVisibility(View.GONE);
                radioButton_7.setVisibility(View.GONE);
                radioButton_8.setVisibility(View.GONE);
                radioButton_9.setVisibility(View.GONE);
                radioButton_10.setVisibility(View.GONE);
                break;
            case 1:
                radioButton_2.setVisibility(View.GONE);
                radioButton_3.setVisibility(View.GONE);
                radioButton_4.setVisibility(View.GONE);
                radioButton_5.setVisibility(View.GONE);
                radioButton_6.setVisibility(View.GONE);
                radioButton_7.setVisibility(View.GONE);
                radioButton_8.setVisibility(View.GONE);
                radioButton_9.setVisibility(View.GONE);
                radioButton_10.setVisibility(View.GONE);
                break;
            case 2:
                radioButton_3.setVisibility(View.GONE);
                radioButton_4.setVisibility(View.GONE);
                radioButton_5.setVisibility(View.GONE);
                radioButton_6.setVisibility(View.GONE);
                radioButton_7.setVisibility(View.GONE);
                radioButton_8.setVisibility(View.GONE);
                radioButton_9.setVisibility(View.GONE);
                radioButton_10.setVisibility(View.GONE);
                break;
            case 3:
                radioButton_4.setVisibility(View.GONE);
                radioButton_5.setVisibility(View.GONE);
                radioButton_6.setVisibility(View.GONE);
                radioButton_7.setVisibility(View.GONE);
                radioButton_8.setVisibility(View.GONE);
                radioButton_9.setVisibility(View.GONE);
                radioButton_10.setVisibility(View.GONE);
                break;
            case 4:
                radioButton_5.setVisibility(View.GONE);
                radioButton_6.setVisibility(View.GONE);
                radioButton_7.setVisibility(View.GONE);
                radioButton_8.setVisibility(View.GONE);
                radioButton_9.setVisibility(View.GONE);
                radioButton_10.setVisibility(View.GONE);
                break;
            case 5:
                radioButton_6.setVisibility(View.GONE);
                radioButton_7.setVisibility(View.GONE);
                radioButton_8.setVisibility(View.GONE);
                radioButton_9.setVisibility(View.GONE);
                radioButton_10.setVisibility(View.GONE);
                break;
            case 6:
                radioButton_7.setVisibility(View.GONE);
                radioButton_8.setVisibility(View.GONE);
                radioButton_9.setVisibility(View.GONE);
                radioButton_10.setVisibility(View.GONE);
                break;
            case 7:
                radioButton_8.setVisibility(View.GONE);
                radioButton_9.setVisibility(View.GONE);
                radioButton_10.setVisibility(View.GONE);
                break;
            case 8:
                radioButton_9.setVisibility(View.GONE);
                radioButton_10.setVisibility(View.GONE);
                break;
            case 9:
                radioButton_10.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Checks the indicator button matching the selected page for pages 0 to 9; pages 10 and above
     * match no case and leave the previous button checked. It acts only in onPageSelected, so the
     * button checked before the first page change comes from the layout.
     */
    public class ViewPagerOnPageChanged implements ViewPager.OnPageChangeListener
    {
        private RadioGroup radioGroup;

        public ViewPagerOnPageChanged(RadioGroup radioGroup)
        {
            this.radioGroup = radioGroup;
        }

        @Override
        public void onPageSelected(int position)
        {
            switch (position)
            {
                case 0:
                    radioGroup.check(R.id.radioButton);
                    break;
                case 1:
                    radioGroup.check(R.id.radioButton2);
                    break;
                case 2:
                    radioGroup.check(R.id.radioButton3);
                    break;
                case 3:
                    radioGroup.check(R.id.radioButton4);
                    break;
                case 4:
                    radioGroup.check(R.id.radioButton5);
                    break;
                case 5:
                    radioGroup.check(R.id.radioButton6);
                    break;
                case 6:
                    radioGroup.check(R.id.radioButton7);
                    break;
                case 7:
                    radioGroup.check(R.id.radioButton8);
                    break;
                case 8:
                    radioGroup.check(R.id.radioButton9);
                    break;
                case 9:
                    radioGroup.check(R.id.radioButton10);
                    break;
            }
        }

        /**
         * Left empty: the indicator tracks only the selected page, not scroll progress.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    }

    /**
     * Pager adapter for the trade-ups on one card; each page shows a trade-up's name, description,
     * image and fit score badge, and tapping the page loads that product.
     */
    public class BasketScoringTradeupsPagerAdapter extends PagerAdapter
    {
        private Context mContext;
        private List<ApiShoppingHistory.ApiShoppingHistoryTradeUp> tradeUps;
        private String title;

        /**
         * tradeUps must be non-null; instantiateItem only builds this adapter for a non-empty
         * array.
         */
        public BasketScoringTradeupsPagerAdapter(ApiShoppingHistory.ApiShoppingHistoryTradeUp[] tradeUps, RadioGroup radioGroup, Context context)
        {
            // Arrays.asList gives a fixed-size list backed by the array, without copying it.
            this.tradeUps = Arrays.asList(tradeUps);
            // The caller passes the outer adapter's context, so mContext and the outer context
            // field are the same object.
            mContext = context;
            // Hides the indicator buttons beyond the number of trade-ups on this card's own radio
            // group.
            setupRadioButtonsForViewPager(radioGroup, this.tradeUps.size());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Inflate the layout resource that'll be returned
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.page_product, container, false);

            TextView nameTextView = (TextView) layout.findViewById(R.id.nutrition_name_text_view);
            TextView productDetailsTextView = (TextView) layout.findViewById(R.id.productDescriptionTextView);
            ImageView productImageView = (ImageView) layout.findViewById(R.id.productImage);
            ImageView fitScoreBackgroundView = (ImageView) layout.findViewById(R.id.fit_background);
            TextView fitScoreTextView = (TextView) layout.findViewById(R.id.fit_score);

            ApiShoppingHistory.ApiShoppingHistoryTradeUp tradeUp = tradeUps.get(position);
            long productID = tradeUp.product_id;
            String upc = tradeUp.upc;
            nameTextView.setText(tradeUp.brand_name + " " + tradeUp.product_name);
            productDetailsTextView.setText(tradeUp.product_description);
            String imageUrlThumb = tradeUp.product_image;
            String imageUrlFull = tradeUp.product_image != null ? tradeUp.product_image.replace("_thumb.png", "_full.jpg") : imageUrlThumb;
            Picasso.get().load(imageUrlFull).noFade().placeholder(R.drawable.evralix_product_thumb).into(productImageView);
            // The whole trade-up page responds to taps, unlike the outer card, where only
            // leftLayout does.
            layout.setOnClickListener(new ProductViewOnClickListener(upc, productImageView));

            String fit_score_type = tradeUp.fit_score_type;
            // The int score becomes text, e.g. 72 becomes "72", and is replaced below by an empty
            // label for allergy or by N/A for an unmatched type.
            String fit_score_label = Integer.toString(tradeUp.fit_score);
            int identifier;

            // Same badge mapping as the outer card; fit_score_type must be non-null here too. The
            // lookup reads the outer context field, which is the same object as mContext.
            if (fit_score_type.equalsIgnoreCase("high"))
            {
                identifier = context.getResources().getIdentifier("green_large2x", "drawable", context.getPackageName());
            }
            else if (fit_score_type.equalsIgnoreCase("medium"))
            {
                identifier = context.getResources().getIdentifier("yellow_large2x", "drawable", context.getPackageName());
            }
            else if (fit_score_type.equalsIgnoreCase("low"))
            {
                identifier = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
            }
            else if (fit_score_type.equalsIgnoreCase("allergy"))
            {
                identifier = context.getResources().getIdentifier("avoid_large_2x", "drawable", context.getPackageName());
                fit_score_label = "";
            }
            else
            {
                identifier = context.getResources().getIdentifier("na_large", "drawable", context.getPackageName());
                fit_score_label = "N/A";
            }

            fitScoreBackgroundView.setTag(Integer.toString(identifier));
            Picasso.get().load(identifier).fit().into(fitScoreBackgroundView);
            fitScoreTextView.setText(fit_score_label);

            // Add the layout to the ViewGroup and return it
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Holding on to the layout resource isn't really necessary since we're not
            // doing anything with it besides adding it to the container. The layout is a
            // root view anyway, so a view needs to be explicitly removed this way.
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            // Fixed for the adapter's life, since the backing list cannot grow or shrink.
            return tradeUps.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }

    /**
     * Forwards a tap to the outer callback with the stored UPC; a null or empty UPC makes the tap
     * do nothing.
     */
    public class ProductViewOnClickListener implements View.OnClickListener
    {
        private String upc;
        private ImageView imageView;

        public ProductViewOnClickListener(String upc, ImageView imageView)
        {
            this.upc = upc;
            this.imageView = imageView;
        }

        @Override
        public void onClick(View v)
        {
            // callback must be non-null whenever a non-empty UPC is tapped, since it is called
            // without a check.
            if (upc != null && upc.length() > 0)
            {
                // We have a upc so try and load the product
                callback.loadProduct(upc);
            }
        }
    }
}
