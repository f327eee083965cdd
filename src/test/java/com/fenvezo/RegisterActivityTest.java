/*
 * Drives registration as reached from the login screen during checkout. register opens
 * LoginActivity with a checkout origin and a download URL, follows its register link, fills every
 * form field and presses register. The success case checks that checkout opens next with the URL
 * carried through, that the user is stored as logged in with the entered email and phone, and that
 * the server answers a request made with the stored id and token. The failure case tries one bad
 * form after another, then a taken email.
 */
package com.fenvezo;

import static com.fenvezo.LoginActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register from LoginActivity's link, logged in, on by prevActivity. */
public class RegisterActivityTest extends AppTest {
    /**
     * Passed in as downloadURL and expected unchanged on the Intent that starts CheckoutActivity.
     */
    static final String URL = "http://127.0.0.1/api/design_studio?design=2&company=A&slogan=B&state=purchased";

    static RegisterActivity register(String email, String password, String again, String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()
                .putExtra("prevActivity", "checkout").putExtra("downloadURL", URL)).setup().get();
        login.findViewById(R.id.registerLink).performClick();
        // Built with the Intent that next returns for the login screen, not a fresh one, so the
        // extras the login screen passed on reach the register screen.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, next(login)).setup().get();
        // Parallel to values: values[i] is typed into ids[i], so both arrays must keep the same
        // order and length of nine.
        int[] ids = {R.id.firstName, R.id.lastName, R.id.email, R.id.password, R.id.confirmPassword,
                R.id.country, R.id.city, R.id.state, R.id.phone};
        String[] values = {"Bo", "Ng", email, password, again, "AU", "Perth", "WA", phone};
        for (int i = 0; i < ids.length; i++) {
            type(a, ids[i], values[i]);
        }
        a.findViewById(R.id.registerBtn).performClick();
        return a;
    }

    @Test
    public void registersLogsInAndGoesOn() throws Exception {
        client();
        // The nano time makes the address new on each run, so the server does not already hold it.
        String email = "r" + System.nanoTime() + "@example.com";
        Intent i = next(register(email, "secret1", "secret1", "555"));
        assertEquals(CheckoutActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(URL, i.getStringExtra("downloadURL"));
        assertEquals(true, prefs().isLoggedIn());
        assertEquals(email, prefs().getUserInfo().get("email"));
        assertEquals("555", prefs().getUserInfo().get("my_phone"));
        // With the stored user id and token, the server returns an empty list of designs in state
        // 0 for the new account.
        assertEquals("[]", http("/api/mydesign", "state=0&user_id=" + prefs().getUserInfo().get("user_id")
                + "&access_token=" + prefs().getTokenAfterLogin().get("token_after_login")));
    }

    @Test
    public void refusesBadFormsAndATakenEmail() throws Exception {
        client();
        String email = user();
        // Each of the first four attempts breaks one rule with the rest valid: empty phone, an
        // address without a domain, a three-character password, then a mismatched confirmation.
        register(email, "secret1", "secret1", "");
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        register("bo@", "secret1", "secret1", "1");
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        register(email, "abc", "abc", "1");
        assertEquals("Password must have at least 5 characters", ShadowToast.getTextOfLatestToast());
        register(email, "secret1", "secret2", "1");
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        // No alert yet, so the four refusals above came from the form checks alone.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        RegisterActivity a = register(email, "secret1", "secret1", "1");
        // ProgressDialog is a subclass of AlertDialog, so the wait skips it and stops only at the
        // dialog that carries the answer.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("The email is already registered",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused email starts no next screen and leaves the user logged out.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(false, prefs().isLoggedIn());
    }
}
