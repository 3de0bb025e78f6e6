/* Replacement for the outside SDK com.secure.comm (not available): keeps the application,
 * its locale and OEM name for the rest of the SDK. */
package com.secure.comm.app;

import android.app.Application;

import java.util.Locale;

public class SPApplication {
    private static Application app;
    private static Locale locale = Locale.getDefault();
    private static String oemName = "";

    public static void spInitApp(Application application) { app = application; }
    public static Application getApp() { return app; }
    public static void setLocale(Locale l) { locale = l; }
    public static void setOEMName(String name) { oemName = name; }
}
