/*
 * Runs the sign-in screen, with an email and password form and buttons to continue with Facebook
 * or Google. An email submit, from the button or the Enter key, is validated first. It then goes
 * through migrateUserToAuth0, then an Auth0 database login in sendSignInRequest, then
 * createAccount, then getUserProfile, which finally opens onboarding or the main tabs. The social
 * buttons run Auth0 web authentication and join the same chain at createAccount. Tokens and the
 * login type are written to SWPrefereneces along the way so later steps and analytics can read
 * them. EspressoIdlingResource is incremented when a flow starts and decremented when it ends, so
 * tests wait for the network chain.
 */
package com.evralix.shopwellandroid.login.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.AuthenticationCallback;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.provider.AuthCallback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.evralix.shopwellandroid.MixPanelPeopleIdentityUpdateCallback;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseActivity;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.login.customView.EmailLoginView;
import com.evralix.shopwellandroid.login.customView.SocialButtonView;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.userProfile.ForgetPasswordEmailDialog;
import com.evralix.shopwellandroid.userProfile.ForgotPasswordConfirmationDialog;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;
import com.evralix.shopwellandroid.util.authentication.FormValidator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * logEvent, displaySimpleDialog, displayLoadingIndicator and hideLoadingIndicator
 * are not declared in this class and are inherited through SWBaseFragment.
 */
public class EmailSignInFragment extends SWBaseFragment {

    // UI References
    private EmailLoginView emailLoginView;
    private SocialButtonView socialButtonView;

    public ImageButton previousButton;

    /**
     * Bound to the main looper, so work posted to it touches views on the UI thread even when the
     * posting callback runs elsewhere.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards only the social web-auth flow against a second tap starting another browser session.
     * It is cleared in every web-auth callback and again in onResume, so returning to the screen
     * re-enables the buttons even if no callback arrived.
     */
    private boolean isLoading = false;

    /**
     * Filled in onStart only when the host is an SWBaseActivity and cleared in onStop, so
     * getUserProfile must null-check it before notifying.
     */
    private MixPanelPeopleIdentityUpdateCallback mMixPanelPeopleIdentityUpdateCallback;

