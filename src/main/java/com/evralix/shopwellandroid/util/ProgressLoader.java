/*
 * A dialog whose message can be set before or after it is shown: the constructor stores it,
 * onCreate applies it to the layout's text view, and setDisplayMessage updates both.
 */
package com.evralix.shopwellandroid.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.evralix.shopwellandroid.R;

/**
 * Loading dialog: a spinner with a message, shown while a call runs.
 */
public class ProgressLoader extends Dialog {

    private String message;
    private TextView messageTextView;

    public ProgressLoader(Context context, String message) {
        super(context);
        this.message = message;
        // Back presses and outside taps do not close it; the caller must dismiss it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_loader);
        messageTextView = (TextView) findViewById(R.id.progressLoaderMessage);
        messageTextView.setText(message);
    }

    public void setDisplayMessage(String message) {
        this.message = message;
        // Before onCreate the view does not exist yet; the stored message is applied when it is
        // created.
        if (messageTextView != null) {
            messageTextView.setText(message);
        }
    }
}
