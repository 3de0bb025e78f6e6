/* Stand-in for the outside SDK's gesture lock (com.secure.sportal, not available): disabled
 * unless the user policy (SPLibBridge.setUserData) enables it; it keeps its state and asks for
 * nothing. */
package com.secure.sportal.sdk.gesture;

import android.app.Activity;

public class SPGestureControl {
    private static boolean enabled;
    private static boolean verifying;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void startVerify(Activity activity, int userId, Object expires, Object login, Object unused) {
        verifying = enabled;
    }

    public static void stopVerify() {
        verifying = false;
    }

    public static boolean isVerifying() {
        return verifying;
    }

    public static void configGesture(Activity activity) {
    }
}
