/*
 * Base fragment with shared UI and analytics helpers: alert, no-connectivity, loading and
 * auto-closing notify dialogs, a Branch share sheet for lists, list items and products, and event
 * logging passed on to the host SWBaseActivity. JSON error messages go either to a plain alert or
 * to a retry dialog that calls the retryWebRequest hook. Screen timing starts in onStart and is
 * reported as a "Screen View" event in onStop, under the name a subclass returns from
 * getScreenEventViewName. Subclasses override retryWebRequest, onBackButtonPressed and
 * getScreenEventViewName to take part.
 */
package com.evralix.shopwellandroid.baseControls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.models.SWListItem;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.mylists.NotifyDialog;
import com.evralix.shopwellandroid.util.ProgressLoader;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWSocialShareManager;
import com.evralix.shopwellandroid.util.SWUtils;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SWBaseFragment extends Fragment {

    // used for reporting time spent in a screen
    private Calendar mPreviousTime;
    /**
     * mPreviousTime is stamped in onStart and mCurrentTime in onStop; their difference is the
     * duration reported for the screen.
     */
    private Calendar mCurrentTime;

    public SWBaseFragment() {
    }

    /**
     * Does nothing when the fragment is detached, because the builder needs an activity.
     * setCancelable(false) blocks the back button, so OK is the only way to close the alert.
     */
    protected void displaySimpleDialog(String title, String message) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Shows the custom no-connection layout. Retry runs retryBlock and then dismisses; Close only
     * dismisses. A touch outside the dialog does not close it.
     */
    protected void displayNoConnectivityDialog(final Runnable retryBlock) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_no_connection);
        TextView retryButton = (TextView)dialog.findViewById(R.id.buttonRetry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryBlock.run();
                dialog.dismiss();
            }
        });
        TextView closeButton = (TextView)dialog.findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Hook run by the Retry button of the dialog that displayErrorDialog opens; the base does
     * nothing.
     */
    protected void retryWebRequest() {
        // override this
    }

    // To Do: Migrate it to Activities & replace with official dailog when available
    private ProgressLoader mLoadingIndicator;

    /**
     * A new ProgressLoader is built on every call and replaces the field. Any loader still
     * showing from an earlier call is dismissed first.
     */
    protected void displayLoadingIndicator(String message) {
        // The previous loader is dismissed before the field is overwritten, because afterwards no
        // reference to it would remain.
        hideLoadingIndicator();
        mLoadingIndicator = new ProgressLoader(getActivity(), message);
        mLoadingIndicator.setDisplayMessage(message);

        if (!mLoadingIndicator.isShowing()) {
            mLoadingIndicator.show();
        }
    }

    protected void hideLoadingIndicator() {
        // The null check covers calls made before any loader was created, such as from onDestroy.
        if (mLoadingIndicator != null && mLoadingIndicator.isShowing()) {
            mLoadingIndicator.dismiss();
        }
    }

    /**
     * Reads the "message" key. A message containing "no internet" in any letter case, e.g. "No
     * Internet connection", opens the retry dialog; any other message gets a plain "Error" alert.
     * If the key is missing, the JSONException is only printed and no dialog appears.
     */
    protected void displayErrorDialog(JSONObject error) {
        try {
            String message = error.getString("message");
            if (message.toLowerCase().contains("no internet")) {
                displayNoConnectivityDialog(new Runnable() {
                    @Override
                    public void run() {
                        retryWebRequest();
                    }
                });
            } else {
                displaySimpleDialog("Error", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the Branch object, share texts and analytics properties from the runtime type of
     * shareObject, then opens the Branch share sheet. Lists use notify type 2, list items 5 and
     * products 6. Any other object leaves buo null and ends in the "Cannot share this item."
     * alert.
     */
    public void showShareActionChooserForObject(final Object shareObject) {
        LinkProperties linkProperties = SWSocialShareManager.getLinkProperties();
        BranchUniversalObject buo = null;
        // shareItemName and notifyType are final and assigned in every branch, so the anonymous
        // listener below can read them.
        final String shareItemName;
        String sharingTitle = "";
        String sharingSubject = "Check out this great product I just found on Evralix! See more in the EvraLix app: ";
        final int notifyType;
        String eventName = "";
        JSONObject eventProperties = new JSONObject();

        if (shareObject instanceof SWList) {
            SWList list = (SWList) shareObject;
            sharingTitle = "Check out this list on Evralix";
            sharingSubject = "Check out this Evralix List I just made! See more in the EvraLix app: ";
            buo = SWSocialShareManager.getBranchUniversalObjectForList(list);
            shareItemName = list.name;
            eventName = "Lists: Shared";
            notifyType = 2;
            try {
                eventProperties.put("List Name", shareItemName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (shareObject instanceof SWListItem) {
            sharingTitle = "Check out this product on Evralix";
            SWListItem listItem = (SWListItem) shareObject;
            buo = SWSocialShareManager.getBranchUniversalObjectForListItem(listItem);
            shareItemName = listItem.product.productName;

            eventName = "Product: Shared";
            notifyType = 5;
            // The product properties object replaces the empty one created above, and the list
            // name and source are then added to it.
            eventProperties = SWUtils.getProductMixpanelEventProperties(listItem.product);
            try {
                eventProperties.put("List Name", listItem.label);
                eventProperties.put("Shared from", "Lists Details");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (shareObject instanceof SWProduct) {
            sharingTitle = "Check out this product on Evralix";
            SWProduct product = (SWProduct) shareObject;
            buo = SWSocialShareManager.getBranchUniversalObjectForProduct(product);
            shareItemName = product.productName;

            eventName = "Product: Shared";
            notifyType = 6;
            eventProperties = SWUtils.getProductMixpanelEventProperties(product);
            try {
                eventProperties.put("Shared from", "Product details");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            shareItemName = "";
            notifyType = -1;
        }

        if (buo != null) {
            // To Do: Optimize usage of properties & Object
            ShareSheetStyle shareSheetStyle = new ShareSheetStyle(getActivity(), sharingTitle, sharingSubject)
                    .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                    .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                    .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                    .setAsFullWidthStyle(true)
                    .setSharingTitle("Share With");
            // Final copies let the anonymous listener capture values that the branches above
            // reassign.
            final JSONObject finalEventProperties = eventProperties;
            final String finalEventName = eventName;
            buo.showShareSheet(getActivity(), linkProperties, shareSheetStyle, new Branch.BranchLinkShareListener() {
                @Override
                public void onShareLinkDialogLaunched() {
                    Log.v("Branch share","Share dialog launched");
                }

                @Override
                public void onShareLinkDialogDismissed() {
                    Log.v("Branch share","Share dialog dismissed");
                }

                @Override
                public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
                    Log.v("Branch share","On link share");
                    // The notify view appears only when the share finished without error. Its text
                    // reads "Shared <item name> on <channel>".
                    if (error == null) {
                        showNotifyView(null,null,"Shared " + shareItemName + " on " + sharedChannel, notifyType, shareObject,null );
                    }
                }

                @Override
                public void onChannelSelected(String channelName) {
                    Log.v("Branch share","On channel selected");
                    // The analytics event fires when a channel is picked, before the share
                    // completes, with the channel stored as "Shared By". The same properties
                    // object is changed on each pick.
                    try {
                        finalEventProperties.put("Shared By", channelName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logEvent(finalEventName, finalEventProperties);
                }
            });
        } else {
            displaySimpleDialog("Alert!","Cannot share this item.");
        }
    }

    /**
     * The shorter overloads pass null for the properties and the super properties.
     */
    public void logEvent(String eventName) {
        logEvent(eventName, null, null);
    }

    public void logEvent(String eventName, JSONObject properties) {
        logEvent(eventName, properties, null);
    }

    /**
     * Sends nothing unless the host is an SWBaseActivity and SWUtils allows analytics for the
     * stored environment name.
     */
    public void logEvent(String eventName, JSONObject properties, JSONObject superProperties) {
        if (getActivity() instanceof SWBaseActivity) {
            if (SWUtils.canSendAnalyticsEvents(new SWPrefereneces(SWApplication.getAppContext()).getEnvironmentName())) {
                SWBaseActivity activity = (SWBaseActivity) getActivity();
                // The zoom flag is added only on API 24 and up, because isScreenZoomed reads
                // DisplayMetrics.DENSITY_DEVICE_STABLE, which exists from that level. A null
                // superProperties is replaced by a new object to carry the flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (superProperties == null)
                        superProperties = new JSONObject();
                    try {
                        superProperties.put("Zoom Mode", isScreenZoomed() ? "enabled" : "disabled");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                activity.logEvent(eventName, properties, superProperties);
            }
        }
    }

    /**
     * Shows a NotifyDialog that closes itself after 3000 ms. When onClickListener is given, it
     * also closes after the tap button runs that listener. The Espresso idling counter goes up on
     * show and down on whichever of those two paths dismisses it, so UI tests wait while the
     * dialog is visible.
     */
    public void showNotifyView(final SWList list, String title, String text, int type, Object shareObject, final View.OnClickListener onClickListener) {
        final NotifyDialog dialog = new NotifyDialog(this.getActivity(), list, title, text, type, shareObject);
        dialog.show();
        EspressoIdlingResource.increment();
        if (onClickListener != null) {
            dialog.tapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                    // Checking isShowing stops one dismissal from lowering the counter twice.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        EspressoIdlingResource.decrement();
                    }
                }
            });
        }
        final Handler handler  = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()){
                    dialog.dismiss();
                    EspressoIdlingResource.decrement();
                }
            }
        };
        // Any dismissal removes the pending timer, so the runnable does not fire later.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
            }
        });
        handler.postDelayed(runnable, 3000);
    }

    /**
     * Subclasses return true when they handled the back press themselves; false leaves it to the
     * caller.
     */
    public boolean onBackButtonPressed() {
        // return true to mark it's subclass has already processed back button event
        return false;
    }

    /**
     * Returns false for null and for an object equal to the empty String. For example "" gives
     * false, while " " and the Integer 0 give true, since an Integer never equals a String.
     */
    protected boolean notNullOrEmpty(Object obj) {
        if (obj == null || obj.equals("")) {
            return false;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Closes any loader still showing so it does not outlive the fragment.
        hideLoadingIndicator();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // fetch the current preference
        new SWPrefereneces(FacebookSdk.getApplicationContext());
        // Start of the visible period that onStop measures.
        mPreviousTime = Calendar.getInstance();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only fragments hosted by an SWBaseActivity and marked visible to the user report a
        // screen view.
        if (!(getActivity() instanceof SWBaseActivity) || !getUserVisibleHint())
            return;

        if (SWUtils.canSendAnalyticsEvents(new SWPrefereneces(FacebookSdk.getApplicationContext()).getEnvironmentName())) {
            mCurrentTime = Calendar.getInstance();
            // An empty name (the base default) or "No Event" means the subclass is left out of
            // screen tracking.
            if (!getScreenEventViewName().isEmpty() && !getScreenEventViewName().equals("No Event")) {
                // Elapsed milliseconds since onStart, reported in seconds: 4500 ms gives a
                // Duration of 4.5.
                long difference = mCurrentTime.getTimeInMillis() - mPreviousTime.getTimeInMillis();
                JSONObject properties = new JSONObject();
                try {
                    properties.put("Screen Name", getScreenEventViewName());
                    properties.put("Duration", (double) difference / 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logEvent("Screen View", properties);
            }
        }
    }

    /**
     * True when the current display density is above the device's stable density, which happens
     * when the display size has been enlarged. Returns false when detached.
     */
    protected boolean isScreenZoomed() {
        if (getActivity() == null) {
            return false;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return (metrics.densityDpi > DisplayMetrics.DENSITY_DEVICE_STABLE);
    }

    /**
     * Subclasses return their tracking name. The empty default suppresses the Screen View event in
     * onStop.
     */
    protected String getScreenEventViewName() {
        // To Do: return Screen tracking name here in each sub classes
        return "";
    }
}
