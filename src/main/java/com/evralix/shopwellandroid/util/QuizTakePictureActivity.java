package com.evralix.shopwellandroid.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Takes one picture with the system camera into a file in the app's cache and hands the file's
 * path back to the caller under "path" (read by QuizQuestionFragment.onActivityResult). Backing
 * out of the camera, or refusing the camera permission, ends with RESULT_CANCELED. The camera
 * writes through a content URI of the app's FileProvider (authority: package name +
 * ".fileprovider", paths in res/xml/file_paths.xml).
 */
public class QuizTakePictureActivity extends EvraLixActivity {

    private final int TAKE_PICTURE = 1;
    private final int REQUEST_CAMERA = 2;

    private File pictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("pictureFile");
            if (path != null) {
                pictureFile = new File(path);
            }
            return;
        }

        // The app declares the camera permission, so the camera intent is refused until it is
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            takePicture();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pictureFile != null) {
            outState.putString("pictureFile", pictureFile.getAbsolutePath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void takePicture() {
        try {
            File dir = new File(getCacheDir(), "pictures");
            dir.mkdirs();
            pictureFile = File.createTempFile("picture_", ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Uri pictureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pictureFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PICTURE) {
            // The camera writes into the file itself; an empty file means nothing was taken.
            if (resultCode == RESULT_OK && pictureFile != null && pictureFile.length() > 0) {
                onPictureTaken(pictureFile);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Returns the picture's path to the caller. Screens that send the picture on instead override
     * this.
     */
    protected void onPictureTaken(File picture) {
        Intent result = new Intent();
        result.putExtra("path", picture.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }
}
