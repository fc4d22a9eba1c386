/*
 * Shows a product's quick facts: rows of wanted, unwanted and avoided attributes, a two-column
 * grid of alternative products, and the product's comment thread, with a way to post new comments.
 * init packs the caller's values into the argument Bundle, onCreateView builds the shared helpers,
 * and onViewCreated reads the arguments, wires the buttons, fills the grid and any preloaded
 * comments, then requests the preference data. Every network reply comes back through
 * processResult and is routed by the step code handed to each MobileAPI, so each request's code
 * needs a matching branch there. Posting runs as a chain of replies: the screen name is checked or
 * set, the input dialog opens, a photo can be added through the permission checks and the picture
 * activity, a thread is created if none exists, and the post is sent; textCache and imageUrlCache
 * carry the pending comment between these steps.
 */
package com.evralix.shopwellandroid.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.chat.ChatTakePictureActivity;
import com.evralix.shopwellandroid.models.ApiChatItem;
import com.evralix.shopwellandroid.models.ApiChatThread;
import com.evralix.shopwellandroid.models.ApiChatTopic;
import com.evralix.shopwellandroid.models.ApiPersona;
import com.evralix.shopwellandroid.models.ChatMessage;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.SocialShareManager;
import com.evralix.shopwellandroid.util.User;
import com.evralix.shopwellandroid.util.cardview.TradeUpsRecyclerAdapter;
import com.evralix.shopwellandroid.util.customviews.CustomScrollView;
import com.evralix.shopwellandroid.util.listadapter.ProductChatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

/**
 * Acts as the AsyncResponse for every MobileAPI it creates, so all replies, whatever their step
 * code, arrive in processResult below.
 */
public class QuickFactsFragment extends Fragment implements AsyncResponse {
    /**
     * Assigned in onCreateView from getContext(), so it is null before the view is created;
     * dialogs, toasts and Pref all use it.
     */
    public Context context;
    /**
     * Set only by init and never saved in the Bundle, so a fragment rebuilt by the framework has
     * null here; the up-arrow handler checks for that.
     */
    public CustomScrollView productFragmentScrollView;
    /**
     * Holds the comment input dialog built by openCommentDialog so that startTakePictureActivity
     * can dismiss it before the camera screen opens.
     */
    private Dialog dialog;
    private RecyclerView.Adapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private LinearLayout wantsLayout, dontWantsLayout;
    /**
     * Step code for the alternative-product lookup; the matching branch in processResult compares
     * against the same literal 172893.
     */
    private final int GO_TO_TRADEUP = 172893;
    private RelativeLayout layout;
    private TextView firstCommentTextView;
    private LinearLayoutManager chatLLM;
    private RecyclerView recyclerView;
    private MobileAPI mobileApi;
    private TextView betterOptionsTextView, showMoreTextView;
    private FragmentManager fm;
    private LayoutInflater inflater;
    private HashMap<Integer, Integer> itemHeight;
    private String productDetailJsonStr;
    private int sumHeight;
    /**
     * Hold a comment while the app waits on a reply: sendMessage stores both before creating a
     * thread, and the camera icon stores the typed text so onActivityResult can put it back in the
     * dialog.
     */
    private String imageUrlCache, textCache;
    private boolean shouldShowBetterOptionsText = true;
    private String shareBarcode, shareId, shareImageUrl,
            shareFitScoreType, shareProductName;
    private RecyclerView messagesContainer;
    private Gson gson;
    private TextView messageTextView;
    private ArrayList<ChatMessage> chatHistory;
    private ProductChatAdapter chatAdapter;
    /**
     * Stops openCommentDialog from building a second dialog while one is showing; the dismiss and
     * cancel listeners set it back to false.
     */
    private boolean dialogIsOpen = false;
    /**
     * REQUEST_CAMERA, REQUEST_READ and REQUEST_WRITE only go to requestPermissions and return in
     * onRequestPermissionsResult; the others are MobileAPI step codes matched in processResult, so
     * the two groups never meet even though values look close.
     */
    private final int REQUEST_CAMERA = 3, REQUEST_READ = 4, REQUEST_WRITE = 5, POST_COMMENT = 5349, GET_PERSONA = 5395, CREATE_THREAD = 5250, SET_PERSONA = 5392;
    private Button postCommentButton;
    private LinearLayout postCommentLinearLayout;
    /**
     * Stays 0 until a thread id is known from setupComments or a CREATE_THREAD reply; while it is
     * 0 or less, sendMessage creates a thread before posting.
     */
    private int chatThreadId;
    private String commentsJson, barcodeString, tradeUpsStr, productscoreSTR, productwhytextSTR, fitScoreType, tradeUpUpc;
    private int tradeUpsSize, productId;
    private ImageView upArrowImageView;
    private Pref pref;

