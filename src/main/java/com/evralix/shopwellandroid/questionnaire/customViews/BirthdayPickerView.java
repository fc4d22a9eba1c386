/*
 * Wraps a date picker, inflated from its own layout, that is limited to plausible birth dates.
 * Every constructor runs innit, which sets the earliest date to 1 January 1901 and the latest to
 * two years before the current moment. It then preselects 1 January of the year 25 years back.
 */
package com.evralix.shopwellandroid.questionnaire.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evralix.shopwellandroid.R;

import java.util.Calendar;

public class BirthdayPickerView extends ConstraintLayout {

    public DatePicker datePicker;

    public BirthdayPickerView(Context context) {
        super(context);
        innit();
    }

    public BirthdayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public BirthdayPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }


    public void innit(){
        this.setDrawingCacheEnabled(true);
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        inflate(getContext(), R.layout.date_picker_view,this);

        datePicker = findViewById(R.id.date_picker);

        Calendar calendar = Calendar.getInstance();
        //set the min date to be 01/01/1901
        calendar.set(1901,0,1);
        // Calendar months are zero-based, so month 0 is January; the hour, minute and second
        // fields keep the current time of day.
        datePicker.setMinDate(calendar.getTimeInMillis());
        //set the max date to be two years less than today's date
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.YEAR,-2);
        // Resetting to now before subtracting discards the 1901 value, so the maximum keeps
        // today's month and day two years earlier.
        datePicker.setMaxDate(calendar.getTimeInMillis());

        //compute a date 25 years less than today's date, on the 1st of january
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.YEAR,-25);
        calendar.set(Calendar.MONTH,0);
        calendar.set(Calendar.DAY_OF_MONTH,1);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

}
