/*
 * Shows a title-less dialog with a name field and cancel and create buttons, and lets the caller
 * supply the click handlers. The caller sets the listeners and then shows the dialog. onCreate
 * inflates the layout, looks up the views and attaches whichever listeners are already set, and
 * onStart forces the soft keyboard up each time the dialog starts.
 */
package com.evralix.shopwellandroid.mylists;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.evralix.shopwellandroid.R;

/**
 * Allows user to create a list when tapping the create button
 */
public class CreateListDialog extends Dialog implements View.OnClickListener {
    /**
     * Public so the caller's create listener can read the typed name; it is null until onCreate
     * runs.
     */
    public EditText titleTextView;
    public Button cancelBtn;
    public Button createBtn;

    /**
     * Held until onCreate, which is the only place the listeners are attached to the buttons, so
     * setting one after the dialog was first created does not reach its button.
     */
    private View.OnClickListener createButtonOnClickListener;
    private View.OnClickListener cancelButtonOnClickListener;

    public CreateListDialog(Context context) {
        super(context);
    }

    public void setCreateButtonOnClickListener(View.OnClickListener listener) {
        this.createButtonOnClickListener = listener;
    }

    public void setCancelButtonOnClickListener(View.OnClickListener listener) {
        this.cancelButtonOnClickListener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Always show the soft keyboard
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_create_list_dialog);

        // Get edit text view for entering the list name
        this.titleTextView = findViewById(R.id.list_name_edit_text);

        // Setup the buttons
        this.cancelBtn = findViewById(R.id.cancel_btn);
        if (this.cancelButtonOnClickListener != null) {
            this.cancelBtn.setOnClickListener(this.cancelButtonOnClickListener);
        }

        this.createBtn = findViewById(R.id.create_btn);
        if (this.createButtonOnClickListener != null) {
            this.createBtn.setOnClickListener(this.createButtonOnClickListener);
        }
    }

    @Override
    public void onClick(View v) {}
}
