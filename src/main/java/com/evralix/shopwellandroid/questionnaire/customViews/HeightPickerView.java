/*
 * Lets the user enter a height with two bold value pickers and a bold unit picker. The unit picker
 * holds 1 or 2, matching the type constants, and its change listener passes that raw value to
 * setDataSourcesOfPickersForType, which swaps the ranges and defaults of the value pickers. innit
 * installs the feet-and-inches data before the listener and labels exist, then selects that unit.
 */
package com.evralix.shopwellandroid.questionnaire.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shawnlin.numberpicker.NumberPicker;
import com.evralix.shopwellandroid.R;

public class HeightPickerView extends LinearLayout {

    public NumberPicker valueOnePicker;
    public NumberPicker valueTwoPicker;
    public NumberPicker typePicker;

    /**
     * These values must match the unit picker's range and label order, because its raw value is
     * used directly as the type.
     */
    public static final int VALUES_TYPE_INCHES = 1;
    public static final int VALUES_TYPE_CENTIMETERS = 2;

    public HeightPickerView(Context context) {
        super(context);
        innit();
    }

    public HeightPickerView(Context context,AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public HeightPickerView(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit(){
        this.setDrawingCacheEnabled(true);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        inflate(getContext(), R.layout.height_picker_view,this);

        valueOnePicker = findViewById(R.id.value_one_picker);
        //set the font for the units
        Typeface font = Typeface.DEFAULT_BOLD;
        valueOnePicker.setTypeface(font);

        valueTwoPicker = findViewById(R.id.value_two_picker);
        //set the font for the units
        font = Typeface.DEFAULT_BOLD;
        valueTwoPicker.setTypeface(font);

        typePicker = findViewById(R.id.type_picker);
        //set the font for the units
        font = Typeface.DEFAULT_BOLD;
        typePicker.setTypeface(font);

        setDataSourcesOfPickersForType(VALUES_TYPE_INCHES);

        typePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setDataSourcesOfPickersForType(newVal);
            }
        });



        String values[] = {"ft & in","cms"};


        typePicker.setMinValue(1);
        typePicker.setMaxValue(2);

        typePicker.setDisplayedValues(values);
        typePicker.setValue(1);

    }

    /**
     * In centimetres the first picker spans 1 to 302 and starts at 150, and the second is hidden
     * with INVISIBLE, which keeps its space in the layout. In feet and inches the first picker
     * spans 4 to 9 and starts at 5, and the second spans 0 to 11 and starts at 0. Setting the
     * maximum first keeps it at or above the old minimum in both switches; for example, 9 stays
     * above the centimetre minimum of 1.
     */
    private void setDataSourcesOfPickersForType(int type) {

        if(type==VALUES_TYPE_CENTIMETERS) {
            valueOnePicker.setMaxValue(302);
            valueOnePicker.setMinValue(1);
            valueOnePicker.setValue(150);
            valueTwoPicker.setVisibility(View.INVISIBLE);

        }
        if(type==VALUES_TYPE_INCHES){
            valueOnePicker.setMaxValue(9);
            valueOnePicker.setMinValue(4);
            valueOnePicker.setValue(5);

            valueTwoPicker.setVisibility(View.VISIBLE);
            valueTwoPicker.setMaxValue(11);
            valueTwoPicker.setMinValue(0);
            valueTwoPicker.setValue(0);
        }

    }
}
