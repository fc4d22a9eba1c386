/*
 * Shows the current user's profile in editable fields, collects changes, and sends them to the
 * server. onCreateView binds the views and wires picker dialogs. Each picker's save button updates
 * the visible text and also records a server-ready value (inches, pounds, epoch seconds, "m"/"f")
 * in the userData map. onStart chooses either the logged-in user or the switched family member and
 * fills the fields from that user. saveUserData checks the input and sends a profile update; when
 * a diastolic value is present it then sends a blood-pressure update before closing the activity.
 * The isSaving flag and the Espresso idling counter stay held from the start of a save until that
 * request chain ends or the input check fails.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.AuthenticationCallback;
import com.evralix.shopwellandroid.MixPanelPeopleIdentityUpdateCallback;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseActivity;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.models.SWUser;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.userProfile.ForgotPasswordConfirmationDialog;
import com.evralix.shopwellandroid.userProfile.PickerDialog;
import com.evralix.shopwellandroid.userProfile.SaveChangesDialog;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handlers and callbacks here read currentUser, which is assigned in onStart, so they rely on
 * onStart having found a stored user before any tap.
 */
public class MyInfoFragment extends SWBaseFragment {

    private EditText nameEditText;
    private TextView emailTextView;
    private TextView emailLabel;
    private EditText heightEditText;
    private EditText weightEditText;
    private EditText genderEditText;
    private EditText birthdayEditText;
    private EditText systolicEditText;
    private EditText diastolicEditText;
    private Button saveButton;
    private Button resetpasswordButton;

    /**
     * onCreateView assigns the only shown implementation to backButtonCallback; it decides between
     * saving and closing.
     */
    public interface MyInfoBackButtonCallback {
        void backButtonPressed();
    }
    public MyInfoBackButtonCallback backButtonCallback;
    /**
     * Each picker dialog is built on the first tap of its field and then reused, so later taps
     * reopen it with whatever the user last picked rather than re-seeding it from the field.
     */
    PickerDialog heightDialog;
    PickerDialog weightDialog;
    PickerDialog genderDialog;
    PickerDialog birthdayDialog;

    /**
     * Holds pending edits in server units, keyed "gender", "height", "weight", "birthday", "name"
     * and "username"; any entry makes the back callback treat the screen as changed.
     */
    private Map<String, String> userData = new HashMap<String, String>();
    private MixPanelPeopleIdentityUpdateCallback mMixPanelPeopleIdentityUpdateCallback;

