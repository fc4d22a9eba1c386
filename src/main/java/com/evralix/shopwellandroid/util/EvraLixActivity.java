/*
 * Hosts the app's screens as fragments swapped into one frame and owns the chrome around them:
 * toolbar, tab strip, bottom navigation bar, a navigation drawer with a profile header, and an
 * options menu that changes per screen. Subclasses call onCreateDrawer after setting their layout,
 * and setNavBottomBar once the bottom bar exists. From then on startFragment maps a FragmentState
 * to a new fragment, commits it onto the back stack, records it as the current fragment and state,
 * and invalidates the menu. onPrepareOptionsMenu reads that state to show a family spinner, a
 * logout item or a program-card item, and picking a family member restarts the current fragment
 * with its own arguments. A visible flag, set in onResume and cleared in onPause, gates the shared
 * dialog helpers, and onCreate registers a single Google sign-in client in a shared manager.
 */
package com.evralix.shopwellandroid.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.evralix.shopwellandroid.PageZero;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.fragment.AboutFragment;
import com.evralix.shopwellandroid.fragment.AchievementsFragment;
import com.evralix.shopwellandroid.fragment.BasketTrackerGraphFragment;
import com.evralix.shopwellandroid.fragment.BrowseCategoryFragment;
import com.evralix.shopwellandroid.fragment.BrowseProductFragment;
import com.evralix.shopwellandroid.fragment.BrowseSubCategoryFragment;
import com.evralix.shopwellandroid.fragment.ContentPageFragment;
import com.evralix.shopwellandroid.fragment.CrowdsourcedProductFragment;
import com.evralix.shopwellandroid.fragment.FavoritesFragment;
import com.evralix.shopwellandroid.fragment.FeedbackFragment;
import com.evralix.shopwellandroid.fragment.FragmentState;
import com.evralix.shopwellandroid.fragment.GroceryPurchasesFragment;
import com.evralix.shopwellandroid.fragment.MoodFragment;
import com.evralix.shopwellandroid.fragment.NewsFeedFragment;
import com.evralix.shopwellandroid.fragment.PrivacyPolicyFragment;
import com.evralix.shopwellandroid.fragment.ProductFragment;
import com.evralix.shopwellandroid.fragment.ProfileEditFragment;
import com.evralix.shopwellandroid.fragment.ProfileFragment;
import com.evralix.shopwellandroid.fragment.QuizQuestionFragment;
import com.evralix.shopwellandroid.fragment.QuizResultFragment;
import com.evralix.shopwellandroid.fragment.ReceiptHistoryFragment;
import com.evralix.shopwellandroid.fragment.ReceiptUploadTutorialFragment;
import com.evralix.shopwellandroid.fragment.RecipeFragment;
import com.evralix.shopwellandroid.fragment.ScanHistoryFragment;
import com.evralix.shopwellandroid.fragment.SearchHistoryFragment;
import com.evralix.shopwellandroid.fragment.SettingsFragment;
import com.evralix.shopwellandroid.fragment.StoresFragment;
import com.evralix.shopwellandroid.fragment.TermsOfServiceFragment;
import com.evralix.shopwellandroid.fragment.WebViewFragment;
import com.evralix.shopwellandroid.login.Login_Signout;
import com.evralix.shopwellandroid.util.engagement.ProgramPopManager;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Extended by screens that need the shared chrome; it also receives Google API connection
 * failures, because onCreate registers it with enableAutoManage.
 */
