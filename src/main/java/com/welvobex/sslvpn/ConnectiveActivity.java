/*
 * Connectivity diagnosis screen that probes a list of web and VPN addresses and, unless the OEM
 * build hides it, the device's public IP. onCreate builds the address list and calls
 * specialConnect. specialConnect seeds probe_infos with a connecting status for every address,
 * renders it, and hands the list to SPVPNTool.probeConnectivity. Each callback stores one result
 * and renders again through showResult, which clears is_ok on any failure. The summary panel
 * appears only when no address is still connecting and none failed. InternetAddressAT looks up the
 * public IP off the main thread.
 */
package com.welvobex.sslvpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esg.common.base.log;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.secmobi.utils.Language;
import com.secure.comm.entry.SPMessageCallbackEx;
import com.secure.sportal.entry.SPMsgRspEmpty;
import com.secure.sportal.jni.SPLibBridge;
import com.secure.sportal.sdk.SPVPNTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConnectiveActivity extends Activity {
    /**
     * 互联网地址
     */
    private TextView internet_address_tv = null;
    /**
     * test地址
     */
    private TextView test_address_tv = null;
    /**
     * test结果
     */
    private TextView test_result_tv = null;
    /**
     * VPN地址
     */
    private TextView vpn_address_tv = null;
    /**
     * VPN结果
     */
    private TextView vpn_result_tv = null;
    private TextView wanip_title = null;
    private LinearLayout wanip_linear = null;
    private LinearLayout ll_result = null;
    private ImageView back = null;

    /**
     * Keys are the probed addresses and values are localized status strings. Pending and failed
     * entries are recognized by comparing a value with R.string.notification_connecting and
     * R.string.fail.
     */
    private List<String> urls = null;
    private HashMap<String, String> probe_infos = null;
    private String test_info = "";
    private String test_result = "";
    private String vpn_info = "";
    private String vpn_result = "";
    /**
     * Starts true and is only ever set to false, by showResult; nothing resets it while the
     * activity lives.
     */
    private boolean is_ok = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Language.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.i("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connective);

        internet_address_tv = findViewById(R.id.iaddress_tv);
        test_address_tv = findViewById(R.id.test_address_tv);
        test_result_tv = findViewById(R.id.test_result_tv);
        vpn_address_tv = findViewById(R.id.vpn_address_tv);
        vpn_result_tv = findViewById(R.id.vpn_result_tv);
        wanip_title = findViewById(R.id.wanip_title);
        wanip_linear = findViewById(R.id.wanip_linear);
        back = findViewById(R.id.dimension_back);
        ll_result = findViewById(R.id.ll_detect_result);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.e("finish");
                finish();
            }
        });
        // In this OEM build the public IP line is hidden and its lookup is skipped.
        if(GlobalApp.isOemJtyh()){
            internet_address_tv.setVisibility(View.GONE);
        }else{
            InternetAddressAT internetaddressat = new InternetAddressAT();
            internetaddressat.execute("");// 互联网地址
        }


        probe_infos = new HashMap<>();
        urls = new ArrayList<String>();
        urls.add("https://www.taobao.com");
        urls.add("https://www.baidu.com");
        urls.add("http://www.qq.com");
        if(GlobalApp.isOemJtyh()){
            urls.add("ssl://vpn.customer-a.example:443");
            urls.add("http://home.vpn.customer-a.example");
        }else if(GlobalApp.isOemZsh()){
            urls.add("ssl://vpn.customer-b.example:443");
            Intent intent = getIntent();
            // Optional extra from the starting intent, appended only when it is non-empty.
            String vpnaddress = intent.getStringExtra("vpnAddress");
            if(!TextUtils.isEmpty(vpnaddress)){
                urls.add(vpnaddress);
            }
        }else{
            if(!TextUtils.isEmpty(GlobalApp.login_data.server_addrs) && GlobalApp.login_data.server_port != 0)
            urls.add("ssl://" + GlobalApp.login_data.server_addrs + ":" + GlobalApp.login_data.server_port);
        }
        specialConnect(urls);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.i("Destroy!");

    }




    private void showResult() {
        test_info = "";
        test_result = "";
        vpn_info = "";
        vpn_result = "";

        for (Map.Entry<String, String> entry : probe_infos.entrySet()) {
            if (!entry.getKey().contains("ssl://")) {
                if (!TextUtils.isEmpty(test_info)) {
                    test_info += "<br/>";
                }
                if (!TextUtils.isEmpty(test_result)) {
                    test_result += "<br/>";
                }
                test_info += getResources().getString(R.string.visit) + " " + entry.getKey() + "/";
                if (!entry.getValue().equals(getResources().getString(R.string.fail))) {
                    test_result += entry.getValue();
                } else {
                    is_ok = false;
                    test_result += "<font color='red'>" + entry.getValue() + "</font>";
                }
            } else {
                if (!TextUtils.isEmpty(vpn_info)) {
                    vpn_info += "<br/>";
                }
                if (!TextUtils.isEmpty(vpn_result)) {
                    vpn_result += "<br/>";
                }
                vpn_info += getResources().getString(R.string.visit) + " " + entry.getKey();
                if (!entry.getValue().equals(getResources().getString(R.string.fail))) {
                    vpn_result += entry.getValue();
                } else {
                    is_ok = false;
                    vpn_result += "<font color='red'>" + entry.getValue() + "</font>";
                }
            }
        }


        test_address_tv.setText(Html.fromHtml(test_info));
        test_result_tv.setText(Html.fromHtml(test_result));
        vpn_address_tv.setText(Html.fromHtml(vpn_info));
        vpn_result_tv.setText(Html.fromHtml(vpn_result));
    }

    private class InternetAddressAT extends AsyncTask<String, String, SPMsgRspEmpty> {

        @Override
        protected void onPreExecute() {
            internet_address_tv.setText(getResources().getString(R.string.wan_ip) + " " + getResources()
                    .getString(R.string.detecting));
        }

        @Override
        protected SPMsgRspEmpty doInBackground(String... params) {
            // This is a blocking SDK call, so it runs in the background; the empty JSON object is
            // the command's argument.
            return SPLibBridge.exeCmdEx("tools_probe_ipinfo", new JSONObject());
        }

        @Override
        protected void onPostExecute(SPMsgRspEmpty s) {
            // Skips view updates once the activity is finishing.
            if (isFinishing()) {
                return;
            }

            JSONObject jo = s.json;
            Object errcode = jo.opt("_errcode");
            // Counts as success only when _errcode equals the string "0"; the line then shows
            // public_ip, location and carrier in that order.
            if (errcode.equals("0")) {
                log.i("internet address: " + jo.toString());
                String isp = jo.optString("carrier");
                String area = jo.optString("location");
                String ip = jo.optString("public_ip");

                internet_address_tv.setText(getResources().getString(R.string.wan_ip) + " " + ip + " " + area + " " + isp);
            } else {
                log.e("reslove internet address error.");
                internet_address_tv.setText(getResources().getString(R.string.wan_ip) + " " + getResources().getString(R.string.detect_fail));
            }
        }
    }


    /**
     * Every address is marked as connecting before the probe starts, so the pending check in the
     * callback stays true until each address has reported.
     */
    private void specialConnect(List<String> urls) {
        for (String url : urls) {
            probe_infos.put(url, getResources().getString(R.string.notification_connecting));
        }
        showResult();
        SPVPNTool.probeConnectivity(urls, new SPMessageCallbackEx() {
            @Override
            public void onMessageCallback(String url, String result) {
                // Ignores results that arrive after the activity started finishing.
                if (isFinishing()) {
                    return;
                }
                // Callbacks without an address are ignored.
                if (!TextUtils.isEmpty(url)) {
                    probe_infos.put(url, result);
                    showResult();
                    // Example: with three addresses, two reported ok and one still connecting, the
                    // panel stays hidden; it appears when the third reports ok. A single fail
                    // keeps it hidden for good.
                    if (is_ok && !probe_infos.containsValue(getResources().getString(R.string.notification_connecting))) {
                        ll_result.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

}
