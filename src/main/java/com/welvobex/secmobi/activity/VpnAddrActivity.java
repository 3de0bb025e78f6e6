/*
 * Shows the screen where the user types or picks a VPN gateway host and port, then runs the
 * connection steps up to the hand-off to LoginActivity. If the application still holds a user and
 * login session, it jumps straight to MainPageActivity; otherwise it seeds preset addresses into
 * the login-info database, fills the history list and may queue an auto-connect. A connect runs
 * connectVPNGateway, then a GetCustomErrorAT task, an update-check thread and a PortalThread,
 * whose results all return as messages to the one Handler made in buildHandler. On portal success
 * it saves the address and any gateway-supplied aliases, then starts LoginActivity. QR scans and
 * launch URIs for some OEM builds can also fill the fields and connect.
 */
package com.welvobex.secmobi.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.esg.common.utils.FileUtil;
import com.esg.common.utils.NetUtil;
import com.esg.common.utils.OnQuickClickListener;
import com.esg.common.utils.ViewUtil;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.google.zxing.client.android.CaptureActivity;
import com.welvobex.secmobi.model.GetCustomErrorAT;
import com.welvobex.secmobi.model.MqttService;
import com.welvobex.secmobi.service.VpnTools;
import com.welvobex.secmobi.utils.Language;
import com.welvobex.secmobi.view.ImageOrTextView;
import com.welvobex.sslvpn.ConnectiveActivity;
import com.welvobex.sslvpn.BuildConfig;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.activity.HistoryActivity;
import com.welvobex.sslvpn.development.activity.SlidingLayout;
import com.welvobex.sslvpn.development.activity.VersionActivity;
import com.welvobex.sslvpn.development.model.AuthServer;
import com.welvobex.sslvpn.development.model.GetPortal;
import com.welvobex.sslvpn.development.model.LoginInfo;
import com.welvobex.sslvpn.development.model.Setting;
import com.welvobex.sslvpn.development.services.DBHelper;
import com.welvobex.sslvpn.development.services.LoginInfoDB;
import com.welvobex.sslvpn.development.services.SettingDB;
import com.welvobex.sslvpn.development.services.UpdateManager;
import com.welvobex.sslvpn.development.thread.DomainNameToIPThread;
import com.welvobex.sslvpn.development.thread.DownLoadApkThread;
import com.welvobex.sslvpn.development.thread.GetNetworkThread;
import com.welvobex.sslvpn.development.thread.PortalThread;
import com.welvobex.sslvpn.development.thread.UpdateSoftThread;
import com.welvobex.sslvpn.development.tool.MessageFlag;
import com.welvobex.sslvpn.development.tool.AlertAndToast;
import com.welvobex.sslvpn.development.tool.Notice;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.welvobex.sslvpn.development.tool.Constants;
import com.welvobex.sslvpn.development.tool.TimeFormat;
import com.welvobex.sslvpn.development.tool.UserData;
import com.welvobex.sslvpn.development.tool.XmlOperate;
import com.secure.PLog;
import com.secure.comm.app.SPApplication;
import com.secure.comm.net.SPHttpDownloadPopup;
import com.secure.comm.utils.SPDeviceUtil;
import com.secure.comm.utils.SPStringUtil;
import com.secure.comm.view.SPPopupClosedListener;
import com.secure.comm.view.SPPopupMsgBox;
import com.secure.sportal.jni.SPLibBridge;
import com.secure.sportal.sdk.vpn.SPNCServiceManagement;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 *登录vpn地址界面。
 */
public class VpnAddrActivity extends BaseActivity implements OnClickListener,ActivityCompat.OnRequestPermissionsResultCallback{
    private Button return_button;
    private Button connectButton;
    private UserData userData = null;
    private PortalThread pt = null;
    private GetNetworkThread allowNet = null;
    private DomainNameToIPThread dt = null;
    private LoginInfo loginInfo = null;
    private ListView historyVpnaddrList;
    private CheckBox saveCBox;
    private CheckBox autoCBox;
    private Bitmap btpBg = null;
    /**
     * Set to true once an update download finishes or fails, and passed to
     * UpdateManager.isCancelMustUpdate when the user cancels a forced download.
     */
    private boolean isFinishDownLoad = false;
    /**
     * Set to true when the user accepts an update or an app replacement; the progress dialog's
     * cancel button picks the forced or optional cancel path from it.
     */
    private boolean isMustUpdateSoft = false;
    private DownLoadApkThread downApkThread = null;
    /**
     * Host strings copied from loginInfoDB.findHost(1); strings[0] picks the record whose host and
     * port fill the form.
     */
    private String strings[];
    /**
     * Replaced by the list findHost returns on every initDatas call, so the initial empty list
     * matters only for the first clear().
     */
    private ArrayList<String> vpnaddrDatas = new ArrayList<String>();
    private SlidingLayout slidingLayout;

    private EditText portalIP;
    private EditText portalPort;

    private LinearLayout footView = null;
    private LinearLayout headView = null;
    /**
     * headMask and footMask record whether the header and footer views are currently attached, so
     * a reload removes them before adding them again rather than stacking a second copy.
     */
    private boolean footMask = false;
    private boolean headMask = false;
    /**
     * Lets initDatas post at most one AUTO_CONNECT_VPN message; initDatas clears it at the end of
     * every run, so only the first history load of this instance can auto-connect.
     */
    private boolean autoConntetMask = true;
    /**
     * Static, so the isOemZjga auto login fires once per process even if the activity is
     * recreated.
     */
    private static boolean do_auto_login = true;
    private LinearLayout loginHintInfo;    //登录内容描述显示
    /**
     * The database helpers are static and shared across instances; loadMainUI assigns them before
     * any history lookup runs.
     */
    private static Setting helpSetting;
    private static SettingDB setDB;
    private static LoginInfoDB loginInfoDB;

    private LinearLayout linear_portal_address;
    private LinearLayout linear_portal_port;
    private LinearLayout linear_save_config;
    private ImageView qr_addr = null;

    private TextView connective_tv = null;
    private ImageView img_menu = null;
    private ImageView dropDownImage = null;
    private TextView version_tv = null;

    private ImageOrTextView navigate_addrs = null;
    private ImageOrTextView navigate_port = null;

    private Handler handler;
    private ProgressDialog progressDialog;

    /**
     * Becomes true only at the end of loadMainUI; onStart waits on it before building the history
     * list.
     */
    private AtomicBoolean mMainUILoaded = new AtomicBoolean(false);

    /**
     * True after a QR scan has filled the fields, so the next startMainUI does not overwrite the
     * checkboxes from the stored record; startMainUI then resets it.
     */
    private boolean is_qr_addr = false;
    /**
     * Rows for the history ListView, each with keys ip, port (prefixed with ":"), savePwd and
     * autoConnet; list positions are shifted by one for the header view.
     */
    private ArrayList<HashMap<String, Object>> lstImageItem = null;
    /**
     * Makes onStart load the history only once; gotoLogin clears it so coming back from the login
     * screen reloads the list.
     */
    private boolean data_loaded = false;
    private PackageInfo pkg_info = null;
    /**
     * True while a background thread saves gateway aliases; initDatas then keeps the existing
     * rows, and handler message 9999 clears it when the thread ends.
     */
    private boolean db_working = false;
    /**
     * The launch URI for the isOemDingDing build, kept so gotoLogin can forward it to
     * LoginActivity.
     */
    private Uri dingding_uri = null;
    private static final int REQUEST_CODE_PIN = 1568;

    /**
     * Stays empty until PinCodeActivity returns a value; gotoLogin passes it on and then clears
     * it, so each connect asks for it again on the OEM builds that need it.
     */
    private String pin_code = "";
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 3377;
    private static final int SCANNIN_GREQUEST_CODE = 1567;
    /**
     * ipVpn and portVpn hold the resolved host and the port text of the last connect attempt; the
     * update thread, download URLs, saveVpnInfo and startMainUI all read them.
     */
    private String ipVpn;
    private String portVpn;
    private Uri zsszUri = null;

