/*
 * Builds and shows the home feed of cards. On view creation it requests the feed, turns each
 * server card into a NewsFeedItem through deserializeSingleNewsFeedCard, and only once that result
 * arrives requests in-app events, keeping active ones as NotificationItems. Both lists belong to
 * the fragment and are shared by reference with the inner NewsFeedItemAdapter, which stores raw
 * card JSON per item and parses it again when binding each view holder. processResult is the
 * single callback for every MobileAPI request and dispatches on the request code. Taps navigate
 * through the host activity, mostly after a short Handler delay, while share taps fill fields that
 * the share dialogs read.
 */
package com.evralix.shopwellandroid.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.ApiContentItem;
import com.evralix.shopwellandroid.models.ApiMission;
import com.evralix.shopwellandroid.models.ApiRatable;
import com.evralix.shopwellandroid.models.ApiRecipe;
import com.evralix.shopwellandroid.models.ApiShoppingHistory;
import com.evralix.shopwellandroid.models.ShoppingLists;
import com.evralix.shopwellandroid.newsfeed.ApiDemoQuickTipList;
import com.evralix.shopwellandroid.newsfeed.ApiNotification;
import com.evralix.shopwellandroid.newsfeed.ApiNotificationList;
import com.evralix.shopwellandroid.newsfeed.ApiQuickTip;
import com.evralix.shopwellandroid.newsfeed.ApiQuickTipContainer;
import com.evralix.shopwellandroid.newsfeed.ApiRecentRatable;
import com.evralix.shopwellandroid.newsfeed.ApiShoppingHistorySummary;
import com.evralix.shopwellandroid.newsfeed.ApiSmartList;
import com.evralix.shopwellandroid.newsfeed.ApiSmartListItemProduct;
import com.evralix.shopwellandroid.newsfeed.ApiTrendingRatable;
import com.evralix.shopwellandroid.newsfeed.NewsFeedItem;
import com.evralix.shopwellandroid.newsfeed.NotificationItem;
import com.evralix.shopwellandroid.newsfeed.pageradapter.BasketScoringPagerAdapter;
import com.evralix.shopwellandroid.newsfeed.pageradapter.BasketTrackingPagerAdapter;
import com.evralix.shopwellandroid.newsfeed.viewholder.BasketScoringViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.BasketTrackingViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.ContentPageViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.DesignTileViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.FavoritesViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.MissionsViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.NotificationViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.QuickTipViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.RecipeViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.SmartListViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.TrendingRatableViewHolder;
import com.evralix.shopwellandroid.quicktips.QuickTipView;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.MobileAPI_Get;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.SocialShareManager;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.general.JsonTools;
import com.evralix.shopwellandroid.util.interfaces.LoadProductAdapterCallback;
import com.evralix.shopwellandroid.util.interfaces.StartFragmentAdapterCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so every MobileAPI request started here reports back through
 * processResult and the dialog callbacks below. The two adapter callback interfaces let the basket
 * pager adapters, which receive NewsFeedFragment.this, open fragments and products through
 * startFragment and loadProduct.
 */
