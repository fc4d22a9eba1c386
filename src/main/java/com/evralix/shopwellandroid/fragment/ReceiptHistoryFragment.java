/*
 * Shows the user's receipt history in a vertical list fetched from the server, and sends the user
 * either to receipt scanning or to a product page. On view creation a MobileAPI read is issued.
 * Its reply comes back through processResult, which refills the shared dataArray that the adapter
 * draws from and switches between the receipts card and the empty card. openImageZoomDialog shows
 * a receipt image in a dialog. showProductByUpc issues a second request whose reply opens the
 * product fragment. Uploading first walks a chain of permission requests, then switches to the
 * home fragment and launches the upload activity.
 */
package com.evralix.shopwellandroid.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiReceiptHistory;
import com.evralix.shopwellandroid.receipt.ReceiptUploadActivity;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.interfaces.ReceiptHistoryAdapterCallback;
import com.evralix.shopwellandroid.util.listadapter.ReceiptHistoryRecyclerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ReceiptHistoryFragment extends Fragment implements AsyncResponse, ReceiptHistoryAdapterCallback {
    /**
     * Request codes passed to MobileAPI and handed back as requestType in processResult, which
     * branches on them to tell the receipt-list reply from the product-lookup reply.
     */
    private final int GET_RECEIPTS = 5893;
    private final int GO_TO_PRODUCT = 5453;

    /**
     * Permission request codes. onRequestPermissionsResult here never reads the code; it only
     * checks whether the first result was granted.
     */
    private final int REQUEST_CAMERA = 3, REQUEST_READ = 4, REQUEST_WRITE = 5;

    private ReceiptHistoryRecyclerAdapter adapter;
    private Context context;

    private RecyclerView recyclerView;
    private CardView receiptsCardView;
    private CardView noReceiptsCardView;
    /**
     * Backing list handed to the adapter at construction. processResult clears and refills this
     * same instance, so the adapter and the fragment share it.
     */
    private List<ApiReceiptHistory> dataArray = new ArrayList<>();

    private Button snapReceiptButton;

    private LinearLayoutManager llm;

    private Pref pref;
    /**
     * Request code for the upload activity launched by startReceiptScannerActivity.
     */
    private final int TAKE_RECEIPT_PHOTO = 8737;
    /**
     * UPC of the last product requested. The delayed GO_TO_PRODUCT runnable reads it, so a second
     * call before that runnable fires changes the UPC put in the bundle.
     */
    private String selectedUPC = "";

    private Gson gson;
    public ReceiptHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_receipt_history, container, false);

        ((EvraLixActivity)getActivity()).setCurrentFragment(this);
        ((EvraLixActivity)getActivity()).setFragmentState(FragmentState.RECEIPT_HISTORY);
        ((EvraLixActivity)getActivity()).tryInvalidateOptionsMenu();


        // Cached for the permission checks and the zoom dialog. Together with the casts above,
        // this requires the host to be an EvraLixActivity.
        context = getContext();

        gson = new Gson();
        pref = new Pref(context);
        // Any failure setting the title, such as the action bar being absent, is printed and
        // skipped so the view is still returned.
        try {
            ((EvraLixActivity)getActivity()).getSupportActionBar().setTitle("My Receipts");

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        getArguments();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set navigation state
        ((EvraLixActivity)getActivity()).setNavigationState(EvraLixActivity.NavigationState.RECEIPTS);

        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);

        receiptsCardView = view.findViewById(R.id.receiptsCardView);
        noReceiptsCardView = view.findViewById(R.id.noReceiptsCardView);

        recyclerView = (RecyclerView)view.findViewById(R.id.receiptRecyclerView);
        recyclerView.setLayoutManager(llm);

        // The adapter starts with the list as it stands, which is empty on first creation, until
        // the fetch reply fills it.
        adapter = new ReceiptHistoryRecyclerAdapter(this, dataArray);

        snapReceiptButton = view.findViewById(R.id.snapReceiptButton);
        snapReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleReceiptUploadClick();
            }
        });

        // set Adapter
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // scroll indicators
            private boolean scroll_down = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The thresholds form a dead band. A step of dy 12 hides the nav bar and dy -6
                // shows it, but anything from -5 to 10 changes nothing. The catch covers only
                // NullPointerException, so the cast still requires the host to be HomePage.
                if (dy > 10) {
                    scroll_down = true;
                    try {
                        ((HomePage) getActivity()).hideNavBar();
                    }
                    catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else if (dy < -5) {
                    scroll_down = false;
                    try {
                        ((HomePage) getActivity()).showNavBar();
                    }
                    catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //fetch receipts
        MobileAPI api = new MobileAPI(this, GET_RECEIPTS, "Fetching receipt history...");
        // The list is filled once per view creation; a new view issues a new fetch and replaces
        // the contents of the same dataArray.
        api.read("https://", "/shoppingHistory/getReceipts.json");
    }

    /**
     * Asks for camera, then write storage, then read storage, requesting one missing permission
     * per call. Each grant re-enters this method through onRequestPermissionsResult, so with
     * nothing granted the user sees up to three prompts before scanning starts. A denial ends the
     * chain without a message.
     */
    public void handleReceiptUploadClick() {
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

    private void startReceiptScanActivity() {
        // After 50 ms this switches the host to the home fragment and then launches the upload
        // activity. The null check skips both steps if the fragment is detached by then.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                ((EvraLixActivity)getActivity()).startFragment(FragmentState.HOMEPAGE, null, true);
                startReceiptScannerActivity();
            }
        }, 50);

    }

    public void startReceiptScannerActivity() {

        // Read permission is checked again. If it is missing, the request goes through the
        // activity with code 3, so its result reaches the activity's callback rather than this
        // fragment's, and no activity is started on this call.
        boolean hasPermission = (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    3);
        }
        if (hasPermission) {
            Intent i = new Intent(getActivity(), ReceiptUploadActivity.class);
            startActivityForResult(i, TAKE_RECEIPT_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result matters. For example, granting the camera prompt re-runs
        // handleReceiptUploadClick, which then moves on to the write-storage request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handleReceiptUploadClick();
        }
    }


    @Override
    public void processResult(String result, int requestType) {
        // A null result is ignored for both request types.
        if (result != null) {
            if (requestType == GET_RECEIPTS) {
                ApiGetReceiptsResult response = gson.fromJson(result, ApiGetReceiptsResult.class);
                // Only a case-insensitive "success" status with a details array refills the list.
                // Any other reply keeps the previous rows.
                if (response != null && response.status != null && response.status.equalsIgnoreCase("success")) {
                    if (response.details != null) {

                        dataArray.clear();
                        for (ApiReceiptHistory receipt : response.details) {
                            dataArray.add(receipt);
                        }

                        adapter.setData(dataArray);
                        adapter.notifyDataSetChanged();
                    }
                }


                // Visibility follows the adapter's item count, not the reply status. A failed
                // refresh after an earlier success therefore still shows the receipts card, and an
                // empty list shows the empty card.
                if (adapter != null && adapter.getItemCount() > 0) {
                    // make cardview visible
                    receiptsCardView.setVisibility(View.VISIBLE);
                    noReceiptsCardView.setVisibility(View.GONE);
                }
                else {
                    receiptsCardView.setVisibility(View.GONE);
                    noReceiptsCardView.setVisibility(View.VISIBLE);
                }

            }
            else if (requestType == GO_TO_PRODUCT) {
                // After 250 ms this opens the product fragment with the UPC under "upc" and the
                // raw JSON reply under "result". selectedUPC is read when the runnable runs, not
                // when it is posted.
                final Handler mHandler = new Handler();
                final String response = result;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("upc", selectedUPC);
                        bundle.putString("result", response);

                        ((EvraLixActivity)getActivity()).startFragment(FragmentState.PRODUCT, bundle, true);
                    }
                }, 250);
            }
        }
    }


    @Override
    public void openImageZoomDialog(String imageUrl) {


        // Translucent full-screen dialog; tapping the loaded image dismisses it, and a failure
        // while dismissing is only printed.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_popup);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        ImageView popupImageView = (ImageView) dialog.findViewById(R.id.popupImageView);
        Picasso.get()
                .load(imageUrl)
                .into(popupImageView);

        popupImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.dismiss();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The window is centred and blur-behind is cleared before the dialog is shown.
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        dialog.show();

    }

    // AsyncResponse displays, ignore for now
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

    @Override
    public void showProductByUpc(String selectedUPC) {
        // The UPC is stored even when null or empty, but only a non-empty one triggers the
        // GO_TO_PRODUCT request. The family string from User is appended after format=json.
        this.selectedUPC = selectedUPC;

        if (selectedUPC != null && selectedUPC.length() > 0) {
            MobileAPI mobileAPI = new MobileAPI(this, GO_TO_PRODUCT, "Loading product...");
            mobileAPI.read("https://", "/product/show/" + selectedUPC + "?format=json" + User.getInstance().getApiFamilyString());
        }

    }

    /**
     * Gson target for the receipts reply. Field names must match the JSON keys "details" and
     * "status"; a missing key leaves its field null, which processResult checks.
     */
    public class ApiGetReceiptsResult {
        public ApiReceiptHistory[] details;
        public String status;
    }
}
