/*
 * Dialog with a post-comment button: onCreate inflates post_comment_dialog and routes the button's
 * click to onClick, which dismisses the dialog.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evralix.shopwellandroid.R;

public class PostACommentDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Button commentBtn;

    public PostACommentDialog(Activity a) {
        super(a);
        this.c = a;
    }

    /**
     * The dialog is dismissed whichever view was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.post_comment_button) {
            dismiss();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_comment_dialog);
        // The layout must contain post_comment_button, or registering the listener fails.
        commentBtn = (Button) findViewById(R.id.post_comment_button);
        commentBtn.setOnClickListener(this);
    }
}
