/*
 * Shows the about screen with its title in the bold font and its text in the regular one. It keeps
 * the shared visible-app flag in step with the screen: true while the screen is resumed, false
 * once it pauses. The service response callback is here only to satisfy the type; the screen sends
 * no request.
 */
package com.fenvezo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the app's about text, set in the layout, in the app's fonts.
 */
public class AboutActivity extends AppCompatActivity implements ServiceResponseListener {
    PrefsManager session;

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

    /**
     * This screen sends no request; ActivityHelper's callback chain only needs the type.
     */
    @Override
    public void onServiceResponse(String output, int httpCode, String serviceName) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides back to the right, mirroring the right-in, left-out animation that screens here
        // use when they open another screen.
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
        // Cleared on pause so the flag does not stay true after this screen leaves the foreground.
        session.setAppVisible(false);
    }
}
