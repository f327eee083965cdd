package com.fenvezo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * This device's id and a short description of it, both sent as device_id. They go unencoded
 * into URLs and form bodies, so they hold only letters, digits, '-', '_' and '.'.
 */
public class DeviceInfo {
    Activity activity;

    public DeviceInfo(Activity activity) {
        this.activity = activity;
    }

    /**
     * The system's ANDROID_ID; where there is none, an id made once for this install and kept.
     */
    public String getDeviceId() {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null) {
            return id;
        }
        SharedPreferences prefs = activity.getSharedPreferences("DM_DevicePref", Context.MODE_PRIVATE);
        if (!prefs.contains("device_id")) {
            prefs.edit().putString("device_id", UUID.randomUUID().toString()).commit();
        }
        return prefs.getString("device_id", "");
    }

    /**
     * Maker, model and device id, joined by '_'.
     */
    public String getInfo() {
        return (Build.MANUFACTURER + "_" + Build.MODEL + "_" + getDeviceId()).replaceAll("[^A-Za-z0-9._-]", "-");
    }
}
