package com.fenvezo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import designserver.DesignServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: the stub design server on a loopback port, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static DesignServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = DesignServer.start(0);
        }
        System.setProperty("fenvezo.baseUrl", server.url());
    }

    /** Runs the main looper until the condition holds: the app's requests run on other threads. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** A plain form POST (or, with no body, a GET) to the stub server; the reply's body. */
    static String http(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
