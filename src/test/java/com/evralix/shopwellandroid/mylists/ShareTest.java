/*
 * Tests sharing a list or a list item through the share library's sheet, for a user whose list
 * Party is made before launch. installMessagingApp registers an activity that takes text/plain
 * sends, so the sheet lists a Messages channel. listIn finds the sheet's ListView in the dialog
 * window, and rowsOf reads its labels. partyOnMyLists and share drive the UI to the list, swipe a
 * row open, tap its SHARE button and pick a channel. The tests then check the sent intent and the
 * clipboard, and open the produced link in a new sign-in, where it must show the shared list or
 * product.
 */
package com.evralix.shopwellandroid.mylists;

import static com.evralix.shopwellandroid.mylists.ListJobs.awaitShown;
import static com.evralix.shopwellandroid.mylists.ListJobs.row;
import static com.evralix.shopwellandroid.mylists.ListJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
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
import com.evralix.shopwellandroid.mylists.fragments.ListDetailFragment;
import com.evralix.shopwellandroid.mylists.fragments.MyListsFragment;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.branch.referral.AnimatedDialog;

/**
 * Sharing a list, a list item or a product. The app hands Branch a share sheet style and a
 * Branch object with the link's data; Branch shows its sheet and has the link made by its servers
 * (the stand-in) for the channel picked, which the app then hands to the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Clears the singleton before each test, because it keeps the preferences of the application
     * it was first built with.
     */
    @Before
    public void freshNetworkLayer() {
        // The layer keeps the preferences of the application it was first built with.
        SWNetworkLayer.setInstanceAsNull();
    }

    /** A messaging app on the phone that takes shared text. */
    private static void installMessagingApp(MainTabBarActivity tabs) {
        // Describes an activity of package com.android.mms, labelled Messages; the shadow package
        // manager returns it for any ACTION_SEND text/plain intent, which is how the sheet finds a
        // channel to offer.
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
        // Header rows are read as laid-out children, which assumes the headers are the list's
        // first children.
        for (int i = 0; i < sheet.getHeaderViewsCount(); i++) {
            rows.add(((TextView) sheet.getChildAt(i)).getText().toString());
        }
        ListAdapter adapter = sheet.getAdapter();
        // The adapter from getAdapter includes headers in its count, so item rows start after the
        // header count. Example: one header and two channels give a count of 3, so i runs over 1
        // and 2.
        for (int i = sheet.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            // trim strips the spacing around channel labels so they compare equal to plain names
            // such as "Messages".
            rows.add(((TextView) adapter.getView(i, null, sheet)).getText().toString().trim());
        }
        return rows;
    }

    /**
     * Depth-first search in child order: it returns the first ListView found, or null when the
     * tree holds none.
     */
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

    /** Opens the My Lists tab and waits for the signed-in user's list "Party" in its second row. */
    private static RecyclerView partyOnMyLists(MainTabBarActivity tabs) {
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_4));
        RecyclerView lists = awaitShown(tabs, MyListsFragment.class).getView().findViewById(R.id.mylistRecyclerView);
        // The lists load after the tab opens; the test waits until row 1 shows Party, and every
        // caller then uses row 1.
        AppHost.await(() -> "Party".equals(text(lists, 1, R.id.list_name_text_view)));
        return lists;
    }

    @Test
    public void theShareButtonOfAListOpensTheShareSheet() {
        ListJobs.signInWithList("Party", "1009");
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        installMessagingApp(tabs);
        RecyclerView lists = partyOnMyLists(tabs);
        AppHost.tap(row(lists, 1).findViewById(R.id.cardViewMyList));
        ListDetailFragment detail = awaitShown(tabs, ListDetailFragment.class);

        AppHost.tap(detail.shareButton);
        AnimatedDialog sheet = ListJobs.awaitDialog(AnimatedDialog.class);
        // The expected sheet is one header followed by two channels, the installed messaging app
        // and copying the link.
        assertEquals(List.of("Share With", "Messages", "Copy link"), rowsOf(listIn(sheet.getWindow().getDecorView())));
    }

    /**
     * Swipes the row open, taps its SHARE button (the n-th from the row's edge) and picks the
     * channel on Branch's sheet; waits for the notice the app shows once Branch reports the share.
     */
    private static NotifyDialog share(RecyclerView rows, int position, int button, String channel) {
        // The notice already showing is remembered, so the wait below ends only on a new
        // NotifyDialog and not on one left by an earlier share in the same test.
        NotifyDialog before = ListJobs.showing(NotifyDialog.class);
        ListJobs.swipeLeft(rows, position);
        ListJobs.tapUnderlayButton(rows, position, button);
        ListView sheet = listIn(ListJobs.awaitDialog(AnimatedDialog.class).getWindow().getDecorView());
        // Positions from rowsOf match adapter positions because headers come first in both; a
        // channel not on the sheet gives -1.
        int row = rowsOf(sheet).indexOf(channel);
        // Clicking with the row index as both position and id acts like the user tapping that
        // channel.
        sheet.performItemClick(sheet.getAdapter().getView(row, null, sheet), row, row);
        AppHost.await(() -> ListJobs.showing(NotifyDialog.class) != null && ListJobs.showing(NotifyDialog.class) != before);
        return ListJobs.showing(NotifyDialog.class);
    }

    @Test
    public void aListSharedOnMessagesSendsItsLinkWhichOpensTheListForSomeoneElse() {
        ListJobs.signInWithList("Party", "1009");
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        installMessagingApp(tabs);
        RecyclerView lists = partyOnMyLists(tabs);

        // Row 1 is Party, and its first underlay button is SHARE; the notice names both the list
        // and the channel.
        assertEquals("Shared Party on Messages", share(lists, 1, 1, "Messages").messageTextView.getText().toString());
        Intent sent = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.android.mms", sent.getPackage());
        // The sent text must contain a short link; the matcher is kept so its match can be opened
        // at the end of the test.
        Matcher link = Pattern.compile("https://evralix\\.app\\.link/\\w+").matcher(sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), link.find());

        // Shares the same row again, this time copying the link to the clipboard instead of
        // sending it.
        share(lists, 1, 1, "Copy link");
        ClipboardManager clipboard = tabs.getSystemService(ClipboardManager.class);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://evralix.app.link/"));

        AppHost.signIn();
        // group() returns the text that find() matched above; opening it after the new sign-in
        // must show the shared list dialog for Party.
        AppHost.open(link.group());
        assertEquals("Party", ListJobs.awaitDialog(SharedListDialog.class).listNameTextView.getText().toString());
    }

    @Test
    public void theCopiedLinkOfAListItemOpensTheProductForSomeoneElse() {
        ListJobs.signInWithList("Party", "1009");
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        RecyclerView lists = partyOnMyLists(tabs);
        AppHost.tap(row(lists, 1).findViewById(R.id.cardViewMyList));
        RecyclerView items = awaitShown(tabs, ListDetailFragment.class).getView().findViewById(R.id.listDetailRecyclerviewView);
        // The items load after the detail screen appears, so the test waits for row 0's name
        // before sharing that row.
        AppHost.await(() -> "Sea Salt Potato Chips".equals(text(items, 0, R.id.nutrition_name_text_view)));

        // On a list item the first underlay button is SHARE as well; copying the link leaves the
        // product's link on the clipboard.
        share(items, 0, 1, "Copy link");
        String copied = tabs.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        AppHost.signIn();
        AppHost.open(copied);
        assertEquals("Sea Salt Potato Chips", ListJobs.awaitDialog(SharedProductDialog.class).itemNameTextView.getText().toString());
    }
}
