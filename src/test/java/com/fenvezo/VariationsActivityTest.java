/*
 * Tests the variations screen, reached from the gallery's long-press dialog or opened straight
 * with a logo id. The first case waits for the first slot to load, then checks which slots show,
 * that the thumbnail URL carries the slogan and the current access token, that tapping a slot
 * opens the design studio with that design's company, slogan and number, and that back returns to
 * the gallery already running. The second starts with an expired token, checks that it is renewed,
 * then shows that an unknown logo id ends in the error alert.
 */
package com.fenvezo;

import static com.fenvezo.GalleryActivityTest.alert;
import static com.fenvezo.GalleryActivityTest.client;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class VariationsActivityTest extends AppTest {

    /**
     * Looks the slot up by resource name imageView1, imageView2 and so on, so n is the slot's
     * number as named in the layout, starting at 1.
     */
    static ImageView slot(VariationsActivity v, int n) {
        return (ImageView) v.findViewById(v.getResources().getIdentifier("imageView" + n, "id", v.getPackageName()));
    }

    static VariationsActivity variations(String logoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VariationsActivity.class)
                .putExtra("companyName", "Bo").putExtra("companySlogan", "Go").putExtra("logoId", logoId);
        return Robolectric.buildActivity(VariationsActivity.class, intent).setup().get();
    }

    @Test
    public void showsVariantsOpensStudioAndGoesBack() throws Exception {
        client(3600);
        GalleryActivity g = GalleryActivityTest.gallery();
        // Long-pressing the fourth grid item opens the dialog whose variations button starts this
        // screen.
        g.gridView.getChildAt(3).findViewById(R.id.imageView).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.varBtn).performClick();
        VariationsActivity v = Robolectric.buildActivity(VariationsActivity.class,
                shadowOf(g).getNextStartedActivity()).setup().get();
        // Waits for both the tag, the design id as text, and the drawable, so the first image has
        // loaded and not only been assigned.
        waitUntil(() -> "4".equals(slot(v, 1).getTag()) && slot(v, 1).getDrawable() != null);
        assertEquals("36", slot(v, 8).getTag());
        assertEquals(View.VISIBLE, slot(v, 8).getVisibility());
        // Slot 8 is filled and shown while slot 9 stays hidden for this logo.
        assertEquals(View.INVISIBLE, slot(v, 9).getVisibility());
        assertEquals("We build #1", Uri.parse(v.thumbUrl).getQueryParameter("slogan"));
        // The thumbnail URL must carry the token currently in PrefsManager.
        assertEquals(new PrefsManager(v).getAccessToken(), Uri.parse(v.thumbUrl).getQueryParameter("access_token"));

        slot(v, 2).performClick();
        Intent studio = shadowOf(v).getNextStartedActivity();
        assertEquals(DesignStudioActivity.class.getName(), studio.getComponent().getClassName());
        assertEquals("variations", studio.getStringExtra("prevActivity"));
        Uri url = Uri.parse(studio.getStringExtra("studioUrl"));
        // getQueryParameter decodes the value, so the "&" in the company name was encoded and did
        // not split the parameter.
        assertEquals("Acme & Co", url.getQueryParameter("company"));
        assertEquals("We build #1", url.getQueryParameter("slogan"));
        assertEquals("1", url.getQueryParameter("design"));

        v.findViewById(R.id.backBTN).performClick();
        Intent back = shadowOf(v).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), back.getComponent().getClassName());
        // Compared exactly, so back must reuse the gallery on the stack with these two flags and
        // no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
    }

    @Test
    public void refusedTokenIsRenewedAndFailingStatusShowsDialog() throws Exception {
        // A lifetime of 0 leaves an expired token, which the screen must renew before its results
        // load.
        PrefsManager prefs = client(0);
        String expired = prefs.getAccessToken();
        VariationsActivity v = variations("29");
        waitUntil(() -> "35".equals(slot(v, 7).getTag()));
        assertTrue(!expired.equals(prefs.getAccessToken()));
        // For logo 29, slot 7 is filled but slot 8 stays hidden.
        assertEquals(View.INVISIBLE, slot(v, 8).getVisibility());

        // The screen for logo id 999 is not kept; the error alert it raises is the only check.
        variations("999");
        waitUntil(() -> "Some error occurred. Please try again.".equals(alert()));
    }
}