    /**
     * The framework rebuilds fragments through a public no-argument constructor, which is why all
     * inputs travel in the argument Bundle set by init.
     */
    public QuickFactsFragment() {
    }

    /**
     * Puts every value except the scroll view into the Bundle under the keys that onViewCreated
     * reads back; the scroll view is kept in a field because a view cannot go into a Bundle.
     */
    public static QuickFactsFragment init(String barcodeString, String tradeUpsStr, String chatJsonString, int productId, CustomScrollView productFragmentScrollView, int tradeUpsSize, boolean shouldShowBetterOptionsText) {
        QuickFactsFragment f = new QuickFactsFragment();
        Bundle args = new Bundle();
        args.putString("barcode", barcodeString);
        args.putString("tradeups", tradeUpsStr);
        args.putString("comments", chatJsonString);
        args.putInt("productId", productId);
        args.putInt("tradeups_size", tradeUpsSize);
        args.putBoolean("betterOptionsText", shouldShowBetterOptionsText);
        f.setArguments(args);
        f.productFragmentScrollView = productFragmentScrollView;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_facts, container, false);
        // getActivity() is expected to be attached while the view is being created; the manager is
        // stored but the shown code does not read it again.
        fm = getActivity().getSupportFragmentManager();
        context = this.getContext();
        this.inflater = inflater;
        itemHeight = new HashMap<>();
        gson = new Gson();
        // Pref is built from the context just fetched, so it must come after that line.
        pref = new Pref(context);
        sumHeight = 0;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wantsLayout = view.findViewById(R.id.wantsLinearLayout);
        dontWantsLayout = view.findViewById(R.id.dontWantsLinearLayout);
        messagesContainer = view.findViewById(R.id.chatRecyclerView);
        postCommentButton = view.findViewById(R.id.postCommentButton);
        postCommentLinearLayout = view.findViewById(R.id.postCommentLinearLayout);
        firstCommentTextView = view.findViewById(R.id.firstCommentTextView);
        upArrowImageView = view.findViewById(R.id.upArrowImageView);

        // The chat list starts with an empty adapter; processThread later adds messages to it, and
        // a POST_COMMENT reply clears it first.
        chatLLM = new LinearLayoutManager(context);
        chatLLM.setOrientation(RecyclerView.VERTICAL);
        messagesContainer.setLayoutManager(chatLLM);
        chatAdapter = new ProductChatAdapter(new ArrayList<ChatMessage>(), context);
        messagesContainer.setAdapter(chatAdapter);
        barcodeString = getArguments().getString("barcode");
        tradeUpsStr = getArguments().getString("tradeups");
        tradeUpsSize = getArguments().getInt("tradeups_size");
        productId = getArguments().getInt("productId");
        // commentsJson can end up null when the caller passed no comments, and then setupComments
        // is skipped below.
        try {
            commentsJson = getArguments().getString("comments");
        } catch (Exception e) {
            e.printStackTrace();
        }
        shouldShowBetterOptionsText = getArguments().getBoolean("betterOptionsText");

        betterOptionsTextView = view.findViewById(R.id.betterOptionsTextView);
        recyclerView = view.findViewById(R.id.recyclerView);
        showMoreTextView = view.findViewById(R.id.showMoreTextView);
        layout = view.findViewById(R.id.layout);
        // Two-column vertical staggered grid used by setupTradeUps for the alternative products.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // The flag from init only changes the heading text; the grid is filled the same way either
        // way.
        if (shouldShowBetterOptionsText) {
            betterOptionsTextView.setText("BETTER OPTIONS");
        } else {
            betterOptionsTextView.setText("OTHER OPTIONS");
        }

