/*
 * Offers a notifications choice between two round buttons, yes and later, then leaves onboarding
 * for the main tab screen. Tapping one circle turns it green with white text and turns the other
 * white with black text, so after the first tap exactly one looks chosen. The choice only changes
 * these visuals; next and cancel both call gotoMainTabBarScreen.
 */
package com.evralix.shopwellandroid.onboarding.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evralix.shopwellandroid.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class OBNotifyFragment extends OBBaseFragment {

    public ImageButton nextButton,cancelButton;
    private CircleImageView yesImage,laterImage;
    private TextView yesText,laterText;


    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstance) {
        View view = inflator.inflate(R.layout.fragment_obnotify,container,false);
        nextButton = (ImageButton) view.findViewById(R.id.next_button);
        cancelButton = (ImageButton)view.findViewById(R.id.cancel_button);

        yesImage = (CircleImageView)view.findViewById(R.id.yes_image);
        laterImage = (CircleImageView)view.findViewById(R.id.later_image);

        yesText = (TextView)view.findViewById(R.id.yes_text);
        laterText = (TextView)view.findViewById(R.id.later_text);

        // Moves each label to the end of its parent's drawing order so it is drawn over any
        // overlapping sibling.
        yesText.bringToFront();
        laterText.bringToFront();

        // Each listener sets all four views, so repeated taps on the same circle leave the state
        // unchanged.
        yesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesImage.setImageResource(R.drawable.green_circle_new);
                laterImage.setImageResource(R.drawable.white_circle);
                yesText.setTextColor(Color.WHITE);
                laterText.setTextColor(Color.BLACK);
            }
        });

        laterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                laterImage.setImageResource(R.drawable.green_circle_new);
                yesImage.setImageResource(R.drawable.white_circle);
                yesText.setTextColor(Color.BLACK);
                laterText.setTextColor(Color.WHITE);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMainTabBarScreen();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMainTabBarScreen();
            }
        });

        return view;
    }

}
