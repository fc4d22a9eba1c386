/*
 * A dialog tied to an activity that inflates a form with an email field and OK and Cancel buttons,
 * and exposes those views as public fields for the code that opens it.
 */
package com.evralix.shopwellandroid.userProfile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evralix.shopwellandroid.R;

public class ForgetPasswordEmailDialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public Button okButton, cancelButton;
    public EditText emailEditText;

    /**
     * The view fields stay null until onCreate runs, which happens on the dialog's first show() or
     * create() call, so callers must not touch them before that.
     */
    public ForgetPasswordEmailDialog(Activity activity) {
        super(activity);
        this.activity = activity;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_email_dialog);
        okButton = (Button) findViewById(R.id.ok_button);

        cancelButton = (Button) findViewById(R.id.cancel_button);

        emailEditText = (EditText) findViewById(R.id.email_edit_text);

    }

    @Override
    public void onClick(View v) {

    }
}
