/*
 * Tests inappActivity's purchase flow against a stub billing service bound in place of the store
 * app, with users, orders and checkout going through the test server. Each test logs a new user
 * in, creates an order, starts the activity and waits until it launches the purchase request with
 * code 10001. It then feeds a stub answer to onActivityResult. The tests cover an unpaid answer,
 * the purchases-updated broadcast, and a paid answer whose signature check fails. After that
 * failure the purchase listener is called directly to run the checkout, which marks the order
 * paid, writes a Firebase record and opens MyDesignActivity.
 */
package com.fenvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StubBillingStore;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The in-app purchase, and the broadcast that purchases were updated. */
public class InappActivityTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    StubBillingStore store;

    @Before
    public void bindStore() {
        // A new stub per test is bound to the billing intent, so the app's bind reaches this stub
        // and no purchases carry over between tests.
        store = new StubBillingStore(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(StubBillingStore.bindIntent(),
                new ComponentName("com.android.vending", "StubBillingStore"), store);
    }

    /** Registers a user and saves the login as LoginActivity does; returns the user id. */
    static String login(String email, boolean register) throws Exception {
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        // Registering gets a client and a client token, then posts the user with the fixed
        // password; without registering, the saved client is reused just to log in again.
        if (register) {
            JSONObject client = new JSONObject(http("/get_client_info", ""));
            prefs.saveClientInfo(client.getString("client_key"), client.getString("client_secret"));
            prefs.saveAccessToken(new JSONObject(http("/oauth/v2/token", "grant_type=client_credentials&"
                    + clientParams(prefs))).getString("access_token"));
            http("/api/register", "first_name=Ann&last_name=Lee&email=" + email + "&password=secret&country=US"
                    + "&city=Austin&state=TX&phone=555&access_token=" + prefs.getAccessToken());
        }
        // Password grant with the client's credentials; saveLogin stores the tokens and user info,
        // so the user id is read back from prefs.
        LoginActivity.saveLogin(prefs, new JSONObject(http("/oauth/v2/token", "grant_type=password&"
                + clientParams(prefs) + "&username=" + email + "&password=secret")));
        return prefs.getUserInfo().get("user_id");
    }

    static String clientParams(PrefsManager prefs) {
        return "client_id=" + prefs.getClientInfo().get("client_id") + "&client_secret="
                + prefs.getClientInfo().get("client_secret");
    }

    static String userToken() {
        return new PrefsManager(RuntimeEnvironment.getApplication()).getTokenAfterLogin().get("token_after_login");
    }

    /** Starts inappActivity for a new order of the user and waits for its purchase flow. */
    inappActivity startPurchase(String orderId) throws Exception {
        final inappActivity activity = Robolectric.buildActivity(inappActivity.class,
                new Intent(app, inappActivity.class).putExtra("orderId", orderId)).setup().get();
        // The activity's recorded intent-sender request shows that the purchase flow began, with
        // 10001, the code the tests answer on.
        waitUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        return activity;
    }

    String order(String userId) throws Exception {
        // Creates an order for design 1 on the server in the user's name and returns its id.
        return new JSONObject(http("/api/order", "user_id=" + userId + "&design=1&company=Acme&slogan=Best"
                + "&access_token=" + userToken())).getString("order_id");
    }

    static String alertText() {
        // Throws if no dialog has been shown yet, so it is called only after an alert is expected
        // or behind a null check.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void unpaidAnswerShowsTheErrorAlert() throws Exception {
        inappActivity activity = startPurchase(order(login("inapp1@example.com", true)));
        // Without payForNextPurchase the stub's answer is unpaid, and the activity shows the
        // purchase error.
        activity.onActivityResult(10001, Activity.RESULT_OK, store.answer());
        assertTrue(alertText(), alertText().startsWith("Error: Error purchasing: Problem purchasing item."));
    }

    @Test
    public void purchasesUpdatedQueriesTheInventoryAgain() throws Exception {
        final inappActivity activity = startPurchase(order(login("inapp2@example.com", true)));
        activity.onActivityResult(10001, Activity.RESULT_OK, store.answer());
        final ShadowActivity.IntentSenderRequest first = shadowOf(activity).getLastIntentSenderRequest();
        // The broadcast makes the activity query the inventory again, which records a new purchase
        // request; the wait compares it with the first by identity.
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        waitUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != first);
        assertNotSame(first, shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void paidAnswerRefusedThenCheckoutBehindTheCheck() throws Exception {
        final String userId = login("inapp3@example.com", true), orderId = order(userId);
        final inappActivity activity = startPurchase(orderId);
        // The paid answer carries purchase data whose signature doesn't verify, so
        // onActivityResult stops at the check with an alert.
        store.payForNextPurchase();
        Intent paid = store.answer();
        activity.onActivityResult(10001, Activity.RESULT_OK, paid);
        assertTrue(alertText(), alertText().contains("Signature verification failed"));

        // Behind the check: what the purchase listener does with a verified purchase.
        activity.purchaseListener.onPurchaseFinished(new BillingResult(0, "Success"),
                new Purchase(paid.getStringExtra("INAPP_PURCHASE_DATA")));
        // Checkout of the verified purchase finishes the activity and opens MyDesignActivity.
        waitUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyDesignActivity.class.getName(), next.getComponent().getClassName());
        // The order is now listed with state 1; it is the user's only order, so it is the first
        // entry.
        JSONArray purchased = new JSONArray(http("/api/mydesign", "user_id=" + userId + "&state=1&access_token="
                + userToken()));
        assertEquals(orderId, purchased.getJSONObject(0).getString("order_id"));
        final Object[] record = new Object[1];
        // Checkout also writes a transaction under the user's id; the listener takes the first
        // child, the only transaction.
        FirebaseDatabase.getInstance().getReference().child("DM_LogoMaker_PurchasedOrder").child(userId)
                .child("transactions").addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot snapshot) {
                        record[0] = snapshot.getChildren().iterator().next().getValue();
                    }

                    public void onCancelled(DatabaseError error) {
                    }
                });
        waitUntil(() -> record[0] != null);
        Map<?, ?> item = (Map<?, ?>) record[0];
        assertEquals(orderId, item.get("order_id"));
        assertEquals("Success", item.get("payment_status"));
        assertEquals("STUB.1", item.get("payment_key"));

        // An expired login token: refreshed, and the checkout posted again, which answers "already paid".
        server.setTokenLifetime(0);
        login("inapp3@example.com", false);
        server.setTokenLifetime(3600);
        final String expired = userToken();
        final inappActivity again = startPurchase(orderId);
        // Calls checkout directly for the same order, already paid; the activity refreshes the
        // expired token, posts again and shows the server's error.
        again.submitCheckout();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && alertText().startsWith("Error! "));
        assertEquals("Error! Order already paid", alertText());
        // The saved user token has been replaced by the refreshed one.
        assertNotEquals(expired, userToken());
    }
}
