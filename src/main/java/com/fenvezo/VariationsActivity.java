/*
 * Shows up to nine design variants for a chosen logo and lets the user open one in the design
 * studio. onCreate reads the company name, slogan and logo id from the intent, shows a progress
 * dialog and calls loadVariants, which posts to the variants endpoint with this activity as
 * callback. onServiceResponse fills the thumbnail slots imageView1 to imageView9 from the reply,
 * or refreshes the access token and reloads when the server reports invalid_grant, and then
 * dismisses the progress. initDrawer builds the navigation drawer, its header and an optional
 * extra menu entry, and the static foreground flag decides whether error dialogs are shown.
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
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VariationsActivity extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,ServiceResponseListener {

    DrawerLayout drawerLayout;
    TextView userNameText;
    TextView emailText;
    TextView initialText;
    Button editProfileButton;
    PrefsManager session;
    String clientId;
    String clientSecret;
    String accessToken = "";
    /**
     * Static, so every instance shares it; onStart sets it true and onStop false, and it is read
     * only when deciding whether to show the error dialog.
     */
    static boolean foreground = false;
    String companyName = "";
    String companySlogan = "";
    String logoId = "";
    String imageId = "";
    String thumbUrl = "";
    Integer selectedVariantId = null;
    ActivityHelper apiHelper = new ActivityHelper(this);
    String tokenUrl = apiHelper.baseUrl + "/oauth/v2/token?";
    /**
     * Set to this in onCreate; loadVariants casts it to the callback and the thumbnail loaders
     * receive it, so both need onCreate to have run first.
     */
    Activity activity;

    @Override
    public void onServiceResponse(String result, int responseCode, String serviceName) {

        System.out.println("serviceName: "+serviceName);

        // A 401 is handled like a 200 so that an invalid_grant error body reaches the
        // token-refresh branch; any other code shows the error dialog.
        if(responseCode==200 || responseCode==401) {


            if (serviceName.equals("variations")) {

                System.out.println("ArrayXX: " + result);

                try {

                    // Checked on the raw text before any JSON parsing, so a body containing both
                    // words triggers a refresh instead of being read as variants.
                    if (result.contains("error") && result.contains("invalid_grant")) {
                        System.out.println("fetching new token.. ");
                        // These locals shadow the fields of the same names and re-read the stored
                        // credentials at the time of the error.
                        HashMap<String, String> clientInfo = session.getClientInfo();
                        String clientId = clientInfo.get("client_id");
                        String clientSecret = clientInfo.get("client_secret");

                        // A new token is requested only when both the id and the secret are
                        // present; a response tagged "accessToken" is handled further down and
                        // reloads the variants.
                        if (!"".equals(clientId) && clientId != null && !"".equals(clientSecret) && clientSecret != null) {
                            apiHelper.requestAccessToken(clientId, clientSecret);
                        } else {
                            // Without credentials, the app-launch flag is set and MainActivity is
                            // started with CLEAR_TOP and NEW_TASK.
                            session.setAppLaunch(true);
                            Intent i = new Intent(this, MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(i);
                        }

                    } else {

                        JSONArray variants = new JSONArray(result);
                        for (int i = 0; i < variants.length(); i++) {
                            JSONObject variant = variants.getJSONObject(i);
                            // After the loop imageId holds the id of the last element, and the
                            // hiding loop below reuses it.
                            imageId = variant.getString("id");

                            //exclude "0" id
                            if (!imageId.equals("0") && imageId != null) {

                                // Reached only for ids other than "0", so such a slot keeps no
                                // tag, listener or thumbnail; element i maps to the view named
                                // imageView(i+1), e.g. the third element fills imageView3.
                                ImageView imageView = (ImageView) findViewById(getResources().getIdentifier("imageView" + (i + 1), "id", getPackageName()));
                                // The tag carries the variant id that thumbClickListener reads
                                // back.
                                imageView.setTag(imageId);
                                imageView.setOnClickListener(thumbClickListener);
                                // Company name and slogan are form-encoded into the query.
                                thumbUrl = apiHelper.baseUrl + "/api/create_thumb?id=" + imageId + "&company=" + ActivityHelper.encodeFormValue(companyName) + "&slogan=" + ActivityHelper.encodeFormValue(companySlogan) + "&access_token=" + accessToken;
                                // Each slot gets its own loader, which downloads off the UI thread
                                // and then sets the bitmap on this view.
                                new ThumbnailLoader(thumbUrl, activity).execute(imageView);
                            }

                        }


                        //in case no of variants < 9 hardcoded imageviews  hide
                        if (variants.length() < 9) {
                            System.out.println("JA LENGTH: " + variants.length());
                            // Slots after the last variant are hidden, e.g. 6 variants hide
                            // imageView7 to imageView9.
                            for (int g = variants.length() + 1; g < 10; g++) {

                                //exclude "0" id
                                if (!imageId.equals("0") && imageId != null) {

                                    ImageView imageView = (ImageView) findViewById(getResources().getIdentifier("imageView" + g, "id", getPackageName()));
                                    // Hidden slots still receive the last id as their tag and
                                    // start a thumbnail load, but they get no click listener.
                                    imageView.setVisibility(View.INVISIBLE);
                                    imageView.setTag(imageId);
                                    thumbUrl = apiHelper.baseUrl + "/api/create_thumb?id=" + imageId + "&company=" + ActivityHelper.encodeFormValue(companyName) + "&slogan=" + ActivityHelper.encodeFormValue(companySlogan) + "&access_token=" + accessToken;
                                    new ThumbnailLoader(thumbUrl, activity).execute(imageView);
                                }

                            }

                        }
                    }//else clause close

                } catch (Exception e) {
                    // Any parse error, including a body that is not a JSON array, is only logged;
                    // the progress is still dismissed below.
                    Log.e("Buffer Error", "Error converting result " + e.toString());
                }

            }//servicename


            if (serviceName.equals("accessToken")) {
                try {
                    // The new token goes into the field and the session before loadVariants runs,
                    // because loadVariants builds its request from the field.
                    JSONObject tokenObject = new JSONObject(result);
                    accessToken = tokenObject.getString("access_token");
                    session.saveAccessToken(accessToken);
                    loadVariants();
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

        }else {
            // A one-element array lets the anonymous click listener clear the builder reference,
            // which it could not do with a plain final local.
            final AlertDialog.Builder alertDialog[] = new AlertDialog.Builder[]{new AlertDialog.Builder(this)};

            // Setting Dialog Title
            alertDialog[0].setTitle("");

            // Setting Dialog Message
            alertDialog[0].setMessage("Some error occurred. Please try again.");

            // The dialog cannot be cancelled, so the only way out is OK, which goes to
            // MainActivity with a backward slide.
            alertDialog[0].setCancelable(false);
            // Setting OK Button
            alertDialog[0].setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Closing Alert Dialog
                    dialog.cancel();
                    //only release resources
                    alertDialog[0] = null;

                    Intent intent = new Intent(VariationsActivity.this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });

            // Showing Alert Message
            final AlertDialog alert = alertDialog[0].create();
            // The dialog is always built but is shown only while foreground is true, that is,
            // between onStart and onStop.
            if (foreground) {
                alert.show();
            }
        }

        // Reached for every response code and service name, so the progress dialog from onCreate
        // closes even when parsing fails.
        apiHelper.dismissProgress();


}

    /**
     * The tapped view's tag holds the variant id. It replaces logoId, so any later loadVariants
     * asks for variants of that id. The studio URL carries the device id and the form-encoded
     * company name and slogan.
     */
    private View.OnClickListener thumbClickListener = new View.OnClickListener() {
        public void onClick(View v) {


            // Empty tags are ignored; only the slots filled by the variants loop carry a non-empty
            // tag and a listener.
            if(v.getTag().toString()!=null && !v.getTag().toString().equals("")){
                Intent intent = new Intent(VariationsActivity.this, DesignStudioActivity.class);

                logoId = v.getTag().toString();

                intent.putExtra("prevActivity", "variations");

                // The device id goes into the query as is; company and slogan are form-encoded,
                // and the design id is the tag unchanged.
                String deviceId=apiHelper.getDeviceInfo(activity);

                //construct studio url
                String studioUrl=apiHelper.baseUrl+ "/api/design_studio?device_id="+deviceId+"&company="+ActivityHelper.encodeFormValue(companyName)+"&slogan="+ActivityHelper.encodeFormValue(companySlogan)+"&design="+logoId;
                intent.putExtra("studioUrl", studioUrl);

                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);


            }

        }

    };




    /**
     * Maps each drawer menu id to its screen. "My designs" goes to login when the user is not
     * logged in, and logout returns to a fresh MainActivity.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        int id = item.getItemId();

        if (id == R.id.createDesign) {

            // show create design..

            Intent intent = new Intent(VariationsActivity.this, MainActivity.class);
            // CLEAR_TOP with NEW_TASK removes the screens above an existing MainActivity in the
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.left_in, R.anim.right_out);

        } else if (id == R.id.mydesign) {

            // show my designs..
            if (session.isLoggedIn()) {
                Intent intent = new Intent(VariationsActivity.this, MyDesignActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                //show login screen
                Intent intent = new Intent(VariationsActivity.this, LoginActivity.class);
                // The "prevActivity" extra is "mydesign" here and "main" for the plain login
                // entry.
                intent.putExtra("prevActivity", "mydesign");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

            }

        } else if (id == R.id.aboutUs) {

            // show about us..
            Intent intent = new Intent(VariationsActivity.this, AboutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (id == R.id.nav_services) {

            // show services..
            Intent intent = new Intent(VariationsActivity.this, ServicesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (id == R.id.nav_contact_us) {

            Intent intent = new Intent(VariationsActivity.this, ContactUs.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (id == R.id.nav_howItWorks) {

            // show how it works..
            Intent intent = new Intent(VariationsActivity.this, HowItWorks.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (id == R.id.nav_login) {

            //show login screen
            Intent intent = new Intent(VariationsActivity.this, LoginActivity.class);
            intent.putExtra("prevActivity", "main");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        } else if (id == R.id.nav_logout) {

            // The drawer header is not rebuilt here; initDrawer's layout listener set it up once.
            session.logout();

        } else if (id == 1001) {
            //show the additional menu entry
            Intent intent = new Intent(VariationsActivity.this, Additional_Stuff.class);

            // Id 1001 is the extra item that initDrawer's layout listener adds when the session's
            // flag is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

        }


        // The drawer closes after every selection, matched or not, and returning true marks the
        // item as selected.
        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);

        drawer.closeDrawer(Gravity.START);


        return true;
    }

    /**
     * Must run after setContentView, because it looks up the toolbar, drawer and navigation view;
     * onCreate also creates the session first, since the layout listener reads it.
     */
    void initDrawer() {

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle follows drawer slides to animate the toolbar icon, and syncState matches the
        // icon to the current open or closed state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();


        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);


        navigationView.setNavigationItemSelectedListener(this);

        System.out.println("navigation child: " + navigationView.getChildCount());
        navigationView.setNavigationItemSelectedListener(this);
        // Header widgets are looked up through the header view rather than the activity, because
        // they live inside the NavigationView.
        View hView = navigationView.getHeaderView(0);
        // Retrieving the font from the assets folder
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/oxygen_regular.ttf");

        //get Header layout
        final RelativeLayout header = (RelativeLayout) hView.findViewById(R.id.header);

        userNameText = (TextView) hView.findViewById(R.id.userName);
        editProfileButton = (Button) hView.findViewById(R.id.editProfile);
        initialText = (TextView) hView.findViewById(R.id.initial);
        emailText = (TextView) hView.findViewById(R.id.email);


        //if not logged in, move to login activity
        initialText.setOnClickListener(new View.OnClickListener() {
            // Logged-in users go to their account screen and others go to login; the drawer closes
            // in both cases.
            public void onClick(View v) {

                if (session.isLoggedIn()) {
                    //show MyAccount form
                       Intent intent = new Intent(VariationsActivity.this, Myaccount.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);


                } else {
                    //show login page
                    Intent intent = new Intent(VariationsActivity.this, LoginActivity.class);
                    intent.putExtra("prevActivity", "main");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

                drawer.closeDrawer(Gravity.START);
            }
        });

        userNameText.setTypeface(myCustomFont);
        editProfileButton.setTypeface(myCustomFont);
        initialText.setTypeface(myCustomFont);
        emailText.setTypeface(myCustomFont);
        // A one-element array, so that the layout listener can store the measured height.
        final int[] statusBarHeight = new int[1];

        ViewTreeObserver vto = drawerLayout.getViewTreeObserver();
        // Runs after the first layout, when the window's visible frame is known, then removes
        // itself, so the menu and header are set up once per initDrawer call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect rectangle = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

                // The top of the visible display frame gives the status bar height, e.g. 0 when no
                // status bar is shown.
                statusBarHeight[0] = rectangle.top;

                System.out.println("statusBarHeight: " + statusBarHeight[0]);

                Menu nav_Menu = navigationView.getMenu();
                Boolean remoteConfigBool=session.getAddStuff() ;
                String remoteConfigTitle=session.getAddTitle() ;
                if (remoteConfigBool){
                    System.out.println("inside remoteConfigBool");
                    // Adds the extra entry with id 1001 and the stored title; because the listener
                    // runs only once, the entry is added once.
                    nav_Menu.add(0, 1001, 0, remoteConfigTitle).setShortcut('3', 'c');
                }
                nav_Menu.findItem(R.id.menu_none).setChecked(true);


                if (session.isLoggedIn()) {
                    // user already logged in dont show login menu
                    int height = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

                    // The header is shown and sized to a quarter of the display height plus 20
                    // pixels, e.g. a height of 1920 gives 500.
                    header.setVisibility(View.VISIBLE);

                    //set height of nav header relative to screen size

                    LinearLayout.LayoutParams rparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((height / 4) + 20));

                     // From Lollipop on, the header is pushed down by the status bar height so
                     // that it sits below the bar.
                     if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        rparam.setMargins(0, statusBarHeight[0], 0, 0);

                    }
                    hView.setLayoutParams(rparam);

                    nav_Menu.findItem(R.id.nav_login).setVisible(false);
                    nav_Menu.findItem(R.id.nav_logout).setVisible(true);

                    //populate navigation menu header
                    HashMap<String, String> userInfo = session.getUserInfo();
                    System.out.println("user hashmap: " + userInfo);
                    // The name is joined as "first last"; a missing part becomes the text "null",
                    // which makes the initial shown below "N".
                    String userName = userInfo.get("first_name") + " " + userInfo.get("last_name");
                    String email = userInfo.get("email");

                    //display initial of name on thumbnail
                    initialText.setText(userName.substring(0, 1).toUpperCase());
                    emailText.setText(email);
                    userNameText.setText(userName);

                } else {
                    //user not logged in, shrink header and hide its content

                    LinearLayout.LayoutParams rparam;
                      // When logged out, the header shrinks to a fixed 50 pixels and its content
                      // is hidden.
                      rparam= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 50);
                     if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        rparam.setMargins(0, statusBarHeight[0], 0, 0);

                    }
                    hView.setLayoutParams(rparam);

                    header.setVisibility(View.GONE);

                    nav_Menu.findItem(R.id.nav_login).setVisible(true);
                    nav_Menu.findItem(R.id.nav_logout).setVisible(false);

                }


                ViewTreeObserver obs = drawerLayout.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists from Jelly Bean on; older versions use the
                // deprecated name, which has the same effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);

                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }


            }

        });


    }

    /**
     * Posts design=<logoId>&access_token=<token> to the variants endpoint without encoding either
     * value; the tag "variations" routes the reply in onServiceResponse.
     */
    void loadVariants(){

        //Executing POST Request
        String postData="design="+logoId+"&access_token="+accessToken;

        PostRequestTask asyncTask = new PostRequestTask(this,postData,"variations");

        // The callback is the activity field, so that field must be set before this runs, as
        // onCreate does.
        asyncTask.callback=(VariationsActivity) activity;
        asyncTask.execute(apiHelper.baseUrl + "/api/getvariants");
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does back leave the
        // screen.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_variations);
            // The session must exist before initDrawer, because its layout listener reads the
            // login state and menu settings from it.
            session = new PrefsManager(getApplicationContext());

            initDrawer();
            accessToken = session.getAccessToken();

            HashMap<String, String> clientInfo = session.getClientInfo();
            clientId = clientInfo.get("client_id");
            clientSecret = clientInfo.get("client_secret");
            // Set before loadVariants, which uses it as the response callback.
            activity = this;

            Bundle b = getIntent().getExtras();
            // getExtras is taken as non-null, so the launching screen must supply companyName,
            // companySlogan and logoId.
            companyName = b.getString("companyName");
            companySlogan = b.getString("companySlogan");
            logoId = b.getString("logoId");

            // The progress dialog closes in onServiceResponse, or in onPause, onStop or onDestroy
            // if the screen leaves first.
            apiHelper.showProgress(activity, "Please wait...");
            loadVariants();

            System.out.println("Received :" + companyName + "/" + companySlogan + "/" + logoId);
            Button backBTN = (Button) findViewById(R.id.backBTN);

            backBTN.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent intent = new Intent(VariationsActivity.this, GalleryActivity.class);

                    // CLEAR_TOP with SINGLE_TOP returns to an existing GalleryActivity in the task
                    // and delivers the intent to it instead of creating a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
            // Closes any progress dialog still open, so it does not outlive the activity window.
            apiHelper.dismissProgress();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause marks the app as not visible in the session and closes any progress dialog.
        session.setAppVisible(false);
        apiHelper.dismissProgress();


    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The settings item is hidden every time the menu is prepared, though
        // onOptionsItemSelected still handles its id.
        menu.findItem(R.id.action_settings).setVisible(false);
        super.onPrepareOptionsMenu(menu);
        return true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as visible again in the session on each resume.
        session.setAppVisible(true);

    }

    @Override
    public void onStart() {
        super.onStart();
        foreground = true;

    }


    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag stops onServiceResponse from showing error dialogs while the screen is
        // stopped.
        foreground = false;
        apiHelper.dismissProgress();

    }

}
