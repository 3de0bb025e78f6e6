/* Replacement for the outside library com.esg.common (not available from any registry):
 * a click listener that runs its Runnable on a tap, ignoring taps that follow within a second. */
package com.esg.common.utils;

import android.os.SystemClock;
import android.view.View;

public class OnQuickClickListener implements View.OnClickListener {
    static final long MIN_INTERVAL_MS = 1000;
    private final Runnable action;
    private long last = -MIN_INTERVAL_MS;

    public OnQuickClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - last < MIN_INTERVAL_MS) return;
        last = now;
        action.run();
    }
}
