/*
 * Gathers the helpers the app's activities share: progress and alert dialogs, expand and collapse
 * height animations, input checks, a connectivity check, and three OAuth token requests. Each
 * token request builds a form body and picks a callback by testing the held activity against a
 * fixed list of activity types. It then posts to baseUrl plus "/oauth/v2/token" through
 * PostRequestTask, with a tag that names the request kind. showProgress and dismissProgress share
 * the progressDialog field, so only one progress dialog exists at a time. Both animations run for
 * one millisecond per dp of height.
 */
package com.fenvezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class ActivityHelper {
    /**
     * Set by showProgress and cleared by dismissProgress; while it is non-null, showProgress does
     * nothing.
     */
    ProgressDialog progressDialog;
    Activity activity;
    /**
     * Read once per instance from the system property fenvezo.baseUrl, with a built-in default
     * when the property is unset; every token request posts to this base.
     */
    String baseUrl = System.getProperty("fenvezo.baseUrl", "https://www.brandapp.example");
    public static String accessToken = "";
    public ActivityHelper(Activity activity){
        this.activity= activity;
    }

    /**
     * Uses the activity passed in, not the held one, and returns the string form of what
     * DeviceInfo.getInfo gives.
     */
    public String getDeviceInfo(Activity activity){
        DeviceInfo deviceInfo = new DeviceInfo(activity);
        return deviceInfo.getInfo().toString();
    }

    /**
     * The key of this device's node under DM_LogoMaker: the device id without the characters a
     * database key cannot hold.
     */
    public String generateNodeId(Activity activity){
        // Each of the characters . # $ [ ] is stripped wherever it appears, so a device id
        // "ab.c#1" gives "abc1".
        return new DeviceInfo(activity).getDeviceId().toString().replaceAll("[.#$\\[\\]]", "");
    }

    public void dismissProgress(){
        // Acts only on a dialog that is showing, and nulls the field so the next showProgress
        // builds a fresh dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showProgress(Activity activity, String message){
            // When a dialog already exists the call is ignored, so the message of the first call
            // stays on screen.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                // Not cancelable, so the user cannot close it with the back button; the dialog
                // stays until dismissProgress runs.
                progressDialog.setCancelable(false);
                progressDialog.setMessage(message);
                progressDialog.show();
            }
    }


    public void showAlert(Context c, String title, String message){
        // Held in a one-element array so the anonymous listener, which can only capture final
        // locals, can still clear the slot.
        final AlertDialog.Builder[] builder = {new AlertDialog.Builder(c)};
        builder[0].setTitle(title);
        builder[0].setMessage(message);
        builder[0].setCancelable(true);
        builder[0].setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                builder[0] = null;
            }
        });
        AlertDialog alertDialog = builder[0].create();
        alertDialog.show();

    }

    public  void expand(final View view) {
        // The measured height taken here, before the height is forced to 1 px, is the height the
        // animation grows to: the parent's width, as MATCH_PARENT gives it, and a height that
        // wraps the content.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // For example, content that wraps to 300 px gives a target of 300.
        final int targtetHeight = view.getMeasuredHeight();

        // The view starts at 1 px before it is made visible, so it appears from collapsed rather
        // than at full height.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Before the last frame the height is the target times the fraction done, so 300
                // px at 0.5 gives 150. The last frame switches to WRAP_CONTENT so later content
                // changes still resize the view.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targtetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(targtetHeight / view.getContext().getResources().getDisplayMetrics().density));
        // A 300 px target on a density-2 screen runs for 150 ms; a target under one dp truncates
        // to 0 ms.
        view.startAnimation(a);
    }


    /**
     * Sends a refresh_token grant tagged "refreshToken"; the values are joined into the body as
     * given, without form encoding.
     */
    public void requestRefreshToken(String clientId, String secretKey,String refreshToken){
        PostRequestTask task = new PostRequestTask(activity,"client_id="+clientId+"&grant_type=refresh_token&client_secret="+secretKey+"&refresh_token="+refreshToken,"refreshToken");
        // The first matching type in this chain becomes the callback; for any other activity the
        // callback is not assigned here.
        if(activity instanceof GalleryActivity){
            task.callback = (GalleryActivity)activity;
        }else if(activity instanceof MainActivity){
            task.callback = (MainActivity)activity;
        }else if(activity instanceof AboutActivity){
            task.callback = (AboutActivity)activity;
        }else if(activity instanceof DesignStudioActivity){
            task.callback = (DesignStudioActivity)activity;
        }else if(activity instanceof LoginActivity){
            task.callback = (LoginActivity)activity;
        }else if(activity instanceof RegisterActivity){
            task.callback = (RegisterActivity)activity;
        }else if(activity instanceof CheckoutActivity){
            task.callback = (CheckoutActivity)activity;
        }
        else if(activity instanceof inappActivity){
            task.callback = (inappActivity)activity;
        }
        else if(activity instanceof Myaccount){
            task.callback = (Myaccount)activity;
        }
        else if(activity instanceof MyDesignActivity){
            task.callback = (MyDesignActivity)activity;
        }
        else if(activity instanceof MyDesignLargeActivity){
            task.callback = (MyDesignLargeActivity)activity;
        }
        else if(activity instanceof VariationsActivity){
            task.callback = (VariationsActivity)activity;
        }
        task.execute(baseUrl+"/oauth/v2/token");
    }

    /**
     * Sends a password grant tagged "tokenAfterLogin". Only username and password pass through
     * encodeFormValue, so "a&b" is sent as "a%26b" and cannot split the body.
     */
    public void requestTokenAfterLogin(String clientId, String secretKey, String username, String password){
        PostRequestTask task = new PostRequestTask(activity,"client_id="+clientId+"&grant_type=password&client_secret="+secretKey+"&username="+encodeFormValue(username)+"&password="+encodeFormValue(password),"tokenAfterLogin");
        if(activity instanceof GalleryActivity){
            task.callback = (GalleryActivity)activity;
        }else if(activity instanceof MainActivity){
            task.callback = (MainActivity)activity;
        }else if(activity instanceof AboutActivity){
            task.callback = (AboutActivity)activity;
        }else if(activity instanceof DesignStudioActivity){
            task.callback = (DesignStudioActivity)activity;
        }else if(activity instanceof LoginActivity){
            task.callback = (LoginActivity)activity;
        }else if(activity instanceof RegisterActivity){
            task.callback = (RegisterActivity)activity;
        }else if(activity instanceof CheckoutActivity){
            task.callback = (CheckoutActivity)activity;
        }
        else if(activity instanceof inappActivity){
            task.callback = (inappActivity)activity;
        }
        else if(activity instanceof Myaccount){
            task.callback = (Myaccount)activity;
        }
        else if(activity instanceof MyDesignActivity){
            task.callback = (MyDesignActivity)activity;
        }
        else if(activity instanceof MyDesignLargeActivity){
            task.callback = (MyDesignLargeActivity)activity;
        }
        else if(activity instanceof VariationsActivity){
            task.callback = (VariationsActivity)activity;
        }
        task.execute(baseUrl+"/oauth/v2/token");
    }

    // Form-encodes a user-supplied value so it cannot alter the request body or a query string
    static String encodeFormValue(String value) {
        try {
            // Form encoding turns a space into "+", and String.valueOf makes a null value the text
            // "null".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback returns the raw text.
            return String.valueOf(value);
        }
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false; a network that is still connecting counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public boolean isValidEmail(String input) {
        String regexPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return Pattern.compile(regexPattern).matcher(input).matches();
    }



    public boolean isLongerThan(String stringValue, Integer lengthValue) {
        // The length must be strictly greater, so "abc" against 3 gives false; a null string gives
        // false.
        return stringValue != null && stringValue.length() > lengthValue;
    }

    public boolean isEqual(String stringValue1, String stringValue2) {
        // The first argument must not be null; a null second argument gives false.
        return stringValue1.equals(stringValue2);
    }

    public boolean hasMinLength(String input) {
        // Needs five or more characters: "abcd" fails and "abcde" passes; null fails.
        return input != null && input.length() > 4;
    }




    public void collapse(final View v) {
        // Starts from the last measured height, so the view must already have been laid out; an
        // unmeasured view gives 0 and a 0 ms animation.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view becomes GONE, and its layout height keeps the last
                // value set; expand later overwrites that height.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Height shrinks linearly, so 200 px at 0.25 gives 200 - 50 = 150.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Same rule as expand: one millisecond per dp of starting height.
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }





    /**
     * Sends a client_credentials grant tagged "accessToken", carrying only the client id and
     * secret.
     */
    public void requestAccessToken(String clientId, String secretKey){
        PostRequestTask task = new PostRequestTask(activity,"client_id="+clientId+"&grant_type=client_credentials&client_secret="+secretKey,"accessToken");
        if(activity instanceof GalleryActivity){
            task.callback = (GalleryActivity)activity;
        }else if(activity instanceof MainActivity){
            task.callback = (MainActivity)activity;
        }else if(activity instanceof AboutActivity){
            task.callback = (AboutActivity)activity;
        }else if(activity instanceof DesignStudioActivity){
            task.callback = (DesignStudioActivity)activity;
        }else if(activity instanceof LoginActivity){
            task.callback = (LoginActivity)activity;
        }else if(activity instanceof RegisterActivity){
            task.callback = (RegisterActivity)activity;
        }else if(activity instanceof CheckoutActivity){
            task.callback = (CheckoutActivity)activity;
        }
        else if(activity instanceof inappActivity){
            task.callback = (inappActivity)activity;
        }
        else if(activity instanceof Myaccount){
            task.callback = (Myaccount)activity;
        }
        else if(activity instanceof MyDesignActivity){
            task.callback = (MyDesignActivity)activity;
        }
        else if(activity instanceof MyDesignLargeActivity){
            task.callback = (MyDesignLargeActivity)activity;
        }
        else if(activity instanceof VariationsActivity){
            task.callback = (VariationsActivity)activity;
        }
        task.execute(baseUrl+"/oauth/v2/token");
    }
}