    /**
     * Wraps the base context with the locale from Language.setLocale, so resources resolve in the
     * chosen language before onCreate inflates anything.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Language.setLocale(newBase));
    }

    /**
     * Sets the OEM name, stops background services left from an earlier run, builds the form,
     * creates the handler, then asks for runtime permissions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PLog.v("onCreate!");
        PLog.v("VERSION_CODE " + BuildConfig.VERSION_CODE + ", BUILD_TIME " + BuildConfig.BUILD_TIME + ", FLAVOR " + BuildConfig.FLAVOR);

        SPApplication.setLocale(Language.locale_display);
        GlobalApp.isRunning = true;
        GlobalApp.mqtt_enable = getResources().getString(R.string.mqtt_enable).equals("true");

        pkg_info = VpnTools.getPkgInfo(getApplicationContext());
        // A matching package name sets the OEM name directly; otherwise it comes from the oem_name
        // resource.
        if(pkg_info != null && pkg_info.packageName.equals("com.welvobex.sslvpn.jtyh")) {
            SPApplication.setOEMName("jtyh");
            PLog.d("oem name is jtyh oemco.");
        }else {
            GlobalApp.OEM_NAME = getResources().getString(R.string.oem_name);
            SPApplication.setOEMName(SPStringUtil.opt(GlobalApp.OEM_NAME));
        }

        // Checked after the name above is set, so for isOemGM or isOemMaipu builds this later
        // setOEMName call wins.
        if(GlobalApp.isOemGM()) {
            SPApplication.setOEMName("main_cntls");
        }else if (GlobalApp.isOemMaipu()) {
            SPApplication.setOEMName("maipu");
        }

        // 启动完成1秒以后再输出
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second after start-up and only writes version and device details to the
                // log.
                if(pkg_info != null) {
                    PLog.d("secmobi oem_name is [" + GlobalApp.OEM_NAME + "], versionCode is " + pkg_info.versionCode +
                            ", mqtt_enable is " + GlobalApp.mqtt_enable);
                }
                PLog.i("[startup] system info { product=" + SPDeviceUtil.getDeviceName(getApplicationContext()) + " , os=android" +
                        ", os_version=" + android.os.Build.VERSION.RELEASE +
                        ", app_version=" + pkg_info.versionCode + " }");
            }
        }, 1000);

        // MQTT, its alarm and the NC service are stopped so the screen starts without a running
        // session; loadMainUI starts MQTT again once the form is ready.
        MqttService.stopMqttAlarm(this.getApplicationContext());
        MqttService.stop(this.getApplicationContext(), false);

        // Cleared before loadMainUI so that onStart polls until the form is fully built.
        mMainUILoaded.set(false);

        SPNCServiceManagement.stopNC(this);

        this.loadMainUI();
        
        buildHandler();

        requestPermission();

        VpnTools.stopJobScheduler(this.getApplicationContext());
    }

    /**
     * When the application object still holds both user data and login info, copies them into
     * PublicData and a Bundle, opens the main page, finishes this activity and returns true;
     * otherwise returns false and changes nothing.
     */
    private boolean tryGotoMain() {
        GlobalApp application = (GlobalApp)getApplication();
        if (application.getUserData() != null && application.getLoginInfo() != null) {
            Bundle bd = new Bundle();
            PublicData.userData = application.getUserData();
            PublicData.trustLoginInfo = application.getLoginInfo();
            bd.putSerializable("userData", application.getUserData());
            bd.putSerializable("trustLoginInfo", application.getLoginInfo());
            MainPageActivity.enterMain(this, bd);
            finish();
            return true;
        }

        return false;
    }

    /**
     * Finds and wires every widget, applies OEM-specific visibility, inserts preset gateways,
     * prepares the progress dialog, then handles launch URIs; it returns early, with mMainUILoaded
     * still false, when tryGotoMain leaves for the main page.
     */
    private void loadMainUI() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (tryGotoMain()) {
            return;
        }

        linear_save_config = findViewById(R.id.linear_issave);
        linear_portal_address = findViewById(R.id.linear_portal_address);
        linear_portal_port = findViewById(R.id.linear_portal_port);

        qr_addr = findViewById(R.id.qrcode_image);
        qr_addr.setOnClickListener(this);

        LinearLayout titleView = findViewById(R.id.login_title);
        titleView.setBackgroundResource(android.R.color.transparent);

        TextView welcomeTitle = this.findViewById(R.id.welcome);
        welcomeTitle.setText("");

        //滑动菜单
        View activity_vpnaddr_layout = findViewById(R.id.activity_vpnaddr_layout);
        slidingLayout = findViewById(R.id.vpnaddr_slidingLayout);
        activity_vpnaddr_layout.setClickable(true);
        slidingLayout.setScrollEvent(activity_vpnaddr_layout);

        connective_tv = findViewById(R.id.connective_tv);

