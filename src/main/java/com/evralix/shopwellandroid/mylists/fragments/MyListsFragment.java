/*
 * Shows the user's lists in a RecyclerView whose first row is a fixed "My Scans" card, then one
 * card per list, or a create-list footer when the last fetch returned none. onStart picks the
 * guest or signed-in layout through loadFlowUi and requests recent scans, plus the lists for
 * signed-in users. Each network callback replaces or edits myScanItems or myListItems and then
 * rebinds the whole adapter. Swiping a list card reveals delete and share buttons, and delete
 * opens a delete or an unfollow dialog depending on who created the list. Local broadcasts
 * registered in onCreateView and unregistered in onDestroy apply deletions and updates made on
 * other screens.
 */
package com.evralix.shopwellandroid.mylists.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.home.fragments.FullScanHistory;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.mylists.CreateListDialog;
import com.evralix.shopwellandroid.mylists.CustomSwipeToRefresh;
import com.evralix.shopwellandroid.mylists.DeleteListDialog;
import com.evralix.shopwellandroid.mylists.SwipeHelper;
import com.evralix.shopwellandroid.mylists.customview.GuestStartedView;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the guest view's button callback: loadFlowUi registers this fragment, so the sign-in and
 * sign-up taps on that view are logged as analytics events tagged with this screen.
 */
