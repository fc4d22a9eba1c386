/*
 * Shows one shopping list's items in a paged RecyclerView under an overlaid header view, and
 * handles the actions on that list: following, renaming, deleting, changing its photo, sharing,
 * adding items and deleting items. Data comes back in SWNetworkLayer callbacks and is written into
 * listItems and the list object. From there it reaches the screen through ListDetailItemsAdapter,
 * loadButtonsForList, itemAddedOrRemoved and listDetailInformationView. Ownership is decided
 * everywhere by comparing the stored user email with the list creator's email, and it picks the
 * buttons, the swipe actions and the empty-list footer. Paging runs through loadFirstPage and
 * loadNextPage, which both call getListItems and rely on the inherited isLoading, isLastPage,
 * currentPage and pageSize fields, while most network calls hold the Espresso idling counter until
 * their callback.
 */
package com.evralix.shopwellandroid.mylists.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.myhexaville.smartimagepicker.ImagePicker;
import com.myhexaville.smartimagepicker.OnImagePickedListener;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBasePaginationFragemnt;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.models.SWListItem;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.mylists.CustomSwipeToRefresh;
import com.evralix.shopwellandroid.mylists.DeleteItemDialog;
import com.evralix.shopwellandroid.mylists.DeleteListDialog;
import com.evralix.shopwellandroid.mylists.MoreOptionDialog;
import com.evralix.shopwellandroid.mylists.RenameListsDialog;
import com.evralix.shopwellandroid.mylists.SwipeHelper;
import com.evralix.shopwellandroid.mylists.ViewItemDialog;
import com.evralix.shopwellandroid.mylists.customview.ListDetailInformationView;
import com.evralix.shopwellandroid.myproductfeed.customViews.ProductScoreView;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.search.fragments.SearchProductFragment;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that keeps the list on display in list, its loaded items in listItems, and the flags
 * that the adapter, scroll listener, swipe actions and network callbacks read and write. It needs
 * an SWList under the "list" argument, because loadButtonsForList and most handlers read list
 * directly.
 */
public class ListDetailFragment extends SWBasePaginationFragemnt {

    /**
     * Adapter that reads the enclosing fragment's listItems and shouldShowFooter directly, so a
     * change to those fields shows after notifyDataSetChanged without passing data in. It shows
     * product rows, or a single add-item footer when the footer flag is set and no items are
     * loaded.
     */
    public class ListDetailItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
        // IF the view under inflation and population is header or Item
        private static final int TYPE_ITEM = 1;
        /**
         * TYPE_FOOTER marks the single placeholder row for an empty list; getItemViewType returns
         * only this or TYPE_ITEM.
         */
        private static final int TYPE_FOOTER = 2;
        Pref pref;

        /**
         * Holder for the empty-list footer. Its card starts hidden and onBindViewHolder makes it
         * visible, so a holder that is created but never bound shows nothing.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public Button addButton;

            public FooterViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.card);
                cardView.setVisibility(View.GONE);
                addButton = itemView.findViewById(R.id.add_item_btn);
            }
        }

        /**
         * Holder for one product row. The "new" label starts hidden, and onBindViewHolder sets it
         * from the item's isNew flag on every bind, because recycled holders keep their last
         * state.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView productNameTextView;
            public TextView productCompanyNameTextView;
            public TextView productQuantityTextView;
            public ImageView productImageView;
            public ProductScoreView productScoreView;
            public RelativeLayout newLabelView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.cardViewLatestPurchases);
                productNameTextView = itemView.findViewById(R.id.nutrition_name_text_view);
                productCompanyNameTextView = itemView.findViewById(R.id.brand_name_text_view);
                productQuantityTextView = itemView.findViewById(R.id.quantityTextView);
                productImageView = itemView.findViewById(R.id.imageView);
                productScoreView = itemView.findViewById(R.id.product_score_image_view);
                newLabelView = itemView.findViewById(R.id.new_view);
                newLabelView.setVisibility(View.GONE);
            }
        }

        public ListDetailItemsAdapter(Context context) {
            pref = new Pref(context);
        }

        /**
         * The footer type is chosen only when the flag is set and listItems is empty, which
         * matches getItemCount reporting one row; e.g. with the flag true and 0 items, position 0
         * is TYPE_FOOTER, while with 3 items every position is TYPE_ITEM.
         */
        public int getItemViewType(int position) {

            if (shouldShowFooter && (listItems.size() == 0) ) { //if it is footer
                return TYPE_FOOTER;

            } else {
                return TYPE_ITEM;
            }
        }

