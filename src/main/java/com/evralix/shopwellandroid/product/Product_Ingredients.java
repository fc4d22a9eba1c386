/*
 * Shows a product's ingredient list in a WebView, built from a barcode passed through the fragment
 * arguments. onCreateView requests the ingredients JSON with the fragment itself as the
 * AsyncResponse, and processResult hands the reply text to getProductIngredientsByUPC. That method
 * styles the returned HTML and loads it into the WebView. Links tapped inside the WebView are not
 * followed; each link is split into a title and content that appear in a dialog. The dialog and
 * sign-in callbacks pass through to the host activity only while the fragment is attached.
 */
package com.evralix.shopwellandroid.product;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Product_Ingredients extends Fragment implements AsyncResponse {
	private WebView productingredientlist;
	private MobileAPI map;
	private String barcodeString;

	private View myFragmentView;

	/**
	 * The barcode travels in the argument bundle under "barcodeString", the same key onCreateView
	 * reads back.
	 */
	public static Product_Ingredients init(final String barcode) {
		final Product_Ingredients productIngredients = new Product_Ingredients();
		Bundle args = new Bundle();
		args.putString("barcodeString", barcode);
		productIngredients.setArguments(args);
		return productIngredients;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {

		myFragmentView = inflater.inflate(R.layout.activity_product_ingredients, container, false);

		// Passing this as the AsyncResponse routes the reply to processResult and the error
		// callbacks below.
		map = new MobileAPI(this, "NOSHOW", true, "SWProduct");

		productingredientlist = (WebView) myFragmentView
				.findViewById(R.id.productingredientlist);
		
		// Returning true for every URL keeps the WebView from navigating, so a tapped link only
		// opens a dialog.
		productingredientlist.setWebViewClient(new WebViewClient(){

			@SuppressWarnings("rawtypes")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

                try {
                    HashMap<String, String> result = parseIngredientsDescriptionLink(url);
                    String title = result.get("Title");
                    String content = result.get("Content");
                    displaySimpleDismissibleDialog(title, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
				return true;
		   }
		});


		Bundle args = getArguments();
		// A missing barcode becomes an empty string, so the request URL is still built.
		barcodeString = (args.getString("barcodeString") != null) ? args
				.getString("barcodeString") : "";

		String apiURL = "/product/ingredients/" + barcodeString + "?format=json"
        + User.getInstance().getApiFamilyString();
		map.read("https://", apiURL);
		
		return myFragmentView;
	}
	
	/**
	 * Decoding comes before splitting, so an encoded "%7C" becomes a pipe first. For example,
	 * "x|Sugar|Added sweetener" splits into ["x", "Sugar", "Added sweetener"], giving title
	 * "Sugar" and content "Added sweetener". Segments after the third are ignored. Fewer than
	 * three segments throws an IndexOutOfBoundsException, which the caller catches.
	 */
	private HashMap<String, String> parseIngredientsDescriptionLink(String url) {
        String decodedUrl = URLDecoder.decode(url);
        List<String> splitStrings = Arrays.asList(decodedUrl.split("\\|"));
        String title = splitStrings.get(1);
        String content = splitStrings.get(2);
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("Title", title);
        result.put("Content", content);
        return result;
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * The reply must be a JSON object with a string field ingredients_html, or the cast or
	 * getAsString throws. Each <p> gets the detail_ingredients class so the preferenceCSS string
	 * resource can style it. The asset base URL lets relative references resolve against the app's
	 * assets.
	 */
	public void getProductIngredientsByUPC(String result) {

		String target;
		JsonParser parser = new JsonParser();
		JsonObject details = (JsonObject) parser.parse(result);
		target = details.get("ingredients_html").getAsString();
		target = target.replace("<p>","<p class=\"detail_ingredients\">");
		
		String resultData = getResources().getString(R.string.preferenceCSS) + target;
		productingredientlist.loadDataWithBaseURL("file:///android_asset/",
				resultData, "text/html", "utf-8", null);
	
	}

	public void processResult(String result, int code) {

		getProductIngredientsByUPC(result);
	}

    public void displaySimpleDismissibleDialog(String title, String message) {
		// isAdded guards against a detached fragment, where getActivity would give no host. The
		// cast requires the host to be an EvraLixActivity.
		if (isAdded())
			((EvraLixActivity) getActivity()).displaySimpleDismissibleDialog(title, message);
	}

	@Override
	public void displayConnectionDialog() {
		if (isAdded())
			((EvraLixActivity) getActivity()).displayConnectionDialog();
	}

	@Override
	public void displayTimeoutDialog() {
		if (isAdded())
			((EvraLixActivity) getActivity()).displayTimeoutDialog();
	}

	@Override
	public void displayServerDialog() {
		if (isAdded())
			((EvraLixActivity) getActivity()).displayTimeoutDialog();
	}

	@Override
	public void gotoSignIn() {
		if (isAdded())
			((EvraLixActivity) getActivity()).gotoSignIn();
	}
}
