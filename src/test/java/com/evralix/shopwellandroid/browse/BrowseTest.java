/*
 * Drives the older browse screens against the test server in one flow. Tapping a group opens its
 * categories, tapping a category opens its product cards, and the test then likes a product from a
 * card and opens a card's product page on HomePage. The two helpers find rows by their index among
 * the ListView's laid-out children. Each step waits through AppHost until the background answer
 * has filled the list before it reads it.
 */
package com.evralix.shopwellandroid.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.fragment.ProductFragment;
import com.evralix.shopwellandroid.util.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** Browse_Metacategory lists the server's groups, a group its categories (Browse_Subcategory), a category its products (Browse_ProductCards). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * The position is a child index, not an adapter position, so it matches the row only while the
     * list is unscrolled and row 0 is the first child, as in this test.
     */
    static String rowText(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.browseListTextView)).getText().toString();
    }

    static void tapRow(ListView list, int position) {
        View row = list.getChildAt(position);
        // performItemClick runs the list's item click listener with the row's adapter id; the
        // settle lets the activity that the click starts be picked up by AppHost.follow.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppHost.settle();
    }

    @Test
    public void groupsLeadToCategoriesAndCategoriesToTheirProducts() {
        AppHost.legacySession();
        // The groups are asked for in the background: creating the screen does not wait for them.
        ActivityController<Browse_Metacategory> opening = Robolectric.buildActivity(Browse_Metacategory.class).create();
        // Right after create the adapter is still null, so the groups are not filled in during
        // onCreate.
        assertNull(((ListView) opening.get().findViewById(R.id.listView1)).getAdapter());
        Browse_Metacategory groups = opening.start().postCreate(null).resume().visible().get();
        ListView groupList = groups.findViewById(R.id.listView1);
        AppHost.await(() -> groupList.getChildCount() == 2);
        assertEquals("Pantry", rowText(groupList, 0));
        assertEquals("Fridge and Drinks", rowText(groupList, 1));

        tapRow(groupList, 0);
        // The category screen is the activity started by the tap on the first group, so its header
        // repeats that group's name.
        Browse_Subcategory categories = (Browse_Subcategory) AppHost.follow(groups);
        assertEquals("Pantry", ((TextView) categories.findViewById(R.id.headerListTextView)).getText().toString());
        ListView categoryList = categories.findViewById(R.id.listView1);
        AppHost.await(() -> categoryList.getChildCount() == 3);
        assertEquals("Cereal", rowText(categoryList, 0));

        tapRow(categoryList, 0);
        Browse_ProductCards products = (Browse_ProductCards) AppHost.follow(categories);
        RecyclerView cards = products.findViewById(R.id.recyclerView);
        // The adapter holds five products, but only laid-out cards are children, so the name check
        // below looks at those cards alone.
        AppHost.await(() -> cards.getAdapter().getItemCount() == 5 && cards.getChildCount() > 0);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            names.add(((TextView) cards.getChildAt(i).findViewById(R.id.nutrition_name_text_view)).getText().toString());
        }
        assertEquals(true, names.contains("Morning Field Honey Frosted Flakes"));

        // A like with no list id stored returns at once; it goes on when the lists answer.
        new Pref(products).setShoppingListID(0);
        cards.getChildAt(0).findViewById(R.id.shareLayout).performClick();
        assertNotEquals("Added product to List!", ShadowToast.getTextOfLatestToast());
        AppHost.await(() -> "Added product to List!".equals(ShadowToast.getTextOfLatestToast()));

        // A card opens its product's page.
        AppHost.tap(cards.getChildAt(0).findViewById(R.id.cardRelativeLayout));
        // Waiting for a started activity first keeps follow from running before the card's tap has
        // launched HomePage.
        AppHost.await(() -> shadowOf(products).peekNextStartedActivity() != null);
        HomePage home = (HomePage) AppHost.follow(products);
        AppHost.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ProductFragment);
    }
}
