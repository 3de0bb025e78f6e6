/*
 * Screen of log and network tools. Its context is wrapped with the locale from Language, then four
 * rows and a back button are wired up. The rows upload the merged log text to the server stored in
 * GlobalApp.login_data, share the merged log through a file provider, or open ConnectiveActivity
 * or DiagnosisActivity. The "islogin" extra decides whether a ticket is read from PublicData and
 * whether the services row stays visible. OEM checks at the end of onCreate may hide the upload
 * row or the services row.
 */
package com.welvobex.secmobi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.esg.common.utils.FileUtil;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.secmobi.utils.Language;
import com.welvobex.sslvpn.ConnectiveActivity;
import com.welvobex.sslvpn.DiagnosisActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.secure.comm.utils.SPLogUtil;

/**
 * Network tools Activity
 */
public class NetworkToolsActivity extends Activity {
    private LinearLayout linear_upload = null;
    private LinearLayout linear_share  = null;
    private LinearLayout linear_diagnosis = null;
    private LinearLayout linear_services = null;
    private ImageView img_back = null;

    private final static int MSG_END = 2423;

    private boolean islogin = false;
    /**
     * Sent with each log upload; stays empty when not logged in or when any link of the login
     * response chain is null.
     */
    private String ticket = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied here, before any resources load, so the layout strings follow the
        // chosen language.
        super.attachBaseContext(Language.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_tools);
        // A missing extra counts as logged in, so callers must pass false to hide the services
        // row.
        islogin = getIntent().getBooleanExtra("islogin", true);
        linear_upload = findViewById(R.id.linear_log_upload);
        linear_share  = findViewById(R.id.linear_log_share);
        linear_diagnosis = findViewById(R.id.linear_chekc_network);
        linear_services = findViewById(R.id.linear_services_details);
        img_back = findViewById(R.id.img_back);
        if (islogin) {
            try {
                // A null anywhere along this chain is caught below and leaves the ticket empty
                // instead of crashing the screen.
                ticket = PublicData.userData.getLoginResponse().getStringTicket();
            } catch (NullPointerException e) {
                ticket = "";
            }
        } else {
            linear_services.setVisibility(View.GONE);
        }

        linear_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log is merged at click time, so each upload carries the latest content.
                String logText = FileUtil.mergeLog();
                SPLogUtil.uploadLog(NetworkToolsActivity.this, logText, GlobalApp.login_data.server_addrs,
                        GlobalApp.login_data.server_port, GlobalApp.login_data.username, ticket);
            }
        });
        linear_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtil.shareFile(NetworkToolsActivity.this, "com.welvobex.connectmini.fileProvider", FileUtil.mergeLog(), getString(R.string.title_share_log));
            }
        });
        linear_diagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NetworkToolsActivity.this, ConnectiveActivity.class);
                NetworkToolsActivity.this.startActivity(intent);
            }
        });
        linear_services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NetworkToolsActivity.this, DiagnosisActivity.class);
                NetworkToolsActivity.this.startActivity(intent);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                NetworkToolsActivity.this.finish();
            }
        });
        // These OEM rules run after the islogin check and only hide rows, so a row hidden earlier
        // stays hidden.
        if (GlobalApp.isOemJtyh()){
            linear_upload.setVisibility(View.GONE);
        } else if (GlobalApp.isOemCHD()) {
            linear_services.setVisibility(View.GONE);
        }
    }
}
