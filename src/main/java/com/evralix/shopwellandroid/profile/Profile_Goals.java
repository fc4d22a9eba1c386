/*
 * Shows the goal preference sets as a ticked list, and lets the user change them either for their
 * own profile held in Pref or for a linked family member passed in as JSON under the intent extra
 * "linkedFamilyMember". onCreate picks the current selection and asks getGoalsFromBackend to fetch
 * the goal list. processResult then builds the list, ticking IDs found in the saved strArray.
 * ListClickHandler edits the selection and marks it changed. Back uploads pending own-profile
 * changes through nav. Forward runs UpdateProfile, which uploads and then opens Profile_Wants;
 * that screen's OK result closes this one too.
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

public class Profile_Goals
extends EvraLixActivity
implements AsyncResponse
{

	/**
	 * Task used by nav for the own-profile upload when leaving backwards.
	 */
	private MobileAPI_Profile_Update map;
	private ListView list;
	private Context context;
	private Pref pref;
	/**
	 * Set only when the intent carries a family member; while it is null, every edit goes to Pref,
	 * the user's own profile.
	 */
	private LinkedFamilyMember linkedFamilyMember;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);

		try
		{
			Gson gson = new Gson();

			String str = getIntent().getStringExtra("linkedFamilyMember");
			// An absent or empty extra leaves linkedFamilyMember null. A parse failure is only
			// logged, so the screen then edits the user's own profile.
			if ((str != null) &&  (str.length() > 0))
			{
				linkedFamilyMember = gson.fromJson(str, LinkedFamilyMember.class);

				Log.v("evralix", "family member = " + str);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		context = getApplicationContext();
		pref = new Pref(context);

		setContentView(R.layout.activity_profile_goals);

		list = (ListView)findViewById(R.id.listView1);

		// The selected IDs come from the family member's profile when there is one, otherwise from
		// Pref; they only decide which rows start ticked.
		if (linkedFamilyMember != null)
		{
			getGoalsFromBackend(linkedFamilyMember.getProfile().getPreferenceSets());
		}
		else
		{
			getGoalsFromBackend(pref.getPrefSets());
		}
	}


	protected void onStart()
	{
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void getGOALS(String[] prefSet)
	{
		// Each entry is read as "label|id": part 1 is the ID and part 0 the label, so an entry
		// "A|x" gives a row with ID x and label A.
		String[] arr = getResources().getStringArray(R.array.goalLabels);
		Profile_ListViewItem[] items = new Profile_ListViewItem[arr.length];


		for (int i=0; i<arr.length; i++)
		{
			Boolean bool = false;
			for (int j=0; j<prefSet.length; j++)
			{

				// Matching here ignores case, so a saved "X" ticks the entry with ID x. Every
				// saved ID is checked, not only the first match.
				if (prefSet[j].equalsIgnoreCase(arr[i].split("\\|")[1]))
				{
					bool = true;
				}

			}
			items[i] = new Profile_ListViewItem(arr[i].split("\\|")[1], arr[i].split("\\|")[0], bool);
		}


		Profile_ArrayAdapter adapter = new Profile_ArrayAdapter(this, R.layout.listviewitem_preferences, items);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new ListClickHandler());

	} //getGOALS



	/**
	 * Selection handed from getGoalsFromBackend to processResult, which runs later when the
	 * response arrives.
	 */
	String[] strArray;
	/**
	 * Request object for the goal list; its response is handled in processResult.
	 */
	private MobileAPI mapForGoals;

	@Override
	public void processResult(String output, int requestCode)
	{
		try
		{
			// This wraps strArray so contains can test it. Matching below is exact and
			// case-sensitive, unlike getGOALS.
			List prefSet = Arrays.asList(strArray);

			Gson gson = new Gson();
			// The response must be a JSON object. Because LinkedTreeMap keeps key order, rows
			// appear in the order the server sent them.
			LinkedTreeMap map = (LinkedTreeMap) gson.fromJson(output, LinkedTreeMap.class);
			Set keys = map.keySet();
			Profile_ListViewItem[] items = new Profile_ListViewItem[keys.size()];
			Iterator iter = keys.iterator();
			int i = 0;
			while (iter.hasNext())
			{
				String key = (String)iter.next();

				// Each value is a list whose first element is the label. For {"G1":["Salt"]} with
				// strArray ["G1"], this gives a ticked row with ID G1 and label Salt.
				ArrayList value =  (ArrayList)map.get(key);

				if (prefSet.contains(key))
				{
					items[i] = new Profile_ListViewItem(key, (String)value.get(0), true);
				}
				else
				{
					items[i] = new Profile_ListViewItem(key, (String)value.get(0), false);
				}
				i++;
			}

			Profile_ArrayAdapter adapter = new Profile_ArrayAdapter(this, R.layout.listviewitem_preferences, items);

			list.setAdapter(adapter);
			list.setOnItemClickListener(new ListClickHandler());

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}



	private void getGoalsFromBackend(String[] preferenceIds)
	{
		// Offline, nothing is fetched and a dialog is shown instead, so the list stays empty.
		NetworkInfo networkInfo = evraLixConnMgr.getActiveNetworkInfo();
		if ((networkInfo != null) && (networkInfo.isConnected()))
		{
			try
			{
				// strArray must be set before the request starts, because processResult reads it.
				this.strArray = preferenceIds;

				mapForGoals  = new MobileAPI(this);
				mapForGoals.read("http://", "/preferenceSet/listGoals.json");

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else
		{
			displayConnectionDialog();
		}

	}


	public void actionbarBack(View view)
	{
		// nav() starts the upload in the background when there are pending changes, then the
		// screen closes.
		nav();
		finish();
		overridePendingTransition(R.anim.animation_enterleft, R.anim.animation_leaveright);
	}

	public void actionbarForward(View view)
	{
		// execute returns at once, so the line below runs before the upload has finished.
		new UpdateProfile().execute();
		pref.clearPrefSet("SWProduct");
	}

	/**
	 * Only for the user's own profile, and only when a tick changed since the last upload. The
	 * upload runs in the background and the update flag is cleared once it has started.
	 */
	public void nav()
	{
		if (linkedFamilyMember == null)
			if (pref.getProfileUpdate())
			{
				map = new MobileAPI_Profile_Update(this);
				try {
					// The body sends demographic, preference sets and wants from Pref as key=value
					// strings. The flag is cleared once the task starts, so a failed upload is not
					// retried from here.
					map.execute(new String[] { "https://", "/profile/update.json", "POST", "demographic=" + pref.getPrefDemographics(), "preferenceSets=" + pref.getPrefSetsAsSTR(), "preferences=" + pref.getProfPrefAsSTR() });
					pref.clearPrefSet("SWProduct");
					pref.setProfileUpdate(false);

				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
	}


	/**
	 * Each tap flips one row between ticked and unticked and writes the change to whichever
	 * profile this screen edits.
	 */
	private class ListClickHandler implements AdapterView.OnItemClickListener
	{


		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// Any tap sets the flag, even one that restores the earlier state, so nav and
			// UpdateProfile will then upload.
			pref.setProfileUpdate(true);



			//Obtain the views
			ImageView tick = (ImageView) v.findViewById(R.id.imageView1);
			// The tag on the name view holds the row's ID, which is what gets added or removed.
			TextView clickedName = (TextView) v.findViewById(R.id.textView1);

			//Find the object in the list corresponding with this listitem
			Profile_ListViewItem item = (Profile_ListViewItem) parent.getItemAtPosition(position);

			//Add or remove from list of preferences


			if (tick.getVisibility() == 0)
			{

				// Visibility 4 is View.INVISIBLE and 0 is View.VISIBLE, so the tick icon itself
				// records whether the row is selected.
				tick.setVisibility(4);
				item.itemChecked = false;
				if (linkedFamilyMember != null)
				{
					// A family member's edits stay on the in-memory object until UpdateProfile
					// sends it.
					linkedFamilyMember.getProfile().removePreferenceSet((String)clickedName.getTag().toString());
				}
				else
				{
					// The own profile's sets are kept in Pref; the current set is passed in with
					// the ID to remove.
					pref.removePrefSets(pref.getPrefSets(), (String)clickedName.getTag().toString());
				}
			}
			else
			{
				tick.setVisibility(0);
				item.itemChecked = true;

				if (linkedFamilyMember != null)
				{
					linkedFamilyMember.getProfile().addPreferenceSet((String)clickedName.getTag().toString());
				}
				else
				{
					pref.addPrefSets(pref.getPrefSets(), (String)clickedName.getTag().toString());
				}
			}
		}

	}


	protected void onResume() {
		super.onResume();

		// This re-reads the extra if onCreate left no member. Gson returns null for a null string,
		// so the own-profile case stays null.
		if (linkedFamilyMember == null)
		{
			try
			{
				Gson gson = new Gson();

				String str = getIntent().getStringExtra("linkedFamilyMember");
				linkedFamilyMember = gson.fromJson(str, LinkedFamilyMember.class);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is the Profile_Wants screen started by UpdateProfile. When it ends with
		// OK, this screen also reports OK and closes, so the whole chain unwinds.
		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				setResult(Activity.RESULT_OK, null);
				finish();
			}
		}
	}

	/**
	 * Shows a loader, uploads the profile off the main thread, then moves on to Profile_Wants
	 * whether or not the upload worked.
	 */
	private class UpdateProfile extends AsyncTask<Void,Void,Void>
	{
		private final ProgressLoader syncDialog = new ProgressLoader(Profile_Goals.this, "Loading...");

		protected void onPreExecute()
		{
			syncDialog.show();
		}

		protected Void doInBackground(Void... params)
		{
			// For a family member the upload always happens and includes the name, whether or not
			// anything changed.
			if (linkedFamilyMember != null)
			{
				linkedFamilyMember.getProfile().getPreferenceSetsAsStr();

				String json = MobileAPI_Profile_Update.updateRemoteProfile(getApplicationContext(), linkedFamilyMember, "https://", "/profile/update.json", "POST",
						"name=" + linkedFamilyMember.getName(),
						"demographic=" + linkedFamilyMember.getProfile().getDemographic(),
						"preferenceSets=" + linkedFamilyMember.getProfile().getPreferenceSetsAsStr(),
						"preferences=" + linkedFamilyMember.getProfile().getWantsAsStr());


				try
				{

					JsonParser jsonParser   = new JsonParser();
					// The server's reply is parsed to refresh the member's demographic, preference
					// sets and preferences. Any missing field or parse error is only logged, and
					// the member keeps its local values.
					JsonElement  jsonElement   = jsonParser.parse(json);
					JsonObject jsonObject = jsonElement.getAsJsonObject();


					String demographic = jsonObject.getAsJsonObject().get("demographic").getAsString();

					JsonArray array = jsonObject.getAsJsonArray("preferenceSets");
					String[] preferenceSets = JsonTools.toStringArray(array);

					array = jsonObject.getAsJsonArray("preferences");
					String[] preferencesStr = JsonTools.toStringArray(array);


					linkedFamilyMember.getProfile().setDemographic(demographic);
					linkedFamilyMember.getProfile().setPreferenceSets(preferenceSets);
					linkedFamilyMember.getProfile().setPreferences(preferencesStr);

				}
				 catch (Exception e) {
					e.printStackTrace();
				}


			}
			else
			{
				// For the own profile, the upload happens only if a tick changed; the flag is then
				// cleared.
				if (pref.getProfileUpdate())
				{
					MobileAPI_Profile_Update.updateRemoteProfile(getApplicationContext(), null, "https://", "/profile/update.json", "POST", "demographic=" + pref.getPrefDemographics(), "preferenceSets=" + pref.getPrefSetsAsSTR(), "preferences=" + pref.getProfPrefAsSTR());
					pref.setProfileUpdate(false);
				}
			}

			return null;
		}

		protected void onPostExecute(Void result)
		{
			syncDialog.dismiss();
			// The updated family member, if any, is passed on as JSON so the next screen edits the
			// same profile.
			Intent intent = new Intent(Profile_Goals.this, Profile_Wants.class);

			Gson gson = new Gson();

			if (linkedFamilyMember != null)
			{
				String familyMember = gson.toJson(linkedFamilyMember);
				intent.putExtra("linkedFamilyMember", familyMember);
			}

			// Started with request code 1 so that onActivityResult can close this screen when the
			// chain completes.
			startActivityForResult(intent, 1);

		}


	}


}
