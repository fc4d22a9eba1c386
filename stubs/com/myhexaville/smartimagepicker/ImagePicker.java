// Stand-in for Smart Image Picker (com.myhexaville.smartimagepicker): opens the camera or an
// image chooser through the fragment and hands the returned Uri to the listener. The crop
// settings are kept, not applied.
package com.myhexaville.smartimagepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

public class ImagePicker {

    public static final int REQUEST_CODE = 0x5A1;

    private final Activity activity;
    private final Fragment fragment;
    private final OnImagePickedListener listener;
    private boolean withImageCrop;
    private int aspectRatioX;
    private int aspectRatioY;

    public ImagePicker(Activity activity, Fragment fragment, OnImagePickedListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
    }

    public ImagePicker setWithImageCrop(int aspectRatioX, int aspectRatioY) {
        this.withImageCrop = true;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        return this;
    }

    public void openCamera() {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE);
    }

    public void choosePicture(boolean includeCamera) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        Intent chooser = Intent.createChooser(pickIntent, null);
        if (includeCamera) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        fragment.startActivityForResult(chooser, REQUEST_CODE);
    }

    public void handleActivityResult(int resultCode, int requestCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            listener.onImagePicked(data != null ? data.getData() : null);
        }
    }
}
