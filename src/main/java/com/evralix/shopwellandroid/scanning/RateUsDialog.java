package com.evralix.shopwellandroid.scanning;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evralix.shopwellandroid.R;

/**
 * Asks the user to rate the app. The host sets the listeners of okButton (rate now) and noButton
 * (maybe later); both stay null until onCreate runs on the first show.
 */
public class RateUsDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    public Button okButton;
    public Button noButton;

    public RateUsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate_us);

        okButton = findViewById(R.id.ok_button);
        noButton = findViewById(R.id.no_button);
    }

    @Override
    public void onClick(View v) {
    }
}
