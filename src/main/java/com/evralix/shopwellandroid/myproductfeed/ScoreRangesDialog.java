/*
 * Untitled dialog listing the fit-score bands in a vertical RecyclerView. onCreate builds six
 * fixed labels and hands them to an inner adapter, which pairs each row with an icon and bolds the
 * numeric range at the start of the first four. Row handling is keyed on position, so the label
 * list and the switch in onBindViewHolder must stay in the same order. The cancel button dismisses
 * the dialog.
 */
package com.evralix.shopwellandroid.myproductfeed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.myproductfeed.customViews.CustomTypefaceSpan;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

public class ScoreRangesDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Filled in onCreate; the adapter reads it for both item count and row text, so it must be set
     * before the RecyclerView lays out.
     */
    public ArrayList<String> listOptions;
    public ImageButton cancelBtn;
    public RecyclerView recyclerView;

    public ScoreRangesDialog(Context c) {
        super(c);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_score_ranges_dialog);

        cancelBtn = findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);

        // Order matters: index i here is bound by case i of the adapter's switch, which picks the
        // icon and the bold span length.
        listOptions = new ArrayList<>();
        listOptions.add("85-100 Excellent Match");
        listOptions.add("70-84 Good Match");
        listOptions.add("30-69 Okay Match");
        listOptions.add("0-29 Weak Match");
        listOptions.add("Avoid Product");
        listOptions.add("Proceed With Caution");

        // RecyclerView lays out rows only once both the adapter and the layout manager are set.
        Adapter mAdapter = new Adapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    @Override
    public void onClick(View v) {}

    /**
     * Inner, not static, so it reads the dialog's listOptions and context directly.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        public Adapter() {
        }

        @NonNull
        @Override
        public Adapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.score_range_recyclerview_item, parent, false);

            return new Adapter.MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            SpannableStringBuilder spanStr = new SpannableStringBuilder(listOptions.get(position));

            // Both fonts are loaded from assets on every bind; only the bold one is applied, as a
            // span.
            Typeface MyFontBold = Typeface.createFromAsset(ScoreRangesDialog.this.getContext().getAssets(), "fonts/hinted_averta_bold.ttf");
            Typeface MyFontRegular = Typeface.createFromAsset(ScoreRangesDialog.this.getContext().getAssets(), "fonts/hinted_averta_regular.ttf");

            // The score range prefix of each entry is shown in bold
            switch (position) {
                case 0:
                    // "85-100" is six characters, so the bold span covers indices 0 to 5.
                    spanStr.setSpan(new CustomTypefaceSpan("", MyFontBold), 0, 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    holder.rangeName.setText(spanStr);
                    holder.thumbnailImage.setImageResource(R.drawable.excelent_match);
                    break;
                case 1:
                    // "70-84" and "30-69" are five characters, so end index 5 bolds exactly the
                    // range.
                    spanStr.setSpan(new CustomTypefaceSpan("", MyFontBold), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.rangeName.setText(spanStr);
                    holder.thumbnailImage.setImageResource(R.drawable.good_match);
                    break;
                case 2:
                    spanStr.setSpan(new CustomTypefaceSpan("", MyFontBold), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.rangeName.setText(spanStr);
                    holder.thumbnailImage.setImageResource(R.drawable.okay_match);
                    break;
                case 3:
                    // "0-29" is four characters, so end index 5 also bolds the space after it.
                    spanStr.setSpan(new CustomTypefaceSpan("", MyFontBold), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.rangeName.setText(spanStr);
                    holder.thumbnailImage.setImageResource(R.drawable.weak_match);
                    break;
                // The last two entries have no numeric range and are set as plain text.
                case 4:
                    holder.rangeName.setText(listOptions.get(position));
                    holder.thumbnailImage.setImageResource(R.drawable.score_avoid_match);
                    break;
                case 5:
                    holder.rangeName.setText(listOptions.get(position));
                    holder.thumbnailImage.setImageResource(R.drawable.proceed_with_caution);
                    break;
            }

        }

        @Override
        public int getItemCount() {
            // Six while listOptions holds the entries added in onCreate.
            return listOptions.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnailImage;
            public TextView rangeName;

            /**
             * Looks up the row's views once, so each bind only sets their content.
             */
            public MyViewHolder(View view) {
                super(view);
                rangeName = view.findViewById(R.id.range_name_text);
                thumbnailImage = view.findViewById(R.id.image_view);

            }
        }



    }
}