public class NewsFeedFragment extends Fragment implements AsyncResponse,
        StartFragmentAdapterCallback, LoadProductAdapterCallback {
    private RecyclerView recList;
    private Gson gson;
    private ImageView transitionImageView;
    private FragmentManager fm;
    private Context context;
    private Pref pref;
    private RelativeLayout progressBarRelativeLayout;
    /**
     * Created in onViewCreated and replaced on every later view creation. onCreateView uses its
     * null state to tell the very first creation apart, and only then runs the one-time setup of
     * fm, context, gson, pref and pixelWidthMargin.
     */
    private NewsFeedItemAdapter adapter;
    /**
     * Barcode of the product whose details are being fetched. It is written by loadProduct and
     * ProductViewOnClickListener and read when the GO_TO_PRODUCT result arrives, so only the most
     * recent tap's value is sent on.
     */
    private String selectedUPC;
    /**
     * Pixel form of the 20 used in onCreateView. It is the page margin for the smart list, basket
     * scoring and basket tracking pagers, and it is also handed to BasketScoringPagerAdapter.
     */
    private int pixelWidthMargin;
    /**
     * The share fields hold the product from the last smart list share tap. shareDialogOnClick and
     * getTwitterPostParams read them later, so they must be set before either dialog action runs.
     */
    private String shareProductName;
    private String shareFitScoreType;
    private String shareBarcode;
    private String shareProductId;
    private String shareImageUrl;
    /**
     * Image URL of the last design tile whose share button was tapped; the design tile dialog's
     * email, SMS and post actions read it.
     */
    private String designTileShareImageUrl;
    /**
     * Quick tip share fields, set together from one ApiQuickTip when its share button is tapped
     * and read by the email and SMS actions of showQuickTipShareDialog; quickTipUrl receives the
     * tip body.
     */
    private String quickTipUrl;
    private String quickTipTitle;
    private String quickTipImageUrl;
    private String quickTipText;
    private String quickTipId;

    /**
     * Request codes handed to MobileAPI and returned as requestApiCode to processResult; each must
     * stay distinct so a result reaches the right branch. API_DISMISS_NOTIFICATION has no branch
     * there, so its response is not acted on.
     */
    private final int API_SMART_LIST = 1022;
    private final int API_MISSIONS = 1023;
    private final int API_QUICK_TIP = 1024;
    private final int GO_TO_PRODUCT = 1025;
    private final int API_DEMO_QUICK_TIP_LIST = 1026;
    private final int API_DEMO_QUICK_TIP_GET = 1027;
    private final int API_LIKE_TIP = 1028;
    private final int API_NEWS_FEED_GET_V1 = 1030;
    private final int API_IN_APP_NOTIFICATIONS = 1031;
    private final int API_DISMISS_NOTIFICATION = 1032;
    private final int API_NEWS_FEED_LOAD_CACHE = 1039;

    /**
     * The feed list itself. The adapter holds this same instance, so items appended here appear
     * once the adapter is notified, and adapter.clear() empties it.
     */
    private List<NewsFeedItem> newsFeedItems = new ArrayList<>();
    /**
     * Notification list, shared with the adapter in the same way; when it is non-empty the adapter
     * shows one extra card at position 0 for it.
     */
    private List<NotificationItem> notificationItems = new ArrayList<>();

    private final int quickTipSearchMax = 10;
    /**
     * Day range sent as daysBack when asking for recently published tips after the user's own
     * quick tip list comes back empty.
     */
    private final int quickTipDemoDaysBack = 30;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public NewsFeedFragment() {
    }

    /**
     * Inflates the feed layout and syncs the host activity's fragment, navigation and menu state.
     * Per-instance setup runs only while adapter is still null, which holds up to the first
     * onViewCreated, so a later view creation on the same fragment instance keeps the existing
     * gson, pref and margin.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View globalView = inflater.inflate(R.layout.fragment_news_feed, container, false);
        ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.HOMEPAGE);
        if (adapter == null) {
            fm = getActivity().getSupportFragmentManager();
            // Application context rather than the activity; it is later used for Pref, for
            // inflating rows inside the adapter and for drawable lookups by name.
            context = getContext().getApplicationContext();
            gson = new Gson();
            pref = new Pref(context);
            // Global.convertToPx turns this value into pixels for the current screen; the result
            // is the shared pager page margin.
            int pixels = 20;
            pixelWidthMargin = Global.convertToPx(context, pixels);
        }
        ((EvraLixActivity) getActivity()).setCurrentFragment(this);
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();
        // getSupportActionBar can return null when the activity has no action bar; the resulting
        // NullPointerException is caught and logged so the view is still returned.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("EvraLix");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();
        User.getInstance().resetFlaggedAvoid();
        ((EvraLixActivity) getActivity()).setNavigationState(EvraLixActivity.NavigationState.HOME);
        return globalView;
    }

    /**
     * Lives on the fragment instance, not on the view, so it tells the first onViewCreated apart
     * from one that runs after the view was destroyed and created again.
     */
    private boolean hasLoadedNewsFeedOnce = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.HOMEPAGE);
        ((HomePage) getActivity()).resetNavBarColor();
        ((EvraLixActivity) getActivity()).showNavBar();
        // Views are looked up again on every view creation, because the fragment can outlive the
        // view it built before.
        progressBarRelativeLayout = (RelativeLayout) view.findViewById(R.id.progressBarRelativeLayout);
        recList = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        recList.setLayoutManager(llm);
        List<NewsFeedItem> items = new ArrayList<>();
        recList.getAdapter();
        // Callers can open the home screen straight into the barcode scanner by passing shouldScan
        // true in the arguments; a missing bundle or missing key means no scan.
        Bundle bundle = getArguments();
        if ( bundle != null && bundle.getBoolean("shouldScan", false)) {
            ((HomePage) getActivity()).launchScanner();
        }
        // On the first view the adapter is created over the fragment's lists, and a scroll
        // listener is attached that drives the host's navigation bar.
        if (!hasLoadedNewsFeedOnce) {
            hasLoadedNewsFeedOnce = true;
            adapter = new NewsFeedItemAdapter(newsFeedItems, notificationItems);
            recList.setAdapter(adapter);
            // Scrolling down by more than 10 pixels in one callback hides the navigation bar, and
            // scrolling up by more than 5 shows it. Deltas from -5 to 10 change nothing, so a dy
            // of 7 leaves the bar as it is while a dy of 12 hides it.
            recList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                boolean scroll_down = false;
                @Override
                public void onScrollStateChanged(RecyclerView view, int scrollState) {
                    super.onScrollStateChanged(view, scrollState);
                }
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    if (dy > 10) {
                        scroll_down = true;
                        ((HomePage) getActivity()).hideNavBar();
                    } else if (dy < -5) {
                        scroll_down = false;
                        ((HomePage) getActivity()).showNavBar();
                    }
                }
            });

        } else {
            // clear() empties newsFeedItems and notificationItems themselves because the old
            // adapter shares them. Without this, the refetch below would append every card a
            // second time after the ones from the previous view.
            adapter.clear();
            adapter = new NewsFeedItemAdapter(newsFeedItems, notificationItems);
            recList.setAdapter(adapter);
            recList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                boolean scroll_down = false;
                @Override
                public void onScrollStateChanged(RecyclerView view, int scrollState) {
                    super.onScrollStateChanged(view, scrollState);
                }
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    if (dy > 10) {
                        scroll_down = true;
                        ((HomePage) getActivity()).hideNavBar();
                    } else if (dy < -5) {
                        scroll_down = false;
                        ((HomePage) getActivity()).showNavBar();
                    }
                }
            });
        }

        // The progress overlay stays up until loadNewsFeedUI hides it. The feed request is tagged
        // API_NEWS_FEED_GET_V1, and its handler in processResult chains the notifications request,
        // so cards render before notifications arrive.
        progressBarRelativeLayout.setVisibility(View.VISIBLE);
        new MobileAPI(this, API_NEWS_FEED_GET_V1, "NOSHOW").read("http://", "/newsfeed/v1.json?refresh=1");
    }

    /**
     * Hides the progress overlay, shows the list, then hands the adapter the same list instances
     * and redraws. Every processResult branch that adds items calls this afterwards.
     */
    private void loadNewsFeedUI() {
        progressBarRelativeLayout.setVisibility(View.GONE);
        recList.setVisibility(View.VISIBLE);
        adapter.updateData(newsFeedItems, notificationItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by pager adapters that hold this fragment as their callback. The 50 ms delay moves
     * the switch out of the current click handling. By then the fragment may be detached;
     * getActivity() is then null and nothing happens.
     */
    @Override
    public void startFragment(FragmentState which, Bundle bundle) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                ((EvraLixActivity) getActivity()).startFragment(which, bundle, true);
            }
        }, 50);
    }
    /**
     * Remembers the barcode for the GO_TO_PRODUCT branch of processResult, then requests the
     * product JSON for that barcode with the user's family string appended to the query.
     */
    @Override
    public void loadProduct(String upc) {
        selectedUPC = upc;
        new MobileAPI(this, GO_TO_PRODUCT, "Loading product...", Boolean.FALSE, "SWProduct")
                .read("http://" ,"/product/show/" + upc + "?format=json" + User.getInstance().getApiFamilyString());
    }
    /**
     * Turns one server card into zero or one NewsFeedItem appended to newsFeedItems, matching
     * card_type case-insensitively. The raw details JSON is kept as data[0] for the adapter to
     * parse again at bind time. Some types are checked first and skipped when empty, and unknown
     * types add nothing. Any exception drops only this card, since processResult calls this once
     * per card.
     */
    private void deserializeSingleNewsFeedCard(String card_type, String card_object, String date) {
        try {
            NewsFeedItem item = null;
            if (card_type.equalsIgnoreCase("smartlist")) {
                ApiSmartList smartList = gson.fromJson(card_object, ApiSmartList.class);
                // A smart list card needs products in its first category. If categoryCounts[0] has
                // none, the card is skipped even when later categories have products, which the
                // pager adapter would otherwise flatten in.
                if (smartList != null && smartList.categoryCounts != null && smartList.categoryCounts[0].products !=null && smartList.categoryCounts[0].products.length > 0) {
                    item = new NewsFeedItem();
                    item.itemType = NewsFeedItem.ItemType.SMARTLIST;
                    item.data.add(card_object);
                    newsFeedItems.add(item);
                }
            } else if (card_type.equalsIgnoreCase("available_survey")) {
                item = new NewsFeedItem();
                ArrayList<String> json_string_list = new ArrayList<>();
                json_string_list.add(card_object);
                item.data = json_string_list;
                item.itemType = NewsFeedItem.ItemType.MISSION;
                newsFeedItems.add(item);
            } else if (card_type.equalsIgnoreCase("available_quiz")) {
                item = new NewsFeedItem();
                ArrayList<String> json_string_list = new ArrayList<>();
                json_string_list.add(card_object);
                item.data = json_string_list;
                item.itemType = NewsFeedItem.ItemType.MISSION;
                newsFeedItems.add(item);
            } else if (card_type.equalsIgnoreCase("available_mission")) {
                item = new NewsFeedItem();
                ArrayList<String> json_string_list = new ArrayList<>();
                json_string_list.add(card_object);
                item.data = json_string_list;
                item.itemType = NewsFeedItem.ItemType.MISSION;
                newsFeedItems.add(item);
            } else if (card_type.equalsIgnoreCase("recipe")) {
                item = new NewsFeedItem();
                ArrayList<String> json_string_list = new ArrayList<>();
                json_string_list.add(card_object);
                // Determine if recipe was liked.
                try {
                    JsonObject json_object = (JsonObject) new JsonParser().parse(card_object);
                    JsonElement stats = json_object.get("rating");
                    if (stats != null) {
                        Log.v("evralix", stats.toString());
                        json_string_list.add("liked");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                item.data = json_string_list;
                item.itemType = NewsFeedItem.ItemType.RECIPE;
                newsFeedItems.add(item);
            } else if (card_type.equalsIgnoreCase("quick_tip_published")) {
                item = new NewsFeedItem();
                item.data = new ArrayList<>();
                item.itemType = NewsFeedItem.ItemType.QUICKTIP;
                item.data.add(card_object);
                newsFeedItems.add(item);
            } else if (card_type.equalsIgnoreCase("shopping_history")) {
                // The shopping history card is an array, and only its first entry decides whether
                // the card is shown; that entry needs more than zero purchases. The binder later
                // parses the same JSON and pages through the first entry's products.
                ApiShoppingHistory[] sh = gson.fromJson(card_object, ApiShoppingHistory[].class);
                if (sh != null && sh.length > 0 && sh[0].totalPurchases > 0) {
                    item = new NewsFeedItem();
                    item.data = new ArrayList<>();
                    item.data.add(card_object);
                    item.itemType = NewsFeedItem.ItemType.BASKET_SCORING;
                    newsFeedItems.add(item);
                }
            } else if (card_type.equalsIgnoreCase("recent_ratables")) {
                item = new NewsFeedItem();
                item.data = new ArrayList<>();
                item.itemType = NewsFeedItem.ItemType.RECENT_RATABLE;
                item.data.add(card_object);
                // The card date uses year-month-day with 24-hour time in the device's default time
                // zone. A missing or unparseable date leaves item.date null, and the binder then
                // shows an empty date label.
                if (date != null) {
                    try { item.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                newsFeedItems.add(item);
            } else if (card_type.equalsIgnoreCase("trending_ratables")) {
                item = new NewsFeedItem();
                item.data = new ArrayList<>();
                item.data.add(card_object);
                item.itemType = NewsFeedItem.ItemType.TRENDING_RATABLE;
                if (date != null) {
                    try { item.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                newsFeedItems.add(item);
            } else if (card_type.equalsIgnoreCase("content_item") || card_type.equalsIgnoreCase("content_page")) {
                ApiContentItem ci = gson.fromJson(card_object, ApiContentItem.class);
                if (ci != null && (ci.embeddedUrl != null || ci.htmlBody != null )) {
                    item = new NewsFeedItem();
                    item.data = new ArrayList<>();
                    item.data.add(card_object);
                    item.itemType = NewsFeedItem.ItemType.CONTENT_ITEM;
                    if (date != null) {
                        try { item.date = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    newsFeedItems.add(item);
                } else {
                    item = new NewsFeedItem();
                    item.data = new ArrayList<>();
                    item.data.add(card_object);
                    item.itemType = NewsFeedItem.ItemType.DESIGN_TILE;
                    if (date != null) {
                        try { item.date = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    newsFeedItems.add(item);
                }
            }else if (card_type.equalsIgnoreCase("shopping_history_summary")) {
                // Kept only when the first summary entry exists and has metadata. A second summary
                // entry is added when comparisons exist; the basket tracking binder turns a data
                // size above one into the flag it passes to BasketTrackingPagerAdapter.
                ApiShoppingHistorySummary [] h = gson.fromJson(card_object, ApiShoppingHistorySummary[].class);
                if (h != null && h.length > 0 && h[0] != null && h[0].metadata != null) {
                    item = new NewsFeedItem();
                    item.data = new ArrayList<>();
                    item.itemType = NewsFeedItem.ItemType.BASKET_TRACKING;
                    item.data.add(card_object);

                    if (h[0].comparisons != null) {
                        item.data.add("summary");
                    }
                    newsFeedItems.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a NotificationItem from one event's details. type, id, name and text are required:
     * getString and getLong throw JSONException when a key is missing, and the outer catch then
     * drops this event. detailsId is optional and read only for some types; a missing
     * notificationId leaves it at its default. A type not listed leaves itemType null, so the
     * event is not added.
     */
    private void deserializeSingleNotification(long notification_id, JSONObject notification) {
        try {
            if (notification != null && notification.length() > 0) {
                String notification_type = notification.getString("type");
                if (notification_type != null && notification_type.length() > 0) {
                    NotificationItem item = new NotificationItem();
                    // notificationId comes from the outer event entry and is what a dismissal
                    // sends back, while eventId is the id inside the details object.
                    item.notificationId = notification_id;
                    item.eventId = notification.getLong("id");
                    item.name = notification.getString("name");
                    item.text = notification.getString("text");
                    if (notification_type.equalsIgnoreCase("mission_available")) {
                        item.itemType = NotificationItem.ItemType.MISSION;
                        try {
                            item.detailsId = notification.getLong("notificationId");
                        } catch (JSONException e) {
                        }
                    } else if (notification_type.equalsIgnoreCase("list")) {
                        item.itemType = NotificationItem.ItemType.LIST;
                    } else if (notification_type.equalsIgnoreCase("profile")) {
                        item.itemType = NotificationItem.ItemType.PROFILE;
                    } else if (notification_type.equalsIgnoreCase("health_news")) {
                        item.itemType = NotificationItem.ItemType.HEALTH_NEWS;
                        try {
                            item.detailsId = notification.getLong("notificationId");
                        } catch (JSONException e) {
                        }
                    } else if (notification_type.equalsIgnoreCase("quick_tip")) {
                        item.itemType = NotificationItem.ItemType.QUICK_TIP;
                        try {
                            item.detailsId = notification.getLong("notificationId");
                        } catch (JSONException e) {
                        }
                    } else if (notification_type.equalsIgnoreCase("settings")) {
                        item.itemType = NotificationItem.ItemType.SETTINGS;
                    } else if (notification_type.equalsIgnoreCase("home")) {
                        item.itemType = NotificationItem.ItemType.HOME;
                    } else if (notification_type.equalsIgnoreCase("linked_profile")) {
                        item.itemType = NotificationItem.ItemType.LINKED_PROFILE;
                    } else if (notification_type.equalsIgnoreCase("feature_highlight")) {
                        item.itemType = NotificationItem.ItemType.FEATURE_HIGHLIGHT;
                        try {
                            item.detailsId = notification.getLong("notificationId");
                        } catch (JSONException e) {
                        }
                    } else if (notification_type.equalsIgnoreCase("shopping_history")) {
                        item.itemType = NotificationItem.ItemType.SHOPPING_HISTORY;
                    } else if (notification_type.equalsIgnoreCase("connect_store")) {
                        item.itemType = NotificationItem.ItemType.CONNECT_STORE;
                    }  else if (notification_type.equalsIgnoreCase("content_item")){
                        item.itemType = NotificationItem.ItemType.CONTENT_ITEM;
                        try {
                            item.detailsId = notification.getLong("notificationId");
                        } catch (JSONException e) {
                        }
                    }
                    if (item.itemType != null) {
                        notificationItems.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Single entry point for every MobileAPI result, chosen by requestApiCode. Null or empty
     * responses are ignored for all codes, so if the feed request returns nothing the overlay from
     * onViewCreated stays up and no notifications are requested.
     */
    @Override
    public void processResult(final String result, int requestApiCode) {
        if (result == null || result.length() <= 0) {
            return;
        }
        if (requestApiCode == API_NEWS_FEED_GET_V1) {
            try {
                // Each array element must have type, details and date. getString throws if one is
                // missing, which leaves the loop, so later cards are not read and loadNewsFeedUI
                // is skipped, though the notifications request below still goes out.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i += 1) {
                    // Stores the whole raw response string in Pref as the feed cache.
                    pref.setNewsFeedCache(result);
                    JSONObject single = array.getJSONObject(i);
                    String card_type = single.getString("type");
                    // With org.json, getString on a nested object returns its JSON text, which is
                    // what deserializeSingleNewsFeedCard parses with Gson.
                    String card_object = single.getString("details");
                    String card_date = single.getString("date");
                    if (card_type != null && card_type.length() > 0 && card_object != null && card_object.length() > 0) {
                        deserializeSingleNewsFeedCard(card_type, card_object, card_date);
                    }
                }
                loadNewsFeedUI();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the feed branch whether or not parsing succeeded; its result comes back
            // under API_IN_APP_NOTIFICATIONS.
            new MobileAPI(this, API_IN_APP_NOTIFICATIONS, "NOSHOW").read("http://", "/engagement/getEvents.json");
        } else if (requestApiCode == API_NEWS_FEED_LOAD_CACHE) {
            // Only refreshes the stored cache with the response; nothing is rendered for this
            // code.
            pref.setNewsFeedCache(result);
        } else if (requestApiCode == API_IN_APP_NOTIFICATIONS) {
            // A non-empty response replaces the whole notification list, while an empty array
            // keeps the current one. Only entries whose state is active are read, and each needs
            // details and id, or the exception ends the loop.
            try {
                JSONArray array = new JSONArray(result);
                if (array.length() > 0) {
                    notificationItems.clear();
                    for (int i = 0; i < array.length(); i += 1) {
                        JSONObject single = array.getJSONObject(i);
                        String notification_state = single.getString("state");
                        if (notification_state != null && notification_state.equalsIgnoreCase("active")) {
                            JSONObject notification = single.getJSONObject("details");
                            long notification_id = single.getLong("id");
                            if (notification != null && notification.length() > 0) {
                                deserializeSingleNotification(notification_id, notification);
                            }
                        }
                    }
                }
                loadNewsFeedUI();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestApiCode == API_SMART_LIST) {
            try {
                ApiSmartList smartList = gson.fromJson(result, ApiSmartList.class);
                if (smartList != null && smartList.categoryCounts != null && smartList.categoryCounts[0].products !=null && smartList.categoryCounts[0].products.length > 0) {
                    NewsFeedItem item = new NewsFeedItem();
                    item.itemType = NewsFeedItem.ItemType.SMARTLIST;
                    item.data.add(result);
                    newsFeedItems.add(item);
                    loadNewsFeedUI();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestApiCode == GO_TO_PRODUCT) {
            // Waits 250 ms, then opens the product fragment with the remembered barcode and the
            // raw product JSON this request returned.
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putString("upc", selectedUPC);
                    bundle.putString("result", result);
                    ((EvraLixActivity) getActivity()).startFragment(FragmentState.PRODUCT, bundle, true);
                }
            }, 250);
        } else if (requestApiCode == API_MISSIONS) {
            // All missions go into one item: each element of the missions array is turned back
            // into JSON text and stored in order. The mission binder reads only data[0], so the
            // card shows the first mission.
            NewsFeedItem item = new NewsFeedItem();
            JsonObject json_object = (JsonObject) new JsonParser().parse(result);
            Double store_points = JsonTools.parseDoubleOrZero(json_object.get("gift_card_summary").getAsJsonObject(), "available_points");
            ArrayList<String> missions_with_details = new ArrayList<>();
            JsonArray missions_array = json_object.get("missions").getAsJsonArray();
            if (missions_array != null) {
                for (int i = 0, n = missions_array.size(); i < n; i++) {
                    missions_with_details.add(missions_array.get(i).toString());
                }
            }
            if (missions_with_details.size() > 0 ) {
                item.data = missions_with_details;
                item.itemType = NewsFeedItem.ItemType.MISSION;
                newsFeedItems.add(item);
                loadNewsFeedUI();
            }
        } else if (requestApiCode == API_QUICK_TIP) {
            // Each notification typed quick_tip that carries a tip becomes its own card. data[0]
            // is the tip re-serialized with Gson, data[1] is the like count when thumbs_up is 0 or
            // more, and a third thumbs_up entry is added when the user has a thumb response. When
            // the list reports no results, the fallback below asks for recent tips instead.
            ApiNotificationList n = gson.fromJson(result, ApiNotificationList.class);
            if (n != null && n.results_size > 0) {
                ApiNotification[] notifications = n.notifications;
                for (ApiNotification notification : notifications) {
                    if (notification.type != null && notification.type.equalsIgnoreCase("quick_tip") && notification.quickTip != null) {
                        NewsFeedItem item = new NewsFeedItem();
                        item.data = new ArrayList<>();
                        item.itemType = NewsFeedItem.ItemType.QUICKTIP;
                        String quickTipJson = gson.toJson(notification.quickTip, ApiQuickTip.class);
                        item.data.add(quickTipJson);
                        if (notification.thumbs_up > -1) {
                            String thumbs_up = Integer.toString(notification.thumbs_up);
                            item.data.add(thumbs_up);
                            if (notification.thumb_response != null && notification.thumb_response.length() > 0 ) {
                                item.data.add("thumbs_up");
                            }
                        }
                        newsFeedItems.add(item);
                    }
                }
                loadNewsFeedUI();
            } else {
                // Fallback request for tips published within quickTipDemoDaysBack days; its result
                // arrives under API_DEMO_QUICK_TIP_LIST.
                new MobileAPI(this, API_DEMO_QUICK_TIP_LIST, "NOSHOW").read("http://", "/quickTip/getRecentlyPublishedMatching?daysBack=" + quickTipDemoDaysBack );
            }
        } else if (requestApiCode == API_DEMO_QUICK_TIP_LIST) {
            // Every entry becomes a QUICKTIP card. The binder parses the JSON as ApiQuickTip, and
            // Gson matches by field name, so only fields that share names with ApiQuickTip carry
            // over.
            Gson gson = new Gson();
            ApiDemoQuickTipList[] quickTipIds = gson.fromJson(result, ApiDemoQuickTipList[].class);
            if (quickTipIds != null && quickTipIds.length > 0) {
                for (ApiDemoQuickTipList tip : quickTipIds) {
                    NewsFeedItem item = new NewsFeedItem();
                    String itemContent = gson.toJson(tip, ApiDemoQuickTipList.class);
                    item.data.add(itemContent);
                    item.itemType = NewsFeedItem.ItemType.QUICKTIP;
                    newsFeedItems.add(item);
                }
                loadNewsFeedUI();
            }
        } else if (requestApiCode == API_DEMO_QUICK_TIP_GET) {
            // The tip arrives wrapped in a container object. It is unwrapped and re-serialized so
            // the card holds the same ApiQuickTip JSON shape as the other quick tip sources.
            ApiQuickTipContainer qtc = gson.fromJson(result, ApiQuickTipContainer.class);
            ApiQuickTip quickTip = qtc.quick_tip;
            String quickTipJson = gson.toJson(quickTip, ApiQuickTip.class);
            NewsFeedItem item = new NewsFeedItem();
            item.data.add(quickTipJson);
            item.itemType = NewsFeedItem.ItemType.QUICKTIP;
            newsFeedItems.add(item);
            loadNewsFeedUI();
        } else if (requestApiCode == API_LIKE_TIP) {
            // Thumb responses for quick tips and design tiles are only logged.
            Log.v("evralix", result);
        }
    }
    /**
     * Keeps a pager's dot indicator in step with the visible page: page n checks the (n+1)th of
     * ten fixed radio buttons, so page 2 checks radioButton3. Positions of 10 or more match no
     * case and leave the previous dot checked. One instance is attached to each smart list, basket
     * scoring and basket tracking pager.
     */
    public class ViewPagerOnPageChanged implements ViewPager.OnPageChangeListener {
        private RadioGroup radioGroup;
        public ViewPagerOnPageChanged(RadioGroup radioGroup) {
            this.radioGroup = radioGroup;
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {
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
                case 5:
                    radioGroup.check(R.id.radioButton6);
                    break;
                case 6:
                    radioGroup.check(R.id.radioButton7);
                    break;
                case 7:
                    radioGroup.check(R.id.radioButton8);
                    break;
                case 8:
                    radioGroup.check(R.id.radioButton9);
                    break;
                case 9:
                    radioGroup.check(R.id.radioButton10);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
    /**
     * One RecyclerView adapter for every card kind. When notifications exist, adapter position 0
     * is a single notification card for the first one, and every later position p shows itemData[p
     * - 1]. With no notifications, positions map straight to itemData.
     */
    public class NewsFeedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds references to the fragment's lists, not copies; the fragment appends to them and
         * then notifies.
         */
        public List<NewsFeedItem> itemData;
        private List<NotificationItem> notificationItemData;

        // Types of cards
        private static final int TYPE_SMART_LIST = 0;
        /**
         * getItemViewType returns these codes, and onCreateViewHolder maps each one to its layout
         * and holder; the values only need to be distinct.
         */
        private static final int TYPE_MISSION = 1;
        private static final int TYPE_QUICK_TIP = 2;
        private static final int TYPE_BASKET_SCORING = 3;
        private static final int TYPE_BASKET_TRACKING = 4;
        private static final int TYPE_NOTIFICATION = 5;
        private static final int TYPE_CONTENT_PAGE = 6;
        private static final int TYPE_DESIGN_TILE = 7;
        private static final int TYPE_RECIPE = 8;
        private static final int TYPE_TRENDING_RATABLE = 9;
        private static final int TYPE_RECENT_RATABLE = 10;

        /**
         * Notifying here reaches no observers yet; the fragment sets the adapter on the
         * RecyclerView right after construction.
         */
        public NewsFeedItemAdapter(List<NewsFeedItem> itemData, List<NotificationItem> notificationItemData) {
            this.itemData = itemData;
            this.notificationItemData = notificationItemData;
            notifyDataSetChanged();
        }

        /**
         * Called by loadNewsFeedUI with the same instances the adapter already holds, so in
         * practice it re-points the fields and triggers a full redraw.
         */
        public void updateData(List<NewsFeedItem> itemData, List<NotificationItem> notificationItemData) {
            this.itemData = itemData;
            this.notificationItemData = notificationItemData;
            notifyDataSetChanged();
        }
        /**
         * Empties the lists shared with the fragment, so the fragment's own newsFeedItems and
         * notificationItems become empty too.
         */
        public void clear() {
            itemData.clear();
            notificationItemData.clear();
            notifyDataSetChanged();

        }

        /**
         * Inflates the layout for a view type. Every value getItemViewType can return has a
         * branch, so the final null is not reached from it.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_SMART_LIST) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_smartlist_viewpager, parent, false);
                return new SmartListViewHolder(itemView);
            } else if(viewType == TYPE_MISSION) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_missions, parent, false);
                return new MissionsViewHolder(itemView);
            } else if (viewType == TYPE_QUICK_TIP) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_quick_tip, parent, false);
                return new QuickTipViewHolder(itemView);
            } else if (viewType == TYPE_BASKET_SCORING) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_basketscoring_viewpager, parent, false);
                return new BasketScoringViewHolder(itemView);
            } else if (viewType == TYPE_BASKET_TRACKING) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_baskettracker_viewpager, parent, false);
                return new BasketTrackingViewHolder(itemView);
            } else if (viewType == TYPE_NOTIFICATION){
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_notification, parent, false);
                return new NotificationViewHolder(itemView);
            } else if (viewType == TYPE_CONTENT_PAGE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_content_page, parent, false);
                return new ContentPageViewHolder(itemView);
            } else if (viewType == TYPE_DESIGN_TILE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_design_tile, parent, false);
                return new DesignTileViewHolder(itemView);
            } else if (viewType == TYPE_RECIPE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_recipe, parent, false);
                return new RecipeViewHolder(itemView);
            } else if (viewType == TYPE_TRENDING_RATABLE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_trending_ratable, parent, false);
                return new TrendingRatableViewHolder(itemView);
            } else if (viewType == TYPE_RECENT_RATABLE) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_newsfeed_favorite, parent, false);
                return new FavoritesViewHolder(itemView);
            }
            return null;
        }

        /**
         * With notifications, position 0 is the notification card and the rest shift by one. With
         * two notifications and three items, position 1 reads itemData[0] and position 3 reads
         * itemData[2]. An item type that matches no branch falls back to the smart list type.
         */
        @Override
        public int getItemViewType(int position) {
            if (notificationItemData != null && notificationItemData.size() > 0) {
                if (position == 0) {
                    return TYPE_NOTIFICATION;
                }
                position--;
            }
            if (itemData.get(position).itemType == NewsFeedItem.ItemType.MISSION) {
                return TYPE_MISSION;
            } else if (itemData.get(position).itemType == NewsFeedItem.ItemType.QUICKTIP) {
                return TYPE_QUICK_TIP;
            } else if (itemData.get(position).itemType == NewsFeedItem.ItemType.SMARTLIST) {
                return TYPE_SMART_LIST;
            } else if (itemData.get(position).itemType == NewsFeedItem.ItemType.BASKET_SCORING) {
                return TYPE_BASKET_SCORING;
            } else if (itemData.get(position).itemType == NewsFeedItem.ItemType.BASKET_TRACKING) {
                return TYPE_BASKET_TRACKING;
            } else if (itemData.get(position).itemType == NewsFeedItem.ItemType.CONTENT_ITEM) {
                return TYPE_CONTENT_PAGE;
            } else if (itemData.get(position).itemType == NewsFeedItem.ItemType.DESIGN_TILE) {
                return TYPE_DESIGN_TILE;
            } else if (itemData.get(position).itemType == NewsFeedItem.ItemType.RECIPE) {
                return TYPE_RECIPE;
            } else if (itemData.get(position).itemType == NewsFeedItem.ItemType.TRENDING_RATABLE) {
                return TYPE_TRENDING_RATABLE;
            } else if (itemData.get(position).itemType == NewsFeedItem.ItemType.RECENT_RATABLE) {
                return TYPE_RECENT_RATABLE;
            }
            return TYPE_SMART_LIST;
        }

        /**
         * All notifications share one row, so three items and five notifications give 4, and an
         * empty feed with notifications gives 1.
         */
        @Override
        public int getItemCount() {
            int extra = 0;
            if (notificationItemData != null && notificationItemData.size() > 0) {
                // Put notification at beginning of list.
                extra = 1;
            }
            if (itemData == null) {
                return extra;
            }
            return itemData.size() + extra;
        }

        /**
         * Shifts the position past the notification row, as getItemViewType does. Position 0 is
         * left alone because, when notifications exist, it holds the notification holder, which
         * reads notificationItemData directly instead of itemData.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (notificationItemData != null && notificationItemData.size() > 0) {
                if (position != 0) {
                    position--;
                }
            }
            // Mission cards: every text field is either set or cleared and hidden in both
            // branches, because holders are recycled and a view left untouched would still show
            // the previous card's value.
            if (holder instanceof MissionsViewHolder) {
                final MissionsViewHolder missionsHolder = (MissionsViewHolder) holder;
                boolean isCompleted = false;
                if (itemData.get(position).data != null && itemData.get(position).data.size() > 0) {
                    String json = itemData.get(position).data.get(0);
                    final ApiMission apiMission = gson.fromJson(json, ApiMission.class);
                    if (apiMission.description != null) {
                        missionsHolder.descriptionTextView.setText(apiMission.description);
                        missionsHolder.descriptionTextView.setVisibility(View.VISIBLE);
                    } else {
                        missionsHolder.descriptionTextView.setText("");
                        missionsHolder.descriptionTextView.setVisibility(View.GONE);
                    }

                    // Picasso fits the image inside the view bounds and shows the placeholder
                    // until loading finishes.
                    Picasso.get().load(apiMission.image_url)
                            .noFade()
                            .fit().centerInside()
                            .placeholder(R.drawable.evralix_product_thumb)
                            .into(missionsHolder.imageView);
                    if (apiMission.cardRewardText != null) {
                        missionsHolder.rewardTextView.setText(apiMission.cardRewardText);
                        missionsHolder.rewardTextView.setVisibility(View.VISIBLE);
                    } else {
                        missionsHolder.rewardTextView.setText("");
                        missionsHolder.rewardTextView.setVisibility(View.GONE);
                    }
                    // A mission with any responses counts as completed. The completed text
                    // replaces the reward text, the check mark shows, and the quiz or survey click
                    // listener below is not attached.
                    if (apiMission.totalResponses > 0) {
                        if (apiMission.cardCompletedText != null) {
                            missionsHolder.rewardTextView.setText(apiMission.cardCompletedText);
                            missionsHolder.rewardTextView.setVisibility(View.VISIBLE);
                        } else {
                            missionsHolder.rewardTextView.setText("");
                            missionsHolder.rewardTextView.setVisibility(View.GONE);
                        }
                        missionsHolder.completedImageView.setVisibility(View.VISIBLE);
                        isCompleted = true;
                    } else {
                        missionsHolder.completedImageView.setVisibility(View.GONE);
                    }

                    if (apiMission.cardTypeText != null) {
                        missionsHolder.missionTypeTextView.setText(apiMission.cardTypeText);
                        missionsHolder.missionTypeTextView.setVisibility(View.VISIBLE);
                    } else {
                        missionsHolder.missionTypeTextView.setText("");
                        missionsHolder.missionTypeTextView.setVisibility(View.GONE);

                    }
                    if (apiMission.cardAvailableText != null) {
                        missionsHolder.titleTextView.setText(apiMission.cardAvailableText);
                        missionsHolder.titleTextView.setVisibility(View.VISIBLE);
                    } else {
                        missionsHolder.titleTextView.setText("");
                        missionsHolder.titleTextView.setVisibility(View.GONE);
                    }

                    // Quizzes and surveys open the same question fragment with the mission JSON
                    // and its first page id, after a 250 ms delay; other mission types get no
                    // click listener here.
                    if (apiMission.type != null && apiMission.type.equalsIgnoreCase("quiz")) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("json", json);
                        bundle.putInt("pageId", apiMission.firstPageId);
                        if (isCompleted == false) {
                            missionsHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new Handler().postDelayed( new Runnable() {
                                        @Override
                                        public void run() {
                                            ((EvraLixActivity) getActivity()).startFragment(FragmentState.QUIZ_QUESTION, bundle, true);
                                        }
                                    }, 250);
                                }
                            });
                        }
                    } else if (apiMission.type != null && apiMission.type.equalsIgnoreCase("survey")) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("json", json);
                        bundle.putInt("pageId", apiMission.firstPageId);
                        if (isCompleted == false) {
                            missionsHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new Handler().postDelayed( new Runnable() {
                                        @Override
                                        public void run() {
                                            ((EvraLixActivity) getActivity()).startFragment(FragmentState.QUIZ_QUESTION, bundle, true);
                                        }
                                    }, 250);
                                }
                            });
                        }
                    }
                }
            } else if (holder instanceof QuickTipViewHolder) {
                // Quick tip cards parse data[0] as ApiQuickTip. The like count and liked state
                // come from the tip's rating_stats, so a tip without stats shows 0 likes and an
                // open like button.
                if (itemData.get(position).data != null && itemData.get(position).data.size() > 0) {
                    String json = itemData.get(position).data.get(0);
                    final ApiQuickTip quickTip = gson.fromJson(json, ApiQuickTip.class);
                    String thumbsUp = "0";
                    String rating = null;

                    if (quickTip.rating_stats != null) {
                        thumbsUp = Integer.toString(quickTip.rating_stats.likes);
                        rating = quickTip.rating;
                    }

                    final QuickTipViewHolder quickTipViewHolder = (QuickTipViewHolder) holder;
                    if (quickTip.imageUrl != null && quickTip.imageUrl.length() > 0) {
                        String imageUrl = quickTip.imageUrl;
                        // Only protocol-relative URLs starting with //media get the http: prefix
                        // here, whereas the content page and design tile binders prefix any URL
                        // starting with //.
                        if (imageUrl.startsWith("//media")) {
                            imageUrl = "http:" + quickTip.imageUrl;
                        }
                        Picasso.get().load(imageUrl)
                                .noFade()
                                .placeholder(R.drawable.evralix_product_thumb)
                                .into(quickTipViewHolder.imageView);
                    } else {
                        Picasso.get().load(R.drawable.evralix_product_thumb)
                                .noFade()
                                .placeholder(R.drawable.evralix_product_thumb)
                                .into(quickTipViewHolder.imageView);
                    }
                    // The share tap copies this tip into the fragment's quick tip fields before
                    // opening the dialog, so the dialog always acts on the most recently tapped
                    // tip.
                    quickTipViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            quickTipUrl = quickTip.body;
                            quickTipTitle = quickTip.name;
                            quickTipImageUrl = quickTip.imageUrl;
                            quickTipText = quickTip.summary;
                            quickTipId = Long.toString(quickTip.id);
                            showQuickTipShareDialog();
                        }
                    });

                    quickTipViewHolder.likesTextView.setText(thumbsUp);
                    // A non-empty rating means the user already liked the tip. The heart is filled
                    // and the like layout gets no listener, which also removes any listener a
                    // recycled holder may carry.
                    if (rating != null && rating.length() > 0) {
                        quickTipViewHolder.likesImageView.setImageResource(R.drawable.heart_icon_filled);
                        quickTipViewHolder.likesLayout.setOnClickListener(null);
                    } else {
                        // Fills the heart at once, posts a thumbs-up for the tip and user, and
                        // removes its own listener, so one bind allows only one like. The shown
                        // count is not changed, and the server reply goes to the API_LIKE_TIP
                        // branch.
                        quickTipViewHolder.likesLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                quickTipViewHolder.likesImageView.setImageResource(R.drawable.heart_icon_filled);
                                new MobileAPI(NewsFeedFragment.this, API_LIKE_TIP, "NOSHOW").read("http://", "/quickTip/saveThumb.json", "POST", "id=" + quickTip.id, "userId=" + pref.getUserId(), "thumbType=THUMBS_UP");
                                quickTipViewHolder.likesLayout.setOnClickListener(null);
                            }
                        });
                    }

                    quickTipViewHolder.titleTextView.setText(quickTip.name);

                    // publishDate is read as a UTC time in ISO form with a literal Z; a parse
                    // failure or missing date leaves the days label untouched.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date oldDate = null;
                    if (quickTip.publishDate != null) {
                        try {
                            oldDate = simpleDateFormat.parse(quickTip.publishDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if (oldDate != null) {
                        Calendar oldCalendar = Calendar.getInstance();
                        oldCalendar.setTime(oldDate);

                        Calendar now = Calendar.getInstance();

                        // Whole days come from integer division of the millisecond gap. 36 hours
                        // gives 129,600,000 / 86,400,000 = 1, shown as Yesterday, and 47 hours
                        // still gives 1. Anything under 24 hours, including a time less than a day
                        // ahead, gives 0 and shows Today.
                        long diff = now.getTimeInMillis() - oldCalendar.getTimeInMillis();
                        long diffOneDay = 1000 * 60 * 60 * 24;
                        long diffDays = diff / diffOneDay;
                        if (diffDays == 0) {
                            quickTipViewHolder.daysAgoTextView.setText("Today");
                        } else if (diffDays == 1) {
                            quickTipViewHolder.daysAgoTextView.setText("Yesterday");
                        } else {
                            quickTipViewHolder.daysAgoTextView.setText(diffDays + " days ago");
                        }
                    }
                    // Only the first preference set is shown as the category; with none, the label
                    // keeps whatever it held.
                    if (quickTip.preferenceSets != null && quickTip.preferenceSets.length > 0) {
                        quickTipViewHolder.categoryTextView.setText(quickTip.preferenceSets[0]);
                    }
                    quickTipViewHolder.summaryTextView.setText(quickTip.summary);
                    // Opening the full tip starts the QuickTipView activity, with the tip body
                    // passed as the URL extra and the id narrowed to int.
                    quickTipViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), QuickTipView.class);
                            intent.putExtra("ID", (int) quickTip.id);
                            intent.putExtra("TITLE", quickTip.name);
                            intent.putExtra("URL", quickTip.body);
                            startActivity(intent);

                        }
                    });

                }
            } else if (holder instanceof ContentPageViewHolder) {
                // Content page cards parse data[0] as ApiContentItem; with no image URL, the
                // product thumbnail drawable is loaded in its place.
                if (itemData.get(position).data != null && itemData.get(position).data.size() > 0) {
                    String json = itemData.get(position).data.get(0);
                    final ApiContentItem contentItem = gson.fromJson(json, ApiContentItem.class);
                    ContentPageViewHolder contentPageViewHolder = (ContentPageViewHolder) holder;
                    if (contentItem.imageUrl != null && contentItem.imageUrl.length() > 0) {
                        String imageUrl = contentItem.imageUrl;
                        if (imageUrl.startsWith("//")) {
                            imageUrl = "http:" + contentItem.imageUrl;
                        }
                        Picasso.get().load(imageUrl)
                                .noFade()
                                .placeholder(R.drawable.evralix_product_thumb)
                                .into(contentPageViewHolder.imageView);
                    } else {
                        Picasso.get().load(R.drawable.evralix_product_thumb)
                                .noFade()
                                .placeholder(R.drawable.evralix_product_thumb)
                                .into(contentPageViewHolder.imageView);
                    }

                    if (contentItem.name != null) {
                        contentPageViewHolder.nameTextView.setText(contentItem.name);
                    }
                    if (contentItem.title != null) {
                        contentPageViewHolder.titleTextView.setText(contentItem.title);
                    }

                    // Both description and summary write the same text view, so when both exist
                    // the summary is the one shown.
                    if (contentItem.description != null ) {
                        contentPageViewHolder.descriptionTextView.setText(contentItem.description);
                    }

                    if (contentItem.summary != null ) {
                        contentPageViewHolder.descriptionTextView.setText(contentItem.summary);
                    }
                    contentPageViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // After 250 ms, opens the content page with whatever the item has: the
                            // id only when positive, the embedded URL taking priority over the
                            // HTML body, and the title when present.
                            new Handler().postDelayed( new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    if (contentItem.id > 0) {
                                        bundle.putLong("id", contentItem.id);
                                    }
                                    if (contentItem.embeddedUrl != null) {
                                        bundle.putString("url", contentItem.embeddedUrl);
                                    } else if (contentItem.htmlBody != null) {
                                        bundle.putString("html", contentItem.htmlBody);
                                    }
                                    if (contentItem.title != null) {
                                        bundle.putString("title", contentItem.title);
                                    }
                                    ((EvraLixActivity) getActivity()).startFragment(FragmentState.CONTENT_PAGE, bundle, true);
                                }
                            }, 250);
                        }
                    });
                }
            } else if (holder instanceof RecipeViewHolder) {
                // Recipe cards parse data[0] as ApiRecipe. The like count comes from ratingStats,
                // and data[1], the liked marker added in deserializeSingleNewsFeedCard, is read
                // only when those stats exist.
                if (itemData.get(position).data != null && itemData.get(position).data.size() > 0) {
                    String json = itemData.get(position).data.get(0);
                    final ApiRecipe recipe = gson.fromJson(json, ApiRecipe.class);
                    String thumbs_up = "0";
                    String rating_status = null;
                    if (recipe.ratingStats != null) {
                        thumbs_up = Integer.toString(recipe.ratingStats.likes);
                        if (itemData.get(position).data.size() > 1) {
                            rating_status = itemData.get(position).data.get(1);
                        }
                    }
                    final RecipeViewHolder recipeViewHolder = (RecipeViewHolder) holder;
                    if (recipe.imageUrl != null && recipe.imageUrl.length() > 0) {
                        String recipeImageUrl = recipe.imageUrl;
                        if (recipeImageUrl.startsWith("//")) {
                            // no protocol
                            recipeImageUrl = "http:" +  recipe.imageUrl;
                        }
                        // replace https with http
                        recipeImageUrl = recipeImageUrl.replace("https:", "http:");
                        Picasso.get().load(recipeImageUrl).into(recipeViewHolder.imageView);
                    } else {
                        Picasso.get().load(R.drawable.evralix_product_thumb).into(recipeViewHolder.imageView);
                    }

                    recipeViewHolder.likesTextView.setText(thumbs_up);

                    // A stored marker fills the heart and removes the listener. Otherwise a tap
                    // fills the heart, posts a RECIPE rating of 1 through MobileAPI_Get, which
                    // gets no callback here and so never reaches processResult, and removes its
                    // own listener.
                    if (rating_status != null && rating_status.length() > 0) {
                        recipeViewHolder.likesImageView.setImageResource(R.drawable.heart_icon_filled);
                        recipeViewHolder.likesLayout.setOnClickListener(null);
                    } else {
                        recipeViewHolder.likesLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                recipeViewHolder.likesImageView.setImageResource(R.drawable.heart_icon_filled);
                                new MobileAPI_Get(getActivity().getApplicationContext())
                                        .execute("http://", "/rating/rateMobile.json", "POST", "id=" + recipe.id,"rating=1", "type=RECIPE");
                                recipeViewHolder.likesLayout.setOnClickListener(null);
                            }
                        });
                    }

                    // Recipes without a title show the fixed word Recipe.
                    if (recipe.title != null) {
                        recipeViewHolder.titleTextView.setText(recipe.title);
                    } else {
                        recipeViewHolder.titleTextView.setText("Recipe");
                    }

                    // Joins the first dietary restriction, health consideration and course, each
                    // followed by ", ", then drops the last two characters. ["Vegan"], none and
                    // ["Dinner"] build "Vegan, Dinner, " and show "Vegan, Dinner". With no tags at
                    // all nothing is written, so the view keeps its earlier text.
                    if (recipe.tags != null) {
                        try {
                            String tags = "";
                            if (recipe.tags.dietaryRestrictions != null) {
                                if (recipe.tags.dietaryRestrictions.length > 0) {
                                    tags += recipe.tags.dietaryRestrictions[0] + ", ";
                                }
                            }
                            if (recipe.tags.healthConsiderations != null) {
                                if (recipe.tags.healthConsiderations.length > 0) {
                                    tags += recipe.tags.healthConsiderations[0] + ", ";
                                }
                            }
                            if (recipe.tags.courses != null) {
                                if (recipe.tags.courses.length > 0) {
                                    tags += recipe.tags.courses[0] + ", ";
                                }
                            }
                            if (tags.length() > 2) {
                                tags = tags.substring(0, tags.length() - 2);
                            }
                            if (tags.length() > 0) {
                                recipeViewHolder.tagsTextView.setText(tags);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Calories arrive as text. A numeric value is rounded to a whole number by
                    // DecimalFormat("#") with half-even rounding, so "245.6" shows 246. Text that
                    // does not parse is shown as received, and a missing value clears the label.
                    if (recipe.recipeNutrition != null && recipe.recipeNutrition.totalCaloriesPerServing != null) {
                        try {
                            double calories = Double.parseDouble(recipe.recipeNutrition.totalCaloriesPerServing);
                            DecimalFormat df = new DecimalFormat("#");
                            recipeViewHolder.caloriesTextView.setText(df.format(calories) + "");
                        } catch (Exception e) {
                            recipeViewHolder.caloriesTextView.setText(recipe.recipeNutrition.totalCaloriesPerServing + "");
                        }
                    } else {
                        recipeViewHolder.caloriesTextView.setText("");
                    }

                    // The recipe fragment receives the whole recipe JSON string and opens after
                    // 250 ms.
                    recipeViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new Handler().postDelayed( new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("jsondata", json);
                                    ((EvraLixActivity) getActivity()).startFragment(FragmentState.RECIPE, bundle, true);
                                }
                            }, 250);
                        }
                    });
                }
            } else if (holder instanceof DesignTileViewHolder) {
                // Design tiles are image-only cards that reuse ApiContentItem. The image is scaled
                // down to fit within 1800 by 1800 pixels, keeping its aspect ratio, and nothing is
                // loaded when there is no image URL.
                if (itemData.get(position).data != null && itemData.get(position).data.size() > 0) {
                    String json = itemData.get(position).data.get(0);
                    final ApiContentItem contentItem = gson.fromJson(json, ApiContentItem.class);

                    final DesignTileViewHolder designTileViewHolder = (DesignTileViewHolder) holder;
                    if (contentItem.imageUrl != null && contentItem.imageUrl.length() > 0) {
                        String imageUrl = contentItem.imageUrl;
                        if (imageUrl.startsWith("//")) {
                            imageUrl = "http:" + contentItem.imageUrl;
                        }
                        Picasso.get().load(imageUrl)
                                .noFade()
                                .resize(1800, 1800).centerInside()
                                .into(designTileViewHolder.imageView);
                    }

                    // navigationUrl holds a keyword that designTileOnClick maps to a screen; tiles
                    // without one get no tap listener.
                    if (contentItem.navigationUrl != null && contentItem.navigationUrl.length() > 0) {
                        designTileViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                designTileOnClick(contentItem.navigationUrl);
                            }
                        });
                    }

                    // The share tap records the tile's image URL, the only data the design tile
                    // dialog uses.
                    designTileViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            designTileShareImageUrl = contentItem.imageUrl;
                            showDesignTileShareDialog();
                        }
                    });

                    // Design tiles show no like count. A like tap fills the heart, posts a content
                    // item thumbs-up under the API_LIKE_TIP code, and removes its own listener.
                    designTileViewHolder.likesTextView.setText("");
                    designTileViewHolder.likesLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            designTileViewHolder.likesImageView.setImageResource(R.drawable.heart_icon_filled);
                            new MobileAPI(NewsFeedFragment.this, API_LIKE_TIP, "NOSHOW").read("http://", "/contentItem/saveThumb.json", "POST", "id=" + contentItem.id, "userId=" + pref.getUserId(), "thumbType=THUMBS_UP");
                            designTileViewHolder.likesLayout.setOnClickListener(null);
                        }
                    });
                }
            } else if (holder instanceof SmartListViewHolder) {
                // A new pager adapter is built from the item's stored JSON on every bind. Page
                // change listeners are cleared before one is added, so a recycled pager does not
                // stack one more listener per bind.
                SmartListViewHolder smartListViewHolder = (SmartListViewHolder) holder;
                smartListViewHolder.viewPager.setAdapter(new SmartListItemPagerAdapter(itemData.get(position).data ,smartListViewHolder, context));
                smartListViewHolder.viewPager.clearOnPageChangeListeners();
                smartListViewHolder.viewPager.addOnPageChangeListener(new ViewPagerOnPageChanged(smartListViewHolder.radioGroup));
                smartListViewHolder.viewPager.setClipToPadding(false);
                smartListViewHolder.viewPager.setPageMargin(pixelWidthMargin);
            } else if (holder instanceof BasketScoringViewHolder) {
                // Basket scoring pages through the products of the first shopping history entry.
                // Any failure, such as an empty array, is caught, and the holder keeps whatever
                // pager it had.
                final BasketScoringViewHolder b = (BasketScoringViewHolder) holder;
                try {
                    ApiShoppingHistory [] sh = gson.fromJson(itemData.get(position).data.get(0), ApiShoppingHistory[].class);
                    List shoppingHistoryList = Arrays.asList(sh[0].products);
                    b.viewPager.setAdapter(new BasketScoringPagerAdapter(shoppingHistoryList, b.radioGroup, pixelWidthMargin, NewsFeedFragment.this));
                    b.viewPager.clearOnPageChangeListeners();
                    b.viewPager.addOnPageChangeListener(new ViewPagerOnPageChanged(b.radioGroup));
                    b.viewPager.setClipToPadding(false);
                    b.viewPager.setPageMargin(pixelWidthMargin);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (holder instanceof FavoritesViewHolder) {
                // Recent ratable cards rebuild their product rows on every bind. Rows are removed
                // first so a recycled holder does not pile up rows from earlier binds. Each entry
                // with a non-null ratable becomes one row that opens its product through
                // loadProduct.
                FavoritesViewHolder favoritesViewHolder = (FavoritesViewHolder) holder;
                ApiRecentRatable[] recentRatables = gson.fromJson(itemData.get(position).data.get(0), ApiRecentRatable[].class);
                if (recentRatables != null && recentRatables.length > 0) {
                    favoritesViewHolder.productContainerLinearLayout.removeAllViews();

                    for (ApiRecentRatable recent : recentRatables) {
                        final ApiRatable r = recent.ratable;
                        if (r != null) {
                            // Rows are inflated without a parent, so their XML layout parameters
                            // are not applied; addView below gives each row the container's
                            // default parameters.
                            RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.row_product_favorite, null);
                            rl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadProduct(r.upc);
                                }
                            });
                            TextView name = (TextView) rl.findViewById(R.id.nutrition_name_text_view);
                            TextView description = (TextView) rl.findViewById(R.id.productDescriptionTextView);
                            ImageView productImage = (ImageView) rl.findViewById(R.id.product_image_view);
                            TextView fitScoreTextView = (TextView) rl.findViewById(R.id.fit_score);
                            ImageView fitBackgroundImageView = (ImageView) rl.findViewById(R.id.fit_background);

                            // Brand and product name are joined by a space, with missing parts as
                            // empty strings, so a product with only the name Oats shows " Oats".
                            String productName = (r.brand_name != null ? r.brand_name : "") + " " + (r.product_name != null ? r.product_name : "");
                            name.setText(productName);
                            if (r.product_description != null) {
                                description.setText(r.product_description);
                            } else {
                                description.setText("");
                            }
                            if (r.imageUrlThumb != null) {
                                String imageUrl = r.imageUrlThumb;
                                if (!imageUrl.startsWith("http:") && !imageUrl.startsWith("https:")) {
                                    imageUrl = "http:" + r.imageUrlThumb;
                                }
                                Picasso.get().load(imageUrl).fit().centerInside().into(productImage);
                            } else {
                                Picasso.get().load(R.drawable.evralix_product_thumb).fit().centerInside().into(productImage);
                            }

                            // Fit score types map to badge drawables looked up by name: high is
                            // green, medium yellow and low red. allergy shows the avoid badge with
                            // no number, and any other type shows the red badge with the score
                            // forced to 0. getIdentifier returns 0 when no drawable has that name.
                            String fitScoreType = recent.fit_score_type;
                            String fitScore = "" + recent.fit_score;
                            int resourceId = 0;
                            if (fitScoreType.equalsIgnoreCase("high")) {
                                resourceId = context.getResources().getIdentifier("green_large2x", "drawable", context.getPackageName());
                            } else if (fitScoreType.equalsIgnoreCase("medium")) {
                                resourceId =
                                        context.getResources().getIdentifier("yellow_large2x", "drawable", context.getPackageName());
                            } else if (fitScoreType.equalsIgnoreCase("low")) {
                                resourceId = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
                            } else if (fitScoreType.equalsIgnoreCase("allergy")) {
                                resourceId = context.getResources().getIdentifier("avoid_large_2x", "drawable", context.getPackageName());
                                fitScore = "";
                            } else {
                                resourceId = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
                                fitScore = "0";
                            }
                            fitScoreTextView.setText(fitScore);
                            fitBackgroundImageView.setImageResource(resourceId);
                            favoritesViewHolder.productContainerLinearLayout.addView(rl);
                        }
                    }
                    // Same whole-day label as the quick tip card, measured from the card date
                    // parsed in deserializeSingleNewsFeedCard; no date gives an empty label.
                    if (itemData.get(position).date != null) {
                        Date date = itemData.get(position).date;
                        Calendar itemCalendar = Calendar.getInstance();
                        itemCalendar.setTime(date);
                        Calendar now = Calendar.getInstance();
                        long diff = now.getTimeInMillis() - itemCalendar.getTimeInMillis();
                        long diffOneDay = 1000 * 60 * 60 * 24;
                        long diffDays = diff / diffOneDay;
                        if (diffDays == 0) {
                            favoritesViewHolder.dateTextView.setText("Today");
                        } else if (diffDays == 1) {
                            favoritesViewHolder.dateTextView.setText("Yesterday");
                        } else {
                            favoritesViewHolder.dateTextView.setText(diffDays + " days ago");
                        }
                    } else {
                        favoritesViewHolder.dateTextView.setText("");
                    }
                    // Opens the favorites screen after 50 ms.
                    favoritesViewHolder.favoritesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new Handler().postDelayed( new Runnable() {
                                @Override
                                public void run() {
                                    ((EvraLixActivity) getActivity()).startFragment(FragmentState.FAVORITES, null, true);
                                }
                            }, 50);

                        }
                    });
                }
            } else if (holder instanceof TrendingRatableViewHolder) {
                // Trending cards use the same row layout and fit score mapping as recent ratables,
                // with a fixed title and description; the date label is set before the rows are
                // built.
                TrendingRatableViewHolder trendingRatableViewHolder = (TrendingRatableViewHolder) holder;

                ApiTrendingRatable[] trendingRatables = gson.fromJson(itemData.get(position).data.get(0), ApiTrendingRatable[].class);

                if (trendingRatables != null && trendingRatables.length > 0) {
                    trendingRatableViewHolder.productContainerLinearLayout.removeAllViews();
                    trendingRatableViewHolder.titleTextView.setText("Trending");
                    trendingRatableViewHolder.descriptionTextView.setText(R.string.trending_description);
                    if (itemData.get(position).date != null) {
                        Date date = itemData.get(position).date;
                        Calendar itemCalendar = Calendar.getInstance();
                        itemCalendar.setTime(date);
                        Calendar now = Calendar.getInstance();
                        long diff = now.getTimeInMillis() - itemCalendar.getTimeInMillis();
                        long diffOneDay = 1000 * 60 * 60 * 24;
                        long diffDays = diff / diffOneDay;
                        if (diffDays == 0) {
                            trendingRatableViewHolder.dateTextView.setText("Today");
                        } else if (diffDays == 1) {
                            trendingRatableViewHolder.dateTextView.setText("Yesterday");
                        } else {
                            trendingRatableViewHolder.dateTextView.setText(diffDays + " days ago");
                        }
                    } else {
                        trendingRatableViewHolder.dateTextView.setText("");
                    }
                    for (ApiTrendingRatable recent : trendingRatables) {
                        final ApiRatable r = recent.ratable;
                        if (r != null) {
                            RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.row_product_favorite, null);
                            rl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadProduct(r.upc);
                                }
                            });
                            TextView name = (TextView) rl.findViewById(R.id.nutrition_name_text_view);
                            TextView description = (TextView) rl.findViewById(R.id.productDescriptionTextView);
                            ImageView productImage = (ImageView) rl.findViewById(R.id.product_image_view);
                            TextView fitScoreTextView = (TextView) rl.findViewById(R.id.fit_score);
                            ImageView fitBackgroundImageView = (ImageView) rl.findViewById(R.id.fit_background);

                            String productName = (r.brand_name != null ? r.brand_name : "") + " " + (r.product_name != null ? r.product_name : "");
                            name.setText(productName);
                            if (r.product_description != null) {
                                description.setText(r.product_description);
                            } else {
                                description.setText("");
                            }
                            if (r.imageUrlThumb != null) {
                                String imageUrl = r.imageUrlThumb;
                                if (!imageUrl.startsWith("http:") && !imageUrl.startsWith("https:")) {
                                    imageUrl = "http:" + r.imageUrlThumb;
                                }
                                Picasso.get().load(imageUrl).fit().centerInside().into(productImage);
                            } else {
                                Picasso.get().load(R.drawable.evralix_product_thumb).fit().centerInside().into(productImage);
                            }

                            String fitScoreType = recent.fit_score_type;
                            String fitScore = "" + recent.fit_score;
                            int resourceId;
                            if (fitScoreType.equalsIgnoreCase("high")) {
                                resourceId = context.getResources().getIdentifier("green_large2x", "drawable", context.getPackageName());
                            } else if (fitScoreType.equalsIgnoreCase("medium")) {
                                resourceId =
                                        context.getResources().getIdentifier("yellow_large2x", "drawable", context.getPackageName());
                            } else if (fitScoreType.equalsIgnoreCase("low")) {
                                resourceId = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
                            }  else if (fitScoreType.equalsIgnoreCase("allergy")) {
                                resourceId = context.getResources().getIdentifier("avoid_large_2x", "drawable", context.getPackageName());
                                fitScore = "";
                            } else {
                                resourceId = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
                                fitScore = "0";
                            }
                            fitScoreTextView.setText(fitScore);
                            fitBackgroundImageView.setImageResource(resourceId);
                            trendingRatableViewHolder.productContainerLinearLayout.addView(rl);
                        }
                    }
                }
            } else if (holder instanceof BasketTrackingViewHolder) {
                // data[0] is the summary array, and its first object is passed as well. A data
                // size above one means the summary marker was stored, which becomes the flag for
                // BasketTrackingPagerAdapter. A JSON error, such as an empty array, is caught and
                // leaves the holder unbound.
                BasketTrackingViewHolder basketTrackingViewHolder = (BasketTrackingViewHolder) holder;
                try {
                    if (itemData.get(position).data.get(0) != null) {
                        String historyInfo = itemData.get(position).data.get(0);
                        JSONArray jo = new JSONArray(historyInfo);

                        JSONObject historyObj = jo.getJSONObject(0);
                        boolean sh = false;
                        if (itemData.get(position).data.size() > 1) sh = true;
                        basketTrackingViewHolder.viewPager.setAdapter(new BasketTrackingPagerAdapter(historyInfo, historyObj, basketTrackingViewHolder.radioGroup, sh, NewsFeedFragment.this));
                        basketTrackingViewHolder.viewPager.clearOnPageChangeListeners();
                        basketTrackingViewHolder.viewPager.addOnPageChangeListener(new ViewPagerOnPageChanged(basketTrackingViewHolder.radioGroup));
                        basketTrackingViewHolder.viewPager.setClipToPadding(false);
                        basketTrackingViewHolder.viewPager.setPageMargin(pixelWidthMargin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (holder instanceof  NotificationViewHolder) {
                // The notification card shows only the first notification, with a badge counting
                // all of them.
                final NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
                if (notificationItemData != null && notificationItemData.size() > 0 && notificationItemData.get(0) != null) {
                    final NotificationItem item = notificationItemData.get(0);
                    notificationViewHolder.descriptionTextView.setText(item.text);
                    notificationViewHolder.nameTextView.setText(item.name);
                    notificationViewHolder.badgeTextView.setText("" + notificationItemData.size());

                    // Closing slides the card out and removes the first entry from
                    // notificationItemData, which is also the fragment's notificationItems. It
                    // then tells the server, sending the outer event id stored as notificationId.
                    // The delayed notifyItemChanged rebinds position 0 after 250 ms, so the next
                    // notification appears once the slide has run. When the list becomes empty,
                    // getItemCount no longer counts the row.
                    notificationViewHolder.closeRelativeLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (notificationItemData.size() > 0) {
                                Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.animation_left_slide);
                                notificationViewHolder.layout.startAnimation(slide);
                                notificationItemData.remove(0);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyItemChanged(0);
                                    }
                                }, 250);
                                new MobileAPI(NewsFeedFragment.this, API_DISMISS_NOTIFICATION, "NOSHOW").read("http://", "/engagement/dismissEvent?id=" + item.notificationId);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Picks the icon for each notification type. HEALTH_NEWS keeps 0, and 0 hides
                    // the icon with INVISIBLE so its space stays in the layout. HOME shares the
                    // profile icon.
                    int notificationIconResourceId =  0;
                    switch (item.itemType) {
                        case MISSION:
                            notificationIconResourceId = R.drawable.missions_white;
                            break;
                        case CONTENT_ITEM:
                            notificationIconResourceId = R.drawable.favorites_white;
                            break;
                        case CONNECT_STORE:
                            notificationIconResourceId = R.drawable.grocerypurchases_white;
                            break;
                        case FEATURE_HIGHLIGHT:
                            notificationIconResourceId = R.drawable.smartlists_white;
                            break;
                        case HEALTH_NEWS:
                            notificationIconResourceId = 0;
                            break;
                        case QUICK_TIP:
                           notificationIconResourceId = R.drawable.quicktips_white;
                            break;
                        case HOME:
                        case PROFILE:
                            notificationIconResourceId = R.drawable.profile_icon_white;
                            break;
                        case LINKED_PROFILE:
                            notificationIconResourceId = R.drawable.linked_profile_icon_white;
                            break;
                        case LIST:
                            notificationIconResourceId = R.drawable.favorites_white;
                            break;
                        case SETTINGS:
                            notificationIconResourceId = R.drawable.settings_white;
                            break;
                        case SHOPPING_HISTORY:
                            notificationIconResourceId = R.drawable.grocerypurchases_white;
                            break;
                    }
                    if (notificationIconResourceId > 0)  {
                        Picasso.get().load(notificationIconResourceId).noFade().into(notificationViewHolder.imageView);
                        notificationViewHolder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        notificationViewHolder.imageView.setVisibility(View.INVISIBLE);
                    }
                    // A tap on the card runs notificationOnClick for the first notification.
                    notificationViewHolder.cardRelativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notificationOnClick(item);
                        }
                    });
                }
            }
        }
        /**
         * Maps a design tile's navigation keyword, case-insensitively, to a screen; several
         * keywords share a target, such as receipt and receipt_upload. Receipt and scanner
         * launches start at once, fragment switches happen after 50 ms, and empty or unknown
         * keywords do nothing.
         */
        private void designTileOnClick (final String navItem) {
            Handler handler = new Handler();

            if (navItem != null && navItem.length() > 0) {
                if (navItem.equalsIgnoreCase("receipt") || navItem.equalsIgnoreCase("receipt_upload")) {
                    ((HomePage) getActivity()).startReceiptScannerActivity();
                } else if (navItem.equalsIgnoreCase("shopping_history") || navItem.equalsIgnoreCase("grocery_purchases") || navItem.equalsIgnoreCase("my_purchases")) {
                    handler.postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            ((EvraLixActivity) getActivity()).startFragment(FragmentState.GROCERY_PURCHASES, null, true);
                        }
                    }, 50);
                } else if (navItem.equalsIgnoreCase("connect_store")) {
                    handler.postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            ((EvraLixActivity) getActivity()).startFragment(FragmentState.SETTINGS_CONNECTED_STORES, null, true);
                        }
                    }, 50);
                } else if (navItem.equalsIgnoreCase("favorites")) {
                    handler.postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            ((EvraLixActivity) getActivity()).startFragment(FragmentState.FAVORITES, null, true);
                        }
                    }, 50);
                } else if (navItem.equalsIgnoreCase("scan") || navItem.equalsIgnoreCase("barcode")) {
                    ((HomePage) getActivity()).launchScanner();
                } else if (navItem.equalsIgnoreCase("profile")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((EvraLixActivity) getActivity()).startFragment(FragmentState.PROFILE, null, true);
                        }
                    },50);
                }
            }
        }
        /**
         * Routes a notification tap by its type. MISSION, HEALTH_NEWS and QUICK_TIP do nothing,
         * and HOME posts an empty runnable. FEATURE_HIGHLIGHT passes detailsId, narrowed to int,
         * straight to the host, and the remaining types switch fragments after 250 ms. A null type
         * does nothing.
         */
        private void notificationOnClick (NotificationItem item) {
            Handler handler = new Handler();
            if (item.itemType != null) {
                switch (item.itemType) {
                    case SHOPPING_HISTORY:
                        // Move to grocery purchases
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                ((EvraLixActivity) getActivity()).hideNavBar();
                                ((EvraLixActivity) getActivity()).startFragment(FragmentState.GROCERY_PURCHASES, null, true);
                            }
                        }, 250);
                        break;
                    case FEATURE_HIGHLIGHT:
                        ((HomePage) getActivity()).showFeatureHighlight((int) item.detailsId);
                        break;
                    case LIST:
                        // Move to favorites
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                ((EvraLixActivity) getActivity()).startFragment(FragmentState.FAVORITES, null, true);
                            }
                        }, 250);

                        break;
                    case MISSION:
                        break;
                    case PROFILE:
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                ((EvraLixActivity) getActivity()).startFragment(FragmentState.PROFILE_EDIT, null, true);
                            }
                        }, 250);

                        break;
                    case HEALTH_NEWS:
                        break;
                    case HOME:
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                // Navigate to home, do nothing as we are home.
                            }
                        }, 250);

                        break;
                    case LINKED_PROFILE:
                        // Move to linked profile
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                ((EvraLixActivity) getActivity()).startFragment(FragmentState.PROFILE, null, true);
                            }
                        }, 250);

                        break;
                    case SETTINGS:
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                ((EvraLixActivity) getActivity()).startFragment(FragmentState.SETTINGS, null, true);
                            }
                        }, 250);

                        break;
                    case QUICK_TIP:
                        break;
                    case CONNECT_STORE:
                        handler.postDelayed( new Runnable() {
                            @Override
                            public void run() {
                                ((EvraLixActivity) getActivity()).hideNavBar();
                                ((EvraLixActivity) getActivity()).startFragment(FragmentState.SETTINGS_CONNECTED_STORES, null, true);
                            }
                        }, 250);

                }

            }
        }

        /**
         * Opens a smart list product page. The constructor also writes selectedUPC, so each page
         * instantiation overwrites it. onClick sets it again so the GO_TO_PRODUCT result is paired
         * with the tapped product rather than with the last page built.
         */
        public class ProductViewOnClickListener implements View.OnClickListener {
            private String upc;
            private ImageView imageView;

            public ProductViewOnClickListener(String upc, ImageView imageView) {
                this.upc = upc;
                selectedUPC = upc;
                this.imageView = imageView;
            }
            @Override
            public void onClick(View view) {
                // Empty or null barcodes are ignored, so pages without one do not navigate.
                if (upc != null && upc.length() > 0) {
                    selectedUPC = upc;
                    new MobileAPI(NewsFeedFragment.this, GO_TO_PRODUCT, "Loading product...", Boolean.TRUE, "SWProduct")
                            .read("http://", "/product/show/" + upc + "?format=json" + User.getInstance().getApiFamilyString());
                }
            }
        }

        /**
         * Pager adapter for one smart list card. Products from all categories are flattened in
         * order into one page list, and every page shows the list's name as its title.
         */
        public class SmartListItemPagerAdapter extends PagerAdapter {
            private SmartListViewHolder holder;
            private Context mContext;
            private ArrayList<ApiSmartListItemProduct> products = new ArrayList<>();
            private String title;

            public SmartListItemPagerAdapter(ArrayList<String> productsJsonArray, SmartListViewHolder holder, Context context) {
                products = new ArrayList<>();
                // Parses the single JSON string stored as data[0] by deserializeSingleNewsFeedCard
                // or the API_SMART_LIST branch; null categories or product arrays are skipped.
                ApiSmartList smartList = gson.fromJson(productsJsonArray.get(0), ApiSmartList.class);
                if (smartList != null && smartList.categoryCounts != null) {
                    for (int i = 0; i < smartList.categoryCounts.length; i++) {
                        if (smartList.categoryCounts[i] != null && smartList.categoryCounts[i].products != null) {
                            for (ApiSmartListItemProduct l : smartList.categoryCounts[i].products) {
                                products.add(l);
                            }
                        }
                    }
                }
                mContext = context;
                this.holder = holder;
                title = smartList.name;
                // The dot count is the product count; only ten dots exist, so more products leave
                // all ten shown.
                setupRadioButtonsForViewPager(holder.radioGroup, products.size());

            }

            /**
             * Shows all ten dots, then hides those past buttonCount: 3 leaves the first three
             * visible, and 10 or more matches no case, so all ten stay. Every button id must exist
             * in the group, since the visibility loop calls each found view.
             */
            private void setupRadioButtonsForViewPager(RadioGroup radioGroup, int buttonCount) {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.radioButton);
                RadioButton radioButton2 = (RadioButton) radioGroup.findViewById(R.id.radioButton2);
                RadioButton radioButton3 = (RadioButton) radioGroup.findViewById(R.id.radioButton3);
                RadioButton radioButton4 = (RadioButton) radioGroup.findViewById(R.id.radioButton4);
                RadioButton radioButton5 = (RadioButton) radioGroup.findViewById(R.id.radioButton5);
                RadioButton radioButton6 = (RadioButton) radioGroup.findViewById(R.id.radioButton6);
                RadioButton radioButton7 = (RadioButton) radioGroup.findViewById(R.id.radioButton7);
                RadioButton radioButton8 = (RadioButton) radioGroup.findViewById(R.id.radioButton8);
                RadioButton radioButton9 = (RadioButton) radioGroup.findViewById(R.id.radioButton9);
                RadioButton radioButton10 = (RadioButton) radioGroup.findViewById(R.id.radioButton10);
                for (RadioButton button : new RadioButton[]{radioButton, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6, radioButton7, radioButton8, radioButton9, radioButton10}) {
                    button.setVisibility(View.VISIBLE);
                }
                switch (buttonCount) {
                    case 0:
                        radioButton.setVisibility(View.GONE);
                        radioButton2.setVisibility(View.GONE);
                        radioButton3.setVisibility(View.GONE);
                        radioButton4.setVisibility(View.GONE);
                        radioButton5.setVisibility(View.GONE);
                        radioButton6.setVisibility(View.GONE);
                        radioButton7.setVisibility(View.GONE);
                        radioButton8.setVisibility(View.GONE);
                        radioButton9.setVisibility(View.GONE);
                        radioButton10.setVisibility(View.GONE);
                        break;
                    case 1:
                        radioButton2.setVisibility(View.GONE);
                        radioButton3.setVisibility(View.GONE);
                        radioButton4.setVisibility(View.GONE);
                        radioButton5.setVisibility(View.GONE);
                        radioButton6.setVisibility(View.GONE);
                        radioButton7.setVisibility(View.GONE);
                        radioButton8.setVisibility(View.GONE);
                        radioButton9.setVisibility(View.GONE);
                        radioButton10.setVisibility(View.GONE);
                        break;
                    case 2:
                        radioButton3.setVisibility(View.GONE);
                        radioButton4.setVisibility(View.GONE);
                        radioButton5.setVisibility(View.GONE);
                        radioButton6.setVisibility(View.GONE);
                        radioButton7.setVisibility(View.GONE);
                        radioButton8.setVisibility(View.GONE);
                        radioButton9.setVisibility(View.GONE);
                        radioButton10.setVisibility(View.GONE);
                        break;
                    case 3:
                        radioButton4.setVisibility(View.GONE);
                        radioButton5.setVisibility(View.GONE);
                        radioButton6.setVisibility(View.GONE);
                        radioButton7.setVisibility(View.GONE);
                        radioButton8.setVisibility(View.GONE);
                        radioButton9.setVisibility(View.GONE);
                        radioButton10.setVisibility(View.GONE);
                        break;
                    case 4:
                        radioButton5.setVisibility(View.GONE);
                        radioButton6.setVisibility(View.GONE);
                        radioButton7.setVisibility(View.GONE);
                        radioButton8.setVisibility(View.GONE);
                        radioButton9.setVisibility(View.GONE);
                        radioButton10.setVisibility(View.GONE);
                        break;
                    case 5:
                        radioButton6.setVisibility(View.GONE);
                        radioButton7.setVisibility(View.GONE);
                        radioButton8.setVisibility(View.GONE);
                        radioButton9.setVisibility(View.GONE);
                        radioButton10.setVisibility(View.GONE);
                        break;
                    case 6:
                        radioButton7.setVisibility(View.GONE);
                        radioButton8.setVisibility(View.GONE);
                        radioButton9.setVisibility(View.GONE);
                        radioButton10.setVisibility(View.GONE);
                        break;
                    case 7:
                        radioButton8.setVisibility(View.GONE);
                        radioButton9.setVisibility(View.GONE);
                        radioButton10.setVisibility(View.GONE);
                        break;
                    case 8:
                        radioButton9.setVisibility(View.GONE);
                        radioButton10.setVisibility(View.GONE);
                        break;
                    case 9:
                        radioButton10.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public int getCount() {
                return products.size();
            }

            @Override
            public float getPageWidth(int position) {
                // Each page takes 90 percent of the pager width, so the edge of the next product
                // shows.
                return 0.9f;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so matching is by
                // identity.
                return view == object;
            }

            /**
             * Builds one product page from the card_smart_list layout. PagerAdapter expects
             * instantiateItem to add the page view itself and return its key, and destroyItem
             * removes the view in the same way.
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ViewGroup itemView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.card_smart_list, container, false);
                final TextView textView = (TextView) itemView.findViewById(R.id.smartListTitle);
                final TextView productNameTextView = (TextView) itemView.findViewById(R.id.nutrition_name_text_view);
                final TextView productDescriptionTextView = (TextView) itemView.findViewById(R.id.productDescriptionTextView);
                final LinearLayout storesLayout = (LinearLayout) itemView.findViewById(R.id.storesLayout);
                final ImageView productImageView = (ImageView) itemView.findViewById(R.id.productImage);
                final ImageView fitBackground = (ImageView) itemView.findViewById(R.id.fit_background);
                final TextView fitScoreTextView = (TextView) itemView.findViewById(R.id.fit_score);
                final ImageView heartImageView = (ImageView) itemView.findViewById(R.id.heartImageView);
                final TextView likesTextView = (TextView) itemView.findViewById(R.id.likesTextView);
                final LinearLayout shareLayout = (LinearLayout) itemView.findViewById(R.id.shareLayout);
                final RelativeLayout likesLayout = (RelativeLayout) itemView.findViewById(R.id.likesLayout);

                // The likes label is set only when rating stats exist; the add-to-list handler
                // below parses that label back as an integer.
                final ApiSmartListItemProduct product = products.get(position);
                final long id = product.id;
                final String upc = product.upc;
                textView.setText(title);
                productNameTextView.setText(product.brand_name + " " + product.product_name);
                productDescriptionTextView.setText(product.product_description);
                if (product.rating_stats != null) {
                    likesTextView.setText("" + product.rating_stats.likes);
                }

                // The larger image is derived by renaming the thumbnail: "p/123_thumb.png" becomes
                // "p/123_full.jpg", and a URL without that suffix is used unchanged.
                String imageUrlThumb = product.imageUrlThumb;
                String imageUrlFull = product.imageUrlThumb;
                if (imageUrlThumb != null) {
                    imageUrlFull = imageUrlThumb.replace("_thumb.png", "_full.jpg");
                }

                Picasso.get().load(imageUrlFull)
                        .noFade()
                        .placeholder(R.drawable.evralix_product_thumb)
                        .into(productImageView);
                itemView.setOnClickListener(new ProductViewOnClickListener(upc, productImageView));

                // Same badge mapping as the ratable rows, except that the badge is loaded through
                // Picasso fitted to the view and the resource id is also stored as the view's tag.
                final String fitScoreType = product.fit_score_type;
                String imageSwitch = fitScoreType;
                String fitScoreValue = Integer.toString(product.fit_score);
                int resourceId;
                if (imageSwitch.equalsIgnoreCase("high")) {
                    resourceId = context.getResources().getIdentifier("green_large2x", "drawable", context.getPackageName());
                } else if (imageSwitch.equalsIgnoreCase("medium")) {
                    resourceId = context.getResources().getIdentifier("yellow_large2x", "drawable", context.getPackageName());
                } else if (imageSwitch.equalsIgnoreCase("low")) {
                    resourceId = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
                } else if (imageSwitch.equalsIgnoreCase("allergy")) {
                    resourceId = context.getResources().getIdentifier("avoid_large_2x", "drawable", context.getPackageName());
                    fitScoreValue = "";
                } else {
                    resourceId = context.getResources().getIdentifier("red_large2x", "drawable", context.getPackageName());
                    fitScoreValue = "0";
                }

                fitBackground.setTag(Integer.toString(resourceId));
                Picasso.get().load(resourceId).fit().into(fitBackground);
                fitScoreTextView.setText(fitScoreValue);

                // The share tap copies this page's product into the fragment's share fields, then
                // opens the product share dialog, which reads them.
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareProductName = productNameTextView.getText().toString();
                        shareFitScoreType = fitScoreType;
                        shareBarcode = product.upc;
                        shareProductId = "" + id;
                        shareImageUrl = product.imageUrlThumb;
                        shareDialogOnClick();
                    }
                });

                // True when the product can still be added to the shopping list
                boolean isInList = true;
                // Only products with a positive id are checked against the user's shopping list; a
                // product already in it gets a filled heart and no add listener.
                if (id > 0) {
                    isInList = User.getInstance().isProductInShoppingList(id);
                    if (isInList) {
                        isInList = false;
                        heartImageView.setImageResource(R.drawable.heart_icon_filled);
                    } else {
                        isInList = true;
                    }
                }
                if (isInList) {
                    likesLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A stored list id of 0 means no list is chosen yet. The lists are
                            // fetched, and the one named shopping list, matched
                            // case-insensitively, becomes the stored id. This same onClick then
                            // runs again if the fragment is still added and an id was found, so
                            // the add happens on that second pass. If no such list exists, the tap
                            // does nothing more.
                            Pref pref = new Pref(context);
                            Long selectedList = pref.getShoppingListID();
                            if (selectedList == 0) {
                                new MobileAPI_Get(getActivity().getApplicationContext()) {
                                    @Override
                                    protected void onPostExecute(String json) {
                                        try {
                                            ShoppingLists shoppingLists = new Gson().fromJson(json, ShoppingLists.class);
                                            if (shoppingLists != null && shoppingLists.lists != null) {
                                                String shoppingListName = "shopping list";
                                                for (int i = 0; i < shoppingLists.lists.length; i++) {
                                                    if (shoppingLists.lists[i].name.equalsIgnoreCase(shoppingListName)) {
                                                        pref.setShoppingListID(shoppingLists.lists[i].id);
                                                        Log.v("evralix", "Shopping list id set from API! : " + pref.getShoppingListID());
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (isAdded() && pref.getShoppingListID() > 0) {
                                            onClick(view);
                                        }
                                    }
                                }.execute("http://", "/list/listMobile.json");
                                return;
                            }

                            // Adds the product to the stored list and records a rating of 1 in two
                            // separate requests. It then fills the heart, drops the listener so
                            // one page adds only once, and shows a toast.
                            if (selectedList > 0) {
                                new MobileAPI_Get(getActivity().getApplicationContext()).execute("http://","/list/addProductMobile/" + selectedList + ".json", "POST", "productId=" + id);
                                new MobileAPI_Get(getActivity().getApplicationContext()).execute("http://","/rating/rateMobile.json", "POST", "productId=" + id, "rating=1");
                                ImageView heart = (ImageView) view.findViewById(R.id.heartImageView);
                                heart.setImageResource(R.drawable.heart_icon_filled);
                                likesLayout.setOnClickListener(null);
                                // The like label is parsed back as a number to show the new count,
                                // so 12 becomes 13.
                                likesTextView.setText("" + (Integer.parseInt(likesTextView.getText().toString()) + 1));
                                Toast.makeText(getActivity(), "Added product to List!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                container.addView(itemView);
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        }

    }

    /**
     * Product share dialog. It cannot be dismissed by touching outside, both close controls
     * dismiss it, and each share action dismisses it before running. Email and SMS hand the share
     * fields to SocialShareManager; failures are only logged.
     */
    public void shareDialogOnClick() {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_product_share);

        ImageButton imageButtonClose = (ImageButton) dialog.findViewById(R.id.imageButtonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView textButtonClose = (TextView) dialog.findViewById(R.id.textButtonClose);
        textButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // FaceBook button has no action here
        ImageView TAF_FaceBook = dialog.findViewById(R.id.TAF_FaceBook);

        // Set on click listener for Email
        ImageView TAF_Email = dialog.findViewById(R.id.TAF_Email);
        TAF_Email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    new SocialShareManager().generateProductEmailIntent(shareProductId, shareProductName, shareFitScoreType, shareImageUrl, shareBarcode, getActivity());
                } catch (Exception c) { Log.d("SWA", "CATCH-TAF_Email"); }
            }
        });

        // Set on click listener for SMS Messaging
        ImageView TAF_SMS = dialog.findViewById(R.id.TAF_SMS);
        TAF_SMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                   new SocialShareManager().generateProductSMSIntent(shareProductId, shareProductName, shareFitScoreType, shareImageUrl, shareBarcode, getActivity());
                } catch (Exception c) { Log.d("SWA", "CATCH-TAF_SMS"); }
            }
        });
        // Set on click listener for Twitter
        ImageView TAF_Twitter = dialog.findViewById(R.id.TAF_twitter);
        // The TAF_twitter button builds its post from the same share fields through postToTwitter.
        TAF_Twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    postToTwitter();
                } catch (Exception c) { Log.d("SWA", "CATCH-TAF_FaceBook"); }
            }
        });
        dialog.show();
    }
    private void postToTwitter(){
        getTwitterPostParams();
    }
    /**
     * These AsyncResponse callbacks have empty bodies, so sign-in, timeout, connection and server
     * signals produce nothing in this fragment.
     */
    @Override
    public void gotoSignIn() {

    }

    @Override
    public void displayTimeoutDialog() {

    }

    @Override
    public void displayConnectionDialog() {

    }

    @Override
    public void displayServerDialog() {

    }

    /**
     * Builds the post fields from the share fields. The fit wording maps low to weak, medium to
     * medium and high to strong, keeps allergy, and turns any other type into medium. Names longer
     * than 20 characters are cut to their first 20 plus "...", so a 25-character name posts as 23
     * characters.
     */
    private HashMap<String, String> getTwitterPostParams(){
        // Wording of the fit score used in the post text
        String facebookFitScoreType = "allergy";
        if (shareFitScoreType.equalsIgnoreCase("low")){
            facebookFitScoreType = "weak";
        } else if (shareFitScoreType.equalsIgnoreCase("medium")) {
            facebookFitScoreType = "medium";
        } else if (shareFitScoreType.equalsIgnoreCase("high")) {
            facebookFitScoreType = "strong";
        } else if (!shareFitScoreType.equalsIgnoreCase("allergy")){
            facebookFitScoreType = "medium";
        }

        String firstPostTitle = shareProductName;
        if(shareProductName!=null && shareProductName.length()>20) firstPostTitle = shareProductName.substring(0,20)+"...";
        String secondPostTitle = firstPostTitle+" is a "+facebookFitScoreType+" match for me. Get the @EvraLix app to eat better and earn rewards!";
        HashMap<String, String> twitterPost = new HashMap<String, String>();
        twitterPost.put("name", shareProductName);
        twitterPost.put("text", secondPostTitle);

        String evraLixProductShareUrl = "http://www.store-site.example/pr/"+shareBarcode+"/1/2";
        twitterPost.put("url", evraLixProductShareUrl);
        twitterPost.put("picture", shareImageUrl);
        return twitterPost;
    }

    /**
     * Share dialog for a design tile, built on the product share layout. Email and SMS pass only
     * designTileShareImageUrl to SocialShareManager. The TAF_FaceBook button builds its post
     * through postDesignTileToFacebook and leaves the dialog open.
     */
    public void showDesignTileShareDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_product_share);

        ImageButton imageButtonClose = (ImageButton) dialog.findViewById(R.id.imageButtonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView textButtonClose = (TextView) dialog.findViewById(R.id.textButtonClose);
        textButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Set on click listener for FaceBook
        ImageView TAF_FaceBook = dialog.findViewById(R.id.TAF_FaceBook);
        TAF_FaceBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postDesignTileToFacebook();
            }
        });

        // Set on click listener for Email
        ImageView TAF_Email = dialog.findViewById(R.id.TAF_Email);
        TAF_Email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    new SocialShareManager().generateDesignTileEmailIntent(designTileShareImageUrl, getActivity());
                } catch (Exception c) {
                    Log.d("SWA", "CATCH-TAF_Email");
                    c.printStackTrace();
                }
            }
        });

        // Set on click listener for SMS Messaging
        ImageView TAF_SMS = dialog.findViewById(R.id.TAF_SMS);
        TAF_SMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    new SocialShareManager().generateDesignTileSmsIntent(designTileShareImageUrl, getActivity());
                } catch (Exception c) { Log.d("SWA", "CATCH-TAF_SMS"); }
            }
        });

        dialog.show();
    }

    /**
     * Share dialog for a quick tip, on the same layout. Email and SMS pass the quick tip fields
     * set by the card's share tap, and the TAF_FaceBook button only dismisses the dialog.
     */
    public void showQuickTipShareDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_product_share);

        ImageButton imageButtonClose = (ImageButton) dialog.findViewById(R.id.imageButtonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView textButtonClose = (TextView) dialog.findViewById(R.id.textButtonClose);
        textButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Set on click listener for FaceBook
        ImageView TAF_FaceBook = dialog.findViewById(R.id.TAF_FaceBook);
        TAF_FaceBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // Set on click listener for Email
        ImageView TAF_Email = dialog.findViewById(R.id.TAF_Email);
        TAF_Email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    new SocialShareManager().generateQuickTipEmailIntent(quickTipId, quickTipTitle, quickTipText, quickTipImageUrl, getActivity());
                } catch (Exception c) {
                    Log.d("SWA", "CATCH-TAF_Email");
                    c.printStackTrace();
                }
            }
        });

        // Set on click listener for SMS Messaging
        ImageView TAF_SMS = dialog.findViewById(R.id.TAF_SMS);
        TAF_SMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    new SocialShareManager().generateQuickTipSMSIntent(quickTipId, quickTipTitle, quickTipText, quickTipImageUrl, getActivity());
                } catch (Exception c) { Log.d("SWA", "CATCH-TAF_SMS"); }
            }
        });

        // Set on click listener for Twitter
        ImageView TAF_twitter = dialog.findViewById(R.id.TAF_twitter);
        TAF_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    postToTwitter();
                } catch (Exception c) { Log.d("SWA", "CATCH-TAF_Twitter"); }
            }
        });

        dialog.show();
    }

    /**
     * Builds the design tile post with fixed wording; the tile image URL serves as both the
     * picture and the link.
     */
    public void postDesignTileToFacebook(){
        String firstPostTitle = "Check out this image from Evralix";
        String secondPostContent = "An image from EvraLix";
        HashMap<String, String> facebookPost = new HashMap<String, String>();
        facebookPost.put("name", firstPostTitle);
        facebookPost.put("text", secondPostContent);
        facebookPost.put("picture", designTileShareImageUrl);

        String evraLixProductShareUrl = designTileShareImageUrl;
        facebookPost.put("url", evraLixProductShareUrl);
    }
}
