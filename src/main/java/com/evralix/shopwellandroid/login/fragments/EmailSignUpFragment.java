/*
 * Runs account creation through two routes: an email and password form, and Facebook or Google
 * buttons. The email route checks the fields locally, asks the backend whether the address may
 * register, creates an Auth0 database user and stores its tokens. The social route runs Auth0 web
 * login for a connection and stores tokens the same way. Both routes then go through
 * createAccount, getUserProfile and then either the random avatar upload followed by gender
 * selection, or the main tab screen. Shared preferences carry the login type and tokens between
 * these steps, isLoading blocks a second web login, and an Espresso idling counter is raised when
 * the email route starts and lowered where it ends.
 */
package com.evralix.shopwellandroid.login.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.login.customView.EmailLoginView;
import com.evralix.shopwellandroid.login.customView.SocialButtonView;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWUser;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.userProfile.fragments.PrivacyFragment;
import com.evralix.shopwellandroid.userProfile.fragments.TermsOfServiceFragment;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;
import com.evralix.shopwellandroid.util.authentication.FormValidator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailSignUpFragment extends SWBaseFragment {
    private SocialButtonView socialButtonView;
    private EmailLoginView emailLoginView;
    /**
     * Created in onCreateView, so any click or callback that touches it assumes the view has
     * already been built.
     */
    private SWPrefereneces prefereneces;
    public ImageButton previousButton;
    /**
     * Set while an Auth0 web login is in flight so a second tap on a social button returns early.
     * It is cleared by either failure callback, by success, and again in onResume.
     */
    private boolean isLoading = false;


    public TextView emailPolicyTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_email_sign_up, container, false);
        // Keeps the soft keyboard hidden when the screen opens and resizes the layout when it
        // appears, so the form is not covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        socialButtonView = v.findViewById(R.id.social_buttons_view);
        emailLoginView = v.findViewById(R.id.email_login_view);
        // The shared email view also serves the sign-in screen, so the forgot-password button is
        // hidden here.
        emailLoginView.forgotPasswordButton.setVisibility(View.GONE);
        prefereneces = new SWPrefereneces(getContext());
        previousButton = v.findViewById(R.id.back_button);
        emailPolicyTextView = v.findViewById(R.id.policy_text);

        //Make the privacy policy and terms of use parts of the text clickable
        String privacyText = "By submitting your email address, you agree to our privacy policy and terms of use.";
        // Both clickable spans go on this one SpannableString, using character offsets into
        // privacyText.
        SpannableString ss = new SpannableString(privacyText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyFragment privacyFragment = new PrivacyFragment();
                Bundle bundle = new Bundle();
                // Passes is_logged_in_flow as false because this screen is reached before any
                // account exists.
                bundle.putBoolean("is_logged_in_flow", false);
                privacyFragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container,privacyFragment);
                transaction.addToBackStack("PrivacyFragment");
                // Commits even if the activity state is already saved, which avoids an exception,
                // but the transaction can be lost on restore.
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds)
            {
                // Override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // Set is as underline
            }
        } ;
        // Offsets 51 to 65 cover "privacy policy": "By submitting your email address, you agree to
        // our " is 51 characters, and the phrase is 14 characters long. Rewording the sentence
        // means recounting these numbers.
        ss.setSpan(clickableSpan, 51,65, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emailPolicyTextView.setText(ss);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod. The
        // transparent highlight removes the colored box that would otherwise flash over the tapped
        // span.
        emailPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        emailPolicyTextView.setHighlightColor(Color.TRANSPARENT);


        // Reuses the variable for a second span that opens the terms screen the same way the
        // privacy span opens the policy.
        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                TermsOfServiceFragment termsFragment = new TermsOfServiceFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_logged_in_flow", false);
                termsFragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container,termsFragment);
                transaction.addToBackStack("TermsOfServiceFragment");
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds)
            {
                // Override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // Set is as underline
            }
        } ;
        // Offsets 70 to 82 cover "terms of use": the 14-character privacy phrase ends at 65, " and
        // " takes 5 more characters, and the phrase itself is 12 characters long.
        ss.setSpan(clickableSpan, 70,82, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Sets the text again so the view shows the string now carrying both spans.
        emailPolicyTextView.setText(ss);
        emailPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        emailPolicyTextView.setHighlightColor(Color.TRANSPARENT);

        socialButtonView.facebookbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login type is saved before authentication because gotoPostSignUpScreen later
                // reads it for the sign-up event.
                prefereneces.setLoginType("LOGIN_TYPE_FACEBOOK");
                logEvent("Sign Up: Tap Continue With Facebook");
                signInWithFacebook();
            }
        });

        socialButtonView.googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefereneces.setLoginType("LOGIN_TYPE_GOOGLE");
                logEvent("Sign Up: Tap Continue With Google");
                signInWithGoogle();
            }
        });

        // Pressing Enter in the password field submits the same way as the sign-up button. It
        // reacts only on ACTION_DOWN, so one key press does not trigger two submissions.
        emailLoginView.passwordEditText.setOnKeyListener((keyView, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (validateInput())
                {
                    prefereneces.setLoginType("LOGIN_TYPE_EMAIL");
                    String email = emailLoginView.emailEditText.getText().toString();
                    String password = emailLoginView.passwordEditText.getText().toString();
                    logEvent("Health: Sign Up Submitted");
                    emailLoginView.emailErrorText.setText("");
                    emailLoginView.passwordErrorText.setText("");
                    SWUser tempUser = new SWUser();
                    tempUser.email = email;
                    tempUser.password = password;
                    isAllowedToSignUp(tempUser);
                }
                // Enter is consumed even when validation fails, so it never inserts a newline or
                // moves focus; other keys return false and are handled normally.
                return true;
            }
            return false;
        });

        // Posted so the check runs after layout, which flags an invalid email already present in
        // the field, for example restored text.
        emailLoginView.emailEditText. post(new Runnable() {

            @Override
            public void run() {
                // An empty email field shows no error; only non-empty text that fails
                // FormValidator.validateEmail gets the message.
                if (!FormValidator.validateEmail(emailLoginView.emailEditText.getText().toString()) && !emailLoginView.emailEditText.getText().toString().equals("")) {
                    emailLoginView.emailErrorText.setText("PLEASE ENTER A VALID EMAIL.");
                }
                else {
                    emailLoginView.emailErrorText.setText("");
                }
            }
        });

        emailLoginView.passwordEditText.post(new Runnable() {

            @Override
            public void run() {
                // A length check runs first, so an empty password field leaves any existing
                // message unchanged instead of showing an error.
                if(emailLoginView.passwordEditText.getText().length() > 0) {
                    if(FormValidator.validatePassword(emailLoginView.passwordEditText.getText().toString())) {
                        emailLoginView.passwordErrorText.setText("");
                    }
                    else {
                        emailLoginView.passwordErrorText.setText("PLEASE USE ATLEAST 6 CHARACTERS.");
                    }
                }
            }
        });

        emailLoginView.emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // Revalidates the whole email text on every change, so the error appears and
                // clears live while typing, using the same empty-field rule as the posted check.
                if (!FormValidator.validateEmail(emailLoginView.emailEditText.getText().toString()) && !emailLoginView.emailEditText.getText().toString().equals("")) {
                    emailLoginView.emailErrorText.setText("PLEASE ENTER A VALID EMAIL.");
                }
                else {
                    emailLoginView.emailErrorText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailLoginView.signInOrSignUpButton.setText("SIGN UP");
        emailLoginView.signInOrSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // On success the error labels are cleared and a throwaway SWUser carries the
                // credentials into the backend eligibility check.
                if (validateInput())
                {
                    prefereneces.setLoginType("LOGIN_TYPE_EMAIL");
                    String email = emailLoginView.emailEditText.getText().toString();
                    String password = emailLoginView.passwordEditText.getText().toString();
                    logEvent("Health: Sign Up Submitted");
                    emailLoginView.emailErrorText.setText("");
                    emailLoginView.passwordErrorText.setText("");
                    SWUser tempUser = new SWUser();
                    tempUser.email = email;
                    tempUser.password = password;
                    isAllowedToSignUp(tempUser);
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                hideKeyboard(v);
                // When the activity was started with guestFlow "signUp", there is no earlier login
                // screen to return to, so back goes straight to the main tab screen. Otherwise it
                // pops this fragment.
                if("signUp".equals(getActivity().getIntent().getStringExtra("guestFlow")))
                {
                    goToMainTabBarScreen();
                }
                else {
                    getFragmentManager().popBackStack();
                }
            }
        });



        return v;
    }

    private void signInWithFacebook()
    {
        // "facebook" and "google-oauth2" are Auth0 connection names passed to signInForConnection.
        signInForConnection("facebook");
    }

    private void signInWithGoogle()
    {
        signInForConnection("google-oauth2");
    }

    private void signInForConnection(String connection)
    {
        // Ignores taps while a web login started here is still running.
        if (isLoading == true)
            return;

        isLoading = true;

        // The Auth0 client id and domain come from preferences rather than constants, so they must
        // be stored before this runs.
        Auth0 account = new Auth0(prefereneces.getAuth0ClientId(), prefereneces.getAuth0Domain());
        account.setOIDCConformant(true);
        account.setLoggingEnabled(false);
        Map<String, Object> parameters = new HashMap<>();
        // prompt=login asks the provider to show its login page instead of silently reusing an
        // existing session.
        parameters.put("prompt", "login");

        // Opens the browser-based Auth0 flow for the given connection, and the redirect returns
        // through the app's package scheme. Callbacks may arrive off the main thread, so all UI
        // work is posted with runOnUiThread.
        WebAuthProvider.init(account)
                .withConnection(connection)
                .withScope(getString(R.string.auth0_scope))
                .withScheme("com.evralix.shopwellandroid")
                .withParameters(parameters)
                .start(getActivity(), new AuthCallback() {
                    @Override
                    public void onFailure(final Dialog dialog) {
                        // Auth0 supplies a ready-made dialog for this failure, and it is shown on
                        // the UI thread.
                        isLoading = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.show();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final AuthenticationException exception) {
                        isLoading = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                displaySimpleDialog("Error", exception.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onSuccess(@NonNull Credentials credentials) {

                        isLoading = false;
                        // The ID token is stored with a "Bearer " prefix, ready to be used as an
                        // Authorization header value. The refresh token is stored as is.
                        prefereneces.setAuthToken("Bearer " + credentials.getIdToken());
                        prefereneces.setRefreshToken(credentials.getRefreshToken());
                        try {
                            // The expiry is read from the JWT. If that throws
                            // NullPointerException, the stored expiry is simply left unchanged and
                            // the flow continues.
                            long timeSinceEpoch = SWUtils.getExpireTimeFromJWT(credentials.getIdToken());
                            prefereneces.setAuthExpirationTimeUTC(timeSinceEpoch);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Passes true so createAccount shows its own loading indicator,
                                // since the social route has not shown one yet.
                                createAccount(true);
                            }
                        });
                    }
                });
    }

    private boolean validateInput()
    {
        // Checks the email first and stops at the first failure. For example, with a bad email and
        // a short password only the email error is set, and the password message appears on the
        // next attempt.
        if(FormValidator.validateEmail(emailLoginView.emailEditText.getText().toString()))
        {
            if(FormValidator.validatePassword(emailLoginView.passwordEditText.getText().toString()))
            {
                return true;
            }
            else {
                emailLoginView.passwordErrorText.setText("PLEASE USE ATLEAST 6 CHARACTERS.");
                return false;
            }
        }
        else {
            emailLoginView.emailErrorText.setText("PLEASE ENTER A VALID EMAIL.");
            return false;
        }
    }

    public void showKeyboard(View v) {
        if(getActivity() == null)
            return;

        // Forces the soft keyboard on with SHOW_FORCED, returning early if the fragment has no
        // activity.
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void hideKeyboard(View v) {
        // Errors are printed and swallowed, for example when onPause runs with no context
        // attached.
        try {
            InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void isAllowedToSignUp(final SWUser currentUser)
    {
        // Marks the email route as busy for Espresso; the matching decrements are in the terminal
        // branches below and in later steps.
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Signing Up...");
        SWNetworkLayer.getSharedInstance().allowedToSignUp(currentUser.email, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error,int statuscode)
            {
                if (error == null)
                {
                    try
                    {
                        JSONObject json = (JSONObject) response;
                        // The backend answers with a result string: OK goes on to Auth0 sign-up,
                        // CONFLICT means the email is already registered, and ERROR means a
                        // server-side failure.
                        if (json.getString("result").equals("OK"))
                        {
                            sendSignUpRequest(currentUser);
                        }
                        else if (json.getString("result").equals("CONFLICT"))
                        {
                            hideLoadingIndicator();
                            EspressoIdlingResource.decrement();
                            displaySimpleDialog("Alert!", "It seems like you are already registered to Evralix, please try to login");
                        }
                        else if (json.getString("result").equals("ERROR"))
                        {
                            hideLoadingIndicator();
                            EspressoIdlingResource.decrement();
                            displaySimpleDialog("Alert!", "An internal error occurred, please try again your request");
                        }
                        else
                        {
                            // Any other result string only hides the indicator and shows no
                            // message.
                            hideLoadingIndicator();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // A transport or server error shows the message field from the error JSON.
                    hideLoadingIndicator();
                    try
                    {
                        displaySimpleDialog("Error!", error.getString("message"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                 }
            }
        });

    }

    private void sendSignUpRequest(final SWUser currentUser)
    {
        Auth0 account = new Auth0(prefereneces.getAuth0ClientId(), prefereneces.getAuth0Domain());
        account.setOIDCConformant(true);
        // A fresh Auth0 client is built for each call, using the same preference values as the
        // social route.
        AuthenticationAPIClient authApiClient = new AuthenticationAPIClient(account);

        // Resources are read through the application context so they stay reachable even if the
        // fragment is detached when this runs.
        final Context context  = SWApplication.getAppContext();
        // Creates the user in the Auth0 database named by a string resource, requesting the same
        // scope as the social route and tagging the request with the device's unique id from
        // preferences.
        authApiClient.signUp(currentUser.email, currentUser.password, context.getString(R.string.auth0_database_name))
                .setScope(context.getString(R.string.auth0_scope))
                .setDevice(prefereneces.getUniqueId())
                .start(new BaseCallback<Credentials, AuthenticationException >()
                {
                    @Override
                    public void onSuccess(Credentials credentials)
                    {
                        prefereneces.setAuthToken("Bearer " + credentials.getIdToken());
                        prefereneces.setRefreshToken(credentials.getRefreshToken());

                        try
                        {
                            long unixTimestampMilli = SWUtils.getExpireTimeFromJWT(credentials.getIdToken());
                            prefereneces.setAuthExpirationTimeUTC(unixTimestampMilli);
                        }
                        catch (NullPointerException e)
                        {
                            e.printStackTrace();
                        }

                        // If the fragment has lost its activity, the tokens are still stored, the
                        // idling counter is released, and no account creation follows.
                        final FragmentActivity activity = getActivity();
                        if (activity == null) {
                            EspressoIdlingResource.decrement();
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createAccount(false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final AuthenticationException error)
                    {
                        // Failure handling is posted to the main looper with a 100 ms delay, since
                        // this callback may not run on the UI thread.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable () {
                            @Override
                            public void run() {
                                hideLoadingIndicator();
                                EspressoIdlingResource.decrement();

                                // Auth0's generic "Request failed" message is shown as a
                                // connectivity hint; anything else shows Auth0's own error
                                // description.
                                if (error.getMessage().equals("Request failed")) {
                                    displaySimpleDialog("Request Failed!", "Please make sure you are connected to the internet.");
                                } else {
                                    displaySimpleDialog("Error", error.getDescription());
                                }
                            }
                        }, 100);

                        // Logs the full Auth0 error at verbose level.
                        Log.v("Auth0 login", error.toString());
                    }
                });
    }

    private void createAccount(boolean connectSocial) {

        // Only the social route needs an indicator here, because the email route still shows
        // "Signing Up..." from the eligibility check.
        if (connectSocial)
        {
            // The email sign-up path already shows the loading indicator
            displayLoadingIndicator("Signing Up...");
        }

        SWNetworkLayer.getSharedInstance().createDamAccount(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error,int statuscode)
            {
                if (error == null)
                {
                    // After a successful backend account creation, the user profile is fetched
                    // next, and that step shows its own indicator.
                    hideLoadingIndicator();
                    getUserProfile();

                }
                else
                {
                    hideLoadingIndicator();
                    // The idling counter is decremented only on the email route, because only that
                    // route incremented it.
                    if (!connectSocial)
                        EspressoIdlingResource.decrement();
                    try
                    {
                        displaySimpleDialog("Error!", error.getString("message"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                 }
            }
        });
    }

    private void getUserProfile()
    {

        // Shows a new indicator for the profile fetch; the previous one was hidden just before
        // this call.
        displayLoadingIndicator("Loading User Profile");

        SWNetworkLayer.getSharedInstance().getUserProfile(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error, int statuscode)
            {
                if(error == null)
                {
                    JSONObject user = (JSONObject) response;
                    // The whole profile JSON is saved to preferences before any branch, so later
                    // screens can read the logged-in user from there.
                    prefereneces.storeUserProfile(user);
                    try {
                        // A true showOnboarding flag sends the user to avatar upload and then
                        // gender selection. A missing or false flag sends them straight to the
                        // main tab screen.
                        if (user.has("showOnboarding") && user.getBoolean("showOnboarding")) // New users get a random character and go through onboarding
                        {
                            uploadRandomUserCharacter();
                        } else {
                            goToMainTabBarScreen();
                            hideLoadingIndicator();
                            EspressoIdlingResource.decrement();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try
                    {
                        hideLoadingIndicator();
                        displaySimpleDialog("Error!", error.getString("message"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    private void uploadRandomUserCharacter()
    {
        //get array
        String[] characters = getContext().getResources().getStringArray(R.array.profile_characters);

        //generate random number
        Random rand = new Random();
        // nextInt(length) gives 0 to length minus 1. With five entries in profile_characters, the
        // index is 0 to 4, which selects drawables character_0 to character_4.
        int rand_int1 = rand.nextInt(characters.length);
        // The drawable is looked up by name at runtime, so a drawable named character_N must exist
        // for every index the array length allows.
        Uri uri = SWUtils.getUriToDrawable(getContext().getResources().getIdentifier("character_"+rand_int1, "drawable", getContext().getPackageName()));
        // The drawable's URI path is wrapped as a File for the photo upload call.
        File file = new File(uri.getPath());

        SWNetworkLayerCallback swNetworkLayerCallback = new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error, int statuscode) {

                if (error == null)
                {
                    // On success the response is the uploaded image URL as a string, which is
                    // saved before moving to the next screen.
                    String imageUrl = (String) response;
                    prefereneces.setUserImageUrl(imageUrl);
                    gotoPostSignUpScreen();

                }
                else
                {
                    hideLoadingIndicator();
                    try
                    {
                        displaySimpleDialog("Error!", error.getString("message"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        };
        SWNetworkLayer.getSharedInstance().updateUserPhoto(file, false, "", null, swNetworkLayerCallback);
    }

    private void gotoPostSignUpScreen() {
        hideLoadingIndicator();
        // This is where the email route's loading indicator and idling counter are released when
        // onboarding is needed.
        EspressoIdlingResource.decrement();

        JSONObject param = new JSONObject();
        try {
            // The analytics payload pairs the logged-in user's email under a resource-defined key
            // with a readable form of the saved login type.
            param.put(getString(R.string.email_address), prefereneces.getLoggedInUser().email);
            param.put("Sign Up Type", SWUtils.getLoginTypeString(prefereneces.getLoginType()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("Health: Sign Up Successful", param);

        // New users continue onboarding with gender selection, which is pushed onto the back stack
        // in the same container.
        SelectGenderFragment selectGenderFragment = new SelectGenderFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container,selectGenderFragment);
        transaction.addToBackStack("SelectGenderFragment");
        transaction.commitAllowingStateLoss();
    }

    private void goToMainTabBarScreen()
    {
        Intent mainActivityIntent = new Intent(getActivity(),MainTabBarActivity.class);
        // NEW_TASK together with CLEAR_TOP starts the main tab activity fresh.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent prevIntent = getActivity().getIntent();
        // Forwards branch_referring_parameters from the launching intent, so the next activity
        // still receives them after this one finishes.
        if( prevIntent != null && prevIntent.hasExtra("branch_referring_parameters")) {
            String branchParams = prevIntent.getStringExtra("branch_referring_parameters");
            mainActivityIntent.putExtra("branch_referring_parameters", branchParams);
        }
        startActivity(mainActivityIntent);
        // Finishes the hosting activity so back does not return to the sign-up flow.
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard for both fields, since either one may have had focus when the
        // fragment paused.
        hideKeyboard(emailLoginView.emailEditText);
        hideKeyboard(emailLoginView.passwordEditText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag on return, for example after the browser login, so the social buttons
        // work again even if no callback reset it.
        isLoading =  false;
    }

    @Override
    protected String getScreenEventViewName() {
        // Screen name this fragment gives the base class through its screen event hook.
        return "Create An Account";
    }


}
