package com.fenvezo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import designserver.DesignServer;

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
        long end = System.currentTimeMillis() + 20000;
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
}
