/*
 * Shows one product's detail screen: name, image, fit-score badge, description, likes, store
 * availability and a three-page pager of Nutrition, Summary and Ingredients. The product JSON
 * either comes in the fragment arguments or is fetched with the GET_PRODUCT request, whose reply
 * arrives in processResult. Both paths parse it into ApiProductAndTradeUps, build a MyPagerAdapter
 * and call setupProductUI. setupProductUI fills fields such as fitScoreType, productId and the
 * share tag, which the click handlers, share dialog and pager pages read later. It also records
 * avoid flags on the User singleton and asks the activity to redraw its options menu.
 */
package com.evralix.shopwellandroid.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTabHost;

import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiChatThread;
import com.evralix.shopwellandroid.models.ApiOnlineStore;
import com.evralix.shopwellandroid.models.ApiProduct;
import com.evralix.shopwellandroid.models.ApiProductAndTradeUps;
import com.evralix.shopwellandroid.models.ApiStore;
import com.evralix.shopwellandroid.models.ShoppingLists;
import com.evralix.shopwellandroid.product.Product_Ingredients;
import com.evralix.shopwellandroid.product.Product_Nutrition;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.MobileAPI_Get;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.SocialShareManager;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.customviews.CustomScrollView;
import com.evralix.shopwellandroid.util.customviews.CustomViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements AsyncResponse so a MobileAPI request started here can hand its reply to
 * processResult. The host activity must be an EvraLixActivity, and for the pager and nav-bar calls
 * a HomePage, because both are cast without checks.
 */
public class ProductFragment extends Fragment implements AsyncResponse {
	private static final String LOG_TAG = "evralix";

    /**
     * Default barcode, kept only while no arguments bundle is present. When arguments exist,
     * onViewCreated overwrites it with the "upc" entry, which becomes null if that key is absent.
     */
    private String barcodeString = "3997802300";

	private ImageView fitBackground;
	private TextView fitScoreTextView;
	private ImageView productImage;

	/**
	 * fit_score_type of the shown product, written by setupProductUI and read by the share click
	 * and getTwitterPostParams.
	 */
	private String fitScoreType;

	private Button viewCommentsButton;
	private LinearLayout chatLinearLayout;

	private Button onlineStoreButton;
	/**
	 * Id of the first online store with a positive id; while it stays 0 the online-store row is
	 * hidden.
	 */
	private int apiOnlineStoreId;

	private MobileAPI map;

	/**
	 * Page fragments cached by MyPagerAdapter.getItem, so each page is created once per
	 * ProductFragment and then reused.
	 */
	private QuickFactsFragment quickFactsFragment;
	private Product_Nutrition productNutritionFragment;
	private Product_Ingredients productIngredientsFragment;

	private TextView productNameTextView;
	private TextView matchForYouTextView;
	private TextView productDescriptionTextView;
	private TextView favoritesTextView;
	private TextView shareTextView;

	private LinearLayout shareLayout;
	private LinearLayout likesLayout;

	private ImageView heartImageView;

	private CustomScrollView scrollView;

	private LinearLayout storesLinearLayout;
	private LinearLayout onlineStoreLinearLayout;

	private CustomViewPager pager;

	private FragmentTabHost tabHost;
	private PagerSlidingTabStrip tabs;

	TextView storesTextView;

	// Used for showing the details to share
	private String shareProductName;
	/**
	 * Values captured when the share row is tapped and then passed unchanged to SocialShareManager
	 * by the share dialog.
	 */
	private String shareFitScoreType;
	private String shareImageUrl;
	private String shareBarcode;

	private String shareId;

	/**
	 * Server id of the product. It is set from product_details when comments exist and again in
	 * setupProductUI. The heart, like and share logic read it, and it is passed to the Summary
	 * page.
	 */
	private int productId;

	private Context context;

	/**
	 * Product comments turned back into JSON for the Summary page; stays null when the product has
	 * no comments.
	 */
	private String apiChatThread = null;
	/**
	 * When this is null, or fromFamily is set, the product is fetched from the server instead of
	 * parsed from here.
	 */
	private String resultStr = null; //DATA feed from CALLING activity
	private ApiProductAndTradeUps productAndTradeUps;

