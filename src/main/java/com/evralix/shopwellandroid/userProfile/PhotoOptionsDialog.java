/*
 * A full-width dialog anchored to the bottom of the screen that offers photo and character
 * options. onCreate inflates the layout, reshapes the window and then looks up four buttons into
 * public fields.
 */
package com.evralix.shopwellandroid.userProfile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evralix.shopwellandroid.R;

public class PhotoOptionsDialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public Button choosePhotoBtn, takePhotoBtn, canceltBtn, selectCharacterBtn;

    public PhotoOptionsDialog(Activity activity) {
        super(activity);
        this.activity = activity;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_character_option_dialog);

        // wlp is the window's own attribute object; gravity, animation style and flags changed on
        // it take effect through the setAttributes call below, while setLayout makes the window
        // full width and as tall as its content.
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        wlp.gravity = Gravity.BOTTOM;
        wlp.windowAnimations = R.style.DialogAnimation;
        // With FLAG_DIM_BEHIND cleared, the 0.7 dimAmount set above does not darken the activity
        // behind the dialog.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        selectCharacterBtn = (Button) findViewById(R.id.select_character_button);

        choosePhotoBtn = (Button) findViewById(R.id.choose_photo_button);

        takePhotoBtn = (Button) findViewById(R.id.take_photo_button);

        canceltBtn = (Button) findViewById(R.id.cancel_button);


    }

    @Override
    public void onClick(View v) {

    }
}