        /**
         * Inflates a product row or the footer layout by type; the final null return is not
         * reached for the two types getItemViewType produces.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v; // Creating a Variable 'v' of type 'View' to inflate it from XML

            if (viewType == TYPE_ITEM) { // If the view is an item
                // Inflating the XML File that has the design for the Each Item View

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_tradeup_recyclerview_item, parent, false);
                // Actual INFLATION
                ListDetailItemsAdapter.ItemViewHolder viewHolder = new ListDetailItemsAdapter.ItemViewHolder(v);
                return viewHolder;
            } else if (viewType == TYPE_FOOTER) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tooltip_view, parent, false);
                ListDetailItemsAdapter.FooterViewHolder viewHolder = new ListDetailItemsAdapter.FooterViewHolder(v);
                return viewHolder;
            }
            return null;

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ListDetailFragment.ListDetailItemsAdapter.ItemViewHolder) {
                // position indexes listItems directly because item rows appear only when no footer
                // row sits ahead of them.
                final SWListItem listItem = listItems.get(position);
                final ListDetailFragment.ListDetailItemsAdapter.ItemViewHolder itemHolder = (ListDetailFragment.ListDetailItemsAdapter.ItemViewHolder) holder;
                itemHolder.productNameTextView.setText(listItem.product.productName);
                // The brand name goes through Html.fromHtml so that markup or entities in it
                // render as text.
                itemHolder.productCompanyNameTextView.setText(Html.fromHtml(listItem.product.productBrandName));
                // Size shows with one decimal and its unit, e.g. 12.5 and "oz" gives "12.5 oz". A
                // zero or negative size, or a missing unit, clears the text so a recycled row does
                // not keep an old value.
                if (listItem.product.productSize > 0 && listItem.product.productSizeUnit != null) {
                    itemHolder.productQuantityTextView.setText(String.format("%.1f %s", listItem.product.productSize, listItem.product.productSizeUnit));
                } else {
                    itemHolder.productQuantityTextView.setText("");
                }

                // Both branches load into the view, so a recycled row's earlier image is always
                // replaced; the placeholder drawable is used when there is no image URL.
                if (listItem.product.productImage != null) {
                    Picasso.get().load(listItem.product.productImage)
                            .fit()
                            .centerInside()
                            .into(itemHolder.productImageView);
                } else {
                    Picasso.get().load(R.drawable.product_placeholder)
                            .fit()
                            .centerInside()
                            .into(itemHolder.productImageView);
                }

                // Guests see the fit score as a smiley and signed-in users see it as a score; both
                // get the same score value and type.
                if(SWUtils.checkGuest()){
                    itemHolder.productScoreView.loadWithSmileyFace(listItem.product.productFitScore, listItem.product.productFitScoreType);
                }else {
                    itemHolder.productScoreView.loadWithProductScore(listItem.product.productFitScore, listItem.product.productFitScoreType);
                }
                if(listItem.isNew) {
                    itemHolder.newLabelView.setVisibility(View.VISIBLE);
                }else {
                    itemHolder.newLabelView.setVisibility(View.GONE);
                }
                // A long press opens a new ViewItemDialog each time, not the viewItemDialog field,
                // over a translucent black background; returning true consumes the press.
                itemHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final ViewItemDialog dialog = new ViewItemDialog(getActivity());

                        ColorDrawable dialogColor = new ColorDrawable(Color.BLACK);
                        dialogColor.setAlpha(150);
                        dialog.getWindow().setBackgroundDrawable(dialogColor);
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        dialog.show();
                        // The window is stretched to fill the screen after show() has been called.
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        dialog.viewItemBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Fragment fragment = new ProductDetailFragment();
                                //realm transaction for not showing new label
                                if(list.isFollowing) {
                                    // The new flag is cleared and saved through Realm only for a
                                    // list the user follows, so the label stays off on later
                                    // binds; for other lists the flag stays as loaded.
                                    Realm defaultRealm = Realm.getDefaultInstance();
                                    defaultRealm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            listItem.isNew = false;
                                            realm.insertOrUpdate(listItem);
                                        }
                                    });
                                    defaultRealm.close();
                                }
                                // Arguments for ProductDetailFragment: the product's UPC and id,
                                // is_search_result set to true, and this screen's event name as
                                // "Viewed From".
                                Bundle bundle = new Bundle();
                                bundle.putString("product_upc", listItem.product.productUpc);
                                bundle.putString("product_id", listItem.product.productId);
                                bundle.putBoolean("is_search_result", true);
                                bundle.putString("Viewed From", getScreenEventViewName());
                                fragment.setArguments(bundle);

                                MainTabBarActivity mainTabBarActivity = (MainTabBarActivity) getActivity();
                                // Pushes the detail screen onto the current tab's stack, then
                                // closes the dialog.
                                mainTabBarActivity.pushFragments(mainTabBarActivity.mCurrentTab, fragment, true);
                                dialog.dismiss();
                            }
                        });
                        dialog.cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        return true;
                    }
                });
            } else if(holder instanceof ListDetailFragment.ListDetailItemsAdapter.FooterViewHolder) {
                swipeHelper.getSwipeDirs(recyclerView, (ListDetailItemsAdapter.FooterViewHolder)holder);
                ListDetailFragment.ListDetailItemsAdapter.FooterViewHolder itemHolder = (ListDetailFragment.ListDetailItemsAdapter.FooterViewHolder) holder;
                itemHolder.cardView.setVisibility(View.VISIBLE);
                // The footer add button waits 300 ms before opening the search screen. The idling
                // counter is raised at the tap so Espresso waits through the delay, and
                // isClickable is read when the delayed code runs, not at tap time.
                itemHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EspressoIdlingResource.increment();
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isClickable) {
                                    showAddItemsScreen();
                                }
                                EspressoIdlingResource.decrement();
                            }
                        }, 300);
                    }
                });
            }
        }

        /**
         * The count is the number of items, plus one footer row only when the flag is set and
         * there are no items; e.g. flag true with 0 items gives 1, and flag true with 4 items
         * gives 4.
         */
        @Override
        public int getItemCount() {
            if (shouldShowFooter ) {
                if(listItems.size() == 0) {
                    return listItems.size() + 1;
                } else {
                    return listItems.size();
                }
            } else {
                return listItems.size();
            }
        }
    }
    /**
     * True from the start of uploadListPhoto until its callback runs; while it is true,
     * loadFirstPage fetches without showing its own loading indicator.
     */
    protected boolean isUploading = false;

    /**
     * Request code for the storage permissions asked for by the change-photo option; when they are
     * granted, onRequestPermissionsResult switches the options dialog to its photo panel.
     */
    public static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 123;

    /**
     * Request code whose result onActivityResult stores into list and selectedOption instead of
     * passing it to the image picker.
     */
    public static final int MORE_OPTIONS_REQUEST_CODE = 98765;
    /**
     * -1 means no options result is pending. onActivityResult sets it to the result code, and
     * onResume acts on it and then resets it to -1.
     */
    private int selectedOption = -1;

    private TextView itemAddedOrRemovedTextView;
    public Button addItemsBtn;
    public Button followListBtn;
    private RecyclerView recyclerView;
    public ListDetailInformationView listDetailInformationView;
    public ListDetailItemsAdapter adapter;

    /**
     * Each dialog is built on first use, kept here for reuse, and dismissed in onPause if it is
     * showing.
     */
    private RenameListsDialog renameListsDialog;
    private DeleteListDialog deleteListDialog;
    private DeleteItemDialog deleteItemDialog;
    private MoreOptionDialog moreOptionDialog;
    private ViewItemDialog viewItemDialog;

    private ImagePicker imagePicker;

    private TextView letFindTextView;
    public TextView moreOptionButton;
    public ImageButton shareButton;
    private TextView listNameTextView;

    /**
     * The list on screen. It is set once from the "list" argument, replaced by rename, item-delete
     * and options results, and changed in place by follow, unfollow and photo upload.
     */
    private SWList list;
    /**
     * When true, items are fetched by the list's share id through getSharedListItems instead of by
     * its id.
     */
    private boolean isSharedList = false;
    /**
     * Loaded items in server order. The adapter reads this directly, getListItems may replace the
     * whole reference on a first page, and loadNextPage uses its size as the next offset.
     */
    private ArrayList<SWListItem> listItems = new ArrayList<>();

    /**
     * Read by showProductDetailForNewlyAddedItem, which needs it non-null and clears it after use.
     */
    private SWTradeUpProduct newlyAddedProduct = null;
    /**
     * Boxed flag set by getListItems and deleteListItem; when the list is empty it makes the
     * adapter show one footer row.
     */
    public Boolean shouldShowFooter = false;
    /**
     * Gate for the add-items screen. It is cleared when a swipe delete starts and set again at the
     * end of showDeleteDialog and in onResume.
     */
    public boolean isClickable = true;
    /**
     * Stops a burst of taps from pushing more than one search screen; it is reset 300 ms after a
     * push.
     */
    public boolean isAddingItems = false;
    public SwipeHelper swipeHelper;
    SWPrefereneces prefereneces;
    Pref pref;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_detail_screen, container, false);
        // The viewItemDialog field is created here and is dismissed in onPause if it is showing.
        viewItemDialog = new ViewItemDialog(getActivity());
        letFindTextView = view.findViewById(R.id.lets_find_textview);
        letFindTextView.setVisibility(View.GONE);
        prefereneces = new SWPrefereneces(getContext());
        pref = new Pref(getContext());
        listNameTextView = view.findViewById(R.id.list_name_text_view);
        // The title starts fully transparent; onScrolled fades it in once the scroll offset passes
        // 300.
        listNameTextView.setAlpha(0);
        listDetailInformationView = view.findViewById(R.id.listDetailInformationView);
        // bringToBack makes the header view its parent's first child, and the later bringToFront
        // moves it to the end, so after both calls it draws above its siblings.
        bringToBack(listDetailInformationView);
        moreOptionButton = view.findViewById(R.id.more_option_button);
        moreOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logEvent("List Details: Tap Options Icon", getListDetailsEventProperty(list));
                showMoreOptionsDialog();
            }
        });
        shareButton = view.findViewById(R.id.share_list_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEvent("List Details: Tap Share Icon", getListDetailsEventProperty(list));
                showShareActionChooserForObject(list);
            }
        });
        listDetailInformationView.bringToFront();
        // Pull-to-refresh stops the spinner right away and reloads the first page. The Runnable is
        // posted with no delay, so it runs on a later pass of the message loop, after the refresh
        // callback has returned.
        final CustomSwipeToRefresh swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLUE);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                recyclerView.getAdapter().notifyDataSetChanged();
                                // loadFirstPage does not read this argument; isUploading decides
                                // whether a loading indicator shows.
                                loadFirstPage(false);
                            }
                        }, 0);
                    }
                }
        );
        addItemsBtn = view.findViewById(R.id.add_item_btn);
        // Same 300 ms delayed open as the footer's add button, with the idling counter held during
        // the delay.
        addItemsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EspressoIdlingResource.increment();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isClickable) {
                            showAddItemsScreen();
                        }
                        EspressoIdlingResource.decrement();
                    }
                }, 300);
            }
        });
        followListBtn = view.findViewById(R.id.follow_list_btn);
        // Chooses follow or unfollow from the current flag; each path updates the flag and the
        // buttons in its network callback.
        followListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list.isFollowing) {
                    unfollowList();
                }else {
                    followList();
                }
            }
        });
        itemAddedOrRemovedTextView = view.findViewById(R.id.list_item_added_textview);
        itemAddedOrRemovedTextView.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.listDetailRecyclerviewView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new ListDetailItemsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Swipe actions per row: the list owner, whose stored email equals the creator's email,
        // gets DELETE and SHARE buttons, and everyone else gets only SHARE.
        swipeHelper = new SwipeHelper(getContext(),recyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // The footer of an empty list stands for no item, so it gets no buttons.
                if (!(viewHolder instanceof ListDetailItemsAdapter.ItemViewHolder)) {
                    return;
                }
                if(prefereneces.getUserEmail().equals(list.createdBy.email)) {
                    underlayButtons.add(new SwipeHelper.UnderlayButton(getContext(), "listDetail", "DELETE", R.drawable.dialog_delete, Color.parseColor("#ca0800"),
                            new UnderlayButtonClickListener() {
                                @Override
                                public void onClick(int pos) {
                                    Log.e("Delete Button", "Clicked position:" +pos);
                                    // pos is an adapter position and is used directly as an index
                                    // into listItems.
                                    final SWListItem listItem = listItems.get(pos);
                                    // Ownership is checked again at click time; if the check
                                    // fails, the follower message is shown.
                                    if (prefereneces.getUserEmail().equals(list.createdBy.email)) {
                                        // isClickable is dropped while the delete dialog opens;
                                        // showDeleteDialog sets it back to true at its end.
                                        isClickable = false;
                                        showDeleteDialog(listItem);
                                    } else {
                                        displaySimpleDialog("Alert!", "You cannot delete items from a list you are following.");
                                    }
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                            }));

                }
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        getContext(),
                        "listDetail",
                        "SHARE",
                        R.drawable.dialog_upload,
                        Color.parseColor("#3a98be"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                Log.e("Share Button", "Clicked position:" +pos);
                                showShareActionChooserForObject(listItems.get(pos));
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                ));



            }
        };
        // Pull-to-refresh is on only when no row beyond the first is the first fully visible one.
        // A result of 3 disables it; 0, or -1 when no row is fully visible, enables it. A drag
        // during an active refresh is stopped, and any exception, such as from the cast, is
        // printed and ignored.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                        swipeRefreshLayout.setEnabled(false);
                    } else {
                        swipeRefreshLayout.setEnabled(true);
                        if(recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                            if(swipeRefreshLayout.isRefreshing()) {
                                recyclerView.stopScroll();
                            }

                        }

                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            };
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recyclerView.bringToFront();
                // The added/removed banner is hidden past a scroll offset of 50 and made visible
                // again at 50 or less.
                if(recyclerView.computeVerticalScrollOffset() > 50) {
                    itemAddedOrRemovedTextView.setVisibility(View.GONE);
                } else {
                    itemAddedOrRemovedTextView.setVisibility(View.VISIBLE);
                }
                // Past 300 the title fades in over 1200 ms, and the header fades with distance as
                // alpha = 1 - offset/900, e.g. offset 450 gives 0.5. Each fade starts only when
                // the alpha is not already at its target, and the alpha is set right away, so
                // later scroll events do not restart it.
                if(recyclerView.computeVerticalScrollOffset() > 300) {
                    if(listNameTextView.getAlpha() < 1) {
                        AlphaAnimation fadeIn = new AlphaAnimation(listNameTextView.getAlpha(), 1.0f );
                        listNameTextView.startAnimation(fadeIn);
                        fadeIn.setDuration(1200);
                        fadeIn.setFillAfter(true);
                        listNameTextView.setAlpha(1.0f);
                    }
                    listDetailInformationView.setAlpha(1.0f - recyclerView.computeVerticalScrollOffset()/900.0f);
                } else {
                    // At 300 or less the title fades out over 2000 ms, and the header keeps the
                    // alpha it was last given until the offset reaches 0.
                    if(listNameTextView.getAlpha() > 0) {
                        AlphaAnimation fadeOut = new AlphaAnimation(listNameTextView.getAlpha(), 0.0f );
                        listNameTextView.startAnimation(fadeOut);
                        fadeOut.setDuration(2000);
                        fadeOut.setFillAfter(true);
                        listNameTextView.setAlpha(0.0f);
                    }
                }
                // Past 900 the formula would give a negative alpha (offset 1200 gives about
                // -0.33), so it is pinned to 0.
                if(recyclerView.computeVerticalScrollOffset() > 900) {
                    listDetailInformationView.setAlpha(0.0f);
                }
                // Back at the very top the header is fully opaque again.
                if(recyclerView.computeVerticalScrollOffset() == 0) {
                    listDetailInformationView.setAlpha(1.0f);
                }

            }
        });
        // Paging is wired up by the base class; this fragment supplies loadFirstPage and
        // loadNextPage.
        setupPaginationForRecyclerView(recyclerView);
        // The argument is read only while list is null, so a view recreated from the back stack
        // keeps the list this instance already holds, including changes made since.
        if (list == null &&  getArguments() != null && getArguments().containsKey("list")) {
            list = (SWList) getArguments().getSerializable("list");
            isSharedList = getArguments().getBoolean("is_shared_list");
            listNameTextView.setText(list.name);
            listDetailInformationView.updateWithList(list);
            itemAddedOrRemoved();
        }
        // Needs list to be set, which in the shown code happens only through the argument above.
        loadButtonsForList();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        UIAdjustment();
    }

    /**
     * Pushes the list content below the overlaid header by setting the top padding to the header
     * height plus 15, e.g. a 420-pixel header gives 435. Until the header is laid out its height
     * is 0, so the check repeats every 10 ms until the height is nonzero.
     */
    public void UIAdjustment(){
        if(listDetailInformationView.getHeight() !=0){
            recyclerView.setPadding(8,listDetailInformationView.getHeight()+15,8,80);
        }else{
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // retry until the header view has been laid out
                    UIAdjustment();
                }
            }, 10);
        }
    }

    /**
     * The added count wins over the removed count: itemsAdded 1 gives "1 Item Added" and 3 gives
     * "3 Items Added". With none added and 2 removed it gives "2 Items Removed", and when both are
     * zero the banner is hidden.
     */
    public void itemAddedOrRemoved(){
        if (list.itemsAdded > 0) {
            itemAddedOrRemovedTextView.setVisibility(View.VISIBLE);
            itemAddedOrRemovedTextView.setText((list.itemsAdded) + ((list.itemsAdded) == 1 ? " Item Added" : " Items Added"));
        } else if (list.itemsRemoved > 0) {
            itemAddedOrRemovedTextView.setVisibility(View.VISIBLE);
            itemAddedOrRemovedTextView.setText((list.itemsRemoved) + ((list.itemsRemoved) == 1 ? " Item Removed" : " Items Removed"));
        } else {
            itemAddedOrRemovedTextView.setVisibility(View.GONE);
        }
    }
    /**
     * Re-adds the view as its parent's first child so it draws under later siblings; a view with
     * no parent is left as it is.
     */
    public static void bringToBack(View v){
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
            parent.addView(v, 0);
        }
    }
    /**
     * Opens product search for adding to this list. Both flags must allow it: isClickable, and
     * isAddingItems, which is set at once and cleared 300 ms after the push, so a second tap
     * within that window does nothing.
     */
    private void showAddItemsScreen() {
        if(!isClickable || getActivity() == null) {
            return;
        }
        if(!isAddingItems) {
            isAddingItems = true;
            SearchProductFragment searchProductFragment = new SearchProductFragment();

            Bundle bundle = new Bundle();
            // The search type and this list go in the arguments, and the search screen reports
            // each added item back through selectionCallback.
            bundle.putInt("search_type", 1);
            bundle.putSerializable("list", list);
            searchProductFragment.setArguments(bundle);

            searchProductFragment.selectionCallback = new SearchProductFragment.SearchProductSelectionCallback() {
                @Override
                public void productAddedToList(SWList list, SWListItem listItem) {
                    // Each added item is appended locally and its product id is stored in Pref; a
                    // null item is ignored.
                    if (listItem != null) {
                        listItems.add(listItem);
                        pref.setNewlyAddedProducts(listItem.product.productId);
                    }
                }
            };

            MainTabBarActivity mainTabBarActivity = (MainTabBarActivity) getActivity();
            mainTabBarActivity.pushFragments(mainTabBarActivity.mCurrentTab, searchProductFragment, true);
            // The idling counter covers the 300 ms until isAddingItems is cleared.
            EspressoIdlingResource.increment();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAddingItems = false;
                    EspressoIdlingResource.decrement();
                }
            }, 300);
        }
    }

    /**
     * The first call builds the options dialog with all its listeners and keeps it; later calls
     * only show it again, so its panels keep whatever state they were left in.
     */
    private void showMoreOptionsDialog() {
        if (moreOptionDialog == null) {
            final MoreOptionDialog dialog = new MoreOptionDialog(getActivity());

            ColorDrawable dialogColor = new ColorDrawable(Color.BLACK);
            dialogColor.setAlpha(150);
            dialog.getWindow().setBackgroundDrawable(dialogColor);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            dialog.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logEvent("List Details: Tap Change Photo", getListDetailsEventProperty(list));
                    // Change Photo asks for both storage permissions when neither is granted;
                    // otherwise it swaps the main options panel for the photo panel. The
                    // permission answer is handled in onRequestPermissionsResult.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED)
                    {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_PERMISSION);
                    }
                    else
                    {
                        dialog.moreOptionButtonView.setVisibility(View.GONE);
                        dialog.photoOptionButtonView.setVisibility(View.VISIBLE);
                    }
                }
            });

            dialog.button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRenameDialog();
                    dialog.dismiss();
                }
            });

            // The third option unfollows a list the user follows; for any other list it opens the
            // delete confirmation.
            dialog.button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (list.isFollowing) {
                        unfollowList();
                    } else {
                        showDeleteDialog();
                    }
                    dialog.dismiss();
                }
            });

            // Character selection is not offered on this screen.
            dialog.selectCharacterBtn.setVisibility(View.GONE);

            dialog.takePhotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logEvent("List Details: Tap Take Photo");
                    // Without camera permission it asks for it under request code 2011 and closes
                    // the dialog, and onRequestPermissionsResult then calls takePhoto if granted; with
                    // permission it opens the camera at once.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
                        dialog.dismiss();
                    }else{
                        takePhoto();
                        dialog.dismiss();
                    }
                }
            });

            dialog.choosePhotoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logEvent("List Details: Tap Choose Photo", getListDetailsEventProperty(list));
                    chooseFromGallery();
                    dialog.dismiss();
                }
            });

            // Cancel first steps back from the photo panel to the main options, and dismisses only
            // from the main panel.
            dialog.canceltBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.moreOptionButtonView.getVisibility() == View.GONE) {
                        dialog.moreOptionButtonView.setVisibility(View.VISIBLE);
                        dialog.photoOptionButtonView.setVisibility(View.GONE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            moreOptionDialog = dialog;
        } else {
            moreOptionDialog.show();
        }
    }

    /**
     * Hides the header add button while renaming; the dismiss listener shows it again only for a
     * list that is not followed and has items. The dialog is filled from list through
     * updateWithList only when it is first built, and later calls reuse it as it was left.
     */
    private void showRenameDialog() {
        addItemsBtn.setVisibility(View.GONE);
        if (renameListsDialog == null) {
            final RenameListsDialog dialog = new RenameListsDialog(getActivity());

            ColorDrawable dialogColor = new ColorDrawable(Color.BLACK);
            dialogColor.setAlpha(150);
            dialog.getWindow().setBackgroundDrawable(dialogColor);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
            dialog.updateWithList(list);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            dialog.closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.renameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verifyAndRenameList(dialog);
                }
            });

            // Done on the keyboard renames the same way as the button; returning false leaves the
            // default IME handling in place.
            dialog.listNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        verifyAndRenameList(dialog);
                    }

                    return false;
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(!list.isFollowing && listItems.size() != 0) {
                        addItemsBtn.setVisibility(View.VISIBLE);
                    }
                }
            });

            renameListsDialog = dialog;
        } else {
            renameListsDialog.show();
        }
    }

    /**
     * Names over 27 characters are rejected with an alert and the dialog stays open, e.g. 28
     * characters fail and 27 pass; an empty name passes this check. Otherwise the dialog closes
     * before the request is sent.
     */
    private void verifyAndRenameList(RenameListsDialog dialog) {
        if (dialog.listNameEditText.getText().toString().length() > 27) {
            displaySimpleDialog("Alert!", "Please enter a name between 0 and 27 characters");
            return;
        }

        dialog.dismiss();
        renameList(dialog.listNameEditText.getText().toString(), dialog.listDescriptionEditText.getText().toString());
    }

    /**
     * Sends the new name and description. On success the response replaces list, the header view
     * is refreshed and a "Lists: Renamed" event records the new name. Errors show the server's
     * "message" field, and an error without that field is only printed.
     */
    private void renameList(final String listName, String listDescription) {
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Renaming List...");
        SWNetworkLayer.getSharedInstance().updateList(list.id, listName, listDescription, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(final Object response, final JSONObject responseError, int statusCode) {
                hideLoadingIndicator();
                EspressoIdlingResource.decrement();
                if (responseError != null) {
                    try {
                        String errorMessage = responseError.getString("message");
                        displaySimpleDialog("Error", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    JSONObject property = new JSONObject();
                    try {
                        property.put("List Name", listName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logEvent("Lists: Renamed", property);
                    list = (SWList) response;
                    listNameTextView.setText(list.name);
                    listDetailInformationView.updateWithList(list);
                }
            }
        });
    }

    /**
     * Confirmation for deleting the whole list, built once and reused; its delete button calls
     * deleteList and then dismisses.
     */
    private void showDeleteDialog() {
        if (deleteListDialog == null) {
            final DeleteListDialog dialog = new DeleteListDialog(getActivity());

            ColorDrawable dialogColor = new ColorDrawable(Color.BLACK);
            dialogColor.setAlpha(150);
            dialog.getWindow().setBackgroundDrawable(dialogColor);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
            dialog.updateWithList(list);

            dialog.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteList();
                    dialog.dismiss();
                }
            });

            dialog.keepItBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            deleteListDialog = dialog;
        } else {
            deleteListDialog.show();
        }
    }

    /**
     * On success it logs the event and pops this screen off the tab's stack; on error the screen
     * stays and the server message is shown.
     */
    private void deleteList() {
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Deleting list...");
        SWNetworkLayer.getSharedInstance().deleteList(list.id, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject responseError, int statusCode) {
                EspressoIdlingResource.decrement();
                hideLoadingIndicator();
                if (responseError != null) {
                    try {
                        String errorMessage = responseError.getString("message");
                        displaySimpleDialog("Error", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    logEvent("Lists: Deleted", getListDetailsEventProperty(list));
                    MainTabBarActivity mainTabBarActivity = (MainTabBarActivity) getActivity();
                    mainTabBarActivity.popFragments();
                }
            }
        });
    }

    /**
     * The camera and gallery paths share one ImagePicker with a square 1:1 crop, created by
     * whichever runs first. Its listener shows the picked image right away and starts the upload,
     * and results reach it through onActivityResult.
     */
    private void takePhoto() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(getActivity(), this, new OnImagePickedListener() {
                @Override
                public void onImagePicked(Uri imageUri) {
                    listDetailInformationView.listImageView.setImageURI(imageUri);
                    uploadListPhoto(imageUri);
                }
            }).setWithImageCrop(1, 1);
        }
        imagePicker.openCamera();
    }

    /**
     * Posts the event to the main looper so logEvent runs on the UI thread whatever thread calls
     * this.
     */
    private void logChangePhotoActionEvent(final String eventName) {
        final Handler h = new Handler(Looper.getMainLooper());
        h.post(() -> logEvent(eventName));
    }

    /**
     * Gallery counterpart of takePhoto; it creates the same picker if takePhoto has not already
     * done so.
     */
    private void chooseFromGallery() {
        if (imagePicker == null) {
            imagePicker = new ImagePicker(getActivity(), this, new OnImagePickedListener() {
                @Override
                public void onImagePicked(Uri imageUri) {
                    listDetailInformationView.listImageView.setImageURI(imageUri);
                    uploadListPhoto(imageUri);
                }
            }).setWithImageCrop(1, 1);
        }
        imagePicker.choosePicture(false);
    }

    /**
     * Per-item delete confirmation. The dialog is cached, but its content and both button
     * listeners are set again on every call so they act on the item passed now. isClickable is
     * restored as soon as the dialog is up, not when it closes.
     */
    private void showDeleteDialog(final SWListItem listItem) {
        if (deleteItemDialog == null) {
            final DeleteItemDialog dialog = new DeleteItemDialog(getActivity());
            dialog.show();
            deleteItemDialog = dialog;
        } else {
            deleteItemDialog.show();
        }

        deleteItemDialog.updateWithListItem(listItem);

        deleteItemDialog.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteListItem(listItem);
                deleteItemDialog.dismiss();
            }
        });

        deleteItemDialog.keepItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteItemDialog.dismiss();
            }
        });
        isClickable = true;
    }

    /**
     * Uploads the picked image for the list; isUploading stays true until the callback, so a
     * reload in between skips its loading indicator. On success the returned URL string is stored
     * on list and the header image is reloaded from it, and on error the server message is shown.
     */
    private void uploadListPhoto(Uri imageUri) {
        isUploading = true;
        displayLoadingIndicator("Uploading Photo...");
        // The file path is taken from the picker's URI path.
        File listPhoto = new File(imageUri.getPath());
        SWNetworkLayerCallback callback = new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject responseError, int statusCode) {
                isUploading = false;
                hideLoadingIndicator();
                if (responseError != null) {
                    try {
                        displaySimpleDialog("Error!", responseError.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    logEvent("Lists Details: Photo Changed", getListDetailsEventProperty(list));
                    String listImageUrl = (String) response;
                    list.listImageUrl = listImageUrl;
                    listDetailInformationView.loadListImage(list);
                }
            }
        };
        SWNetworkLayer.getSharedInstance().updateListPhoto(list.id, listPhoto, null, callback);
    }

    /**
     * Owners see the options button, plus the add button when items exist, with follow hidden.
     * Everyone else sees FOLLOW LIST or UNFOLLOW LIST by follow state and no add or options
     * buttons. INVISIBLE keeps a hidden view's space in the layout, while GONE removes it.
     */
    private void loadButtonsForList() {
        // checks if this list belong to the current user
        if (prefereneces.getUserEmail().equals(list.createdBy.email)) {
            followListBtn.setVisibility(View.INVISIBLE);
            if(listItems.size() != 0) {
                addItemsBtn.setVisibility(View.VISIBLE);
            }
            moreOptionButton.setVisibility(View.VISIBLE);
        } else {
            if (list.isFollowing) {
                followListBtn.setText("UNFOLLOW LIST");
                followListBtn.setVisibility(View.VISIBLE);
                addItemsBtn.setVisibility(View.INVISIBLE);
                moreOptionButton.setVisibility(View.GONE);

            } else {
                followListBtn.setText("FOLLOW LIST");
                followListBtn.setVisibility(View.VISIBLE);
                addItemsBtn.setVisibility(View.INVISIBLE);
                moreOptionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens product detail for newlyAddedProduct, which must be non-null, and clears it after the
     * push so it is used only once. Unlike the long-press path, it sends no "Viewed From" value.
     */
    private void showProductDetailForNewlyAddedItem() {
        Fragment fragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_upc", newlyAddedProduct.productUpc);
        bundle.putString("product_id", newlyAddedProduct.productId);
        bundle.putBoolean("is_search_result", true);
        fragment.setArguments(bundle);

        MainTabBarActivity mainTabBarActivity = (MainTabBarActivity) getActivity();
        mainTabBarActivity.pushFragments(mainTabBarActivity.mCurrentTab, fragment, true);
        newlyAddedProduct = null;
    }

    /**
     * Restores clickability and hides the keyboard; any failure there, such as having no view yet,
     * is printed and ignored. It then scrolls to the top and refreshes the header and count text,
     * e.g. 5 gives "5 items".
     */
    @Override
    public void onResume() {
        super.onResume();
        setUserVisibleHint(true);
        isClickable = true;
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView.scrollToPosition(0);
        listDetailInformationView.updateWithList(list);
        listDetailInformationView.itemCountTextView.setText(String.format("%d items", list.listItemCount));
        adapter.notifyDataSetChanged();
        // onActivityResult runs before onResume, so a pending options result is handled here.
        // Result 2 broadcasts "list_deleted" with the list and pops to the tab root, and any other
        // result skips the reload; with nothing pending, the first page is reloaded.
        if (selectedOption != -1) {
            // option 2: the list was deleted
            if (selectedOption == 2) {
                Intent intent = new Intent("list_deleted");
                intent.putExtra("list", list);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                MainTabBarActivity mainTabBarActivity = (MainTabBarActivity) getActivity();
                mainTabBarActivity.popToRootFragment(mainTabBarActivity.mCurrentTab);
            }
        } else {
            loadFirstPage(false);
        }

        selectedOption = -1;
    }

    /**
     * Closes any cached dialog that is still showing, so none stays on screen while the fragment
     * is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (viewItemDialog != null && viewItemDialog.isShowing()) {
            viewItemDialog.dismiss();
        }

        if (deleteListDialog != null && deleteListDialog.isShowing()) {
            deleteListDialog.dismiss();
        }

        if (moreOptionDialog != null && moreOptionDialog.isShowing()) {
            moreOptionDialog.dismiss();
        }

        if (renameListsDialog != null && renameListsDialog.isShowing()) {
            renameListsDialog.dismiss();
        }

        if (deleteItemDialog != null && deleteItemDialog.isShowing()) {
            deleteItemDialog.dismiss();
        }
    }

    /**
     * Pairs with the visible hint set to true in onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        setUserVisibleHint(false);
    }

    /**
     * Restarts paging. It does nothing while a request is running; otherwise it empties listItems,
     * resets the inherited paging fields and fetches offset 0. The indicator shows unless an
     * upload is in progress, and the argument is not read.
     */
    @Override
    protected void loadFirstPage(boolean showLoadingIndicator) {
        if (isLoading) {
            return;
        }

        if (listItems.size() > 0) {
            listItems.clear();
        }

        isLastPage = false;
        currentPage = 0;
        if (isUploading) {
            getListItems(currentPage, false);
        } else {
            getListItems(currentPage, true);
        }
    }

    /**
     * Fetches the next page starting at the number of items already loaded, e.g. 20 loaded gives
     * offset 20.
     */
    @Override
    protected void loadNextPage() {
        if (isLoading) {
            return;
        }

        getListItems(listItems.size(), false);
    }

    /**
     * Marks loading and raises the idling counter before the request, and the callback clears both
     * first, so a failed request still lets later loads run. The offset and the page size go to
     * the shared-list or own-list endpoint, sorted by "id" descending.
     */
    private void getListItems(final int offset, final boolean showLoadingIndicator) {
        isLoading = true;
        EspressoIdlingResource.increment();
        if (showLoadingIndicator) {
            displayLoadingIndicator("Getting list items");
        }

        SWNetworkLayerCallback callback = new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(final Object response, final JSONObject responseError, int statusCode) {
                isLoading = false;
                if (showLoadingIndicator) {
                    hideLoadingIndicator();
                }
                EspressoIdlingResource.decrement();
                if (responseError != null) {
                    try {
                        String errorMessage = responseError.getString("message");
                        // When the list no longer exists on the server, this screen is closed
                        // instead of showing the error.
                        if (errorMessage.contains("Invalid list id.")) {
                            MainTabBarActivity mainTabBarActivity = (MainTabBarActivity) getActivity();
                            mainTabBarActivity.popFragments();
                        } else {
                            displaySimpleDialog("Error", errorMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ArrayList<SWListItem> responseItems = (ArrayList<SWListItem>) response;
                    // on the first page of the user's own list, show the footer only when the list is empty
                    if(prefereneces.getUserEmail().equals(list.createdBy.email) && currentPage == 0) {
                        if(responseItems.size() == 0) {
                            shouldShowFooter = true;
                        }else {
                            shouldShowFooter = false;
                        }
                    }

                    // A page shorter than pageSize ends paging: with a page size of 20, 7 items
                    // set isLastPage, while exactly 20 leaves paging open for loadNextPage.
                    if (responseItems.size() < pageSize) {
                        isLastPage = true;
                    } else {
                        isLastPage = false;
                    }

                    // On a first page listItems takes the response list itself, and later pages
                    // are appended to that same list.
                    if (listItems.size() > 0) {
                        listItems.addAll(responseItems);
                    } else {
                        listItems = responseItems;
                    }
                    // hide the header add button when the current user's own list has no items
                    if(prefereneces.getUserEmail().equals(list.createdBy.email) && listItems.size()  == 0) {
                        addItemsBtn.setVisibility(View.GONE);
                        followListBtn.setVisibility(View.GONE);
                    }else if(prefereneces.getUserEmail().equals(list.createdBy.email)) {addItemsBtn.setVisibility(View.VISIBLE);}
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        };

        // Shared lists are fetched by share id; other lists are fetched by id, together with the
        // follow flag.
        if (isSharedList) {
            SWNetworkLayer.getSharedInstance().getSharedListItems(list.shareId, offset, pageSize, "id", "desc", callback);
        } else {
            SWNetworkLayer.getSharedInstance().getListItems(list.id, offset, pageSize, "id", "desc", list.isFollowing, callback);
        }
    }

    /**
     * On success it sets the follow flag and raises the local follower count by one without
     * refetching, e.g. 4 becomes 5, then redraws the header and the buttons.
     */
    private void followList() {
        displayLoadingIndicator("Sending Follow request");
        SWNetworkLayer.getSharedInstance().followList(list.id, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject responseError, int statusCode) {
                hideLoadingIndicator();
                if (responseError != null) {
                    try {
                        String errorMessage = responseError.getString("message");
                        displaySimpleDialog("Error", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    logEvent("Lists: Followed", getListDetailsEventProperty(list));
                    list.isFollowing = true;
                    list.followersCount = list.followersCount + 1;
                    listDetailInformationView.updateWithList(list);
                    loadButtonsForList();
                }
            }
        });
    }

    /**
     * Mirrors followList but lowers the count by one. It then shows a confirmation and pops this
     * screen.
     */
    private void unfollowList() {
        displayLoadingIndicator("Sending Unfollow request");
        SWNetworkLayer.getSharedInstance().unfollowList(list.id, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject responseError, int statusCode) {
                hideLoadingIndicator();
                if (responseError != null) {
                    try {
                        String errorMessage = responseError.getString("message");
                        displaySimpleDialog("Error", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    logEvent("Lists: Unfollowed", getListDetailsEventProperty(list));
                    displaySimpleDialog("Success", "Your have unfollowed this list.");
                    list.isFollowing = false;
                    list.followersCount = list.followersCount - 1;
                    listDetailInformationView.updateWithList(list);
                    loadButtonsForList();
                    MainTabBarActivity mainTabBarActivity = (MainTabBarActivity) getActivity();
                    mainTabBarActivity.popFragments();
                }
            }
        });
    }

    /**
     * An item whose id is null is not sent, and the user is asked to reload first.
     */
    private void deleteListItem(final SWListItem listItem) {
        if (listItem.id == null) {
            displaySimpleDialog("Alert!", "Item cannot be deleted at the moment. Please reload your list items and try again");
            return;
        }
        EspressoIdlingResource.increment();
        displayLoadingIndicator("Deleting list item...");
        SWNetworkLayer.getSharedInstance().deleteListItem(listItem.id, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject responseError, int statusCode) {
                hideLoadingIndicator();
                EspressoIdlingResource.decrement();
                if (responseError != null) {
                    try {
                        String errorMessage = responseError.getString("message");
                        displaySimpleDialog("Error", errorMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    JSONObject property = SWUtils.getProductMixpanelEventProperties(listItem.product);
                    try {
                        property.put("List Name", list.name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logEvent("Product: Deleted", property);
                    showNotifyView(null, listItem.product.productImage, "Deleted " + listItem.product.productName + " From Lists", 4, null, null);
                    // The response may carry the updated list; when it is null, the local item
                    // count is lowered by one instead, e.g. 6 becomes 5.
                    SWList updatedList = (SWList) response;
                    if (updatedList != null) {
                        list = updatedList;
                    } else {
                        list.listItemCount = list.listItemCount - 1;
                    }
                    // Removing the last item turns on the footer and hides the header add button;
                    // the banner and the header then redraw from the updated list.
                    listItems.remove(listItem);
                    if(listItems.size() == 0) {
                        shouldShowFooter = true;
                        addItemsBtn.setVisibility(View.GONE);
                    }
                    recyclerView.getAdapter().notifyDataSetChanged();
                    itemAddedOrRemoved();
                    listDetailInformationView.updateWithList(list);
                }
            }
        });
    }

    /**
     * An options result replaces list from the "list" extra and stores the result code for
     * onResume. Every other request code goes to the image picker, which takePhoto or
     * chooseFromGallery creates.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MORE_OPTIONS_REQUEST_CODE) {
            SWList updatedList = (SWList) data.getSerializableExtra("list");
            list = updatedList;
            selectedOption = resultCode;
        } else if (imagePicker != null) {
            imagePicker.handleActivityResult(resultCode, requestCode, data);
        }
    }

    /**
     * A storage grant shows the photo panel of the cached options dialog, and only the first grant
     * result is read. The camera request code closes that dialog and calls takePhoto when granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_EXTERNAL_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (moreOptionDialog != null) {
                    moreOptionDialog.moreOptionButtonView.setVisibility(View.GONE);
                    moreOptionDialog.photoOptionButtonView.setVisibility(View.VISIBLE);
                }
            }
        }
        if(requestCode == 2011) {
            if (moreOptionDialog != null) {
                moreOptionDialog.dismiss();
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            }
        }
    }

    /**
     * Builds the event properties with "List Name"; if the put fails, it prints the error and
     * returns the object without that key.
     */
    private JSONObject getListDetailsEventProperty(SWList list) {
        JSONObject property = new JSONObject();
        try {
            property.put("List Name", list.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return property;
    }
    /**
     * Screen name used for events and passed to product detail as "Viewed From".
     */
    @Override
    protected String getScreenEventViewName() {
        return "List: List Details";
    }
}
