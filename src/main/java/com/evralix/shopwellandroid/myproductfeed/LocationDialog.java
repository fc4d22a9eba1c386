/*
 * Dialog that inflates the location layout and looks up its OK and Later buttons into public
 * fields, leaving their click handling to whoever creates it.
 */
package com.evralix.shopwellandroid.myproductfeed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import com.evralix.shopwellandroid.R;

public class LocationDialog extends Dialog {

    /**
     * Both stay null until onCreate runs on first show, so listeners can be attached only
     * afterwards.
     */
    public Button okButton, laterButton;

    public LocationDialog(Activity a) {
        super(a);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_dialog);

        laterButton = (Button) findViewById(R.id.laterButton);
        okButton = (Button) findViewById(R.id.okButton);

    }
}
