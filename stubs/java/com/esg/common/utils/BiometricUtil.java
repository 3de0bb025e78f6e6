/* Replacement for the outside library com.esg.common (not available from any registry):
 * asks the platform's FingerprintManager. */
package com.esg.common.utils;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

public class BiometricUtil {
    static FingerprintManager manager(Context context) {
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isHardwareEnable(Context context) {
        FingerprintManager fm = manager(context);
        return fm != null && fm.isHardwareDetected();
    }

    public static boolean isRegisteredFingerprint(Context context) {
        FingerprintManager fm = manager(context);
        return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
    }
}
