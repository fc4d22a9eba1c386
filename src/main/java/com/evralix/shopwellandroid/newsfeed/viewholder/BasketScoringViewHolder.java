package com.evralix.shopwellandroid.newsfeed.viewholder;

import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evralix.shopwellandroid.R;

/**
 * Basket scoring card: a pager of the scored purchases with radio buttons marking the page shown.
 */
public class BasketScoringViewHolder extends RecyclerView.ViewHolder {

    public ViewPager viewPager;
    public RadioGroup radioGroup;

    public BasketScoringViewHolder(View view) {
        super(view);

        viewPager = view.findViewById(R.id.viewPager);
        radioGroup = view.findViewById(R.id.radiogroup);
    }
}
