/*
 * Runs the app's main screen: a bottom bar of five tabs, each with its own stack of fragments in
 * mStacks, shown one at a time in the tabsFragment container. A tap or a call from code goes
 * through onNavigationMenuItemSelected, switchTab and selectedTab, which log a screen view, set
 * mCurrentTab and then fill or reshow that tab's stack; the push and pop methods edit the current
 * stack and replace the container. onStart reads share parameters from the intent and, after a
 * network fetch, offers a shared list or product in a dialog; otherwise it may show a rate-us
 * dialog whose answer is stored in preferences. A local "list_updated" broadcast shows a badge on
 * the My Lists tab, and selecting that tab hides it again.
 */
package com.evralix.shopwellandroid.maintabbar.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseActivity;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.home.fragments.HomeFragement;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.mylists.SharedListDialog;
import com.evralix.shopwellandroid.mylists.SharedProductDialog;
import com.evralix.shopwellandroid.mylists.fragments.ListDetailFragment;
import com.evralix.shopwellandroid.mylists.fragments.MoreOptionFragment;
import com.evralix.shopwellandroid.mylists.fragments.MyListsFragment;
import com.evralix.shopwellandroid.myproductfeed.fragments.AddToListFragment;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.scanning.RateUsDialog;
import com.evralix.shopwellandroid.scanning.fragments.ScanningFragment;
import com.evralix.shopwellandroid.scanning.fragments.UpcScanFragment;
import com.evralix.shopwellandroid.search.fragments.SearchProductFragment;
import com.evralix.shopwellandroid.userProfile.fragments.AddEditMemberProfileFragment;
import com.evralix.shopwellandroid.userProfile.fragments.UserProfileFragment;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabBarActivity extends SWBaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    private SWPrefereneces prefereneces;
    /**
     * Key of the tab on screen, always one of the TAB_ constants once selectedTab has run; it is
     * null until the first selection in onCreate.
     */
    public String mCurrentTab;
    /**
     * One stack per tab, keyed by the TAB_ constants: the bottom element is the tab's root
     * fragment and the top element is what the container shows while that tab is current.
     */
    private HashMap<String, Stack<Fragment>> mStacks;
    private BottomNavigationView bottomNavigationView;
    /**
     * Menu id of the last selected tab; it starts at 0, so the first selection from onCreate takes
     * the switch branch instead of the pop-to-root branch.
     */
    private int mMenuId;
    /**
     * Timestamps of the previous and latest tab change, used by selectedTab to work out how long
     * the previous screen was viewed.
     */
    private Calendar mPreviousTime, mCurrentTime;
    /**
     * Created once by showRateUsDialog and reused, so its button listeners are attached only once.
     */
    private RateUsDialog rateUsDialog;

    /**
     * Share parameters parsed from the launching intent; showDialogForShareParameters sets it back
     * to null after acting on it.
     */
    private JSONObject branchReferringParameters = null;
    private View notificationBadgeView;
    private ImageView tabBackgroundImage;

    /**
     * These five values are both the keys of mStacks and the only values mCurrentTab takes.
     */
    public static final String TAB_HOME = "tab_home";
    public static final String TAB_SEARCH = "tab_search";
    public static final String TAB_SCAN = "tab_scan";
    public static final String TAB_MY_LISTS = "tab_my_lists";
    public static final String TAB_USER = "tab_user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefereneces = new SWPrefereneces(SWApplication.getAppContext());

        setContentView(R.layout.activity_main_tab_bar);

        mPreviousTime = Calendar.getInstance();

        tabBackgroundImage = findViewById(R.id.tab_background);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // 2: labels are never shown
        bottomNavigationView.setLabelVisibilityMode(2);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        // Updating notification badge view
        notificationBadgeView = LayoutInflater.from(getBaseContext())
                .inflate(R.layout.notification_badge, bottomNavigationView, false);

        // The bottom bar's first child is its menu view, whose children are the item views in menu
        // order.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);

        // Add notification badge to the "My Lists" tab
        BottomNavigationItemView myListsTabItemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(3);
        // The badge is added as a child of the tab's item view, so it is drawn on top of that tab.
        myListsTabItemView.addView(notificationBadgeView);

        // The badge starts hidden and appears only when listUpdateReceiver receives
        // "list_updated".
        setNotificationBadgeViewHidden(true);

        // The field has no initializer, so on a fresh onCreate this always builds the five empty
        // stacks; it must run before selectNavigationMenuItem, which reads them through
        // selectedTab.
        if (mStacks == null) {
            initializeFragmentStacks();
        }

        // Opens the Home tab at its root, which also creates the HomeFragement because its stack
        // is still empty.
        selectNavigationMenuItem(R.id.tab_bar_icon_1);

        IntentFilter filterUpdate = new IntentFilter("list_updated");
        // Paired with the unregisterReceiver call in onDestroy, so the badge can be shown for as
        // long as this activity exists.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(listUpdateReceiver, filterUpdate);
        // Guest users skip the request for their lists.
        if (!SWUtils.checkGuest()) {
            getLists();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Keep the new intent so its extras are handled in onStart
        setIntent(intent);
    }

    /**
     * If the string is not valid JSON the exception is printed and the field keeps its previous
     * value, which may be null.
     */
    private void initializeBranchReferringParameters(String stringParameters) {
        try {
            branchReferringParameters = new JSONObject(stringParameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initializeFragmentStacks() {
        mStacks = new HashMap<String, Stack<Fragment>>();
        mStacks.put(TAB_HOME, new Stack<Fragment>());
        mStacks.put(TAB_SEARCH, new Stack<Fragment>());
        mStacks.put(TAB_SCAN, new Stack<Fragment>());
        mStacks.put(TAB_MY_LISTS, new Stack<Fragment>());
        mStacks.put(TAB_USER, new Stack<Fragment>());
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = getIntent();
        // Only a launch that carries share parameters takes this branch; any other start may show
        // the rating dialog instead, so both never run in the same onStart.
        if (intent != null && intent.hasExtra("branch_referring_parameters")) {
            String oldStringParameters = intent.getStringExtra("branch_referring_parameters");

            // Handling parameter values
            initializeBranchReferringParameters(oldStringParameters);

            // To prevent intent to be executed again during activity rebuild, it is removed from intent
            intent.removeExtra("branch_referring_parameters");

            // Handled in onStart rather than onCreate so that an intent delivered through
            // onNewIntent is also acted on.
            showDialogForShareParameters(branchReferringParameters);
        } else {
            // Presenting rate us dialog with a little delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shouldShowRatingPopup()) {
                        showRateUsDialog();
                    }
                }
            }, 250);
        }
    }

    private BroadcastReceiver listUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate accepts only this action, so the check matches
            // every delivery; the badge then stays visible until My Lists is selected.
            if (intent.getAction().equals("list_updated")) {
                setNotificationBadgeViewHidden(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(listUpdateReceiver);
        super.onDestroy();
    }



    /**
     * Uses INVISIBLE rather than GONE, so hiding the badge does not change the layout of the tab
     * item.
     */
    public void setNotificationBadgeViewHidden(boolean hidden) {
        if (hidden) {
            notificationBadgeView.setVisibility(View.INVISIBLE);
        } else {
            notificationBadgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The test is exact equality: with a target of 5, the dialog shows when the scan count is
     * exactly 5, and not at 4 or 6.
     */
    private boolean shouldShowRatingPopup() {
        return !prefereneces.getIsRateUsDisplayed() &&
                (prefereneces.getScanCount() == prefereneces.getRateUsShowTarget());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while the dialog is open counts as "Maybe Later", with the same
        // preference updates as the No button.
        if (rateUsDialog != null && rateUsDialog.isShowing()) {
            prefereneces.setRateUsResponse("Maybe Later");
            prefereneces.setIsRateUsDisplayed(false);
            prefereneces.setScanCount(0);
            // Doubling pushes the next prompt further out: a target of 5 becomes 10, and the scan
            // count starts again from 0.
            prefereneces.setRateUsShowTarget(prefereneces.getRateUsShowTarget() * 2);
            rateUsDialog.dismiss();
        }
    }

    private void showRateUsDialog() {
        // Only the first call builds the dialog and wires its buttons; later calls just show the
        // cached instance again.
        if (rateUsDialog == null) {
            final RateUsDialog dialog = new RateUsDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            logEvent("Rate Us: Viewed", null);
            dialog.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject properties = new JSONObject();
                    try {
                        properties.put("Rate Us", "Yes");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logEvent("Rate Us: Yes", null, properties);
                    prefereneces.setRateUsResponse("Yes");
                    // Marking it displayed makes shouldShowRatingPopup return false from now on,
                    // whatever the scan count is.
                    prefereneces.setIsRateUsDisplayed(true);
                    prefereneces.setRateUsShowTarget(0);
                    // The market scheme opens this app's page in an installed store app, found
                    // through the application's own package name.
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // Started from the application context, so it needs a new task
                    if (getApplicationContext().getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                        getApplicationContext().startActivity(goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    dialog.dismiss();
                }
            });
            dialog.noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject properties = new JSONObject();
                    try {
                        properties.put("Rate Us", "Maybe Later");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logEvent("Rate Us: Maybe Later", null, properties);
                    prefereneces.setRateUsResponse("Maybe Later");
                    dialog.dismiss();
                    prefereneces.setIsRateUsDisplayed(false);
                    prefereneces.setScanCount(0);
                    // Same outcome as onPause: count reset to 0 and target doubled, for example
                    // from 10 to 20.
                    prefereneces.setRateUsShowTarget(prefereneces.getRateUsShowTarget() * 2);
                }
            });
            rateUsDialog = dialog;
        } else {
            rateUsDialog.setCanceledOnTouchOutside(false);
            rateUsDialog.show();
        }
    }

    /**
     * The two keys are handled independently, so a payload can both open a shared item and switch
     * to the My Lists tab. A missing key, or a null object from a failed parse, throws inside the
     * try; the exception is printed and the parameters are still cleared at the end.
     */
    private void showDialogForShareParameters(JSONObject jSONObject) {
        try {
            if (jSONObject.has("share_type")) {
                String stringForShareType = jSONObject.getString("share_type");
                String productUpc;
                String listId;

                switch (stringForShareType) {
                    // Guests are only taken to the My Lists tab; signed-in users have the list
                    // fetched and offered in a dialog.
                    case "share_list":
                        listId = jSONObject.getString("list_id");
                        if (listId == null) {
                            Toast.makeText(getApplicationContext(), "Invalid shared url.", Toast.LENGTH_LONG).show();
                        } else if (SWUtils.checkGuest()) {
                            selectNavigationMenuItem(R.id.tab_bar_icon_4);
                        } else {
                            getList(listId);
                        }
                        break;
                    // A shared list item and a shared product are handled the same way, both by
                    // looking up the product by its UPC.
                    case "share_list_item":
                    case "share_product":
                        productUpc = jSONObject.getString("product_upc");
                        if (productUpc == null) {
                            Toast.makeText(getApplicationContext(), "Invalid shared url.", Toast.LENGTH_LONG).show();
                        } else {
                            getProduct(productUpc);
                        }
                        break;
                    default:
                        break;
                }
            }
            if (jSONObject.has("default_page")) {
                String stringForDefaultPage = jSONObject.getString("default_page");
                switch (stringForDefaultPage) {
                    // "listView" is the only default page acted on; any other value is ignored.
                    case "listView":
                        selectNavigationMenuItem(R.id.tab_bar_icon_4);
                        break;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        branchReferringParameters = null;
    }

    /**
     * Requests the signed-in user's lists through the shared network layer; the callback does
     * nothing with the response.
     */
    private void getLists() {
        SWNetworkLayer.getSharedInstance().getLists(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object object, JSONObject error, int statusCode) {
            }
        });
    }

    private void getList(String listId) {
        // The loading indicator is hidden first thing in the callback, on both success and error.
        displayLoadingIndicator("");
        SWNetworkLayer.getSharedInstance().getSharedList(listId, (object, error, errorCode)-> {
            hideLoadingIndicator();
            if (error == null) {
                // My Lists is selected before the dialog appears, so the View button pushes the
                // detail onto the My Lists stack through mCurrentTab.
                selectNavigationMenuItem(R.id.tab_bar_icon_4);
                SWList routedList = (SWList) object;
                final SharedListDialog dialog = new SharedListDialog(this);
                dialog.show();

                dialog.viewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logEvent("Lists: Notification Viewed", null);
                        // Display ListDetail
                        Fragment listDetailFragment = new ListDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", dialog.list);
                        // The flag tells ListDetailFragment that this list reached the user by
                        // sharing.
                        bundle.putBoolean("is_shared_list", true);
                        listDetailFragment.setArguments(bundle);
                        MainTabBarActivity.this.pushFragments(mCurrentTab, listDetailFragment, true);
                        dialog.dismiss();
                    }
                });

                dialog.ignoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logEvent("Lists: Notification Ignored", null);
                        dialog.dismiss();
                    }
                });

                // The dialog is filled after its buttons are wired, and the View button reads the
                // dialog's own list field, not routedList.
                dialog.loadUIWithList(routedList);
            } else {
                Toast.makeText(getApplicationContext(), "Sorry, this list doesn't exist anymore.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Unlike getList, this does not switch tabs, so the product detail is pushed onto whichever
     * tab is current when View is tapped.
     */
    private void getProduct(String upc) {
        displayLoadingIndicator("");
        SWNetworkLayer.getSharedInstance().getProductDetailsForUpcSearchResult(upc, (object, error, errorCode) -> {
            hideLoadingIndicator();
            if (error == null) {
                SWProduct sharedProduct = (SWProduct) object;
                final SharedProductDialog dialog = new SharedProductDialog(this);
                dialog.show();

                dialog.viewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logEvent("Product: Notification Viewed", null);
                        // Display ProductDetail
                        SWProduct product = dialog.product;
                        // A null product on the dialog shows an alert instead of pushing a detail
                        // screen; the dialog is dismissed either way.
                        if (product != null) {
                            Fragment productDetailFragment = new ProductDetailFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("product", product);
                            bundle.putString("product_id", product.productId);
                            bundle.putBoolean("is_search_result", true);
                            productDetailFragment.setArguments(bundle);
                            MainTabBarActivity.this.pushFragments(mCurrentTab, productDetailFragment, true);
                        } else {
                            MainTabBarActivity.this.displaySimpleDialog("Alert!", "There is a problem with the product you are trying to view.");
                        }
                        dialog.dismiss();
                    }
                });

                dialog.ignoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logEvent("Product: Notification Ignored", null);
                        dialog.dismiss();
                    }
                });

                dialog.loadUIWithProduct(sharedProduct);
            } else {
                Toast.makeText(getApplicationContext(), "Sorry, this product doesn't exist anymore.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false tells the bottom bar not to mark the item itself; switchTab sets the
        // checked item instead, so taps and code selection look the same.
        return onNavigationMenuItemSelected(item.getItemId(), false);
    }

    private boolean onNavigationMenuItemSelected(int menuId, boolean openAtRoot) {
        // Tapping the tab that is already selected pops that tab back to its root. Selecting a new
        // tab switches to it (which sets mCurrentTab) and shows the top of that tab's stack; a
        // selection by code opens the new tab at its root.
        if (mMenuId == menuId) {
            popToRootFragment(mCurrentTab);
        } else {
            mMenuId = menuId;
            switchTab(menuId);
            if (openAtRoot) {
                popToRootFragment(mCurrentTab);
            }
        }

        // Reaching My Lists by any route hides the badge, including a re-tap that only pops to the
        // root.
        if (mCurrentTab.equals(TAB_MY_LISTS)) {
            setNotificationBadgeViewHidden(true);
        }

        return false;
    }

    // To programmatically select menu items
    public void selectNavigationMenuItem(int menuId) {
        // Opening at root means a programmatic switch, for example from onBackPressed to Home,
        // discards any detail screens left on the target tab.
        onNavigationMenuItemSelected(menuId, true);
    }

    public void swithToScansTab() {
        int newMenuId = R.id.tab_bar_icon_3;
        selectNavigationMenuItem(newMenuId);
    }

    /**
     * Called before mCurrentTab changes, so popActivityResultFragments looks at the tab being
     * left. An id that matches no case changes neither the screen nor mCurrentTab.
     */
    public void switchTab(int tabId) {
        popActivityResultFragments();
        switch (tabId) {
            case R.id.tab_bar_icon_1:
                tabBackgroundImage.setImageResource(R.drawable.tab3_normal);
                bottomNavigationView.getMenu().findItem(R.id.tab_bar_icon_1).setChecked(true);
                selectedTab(TAB_HOME);
                break;
            case R.id.tab_bar_icon_2:
                tabBackgroundImage.setImageResource(R.drawable.tab3_normal);
                bottomNavigationView.getMenu().findItem(R.id.tab_bar_icon_2).setChecked(true);
                selectedTab(TAB_SEARCH);
                break;
            case R.id.tab_bar_icon_3:
                // The Scan tab is the only one that sets the pressed background image; every other
                // tab restores the normal one.
                tabBackgroundImage.setImageResource(R.drawable.tab3_pressed);
                bottomNavigationView.getMenu().findItem(R.id.tab_bar_icon_3).setChecked(true);
                selectedTab(TAB_SCAN);
                break;
            case R.id.tab_bar_icon_4:
                tabBackgroundImage.setImageResource(R.drawable.tab3_normal);
                bottomNavigationView.getMenu().findItem(R.id.tab_bar_icon_4).setChecked(true);
                selectedTab(TAB_MY_LISTS);
                break;
            case R.id.tab_bar_icon_5:
                tabBackgroundImage.setImageResource(R.drawable.tab3_normal);
                bottomNavigationView.getMenu().findItem(R.id.tab_bar_icon_5).setChecked(true);
                selectedTab(TAB_USER);
                break;
        }
    }

    /**
     * On the first selection mCurrentTab is null, HashMap.get(null) returns null, and the method
     * returns early.
     */
    private void popActivityResultFragments() {
        Stack stack = mStacks.get(mCurrentTab);
        if (stack == null || stack.size() == 0) {
            return;
        }

        Fragment curFragment = (Fragment) stack.lastElement();
        // A MoreOptionFragment or AddToListFragment on top of the tab being left is popped, so
        // returning to that tab shows the screen beneath it.
        if (curFragment instanceof MoreOptionFragment || curFragment instanceof AddToListFragment){
            popFragments();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void selectedTab(String tabId) {
        // Duration is the time since the previous tab change, or since onCreate for the first
        // one. Example: a switch 4,500 ms after the previous one logs 4.5.
        mCurrentTime = Calendar.getInstance();
        // Calendar.getInstance holds the current time, so the difference is the milliseconds since
        // the last tab change.
        long ms = mCurrentTime.getTimeInMillis() - mPreviousTime.getTimeInMillis();
        mPreviousTime = mCurrentTime;

        JSONObject properties = new JSONObject();
        String title = "";
        switch(tabId) {
            case TAB_HOME:
                title = "Home";
                break;
            case TAB_SCAN:
                title = "Scan";
                break;
            case TAB_USER:
                title = "My Profile";
                break;
            case TAB_SEARCH:
                title = "Search";
                break;
            case TAB_MY_LISTS:
                title = "My Lists";
                break;
        }

        try {
            properties.put("Screen Name", title);
            properties.put("Duration", (double) (ms / 1000.0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The event is logged before mCurrentTab changes and before any fragment is shown.
        logEvent("Screen View", properties);

        mCurrentTab = tabId;

        // Fill an empty stack of the tab with its root fragment
        Stack stack = mStacks.get(tabId);
        // An empty stack gets its root fragment created and pushed. A stack that is not empty has
        // its top fragment shown again without pushing, so it does not appear twice.
        if(stack.size() == 0) {
            Fragment fragment;
            if (tabId.equals(TAB_USER)) {
                fragment = new UserProfileFragment();
                pushFragments(tabId, fragment, true);
            } else if (tabId.equals(TAB_SEARCH)) {
                fragment = new SearchProductFragment();
                pushFragments(tabId, fragment, true);
            } else if (tabId.equals(TAB_SCAN)) {
                fragment = new ScanningFragment();
                pushFragments(tabId, fragment, true);
            } else if (tabId.equals(TAB_HOME)) {
                fragment = new HomeFragement();
                pushFragments(tabId, fragment, true);
            } else if (tabId.equals(TAB_MY_LISTS)) {
                fragment = new MyListsFragment();
                pushFragments(tabId, fragment, true);
            }
        }  else { // Otherwise show the last fragment of the stack
            pushFragments(tabId, mStacks.get(tabId).lastElement(), false);
        }
    }

    /**
     * With addToBackStack false, the fragment is shown without being added to any stack;
     * selectedTab uses this to redisplay a tab's existing top. When true, tag must be one of the
     * TAB_ keys.
     */
    public void pushFragments(String tag, Fragment fragment, boolean addToBackStack) {
        if(addToBackStack) {
            mStacks.get(tag).push(fragment);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.tabsFragment, fragment);
        // commitAllowingStateLoss lets the swap run even after the activity state is saved, as can
        // happen from network callbacks, at the cost of possibly losing it on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Needs at least two fragments on the current stack: with [A, B, C] it shows B and leaves [A,
     * B], while fewer than two makes elementAt throw.
     */
    public void popFragments() {
        /*
        	Select the second last fragment in current tab's stack
        	which will be shown after the fragment transaction given below
         */
        Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);

        /* pop current fragment from stack.. */
        mStacks.get(mCurrentTab).pop();

		/* We have the target fragment in hand.. Just show it.. */
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.tabsFragment, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Pops only when the top fragment has the same class as the argument, not necessarily the same
     * instance; with [A, B] and a target of B's class it shows A and leaves [A].
     */
    public void popFragment(SWBaseFragment targetFragment) {
        Fragment currentFragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 1);

        if (currentFragment.getClass().equals(targetFragment.getClass())) {
            Fragment poppingFragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);

            mStacks.get(mCurrentTab).pop();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.tabsFragment, poppingFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * With [A, B, C] the tab keeps only A and shows it; the root instance is reused, not
     * recreated.
     */
    public void popToRootFragment(String tab) {
        /*
			If current tab has no fragment in stack,
			no need to perform anything
		*/
        if (mStacks.get(tab).size() == 0) {
            return;
        }

        Fragment fragment = mStacks.get(tab).elementAt(0);

        /* pop all the fragments and keep only the root one. */
        mStacks.get(tab).removeAllElements();
        // The container is replaced even when the tab is already at its root, which redisplays the
        // same fragment.
        mStacks.get(tab).push(fragment);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.tabsFragment, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        /*
         * Top fragment on current tab.
         * Switch to other tab or exit
         */
        if (mStacks.get(mCurrentTab).size() == 1) {
            if (mCurrentTab.equals(TAB_HOME)) {
                showCloseAppAlert();
            } else {
                selectNavigationMenuItem(R.id.tab_bar_icon_1);
            }

            return;
        }

        Fragment fragment = mStacks.get(mCurrentTab).peek();
        if (fragment instanceof SWBaseFragment) {
            // The top fragment can consume Back, for example to close something of its own, before
            // the stack is popped.
            Boolean isHandled = ((SWBaseFragment) fragment).onBackButtonPressed();
            if (isHandled) {
                return;
            }
        }

        // Only reached with more than one fragment on the stack, the precondition popFragments
        // needs.
        popFragments();
    }

    // Show alert box to close application
    private void showCloseAppAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so only the two buttons close the dialog.
        builder.setTitle("Alert!")
            .setMessage("Exit app?")
            .setCancelable(false)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Calls the superclass's back handling directly, bypassing this class's tab
                    // and stack logic.
                    MainTabBarActivity.super.onBackPressed();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Analytics state is reset before the activity finishes.
     */
    public void logOut() {
        resetAnalytics();
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        // Results are forwarded only to attached fragments of these three types; any other
        // fragment does not receive them.
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if(fragment instanceof UserProfileFragment
                        || fragment instanceof ListDetailFragment
                        || fragment instanceof AddEditMemberProfileFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    // To test the scanning of product
    public void scanProductForTesting(String productUpc) {
        // Expects an attached ScanningFragment whose child manager holds a fragment tagged
        // "upc_scan_fragment"; only the first ScanningFragment found is used.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if(fragment instanceof  ScanningFragment) {
                Fragment upcScanFragment = fragment.getChildFragmentManager().findFragmentByTag("upc_scan_fragment");

                UpcScanFragment upcFragment = (UpcScanFragment)upcScanFragment;

                upcFragment.scanProduct(productUpc);
                break;
            }
        }
    }

    // To test and handle changing the device location settings
    public void openDeviceLocationSettingsForTesting() {
        // Opens the system screen where the user turns location services on or off.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
