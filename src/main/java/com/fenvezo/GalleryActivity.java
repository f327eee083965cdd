/*
 * Shows a paged grid of design thumbnails loaded from a server, with a navigation drawer, a search
 * box and an edit panel for company name, slogan and industry. onCreate reads the company, slogan
 * and filter from the intent extras and calls loadGalleryPage, whose reply reaches
 * onServiceResponse as "gallery"; that branch builds thumbnail URLs, fills the grid and then calls
 * loadTotalLogos, whose "totalLogos" reply sets pageCount and the paging label. A reply that
 * carries an "error" key triggers a token request, and the "accessToken" reply repeats whichever
 * request lastRequestType names. The shared keyword and keywordStatus fields, set by search and by
 * the industry spinner, choose between a category filter, a keyword filter and no filter in both
 * request builders.
 */
package com.fenvezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each PostRequestTask it starts names this activity as its callback, so every server reply comes
 * back through onServiceResponse. It also handles taps on the drawer items.
 */
public class GalleryActivity extends android.support.v7.app.AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        ServiceResponseListener {

        /**
         * Count of items in the latest gallery reply, not the overall total. It sizes thumbUrls
         * and thumbIds and bounds the loop that reads the reply's numbered entries. Being static,
         * it is shared by every instance of this class.
         */
        public static Integer totalCount = null;
        /**
         * Set true in onStart and false in onStop. The error dialog in onServiceResponse is shown
         * only while it is true, so no dialog is opened for a stopped screen. Static, so it is
         * shared across instances.
         */
        static boolean isActivityStarted = false;
        RelativeLayout mainBackground;
        DesignGridAdapter thumbAdapter;
        GridView gridView;
        View bottomBar;
        /**
         * Parallel arrays: index i of thumbUrls and index i of thumbIds describe the same reply
         * entry. An entry whose id is "0" is stored as an empty string in both arrays.
         */
        String[] thumbUrls;
        String[] thumbIds;
        String clientId, clientSecret;
        PrefsManager sessionManager;
        MenuItem searchMenuItem;
        SearchView searchView;
        EditText companyEdit, sloganEdit;
        Spinner industrySpinner;
        TextView pagingText;
        DeviceInfo deviceIdProvider;
        RelativeLayout editPanel;
        Button updateButton, editProfileButton;
        String[] industryNames, industryIds;
        TextView userNameText, initialText, emailText;
        /**
         * pageCount is ceil(total / pageSize), set by each "totalLogos" reply. It stays 0 until
         * the first such reply, so LoadThumbsNext does nothing before then.
         */
        double pageCount, totalLogosValue;
        DrawerLayout drawerLayout;
        Toolbar toolbar ;
        /**
         * Set true as soon as loadIndustries is called, before its reply arrives. onCancelled
         * clears it again so the next edit tap retries the read.
         */
        boolean industriesLoaded;
        /**
         * Either "gallery" or "totalLogos". It is read after a token refresh to resend the request
         * that failed.
         */
        String lastRequestType;
        AlertDialog errorDialog;
        String companyName = "";
        String companySlogan = "";
        /**
         * keywordStatus "category" means keyword holds an industry id. "keyword" means keyword
         * holds search text. An empty keyword means no filter at all.
         */
        String keyword = "";
        String keywordStatus = "";
        String logoId = "";
        String thumbPath = "";
        Boolean searchActive = false;
        String deviceId = "";

		/**
		 * 1-based page number sent with gallery requests. Update, search submit and search
		 * collapse each reset it to 1.
		 */
		Integer currentPage = 1;
		/**
		 * Page size: sent as design_per_page, and used to derive pageCount.
		 */
		Integer pageSize = 12;
		/**
		 * X coordinates of the last touch down and up, compared by gridTouchListener to tell a
		 * left swipe from a right swipe.
		 */
		float touchDownX;
		float touchUpX;
        Context context = this;
        Activity activity = this;
        /**
         * Built during field initialisation with this activity. helper.baseUrl is the prefix of
         * every API and thumbnail URL in this class.
         */
        ActivityHelper helper = new ActivityHelper(this);
        String tokenUrl = helper.baseUrl+"/oauth/v2/token?";
        /**
         * Loaded from preferences in onCreate and replaced by each "accessToken" reply. It is
         * appended to every request body and to every thumbnail URL.
         */
        String accessToken = "";

