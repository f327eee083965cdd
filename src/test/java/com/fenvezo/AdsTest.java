/*
 * Runs three checks on ads library classes under Robolectric. The first reads back values chained
 * into b_2.a_2. The second registers callbacks and a controller on i in both orders. The third
 * keeps a reference to the first child of a c view and checks its index after each add, move and
 * remove. The last test also reads private fields through TagManagerTest.field to follow
 * setNativeAd's argument into the view's delegate.
 */
package com.fenvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.b.a_2;
import com.google.android.gms.ads.b.b_2;
import com.google.android.gms.ads.b.c;
import com.google.android.gms.ads.i;
import com.google.android.gms.ads.internal.client.l;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdsTest extends AppTest {
    @Test
    public void builderKeepsItsValues() {
        // The values chained through a(true), a(3) and b(true) must come back from a(), c() and
        // b(). d() must be 1 even though it is never set here.
        b_2 options = new b_2.a_2().a(true).a(3).b(true).a();
        assertTrue(options.a() && options.c());
        assertEquals(3, options.b());
        assertEquals(1, options.d());
    }

    /** A video controller that keeps the callbacks it is given. */
    static class Controller extends com.google.android.gms.ads.internal.client.c {
        l given;

        @Override
        public void a(l callbacks) {
            given = callbacks;
        }
    }

    @Test
    public void videoCallbacksReachControllerWhicheverComesFirst() {
        final List<String> ended = new ArrayList<>();
        i.a_2 callbacks = new i.a_2() {
            @Override
            public void a() {
                ended.add("end");
            }
        };
        // First order: the callbacks are set before the controller is attached.
        i early = new i();
        early.a(callbacks);
        Controller later = new Controller();
        early.a(later);
        // Calling a() on the object the controller received must reach the callbacks and add
        // "end".
        later.given.a();
        // Second order: the controller is attached first and the callbacks come afterwards.
        i late = new i();
        Controller first = new Controller();
        late.a(first);
        late.a(callbacks);
        first.given.a();
        // Two entries, one for each order, show the callbacks are delivered whichever is set
        // first.
        assertEquals(2, ended.size());
        // With a controller attached, null callbacks must be refused with NullPointerException.
        assertThrows(NullPointerException.class, () -> late.a((i.a_2) null));
    }

    @Test
    public void overlayStaysOnTopAndNativeAdReachesDelegate() throws Exception {
        c view = new c(RuntimeEnvironment.getApplication()) {};
        // The child the view already holds straight after construction.
        View overlay = view.getChildAt(0);
        View child = new View(view.getContext());
        view.addView(child);
        // Even a view added at index 0 must leave the overlay last, at index 2 of three.
        view.addView(new View(view.getContext()), 0);
        assertSame(overlay, view.getChildAt(2));
        view.bringChildToFront(child);
        assertSame(overlay, view.getChildAt(2));
        // Removing the overlay itself must not take it out of the view.
        view.removeView(overlay);
        assertSame(overlay, view.getChildAt(2));
        // After clearing, the overlay is the only child left.
        view.removeAllViews();
        assertEquals(1, view.getChildCount());
        assertSame(overlay, view.getChildAt(0));

        a_2 ad = new a_2() {};
        view.setNativeAd(ad);
        Object delegate = TagManagerTest.field(c.class, view, "delegate");
        // The delegate's field a must hold a wrapper whose a() returns the very ad passed in.
        Object wrapper = TagManagerTest.field(delegate.getClass(), delegate, "a");
        assertSame(ad, ((com.google.android.gms.a.a_2) wrapper).a());
    }
}
