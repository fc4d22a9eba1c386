/*
 * Exercises the three ways to change the profile picture from the manage-profile screen: a
 * built-in character, a photo returned by a chooser, and a camera capture. Each path ends with the
 * stored user's imageUrl changing to an uploaded file. The test fetches that file over HTTP with
 * OkHttp and compares it with what it supplied. Every step waits on imageUrl because the uploads
 * finish asynchronously.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.openProfileTab;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.preferences;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.profileOnServer;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.shown;
import static com.evralix.shopwellandroid.userProfile.fragments.ProfileScreens.tapText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest {

    @Before
    public void freshNetworkLayer() {
        SWNetworkLayer.setInstanceAsNull();
    }

    static View latestDialog() {
        // The decor view of the last shown dialog, so that tapText can search the change-image
        // dialogs by their labels.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static byte[] download(String url) throws Exception {
        // A blocking GET that reads the whole response body on the test thread.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void pictureIsACharacterOrAnImageUploadedAndShown() throws Exception {
        AppHost.signIn();
        // Storage permissions are granted up front so the photo options need no permission
        // request; the camera permission is granted later, just before the camera is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainTabBarActivity tabs = openProfileTab();
        AppHost.tap(tabs.findViewById(R.id.manage_profile_button));
        AddEditMemberProfileFragment profile = (AddEditMemberProfileFragment) shown(tabs);

        AppHost.tap(profile.changeImageButton);
        // Picking a character takes three dialog steps: the option, the character, then Done.
        tapText(latestDialog(), "Select Character");
        tapText(latestDialog(), "Carrot");
        tapText(latestDialog(), "Done");
        // The character image is uploaded too, so the wait ends only once imageUrl points at the
        // upload location.
        AppHost.await(() -> preferences().getLoggedInUser().imageUrl.startsWith("http://static.api.example/upload/"));
        String character = preferences().getLoggedInUser().imageUrl;
        // The stored user and the server agree on the new URL, and the file behind it is not
        // empty.
        assertEquals(character, profileOnServer().getString("imageUrl"));
        assertTrue(download(character).length > 0);
        // The picture view loads the image asynchronously and holds a BitmapDrawable only once
        // loading is done.
        AppHost.await(() -> profile.profilePicture.getDrawable() instanceof BitmapDrawable);

        AppHost.tap(profile.changeImageButton);
        tapText(latestDialog(), "Choose Photo");
        // Choose Photo starts a chooser for a result, and the test answers that request itself
        // instead of running a picker.
        Intent chooser = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File photo = File.createTempFile("photo", ".jpg", tabs.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // These bytes are written only so they can be compared with the uploaded copy below.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        }
        // The result carries the file's URI as its data, the way a picked image is returned.
        shadowOf(tabs).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppHost.await(() -> !preferences().getLoggedInUser().imageUrl.equals(character));
        String image = preferences().getLoggedInUser().imageUrl;
        assertNotEquals(character, image);
        assertEquals(image, profileOnServer().getString("imageUrl"));
        // The uploaded image equals the file byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(image));

        // The camera writes its picture into the file it is handed and comes back with no data.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppHost.tap(profile.changeImageButton);
        tapText(latestDialog(), "Take Photo");
        // The capture intent carries, in EXTRA_OUTPUT, the URI the app wants the picture written
        // to.
        Intent camera = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] taken = {(byte) 0xFF, (byte) 0xD8, 9, 8, 7, (byte) 0xFF, (byte) 0xD9};
        try (OutputStream out = tabs.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(taken);
        }
        // With no data intent, the app has to take the picture from the EXTRA_OUTPUT URI it handed
        // out.
        shadowOf(tabs).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.await(() -> !preferences().getLoggedInUser().imageUrl.equals(image));
        // The upload from the capture matches exactly what was written to that URI.
        assertArrayEquals(taken, download(preferences().getLoggedInUser().imageUrl));
    }
}
