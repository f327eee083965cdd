/*
 * Tests MainActivity started from a launcher intent. On first launch it fetches client info and a
 * token into PrefsManager and adds the additional-stuff item to the drawer. It also signs in to
 * Firebase, starts the instance-ID service and closes its progress dialog. A second launch keeps
 * the stored client and starts no service. Other tests cover the company-name form that starts
 * GalleryActivity, the offline path, and a failing server reached by changing the fenvezo.baseUrl
 * system property.
 */
package com.fenvezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.GridView;

import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
    /**
     * The same application the activities run in, so shadowOf(app) records the activities and
     * services they start.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final PrefsManager prefs = new PrefsManager(app);

    MainActivity launch() {
        // ACTION_MAIN with CATEGORY_LAUNCHER, the intent a home screen sends.
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    Intent showGallery(MainActivity a, String name, String slogan) {
        ((EditText) a.findViewById(R.id.companyNameTxt)).setText(name);
        ((EditText) a.findViewById(R.id.sloganTxt)).setText(slogan);
        // The helper returns the intent from the application shadow, or null when the click
        // started nothing.
        a.findViewById(R.id.showGalleryBtn).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstLaunch() throws Exception {
        MainActivity a = launch();
        // The token is requested with the client's credentials, so once it is present the client
        // info is stored as well.
        waitUntil(() -> prefs.getAccessToken() != null);
        assertNotNull(prefs.getClientInfo().get("client_id"));
        assertNotNull(prefs.getClientInfo().get("client_secret"));
        assertTrue(prefs.getAddStuff());
        assertEquals("Additional Stuff", prefs.getAddTitle());
        NavigationView nav = a.findViewById(R.id.nav_view);
        // The menu item with id 1001 is added after launch, so the test waits for it before
        // reading its title.
        waitUntil(() -> nav.getMenu().findItem(1001) != null);
        assertEquals("Additional Stuff", nav.getMenu().findItem(1001).getTitle());
        // The latest dialog is the launch progress dialog; it must be closed once the requests are
        // done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // Pushing custom_event into the data layer must fire the tag, which logs under the
        // CuteAnimals tag.
        TagManager.getInstance(app).getDataLayer().push("event", "custom_event");
        assertTrue(ShadowLog.getLogsForTag("CuteAnimals").stream().anyMatch(l -> l.msg.contains("custom_tag is fired")));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyInstanceIDListenerService.class.getName(), service.getComponent().getClassName());
        // create() then startCommand() runs the service as the system would, letting it store the
        // token under getGcmRegId.
        Robolectric.buildService(MyInstanceIDListenerService.class, service).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getGcmRegId());

        // a later launch: the stored client is kept (no request holds the progress up), no service
        launch();
        // On the second launch the progress dialog is already closed and no service is started
        // again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void createDesign() throws Exception {
        MainActivity a = launch();
        waitUntil(() -> prefs.getAccessToken() != null);
        Intent gallery = showGallery(a, "Acme", "Best logos");
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Acme", gallery.getStringExtra("companyName"));
        assertEquals("Best logos", gallery.getStringExtra("companySlogan"));
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        GridView grid = g.findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter() != null);
        // The gallery grid holds twelve designs once its adapter is set.
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("Acme", g.companyName);
        assertEquals("Best logos", g.companySlogan);
    }

    @Test
    public void companyNameIsRequiredAndBlankSloganSentEmpty() throws Exception {
        MainActivity a = launch();
        // A name of only spaces is refused like an empty one: a toast, and nothing started.
        assertNull(showGallery(a, "  ", "Best"));
        assertEquals("Please Provide Company Name", ShadowToast.getTextOfLatestToast());
        // A slogan of only spaces arrives as the empty string.
        assertEquals("", showGallery(a, "Acme", "   ").getStringExtra("companySlogan"));
    }

    @Test
    public void noNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = launch();
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("No Internet Connection", alert.getTitle());
        assertNull(shadowOf(app).getNextStartedService());
        // Even with a company name, the button starts nothing while offline.
        assertNull(showGallery(a, "Acme", ""));
        assertEquals("Error! No Internet Connection Detected!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failingStatusShowsErrorDialog() throws Exception {
        // Pointing the base URL at /gone makes the launch requests fail; finally restores it so
        // later tests reach the server.
        System.setProperty("fenvezo.baseUrl", server.url() + "/gone");
        try {
            launch();
        } finally {
            System.setProperty("fenvezo.baseUrl", server.url());
        }
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Some error occurred. Please try again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // After the error no client id was saved.
        assertNull(prefs.getClientInfo().get("client_id"));

        // no server at all: no status and no body, not the body of the request before
        ServerSocket closed = new ServerSocket(0);
        // Port 0 binds a free port; closing it leaves a port with no listener, so the connection
        // is refused.
        closed.close();
        // The task's postRequest is called directly, not run as a task.
        PostRequestTask task = new PostRequestTask(null, "", "clientInfoService");
        assertEquals("", task.postRequest("http://localhost:" + closed.getLocalPort() + "/get_client_info"));
        // With no connection, the body is "" and responseCode stays 0; nothing is left over from
        // the earlier request.
        assertEquals(0, task.responseCode);
    }
}
