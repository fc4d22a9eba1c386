/*
 * Shows a paged list of the user's notifications, loaded through MobileAPI in two steps: onCreate
 * asks for the available missions, and processResult, on that reply, records their ids and then
 * asks for the first page of messages. Each message is kept as its raw JSON string in mArrayList,
 * which the inner adapter renders, so a mission row can be marked as expired when its id is not
 * among the available ones. onScroll asks for the next page of ten when the footer comes into
 * view, and processResult appends it and stops paging at a short page or at a hundred rows. Row
 * clicks read the JSON back from the view tag.
 */
package com.evralix.shopwellandroid.mymessages;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.profile.Profile_Goals;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.general.JsonTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class represents the activity of the user messages list
 *
 */
public class MyMessages extends EvraLixActivity implements AsyncResponse,AbsListView.OnScrollListener {
    private ListView mListView;
    private MyAdapter adapter;
    /**
     * One JSON string per notification, in arrival order; the adapter's count, items and rows all
     * come from here.
     */
    private ArrayList<String> mArrayList = new ArrayList<String>();
    /**
     * Ids from the last mission reply; a mission row whose id is not here is shown as expired.
     */
    private ArrayList<Integer> availableMissionIds = new ArrayList<Integer>();
    private View mActionBarView, footer;
    /**
     * Set when onScroll starts a page request and cleared once the reply is processed, so one
     * scroll burst requests only one page.
     */
    private boolean isloading = false;
    private Context context;
    /**
     * Paging stops when the adapter count equals this exactly; with pages of ten, that is after
     * ten full pages.
     */
    private int TOTAL_ITEMS = 100;
    /**
     * Page size sent as max; a reply with fewer notifications than this is taken as the last page.
     */
    private int searchMAX = 10;
    /**
     * Offset of the next page; onScroll raises it by 10 before each further request, so the second
     * page asks for offset 10 and the third for offset 20.
     */
    private int searchOFFSET = 0;
    /**
     * The latest request; onScroll checks its status so a new page is not requested while one is
     * still running.
     */
    private MobileAPI map;
    /**
     * Request codes passed to MobileAPI and handed back as getType in processResult to tell the
     * two replies apart.
     */
    private final int GET_MESSAGES = 99;
    private final int GET_MISSIONS = 100;
    /**
     * Message of the last message request, reused by retryMobileAPI.
     */
    private String savedMessage;
    private String[] savedRequest;

    private Pref pref;


    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen's start to the analytics library; onStop reports the matching stop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        context = this;

