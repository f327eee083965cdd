/*
 * Checks the ContactUs and Services screens, each reached through the navigation drawer of the
 * other. fromDrawer fires a drawer item, asserts which activity was requested and builds that
 * activity from the very intent recorded. assertLinks taps the single URLSpan of each listed
 * TextView and checks the ACTION_VIEW it starts. In assertLinks, ids and urls are paired by index,
 * so both lists must be in the same order.
 */
package com.fenvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InfoScreensTest extends AppTest {
    /**
     * Common prefix of every Services link; each expected URL is this prefix plus a path.
     */
    static final String V = "https://www.vendor.example/";

    /** Opens each link as a tap on it would, and checks the page it opens. */
    static void assertLinks(Activity a, int[] ids, String... urls) {
        // urls must have at least as many entries as ids, or urls[k] throws
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < ids.length; k++) {
            TextView v = a.findViewById(ids[k]);
            // The text must be a Spanned holding exactly one URLSpan over its full length, or the
            // cast or the count assertion fails.
            URLSpan[] spans = ((Spanned) v.getText()).getSpans(0, v.length(), URLSpan.class);
            assertEquals(1, spans.length);
            // Calling onClick on the span starts its intent directly, so no touch or layout is
            // needed.
            spans[0].onClick(v);
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[k], view.getDataString());
        }
    }

    /** Picks the drawer item and starts the screen it asks for. */
    static Activity fromDrawer(Activity a, int item, Class<? extends Activity> screen) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // getNextStartedActivity consumes the recorded intent, so a later call sees only
        // activities started after this one.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the recorded intent keeps any extras the drawer action put in it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void contactUsShowsDetailsAndSocialLinks() {
        Activity services = Robolectric.buildActivity(ServicesActivity.class).setup().get();
        Activity contact = fromDrawer(services, R.id.nav_contact_us, ContactUs.class);
        // These four fields only need some text; their content is not checked.
        for (int id : new int[] {R.id.phoneTxt, R.id.addressTxt, R.id.websiteTxt, R.id.timeTxt}) {
            assertTrue(((TextView) contact.findViewById(id)).length() > 0);
        }
        // Each social icon's single link must open exactly the matching profile URL, in this
        // order.
        assertLinks(contact, new int[] {R.id.fbIcon, R.id.twitterIcon, R.id.linkedinIcon, R.id.googleIcon},
                "https://www.facebook.com/ExampleStudio", "https://www.twitter.com/ExampleStudio",
                "https://www.linkedin.com/company/examplestudio", "https://plus.google.com/+Examplestudio");
    }

    @Test
    public void servicesListsTwelveLinks() {
        Activity contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        // Starting from ContactUs tests the drawer in the opposite direction to the test above.
        Activity services = fromDrawer(contact, R.id.nav_services, ServicesActivity.class);
        assertLinks(services, new int[] {R.id.logoService, R.id.bizService, R.id.wedMonogram, R.id.wedInvitation,
                        R.id.socialHeader, R.id.letterHead, R.id.envelop, R.id.email, R.id.flyer, R.id.designPkg,
                        R.id.printing, R.id.customService},
                V + "logo-maker", V + "business-card-design/create", V + "monogram-design/create",
                V + "wedding-card-design/create", V + "social-headers", V + "letter-head", V + "envelope",
                V + "email-signature-design", V + "flyer-design", V + "designPackages", V + "printing",
                V + "custom-design");
    }
}
