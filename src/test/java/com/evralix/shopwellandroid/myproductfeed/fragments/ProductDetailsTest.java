/*
 * Tests the product detail page opened from the tab bar by UPC. texts and strings collect every
 * shown text under a view. overview, page and shownTab step through the tab bar's, the detail's
 * and the overview's fragment managers to reach the pager's pages, and colourOf reads the colour
 * span over part of a styled text. The tests cover the overview, nutrition, ingredient and brand
 * tabs, the score-range and close-up dialogs, and how the bookmark and allergies buttons act for a
 * guest and for a signed-in user. Several helpers are public or package-level and are also called
 * from other tests.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.myproductfeed.ProductImageCloseUpDialog;
import com.evralix.shopwellandroid.myproductfeed.ScoreRangesDialog;
import com.evralix.shopwellandroid.mylists.fragments.MyListsFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.scanning.fragments.ScanTest;
import com.evralix.shopwellandroid.userProfile.fragments.UserProfileFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    /** Every text shown under the view, in layout order. */
    public static List<CharSequence> texts(View view) {
        List<CharSequence> texts = new ArrayList<>();
        // A TextView, and so any subclass such as a Button, adds its own text with spans kept; a
        // group adds its children's texts in child order; any other view adds nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static List<String> strings(View view) {
        List<String> strings = new ArrayList<>();
        for (CharSequence text : texts(view)) {
            // toString drops spans, so the texts compare equal to plain strings.
            strings.add(text.toString());
        }
        return strings;
    }

    /** A signed-in user whose profile wants whole grains and less added sugar. */
    static void signInWantingWholeGrainsAndLessSugar() {
        AppHost.signIn();
        // Slot 0 marks that the callback ran, and slot 1 holds the error, which is null on
        // success; a single slot could not tell "no error" from "not answered yet".
        final Object[] answer = new Object[2];
        // Only the third argument is set: a comma-separated list of the preferences the user
        // wants.
        SWNetworkLayer.getSharedInstance().updateUserPreferences(null, null, "WHOLE_GRAIN,ADDED_SUGAR", (data, error, status) -> {
            answer[0] = "answered";
            answer[1] = error;
        });
        AppHost.await(() -> answer[0] != null);
        assertNull(answer[1]);
    }

    static ProductOverviewFragment overview(ProductDetailFragment detail) {
        // Returns null until the overview fragment is attached in fragment_container, which
        // shownProductName waits on.
        return (ProductOverviewFragment) detail.getChildFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static View page(ProductDetailFragment detail, Class<?> type) {
        // Pages live in the overview's child fragment manager; the view of the first fragment of
        // the given type is returned, or null when there is none yet.
        for (androidx.fragment.app.Fragment fragment : overview(detail).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    static int colourOf(Spanned text, String part) {
        // Reads the spans over the first occurrence of part only. Example: in "Whole grain oats,
        // sugar, corn starch, salt." the part "sugar" starts at 18, so the spans over 18 to 23 are
        // read.
        int start = text.toString().indexOf(part);
        ForegroundColorSpan[] spans = text.getSpans(start, start + part.length(), ForegroundColorSpan.class);
        // Only the first span counts; 0 means no colour span covers the part.
        return spans.length == 0 ? 0 : spans[0].getForegroundColor();
    }

    @Test
    public void productPageShowsOverviewNutritionIngredientsScoreRangesAndCloseUp() {
        // The preferences set here make the overview list Whole Grains and Added Sugar and make
        // the ingredients colour them.
        signInWantingWholeGrainsAndLessSugar();
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        ProductDetailFragment detail = ScanTest.openProduct(tabs, "041000100017");
        View page = overview(detail).getView();
        TabLayout tabLayout = page.findViewById(R.id.result_tabs);
        ViewPager pager = page.findViewById(R.id.viewpager);
        // A product without brand content has three tabs; the brand test below expects a fourth.
        assertEquals(3, tabLayout.getTabCount());
        assertEquals("OVERVIEW", tabLayout.getTabAt(0).getText().toString());

        List<String> overviewTexts = strings(page(detail, ProductQuickFactsFragment.class));
        assertTrue(overviewTexts.toString(), overviewTexts.contains("Whole Grains"));
        assertTrue(overviewTexts.toString(), overviewTexts.contains("Added Sugar"));

        AppHost.tap(tabLayout.getTabAt(1).view);
        assertEquals(1, pager.getCurrentItem());
        View nutrition = page(detail, ProductNutritionFragment.class);
        List<String> nutritionTexts = strings(nutrition);
        assertTrue(nutritionTexts.toString(), nutritionTexts.contains("140"));
        assertTrue(nutritionTexts.toString(), nutritionTexts.contains("1 cup (40g)"));

        AppHost.tap(tabLayout.getTabAt(2).view);
        assertEquals(2, pager.getCurrentItem());
        View ingredients = page(detail, ProductIngredientFragment.class);
        // The ingredients arrive after the tab is shown, so the test waits for their text.
        AppHost.await(() -> strings(ingredients).contains("Whole grain oats, sugar, corn starch, salt."));
        Spanned ingredientsText = null;
        // Keeps the last text that starts with the ingredients, cast to Spanned so its colour
        // spans can be read.
        for (CharSequence text : texts(ingredients)) {
            if (text.toString().startsWith("Whole grain oats")) {
                ingredientsText = (Spanned) text;
            }
        }
        // The wanted whole grains are coloured green and the sugar to cut down on red.
        assertEquals(Color.GREEN, colourOf(ingredientsText, "Whole grain"));
        assertEquals(Color.RED, colourOf(ingredientsText, "sugar"));

        // Tapping the score image opens ScoreRangesDialog, and its cancel button dismisses it;
        // tapping the product image then opens the close-up dialog.
        AppHost.tap(page.findViewById(R.id.product_score_image_view));
        Dialog ranges = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(ranges), ranges instanceof ScoreRangesDialog && ranges.isShowing());
        AppHost.tap(ranges.findViewById(R.id.cancel_button));
        assertFalse(ranges.isShowing());

        AppHost.tap(page.findViewById(R.id.product_image_view));
        Dialog closeUp = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(closeUp), closeUp instanceof ProductImageCloseUpDialog && closeUp.isShowing());
    }

    /** The card in the recycler view whose texts include the given one. */
    public static View card(View list, String text) {
        ViewGroup recycler = (ViewGroup) list;
        // Only direct children of the recycler are searched; the card view inside the matching row
        // is returned so the tap reaches its click target, and the failure message lists every
        // text under the list.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View item = recycler.getChildAt(i);
            if (strings(item).contains(text)) {
                return item.findViewById(R.id.card_view_fav_product);
            }
        }
        throw new AssertionError(text + " not in " + strings(list));
    }

    /** The product name on the page the tab shows now, once it has loaded. */
    public static String shownProductName(MainTabBarActivity tabs) {
        // The tab's slot must hold a ProductDetailFragment; the wait covers the overview fragment,
        // its view and a non-empty name, all of which arrive later.
        ProductDetailFragment detail = (ProductDetailFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.tabsFragment);
        AppHost.await(() -> overview(detail) != null && overview(detail).getView() != null
                && ((TextView) overview(detail).getView().findViewById(R.id.nutrition_name_text_view)).getText().length() > 0);
        return ((TextView) overview(detail).getView().findViewById(R.id.nutrition_name_text_view)).getText().toString();
    }

    @Test
    public void brandPageIsAddedOnlyForAProductWithBrandContentAndItsCardsOpenTheBrandsProducts() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        ProductDetailFragment detail = ScanTest.openProduct(tabs, "071000400022");
        View page = overview(detail).getView();
        TabLayout tabLayout = page.findViewById(R.id.result_tabs);
        // A product with brand content gets a fourth tab, titled ABOUT plus the brand.
        assertEquals(4, tabLayout.getTabCount());
        assertEquals("ABOUT VALLEY DAIRY", tabLayout.getTabAt(3).getText().toString());

        AppHost.tap(tabLayout.getTabAt(3).view);
        assertEquals(3, ((ViewPager) page.findViewById(R.id.viewpager)).getCurrentItem());
        View brand = page(detail, AboutTheBrandFragment.class);
        // Each web view's last loaded URL shows which brand page the tab asked for, the top and
        // the bottom one, both with the mobile flag set.
        assertEquals("https://static.api.example/brand/071000400022/top?isMobile=true",
                shadowOf((WebView) brand.findViewById(R.id.web_view_top)).getLastLoadedUrl());
        assertEquals("https://static.api.example/brand/071000400022/bottom?isMobile=true",
                shadowOf((WebView) brand.findViewById(R.id.web_view_bottom)).getLastLoadedUrl());
        // Tapping a brand product's card replaces the tab's page with that product's detail page.
        AppHost.tap(card(brand.findViewById(R.id.recycler_view), "Whole Milk"));
        assertEquals("Whole Milk", shownProductName(tabs));

        // Whole Milk has no brand content: three pages only.
        ProductDetailFragment milk = (ProductDetailFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.tabsFragment);
        assertEquals(3, ((TabLayout) overview(milk).getView().findViewById(R.id.result_tabs)).getTabCount());
    }

    @Test
    public void withLocationAllowedTheProductPageOpens() {
        // Both location permissions are granted before launch, so the page opens with location
        // access already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        ScanTest.openProduct(tabs, "041000100017");
        assertEquals("Oat Crunch Whole Grain Cereal", shownProductName(tabs));
    }

    /**
     * Whatever fragment the tab bar shows in its slot right now.
     */
    static androidx.fragment.app.Fragment shownTab(MainTabBarActivity tabs) {
        return tabs.getSupportFragmentManager().findFragmentById(R.id.tabsFragment);
    }

    @Test
    public void forAGuestTheBookmarkLeadsToMyListsAndTheAllergiesButtonToProfile() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        // For a guest the allergies button is visible, and tapping it leads to the profile tab.
        View allergies = overview(ScanTest.openProduct(tabs, "041000100017")).getView().findViewById(R.id.find_allergies_button);
        assertEquals(View.VISIBLE, allergies.getVisibility());
        AppHost.tap(allergies);
        assertTrue(String.valueOf(shownTab(tabs)), shownTab(tabs) instanceof UserProfileFragment);

        // The product is opened again, because the profile tab replaced it.
        AppHost.tap(overview(ScanTest.openProduct(tabs, "041000100017")).getView().findViewById(R.id.add_product_button));
        assertTrue(String.valueOf(shownTab(tabs)), shownTab(tabs) instanceof MyListsFragment);
    }

    @Test
    public void forAUserQuickBookmarkTapsOpenTheListPickerOnce() {
        AppHost.signIn();
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        ProductDetailFragment detail = ScanTest.openProduct(tabs, "041000100017");
        View page = overview(detail).getView();
        // For a signed-in user the allergies button is gone.
        assertEquals(View.GONE, page.findViewById(R.id.find_allergies_button).getVisibility());
        View bookmark = page.findViewById(R.id.add_product_button);
        assertEquals(bookmark.getBackground().getIntrinsicWidth(), bookmark.getWidth());
        // performClick does not wait, so both clicks land before AppHost.settle lets their work
        // run; the first click alone already switches the background to pressed.
        bookmark.performClick();
        assertEquals(R.drawable.add_to_list_pressed, shadowOf(bookmark.getBackground()).getCreatedFromResId());
        bookmark.performClick();
        AppHost.settle();
        assertTrue(String.valueOf(shownTab(tabs)), shownTab(tabs) instanceof AddToListFragment);

        // Cancelling the picker returns the tab to the product page.
        AppHost.tap(shownTab(tabs).getView().findViewById(R.id.cancel_button));
        assertTrue(String.valueOf(shownTab(tabs)), shownTab(tabs) instanceof ProductDetailFragment);
    }
}
