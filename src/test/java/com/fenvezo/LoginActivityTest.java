/*
 * Tests LoginActivity against the test HTTP server. The static helpers prepare server state
 * without the UI. client() registers an app client and saves it with a client-credentials token in
 * PrefsManager, and user() registers a fresh account with that token. login() fills and submits
 * the form with a prevActivity extra, and next() waits for and consumes the activity LoginActivity
 * then starts. client() must run before user(), since user() reads the token client() saved.
 */
package com.fenvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, on by prevActivity. Its static helpers set up a client and users for the register and account tests. */
public class LoginActivityTest extends AppTest {
    /**
     * A new PrefsManager on each call; stored values carry across calls through the application
     * context it is built on.
     */
    static PrefsManager prefs() {
        return new PrefsManager(RuntimeEnvironment.getApplication());
    }

    /** What MainActivity's first launch does: a client and its token in PrefsManager; returns the client's form fields. */
    static String client() throws Exception {
        // The reply's client_key and client_secret are saved as the client's id and secret.
        JSONObject c = new JSONObject(http("/get_client_info", ""));
        String id = c.getString("client_key"), secret = c.getString("client_secret");
        prefs().saveClientInfo(id, secret);
        // Kept as form text so a caller can post it again, as the refresh_token grant in
        // logsInAndGoesToMain does.
        String fields = "client_id=" + id + "&client_secret=" + secret;
        // The client-credentials token saved here is the one user() sends with its registration.
        prefs().saveAccessToken(new JSONObject(http("/oauth/v2/token", fields + "&grant_type=client_credentials")).getString("access_token"));
        return fields;
    }

    /** A new account on the server, password "secret1"; returns its email. */
    static String user() throws Exception {
        // System.nanoTime() gives each call a new address, so repeated registrations never reuse
        // an email.
        String email = "u" + System.nanoTime() + "@example.com";
        http("/api/register", "first_name=Ann&last_name=Lee&country=NZ&city=Napier&state=HB&phone=123&password=secret1&email="
                + email + "&access_token=" + prefs().getAccessToken());
        return email;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static LoginActivity login(String prev, String email, String password) {
        // downloadURL is set only when prev is "checkout"; for any other prev the extra is null.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("prevActivity", prev)
                .putExtra("downloadURL", "checkout".equals(prev) ? server.url() + "/api/design_studio?design=3&state=purchased" : null);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        type(a, R.id.email, email);
        type(a, R.id.password, password);
        // The click runs the activity's checks and, if they pass, its request; login() returns at
        // once, without waiting for a reply.
        a.findViewById(R.id.loginBtn).performClick();
        return a;
    }

    static Intent next(Activity a) throws Exception {
        // peek leaves the intent in place, so the following get can return and consume it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void logsInAndGoesToMain() throws Exception {
        String fields = client();
        String email = user();
        LoginActivity a = login("main", email, "secret1");
        // With prevActivity "main", a successful login leads to MainActivity.
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(email, prefs().getUserInfo().get("email"));
        assertEquals("Napier", prefs().getUserInfo().get("my_city"));
        assertEquals(true, prefs().isLoggedIn());
        // the saved pair is the user's: the token opens their designs, the refresh token renews it
        assertEquals("[]", http("/api/mydesign", "state=1&user_id=" + prefs().getUserInfo().get("user_id")
                + "&access_token=" + prefs().getTokenAfterLogin().get("token_after_login")));
        // A refresh grant with the saved refresh token must return an access_token, so that token
        // belongs to the same session.
        assertEquals(true, http("/oauth/v2/token", fields + "&grant_type=refresh_token&refresh_token="
                + prefs().getTokenAfterLogin().get("refresh_token")).contains("access_token"));
    }

    @Test
    public void goesOnToMyDesignsOrCheckout() throws Exception {
        client();
        String email = user();
        Intent i = next(login("mydesign", email, "secret1"));
        assertEquals(MyDesignActivity.class.getName(), i.getComponent().getClassName());
        // A second login in one test works because next() already consumed the first intent;
        // checkout receives prevActivity and downloadURL unchanged.
        i = next(login("checkout", email, "secret1"));
        assertEquals(CheckoutActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("checkout", i.getStringExtra("prevActivity"));
        assertEquals(server.url() + "/api/design_studio?design=3&state=purchased", i.getStringExtra("downloadURL"));
    }

    @Test
    public void refusesBadFormsAndShowsTheServersMessage() throws Exception {
        client();
        String email = user();
        // A malformed email is rejected with a toast before any request is made.
        login("main", "not-an-email", "secret1");
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        login("main", email, "abcd");
        assertEquals("Password must have at least 5 characters", ShadowToast.getTextOfLatestToast());
        // Neither bad form reached the server, so no alert dialog exists yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        LoginActivity b = login("main", email, "wrong1");
        // The progress dialog shown during the request also counts as an alert dialog, so the wait
        // skips it and stops on the error dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("Invalid username and password combination",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(b).getNextStartedActivity());
        // A refused login starts nothing and leaves the logged-in flag false.
        assertEquals(false, prefs().isLoggedIn());
    }
}
