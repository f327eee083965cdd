/*
 * Holds two booleans and two ints in final fields, read back through a() to d(). The nested
 * builder a_2 holds the mutable values until its a() passes it to the private constructor. a_2 has
 * no setter for d, so every built instance returns 1 from d().
 */
package com.google.android.gms.ads.b;

import com.google.android.gms.b.vi;

@vi
public final class b_2 {
    /**
     * Copies all four builder fields, so later changes to the builder do not affect this instance.
     */
    private b_2(a_2 builder) {
        this.a = builder.a;
        this.b = builder.b;
        this.c = builder.c;
        this.d = builder.d;
    }

    public boolean a() {
        return this.a;
    }

    public int b() {
        return this.b;
    }

    public boolean c() {
        return this.c;
    }

    public int d() {
        return this.d;
    }

    private final boolean a;
    private final int b;
    private final boolean c;
    private final int d;

    public static final class a_2 {
        private boolean a = false;
        private int b = 0;
        private boolean c = false;
        /**
         * No method in a_2 changes this value, so d() is always 1.
         */
        private int d = 1;

        /**
         * Sets the int returned by b(), and returns the builder so calls can be chained.
         */
        public a_2 a(int icon) {
            this.b = icon;
            return this;
        }

        /**
         * Sets the boolean returned by a().
         */
        public a_2 a(boolean image) {
            this.a = image;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }

        /**
         * Sets the boolean returned by c(), despite the method name b.
         */
        public a_2 b(boolean image) {
            this.c = image;
            return this;
        }
    }

}
