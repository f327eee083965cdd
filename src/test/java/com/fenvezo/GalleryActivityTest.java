/*
 * Tests GalleryActivity, a paged grid of design thumbnails, against the test server, and provides
 * static helpers that the other test classes import. client() saves a client and token, gallery()
 * starts the activity and waits for its first page, and alert() reads the latest dialog. Tests
 * reach into package-visible fields such as thumbIds, thumbUrls, pagingText and gridTouchListener
 * to page, swipe, search and edit. They then wait for the page label and first thumbnail id to
 * change, since pages arrive asynchronously. At 12 thumbnails a page, the server's 38 designs make
 * four pages, the last holding two.
 */
package com.fenvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import java.time.Duration;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

public class GalleryActivityTest extends AppTest {

    /** A new client and a client token of the given lifetime, saved as MainActivity saves them. */
    static PrefsManager client(int lifetime) throws Exception {
        JSONObject c = new JSONObject(http("/get_client_info", ""));
        String id = c.getString("client_key"), secret = c.getString("client_secret");
        // The server issues tokens with its current lifetime, so it is changed only around this
        // request and put back to an hour after; lifetime 0 gives a token that is already expired.
        server.setTokenLifetime(lifetime);
        String token = new JSONObject(http("/oauth/v2/token", "grant_type=client_credentials&client_id=" + id
                + "&client_secret=" + secret)).getString("access_token");
        server.setTokenLifetime(3600);
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        // Saved through PrefsManager, so the activity under test reads them from there.
        prefs.saveClientInfo(id, secret);
        prefs.saveAccessToken(token);
        return prefs;
    }

    /** GalleryActivity started as MainActivity starts it, once its first page has come. */
    static GalleryActivity gallery() throws Exception {
        // Frames a second apart, so an animation takes a frame or two: each frame has the grid
        // measured again, which starts thumbnail downloads that the next requests wait behind.
        ShadowChoreographer.setFrameDelay(Duration.ofSeconds(1));
        // Company and slogan hold "&" and "#", so tests can check that they survive URL encoding.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("companyName", "Acme & Co").putExtra("companySlogan", "We build #1")
                .putExtra("keyword", "").putExtra("keywordStatus", "");
        GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // The first page is in once thumbIds is set and the paging label has text.
        waitUntil(() -> a.thumbIds != null && a.pagingText.getText().length() > 0);
        return a;
    }

