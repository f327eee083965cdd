package com.fenvezo;

/**
 * A static slot; each setContainer call replaces the previous value.
 */
public class ContainerHolder {
    private static com.google.android.gms.tagmanager.b_2 containerHolder;

    public static void setContainer(com.google.android.gms.tagmanager.b_2 c) {
        ContainerHolder.containerHolder = c;
    }
}
