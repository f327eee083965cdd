/*
 * Hosts a web design studio in a landscape WebView. onCreate reads studioUrl and prevActivity from
 * the launching intent, appends the saved access token and an android origin, and loads the result
 * while the view is hidden. After each page finishes, its HTML is sent back through the HTMLOUT
 * bridge. If that HTML reports an expired or invalid token, a new one is requested with the saved
 * client credentials, and onServiceResponse reloads the studio with it. The WebViewClient shows
 * progress on page start, hides it on finish, and intercepts navigation to route to checkout,
 * login or the previous screen.
 */
package com.fenvezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DesignStudioActivity extends android.app.Activity implements ServiceResponseListener{
    private WebView webView;

    Activity activity;
    int mode;
    PrefsManager session;
    String prevActivity = "";
    ActivityHelper apiClient = new ActivityHelper(this);
    String tokenUrl;
    String clientInfoUrl;
    String accessToken;
    String studioUrlWithToken;
    String studioUrl;
    /**
     * apiClient is already built by its field initialiser when this runs; both URLs end in a
     * question mark so query parameters can be appended.
     */
    public DesignStudioActivity(){
        tokenUrl = apiClient.baseUrl + "/oauth/v2/token?";
        clientInfoUrl = apiClient.baseUrl + "/get_client_info?";
    }

    /**
     * Any code other than 200 or 401 shows a non-cancelable error dialog that leads to
     * MainActivity. Otherwise the output is parsed as JSON, and for the accessToken service the
     * new token is saved and the studio reloaded. A 401 therefore also reaches the JSON parse,
     * where output that is not JSON is only logged.
     */
    @Override
    public void onServiceResponse(String output, int httpCode, String serviceName) {
        System.out.println("oAuth Acccess Token response code: " + httpCode);
        if (httpCode != 200 && httpCode != 401) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage(
                    "Some error occurred. Please try again."
            );
            builder.setCancelable(false);

            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            dialog.cancel();
                            Intent i = new Intent(DesignStudioActivity.this, MainActivity.class);
                            startActivity(i);
                            overridePendingTransition(com.fenvezo.R.anim.left_in, com.fenvezo.R.anim.right_out);
                        }

                    });

            AlertDialog alertDialog = builder.create();
            if (isForeground) {
                alertDialog.show();
            }

        } else {
            try {
                JSONObject tokenObject = new JSONObject(output);
                System.out.println("oAuth Acccess Token response parsed");
                if(serviceName.equals("accessToken")) {

                    System.out.println("examplestudio: inside processFinish accessToken");
                    accessToken = tokenObject.getString("access_token");
                    session.saveAccessToken(accessToken);
                    studioUrlWithToken = "";
                    // Rebuilt from studioUrl rather than the previous full URL, so the old token
                    // is replaced, not stacked: a studioUrl ending in ?id=7 with token abc becomes
                    // ?id=7&access_token=abc&origin=android.
                    studioUrlWithToken  =  studioUrl + "&access_token=" + accessToken + "&origin=android";
                    // WebView methods must run on the UI thread, so the reload is posted there
                    // rather than run on whichever thread delivered the response.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.VISIBLE);
                            webView.loadUrl(studioUrlWithToken);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows a few lines
        // below.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setProgressBarIndeterminate(true);
        setProgressBarVisibility(true);
        mode = 0;
        activity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_design_studio);

        session = new PrefsManager(getApplicationContext());
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras with studioUrl and a non-null prevActivity;
        // getExtras returns null when there are none, and shouldOverrideUrlLoading calls equals on
        // prevActivity.
        studioUrl = extras.getString("studioUrl");
        prevActivity = extras.getString("prevActivity");
        accessToken = session.getAccessToken();
        // Starts with the token saved by an earlier run; if the server rejects it, processHTML
        // sees the error text and fetches a new one.
        studioUrlWithToken  =  studioUrl + "&access_token=" + accessToken + "&origin=android";
        System.out.println("studioUrl: "+studioUrl);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webView = (WebView) findViewById(R.id.DesignStudioView);


        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Exposes an HtmlOutputBridge to page scripts as window.HTMLOUT; onPageFinished calls its
        // processHTML with the page markup.
        webView.addJavascriptInterface(new HtmlOutputBridge(), "HTMLOUT");
        //web settings for app cache
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        System.out.println("Cache path: " + getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setAppCacheEnabled(true);
        // Cached resources are used whenever present, even if stale, and the network is used only
        // when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView wv, String loadUrl) {

                System.out.println("examplestudio: inside onpagefinished");
                Log.d("onPage1Finished", loadUrl);

                // Sends the whole document markup back to Java so processHTML can look for the
                // token error messages.
                wv.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");


                webView.setVisibility(View.VISIBLE);
                //do not close progress dialog if page load on checkout
                if(!loadUrl.contains("state=purchased")){
                    System.out.println("examplestudio: inside onPageFinished if check");
                    apiClient.dismissProgress();
                }

            }

            @Override
            public void onPageStarted(WebView wv, String loadUrl, Bitmap favicon) {
                Log.d("onPage1Started", loadUrl);
                System.out.println("examplestudio: inside onpageStarted");
                super.onPageStarted(wv, loadUrl, favicon);
                // Shown on each page start; it is hidden on finish, on checkout or login
                // navigation, and in onStop.
                apiClient.showProgress(activity,"Please wait...\n\nVisit Us: www.examplestudio.example");

            }

            // Purchase URLs containing state=purchased go to CheckoutActivity when logged in, or
            // to LoginActivity with prevActivity set to checkout, both carrying the URL as
            // downloadURL. Any other URL sends the user to the screen named by prevActivity:
            // gallery, variations or mydesign. Every path returns false, so the WebView still
            // loads the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                System.out.println("url formed: " + url);

                if (url.contains("state=purchased")) {
                    if (session.isLoggedIn()) {
                        System.out.println("This is Checkout: ");
                        System.out.println("examplestudio: inside shouldOverrideUrlLoading checkout");
                        apiClient.dismissProgress();
                        Intent checkout = new Intent(DesignStudioActivity.this, CheckoutActivity.class);
                        System.out.println("downloadURL in studio: "+url);
                        checkout.putExtra("downloadURL", url);
                        checkout.putExtra("prevActivity", prevActivity);
                        startActivity(checkout);
                        DesignStudioActivity.this.finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        System.out.println("examplestudio: inside shouldOverrideUrlLoading login");
                        System.out.println("This is Login: ");
                        apiClient.dismissProgress();
                        Intent login = new Intent(DesignStudioActivity.this, LoginActivity.class);
                        prevActivity = "checkout";
                        login.putExtra("downloadURL", url);
                        login.putExtra("prevActivity", prevActivity);
                        startActivity(login);
                        DesignStudioActivity.this.finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } else if(prevActivity.equals("gallery")) {
                    System.out.println("examplestudio: inside shouldOverrideUrlLoading gallery");
                    Intent gallery = new Intent(DesignStudioActivity.this, GalleryActivity.class);
                    gallery.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(gallery);
                    DesignStudioActivity.this.finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);

                }else if(prevActivity.equals("variations")){
                    System.out.println("examplestudio: inside shouldOverrideUrlLoading variations");
                    Intent variations = new Intent(DesignStudioActivity.this, VariationsActivity.class);
                    variations.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(variations);
                    DesignStudioActivity.this.finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
                else if(prevActivity.equals("mydesign")){
                    System.out.println("examplestudio: inside shouldOverrideUrlLoading myDesign");
                    Intent myDesign = new Intent(DesignStudioActivity.this, MyDesignLargeActivity.class);
                    myDesign.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(myDesign);
                    DesignStudioActivity.this.finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                return false;
            }
        });

        webView.loadUrl(studioUrlWithToken);

        System.out.println("webview invisible..");
        // Kept hidden until onPageFinished, processHTML or a token reload makes it visible.
        webView.setVisibility(View.GONE);

    }

    @Override
    public void onPause() {
        super.onPause();
        session.setAppVisible(false);


    }
    @Override
    protected void onResume() {
        super.onResume();
        session.setAppVisible(true);

    }

    static boolean isForeground = false;

    @Override
    public void onStart() {
        super.onStart();
        isForeground = true;

    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
        // Also dismisses the progress dialog so it does not stay up once the activity is no longer
        // visible.
        apiClient.dismissProgress();
    }

    /**
     * Scales the WebView to fill displayView on every focus change. Each factor is container size
     * divided by WebView size; for example, a 1280-pixel-wide container and a 1024-pixel-wide
     * WebView give scaleX 1.25.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        RelativeLayout displayView = (RelativeLayout) findViewById(R.id.displayView);
        //To get Screen height
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        //Get container Height and Width
        int webViewWidth = displayView.getWidth();
        int webViewHeight = displayView.getHeight();


        //Get Scaling Factor and apply scaling transform
        float scaleX = (float)webViewWidth / webView.getWidth();
        float scaleY = (float)webViewHeight / webView.getHeight();

        webView.setScaleX(scaleX);
        webView.setScaleY(scaleY);
        System.out.println("Screen Res4X: SCALED!!!!!!" );
        System.out.println("Screen Res3X: " + scaleX + " / " + scaleY  + " ///////// " + webView.getWidth() + " / " + webView.getHeight());

        webView.setPadding(0, 0, 0, 0);

    }

    /**
     * Its processHTML method is called from page JavaScript on a WebView background thread, not on
     * the UI thread.
     */
    class HtmlOutputBridge {
        @JavascriptInterface
        public void processHTML(String html) {
            System.out.println("inside processHTML..");
            System.out.println("html in webView:  " + html);

            // Matches the server's token error texts in the page. With both client id and secret
            // saved, a new token is requested and onServiceResponse reloads the page; otherwise
            // the app-launch flag is set and MainActivity is opened fresh.
            if (html.contains("The access token provided has expired.") || html.contains("The access token provided is invalid.")) {
                System.out.println("examplestudio: inside loadListener");
                HashMap<String, String> clientInfo = session.getClientInfo();
                String clientId = clientInfo.get("client_id");
                String clientSecret = clientInfo.get("client_secret");
                if (clientId != null && !clientId.isEmpty() && clientSecret != null && !clientSecret.isEmpty()) {
                    apiClient.requestAccessToken(clientId, clientSecret);
                } else {
                    session.setAppLaunch(true);
                    Intent main = new Intent(DesignStudioActivity.this, MainActivity.class);
                    main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(main);
                }
            }
            System.out.println("webview visible..");
            webView.setVisibility(View.VISIBLE);
        }


    }

}
