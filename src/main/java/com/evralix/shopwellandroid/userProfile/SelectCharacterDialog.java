/*
 * Lets the user pick a character image from a two-column grid and reports it through a callback as
 * a drawable Uri. onCreate loads names from a string array, anchors the window to the bottom,
 * wires done and cancel, and attaches the adapter. The adapter and the done button share
 * seletectImageResourceId: tapping a card stores its drawable id and rebinds all rows, and done
 * turns a nonzero id into a Uri via SWUtils.getUriToDrawable.
 */
package com.evralix.shopwellandroid.userProfile;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.SWUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelectCharacterDialog extends Dialog implements
        View.OnClickListener {


    public RecyclerView recyclerView;

    public Button doneBtn, canceltBtn;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Zero means nothing picked; getIdentifier also returns 0 when no drawable matches the name,
     * so tapping such a card acts as if nothing were selected.
     */
    private int seletectImageResourceId = 0;
    /**
     * Loaded in onCreate before the adapter is attached; the adapter reads it for both the item
     * count and the row names.
     */
    public String[] dataSource;

    /**
     * When null, done closes the dialog without checking for a selection.
     */
    public SelectCharacterCallback callback;


    public SelectCharacterDialog(Activity activity) {
        super(activity);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_character_dialog);

        dataSource = getContext().getResources().getStringArray(R.array.profile_characters);

        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.7f;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        wlp.gravity = Gravity.BOTTOM;
        wlp.windowAnimations = R.style.DialogAnimation;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);


        doneBtn = (Button) findViewById(R.id.done_button);
        // With a callback set, done requires a selection: zero shows a toast and returns early,
        // otherwise the chosen id becomes a Uri passed to characterSelected.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    if (seletectImageResourceId != 0) {
                        Uri uri = SWUtils.getUriToDrawable(seletectImageResourceId);
                        callback.characterSelected(uri);

                    } else {
                        Toast.makeText(getContext(), "Please select a character.", Toast.LENGTH_LONG).show();
                        return;
                    }

                }
                // Runs on every path except the "select a character" toast, so the dialog stays
                // open for a selection.
                dismiss();
            }
        });

        canceltBtn = (Button) findViewById(R.id.cancel_button);
        canceltBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        Adapter adapter = new Adapter();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setAdapter(adapter);
        // Change animations are turned off next, so the full-range rebind on each tap updates the
        // markers without a crossfade.
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Binds one row per dataSource entry; each row's drawable id is resolved by name at bind time
     * and compared with the shared selection to decide whether its marker shows.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public CardView cardView;
            public TextView name;
            public CircleImageView image, selectImage;

            public MyViewHolder(View view) {
                super(view);

                cardView = (CardView) view.findViewById(R.id.card_view);
                image = (CircleImageView) view.findViewById(R.id.image_view);
                selectImage = (CircleImageView) view.findViewById(R.id.selected_image_view);
                name = (TextView) view.findViewById(R.id.name_text_view);


            }
        }

        public Adapter() {
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.character_recyclerview_item, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final Adapter.MyViewHolder holder, final int position) {

            // Drawables are named character_0, character_1, ... matching the profile_characters array
            final int imageResourceId = getContext().getResources().getIdentifier("character_" + position, "drawable",
                    getContext().getPackageName());
            holder.name.setText(dataSource[position]);

            holder.image.setImageResource(imageResourceId);

            // Both branches set the visibility because holders are recycled and would otherwise
            // keep a previous row's marker; INVISIBLE keeps the marker's space in the layout.
            if (imageResourceId == seletectImageResourceId) {
                holder.selectImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectImage.setVisibility(View.INVISIBLE);
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding every row, not just the tapped one, clears the marker on the
                    // previously chosen card; with 6 characters, tapping row 2 after row 4 rebinds
                    // rows 0 to 5.
                    seletectImageResourceId = imageResourceId;
                    notifyItemRangeChanged(0, dataSource.length);
                }
            });

        }


        @Override
        public int getItemCount() {
            return dataSource.length;
        }
    }

    /**
     * Implemented by the opener to receive the chosen character as a Uri built from its drawable
     * resource id.
     */
    public interface SelectCharacterCallback {
        void characterSelected(Uri uri);
    }

}
