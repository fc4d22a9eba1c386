/*
 * Collects a name and a photo for a product identified by UPC and submits them in two requests.
 * The photo button opens the picture screen, and onActivityResult keeps the returned path and
 * shows a preview. submit checks both inputs and posts the name with the UPC and scan id. When
 * processResult sees a successful save, it decodes the stored photo and uploads it under the new
 * product's id. The upload's answer thanks the user and pops this screen off the back stack.
 * picturePath is the state shared by the picture result, the check and the upload.
 */
package com.evralix.shopwellandroid.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiCrowdsourcedProductSave;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.MobileAPI_Picture_Submission;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.QuizTakePictureActivity;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Opened by HomePage for a scanned UPC the server does not know but asks users to describe
 * ("upc", "scanId"). The user names the product and takes a photo of it; the name is saved as a
 * crowdsourced product for the scan, then the photo is uploaded for that product through
 * MobileAPI_Picture_Submission, as QuizQuestionFragment uploads survey pictures.
 */
public class CrowdsourcedProductFragment extends Fragment implements AsyncResponse {

    /**
     * The request codes differ so that onActivityResult and processResult can tell the calls
     * apart.
     */
    private final int TAKE_PICTURE = 3471;
    private final int SAVE_PRODUCT = 3472;
    // MobileAPI_Picture_Submission answers with this code
    private final int PICTURE_SUBMITTED = 2600;

    private String upc;
    private String scanId;
    /**
     * Set only by a successful picture result; submit refuses to post while it is null.
     */
    private String picturePath;

    private EditText nameEditText;
    private ImageView previewImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_crowdsourced_product, container, false);

        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        try {
            ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("Submit Product");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            upc = args.getString("upc");
            scanId = args.getString("scanId");
        }

        nameEditText = (EditText) view.findViewById(R.id.name_edit_text);
        previewImageView = (ImageView) view.findViewById(R.id.previewImageView);

        Button takePhotoButton = (Button) view.findViewById(R.id.take_photo_button);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), QuizTakePictureActivity.class), TAKE_PICTURE);
            }
        });

        Button submitButton = (Button) view.findViewById(R.id.submit_item_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture leaves any earlier photo and its preview in place.
        if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
            picturePath = data.getStringExtra("path");
            // fit with centerInside scales the whole photo into the preview without cropping.
            Picasso.get().load(new File(picturePath)).fit().centerInside().into(previewImageView);
        }
    }

    private void submit() {
        String name = nameEditText.getText().toString().trim();
        // Both inputs are checked before any request is sent, so a product is never saved without
        // a name or photo from this screen.
        if (name.length() == 0 || picturePath == null) {
            Toast.makeText(getContext(), "Please enter the product name and take a photo", Toast.LENGTH_SHORT).show();
            return;
        }

        MobileAPI api = new MobileAPI(this, SAVE_PRODUCT, "Submitting product...");
        api.read("https://", "/crowdsourcedProduct/save.json", "POST", "upc=" + upc, "scanId=" + scanId, "name=" + name);
    }

    @Override
    public void processResult(String result, int requestCode) {
        if (requestCode == SAVE_PRODUCT) {
            // Gson returns null for an empty reply, so saved is checked before its fields are
            // read.
            ApiCrowdsourcedProductSave saved = new Gson().fromJson(result, ApiCrowdsourcedProductSave.class);
            if (saved != null && saved.success && saved.crowdsourcedProduct != null) {
                // The photo is read from disk only now, after the save has succeeded, using the
                // path kept since the picture result.
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                MobileAPI_Picture_Submission api = new MobileAPI_Picture_Submission(this, bitmap);
                // The id from the save reply ties the uploaded image to the product just created.
                api.read("https://", "/crowdsourcedProduct/uploadImage.json?id=" + saved.crowdsourcedProduct.id, "POST");
            } else {
                // Shows the server's message when there is one, and a generic refusal otherwise.
                Toast.makeText(getContext(), saved != null && saved.message != null ? saved.message : "The product could not be submitted", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PICTURE_SUBMITTED) {
            Toast.makeText(getContext(), "Thank you! Your product was submitted.", Toast.LENGTH_SHORT).show();
            // Returns to the screen that opened this one once both steps are done.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void displayConnectionDialog() {

    }

    @Override
    public void displayServerDialog() {

    }

    @Override
    public void displayTimeoutDialog() {

    }

    @Override
    public void gotoSignIn() {

    }
}
