/*
 * Presents a two-button dialog from a fixed layout and exposes save and discard buttons as public
 * fields, which are filled in when onCreate inflates the layout.
 */
package com.evralix.shopwellandroid.userProfile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evralix.shopwellandroid.R;

public class SaveChangesDialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public Button saveBtn, discardBtn;

    public SaveChangesDialog(Activity activity) {
        super(activity);
        this.activity = activity;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_changes_dialog);
        // Both lookups need setContentView to have run first; before the dialog is created these
        // fields are null.
        saveBtn = (Button) findViewById(R.id.save_button);
        discardBtn = (Button) findViewById(R.id.discard_button);


    }

    @Override
    public void onClick(View v) {

    }
}
