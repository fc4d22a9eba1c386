/*
 * Draws one nutrient's weekly purchase history as a bar chart with a dashed average line, and
 * below it a two-column grid of products ranked by that nutrient. The fragment arguments supply
 * the nutrient, its unit, the average and a JSON summary whose weekly array setData turns into
 * bars, month labels and per-week date ranges. Product lists are requested through MobileAPI with
 * this fragment as the AsyncResponse; processResult fills productsArray, which the inner adapter
 * reads by position, and formats the caption dates. Tapping a bar switches the date range, tapping
 * a sort label flips the order, and tapping a card fetches that product and opens the product
 * screen.
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.newsfeed.ApiShoppingHistorySummary;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.customviews.BarChartDecimalFormatter;
import com.evralix.shopwellandroid.util.general.JsonTools;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketTrackerGraphFragment extends Fragment implements OnChartValueSelectedListener, AsyncResponse {

    /**
     * Application context set in onCreateView; the adapter uses it for Global.convertToPx and for
     * looking up drawables by name.
     */
    Context context;
    Pref pref;
    private String nutrientDescription;
    private String nutrientDisplayName;
    private String nutrientId;
    /**
     * The "weekly" array of the first summary element; it stays null if parsing fails, and setData
     * then builds a chart with no bars.
     */
    private JSONArray weeklyJSONArray;
    protected BarChart mChart;
    /**
     * One label per bar index, read by the IndexAxisValueFormatter set in setData.
     */
    private ArrayList<String> xAxisLabels = new ArrayList<String>();

    private TextView dateTextView;
    private TextView sortLowestTextView;
    private TextView sortHighestTextView;
    private RecyclerView recyclerView;
    private String uom;
    /**
     * Drawn as the dashed limit line on the left axis and printed in its label.
     */
    private double averageValue;
    /**
     * True means products are requested in DESC order; each sort label only acts when it would
     * change this value.
     */
    private boolean sortHighest = false;
    /**
     * Range in yyyy-MM-dd sent with each product request; setData leaves it at the last week, and
     * onValueSelected replaces it with the tapped bar's range.
     */
    private String apiStartDate;
    private String apiEndDate;
    /**
     * "MMM dd yyyy" forms of the range for the caption, set only after a product response parses.
     */
    private String formattedStartDate;
    private String formattedEndDate;
    ApiShoppingHistorySummary summary;
    private ProductRecyclerAdapter adapter;
    /**
     * UPC of the last tapped card, read when the GO_TO_PRODUCT response arrives.
     */
    private String selectedUPC;
    /**
     * Request codes passed to MobileAPI and matched in processResult to tell the two responses
     * apart.
     */
    public final int GET_PRODUCTS_SUMMARY = 99;
    public final int GO_TO_PRODUCT = 2013;
    /**
     * Abbreviated month name per week, in the same order as the bars when every start date parses.
     */
    ArrayList<String> weeksList = new ArrayList<>();
    /**
     * Date range per week, indexed by bar x so a tapped bar can be mapped back to its week.
     */
    ArrayList<ChartObj> chartObjList = new ArrayList<>();
    ArrayList<Integer> intervalList = new ArrayList<>();
    /**
     * Raw JSON text of each product in the latest response; the adapter's backing list, parsed
     * again on every bind.
     */
    ArrayList<String> productsArray = new ArrayList<>();
    private Typeface mTf;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host is cast to EvraLixActivity here and below, so any other host activity throws
        // ClassCastException.
        View view = inflater.inflate(R.layout.fragment_baskettracker_graph, container, false);
        User.getInstance().resetFlaggedAvoid();
        // The application context is kept rather than the fragment's, so it is not tied to the
        // activity's lifetime.
        context = getContext().getApplicationContext();
        ((EvraLixActivity) getActivity()).setCurrentFragment(this);
        pref = new Pref(context);
        ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.BASKET_TRACKER_GRAPH);
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();
        ((EvraLixActivity)getActivity()).hideNavBar();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        dateTextView = view.findViewById(R.id.dateTextView);
        sortHighestTextView = view.findViewById(R.id.highestTextView);
        sortLowestTextView = view.findViewById(R.id.lowestTextView);
        // Does nothing when lowest-first is already chosen, so repeated taps send no extra
        // request.
        sortLowestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("evralix", "sortLowest clicked value of sortHighest is " + sortHighest);
                if (sortHighest) {
                    sortHighest = false;
                    sortLowestTextView.setTypeface(null, Typeface.BOLD);
                    sortHighestTextView.setTypeface(null, Typeface.NORMAL);
                    updateDateTextView();
                    requestProductsFromApi();
                }
            }
        });
        // Mirror of the lowest handler: switches to highest-first, bolds this label, updates the
        // caption and reloads.
        sortHighestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("evralix", "sortHighest clicked value of sortHighest is " + sortHighest);
                if (sortHighest == false) {
                    sortHighest = true;
                    sortLowestTextView.setTypeface(null, Typeface.NORMAL);
                    sortHighestTextView.setTypeface(null, Typeface.BOLD);
                    updateDateTextView();
                    requestProductsFromApi();
                }
            }
        });
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Arguments must be present; a fragment created without them fails on the next line.
        Bundle args = getArguments();
        nutrientDisplayName = args.getString("nutrientDisplayName");

        nutrientId = args.getString("nutrientId");

        nutrientDescription = args.getString("nutrientDescription");

        averageValue = args.getDouble("averageValue");
        Log.v("evralix", "average value read as " + averageValue);

        // Expected to be a JSON array whose first element holds summary.weekly; it is parsed twice
        // below, once with Gson and once with org.json.
        String referenceJSON = args.getString("referenceJSON");

        uom = args.getString("uom");

        // Caught so that a host without an action bar still shows the chart.
        try {
            ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("My " + nutrientDisplayName);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // A missing flag defaults to ascending, which shows the lowest items first.
        boolean sortAsc = args.getBoolean("sortAsc", true);

        sortHighest = !sortAsc;
        Log.v("evralix", "sort read from api as " + (sortHighest ? "highest " : "lowest ") + " value of sortHighest is " + sortHighest);
        if (sortHighest) {
            sortLowestTextView.setTypeface(null, Typeface.NORMAL);
            sortHighestTextView.setTypeface(null, Typeface.BOLD);
        } else {
            sortLowestTextView.setTypeface(null, Typeface.BOLD);
            sortHighestTextView.setTypeface(null, Typeface.NORMAL);
        }
        ApiShoppingHistorySummary[] summaries;
        Gson gsonObj = new Gson();
        summaries = gsonObj.fromJson(referenceJSON, ApiShoppingHistorySummary[].class);
        // Requires the array to have at least one element.
        summary = summaries[0];
        JSONArray jsonArray = null;
        // A malformed or missing weekly array is only logged, leaving weeklyJSONArray null.
        try {
            JSONArray jsonLevelOne = new JSONArray(referenceJSON);
            JSONObject summaryObject = jsonLevelOne.getJSONObject(0);
            JSONObject sumObject = summaryObject.getJSONObject("summary");
            jsonArray = sumObject.getJSONArray("weekly");
            weeklyJSONArray = jsonArray;

        } catch (Exception e) {
            e.printStackTrace();
        }
        mChart = (BarChart) view.findViewById(R.id.barChart);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.getDescription().setEnabled(false);
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);

        mChart.setOnChartValueSelectedListener(this);
        mTf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");

        // Keeps at most one decimal, e.g. 12.345 becomes "12.3" and 12.0 becomes "12", giving a
        // label such as "Average 12.3 g".
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        String aveValue = decimalFormat.format(averageValue);
        LimitLine ll1 = new LimitLine((float) averageValue, "Average " + aveValue + " " + uom);
        ll1.setLineWidth(1f);
        ll1.setTextSize(8f);
        ll1.enableDashedLine(5f, 5f, 0f);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.addLimitLine(ll1);
        // Eight labels requested but not forced, so the library may choose nearby round steps.
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 15 percent headroom above the tallest bar so value labels drawn above bars fit.
        leftAxis.setSpaceTop(15f);
        leftAxis.setTextSize(11f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        // Only the left axis is shown; the right axis settings have no visible effect while
        // disabled.
        rightAxis.setEnabled(false);
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        // setData fills the chart and issues a product request; invalidate then forces a redraw.
        setData();
        mChart.invalidate();

        adapter = new ProductRecyclerAdapter();
        recyclerView.setAdapter(adapter);

        // Loads products for the range setData left in apiStartDate and apiEndDate, i.e. the last
        // week.
        requestProductsFromApi();
    }

    /**
     * Builds the product query from the current range, the nutrient id as item and ASC or DESC
     * from sortHighest; the response reaches processResult with code GET_PRODUCTS_SUMMARY.
     */
    private void requestProductsFromApi() {
        new MobileAPI(BasketTrackerGraphFragment.this, GET_PRODUCTS_SUMMARY, "Loading products...").read("https://",
                "/shoppingHistory/getShoppingHistorySummaryProducts?startDate=" + apiStartDate + "&endDate=" + apiEndDate + "&item=" + nutrientId + "&order=" + (sortHighest ? "DESC" : "ASC"));
    }

    private void updateDateTextView() {
        // Produces e.g. "These are the highest sodium items you purchased between ..." using the
        // lowercased description and the formatted dates.
        dateTextView.setText("These are the " + (sortHighest ? "highest " : "lowest ") + nutrientDescription.toLowerCase() + " items you purchased between " + formattedStartDate + " and " + formattedEndDate);
    }

    /**
     * Parses a yyyy-MM-dd string and returns its abbreviated month in the default locale, e.g.
     * "Mar" for a March date; returns null when parsing fails so the caller can skip the label.
     */
    private String getMonthByDateString(String date) {
        String dUpdate = date;
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;

        try {
            date1 = ft.parse(dUpdate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM");
        String monthName = dateFormat.format(date1);
        return monthName;
    }

    /**
     * Month label and yyyy-MM-dd range of one weekly bar.
     */
    private class ChartObj {
        String month;
        String start_date;
        String end_date;
    }

    /**
     * Rebuilds the chart from weeklyJSONArray: one bar per week, a month label per bar, and a
     * stored date range per bar.
     */
    private void setData() {

        xAxisLabels.clear();
        weeksList.clear();
        chartObjList.clear();
        // With the listener detached, no selection callback can read the lists while they are
        // being refilled; it is reattached at the end.
        mChart.setOnChartValueSelectedListener(null);
        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
        try {
            // The null check lets the loop run zero times when the weekly array was not parsed.
            for (int i = 0; weeklyJSONArray != null && i < weeklyJSONArray.length(); i++) {
                JSONObject object = weeklyJSONArray.getJSONObject(i);
                float val;
                // getDouble throws when a week lacks the nutrient key, which ends the whole loop;
                // bars added before that week remain.
                val = (float) object.getDouble(nutrientId);
                Log.v("evralix", "Nutrient with id " + nutrientId + " captured with value " + val);
                String startDate = object.getString("interval_start_date");
                String endDate = object.getString("interval_end_date");
                int interval_num = object.getInt("interval_num");
                intervalList.add(interval_num);
                // One bar per week: x is the week's index, y its value (BarEntry(x, y)).
                yValues.add(new BarEntry(i, val));
                String monthName = getMonthByDateString(startDate);
                ChartObj chartObj = new ChartObj();
                // A week whose start date does not parse gets no month label but still gets a
                // ChartObj, so weeksList then has fewer entries than bars.
                if (monthName != null) {
                    weeksList.add(monthName);
                    chartObj.month = monthName;
                }
                if (startDate != null) {
                    chartObj.start_date = startDate;
                    // Each week overwrites the range, so after the loop it holds the last week's
                    // dates, the default for the first product request.
                    apiStartDate = startDate;
                }
                if (endDate != null) {
                    chartObj.end_date = endDate;
                    apiEndDate = endDate;
                }
                chartObjList.add(chartObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // i % size equals i for every i below size, so this copies weeksList in order.
        for (int i = 0; i < weeksList.size(); i++) {
            xAxisLabels.add(weeksList.get((i % weeksList.size())));
        }
        // Granularity 1 keeps axis labels on whole indices, so a fractional x never looks up a
        // label.
        mChart.getXAxis().setGranularity(1f);
        // Maps bar index to label, e.g. x = 2 shows xAxisLabels.get(2).
        mChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(xAxisLabels));

        BarDataSet set1 = new BarDataSet(yValues, nutrientDescription + " (" + uom + ") ");

        set1.setColor(Color.rgb(155, 187, 14));

        BarData data = new BarData(set1);
        data.setValueFormatter(new BarChartDecimalFormatter());

        mChart.setData(data);
        // Bars grow upward over 2000 ms.
        mChart.animateY(2000);

        mChart.setOnChartValueSelectedListener(this);
        requestProductsFromApi();
    }

    /**
     * Maps the highlighted x back to a week, e.g. the third bar gives h.getX() = 2.0, index 2, and
     * chartObjList.get(2)'s range, then reloads products for that week.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

        if (weeksList.size() > 0) {
            Log.v("evralix", "entry value = " + e.getX() + " highlight is  " + h.getX());
            // Only indices below weeksList.size() are matched, so a bar without a month label
            // cannot be selected this way.
            for (int i = 0; i < weeksList.size(); i++) {

                if (i == (int) h.getX()) {
                    Log.v("evralix", "week found is " + weeksList.get(i));
                    // Guards the lookup in case chartObjList is shorter than weeksList.
                    if (i < chartObjList.size()) {
                        ChartObj chartObj = chartObjList.get(i);
                        apiStartDate = chartObj.start_date;
                        apiEndDate = chartObj.end_date;
                        requestProductsFromApi();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Clearing the selection keeps the current range and product list.
     */
    @Override
    public void onNothingSelected() {

    }

    /**
     * This callback and the three below do nothing, so timeouts, connection and server errors and
     * sign-in requests show nothing here.
     */
    @Override
    public void displayTimeoutDialog() {

    }

    @Override
    public void displayConnectionDialog() {

    }

    @Override
    public void displayServerDialog() {

    }

    @Override
    public void gotoSignIn() {

    }

    @Override
    public void processResult(final String result, int code) {
        // Null or empty responses are ignored for both request codes.
        if (result != null && result.length() > 0) {
            if (code == GET_PRODUCTS_SUMMARY) {
                // Cleared before parsing, so a response that is not a JSON array leaves the grid
                // source empty.
                productsArray.clear();
                try {
                    Log.v("evralix", result);
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        // Each product is stored as text and parsed again in onBindViewHolder.
                        productsArray.add(array.get(i).toString());
                    }

                    recyclerView.scrollToPosition(0);

                    // A null or malformed range makes parse throw; the exception is caught below,
                    // so the caption and adapter are then not updated.
                    SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
                    Date startDate = ft.parse(apiStartDate);
                    Date endDate = ft.parse(apiEndDate);

                    SimpleDateFormat sdfEnd = new SimpleDateFormat("MMM dd yyyy");
                    formattedStartDate = sdfEnd.format(startDate);
                    formattedEndDate = sdfEnd.format(endDate);

                    updateDateTextView();

                    // The adapter is created in onViewCreated, so this normally refreshes it and
                    // scrolls back to the first product.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);
                    } else {
                        adapter = new ProductRecyclerAdapter();
                        recyclerView.setAdapter(adapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (code == GO_TO_PRODUCT) {

                // Opens the product screen after a 250 ms delay on the current thread's looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The fragment may have been detached during the delay, in which case
                        // there is no activity to start the next fragment.
                        if (getActivity() == null) {
                            return;
                        }
                        Bundle productBundle = new Bundle();
                        productBundle.putString("upc", selectedUPC);
                        // Passes the tapped UPC and the raw product JSON to the product fragment.
                        productBundle.putString("result", result);
                        ((EvraLixActivity) getActivity()).startFragment(FragmentState.PRODUCT, productBundle, true);
                    }
                }, 250);
            }
        }
    }

    /**
     * Binds each entry of productsArray to a product card in the two-column grid.
     */
    public class ProductRecyclerAdapter extends RecyclerView.Adapter<ProductRecyclerAdapter.ViewHolder> {

        private int imageWidthPixel;

        public ProductRecyclerAdapter() {
            // Converts 100 through Global.convertToPx using the fragment's application context.
            imageWidthPixel = Global.convertToPx(context, 100);
        }

        /**
         * Holds the card views looked up once per inflated card.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            protected RelativeLayout layout;
            protected TextView productNameTextView;
            protected ImageView shareSpinner;
            protected ImageView productImage;
            protected ImageView fitBackground;
            protected TextView fitScore;
            protected TextView description;
            protected TextView nutrientTextView;
            protected LinearLayout storesLinearLayout;
            protected TextView storesTextView;
            protected LinearLayout likesLayout;
            protected TextView likesText;
            protected ImageView likesImageView;
            protected LinearLayout shareLayout;
            public ViewHolder(View v) {
                super(v);
                layout = v.findViewById(R.id.cardRelativeLayout);
                productNameTextView = v.findViewById(R.id.nutrition_name_text_view);
                shareSpinner = v.findViewById(R.id.shareSpinner);
                productImage = v.findViewById(R.id.productImage);
                fitBackground = v.findViewById(R.id.fit_background);
                fitScore = v.findViewById(R.id.fit_score);
                description = v.findViewById(R.id.descriptionTextView);
                nutrientTextView = v.findViewById(R.id.nutrientTextView);
            }
        }

        @Override
        public ProductRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                    int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_product_basket_tracker, parent, false);
            ProductRecyclerAdapter.ViewHolder vh = new ProductRecyclerAdapter.ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ProductRecyclerAdapter.ViewHolder holder, int position) {

            // productsArray is read by position, so its size must match getItemCount when the grid
            // binds.
            String product = productsArray.get(position).toString();
            TextView productNameTextView = holder.productNameTextView;
            TextView description = holder.description;
            TextView fitScore = holder.fitScore;
            ImageView productImage = holder.productImage;
            ImageView fitBackground = holder.fitBackground;
            int fitResource;
            JsonParser parser = new JsonParser();
            JsonObject object;
            try {
                object = (JsonObject) parser.parse(product);
                String productImageUrl = JsonTools.parseStringOrSpace(object, "product_image");
                String productURL = null;
                if (productImageUrl != null) {
                    // Both thumbnail forms end up as the full image, e.g. "x_thumb.jpg" becomes
                    // "x_thumb.png" and then "x_full.jpg".
                    productURL = productImageUrl.replace("_thumb.jpg", "_thumb.png");
                    productURL = productURL.replace("_thumb.png", "_full.jpg");
                    if (productURL != null && !productURL.isEmpty()) {
                        // The placeholder shows while the image loads; noFade skips the fade-in.
                        Picasso.get()
                                .load(productURL)
                                .noFade()
                                .placeholder(R.drawable.evralix_product_thumb)
                                .into(productImage);
                    }
                }
                String productName = JsonTools.parseStringOrSpace(object, "brand_name") + " " + JsonTools.parseStringOrSpace(object, "product_name");
                String upc = JsonTools.parseStringOrSpace(object, "upc");
                String productDescription = JsonTools.parseStringOrSpace(object, "product_description");
                String fit_score = JsonTools.parseStringOrSpace(object, "fit_score");
                String fit_score_type = JsonTools.parseStringOrSpace(object, "fit_score_type");
                JsonTools.parseStringOrSpace(object, "product_id");
                try {
                    // Maps the fit type to a drawable by name: high is green, medium yellow, low
                    // red, allergy shows the avoid image with no score, and any other type shows
                    // N/A.
                    if (fit_score_type.equalsIgnoreCase("high")) {
                        fitResource = context.getResources().getIdentifier("green_large2x", "drawable", context.getPackageName());
                    } else if (fit_score_type.equalsIgnoreCase("medium")) {
                        fitResource = context.getResources().getIdentifier("yellow_large2x", "drawable", context.getPackageName());
                    } else if (fit_score_type.equalsIgnoreCase("low")) {
                        fitResource = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
                    } else if (fit_score_type.equalsIgnoreCase("allergy")) {
                        fitResource = context.getResources().getIdentifier("avoid_large_2x", "drawable", context.getPackageName());
                        fit_score = "";
                    } else {
                        fitResource = context.getResources().getIdentifier("na_large", "drawable", context.getPackageName());
                        fit_score = "N/A";

                    }
                } catch (NumberFormatException ex) {
                    fitResource = context.getResources().getIdentifier("na_large", "drawable", context.getPackageName());
                    fit_score = "N/A";
                }

                // The resource id is stored as a string tag alongside the image it selects.
                fitBackground.setTag(Integer.toString(fitResource));
                fitBackground.setImageResource(fitResource);
                productImage.setTag(productURL);
                fitScore.setText(fit_score);
                productNameTextView.setText(productName);
                productNameTextView.setTag(upc);
                description.setText(productDescription);
                try {
                    // A percent unit is joined without a space, e.g. "12% ..." versus "12 g ...".
                    if (uom != null && uom.equals("%")) {
                        holder.nutrientTextView.setText(JsonTools.parseStringOrSpace(object, nutrientId) + uom + " " + nutrientDescription);
                    } else {
                        holder.nutrientTextView.setText(JsonTools.parseStringOrSpace(object, nutrientId) + " " + uom + " " + nutrientDescription);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener carries this card's UPC, so a recycled card gets a listener for its
                // current product.
                holder.layout.setOnClickListener(new ProductRecyclerAdapter.ProductViewOnClickListener(upc, productImage));

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }


        }

        /**
         * Zero when the list is null; otherwise one card per stored product.
         */
        @Override
        public int getItemCount() {
            if (productsArray != null) {
                return productsArray.size();
            } else {
                return 0;
            }
        }

        /**
         * Requests a product's details when its card is tapped.
         */
        public class ProductViewOnClickListener implements View.OnClickListener {

            private String upc;
            private ImageView imageView;

            public ProductViewOnClickListener(String upc, ImageView imageView) {
                this.upc = upc;
                this.imageView = imageView;
            }

            @Override
            public void onClick(View view) {
                // Cards with no UPC do nothing.
                if (upc != null && upc.length() > 0) {
                    // Saved before the request so processResult can pass the UPC on when the
                    // GO_TO_PRODUCT response arrives.
                    selectedUPC = upc;
                    new MobileAPI(BasketTrackerGraphFragment.this, GO_TO_PRODUCT, "Loading product...", true, "SWProduct")
                            .read("https://", "/product/show/" + upc + "?format=json");
                }
            }

        }
    }


}
