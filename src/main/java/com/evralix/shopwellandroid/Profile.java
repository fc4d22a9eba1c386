/*
 * Shows the user's profile screen. On every resume it fills the demographic, goals, wants,
 * don't-wants and avoids summaries from stored preferences, then asks MobileAPI for the mobile
 * index, whose answer in processResult rebuilds the sorted family-member rows. Each row's picture
 * comes from a cached JPEG in app-private storage or else from a demographic drawable.
 * GetProfilePicturesTask then downloads missing pictures off the UI thread and swaps them into the
 * views kept in imageViews, matched by tag. After a new member is registered,
 * pendingEditLinkedName makes the next row rebuild open that member's demographics page and finish
 * this screen.
 */
package com.evralix.shopwellandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evralix.shopwellandroid.profile.ProfilePictureActivity;
import com.evralix.shopwellandroid.profile.Profile_Avoids;
import com.evralix.shopwellandroid.profile.Profile_Demographics;
import com.evralix.shopwellandroid.profile.Profile_DontWants;
import com.evralix.shopwellandroid.profile.Profile_Goals;
import com.evralix.shopwellandroid.profile.Profile_Wants;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.LinkedFamilyMember;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.MobileAPI_Profile_Picture;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.customviews.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Profile extends EvraLixActivity implements AsyncResponse {

    /**
     * Name of a just-registered family member, set in processResult for API_REGISTER_FAMILY_NAME
     * and compared in getLINKEDPROFILES to jump straight to that member's demographics page; null
     * means nothing is pending.
     */
    private String pendingEditLinkedName = null;
    private Context context;
    /**
     * Holds the latest MobileAPI request and is replaced each time getMobileIndexForLinkedProfiles
     * runs.
     */
    private MobileAPI map;
    private Pref pref;
    /**
     * Member name captured when the Gallery button is tapped, read back in onActivityResult
     * because the picker result itself carries no name.
     */
    private String galleryName;
    /**
     * Row picture views, each tagged with its member name; rebuilt by getLINKEDPROFILES and read
     * by GetProfilePicturesTask.onPostExecute to match downloaded files to views.
     */
    private List<RoundedImageView> imageViews;
    /**
     * Request codes that tell callbacks apart in processResult and onActivityResult.
     */
    private final int
            API_REGISTER_FAMILY_NAME = 99,
            API_MOBILE_INDEX = 100,
            API_DELETE_FAMILY_MEMBER = 101,
            API_PICK_PROFILE = 25,
            PICK_IMAGE = 50,
            FAMILY_NAME_LENGTH_MIN = 1,
            FAMILY_NAME_LENGTH_MAX = 20;

    /**
     * Created in the constructor so the list exists before any lifecycle or network callback reads
     * it.
     */
    public Profile() {
        imageViews = new ArrayList<>();
    }

    /**
     * Runs getProfilePictures on a background thread; the returned list holds only names whose
     * picture was newly written, and onPostExecute loads each onto the UI thread's views.
     */
    public class GetProfilePicturesTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... voids) {
            return getProfilePictures();
        }
        @Override
        protected void onPostExecute(List<String> result) {
            // Show the newly downloaded pictures in their matching image views
            if (imageViews != null && imageViews.size() > 0 && result != null && result.size() > 0) {
                for(String s : result) {
                    for (RoundedImageView iv: imageViews) {
                        // Every view in imageViews gets its member-name tag before being added, so
                        // getTag is not null here; a name that matches no view is skipped.
                        if (iv.getTag().equals(s)) {
                            File f = profileImageFile(s);
                            if(f != null && f.exists())
                                Picasso.get().load(f).fit().centerCrop().into(iv);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in pair; actionbarBack and onBackPressed play the reverse pair on the way out.
        overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);

        context = getApplicationContext();
        // pref must exist before onResume, which reads every summary from it.
        pref = new Pref(context);

        setContentView(R.layout.activity_profile);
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
     * Maps a member name to name.jpg in the app's files directory, e.g. "Ann" becomes
     * files/Ann.jpg. Returns null when the canonical path lands outside that directory, as with a
     * name like "../x", or when resolving the path throws; callers treat null as no file.
     */
    private File profileImageFile(String name) {
        try {
            File dir = getApplicationContext().getFilesDir();
            File f = new File(dir, name + ".jpg");
            // Appending the separator requires the file to sit strictly inside dir, so a sibling
            // directory whose name merely starts with the same text does not pass.
            if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                return null;
            }
            return f;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on every resume so edits made on the sub-pages show on return; wants,
        // don't-wants and avoids all receive the same array and each filters it against its own
        // resource list.
        getDEMOGRAPHIC(pref.getPrefDemographics());
        getGOALS(pref.getPrefSets());
        getWANTS(pref.getProfPref());
        getDONTWANTS(pref.getProfPref());
        getAVOIDS(pref.getProfPref());
        // Family rows are rebuilt from the server answer on every resume, not from the stored
        // linked-profile list.
        getMobileIndexForLinkedProfiles("Loading family...");
    }

    /**
     * For each member other than "me" with a non-empty image URL and no cached file, streams the
     * image into name.jpg in 1 KB chunks and records the name. An existing file is never replaced
     * here, and members whose file path resolves to null are skipped.
     */
    private List<String> getProfilePictures() {
        List<String> r = new ArrayList<>();

        List<LinkedFamilyMember> lfl = User.getInstance().getFamilyMemberList(getApplicationContext());

        for (LinkedFamilyMember lf :
                lfl) {
            if (lf != null && !lf.getName().equalsIgnoreCase("me") && lf.getImageUrl() != null &&  lf.getImageUrl().length() > 0) {
                // Get the image
                InputStream input = null;
                FileOutputStream outputStream = null;
                try {
                    URL url = new URL("http:" + lf.getImageUrl());

                    String fileName = lf.getName() + ".jpg";

                    // Checks to see if the file exists
                    File imgFile = profileImageFile(lf.getName());
                    // Null means the name resolves outside the files directory, an existing file
                    // means it is already cached; both skip the download and leave the name out of
                    // the result.
                    if (imgFile == null || imgFile.exists()) {
                        continue;
                    }

                    input = url.openConnection().getInputStream();
                    // openFileOutput writes into the same files directory that profileImageFile
                    // resolves against, so later lookups find this file.
                    outputStream = getApplicationContext().openFileOutput(fileName, Context.MODE_PRIVATE);
                    byte[] buffer = new byte[1024];
                    int size;

                    while ((size = input.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, size);
                    }

                    // Adds the name of the new picture to the return list
                    r.add(lf.getName());

                } catch (Exception e) {
                    e.printStackTrace();
                    // Only an opened output stream can have left a partial file, so it is deleted
                    // to keep a truncated JPEG from counting as cached on the next pass.
                    if (outputStream != null) {
                        getApplicationContext().deleteFile(lf.getName() + ".jpg");
                    }
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return r;
    }

    /**
     * The answer comes back through processResult with API_MOBILE_INDEX; the stored registration
     * id is sent as the token query value.
     */
    private void getMobileIndexForLinkedProfiles(String loadingMessage) {
        map = new MobileAPI(this, API_MOBILE_INDEX, loadingMessage, false, "Main");
        map.read("https://", "/home/mobileIndex.json?token=" + pref.getGCMregId());
    }

    /**
     * Register adds: store the new name and refetch the index so the new row can be found. Mobile
     * index: store and rebuild the rows. Delete: drop the cached picture and refetch. Picture
     * pick: rerun the download task when an imageUrl came back.
     */
    @Override
    public void processResult(String result, int which) {
        if (which == API_REGISTER_FAMILY_NAME) {
            Gson g = new Gson();
            LinkedProfileAPIResponse r = g.fromJson(result, LinkedProfileAPIResponse.class);

            if(r != null && r.name != null) {
                // Trigger the edit dialog once we have the mobileIndex for this linked profile
                this.pendingEditLinkedName = r.name;

                // load the demographics activity
                getMobileIndexForLinkedProfiles("Loading new family member...");
            }
        } else if (which == API_MOBILE_INDEX) {
            Log.v("debug", result);

            // Requires the response to be a JSON object; when it has no linkedProfiles key the
            // array is null and the else branch clears everything.
            JsonArray linkedProfiles = ((JsonObject) new JsonParser().parse(result)).getAsJsonArray("linkedProfiles");

            if (linkedProfiles != null) {
                String linkedProfs[] = new String[linkedProfiles.size()];

                for (int i = 0, l = linkedProfiles.size(); i < l; i++) {
                    // toString keeps each element as JSON text, which getLINKEDPROFILES and the
                    // demographics page parse back with Gson.
                    linkedProfs[i] = linkedProfiles.get(i).toString();
                }


                // Clearing first makes the stored list match this response exactly, so members no
                // longer returned do not linger.
                pref.clearLinkedProfiles();
                pref.setLinkedProfiles(linkedProfs);

                // Gets the linked profiles of others
                getLINKEDPROFILES(linkedProfs);
            } else {
                pref.clearLinkedProfiles();

                // Gets the linked profiles of others
                getLINKEDPROFILES(null);
            }
        } else if (which == API_DELETE_FAMILY_MEMBER) {
            Gson g = new Gson();
            LinkedProfileAPIResponse r = g.fromJson(result, LinkedProfileAPIResponse.class);

            if (r != null && r.name != null) {
                // Delete the item image
                try {
                    // Same name.jpg rule as the download, so removing a member also drops its
                    // cached picture.
                    File f = profileImageFile(r.name);
                    if (f != null && f.exists()) {
                        f.delete();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                getMobileIndexForLinkedProfiles("Rearranging family...");
            }
        } else if (which == API_PICK_PROFILE) {
            Log.v("evralix", result);

            Gson g = new Gson();
            try {
                // Gson fills only name and imageUrl; an empty response gives a null r, whose field
                // access throws inside this try and is only logged.
                Result r = g.fromJson(result, Result.class);

                if (r.imageUrl != null && r.imageUrl.length() > 0) {
                    // Reloads the profile images
                    new GetProfilePicturesTask().execute();

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Entries in demographicIds are split on "|": field 1 is matched case-insensitively, field 0
     * becomes the label and field 3 names a drawable. An entry "Adult man|am|x|adult_m" shows
     * "Adult man" for demographic "AM". demographic must be non-null; with no match the default
     * text stays and the image is untouched.
     */
    private void getDEMOGRAPHIC(String demographic){
        String demos[] = getResources().getStringArray(R.array.demographicIds);

        TextView tv = (TextView)findViewById(R.id.textViewAG);
        tv.setText("Age and Gender");

        for (String str : demos) {
            // split it
            if (demographic.equalsIgnoreCase(str.split("\\|")[1])) {
                tv.setText(str.split("\\|")[0]);

                // get the demographic image
                ImageView iv = (ImageView)findViewById(R.id.imageViewAG);
                Context context = iv.getContext();
                // Resolves the drawable by name at runtime, so the name in field 3 must match a
                // drawable resource.
                int id = context.getResources().getIdentifier(str.split("\\|")[3], "drawable", context.getPackageName());
                iv.setImageResource(id);

            }
        }
    }

    /**
     * Joins matching labels with ", " in goalLabels order, not in the order of goals; e.g. labels
     * ["Low salt|ls", "Vegan|vg"] and goals ["VG", "ls"] give "Low salt, Vegan". A goal listed
     * twice adds its label twice, and goals must be non-null.
     */
    private void getGOALS(String goals[]){
        // Get the values and other User goals info
        String j[] = getResources().getStringArray(R.array.goalLabels);

        TextView tv = (TextView)findViewById(R.id.TextViewGoals);
        tv.setText("Add goals and conditions");

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < j.length; i++) {
            for (int q=0; q < goals.length; q++) {
                // does the goal apply?
                if (goals[q].equalsIgnoreCase(j[i].split("\\|")[1])) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(j[i].split("\\|")[0]);
                }
            }
        }
        // Restores the placeholder, since setText(sb) below would otherwise replace it with an
        // empty string.
        if (sb.length() == 0) sb.append("Add goals and conditions");

        tv.setText(sb);
    }

    /**
     * Same matching and joining as getGOALS, against increasePreferenceIds; wants must be
     * non-null.
     */
    private void getWANTS(String wants[]){
        // Get the values and other User wants info
        String j[] = getResources().getStringArray(R.array.increasePreferenceIds);

        TextView tv = (TextView)findViewById(R.id.TextViewWants);
        tv.setText("Add things you want");


        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < j.length; i++) {
            for (int q=0; q < wants.length; q++) {
                // does the preference apply?
                if (wants[q].equalsIgnoreCase(j[i].split("\\|")[1])) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(j[i].split("\\|")[0]);
                }
            }
        }

        if (sb.length() == 0) sb.append("Add things you want");

        tv.setText(sb);
    }

    /**
     * Same matching and joining as getGOALS, against decreasePreferenceIds; dontWants must be
     * non-null.
     */
    private void getDONTWANTS(String dontWants[]){
        // Get the values and other User don't-wants info
        String j[] = getResources().getStringArray(R.array.decreasePreferenceIds);

        TextView tv = (TextView)findViewById(R.id.TextViewDontWants);
        tv.setText("Add things you don't want");


        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < j.length; i++) {
            for (int q=0; q < dontWants.length; q++) {
                // does the preference apply?
                if (dontWants[q].equalsIgnoreCase(j[i].split("\\|")[1])) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(j[i].split("\\|")[0]);
                }
            }
        }

        if (sb.length() == 0) sb.append("Add things you don't want");

        tv.setText(sb);
    }

    /**
     * Same matching and joining as getGOALS, against avoidPreferenceIds; avoids must be non-null.
     */
    private void getAVOIDS(String avoids[]){
        // Get the values and other User avoids info
        String j[] = getResources().getStringArray(R.array.avoidPreferenceIds);


        TextView tv = (TextView)findViewById(R.id.TextViewAvoids);
        tv.setText("Add things you shouldn't have");


        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < j.length; i++) {
            for (int q=0; q < avoids.length; q++) {
                // does the preference apply?
                if (avoids[q].equalsIgnoreCase(j[i].split("\\|")[1])) {
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(j[i].split("\\|")[0]);
                }
            }
        }

        if (sb.length() == 0) sb.append("Add things you shouldn't have");

        tv.setText(sb);
    }

    /**
     * Camera opens ProfilePictureActivity with the name as an extra; Gallery stores the name in
     * galleryName and starts the picker, whose result arrives in onActivityResult. A null name
     * shows no dialog.
     */
    private void profilePictureOnTap(final String name) {
        if (name != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            builder.setMessage("Choose a profile picture for your family member.");

            // Add the buttons
            builder.setTitle("Profile Picture");
            builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent i = new Intent(Profile.this, ProfilePictureActivity.class);
                    i.putExtra("name", name);
                    startActivity(i);
                }
            });

            builder.setNeutralButton("Gallery", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    galleryName = name;

                    // Open up the gallery
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, PICK_IMAGE);
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog idAlert = builder.create();
            idAlert.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful gallery pick that returned data is handled; any other result is
        // ignored.
        if ((requestCode == PICK_IMAGE) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            Cursor cursor = null;
            try {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Move to first row
                cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imgDecodableString = cursor.getString(columnIndex);
                // Closed as soon as the path is read; the finally block checks isClosed so it
                // never closes twice.
                cursor.close();

                Bitmap mImageBitmap = BitmapFactory.decodeFile(imgDecodableString);

                if (mImageBitmap != null) {
                    // Scaled to exactly 120 by 120 whatever the source aspect ratio, then
                    // JPEG-compressed at quality 70 before upload.
                    Bitmap bmp = Bitmap.createScaledBitmap(mImageBitmap, 120, 120, false);

                    //Upload
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    byte[] blob = stream.toByteArray();

                    uploadProfilePicture(galleryName, blob);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Uri.encode keeps the name a single query value, e.g. "Ann Lee" becomes "Ann%20Lee".
     */
    private void uploadProfilePicture(String name, byte[] blob){
        new MobileAPI_Profile_Picture(blob, this, getApplicationContext()).execute("https://",
                "/profile/uploadLinkedProfileImage.json?name="+ Uri.encode(name),
                "POST",
                null);
    }

    /**
     * Parses each JSON string into a LinkedFamilyMember and inflates one row per member. A picture
     * view is wired up, tagged and tracked only when the member's demographic matches a
     * demographicIds entry. Rows are sorted by name before being added, then missing pictures are
     * downloaded.
     */
    private void getLINKEDPROFILES(String[] linkedProfiles){
        List<View> vl = new ArrayList<View>();
        // Each load replaces the rows of the one before.
        LinearLayout family = (LinearLayout) findViewById(R.id.linkedProfilesLinearLayout);
        family.removeAllViews();

        if(linkedProfiles != null && linkedProfiles.length > 0) {
            Gson g = new Gson();

            String j[] = getResources().getStringArray(R.array.demographicIds);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Cleared here so onPostExecute matches only the views of this rebuild; with null or
            // empty input this line is not reached.
            imageViews.clear();

            for (int q = 0; q < linkedProfiles.length; q++) {
                final LinkedFamilyMember prof = g.fromJson(linkedProfiles[q], LinkedFamilyMember.class);
                if (prof != null) {
                    LinearLayout v = (LinearLayout) inflater.inflate(R.layout.row_linked_profile, null);

                    for (int i = 0; i < j.length; i++) {
                        // does the demographic apply?
                        if (prof.getProfile().getDemographic() != null && prof.getProfile().getDemographic().equalsIgnoreCase(j[i].split("\\|")[1])) {
                            // get the demographic image
                            RoundedImageView iv = (RoundedImageView) v.findViewById(R.id.profileImageView);
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    profilePictureOnTap(prof.getName());
                                }
                            });
                            // Tracks whether the cached file was used, so the demographic drawable
                            // is the fallback.
                            boolean imageLoaded = false;

                            // Loads the profile image specific for this user
                            try {
                                File f = profileImageFile(prof.getName());
                                if (f != null && f.exists()) {
                                    Picasso.get().load(f).fit().centerCrop().into(iv);
                                    imageLoaded = true;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (!imageLoaded) {
                                Context context = iv.getContext();
                                int id = context.getResources().getIdentifier(j[i].split("\\|")[3], "drawable", context.getPackageName());
                                iv.setImageResource(id);
                            }

                            // onPostExecute finds this view again by this tag once a downloaded
                            // picture is ready.
                            iv.setTag(prof.getName());
                            imageViews.add(iv);
                        }
                    }

                    // Sets the name
                    TextView tvFN = (TextView) v.findViewById(R.id.profileNameTV);
                    tvFN.setText(prof.getName());

                    // Do we have an edit dialog pending with the new linked profile info?
                    if (this.pendingEditLinkedName != null && prof.getName().equals(this.pendingEditLinkedName)) {
                        this.openPage_Demographics(linkedProfiles[q]);
                        this.finish();
                        break;
                    }

                    // Set the on-click listener events
                    setFamilyEditClickListener(tvFN, linkedProfiles[q]);
                    setFamilyDeleteClickListener((ImageView) v.findViewById(R.id.deleteImageView), prof.getName());

                    // Add the tagging
                    v.setTag(prof.getName());
                    vl.add(v);
                }
            }

            // Sort the views
            if (vl.size() > 0) {
                // The sort key is the tag set to the member name; String.compareTo is
                // case-sensitive, so "Zed" comes before "amy".
                Collections.sort(vl, new Comparator<View>() {
                    @Override
                    public int compare(View o1, View o2) {
                        return o1.getTag().toString().compareTo(o2.getTag().toString());
                    }
                });
                for (View v : vl) {
                    family.addView(v);
                }
            }

            // Loads the profile images
            new GetProfilePicturesTask().execute();
        }
    }

    /**
     * Attaches a confirmation dialog naming the member; it can be dismissed by Cancel or, being
     * cancelable, by tapping outside or pressing back.
     */
    private void setFamilyDeleteClickListener(ImageView iv, final String name) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Profile.this);

                // set title
                alertDialogBuilder.setTitle("Remove Family Member");

                // set dialog message
                alertDialogBuilder
                        .setMessage("Are you sure you want to remove " + name + " from your family?")
                        .setPositiveButton("Delete",new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show alert
                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        });
    }

    /**
     * Tapping the name passes that member's raw JSON string on to the demographics page.
     */
    private void setFamilyEditClickListener(TextView tv, final String linkedProfile) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage_Demographics(linkedProfile);
            }
        });
    }

    /**
     * Sends the member's JSON under the "linkedFamilyMember" extra; the View overload below starts
     * the same page without it.
     */
    public void openPage_Demographics(String linkedFamilyMember){
        Intent i = new Intent(this, Profile_Demographics.class);
        i.putExtra("linkedFamilyMember", linkedFamilyMember);
        startActivity(i);
    }

    /**
     * Gson target for the API_PICK_PROFILE response; only imageUrl is read here.
     */
    public class Result {
        String name;
        String imageUrl;

        public Result() {

        }
    }

    /**
     * The View parameter matches the signature of click handlers attached to views; the argument
     * is not used.
     */
    public void openPage_Demographics(View view){

        Intent i = new Intent(this, Profile_Demographics.class);
        startActivity(i);
    }

    public void openPage_Goals(View view){

        Intent i = new Intent(this, Profile_Goals.class);
        startActivity(i);
    }
    public void openPage_Wants(View view){

        Intent i = new Intent(this, Profile_Wants.class);
        startActivity(i);
    }
    public void openPage_DontWants(View view){

        Intent i = new Intent(this, Profile_DontWants.class);
        startActivity(i);
    }
    public void openPage_Avoids(View view){

        Intent i = new Intent(this, Profile_Avoids.class);
        startActivity(i);
    }

    /**
     * Returns to HomePage with CLEAR_TOP and finishes, then plays the reverse slide; onBackPressed
     * does the same.
     */
    public void actionbarBack(View view){
        Intent i = new Intent(this, HomePage.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        Profile.this.overridePendingTransition(R.anim.animation_enterleft, R.anim.animation_leaveright);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, HomePage.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        Profile.this.overridePendingTransition(R.anim.animation_enterleft, R.anim.animation_leaveright);
    }

    /**
     * Gson target for the register and delete responses; only name is read in processResult.
     */
    private class LinkedProfileAPIResponse {
        String status;
        String name;
        String message;

        public LinkedProfileAPIResponse() {
        }
    }
}
