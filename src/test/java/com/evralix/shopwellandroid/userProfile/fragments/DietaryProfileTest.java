/*
 * Drives the Profile tab's dietary sections end to end under Robolectric. Each section's edit
 * button opens a UserPreferencesFragment, row taps toggle and save choices, and the save button
 * returns to the profile, where the section views and the server's copy of the profile are then
 * checked. FamilyMembersTest also uses the helpers edit and toggle, and toggle must follow edit
 * because it works on the editor that edit returned.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.openProfileTab;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.profileOnServer;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.shown;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.tapText;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DietaryProfileTest {

    @Before
    public void freshNetworkLayer() {
        // Runs before every test so that no test starts from a network-layer instance left over
        // from an earlier one.
        SWNetworkLayer.setInstanceAsNull();
    }

    /** Opens the editor of one section of the profile (R.id.my_alergies, ...) with its edit button. */
    static UserPreferencesFragment edit(MainTabBarActivity tabs, int section) {
        // The edit button is searched inside the section view, because every section carries a
        // button with the same id and a search from tabs would stop at the first one.
        AppHost.tap(tabs.findViewById(section).findViewById(R.id.edit_button));
        // The cast assumes the tap put an editor into the tab's fragment container at once.
        return (UserPreferencesFragment) shown(tabs);
    }

    /** Taps a row of the editor and waits until its save has answered. */
    static void toggle(UserPreferencesFragment editor, String title) {
        tapText(editor.getView(), title);
        // Each row tap starts its own save, so waiting until isSaving drops keeps the next tap or
        // server check from running against a save still in flight.
        AppHost.await(() -> !editor.isSaving);
    }

    @Test
    public void dietaryProfileIsEditedSavedAndShownOnTheProfile() throws Exception {
        AppHost.signIn();
        MainTabBarActivity tabs = openProfileTab();
        // A freshly signed-in user starts with an empty avoid list, so the section shows its
        // placeholder line.
        assertTrue(texts(tabs.findViewById(R.id.my_alergies)).contains("No allergens or intolerances added."));

        UserPreferencesFragment avoids = edit(tabs, R.id.my_alergies);
        assertTrue(texts(avoids.getView()).contains("I Want to Avoid"));
        toggle(avoids, "Peanuts");
        toggle(avoids, "Milk");
        AppHost.tap(avoids.getView().findViewById(R.id.save_btn));

        UserPreferencesFragment concerns = edit(tabs, R.id.my_dietary_concern);
        toggle(concerns, "Heart Health");
        AppHost.tap(concerns.getView().findViewById(R.id.save_btn));

        UserPreferencesFragment wants = edit(tabs, R.id.my_dietary_wants);
        toggle(wants, "Fiber");
        AppHost.tap(wants.getView().findViewById(R.id.save_btn));

        UserPreferencesFragment dislikes = edit(tabs, R.id.my_dietary_dislikes);
        toggle(dislikes, "Added Sugar");
        AppHost.tap(dislikes.getView().findViewById(R.id.save_btn));

        // After the last save the tab is back on the profile rather than on an editor.
        assertTrue(shown(tabs) instanceof UserProfileFragment);
        assertTrue(texts(tabs.findViewById(R.id.my_alergies)).containsAll(java.util.Arrays.asList("Peanuts", "Milk")));
        assertTrue(texts(tabs.findViewById(R.id.my_dietary_concern)).contains("Heart Health"));
        assertTrue(texts(tabs.findViewById(R.id.my_dietary_wants)).contains("Fiber"));
        assertTrue(texts(tabs.findViewById(R.id.my_dietary_dislikes)).contains("Added Sugar"));

        org.json.JSONObject saved = profileOnServer();
        // Avoids, wants and dislikes all land in one preferences array, in the order picked:
        // Peanuts, Milk, Fiber and Added Sugar become PEANUT, MILK, FIBER, ADDED_SUGAR. The
        // concern Heart Health goes to preferenceSets instead.
        assertEquals("[\"PEANUT\",\"MILK\",\"FIBER\",\"ADDED_SUGAR\"]", saved.getJSONArray("preferences").toString());
        assertEquals("[\"HEART_HEALTH\"]", saved.getJSONArray("preferenceSets").toString());
    }

    @Test
    public void noneAvoidClearsTheOthersAndIsNeverSent() throws Exception {
        AppHost.signIn();
        MainTabBarActivity tabs = openProfileTab();
        UserPreferencesFragment avoids = edit(tabs, R.id.my_alergies);
        // No save button is tapped in this test, so the server checks below see only what the row
        // taps saved.
        toggle(avoids, "Peanuts");
        toggle(avoids, "Milk");
        // Choosing None deselects Peanuts and Milk in the editor, yet the server's list comes back
        // empty rather than holding NONE.
        toggle(avoids, "None");
        assertTrue(avoids.isKeyPresent("NONE"));
        assertTrue(!avoids.isKeyPresent("PEANUT") && !avoids.isKeyPresent("MILK"));
        assertEquals("[]", profileOnServer().getJSONArray("preferences").toString());

        // Picking an allergen after None drops None again, so the server holds just TREE_NUT.
        toggle(avoids, "Tree Nuts");
        assertTrue(!avoids.isKeyPresent("NONE"));
        assertEquals("[\"TREE_NUT\"]", profileOnServer().getJSONArray("preferences").toString());
    }
}
