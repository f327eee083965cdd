/*
 * Places an order for the design named in the downloadURL extra. When the server answers, the
 * screen shows the amount and a thumbnail and enables Pay, which opens inappActivity with the
 * returned order id. The user id, client credentials and token pair are read from PrefsManager at
 * creation. Every reply returns to onServiceResponse, which tells the replies apart by service
 * name. An expired access token starts a refresh; the new pair is saved and the order is sent
 * again.
 */
package com.fenvezo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders the design of the studio's purchase URL (extra downloadURL) with its company name and
 * slogan, shows it with the amount, and Pay hands the order to inappActivity.
 */
public class CheckoutActivity extends AppCompatActivity implements ServiceResponseListener {
    ActivityHelper apiHelper = new ActivityHelper(this);
    PrefsManager session;
    String userId;
    String accessToken;
    String refreshToken;
    String clientId;
    String clientSecret;
    String design;
    String company;
    String slogan;
    String orderId;
    Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        session = new PrefsManager(getApplicationContext());
        userId = session.getUserInfo().get("user_id");
        HashMap<String, String> client = session.getClientInfo();
        clientId = client.get("client_id");
        clientSecret = client.get("client_secret");
        HashMap<String, String> tokens = session.getTokenAfterLogin();
        accessToken = tokens.get("token_after_login");
        refreshToken = tokens.get("refresh_token");

        // The design, company and slogan are the decoded query parameters of this URL.
        Uri downloadURL = Uri.parse(getIntent().getStringExtra("downloadURL"));
        design = downloadURL.getQueryParameter("design");
        company = downloadURL.getQueryParameter("company");
        slogan = downloadURL.getQueryParameter("slogan");

        LoginActivity.setFont(this, (ViewGroup) findViewById(R.id.form));
        ((TextView) findViewById(R.id.companyTxt)).setText(company);
        ((TextView) findViewById(R.id.sloganTxt)).setText(slogan);
        payButton = (Button) findViewById(R.id.payBtn);
        // Stays disabled until the order reply supplies orderId, so Pay never opens payment
        // without an order.
        payButton.setEnabled(false);
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent inapp = new Intent(CheckoutActivity.this, inappActivity.class);
                inapp.putExtra("orderId", orderId);
                startActivity(inapp);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        order();
    }

    void order() {
        apiHelper.showProgress(this, "Please wait...");
        // The typed values are form-encoded, and the access token travels in the body with the
        // order.
        String params = "user_id=" + userId + "&design=" + LoginActivity.enc(design)
                + "&company=" + LoginActivity.enc(company) + "&slogan=" + LoginActivity.enc(slogan)
                + "&access_token=" + accessToken;
        PostRequestTask task = new PostRequestTask(this, params, "order");
        // Set before execute so the reply reaches onServiceResponse with the service name order.
        task.callback = this;
        task.execute(apiHelper.baseUrl + "/api/order");
    }

    @Override
    public void onServiceResponse(String result, int statusCode, String serviceName) {
        apiHelper.dismissProgress();
        // Replies with 400 or 401 still carry a JSON error body to read; any other non-200 status
        // shows the generic dialog, whose OK leads to the main screen.
        if (statusCode != 200 && statusCode != 400 && statusCode != 401) {
            LoginActivity.showError(this);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("error")) {
                String error = json.getString("error_description");
                // Only this exact description starts a refresh; any other error is shown as an
                // alert, and the order is not sent again.
                if (error.equals("The access token provided has expired.")) {
                    apiHelper.showProgress(this, "Please wait...");
                    // The refresh reply is handled by the refreshToken branch below, which saves
                    // the new pair and calls order again.
                    apiHelper.requestRefreshToken(clientId, clientSecret, refreshToken);
                } else {
                    apiHelper.showAlert(this, "", error);
                }
            } else if (serviceName.equals("refreshToken")) {
                accessToken = json.getString("access_token");
                refreshToken = json.getString("refresh_token");
                // The old pair is cleared before the new one is saved, so later screens read the
                // refreshed tokens.
                session.clearTokenAfterLogin();
                session.saveTokenAfterLogin(accessToken, refreshToken);
                order();
            } else if (serviceName.equals("order")) {
                orderId = json.getString("order_id");
                ((TextView) findViewById(R.id.amountTxt)).setText("Amount: " + json.getString("amount"));
                // The thumbnail is asked for with the same design, company and slogan as the order
                // and the current access token, and it loads into designImage.
                new ThumbnailLoader(apiHelper.baseUrl + "/api/create_thumb?id=" + design + "&company=" + LoginActivity.enc(company)
                        + "&slogan=" + LoginActivity.enc(slogan) + "&access_token=" + accessToken, this)
                        .execute((ImageView) findViewById(R.id.designImage));
                payButton.setEnabled(true);
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON only prints the trace; the progress dialog is already
            // gone and Pay keeps its state.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
