/*
 * Onboarding screen where the user picks a gender by tapping one of three circular images. Each
 * tap highlights the chosen image, resets the other two to their default drawables, shows only the
 * chosen label and records a code in gender. It then moves straight to SelectDateOfBirthFragment,
 * passing the code as the "gender" argument. The Next button makes the same move, but only once a
 * gender has been chosen. The date-of-birth screen sends the code to the server along with the
 * birthday.
 */
package com.evralix.shopwellandroid.login.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.util.SWPrefereneces;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectGenderFragment extends SWBaseFragment {

    public ImageButton nextButton;
    private CircularImageView otherImage, maleImage, femaleImage;
    private TextView otherText, maleText, femaleText;
    private SWPrefereneces prefereneces;
    /**
     * Gender code passed onward: "m", "f" or "other", or null until an image is tapped.
     */
    String gender = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_gender, container, false);
        prefereneces = new SWPrefereneces(getContext());
        nextButton = (ImageButton) view.findViewById(R.id.next_button);
        otherImage = (CircularImageView) view.findViewById(R.id.other_image);
        maleImage = (CircularImageView) view.findViewById(R.id.male_image);
        femaleImage = (CircularImageView) view.findViewById(R.id.female_image);
        otherText = (TextView) view.findViewById(R.id.other_text);
        maleText = (TextView) view.findViewById(R.id.male_text);
        femaleText = (TextView) view.findViewById(R.id.female_text);

        // Labels are raised above the overlapping images and stay hidden until their own image is
        // chosen.
        otherText.bringToFront();
        maleText.bringToFront();
        femaleText.bringToFront();
        femaleText.setVisibility(View.GONE);
        maleText.setVisibility(View.GONE);
        otherText.setVisibility(View.GONE);

        // Each image follows the same pattern. For example, tapping male sets its image to the
        // green circle, restores the female and other drawables, shows only the male label in
        // white, sets gender to "m" and navigates. This image uses the code "other".
        otherImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                otherImage.setImageResource(R.drawable.green_circle_new);
                maleImage.setImageResource(R.drawable.male_image);
                femaleImage.setImageResource(R.drawable.female_image);

                otherText.setVisibility(View.VISIBLE);
                otherText.setTextColor(Color.WHITE);
                femaleText.setVisibility(View.GONE);
                maleText.setVisibility(View.GONE);
                gender = "other";
                gotoNextScreen();
            }
        });
        maleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                maleImage.setImageResource(R.drawable.green_circle_new);
                otherImage.setImageResource(R.drawable.other_gender_image);
                femaleImage.setImageResource(R.drawable.female_image);

                maleText.setVisibility(View.VISIBLE);
                maleText.setTextColor(Color.WHITE);
                femaleText.setVisibility(View.GONE);
                otherText.setVisibility(View.GONE);
                gender = "m";
                gotoNextScreen();
            }
        });
        femaleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                femaleImage.setImageResource(R.drawable.green_circle_new);
                maleImage.setImageResource(R.drawable.male_image);
                otherImage.setImageResource(R.drawable.other_gender_image);

                femaleText.setVisibility(View.VISIBLE);
                femaleText.setTextColor(Color.WHITE);
                maleText.setVisibility(View.GONE);
                otherText.setVisibility(View.GONE);
                gender = "f";
                gotoNextScreen();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without this check, SelectDateOfBirthFragment would receive a null gender
                // argument.
                if (gender == null) {
                    displaySimpleDialog("Alert!", "Please select your gender");
                } else {
                    gotoNextScreen();
                }
            }
        });

        return view;
    }

    private void updateUserGender() {
        SWNetworkLayer.getSharedInstance().updateUserProfile(null, null, null, gender, null, null, null, null, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errorResponse, int responseStatusCode) {
                hideLoadingIndicator();
                if (errorResponse != null) {
                    try {
                        displaySimpleDialog("Error!", errorResponse.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    JSONObject user = (JSONObject) response;
                    prefereneces.storeUserProfile(user);
                    logEvent("Onboarding: Gender Submitted", null);
                    gotoNextScreen();
                }
            }
        });
    }

    /**
     * Replaces the content of fragment_container with a new date-of-birth fragment that carries
     * the gender. The transaction is added to the back stack under "SelectDOBFragment", so Back
     * returns here.
     */
    private void gotoNextScreen() {

        SelectDateOfBirthFragment selectDateOfBirthFragment = new SelectDateOfBirthFragment();
        // getFragmentManager() must be non-null, so this method works only while the fragment is
        // attached.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("gender", gender);
        selectDateOfBirthFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_container, selectDateOfBirthFragment);
        fragmentTransaction.addToBackStack("SelectDOBFragment");
        // commitAllowingStateLoss commits even after the activity has saved its state. In that
        // case the transaction is not kept if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected String getScreenEventViewName() {
        return "Onboarding: Gender";
    }
}
