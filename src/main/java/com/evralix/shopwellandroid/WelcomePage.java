/*
 * Runs a swipeable onboarding wizard and then hands off to the sign-in screen. onCreate reads up
 * to five image URL extras from the launching Intent. If any one is present, the shared isDynamic
 * flag is set: this restyles the screen, and it makes the inner adapter load remote images into a
 * generic page instead of the built-in static pages. The adapter's page count follows the highest
 * URL present. onPageSelected stores the current page in position and moves the radio indicator.
 * The Next button uses position to move forward, or on the last page it opens sign-in and
 * finishes.
 */
package com.evralix.shopwellandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.evralix.shopwellandroid.login.Login_Profile_Step_1;
import com.evralix.shopwellandroid.login.Login_SignIn;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.squareup.picasso.Picasso;

public class WelcomePage extends EvraLixActivity implements ViewPager.OnPageChangeListener {
    /**
     * Becomes true when any of the five URL extras is non-null. onCreate reads it to pick the
     * styling, and CustomPagerAdapter reads it on every call to choose both the page count and the
     * page layout.
     */
    private boolean isDynamic = false;
    private ImageView wizard2LeftIcon;

    private ViewPager pager;

    private CustomPagerAdapter adapter;

    private TextView skipButton;
    private Button nextButton;
    private RadioGroup radioGroup;
    private ImageView rightIcon;
    /**
     * Defaults to 0, which matches the first page, and changes only in onPageSelected. The Next
     * button compares it with the adapter's last index.
     */
    private int position;
    /**
     * Each URL field holds the matching ww_image_url_* extra, or null when that extra is absent.
     * In instantiateItem, pager indexes 0 to 4 map to One through Five.
     */
    private String wwImageUrlOne;
    private String wwImageUrlTwo;
    private String wwImageUrlThree;
    private String wwImageUrlFour;
    private String wwImageUrlFive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);
        setContentView(R.layout.activity_welcome_wizard);
        Intent intent = getIntent();
        Log.v("evralix", "about to process bundle");

        // Each extra is checked on its own, so any single non-null URL is enough to switch on
        // isDynamic. A missing earlier URL leaves a gap, which instantiateItem shows as an empty
        // image.
        if(intent != null){
            Log.v("evralix", "found welcome wizard");

            if(intent.getStringExtra("ww_image_url_one") != null){
                wwImageUrlOne = intent.getStringExtra("ww_image_url_one");
                isDynamic = true;
                Log.v("evralix", "isdynamic");
            }
            if(intent.getStringExtra("ww_image_url_two") != null){
                wwImageUrlTwo = intent.getStringExtra("ww_image_url_two");
                isDynamic = true;
            }
            if(intent.getStringExtra("ww_image_url_three") != null){
                wwImageUrlThree = intent.getStringExtra("ww_image_url_three");
                isDynamic = true;
            }
            if(intent.getStringExtra("ww_image_url_four") != null){
                wwImageUrlFour  = intent.getStringExtra("ww_image_url_four");
                isDynamic = true;
            }
            if(intent.getStringExtra("ww_image_url_five") != null){
                wwImageUrlFive = intent.getStringExtra("ww_image_url_five");
                isDynamic = true;
            }

        }

        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        ImageView imageView = findViewById(R.id.logoImageView);
        pager = (ViewPager) findViewById(R.id.parallax_container);
        // The adapter is created only after the extras are parsed, because its getCount and
        // instantiateItem depend on isDynamic and the URL fields.
        adapter = new CustomPagerAdapter(this);
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(this);


        skipButton = findViewById(R.id.skipButton);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WelcomePage.this, Login_SignIn.class);
                    startActivity(intent);
                    finish();
                }
            });
        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with three URLs getCount is 3. From positions 0 and 1, Next moves
                // to 1 and 2. On position 2 it opens sign-in and finishes this screen.
                if (position != adapter.getCount() - 1){
                    pager.setCurrentItem(position + 1);
                }
                else {
                    Intent intent = new Intent(WelcomePage.this, Login_SignIn.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        radioGroup = findViewById(R.id.radiogroup);

        RadioButton radioButton1 = findViewById(R.id.radioButton);
        RadioButton radioButton5 = findViewById(R.id.radioButton2);
        RadioButton radioButton6 = findViewById(R.id.radioButton3);

        // In dynamic mode the screen turns solid black, the dot indicator is hidden (but still
        // takes up space), the logo is removed from the layout, and the pager is stretched to fill
        // its parent.
        if (isDynamic){
            frameLayout.setBackground(null);
            frameLayout.setBackgroundColor(0xff000000);
            radioGroup.setVisibility(View.INVISIBLE);
            // New RelativeLayout.LayoutParams carry no rules, so any positioning that the XML
            // layout gave the pager is dropped along with its size.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            pager.setLayoutParams(layoutParams);
            imageView.setVisibility(View.GONE);
            nextButton.setBackgroundResource(R.drawable.selector_button_transparent_border_black);
        } else {
            nextButton.setTextColor(Color.WHITE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
            }
        }
    }

    /**
     * Builds pages on demand for the pager from the outer activity's isDynamic flag and URL
     * fields. Each page's view also serves as its key object, which isViewFromObject relies on.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            ViewGroup layout;

            // In dynamic mode every page uses the same layout. The URL is chosen by position, and
            // a null URL leaves the image empty. Picasso loads the image asynchronously into the
            // view after the page has been returned.
            if (isDynamic) {
                    layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.page_welcome_dynamic, collection, false);

                ImageView picassoImageView = layout.findViewById(R.id.imageView);
                String imgUrl = null;

                    switch (position) {
                        case 0:
                            imgUrl = wwImageUrlOne;
                            break;
                        case 1:
                            imgUrl = wwImageUrlTwo;
                            break;
                        case 2:
                            imgUrl = wwImageUrlThree;
                            break;
                        case 3:
                            imgUrl = wwImageUrlFour;
                            break;
                        case 4:
                            imgUrl = wwImageUrlFive;
                            break;
                    }
                    if(imgUrl != null) {
                        Picasso.get().load(imgUrl).into(picassoImageView);
                    }
            } else {
                int resId;
                // Position 1 maps to page_welcome_2, position 2 to page_welcome_3, and every other
                // position, including 0, to page_welcome_1. Without isDynamic, getCount is 2, so
                // only the first two layouts are shown.
                switch (position) {
                    case 1:
                        resId = R.layout.page_welcome_2;
                        break;
                    case 2:
                        resId = R.layout.page_welcome_3;
                        break;
                    default:
                        resId = R.layout.page_welcome_1;
                }

                layout = (ViewGroup) LayoutInflater.from(mContext).inflate(resId, collection, false);
            }
            // The adapter must add the view to the container itself. destroyItem removes the same
            // object that is returned here.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            // Checks from five downward and counts up to the highest URL present. For URLs two to
            // five, the literal text "null" counts as absent. Example: URLs one and three set,
            // four and five missing gives 3, and page 2 is shown blank. Without isDynamic the
            // count stays at 2.
            int count = 2;

            if (isDynamic) {
                if(wwImageUrlFive != null && !wwImageUrlFive.equals("null")){
                    count = 5;
                }
                else if(wwImageUrlFour != null && !wwImageUrlFour.equals("null")){
                    count = 4;
                }
                else if(wwImageUrlThree != null && !wwImageUrlThree.equals("null")) {
                    count = 3;
                }
                else if(wwImageUrlTwo != null && !wwImageUrlTwo.equals("null")) {
                    count = 2;
                }
                else if(wwImageUrlOne != null) {
                    count = 1;
                }
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop report to GoogleAnalytics in pairs, so the screen's visible time is
        // tracked.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    public void signUp(View view) {
        // signUp and signIn both use request code 1. onActivityResult finishes this screen only
        // when that request returns RESULT_OK; any other result leaves the wizard showing.
        Intent intent = new Intent(this, Login_Profile_Step_1.class);
        startActivityForResult(intent, 1);
    }

    public void signIn(View view) {
        Intent intent = new Intent(this, Login_SignIn.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onBackPressed() {
        // Moves the whole task to the background instead of finishing, so this screen is kept as
        // it is.
        moveTaskToBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions 3 and 4 select radioButton4 and radioButton5. Any other index leaves the
        // current selection unchanged. In dynamic mode the group is invisible, but it is still
        // updated.
        this.position = position;
        switch (position) {
            case 0:
                radioGroup.check(R.id.radioButton);
                break;
            case 1:
                radioGroup.check(R.id.radioButton2);
                break;
            case 2:
                radioGroup.check(R.id.radioButton3);
                break;
            case 3:
                radioGroup.check(R.id.radioButton4);
                break;
            case 4:
                radioGroup.check(R.id.radioButton5);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
