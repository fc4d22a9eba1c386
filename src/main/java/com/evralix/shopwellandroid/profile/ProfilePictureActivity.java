package com.evralix.shopwellandroid.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI_Profile_Picture;
import com.evralix.shopwellandroid.util.ProgressLoader;
import com.evralix.shopwellandroid.util.QuizTakePictureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Camera choice of Profile's picture dialog: takes a picture of the family member named by the
 * "name" extra and uploads it as that member's profile picture, then closes. The picture is
 * scaled and compressed the same way as Profile's gallery choice.
 */
public class ProfilePictureActivity extends QuizTakePictureActivity implements AsyncResponse {

    private ProgressLoader progressLoader;

    @Override
    protected void onPictureTaken(File picture) {
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath());
        if (bitmap == null) {
            finish();
            return;
        }

        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 120, 120, false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, stream);

        progressLoader = new ProgressLoader(this, "Uploading picture...");
        progressLoader.show();

        String name = getIntent().getStringExtra("name");
        new MobileAPI_Profile_Picture(stream.toByteArray(), this, getApplicationContext()).read("https://",
                "/profile/uploadLinkedProfileImage.json?name=" + Uri.encode(name),
                "POST");
    }

    /**
     * MobileAPI_Profile_Picture calls this from its background thread once the server answered.
     */
    @Override
    public void processResult(String result, int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLoader.dismiss();
                finish();
            }
        });
    }

    @Override
    public void displayConnectionDialog() {
        if (progressLoader != null) {
            progressLoader.dismiss();
        }
        Toast.makeText(this, "No connection: the picture was not uploaded", Toast.LENGTH_SHORT).show();
        finish();
    }
}
