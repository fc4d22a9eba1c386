package com.evralix.shopwellandroid.mylists;

import static com.evralix.shopwellandroid.mylists.ListJobs.awaitShown;
import static com.evralix.shopwellandroid.mylists.ListJobs.row;
import static com.evralix.shopwellandroid.mylists.ListJobs.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.models.SWListItem;
import com.evralix.shopwellandroid.mylists.fragments.ListDetailFragment;
import com.evralix.shopwellandroid.mylists.fragments.MyListsFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.util.SWSocialShareManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.branch.referral.AnimatedDialog;

/**
 * J20: sharing a list, a list item or a product. The app hands Branch a share sheet style and a
 * Branch object with the link's data; Branch shows its sheet and, with its servers, makes the link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void freshNetworkLayer() {
        // The layer keeps the preferences of the application it was first built with.
        SWNetworkLayer.setInstanceAsNull();
    }

    /** A messaging app on the phone that takes shared text. */
    private static void installMessagingApp(MainTabBarActivity tabs) {
        ResolveInfo messages = new ResolveInfo();
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.android.mms";
        messages.activityInfo.name = "com.android.mms.ShareActivity";
        messages.activityInfo.applicationInfo = new ApplicationInfo();
        messages.activityInfo.applicationInfo.packageName = "com.android.mms";
        messages.nonLocalizedLabel = "Messages";
        Shadows.shadowOf(tabs.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);
    }

    private static List<String> rowsOf(ListView sheet) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < sheet.getHeaderViewsCount(); i++) {
            rows.add(((TextView) sheet.getChildAt(i)).getText().toString());
        }
        ListAdapter adapter = sheet.getAdapter();
        for (int i = sheet.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, sheet)).getText().toString().trim());
        }
        return rows;
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theShareButtonOfAListOpensTheShareSheet() {
        ListJobs.signInWithList("Party", "1009");
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        installMessagingApp(tabs);
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_4));
        RecyclerView lists = awaitShown(tabs, MyListsFragment.class).getView().findViewById(R.id.mylistRecyclerView);
        AppHost.await(() -> "Party".equals(text(lists, 1, R.id.list_name_text_view)));
        AppHost.tap(row(lists, 1).findViewById(R.id.cardViewMyList));
        ListDetailFragment detail = awaitShown(tabs, ListDetailFragment.class);

        AppHost.tap(detail.shareButton);
        AnimatedDialog sheet = ListJobs.awaitDialog(AnimatedDialog.class);
        assertEquals(List.of("Share With", "Messages", "Copy link"), rowsOf(listIn(sheet.getWindow().getDecorView())));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theLinksOfAListAndOfAnItemLeadBackToThemWhenOpened() {
        SWList list = ListJobs.signInWithList("Party", "1009");
        final Object[] items = new Object[1];
        SWNetworkLayer.getSharedInstance().getListItems(list.id, 0, 20, "id", "desc", false, (result, error, status) ->
                items[0] = error != null ? error : result);
        AppHost.await(() -> items[0] != null);
        SWListItem item = ((List<SWListItem>) items[0]).get(0);
        Map<String, String> listLink = SWSocialShareManager.getBranchUniversalObjectForList(list).getContentMetadata().getCustomMetadata();
        assertEquals("share_list", listLink.get("share_type"));
        assertEquals(list.shareId, listLink.get("list_id"));

        AppHost.signIn();
        SharedLinkTest.openLink("share_type", listLink.get("share_type"), "list_id", listLink.get("list_id"));
        assertEquals("Party", ListJobs.awaitDialog(SharedListDialog.class).listNameTextView.getText().toString());

        Map<String, String> itemLink = SWSocialShareManager.getBranchUniversalObjectForListItem(item).getContentMetadata().getCustomMetadata();
        assertEquals("share_list_item", itemLink.get("share_type"));
        SharedLinkTest.openLink("share_type", itemLink.get("share_type"), "product_upc", itemLink.get("product_upc"));
        assertEquals("Sea Salt Potato Chips", ListJobs.awaitDialog(SharedProductDialog.class).itemNameTextView.getText().toString());
    }
}
