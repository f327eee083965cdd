/*
 * Robolectric tests of three information screens: the about text, the HowItWorks pager, and the
 * additional-stuff list. In HowItWorks, the first and third steps each refuse to go on without a
 * company name and then start GalleryActivity with it. Each row of the additional-stuff list opens
 * its URL in a viewer. Every test builds its activity through the full lifecycle with setup() and
 * reads the outcome from shadows.
 */
package com.fenvezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The drawer's about, how-it-works and additional-stuff screens. */
public class InfoPagesTest extends AppTest {
    @Test
    public void aboutShowsTheAboutText() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView text = about.findViewById(R.id.aboutTxt);
        assertTrue(text.getText().toString().contains("logo"));
    }

    @Test
    public void howItWorksStepsAAndCOpenTheGallery() {
        HowItWorks how = Robolectric.buildActivity(HowItWorks.class).setup().get();
        List<Class<?>> steps = new ArrayList<>();
        for (Fragment f : how.getSupportFragmentManager().getFragments()) {
            steps.add(f.getClass());
        }
        // The fragment manager returns fragments in the order they were added, so this pins both
        // which steps exist and their order.
        assertEquals(Arrays.asList(StepOneFragment.class, StepTwoFragment.class, CompanyNameFragment.class), steps);
        // Each pair is {name field, gallery button}, one for step A and one for step C; both pairs
        // go through the same checks.
        int[][] stepsAC = {{R.id.companyNameTxt, R.id.showGalleryBtn}, {R.id.companyNameTxt1, R.id.showGalleryBtn1}};
        for (int[] step : stepsAC) {
            View button = how.findViewById(step[1]);
            // With the name field still empty, the click must only show a toast; the null started
            // activity proves the check stops the launch.
            button.performClick();
            assertEquals("Please Provide Company Name", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(how).getNextStartedActivity());
            ((TextView) how.findViewById(step[0])).setText("Acme");
            // The second click, after "Acme" is typed, must pass the name on as the companyName
            // extra.
            button.performClick();
            Intent gallery = shadowOf(how).getNextStartedActivity();
            assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
            assertEquals("Acme", gallery.getStringExtra("companyName"));
        }
    }

    @Test
    public void additionalStuffListsTheRecordsAndOpensTheirUrl() throws Exception {
        Additional_Stuff stuff = Robolectric.buildActivity(Additional_Stuff.class).setup().get();
        ListView list = stuff.findViewById(R.id.additionalList);
        // The list fills after setup, so the test waits for exactly three rows before reading one.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // getView(1, null, list) inflates the second row fresh, so no laid-out child views are
        // needed.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Letterheads", ((TextView) row.findViewById(R.id.titleTxt)).getText().toString());
        assertEquals("Every letter in your colours", ((TextView) row.findViewById(R.id.sloganTxt)).getText().toString());
        // Position 1 is the Letterheads record, so its URL on the local server is the one opened
        // with ACTION_VIEW.
        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(stuff).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://localhost/additional/letterheads", open.getDataString());
    }
}
