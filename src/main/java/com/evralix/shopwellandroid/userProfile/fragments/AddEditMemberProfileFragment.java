/*
 * Shows one screen for two jobs, chosen by the "type" argument: editing the name and photo of the
 * logged-in user or of a named family member, or adding a new family member. onCreateView wires
 * the buttons, onStart reads the arguments and picks the user from SWPrefereneces, and loadUI sets
 * which controls show. A new photo comes from a character dialog, the camera or the gallery. In
 * edit mode it is uploaded at once, while in add mode its Uri is kept until the add button sends
 * it with the typed name. Every network call raises EspressoIdlingResource before it starts and
 * lowers it once in its callback, and successful changes end by popping the fragment off
 * MainTabBarActivity.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.myhexaville.smartimagepicker.ImagePicker;
import com.myhexaville.smartimagepicker.OnImagePickedListener;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWUser;
import com.evralix.shopwellandroid.mylists.MoreOptionDialog;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.networklayer.SWProgressRequestBody;
import com.evralix.shopwellandroid.userProfile.SelectCharacterDialog;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEditMemberProfileFragment extends SWBaseFragment {

    public TextView titleTextView;
    public ImageButton previousButton;
    public EditText editText;
    public CircleImageView profilePicture;
    public Button addButton;
    public Button saveButton;
    public Button deleteBtn;
    public ImageButton changeImageButton;
    public ProgressBar progressBar;
    /**
     * Values of the "type" argument; any other value, including the default -1 kept in type,
     * matches no case in loadUI, so it changes nothing.
     */
    public static final int TYPE_EDIT_PROFILE = 1;
    public static final int TYPE_ADD_MEMBER = 2;

    /**
     * Fields collected for updateUserProfile; only "name" and "username" are ever put here, and
     * the map is never cleared, so entries from an earlier save stay for the next one.
     */
    private Map<String, String> userData = new HashMap<String, String>();
    private SWPrefereneces prefereneces;
    /**
     * Set while a save request is in flight so the save button ignores further taps; cleared only
     * in the save callback.
     */
    private boolean isSaving = false;
    private boolean isFamily = false;
    /**
     * Name of the family member being edited, read from the "userName" argument; used to look that
     * member up, to update the stored record and to name the member on photo upload.
     */
    private String userName = "";
    private SWUser selectedUser;
    /**
     * Photo chosen for a new family member; stays null until a picker or the character dialog
     * returns a Uri, or the add button supplies the default drawable.
     */
    private Uri currentImageUri = null;
    /**
     * Options dialog built on first use and then only reshown, so its button listeners are
     * attached once.
     */
    private MoreOptionDialog moreOptionsDialog;
    /**
     * Created lazily by whichever of takePhoto or chooseFromGallery runs first; the listener given
     * then is the one used for every later pick.
     */
    private ImagePicker imagePicker;
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult matches it to
     * open the photo options.
     */
    public static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 123;
    int type = -1;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_edit_member_profile, container, false);

        prefereneces = new SWPrefereneces(SWApplication.getAppContext());

        titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        previousButton = (ImageButton) view.findViewById(R.id.back_button);
        editText = (EditText) view.findViewById(R.id.edit_text);
        addButton = (Button) view.findViewById(R.id.add_button);
        saveButton = (Button) view.findViewById(R.id.save_btn);
        deleteBtn = (Button) view.findViewById(R.id.delete_button);
        previousButton = (ImageButton) view.findViewById(R.id.back_button);
        changeImageButton = (ImageButton) view.findViewById(R.id.changeProfilePictureButton);
        profilePicture = (CircleImageView) view.findViewById(R.id.profilePicture_image_view);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar4);
        // Determinate mode, so the upload percentages passed to setProgress are drawn as a filled
        // bar.
        progressBar.setIndeterminate(false);

        // Back leaves without saving by popping this fragment from MainTabBarActivity.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainTabBarActivity) getActivity()).popFragments();
            }
        });

        changeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays unclickable until showPhotoOptionsDialog runs or the storage permission is
                // refused, which keeps further taps from starting a second request in the
                // meantime.
                changeImageButton.setClickable(false);
                logEvent("Profile: Tap Profile Picture");
                photoButtonAction();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guard against a second save while the first request is still pending.
                if (isSaving) {
                    return;
                }
                saveUserData();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows an alert; with no photo yet, the default profile_image
                // drawable's Uri is taken and the same tap creates the member.
                if (editText.getText().toString().equals("")) {
                    displaySimpleDialog("Alert!", "Please enter family member name");
                } else if (currentImageUri == null) {
                    Uri uri = SWUtils.getUriToDrawable(R.drawable.profile_image);
                    currentImageUri = uri;
                    createFamilyProfile();
                } else {
                    createFamilyProfile();
                }
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes whichever family member onStart selected; the button only shows in edit
                // mode for a family member.
                deleteFamilyProfile();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getInt returns 0 for a missing key, so without a "type" argument the field keeps -1 and
        // loadUI leaves the layout as inflated.
        if (getArguments() != null && getArguments().getInt("type") != 0) {
            type = getArguments().getInt("type");
        }
        if (getArguments() != null && getArguments().containsKey("isFamily")) {
            isFamily = getArguments().getBoolean("isFamily");
        }
        if (getArguments() != null && getArguments().containsKey("userName")) {
            userName = getArguments().getString("userName");
        }
        // Chooses whose data fill the screen: the family member named by userName, or else the
        // logged-in user. This runs on every start, so returning to the fragment reloads from
        // preferences.
        if (isFamily) {
            selectedUser = prefereneces.getUserByName(userName);
        } else {
            selectedUser = prefereneces.getLoggedInUser();
        }
        loadUI(type);
    }

    /**
     * Edit mode shows save and hides add, shows delete only for a family member, then fills photo
     * and name from selectedUser. Add mode hides save and delete and leaves the name field empty
     * for typing.
     */
    public void loadUI(int type) {
        switch (type) {
            case TYPE_EDIT_PROFILE:
                titleTextView.setText("Profile");
                changeImageButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                editText.setHint("Full Name");
                if (isFamily) {
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    deleteBtn.setVisibility(View.GONE);
                }
                loadUserImage();
                loadUserName();
                break;
            case TYPE_ADD_MEMBER:
                titleTextView.setText("Family Member");
                changeImageButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                addButton.setText("ADD FAMILY MEMBER");
                editText.setHint("Full Name");
                deleteBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * While an upload runs the progress bar takes the place of the change-photo button, so no new
     * pick can start until hideProgressBar.
     */
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        changeImageButton.setVisibility(View.INVISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.INVISIBLE);
        changeImageButton.setVisibility(View.VISIBLE);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Reads the user again from preferences before loading, so after an upload has stored a new
     * imageUrl the fresh value is shown. Picasso is skipped for a null user or an empty URL,
     * leaving whatever picture is already in the view.
     */
    private void loadUserImage() {
        if (isFamily) {
            selectedUser = prefereneces.getUserByName(userName);
        } else {
            selectedUser = prefereneces.getLoggedInUser();
        }
        if (selectedUser != null && selectedUser.imageUrl != null && !selectedUser.imageUrl.equals("")) {
            Picasso.get()
                    .load(selectedUser.imageUrl)
                    .fit()
                    .placeholder(R.drawable.animation_loader)
                    .centerInside()
                    .into(profilePicture);
        }
    }

    /**
     * Fills the name field unless the stored name equals "UNKNOWN"; in that case the field stays
     * empty and its hint shows.
     */
    private void loadUserName() {
        if (selectedUser != null && !selectedUser.userName.equals("UNKNOWN")) {
            editText.setText(selectedUser.userName);
        }
    }

    /**
     * Fetches the full profile after a family member is added or deleted, stores it through
     * storeUserProfile, logs a sign-in event with the email and login type, then pops this
     * fragment. On error the fragment stays open and shows the server message.
     */
    private void refreshUserProfile() {
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Loading...");
        SWNetworkLayer.getSharedInstance().getUserProfile(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject error, int statusCode) {
                hideLoadingIndicator();
                EspressoIdlingResource.decrement();
                if (error != null) {
                    try {
                        displaySimpleDialog("Error!", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    JSONObject jsonObject = (JSONObject) responseObject;
                    prefereneces.storeUserProfile(jsonObject);
                    JSONObject paramObject = new JSONObject();
                    try {
                        paramObject.put(getString(R.string.email_address), prefereneces.getLoggedInUser().email);
                        paramObject.put("Login Type", SWUtils.getLoginTypeString(prefereneces.getLoginType()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logEvent("Health: Sign In Successful", paramObject);
                    ((MainTabBarActivity) getActivity()).popFragments();
                }
            }
        });
    }

    /**
     * Uploads the chosen photo as a file together with the typed name, so currentImageUri must
     * already be set; the add button ensures that. On success the idling counter is released
     * before refreshUserProfile raises it again for its own request.
     */
    private void createFamilyProfile() {
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Loading...");
        File file = new File(currentImageUri.getPath());
        String userName = editText.getText().toString();
        SWNetworkLayer.getSharedInstance().createFamilyProfile(file, userName, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject error, int statusCode) {
                if (error != null) {
                    hideLoadingIndicator();
                    EspressoIdlingResource.decrement();
                    try {
                        displaySimpleDialog("Error!", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    EspressoIdlingResource.decrement();
                    hideLoadingIndicator();
                    refreshUserProfile();
                }
            }
        });
    }

    /**
     * Uses the name of selectedUser, so it relies on onStart having found that member in
     * preferences.
     */
    private void deleteFamilyProfile() {
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Loading...");
        String userName = selectedUser.userName;
        SWNetworkLayer.getSharedInstance().deleteFamilyProfile(userName, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject error, int statusCode) {
                if (error != null) {
                    hideLoadingIndicator();
                    EspressoIdlingResource.decrement();
                    try {
                        displaySimpleDialog("Error!", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    EspressoIdlingResource.decrement();
                    hideLoadingIndicator();
                    // Switches the app back to the main profile at index 0, since the selected
                    // family member no longer exists.
                    prefereneces.setKeyIsFamily("false");
                    prefereneces.setKeySelectedProfileIndex(0);
                    refreshUserProfile();

                }
            }
        });
    }

    /**
     * Sends the whole profile, not only the changed name: fields absent from userData fall back to
     * the values stored on selectedUser, and birthday goes as null because nothing here sets it.
     * For a family member "name" carries the member's current stored name and "username" the new
     * one; a name left unchanged is not sent as "username".
     */
    private void saveUserData() {
        isSaving = true;
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Saving...");

        if (isFamily) {
            userData.put("name", selectedUser.userName);
        }

        // Compares the untrimmed text but sends it trimmed, so a name that differs only by
        // surrounding spaces is still sent, unchanged once trimmed.
        if (!selectedUser.userName.equals(editText.getText().toString())) {
            userData.put("username", editText.getText().toString().trim());
        } else {
            userData.remove("username");
        }

        // Flattens the list text by removing brackets and every double quote: a text such as ["low
        // sugar","vegan"] becomes low sugar,vegan.
        String userGoals = selectedUser.getUserGoals().toString().replace("[", "").replace("]", "").replace("\"", "");
        String userPreferences = selectedUser.getUserPreferences().toString().replace("[", "").replace("]", "").replace("\"", "");

        SWNetworkLayer.getSharedInstance().updateUserProfile(
                userData.containsKey("name") ? userData.get("name") : null,
                userData.containsKey("username") ? userData.get("username") : null,
                userData.containsKey("birthday") ? userData.get("birthday") : null,
                userData.containsKey("gender") ? userData.get("gender") : selectedUser.gender,
                userData.containsKey("height") ? userData.get("height") : selectedUser.height,
                userData.containsKey("weight") ? userData.get("weight") : selectedUser.weight,
                userPreferences,
                userGoals,
                new SWNetworkLayerCallback() {
                    @Override
                    public void responseReceived(Object responseObject, JSONObject error, int statusCode) {
                        // isSaving is reset on both paths, so the save button works again after an
                        // error.
                        if (error != null) {
                            // Handle error
                            isSaving = false;
                            EspressoIdlingResource.decrement();
                            hideLoadingIndicator();
                            try {
                                displaySimpleDialog("Error!", error.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Success
                            JSONObject jsonObject = (JSONObject) responseObject;
                            // A family member's record is replaced under userName, otherwise the
                            // whole profile is stored.
                            if (isFamily) {
                                prefereneces.updateParticularFamilyMember(userName, jsonObject);
                            } else {
                                prefereneces.storeUserProfile(jsonObject);
                            }
                            logEvent("Profile: My Info Edited", null);
                            isSaving = false;
                            EspressoIdlingResource.decrement();
                            hideLoadingIndicator();
                            ((MainTabBarActivity) getActivity()).popFragments();
                        }
                    }
                });
    }

    /**
     * Asks for both storage permissions only when neither is granted; if either one is already
     * granted the options dialog opens directly.
     */
    private void photoButtonAction() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_PERMISSION);
        } else {
            showPhotoOptionsDialog();
        }
    }

    /**
     * Re-enables the change-photo button first, since every path that reaches here came from a tap
     * that disabled it. The first call builds the dialog, shows only its photo options over a
     * dimmed full-screen background and keeps it; later calls just show it again.
     */
    private void showPhotoOptionsDialog() {
        changeImageButton.setClickable(true);
        if (moreOptionsDialog == null) {
            final MoreOptionDialog dialog = new MoreOptionDialog(getActivity());
            ColorDrawable cd = new ColorDrawable(Color.BLACK);
            // Alpha 150 out of 255 gives a partly see-through black behind the dialog.
            cd.setAlpha(150);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(cd);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();

            dialog.moreOptionButtonView.setVisibility(View.GONE);
            dialog.photoOptionButtonView.setVisibility(View.VISIBLE);
            window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

            dialog.selectCharacterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("Profile: Tap Select Character");
                    showChooseCharacterDialog();
                    dialog.dismiss();
                }
            });

            dialog.takePhotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("Profile: Tap Take Photo");
                    // Without camera permission this only requests it and leaves the dialog open;
                    // the camera then opens from onRequestPermissionsResult.
                    if (ActivityCompat.checkSelfPermission(getActivity(),
                            android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{ android.Manifest.permission.CAMERA },
                                2011);
                    } else {
                        takePhoto();
                        dialog.dismiss();
                    }
                }
            });

            dialog.choosePhotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("Profile: Tap Choose Photo");
                    chooseFromGallery();
                    dialog.dismiss();
                }
            });

            dialog.canceltBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            moreOptionsDialog = dialog;
        } else {
            moreOptionsDialog.show();
        }
    }

    /**
     * Creates a new character dialog each time. The selected Uri is handled like a camera or
     * gallery result: kept and previewed when adding a member, uploaded at once when editing.
     */
    private void showChooseCharacterDialog() {
        SelectCharacterDialog dialog = new SelectCharacterDialog(getActivity());
        ColorDrawable cd = new ColorDrawable(Color.BLACK);
        cd.setAlpha(150);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(cd);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        dialog.callback = new SelectCharacterDialog.SelectCharacterCallback() {
            @Override
            public void characterSelected(Uri uri) {
                if (type == TYPE_ADD_MEMBER) {
                    if (uri != null) {
                        currentImageUri = uri;

                        Picasso.get().load(currentImageUri).fit().placeholder(R.drawable.animation_loader).centerInside().into(profilePicture);
                    }
                }
                if (type == TYPE_EDIT_PROFILE) {
                    if (uri != null) {
                        uploadUserPhoto(uri);
                    }
                }
            }
        };
    }

    /**
     * Opens the camera through the shared ImagePicker with a 1:1 crop; the result comes back
     * through onActivityResult, which hands it to the picker.
     */
    private void takePhoto() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(getActivity(), this, new OnImagePickedListener() {
                @Override
                public void onImagePicked(Uri uri) {
                    if (type == TYPE_ADD_MEMBER) {
                        if (uri != null) {
                            currentImageUri = uri;
                            Picasso.get().load(currentImageUri).fit().placeholder(R.drawable.animation_loader).centerInside().into(profilePicture);
                        }
                    }
                    if (type == TYPE_EDIT_PROFILE) {
                        if (uri != null) {
                            uploadUserPhoto(uri);
                        }
                    }
                }
            }).setWithImageCrop(1, 1);
        }
        imagePicker.openCamera();
    }

    /**
     * Picks from the gallery with the shared ImagePicker; if takePhoto created the picker first,
     * its listener handles this result too, and both listeners act the same way.
     */
    private void chooseFromGallery() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(getActivity(), this, new OnImagePickedListener() {
                @Override
                public void onImagePicked(Uri uri) {
                    if (type == TYPE_EDIT_PROFILE) {
                        if (uri != null) {
                            uploadUserPhoto(uri);
                        }
                    }
                    if (type == TYPE_ADD_MEMBER) {
                        if (uri != null) {
                            currentImageUri = uri;
                            Picasso.get().load(currentImageUri).fit().placeholder(R.drawable.animation_loader).centerInside().into(profilePicture);
                        }
                    }
                }
            }).setWithImageCrop(1, 1);
        }
        imagePicker.choosePicture(false);
    }

    /**
     * Uploads a new photo for the edited user while the progress bar shows percentages. The upload
     * callbacks and the response callback both hide the bar, so it disappears whichever finishes
     * first.
     */
    private void uploadUserPhoto(Uri uri) {
        File file = new File(uri.getPath());
        setProgress(0);
        showProgressBar();
        SWProgressRequestBody.UploadCallbacks uploadCallback = new SWProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                setProgress(percentage);
            }

            @Override
            public void onError() {
                hideProgressBar();
            }

            @Override
            public void onFinish() {
                hideProgressBar();
            }
        };

        SWNetworkLayerCallback responseCallback = new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject error, int success_status_code) {
                hideProgressBar();
                if (error != null) {
                    try {
                        displaySimpleDialog("Error!", error.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String imageUrl = (String) responseObject;
                    // For the logged-in user only the image URL is replaced. For a family member
                    // the stored record is serialized with Gson, its imageUrl overwritten, and the
                    // whole record written back under userName.
                    if (!isFamily) {
                        prefereneces.setUserImageUrl(imageUrl);
                    } else {
                        selectedUser = prefereneces.getUserByName(userName);
                        Gson gson = new Gson();
                        String userJson = gson.toJson(selectedUser);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(userJson);
                            object.put("imageUrl", imageUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        prefereneces.updateParticularFamilyMember(userName, object);
                    }
                    logEvent("Profile: Photo changed");
                    // Re-reads the user so the newly stored URL is loaded into the picture.
                    loadUserImage();
                }
            }
        };
        // An empty member name is sent when the logged-in user's own photo is uploaded.
        String fmname = "";
        if (isFamily) {
            fmname = userName;
        }
        SWNetworkLayer.getSharedInstance().updateUserPhoto(file, isFamily, fmname, uploadCallback, responseCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards camera and gallery results to the picker, which then calls its
        // OnImagePickedListener.
        if (imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE_PERMISSION) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE, the first
            // permission in the request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPhotoOptionsDialog();
            } else {
                changeImageButton.setClickable(true);
            }
        } else if (requestCode == 2011) { // TAKE PHOTO PERMISSION
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        } else if ((requestCode == 100) || (requestCode == 101)) {
            chooseFromGallery();
        }
    }
}
