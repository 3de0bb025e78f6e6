/* Replacement for the outside SDK com.secure.sportal (not available). */
package com.secure.sportal.sdk.app;

import android.app.Application;

import com.secure.comm.app.SPApplication;

public class SPLoginActivity {
    public static void initSecurePortal(Application app) {
        SPApplication.spInitApp(app);
    }
}
