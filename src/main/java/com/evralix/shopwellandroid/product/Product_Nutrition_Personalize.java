/*
 * Lets the user set height, weight, age and activity level, either for themselves or for a family
 * member named by the launching intent, and asks a server for a personalized calorie figure.
 * onCreate seeds the fields from intent extras and Pref, reading Pref only when no family member
 * is linked. Each tappable row opens a dialog that rewrites the shared string fields heightFeet,
 * heightInches, weight, age and activityLevel. calculateCaloriesOnline turns those display strings
 * back into plain numbers, optionally stores them in Pref, and sends them as query parameters
 * through MobileAPI under one of two request codes. processResult parses the JSON reply, shows the
 * calorie text and, for the save code, stores it and finishes with RESULT_OK.
 */
package com.evralix.shopwellandroid.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.squareup.picasso.Picasso;

import java.io.File;

public class Product_Nutrition_Personalize extends Activity implements AsyncResponse
{
	/**
	 * These hold display text with units, such as "150 pounds" and "25 years", and height parts
	 * that may carry spaces; calculateCaloriesOnline strips the units and spaces before sending.
	 * defaultAge starts at 25 and is changed only in onCreate.
	 */
	String heightFeet, heightInches, weight, age, activityLevel, defaultAge = "25", linkedFamilyMemberName;
	TextView caloriesTextView;
	Pref pref;
	/**
	 * Request codes handed to MobileAPI and matched in processResult; only the save code stores
	 * the result and closes the screen.
	 */
	final int API_CALCULATE = 4023, API_CALCULATE_WITH_SAVE=4024;
	private LinearLayout activityLayout;
	private boolean isFamilyMember = false;
	private final String APP_TAG = "evralix";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);
		setContentView(R.layout.activity_product_nutrition_personalize);
		pref = new Pref(Product_Nutrition_Personalize.this);

		final TextView heightTextView = (TextView)findViewById(R.id.heightTextView);
		final TextView weightTextView = (TextView)findViewById(R.id.weightTextView);
		final TextView ageTextView = (TextView)findViewById(R.id.ageTextView);
		final TextView activityTextView = (TextView)findViewById(R.id.activityTextView);
		Button calculationButton = (Button)findViewById(R.id.saveButton);
		ImageView profilePictureImageView = (ImageView)findViewById(R.id.profilePictureImageView), 
				demographicImageView = (ImageView)findViewById(R.id.demographicImageView);

		Button cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Cancelling returns RESULT_CANCELED and writes nothing to Pref.
				Product_Nutrition_Personalize.this.setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		calculationButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Save sends the request with save set; the screen closes only once the reply
				// reaches processResult.
				calculateCaloriesOnline(true);
			}
		});

		RelativeLayout r = (RelativeLayout)findViewById(R.id.caloriesRelativeLayout);
		r.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(Product_Nutrition_Personalize.this);
			}
		});
	    
		// With a linked family member, the picture comes from the app's files directory, and Pref
		// height, weight, age and activity are neither loaded nor written.
		linkedFamilyMemberName = getIntent().getStringExtra("linkedFamilyMember");
		if(linkedFamilyMemberName != null)
		{
			isFamilyMember = true;
			File localPath = getApplicationContext().getFilesDir();
			String fullPath = localPath.toString() + "/"+ linkedFamilyMemberName + ".jpg";
			File file = new File(fullPath);
			// Without a saved "<name>.jpg" the image view keeps whatever the layout gives it.
			if(file.exists())
			{
				Picasso.get()
				.load(file)
				.fit()
				.centerCrop()
				.into(profilePictureImageView);
			}
			demographicImageView.setImageResource(R.drawable.generic_sm);
		}
		else
		{
			String demographic = pref.getPrefDemographics();
			// Only "adult_male" and "adult_female" change the images; any other stored value
			// leaves the layout's images.
			if(demographic != null && demographic.length() > 0)
			{
				Log.v(APP_TAG,demographic);
				if(demographic.equalsIgnoreCase("adult_male"))
				{
					demographicImageView.setImageResource(R.drawable.male18_49);
					profilePictureImageView.setImageResource(R.drawable.male18_49);
				}
				else if(demographic.equalsIgnoreCase("adult_female"))
				{
					demographicImageView.setImageResource(R.drawable.female18_49);
					profilePictureImageView.setImageResource(R.drawable.female18_49);
				}
			}
		}

		// The demographic extra only picks the default age: adult values give 25, senior values
		// give 50, anything else keeps 25.
		String demographic = getIntent().getStringExtra("demographic");
		if(demographic != null)
		{
			if(demographic.equalsIgnoreCase("adult_male") || demographic.equalsIgnoreCase("adult_female"))
				defaultAge = "25";
			else if(demographic.equalsIgnoreCase("senior_male") || demographic.equalsIgnoreCase("senior_female"))
				defaultAge = "50";
		}
		
		//if age is passed then display that age but if its set unknown then set default age based on demographic
		String passedAge = getIntent().getStringExtra("age");
		// An age extra of "unknown" is treated as absent, so the demographic-based default stays.
		if(passedAge != null && !passedAge.equalsIgnoreCase("unknown"))
			defaultAge = passedAge; 
		
		caloriesTextView = (TextView)findViewById(R.id.caloriesTextView);

		ImageButton learnMoreButton = (ImageButton)findViewById(R.id.learnMoreButton);
		learnMoreButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) 
			{
			}
		});

		LinearLayout heightLinearLayout = (LinearLayout)findViewById(R.id.heightLinearLayout);
		heightLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// NumberPicker exists only from API level 11, so older devices get a plain
				// single-choice list instead.
				if(Build.VERSION.SDK_INT >= 11)
				{
					RelativeLayout numberPickerLayout = (RelativeLayout)LayoutInflater.from(Product_Nutrition_Personalize.this).inflate(R.layout.dialog_height_spinner, null);

					final NumberPicker picker = (NumberPicker)numberPickerLayout.findViewById(R.id.feetNumberPicker);
					final NumberPicker picker2 = (NumberPicker)numberPickerLayout.findViewById(R.id.inchesNumberPicker);
					// Feet run 3 to 8 and inches 0 to 11, without wrapping; both pickers open at
					// 5' 4".
					picker.setMaxValue(8);
					picker.setMinValue(3);
					picker.setWrapSelectorWheel(false);
					picker2.setMinValue(0);
					picker2.setMaxValue(11);
					picker2.setWrapSelectorWheel(false);

					AlertDialog.Builder builder = new AlertDialog.Builder(Product_Nutrition_Personalize.this);
					builder.setTitle("Select Height");
					builder.setView(numberPickerLayout);
					picker.setValue(5);
					picker2.setValue(4);
					AlertDialog alert = builder.create();
					// The dialog that appears is the one built by builder.show() below, which is
					// created after this OK button is added.
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							// Example: feet 5 and inches 4 give "5' 4\"", so heightFeet is "5",
							// heightInches is " 4" (its leading space is removed before sending),
							// and the row shows "5 feet 4 inches".
							String heightString = picker.getValue() + "' " + picker2.getValue() + "\"";
							dialog.dismiss();
							heightFeet = heightString.substring(0, heightString.indexOf("'"));
							heightInches = heightString.substring(heightString.indexOf("'")+1, heightString.length()-1);
							heightString = heightString.replace("'", " feet");
							heightString = heightString.replace("\"", " inches");
							Log.v(APP_TAG,"height is " + heightFeet + " " + heightInches);
							heightTextView.setText(heightString);
						}
					});
					builder.show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Product_Nutrition_Personalize.this);
					builder.setTitle("Select Height");

					final String[] types = getResources().getStringArray(R.array.heights);

					// Entries of the heights array go through the same parsing, so each must
					// contain an apostrophe; without one, indexOf returns -1 and substring throws.
					// Index 24 is preselected.
					builder.setSingleChoiceItems(types, 24, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int item) 
						{
							dialog.dismiss();
							String heightString = types[item];
							heightFeet = heightString.substring(0, heightString.indexOf("'"));
							heightInches = heightString.substring(heightString.indexOf("'")+1, heightString.length()-1);
							heightString = heightString.replace("'", " feet");
							heightString = heightString.replace("\"", " inches");
							Log.v(APP_TAG,"height is " + heightFeet + " " + heightInches);
							heightTextView.setText(heightString);
						}
					});
					builder.show();
				}
			}
		});

		LinearLayout weightLinearLayout = (LinearLayout)findViewById(R.id.weightLinearLayout);
		weightLinearLayout.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				if(Build.VERSION.SDK_INT >= 11)
				{
					// Weight runs 80 to 500 pounds and opens at 150.
					final NumberPicker picker = new NumberPicker(Product_Nutrition_Personalize.this);
					picker.setMinValue(80);
					picker.setMaxValue(500);
					picker.setWrapSelectorWheel(false);
					picker.setValue(150);
					AlertDialog.Builder builder = new AlertDialog.Builder(Product_Nutrition_Personalize.this);
					builder.setTitle("Select Weight");
					builder.setView(picker);
					AlertDialog alert = builder.create();
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							String weightString = String.valueOf(picker.getValue());
							dialog.dismiss();
							weight = weightString + " pounds";
							weightTextView.setText(weight);
						}
					});    
					builder.show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Product_Nutrition_Personalize.this);
					builder.setTitle("Select Weight");
					// Each list index equals its weight, so the list offers 0 to 499 with 151
					// preselected.
					final String[] numbers = new String[500];
					for(int i=0;i<numbers.length;i++)
						numbers[i] = String.valueOf(i);

					builder.setSingleChoiceItems(numbers, 151, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int item) 
						{
							dialog.dismiss();
							String weightString = numbers[item];
							weight = weightString + " pounds";
							weightTextView.setText(weight);
						}
					});
					builder.show();
				}
			}
		});

		LinearLayout ageLinearLayout = (LinearLayout)findViewById(R.id.ageLinearLayout);
		ageLinearLayout.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				if(Build.VERSION.SDK_INT >= 11)
				{
					final NumberPicker picker = new NumberPicker(Product_Nutrition_Personalize.this);
					picker.setMinValue(18);
					picker.setMaxValue(100);
					picker.setWrapSelectorWheel(false);
					// The picker opens at defaultAge rather than the loaded age, so an age extra
					// must be numeric or "unknown" for parseInt to succeed.
					picker.setValue(Integer.parseInt(defaultAge));
					AlertDialog.Builder builder = new AlertDialog.Builder(Product_Nutrition_Personalize.this);
					builder.setTitle("Select Age");
					builder.setView(picker);
					AlertDialog alert = builder.create();
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							String ageString = String.valueOf(picker.getValue());
							dialog.dismiss();
							age = ageString + " years";
							ageTextView.setText(age);
						}
					});    
					builder.show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Product_Nutrition_Personalize.this);
					builder.setTitle("Select Age");
					// 102 entries cover ages 18 to 119; a picked index plus 18 gives the age, and
					// index 0 (age 18) is preselected.
					final String[] numbers = new String[102];
					for(int i=18;i<120;i++)
						numbers[i-18] = String.valueOf(i);

					builder.setSingleChoiceItems(numbers, 0, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int item) 
						{
							dialog.dismiss();
							String ageString = String.valueOf(item + 18);
							age = ageString + " years";
							ageTextView.setText(age);
						}
					});
					builder.show();
				}
			}
		});

		activityLayout = (LinearLayout)findViewById(R.id.activityLinearLayout);
		activityLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Product_Nutrition_Personalize.this);
				builder.setTitle("Select Activity Level");
				final String[] types = getResources().getStringArray(R.array.activity_levels);

				builder.setSingleChoiceItems(types, 0, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int item) 
					{
						dialog.dismiss();
						// Dropping "per day" leaves the entry's leading text, which
						// calculateCaloriesOnline matches with startsWith.
						activityLevel = types[item];
						activityLevel = activityLevel.replace("per day", "");
						activityTextView.setText(activityLevel);
					}
				});
				builder.show();
			}

		});

		Button calculateButton = (Button)findViewById(R.id.calculateButton);
		calculateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				calculateCaloriesOnline(false);
			}
		});

		// For the user's own profile, the activity row is hidden whenever Pref reports a step
		// count above -1; activityLevel is still filled in below.
		if(linkedFamilyMemberName == null || linkedFamilyMemberName.length() <= 0)
			if(pref.getStepCountYesterday() > -1)
				activityLayout.setVisibility(View.GONE);
				
		// load up height and weight info
		String height = "5' 4 \"", prefWeight = "150", prefAge = defaultAge, prefActivivyLevel = "30-60 min", prefCalories = "2,659";
		
		if(linkedFamilyMemberName == null || linkedFamilyMemberName.length() <= 0)
		{
			if(pref.getHeight() != null && pref.getHeight().length() > 0)
				height = pref.getHeight();

			if(pref.getWeight() != null && pref.getWeight().length() > 0)
				prefWeight = pref.getWeight();

			if(pref.getAge() != null && pref.getAge().length() > 0)
				prefAge = pref.getAge();
			
			if(pref.getActivityLevel() != null && pref.getActivityLevel().length() > 0)
				prefActivivyLevel = pref.getActivityLevel();
	
			if(pref.getPersonalizedCalories() != null && pref.getPersonalizedCalories().length() > 0)
				prefCalories = pref.getPersonalizedCalories();
		}
		
		Log.v(APP_TAG,height + " " + prefWeight + " " + prefAge);

		//set text
		age = prefAge + " years";
		weight = prefWeight + " pounds";
		weightTextView.setText(weight);
		ageTextView.setText(age);
		// The field keeps the level without "per day" while the row shows the stored value with "
		// per day" appended.
		activityLevel = prefActivivyLevel.replace("per day", "");
		activityTextView.setText(prefActivivyLevel + " per day");
		caloriesTextView.setText(prefCalories);

		try
		{

			// Default example: "5' 4 \"" gives heightFeet "5" and heightInches " 4 " and displays
			// "5 feet 4  inches". Text without an apostrophe makes substring throw; the exception
			// is caught, the fields stay unset, the raw text is shown and calculateCaloriesOnline
			// falls back to 5 and 4.
			heightFeet = height.substring(0, height.indexOf("'"));
			heightInches = height.substring(height.indexOf("'") + 1, height.length() - 1);
			height = height.replace("'", " feet");
			height = height.replace("\"", " inches");
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
        heightTextView.setText(height);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		pref.getStepCountYesterday();
	}

	/**
	 * Gson target whose field names mirror the reply's JSON keys; a reply without "result" leaves
	 * it null, and the resulting exception is caught in processResult.
	 */
	private class ResultObj
	{
		public class Result
		{
			String estimatedEnergyRequirement_text, status;
		}

		Result result;

		public ResultObj()
		{
		}
	}

	@Override
	public void displayConnectionDialog() 
	{

	}

	@Override
	public void displayServerDialog() 
	{

	}

	@Override
	public void displayTimeoutDialog() 
	{

	}

	@Override
	public void gotoSignIn() 
	{

	}
	
	/**
	 * Converts the current field strings into request parameters, saving them to Pref first when
	 * save is set and a family member is not linked, then starts the request.
	 */
	private void calculateCaloriesOnline(boolean save)
	{
		int numberCode = 0;
		String activityLevelString = "LOW", weightString = "", ageString;

		// "150 pounds" becomes "150"; an unset weight sends 150.
		if(weight != null && weight.length() > 0)
			weightString = weight.replace(" pounds", "");
		else
			weightString = "150";
		
		Log.v(APP_TAG,heightFeet + " " + heightInches);
		String heightFeetTemp = "5";
		String heightInchesTemp = "4";
		// Inches replace the default 4 only when feet are also set, so a missing feet value sends
		// 5' 4" as a whole.
		if(heightFeet != null && heightFeet.length() > 0)
		{
			if(heightFeet != null && heightFeet.length() > 0)
				heightFeetTemp = heightFeet;
			if(heightInches != null && heightInches.length() > 0)
				heightInchesTemp = heightInches;
		}

		// Removes spaces left by parsing: " 4 " becomes "4".
		heightFeetTemp = heightFeetTemp.replace(" ", "");
		heightInchesTemp = heightInchesTemp.replace(" ", "");

		if(age != null && age.length() > 0)
			ageString = age.replace(" years", "");
		else
			ageString = defaultAge;

		// The default is written into the field itself, so a save stores "30 - 60 min per day" as
		// the activity level.
		if(activityLevel == null || activityLevel.length() <= 0)
		{
			activityLevel = "30 - 60 min per day";
		}

		// The level starts as an activity_levels entry, with or without its "per day" (removed
		// when it is picked or loaded). Any other text keeps the initial "LOW".
		if(activityLevel != null && activityLevel.length() > 0)
		{
			// Example: the onCreate default "30-60 min" has no spaces around the dash, matches
			// none of these prefixes, and so stays "LOW".
			if(activityLevel.startsWith("Up to 30 min"))
				activityLevelString = "SEDENTARY";
			else if(activityLevel.startsWith("30 - 60 min"))
				activityLevelString = "LOW";
			else if(activityLevel.startsWith("60+ min"))
				activityLevelString = "HIGH";
		}

		numberCode = API_CALCULATE;
		if(save)
			numberCode = API_CALCULATE_WITH_SAVE;

		// Pref is updated before the request is sent, so stored values change even if the call
		// never returns a result. The height is written in the same feet-apostrophe-inches-quote
		// form that onCreate parses.
		if(save)
		{
			if(linkedFamilyMemberName == null || linkedFamilyMemberName.length() <= 0)
			{
				pref.setWeight(weightString);
				pref.setHeight(heightFeetTemp + "' " + heightInchesTemp + "\"");
				pref.setAge(ageString);
				pref.setActivityLevel(activityLevel);
			}
		}

        
		// The activity and request code given here are what processResult uses to recognize this
		// reply.
		MobileAPI api = new MobileAPI(Product_Nutrition_Personalize.this, numberCode, "Calculating...", Boolean.valueOf(false), "");
		
		// Parameter values are concatenated into the query; only the family member name is
		// encoded. The family member name is appended only when one is linked.
		if(linkedFamilyMemberName != null && linkedFamilyMemberName.length() > 0)
			api.read("https://", "/profile/personalizedNutritionLabelUpdate?weight="+weightString + "&heightInInches="+ heightInchesTemp + "&heightInFeet="+ heightFeetTemp +"&age="+ ageString +"&physicalActivityLevel=" + activityLevelString+"&"+"save="+(save ? 1 : 0)+ "&name="+Uri.encode(linkedFamilyMemberName));
		else
			api.read("https://", "/profile/personalizedNutritionLabelUpdate?weight="+weightString + "&heightInInches="+ heightInchesTemp + "&heightInFeet="+ heightFeetTemp +"&age="+ ageString +"&physicalActivityLevel=" + activityLevelString+"&"+"save="+(save ? 1 : 0));

	}

	@Override
	public void processResult(String output, int resultApi) 
	{
		// Replies under any other request code are ignored.
		if(resultApi == API_CALCULATE || resultApi == API_CALCULATE_WITH_SAVE)
		{
			Log.v(APP_TAG,output);

			String calorieString = "";
			Gson gson = new Gson();

			try 
			{
				// A parse failure or a missing result is caught, leaving calorieString empty and
				// the label unchanged.
				ResultObj resultObj = gson.fromJson(output, ResultObj.class);

				if(resultObj.result.status != null && resultObj.result.status.equals("success"))
				{
					calorieString = resultObj.result.estimatedEnergyRequirement_text;
					if(calorieString != null && calorieString.length() > 0)
						caloriesTextView.setText(calorieString);
				}
			}catch(Exception exception){exception.printStackTrace();}

			// With the save code the screen finishes with RESULT_OK even when no calorie text came
			// back; Pref is updated only for non-empty text.
			if(resultApi == API_CALCULATE_WITH_SAVE)
			{
				if(calorieString != null && calorieString.length() > 0)
				{
					// A family member's figure is stored under their name instead of overwriting
					// the user's own value.
					if(linkedFamilyMemberName != null && linkedFamilyMemberName.length() > 0)
						pref.setPersonalizedFamilyCalories(linkedFamilyMemberName,calorieString);
					else
						pref.setPersonalizedCalories(calorieString);
				}
				Product_Nutrition_Personalize.this.setResult(RESULT_OK);
				finish();
			}
		}
	}

	public void displaySimpleDismissibleDialog(String title, String message)
	{
		// Builds a styled dialog with a title, a message and a close button; it can also be
		// dismissed by touching outside it.
		final Dialog buttonDialog = new Dialog(this, R.style.CustomDialog);
		buttonDialog.setCanceledOnTouchOutside(true);
		buttonDialog.setContentView(R.layout.dialog_generic);

		TextView titleLabel = (TextView)buttonDialog.findViewById(R.id.titleLabel);
		titleLabel.setText(title);
		 
		TextView bottomLabel = (TextView)buttonDialog.findViewById(R.id.bottomLabel);
		bottomLabel.setText(message);
	 
		ImageButton close = (ImageButton)buttonDialog.findViewById(R.id.imageButtonClose);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				buttonDialog.dismiss();
			}
		});
		
		// Showing a dialog for an activity that is finishing can fail because its window is going
		// away, so the dialog is skipped then.
		if(!isFinishing())
				buttonDialog.show();
	}
	
	public void displaySHealthDialog(String message)
	{

		// Same pattern as displaySimpleDismissibleDialog, but with the S Health connection layout,
		// no title, and cancel by back press explicitly enabled.
		final Dialog buttonDialog = new Dialog(Product_Nutrition_Personalize.this, R.style.CustomDialog);
		buttonDialog.setCanceledOnTouchOutside(true);
		buttonDialog.setCancelable(true);
		buttonDialog.setContentView(R.layout.dialog_connect_shealth);

		TextView bottomLabel = (TextView)buttonDialog.findViewById(R.id.bottomLabel);
		bottomLabel.setText(message);
	 
		ImageButton close = (ImageButton)buttonDialog.findViewById(R.id.imageButtonClose);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				buttonDialog.dismiss();
			}
		});
		
		if(!isFinishing())
			buttonDialog.show();
	
	}

}
