package com.evralix.shopwellandroid.login;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.LoginApiClientManager;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;

/**
 * Restores a session from whichever credential is stored: email and password first, then a stored
 * Google token, otherwise the user is sent to the sign-in screen.
 */
public class Login_Reauthenticate implements AsyncResponse, GoogleApiClient.OnConnectionFailedListener {

	private Context context;
	private Pref pref;
	private MobileAPI map;

	private GoogleApiClient mGoogleApiClient;

	public Login_Reauthenticate(Context context) {

		this.context = context;
		pref = new Pref(context);

		mGoogleApiClient = LoginApiClientManager.getInstance().getGoogleApiClient();
	}

	public void reauthenticate() {

		// Both stored user and password must be non-empty, and this path wins even when a Google
		// token is also stored.
		if (!"".equals(pref.getStoredUser()) && !"".equals(pref.getStoredPw())) {
			
			//set cached user flag to true
			Global.setCachedUser(true);
			
			//re-athenticate with email/pass credentials
			map = new MobileAPI((AsyncResponse) context, 6000, "NOSHOW", false, "");
			// Results go to the context cast to AsyncResponse, not to this object, so the context
			// must implement AsyncResponse.
			map.read(pref.getStoredUser(), pref.getStoredPw());

		} else if (!"".equals(pref.getStoredGoogleAccessToken())) {

			//set cached user flag to true
			Global.setCachedUser(true);
			
			Log.v("evralix", "reauth google fired");

			OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi
					.silentSignIn(mGoogleApiClient);
			if (opr.isDone()) {
				Log.v("evralix", "Got google cached sign-in STILL CACHED");

				// If the user's cached credentials are valid, the OptionalPendingResult will be
				// "done" and the GoogleSignInResult will be available instantly.

				GoogleSignInResult result = opr.get();
				handleGoogleLoginResult(result);
			} else {
				Log.v("evralix", "Got google cached sign-in");

				// Otherwise the silent sign-in runs asynchronously, so poll for its result.

				long endtime = System.currentTimeMillis() + 5000;

				// Sleeps 100 ms per pass with a 5000 ms deadline, so about 50 passes at most; an
				// interrupted sleep skips the deadline check for that pass.
				while (!opr.isDone()) {

					// wait until we get an end result
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						continue;
					}

					// only continue up to 5 sec
					if (System.currentTimeMillis() > endtime)
						break;

				}

				// Past the deadline with no result, the stored user is cleared and the user goes to
				// sign-in.
				if (opr.isDone()) {

					GoogleSignInResult result = opr.get();
					handleGoogleLoginResult(result);
				} else {
					pref.setStoredUser("");
					gotoSignIn();
				}

			}
		} else {
			// The stored user is cleared before redirecting, so a later reauthenticate will not
			// take the password path.
			pref.setStoredUser("");
			gotoSignIn();
		}

	}

	@Override
	public void processResult(String results, int tag) {

		Log.v("evralix", "reauthenticate result is " + results);

	}

	@Override
	public void displayConnectionDialog() {
		((EvraLixActivity) context).displayConnectionDialog();
	}

	@Override
	public void displayTimeoutDialog() {
		((EvraLixActivity) context).displayTimeoutDialog();
	}

	@Override
	public void displayServerDialog() {
		((EvraLixActivity) context).displayServerDialog();
	}

	/**
	 * These callbacks require the context to be a EvraLixActivity.
	 */
	@Override
	public void gotoSignIn() {
		((EvraLixActivity) context).gotoSignIn();

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	private void handleGoogleLoginResult(GoogleSignInResult result) {

		Log.v("evralix", "handleSignInResult:" + result.isSuccess());

		if (result.isSuccess()) {

			GoogleSignInAccount acct = result.getSignInAccount();

			// A null or empty ID token counts as a failed sign-in, so the stored user is cleared
			// and the user goes to sign-in.
			if (acct.getIdToken() == null || acct.getIdToken().length() <= 0) {
				Log.v("evralix", "invalid access token is null");
				Toast.makeText(context, "Invalid Google access token", Toast.LENGTH_SHORT).show();

				pref.setStoredUser("");
				gotoSignIn();

			} else {

				// The email is stored only when present; otherwise the earlier stored user stays.
				if (acct.getEmail() != null) {
					pref.setStoredUser(acct.getEmail());
					Log.v("evralix", "acct get email :" + acct.getEmail());
				}

				Log.v("evralix", "access token received");

				// sign in to the API with the Google ID token
				map = new MobileAPI((AsyncResponse) context, 8500,
						"Signing in...", false, "");
				map.read(acct.getIdToken());
			}
		} else {
			Log.v("evralix", "error result is failure");
			Toast.makeText(context, "Error connecting google account " + result.getStatus(),
					Toast.LENGTH_SHORT).show();
			pref.setStoredUser("");

			gotoSignIn();

		}
	}

}
