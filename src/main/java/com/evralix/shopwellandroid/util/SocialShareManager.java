/*
 * Builds and launches Android share intents for design-tile images, products and quick tips, sent
 * by SMS or email. The image methods start their intent at once. The product and quick-tip methods
 * first describe the content as a Branch universal object with link properties, then ask Branch
 * for a short link asynchronously. They start the intent only from inside the link callback, and
 * use a per-content fallback URL if link creation fails. On API 19 and above, SMS uses ACTION_SEND
 * aimed at the default SMS app; below that it uses an ACTION_VIEW SMS compose intent. Both fields
 * are shared by all methods and overwritten by each call.
 */
package com.evralix.shopwellandroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;

import com.evralix.shopwellandroid.R;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class SocialShareManager {

    /**
     * Link text put into the message body. Each link request resets it to null, and the callback
     * then sets it to either the Branch short link or the fallback URL.
     */
    private String branchUrl;
    /**
     * Web page for the shared content. It is passed to Branch as $desktop_url and becomes the
     * message link when link creation reports an error.
     */
    private String fallbackUrl;

    /**
     * On API 19 and above, imagePath is parsed with Uri.parse and attached as EXTRA_STREAM next to
     * a fixed caption. Below that, only the path text appears inside the message.
     */
    public void generateDesignTileSmsIntent(String imagePath, Context context){
        String smsBody = "Check out this beautiful image from EvraLix!";

        // Check sdk version for pre-kitkat vs. kitkat and beyond
        if (Build.VERSION.SDK_INT >= 19) {
            // This is null when no default SMS app is set. In that case the intent is left unaimed
            // and Android resolves it among all apps that accept image sends.
            String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext());
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
            sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
            if (defaultSmsApp != null) {
                sendIntent.setPackage(defaultSmsApp);
            }
            context.startActivity(sendIntent);
        } else {
            // Older platforms get a plain SMS compose screen where the image cannot be attached,
            // so its path is written into the text instead.
            String sms = "Check out this beautiful image from EvraLix: " + imagePath + " .";
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            // The sms_body extra prefills the message text, and the mms-sms type selects the
            // platform messaging screen.
            smsIntent.putExtra("sms_body", sms);
            smsIntent.setType("vnd.android-dir/mms-sms");
            context.startActivity(smsIntent);
        }
    }

    /**
     * Email shares send only text: the path is embedded in the body and nothing is attached. The
     * empty EXTRA_EMAIL array leaves the recipient blank for the user to fill in.
     */
    public void generateDesignTileEmailIntent(String imagePath, Activity context){
        String emailBody =  "Check out this beautiful image from EvraLix: " + imagePath + " .";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this image from Evralix!");
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        // The text/plain type lets any app that handles plain-text sends offer itself, not only
        // email clients.
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    /**
     * Requests a Branch short link for the product and, once it arrives, opens an SMS with a
     * fit-score message. The method returns before the intent starts.
     */
    public void generateProductSMSIntent(final String shareMessage, final String productTitle, final String shareFitScoreType, final String productImagePath, final String productId, final Activity context){
        fallbackUrl = "http://app.example/product/show/" + productId;
        // The callback reads this final copy rather than the field, because a later share call may
        // overwrite fallbackUrl before the link arrives. An anonymous class can also capture only
        // effectively final locals.
        final String productFallbackUrl = fallbackUrl;
        branchUrl = null;

        // For the same example the canonical identifier is "product/42". The default_page and data
        // metadata carry the page type and the product id inside the link.
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("product/" + productId)
                .setTitle(productTitle)
                .setContentDescription(productTitle)
                .setContentImageUrl(productImagePath)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("default_page", "product")
                .addContentMetadata("data", productId);

        // The control parameters tell Branch where to send visitors: desktop users go to the
        // product web page, and iOS and Android users go to the two store URLs read from string
        // resources.
        LinkProperties linkProperties = new LinkProperties()
                .setChannel("sms")
                .setFeature("sharing")
                .addControlParameter("$desktop_url", fallbackUrl)
                .addControlParameter("$ios_url", context.getString(R.string.store_url_ios))
                .addControlParameter("$android_url", context.getString(R.string.store_url_android));

        // generateShortUrl runs in the background and calls onLinkCreate later. All message
        // building and the startActivity call happen in that callback, so nothing is sent until it
        // fires.
        branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                // A null error means url holds the short link. Otherwise the captured fallback is
                // used, so the message still has a link when Branch fails.
                if (error == null) {
                    branchUrl = url;
                    Log.v("evralix", "Branch link generated with url= " + branchUrl);
                } else {
                    branchUrl = productFallbackUrl;
                    Log.v("evralix", "Fallback link generated with url= " + branchUrl);
                }

                String fitscorePhrase = "allergy";

                // The mapping ignores case: low becomes weak, medium stays medium, high becomes
                // strong, allergy stays allergy, and anything else becomes medium. A null
                // shareFitScoreType throws here, inside the callback.
                if(shareFitScoreType.equalsIgnoreCase("low")){
                    fitscorePhrase = "weak";
                } else if(shareFitScoreType.equalsIgnoreCase("medium")){
                    fitscorePhrase = "medium";
                } else if(shareFitScoreType.equalsIgnoreCase("high")){
                    fitscorePhrase = "strong";
                } else if(shareFitScoreType.equalsIgnoreCase("allergy")){
                    fitscorePhrase = "allergy";
                } else {
                    fitscorePhrase = "medium";
                }

                // Example: title "Oats" with type "HIGH" gives "Oats is a strong match for me! See
                // more in the EvraLix app: " followed by the link.
                String smsBody = productTitle + " is a " + fitscorePhrase + " match for me! See more in the EvraLix app: " + branchUrl;

                // Check sdk version for pre-kitkat vs. kitkat and beyond
                if (Build.VERSION.SDK_INT >= 19) {
                    String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
                    if(defaultSmsApp != null){
                        sendIntent.setPackage(defaultSmsApp);
                    }
                    context.startActivity(sendIntent);
                } else {
                    // Below API 19 the same text goes into the sms_body extra of the SMS compose
                    // screen.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.putExtra("sms_body", smsBody);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    context.startActivity(smsIntent);
                }
            }
        });
    }

    /**
     * Follows the same link flow and fit-score wording as the SMS variant. The callback then opens
     * a plain-text email intent with a fixed subject and no preset recipient.
     */
    public void generateProductEmailIntent(String shareMessage, String productName, String shareFitScoreType, String imagePath, String id, final Activity context){
        fallbackUrl = "http://app.example/product/show/" + id;
        final String productFallbackUrl = fallbackUrl;
        branchUrl = null;

        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("product/" + id)
                .setTitle(productName)
                .setContentDescription(productName)
                .setContentImageUrl(imagePath)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("default_page", "product")
                .addContentMetadata("data", id);

        LinkProperties linkProperties = new LinkProperties()
                .setChannel("sms")
                .setFeature("sharing")
                .addControlParameter("$desktop_url", fallbackUrl)
                .addControlParameter("$ios_url", context.getString(R.string.store_url_ios))
                .addControlParameter("$android_url", context.getString(R.string.store_url_android));

        branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    branchUrl = url;
                    Log.v("evralix", "Branch link generated with url= " + branchUrl);
                } else {
                    branchUrl = productFallbackUrl;
                    Log.v("evralix", "Fallback link generated with url= " + branchUrl);
                }

                String fitscorePhrase = "allergy";

                // Uses the same case-insensitive mapping as the SMS variant, so an unknown value
                // gives medium.
                if(shareFitScoreType.equalsIgnoreCase("low")){
                    fitscorePhrase = "weak";
                } else if(shareFitScoreType.equalsIgnoreCase("medium")){
                    fitscorePhrase = "medium";
                } else if(shareFitScoreType.equalsIgnoreCase("high")){
                    fitscorePhrase = "strong";
                } else if(shareFitScoreType.equalsIgnoreCase("allergy")){
                    fitscorePhrase = "allergy";
                } else {
                    fitscorePhrase = "medium";
                }

                String emailBody =  productName + " is a " + fitscorePhrase + " match for me! See more in the EvraLix app: " + branchUrl;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                intent.putExtra(Intent.EXTRA_SUBJECT, "EvraLix helps me eat better and earn rewards!");
                intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                intent.setType("text/plain");

                context.startActivity(intent);
            }
        });
    }

    /**
     * Builds the quick-tip universal object without requesting a link, leaving link creation or
     * sharing to the caller. It also resets both fields, setting fallbackUrl to the quick-tip show
     * URL for this id.
     */
    public BranchUniversalObject getQuickTipBranchUniversalObject(String quickTipId, String quickTipTitle,
                                                                  String description, String imageUrl, Context context){
        // The id is appended directly to the show URL resource. The render URL resource plus the
        // id goes into the data metadata.
        fallbackUrl = context.getString(R.string.url_quicktip_show) + quickTipId;
        branchUrl = null;

        return new BranchUniversalObject()
                .setCanonicalIdentifier("quickTip/" + quickTipId)
                .setTitle(quickTipTitle)
                .setContentDescription(description)
                .setContentImageUrl(imageUrl)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("default_page", "quick_tip")
                .addContentMetadata("data", context.getString(R.string.url_quicktip_render) + quickTipId);
    }

    /**
     * Shares a quick tip by SMS using the same link flow as products. The canonical identifier is
     * "quickTip/" plus the id, the fallback comes from the show URL resource, and the message has
     * no fit score.
     */
    public void generateQuickTipSMSIntent(String quickTipId, String quickTipTitle, String description, String imageUrl, final Activity context){
        fallbackUrl = context.getString(R.string.url_quicktip_show) + quickTipId;
        final String quickTipFallbackUrl = fallbackUrl;
        branchUrl = null;

        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("quickTip/" + quickTipId)
                .setTitle(quickTipTitle)
                .setContentDescription(description)
                .setContentImageUrl(imageUrl)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("default_page", "quick_tip")
                .addContentMetadata("data", context.getString(R.string.url_quicktip_render) + quickTipId);

        LinkProperties linkProperties = new LinkProperties()
                .setChannel("sms")
                .setFeature("sharing")
                .addControlParameter("$desktop_url", fallbackUrl)
                .addControlParameter("$ios_url", context.getString(R.string.store_url_ios))
                .addControlParameter("$android_url", context.getString(R.string.store_url_android));

        branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    branchUrl = url;
                    Log.v("evralix", "Branch link generated with url= " + branchUrl);
                } else {
                    branchUrl = quickTipFallbackUrl;
                    Log.v("evralix", "Fallback link generated with url= " + branchUrl);
                }

                // The body is the fixed sentence, then the link, then ". ", whichever link branch
                // was taken.
                String smsBody = "I just got a healthy Quick Tip from EvraLix: " + branchUrl + ". ";

                // Check sdk version for pre-kitkat vs. kitkat and beyond
                if (Build.VERSION.SDK_INT >= 19) {
                    String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext());
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody);
                    if(defaultSmsApp != null){
                        sendIntent.setPackage(defaultSmsApp);
                    }
                    context.startActivity(sendIntent);
                } else {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.putExtra("sms_body", smsBody);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    context.startActivity(smsIntent);
                }
            }
        });
    }

    /**
     * Email version of the quick-tip share. It tags the link with the email channel and builds the
     * subject from the title through getQuickTipEmailSubject.
     */
    public void generateQuickTipEmailIntent(String quickTipId, final String quickTipTitle, String description, String imageUrl, final Activity context){
        fallbackUrl = context.getString(R.string.url_quicktip_show) + quickTipId;
        final String quickTipFallbackUrl = fallbackUrl;
        branchUrl = null;

        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("quickTip/" + quickTipId)
                .setTitle(quickTipTitle)
                .setContentDescription(description)
                .setContentImageUrl(imageUrl)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("default_page", "quick_tip")
                .addContentMetadata("data", context.getString(R.string.url_quicktip_render) + quickTipId);

        LinkProperties linkProperties = new LinkProperties()
                .setChannel("email")
                .setFeature("sharing")
                .addControlParameter("$desktop_url", fallbackUrl)
                .addControlParameter("$ios_url", context.getString(R.string.store_url_ios))
                .addControlParameter("$android_url", context.getString(R.string.store_url_android));

        branchUniversalObject.generateShortUrl(context, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    branchUrl = url;
                    Log.v("evralix", "Branch link generated with url= " + branchUrl);
                } else {
                    branchUrl = quickTipFallbackUrl;
                    Log.v("evralix", "Fallback link generated with url= " + branchUrl);
                }

                String emailBody = "I just got a healthy Quick Tip from EvraLix: " + branchUrl + ".";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                intent.putExtra(Intent.EXTRA_SUBJECT, getQuickTipEmailSubject(quickTipTitle));
                intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                intent.setType("text/plain");

                context.startActivity(intent);
            }
        });
    }

    /**
     * Example: a title of "Fiber" gives the subject "EvraLix Tip: Fiber". A null title gives
     * "EvraLix Tip: null".
     */
    public String getQuickTipEmailSubject(String quickTipTitle) {
        return "EvraLix Tip: " + quickTipTitle;
    }
}
