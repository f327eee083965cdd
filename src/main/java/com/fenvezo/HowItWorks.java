package com.fenvezo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the three step fragments in their order: A (company name), B, C (company name again).
 */
public class HowItWorks extends AppCompatActivity {
    PrefsManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_works);
        session = new PrefsManager(getApplicationContext());

        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.stepOneContainer, new StepOneFragment())
                    .add(R.id.stepTwoContainer, new StepTwoFragment())
                    .add(R.id.stepThreeContainer, new CompanyNameFragment())
                    .commit();
        }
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
}
