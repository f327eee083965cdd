// Stand-in for Firebase Realtime Database's @IgnoreExtraProperties: a class whose instances ignore
// stored properties they have no field or setter for (which the stand-in's getValue(Class) always does).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
