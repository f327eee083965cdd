/*
 * Shows a screen of service links with a navigation drawer, and reacts to request results reported
 * back through ServiceResponseListener. onCreate loads the layout and builds the drawer through
 * initDrawer. It then styles each service TextView and fills it with an HTML link that opens on
 * tap. The drawer header and menu are shaped once, after the first layout pass, from login state
 * and flags stored in PrefsManager. Drawer choices start other screens with the same intent flags
 * and slide animation. Lifecycle callbacks record visibility both in the static isVisible field
 * and in the preferences, where UpdateReceiver reads it.
 */
package com.fenvezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

public class ServicesActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,ServiceResponseListener {
    /**
     * Static, so it is shared by every instance of this screen. It is true between onStart and
     * onStop and is checked before the error dialog is shown, so a stopped screen never shows one.
     */
    static boolean isVisible=false;

    Button edit_profile;
    PrefsManager session;
    TextView userName;
    TextView initialView;
    TextView emailView;
    DrawerLayout drawerLayout;
    Activity activity = this;
    TextView logoServiceView;
    TextView wedMonogramView;
    TextView bizServiceView;
    TextView wedInvitationView;
    TextView socialHeaderView;
    TextView letterHeadView;
    TextView envelopView;
    TextView emailSignatureView;
    TextView flyerView;
    TextView designPackagesView;
    TextView printingView;
    TextView mainTitleView;
    TextView customServiceView;

    Context context = this;

    String logTag = "firebase_db";
    ActivityHelper apiClient;
    String tokenUrl;

    /**
     * Runs before onCreate, so the helper receives this activity before its layout or window are
     * set up. tokenUrl is the helper's base URL followed by the token path and a trailing question
     * mark.
     */
    public ServicesActivity(){
        apiClient = new ActivityHelper(this);
        tokenUrl = apiClient.baseUrl + "/oauth/v2/token?";
    }

