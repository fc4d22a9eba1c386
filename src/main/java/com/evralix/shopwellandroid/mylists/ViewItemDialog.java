package com.evralix.shopwellandroid.mylists;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evralix.shopwellandroid.R;

/**
 * Offered on a long press on a list item: view the item's details, or cancel. The host sets the
 * buttons' listeners after show(), once onCreate has found them.
 */
public class ViewItemDialog extends Dialog implements View.OnClickListener {
    public Activity c;
    public Button viewItemBtn;
    public Button cancelBtn;

    public ViewItemDialog(Activity activity) {
        super(activity);
        this.c = activity;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_view_item_dialog);

        this.viewItemBtn = findViewById(R.id.view_item_button);
        this.cancelBtn = findViewById(R.id.cancel_btn);
    }
}
