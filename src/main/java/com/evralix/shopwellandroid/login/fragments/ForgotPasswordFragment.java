/*
 * Collects an email address and asks Auth0 to send a password reset message for it. The reset
 * button and the keyboard's Next action both go through verifyAndSendForgotPasswordRequest, which
 * checks the email format before sendForgotPasswordRequest builds an Auth0 client from the client
 * id and domain stored in SWPrefereneces. A confirmation dialog appears as soon as the request is
 * started. Its OK button and the screen's back button both pop this fragment off the back stack.
 */
package com.evralix.shopwellandroid.login.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.userProfile.ForgotPasswordConfirmationDialog;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.authentication.FormValidator;

public class ForgotPasswordFragment extends SWBaseFragment implements View.OnClickListener {

    /**
     * Bound in onCreateView, then read on each submit and used for its window token when the
     * keyboard is hidden in onPause.
     */
    EditText emailEditText;
    private SWPrefereneces prefereneces;
    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        emailEditText = (EditText) view.findViewById(R.id.email_edit_text);
        view.findViewById(R.id.forgot_password_reset_button).setOnClickListener(this);
        view.findViewById(R.id.back_button).setOnClickListener(this);
        // Pressing Next on the soft keyboard submits the form. Returning false leaves the event
        // unconsumed, so the default handling for that action still runs.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    verifyAndSendForgotPasswordRequest();
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgot_password_reset_button:
                verifyAndSendForgotPasswordRequest();
                break;
            case R.id.back_button:
                popFragment();
                break;
        }

    }

    @Override
    public boolean onBackButtonPressed() {
        getActivity().onBackPressed();
        return super.onBackButtonPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard(emailEditText);
    }

    /**
     * Any exception from getting the input method service or from hiding the keyboard is printed
     * and swallowed, so onPause never sees it.
     */
    public void hideKeyboard(View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An address that fails FormValidator.validateEmail only shows a long toast, and no request is
     * sent.
     */
    private void verifyAndSendForgotPasswordRequest() {
        String userName = emailEditText.getText().toString();
        if (FormValidator.validateEmail(userName)) {
            sendForgotPasswordRequest(userName);
        } else {
            Toast.makeText(getActivity(), R.string.invalid_email_toast_message, Toast.LENGTH_LONG).show();
        }
    }

    private void sendForgotPasswordRequest(String userName) {
        // A new Auth0 client is built on every submit from the stored client id and domain, so a
        // change to those preferences applies to the next request.
        prefereneces = new SWPrefereneces(getContext());
        String Auth0Id= prefereneces.getAuth0ClientId();
        String DomainName=prefereneces.getAuth0Domain();
        Auth0 auth0 = new Auth0(Auth0Id, DomainName);
        auth0.setOIDCConformant(true);
        AuthenticationAPIClient authentication = new AuthenticationAPIClient(auth0);
        logEvent("Onboarding: Password Reset Submitted");
        // The request is asynchronous. Success is ignored and failure shows an error dialog. The
        // confirmation dialog below is shown right away, without waiting for either callback.
        authentication.resetPassword(userName, "Innit-Users")
                .start(new BaseCallback<Void, AuthenticationException>() {
                    @Override
                    public void onSuccess(Void payload) { }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        displaySimpleDialog("Error!", "Password Reset Error");
                    }
                });

        // show confirmation dialog
        ForgotPasswordConfirmationDialog confirmationDialog = new ForgotPasswordConfirmationDialog(getActivity());
        confirmationDialog.show();
        // The listener is attached after show(). Pressing OK dismisses the dialog and pops this
        // fragment.
        confirmationDialog.okButton.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            popFragment();
        });
    }


    private void popFragment() {
        // getFragmentManager() returns null once the fragment is detached, and in that case
        // nothing is popped.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected String getScreenEventViewName() {
        return "Sign In: Forget Password";
    }
}
