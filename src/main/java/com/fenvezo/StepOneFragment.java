/*
 * First step of the flow: it inflates a layout with a company-name field and a button, applies the
 * Oxygen fonts and wires two listeners. Leaving the field hides the soft keyboard. Pressing the
 * button checks that the trimmed name is not empty and that a network is available. It then opens
 * GalleryActivity with the name and three empty extras, or shows a toast if either check fails.
 */
package com.fenvezo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class StepOneFragment extends android.support.v4.app.Fragment {

    TextView titleText, subtitleText, stepALabel, descriptionText;
    EditText companyNameInput;
    Button showGalleryButton;
    LayoutInflater lyInflator;
    ActivityHelper actHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_one, container, false);
        // Built from the hosting activity each time the view is created; the click listener uses
        // it for the network check.
        actHelper = new ActivityHelper(getActivity());
        lyInflator = inflater;

        //assign control
        titleText=(TextView)rootView.findViewById(R.id.textView1);
        subtitleText=(TextView)rootView.findViewById(R.id.textView2);
        stepALabel=(TextView)rootView.findViewById(R.id.stepA);
        descriptionText=(TextView)rootView.findViewById(R.id.textView2_2);

        companyNameInput=(EditText) rootView.findViewById(R.id.companyNameTxt);
        showGalleryButton=(Button)rootView.findViewById(R.id.showGalleryBtn);

        // assign font
        Typeface myCustomFont = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/oxygen_regular.ttf");
        titleText.setTypeface(myCustomFont);
        subtitleText.setTypeface(myCustomFont);
        descriptionText.setTypeface(myCustomFont);
        companyNameInput.setTypeface(myCustomFont);
        showGalleryButton.setTypeface(myCustomFont);

        // The bold face goes only to the step label, which sets it apart from the regular text.
        Typeface myStepFont = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/oxygen_bold.ttf");
        stepALabel.setTypeface(myStepFont);


        // Both listeners are fields set up when the fragment is constructed, so they are already
        // non-null here.
        showGalleryButton.setOnClickListener(clickListener);
        companyNameInput.setOnFocusChangeListener(focusListener);


        return rootView;
    }



    View.OnFocusChangeListener focusListener= new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                hideKeyboard(v);
            }
        }
    };


    public void hideKeyboard(View view) {
        // Needs the fragment to be attached, since getActivity supplies the input method service.
        InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Trimming makes whitespace-only input such as "   " count as empty, yet the untrimmed
            // text is what gets sent on.
            if (companyNameInput.getText().toString().trim().equals("")) {
                Toast.makeText(getActivity(), "Please Provide Company Name", Toast.LENGTH_SHORT).show();
            } else {

                if (actHelper.isNetworkAvailable(getContext())) {

                    Intent intent = new Intent(getActivity(), GalleryActivity.class);

                    // Sends the text as typed, surrounding spaces included; only the emptiness
                    // check used the trimmed form.
                    intent.putExtra("companyName", companyNameInput.getText().toString());
                    // GalleryActivity receives slogan, keyword and keywordStatus as empty strings,
                    // not as missing extras.
                    intent.putExtra("companySlogan", "");
                    intent.putExtra("keyword", "");
                    intent.putExtra("keywordStatus", "");

                    startActivity(intent);


                }  else {
                    Toast.makeText(getActivity(), "Error! No Internet Connection Detected!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


}
