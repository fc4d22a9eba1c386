package com.evralix.shopwellandroid.networklayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.models.SWProduct;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Test
    public void guestLooksUpAProductByUpc() {
        AppHost.backend();
        final List<Object> answers = new ArrayList<>();
        SWNetworkLayer.getSharedInstance().getProductDetailsForUpcScan("089000700011", new SWNetworkLayerCallback() {
            @Override
            public void responseReceived(Object sender, JSONObject responseData, int status) {
                answers.add(sender != null ? sender : responseData);
            }
        });
        AppHost.await(() -> !answers.isEmpty());
        assertEquals(1, answers.size());
        assertTrue(String.valueOf(answers.get(0)), answers.get(0) instanceof SWProduct);
    }
}
