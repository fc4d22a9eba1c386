/*
 * Shows a horizontal row of toggleable filter buttons built from a JSONArray of names, with the
 * selected names saved through SWPrefereneces. The selection is loaded from preferences when the
 * view is built. Tapping a button adds or removes its name, saves the list, redraws the row, and
 * passes the list to filterClickedCallBack. updateFilters replaces the available names without
 * touching the selection.
 */
package com.evralix.shopwellandroid.home.customViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.SWPrefereneces;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ThriveCustomView extends ConstraintLayout {


    public RecyclerView filterRecyclerview;
    public SWPrefereneces prefereneces;
    /**
     * Available filter names; it starts empty, so the row shows nothing until updateFilters is
     * called.
     */
    public JSONArray filtersList = new JSONArray();
    /**
     * Selected names, matched by exact string equality. The same list object is saved to
     * preferences and handed to the callback.
     */
    public List<String> selectedFilters;


    public ThriveCustomView(Context context) {
        super(context);
        innit();
    }

    public ThriveCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        innit();
    }

    public ThriveCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innit();
    }


    public void innit() {

        setDrawingCacheEnabled(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        inflate(getContext(), R.layout.thrive_custom_view, this);
        prefereneces = new SWPrefereneces(getContext());


        filterRecyclerview = (RecyclerView) this.findViewById(R.id.filters_recycler_view);
        filterRecyclerview.setNestedScrollingEnabled(false);

        ThriveCustomView.Adapter adapter = new ThriveCustomView.Adapter();
        filterRecyclerview.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerview.setLayoutManager(llm);

        selectedFilters = new ArrayList<>();
        // The selection comes from preferences, so it carries over between instances. The returned
        // list must be non-null and support add and remove, because the toggles modify it in
        // place.
        selectedFilters = prefereneces.getSelectedFilters();
    }

    public interface MyFilterClicked {
        void itemClicked(List<String> selectedFilters);
    }

    public MyFilterClicked filterClickedCallBack;

    /**
     * Swaps the array reference and rebinds every button; selected names that are no longer
     * offered stay in the selection.
     */
    public void updateFilters(JSONArray filtersList) {
        this.filtersList = filtersList;
        filterRecyclerview.getAdapter().notifyDataSetChanged();
    }

    /**
     * Linear scan with equals, so matching is exact and case-sensitive.
     */
    public boolean isKeyPresent(String key) {
        Log.e("ffsfsfs", String.valueOf(selectedFilters));
        for (int i = 0; i < selectedFilters.size(); i++) {
            if (selectedFilters.get(i).equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first match, so any duplicates remain. The row is redrawn only when
     * something was removed, but the list is saved either way.
     */
    private void removeSelected(String key) {

        int indexOfKey = -1;
        for (int i = 0; i < selectedFilters.size(); i++) {
            String obj = selectedFilters.get(i);
            if (key.equals(obj)) {
                indexOfKey = i;
                break;
            }
        }

        if (indexOfKey >= 0) {
            selectedFilters.remove(indexOfKey);
            filterRecyclerview.getAdapter().notifyDataSetChanged();
        }

        prefereneces.storeSelectedThriveFilter(selectedFilters);

    }

    /**
     * Appends without a duplicate check; the click handler only calls this after isKeyPresent
     * returned false.
     */
    private void addSelected(String key) {


        selectedFilters.add(key);
        filterRecyclerview.getAdapter().notifyDataSetChanged();
        prefereneces.storeSelectedThriveFilter(selectedFilters);
    }


    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {


        public class MyViewHolder extends RecyclerView.ViewHolder {

            public Button filterButton;
            public ConstraintLayout filterConstraintLayout;


            public MyViewHolder(View view) {
                super(view);


                filterButton = (Button) view.findViewById(R.id.filter_button);
                filterConstraintLayout = (ConstraintLayout) view.findViewById(R.id.layout);


            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.filter_recyclerview_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            // JSONArray.get throws for a missing element, leaving the label "" and making "" the
            // toggled key. Non-string elements use their JSON text.
            String itemValue = "";
            try {
                itemValue = filtersList.get(position).toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.filterButton.setText(itemValue);


            // Copied into an effectively final local so the click listener can capture it.
            String finalItemValue = itemValue;


            // Unselected buttons get a gray background with dark green text; selected buttons get
            // a green background with white text.
            if (!isKeyPresent(finalItemValue)) {
                holder.filterConstraintLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gray_button_drawable));
                holder.filterButton.setTextColor(Color.parseColor("#165416"));
            } else {
                holder.filterConstraintLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.thrive_green_button_drawable));
                holder.filterButton.setTextColor(Color.parseColor("#ffffff"));
            }


            holder.filterButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Toggles the tapped name. The callback receives the shared list only after
                    // the list has been saved and the row redrawn.
                    if (isKeyPresent(finalItemValue)) {
                        removeSelected(finalItemValue);
                    } else {
                        addSelected(finalItemValue);
                    }

                    if (filterClickedCallBack != null) {
                        filterClickedCallBack.itemClicked(selectedFilters);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return filtersList.length();
        }
    }

}
