/*
 * Shows a contact-details screen with a navigation drawer. onCreate inflates the layout, creates
 * the PrefsManager session and calls setupNavigationDrawer. It then looks up the phone, address,
 * website and hours views and turns the four social media icons into tappable links. The drawer
 * header and menu are filled in once, on the first global layout, from the session's login state,
 * user info and extra-entry flags. Drawer taps are routed in onNavigationItemSelected, and
 * onServiceResponse shows an error dialog only while the static isForeground flag, set in onStart
 * and cleared in onStop, is true.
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
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

public class ContactUs extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ServiceResponseListener {
    /**
     * Preference-backed session created in onCreate; it must exist before setupNavigationDrawer
     * runs, because the header click listener, the layout listener and onNavigationItemSelected
     * all read login state from it.
     */
    PrefsManager session;
    DrawerLayout drawerLayout;
    TextView userNameView;
    TextView initialView;
    TextView emailView;
    Button editProfileButton;
    TextView phoneTitleView;
    TextView phoneText;
    TextView addressTitleView;
    TextView addressText;
    TextView websiteTitleView;
    TextView websiteText;
    TextView timeTitleView;
    TextView timeText;
    FontAwesome facebookIcon;
    FontAwesome twitterIcon;
    FontAwesome linkedinIcon;
    FontAwesome googleIcon;
    Activity activity = this;
    Context context = this;
    String logTag = "firebase_db";
    String tokenUrl;
    /**
     * Helper built with this activity during field initialisation, before onCreate; it supplies
     * baseUrl for tokenUrl and the progress dialog that onServiceResponse dismisses.
     */
    ActivityHelper apiClient = new ActivityHelper(this);

    /**
     * Runs after the field initialisers, so apiClient already exists when baseUrl is read;
     * tokenUrl is baseUrl plus the token path, ending in a question mark so query parameters can
     * be appended.
     */
    public ContactUs(){
        tokenUrl = apiClient.baseUrl + "/oauth/v2/token?";
    }

    private void decorate(TextView txt){
    }


    /**
     * Treats 200 and 401 as non-errors; any other code, such as 404 or 500, builds a
     * non-cancelable dialog whose OK button opens MainActivity with a backward slide. The progress
     * dialog is dismissed on every path, error or not.
     */
    @Override
    public void onServiceResponse(String output, int httpCode, String serviceName) {

        System.out.println("serviceName: "+serviceName);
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
                            Intent main = new Intent(ContactUs.this, MainActivity.class);
                            startActivity(main);
                            overridePendingTransition(com.fenvezo.R.anim.left_in, com.fenvezo.R.anim.right_out);
                        }


                    });

            AlertDialog alertDialog = builder.create();
            // isForeground is static and shared by all instances, so the dialog is shown only
            // while a ContactUs is between onStart and onStop; otherwise it is built but never
            // displayed.
            if (isForeground) {
                alertDialog.show();
            }

        }


        apiClient.dismissProgress();

    }

    /**
     * Maps the tapped drawer item to an activity launch with CLEAR_TOP and NEW_TASK flags and a
     * forward slide animation. The contact item is the current screen, so it launches nothing, and
     * logout only calls session.logout without navigating. Every branch, including unknown ids,
     * closes the drawer and returns true so the item is shown as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.createDesign) {
            Intent main = new Intent(ContactUs.this, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(main);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (id == R.id.mydesign) {
            // My designs needs a logged-in session; without one LoginActivity is opened instead,
            // with prevActivity set to mydesign.
            if (session.isLoggedIn()) {
                Intent mydesign = new Intent(ContactUs.this, MyDesignActivity.class);
                mydesign.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mydesign.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mydesign);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                Intent login = new Intent(ContactUs.this, LoginActivity.class);
                login.putExtra("prevActivity", "mydesign");
                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(login);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        } else if (id == R.id.aboutUs) {
            Intent ab = new Intent(ContactUs.this, AboutActivity.class);
            ab.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ab.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(ab);

            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (id == R.id.nav_services) {
            Intent services = new Intent(ContactUs.this, ServicesActivity.class);
            services.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            services.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(services);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (id == R.id.nav_contact_us) {

        } else if (id == R.id.nav_howItWorks) {
            Intent howItWorks = new Intent(ContactUs.this, HowItWorks.class);
            howItWorks.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            howItWorks.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(howItWorks);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (id == R.id.nav_login) {
            Intent login = new Intent(ContactUs.this, LoginActivity.class);
            login.putExtra("prevActivity", "main");
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(login);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (id == R.id.nav_logout) {
            session.logout();
        }else if (id == 1001) {
            Intent more = new Intent(ContactUs.this, Additional_Stuff.class);
            more.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            more.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(more);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The view must be attached to a window, since its window token tells the input method manager
     * which window's keyboard to hide.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Requires setContentView and session to be done first. It wires the toolbar toggle, registers
     * this activity as the item listener and styles the header views with the Oxygen font.
     * Login-dependent header sizing and menu changes are deferred to a one-shot global layout
     * listener, when the window's visible frame can be measured.
     */
    void setupNavigationDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(com.fenvezo.R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(com.fenvezo.R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, com.fenvezo.R.string.navigation_drawer_open, com.fenvezo.R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        // Brings the toggle's hamburger or arrow icon in line with the drawer's current open or
        // closed state.
        toggle.syncState();
        final NavigationView navigationView = (NavigationView) findViewById(com.fenvezo.R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(ContactUs.this);
        System.out.println("navigation child: " + navigationView.getChildCount());


        navigationView.setNavigationItemSelectedListener(this);
        // Header index 0 is the only header read; header, userNameView, editProfileButton,
        // initialView and emailView all come from it.
        View headerLayout = navigationView.getHeaderView(0);
        Typeface oxygen = Typeface.createFromAsset(getAssets(), "fonts/oxygen_regular.ttf");

        RelativeLayout header = (RelativeLayout) headerLayout.findViewById(com.fenvezo.R.id.header);
        userNameView = (TextView) headerLayout.findViewById(com.fenvezo.R.id.userName);
        editProfileButton = (Button) headerLayout.findViewById(com.fenvezo.R.id.editProfile);


        initialView = (TextView) headerLayout.findViewById(com.fenvezo.R.id.initial);
        emailView = (TextView) headerLayout.findViewById(com.fenvezo.R.id.email);
        // Tapping the initial opens Myaccount when logged in, or LoginActivity with prevActivity
        // set to main otherwise, and closes the drawer in both cases.
        initialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.isLoggedIn()) {
                    Intent myAcc = new Intent(ContactUs.this, Myaccount.class);
                    myAcc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myAcc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myAcc);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    Intent login = new Intent(ContactUs.this, LoginActivity.class);
                    login.putExtra("prevActivity", "main");
                    login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(login);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }

        });
        userNameView.setTypeface(oxygen);
        editProfileButton.setTypeface(oxygen);
        initialView.setTypeface(oxygen);
        emailView.setTypeface(oxygen);

        // One-element array so the anonymous listener can store the measured height; a captured
        // local int would have to be final and could not be assigned.
        final int[] statusBarHeight = new int[1];
        drawerLayout.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        Rect rectangle = new Rect();
                        Window window = ContactUs.this.getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                        // The visible display frame starts just below the status bar, so its top
                        // coordinate is taken as the status bar height in pixels.
                        statusBarHeight[0] = rectangle.top;
                        System.out.println("statusBarHeight: " + statusBarHeight[0]);
                        final Menu menu = navigationView.getMenu();


                        Boolean remoteConfigBool = session.getAddStuff();
                        String addTitle = session.getAddTitle();

                        // The added entry uses id 1001, which onNavigationItemSelected routes to
                        // Additional_Stuff, and the title saved in the session.
                        if(remoteConfigBool){
                            System.out.println("inside remoteConfigBool");
                            menu.add(0, 1001, 0, addTitle).setShortcut('3', 'c');
                        }
                        // Checks the contact entry so the drawer highlights this screen.
                        menu.findItem(R.id.nav_contact_us).setChecked(true);

                        if (session.isLoggedIn()) {
                            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                            int screenHeight = display.getHeight();
                            header.setVisibility(View.VISIBLE);

                            // A logged-in header is a quarter of the screen height plus 20 pixels;
                            // on a 1920-pixel-tall display that gives 480 + 20 = 500.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight / 4 + 20);

                            // From Lollipop on, the header is pushed down by the measured status
                            // bar height so its content starts below the bar.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                layoutParams.setMargins(0, statusBarHeight[0], 0, 0);
                            }
                            headerLayout.setLayoutParams(layoutParams);
                            menu.findItem(R.id.nav_login).setVisible(false);
                            menu.findItem(R.id.nav_logout).setVisible(true);
                            HashMap<String, String> user = session.getUserInfo();
                            System.out.println("user hashmap: " + user);
                            String userName = user.get("first_name") + " " + user.get("last_name");
                            String email = user.get("email");
                            // The initial is the first character of the first-plus-last name
                            // string, upper-cased, so a first name starting with m shows M.
                            initialView.setText((userName.substring(0, 1)).toUpperCase());
                            emailView.setText(email);
                            userNameView.setText(userName);
                        } else {

                            // A logged-out header is a fixed 50 pixels tall with its content
                            // hidden, and the login entry replaces logout in the menu.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                layoutParams.setMargins(0, statusBarHeight[0], 0, 0);
                            }
                            headerLayout.setLayoutParams(layoutParams);
                            header.setVisibility(View.GONE);
                            menu.findItem(R.id.nav_login).setVisible(true);
                            menu.findItem(R.id.nav_logout).setVisible(false);
                        }


                        // The listener removes itself after its first pass, so the header is sized
                        // and entry 1001 added only once; otherwise each layout pass would add
                        // another entry. Before Jelly Bean only the older
                        // removeGlobalOnLayoutListener exists, hence the version check.
                        ViewTreeObserver observer = drawerLayout.getViewTreeObserver();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            observer.removeOnGlobalLayoutListener(this);
                        } else {
                            observer.removeGlobalOnLayoutListener(this);
                        }
                    }
                });


    }


    /**
     * Back closes an open drawer first; only when the drawer is already closed does it leave the
     * screen, with the reverse slide animation.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Navigation drawer is closed
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Order matters: the layout must be set before setupNavigationDrawer looks up the toolbar and
     * drawer, and session must exist before that method's listeners read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        session = new PrefsManager(getApplicationContext());

        setupNavigationDrawer();

        //Get contact views
        phoneTitleView = (TextView) findViewById(R.id.phoneTitle);
        phoneText = (TextView) findViewById(R.id.phoneTxt);
        addressTitleView = (TextView) findViewById(R.id.addressTitle);
        addressText = (TextView) findViewById(R.id.addressTxt);
        websiteTitleView = (TextView) findViewById(R.id.websiteTitle);
        websiteText = (TextView) findViewById(R.id.websiteTxt);
        timeTitleView = (TextView) findViewById(R.id.timeTitle);
        timeText = (TextView) findViewById(R.id.timeTxt);

        //Get Social Media Icons
        facebookIcon = (FontAwesome) findViewById(R.id.fbIcon);
        twitterIcon = (FontAwesome) findViewById(R.id.twitterIcon);
        linkedinIcon = (FontAwesome) findViewById(R.id.linkedinIcon);
        googleIcon = (FontAwesome) findViewById(R.id.googleIcon);


        //Make social media icons clickable

        facebookIcon.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        // With LinkMovementMethod set on the previous line, tapping the anchor opens its page; the
        // anchor text is an HTML character entity that the FontAwesome view draws with its icon
        // font.
        facebookIcon.setText(Html.fromHtml("<a href='https://www.facebook.com/ExampleStudio'>&#xf230;</a>"));
        decorate(facebookIcon);

        twitterIcon.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        twitterIcon.setText(Html.fromHtml("<a href='https://www.twitter.com/ExampleStudio'>&#xf081;</a>"));
        decorate(twitterIcon);

        linkedinIcon.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        linkedinIcon.setText(Html.fromHtml("<a href='https://www.linkedin.com/company/examplestudio'>&#xf08c;</a>"));
        decorate(linkedinIcon);

        googleIcon.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        googleIcon.setText(Html.fromHtml("<a href='https://plus.google.com/+Examplestudio'>&#xf0d4;</a>"));
        decorate(googleIcon);


        //Setting Fonts
        Typeface oxygen = Typeface.createFromAsset(getAssets(), "fonts/oxygen_regular.ttf");
        // Body texts use the regular Oxygen face and the titles further down use the bold face,
        // both loaded from app assets.
        phoneText.setTypeface(oxygen);
        addressText.setTypeface(oxygen);
        websiteText.setTypeface(oxygen);
        timeText.setTypeface(oxygen);

        Typeface oxygen_bold = Typeface.createFromAsset(getAssets(), "fonts/oxygen_bold.ttf");
        phoneTitleView.setTypeface(oxygen_bold);
        websiteTitleView.setTypeface(oxygen_bold);
        timeTitleView.setTypeface(oxygen_bold);
        addressTitleView.setTypeface(oxygen_bold);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.fenvezo.R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * The settings item is consumed with no action; every other item falls through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == com.fenvezo.R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records in the session that the app is no longer visible; onResume sets it back to visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        session.setAppVisible(false);


    }

    /**
     * Runs each time the options menu is prepared, so the settings item inflated from the main
     * menu stays hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.action_settings);
        item.setVisible(false);
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        session.setAppVisible(true);

    }

    /**
     * Static, so shared by every ContactUs instance; onServiceResponse reads it to decide whether
     * the error dialog may be shown.
     */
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
    }


}
