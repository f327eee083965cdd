/*
 * Tests MyDesignLargeActivity end to end. The test first builds server state over HTTP: a client
 * and its token, a user, two paid orders and one saved order. It stores the login through
 * LoginActivity.saveLogin and opens the large view from My designs' first grid cell with
 * openLarge. It then checks previous/next paging, Edit into DesignStudioActivity and back,
 * Download into the folder the download tab lists, and Buy on a saved order into inappActivity.
 */
package com.fenvezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A tap in My designs' grid opens MyDesignLargeActivity. */
public class MyDesignLargeActivityTest extends AppTest {

    /** Opens the design large from the first cell of My designs' current tab. */
    static MyDesignLargeActivity openLarge(MyDesignActivity my) throws Exception {
        // The grid fills after My designs' request, so the test waits for a child before tapping
        // it.
        GridView grid = my.findViewById(R.id.gridviewMyDesign);
        waitUntil(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent next = shadowOf(my).getNextStartedActivity();
        MyDesignLargeActivity large = Robolectric.buildActivity(MyDesignLargeActivity.class, next).setup().get();
        ImageView image = large.findViewById(R.id.largeImage);
        // openLarge returns only after the large image has loaded as a bitmap.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        return large;
    }

    @Test
    public void largeDesignPagesEditsDownloadsAndBuys() throws Exception {
        JSONObject client = new JSONObject(http("/get_client_info", ""));
        String cs = "client_id=" + client.getString("client_key") + "&client_secret=" + client.getString("client_secret");
        String ct = new JSONObject(http("/oauth/v2/token", cs + "&grant_type=client_credentials")).getString("access_token");
        String email = "large" + System.nanoTime() + "@example.com";
        http("/api/register", "first_name=Ann&last_name=Lee&email=" + email + "&password=secret1&country=C&city=D&state=E&phone=1&access_token=" + ct);
        // A password grant whose reply also carries the user object used below and by saveLogin.
        JSONObject login = new JSONObject(http("/oauth/v2/token", cs + "&grant_type=password&username=" + email + "&password=secret1"));
        String user = "user_id=" + login.getJSONObject("user").getString("user_id") + "&access_token=" + login.getString("access_token");
        // Index 0 stays unused, so orders[d] is the order for design d.
        String[] orders = new String[4];
        for (int d = 1; d <= 3; d++) {
            orders[d] = new JSONObject(http("/api/order", user + "&design=" + d + "&company=Acme&slogan=Best")).getString("order_id");
            // Designs 1 and 2 are checked out; design 3 stays saved.
            if (d < 3) {
                http("/api/checkout", user + "&order_id=" + orders[d] + "&payment_status=Success");
            }
        }
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        prefs.saveClientInfo(client.getString("client_key"), client.getString("client_secret"));
        prefs.saveAccessToken(ct);
        // The login is stored in PrefsManager, so activities built later see a logged-in user.
        LoginActivity.saveLogin(prefs, login);

        // Purchased: designs 2 and 1, newest first; the first cell is design 2.
        MyDesignActivity my = Robolectric.buildActivity(MyDesignActivity.class).setup().get();
        // Purchased designs are listed newest first, so the first cell is design 2.
        MyDesignLargeActivity large = openLarge(my);
        View prev = large.findViewById(R.id.previousBtn), next = large.findViewById(R.id.nextBtn);
        // The first design has no previous one, and purchased designs hide Buy.
        assertFalse(prev.isEnabled());
        assertEquals(View.GONE, large.findViewById(R.id.buyBtn).getVisibility());
        next.performClick();
        // With two purchased designs, one step of next reaches the last, which disables next.
        assertFalse(next.isEnabled());
        assertTrue(prev.isEnabled());

        large.findViewById(R.id.editBtn).performClick();
        // Edit starts the studio with prevActivity "mydesign" and a studioUrl built from the
        // current order.
        Intent studio = shadowOf(large).getNextStartedActivity();
        assertEquals(DesignStudioActivity.class.getName(), studio.getComponent().getClassName());
        assertEquals("mydesign", studio.getStringExtra("prevActivity"));
        String url = studio.getStringExtra("studioUrl");
        // The URL carries a device id, then the order's company, slogan and design; design=1
        // because paging moved to the older order.
        assertTrue(url, url.startsWith(server.url() + "/api/design_studio?device_id=") && url.endsWith("&company=Acme&slogan=Best&design=1"));
        // The studio's Back link comes back here.
        DesignStudioActivity s = Robolectric.buildActivity(DesignStudioActivity.class, studio).setup().get();
        WebView web = s.findViewById(R.id.DesignStudioView);
        // Loading the server root acts as the studio's Back link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/");
        Intent back = shadowOf(s).getNextStartedActivity();
        assertEquals(MyDesignLargeActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP goes back to the existing large activity instead of stacking a
        // new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());

        // Download: the file lands in the folder My designs' Download tab lists.
        large.findViewById(R.id.downloadBtn).performClick();
        // The download finishes after the click, so the test waits for the completion toast.
        waitUntil(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        my.findViewById(R.id.downloadBtn).performClick();
        GridView files = my.findViewById(R.id.gridview);
        // Exactly one file, named from the design number and its order id, e.g. design_1_ followed
        // by orders[1].
        assertEquals(1, files.getAdapter().getCount());
        View cell = files.getAdapter().getView(0, null, files);
        assertEquals("design_1_" + orders[1] + ".png", ((TextView) cell.findViewById(R.id.nameTXT)).getText().toString());

        // Saved: Buy starts the purchase of that order.
        my.findViewById(R.id.savedBtn).performClick();
        // In the saved tab the only order is design 3, so the first cell opens it.
        large = openLarge(my);
        // Saved orders hide Download, and Buy passes the id of design 3's order to inappActivity.
        assertEquals(View.GONE, large.findViewById(R.id.downloadBtn).getVisibility());
        large.findViewById(R.id.buyBtn).performClick();
        Intent buy = shadowOf(large).getNextStartedActivity();
        assertEquals(inappActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(orders[3], buy.getStringExtra("orderId"));
    }
}
