/*
 * Tests My designs' purchased, saved and download tabs against the test server. login() builds
 * server state over HTTP: a client, a new user, and paid and unpaid orders. It then makes a second
 * password grant with a token lifetime the test chooses, and saves that token pair and the user in
 * PrefsManager as a login would. The first test pages purchased designs and switches to saved
 * ones. The second checks that an expired token is renewed and that an unknown one logs out to
 * MainActivity. The third writes files to external storage and checks the download list, the
 * preview and sharing.
 */
package com.fenvezo;

import static com.fenvezo.GalleryActivityTest.alert;
import static com.fenvezo.GalleryActivityTest.client;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MyDesignActivityTest extends AppTest {

    /** The device stand-in with no PDF viewer: Android's answer to an ACTION_VIEW of a PDF. */
    public static class NoPdfViewer extends MyDesignActivity {
        /**
         * Throws ActivityNotFoundException for ACTION_VIEW of a PDF, so the activity's failure
         * path runs; every other intent starts normally.
         */
        @Override
        public void startActivity(Intent intent) {
            if ("application/pdf".equals(intent.getType()) && Intent.ACTION_VIEW.equals(intent.getAction())) {
                throw new ActivityNotFoundException("No Activity found to handle " + intent);
            }
            super.startActivity(intent);
        }
    }

    /**
     * A new user with paid and unpaid orders made over HTTP, logged in as LoginActivity logs in:
     * token pair (of the given lifetime) and user saved in PrefsManager.
     */
    static PrefsManager login(int paid, int saved, int lifetime) throws Exception {
        // GalleryActivityTest.client returns a PrefsManager already holding client info and an
        // access token, both used below.
        PrefsManager prefs = client(3600);
        Map<String, String> c = prefs.getClientInfo();
        String email = "u" + System.nanoTime() + "@example.com";
        http("/api/register", "first_name=Ann&last_name=Lee&email=" + email + "&password=secret1&country=NZ&city=Akl"
                + "&state=AK&phone=123&access_token=" + prefs.getAccessToken());
        // The grant is a reusable query string, so the same user can get a second token after the
        // lifetime is changed.
        String grant = "/oauth/v2/token?grant_type=password&client_id=" + c.get("client_id") + "&client_secret="
                + c.get("client_secret") + "&username=" + email + "&password=secret1";
        JSONObject t = new JSONObject(http(grant, ""));
        String user = "user_id=" + t.getJSONObject("user").getString("user_id") + "&access_token=" + t.getString("access_token");
        // Orders 1..paid are checked out and the rest stay saved; login(13, 2, ...) makes designs
        // 1–13 purchased and 14–15 saved.
        for (int i = 1; i <= paid + saved; i++) {
            int order = new JSONObject(http("/api/order", user + "&design=" + i + "&company=Co" + i + "&slogan=S"))
                    .getInt("order_id");
            if (i <= paid) {
                http("/api/checkout", user + "&order_id=" + order + "&payment_status=Success");
            }
        }
        // Only the second grant gets the chosen lifetime, and 0 makes it already expired; 3600 is
        // restored so later tokens, including refreshed ones, stay valid.
        server.setTokenLifetime(lifetime);
        t = new JSONObject(http(grant, ""));
        server.setTokenLifetime(3600);
        JSONObject u = t.getJSONObject("user");
        // Saves the token pair and the user fields that the activities read.
        prefs.saveTokenAfterLogin(t.getString("access_token"), t.getString("refresh_token"));
        prefs.saveUserInfo(u.getString("user_id"), email, u.getString("first_name"), u.getString("last_name"),
                u.getString("country"), u.getString("city"), u.getString("state"), u.getString("phone"));
        return prefs;
    }

    static MyDesignActivity myDesigns(Class<? extends MyDesignActivity> type) {
        // An explicit intent naming the given class, so the NoPdfViewer subclass can be built the
        // same way.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    static String label(MyDesignActivity m) {
        return m.pagingText.getText().toString();
    }

    @Test
    public void listsPurchasedAndSavedDesignsByPage() throws Exception {
        login(13, 2, 3600);
        GalleryActivity g = GalleryActivityTest.gallery();
        ((NavigationView) g.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mydesign, 0);
        // Picking mydesign in the gallery drawer must start MyDesignActivity; the test builds it
        // from that intent.
        Intent intent = shadowOf(g).getNextStartedActivity();
        assertEquals(MyDesignActivity.class.getName(), intent.getComponent().getClassName());
        MyDesignActivity m = Robolectric.buildActivity(MyDesignActivity.class, intent).setup().get();
        waitUntil(() -> m.gridAdapter != null);
        // 13 purchased designs at 12 per page make two pages, newest first, so page one opens with
        // design 13.
        assertEquals("1 / 2", label(m));
        assertEquals(12, m.gridAdapter.getCount());
        assertEquals("13", m.itemIds[0]);
        assertTrue(m.filePaths[0].contains("/api/create_thumb?id=13&company=Co13&slogan=S"));
        // Previous on the first page stays on page one.
        m.findViewById(R.id.previous).performClick();
        assertEquals("1 / 2", label(m));
        m.findViewById(R.id.next).performClick();
        assertEquals("2 / 2", label(m));
        // Page two holds the single remaining design, design 1.
        assertEquals(1, m.gridAdapter.getCount());
        assertEquals("1", m.itemIds[0]);
        // Next on the last page stays on page two.
        m.findViewById(R.id.next).performClick();
        assertEquals("2 / 2", label(m));
        m.findViewById(R.id.previous).performClick();
        assertEquals("1 / 2", label(m));
        assertEquals("13", m.itemIds[0]);
        m.findViewById(R.id.next).performClick();
        assertEquals(1, m.gridAdapter.getCount());

        // The saved tab holds designs 14 and 15, newest first, on one page.
        m.savedButton.performClick();
        waitUntil(() -> "15".equals(m.itemIds[0]));
        assertEquals("1 / 1", label(m));
        assertEquals(2, m.gridAdapter.getCount());
    }

    @Test
    public void expiredTokenIsRefreshedInvalidLogsOut() throws Exception {
        // No paid orders, one saved, and a token with lifetime 0.
        PrefsManager prefs = login(0, 1, 0);
        String expired = prefs.getTokenAfterLogin().get("token_after_login");
        MyDesignActivity m = myDesigns(MyDesignActivity.class);
        // The empty-purchases alert appears only after the request succeeded, and by then the
        // expired token has been replaced.
        waitUntil(() -> "No Purchased Items Found".equals(alert()));
        assertFalse(expired.equals(prefs.getTokenAfterLogin().get("token_after_login")));
        assertEquals("1 / 1", label(m));

        // The server knows neither saved token, so the activity logs out and starts MainActivity.
        prefs.saveTokenAfterLogin("unknown", "unknown");
        myDesigns(MyDesignActivity.class);
        waitUntil(() -> !prefs.isLoggedIn());
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void downloadTabListsFilesPreviewsAndShares() throws Exception {
        login(0, 0, 3600);
        // Files are written to external storage, which must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "fenvezo_files");
        dir.mkdirs();
        File png = new File(dir, "design_7_3.png"), pdf = new File(dir, "invoice.pdf");
        // An 8×8 PNG, small but a real image, so the preview can show a bitmap.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // 2500 bytes are shown as Size:2.0 (KB), whole kilobytes only.
            out.write(new byte[2500]);
        }
        // Making the PNG a minute older puts the PDF first, since the list is newest first.
        png.setLastModified(System.currentTimeMillis() - 60000);
        // NoPdfViewer makes the PDF's view intent fail.
        MyDesignActivity m = myDesigns(NoPdfViewer.class);
        waitUntil(() -> "No Purchased Items Found".equals(alert()));
        m.downloadButton.performClick();
        GridView grid = (GridView) m.findViewById(R.id.gridview);
        // Idling the main looper lets the grid lay out, so getChildAt returns rows.
        shadowOf(Looper.getMainLooper()).idle();
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        assertEquals("invoice.pdf", ((TextView) first.findViewById(R.id.nameTXT)).getText().toString());
        assertEquals("Size:2.0 (KB) (approx)", ((TextView) first.findViewById(R.id.sizeTXT)).getText().toString());
        assertEquals("design_7_3.png", ((TextView) second.findViewById(R.id.nameTXT)).getText().toString());
        assertTrue(((TextView) second.findViewById(R.id.dateTXT)).getText().toString().startsWith("Download On:"));

        // Tapping the PNG row opens a preview dialog with the image and with the PDF error view
        // hidden.
        second.findViewById(R.id.rootLayout).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertTrue(((ImageView) preview.findViewById(R.id.downloadView)).getDrawable() != null);
        assertEquals(View.GONE, preview.findViewById(R.id.pdfError).getVisibility());
        preview.findViewById(R.id.doneBTN).performClick();
        // Tapping the PDF row then shows the PDF error in the dialog fetched above, because the
        // view intent failed.
        first.findViewById(R.id.rootLayout).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.pdfError).getVisibility());

        // Sharing wraps an ACTION_SEND in a chooser; the inner intent carries the PNG's type and
        // file Uri.
        second.findViewById(R.id.emBTN).performClick();
        Intent chooser = shadowOf(m).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
