/*
 * Builds the quick-facts screen the way a product screen would start it, with a barcode and the
 * server's JSON for that product fetched over the older API. Once the facts list has rows, it
 * checks that the score text equals the fit_score in that JSON and that an explanation text is
 * shown.
 */
package com.evralix.shopwellandroid.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Product_QuickFacts shows a product's score and the server's facts about it for the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProductQuickFactsTest {

    @Test
    public void quickFactsShowTheScoreAndTheFacts() {
        String email = AppHost.legacySession();
        // What a product screen hands over: the barcode and the product as the server described it.
        String product = AppHost.legacyCall(email, "/product/show/041000100024?format=json", null);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Product_QuickFacts.class)
                .putExtra("barcodeString", "041000100024").putExtra("ProductDetail", product);
        Product_QuickFacts screen = Robolectric.buildActivity(Product_QuickFacts.class, start).setup().get();

        ListView facts = screen.findViewById(R.id.listView1);
        // The facts list fills after the screen has started, so the score and the explanation are
        // read only once the adapter holds at least one row.
        AppHost.await(() -> facts.getAdapter() != null && facts.getAdapter().getCount() > 0);
        // Pulls the first run of digits after fit_score out of the raw JSON, whether or not it is
        // quoted; for example "fit_score":"87" gives 87. If no fit_score appears, replaceAll
        // returns the whole JSON unchanged and the comparison fails.
        String score = product.replaceAll("(?s).*?\"fit_score\":\"?(\\d+).*", "$1");
        assertEquals(score, ((TextView) screen.findViewById(R.id.productscoretext)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.productwhytext)).getText().length() > 0);
    }
}
