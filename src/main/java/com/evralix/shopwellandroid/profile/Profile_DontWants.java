/*
 * Shows a multi-select list of "don't want" preferences fetched from the server and checks those
 * already in the member's or Pref's preferences. onCreate picks the source array, and
 * getDontWantsFromBackend keeps it in strArray and starts a MobileAPI read. The reply arrives in
 * processResult, which fills ProfileCache with three preference maps and builds the list from the
 * don't-wants map. Row clicks add or remove ids. Forward runs UpdateProfile, which posts the
 * profile, copies the server's reply into a linked member and opens Profile_Avoids; back calls nav
 * and closes.
 */
package com.evralix.shopwellandroid.profile;

import android.app.Activity;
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
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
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

public class Profile_DontWants extends EvraLixActivity implements AsyncResponse {

	private ListView list;
	private Context c;
	private Pref pref;
	private MobileAPI_Profile_Update map;
	private MobileAPI mapForDynamicList;

	private LinkedFamilyMember linkedFamilyMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);

		try {
			Gson gson = new Gson();
			Intent intent = getIntent();
			String jsonAsStr= intent.getStringExtra("linkedFamilyMember");
			// An absent or empty extra is skipped, so linkedFamilyMember stays null and the screen
			// works on Pref.
			if (jsonAsStr != null && jsonAsStr.length() > 0) {
				linkedFamilyMember = gson.fromJson(jsonAsStr, LinkedFamilyMember.class);
				// Logs the whole member JSON at verbose level.
				Log.v("evralix", "profile = " + jsonAsStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.c = getApplicationContext();
		pref = new Pref(c);
		setContentView(R.layout.activity_profile_dontwants);

		list = (ListView) findViewById(R.id.listView1);
		
		if (linkedFamilyMember != null) {
			getDontWantsFromBackend(linkedFamilyMember.getProfile().getPreferences());

		} else {
			getDontWantsFromBackend(pref.getProfPref());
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
	 * Local variant of the list that uses the decreasePreferenceIds resource: field 1 of each
	 * '|'-separated entry is the id, matched case-insensitively against every selected id, and
	 * field 0 is passed as the second argument.
	 */
	private void getDONTWANTS(String[] prefDW) {
		String[] decrease_preferences = getResources().getStringArray(R.array.decreasePreferenceIds);
		Profile_ListViewItem[] items = new Profile_ListViewItem[decrease_preferences.length];

		for (int i = 0; i < decrease_preferences.length; i++) {
			Boolean checked = false;
			for (int e = 0; e < prefDW.length; e++) {
				if (prefDW[e].equalsIgnoreCase(decrease_preferences[i].split("\\|")[1])) {
					checked = true;
				}
			}
			items[i] = new Profile_ListViewItem(decrease_preferences[i].split("\\|")[1],
					decrease_preferences[i].split("\\|")[0], checked);
		}

		Profile_ArrayAdapter adapter = new Profile_ArrayAdapter(this, R.layout.listviewitem_preferences, items);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ListClickHandler());
	}
	
	/**
	 * Holds the selected ids between starting the read and the asynchronous callback, since
	 * processResult receives only the reply text.
	 */
	String[] strArray;
	private void getDontWantsFromBackend(String[] prefArr) {
		// With no connected network a dialog is shown, no request is made and the list stays
		// empty.
		NetworkInfo networkInfo = evraLixConnMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {

			try {
				strArray = prefArr;
				
				mapForDynamicList = new MobileAPI(this);
				// this is passed as the AsyncResponse owner; processResult is the method that
				// takes the reply.
				mapForDynamicList.read("http://", "/preference/listPreferences.json");

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			displayConnectionDialog();
		}

	}

	@Override
	public void processResult(String output, int dataShape) {
		try {
			// contains on this fixed-size view is exact and case-sensitive, unlike the
			// equalsIgnoreCase check in getDONTWANTS.
			List<String> intersectedList = (List<String>) Arrays.asList(strArray);

			// Each top-level value is read as a list holding a tag string at index 0 and an
			// id-to-label map at index 1. For example,
			// {"x":["ALL_DECREASE_PREFERENCES",{"k1":"L1"}]} stores {k1=L1} as the don't-wants
			// map.
			LinkedTreeMap masterMap = new Gson().fromJson(output, LinkedTreeMap.class);
			Set<String> keySet = (Set<String>) masterMap.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();

				ArrayList array = (ArrayList) masterMap.get(key);
				
				// All three lists are cached, though this screen shows only the decrease list.
				if (array.get(0).equals("ALL_INCREASE_PREFERENCES")) {
					LinkedTreeMap prefList = (LinkedTreeMap) array.get(1);
					ProfileCache.getInstance().setWants(prefList);
				}
				if (array.get(0).equals("ALL_DECREASE_PREFERENCES")) {
					LinkedTreeMap prefList = (LinkedTreeMap) array.get(1);
					ProfileCache.getInstance().setDontWants(prefList);
				}
				if (array.get(0).equals("ALL_AVOID_PREFERENCES")) {
					LinkedTreeMap prefList = (LinkedTreeMap) array.get(1);
					ProfileCache.getInstance().setAvoids(prefList);
				}

			}

			LinkedTreeMap<String,String> prefList = ProfileCache.getInstance().getDontWants();
			Set<String> key = prefList.keySet();
			// Rows follow the key order of the cached map, and a row is checked when its key is
			// among the ids saved in strArray.
			Profile_ListViewItem[] items = new Profile_ListViewItem[key.size()];

			Iterator<String> it = key.iterator();
			int i = 0;
			while (it.hasNext()) {
				String k = it.next();
				String v = prefList.get(k);
				if (intersectedList.contains(k)) {
					items[i] = new Profile_ListViewItem(k, v, true);
				} else {
					items[i] = new Profile_ListViewItem(k, v, false);
				}
				i++;
			}

			Profile_ArrayAdapter adapter = new Profile_ArrayAdapter(this, R.layout.listviewitem_preferences, items);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new ListClickHandler());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			if (linkedFamilyMember == null) {
				Intent intent = getIntent();
				String jsonAsStr = intent.getStringExtra("linkedFamilyMember");
				Gson gson = new Gson();
				linkedFamilyMember = gson.fromJson(jsonAsStr, LinkedFamilyMember.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// *** Clicks *** //

	public void actionbarBack(View v) {
		// nav() starts the upload in the background when there are pending changes, then the
		// screen closes.
		nav();
		// Closes right away; nav does not wait for its upload to finish.
		finish();
		overridePendingTransition(R.anim.animation_enterleft, R.anim.animation_leaveright);
	}

	public void actionbarForward(View v) {
		new UpdateProfile().execute();
		// Runs right after execute returns, without waiting for the upload in doInBackground.
		pref.clearPrefSet("SWProduct");
	}

	// *** Nav *** //

	public void nav() {
		// Does nothing for a linked member or when no row has been toggled since the last upload.
		if (linkedFamilyMember == null && pref.getProfileUpdate()) { // Update remote only if not making changes to linked family member
			map = new MobileAPI_Profile_Update(this);
			try {
				map.execute("https://", "/profile/update.json", "POST",
						"demographic=" + pref.getPrefDemographics(),
						"preferenceSets=" + pref.getPrefSetsAsSTR(),
						"preferences=" + pref.getProfPrefAsSTR());

				// Flags are cleared as soon as the upload is started, not when it completes.
				pref.clearPrefSet("SWProduct");
				pref.setProfileUpdate(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class UpdateProfile extends AsyncTask<Void, Void, Void> {
		private final ProgressLoader syncDialog = new ProgressLoader(Profile_DontWants.this, "Loading...");

		@Override
		protected void onPreExecute() {
			syncDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (linkedFamilyMember != null) {
				// The member's preferences are sent from getWantsAsStr, the same list that
				// ListClickHandler edits through addWants and removeWants.
				String jsonStrFromServer = MobileAPI_Profile_Update.updateRemoteProfile(getApplicationContext(), linkedFamilyMember, "https://", "/profile/update.json", "POST",
						"name=" + linkedFamilyMember.getName(),
						"demographic=" + linkedFamilyMember.getProfile().getDemographic(),
						"preferenceSets=" + linkedFamilyMember.getProfile().getPreferenceSetsAsStr(),
						"preferences=" + linkedFamilyMember.getProfile().getWantsAsStr()
				);

				try {
					// The reply must be an object with "demographic", "preferenceSets" and
					// "preferences"; any parse error or missing field is caught and leaves the
					// member with its local edits.
					JsonObject response = (JsonObject)new JsonParser().parse(jsonStrFromServer);
					JsonObject rootObject = response.getAsJsonObject();

					JsonElement demographicJsonElement = rootObject.get("demographic");
					String demographic = demographicJsonElement.getAsString();
					
					JsonArray preferenceSetsJsonArray = response.getAsJsonArray("preferenceSets");
					String[] preferenceSets = JsonTools.toStringArray(preferenceSetsJsonArray);
					
					JsonArray preferencesJsonArray = response.getAsJsonArray("preferences");
					String[] preferences = JsonTools.toStringArray(preferencesJsonArray);
					
					// Copying the server's values back means Profile_Avoids receives the member as
					// the server stored it.
					linkedFamilyMember.getProfile().setDemographic(demographic);
					linkedFamilyMember.getProfile().setPreferenceSets(preferenceSets);
					linkedFamilyMember.getProfile().setPreferences(preferences);
										
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// The own profile is uploaded only when a change is pending, and the flag is
				// cleared afterwards.
				if (pref.getProfileUpdate()) {
					MobileAPI_Profile_Update.updateRemoteProfile(getApplicationContext(), null, "https://", "/profile/update.json", "POST",
							"demographic=" + pref.getPrefDemographics(),
							"preferenceSets=" + pref.getPrefSetsAsSTR(),
							"preferences=" + pref.getProfPrefAsSTR()
					);
					pref.setProfileUpdate(false);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			syncDialog.dismiss();
			// Profile_Avoids is opened whether or not the upload succeeded.
			Intent intent = new Intent(Profile_DontWants.this, Profile_Avoids.class);
			Gson gson = new Gson();
			if (linkedFamilyMember != null) {
				// Unlike the demographics screen, the member is forwarded whenever it is non-null,
				// even without a name.
				intent.putExtra("linkedFamilyMember", gson.toJson(linkedFamilyMember));
			}
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, null);
			finish();
		}
	}

	// Toggles the clicked preference row
	private class ListClickHandler implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Sets the flag on every click, also while editing a linked member, so a later nav or
			// own-profile upload will run.
			pref.setProfileUpdate(true);
			ImageView img1 = (ImageView) view.findViewById(R.id.imageView1);
			TextView getSTR = (TextView) view.findViewById(R.id.textView1);

			Profile_ListViewItem curModel = (Profile_ListViewItem) parent.getItemAtPosition(position);

			// The checkmark's visibility is the toggle state; it becomes INVISIBLE rather than
			// GONE, so the row layout keeps its space.
			if (img1.getVisibility() == view.VISIBLE) {
				img1.setVisibility(View.INVISIBLE);
				curModel.itemChecked = false;
				if (linkedFamilyMember != null) {
					// A member's list is edited directly, while the own profile passes the current
					// Pref array to removeProfSets along with the tapped id.
					linkedFamilyMember.getProfile().removeWants(getSTR.getTag().toString());
				} else {
					pref.removeProfSets(pref.getProfPref(), getSTR.getTag().toString());
				}
			} else {
				img1.setVisibility(View.VISIBLE); // mark as selected
				curModel.itemChecked = true;
				if (linkedFamilyMember != null) {
					linkedFamilyMember.getProfile().addWants(getSTR.getTag().toString());
				} else {
					pref.addProfSets(pref.getProfPref(), getSTR.getTag().toString());
				}
			}
		}
	}

}
