/*
 * Final onboarding step: the user picks a date of birth, which is saved to the user profile
 * together with the gender passed in from the previous screen. onCreateView limits the
 * DatePicker's range, seeds an initial date and mirrors the picked date as a month name, day and
 * year in three EditText fields. birthdayTimestamp is the state shared between the picker listener
 * and the network call. The Next button sends the birthday as Unix seconds through SWNetworkLayer.
 * On success the returned profile is stored, the host activity's identity callbacks fire, and
 * after a one-second delay OnBoardingActivity starts and the current activity finishes.
 */
package com.evralix.shopwellandroid.login.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evralix.shopwellandroid.MixPanelPeopleIdentityUpdateCallback;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseActivity;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.onboarding.activities.OnBoardingActivity;
import com.evralix.shopwellandroid.util.SWPrefereneces;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDateOfBirthFragment extends SWBaseFragment {

    public ImageButton nextButton,previousButton;
    private DatePicker datePicker;
    private EditText monthEditText, dayEditText, yearEditText;
    /**
     * Birth date in seconds since the epoch, in the form sent to the server. It is written when
     * the view is created and again on every picker change.
     */
    private long birthdayTimestamp = 0;
    private SWPrefereneces prefereneces;
    /**
     * Gender code taken from the "gender" argument, such as "m" from the gender screen. It stays
     * null if the argument is absent and is passed on unchanged to updateUserProfile.
     */
    private String selectedGender = null;

    /**
     * Holds the host activity only between onStart and onStop, and only when that activity is an
     * SWBaseActivity.
     */
    private MixPanelPeopleIdentityUpdateCallback mMixPanelPeopleIdentityUpdateCallback;

    public SelectDateOfBirthFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_date_of_birth, container, false);
        if (getArguments() != null) {
            if(getArguments().containsKey("gender")){
                selectedGender = getArguments().getString("gender");
            }
        }

        prefereneces = new SWPrefereneces(getContext());
        nextButton = (ImageButton) view.findViewById(R.id.next_button);
        previousButton = (ImageButton) view.findViewById(R.id.back_button);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        // No child view of the picker can take focus.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        monthEditText = (EditText) view.findViewById(R.id.month_edit_text);
        dayEditText = (EditText) view.findViewById(R.id.day_edit_text);
        yearEditText = (EditText) view.findViewById(R.id.year_edit_text);

        // Indexed by Calendar month, which is zero-based: month 0 gives January and 11 gives
        // December.
        final String[] monthValues = new String[]{"January", "February", "March", "April" , "May" , "June" , "July" ,"August" , "September" , "October" , "November"  ,"December"};


        final Calendar calendar = Calendar.getInstance();
        // Lower bound of the picker's range. Month 0 here is January.
        calendar.set(1901,0,1);
        datePicker.setMinDate(calendar.getTimeInMillis());

        calendar.setTimeInMillis(System.currentTimeMillis());
        // The upper bound is today minus two years, so a birth date less than two years ago cannot
        // be picked.
        calendar.add(Calendar.YEAR,-2);
        datePicker.setMaxDate(calendar.getTimeInMillis());

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.YEAR,-25);
                // The year, month and day set here replace the result of the add above. The
                // initial selection is therefore this fixed date, with the current time of day.
                calendar.set(Calendar.YEAR,2003);
        calendar.set(Calendar.MONTH,Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH,1);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        monthEditText.setText(monthValues[month]);
        dayEditText.setText(String.valueOf(day));
        yearEditText.setText(String.valueOf(year));
        // Seeds the timestamp before any picker change. toSeconds truncates, so for example 1500
        // ms becomes 1 s.
        birthdayTimestamp = TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis());
        // Reset to now because the listener below reuses this calendar and keeps its time-of-day
        // fields.
        calendar.setTimeInMillis(System.currentTimeMillis());

        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day change here. Hour, minute and second stay those
                // captured when the view was created, so the timestamp carries that time of day.
                calendar.set(view.getYear(), view.getMonth(), view.getDayOfMonth());

                birthdayTimestamp = TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis());
                monthEditText.setText(monthValues[view.getMonth()]);
                dayEditText.setText(String.valueOf(view.getDayOfMonth()));
                yearEditText.setText(String.valueOf(view.getYear()));
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The alert shows only while the timestamp is still 0. onCreateView has already
                // seeded a non-zero value, so any picked date passes this check.
                if (birthdayTimestamp == 0) {
                    displaySimpleDialog("Alert!", "Please select your date of birth.");
                } else {
                    // Marks the app busy for Espresso tests. The matching decrement runs once the
                    // response has been handled, on success or on error.
                    EspressoIdlingResource.increment();
                    updateUserProfile();
                }
            }
        });
        previousButton.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof SWBaseActivity) {
            mMixPanelPeopleIdentityUpdateCallback = (SWBaseActivity) getActivity();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared here, so a response that arrives after the fragment has stopped skips the
        // identity callbacks.
        mMixPanelPeopleIdentityUpdateCallback = null;
    }

    private void updateUserProfile() {
        // On error the indicator is hidden at once. On success it stays up through the delay and
        // is hidden only after navigation.
        displayLoadingIndicator("Loading...");

        // Only the birthday, as a decimal string of seconds, and the gender are supplied. The
        // other profile fields are passed as null.
        SWNetworkLayer.getSharedInstance().updateUserProfile(null, null, birthdayTimestamp + "", selectedGender, null, null, null, null, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errorResponse, int responseStatusCode) {
                if (errorResponse != null) {
                    hideLoadingIndicator();
                    EspressoIdlingResource.decrement();
                    try {
                        // An error body without a "message" key falls back to a generic text.
                        displaySimpleDialog("Error!", errorResponse.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        displaySimpleDialog("Error!", "Something went wrong. Please try again.");
                    }
                } else {
                    JSONObject user = (JSONObject) response;
                    // Stored before the identity callbacks, which read the user id back from
                    // preferences.
                    prefereneces.storeUserProfile(user);
                    if (mMixPanelPeopleIdentityUpdateCallback != null) {
                        mMixPanelPeopleIdentityUpdateCallback.onUserSignUpSuccess(prefereneces.getUserId());
                        mMixPanelPeopleIdentityUpdateCallback.onMixPanelPeopleIdentityUpdated();
                    }
                    // This one response logs two events: the gender event now and the birthday
                    // event after the delay.
                    logEvent("Onboarding: Gender Submitted");
                    Handler handler = new Handler(Looper.getMainLooper());
                    // A one-second delay on the main thread before leaving. It runs even if the
                    // fragment has been detached in the meantime, but only navigates while attached.
                    handler.postDelayed(() -> {
                        EspressoIdlingResource.decrement();
                        if (getActivity() == null) {
                            return;
                        }
                        logEvent("Onboarding: Birthday Submitted");
                        gotoOnboardingScreen();
                        hideLoadingIndicator();
                    }, 1000);

                }
            }
        });

    }

    /**
     * Starts OnBoardingActivity with NEW_TASK and CLEAR_TOP, carries over any
     * branch_referring_parameters extra from the current activity's intent, sets is_logged_user to
     * false and finishes the current activity. It needs an attached activity, which the delayed
     * caller checks first.
     */
    private void gotoOnboardingScreen() {
        Intent onboardingIntent = new Intent(getActivity(), OnBoardingActivity.class);
        onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        onboardingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //Branch referring parameters check and put to onboarding activity
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("branch_referring_parameters")) {
            onboardingIntent.putExtra("branch_referring_parameters", intent.getStringExtra("branch_referring_parameters"));
        }

        onboardingIntent.putExtra("is_logged_user", false);
        startActivity(onboardingIntent);
        getActivity().finish();
    }

    @Override
    protected String getScreenEventViewName() {
        return "Onboarding: Date of Birth";
    }
}
