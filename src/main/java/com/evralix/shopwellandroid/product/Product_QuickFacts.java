/*
 * Shows a product's quick facts: a score badge built from the product JSON passed in the launching
 * intent, and a list of preference notes fetched from the server for the same barcode. onCreate
 * reads the intent extras and starts the request, and processResult hands the returned text to
 * getProductDetails. That method parses the stored product JSON to set the badge. It then parses
 * the reply into seven arrays and flattens them into one list of text|category strings for the
 * adapter. The footer is attached only when that list has rows.
 */
package com.evralix.shopwellandroid.product;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.listview.ProductQuickFacts_ArrayAdapter;

public class Product_QuickFacts extends EvraLixActivity implements AsyncResponse {
	/**
	 * Application context, used for resource lookups when the badge drawable is chosen.
	 */
	private Context context;
	private MobileAPI map;
	private ListView listView;
	private View footer;

	private String barcodeString;
	private TextView productscoretext;
	private TextView productwhytext;
	private TextView productfooter1;

	private ImageView productCircleImage;

	/**
	 * Raw product JSON from the ProductDetail extra; it is parsed only when the server reply
	 * arrives, not in onCreate.
	 */
	private String productDetailJsonStr;
	/**
	 * Score and label texts for the badge; getProductDetails overwrites them in the avoid and
	 * negative-score cases before they are shown.
	 */
	private String productscoreSTR;
	private String productwhytextSTR;
	private String fitScoreType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.animation_enterright,
				R.anim.animation_leaveleft);

		context = getApplicationContext();
		new Pref(context);
		map = new MobileAPI(this, "Loading quick facts", false, "SWProduct");

		setContentView(R.layout.activity_product_quickfacts);

		footer = View.inflate(this,
				R.layout.activity_product_quickfacts_footer, null);
		listView = (ListView) findViewById(R.id.listView1);

		productscoretext = (TextView) findViewById(R.id.productscoretext);
		productwhytext = (TextView) findViewById(R.id.productwhytext);
		productfooter1 = (TextView) footer.findViewById(R.id.productfooter1);

		productCircleImage = (ImageView) findViewById(R.id.productCircleImage);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing barcodeString extra is replaced with an empty string before it goes into
			// the request URL.
			barcodeString = (extras.getString("barcodeString") == null) ? ""
					: extras.getString("barcodeString");
			productDetailJsonStr = extras.getString("ProductDetail");
		} else {
			finish();
			overridePendingTransition(R.anim.animation_enterleft,
					R.anim.animation_leaveright);
		}

		// The barcode is a path segment of the preferences path, JSON is requested, and the
		// current user's family string is appended.
		final String URLPREF = "/product/preferences/" + barcodeString
				+ "?format=json" + User.getInstance().getApiFamilyString();
		map.read("https://", URLPREF);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	public void actionbarBack(View v) {
		// The reverse slide animation pairs with the enter animation set in onCreate.
		finish();
		overridePendingTransition(R.anim.animation_enterleft,
				R.anim.animation_leaveright);
	}

	/**
	 * Returns true once the badge and list are filled, and false when product_details is JSON null
	 * or either JSON text is malformed. Only JsonSyntaxException is caught, so any other
	 * exception, such as NumberFormatException from a non-numeric fit_score, reaches the caller.
	 * The argument is the server reply, while the badge data comes from productDetailJsonStr.
	 */
	public boolean getProductDetails(String profileJsonStr) {
		JsonParser parser;
		JsonObject profile_object;
		JsonObject product_details_object;
		JsonArray matchingIncreaseArr;
		JsonArray otherIncreaseArr;
		JsonArray matchingDecreasesArr;
		JsonArray otherDecreasesArr;
		JsonArray matchingAvoidsArr;
		JsonArray moderationsArr = null;
		JsonArray avoidsArr = null;

		try {
			// Parsing JsonStr
			parser = new JsonParser();
			product_details_object = (JsonObject) parser
					.parse(productDetailJsonStr);

			JsonElement productDetails = product_details_object
					.get("product_details");

			if (!(productDetails instanceof JsonNull)) {
				JsonObject productElm = (JsonObject) productDetails;
				productscoreSTR = productElm.get("fit_score").getAsString();
				productwhytextSTR = productElm.get("fit_score_label")
						.getAsString();
				fitScoreType = productElm.get("fit_score_type").getAsString();

				String matchesAvoids = "";
				int listSize = 0;

				// matches_avoids may be an array, whose size counts as matches. It may also be a
				// scalar such as true, read as a string when getAsJsonArray throws. JSON null is
				// treated as false.
				if (productElm.get("matches_avoids") != JsonNull.INSTANCE) {
					try {
						JsonArray matchesAvoidsArray = (JsonArray) productElm
								.get("matches_avoids").getAsJsonArray();
						listSize = matchesAvoidsArray.size();
					} catch (Exception e) {
						matchesAvoids = productElm.get("matches_avoids")
								.getAsString();
					}
				} else {
					matchesAvoids = "false";
				}

				// Score Display Logic
				int drawable = 0;
				// Avoid wins over any score: an Avoid label, a non-empty matches_avoids array or a
				// true flag forces the avoid badge and blanks the score. Otherwise the score picks
				// the colour; for example 55 fails the 70 test and passes the 40 test, giving
				// yellow_large2x.
				if ((productwhytextSTR != null
						&& productwhytextSTR.equals("Avoid")) || listSize > 0
						|| matchesAvoids.equalsIgnoreCase("true")) {
					drawable = context.getResources().getIdentifier(
							"avoid_large_2x", "drawable",
							context.getPackageName());
					productwhytextSTR = "Avoid";
					productscoreSTR = "";
				} else if (Integer.parseInt(productscoreSTR) >= 70) {
					drawable = context.getResources().getIdentifier(
							"green_large2x", "drawable",
							context.getPackageName());
				} else if (Integer.parseInt(productscoreSTR) >= 40) {
					drawable = context.getResources().getIdentifier(
							"yellow_large2x", "drawable",
							context.getPackageName());
				} else if (Integer.parseInt(productscoreSTR) >= 0) {
					drawable = context.getResources().getIdentifier(
							"red_large2x", "drawable", context.getPackageName());
				} else {
					// Only negative scores reach here: NOT_APPLICABLE shows N/A, and any other
					// type is shown as 0 with the red badge.
					if (fitScoreType != null
							&& fitScoreType.equalsIgnoreCase("NOT_APPLICABLE")) {
						drawable = context.getResources().getIdentifier(
								"na_large", "drawable", context.getPackageName());
						productscoreSTR = "N/A";
					} else {
						drawable = context.getResources().getIdentifier(
								"red_large2x", "drawable",
								context.getPackageName());
						productscoreSTR = "0";
					}
				}

				// The chosen drawable id is also stored on the image view as a decimal string tag.
				productCircleImage.setTag(Integer.toString(drawable));
				productCircleImage.setImageResource(drawable);
				productscoretext.setText(productscoreSTR);
				productwhytext.setText(productwhytextSTR);

				parser = new JsonParser();
				// The reply is parsed only after the badge is set, so a malformed reply still
				// leaves the badge showing while the method returns false.
				profile_object = (JsonObject) parser.parse(profileJsonStr);

				// Get data set from json Str
				matchingIncreaseArr = profile_object
						.getAsJsonArray("matching_increase_preferences");
				otherIncreaseArr = profile_object
						.getAsJsonArray("other_increase_preferences");
				matchingDecreasesArr = profile_object
						.getAsJsonArray("matching_decrease_preferences");
				otherDecreasesArr = profile_object
						.getAsJsonArray("other_decrease_preferences");
				matchingAvoidsArr = profile_object
						.getAsJsonArray("matching_avoid_preferences");
				
				// Each note array sits in its own try, so if one throws, it stays null and the
				// other is still read.
				try {
					moderationsArr = profile_object
							.getAsJsonArray("moderation_preference_notes");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					avoidsArr = profile_object
							.getAsJsonArray("avoid_preference_notes");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// getAsJsonArray gives null for an absent key, and these checks count that as zero
				// rows. For example, 2 matching increases plus 1 avoid note give totalNoofRows 3.
				int moderationsArrSize = moderationsArr != null ? moderationsArr.size() : 0;
				int avoidsArrSize = avoidsArr != null ? avoidsArr.size() : 0;
				int matchingIncreaseArrSize = matchingIncreaseArr != null ? matchingIncreaseArr
						.size() : 0;
				int otherIncreaseArrSize = otherIncreaseArr != null ? otherIncreaseArr
						.size() : 0;
				int matchingDecreasesArrSize = matchingDecreasesArr != null ? matchingDecreasesArr
						.size() : 0;
				int otherDecreasesArrSize = otherDecreasesArr != null ? otherDecreasesArr
						.size() : 0;
				int matchingAvoidsArrSize = matchingAvoidsArr != null ? matchingAvoidsArr
						.size() : 0;
				int totalNoofRows = matchingIncreaseArrSize + otherIncreaseArrSize
						+ matchingDecreasesArrSize + otherDecreasesArrSize
						+ matchingAvoidsArrSize + moderationsArrSize + avoidsArrSize;

				// Rows go in a fixed order: matching increase, other increase, matching decrease,
				// other decrease, matching avoid, moderation notes, avoid notes. Each row is the
				// note text, a bar and its category. itemIndex runs across all the loops, so in
				// the example above the avoid note lands at index 2.
				String[] quickFactsArray = new String[totalNoofRows];
				int itemIndex = 0;
				for (int i = 0; i < matchingIncreaseArrSize; i++, itemIndex++) {
					quickFactsArray[itemIndex] = matchingIncreaseArr.get(i)
							.getAsString() + "|" + "matching_increase";
				}
				for (int i = 0; i < otherIncreaseArrSize; i++, itemIndex++) {
					quickFactsArray[itemIndex] = otherIncreaseArr.get(i)
							.getAsString() + "|" + "other_increase";
				}
				for (int i = 0; i < matchingDecreasesArrSize; i++, itemIndex++) {
					quickFactsArray[itemIndex] = matchingDecreasesArr.get(i)
							.getAsString() + "|" + "matching_decrease";
				}
				for (int i = 0; i < otherDecreasesArrSize; i++, itemIndex++) {
					quickFactsArray[itemIndex] = otherDecreasesArr.get(i).getAsString()
							+ "|" + "other_decrease";
				}
				for (int i = 0; i < matchingAvoidsArrSize; i++, itemIndex++) {
					quickFactsArray[itemIndex] = matchingAvoidsArr.get(i).getAsString()
							+ "|" + "matching_avoid";
				}
				if (moderationsArr != null) {
					for (int i = 0; i < moderationsArr.size(); i++, itemIndex++) {
						quickFactsArray[itemIndex] = moderationsArr.get(i).getAsString() + "|" + "moderation_preferences";
					}
				}
				if (avoidsArr != null) {
					for (int i = 0; i < avoidsArr.size(); i++, itemIndex++) {
						quickFactsArray[itemIndex] = avoidsArr.get(i).getAsString() + "|" + "avoid_preference";
					}
				}

				if (quickFactsArray.length > 0) {
					// addFooterView runs before setAdapter below, an order that older ListView
					// versions require.
					listView.addFooterView(footer);

					// The matching arrays are checked through the sizes computed above, so a
					// missing matching key counts as empty.
					if (matchingIncreaseArrSize == 0
							&& matchingDecreasesArrSize == 0
							&& matchingAvoidsArrSize == 0) {
						productfooter1
								.setText(R.string.quick_facts_without_pref);
					}
				}

				ProductQuickFacts_ArrayAdapter adapter = new ProductQuickFacts_ArrayAdapter(
						this, R.layout.listviewitem_productquickfacts,
						quickFactsArray);
				listView.setAdapter(adapter);
				
				return true;
			} else {
				return false;
			}
		} catch (JsonSyntaxException jsonSyntaxException) {
			return false;
		}
	}

	@Override
	public void processResult(String output, int id) {
		// The boolean from getProductDetails and the id are both ignored, so a false return leaves
		// the screen as it was.
		getProductDetails(output);
	}
}
