/*
 * Adds page-by-page loading to a RecyclerView. A scroll listener asks for the next page, and
 * subclasses fetch it and keep the loading and last-page flags that the listener reads.
 */
package com.evralix.shopwellandroid.baseControls;

import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.util.SWPaginationScrollListener;

public class SWBasePaginationFragemnt extends SWBaseFragment {
    public static int pageSize = 20;

    protected boolean isLoading = false;
    protected boolean isLastPage = false;
    protected int currentPage = 0;
    protected SWPaginationScrollListener scrollListener;
    protected ProgressBar progressBar;

    protected void setupPaginationForRecyclerView(RecyclerView recyclerView) {
        // The layout manager must be a LinearLayoutManager for this cast. currentPage is advanced
        // before loadNextPage, so the first load is page 0 and the first scroll load is page 1.
        // Subclasses set isLoading and isLastPage so the listener stops asking.
        scrollListener = new SWPaginationScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {
                currentPage += 1;
                loadNextPage();
            }

            @Override
            public boolean isLastPage() {
                return SWBasePaginationFragemnt.this.isLastPage;
            }

            @Override
            public boolean isLoading() {
                return SWBasePaginationFragemnt.this.isLoading;
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    protected void loadFirstPage(boolean showProgress) {

    }

    protected void loadNextPage() {

    }
}
