/*
 * Reads the nine form fields into strings and validates them in a fixed order. Only when every
 * check passes does it post the registration. On success, it reuses the same email and password to
 * request a login token. That reply is stored through LoginActivity.saveLogin, and
 * LoginActivity.openNext continues with the prevActivity and downloadURL extras this screen was
 * started with. Each reply reaches onServiceResponse, which tells the steps apart by serviceName.
 */
package com.fenvezo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes an account (POST /api/register with the client token), then logs in with it as
 * LoginActivity does and goes on by the extra prevActivity.
 */
public class RegisterActivity extends AppCompatActivity implements ServiceResponseListener {
    ActivityHelper apiHelper = new ActivityHelper(this);
    PrefsManager session;
    String prevActivity;
    /**
     * Kept only to be handed on to LoginActivity.openNext after the login succeeds.
     */
    String downloadURL;
    String clientId;
    String clientSecret;
    EditText[] fields;
    String firstName, lastName, email, password, country, city, state, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        session = new PrefsManager(getApplicationContext());
        prevActivity = getIntent().getStringExtra("prevActivity");
        downloadURL = getIntent().getStringExtra("downloadURL");
        HashMap<String, String> client = session.getClientInfo();
        clientId = client.get("client_id");
        clientSecret = client.get("client_secret");

        LoginActivity.setFont(this, (ViewGroup) findViewById(R.id.form));
        // The array order fixes the indices check() uses: 0 to 2 are names and email, 3 is
        // password, 4 is the confirmation and 5 to 8 are address and phone.
        int[] ids = {R.id.firstName, R.id.lastName, R.id.email, R.id.password, R.id.confirmPassword,
                R.id.country, R.id.city, R.id.state, R.id.phone};
        fields = new EditText[ids.length];
        for (int i = 0; i < ids.length; i++) {
            fields[i] = (EditText) findViewById(ids[i]);
        }
        findViewById(R.id.registerBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                check();
            }
        });
    }

    String text(int i) {
        return fields[i].getText().toString().trim();
    }

    void check() {
        firstName = text(0);
        lastName = text(1);
        email = text(2);
        // The password is not trimmed, unlike the other fields, so leading or trailing spaces
        // count. It is compared with the untrimmed confirmation field.
        password = fields[3].getText().toString();
        country = text(5);
        city = text(6);
        state = text(7);
        phone = text(8);
        boolean filled = true;
        // Email and password are left out here because they have their own checks below. Once one
        // value fails, &= keeps filled false.
        for (String value : new String[]{firstName, lastName, country, city, state, phone}) {
            filled &= apiHelper.isLongerThan(value, 0);
        }
        // Only the first failing check shows its message. For example, an empty city with a bad
        // email reports only the missing fields.
        if (!filled) {
            Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
        } else if (!apiHelper.isValidEmail(email)) {
            Toast.makeText(this, "Please enter a valid email", Toast.LENGTH_SHORT).show();
        } else if (!apiHelper.hasMinLength(password)) {
            Toast.makeText(this, "Password must have at least 5 characters", Toast.LENGTH_SHORT).show();
        } else if (!apiHelper.isEqual(password, fields[4].getText().toString())) {
            Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show();
        } else {
            register();
        }
    }

    void register() {
        apiHelper.showProgress(this, "Please wait...");
        // Every value the user typed passes through LoginActivity.enc. The access token is
        // appended as PrefsManager returns it.
        String params = "first_name=" + LoginActivity.enc(firstName) + "&last_name=" + LoginActivity.enc(lastName)
                + "&email=" + LoginActivity.enc(email) + "&password=" + LoginActivity.enc(password)
                + "&country=" + LoginActivity.enc(country) + "&city=" + LoginActivity.enc(city)
                + "&state=" + LoginActivity.enc(state) + "&phone=" + LoginActivity.enc(phone)
                + "&access_token=" + session.getAccessToken();
        PostRequestTask task = new PostRequestTask(this, params, "register");
        task.callback = this;
        task.execute(apiHelper.baseUrl + "/api/register");
    }

    @Override
    public void onServiceResponse(String result, int statusCode, String serviceName) {
        apiHelper.dismissProgress();
        // 400 and 401 bodies hold JSON errors and are parsed. Any other non-200 status shows the
        // generic error.
        if (statusCode != 200 && statusCode != 400 && statusCode != 401) {
            LoginActivity.showError(this);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("error")) {
                // Every error, whether from registration or from the login that follows it, is
                // shown as an alert. No token refresh is tried here.
                apiHelper.showAlert(this, "", json.getString("error_description"));
            } else if (serviceName.equals("register")) {
                apiHelper.showProgress(this, "Please wait...");
                // The email and password kept by check() log the new account in. The reply returns
                // under the service name tokenAfterLogin.
                apiHelper.requestTokenAfterLogin(clientId, clientSecret, email, password);
            } else if (serviceName.equals("tokenAfterLogin")) {
                LoginActivity.saveLogin(session, json);
                // Leaves for the screen named by prevActivity, passing on the downloadURL received
                // when this screen started.
                LoginActivity.openNext(this, prevActivity, downloadURL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
