/* Replacement for the outside SDK com.secure.comm (not available): scripts in a WebView. */
package com.secure.comm.utils;

import android.content.Context;
import android.util.Base64;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SPWebViewUtil {
    public static void stopLoading(WebView view) {
        if (view != null) view.stopLoading();
    }

    /** Injects a script asset; a name ending in .base64 holds the script Base64-encoded. */
    public static void injectJScriptAsset(Context context, WebView view, String asset) {
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            byte[] data = out.toByteArray();
            if (asset.endsWith(".base64")) data = Base64.decode(data, Base64.DEFAULT);
            injectJScriptCode(view, new String(data, "UTF-8"));
        } catch (Exception ignored) {
            // no such asset: nothing to inject
        }
    }

    public static void injectJScriptCode(WebView view, String js) {
        if (view != null && js != null) view.evaluateJavascript(js, null);
    }
}
