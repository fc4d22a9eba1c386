/*
 * Signs in the seeded shopper, finds the basket tracking card in the news feed and taps its first
 * tile, which must open BasketTrackerGraphFragment. That fragment shows a four-bar chart whose
 * grid first lists the products of the last week. A touch on the third bar then swaps in that
 * week's products, and a product card opens ProductFragment. products binds a fresh view holder
 * for every adapter position through GroceryPurchasesTest.card, so it sees items beyond the
 * screen.
 */
package com.evralix.shopwellandroid.fragment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.newsfeed.viewholder.BasketTrackingViewHolder;
import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The basket tracker card opens the chart of a nutrient; a week's bar lists its products; a product opens. */
@RunWith(RobolectricTestRunner.class)
public class BasketTrackerTest {

    /** The names of the products the grid shows. */
    static Set<String> products(HomePage home) {
        RecyclerView grid = GroceryPurchasesTest.shown(home).getView().findViewById(R.id.recyclerView);
        Set<String> names = new HashSet<>();
        // Binding each position into a new holder reaches items that are not laid out; the set
        // drops order and duplicates, so the checks compare contents only.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(((TextView) GroceryPurchasesTest.card(grid, i).findViewById(R.id.nutrition_name_text_view)).getText().toString());
        }
        return names;
    }

    @Test
    public void summaryTileOpensTheChartAndAWeeksBarListsItsProducts() {
        GroceryPurchasesTest.signInAsTheSeededShopper();
        HomePage home = AppHost.tapNotification("HOME");
        // More than three items means the server's cards have arrived, and the basket tracking
        // card may be any of them.
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof NewsFeedFragment
                && ((RecyclerView) GroceryPurchasesTest.shown(home).getView().findViewById(R.id.recyclerView)).getAdapter() != null
                && ((RecyclerView) GroceryPurchasesTest.shown(home).getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 3);

        // The feed's basket tracking card: its first page's first tile.
        RecyclerView feed = GroceryPurchasesTest.shown(home).getView().findViewById(R.id.recyclerView);
        BasketTrackingViewHolder card = null;
        // The card has no fixed position, so each position is scrolled to and settled until a
        // BasketTrackingViewHolder is bound there; the loop stops at the first one.
        for (int i = 0; card == null && i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            AppHost.settle();
            if (feed.findViewHolderForAdapterPosition(i) instanceof BasketTrackingViewHolder) {
                card = (BasketTrackingViewHolder) feed.findViewHolderForAdapterPosition(i);
            }
        }
        // The tile is looked up in the view pager's views, which include the card's first page.
        AppHost.tap(card.viewPager.findViewById(R.id.topLeftLayout));
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof BasketTrackerGraphFragment
                && products(home).size() == 3);

        // Four weeks of bars; the products of the last week first.
        BarChart chart = GroceryPurchasesTest.shown(home).getView().findViewById(R.id.barChart);
        // The first data set has one entry per week, four in all.
        assertEquals(4, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(new HashSet<>(Arrays.asList("Morning Field Honey Frosted Flakes", "Valley Dairy Strawberry Yogurt Cup",
                "Crispy Co Sea Salt Potato Chips")), products(home));

        // A tap on the third week's bar lists what was bought that week.
        float offset = 10 * chart.getResources().getDisplayMetrics().density;
        // The touch point sits 2.5 slots into four equal slots across the width left after a 10 dp
        // offset on each side, the middle of the third bar; at density 1 on a 360 px chart, x = 10
        // + 340 × 0.625 = 222.5.
        float x = offset + (chart.getWidth() - 2 * offset) * 2.5f / 4;
        float y = chart.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap for the chart's gesture
        // handling.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The oats appear only in the third week's list, so their name marks that the grid has
        // switched weeks.
        AppHost.await(() -> products(home).contains("Green Acre Organic Rolled Oats"));
        assertEquals(new HashSet<>(Arrays.asList("Green Acre Organic Rolled Oats", "Valley Dairy Plain Greek Yogurt",
                "Nutty Farms Almond Butter")), products(home));

        // A product opens.
        RecyclerView grid = GroceryPurchasesTest.shown(home).getView().findViewById(R.id.recyclerView);
        AppHost.tap(grid.getChildAt(0).findViewById(R.id.cardRelativeLayout));
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof ProductFragment);
    }
}