        //Animation
        overridePendingTransition(R.anim.animation_enterright, R.anim.animation_leaveleft);
        ActionBar ab =getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_back, null);
        TextView tv = (TextView) mActionBarView.findViewById(R.id.action_title);
        tv.setText("My Messages");

        getIntent().getExtras();

        ab.setCustomView(mActionBarView);//Remove this if you want to keep the old title
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setIcon(android.R.color.transparent);
        View view = mActionBarView.findViewById(R.id.title_holder);
        pushTitle(view, 58);


        context = this;
        pref = new Pref(this);

        setContentView(R.layout.activity_mymessage);

        mListView = (ListView) findViewById(R.id.listView1);

        //Setting footer view to display loading sign
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = inflater.inflate(R.layout.listviewitem_footer_loading, null);
        // The footer is added before setAdapter, which older platform versions require; it counts
        // as a list item, so the list count is 1 while no message has loaded.
        mListView.addFooterView(footer);

        adapter = new MyAdapter(this, R.layout.listviewitem_product);
        mListView.setAdapter(adapter);
        // Scrolling is handled by this activity's onScroll until processResult removes the
        // listener; messages are requested only after the missions reply, because rows need the
        // available ids.
        mListView.setOnScrollListener(this);

        // Get all available missions, then get messages
        getAvailableMissions("Loading messages");

    }

    private	void getList(String message)
    {
        // The count includes the footer, so 1 or less means no message is shown yet; the caller's
        // message, such as NOSHOW for later pages, is then replaced by Loading.
        if(mListView.getCount() <= 1)
            message = "Loading";

        // Each call builds a fresh MobileAPI and stores it in map, which onScroll checks for a
        // running request.
        map = new MobileAPI(this, GET_MESSAGES, message, false, "Messages");

        // The query excludes several notification types and pages with max and offset, for example
        // max=10&offset=20 for the third page; the token comes from the stored registration id.
        String[] pmd = {	"https://",
                "/notification/list.json?excludeType=QUICK_TIP&excludeType=HEALTH_NEWS&excludeType=HOME&excludeType=PROFILE&excludeType=LINKED_PROFILE&excludeType=SETTINGS&excludeType=FEATURE_HIGHLIGHT&" +
                "token="+pref.getGCMregId()+
                "&max="+Integer.toString(searchMAX)+
                "&offset="+Integer.toString(searchOFFSET)
        };
        // Saved so retryMobileAPI can repeat the request with the same message.
        this.savedRequest = pmd;
        this.savedMessage = message;
        map.read(pmd);
    }

    private	void getAvailableMissions(String message)
    {
        if(mListView.getCount() <= 1)
            message = "Loading";

        map = new MobileAPI(this, GET_MISSIONS, message, true, "Mission");

        String[] pmd = {	"https://",
                "/mission/listAvailable.json"
        };
        map.read(pmd);

    }

    /**
     * Rebuilds availableMissionIds from the reply's missions array; an id that does not parse as
     * an int throws inside the loop, is printed, and only that mission is skipped.
     */
    private void getValidMissionIds(String jsonString)
    {
        availableMissionIds.clear();

        JsonParser parser = new JsonParser();

        JsonObject jsonMain = (JsonObject) parser.parse(jsonString);

        JsonArray missions =  jsonMain.get("missions").getAsJsonArray();

        for(int i=0; i<missions.size(); i++)
        {

            JsonObject singleMission =  missions.get(i).getAsJsonObject();
            try {
                availableMissionIds.add(Integer.parseInt(JsonTools.parseStringOrSpace(singleMission, "id")));
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    public void retryMobileAPI()
    {
        // Repeats only the message request, at the current offset; the mission request is not sent
        // again.
        getList(savedMessage);
    }


    //ActionbarButton Back onClick
    public void actionbarBack(View v) {
        // Resets the stored message count to zero before closing, then plays the reverse of the
        // entry animation.
        pref.setMsgCount(0);
        finish();
        overridePendingTransition(R.anim.animation_enterleft, R.anim.animation_leaveright);
    }


    //Overriding back to add animation
    @Override
    public void onBackPressed() {

        // Sends the back key through the same exit path as the action bar button.
        actionbarBack(null);
    }

    public void onListViewItemClick(View v) {

        // The footer carries a fixed tag, so a click on it returns before the tag is parsed as
        // JSON.
        if(null != v.getTag() && v.getTag().toString().equalsIgnoreCase("LOADING FOOTER"))
            return;

        //		Get the entire JSON from the tag
        JsonParser parser = new JsonParser();
        // For message rows the tag is the notification JSON that getView stored.
        JsonObject jsonMain = (JsonObject) parser.parse(v.getTag().toString());

        if( (null != v.getTag() && JsonTools.parseStringOrSpace(jsonMain, "type").equalsIgnoreCase("BASIC")) ) {

        }
        else if( (null != v.getTag() && JsonTools.parseStringOrSpace(jsonMain, "type").equalsIgnoreCase("PRODUCT_RECOMMENDATIONS")) ) {

        }
        else if( (null != v.getTag() && JsonTools.parseStringOrSpace(jsonMain, "type").equalsIgnoreCase("PROGRESS_REMINDER")) ) {

        }
        else if( (null != v.getTag() && JsonTools.parseStringOrSpace(jsonMain, "type").equalsIgnoreCase("STORE_SCAN_REMINDER")) ) {

        }
        else if( (null != v.getTag() && JsonTools.parseStringOrSpace(jsonMain, "type").equalsIgnoreCase("GOAL_AVAILABLE")) ) {
            // Only a GOAL_AVAILABLE row opens another screen, the goals screen with request code
            // 1; the other listed types do nothing here.
            startActivityForResult(new Intent(this, Profile_Goals.class), 1);        //Go to Goals
        }
        else {
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index just past the last visible row; it equals the total when the footer is on screen.
        // Example: first 5, visible 6, total 11 (ten rows plus footer) gives 11, so the next page
        // loads.
        int lastInScreen = firstVisibleItem + visibleItemCount;

        //is loadMore started?
        if(lastInScreen == totalItemCount && !isloading) {
            // A page is requested only if an earlier request exists and is no longer running.
            if(map != null && map.getStatus() != AsyncTask.Status.RUNNING){
                mListView.clearAnimation();
                isloading = true;
                searchOFFSET += 10;
                getList("NOSHOW");
            }
        }
    }

    public void processResult(String jsonString, int getType)
    {
        if(getType == GET_MESSAGES)
        {
            JsonParser parser = new JsonParser();
            // A reply that parses to JSON null is ignored.
            JsonObject jsonMain = parser.parse(jsonString).isJsonNull() ? null : (JsonObject) parser.parse(jsonString);

            if(null != jsonMain)
            {

                JsonArray	jsonMessages =  jsonMain.getAsJsonArray("notifications");

                //Store data
                for(int i=0; i<jsonMessages.size(); i++)
                {
                    // Each notification is stored as JSON text, which getView parses again on
                    // every bind.
                    mArrayList.add(jsonMessages.get(i).toString());
                }

                // Ends paging when the list holds exactly TOTAL_ITEMS rows or the page came back
                // short; e.g. 7 rows with max 10 removes the footer and the scroll listener, so
                // onScroll stops firing.
                if (adapter.getCount() == this.TOTAL_ITEMS || jsonMessages.size() < searchMAX) {
                    mListView.setOnScrollListener(null);

                    mListView.removeFooterView(footer);
                    mListView.getFooterViewsCount();
                }

                adapter.notifyDataSetChanged();
                // Cleared after the data change so the next scroll to the end can request another
                // page.
                isloading = false;

                // The server's results_size, not the rows held, chooses between the list and the
                // no-messages view.
                if(jsonMain.get("results_size").getAsInt() > 0)
                {
                    findViewById(R.id.noMSG).setVisibility(View.GONE);
                    findViewById(R.id.notificationMSG).setVisibility(View.GONE);
                    findViewById(R.id.listView1).setVisibility(View.VISIBLE);
                }
                else
                {
                    findViewById(R.id.noMSG).setVisibility(View.VISIBLE);
                    findViewById(R.id.notificationMSG).setVisibility(View.GONE);
                    findViewById(R.id.listView1).setVisibility(View.GONE);
                }


            }
        }
        else if(getType == GET_MISSIONS)
        {
            // Mission ids are stored before the first message page, since getView checks each
            // mission row against them.
            getValidMissionIds(jsonString);
            getList("Loading...");
        }
    }

    /**
     * Renders rows from the activity's mArrayList and availableMissionIds; getCount and getItem
     * are overridden so rows come from that list rather than the adapter's own storage.
     */
    class MyAdapter extends ArrayAdapter<String> {
        LayoutInflater inflater;
        ColorStateList defaultTitleColors;

        public MyAdapter(Context context, int textViewResourceId){
            super(context, textViewResourceId);

            inflater 	= LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                v = inflater.inflate(R.layout.listviewitem_message, null);
                // Taken from the first freshly inflated row and reapplied on each bind, so a
                // recycled row that was red for an expired mission gets its normal colour back.
                defaultTitleColors = ((TextView) v.findViewById(R.id.messageMessage)).getTextColors();
            }

            //	0. Set Tag
            String	json = mArrayList.get(position).toString();
            // The tag holds the notification JSON, which onListViewItemClick parses on click.
            v.setTag(json);

            //	1. Objects
            TextView mTextID =  (TextView) v.findViewById(R.id.messageDateTime);
            TextView mTextMessageTitle =  (TextView) v.findViewById(R.id.messageMessage);
            mTextMessageTitle.setTextColor(defaultTitleColors);
            TextView mTextMessageBody =  (TextView) v.findViewById(R.id.messageMessageBody);

            ImageView mImageView =  (ImageView) v.findViewById(R.id.messageReadUnread);
            ImageView mImageTouchMore = (ImageView) v.findViewById(R.id.messageView);

            //	2. Parse JSON
            JsonParser parser = new JsonParser();
            JsonObject jsonMain = (JsonObject) parser.parse(json);
            String dateCreated 	= JsonTools.parseStringOrSpace(jsonMain, "date_created");
            String message 		= JsonTools.parseStringOrSpace(jsonMain, "message");
            JsonTools.parseStringOrSpace(jsonMain, "message_body");
            boolean isRead 		= JsonTools.parseBooleanOrFalse(jsonMain, "is_read");
            String type 		= JsonTools.parseStringOrSpace(jsonMain, "type");
            // Notification id, stored as the tag of the touch-more image.
            int lID 			= JsonTools.parseIntOrZero(jsonMain, "id");

            // Read rows use INVISIBLE rather than GONE, so the marker keeps its space and rows
            // stay aligned.
            if(isRead == false)
            {
                mImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                mImageView.setVisibility(View.INVISIBLE);
            }

            //	3. Configure Object
            if( type.equalsIgnoreCase("MISSION_AVAILABLE"))
            {
                v.findViewById(R.id.containerPH).setVisibility(View.VISIBLE);

                // Reward, id and name come from the nested mission object; the reward is shown
                // through the shared currency format.
                double mreward = JsonTools.parseDoubleOrZero(jsonMain.get("mission").getAsJsonObject(), "reward");
                TextView rewardlabel = (TextView) v.findViewById(R.id.rewardLabel);
                rewardlabel.setText(Global.currencyFormat.format(mreward));

                int lMissionID = JsonTools.parseIntOrZero(jsonMain.get("mission").getAsJsonObject(), "id");

                // Example: a row for mission 42 while the available ids are 40 and 41 gets the red
                // Mission Expired title.
                if(!availableMissionIds.contains(lMissionID))
                {
                    // Red marks an expired mission; every other row gets the default colour set
                    // above.
                    mTextMessageTitle.setTextColor(Color.parseColor("#FF0000"));
                    mTextMessageTitle.setText(  "Mission Expired"  );
                }
                else
                    mTextMessageTitle.setText(  "New Mission Available!"  );

                mTextMessageBody.setText(  JsonTools.parseStringOrSpace(jsonMain.get("mission").getAsJsonObject(), "name")   );
            }
            else
            {
                v.findViewById(R.id.containerPH).setVisibility(View.GONE);

                mTextMessageTitle.setText(  message  );
                // The body is cleared because a recycled view may still hold a mission name.
                mTextMessageBody.setText( ""  );

            }

            //Reformat the date created
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The server time is read as UTC, then printed in the device's default time zone as
            // month/day/two-digit year, a bar, and 12-hour time with AM or PM.
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date createdDate = new Date();
            try {
                createdDate = utcFormat.parse(dateCreated);
            } catch (ParseException e) {
                // On a parse failure the row shows the current time, from the Date created above.
                e.printStackTrace();
            }

            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy | h:mm aa", Locale.US);
            dateCreated = formatter.format(createdDate);

            mTextID.setText(  dateCreated  );
            mImageTouchMore.setTag(  lID  );

            return v;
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
        public int getViewTypeCount() {
            // Every row uses the one message layout, so any recycled view fits any position.
            return 1;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
