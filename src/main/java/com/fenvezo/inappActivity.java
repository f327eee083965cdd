/*
 * Runs one in-app purchase of a single product and reports it to the backend. onCreate loads
 * session data and the order id, then starts asynchronous billing setup; on success it registers a
 * purchase-update receiver and queries inventory. An already owned unit is consumed, otherwise the
 * purchase flow launches. A completed purchase of the product is consumed too, and each successful
 * consume leads to submitCheckout, which writes a Firebase record and posts the order.
 * onServiceResponse handles the reply: it refreshes an expired token, logs out on an invalid token
 * or client, and opens MyDesignActivity on "Status Changed". Payment fields are static.
 */
package com.fenvezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class inappActivity extends Activity implements ServiceResponseListener, PurchaseReceiver.PurchaseListener {

    /**
     * Field initialisers run in order, so apiHelper exists before the two URLs below are built
     * from its baseUrl.
     */
    ActivityHelper apiHelper= new ActivityHelper(this);
    String checkoutUrl =apiHelper.baseUrl+"/api/checkout?";
    String tokenUrl = apiHelper.baseUrl+"/oauth/v2/token?";

    // The helper object
    BillingHelper billingHelper;

    /**
     * Static, and set in onStart and onStop; the error branch of onServiceResponse shows its
     * dialog only while this is true.
     */
    static boolean isForeground = false;

    AlertDialog.Builder errorDialogBuilder;
    // Provides purchase notification while this app is running
    PurchaseReceiver purchaseReceiver;
    /**
     * Captured at construction and used inside listeners where an Activity is needed, including
     * the isFinishing checks.
     */
    Activity activity =this;
    // IAB product ID
    String logoSku ="com.rightsolution.fenvezo.logo" ;

    // Debug tag, for logging
    static final String TAG = "com.packge.inappbilling";
    private static String defaultValue ="";
    /**
     * These payment fields are static, so their values carry over to a later instance of this
     * activity until overwritten. receipt and receiptSignature stay at the default until
     * onActivityResult sets them.
     */
    private static String userId=defaultValue;
    String accessToken, refreshToken;
    private static String resourceOwner= "IA-Android";
    /**
     * Sent unchanged both as the checkout amount and in the Firebase order record.
     */
    private static String amount="37";
    private static String paymentKey=defaultValue, orderId=defaultValue,deviceId=defaultValue,
            paymentStatus=defaultValue,receipt=defaultValue,receiptSignature=defaultValue;
    String clientId , clientSecret;
    PrefsManager sessionStore;

    /**
     * Left empty, so the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp);
         deviceId= apiHelper.getDeviceInfo(activity);


        // from Session Storage
        sessionStore = new PrefsManager(this.getApplicationContext());

        // If the returned map has no user_id entry, userId is null and is later sent as the text
        // "null".
        userId= sessionStore.getUserInfo().get("user_id");

        HashMap<String, String> clientInfo = sessionStore.getClientInfo();
        clientId = clientInfo.get("client_id");
        clientSecret = clientInfo.get("client_secret");

        HashMap<String, String> tokenInfo = sessionStore.getTokenAfterLogin();
        accessToken   =  tokenInfo.get("token_after_login");
        refreshToken=tokenInfo.get("refresh_token");

        Bundle orderIdBundle = getIntent().getExtras();
        // getExtras() returns null when the intent has no extras, so this screen must be started
        // with an orderId extra.
        orderId=orderIdBundle.getString("orderId");

        ArrayList<String> additionalSkuList = new ArrayList<>();
        additionalSkuList.add(logoSku);

        //InAppBILLING
        Log.d(TAG, "Creating IAB helper.");
        billingHelper = new BillingHelper(this,"YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // starts the setup process. almost immediate, but is asynchronous.
        // You will get a callback to onSetupFinished() when this process is
        // complete.
        Log.d(TAG, "Starting setup.");
        billingHelper.enableDebugLogging(true);
        // Setup is asynchronous; the rest of the purchase chain starts from this callback.
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            public void onSetupFinished(BillingResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    logError("Problem setting up in-app billing: " + result);
                    // On failure nothing is registered or queried, so the user only sees the error
                    // alert.
                    return;
                }

                // Do not proceed if activity was destroyed in the meantime ..or get disposed already
                if (billingHelper == null) return;

                // Register purchase notification receiver
                purchaseReceiver = new PurchaseReceiver(inappActivity.this);
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // Registered only after a successful setup; onDestroy unregisters only when this
                // field is set, matching that condition.
                registerReceiver(purchaseReceiver,filter);

                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // An AsyncInProgressException here is only printed, which stops the flow
                    // without an alert.
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (BillingHelper.AsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
     BillingHelper.QueryInventoryFinishedListener inventoryListener
            = new BillingHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                logError("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");

            // An already owned unit is consumed first, and the consume callback then goes straight
            // to checkout without a new purchase.
            Purchase logoPurchase = inventory.getPurchase(logoSku);
            if (logoPurchase != null && verifyPurchase(logoPurchase)) {
                Log.d(TAG, "We have logo. Consuming it.");
                try {
                    billingHelper.consumeAsync(
                            inventory.getPurchase(logoSku), consumeListener);
                } catch (BillingHelper.AsyncInProgressException e) {e.printStackTrace();
                }
                // Returning here skips the purchase flow; the consume callback takes over.
                return;
            }
            if (billingHelper != null)billingHelper.endAsyncOperation();
            if(!billingHelper.isAsyncInProgress())try {
                // Request code 10001 must match the value onActivityResult checks, or the result
                // is never handed to the helper.
                billingHelper.launchPurchaseFlow(activity, logoSku,10001 ,
                        purchaseListener, "");
            } catch (BillingHelper.AsyncInProgressException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
     BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;

            if (result.isFailure()) {
                logError("Error purchasing: " + result);
                return;
            }

            if (!verifyPurchase(purchase)) {
                logError("Error purchasing. Authenticity verification failed.");
                return;
            }

            // Only a purchase state of 0 goes on to consume and checkout; any other state ends
            // here with no alert.
            if (purchase.getPurchaseState() == 0) {
                //success
                paymentKey=purchase.getPaymentKey();
                paymentStatus="Success";
                // The progress indicator stays up until onServiceResponse or onStop dismisses it.
                apiHelper.showProgress(activity, "Verifying Transaction...");
               Log.d(TAG, "Logo Purchase successful. Now Consume it");
                Log.d(TAG, "Logo Purchase successful. purchase.getPurchaseState()"+purchase);
                Log.d(TAG, "Purchase successful.");

                // A purchase for any other product is never consumed, so checkout is not reached
                // for it.
                if (purchase.getSku().equals(logoSku)) {
                    Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                    try {
                        billingHelper.consumeAsync(purchase, consumeListener);
                    } catch (BillingHelper.AsyncInProgressException e) {
                        logError("Error consuming gas. Another async operation in progress.");
                        return;
                    }
                }
            }
        }
    };
     BillingHelper.OnConsumeFinishedListener consumeListener =
            new BillingHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, BillingResult result) {
                    Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    // if we were disposed of in the meantime, quit.
                    if (billingHelper == null) return;

                    // Checkout starts only after a successful consume; a failed consume is only
                    // logged, with no alert.
                    if (result.isSuccess()) {
                        Log.d(TAG, "Consumption successful. Provisioning."+result);
                        Log.d(TAG, "Consumption successful222. "+purchase.getPaymentKey());
                        onPaymentConfirmed();
                    }
                    else {
                        Log.d(TAG, "Error while consuming: " + result);
                    }
                    Log.d(TAG, "End consumption flow.");
                }
            };

    boolean verifyPurchase(Purchase purchase) {
       // OPTIONAL: the developer payload be used to hold any additional
        //information about the order that may be useful for your application. It will be
        //returned with the purchase information after a purchase request.

        String payload = purchase.getDeveloperPayload();
        // Returns true for every purchase; the payload is read but not compared.
        return true;
    }


    @Override
    public void onPurchasesUpdated() {
        // Received a broadcast notification that the inventory of items has changed

        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            // Called by PurchaseReceiver on a purchases-updated broadcast. It reruns the inventory
            // query, which can consume an owned unit and submit checkout again.
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (BillingHelper.AsyncInProgressException e) {
            logError("Error querying inventory. Another async operation in progress.");
        }
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();

        // very important:
        if (purchaseReceiver != null) {
            unregisterReceiver(purchaseReceiver);
        }

        // very important:
        Log.d(TAG, "Destroying helper.");
        if (billingHelper != null) {
            billingHelper.dispose();
            // Setting the helper to null is what the billingHelper == null checks in the callbacks
            // detect, so results arriving after destruction are ignored.
            billingHelper = null;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Tells the session store whether the app is on screen; onResume sets it back to true.
        sessionStore.setAppVisible(false);
    }


    @Override
    protected void onResume(){
        super.onResume();
        sessionStore.setAppVisible(true);
    }

    // Helper methods
     void logError(String errorMsg) {
        Log.e(TAG, "**** TrivialDrive Error: " + errorMsg);
        showAlert("Error: " + errorMsg);
    }

     void showAlert(String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(message);
        b.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        b.create().show();
    }
    protected void onPaymentConfirmed() {

        // Reads the device id again rather than relying on the value set in onCreate.
        deviceId= apiHelper.getDeviceInfo(activity);
        Log.d(TAG, "inAppPaymentConfirmation CALLED"+deviceId);
        submitCheckout();
    }

    public void submitCheckout(){
        // The body is key=value pairs joined by &. Any field that is still null is sent as the
        // text "null".
        String postParam=
                "user_id="+userId+
                        "&order_id="+orderId+
                        "&resource_owner="+resourceOwner+
                        "&amount="+amount+
                        "&payment_key="+paymentKey+
                        "&device_id="+deviceId+
                        "&payment_status="+paymentStatus+
                        "&receipt="+receipt+
                        "&app_signature="+receiptSignature+
                        "&access_token="+accessToken ;

        // The Firebase record is written before the POST is sent, so it exists even if the request
        // fails.
        saveOrderRecord();

        PostRequestTask task =new PostRequestTask(inappActivity.this, postParam,"inappJSON");
        // The reply comes back to onServiceResponse with the name "inappJSON", which selects the
        // checkout branch there.
        task.callback = (inappActivity) activity;
        task.execute(checkoutUrl);

    }

    void saveOrderRecord(){

        String user_id = sessionStore.getUserInfo().get("user_id");
        // Local time, formatted with the device's default locale and time zone.
        String time = DateFormat.getDateTimeInstance().format(new Date());
        System.out.println("timestamp: " + com.google.firebase.database.ServerValue.TIMESTAMP);
        String deviceId =apiHelper.getDeviceInfo(activity);

        Map<String, Object> orderItem = new HashMap<>();
        String deviceType= "Android";

        orderItem.put("access_token",accessToken);
        orderItem.put("amount",amount);
        orderItem.put("deviceType",deviceType);
        orderItem.put("device_id",deviceId);
        orderItem.put("order_id",orderId);
        orderItem.put("payment_key",paymentKey);
        orderItem.put("payment_status",paymentStatus);
        orderItem.put("resource_owner",resourceOwner);
        orderItem.put("time",time);


        // push() appends each order under a new generated key, e.g.
        // DM_LogoMaker_PurchasedOrder/<user_id>/transactions/<key>, so repeated checkouts add
        // records instead of replacing one.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("DM_LogoMaker_PurchasedOrder").child(user_id).child("transactions").push().setValue(orderItem);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (requestCode == 10001) {
            // Only results with request code 10001 and RESULT_OK reach the helper. Any other
            // result under this code, such as a cancelled flow, is dropped without calling super.
            if (resultCode == Activity.RESULT_OK) {
                if (billingHelper == null) {
                } else if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");

                    data.getIntExtra("RESPONSE_CODE",0);
                    data.getStringExtra("INAPP_PURCHASE_DATA");
                    data.getStringExtra("INAPP_DATA_SIGNATURE");

                    // Kept in static fields so that submitCheckout sends them as receipt and
                    // app_signature.
                    receipt = data.getStringExtra("INAPP_PURCHASE_DATA");
                    receiptSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    Log.d(TAG, "onActivityResult: " + receipt + "  signature:   "+receiptSignature);
                }
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
        // Dismissing here keeps the progress indicator from outliving the visible screen.
        apiHelper.dismissProgress();
    }

    @Override
    public void onServiceResponse(String response, int statusCode, String serviceName) {
        // 400 and 401 bodies are parsed as JSON like 200, so their error fields can be read; any
        // other code shows a generic retry dialog.
        if (statusCode==200 ||statusCode==401 ||statusCode==400  ) {
            try {
                JSONObject oAuthJSON = new JSONObject(response);

                if (serviceName.equals("inappJSON")) {
                if (oAuthJSON.has("error")) {

                    try {
                        String error_description = oAuthJSON.getString("error_description");
                        String error = oAuthJSON.getString("error");
                        // The exact message text decides the action. An expired token triggers a
                        // refresh, and any error that matches none of the checks does nothing
                        // further.
                        if (error_description.equals("The access token provided has expired.")) {

                            // Requests Refresh Token

                            apiHelper.requestRefreshToken(clientId,clientSecret,refreshToken);
                        } else if (error_description.equals("The access token provided is invalid.")) {
                            System.out.println("invalid Token found..");

                            sessionStore.logout();

                        }
                        else if(error.equals("invalid_client")){
                            System.out.println("invalid Token found..");

                            sessionStore.logout();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }  else if (oAuthJSON != null) {
                    try {
                        // A missing res key or any other failure in this block is caught below and
                        // only printed.
                        String res = oAuthJSON.get("res").toString();
                        System.out.println(TAG+"checkoutJSON:"+res+"***"+oAuthJSON);
                        // Only this exact text counts as success. Any other res is shown in an
                        // error dialog whose OK button closes this screen.
                        if (res.equals("Status Changed")) {
                            Log.d(TAG, "checkoutJSON:"+oAuthJSON);



                            Intent j = new Intent(this, MyDesignActivity.class);
                            // CLEAR_TOP removes the activities above an existing MyDesignActivity,
                            // so the purchase screens do not stay on the stack.
                            j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(j);
                            finish();
                            activity.overridePendingTransition(R.anim.right_in,R.anim.left_out);
                        }
                        else{

                            if(!activity.isFinishing()) {
                                errorDialogBuilder = new AlertDialog.Builder(this);
                                errorDialogBuilder.setMessage("Error! "+res);

                                errorDialogBuilder.setCancelable(true);
                                errorDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.cancel();
                                        errorDialogBuilder=null;
                                        finish();

                                    }
                                });
                                AlertDialog dialog = errorDialogBuilder.create();
                                dialog.show();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

                // This check sits outside the inappJSON check; a reply under this name saves both
                // new tokens and resubmits checkout. A reply missing either token throws
                // JSONException, which is caught and printed below.
                if (serviceName.equals("refreshToken")) {
                    String access_token = oAuthJSON.getString("access_token");
                    String refresh_token = oAuthJSON.getString("refresh_token");
                    sessionStore.clearTokenAfterLogin();
                    sessionStore.saveTokenAfterLogin(access_token,refresh_token);

                    accessToken=access_token;
                    refreshToken =refresh_token;
                    // Resubmitting also writes another Firebase record, since submitCheckout calls
                    // saveOrderRecord first.
                    submitCheckout();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A one-element array lets the click listener clear the builder, because a captured
            // local must be effectively final.
            final AlertDialog.Builder[] alert = {new AlertDialog.Builder(this)};
            alert[0].setTitle("");

            alert[0].setMessage("Some error occurred. Please try again.");
            alert[0].setCancelable(false);

            alert[0].setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                    alert[0] = null;
                    // OK opens MainActivity without finishing this activity.
                    Intent main = new Intent(inappActivity.this, MainActivity.class);
                    startActivity(main);
                    overridePendingTransition(R.anim.left_in,R.anim.right_out);
                }
            });

            AlertDialog alertDialog = alert[0].create();
            // Shown only while the activity is started, so no dialog is attached to a stopped
            // screen.
            if(isForeground) alertDialog.show();
        }

        // Runs for every response, including the success path that has already started
        // MyDesignActivity.
        apiHelper.dismissProgress();
    }
}
