/*
 * Builds a bold number picker from its layout that shows two gender labels instead of numbers;
 * each constructor runs innit to set it up.
 */
package com.evralix.shopwellandroid.questionnaire.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shawnlin.numberpicker.NumberPicker;
import com.evralix.shopwellandroid.R;

public class GenderPickerView extends LinearLayout {

    public NumberPicker valuePicker;

    public GenderPickerView(Context context) {
        super(context);
        innit();
    }

    public GenderPickerView(Context context,AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public GenderPickerView(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit(){
        this.setDrawingCacheEnabled(true);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        
        inflate(getContext(), R.layout.gender_picker_view,this);

        valuePicker = findViewById(R.id.value_picker);
        //set the font for the units
        Typeface font = Typeface.DEFAULT_BOLD;
        valuePicker.setTypeface(font);


        String values[] = {"Male","Female"};


        valuePicker.setMinValue(1);
        valuePicker.setMaxValue(2);

        // Labels map onto the value range by position, so value 1 shows the first entry and value
        // 2 the second; the array length must equal max minus min plus one.
        valuePicker.setDisplayedValues(values);


    }
}
