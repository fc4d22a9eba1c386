/*
 * Covers the My Info screen, a separate MyInfoActivity started from the profile. Name and blood
 * pressure are typed in, while gender, height, weight and birthday come from PickerDialog
 * instances, and Save validates the form, sends it and finishes the activity. Tests read the
 * displayed field texts, the latest alert for validation messages, and the server's profile to
 * tell whether a save happened. The picker helpers rely on a tap opening its dialog at once, so
 * that getLatestDialog returns that dialog.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.openProfileTab;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.profileOnServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.userProfile.PickerDialog;
import com.evralix.shopwellandroid.userProfile.activities.MyInfoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    @Before
    public void freshNetworkLayer() {
        // Gives each test its own network-layer instance rather than one from a previous test.
        SWNetworkLayer.setInstanceAsNull();
    }

    static MyInfoActivity openMyInfo(MainTabBarActivity tabs) {
        AppHost.tap(tabs.findViewById(R.id.my_info_button));
        // follow gives back the screen that the tap started from tabs, which is cast here to
        // MyInfoActivity.
        return (MyInfoActivity) AppHost.follow(tabs);
    }

    static String text(Activity screen, int id) {
        // Works for the EditText fields too, since EditText extends TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a field that opens its picker and returns the picker shown. */
    static PickerDialog picker(Activity screen, int field) {
        AppHost.tap(screen.findViewById(field));
        // getLatestDialog is the last dialog Robolectric saw shown, and the cast assumes the
        // tapped field opened a PickerDialog.
        return (PickerDialog) ShadowDialog.getLatestDialog();
    }

    static void pickBirthday(Activity screen, int year, int month, int day) {
        PickerDialog birthday = picker(screen, R.id.birthday_edit_text);
        // DatePicker months count from 0, so month 2 is March and month 0 is January.
        birthday.birthdayPickerView.datePicker.updateDate(year, month, day);
        // Only the dialog's save button copies the picked date into the birthday field.
        AppHost.tap(birthday.saveBtn);
    }

    static String alert() {
        // With no alert shown yet this yields the string "null", otherwise the message, so
        // comparisons fail with a readable value instead of a NullPointerException.
        return String.valueOf(ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void myInfoIsPickedSavedAndShownAgain() throws Exception {
        // signIn returns the account's email, which My Info shows prefilled.
        String email = AppHost.signIn();
        MainTabBarActivity tabs = openProfileTab();
        MyInfoActivity info = openMyInfo(tabs);
        assertEquals(email, text(info, R.id.email_edit_text));

        ((EditText) info.findViewById(R.id.name_edit_text)).setText("Jane Doe");
        PickerDialog gender = picker(info, R.id.gender_edit_text);
        // Picker value 2 displays as Female and is sent as FEMALE, as asserted below.
        gender.genderPickerView.valuePicker.setValue(2);
        AppHost.tap(gender.saveBtn);
        PickerDialog height = picker(info, R.id.height_edit_text);
        // Height has separate feet and inches wheels: 5 and 10 show as "5 ft 10 inches" and are
        // saved as feet 5, inches 10.
        height.heightPickerView.valueOnePicker.setValue(5);
        height.heightPickerView.valueTwoPicker.setValue(10);
        AppHost.tap(height.saveBtn);
        PickerDialog weight = picker(info, R.id.weight_edit_text);
        weight.weightPickerView.valuePicker.setValue(150);
        AppHost.tap(weight.saveBtn);
        pickBirthday(info, 1990, 2, 7);
        ((EditText) info.findViewById(R.id.systolic_edit_text)).setText("120");
        ((EditText) info.findViewById(R.id.diastolic_edit_text)).setText("80");
        assertEquals("Female", text(info, R.id.gender_edit_text));
        assertEquals("5 ft 10 inches", text(info, R.id.height_edit_text));
        assertEquals("150 lb", text(info, R.id.weight_edit_text));
        assertEquals("Mar 7, 1990", text(info, R.id.birthday_edit_text));

        AppHost.tap(info.findViewById(R.id.save_btn));
        // A valid save finishes the activity, and the wait covers the server round trip before the
        // profile is fetched.
        AppHost.await(info::isFinishing);

        JSONObject saved = profileOnServer();
        assertEquals("Jane Doe", saved.getString("userName"));
        assertEquals("FEMALE", saved.getString("gender"));
        assertEquals(5, saved.getJSONObject("height").getInt("feet"));
        assertEquals(10, saved.getJSONObject("height").getInt("inches"));
        // Weight and both blood pressure values reach the server as strings.
        assertEquals("150", saved.getString("weight"));
        assertEquals("120", saved.getJSONObject("currentBloodPressure").getString("systolic"));
        assertEquals("80", saved.getJSONObject("currentBloodPressure").getString("diastolic"));

        MyInfoActivity again = openMyInfo(tabs);
        assertEquals("Jane Doe", text(again, R.id.name_edit_text));
        assertEquals("Female", text(again, R.id.gender_edit_text));
        assertEquals("5 ft 10 inches", text(again, R.id.height_edit_text));
        assertEquals("150 lb", text(again, R.id.weight_edit_text));
        // When the screen is reopened from the saved profile, the day is shown zero-padded, unlike
        // the "Mar 7, 1990" shown straight after picking.
        assertEquals("Mar 07, 1990", text(again, R.id.birthday_edit_text));
        assertEquals("120", text(again, R.id.systolic_edit_text));
        assertEquals("80", text(again, R.id.diastolic_edit_text));
    }

    @Test
    public void savingNeedsABirthday() throws Exception {
        AppHost.signIn();
        // No birthday is picked, so validation stops the save.
        MyInfoActivity info = openMyInfo(openProfileTab());
        ((EditText) info.findViewById(R.id.name_edit_text)).setText("No Birthday");
        AppHost.tap(info.findViewById(R.id.save_btn));
        assertEquals("Please select your date of birth", alert());
        assertFalse(info.isFinishing());
        // The server's name differs from the typed one, so the rejected form was never sent.
        assertFalse(profileOnServer().getString("userName").equals("No Birthday"));
    }

    @Test
    public void bloodPressureNeedsBothValuesOrNeither() throws Exception {
        AppHost.signIn();
        MyInfoActivity info = openMyInfo(openProfileTab());
        // A birthday is picked so that the only fault left is the blood pressure pair.
        pickBirthday(info, 1985, 0, 20);
        ((EditText) info.findViewById(R.id.systolic_edit_text)).setText("120");
        AppHost.tap(info.findViewById(R.id.save_btn));
        assertEquals("Please enter values for both Diastolic and Systolic", alert());
        assertFalse(info.isFinishing());
        android.app.AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

        ((EditText) info.findViewById(R.id.systolic_edit_text)).setText("");
        ((EditText) info.findViewById(R.id.diastolic_edit_text)).setText("80");
        AppHost.tap(info.findViewById(R.id.save_btn));
        // A new alert must appear on the second attempt, so the message check below cannot pass on
        // the first dialog alone.
        assertTrue(first != ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Please enter values for both Diastolic and Systolic", alert());
        // dateOfBirth staying null on the server shows that the rejected saves sent nothing, even
        // though a birthday was picked.
        assertTrue(profileOnServer().isNull("dateOfBirth"));

        ((EditText) info.findViewById(R.id.diastolic_edit_text)).setText("");
        // With both blood pressure fields empty the pair rule is met, so the save goes through and
        // the birthday reaches the server.
        AppHost.tap(info.findViewById(R.id.save_btn));
        AppHost.await(info::isFinishing);
        assertFalse(profileOnServer().isNull("dateOfBirth"));
    }
}
