package com.evralix.shopwellandroid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.profile.Profile_Avoids;
import com.evralix.shopwellandroid.profile.Profile_Demographics;
import com.evralix.shopwellandroid.profile.Profile_DontWants;
import com.evralix.shopwellandroid.profile.Profile_Goals;
import com.evralix.shopwellandroid.profile.Profile_Wants;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.LinkedFamilyMember;
import com.evralix.shopwellandroid.util.Pref;

/**
 * Edits a profile from ProfileFragment: the linked family member named by "familyName", or the
 * user's own profile when no name is given. Each part (age and gender, goals, wants, don't wants,
 * avoids) opens its Profile_* screen, which is given the member's stored JSON under
 * "linkedFamilyMember" as Profile does.
 */
public class ProfileEditFragment extends Fragment {

    private String familyName;
    // JSON of the linked member being edited; null edits the user's own profile
    private String linkedFamilyMember;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);

        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        try {
            ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Edit Profile");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            familyName = args.getString("familyName");
        }

        // The linked profiles stored from the last mobileIndex hold the member's JSON
        if (familyName != null) {
            Gson gson = new Gson();
            for (String json : new Pref(getContext()).getLinkedProfilesStr()) {
                LinkedFamilyMember member = gson.fromJson(json, LinkedFamilyMember.class);
                if (member != null && familyName.equals(member.getName())) {
                    linkedFamilyMember = json;
                }
            }
        }

        TextView nameTextView = (TextView) view.findViewById(R.id.profileNameTextView);
        nameTextView.setText(familyName != null ? familyName : "Me");

        setPageClickListener(view.findViewById(R.id.demographicsButton), Profile_Demographics.class);
        setPageClickListener(view.findViewById(R.id.goalsButton), Profile_Goals.class);
        setPageClickListener(view.findViewById(R.id.wantsButton), Profile_Wants.class);
        setPageClickListener(view.findViewById(R.id.dontWantsButton), Profile_DontWants.class);
        setPageClickListener(view.findViewById(R.id.avoidsButton), Profile_Avoids.class);
    }

    private void setPageClickListener(View button, final Class<?> page) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), page);
                if (linkedFamilyMember != null) {
                    i.putExtra("linkedFamilyMember", linkedFamilyMember);
                }
                startActivity(i);
            }
        });
    }
}
