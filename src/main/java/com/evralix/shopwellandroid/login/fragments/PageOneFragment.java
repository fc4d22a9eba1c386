package com.evralix.shopwellandroid.login.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;

/**
 * First screen of the login flow: a choice between signing in and signing up. The guest prompt's
 * "guestFlow" extra ("signIn" or "signUp") and migration credentials skip the choice and open the
 * matching form at once. The fragment's arguments are passed on to the form it opens.
 */
public class PageOneFragment extends SWBaseFragment {

    public Button signInButton;
    public Button signUpButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation, so a recreated fragment does not open the form a second time.
        if (savedInstanceState == null) {
            String guestFlow = getActivity().getIntent().getStringExtra("guestFlow");
            // Migration credentials go to the sign-in form, which fills them in and submits.
            if (getArguments() != null && getArguments().getString("migrate_email") != null) {
                showFragment(new EmailSignInFragment(), "EmailSignInFragment");
            } else if ("signIn".equals(guestFlow)) {
                showFragment(new EmailSignInFragment(), "EmailSignInFragment");
            } else if ("signUp".equals(guestFlow)) {
                showFragment(new EmailSignUpFragment(), "EmailSignUpFragment");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_one, container, false);

        signInButton = view.findViewById(R.id.sign_in_btn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new EmailSignInFragment(), "EmailSignInFragment");
            }
        });

        signUpButton = view.findViewById(R.id.sign_up_btn);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new EmailSignUpFragment(), "EmailSignUpFragment");
            }
        });

        return view;
    }

    /**
     * Replaces this screen in PageOne's container and keeps it on the back stack, so the form's
     * back button returns to the choice.
     */
    private void showFragment(Fragment fragment, String backStackName) {
        fragment.setArguments(getArguments());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(backStackName);
        transaction.commit();
    }
}
