/*
 * Builds the two pages of a horizontal pager card from a shopping-history summary: page 0 is a
 * grid of up to six nutrient tiles, and page 1 is a pair of pie charts comparing the produce share
 * for the current week and overall. The constructor parses the reference JSON string with Gson
 * into the summary model and keeps both that string and a parallel JSONObject. instantiateItem
 * reads tile metadata and produce figures from the parsed model, and it reads nutrient totals and
 * comparison values from the JSONObject. Tapping a tile runs a SummaryOnClickListener, which after
 * a short delay gives the callback a Bundle holding that tile's values and the raw reference
 * string. The constructor also hides the pager's indicator radio buttons beyond the page count.
 */
package com.evralix.shopwellandroid.newsfeed.pageradapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.Gson;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.fragment.FragmentState;
import com.evralix.shopwellandroid.newsfeed.ApiShoppingHistorySummary;
import com.evralix.shopwellandroid.util.customviews.PieChartDecimalFormatter;
import com.evralix.shopwellandroid.util.interfaces.StartFragmentAdapterCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * PagerAdapter whose pages are plain inflated views. The view returned by instantiateItem also
 * serves as the page key, which is why isViewFromObject compares by identity.
 */
public class BasketTrackingPagerAdapter extends PagerAdapter {

    /**
     * Assigned when page 1 is instantiated, just before setPieChartData reads them, and null until
     * the pager builds that page.
     */
    public PieChart pieChartLeft;
    public PieChart pieChartRight;

    private Context context;
    /**
     * First element of the array parsed from refData. Its metadata drives the tiles on page 0, and
     * its summary block drives the produce charts on page 1.
     */
    private ApiShoppingHistorySummary summary;
    /**
     * Raw reference JSON string, kept unparsed so each tile's click listener can pass it on under
     * the "referenceJSON" key.
     */
    private String refData;
    /**
     * Number of metadata entries, left at 0 when the parsed summary or its metadata is null.
     */
    private int size = 0;
    /**
     * Parsed JSON that supplies per-nutrient totals under summary.totals and comparison objects
     * under comparisons.values, both keyed by the metadata id.
     */
    private JSONObject refJson;
    /**
     * Chooses between two pages at 0.9 width and a single full-width page. The constructor sets it
     * to true.
     */
    private boolean shouldShowSummary;
    private boolean hasSummary;
    private Gson gson = new Gson();
    /**
     * Receives the fragment-start request that SummaryOnClickListener builds.
     */
    private StartFragmentAdapterCallback callback;

    /**
     * The radio group has two roles: its context is used later to inflate pages and load fonts,
     * and its buttons are trimmed to the page count. The ref string is read as a JSON array whose
     * first element becomes the summary, so it needs at least one element.
     */
    public BasketTrackingPagerAdapter(String ref, JSONObject jsonObject, RadioGroup radioGroup,
                                      boolean hasSummary, StartFragmentAdapterCallback callback) {
        context = radioGroup.getContext();
        // Gson maps the whole string onto an array of the summary model, and only index 0 is kept.
        ApiShoppingHistorySummary[] history = gson.fromJson(ref, ApiShoppingHistorySummary[].class);
        summary = history[0];
        refData = ref;

        // Both null checks let size stay at 0 instead of throwing when the parsed element or its
        // metadata list is absent.
        if (summary != null && summary.metadata != null) {
            size = summary.metadata.length;
        }

        refJson = jsonObject;
        this.callback = callback;
        shouldShowSummary = true;
        this.hasSummary = hasSummary;
        // Passing 2 keeps the first two indicator buttons and hides buttons 3 to 10, matching the
        // two pages getCount reports while shouldShowSummary is true.
        setupRadioButtonsForViewPager(radioGroup,2);
    }

