/*
 * Shows a five-choice mood picker and records the chosen mood. onCreateView registers this
 * fragment with the host activity, sets the title and MOOD state, and hides the nav bar.
 * onViewCreated binds the image views and attaches their click listeners. Each tap goes through
 * selectMood, which saves the index in Pref, shows matching help text, reveals the live chat
 * button, and sends the index through MobileAPI. MobileAPI calls back into processResult and the
 * AsyncResponse dialog hooks. pref and gson are created in onCreateView, so selectMood depends on
 * that having run first.
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;

public class MoodFragment extends Fragment implements AsyncResponse {

	private ImageView happyLayout;
	private ImageView goodLayout;
	private ImageView whateverLayout;
	private ImageView sadLayout;
	private ImageView awfulLayout;
	private Button liveChatButton;
	private TextView helpTextView;

	/**
	 * Request code given to MobileAPI, and returned as the code argument to processResult.
	 */
	private final int SET_MOOD = 4895;

	private Context context;
	private Pref pref;
	private Gson gson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_mood, container, false);
		// The application context outlives the activity, so keeping it in a field and in Pref does
		// not hold on to a destroyed activity.
		context = getContext().getApplicationContext();
		((EvraLixActivity)getActivity()).setCurrentFragment(this);
		// getSupportActionBar returns null when the activity has no action bar, and this catch
		// lets the view be created without a title.
		try {
			((EvraLixActivity)getActivity()).getSupportActionBar().setTitle("Mood");
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		pref = new Pref(context);
		gson = new Gson();
		((EvraLixActivity)getActivity()).setFragmentState(FragmentState.MOOD);
		((EvraLixActivity)getActivity()).tryInvalidateOptionsMenu();
		((EvraLixActivity)getActivity()).hideNavBar();
		return fragmentView;
	}

	@Override
	public void onViewCreated(View fragmentView, Bundle savedInstanceState) {
		super.onViewCreated(fragmentView, savedInstanceState);

		happyLayout = (ImageView)fragmentView.findViewById(R.id.happyImageView);
		goodLayout = (ImageView)fragmentView.findViewById(R.id.goodImageView);
		whateverLayout = (ImageView)fragmentView.findViewById(R.id.whateverImageView);
		sadLayout = (ImageView)fragmentView.findViewById(R.id.unhappyImageView);
		awfulLayout = (ImageView)fragmentView.findViewById(R.id.awfulImageView);
		liveChatButton = (Button)fragmentView.findViewById(R.id.liveChatButton);
		helpTextView = (TextView)fragmentView.findViewById(R.id.helpTextView);

		liveChatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				}, 250);

			}
		});

		// Each image maps to exactly one Mood constant, and selectMood handles the rest.
		happyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectMood(Mood.HAPPY);
			}
		});

		goodLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectMood(Mood.GOOD);
			}
		});

		whateverLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectMood(Mood.WHATEVER);
			}
		});

		sadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectMood(Mood.SAD);
			}
		});

		awfulLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectMood(Mood.AWFUL);
			}
		});
	}

	/**
	 * Declaration order is part of the contract, because selectMood sends ordinal plus one (HAPPY
	 * is 1, AWFUL is 5). Reordering these constants changes the values stored and sent.
	 */
	private enum Mood {
		HAPPY,
		GOOD,
		WHATEVER,
		SAD,
		AWFUL
	}

	private void selectMood(Mood mood) {
		// For example, SAD has ordinal 3 and becomes index 4.
		int moodIndex = mood.ordinal() + 1;
		// The choice is saved locally before the request is made, so the saved value does not
		// depend on the network reply.
		pref.setCurrentMood(moodIndex);

		switch(mood) {
			case HAPPY:
				helpTextView.setText(R.string.mood_great); break;
			case GOOD:
				helpTextView.setText(R.string.mood_good); break;
			case WHATEVER:
				helpTextView.setText(R.string.mood_ok); break;
			case SAD:
				helpTextView.setText(R.string.mood_sad); break;
			case AWFUL:
				helpTextView.setText(R.string.mood_bad); break;
		}
		// The chat button is shown only after a mood has been picked.
		liveChatButton.setVisibility(View.VISIBLE);

		MobileAPI api = new MobileAPI(this, SET_MOOD, "NOSHOW");
		// The one-based index is passed as the mood query parameter of the tracked-parameter
		// request.
		api.read("https://", "/profile/saveTrackedParameter?type=MOOD&mood=" + moodIndex);
	}

	@Override
	public void processResult(String result, int code) {
		// Only SET_MOOD requests come from this fragment, so the code is not checked and the reply
		// is just logged.
		Log.v("storeapp", result);
	}

	/**
	 * These callbacks are empty, so this screen shows no connection, server, timeout or sign-in
	 * handling for the mood request.
	 */
	@Override
	public void displayConnectionDialog() {

	}

	@Override
	public void displayServerDialog() {

	}

	@Override
	public void displayTimeoutDialog() {

	}

	@Override
	public void gotoSignIn() {

	}
}
