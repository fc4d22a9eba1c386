/*
 * Settings screen offering three actions: opening the tell-a-friend activity, showing the
 * app-rating dialog and composing a feedback email. On creation it resets the user's flagged-avoid
 * state, registers itself with the activity under SETTINGS_FEEDBACK and sets the toolbar title.
 * The feedback email is an ACTION_SEND intent. Its body is the string resource followed by the
 * stored account ID, app version and build, OS release and SDK level, and a device name built by
 * getDeviceName and capitalize.
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.login.Login_TellaFriend;
import com.evralix.shopwellandroid.util.AppRater;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;

public class FeedbackFragment extends Fragment {

    Pref pref;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View myView = inflater.inflate(R.layout.activity_login_feedback, container, false);

        // Reset the flagged avoid state of the User object
        User.getInstance().resetFlaggedAvoid();

        // The application context outlives this fragment; it backs Pref and the package-manager
        // lookup in openPage_SendFeedback.
        context = this.getContext().getApplicationContext();

        ((EvraLixActivity) getActivity()).setCurrentFragment(this);

        // ------------------- Set toolbar title --------------- //

        try {
            ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Send Feedback");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        pref = new Pref(context);
        ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.SETTINGS_FEEDBACK);
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        return myView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Get Layouts
        RelativeLayout tellFriendRelativeLayout = (RelativeLayout) view.findViewById(R.id.tellFriendRelativeLayout);
        tellFriendRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), Login_TellaFriend.class);
                startActivity(intent);
            }
        });

        RelativeLayout rateUsRelativeLayout = (RelativeLayout) view.findViewById(R.id.rateUsRelativeLayout);
        rateUsRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppRater.showRateDialog(getActivity(), null);
            }
        });

        RelativeLayout feedbackRelativeLayout = (RelativeLayout) view.findViewById(R.id.feedbackRelativeLayout);
        feedbackRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPage_SendFeedback();
            }
        });
    }

    public void openPage_SendFeedback()
    {
        String versionName = "";
        String versionCode = "";

        // Composing Email Message
        String emailTo = getResources().getString(R.string.emailTo);
        String emailSubject = getResources().getString(R.string.emailSubject);
        String emailBody = getResources().getString(R.string.emailBody);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

        // If the lookup fails, versionName and versionCode stay empty, so the body reads "Version
        // " and "Build " with nothing after them.
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode + "";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Get User Account ID
        String accountIDString = "Account ID: " + pref.getStoredUser();
        // The account line is appended straight onto the resource text with no separator, so any
        // line break before it must come from the resource string itself.
        emailBody = emailBody + accountIDString;
        emailBody = emailBody + "\nVersion " + versionName + "\nBuild " + versionCode;

        String platformString = "\nPlatform: Android";
        String OSVersionString =  "\nOS Version: " + android.os.Build.VERSION.RELEASE + ", code " +  android.os.Build.VERSION.SDK_INT;
        String deviceModelString = "\nDevice Model #: " + getDeviceName();

        emailBody = emailBody + platformString;
        emailBody = emailBody + OSVersionString;
        // For example, Android 13 at SDK 33 on a device from maker "maker", model "x1" appends
        // "\nPlatform: Android\nOS Version: 13, code 33\nDevice Model #: Maker x1".
        emailBody = emailBody + deviceModelString;

        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        emailIntent.setType("text/plain");

        this.startActivity(emailIntent);
    }

    /**
     * If the model already starts with the manufacturer, only the model is used and fully
     * capitalized ("maker phone" becomes "Maker Phone"); otherwise the capitalized manufacturer is
     * prefixed and the model is left as is ("Maker x1 lite").
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    // Upper-cases the first letter of every whitespace-separated word
    private static String capitalize(String s) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        String result = "";
        boolean capitalizeNext = true;
        for (char c : chars) {
            // The flag is cleared only by a letter, so leading digits do not use it up: "3g phone"
            // becomes "3G Phone".
            if (capitalizeNext && Character.isLetter(c)) {
                result = result + Character.toUpperCase(c);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                result = result + c;
            }
        }
        return result;
    }
}
