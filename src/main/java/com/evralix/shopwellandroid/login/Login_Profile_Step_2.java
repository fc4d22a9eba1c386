/*
 * Runs the second step of profile sign-up, where the user picks foods to avoid and options to shop
 * for and manage from three collapsible sections. Each section is a header with an arrow indicator
 * and a content panel, and only one panel is open at a time. Opening a panel first slides any
 * other open panel up and then slides the new one down, with timed Handler callbacks doing the
 * work. Tapping a row toggles its selection and updates the shared Pref store at once. The final
 * Next tap sends age, gender and the stored selections to the profile API in an UpdateProfile
 * task, then restarts the app at HomePage.
 */
package com.evralix.shopwellandroid.login;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI_Profile_Update;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.ProgressLoader;
import com.evralix.shopwellandroid.util.EvraLixActivity;

import java.util.regex.Pattern;

/**
 * The screen also implements AsyncResponse, whose callback is processResult near the end of this
 * class.
 */
public class Login_Profile_Step_2 extends EvraLixActivity implements AsyncResponse {

    public static final String ID = "REGISTER_STEP_2";
    /**
     * Holds the application context, not the activity. It is used to create Pref and to load
     * animations; styled colors and drawables are fetched through the activity instead.
     */
    private Context context;

    /**
     * Each indicator crossfades between two layers, a down arrow at layer 0 (closed) and an up
     * arrow at layer 1 (open). startTransition(200) animates closed to open; startTransition(0)
     * followed by reverseTransition(200) jumps to open and then animates back to closed.
     */
    private TransitionDrawable tdAvoid;
    private TransitionDrawable tdManage;
    private TransitionDrawable tdShop;

    /**
     * Only one of these three panels is meant to be VISIBLE at a time. Each click handler reads
     * getVisibility() to decide between opening and closing its panel.
     */
    private LinearLayout avoidsContent;
    private LinearLayout shopForContent;
    private LinearLayout manageContent;

    private RelativeLayout avoidsHeader;
    private RelativeLayout shopForHeader;
    private RelativeLayout manageHeader;

    private ImageView avoidIndicator;
    private ImageView shopForIndicator;
    private ImageView manageIndicator;

    private Button nextButton;
    private Button previousButton;

    private ValueAnimator currentAnimation;
    private Animation fadeIn;
    private Animation fadeOut;

    /**
     * Avoid rows are split across two horizontal strips by index parity, so even indices go to the
     * top strip and odd ones to the bottom.
     */
    private LinearLayout avoidsScrollViewContentTop;
    private LinearLayout avoidsScrollViewContentBottom;

    private LinearLayout shopForScrollViewContent;

    private LinearLayout manageScrollViewContent;

    /**
     * These values come from the previous step's Intent extras. Age and gender are sent to the
     * API, and the adult and child counts are written to Pref after the upload.
     */
    private int numAdults;
    private int numChildren;
    private String gender;
    private int age;

    private HorizontalScrollView avoidsScrollViewTop;
    private HorizontalScrollView avoidsScrollViewBottom;

    /**
     * Selections are written here as soon as a row is toggled, so the upload reads whatever Pref
     * holds when Next is finally pressed.
     */
    private Pref pref;

    /**
     * Runs on the thread that created it in onCreate, which is the UI thread, so every delayed
     * visibility change below happens there.
     */
    public Handler handler;
    /**
     * Each runnable hides one panel. It is posted 200 ms after the slide_up animation starts, so
     * the panel stays laid out while it animates.
     */
    private Runnable closeAvoidsRunnable;
    private Runnable closeShopForRunnable;
    private Runnable closeManageRunnable;

    /**
     * These flags drive the Next button's sequence and are set whenever the matching open method
     * runs, including from a header tap. The avoid section has no such flag.
     */
    private boolean manageOpened = false;
    private boolean shopForOpened = false;

