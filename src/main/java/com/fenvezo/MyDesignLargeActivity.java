/*
 * Shows one design at a time, taken from three parallel lists passed in the intent extras, which
 * are always read at the same index, position. Previous and Next change position and call
 * showDesign. showDesign loads the image and resets both buttons' enabled state, so position stays
 * inside the lists. Edit, Download and Buy each act on the entry at the current position. Download
 * runs FileDownloader off the UI thread. Its onPostExecute, and also onStop, dismiss the progress
 * dialog that the click opened.
 */
package com.fenvezo;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * One design of MyDesignActivity's page shown large, with previous and next through that page's
 * lists. Edit opens it in the studio, which comes back here; a purchased design (state 1) can be
 * downloaded into fenvezo_files/, a saved one (state 0) bought.
 */
public class MyDesignLargeActivity extends AppCompatActivity implements ServiceResponseListener {
    /**
     * itemList, orderList and fileList are indexed together: entry i of each describes the same
     * design, and position selects it in all three.
     */
    ArrayList<String> itemList;
    ArrayList<String> orderList;
    ArrayList<String> fileList;
    /**
     * Chooses the action button: 1 shows Download, 0 shows Buy, and any other value leaves both
     * hidden.
     */
    int state;
    int position;
    ImageView largeImage;
    Button previousButton;
    Button nextButton;
    PrefsManager session;
    ActivityHelper apiHelper = new ActivityHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_design_large);
        session = new PrefsManager(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        itemList = extras.getStringArrayList("item_list");
        orderList = extras.getStringArrayList("order_list");
        fileList = extras.getStringArrayList("file_list");
        state = extras.getInt("state");
        // If logoId is not in itemList, indexOf gives -1, and the first showDesign call throws
        // IndexOutOfBoundsException from fileList.get(-1).
        position = itemList.indexOf(extras.getString("logoId"));

        largeImage = (ImageView) findViewById(R.id.largeImage);
        previousButton = (Button) findViewById(R.id.previousBtn);
        nextButton = (Button) findViewById(R.id.nextBtn);
        Button editButton = (Button) findViewById(R.id.editBtn);
        Button downloadButton = (Button) findViewById(R.id.downloadBtn);
        Button buyButton = (Button) findViewById(R.id.buyBtn);

        Typeface oxygen = Typeface.createFromAsset(getAssets(), "fonts/oxygen_regular.ttf");
        // The same Typeface object is set on all five buttons, so the asset font is loaded once
        // per screen.
        for (Button button : new Button[]{previousButton, nextButton, editButton, downloadButton, buyButton}) {
            button.setTypeface(oxygen);
        }
        downloadButton.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        buyButton.setVisibility(state == 0 ? View.VISIBLE : View.GONE);

        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This button is clickable only while position > 0, because showDesign disables it
                // at the first entry, so position never goes below 0.
                position--;
                showDesign();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This button is disabled by showDesign at the last entry, so position never
                // passes fileList.size() - 1.
                position++;
                showDesign();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The studio URL is built as DesignGridAdapter builds it; the texts are those the
                // design's file was made with.
                Uri file = Uri.parse(fileList.get(position));
                Intent intent = new Intent(MyDesignLargeActivity.this, DesignStudioActivity.class);
                intent.putExtra("prevActivity", "mydesign");
                // The company and slogan come from the stored file URL's query, and design is the
                // item id at the current position.
                intent.putExtra("studioUrl", apiHelper.baseUrl + "/api/design_studio?" + "device_id=" + apiHelper.getDeviceInfo(MyDesignLargeActivity.this) + "&company=" + ActivityHelper.encodeFormValue(file.getQueryParameter("company")) + "&slogan=" + ActivityHelper.encodeFormValue(file.getQueryParameter("slogan")) + "&design=" + itemList.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The folder that MyDesignActivity's Download tab lists.
                String path = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                        ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenvezo_files/"
                        : getFilesDir().toString() + "/fenvezo_files/";
                // This dialog stays open until FileDownloader.onPostExecute or onStop dismisses
                // it.
                apiHelper.showProgress(MyDesignLargeActivity.this, "Please wait...");
                // The name joins item and order id: item "12" with order "34" is saved as
                // design_12_34.png. The same design bought twice therefore gets two separate
                // files.
                new FileDownloader(new File(path, "design_" + itemList.get(position) + "_" + orderList.get(position) + ".png"))
                        .execute(fileList.get(position));
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MyDesignLargeActivity.this, inappActivity.class);
                intent.putExtra("orderId", orderList.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        // Draws the entry found from logoId and sets the starting enabled state of Previous and
        // Next.
        showDesign();
    }

    void showDesign() {
        // A new ThumbnailLoader is started on every call, including each Previous or Next click.
        new ThumbnailLoader(fileList.get(position), this).execute(largeImage);
        // With 3 files, position 0 disables Previous and position 2 disables Next. A single file
        // disables both buttons.
        previousButton.setEnabled(position > 0);
        nextButton.setEnabled(position < fileList.size() - 1);
    }

    /**
     * Saves the image at the given URL into the target file; a failed fetch leaves no file.
     */
    class FileDownloader extends AsyncTask<String, Void, Boolean> {
        /**
         * The destination path, fixed when the task is built from the position that was current at
         * click time.
         */
        File target;

        FileDownloader(File target) {
            this.target = target;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                // Creates fenvezo_files on the first download. If the folder already exists, the
                // call has no effect.
                target.getParentFile().mkdirs();
                // Only spaces are escaped before the URL is built. Every other character is passed
                // through unchanged.
                HttpURLConnection conn = (HttpURLConnection) new URL(urls[0].replaceAll(" ", "%20")).openConnection();
                // HttpURLConnection throws here for error status codes (400 and above), so an HTTP
                // failure takes the catch branch.
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int n;
                // Copies in chunks of up to 8 KB until read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Removes any partly written file. If the failure came before the file was opened,
                // there is nothing to delete and the call simply returns false.
                target.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // Runs on the UI thread once doInBackground returns, so it may touch the dialog and
            // show the toast.
            apiHelper.dismissProgress();
            Toast.makeText(MyDesignLargeActivity.this, saved ? "Download Completed" : "Download Failed. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This screen sends no request; ActivityHelper's callback chain only needs the type.
     */
    @Override
    public void onServiceResponse(String output, int httpCode, String serviceName) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the right_in/left_out transition used when screens are opened from
        // here.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only while this screen is between onResume and onPause.
        session.setAppVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        session.setAppVisible(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes a download's progress dialog when the screen stops, even if the download is still
        // running.
        apiHelper.dismissProgress();
    }
}
