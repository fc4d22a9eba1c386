/*
 * Holds a shopping history summary as nested field holders with no behavior: metadata entries
 * describing each measure, the latest scrape date, a comparison between a current and a reference
 * period, a message, and a summary made of weekly rows plus totals. The same measures (carbs,
 * fiber, produce, saturated fat, sodium, sugar, calories, protein) recur across the nested
 * classes, either as plain numbers or as one ApiShoppingHistoryNutrientValues each. Every nested
 * class is a non-static inner class, so creating one in Java needs an enclosing
 * ApiShoppingHistorySummary instance.
 */
package com.evralix.shopwellandroid.newsfeed;

public class ApiShoppingHistorySummary
{
    /**
     * Figures for one measure: percentile, reference and recent values as numbers, with trend,
     * description and change kept as text.
     */
    public class ApiShoppingHistoryNutrientValues
    {
        public double percentile;
        public double reference;
        public double recent;
        public String trend;
        public String desc;
        public String change;
    }

    /**
     * Groups one ApiShoppingHistoryNutrientValues per measure; produce sits beside the daily-value
     * and per-serving measures.
     */
    public class ApiShoppingHistorySummaryValues
    {
        public ApiShoppingHistoryNutrientValues carbo_dvp;
        public ApiShoppingHistoryNutrientValues fiber_dvp;
        public ApiShoppingHistoryNutrientValues produce;
        public ApiShoppingHistoryNutrientValues saturated_fat_dvp;
        public ApiShoppingHistoryNutrientValues sodium_dvp;
        public ApiShoppingHistoryNutrientValues sugar_per_serving;
        public ApiShoppingHistoryNutrientValues calories_per_serving;
        public ApiShoppingHistoryNutrientValues protein_per_serving;
    }

    /**
     * Describes one period by start and end date strings plus a length and its unit, both kept as
     * given.
     */
    public class ApiShoppingHistorySummaryComparisonPeriod
    {
        public String interval_start_date;
        public String interval_end_date;
        public int period_length;
        public String period_unit;
    }

    public class ApiShoppingHistorySummaryComparisons
    {
        public ApiShoppingHistorySummaryComparisonPeriod current_period;
        public ApiShoppingHistorySummaryComparisonPeriod reference_period;
        public String text;
        public String title;
    }

    /**
     * One interval row; produce is an int count here, while the totals class keeps produce as a
     * double.
     */
    public class ApiShoppingHistorySummaryWeekly
    {
        public String interval_start_date;
        public String interval_end_date;
        public int interval_num;
        public double carbo_dvp;
        public int produce_count;
        public double calories_per_serving;
        public String type;
        public String latest_scrape_date;
        public double sodium_dvp;
        public double saturated_fat_dvp;
        public int count;
        public double protein_per_serving;
        public double sugar_per_serving;
        public double fiber_dvp;
    }

    /**
     * Totals over the rows, with the same measures as the weekly class plus an item count.
     */
    public class ApiShoppingHistorySummaryTotals
    {
        public double carbo_dvp;
        public int count;
        public double produce;
        public double calories_per_serving;
        public double sodium_dvp;
        public double saturated_fat_dvp;
        public double protein_per_serving;
        public double sugar_per_serving;
        public double fiber_dvp;
    }

    public class ApiShoppingHistorySummarySummary
    {
        public ApiShoppingHistorySummaryWeekly[] weekly;
        public ApiShoppingHistorySummaryTotals totals;
    }

    /**
     * Describes one measure by id, title, description, unit of measure and default sort, all as
     * strings.
     */
    public class ApiShoppingHistorySummaryMetaData
    {
        public String desc;
        public String id;
        public String title;
        public String defaultSort;
        public String uom;
    }



    public ApiShoppingHistorySummaryMetaData[] metadata;
    public String latestScrapeDate;
    public ApiShoppingHistorySummaryComparisons comparisons;
    public String message;
    public ApiShoppingHistorySummarySummary summary;
}
