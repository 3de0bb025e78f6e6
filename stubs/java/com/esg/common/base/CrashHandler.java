/* Replacement for the outside library com.esg.common (not available from any registry):
 * records an uncaught exception in the log, then hands it to the handler that was there before. */
package com.esg.common.base;

import android.content.Context;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void setDefault(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        log.e("crash in " + t.getName() + ": " + Log.getStackTraceString(e));
        if (previous != null) previous.uncaughtException(t, e);
    }
}
