/*
 * Checks the older profile screen reached from a PROFILE notification. Each test first creates a
 * legacy account with one linked family member through the server calls, then opens the home page
 * and waits for the profile fragment to fill in. The first test follows the owner's edit path to
 * the demographics page. The second adds a family member from the screen and checks that the edit
 * page opens for that member.
 */
package com.evralix.shopwellandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.profile.Profile_Demographics;
import com.evralix.shopwellandroid.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The older profile screen shows the account and keeps its family; edit opens the questionnaire pages. */
@RunWith(RobolectricTestRunner.class)
public class OlderProfileTest {

    @Test
    public void profileShowsTheAccountKeepsTheFamilyAndEditOpensThePages() {
        // The linked profile is created on the server before the screen opens, so the screen must
        // load it rather than create it.
        String email = AppHost.legacyAccount();
        AppHost.legacyCall(email, "/profile/addLinkedProfile.json?name=Sam", null);
        HomePage home = AppHost.tapNotification("PROFILE");
        // The name field holds the account's e-mail once loading is done, so waiting on it also
        // waits for the profile data.
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof ProfileFragment
                && email.contentEquals(((TextView) home.findViewById(R.id.profileNameTextView)).getText()));
        // No age or gender was ever set, so the demographic line shows its fallback text.
        assertEquals("Unknown age or gender", ((TextView) home.findViewById(R.id.profileDemographicTextView)).getText().toString());
        // Arrays.toString joins the stored linked-profile strings; the quoted name appears only if
        // the member reached local preferences.
        assertTrue(Arrays.toString(new Pref(home).getLinkedProfilesStr()).contains("\"Sam\""));

        AppHost.tap(home.findViewById(R.id.editProfileButton));
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof ProfileEditFragment);
        // The edit page for the account owner is labelled "Me" instead of the e-mail.
        assertEquals("Me", ((TextView) GroceryPurchasesTest.shown(home).getView().findViewById(R.id.profileNameTextView)).getText().toString());
        AppHost.tap(GroceryPurchasesTest.shown(home).getView().findViewById(R.id.demographicsButton));
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Profile_Demographics.class.getName(), page.getComponent().getClassName());
        // Editing the owner passes no family member extra to the demographics activity.
        assertNull(page.getStringExtra("linkedFamilyMember"));
    }

    @Test
    public void familyShowsItsMembersAndTakesANewOne() {
        String email = AppHost.legacyAccount();
        AppHost.legacyCall(email, "/profile/addLinkedProfile.json?name=Sam", null);
        HomePage home = AppHost.tapNotification("PROFILE");
        LinearLayout family = home.findViewById(R.id.linkedProfilesLinearLayout);
        // One linked profile on the server gives exactly one row in the family list.
        AppHost.await(() -> family.getChildCount() == 1);
        assertEquals("Sam", ((TextView) family.getChildAt(0).findViewById(R.id.profileNameTextView)).getText().toString());

        LinearLayout adding = home.findViewById(R.id.newFamilyMembersLinearLayout);
        // The first child of the adding area is the empty entry row for a new member.
        EditText name = adding.getChildAt(0).findViewById(R.id.EditTextNewFamilyMember);
        name.setText("Kim");
        // The Done action on the keyboard submits the name; no button is tapped.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The list grows from one row to two once the new member is saved.
        AppHost.await(() -> family.getChildCount() == 2);
        // After the save, the edit page opens with the new member's name in its familyName
        // argument.
        AppHost.await(() -> GroceryPurchasesTest.shown(home) instanceof ProfileEditFragment
                && "Kim".equals(GroceryPurchasesTest.shown(home).getArguments().getString("familyName")));
    }
}