    /**
     * The page count follows shouldShowSummary: 2 pages when it is set, otherwise only page 0.
     */
    @Override
    public int getCount() {
        if (shouldShowSummary) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Identity comparison works because instantiateItem returns the page view itself as the key
     * object.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Inflates page 0 or page 1, attaches it to the container and returns the same view as the
     * page key. Any other position inflates nothing and returns null.
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ViewGroup layout = null;
        if (position == 0) {
            // Inflating with attachToRoot false lets all tiles be filled in before the page is
            // added to the container at the end of the branch.
            layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.card_baskettracker_summary, collection, false);
            // The six tiles sit in top, middle and bottom rows with a left and a right column.
            // Each tile has a title, an icon rectangle, a percentile text, a better/worse text, a
            // chart image and a clickable layout.
            TextView tv1 = layout.findViewById(R.id.topTextView);
            TextView tv2 = layout.findViewById(R.id.bottomTextView);
            TextView topLeftTextView = layout.findViewById(R.id.topLeftTextView);
            TextView topRightTextView = layout.findViewById(R.id.topRightTextView);
            TextView bottomLeftTextView = layout.findViewById(R.id.bottomLeftTextView);
            TextView bottomRightTextView = layout.findViewById(R.id.bottomRightTextView);
            TextView middleLeftTextView = layout.findViewById(R.id.middleLeftTextView);
            TextView middleRightTextView = layout.findViewById(R.id.middleRightTextView);
            TextView topLeftPercentileTextView = layout.findViewById(R.id.topLeftPercentileTextView);
            TextView topRightPercentileTextView = layout.findViewById(R.id.topRightPercentileTextView);
            TextView middleLeftPercentileTextView = layout.findViewById(R.id.middleLeftPercentileTextView);
            TextView middleRightPercentileTextView = layout.findViewById(R.id.middleRightPercentileTextView);
            TextView bottomLeftPercentileTextView = layout.findViewById(R.id.bottomLeftPercentileTextView);
            TextView bottomRightPercentileTextView = layout.findViewById(R.id.bottomRightPercentileTextView);
            TextView topLeftBetterTextView = layout.findViewById(R.id.topLeftBetterTextView);
            TextView topRightBetterTextView = layout.findViewById(R.id.topRightBetterTextView);
            TextView middleLeftBetterTextView = layout.findViewById(R.id.middleLeftBetterTextView);
            TextView middleRightBetterTextView = layout.findViewById(R.id.middleRightBetterTextView);
            TextView bottomLeftBetterTextView = layout.findViewById(R.id.bottomLeftBetterTextView);
            TextView bottomRightBetterTextView = layout.findViewById(R.id.bottomRightBetterTextView);
            ImageView topLeftRectangle = layout.findViewById(R.id.topLeftRectangle);
            ImageView topRightRectangle = layout.findViewById(R.id.topRightRectangle);
            ImageView bottomLeftRectangle = layout.findViewById(R.id.bottomLeftRectangle);
            ImageView bottomRightRectangle = layout.findViewById(R.id.bottomRightRectangle);
            ImageView middleLeftRectangle = layout.findViewById(R.id.middleLeftRectangle);
            ImageView middleRightRectangle = layout.findViewById(R.id.middleRightRectangle);
            LinearLayout topLeftLayout = layout.findViewById(R.id.topLeftLayout);
            LinearLayout topRightLayout = layout.findViewById(R.id.topRightLayout);
            LinearLayout bottomLeftLayout = layout.findViewById(R.id.bottomLeftLayout);
            LinearLayout bottomRightLayout = layout.findViewById(R.id.bottomRightLayout);
            LinearLayout middleLeftLayout = layout.findViewById(R.id.middleLeftLayout);
            LinearLayout middleRightLayout = layout.findViewById(R.id.middleRightLayout);
            ImageView topLeftGraphImageView = layout.findViewById(R.id.topLeftGraphImageView);
            ImageView topRightGraphImageView = layout.findViewById(R.id.topRightGraphImageView);
            ImageView middleLeftGraphImageView = layout.findViewById(R.id.middleLeftGraphImageView);
            ImageView middleRightGraphImageView = layout.findViewById(R.id.middleRightGraphImageView);
            ImageView bottomLeftGraphImageView = layout.findViewById(R.id.bottomLeftGraphImageView);
            ImageView bottomRightGraphImageView = layout.findViewById(R.id.bottomRightGraphImageView);

            // With no metadata, the page keeps the layout's default contents and no tile gets a
            // click listener.
            if (summary.metadata != null && summary.metadata.length > 0) {

                // count is the tile slot and advances once per metadata entry, including entries
                // skipped for an empty title or a produce id. An entry's slot is therefore its
                // index in the array, and entries at index 6 or later match no case and are not
                // shown.
                int count = 0;
                for (ApiShoppingHistorySummary.ApiShoppingHistorySummaryMetaData histo : summary.metadata) {
                    if (histo.title != null && histo.title.length() > 0) {

                        String displayName = histo.title;
                        String description = histo.desc;
                        // sortAsc stays false unless defaultSort equals "asc" ignoring case, so a
                        // missing or unrecognised value means descending order.
                        boolean sortAsc = false;
                        String defaultSort = histo.defaultSort;
                        String uom = histo.uom;
                        // Stays -1.0 when the totals lookup below fails, and is then handed to the
                        // listener unchanged.
                        double averageValue = -1.0;

                        if (defaultSort != null && defaultSort.equalsIgnoreCase("desc")) {
                            sortAsc = false;
                        } else if (defaultSort != null && defaultSort.equalsIgnoreCase("asc")) {
                            sortAsc = true;
                        }

                        String id = histo.id;

                        // An entry with the id produce fills no tile here and leaves its slot
                        // untouched. Produce figures are shown by the charts on page 1.
                        if (id != null && id.equalsIgnoreCase("produce")) {

                        } else {
                            try {
                                // Reads summary.totals[id] as a double. A missing key or a
                                // non-numeric value throws, the exception is logged, and
                                // averageValue keeps -1.0.
                                JSONObject j1 = refJson.getJSONObject("summary").getJSONObject("totals");

                                averageValue = j1.getDouble(id);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ApiShoppingHistorySummary.ApiShoppingHistoryNutrientValues values = null;
                            // The comparison object for this id is turned back into a string so
                            // Gson can map it onto the nutrient values model. Any failure is
                            // swallowed and leaves values null, which sends the tile to the
                            // no-data branch.
                            try {
                                JSONObject j = refJson.getJSONObject("comparisons")
                                        .getJSONObject("values").getJSONObject(id);

                                values = gson.fromJson(j.toString(), ApiShoppingHistorySummary.ApiShoppingHistoryNutrientValues.class);

                            } catch (Exception e) {

                            }

                            // Ids not matched below fall back to the calories icon.
                            int icon = R.drawable.icon_nutrient_calories;
                            if (histo.id.equalsIgnoreCase("calories_per_serving")) {
                                icon = R.drawable.icon_nutrient_calories;
                            } else if (histo.id.equalsIgnoreCase("protein_per_serving")) {
                                icon = R.drawable.icon_nutrient_protein;
                            } else if (histo.id.equalsIgnoreCase("fiber_dvp")) {
                                icon = R.drawable.icon_nutrient_fiber;
                            } else if (histo.id.equalsIgnoreCase("sodium_dvp")) {
                                icon = R.drawable.icon_nutrient_sodium;
                            } else if (histo.id.equalsIgnoreCase("saturated_fat_dvp")) {
                                icon = R.drawable.icon_nutrient_saturated_fat;
                            } else if (histo.id.equalsIgnoreCase("added_sugar_per_serving")) {
                                icon = R.drawable.icon_nutrient_added_sugar;
                            }

                            // tv2 is shared by all tiles, so its final text comes from the last
                            // titled, non-produce entry processed: "Tap to learn more!" if that
                            // entry had comparison values, otherwise "No data available".
                            if (values != null) {
                                tv2.setText("Tap to learn more!");
                                boolean rangeUp = false;
                                String trend = values.trend;
                                double percentile = values.percentile;


                                // Only "+" marks the trend as better. "-" and any other string
                                // leave rangeUp false, so the tile reads "worse" and gets a red
                                // chart.
                                if (trend.equals("+")) {
                                    rangeUp = true;
                                } else if (trend.equals("-")) {
                                    rangeUp = false;
                                }

                                // The percentile is bucketed into tens, and each bucket picks a
                                // chart image that is green when the trend is better and red when
                                // it is worse. For example, 47.5 falls in the range from 40 up to
                                // 50 and, with a "+" trend, selects grey_chart_green_50. Exactly
                                // 100 joins the top bucket, and values below 0 or above 100 keep
                                // the grey line chart.
                                int percentIconId = R.drawable.grey_line_chart;

                                if (percentile >= 0 && percentile < 10) {

                                    if (rangeUp) {
                                        percentIconId = R.drawable.grey_chart_green_10;
                                    } else {
                                        percentIconId = R.drawable.grey_chart_red_10;
                                    }

                                } else if (percentile >= 10 && percentile < 20) {

                                    if (rangeUp) {
                                        percentIconId = R.drawable.grey_chart_green_20;
                                    } else {
                                        percentIconId = R.drawable.grey_chart_red_20;
                                    }

                                } else if (percentile >= 20 && percentile < 30) {

                                    if (rangeUp) {
                                        percentIconId = R.drawable.grey_chart_green_30;
                                    } else {
                                        percentIconId = R.drawable.grey_chart_red_30;
                                    }

                                } else if (percentile >= 30 && percentile < 40) {

                                    if (rangeUp) {
                                        percentIconId = R.drawable.grey_chart_green_40;
                                    } else {
                                        percentIconId = R.drawable.grey_chart_red_40;
                                    }

                                } else if (percentile >= 40 && percentile < 50) {

                                    if (rangeUp) {
                                        percentIconId = R.drawable.grey_chart_green_50;
                                    } else {
                                        percentIconId = R.drawable.grey_chart_red_50;
                                    }

                                } else if (percentile >= 50 && percentile < 60) {

                                    if (rangeUp) {
                                        percentIconId = R.drawable.grey_chart_green_60;
                                    } else {
                                        percentIconId = R.drawable.grey_chart_red_60;
                                    }

                                } else if (percentile >= 60 && percentile < 70) {

                                    if (rangeUp) {
                                        percentIconId = R.drawable.grey_chart_green_70;
                                    } else {
                                        percentIconId = R.drawable.grey_chart_red_70;
                                    }

                                } else if (percentile >= 70 && percentile < 80) {

                                    if (rangeUp) {
                                        percentIconId = R.drawable.grey_chart_green_80;
                                    } else {
                                        percentIconId = R.drawable.grey_chart_red_80;
                                    }

                                } else if (percentile >= 80 && percentile < 90) {

                                    if (rangeUp) {
                                        percentIconId = R.drawable.grey_chart_green_90;
                                    } else {
                                        percentIconId = R.drawable.grey_chart_red_90;
                                    }

                                } else if (percentile >= 90 && percentile <= 100) {

                                    if (rangeUp) {
                                        percentIconId = R.drawable.grey_chart_green_100;
                                    } else {
                                        percentIconId = R.drawable.grey_chart_red_100;
                                    }
                                }

                                // Every case fills its slot's tile with the same values; only the
                                // target views differ, and the order of the calls inside a case
                                // does not matter.
                                switch (count) {
                                    case 0:

                                        topLeftTextView.setText(histo.title);
                                        Picasso.get().load(icon).into(topLeftRectangle);
                                        if (rangeUp) {
                                            topLeftBetterTextView.setText("better");
                                        } else {
                                            topLeftBetterTextView.setText("worse");
                                        }
                                        // Concatenating the double prints its Java string form, so
                                        // 47.5 shows as "47.5%" and 40 shows as "40.0%".
                                        topLeftPercentileTextView.setText(percentile + "%");
                                        Picasso.get().load(percentIconId).into(topLeftGraphImageView);
                                        // Each listener captures this entry's id, title, sort
                                        // order, unit, description and average, together with
                                        // refData.
                                        topLeftLayout.setOnClickListener(new SummaryOnClickListener(id,displayName,
                                                refData,sortAsc,uom,
                                                description,averageValue));
                                        break;
                                    case 1:

                                        topRightTextView.setText(histo.title);
                                        Picasso.get().load(icon).into(topRightRectangle);
                                        topRightPercentileTextView.setText(percentile + "%");
                                        if (rangeUp) {
                                            topRightBetterTextView.setText("better");
                                        } else {
                                            topRightBetterTextView.setText("worse");
                                        }
                                        Picasso.get().load(percentIconId).into(topRightGraphImageView);

                                        topRightLayout.setOnClickListener(new SummaryOnClickListener(id,displayName,
                                                refData,sortAsc,uom,description,averageValue));
                                        break;
                                    case 2:

                                        middleLeftTextView.setText(histo.title);
                                        Picasso.get().load(icon).into(middleLeftRectangle);
                                        middleLeftPercentileTextView.setText(percentile + "%");
                                        if (rangeUp) {
                                            middleLeftBetterTextView.setText("better");
                                        } else {
                                            middleLeftBetterTextView.setText("worse");
                                        }
                                        Picasso.get().load(percentIconId).into(middleLeftGraphImageView);

                                        middleLeftLayout.setOnClickListener(new SummaryOnClickListener(id,displayName,
                                                refData,sortAsc,uom,description,averageValue));
                                        break;
                                    case 3:

                                        middleRightTextView.setText(histo.title);
                                        Picasso.get().load(icon).into(middleRightRectangle);
                                        middleRightPercentileTextView.setText(percentile + "%");
                                        if (rangeUp) {
                                            middleRightBetterTextView.setText("better");
                                        } else {
                                            middleRightBetterTextView.setText("worse");
                                        }
                                        Picasso.get().load(percentIconId).into(middleRightGraphImageView);

                                        middleRightLayout.setOnClickListener(new SummaryOnClickListener(id,displayName,
                                                refData,sortAsc,uom,description,averageValue));
                                        break;
                                    case 4:

                                        bottomLeftTextView.setText(histo.title);
                                        Picasso.get().load(icon).into(bottomLeftRectangle);
                                        bottomLeftPercentileTextView.setText(percentile + "%");
                                        if (rangeUp) {
                                            bottomLeftBetterTextView.setText("better");
                                        } else {
                                            bottomLeftBetterTextView.setText("worse");
                                        }
                                        Picasso.get().load(percentIconId).into(bottomLeftGraphImageView);

                                        bottomLeftLayout.setOnClickListener(new SummaryOnClickListener(id,displayName,
                                                refData,sortAsc,uom,description,averageValue));
                                        break;
                                    case 5:

                                        bottomRightTextView.setText(histo.title);
                                        bottomRightPercentileTextView.setText(percentile + "%");
                                        if (rangeUp) {
                                            bottomRightBetterTextView.setText("better");
                                        } else {
                                            bottomRightBetterTextView.setText("worse");
                                        }
                                        Picasso.get().load(percentIconId).into(bottomRightGraphImageView);
                                        Picasso.get().load(icon).into(bottomRightRectangle);

                                        bottomRightLayout.setOnClickListener(new SummaryOnClickListener(id,displayName,
                                                refData,sortAsc,uom,description,averageValue));
                                        break;
                                }
                            } else {
                                // Without comparison values, a tile shows only its title and icon,
                                // and its percentile, better/worse and chart views keep their
                                // layout defaults. It still gets a click listener with the same
                                // arguments as in the data branch.
                                tv2.setText("No data available");

                                switch (count) {
                                    case 0:
                                        topLeftTextView.setText(histo.title);
                                        Picasso.get().load(icon).into(topLeftRectangle);
                                        topLeftLayout.setOnClickListener(new SummaryOnClickListener(id,displayName,
                                                refData,sortAsc,uom,
                                                description,averageValue));
                                        break;
                                    case 1:

                                        topRightTextView.setText(histo.title);
                                        Picasso.get().load(icon).into(topRightRectangle);
                                        topRightLayout.setOnClickListener(new SummaryOnClickListener(id,displayName,
                                                refData,sortAsc,uom,description,averageValue));
                                        break;
                                    case 2:

                                        middleLeftTextView.setText(histo.title);
                                        Picasso.get().load(icon).into(middleLeftRectangle);

                                        middleLeftLayout.setOnClickListener(new SummaryOnClickListener(id,displayName,
                                                refData,sortAsc,uom,description,averageValue));
                                        break;
                                    case 3:

                                        middleRightTextView.setText(histo.title);
                                        Picasso.get().load(icon).into(middleRightRectangle);

                                        middleRightLayout.setOnClickListener(new SummaryOnClickListener(id,displayName,
                                                refData,sortAsc,uom,description,averageValue));
                                        break;
                                    case 4:

                                        bottomLeftTextView.setText(histo.title);
                                        Picasso.get().load(icon).into(bottomLeftRectangle);

                                        bottomLeftLayout.setOnClickListener(new SummaryOnClickListener(id,displayName,
                                                refData,sortAsc,uom,description,averageValue));
                                        break;
                                    case 5:

                                        bottomRightTextView.setText(histo.title);
                                        Picasso.get().load(icon).into(bottomRightRectangle);

                                        bottomRightLayout.setOnClickListener(new SummaryOnClickListener(id,displayName,
                                                refData,sortAsc,uom,description,averageValue));
                                        break;
                                }

                            }
                        }
                    }
                    count++;
                }

            }

            collection.addView(layout);
        } else if (position == 1) {
            // Page 1 holds two pie charts: the left one for the current week's produce share and
            // the right one for the overall share.
            layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.card_baskettracker_produce_tracker, collection, false);
            pieChartLeft = layout.findViewById(R.id.pieChartLeft);
            pieChartRight = layout.findViewById(R.id.pieChartRight);

            // With percent values on, each slice is shown as its share of the sum of both entries,
            // so the two values setPieChartData builds, which add up to 100, display unchanged.
            pieChartLeft.setUsePercentValues(true);
            pieChartLeft.getDescription().setEnabled(false);
            pieChartLeft.setExtraOffsets(5, 10, 5, 5);

            pieChartLeft.setDragDecelerationFrictionCoef(0.95f);

            Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");

            pieChartLeft.setDrawHoleEnabled(true);

            pieChartLeft.setTransparentCircleColor(Color.WHITE);
            pieChartLeft.setTransparentCircleAlpha(110);

            // A zero hole radius and a zero transparent-circle radius make the chart draw as a
            // solid disc even though the hole is enabled.
            pieChartLeft.setHoleRadius(0f);
            pieChartLeft.setTransparentCircleRadius(0f);

            pieChartLeft.setDrawCenterText(true);

            pieChartLeft.setRotationAngle(0);
            pieChartLeft.setRotationEnabled(false);
            // Rotation and tap highlighting are off, so the left chart is display-only.
            pieChartLeft.setHighlightPerTapEnabled(false);

            Legend legendLeft = pieChartLeft.getLegend();
            legendLeft.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
            legendLeft.setXEntrySpace(7f);
            legendLeft.setYEntrySpace(0f);
            legendLeft.setYOffset(0f);
            // The legend is positioned and spaced but then disabled, so nothing of it is drawn.
            legendLeft.setEnabled(false);

            pieChartRight.setUsePercentValues(true);
            pieChartRight.getDescription().setEnabled(false);
            pieChartRight.setExtraOffsets(5, 10, 5, 5);

            pieChartRight.setDragDecelerationFrictionCoef(0.95f);

            pieChartRight.setDrawHoleEnabled(false);

            pieChartRight.setTransparentCircleColor(Color.WHITE);
            pieChartRight.setTransparentCircleAlpha(110);

            pieChartRight.setHoleRadius(0f);
            pieChartRight.setTransparentCircleRadius(0f);

            pieChartRight.setDrawCenterText(true);

            pieChartRight.setRotationAngle(0);
            pieChartRight.setRotationEnabled(false);
            // Unlike the left chart, this one highlights a slice when it is tapped.
            pieChartRight.setHighlightPerTapEnabled(true);

            Legend legendRight = pieChartRight.getLegend();
            legendRight.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
            legendRight.setXEntrySpace(7f);
            legendRight.setYEntrySpace(0f);
            legendRight.setYOffset(0f);
            legendRight.setEnabled(false);



            // -1 marks each figure as not yet found.
            float produce = -1;
            float weeklyCount = -1;
            float totalProduce = -1;

            if (summary != null && summary.summary != null && summary.summary.totals != null) {
                // The total is taken only when it is above -1, and that same test later decides
                // whether the charts get any data at all.
                if (summary.summary.totals.produce > -1) {
                    totalProduce = (float) summary.summary.totals.produce;
                }
                if (summary.summary.weekly != null && summary.summary.weekly.length > 0) {
                    for (int i = 0; i < summary.summary.weekly.length; i++) {
                        ApiShoppingHistorySummary.ApiShoppingHistorySummaryWeekly week = summary.summary.weekly[i];

                        // Only weekly entries whose type is "current" count, and if several match,
                        // the last one wins.
                        if (week != null && week.type.equalsIgnoreCase("current")) {
                            weeklyCount = week.count;
                            // Float division gives the current week's produce fraction, for
                            // example 3 of 12 items = 0.25. A zero count gives 0.
                            produce = weeklyCount > 0 ? week.produce_count / weeklyCount : 0;
                        }
                    }
                }
            }

            // Clamping to 0 lets a summary with no current week still draw the left chart as 0%
            // produce.
            if (produce < 0) {
                produce = 0;
            }

            // Without a total, setPieChartData is not called and both charts stay empty.
            if (totalProduce > -1) {
                setPieChartData(produce,totalProduce);
            }


            collection.addView(layout);
        }
        return layout;
    }

    /**
     * Turns each of two fractions into a two-slice pie made of the fraction times 100 and the
     * remainder up to 100. For example, a first argument of 0.25 gives slices of 25 and 75, and a
     * total of 0.4 gives 40 and 60. The first argument receives the current week's produce
     * fraction, and both charts must already be assigned before this is called.
     */
    private void setPieChartData(float weeklyCount,float total) {
        ArrayList<PieEntry> percentData = new ArrayList<>();
        float fMainWeek = 100;
        weeklyCount = weeklyCount * fMainWeek;
        float otherCount = fMainWeek - weeklyCount;
        // The int second argument is boxed and stored as the entry's data object, not as a slice
        // label.
        percentData.add(new PieEntry(weeklyCount,0));
        percentData.add(new PieEntry(otherCount,1));

        ArrayList<String> weekLabels = new ArrayList<>();
        weekLabels.add("Produce");
        weekLabels.add("Other Food");

        PieDataSet percentDataSet = new PieDataSet(percentData, "Weekly Produce %");
        percentDataSet.setSliceSpace(2f);
        percentDataSet.setSelectionShift(5f);
        // Colours are applied in the order the entries were added: green for the produce slice and
        // light grey for the remainder.
        percentDataSet.setColors(new ArrayList<Integer>() {{
            add(Color.rgb(94, 168, 3));
            add(Color.rgb(211,211,211));
        }});

        // The font is loaded from assets on each call and shared by both data sets.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");

        PieData pieData = new PieData(percentDataSet);
        pieData.setValueFormatter(new PieChartDecimalFormatter());
        pieData.setValueTextSize(8f);
        pieData.setValueTextColor(Color.BLACK);
        pieData.setValueTypeface(tf);
        pieChartLeft.setData(pieData);
        // Clearing highlights before invalidate makes the redraw with the new data start with no
        // slice selected.
        pieChartLeft.highlightValues(null);
        pieChartLeft.invalidate();

        ArrayList<PieEntry> totalData = new ArrayList<>();

        float fTotal = 100;
        // total is scaled exactly like the weekly fraction, so a total of 1 fills the right pie
        // with produce and leaves a remainder of 0.
        float fMainTotal = total * fTotal;
        float otherTotal = fTotal - fMainTotal;

        totalData.add(new PieEntry(fMainTotal,0));
        totalData.add(new PieEntry(otherTotal,1));

        PieDataSet totalDataSet = new PieDataSet(totalData, "Total Produce %");
        totalDataSet.setSliceSpace(2f);
        totalDataSet.setSelectionShift(5f);
        totalDataSet.setColors(new ArrayList<Integer>() {{
            add(Color.rgb(94, 168, 3));
            add(Color.rgb(211,211,211));
        }});

        PieData totalPieData = new PieData(totalDataSet);
        totalPieData.setValueFormatter(new PieChartDecimalFormatter());
        totalPieData.setValueTextSize(8f);
        totalPieData.setValueTextColor(Color.BLACK);
        totalPieData.setValueTypeface(tf);
        pieChartRight.setData(totalPieData);
        pieChartRight.highlightValues(null);
        pieChartRight.invalidate();

        // Both charts animate along the Y axis for 2000 ms after their data is in place.
        pieChartLeft.animateY(2000);
        pieChartRight.animateY(2000);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added for this position.
        container.removeView((View) object);
    }

    /**
     * A width below 1 lets part of the neighbouring page show beside the current one.
     */
    @Override
    public float getPageWidth(int position) {

        if (shouldShowSummary) {
            return 0.9f;
        } else {
            return 1.0f;
        }
    }

    /**
     * Hides every indicator button after the first size buttons, up to button 10, so exactly size
     * buttons stay visible; for example, size 2 hides buttons 3 to 10. A size outside 0 to 9
     * matches no case and hides none.
     */
    private void setupRadioButtonsForViewPager(RadioGroup radioGroup, int size) {
        RadioButton button1 = radioGroup.findViewById(R.id.radioButton);
        RadioButton button2 = radioGroup.findViewById(R.id.radioButton2);
        RadioButton button3 = radioGroup.findViewById(R.id.radioButton3);
        RadioButton button4 = radioGroup.findViewById(R.id.radioButton4);
        RadioButton button5 = radioGroup.findViewById(R.id.radioButton5);
        RadioButton button6 = radioGroup.findViewById(R.id.radioButton6);
        RadioButton button7 = radioGroup.findViewById(R.id.radioButton7);
        RadioButton button8 = radioGroup.findViewById(R.id.radioButton8);
        RadioButton button9 = radioGroup.findViewById(R.id.radioButton9);
        RadioButton button10 = radioGroup.findViewById(R.id.radioButton10);

        switch (size) {
            case 0:
                button1.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);
                button4.setVisibility(View.GONE);
                button5.setVisibility(View.GONE);
                button6.setVisibility(View.GONE);
                button7.setVisibility(View.GONE);
                button8.setVisibility(View.GONE);
                button9.setVisibility(View.GONE);
                button10.setVisibility(View.GONE);
                break;
            case 1:
                button2.setVisibility(View.GONE);
                button3.setVisibility(View.GONE);
                button4.setVisibility(View.GONE);
                button5.setVisibility(View.GONE);
                button6.setVisibility(View.GONE);
                button7.setVisibility(View.GONE);
                button8.setVisibility(View.GONE);
                button9.setVisibility(View.GONE);
                button10.setVisibility(View.GONE);
                break;
            case 2:
                button3.setVisibility(View.GONE);
                button4.setVisibility(View.GONE);
                button5.setVisibility(View.GONE);
                button6.setVisibility(View.GONE);
                button7.setVisibility(View.GONE);
                button8.setVisibility(View.GONE);
                button9.setVisibility(View.GONE);
                button10.setVisibility(View.GONE);
                break;
            case 3:
                button4.setVisibility(View.GONE);
                button5.setVisibility(View.GONE);
                button6.setVisibility(View.GONE);
                button7.setVisibility(View.GONE);
                button8.setVisibility(View.GONE);
                button9.setVisibility(View.GONE);
                button10.setVisibility(View.GONE);
                break;
            case 4:

                button5.setVisibility(View.GONE);
                button6.setVisibility(View.GONE);
                button7.setVisibility(View.GONE);
                button8.setVisibility(View.GONE);
                button9.setVisibility(View.GONE);
                button10.setVisibility(View.GONE);
                break;
            case 5:

                button6.setVisibility(View.GONE);
                button7.setVisibility(View.GONE);
                button8.setVisibility(View.GONE);
                button9.setVisibility(View.GONE);
                button10.setVisibility(View.GONE);
                break;

            case 6:

                button7.setVisibility(View.GONE);
                button8.setVisibility(View.GONE);
                button9.setVisibility(View.GONE);
                button10.setVisibility(View.GONE);
                break;
            case 7:

                button8.setVisibility(View.GONE);
                button9.setVisibility(View.GONE);
                button10.setVisibility(View.GONE);
                break;
            case 8:

                button9.setVisibility(View.GONE);
                button10.setVisibility(View.GONE);
                break;
            case 9:

                button10.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Non-static inner class, so onClick can read the adapter's refData and callback fields
     * directly.
     */
    public class SummaryOnClickListener implements View.OnClickListener {

        private String id;
        private String summary;
        private String displayName;
        private boolean sortAsc;
        private String uom;
        private String description;
        /**
         * Holds -1.0 when the totals lookup for this tile failed.
         */
        private double averageValue;

        public SummaryOnClickListener(String id,String displayName,String summary,boolean sortAsc,String uom,
                                      String description,double averageValue) {
            this.id = id;
            this.summary = summary;
            this.displayName = displayName;
            this.sortAsc = sortAsc;
            this.uom = uom;
            this.description = description;
            this.averageValue = averageValue;
        }

        /**
         * Posting with a 250 ms delay runs the fragment start after the click handling returns.
         * The no-argument Handler binds to the looper of the thread that handles the click.
         */
        @Override
        public void onClick(View v) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The Bundle carries this tile's values under fixed keys, together with the
                    // full reference string under referenceJSON.
                    Bundle bundle = new Bundle();
                    bundle.putString("nutrientId",id);
                    bundle.putString("nutrientDisplayName",displayName);
                    bundle.putString("nutrientDescription",description);
                    bundle.putString("referenceJSON",refData);
                    bundle.putBoolean("sortAsc",sortAsc);
                    bundle.putString("uom",uom);
                    bundle.putDouble("averageValue",averageValue);

                    // Hands the bundle to the callback with the graph fragment state, which is the
                    // only point where this adapter asks for a new screen.
                    callback.startFragment(FragmentState.BASKET_TRACKER_GRAPH,bundle);
                }
            },250);
        }
    }
}
