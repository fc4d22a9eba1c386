/*
 * Shows the signed-in user's own lists so that one can be picked as the target for adding an item,
 * and hands the chosen list back to the fragment that opened this screen. onStart fetches lists
 * through SWNetworkLayer, keeps only those whose creator email matches the logged-in user, and
 * stores them in myLists, which the inner adapter reads directly. Create, delete and unfollow
 * actions each send a request and then change myLists in their callbacks, and reloadListsUI
 * refreshes the rows and switches to the empty view. Swiping a row shows DELETE and SHARE buttons,
 * and tapping a row or its add button calls selectList.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.mylists.CreateListDialog;
import com.evralix.shopwellandroid.mylists.CustomSwipeToRefresh;
import com.evralix.shopwellandroid.mylists.DeleteListDialog;
import com.evralix.shopwellandroid.mylists.SwipeHelper;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToListFragment extends SWBaseFragment {

    /**
     * Public no-argument constructor, which Android needs so it can recreate the fragment.
     */
    public AddToListFragment() {

    }

    /**
     * The one data source for the adapter, the swipe buttons and every network callback. Adapter
     * positions index straight into it, so each change here has to be followed by a notify call
     * before the next layout.
     */
    private ArrayList<SWList> myLists = new ArrayList<>();
    /**
     * Set only when a request has actually shown the loading indicator. This stops overlapping
     * loads from showing it twice, and only the request that showed it can hide it.
     */
    private boolean isLoading = false;
    private ImageButton cancelButton;
    private ImageButton createListButton;
    private RecyclerView recyclerView;
    private ConstraintLayout zeroListView;
    /**
     * Built again on each onCreateView and reused for every create prompt on that view.
     */
    private CreateListDialog createListDialog;
    /**
     * Created on the first delete request, then reused. onPause dismisses it if it is still
     * showing.
     */
    private DeleteListDialog deleteListDialog;


    /**
     * Set in onCreateView. getMyLists and the swipe buttons read the logged-in user from it, so
     * they depend on onCreateView having run first, which the fragment lifecycle guarantees before
     * onStart.
     */
    SWPrefereneces prefereneces;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_to_list, container, false);

        createListDialog = new CreateListDialog(getActivity());



        cancelButton = rootView.findViewById(R.id.cancel_button);

        // Cancel leaves the screen by casting the host to MainTabBarActivity and popping its
        // fragment stack, without sending back a result.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainTabBarActivity) getActivity()).popFragments();
            }
        });

        zeroListView = rootView.findViewById(R.id.zero_list_view);
        // Stays hidden until the first load finishes, so the empty-state view does not flash
        // before the data arrives.
        zeroListView.setVisibility(View.GONE);

        prefereneces = new SWPrefereneces(getContext());


        createListButton = rootView.findViewById(R.id.add_list_btn);
        createListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateListDialog();
            }
        });

        final CustomSwipeToRefresh swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        // Set the color scheme for the loading animation
        swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.YELLOW, Color.BLUE);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stop the refreshing overlay
                swipeRefreshLayout.setRefreshing(false);

                // The spinner is stopped at once, and the refresh shows this fragment's own
                // loading indicator in its place by passing true.
                getMyLists(true);


            }
        });



        MyListAdapter myAdapter = new MyListAdapter();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.mylistRecyclerView);
        // The adapter has no list of its own. It reads myLists each time, so it can be attached
        // before any data exists.
        recyclerView.setAdapter(myAdapter);
        // The value 1 is LinearLayoutManager.VERTICAL, and false means the layout is not reversed.
        RecyclerView.LayoutManager myManager = new LinearLayoutManager(getActivity(), 1, false);
        recyclerView.setLayoutManager(myManager);


        // An anonymous SwipeHelper attached to the RecyclerView. It gives each swiped row two
        // underlay buttons whose listeners receive the row's adapter position.
        new SwipeHelper(getContext(), recyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {

                underlayButtons.add(new UnderlayButton(
                        getContext(),
                        "list",
                        "DELETE",
                        R.drawable.dialog_delete,
                        Color.parseColor("#ca0800"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                Log.e("Delete Button", "Clicked position:" + pos);

                                // The position maps directly to myLists because the adapter shows
                                // that list in the same order.
                                final SWList list = myLists.get(pos);

                                // Ownership is decided by comparing the logged-in user's email
                                // with the list creator's email. The owner gets the delete
                                // confirmation and anyone else is offered an unfollow instead.
                                if(prefereneces.getLoggedInUser().email.equals(list.createdBy.email))
                                {
                                    showDeleteDialog(list);
                                }
                                else
                                {
                                    showUnfollowDialog(list);
                                }
                                // Rebinds every row right away so the swiped row is drawn again,
                                // while the dialog's outcome is applied later through
                                // reloadListsUI.
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                ));
                underlayButtons.add(new UnderlayButton(
                        getContext(),
                        "list",
                        "SHARE",
                        R.drawable.dialog_upload,
                        Color.parseColor("#3a98be"),
                        new SwipeHelper.UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {

                                Log.e("share Button", "Clicked position:" + pos);

                                final SWList list = myLists.get(pos);
                                // Share goes the same way for every user and leaves myLists as it
                                // is.
                                showShareActionChooserForObject(list);
                                recyclerView.getAdapter().notifyDataSetChanged();
                            }
                        }
                ));

            }
        };



        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // On the first start, with no lists loaded yet, the fetch shows the loading indicator. On
        // later starts the rows already on screen stay visible while the lists refresh quietly.
        if(myLists.size() == 0) {
            getMyLists(true);
        } else {
            getMyLists(false);
        }
    }

    /**
     * Sets up and shows the shared create dialog. Its listeners are attached again on every call,
     * so each one always refers to the current dialog text.
     */
    private void showCreateListDialog() {

        createListDialog.setCreateButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String newListName = createListDialog.titleTextView.getText().toString();
                // Accepts names of 1 to 26 characters. For example, an empty field fails the
                // length > 0 test and a 27-character name fails < 27, and both show the alert in
                // place of a request.
                if(newListName.length() > 0 && newListName.length() < 27) {
                    createList(newListName);
                } else {
                    displaySimpleDialog("Alert!", "Please enter a name between 0 and 27 characters");
                }


                // The dialog closes whether or not the name was valid, so an invalid entry has to
                // be typed again after the alert.
                createListDialog.dismiss();
            }
        });

        createListDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createListDialog.dismiss();
            }
        });

        // Only the cancel and create buttons close the dialog, since touching outside it is
        // ignored.
        createListDialog.setCanceledOnTouchOutside(false);

        createListDialog.show();

        // The text is cleared after show, so a name typed during an earlier showing never carries
        // over.
        createListDialog.titleTextView.setText("");

        if (createListDialog != null && createListDialog.isShowing()) {

            // Pressing Enter submits the name with the same validation as the create button. Only
            // ACTION_DOWN is handled, so the matching key-up event does not submit a second time.
            createListDialog.titleTextView.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {

                    String newListName = createListDialog.titleTextView.getText().toString();

                    if(newListName.length() > 0 && newListName.length() < 27) {
                        createList(newListName);
                    } else {
                        displaySimpleDialog("Alert!", "Please enter a name between 0 and 27 characters");
                    }

                    createListDialog.dismiss();
                    // Returning true consumes the Enter key so the text view does not also handle
                    // it. Any other key returns false and keeps its normal behavior.
                    return true;
                } else {
                    return false;
                }
            });
        }

    }

    /**
     * Shows the delete confirmation for one list. The buttons are wired again on every call, so
     * deleteBtn always acts on the list passed in most recently.
     */
    private void showDeleteDialog(final SWList list) {


        if (deleteListDialog == null) {
            deleteListDialog = new DeleteListDialog(getActivity());

            deleteListDialog.show();
        } else {
            deleteListDialog.show();
        }

        // Fills the reused dialog with this list's details. This runs after show, so it updates a
        // dialog that is already on screen.
        deleteListDialog.updateWithList(list);

        deleteListDialog.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logs the name of the list about to be deleted.
                Log.e("list",list.name);
                // deleteList returns at once because it only sends the request. Dismissing
                // straight after does not wait for the server.
                deleteList(list);
                deleteListDialog.dismiss();
            }
        });

        deleteListDialog.keepItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteListDialog.dismiss();
            }
        });
    }

    /**
     * Used when the user swipes DELETE on a list they do not own. It offers to unfollow in place
     * of deleting.
     */
    private void showUnfollowDialog(final SWList list) {
        AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
        builder.setTitle("You cannot delete a list you are following.");
        builder.setMessage("Do you want to unfollow this list instead?");
        // The positive button is labelled Cancel and only closes the dialog. The unfollow action
        // sits on the negative button.
        builder.setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Unfollow", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unfollowList(list);
                dialog.dismiss();
            }
        });
        // Back or an outside tap closes the dialog without unfollowing.
        builder.setCancelable(true);
        AlertDialog dialog= builder.create();
        dialog.show();
    }

    /**
     * Updates the UI after any change to myLists. It refreshes every row and then picks either the
     * recycler or the empty-state view based on the current count.
     */
    private void reloadListsUI() {
        recyclerView.getAdapter().notifyDataSetChanged();

        if(myLists.size() > 0)
        {
            recyclerView.setVisibility(View.VISIBLE);
            zeroListView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            zeroListView.setVisibility(View.VISIBLE);
            // An empty result opens the create dialog at once, so a user with no lists is asked
            // straight away to make one.
            showCreateListDialog();
        }
    }



    /**
     * Fetches all lists and replaces myLists with those the logged-in user created. The
     * showLoadingIndicator flag decides whether this call may show and later hide the loading
     * indicator.
     */
    private void getMyLists(final boolean showLoadingIndicator) {

        // Marks the app busy for Espresso tests, and the callback marks it idle again, so tests
        // wait for the response.
        EspressoIdlingResource.increment();
        // When another call is already showing the indicator, this call leaves isLoading alone, so
        // it will not hide the other call's indicator either.
        if(showLoadingIndicator && !isLoading) {
            displayLoadingIndicator("Loading...");
            isLoading = true;
        }


        SWNetworkLayer.getSharedInstance().getLists(new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object data, JSONObject error, int responseCode) {

                // Hides the indicator only if this call asked for it and the flag is still set, so
                // a quiet refresh never hides an indicator shown by another call.
                if(showLoadingIndicator && isLoading) {
                    hideLoadingIndicator();
                    isLoading = false;
                }

                EspressoIdlingResource.decrement();  // Set app as idle.

                // An error leaves myLists and the screen unchanged and shows the server's
                // "message" field. If that field is missing, the JSONException is only printed.
                if(error != null) {
                    try {
                        String message = error.getString("message");
                        displaySimpleDialog("Error", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    // The network layer's success payload is cast to a list of SWList with no
                    // check, so any other payload type fails here with a ClassCastException.
                    ArrayList<SWList> receivedLists = (ArrayList<SWList>) data;
                    // The list is cleared before refilling, so the result replaces the old
                    // contents instead of adding to them.
                    myLists.clear();
                    for (SWList list : receivedLists) {
                        // Lists the user only follows are dropped. For example, if three lists
                        // arrive and one was created by the logged-in email, myLists ends with
                        // just that one.
                        if(list.createdBy.email.equals(prefereneces.getLoggedInUser().email)) {
                            myLists.add(list);
                        }
                    }

                    reloadListsUI();
                }
            }
        });
    }

    /**
     * Sends a create request for a name that has already been validated. On success it records an
     * analytics event with the name and adds the new list to the end of myLists.
     */
    private void createList(final String listName) {

        EspressoIdlingResource.increment();
        displayLoadingIndicator("Creating List...");

        SWNetworkLayer.getSharedInstance().createList(listName, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object data, JSONObject error, int responseCode) {

                hideLoadingIndicator();
                EspressoIdlingResource.decrement();  // Set app as idle.

                if(error != null) {
                    try {
                        String message = error.getString("message");
                        displaySimpleDialog("Error", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    JSONObject eventValue = new JSONObject();
                    try {
                        eventValue.put("List Name", listName);
                    }  catch (JSONException e) {
                        e.printStackTrace();
                    }

                    logEvent("Add To List: New List Created",eventValue);

                    SWList newList = (SWList) data;
                    // The new list is added without the creator filter that getMyLists applies,
                    // and it keeps its place until the next full fetch reorders the data.
                    myLists.add(newList);

                    recyclerView.getAdapter().notifyDataSetChanged();
                    reloadListsUI();
                }
            }
        });
    }

    /**
     * Sends an unfollow request for the list's id and removes the list from the screen only after
     * the server accepts it.
     */
    private void unfollowList(final SWList list) {
        displayLoadingIndicator("Sending Unfollow request");

        SWNetworkLayer.getSharedInstance().unfollowList(list.id, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object data, JSONObject error, int responseCode) {

                hideLoadingIndicator();

                if(error != null) {
                    try {
                        String message = error.getString("message");
                        displaySimpleDialog("Error", message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    logEvent("Lists: Unfollowed", null);

                    // ArrayList.remove(Object) drops the first element that equals list under
                    // SWList's equals. If nothing matches, myLists stays the same.
                    myLists.remove(list);
                    reloadListsUI();
                }
            }
        });
    }



    /**
     * Sends a delete request for the list's id. On success it logs an event, shows a notice,
     * removes the list by id and refreshes the UI. On error it shows the server's message.
     */
    private void deleteList(final SWList list) {

        EspressoIdlingResource.increment();
        displayLoadingIndicator("Deleting list...");
        Log.e("list",list.name);

        SWNetworkLayer.getSharedInstance().deleteList(list.id, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object data, JSONObject error, int responseCode) {

                hideLoadingIndicator();
                EspressoIdlingResource.decrement();  // Set app as idle.

                if(error != null) {
                    try {
                        String message = error.getString("message");

                        // Rewrites the server's wording before showing it. For example, "Can not
                        // delete list" is shown as "Cannot delete list." with a full stop added.
                        if (message.contains("Can not")) {
                            message = message.replace("Can not", "Cannot");
                        }

                        displaySimpleDialog("Error", message + ".");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    JSONObject eventValue = new JSONObject();
                    try {
                        eventValue.put("List Name", list.name);
                    }  catch (JSONException e) {
                        e.printStackTrace();
                    }

                    logEvent("Lists: Deleted", eventValue);

                    // Shows a notice such as "Deleted Groceries From Lists" through the base
                    // fragment's showNotifyView.
                    showNotifyView(list, null, "Deleted " + list.name  + " From Lists", 1, null, null);
                    // Removes by id instead of by reference, because the swiped SWList may be a
                    // different object from the one stored after a refresh.
                    removeListFromLocalItems(list);
                    reloadListsUI();
                }
            }
        });
    }


    /**
     * Finds the first list whose id equals the deleted list's id and removes it. The first match
     * ends the search, and if no id matches the collection is left as it was.
     */
    private void removeListFromLocalItems(SWList deletedList) {
        // Searching for the list to delete
        int searchIndex = -1;
        for (int i = 0; i < myLists.size(); i++) {
            SWList currentList = myLists.get(i);
            if (currentList.id.equals(deletedList.id)) {
                searchIndex = i;
                break;
            }
        }

        // If list was found, remove it from the collection
        if (searchIndex >= 0) {
            myLists.remove(searchIndex);
        }
    }

    /**
     * Leaving the screen in any way closes any open dialogs and then removes this fragment from
     * the host's stack.
     */
    @Override
    public void onPause()
    {
        super.onPause();


        if (createListDialog != null && createListDialog.isShowing()) {
            createListDialog.dismiss();
        }

       if(deleteListDialog != null && deleteListDialog.isShowing()) {
           deleteListDialog.dismiss();
       }


        // A host that is not MainTabBarActivity, or a failing pop, is only printed, so onPause
        // always finishes.
        try {
            ((MainTabBarActivity) getActivity()).popFragment(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the chosen list to the fragment that opened this screen by calling its
     * onActivityResult directly, with result code 0 and the list under the "list" extra.
     */
    private void selectList(SWList list) {

        ((MainTabBarActivity) getActivity()).popFragments();

        Intent intent = new Intent();
        intent.putExtra("list", list);


        //check if option selection comes from product detail then need to set it back to fragment as extra
        if(getTargetRequestCode() == ProductDetailFragment.PRODUCT_OPTION_REQUEST_CODE) {
            // Added only when the request code matches ProductDetailFragment's option code, so the
            // product screen gets the option back along with the list.
            intent.putExtra("selected_option", 0);
        }

        // Uses the target fragment and request code set by the caller. Without a target fragment
        // this line throws a NullPointerException.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
    }

    @Override
    protected String getScreenEventViewName() {
        return "Add To List";
    }


    /**
     * Binds myLists to list_recyclerview_item rows and turns a tap into selectList for that row's
     * list.
     */
    private class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public CardView cardView;
            public CardView listImageCard;
            public GridLayout gridImageView;
            public ImageView listImageView;
            public ImageView listItemImageView1;
            public ImageView listItemImageView2;
            public ImageView listItemImageView3;
            public ImageView listItemImageView4;

            public TextView title;
            public TextView description;
            public TextView itemsNumber;
            public ImageView userImageView;
            public View listColorView;
            public TextView followersCountTextView;
            public ImageButton addToListButton;
            public RelativeLayout updatedTextView;



            /**
             * Looks up each row view once. The user image and colour strip are hidden with GONE so
             * they take no space, and the updated badge uses INVISIBLE so its space is kept.
             */
            public MyViewHolder(View view) {
                super(view);
                cardView = (CardView) view.findViewById(R.id.cardViewMyList);

                listImageCard = (CardView) view.findViewById(R.id.card_view_image);
                title = (TextView) view.findViewById(R.id.list_name_text_view);
                description = (TextView) view.findViewById(R.id.list_creator_name_text_view);
                followersCountTextView = (TextView) view.findViewById(R.id.followers_count_text_view);
                itemsNumber = (TextView) view.findViewById(R.id.items_text_view);
                listImageView = (ImageView) view.findViewById(R.id.list_image_view);
                gridImageView = (GridLayout) view.findViewById(R.id.gridLayout2);

                listItemImageView1 = (ImageView) view.findViewById(R.id.thumbnail_image1);
                listItemImageView2 = (ImageView) view.findViewById(R.id.thumbnail_image2);
                listItemImageView3 = (ImageView) view.findViewById(R.id.thumbnail_image3);
                listItemImageView4 = (ImageView) view.findViewById(R.id.thumbnail_image4);

                userImageView = (ImageView) view.findViewById(R.id.user_image);
                userImageView.setVisibility(View.GONE);
                listColorView = view.findViewById(R.id.list_color_view);
                listColorView.setVisibility(View.GONE);
                addToListButton = (ImageButton) view.findViewById(R.id.add_item_btn);
                updatedTextView = (RelativeLayout) view.findViewById(R.id.updated_view);
                updatedTextView.setVisibility(View.INVISIBLE);
            }
        }

        public MyListAdapter() {}

        @Override
        public MyListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_recyclerview_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyListAdapter.MyViewHolder holder, int position) {

            // Fills in name, creator, item count and followers from the SWList at this position.
            final SWList list = myLists.get(position);
            holder.title.setText(list.name);
            holder.description.setText(String.format("by %s", list.createdBy.userName));
            holder.itemsNumber.setText(String.format("%d items", list.listItemCount));
            // Color.parseColor throws IllegalArgumentException for a malformed colour string, even
            // though this strip is hidden.
            holder.listColorView.setBackgroundColor(Color.parseColor(list.colorHexString));

            int followersCount = list.followersCount;
            // Counts from 1000 up are shortened to thousands with one decimal, so 1500 shows "1.5k
            // followers" and 999 shows "999 followers".
            if(followersCount >= 1000) {
                holder.followersCountTextView.setText(String.format("%.1fk followers", followersCount/1000f));
            } else {
                holder.followersCountTextView.setText(String.format("%d followers", followersCount));
            }

            setListImageForViewHolder(holder, list);

            // The card and the add button do the same thing. Each swaps in the added icon and
            // returns this row's list.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    holder.addToListButton.setBackgroundResource(R.drawable.added_icon);
                    selectList(list);
                }
            });

            holder.addToListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    holder.addToListButton.setBackgroundResource(R.drawable.added_icon);
                    selectList(list);
                }
            });
        }

        /**
         * Fills the row's image area. A list-level image URL takes priority. Otherwise up to four
         * item images are loaded into the grid cells, and the single large image is used for small
         * counts.
         */
        private void setListImageForViewHolder(final MyViewHolder holder, final SWList list) {

            // When listImageUrl is set, the item images are ignored and the grid is hidden.
            if(list.listImageUrl != null) {
                holder.listImageCard.setVisibility(View.VISIBLE);
                holder.gridImageView.setVisibility(View.INVISIBLE);
                Picasso.get().load(list.listImageUrl).fit().centerInside().into(holder.listImageView);
            }
            else {
                holder.listImageCard.setVisibility(View.INVISIBLE);
                holder.gridImageView.setVisibility(View.VISIBLE);

                String imageUrlOne = null;
                String imageUrlTwo = null;
                String imageUrlThree = null;
                String imageUrlFour = null;

                // With 0 or 1 images, a single large image is shown instead of the grid. With 2
                // images they sit on the diagonal, cells 1 and 4. With 3 images they fill cells
                // 1–3 and cell 4 gets a placeholder. Counts of 4 or more fill the grid with the
                // first four images.
                switch(list.listItemImages.size()) {
                    // In cases 0 and 1 the four URL variables stay null, so the grid loads after
                    // the switch are all skipped.
                    case 0:
                        holder.listImageCard.setVisibility(View.VISIBLE);
                        holder.gridImageView.setVisibility(View.INVISIBLE);
                        holder.listImageView.setImageResource(R.drawable.new_list_image);
                        break;
                    case 1:
                        holder.listImageCard.setVisibility(View.VISIBLE);
                        holder.gridImageView.setVisibility(View.INVISIBLE);
                        String imageUrl = list.listItemImages.get(0);

                        // The literal text "null" from the data gets the product placeholder,
                        // while a real null or empty value loads nothing.
                        if(imageUrl != null && imageUrl.equals("null")) {
                            Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(holder.listImageView);
                        } else if(notNullOrEmpty(imageUrl)) {
                            Picasso.get().load(imageUrl).fit().centerInside().into(holder.listImageView);
                        }
                        break;
                    case 2:
                        // Two images go on the diagonal, placeholders fill the other cells
                        imageUrlOne = list.listItemImages.get(0);
                        imageUrlFour = list.listItemImages.get(1);
                        // Cells 2 and 3 get fixed decorative thumbnails so the grid looks full.
                        Picasso.get().load(R.drawable.list_thumbnail2).fit().centerInside().into(holder.listItemImageView2);
                        Picasso.get().load(R.drawable.list_thumbnail3).fit().centerInside().into(holder.listItemImageView3);
                        break;
                    case 3:
                        imageUrlOne = list.listItemImages.get(0);
                        imageUrlTwo = list.listItemImages.get(1);
                        imageUrlThree = list.listItemImages.get(2);
                        Picasso.get().load(R.drawable.list_thumbnail4).fit().centerInside().into(holder.listItemImageView4);
                        break;
                    default:
                        imageUrlOne = list.listItemImages.get(0);
                        imageUrlTwo = list.listItemImages.get(1);
                        imageUrlThree = list.listItemImages.get(2);
                        imageUrlFour = list.listItemImages.get(3);
                        break;
                }

                // Each cell gets the placeholder for the literal "null", the image for any other
                // non-empty URL, and no load when its variable is null. For example, two images
                // ["a", "null"] load "a" into cell 1 and the placeholder into cell 4.
                if(imageUrlOne != null && imageUrlOne.equals("null")) {
                    Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(holder.listItemImageView1);
                } else if(notNullOrEmpty(imageUrlOne)) {
                    Picasso.get().load(imageUrlOne).fit().centerInside().into(holder.listItemImageView1);
                }


                if(imageUrlTwo != null && imageUrlTwo.equals("null")) {
                    Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(holder.listItemImageView2);
                } else if(notNullOrEmpty(imageUrlTwo)) {
                    Picasso.get().load(imageUrlTwo).fit().centerInside().into(holder.listItemImageView2);
                }

                if(imageUrlThree != null && imageUrlThree.equals("null")) {
                    Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(holder.listItemImageView3);
                } else if(notNullOrEmpty(imageUrlThree)) {
                    Picasso.get().load(imageUrlThree).fit().centerInside().into(holder.listItemImageView3);
                }

                if(imageUrlFour != null && imageUrlFour.equals("null")) {
                    Picasso.get().load(R.drawable.product_placeholder).fit().centerInside().into(holder.listItemImageView4);
                } else if(notNullOrEmpty(imageUrlFour)) {
                    Picasso.get().load(imageUrlFour).fit().centerInside().into(holder.listItemImageView4);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The row count always matches myLists, which is why each change to myLists is
            // followed by notifyDataSetChanged.
            return myLists.size();
        }
    }
}
