/*
 * Watches a RecyclerView with a LinearLayoutManager and asks the subclass to load another page
 * when the list is scrolled to its end. The subclass reports loading and last-page state so
 * requests stop while a load runs or no pages remain.
 */
package com.evralix.shopwellandroid.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract  class SWPaginationScrollListener extends RecyclerView.OnScrollListener {

    LinearLayoutManager layoutManager;

    public SWPaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        // Request the next page once the last loaded item is on screen
        if (!isLoading() && !isLastPage()) {
            // With 5 visible rows starting at position 15 and 20 items loaded, 5 + 15 >= 20, so
            // the next page is requested. The check runs on every scroll event, so isLoading()
            // must return true once loadMoreItems starts, or the load repeats.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                    && firstVisibleItemPosition >= 0) {
                loadMoreItems();
            }
        }
    }

    protected abstract void loadMoreItems();
    public abstract boolean isLastPage();
    public abstract boolean isLoading();
}