    /** A swipe as the grid hears it (its children take the touches the test could dispatch). */
    static void swipe(GalleryActivity a, float fromX, float toX) {
        // Hands a down and an up event, 50 ms apart at y 50, straight to the grid's touch
        // listener; a leftward move (300 to 100) goes to the next page and a rightward one back.
        long t = SystemClock.uptimeMillis();
        a.gridTouchListener.onTouch(a.gridView, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        a.gridTouchListener.onTouch(a.gridView, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    /** A choice in the spinner, told to its listener as the spinner's next layout tells it. */
    static void select(Spinner s, int position) {
        // setSelection alone reaches the listener only on a later layout, so the helper calls it
        // directly, passing the position as the id too.
        s.setSelection(position);
        s.getOnItemSelectedListener().onItemSelected(s, s.getSelectedView(), position, position);
    }

    /** The message of the latest alert dialog, or null. */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into the text "null", not a null result.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static String label(GalleryActivity a) {
        return a.pagingText.getText().toString();
    }

    static void waitPage(GalleryActivity a, String firstId, String label) throws Exception {
        // Waits for both the first id and the label, so a half-updated page doesn't pass.
        waitUntil(() -> firstId.equals(a.thumbIds[0]) && label.equals(label(a)));
    }

    @Test
    public void browsesPagesOfThumbnails() throws Exception {
        PrefsManager prefs = client(3600);
        GalleryActivity a = gallery();
        assertEquals("1 / 4", label(a));
        assertEquals(12, a.gridView.getAdapter().getCount());
        Uri thumb = Uri.parse(a.thumbUrls[0]);
        // Thumbnail URLs begin with the design id and carry company, slogan and token in the
        // query; company and slogan are compared decoded.
        assertEquals(server.url() + "/api/create_thumb?id=1", a.thumbUrls[0].substring(0, a.thumbUrls[0].indexOf('&')));
        assertEquals("Acme & Co", thumb.getQueryParameter("company"));
        assertEquals("We build #1", thumb.getQueryParameter("slogan"));
        assertEquals(prefs.getAccessToken(), thumb.getQueryParameter("access_token"));
        // Waits until the first cell's image has downloaded, showing that thumbnails load.
        waitUntil(() -> ((ImageView) a.gridView.getChildAt(0).findViewById(R.id.imageView)).getDrawable() != null);
        // Next, left swipe, right swipe and previous step through pages 2, 3, 2 and 1; page p
        // starts at id 12·(p−1)+1, so page 3 starts at 25.
        a.findViewById(R.id.next).performClick();
        waitPage(a, "13", "2 / 4");
        swipe(a, 300, 100);
        waitPage(a, "25", "3 / 4");
        swipe(a, 100, 300);
        waitPage(a, "13", "2 / 4");
        a.findViewById(R.id.previous).performClick();
        waitPage(a, "1", "1 / 4");

        // a cell that the grid hands back for another design drops the earlier design's image and load
        DesignGridAdapter cells = new DesignGridAdapter(a, new String[] {a.thumbUrls[0], ""}, new String[] {"1", ""},
                a.companyName, a.companySlogan, "d1", prefs.getAccessToken(), 300, 400);
        View cell = cells.getView(0, null, a.gridView);
        ImageView image = cell.findViewById(R.id.imageView);
        waitUntil(() -> image.getDrawable() != null);
        // Reusing the cell for position 1 clears the image loaded for position 0.
        cells.getView(1, cell, a.gridView);
        assertNull(image.getDrawable());
        // Binding 0 and then 1 again starts a load for 0 and drops it; a fresh cell for 0 is then
        // waited on, by which time the dropped load would have arrived, yet the reused cell stays
        // empty.
        cells.getView(0, cell, a.gridView);
        cells.getView(1, cell, a.gridView);
        ImageView other = cells.getView(0, null, a.gridView).findViewById(R.id.imageView);
        waitUntil(() -> other.getDrawable() != null);
        assertNull(image.getDrawable());
    }

    @Test
    public void pagingStopsAtFirstAndLastPage() throws Exception {
        client(3600);
        GalleryActivity a = gallery();
        // Previous on page 1 changes nothing, and does so without waiting.
        a.findViewById(R.id.previous).performClick();
        assertEquals("1 / 4", label(a));
        assertEquals(Integer.valueOf(1), a.currentPage);
        // Three nexts, each awaited by its first id, reach page 4.
        for (String first : new String[] {"13", "25", "37"}) {
            a.findViewById(R.id.next).performClick();
            waitUntil(() -> first.equals(a.thumbIds[0]));
        }
        waitUntil(() -> "4 / 4".equals(label(a)));
        // The last page holds the two remaining designs, 37 and 38, and next there is ignored.
        assertEquals(2, a.gridView.getAdapter().getCount());
        a.findViewById(R.id.next).performClick();
        assertEquals("4 / 4", label(a));
        assertEquals(Integer.valueOf(4), a.currentPage);
    }

    @Test
    public void refusedTokenIsRenewedOrLeadsToMain() throws Exception {
        // The token is expired from the start, so the gallery must renew it and build its
        // thumbnail URLs with the new one.
        PrefsManager prefs = client(0);
        String expired = prefs.getAccessToken();
        GalleryActivity a = gallery();
        waitPage(a, "1", "1 / 4");
        assertTrue(!expired.equals(prefs.getAccessToken()) && a.thumbUrls[0].contains(prefs.getAccessToken()));

        // With no client credentials and a token the server doesn't know, a second gallery can't
        // renew, starts MainActivity and sets the app-launch flag.
        prefs.saveClientInfo(null, null);
        prefs.saveAccessToken("unknown");
        // Copies the first gallery's intent, so the second starts with the same extras.
        Intent intent = new Intent(a.getIntent());
        GalleryActivity b = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // Peeks rather than pops, so the intent is still there for the assertion below.
        waitUntil(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getAppLaunch());
    }

    @Test
    public void searchFiltersByKeywordAndRecordsIt() throws Exception {
        client(3600);
        GalleryActivity a = gallery();
        a.findViewById(R.id.next).performClick();
        waitPage(a, "13", "2 / 4");
        // Searching from page 2 resets to a single page: eight designs match "sports", from 15 to
        // 38.
        a.searchMenuItem.expandActionView();
        a.searchView.setQuery("sports", true);
        waitPage(a, "15", "1 / 1");
        assertEquals("38", a.thumbIds[7]);
        assertEquals(8, a.thumbIds.length);
        // The keyword is logged to the Firebase database under a node id from the activity's
        // helper; each poll issues the read again and idles the main looper so its callback runs,
        // until the node has a value.
        final DataSnapshot[] node = new DataSnapshot[1];
        waitUntil(() -> {
            FirebaseDatabase.getInstance().getReference("DM_LogoMaker").child(a.helper.generateNodeId(a))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        public void onDataChange(DataSnapshot s) { node[0] = s; }
                        public void onCancelled(DatabaseError e) { }
                    });
            shadowOf(Looper.getMainLooper()).idle();
            return node[0] != null && node[0].getValue() != null;
        });
        assertEquals("Android", node[0].child("deviceType").getValue());
        // Only one search has been made so far, so the first keywords child is the "sports" entry.
        DataSnapshot entry = node[0].child("keywords").getChildren().iterator().next();
        assertEquals("sports", entry.child("keyword").getValue());

        // Collapsing the search brings back the full four pages.
        a.searchMenuItem.collapseActionView();
        waitPage(a, "1", "1 / 4");
        a.searchMenuItem.expandActionView();
        // A keyword that matches nothing shows an alert instead of a page.
        a.searchView.setQuery("nothing like it", true);
        waitUntil(() -> "No Results Found...".equals(alert()));
    }

    @Test
    public void editChangesTextsAndIndustry() throws Exception {
        client(3600);
        GalleryActivity a = gallery();
        // The edit menu item shows the edit panel; the spinner's adapter is set later, so the test
        // waits for it.
        shadowOf(a).clickMenuItem(R.id.editBtn);
        waitUntil(() -> a.industrySpinner.getAdapter() != null);
        assertEquals(View.VISIBLE, a.editPanel.getVisibility());
        // Six industries with "All" selected; industry 2 gives the same eight designs as the
        // "sports" search, with the new texts in the URLs.
        assertEquals(6, a.industrySpinner.getCount());
        assertEquals("All", a.industrySpinner.getSelectedItem());
        assertEquals("Acme & Co", a.companyEdit.getText().toString());
        select(a.industrySpinner, 2);
        a.companyEdit.setText("Zed");
        a.sloganEdit.setText("Zing");
        a.updateButton.performClick();
        waitPage(a, "15", "1 / 1");
        assertEquals("38", a.thumbIds[7]);
        assertTrue(a.thumbUrls[0].contains("company=Zed&slogan=Zing"));

        // Industry 5 gives all four pages again.
        select(a.industrySpinner, 5);
        a.updateButton.performClick();
        waitPage(a, "1", "1 / 4");
        // A company name of only a space counts as empty and is refused with a toast.
        a.companyEdit.setText(" ");
        a.updateButton.performClick();
        assertEquals("Please Provide Company Name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failingStatusShowsErrorDialog() throws Exception {
        client(3600);
        // The base URL points at a path the server doesn't serve only while the activity is set
        // up; finally restores it even if setup throws, since the system property outlives this
        // test.
        System.setProperty("fenvezo.baseUrl", server.url() + "/gone");
        GalleryActivity a;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                    .putExtra("companyName", "Acme").putExtra("keyword", "").putExtra("keywordStatus", "");
            a = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        } finally {
            System.setProperty("fenvezo.baseUrl", server.url());
        }
        // The failing status shows the generic error alert, and its OK button leads to
        // MainActivity once the looper runs.
        waitUntil(() -> "Some error occurred. Please try again.".equals(alert()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
