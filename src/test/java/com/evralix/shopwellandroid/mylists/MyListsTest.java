/*
 * Runs the My Lists tab and a list's detail screen end to end under Robolectric, through AppHost
 * for launching, signing in and taps, and through ListJobs for rows, swipes, dialogs and server
 * reads. Each test sets up its data first, often with ListJobs.signInWithList, which leaves the
 * session with the list's owner; a second AppHost.signIn then switches to another user, who can
 * follow that list. Every step awaits the next screen or dialog before touching it. Results are
 * checked twice: on screen and in the lists the server returns for the signed-in user. On My
 * Lists, row 0 stands for no list, so a user's only list sits at position 1.
 */
package com.evralix.shopwellandroid.mylists;

import static com.evralix.shopwellandroid.mylists.ListJobs.awaitShown;
import static com.evralix.shopwellandroid.mylists.ListJobs.row;
import static com.evralix.shopwellandroid.mylists.ListJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.networklayer.SWNetworkLayer;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.mylists.fragments.ListDetailFragment;
import com.evralix.shopwellandroid.mylists.fragments.MyListsFragment;
import com.evralix.shopwellandroid.myproductfeed.fragments.ProductDetailFragment;
import com.evralix.shopwellandroid.search.fragments.SearchProductFragment;
import com.evralix.shopwellandroid.search.fragments.SearchResultsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My Lists and a list's own screen. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    /**
     * Runs before every test; Robolectric gives each test a new application, so a layer kept from
     * an earlier test would read the old one's preferences.
     */
    @Before
    public void freshNetworkLayer() {
        // The layer keeps the preferences of the application it was first built with.
        SWNetworkLayer.setInstanceAsNull();
    }

    /**
     * The fourth tab bar icon is the one the tests then await as MyListsFragment; callers sign in
     * first so the tab loads that user's lists.
     */
    private static MainTabBarActivity myListsTab() {
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_4));
        return tabs;
    }

    private static RecyclerView listsOf(MyListsFragment myLists) {
        return myLists.getView().findViewById(R.id.mylistRecyclerView);
    }

    private static RecyclerView itemsOf(ListDetailFragment detail) {
        return detail.getView().findViewById(R.id.listDetailRecyclerviewView);
    }

    /**
     * An empty list opens on a single card row whose add button leads to product search. Adding
     * from the results shows a NotifyDialog naming product and list, and back returns to that same
     * detail screen, now holding the item. A rename there must show on the detail screen, on My
     * Lists and on the server.
     */
    @Test
    public void userCreatesAListAddsAProductThroughSearchAndRenamesIt() {
        AppHost.signIn();
        MainTabBarActivity tabs = myListsTab();
        MyListsFragment myLists = awaitShown(tabs, MyListsFragment.class);
        AppHost.tap(myLists.getView().findViewById(R.id.add_list_btn));
        CreateListDialog create = ListJobs.awaitDialog(CreateListDialog.class);
        create.titleTextView.setText("Breakfast");
        AppHost.tap(create.createBtn);

        ListDetailFragment detail = awaitShown(tabs, ListDetailFragment.class);
        RecyclerView items = itemsOf(detail);
        // The new list has no items, so row 0 is a card and not a product; the wait lasts until
        // the card is laid out.
        AppHost.await(() -> ListJobs.rowOrNull(items, 0) != null && ListJobs.rowOrNull(items, 0).findViewById(R.id.card) != null);
        AppHost.tap(row(items, 0).findViewById(R.id.add_item_btn));
        SearchProductFragment search = awaitShown(tabs, SearchProductFragment.class);
        // ListJobs.search waits for suggestions before it submits, since a submit while they load
        // is ignored.
        ListJobs.search(search, "Rolled");
        SearchResultsFragment results = awaitShown(tabs, SearchResultsFragment.class);
        AppHost.tap(row(results.getView().findViewById(R.id.recycler_view), 0).findViewById(R.id.add_item_btn));
        assertEquals("Added Organic Rolled Oats To Breakfast", ListJobs.awaitDialog(NotifyDialog.class).messageTextView.getText().toString());

        tabs.onBackPressed();
        // Comparing with == proves back brought back the existing detail screen rather than
        // building a new one.
        assertTrue(awaitShown(tabs, ListDetailFragment.class) == detail);
        AppHost.await(() -> "Organic Rolled Oats".equals(text(itemsOf(detail), 0, R.id.nutrition_name_text_view)));

        AppHost.tap(detail.moreOptionButton);
        MoreOptionDialog options = ListJobs.awaitDialog(MoreOptionDialog.class);
        // In the options dialog button2 opens the rename dialog; button1 leads to the photo
        // options.
        AppHost.tap(options.button2);
        RenameListsDialog rename = ListJobs.awaitDialog(RenameListsDialog.class);
        rename.listNameEditText.setText("Morning");
        rename.listDescriptionEditText.setText("Before work");
        AppHost.tap(rename.renameBtn);
        AppHost.await(() -> "Morning".equals(detail.listDetailInformationView.listNameTextView.getText().toString()));

        tabs.onBackPressed();
        MyListsFragment back = awaitShown(tabs, MyListsFragment.class);
        // Position 1, because row 0 of My Lists stands for no list.
        AppHost.await(() -> "Morning".equals(text(listsOf(back), 1, R.id.list_name_text_view)));
        assertEquals("1 items", text(listsOf(back), 1, R.id.items_text_view));
        // The user owns only this list, so it is the first and only one the server returns.
        SWList onServer = ListJobs.serverLists().get(0);
        assertEquals("Before work", onServer.description);
        assertEquals(1, onServer.listItemCount);
    }

    /**
     * An empty name and a 27-character name are each refused with an alert, and My Lists stays on
     * screen; only after both is the server checked for no lists. A 26-character name is then
     * taken and stored as typed.
     */
    @Test
    public void aNewListNeedsANameOf1To26Characters() {
        AppHost.signIn();
        MainTabBarActivity tabs = myListsTab();
        MyListsFragment myLists = awaitShown(tabs, MyListsFragment.class);
        for (String name : new String[]{"", "A name of twenty-seven char"}) {
            AppHost.tap(myLists.getView().findViewById(R.id.add_list_btn));
            CreateListDialog create = ListJobs.awaitDialog(CreateListDialog.class);
            create.titleTextView.setText(name);
            AppHost.tap(create.createBtn);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Please enter a name between 0 and 27 characters", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
            // The negative button dismisses the alert; settle lets the screen finish before it
            // must still be the same My Lists instance.
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppHost.settle();
            assertTrue(ListJobs.shown(tabs) == myLists);
        }
        assertTrue(ListJobs.serverLists().isEmpty());

        AppHost.tap(myLists.getView().findViewById(R.id.add_list_btn));
        CreateListDialog create = ListJobs.awaitDialog(CreateListDialog.class);
        create.titleTextView.setText("A name of twenty-six chars");
        AppHost.tap(create.createBtn);
        awaitShown(tabs, ListDetailFragment.class);
        assertEquals("A name of twenty-six chars", ListJobs.serverLists().get(0).name);
    }

    /**
     * The signed-in user created the list, so button 0 at the row's edge, uncovered by the swipe,
     * opens the delete confirmation. Confirming shows a NotifyDialog and removes the list on
     * screen and on the server.
     */
    @Test
    public void ownerSwipesAListOpenAndDeletesIt() {
        SWList list = ListJobs.signInWithList("Old list", "1001");
        MainTabBarActivity tabs = myListsTab();
        MyListsFragment myLists = awaitShown(tabs, MyListsFragment.class);
        RecyclerView lists = listsOf(myLists);
        AppHost.await(() -> "Old list".equals(text(lists, 1, R.id.list_name_text_view)));

        ListJobs.swipeLeft(lists, 1);
        ListJobs.tapUnderlayButton(lists, 1, 0);
        DeleteListDialog confirm = ListJobs.awaitDialog(DeleteListDialog.class);
        assertTrue(confirm.isShowing());
        AppHost.tap(confirm.deleteBtn);
        assertEquals("Deleted Old list From Lists", ListJobs.awaitDialog(NotifyDialog.class).messageTextView.getText().toString());
        // One row is left, the row 0 that stands for no list.
        assertEquals(1, lists.getAdapter().getItemCount());
        assertTrue(ListJobs.serverLists().isEmpty());
    }

    /**
     * The second signIn switches to a new user, who follows the first user's list, so My Lists
     * shows it with one follower. Here button 0 brings up an alert titled that a followed list
     * cannot be deleted; after its negative button the list leaves both the screen and the
     * follower's server lists.
     */
    @Test
    public void followerSwipesAFollowedListAndIsOfferedToUnfollowIt() {
        SWList list = ListJobs.signInWithList("Their list", "1001");
        AppHost.signIn();
        ListJobs.follow(list);
        MainTabBarActivity tabs = myListsTab();
        MyListsFragment myLists = awaitShown(tabs, MyListsFragment.class);
        RecyclerView lists = listsOf(myLists);
        AppHost.await(() -> "Their list".equals(text(lists, 1, R.id.list_name_text_view)));
        assertEquals("1 follower", text(lists, 1, R.id.followers_count_text_view));

        ListJobs.swipeLeft(lists, 1);
        ListJobs.tapUnderlayButton(lists, 1, 0);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You cannot delete a list you are following.", org.robolectric.Shadows.shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.await(() -> lists.getAdapter().getItemCount() == 1);
        assertTrue(ListJobs.serverLists().isEmpty());
    }

    /**
     * A long press on the item's card opens ViewItemDialog; its button must open the product's
     * detail with the expected product_upc argument and close the dialog.
     */
    @Test
    public void longPressOnAnItemOffersToViewItsProduct() {
        ListJobs.signInWithList("Dairy", "1006");
        MainTabBarActivity tabs = myListsTab();
        MyListsFragment myLists = awaitShown(tabs, MyListsFragment.class);
        RecyclerView lists = listsOf(myLists);
        AppHost.await(() -> "Dairy".equals(text(lists, 1, R.id.list_name_text_view)));
        AppHost.tap(row(lists, 1).findViewById(R.id.cardViewMyList));
        ListDetailFragment detail = awaitShown(tabs, ListDetailFragment.class);
        RecyclerView items = itemsOf(detail);
        AppHost.await(() -> "Whole Milk".equals(text(items, 0, R.id.nutrition_name_text_view)));

        row(items, 0).findViewById(R.id.cardViewLatestPurchases).performLongClick();
        AppHost.settle();
        ViewItemDialog dialog = ListJobs.awaitDialog(ViewItemDialog.class);
        AppHost.tap(dialog.viewItemBtn);
        ProductDetailFragment product = awaitShown(tabs, ProductDetailFragment.class);
        assertEquals("071000400015", product.getArguments().getString("product_upc"));
        assertFalse(dialog.isShowing());
    }

    /**
     * Expects the named list at position 1, so it fits only users with one list; taps its card and
     * returns the detail screen once resumed.
     */
    private static ListDetailFragment openList(MainTabBarActivity tabs, String name) {
        MyListsFragment myLists = awaitShown(tabs, MyListsFragment.class);
        RecyclerView lists = listsOf(myLists);
        AppHost.await(() -> name.equals(text(lists, 1, R.id.list_name_text_view)));
        AppHost.tap(row(lists, 1).findViewById(R.id.cardViewMyList));
        return awaitShown(tabs, ListDetailFragment.class);
    }

    /**
     * A 28-character name is refused with the same alert as on creation, the rename dialog stays
     * open and the server keeps the old name.
     */
    @Test
    public void aNameLongerThan27CharactersIsNotTakenOnRename() {
        ListJobs.signInWithList("Short", "1001");
        MainTabBarActivity tabs = myListsTab();
        ListDetailFragment detail = openList(tabs, "Short");
        AppHost.tap(detail.moreOptionButton);
        AppHost.tap(ListJobs.awaitDialog(MoreOptionDialog.class).button2);
        RenameListsDialog rename = ListJobs.awaitDialog(RenameListsDialog.class);
        rename.listNameEditText.setText("A name of twenty-eight chars");
        AppHost.tap(rename.renameBtn);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter a name between 0 and 27 characters", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        assertTrue(rename.isShowing());
        assertEquals("Short", ListJobs.serverLists().get(0).name);
    }

    /**
     * With two items, deleting the first through the swipe's edge button and the confirmation must
     * leave one row, a "1 items" count on the detail screen and a count of 1 on the server.
     */
    @Test
    public void ownerSwipesAnItemAndDeletesIt() {
        ListJobs.signInWithList("Two things", "1004", "1005");
        MainTabBarActivity tabs = myListsTab();
        ListDetailFragment detail = openList(tabs, "Two things");
        RecyclerView items = itemsOf(detail);
        AppHost.await(() -> "Almond Butter".equals(text(items, 0, R.id.nutrition_name_text_view)));

        ListJobs.swipeLeft(items, 0);
        ListJobs.tapUnderlayButton(items, 0, 0);
        DeleteItemDialog confirm = ListJobs.awaitDialog(DeleteItemDialog.class);
        AppHost.tap(confirm.deleteBtn);
        assertEquals("Deleted Almond Butter From Lists", ListJobs.awaitDialog(NotifyDialog.class).messageTextView.getText().toString());
        AppHost.await(() -> items.getAdapter().getItemCount() == 1);
        assertEquals("1 items", detail.listDetailInformationView.itemCountTextView.getText().toString());
        assertEquals(1, ListJobs.serverLists().get(0).listItemCount);
    }

    /**
     * For a follower, the edge button after a swipe brings up a Branch AnimatedDialog and never
     * the delete confirmation; the owner's item count on the server stays at 1.
     */
    @Test
    public void aFollowerCannotDeleteItemsTheSwipeOffersOnlySharing() {
        SWList list = ListJobs.signInWithList("Not mine", "1004");
        AppHost.signIn();
        ListJobs.follow(list);
        MainTabBarActivity tabs = myListsTab();
        ListDetailFragment detail = openList(tabs, "Not mine");
        RecyclerView items = itemsOf(detail);
        AppHost.await(() -> "Classic Creamy Peanut Butter".equals(text(items, 0, R.id.nutrition_name_text_view)));

        ListJobs.swipeLeft(items, 0);
        ListJobs.tapUnderlayButton(items, 0, 0);
        assertTrue(ListJobs.showing(io.branch.referral.AnimatedDialog.class) != null);
        assertTrue(ListJobs.showing(DeleteItemDialog.class) == null);
        assertEquals(1, ListJobs.serverLists().get(0).listItemCount);
    }

    /**
     * The link is built from the Branch object the app makes for the list. A second user who opens
     * it gets a SharedListDialog; its view button leads to the list's detail screen, where
     * following turns the button to UNFOLLOW LIST and puts the list into that user's My Lists.
     */
    @Test
    public void userFollowsASharedListAndFindsItInMyLists() {
        SWList list = ListJobs.signInWithList("Popular", "1007");
        String link = SharedLinkTest.linkTo(com.evralix.shopwellandroid.util.SWSocialShareManager.getBranchUniversalObjectForList(list));
        AppHost.signIn();
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.open(link);
        AppHost.tap(ListJobs.awaitDialog(SharedListDialog.class).viewButton);
        ListDetailFragment detail = awaitShown(tabs, ListDetailFragment.class);
        AppHost.tap(detail.followListBtn);
        AppHost.await(() -> "UNFOLLOW LIST".equals(detail.followListBtn.getText().toString()));

        tabs.onBackPressed();
        MyListsFragment myLists = awaitShown(tabs, MyListsFragment.class);
        AppHost.await(() -> "Popular".equals(text(listsOf(myLists), 1, R.id.list_name_text_view)));
        assertEquals("1 follower", text(listsOf(myLists), 1, R.id.followers_count_text_view));
        assertTrue(ListJobs.serverLists().get(0).isFollowing);
    }

    /**
     * Both sessions are copied so the test can act as the owner again to add an item and then come
     * back as the follower. My Lists must then show two items and the updated marker; the detail
     * screen must show one item added, mark the new item and clear isUpdated in the cached list.
     */
    @Test
    public void aFollowedListShowsWhatItsOwnerAddedSinceTheUserLastSawIt() {
        SWList list = ListJobs.signInWithList("Weekly", "1001");
        java.util.Map<String, ?> owner = ListJobs.session();
        AppHost.signIn();
        ListJobs.follow(list);
        java.util.Map<String, ?> follower = ListJobs.session();
        MainTabBarActivity tabs = myListsTab();
        MyListsFragment myLists = awaitShown(tabs, MyListsFragment.class);
        AppHost.await(() -> "Weekly".equals(text(listsOf(myLists), 1, R.id.list_name_text_view)));
        assertEquals(View.GONE, row(listsOf(myLists), 1).findViewById(R.id.updated_view).getVisibility());
        // Realm's cached copy of the list holds the count the follower last saw, 1 here; the later
        // change is measured against it.
        SWList cached = io.realm.Realm.getDefaultInstance().where(SWList.class).equalTo("id", list.id).findAll().first();
        assertEquals(1, cached.listItemCount);

        ListJobs.resume(owner);
        ListJobs.add(list, "1002");
        // The follower's session goes back before the tab switch, so the lists load as that user.
        ListJobs.resume(follower);
        // Leaving for the first tab and coming back makes My Lists load again and see the owner's
        // added item.
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_1));
        AppHost.tap(tabs.findViewById(R.id.tab_bar_icon_4));
        MyListsFragment again = awaitShown(tabs, MyListsFragment.class);
        AppHost.await(() -> "2 items".equals(text(listsOf(again), 1, R.id.items_text_view)));
        assertEquals(View.VISIBLE, row(listsOf(again), 1).findViewById(R.id.updated_view).getVisibility());

        AppHost.tap(row(listsOf(again), 1).findViewById(R.id.cardViewMyList));
        ListDetailFragment detail = awaitShown(tabs, ListDetailFragment.class);
        assertEquals("1 Item Added", ((android.widget.TextView) detail.getView().findViewById(R.id.list_item_added_textview)).getText().toString());
        RecyclerView items = itemsOf(detail);
        AppHost.await(() -> "Honey Frosted Flakes".equals(text(items, 0, R.id.nutrition_name_text_view)));
        assertEquals(View.VISIBLE, row(items, 0).findViewById(R.id.new_view).getVisibility());
        assertFalse(io.realm.Realm.getDefaultInstance().where(SWList.class).equalTo("id", list.id).findAll().first().isUpdated);
    }

    /** The screen shows the picked file at once (ImageView.setImageURI), which needs the native graphics. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void ownerChangesTheListPhotoFromTheGallery() throws Exception {
        // Storage permissions are granted so choosing a photo goes on to the picker. Button1 of
        // the options reveals the photo options; choosing a photo starts an activity for result.
        // The test writes a file into the cache and hands its file URI back as that result, then
        // waits until the server has an image URL for the list.
        ListJobs.signInWithList("With photo", "1003");
        MainTabBarActivity tabs = myListsTab();
        ListDetailFragment detail = openList(tabs, "With photo");
        org.robolectric.Shadows.shadowOf(tabs.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.tap(detail.moreOptionButton);
        MoreOptionDialog options = ListJobs.awaitDialog(MoreOptionDialog.class);
        AppHost.tap(options.button1);
        assertEquals(View.VISIBLE, options.photoOptionButtonView.getVisibility());
        AppHost.tap(options.choosePhotoBtn);

        // The started picker request is kept so that its result goes back with the same intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = org.robolectric.Shadows.shadowOf(tabs).getNextStartedActivityForResult();
        java.io.File photo = new java.io.File(tabs.getCacheDir(), "photo.png");
        java.nio.file.Files.write(photo.toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        // RESULT_OK with the file URI as data stands for the gallery having picked the file just
        // written.
        org.robolectric.Shadows.shadowOf(tabs).receiveResult(chooser.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        AppHost.await(() -> ListJobs.serverLists().get(0).listImageUrl != null);
    }

    /**
     * Swiping row 0 of My Lists, which stands for no list, must uncover no delete button. In the
     * empty list's detail, row 0 is the add card, and a swipe there must bring up neither the
     * delete confirmation nor the Branch dialog.
     */
    @Test
    public void rowsThatStandForNoListOrItemUncoverNoButtons() {
        // No product ids are passed, so the list has no items and its detail screen shows only the
        // card row.
        ListJobs.signInWithList("Empty");
        MainTabBarActivity tabs = myListsTab();
        MyListsFragment myLists = awaitShown(tabs, MyListsFragment.class);
        RecyclerView lists = listsOf(myLists);
        AppHost.await(() -> "Empty".equals(text(lists, 1, R.id.list_name_text_view)));
        ListJobs.swipeLeft(lists, 0);
        ListJobs.tapUnderlayButton(lists, 0, 0);
        assertTrue(ListJobs.showing(DeleteListDialog.class) == null);

        ListDetailFragment detail = openList(tabs, "Empty");
        RecyclerView items = itemsOf(detail);
        AppHost.await(() -> ListJobs.rowOrNull(items, 0) != null && ListJobs.rowOrNull(items, 0).findViewById(R.id.card) != null);
        ListJobs.swipeLeft(items, 0);
        ListJobs.tapUnderlayButton(items, 0, 0);
        assertTrue(ListJobs.showing(DeleteItemDialog.class) == null);
        assertTrue(ListJobs.showing(io.branch.referral.AnimatedDialog.class) == null);
    }
}
