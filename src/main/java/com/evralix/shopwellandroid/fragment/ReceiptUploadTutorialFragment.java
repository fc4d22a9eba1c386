/*
 * Shows a receipt upload tutorial whose button leads to receipt scanning. Pressing the button runs
 * a permission chain, requesting the first missing one of camera, write storage and read storage.
 * Each answer comes back through onRequestPermissionsResult: a grant re-runs the chain, and a
 * denial shows a toast naming the permission. Once all three are held, the host switches to the
 * home fragment and is asked to start the scanner.
 */
package com.evralix.shopwellandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;

public class ReceiptUploadTutorialFragment  extends Fragment {
    private Button startButton;
    /**
     * Request codes that onRequestPermissionsResult switches on to pick the denial message.
     */
    private final int REQUEST_CAMERA = 3, REQUEST_READ = 4, REQUEST_WRITE = 5;

    private Context context;
    private Gson gson;
    private Pref pref;

    public ReceiptUploadTutorialFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receipt_tutorial, container, false);
        // On creation this resets the user's flagged-avoid state and hides the nav bar. The casts
        // require the host to be an EvraLixActivity.
        User.getInstance().resetFlaggedAvoid();
        ((EvraLixActivity)getActivity()).tryInvalidateOptionsMenu();
        ((EvraLixActivity)getActivity()).setCurrentFragment(this);
        ((EvraLixActivity)getActivity()).setFragmentState(FragmentState.RECEIPT_TUTORIAL);
        ((EvraLixActivity)getActivity()).hideNavBar();

        // The context is the host activity, used for the permission checks and the toasts.
        context = getActivity();
        pref = new Pref(context);
        gson = new Gson();

        try {
            ((EvraLixActivity)getActivity()).getSupportActionBar().setTitle("Upload Receipt");

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Each call requests at most one permission, so up to three round trips through
     * onRequestPermissionsResult happen before scanning starts.
     */
    private void handleStartClick() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE);
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE  ) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ);
        } else {
            startReceiptScanActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // start button
        startButton = (Button) view.findViewById(R.id.button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleStartClick();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each known code re-runs handleStartClick on a grant. A denial, or an empty result from
        // an interrupted request, shows a short toast and stops the chain. Any other code does
        // nothing.
        switch (requestCode) {
            case REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleStartClick();
                } else {
                    Toast.makeText(context, "Camera permission required to use receipt scanning feature", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case REQUEST_READ : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleStartClick();
                } else {
                    Toast.makeText(context, "Read external storage permission required to use receipt scanning feature", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case REQUEST_WRITE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleStartClick();
                } else {
                    Toast.makeText(context, "Write external storage permission required to use receipt scanning feature", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * This switches to the home fragment first and then calls the scanner on the host with no
     * delay. The second cast requires the host to be HomePage.
     */
    private void startReceiptScanActivity() {
        ((EvraLixActivity)getActivity()).startFragment(FragmentState.HOMEPAGE, null, true);
        ((HomePage)getActivity()).startReceiptScannerActivity();

    }
}
