/*
 * Shows a product's nutrition facts label by filling the asset template nutritest.html with values
 * from the nutrition label API. onCreateView finds the demographic of the selected family member
 * or of the user. It shows the personalization panel only for the adult and senior demographics
 * and wires the edit button to Product_Nutrition_Personalize. Each onResume rereads the
 * personalized calories, reloads the template into htmlString and sends a new request.
 * processResult then rewrites htmlString in place: it drops optional rows, sets or removes the
 * personalization note, fills every label token, marks highlighted nutrients and loads the result.
 * The helpers all share htmlString, so the template has to be freshly loaded before each reply is
 * applied.
 */
package com.evralix.shopwellandroid.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.LinkedFamilyMember;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Product_Nutrition extends Fragment implements AsyncResponse {
	

	private WebView productnutrientlabel;
	private MobileAPI map;
	private String barcodeString;
	private TextView personalizeTextView;
	private View myFragmentView;
	private Context context;
	/**
	 * Holds the template text. Every replace helper rewrites it, and onResume resets it from the
	 * asset.
	 */
	private String htmlString;
	private InputStream htmlFile;
	private byte[] htmlBuffer;

	private String personalizedCalories;
	private LinearLayout personalizeLinearLayout;
	private Pref pref;

	/**
	 * These are set from the latest reply. replaceToken reads nutritionList and
	 * personalizedNutritionList from these fields rather than from parameters.
	 */
	JsonObject nutritionList;
	JsonArray highlightAvoid;
	JsonArray highlightCarb;
	JsonArray highlightDontWant;
	JsonArray highlightWant;
	JsonObject personalizedNutritionList;
	
	/**
	 * True when a demographic was found but is not one of the four supported. This swaps the
	 * personalization note for an error string instead of blanking it.
	 */
	boolean isIncorrectDemographic = false;
	private String demographic = null;
	private LinkedFamilyMember selectedFamilyMember;
	
	/**
	 * The request code for the personalize screen. Its result is not read here; the next onResume
	 * picks up any new calories from Pref.
	 */
	private final int PERSONALIZE_CALORIES = 4175;

	public static Product_Nutrition init(final String barcode) {
		final Product_Nutrition productNutrition = new Product_Nutrition();
		Bundle args = new Bundle();
		args.putString("barcodeString", barcode);
		productNutrition.setArguments(args);
		return productNutrition;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		
		myFragmentView = inflater.inflate(R.layout.activity_product_nutrition, container, false);
		
		context = getActivity();
		pref = new Pref(getActivity());

		Button editButton = (Button) myFragmentView.findViewById(R.id.editButton);
		map = new MobileAPI(this, "NOSHOW", false, "SWProduct");

		personalizeTextView = (TextView) myFragmentView
				.findViewById(R.id.personalizeTextView);

		productnutrientlabel = (WebView) myFragmentView
				.findViewById(R.id.productnutrientlabel);
		
		personalizeLinearLayout = (LinearLayout) myFragmentView.findViewById(R.id.personalizeLinearLayout);

		try {
			String selectedFamilyMemberString = User.getInstance().getSelectedFamilyMember();
			// A member name other than "me" (in any case) is looked up among the linked profiles
			// by name. If two profiles share a name, the last match wins. If none match,
			// demographic stays null.
			if (selectedFamilyMemberString != null && selectedFamilyMemberString.length() > 0 &&
		  			 !selectedFamilyMemberString.equalsIgnoreCase("me")) {
		    	LinkedFamilyMember[] linkedFamilyMember = pref.getLinkedProfiles();
		    	for (int i=0; i<linkedFamilyMember.length; i++) {
		    		if (linkedFamilyMember[i].getName().equalsIgnoreCase(User.getInstance().getSelectedFamilyMember())) {
		    			selectedFamilyMember = linkedFamilyMember[i];
						demographic = linkedFamilyMember[i].getProfile().getDemographic();
		    		}
		    	}
		    } else {
				demographic = pref.getPrefDemographics();
			}
		
			// A null demographic leaves the panel at its layout default and isIncorrectDemographic
			// false.
			if (demographic != null) {
				if (demographic.equalsIgnoreCase("adult_male") || demographic.equalsIgnoreCase("adult_female") || 
						demographic.equalsIgnoreCase("senior_male") || demographic.equalsIgnoreCase("senior_female")) {
					personalizeLinearLayout.setVisibility(View.VISIBLE);
				} else {
					personalizeLinearLayout.setVisibility(View.GONE);
					isIncorrectDemographic = true;
				}
			}		
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
		editButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String selectedFamilyMemberString = User.getInstance().getSelectedFamilyMember();
				Intent intent = new Intent(getActivity(), Product_Nutrition_Personalize.class);
			    
			    // The member name always goes in the extra. The age is added only when that
			    // member's profile holds a non-empty age.
			    if (selectedFamilyMemberString != null && !selectedFamilyMemberString.equalsIgnoreCase("me")) {
			    	intent.putExtra("linkedFamilyMember", selectedFamilyMemberString);
			    	if (selectedFamilyMember != null && selectedFamilyMember.getProfile() != null && 
							selectedFamilyMember.getProfile().getAge() != null && selectedFamilyMember.getProfile().getAge().length() > 0) {
						intent.putExtra("age", selectedFamilyMember.getProfile().getAge());
					}
				}
			    if (demographic != null && demographic.length() > 0) {
			    	intent.putExtra("demographic", demographic);			    			    	
			    }
			    
			    startActivityForResult(intent, PERSONALIZE_CALORIES);
			}
		});
		
		return myFragmentView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A linked member's calories come from the per-member preference; otherwise the user's own
		// value is used.
		if (User.getInstance().getSelectedFamilyMember() != null && User.getInstance().getSelectedFamilyMember().length() > 0 &&
				!User.getInstance().getSelectedFamilyMember().equalsIgnoreCase("me")) {
			personalizedCalories = pref.getPersonalizedFamilyCalories(User.getInstance().getSelectedFamilyMember());
		} else {
			personalizedCalories = pref.getPersonalizedCalories();
		}
		
		if (personalizedCalories != null && personalizedCalories.length() > 0) {
			personalizeTextView.setText("Personalized for " + personalizedCalories + " calories");
		}
		
		// Load the nutrition label template
		try {	
			// The template is reread on every resume, so tokens replaced for the previous reply
			// are back in place. The buffer is sized by available() and decoded with the platform
			// default charset. On an IOException, htmlString keeps its previous value.
			htmlFile = context.getAssets().open("nutritest.html");
			htmlBuffer = new byte[htmlFile.available()];
			htmlFile.read(htmlBuffer);
			htmlFile.close();
			htmlString = new String(htmlBuffer);
		} catch (IOException e) {
		}
	
		// This replaces the MobileAPI built in onCreateView, so every resume sends a new request.
		map = new MobileAPI(this, "Loading nutrition information");
		
		Bundle args = getArguments();
		barcodeString = (args.getString("barcodeString") != null) ? args.getString("barcodeString") : "";

		// For barcode "123" and family string "F", the path is
		// "/product/nutritionLabel/123.json?F". With an empty family string, the "?" is left out.
		String apiURL = User.getInstance().getApiFamilyString().length() > 0 ? "/product/nutritionLabel/" + 
				barcodeString + ".json" + "?" + User.getInstance().getApiFamilyString() : "/product/nutritionLabel/" + 
				barcodeString + ".json";

		map.read("https://", apiURL);

	}

	/**
	 * The reply must hold a nutritionLabel object and all four highlight arrays, because each is
	 * read without a presence check.
	 */
	public void getProductNutrientsByUPC(String result) {
		Log.v("evralix", result);		
		JsonParser parser = new JsonParser();
		JsonObject details = (JsonObject) parser.parse(result);
		nutritionList = details.getAsJsonObject("nutritionLabel");
		
		highlightWant =  details.getAsJsonArray("highlight_want");
		highlightDontWant =  details.getAsJsonArray("highlight_dont_want");
		highlightAvoid =  details.getAsJsonArray("highlight_avoid");
		highlightCarb =  details.getAsJsonArray("highlight_carb");
		
		boolean containsCarbPerServings = false;
		boolean containsSugarDVP = false;
		
		// Keys are matched without regard to case. The carbohydrate exchange rows and the sugar
		// daily-value row are removed when the label lacks those keys.
		for (Map.Entry<String, JsonElement> entry : nutritionList.entrySet()) {
		    String key = (String)entry.getKey();
		    if (key.equalsIgnoreCase("carbohydratePerServings")) {
		    	containsCarbPerServings = true;
		    }
		    if (key.equalsIgnoreCase("sugarDVP")) {
		    	containsSugarDVP = true;
		    }
		}
		
		if (containsCarbPerServings == false) {
			removeCarbohydrateServingFromHtml();		    			    			
		}
		
		if (containsSugarDVP == false) {	
			removeSugarDVPFromHtml();
		}

		
		// This branch runs only when calories are set. If personalizedNutritionLabel is present
		// but not an object, getAsJsonObject throws, and the catch falls back to the same note
		// handling as the unpersonalized path.
		if (personalizedCalories != null && personalizedCalories.length() > 0) {	
			try {
				personalizedNutritionList = details.getAsJsonObject("personalizedNutritionLabel");
				if (personalizedNutritionList != null) {
					 replaceHtml("CALORIE_ALLOWED", personalizedCalories);
					 replaceHtml("SHOW_NPL", "**");	
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("evralix", "Error parsing personalized nutrition label");
				if (isIncorrectDemographic) {
					// The full note sentence is replaced by the demographic error string, or
					// removed together with the SHOW_NPL marker.
					htmlString = htmlString.replace("** Personalized daily values are based on a CALORIE_ALLOWED calorie diet.", context.getString(R.string.personalized_nutrition_demographic_error));
				} else {
					htmlString = htmlString.replace("** Personalized daily values are based on a CALORIE_ALLOWED calorie diet.", "");
					replaceHtml("SHOW_NPL", "");	
				}
			}		
		} else {
			if (isIncorrectDemographic) {
				htmlString = htmlString.replace("** Personalized daily values are based on a CALORIE_ALLOWED calorie diet.", context.getString(R.string.personalized_nutrition_demographic_error));
			} else {
				htmlString = htmlString.replace("** Personalized daily values are based on a CALORIE_ALLOWED calorie diet.", "");
				replaceHtml("SHOW_NPL", "");	
			}
		}

		// Highlights run after the values are filled in, so a highlighted name is replaced
		// wherever it appears in the filled page.
		replaceToken();
		replaceHighLight("highlight_want", highlightWant);
		replaceHighLight("highlight_dont_want", highlightDontWant);
		replaceHighLight("highlight_avoid", highlightAvoid);
		replaceHighLight("highlight_carb", highlightCarb);
		
		productnutrientlabel.loadDataWithBaseURL("file:///android_asset/",
				htmlString, "text/html", "UTF-8",
				null);
	}
	
	/**
	 * Each label entry replaces its key token. A JSON null gives "---". When personalization is
	 * on, a key containing "DVP" with a non-empty personalized value gets both figures: for
	 * "fatDVP" with 10 and personalized 12, the result is "10&nbsp;&nbsp;<mark
	 * class=\"green\">12</mark>". Any other entry gives its plain string. A nested object or array
	 * value makes getAsString throw.
	 */
	private void replaceToken() {
		for(Map.Entry entry: nutritionList.entrySet())
		{
			if (!((JsonElement) entry.getValue()).isJsonNull())
			{
			  if (((String)entry.getKey()).contains("DVP") && personalizedCalories != null && personalizedCalories.length() > 0) 
			  {
				  String personalizedValue = null;
				  String key = (String)entry.getKey();

				  if (personalizedNutritionList != null) {
					  for (Map.Entry<String, JsonElement> personalizedEntry : personalizedNutritionList.entrySet()) {
						  if (personalizedEntry.getKey().equals(key)) {
							  personalizedValue = personalizedEntry.getValue().getAsString();
							  break;
					      }
					  }
				  }
			      
			      if (personalizedValue != null && personalizedValue.length() > 0)
					  replaceHtml((String) entry.getKey(), ((JsonElement) entry.getValue()).getAsString() + "&nbsp;&nbsp;<mark class=\"green\">" + personalizedValue + "</mark>");
				  else
				      replaceHtml((String) entry.getKey(), ((JsonElement) entry.getValue()).getAsString());
			  
			  } else {
			      replaceHtml((String) entry.getKey(), ((JsonElement) entry.getValue()).getAsString());
			  }
			} else {
			  replaceHtml((String) entry.getKey(), "---");

			}
		}
	}

	
	/**
	 * Each element must be a JSON object. Its non-null "name" value is replaced throughout the
	 * page by the type string; for example, a name "sodium" in highlight_avoid turns every
	 * whole-word "sodium" into "highlight_avoid".
	 */
	private void replaceHighLight(String type, JsonArray highlight) {
			
		for (int i = 0; i < highlight.size(); i++) {
		    JsonObject highlightItem = (JsonObject) highlight.get(i);
			for (Map.Entry<String, JsonElement> entry : highlightItem.entrySet()) {
			     if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("name"))
			     { 
			    	 if (!entry.getValue().isJsonNull()) {
			    		 replaceHtml(entry.getValue().getAsString(), type);
			    	 }
			     }
			}
			
			
		}
	}
	
	/**
	 * Pattern.quote keeps regex characters in the token literal, and quoteReplacement keeps "$"
	 * and "\" in the replacement literal. The boundaries stop "fatDVP" from matching inside
	 * "saturatedfatDVP", because the character before "f" is a word character.
	 */
	private void replaceHtml(String token, String replacement) {
		// Word boundaries so only whole tokens are replaced
		htmlString = htmlString.replaceAll("\\b" + Pattern.quote(token) + "\\b", Matcher.quoteReplacement(replacement) );
	}
	
	/**
	 * Plain replace removes every occurrence, including ones inside longer text.
	 */
	private void removeCarbohydrateServingFromHtml() {
		htmlString = htmlString.replace("Carbohydrate Exchanges", "");	
		htmlString = htmlString.replace("carbohydratePerServings", "");	

	}
	
	/**
	 * Besides the token, this removes the entity reference and the sugar guideline sentence.
	 */
	private void removeSugarDVPFromHtml() {
		htmlString = htmlString.replace("sugarDVP", "");	
		htmlString = htmlString.replace("&#134;", "");
		htmlString = htmlString.replace("Percentage Daily Value for Sugar is based on World Health Organization guidelines.", "");
		
	}

	public void processResult(String result, int code) {
		getProductNutrientsByUPC(result);
	}

	/**
	 * The connection, timeout and server callbacks do nothing, so a failed request leaves the
	 * WebView as it was.
	 */
	@Override
	public void displayConnectionDialog() {

	}

	@Override
	public void displayTimeoutDialog() {

	}

	@Override
	public void displayServerDialog() {

	}

	@Override
	public void gotoSignIn() {
		((EvraLixActivity) getActivity()).gotoSignIn();
	}

	/**
	 * The personalize result is ignored here; onResume runs when this screen returns and rereads
	 * the calories.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
