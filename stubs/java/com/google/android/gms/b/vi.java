// Stand-in for the ads library's internal annotation that marks its classes (no members).
package com.google.android.gms.b;

public @interface vi {
}
