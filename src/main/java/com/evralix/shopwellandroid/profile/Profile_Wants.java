/*
 * Shows the "wants" preferences (increase preferences) as a ticked list, for either the user's own
 * profile in Pref or a linked family member passed as JSON in the intent extra
 * "linkedFamilyMember". onCreate reads the current wants and calls getWantsFromBackend. The
 * response goes to processResult, which stores the want, don't-want and avoid maps in ProfileCache
 * and builds the list from the wants map. ListClickHandler toggles entries and marks the profile
 * changed. Back runs nav. Forward runs UpdateProfile, which uploads and then opens
 * Profile_DontWants; that screen's OK result closes this one.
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

public class Profile_Wants
extends EvraLixActivity
implements AsyncResponse
{

	/**
	 * Request object for the preference list; its response is handled in processResult.
	 */
	private MobileAPI mapForDynamicList;
	private ListView listView;
	/**
	 * Task used by nav for the own-profile upload when leaving backwards.
	 */
	private MobileAPI_Profile_Update map;
	private Pref pref;
	private Context context;
	/**
	 * Null unless the intent carries a family member; while null, every edit goes to Pref.
	 */
	private LinkedFamilyMember linkedFamilyMember;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);
		try
		{
			Gson gson = new Gson();

			String str = getIntent().getStringExtra("linkedFamilyMember");
			// An absent or empty extra, or a parse failure (only logged), leaves this screen
			// editing the user's own profile.
			if ((str != null) &&  (str.length() > 0))
			{
				linkedFamilyMember = gson.fromJson(str, LinkedFamilyMember.class);

				Log.v("evralix", "profile = " + str);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		context = getApplicationContext();
		pref = new Pref(context);

		setContentView(R.layout.activity_profile_wants);
		listView = (ListView)findViewById(R.id.listView1);

		// The current wants come from the member's profile preferences or from Pref; they only
		// decide which rows start ticked.
		if (linkedFamilyMember != null)
		{
			getWantsFromBackend(linkedFamilyMember.getProfile().getPreferences());
		}
		else
		{
			getWantsFromBackend(pref.getProfPref());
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

	private void getWANTS(String[] prefSet)
	{
		// Entries are read as "label|id"; an entry "A|x" gives ID x and label A, ticked if any
		// saved ID equals x ignoring case.
		String[] arr = getResources().getStringArray(R.array.increasePreferenceIds);
		Profile_ListViewItem[] items = new Profile_ListViewItem[arr.length];

		for (int i=0; i<arr.length; i++)
		{
			Boolean bool = false;
			for (int j=0; j<prefSet.length; j++)
			{

				if (prefSet[j].equalsIgnoreCase(arr[i].split("\\|")[1]))
				{
					bool = true;
				}

			}
			items[i] = new Profile_ListViewItem(arr[i].split("\\|")[1], arr[i].split("\\|")[0], bool);

		}

		Profile_ArrayAdapter adapter = new Profile_ArrayAdapter(this, R.layout.listviewitem_preferences, items);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListClickHandler());

	}

	/**
	 * Saved wants handed from getWantsFromBackend to processResult, which runs once the response
	 * arrives.
	 */
	String[] strArray;

	@Override
	public void processResult(String output, int requestCode)
	{
		try
		{
			// This wraps the saved wants so contains can test them; matching below is exact and
			// case-sensitive.
			List prefSet = Arrays.asList(strArray);

			Gson gson = new Gson();
			LinkedTreeMap map = (LinkedTreeMap) gson.fromJson(output, LinkedTreeMap.class);
			Set keys = map.keySet();



			Iterator iter = keys.iterator();
			while (iter.hasNext())
			{
				String key = (String)iter.next();

				// Each top-level value is a list: element 0 is a category tag and element 1 is a
				// map from preference ID to label. Entries with other tags are skipped.
				ArrayList value =  (ArrayList)map.get(key);

				// All three category maps are cached from this one response, presumably for the
				// later screens in the flow.
				if (value.get(0).equals("ALL_INCREASE_PREFERENCES"))
				{
					LinkedTreeMap tempMap = (LinkedTreeMap)value.get(1);
					ProfileCache.getInstance().setWants(tempMap);
				}

				if (value.get(0).equals("ALL_DECREASE_PREFERENCES"))
				{
					LinkedTreeMap tempMap = (LinkedTreeMap)value.get(1);
					ProfileCache.getInstance().setDontWants(tempMap);
				}

				if (value.get(0).equals("ALL_AVOID_PREFERENCES"))
				{
					LinkedTreeMap tempMap = (LinkedTreeMap)value.get(1);
					ProfileCache.getInstance().setAvoids(tempMap);
				}
			}

			// Only the wants map is read back from ProfileCache to build this screen's rows.
			LinkedTreeMap tempMap = ProfileCache.getInstance().getWants();


			keys = tempMap.keySet();
			Profile_ListViewItem[] items = new Profile_ListViewItem[keys.size()];

			iter = keys.iterator();


			int i =0;
			while (iter.hasNext())
			{
				String key = (String)iter.next();

				// Labels here are plain strings. For
				// {"k":["ALL_INCREASE_PREFERENCES",{"W1":"Fibre"}]} with strArray ["W1"], this
				// gives a ticked row with ID W1 and label Fibre.
				String value =  (String)tempMap.get(key);

				if (prefSet.contains(key))
				{
					items[i] = new Profile_ListViewItem(key, value, true);
				}
				else
				{
					items[i] = new Profile_ListViewItem(key, value, false);
				}
				i++;
			}

			Profile_ArrayAdapter adapter = new Profile_ArrayAdapter(this, R.layout.listviewitem_preferences, items);

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ListClickHandler());

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}



	private void getWantsFromBackend(String[] preferenceIds)
	{
		// Offline, nothing is fetched and a dialog is shown instead, so the list stays empty.
		NetworkInfo networkInfo = evraLixConnMgr.getActiveNetworkInfo();
		if ((networkInfo != null) && (networkInfo.isConnected()))
		{
			try
			{
				// strArray must be set before the request starts, because processResult reads it.
				this.strArray = preferenceIds;

				mapForDynamicList  = new MobileAPI(this);
				mapForDynamicList.read("http://", "/preference/listPreferences.json");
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
		// nav uploads pending own-profile changes in the background before the screen closes.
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
	 * For the user's own profile only. The update task runs in the background, and the changed
	 * flag is cleared once it has started.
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

	private class ListClickHandler implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// Any tap sets the flag, even one that undoes an earlier change, so the next upload
			// will run.
			pref.setProfileUpdate(true);


			//Obtain the views
			ImageView tick = (ImageView) v.findViewById(R.id.imageView1);
			// The tag on the name view holds the row's preference ID, which is what gets added or
			// removed.
			TextView clickedName = (TextView) v.findViewById(R.id.textView1);

			//Find the object in the list corresponding with this listitem
			Profile_ListViewItem item = (Profile_ListViewItem) parent.getItemAtPosition(position);

			//Add or remove from list of preferences


			if (tick.getVisibility() == 0)
			{
				// Visibility 4 is View.INVISIBLE and 0 is View.VISIBLE; the tick icon's state
				// decides whether this tap removes or adds.
				tick.setVisibility(4);
				item.itemChecked = false;

				if (linkedFamilyMember != null)
				{
					// A family member's wants change only on the in-memory object until
					// UpdateProfile sends it.
					linkedFamilyMember.getProfile().removeWants((String)clickedName.getTag().toString());
				}
				else
				{
					// The own profile's wants are kept in Pref; the current set is passed in with
					// the ID to remove.
					pref.removeProfSets(pref.getProfPref(), (String)clickedName.getTag().toString());
				}
			}
			else
			{
				tick.setVisibility(0);
				item.itemChecked = true;

				if (linkedFamilyMember != null)
				{
					linkedFamilyMember.getProfile().addWants((String)clickedName.getTag().toString());
				}
				else
				{
					pref.addProfSets(pref.getProfPref(), (String)clickedName.getTag().toString());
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
		// Request code 1 is Profile_DontWants started by UpdateProfile. Its OK result is passed
		// back and this screen closes, unwinding the chain.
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
	 * Shows a loader, uploads off the main thread, then opens Profile_DontWants whether or not the
	 * upload worked.
	 */
	private class UpdateProfile extends AsyncTask<Void,Void,Void>
	{
		private final ProgressLoader syncDialog = new ProgressLoader(Profile_Wants.this, "Loading...");

		protected void onPreExecute()
		{
			syncDialog.show();
		}

		protected Void doInBackground(Void... params)
		{
			if (linkedFamilyMember != null)
			{


				// The family member is always sent, with name, demographic, preference sets and
				// wants, and the reply refreshes the member's profile.
				String json = MobileAPI_Profile_Update.updateRemoteProfile(getApplicationContext(), linkedFamilyMember, "https://", "/profile/update.json", "POST",
						"name=" + linkedFamilyMember.getName(),
						"demographic=" + linkedFamilyMember.getProfile().getDemographic(),
						"preferenceSets=" + linkedFamilyMember.getProfile().getPreferenceSetsAsStr(),
						"preferences=" + linkedFamilyMember.getProfile().getWantsAsStr());

				try
				{

					JsonParser jsonParser   = new JsonParser();
					// A missing field or parse error in the reply is only logged, and the member
					// keeps its local values.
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
				// For the own profile, the upload happens only when a tick changed; the flag is
				// then cleared.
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
			Intent intent = new Intent(Profile_Wants.this, Profile_DontWants.class);

			Gson gson = new Gson();

			if (linkedFamilyMember != null)
			{
				// The refreshed member travels to the next screen as JSON, so it edits the same
				// profile.
				String familyMember = gson.toJson(linkedFamilyMember);
				intent.putExtra("linkedFamilyMember", familyMember);
			}

			// Request code 1 lets onActivityResult close this screen when the next one reports OK.
			startActivityForResult(intent, 1);

		}


	}


}
