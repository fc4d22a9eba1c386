/*
 * Checks family members through the profile header. Its Add entry opens
 * AddEditMemberProfileFragment to create a member, and tapping a member's name switches the
 * profile to that member so that edits land on their record. The manage-profile screen renames or
 * deletes the member. Each step is confirmed both in the header's texts and in the server profile,
 * whose familyMembers array holds each member with their own preferences.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.openProfileTab;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.preferences;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.profileOnServer;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.shown;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.tapText;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FamilyMembersTest {

    @Before
    public void freshNetworkLayer() {
        SWNetworkLayer.setInstanceAsNull();
    }

    /**
     * The header's shown texts in order: the owner's name, then each member's name, then Add.
     */
    static java.util.List<String> header(MainTabBarActivity tabs) {
        return texts(tabs.findViewById(R.id.profile_header_view));
    }

    @Test
    public void memberIsAddedSwitchedToEditedAndDeleted() throws Exception {
        AppHost.signIn();
        MainTabBarActivity tabs = openProfileTab();
        // Read from stored preferences so the header comparisons below can start with the owner's
        // name.
        String owner = preferences().getLoggedInUser().userName;

        tapText(tabs.findViewById(R.id.profile_header_view), "Add");
        AddEditMemberProfileFragment add = (AddEditMemberProfileFragment) shown(tabs);
        assertEquals("Family Member", add.titleTextView.getText().toString());
        add.editText.setText("Sam");
        AppHost.tap(add.addButton);
        // Adding goes through the server, so the test waits for the return to the profile instead
        // of checking right after the tap.
        AppHost.await(() -> shown(tabs) instanceof UserProfileFragment);
        assertEquals(Arrays.asList(owner, "Sam", "Add"), header(tabs));

        tapText(tabs.findViewById(R.id.profile_header_view), "Sam");
        // The switch to a member is stored as the string "true", not as a boolean.
        assertTrue(preferences().getKeyIsFamily().equals("true"));
        UserPreferencesFragment avoids = DietaryProfileTest.edit(tabs, R.id.my_alergies);
        DietaryProfileTest.toggle(avoids, "Peanuts");
        AppHost.tap(avoids.getView().findViewById(R.id.save_btn));
        assertTrue(texts(tabs.findViewById(R.id.my_alergies)).contains("Peanuts"));
        // Switching back to the owner shows the owner's own avoid list, which is still empty, so
        // Peanuts belongs to Sam only.
        tapText(tabs.findViewById(R.id.profile_header_view), owner);
        assertFalse(texts(tabs.findViewById(R.id.my_alergies)).contains("Peanuts"));

        AppHost.tap(tabs.findViewById(R.id.manage_profile_button));
        // The manage screen lists the member by name, and tapping the name opens the add/edit
        // fragment in edit mode with its save button.
        tapText(shown(tabs).getView(), "Sam");
        AddEditMemberProfileFragment edit = (AddEditMemberProfileFragment) shown(tabs);
        edit.editText.setText("Samuel");
        AppHost.tap(edit.saveButton);
        AppHost.await(() -> !(shown(tabs) instanceof AddEditMemberProfileFragment));
        // The save leaves the manage screen showing; Back returns to the profile, and settle lets
        // the fragment change finish before the header is read.
        tabs.onBackPressed();
        AppHost.settle();
        assertEquals(Arrays.asList(owner, "Samuel", "Add"), header(tabs));
        // Index 0 is Sam, since he is the only member added.
        JSONObject member = profileOnServer().getJSONArray("familyMembers").getJSONObject(0);
        assertEquals("Samuel", member.getString("userName"));
        assertEquals("[\"PEANUT\"]", member.getJSONArray("preferences").toString());
        // The owner's own preferences stay empty even though the member has PEANUT.
        assertEquals("[]", profileOnServer().getJSONArray("preferences").toString());

        AppHost.tap(tabs.findViewById(R.id.manage_profile_button));
        tapText(shown(tabs).getView(), "Samuel");
        // The delete button removes the member; after Back the header holds just the owner and
        // Add, and the server lists no members.
        AppHost.tap(((AddEditMemberProfileFragment) shown(tabs)).deleteBtn);
        AppHost.await(() -> !(shown(tabs) instanceof AddEditMemberProfileFragment));
        tabs.onBackPressed();
        AppHost.settle();
        assertEquals(Arrays.asList(owner, "Add"), header(tabs));
        assertEquals(0, profileOnServer().getJSONArray("familyMembers").length());
    }

    @Test
    public void aMemberNeedsAName() throws Exception {
        AppHost.signIn();
        MainTabBarActivity tabs = openProfileTab();
        tapText(tabs.findViewById(R.id.profile_header_view), "Add");
        AddEditMemberProfileFragment add = (AddEditMemberProfileFragment) shown(tabs);
        // The name field is left empty before tapping add.
        AppHost.tap(add.addButton);
        assertEquals("Please enter family member name",
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The same add fragment instance stays shown and nothing reaches the server.
        assertTrue(shown(tabs) == add);
        assertEquals(0, profileOnServer().getJSONArray("familyMembers").length());
    }
}