    private SWPrefereneces prefereneces;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_sign_in, container, false);
        // Keeps the keyboard closed when the screen opens and resizes the window when it does
        // appear, so the form is not hidden behind it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        prefereneces = new SWPrefereneces(getContext());
        socialButtonView = view.findViewById(R.id.social_buttons_view);
        emailLoginView = view.findViewById(R.id.email_login_view);

        previousButton = view.findViewById(R.id.back_button);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailLoginView.emailEditText.getWindowToken(), 0);
                // The host activity's guestFlow extra picks the back behaviour: for "signIn" or
                // "logOut" the user is sent to the main tabs, and for any other value or none (the
                // V1 migration path) the fragment back stack is popped.
                if ("signIn".equals(getActivity().getIntent().getStringExtra("guestFlow"))){
                    goToMainTabBarScreen();
                }
                else if ("logOut".equals(getActivity().getIntent().getStringExtra("guestFlow"))){
                    goToMainTabBarScreen();
                }
                else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        socialButtonView.facebookbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login type is recorded before the flow starts because getUserProfile reads
                // it back to tag the success event.
                prefereneces.setLoginType("LOGIN_TYPE_FACEBOOK");
                logEvent("Sign In: Tap Continue With Facebook");
                signInWithFacebook();
            }
        });

        socialButtonView.googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefereneces.setLoginType("LOGIN_TYPE_GOOGLE");
                logEvent("Sign In: Tap Continue With Google");
                signInWithGoogle();
            }
        });

        // Mirrors the sign-in button for the Enter key on the password field. Only ACTION_DOWN is
        // handled, and true is returned whether or not validation passes, so Enter never reaches
        // the field itself.
        emailLoginView.passwordEditText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ENTER) {
                if (validateInput()) {
                    prefereneces.setLoginType("LOGIN_TYPE_EMAIL");
                    emailLoginView.emailErrorText.setText("");
                    emailLoginView.passwordErrorText.setText("");

                    logEvent("Health: Sign in Submitted");
                    migrateUserToAuth0();
                }
                return true;
            }
            return false;
        });

        emailLoginView.emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live feedback only: an empty field shows no error, and only non-empty text that
                // fails validation does. For example "a@" shows the message, while deleting all
                // text clears it.
                if (!FormValidator.validateEmail(emailLoginView.emailEditText.getText().toString()) &&
                        !emailLoginView.emailEditText.getText().toString().equals("")
                ) {
                    emailLoginView.emailErrorText.setText("PLEASE ENTER A VALID EMAIL.");
                } else {
                    emailLoginView.emailErrorText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailLoginView.signInOrSignUpButton.setText("SIGN IN");
        emailLoginView.signInOrSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    prefereneces.setLoginType("LOGIN_TYPE_EMAIL");
                    emailLoginView.emailErrorText.setText("");
                    emailLoginView.passwordErrorText.setText("");

                    logEvent("Health: Sign in Submitted");
                    migrateUserToAuth0();
                }
            }
        });

        emailLoginView.forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container,forgotPasswordFragment);
                transaction.addToBackStack(getString(R.string.back_stack_state_forgot_password));
                transaction.commit();
            }
        });

        // Pre-fills and auto-submits when "migrate_email" arguments are passed. The email must be
        // non-empty and the password longer than 5 characters, so "abc12" (5 characters) fills
        // nothing and does not submit.
        if (getArguments() != null && getArguments().getString("migrate_email") != null) {
            String email = getArguments().getString("migrate_email");
            String password = getArguments().getString("migrate_password");
            if (email != null && email.length() > 0 && password != null && password.length() > 5) {
                emailLoginView.emailEditText.setText(email);
                emailLoginView.passwordEditText.setText(password);
                emailLoginView.signInOrSignUpButton.callOnClick();
            }
            // Arguments are cleared after use so a recreated view does not submit the same
            // credentials again.
            getArguments().clear();
        }

        return view;
    }

    private void signInWithFacebook() {
        signInForConnection("facebook");
    }

    private void signInWithGoogle() {
        signInForConnection("google-oauth2");
    }

    /**
     * Runs Auth0 browser login for the given connection name and then continues into createAccount
     * on success. Each call builds a fresh Auth0 instance from the client id and domain in
     * preferences.
     */
    private void signInForConnection(String connectionType) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        Auth0 auth0 = new Auth0(prefereneces.getAuth0ClientId(), prefereneces.getAuth0Domain());
        auth0.setOIDCConformant(true);
        auth0.setLoggingEnabled(false);
        // With OIDC, "prompt" set to "login" asks the server to authenticate again instead of
        // silently reusing an existing session.
        String prompt = "login";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("prompt", prompt);
        // The scheme given here must match the app's registered callback so the browser result
        // returns to this activity.
        WebAuthProvider.init(auth0)
                .withConnection(connectionType)
                .withScope(getString(R.string.auth0_scope))
                .withScheme("com.evralix.shopwellandroid")
                .withParameters(parameters)
                .start(getActivity(), new AuthCallback() {
                    @Override
                    public void onFailure(Dialog dialog) {
                        // isLoading is reset before the UI hop so the buttons work again even if
                        // the dialog is never shown.
                        isLoading = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                 dialog.show();
                            }
                        });
                    }

                    @Override
                    public void onFailure(AuthenticationException exception) {
                        isLoading = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                displaySimpleDialog("Error", exception.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final Credentials credentials) {
                        isLoading = false;
                        // The token is stored with its "Bearer " prefix already attached, so
                        // readers of this preference get a ready-made header value.
                        prefereneces.setAuthToken("Bearer "+credentials.getIdToken());
                        prefereneces.setRefreshToken(credentials.getRefreshToken());
                        try{
                            // A NullPointerException while reading the expiry from the ID token is
                            // only logged, so sign-in goes on without updating the stored expiry
                            // time.
                            prefereneces.setAuthExpirationTimeUTC(SWUtils.getExpireTimeFromJWT(credentials.getIdToken()));
                        } catch( NullPointerException e){ e.printStackTrace(); }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The social path increments here because it never passed through
                                // migrateUserToAuth0. The matching decrement happens in
                                // getUserProfile.
                                EspressoIdlingResource.increment();
                                // True because, unlike the email path, no loading indicator is
                                // showing yet at this point.
                                createAccount(true);
                            }
                        });
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null && getActivity() instanceof SWBaseActivity) {
            mMixPanelPeopleIdentityUpdateCallback = (SWBaseActivity) getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the social-login guard when the user comes back from the browser, covering cases
        // where no callback cleared it.
        isLoading = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mMixPanelPeopleIdentityUpdateCallback = null;
    }

    /**
     * Asks for an email in a dialog and only sends a reset request for an address that passes
     * validation. The dialog is dismissed in both cases.
     */
    private void showResetPasswordDialog() {
        ForgetPasswordEmailDialog dialog = new ForgetPasswordEmailDialog(getActivity());
        dialog.show();
        dialog.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = dialog.emailEditText.getText().toString();
                if (FormValidator.validateEmail(email)) {
                    sendPasswordResetRequestForEmail(email);
                } else {
                    Toast.makeText(getActivity(), "Invalid email entered.", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the reset request for the "Innit-Users" connection and shows the confirmation dialog
     * straight away, without waiting for the result. A failure dialog can therefore appear after
     * the confirmation.
     */
    private void sendPasswordResetRequestForEmail(String email) {
        Auth0 auth0 = new Auth0(prefereneces.getAuth0ClientId(), prefereneces.getAuth0Domain());
        auth0.setOIDCConformant(true);
        AuthenticationAPIClient auth0APIClient = new AuthenticationAPIClient(auth0);
        logEvent("Onboarding: Password Reset Submitted");
        auth0APIClient.resetPassword(email, "Innit-Users").start(new AuthenticationCallback<Void>() {
            @Override
            public void onFailure(AuthenticationException e) {
                displaySimpleDialog("Error!", "Password Reset Error");
            }

            @Override
            public void onSuccess(Void aVoid) {
            }
        });
        ForgotPasswordConfirmationDialog dialog = new ForgotPasswordConfirmationDialog(getActivity());
        dialog.show();

        // Confirming closes the dialog and pops this fragment off the back stack.
        dialog.okButton.setOnClickListener(v -> {
            dialog.dismiss();
            popFragment();
        });
    }

    private void popFragment() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Checks the email first and stops at the first failure, so a password error is never shown
     * while the email is invalid. It sets error text but never clears it, which is why callers
     * clear both fields on success.
     */
    private boolean validateInput() {
        // validate email field
        String email = emailLoginView.emailEditText.getText().toString();
        if (!FormValidator.validateEmail(email)) {
            emailLoginView.emailErrorText.setText("PLEASE ENTER A VALID EMAIL.");
            return false;
        }

        // validate password field
        String password = emailLoginView.passwordEditText.getText().toString();
        if (!FormValidator.validatePassword(password)) {
            emailLoginView.passwordErrorText.setText("PLEASE USE ATLEAST 6 CHARACTERS.");
            return false;
        }

        return true;
    }

    /**
     * The first step of email sign-in. The email is lower-cased but the password is sent as typed,
     * and the same pair is handed on to sendSignInRequest.
     */
    private void migrateUserToAuth0() {
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Signing In...");

        String email = emailLoginView.emailEditText.getText().toString().toLowerCase();
        String password = emailLoginView.passwordEditText.getText().toString();

        SWNetworkLayer.getSharedInstance().migrateUserToAuth0(email, password, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject errorJSON, int statusCode) {
                // On success the loading indicator stays up and the idling count stays raised,
                // because the chain continues through sendSignInRequest, createAccount and
                // getUserProfile.
                if (errorJSON == null) {
                    sendSignInRequest(email, password);
                    return;
                }
                hideLoadingIndicator();
                try {
                    // If the error body has no "message" key, the JSONException is only logged and
                    // no dialog appears, though the indicator is already hidden.
                    displaySimpleDialog("Error!", errorJSON.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EspressoIdlingResource.decrement();
            }
        });
    }

    /**
     * Logs in against the Auth0 database connection named in resources, using the app context so
     * the resource lookups do not depend on this fragment still being attached. The device id from
     * preferences is sent with the request.
     */
    private void sendSignInRequest(final String email, final String password) {
        Auth0 auth0 = new Auth0(prefereneces.getAuth0ClientId(), prefereneces.getAuth0Domain());
        auth0.setOIDCConformant(true);
        AuthenticationAPIClient aPIClient = new AuthenticationAPIClient(auth0);
        Context context = SWApplication.getAppContext();
        aPIClient.login(email, password, context.getString(R.string.auth0_database_name))
                .setScope(context.getString(R.string.auth0_scope))
                .setDevice(prefereneces.getUniqueId())
                .start(new BaseCallback<Credentials, AuthenticationException>() {
                    @Override
                    public void onSuccess(final Credentials payload) {
                        Log.v("Auth0 login", payload.toString());
                        prefereneces.setAuthToken("Bearer "+payload.getIdToken());
                        prefereneces.setRefreshToken(payload.getRefreshToken());
                        try{
                            prefereneces.setAuthExpirationTimeUTC(SWUtils.getExpireTimeFromJWT(payload.getIdToken()));
                        } catch( NullPointerException e){ e.printStackTrace(); }
                        // False because the "Signing In..." indicator shown by migrateUserToAuth0
                        // is still visible.
                        createAccount(false);
                    }

                    @Override
                    public void onFailure(final AuthenticationException error) {
                        // The callback may not run on the main thread, so the failure UI is posted
                        // through the main-looper handler, 100 ms later. The idling count is
                        // decremented there, ending the email flow.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingIndicator();
                                displaySimpleDialog("Error!", error.getDescription());
                                EspressoIdlingResource.decrement();
                            }
                        }, 100);
                        Log.v("Auth0 login", error.toString());
                    }
                });
    }

    /**
     * Calls createDamAccount once tokens are stored. On success it hides the indicator and moves
     * on to getUserProfile, which shows its own indicator.
     */
    private void createAccount(boolean shouldShowLoadingIndicator) {
        if (shouldShowLoadingIndicator) {
            displayLoadingIndicator("Signing In...");
        }
        SWNetworkLayer.getSharedInstance().createDamAccount(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject errorJSON, int statusCode) {
                if (errorJSON != null) {
                    hideLoadingIndicator();
                    try {
                        displaySimpleDialog("Error!", errorJSON.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    EspressoIdlingResource.decrement();
                    return;
                }
                hideLoadingIndicator();

                getUserProfile();
            }
        });
    }

    /**
     * Ends the sign-in chain, decrementing the idling count once, whether the profile loads or
     * fails. The response is stored before analytics run because the event's email comes from the
     * stored logged-in user.
     */
    private void getUserProfile() {
        displayLoadingIndicator("Loading User Profile");
        SWNetworkLayer.getSharedInstance().getUserProfile(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject errorJSON, int statusCode) {
                hideLoadingIndicator();
                EspressoIdlingResource.decrement();
                if (errorJSON != null) {
                    try {
                        displaySimpleDialog("Error!", errorJSON.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                JSONObject response = (JSONObject)result;
                prefereneces.storeUserProfile(response);
                if (mMixPanelPeopleIdentityUpdateCallback != null) {
                    mMixPanelPeopleIdentityUpdateCallback.onMixPanelPeopleIdentityUpdated();
                }

                JSONObject parameters = new JSONObject();
                try {
                    parameters.put(getString(R.string.email_address), prefereneces.getLoggedInUser().email);
                    parameters.put("Login Type", SWUtils.getLoginTypeString(prefereneces.getLoginType()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logEvent("Health: Sign In Successful",parameters);
                try {
                    // Onboarding is shown only when "showOnboarding" is present and true. A
                    // missing key or false goes to the main tabs.
                    if (response.has("showOnboarding") && response.getBoolean("showOnboarding")) {
                        gotoSelectGenderScreen();
                    } else {
                        goToMainTabBarScreen();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void gotoSelectGenderScreen() {
        SelectGenderFragment selectGenderFragment = new SelectGenderFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container,selectGenderFragment);
        transaction.addToBackStack("SelectGenderFragment");
        // Allows state loss so the transaction does not throw if the network callback arrives
        // after the activity has saved its state.
        transaction.commitAllowingStateLoss();
    }

    private void goToMainTabBarScreen() {
        Intent intent = new Intent(getActivity(), MainTabBarActivity.class);
        // Opens the main tabs in a new task with clear-top, and the current activity is finished
        // so Back does not return to sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Carry the referral parameters over to the main screen.
        Intent sourceIntent = getActivity().getIntent();
        // Only forwarded when present, so the main screen sees the same
        // "branch_referring_parameters" extra this activity was started with.
        if (sourceIntent != null && sourceIntent.hasExtra("branch_referring_parameters")) {
            intent.putExtra("branch_referring_parameters", sourceIntent.getStringExtra("branch_referring_parameters"));
        }
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    protected void retryWebRequest() {
        migrateUserToAuth0();
    }

    @Override
    protected String getScreenEventViewName() {
        return "Sign In";
    }
}
