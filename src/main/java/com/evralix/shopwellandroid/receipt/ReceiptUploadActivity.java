package com.evralix.shopwellandroid.receipt;

import android.widget.Toast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI_Receipt;
import com.evralix.shopwellandroid.util.ProgressLoader;
import com.evralix.shopwellandroid.util.QuizTakePictureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Receipt upload started by HomePage and ReceiptHistoryFragment: takes a picture of a receipt with
 * the system camera and posts it through MobileAPI_Receipt (multipart part "receipt"). Ends with
 * CommonStatusCodes.SUCCESS once uploaded (what HomePage.onActivityResult checks; its value is that
 * of RESULT_CANCELED, which backing out of the camera gives).
 */
public class ReceiptUploadActivity extends QuizTakePictureActivity implements AsyncResponse {

    private ProgressLoader progressLoader;

    @Override
    protected void onPictureTaken(File picture) {
        // The camera already wrote a JPEG, so its bytes are sent as they are.
        byte[] image;
        try (FileInputStream input = new FileInputStream(picture)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int size;
            while ((size = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, size);
            }
            image = bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }

        progressLoader = new ProgressLoader(this, "Uploading receipt...");
        progressLoader.show();

        // MobileAPI_Receipt builds its own client and sends the session cookie itself.
        new MobileAPI_Receipt(image, this, getApplicationContext()).read("https://", "/shoppingHistory/uploadReceipt.json");
    }

    /**
     * MobileAPI_Receipt calls this from its background thread once the server answered.
     */
    @Override
    public void processResult(String result, int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLoader.dismiss();
                Toast.makeText(ReceiptUploadActivity.this, "Receipt uploaded", Toast.LENGTH_SHORT).show();
                setResult(CommonStatusCodes.SUCCESS);
                finish();
            }
        });
    }

    /**
     * MobileAPI_Receipt calls this from its background thread when the upload fails.
     */
    @Override
    public void displayServerDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                endWithMessage("The receipt could not be uploaded");
            }
        });
    }

    @Override
    public void displayConnectionDialog() {
        endWithMessage("No connection: the receipt was not uploaded");
    }

    private void endWithMessage(String message) {
        if (progressLoader != null) {
            progressLoader.dismiss();
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }
}