    /**
     * Reads the extras from step one, builds the three arrow indicators, and wires the header,
     * Next and Previous listeners before rows are inflated in setupButtons. If an extra is
     * missing, age defaults to 25, both counts default to 0, and gender defaults to "f".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_profile_step_2);

        context = getApplicationContext();
        pref = new Pref(context);

        handler = new Handler();

        Intent intent = getIntent();
        age = intent.getIntExtra("age", 25);
        boolean isMale = intent.getBooleanExtra("isMale", false);
        if(isMale) {
            gender = "m";
        } else {
            gender = "f";
        }
        numAdults = intent.getIntExtra("numAdults", 0);
        numChildren = intent.getIntExtra("numChildren", 0);

        currentAnimation = new ValueAnimator();
        nextButton = (Button)findViewById(R.id.nextButton);
        previousButton = (Button)findViewById(R.id.previousButton);
        avoidIndicator = (ImageView)findViewById(R.id.avoidIndicator);
        shopForIndicator = (ImageView)findViewById(R.id.shopForIndicator);
        manageIndicator = (ImageView)findViewById(R.id.manageIndicator);


        tdAvoid = new TransitionDrawable(new Drawable[] {ContextCompat.getDrawable(this,R.drawable.ic_keyboard_arrow_down_black_24dp), ContextCompat.getDrawable(this, R.drawable.ic_keyboard_arrow_up_black_24dp)});
        tdManage = new TransitionDrawable(new Drawable[] {ContextCompat.getDrawable(this,R.drawable.ic_keyboard_arrow_down_black_24dp), ContextCompat.getDrawable(this,R.drawable.ic_keyboard_arrow_up_black_24dp)});
        tdShop = new TransitionDrawable(new Drawable[] {ContextCompat.getDrawable(this,R.drawable.ic_keyboard_arrow_down_black_24dp), ContextCompat.getDrawable(this, R.drawable.ic_keyboard_arrow_up_black_24dp)});

        tdAvoid.setCrossFadeEnabled(true);
        tdManage.setCrossFadeEnabled(true);
        tdShop.setCrossFadeEnabled(true);

        avoidIndicator.setImageDrawable(tdAvoid);
        manageIndicator.setImageDrawable(tdManage);
        shopForIndicator.setImageDrawable(tdShop);

        avoidsScrollViewContentTop = (LinearLayout)findViewById(R.id.avoidsScrollViewContentTop);
        avoidsScrollViewContentBottom = (LinearLayout)findViewById(R.id.avoidsScrollViewContentBottom);

        shopForScrollViewContent = (LinearLayout)findViewById(R.id.shopForScrollViewContent);

        manageScrollViewContent = (LinearLayout)findViewById(R.id.manageScrollViewContent);

        manageContent = (LinearLayout)findViewById(R.id.manageContent);
        manageHeader = (RelativeLayout)findViewById(R.id.manageHeader);
        shopForHeader = (RelativeLayout)findViewById(R.id.shopForHeader);

        shopForContent = (LinearLayout)findViewById(R.id.shopForContent);
        avoidsContent = (LinearLayout) findViewById(R.id.avoidsContent);
        avoidsHeader = (RelativeLayout) findViewById(R.id.avoidsHeader);

        // The avoid panel starts in whatever visibility the layout gives it, while the other two
        // start collapsed. This matches the closed state of their arrows.
        shopForContent.setVisibility(View.GONE);
        manageContent.setVisibility(View.GONE);

        // The close runnables are assigned further down in onCreate. That is safe here because a
        // click can only arrive after onCreate returns.
        avoidsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the panel is visible it slides up, becomes GONE after 200 ms, and its arrow
                // animates back to down. Otherwise openAvoid closes any other open panel first.
                if(avoidsContent.getVisibility()==View.VISIBLE) {
                    slide_up(context, avoidsContent);
                    handler.postDelayed(closeAvoidsRunnable, 200);
                    tdAvoid.startTransition(0);
                    tdAvoid.reverseTransition(200);
                } else {
                    openAvoid();
                }

            }
        });

        manageHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(manageContent.getVisibility()==View.VISIBLE){
                    slide_up(context,manageContent);
                    handler.postDelayed(closeManageRunnable, 200);
                    tdManage.startTransition(0);
                    tdManage.reverseTransition(200);
                } else {
                    openManage();
                }
            }
        });

        shopForHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(shopForContent.getVisibility()==View.VISIBLE){
                    slide_up(context,shopForContent);
                    handler.postDelayed(closeShopForRunnable, 200);
                    tdShop.startTransition(0);
                    tdShop.reverseTransition(200);
                } else {
                    openShopFor();
                }
            }
        });

        closeAvoidsRunnable = new Runnable() {
            @Override
            public void run() {
                avoidsContent.setVisibility(View.GONE);
            }
        };

        closeShopForRunnable = new Runnable() {
            @Override
            public void run() {
                shopForContent.setVisibility(View.GONE);
            }
        };

        closeManageRunnable = new Runnable() {
            @Override
            public void run() {
                manageContent.setVisibility(View.GONE);
            }
        };

        // Moves through the sections in order: the first tap opens shop-for, the second opens
        // manage, and the third uploads the profile. If the user already opened both panels from
        // their headers, a single tap uploads.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!shopForOpened) {
                    openShopFor();
                } else if(!manageOpened) {
                    openManage();
                } else {
                    saveProfileToApi();
                }
            }
        });

        // Returns to the previous step by finishing this activity and leaves selections already
        // written to Pref in place. The override plays a left-to-right slide instead of the
        // default transition.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.animation_enterleft, R.anim.animation_leaveright);
            }
        });

        setupButtons();
    }

    /**
     * Starts a new UpdateProfile task on each call, so repeated taps while the dialog is up would
     * start more than one upload.
     */
    private void saveProfileToApi() {
        new UpdateProfile().execute();
    }

