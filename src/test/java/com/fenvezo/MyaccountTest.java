/*
 * Tests the account screen against the test server. loggedIn stores the response of a password
 * login as the login screen would, and saveCity opens the screen, checks the shown details, types
 * a new city and saves. The saved city is then read back from the local prefs and from a fresh
 * login response. The second case starts with a token that is already expired, so the save only
 * succeeds if a new token is obtained and stored.
 */
package com.fenvezo;

import static com.fenvezo.LoginActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The logged in user's details shown, edited and saved to the server and PrefsManager. */
public class MyaccountTest extends AppTest {
    /**
     * Set by loggedIn and read by saveCity, so loggedIn must run first in each test.
     */
    String fields, email;

    /** A user logged in as LoginActivity leaves it; the token lives for the given seconds. */
    void loggedIn(int lifetime) throws Exception {
        fields = client();
        email = user();
        // The lifetime applies only to the token issued in the try; finally restores 3600 even if
        // the request or saveLogin throws, so the check login in saveCity gets a normal token.
        server.setTokenLifetime(lifetime);
        try {
            LoginActivity.saveLogin(prefs(), new JSONObject(http("/oauth/v2/token",
                    fields + "&grant_type=password&password=secret1&username=" + email)));
        } finally {
            server.setTokenLifetime(3600);
        }
    }

    void saveCity(String city) throws Exception {
        Myaccount a = Robolectric.buildActivity(Myaccount.class).setup().get();
        assertEquals(email, ((TextView) a.findViewById(R.id.email)).getText().toString());
        assertEquals("Ann", ((TextView) a.findViewById(R.id.firstName)).getText().toString());
        assertEquals("Napier", ((TextView) a.findViewById(R.id.city)).getText().toString());
        type(a, R.id.city, city);
        a.findViewById(R.id.saveBtn).performClick();
        // Polled rather than read once, so the asserts below run only after the screen has
        // reported success.
        waitUntil(() -> "Your details are saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(city, prefs().getUserInfo().get("my_city"));
        // A new login returns the user record from the server, proving the city reached the server
        // and not only the local prefs.
        assertEquals(city, new JSONObject(http("/oauth/v2/token", fields + "&grant_type=password&password=secret1&username="
                + email)).getJSONObject("user").getString("city"));
    }

    @Test
    public void showsAndSavesTheDetails() throws Exception {
        loggedIn(3600);
        saveCity("Hastings");
    }

    @Test
    public void refreshesAnExpiredTokenAndSavesAgain() throws Exception {
        // Lifetime 0 means the stored token has expired before the screen saves.
        loggedIn(0);
        String expired = prefs().getTokenAfterLogin().get("token_after_login");
        saveCity("Gisborne");
        assertNotEquals(expired, prefs().getTokenAfterLogin().get("token_after_login"));
    }
}