    private SWPrefereneces preferences;
    private SWUser currentUser;
    /**
     * Set at the start of saveUserData and cleared when the request chain finishes or the input
     * check fails; the save and reset-password buttons ignore taps while it is true.
     */
    private boolean isSaving = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_infor, container, false);
        // onStart reads from preferences, so it depends on this view creation having happened
        // first.
        preferences = new SWPrefereneces(this.getContext());
        nameEditText = (EditText) view.findViewById(R.id.name_edit_text);
        emailTextView = (TextView) view.findViewById(R.id.email_edit_text);
        emailLabel = (TextView) view.findViewById(R.id.email_title_text);
        heightEditText = (EditText) view.findViewById(R.id.height_edit_text);
        weightEditText = (EditText) view.findViewById(R.id.weight_edit_text);
        genderEditText = (EditText) view.findViewById(R.id.gender_edit_text);
        birthdayEditText = (EditText) view.findViewById(R.id.birthday_edit_text);
        diastolicEditText = (EditText) view.findViewById(R.id.diastolic_edit_text);
        systolicEditText = (EditText) view.findViewById(R.id.systolic_edit_text);

        // Only the name field's caret is toggled, so its cursor shows only while the soft keyboard
        // is open.
        KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {

                if(isOpen) {
                    nameEditText.setCursorVisible(true);
                } else {
                    nameEditText.setCursorVisible(false);
                }

            }
        });

        // Posting defers this to the view's message queue, so the caret moves to the end of
        // whatever text the name field holds when the post runs, not during inflation.
        nameEditText.post(new Runnable() {
            @Override
            public void run() {
                nameEditText.setSelection(nameEditText.getText().length());
            }
        });

        genderEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (genderDialog == null) {
                    final PickerDialog dialog = new PickerDialog(getActivity(), 3);
                    dialog.show();
                    // Seeds the picker from the field text in a case-insensitive way, so "Male" or
                    // "MALE" selects 1 and "Female" selects 2; any other text leaves the picker at
                    // its default.
                    switch (genderEditText.getText().toString().toUpperCase()) {
                        case "MALE":
                            dialog.genderPickerView.valuePicker.setValue(1);
                            break;
                        case "FEMALE":
                            dialog.genderPickerView.valuePicker.setValue(2);
                            break;
                    }
                    dialog.discardBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.saveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Index 0 is a blank entry: choosing it writes " " into the field but
                            // adds nothing to userData, so the stored gender is sent unchanged on
                            // save.
                            String[] genders = new String[]{" ", "Male", "Female"};
                            String genderText = genders[dialog.genderPickerView.valuePicker.getValue()];
                            genderEditText.setText(genderText);
                            if (genderText.equals("Male")) {
                                userData.put("gender", "m");
                            } else if (genderText.equals("Female")) {
                                userData.put("gender", "f");
                            }
                        }
                    });
                    genderDialog = dialog;
                } else if (!genderDialog.isShowing()) {
                    genderDialog.show();
                }
            }
        });

        heightEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (heightDialog == null) {
                    final PickerDialog dialog = new PickerDialog(getActivity(), 0);
                    dialog.show();
                    dialog.discardBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.saveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            String heightText;
                            // In the feet/inches branch the height is stored as total inches: 5 ft
                            // 10 gives 5 * 12 + 10 = 70.
                            if (dialog.heightPickerView.typePicker.getValue() == 1) {
                                int ftValue = dialog.heightPickerView.valueOnePicker.getValue();
                                int inchValue = dialog.heightPickerView.valueTwoPicker.getValue();
                                heightText = String.format("%d ft %d inches", ftValue, inchValue);
                                userData.put("height", (ftValue * 12 + inchValue) + "");
                            } else {
                                int cmValue = dialog.heightPickerView.valueOnePicker.getValue();
                                heightText = String.format("%d cms", cmValue);
                                // Centimetres are converted to inches and truncated by the int
                                // cast: 178 cm * 0.393701 = 70.08, so 70 is stored while the field
                                // still shows "178 cms".
                                userData.put("height", (int)(cmValue * 0.393701f) + "");
                            }
                            heightEditText.setText(heightText);
                        }
                    });
                    heightDialog = dialog;
                } else if (!heightDialog.isShowing()) {
                    heightDialog.show();
                }
            }
        });

        weightEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weightDialog == null) {
                    final PickerDialog dialog = new PickerDialog(getActivity(), 1);
                    dialog.show();
                    dialog.discardBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.saveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            String weightText;
                            if (dialog.weightPickerView.typePicker.getValue() == 1) {
                                int value = dialog.weightPickerView.valuePicker.getValue();
                                weightText = String.format("%d lb", value);
                                // The server value is always pounds: in this branch the picked
                                // value is stored as it is.
                                userData.put("weight", value + "");
                            } else {
                                int value = dialog.weightPickerView.valuePicker.getValue();
                                weightText = String.format("%d kg", value);
                                // Kilograms are converted to pounds and truncated: 70 kg * 2.20462
                                // = 154.32, so 154 is stored while the field shows "70 kg".
                                userData.put("weight", (int)(value * 2.20462) + "");
                            }
                            weightEditText.setText(weightText);
                        }
                    });
                    weightDialog = dialog;
                } else if (!weightDialog.isShowing()) {
                    weightDialog.show();
                }
            }
        });

        birthdayEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (birthdayDialog == null) {
                    // The stored birthday is epoch seconds; it is used only when the field is
                    // empty, and a zero value seeds the picker with the Unix epoch date in the
                    // device time zone.
                    long seconds = currentUser.birthday;
                    long millis = TimeUnit.SECONDS.toMillis(seconds);
                    Date date = new Date(millis);

                    final PickerDialog dialog = new PickerDialog(getActivity(), 2);
                    dialog.show();
                    // Reads back the "Mon d, yyyy" text that both the loader and this dialog's
                    // save handler write. For example, "Mar 05, 1990" gives month index 2
                    // (DatePicker months are zero-based, matching indexOf), day 5 and year 1990.
                    // Text in any other shape makes substring or parseInt throw.
                    if (!birthdayEditText.getText().toString().isEmpty()) {
                        String birthdate = birthdayEditText.getText().toString();
                        String month = birthdate.substring(0, birthdate.indexOf(" "));
                        String days = birthdate.substring(birthdate.indexOf(" ")+1, birthdate.indexOf(","));
                        String year = birthdate.substring(birthdate.indexOf(", ")+2, birthdate.length());
                        List<String> months = new ArrayList<>(Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"));
                        dialog.birthdayPickerView.datePicker.updateDate(Integer.parseInt(year), months.indexOf(month), Integer.parseInt(days));
                    } else {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        int month = cal.get(Calendar.MONTH);
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        int year = cal.get(Calendar.YEAR);
                        dialog.birthdayPickerView.datePicker.updateDate(year, month, day);
                    }

                    dialog.discardBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.saveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            String[] months = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                            int year = dialog.birthdayPickerView.datePicker.getYear();
                            int month = dialog.birthdayPickerView.datePicker.getMonth();
                            int day = dialog.birthdayPickerView.datePicker.getDayOfMonth();
                            // The Calendar keeps the current time of day, so the timestamp is the
                            // picked local date at the current clock time, cut to whole seconds.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(year, month, day);
                            long birthdayTimestamp = TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis());
                            userData.put("birthday", birthdayTimestamp + "");
                            // The day is not zero-padded here ("Mar 5, 1990"), and the parser
                            // above accepts that through parseInt.
                            String birthdayText = months[month] + " " + day + ", " + year;
                            birthdayEditText.setText(birthdayText);
                        }
                    });
                    birthdayDialog = dialog;
                } else if (!birthdayDialog.isShowing()) {
                    birthdayDialog.show();
                }
            }
        });

        saveButton = (Button) view.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSaving) return;
                saveUserData();
            }
        });

        resetpasswordButton = (Button) view.findViewById(R.id.forgot_password);
        resetpasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSaving) return;
                // The reset targets currentUser's email; loadCurrentUserProfile hides this button
                // for family members and for logins that are not by email.
                sendPasswordResetRequestForEmail(currentUser.email);
            }
        });

        // Saves when a picker change is pending, when the name is non-empty and differs from the
        // stored one, or when either blood-pressure field is non-empty and differs; otherwise the
        // activity simply closes. Clearing the name to empty alone does not count as a change.
        this.backButtonCallback = new MyInfoFragment.MyInfoBackButtonCallback() {
            @Override
            public void backButtonPressed() {
                if (userData.size() > 0) {
                    saveUserData();
                } else if (nameEditText.getText().toString().length() > 0 && !nameEditText.getText().toString().equals(currentUser.userName)) {
                    saveUserData();
                } else if ((systolicEditText.getText().toString().length() > 0 && !systolicEditText.getText().toString().equals(currentUser.systolic)) ||
                        (diastolicEditText.getText().toString().length() > 0 && !diastolicEditText.getText().toString().equals(currentUser.diastolic))) {
                    saveUserData();
                } else {
                    getActivity().finish();
                }
            }
        };

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the host is an SWBaseActivity, it receives the analytics identity notification
        // after a successful save; onStop clears the reference, so responses that arrive after
        // stop skip the notification.
        if (this.getActivity() != null && this.getActivity() instanceof SWBaseActivity) {
            mMixPanelPeopleIdentityUpdateCallback = (SWBaseActivity) this.getActivity();
        }

        // A family member's profile comes from the switched-user store, and everyone else's from
        // the logged-in user. If neither is stored, the fields are left as inflated.
        if (SWUtils.checkIsFamilyMember()) {
            currentUser = preferences.getKeySwitchedUser();
        }
        else {
            currentUser = preferences.getLoggedInUser();
        }
        if (currentUser != null) {
            this.loadCurrentUserProfile();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mMixPanelPeopleIdentityUpdateCallback = null;
    }

    private void loadCurrentUserProfile() {
        EspressoIdlingResource.increment();

        // The family-member block below runs afterwards and hides the button whatever the login
        // type, so it shows only for email logins of the main user.
        if (preferences.getLoginType().equals("LOGIN_TYPE_EMAIL")) {
            resetpasswordButton.setVisibility(View.VISIBLE);
        } else {
            resetpasswordButton.setVisibility(View.GONE);
        }

        if (SWUtils.checkIsFamilyMember()) {
            resetpasswordButton.setVisibility(View.GONE);
            emailLabel.setVisibility(View.GONE);
            emailTextView.setVisibility(View.GONE);
        }

        // "UNKNOWN" marks an unset value, and such fields are left blank; height, weight and blood
        // pressure also skip empty strings.
        if (!currentUser.userName.equals("UNKNOWN")) {
            nameEditText.setText(currentUser.userName);
        }
        emailTextView.setText(currentUser.email);
        long seconds;
        Date date;
        // A zero birthday means unset; the same zero makes saveUserData ask for a date of birth.
        if (currentUser.birthday != 0) {
            seconds = currentUser.birthday;
            long millis = TimeUnit.SECONDS.toMillis(seconds);
            date = new Date(millis);

            // Locale.ENGLISH keeps the month abbreviations matching the list the birthday picker
            // parses, e.g. "Mar 05, 1990".
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
            birthdayEditText.setText(dateFormat.format(date));
        }

        if (!currentUser.gender.equals("UNKNOWN")) {
            String genderText = currentUser.gender;
            // Upper-case server values become capitalised labels; any other value is shown as it
            // is.
            if (genderText.equals("MALE")) {
                genderText = "Male";
            } else if (genderText.equals("FEMALE")) {
                genderText = "Female";
            }
            genderEditText.setText(genderText);
        }

        if (!currentUser.height.equals("UNKNOWN")) {
            String inches_height = currentUser.height;
            if (!inches_height.equals("")) {
                // Height is stored in total inches: 70 gives feet = 5 and remainder 70 - 60 = 10,
                // shown as "5 ft 10 inches". Non-numeric text throws NumberFormatException.
                int inches = Integer.parseInt(inches_height);
                int feet = inches / 12;
                String heightText = String.format("%d ft %d inches", feet, inches - feet * 12);
                heightEditText.setText(heightText);
            }
        }

        if (!currentUser.weight.equals("UNKNOWN")) {
            String weight = currentUser.weight;
            if (!weight.equals("")) {
                // Weight is always shown in pounds, the unit the weight picker stores.
                weightEditText.setText(weight + " lb");
            }
        }

        if (!currentUser.diastolic.equals("UNKNOWN")) {
            String diastolic = currentUser.diastolic;
            if (!diastolic.equals("")) {
                diastolicEditText.setText(diastolic);
            }
        }

        if (!currentUser.systolic.equals("UNKNOWN")) {
            String systolic = currentUser.systolic;
            if (!systolic.equals("")) {
                systolicEditText.setText(systolic);
            }
        }
        // Matches the increment at the start of this method so Espresso sees the screen as idle
        // again.
        EspressoIdlingResource.decrement();
    }

    private void showSaveChangesDialog() {
        final SaveChangesDialog dialog = new SaveChangesDialog(getActivity());
        dialog.show();
        dialog.discardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                dialog.dismiss();
            }
        });
        dialog.saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUserData();
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets the soft input mode on the whole activity window, not just on one field.
     */
    public void hideSoftKeyboard() {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void sendPasswordResetRequestForEmail(String email) {
        // Builds an Auth0 client from the client id and domain kept in preferences, then asks
        // Auth0 to send a reset email for the given address through the named connection.
        Auth0 auth = new Auth0(preferences.getAuth0ClientId(), preferences.getAuth0Domain());
        auth.setOIDCConformant(true);
        AuthenticationAPIClient resetPasswordClient = new AuthenticationAPIClient(auth);

        logEvent("Onboarding: Password Reset Submitted");
        resetPasswordClient
                .resetPassword(email, "Innit-Users")
                .start(new AuthenticationCallback<Void>() {
                    @Override
                    public void onSuccess(Void payload) {

                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        // Only a failure is reported; success does nothing, because the
                        // confirmation dialog below is shown at once without waiting for the
                        // result.
                        displaySimpleDialog("Error!", "Password Reset Error");
                    }
                });

        final ForgotPasswordConfirmationDialog dialog = new ForgotPasswordConfirmationDialog(getActivity());
        dialog.show();
        dialog.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void saveUserData() {
        isSaving = true;
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Saving...");

        // For a family member, the stored username is sent as the name argument alongside the
        // other fields.
        if (SWUtils.checkIsFamilyMember()) {
            userData.put("name", currentUser.userName);
        }
        // The comparison uses the untrimmed text, so added trailing spaces alone count as a
        // change, but the trimmed text is what gets sent.
        if (!currentUser.userName.equals(nameEditText.getText().toString())) {
            userData.put("username", nameEditText.getText().toString().trim());
        }

        // A birthday is required: it must be picked in this session or already stored as non-zero.
        // Each early return here and below undoes the three things set at the start (flag, idling
        // counter, loading indicator) before showing the alert.
        if (!userData.containsKey("birthday")) {
            if (currentUser.birthday == 0) {
                EspressoIdlingResource.decrement();
                hideLoadingIndicator();
                isSaving = false;
                displaySimpleDialog("Alert!", "Please select your date of birth");
                return;
            }
        }

        // Blood pressure must be given as a pair: exactly one filled field stops the save.
        if ((diastolicEditText.getText().toString().length() > 0 && systolicEditText.getText().toString().length() == 0)
                || (systolicEditText.getText().toString().length() > 0 && diastolicEditText.getText().toString().length() == 0)){
            EspressoIdlingResource.decrement();
            hideLoadingIndicator();
            isSaving = false;
            displaySimpleDialog("Alert!", "Please enter values for both Diastolic and Systolic");
            return;
        }

        // Flattens the list's string form by removing brackets and quotes, so a rendering like
        // ["a","b"] becomes a,b.
        String goals = currentUser.getUserGoals().toString().replace("[", "").replace("]", "").replace("\"", "");
        String userPreferences = currentUser.getUserPreferences().toString().replace("[", "").replace("]", "").replace("\"", "");

        // Name and username are sent as null when absent. Birthday, gender, height and weight fall
        // back to the stored values.
        SWNetworkLayer.getSharedInstance().updateUserProfile(
                userData.containsKey("name") ? userData.get("name") : null,
                userData.containsKey("username") ? userData.get("username") : null,
                userData.containsKey("birthday") ? userData.get("birthday") : currentUser.birthday + "",
                userData.containsKey("gender") ? userData.get("gender") : currentUser.gender,
                userData.containsKey("height") ? userData.get("height") : currentUser.height,
                userData.containsKey("weight") ? userData.get("weight") : currentUser.weight,
                userPreferences,
                goals,
                new SWNetworkLayerCallback() {
                    @Override
                    public void responseReceived(Object responseObject, JSONObject error, int responseCode) {
                        // On error the flag, idling counter and indicator are released before the
                        // dialog; if the error lacks "message", the JSONException is only printed
                        // and no dialog appears.
                        if (error != null) {
                            isSaving = false;
                            EspressoIdlingResource.decrement();
                            hideLoadingIndicator();
                            try {
                                displaySimpleDialog("Error!", error.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The returned profile JSON replaces the stored one for the right
                            // user, so the next onStart loads the saved values.
                            JSONObject jsonObject = (JSONObject) responseObject;
                            if (SWUtils.checkIsFamilyMember()) {
                                preferences.storeSwitchedUser(currentUser.userName, jsonObject);
                            }
                            else {
                                preferences.storeUserProfile(jsonObject);
                            }

                            // Checking diastolic alone is enough, because the pair check above
                            // makes sure systolic is filled too. The chained request takes over
                            // releasing the flag, the idling counter and the indicator.
                            if (diastolicEditText.getText().toString().length() > 0) {
                                updateUserBloodPressure();
                            } else {
                                if (mMixPanelPeopleIdentityUpdateCallback != null) {
                                    mMixPanelPeopleIdentityUpdateCallback.onMixPanelPeopleIdentityUpdated();
                                }
                                logEvent("Profile: My Info Edited", null);

                                isSaving = false;
                                EspressoIdlingResource.decrement();
                                hideLoadingIndicator();
                                // getActivity() is null if the fragment was detached before the
                                // response arrived.
                                if (getActivity() != null) {
                                    getActivity().finish(); // This will close the activity
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends both readings as typed. The name is the username for a family member and an empty
     * string otherwise, with goals and preferences flattened as in saveUserData.
     */
    private void updateUserBloodPressure() {
        String goals = currentUser.getUserGoals().toString().replace("[", "").replace("]", "").replace("\"", "");
        String userPreferences = currentUser.getUserPreferences().toString().replace("[", "").replace("]", "").replace("\"", "");
        String diastolic = diastolicEditText.getText().toString();
        String systolic = systolicEditText.getText().toString();

        String name = SWUtils.checkIsFamilyMember() ? currentUser.userName : "";

        SWNetworkLayer.getSharedInstance().updateUserBloodPressure(name, diastolic, systolic, userPreferences, goals, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error, int responseCode) {
                // Releasing the save state before branching clears it on both outcomes. On error
                // the activity stays open, though the profile from the first request has already
                // been stored.
                isSaving = false;
                EspressoIdlingResource.decrement();
                hideLoadingIndicator();
                if (error != null) {
                    try {
                        displaySimpleDialog("Error!", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    JSONObject jsonObject = (JSONObject) response;
                    if (SWUtils.checkIsFamilyMember()) {
                        preferences.storeSwitchedUser(currentUser.userName, jsonObject);
                    }
                    else {
                        preferences.storeUserProfile(jsonObject);
                    }

                    if (mMixPanelPeopleIdentityUpdateCallback != null) {
                        mMixPanelPeopleIdentityUpdateCallback.onMixPanelPeopleIdentityUpdated();
                    }
                    logEvent("Profile: My Info Edited", null);
                    if (getActivity() != null) {
                        getActivity().finish(); // This will close the activity
                    }
                }
            }
        });
    }

    @Override
    protected String getScreenEventViewName() {
        // The string returned here is this screen's view event name.
        return "Profile: My Info Viewed";
    }
}
