/*
 * Shows a single-choice list of demographics built from a resource array and marks the currently
 * stored choice. The user's pick goes either into a linked family member, passed in as JSON
 * through the intent, or into Pref. onCreate decodes the member and builds the list through getAG,
 * and ListClickHandler then keeps the row models, the row icons and the stored value in step. Back
 * and forward both run UpdateProfile, which posts the profile off the main thread. Forward then
 * opens Profile_Goals, and a RESULT_OK from that screen is passed up while this one closes; back
 * just closes.
 */
package com.evralix.shopwellandroid.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.LinkedFamilyMember;
import com.evralix.shopwellandroid.util.MobileAPI_Profile_Update;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.ProgressLoader;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.listview.Demographics_ArrayAdapter;
import com.evralix.shopwellandroid.util.listview.Demographics_ListViewItem;

public class Profile_Demographics extends EvraLixActivity {

	private ListView list;
	private Context c;
	private Pref pref;
	private MobileAPI_Profile_Update map;
	private LinkedFamilyMember linkedFamilyMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);
		
		// A missing extra makes Gson return null, and a parse failure is caught, so both leave
		// linkedFamilyMember null and the screen edits the user's own Pref values instead.
		try {
			Intent intent = getIntent();
			String jsonAsStr = intent.getStringExtra("linkedFamilyMember");
			Gson gson = new Gson();
			linkedFamilyMember = gson.fromJson(jsonAsStr, LinkedFamilyMember.class);
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.c = getApplicationContext();
		pref = new Pref(c);
		setContentView(R.layout.activity_profile_demographics);
		
		list = (ListView) findViewById(R.id.listView1);
		
		// A linked member whose profile has no non-empty demographic skips getAG, so the list gets
		// no adapter or click handler.
		if (linkedFamilyMember != null) {
			LinkedFamilyMember.LinkedProfile profile = linkedFamilyMember.getProfile();
			if (profile != null && profile.getDemographic() != null && profile.getDemographic().length() > 0) {
				getAG(profile.getDemographic());
			}
		} else {
			getAG(pref.getPrefDemographics());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Only re-reads the intent when onCreate left the member null; an already decoded
			// member and its unsaved edits are kept.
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
	 * Builds one item per entry of demographicIds, in resource order, so list position equals
	 * resource index. Each entry is split on '|' and must have at least four fields: field 1 is
	 * the id compared with prefAG, and fields 0, 2 and 3 are the other constructor arguments. For
	 * example, entries "N|a1|p|q" and "M|b2|r|s" with prefAG "B2" give items with checked false
	 * and true.
	 */
	private void getAG(String prefAG) {
		String[] demographics = getResources().getStringArray(R.array.demographicIds);
		Demographics_ListViewItem[] items = new Demographics_ListViewItem[demographics.length];

		for (int i = 0; i < demographics.length; i++) {
			// The bar is escaped because split takes a regex, in which a bare '|' is alternation;
			// the id match ignores case.
			if (prefAG.equalsIgnoreCase(demographics[i].split("\\|")[1])) {
				items[i] = new Demographics_ListViewItem(demographics[i].split("\\|")[1],
						demographics[i].split("\\|")[0], demographics[i].split("\\|")[2], demographics[i].split("\\|")[3],
						true);
			} else {
				items[i] = new Demographics_ListViewItem(demographics[i].split("\\|")[1],
						demographics[i].split("\\|")[0], demographics[i].split("\\|")[2], demographics[i].split("\\|")[3],
						false);
			}
		}

		Demographics_ArrayAdapter adapter = new Demographics_ArrayAdapter(this,
				R.layout.listviewitem_demographics, items);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ListClickHandler());
	}

	// *** Clicks *** //

	public void actionbarBack(View v) {
		// UpdateProfile(false) uploads first, and its onPostExecute finishes this screen.
		new UpdateProfile(false).execute();
		overridePendingTransition(R.anim.animation_enterleft, R.anim.animation_leaveright);
	}

	public void actionbarForward(View v) {
		new UpdateProfile(true).execute();
		// Runs right after execute returns, without waiting for the background upload.
		pref.clearPrefSet("SWProduct");
	}
	
	// *** Nav *** //

	public void nav() {
		// Uploads synchronously on the calling thread and only for the user's own profile; any
		// exception is printed and swallowed.
		try {
			if (linkedFamilyMember == null) { // Update remote only if not making changes to linked family member
				map = new MobileAPI_Profile_Update(this);

				MobileAPI_Profile_Update.updateRemoteProfile(getApplicationContext(), null, "https://", "/profile/update.json", "POST", 
						"demographic=" + pref.getPrefDemographics(),
						"preferenceSets=" + pref.getPrefSetsAsSTR(),
						"preferences=" + pref.getProfPrefAsSTR());
				pref.setProfileUpdate(false);
				pref.clearPrefSet("SWProduct");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * direction true means go forward to Profile_Goals after the upload, and false means close
	 * this screen.
	 */
	private class UpdateProfile extends AsyncTask<Void, Void, Void> {
		private final ProgressLoader syncDialog = new ProgressLoader(Profile_Demographics.this, "Loading...");

		boolean direction = false;

		public UpdateProfile(boolean direction) {
			this.direction = direction;
		}

		@Override
		protected void onPreExecute() {
			syncDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A member upload also sends the name, and its reply is not read back. An own-profile
			// upload clears the pending-update flag whether or not anything was changed.
			if (linkedFamilyMember != null) {
				LinkedFamilyMember.LinkedProfile profile = linkedFamilyMember.getProfile();
				if (profile != null && profile.getDemographic() != null) {
					MobileAPI_Profile_Update.updateRemoteProfile(getApplicationContext(), linkedFamilyMember, "https://", "/profile/update.json", "POST", 
							"name=" + linkedFamilyMember.getName(),
							"demographic=" + linkedFamilyMember.getProfile().getDemographic(),
							"preferenceSets=" + linkedFamilyMember.getProfile().getPreferenceSetsAsStr(),
							"preferences=" + linkedFamilyMember.getProfile().getWantsAsStr());
				}
			} else {
				MobileAPI_Profile_Update.updateRemoteProfile(getApplicationContext(), null, "https://", "/profile/update.json", "POST", 
						"demographic=" + pref.getPrefDemographics(),
						"preferenceSets=" + pref.getPrefSetsAsSTR(),
						"preferences=" + pref.getProfPrefAsSTR());
				pref.setProfileUpdate(false);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			syncDialog.dismiss();
			if (direction) {
				Intent intent = new Intent(Profile_Demographics.this, Profile_Goals.class);
				// The member is forwarded only when it has a name; otherwise Profile_Goals starts
				// without the extra and works on Pref.
				if (linkedFamilyMember != null && linkedFamilyMember.getName() != null) {
					try {
						Gson gson = new Gson();
						intent.putExtra("linkedFamilyMember", gson.toJson(linkedFamilyMember, LinkedFamilyMember.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Request code 1 is the one onActivityResult checks before passing RESULT_OK up
				// the chain.
				startActivityForResult(intent, 1);
			} else {
				finish();
				overridePendingTransition(R.anim.animation_enterleft, R.anim.animation_leaveright);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, null);
			finish();
		}
	}

	// Selects the clicked demographic row and stores it
	private class ListClickHandler implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Only the own profile has a pending-update flag; member edits are held in the object
			// itself.
			if (linkedFamilyMember == null) {
				pref.setProfileUpdate(true);
			}

			ImageView img1 = (ImageView) view.findViewById(R.id.imageView1);
			ImageView img2 = (ImageView) view.findViewById(R.id.imageView2);
			ImageView arrow = (ImageView) view.findViewById(R.id.imageView3);

			// Tapping the row that is already selected changes nothing, so a selection can be
			// moved but never cleared.
			if (img1.getVisibility() == view.VISIBLE) {

				// *** a row is already checked - do nothing *** //

			} else {
				// *** unselect all rows *** //

				for (int q = 0; q < list.getCount(); q++) {
					Demographics_ListViewItem curModel = (Demographics_ListViewItem) parent.getItemAtPosition(q);
					curModel.itemChecked = false;
				}
				// Every position's model is cleared, but icons are reset only for rows that
				// currently exist as child views.
				for (int i = 0; i < parent.getChildCount(); i++) {
					View childAt = parent.getChildAt(i);
					ImageView img1Des = (ImageView) childAt.findViewById(R.id.imageView1);
					ImageView img2Des = (ImageView) childAt.findViewById(R.id.imageView2);
					ImageView arrowDes = (ImageView) childAt.findViewById(R.id.imageView3);
					img1Des.setVisibility(View.GONE);
					img2Des.setVisibility(View.VISIBLE);
					arrowDes.setVisibility(View.GONE);
				}

				// *** select current row *** //

				Demographics_ListViewItem curModel = (Demographics_ListViewItem) parent.getItemAtPosition(position);
				curModel.itemChecked = true;
				img1.setVisibility(View.VISIBLE);
				img2.setVisibility(View.GONE);
				arrow.setVisibility(View.VISIBLE);

				// The stored value is the text view's tag, not its visible text.
				TextView getSTR = (TextView) view.findViewById(R.id.textView1);
				
				// With a null or empty name, the selection goes to Pref,
				// not to the member.
				if (linkedFamilyMember != null && linkedFamilyMember.getName() != null && linkedFamilyMember.getName().length() > 0) {
					// A member without a profile drops the pick.
					if (linkedFamilyMember.getProfile() != null) {
						linkedFamilyMember.getProfile().setDemographic(getSTR.getTag().toString());
					}
				} else {
					pref.setPrefDemographics(getSTR.getTag().toString());
				}
			}
		}
	}
}
