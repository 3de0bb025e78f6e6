package com.welvobex.secmobi.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.welvobex.sslvpn.R;

/**
 * Base of the Splash, Pre, VpnAddr and Login screens: sets the content view from getLayout()
 * and holds the progress dialog they share.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected ProgressDialog adProgress;
    private final Handler progressHandler = new Handler();
    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                adProgress.show();
            }
        }
    };

    protected abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        adProgress = new ProgressDialog(this);
        adProgress.setMessage(getString(R.string.portal_connecting));
        adProgress.setCancelable(false);
    }

    /** Shows the progress dialog after delayMillis, unless closeProgressDialog() comes first. */
    protected void showProgressDelay(int delayMillis) {
        progressHandler.removeCallbacks(showProgress);
        progressHandler.postDelayed(showProgress, delayMillis);
    }

    protected void closeProgressDialog() {
        progressHandler.removeCallbacks(showProgress);
        if (adProgress.isShowing()) {
            adProgress.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        closeProgressDialog();
        super.onDestroy();
    }
}
