package com.fenvezo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the app's about text, set in the layout, in the app's fonts.
 */
public class AboutActivity extends AppCompatActivity implements ServiceResponseListener {
    PrefsManager session;
    ActivityHelper apiClient = new ActivityHelper(this);
    static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        session = new PrefsManager(getApplicationContext());

        TextView aboutTitle = (TextView) findViewById(R.id.aboutTitle);
        TextView aboutText = (TextView) findViewById(R.id.aboutTxt);
        aboutTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/oxygen_bold.ttf"));
        aboutText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/oxygen_regular.ttf"));
    }

    @Override
    public void onServiceResponse(String output, int httpCode, String serviceName) {
        if (httpCode != 200 && httpCode != 401) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage("Some error occurred. Please try again.");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    startActivity(new Intent(AboutActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
            if (isForeground) {
                builder.create().show();
            }
        }
        apiClient.dismissProgress();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        session.setAppVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        session.setAppVisible(false);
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
    }
}
