/*
 * Covers the profile steps after e-mail sign-up: choosing a gender, then a birth date, then
 * leaving for onboarding. openBirthDate reuses SignUpTest.signUpNewUser and taps a gender image to
 * reach the date screen. The tests set the DatePicker, read the month, day and year text fields
 * through field, and compare them with what profileOnServer fetches back.
 */
package com.evralix.shopwellandroid.login;

import static com.evralix.shopwellandroid.login.SignUpTest.alertAfter;
import static com.evralix.shopwellandroid.login.SignUpTest.profileOnServer;
import static com.evralix.shopwellandroid.login.SignUpTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.login.activities.PageOne;
import com.evralix.shopwellandroid.login.fragments.SelectDateOfBirthFragment;
import com.evralix.shopwellandroid.login.fragments.SelectGenderFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.onboarding.activities.OnBoardingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GenderAndBirthDateTest {

    @Before
    @After
    public void newNetworkLayer() {
        SWNetworkLayer.setInstanceAsNull();
    }

    /**
     * Reads an EditText's current text by id. It throws ClassCastException if the id belongs to
     * another view type.
     */
    static String field(PageOne page, int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    /** A new user signs up, picks a gender and comes to the birth-date screen. */
    static PageOne openBirthDate(int genderImage) {
        PageOne pageOne = SignUpTest.signUpNewUser();
        AppHost.tap(pageOne.findViewById(genderImage));
        assertTrue(String.valueOf(shown(pageOne)), shown(pageOne) instanceof SelectDateOfBirthFragment);
        return pageOne;
    }

    @Test
    public void genderAndBirthDateAreSavedAndOnboardingOpens() throws Exception {
        PageOne pageOne = openBirthDate(R.id.male_image);
        ((DatePicker) pageOne.findViewById(R.id.date_picker)).updateDate(1980, Calendar.MAY, 17);
        assertEquals("May", field(pageOne, R.id.month_edit_text));
        assertEquals("17", field(pageOne, R.id.day_edit_text));
        assertEquals("1980", field(pageOne, R.id.year_edit_text));
        AppHost.tap(pageOne.findViewById(R.id.next_button));
        // PageOne finishing is the sign that saving is done and the next screen was started. The
        // intent and server checks therefore run only after it.
        AppHost.await(pageOne::isFinishing);

        Intent next = shadowOf(pageOne).peekNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes the assertion fail when the extra is absent, so the extra must
        // be present and false.
        assertFalse(next.getBooleanExtra("is_logged_user", true));

        JSONObject profile = profileOnServer();
        assertEquals("MALE", profile.getString("gender"));
        Calendar birthday = Calendar.getInstance();
        // dateOfBirth comes in seconds. Multiplying by 1000 gives the milliseconds Calendar
        // expects, which are read back in the default time zone.
        birthday.setTimeInMillis(profile.getLong("dateOfBirth") * 1000);
        assertEquals(1980, birthday.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, birthday.get(Calendar.MONTH));
        assertEquals(17, birthday.get(Calendar.DAY_OF_MONTH));
        assertFalse(profile.getBoolean("showOnboarding"));
    }

    @Test
    public void genderScreenCannotBeLeftWithoutAChoice() {
        PageOne pageOne = SignUpTest.signUpNewUser();
        // Next and back give different texts, one with a final period and one without. Each is
        // matched exactly.
        assertEquals("Please select your gender", alertAfter(() -> AppHost.tap(pageOne.findViewById(R.id.next_button))));
        assertEquals("Please select your gender.", alertAfter(pageOne::onBackPressed));
        assertTrue(shown(pageOne) instanceof SelectGenderFragment);
        assertFalse(pageOne.isFinishing());
    }

    @Test
    public void birthDateStaysBetween1901AndTwoYearsAgo() throws Exception {
        PageOne pageOne = openBirthDate(R.id.female_image);
        DatePicker picker = pageOne.findViewById(R.id.date_picker);

        // A year before the lower bound is clamped to 1 January 1901, as all three fields show.
        picker.updateDate(1890, Calendar.MARCH, 5);
        assertEquals("January", field(pageOne, R.id.month_edit_text));
        assertEquals("1", field(pageOne, R.id.day_edit_text));
        assertEquals("1901", field(pageOne, R.id.year_edit_text));

        Calendar today = Calendar.getInstance();
        // Picking today is clamped back two years. Only the year field is checked here; the saved
        // value below pins the day.
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        assertEquals(String.valueOf(today.get(Calendar.YEAR) - 2), field(pageOne, R.id.year_edit_text));

        AppHost.tap(pageOne.findViewById(R.id.next_button));
        AppHost.await(pageOne::isFinishing);
        Calendar twoYearsAgo = Calendar.getInstance();
        twoYearsAgo.add(Calendar.YEAR, -2);
        long saved = profileOnServer().getLong("dateOfBirth");
        // The saved seconds must fall within the day before twoYearsAgo: not after it, and less
        // than 24*3600 seconds before it. For example, if twoYearsAgo is 1,000,000,000 s, any
        // saved value from 999,913,601 to 1,000,000,000 passes.
        assertTrue(saved + " > " + twoYearsAgo.getTimeInMillis() / 1000, saved <= twoYearsAgo.getTimeInMillis() / 1000);
        assertTrue(saved > twoYearsAgo.getTimeInMillis() / 1000 - 24 * 3600);
    }
}
