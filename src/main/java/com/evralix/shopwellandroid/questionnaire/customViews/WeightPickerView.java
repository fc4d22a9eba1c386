/*
 * Lets the user enter a weight with a bold value picker and a bold unit picker whose value 1 or 2
 * selects pounds or kilograms. Changing the unit calls setDataSourcesOfPickersForType with the
 * picker's new value. That call replaces the value range and resets the selection, so a weight
 * picked before switching is not converted. innit loads the pound range first and selects that
 * unit.
 */
package com.evralix.shopwellandroid.questionnaire.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shawnlin.numberpicker.NumberPicker;
import com.evralix.shopwellandroid.R;

public class WeightPickerView extends LinearLayout {

    public NumberPicker valuePicker;
    public NumberPicker typePicker;

    public static final int VALUES_TYPE_LB = 1;
    public static final int VALUES_TYPE_KG = 2;

    public WeightPickerView(Context context) {
        super(context);
        innit();
    }

    public WeightPickerView(Context context,AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public WeightPickerView(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }

    public void innit(){
        this.setDrawingCacheEnabled(true);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        inflate(getContext(), R.layout.weight_picker_view,this);

        valuePicker = findViewById(R.id.value_picker);
        //set the font for the units
        Typeface font = Typeface.DEFAULT_BOLD;
        valuePicker.setTypeface(font);

        typePicker = findViewById(R.id.type_picker);
        //set the font for the units
        font = Typeface.DEFAULT_BOLD;
        typePicker.setTypeface(font);

        setDataSourcesOfPickersForType(VALUES_TYPE_LB);

        typePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setDataSourcesOfPickersForType(newVal);
            }
        });



        String values[] = {"lb","kg"};


        typePicker.setMinValue(1);
        typePicker.setMaxValue(2);

        typePicker.setDisplayedValues(values);
        typePicker.setValue(1);
    }

    /**
     * Pounds span 1 to 800 and start at 100; kilograms span 1 to 362 and start at 45. Any other
     * type leaves the picker unchanged. Setting the maximum first keeps it above the old minimum
     * of 1 in either switch.
     */
    private void setDataSourcesOfPickersForType(int type) {
        if(type==VALUES_TYPE_LB) {
            valuePicker.setMaxValue(800);
            valuePicker.setMinValue(1);
            valuePicker.setValue(100);
        }else{
            if(type==VALUES_TYPE_KG) {
                valuePicker.setMaxValue(362);
                valuePicker.setMinValue(1);
                valuePicker.setValue(45);
            }
        }
    }
}
