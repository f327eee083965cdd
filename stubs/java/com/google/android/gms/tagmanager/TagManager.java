// Stand-in for Google Tag Manager's TagManager: a container loads from its default container file (a raw
// resource in plain JSON, see Container); no newer version is fetched.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

public class TagManager {
    private static TagManager instance;
    private final Context context;
    private final DataLayer dataLayer = new DataLayer(this);
    private final Map<String, Container> containers = new LinkedHashMap<String, Container>();
    private boolean verbose;

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        verbose = enabled;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        ContainerHolder holder;
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            Container container = new Container(new JSONObject(scanner.useDelimiter("\\A").next()));
            synchronized (this) {
                containers.put(containerId, container);
            }
            holder = new ContainerHolder(container, new Status(0));
            if (verbose) {
                Log.v("GoogleTagManager", "Loaded the default container of " + containerId);
            }
        } catch (Exception e) {
            Log.e("GoogleTagManager", "Can't load the default container of " + containerId, e);
            holder = new ContainerHolder(null, new Status(8));
        }
        final ContainerHolder result = holder;
        return new PendingResult<ContainerHolder>() {
            // The time and unit are ignored and the callback always gets the result already
            // loaded, whereas Play services calls it with a timeout status when the result isn't
            // ready within that wait.
            @Override
            public void setResultCallback(final ResultCallback<? super ContainerHolder> callback, long time, TimeUnit unit) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        };
    }

    synchronized List<Container> containers() {
        return new ArrayList<Container>(containers.values());
    }
}
