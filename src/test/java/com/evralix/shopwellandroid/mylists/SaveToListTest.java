/*
 * Drives one signed-in user from a search to a list saved with a product: search from the second
 * tab icon, tap the first result's save button, name a new list in the dialog the list picker
 * opens, pick that list, then follow the resulting notice into the list's detail screen. Each step
 * waits for the next fragment or dialog, because every screen change and network answer completes
 * after the tap that starts it.
 */
package com.evralix.shopwellandroid.mylists;

import static com.evralix.shopwellandroid.mylists.ListJobs.awaitShown;
import static com.evralix.shopwellandroid.mylists.ListJobs.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.QuietStart;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.mylists.fragments.ListDetailFragment;
import com.evralix.shopwellandroid.myproductfeed.fragments.AddToListFragment;
import com.evralix.shopwellandroid.search.fragments.SearchProductFragment;
import com.evralix.shopwellandroid.search.fragments.SearchResultsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Save a product to a list, creating the list on the way. */
@RunWith(RobolectricTestRunner.class)
public class SaveToListTest {

    /**
     * Runs before every test, so the network layer singleton is rebuilt against the current test
     * application instead of keeping an earlier test's preferences.
     */
    @Before
    public void freshNetworkLayer() {
        // The layer keeps the preferences of the application it was first built with.
        SWNetworkLayer.setInstanceAsNull();
    }

    @Test
    public void bookmarkedSearchResultGoesIntoANewListThatTheNoticeOpens() {
        AppHost.signIn();
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_2));
        SearchProductFragment search = awaitShown(tabs, SearchProductFragment.class);
        ListJobs.search(search, "Almond");
        // Waiting for the results fragment confirms that the query moved the tab on; row 0 of its
        // recycler is then the Almond product.
        SearchResultsFragment results = awaitShown(tabs, SearchResultsFragment.class);
        // The answer to the box's suggestions redraws the rows: the screen first gets all its answers.
        AppHost.await(() -> !QuietStart.busy());
        // The button shows its state, Save then Saved, in the placeholder's own shape.
        ImageButton save = row(results.getView().findViewById(R.id.recycler_view), 0).findViewById(R.id.add_item_btn);
        assertNull(save.getDrawable());
        assertEquals(R.drawable.add_to_list_normal, shadowOf(save.getBackground()).getCreatedFromResId());
        assertEquals(save.getBackground().getIntrinsicWidth(), save.getWidth());
        assertEquals(save.getBackground().getIntrinsicHeight(), save.getHeight());
        // One tap swaps the background from the normal to the pressed resource;
        // getCreatedFromResId reports which resource built the current background.
        AppHost.tap(save);
        assertEquals(R.drawable.add_to_list_pressed, shadowOf(save.getBackground()).getCreatedFromResId());

        // The user has no list yet: the picker asks for a name at once.
        AddToListFragment picker = awaitShown(tabs, AddToListFragment.class);
        CreateListDialog create = ListJobs.awaitDialog(CreateListDialog.class);
        // The dialog's title field is set directly rather than typed; the create button then
        // submits it.
        create.titleTextView.setText("Snacks");
        AppHost.tap(create.createBtn);
        RecyclerView lists = picker.getView().findViewById(R.id.mylistRecyclerView);
        // The picker's recycler fills after the new list is created, so the test waits for exactly
        // one row before tapping it, since an earlier tap would find no row.
        AppHost.await(() -> lists.getAdapter().getItemCount() == 1);
        AppHost.tap(row(lists, 0).findViewById(R.id.cardViewMyList));

        NotifyDialog notice = ListJobs.awaitDialog(NotifyDialog.class);
        // The notice joins the product name from the tapped result with the list name entered
        // above.
        assertEquals("Added Almond Butter To Snacks", notice.messageTextView.getText().toString());
        AppHost.tap(notice.tapButton);

        ListDetailFragment detail = awaitShown(tabs, ListDetailFragment.class);
        RecyclerView items = detail.getView().findViewById(R.id.listDetailRecyclerviewView);
        // The detail rows load after the screen is shown, so the test waits for row 0's name
        // before checking that the list holds just that one item.
        AppHost.await(() -> "Almond Butter".equals(ListJobs.text(items, 0, R.id.nutrition_name_text_view)));
        assertEquals(1, items.getAdapter().getItemCount());
    }
}
