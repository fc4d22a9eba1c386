/*
 * Tests the personalised calorie screen, Product_Nutrition_Personalize, reached from a product
 * page. openFromAProduct stores a user, password and demographic in Pref, opens the app from a
 * shopping-history notification, opens the first purchase's product page, and follows its edit
 * button to the screen. The screen first shows default weight, height, age and activity with a
 * calorie figure. Calculate replaces that figure, and Save finishes with RESULT_OK and stores the
 * values in Pref. A second test picks activity levels from a list dialog and requires a more
 * active level to give a higher figure.
 */
package com.evralix.shopwellandroid.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.fragment.GroceryPurchasesFragment;
import com.evralix.shopwellandroid.fragment.ProductFragment;
import com.evralix.shopwellandroid.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The personalised calorie label, from a product's nutrition page, with its defaults when nothing is stored. */
@RunWith(RobolectricTestRunner.class)
public class PersonalLabelTest {

    /**
     * The HomePage's content container; the waits below poll it until the expected fragment type
     * is there.
     */
    static Fragment shown(HomePage home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The seeded older shopper's first purchase, its product page, and the page's personalise button. */
    static Product_Nutrition_Personalize openFromAProduct() {
        AppHost.backend();
        // Credentials and demographic are written to Pref before the notification opens the app,
        // so the home page starts with them in place.
        Pref pref = new Pref(com.evralix.shopwellandroid.util.SWApplication.getAppContext());
        pref.setStoredUser("legacy@example.com");
        pref.setStoredPw("legacy123");
        // The demographic the older profile questionnaire (Profile_Demographics) keeps on the phone.
        pref.setPrefDemographics("adult_female");
        HomePage home = AppHost.tapNotification("SHOPPING_HISTORY");
        // Waits for the purchases fragment, its view and at least one row in its list, since row 0
        // is tapped next.
        AppHost.await(() -> shown(home) instanceof GroceryPurchasesFragment && shown(home).getView() != null
                && ((RecyclerView) shown(home).getView().findViewById(R.id.recyclerView)).getChildCount() > 0);
        RecyclerView purchases = shown(home).getView().findViewById(R.id.recyclerView);
        AppHost.tap(purchases.getChildAt(0).findViewById(R.id.leftLayout));
        // The edit button is found through the activity and must be actually shown, not merely
        // present, before it is tapped.
        AppHost.await(() -> shown(home) instanceof ProductFragment && home.findViewById(R.id.editButton) != null
                && home.findViewById(R.id.editButton).isShown());
        AppHost.tap(home.findViewById(R.id.editButton));
        // The edit tap starts the personalise screen, which follow returns and the cast expects.
        return (Product_Nutrition_Personalize) AppHost.follow(home);
    }

    /** Picks an activity level from the screen's list, as the user would. */
    static void pickActivity(Product_Nutrition_Personalize screen, int which) {
        // The row opens an AlertDialog list; clickOnItem picks the entry at index which, with 0
        // the first level, and settle lets the screen update before the caller reads its text.
        AppHost.tap(screen.findViewById(R.id.activityLinearLayout));
        AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(levels).clickOnItem(which);
        AppHost.settle();
    }

    @Test
    public void defaultsAreCalculatedAndTheLabelIsSaved() {
        Product_Nutrition_Personalize screen = openFromAProduct();
        // Defaults shown for the stored demographic, with "2,659" the figure before any
        // calculation.
        assertEquals("150 pounds", text(screen, R.id.weightTextView));
        assertEquals("5 feet 4  inches", text(screen, R.id.heightTextView));
        assertEquals("25 years", text(screen, R.id.ageTextView));
        assertEquals("30-60 min per day", text(screen, R.id.activityTextView));
        assertEquals("2,659", text(screen, R.id.caloriesTextView));

        AppHost.tap(screen.findViewById(R.id.calculateButton));
        // The wait is on the text leaving the default figure; only then is the new figure "2,220"
        // checked.
        AppHost.await(() -> !text(screen, R.id.caloriesTextView).equals("2,659"));
        assertEquals("2,220", text(screen, R.id.caloriesTextView));

        AppHost.tap(screen.findViewById(R.id.saveButton));
        AppHost.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Pref pref = new Pref(screen);
        // Pref keeps the values as text: weight without its unit, height as feet and inches, e.g.
        // 5' 4", and calories with the thousands comma.
        assertEquals("150", pref.getWeight());
        assertEquals("5' 4\"", pref.getHeight());
        assertEquals("2,220", pref.getPersonalizedCalories());
    }

    @Test
    public void theChosenActivityLevelIsSent() {
        Product_Nutrition_Personalize screen = openFromAProduct();
        pickActivity(screen, 0);
        // Level 0 shows "Up to 30 min " with a trailing space; commas are stripped before parsing,
        // so "2,220" becomes 2220.
        assertEquals("Up to 30 min ", text(screen, R.id.activityTextView));
        AppHost.tap(screen.findViewById(R.id.calculateButton));
        AppHost.await(() -> !text(screen, R.id.caloriesTextView).equals("2,659"));
        int sedentary = Integer.parseInt(text(screen, R.id.caloriesTextView).replace(",", ""));

        pickActivity(screen, 2);
        AppHost.tap(screen.findViewById(R.id.calculateButton));
        // Waits for the figure to differ from the level 0 result, then requires level 2 to give a
        // larger number.
        AppHost.await(() -> !text(screen, R.id.caloriesTextView).replace(",", "").equals(String.valueOf(sedentary)));
        int active = Integer.parseInt(text(screen, R.id.caloriesTextView).replace(",", ""));
        assertTrue(sedentary + " then " + active, active > sedentary);
    }
}
