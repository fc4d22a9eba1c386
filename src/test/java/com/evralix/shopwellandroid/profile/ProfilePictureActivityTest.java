/*
 * Opens the picture screen for a linked member named Sam, whom the test first adds on the server,
 * with the camera permission already granted. The test then plays the camera's part: it writes a
 * 200×200 JPEG into the file the screen created under the cache's pictures folder and returns
 * RESULT_OK. Once the screen finishes, the member's profile fetched again must carry an uploaded
 * image URL.
 */
package com.evralix.shopwellandroid.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.evralix.shopwellandroid.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Profile's camera choice for a family member's picture: the picture taken is uploaded as that member's. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureActivityTest {

    @Test
    public void thePictureTakenBecomesTheMembersPictureOnTheServer() throws Exception {
        String email = AppHost.legacySession();
        // The member must exist on the server before the screen uploads a picture under that name.
        AppHost.legacyCall(email, "/profile/addLinkedProfile.json?name=Sam", "");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        ProfilePictureActivity screen = Robolectric.buildActivity(ProfilePictureActivity.class,
                new Intent().putExtra("name", "Sam")).setup().get();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its picture into the file the screen handed it, then comes back.
        File[] pictures = new File(screen.getCacheDir(), "pictures").listFiles();
        try (FileOutputStream out = new FileOutputStream(pictures[0])) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera's result carries no data Intent, so the screen has to read the picture from
        // the file it handed out.
        shadowOf(screen).receiveResult(camera, android.app.Activity.RESULT_OK, null);

        // The screen finishing marks the upload as done, after which the server's copy of the
        // member can be read.
        AppHost.await(screen::isFinishing);
        String sam = AppHost.legacyCall(email, "/profile/edit.json?name=Sam", null);
        assertTrue(sam, sam.contains("\"imageUrl\":\"http://static.api.example/upload/profile-"));
    }
}