    @Override
    public void onServiceResponse(String response, int status, String serviceName) {
        System.out.println("serviceName: "+serviceName);
        if (status == 200 || status == 401) {
        }
        else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // One-element array so the anonymous OK listener can clear the builder reference,
            // which a captured local variable would not allow.
            final AlertDialog.Builder[] finalAlertDialogBuilder = {alertDialogBuilder};

            // Setting Dialog Title
            alertDialogBuilder.setTitle("");

            // Setting Dialog Message
            alertDialogBuilder.setMessage("Some error occurred. Please try again.");
            // Not cancelable, so OK is the only way out, and OK always navigates to MainActivity.
            alertDialogBuilder.setCancelable(false);

            // Setting OK Button
            alertDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                            finalAlertDialogBuilder[0] = null;
                            Intent main = new Intent(ServicesActivity.this, MainActivity.class);
                            startActivity(main);
                            // Backward slide animation, the same pair that onBackPressed uses.
                            overridePendingTransition(R.anim.left_in, R.anim.right_out);
                        }
                    });
            final AlertDialog alert = alertDialogBuilder.create();
            // Shown only while the screen is started; otherwise the dialog is dropped, and the
            // progress indicator is still dismissed below.
            if (isVisible) {
                alert.show();
            }
        }
        apiClient.dismissProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        // Created before initDrawer because the drawer's click and layout listeners read login
        // state and stored flags from it.
        session = new PrefsManager(getApplicationContext());
        initDrawer();
        logoServiceView = (TextView)findViewById(R.id.logoService);
        bizServiceView = (TextView)findViewById(R.id.bizService);
        wedMonogramView = (TextView)findViewById(R.id.wedMonogram);
        wedInvitationView = (TextView)findViewById(R.id.wedInvitation);
        socialHeaderView = (TextView)findViewById(R.id.socialHeader);
        letterHeadView = (TextView)findViewById(R.id.letterHead);
        envelopView = (TextView)findViewById(R.id.envelop);
        emailSignatureView = (TextView)findViewById(R.id.email);
        flyerView = (TextView)findViewById(R.id.flyer);
        designPackagesView = (TextView)findViewById(R.id.designPkg);
        printingView = (TextView)findViewById(R.id.printing);
        mainTitleView = (TextView)findViewById(R.id.main_title);
        customServiceView = (TextView)findViewById(R.id.customService);
        // The asset is loaded once here, and the same Typeface is shared by all twelve service
        // views; the title gets the bold face instead.
        Typeface fontStyle = Typeface.createFromAsset(getAssets(), "fonts/oxygen_regular.ttf");
        logoServiceView.setTypeface(fontStyle);
        bizServiceView.setTypeface(fontStyle);
        wedMonogramView.setTypeface(fontStyle);
        wedInvitationView.setTypeface(fontStyle);
        socialHeaderView.setTypeface(fontStyle);
        letterHeadView.setTypeface(fontStyle);
        envelopView.setTypeface(fontStyle);
        emailSignatureView.setTypeface(fontStyle);
        flyerView.setTypeface(fontStyle);
        designPackagesView.setTypeface(fontStyle);
        printingView.setTypeface(fontStyle);
        customServiceView.setTypeface(fontStyle);
        Typeface mainTitleFont = Typeface.createFromAsset(getAssets(), "fonts/oxygen_bold.ttf");
        mainTitleView.setTypeface(mainTitleFont);
        // LinkMovementMethod makes the anchor spans produced by Html.fromHtml respond to taps.
        // Without it the links below would display but not open.
        logoServiceView.setMovementMethod(LinkMovementMethod.getInstance());
        bizServiceView.setMovementMethod(LinkMovementMethod.getInstance());
        wedMonogramView.setMovementMethod(LinkMovementMethod.getInstance());
        wedInvitationView.setMovementMethod(LinkMovementMethod.getInstance());
        socialHeaderView.setMovementMethod(LinkMovementMethod.getInstance());
        letterHeadView.setMovementMethod(LinkMovementMethod.getInstance());
        envelopView.setMovementMethod(LinkMovementMethod.getInstance());
        emailSignatureView.setMovementMethod(LinkMovementMethod.getInstance());
        flyerView.setMovementMethod(LinkMovementMethod.getInstance());
        designPackagesView.setMovementMethod(LinkMovementMethod.getInstance());
        printingView.setMovementMethod(LinkMovementMethod.getInstance());
        customServiceView.setMovementMethod(LinkMovementMethod.getInstance());

        // Each label is a single anchor, so the whole visible text is the tappable link and its
        // target is the href.
        logoServiceView.setText(Html.fromHtml("<a href='https://www.vendor.example/logo-maker'>Logo Maker</a>"));
        bizServiceView.setText(Html.fromHtml("<a href='https://www.vendor.example/business-card-design/create'>Business Card Design</a>"));
        wedMonogramView.setText(Html.fromHtml("<a href='https://www.vendor.example/monogram-design/create'>Wedding Monogram Maker</a>"));
        wedInvitationView.setText(Html.fromHtml("<a href='https://www.vendor.example/wedding-card-design/create'>Wedding Invitation Design</a>"));
        socialHeaderView.setText(Html.fromHtml("<a href='https://www.vendor.example/social-headers'>Social Headers Design</a>"));
        letterHeadView.setText(Html.fromHtml("<a href='https://www.vendor.example/letter-head'>Letterhead Design</a>"));
        envelopView.setText(Html.fromHtml("<a href='https://www.vendor.example/envelope'>Envelope Design</a>"));
        emailSignatureView.setText(Html.fromHtml("<a href='https://www.vendor.example/email-signature-design'>Email Signature Design</a>"));
        flyerView.setText(Html.fromHtml("<a href='https://www.vendor.example/flyer-design'>Flyer Design</a>"));
        designPackagesView.setText(Html.fromHtml("<a href='https://www.vendor.example/designPackages'>Design Packages</a>"));
        printingView.setText(Html.fromHtml("<a href='https://www.vendor.example/printing'>Printing Services</a>"));
        customServiceView.setText(Html.fromHtml("<a href='https://www.vendor.example/custom-design'>Custom Design</a>"));

    }

    /**
     * Builds the toolbar, drawer toggle and header views right away. Sizing the header and
     * adjusting menu items waits for a one-shot global layout listener, because the visible
     * display frame is only known after layout.
     */
    void initDrawer(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        // Matches the toolbar icon to the drawer's current open or closed state.
        toggle.syncState();
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header is the first header view of the NavigationView, and the views below are
        // looked up inside it rather than through the activity.
        final View headerView = navigationView.getHeaderView(0);
        System.out.println("navigation child: "+ navigationView.getChildCount());
        navigationView.setNavigationItemSelectedListener(this);
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/oxygen_regular.ttf");
        final RelativeLayout headerLayout = (RelativeLayout) headerView.findViewById(R.id.header);
        this.userName = (TextView)headerView.findViewById(R.id.userName);
        this.edit_profile = (Button) headerView.findViewById(R.id.editProfile);
        this.initialView = (TextView)headerView.findViewById(R.id.initial);
        this.emailView = (TextView)headerView.findViewById(R.id.email);
        // When logged in, tapping the initial opens the account screen; otherwise it opens the
        // login screen with prevActivity set to "main". In both cases the drawer is closed
        // afterward.
        this.initialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if(session.isLoggedIn()) {
                    intent = new Intent(ServicesActivity.this, Myaccount.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);

                }
                else {
                    intent = new Intent(ServicesActivity.this, LoginActivity.class);
                    intent.putExtra("prevActivity", "main");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        userName.setTypeface(font);
        edit_profile.setTypeface(font);
        initialView.setTypeface(font);
        emailView.setTypeface(font);
        // One-element array so the anonymous layout listener can store the status bar height it
        // measures.
        final int[] statusbarHeight = new int[1];

        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout () {

                // After layout, the top edge of the visible display frame gives the height taken
                // by the status bar.
                Rect r = new Rect();
                //r will be populated with the coordinates of the area that is still visible.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                statusbarHeight[0] = r.top;
                System.out.println("statusBarHeight: "+ statusbarHeight[0]);
                Menu navigationMenu = navigationView.getMenu();
                // The item with id 1001 is added only when the stored flag is true, and its title
                // also comes from preferences. onNavigationItemSelected opens Additional_Stuff for
                // that id.
                Boolean remoteConfigBool = session.getAddStuff();
                final String title = session.getAddTitle();
                if(remoteConfigBool){
                    System.out.println("inside remoteConfigBool");
                    MenuItem menuItem = navigationMenu.add(0,1001,0,title);
                    menuItem.setShortcut('3', 'c');
                }
                // Marks this screen's entry as the current one in the drawer.
                navigationMenu.findItem(R.id.nav_services).setChecked(true);

                if (session.isLoggedIn()) {
                    Display dm = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                    // The logged-in header height is a quarter of the display height plus 20
                    // pixels. For example, a 1920-pixel-high display gives 480 + 20 = 500, and
                    // integer division drops any remainder.
                    int height = dm.getHeight();
                    headerLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 4 + 20);
                    // From Lollipop on, the header is pushed down by the measured status bar
                    // height; on older versions no top margin is applied.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        layoutParams.setMargins(0, statusbarHeight[0], 0, 0);
                    }
                    headerView.setLayoutParams(layoutParams);
                    navigationMenu.findItem(R.id.nav_login).setVisible(false);
                    navigationMenu.findItem(R.id.nav_logout).setVisible(true);
                    HashMap<String, String> user = session.getUserInfo();
                    System.out.println("user hashmap: "+user);
                    // If a name field is missing from the map, string concatenation writes "null"
                    // in its place.
                    String user_name = user.get("first_name") + " " + user.get("last_name");
                    String email_id = user.get("email");
                    // The initial is the first character of the joined name, uppercased; for
                    // example, "jane doe" gives "J", and an empty first name gives a space.
                    initialView.setText(user_name.substring(0, 1).toUpperCase());
                    emailView.setText(email_id);
                    userName.setText(user_name);
                } else {
                    // When logged out, the header is shrunk to 50 pixels and its content layout is
                    // hidden, and the menu shows login instead of logout.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        layoutParams.setMargins(0, statusbarHeight[0], 0, 0);
                    }
                    headerView.setLayoutParams(layoutParams);
                    headerLayout.setVisibility(View.GONE);
                    navigationMenu.findItem(R.id.nav_login).setVisible(true);
                    navigationMenu.findItem(R.id.nav_logout).setVisible(false);
                }
                // Ensure you call it only once :
                ViewTreeObserver obs = drawerLayout.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists from Jelly Bean on, and older versions only
                // have removeGlobalOnLayoutListener. Because the listener removes itself, later
                // layout passes do not add the 1001 item again or recompute the header.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                }
                else {
                    obs.removeGlobalOnLayoutListener(this);
                }

            }
        });

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.createDesign){
            Intent myIntent = new Intent(this, MainActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        else if(id == R.id.mydesign){
            if(session.isLoggedIn()){
                Intent myIntent = new Intent(this, MyDesignActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
            else {
                Intent myIntent = new Intent(this, LoginActivity.class);
                myIntent.putExtra("prevActivity","mydesign");
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
        else if(id == R.id.aboutUs){
            Intent myIntent = new Intent(this, AboutActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        else if (id == R.id.nav_services) {
            // already on this screen
        }
        else if (id == R.id.nav_contact_us){
            Intent myIntent = new Intent(this, ContactUs.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        else if (id == R.id.nav_howItWorks) {
            Intent myIntent = new Intent(this, HowItWorks.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (id == R.id.nav_login) {
            Intent myIntent = new Intent(this, LoginActivity.class);
            myIntent.putExtra("prevActivity","main");
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (id == R.id.nav_logout) {
            session.logout();

        }else if (id == 1001) {
            Intent myIntent = new Intent(this, Additional_Stuff.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }



        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Hides the soft keyboard for the window that holds the given view, which is identified by
     * that view's window token.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else{
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        session.setAppVisible(true);
    }

    @Override
    public void onPause(){
        super.onPause();
        session.setAppVisible(false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The settings item from the shared main menu is hidden on this screen.
        menu.findItem(R.id.action_settings).setVisible(false);

        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Settings is consumed here without any action; other items go to the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Sets the static flag that allows onServiceResponse to show its error dialog.
        isVisible = true;

    }
    @Override
    public void onStop(){
        super.onStop();
        // Clearing the flag stops later responses from showing the dialog. The progress indicator
        // is dismissed so it does not stay up for a screen that is no longer visible.
        isVisible = false;
        apiClient.dismissProgress();


    }
}
