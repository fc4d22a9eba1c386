/*
 * Shows a feedback screen under a custom action bar titled Feedback, offering three actions: open
 * the tell-a-friend screen, compose an email using the address, subject and body held in string
 * resources, or show the rating dialog. Each handler takes a View, the signature used by layout
 * onClick handlers, and analytics is notified when the screen starts and stops.
 */
package com.evralix.shopwellandroid.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AppRater;
import com.evralix.shopwellandroid.util.EvraLixActivity;

public class Login_Feedback extends EvraLixActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides in from the right; actionbarBack plays the mirror pair when leaving.
		overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);

		// Actionbar
		final ActionBar actionBar = getSupportActionBar();
		// Hides the default icon and title so only the inflated actionbar_back view, with its own
		// Feedback title, is shown.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = (LayoutInflater) this.getLayoutInflater();
		View customView = inflater.inflate(R.layout.actionbar_back, null);
		TextView title = (TextView) customView.findViewById(R.id.action_title);
		title.setText("Feedback");
		actionBar.setCustomView(customView);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setIcon(android.R.color.transparent);
		pushTitle(customView.findViewById(R.id.title_holder), 58);
		// Actionbar


		setContentView(R.layout.activity_login_feedback);
	}

	public void openPage_TellaFriend(View v) {
		Intent intent = new Intent(Login_Feedback.this, Login_TellaFriend.class);
		startActivity(intent);
	}

    public void openPage_SendFeedback(View v) {
		Intent i = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL expects an array of addresses, hence the one-element array.
		i.putExtra(Intent.EXTRA_EMAIL,
				new String[]{getResources().getString(R.string.emailTo)});
		i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.emailSubject));
		i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.emailBody));
		// The text/plain type lets Android offer the apps that accept a plain text send.
		i.setType("text/plain");
		startActivity(i);
    }

	public void openPage_RateUs(View v) {
		AppRater.showRateDialog(Login_Feedback.this, null);
	}

	// Actionbar
	public void actionbarBack(View v){
		// Finishes first, then overrides the exit animation so the screen slides back out to the
		// right.
		finish();
		overridePendingTransition(R.anim.animation_enterleft, R.anim.animation_leaveright);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Report the activity start to Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
