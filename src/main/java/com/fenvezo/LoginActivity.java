/*
 * Checks the typed email and password, then asks ActivityHelper for a token using the client id
 * and secret from PrefsManager. A good reply saves the token pair and user details, then moves on
 * to the screen the caller asked for. The prevActivity and downloadURL extras pass through
 * unchanged, to RegisterActivity by the register link and to the next screen after login. The
 * static helpers hold the shared save, navigation, error dialog, font and encoding steps.
 */
package com.fenvezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the user in with email and password (grant password), saves the token pair and the user,
 * then opens the screen named by the extra prevActivity. Its static members are shared with
 * RegisterActivity, Myaccount and CheckoutActivity.
 */
public class LoginActivity extends AppCompatActivity implements ServiceResponseListener {
    ActivityHelper apiHelper = new ActivityHelper(this);
    PrefsManager session;
    String prevActivity;
    String downloadURL;
    EditText emailTxt;
    EditText passwordTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        session = new PrefsManager(getApplicationContext());
        // Either extra may be absent; a null prevActivity simply leads to the main screen after
        // login.
        prevActivity = getIntent().getStringExtra("prevActivity");
        downloadURL = getIntent().getStringExtra("downloadURL");

        setFont(this, (ViewGroup) findViewById(R.id.form));
        emailTxt = (EditText) findViewById(R.id.email);
        passwordTxt = (EditText) findViewById(R.id.password);
        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.registerLink).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent register = new Intent(LoginActivity.this, RegisterActivity.class);
                register.putExtra("prevActivity", prevActivity);
                register.putExtra("downloadURL", downloadURL);
                startActivity(register);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    void login() {
        // The email is trimmed, but the password is sent exactly as typed, spaces included.
        String email = emailTxt.getText().toString().trim();
        String password = passwordTxt.getText().toString();
        // The checks stop at the first failure, so only one toast shows, and no request is made
        // unless both checks pass.
        if (!apiHelper.isValidEmail(email)) {
            Toast.makeText(this, "Please enter a valid email", Toast.LENGTH_SHORT).show();
        } else if (!apiHelper.hasMinLength(password)) {
            Toast.makeText(this, "Password must have at least 5 characters", Toast.LENGTH_SHORT).show();
        } else {
            apiHelper.showProgress(this, "Please wait...");
            HashMap<String, String> client = session.getClientInfo();
            // The reply arrives in onServiceResponse, which dismisses the progress dialog shown
            // above.
            apiHelper.requestTokenAfterLogin(client.get("client_id"), client.get("client_secret"), email, password);
        }
    }

    @Override
    public void onServiceResponse(String result, int statusCode, String serviceName) {
        apiHelper.dismissProgress();
        // A 400 or 401 reply carries the server's JSON error, shown as an alert; other non-200
        // codes get the generic dialog.
        if (statusCode != 200 && statusCode != 400 && statusCode != 401) {
            showError(this);
            return;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("error")) {
                apiHelper.showAlert(this, "", json.getString("error_description"));
            } else {
                // Saved before navigating, so the next screen can read the token and the user from
                // PrefsManager.
                saveLogin(session, json);
                openNext(this, prevActivity, downloadURL);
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

    /**
     * Saves the token pair and the user of a password grant reply.
     */
    static void saveLogin(PrefsManager session, JSONObject reply) throws JSONException {
        // The tokens are saved before the user is parsed, so a reply without a user object still
        // stores them before the JSONException reaches the caller.
        session.saveTokenAfterLogin(reply.getString("access_token"), reply.getString("refresh_token"));
        saveUser(session, reply.getJSONObject("user"));
    }

    static void saveUser(PrefsManager session, JSONObject user) throws JSONException {
        // Every field is required: all of them are read before saveUserInfo runs, so one missing
        // key throws and nothing of the user is saved.
        session.saveUserInfo(user.getString("user_id"), user.getString("email"), user.getString("first_name"),
                user.getString("last_name"), user.getString("country"), user.getString("city"),
                user.getString("state"), user.getString("phone"));
    }

    /**
     * Goes on after a login: "mydesign" opens the user's designs, "checkout" the checkout of
     * downloadURL, anything else the main screen.
     */
    static void openNext(Activity activity, String prevActivity, String downloadURL) {
        // For example, prevActivity "checkout" with a downloadURL reopens CheckoutActivity, which
        // then orders that design; null or any other value opens MainActivity.
        Class<?> next = "mydesign".equals(prevActivity) ? MyDesignActivity.class
                : "checkout".equals(prevActivity) ? CheckoutActivity.class : MainActivity.class;
        Intent intent = new Intent(activity, next);
        intent.putExtra("downloadURL", downloadURL);
        intent.putExtra("prevActivity", prevActivity);
        // CLEAR_TOP closes the screens above an existing instance of the target, and finish
        // removes this login screen, so back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * The dialog cannot be dismissed except by OK, which always goes to the main screen.
     */
    static void showError(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setMessage("Some error occurred. Please try again.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                activity.startActivity(new Intent(activity, MainActivity.class));
                activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        // Skipped while the activity is finishing, when its window may already be gone.
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    static void setFont(Activity activity, ViewGroup form) {
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/oxygen_regular.ttf");
        // Only direct children are visited, including buttons and edit fields, which extend
        // TextView; text inside nested layouts keeps its font.
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof TextView) {
                ((TextView) form.getChildAt(i)).setTypeface(face);
            }
        }
    }

    /**
     * Form-encodes a typed value for a request body.
     */
    static String enc(String value) {
        try {
            // Gives the form-body format, with spaces as '+' and reserved characters as percent
            // escapes; for example, "Acme & Co" becomes "Acme+%26+Co".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // value is not expected to run.
            return value;
        }
    }
}
