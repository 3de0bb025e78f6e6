/* Replacement for the outside library com.esg.common (not available from any registry):
 * a Timber tree that writes through the app's log. */
package com.esg.common.base;

import android.util.Log;

import timber.log.Timber;

public class LogReleaseTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        String line = (tag == null ? "" : tag + ": ") + message;
        if (priority >= Log.ERROR) log.e(line);
        else if (priority == Log.WARN) log.w("Timber", line);
        else log.i(line);
    }
}
