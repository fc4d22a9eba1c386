/*
 * Holds the Search tab helpers shared with BrowseByCategoryTest, plus the text-search tests.
 * openSearchTab signs in, opens the tab and waits for the category list; type sets the search box
 * text and waits for matching suggestions; submit fires the keyboard search action; rows,
 * assertRows and showsText read what the list and the view tree show. The tests follow typing to
 * suggestions, then to the results screen and a product page, and also cover the no-match view,
 * paging and repeated searches. pageSize is a static shared with the app, so each test instance
 * saves it and restorePageSize puts it back after the test.
 */
package com.evralix.shopwellandroid.search.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBasePaginationFragemnt;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Search products by text on the Search tab, signed in. */
@RunWith(RobolectricTestRunner.class)
public class SearchByTextTest {

    /**
     * Read when each test instance is built, before that test changes it, so the value restored
     * afterwards is the one the test started with.
     */
    private final int pageSize = SWBasePaginationFragemnt.pageSize;

    @After
    public void restorePageSize() {
        SWBasePaginationFragemnt.pageSize = pageSize;
    }

    static MainTabBarActivity openSearchTab() {
        AppHost.signIn();
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_2));
        assertTrue(String.valueOf(shown(tabs)), shown(tabs) instanceof SearchProductFragment);
        RecyclerView categories = shown(tabs).getView().findViewById(R.id.recycler_view);
        // The categories come from the server, so the tab is returned only once at least one is
        // listed.
        AppHost.await(() -> categories.getAdapter().getItemCount() > 0);
        return tabs;
    }

    static Fragment shown(MainTabBarActivity tabs) {
        return tabs.getSupportFragmentManager().findFragmentById(R.id.tabsFragment);
    }

    static EditText searchBox(Fragment screen) {
        return screen.getView().findViewById(R.id.search_src_text);
    }

    /** Types the text and waits until the list is redrawn with the suggestions for it. */
    static void type(Fragment screen, String text) {
        searchBox(screen).setText(text);
        // A one-element array lets the anonymous observer set a flag that the await lambda can
        // read, since captured locals must be effectively final.
        boolean[] answered = {false};
        // Registered after setText, so only adapter changes from this point on set the flag.
        list(screen).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }
        });
        // The answer for an earlier text may still come in first (the results screen asks for
        // its own query's suggestions when it opens): wait until the laid-out rows are those for
        // this text, each holding it.
        String typed = text.toLowerCase();
        // With "yog" typed, the rows Plain Greek Yogurt and Strawberry Yogurt Cup both pass,
        // because each contains it once lower-cased. A row without text reads as null and keeps
        // the wait going. An empty list also passes once a change has been seen and no update is
        // pending.
        AppHost.await(() -> answered[0] && !list(screen).hasPendingAdapterUpdates()
                && rows(screen).stream().allMatch(row -> row != null && row.toLowerCase().contains(typed)));
    }

    static void submit(Fragment screen) {
        // Calls the editor action directly, as pressing search on the keyboard would, instead of
        // sending key events.
        searchBox(screen).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static RecyclerView list(Fragment screen) {
        return screen.getView().findViewById(R.id.recycler_view);
    }

    /** The texts of the rows the list shows, first text view of each row. */
    static List<String> rows(Fragment screen) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(screen);
        // Only laid-out children are read, so rows scrolled out of view are absent; assertRows
        // relies on this to compare a prefix.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(firstText(list.getChildAt(i)));
        }
        return rows;
    }

    private static String firstText(View view) {
        // Searches depth-first and returns the first TextView with non-empty text, in child order;
        // empty TextViews are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        // Returns null when no TextView in the subtree has text, for example a row that shows only
        // images.
        return null;
    }

    /** The list holds these rows, in this order; those on screen show their first text. */
    static void assertRows(List<String> expected, Fragment screen) {
        List<String> shown = rows(screen);
        // The adapter count checks the whole list, while the rows on screen are checked as a
        // prefix. For example, with five rows expected and three laid out, those three must equal
        // the first three expected.
        assertEquals(expected.size(), list(screen).getAdapter().getItemCount());
        // Guards against an empty screen passing the prefix check, since an empty subList equals
        // an empty list.
        assertFalse(shown.isEmpty());
        assertEquals(expected.subList(0, shown.size()), shown);
    }

    private static boolean showsText(View view, String text) {
        // A view that is not shown hides its whole subtree, so the search stops there.
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shows(Fragment screen, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read as not shown.
        return screen.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void typingSuggestsTermsAndAResultOpensItsProductPage() {
        MainTabBarActivity tabs = openSearchTab();
        Fragment search = shown(tabs);

        type(search, "yog");
        assertRows(List.of("Plain Greek Yogurt", "Strawberry Yogurt Cup"), search);

        // Tapping the first suggestion opens the results with that suggestion as the query, which
        // the results screen's search box then shows.
        AppHost.tap(list(search).getChildAt(0));
        AppHost.await(() -> shown(tabs) instanceof SearchResultsFragment);
        Fragment results = shown(tabs);
        assertEquals("Plain Greek Yogurt", searchBox(results).getText().toString());
        assertRows(List.of("Plain Greek Yogurt"), results);
        // The row's score: its number on a colour circle that fills the badge.
        View score = list(results).getChildAt(0).findViewById(R.id.product_score_image_view);
        assertTrue(((TextView) score.findViewById(R.id.score_text_view)).getText().toString().matches("\\d+"));
        assertTrue(score.getWidth() > 1);
        // The badge must be wider than 1 pixel and the gradient exactly as wide as the badge, so a
        // collapsed or zero-width layout fails.
        assertEquals(score.getWidth(), score.findViewById(R.id.gradient_image_view).getWidth());

        AppHost.tap(list(results).getChildAt(0));
        Fragment product = shown(tabs);
        assertTrue(String.valueOf(product), product instanceof ProductDetailFragment);
        // The product page receives the UPC as its product_upc argument. Its name appears only
        // after loading, hence the wait.
        assertEquals("071000400022", product.getArguments().getString("product_upc"));
        AppHost.await(() -> showsText(product.getView(), "Plain Greek Yogurt"));
    }

    @Test
    public void aQueryWithNoMatchShowsNoProductFoundAndStaysOnSearch() {
        MainTabBarActivity tabs = openSearchTab();
        Fragment search = shown(tabs);

        type(search, "qqq");
        submit(search);
        AppHost.await(() -> shows(search, R.id.no_product_found_view));
        // The same fragment object is still shown, so a query with no match must not navigate to
        // the results screen.
        assertSame(search, shown(tabs));
        assertFalse(shows(search, R.id.recycler_view));
    }

    @Test
    public void scrollingToTheEndOfTheResultsLoadsTheNextPageUntilAShortOne() {
        // A page size of 12 makes paging visible with a small data set; restorePageSize puts the
        // old size back after the test.
        SWBasePaginationFragemnt.pageSize = 12;
        MainTabBarActivity tabs = openSearchTab();
        Fragment search = shown(tabs);

        type(search, "a");
        submit(search);
        AppHost.await(() -> shown(tabs) instanceof SearchResultsFragment);
        RecyclerView results = list(shown(tabs));
        // The first page holds exactly pageSize rows, and no loading spinner remains.
        assertEquals(12, results.getAdapter().getItemCount());
        assertFalse(shows(shown(tabs), R.id.progressBar3));

        results.scrollToPosition(11);
        // Scrolling to the last row requests the next page. A total of 21 means the second page
        // brought 9 rows, fewer than 12, which marks the end.
        AppHost.await(() -> results.getAdapter().getItemCount() == 21);

        results.scrollToPosition(20);
        // Scrolling to the new last row must not request again: the count stays at 21 and no
        // spinner shows, because the last page was short.
        AppHost.settle();
        assertFalse(shows(shown(tabs), R.id.progressBar3));
        assertEquals(21, results.getAdapter().getItemCount());
    }

    @Test
    public void aSubmitWhileSuggestionsAreLoadingSearches() {
        MainTabBarActivity tabs = openSearchTab();
        Fragment search = shown(tabs);

        // setText is not followed by a wait, so suggestions are still loading when the search is
        // submitted; the results must still hold the two yogurt products.
        searchBox(search).setText("yogurt");
        submit(search);
        AppHost.await(() -> shown(tabs) instanceof SearchResultsFragment);
        AppHost.settle();
        assertEquals(2, list(shown(tabs)).getAdapter().getItemCount());
    }

    @Test
    public void searchingAgainOnTheResultsScreenReplacesTheResults() {
        MainTabBarActivity tabs = openSearchTab();
        Fragment search = shown(tabs);
        type(search, "almond");
        submit(search);
        AppHost.await(() -> shown(tabs) instanceof SearchResultsFragment);
        Fragment results = shown(tabs);
        assertRows(List.of("Almond Butter"), results);

        // On the results screen, typing brings suggestions back into the same list; "nutty"
        // suggests only Nutty Farms.
        type(results, "nutty");
        assertRows(List.of("Nutty Farms"), results);
        // Submitting replaces the results with the two products matched for "nutty", and the wait
        // uses one of their names.
        submit(results);
        AppHost.await(() -> rows(results).contains("Classic Creamy Peanut Butter"));
        assertRows(List.of("Classic Creamy Peanut Butter", "Almond Butter"), results);

        type(results, "qqq");
        submit(results);
        // A search with no match on the results screen shows the no-product view there and hides
        // the list.
        AppHost.await(() -> shows(results, R.id.no_product_found_view));
        assertFalse(shows(results, R.id.recycler_view));
    }
}
