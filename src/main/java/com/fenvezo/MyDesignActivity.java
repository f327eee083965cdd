/*
 * Shows the signed-in user's designs as a paged grid in three tabs. Two tabs are fetched from the
 * server and one lists files saved on the device. onCreate reads client credentials, tokens and
 * the user id from PrefsManager, then fetchMyDesigns posts to the design endpoint.
 * onServiceResponse parses the returned array into three index-aligned lists (file paths, item
 * ids, order ids) stored in reverse, and hands the first twelve to a GalleryGridAdapter. Paging
 * slices those lists using the static counters displayOffset, pageStart, pageEnd and currentPage,
 * which onCreate and each tab switch reset. An expired-token reply triggers a token refresh, and
 * the refresh reply stores new tokens and fetches again.
 */
package com.fenvezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives PostRequestTask replies through onServiceResponse and drawer item clicks through
 * onNavigationItemSelected. The tab buttons and the paging controls drive everything else.
 */
public class MyDesignActivity extends AppCompatActivity
        implements ServiceResponseListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Sent as user_id in each fetch and read from PrefsManager in onCreate.
     */
    String userId = "";
    /**
     * Sent as the state parameter and passed to each GalleryGridAdapter. It is 1 while the
     * Purchased tab is active and 0 for Saved.
     */
    Integer designState = 1;
    /**
     * Exclusive end index, into the full lists, of the page LoadThumbsPrev steps back to. It is
     * static, so it is shared by every instance and zeroed again in onCreate.
     */
    static int pageEnd = 0;
    static int pageStart = 0;
    /**
     * One-based page number shown in the "current / total" label. It is static like the other
     * paging counters.
     */
    static Integer currentPage = 1;
    /**
     * Index in the full lists where the next forward page begins. After the last, partial page it
     * equals the list length.
     */
    public static int displayOffset = 0;
    public Integer selectionIndex = 0;
    public Integer selectionCount = 0;
    Integer firstPage = 1;
    /**
     * Page size used both by the slicing and by the page count.
     */
    Integer itemsPerPage = 12;
    Context appContext = this;
    /**
     * Static flag that is true between onStart and onStop. The status error dialog in
     * onServiceResponse is shown only while it holds.
     */
    static boolean isStarted = false;
    Activity activity = this;
    /**
     * Name of the active tab. The tab listeners compare it to avoid reloading the tab already
     * shown, and it fills the "No ... Items Found" message.
     */
    String currentTab = "Purchased";
    /**
     * Equals ceil(itemCount / itemsPerPage) and is never below 1. LoadThumbsNext stops once
     * currentPage reaches it.
     */
    double pageCount;
    double itemCount;
    ActivityHelper apiHelper = new ActivityHelper(this);
    String authTokenUrl = apiHelper.baseUrl + "/oauth/v2/token?";

    FontAwesome purchasedButton;
    FontAwesome savedButton;
    FontAwesome downloadButton;

    GridView gridView;
    /**
     * Slice for the page on screen, rebuilt on every page change and handed to the adapter.
     */
    String[] filePaths;
    String[] itemIds;
    String[] orderIds;

    /**
     * Full lists from the last fetch, kept index-aligned so that entry k of each describes the
     * same design, in reverse of the server's order. orderIdList holds an empty string where the
     * reply had no order_id.
     */
    String[] filePathList;
    String[] itemIdList;
    String[] orderIdList;

    RelativeLayout bottomBar;
    Toolbar toolbar;
    TextView pagingText;
    DrawerLayout drawerLayout;

    TextView userNameView;
    Button editProfileButton;
    TextView initialView;
    TextView emailView;

    PrefsManager sessionManager;
    /**
     * Records whether external storage was mounted when onCreate ran. It chooses the folder the
     * Download tab lists.
     */
    Boolean sdCardMounted;

    GalleryGridAdapter gridAdapter;
    JSONArray itemsArray;

    String accessToken;
    String refreshToken;
    String clientId;
    String clientSecret;

    @Override
    public void onBackPressed(){
        // Back closes an open drawer first. Only with the drawer shut does it leave the screen,
        // with the left-in/right-out animation.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_design);

        // The paging counters are static and may still hold values from an earlier instance.
        // Zeroing them here makes the first page start at item 0.
        pageEnd = 0;
        pageStart = 0;
        displayOffset = 0;
        currentPage = 1;

        // This dialog stays up until onServiceResponse dismisses it, or until onPause or onStop
        // does.
        apiHelper.showProgress(activity,"Please wait...");

        bottomBar = (RelativeLayout)findViewById(R.id.bottombar);
        purchasedButton = (FontAwesome)findViewById(R.id.purchasdBtn);
        savedButton = (FontAwesome)findViewById(R.id.savedBtn);
        downloadButton = (FontAwesome)findViewById(R.id.downloadBtn);
        savedButton.setOnClickListener(savedClickListener);
        purchasedButton.setOnClickListener(purchasedClickListener);
        downloadButton.setOnClickListener(downloadClickListener);

        pagingText = (TextView)findViewById(R.id.pagingTxt);
        sessionManager = new PrefsManager(getApplicationContext());

        // setupDrawer needs the layout set above and the sessionManager created on the previous
        // line, because its click and layout listeners read that manager.
        setupDrawer();

        // The client credentials are kept for the token refresh. If they are missing when the
        // token expires, the user is sent to MainActivity instead.
        HashMap<String, String> info = sessionManager.getClientInfo();
        clientId = info.get("client_id");
        clientSecret = info.get("client_secret");

        HashMap<String, String> tokens = sessionManager.getTokenAfterLogin();
        accessToken = tokens.get("token_after_login");
        refreshToken = tokens.get("refresh_token");

        System.out.println("myTOkens loaded");

        HashMap < String, String > user = sessionManager.getUserInfo();
        userId = user.get("user_id");

        System.out.println("LOGGED STATUS: " + sessionManager.isLoggedIn());
        System.out.println("LOGGED USER ID: " + userId);

        // Read only here, so the Download tab keeps using this value even if the storage state
        // changes later.
        sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if(sdCardMounted.equals(true)){
            System.out.println("SDCARD IS AVAILABLE: " + sdCardMounted);
        }
        else if (sdCardMounted.equals(false)){
            System.out.println("SDCARD IS NOT AVAILABLE: " + sdCardMounted);
        }

        gridView = (GridView) findViewById(R.id.gridviewMyDesign);
        // Needs userId, accessToken and gridView to be set above. The reply arrives later in
        // onServiceResponse.
        fetchMyDesigns();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets onServiceResponse skip its error dialog once the screen is no longer visible.
        isStarted = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
        // Closes any progress dialog left open by a request still in flight.
        apiHelper.dismissProgress();
    }

    /**
     * Binds the toolbar, drawer toggle and navigation header to the current layout. The tab
     * listeners call it again after each setContentView, because inflating a layout replaces every
     * view this method bound.
     */
    void setupDrawer() {

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Registering the toggle as the drawer listener keeps the toolbar icon in step with the
        // drawer. syncState then draws the icon for the drawer's current state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        System.out.println("navigation child: " + navigationView.getChildCount());

        navigationView.setNavigationItemSelectedListener(this);

        final View headerView = navigationView.getHeaderView(0);
        Typeface face = Typeface.createFromAsset(getAssets(),"fonts/oxygen_regular.ttf");
        final RelativeLayout header = (RelativeLayout)headerView.findViewById(R.id.header);
        userNameView = (TextView)headerView.findViewById(R.id.userName);
        editProfileButton = (Button)headerView.findViewById(R.id.editProfile);
        initialView = (TextView)headerView.findViewById(R.id.initial);
        emailView = (TextView)headerView.findViewById(R.id.email);

        // Tapping the header initial opens the account screen when logged in, otherwise the login
        // screen with prevActivity set to "main". Either way the drawer closes afterwards.
        initialView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                if(sessionManager.isLoggedIn() == true){

                    Intent intent = new Intent(MyDesignActivity.this,Myaccount.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                else{
                    Intent intent = new Intent(MyDesignActivity.this, LoginActivity.class);
                    intent.putExtra("prevActivity", "main");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in,R.anim.left_out);
                }

                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        userNameView.setTypeface(face);
        editProfileButton.setTypeface(face);
        initialView.setTypeface(face);
        emailView.setTypeface(face);

        // A one-element array lets the anonymous listener below write the status bar height into a
        // final local.
        final int[] statusBarHeight = new int[1];

        // size the drawer header and offset it below the status bar once the layout is known
        final ViewTreeObserver vto = drawerLayout.getViewTreeObserver();
        // Runs once the layout pass has given the window frame its size, and removes itself at the
        // end so it acts only once per setupDrawer call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rectangle = new Rect();

                Window window= getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                // The top of the visible display frame is the height of the status bar. On
                // Lollipop and later the header uses it as its top margin.
                statusBarHeight[0] = rectangle.top;
                System.out.println("statusBarHeight: " + statusBarHeight[0]);
                final Menu menu = navigationView.getMenu();


                Boolean addStuffEnabled = sessionManager.getAddStuff();
                String addTitle = sessionManager.getAddTitle();

                // Adds an extra drawer entry with id 1001, which onNavigationItemSelected handles.
                // Its title comes from preferences.
                if (addStuffEnabled) {
                    System.out.println("inside remoteConfigBool");
                    menu.add(0, 1001, 0, addTitle ).setShortcut('3', 'c');
                }

                menu.findItem(R.id.mydesign).setChecked(true);

                if(sessionManager.isLoggedIn() == true){
                    WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    // The logged-in header is a quarter of the display height plus 20 pixels. For
                    // example, a 1920-pixel-tall display gives 480 + 20 = 500.
                    int height = display.getHeight();

                    header.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, height / 4 + 20);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        layoutParams.setMargins(0, statusBarHeight[0], 0, 0);
                    }

                    headerView.setLayoutParams(layoutParams);
                    menu.findItem(R.id.nav_login).setVisible(false);
                    menu.findItem(R.id.nav_logout).setVisible(true);

                    HashMap<String, String> user = sessionManager.getUserInfo();
                    System.out.println("user hashmap: " + user);
                    String firstName = user.get("first_name");
                    String lastName = user.get("last_name");
                    String name = firstName + " " + lastName;
                    String email = user.get("email");

                    // The initial is the upper-cased first character of "first last". A first name
                    // starting with "m" therefore shows "M".
                    initialView.setText(name.substring(0, 1).toUpperCase());
                    emailView.setText(email);
                    userNameView.setText(name);
                }
                else {
                    // When logged out, the header is shrunk to 50 pixels and hidden, and only the
                    // login entry stays visible in the menu.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, 50);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        layoutParams.setMargins(0, statusBarHeight[0], 0, 0);
                    }

                    headerView.setLayoutParams(layoutParams);
                    header.setVisibility(View.GONE);
                    menu.findItem(R.id.nav_login).setVisible(true);
                    menu.findItem(R.id.nav_logout).setVisible(false);
                }

                // Removing the listener stops later layout passes from adding item 1001 again and
                // resetting the header. Below Jelly Bean only the older method name exists, hence
                // the version check.
                ViewTreeObserver obs = drawerLayout.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Each entry other than this screen and logout opens another activity with CLEAR_TOP and
     * NEW_TASK flags. Every path closes the drawer and returns true, so the item is shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();


        if (id == R.id.createDesign) {

            Intent intent = new Intent(MyDesignActivity.this,MainActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        else if (id == R.id.mydesign) {
            // already on this screen
        } else if (id == R.id.aboutUs) {
            Intent intent = new Intent(MyDesignActivity.this, AboutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in,R.anim.left_out);

        } else if (id == R.id.nav_services) {

            Intent intent = new Intent(MyDesignActivity.this, ServicesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in,R.anim.left_out);

        } else if (id == R.id.nav_contact_us) {

            Intent intent = new Intent(MyDesignActivity.this,ContactUs.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in,R.anim.left_out);

        } else if (id == R.id.nav_howItWorks) {

            Intent intent = new Intent(MyDesignActivity.this,HowItWorks.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in,R.anim.left_out);

        } else if (id == R.id.nav_login) {
            Intent intent = new Intent(MyDesignActivity.this, LoginActivity.class);
            intent.putExtra("prevActivity","main");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in,R.anim.left_out);

        } else if (id == R.id.nav_logout) {

            // Logging out returns to a fresh MainActivity.
            sessionManager.logout();
        } else if (id == 1001) {
            // 1001 is the id of the optional item that setupDrawer adds when preferences enable
            // it.
            Intent intent = new Intent(MyDesignActivity.this, Additional_Stuff.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Posts user_id, state and access_token as a form body. The reply is tagged "myDesign", so
     * onServiceResponse parses it as the design list. It is called at start, by both server tabs
     * and after a token refresh, and does not reset paging itself.
     */
    public void fetchMyDesigns() {

        System.out.println("inside myDesignService");

        serviceName = "myDesign";

        String authUrl = apiHelper.baseUrl +  "/api/mydesign";
        String postParams =
                "user_id=" + userId + "&" +
                        "state=" + designState + "&" +
                        "access_token=" + accessToken;
        PostRequestTask myTask = new PostRequestTask(activity, postParams, "myDesign");
        // The reply is delivered to onServiceResponse of this same activity.
        myTask.callback = (MyDesignActivity)activity;
        myTask.execute(authUrl);
    }
    String serviceName;

    /**
     * Parses the body only for status 200 or 401; any other status shows a dialog whose OK button
     * opens MainActivity. Within a parsed body, an error object is checked first, and otherwise
     * the serviceName tag selects the design-list or refresh branch. The progress dialog is
     * dismissed after every branch.
     */
    @Override
    public void onServiceResponse(final String response, int statusCode, String serviceName) {

        System.out.println("serviceName: " + serviceName);

        if (statusCode == 200 || statusCode == 401) {

            try {
                // A JSON object containing "error" is read as an error object. A "myDesign" reply
                // is a bare array, so its texts can hold the word.
                if (response.startsWith("{") && (response.contains("error") || response.contains("invalid_grant"))) {

                    JSONObject errorObj = new JSONObject(response);
                    try {
                        String error = errorObj.getString("error_description");

                        // Only these two exact descriptions are acted on. Any other error text
                        // leaves the screen as it is.
                        if (error.equals("The access token provided has expired.")) {

                            System.out.println("expired Token found..");

                            HashMap<String, String> tokens = sessionManager.getTokenAfterLogin();

                            String refreshToken = tokens.get("refresh_token");
                            // Null and empty credentials both count as missing. In that case the
                            // app-launch flag is set and MainActivity opens instead of a refresh
                            // being requested.
                            if (!"".equals(clientId) && clientId != null && !"".equals(clientSecret) && clientSecret != null) {
                                // The branch further down that handles a reply tagged
                                // "refreshToken" stores the new token pair and calls
                                // fetchMyDesigns again.
                                apiHelper.requestRefreshToken(clientId, clientSecret, refreshToken);
                            } else {
                                sessionManager.setAppLaunch(true);
                                Intent intent = new Intent(this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } else if (error.equals("The access token provided is invalid.")) {

                            System.out.println("invalid Token found..");
                            // An invalid token ends the session instead of being refreshed.
                            sessionManager.logout();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                 else if (serviceName.equals("myDesign")) {

                     System.out.println("ArrayXX: " + response);
                    // A body that is not a JSON array throws JSONException, which the outer catch
                    // logs. The lists and grid from the previous fetch then stay on screen.
                    itemsArray = new JSONArray(response);
                    itemCount = itemsArray.length();

                    // itemCount is a double, so this is real division. Thirty items give 2.5,
                    // which rounds up to 3 pages. An empty reply gives 0, raised to 1 so the label
                    // reads "1 / 1".
                    pageCount = Math.ceil(itemCount/itemsPerPage);
                    if (pageCount == 0) {
                        pageCount = 1;
                    }
                    pagingText.setText(currentPage.toString() + " / " + (int)pageCount);

                    // An empty reply only shows the dialog and leaves any earlier lists and grid
                    // untouched.
                    if (itemsArray.length() == 0) {
                        showNoItemsDialog(currentTab);
                    }
                    else {
                        itemIdList = new String[itemsArray.length()];
                        orderIdList = new String[itemsArray.length()];
                        filePathList = new String[itemsArray.length()];
                        Integer count = 0;

                        // store the items in reverse of the server's order
                        for (Integer x = itemsArray.length() - 1; x > -1; x--) {

                            // count walks the reply forward while x walks the lists backward. With
                            // 3 items, reply entry 0 lands at index 2 and entry 2 at index 0.
                            JSONObject myJsonObject = itemsArray.getJSONObject(count);

                            itemIdList[x] = myJsonObject.getString("item_id");

                            if (myJsonObject.has("order_id") == false) {

                                orderIdList[x] = "";
                                System.out.println("ORDER DOES NOT ID EXISTS");
                            }
                            else {
                                // order_id is read as a number and kept as text so all three lists
                                // hold strings.
                                orderIdList[x] = String.valueOf(myJsonObject.getInt("order_id"));
                                System.out.println("ORDER ID EXISTS");
                            }
                            filePathList[x] = myJsonObject.getString("file");
                            System.out.println("file[" + x + "] = " + filePathList[x]);
                            count++;
                        }
                        // After onCreate or a tab switch displayOffset is 0, so this shows items 0
                        // to 11.
                        showNextPageItems();
                    }

                } else if (serviceName.equals("refreshToken")) {

                    System.out.println("inside " + "refreshToken");
                    JSONObject refreshTokenObject = new JSONObject(response);
                    try {
                        String after_login = refreshTokenObject.getString("access_token");
                        String refreshToken = refreshTokenObject.getString("refresh_token");
                        // The old pair is cleared before the new one is saved. The fields are also
                        // updated, so the refetch below sends the new access token.
                        sessionManager.clearTokenAfterLogin();
                        sessionManager.saveTokenAfterLogin(after_login, refreshToken);

                        accessToken = after_login;
                        this.refreshToken = refreshToken;

                        fetchMyDesigns();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            // A one-element array lets the button handler clear the builder from inside the
            // anonymous class.
            final AlertDialog.Builder[] errorDialogBuilder = {new AlertDialog.Builder(this)};
            errorDialogBuilder[0].setTitle("");
            errorDialogBuilder[0].setMessage("Some error occurred. Please try again.");
            errorDialogBuilder[0].setCancelable(false);
            errorDialogBuilder[0].setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                    errorDialogBuilder[0] = null;
                    Intent intent = new Intent(MyDesignActivity.this,MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });

            AlertDialog alertDialog = errorDialogBuilder[0].create();
            // While the activity is stopped the dialog is created but not shown, so no redirect
            // happens.
            if (isStarted) {
                alertDialog.show();
            }
        }
        apiHelper.dismissProgress();
    }
    /**
     * Copies the range from pageStart up to pageEnd, both set by LoadThumbsPrev, into the page
     * arrays. That range always spans exactly itemsPerPage entries, so the twelve-slot arrays are
     * filled completely.
     */
    public void showPreviousPageItems() {

        itemIds = new String[itemsPerPage];
        orderIds = new String[itemsPerPage];
        filePaths = new String[itemsPerPage];
        int i = 0;

        for (int x = pageStart; x < pageEnd; x++) {

            filePaths[i] = filePathList[x];
            itemIds[i] = itemIdList[x];
            orderIds[i] = orderIdList[x];
            i++;
        }
        // displayOffset moves to the end of the page shown, where the next page starts.
        displayOffset = pageEnd;

        WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int width = display.getWidth();
        int extra = 70;
        // The grid height passed to the adapter is the display height minus the heights of the
        // Purchased button, bottom bar and toolbar, and a further 70 pixels. View heights read 0
        // if the views have not been laid out yet.
        int height = display.getHeight() - purchasedButton.getHeight() - bottomBar.getHeight() - toolbar.getHeight() - extra;

        // The old adapter is detached before the new one is set, so the grid rebuilds from the
        // fresh page arrays.
        gridAdapter = null;
        gridView.setAdapter(null);
        gridAdapter = new GalleryGridAdapter(this, filePaths, itemIds, orderIds, designState, width, height);
        gridView.setAdapter(gridAdapter);
    }

    /**
     * Shows the page starting at displayOffset. If a full page remains, it copies twelve items and
     * advances displayOffset by twelve. Otherwise it copies the trailing length % itemsPerPage
     * items and sets displayOffset to the list length. For 30 items that gives items 0–11, then
     * 12–23, then the six items 24–29 with displayOffset at 30.
     */
    public void showNextPageItems() {

        System.out.println("inside show my next design..");

        // Full-page case: at least itemsPerPage items remain from displayOffset onward.
        if ((filePathList.length - displayOffset) >= itemsPerPage) {

            itemIds = new String[itemsPerPage];
            filePaths = new String[itemsPerPage];
            orderIds = new String[itemsPerPage];

            int j = 0;

            for (int i = 0; i < itemsPerPage; i++) {

                filePaths[j] = filePathList[displayOffset + i];
                itemIds[j] = itemIdList[displayOffset + i];
                orderIds[j] = orderIdList[displayOffset + i];
                System.out.println("itemId in myDesignGridView: " + itemIds[j]);
                j++;
            }

            displayOffset += itemsPerPage;

            WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            int width = display.getWidth();
            int extra = 70;
            int height = display.getHeight() - purchasedButton.getHeight() - bottomBar.getHeight() - toolbar.getHeight() - extra;

            gridAdapter = null;
            gridView.setAdapter(null);
            gridAdapter = new GalleryGridAdapter(this, filePaths, itemIds, orderIds, designState, width, height);
            gridView.setAdapter(gridAdapter);

        }
        else {

            // Partial last page, with the arrays sized to the remainder. Thirty items give a
            // remainder of 6.
            itemIds = new String[filePathList.length % itemsPerPage];
            orderIds = new String[filePathList.length % itemsPerPage];
            filePaths = new String[filePathList.length % itemsPerPage];
            int i = 0;

            // Starts at the last multiple of itemsPerPage, for example 30 − 6 = 24, so only the
            // trailing items are shown.
            for (int x = (filePathList.length) - (filePathList.length % itemsPerPage); x < filePathList.length; x++) {

                itemIds[i] = itemIdList[x];
                orderIds[i] = orderIdList[x];
                filePaths[i] = filePathList[x];
                i++;
            }
            // Leaves displayOffset off a page boundary. LoadThumbsPrev uses that to step back to
            // the last full page.
            displayOffset = filePathList.length;

            WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            int width = display.getWidth();
            int extra = 70;
            int height = display.getHeight() - purchasedButton.getHeight() - bottomBar.getHeight() - toolbar.getHeight() - extra;

            gridAdapter = null;
            gridView.setAdapter(null);
            gridAdapter = new GalleryGridAdapter(this, filePaths, itemIds, orderIds, designState, width, height);
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * Advances one page while currentPage is below pageCount. The progress dialog wraps the
     * rebuild, which runs on the main thread. Without a network connection it only shows an alert
     * and the page stays put, even though the lists are already in memory.
     */
    public void LoadThumbsNext(View view) {

        if (apiHelper.isNetworkAvailable(activity)) {

            // On the last page currentPage equals pageCount, so nothing happens.
            if (currentPage < pageCount) {

                currentPage++;
                pagingText.setText(currentPage.toString() + " / " + (int) pageCount);
                apiHelper.showProgress(activity, "Please wait...");
                showNextPageItems();
                apiHelper.dismissProgress();
            }
        } else {
            if (!activity.isFinishing()) {
                apiHelper.showAlert(appContext, "No Internet Connection", "This app needs internet connection, please connect and try again");
            }
        }
    }
    /**
     * Steps back by working out, from displayOffset, the bounds of the page before the one on
     * screen. showPreviousPageItems then sets displayOffset to pageEnd, so paging forward
     * continues from there.
     */
    public void LoadThumbsPrev(View view) {

        if (apiHelper.isNetworkAvailable(activity)) {

            // The guard keeps pageStart from going negative. From page 2, displayOffset is 24,
            // giving pageEnd 12 and pageStart 0.
            if (currentPage > 1) {

                // After a partial last page, displayOffset is not a multiple of twelve. At 30 it
                // gives pageEnd 24 and pageStart 12, which is page 2. After a full page,
                // displayOffset 24 gives pageEnd 12 and pageStart 0, which is page 1.
                if (displayOffset % itemsPerPage != 0) {
                    pageEnd = displayOffset - (displayOffset % itemsPerPage);
                    pageStart = pageEnd - itemsPerPage;
                } else {
                    pageEnd = displayOffset - itemsPerPage;
                    pageStart = pageEnd - itemsPerPage;
                }
                currentPage--;
                pagingText.setText(currentPage.toString() + " / " + (int) pageCount);
                apiHelper.showProgress(activity, "Please wait...");
                showPreviousPageItems();
                apiHelper.dismissProgress();
            }
        } else {
            if (!activity.isFinishing()) {
                apiHelper.showAlert(appContext, "No Internet Connection", "This app needs internet connection, please connect and try again");
            }
        }
    }
    /**
     * Switches to the Purchased tab (state 1). It resets the paging counters, inflates the main
     * layout again, rebinds the drawer and buttons, highlights its own button and fetches again.
     * Tapping it while Purchased is already active does nothing.
     */
    View.OnClickListener purchasedClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Only a change of tab resets paging, reloads the layout and refetches.
            if (currentTab == "Download" ||
                    currentTab == "Saved") {
                currentPage = 1;
                displayOffset = 0;
                pageStart = 0;
                pageEnd = 0;

                // setContentView replaces the view tree, so the grid, paging label and tab buttons
                // are looked up again and their listeners reattached below.
                setContentView(R.layout.activity_my_design);
                setupDrawer();

                gridView = (GridView) findViewById(R.id.gridviewMyDesign);
                pagingText = (TextView) findViewById(R.id.pagingTxt);

                purchasedButton = (FontAwesome) findViewById(R.id.purchasdBtn);
                savedButton = (FontAwesome) findViewById(R.id.savedBtn);
                downloadButton = (FontAwesome) findViewById(R.id.downloadBtn);

                savedButton.setOnClickListener(savedClickListener);
                purchasedButton.setOnClickListener(purchasedClickListener);
                downloadButton.setOnClickListener(downloadClickListener);

                bottomBar.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.VISIBLE);
                // The progress dialog is dismissed in onServiceResponse once the fetch replies.
                apiHelper.showProgress(activity, "Please wait...");
                purchasedButton.setBackgroundColor(Color.WHITE);
                savedButton.setBackgroundColor(Color.parseColor("#292929"));
                downloadButton.setBackgroundColor(Color.parseColor("#292929"));

                purchasedButton.setTextColor(Color.parseColor("#c31e53"));
                savedButton.setTextColor(Color.WHITE);
                downloadButton.setTextColor(Color.WHITE);

                designState = 1;
                currentTab = "Purchased";
                fetchMyDesigns();
            }
        }
    };
    /**
     * Same steps as the Purchased listener, but for the Saved tab with state 0. Tapping it while
     * Saved is already active does nothing.
     */
    View.OnClickListener savedClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (currentTab == "Download" ||
                    currentTab == "Purchased") {
                currentPage = 1;
                displayOffset = 0;
                pageStart = 0;
                pageEnd = 0;

                setContentView(R.layout.activity_my_design);
                setupDrawer();

                gridView = (GridView) findViewById(R.id.gridviewMyDesign);
                pagingText = (TextView) findViewById(R.id.pagingTxt);

                purchasedButton = (FontAwesome) findViewById(R.id.purchasdBtn);
                savedButton = (FontAwesome) findViewById(R.id.savedBtn);
                downloadButton = (FontAwesome) findViewById(R.id.downloadBtn);

                savedButton.setOnClickListener(savedClickListener);
                purchasedButton.setOnClickListener(purchasedClickListener);
                downloadButton.setOnClickListener(downloadClickListener);

                bottomBar.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.VISIBLE);
                apiHelper.showProgress(activity, "Please wait...");
                purchasedButton.setBackgroundColor(Color.parseColor("#292929"));
                savedButton.setBackgroundColor(Color.WHITE);
                downloadButton.setBackgroundColor(Color.parseColor("#292929"));

                purchasedButton.setTextColor(Color.WHITE);
                savedButton.setTextColor(Color.parseColor("#c31e53"));
                downloadButton.setTextColor(Color.WHITE);

                designState = 0;
                currentTab = "Saved";
                fetchMyDesigns();
            }
        }
    };
    /**
     * Resets the paging counters on every tap, but switches layout only when coming from another
     * tab. It then fills the grid from files on the device rather than from the server, and leaves
     * designState unchanged.
     */
    View.OnClickListener downloadClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            currentPage = 1;
            displayOffset = 0;
            pageStart = 0;
            pageEnd = 0;

            if (currentTab == "Purchased" ||
                    currentTab == "Saved") {

                setContentView(R.layout.downloadedfiles_dialogbox);
                setupDrawer();

                purchasedButton = (FontAwesome) findViewById(R.id.purchasdBtn);
                savedButton = (FontAwesome) findViewById(R.id.savedBtn);
                downloadButton = (FontAwesome) findViewById(R.id.downloadBtn);

                savedButton.setOnClickListener(savedClickListener);
                purchasedButton.setOnClickListener(purchasedClickListener);
                downloadButton.setOnClickListener(downloadClickListener);

                currentTab = "Download";

                File file;
                String path = "";
                String[] filePaths;
                String[] fileNames;
                String[] fileSize;
                String[] downloadDates;

                if (sdCardMounted.equals(true)) {

                    // Lists the fenvezo_files folder under the external storage root when storage
                    // was mounted at start, and under the app's internal files directory
                    // otherwise.
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvezo_files/";
                } else if (sdCardMounted.equals(false)) {

                    path = getFilesDir().toString() + "/fenvezo_files/";
                }
                file = new File(path);
                File[] files = file.listFiles();

                System.out.println("DOWNLOAD INTERNAL CARD: " + file.listFiles());

                // A null listing, meaning the folder is missing or unreadable, leaves the grid
                // empty.
                if (file.listFiles() != null) {

                    filePaths = new String[files.length];
                    fileNames = new String[files.length];
                    downloadDates = new String[files.length];
                    fileSize = new String[files.length];
                    Integer count = 0;

                    // The listing is sorted oldest first and copied in reverse, so the newest
                    // file is shown first.
                    java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
                    // i walks the sorted listing backward while count fills the four arrays from
                    // 0. This keeps the arrays index-aligned for GalleryAdapter.
                    for (Integer i = files.length - 1; i > -1; i--) {
                        Log.d("Files", "FileName:" + files[i].getName());

                        java.util.Date lastModDate = new java.util.Date(files[i].lastModified());
                        Log.d("Files", "Download On:" + lastModDate);
                        Log.d("Files", "Size:" + files[i].length() / 1000 + "(KB)(approx)");

                        filePaths[count] = files[i].getAbsolutePath();
                        fileNames[count] = files[i].getName();

                        Log.d("Files PATH", "FilePath:" + files[i].getAbsolutePath());

                        Date createdDate;
                        String formatedDate = "";

                        createdDate = new Date(files[i].lastModified());
                        formatedDate = String.valueOf(createdDate);

                        // Date.toString puts the time zone and year at the end. Cutting at " GMT"
                        // drops both when the zone is written that way, and any other zone text
                        // leaves the string whole.
                        int index = formatedDate.indexOf(" GMT");
                        if(index > -1) {
                            formatedDate = formatedDate.substring(0,index);
                        }

                        downloadDates[count] = formatedDate;
                        // Size is in whole thousands of bytes, rounded down. 2500 bytes gives "2",
                        // and anything under 1000 gives "0".
                        fileSize[count] = String.valueOf(files[i].length() / 1000);

                        count++;
                    }

                    // This is the grid from the download layout, found locally; the gridView field
                    // is not updated.
                    GridView gridView = (GridView)findViewById(R.id.gridview);
                    GalleryAdapter adapter = new GalleryAdapter(MyDesignActivity.this, filePaths, fileNames, downloadDates, fileSize);
                    gridView.setAdapter(adapter);

                    // Item clicks here only log the position.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            System.out.println("downloaded Files: adapterView: " + adapterView);
                            System.out.println("downloaded Files: view: " + view);
                            System.out.println("downloaded Files: i: " + i);
                        }
                    });
                }
            }
        }
    };
    /**
     * Kept as a field so the OK handler can clear it.
     */
    AlertDialog.Builder dialogBuilder;

    /**
     * Shows a cancellable "No <items> Items Found" message, for example "No Saved Items Found".
     * Nothing is shown while the activity is finishing.
     */
    public void showNoItemsDialog(String items) {

        if (!activity.isFinishing()) {

            dialogBuilder =  new AlertDialog.Builder(this);
            dialogBuilder.setMessage("No " + items + " Items Found");
            dialogBuilder.setCancelable(true);
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                    dialogBuilder = null;
                }
            });

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records in preferences that the app is in the foreground, and onPause records the
        // opposite.
        sessionManager.setAppVisible(true);
    }

    @Override
    public void onPause(){
        super.onPause();
        sessionManager.setAppVisible(false);
        // Closes any progress dialog still showing when the screen loses focus.
        apiHelper.dismissProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing as the activity is destroyed.
        apiHelper.dismissProgress();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared main menu; onPrepareOptionsMenu then hides its settings entry.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The settings entry is consumed without any action; it is hidden anyway.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.findItem(R.id.action_settings).setVisible(false);
        super.onPrepareOptionsMenu(menu);
        return true;
    }
    float touchStartX;
    float touchEndX;
    float touchStartY;
    float touchEndY;

    /**
     * Records where a touch starts and ends and logs the horizontal direction. The direction
     * branches take no action, and returning false reports the event as not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                touchStartX = event.getX();
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:

                touchEndX = event.getX();
                touchEndY = event.getY();

                // A touch that ends at the same x as it started logs neither direction.
                if (touchStartX < touchEndX) {

                    System.out.println("SWIPE FORWARD");
                    if (currentTab != "Download") {
                    }
                }
                if (touchStartX > touchEndX) {

                    System.out.println("SWIPE BACK");
                    if (currentTab != "Download") {
                    }
                }
                break;
        }
        return false;
    }
}
