/*
 * Inflates the second step's layout and styles its text: four labels use the regular Oxygen font
 * asset and the step label uses the bold one. It holds no listeners or state beyond the view
 * references.
 */
package com.fenvezo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StepTwoFragment extends android.support.v4.app.Fragment {

    TextView titleText, subtitleText, detailText, stepBLabel, descriptionText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager adds the returned view to container
        // itself.
        View rootView= inflater.inflate(R.layout.fragment_two, container, false);

        //assign control
        titleText=(TextView)rootView.findViewById(R.id.textView3);
        subtitleText=(TextView)rootView.findViewById(R.id.textView4);
        detailText=(TextView)rootView.findViewById(R.id.textView6);
        descriptionText=(TextView)rootView.findViewById(R.id.textView7);
        stepBLabel=(TextView)rootView.findViewById(R.id.stepB);

        // assign font
        Typeface myCustomFont = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/oxygen_regular.ttf");

        titleText.setTypeface(myCustomFont);
        subtitleText.setTypeface(myCustomFont);
        detailText.setTypeface(myCustomFont);
        descriptionText.setTypeface(myCustomFont);

        // Each creation reloads both fonts from the assets, since nothing is cached between calls.
        Typeface myStepFont = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/oxygen_bold.ttf");
        stepBLabel.setTypeface(myStepFont);

        return rootView;
    }



}