        connective_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VpnAddrActivity.this, ConnectiveActivity.class);
                if (!TextUtils.isEmpty(portalIP.getText().toString())) {
                    intent.putExtra("vpnAddress", "ssl://" + portalIP.getText().toString() + ":" + portalPort.getText().toString());
                }
                startActivity(intent);
            }
        });

        userData = new UserData();
        portalIP = findViewById(R.id.portal_ip);
        portalPort = findViewById(R.id.portal_port);

        portalIP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The background is set whatever hasFocus is, so each focus change of either field
                // highlights the row of the field that fired last.
                linear_portal_address.setBackgroundResource(R.drawable.login_selector_selected);
                linear_portal_port.setBackgroundResource(R.drawable.login_selector);

            }
        });

        portalPort.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                linear_portal_address.setBackgroundResource(R.drawable.login_selector);
                linear_portal_port.setBackgroundResource(R.drawable.login_selector_selected);

            }
        });

        //获取历史记录
        dropDownImage = findViewById(R.id.btn_select);
        // Opens the history picker; the chosen entry returns through onActivityResult under
        // Constants.GET_HISTORY.
        dropDownImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VpnAddrActivity.this, HistoryActivity.class);
                intent.putExtra("type", "server");
                startActivityForResult(intent, Constants.GET_HISTORY);
            }
        });

        version_tv = findViewById(R.id.version_num);
        version_tv.setText("v780 Build 2107061031");

        version_tv.setOnClickListener(new OnQuickClickListener(new Runnable() {
                @Override
                public void run() {
                    // OnQuickClickListener wraps the action; the merged log file is shared through
                    // the given FileProvider authority.
                    FileUtil.shareFile(VpnAddrActivity.this, "com.welvobex.connectmini.fileProvider", FileUtil.mergeLog(), VpnAddrActivity.this.getString(R.string.title_share_log));
                }
            }));

        connectButton = findViewById(R.id.portal_connect_button);
        saveCBox = findViewById(R.id.save_gatway);
        autoCBox = findViewById(R.id.auto_connect_vpn);

        saveCBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox box = (CheckBox) v;
                // The "addr_info" preferences written here are read back by initDatas to override
                // the stored flags of the latest history record.
                SharedPreferences sharedPreferences = getSharedPreferences("addr_info", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putBoolean("saveBox", box.isChecked());

                // Auto-connect is only allowed while the address is saved: unchecking save also
                // unchecks auto-connect, stores false and makes it unclickable.
                if (box.isChecked()) {

                    autoCBox.setClickable(true);
                } else {
                    editor.putBoolean("autoBox", false);
                    autoCBox.setChecked(false);
                    autoCBox.setClickable(false);
                }

                editor.commit();
            }
        });

        autoCBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox box = (CheckBox) v;
                SharedPreferences sharedPreferences = getSharedPreferences("addr_info", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Stores only the auto-connect flag; the matching LoginInfo record is updated
                // later by initDatas or saveVpnInfo.
                editor.putBoolean("autoBox", box.isChecked());
                editor.commit();
            }
        });

        navigate_addrs = findViewById(R.id.navigate_addrs);
        navigate_port = findViewById(R.id.navigate_port);

        // Reads the help setting by Constants.SETTING_HELP_CODE into the static helpSetting.
        setDB = new SettingDB(this);
        helpSetting = setDB.findByParamcode(Constants.SETTING_HELP_CODE);
        if(helpSetting != null && !helpSetting.equals("")) {
            helpSetting.getParamvalue().equals("0");
        }

        loginHintInfo = findViewById(R.id.linear_hint_content);
        if(GlobalApp.isOemJtyh()) {
            loginHintInfo.setVisibility(View.VISIBLE);
        }


        return_button = findViewById(R.id.return_button);
        return_button.setVisibility(View.GONE);
        return_button.setText(getResources().getString(R.string.portal_logout_button));
        return_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(VpnAddrActivity.this,getResources().getString(R.string.logout_comfirm),getResources().getString(R.string.point_title)
                        ,getResources().getString(R.string.cancel),getResources().getString(R.string.rdp_yes));
            }
        });

        img_menu = findViewById(R.id.img_menu);
        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VpnAddrActivity.this, NetworkToolsActivity.class);
                intent.putExtra("islogin", false);
                startActivity(intent);
            }
        });

        // These OEM builds hide the network tools menu; isOemZsh also hides the version text and
        // switches the field labels to text mode.
        if(GlobalApp.isOemJtyh() || GlobalApp.isOemCssg() || GlobalApp.isOemZsh()) {
            img_menu.setVisibility(View.GONE);
        }

        if(GlobalApp.isOemZsh()) {
            version_tv.setVisibility(View.GONE);

            navigate_addrs.setTextMode(true);
            navigate_port.setTextMode(true);

            if(Language.isEnglish()) {
                // Wider labels are given only for English, where the text mode labels are longer.
                navigate_addrs.setTextWidth(this, 76);
                navigate_port.setTextWidth(this, 76);
            }

            portalIP.setHint("");
            portalPort.setHint("");
        }

        clickConnectButton();

        VpnAddrActivity.loginInfoDB = LoginInfoDB.getInstance(this);

        // Each preset is "host" or "host:port", split only at the first colon because of the limit
        // of 2; for example "gw.example:8443" gives host gw.example and port 8443, while
        // "gw.example" keeps the default 443.
        String[] presets = getResources().getStringArray(R.array.vpn_address_list);
        if(presets != null && presets.length >= 1) { // 根据配置生成VPN入口地址，排除不合法数据
            for(String value : presets){
                String[] vpn = value.split(Pattern.quote(":"), 2);
                if(vpn != null && vpn.length > 0) {
                    String vpn_host = vpn[0].trim();
                    if (TextUtils.isEmpty(vpn_host)) {
                        continue;
                    }
                    int vpn_port = 443;
                    if (vpn.length > 1){
                        vpn_port = SPStringUtil.parseInt(vpn[1]);
                    }
                    // The lookup uses 443 when the parsed port is below 1; a preset is inserted
                    // only when no record already exists, so its stored flags and time are not
                    // overwritten on later starts.
                    LoginInfo info = VpnAddrActivity.loginInfoDB.findByHostAndPort(vpn_host, vpn_port < 1 ? 443: vpn_port, 1);
                    if(info == null) {
                        info = new LoginInfo();
                        info.setHost(vpn_host);
                        info.setPort(vpn_port);
                        String dt = "";
                        // For isOemJtyh only the one listed host gets a time from GetDateTime(1)
                        // and other presets keep an empty time; every other build uses
                        // GetDateTime().
                        if (GlobalApp.isOemJtyh()) {
                            if (vpn_host.equals("vpn.preset-gateway.example")) {
                                dt = TimeFormat.GetDateTime(1);
                            }
                        } else {
                            dt = TimeFormat.GetDateTime();
                        }
                        info.setAdd_time(dt);
                        info.setVpnaddrMask(1);     // 地址配置
                        info.set_save_gatway(1);
                        info.set_save_pwd(1);
                        info.set_auto_connect(0);
                        VpnAddrActivity.loginInfoDB.insert(info);
                        PLog.d("add address " + info.getHost() + ":" + info.getPort() + " datetime is " + dt);
                    }
                }
            }
        }

        // Built here so that later update messages always find a dialog to update or dismiss.
        initProgressDialog();

        // Header and footer views are inflated once and reused on each rebuild of the history
        // list.
        footView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_header, null);

        // Marks the form ready for onStart, then restarts MQTT and finally lets the two URI
        // handlers fill the fields and possibly connect.
        mMainUILoaded.set(true);
        MqttService.start(this.getApplicationContext(), null);
        processDingTalkCall();
        processZSSZ();
    }

    /**
     * Loads the history once per visit: directly when the form is ready, otherwise by re-posting a
     * check every 200 ms until mMainUILoaded turns true. data_loaded is set at once, even while
     * that poll is still pending.
     */
    @Override
    protected void onStart() {
        super.onStart();
        PLog.v(getClass().getName() + ".onStart()");
        if(data_loaded) {
            PLog.i("onStart do nothing");
            return;
        }

        if(mMainUILoaded.get()) {
            startMainUI();

        }else {
            handler.postDelayed(new Runnable() {  // 异步刷新历史记录数据
                @Override
                public void run() {
                    if(mMainUILoaded.get()) {
                        startMainUI();
                    }else {
                        handler.postDelayed(this, 200);
                    }
                }
            }, 200);
        }
        data_loaded = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // In safeMode a toast warns when the app goes into the background.
        if(GlobalApp.safeMode) {
            Toast.makeText(getApplicationContext(), getString(com.google.zxing.R.string.app_name) + "已切换到后台运行，注意劫持风险!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the history list, which can also fill the fields and queue an auto-connect, then
     * posts the offline notification and restores the checkboxes for the last used address.
     */
    private void startMainUI() {
        initHistoryVpnaddList();

        // 加载离线状态通知
        Notice.notice(this, getResources().getString(com.google.zxing.R.string.app_name), getResources().getString(R.string.notification_offline), this.getClass());

        //显示保存的地址端口
        if(ipVpn != null && portVpn != null && !is_qr_addr ) {
            // portVpn is set only after connectVPNGateway has parsed it as an integer, so valueOf
            // here sees numeric text; the save checkbox follows the record's save_pwd flag.
            LoginInfo info = VpnAddrActivity.loginInfoDB.findByHostAndPort(GlobalApp.getZshAddress(ipVpn), Integer.valueOf(portVpn), 1);
            if (info != null) {
                if (1 == info.get_save_pwd()) {
                    saveCBox.setChecked(true);
                } else {
                    saveCBox.setChecked(false);
                }

                if (1 == info.get_auto_connect()) {
                    autoCBox.setChecked(true);
                } else {
                    autoCBox.setChecked(false);
                }
            }
        }

        is_qr_addr = false;

        if(GlobalApp.isOemJtyh()) {
            // Uses INVISIBLE rather than GONE, so the save options keep their space in the layout.
            linear_save_config.setVisibility(View.INVISIBLE);
        }

        if(GlobalApp.isShowDiagnosis()) {
            connective_tv.setVisibility(View.VISIBLE);
            version_tv.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        PLog.i("onStop!");
        // Frees the background bitmap only if one was set and is not already recycled, then drops
        // the reference.
        if (this.btpBg != null && this.btpBg.isRecycled() == false) {
            PLog.i("sslvpnlog Recycle VpnAddrActivity background pic!");
            this.btpBg.recycle();
            this.btpBg = null;
        }
    }

    /**
     * Ends the whole process only when this is the task root and neither the isOemDingDing nor the
     * isOemZSSZ build is active; in every other case it returns right after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        PLog.i("Destroy!");
        super.onDestroy();

        if (isTaskRoot() == false) {
            PLog.i("!isTaskRoot onDestroy return!");
            return;

        } else if (GlobalApp.isOemDingDing()) {
            return;
        } else if (GlobalApp.isOemZSSZ()) {
            return;
        }

        PLog.i("[terminate] app will terminate");
        GlobalApp.isRunning = false;
        MqttService.stop(this.getApplicationContext(), true);

        // loginInfo is non-null only after initDatas found a history record, so the shared login
        // DB is closed only in that case before the DBHelper shutdown and System.exit.
        if (loginInfo != null) {
            VpnAddrActivity.loginInfoDB.close();
        }

        Notice.cancel();
        DBHelper dbHelperInstance = new DBHelper(this);
        dbHelperInstance.exitCloseDB();
        System.exit(0);   // 退出组件
    }

    //初始化VPN地址listView视图
    @SuppressWarnings("unchecked")
    private void initHistoryVpnaddList() {
        // Detaches the adapter, removes header and footer if earlier added, re-adds them only when
        // there are rows, then sets the adapter last so the list wraps it with them.
        historyVpnaddrList = findViewById(R.id.list_history_vpnaddr);
        lstImageItem = initDatas();
        //生成适配器，ip和port对应列表项中的两个TextView
        SimpleAdapter saImageItem = new SimpleAdapter(this,lstImageItem,
                R.layout.listview_history_vpnaddr_item,
                new String[] {"ip", "port"},
                new int[] {R.id.history_vpnaddr_ip,R.id.history_vpnaddr_port});

        historyVpnaddrList.setAdapter(null);

        if(headMask) {
            boolean res = historyVpnaddrList.removeHeaderView(headView);
            PLog.d("remove HeaderView for historyVpnaddrList! res=" + res);
        }
        if(footMask) {
            boolean res = historyVpnaddrList.removeFooterView(footView);
            PLog.d("remove FooterView for historyVpnaddrList! res=" + res);
        }

        if(lstImageItem != null && lstImageItem.size() > 0) {
            headMask = true;
            historyVpnaddrList.addHeaderView(headView);
            PLog.d("add HeaderView for historyVpnaddrList");
            footMask = true;
            historyVpnaddrList.addFooterView(footView);
            PLog.d("add FooterView for historyVpnaddrList");
        }

        historyVpnaddrList.setAdapter(saImageItem);

        historyVpnaddrList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //position为headView预留出一位
                PLog.d("<<<<<<<<<< click position=" + position);
                // Position 0 is the header and size+1 the footer; with 3 rows only positions 1 to
                // 3 are used, and position-1 indexes lstImageItem.
                if (position < 1 || position > lstImageItem.size()) return; // header or footer
                HashMap<String, Object> selects = lstImageItem.get(position - 1);
                String ip = (String) selects.get("ip");
                String portString = (String) selects.get("port");
                PLog.d("click history addr is " + ip  + portString);
                // Port values are stored with a leading colon, so ":443" becomes "443".
                String port = portString.substring(1);

                // setDisplayAddress shows only the alias part of a "real@alias" entry.
                setDisplayAddress(ip);
                portalPort.setText(port);

                if((Integer)selects.get("autoConnet") == 1) {
                    autoCBox.setChecked(true);
                }else {
                    autoCBox.setChecked(false);
                }

                if((Integer)selects.get("savePwd") == 1) {
                    saveCBox.setChecked(true);
                }else {
                    saveCBox.setChecked(false);
                }

                // Slides the menu back so the filled form is visible again.
                slidingLayout.scrollToRightLayout();
            }
        });
    }

    //sqlite数据库中得到历史登录地址数据
    @SuppressWarnings("unchecked")
    private ArrayList<HashMap<String, Object>> initDatas() {
        // Reloads the history rows from loginInfoDB and, from the newest record, fills the fields
        // and checkboxes and may queue an auto-connect. The row list is cleared only when no
        // background alias save is running.
        if(lstImageItem == null) {
            lstImageItem = new ArrayList<HashMap<String, Object>>();
        }else if(!db_working) {
            lstImageItem.clear();
        }

        vpnaddrDatas.clear();
        // findHost(1) returns a new list that replaces vpnaddrDatas, so the clear() above affects
        // only the old list.
        vpnaddrDatas = loginInfoDB.findHost(1);
        if(vpnaddrDatas != null && !vpnaddrDatas.isEmpty()){
            int len= vpnaddrDatas.size();
            strings= new String[len];

            for(int i = 0;i < len;i++) {
                HashMap<String, Object> map=new HashMap<String, Object>();
                strings[i] = vpnaddrDatas.get(i);
                // Each host is looked up again; hosts with no record add no row, so lstImageItem
                // can be shorter than strings.
                LoginInfo info = loginInfoDB.findByHost(strings[i]);
                if (info != null) {
                    map.put("ip",info.getHost());
                    map.put("port", ":" + info.getPort());
                    map.put("savePwd",info.get_save_pwd());
                    map.put("autoConnet",info.get_auto_connect());
                    lstImageItem.add(map);
                }
            }

            // The first host in findHost's order supplies the record used for the form and the
            // auto-connect decision.
            loginInfo = loginInfoDB.findByHost(strings[0]);
            if(loginInfo != null){
                PLog.d("history loginInfo is not null");
                SharedPreferences sharedPreferences = getSharedPreferences("addr_info", MODE_PRIVATE);
                // Builds other than isOemJtyh override the record's flags with the saved checkbox
                // preferences, which default to save true and auto false, and write them back with
                // updateConn.
                if(!GlobalApp.isOemJtyh()) {
                    // 非集团用户则需要记住保存地址合自动连接的设置
                    loginInfo.set_save_pwd(sharedPreferences.getBoolean("saveBox", true)?1:0);
                    loginInfo.set_auto_connect(sharedPreferences.getBoolean("autoBox", false)?1:0);
                    loginInfoDB.updateConn(loginInfo);
                }

                // A record that does not save its password cannot auto-connect, so the checkbox is
                // cleared and locked.
                if(loginInfo.get_save_pwd() == 0) {
                    autoCBox.setChecked(false);
                    autoCBox.setClickable(false);
                }

                PLog.d("set portalIP = " + loginInfo.getHost());
                PLog.d("set portalPort = " + loginInfo.getPort());
                // The fields are filled only if either is empty; a single space, which a QR code
                // without address data leaves, clears both fields instead.
                if(portalIP.getText().toString().equals("") || portalPort.getText().toString().equals("")) {
                    setDisplayAddress(loginInfo.getHost());
                    portalPort.setText("" + loginInfo.getPort());
                }else {
                    if(portalIP.getText().toString().equals(" ")||portalPort.getText().toString().equals(" ")) {
                        portalIP.setText("");
                        portalPort.setText("");
                    }
                }

                if(1 == loginInfo.get_save_pwd()) {
                    saveCBox.setChecked(true);

                }else {
                    saveCBox.setChecked(false);
                }

                // isOemTianji forces a fixed address and port and turns auto-connect on, whatever
                // the history holds.
                if (GlobalApp.isOemTianji()) {
                    portalIP.setEnabled(false);
                    portalIP.setText("10.0.0.1");
                    portalPort.setText("443");
                    autoCBox.setChecked(true);
                    loginInfo.set_auto_connect(1);
                }

                // The connect is posted to the handler rather than called here, so it runs after
                // the list and form have been built.
                if(loginInfo.get_auto_connect() == 1) {
                    PLog.d("history loginInfo set auto connect vpn!");
                    autoCBox.setChecked(true);
                    if(autoConntetMask) {
                        PLog.d("auto connect vpn!");
                        autoConntetMask = false;
                        Message msg = new Message();
                        msg.what = MessageFlag.AUTO_CONNECT_VPN;
                        handler.sendMessage(msg);
                    }
                }else {
                    autoCBox.setChecked(false);
                    // isOemZjga auto-connects even without the flag when both fields hold text,
                    // once per process through the static do_auto_login.
                    if (GlobalApp.isOemZjga() && do_auto_login && !portalIP.getText().toString().equals("") && !portalPort.getText().toString().equals("")) {
                        PLog.d("auto connect vpn by oem zjga!");
                        do_auto_login = false;
                        autoConntetMask = false;
                        Message msg = new Message();
                        msg.what = MessageFlag.AUTO_CONNECT_VPN;
                        handler.sendMessage(msg);
                    }
                }

            }else {
                PLog.d("history loginInfo is null");
            }
        }else {
            //端口默认为443
            if (!GlobalApp.isOemZSSZ() && TextUtils.isEmpty(portalPort.getText().toString())) {
                // With no history the port defaults to 443 unless the field already has text or
                // the build is isOemZSSZ.
                portalPort.setText("443");
            }

            // isOemTianji with an empty history still fills the fixed address and auto-connects
            // once.
            if (GlobalApp.isOemTianji()) {
                portalIP.setEnabled(false);
                portalIP.setText("10.0.0.1");
                portalPort.setText("443");
                PLog.d("auto connect vpn tianji!");
                autoCBox.setChecked(true);
                if(autoConntetMask) {
                    autoConntetMask = false;
                    Message msg = new Message();
                    msg.what = MessageFlag.AUTO_CONNECT_VPN;
                    handler.sendMessage(msg);
                }
            }
        }
        // Cleared on every path, so only the first load of this instance can trigger an
        // auto-connect.
        autoConntetMask = false;

        return lstImageItem;
    }

    /**
     * Opens VersionActivity with an empty extras bundle.
     */
    private void gotoHelp() {
        PLog.d("gotohelptag goto help activity!");
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(this,VersionActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Creates the handler on the calling thread's looper, which is the main thread here; worker
     * threads report portal, update and download results through it, so all UI changes happen on
     * the main thread.
     */
    private void buildHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1 :
                        // Message 1 shows the network timeout text.
                        showInfo(getResources().getString(R.string.netWork_time_out));
                        break;
                    case MessageFlag.PORTAL_SUCCESS:
                        GetPortal portal = (GetPortal) msg.obj;
                        // A PORTAL_SUCCESS message with no GetPortal object is treated as an error
                        // and shows a popup instead of the login page.
                        if (portal != null) {
                            setLoginPage(portal);
                        } else {
                            showProgressbar(false);
                            SPPopupMsgBox.popup(VpnAddrActivity.this, getResources().getText(R.string.point_title),
                                    "获取登录消息失败,请联系管理员");
                        }
                        break;
                    case MessageFlag.PORTAL_FAIL:
                        // setLoginPage(null) takes its null branch, which shows the cannot-connect
                        // message.
                        setLoginPage(null);
                        break;
                    case MessageFlag.GETALLOWNET_FAIL:
                        showCannotConnect();
                        break;

                    case MessageFlag.UPDATE_SOFT_YES:
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>)msg.obj;
                        // UpdateSoft gets the update result map; a null map skips straight to the
                        // portal request.
                        UpdateSoft(map);
                        break;
                    case MessageFlag.RELPACE_APP:
                        showProgressbar(false);
                        replaceApp();
                        break;
                    case MessageFlag.UPDATE_SOFT_ING:
                        // The download thread stores its progress in the static
                        // UpdateManager.progress; this message only copies it into the dialog.
                        progressDialog.setProgress(UpdateManager.progress);
                        break;

                    case MessageFlag.UPDATE_SOFT_FINISH:
                        // A finished download closes the dialog, starts the APK install and
                        // finishes this screen.
                        isFinishDownLoad = true;
                        progressDialog.dismiss();
                        UpdateManager.installApk(VpnAddrActivity.this);
                        finish();
                        break;
                    case MessageFlag.UPDATE_SOFT_NO_SDKARD:
                        AlertAndToast.showToast(VpnAddrActivity.this, getResources().getString(R.string.no_sdcard));
                        break;
                    case MessageFlag.UPDATE_SOFT_HTTP_ERR:
                        // Both download failure cases mark the download as ended, so a later
                        // cancel of a forced update is handled as finished.
                        isFinishDownLoad = true;
                        progressDialog.dismiss();
                        SPPopupMsgBox.popup(VpnAddrActivity.this, getResources().getText(R.string.point_title),
                                "升级失败 :服务器版本异常,请联系管理员!");
                        break;
                    case MessageFlag.UPDATE_SOFT_EXCEPTION:
                        isFinishDownLoad = true;
                        progressDialog.dismiss();
                        SPPopupMsgBox.popup(VpnAddrActivity.this, getResources().getText(R.string.point_title),
                                "升级失败:数据读取错误,请检查SD卡是否插入以及存储权限是否打开!");
                        break;
                    case MessageFlag.AUTO_CONNECT_VPN:
                        connectVPNGateway();
                        break;

                    case 9999:
                        // Sent by the alias-save thread in setLoginPage when it ends, so initDatas
                        // may clear the rows again.
                        db_working = false;
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Asks whether to replace the installed app; the overridden negative callback marks the update
     * as required and starts the replacement download through UpdateManager with the current
     * address.
     */
    void replaceApp () {
        PLog.i( "is replace app?");
        SPPopupMsgBox.msgbox(VpnAddrActivity.this, "提醒", getResources().getString(R.string.is_replace_app),
                new SPPopupClosedListener() {
                    @Override
                    public void onDismissNegative(DialogInterface dlg) {
                        PLog.i( "yes,replace app!");
                        isMustUpdateSoft = true;
                        UpdateManager.showReplaceAppDialog(downApkThread, progressDialog,
                                VpnAddrActivity.this, handler, ipVpn, portVpn);
                    }
                },"取消","下载",null);
    }

    /**
     * Resets the download interrupt flag and starts UpdateSoftThread, which reports back through
     * the handler; UpdateSoft then either offers an update or continues to getPortalList.
     */
    private void checkUpdateApp() {
        PLog.i("check App update!");

        UpdateManager.isInterceptDownload = false; // 进入更新的时候总是将中断标记清零

        new UpdateSoftThread(VpnAddrActivity.this, handler, ipVpn, portVpn).start();
    }

    /**
     * Builds a horizontal, non-cancelable progress dialog, so its negative button is the only way
     * to stop a download. That button sets isPauseDownload, then hands a forced update to
     * UpdateManager.isCancelMustUpdate; for an optional update it sets isInterceptDownload and
     * restores the connect button.
     */
    private void initProgressDialog() {
        UpdateManager.isInterceptDownload = false;
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.updating));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UpdateManager.isPauseDownload = true; // 发出中断下载指令，进度条随下载线程变化
                if (isMustUpdateSoft) {
                    PLog.i("this is must update version!");
                    UpdateManager.isCancelMustUpdate(VpnAddrActivity.this, progressDialog, dialog, isFinishDownLoad);
                } else {
                    PLog.d("sslvpnlog this is optional update version!");
                    UpdateManager.isInterceptDownload = true;  // 进度条消失
                    showProgressbar(false);
                }
            }
        });
    }

    /**
     * Decides from the "isUpdate" value whether to continue to the portal or show an update
     * dialog; the logs read 0 as none, 1 as forced and 2 as optional. Any other value only logs an
     * error and stops the connect.
     */
    private void UpdateSoft(Map<String,Object> map) {
        ////////////////////////////////////////////////////////////////////////////////////////
        // oem special macro
        if(map == null) {
            getPortalList();
            return;
        }

        int isUpdate = (Integer)map.get("isUpdate");

        PLog.i("[portal] Check App update value is " + isUpdate);

        switch (isUpdate) {
            case 1:
                PLog.i("[portal] App force update");
                break;

            case 2:
                PLog.i("[portal] App update by user choice");
                break;

            case 0:
                PLog.i("[portal] App do not need update");
                break;
        }

        // isOemGxgf always treats the result as "no update".
        if(GlobalApp.isOemGxgf())  // 关闭一型升级检车
        {
            isUpdate = 0;
        }
        ////////////////////////////////////////////////////////////////////////////////////////

        // No update
        if (isUpdate == 0) {
            getPortalList();
            return;
        }
        else {
            // isUpdate is 1 or 2, which means need update

            showProgressbar(false);

            if (isUpdate != 1 && isUpdate != 2)
            {
                PLog.e("isUpdate invalid value: " + isUpdate);
                return;
            }

            // Stays null for a forced update, so only the download label is passed; an optional
            // update also gets a "later" label.
            String btnCloseText = null;

            if (isUpdate == 2) {
                // update is optional, allow to do it later
                String btnLaterText = getString(R.string.upgrade_dialog_btn_later);
                btnCloseText = btnLaterText;
            }

            // The server message is Base64-decoded and turned into text with the platform default
            // charset.
            String upgradeToastStr = new String(Base64.decode((String) map.get("upgradeMsg"), Base64.NO_WRAP));
            SPPopupMsgBox.msgbox(this, getString(R.string.upgrade_dialog_title), upgradeToastStr, new SPPopupClosedListener() {
                @Override
                public void onDismissNegative(DialogInterface dlg) {
                    // Declining an optional update continues the connect with the portal request.
                    getPortalList();
                }

                @Override
                public void onDismissPositive(DialogInterface dlg) {
                    isMustUpdateSoft = true;

                    if (!GlobalApp.isOemGM()) {
                        UpdateManager.showDownloadDialog(downApkThread, progressDialog, VpnAddrActivity.this, handler, ipVpn, portVpn);
                    } else {
                        // 关于升级：升级时直接访问网关下载客户端升级包安装，访问地址为https://{network_host}:{network_port}/download/mobile/software/SecWorldClient.apk
                        String url="https://" + ipVpn + ":" + portVpn + "/download/mobile/software/SecWorldClient.apk";
                        PLog.d("oem gm downloadApp from => " + url);
                        SPHttpDownloadPopup.download(VpnAddrActivity.this, url, VpnAddrActivity.this.getExternalFilesDir(null).toString() + "/secmobi.apk", true,null);
                    }
                }
            }, getString(R.string.upgrade_dialog_btn_download), btnCloseText, null);


        }
    }

    /**
     * Restores the connect button and shows the connect error; isOemZsh replaces the text with a
     * fixed message in the current language plus the typed host and port.
     */
    private void showCannotConnect() {
        showProgressbar(false);
        CharSequence connectErrorTips = getResources().getText(R.string.connect_err);

        if (GlobalApp.isOemZsh()) {
            StringBuilder sb = new StringBuilder();
            sb.append(Language.isEnglish()?"Network error, please try again or contact with administrator.\n" + "vpn address:":"网络故障，请重新连接或联系管理员\n" + "网关地址:");
            sb.append(portalIP.getText().toString()).append(":").append(portalPort.getText().toString());
            connectErrorTips = sb.toString();
        }

        showInfo(connectErrorTips);
    }

    /**
     * Binds the connect button to connectVPNGateway, the same entry point used by auto-connect, QR
     * scans and launch URIs.
     */
    public void clickConnectButton() {
        connectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                connectVPNGateway();
            }
        });
    }

    /**
     * Checks the input, resolves aliases and starts the chain GetCustomErrorAT, update check,
     * portal request. For isOemGM or isOemCAEP without a PIN it first opens PinCodeActivity and
     * returns; the REQUEST_CODE_PIN result stores the PIN and calls this method again.
     */
    void connectVPNGateway() {
        if(TextUtils.isEmpty(pin_code) && ( GlobalApp.isOemGM() || GlobalApp.isOemCAEP() )) {
            Intent i = new Intent(this, PinCodeActivity.class);
            startActivityForResult(i, REQUEST_CODE_PIN);
            return;
        }

        // All whitespace is removed, which also strips the trailing space a QR scan appends to
        // both fields.
        String ip = FileUtil.removeWhitespace(portalIP.getText().toString());
        String portString = FileUtil.removeWhitespace(portalPort.getText().toString());
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(portString)) {
            showInfo(getResources().getString(R.string.addrs_null));
            return;
        }

        int port = -1;
        try {

            // More than five digits is rejected before parsing, so for example "123456" never
            // reaches valueOf, and 65535 or more is rejected after it; text that does not parse is
            // caught and shows the same message.
            if(portString.length() > 5) {
                showInfo(getString(R.string.portal_ip_msg));
                return;
            }
            port = Integer.valueOf(portString);
            if(port < 65535) {
                // do nothing
            }else {
                showInfo(getString(R.string.portal_ip_msg));
                return;
            }
        } catch (Exception e) {
            PLog.e("Error:" + e.toString());
            showInfo(getString(R.string.portal_ip_msg));
            return;
        }

        userData.setPort(port);
        // getRealInputAddress also sets GlobalApp.alias_ip, which saveVpnInfo later compares
        // against to find the current address.
        ipVpn = getRealInputAddress();
        portVpn = portString;
        GlobalApp.login_data.server_addrs = ipVpn;
        GlobalApp.login_data.server_port = Integer.valueOf(portVpn);

        showProgressbar(true);

        // GetCustomErrorAT runs with the resolved host and port; its callback starts the update
        // check, and the portal request follows from UpdateSoft.
        new GetCustomErrorAT(new GetCustomErrorAT.IGetCustomErrorAT() {
            @Override
            public void callback() {
                PLog.i("[portal] Start to connect " + ipVpn + ":" + portVpn);

                checkUpdateApp(); // 启动异步任务查询升级，结束后调用下一步getPortList。
            }
        }, this.getApplicationContext())
            .execute(new String[]{ipVpn, portVpn});
    }

    /**
     * Inserts or updates a history record from the checkbox states. Only the current address,
     * where ip equals alias_ip and port equals portVpn, can update an existing record; alias
     * entries from saveVpnAliasName are always inserted as new records.
     */
    void saveVpnInfo(String ip, String port) {

        ip = GlobalApp.getZshAddress(ip);
        LoginInfo info = null;
        boolean isUpdate = false;
        int isCurrAddr = 0;
        // getZshAddress runs first, so it is the converted ip that is compared with alias_ip.
        if(ip.equals(GlobalApp.alias_ip) && port.equals(portVpn)) {
            info = VpnAddrActivity.loginInfoDB.findByHostAndPort(ip, Integer.valueOf(port), 1);
            if(info != null) {
                isUpdate = true;
            }
            isCurrAddr = 1;
            PLog.d("save current login address " + ip + " port " + port + ", isUpdate " + isUpdate);
        }

        if (!isUpdate) {
            info = new LoginInfo();
            info.setPort(Integer.valueOf(port));
            info.setHost(ip);
            String datetime = TimeFormat.GetDateTime();
            if(isCurrAddr == 0) {
                datetime = TimeFormat.GetDateTime();
            }else {
                // The current address gets its time from GetDateTime(2), other addresses from
                // GetDateTime().
                datetime = TimeFormat.GetDateTime(2);
            }
            info.setAdd_time(datetime);
            info.setVpnaddrMask(1);  // 填写地址均为地址配置
            // With save checked, gateway and password are saved and auto-connect follows its box.
            // With save unchecked, an alias entry (ip containing "@") is still kept as saved, and
            // auto-connect is always off.
            if(saveCBox.isChecked() == true) {
                info.set_save_gatway(1);
                info.set_save_pwd(1);
                if (autoCBox.isChecked() == true) {
                    info.set_auto_connect(1);
                }else {
                    info.set_auto_connect(0);
                }
            }else {
                if(ip.indexOf("@") == -1) {
                    info.set_save_gatway(0);
                    info.set_save_pwd(0);
                }else {
                    info.set_save_gatway(1);
                    info.set_save_pwd(1);
                }
                info.set_auto_connect(0);//不保存时不自动连接
            }
            PLog.d("saveVpnInfo " + ip + ":" + port + ", result is " + VpnAddrActivity.loginInfoDB.insert(info));
        }else {
            info.setVpnaddrMask(1);
            if(saveCBox.isChecked() == true) {
                info.set_save_gatway(1);
                info.set_save_pwd(1);
                if (autoCBox.isChecked() == true) {
                    info.set_auto_connect(1);
                }else {
                    info.set_auto_connect(0);
                }

            }else {
                // On update without save, an alias entry keeps save_gatway but save_pwd is cleared
                // in every case.
                if(ip.indexOf("@") == -1) {
                    info.set_save_gatway(0);
                }else {
                    info.set_save_gatway(1);
                }
                info.set_save_pwd(0);
                info.set_auto_connect(0);//不保存时不自动连接
            }
            String datetime = TimeFormat.GetDateTime(2);
            info.setAdd_time(datetime);

            PLog.d("update " + ip + ":" + port + " in history DB! save gateway is "
                    + info.get_save_gatway() + ", save passwd is " + info.get_save_pwd() + ", save time is " + datetime);
            boolean iRet = VpnAddrActivity.loginInfoDB.updateConn(info);
            PLog.i("insert result is " + iRet);
        }
    }

    /**
     * Stores the port and resolved host in the "user_info" preferences, puts the resolved host
     * into userData and starts PortalThread, which answers with PORTAL_SUCCESS or PORTAL_FAIL.
     * userData's port was already set in connectVPNGateway.
     */
    public void getPortalList() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        //存入端口
        sharedPreferences.edit().putInt("port", Integer.valueOf(portalPort.getText().toString().trim())).commit();
        //存入地址
        sharedPreferences.edit().putString("ip", ipVpn).commit();

        userData.setDomain(ipVpn);
        userData.setIp(ipVpn);

        PLog.d("getPoral begin...");

        pt = new PortalThread(handler, MessageFlag.PORTAL_SUCCESS, MessageFlag.PORTAL_FAIL, userData.getIp(), userData.getPort());
        pt.start();
    }

    /**
     * Handles the portal answer. Result 0 registers the address with the native bridge, saves it,
     * and opens the login page when there are authentication servers. Any other result shows the
     * mapped error text, and a null portal shows the connect error.
     */
    public void setLoginPage(final GetPortal portal){
        if(portal != null) {
            if(portal.getResult()==0){
                PLog.d("portal fixed ip is " + portal.is_fixed_ip);
                SPLibBridge.setVpnAddress(userData.getIp(), userData.getPort(), "", portal.is_fixed_ip);
                // Saves the history record before leaving the screen, using alias_ip as set by
                // getRealInputAddress.
                saveVpnInfo(GlobalApp.alias_ip, portVpn);
                if (portal.getAuthsvr_count() > 0) {
                    // 打印Portal返回验证器列表
                    String authIdResponse = "";
                    authIdResponse = authIdResponse + "gateway_version=" + portal.gateway_version + "\n";
                    List<AuthServer> serverList = portal.getAuthsvr_list();
                    if (serverList != null){
                        for(int i = 0; i < serverList.size(); i++)
                        {
                            AuthServer serObj = (AuthServer)serverList.get(i);
                            authIdResponse = authIdResponse + "authsvr[" + i + "] {AuthID=" + serObj.getId() + ",QrFlag=" + serObj.qrcode_flag + ",AuthName=" + serObj.getName() + ",IamFlag=" + serObj.getOpt_flag() + ",SubAuthType=" + serObj.getSubType() + ",SubAuthName=" + serObj.getSubName() + ",SubAuthID=" + serObj.getSubId() + "}\n";
                        }
                        PLog.i("[portal] Get portal success, " + authIdResponse);
                    }
                    PLog.i("[portal] Get portal success, Passwd Policy" + portal.passwd_policy_str);
                    // PublicData keeps the portal and userData for the next screens, as well as
                    // the serialized copy in the bundle.
                    PublicData.portal = portal;
                    PublicData.userData = this.userData;
                    Bundle bd =new Bundle();
                    bd.putSerializable("portal", portal);
                    if(portal.antivirus == 1) {
                        // The antivirus flag also adds "antivirus"="1" to the device info map;
                        // both branches then go to login.
                        SPDeviceUtil.getDeviceInfo(this).put("antivirus", "1");
                        gotoLogin(bd);
                    }else {
                        gotoLogin(bd);
                    }

                }else {
                    PLog.i("[portal] Connect to " + portalIP.getText().toString() + ":" + portalPort.getText().toString() + " success, but No authsvr list provided");
                    showProgressbar(false);
                    SPPopupMsgBox.popup(VpnAddrActivity.this, this.getResources().getString(R.string.point_title),
                            this.getResources().getString(R.string.server_list_null));
                }

                // Alias saving runs for any result-0 answer on its own thread; db_working keeps
                // initDatas from clearing the rows meanwhile, and message 9999 clears it
                // afterwards.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        db_working = true;

                        saveVpnAliasName(portal);

                        handler.sendEmptyMessage(9999);
                    }
                }).start();

            }else {
                showProgressbar(false);
                // The error text is looked up by result code through XmlOperate.
                CharSequence value = XmlOperate.getXmlData(this,portal.getResult());

                if (GlobalApp.isOemZsh()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(Language.isEnglish()?"Network error, please try again or contact with administrator.\n" + "vpn address:":"网络故障，请重新连接或联系管理员\n" + "网关地址:");
                    sb.append(portalIP.getText().toString()).append(":").append(portalPort.getText().toString());
                    value = sb.toString();

                    // For this result code, isOemZsh shows the mapped text instead, resets the
                    // host field to a fixed address and deletes the whole history on a background
                    // thread.
                    if(portal.getResult() == 33555506){
                        value = XmlOperate.getXmlData(this,portal.getResult());
                        portalIP.setText("vpn.default-gateway.example");

                        portalIP.clearFocus();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                VpnAddrActivity.loginInfoDB.deleteAll();
                            }
                        }).start();
                    }
                }

                showInfo(value);
            }
        }else {
            showProgressbar(false);
            showCannotConnect();
            PLog.e("[portal] Connect to " + portalIP.getText().toString() + ":" + portalPort.getText().toString() + " faield:The network may be unavailable and check you network settings");
        }
    }

    /**
     * Clears main_user_pass and data_loaded, then starts LoginActivity with CLEAR_TOP, passing the
     * host and port as typed, the PIN and any launch URI, and clears the PIN afterwards. It
     * finishes this screen only for the two URI-launched OEM builds; otherwise it resets the
     * connect button.
     */
    private void gotoLogin(Bundle bd) {
        ((GlobalApp) getApplicationContext()).main_user_pass = "";
        data_loaded = false;

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("host", portalIP.getText().toString());
        intent.putExtra("port", portalPort.getText().toString());
        intent.putExtra("pin", pin_code);

        if (GlobalApp.isOemDingDing()) {
            intent.setData(dingding_uri);
        }

        if (GlobalApp.isOemZSSZ()) {
            intent.setData(zsszUri);
        }

        if (bd != null) {
            intent.putExtras(bd);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        pin_code = "";
        PLog.i("sslvpnlog goto LoginActivity!");
        PLog.i("[portal] Get portal done, the next step is to login request");

        if (GlobalApp.isOemDingDing() && dingding_uri != null) {
            finish();

        } else {
            // When adProgress is not showing, the button reset is delayed by 500 ms; otherwise it
            // happens at once.
            if (adProgress.isShowing() == false) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showProgressbar(false);
                    }
                }, 500);

            } else {
                showProgressbar(false);
            }
        }

        if (GlobalApp.isOemZSSZ() && zsszUri != null) {
            finish();

        } else {
            showProgressbar(false);
        }
    }

    public void showInfo(CharSequence str) {

        // Skipped while finishing, so no dialog is attached to an activity that is closing.
        if(!isFinishing()){
            AlertAndToast.showAlertClose(this, this.getResources().getText(R.string.point_title), str, this.getResources().getText(R.string.button_close));
        }
    }

    /**
     * Shows a two-button box; the overridden negative callback cancels all notifications and
     * finishes the screen, which is how the logout confirmation closes it.
     */
    public void showDialog(final Context context, String info, String pointTitle,String Cancel, String Ok) {
        SPPopupMsgBox.msgbox(context, pointTitle, info, new SPPopupClosedListener() {
            @Override
            public void onDismissNegative(DialogInterface dlg) {
                ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                finish();
            }
        },Cancel, Ok,null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        return;
    }

    /**
     * Shared click handler: help opens VersionActivity and the QR icon starts the camera
     * permission check and scan.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.helpButton:
                gotoHelp();
                break;

            case R.id.qrcode_image:
                init_qr_scan();
                break;

            default:
                break;
        }
    }

    /**
     * Routes the results of the QR scanner, the history picker and the PIN screen; the QR and PIN
     * paths both end by calling connectVPNGateway.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    String addr = data.getStringExtra("SCAN_RESULT");
                    PLog.i("sslvpnlog Result => " + addr);
                    PLog.i("sslvpnlog Result_format => " + data.getStringExtra("SCAN_RESULT_FORMAT"));
                    PLog.i("sslvpnlog Uri => " + data.toUri(data.getFlags()));

                    // Only the text after the last "v=" is used, and it must come after position 0
                    // of the scan result; it is Base64-decoded, and a decode error leaves str1
                    // null, which gives an empty array and the "no address" toast.
                    int address = addr.lastIndexOf("v=");
                    if (address > 0) {
                        String urldata = addr.substring(address + 2);
                        String str1 = null;
                        try {
                            str1 = new String(Base64.decode(urldata, Base64.DEFAULT));
                        } catch (IllegalArgumentException e) {
                            PLog.e("decode qr address error:" + e.toString());
                        }
                        // 内容需为 "xxx主机,xxxxx端口" 格式
                        String [] strs = str1 == null ? new String[0] : str1.split(",");
                        // The decoded text must have two comma-separated parts; the first 3
                        // characters of the first part and the first 5 of the second are dropped.
                        // For example "xxxhost.example,yyyyy8443" gives host host.example and port
                        // 8443.
                        if (strs.length < 2 || strs[0].length() < 3 || strs[1].length() < 5) {
                            Toast.makeText(this, "二维码内容不含地址信息", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        PLog.i("sslvpnlog host:" +strs[0].substring(3) + ",port:" + strs[1].substring(5));

                        if( (strs[1].substring(5).length() > 0) && (strs[0].substring(3).length() > 0) ) {
                            // A trailing space is added to each field, and connectVPNGateway
                            // strips it again. If either part is empty after the prefix, both
                            // fields become a single space, which connectVPNGateway reads as empty
                            // and initDatas clears on the next load.
                            portalPort.setText(strs[1].substring(5) + " ");
                            portalIP.setText(strs[0].substring(3) + " ");
                            is_qr_addr = true;
                        } else {
                            portalPort.setText(" ");
                            portalIP.setText(" ");
                        }

                        connectVPNGateway();

                    } else {
                        Toast.makeText(this, "二维码内容不含地址信息", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case Constants.GET_HISTORY:
                if (resultCode == RESULT_OK) {
                    // The history picker returns ip, port and the two flags; focus moves to the
                    // address row after the fields are filled.
                    Bundle dataDate = data.getExtras();
                    String ip = dataDate.getString("ip");
                    String port = dataDate.getString("port");
                    int auto_connet = dataDate.getInt("auto_connet");
                    int save_gateway = dataDate.getInt("save_gateway");
                    setDisplayAddress(ip);
                    portalPort.setText(port);
                    linear_portal_address.setFocusable(true);
                    linear_portal_address.setFocusableInTouchMode(true);
                    linear_portal_address.requestFocus();
                    if(auto_connet == 1) {
                        autoCBox.setChecked(true);
                    }else {
                        autoCBox.setChecked(false);
                    }

                    if(save_gateway == 1) {
                        saveCBox.setChecked(true);
                    }else {
                        saveCBox.setChecked(false);
                    }
                }
                break;

            case REQUEST_CODE_PIN:
                if(resultCode == RESULT_OK) {
                    // Stores the PIN and retries the connect, which now passes the PIN check.
                    pin_code = data.getStringExtra("pin");
                    this.connectVPNGateway();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Starts the bundled CaptureActivity explicitly with the scan action, the given character set
     * (callers pass null) and an 800x600 scan size; the result returns under
     * SCANNIN_GREQUEST_CODE.
     */
    public void startScan(String QR_CHARSET) {
        Intent intent = new Intent();
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("CHARACTER_SET", QR_CHARSET);
        intent.putExtra("SCAN_WIDTH", 800);
        intent.putExtra("SCAN_HEIGHT", 600);
        intent.setClass(VpnAddrActivity.this, CaptureActivity.class);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }

    /**
     * On API 23 and above the camera permission is checked first; if it is missing,
     * onRequestPermissionsResult starts the scan once it is granted, otherwise the scan starts at
     * once.
     */
    private void init_qr_scan() {
        if(Build.VERSION.SDK_INT >= 23 ) {  // android 6.0 需要配置相机权限
            PLog.d("VpnAddrActivity build version sdk is > 23, need request permission camera.");
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)  {
                // 如没有权限，申请相机权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA_CODE);
            }else {
                PLog.d("carmera permission is configured");
                startScan(null);
            }
        }else {
            startScan(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PLog.d("requestcode is " + requestCode);
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA_CODE:
                // An empty grantResults array counts as denied and shows the camera permission
                // message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PLog.d("select ok");
                    startScan(null);
                } else {
                    //否则选择禁止了
                    PLog.d("select prevent");
                    showInfo(getResources().getString(R.string.camera_permission_prevent));
                }
                break;

            default:
                PLog.d("other requestCode...");
                break;
        }
    }

    private void setDisplayAddress(String addr) {
        PLog.d("setDisplayAddress addr is " + addr);
        if(addr.indexOf("@") != -1) {

            PLog.d("reslove addr is " + addr);
            String[] resloveAddr = addr.split("@");
            for(int i=0; i < resloveAddr.length; i++) {
                if(i == 0) {
                    continue;
                }else if(i == 1) {
                    portalIP.setText(resloveAddr[i]);
                    break;
                }
            }

        }else {
            portalIP.setText(addr);
        }
    }

    private String getRealInputAddress() {
        String real_addr = FileUtil.removeWhitespace(portalIP.getText().toString());
        String port = FileUtil.removeWhitespace(portalPort.getText().toString());
        GlobalApp.alias_ip = real_addr;
        int find = real_addr.indexOf(".");
        if(find == -1) { // current address is display alias ip or hostname
            for(int i = 0; i < lstImageItem.size(); i++) {
                HashMap<String, Object> item = (HashMap<String, Object>) lstImageItem.get(i);
                String select_ip_show = (String) item.get("ip");
                String select_port = (String) item.get("port");
                int alias = select_ip_show.indexOf("@");
                if(alias != -1 && select_ip_show.indexOf(real_addr) != -1  && select_port.equals(":" + port)) {
                    String[] resloveAddr = select_ip_show.split("@");
                    if(resloveAddr.length < 2) {
                        PLog.e("alias_ip " + select_ip_show + " reslove error, split length " + resloveAddr.length);
                        continue;
                    }
                   if(resloveAddr[1].equals(real_addr)) {
                       GlobalApp.alias_ip = select_ip_show;
                       real_addr = resloveAddr[0];
                       PLog.d("vpn alias_ip is " + select_ip_show + ", real_ip is " + real_addr);
                   }else {
                       PLog.e("alias_ip " + select_ip_show + " error, not match " + real_addr);
                   }
               }
            }
        }
        PLog.d("get RealInputAddress is " + real_addr);
        return real_addr;
    }

    /**
     * Runs on the alias-save thread. When the portal sends aliases, it first calls
     * loginInfoDB.deleteAll with the current alias_ip, then saves each entry as "ip@alias" through
     * saveVpnInfo. An entry is skipped when the alias, host or port is empty.
     */
    private void saveVpnAliasName(GetPortal portal) {
        ArrayList<HashMap<String, String>> alias_list = portal.addrs_alias_list;

        if(alias_list != null && (alias_list.size() > 0)) {
            PLog.d("saveVpnAliasName alias size is " + alias_list.size());
            PLog.d("delete all history database");
            VpnAddrActivity.loginInfoDB.deleteAll(GlobalApp.alias_ip);
            String ip = "";
            String port = "";
            for(int i = 0; i < alias_list.size(); i++) {

                HashMap<String, String> alias_addr = alias_list.get(i);
                String addr = alias_addr.get("addrs");

                if(!NetUtil.isValidIPv6(addr)) {
                    // Non-IPv6 entries are split at ":"; only the first two parts are used as host
                    // and port.
                    String select_port[] = addr.split(":");
                    for(int j = 0; j < select_port.length; j++) {
                        if(j == 0) {
                            ip = select_port[j];
                            continue;
                        }else if(j == 1) {
                            port = select_port[j];
                            break;
                        }
                    }
                } else {
                    // Is valid ipv6
                    //addrs_alias_list ip[::1], port[443]
                    ip = addr.substring(1, addr.indexOf("]"));
                    // IPv6 entries come as "[addr]:port", so "[::1]:443" gives ip "::1" and, after
                    // skipping "]:", port "443".
                    port = addr.substring(addr.indexOf("]") + 2, addr.length());

                    PLog.v("addrs_alias_list ipv6 ip " + ip + ", port " + port);
                }

                String alias_name = alias_addr.get("alias");

                if(!TextUtils.isEmpty(alias_name) && !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
                    saveVpnInfo(ip + "@" + alias_name, port);
                }else {
                    PLog.d("alias name is null");
                }
            }

        }else {
            PLog.d("no alias need to save");
        }
    }

    private void requestPermission() {
        // Asks at runtime for phone state, storage and network state permissions through
        // AndPermission; only a grant has a callback, and it reinitializes the native library for
        // isOemCAEP.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if(GlobalApp.isOemCAEP()) {
                            PLog.v("onGranted permission READ_EXTERNAL_STORAGE");
                            com.secure.sportal.jni.SPLibBridge.reInitLibrary(VpnAddrActivity.this.getApplicationContext(), "");
                        }
                    }
                }).start();
    }

    /**
     * Returns false unless this is the isOemDingDing build. When launched with a URI scheme it
     * keeps the URI for gotoLogin and reads the "gateway" query value, split at the first colon,
     * so "gw.example:443" fills host and port and connects at once. Without a colon the fields are
     * left for the user.
     */
    public boolean processDingTalkCall() {
        if (!GlobalApp.isOemDingDing()) {
            return false;
        }

        if (this.getIntent() != null && !TextUtils.isEmpty(this.getIntent().getScheme())) {
            dingding_uri = this.getIntent().getData();
            PLog.i("call by DingDing App, call uri is " +  dingding_uri.toString());

            String gateway = dingding_uri.getQueryParameter("gateway");
            if (gateway == null || gateway.indexOf(":") < 0) {
                return true; // no host:port in the link: the user types the address
            }

            int position = gateway.indexOf(":");

            String ip   = gateway.substring(0, position);
            String port = gateway.substring(position + 1, gateway.length());

            portalIP.setText(ip);
            portalPort.setText(port);

            connectVPNGateway();
        }

        return true;
    }

    public void processZSSZ() {
        if(!GlobalApp.isOemZSSZ()) {
            return;
        }

        if(this.getIntent() != null){
            zsszUri = this.getIntent().getData();
            if(zsszUri == null){
                return;
            }
            PLog.i("call by YueZhengTong App, call uri is " +  zsszUri.toString());
            if(TextUtils.isEmpty(zsszUri.getQueryParameter("vpn_url"))){
                PLog.i("vpn_url is null");
                return;
            }
            String gateway = null;
            try {
                gateway = URLDecoder.decode(zsszUri.getQueryParameter("vpn_url"), StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                PLog.d("uri error:" + e.toString());
                return;
            }

            if (gateway.startsWith("https://")){
                gateway = gateway.substring("https://".length());
            }
            if (gateway.startsWith("http://")){
                gateway = gateway.substring("http://".length());
            }
            if (gateway.indexOf('/') >= 0) {
                gateway = gateway.substring(0, gateway.indexOf('/')); // no path after host:port
            }
            PLog.i("gateway:" + gateway);
            int position = gateway.indexOf(":");
            String ip ="";
            String port = "443";
            // A colon at position 0 is not taken as a separator, so the whole value becomes the
            // host.
            if (position > 0){
                ip   = gateway.substring(0, position);
                port = gateway.substring(position+1);
            }else{
                ip = gateway;
            }
            portalIP.setText(ip);
            portalPort.setText(port);
            // The connect is delayed by 500 ms on a main-thread handler, since this runs during
            // onCreate before onStart has loaded the history.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectVPNGateway();
                }
            }, 500);

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            // Only on ACTION_DOWN, and the event is always passed on, so hiding the keyboard never
            // consumes a touch.
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否需要隐藏键盘
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        // Compares the touch point with the focused EditText's bounds from getLocationInWindow;
        // the comparisons are strict, so a touch exactly on an edge counts as outside and hides
        // the keyboard. Any other focused view returns false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideKeyboard(IBinder token) {
        // A null window token is ignored; HIDE_NOT_ALWAYS leaves a keyboard that the user opened
        // explicitly.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * true disables the connect button, shows the connecting label and asks for the progress
     * display with a 1000 ms delay; false restores the button and label and closes the progress
     * dialog.
     */
    private void showProgressbar(boolean show) {
        if (show) {
            ViewUtil.setButtonStatus(connectButton, 0);
            connectButton.setText(R.string.portal_connecting);
            showProgressDelay(1000);// 显示延时1000毫秒

        } else {
            ViewUtil.setButtonStatus(connectButton, R.drawable.round_bg_blue_login);
            connectButton.setText(R.string.portal_connect_button);
            closeProgressDialog();
        }
    }

    /**
     * Supplies the activity_vpnaddr layout resource to BaseActivity.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_vpnaddr;
    }

}
