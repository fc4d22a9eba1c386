package com.evralix.shopwellandroid.myproductfeed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evralix.shopwellandroid.R;

/**
 * Thanks the user after a vote for a partial product. Styled like ScoreRangesDialog; its cancel
 * button is the only way to close it, since the host turns off closing by an outside touch.
 */
public class VoteConfirmationDialog extends Dialog implements android.view.View.OnClickListener {

    public Button cancelBtn;

    public VoteConfirmationDialog(Context c) {
        super(c);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vote_confirmation_dialog);

        cancelBtn = findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {}
}
