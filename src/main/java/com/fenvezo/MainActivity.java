/*
 * Main screen that takes a company name and optional slogan and opens the gallery screen with
 * them, inside a navigation drawer whose header and items depend on login state and a
 * remote-config flag. onCreate builds the dialogs, starts Firebase account creation and a Tag
 * Manager container load, creates the preferences manager, and then calls initClientSession. When
 * online, initClientSession starts the remote-config fetch, whose completion sets up the drawer,
 * and either reuses the stored client key and secret or requests them. onServiceResponse then
 * turns the client-info reply into an access-token request. The shared fields sessionManager,
 * additionalStuffEnabled, additionalTitle and the static started flag tie these callbacks to the
 * lifecycle methods.
 */
package com.fenvezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles drawer item taps through onNavigationItemSelected and HTTP replies through
 * onServiceResponse, which requestClientInfo wires up by setting this activity as the task's
 * callback.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ServiceResponseListener {

    /**
     * Built in onCreate as a centred dialog that does not dim the screen behind it; its cancel and
     * upgrade buttons both dismiss it before doing anything else.
     */
    Dialog playStoreDialog;

    EditText companyNameField;
    EditText sloganField;
    TextView introText, headingText, urlTextView;
    Button showGalleryButton;

    /**
     * Static, so one flag is shared by every instance of this activity: onStart sets it and onStop
     * clears it, and onServiceResponse only shows its error dialog while it is true.
     */
    static  boolean started = false;
    /**
     * Alias for this, used inside anonymous listeners and cast back to MainActivity in
     * requestClientInfo.
     */
    Activity activity = this;

    /**
     * Assigned in onCreate before initClientSession runs; the drawer setup, the service replies
     * and the lifecycle methods all read it, so it must not be used before that assignment.
     */
    PrefsManager sessionManager;
    TextView   dialogTextView;
    Button upgradeButton,cancelButton;
    DrawerLayout drawerLayout;

    private FirebaseRemoteConfig remoteConfig;
    AlertDialog errorDialog;
    String additionalTitle;
    /**
     * Starts false, so the drawer adds no remote-config item until a completed fetch sets it; the
     * primitive from getBoolean is autoboxed on assignment.
     */
    Boolean additionalStuffEnabled = false;

    TextView emailText, userNameText,initialText ;
    Button editProfileButton;


    /**
     * Macro callback: "increment" returns a running counter, "mod" returns key1 modulo key2.
     */
    private static class CounterMacro implements Container.FunctionCallMacroCallback {

        /**
         * Belongs to one instance; registerMacros creates a fresh instance for each registration,
         * so the count restarts at 1 whenever a container is registered.
         */
        private int counter;

        @Override
        public Object getValue(String macroName, Map<String, Object> parameters) {
            // Pre-increment, so successive calls on one instance return 1, 2, 3 and so on.
            if ("increment".equals(macroName)) {
                return ++counter;
            }

            if ("mod".equals(macroName)) {
                // key1 must arrive as a Long and key2 as a String holding an integer; any other
                // types throw ClassCastException or NumberFormatException.
                Long mod = (Long) parameters.get("key1");
                Integer base = Integer.valueOf((String) parameters.get("key2"));
                // Long % Integer is done in long arithmetic and boxed as a Long, e.g. key1 17 and
                // key2 "5" give 2; key1 -17 gives -2, and key2 "0" throws ArithmeticException.
                return (mod % base);
            }

            // Any name other than the two above fails loudly rather than returning a value.
            throw new IllegalArgumentException(
                    "Custom macro name: " + macroName + " is not supported.");
        }
    }

    /**
     * Registers the custom macros and the custom tag callback on a container,
     * again whenever a new container becomes available.
     */
    private static class MacroRegistrar implements ContainerHolder.ContainerAvailableListener {

        /**
         * Registers "increment" and "mod" macros and the "custom_tag" function call tag.
         *
         * @param macroRegistry container to register on
         */
        public static void registerMacros(Container macroRegistry) {
            // Separate instances for each name, so the increment counter is not shared with the
            // instance registered for mod.
            macroRegistry.registerFunctionCallMacroCallback("increment", new MainActivity.CounterMacro());
            macroRegistry.registerFunctionCallMacroCallback("mod", new MainActivity.CounterMacro());
            macroRegistry.registerFunctionCallTagCallback("custom_tag", new CustomFunctionLogger());
        }


        @Override
        public void onContainerAvailable(ContainerHolder container, String containerVersion) {
            // Runs when a refreshed container replaces the current one, so the macros and tag stay
            // registered on it; containerVersion is not used.
            registerMacros(container.getContainer());
        }
    }

    /**
     * Custom function call tag that logs each call.
     */
    private static class CustomFunctionLogger implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            // Only logs the tag name; the parameters are ignored.
            Log.i("CuteAnimals", "Custom function call tag :" + tagName + " is fired.");
        }
    }

    /**
     * Field initializers run in declaration order, so apiHelper must stay above the two URL
     * fields, which read its baseUrl when the activity object is constructed.
     */
    ActivityHelper apiHelper = new ActivityHelper(this);

    /**
     * Empty until initClientSession loads the stored pair or a client-info reply fills them in.
     */
    String clientKey = "";
    String clientSecret = "";

    /**
     * Built once at construction; requestClientInfo posts to it exactly as written, trailing "?"
     * included.
     */
    String clientInfoUrl = apiHelper.baseUrl + "/get_client_info?";
    String tokenUrl = apiHelper.baseUrl + "/oauth/v2/token?";


    Context appContext = this;
    /**
     * Filled only from a successful accessToken reply, which also stores it through
     * sessionManager.
     */
    String accessToken = "";

    /**
     * Fetches remote config and, success or not, copies the additional-stuff flag and title into
     * the fields and preferences and then sets up the drawer, so the drawer is built once the
     * fetch finishes.
     */
    private void fetchRemoteConfig() {
        // In seconds: 21600 s is 6 hours, so values fetched within the last 6 hours are served
        // from the cache without a server request.
        long cacheExpiration = 21600;
        // In developer mode, fetch without caching so each fetch goes to the server.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Only a successful fetch is activated; on failure the reads below
                            // return the values that were last active, or the library defaults.
                            remoteConfig.activateFetched();
                        }

                        // Runs on failure too, so a failed fetch still saves whatever values are
                        // active and still builds the drawer.
                        additionalTitle = remoteConfig.getString("additional_stuff_title");
                        additionalStuffEnabled = remoteConfig.getBoolean("additional_stuff");
                        sessionManager.saveAddStuff(additionalStuffEnabled,additionalTitle);
                        System.out.println("remoteConfigBool: "+additionalStuffEnabled);
                        setupNavigationDrawer();
                    }
                });
    }

    /**
     * Returns true only when Google Play services reports SUCCESS; otherwise it shows the
     * library's resolution dialog (request code 9000) for a fixable error, or finishes the
     * activity, and returns false in both cases.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                Log.i("MainActivity", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onServiceResponse(String response, int resultCode, String serviceName) {
        System.out.println ("clientInfo Token: "+serviceName);
        // Only 200 counts as success; any other code, such as 401 or 500, goes to the error
        // branch.
        if(resultCode == 200){
            try {
                JSONObject obj = new JSONObject(response);
                // The names must match the ones given to the requests; requestClientInfo uses
                // clientInfoService.
                if(serviceName.equals("clientInfoService")) {
                    clientKey = obj.getString("client_key");
                    clientSecret = obj.getString("client_secret");
                    Log.i("MYConnectivityManager", "connected" + clientKey);
                    sessionManager.saveClientInfo(clientKey, clientSecret);
                    // Passes the values just read, not the stored ones; the branch below handles a
                    // reply named accessToken.
                    apiHelper.requestAccessToken(clientKey,clientSecret);
                }else if(serviceName.equals("accessToken")) {
                    try {
                        accessToken = obj.getString("access_token");
                        sessionManager.saveAccessToken(accessToken);
                        apiHelper.dismissProgress();
                    } catch ( JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // Dismissed before the dialog check, so the progress indicator goes away even when no
            // error dialog can be shown.
            apiHelper.dismissProgress();

            // Showing a dialog while the activity is stopped or finishing can throw because its
            // window is gone, so the error is silently dropped in that case.
            if(started && !activity.isFinishing()) {
                // A one-element array lets the anonymous listener clear the builder, since a
                // captured local cannot be reassigned.
                final AlertDialog.Builder[] builder = {new AlertDialog.Builder(
                        MainActivity.this)};

                builder[0].setTitle("");
                builder[0].setMessage("Some error occurred. Please try again.");
                builder[0].setCancelable(false);
                builder[0].setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                builder[0] = null;
                            }
                        });

                // Replaces the dialog created in onCreate; each failed reply builds and shows a
                // new one.
                errorDialog = builder[0].create();
                errorDialog.show();
            }

        }


    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each item starts its screen with CLEAR_TOP and NEW_TASK and a right-to-left slide. My
        // designs requires a login and otherwise opens the login screen with prevActivity set to
        // mydesign. The current create-design item only closes the drawer.
        int id = item.getItemId();
        switch (id)
        {
            case R.id.createDesign:
                break;
            case R.id.mydesign:
                if(sessionManager.isLoggedIn()) {
                    Intent i = new Intent(this, MyDesignActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }else{
                    Intent i = new Intent(this, LoginActivity.class);
                    i.putExtra("prevActivity","mydesign");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
            case R.id.aboutUs:
                // Declared in this case but scoped to the whole switch, so the later cases reuse i
                // by assignment; the two in the mydesign case live in their own blocks and do not
                // clash.
                Intent i = new Intent(this, AboutActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.nav_services:
                i = new Intent(this, ServicesActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.nav_contact_us:
                i = new Intent(this, ContactUs.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.nav_howItWorks:
                i = new Intent(this, HowItWorks.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.nav_login:
                i = new Intent(this, LoginActivity.class);
                i.putExtra("prevActivity","main");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            // Logging out clears the session and starts MainActivity afresh, whose drawer's layout
            // pass in setupNavigationDrawer shows the login item.
            case R.id.nav_logout:
                sessionManager.logout();

                break;
            // Must match the id that setupNavigationDrawer gives the item it adds when the
            // remote-config flag is on.
            case 1001:
                // menu item added from remote config
                i = new Intent(this, Additional_Stuff.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;

        }
        // Reached after every case, including ids that match none, so any tap closes the drawer;
        // returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        return true;
    }

    /**
     * Uses the window token of the view that lost focus, with flags 0, so the keyboard is hidden
     * without conditions.
     */
    public void hideKeyboard(View v){
        // hide the keyboard when clicked outside the views
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Finds the header views, sets their fonts and the click handler on the initial, and defers
     * the menu and header changes to the next global layout, where the listener removes itself
     * after one run. Each run with the flag on adds another item with id 1001, because Menu.add
     * does not replace an existing item.
     */
    void setupNavigationDrawer(){
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        System.out.println("navigation child: " + navigationView.getChildCount());

        navigationView.setNavigationItemSelectedListener(this);

        View header = navigationView.getHeaderView(0);

        Typeface current_typeface = Typeface.createFromAsset(getAssets(), "fonts/oxygen_regular.ttf");
        final RelativeLayout headerLayout =(RelativeLayout)header.findViewById(R.id.header);
        userNameText = (TextView) header.findViewById(R.id.userName);
        editProfileButton  = (Button)  header.findViewById(R.id.editProfile);
        initialText = (TextView) header.findViewById(R.id.initial);
        emailText = (TextView) header.findViewById(R.id.email);
        // Opens the account screen when logged in, otherwise the login screen with prevActivity
        // main, and closes the drawer in both cases.
        initialText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(sessionManager.isLoggedIn()) {
                    Intent i = new Intent(MainActivity.this, Myaccount.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }else{
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    i.putExtra("prevActivity","main");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(Gravity.START);
            }
        });

        userNameText.setTypeface(current_typeface);
        editProfileButton.setTypeface(current_typeface);
        initialText.setTypeface(current_typeface);
        emailText.setTypeface(current_typeface);

        // A one-element array so the layout listener can store the measured value, since a
        // captured local cannot be assigned.
        final int[] statusBarHeight = new int[1];
        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rectangle = new Rect();
                Window window = getWindow();
                // Read after layout, when the decor view's visible frame is known; its top edge is
                // the status bar height in window coordinates.
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                statusBarHeight[0] = rectangle.top;
                System.out.println("statusBarHeight: "+statusBarHeight[0]);
                Menu m = navigationView.getMenu();
                System.out.println("remoteConfigBool: "+additionalStuffEnabled);
                if(additionalStuffEnabled){
                    System.out.println("inside remoteConfigBool");
                    // Group 0 and order 0, with '3' as the numeric and 'c' as the alphabetic
                    // shortcut; the title comes from remote config.
                    m.add(0,1001,0,additionalTitle).setShortcut('3', 'c');
                }
                // Marks the create-design item as the current screen.
                m.findItem(R.id.createDesign).setChecked(true);
                if(sessionManager.isLoggedIn()) {
                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    int height = display.getHeight();
                    headerLayout.setVisibility(View.VISIBLE);
                    // The header takes a quarter of the display height plus 20 px, e.g. a 1920 px
                    // tall display gives 1920 / 4 + 20 = 500 px.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height/4 + 20);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // Only on API 21 and up, where the margin pushes the header below the
                        // status bar.
                        params.setMargins(0, statusBarHeight[0], 0, 0);
                    }
                    header.setLayoutParams(params);

                    m.findItem(R.id.nav_login).setVisible(false);
                    m.findItem(R.id.nav_logout).setVisible(true);
                    HashMap<String, String> user = sessionManager.getUserInfo();
                    System.out.println("user hashmap: "+user);
                    // The space makes fullname at least one character long, so substring(0, 1)
                    // cannot throw. For example "jane" and "doe" give "J"; a missing first_name
                    // turns into the text "null", which gives "N".
                    String fullname = user.get("first_name")+" "+user.get("last_name");
                    String email = user.get("email");
                    initialText.setText(fullname.substring(0, 1).toUpperCase());
                    emailText.setText(email);
                    userNameText.setText(fullname);
                }else{
                    // Logged out, the header shrinks to a 50 px strip, its content is hidden, and
                    // login replaces logout in the menu.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        params.setMargins(0, statusBarHeight[0], 0, 0);
                    }
                    header.setLayoutParams(params);
                    headerLayout.setVisibility(View.GONE);
                    m.findItem(R.id.nav_login).setVisible(true);
                    m.findItem(R.id.nav_logout).setVisible(false);
                }
                // Removing the listener makes this block run once per setupNavigationDrawer call;
                // the method name changed in API 16, hence the version check.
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
     * With a network it turns off developer mode, so the 6-hour cache applies, starts the
     * asynchronous remote-config fetch and shows the progress dialog. Then it loads the stored
     * client key and secret, dismissing the progress at once when both are present and otherwise
     * requesting them, which leaves the dismissal to onServiceResponse.
     */
    void initClientSession(){

        // Without a network, nothing is fetched or requested: the alert is shown and the drawer is
        // set up without the remote-config item.
        if (apiHelper.isNetworkAvailable(appContext)) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false).build();
            remoteConfig.setConfigSettings(configSettings);
            fetchRemoteConfig();
            apiHelper.showProgress(activity,"Please wait...");
            // Short-circuit: Play services are checked only when the first-launch flag is set, and
            // the flag is cleared only after the service starts, so a device without Play services
            // tries again on the next launch; checkPlayServices may also finish this activity.
            if (sessionManager.getAppLaunch() && checkPlayServices()) {
                ActivityHolder activityholder = ActivityHolder.getInstance();
                activityholder.setActivity(this);
                System.out.println("commonModelClass: "+activityholder.getActivity());
                Intent intent = new Intent(this, MyInstanceIDListenerService.class);
                startService(intent);
                sessionManager.setAppLaunch(false);
            }
            HashMap<String, String> clientInfo = sessionManager.getClientInfo();
            clientKey = clientInfo.get("client_id");
            clientSecret = clientInfo.get("client_secret");
            Log.i("MYConnectivityManager", "connected" +clientKey);
            // Null and empty are treated alike, e.g. a stored key of "" triggers a fresh
            // client-info request.
            if(clientKey != null && clientSecret != null  && !clientKey.equals("") && !clientSecret.equals("")){
                apiHelper.dismissProgress();
            }else{
                requestClientInfo();
            }
        } else {
            // onCreate checks the network again right after this call, so the same alert can
            // appear twice.
            apiHelper.showAlert(appContext,"No Internet Connection","This app needs internet connection, please connect and try again");
            setupNavigationDrawer();
        }
    }

    /**
     * Sends the client-info request with this activity as the callback and the name
     * clientInfoService, which onServiceResponse tests for.
     */
    public void requestClientInfo(){
        PostRequestTask clientInfoTask = new PostRequestTask(this, "", "clientInfoService");
        clientInfoTask.callback = (MainActivity) activity;
        clientInfoTask.execute(clientInfoUrl);
    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second press leaves the screen, with the
        // reverse slide animation.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in,R.anim.right_out);
        }
    }

    /**
     * Order matters: the dialogs and service setups come first, sessionManager is created before
     * initClientSession uses it, and the views are found and wired last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        //Crashlytics
        Fabric.with(this, new Crashlytics());
        ActivityHolder activityholder = ActivityHolder.getInstance();
        activityholder.setActivity(this);
        System.out.println("commonModelClass: "+activityholder.getActivity());

        // Creates the default error dialog without showing it; onServiceResponse replaces it with
        // a new one on each failure.
        final AlertDialog.Builder[] builder = {new AlertDialog.Builder(
                MainActivity.this)};

        builder[0].setTitle("");
        builder[0].setMessage("Some error occurred. Please try again.");
        builder[0].setCancelable(false);
        builder[0].setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        builder[0] = null;
                    }
                });

        errorDialog = builder[0].create();

        //Firebase: the account comes from the settings fenvezo.firebaseEmail and
        // fenvezo.firebasePassword, not from the app.
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        // Runs on every launch; once an account with that email exists, the creation task fails
        // and the failure toast is shown.
        auth.createUserWithEmailAndPassword(System.getProperty("fenvezo.firebaseEmail"), System.getProperty("fenvezo.firebasePassword"))
                .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        if (task.isSuccessful()) {
                            Log.d("FirebaseAuth", "createUserWithEmail:success");
                            // After a successful creation the new account is the signed-in user,
                            // so getCurrentUser returns it here.
                            Log.d("FirebaseAuth", "createUserWithEmail:success:  "+auth.getCurrentUser().getUid());
                        } else {
                            // On failure, tell the user.
                            Log.w("FirebaseAuth", "createUserWithEmail:failure", task.getException());
                            Toast.makeText(MainActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


        // Checked right after the asynchronous creation starts, so this reflects any user already
        // signed in from before, not the result of the call above.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if(currentUser!= null) {
            Log.d("FirebaseAuth", "createUserWithEmail:success:  " + currentUser.getUid());
        }else{
            Log.d("FirebaseAuth", "createUserWithEmail:failure");
        }

        //Google Tag Manager
        TagManager tagManager = TagManager.getInstance(this);
        // Modify the log level of the logger to print out not only
        // warning and error messages, but also verbose, debug, info messages.
        tagManager.setVerboseLoggingEnabled(true);

        // The container loads asynchronously; the ContainerHolder arrives in the callback.
        final PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault("GTM-XXXXXXX",
                R.raw.gtm);

        // Waits at most 2000 ms; a load that takes longer reaches onResult with a status that is
        // not success, so only the failure is logged.
        pending.setResultCallback(
                new ResultCallback<ContainerHolder>() {
                    @Override
                    public void onResult(ContainerHolder containerHolder) {
                        // Save a reference to the containerHolder.
                        ContainerHolderSingleton.setContainer(containerHolder);
                        Container containerMacro = containerHolder.getContainer();
                        Status status = containerHolder.getStatus();
                        if (status.isSuccess()) {
                            Log.e("CuteAnimals", "successfully loaded the container");
                            // Registers on the container loaded now, and the listener re-registers
                            // on each container that later replaces it.
                            MacroRegistrar.registerMacros(containerMacro);
                            containerHolder.setContainerAvailableListener(new MacroRegistrar());
                        } else {
                            Log.e("CuteAnimals", "failure loading container");
                        }
                    }
                }, 2000, TimeUnit.MILLISECONDS);




        // Uses the application context, so the preferences manager does not hold on to this
        // activity.
        sessionManager = new PrefsManager(getApplicationContext());

        playStoreDialog = new Dialog(this);
        playStoreDialog.getWindow().getAttributes();
        WindowManager.LayoutParams WMLP = playStoreDialog.getWindow().getAttributes();
        WMLP.gravity = Gravity.CENTER;
        // Clears only the dim-behind bit with AND NOT, leaving the other window flags as they
        // were.
        WMLP.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        playStoreDialog.getWindow().setAttributes(WMLP);
        playStoreDialog.setTitle("Good News!");
        playStoreDialog.setContentView(R.layout.playstoredialog);
        upgradeButton = (Button)playStoreDialog.findViewById(R.id.upgradeLink);
        cancelButton = (Button)playStoreDialog.findViewById(R.id.cancel);
        dialogTextView = (TextView)playStoreDialog.findViewById(R.id.text);
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                playStoreDialog.dismiss();
            }
        });

        upgradeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                playStoreDialog.dismiss();
                // Network is checked after dismissing the dialog; offline, an alert is shown
                // instead of the store page, unless the activity is finishing.
                if (apiHelper.isNetworkAvailable(activity)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.fenvezo"));
                    startActivity(intent);
                }else if(!activity.isFinishing()){
                    apiHelper.showAlert(appContext,"No Internet Connection","This app needs internet connection, please connect and try again");
                }
            }
        });


        // Needs sessionManager, which is assigned above, and starts the remote-config fetch and
        // the client-info steps.
        initClientSession();
        if (!apiHelper.isNetworkAvailable(activity)) {
            if(!activity.isFinishing()){
                apiHelper.showAlert(appContext,"No Internet Connection","This app needs internet connection, please connect and try again");
            }
        }

        // These display metrics are only logged; nothing in this class uses them afterwards.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        Log.i("Density DPI:", "density :" + displaymetrics.density);
        int dpi = displaymetrics.densityDpi;
        Log.i("Density DPI:", "D density :" + dpi);
        int width = displaymetrics.widthPixels;
        Log.i("Density DPI:", "width pix :" + width);
        float xDPI = displaymetrics.xdpi;
        Log.i("Density DPI:", "xdpi :" + xDPI);
        float yDPI = displaymetrics.ydpi;
        Log.i("Density DPI:", "ydpi :" + yDPI);
        showGalleryButton = (Button) findViewById(R.id.showGalleryBtn);
        companyNameField = (EditText) findViewById(R.id.companyNameTxt);
        sloganField = (EditText) findViewById(R.id.sloganTxt);

        introText = (TextView) findViewById(R.id.textView1);
        headingText = (TextView) findViewById(R.id.textView2);
        urlTextView = (TextView)findViewById(R.id.urlText);

        Typeface bold_typeface = Typeface.createFromAsset(getAssets(), "fonts/oxygen_bold.ttf");

        showGalleryButton.setTypeface(bold_typeface);
        headingText.setTypeface(bold_typeface);

        Typeface current_typeface = Typeface.createFromAsset(getAssets(), "fonts/oxygen_regular.ttf");

        introText.setTypeface(current_typeface);
        urlTextView.setTypeface(current_typeface);
        companyNameField.setTypeface(current_typeface);
        sloganField.setTypeface(current_typeface);

        // The trimmed company name must not be empty. The name is passed untrimmed, e.g. "  Acme "
        // stays as typed, while a blank slogan such as "   " is sent as "". keyword and
        // keywordStatus are always empty strings from this screen.
        showGalleryButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // company name is required
                if (companyNameField.getText().toString().trim().equals(""))

                {
                    Toast.makeText(MainActivity.this, "Please Provide Company Name", Toast.LENGTH_SHORT).show();
                }
                else {

                    // Checked at tap time, so losing the network after launch shows a toast
                    // instead of opening the gallery.
                    if (apiHelper.isNetworkAvailable(appContext)) {
                        Intent i = new Intent(MainActivity.this, GalleryActivity.class);

                        String companyName = companyNameField.getText().toString();

                        String slogan = "";

                        if (!sloganField.getText().toString().trim().equals("")) {

                            slogan = sloganField.getText().toString();
                        }

                        i.putExtra("companyName", companyName);
                        i.putExtra("companySlogan", slogan);
                        i.putExtra("keyword","");
                        i.putExtra("keywordStatus","");

                        startActivity(i);

                        overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    }
                    else{
                        Toast.makeText(MainActivity.this, "Error! No Internet Connection Detected!", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });

        // Both text fields hide the keyboard as soon as they lose focus.
        companyNameField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                    hideKeyboard(v);
            }
        });

        sloganField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                    hideKeyboard(v);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Dismisses any progress dialog still up, so it does not outlive the activity's window.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        apiHelper.dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    /**
     * Marks the app as not visible and dismisses the progress dialog; a reply that arrives later
     * may still call dismissProgress or, while started is true, show the error dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        sessionManager.setAppVisible(false);
        apiHelper.dismissProgress();
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    /**
     * Paired with onPause, so the visible flag in preferences follows whether this screen is in
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sessionManager.setAppVisible(true);
    }

    /**
     * Paired with onStop; started gates the error dialog in onServiceResponse.
     */
    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    /**
     * Clears started before dismissing the progress dialog, so replies arriving after this no
     * longer show the error dialog.
     */
    @Override
    public void onStop() {
        super.onStop();
        started = false;
        apiHelper.dismissProgress();
    }

    // open drawer
    public void openDrawer(View v) {
        System.out.println("inside open drawer ");
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.LEFT);

    }
}