        /**
         * Null until initRemoteConfig runs. setupRemoteConfig dereferences it, so it may only be
         * called through initRemoteConfig.
         */
        private FirebaseRemoteConfig remoteConfig;

        String logTag = "firebase_db";
        DatabaseReference firebaseRef;

    /**
     * Fetches remote config values and activates them. When the "write_in_db" flag is true, it
     * writes the user id and the device type under DM_LogoMaker/<nodeId>, then adds an entry with
     * the current keyword and a local timestamp under that node's keywords child. Its only caller
     * is initRemoteConfig, which submitQuery invokes on each search. The keyword is read when the
     * fetch completes, not when the fetch was started.
     */
    private void setupRemoteConfig() {
        long cacheExpiration = 3600; // 1 hour in seconds.
        // A developer-mode cache of 0 makes every fetch go to the server. initRemoteConfig turns
        // developer mode off, so through that path the 3600-second cache applies.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Activation happens only on success. After a failed fetch, getBoolean
                            // reads whatever values were active before, or the defaults.
                            remoteConfig.activateFetched();
                        }
                        boolean writeInDb = remoteConfig.getBoolean("write_in_db");
                        if (writeInDb) {


                            final String userId = sessionManager.getUserInfo().get("user_id");

                            // Formatted with the device's locale and time zone, so the stored time
                            // is a display string rather than a server timestamp.
                            final String timestamp = DateFormat.getDateTimeInstance().format(new Date());
                            System.out.println("timestamp: "+com.google.firebase.database.ServerValue.TIMESTAMP);

                            firebaseRef = FirebaseDatabase.getInstance().getReference("DM_LogoMaker");


                            Map<String, Object> values = new HashMap<String, Object>();
                            values.put("userID", userId);
                            values.put("deviceType", "Android");

                            // nodeId comes from the helper and identifies the node under
                            // DM_LogoMaker. The same id is used for both writes below.
                            String nodeId = helper.generateNodeId(activity);
                            System.out.println("nodeId: "+nodeId);

                            firebaseRef.child(nodeId).setValue(values);


                            Map<String, Object> keywordValues = new HashMap<String, Object>();
                            keywordValues.put("keyword", keyword);
                            keywordValues.put("time", timestamp);
                            // push() creates a new child with a unique key, so each search adds an
                            // entry instead of overwriting the previous one.
                            FirebaseDatabase.getInstance().getReference().child("DM_LogoMaker").child(nodeId).child("keywords").push().setValue(keywordValues);
                        }
                    }
                });
    }
    	/**
    	 * Called from swipes with a null view. The guard compares the Integer page with the double
    	 * pageCount. For example, on page 3 of 3 it neither shows progress nor sends a request.
    	 * When it does advance, the progress shown here is dismissed in onServiceResponse.
    	 */
    	public void LoadThumbsNext(View v) {
    		if(currentPage < pageCount ) {
                helper.showProgress(activity, "Please wait...");
    			currentPage++;
    			// The label changes before the reply arrives. Math.round turns the double
    			// pageCount into a whole number, for example 3.0 into 3.
    			pagingText.setText(currentPage.toString() + " / "+Math.round(pageCount));
    			loadGalleryPage();
    		}
    	}
    	
    	/**
    	 * Mirror of LoadThumbsNext. It stops at page 1, and the progress it shows is dismissed
    	 * when the gallery reply comes back.
    	 */
    	public void LoadThumbsPrev(View v) {
    		if(currentPage > 1) {
                helper.showProgress(activity, "Please wait...");
    			currentPage--;
    			pagingText.setText(currentPage.toString() + " / "+Math.round(pageCount));
    			loadGalleryPage();
    		}
    	}

        /**
         * Single entry point for every reply, dispatched on serviceName: "gallery", "totalLogos"
         * or "accessToken". A 401 is parsed like a 200, so a body containing an "error" key can
         * start a token refresh. Any other status shows an error dialog. A JSONException is only
         * logged.
         */
        @Override
        public void onServiceResponse(String result, int statusCode, String serviceName){
            System.out.println("serviceName: "+serviceName);
            if(statusCode == 200 || statusCode == 401) {
                if(serviceName.equals("gallery")) {
                    System.out.println("result in gallery: " + result);
                    try {
                        JSONObject json = new JSONObject(result);

                        if (json.has("error")) {
                            System.out.println("fetching new token.. ");
                            // With stored client credentials, a new token is requested; its reply
                            // returns here as "accessToken" and resends the gallery request.
                            // Without credentials, the app-launch flag is set and MainActivity is
                            // opened with the stack above it cleared.
                            if (clientId != null && !"".equals(clientId) && clientSecret != null && !"".equals(clientSecret)) {
                                helper.requestAccessToken(clientId, clientSecret);
                            }
                            else {
                                sessionManager.setAppLaunch(true);
                                Intent intent = new Intent(this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                        else {
                            // total_count comes back as a number or a string and is converted
                            // through toString. The items are keyed "0", "1", … up to total_count
                            // - 1. For example, "3" means entries "0", "1" and "2" are read below.
                            totalCount = Integer.valueOf(json.opt("total_count").toString());
                            if(totalCount == 0 || totalCount == null ) {
                                // No results found
                                showNoResults();
                            }
                            else {
                                // New arrays are allocated for every reply, so no entries from a
                                // previous page carry over.
                                thumbUrls = new String[totalCount];
                                thumbIds = new String[totalCount];

                                System.out.println("thumbsCount: " + totalCount);

                                for (int i = 0; i < totalCount; i++) {
                                    logoId = json.getJSONObject(Integer.toString(i)).getString("id");
                                    // Create a url path for the requested image and put into thumbUrls
                                    if (logoId.equals("0") || logoId == null) {
                                        thumbUrls[i] = "";
                                        thumbIds[i] = "";
                                    } else {
                                        // Company name, slogan and token go into every thumbnail
                                        // URL, so each thumbnail is requested with the current
                                        // edit values, form-encoded.
                                        thumbPath = helper.baseUrl + "/api/create_thumb?id=" + logoId + "&company=" + ActivityHelper.encodeFormValue(companyName) + "&slogan=" + ActivityHelper.encodeFormValue(companySlogan) + "&access_token=" + accessToken;
                                        thumbUrls[i] = thumbPath;
                                        thumbIds[i] = logoId;
                                    }
                                }

                                // The width is the full display width. The height is the display
                                // height minus the toolbar, the bottom bar and a further fixed 70
                                // pixels. Both are handed to the adapter.
                                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                                int width = display.getWidth();
                                int height = display.getHeight() - toolbar.getHeight() - bottomBar.getHeight() - 70;

                                // A fresh adapter per page replaces the previous one. It carries
                                // the current company, slogan, device id and token.
                                thumbAdapter = new DesignGridAdapter(GalleryActivity.this, thumbUrls, thumbIds, companyName, companySlogan, deviceId, accessToken, width, height);
                                //Pass the adapter to the grid
                                gridView.setAdapter(thumbAdapter);
                                // Attaches the swipe listener to the grid child views that exist
                                // at this moment. gridView itself received the listener in
                                // onCreate.
                                for (int i = 0; i < gridView.getChildCount(); i++)
                                    gridView.getChildAt(i).setOnTouchListener(gridTouchListener);


                                // Chained after every non-empty gallery page, so pageCount is
                                // recomputed under the same filter as the page just shown.
                                loadTotalLogos();
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }
                }

                else if(serviceName.equals("totalLogos")) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Same token-refresh path as the gallery branch. The "accessToken" reply
                        // then resends the totals request, because lastRequestType is
                        // "totalLogos".
                        if (json.has("error")) {
                            //if response has error property then generate new token before making a request again
                            System.out.println("fetching new token.. ");
                            if (clientId != null && !"".equals(clientId) && clientSecret != null && !"".equals(clientSecret)) {
                                helper.requestAccessToken(clientId, clientSecret);
                            }
                            else {
                                sessionManager.setAppLaunch(true);
                                Intent intent = new Intent(this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else {
                            // Expects "total" as a JSON string. Any other JSON type makes the cast
                            // fail.
                            totalLogosValue = Double.parseDouble((String) json.get("total"));
                            // For example, a total of 30 with pageSize 12 gives 2.5, and ceil
                            // makes it 3 pages. A total of 0 gives 0, and the label then reads "1
                            // / 1".
                            pageCount = Math.ceil(totalLogosValue / pageSize);
                            if (pageCount == 0) {
                                pagingText.setText("1" + " / " + ("1"));
                            } else {
                                pagingText.setText(currentPage.toString() + " / " + Math.round(pageCount));
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "Error parsing data " + e.toString());
                    }
                }
                else if (serviceName.equals("accessToken")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The new token is saved to preferences, then the request that failed is
                        // resent with the updated accessToken field. Any other value of
                        // lastRequestType resends nothing.
                        accessToken = jsonObject.getString("access_token");
                        sessionManager.saveAccessToken(accessToken);
                        if (lastRequestType.equals("gallery"))
                            loadGalleryPage();
                        else if (lastRequestType.equals("totalLogos"))
                            loadTotalLogos();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else{
                // Skipped once the activity has stopped or is finishing, so the dialog is never
                // attached to a window that is going away.
                if (isActivityStarted && !activity.isFinishing()) {
                    // A one-element array lets the anonymous click listener clear the builder,
                    // since a plain local captured by it would have to be effectively final.
                    final AlertDialog.Builder[] builders = {new AlertDialog.Builder(this)

                    };

                    builders[0].setTitle("");
                    builders[0].setMessage("Some error occurred. Please try again.");
                    builders[0].setCancelable(false);

                    builders[0].setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // OK closes the dialog and opens MainActivity with the
                                    // backward slide animation. The dialog cannot be dismissed any
                                    // other way, because it is not cancelable.
                                    dialog.cancel();
                                    builders[0] = null;
                                    Intent intent = new Intent(GalleryActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                }
                            });

                    errorDialog = builders[0].create();
                    errorDialog.show();
                }
            }
            // Runs after every reply, whatever its service or status, including a reply that has
            // just started a token refresh.
            helper.dismissProgress();
        }
        /**
         * A swipe is detected by comparing the X of ACTION_DOWN with the X of ACTION_UP. For
         * example, down 300 and up 120 means a left swipe, which goes to the next page; up greater
         * than down goes to the previous page. Any difference counts, even one pixel, and equal
         * values do nothing. Returning false leaves the event unconsumed, so the grid's own
         * scrolling and clicks still receive it.
         */
        View.OnTouchListener gridTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        touchUpX = event.getX();

                        if(touchDownX < touchUpX)
                        {
                            LoadThumbsPrev(null);
                        }

                        if(touchDownX > touchUpX)
                        {
                            LoadThumbsNext(null);
                        }
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        };

        /**
         * Every destination is opened with CLEAR_TOP and NEW_TASK flags. "Create design" uses the
         * backward slide and the rest use the forward slide. "My design" goes to LoginActivity
         * with prevActivity "mydesign" when no user is logged in. Logout only clears the session,
         * without navigating. The drawer is closed for every item and true is always returned.
         */
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Handle navigation view item clicks here.
            int id = item.getItemId();

            if (id == R.id.createDesign) {
                Intent theIntent = new Intent(GalleryActivity.this, MainActivity.class);
                theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(theIntent);
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            } else if (id == R.id.mydesign) {
                if(sessionManager.isLoggedIn()) {
                    Intent theIntent = new Intent(GalleryActivity.this, MyDesignActivity.class);
                    theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(theIntent);
                    overridePendingTransition(R.anim.right_in,R.anim.left_out);
                } else {
                    Intent theIntent = new Intent(GalleryActivity.this, LoginActivity.class);
                    theIntent.putExtra("prevActivity", "mydesign");
                    theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(theIntent);
                    overridePendingTransition(R.anim.right_in,R.anim.left_out);
                }
            } else if (id == R.id.aboutUs) {

                Intent theIntent = new Intent(GalleryActivity.this, AboutActivity.class);
                theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(theIntent);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
            else if (id == R.id.nav_services) {

                Intent theIntent = new Intent(GalleryActivity.this, ServicesActivity.class);
                theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(theIntent);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
            else if (id == R.id.nav_contact_us) {

                Intent theIntent = new Intent(GalleryActivity.this, ContactUs.class);
                theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(theIntent);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
            else if (id == R.id.nav_howItWorks) {

                Intent theIntent = new Intent(GalleryActivity.this, HowItWorks.class);
                theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(theIntent);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
            else if (id == R.id.nav_login) {
                Intent theIntent = new Intent(GalleryActivity.this, LoginActivity.class);
                theIntent.putExtra("prevActivity", "main");
                theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(theIntent);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
            else if (id == R.id.nav_logout) {
                sessionManager.logout();

            }
            else if (id == 1001) {
                Intent theIntent = new Intent(GalleryActivity.this, Additional_Stuff.class);
                theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(theIntent);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }

            // A local lookup that shadows the drawerLayout field. It finds the same drawer view.
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(com.fenvezo.R.id.drawer_layout);
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        }

        @Override
        public boolean onSupportNavigateUp() {
            onBackPressed();
            return true;
        }

        /**
         * Must run after setContentView, because it looks views up by id. It sets the toolbar
         * field that onServiceResponse later measures. Work that depends on window measurements or
         * session state is deferred to a one-shot global layout listener.
         */
        void setupNavigationDrawer(){
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this,
                    drawerLayout,
                    toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            drawerLayout.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            System.out.println("navigation child: "+navigationView.getChildCount());

            navigationView.setNavigationItemSelectedListener(this);

            // Holder that the layout listener fills once the window's visible frame is known.
            final int[] statusBarHeight = new int[1];

            final View headerView = navigationView.getHeaderView(0);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/oxygen_regular.ttf");

            final RelativeLayout header = (RelativeLayout) headerView.findViewById(R.id.header);

            userNameText = (TextView) headerView.findViewById(R.id.userName);
            editProfileButton = (Button) headerView.findViewById(R.id.editProfile);
            initialText = (TextView) headerView.findViewById(R.id.initial);
            emailText = (TextView) headerView.findViewById(R.id.email);

            // Tapping the initial opens the account screen for a logged-in user and the login
            // screen otherwise. The drawer closes in both cases.
            initialText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(sessionManager.isLoggedIn()) {
                        Intent theIntent = new Intent(GalleryActivity.this, Myaccount.class);
                        theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(theIntent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                    else {
                        Intent theIntent = new Intent(GalleryActivity.this, LoginActivity.class);
                        theIntent.putExtra("prevActivity", "main");
                        theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        theIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(theIntent);
                        overridePendingTransition(R.anim.right_in,R.anim.left_out);
                    }
                    DrawerLayout drawerLayout = (DrawerLayout) findViewById(com.fenvezo.R.id.drawer_layout);
                    drawerLayout.closeDrawer(Gravity.START);
                }
            });


            userNameText.setTypeface(typeface);
            editProfileButton.setTypeface(typeface);
            initialText.setTypeface(typeface);
            emailText.setTypeface(typeface);
            // Runs on the first layout pass and then removes itself at the end. Without the
            // removal, each later layout would call menu.add again and append another item with id
            // 1001.
            drawerLayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect rectangle = new Rect();
                            Window window = getWindow();
                            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                            // The top of the visible display frame is used as the status bar
                            // height, and becomes the header's top margin on Lollipop and later.
                            statusBarHeight[0] = rectangle.top;
                            System.out.println("statusBarHeight: " + statusBarHeight[0]);
                            Menu menu = navigationView.getMenu();
                            // checking condition for the additional stuff menu item
                            Boolean additionalStuffEnabled = sessionManager.getAddStuff();
                            String additionalTitle = sessionManager.getAddTitle();

                            if (additionalStuffEnabled) {
                                System.out.println("inside remoteConfigBool");
                                // The title comes from the session. Its id of 1001 is matched in
                                // onNavigationItemSelected.
                                menu.add(0, 1001, 0, additionalTitle).setShortcut('3', 'c');
                            }

                            MenuItem homeItem = menu.findItem(R.id.menu_none);
                            homeItem.setChecked(true);
                            if (sessionManager.isLoggedIn()) {
                                int height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                                header.setVisibility(View.VISIBLE);
                                // A quarter of the display height plus 20 pixels. For example, a
                                // 1920-pixel display gives a 500-pixel header.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 4 + 20);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    params.setMargins(0, statusBarHeight[0], 0, 0);
                                headerView.setLayoutParams(params);
                                menu.findItem(R.id.nav_login).setVisible(false);
                                menu.findItem(R.id.nav_logout).setVisible(true);
                                HashMap<String, String> userHashMap = sessionManager.getUserInfo();
                                System.out.println("user hashmap: " + userHashMap);
                                String fullName = userHashMap.get("first_name") + " " + userHashMap.get("last_name");
                                String email = userHashMap.get("email");
                                // fullName always contains at least the joining space, so
                                // substring(0, 1) always has a character to take.
                                initialText.setText(fullName.substring(0, 1).toUpperCase());
                                emailText.setText(email);
                                userNameText.setText(fullName);
                            } else {
                                // Logged out, the header content is hidden and the header shrinks
                                // to a 50-pixel strip, with the login item shown instead of
                                // logout.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    params.setMargins(0, statusBarHeight[0], 0, 0);
                                headerView.setLayoutParams(params);
                                header.setVisibility(View.GONE);
                                menu.findItem(R.id.nav_login).setVisible(true);
                                menu.findItem(R.id.nav_logout).setVisible(false);
                            }

                            ViewTreeObserver obs = drawerLayout.getViewTreeObserver();

                            // removeOnGlobalLayoutListener exists from API 16. Older versions only
                            // offer the removeGlobalOnLayoutListener name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                obs.removeOnGlobalLayoutListener(this);
                            } else {
                                obs.removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
        }

        /**
         * Reads the Industries node once. It fills industryNames and industryIds in child order,
         * binds them to the spinner and selects the last entry. It then copies the current company
         * and slogan into the edit fields, expands the edit panel and dismisses the progress
         * started by the edit tap.
         */
        public void loadIndustries (){
            DatabaseReference firebaseRef = FirebaseDatabase.getInstance().getReference().child("Industries");
            firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.e(logTag, "datasnapshot: " + dataSnapshot);
                    if (dataSnapshot == null) {
                        Log.e(logTag, "User is unexpectedly null");
                        Toast.makeText(GalleryActivity.this,
                                "Error: could not fetch user.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e(logTag, "datasnapshot: " + dataSnapshot);
                        // Both arrays are sized by the same child count, so index c lines up
                        // between names and ids.
                        industryNames = new String[(int)dataSnapshot.getChildrenCount()];
                        industryIds = new String[(int)dataSnapshot.getChildrenCount()];
                        int c = 0;
                        for (DataSnapshot snap : dataSnapshot.getChildren()) {
                            Log.v(logTag, "name: "+snap.child("name").getValue()+"  id: "+snap.child("id").getValue());
                            industryNames[c] = (String)snap.child("name").getValue();
                            // valueOf lets ids stored as numbers come back as strings; "All" has no id.
                            industryIds[c] = String.valueOf(snap.child("id").getValue());
                            c++;
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(GalleryActivity.this,
                                R.layout.edit_textview, R.id.textview1,industryNames);

                        industrySpinner.setAdapter(adapter);
                        industrySpinner.setSelection( industryNames.length - 1);
                        companyEdit.setText(companyName);
                        sloganEdit.setText(companySlogan);

                        helper.expand(editPanel);

                        helper.dismissProgress();
                        // Choosing an entry only sets the filter fields. Nothing reloads until
                        // Update or a page change sends loadGalleryPage.
                        industrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int position, long id) {
                                // "All", or a null item, clears the filter. Any other entry sets a
                                // category filter to the id at the same index.
                                if (parent.getItemAtPosition(position) != null && !"All".equals(parent.getItemAtPosition(position))) {
                                    keywordStatus = "category";
                                    keyword = industryIds[position];
                                }
                                else {
                                    keywordStatus = "";
                                    keyword = "";
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Getting Post failed, log a message; the next tap on edit loads again.
                    Log.w(logTag, "Failed to read value.", databaseError.toException());
                    industriesLoaded = false;
                    helper.dismissProgress();
                }
            });
        }

    	/**
    	 * Builds a form-encoded body from the filter fields. A category id is sent as is, while
    	 * keyword text is encoded. For example, category "7" on page 2 gives
    	 * "cat=7&page=2&design_per_page=12&access_token=…". The reply arrives in onServiceResponse
    	 * as "gallery".
    	 */
    	void loadGalleryPage(){
            lastRequestType = "gallery";
           PostRequestTask postRequestTask = null;
           if(!keyword.equals("")) {
               if (keywordStatus.equals("category"))
                   postRequestTask = new PostRequestTask(this, "cat=" + keyword + "&page=" + currentPage + "&design_per_page=" + pageSize + "&access_token=" + accessToken, "gallery");
               else if(keywordStatus.equals("keyword"))
                   postRequestTask = new PostRequestTask(this, "keyword=" + ActivityHelper.encodeFormValue(keyword) + "&page=" + currentPage + "&design_per_page=" + pageSize + "&access_token=" + accessToken, "gallery");
           }
           else
               postRequestTask = new PostRequestTask(this,"page="+currentPage+"&design_per_page="+pageSize+"&access_token="+accessToken,"gallery");

           // The callback must be set before execute, so the reply is routed back to
           // onServiceResponse.
           postRequestTask.callback = (GalleryActivity)activity;

           postRequestTask.execute(helper.baseUrl + "/api/galleryservice?");
       }
        /**
         * Same filter handling as loadGalleryPage, but without a page number. It posts to
         * totalLogos, and its reply sets pageCount.
         */
        void loadTotalLogos(){
            lastRequestType = "totalLogos";

            PostRequestTask totalRequestTask = null;
            if(!keyword.equals("")) {
                if (keywordStatus.equals("category"))
                    totalRequestTask = new PostRequestTask(this, "cat=" + keyword + "&design_per_page=" + pageSize + "&access_token=" + accessToken, "totalLogos");
                else if(keywordStatus.equals("keyword"))
                    totalRequestTask = new PostRequestTask(this, "keyword=" + ActivityHelper.encodeFormValue(keyword) + "&design_per_page=" + pageSize + "&access_token=" + accessToken, "totalLogos");
            }
            else
               totalRequestTask = new PostRequestTask(this, "design_per_page="+pageSize+"&access_token="+accessToken,"totalLogos");

            totalRequestTask.callback = (GalleryActivity)activity;

            totalRequestTask.execute(helper.baseUrl + "/api/totalLogos");
        }

        /**
         * Back first closes an open drawer. Only when the drawer is already closed does it leave
         * the screen, with the backward slide.
         */
        @Override
        public void onBackPressed() {
            final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                super.onBackPressed();
                overridePendingTransition(com.fenvezo.R.anim.left_in,com.fenvezo.R.anim.right_out);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_gallery);
            deviceIdProvider = new DeviceInfo(this);
            // The launching intent must carry extras with the company, slogan, keyword and keyword
            // status. getExtras gives null when there are none.
            Bundle extraBundle = getIntent().getExtras();
            companyName = extraBundle.getString("companyName");
            companySlogan = extraBundle.getString("companySlogan");
            keyword = extraBundle.getString("keyword");
            keywordStatus = extraBundle.getString("keywordStatus");
            sessionManager = new PrefsManager(getApplicationContext());

            // sessionManager is created just before this call, because the drawer's layout
            // listener reads login state and user info from it.
            setupNavigationDrawer();
            accessToken = sessionManager.getAccessToken();
            HashMap<String, String> clientInfoMap = sessionManager.getClientInfo();
            clientId = clientInfoMap.get("client_id");
            clientSecret = clientInfoMap.get("client_secret");

            bottomBar = findViewById(R.id.bottombar);

            gridView = (GridView) findViewById(R.id.gridView);

            // The swipe listener goes on both the grid and the background, so swipes over empty
            // areas also change page.
            gridView.setOnTouchListener(gridTouchListener);

            mainBackground = (RelativeLayout) findViewById(R.id.mainBg);

            mainBackground.setOnTouchListener(gridTouchListener);

            editPanel = (RelativeLayout)findViewById(R.id.editPanel);
            companyEdit = (EditText) findViewById(R.id.company);
            sloganEdit = (EditText) findViewById(R.id.slogan);
            industrySpinner = (Spinner) findViewById(R.id.industry);
            updateButton = (Button) findViewById(R.id.update);
            updateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A blank company name is rejected. Otherwise the page resets to 1 and the
                    // gallery reloads with the new name, the slogan and whatever filter the
                    // spinner last set.
                    if(companyEdit.getText().toString().trim().equals("")) {
                        Toast.makeText(GalleryActivity.this, "Please Provide Company Name", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        hideKeyboard();
                        companyName = companyEdit.getText().toString();
                        companySlogan = sloganEdit.getText().toString();
                        currentPage = 1;
                        helper.collapse(editPanel);
                        helper.showProgress(activity, "Please wait...");
                        loadGalleryPage();
                    }
                }
            });

            // Hidden at start. The edit menu item toggles it.
            editPanel.setVisibility(View.GONE);

            pagingText = (TextView) findViewById(R.id.pagingTxt);
            activity = this;
            // Passed to each new grid adapter in onServiceResponse.
            deviceId = deviceIdProvider.getDeviceId().toString();
            System.out.println("deviceId: "+ deviceId);
            // Dismissed in onServiceResponse once the first gallery reply arrives.
            helper.showProgress(activity, "Please wait...");

            loadGalleryPage();
        }

    /**
     * Submitting a search sets a keyword filter, resets to page 1, starts a remote config fetch
     * and reloads. Expanding the search item hides the edit panel. Collapsing it clears the filter
     * and reloads the unfiltered gallery. searchView is assigned here, and hideKeyboard relies on
     * it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.gallery, menu);
            searchMenuItem = menu.findItem(R.id.searchBtn);
            searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    submitQuery(query);
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return true;
                }

                public void submitQuery(String query) {
                    currentPage = 1;
                    keyword = query;
                    keywordStatus = "keyword";
                    // The spinner only has entries after loadIndustries has replied, so the
                    // selection is moved back to the last entry only when the names exist.
                    if (industriesLoaded && industryNames != null) {
                        industrySpinner.setSelection(industryNames.length - 1);
                    }

                    helper.showProgress(activity, "Please wait...");
                    initRemoteConfig();
                    // Cleared until the "totalLogos" reply sets the new page label.
                    pagingText.setText("");
                    loadGalleryPage();
                }
            });


            MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    helper.collapse(editPanel);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    searchActive = false;
                    helper.showProgress(activity, "Please wait...");
                    currentPage = 1;
                    keyword = "";
                    keywordStatus = "";
                    if (industriesLoaded && industryNames != null) {
                        industrySpinner.setSelection(industryNames.length - 1);
                    }
                    loadGalleryPage();
                    return true;
                }
            };

            MenuItem item = menu.findItem(R.id.searchBtn);

            MenuItemCompat.setOnActionExpandListener(item, expandListener);

            return true;
        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any progress indicator still open when the activity goes away.
        helper.dismissProgress();
    }

    /**
     * The edit item toggles the panel. On its first opening, it loads the industries and lets
     * loadIndustries expand the panel. industriesLoaded is set before that read replies, so a
     * later tap expands the panel directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            switch (item.getItemId()) {
                // Consumed with no action. onPrepareOptionsMenu hides this item.
                case R.id.action_settings:
                    return true;
                case R.id.editBtn:
                    hideKeyboard();
                    if(editPanel.getVisibility() == View.VISIBLE)
                        helper.collapse(editPanel);
                    else {
                        if(!industriesLoaded) {
                            helper.showProgress(activity, "Please wait...");
                            loadIndustries();
                            industriesLoaded = true;
                        }
                        else
                            helper.expand(editPanel);
                    }

                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Tells the session the app is no longer in the foreground. onResume sets it back.
            sessionManager.setAppVisible(false);
            helper.dismissProgress();
        }

        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
            MenuItem item = menu
                    .findItem(R.id.action_settings);
            item.setVisible(false);
            super.onPrepareOptionsMenu(menu);

            return true;
        }

        @Override
        protected void onResume() {
            super.onResume();
            sessionManager.setAppVisible(true);
        }

        /**
         * Stores nothing. Because super is not called, the views' own state is not saved either.
         */
        @Override
        protected void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onStart() {
            super.onStart();
            // Enables the error dialog in onServiceResponse. onStop disables it again.
            isActivityStarted = true;
        }

        @Override
        public void onStop() {
            super.onStop();
            isActivityStarted = false;
            helper.dismissProgress();
        }

        /**
         * Hides the soft keyboard for the company field, the slogan field and the search box.
         * searchView is only assigned in onCreateOptionsMenu.
         */
        public void hideKeyboard() {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(companyEdit.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(sloganEdit.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }

        /**
         * Turns developer mode off, so setupRemoteConfig uses its 3600-second cache, then starts
         * the fetch.
         */
        void initRemoteConfig() {
            // setting fetch settings
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            remoteConfig.setConfigSettings(settings);
            setupRemoteConfig();
        }

    /**
     * Shown when a gallery reply has a total_count of 0. It is skipped while the activity is
     * finishing.
     */
    public void showNoResults(){
        //Alert box to inform the user that there is no results
        if(!activity.isFinishing())
            helper.showAlert(activity, "", "No Results Found...");
    }
}
