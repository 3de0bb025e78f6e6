/*
 * Plays a one-second scale-in of the logo, then moves on to the next screen. For one OEM build,
 * the first launch shows an agreement dialog that cannot be cancelled, with text from an asset
 * file. Agreeing stores a flag in SharedPreferences so later launches skip the dialog, and
 * disagreeing ends the process. gotoNewActivity picks the next activity by OEM build and finishes
 * the splash, and the back key is swallowed.
 */
package com.welvobex.secmobi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.sslvpn.R;
import com.secure.PLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    ImageView ivSplashLogo;

    /**
     * Suffix appended to the package name to form the preferences file name.
     */
    private static final String CUR_FLAG = "_launchInfo";
    /**
     * Assigned in onAnimationEnd before showAlertDialog runs; the dialog's agree button writes
     * through it.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is not the root of its task, it finishes at once without running the
        // animation.
        if (!this.isTaskRoot()) {
            Log.v(SplashActivity.TAG, "onCreate reCalled, ignored action!");
            finish();
            return;
        }
        ivSplashLogo = findViewById(R.id.iv_splash_logo);
        splashAnimation();
    }

    private void splashAnimation() {
        // Scales from 0 to full size around the view's center; fillAfter keeps the final size once
        // the animation ends.
        ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scale.setDuration(1000);
        scale.setFillAfter(true);
        scale.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                PLog.i("onAnimationStart");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                PLog.i("onAnimationRepeat");

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                // The value "0", which is also the default when nothing is stored, means the
                // agreement has not been accepted yet.
                if (GlobalApp.isOemFJM()) {

                    sp = getSharedPreferences(getPackageName() + CUR_FLAG, Context.MODE_PRIVATE);
                    String isSetup = sp.getString("zssz_launchInfo", "0");
                    if (isSetup.equals("0")) {
                        showAlertDialog();
                    } else {
                        gotoNewActivity();
                    }
                } else {
                    gotoNewActivity();
                }
            }
        });
        ivSplashLogo.startAnimation(scale);
    }

    private void showAlertDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(SplashActivity.this);
        AlertDialog alertDialog = dialog.create();
        alertDialog.setTitle("用户协议与隐私政策");
        String privacy = getAssetsContent("secrecy.txt");
        if (TextUtils.isEmpty(privacy)) {
            privacy = "同意本产品的所有隐私要求！";
        }
        alertDialog.setMessage(privacy);
        alertDialog.setCancelable(false); // a choice is needed to go on
        // The negative button carries the agree label and the positive button the disagree label.
        // Agreeing stores "1" with apply() before moving on.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.button_agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("zssz_launchInfo","1");
                edit.apply();
                gotoNewActivity();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getText(R.string.button_disagree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Disagreeing finishes the activity and also ends the process.
                finish();
                System.exit(0);
            }
        });

        alertDialog.show();
    }

    private void gotoNewActivity() {

        Intent intent = null;

        if (GlobalApp.isOemZSSZ()) {
            intent = new Intent(SplashActivity.this, PreActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, VpnAddrActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the whole asset as UTF-8 text, sizing the buffer from available(), and returns an
     * empty string if opening or reading fails. The second close runs in every case, and any
     * exception it throws is only logged.
     */
    private String getAssetsContent(String fileName) {
        String res = "";
        InputStream is = null;
        try {
            is = getAssets().open(fileName);

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            res = new String(buffer, StandardCharsets.UTF_8);

        } catch (Exception e) {
            PLog.e(" cur assets not file " + fileName + " , exception " + e.toString());
            res = "";
        }

        try {
            is.close();
        } catch (Exception e) {
            PLog.e(" cur InputStream close failed " + e.toString());
        }

        return res;
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_splash;
    }
}
