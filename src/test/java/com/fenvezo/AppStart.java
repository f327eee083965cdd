/*
 * Starts MainActivity with Robolectric and waits on the main looper until the app has stored an
 * access token. It then prints every visible text on screen and draws the window into a PNG file.
 * The billing bind intent is answered with a StubBillingStore instance, so the billing code can
 * bind without a real Play Store.
 */
package com.fenvezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StubBillingStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches MainActivity as Android would, under Robolectric, against
 * the stub design server, with the stand-in store bound as the Play Store's billing service;
 * prints the texts on screen and writes target/start-screen.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Robolectric resolves bindService for this intent to the given component and binder, so
        // the app's billing connection succeeds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(StubBillingStore.bindIntent(),
                new ComponentName("com.android.vending", "StubBillingStore"), new StubBillingStore(app));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app's first requests run on other threads. Polling for the stored token lets their
        // replies be delivered before the screen is read.
        waitUntil(() -> new PrefsManager(app).getAccessToken() != null);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the laid-out size of the decor view. Bitmap.createBitmap throws if
        // either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is hidden or gone is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Buttons and edit fields are TextViews too. The hint is added in brackets only when
            // the text is empty, for example "SCREEN: [Email]".
            System.out.println("SCREEN: " + text + (hint != null && text.length() == 0 ? "[" + hint + "]" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
