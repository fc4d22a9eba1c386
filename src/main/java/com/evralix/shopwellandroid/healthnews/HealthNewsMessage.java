/*
 * Lists the user's health-news notifications fetched from the server. onCreate builds a custom
 * back action bar and a ListView with a loading footer, then getList asks MobileAPI for one page,
 * and MobileAPI calls back into processResult with the JSON. processResult appends each
 * notification as a raw JSON string to mArrayList, which MyAdapter reads directly, and switches
 * between the list and an empty-state message. Tapping a health news row parses its JSON tag,
 * opens HealthNewsView and records the id in listOfReadHealthNews, so the row shows as read when
 * onResume redraws the list.
 */
package com.evralix.shopwellandroid.healthnews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.profile.Profile_Goals;
import com.evralix.shopwellandroid.quicktips.QuickTipModel;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.general.JsonTools;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HealthNewsMessage extends EvraLixActivity implements AsyncResponse {


    private ListView mListView;
    private MyAdapter adapter;
    private View footer;
    /**
     * Page size sent as max; a response with fewer notifications than this is taken to mean that
     * no more remain.
     */
    private int searchMAX = 1000;
    private int searchOFFSET = 0;
    /**
     * One JSON string per notification, in server order; MyAdapter takes its count and items from
     * here, not from ArrayAdapter's own storage.
     */
    private ArrayList<String> mArrayList = new ArrayList<String>();
    private boolean isloading = false;
    /**
     * Once the adapter reaches this many rows, the loading footer is removed.
     */
    private int TOTAL_ITEMS = 100;

    /**
     * Kept so that retryMobileAPI can repeat the last request with the same loading message.
     */
    private String savedMessage;
    private String[] savedRequest;

    private Context context;
    private MobileAPI map;
    private View mActionBarView;
    private Pref pref;

    /**
     * Ids of health news opened in this activity instance; kept only in this field, they mark rows
     * as read on top of the server's is_read flag.
     */
    private List<Integer> listOfReadHealthNews = new ArrayList<>();

    @Override
    protected void onStart()
    {
        super.onStart();
        // Pairs with reportActivityStop in onStop so that Google Analytics can track when this
        // screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;

        overridePendingTransition(R.anim.animation_enterright,R.anim.animation_leaveleft);

		/* actionbar */
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        mActionBarView = getLayoutInflater().inflate(R.layout.actionbar_back, null);
        TextView actionTitleTextView = (TextView) mActionBarView.findViewById(R.id.action_title);
        actionTitleTextView.setText("Health News");

        getIntent().getExtras();

        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setIcon(android.R.color.transparent);
        pushTitle(mActionBarView.findViewById(R.id.title_holder), 58);
        /* end actionbar */
        context = this;
        pref = new Pref(this);
        setContentView(R.layout.activity_mymessage);

        mListView = (ListView) findViewById( R.id.listView1 );
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = inflater.inflate(R.layout.listviewitem_footer_loading, null);
        // The footer is added before setAdapter, which older Android versions require for footers
        // to show.
        mListView.addFooterView(footer);
        adapter = new MyAdapter(this, R.layout.listviewitem_product);
        mListView.setAdapter(adapter);

        getList("Loading HealthNews");
    }

    private void getList(String message)
    {
        // ListView.getCount includes the footer, so a count of 1 or less means there are no
        // notification rows yet and the generic "Loading" message is used; the first call from
        // onCreate, for example, sees only the footer.
        if(mListView.getCount() <=1) message = "Loading";
        map = new MobileAPI(this,99,message,false,"Messages");
        // A two-part request of scheme and path. The path asks for HEALTH_NEWS notifications
        // without marking them read on the server, identified by the stored push registration
        // token, with max and offset taken from searchMAX and searchOFFSET.
        String [] readUrl = {"https://","/notification/list.json?includeType=HEALTH_NEWS&markRead=0&token="+pref.getGCMregId()+"&max="+Integer.toString(searchMAX)+"&offset="+Integer.toString(searchOFFSET)};
        this.savedMessage= message;
        this.savedRequest = readUrl;
        map.read(readUrl);
    }

    @Override
    public void retryMobileAPI() {
        getList(this.savedMessage);
    }

    @Override
    public void processResult(String result, int code)
    {
        JsonParser parser = new JsonParser();
        JsonObject obj = null;

        // A JSON null response leaves obj null and skips the whole update below, so the list and
        // the empty-state views stay as they were.
        if(!parser.parse(result).isJsonNull())
        {
            obj = (JsonObject) parser.parse(result);
        }

        if(obj != null)
        {
            JsonArray notifications = obj.getAsJsonArray("notifications");
            for(int i = 0 ; i < notifications.size(); i ++)
            {
                mArrayList.add( notifications.get(i).toString() );
            }

            // A response with 40 notifications, for example, has 40 < 1000, so the footer is
            // removed because the server had nothing further to return.
            if(adapter.getCount() == TOTAL_ITEMS || notifications.size() < searchMAX)
            {
                // Nothing to load.
                mListView.setOnScrollListener(null);
                // Remove footer from the ListView.
                mListView.removeFooterView(footer);
                mListView.getFooterViewsCount();
            }

            // The adapter reads mArrayList directly, so this notification alone makes the new rows
            // appear.
            adapter.notifyDataSetChanged();
            isloading = false;


            // results_size decides which view shows: the list above zero, otherwise the
            // no-messages text; notificationMSG is hidden in both cases.
            if(obj.get("results_size").getAsInt() > 0 )
            {
                findViewById( R.id.noMSG  ).setVisibility(View.GONE);
                findViewById( R.id.notificationMSG  ).setVisibility(View.GONE);
                findViewById( R.id.listView1  ).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById( R.id.noMSG  ).setVisibility(View.VISIBLE);
                findViewById( R.id.notificationMSG  ).setVisibility(View.GONE);
                findViewById( R.id.listView1  ).setVisibility(View.GONE);
            }
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Redraws the rows on return from HealthNewsView, so a health news item marked read
        // locally loses its unread marker.
        adapter.notifyDataSetChanged();
    }

    /**
     * Backed by mArrayList through the getCount and getItem overrides; getView inflates
     * listviewitem_message, not the resource passed to the super constructor.
     */
    class MyAdapter extends ArrayAdapter<String>
    {
        LayoutInflater inflater;

        public MyAdapter(Context context, int textViewResourceId)
        {
            super(context, textViewResourceId);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return mArrayList.size();
        }

        @Override
        public String getItem(int position)
        {
            return mArrayList.get(position);
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // Reuses convertView when one is given and inflates a message row only for a new one;
            // the texts, the unread marker and the reward container's visibility are all set again
            // on each call, so recycled rows keep nothing from before.
            if(view == null)
            {
                view  = inflater.inflate(R.layout.listviewitem_message, null);
            }
            String currentJson = mArrayList.get( position ).toString();

            // The row's tag carries its full JSON so that onListViewItemClick can parse the tapped
            // notification.
            view.setTag( currentJson );

            TextView dateTxt = (TextView)view.findViewById(R.id.messageDateTime);
            TextView timeTxt = (TextView)view.findViewById(R.id.messageMessage);
            TextView msgTxt = (TextView)view.findViewById(R.id.messageMessageBody);
            ImageView readUnreadImageView = (ImageView)view.findViewById(R.id.messageReadUnread);
            ImageView viewImg = (ImageView)view.findViewById(R.id.messageView);

            JsonObject obj = (JsonObject) new JsonParser().parse(currentJson);

            String dateUtc = JsonTools.parseStringOrSpace(obj, "date_created");
            String message = JsonTools.parseStringOrSpace(obj, "message");
            String messagebody = "";
            boolean isRead = JsonTools.parseBooleanOrFalse(obj, "is_read");
            String type = JsonTools.parseStringOrSpace(obj, "type");
            int messageId = JsonTools.parseIntOrZero(obj, "id");

            // A row counts as read when either the server says so or it was opened in this
            // activity.
            if(isHealthNewsRead(messageId))
            {
                isRead = true;
            }

            if(!isRead)
            {
                readUnreadImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                readUnreadImageView.setVisibility(View.INVISIBLE);
            }

            // Mission notifications show the mission reward formatted with Global.currencyFormat,
            // and they replace the message with a fixed headline and the body with the mission
            // name; other types hide the reward container and leave the body empty.
            if(type.equalsIgnoreCase("MISSION_AVAILABLE"))
            {
                view.findViewById( R.id.containerPH ).setVisibility( View.VISIBLE );
                ((TextView)view.findViewById( R.id.rewardLabel )).setText( Global.currencyFormat.format(JsonTools.parseDoubleOrZero( obj.get("mission").getAsJsonObject(), "reward"))  );
                message = "New Mission Available!";
                messagebody = JsonTools.parseStringOrSpace( obj.get("mission").getAsJsonObject(), "name");
            }
            else
            {
                view.findViewById( R.id.containerPH ).setVisibility( View.GONE );
            }

            timeTxt.setText( message  );

            msgTxt.setText( messagebody );

            // Server times are parsed as UTC; the display formatter below uses the device's
            // default time zone, so the shown time is local.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));


            // If parsing fails, the current time stays in place and is shown instead.
            Date date = new Date();
            try {
                date = parser.parse(dateUtc);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            Format formatter = new SimpleDateFormat("MM/dd/yy | h:mm aa", Locale.US);
            String s = formatter.format(date);

            dateTxt.setText( s );

            dateTxt.setVisibility(View.VISIBLE);

            viewImg.setTag( messageId );

            return view;
        }
    }

    public void actionbarBack( View v)
    {
        // Leaving resets the stored message count to zero; onBackPressed routes here too, so both
        // ways out do this.
        pref.setMsgCount(0);
        finish();
        overridePendingTransition(R.anim.animation_enterleft,R.anim.animation_leaveright);
    }

    public void markHealthNewsRead(int notificationId)
    {
        try {
            // Adds the id only once, so repeated taps on the same item keep a single entry.
            if(!listOfReadHealthNews.contains(Integer.valueOf(notificationId)))
            {
                listOfReadHealthNews.add(notificationId);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public boolean isHealthNewsRead(int notificationId)
    {
        try {
            return listOfReadHealthNews.contains(Integer.valueOf(notificationId));
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public void onBackPressed()
    {
        actionbarBack(null);
    }

    public void onListViewItemClick(View v)
    {

        // Taps on a view tagged LOADING FOOTER are ignored; any other tag is parsed as the
        // notification JSON set in getView.
        if(v.getTag() != null && v.getTag().toString().equalsIgnoreCase("LOADING FOOTER"))
        {
            //donothing
        }
        else
        {
            JsonParser parser = new JsonParser();
            JsonObject obj = (JsonObject) parser.parse(v.getTag().toString());
            // Only GOAL_AVAILABLE and HEALTH_NEWS act. GOAL_AVAILABLE opens the goals screen with
            // request code 1, while BASIC, PRODUCT_RECOMMENDATIONS, PROGRESS_REMINDER,
            // STORE_SCAN_REMINDER and any other type do nothing.
            if(v.getTag() != null && JsonTools.parseStringOrSpace(obj, "type").equalsIgnoreCase("BASIC"))
            {
                //doNothing....
            }else if(v.getTag() != null && JsonTools.parseStringOrSpace(obj, "type").equalsIgnoreCase("PRODUCT_RECOMMENDATIONS"))
            {
                //doNothing....
            }else if(v.getTag() != null && JsonTools.parseStringOrSpace(obj, "type").equalsIgnoreCase("PROGRESS_REMINDER"))
            {
                //doNothing....
            }else if(v.getTag() != null && JsonTools.parseStringOrSpace(obj, "type").equalsIgnoreCase("STORE_SCAN_REMINDER"))
            {
                //doNothing....
            }else if(v.getTag() != null && JsonTools.parseStringOrSpace(obj, "type").equalsIgnoreCase("GOAL_AVAILABLE"))
            {
                Intent intent = new Intent(this, Profile_Goals.class);
                startActivityForResult(intent, 1);
            }else if(v.getTag() != null && JsonTools.parseStringOrSpace(obj, "type").equalsIgnoreCase("HEALTH_NEWS"))
            {
                Gson gson=new Gson();
                QuickTipModel.NotificationJsonObject item = gson.fromJson( obj,QuickTipModel.NotificationJsonObject.class);

                Intent intent = new Intent(this, HealthNewsView.class);
                intent.putExtra("TITLE", item.healthNews.text);
                // The health news body is passed under the URL key, and its text is passed as the
                // title.
                intent.putExtra("URL",item.healthNews.body);
                intent.putExtra("NOTIFICATION_ID",item.id);
                intent.putExtra("ID",item.healthNews.id);
                // Marked read before the view starts, so the row shows as read when onResume
                // redraws the list; the id is narrowed to int to fit the local list.
                markHealthNewsRead((int)item.id);
                startActivity(intent);
            }
        }
    }


}
