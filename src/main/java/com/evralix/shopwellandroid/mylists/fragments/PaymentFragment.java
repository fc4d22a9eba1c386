/*
 * Shows a payment form whose expiration field switches between two modes. Tapping the expiry text
 * reveals a month-and-year picker and hides the CVV, save-info and divider views; the Next button
 * reverses that and writes the chosen month and year into the expiry text. The flag field records
 * that the picker has been opened, so Next copies a date only after that has happened. The click
 * listeners refer to fields such as expTextView and datePicker that are assigned further down in
 * onCreateView, which works because no click can arrive before the method returns.
 */
package com.evralix.shopwellandroid.mylists.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.R;

import java.util.Calendar;

public class PaymentFragment extends Fragment {
    private DatePicker datePicker;
    private TextView exp;
    private TextView expTextView;
    private TextView cvv;
    private TextView saveCreditInfo;
    private ImageView checkBtn;
    private EditText cvvEdit;
    private Button nextBtn;
    public Button purchaseBtn;
    public RelativeLayout selectedDateBackground;
    /**
     * Set to true when the picker is first opened and never reset, so every later press of Next
     * copies the picker's date.
     */
    boolean flag = false;

    public PaymentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_payment, container, false);
        final View line = view.findViewById(R.id.view7);
        final View line2 = view.findViewById(R.id.view8);
        cvv = (TextView) view.findViewById(R.id.textView24);
        saveCreditInfo = (TextView) view.findViewById(R.id.saveCreditInfo);
        checkBtn = (ImageView) view.findViewById(R.id.checkBox);
        cvvEdit = (EditText) view.findViewById(R.id.cvv);

        purchaseBtn = (Button) view.findViewById(R.id.purchaseBtn);
        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        nextBtn = (Button) view.findViewById(R.id.nextBtn);
        // Next starts hidden and is visible only while the picker is showing.
        nextBtn.setVisibility(View.GONE);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.setVisibility(View.GONE);
                selectedDateBackground.setVisibility(View.GONE);
                nextBtn.setVisibility(View.GONE);
                cvv.setVisibility(View.VISIBLE);
                checkBtn.setVisibility(View.VISIBLE);
                saveCreditInfo.setVisibility(View.VISIBLE);
                cvvEdit.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                expTextView.setText("Exp");

                if (flag) {
                    // getMonth is zero-based, so the display adds one: month index 2 appears as 3,
                    // followed by a slash and the year. The day value is read but not shown.
                    final int year = datePicker.getYear();
                    final int month = datePicker.getMonth();
                    final int day = datePicker.getDayOfMonth();
                    exp.setText((month + 1) + "/" + year);
                }

            }
        });


        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        datePicker.setVisibility(View.GONE);
        selectedDateBackground = (RelativeLayout) view.findViewById(R.id.selected_date_background);
        selectedDateBackground.setVisibility(View.GONE);
        // Starts the picker at today's year, month and day. The change listener does nothing, so
        // the date is read only when Next is pressed.
        datePicker.init(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        });
        // Hide the system day spinner so only month and year can be picked
        int resId = Resources.getSystem().getIdentifier("day", "id", "android");
        // getIdentifier returns 0 when no such id exists, and findViewById returns null if the
        // picker has no view with that id; in either case the day spinner is simply left visible.
        if (resId != 0) {
            View dayPicker = datePicker.findViewById(resId);
            if (dayPicker != null) {
                dayPicker.setVisibility(View.GONE);
            }
        }
        expTextView = (TextView) view.findViewById(R.id.textView23);
        exp = (TextView) view.findViewById(R.id.exp);
        exp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expTextView.setText("Expiration Date:");
                datePicker.setVisibility(View.VISIBLE);
                selectedDateBackground.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.VISIBLE);
                cvv.setVisibility(View.GONE);
                checkBtn.setVisibility(View.GONE);
                saveCreditInfo.setVisibility(View.GONE);
                cvvEdit.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                flag = true;
            }
        });


        return view;
    }

}
