/*
 * Hosts the app's home screen: it reads launch extras to choose an initial fragment or dialog,
 * wires the bottom navigation buttons, and places a news feed fragment in the frame when the back
 * stack is empty. Each network call is a MobileAPI request tagged with a request code, and
 * processResult switches on that code to parse the JSON with Gson or JsonParser and update Pref,
 * User or the visible fragment. A chain of one-time welcome dialogs is driven by SharedPreferences
 * flags, and launchNextWelcomeDialog is re-entered after each dialog or permission result.
 * Location fixes are saved as strings that getGeofences sends to the server, and the fences it
 * returns are registered through the GoogleApiClient built in onCreate and connected in onStart.
 */
package com.evralix.shopwellandroid;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.fragment.FragmentState;
import com.evralix.shopwellandroid.fragment.NewsFeedFragment;
import com.evralix.shopwellandroid.fragment.ProductFragment;
import com.evralix.shopwellandroid.models.ApiProductAndTradeUps;
import com.evralix.shopwellandroid.models.ApiProductScanCrowdsource;
import com.evralix.shopwellandroid.models.ApiUpdateGeofences;
import com.evralix.shopwellandroid.models.ShoppingLists;
import com.evralix.shopwellandroid.product.Product_Nutrition_Personalize;
import com.evralix.shopwellandroid.receipt.ReceiptUploadActivity;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.GeofenceTransitionsIntentService;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.MobileAPI_Feature_Highlight;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.general.JsonTools;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener for device fixes, AsyncResponse so MobileAPI results arrive in
 * processResult, and the GoogleApiClient and ResultCallback interfaces for connection events and
 * the outcome of adding geofences.
 */