public class EvraLixActivity extends AppCompatActivity
implements GoogleApiClient.OnConnectionFailedListener{

	/**
	 * Static, so it holds whatever manager the latest onCreate of any instance assigned; it stays
	 * null until the first onCreate runs.
	 */
	public static ConnectivityManager evraLixConnMgr;
	/**
	 * Written only through setVisible: true in onCreate and onResume, false in onPause; the dialog
	 * helpers show nothing while it is false.
	 */
	private boolean visible;

	/* Layout */
	private Toolbar toolbar;
	/**
	 * Bound by setNavBottomBar; colorNavBar and resetNavBarColor use both buttons only after
	 * checking that the bottom bar layout is set.
	 */
	private Button searchButton;
	private Button browseButton;
	/**
	 * Looked up in onCreateDrawer; until then the tab helpers that null-check do nothing, while
	 * setupTabLayout needs it set.
	 */
	private TabLayout tabLayout;

	/* Navigation Drawer Layout */
	private Animation slideUp;
	/**
	 * Loaded together with slideUp in setNavBottomBar, the same call that sets the bar layout, so
	 * the layout check in the hide and show methods also guarantees these animations exist.
	 */
	private Animation slideDown;
	/**
	 * Public so fragments can reach the drawer; assigned in onCreateDrawer and closed before each
	 * drawer-triggered navigation.
	 */
	public DrawerLayout drawerLayout;
	public ListView drawerList;

	/*Navigation Drawer Variables*/
	private NavigationView navigationView;
	public String layers;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Display density cached by pushTitle each time it runs, used to turn one density-independent
	 * pixel into whole pixels.
	 */
	private float scale;

	/**
	 * Public, but normally changed through setFragmentState; null is read as HOMEPAGE by
	 * getFragmentState, which the menu decisions and the same-screen guard in startFragment
	 * consult.
	 */
	public FragmentState fragmentState;

	/*Async Request*/
	private AsyncResponse asyncResponse;

	/**
	 * Starts true because the bar is visible when first laid out; it flips at the start of each
	 * slide, not when the delayed visibility change lands, so a second identical call within the
	 * 400 ms window is ignored.
	 */
	private boolean isBottomNavBarOpen = true;

	/**
	 * Chooses which set of tabs setupTabLayout builds.
	 */
	public enum TabState {
		GROCERY_PURCHASES,
		SEARCH,
		BROWSE,
	    FAVORITES
	}

	/**
	 * Null until setNavBottomBar is called; every bottom-bar method checks it first, so screens
	 * without the bar can still call them harmlessly.
	 */
	private RelativeLayout bottomNavBarRelativeLayout;
	
	/**
	 * Declaration order must match the drawer menu's item order, because setNavigationState uses
	 * the ordinal as the item index: HOME checks item 0 and SETTINGS checks item 4, the same item
	 * startFragment checks by index for the settings screen.
	 */
	public enum NavigationState {
		HOME,
		GROCERY_PURCHASES,
		RECEIPTS,
	    FAVORITES,
	    SETTINGS
	}

	/**
	 * Passed to colorNavBar; only SEARCH and BROWSE have a highlight, while SCAN and NONE leave
	 * both buttons reset.
	 */
	public enum NavBarState {
		SEARCH,
		SCAN,
		BROWSE,
	    NONE
	}
	
	/**
	 * Last fragment committed by startFragment; restartCurrentFragment reuses its arguments.
	 */
	private Fragment currentFragment;
	/**
	 * True only for the duration of the synchronous startFragment call made by
	 * restartCurrentFragment, letting that call replace a screen with one of the same state.
	 */
	private boolean restartingFragment = false;
	/**
	 * Tab set last requested; setupTabLayout compares against it to decide whether existing tabs
	 * must be removed.
	 */
	private TabState currentTabState;
	private NavBarState currentState;

	/**
	 * Created in onCreate from the application context; read for profile data, the store
	 * connection and the program-card settings.
	 */
	private Pref pref;
	
	/**
	 * Replaced each time onPrepareOptionsMenu builds the spinner; invalidateSpinner does nothing
	 * until that has happened once.
	 */
	private FamilySpinnerAdapter familySpinnerAdapter;
	
	/**
	 * Drawer header inflated once by loadProfileUI and refilled on later calls, so recreateDrawer
	 * never adds a second header.
	 */
	private View headerView;

    /**
     * Builds the preferences, the shared connectivity manager and the sign-in client; it inflates
     * no layout, so the toolbar, drawer and tabs stay null until a subclass calls onCreateDrawer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks the activity visible straight away so the dialog helpers work before the first
        // onResume.
        setVisible(true);


		pref = new Pref(getApplicationContext());
		//Get the connectivity manager
		evraLixConnMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        /* Google API */
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			.requestIdToken(getString(R.string.server_client_id))
			.requestEmail()
			.build();

        /* Google Client */
		if (LoginApiClientManager.getInstance().getGoogleApiClient() == null) {
			// Built only when the shared manager holds no client, so later instances reuse the
			// first one; enableAutoManage ties connecting and disconnecting to this activity's
			// start and stop and reports failures to onConnectionFailed. The options request an ID
			// token for the server client id plus the email.
			GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
					.enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
					.build();
			LoginApiClientManager.getInstance().setGoogleApiClient(mGoogleApiClient);
		}

    }

    /*Methods for working with Toolbar*/
    public Toolbar getToolbar (){
    	return toolbar;
    }

	//for fragment
	public void setFragmentState (FragmentState fragmentState) {
		// Every state change hides the tab strip first, so a screen that wants tabs must call
		// showTabLayout after its state has been set.
		this.fragmentState = fragmentState;

		hideTabLayout(); //hide by default

		// The toolbar's search bar is hidden on every screen except the search history screen,
		// which leaves it as it was.
		if (fragmentState != FragmentState.SEARCH_HISTORY) {
			if (toolbar != null) {
				RelativeLayout searchBar = (RelativeLayout) toolbar.findViewById(R.id.searchBar);

				if (searchBar != null)
					searchBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Never returns null: before any state is set it reports HOMEPAGE, so startFragment(HOMEPAGE)
	 * is skipped by the same-screen guard until some other state has been shown.
	 */
	public FragmentState getFragmentState () {
		if (fragmentState != null)
			return fragmentState;
		return FragmentState.HOMEPAGE;
	}
	
	/*
	 * Track current Fragment being displayed to enable easy reloading.
	 */
	public void setCurrentFragment(Fragment fragment) {
		currentFragment = fragment;
	}
	
	/**
	 * Returns a new, unattached Fragment instead of null when nothing has been started, so callers
	 * can call methods on the result without a null check; that placeholder has no arguments.
	 */
	public Fragment getCurrentFragment () {
	
		if (currentFragment != null)
			return currentFragment;
			
		return new Fragment();
	}
	
	/**
	 * Rebuilds the current screen 250 ms after the call while keeping its arguments; used after a
	 * family member is picked and by the connection dialog's retry.
	 */
	public void restartCurrentFragment() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Bundle args = null;
				
				//if tab layout is showing, then remove previous listeners
				if (tabLayout != null) {
					// Tabs and the tab listener from the old fragment are cleared so the restarted
					// fragment can add its own; with the strip empty, setupTabLayout rebuilds the
					// tabs even for the same TabState.
					tabLayout.removeAllTabs();
					tabLayout.setOnTabSelectedListener(null);
				}
						
				// State of the screen being restarted; it is passed unchanged to startFragment
				// below.
				FragmentState state = getFragmentState();

				// The same Bundle object the old fragment holds is reused, so the edits below also
				// change that fragment's arguments; a fragment without arguments leads to a fresh
				// Bundle.
				if (currentFragment != null) {
					//re-use bundle
					args = currentFragment.getArguments();
					
					Fragment fragment = currentFragment;
				}

				//remove immediately
				getSupportFragmentManager().popBackStackImmediate();
			
				// The current entry has just been popped synchronously, so the restarted fragment
				// replaces it instead of stacking on top. The actionRequest key is then dropped so
				// it is not carried into the restarted screen, and fromFamily is set to true on
				// every restart, including the connection dialog's retry path.
				if (args == null)
					args = new Bundle();
				
				//remove action request each time
				if (args.getString("actionRequest") != null)
					args.remove("actionRequest");

				args.putBoolean("fromFamily", true);

				//start fragment again
				restartingFragment = true;
				// The flag is raised only around this call so the same-screen guard lets the same
				// state through, and finally lowers it even if startFragment throws; checkScreen
				// false gives the new screen an unnamed back stack entry.
				try {
					EvraLixActivity.this.startFragment(state, args, false);
				} finally {
					restartingFragment = false;
				}
			}    	
	    }, 250);
	}
	
		
	/**
	 * Names the screens that may be opened again over themselves, such as one product page leading
	 * to another; every other state is blocked by the guard at the top of startFragment when it is
	 * already current.
	 */
	private boolean canSwitchToSameScreen (FragmentState state) {

		boolean canSwitch = false;
		
		switch (state) {
			
			case QUIZ_QUESTION:
			case SCAN_HISTORY:
			case PRODUCT: //product screen
				canSwitch = true;
				break;
				
			default:
				 break;
		}
		
		return canSwitch;
		
	}

	//for fragment
	/*
	 * State is used to create correct fragment.
	 *
	 * Bundles should be used to pass any data.
	 */
	public void startFragment(FragmentState state, Bundle bundle, boolean checkScreen) { //checkScreen selects a named back stack entry

		// Ignored when the requested state is already current, unless canSwitchToSameScreen allows
		// it or a restart is in progress. Otherwise each case builds a new fragment, attaches the
		// bundle if given, replaces the frame with slide animations, adds a back stack entry
		// (named when checkScreen is true, unnamed otherwise), commits, sets a title on some
		// screens and records the fragment and state. The options menu is invalidated afterwards
		// so onPrepareOptionsMenu rebuilds it for the new state.
		FragmentTransaction fragmentTransaction = null;
		
		/*
		 * Prevent switches to screen you are already on, unless that feature is explicitly enabled.
		 * This helps prevent unnecessary reloading
		 */
		if (getFragmentState() == state && !canSwitchToSameScreen(state) && !restartingFragment)
			return;
		
		// Clears both bottom-bar highlights; only the browse, subcategory and search cases color
		// one again.
		resetNavBarColor();
		
		//set current state
		setFragmentState(state);
		
		//pick correct fragment
		switch (state) {

			// Adding a screen needs a case here: a state with no case is still recorded by
			// setFragmentState and still refreshes the menu, but no fragment is committed.
			case QUIZ_QUESTION:
				QuizQuestionFragment quizFragment = new QuizQuestionFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				if (bundle != null) {
					quizFragment.setArguments(bundle);
				}

				// The four resources apply, in order, to the entering and exiting fragment on this
				// transaction and to the entering and exiting fragment when this entry is later
				// popped.
				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				fragmentTransaction.replace(R.id.frame, quizFragment);
				
				// Either branch adds an entry, so back returns to the previous screen; checkScreen
				// only decides whether the entry carries this case's name.
				if (checkScreen)
					fragmentTransaction.addToBackStack("quizQuestion");
				else
					fragmentTransaction.addToBackStack(null);

				// Commits even if the activity state was already saved, at the cost of losing this
				// transaction if the activity is later restored from that saved state; the
				// transaction itself runs asynchronously.
				fragmentTransaction.commitAllowingStateLoss();

				//update UI
				try {
					// getSupportActionBar is null until onCreateDrawer installs the toolbar; the
					// catch logs that case instead of crashing.
					this.getSupportActionBar().setTitle("Quiz");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				//update current state
				setCurrentFragment(quizFragment);
				// Set a second time after commit, which again hides the tab strip and search bar;
				// the earlier call made the state current for the rest of this method.
				setFragmentState(FragmentState.QUIZ_QUESTION);

				break;
				
			case SCAN_HISTORY:
				ScanHistoryFragment scanHistoryFragment = new ScanHistoryFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				if (bundle != null)
					scanHistoryFragment.setArguments(bundle);

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				fragmentTransaction.replace(R.id.frame, scanHistoryFragment);
				
				if (checkScreen)
					fragmentTransaction.addToBackStack("scanHistory");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update UI
				try {
					this.getSupportActionBar().setTitle("SWScan History");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				//update current state
				setCurrentFragment(scanHistoryFragment);
				setFragmentState(FragmentState.SCAN_HISTORY);

				break;
                
            // Sets no title, so the toolbar keeps whatever the previous screen set.
            case PRODUCT:
                ProductFragment productFragment = new ProductFragment();
                
                fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

                if (bundle != null) //pass along bundle
                    productFragment.setArguments(bundle);

				// Adding to the back stack before replace has the same effect as after it, since
				// nothing in a transaction runs until commit.
				if (checkScreen)
					fragmentTransaction.addToBackStack("product");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.replace(R.id.frame,productFragment);

				fragmentTransaction.commitAllowingStateLoss();
				
				//update current state for menu
				setCurrentFragment(productFragment);
				setFragmentState(FragmentState.PRODUCT);

				break;
			
			// The home title is the same text onCreateDrawer puts on the toolbar.
			case HOMEPAGE:
				NewsFeedFragment newsfeedFragment = new NewsFeedFragment();
	

				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				//check that bundle is not empty
				if (bundle != null)
					newsfeedFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.frame, newsfeedFragment);
	
				if (checkScreen)
					fragmentTransaction.addToBackStack("homepage");
				else
					fragmentTransaction.addToBackStack(null);
	
				fragmentTransaction.commitAllowingStateLoss();
	
				//update UI
				try {
					this.getSupportActionBar().setTitle("EvraLix");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
	
				//update current state
				setCurrentFragment(newsfeedFragment);
				setFragmentState(FragmentState.HOMEPAGE);

				break;
				
			case MOOD:
				MoodFragment moodFragment = new MoodFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle
					moodFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.frame, moodFragment);
				
				if (checkScreen)
					fragmentTransaction.addToBackStack("mood");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update UI
				try {
					this.getSupportActionBar().setTitle("Mood");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				//update current state
				setCurrentFragment(moodFragment);
				setFragmentState(FragmentState.MOOD);

				break;
							

			case QUIZ_RESULT:
				QuizResultFragment resultFragment = new QuizResultFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle
					resultFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.frame, resultFragment);
				
				if (checkScreen)
					fragmentTransaction.addToBackStack("quizResult");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update UI
				try {
					this.getSupportActionBar().setTitle("Quiz");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				//update current state
				setCurrentFragment(resultFragment);
				setFragmentState(FragmentState.QUIZ_RESULT);

				break;

			// The drawer opens this screen only when a store is connected.
			case GROCERY_PURCHASES:
				GroceryPurchasesFragment groceryPurchasesFragment = new GroceryPurchasesFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle
					groceryPurchasesFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.frame, groceryPurchasesFragment);
				
				if (checkScreen)
					fragmentTransaction.addToBackStack("groceryPurchases");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update UI
				try {
					this.getSupportActionBar().setTitle("My Purchases");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				//update current state
				setCurrentFragment(groceryPurchasesFragment);
				setFragmentState(FragmentState.GROCERY_PURCHASES);

				break;

			case RECEIPT_HISTORY:
				ReceiptHistoryFragment receiptHistoryFragment = new ReceiptHistoryFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle
					receiptHistoryFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.frame, receiptHistoryFragment);
				
				if (checkScreen)
					fragmentTransaction.addToBackStack("receipt_history");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update UI
				try {
					this.getSupportActionBar().setTitle("My Receipts");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				//update current state
				setCurrentFragment(receiptHistoryFragment);
				setFragmentState(FragmentState.RECEIPT_HISTORY);

				break;
				
			case RECIPE:
				RecipeFragment recipeFragment = new RecipeFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle
					recipeFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.frame, recipeFragment);
				
				if (checkScreen)
					fragmentTransaction.addToBackStack("recipe");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update UI
				try {
					this.getSupportActionBar().setTitle("Recipe");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				//update current state
				setCurrentFragment(recipeFragment);
				setFragmentState(FragmentState.RECIPE);
				break;
			
			case RECEIPT_TUTORIAL:
				ReceiptUploadTutorialFragment receiptFragment = new ReceiptUploadTutorialFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle
					receiptFragment.setArguments(bundle);


				fragmentTransaction.replace(R.id.frame, receiptFragment);
				
				if (checkScreen)
					fragmentTransaction.addToBackStack("receipt");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update UI
				try {
					this.getSupportActionBar().setTitle("Upload Receipt");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				//update current state
				setCurrentFragment(receiptFragment);
				setFragmentState(FragmentState.RECEIPT_TUTORIAL);

				break;
				
			case BASKET_TRACKER_GRAPH:
				BasketTrackerGraphFragment basketTrackerGraphFragment = new BasketTrackerGraphFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle
					basketTrackerGraphFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.frame, basketTrackerGraphFragment);

				if (checkScreen)
					fragmentTransaction.addToBackStack("basketTrackerGraph");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update current state
				setCurrentFragment(basketTrackerGraphFragment);
				setFragmentState(FragmentState.BASKET_TRACKER_GRAPH);

				break;

			// Ignores the bundle argument, so this screen starts with no arguments.
			case FAVORITES:
				FavoritesFragment favoritesFragment = new FavoritesFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				fragmentTransaction.replace(R.id.frame, favoritesFragment);
				
				if (checkScreen)
					fragmentTransaction.addToBackStack("favorites");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update UI
				this.getSupportActionBar().setTitle("My Likes");

				//update current state
				setCurrentFragment(favoritesFragment);
				setFragmentState(FragmentState.FAVORITES);

				break;

			// Also ignores the bundle, and is one of three cases that highlight a bottom-bar
			// button, overriding the reset done at the top.
			case BROWSE:
				BrowseCategoryFragment browseCategoryFragment = new BrowseCategoryFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				fragmentTransaction.replace(R.id.frame, browseCategoryFragment);
				
				if (checkScreen)
					fragmentTransaction.addToBackStack("browse");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update UI
				this.getSupportActionBar().setTitle("Browse Products");
				colorNavBar(NavBarState.BROWSE);

				//update current state
				setCurrentFragment(browseCategoryFragment);
				setFragmentState(FragmentState.BROWSE);
				break;

			// Keeps the browse highlight while drilling into a category; no title is set here.
			case BROWSE_SUBCATEGORY:
				BrowseSubCategoryFragment browseSubCategoryFragment = new BrowseSubCategoryFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle to the content page
					browseSubCategoryFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.frame, browseSubCategoryFragment);

				if (checkScreen)
					fragmentTransaction.addToBackStack("subbrowse");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update UI
				colorNavBar(NavBarState.BROWSE);

				//update current state
				setCurrentFragment(browseSubCategoryFragment);
				setFragmentState(FragmentState.BROWSE_SUBCATEGORY);

				break;	
				
			case BROWSE_PRODUCT:
				BrowseProductFragment browseProductFragment = new BrowseProductFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle to the content page
					browseProductFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.frame, browseProductFragment);

				if (checkScreen)
					fragmentTransaction.addToBackStack("productbrowse");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update current state
				setCurrentFragment(browseProductFragment);
				setFragmentState(FragmentState.BROWSE_PRODUCT);

				break;	
				
			// The only state for which setFragmentState leaves the toolbar search bar as it is;
			// the search button is highlighted before the commit.
			case SEARCH_HISTORY:
				SearchHistoryFragment searchFragment = new SearchHistoryFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle to the content page
					searchFragment.setArguments(bundle);

				//update navigation bar
				colorNavBar(NavBarState.SEARCH);

				fragmentTransaction.replace(R.id.frame, searchFragment);

				if (checkScreen)
					fragmentTransaction.addToBackStack("search");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update current state
				setCurrentFragment(searchFragment);
				setFragmentState(FragmentState.SEARCH_HISTORY);

				break;
			case CROWDSOURCE_PRODUCT:
				CrowdsourcedProductFragment crowdsourceFragment = new CrowdsourcedProductFragment();

				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null)
					crowdsourceFragment.setArguments(bundle);

				if (checkScreen)
					fragmentTransaction.addToBackStack("crowdsource");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.replace(R.id.frame, crowdsourceFragment);

				fragmentTransaction.commitAllowingStateLoss();

				//update current state
				setCurrentFragment(crowdsourceFragment);
				setFragmentState(FragmentState.CROWDSOURCE_PRODUCT);

				break;
				

			// Reached from the drawer header click with no arguments; the bundle is ignored.
			case PROFILE:
				ProfileFragment profileFragment = new ProfileFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				fragmentTransaction.replace(R.id.frame, profileFragment);

				if (checkScreen)
					fragmentTransaction.addToBackStack("profile");
				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update UI
				try {
					this.getSupportActionBar().setTitle("Manage Profiles");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				//update current state
				setCurrentFragment(profileFragment);
				setFragmentState(FragmentState.PROFILE);
				break;
				
			case PROFILE_EDIT:
				ProfileEditFragment profileEditFragment = new ProfileEditFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null)
					profileEditFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.frame, profileEditFragment);
				
				if (checkScreen)
					fragmentTransaction.addToBackStack("profileEdit");

				else
					fragmentTransaction.addToBackStack(null);

				fragmentTransaction.commitAllowingStateLoss();

				//update current state
				setCurrentFragment(profileEditFragment);
				setFragmentState(FragmentState.PROFILE_EDIT);
				break;
				
			// Checks the fifth drawer item by index, which the NavigationState order maps to
			// SETTINGS; reordering the drawer menu would check a different item.
			case SETTINGS:
				SettingsFragment settingsFragment = new SettingsFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				fragmentTransaction.replace(R.id.frame, settingsFragment);

				if (checkScreen)
					fragmentTransaction.addToBackStack("settings");
				else
					fragmentTransaction.addToBackStack(null);

				//update nav
				navigationView.getMenu().getItem(4).setChecked(true); //manually check the settings item

				fragmentTransaction.commitAllowingStateLoss();

				//update current state
				setCurrentFragment(settingsFragment);
				setFragmentState(FragmentState.SETTINGS);

				break;
				
			case SETTINGS_ABOUT:
				AboutFragment aboutFragment = new AboutFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				fragmentTransaction.replace(R.id.frame, aboutFragment);

				if (checkScreen)
					fragmentTransaction.addToBackStack("about");
				else
					fragmentTransaction.addToBackStack(null);
				
				
				fragmentTransaction.commitAllowingStateLoss();

				//update current state
				setCurrentFragment(aboutFragment);
				setFragmentState(FragmentState.SETTINGS_ABOUT);

				break;
			
			case SETTINGS_PRIVACY:
				PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();

				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				fragmentTransaction.replace(R.id.frame, privacyPolicyFragment);

				if (checkScreen)
					fragmentTransaction.addToBackStack("privacy");
				else
					fragmentTransaction.addToBackStack(null);
 
				fragmentTransaction.commitAllowingStateLoss();

				//update current state
				setCurrentFragment(privacyPolicyFragment);
				setFragmentState(FragmentState.SETTINGS_PRIVACY);

				break;
				
			case SETTINGS_TOS:
				TermsOfServiceFragment tosFragment = new TermsOfServiceFragment();

				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				fragmentTransaction.replace(R.id.frame, tosFragment);

				if (checkScreen)
					fragmentTransaction.addToBackStack("tos");
				else
					fragmentTransaction.addToBackStack(null);
 
				fragmentTransaction.commitAllowingStateLoss();

				//update current state
				setCurrentFragment(tosFragment);
				setFragmentState(FragmentState.SETTINGS_TOS);

				break;
				
			case SETTINGS_FEEDBACK:
				FeedbackFragment feedbackFragment = new FeedbackFragment();

				fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				fragmentTransaction.replace(R.id.frame, feedbackFragment);

				if (checkScreen)
					fragmentTransaction.addToBackStack("feedback");
				else
					fragmentTransaction.addToBackStack(null);
 
				fragmentTransaction.commitAllowingStateLoss();

				//update current state
				setCurrentFragment(feedbackFragment);
				setFragmentState(FragmentState.SETTINGS_FEEDBACK);

				break;				
				
			// Its named back stack entry is connected_apps rather than a name taken from the
			// state.
			case CONTENT_PAGE:
				ContentPageFragment contentFragment = new ContentPageFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle to the content page
					contentFragment.setArguments(bundle);

				fragmentTransaction.replace(R.id.frame, contentFragment);

				if (checkScreen)
					fragmentTransaction.addToBackStack("connected_apps");
				else
					fragmentTransaction.addToBackStack(null);
 
				fragmentTransaction.commitAllowingStateLoss();

				//update current state
					setCurrentFragment(contentFragment);
					setFragmentState(FragmentState.CONTENT_PAGE);

				break;
				
			case STORES:
				StoresFragment storesFragment= new StoresFragment();
				
				fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle to the result page
					storesFragment.setArguments(bundle);

				if (checkScreen)
					fragmentTransaction.addToBackStack("stores");
				else
					fragmentTransaction.addToBackStack(null);
 
				//attach at end
				fragmentTransaction.replace(R.id.frame, storesFragment);

				fragmentTransaction.commitAllowingStateLoss();

				//update current state
				setCurrentFragment(storesFragment);
				setFragmentState(FragmentState.STORES);

				break;
				
			case ACHIEVEMENTS:
				AchievementsFragment achievementsFragment = new AchievementsFragment();

				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle to the result page
					achievementsFragment.setArguments(bundle);

				if (checkScreen)
					fragmentTransaction.addToBackStack("achievements");
				else
					fragmentTransaction.addToBackStack(null);

				//attach at end
				fragmentTransaction.replace(R.id.frame, achievementsFragment);

				fragmentTransaction.commitAllowingStateLoss();

				//update current state
				setCurrentFragment(achievementsFragment);
				setFragmentState(FragmentState.ACHIEVEMENTS);

				break;
				
			case WEBVIEW:
				WebViewFragment webViewFragment = new WebViewFragment();

				fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.animation_enterright, R.anim.animation_leaveleft,
						R.anim.animation_enterleft, R.anim.animation_leaveright);

				if (bundle != null) //pass along bundle to the result page
					webViewFragment.setArguments(bundle);

				if (checkScreen)
					fragmentTransaction.addToBackStack("webview");
				else
					fragmentTransaction.addToBackStack(null);

				//attach at end
				fragmentTransaction.replace(R.id.frame, webViewFragment);

				fragmentTransaction.commitAllowingStateLoss();

				//update current state
				setCurrentFragment(webViewFragment);
				setFragmentState(FragmentState.WEBVIEW);

				break;
		}
			
		//re-generate menu automatically if possible
		tryInvalidateOptionsMenu();
	}

	/**
	 * Must be called with the inflated bottom bar before any bottom-bar method has an effect; it
	 * binds the search and browse buttons and loads both slide animations. The layout must contain
	 * both button ids, because the coloring methods use the buttons without null checks.
	 */
	public void setNavBottomBar (RelativeLayout navBar) {
		
		bottomNavBarRelativeLayout = navBar;

        /*
         * Set buttons and animations
         */
		
		searchButton = (Button) bottomNavBarRelativeLayout.findViewById(R.id.searchButton);
		browseButton = (Button) bottomNavBarRelativeLayout.findViewById(R.id.browseButton);
		
		slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up_dialog);
	    slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
		
	}
	
	/**
	 * Resets both buttons, then paints the one matching the state with the selected color; passing
	 * null just leaves both reset. Example: colorNavBar(SEARCH) after a browse screen returns
	 * browse to its selector and colors search.
	 */
	public void colorNavBar (NavBarState state) {

		if (bottomNavBarRelativeLayout != null) {

			resetNavBarColor();
		
             /* Color Accordingly */

			if (state == null)
				return;

			switch (state) {
				case SEARCH:
					searchButton.setBackgroundColor(ContextCompat.getColor(this, R.color.SelectedTeal));
					break;
				case BROWSE:
					browseButton.setBackgroundColor(ContextCompat.getColor(this, R.color.SelectedTeal));
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Reloads both selector drawables from resources rather than reusing one instance, and mutate
	 * gives each its own state, so later changes to one button's background do not reach other
	 * users of the same drawable.
	 */
	public void resetNavBarColor () {

		if (bottomNavBarRelativeLayout != null) {
			
			/* Use Resources If Possible */
			
			Drawable searchDrawable = getResources().getDrawable(R.drawable.selector_search);
			Drawable browseDrawable = getResources().getDrawable(R.drawable.selector_browse);
			
	        if (searchDrawable != null)
	            searchDrawable.mutate();
	        
	        if (browseDrawable != null)
	        	browseDrawable.mutate();
	        
			searchButton.setBackgroundDrawable(searchDrawable);
			browseButton.setBackgroundDrawable(browseDrawable);
			
		}
		
	}	
	
	/**
	 * Slides the bar out and makes it INVISIBLE after 400 ms, so the slide runs before it
	 * disappears; INVISIBLE keeps its space in the layout, unlike GONE. Any exception is logged
	 * and ignored.
	 */
	public void hideNavBar() {
		try {
			if (bottomNavBarRelativeLayout != null && isBottomNavBarOpen) {

				bottomNavBarRelativeLayout.startAnimation(slideDown);

				// If hide and show both run within 400 ms, both delayed visibility changes still
				// fire, in the order they were posted.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() { //delay changing the visibility of the nav bar until the slide animation has had a chance to run
						bottomNavBarRelativeLayout.setVisibility(View.INVISIBLE);
					}
				}, 400);

				isBottomNavBarOpen = false;
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	    
	/**
	 * Mirror of hideNavBar: plays the slide-up animation and makes the bar visible 400 ms later;
	 * it runs only while the bar is marked closed, and exceptions are swallowed without logging.
	 */
	public void showNavBar() {
		try {
			if (bottomNavBarRelativeLayout != null && !isBottomNavBarOpen) {

				bottomNavBarRelativeLayout.startAnimation(slideUp);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomNavBarRelativeLayout.setVisibility(View.VISIBLE);
					}
				}, 400);

				isBottomNavBarOpen = true;
			}
        } catch (Exception e) { /* eat it */ }
	}

	/*Methods for working with Navigation Drawer*/
	public void setNavigationState (NavigationState state) {
		
		// The ordinal doubles as the menu item index, e.g. RECEIPTS has ordinal 2 and checks the
		// third item; nothing happens before onCreateDrawer binds the drawer.
		if (navigationView != null) {
			
			//check proper section
	        navigationView.getMenu().getItem(state.ordinal()).setChecked(true);
		}
		
	}
	
	/**
	 * Refills the header from current preferences and resyncs the toggle icon; needs
	 * onCreateDrawer to have run, since drawerToggle and navigationView are used without checks.
	 */
	public void recreateDrawer () {
		
		//reload the profile header and resync the drawer toggle
		loadProfileUI();
		
		drawerToggle.syncState();
		
	}
	    
	//for fragment
	/*Methods for working with Tab Layout*/
	public void hideTabLayout () {
		if (tabLayout != null)
			tabLayout.setVisibility(View.GONE);
	}
	
	public void showTabLayout () {
		if (tabLayout != null)
			tabLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Needs tabLayout from onCreateDrawer. Tabs are built only when the strip is empty: switching
	 * type clears them first, while asking for the type already shown keeps the existing tabs and
	 * selection. Example: SEARCH then BROWSE removes Relevance, Score, Name and adds Score,
	 * Relevance, Name; BROWSE twice leaves the strip untouched.
	 */
	public void setupTabLayout (TabState tabState) {
		
		//remove tabs only when the current state is not null and is not the new tab
		if (currentTabState != null && currentTabState != tabState)
			tabLayout.removeAllTabs();
		
		// Tab order differs by type: browse puts Score first and search puts Relevance first, so
		// the same index means different tabs on the two screens.
		if (tabLayout.getTabCount() == 0) {
			if (tabState == TabState.GROCERY_PURCHASES) { //grocery purchases tab
				currentTabState = TabState.GROCERY_PURCHASES;
				tabLayout.addTab(tabLayout.newTab().setTag("date").setText("Date"));
				tabLayout.addTab(tabLayout.newTab().setTag("store").setText("Store"));
				tabLayout.addTab(tabLayout.newTab().setTag("category").setText("Category"));
			}
			else if (tabState == TabState.BROWSE) { //browse tab
				currentTabState = TabState.BROWSE;
				tabLayout.addTab(tabLayout.newTab().setTag("score").setText("Score"));
				tabLayout.addTab(tabLayout.newTab().setTag("relevance").setText("Relevance"));
				tabLayout.addTab(tabLayout.newTab().setTag("name").setText("Name"));
			}
			else if (tabState == TabState.SEARCH) { //search tab
				currentTabState = TabState.SEARCH;
				tabLayout.addTab(tabLayout.newTab().setTag("relevance").setText("Relevance"));
				tabLayout.addTab(tabLayout.newTab().setTag("score").setText("Score"));
				tabLayout.addTab(tabLayout.newTab().setTag("name").setText("Name"));
			}
			else if (tabState == TabState.FAVORITES) {
				currentTabState = TabState.FAVORITES;
				tabLayout.addTab(tabLayout.newTab().setTag("favorites").setText("Favorites"));
				tabLayout.addTab(tabLayout.newTab().setTag("scans").setText("Scans"));
			}
		}
		
		//update current tab state
		currentTabState = tabState;

	}

	/**
	 * Selects the tab at the given position unless it is already selected, which avoids firing a
	 * reselect; an out-of-range position yields null from getTabAt and is skipped.
	 */
	public void setCurrentSelectedTab (int position) {

		if (tabLayout != null) {
			try {
				TabLayout.Tab tab = tabLayout.getTabAt(position);

				if (tab != null && !tab.isSelected()) {
					tab.select();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	    
	//for fragment
	public TabLayout getTabLayout ()  {
		return tabLayout;
	}

	/**
	 * Binds the chrome from the subclass's layout and must run after its setContentView; the
	 * layout needs toolbar, tabLayout, drawer_layout and left_drawer. It records HOMEPAGE before
	 * any fragment exists, so a following startFragment(HOMEPAGE) is skipped by the same-screen
	 * guard.
	 */
	public void onCreateDrawer() {

		/* Set Current State Accordingly */
		setFragmentState(FragmentState.HOMEPAGE);

		// setSupportActionBar makes getSupportActionBar non-null from here on, which the title
		// calls in startFragment depend on.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		//set tablayout
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		// Selected and unselected text share one color, so only the indicator shows which tab is
		// active.
		tabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));

		//update title
		toolbar.setTitle("EvraLix");

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationView = (NavigationView) findViewById(R.id.left_drawer);
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(final MenuItem menuItem) {
				// Unchecks the tapped item first; returning true below then lets the view mark it
				// selected.
				if (menuItem.isChecked()) menuItem.setChecked(false);
				final int itemId = menuItem.getItemId();
				// The drawer starts closing now and the screen switch runs 250 ms later through
				// drawerActionHandler, so the close begins before the fragment transaction is
				// made.
				drawerLayout.closeDrawers();
				drawerActionHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						switch(itemId) {
						case R.id.groceryPurchases:
							// Without a connected store the user is sent to the connected-stores
							// state instead of purchases.
							if (pref.getHasConnectedStore())
								startFragment(FragmentState.GROCERY_PURCHASES, null, true);
							else
								startFragment(FragmentState.SETTINGS_CONNECTED_STORES, null, true);
							break;
						case R.id.favorites:
							startFragment(FragmentState.FAVORITES, null, true);
							break;
						case R.id.receiptHistory:
							startFragment(FragmentState.RECEIPT_HISTORY, null, true);
							break;
						case R.id.home:
							startFragment(FragmentState.HOMEPAGE, null, true);
							break;
						case R.id.settings:
							startFragment(FragmentState.SETTINGS, null, true);
							break;
						}
					}
				}, 250);
				return true;
			}
		});

		// The two string ids are passed as the open and close accessibility descriptions; the
		// overridden callbacks only call super.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.title_activity_shopping_list, R.string.title_activity_page_zero) {

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};

		// Lets the toggle animate its icon as the drawer slides open and closed.
		drawerLayout.setDrawerListener(drawerToggle);

		// Checks the first item to match the HOMEPAGE state recorded at the top.
		navigationView.getMenu().getItem(0).setChecked(true); //check first item

		loadProfileUI();

		// Runs last so the toggle icon matches the drawer's current open or closed state.
		drawerToggle.syncState();
	}

	/**
	 * Created with the instance on the thread that constructs the activity, so posted drawer
	 * actions run on the UI thread; as a field initializer it exists before onCreateDrawer uses it
	 * despite being declared after it.
	 */
	private final Handler drawerActionHandler = new Handler();

	@Override
    public void onBackPressed() {

    	Log.v("evralix", "OnBackPRessed = " + getSupportFragmentManager().getBackStackEntryCount());
		// Pops one fragment entry while any remain, so back walks through the screens started by
		// startFragment; only an empty stack falls through to the default behavior.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStack();
		else
			super.onBackPressed();

    }

    /**
     * Fills the drawer header from preferences: demographic image, name or email, allergy and goal
     * summaries, and up to four family slots. Needs navigationView and pref, and within this class
     * it runs from onCreateDrawer and recreateDrawer.
     */
    private void loadProfileUI() {

        /*Load Profile UI Based On The Selected Profile*/

		if (headerView == null)
			headerView = navigationView.inflateHeaderView(R.layout.navigation_header);

		// The click listener is set on every call, replacing the previous one; opening the profile
		// waits 250 ms after closing the drawer and adds an unnamed back stack entry.
		RelativeLayout headerLayout = (RelativeLayout) headerView.findViewById(R.id.nav_header);

		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawers();
				drawerActionHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startFragment(FragmentState.PROFILE, null, false);
					}
				}, 250);
			}
		});

		ImageView mImageView = (ImageView) headerView.findViewById(R.id.profileImageView);

		StringBuilder demographicName = new StringBuilder();

		// Each entry is pipe-separated: field 0 is the label, field 1 the id compared
		// case-insensitively with the stored demographic, and field 3 the drawable name. Example:
		// entry "Label|id1|extra|icon1" matched by a stored "ID1" appends Label and loads the
		// drawable named icon1.
		String[] demographicIds = getResources().getStringArray(R.array.demographicIds);

		String prefDemographic = pref.getPrefDemographics();

		for(int i = 0 ; i < demographicIds.length; i++) {
			// Stops at the first match, so at most one image loads; with no match the image view
			// keeps whatever it showed before.
			if(prefDemographic.equalsIgnoreCase(demographicIds[i].split("\\|")[1])) {
				demographicName.append(demographicIds[i].split("\\|")[0]);

                /* Picasso */

				int drawableResourceId = getResources().getIdentifier(demographicIds[i].split("\\|")[3], "drawable", getPackageName());

				// getIdentifier resolves the name in this app's package and returns 0 when no
				// drawable has that name.
				Picasso.get().load(drawableResourceId).fit().into(mImageView);

				break;
			}
		}


		String storedEmail = pref.getStoredUser();
		TextView textView1 = (TextView) headerView.findViewById(R.id.profileName);
		// The space makes the string at least one character even when both names are empty, so a
		// length above 1 means at least one name had text; otherwise the stored email is shown. A
		// null name is concatenated as the text null.
		String firstAndLastName = pref.getFirstName() + " " + pref.getLastName();
		if (firstAndLastName != null && firstAndLastName.length() > 1)
			textView1.setText(firstAndLastName);
		else
			textView1.setText(storedEmail);

        /*
         * Allergies
         */

		String[] avoidPref = pref.getProfPref();
		// Labels follow the resource array's order, not the stored order, joined with " | ".
		// Example: stored [nuts, dairy] against ["Dairy|dairy", "Nuts|nuts"] gives "Dairy | Nuts";
		// a repeated stored id repeats its label, and no match leaves "Add Allergies".
		String[] avoidPreferenceIds = getResources().getStringArray(R.array.avoidPreferenceIds);
		StringBuilder allergyText = new StringBuilder();
		TextView textView2 = (TextView) headerView.findViewById(R.id.allergiesTextView);
		textView2.setText("Add Allergies");
		for(int i = 0 ; i < avoidPreferenceIds.length; i++) {
			for(int x = 0 ; x < avoidPref.length ; x ++) {
				if(avoidPref[x].equalsIgnoreCase(avoidPreferenceIds[i].split("\\|")[1])) {
					if (allergyText.length() > 0)
						allergyText.append(" | ");
					allergyText.append(avoidPreferenceIds[i].split("\\|")[0]);
				}
			}
		}

		if (allergyText.length() > 0) {
			Log.v("evralix", "headerview allergies are " + allergyText);
			textView2.setText(allergyText);
		}


        /*
         * Goals
         */

		String[] goalPreferenceIds = pref.getPrefSets();
		// Goals follow the same scheme as allergies: stored ids matched against field 1 of each
		// goal label, labels joined in resource order, and "Add Goals" kept when nothing matches.
		String[] goalLabels = getResources().getStringArray(R.array.goalLabels);


		StringBuilder goalsText = new StringBuilder();
		TextView textView3 = (TextView) headerView.findViewById(R.id.goalTextView);
		textView3.setText("Add Goals");
		for(int i = 0 ; i < goalLabels.length; i++) {
			for(int x = 0 ; x < goalPreferenceIds.length ; x ++) {
				if(goalPreferenceIds[x].equalsIgnoreCase(goalLabels[i].split("\\|")[1])) {
					if (goalsText.length() > 0)
						goalsText.append(" | ");
					goalsText.append(goalLabels[i].split("\\|")[0]);
				}
			}
		}

		if (goalsText.length() > 0) {
			textView3.setText(goalsText);
		}




        /*
         * Family
         */

		ImageView mChildImage1 = (ImageView)headerView.findViewById(R.id.familyImageView1);
		ImageView mChildImage2 = (ImageView)headerView.findViewById(R.id.familyImageView2);
		ImageView mChildImage3 = (ImageView)headerView.findViewById(R.id.familyImageView3);
		ImageView mChildImage4 = (ImageView)headerView.findViewById(R.id.familyImageView4);
	    
		//get info
		int mNumberOfAdults = pref.getStoredAdultsCount();
		// Adult and child counts decide whether the first slot shows a plus icon or a profile
		// image, and act as the slot count when there are no linked profiles.
		int mNumberOfChildren= pref.getStoredChildrenCount();

		LinkedFamilyMember[] mLinkedProfileArray = pref.getLinkedProfiles();

		// Only the first four linked profiles are drawn; any beyond that have no slot.
		int totalCount = mLinkedProfileArray != null ? mLinkedProfileArray.length : 0;

		if (mLinkedProfileArray != null && mLinkedProfileArray.length > 0) {

			String imageSrc;

			// With any stored adults or children, slot 1 shows the plus icon instead of the first
			// profile's image, while slots 2 to 4 still show profiles 2 to 4.
			imageSrc = mLinkedProfileArray[0].getImageUrl();

			//Check to see if you have a primary count
			if (mNumberOfAdults > 0 || mNumberOfChildren > 0) {
				//display Plus as replacement for primary User
				mChildImage1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.green_small_plus2x));
			}
			else {
				if (imageSrc != null && imageSrc.length() > 0) {
					// A URL not starting with http gets http: in front, so a protocol-relative one
					// beginning with two slashes becomes an http URL, while https URLs stay as
					// they are because they also start with http.
					Picasso.get().load((imageSrc.startsWith("http") ? "" : "http:") + imageSrc).noFade().into(mChildImage1);
				}
			}


			// A null or empty image URL leaves that slot's view as it was.
			if (totalCount >= 2) { //see if 2nd exists
				imageSrc = mLinkedProfileArray[1].getImageUrl();

				if (imageSrc != null && imageSrc.length() > 0)
					Picasso.get().load((imageSrc.startsWith("http") ? "" : "http:") + imageSrc).noFade().into(mChildImage2);
			}

			if (totalCount >= 3) { //see if 3rd exists
				imageSrc = mLinkedProfileArray[2].getImageUrl();

				if (imageSrc != null && imageSrc.length() > 0)
					Picasso.get().load((imageSrc.startsWith("http") ? "" : "http:") + imageSrc).noFade().into(mChildImage3);
			}

			if (totalCount >= 4) { //see if 4th exists

				imageSrc = mLinkedProfileArray[3].getImageUrl();
				if (imageSrc != null && imageSrc.length() > 0)
					Picasso.get().load((imageSrc.startsWith("http") ? "" : "http:") + imageSrc).noFade().into(mChildImage4);

			}
		}
		else {

			// Without linked profiles, one plus icon is shown per stored adult or child, up to
			// four. Example: 1 adult and 2 children give 3, filling slots 1 to 3 and leaving slot
			// 4 unchanged.
			totalCount = mNumberOfAdults + mNumberOfChildren;

			if (totalCount > 0) {
				mChildImage1.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.green_small_plus2x));
			}

			if (totalCount > 1) {
				mChildImage2.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.green_small_plus2x));
			}

			if (totalCount > 2) {
				mChildImage3.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.green_small_plus2x));
			}

			if (totalCount > 3) {
				mChildImage4.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.green_small_plus2x));
			}

		}
    }

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Forwards the change so the toggle can update its icon; skipped when onCreateDrawer has
		// not run.
		if (drawerToggle != null) //drawer may not be created yet
			drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Pads the title view's left edge by one density-independent pixel, converted to pixels with
     * rounding: density 2.0 gives (int)(2.5) = 2. It applies from Honeycomb on, up to Ice Cream
     * Sandwich always, and after that only on devices without a hardware menu key.
     */
    public void pushTitle (View titleView, int x) {
    	scale = getResources().getDisplayMetrics().density;

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || !ViewConfiguration.get(this).hasPermanentMenuKey()))
			titleView.setPadding((int)(1 * scale + 0.5f), 0, 0, 0);
    	
    }
    
    /**
     * True only on the home screen and only when the stored flag allows it; getFragmentState never
     * returns null, so the null check always passes.
     */
    public boolean showProgramCardButton () {
    	
    	boolean show = false;
    	
    	FragmentState currentState = getFragmentState();
    
        /* Only Show Program Card Button if flag is set to true */
    	
    	if (currentState != null) {

			switch (currentState) {
				case HOMEPAGE:
					if (pref.getShowProgramCardButton())
						show = true;
					break;
				default:
					break;
			}			
    	}
        return show;      
    }
    
    /**
     * Matches FragmentState by ordinal, so these cases depend on the enum's declaration order:
     * inserting or moving a constant changes which screens show the spinner.
     */
    public boolean showFamilySpinner () {
    	
    	boolean show = false;
    	FragmentState currentState = getFragmentState();
    
        /* Only Show Family Spinner On Specific Views to prevent Blocking Functionality */
    	
    	if (currentState != null) {
    		//ordinals of the FragmentState values that show the spinner
    		switch (currentState.ordinal()) {
    			
    			case 2:
    			case 24:
    			case 25:
    			case 26:
    			case 27:
    			case 28:
    				show = true;
    				break;
    			default: 				
    				break;
    		}
    	}
            
        return show;
        
    }

    /**
     * True on the settings screen and its four sub-pages; onPrepareOptionsMenu consults it only
     * when the spinner is not shown.
     */
    public boolean showLogoutButton () {

		boolean show = false;

		FragmentState currentState = getFragmentState();
		switch (currentState) {
			case SETTINGS:
			case SETTINGS_ABOUT:
			case SETTINGS_PRIVACY:
			case SETTINGS_TOS:
			case SETTINGS_FEEDBACK:
				show = true;
				break;
			default:
				break;
		}
		return show;

	}

	/**
	 * Rebuilds the menu and tells the last spinner adapter its data changed; before any spinner
	 * has been built it does nothing.
	 */
	public void invalidateSpinner () {
		if (familySpinnerAdapter != null) {
			invalidateOptionsMenu();
			familySpinnerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns true without inflating, so the menu is shown; its items are inflated and configured
	 * in onPrepareOptionsMenu, which runs again each time the menu is invalidated.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Picks one configuration in priority order: family spinner, then logout, then program-card
	 * button, else none; the first check that passes hides the other two items.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		//make the menu according to the xml listing
		getMenuInflater().inflate(R.menu.search_menu, menu);

		MenuItem programPop = menu.findItem(R.id.action_show_program_pop);

		// Opens the stored program card; returning false lets the menu's normal item handling
		// continue.
		programPop.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				processProgramCardResult();
				return false;
			}
		});

		if (showFamilySpinner()) {

			//get the view to set up the spinner
			MenuItem familySpinnerItem = menu.findItem(R.id.action_change_family);

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout spinnerLayout = (LinearLayout) layoutInflater.inflate(R.layout.family_spinner, null);

			Spinner spinner = (Spinner) spinnerLayout.findViewById(R.id.actionbar_family_spinner);

			// The spinner lists the family from the User singleton, and its adapter is kept in a
			// field for invalidateSpinner.
			List<LinkedFamilyMember> familyList = User.getInstance().getFamilyMemberList(getApplicationContext());

			familySpinnerAdapter = new FamilySpinnerAdapter(familyList, EvraLixActivity.this);

			spinner.setAdapter(familySpinnerAdapter);

			// Defaults to the first entry; otherwise finds the first member whose name equals the
			// stored selection ignoring case. Example: stored "b" against members named A and B
			// selects index 1.
			int position = 0;

			String selectedMember = User.getInstance().getSelectedFamilyMember();

			if (selectedMember != null && selectedMember.length() > 0) {

				int counter = 0;

				for (LinkedFamilyMember member : familyList) {
					if (member.getName().equalsIgnoreCase(selectedMember)) {
						//set the current position
						position = counter;
						break;
					}
					counter++;
				}
			}

			spinner.setSelection(position);

			// A new listener each time the menu is prepared, so its skip-the-first-callback marker
			// starts fresh with the newly built spinner.
			spinner.setOnItemSelectedListener(new OnFamilyMemberSelectedListener(familyList));

			// Replaces the menu item's view with the inflated layout that holds the spinner.
			MenuItemCompat.setActionView(familySpinnerItem, spinnerLayout);

			menu.findItem(R.id.action_logout).setVisible(false); //do not show logout button
			programPop.setVisible(false); //do not show program pop button

		}
		else if (showLogoutButton()) {

			menu.findItem(R.id.action_change_family).setVisible(false);

			MenuItem logoutItem = menu.findItem(R.id.action_logout);

			logoutItem.setVisible(true); //show logout button
			programPop.setVisible(false); //do not show program pop button

			// The click opens a confirmation dialog instead of signing out directly; returning
			// true consumes the click.
			logoutItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					displayLogOutDialog();
					return true;
				}
			});
		}
		else if (showProgramCardButton()) {
			menu.findItem(R.id.action_change_family).setVisible(false); //do not show spinner
			menu.findItem(R.id.action_logout).setVisible(false); //do not show logout button

			programPop.setVisible(true);
		}
		else { //hide spinner to prevent interference with title
			menu.findItem(R.id.action_change_family).setVisible(false); //do not show spinner
			menu.findItem(R.id.action_logout).setVisible(false); //do not show logout button
			programPop.setVisible(false); //do not show program pop button
		}

		// The return value, taken from the superclass's onCreateOptionsMenu, decides whether the
		// prepared menu is displayed.
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stores the response handler that processProgramCardResult passes to MobileAPI; until this is
	 * called that handler is null.
	 */
	public void setAsyncContext (AsyncResponse asyncResponse) {
		this.asyncResponse = asyncResponse;
	}

	/**
	 * Does nothing when no program card data is stored; otherwise builds a MobileAPI with the
	 * stored handler and hands it, with the data, to ProgramPopManager, which shows the card.
	 */
	public void processProgramCardResult () {

		/*Show the stored program card data*/

		String programCardData = pref.getProgramCardData();

		if (programCardData != null && programCardData.length() > 0) {

			MobileAPI mobileAPI = new MobileAPI(asyncResponse, 5442, "NOSHOW");

			ProgramPopManager programPopManager = new ProgramPopManager(this, mobileAPI);

			programPopManager.setProgramPopData(programCardData);

			programPopManager.showProgramPopCard();

		}

	}

	/**
	 * The dialog ignores outside touches, so the user must choose; Yes opens the sign-out activity
	 * and finishes this one so back does not return here, while No only dismisses.
	 */
	protected void displayLogOutDialog() {

		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_login_signout);

		//Custom Button
		TextView textViewYES = (TextView) dialog.findViewById(R.id.textViewYES);
		textViewYES.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();

				Intent intent = new Intent(EvraLixActivity.this, Login_Signout.class);

				intent.putExtra("ignore_google", true);

				startActivity(intent);

				//Finish Activity
				finish();
			}
		});

		TextView textViewNO = (TextView) dialog.findViewById(R.id.textViewNO);
		textViewNO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Below Honeycomb the support library invalidation is used; from Honeycomb on the platform
	 * call rebuilds the menu, after which onPrepareOptionsMenu runs again.
	 */
	public void tryInvalidateOptionsMenu () {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			supportInvalidateOptionsMenu();
		else
			invalidateOptionsMenu();
	}

	/**
	 * Reports the start to Google Analytics, paired with the stop report in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	 * Clears the flag before the superclass pause, so dialog requests arriving from here on are
	 * dropped until onResume.
	 */
	@Override
	protected void onPause() {
		setVisible(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		setVisible(true);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Overrides Activity.setVisible without calling super, so it only records the flag and does
	 * not change the window's visibility.
	 */
	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * Retry hook for network callers: reloads the current screen through restartCurrentFragment.
	 */
	public void retryMobileAPI () {
		restartCurrentFragment();
	}

	/**
	 * Quit hook for network callers: finishes the activity.
	 */
	public void quitMobileAPI () {
		finish();
	}

	/**
	 * Shows a no-connection dialog only while the activity is visible, and outside touches do not
	 * dismiss it. Retry closes it and restarts the current screen after the 250 ms delay; Close
	 * only dismisses it.
	 */
	public void displayConnectionDialog() {

		if (isVisible()) {

			final Dialog dialog = new Dialog(this, R.style.CustomDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_no_connection);

			//Button Retry
			TextView buttonYES = (TextView) dialog.findViewById(R.id.buttonRetry);
			buttonYES.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					retryMobileAPI(); //retry
				}
			});

			//Button Close
			TextView buttonNO = (TextView) dialog.findViewById(R.id.buttonClose);
			buttonNO.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Shows a title and description with a close button; unlike the other dialogs, touching
	 * outside dismisses it. It also checks isFinishing, so nothing is shown on a finishing
	 * activity.
	 */
	public void displaySimpleDismissibleDialog(String titleString, String description) {

		if (isVisible()) {

			final Dialog dialog = new Dialog(this, R.style.CustomDialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(R.layout.dialog_generic);

			TextView titleLabel = (TextView) dialog.findViewById(R.id.titleLabel);
			titleLabel.setText(titleString);

			TextView bottomLabel = (TextView) dialog.findViewById(R.id.bottomLabel);
			bottomLabel.setText(description);

			ImageButton imageButtonClose = (ImageButton) dialog.findViewById(R.id.imageButtonClose);
			imageButtonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			if (!isFinishing())
				dialog.show();
		}
	}

	/**
	 * Opens PageZero; CLEAR_TOP finishes any activities above an existing PageZero in the task,
	 * and this activity itself is not finished here.
	 */
	public void gotoSignIn() {
		Intent i = new Intent(this, PageZero.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * Offers an app update, only while visible and without outside-touch dismissal.
	 */
	public void displayMissionUpgradeDialog() {

		if (isVisible()) {

			final Dialog dialog = new Dialog(this, R.style.CustomDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_mission_upgrade);

			//Button Cancel
			TextView buttonCancel = (TextView) dialog.findViewById(R.id.buttonCancel);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			//Button Update
			TextView buttonUpdate = (TextView) dialog.findViewById(R.id.buttonUpdate);
			buttonUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
					// Tries the store app's market-scheme URI first; if no activity handles it,
					// the ActivityNotFoundException below falls back to the store's web page.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
					// NO_HISTORY keeps the store page out of the back history once left, and
					// NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_DOCUMENT|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
					}

				}
			});

			dialog.show();
		}
	}

    public void displayServerDialog() {

    }

    public void displayTimeoutDialog() {

    }

	/**
	 * Built for each spinner by onPrepareOptionsMenu; the first selection callback is taken as the
	 * spinner's initial selection and ignored, and later ones switch the selected family member.
	 */
	public class OnFamilyMemberSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * -1 means no callback has arrived yet; after the first callback it holds that position
		 * and serves only as the marker.
		 */
		int position = -1;

		List<LinkedFamilyMember> familyMemberList;

		public OnFamilyMemberSelectedListener(List<LinkedFamilyMember> familyMemberList) {
			this.familyMemberList = familyMemberList;
		}

		/**
		 * Runs on each selection; exceptions of the two caught types are logged and swallowed.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
			//prevent action from firing on the initial selection
			try {
				if (this.position == -1) {
					this.position = position;
				}
				else {
					// Reads the name at the chosen index; a null or empty name changes nothing.
					if (familyMemberList != null && familyMemberList.size() > 0) {
						//get the item name
						String familyMemberName = familyMemberList.get(position).getName();

						if (familyMemberName != null && familyMemberName.length() > 0) {

							//update selection
							User.getInstance().setSelectedFamilyMember(familyMemberName);

							// Restarts after another 250 ms on top of restartCurrentFragment's own
							// 250 ms, so the screen reloads about 500 ms after the choice.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									restartCurrentFragment(); //make call to init current fragment instead
								}
							}, 250);

						}
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}
}
