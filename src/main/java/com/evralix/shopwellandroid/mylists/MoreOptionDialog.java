/*
 * Bottom-anchored options sheet with a set of option buttons and a cancel button, split into two
 * button groups. onCreate inflates the layout and turns the window into a full-width sheet pinned
 * to the bottom that uses the DialogAnimation style. It also caches every view in a public field,
 * where the caller can wire it up and show or hide it.
 */
package com.evralix.shopwellandroid.mylists;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;

public class MoreOptionDialog extends Dialog implements android.view.View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Button selectCharacterBtn;
    public Button choosePhotoBtn;
    public Button takePhotoBtn;
    public Button button1;
    public Button button2;
    public Button button3;
    public Button canceltBtn;
    public View line2;
    public int type = -1;
    public ConstraintLayout moreOptionButtonView;
    public ConstraintLayout photoOptionButtonView;

    public MoreOptionDialog(Activity activity) {
        super(activity);
        this.c = activity;
        type = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_character_option_dialog);

        Window window = this.getWindow();
        // Lets the window resize when the soft keyboard opens, rather than being covered by it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        WindowManager.LayoutParams wlp = window.getAttributes();

        // dimAmount only has an effect while FLAG_DIM_BEHIND is set; that flag is cleared below,
        // which leaves the content behind undimmed.
        wlp.dimAmount = 0.7f;
        // Full width, with the height wrapped to the buttons.
        window.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        wlp.gravity = Gravity.BOTTOM;
        wlp.windowAnimations = R.style.DialogAnimation;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // Writes the edited gravity, animation and flags back to the window; changes to wlp take
        // effect only through this call.
        window.setAttributes(wlp);

        this.moreOptionButtonView = findViewById(R.id.more_option_view);
        this.photoOptionButtonView = findViewById(R.id.photo_option_view);

        this.selectCharacterBtn = findViewById(R.id.select_character_button);
        this.choosePhotoBtn = findViewById(R.id.choose_photo_button);
        this.takePhotoBtn = findViewById(R.id.take_photo_button);
        // The fields button1 to button3 bind to the ids button2 to button4.
        this.button1 = findViewById(R.id.button2);
        this.button2 = findViewById(R.id.button3);
        this.button3 = findViewById(R.id.button4);
        this.canceltBtn = findViewById(R.id.cancel_button);

        this.line2 = findViewById(R.id.view13);
    }

    @Override
    public void onClick(View v) {
    }
}