    /**
     * Inflates one selectable row per entry in three string-array resources. Each entry must have
     * the form "label|id", or parts[1] throws. The label is shown, and the id is kept as the
     * TextView tag. Each row tracks its own state in the row layout's tag, 0 for off and 1 for on,
     * which is set to 0 after the listener is attached.
     */
    private void setupButtons() {

        String[] avoidRows = getResources().getStringArray(R.array.avoidPreferenceIds);
        String[] shopForRows = getResources().getStringArray(R.array.shopForLabels);
        String[] manageRows = getResources().getStringArray(R.array.manageLabels);


        for(int i = 0; i < avoidRows.length; i++) {
            final LinearLayout prefLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.row_profile_pref_single, null);

            // Two icon resources are looked up per row from the full "label|id" string: a normal
            // one for the off state and a white one for the teal on-circle.
            final int icon = Global.getIconForAllergy(avoidRows[i], false);
            final int iconWhite = Global.getIconForAllergy(avoidRows[i], true);

            final ImageView imageView = (ImageView)prefLayout.findViewById(R.id.imageView);
            final ImageView avoidView = (ImageView)prefLayout.findViewById(R.id.avoidImageView);
            final TextView textView = (TextView)prefLayout.findViewById(R.id.textView);

            // each row is "label|id"
            String[] parts = avoidRows[i].split(Pattern.quote("|"));

            textView.setText(parts[0]);
            textView.setTag(parts[1]);
            imageView.setImageResource(icon);



            prefLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is checked with instanceof, so a row whose tag is not the Integer 0
                    // is treated as selected. A tap then switches it off.
                    if(view.getTag() instanceof Integer && ((Integer)view.getTag()) == 0) {
                        startOnAnimation(imageView);
                        prefLayout.setTag(1);
                        textView.setTypeface(null, Typeface.BOLD);
                        // Only avoid rows have the extra avoid marker, which is shown while the
                        // row is on and made INVISIBLE rather than GONE when off, so the row keeps
                        // its size.
                        avoidView.setVisibility(View.VISIBLE);
                        textView.setTextColor(ContextCompat.getColor(Login_Profile_Step_2.this,R.color.EvraLixTeal));
                        imageView.setImageResource(iconWhite);
                        // Avoid choices go to the profile preference set, which is sent as
                        // "preferences". Shop-for and manage choices below both go to the
                        // preference sets, which are sent as "preferenceSets".
                        pref.addProfSets(pref.getProfPref(),textView.getTag().toString());
                        Log.v("evralix",pref.getProfPrefAsSTR());
                    } else {
                        startOffAnimation(imageView);
                        prefLayout.setTag(0);
                        textView.setTypeface(null, Typeface.NORMAL);
                        avoidView.setVisibility(View.INVISIBLE);
                        textView.setTextColor(ContextCompat.getColor(Login_Profile_Step_2.this,R.color.gray110));
                        imageView.setImageResource(icon);
                        pref.removeProfSets(pref.getProfPref(), textView.getTag().toString());
                        Log.v("evralix", pref.getProfPrefAsSTR());
                    }
                }
            });
            prefLayout.setTag(0);

            // Alternates rows between the strips. For example, six entries at indices 0 to 5 give
            // top 0, 2, 4 and bottom 1, 3, 5.
            if(i % 2 == 0) {
                avoidsScrollViewContentTop.addView(prefLayout);
            } else {
                avoidsScrollViewContentBottom.addView(prefLayout);
            }
        }


        // Builds shop-for rows the same way as avoid rows, but without the avoid marker. All rows
        // go into a single strip.
        for(int i = 0; i < shopForRows.length; i++) {
            final LinearLayout prefLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.row_profile_pref_single, null);

            final int icon = Global.getIconForShopFor(shopForRows[i], false);
            final int iconWhite = Global.getIconForShopFor(shopForRows[i], true);

            final ImageView imageView = (ImageView)prefLayout.findViewById(R.id.imageView);
            final TextView textView = (TextView)prefLayout.findViewById(R.id.textView);

            String[] parts = shopForRows[i].split(Pattern.quote("|"));


            textView.setText(parts[0]);
            textView.setTag(parts[1]);
            imageView.setImageResource(icon);

            prefLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.getTag() instanceof Integer && ((Integer)view.getTag()) == 0) {
                        startOnAnimation(imageView);
                        prefLayout.setTag(1);
                        textView.setTypeface(null, Typeface.BOLD);
                        textView.setTextColor(ContextCompat.getColor(Login_Profile_Step_2.this,R.color.EvraLixTeal));
                        imageView.setImageResource(iconWhite);
                        // Adds this row's id to the shared preference sets. The manage rows below
                        // write to the same collection.
                        pref.addPrefSets(pref.getPrefSets(),textView.getTag().toString());
                        Log.v("evralix",pref.getPrefSetsAsSTR());
                    } else {
                        startOffAnimation(imageView);
                        prefLayout.setTag(0);
                        textView.setTypeface(null, Typeface.NORMAL);
                        textView.setTextColor(ContextCompat.getColor(Login_Profile_Step_2.this,R.color.gray110));
                        imageView.setImageResource(icon);
                        pref.removePrefSets(pref.getPrefSets(), textView.getTag().toString());
                        Log.v("evralix", pref.getPrefSetsAsSTR());
                    }
                }
            });
            prefLayout.setTag(0);

            shopForScrollViewContent.addView(prefLayout);
        }

        // Built the same way as the shop-for rows and stored in the same preference sets, so the
        // server receives shop-for and manage ids in one list.
        for(int i = 0; i < manageRows.length; i++) {
            final LinearLayout prefLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.row_profile_pref_single, null);

            final int icon = Global.getIconForManage(manageRows[i], false);
            final int iconWhite = Global.getIconForManage(manageRows[i], true);

            final ImageView imageView = (ImageView)prefLayout.findViewById(R.id.imageView);
            final TextView textView = (TextView)prefLayout.findViewById(R.id.textView);

            String[] parts = manageRows[i].split(Pattern.quote("|"));


            textView.setText(parts[0]);
            textView.setTag(parts[1]);
            imageView.setImageResource(icon);

            prefLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.getTag() instanceof Integer && ((Integer)view.getTag()) == 0) {
                        startOnAnimation(imageView);
                        prefLayout.setTag(1);
                        textView.setTypeface(null,Typeface.BOLD);
                        textView.setTextColor(ContextCompat.getColor(Login_Profile_Step_2.this,R.color.EvraLixTeal));
                        imageView.setImageResource(iconWhite);
                        pref.addPrefSets(pref.getPrefSets(),textView.getTag().toString());
                        Log.v("evralix",pref.getPrefSetsAsSTR());
                    } else {
                        startOffAnimation(imageView);
                        prefLayout.setTag(0);
                        textView.setTypeface(null,Typeface.NORMAL);
                        textView.setTextColor(ContextCompat.getColor(Login_Profile_Step_2.this,R.color.gray110));
                        imageView.setImageResource(icon);
                        pref.removePrefSets(pref.getPrefSets(), textView.getTag().toString());
                        Log.v("evralix", pref.getPrefSetsAsSTR());
                    }
                }
            });
            prefLayout.setTag(0);

            manageScrollViewContent.addView(prefLayout);
        }
    }

    /**
     * Loads fresh fade animations on each call, so no Animation instance is shared between rows.
     * It then swaps the icon's background to the transparent circle used for unselected rows.
     */
    private void startOffAnimation(ImageView img) {
        fadeOut = AnimationUtils.loadAnimation(context,R.anim.fade_out);
        fadeIn = AnimationUtils.loadAnimation(context,R.anim.fade_in);
        img.startAnimation(fadeOut);
        img.setBackgroundResource(R.drawable.circle_invisible_background);
        img.startAnimation(fadeIn);
    }

    /**
     * Does the same as startOffAnimation, but sets the teal circle background that marks a
     * selected row.
     */
    private void startOnAnimation(ImageView img) {
        fadeOut = AnimationUtils.loadAnimation(context,R.anim.fade_out);
        fadeIn = AnimationUtils.loadAnimation(context,R.anim.fade_in);
        img.startAnimation(fadeOut);
        img.setBackgroundResource(R.drawable.circle_teal_background);
        img.startAnimation(fadeIn);
    }

    /**
     * Slide down animation.
     * @param v view to slide down
     */
    public static void slide_down(Context ctx, View v){
        // clearAnimation stops any slide still running on the view, so a quick second tap restarts
        // from the beginning. If either the loaded animation or the view is null, the call does
        // nothing.
        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_down);
        if(a!=null){
            a.reset();
            if(v!=null){
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    /**
     * Slide up animation.
     * @param v view to slide up
     */
    public static void slide_up(Context ctx, View v) {
        // Only animates the view and does not change its visibility. Callers hide the panel
        // themselves with a delayed GONE.
        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_up);
        if(a!=null){
            a.reset();
            if(v!=null){
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }


    /**
     * Each task shows a blocking progress dialog on the UI thread, does the upload and Pref writes
     * in doInBackground, then navigates on the UI thread in onPostExecute.
     */
    private class UpdateProfile extends AsyncTask<Void, Void, Void> {

        private final ProgressLoader syncDialog = new ProgressLoader(Login_Profile_Step_2.this,"Creating Profile...");

        @Override
        protected void onPreExecute() {
            syncDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            final String swDataArray;
            // Builds the "preferenceSets=" form field from the stored string. The else branch
            // means this field is never sent with an empty value.
            if(pref.getPrefSetsAsSTR() != null && pref.getPrefSetsAsSTR().length() > 0) {
                swDataArray = "preferenceSets="+pref.getPrefSetsAsSTR();
            } else {
                //shopping data is empty so we should add value 1000 to server to add a value
                pref.addPrefSets(pref.getPrefSets(), "1000");
                swDataArray = "preferenceSets="+pref.getPrefSetsAsSTR();
            }

            final String preferenceArray;

            // With no avoid choices, this field is an empty string rather than being left out of
            // the argument list.
            if(pref.getProfPrefAsSTR() != null && pref.getProfPrefAsSTR().length() > 0) {
                preferenceArray = "preferences="+pref.getProfPrefAsSTR();
            } else {
                preferenceArray = "";
            }


            // This call is made on the background thread, and the Pref updates below run after it
            // returns, within the same doInBackground.
            MobileAPI_Profile_Update.updateRemoteProfile(getApplicationContext(), null,"https://", "/profile/update.json", "POST", "age="+age,"gender="+gender, swDataArray, preferenceArray);
            pref.clearPrefSet("SWProduct");
            // The household counts from step one are stored locally only and are not part of the
            // request above.
            pref.setStoredChildrenCount(numChildren);
            pref.setStoredAdultsCount(numAdults);

            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            syncDialog.dismiss();
            // makeRestartActivityTask sets FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK, so
            // the sign-up screens are removed from the back stack. The "fromRegister" extra lets
            // HomePage know it was reached from sign-up.
            Intent i = Intent.makeRestartActivityTask(new Intent(Login_Profile_Step_2.this,HomePage.class).getComponent());
            i.putExtra("fromRegister",true);
            startActivity(i);
            overridePendingTransition(R.anim.animation_enterright,R.anim.animation_leaveleft);
            finish();
        }

    }


    /**
     * Delay is 0 when no other panel is open, or 200 ms if the avoid or shop-for panel has to
     * slide up first. For example, with the avoid panel open: at 0 ms it starts sliding up, at 200
     * ms it becomes GONE and manage starts sliding down, and at 300 ms manage becomes VISIBLE.
     */
    private void openManage() {
        manageOpened = true;
        int delay = 0;
        // Animates the manage arrow to up immediately, without waiting for the other panel to
        // close.
        tdManage.startTransition(200);

        if(avoidsContent.getVisibility()==View.VISIBLE) {
            tdAvoid.startTransition(0);
            tdAvoid.reverseTransition(200);
            slide_up(context,avoidsContent);
            // Posts its own runnable rather than closeAvoidsRunnable. This has the same effect of
            // hiding the panel 200 ms after the slide starts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    avoidsContent.setVisibility(View.GONE);
                }
            }, 200);
            delay = 200;
        }
        if(shopForContent.getVisibility()==View.VISIBLE){
            tdShop.startTransition(0);
            tdShop.reverseTransition(200);
            slide_up(context,shopForContent);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shopForContent.setVisibility(View.GONE);
                }
            }, 200);
            delay = 200;
        }

        // Manage is set VISIBLE 100 ms after its slide-down starts. Until then, its header's click
        // handler still treats it as closed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slide_down(context,manageContent);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        manageContent.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        }, delay);
    }

    /**
     * Mirrors openManage, closing the avoid and manage panels before opening shop-for. It sets
     * shopForOpened, which moves the Next button on to the manage step.
     */
    private void openShopFor() {
        shopForOpened = true;
        int delay = 0;
        tdShop.startTransition(200);

        if(avoidsContent.getVisibility()==View.VISIBLE) {
            tdAvoid.startTransition(0);
            tdAvoid.reverseTransition(200);
            slide_up(context,avoidsContent);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    avoidsContent.setVisibility(View.GONE);
                }
            }, 200);
            delay = 200;
        }
        if(manageContent.getVisibility()==View.VISIBLE){
            tdManage.startTransition(0);
            tdManage.reverseTransition(200);
            slide_up(context,manageContent);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    manageContent.setVisibility(View.GONE);
                }
            }, 200);
            delay = 200;
        }



        // Waits for any closing panel to finish its 200 ms slide before the shop-for panel slides
        // down. It is then set VISIBLE 100 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slide_down(context,shopForContent);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shopForContent.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        },delay);
    }

    /**
     * Mirrors the other open methods, closing manage and shop-for first. It reuses the shared
     * close runnables instead of creating new ones and does not touch either progress flag.
     */
    private void openAvoid() {
        int delay = 0;
        tdAvoid.startTransition(200);

        if(manageContent.getVisibility()==View.VISIBLE) {
            tdManage.startTransition(0);
            tdManage.reverseTransition(200);
            slide_up(context,manageContent);
            handler.postDelayed(closeManageRunnable, 200);
            delay = 200;
        }
        if(shopForContent.getVisibility()==View.VISIBLE){
            tdShop.startTransition(0);
            tdShop.reverseTransition(200);
            slide_up(context,shopForContent);
            handler.postDelayed(closeShopForRunnable, 200);
            delay = 200;
        }


        // Same timing as the other open methods: a delay of 0 or 200 ms, then slide down, then
        // VISIBLE 100 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slide_down(context,avoidsContent);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        avoidsContent.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        },delay);
    }

    /**
     * Callback required by AsyncResponse. This screen takes no action on any result delivered to
     * it.
     */
    @Override
    public void processResult(String output, int order) {
    }
}
