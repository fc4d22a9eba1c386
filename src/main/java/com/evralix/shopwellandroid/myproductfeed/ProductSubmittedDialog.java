/*
 * Untitled confirmation dialog laid out as a full-width strip anchored near the bottom-left of the
 * screen, sliding in with the dialog animation style.
 */
package com.evralix.shopwellandroid.myproductfeed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evralix.shopwellandroid.R;

public class ProductSubmittedDialog extends Dialog implements android.view.View.OnClickListener {

    public ProductSubmittedDialog(Context c) {
        super(c);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_submitted_dialog);

        Window window = this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;

        // Full screen width, with height sized to the layout's content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // With bottom gravity, y is the offset in pixels up from the bottom edge.
        wlp.y = 170;   //y position
        wlp.windowAnimations = R.style.DialogAnimation;

        // Clearing the dim-behind flag leaves the screen behind undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // Pushes the edited parameters back to the window.
        window.setAttributes(wlp);
    }

    @Override
    public void onClick(View view) {
    }
}
