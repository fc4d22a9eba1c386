/*
 * Shows an options screen for a single list with two actions, rename and delete, above a header
 * that displays the list passed in the "list" argument. Each row opens a dialog that is built once
 * and then cached. Confirming it calls the shared SWNetworkLayer and brackets the request with a
 * loading indicator and the Espresso idling counter; on success it logs an analytics event. The
 * fragment then pops itself and reports the chosen option and the resulting list to its target
 * fragment through onActivityResult, so it must be opened with a target fragment set, inside
 * MainTabBarActivity.
 */
package com.evralix.shopwellandroid.mylists.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.mylists.DeleteListDialog;
import com.evralix.shopwellandroid.mylists.RenameListsDialog;
import com.evralix.shopwellandroid.mylists.customview.ListShareInformationView;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayerCallback;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreOptionFragment extends SWBaseFragment {

    /**
     * Option codes sent back as both the result code and the "selected_option" extra; only rename
     * and delete are produced here.
     */
    public static final int OptionAddItems = 0;
    public static final int OptionRenameList = 1;
    public static final int OptionDeleteList = 2;
    public static final int OptionMakePrivateList = 3;


    private ArrayList<String> listOptions;
    private ListShareInformationView listShareInformationView;

    private RecyclerView recyclerView;

    private DeleteListDialog deleteListDialog;
    private RenameListsDialog renameListsDialog;

    /**
     * The list being edited: it is read from the arguments and replaced by the server's copy after
     * a successful rename. Rename, delete and the row click handler all dereference it, so those
     * actions need the "list" argument.
     */
    private SWList list;

    public MoreOptionFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_option, container, false);

        // Keeps the keyboard hidden while the options screen is shown; the rename dialog sets its
        // own resize mode on its own window.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        // The adapter reads listOptions when it needs it, so it can be attached before
        // loadMoreOption fills the list, but the list must be filled before the first layout pass
        // calls getItemCount.
        MyListAdapter adapter = new MyListAdapter();
        this.listShareInformationView = (ListShareInformationView) view.findViewById(R.id.listDetailInformationView);

        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        this.loadMoreOption();


        if (getArguments() != null && getArguments().containsKey("list")) {

            this.list = (SWList) getArguments().getSerializable("list");

            this.listShareInformationView.updateWithList(this.list);
        }


        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.v("MoreOptions", "onSaveInstanceState: " + outState.toString());
    }

    private void loadMoreOption() {
        this.listOptions = new ArrayList<>();
        this.listOptions.add("Rename list");
        this.listOptions.add("Delete list");

        // This works only because the adapter was attached to recyclerView beforehand; without
        // that, getAdapter would return null here.
        this.recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Builds the rename dialog on first use and caches it; later calls only reshow it, so its
     * listeners and the list passed to updateWithList come from the first showing.
     */
    private void showRenameDialog() {
        if (this.renameListsDialog == null) {
            final RenameListsDialog dialog = new RenameListsDialog(getActivity());

            // An alpha of 150 out of 255 turns the black backdrop partly transparent, dimming the
            // screen behind the dialog.
            ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
            colorDrawable.setAlpha(150);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
            dialog.updateWithList(this.list);

            dialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

            dialog.closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.renameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    verifyAndRenameList(dialog);
                }
            });

            dialog.listNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Pressing the keyboard's Done key runs the same check as the rename button;
                    // returning false leaves the event to the editor's default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        verifyAndRenameList(dialog);

                    }
                    return false;
                }
            });

            this.renameListsDialog = dialog;
        } else {
            this.renameListsDialog.show();
        }

    }


    /**
     * Accepts names of up to 27 characters, empty included. A 27-character name closes the dialog
     * and starts the rename; a 28-character name keeps the dialog open behind an alert. The
     * description is sent without a check.
     */
    private void verifyAndRenameList(RenameListsDialog dialog) {
        if (dialog.listNameEditText.getText().toString().length() > 27) {
            displaySimpleDialog("Alert!", "Please enter a name between 0 and 27 characters");
        } else {
            dialog.dismiss();
            renameList(dialog.listNameEditText.getText().toString(), dialog.listDescriptionEditText.getText().toString());
        }
    }


    /**
     * Calls the network layer's updateList; the EspressoIdlingResource increment and decrement
     * bracket the request so UI tests wait for the response.
     */
    private void renameList(final String listName, final String listDescription) {

        EspressoIdlingResource.increment();
        displayLoadingIndicator("Renaming List...");
        SWNetworkLayer.getSharedInstance().updateList(this.list.id, listName, listDescription, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object resObj, JSONObject resJSON, int responseCode) {

                hideLoadingIndicator();

                EspressoIdlingResource.decrement();
                // A non-null JSON body is treated as an error carrying a "message" string, and by
                // then the dialog is already closed. A null body means success, with resObj
                // holding the updated SWList. If "message" is absent, only the stack trace is
                // printed and no alert appears.
                if (resJSON != null) {
                    try {
                        String message = resJSON.getString("message");
                        displaySimpleDialog("Error", message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    JSONObject props = new JSONObject();
                    try {
                        props.put("List Name", listName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logEvent("Lists: Renamed", props);

                    // The server's list replaces the local one before the header refresh, and
                    // before dismissOptionsWithSelectedOption sends it on to the target fragment.
                    list = (SWList) resObj;
                    listShareInformationView.updateWithList(list);

                    dismissOptionsWithSelectedOption(MoreOptionFragment.OptionRenameList);
                }
            }
        });
    }


    /**
     * Uses the same caching as the rename dialog: it is built and wired once, then reshown on
     * later calls.
     */
    private void showDeleteDialog() {
        if (this.deleteListDialog == null) {
            final DeleteListDialog dialog = new DeleteListDialog(getActivity());

            ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
            colorDrawable.setAlpha(150);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
            dialog.updateWithList(this.list);

            dialog.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The request starts before the dialog closes; its result arrives later
                    // through the callback.
                    deleteList();
                    dialog.dismiss();
                }
            });

            dialog.keepItBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            this.deleteListDialog = dialog;
        } else {
            this.deleteListDialog.show();
        }

    }

    private void deleteList() {

        EspressoIdlingResource.increment();

        displayLoadingIndicator("Deleting list...");

        SWNetworkLayer.getSharedInstance().deleteList(this.list.id, new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object resObj, JSONObject resJSON, int responseCode) {
                // Error handling mirrors renameList. On success, list still holds the object from
                // before the delete, and its name is used for both the event and the notice.
                EspressoIdlingResource.decrement();
                hideLoadingIndicator();
                if (resJSON != null) {
                    try {
                        String message = resJSON.getString("message");
                        displaySimpleDialog("Error", message);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    JSONObject props = new JSONObject();
                    try {
                        props.put("List Name", list.name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    logEvent("Lists: Deleted", props);

                    dismissOptionsWithSelectedOption(MoreOptionFragment.OptionDeleteList);
                    // Runs after this fragment is popped. The notice text is built from list.name,
                    // so a list named Groceries gives "Deleted Groceries From Lists".
                    showNotifyView(list, null, "Deleted " + list.name + " From Lists", 1, null, null);
                }
            }
        });

    }


    /**
     * Pops the options screen first, then hands the outcome to the target fragment, using the
     * option code as the result code and carrying the list and the option in the intent extras.
     * getTargetFragment must be non-null or this throws.
     */
    private void dismissOptionsWithSelectedOption(int selectedOption) {
        ((MainTabBarActivity)getActivity()).popFragments();

        Intent in = new Intent();
        in.putExtra("list", this.list);
        in.putExtra("selected_option", selectedOption);
        getTargetFragment().onActivityResult(getTargetRequestCode(), selectedOption, in);


    }


    /**
     * Leaving the screen closes any open dialog and removes this fragment from the activity's
     * stack. Any exception from that pop, including a failed cast of the host activity, is caught
     * and printed.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (deleteListDialog != null && deleteListDialog.isShowing()) {
            deleteListDialog.dismiss();
        }

        if (renameListsDialog != null && renameListsDialog.isShowing()) {
            renameListsDialog.dismiss();
        }

        try {
            ((MainTabBarActivity)getActivity()).popFragment(this);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getScreenEventViewName() {
        return "List: Options";
    }


    private class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> {
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView shareIntentName;
            public CardView cardView;
            public ImageView thumbnailImage;
            public Switch switchButton;

            public MyViewHolder(View view) {
                super(view);
                this.cardView = (CardView) view.findViewById(R.id.card_view);
                this.shareIntentName = (TextView) view.findViewById(R.id.share_intent_name_text);
                this.thumbnailImage = (ImageView) view.findViewById(R.id.image_view);
                this.switchButton = (Switch) view.findViewById(R.id.switch_button);
                // The switch is hidden on every row, since these options only need a label and an
                // icon.
                this.switchButton.setVisibility(View.GONE);
            }
        }

        public MyListAdapter() {

        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_list_recycler_view, parent, false);
            return new MyViewHolder(itemView);
        }

        /**
         * Binds the label and the icon by position and wires a tap to the matching dialog; any
         * position other than 0 or 1 would get a label but no icon and no action.
         */
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            String myListItem = listOptions.get(position);

            holder.shareIntentName.setText(myListItem);

            // Row positions follow the order of listOptions: rename, then delete
            switch (position) {
                case 0: {
                    holder.thumbnailImage.setImageResource(R.drawable.rename_list);
                } break;

                case 1: {
                    holder.thumbnailImage.setImageResource(R.drawable.delete_list);

                } break;
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject props = new JSONObject();

                    try {
                        props.put("List Name", list.name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    switch (position) {
                        case 0: {
                            showRenameDialog();
                        } break;

                        case 1: {
                            showDeleteDialog();
                        } break;
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return listOptions.size();
        }
    }
}
