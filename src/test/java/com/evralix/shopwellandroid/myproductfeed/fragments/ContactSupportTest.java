/*
 * Checks that the product page's support button starts the Zendesk request screen for that
 * product. The product is opened by UPC through ScanTest.openProduct, and AppHost.follow moves to
 * the activity that the tab bar started. The intent must carry the product name as subject and a
 * list of custom fields built from the product and the email returned by signIn.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.scanning.fragments.ScanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import zendesk.support.CustomField;
import zendesk.support.request.RequestActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactSupportTest {

    @Test
    public void supportButtonOpensATicketAboutTheProduct() {
        String email = AppHost.signIn();
        MainTabBarActivity tabs = (MainTabBarActivity) AppHost.launch();
        ProductDetailFragment detail = ScanTest.openProduct(tabs, "041000100017");
        AppHost.tap(detail.getView().findViewById(R.id.support_button));

        Activity ticket = AppHost.follow(tabs);
        assertTrue(String.valueOf(ticket), ticket instanceof RequestActivity);
        assertEquals("Oat Crunch Whole Grain Cereal", ticket.getIntent().getStringExtra(RequestActivity.EXTRA_SUBJECT));
        @SuppressWarnings("unchecked")
        List<CustomField> fields = (List<CustomField>) ticket.getIntent().getSerializableExtra(RequestActivity.EXTRA_CUSTOM_FIELDS);
        // Field 0 joins the product name, Morning Field and the UPC with slashes; field 1 is the
        // sign-in email; field 4 names the platform.
        assertEquals("Oat Crunch Whole Grain Cereal/Morning Field/041000100017", fields.get(0).getValue());
        assertEquals(email, fields.get(1).getValue());
        assertEquals("Android", fields.get(4).getValue());
        assertEquals(9, fields.size());
        // The subject must also appear among the texts drawn in the request screen's window.
        assertTrue(ProductDetailsTest.strings(ticket.getWindow().getDecorView()).contains("Oat Crunch Whole Grain Cereal"));
    }
}
