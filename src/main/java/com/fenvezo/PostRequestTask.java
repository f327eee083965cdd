/*
 * Sends one form-encoded POST on a background thread and hands the body, status code and caller
 * tag to a listener on the UI thread. doInBackground takes the URL from the first execute argument
 * and runs postRequest. postRequest prepares TLS support, writes the params as UTF-8, reads the
 * normal or error body, and reports statuses other than 200 and 401 to Firebase Crash.
 * onPostExecute passes the result to deliverResponse, which calls callback, so callback must be
 * assigned before the task finishes. The static fields are shared by every instance.
 */
package com.fenvezo;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

class PostRequestTask extends AsyncTask {
    /**
     * Static, like the two fields below, so all instances read and write the same values.
     */
    static InputStream errorStream = null;
    static JSONObject jsonResponse = null;
    static String responseBody = "";

    URL url;
    String params;
    /**
     * Stays 0 when the connection fails before a status code arrives.
     */
    int responseCode;
    Activity activity;
    /**
     * deliverResponse calls this directly, so it must be set before onPostExecute runs.
     */
    public ServiceResponseListener callback = null;
    String callbackTag;

    /**
     * params must already be a form-encoded body such as a=1&b=2; it is written as is.
     */
    public PostRequestTask(Activity activity, String params, String tag) {
        this.activity = activity;
        this.params = params;
        this.callbackTag = tag;
        System.out.println("POST Request params: " + this.params);
    }

    /**
     * Returns the response body, or the error body for failing statuses. If no status code
     * arrives, it returns an empty body.
     */
    protected String
    postRequest(String... urls) {

        try {
            SSLContext.getInstance("TLSv1.2");
        }
        catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        try {
            // Updates the security provider through Google Play services; if that fails, the trace
            // is printed and the request still goes ahead.
            com.google.android.gms.security.ProviderInstaller.installIfNeeded(activity);
        }
        catch (com.google.android.gms.common.GooglePlayServicesRepairableException | com.google.android.gms.common.GooglePlayServicesNotAvailableException e){
            e.printStackTrace();
        }

        // Cleared here so a body from an earlier request is neither appended to nor returned.
        responseBody = "";
        try {
            // Only the first URL passed is used.
            this.url = new URL(urls[0]);
            System.out.println("POST Request url: " + this.url);

            HttpURLConnection conn = (HttpURLConnection) this.url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // The body is written and both streams are closed before the status is read, because
            // getResponseCode completes the request.
            writer.write(this.params);
            writer.flush();
            writer.close();
            os.close();

            this.responseCode=conn.getResponseCode();
            System.out.println("POST Request respCode: " + this.responseCode);
            try
            {
                // HttpURLConnection throws here for error statuses such as 404, which sends
                // control to the error-stream branch.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    // Lines are joined with no separator, so a two-line body "a" and "b" becomes
                    // "ab".
                    responseBody += inputLine;
                }
                reader.close();
            }catch(Exception e) {
                errorStream = conn.getErrorStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(errorStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                errorStream.close();
                responseBody = sb.toString();
                Log.e("Buffer Error", "Error converting result in login parser " + e.toString());
            }


            /** report response codes other than 200 or 401 **/
            if(this.responseCode!=200 && this.responseCode!=401)  {
                FirebaseCrash.report(new  Exception("FireBase Custom Crash - " +this.url+" Input Parameters: " +this.params+" HTTP Response Code: " +this.responseCode ));
            }
        }
        catch (Exception e)
        {
            // On any failure, the method returns whatever responseBody holds at that point, which
            // may be empty or partly read.
            e.printStackTrace();
        }

        System.out.println("json in jsonParserClass: " + responseBody);

        return responseBody;
    }

    public void deliverResponse(String response){
        System.out.println("POST Request Response: " + response);

        // The tag lets one listener tell apart the responses of several requests.
        callback.onServiceResponse(response, this.responseCode, this.callbackTag);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return postRequest((String)objects[0]);
    }

    @Override
    public void onPostExecute(Object result) {
        // Runs on the UI thread, so the listener can update views.
        deliverResponse((String)result);
    }
}
