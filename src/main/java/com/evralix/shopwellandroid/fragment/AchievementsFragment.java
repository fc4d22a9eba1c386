/*
 * Shows the user's achievement progress: total points, the percent of the current level, level
 * badges and a paged list of recent achievements. onViewCreated wires up the list, a loading
 * footer and the badge taps, then calls getListViewItems, which starts a MobileAPI read with this
 * fragment as its AsyncResponse. processResult parses each reply, fills the header and appends
 * that page's achievements to mArrayList, which MyAdapter reads directly. onScroll asks for the
 * next page when the last row is visible. Tapping a badge opens a details dialog, which leads on
 * to share and learn-more dialogs.
 */
package com.evralix.shopwellandroid.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the progress replies as the AsyncResponse and drives paging as the list's scroll
 * listener.
 */
public class AchievementsFragment extends Fragment implements AsyncResponse, 
	AbsListView.OnScrollListener {

	private Context context;
	private Pref pref;
	private View mainLayout;
	
	private MyAdapter adapter;
	private ListView mListView;
	/**
	 * Page size sent as max; a reply shorter than this marks the last page.
	 */
	private int searchMAX = 10;
	/**
	 * Offset of the next page; onScroll advances it by 10 before each further request, so pages
	 * are requested at 0, 10, 20 and so on.
	 */
	private int searchOFFSET = 0;
	/**
	 * The latest request; processResult sets it to null once the last page arrives, and onScroll
	 * does not page while it is null.
	 */
	private MobileAPI map;
	/**
	 * Holds one achievement per entry as its JSON text; MyAdapter reads this list directly for its
	 * count, its items and its rows.
	 */
	private ArrayList<String> mArrayList = new ArrayList<String>();
	/**
	 * onScroll only asks for another page while this is false; processResult clears it after each
	 * reply.
	 */
	private boolean isloading = false;
	/**
	 * Full width of the progress bar in pixels, measured on the first reply; -1 means not yet
	 * measured, and onViewCreated resets it for each new view.
	 */
	private int progressBarWidth = -1;
	private View footer;
	/**
	 * Upper bound on list rows; once the adapter holds exactly this many, paging stops.
	 */
	private int TOTAL_ITEMS = 100;		
	
	public AchievementsFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container,Bundle savedInstanceState) {

		View mainLayout = inflater.inflate(R.layout.activity_myachievements, 
				container, false);
		
		/* Reset the user's flagged-avoid state:
		 */
		User.getInstance().resetFlaggedAvoid();
		((EvraLixActivity)getActivity()).tryInvalidateOptionsMenu();
		

		// The application context is kept, so inflating, resource lookups, Pref and the SMS
		// package lookup do not hold on to the activity.
		this.context = getContext().getApplicationContext();
 
		// Tell the activity that this is the current displayed fragment
		((EvraLixActivity) getActivity()).setCurrentFragment(this);
        // getSupportActionBar() can be null; the catch lets view creation go on without a title.
        try {
            ((EvraLixActivity) getActivity()).getSupportActionBar().
                    setTitle("My Achievements");
        } catch (NullPointerException e) { e.printStackTrace(); }

		this.pref = new Pref(context);
		
		// Alert the activity as to which fragment is displayed
        ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.ACHIEVEMENTS);
		// Tell the activity to rebuild the options menu
		((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();
		
        return mainLayout;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		
        mListView = (ListView) view.findViewById(R.id.listView1);
        this.mainLayout = view;
        progressBarWidth = -1;
        // The loading footer is added before setAdapter, which older platform versions require for
        // footer views; processResult removes it after the last page.
        footer                      = ((LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listviewitem_footer_loading, null);
        mListView.addFooterView     (footer);
		
		// The layout id given to the adapter is not used for rows: getView inflates its own, and
		// the count and items come from mArrayList.
		adapter = new MyAdapter(context,R.layout.listviewitem_myachievements);
		mListView.setAdapter(adapter);

        /** Hides/shows the main nav bar as the user scrolls down **/
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
                        @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                /** If the first visible item is 0, the user is on the first element so display the navigation bar **/
                if (firstVisibleItem > 0){
                    ((HomePage)getActivity()).hideNavBar();
                } else {
                    ((HomePage)getActivity()).showNavBar();
                }
            }
        });


		mListView.setOnItemClickListener(new ListClickHandler());   
		// The fragment's own onScroll both toggles the nav bar and loads further pages.
		mListView.setOnScrollListener(this);
		((ImageButton) view.findViewById(R.id.myAchievementsInfo)).
        		setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMyAchievementsInfo();
            }
        });
		((ImageView) view.findViewById(R.id.imageView1)).
        		setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMyAchievementsDetail(v);
            }
        });
		((ImageView) view.findViewById(R.id.imageView2)).
        		setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMyAchievementsDetail(v);
            }
        });
		((ImageView) view.findViewById(R.id.imageView3)).
        		setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMyAchievementsDetail(v);
            }
        });
		((ImageView) view.findViewById(R.id.imageView4)).
        		setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMyAchievementsDetail(v);
            }
        });
		((ImageView) view.findViewById(R.id.imageView5)).
        		setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMyAchievementsDetail(v);
            }
        });
		
        // Requests the first page, with searchOFFSET still 0.
        getListViewItems();		
	}

    private void getListViewItems(){
        // A new MobileAPI is built for each page, so map always refers to the latest request.
        map = new MobileAPI(this, 99, "NOSHOW", true, "Achievement");
        // With searchOFFSET at 20 the path ends in "progress.json?max=10&offset=20".
        map.read("http://", "/achievement/progress.json?max=" + Integer.toString(searchMAX) + "&offset=" + Integer.toString(searchOFFSET));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    /**
     * Opens the product screen for a tapped achievement row, using the upc field of that row's
     * JSON.
     */
    private class ListClickHandler implements AdapterView.OnItemClickListener {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each item is a JSON string from mArrayList; a row whose text does not parse as an
			// object fails here and is only logged.
			String item = (String) parent.getItemAtPosition(position);
			JsonParser parser = new JsonParser();
	        try {
	        	JsonObject jObj = (JsonObject) parser.parse(item);
	    		// Navigation is posted 250 ms later; a missing upc or a detached fragment fails
	    		// inside the runnable and is likewise only logged.
	    		new Handler().postDelayed(new Runnable() {
	    		  @Override
	    		  public void run() {
	    		    try {
	    		      Bundle bundle = new Bundle();
	    		      bundle.putString("upc", jObj.get("upc").getAsString());
	    		      ((EvraLixActivity) getActivity()).startFragment(FragmentState.PRODUCT, bundle, true);    		    	  
	    		    } catch (Exception e) {
	    		      Log.d("SWA",e.toString());
	    		    }
	    		  }
	    		}, 250);
	        } catch (Exception e) {
	        	Log.d("SWA",e.toString());
	        }
	    }
    }    


    /**
     * achievementLevel 1 to 4 selects a named level title. Any other value is shared as EVRALIX
     * PRO.
     */
    public void ShowShareDialog(final int achievementLevel){

        // Each handler in the share dialog dismisses the dialog first and captures
        // achievementLevel for the message text.
        final Dialog d = new Dialog(getActivity(), R.style.CustomDialog);
        TextView productNameText = (TextView) mainLayout.findViewById(R.id.productnametext);
        ImageView shareImage = (ImageView) mainLayout.findViewById(R.id.imageview_share);

        d.setCanceledOnTouchOutside(false);
        d.setContentView(R.layout.dialog_product_share);

        // Close the Dialog
        ((ImageButton) d.findViewById(R.id.imageButtonClose)).
        		setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        ((TextView) d.findViewById(R.id.textButtonClose)).
				setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    d.dismiss();
		}
		});

        // Share via Text Message
        ((ImageView) d.findViewById(R.id.TAF_SMS)).
                setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();

                try {

                    // Telephony.Sms.getDefaultSmsPackage exists from API 19 on, so newer devices
                    // send a plain-text ACTION_SEND aimed at the default SMS app when one is set,
                    // and leave the target open when none is.
                    if (Build.VERSION.SDK_INT >= 19) {

                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getSMSText(achievementLevel));
                        if (defaultSmsPackageName != null) {
                            sendIntent.setPackage(defaultSmsPackageName);
                        }
                        startActivity(sendIntent);
                    }
                    else {
                        // Older devices open the messaging app through the mms-sms MIME type, with
                        // the text in the sms_body extra.
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.putExtra("sms_body", getSMSText(achievementLevel));
                        it.setType("vnd.android-dir/mms-sms");
                        startActivity(it);
                    }
                }
                catch (Exception e){
                    Log.d("SWA","CATCH-TAF_SMS");
                }
            }
        });

        // Share via Email
        ((ImageView) d.findViewById(R.id.TAF_Email)).
                setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();

                try {

                    // The empty recipient list leaves the address for the user to fill in; the
                    // subject comes from a string resource.
                    String[] to = { };
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.emailSubject2));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getEmailText(achievementLevel));
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);

                }
                catch (Exception e){
                    Log.d("SWA","CATCH-TAF_Email");
                }
            }
        });

        // Share via Facebook
        ((ImageView) d.findViewById(R.id.TAF_FaceBook)).
                setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        // Share via Twitter
        ((ImageView) d.findViewById(R.id.TAF_twitter)).
                setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();

                try {

                    // Any exception thrown while preparing the Twitter post is caught and logged.
                    postToTwitter(achievementLevel);

                }
                catch (Exception e){
                    Log.d("SWA","CATCH-TAF_FaceBook");
                }
            }
        });


        d.show();
    }


    /**
     * Levels 1 to 4 map to their titles. Every other value, including 0 and 5, yields EVRALIX
     * PRO.
     */
    private String getSMSText(int achievementLevel){

        String levelTitle = "EVRALIX PRO";
        if (achievementLevel == 1) {
            levelTitle = "NUTRITION NOVICE";
        } else if (achievementLevel == 2){
            levelTitle = "SMART SHOPPER";
        } else if (achievementLevel == 3){
            levelTitle = "HEALTHY PLATE";
        } else if (achievementLevel == 4){
            levelTitle = "HEALTH NUT";
        }

        return "I just earned the " + levelTitle + " achievement in the EvraLix app. Get the app to eat better and earn rewards! http://share.example/app";
    }


    /**
     * Uses the same level-to-title mapping as getSMSText; here the link is joined to "rewards!"
     * with no space between.
     */
    private String getEmailText(int achievementLevel){

        String levelTitle = "EVRALIX PRO";
        if (achievementLevel == 1) {
            levelTitle = "NUTRITION NOVICE";
        } else if (achievementLevel == 2){
            levelTitle = "SMART SHOPPER";
        } else if (achievementLevel == 3){
            levelTitle = "HEALTHY PLATE";
        } else if (achievementLevel == 4){
            levelTitle = "HEALTH NUT";
        }

        return "I just earned the " + levelTitle + " achievement in the EvraLix app. Get the app to eat better and earn rewards!" + "http://share.example/app";
    }


    public void postToFacebook(int achievementLevel) {
    }


    /**
     * Builds the name, text, picture and url entries; the picture path uses the raw level number,
     * so level 3 gives achievement_3_share.png, while level 7 gives achievement_7_share.png under
     * the EVRALIX PRO title.
     */
    private HashMap<String,String> getFacebookPostParams(int achievementLevel){

        String levelTitle = "EVRALIX PRO";
        if (achievementLevel == 1) {
            levelTitle = "NUTRITION NOVICE";
        } else if (achievementLevel == 2){
            levelTitle = "SMART SHOPPER";
        } else if (achievementLevel == 3){
            levelTitle = "HEALTHY PLATE";
        } else if (achievementLevel == 4){
            levelTitle = "HEALTH NUT";
        }

        HashMap<String,String> params = new HashMap<String, String>();
        params.put("name", "I am a " + levelTitle);
        params.put("text", "I just earned the " + levelTitle + " achievement in the EvraLix app. Get the app to eat better and earn rewards!");
        params.put("picture","http://media.example/content/images/achievement_" + achievementLevel + "_share.png");
        params.put("url","http://share.example/app");
        return params;
    }



    private void postToTwitter(int achievementLevel) {
        getTwitterPostParams(achievementLevel);
    }


    private HashMap<String,String> getTwitterPostParams(int achievementLevel){

        String levelTitle = "EVRALIX PRO";
        if (achievementLevel == 1) {
            levelTitle = "NUTRITION NOVICE";
        } else if (achievementLevel == 2){
            levelTitle = "SMART SHOPPER";
        } else if (achievementLevel == 3){
            levelTitle = "HEALTHY PLATE";
        } else if (achievementLevel == 4){
            levelTitle = "HEALTH NUT";
        }

        HashMap<String,String> params = new HashMap<String, String>();
        params.put("name", "I am a " + levelTitle);
        params.put("text", "I just earned the " + levelTitle + " achievement in the @EvraLix app. Get the app to eat better and earn rewards! http://share.example/app");
        params.put("picture","http://media.example/content/images/achievement_" + achievementLevel + "_share.png");
        params.put("url","http://share.example/app");
        return params;
    }



	/**
	 * Shows the earned-achievement dialog for a tapped badge only when the badge's level is below
	 * the user's current level.
	 */
	public void dialogMyAchievementsDetail(View v) {
		
		final Dialog d = new Dialog(getActivity(), R.style.CustomDialog);
		d.setContentView(R.layout.dialog_myachievements_details);
		d.setCanceledOnTouchOutside(false);
		
		// The badge's tag holds its level as integer text; a missing tag counts as 0, and
		// non-numeric text throws NumberFormatException.
		ImageView ImageView = (ImageView) v;
		int current = 0;
		if(ImageView.getTag()!=null){
			current = Integer.parseInt(ImageView.getTag().toString());
		}
		// processResult stores the current level id in this view's tag; before the first reply
		// there is no tag, highest stays 0, and no badge opens a dialog.
		TextView textView = (TextView) mainLayout.findViewById(R.id.level_id);
		int highest = 0;
		if(textView.getTag()!=null){
			highest = Integer.parseInt(textView.getTag().toString());
		}
		
		TextView txt = (TextView) d.findViewById(R.id.textView2);
		ImageView keepImageView = (ImageView) d.findViewById(R.id.imageView2);

		
		// The comparison is strict: with the user at level 3, badges 1 and 2 open the dialog while
		// badges 3, 4 and 5 do nothing, even though the dialog has already been built.
		if(current<highest){
			
			int resId = 0; 
			if (current == 1) {
			txt.setText("YOU EARNED THE NUTRITION NOVICE ACHIEVEMENT!");
			// getIdentifier looks the drawable up by name at run time and returns 0 if no drawable
			// matches.
			resId = context.getResources().getIdentifier("achievement_1_large", "drawable", context.getPackageName());
			} else if (current == 2){
			txt.setText("YOU EARNED THE SMART SHOPPER ACHIEVEMENT!");
			resId = context.getResources().getIdentifier("achievement_2_large", "drawable", context.getPackageName());
			} else if (current == 3){
			txt.setText("YOU EARNED THE HEALTHY PLATE ACHIEVEMENT!");
			resId = context.getResources().getIdentifier("achievement_3_large", "drawable", context.getPackageName());
			} else if (current == 4){
			txt.setText("YOU EARNED THE HEALTH NUT ACHIEVEMENT!");
			resId = context.getResources().getIdentifier("achievement_4_large", "drawable", context.getPackageName());
			} else {
			txt.setText("YOU EARNED THE EVRALIX PRO ACHIEVEMENT!");
			resId = context.getResources().getIdentifier("achievement_5_large", "drawable", context.getPackageName());
		}
			
			keepImageView.setImageResource(resId);
			// Close the Dialog
			((ImageButton) d.findViewById(R.id.imageButtonClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			d.dismiss();
			}
			});
			
			
			// current is reassigned above, so the listener needs this final copy to capture the
			// level.
			final int achievementLevel = current;
					// Share my achievment
			((TextView) d.findViewById(R.id.textView_dialogMyAchievementsShare)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					
					ShowShareDialog(achievementLevel);
			
			    d.dismiss();
			}
			});
			
					// Learn More
			((TextView) d.findViewById(R.id.textView_dialogMyAchievementsLearnMore)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					
					// v here is the badge passed to this method, not the clicked view, so the
					// learn-more dialog can reopen the details for the same badge through Back.
					dialogMyAchievementsLearnMore(v);
			
			    d.dismiss();
			}
			});
			d.show();
			
		}
	}
	
	/**
	 * V keeps the badge so Back can rebuild its details dialog; the new dialog is shown before
	 * this one is dismissed.
	 */
	public void dialogMyAchievementsLearnMore(View v) {
		final View V = v;
		final Dialog d = new Dialog(getActivity(), R.style.CustomDialog);
		d.setContentView(R.layout.dialog_myachievements_learnmore);
		d.setCanceledOnTouchOutside(false);
		
		// Close the Dialog
		((ImageButton) d.findViewById(R.id.imageButtonClose)).
				setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    d.dismiss();
		}
		});
		// Close the Dialog
		((TextView) d.findViewById(R.id.textViewClose)).
				setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    d.dismiss();
		}
		});
		// Return to the details dialog
		((TextView) d.findViewById(R.id.textViewBack)).
				setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialogMyAchievementsDetail(V);
		    d.dismiss();
		}
		});
		d.show();
	}
	
	/**
	 * Wires the same close, close and back buttons as the learn-more dialog, over the share
	 * layout.
	 */
	public void dialogMyAchievementsShare(View v) {
		final View V = v;
		final Dialog d = new Dialog(getActivity(), R.style.CustomDialog);
		d.setContentView(R.layout.dialog_myachievements_share);
		d.setCanceledOnTouchOutside(false);
		
		// Close the Dialog
		((ImageButton) d.findViewById(R.id.imageButtonClose)).
				setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    d.dismiss();
		}
		});
		// Close the Dialog
		((TextView) d.findViewById(R.id.textViewClose)).
				setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    d.dismiss();
		}
		});
		// Return to the details dialog
		((TextView) d.findViewById(R.id.textViewBack)).
				setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialogMyAchievementsDetail(V);
		    d.dismiss();
		}
		});
		d.show();
	}
	
	/**
	 * Unlike the other dialogs, this one leaves cancel-on-outside-touch at its default.
	 */
	public void dialogMyAchievementsInfo() {
		final Dialog d = new Dialog(getActivity(), R.style.CustomDialog);
		d.setContentView(R.layout.dialog_myachievements_info);
		
		// Close the Dialog
		((ImageButton) d.findViewById(R.id.imageButtonClose)).
				setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    d.dismiss();}});
		// Close the Dialog
		((TextView) d.findViewById(R.id.textViewClose)).
				setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    d.dismiss();}});

		d.show();
	}
	
	/**
	 * Fills the header from the progress reply, then appends this page's recent achievements.
	 * Nothing here catches parse errors, so a reply that lacks total_points, level or
	 * recent_achievements, or holds non-integer numbers, throws.
	 */
	@Override
	public void processResult(String resultxml, int request_code) {
		JsonParser parser = new JsonParser();
	    JsonObject jobject = (JsonObject) parser.parse(resultxml);
	    
		// Formatted with the default locale's grouping, so "12345" shows as 12,345 in a US locale.
		String total_points = NumberFormat.getInstance().format(Integer.parseInt(jobject.get("total_points").getAsString()));
		String percent_complete = jobject.getAsJsonObject("level").get("percent_complete").getAsString();
		String id = jobject.getAsJsonObject("level").get("id").getAsString();
		
		((TextView) mainLayout.findViewById(R.id.total_points)).setText(total_points);
		((TextView) mainLayout.findViewById(R.id.percent_complete)).setText(percent_complete+"%");
		// The level id is kept as text in the tag for dialogMyAchievementsDetail. The checks below
		// run in rising order, so the highest match sets the final text, and each match hides one
		// more block: for id 3 the text ends as HEALTHY PLATE and blockView1 and blockView2 are
		// hidden.
		TextView textView = ((TextView) mainLayout.findViewById(R.id.level_id));
		textView.setTag(id);
		textView.setText("COMPLETED OF NUTRITION NOVICE");
		if(Integer.parseInt(id)>1){
			textView.setText("COMPLETED OF SMART SHOPPER");
			mainLayout.findViewById(R.id.blockView1).setVisibility(View.GONE);
		}
		if(Integer.parseInt(id)>2){
			textView.setText("COMPLETED OF HEALTHY PLATE");
			mainLayout.findViewById(R.id.blockView2).setVisibility(View.GONE);
		}
		if(Integer.parseInt(id)>3){
			textView.setText("COMPLETED OF HEALTH NUT");
			mainLayout.findViewById(R.id.blockView3).setVisibility(View.GONE);
		}
		if(Integer.parseInt(id)>4){
			textView.setText("COMPLETED OF EVRALIX PRO");
			mainLayout.findViewById(R.id.blockView4).setVisibility(View.GONE);
		}
		// The last block is hidden only when level 5 is fully complete.
		if(Integer.parseInt(id)==5 && Integer.parseInt(percent_complete)==100){
			mainLayout.findViewById(R.id.blockView5).setVisibility(View.GONE);
		}
		
		View progressBar = mainLayout.findViewById(R.id.progressBar2);
		ViewGroup.LayoutParams params = progressBar.getLayoutParams();
		// The bar is scaled from its width as first measured for this view. Example: 400 px at 65 percent becomes
		// 260 px. If layout has not happened yet, the width is 0 and the bar stays 0.
		if (progressBarWidth < 0) {
			progressBarWidth = progressBar.getWidth();
		}
		params.width = (progressBarWidth*Integer.parseInt(percent_complete))/100;
		progressBar.setLayoutParams(params);
		
		JsonArray resultarray = jobject.getAsJsonObject("recent_achievements").getAsJsonArray("results");
		
		// Each result is stored as its JSON text, which MyAdapter and the click handler parse
		// again.
		for (int i=0;i<resultarray.size();i++)
    	{
			mArrayList.add(resultarray.get(i).toString());
    	}
		
		isloading = false;
		
        // Paging ends on a short page or at TOTAL_ITEMS rows. A page of 7 results removes the
        // footer and sets map to null, while a full final page of 10 leads to one more request
        // that returns 0 results and ends it.
        if (adapter.getCount()==TOTAL_ITEMS|| (resultarray.size()<searchMAX)) {
            map = null;
            mListView.removeFooterView(footer);
        }
		
		// The adapter is notified after appending, since it reads mArrayList directly.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Backed by the fragment's mArrayList rather than the ArrayAdapter's own storage; each row
	 * shows the points and description parsed from its JSON.
	 */
	class MyAdapter extends ArrayAdapter<String> {
	    LayoutInflater inflater;
	    public MyAdapter(Context context, int textViewResourceId) {
	        super(context, textViewResourceId);
            inflater = LayoutInflater.from(context);
	    }
        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public String getItem(int i) {
            return mArrayList.get(i);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
	        // Recycled rows are reused, and only a new row is inflated.
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.listviewitem_myachievements, null);
	        }
	        String json = mArrayList.get(position).toString();
	        JsonParser parser = new JsonParser();
	        try {
	        	JsonObject jobject = (JsonObject) parser.parse(json);
                ((TextView)convertView.findViewById(R.id.textView1)).setText(jobject.get("points").getAsString());
                ((TextView)convertView.findViewById(R.id.textView2)).setText(jobject.get("description").getAsString());
	        } catch (Exception e) {
	        	android.util.Log.d("SWA",e.toString());
	        }
			// Rows alternate by position, white for even and light gray for odd; rows 0 and 2 are
			// white and row 1 is gray.
			if(position%2==0){
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(Color.LTGRAY);
			}
          
	        return convertView;

	    }
	}
	
	/**
	 * The error callbacks do nothing, so a failed request shows no dialog from this fragment.
	 */
	@Override
	public void displayConnectionDialog() {}

	@Override
	public void displayServerDialog() {}

	@Override
	public void displayTimeoutDialog() {}
	
	@Override
	public void gotoSignIn() {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem > 0){
            ((HomePage)getActivity()).hideNavBar();
        } else {
            ((HomePage)getActivity()).showNavBar();
        }
        // True when the last row, the footer included, is on screen; for example first 5, visible
        // 6, total 11. With an empty list the footer alone gives 0 + 1 == 1.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
			// The status check keeps another page from being requested while a request is still
			// running, and map is null after the last page.
			if(!isloading && map!=null && map.getStatus()!=AsyncTask.Status.RUNNING)
			{
				// Advances by 10 to match searchMAX, so the second request uses offset 10.
				searchOFFSET += 10;
				getListViewItems();
			}
		}
	}
	
}
