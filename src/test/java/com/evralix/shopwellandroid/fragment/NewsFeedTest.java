/*
 * Covers HomePage's news feed and drawer, and holds the helpers that MissionQuizTest uses.
 * openFeed opens a new account from a HOME push, then feed waits until the feed has at least eight
 * cards with the message card first. card scrolls a position into view before it reads its holder,
 * and drawer fires a menu item of the navigation drawer. The tests check the card titles and the
 * dismissal of a message, the screen each drawer item opens, and that purchases open once the
 * seeded account's store is known to be connected.
 */
package com.evralix.shopwellandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.newsfeed.viewholder.ContentPageViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.DesignTileViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.MissionsViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.NotificationViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.QuickTipViewHolder;
import com.evralix.shopwellandroid.newsfeed.viewholder.RecipeViewHolder;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.firebase.PushNotificationTest;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HomePage's news feed (cards and in-app messages) and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    /**
     * Cards of a new account: the message card, then quiz, survey, two tips, recipe, content page,
     * tile (then what other accounts liked).
     */
    public static final int QUIZ = 1, SURVEY = 2, TIP = 3, RECIPE = 5;

    /**
     * It reads from whatever fragment the frame shows, so it holds only while NewsFeedFragment is
     * shown there.
     */
    public static RecyclerView cards(HomePage home) {
        return (RecyclerView) PushNotificationTest.shown(home).getView().findViewById(R.id.recyclerView);
    }

    /** The card at position, scrolled into view. */
    public static RecyclerView.ViewHolder card(HomePage home, int position) {
        // Scrolling and settling first lets the RecyclerView bind the holder; an off-screen
        // position would otherwise give null.
        cards(home).scrollToPosition(position);
        AppHost.settle();
        return cards(home).findViewHolderForAdapterPosition(position);
    }

    /** A new older account's HomePage, opened from a push, with its feed and messages loaded. */
    public static HomePage openFeed() {
        return feed(PushNotificationTest.openFromPush("HOME"));
    }

    /** The HomePage, once its feed and messages have loaded. */
    static HomePage feed(HomePage home) {
        // The conditions are checked left to right, so the adapter is read only once the feed
        // fragment is shown; eight cards cover positions 0 to 7 that the tests read, and
        // card(home, 0) also scrolls back to the top.
        AppHost.await(() -> PushNotificationTest.shown(home) instanceof NewsFeedFragment && cards(home).getAdapter() != null
                && cards(home).getAdapter().getItemCount() >= 8 && card(home, 0) instanceof NotificationViewHolder);
        return home;
    }

    static void drawer(HomePage home, int item) {
        ((NavigationView) home.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(item, 0);
        AppHost.settle();
        AppHost.settle();
    }

    @Test
    public void feedShowsTheServersCardsAndDismissesAMessage() {
        HomePage home = openFeed();
        assertEquals("Fiber Quiz", ((MissionsViewHolder) card(home, QUIZ)).titleTextView.getText().toString());
        assertEquals("Breakfast Survey", ((MissionsViewHolder) card(home, SURVEY)).titleTextView.getText().toString());
        assertEquals("Whole grains first", ((QuickTipViewHolder) card(home, TIP)).titleTextView.getText().toString());
        assertEquals("Overnight Oats with Yogurt", ((RecipeViewHolder) card(home, RECIPE)).titleTextView.getText().toString());
        assertTrue(card(home, 6) instanceof ContentPageViewHolder);
        assertTrue(card(home, 7) instanceof DesignTileViewHolder);

        NotificationViewHolder message = (NotificationViewHolder) card(home, 0);
        assertEquals("Your favorites", message.nameTextView.getText().toString());
        assertEquals("2", message.badgeTextView.getText().toString());
        // Closing the first message brings the next one to position 0, and the server's events
        // then record it as dismissed.
        AppHost.tap(message.closeRelativeLayout);
        AppHost.await(() -> ((NotificationViewHolder) card(home, 0)).nameTextView.getText().toString().equals("Stay in touch"));
        String email = new Pref(SWApplication.getAppContext()).getStoredUser();
        // The escaped quotes match the server's JSON text exactly, spacing included.
        AppHost.await(() -> AppHost.legacyCall(email, "/engagement/getEvents.json", null).contains("\"state\":\"dismissed\""));
    }

    /** Favorites, receipts, settings and home open their screens; purchases need a connected store. */
    @Test
    public void drawerOpensItsScreens() {
        HomePage home = openFeed();
        // Items and screens pair by index; a new account has no connected store, so
        // groceryPurchases leaves the frame on NewsFeedFragment, which the home item before it
        // opened.
        int[] items = {R.id.favorites, R.id.receiptHistory, R.id.settings, R.id.home, R.id.groceryPurchases};
        Class<?>[] screens = {FavoritesFragment.class, ReceiptHistoryFragment.class, SettingsFragment.class,
                NewsFeedFragment.class, NewsFeedFragment.class};
        for (int i = 0; i < items.length; i++) {
            drawer(home, items[i]);
            // The check compares classes exactly, so a subclass of the expected fragment would
            // fail it.
            assertEquals(screens[i], PushNotificationTest.shown(home).getClass());
        }
    }

    /** The seeded older account has a store connected: the drawer's purchases open. */
    @Test
    public void purchasesOpenWithAConnectedStore() {
        // Signs in as the seeded account through its stored e-mail and password, as
        // GroceryPurchasesTest.signInAs does, but without calling AppHost.backend.
        Pref pref = new Pref(SWApplication.getAppContext());
        pref.setStoredUser("legacy@example.com");
        pref.setStoredPw("legacy123");
        HomePage home = PushNotificationTest.tap(PushNotificationTest.pushed("HOME"));
        // The drawer is used only after HomePage has learned that the store is connected; until
        // then the purchases item would leave the feed shown, as in the drawer test.
        AppHost.await(() -> pref.getHasConnectedStore());
        drawer(home, R.id.groceryPurchases);
        assertEquals(GroceryPurchasesFragment.class, PushNotificationTest.shown(home).getClass());
    }
}
