package com.welnenia.freerdpcore.application;

import java.io.File;

/**
 * The host's part for Robolectric (which picks Test + the manifest's Application class): it
 * leaves applicationInfo.nativeLibraryDir null, where Fresco's SoLoader needs a folder.
 */
public class TestGlobalApp extends GlobalApp {
    @Override
    public void onCreate() {
        File libs = new File(getFilesDir(), "native-libs");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
        super.onCreate();
    }
}
