package com.evralix.shopwellandroid.login;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;

/**
 * Legacy e-mail sign-in, opened from WelcomePage. Posts the e-mail and password to
 * /j_spring_security_check through MobileAPI's e-mail login (code 6000), which keeps the session
 * cookie. The reply is the redirect location; a location containing "authfail" is a refusal. On
 * success the credentials are stored for Login_Reauthenticate and HomePage opens as a new task.
 */
public class Login_SignIn extends EvraLixActivity implements AsyncResponse {

    // MobileAPI runs its e-mail login for this code
    private final int EMAIL_LOGIN = 6000;

    private EditText emailEditText;
    private EditText passwordEditText;

    private String email;
    private String password;

    private Pref pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);
        setContentView(R.layout.activity_login_signin);

        pref = new Pref(getApplicationContext());

        emailEditText = (EditText) findViewById(R.id.email_edit_text);
        passwordEditText = (EditText) findViewById(R.id.password_edit_text);

        Button signInButton = (Button) findViewById(R.id.sign_in_btn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        email = emailEditText.getText().toString().trim();
        password = passwordEditText.getText().toString();

        if (email.length() == 0 || password.length() == 0) {
            Toast.makeText(this, "Please enter your email and password", Toast.LENGTH_SHORT).show();
            return;
        }

        MobileAPI map = new MobileAPI(this, EMAIL_LOGIN, "Signing in...");
        map.read(email, password);
    }

    @Override
    public void processResult(String result, int code) {
        if (code != EMAIL_LOGIN) {
            return;
        }

        if (result != null && result.length() > 0 && !result.contains("authfail")) {
            pref.setStoredUser(email);
            pref.setStoredPw(password);

            Intent i = Intent.makeRestartActivityTask(new ComponentName(this, HomePage.class));
            startActivity(i);
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, "Incorrect email or password", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * MobileAPI reports a login reply without a redirect location this way.
     */
    @Override
    public void displayServerDialog() {
        Toast.makeText(this, "Could not sign in, please try again", Toast.LENGTH_SHORT).show();
    }
}
