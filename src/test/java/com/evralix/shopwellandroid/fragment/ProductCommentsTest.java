/*
 * Tests posting a comment on a product's quick facts tab, which first needs a screen name. The
 * helpers open a product from a recipe ingredient and tap the post button, which brings up the
 * screen name dialog. The tests cover an empty name, a name held by another account, and the
 * comments shown for a product that was fetched again for a family member. Dialogs are told apart
 * by a field only they contain, because ShadowDialog only hands back the latest dialog.
 */
package com.evralix.shopwellandroid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.firebase.PushNotificationTest;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** Commenting on a product: a screen name first (required), then the post is saved and listed. */
@RunWith(RobolectricTestRunner.class)
public class ProductCommentsTest {

    /** On a product page, taps "post a comment": the screen name dialog it asks for first. */
    static Dialog askScreenName(QuickFactsFragment facts) {
        // Taps the post button; with no screen name yet, a dialog asks for one.
        AppHost.tap(facts.getView().findViewById(R.id.postCommentButton));
        // Waits for a dialog that has the user name field, so an older dialog is not taken by
        // mistake.
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.userNameEditText) != null);
        return ShadowDialog.getLatestDialog();
    }

    static QuickFactsFragment openProduct(String ingredient) {
        HomePage home = RecipeTest.openRecipe();
        // The ingredient's product page has several tabs; the comments live on the quick facts
        // tab.
        return OlderProductPageTest.tab(RecipeTest.openIngredient(home, ingredient), QuickFactsFragment.class);
    }

    @Test
    public void screenNameIsRequiredThenTheCommentIsPosted() {
        QuickFactsFragment facts = openProduct("Whole milk");
        RecyclerView chat = facts.getView().findViewById(R.id.chatRecyclerView);
        // The comment count before posting; the test later expects exactly one more.
        int before = chat.getAdapter().getItemCount();
        Dialog persona = askScreenName(facts);
        ((EditText) persona.findViewById(R.id.userNameEditText)).setText("");
        // An empty name is refused with a toast and the same dialog stays open, so it is reused
        // below.
        AppHost.tap(persona.findViewById(R.id.button));
        assertEquals("Please enter a screen name", ShadowToast.getTextOfLatestToast());

        // A random suffix keeps the name unused, so the server does not refuse it as taken.
        String name = "milk-" + UUID.randomUUID().toString().substring(0, 6);
        ((EditText) persona.findViewById(R.id.userNameEditText)).setText(name);
        AppHost.tap(persona.findViewById(R.id.button));
        // Once the name is accepted, a different dialog with the comment field replaces the name
        // dialog.
        AppHost.await(() -> ShadowDialog.getLatestDialog() != persona && ShadowDialog.getLatestDialog().findViewById(R.id.chatEditText) != null);
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.chatEditText)).setText("Creamy and fresh");
        AppHost.tap(comment.findViewById(R.id.postButton));

        // The list grows by one only after the post is stored.
        AppHost.await(() -> chat.getAdapter().getItemCount() == before + 1);
        String email = new Pref(SWApplication.getAppContext()).getStoredUser();
        // The product page from the server must hold both the text and the screen name; on failure
        // the whole response is printed.
        String shown = AppHost.legacyCall(email, "/product/show/071000400015?format=json", null);
        assertTrue(shown, shown.contains("Creamy and fresh") && shown.contains(name));
    }

    @Test
    public void screenNameTakenByAnotherAccountIsRefused() {
        String name = "taken-" + UUID.randomUUID().toString().substring(0, 6);
        // A separate fresh account claims the name first, so the signed-in user's attempt collides
        // with it.
        AppHost.legacyCall(AppHost.legacyAccount(), "/chat/createMyPersona?name=" + name, null);
        QuickFactsFragment facts = openProduct("Whole milk");
        Dialog persona = askScreenName(facts);
        ((EditText) persona.findViewById(R.id.userNameEditText)).setText(name);
        AppHost.tap(persona.findViewById(R.id.button));
        AppHost.await(() -> "Username already in use, please try a different one".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, a new screen name dialog is shown so the user can try again.
        AppHost.await(() -> ShadowDialog.getLatestDialog() != persona
                && ShadowDialog.getLatestDialog().findViewById(R.id.userNameEditText) != null);
    }

    @Test
    public void aProductFetchedForAFamilyMemberShowsItsComments() {
        String email = AppHost.legacyAccount();
        AppHost.legacyCall(email, "/profile/addLinkedProfile.json?name=Sam", null);
        AppHost.legacyCall(email, "/chat/createMyPersona?name=sam-" + UUID.randomUUID().toString().substring(0, 6), null);
        // A product thread is opened on the server and its id is read from details.id in the JSON
        // reply, so one post can be added to it.
        String thread = AppHost.legacyCall(email, "/chat/newThread?forumName=Products&type=PRODUCT&productId=1006", null);
        long threadId = JsonParser.parseString(thread).getAsJsonObject().getAsJsonObject("details").get("id").getAsLong();
        AppHost.legacyCall(email, "/chat/post?id=" + threadId + "&text=Fresh", null);

        // Opens the feed from a pushed HOME notification instead of the default path, so this
        // account's session is used.
        HomePage home = RecipeTest.openRecipe(NewsFeedTest.feed(PushNotificationTest.tap(PushNotificationTest.pushed("HOME"))));
        ProductFragment forMe = RecipeTest.openIngredient(home, "Whole milk");
        OlderProductPageTest.tab(forMe, QuickFactsFragment.class);
        Spinner members = home.getWindow().getDecorView().findViewById(R.id.actionbar_family_spinner);
        // Picking the second spinner entry switches the product to that family member.
        members.setSelection(1);
        // Switching members loads a new ProductFragment, so the wait also requires that it is not
        // the first one.
        AppHost.await(() -> PushNotificationTest.shown(home) instanceof ProductFragment && PushNotificationTest.shown(home) != forMe);
        QuickFactsFragment facts = OlderProductPageTest.tab((ProductFragment) PushNotificationTest.shown(home), QuickFactsFragment.class);
        RecyclerView chat = facts.getView().findViewById(R.id.chatRecyclerView);
        // The adapter may be set late, so it is checked for null before its count.
        AppHost.await(() -> chat.getAdapter() != null && chat.getAdapter().getItemCount() > 0);
    }
}
