/*
 * Tests the recipe page opened from its news feed card. The helpers are shared with other tests:
 * openRecipe taps the recipe card and waits for the recipe fragment, and openIngredient taps an
 * ingredient row and waits for its product page. The test checks the recipe's steps and the
 * product an ingredient opens.
 */
package com.evralix.shopwellandroid.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.newsfeed.viewholder.RecipeViewHolder;
import com.evralix.shopwellandroid.util.firebase.PushNotificationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A recipe from its feed card; an ingredient opens its product. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

    /** The feed's recipe opened: its HomePage. */
    static HomePage openRecipe() {
        // With no home page given, the feed is opened first in the default way.
        return openRecipe(NewsFeedTest.openFeed());
    }

    static HomePage openRecipe(HomePage home) {
        // The recipe card is found at the feed position NewsFeedTest.RECIPE, and its layout takes
        // the tap.
        AppHost.tap(((RecipeViewHolder) NewsFeedTest.card(home, NewsFeedTest.RECIPE)).layout);
        AppHost.await(() -> PushNotificationTest.shown(home) instanceof RecipeFragment);
        return home;
    }

    /** In the open recipe, taps the ingredient with this name and waits for its product page. */
    static ProductFragment openIngredient(HomePage home, String name) {
        LinearLayout ingredients = PushNotificationTest.shown(home).getView().findViewById(R.id.ingredientsLayout);
        // Checks each ingredient row in order and taps the first one whose text matches exactly.
        for (int i = 0; i < ingredients.getChildCount(); i++) {
            View row = ingredients.getChildAt(i);
            if (((TextView) row.findViewById(R.id.recipeIngredientTextView)).getText().toString().equals(name)) {
                AppHost.tap(row);
                AppHost.await(() -> PushNotificationTest.shown(home) instanceof ProductFragment);
                return (ProductFragment) PushNotificationTest.shown(home);
            }
        }
        // Reached only when no row matches, so the failure names the missing ingredient.
        throw new AssertionError("no ingredient " + name);
    }

    @Test
    public void recipeShowsStepsAndAnIngredientOpensItsProduct() {
        HomePage home = openRecipe();
        LinearLayout steps = PushNotificationTest.shown(home).getView().findViewById(R.id.stepsLayout);
        assertEquals(3, steps.getChildCount());
        // Index 1 is the second of the three steps.
        assertEquals("Cover and chill overnight.",
                ((TextView) steps.getChildAt(1).findViewById(R.id.recipeStepTextView)).getText().toString());

        ProductFragment product = openIngredient(home, "Plain Greek yogurt");
        // The product name fills in after loading, so it is awaited rather than read at once.
        AppHost.await(() -> ((TextView) product.getView().findViewById(R.id.nutrition_name_text_view)).getText().toString()
                .equals("Valley Dairy Plain Greek Yogurt"));
    }
}
