/*
 * Logs in through InappActivityTest.login and reads the studio page from the stub server. It takes
 * the page's Buy link and passes it straight to DesignStudioActivity's WebViewClient, then checks
 * which screen starts and with which extras. The checkout tests wait on the main looper for the
 * app's threaded requests to finish. They then query the stub server to see the orders that
 * checkout saved, including after a refresh of an expired token.
 */
package com.fenvezo;

import static com.fenvezo.InappActivityTest.login;
import static com.fenvezo.InappActivityTest.userToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Buying from the studio, and the checkout. */
public class CheckoutActivityTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application context as the app's screens, so it reads and clears the same
     * stored login.
     */
    final PrefsManager prefs = new PrefsManager(app);

    /** The studio page's "Buy" link for design 1 with the texts Acme Co / Best. */
    String buyLink() throws Exception {
        // Asks for design 1 with the texts "Acme Co" and "Best", the values that the checkout
        // assertions later expect on screen.
        String page = new Scanner(new URL(server.url() + "/api/design_studio?device_id=d&company=Acme%20Co"
                + "&slogan=Best&design=1&access_token=" + prefs.getAccessToken() + "&origin=android").openStream(),
                "UTF-8").useDelimiter("\\A").next();
        Matcher m = Pattern.compile("href=\"([^\"]*)\">Buy").matcher(page);
        // If the page has no such link, find() is false and group(1) throws IllegalStateException,
        // failing the test.
        m.find();
        return m.group(1);
    }

    /** Follows the Buy link in the studio; the screen it starts. */
    Intent clickBuy(String link) {
        DesignStudioActivity studio = Robolectric.buildActivity(DesignStudioActivity.class,
                new Intent(app, DesignStudioActivity.class).putExtra("studioUrl", "x?design=1")
                        .putExtra("prevActivity", "gallery")).setup().get();
        WebView web = (WebView) studio.findViewById(R.id.DesignStudioView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        // Takes the intent that the link started off the queue of started intents.
        return shadowOf(studio).getNextStartedActivity();
    }

    static void assertStarts(Class<?> screen, String link, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The Buy link must travel as downloadURL so that checkout, or the login before it, knows
        // which design to order.
        assertEquals(link, intent.getStringExtra("downloadURL"));
    }

    @Test
    public void buyFromTheStudio() throws Exception {
        login("buy1@example.com", true);
        String link = buyLink();
        assertStarts(CheckoutActivity.class, link, clickBuy(link));

        prefs.logout();
        // Empties the queue, so the next click's intent is the one read rather than one left from
        // earlier.
        shadowOf(app).clearNextStartedActivities();
        Intent toLogin = clickBuy(link);
        assertStarts(LoginActivity.class, link, toLogin);
        // "checkout" tells LoginActivity to continue to the checkout once the login succeeds.
        assertEquals("checkout", toLogin.getStringExtra("prevActivity"));
        final LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) loginScreen.findViewById(R.id.email)).setText("buy1@example.com");
        ((EditText) loginScreen.findViewById(R.id.password)).setText("secret");
        loginScreen.findViewById(R.id.loginBtn).performClick();
        // The login request runs on another thread, so the test waits until LoginActivity has
        // finished before reading what it started.
        waitUntil(loginScreen::isFinishing);
        assertStarts(CheckoutActivity.class, link, shadowOf(loginScreen).getNextStartedActivity());
    }

    CheckoutActivity checkout(String link) throws Exception {
        final CheckoutActivity activity = Robolectric.buildActivity(CheckoutActivity.class,
                new Intent(app, CheckoutActivity.class).putExtra("downloadURL", link)).setup().get();
        // The test does not read the checkout screen until the pay button is enabled.
        waitUntil(() -> activity.findViewById(R.id.payBtn).isEnabled());
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void checkoutOrdersTheDesignAndPayStartsThePurchase() throws Exception {
        String userId = login("buy2@example.com", true), link = buyLink();
        final CheckoutActivity activity = checkout(link);
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.designImage)).getDrawable() != null);
        assertEquals("Acme Co", text(activity, R.id.companyTxt));
        assertEquals("Best", text(activity, R.id.sloganTxt));
        assertEquals("Amount: 37", text(activity, R.id.amountTxt));
        activity.findViewById(R.id.payBtn).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(inappActivity.class.getName(), pay.getComponent().getClassName());
        // Asks the server for the user's saved (state 0) designs. The first must carry the order
        // id handed to the purchase screen, for item 1 from the Buy link.
        JSONArray saved = new JSONArray(http("/api/mydesign", "user_id=" + userId + "&state=0&access_token="
                + userToken()));
        assertEquals(pay.getStringExtra("orderId"), saved.getJSONObject(0).getString("order_id"));
        assertEquals("1", saved.getJSONObject(0).getString("item_id"));

        // An expired login token: refreshed, and the order made again.
        server.setTokenLifetime(0);
        login("buy2@example.com", false);
        server.setTokenLifetime(3600);
        String expired = userToken();
        checkout(link);
        // A different stored token shows the checkout refreshed the expired one.
        assertNotEquals(expired, userToken());
        // Two saved orders show the order was made again after the refresh, alongside the first
        // one.
        assertEquals(2, new JSONArray(http("/api/mydesign", "user_id=" + userId + "&state=0&access_token="
                + userToken())).length());
    }
}
