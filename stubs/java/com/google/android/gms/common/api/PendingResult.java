// Stand-in for Google Play services' PendingResult: a result on its way to a callback.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {
    /** The callback hears of the result on the main thread, within the given time. */
    public abstract void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit);
}
