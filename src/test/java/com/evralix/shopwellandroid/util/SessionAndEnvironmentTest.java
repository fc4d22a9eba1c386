/*
 * Checks two helpers under Robolectric. The first reads the expiry from a JWT and judges a session
 * by it. The second chooses the API host and Auth0 settings from an environment name stored
 * through SWPrefereneces. Tokens are built locally by token(), so no server is called.
 */
package com.evralix.shopwellandroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SessionAndEnvironmentTest {

    /**
     * Builds a three-part token: the URL-safe Base64 of a fixed header, then of the given payload,
     * with no padding or line breaks, then a literal signature part. The first test shows that
     * getExpireTimeFromJWT reads the exp claim from such a token.
     */
    static String token(String payload) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    @Test
    public void sessionIsValidOnlyUntilTheTokensExpiry() {
        // Seconds, the unit of a JWT exp claim, so now + 3600 is one hour ahead.
        long now = System.currentTimeMillis() / 1000;
        long exp = SWUtils.getExpireTimeFromJWT(token("{\"sub\":\"u1\",\"exp\":" + (now + 3600) + "}"));
        assertEquals(now + 3600, exp);
        assertTrue(SWUtils.isAuthValid(exp));

        assertFalse(SWUtils.isAuthValid(SWUtils.getExpireTimeFromJWT(token("{\"exp\":" + (now - 60) + "}"))));
        // A payload with no exp and a string with no dots both give -1, and isAuthValid rejects
        // -1.
        assertEquals(-1, SWUtils.getExpireTimeFromJWT(token("{\"sub\":\"u1\"}")));
        assertEquals(-1, SWUtils.getExpireTimeFromJWT("not-a-token"));
        assertFalse(SWUtils.isAuthValid(-1));
    }

    @Test
    public void environmentNamesChooseHostAndSignInDomain() {
        Context context = RuntimeEnvironment.getApplication();
        SWPrefereneces preferences = new SWPrefereneces(context);
        // In this test no environment has been set up before these checks, and the host read is
        // the preprod one.
        assertEquals("preprod-api.example", preferences.getHostName());
        assertEquals(context.getString(com.evralix.shopwellandroid.R.string.auth0_domain_preprod), preferences.getAuth0Domain());

        preferences.setupEnvironment("PROD");
        assertEquals("api.example", preferences.getHostName());
        // A second instance also reads the production host, so setupEnvironment stores the choice
        // rather than only holding it in the object.
        assertEquals("api.example", new SWPrefereneces(context).getHostName());

        preferences.setupEnvironment("LOCAL");
        assertEquals("int-api.example", preferences.getHostName());
        assertEquals(context.getString(com.evralix.shopwellandroid.R.string.auth0_client_id_staging), preferences.getAuth0ClientId());

        // A null name falls back to the production host.
        preferences.setupEnvironment(null);
        assertEquals("api.example", preferences.getHostName());
    }
}
