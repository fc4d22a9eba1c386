/*
 * Shows a confirmation message from a fixed layout and exposes its single OK button as a public
 * field.
 */
package com.evralix.shopwellandroid.userProfile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evralix.shopwellandroid.R;

public class ForgotPasswordConfirmationDialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public Button okButton;

    public ForgotPasswordConfirmationDialog(Activity activity) {
        super(activity);
        this.activity = activity;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_dialog);
        // The lookup needs the layout inflated by setContentView first, so okButton is null until
        // the dialog has been created or shown.
        okButton = (Button) findViewById(R.id.ok_button);


    }

    @Override
    public void onClick(View v) {

    }
}