public class MyListsFragment extends SWBaseFragment implements
        GuestStartedView.OnGuestStartedViewButtonClickCallback {

    // UI
    private ImageButton createListButton;
    /**
     * Guest prompt shown inside guestView; loadFlowUi fills in its title and description and
     * registers this fragment as its callback.
     */
    private GuestStartedView guestStartedView;

    /**
     * Root container whose constraints loadFlowUi rewrites in the guest case, pinning the refresh
     * layout's top to the guest view's bottom.
     */
    private ConstraintLayout constraintLayout;
    /**
     * Shown for signed-in users and hidden for guests, toggled only by loadFlowUi.
     */
    private RelativeLayout coverView;

    /**
     * Hidden in onCreateView and made visible by loadFlowUi(true) for guests.
     */
    private ConstraintLayout guestView;
    private ConstraintLayout zeroListView;
    private RecyclerView recyclerView;
    /**
     * Pull-to-refresh wrapper around the list; its listener refetches scans and, for signed-in
     * users, lists.
     */
    private CustomSwipeToRefresh swipeRefreshLayout;

    /**
     * Created once per view creation and reused on every show; showCreateListDialog rebinds its
     * listeners on each call, and onPause dismisses it if open.
     */
    private CreateListDialog createListDialog;
    private SWPrefereneces prefereneces;
    /**
     * Created lazily on the first delete prompt and then reused, so its buttons are rebound for
     * each list shown.
     */
    private DeleteListDialog deleteListDialog;
    /**
     * Rebuilt on every unfollow prompt and kept only so onPause can dismiss it if it is still
     * open.
     */
    private AlertDialog unfollowListDialog;
    // Data
    private List<SWTradeUpProduct> myScanItems       = new ArrayList<>();
    /**
     * Adapter row i+1 shows element i, because row 0 is the scans header. getMyListItems replaces
     * this reference wholesale, while createList, deleteList, unfollowList and the delete
     * broadcast edit it in place.
     */
    private ArrayList<SWList> myListItems            = new ArrayList<>();

    /**
     * Supplies the delete and share buttons revealed by swiping a list card; built in onCreateView
     * and also called from the header and footer bind paths.
     */
    private SwipeHelper swipeHelper;
    /**
     * elapsedRealtime of the last refresh that restrictDoubleTap let through; it is not updated by
     * rejected refreshes.
     */
    private long mLastClickTime = 0;
    /**
     * Set by getMyListItems: true when the server returned no lists. The adapter adds a footer row
     * only while this is true and myListItems is empty, so a later createList append hides it
     * without resetting the flag.
     */
    public Boolean shouldShowFooter = false;
    /**
     * Read by the delayed card-tap runnables; the delete swipe button clears it, and
     * showDeleteDialog, showUnfollowDialog and onResume set it back to true.
     */
    public boolean isClickable = true;

    /**
     * Inflates the layout and wires the dialogs, broadcast receivers, refresh listener, adapter
     * and swipe buttons. Guest versus signed-in visibility is left to loadFlowUi, which onStart
     * calls after this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_my_lists, container, false);

        // Keeps the soft keyboard hidden when the screen is shown, so it does not pop up for the
        // create-list dialog's text field by default.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        createListDialog = new CreateListDialog(getActivity());
        coverView = view.findViewById(R.id.cover_view);
        zeroListView = view.findViewById(R.id.zero_list_view);
        zeroListView.setVisibility(View.GONE);
        prefereneces = new SWPrefereneces(getContext());

        // Register Broadcasts
        IntentFilter deleteListIntentFilter = new IntentFilter("list_deleted");
        // These registrations are undone in onDestroy; each runs once per view creation, so both
        // receivers stay active while the fragment lives even when its view is off screen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(deleteListBroadcastReceiver,
                deleteListIntentFilter);

        IntentFilter updateListIntentFilter = new IntentFilter("list_updated");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateListBroadcastReceiver,
                updateListIntentFilter);

        // Button action
        createListButton = view.findViewById(R.id.add_list_btn);
        createListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateListDialog();
            }
        });


        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        // Three colors for the refresh spinner, cycling blue, yellow, blue.
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLUE);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; progress is shown instead by the loading
                // indicator that getMyListItems(true) opens, and scans reload without any
                // indicator.
                swipeRefreshLayout.setRefreshing(false);
                // A pull that comes within one second of the last accepted refresh is dropped
                // entirely.
                if (restrictDoubleTap()) {
                    return;
                }
                // Guests have no lists to fetch, so only the scans header count is refreshed for
                // them.
                if (SWUtils.checkGuest()) {
                    getLatestScans();

                } else {
                    getMyListItems(true);
                    getLatestScans();
                }

            }
        });

        // The adapter reads the fragment's fields directly, so swapping myListItems or myScanItems
        // and calling notifyDataSetChanged is all a reload needs.
        MyListAdapter adapter = new MyListAdapter();

        recyclerView = view.findViewById(R.id.mylistRecyclerView);
        recyclerView.setAdapter(adapter);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the final false keeps rows in normal
        // top-to-bottom order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        recyclerView.setNestedScrollingEnabled(false);

        // An anonymous SwipeHelper subclass decides per row which buttons appear under a swiped
        // card; the click listeners receive the adapter position of the swiped row.
        swipeHelper = new SwipeHelper(getContext(), recyclerView) {

            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // Only list rows get buttons; the header and the footer stand for no list.
                if (!(viewHolder instanceof MyListAdapter.ItemViewHolder)) {
                    return;
                }

                // Delete Button

                underlayButtons.add(new UnderlayButton(MyListsFragment.this.getContext(),
                        "list",
                        "DELETE",
                        R.drawable.dialog_delete,
                        Color.parseColor("#ca0800"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                // Cleared before the dialog opens so a pending card tap stays
                                // suppressed; both dialog methods set it back to true once their
                                // dialog is shown.
                                isClickable = false;

                                Log.e("Delete Button", "Clicked position:" + pos);
                                // The swipe position counts the header row, so one is subtracted
                                // to reach the list; the header itself is never offered underlay
                                // buttons (see the check above).
                                SWList list = myListItems.get(pos-1);
                                // Lists whose creator email equals the signed-in user's email can
                                // be deleted; any other list is one the user follows, so an
                                // unfollow prompt is offered instead.
                                if (prefereneces.getUserEmail().equals(list.createdBy.email)) {
                                    showDeleteDialog(list);

                                } else {
                                    showUnfollowDialog(list);

                                }
                                // Rebinds every row once the dialog is up; whether the list
                                // actually changes is decided later by the dialog's buttons and
                                // the network callback.
                                recyclerView.getAdapter().notifyDataSetChanged();

                            }
                        }
                ));


                // Share button
                underlayButtons.add(new UnderlayButton(MyListsFragment.this.getContext(),
                        "list",
                        "SHARE",
                        R.drawable.dialog_upload,
                        Color.parseColor("#3a98be"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                Log.e("share Button", "Clicked position:" + pos);
                                SWList list = myListItems.get(pos-1);
                                // Shares the list at the swiped row, found with the same header
                                // offset as the delete button.
                                showShareActionChooserForObject(list);
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                ));
            }
        };

        guestView = view.findViewById(R.id.guest_view);
        guestView.setVisibility(View.GONE);

        // The guest prompt widget that sits inside guestView; loadFlowUi writes its texts and
        // callback.
        guestStartedView = view.findViewById(R.id.guest_View);
        constraintLayout = view.findViewById(R.id.my_list_container);

        return view;
    }

    /**
     * Maps adapter positions to rows: position 0 is always the "My Scans" header, positions 1..n
     * are the lists, and when shouldShowFooter is set with no lists, position 1 is the create-list
     * footer. Example: three lists give four rows, with positions 1 to 3 showing indices 0 to 2;
     * no lists with the flag set gives two rows.
     */
    public class MyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        /**
         * Holds the list bound most recently, overwritten on every item bind; the card click
         * handler does not use it and looks its list up by the card's tag instead.
         */
        public SWList list = null;

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;

            } else if (shouldShowFooter && myListItems.size() == 0) {
                // With the footer flag set and no lists, getItemCount is 2, so position 1 is the
                // only position that reaches this branch.
                return TYPE_FOOTER;
            } else {
               return TYPE_ITEM;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view;
            if (viewType == TYPE_ITEM) {
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_recyclerview_item, viewGroup, false);
                return new ItemViewHolder(view);

            } else if (viewType == TYPE_HEADER) {
                // The header reuses the list card layout so it looks like a list;
                // HeaderViewHolder's constructor hides the parts a list card has but the header
                // does not use.
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_recyclerview_item, viewGroup, false);
                return new HeaderViewHolder(view);

            } else if (viewType == TYPE_FOOTER) {
                // The footer has its own layout, a card whose text starts list creation.
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.create_list_recyclerview_item, viewGroup, false);

                return new FooterViewHolder(view);

            }
            else return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            if (viewHolder instanceof HeaderViewHolder) {

                swipeHelper.getSwipeDirs(recyclerView, (HeaderViewHolder) viewHolder);

                ((HeaderViewHolder) viewHolder).listImageView.setVisibility(View.VISIBLE);
                // The header always shows the stock new-list image in the large image view and
                // hides the four-image grid.
                Picasso.get().load(R.drawable.new_list_image).fit().centerInside().into(((HeaderViewHolder) viewHolder).listImageView);
                ((HeaderViewHolder) viewHolder).gridImageView.setVisibility(View.INVISIBLE);

                ((HeaderViewHolder) viewHolder).title.setText("My Scans");
                ((HeaderViewHolder) viewHolder).description.setText("Products you have\nscanned");

                ((HeaderViewHolder) viewHolder).userImageView.setVisibility(View.INVISIBLE);
                ((HeaderViewHolder) viewHolder).followersCountTextView.setVisibility(View.INVISIBLE);

                ((HeaderViewHolder) viewHolder).itemsNumber.setText(String.format("%d items", myScanItems.size()));

                // Open history fragment
                ((HeaderViewHolder) viewHolder).cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EspressoIdlingResource.increment();
                        // The navigation runs 300 ms later and only if no swipe button claimed the
                        // tap in the meantime. The idling counter is decremented whether or not the
                        // tap is suppressed.
                        new Handler().postDelayed(() -> {
                            if (isClickable) {
                                // Looked up when the delayed runnable fires, because the fragment
                                // may have been detached during the 300 ms wait, in which case
                                // getActivity returns null and nothing is pushed.
                                MainTabBarActivity activity = (MainTabBarActivity) getActivity();
                                Bundle arguments = new Bundle();
                                arguments.putString("title", " My Scans");
                                arguments.putString("screenName", "My Lists: My Scans");
                                arguments.putString("addItemEventName", "Product: Tap Bookmark Icon");
                                FullScanHistory fullScanHistory = new FullScanHistory();
                                fullScanHistory.setArguments(arguments);
                                if (activity != null) {
                                    activity.pushFragments(activity.mCurrentTab, fullScanHistory, true);
                                }
                            }
                            EspressoIdlingResource.decrement();
                        }, 300);
                    }
                });

            }
            else if (viewHolder instanceof ItemViewHolder) {

                // Adapter positions are one ahead of myListItems because row 0 is the header, so
                // position 3 shows element 2.
                int index = position - 1;
                list = myListItems.get(index);

                ((ItemViewHolder) viewHolder).title.setText(list.name);
                ((ItemViewHolder) viewHolder).description.setText(String.format("by %s", list.createdBy.userName));
                ((ItemViewHolder) viewHolder).itemsNumber.setText(String.format("%d items", list.listItemCount));

                ((ItemViewHolder) viewHolder).listColorView.setBackgroundColor(Color.parseColor(list.colorHexString));

                // One-decimal thousands from 1000 up, singular for exactly one, plain count
                // otherwise: 2500 shows "2.5k followers", 1 shows "1 follower", 0 shows "0
                // followers".
                int followerCounts = list.followersCount;
                if (followerCounts >= 1000) {
                    float number = ((float) followerCounts / 1000);
                    ((ItemViewHolder) viewHolder).followersCountTextView.setText(String.format("%.1fk followers", number));

                } else if (followerCounts == 1) {
                    ((ItemViewHolder) viewHolder).followersCountTextView.setText(String.format("%d follower", followerCounts));

                } else {
                    ((ItemViewHolder) viewHolder).followersCountTextView.setText(String.format("%d followers", followerCounts));
                }

                setListImageForViewHolder((ItemViewHolder) viewHolder, list);

                // An empty creator image URL skips loading and clears the image the recycled view
                // last showed.
                if (!list.createdBy.imageUrl.equals("")) {
                    Picasso.get()
                            .load(list.createdBy.imageUrl)
                            .placeholder(R.drawable.animation_loader)
                            .fit().centerInside().into(((ItemViewHolder) viewHolder).userImageView);
                } else {
                    Picasso.get().cancelRequest(((ItemViewHolder) viewHolder).userImageView);
                    ((ItemViewHolder) viewHolder).userImageView.setImageDrawable(null);
                }

                // The updated badge is toggled on every bind because recycled holders keep the
                // visibility set for their previous list.
                if (list.isUpdated) {
                    ((ItemViewHolder) viewHolder).updatedTextView.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) viewHolder).updatedTextView.setVisibility(View.GONE);
                }

                ((ItemViewHolder) viewHolder).cardView.setTag(index);

                ((ItemViewHolder) viewHolder).cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Raised here and lowered in the runnable, so the idling counter stays
                        // raised across the 300 ms delay whether or not the navigation happens.
                        EspressoIdlingResource.increment();
                        new Handler().postDelayed(() -> {
                            if (isClickable){
                                // The tag holds the index from the holder's latest bind, so a
                                // recycled card opens the list it currently shows; the lookup is
                                // made after the delay against whatever myListItems is at that
                                // time.
                                int tag = (int) v.getTag();
                                SWList list = myListItems.get(tag);
                                navigateToListDetailsScreen(list);
                            }
                            EspressoIdlingResource.decrement();
                        }, 300);

                    }
                });

            } else if (viewHolder instanceof FooterViewHolder){
                // The footer card starts hidden in its holder's constructor and is made visible on
                // every bind.
                swipeHelper.getSwipeDirs(recyclerView,(FooterViewHolder) viewHolder);
                ((FooterViewHolder) viewHolder).card.setVisibility(View.VISIBLE);
                ((FooterViewHolder) viewHolder).textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the same create-list dialog as the add button in the screen's
                        // header.
                        showCreateListDialog();
                    }
                });


            }
        }


        /**
         * A list with its own image URL shows that image in the large card. Otherwise the image is
         * picked by how many item images the list has: none gives the stock new-list image, one
         * goes to the large card, and two to four fill the 2x2 grid slots. A URL that is the
         * literal text "null" gets the product placeholder, and any other URL is loaded only when
         * notNullOrEmpty accepts it.
         */
        private void setListImageForViewHolder(ItemViewHolder viewHolder, SWList list) {
            if(list.listImageUrl != null) {
                viewHolder.listImageCard.setVisibility(View.VISIBLE);
                viewHolder.gridImageView.setVisibility(View.INVISIBLE);
                Picasso.get().load(list.listImageUrl).fit().centerInside().into(viewHolder.listImageView);

            } else {
                viewHolder.listImageCard.setVisibility(View.INVISIBLE);
                viewHolder.gridImageView.setVisibility(View.VISIBLE);

                int numberOfItems = list.listItemImages.size();
                String url1 = null;
                String url2 = null;
                String url3 = null;
                String url4 = null;
                switch (numberOfItems) {
                    // No item images: the stock new-list image in the large card replaces the
                    // grid.
                    case 0:
                        viewHolder.listImageCard.setVisibility(View.VISIBLE);
                        viewHolder.gridImageView.setVisibility(View.INVISIBLE);
                        viewHolder.listImageView.setImageResource(R.drawable.new_list_image);
                        break;
                    case 1:
                        viewHolder.listImageCard.setVisibility(View.VISIBLE);
                        viewHolder.gridImageView.setVisibility(View.INVISIBLE);
                        // A single image is shown in the large image view, not in the grid
                        String singleUrl = list.listItemImages.get(0);
                        if (singleUrl != null && singleUrl.equals("null")) {
                            Picasso.get()
                                    .load(R.drawable.product_placeholder)
                                    .fit().centerInside()
                                    .into(viewHolder.listImageView);
                        } else if (notNullOrEmpty(singleUrl)) {
                            Picasso.get().load(singleUrl).fit().centerInside().into(viewHolder.listImageView);
                        }
                        break;
                    case 2:
                        // Two images go to opposite corners, the other corners get thumbnails
                        url1 = list.listItemImages.get(0);
                        url4 = list.listItemImages.get(1);
                        Picasso.get().load(R.drawable.list_thumbnail2).fit().centerInside().into(viewHolder.listItemImageView2);
                        Picasso.get().load(R.drawable.list_thumbnail3).fit().centerInside().into(viewHolder.listItemImageView3);
                        break;
                    // Three images fill slots 1 to 3, and slot 4 gets a thumbnail drawable so the
                    // grid has no empty corner.
                    case 3:
                        url1 = list.listItemImages.get(0);
                        url2 = list.listItemImages.get(1);
                        url3 = list.listItemImages.get(2);
                        Picasso.get().load(R.drawable.list_thumbnail4).fit().centerInside().into(viewHolder.listItemImageView4);
                        break;
                    // Four or more images use only the first four, so a list with seven item
                    // images shows its images 0 to 3.
                    case 4:
                    default:
                        url1 = list.listItemImages.get(0);
                        url2 = list.listItemImages.get(1);
                        url3 = list.listItemImages.get(2);
                        url4 = list.listItemImages.get(3);
                        break;
                }
                // Each grid slot is loaded from its URL in turn. Slots whose URL the switch left
                // null are not touched here; the one- and zero-image cases leave all four null,
                // with the grid hidden anyway.
                if (url1 != null && url1.equals("null")) {
                    Picasso.get()
                            .load(R.drawable.product_placeholder)
                            .fit().centerInside()
                            .into(viewHolder.listItemImageView1);
                }
                else if (notNullOrEmpty(url1)) {
                    Picasso.get().load(url1).fit().centerInside().into(viewHolder.listItemImageView1);
                }

                if (url2 != null && url2.equals("null")) {
                    Picasso.get()
                            .load(R.drawable.product_placeholder)
                            .fit().centerInside()
                            .into(viewHolder.listItemImageView2);
                }
                else if (notNullOrEmpty(url2)) {
                    Picasso.get().load(url2).fit().centerInside().into(viewHolder.listItemImageView2);
                }

                if (url3 != null && url3.equals("null")) {
                    Picasso.get()
                            .load(R.drawable.product_placeholder)
                            .fit().centerInside()
                            .into(viewHolder.listItemImageView3);
                }
                else if (notNullOrEmpty(url3)) {
                    Picasso.get().load(url3).fit().centerInside().into(viewHolder.listItemImageView3);
                }
                if (url4 != null && url4.equals("null")) {
                    Picasso.get()
                            .load(R.drawable.product_placeholder)
                            .fit().centerInside()
                            .into(viewHolder.listItemImageView4);
                }
                else if (notNullOrEmpty(url4)) {
                    Picasso.get().load(url4).fit().centerInside().into(viewHolder.listItemImageView4);
                }
            }
        }

        /**
         * One row is added for the header and, in the empty footer case, one more for the footer:
         * three lists give 4, no lists with the footer flag give 2, and no lists without it give
         * 1.
         */
        @Override
        public int getItemCount() {
            if (shouldShowFooter && myListItems.size() == 0) {
                return myListItems.size() + 2;
            } else {
                return myListItems.size() + 1;
            }
        }

        /**
         * Binds the same view ids as a list card except the image card; its constructor hides the
         * color strip, the updated badge and the add button, which the scans header does not use.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public CardView cardView;
            public TextView title;
            public TextView description;
            public TextView followersCountTextView;
            public TextView itemsNumber;
            public View listColorView;
            public RelativeLayout updatedTextView;
            public ImageView listImageView;
            public GridLayout gridImageView;
            public ImageView listItemImageView1;
            public ImageView listItemImageView2;
            public ImageView listItemImageView3;
            public ImageView listItemImageView4;
            public ImageView userImageView;
            public ImageButton addToListButton;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                this.cardView = (CardView) itemView.findViewById(R.id.cardViewMyList);
                this.title = (TextView) itemView.findViewById(R.id.list_name_text_view);
                this.description = (TextView) itemView.findViewById(R.id.list_creator_name_text_view);
                this.followersCountTextView = (TextView) itemView.findViewById(R.id.followers_count_text_view);
                this.itemsNumber = (TextView) itemView.findViewById(R.id.items_text_view);
                this.listImageView = (ImageView) itemView.findViewById(R.id.list_image_view);
                this.gridImageView = (GridLayout) itemView.findViewById(R.id.gridLayout2);
                this.listItemImageView1 = (ImageView) itemView.findViewById(R.id.thumbnail_image1);
                this.listItemImageView2 = (ImageView) itemView.findViewById(R.id.thumbnail_image2);
                this.listItemImageView3 = (ImageView) itemView.findViewById(R.id.thumbnail_image3);
                this.listItemImageView4 = (ImageView) itemView.findViewById(R.id.thumbnail_image4);
                this.userImageView = (ImageView) itemView.findViewById(R.id.user_image);
                this.listColorView = (View) itemView.findViewById(R.id.list_color_view);
                this.listColorView.setVisibility(View.GONE);
                this.updatedTextView = (RelativeLayout) itemView.findViewById(R.id.updated_view);
                this.updatedTextView.setVisibility(View.INVISIBLE);
                this.addToListButton = (ImageButton) itemView.findViewById(R.id.add_item_btn);
                this.addToListButton.setVisibility(View.GONE);
            }
        }

        /**
         * Holds the views of one list card; the constructor hides the color strip and the add
         * button, while the updated badge starts invisible and is toggled on each bind.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public CardView cardView;
            public CardView listImageCard;
            public TextView title;
            public TextView description;
            public TextView followersCountTextView;
            public TextView itemsNumber;
            public View listColorView;
            public RelativeLayout updatedTextView;
            public ImageView listImageView;
            public GridLayout gridImageView;
            public ImageView listItemImageView1;
            public ImageView listItemImageView2;
            public ImageView listItemImageView3;
            public ImageView listItemImageView4;
            public ImageView userImageView;
            public ImageButton addToListButton;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.cardView = (CardView) itemView.findViewById(R.id.cardViewMyList);
                this.listImageCard = (CardView) itemView.findViewById(R.id.card_view_image);
                this.title = (TextView) itemView.findViewById(R.id.list_name_text_view);
                this.description = (TextView) itemView.findViewById(R.id.list_creator_name_text_view);
                this.followersCountTextView = (TextView) itemView.findViewById(R.id.followers_count_text_view);
                this.itemsNumber = (TextView) itemView.findViewById(R.id.items_text_view);
                this.listImageView = (ImageView) itemView.findViewById(R.id.list_image_view);
                this.gridImageView = (GridLayout) itemView.findViewById(R.id.gridLayout2);
                this.listItemImageView1 = (ImageView) itemView.findViewById(R.id.thumbnail_image1);
                this.listItemImageView2 = (ImageView) itemView.findViewById(R.id.thumbnail_image2);
                this.listItemImageView3 = (ImageView) itemView.findViewById(R.id.thumbnail_image3);
                this.listItemImageView4 = (ImageView) itemView.findViewById(R.id.thumbnail_image4);
                this.userImageView = (ImageView) itemView.findViewById(R.id.user_image);
                this.listColorView = (View) itemView.findViewById(R.id.list_color_view);
                this.listColorView.setVisibility(View.GONE);
                this.updatedTextView = (RelativeLayout) itemView.findViewById(R.id.updated_view);
                this.updatedTextView.setVisibility(View.INVISIBLE);
                this.addToListButton = (ImageButton) itemView.findViewById(R.id.add_item_btn);
                this.addToListButton.setVisibility(View.GONE);
            }
        }

        /**
         * Holds the create-list footer card, which starts hidden here and is shown when the holder
         * is bound.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public CardView card;
            public TextView textView;

            public FooterViewHolder(View itemView) {
                super(itemView);
                this.card = itemView.findViewById(R.id.card);
                this.card.setVisibility(View.GONE);

                this.textView = itemView.findViewById(R.id.text);


            }
        }
    }

    /**
     * Shows the create-list dialog with both listeners rebound on each call. The create button and
     * the Enter key run the same check: a title of 1 to 26 characters starts createList, and
     * anything else, such as an empty title or a 27-character one, shows an alert. The dialog is
     * dismissed either way.
     */
    public void showCreateListDialog() {

        createListDialog.setCreateButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = createListDialog.titleTextView.getText().toString();
                if (title.length() > 0 && title.length() < 27) {
                    createList(title);
                }
                else {
                    displaySimpleDialog("Alert!", "Please enter a name between 0 and 27 characters");
                }
                createListDialog.dismiss();
            }
        });

        createListDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createListDialog.dismiss();
            }
        });
        // A tap outside the dialog does not close it; only the cancel button, a create attempt,
        // Enter or onPause do.
        createListDialog.setCanceledOnTouchOutside(false);
        createListDialog.show();

        // The key listener is attached after show(), and only while the dialog is actually
        // showing.
        if (createListDialog != null && createListDialog.isShowing()) {
            createListDialog.titleTextView.setOnKeyListener((v, keyCode, event) -> {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    String title = createListDialog.titleTextView.getText().toString();
                    if (title.length() > 0 && title.length() < 27) {
                        createList(title);
                    }
                    else {
                        displaySimpleDialog("Alert!", "Please enter a name between 0 and 27 characters");
                    }
                    createListDialog.dismiss();
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * With true, the guest layout is shown: the create button and cover view are hidden, the guest
     * prompt is shown and filled in, the refresh layout is pinned below the guest view, and the
     * list's top, left and right margins are zeroed. With false, only the visibility of the
     * button, guest view and cover view changes; the constraint and margins written by an earlier
     * guest pass are left as they are.
     */
    public void loadFlowUi(boolean canShowSignInDialog) {

        if (canShowSignInDialog) {
            createListButton.setVisibility(View.GONE);
            guestView.setVisibility(View.VISIBLE);

            guestStartedView.title.setText("Save your Favs");
            guestStartedView.description.setText("Before you can create a list, you need to create your account and profile.");
            guestStartedView.setOnGuestStartedViewButtonClickCallback(this);

            coverView.setVisibility(View.GONE);

            // ConstraintSet edits take effect only when applied, so the current constraints are
            // cloned, the top link is changed and the result is applied back to the layout.
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            set.connect(R.id.swiperefresh, ConstraintSet.TOP, R.id.guest_view, ConstraintSet.BOTTOM, 0);
            set.applyTo(constraintLayout);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
            params.topMargin=0;
            params.leftMargin=0;
            params.rightMargin=0;
            recyclerView.setLayoutParams(params);

        } else {
            createListButton.setVisibility(View.VISIBLE);
            guestView.setVisibility(View.GONE);
            coverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes whichever of the three dialogs is still open when the fragment pauses, so none stays
     * on screen over the next one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (createListDialog != null && createListDialog.isShowing()) {
            createListDialog.dismiss();
        }
        if (deleteListDialog != null && deleteListDialog.isShowing()) {
            deleteListDialog.dismiss();
        }

        if (unfollowListDialog != null && unfollowListDialog.isShowing()) {
            unfollowListDialog.dismiss();
        }

    }

    /**
     * Runs on every start, so returning to the screen refreshes the data. Scans are fetched for
     * every user; lists are fetched only for signed-in users, with the loading indicator only
     * while no lists are held yet, so a return visit reloads them silently.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (SWUtils.checkGuest()) {
            loadFlowUi(true);
            getLatestScans();
        } else {
            loadFlowUi(false);
            getLatestScans();

            if (myListItems.size() == 0) {
                getMyListItems(true);
            } else {
                getMyListItems(false);
            }
        }
    }

    /**
     * Returns true while less than 1000 ms have passed since the last accepted call, and stamps
     * the time only when it accepts. Example: accepted at 5000 ms, a call at 5800 is rejected and
     * one at 6100 is accepted.
     */
    private boolean restrictDoubleTap(){
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }


    /**
     * Shows the shared delete dialog for one list and rebinds its buttons so they act on that
     * list: delete calls deleteList and closes the dialog, keep closes it without a request.
     */
    private void showDeleteDialog(SWList list) {

        if (deleteListDialog == null) {
            deleteListDialog = new DeleteListDialog(getActivity());
        }
        deleteListDialog.show();
        isClickable = true;
        // The dialog is filled with this list after it is shown.
        deleteListDialog.updateWithList(list);


        deleteListDialog.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteList(list);
                deleteListDialog.dismiss();
            }
        });
        deleteListDialog.keepItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteListDialog.dismiss();
            }
        });
    }

    /**
     * Builds a fresh unfollow prompt for the list. The positive slot is labelled "Cancel" and just
     * closes; the negative slot, labelled "Unfollow", sends the unfollow request and then closes.
     */
    private void showUnfollowDialog(SWList list) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setTitle("You cannot delete a list you are following.");
        dialogBuilder.setMessage("Do you want to unfollow this list instead?");


                dialogBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialogBuilder.setNegativeButton("Unfollow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unfollowList(list);
                        dialog.dismiss();
                    }
                });

        dialogBuilder.setCancelable(true);
        unfollowListDialog = dialogBuilder.create();
        unfollowListDialog.show();
        isClickable = true;
    }

    /**
     * Sends the unfollow request behind a loading indicator. On success the list is removed from
     * the local rows without refetching; on failure the server's "message" is shown, and if the
     * error has no "message" key only a stack trace is printed.
     */
    private void unfollowList(SWList list) {
        displayLoadingIndicator("Sending Unfollow request");
        String listId = list.id;

        SWNetworkLayer.getSharedInstance().unfollowList(listId, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error, int statusCode) {
                hideLoadingIndicator();
                if (error != null) {
                    try {
                        String message = error.getString("message");
                        displaySimpleDialog("Error", message );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    logEvent("Lists: Unfollowed", getListDetailsEventProperty(list));
                    removeListFromLocalItems(list);
                    reloadListsUI();
                }
            }
        });
    }

    /**
     * Unregisters the two receivers that onCreateView registered.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deleteListBroadcastReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateListBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Fetches the user's lists, optionally behind a loading indicator, and replaces myListItems
     * with the result. The footer flag follows whether the result is empty, and the rows are
     * rebound. The idling counter is raised before the request and lowered in the callback on both
     * outcomes.
     */
    private void getMyListItems(boolean showLoadingIndicator) {
        if (showLoadingIndicator) {
            displayLoadingIndicator("Loading...");
        }
        EspressoIdlingResource.increment();
        SWNetworkLayer.getSharedInstance().getLists(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error, int statusCode) {
                hideLoadingIndicator();
                EspressoIdlingResource.decrement();
                if (error != null) {
                    try {
                        String message = error.getString("message");
                        displaySimpleDialog("Error", message );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The reference is swapped rather than the contents copied; the adapter reads
                    // this field on each bind, so it sees the new list after the reload.
                    myListItems = (ArrayList) result;

                    if (myListItems.size() == 0) {
                        shouldShowFooter = true;
                    } else {
                        shouldShowFooter = false;
                    }

                    reloadListsUI();
                }
            }
        });

    }

    /**
     * Creates a list with the given name. On success it opens the new list's detail screen at
     * once, logs the event and 100 ms later appends the list to myListItems and rebinds. On
     * failure the server's message is shown.
     */
    private void createList(final String name) {
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Creating List...");

        SWNetworkLayer.getSharedInstance().createList(name, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error, int statusCode) {
                hideLoadingIndicator();
                EspressoIdlingResource.decrement();
                if (error != null) {

                    try {
                        String message = error.getString("message");
                        displaySimpleDialog("Error", message );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    final SWList list = (SWList) result;

                    // Navigate to List details
                    navigateToListDetailsScreen(list);

                    logEvent("Lists: New List Created", getListDetailsEventProperty(list));

                    // The append runs on a posted delay, after the detail fragment has been
                    // pushed.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myListItems.add(list);
                            reloadListsUI();
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Deletes a list on the server. On success it logs the event, shows a notice, removes the list
     * locally and rebinds. On failure "Can not" in the server message is rewritten as "Cannot" and
     * a period is added, so "Can not delete list" is shown as "Cannot delete list.".
     */
    private void deleteList(final SWList list) {
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Deleting list...");
        String listId = list.id;
        SWNetworkLayer.getSharedInstance().deleteList(listId, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error, int statusCode) {
                hideLoadingIndicator();
                EspressoIdlingResource.decrement();
                if (error != null) {
                    try {
                        String message = error.getString("message");
                        if (message.contains("Can not")) {
                            message = message.replace("Can not", "Cannot");
                        }
                        displaySimpleDialog("Error", message + ".");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    logEvent("Lists: Deleted", getListDetailsEventProperty(list));
                    showNotifyView(list,
                            null,
                            "Deleted " + list.name + " From Lists",
                            1,
                            null,
                            null);
                    removeListFromLocalItems(list);
                    reloadListsUI();
                }
            }
        });
    }

    /**
     * Removes the first element whose id equals the given list's id; with no match myListItems
     * stays unchanged. Matching by id lets a list object received through a broadcast remove its
     * own row.
     */
    private void removeListFromLocalItems(SWList list) {

        int positionToRemove = -1;
        for (int i = 0; i < myListItems.size(); i++) {
            SWList listTemp = myListItems.get(i);
            if (listTemp.id.equals(list.id)) {
                positionToRemove = i;
                break;
            }
        }

        // if there is a match in lists
        if (positionToRemove >= 0) {
            myListItems.remove(positionToRemove);
        }
    }

    /**
     * Opens the detail screen for a list after logging the view event. The list's updated flag is
     * cleared first, so the row's badge is gone the next time the rows bind. When the activity is
     * present, followed lists are also written to the default Realm in a single transaction, and
     * the notification badge is hidden.
     */
    private void navigateToListDetailsScreen(SWList list) {
        // Log event
        logEvent("Lists: Viewed", getListDetailsEventProperty(list));

        // When the list came from a tap it is the same object held in myListItems, so clearing the
        // flag here is what hides the badge on the next bind.
        list.isUpdated = false;

        Fragment fragment = new ListDetailFragment();
        Bundle args = new Bundle();
        // The list travels to the detail screen as a Serializable argument, alongside a flag
        // marking it as not reached through a share.
        args.putSerializable("list", list);
        args.putBoolean("is_shared_list",false);
        fragment.setArguments(args);

        MainTabBarActivity activity = (MainTabBarActivity)getActivity();
        if (activity != null) {
            activity.pushFragments(activity.mCurrentTab, fragment, true);

            if (list.isFollowing) {
                // Sync with Realm
                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.insertOrUpdate(list);
                    }
                });
                // The Realm instance obtained above is closed once the transaction is done.
                realm.close();
            }

            activity.setNotificationBadgeViewHidden(true);
        }

    }

    /**
     * Fetches recent scans with the arguments 0 and 1000, replaces myScanItems and rebinds so the
     * header shows the new count. Errors are read and dropped without any dialog, and no loading
     * indicator or idling counter is used.
     */
    private void getLatestScans() {
        SWNetworkLayer.getSharedInstance().getRecentScans(0, 1000, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error, int statusCode) {

                if (error != null) {
                    try {
                        error.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    myScanItems = (ArrayList) result;
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Removes a list deleted on another screen, carried as the Serializable "list" extra, and
     * rebinds the rows.
     */
    private BroadcastReceiver deleteListBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("list_deleted")) {
                SWList list = (SWList) intent.getSerializableExtra("list");
                removeListFromLocalItems(list);
                reloadListsUI();
            }
        }
    };

    /**
     * On a list update from another screen, refetches all lists without a loading indicator.
     */
    private BroadcastReceiver updateListBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("list_updated")) {
                getMyListItems(false);
            }
        }
    };

    @Override
    protected String getScreenEventViewName() {
        return "No Event";
    }

    /**
     * Each resume re-enables card taps and rebinds every row, so changes made while away, such as
     * cleared updated badges, are drawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        isClickable = true;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Rebinds every row from the current myListItems and myScanItems.
     */
    private void reloadListsUI() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Only logs the tap, tagged with this screen; the guest view's callback contract carries no
     * other work here.
     */
    @Override
    public void onGuestViewSignInClicked() {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Tapped From", "My Lists");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("Health: Sign in", eventProperties);
    }

    /**
     * Logs the sign-up tap with the same source tag as the sign-in tap.
     */
    @Override
    public void onGuestViewSignUpClicked() {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("Tapped From", "My Lists");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("Onboarding: Create Account", eventProperties);
    }

    /**
     * Builds the analytics properties shared by the list events, currently just the list's name
     * under "List Name".
     */
    private JSONObject getListDetailsEventProperty(SWList list) {
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put("List Name", list.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventProperties;
    }
}
