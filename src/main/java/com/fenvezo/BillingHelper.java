/*
 * Wraps the store's in-app billing service for version 3 one-time "inapp" items. startSetup binds
 * the service and reports support; inventory queries, purchases and consumption then go through
 * the bound service. Only one operation may run at a time: startAsyncOperation sets a flag,
 * endAsyncOperation clears it, and a second start throws AsyncInProgressException. Inventory reads
 * and consumption run in an AsyncTask, while a purchase launches an activity whose result the
 * caller must pass back through handleActivityResult.
 */
package com.fenvezo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * In-app billing through the Play Store's billing service, version 3, "inapp" items. Inventory
 * queries and consumption run off the UI thread; every listener is called on the UI thread.
 * A purchase counts only when its signature verifies against the app's base64 RSA public key.
 */
public class BillingHelper {
    static final String TAG = "BillingHelper";
    static final int API_VERSION = 3;
    static final String ITEM_TYPE = "inapp";

    // Billing service response codes, and the helper's own failures
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes are negative, so they stay apart from the service's codes, which are
     * zero or positive.
     */
    static final int HELPER_REMOTE_EXCEPTION = -1001;
    static final int HELPER_BAD_RESPONSE = -1002;
    static final int HELPER_VERIFICATION_FAILED = -1003;
    static final int HELPER_SEND_INTENT_FAILED = -1004;
    static final int HELPER_USER_CANCELLED = -1005;

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /** Thrown when an operation is started while another one is still running. */
    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) { super(message); }
    }

    /**
     * The application context, so that holding the helper does not keep a caller's activity alive.
     */
    Context context;
    String base64PublicKey;
    /**
     * bound records whether bindService succeeded, so that dispose unbinds only then;
     * asyncInProgress and asyncOperation describe the one running operation for the guard and its
     * messages.
     */
    boolean debugLog, bound, asyncInProgress;
    String asyncOperation = "";
    IInAppBillingService service;
    ServiceConnection connection;
    /**
     * Set only when a buy intent is actually launched; handleActivityResult matches incoming
     * results against this code and listener.
     */
    int purchaseRequestCode;
    OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) { debugLog = enable; }

    void debug(String msg) { if (debugLog) Log.d(TAG, msg); }

    /** Binds the billing service; the listener hears whether version 3 "inapp" billing is supported. */
    public void startSetup(final OnSetupFinishedListener listener) {
        // The listener is answered later, from onServiceConnected, unless bindService fails
        // outright below.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // Asks whether version 3 billing of inapp items is supported for this package;
                    // any code other than 0 reaches the listener as the failure code.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
                    listener.onSetupFinished(response == BILLING_RESPONSE_RESULT_OK
                            ? new BillingResult(response, "Setup successful.")
                            : new BillingResult(response, "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(HELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                debug("Billing service disconnected.");
                // Once cleared, later queries and consumption report billing unavailable, and a
                // purchase reports a remote exception.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package limits the bind to the store app's billing service instead of
        // whichever app answers the action.
        intent.setPackage("com.android.vending");
        // When bindService returns false, the listener is answered at once here with billing
        // unavailable.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        // Unbinds only after a successful bind; a second dispose does nothing more, because bound
        // is then false.
        if (bound) context.unbindService(connection);
        bound = false;
        service = null;
        connection = null;
        purchaseListener = null;
    }

    public boolean isAsyncInProgress() { return asyncInProgress; }

    /**
     * Throws rather than queueing, so the caller must wait for the running operation's callback,
     * or check isAsyncInProgress, before starting another.
     */
    void startAsyncOperation(String operation) throws AsyncInProgressException {
        if (asyncInProgress) throw new AsyncInProgressException("Can't start async operation (" + operation
                + ") because another async operation (" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
        asyncInProgress = true;
        debug("Starting async operation: " + operation);
    }

    /**
     * Each completion path calls this just before its listener, so a listener may start the next
     * operation itself.
     */
    public void endAsyncOperation() {
        debug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    /** Reads the purchases the user owns; each must verify, else the query fails. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws AsyncInProgressException {
        startAsyncOperation("refresh inventory");
        // Captured on the calling thread, so the background work keeps one service reference even
        // if onServiceDisconnected clears the field meanwhile.
        final IInAppBillingService s = service;
        new AsyncTask<Void, Void, BillingResult>() {
            // Handed to the listener even on failure; it then holds only the purchases added
            // before the failure.
            Inventory inventory = new Inventory();

            @Override
            protected BillingResult doInBackground(Void... params) {
                if (s == null) return new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service is not connected.");
                try {
                    String continuationToken = null;
                    // Pages through owned items: each reply may carry a continuation token, which
                    // is passed to the next call until it comes back empty or absent. For example,
                    // pages of 3 and 2 purchases give 5 entries, or fewer if skus repeat, since
                    // Inventory keys by sku.
                    do {
                        Bundle owned = s.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE,
                                continuationToken);
                        int response = responseCode(owned);
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            return new BillingResult(response, "Error refreshing inventory (querying owned items).");
                        }
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // Data and signatures are paired by index, so two lists of different
                        // lengths cannot be matched and the whole query fails.
                        if (data == null || signatures == null || data.size() != signatures.size()) {
                            return new BillingResult(HELPER_BAD_RESPONSE, "Bad response from the billing service.");
                        }
                        for (int i = 0; i < data.size(); i++) {
                            // Parsed before verifying so the failure message can name the sku; a
                            // JSON error here ends the query with a bad response.
                            Purchase purchase = new Purchase(data.get(i));
                            // A single unverified purchase fails the whole query; purchases
                            // already added stay in the inventory given to the listener.
                            if (!verifySignature(data.get(i), signatures.get(i))) {
                                return new BillingResult(HELPER_VERIFICATION_FAILED,
                                        "Signature verification failed for sku " + purchase.getSku());
                            }
                            inventory.addPurchase(purchase);
                        }
                        continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (!TextUtils.isEmpty(continuationToken));
                    return new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                } catch (RemoteException e) {
                    return new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    return new BillingResult(HELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
            }

            @Override
            protected void onPostExecute(BillingResult result) {
                endAsyncOperation();
                listener.onQueryInventoryFinished(result, inventory);
            }
        }.execute();
    }

    /** Opens the store's purchase screen; the outcome arrives through handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData)
            throws AsyncInProgressException {
        startAsyncOperation("launchPurchaseFlow");
        BillingResult failure;
        try {
            // Thrown so that a missing service takes the same path as a failed remote call.
            if (service == null) throw new RemoteException("Billing service is not connected.");
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE,
                    extraData);
            int response = responseCode(buyIntentBundle);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Either a code other than 0 or a missing buy intent ends the flow without opening any
            // screen.
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                failure = new BillingResult(response, "Unable to buy item.");
            } else {
                // Stored before launching so handleActivityResult can recognise the result; the
                // operation stays in progress until that result arrives.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                debug("Launching buy intent for " + sku + ". Request code: " + requestCode);
                // The result comes back to the activity's onActivityResult with this requestCode,
                // and the activity must pass it on to handleActivityResult.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            failure = new BillingResult(HELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow.");
        }
        endAsyncOperation();
        listener.onPurchaseFinished(failure, null);
    }

    /**
     * Hands the purchase screen's result to the purchase listener. Returns false when the request code
     * is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving when no purchase is pending, are left for
        // the caller to handle.
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        // The listener is taken and cleared first, so one purchase cannot be reported twice, and
        // the operation ends before any branch reports.
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        endAsyncOperation();

        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int response = responseCode(data.getExtras());
        // Any activity result other than RESULT_OK is reported as a user cancel, whatever code the
        // bundle carries.
        if (resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(HELPER_USER_CANCELLED, "User canceled."), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                Purchase purchase = new Purchase(purchaseData == null ? "" : purchaseData);
                // On a failed check the parsed purchase is still passed along with the failure
                // code, so a listener must check the result and not just whether the purchase is
                // non-null.
                if (!verifySignature(purchaseData, signature)) {
                    listener.onPurchaseFinished(new BillingResult(HELPER_VERIFICATION_FAILED,
                            "Signature verification failed for sku " + purchase.getSku()), purchase);
                } else {
                    listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /** Consumes an owned purchase so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws AsyncInProgressException {
        startAsyncOperation("consume");
        final IInAppBillingService s = service;
        new AsyncTask<Void, Void, BillingResult>() {
            @Override
            protected BillingResult doInBackground(Void... params) {
                // Checked before the service: a purchase with no token fails with a bad response
                // and no remote call is made.
                if (TextUtils.isEmpty(purchase.getToken())) {
                    return new BillingResult(HELPER_BAD_RESPONSE, "PurchaseInfo is missing token for sku " + purchase.getSku());
                }
                if (s == null) return new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service is not connected.");
                try {
                    // After a successful consume the item is no longer owned, so it drops out of
                    // later inventory queries and can be bought again.
                    int response = s.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    return response == BILLING_RESPONSE_RESULT_OK
                            ? new BillingResult(response, "Successful consume of sku " + purchase.getSku())
                            : new BillingResult(response, "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    return new BillingResult(HELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
            }

            @Override
            protected void onPostExecute(BillingResult result) {
                endAsyncOperation();
                listener.onConsumeFinished(purchase, result);
            }
        }.execute();
    }

    /** The response code of a billing reply: absent means OK; it may come as an Integer or a Long. */
    static int responseCode(Bundle bundle) {
        // A null bundle counts the same as a missing code; for example, a Long 7 gives 7, and a
        // String value gives -1002.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Number) return ((Number) code).intValue();
        return HELPER_BAD_RESPONSE;
    }

    /** True when signature (base64) is the SHA1withRSA signature of data by the app's public key. */
    boolean verifySignature(String data, String signature) {
        // Empty data or an empty signature never verifies, so such a reply is rejected rather than
        // passed on unchecked.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) return false;
        try {
            // The key is decoded and parsed on every call; a malformed key raises
            // IllegalArgumentException or a key spec error, and both are caught below as a failed
            // check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the purchase JSON as received, so it
            // is checked on the original string, not on a reformatted copy.
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
