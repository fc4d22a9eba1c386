/*
 * One dialog layout holds four picker views for height, weight, birthday and gender, plus save and
 * discard buttons. The type given to the constructor chooses which picker stays visible. onCreate
 * looks up every view, then hides the other three pickers by setting them GONE, so a single layout
 * serves all four edits.
 */
package com.evralix.shopwellandroid.userProfile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.questionnaire.customViews.BirthdayPickerView;
import com.evralix.shopwellandroid.questionnaire.customViews.GenderPickerView;
import com.evralix.shopwellandroid.questionnaire.customViews.HeightPickerView;
import com.evralix.shopwellandroid.questionnaire.customViews.WeightPickerView;

public class PickerDialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public Button saveBtn, discardBtn;
    public HeightPickerView heightPickerView;
    public WeightPickerView weightPickerView;
    public BirthdayPickerView birthdayPickerView;
    public GenderPickerView genderPickerView;
    /**
     * Holds one of the constants below; it is stored at construction and read in onCreate, so
     * changing it after the dialog is created does not change which picker shows.
     */
    int type;
    public static final int HEIGHT = 0, WEIGHT = 1, BIRTHDAY = 2, GENDER = 3;

    public PickerDialog(Activity activity, int type) {
        super(activity);
        this.activity = activity;
        this.type = type;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker_dialog);
        // Each cast assumes the layout id maps to that custom view class; a mismatch in the layout
        // would throw ClassCastException here.
        heightPickerView = (HeightPickerView) findViewById(R.id.height_view);
        weightPickerView = (WeightPickerView) findViewById(R.id.weight_view);
        birthdayPickerView = (BirthdayPickerView) findViewById(R.id.birthday_view);
        genderPickerView = (GenderPickerView) findViewById(R.id.gender_view);
        saveBtn = (Button) findViewById(R.id.save_button);
        discardBtn = (Button) findViewById(R.id.discard_button);


        // Each case hides the three other pickers with GONE so they take no space; for example
        // type 1 (WEIGHT) leaves only weightPickerView shown. A value outside 0 to 3 matches no
        // case and leaves all four pickers visible.
        switch (type) {
            case HEIGHT:
                genderPickerView.setVisibility(View.GONE);
                weightPickerView.setVisibility(View.GONE);
                birthdayPickerView.setVisibility(View.GONE);
                break;
            case WEIGHT:
                genderPickerView.setVisibility(View.GONE);
                heightPickerView.setVisibility(View.GONE);
                birthdayPickerView.setVisibility(View.GONE);
                break;
            case BIRTHDAY:
                genderPickerView.setVisibility(View.GONE);
                heightPickerView.setVisibility(View.GONE);
                weightPickerView.setVisibility(View.GONE);
                break;
            case GENDER:
                birthdayPickerView.setVisibility(View.GONE);
                heightPickerView.setVisibility(View.GONE);
                weightPickerView.setVisibility(View.GONE);
                break;

        }


    }

    @Override
    public void onClick(View v) {

    }
}
