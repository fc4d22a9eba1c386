/*
 * Settings screen that shows the user's mail and health-news subscriptions as checkboxes and sends
 * each change to the server. Each tap flips its checkbox first, then sends the new value through
 * MobileAPI, then clears the "MAIN" pref set. The forward action asks for confirmation before it
 * opens the sign-out screen. The screen reports start and stop to Google Analytics.
 */
package com.evralix.shopwellandroid.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;

public class Login_Settings extends EvraLixActivity implements AsyncResponse {

	private CheckBox emailOptIn, healthNewsOptIn;
	private MobileAPI map;
	private Pref pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);
		setContentView(R.layout.activity_login_settings);

		pref = new Pref(this);

		emailOptIn = (CheckBox) findViewById(R.id.emailSubCheckBox);
		healthNewsOptIn = (CheckBox) findViewById(R.id.healthNewsSubCheckBox);

		// The box is only ever checked here; a stored false leaves it in the layout's default
		// state.
		if (pref.getStoredSubscribe()) {
			emailOptIn.setChecked(true);
		}

		healthNewsOptIn.setChecked(pref.getStoredHealthNewsFlag());

	}

	/**
	 * Re-reads the stored prefs and restores only the email box; the health-news box is left as it
	 * is.
	 */
	public void setSavedPreferences() {

		pref = new Pref(this);

		emailOptIn = (CheckBox) findViewById(R.id.emailSubCheckBox);

		if (pref.getStoredSubscribe()) {
			emailOptIn.setChecked(true);
		}
	}

	public void actionbarBack(View v) {

		finish();
		overridePendingTransition(R.anim.animation_enterleft, R.anim.animation_leaveright);
	}

	public void openPage_ReceiveEmail(View v) {

		// The request carries the box's new state, so a checked box becomes unchecked and sends
		// subscribe=false. Unlike health news, no local subscribe flag is written here.
		if (emailOptIn.isChecked()) {
			emailOptIn.setChecked(false);

			map = new MobileAPI(this, "Saving settings");
			map.read("https://", "/user/updateMobile.json?subscribe=false");

		} else {

			emailOptIn.setChecked(true);

			map = new MobileAPI(this, "Saving settings");
			map.read("https://", "/user/updateMobile.json?subscribe=true");
		}

		// clear main pref set
		pref.clearPrefSet("MAIN");
	}

	public void openPage_HealthNewsOptIn(View v) {

		if (healthNewsOptIn.isChecked()) {
			healthNewsOptIn.setChecked(false);

			map = new MobileAPI(this, "Saving settings");
			map.read("https://", "/user/updateMobile.json?healthnews_notification=false");

			// The local flag is saved as soon as the request is sent. processResult ignores the
			// reply, so the box and the flag keep the new value whatever the server returns.
			pref.setStoredHealthNewsFlag(false);

		} else {

			healthNewsOptIn.setChecked(true);

			map = new MobileAPI(this, "Saving settings");
			map.read("https://", "/user/updateMobile.json?healthnews_notification=true");

			pref.setStoredHealthNewsFlag(true);
		}

		// clear main pref set
		pref.clearPrefSet("MAIN");
	}

	public void openPage_Feedback(View v) {

		Intent intent = new Intent(this, Login_Feedback.class);
		startActivity(intent);

	}

	public void openPage_PrivacyPolicy(View v) {

	}

	public void openPage_TermsOfService(View v) {

	}

	public void actionbarForward(View v) {

		displayLogOutDialog(v, this);
	}

	protected void displayLogOutDialog(View v, Context c) {

		final Dialog dialog = new Dialog(this, R.style.CustomDialog);

		// Touching outside the dialog does not close it, so the user has to pick yes or no.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_login_signout);

		TextView yes = (TextView) dialog.findViewById(R.id.textViewYES);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent intent = new Intent(Login_Settings.this, Login_Signout.class);
				startActivity(intent);
				// Finishing after starting sign-out takes this screen off the back stack.
				finish();

			}
		});

		TextView no = (TextView) dialog.findViewById(R.id.textViewNO);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void processResult(String results, int tag) {

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Paired with reportActivityStop in onStop so Analytics can time the visible session.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
