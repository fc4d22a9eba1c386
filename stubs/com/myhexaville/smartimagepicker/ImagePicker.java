// Stand-in for Smart Image Picker (com.myhexaville.smartimagepicker): opens the camera (writing
// into a file of the app's FileProvider) or an image chooser through the fragment and hands the
// picture's Uri to the listener. The crop settings are kept, not applied.
package com.myhexaville.smartimagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

public class ImagePicker {

    public static final int REQUEST_CODE = 0x5A1;

    private final Activity activity;
    private final Fragment fragment;
    private final OnImagePickedListener listener;
    private boolean withImageCrop;
    private int aspectRatioX;
    private int aspectRatioY;
    /** The file the camera was last asked to write into; null after a gallery pick. */
    private File cameraFile;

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
        File folder = new File(activity.getCacheDir(), "pictures");
        folder.mkdirs();
        cameraFile = new File(folder, "camera_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraFile);
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CODE);
    }

    public void choosePicture(boolean includeCamera) {
        cameraFile = null;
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
            if (data != null && data.getData() != null) {
                listener.onImagePicked(data.getData());
            } else {
                listener.onImagePicked(cameraFile != null && cameraFile.length() > 0 ? Uri.fromFile(cameraFile) : null);
            }
        }
    }
}
