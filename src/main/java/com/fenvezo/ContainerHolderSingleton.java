/*
 * Keeps one Tag Manager container holder in a static field shared across the process.
 */
package com.fenvezo;

public class ContainerHolderSingleton {
    private static com.google.android.gms.tagmanager.ContainerHolder containerHolder;

    public static void setContainer(com.google.android.gms.tagmanager.ContainerHolder c) {
        // Each call replaces the earlier holder.
        ContainerHolderSingleton.containerHolder = c;
    }
}