        // Both the button and its surrounding row open an empty comment dialog; openCommentDialog
        // fetches the screen name first if none is stored.
        postCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCommentDialog(null, null);
            }
        });

        postCommentLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCommentDialog(null, null);
            }
        });

        // Scrolls the parent scroll view back to the top, and does nothing when the view was never
        // supplied.
        upArrowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productFragmentScrollView != null) {
                    productFragmentScrollView.smoothScrollTo(0, 0);
                }
            }
        });

        // Must run after recyclerView and layoutManager are assigned above, since setupTradeUps
        // uses both.
        setupTradeUps(tradeUpsStr);
        if (commentsJson != null) {
            setupComments(commentsJson);
        }

        // Runs last, after the views are found, because the reply under step 1 adds rows to
        // wantsLayout and dontWantsLayout.
        executeApiRequest();
    }

    private void executeApiRequest() {
        // Step code 1 sends the reply to the first branch of processResult, which turns it into
        // preference rows.
        mobileApi = new MobileAPI(this, 1, "NOSHOW", false, "SWProduct");
        // For barcode "0123" the path is "/product/preferences/0123?format=json" followed by the
        // family string that User supplies.
        String apiString = "/product/preferences/" + barcodeString + "?format=json" + User.getInstance().getApiFamilyString();
        mobileApi.read("http://", apiString);

    }

    /**
     * resultCode -1 is Activity.RESULT_OK; the request code is not checked, and this class starts
     * only the picture activity for a result, with code 10.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            String imageUrl = data.getStringExtra("imageUrl");
            // Reopens the input dialog with the text saved when the camera icon was tapped and the
            // returned image URL; openCommentDialog adds "http:" when needed.
            openCommentDialog(textCache, imageUrl);
        }
    }

    @Override
    public void processResult(String result, int apiStep) {
        // A null reply is ignored for every step, so a failed request leaves the screen as it is.
        if (result != null) {
            JsonArray matchingIncreaseArray = null,
                    otherIncreaseArray = null,
                    matchingDecreaseArray = null,
                    otherDecreaseArray = null,
                    matchingAvoidArray = null,
                    moderationPreferenceNotesArray = null,
                    avoidPreferenceNotesArray = null;
            // Step 1 is the preference reply from executeApiRequest.
            if (apiStep == 1) {
                Log.v("evralix", result);
                try {
                    JsonParser parser = new JsonParser();

                    // stop if product details are null
                    JsonElement arrObj = ((JsonObject) parser.parse(result)).get("product_details");
                    // Returns only when "product_details" is present as JSON null; if the key is
                    // missing, get returns Java null, which is not a JsonNull, so parsing goes on.
                    if (arrObj instanceof JsonNull) {
                        return;
                    } else {
                        //json is an object
                        JsonObject obj = (JsonObject) ((JsonObject) parser.parse(result)).get("product_details");
                        JsonObject productDetailJSONObj = ((JsonObject) parser.parse(result));


                        //check for preferences
                        matchingIncreaseArray = productDetailJSONObj.getAsJsonArray("matching_increase_preferences");
                        otherIncreaseArray = productDetailJSONObj.getAsJsonArray("other_increase_preferences");
                        matchingDecreaseArray = productDetailJSONObj.getAsJsonArray("matching_decrease_preferences");
                        otherDecreaseArray = productDetailJSONObj.getAsJsonArray("other_decrease_preferences");
                        matchingAvoidArray = productDetailJSONObj.getAsJsonArray("matching_avoid_preferences");
                        // The two note arrays get their own catch so that a value there that is
                        // not an array leaves them null instead of dropping the whole reply.
                        try {
                            moderationPreferenceNotesArray = productDetailJSONObj.getAsJsonArray("moderation_preference_notes");
                            avoidPreferenceNotesArray = productDetailJSONObj.getAsJsonArray("avoid_preference_notes");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int moderationNotesSize = 0;
                        int avoidNotesSize = 0;
                        if (moderationPreferenceNotesArray != null) {
                            moderationNotesSize = moderationPreferenceNotesArray.size();
                        }
                        if (avoidPreferenceNotesArray != null) {
                            avoidNotesSize = avoidPreferenceNotesArray.size();
                        }

                        int matchingIncByTypeSize = matchingIncreaseArray != null ? matchingIncreaseArray.size() : 0;
                        int otherIncByTypeSize = otherIncreaseArray != null ? otherIncreaseArray.size() : 0;
                        int matchingDecByTypeSize = matchingDecreaseArray != null ? matchingDecreaseArray.size() : 0;
                        int otherDecByTypeSize = otherDecreaseArray != null ? otherDecreaseArray.size() : 0;
                        int matchingAvoidArraySize = matchingAvoidArray != null ? matchingAvoidArray.size() : 0;
                        ArrayList<String> dontWantsArray = new ArrayList<>();
                        ArrayList<String> wantsArray = new ArrayList<>();
                        ArrayList<String> avoidsArray = new ArrayList<>();

                        // Wants keep the order matching then other increases; don't-wants collect
                        // matching decreases, other decreases, moderation notes and avoid notes in
                        // that order; avoids hold only matching avoids.
                        for (int j = 0; j < matchingIncByTypeSize; j++) {
                            wantsArray.add(matchingIncreaseArray.get(j).getAsString());
                        }
                        for (int j = 0; j < otherIncByTypeSize; j++) {
                            wantsArray.add(otherIncreaseArray.get(j).getAsString());
                        }
                        for (int j = 0; j < matchingDecByTypeSize; j++) {
                            dontWantsArray.add(matchingDecreaseArray.get(j).getAsString());
                        }
                        for (int j = 0; j < otherDecByTypeSize; j++) {
                            dontWantsArray.add(otherDecreaseArray.get(j).getAsString());
                        }
                        for (int j = 0; j < matchingAvoidArraySize; j++) {
                            avoidsArray.add(matchingAvoidArray.get(j).getAsString());
                        }

                        // Both kinds of note go into the don't-wants list, not the avoids list, so
                        // they only show when no avoids are present.
                        if (moderationPreferenceNotesArray != null) {
                            for (int i = 0; i < moderationPreferenceNotesArray.size(); i++) {
                                dontWantsArray.add(moderationPreferenceNotesArray.get(i).getAsString());
                            }
                        }
                        if (avoidPreferenceNotesArray != null) {
                            for (int k = 0; k < avoidPreferenceNotesArray.size(); k++) {
                                dontWantsArray.add(avoidPreferenceNotesArray.get(k).getAsString());
                            }
                        }

                        // Each list passed on is a fresh ArrayList and never null, which setupUI's
                        // show-more dialog relies on when it calls size().
                        setupUI(wantsArray, dontWantsArray, avoidsArray);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else if (apiStep == 172893) {
                //Go to tradeups
                Bundle bundle = new Bundle();
                bundle.putString("upc", tradeUpUpc);
                bundle.putString("result", result);
                ((EvraLixActivity) getActivity()).startFragment(FragmentState.PRODUCT, bundle, true);
            } else if (apiStep == CREATE_THREAD) {
                ApiCreateThreadResult threadResult = gson.fromJson(result, ApiCreateThreadResult.class);
                // The assignment inside the condition stores the new thread id; only a positive id
                // goes on to send the comment.
                if (threadResult != null && threadResult.details != null && (chatThreadId = threadResult.details.id) > 0) {
                    // Runs sendMessage on the main thread; with chatThreadId now above 0 it takes
                    // the posting branch using the cached text and image.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage(textCache, imageUrlCache);
                        }
                    });
                }
            } else if (apiStep == POST_COMMENT) {
                // The post reply holds the thread, so the list is cleared and rebuilt from it
                // rather than having the new message appended.
                ApiGetThreadPosts threadResult = gson.fromJson(result, ApiGetThreadPosts.class);
                if (threadResult != null && threadResult.details != null && threadResult.details.thread != null) {
                    chatAdapter.clear();
                    processThread(threadResult.details.thread);
                }
            } else if (apiStep == GET_PERSONA) {
                ApiPersona persona = gson.fromJson(result, ApiPersona.class);
                // A parsed persona stores its name and reopens the dialog, which then passes the
                // screen-name check; a null parse asks the user to pick a name.
                if (persona != null) {
                    pref.setPersona(persona.name);
                    openCommentDialog(null, null);
                } else {
                    showPersonaDialog();
                }
            } else if (apiStep == SET_PERSONA) {
                ApiPersonaResult personaResult = gson.fromJson(result, ApiPersonaResult.class);
                // Any reply other than "success", case ignored, is treated as a taken name: a
                // toast shows and the name dialog opens again.
                if (personaResult != null && personaResult.result.equalsIgnoreCase("success")) {
                    pref.setPersona(personaResult.persona.name);
                    openCommentDialog(null, null);
                } else {
                    Toast.makeText(context, "Username already in use, please try a different one", Toast.LENGTH_SHORT).show();
                    showPersonaDialog();
                }
            }
        }
    }

    /**
     * Builds a suggested screen name from the first four characters of the stored user plus four
     * random digits, for example "shopper" gives "shop" + "4071" = "shop4071", and a shorter value
     * such as "bo" gives "bo4071".
     */
    private String getRandomDefaultPersonaName() {
        Random r = new Random();
        String v1 = Integer.toString(r.nextInt(10));
        String v2 = Integer.toString(r.nextInt(10));
        String v3 = Integer.toString(r.nextInt(10));
        String v4 = Integer.toString(r.nextInt(10));
        // If getStoredUser returns null, length() throws, and the catch in showPersonaDialog
        // leaves the name field empty.
        String persona = pref.getStoredUser();
        if (persona.length() > 4) {
            return persona.substring(0, 4) + v1 + v2 + v3 + v4;
        } else {
            return persona + v1 + v2 + v3 + v4;
        }
    }

    /**
     * The local dialog hides the field of the same name, so this name dialog never touches the
     * comment dialog that startTakePictureActivity dismisses.
     */
    private void showPersonaDialog() {
        Dialog dialog = new Dialog(context, R.style.DialogSlide);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_persona, null));
        EditText userNameEditText = dialog.findViewById(R.id.userNameEditText);
        try {
            userNameEditText.setText(getRandomDefaultPersonaName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final EditText e = userNameEditText;

        Button okButton = dialog.findViewById(R.id.button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name shows a toast and keeps the dialog open; only a non-empty name
                // closes it and sends the request.
                if (e.getText().toString() == null || e.getText().toString().length() <= 0) {
                    Toast.makeText(context, "Please enter a screen name", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    MobileAPI mobileApi = new MobileAPI(QuickFactsFragment.this, SET_PERSONA, "Setting screen name...");
                    // Uri.encode escapes spaces and other reserved characters in the name; the
                    // reply goes to the SET_PERSONA branch.
                    mobileApi.read("https://", "/chat/createMyPersona?name=" + Uri.encode(e.getText().toString()));
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows either the avoids alone in dontWantsLayout, or the wants and don't-wants in their own
     * layouts, never both groups, with at most four rows per list; a show-more link appears when
     * any shown list is longer. With no avoids, six wants and two don't-wants, four want rows and
     * two don't-want rows appear, and the link opens all eight.
     */
    private void setupUI(ArrayList<String> wantsArray, ArrayList<String> dontWantsArray, ArrayList<String> avoidsArray) {


        boolean showMoreAvoids = false;
        boolean showMoreIncrease = false;
        boolean showMoreAvalues = false;

        // A single avoid is enough to hide all wants and don't-wants from the panel and from the
        // show-more dialog.
        if (avoidsArray != null && avoidsArray.size() > 0) { //avoids first
            int max = 4;
            if (avoidsArray.size() > max) {
                showMoreAvoids = true;
            }
            for (int i = 0; i < avoidsArray.size(); i++) {
                if (i >= max) {
                    break;
                }
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.row_products_avoids, null);
                ImageView icon = view.findViewById(R.id.icon);
                // The icon is made visible only for non-empty text; an empty entry still takes a
                // row here but is skipped in the dialog.
                if (avoidsArray.get(i) != null && avoidsArray.get(i).length() > 0) {
                    icon.setVisibility(View.VISIBLE);
                }
                TextView quickFactTextView = view.findViewById(R.id.quickFactTextView);
                quickFactTextView.setText(avoidsArray.get(i));
                dontWantsLayout.addView(view);
            }
        } else { //then do value calculations
            if (wantsArray != null && wantsArray.size() > 0) {
                int max = 4;
                if (wantsArray.size() > max) {
                    showMoreIncrease = true;
                }
                for (int i = 0; i < wantsArray.size(); i++) {
                    if (i >= max) {
                        break;
                    }
                    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.row_product_wants, null);
                    ImageView icon = view.findViewById(R.id.icon);
                    if (wantsArray.get(i) != null && wantsArray.get(i).length() > 0) {
                        icon.setVisibility(View.VISIBLE);
                    }
                    TextView quickFactTextView = view.findViewById(R.id.quickFactTextView);
                    quickFactTextView.setText(wantsArray.get(i));
                    wantsLayout.addView(view);
                }
            }
            if (dontWantsArray != null && dontWantsArray.size() > 0) {
                int max = 4;
                if (dontWantsArray.size() > max) {
                    showMoreAvalues = true;
                }
                for (int i = 0; i < dontWantsArray.size(); i++) {
                    if (i >= max) {
                        break;
                    }
                    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.row_product_notwants, null);
                    TextView quickFactTextView = view.findViewById(R.id.quickFactTextView);
                    ImageView icon = view.findViewById(R.id.icon);
                    if (dontWantsArray.get(i) != null && dontWantsArray.get(i).length() > 0) {
                        icon.setVisibility(View.VISIBLE);
                    }
                    quickFactTextView.setText(dontWantsArray.get(i));
                    dontWantsLayout.addView(view);
                }
            }
        }

        // The link is only given a listener when some list was cut short, so with four or fewer
        // entries per list it stays as the layout defines it.
        if (showMoreAvoids || showMoreIncrease || showMoreAvalues) {
            showMoreTextView.setVisibility(View.VISIBLE);
            // Final copies let the click listener read the lists when it runs later.
            final ArrayList<String> avoids = avoidsArray;
            final ArrayList<String> wants = wantsArray;
            final ArrayList<String> dontWants = dontWantsArray;

            showMoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog is built on every tap, so rows are never added twice to one
                    // container.
                    Dialog d = new Dialog(getActivity());
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater l = LayoutInflater.from(getActivity());
                    View dV = l.inflate(R.layout.dialog_quickfacts, null);
                    LinearLayout listView = dV.findViewById(R.id.container);



                    // Repeats the avoids-or-values choice made above, so the dialog always lists
                    // the same group as the panel, now without the four-row limit.
                    if (avoids.size() > 0) {
                        for (int i = 0; i < avoids.size(); i++) {
                            if (avoids.get(i) == null || avoids.get(i).length() == 0) {
                                continue;
                            }
                            LinearLayout dVRow = (LinearLayout) l.inflate(R.layout.row_products_avoids, null);
                            TextView txt0 = dVRow.findViewById(R.id.quickFactTextView);
                            txt0.setText(avoids.get(i));
                            ImageView icon = dVRow.findViewById(R.id.icon);
                            icon.setVisibility(View.VISIBLE);
                            listView.addView(dVRow);
                        }
                    } else {
                        for (int i = 0; i < wants.size(); i++) {
                            if (wants.get(i) == null || wants.get(i).length() == 0) {
                                continue;
                            }
                            LinearLayout dVRow = (LinearLayout) l.inflate(R.layout.row_product_wants, null);
                            TextView txt0 = dVRow.findViewById(R.id.quickFactTextView);
                            txt0.setText(wants.get(i));
                            ImageView icon = dVRow.findViewById(R.id.icon);
                            icon.setVisibility(View.VISIBLE);
                            listView.addView(dVRow);
                        }
                        for (int i = 0; i < dontWants.size(); i++) {
                            if (dontWants.get(i) == null || dontWants.get(i).length() == 0) {
                                continue;
                            }
                            LinearLayout dVRow = (LinearLayout) l.inflate(R.layout.row_product_notwants, null);
                            TextView txt0 = dVRow.findViewById(R.id.quickFactTextView);
                            txt0.setText(dontWants.get(i));
                            ImageView icon = dVRow.findViewById(R.id.icon);
                            icon.setVisibility(View.VISIBLE);
                            listView.addView(dVRow);
                        }
                    }

                    d.setContentView(dV);
                    // Tapping outside closes the list; there is no close button in this code.
                    d.setCanceledOnTouchOutside(true);
                    d.show();
                }
            });
        }
    }

    /**
     * Sends or queues a comment; empty text returns at once, so an image without text is never
     * sent. For thread 42 and text "hi there" with no image the path is
     * "/chat/post?id=42&text=hi%20there&max=100".
     */
    private void sendMessage(String message, String imageUrl) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        Calendar.getInstance().getTime();
        String imageApiString = "";
        String textApiString = "";
        // Each part is added only when it has content, and Uri.encode escapes the values so they
        // are safe inside the query string.
        if (imageUrl != null && imageUrl.length() > 0) {
            imageApiString = "&imageUrl=" + Uri.encode(imageUrl);
        }
        if (message != null && message.length() > 0) {
            textApiString = "&text=" + Uri.encode(message);
        }

        // With no thread yet, the message and image are cached and a thread is created; the
        // CREATE_THREAD branch then calls this method again with the cached values.
        if (chatThreadId <= 0) {
            //create chat thread first, then send once it exists
            textCache = message;
            imageUrlCache = imageUrl;
            MobileAPI mobileApi = new MobileAPI(this, CREATE_THREAD, "Sending comment...");
            String protocol = "https://";

            // The thread is tied to the product id passed to init.
            String apiString = "/chat/newThread?forumName=Products&type=PRODUCT&productId=" + productId;
            mobileApi.read(protocol, apiString);
        } else {
            //post comment
            MobileAPI mobileApi = new MobileAPI(this, POST_COMMENT, "Sending comment...");
            String protocol = "https://";

            // The image part comes before the text part, and max=100 limits the number of posts
            // returned, which the POST_COMMENT branch uses to rebuild the list.
            String apiString = "/chat/post?id=" + chatThreadId + imageApiString + textApiString + "&max=100";
            mobileApi.read(protocol, apiString);
        }
    }

    private void setupTradeUps(String tradeUpsStr) {
        // The adapter is given the JSON string and this fragment; the grid layout from
        // onViewCreated is set before the adapter.
        adapter = new TradeUpsRecyclerAdapter(tradeUpsStr, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns the thread's items into ChatMessage rows and adds them to the chat adapter; a thread
     * with no items leaves the first-comment prompt visible.
     */
    private void processThread(ApiChatThread chatThread) {
        chatHistory = new ArrayList<>();

        // A state other than "active", case ignored, removes the message view's click listener and
        // shows a closed hint, but only when that view exists.
        if (!chatThread.state.equalsIgnoreCase("active") && messageTextView != null) {
            messageTextView.setOnClickListener(null);
            messageTextView.setHint("This chat is closed.  You can no longer comment.");
        }
        if (chatThread.items != null) {
            firstCommentTextView.setVisibility(View.GONE);
            for (ApiChatItem item : chatThread.items) {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setDate(item.dateCreated);
                chatMessage.setId(item.id);
                ApiPersona persona = item.persona;
                chatMessage.setIsMe(item.myPost);
                chatMessage.setImageUrl(item.imageUrl);
                // Every item is expected to carry a persona, since its fields are read here
                // without a null check.
                chatMessage.setUserId(item.persona.userId);
                chatMessage.setMessage(item.text);
                // A profile URL that does not start with "http", such as one beginning with "//",
                // gets "http:" in front; full URLs and null pass through as they are.
                chatMessage.setProfileImageUrl(item.persona.profileImageUrl != null && !item.persona.profileImageUrl.startsWith("http") ? "http:" + item.persona.profileImageUrl : item.persona.profileImageUrl);
                chatMessage.setUserName(item.persona.name);
                chatMessage.setIsModerator(item.persona.moderator);
                chatHistory.add(chatMessage);
            }
            // The full list is handed over in one call after the loop, followed by one refresh.
            chatAdapter.add(chatHistory);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a thread that has a topic sets chatThreadId; otherwise the id stays 0 and the first
     * post creates a thread.
     */
    private void setupComments(String commentsJson) {
        Gson gson = new Gson();
        ApiChatThread chatThread = gson.fromJson(commentsJson, ApiChatThread.class);
        //this is a topic response
        if (chatThread != null && chatThread.topic != null) {
            chatThreadId = chatThread.id;
            processThread(chatThread);
        }
    }

    /**
     * Opens the comment input only when a screen name is stored; otherwise it asks the server for
     * one, and the GET_PERSONA branch calls back here.
     */
    private void openCommentDialog(String text, String imageUrl) {
        if (pref.getPersona() != null && pref.getPersona().length() > 0) {
            if (imageUrl != null && imageUrl.length() > 0 && !imageUrl.startsWith("http:")) {
                imageUrl = "http:" + imageUrl;
            }
            final String apiImageUrl = imageUrl;
            //show dialog
            if (!dialogIsOpen) {
                dialog = new Dialog(context, R.style.DialogSlide);

                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_chat_input, null);
                dialog.setContentView(dialogView);

                final EditText editText = dialog.findViewById(R.id.chatEditText);
                ImageView imageView = dialog.findViewById(R.id.takePictureImageView);
                Button cancelButton = dialog.findViewById(R.id.cancelButton);
                Button postButton = dialog.findViewById(R.id.postButton);
                // Dismissing first fires the dismiss listener, which clears dialogIsOpen, before
                // the message is sent with the image URL from when the dialog opened.
                postButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        String message = editText.getText().toString();
                        sendMessage(message, apiImageUrl);
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogIsOpen = false;
                    }
                });

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogIsOpen = false;
                    }
                });

                // Saves the typed text before the permission checks so it can be restored when the
                // picture activity returns.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textCache = editText.getText().toString();
                        checkCameraPermissions();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        dialogIsOpen = false;
                    }
                });
                // Fills in text kept from before the photo, and shows the returned picture in
                // place of the camera icon.
                if (text != null && text.length() > 0) {
                    editText.setText(text);
                }
                if (imageUrl != null && imageUrl.length() > 0) {
                    Picasso.get().load(imageUrl).fit().centerInside().into(imageView);
                }

                dialog.show();

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                //This makes the dialog take up the full width
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);

                dialogIsOpen = true;
            }
        } else {
            // The GET_PERSONA reply either stores the name and reopens this method or shows the
            // name dialog.
            MobileAPI mobileApi = new MobileAPI(this, GET_PERSONA, "NOSHOW");
            mobileApi.read("https://", "/chat/getMyPersona.json");
        }
    }

    /**
     * Asks for one permission at a time, camera first, then write storage, then read storage; each
     * grant comes back through onRequestPermissionsResult, which calls this again, so the picture
     * activity opens only after all three are granted.
     */
    private void checkCameraPermissions() {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        } else if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE);
        } else if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READ);
        } else {
            startTakePictureActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied permission or an empty result stops the chain, and the user has to tap the
        // camera icon again.
        if ((requestCode == REQUEST_CAMERA || requestCode == REQUEST_WRITE || requestCode == REQUEST_READ)
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkCameraPermissions();
        }
    }

    /**
     * Closes the comment dialog before leaving; onActivityResult builds a new one with the saved
     * text and image.
     */
    private void startTakePictureActivity() {
        if (dialog != null) {
            dialog.dismiss();
        }
        Intent i = new Intent(getActivity(), ChatTakePictureActivity.class);
        // Request code 10 is not checked in onActivityResult.
        startActivityForResult(i, 10);
    }

    /**
     * Stores the UPC so the GO_TO_TRADEUP branch can put it in the Bundle next to the reply; a
     * second call before the reply replaces it.
     */
    public void goToTradeUp(final String tUpc) {
        tradeUpUpc = tUpc;

        // The reply reaches processResult with step 172893, the value of GO_TO_TRADEUP.
        mobileApi = new MobileAPI(this, GO_TO_TRADEUP);
        String apiString = "/product/show/" + tradeUpUpc + "?format=json" + User.getInstance().getApiFamilyString();
        mobileApi.read("http://", apiString);
    }

    /**
     * The share values are kept in fields so the click handlers below read them when tapped, and
     * the text builder reads them too.
     */
    public void shareDialogOnClick(String barCode, String id, String imageUrl, String scoreInWords, String productName) {
        this.shareBarcode = barCode;
        this.shareId = id;
        this.shareImageUrl = imageUrl;
        this.shareFitScoreType = scoreInWords;
        this.shareProductName = productName;

        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        // Only the close controls or a share choice close this dialog; tapping outside does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_product_share);

        ImageButton ibScoreDialogOK = dialog.findViewById(R.id.imageButtonClose);
        ibScoreDialogOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView xTextView = dialog.findViewById(R.id.textButtonClose);
        xTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each share choice closes the dialog, then hands the stored values and the activity to
        // SocialShareManager; any error is only logged.
        ImageView taf_SMS = (ImageView) dialog.findViewById(R.id.TAF_SMS);
        taf_SMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    new SocialShareManager().generateProductSMSIntent(shareId, shareProductName, shareFitScoreType, shareImageUrl, shareBarcode, getActivity());
                } catch (Exception e) {
                    Log.d("SWA", "CATCH-TAF_SMS");
                }
            }
        });

        ImageView taf_Email = (ImageView) dialog.findViewById(R.id.TAF_Email);
        taf_Email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    new SocialShareManager().generateProductEmailIntent(shareId, shareProductName, shareFitScoreType, shareImageUrl, shareBarcode, getActivity());
                } catch (Exception e) {
                    Log.d("SWA", "CATCH-TAF_Email");
                }
            }
        });

        ImageView taf_FaceBook = dialog.findViewById(R.id.TAF_FaceBook);

        ImageView taf_twitter = (ImageView) dialog.findViewById(R.id.TAF_twitter);
        // Closes the dialog and builds the share text through postToTwitter; errors are logged.
        taf_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    postToTwitter();
                } catch (Exception e) {
                    Log.d("SWA", "CATCH-TAF_FaceBook");
                }
            }
        });

        dialog.show();
    }

    private void postToTwitter() {
        getTwitterPostParams();
    }

    /**
     * Builds the share fields, cutting the product name to its first 20 characters plus "..." in
     * the text only, so a 25-character name shows 20 characters and the ellipsis while "name"
     * keeps the full value; a null name appears as "null" in the text.
     */
    private HashMap<String, String> getTwitterPostParams() {
        HashMap<String, String> params = new HashMap<String, String>();

        String name = this.shareProductName;
        String dispName;

        if (name != null && name.length() > 20) {
            dispName = name.substring(0, 20) + "...";
        } else {
            dispName = name;
        }

        params.put("name", this.shareProductName);
        params.put("text", dispName + " is a " + this.shareFitScoreType + " match for me. Get the @StoreFrontApp app to eat better and earn rewards!");
        params.put("picture", this.shareImageUrl);
        params.put("url", "http://www.storefront.example/pr/" + this.shareBarcode + "/1/2");

        return params;
    }

    /**
     * These callbacks are left empty, so sign-in, timeout, server and connection problems show
     * nothing from this fragment.
     */
    @Override
    public void gotoSignIn() {
    }

    @Override
    public void displayTimeoutDialog() {

    }

    @Override
    public void displayServerDialog() {

    }

    @Override
    public void displayConnectionDialog() {
    }

    /**
     * Gson mapping for the new-thread reply; only details.id is read, in the CREATE_THREAD branch.
     */
    private class ApiCreateThreadResult {
        public String result;
        public ApiCreateThreadResultDetails details;

        private class ApiCreateThreadResultDetails {
            public int id;
            public String subject;
            public String dateCreated;
            public String state;
            public boolean postable;
            public ApiChatTopic topic;
            public int count;
            public ApiChatItem[] items;
        }
    }

    /**
     * Gson mapping for the post reply; details.thread is what the POST_COMMENT branch passes to
     * processThread.
     */
    private class ApiGetThreadPosts {
        public String result;
        public ApiChatThreadDetails details;

        private class ApiChatThreadDetails {
            public ApiChatThread thread;
        }
    }

    /**
     * Gson mapping for the set-name reply; result decides success, and persona.name is stored when
     * it is "success".
     */
    private class ApiPersonaResult {
        public String result;
        public ApiPersona persona;
    }
}
