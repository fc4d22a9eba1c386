/*
 * Reaches a product page through a recipe's ingredient from RecipeTest and waits for its child
 * tabs to load: the quick facts rows, the nutrition label and the ingredient list. It then checks
 * that a like adds the product to both the favorites master list and the shopping list, and that
 * the online store button opens WebViewFragment with a buy URL. Finally the stores row must open
 * StoresFragment. tab waits for a child fragment of a type to have a view and returns it, and page
 * reads the last HTML loaded into a tab's WebView through Robolectric's shadow.
 */
package com.evralix.shopwellandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.product.Product_Ingredients;
import com.evralix.shopwellandroid.product.Product_Nutrition;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.firebase.PushNotificationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older product page: its tabs, like (favorites and shopping list), buy online, stores. */
@RunWith(RobolectricTestRunner.class)
public class OlderProductPageTest {

    /** The product page's tab of this type, once its view exists. */
    static <T extends Fragment> T tab(ProductFragment product, Class<T> type) {
        // The first pass only waits, polling until some child of the type has a view; the second
        // pass returns a child of that type.
        AppHost.await(() -> {
            for (Fragment child : product.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child) && child.getView() != null) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment child : product.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        // This is reached only if no child of the type is left after the wait succeeded.
        return null;
    }

    /** What the web view shows; empty until the page has loaded it. */
    static String page(Fragment tab, int webViewId) {
        // Only content passed through loadDataWithBaseURL is recorded; until the first such call
        // last is null and the page reads as empty, so waits on contains keep polling.
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL last =
                shadowOf((WebView) tab.getView().findViewById(webViewId)).getLastLoadDataWithBaseURL();
        return last == null ? "" : String.valueOf(last.data);
    }

    @Test
    public void productPageLikesBuysAndShowsStores() {
        HomePage home = RecipeTest.openRecipe();
        ProductFragment product = RecipeTest.openIngredient(home, "Organic rolled oats");
        AppHost.await(() -> ((TextView) product.getView().findViewById(R.id.nutrition_name_text_view)).getText().toString()
                .equals("Green Acre Organic Rolled Oats"));
        LinearLayout wants = tab(product, QuickFactsFragment.class).getView().findViewById(R.id.wantsLinearLayout);
        AppHost.await(() -> wants.getChildCount() > 0);
        Product_Nutrition nutrition = tab(product, Product_Nutrition.class);
        // The label is HTML, so the expected text includes the bold tag around the nutrient name.
        AppHost.await(() -> page(nutrition, R.id.productnutrientlabel).contains("<b>Calories</b> 150"));
        Product_Ingredients ingredients = tab(product, Product_Ingredients.class);
        AppHost.await(() -> page(ingredients, R.id.productingredientlist).contains("Organic whole grain rolled oats."));

        // No list id is stored yet: the tap returns at once and goes on when the lists answer.
        assertEquals(0, new Pref(home).getShoppingListID());
        product.getView().findViewById(R.id.likesLayout).performClick();
        // The toast has not appeared when performClick returns, because the list id is fetched
        // first; the await then sees it once the lists answer.
        assertNotEquals("Added product to List!", ShadowToast.getTextOfLatestToast());
        AppHost.await(() -> "Added product to List!".equals(ShadowToast.getTextOfLatestToast()));
        String email = new Pref(SWApplication.getAppContext()).getStoredUser();
        // Both server lists are checked: the master list by the product's name and the shopping
        // list by its id, 1003, the same id as in the buy URL below.
        AppHost.await(() -> AppHost.legacyCall(email, "/list/master.json", null).contains("Organic Rolled Oats")
                && AppHost.legacyCall(email, "/list/listMobile.json", null).contains("\"product_id\":1003"));

        AppHost.tap(product.getView().findViewById(R.id.onlineStoreButton));
        AppHost.await(() -> PushNotificationTest.shown(home) instanceof WebViewFragment);
        assertEquals("https://www.grocery-scanner.example/product/buy?storeId=7&productId=1003",
                PushNotificationTest.shown(home).getArguments().getString("url"));
        // Back pops the web page; the same ProductFragment reference is used afterwards, so the
        // page must come back as that instance with its view.
        home.onBackPressed();
        AppHost.await(() -> PushNotificationTest.shown(home) instanceof ProductFragment);

        // Only the start of the text is fixed, so whatever follows the store count may vary.
        assertTrue(((TextView) product.getView().findViewById(R.id.storeLocationTextView)).getText().toString()
                .startsWith("Available at 2 stores"));
        AppHost.tap(product.getView().findViewById(R.id.storesLinearLayout));
        AppHost.await(() -> PushNotificationTest.shown(home) instanceof StoresFragment);
    }
}
