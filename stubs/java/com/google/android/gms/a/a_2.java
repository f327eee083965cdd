// Stand-in for the ads library's internal object wrapper: one object passed to a delegate.
package com.google.android.gms.a;

public final class a_2 {
    private final Object a;

    public a_2(Object object) {
        this.a = object;
    }

    public Object a() {
        return this.a;
    }
}
