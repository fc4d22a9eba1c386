/*
 * Shows one quick tip as a web page and marks its notification read on the server. onCreate reads
 * the tip id, title, optional URL and notification id from the launching intent, sends the
 * mark-read request, then loads the page with the user id and a share flag. A page link containing
 * the share marker opens a dialog of share options instead of navigating. Analytics records the
 * activity's start and stop, plus one view event whose value is the notification id.
 */
package com.evralix.shopwellandroid.quicktips;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.ProgressLoader;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.SocialShareManager;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;

public class QuickTipView extends EvraLixActivity implements AsyncResponse {
	private Pref pref;
	private Context context;
	int quickTipId;
	private String savedMessage;
	private String[] savedRequest;
	private MobileAPI mobileApi;
	private int searchMAX = 10;
	private int searchOFFSET = 0;
	String quickTipTitle = "";
	ProgressLoader progressLoader;
	String quickTipUrl = "";
	private View mActionBarView;
	long notificationId;

	@Override
	protected void onStart() {
		// Paired with reportActivityStop in onStop so analytics covers the span while the activity
		// is visible.
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
    protected void onResume() {
         super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	
    	this.context = this;
    	overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);
    	
    	// getExtras is dereferenced without a check, so the activity must be started with extras;
    	// URL may be absent, and ID reads as 0 when missing.
    	String quick_tip_url = getIntent().getExtras().getString("URL");
    	String quick_tip_name = getIntent().getExtras().getString("TITLE");
    	quickTipId = getIntent().getExtras().getInt("ID");
    	quickTipTitle = quick_tip_name;
    	
    	// NOTIFICATION_ID arrives as a long; when it is 0 or absent, the id is parsed from the
    	// string extra swNotificationId instead. A missing or non-numeric string throws, which is
    	// caught and leaves notificationId at 0.
    	try {

        	notificationId = getIntent().getExtras().getLong("NOTIFICATION_ID");
        	if( notificationId == 0 ) {
        		notificationId = Long.parseLong(getIntent().getExtras().getString("swNotificationId"));
        	}
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	// This default is used only when quickTipId is 0; a nonzero id builds the URL from the
    	// server address further down.
    	if( quick_tip_url == null ) {
    		quick_tip_url = "http://www.tipsvendor.example/quickTip/render/"+quickTipId;
    	}    	
    	
    	context = this;
    	pref = new Pref(this);
    	setContentView(R.layout.quicktip_webview);
    	
    	// Must come after pref is assigned and the notification id is parsed, because the request
    	// reads the push token from pref and sends notificationId.
    	getList("NOSHOW");

    	WebView myWebView = (WebView) findViewById(R.id.quickTipWebview);
    	
    	// Enable javascript
    	myWebView.getSettings().setJavaScriptEnabled(true);
    	
    	// Enable zoom controls on web page
    	myWebView.getSettings().setBuiltInZoomControls(true);
    	myWebView.getSettings().setLoadWithOverviewMode(true); 
    	myWebView.getSettings().setUseWideViewPort(true);
    	
    	// Register a WebViewClient
    	myWebView.setWebViewClient( new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				try {
					// Returning true keeps the WebView on the current page and opens the share
					// dialog; every other URL returns false and loads normally.
					if( url.contains("evralix-share-dialog") ) {
						ShowShareDialog( null );
						return true;
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
				
				return false;
			}
			
			@Override
    		public void onPageFinished( WebView view, String finishedUrl )	{
				// The check keeps the reload from repeating: once the first finish dismisses the
				// loader, the reload's own finish skips this block.
				if( progressLoader != null && progressLoader.isShowing() ) {
					//Reload once after the first finished load, then dismiss the loader
					view.reload();
					progressLoader.dismiss();
				}
    		}
		});
    	// Shown after the client is registered and before loadUrl, so the first onPageFinished
    	// finds it showing.
    	progressLoader = new ProgressLoader(context, "Loading");
		progressLoader.show();

    	if( quickTipId == 0 ) {
    		quickTipUrl = quick_tip_url;
    	}
    	else {
    		quickTipUrl = "https://"+Global.getServerUrl(getApplicationContext())+"/quickTip/render/"+quickTipId;
    	}
    	
        String url = quickTipUrl+"?userId="+pref.getUserId();
        myWebView.loadUrl(url+"&showShare=true");
        
        createGoogleAnalyticsEvent();
    	
    }
    
    /**
     * Sends the mark-read request through MobileAPI with action code 99, with this activity
     * receiving the response. The data array holds the scheme, then the path and query. fromId and
     * toId are both notificationId, so the range covers exactly this one notification.
     */
    private void getList( String message) {
		// this activity receives the server responses
		mobileApi = new MobileAPI(this, 99, message);
		String[] data = { "https://", "/notification/markRead.json?token="
				+ pref.getGCMregId() + "&fromId="+notificationId+"&toId="+notificationId};
		this.savedRequest = data;
		this.savedMessage = message;
		mobileApi.read(data);
	}
    
    @Override
    public void processResult(String received, int actionCode) {
    	//Nothing is done with the server response to mark the notification as read
    }
    
    //This fires when the back button is pressed
    public void actionbarBack(View v) {
    	// The transition is overridden after finish so the exit slides the opposite way from the
    	// entry animation set in onCreate.
    	finish();
		overridePendingTransition(R.anim.animation_enterleft,
				R.anim.animation_leaveright);
    }
    
    
	/**
	 * Builds a new dialog on each call. It ignores touches outside, so it closes only through the
	 * close button, the close text or a share option, and each of these dismisses it before
	 * acting. Failures in the SMS, email and Twitter paths are caught and logged rather than
	 * passed on.
	 */
	public void ShowShareDialog( View ignore ) {
    	final Dialog dialog = new Dialog( this, R.style.CustomDialog );
        TextView title = (TextView)findViewById(R.id.productnametext);
        ImageView pImage = (ImageView)findViewById(R.id.imageview_share); 
        //Make it not cancelable
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_product_share);
        //Close Button
		ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.imageButtonClose);
		ibClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		//Close Text
		TextView tvClose = (TextView)dialog.findViewById(R.id.textButtonClose);
		tvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		//SMS Share
		ImageView TafSMS = (ImageView)dialog.findViewById(R.id.TAF_SMS);
		//Share by SMS
		TafSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					new SocialShareManager().generateQuickTipSMSIntent(Long.toString(quickTipId),quickTipTitle,"","",QuickTipView.this);
				} catch (Exception e) {
					Log.d("SWA","CATCH-TAF_SMS");
				}
			}
		});
		
		//Email Share
		ImageView TafEmail = (ImageView)dialog.findViewById(R.id.TAF_Email);
		//Share by Email
		TafEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					new SocialShareManager().generateQuickTipEmailIntent(Integer.toString(quickTipId),quickTipTitle,"","",QuickTipView.this);
				} catch (Exception e) {
					Log.d("SWA","CATCH-TAF_Email");
					e.printStackTrace();
				}
			}
		});

		//FaceBook
		ImageView TafFacebook = (ImageView)dialog.findViewById(R.id.TAF_FaceBook);
		//Share on FaceBook
		TafFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//Post to Facebook
				postQTToFacebook();
			}
		});

		//Twitter
		ImageView TafTwitter = (ImageView)dialog.findViewById(R.id.TAF_twitter);
		//Share with Twitter
		TafTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share with Twitter
				dialog.dismiss();
				//Post to Twitter
				try {
					postToTwitter();
				} catch (Exception e) {
					Log.d("SWA","CATCH-TAF_Twitter");
				}
			}
		});

		dialog.show();
    }

	/**
	 * Packs the tip title, share text containing the tip URL, an image entry and a link into a
	 * key-value map.
	 */
	private HashMap<String, String> getTwitterPostParams() {
		HashMap<String, String> twitterPostParams = new HashMap<String, String>();
		twitterPostParams.put("name", quickTipTitle );
		twitterPostParams.put("text", "I just got a healthy Quick tip from TipsVendor " + quickTipUrl + "2. Get @TipsVendor app from http://bit.ly/1hRySxE." );
		twitterPostParams.put("picture", "R.drawable.icon");
		twitterPostParams.put("url", "http://bit.ly/1hRySxE");
		return twitterPostParams;
	}
    
    private void createGoogleAnalyticsEvent() {
    	// A new tracker is created for each view event, and its screen name is set before the hit
    	// is sent.
    	Tracker tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
    	tracker.setScreenName("android/QuickTipView");

    	tracker.send(new HitBuilders.EventBuilder()
    	    .setCategory("EVENT_CATEGORY_QUICKTIP")
    	    .setAction("EVENT_ACTION_VIEW")
    	    .setLabel("QUICKTIP_NOTIFICATION_ID")
    	    .setValue(notificationId)
    	    .build()
    	);
    }

	/**
	 * Asks SocialShareManager for a Branch object describing the tip, then requests a short link
	 * tagged with the facebook channel and the sharing feature. The desktop fallback is the
	 * url_quicktip_show resource followed by the tip id, and both store links also come from
	 * resources.
	 */
	public void postQTToFacebook() {

		BranchUniversalObject quickTipBranchUniversalObject = new SocialShareManager()
				.getQuickTipBranchUniversalObject(Integer.toString(quickTipId), quickTipTitle, "", "", context);
		final String fallbackUrl = context.getString(R.string.url_quicktip_show) + quickTipId;

		LinkProperties linkProperties = new LinkProperties();
		linkProperties.setChannel("facebook");
		linkProperties.setFeature("sharing");
		linkProperties.addControlParameter("$desktop_url", fallbackUrl);
		linkProperties.addControlParameter("$ios_url", context.getString(R.string.store_url_ios));
		linkProperties.addControlParameter("$android_url", context.getString(R.string.store_url_android));

		quickTipBranchUniversalObject.generateShortUrl(context, linkProperties,
				new Branch.BranchLinkCreateListener() {
					@Override
					public void onLinkCreate(String url, BranchError error) {
						String shareUrl = "";
						// The callback runs once the link request completes. On a Branch error the
						// fallback URL replaces the generated one, and the share parameters are
						// built around whichever URL was chosen.
						if (error == null) {
							Log.v("evralix", "Branch link generated with url= " + url);
							shareUrl = url; // Use this url to share if there was no error generating Branch link
						} else {
							shareUrl = fallbackUrl;
							Log.v("evralix", "Fallback link generated with url= " + shareUrl);
							// Use the fallback url
						}
						HashMap<String, String> twitterPostParams = new HashMap<String, String>();
						twitterPostParams.put("name", quickTipTitle);
						twitterPostParams.put("text", "I just got a healthy Quick tip from TipsVendor: " + shareUrl);
						twitterPostParams.put("picture", "http://www.tipsvendor.example/images/share/quick_tip_share.jpg");
						twitterPostParams.put("url", shareUrl);
					}
				});
	}
    
    private void postToTwitter() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
    	super.onActivityResult(requestCode, resultCode, result);
    } 
    
}
