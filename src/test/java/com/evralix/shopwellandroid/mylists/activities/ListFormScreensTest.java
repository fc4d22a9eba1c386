/*
 * Tests the two list form screens, each built straight from its activity class with Robolectric
 * rather than reached through the tab bar. The new-list screen is filled in and saved. The rename
 * screen is started with a "title" extra and checked for the result it hands back, or for staying
 * open when no new name is entered.
 */
package com.evralix.shopwellandroid.mylists.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.scanning.fragments.ScanResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListFormScreensTest {

    @Test
    public void newListFormTakesItsFieldsAndSaveClosesIt() {
        AddNewListActivity screen = Robolectric.buildActivity(AddNewListActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.listname_edit_text);
        name.setText("Weekly shop");
        ((EditText) screen.findViewById(R.id.listDescription_edit_text)).setText("Every Saturday");
        // The auto-purchase field cannot take focus, so the user cannot type into it.
        assertFalse(screen.findViewById(R.id.autoPurchase_edit_text).isFocusable());

        AppHost.tap(screen.findViewById(R.id.saveListBtn));

        // isFinishing shows that the save tap closed the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void renameHandsTheNewNameBack() {
        ChangeListNameActivity screen = Robolectric.buildActivity(ChangeListNameActivity.class, renameIntent()).setup().get();
        EditText current = screen.findViewById(R.id.current_edit_text);
        // The "title" extra from renameIntent fills the current-name field, which cannot take
        // focus.
        assertEquals("Snacks", current.getText().toString());
        assertFalse(current.isFocusable());

        ((EditText) screen.findViewById(R.id.new_edit_text)).setText("Snacks for school");
        AppHost.tap(screen.findViewById(R.id.updateBtn));

        assertTrue(screen.isFinishing());
        // The result code is ScanResultsFragment's request code constant, and the new name comes
        // back under the "list_name" extra.
        assertEquals(ScanResultsFragment.CHANGE_NAME_REQUEST_CODE, shadowOf(screen).getResultCode());
        assertEquals("Snacks for school", shadowOf(screen).getResultIntent().getStringExtra("list_name"));
    }

    @Test
    public void renameWithAnEmptyNameStaysOpen() {
        ChangeListNameActivity screen = Robolectric.buildActivity(ChangeListNameActivity.class, renameIntent()).setup().get();

        // The new-name field is left empty before the tap.
        AppHost.tap(screen.findViewById(R.id.updateBtn));

        assertFalse(screen.isFinishing());
        // The refused tap sets no result intent.
        assertEquals(null, shadowOf(screen).getResultIntent());
    }

    /**
     * Builds the start intent with the current list name "Snacks" under "title".
     */
    private static Intent renameIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ChangeListNameActivity.class).putExtra("title", "Snacks");
    }
}
