/*
 * Compound view that inflates the email login layout into itself. It exposes the layout's
 * sign-in/sign-up button, error texts, input fields and forgot-password button as public fields
 * for the host to wire up. Each of the three constructors calls innit, so the fields are set once
 * construction finishes. The only behavior it adds is the password visibility toggle.
 */
package com.evralix.shopwellandroid.login.customView;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;

public class EmailLoginView extends ConstraintLayout {

    public Button signInOrSignUpButton;
    public TextView emailErrorText;
    public TextView passwordErrorText;
    public EditText emailEditText;
    public EditText passwordEditText;
    public Button forgotPasswordButton;


    public Button viewPasswordView;
    /**
     * Starts false, so the first tap takes the else branch, which removes the transformation and
     * shows the password text.
     */
    private boolean showPassword;

    public EmailLoginView(Context context) {
        super(context);
        innit();
    }

    public EmailLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public EmailLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit(){

        this.setDrawingCacheEnabled(true);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Inflating with this view as root attaches the layout's children here, which lets the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.email_login_view, this);

        signInOrSignUpButton = (Button) findViewById(R.id.sign_in_and_sign_up_btn);
        emailErrorText = (TextView) findViewById(R.id.email_error_text);
        passwordErrorText = (TextView) findViewById(R.id.password_error_text);
        emailEditText = (EditText) findViewById(R.id.email_edit_text);
        passwordEditText = (EditText) findViewById(R.id.password_edit_text);
        forgotPasswordButton = (Button) findViewById(R.id.forgot_password);

        viewPasswordView = (Button) findViewById(R.id.view_password);
        viewPasswordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(showPassword){
                    viewPasswordView.setBackgroundResource(R.drawable.password_visible);
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                    // Moves the cursor back to the end of the text after the transformation
                    // changes; the other branch does the same.
                    passwordEditText.setSelection(passwordEditText.getText().toString().length());
                } else{
                    viewPasswordView.setBackgroundResource(R.drawable.password_invisible);
                    passwordEditText.setTransformationMethod(null);
                    passwordEditText.setSelection(passwordEditText.getText().toString().length());
                }
                // Flipped after the branch runs, so each tap acts on the state left by the
                // previous one.
                showPassword = !showPassword;
            }
        });

    }

}
