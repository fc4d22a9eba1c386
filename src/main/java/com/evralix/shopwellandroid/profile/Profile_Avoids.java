/*
 * Lets the user tick avoid preferences, either for their own profile held in Pref or for a linked
 * family member passed as JSON in the intent. onCreate picks whose selected ids to use, and
 * getAvoidsFromBackend stores them before requesting the full preference list. processResult
 * caches the three preference categories in ProfileCache and builds the list from the avoid
 * category, ticking the stored ids. Row clicks toggle the tick, add or remove the id in the
 * matching store and set the profile-update flag. Back posts the user's own changes through nav,
 * while forward runs UpdateProfile, which posts, refreshes a family member from the reply and
 * navigates away.
 */
package com.evralix.shopwellandroid.profile;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.Profile;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.LinkedFamilyMember;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.MobileAPI_Profile_Update;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.ProgressLoader;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.general.JsonTools;
import com.evralix.shopwellandroid.util.listview.Profile_ArrayAdapter;
import com.evralix.shopwellandroid.util.listview.Profile_ListViewItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Profile_Avoids extends EvraLixActivity implements AsyncResponse {
	private MobileAPI_Profile_Update map_profile_update;
	private MobileAPI mapForDynamicList;
	private ListView listView;
	/**
	 * Ids already selected, saved by getAvoidsFromBackend before the request so that processResult
	 * can tick matching rows.
	 */
	String[] strArray;
	private Pref pref;
	/**
	 * Application context; UpdateProfile starts the next activity with it.
	 */
	private Context context;

	/**
	 * Non-null only when the intent carried a linkedFamilyMember JSON extra. It decides whether
	 * edits go to that member's profile or to Pref.
	 */
	private LinkedFamilyMember linkedFamilyMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();

		pref = new Pref(context);
		map_profile_update = new MobileAPI_Profile_Update(this);

		try {
			String linkedFamilyMemberStr;

			Gson gson = new Gson();
			Intent intent = getIntent();

			linkedFamilyMemberStr = intent
					.getStringExtra("linkedFamilyMember");

			// An absent or empty extra leaves linkedFamilyMember null, so the screen edits the
			// user's own profile. A parse failure is printed and also leaves it null.
			if (linkedFamilyMemberStr != null
					&& linkedFamilyMemberStr.length() > 0) {
				linkedFamilyMember = gson.fromJson(linkedFamilyMemberStr,
						LinkedFamilyMember.class);

				Log.v("evralix", "profile = " + linkedFamilyMemberStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(R.layout.activity_profile_avoids);

		listView = (ListView) findViewById(R.id.listView1);

		if (linkedFamilyMember != null) {
			getAvoidsFromBackend(linkedFamilyMember.getProfile()
					.getPreferences());
		} else {
			getAvoidsFromBackend(pref.getProfPref());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The extra is read again only while no member is set. Gson returns null for a null
		// string, so an absent extra keeps it null.
		if (linkedFamilyMember == null) {
			try {
				String linkedFamilyMemberStr;

				Gson gson = new Gson();
				Intent intent = getIntent();

				linkedFamilyMemberStr = intent
						.getStringExtra("linkedFamilyMember");

				linkedFamilyMember = gson.fromJson(linkedFamilyMemberStr,
						LinkedFamilyMember.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Builds the list from the avoidPreferenceIds resource instead of the server. Each entry is
	 * split on the bar: the part after it is compared case-insensitively with the selected ids and
	 * passed first, and the part before it is passed second. For example, an entry A|x is ticked
	 * when the ids include X.
	 */
	private void getAVOIDS(String[] avoidsPrefArray) {

		String[] avoidArr = getResources().getStringArray(
				R.array.avoidPreferenceIds);
		Profile_ListViewItem[] lvItem = new Profile_ListViewItem[avoidArr.length];

		for (int i = 0; i < avoidArr.length; i++) {
			Boolean match = false;

			for (int j = 0; j < avoidsPrefArray.length; j++) {
				if (avoidsPrefArray[j].equalsIgnoreCase(avoidArr[i].split("\\|")[1])) {
					match = true;
				}
			}

			lvItem[i] = new Profile_ListViewItem(avoidArr[i].split("\\|")[1],
					avoidArr[i].split("\\|")[0], match);
		}

		Profile_ArrayAdapter adapter = new Profile_ArrayAdapter(this,
				R.layout.listviewitem_preferences, lvItem);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListClickHandler());
	}

	private void getAvoidsFromBackend(String[] avoidsPrefArray) {
		// gets the connection detail
		NetworkInfo networkInfo = evraLixConnMgr.getActiveNetworkInfo();

		// When offline, no request is sent and only the connection dialog is shown, so the list
		// gets no adapter.
		if (networkInfo != null && networkInfo.isConnected()) {
			try {
				// strArray is saved before the read because processResult marks rows against it.
				strArray = avoidsPrefArray;
				final String URLPREFERENCES = "/preference/listPreferences.json";

				mapForDynamicList = new MobileAPI(this);
				mapForDynamicList.read("http://", URLPREFERENCES);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			displayConnectionDialog();
		}
	}

	// ==================================================================//
	// This is the implementation of the OnClick listeners
	// ==================================================================//
	// When actionbarBack on actionbar is clicked
	public void actionbarBack(View v) {
		nav();
		finish();

		overridePendingTransition(R.anim.animation_enterleft,
				R.anim.animation_leaveright);
	}

	public void actionbarForward(View v) {
		// execute returns at once, so the SWProduct set is cleared before the background update
		// finishes.
		new UpdateProfile().execute();
		pref.clearPrefSet("SWProduct");
	}

	/**
	 * Posts the user's own demographic, preference sets and preferences only when a row click has
	 * set the update flag. For a linked family member nothing is sent here.
	 */
	public void nav() {
		if (linkedFamilyMember == null) {
			if (pref.getProfileUpdate()) {
				map_profile_update = new MobileAPI_Profile_Update(this);

				// Request parameters
				final String domain = "https://";
				final String url = "/profile/update.json";
				final String method = "POST";
				final String param1 = "demographic="
						+ pref.getPrefDemographics();
				final String param2 = "preferenceSets="
						+ pref.getPrefSetsAsSTR();
				final String param3 = "preferences=" + pref.getProfPrefAsSTR();

				map_profile_update.execute(domain, url, method, param1, param2,
						param3);
				pref.clearPrefSet("SWProduct");
			}
		}
	}

	/**
	 * Expects a JSON object whose values are arrays holding a category name followed by an object
	 * of key-value pairs. Gson's raw LinkedTreeMap parse returns those inner objects as
	 * LinkedTreeMap, which the casts rely on. All three categories are cached, but only the avoid
	 * one is shown.
	 */
	public void processResult(String output, int id) {
		try {
			List<String> strList = Arrays.asList(strArray);
			Gson gson = new Gson();
			LinkedTreeMap<String, ArrayList<Object>> values = gson
					.fromJson(output, LinkedTreeMap.class);

			for (String key : values.keySet()) {
				ArrayList<Object> array = values.get(key);

				if (array.get(0).equals("ALL_INCREASE_PREFERENCES")) {
					LinkedTreeMap<String, String> wants = (LinkedTreeMap<String, String>) array.get(1);
					ProfileCache.getInstance().setWants(wants);
				}
				if (array.get(0).equals("ALL_DECREASE_PREFERENCES")) {
					LinkedTreeMap<String, String> dontWants = (LinkedTreeMap<String, String>) array.get(1);
					ProfileCache.getInstance().setDontWants(dontWants);
				}
				if (array.get(0).equals("ALL_AVOID_PREFERENCES")) {
					LinkedTreeMap<String, String> avoids = (LinkedTreeMap<String, String>) array.get(1);
					ProfileCache.getInstance().setAvoids(avoids);
				}
			}

			// Despite its name, this local holds the avoid map. If no avoid category has ever been
			// cached it is null, and the catch below leaves the list without an adapter.
			LinkedTreeMap<String, String> dontWants = ProfileCache
					.getInstance().getAvoids();

			Set<String> keySet = dontWants.keySet();

			Profile_ListViewItem[] lvItem = new Profile_ListViewItem[keySet
					.size()];
			Iterator<String> keysIter = keySet.iterator();

			// Rows follow the map's insertion order, which is the reply's order. A key is ticked
			// only when it equals a selected id exactly, including case.
			for (int i = 0; keysIter.hasNext(); i++) {
				String key = keysIter.next();
				String value = dontWants.get(key);
				if (strList.contains(key)) {
					lvItem[i] = new Profile_ListViewItem(key, value, true);
				} else {
					lvItem[i] = new Profile_ListViewItem(key, value, false);
				}
			}
			Profile_ArrayAdapter adapter = new Profile_ArrayAdapter(this,
					R.layout.listviewitem_preferences, lvItem);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ListClickHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// LISTENER CLASS FOR LISTVIEW ITEMS
	private class ListClickHandler implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> listView, View itemClicked,
				int position, long id) {
			// Every click sets the flag that nav and UpdateProfile check before posting the user's
			// own profile.
			pref.setProfileUpdate(true);

			ImageView image = (ImageView) itemClicked
					.findViewById(R.id.imageView1);
			TextView textView = (TextView) itemClicked
					.findViewById(R.id.textView1);
			// The tick's visibility holds the current state, and itemChecked is updated to match
			// it. The id to add or remove is read from the text view's tag.
			Profile_ListViewItem lvItem = (Profile_ListViewItem) listView
					.getItemAtPosition(position);

			// Show and hide tick image
			if (image.getVisibility() == View.VISIBLE) {
				image.setVisibility(View.INVISIBLE);
				lvItem.itemChecked = false;
				if (linkedFamilyMember != null) {
					linkedFamilyMember.getProfile().removeWants(
							textView.getTag().toString());
				} else {
					pref.removeProfSets(pref.getProfPref(), textView.getTag()
							.toString());
				}
			} else {
				image.setVisibility(View.VISIBLE);
				lvItem.itemChecked = true;
				if (linkedFamilyMember != null) {
					linkedFamilyMember.getProfile().addWants(
							textView.getTag().toString());
				} else {
					pref.addProfSets(pref.getProfPref(), textView.getTag()
							.toString());
				}
			}
		}
	}

	/**
	 * Shows a progress dialog, posts the profile on a background thread, then navigates. The
	 * dialog is shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
	 */
	private class UpdateProfile extends AsyncTask<Void, Void, Void> {
		private final ProgressLoader syncDialog = new ProgressLoader(
				Profile_Avoids.this, "Loading...");

		protected void onPreExecute() {
			syncDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (linkedFamilyMember != null) {
				// Request parameters
				final String domain = "https://";
				final String url = "/profile/update.json";
				final String method = "POST";
				// A family member update also sends the name, and its reply is used to refresh the
				// member.
				final String name = "name=" + linkedFamilyMember.getName();
				final String param1 = "demographic="
						+ linkedFamilyMember.getProfile().getDemographic();
				final String param2 = "preferenceSets="
						+ linkedFamilyMember.getProfile()
								.getPreferenceSetsAsStr();
				final String param3 = "preferences="
						+ linkedFamilyMember.getProfile().getWantsAsStr();

				String profileJsonStr = MobileAPI_Profile_Update
						.updateRemoteProfile(
								getApplicationContext(),
								linkedFamilyMember,
								domain, url, method, name,
								param1, param2, param3);

				try {
					JsonParser parser = new JsonParser();
					JsonObject profile_object = (JsonObject) parser
							.parse(profileJsonStr);
					String demographics = "";
					String[] preferenceSets = null;
					String[] preferences = null;

					// All three values are read into locals before any setter runs, so a failed
					// parse leaves the member's profile unchanged.
					demographics = profile_object
							.getAsJsonObject().get("demographic").getAsString();
					preferenceSets = JsonTools.toStringArray(profile_object
							.getAsJsonArray("preferenceSets"));
					preferences = JsonTools.toStringArray(profile_object
							.getAsJsonArray("preferences"));

					linkedFamilyMember.getProfile().setDemographic(demographics);
					linkedFamilyMember.getProfile().setPreferenceSets(
							preferenceSets);
					linkedFamilyMember.getProfile().setPreferences(preferences);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// For the user's own profile, a post is sent only when the flag is set, and its
				// reply is not read.
				if (pref.getProfileUpdate()) {
					// Request parameters
					final String domain = "https://";
					final String url = "/profile/update.json";
					final String method = "POST";
					final String param1 = "demographic="
							+ pref.getPrefDemographics();
					final String param2 = "preferenceSets="
							+ pref.getPrefSetsAsSTR();
					final String param3 = "preferences="
							+ pref.getProfPrefAsSTR();

					MobileAPI_Profile_Update.updateRemoteProfile(
							getApplicationContext(), null,
							domain, url, method, param1,
							param2, param3);
				}
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			syncDialog.dismiss();

			// Go to the Profile page for a family member, else go back to homepage
			if (linkedFamilyMember != null) {
				// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
				// CLEAR_TOP removes any activities above an existing Profile.
				Intent i = new Intent(context, Profile.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			} else {
				// Edits to the user's own profile return to HomePage, without CLEAR_TOP.
				Intent i = new Intent(context, HomePage.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}

			overridePendingTransition(R.anim.animation_enterright,
					R.anim.animation_leaveleft);
		}
	}
}
