/* Stand-in for the camera QR scanner of the library com.google.zxing.client.android (a device
 * that this host doesn't have). It returns RESULT_OK with SCAN_RESULT and SCAN_RESULT_FORMAT
 * "QR_CODE" for the code put in front of it (the starting intent's SCAN_RESULT extra, or one a
 * test sets with setNextScan), and RESULT_CANCELED when there is none. */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    private static String nextScan;

    public static void setNextScan(String text) {
        nextScan = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("SCAN_RESULT");
        if (text == null) text = nextScan;
        nextScan = null;
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        }
        finish();
    }
}
