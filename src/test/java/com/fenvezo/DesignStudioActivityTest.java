/*
 * Drives DesignStudioActivity under Robolectric against the test server. Each test builds the
 * activity from an intent and reads the URL its WebView last loaded. It then fetches that page
 * over HTTP as the WebView would and feeds the HTML back through the activity's HTMLOUT JavaScript
 * bridge, because no page script runs here. The first test reaches the studio from the gallery and
 * checks the query, the page text and the back link. The second serves an expired-token page and
 * checks that the activity renews the token, or sends the user to MainActivity when the client is
 * unknown or absent.
 */
package com.fenvezo;

import static com.fenvezo.GalleryActivityTest.alert;
import static com.fenvezo.GalleryActivityTest.client;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DesignStudioActivityTest extends AppTest {

    /**
     * Looks up the WebView by its layout id; every helper below goes through it.
     */
    static WebView web(DesignStudioActivity s) {
        return (WebView) s.findViewById(R.id.DesignStudioView);
    }

    /** The page the WebView would show, fetched as it fetches it. */
    static String page(DesignStudioActivity s) throws Exception {
        // Cuts the server's base URL off the last loaded URL to leave path and query, and escapes
        // spaces as %20, so a query such as "slogan=We build" is sent as "We%20build".
        return http(shadowOf(web(s)).getLastLoadedUrl().substring(server.url().length()).replace(" ", "%20"), null);
    }

    /** The WebView's part: the page's HTML handed to the HTMLOUT bridge that the activity registered. */
    static void showPage(DesignStudioActivity s, String html) {
        ((DesignStudioActivity.HtmlOutputBridge) shadowOf(web(s)).getJavascriptInterface("HTMLOUT")).processHTML(html);
    }

    /**
     * Idles the main looper first, so an activity start posted from a callback is recorded, then
     * pops the next started intent. Popping consumes it, so a later call sees only later starts;
     * null means nothing was started.
     */
    static String started(android.app.Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void opensTappedDesignAndGoesBackOnOtherLinks() throws Exception {
        // A client token valid for an hour, so nothing in this test has to renew it.
        PrefsManager prefs = client(3600);
        GalleryActivity g = GalleryActivityTest.gallery();
        // A long press on the third cell opens a dialog whose studio button starts the studio for
        // design 3; that intent is popped and checked only, so the next one popped comes from the
        // plain tap.
        g.gridView.getChildAt(2).findViewById(R.id.imageView).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.studioBtn).performClick();
        assertTrue(shadowOf(g).getNextStartedActivity().getStringExtra("studioUrl").endsWith("&design=3"));
        // A plain tap on the second cell opens the studio directly, and its intent, marked as
        // coming from the gallery, is used to build the activity.
        g.gridView.getChildAt(1).findViewById(R.id.imageView).performClick();
        Intent intent = shadowOf(g).getNextStartedActivity();
        assertEquals("gallery", intent.getStringExtra("prevActivity"));

        DesignStudioActivity s = Robolectric.buildActivity(DesignStudioActivity.class, intent).setup().get();
        String url = shadowOf(web(s)).getLastLoadedUrl();
        // The URL keeps the gallery's query and adds the saved token and origin; company and
        // slogan are compared decoded, since their "&" and "#" must be percent-escaped to survive
        // as values.
        assertTrue(url, url.startsWith(server.url() + "/api/design_studio?device_id=") && url.endsWith(
                "&design=2&access_token=" + prefs.getAccessToken() + "&origin=android"));
        assertEquals("Acme & Co", Uri.parse(url).getQueryParameter("company"));
        assertEquals("We build #1", Uri.parse(url).getQueryParameter("slogan"));
        String html = page(s);
        // The served page shows the company with "&" written as an HTML entity.
        assertTrue(html.contains("<h1>Cloud Box</h1>") && html.contains("Acme &amp; Co") && html.contains("We build #1"));
        showPage(s, html);
        // A normal page leaves the WebView shown and starts no other screen.
        assertEquals(View.VISIBLE, web(s).getVisibility());
        assertNull(started(s));

        // Takes the back link's href from the page and hands it to the WebViewClient as a tapped
        // link; the activity starts the gallery with CLEAR_TOP and SINGLE_TOP and finishes itself.
        Matcher back = Pattern.compile("id=\"back\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(back.find());
        shadowOf(web(s)).getWebViewClient().shouldOverrideUrlLoading(web(s), back.group(1));
        Intent gallery = shadowOf(s).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, gallery.getFlags());
        assertTrue(s.isFinishing());
    }

    @Test
    public void expiredTokenPageRenewsTokenOrLeadsToMain() throws Exception {
        // Lifetime 0 makes the saved token expire at once, so the studio page comes back as the
        // expired-token message.
        PrefsManager prefs = client(0);
        String expired = prefs.getAccessToken();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignStudioActivity.class)
                .putExtra("prevActivity", "variations")
                .putExtra("studioUrl", server.url() + "/api/design_studio?device_id=d1&company=Bo&slogan=Go&design=5");
        DesignStudioActivity s = Robolectric.buildActivity(DesignStudioActivity.class, intent).setup().get();
        String html = page(s);
        assertTrue(html.contains("The access token provided has expired."));
        showPage(s, html);
        // After the bridge sees the error text, the test waits first for a new token in prefs,
        // then for the WebView to reload with that token, and the design page shows.
        GalleryActivityTest.waitUntil(() -> !expired.equals(prefs.getAccessToken()));
        GalleryActivityTest.waitUntil(() -> shadowOf(web(s)).getLastLoadedUrl().contains(prefs.getAccessToken()));
        assertTrue(page(s).contains("<h1>Orbit Ring</h1>"));

        // Client credentials the server doesn't know make renewal fail, which shows the generic
        // error alert; its OK button leads to MainActivity.
        prefs.saveClientInfo("unknown", "client");
        showPage(s, html);
        GalleryActivityTest.waitUntil(() -> "Some error occurred. Please try again.".equals(alert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), started(s));

        // With no client credentials saved, the activity goes to MainActivity with no dialog to
        // dismiss and sets the app-launch flag.
        prefs.saveClientInfo(null, null);
        showPage(s, html);
        assertEquals(MainActivity.class.getName(), started(s));
        assertTrue(prefs.getAppLaunch());
    }
}
