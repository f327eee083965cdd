/*
 * Fills an edit form from the user, client and token maps that PrefsManager holds. Save builds a
 * form body from the trimmed, encoded fields and posts it as updateUser. onServiceResponse handles
 * both that reply and a token refresh. An expired access token triggers a refresh, then save()
 * runs again with the new pair. An invalid token logs the user out and closes the screen. A
 * successful update stores the returned user, so later screens read the new details.
 */
package com.fenvezo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged in user's details, editable; Save posts them to /api/update_user and stores the
 * user the server sends back.
 */
public class Myaccount extends AppCompatActivity implements ServiceResponseListener {
    ActivityHelper apiHelper = new ActivityHelper(this);
    PrefsManager session;
    String userId;
    /**
     * Both tokens are replaced after a refresh, so the repeated save() sends the new access token.
     */
    String accessToken;
    String refreshToken;
    String clientId;
    String clientSecret;
    EditText firstNameTxt, lastNameTxt, countryTxt, cityTxt, stateTxt, phoneTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount);
        session = new PrefsManager(getApplicationContext());
        HashMap<String, String> client = session.getClientInfo();
        clientId = client.get("client_id");
        clientSecret = client.get("client_secret");
        HashMap<String, String> tokens = session.getTokenAfterLogin();
        accessToken = tokens.get("token_after_login");
        refreshToken = tokens.get("refresh_token");

        LoginActivity.setFont(this, (ViewGroup) findViewById(R.id.form));
        HashMap<String, String> user = session.getUserInfo();
        userId = user.get("user_id");
        ((TextView) findViewById(R.id.email)).setText(user.get("email"));
        firstNameTxt = show(R.id.firstName, user.get("first_name"));
        lastNameTxt = show(R.id.lastName, user.get("last_name"));
        countryTxt = show(R.id.country, user.get("country"));
        cityTxt = show(R.id.city, user.get("my_city"));
        stateTxt = show(R.id.state, user.get("my_state"));
        phoneTxt = show(R.id.phone, user.get("my_phone"));
        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Fills a field with its stored value and returns it, so save() can read the user's edits
     * later.
     */
    EditText show(int id, String value) {
        EditText field = (EditText) findViewById(id);
        field.setText(value);
        return field;
    }

    /**
     * Trims the text and passes it through LoginActivity.enc before it goes into the form body.
     */
    static String value(EditText field) {
        return LoginActivity.enc(field.getText().toString().trim());
    }

    void save() {
        apiHelper.showProgress(this, "Please wait...");
        // Only the six edited fields go through value(). userId and accessToken are appended
        // exactly as stored.
        String params = "user_id=" + userId + "&first_name=" + value(firstNameTxt) + "&last_name=" + value(lastNameTxt)
                + "&country=" + value(countryTxt) + "&city=" + value(cityTxt) + "&state=" + value(stateTxt)
                + "&phone=" + value(phoneTxt) + "&access_token=" + accessToken;
        PostRequestTask task = new PostRequestTask(this, params, "updateUser");
        // Without this callback, neither the reply nor a later refresh reply would reach
        // onServiceResponse.
        task.callback = this;
        task.execute(apiHelper.baseUrl + "/api/update_user");
    }

    @Override
    public void onServiceResponse(String result, int statusCode, String serviceName) {
        apiHelper.dismissProgress();
        // 400 and 401 are parsed along with 200 because their bodies carry the JSON error fields
        // checked below. Any other status shows the generic error.
        if (statusCode != 200 && statusCode != 400 && statusCode != 401) {
            LoginActivity.showError(this);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("error")) {
                String error = json.getString("error_description");
                // Matches the server's error_description text exactly, so any other wording falls
                // through to the plain alert.
                if (error.equals("The access token provided has expired.")) {
                    apiHelper.showProgress(this, "Please wait...");
                    // The refresh reply comes back to this method under the service name
                    // refreshToken and is handled in the branch below.
                    apiHelper.requestRefreshToken(clientId, clientSecret, refreshToken);
                } else if (error.equals("The access token provided is invalid.")) {
                    session.logout();
                    finish();
                } else {
                    apiHelper.showAlert(this, "", error);
                }
            } else if (serviceName.equals("refreshToken")) {
                accessToken = json.getString("access_token");
                refreshToken = json.getString("refresh_token");
                // Clears the old pair before saving the new one, then runs save() again, so the
                // edits are sent without a second tap.
                session.clearTokenAfterLogin();
                session.saveTokenAfterLogin(accessToken, refreshToken);
                save();
            } else if (serviceName.equals("updateUser")) {
                // Saves the server's copy of the user, so the next visit to this screen shows what
                // the server accepted.
                LoginActivity.saveUser(session, json.getJSONObject("user"));
                Toast.makeText(this, "Your details are saved", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is only logged. The progress dialog has already been
            // dismissed above.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
