/*
 * Downloads one image from a URL on a background thread and shows it in an ImageView. execute
 * passes the target view; doInBackground stores the first view in a field and fetches the bitmap.
 * onPostExecute then sets it on that view with FIT_CENTER scaling. Any failure yields a null
 * bitmap, which is still passed to the view.
 */
package com.fenvezo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

class ThumbnailLoader
        extends AsyncTask<ImageView, Void, Bitmap> {
    ImageView imageView = null;
    String imageUrl = "";
    Activity activity;

    public ThumbnailLoader(String url, Activity act) {
        imageUrl = url;
        activity = act;
    }

    @Override
    protected Bitmap doInBackground(ImageView... imageViews) {
        return this.download(imageViews);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        this.showBitmap(bitmap);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Bitmap download(ImageView... imageViews) {

        // Only the first view is used and later arguments are ignored; calling execute with no
        // view throws.
        imageView = imageViews[0];
        return this.downloadBitmap(imageUrl);
    }

    protected void showBitmap(Bitmap bitmap) {

        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


    }

    private Bitmap downloadBitmap(String imgUrl) {

        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // let Google Play services update the security provider
        try {
            // Play services failures are only printed, so the download still goes ahead with
            // whatever security provider is present.
            com.google.android.gms.security.ProviderInstaller.installIfNeeded(activity);
        } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }


        Bitmap downloadedBitmap = null;
        try {
                // Only spaces are escaped, e.g. "a b.png" becomes "a%20b.png"; other reserved
                // characters pass through unchanged.
                imgUrl = imgUrl.replaceAll(" ", "%20");

                URL url = new URL(imgUrl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                int respCode = urlConnection.getResponseCode();
                System.out.println("respCode in download Img: " + respCode);

                // For an error status getInputStream throws, and the empty catch turns that into a
                // null result.
                InputStream inputStream = urlConnection.getInputStream();

                //download and decode stream into bitmap
                downloadedBitmap = BitmapFactory.decodeStream(inputStream);

                inputStream.close();

        } catch (Exception e) {
        }

        return downloadedBitmap;
    }

}
