/* Stand-in for the outside SDK's gesture lock (com.secure.sportal, not available): disabled
 * unless the user policy (SPLibBridge.setUserData) enables it; it keeps its state and asks for
 * nothing. */
package com.secure.sportal.sdk.gesture;

import android.app.Activity;

public class SPGestureControl {
    private static boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** This host has no lock screen to show: nothing to verify. */
    public static void startVerify(Activity activity, int userId, Object expires, Object login, Object unused) {
    }

    public static void stopVerify() {
    }

    public static void configGesture(Activity activity) {
    }
}