public class HomePage extends EvraLixActivity
 implements LocationListener, AsyncResponse,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>{

    /**
     * Some log calls use this tag; others pass the same text as a literal or use a separate tag.
     */
    protected static final String TAG = "evralix";

    /**
     * Written by both showFeatureHighlight overloads and read when the FEATURE_HIGHLIGHT_REQUEST
     * result arrives, so if a second request starts before the first answer comes back, the images
     * are tagged with the later id.
     */
    private int highlightId;														// id of highlight

    //constants
    private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request codes for MobileAPI calls. processResult tells the responses apart only by these
     * values, so each must differ from the others and from the literal codes 99 and 3000 used for
     * the mobile index.
     */
    private final int FEATURE_HIGHLIGHT_REQUEST = 56;
    private final int PICK_IMAGE = 50;
    private final int GET_LIST_PRODUCTS = 3921;
    /**
     * Checked in onActivityResult before any other handling; a result with any other request code
     * goes to the superclass and then to the current fragment.
     */
    private final int RC_BARCODE_CAPTURE = 9001;
    private final int GO_TO_PRODUCT = 1231;
    private final int UPDATE_CALORIES_STEPS = 1021;
    private final int MARK_NOTIFICATION_READ = 1043;
    private final int UPDATE_GEOFENCE = 1044;
    private final int LOAD_PROGRAM_CARD = 5783;
    private final int TAKE_RECEIPT_PHOTO  = 8737;


    //controller nav bar, bottom nav bar
    private RelativeLayout bottomNavBarRelativeLayout;
    private Button scanButton;
    private Button bottomRightButton;
    private Button searchButton;
    private View browseLL;
    private ScrollView fragmentScrollView;
    private ListView listView;

    private TextView myMessages;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Reassigned by both profileCHK and refreshMobileIndex, so it holds only the most recent
     * mobile index request.
     */
    private MobileAPI map, map_register_gcm;
    /**
     * Filled by populateHomepage from the homepage JSON; getCategoryList returns it, or an empty
     * array until it is set.
     */
    private JsonArray meta_categories;
    public String galleryName;
    /**
     * Set in onResume from getRegistrationId when the network and Play services checks pass.
     */
    String regid;


    protected int registerTryCount = 0;													//	number of times we've tried to register for GCM
    String SENDER_ID = "YOUR_GCM_SENDER_ID"; 												//	GCM sender (project) number

    AtomicInteger msgId = new AtomicInteger();											//	ID for any GCM
    /**
     * Parsed from the "highlightIDToShow" launch extra. onResume uses it once and resets it to 0,
     * so 0 means nothing is pending.
     */
    private int featureHighlightIdFromGCM = 0;												//	feature highlight ID passed in from GCM
    /**
     * Set in onCreate; onResume reads it before it checks the network, Play services and the
     * stored registration id.
     */
    private boolean needsGCMRegister = false;										 //	true if Google Cloud Messages (GCM) registration is needed
    /**
     * Makes sure showFeatureHighlight runs at most once per activity instance, whether from
     * onResume or from populateHomepage.
     */
    private boolean hasShownFeatureHighlight = false;										// for first time highlight

    //SCANNER
    private String scanUpc = null;
    /**
     * Set inside the delayed barcode lookup and then replaced by product_details.upc when a
     * product is found. It is not cleared between scans, so a later failed lookup still sees the
     * previous UPC.
     */
    private String scanId = null;
    /**
     * Worked out once in onCreate. Granting the permission later in this instance does not change
     * it, so onResume does not start the listener until the activity is created again.
     */
    private boolean hasLocationPermission = false;		// does the user allow location

    //used to link nutrition to personalize screen when need for signin
    private boolean shouldLaunchScanner = false;
    private boolean shouldLaunchLabel = false;
    private boolean shouldShowWalgreensConnectSuccessDialog = false;
    private boolean shouldChangeScreens = false;

    private Pref pref;
    private Context context;

    private ScrollView scrollView;
    /**
     * While false, the welcome chain ends in processProgramCardResult, and a LOAD_PROGRAM_CARD
     * result starts the chain again.
     */
    private boolean hasShownProgramPop = false;
    /**
     * Holds the id of the first engagement program that reads without error, kept as the element's
     * JSON text, or null when that program is completed.
     */
    private String engagementProgramIdToPop;
    private boolean shouldShowWelcome = false;
    /**
     * Reloads the mobile index on any intent it receives; onStop unregisters it from
     * LocalBroadcastManager.
     */
    private BroadcastReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Sets up the views, Pref and drawer first, then reads the extras, checks permissions,
        // wires the buttons and welcome dialogs, and last schedules the calorie update and
        // geofence fetch with a delay.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        // The application context is stored for Pref and for the permission checks in
        // handleReceiptUploadClick.
        context = getApplicationContext();
        pref = new Pref(context);

        scrollView = (ScrollView) findViewById(R.id.homepage_scrollView);
        setFragmentState(FragmentState.HOMEPAGE);

        bottomNavBarRelativeLayout = (RelativeLayout)findViewById(R.id.bottomNavBar);
        setNavBottomBar(bottomNavBarRelativeLayout);
        Global.shouldInvalidateCache = true; 										// reset cache on startup.


        super.onCreateDrawer();
        setAsyncContext(this);

        String screenToOpen = null;
        String screenToOpenData = null;
        // A bad extra does not stop onCreate. For example, a non-numeric "highlightIDToShow" makes
        // Integer.valueOf throw; the exception is logged, and any flags already read keep their
        // values.
        try{
            Bundle b = getIntent().getExtras();

            if(b != null){
                shouldLaunchLabel = b.getBoolean("NUTRITION_LABEL", false);
                shouldLaunchScanner = b.getBoolean("SCANNER", false);
                shouldShowWalgreensConnectSuccessDialog = b.getBoolean("WALGREENS", false);

                String swNotificationId = null;
                try{
                    swNotificationId = b.getString("swNotificationId");
                }
                catch(Exception ee){
                    ee.printStackTrace();
                }


                // The notification is marked read straight away, and processResult ignores the
                // MARK_NOTIFICATION_READ response.
                if(swNotificationId != null){
                    markNotificationRead(swNotificationId);
                }

                screenToOpen = b.getString("SCREEN_TO_OPEN");
                Log.v("evralix", "screen = " + screenToOpen);
                // A non-empty SCREEN_TO_OPEN turns on the screen change. Empty screen data is
                // turned into null, so changeScreens then puts null into the upc or storeId
                // argument.
                if(screenToOpen != null && screenToOpen.length() > 0){
                    shouldChangeScreens = true;
                    screenToOpenData = b.getString("SCREEN_TO_OPEN_DATA");
                    if(screenToOpenData == null || screenToOpenData.length() <= 0){
                        screenToOpenData = null;
                    }
                }

                String highlightIdString = b.getString("highlightIDToShow");
                if(highlightIdString != null){
                    featureHighlightIdFromGCM = Integer.valueOf(highlightIdString);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // The result is stored in hasLocationPermission and decides now, and on each onResume,
        // whether the location listener starts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = false;
        } else {
            hasLocationPermission  = true;
        }

        if(hasLocationPermission) {
            // Starting the listener lets onLocationChanged save the coordinates that getGeofences
            // later needs.
            Global.startLocationListener(this);
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshMobileIndex();
            }
        };
        // Always true after onCreate, so every onResume goes on to the network and Play services
        // checks.
        needsGCMRegister = true;

        //	set drop shadow beneath the mainActivity, underneath the title bar
        try{
            // The NullPointerException catch covers a theme with no support action bar, where
            // getSupportActionBar() returns null.
            this.getSupportActionBar().setElevation(8.0f);
        }
        catch(NullPointerException e){
            e.printStackTrace();
        }

        // The local variable hides the scrollView field. Emptying the parent detaches the scroll
        // view and its siblings, and the field assigned earlier still points to the detached view.
        View scrollView = findViewById(R.id.homepage_scrollView);
        if(scrollView != null){
            ViewGroup viewGroup = (ViewGroup)scrollView.getParent();
            viewGroup.removeAllViews();
        }

        // The news feed is added only when the back stack is empty. commitAllowingStateLoss lets
        // the commit go through even if state has already been saved.
        if(this.getSupportFragmentManager().getBackStackEntryCount() <= 0){
            //go to news feed screen
            NewsFeedFragment newsFeedFragment = new NewsFeedFragment();
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame, newsFeedFragment);
            transaction.commitAllowingStateLoss();
            setFragmentState(FragmentState.HOMEPAGE);
        }


        scanButton = (Button) bottomNavBarRelativeLayout.findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // The bottom-right button starts the camera and storage permission chain that leads to the
        // receipt upload screen.
        bottomRightButton = (Button) bottomNavBarRelativeLayout.findViewById(R.id.browseButton);
        bottomRightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleReceiptUploadClick();

            }
        });

        searchButton = (Button) bottomNavBarRelativeLayout.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search history fragment opens 250 ms after the tap, posted on a Handler on
                // the main thread.
                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startFragment(FragmentState.SEARCH_HISTORY, null, true);
                    }
                }, 250);
            }
        });

        //show new user first run screen
        shouldShowWelcome = getIntent().getBooleanExtra("fromRegister", false);
        if(shouldShowWelcome){
            try{
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                View view = inflater.inflate(R.layout.dialog_registered_welcome, null);
                Button letsGoButton = (Button)view.findViewById(R.id.letsGoButton);
                letsGoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        launchNextWelcomeDialog();
                    }
                });
                dialog.setContentView(view);
                dialog.setCancelable(true);
                dialog.show();
            }
            catch(Exception ee){
                ee.printStackTrace();
            }
        }
        else{
            showSHealthPromotionDialog();

            launchNextWelcomeDialog();
        }

        //show other screens if needed
        if(shouldLaunchScanner){
            shouldLaunchScanner = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        else if(shouldLaunchLabel){
            shouldLaunchLabel = false;
            startActivity(new Intent(this, Product_Nutrition_Personalize.class));
        }
        else if(shouldShowWalgreensConnectSuccessDialog){
            displaySimpleDismissibleDialog("Walgreens Success!", "Great! Your Walgreens Balance Rewards account has been connected to EvraLix.");
        }
        else if(shouldChangeScreens){
            if(screenToOpen != null && screenToOpen.length() > 0){
                changeScreens(screenToOpen, screenToOpenData);
            }
        }

        // update calories
        Handler updateCaloriesHandler = new Handler();
        updateCaloriesHandler.postDelayed(new Runnable() {
            public void run() {
                if(pref.getStepCountYesterday() > 0){
                    String hFeetString = null;
                    String hInchesString = null;
                    String wString = null;
                    String aString = null;

                    try{
                        // Height is expected in the form feet, apostrophe, inches, one trailing
                        // character; for "5'10\"" this gives feet "5" and inches "10". Without an
                        // apostrophe, indexOf returns -1 and substring throws. The catch then
                        // leaves all three values null, so no request is sent.
                        if(pref.getHeight() != null && pref.getHeight().length() > 0){
                            String height = pref.getHeight();
                            hFeetString = height.substring(0, height.indexOf("\'"));
                            hInchesString = height.substring(height.indexOf("\'") + 1, height.length() - 1);
                        }
                        if(pref.getWeight() != null && pref.getWeight().length() > 0){
                            wString = pref.getWeight();
                        }
                        if(pref.getAge() != null && pref.getAge().length() > 0){
                            aString = pref.getAge();
                        }
                    }
                    catch(Exception ee){
                        ee.printStackTrace();
                    }


                    // All four values must be non-empty. Otherwise the step count alone is not
                    // sent.
                    if(hInchesString != null && hInchesString.length() > 0 && hFeetString != null && hFeetString.length() > 0 && wString != null && wString.length() > 0 && aString != null && aString.length() > 0){
                        String hInInches = hInchesString;
                        String hInFeet = hFeetString;
                        String weightInPounds = wString;
                        String age = aString;

                        // The response comes back under UPDATE_CALORIES_STEPS, where the returned
                        // calorie text is saved and shown in a toast.
                        new MobileAPI(HomePage.this, UPDATE_CALORIES_STEPS, "NOSHOW").read("https://", "/profile/personalizedNutritionLabelUpdate?weight=" + weightInPounds + "&heightInInches=" + hInInches + "&heightInFeet=" + hInFeet + "&age=" + age + "&dailyStepCount=" + pref.getStepCountYesterday() + "&save=1");
                    }
                }
            }
        }, 500);

        // Geofences
        mGeofenceList = new ArrayList<Geofence>();
        mGeofencePendingIntent = null;
        // Either fine or coarse location is enough to build the client and, 500 ms later, request
        // fences for the stored coordinates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // init for geofence
            buildGoogleApiClient();

            Handler delayedHandler = new Handler();
            delayedHandler.postDelayed(new Runnable() {
                public void run() {
                    getGeofences();
                }
            }, 500);

        }
    }

    /**
     * Asks for camera, write storage and read storage permission one at a time. A grant re-enters
     * this method from onRequestPermissionsResult and moves to the next missing permission. For
     * example, with all three missing, there are three prompts before the receipt screen opens. A
     * denial ends the chain, because re-entry happens only on a grant.
     */
    public void handleReceiptUploadClick(){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        } else{
            // already have camera permission
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE);
            } else{
                // already have write storage permission
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_READ);
                } else{
                    // already have read storage permission
                    // proceed to start camera
                    startReceiptScanActivity();
                }
            }
        }
    }

    /**
     * Passes to startReceiptScannerActivity, which checks read storage permission again before
     * starting the activity.
     */
    private void startReceiptScanActivity(){
        startReceiptScannerActivity();
    }

    /**
     * The three receipt permission codes share one case in onRequestPermissionsResult.
     */
    private final int REQUEST_CAMERA = 6;
    private final int REQUEST_READ = 7;
    private final int REQUEST_WRITE = 8;

    @Override
    public void onConnected(Bundle bundle) {
        // Only logs. Geofences are added whenever the UPDATE_GEOFENCE response arrives, not from
        // this callback.
        Log.v(TAG, "Connected to GoogleApiClient");
    }

    /**
     * Parses the server's fence list. Each fence becomes a circular dwell geofence with a
     * loitering delay of 1000 ms that never expires, and its radius is converted from kilometres
     * to metres, so 0.25 km becomes 250.0. The whole mGeofenceList is then registered. The list is
     * not cleared here, so a second call in the same instance registers the earlier fences again.
     * If the response has no fences array, nothing is registered.
     */
    private void setupGeofences(String result){
        // drill through results
        Gson gson = new Gson();
        ApiUpdateGeofences geofencesObj = gson.fromJson(result, ApiUpdateGeofences.class);
        if(geofencesObj != null && geofencesObj.fences != null){
            for(int i = 0;i < geofencesObj.fences.length;i++){
                ApiUpdateGeofences.ApiUpdateGeofencesFence fence = geofencesObj.fences[i];
                double lat = fence.latitude;
                double lon = fence.longitude;
                double radius = 0.0;
                // If reading the radius throws, the fence is still added with a radius of 0.
                try{
                    radius = fence.radiusKilometers;
                }
                catch(Exception ee){
                    ee.printStackTrace();
                }
                // The server id becomes the request id, which the transition service gets back for
                // a triggered fence.
                String id = fence.id;

                mGeofenceList.add(new Geofence.Builder()
                        // Set the request ID of the geofence. This is a string to identify this
                        // geofence.
                        .setRequestId(id)

                        .setCircularRegion(
                                lat,
                                lon,
                                (float) (radius * 1000)
                        )
                        .setLoiteringDelay(1000)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL)
                        .build());

                Log.v("evralix", "Geofence added with lat " + lat + " and lon " + lon + " and id " + id);
            }

            try {
                LocationServices.GeofencingApi.addGeofences(
                        mGoogleApiClient,
                        // The GeofenceRequest object.
                        getGeofencingRequest(),
                        // A pending intent that that is reused when calling removeGeofences(). This
                        // pending intent is used to generate an intent when a matched geofence
                        // transition is observed.
                        getGeofencePendingIntent()
                ).setResultCallback(this); // Result processed in onResult().
            } catch (SecurityException securityException) {
                // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
                logSecurityException(securityException);
            }
        }
    }

    private final String GO_TO_FRAGMENT = "GO_TO_FRAGMENT";

    /**
     * Builds the client only once. onCreate calls this before the first onStart, so onStart can
     * connect it.
     */
    protected synchronized void buildGoogleApiClient() {
        if(mGoogleApiClient == null){
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * Needs a location permission and a non-empty stored latitude (the longitude is not checked).
     * Until onLocationChanged has saved a fix, nothing is requested. The response is handled as
     * UPDATE_GEOFENCE by setupGeofences.
     */
    private void getGeofences(){
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // if no permission, do nothing
        } else if(pref.getStoredLatitude() != null && pref.getStoredLatitude().length() > 0){
            String url = "/engagement/updateGeofences.json?latitude=" + pref.getStoredLatitude() + "&longitude=" + pref.getStoredLongitude();
            new MobileAPI(this, UPDATE_GEOFENCE, "NOSHOW").read("http://", url);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.v("evralix", "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Log.v("evralix", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Null unless a location permission existed in onCreate; onStart skips connect() while it is
     * null.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Used to keep track of whether geofences were added.
     */
    private boolean mGeofencesAdded;

    /**
     * Grows with each setupGeofences call and is what getGeofencingRequest sends.
     */
    protected ArrayList<Geofence> mGeofenceList;

    private PendingIntent mGeofencePendingIntent;

    private void logSecurityException(SecurityException securityException) {
        Log.e("evralix", "Invalid location permission. " +
                "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
        // addGeofences() and removeGeofences().
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Sends the same id as both ends of the range, so only that one notification is marked.
     */
    private void markNotificationRead(String swNotificationId){
        new MobileAPI(this, MARK_NOTIFICATION_READ, "NOSHOW").read("https://", "/notification/markRead.json?fromId=" + swNotificationId + "&toId=" + swNotificationId);
    }

    /**
     * Kept in a field so the delayed runnable can read it. A second changeScreens call within 250
     * ms changes what the first runnable opens.
     */
    private FragmentState fragmentStateToSwitch;

    /**
     * Maps a screen name, ignoring case, to a fragment state; unknown names fall back to HOMEPAGE.
     * For example, "Receipt" opens RECEIPT_TUTORIAL, and "product" with data "0123" opens PRODUCT
     * with upc "0123". Only product and connect_store put the data into the arguments.
     */
    public void changeScreens(String screenToSwitch, String screenData){
        Log.v("evralix", "screen to switch is " + screenToSwitch);
        if(screenToSwitch != null && screenToSwitch.length() > 0){
            fragmentStateToSwitch = FragmentState.HOMEPAGE;
            final Bundle b = new Bundle();
            if(screenToSwitch.equalsIgnoreCase("product")){
                fragmentStateToSwitch = FragmentState.PRODUCT;
                b.putString("upc", screenData);
            }
            else if(screenToSwitch.equalsIgnoreCase("profile")){
                fragmentStateToSwitch = FragmentState.PROFILE;

            }
            else if(screenToSwitch.equalsIgnoreCase("connect_store")){
                fragmentStateToSwitch = FragmentState.SETTINGS_CONNECTED_STORES;
                b.putString("storeId", screenData);
            }
            else if(screenToSwitch.equalsIgnoreCase("my_purchases")){
                fragmentStateToSwitch = FragmentState.GROCERY_PURCHASES;
            }
            else if(screenToSwitch.equalsIgnoreCase("receipt_upload") || screenToSwitch.equalsIgnoreCase("receipt")){
                fragmentStateToSwitch = FragmentState.RECEIPT_TUTORIAL;
            }
            else if(screenToSwitch.equalsIgnoreCase("settings")){
                fragmentStateToSwitch = FragmentState.SETTINGS;
            }
            else if(screenToSwitch.equalsIgnoreCase("favorites")){
                fragmentStateToSwitch = FragmentState.FAVORITES;
            }

            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    startFragment(fragmentStateToSwitch, b, true);
                }
            }, 250);

        }
    }

    /**
     * The tutorial and first-run keys default to true, meaning not yet shown, and are set to false
     * once handled. The location and push keys work the other way: they default to false and are
     * set to true once shown.
     */
    private final String firstRunPreference = "DID_SHOW_SHEALTH_DIALOG";
    private final String tutorialPreference = "DID_SHOW_TUTORIAL_DIALOG";
    private final String pushPermissionPreference = "DID_SHOW_PUSH_PERMISSION";
    private final String locationPermissionPreference = "DID_SHOW_LOCATION_PERMISSION";
    private final String newUserPreference = "IS_NEW_USER";

    /**
     * Both codes send the permission result back into launchNextWelcomeDialog, whether or not the
     * permission was granted.
     */
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 2;
    private final int MY_PERMISSIONS_REQUEST_NOTIFICATION = 3;

    /**
     * Drives the welcome sequence. On a first launch the location flag is false, so the location
     * dialog is shown and this method returns; that dialog sets the flag before it appears and
     * calls back here when closed. On the second pass, the tutorial flag is cleared without
     * showing the tutorial, and the chain ends in processProgramCardResult or, once a program pop
     * has been shown, in the promotion dialog.
     */
    private void launchNextWelcomeDialog() {
        // check location
        boolean didShowLocation = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean(locationPermissionPreference, false);
        boolean didShowTutorial = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean(tutorialPreference, true);

        if (!didShowLocation) {   // dialog never shown before
            showRequestLocationPermissionDialog();
            return;
        }
        if (didShowTutorial) {
            // the tutorial is not shown here; only mark it as seen
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean(tutorialPreference, false).apply();

        }
        if(!hasShownProgramPop){
            processProgramCardResult();
        }
        else{
            showSHealthPromotionDialog();
        }
    }

    /**
     * Set while a GO_TO_PRODUCT result is handled and read by the fragment runnable 10 ms later,
     * so a later result in between replaces it.
     */
    private String actionRequest = null;

    /**
     * Show the dialog
     */

    private void showRequestLocationPermissionDialog() {

        // The flag is saved before the dialog appears, so later passes through
        // launchNextWelcomeDialog go past this dialog and the chain cannot loop.
        boolean didShow = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean(locationPermissionPreference, false);
        if (!didShow) {
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean(locationPermissionPreference, true).apply();

            final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.dialog_permission_location);

            Button okButton = (Button) dialog.findViewById(R.id.okButton);
            Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);

            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // If the permission is already held, the chain goes on directly; otherwise it
                    // goes on in onRequestPermissionsResult once the user answers.
                    if (ContextCompat.checkSelfPermission(HomePage.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(HomePage.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION);
                    } else {
                        launchNextWelcomeDialog();
                    }
                }
            });
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    launchNextWelcomeDialog();
                }
            });

            ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.imageButtonClose);
            closeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    launchNextWelcomeDialog();
                }
            });
            dialog.show();
        }
    }

    private void showRequestPushPermissionDialog() {
            boolean didShow = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean(pushPermissionPreference, false);
            if (!didShow) {
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean(locationPermissionPreference, true).apply();

                final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.dialog_permission_location);

                Button okButton = (Button) dialog.findViewById(R.id.okButton);
                Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);

                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ContextCompat.checkSelfPermission(HomePage.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(HomePage.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_LOCATION);
                        }
                    }
                });
                // Cancel and close both dismiss the dialog and go on to the next welcome step.
                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        launchNextWelcomeDialog();
                    }
                });

                ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.imageButtonClose);
                closeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        launchNextWelcomeDialog();
                    }
                });
                dialog.show();
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Lets the fragments' own permission requests reach them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // continue the welcome flow whether or not the permission was granted
                launchNextWelcomeDialog();
                return;
            }
            // startReceiptScannerActivity also uses this code for its storage request, so that
            // request's result ends up here too.
            case MY_PERMISSIONS_REQUEST_NOTIFICATION: {
                launchNextWelcomeDialog();
                return;
            }
            case REQUEST_CAMERA:
            case REQUEST_WRITE:
            case REQUEST_READ: {
                // An empty grantResults, as after a cancelled prompt, counts as a denial and ends
                // the receipt chain.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleReceiptUploadClick();
                }
                return;
            }
        }
    }

    public void showWelcomeTutorialDialog() {
        // Shows only while the tutorial flag still holds its default of true.
        // launchNextWelcomeDialog also clears this flag, so once that has run, this method shows
        // nothing.
        boolean didShow = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean(tutorialPreference, true);
        if (didShow) {
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean(tutorialPreference, false).apply();

            final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.dialog_signin_tutorial);

            ImageView connectStoreImageView = (ImageView) dialog.findViewById(R.id.connectStoreImageView);
            ImageView scanImageView = (ImageView) dialog.findViewById(R.id.scanImageView);
            ImageView receiptImageView = (ImageView) dialog.findViewById(R.id.receiptImageView);

            ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.imageButtonClose);
            TextView skipTextView = (TextView) dialog.findViewById(R.id.skipTextView);
            // The receipt and connect-store images open their fragments; scan, close and skip only
            // dismiss the dialog.
            receiptImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    startFragment(FragmentState.RECEIPT_TUTORIAL, null, true);
                }
            });
            connectStoreImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startFragment(FragmentState.SETTINGS_CONNECTED_STORES, null, true);
                }
            });
            scanImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            closeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            skipTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Returns the shared array itself, so callers see the contents populateHomepage last stored.
     */
    public JsonArray getCategoryList(){
        if(meta_categories != null){
            return meta_categories;
        }
        else{
            return new JsonArray();
        }
    }

    @Override
    public void displaySimpleDismissibleDialog(String title, String message){
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);                                 // dialog format
        // Tapping outside the dialog dismisses it, just like the close button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_generic);

        TextView titleLabel = (TextView)dialog.findViewById(R.id.titleLabel);
        TextView bottomLabel = (TextView)dialog.findViewById(R.id.bottomLabel);
        ImageButton closeBtn = (ImageButton)dialog.findViewById(R.id.imageButtonClose);

        titleLabel.setText(title);
        bottomLabel.setText(message);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog is not shown once the activity is finishing.
        if(!isFinishing()){
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A scan that returns the "history" flag opens FAVORITES and ignores any barcode.
        // Otherwise, a non-empty barcode is looked up 250 ms later, and the response is handled as
        // GO_TO_PRODUCT.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                // Barcode was scanned.
                if (data != null) {
                    final String barcode = data.getStringExtra("Barcode");
                    Boolean refresh_history = data.getBooleanExtra("history", false);

                    if (refresh_history) {
                        android.os.Handler handler2 = new android.os.Handler();
                        handler2.postDelayed(new Runnable() {
                            public void run() {
                                startFragment(FragmentState.FAVORITES, null, true);
                            }
                        }, 250);

                        return;
                    }

                    if (barcode != null && barcode.length() > 0) {
                        try {
                            Log.v(TAG, "Barcode read: " + barcode);

                            android.os.Handler handler = new android.os.Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    // scanUpc is set inside the delayed runnable, just before the
                                    // request. GO_TO_PRODUCT reads it when the result arrives, if
                                    // product_details is missing.
                                    scanUpc = barcode;
                                    new MobileAPI(HomePage.this, GO_TO_PRODUCT, "Loading product...", false, "SWProduct").read("http://", "/product/show/" + barcode + "?format=json&f=scan" + User.getInstance().getApiFamilyString());
                                }
                            }, 250);

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Not a product barcode.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            }
        }
        else if(requestCode == TAKE_RECEIPT_PHOTO){
            // backbutton case
            if (resultCode == CommonStatusCodes.SUCCESS) {
                android.os.Handler handler3 = new android.os.Handler();
                handler3.postDelayed(new Runnable() {
                    public void run() {
                        startFragment(FragmentState.HOMEPAGE, null, true);
                    }
                }, 250);
            }
            return;
        }
        else{
            // All other request codes go to the superclass and then to getCurrentFragment(), so
            // fragments receive results for activities started from this activity.
            super.onActivityResult(requestCode, resultCode, data);

            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only stored here, through the setter, for callers to read back with the getter.
     */
    private ViewGroup tradeUpsViewPager;

    public ViewGroup getTradeUpsViewPager(){
        return tradeUpsViewPager;
    }

    public void setTradeUpsViewPager(ViewGroup viewPager){
        tradeUpsViewPager = viewPager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects only if buildGoogleApiClient ran in onCreate; a failure to connect is logged
        // and onStart carries on.
        if(mGoogleApiClient != null){
            try{
                mGoogleApiClient.connect();
            }
            catch(Exception ee){
                ee.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause(){
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregisters the mobile-index refresh receiver from LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Stops location updates, which onCreate and onResume started through Global.
        Global.stopLocationListener(this);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Uses the permission flag set in onCreate to restart location updates on each resume.
        if(hasLocationPermission){
            Global.startLocationListener(this);
        }

        try{
            // profileCHK runs first. When it uses the cache, populateHomepage runs synchronously
            // and may already set hasShownFeatureHighlight. In that case the GCM highlight below
            // is stored in User but not shown.
            profileCHK();
            getActiveList();
            updateMessageAndQuickTipCountViews();
            getPROFILE();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        try{
            // A GCM highlight replaces the User highlight list with that single id and is used
            // once, because the field is reset to 0.
            if(featureHighlightIdFromGCM > 0){
                List<Integer> highlightIds = new ArrayList<Integer>();
                highlightIds.add(featureHighlightIdFromGCM);
                featureHighlightIdFromGCM = 0;
                User.getInstance().setFeatureHighlightIds(highlightIds);

                if(!hasShownFeatureHighlight){
                    showFeatureHighlight();
                    hasShownFeatureHighlight = true;
                }
            }

            // The extras come from getIntent(), so a launch with CALLED_FROM "gcm" refreshes the
            // mobile index on every resume until the intent is replaced.
            Bundle b = getIntent().getExtras();
            if(b != null){
                String calledFrom = b.getString("CALLED_FROM");
                if(calledFrom != null && calledFrom.equalsIgnoreCase("gcm")){
                    refreshMobileIndex();
                }
            }
        }
        catch(Exception ee){
            ee.printStackTrace();
        }

        if(needsGCMRegister) {
            // Registration is checked only with a connected network and available Play services.
            // checkPlayServices may show a resolution dialog or finish the activity.
            NetworkInfo networkInfo = evraLixConnMgr.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                if (checkPlayServices()) {
                    regid = getRegistrationId(context);                                                // get current registration Id from local storage {shared preferences}

                    if (regid == "") {
                        registerInBackground();                                                                            // get new registration id in background
                    } else {
                        Log.i(TAG, "No valid Google Play Services APK found.");
                    }
                }
            }
        }

    }

    /**
     * Displays the S Health promotion dialog once.
     */
    public void showSHealthPromotionDialog(){
        // The first-run key defaults to true and is set to false before the dialog appears, so the
        // dialog is shown once per install.
        boolean didShow = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean(firstRunPreference, true);
        if (didShow) {
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean(firstRunPreference, false).apply();

            displaySimpleDismissibleDialog("EvraLix & S Health", "EvraLix works with S Health.  Connect to S Health in the settings screen to personalize your EvraLix experience.");
        }

    }

    /**
     * Capture the back button and either exit the application or remove the
     * topmost fragment, depending upon what is in the backstack
     *
     */
    @Override
    public void onBackPressed(){
        //get the fragment manager and close the current fragment if any on top of homepage and return to homepage
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            getSupportFragmentManager().popBackStack();
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     * Gets request the profile from the server to update records
     */
    private void profileCHK(){

        if (pref.getHomepageJson() == "" || Global.cachedJsonExpired(context, "/home/mobileIndex.json?","MAIN")) {
            Log.v("evralix", "Mobile index cache expired - reloading");
            map = new MobileAPI(this, 99, "NOSHOW", true, "Main");

            map.read("https://", "/home/mobileIndex.json");
        }
        else{
            processResult(pref.getHomepageJson(), 3000);                                                                // use cached json store it in local storage

        }
    }

    private void getDEMOGRAPHIC(String s){

    }

    private void getGOALS(String[] s){
    }

    private void getWANTS(String[] s){

    }

    /**
     * Copies the homepage JSON into fields, Pref and User. Only JsonSyntaxException is caught
     * here. Other failures, such as a missing meta_categories object causing a
     * NullPointerException, end the method early and go up to processResult's caller.
     */
    private void populateHomepage(String json, int key){
        String[] array;

        try{
            JsonParser parser = new JsonParser();

            JsonObject results = (JsonObject) parser.parse(json);

            JsonArray arry = results.getAsJsonObject("meta_categories").getAsJsonArray("meta_categories");
            meta_categories = arry;

            JsonObject userJson = results.getAsJsonObject("user");
            // parseBooleanOrFalse stores false when the subscribe field is absent or unreadable.
            pref.setStoredSubscribe(JsonTools.parseBooleanOrFalse(userJson, "subscribe"));
            if(key != 3000){
                try{
                    pref.setStoredHealthNewsFlag(JsonTools.parseBooleanOrFalse(userJson, "health_news_alert"));
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            // get engagement program data; only the first readable program is considered
            JsonArray engagementPrograms = results.getAsJsonArray("engagementPrograms");
            // Picks the first element whose id, name and completed fields all read without error;
            // a failing element is skipped. If every element fails, the id from the previous parse
            // is kept. A missing or empty array leaves the program card setting unchanged.
            if(engagementPrograms != null && engagementPrograms.size() > 0){
                for(int i = 0;i < engagementPrograms.size();i++){
                    try{
                        JsonObject object = (JsonObject)engagementPrograms.get(i);

                        // toString keeps JSON quoting, so a numeric id 42 becomes "42", while a
                        // string id keeps its surrounding quotes inside the URL.
                        engagementProgramIdToPop = object.get("id").toString();
                        String engagementProgramNameToPop = object.get("name").toString();
                        boolean completed = object.get("completed").getAsBoolean();
                        if(completed){
                            engagementProgramIdToPop = null;
                        }
                    }
                    catch(Exception ee){
                        ee.printStackTrace();
                        continue;
                    }
                    break;
                }
                if(engagementProgramIdToPop != null && engagementProgramIdToPop.length() > 0){
                    pref.setShowProgramCardButton(true);

                    // try to show program pop
                    String timeLastShownProgramString = pref.getTimeLastShownProgramCardMillis();
                    long timeLastShownProgramMillis = 0;
                    try{
                        // An empty timestamp becomes 1 ms after the epoch, which is above zero and
                        // never today, so a program pop is first requested at the first check. The
                        // two dates are compared as yyyyMMdd strings in the default time zone, so
                        // the pop is requested at most once per calendar day.
                        if(timeLastShownProgramString.length() == 0){
                            timeLastShownProgramString = "1";
                        }
                        timeLastShownProgramMillis = Long.parseLong(timeLastShownProgramString);
                        if(timeLastShownProgramMillis > 0){
                            // check if same day
                            Calendar oldCal = Calendar.getInstance();
                            oldCal.setTimeInMillis(timeLastShownProgramMillis);
                            Calendar newCal = Calendar.getInstance();
                            newCal.setTimeInMillis(Long.parseLong(Global.getCurrentTimeString()));

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            String oldDateStr = sdf.format(oldCal.getTime());
                            String newDateStr = sdf.format(newCal.getTime());

                            if(oldDateStr.equals(newDateStr)){
                                Log.v("evralix", "Don't show program pop, it is the same day.");
                            }
                            else{
                                Log.v("evralix", "Show program pop, it is not the same day.");
                                // The time is saved before the request is sent, so a failed
                                // LOAD_PROGRAM_CARD request still counts as today's pop.
                                pref.setTimeLastShownProgramCardMillis(Global.getCurrentTimeString());
                                new MobileAPI(this, LOAD_PROGRAM_CARD, "NOSHOW").read("http://", "/engagement/getProgramPop/" + engagementProgramIdToPop + ".json");
                            }
                        }
                    }
                    catch(Exception ee){
                        ee.printStackTrace();
                    }
                }
                else{
                    pref.setShowProgramCardButton(false);
                }
            }


            try{
                // A missing or non-numeric id leaves the stored user id as it was.
                pref.setUserId(userJson.get("id").getAsLong());                                                                                // store user id
            }catch (Exception e){
                e.printStackTrace();
            }

            // Unread counts come only from freshly loaded JSON; the cached replay keeps the stored
            // counts.
            if(key != 3000){
                int i = getUnreadMessagesCount(json);
                pref.setMsgCount(i);
                int hn = getUnreadHealthNewsCount(json);
                pref.setHealthNewsCount(hn);
            }
            // Get linked profiles
            JsonArray array2 =  results.getAsJsonArray("linkedProfiles");
            if(array2 != null){
                array = new String[array2.size()];
                int j = array2.size();

                for(int i = 0; i < j; i++){                                                                //	store in preference (storage) to prevent extensive parsing of json and throwing nulls
                    array[i] = array2.get(i).toString();
                }
                pref.setLinkedProfiles(array);
            }

            // feature highlights
            try{
                // The User highlight list is replaced only when the array is present. A
                // non-integer entry throws, and then the list is not updated at all.
                JsonArray ids = JsonTools.parseArrayOrNull(results, "featureHighlights");
                List<Integer> highlightIds = new ArrayList<Integer>();
                if(ids != null){
                    for(int i = 0, length = ids.size();i < length;i++){
                        highlightIds.add(ids.get(i).getAsInt());
                    }

                    User.getInstance().setFeatureHighlightIds(highlightIds);
                }
            }
            catch(Exception ee){
                ee.printStackTrace();
            }

            // Check if store is connected or not
            try{
                // Only ever sets true; the absence of the object does not clear an earlier true. A
                // value that is not a JSON object throws here, and the exception is ignored.
                if(results.getAsJsonObject("shoppingHistoryUser") != null){
                    pref.setHasConnectedStore(true);
                }
            }
            catch (Exception e){
                // do nothing
            }

            // Runs after the highlight ids are refreshed, so the first highlight shown in this
            // instance comes from the latest list.
            if(!hasShownFeatureHighlight){
                showFeatureHighlight();
                hasShownFeatureHighlight = true;
            }

        }catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public void startReceiptScannerActivity(){
        boolean hasPermission = false;
        // A missing read permission is requested under MY_PERMISSIONS_REQUEST_NOTIFICATION, and
        // the receipt activity is not started in that case. With the permission,
        // ReceiptUploadActivity starts and its result comes back as TAKE_RECEIPT_PHOTO.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_NOTIFICATION);
        }
        else{
            hasPermission = true;
        }

        if(hasPermission){
            Intent intent = new Intent(this, ReceiptUploadActivity.class);
            startActivityForResult(intent, TAKE_RECEIPT_PHOTO);
        }
    }

    public void launchScanner() {
    }

    private void showFeatureHighlight(){
        // User supplies the next pending id; a negative value means none is left. The response
        // comes back as FEATURE_HIGHLIGHT_REQUEST, which starts the image download and then the
        // dialog.
        highlightId = User.getInstance().getNextFeatureHighlightId();
        if(highlightId > -1){
            try{
                new MobileAPI(this, FEATURE_HIGHLIGHT_REQUEST, "Getting new feature information...").execute("http://", "/featureHighlight/get/" + highlightId);
            }
            catch(Exception ee){
                ee.printStackTrace();
            }
        }
    }

    public void showFeatureHighlight(int highlightId){
        // Same request as the no-argument version, but for an id the caller chooses.
        this.highlightId = highlightId;													// set highlight id to highlightId variable globally
        if(highlightId > -1){
            try{
                new MobileAPI(this, FEATURE_HIGHLIGHT_REQUEST, "Getting new feature information...").execute("http://", "/featureHighlight/get/" + highlightId);
            }
            catch(Exception ee){
                ee.printStackTrace();
            }
        }
    }

    /**
     * Gson target for the highlight response. Images are downloaded only when status equals
     * "success" (ignoring case) and imageUrls is non-empty.
     */
    private class FeatureHighlightResult{
        String status;
        String[] imageUrls;

        public FeatureHighlightResult(){}
    }

    /**
     * Shows the downloaded images in a pager with up to four page dots. For 1, 2 or 3 images the
     * extra dots are hidden. For 0 or more than 4 the switch matches nothing, so all four stay
     * visible, and pages past the fourth change no dot. "Show me later" dismisses the dialog and
     * sends the same highlight request with unmarkRead=1.
     */
    private void displayFeatureHighlightDialog(final int highLightId, List<Bitmap> images){
        try{
            final Dialog dialog = new Dialog(this);                                 // dialog format
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout dialogView = (RelativeLayout) inflater.inflate(R.layout.dialog_feature_highlight, null);

            ViewPager viewPager = (ViewPager)dialogView.findViewById(R.id.viewPager);
            viewPager.setAdapter(new ImagePagerAdapter(images));
            ImageButton closeBtn = (ImageButton)dialogView.findViewById(R.id.imageButtonClose);
            final RadioGroup radioGroup = (RadioGroup)dialogView.findViewById(R.id.radiogroup);
            final RadioButton radioButton1 = (RadioButton)dialogView.findViewById(R.id.radioButton);
            final RadioButton radioButton2 = (RadioButton)dialogView.findViewById(R.id.radioButton2);
            final RadioButton radioButton3 = (RadioButton)dialogView.findViewById(R.id.radioButton3);
            final RadioButton radioButton4 = (RadioButton)dialogView.findViewById(R.id.radioButton4);

            // setScaleX and setScaleY exist only from API level 11, which is why the dots are
            // halved in size only above SDK 10.
            if(Build.VERSION.SDK_INT > 10){
                radioButton1.setScaleX(0.5f);
                radioButton1.setScaleY(0.5f);
                radioButton2.setScaleX(0.5f);
                radioButton2.setScaleY(0.5f);
                radioButton3.setScaleX(0.5f);
                radioButton3.setScaleY(0.5f);
                radioButton4.setScaleX(0.5f);
                radioButton4.setScaleY(0.5f);
            }

            switch(images.size()){
                case 1:
                    radioGroup.setVisibility(View.GONE);
                    break;
                case 2:
                    radioButton3.setVisibility(View.GONE);
                    radioButton4.setVisibility(View.GONE);
                    break;
                case 3:
                    radioButton4.setVisibility(View.GONE);
                    break;
                case 4:
                    break;
            }

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
                public void onPageScrollStateChanged(int arg0) {}
                public void onPageScrolled(int arg0, float arg1, int arg2) {}

                public void onPageSelected(int arg0) {
                    switch(arg0){
                        case 0:
                            radioGroup.check(R.id.radioButton);
                            break;
                        case 1:
                            radioGroup.check(R.id.radioButton2);
                            break;
                        case 2:
                            radioGroup.check(R.id.radioButton3);
                            break;
                        case 3:
                            radioGroup.check(R.id.radioButton4);
                            break;
                    }
                }
            });

            TextView okTextView = (TextView)dialogView.findViewById(R.id.okButton);
            TextView showMeLaterTextView = (TextView)dialogView.findViewById(R.id.showMeLaterButton);
            dialog.setContentView(dialogView);
            okTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            closeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            showMeLaterTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    try{
                        // The result is read with task.get() on a new thread, so waiting for the
                        // request does not block the UI thread; the result is only logged.
                        MobileAPI_Feature_Highlight c = new MobileAPI_Feature_Highlight(HomePage.this, FEATURE_HIGHLIGHT_REQUEST);
                        final AsyncTask task = c.execute("http://", "/featureHighlight/get/" + highLightId + "?unmarkRead=1");
                        new Thread(new Runnable() {
                            public void run() {
                                try{
                                    String result = (String)task.get();
                                    if(result != null && result.length() > 0){
                                        Log.v("evralix", result);
                                    }
                                }
                                catch(Exception ee){
                                    ee.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    catch(Exception ee){
                        ee.printStackTrace();
                    }
                }
            });
            // The transparent window background lets the layout's own shape show, and
            // dialog_animation animates opening and closing.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
            dialog.show();
        }
        catch(Exception ee){
            ee.printStackTrace();
        }
    }

    private class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {

        String[] imageUrls;
        int highLightId;
        List<Bitmap> images = new ArrayList<Bitmap>();

        public DownloadImagesTask(int highLightId, String[] urls){
            imageUrls = urls;
            this.highLightId = highLightId;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            int k = 0;
            while(k < imageUrls.length){
                if(imageUrls[k] != null){
                    String url = "http:" + imageUrls[k];
                    try{
                        InputStream in = new URL(url).openStream();
                        Bitmap b;
                        try{
                            b =  BitmapFactory.decodeStream(in);
                        }
                        finally{
                            in.close();
                        }
                        // decodeStream returns null for data it cannot decode, and that null is
                        // still added as a page.
                        images.add(b);
                    }
                    catch(Exception ee){
                        ee.printStackTrace();
                    }
                }
                k++;
            }
            // The return value is not used; onPostExecute runs on the UI thread and passes the
            // collected list to the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result){
            displayFeatureHighlightDialog(highLightId, images);
        }

    }

    /**
     * Creates one ImageView per page; isViewFromObject matches by identity because instantiateItem
     * returns the view itself.
     */
    private class ImagePagerAdapter extends PagerAdapter{

        private List<Bitmap> mImages;

        public ImagePagerAdapter(List<Bitmap> images){
            mImages = images;
        }

        @Override
        public int getCount(){
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            return view == ((ImageView)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){
            Context context = HomePage.this;
            ImageView imageView = new ImageView(HomePage.this);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.regularSpacer);
            imageView.setAdjustViewBounds(true);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(mImages.get(position));
            ((ViewPager)container).addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            ((ViewPager)container).removeView((ImageView)object);
        }
    }
    @Override
    public void onResult(Status status) {
        // Receives the result of addGeofences in setupGeofences. A success flips mGeofencesAdded;
        // a failure is logged with a message from getErrorString.
        if (status.isSuccess()) {
            // Update state.
            mGeofencesAdded = !mGeofencesAdded;
        } else {
            // Get the status code for the error and log it using a user-friendly message.
            String errorMessage = getErrorString(this,
                    status.getStatusCode());
            Log.e("evralix", errorMessage);
        }
    }
    /**
     * Maps the three geofence status codes to fixed text; any other code gives the generic
     * message.
     */
    public String getErrorString(Context context, int errorCode) {
        context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofence not available";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            default:
                return "unknown geofence error";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Returning false reports every selection as not handled here.
        return false;
    }

    private void getPROFILE(){

        getDEMOGRAPHIC(pref.getPrefDemographics());
        getGOALS(pref.getPrefSets());
        getWANTS(pref.getProfPref());
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.v("SWA", "onlocationchanged");
        // Global stores the fix first, and the values saved to Pref are then read back from
        // Global.getLastLoc() as decimal strings. getGeofences concatenates these strings into its
        // query.
        Global.updateStoredLocation(location);
        pref.setStoredLatitude(Double.valueOf(Global.getLastLoc().getLatitude()).toString());
        pref.setStoredLongitude(Double.valueOf(Global.getLastLoc().getLongitude()).toString());
        Log.d("SWA", pref.getStoredLatitude() + " " + pref.getStoredLongitude());
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("SWA", "network disabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Starts updates again through Global when a provider becomes available.
        Global.startLocationListener(this);
        Log.d("SWA", "network enabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("SWA", "network status changed");
    }

    @Override
    public void processResult(String result, int requestCode) {
        // 99 is a fresh mobile index load and 3000 a cached replay. Both overwrite the stored
        // homepage JSON and then populate from it.
        if (requestCode == 99 || requestCode == 3000) {
            pref.setHomepageJson(result);
            populateHomepage(result, requestCode);
        }
        else if (requestCode == LOAD_PROGRAM_CARD){
            // The card data is saved for processProgramCardResult, and the welcome chain resumes
            // while no program pop has been shown.
            pref.setProgramCardData(result);
            if(!hasShownProgramPop){
                launchNextWelcomeDialog();
            }
        }
        else if(requestCode == UPDATE_GEOFENCE){
            setupGeofences(result);
        }
        else if (requestCode == FEATURE_HIGHLIGHT_REQUEST){
            try{
                Gson gson = new Gson();
                FeatureHighlightResult obj = gson.fromJson(result, FeatureHighlightResult.class);
                // Any other status, or a response with no images, ends the flow without a dialog.
                if(obj != null && obj.status != null && obj.status.equalsIgnoreCase("success")) {
                    if (obj.imageUrls != null && obj.imageUrls.length > 0) {  									// download and show image
                        new DownloadImagesTask(highlightId, obj.imageUrls).execute();
                    }
                }
            }
            catch(Exception ee){
                ee.printStackTrace();
            }
        }
        else if(requestCode == UPDATE_CALORIES_STEPS){
            Log.v("evralix", result);
            Gson gson = new Gson();
            try{
                // Expects the shape
                // {"result":{"status":"success","estimatedEnergyRequirement_text":...}}. A missing
                // result object throws a NullPointerException, which the catch logs.
                ResultObj obj = gson.fromJson(result, ResultObj.class);
                ResultObj.Result caloriesObject = obj.result;
                if(caloriesObject.status != null && caloriesObject.status.equals("success")){
                    String cal = caloriesObject.estimatedEnergyRequirement_text;
                    if(cal != null && cal.length() > 0){
                        pref.setPersonalizedCalories(cal);

                        Toast.makeText(this, "Calories updated to " + cal, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            catch(Exception ee){
                ee.printStackTrace();
            }
        }
        else if(requestCode == MARK_NOTIFICATION_READ){
            // ignore
        }

        else if(requestCode == GET_LIST_PRODUCTS){
            try{
                Gson gson = new Gson();
                ShoppingLists shoppingLists = gson.fromJson(result, ShoppingLists.class);
                if(result != null && shoppingLists.lists != null){
                    for(int i = 0; i < shoppingLists.lists.length; i++){
                        // Matches lists named "shopping list", ignoring case. With several
                        // matches, the last one's id is stored, but every match adds its product
                        // ids to User. A list with a null name throws and ends the loop.
                        if(shoppingLists.lists[i].name.equalsIgnoreCase("shopping list")){
                            pref.setShoppingListID(shoppingLists.lists[i].id);
                            if(shoppingLists.lists[i].items != null && shoppingLists.lists[i].items.length > 0){
                                for(ShoppingLists.ShoppingListItem item : shoppingLists.lists[i].items){
                                    User.getInstance().addIdToShoppingList(item.product_id);
                                }
                            }
                        }
                    }
                }

            }
            catch(Exception ee){
                ee.printStackTrace();
            }
        }

        else if(requestCode == GO_TO_PRODUCT){
            Gson gson = new Gson();
            // Cleared first so an actionRequest from an earlier product does not carry over.
            actionRequest = null;
            try{
                final ApiProductAndTradeUps productAndTradeUpsObj = gson.fromJson(result, ApiProductAndTradeUps.class);
                if(productAndTradeUpsObj != null && productAndTradeUpsObj.product_details != null){
                    scanUpc = productAndTradeUpsObj.product_details.upc;

                    try{
                        JsonParser parser = new JsonParser();
                        if(parser.parse(result).isJsonNull()){
                            // do nothing
                        }
                        else{
                            JsonObject object = (JsonObject)parser.parse(result);
                            if(!(object.get("product_details") instanceof JsonNull)){
                                try{
                                    // toString returns JSON text, and removing every double quote
                                    // turns a string such as "\"review\"" into review.
                                    actionRequest = object.get("actionRequest").toString();
                                    actionRequest = actionRequest.replace("\"", "");
                                }
                                catch(Exception ee){
                                    // do nothing
                                }
                            }
                            else{
                                // do nothing
                            }
                        }
                    }
                    catch(Exception ee){
                        ee.printStackTrace();
                    }

                    if(scanUpc != null && scanUpc.length() > 0){
                        android.os.Handler handler = new android.os.Handler();
                        // The fragment is created 10 ms later and reads scanUpc and actionRequest
                        // when it runs. It replaces the frame and is added to the back stack as
                        // "homepage", so Back returns to the previous screen.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ProductFragment fragment = new ProductFragment();
                                Bundle b = new Bundle();
                                b.putString("upc", scanUpc);
                                b.putString("result", result);
                                if(actionRequest != null){
                                    b.putString("actionRequest", actionRequest);
                                }
                                fragment.setArguments(b);
                                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.frame, fragment);
                                fragmentTransaction.addToBackStack("homepage");
                                fragmentTransaction.commitAllowingStateLoss();
                            }
                        }, 10);

                    }
                }
                else if(scanUpc != null && scanUpc.length() > 0){
                    try{
                        ApiProductScanCrowdsource productCrowdsourceObj = gson.fromJson(result, ApiProductScanCrowdsource.class);
                        if(productCrowdsourceObj != null){
                            if(productCrowdsourceObj.scanId > 0){
                                if(productCrowdsourceObj.candidateCrowdsourcing){
                                    scanId = Long.toString(productCrowdsourceObj.scanId);
                                    final Bundle b = new Bundle();
                                    b.putString("upc", scanUpc);
                                    b.putString("scanId", scanId);
                                    android.os.Handler handler = new android.os.Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            startFragment(FragmentState.CROWDSOURCE_PRODUCT, b, true);
                                        }
                                    }, 250);
                                }
                            }
                        }
                    }
                    catch(Exception ee){
                        ee.printStackTrace();
                        Toast.makeText(this, "No product found with UPC = " + scanUpc, Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(this, "No product found", Toast.LENGTH_SHORT).show();
                }
            }
            catch(Exception ee){
                ee.printStackTrace();
            }
        }
    }

    /**
     * Gson target for the calorie response; only status and the calorie text are read.
     */
    private class ResultObj{
        Result result;

        class Result{
            String status;
            String estimatedEnergyRequirement_text;
        }

        public ResultObj(){}
    }

    /**
     * Returns versionCode of the installed package. Not finding its own package is turned into a
     * RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {

    }

    private boolean checkPlayServices() {
        // A recoverable Play services error shows the library's resolution dialog; an
        // unrecoverable one finishes the activity. Both cases return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("evralix", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void storeUserId(Context context, long userId) {
        pref.setUserId(userId);
    }


    // Gets the current registration ID for application on GCM service, if there is one.
    private String getRegistrationId(Context context) {
        // Returns the stored id unless it is the empty literal or was saved under a different
        // versionCode. For example, an id saved at version 12 is discarded once the app reports
        // 13.
        String registrationId = pref.getGCMregId();
        if (registrationId == "") {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = pref.getAppVersion();

        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("evralix", "App version changed.");
            return "";
        }
        return registrationId;
    }
    /**
     * Always fetches over the network, ignoring the cache check in profileCHK. The response
     * arrives under code 99, so it is stored and used to populate like a fresh load.
     */
    private void refreshMobileIndex(){
        map = new MobileAPI(this, 99, "NOSHOW");

        map.read("https://", "/home/mobileIndex.json");
    }

    /**
     * Adds up the unread_count of six notification types; HEALTH_NEWS is counted separately. A
     * missing type adds 0, so BASIC 2 plus GOAL_AVAILABLE 1 with the rest absent gives 3. A
     * missing unreadNotifications object gives 0.
     */
    private int getUnreadMessagesCount(String result) {
        int messageCount = 0;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject notificationsObject = json
                    .getJSONObject("unreadNotifications");
            int unreadBasic = getUnreadCountByType("BASIC", notificationsObject);
            int unreadRecommendations = getUnreadCountByType(
                    "PRODUCT_RECOMMENDATIONS", notificationsObject);
            int unreadProgressReminder = getUnreadCountByType(
                    "PROGRESS_REMINDER", notificationsObject);

            int unreadMissionsAvailable = getUnreadCountByType("MISSION_AVAILABLE",
                    notificationsObject);
            int unreadMissionsReminderAccepted = getUnreadCountByType("ACCEPTED_MISSION_REMINDER",
                    notificationsObject);

            int unreadGoalsAvailable  = getUnreadCountByType("GOAL_AVAILABLE",
                    notificationsObject);

            messageCount = messageCount + unreadBasic
                    + unreadRecommendations
                    + unreadProgressReminder
                    + unreadMissionsAvailable
                    + unreadMissionsReminderAccepted
                    + unreadGoalsAvailable;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageCount;
    }

    /**
     * Returns 0 when the type object or its unread_count is missing or not a number, logging the
     * JSONException.
     */
    private int getUnreadCountByType(String type, JSONObject notificationsObject) {
        int unreadCount = 0;
        try {
            JSONObject objectOfType = notificationsObject.getJSONObject(type);
            unreadCount = objectOfType.getInt("unread_count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return unreadCount;
    }

    /**
     * Reads only the HEALTH_NEWS count, with the same zero fallback used for messages.
     */
    private int getUnreadHealthNewsCount(String result) {
        int messageCount = 0;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject notificationsObject = json
                    .getJSONObject("unreadNotifications");
            messageCount = getUnreadCountByType("HEALTH_NEWS", notificationsObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageCount;
    }

    private void updateMessageAndQuickTipCountViews() {
    }

    private void getActiveList(){}

}
