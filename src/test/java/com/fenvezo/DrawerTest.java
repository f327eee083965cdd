/*
 * Checks the navigation drawer shared by several screens. Each screen is built from an intent
 * carrying the company extras, and the test waits until the drawer menu shows a given item. It
 * then fires menu items and header taps and reads which screen is started next. The fields screen
 * and next carry the current activity and the last started intent between helpers, so drawer()
 * must run before header() or text(), and started() before next is reused. One test covers the
 * logged-out drawer on six screens, the other the logged-in header and logout.
 */
package com.fenvezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DrawerTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    final PrefsManager prefs = new PrefsManager(app);
    /**
     * The screen built last by drawer(); header() and text() look inside it.
     */
    Activity screen;
    /**
     * The intent popped last by started(); the logout check builds the screen it names.
     */
    Intent next;

    /** Starts a drawer screen and waits for its drawer's first layout, which sets the items. */
    Menu drawer(Intent i, int shownItem) throws Exception {
        // Builds whichever activity class the intent names, so one helper serves every drawer
        // screen and also an intent captured by started().
        screen = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        Menu m = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        // The items are set on the drawer's first layout, so this waits for the given item to be
        // visible, then drops every start recorded during setup, so started() sees only starts the
        // test causes.
        waitUntil(() -> m.findItem(shownItem) != null && m.findItem(shownItem).isVisible());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return m;
    }

    Intent intent(Class<?> c) {
        // The extras a drawer screen reads at start, given as empty strings rather than left null.
        return new Intent(app, c).putExtra("companyName", "Acme").putExtra("companySlogan", "")
                .putExtra("keyword", "").putExtra("keywordStatus", "").putExtra("logoId", "1");
    }

    View header(int id) {
        return ((NavigationView) screen.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    String text(int id) {
        return ((TextView) header(id)).getText().toString();
    }

    String opened(Menu m, int item) {
        // Fires the item as a tap would and returns the class started, or null when the item keeps
        // the user on this screen.
        m.performIdentifierAction(item, 0);
        return started();
    }

    /** The screen started last; a screen that the drawer opens clears the ones above its copy. */
    String started() {
        next = shadowOf(app).getNextStartedActivity();
        // Any screen started from the drawer must carry FLAG_ACTIVITY_CLEAR_TOP; null passes, as
        // it means nothing started.
        assertTrue(next == null || (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachItemOpensItsScreenOnEveryDrawerScreen() throws Exception {
        Class<?>[] screens = {MainActivity.class, GalleryActivity.class, VariationsActivity.class,
                ContactUs.class, ServicesActivity.class, MyDesignActivity.class};
        // Parallel arrays: items[i] must open opens[i]. Logged out, mydesign leads to
        // LoginActivity, and 1001 is the remote-config item that opens Additional_Stuff.
        int[] items = {R.id.createDesign, R.id.mydesign, R.id.aboutUs, R.id.nav_services,
                R.id.nav_contact_us, R.id.nav_howItWorks, R.id.nav_login, 1001};
        Class<?>[] opens = {MainActivity.class, LoginActivity.class, AboutActivity.class, ServicesActivity.class,
                ContactUs.class, HowItWorks.class, LoginActivity.class, Additional_Stuff.class};
        // Each screen's own item, which starts nothing when tapped there; 0 matches no item, so on
        // GalleryActivity and VariationsActivity every item starts a screen.
        int[] own = {R.id.createDesign, 0, 0, R.id.nav_contact_us, R.id.nav_services, R.id.mydesign};
        for (int s = 0; s < screens.length; s++) {
            // Waits for item 1001, which comes from remote config or its saved copy, rather than
            // for a built-in item.
            Menu m = drawer(intent(screens[s]), 1001);
            assertEquals(View.GONE, header(R.id.header).getVisibility());
            assertTrue(m.findItem(R.id.nav_login).isVisible());
            assertFalse(m.findItem(R.id.nav_logout).isVisible());
            // MainActivity adds item 1001 from remote config and saves it; the others read it saved
            assertEquals("Additional Stuff", m.findItem(1001).getTitle());
            DrawerLayout layout = screen.findViewById(R.id.drawer_layout);
            if (s == 0) { // MainActivity's "Menu" button opens the drawer
                ArrayList<View> button = new ArrayList<>();
                screen.getWindow().getDecorView().findViewsWithText(button, "Menu", View.FIND_VIEWS_WITH_TEXT);
                button.get(0).performClick();
                // Idling a second lets the opening slide's frames run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                layout.computeScroll(); // as drawing would: the slide has run its time
                assertTrue(layout.isDrawerVisible(GravityCompat.START));
            }
            for (int i = 0; i < items.length; i++) {
                // Expected class, or null for the screen's own item; the message names screen and
                // item index, so a failure shows which pair broke.
                String expected = items[i] == own[s] ? null : opens[i].getName();
                assertEquals(screens[s].getSimpleName() + " item " + i, expected, opened(m, items[i]));
            }
            // After the item taps the drawer must be closed once its closing slide has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            layout.computeScroll();
            assertFalse(layout.isDrawerVisible(GravityCompat.START));
        }
    }

    @Test
    public void headerWhenLoggedInThenLogOut() throws Exception {
        // With the saved extras entry set to false, only MainActivity, which reads remote config
        // itself, shows item 1001, as checked below.
        prefs.saveAddStuff(false, "Extras");
        // A saved user and login tokens make every screen show the header and the logout item.
        prefs.saveUserInfo("7", "ann@mail.example", "ann", "Lee", "NZ", "Auckland", "AKL", "123");
        prefs.saveTokenAfterLogin("token", "refresh");
        Class<?>[] screens = {GalleryActivity.class, VariationsActivity.class, ContactUs.class,
                ServicesActivity.class, MainActivity.class};
        Menu m = null;
        for (Class<?> c : screens) {
            // Waits on the logout item, the sign that the logged-in menu has been set.
            m = drawer(intent(c), R.id.nav_logout);
            assertEquals(View.VISIBLE, header(R.id.header).getVisibility());
            // The initial is the first name's first letter upper-cased ("ann" gives "A"); the name
            // line joins first and last name with a space.
            assertEquals("A", text(R.id.initial));
            assertEquals("ann Lee", text(R.id.userName));
            assertEquals("ann@mail.example", text(R.id.email));
            assertFalse(m.findItem(R.id.nav_login).isVisible());
            assertEquals(c == MainActivity.class, m.findItem(1001) != null);
            // Logged in, mydesign opens MyDesignActivity instead of LoginActivity, and tapping the
            // initial opens the account screen.
            assertEquals(MyDesignActivity.class.getName(), opened(m, R.id.mydesign));
            header(R.id.initial).performClick();
            assertEquals(Myaccount.class.getName(), started());
        }

        // Logout from the last screen built, MainActivity, starts MainActivity again and clears
        // the login: email becomes empty and both tokens null.
        assertEquals(MainActivity.class.getName(), opened(m, R.id.nav_logout));
        assertFalse(prefs.isLoggedIn());
        assertEquals("", prefs.getUserInfo().get("email"));
        assertNull(prefs.getTokenAfterLogin().get("token_after_login"));
        assertNull(prefs.getTokenAfterLogin().get("refresh_token"));
        // Builds the screen that logout started, from the intent kept in next, and checks that it
        // shows the logged-out drawer.
        m = drawer(next, R.id.nav_login);
        assertFalse(m.findItem(R.id.nav_logout).isVisible());
        assertEquals(View.GONE, header(R.id.header).getVisibility());
    }
}