	/**
	 * Makes actionRequest be read from the arguments only once per fragment instance. A rebuilt
	 * view therefore cannot bring back a "rating" request that setupProductUI already cleared.
	 */
	private boolean actionRequestRead = false;
	private int currentTab = 1;

	private boolean fromFamily = false;

	/**
	 * Request code passed to MobileAPI; processResult ignores replies with any other type.
	 */
	private final int GET_PRODUCT = 3782;

	private String actionRequest = null;
	private boolean hasShownShare = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_product, container, false);
        User.getInstance().resetFlaggedAvoid();
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

		//Initialize Variables
		context = getContext().getApplicationContext();

		((EvraLixActivity)getActivity()).setCurrentFragment(this);
		((EvraLixActivity) getActivity()).setFragmentState(FragmentState.PRODUCT);
        ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle(GetTitle());

        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();
		return rootView;
	}

	public String getUpc() {
		return this.barcodeString;
	}

	/**
	 * Binds the views and wires the click and scroll listeners first, because both load paths
	 * below use pager, tabs and scrollView. It then reads the arguments and either starts a fetch
	 * or parses the JSON it was given.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//assign views
		productNameTextView = (TextView) view.findViewById(R.id.nutrition_name_text_view);
		matchForYouTextView = (TextView) view.findViewById(R.id.matchTextView);
		productDescriptionTextView = (TextView) view.findViewById(R.id.productDescriptionTextView);
		storesTextView = (TextView) view.findViewById(R.id.storeLocationTextView);
		favoritesTextView = (TextView) view.findViewById(R.id.likesTextView);
		chatLinearLayout = (LinearLayout) view.findViewById(R.id.chatBubbleLayout);
		shareTextView  = (TextView) view.findViewById(R.id.shareTextView);
		productImage = (ImageView) view.findViewById(R.id.productImage);
		fitBackground = (ImageView) view.findViewById(R.id.fit_background);
		fitScoreTextView = (TextView) view.findViewById(R.id.fit_score);
		onlineStoreButton = (Button) view.findViewById(R.id.onlineStoreButton);
		heartImageView = (ImageView) view.findViewById(R.id.heartImageView);
		shareLayout = (LinearLayout) view.findViewById(R.id.shareLayout);
		likesLayout = (LinearLayout) view.findViewById(R.id.likesLayout);
		scrollView = (CustomScrollView) view.findViewById(R.id.scrollView);
		storesLinearLayout = (LinearLayout) view.findViewById(R.id.storesLinearLayout);
		onlineStoreLinearLayout = (LinearLayout) view.findViewById(R.id.onlineStoreLinearLayout);

		//==============================================================================================

		viewCommentsButton = (Button) view.findViewById(R.id.viewCommentsButton);
		// Switches to the Summary page (index 1), then scrolls toward the bottom with a large y.
		// The scroll is posted 50 ms later so it runs after the page switch.
		viewCommentsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					pager.setCurrentItem(1);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							scrollView.smoothScrollTo(0, 10000);
						}
					}, 50);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

        // Same jump to the Summary page and bottom scroll as the comments button, from the chat
        // bubble.
        chatLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pager.setCurrentItem(1);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.smoothScrollTo(0, 10000);
                    }
                }, 50);
            }
        });

		//Nav Pad Control
		scrollView.setOnScrollViewListener(new CustomScrollView.OnScrollViewListener() {

			boolean scroll_down = true;

			@Override
			public void onScrollChanged(CustomScrollView v, int l, int t, int oldl, int oldt) {
				// t is the new vertical offset, so oldt - t is positive when scrolling up. For
				// example, oldt 200 and t 185 give 15, so the nav bar is shown; oldt 200 and t 210
				// give -10, so it is hidden. Moves from -5 to 9 change nothing, which keeps small
				// jitters from toggling the bar. The NullPointerException catch covers callbacks
				// that arrive while the fragment has no activity.
				if (oldt - t >= 10 ) {
					scroll_down = false;
					try{
						((HomePage)getActivity()).showNavBar();
					} catch(NullPointerException e){
						e.printStackTrace();
					}
				} else if( oldt - t < -5 ) {
					scroll_down = true;
					try{
						((HomePage)getActivity()).hideNavBar();
					} catch(NullPointerException e){
						e.printStackTrace();
					}
				}
			}
		});

        Bundle args = getArguments();

        if (args != null) {
            fromFamily = args.getBoolean("fromFamily");

            barcodeString = args.getString("upc");
            resultStr = args.getString("result");
            if (actionRequestRead == false) {
                actionRequestRead = true;
                actionRequest = args.getString("actionRequest");
            }
        }

        pager = (CustomViewPager) view.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

		// The fetch path appends the selected family member's query string to the URL. The reply
		// comes back through processResult with type GET_PRODUCT, which then does the same setup
		// as the else branch.
		if (fromFamily || resultStr == null) {

			//API Call
			MobileAPI product_MobileAPI = new MobileAPI(this, GET_PRODUCT, false, "Loading product...");
			// For barcode 123 the path is "/product/show/123?format=json", followed by whatever
			// getApiFamilyString returns.
			String url = "/product/show/" + barcodeString + "?format=json" + User.getInstance().getApiFamilyString();
            Log.v(LOG_TAG, "Calling product family member API with name "+User.getInstance().getApiFamilyString());
			product_MobileAPI.read("https://", url);
		} else {
			Gson gson = new Gson();
			productAndTradeUps = gson.fromJson(resultStr.trim(), ApiProductAndTradeUps.class);

            // productId and apiChatThread must be set before the adapter is built below, because
            // the Summary page receives them when it is created.
            if (productAndTradeUps != null && productAndTradeUps.product_details != null &&
                    productAndTradeUps.product_details.comments != null) {
                productId = (int)productAndTradeUps.product_details.id;
                apiChatThread = gson.toJson(productAndTradeUps.product_details.comments, ApiChatThread.class);
            }

			// These become the adapter's tradeUpsSize and showBetterOptionsText. With no
			// alternates list the size is 0 and the mode stays true.
			int alternateSize = 0;
			boolean alternatesMode = true;
			if (productAndTradeUps != null && productAndTradeUps.alternate_products != null) {
				alternateSize = productAndTradeUps.alternate_products.length;
				alternatesMode = productAndTradeUps.trade_up_mode;
			}

            Log.v (LOG_TAG, "bannana " + resultStr);

			pager = (CustomViewPager) view.findViewById(R.id.pager);
			// The whole result JSON goes to the adapter as tradeUps. The Summary page is selected
			// first, and the pager is also handed to HomePage.
			pager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), barcodeString, resultStr, alternateSize, alternatesMode));
			pager.setCurrentItem(1);
            ((HomePage)getActivity()).setTradeUpsViewPager(pager);

			tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
			tabs.setViewPager(pager);

			//Changing the size of the words of the tabs
			int px = (int) (10 * (getContext().getResources().getDisplayMetrics().density) + 0.5f);
			tabs.setTextSize(px);

			//Set up DATA
			setupProductUI(productAndTradeUps.product_details);

			//Go To Top
			new Handler().postDelayed(new Runnable() {
				public void run() {
					scrollView.scrollTo(0,0);
				}
			}, 250);
		}
	}

	/**
	 * One dialog is reused for a two-step prompt. "Yes" turns it into a rating prompt whose button
	 * opens the app's store page. "No" turns it into a feedback prompt whose button starts an
	 * email with device details. Each answer dismisses the dialog, rewrites its texts and
	 * listeners, and shows it again. The close button dismisses it at any step.
	 */
	private void showReviewDialog() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
		// Inflated with a null parent because the dialog receives it later through setContentView.
		RelativeLayout viewDialog = (RelativeLayout) inflater.inflate(R.layout.dialog_review_rate, null);
		final TextView messageTextView = (TextView) viewDialog.findViewById(R.id.messageTextView);
		final TextView yesTextView = (TextView) viewDialog.findViewById(R.id.textViewYES);
		final TextView noTextView = (TextView) viewDialog.findViewById(R.id.textViewNO);
		ImageButton closeBtn = (ImageButton) viewDialog.findViewById(R.id.imageButtonClose);
		yesTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Replacing the listener means a second tap on the same view runs the rating
				// action, not this step again.
				dialog.dismiss();
				messageTextView.setText("Thanks! Will you share your EvraLix love by rating the app in the app store?");
				yesTextView.setText("Rate");
				noTextView.setText("Later");
				yesTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// Opens the store app on this app's own package. NO_HISTORY keeps the
						// store screen out of the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
						// opens it as a separate task. If no app handles market URIs, the web page
						// for the same package is opened instead.
						Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
						try {
							startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
						}
					}
				});
				noTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		noTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				messageTextView.setText("Would you like to tell us how we can make EvraLix better for you?");
				yesTextView.setText("Send Feedback");
				yesTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// ACTION_SEND with a plain-text type; the recipient is given as a
						// one-element array because EXTRA_EMAIL expects a String array.
						Intent i = new Intent(Intent.ACTION_SEND);
						i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.emailTo)});
						i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.emailSubject));
						String emailContent = getResources().getString(R.string.emailBody);
						//Append system info in the body
						String buildVersion = "", versionName = "";
						// If the package lookup fails, both values stay empty strings and the
						// email is still sent with blank version lines.
						try {
							PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
							versionName = pInfo.versionName;
							buildVersion = pInfo.versionCode+"";
						} catch (Exception e) { e.printStackTrace(); }
						// Appended directly after the emailBody resource text, giving lines like
						// "Version 2.1", "Build 45", "Platform: Android", "OS Version: 13, code
						// 33" and the device name.
						emailContent += "Version "+versionName;
						emailContent += "\nBuild "+buildVersion;
						emailContent += "\nPlatform: Android";
						emailContent += "\nOS Version: " + android.os.Build.VERSION.RELEASE + ", code " + android.os.Build.VERSION.SDK_INT;
						emailContent += "\nDevice Model #: "+ getDeviceName();
						i.putExtra(Intent.EXTRA_TEXT, emailContent);
						i.setType("text/plain");
						startActivity(i);
					}
				});
				noTextView.setText("Later");
				noTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// Content is set after all listeners are attached. The window attributes are then copied
		// so that only the height changes, to wrap content.
		dialog.setContentView(viewDialog);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	// Nice util method for use with displaying device info
	// Upper-cases the first letter of every whitespace-separated word
	private static String capitalize(String s) {
		// Null or empty input is returned as is. A non-letter after whitespace keeps the flag set
		// until the next letter, so "2nd phone" becomes "2Nd Phone".
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		String capitalized = "";
		boolean capitalizeNext = true;
		for (char c : s.toCharArray()) {
			if (capitalizeNext && Character.isLetter(c)) {
				capitalized += Character.toUpperCase(c);
				capitalizeNext = false;
			} else {
				if (Character.isWhitespace(c)) {
					capitalizeNext = true;
				}
				capitalized += c;
			}
		}
		return capitalized;
	}

	/**
	 * The prefix test is case-sensitive. With manufacturer "abc" and model "abc Phone 5" the
	 * result is "Abc Phone 5". With model "Z10" it is "Abc Z10", where only the manufacturer part
	 * is capitalized.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	//===============================================================================================
	//VIEW STUFF

	private void setupProductUI(final ApiProduct apiProduct) {
		if (apiProduct == null) {
			return;
		}
		//Set Product Name
		productNameTextView.setText(apiProduct.brand_name + " " + apiProduct.product_name);

        Log.v(LOG_TAG, "product image full is " + apiProduct.product_image_full);

        Picasso picasso = Picasso.get();
        // Picasso loads the full-size image in the background and shows the placeholder until it
        // arrives; noFade turns off the fade-in.
        picasso.load(apiProduct.product_image_full).noFade().placeholder(R.drawable.evralix_product_thumb).into(productImage);

		//Get the fit_score
		fitScoreType = apiProduct.fit_score_type;
		int fitResourceId = 0;
		String fitScore = apiProduct.fit_score;

        // The avoid flags are cleared and then rebuilt from avoid_by_profiles, with double quotes
        // stripped from each name. If the selected family member is in the list (ignoring case),
        // the badge below shows the avoid state.
        User.getInstance().resetFlaggedAvoid();

        boolean avoidCurrentSelected = false;
        if (apiProduct.avoid_by_profiles != null && apiProduct.avoid_by_profiles.length > 0) {
            String familyMember = User.getInstance().getSelectedFamilyMember();
            for (String avoid : apiProduct.avoid_by_profiles) {
                avoid = avoid.replace("\"", "");
                User.getInstance().setFlaggedAvoid(avoid);
                if (familyMember != null && familyMember.equalsIgnoreCase(avoid)) {
                    avoidCurrentSelected = true;
                }
            }
            ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();
        }

		// check onlineStores
		if (apiProduct.onlineStores != null && apiProduct.onlineStores.length > 0) {
			for (ApiOnlineStore onlineStore : apiProduct.onlineStores) {
				if (onlineStore.id > 0) {
					apiOnlineStoreId = onlineStore.id;
					break;
				}
			}
		}

		if (apiOnlineStoreId > 0) {
			onlineStoreButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					final Handler handler = new Handler();

					final Bundle args = new Bundle();
					String serverUrl = Global.getServerUrl(context);
					String onlineStoreUrUrl = "https://" + serverUrl + "/product/buy?storeId=" + apiOnlineStoreId + "&productId=" + apiProduct.id;
					args.putString("url", onlineStoreUrUrl);

					handler.postDelayed(
							new Runnable() {
								public void run() {
									if (getActivity() == null) return;
									((EvraLixActivity) getActivity()).startFragment(FragmentState.WEBVIEW, args, true);
								}
							}
							, 50);
				}
			});
		} else {
			// hide it
			onlineStoreLinearLayout.setVisibility(View.GONE);
		}

		//Set Icon and set footer message
		Resources res = context.getResources();
		String footerText = "";
		String imageFile = "";
		// The avoid state wins when the selected member avoids the product; otherwise the match
		// branches are checked in order. A null fit_score_type throws here.
		if (!avoidCurrentSelected && fitScoreType.equalsIgnoreCase("high")) {
			imageFile = "green_large2x";
			fitResourceId = res.getIdentifier(imageFile, "drawable", context.getPackageName());

			//Footer
			footerText = "Strong match for you";
			matchForYouTextView.setText(footerText);
			matchForYouTextView.setTextColor(ContextCompat.getColor(context, R.color.FitGreen));
		} else if (!avoidCurrentSelected && fitScoreType.equalsIgnoreCase("medium")){
			imageFile = "yellow_large2x";
			fitResourceId = res.getIdentifier(imageFile, "drawable", context.getPackageName());

			//Footer
			footerText = "Medium match for you";
			matchForYouTextView.setText(footerText);
			matchForYouTextView.setTextColor(ContextCompat.getColor(context, R.color.FitYellow));
		} else if (!avoidCurrentSelected && fitScoreType.equalsIgnoreCase("low")){
			imageFile = "red_large2x";
			fitResourceId = res.getIdentifier(imageFile, "drawable", context.getPackageName());

			//Footer
			footerText = "Weak match for you";
			matchForYouTextView.setText(footerText);
			matchForYouTextView.setTextColor(ContextCompat.getColor(context, R.color.FitRed));
		} else if (fitScoreType.equalsIgnoreCase("allergy") || avoidCurrentSelected) {
			imageFile = "avoid_large_2x";
			fitResourceId = res.getIdentifier(imageFile, "drawable", context.getPackageName());
			fitScore = "";

			//Footer
			footerText = "Avoid";
			matchForYouTextView.setText(footerText);
			matchForYouTextView.setTextColor(ContextCompat.getColor(context, R.color.FitRed));
            User.getInstance().setFlaggedAvoid(User.getInstance().getSelectedFamilyMember());
		} else {
			// no show_additional_details, show the N/A image
			if (apiProduct.show_additional_details == false) {
				imageFile = "na_large";
				fitResourceId = res.getIdentifier(imageFile, "drawable", context.getPackageName());
				fitScore = "N/A";

				footerText = "No Score";
				matchForYouTextView.setText(footerText);
				matchForYouTextView.setTextColor(ContextCompat.getColor(context, R.color.EvraLixGrey));
			} else {
				imageFile = "red_large2x";
				fitResourceId = res.getIdentifier(imageFile, "drawable", context.getPackageName());
				fitScore = "0";
			}
		}
		fitBackground.setTag(Integer.toString(fitResourceId));
		fitBackground.setImageResource(fitResourceId);

		fitScoreTextView.setText(fitScore);

        // productId is taken from the product itself, replacing any value set earlier from the
        // comments check. The cast to int drops any fractional part.
        fitScoreType = apiProduct.fit_score_type;
        productId = (int)apiProduct.id;

		//Share
		shareLayout.setTag(barcodeString+","+productId);
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Captures the current header name and product values at tap time, then opens the
				// share dialog that uses them.
				shareProductName = productNameTextView.getText()+"";
				shareFitScoreType = fitScoreType;
				shareBarcode = apiProduct.upc;
				Log.v(LOG_TAG, "share barcode is "+shareBarcode);

                shareId = productId+"";
				shareImageUrl = apiProduct.product_image;
				shareDialogOnClick();
			}
		});

		//Store Stuff
		if (apiProduct.stores != null && apiProduct.stores.length > 0) {
			int sNum = apiProduct.stores.length;
			String firstStoreName = apiProduct.stores[0].chain_name;
			List<String>	chainNames = new ArrayList<String>();

			//Counting for discinct chainNames
			for (ApiStore store : apiProduct.stores) {
				if (chainNames.contains(store.chain_name) == false) {
					chainNames.add(store.chain_name);
				}
			}

			if (chainNames.size() > 1) {
				storesTextView.setText("Available at "+sNum+" stores near you");
			} else if (firstStoreName != null) {
				storesTextView.setText("Available at "+ firstStoreName);
			} else {
				storesTextView.setText("Available near you");
			}

			//Get the store layout visible
			storesLinearLayout.setVisibility(View.VISIBLE);
			storesLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (getActivity() == null) return;
							final Bundle args = new Bundle();
							String productToJson = new Gson().toJson( apiProduct, ApiProduct.class);
							args.putString("productStr", productToJson);
							((EvraLixActivity)getActivity()).startFragment(FragmentState.STORES, args, true);
						}
					}, 250);
				}
			});
		}

		//productDescriptionTextView Set Up
		//Gets all the info and builts the product description
		String productDescription = "";
		boolean isHeartFilled = false;

		if (apiProduct.product_description != null && apiProduct.product_description.length() > 0) {
			productDescription += apiProduct.product_description + ", ";
		}
		if (apiProduct.product_size > 0 && apiProduct.product_size_unit != null && apiProduct.product_size_unit.length() > 0) {
			productDescription += apiProduct.product_size + " " + apiProduct.product_size_unit;
		} else if (productDescription.length() > 0){
			productDescription = productDescription.substring(0, productDescription.length() - 1);
		}

		// A filled heart needs both a positive product id and a positive existing rating; in that
		// case no like listener is attached.
		if (productId > 0) {
			if (apiProduct.rating != null && apiProduct.rating.rating > 0) {
				isHeartFilled = true;
                heartImageView.setImageResource(R.drawable.heart_icon_filled);
			}
		}

		if (isHeartFilled == false) {
			// A like needs the cached shopping-list id from Pref; the zero case is handled first
			// and re-enters this method once an id is known. A negative id does nothing.
			likesLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Pref pref = new Pref(context);
					Long shoppingListID = pref.getShoppingListID();
					// A shopping list id of 0 means none is cached; the lists are then fetched in
					// the background, and the tap goes on once they answer with one. The last list
					// named "shopping list" wins.
					if (shoppingListID == 0) {
						new MobileAPI_Get(getActivity().getApplicationContext()) {
							@Override
							protected void onPostExecute(String shoppingListJSON) {
								try {
									ShoppingLists shoppinglistObj = new Gson().fromJson(shoppingListJSON, ShoppingLists.class);
									if (shoppinglistObj != null && shoppinglistObj.lists != null)
										for (int i = 0; i < shoppinglistObj.lists.length; i++) {
											if (shoppinglistObj.lists[i].name.equalsIgnoreCase("shopping list")) {
												pref.setShoppingListID(shoppinglistObj.lists[i].id);
												Log.v(LOG_TAG, "Shopping list id set from API! : " +  pref.getShoppingListID());
											}
										}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The tap is repeated only if the fragment is still added and a
								// positive id was stored. A failed or empty list fetch therefore
								// ends here and does not loop.
								if (isAdded() && pref.getShoppingListID() > 0) {
									onClick(v);
								}
							}
						}.execute("https://", "/list/listMobile.json");
						return;
					}
					if (shoppingListID > 0) {
						// With a positive id, two background POSTs add the product to the list and
						// rate it 1. The screen is updated right away without waiting for either
						// reply.
						new MobileAPI_Get(getActivity().getApplicationContext()).execute("https://", "/list/addProductMobile/" + shoppingListID + ".json", "POST", "productId=" + productId);
						new MobileAPI_Get(getActivity().getApplicationContext()).execute("https://", "/rating/rateMobile.json", "POST", "productId=" + productId, "rating=1");
						//Successfully added to the List
						int value = Integer.parseInt(favoritesTextView.getText().toString()) + 1;
						favoritesTextView.setText("" + value);
						heartImageView.setImageResource(R.drawable.heart_icon_filled);

						// Close
						likesLayout.setOnClickListener(null);

						Toast.makeText(getActivity(), "Added product to List!", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		//Set Text into respective TextViews
		productDescriptionTextView.setText(productDescription);
		favoritesTextView.setText(apiProduct.rating_stats.likes + "");

		// Clearing actionRequest after starting the task means a later setupProductUI call, such
		// as from processResult, does not open the dialog again.
		if (actionRequest != null && actionRequest.equalsIgnoreCase("rating")) {
			// Kick off waiting tread for three seconds, then jsut call same review dialog
			new ShowReviewDialogTask().execute();
			actionRequest = null;
		}
	}

	//===============================================================================================
	//SHARE STUFF

	private HashMap<String, String> getTwitterPostParams() {
		String fitType = fitScoreType;

		if (fitType.equalsIgnoreCase("low")) {
			fitType = "weak";
		} else if (fitType.equalsIgnoreCase("medium")) {
			fitType = "medium";
		} else if (fitType.equalsIgnoreCase("high")) {
			fitType = "strong";
		} else if (fitType.equalsIgnoreCase("allergy")) {
			fitType = "allergy";
		} else {
            fitType = "medium";
		}
        String productName = shareProductName;
        if (productName != null && productName.length() > 20) {
			productName = productName.substring(0,20) + "...";
		}

		HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("name",shareProductName);
		postParams.put("text",productName+" is a " + fitType + " match for me. Get the @EvraLix app to eat better and earn rewards!");
		postParams.put("picture",productImage.getTag().toString());
		postParams.put("url","http://www.share.example/pr/"+shareLayout.getTag().toString().split(",")[0]+"/1/2");

		return postParams;
	}

	//Displays the custom dialog with options to share
	public void shareDialogOnClick(){

		final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_product_share);

		ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.imageButtonClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		TextView closeButtonText = (TextView) dialog.findViewById(R.id.textButtonClose);
		closeButtonText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		//Dialog Buttons
		ImageView textButton = (ImageView) dialog.findViewById(R.id.TAF_SMS);
		textButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				try {
					SocialShareManager shareManager = new SocialShareManager();
					shareManager.generateProductSMSIntent(shareId, shareProductName, shareFitScoreType, shareImageUrl, shareBarcode, getActivity());
				} catch (Exception e) {
					Log.d("SWA", "CATCH-TAF_SMS");
				}
			}
		});

		ImageView emailButton = (ImageView) dialog.findViewById(R.id.TAF_Email);
		emailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				try {
					SocialShareManager shareManager = new SocialShareManager();
					shareManager.generateProductEmailIntent(shareId, shareProductName, shareFitScoreType, shareImageUrl, shareBarcode, getActivity());
				} catch (Exception e) {
					Log.d("SWA", "CATCH-TAF_Email");
				}
			}
		});

		ImageView FaceBookButton = (ImageView) dialog.findViewById(R.id.TAF_FaceBook);

		ImageView twitterButton = (ImageView) dialog.findViewById(R.id.TAF_twitter);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				try {
					postToTwitter();
				} catch (Exception e) {
					Log.d("SWA", "CATCH-TAF_FaceBook");
				}
			}
		});

		dialog.show();
	}

	private void postToTwitter() {
    }

    @Override
    public void processResult(String jsonResponse, int type) {
        if (jsonResponse != null && jsonResponse.length() > 0 && type == GET_PRODUCT) {
            Gson gson = new Gson();
            Log.v (LOG_TAG, "banana2" + jsonResponse);
            resultStr = jsonResponse;
            productAndTradeUps = gson.fromJson (resultStr.trim(), ApiProductAndTradeUps.class);

            if (productAndTradeUps != null && productAndTradeUps.product_details != null &&
                    productAndTradeUps.product_details.comments != null) {
                productId = (int)productAndTradeUps.product_details.id;
                apiChatThread = gson.toJson(productAndTradeUps.product_details.comments, ApiChatThread.class);
            }

            int alternateSize = 0;
            if (productAndTradeUps != null && productAndTradeUps.alternate_products != null) {
                alternateSize = productAndTradeUps.alternate_products.length;
            }
            // Unlike the argument path, the mode comes straight from trade_up_mode, even when
            // there is no alternates list.
            boolean alternatesMode = productAndTradeUps.trade_up_mode;
            pager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), barcodeString, resultStr, alternateSize, alternatesMode));
			pager.setCurrentItem(1);
            ((HomePage)getActivity()).setTradeUpsViewPager(pager);

            tabs.setViewPager(pager);

            //Changing the size of the words of the tabs
            int px = (int) (10 * (getContext().getResources().getDisplayMetrics().density) + 0.5f);
            tabs.setTextSize(px);

            //Set up DATA
            setupProductUI(productAndTradeUps.product_details);

            //Go To Top
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    scrollView.scrollTo(0,0);
                }
            }, 250);

        }
    }

	/**
	 * Static title, also used by onCreateView for the action bar.
	 */
	public static String GetTitle() {
		return "SWProduct Fit";
	}

    /**
     * These AsyncResponse callbacks for sign-in, timeout, connection and server problems do
     * nothing on this screen.
     */
    @Override
    public void gotoSignIn() {

    }

    @Override
    public void displayTimeoutDialog() {

    }

    @Override
    public void displayConnectionDialog() {

    }

    @Override
    public void displayServerDialog() {

    }

    /**
     * Three fixed pages: 0 Nutrition, 1 Summary, 2 Ingredients. Created pages are stored in the
     * outer fragment's fields, so a second adapter on the same ProductFragment returns the
     * instances made by the first, together with the data they were built from.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = {"Nutrition", "Summary", "Ingredients"};
		private String barcode;
		private String tradeUps;
		private int tradeUpsSize;
		private boolean showBetterOptionsText;

		public MyPagerAdapter(FragmentManager fm, String barcode, String tradeUps, int tradeUpsSize, boolean showBetterOptionsText) {
			super(fm);
			this.barcode = barcode;
			this.tradeUps = tradeUps;
			this.tradeUpsSize = tradeUpsSize;
			this.showBetterOptionsText = showBetterOptionsText;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Valid positions are 0 to 2, matching getCount; any other value throws
			// ArrayIndexOutOfBoundsException.
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		/**
		 * Position 2 gives Ingredients and 1 gives Summary; every other position falls through to
		 * Nutrition.
		 */
		public Fragment getItem(int position) {
			if (position == 2) {
                if (productIngredientsFragment == null) {
                    productIngredientsFragment = (Product_Ingredients.init(this.barcode));
                }
				return productIngredientsFragment;
			} else if (position == 1){
                if (quickFactsFragment == null) {
                    // The Summary page receives productId and apiChatThread as they are when it is
                    // first created, along with the scroll view it can scroll.
                    quickFactsFragment = (QuickFactsFragment.init(barcode, this.tradeUps, apiChatThread, productId, scrollView, tradeUpsSize, showBetterOptionsText));
                }
				return quickFactsFragment;
			}
            if (productNutritionFragment == null) {
                productNutritionFragment = (Product_Nutrition.init(this.barcode));
            }
            return productNutritionFragment;
		}
	}

    /**
     * Waits three seconds on a background thread, then shows the review dialog on the main thread.
     * An interrupted sleep only shortens the wait.
     */
    public class ShowReviewDialogTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... values) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // The screen may have been left during the wait.
            if (getActivity() != null) {
                showReviewDialog();
            }
        }
    }

	
}
