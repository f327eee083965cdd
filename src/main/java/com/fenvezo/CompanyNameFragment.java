/*
 * Collects a company name and opens GalleryActivity with it, but only when the name is not blank
 * and a network connection is reported. GalleryActivity also gets three empty extras. onCreateView
 * inflates the layout, binds the views, applies the regular and bold fonts, and attaches the two
 * listeners held in fields. The click listener reads companyNameEdit and networkChecker, so
 * onCreateView must set both before any click arrives. When the name field loses focus, the soft
 * keyboard is hidden.
 */
package com.fenvezo;

import android.content.Context;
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

public class CompanyNameFragment extends android.support.v4.app.Fragment {

    TextView titleTxt, subtitleTxt, hintTxt, stepLabel;
    EditText companyNameEdit;
    Button showGalleryButton;
    ActivityHelper networkChecker;


    /**
     * Hides the keyboard only when focus leaves the field; gaining focus is left to the system.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus==false){
                hideKeyboard(view);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_three, container, false);
        // A new helper is created on each inflation; the click listener uses it to check
        // connectivity before leaving the screen.
        networkChecker = new ActivityHelper(getActivity());

        titleTxt = (TextView) rootView.findViewById(R.id.textView8);
        subtitleTxt = (TextView) rootView.findViewById(R.id.textView9);
        hintTxt = (TextView) rootView.findViewById(R.id.textView10);
        stepLabel = (TextView) rootView.findViewById(R.id.stepC);
        companyNameEdit = (EditText) rootView.findViewById(R.id.companyNameTxt1);
        showGalleryButton = (Button) rootView.findViewById(R.id.showGalleryBtn1);


        Typeface face = Typeface.createFromAsset(inflater.getContext()
                .getAssets(), "fonts/oxygen_regular.ttf");
        titleTxt.setTypeface(face);
        subtitleTxt.setTypeface(face);
        companyNameEdit.setTypeface(face);
        showGalleryButton.setTypeface(face);

        Typeface boldFace = Typeface.createFromAsset(inflater.getContext()
                .getAssets(), "fonts/oxygen_bold.ttf");
        stepLabel.setTypeface(boldFace);
        hintTxt.setTypeface(boldFace);

        // The listener fields are initialised at construction, so they are non-null here even
        // though clickListener is declared below this method.
        showGalleryButton.setOnClickListener(clickListener);
        companyNameEdit.setOnFocusChangeListener(focusListener);


        return rootView;
    }

    public void hideKeyboard(View view) {
        // Hides the keyboard for the window that holds the given view, found through that view's
        // window token.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Trimming means a name made only of spaces, e.g. "   ", counts as empty and is
            // rejected before the network check.
            if(companyNameEdit.getText().toString().trim().equals("")){
                Toast.makeText(getActivity(),"Please Provide Company Name",Toast.LENGTH_SHORT).show();
            }

            else if(!networkChecker.isNetworkAvailable(getContext())){

                Toast.makeText(getActivity(),"Error! No Internet Connection Detected!",Toast.LENGTH_SHORT).show();
            }

            else{

                Intent gotoGallery = new Intent(getActivity(),GalleryActivity.class);
                // The untrimmed text is sent, so leading or trailing spaces reach GalleryActivity
                // as typed.
                gotoGallery.putExtra("companyName",companyNameEdit.getText().toString());
                gotoGallery.putExtra("companySlogan","");
                gotoGallery.putExtra("keyword","");
                gotoGallery.putExtra("keywordStatus","");

                startActivity(gotoGallery);

            }

        }
    };

}
