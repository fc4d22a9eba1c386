/*
 * Shows a screen with the app's version name and version code, and gives SWBaseFragment a fixed
 * screen label.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.util.SWUtils;

public class AppInfoFragment extends SWBaseFragment {

    TextView versionTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_info, container, false);
        versionTextView = (TextView) view.findViewById(R.id.version_text_view);

        // For version name 2.4 and version code 57 the text reads VERSION 2.4(57).
        String text = String.format("VERSION %s(%d)", SWUtils.getAppVersionName(), SWUtils.getAppVersionCode());
        versionTextView.setText(text);

        return view;
    }

    @Override
    protected String getScreenEventViewName() {
        return "Profile: Settings App Info";
    }
}
