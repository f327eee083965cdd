/*
 * Checks the active network on each broadcast. When a network is connected or connecting and the
 * stored app-visible flag is set, it sets the launch flag and starts MainActivity; otherwise it
 * only logs.
 */
package com.fenvezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class UpdateReceiver extends BroadcastReceiver {

    PrefsManager session;
    @Override
    public void onReceive(Context context, Intent intent) {
        session = new PrefsManager(context);
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means there is no connection at all.
        Boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            Log.i("MYConnectivityManager", "connected" + isConnected);
            if (session.getAppVisible()) {
                session.setAppLaunch(true);
                Intent myIntent = new Intent(context, MainActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is needed because the receiver's context is not an activity.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
            }
        }else{
            Log.i("MYConnectivityManager", "not connected" + isConnected);
        }
    }
}
