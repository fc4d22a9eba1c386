package com.evralix.shopwellandroid.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evralix.shopwellandroid.R;

/**
 * Asks whether to leave onboarding and finish the profile later. okBtn skips onboarding and
 * cancelBtn stays; the host sets both listeners after show().
 */
public class QuitProfileDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    public Button okBtn;
    public Button cancelBtn;

    public QuitProfileDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_quit_profile);

        okBtn = findViewById(R.id.ok_button);
        cancelBtn = findViewById(R.id.cancel_btn);
    }

    @Override
    public void onClick(View v) {
    }
}
