/*
 * Start screen with three buttons. Two of them launch other apps through custom URI schemes, each
 * in a new task. The third forwards the data URI this activity was started with to
 * VpnAddrActivity. findViewById is called right after super.onCreate, so the layout from getLayout
 * must already be set at that point. Pressing back asks for confirmation, and confirming clears
 * this app's notifications and closes the screen.
 */
package com.welvobex.secmobi.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.welvobex.sslvpn.R;
import com.secure.comm.view.SPPopupClosedListener;
import com.secure.comm.view.SPPopupMsgBox;

/**
 * PreActivity class
 */
public class PreActivity extends BaseActivity {
    private final static String CLASSNAME = "PreActivity";
    /**
     * The data URI of the starting intent, captured in onCreate and passed on unchanged; null when
     * the intent carried none.
     */
    private Uri zsszUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btn_pull_weWork = findViewById(R.id.btn_pull_weWork);
        Button btn_pull_weWorkLocal = findViewById(R.id.btn_pull_weWorkLocal);
        Button btn_pull_accountAuth = findViewById(R.id.btn_pull_accountAuth);
        zsszUri = getIntent().getData();
        btn_pull_weWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only logs whether the package is present; the launch below is attempted
                // either way.
                isApkInstalled(getApplicationContext(), "com.tencent.wework");
                try {
                    Intent wxworkIntent = new Intent();
                    Uri uri = Uri.parse("wxwork://jsapi/vpn_result?errcode=");
                    wxworkIntent.setData(uri);
                    wxworkIntent.putExtra("", "");
                    // NEW_TASK makes the target app open in its own task and not on top of this
                    // one.
                    wxworkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(wxworkIntent);
                } catch (Exception e) {
                    Log.i(CLASSNAME, "pullWeWork error:" + e.toString());
                }
            }
        });

        btn_pull_weWorkLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isApkInstalled(getApplicationContext(), "com.zwfw.YueZhengYi");
                try {
                    Intent wxworkIntent = new Intent();
                    Uri uri = Uri.parse("wxworklocal://");
                    wxworkIntent.setData(uri);
                    wxworkIntent.putExtra("", "");
                    wxworkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(wxworkIntent);
                } catch (Exception e) {
                    Log.i(CLASSNAME, "pullWeWorkLocal error:" + e.toString());
                }
            }
        });

        btn_pull_accountAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent tmpintent = new Intent(PreActivity.this, VpnAddrActivity.class);
                // VpnAddrActivity receives the same URI this screen was opened with, or null.
                tmpintent.setData(zsszUri);
                startActivity(tmpintent);
            }
        });
    }

    /**
     * Returns false right away for a null or empty name, without a lookup. Otherwise it returns
     * true when the package manager finds the package. NameNotFoundException is logged and gives
     * false. GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
     * data.
     */
    public boolean isApkInstalled(Context context, String packagename) {
        if (TextUtils.isEmpty(packagename)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(CLASSNAME, "package " + packagename + " not installed. error: " + e.toString());
        }
        return false;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_pre;
    }

    /**
     * Asks for confirmation before closing
     */
    @Override
    public void onBackPressed() {
        // Only onDismissNegative is overridden. That path cancels every notification this app has
        // posted and then finishes the activity.
        SPPopupMsgBox.msgbox(this, getResources().getString(R.string.point_title), getResources().getString(R.string.logout_comfirm),  new SPPopupClosedListener() {

                    @Override
                    public void onDismissNegative(DialogInterface dialog) {
                        // clear all notifications and close
                        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                        finish();
                    }
        }, getResources().getString(R.string.cancel), getResources().getString(R.string.rdp_yes), null);
    }
}
