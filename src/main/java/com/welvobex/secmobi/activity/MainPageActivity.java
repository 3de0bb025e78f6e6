/*
 * Main screen after login. It either adopts a session already held in PublicData (opened through
 * enterMain with login extras), or, when no session exists but the launch intent carries a URI,
 * parses gateway, port and token from that URI and runs the portal request and login itself before
 * building the same screen. Both paths then ask the gateway for user data; the portal, login, user
 * data, binding, logout and heartbeat threads post their results to handler, which chains host
 * binding, native session setup, VPN start, device-management policy, gesture checks and a
 * 5-second heartbeat. Session state is shared through PublicData statics and GlobalApp runtime
 * data, so userData and trustLoginInfo must be set before initParams, initUserData and the
 * heartbeat read them. The logout paths call sendLogoutMessage and then quitToFirstWindow, and
 * onDestroy stops the tunnel, background services and caches and clears the shared state.
 */
package com.welvobex.secmobi.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.esg.common.base.log;
import com.esg.common.utils.BiometricUtil;
import com.esg.common.utils.FileUtil;
import com.esg.common.utils.KeystoreUtil;
import com.esg.common.utils.NetUtil;
import com.esg.common.view.FingerDialogFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.secmobi.download.SPDownloadManager;
import com.welvobex.secmobi.download.SPDownloadWorker;
import com.welvobex.secmobi.frag.AbsFragment;
import com.welvobex.secmobi.frag.AppStoreFragment;
import com.welvobex.secmobi.model.AppStoreService;
import com.welvobex.secmobi.model.AppStoreThread;
import com.welvobex.secmobi.model.DeviceManagerControl;
import com.welvobex.secmobi.model.HttpsRequestUtils;
import com.welvobex.secmobi.model.ServiceImageDB;
import com.welvobex.secmobi.service.VpnTools;
import com.welvobex.secmobi.utils.Language;
import com.welvobex.sslvpn.BuildConfig;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.model.GetPortal;
import com.welvobex.sslvpn.development.model.LoginInfo;
import com.welvobex.sslvpn.development.model.LoginRequest;
import com.welvobex.sslvpn.development.model.LoginResponse;
import com.welvobex.sslvpn.development.model.LogoutReqRsp;
import com.welvobex.sslvpn.development.model.PutHostBind;
import com.welvobex.sslvpn.development.model.ServiceExt;
import com.welvobex.sslvpn.development.model.UserDataRequest;
import com.welvobex.sslvpn.development.model.UserDataResponse;
import com.welvobex.sslvpn.development.services.RDPUserDB;
import com.welvobex.sslvpn.development.services.UpdateManager;
import com.welvobex.sslvpn.development.thread.LoginThread;
import com.welvobex.sslvpn.development.thread.LogoutThread;
import com.welvobex.sslvpn.development.thread.PortalThread;
import com.welvobex.sslvpn.development.thread.PutHostBindThread;
import com.welvobex.sslvpn.development.thread.UserDataThread;
import com.welvobex.sslvpn.development.tool.MessageFlag;
import com.welvobex.sslvpn.development.tool.NetWorkInfo;
import com.welvobex.sslvpn.development.tool.Notice;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.welvobex.sslvpn.development.tool.TimeFormat;
import com.welvobex.sslvpn.development.tool.UserData;
import com.welvobex.sslvpn.development.tool.XmlOperate;
import com.welvobex.sslvpn.development.utils.Util;
import com.secure.comm.app.SPApplication;
import com.secure.comm.utils.SPDeviceUtil;
import com.secure.comm.utils.SPIPUtil;
import com.secure.comm.utils.SPLogUtil;
import com.secure.comm.view.SPPopupClosedListener;
import com.secure.comm.view.SPPopupMsgBox;
import com.secure.comm.view.SPPopupWaiting;
import com.secure.sportal.entry.SPLoadItem;
import com.secure.sportal.entry.SPServiceInfo;
import com.secure.sportal.entry.SPUserPolicy;
import com.secure.sportal.gateway.GatewayBroker;
import com.secure.sportal.gateway.msg.GatewayReq;
import com.secure.sportal.gateway.msg.GatewayRsp;
import com.secure.sportal.jni.SPLibBridge;
import com.secure.sportal.sdk.SPVPNClient;
import com.secure.sportal.sdk.gesture.SPGestureControl;
import com.secure.sportal.sdk.vpn.SPNCDataInfo;
import com.secure.sportal.sdk.vpn.SPNCService;
import com.secure.sportal.sdk.vpn.SPNCServiceManagement;
import com.secure.sportal.service.IPHostCacheDoer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPageActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Same value as the request code passed for VPN consent in setSessionLogin and checked in
     * onActivityResult, though those places use the literal 2.
     */
    public static final int OPENVPN = 2;
    /**
     * Filled by initParams in a fixed order: index 0 is the appstore button, 1 the home button, 2
     * the other button; onTabPageSwitched selects by position here.
     */
    private View[] mTabBtns = null;       //每个tab的按钮
    /**
     * Starts at -1 so the first onTabPageSwitched call always differs from it and really performs
     * the fragment switch.
     */
    private int mPrevPageIndex = -1;       //之前页面的索引，用于设置选中哪一个Tab
    private LinearLayout linear_tab_home = null; //OEM为：zjga时，隐藏首页,linear_appstore布局时显示
    private TextView tv_tab_appstore = null;  // OEM为：zjga时，首页修改为授权APP时，显示
    private ServiceImageDB sdb = null;
    /**
     * Static flag written by the background thread in getServiceImageConfigFile, true only when
     * compareIconConfig returned 0; saveServiceIcon then downloads only icons missing from the
     * local store.
     */
    public static boolean loadLocalImage = false;
    /**
     * Set in onResume and cleared in onPause; showHostBindError shows a dialog only while it is
     * true and a toast otherwise.
     */
    private boolean mIsVisible = false;     //用来判断应用是否正处于前台
    private DeviceManagerControl dMControl = null;
    private LinearLayout linear_appstore = null;
    private View view_appstore = null;
    private ImageView table_appstore;
    private UserData userData = null;
    private LoginInfo trustLoginInfo = null;
    /**
     * Interval in milliseconds (5000) between heartbeats, and also the delay before the first one
     * after startHeartbeatTimer.
     */
    private final static int HEARTBEAT_MEG_TIMER = 1000 * 5;
    /**
     * Private message codes for the heartbeat loop: START makes handler call requestHeartbeat,
     * RESULT carries the gateway error code in arg1 to responseHeartbeat.
     */
    private static final int MSG_HEARTBEAT_START = 2345;
    private static final int MSG_HEARTBEAT_RESULT = 2346;

    /**
     * Request code for the device-admin activation screen started by initDeviceManager and
     * answered in onActivityResult.
     */
    private static final int DEVICE_MANAGER_RESULT = 6789;
    /**
     * Set near the end of onDestroy; from then on showAutoLogout builds no dialog.
     */
    private boolean isDestroy = false;
    private TextView mainTitle = null;
    /**
     * Keeps at most one heartbeat thread in flight; cleared by responseHeartbeat when the result
     * arrives and by startHeartbeatTimer.
     */
    private boolean heart_thread_running = false;
    private Bitmap btpBg = null;
    /**
     * Created by createDialog and nulled by closeWaitting, which is also how the delayed show
     * posted in onCreate is kept from appearing.
     */
    private AlertDialog waitting = null;
    public String cert_info = null;
    /**
     * True when the latest service list held an access_type 1 entry; rebuildTunnel only reconnects
     * while it is set.
     */
    private boolean has_nc_service = false;
    /**
     * Set once isHostBind has finished session setup; onResume restarts the heartbeat only after
     * that.
     */
    private boolean isloading_success = false;
    private NcStatusReceiver ncStatusReceiver = null;
    /**
     * Read from the launch extras only in the session branch of onCreate, so on the URI launch
     * path it stays false and fingerprintAuthPopup never prompts there.
     */
    public boolean fingerprintSupport = false;

    private LinearLayout liner;
    /**
     * Callback URI prefix, either taken from the extras or built in parseZSSZUri; callBackZSSZ
     * appends a one-digit result code to it.
     */
    private String zSSZCallBack;
    /**
     * The three login fields below are filled by parseZSSZUri and read by the portal and login
     * requests and by the LOGIN_SUCCESS case; loginPort stays a string and is parsed with
     * Integer.parseInt at each use.
     */
    private String loginAddress = "";
    private String loginPort = "";
    private String loginVpnToken = "";
    /**
     * Cleared by callBackZSSZ; while set, onResume keeps the transparent, tab-less page and
     * rebuildTunnel logs out instead of doing nothing when VPN consent is missing.
     */
    private boolean zSSZWayFlag = false;// 通过外部APP调起
    private LinearLayout linearTabMore = null;
    private FrameLayout mainPageContainer = null;
    private FrameLayout frameLayoutMainAll = null;
    /**
     * Portal reply kept from PORTAL_SUCCESS so the LOGIN_SUCCESS case can copy its password policy
     * into the new UserData.
     */
    private GetPortal loginPortal;

    /**
     * Runs on the main thread, so every UI change and shared-state update made from the worker
     * results below happens on that thread and after onCreate has returned.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_HEARTBEAT_START:
                    requestHeartbeat();
                    break;
                case MSG_HEARTBEAT_RESULT:
                    responseHeartbeat(msg.arg1);
                    break;

                // Only the title changes; the seal check affects nothing but the log line.
                case MessageFlag.INITMAINPAGE: // 显示主页标题
                    if (UpdateManager.sealMask) {
                        log.d("this is seal.right button gone!");
                    } else {
                        log.d("right button visible!");
                    }
                    mainTitle.setText(R.string.tab_main_page);
                    break;

                case MessageFlag.INITRESOURCEPAGE: // 显示资源页标题
                    log.d("INITRESOURCEPAGE ..........");
                    mainTitle.setText(R.string.tab_resources_page);
                    break;
                // Login failures on the URI path are reported back to the calling app;
                // callBackZSSZ does nothing for other OEM builds.
                case MessageFlag.LOGIN_FAIL: // 登录失败
                    log.d("login dbdebug,<<<Info>>> LOGIN_FAIL");
                    callBackZSSZ(false);
                    break;
                case MessageFlag.LOGIN_SUCCESS: // 登录成功
                    log.i("login success:" + msg.obj.toString());
                    // A delivered response can still carry a non-zero result code, which is
                    // handled as a failed login.
                    LoginResponse loginResponse = (LoginResponse) msg.obj;
                    if (loginResponse.getResult() != 0) {
                        callBackZSSZ(false);
                        break;
                    }
                    // Session built from the URI values: domain and ip are both the parsed gateway
                    // address and the port comes from loginPort, which is "443" when the URI gave
                    // none.
                    UserData data = new UserData();
                    data.setLoginResponse(loginResponse);
                    data.setDomain(loginAddress);
                    data.setIp(loginAddress);
                    data.setPort(Integer.parseInt(loginPort));
                    data.setlocalUserLogin(true);
                    data.setAllowUserCert(false);
                    data.setFirstLoadResource(true);
                    data.setMainUser(loginResponse.getUser_name());
                    data.setMainAutherId(loginResponse.getAuther_id());
                    data.setFirstLogin(false);

                    data.setPasswdPolicy(loginPortal.getPasswdPolicy());

                    // Must be published before loadMainUI, which copies PublicData.userData into
                    // the field and sends the user data request from it.
                    PublicData.userData = data;
                    loadMainUI();
                    break;
                case MessageFlag.PORTAL_SUCCESS: // 获取门户成功
                    // Only a portal with result 0 leads on to the login request; a null or failed
                    // portal is reported to the caller as a failure.
                    loginPortal = (GetPortal) msg.obj;
                    if (loginPortal != null && loginPortal.getResult() == 0) {
                        mainPageLogin();
                    } else {
                        log.i("portal is null");
                        callBackZSSZ(false);
                    }
                    break;
                case MessageFlag.PORTAL_FAIL: // 获取门户失败
                    log.i("getPortal failed!");
                    callBackZSSZ(false);
                    break;
                case MessageFlag.USERDATA_SUCCESS: // 获取用户数据成功
                    log.i("[login][getsuerdata] Get userdata request, End time=" + Util.getTime());
                    // Stored globally so a later initUserData without refresh can repost it, and
                    // so setSessionLogin, onActivityResult and the device policy code can read it.
                    PublicData.userDataRsp = (UserDataResponse) msg.obj;
                    // For OEM MO builds the expiry notice runs first; its dialog does not block
                    // isHostBind, which continues straight after.
                    if (GlobalApp.isOemMO()) {
                        expiredAccount();
                    }
                    isHostBind();
                    break;
                case MessageFlag.USERDATA_FAIL: // 获取用户数据失败
                    log.i("[login][getsuerdata] Get userdata request, End time=" + Util.getTime());
                    // The wait dialog is closed before the error box so the two do not stack;
                    // confirming the box logs out and leaves the page.
                    closeWaitting();
                    showServerListError("获取用户服务列表失败", -1);
                    break;
                case MessageFlag.PUTHOSTBIND_SUCCESS: // 设备绑定成功
                    log.i("[login][getuserdata] device binding request sucess");
                    // setHostBind reports a null or non-zero result as a binding error and on
                    // success repeats the user data request.
                    setHostBind((PutHostBind) msg.obj);
                    break;
                case MessageFlag.PUTHOSTBIND_FAIL: // 设备绑定失败
                    log.e("[login][getuserdata] device binding request failed");
                    closeWaitting();
                    showHostBindError();
                    break;
                // Both logout outcomes end the same way, because logoutSuccess ignores its
                // argument and just leaves the page.
                case MessageFlag.LOGOUT_SUCCESS:
                    logoutSuccess((LogoutReqRsp) msg.obj);
                    break;
                case MessageFlag.LOGOUT_FAIL:
                    logoutSuccess(null);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Replaced with a new queue on each saveServiceIcon call.
     */
    private RequestQueue mQueue = null;
    /**
     * Remaining icon download budget, decremented by saveServiceIcon and not reset anywhere in
     * this class.
     */
    private int max_save = 30;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers without an activity context start this page, and
     * CLEAR_TOP removes activities above an existing instance. The bundle supplies cert_info,
     * trustLoginInfo, fingerprintSupport and zsszUriCallBack, which onCreate reads while
     * PublicData.trustLoginInfo is still null.
     */
    public static void enterMain(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainPageActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by Language.setLocale so resources of this page resolve in
        // the app's chosen language.
        super.attachBaseContext(Language.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.v("onCreate");
        super.onCreate(savedInstanceState);

        // The OEM name comes from the build flavor and is set before any of the OEM checks below
        // run.
        SPApplication.setOEMName(BuildConfig.FLAVOR);

        // Two entry modes: with no session in PublicData, a data URI makes this page log in by
        // itself; without a URI it leaves at once. Otherwise the existing session is used.
        if(getIntent() != null && PublicData.userData == null){
            Uri uri = getIntent().getData();
            if (uri == null) {
                quitToFirstWindow(); // nobody logged in and no launch URI: back to the first screen
                return;
            }
            // Set before parseZSSZUri, whose portal reply is only handled after onCreate returns,
            // so the layout below is already in place when it arrives.
            zSSZWayFlag = true;
            parseZSSZUri(uri);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_main_page);

            linear_appstore = findViewById(R.id.linear_appstore);
            view_appstore = findViewById(R.id.appstore_padding);
            liner = findViewById(R.id.liner);
            linearTabMore = findViewById(R.id.linear_tab_more);
            mainPageContainer = findViewById(R.id.main_page_container);
            frameLayoutMainAll = findViewById(R.id.frameLayout_main_all);

            // For ZSSZ builds every tab and the app row are hidden and both containers get a fully
            // transparent background colour.
            if (GlobalApp.isOemZSSZ()) {
                linear_tab_home = findViewById(R.id.linear_tab_home);
                linear_appstore.setVisibility(View.GONE);
                view_appstore.setVisibility(View.GONE);
                linear_tab_home.setVisibility(View.GONE);
                liner.setVisibility(View.GONE);//app应用

                linearTabMore.setVisibility(View.GONE);
                mainPageContainer.setBackgroundColor(Color.parseColor("#00000000"));
                frameLayoutMainAll.setBackgroundColor(Color.parseColor("#00000000"));
            }

            // 广播初始化
            ncStatusReceiver = new NcStatusReceiver();
            // Registered in both branches of onCreate and unregistered in onDestroy.
            SPVPNClient.registVPNTunnelStateReceiver(this, ncStatusReceiver);
        } else {
            if (PublicData.userData == null) {
                log.e("PublicData.userData is null");
                quitToFirstWindow();
                return;
            }
            // Later steps read this field rather than PublicData.userData.
            this.userData = PublicData.userData;

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.activity_main_page);
            // Download recovery and the app store service are started only on this path;
            // loadMainUI does not call them.
            SPDownloadManager.recovery(this);
            AppStoreService.start(this);

            // 启用设备管理
            dMControl = new DeviceManagerControl(getApplication());
            ncStatusReceiver = new NcStatusReceiver();
            SPVPNClient.registVPNTunnelStateReceiver(this, ncStatusReceiver);
            // On first entry the login screen's extras supply the trust login info and are checked
            // here; later instances reuse the copy in PublicData. Missing extras or missing info
            // end the page.
            if (PublicData.trustLoginInfo == null) {
                log.d("init PublicData.trustLoginInfo");
                Intent intent = getIntent();
                Bundle bundle = null;
                try {
                    bundle = intent.getExtras();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bundle == null) {
                    quitToFirstWindow();
                    return;
                }
                cert_info = bundle.getString("cert_info");
                trustLoginInfo = (LoginInfo) bundle.getSerializable("trustLoginInfo");
                fingerprintSupport = bundle.getBoolean("fingerprintSupport", false);
                zSSZCallBack = bundle.getString("zsszUriCallBack");
                if (trustLoginInfo != null) {
                    PublicData.trustLoginInfo = trustLoginInfo;
                } else {
                    log.e("userData is null");
                    quitToFirstWindow();
                    return;
                }
            } else {
                trustLoginInfo = PublicData.trustLoginInfo;
            }

            ((GlobalApp)getApplication()).setRuntimeData(userData, trustLoginInfo);
            // Runtime data is handed to the application before setup; onDestroy and the heartbeat
            // logout clear it again. isNeedRefresh forces initUserData to send a fresh request
            // instead of reposting a cached reply.
            PublicData.isNeedRefresh = true;
            // createDialog must run before the delayed show below, and initParams before
            // table_appstore is used further down and before onTabPageSwitched touches mTabBtns.
            createDialog();
            initParams();

            // 判断图是否需要重新加载
            getServiceImageConfigFile();

            // 获取AppStore数据
            appStoreInit();

            // Registers this page with AbsFragment; onDestroy passes false.
            AbsFragment.onLoad(true, this);

            // 获取/下载注入js代码
            if (userData != null) {

                // An IPv6 literal is reformatted by NetUtil.toIPv6format before it goes into the
                // URL host.
                String ip = userData.getIp();
                String host = NetUtil.isValidIPv6(ip) ? NetUtil.toIPv6format(ip) : ip;
                String url = "https://" + host + ":" + userData.getPort() + "/fw/down.php?type=sso-js";
                HttpsRequestUtils.getSsoInjectScript(url);

                // 获取用户数据
                initUserData();

                GlobalApp.login_data.username = userData.getMainUser();
            }
            // Started here and stopped in onDestroy.
            VpnTools.startJobScheduler(getApplicationContext());
            setLoginTime();
            // Zjga builds hide the home tab and give the appstore tab the main page label;
            // onTabPageSwitched then shows fragment page 1 for every index but 2.
            if (GlobalApp.isOemZjga()) {
                //OEM为：zjga时，修改首页
                linear_tab_home = findViewById(R.id.linear_tab_home);
                tv_tab_appstore = findViewById(R.id.tv_tab_appstore); //获取首页修改为授权APP的id
                linear_tab_home.setVisibility(View.GONE);
                tv_tab_appstore.setText(getResources().getString(R.string.tab_main_page));
            }

            linear_appstore = findViewById(R.id.linear_appstore);
            view_appstore = findViewById(R.id.appstore_padding);
            // Depends on initParams having set table_appstore, whose icon is swapped for Zsh
            // builds.
            if (GlobalApp.isOemZsh()) {
                linear_appstore.setVisibility(View.GONE);
                view_appstore.setVisibility(View.GONE);

                // 修改图标
                table_appstore.setImageResource(R.drawable.ic_tab_home_2);
            }

            // The views are looked up again so the fields that onResume later uses for ZSSZ builds
            // are set on this path too.
            linear_appstore = findViewById(R.id.linear_appstore);
            view_appstore = findViewById(R.id.appstore_padding);
            liner = findViewById(R.id.liner);
            linearTabMore = findViewById(R.id.linear_tab_more);
            mainPageContainer = findViewById(R.id.main_page_container);
            frameLayoutMainAll = findViewById(R.id.frameLayout_main_all);

            // 将底部的tab隐藏
            if (GlobalApp.isOemZSSZ() || GlobalApp.isOemFJM()) {
                linear_tab_home = findViewById(R.id.linear_tab_home);
                linear_appstore.setVisibility(View.GONE);
                view_appstore.setVisibility(View.GONE);
                linear_tab_home.setVisibility(View.GONE);
                liner.setVisibility(View.GONE);//app应用
                linearTabMore.setVisibility(View.GONE);
            }

            // The wait dialog appears after 1200 ms only if still pending: closeWaitting nulls
            // waitting, so a user data reply that arrives sooner means it is never shown.
            table_appstore.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waitting != null) {
                        waitting.show();
                    }
                }
            }, 1200);
            // -1 lets onTabPageSwitched choose the OEM default page.
            onTabPageSwitched(-1);
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked view to its position in mTabBtns; views that are not tab buttons are
        // ignored.
        for (int i = 0; i < mTabBtns.length; ++i) {
            if (v == mTabBtns[i]) {
                onTabPageSwitched(i);
                return;
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        boolean bl = fragment instanceof AbsFragment;
    }

    /**
     * Indexes 0 to 2 are positions in mTabBtns. -1 picks a default: 0 for Xyzf and ZSSZ, 2 for
     * FJM, otherwise 1 after refreshing the home fragment's list. Any other index outside 0 to 2
     * becomes 1, and asking for the current index does nothing.
     */
    private void onTabPageSwitched(int newPageIndex) {
        log.i("switchFragmentPage to " + newPageIndex);
        if (newPageIndex == -1) {
            if (GlobalApp.isOemXyzf() || GlobalApp.isOemZSSZ()) {
                newPageIndex = 0;
            } else if (GlobalApp.isOemFJM()) {
                newPageIndex = 2;
            } else {
                if (AbsFragment.getHomeFrag() != null)
                    AbsFragment.getHomeFrag().homefragNotifyDataSetChanged();
                newPageIndex = 1;
            }
        }

        if (newPageIndex < 0 || newPageIndex > 2)
            newPageIndex = 1;

        if (mPrevPageIndex != newPageIndex) {
            final int max = mTabBtns.length;
            for (int i = 0; i < max; ++i) {
                mTabBtns[i].setSelected(i == newPageIndex);
            }

            // 切换Fragment
            if ((GlobalApp.isOemZjga()) && (newPageIndex != 2)) {
                // On Zjga builds every page other than 2 shows fragment page 1 with button 0
                // marked selected; for example onTabPageSwitched(0) selects button 0, passes 1 to
                // switchFragmentPage and records 0.
                AbsFragment.switchFragmentPage(this, 1, mPrevPageIndex);
                mTabBtns[0].setSelected(true);
            } else {
                log.i("switchFragmentPage to " + newPageIndex);
                AbsFragment.switchFragmentPage(this, newPageIndex, mPrevPageIndex);
            }
            // Records the requested index, not the fragment page that was actually shown.
            mPrevPageIndex = newPageIndex;

        }

    }

    // 初始化主界面的相关内容
    private void initParams() {
        // tab按钮初始化
        table_appstore = this.findViewById(R.id.main_btn_tab_home);
        // Array order fixes the tab indexes used everywhere; the home button is also kept as
        // table_appstore.
        mTabBtns = new View[]{
                findViewById(R.id.main_btn_tab_appstore),
                table_appstore,
                findViewById(R.id.main_btn_tab_other)
        };
        mTabBtns[0].setOnClickListener(this);
        mTabBtns[1].setOnClickListener(this);
        mTabBtns[2].setOnClickListener(this);

        // Each shared cache list is created only when null; existing lists are left untouched.
        if (PublicData.installCacheList == null) {
            log.d("init installCacheList");
            PublicData.installCacheList = new ArrayList<>();
        }
        if (PublicData.unInstallCacheList == null) {
            log.d("init unInstallCacheList");
            PublicData.unInstallCacheList = new ArrayList<>();
        }
        if (PublicData.quickLanuchCacheList == null) {
            log.d("init quickLanuchCacheList");
            PublicData.quickLanuchCacheList = new ArrayList<>();
        }
        if (PublicData.updateCacheList == null) {
            log.d("init updateCacheList");
            PublicData.updateCacheList = new ArrayList<>();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the VPN consent result; setSessionLogin and rebuildTunnel also call
        // this directly with null data when consent is already granted. Only access_type 1
        // services are put into the tunnel here, while setSessionLogin also passes types 0 and 4
        // to the native layer.
        if (resultCode == RESULT_OK && requestCode == 2) { // OK to connect
            if (PublicData.userDataRsp != null) {
                SPNCDataInfo info = new SPNCDataInfo();
                info.ticket = userData.getLoginResponse().getTicket();
                info.username = userData.getMainUser();
                info.vpn_host = userData.getIp();
                info.vpn_port = userData.getPort();
                info.smxEncryptAlgorithm = PublicData.userDataRsp.smxAlgCipher;
                // Any non-zero getRdpOptimize value is passed as true.
                for (ServiceExt service : PublicData.userDataRsp.getService_ext_list()) {
                    if (1 == service.getAccess_type()) {
                        info.svcList.add(service.toSPServiceInfo(PublicData.userDataRsp.getRdpOptimize()==0?false:true));
                    }
                }
                info.inetBlockingEnable = PublicData.userDataRsp.policy.inetBlockingEnable;
                info.inetBlockingBlackList = PublicData.userDataRsp.policy.inetBlockingBlackList;
                // Each host in loads is resolved with SPIPUtil.nameToIP and added to bypassIPs.
                if (PublicData.userDataRsp.loads != null) {
                    for (SPLoadItem item : PublicData.userDataRsp.loads) {
                        info.bypassIPs.add(SPIPUtil.nameToIP(item.host));
                    }
                }
                info.toastMsg = true;
                // Each start of the tunnel begins with an error count of 0.
                info.errorTimes = 0;
                SPNCServiceManagement.startNC(this, info);
            }

        }
        // RESULT_OK means admin is now active, so the policies deferred by initDeviceManager are
        // applied; RESULT_CANCELED shows a box whose confirm logs out and leaves; other result
        // codes are ignored.
        if (requestCode == DEVICE_MANAGER_RESULT) {
            if (resultCode == RESULT_OK) {
                log.d("user activated DeviceAdmin");
                updateDMPolicies();
            } else if (resultCode == RESULT_CANCELED) {
                log.d("user canceled activate DeviceAdmin");
                // 显示提示信息，并退出程序
                SPPopupMsgBox.popup(MainPageActivity.this, getResources().getText(R.string.point_title), getResources().getText(R.string.DeviceStartTip), new SPPopupClosedListener() {

                    public void onDismissPositive(
                            DialogInterface dialog) {
                        PublicData.isNeedRefresh = true;
                        sendLogoutMessage();
                        quitToFirstWindow();
                    }
                },
                        getResources().getText(R.string.button_confirm));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the page becomes visible, passing the app name, the connected text and
        // this class to Notice.notice.
        Notice.notice(this, this.getResources().getString(com.google.zxing.R.string.app_name), this.getResources().getString(R.string.notification_connected), getClass());
    }

    @Override
    protected void onStop() {
        super.onStop();
        log.d("onStop!");
    }

    @Override
    protected void onDestroy() {
        log.i("onDestroy!");
        super.onDestroy();
        // Drops queued heartbeats, delayed OEM callbacks and pending worker replies so none of
        // them runs against a page being destroyed.
        handler.removeCallbacksAndMessages(null);
        SPVPNClient.unregistBroadcastReceiver(this, ncStatusReceiver);
        Fresco.getImagePipeline().clearCaches();
        GlobalApp.login_data.username = "";

        VpnTools.stopJobScheduler(getApplicationContext());
        PublicData.isNeedRefresh = true;

        // 断开VPN
        SPNCServiceManagement.stopNC(this);
        SPGestureControl.stopVerify();

        // 停止Domain - IP数据库处理线程
        IPHostCacheDoer.stopService(this);
        SPDownloadWorker.terminal();
        log.i("[terminate] app will terminate");

        // 删除RDP凭证
        RDPUserDB rdpUserDB = new RDPUserDB(this);
        // Stored RDP credentials are deleted whenever this page is destroyed.
        rdpUserDB.deleteAll();

        GlobalApp application = (GlobalApp) getApplication();

        // 断开所有图形代理连接
        GlobalApp.DisconnectAll();
        // From here on showAutoLogout builds no dialog.
        isDestroy = true;

        if (btpBg != null && !btpBg.isRecycled()) {
            log.i("Recycle MenuPage background pic!");
            btpBg.recycle();
            btpBg = null;
        }
        AppStoreService.stop(this);
        AbsFragment.onLoad(false, this);
        // 清除资源信息
        if (PublicData.userData != null) {
            // Resources are marked to load afresh and the cached user data reply is dropped, so
            // the next session sends a new request.
            PublicData.userData.setFirstLoadResource(true);
            PublicData.userDataRsp = null;
        }
        // Runtime data and PublicData are cleared last, after all services that might read them
        // have been stopped.
        application.setRuntimeData(null, null);
        TwoDimensionCodeActivity.TwoDimensionCodeBtimap = null;
        PublicData.clearDatas();
        log.i("flush");
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.d("onResume");
        // Nothing is updated once finish has been requested.
        if (isFinishing()) {
            return;
        }

        // ZSSZ builds not launched from the external app (or after callBackZSSZ cleared the flag)
        // get opaque backgrounds, the app row and page 2 back.
        if (GlobalApp.isOemZSSZ()) {
            if (!zSSZWayFlag) {
                frameLayoutMainAll.setBackgroundColor(Color.parseColor("#f1f1f1"));
                mainPageContainer.setBackgroundColor(Color.parseColor("#ffffffff"));
                liner.setVisibility(View.VISIBLE);//app应用
                onTabPageSwitched(2);
            }
        }

        mIsVisible = true;
        // The heartbeat restarts only after setup finished in isHostBind; any queued start is
        // removed first so just one is pending, 200 ms later.
        if (isloading_success) {
            handler.removeMessages(MSG_HEARTBEAT_START);
            handler.sendEmptyMessageDelayed(MSG_HEARTBEAT_START, 200);
        }
    }

    @Override
    protected void onPause() {
        mIsVisible = false;
        super.onPause();
        // In safe mode a toast warns that the app went to the background.
        if (GlobalApp.safeMode) {
            Toast.makeText(getApplicationContext(), this.getString(com.google.zxing.R.string.app_name) + "已切换到后台运行，注意劫持风险!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        log.d("onBackPressed");
        // Back moves the whole task to the background instead of finishing, so this page, the
        // session and the VPN stay alive; callBackZSSZ relies on this to bring the calling app
        // forward.
        moveTaskToBack(true);
    }

    // 注销会话
    public void sendLogoutMessage() {

        // 停止NC服务，即断开VPN隧道
        SPNCServiceManagement.stopNC(this);
        SPGestureControl.stopVerify();

        // The tunnel and gesture check are stopped locally first; the native session data is then
        // reset to an empty JSON object on its own thread, and the logout request's reply arrives
        // as LOGOUT_SUCCESS or LOGOUT_FAIL.
        new Thread() {
            public void run() {
                SPLibBridge.exeCmd("session_set_userdata", "{}", null);
            }
        }.start();

        // The logout request carries only the string ticket of the current session with errno 0.
        LogoutReqRsp logout = new LogoutReqRsp();
        logout.setStringTicket(userData.getLoginResponse().getStringTicket());

        logout.setErrno(0);
        new LogoutThread(handler, MessageFlag.LOGOUT_SUCCESS, MessageFlag.LOGOUT_FAIL, userData.getIp(), userData.getPort(), logout).start();
    }

    // 初始化用户相关服务数据
    private void initUserData() {
        // The request carries both ticket forms, client OS type 91, the gateway, and one-element
        // MAC, IMEI and device ID lists.
        try {
            UserDataRequest getData = new UserDataRequest();
            getData.setTicket(userData.getLoginResponse().getTicket());
            getData.setStringTicket(userData.getLoginResponse().getStringTicket());
            getData.setClient_os_type(91);
            getData.setIpaddr(userData.getIp());
            getData.setPort(userData.getPort());

            // 获取手机的MAC地址列表
            getData.setMac_hwaddr_count(1);
            List<String> macAdds = new ArrayList<String>();
            macAdds.add(NetWorkInfo.getMacAddress(this));
            getData.setMac_hwaddr_list(macAdds);

            // 获取手机的IMEI列表
            getData.setHd_hwaddr_count(1);
            List<String> imeiAdds = new ArrayList<String>();
            imeiAdds.add(NetWorkInfo.getIMEI(this));
            getData.setHd_hwaddr_list(imeiAdds);

            // 获取自定义的唯一ID
            getData.setuID_hwAddress_count(1);
            List<String> devAdds = new ArrayList<String>();
            devAdds.add(SPDeviceUtil.getDevID_Lagged(this));
            getData.setuId_hwAddress_list(devAdds);

            // For Jtyh builds only the package names from the login response that are installed on
            // this device are reported.
            if (GlobalApp.isOemJtyh()) {
                getData.package_installed_list.clear();
                List<String> list = userData.getLoginResponse().package_name_list;
                for (int i = 0; i < list.size(); i++) {
                    String packageName = list.get(i);
                    //判断packageName是否安装
                    boolean isInstalled = Util.isAppInstalled(this.getApplicationContext(), packageName);
                    if (isInstalled) {
                        getData.package_installed_list.add(packageName);
                        log.i("jtyh package " + packageName + " is installed");
                    } else {
                        log.i("jtyh package " + packageName + " is not installed");
                    }
                }
            }
            log.d("needrefresh", "mainpage is Need Refresh List?" + PublicData.isNeedRefresh);
            // When a refresh is needed the flag is cleared and UserDataThread starts from a
            // separate thread after a 500 ms pause; otherwise the cached reply is reposted as
            // USERDATA_SUCCESS so isHostBind runs again without a network call. setHostBind sets
            // the flag to force a fresh request.
            if (PublicData.isNeedRefresh) {
                PublicData.isNeedRefresh = false;
                log.i("[login][getsuerdata] Get userdata request, Start time=" + Util.getTime());
                log.i("[login][getuserdata] Will send getting userdata request to " + userData.getIp() + ":" + userData.getPort() + ", parameter {authsvr_info {UserName=" + userData.getMainUser() + ",Ticket=" + Util.dataDesensitization(getData.getStringTicket().substring(0, 16), 0) + "}}");
                final UserDataThread userDataThread = new UserDataThread(handler, MessageFlag.USERDATA_SUCCESS, MessageFlag.USERDATA_FAIL, userData.getIp(), userData.getPort(), getData);
                Thread bgThread = new Thread() {
                    @Override
                    public void run() {

                        try {
                            sleep(500);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        userDataThread.start();
                    }
                };
                bgThread.start();
            } else {
                // If no reply was cached, isHostBind receives null and shows the connection error.
                Message message = new Message();
                message.what = MessageFlag.USERDATA_SUCCESS;
                message.obj = PublicData.userDataRsp;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.d(e.toString());
        }
    }


    // 查询是否需要指定主机
    private void isHostBind() {
        log.i("[login][getsuerdata] Get userdata opration done");

        // Three outcomes: no reply gives the connection error, a non-zero result gives its mapped
        // message, and result 0 either asks for host binding when hbd_flag is 1 or completes
        // session setup.
        if (PublicData.userDataRsp != null) {
            if (PublicData.userDataRsp.getResult() == 0) {

                // When a portal is known its cipher overrides the one in the reply;
                // setSessionLogin and onActivityResult pass it on to the native layer and the
                // tunnel.
                if (PublicData.portal != null) {
                    PublicData.userDataRsp.smxAlgCipher = PublicData.portal.smxAlgCipher;
                }

                // The wait dialog is closed first so the binding question is not hidden behind it.
                if (PublicData.userDataRsp.getHbd_flag() == 1) {
                    // 需要绑定手机，提示用户选择
                    log.i("phone need bingding, need to choice");
                    closeWaitting();
                    AlertDialog dialog = new AlertDialog.Builder(MainPageActivity.this).create();
                    dialog.setTitle(getResources().getText(R.string.point_title));
                    dialog.setMessage(getResources().getText(R.string.host_bind_msg));
                    // The confirm label sits on BUTTON_NEGATIVE and the cancel label on
                    // BUTTON_POSITIVE; confirm sends the binding request, cancel leaves the page
                    // without calling sendLogoutMessage.
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getText(R.string.button_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            putHostBind();
                        }
                    });

                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getText(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            quitToFirstWindow();
                            log.i("[login][getuserdata] device binding operation canceled by user");
                        }
                    });
                    // Neither back nor an outside tap can close it, so the user must choose one
                    // button.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    // ZSSZ launched externally shows page 0; other ZSSZ and FJM builds show page
                    // 2; all other builds go through getServiceList, which picks the default page.
                    if (GlobalApp.isOemZSSZ() || GlobalApp.isOemFJM()) {
                        if (GlobalApp.isOemZSSZ() && zSSZWayFlag) {
                            onTabPageSwitched(0);
                        } else {
                            onTabPageSwitched(2);
                        }
                    } else {
                        getServiceList();
                    }

                    // The session and service list go to the native layer before device management
                    // and gesture checks start, and this call may also start the VPN.
                    setSessionLogin(PublicData.userDataRsp.getService_ext_list());

                    // 设置设备管理策略
                    initDeviceManager();

                    //启动手势验证
                    SPGestureControl.startVerify(MainPageActivity.this,
                            PublicData.userDataRsp.getUser_id(),
                            PublicData.userDataRsp.policy.gestureExpires,
                            PublicData.userDataRsp.policy.gestureLogin,
                            null);
                    // Set before the heartbeat starts so onResume can restart it later.
                    isloading_success = true;
                    startHeartbeatTimer();

                    closeWaitting();

                    // 如果用户第一次登陆且存在有效的extra_token，同时还没有提示过用户开启指纹认证，则弹框提示用户
                    fingerprintAuthPopup();
                    refreshFingerprintRow();

                    // For Caini builds another app is started by package name 2 s later, with a
                    // toast when that fails.
                    if (GlobalApp.isOemCaini()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!VpnTools.startNewApp(MainPageActivity.this, "com.qihoo360.byod.home")) {
                                    Toast.makeText(getApplicationContext(), "请联系管理员安装天机客户端！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 2000);
                    }


                }
            } else {
                // The error code is logged in hex, and XmlOperate turns it into the message shown
                // in the box.
                log.e("[login][getuserdata] Get userdata request failed, error_code[" + Integer.toHexString(PublicData.userDataRsp.getResult()) + "]");
                isloading_success = false;
                onTabPageSwitched(-1);
                closeWaitting();
                // 显示错误信息，并退出程序
                showServerListError(XmlOperate.getXmlData(MainPageActivity.this, PublicData.userDataRsp.getResult()), PublicData.userDataRsp.getResult());
            }

        } else {
            log.e("[login][getuserdata] Get userdata request failed, connect timeout");
            onTabPageSwitched(-1);
            closeWaitting();
            // 显示错误信息，并退出程序
            showServerListError(getResources().getText(R.string.user_data_server_list_fail), -1);
        }
    }

    // 指定主机绑定
    private void putHostBind() {
        // Sends the same device identifiers as initUserData plus the device name, with hostcheck
        // 0; the reply arrives as PUTHOSTBIND_SUCCESS or PUTHOSTBIND_FAIL.
        PutHostBind putHostBind = new PutHostBind();
        putHostBind.setStringTicket(userData.getLoginResponse().getStringTicket());
        putHostBind.setHostcheck(0);

        // 获取手机的MAC地址列表
        putHostBind.setMac_hwaddr_count(1);
        List<String> macAdds = new ArrayList<String>();
        macAdds.add(NetWorkInfo.getMacAddress(this));
        putHostBind.setMac_hwaddr_list(macAdds);

        // 获取手机的IMEI列表
        putHostBind.setHd_hwaddr_count(1);
        List<String> imeiAdds = new ArrayList<String>();
        imeiAdds.add(NetWorkInfo.getIMEI(this));
        putHostBind.setHd_hwaddr_list(imeiAdds);

        // 获取自定义的uid
        putHostBind.setuId_hwAddress_count(1);
        List<String> devID = new ArrayList<String>();
        devID.add(SPDeviceUtil.getDevID_Lagged(this));

        putHostBind.setuId_hwAddress_list(devID);

        // 获取用户设置的设备名称
        putHostBind.setDeviceRemarkCount(1);
        putHostBind.setDeviceRemarkList(SPDeviceUtil.getDeviceName(getApplicationContext()));
        log.i("[login][getuserdata] Send device binding request to " + userData.getIp() + ":" + userData.getPort());
        new PutHostBindThread(handler, MessageFlag.PUTHOSTBIND_SUCCESS, MessageFlag.PUTHOSTBIND_FAIL, userData.getIp(), userData.getPort(), putHostBind).start();
    }

    // 处理绑定手机结果
    private void setHostBind(PutHostBind putHostBind) {
        // On success isNeedRefresh forces initUserData to request again, which leads back into
        // isHostBind with the new reply.
        if ((putHostBind == null) || (putHostBind.getResult() != 0)) {
            // 显示错误信息
            showHostBindError();
        } else {
            PublicData.isNeedRefresh = true;
            initUserData();
        }
    }

    /**
     * Clears the in-flight flag and any queued start, then schedules the first heartbeat 5 s
     * later; called once isHostBind has finished setup.
     */
    private void startHeartbeatTimer() {
        log.d("start HeartBeat Timer!");
        heart_thread_running = false;
        handler.removeMessages(MSG_HEARTBEAT_START);
        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT_START, HEARTBEAT_MEG_TIMER);
    }

    /**
     * Skipped while one is in flight or without a ticket and gateway ip; the gateway call runs on
     * a new thread and posts its error code back as MSG_HEARTBEAT_RESULT.
     */
    private void requestHeartbeat() {
        if (heart_thread_running) {
            log.d("heartbeat thread is already running");
            return;
        }
        if (userData == null || TextUtils.isEmpty(userData.getLoginResponse().getStringTicket()) || TextUtils.isEmpty(userData.getIp())) {
            log.e("heartbeat thread is not ready");
            return;
        }
        heart_thread_running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                GatewayReq req = new GatewayReq("sac_heartbeat");
                req.ticket_str = userData.getLoginResponse().getStringTicket();
                GatewayRsp rsp = GatewayBroker.request(req, userData.getIp(), userData.getPort(), userData.getIp());

                Message msg = Message.obtain();
                msg.what = MSG_HEARTBEAT_RESULT;
                msg.arg1 = rsp.errcode;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Worked cases: errcode 0 checks the tunnel through rebuildTunnel and schedules the next beat
     * in 5 s; low 16 bits equal to 0x404, for example 0x10404, clears the runtime data, shows the
     * logout dialog and schedules nothing more; any other code, for example 0x405, only schedules
     * the next beat.
     */
    private void responseHeartbeat(int errcode) {
        heart_thread_running = false;
        if (errcode == 0) {
            rebuildTunnel();
        } else if ((errcode & 0xffff) == 0x404) {
            log.d("user logout");
            CharSequence title = getResources().getText(R.string.point_title);
            String txt = (errcode & 0x404) == 0x404 ? getString(R.string.msg_logout) : getString(R.string.msg_login_timeout);
            CharSequence button = getResources().getText(R.string.button_confirm);
            GlobalApp application = (GlobalApp) getApplication();
            application.setRuntimeData(null, null);
            showAutoLogout(title, txt, button);
            return;
        }
        handler.removeMessages(MSG_HEARTBEAT_START);
        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT_START, HEARTBEAT_MEG_TIMER);
    }

    // 显示 自动注销 错误信息，并退出程序
    private void showAutoLogout(CharSequence title, CharSequence txt, CharSequence button) {
        // The dialog can only be closed through its button, whose LogoutOnClickListener logs out
        // and leaves; errors while showing it are caught and only printed.
        if (!isDestroy && !isFinishing()) {
            try {
                AlertDialog dialog = new AlertDialog.Builder(MainPageActivity.this).create();
                dialog.setTitle(title);
                dialog.setMessage(txt);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, button, new LogoutOnClickListener(MainPageActivity.this));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 显示等待获取数据的对话框
    public void createDialog() {
        // The cancel button only dismisses the dialog; the user data request carries on.
        waitting = SPPopupWaiting.create(MainPageActivity.this, getResources().getText(R.string.waitting_user_data), new SPPopupClosedListener() {

            public void onDismissNegative(DialogInterface dialog) {
                dialog.dismiss();
            }

        },
                "", getResources().getText(R.string.waitting_cancel_button), ""
        ).dialog();
    }

    // 关闭等待获取数据的对话框
    public void closeWaitting() {
        // Nulling the field makes repeat calls harmless and stops the delayed show posted in
        // onCreate.
        if (waitting != null) {
            log.d("close get userdata Waitting dialog!");
            waitting.dismiss();
            waitting = null;
        }
    }

    // 显示 后台连接错误 错误信息，确认后注销并退出
    private void showServerListError(CharSequence txt, int errcode) {
        // The positive button, labelled "close", logs out and leaves; the negative callback merges
        // the logs and uploads them along with the session ticket.
        SPPopupMsgBox.msgbox(MainPageActivity.this, getResources().getText(R.string.point_title), txt, new SPPopupClosedListener() {
            public void onDismissPositive(DialogInterface dialog) {
                sendLogoutMessage();
                quitToFirstWindow();
            }

            public void onDismissNegative(DialogInterface dialog) {
                String fileContent = FileUtil.mergeLog();
                SPLogUtil.uploadLog(MainPageActivity.this, fileContent, GlobalApp.login_data.server_addrs,
                        GlobalApp.login_data.server_port, GlobalApp.login_data.username, PublicData.userData.getLoginResponse().getStringTicket());
            }
        }, "关闭", null, null);
    }

    private void showHostBindError() {
        AlertDialog dialog = new AlertDialog.Builder(MainPageActivity.this).create();
        dialog.setTitle(getResources().getText(R.string.point_title));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getText(R.string.host_bind_error));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getText(R.string.button_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        // The dialog is shown only while the page is in front; otherwise the same text appears as
        // a toast.
        if (mIsVisible) {
            dialog.show();
        } else {
            Toast.makeText(this, R.string.host_bind_error, Toast.LENGTH_LONG).show();
        }
    }

    // 退出应用对话框
    public void onLogoutApp() {
        // Confirm marks data for refresh, sends the logout and leaves at once without waiting for
        // the server's reply.
        SPPopupMsgBox.msgbox(MainPageActivity.this, getResources().getText(R.string.point_title), getResources().getText(R.string.is_logout_app), new SPPopupClosedListener() {
            public void onDismissPositive(DialogInterface dialog) {
                log.i("[logout] User:" + userData.getMainUser()
                        + ", Will logout from " + userData.getIp() + ":" + userData.getPort());
                log.i("[logout] User: " + userData.getMainUser() + " logout succeeded");
                PublicData.isNeedRefresh = true;
                sendLogoutMessage();
                quitToFirstWindow();
            }
        },
                getResources().getText(R.string.button_confirm),
                getResources().getText(R.string.button_cancel),
                ""
        );
    }

    /**
     * The reply is ignored and any exception from leaving is swallowed.
     */
    private void logoutSuccess(LogoutReqRsp rsp) {
        try {
            quitToFirstWindow();
        } catch (Exception e) {

        }
    }

    // 设置App红点提醒
    public void RedPotVisible(boolean hasNewApp) {
        // INVISIBLE keeps the dot's layout space, so the tab does not shift when it toggles.
        ImageView redPot = findViewById(R.id.appstore_red_pot);
        if (hasNewApp) {
            log.i("RedPot set to visible");
            redPot.setVisibility(View.VISIBLE);
        } else {
            log.i("RedPot set to invisible");
            redPot.setVisibility(View.INVISIBLE);
        }
    }

    //判断服务器图标配置是否和本地保存的一致
    //如果不一致则表示服务器的图片发生变化，此时本地存储的图片则无效
    private void getServiceImageConfigFile() {
        // Without a session nothing is checked and loadLocalImage keeps its previous value; the
        // comparison itself runs on a new thread.
        if (userData == null) {
            return;
        }
        sdb = ServiceImageDB.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ip = userData.getIp();
                String host = NetUtil.isValidIPv6(ip) ? NetUtil.toIPv6format(ip) : ip;
                String url = "https://" + host + ":" + userData.getPort() + "/download/mobile/resource/ios/pic/def.json";
                log.d("gateway icon config : " + url);

                // A result of 0 keeps the stored icons; any other result deletes them all so
                // saveServiceIcon fetches every icon again.
                loadLocalImage = sdb.compareIconConfig(url) == 0;
                if (loadLocalImage) {
                    log.d("get IconImage from local");
                } else {
                    log.d("get IconImage from gateway");
                    sdb.delect_all();    //删除原来保存的所有的图片数据
                }
            }
        }).start();
    }

    /**
     * ZSSZ builds start PreActivity first; in every case this page finishes, and onDestroy then
     * does the teardown.
     */
    final void quitToFirstWindow() {
        if (GlobalApp.isOemZSSZ()) {
            Intent startapp = new Intent(MainPageActivity.this, PreActivity.class);
            startapp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MainPageActivity.this.startActivity(startapp);
        }
        MainPageActivity.this.finish();
    }

    /**
     * Only selects the default page via onTabPageSwitched(-1).
     */
    private void getServiceList() {
        onTabPageSwitched(-1);
    }

    // ***************** NC控制 ******************
    private void setSessionLogin(List<ServiceExt> service_ext_list) {
        // access_type 1 entries mark the tunnel as needed and set has_nc_service, types 0 and 4
        // are also passed on, and all other types are dropped. has_nc_service is reset first so a
        // new list without type 1 stops tunnel rebuilds.
        List<SPServiceInfo> svcList = new ArrayList<SPServiceInfo>();
        boolean ncFound = false;
        has_nc_service = false;

        if (service_ext_list != null) {
            for (ServiceExt service : service_ext_list) {
                if (1 == service.getAccess_type()) {
                    ncFound = true;
                    has_nc_service = true;
                    svcList.add(service.toSPServiceInfo(PublicData.userDataRsp.getRdpOptimize()==0?false:true));
                } else if (0 == service.getAccess_type() || 4 == service.getAccess_type()) {
                    svcList.add(service.toSPServiceInfo(PublicData.userDataRsp.getRdpOptimize()==0?false:true));
                }
            }
        }

        // All values go in as strings: tunnel_block_tlv is "0" when noBlockHeaderEnabled is above
        // 0 and "1" otherwise, and vspace_enable is "1" or "0".
        Properties userProp = new Properties();
        userProp.put("username", userData.getLoginResponse().getUser_name());
        userProp.put("auth_type", String.valueOf(userData.getLoginResponse().auth_type));
        userProp.put("ticket", userData.getLoginResponse().getStringTicket());
        userProp.put("login_json", "");
        userProp.put("tunnel_enable", "1");    // 1:启用 0:禁用
        userProp.put("tunnel_block_tlv", PublicData.userDataRsp.noBlockHeaderEnabled > 0 ? "0" : "1");
        userProp.put("sslsmx_cipher", PublicData.userDataRsp.smxAlgCipher);
        userProp.put("vspace_enable", PublicData.userDataRsp.policy.vspaceEnable ? "1" : "0");
        userProp.put("net_hook_enable", "1");  // 1:启用 0:禁用
        userProp.put("eid", String.valueOf(userData.getLoginResponse().eid));

        SPLibBridge.setUserData(userData.getLoginResponse().getUser_id(), userProp, svcList, PublicData.userDataRsp.iphosts, PublicData.userDataRsp.policy, PublicData.userDataRsp.loads, null);
        IPHostCacheDoer.startService(this, PublicData.userDataRsp.iphosts);
        if (ncFound) {
            log.i("[nc] Create the virtual interface settings");
            // A null prepare result means consent is already granted, so the tunnel starts at once
            // through onActivityResult; otherwise the system consent screen opens with request
            // code 2 and the result arrives later.
            Intent vpnIntent = VpnService.prepare(getApplicationContext());
            if (vpnIntent != null) {
                startActivityForResult(vpnIntent, 2);

            } else {
                onActivityResult(2, RESULT_OK, null);
            }
        }
    }
    // ***************** 设备管理相关 ******************

    /**
     * 激活（或者禁用）设备管理<br/>
     */
    private void initDeviceManager() {
        // With dmEnable set and admin inactive, activation is requested and the policies wait for
        // onActivityResult; with dmEnable cleared an active admin is stopped; in the remaining
        // cases the policies are applied right away.
        SPUserPolicy policy = PublicData.userDataRsp.policy;
        log.d("DM Policy is: dmEnable(" + policy.dmEnable + "), dmCameraEnable(" + policy.dmCameraEnable + "), dmPasswordType(" + policy.dmPasswordType + "), dmPasswordLen(" + policy.dmPasswordLen + "), dmLockScreen(" + policy.dmLockScreen + ")");
        if (dMControl == null) {
            log.d("dMControl is null");
            return;
        }
        if (policy.dmEnable) {
            if (!dMControl.isEnable()) {
                log.d("DeviceManager is disable");
                Intent intent = dMControl.startDM();
                startActivityForResult(intent, DEVICE_MANAGER_RESULT);
                return; // 激活操作需要等待用户确认，不能马上执行，因此把后面代码挪到onActivityResult接口回调中执行
            } else {
                log.d("DeviceManager is already enabled");
            }
        } else {
            // updateDMPolicies still runs after stopDM and returns early if admin is no longer
            // reported active.
            if (dMControl.isEnable()) {
                log.d("DeviceManager is already enabled, stop it.");
                dMControl.stopDM();
            }
        }
        updateDMPolicies();
    }

    /**
     * 更新设备管理策略<br/>
     */
    private void updateDMPolicies() {
        // Needs an active device admin and a non-null PublicData.userDataRsp; the password policy
        // is required when dmPasswordType is non-zero and its second flag is true only when it
        // equals 2.
        if (dMControl == null) {
            log.d("dMControl is null");
            return;
        }
        if (!dMControl.isEnable()) {
            log.d("do not need updateDMPolicies");
            return;
        }
        // 更新设备管理策略
        SPUserPolicy policy = PublicData.userDataRsp.policy;
        dMControl.CameraDisable(!policy.dmCameraEnable); // 属性相反

        // 口令策略
        dMControl.PasswordPolicy(policy.dmPasswordType != 0, policy.dmPasswordType == 2 ? true : false, policy.dmPasswordLen);

        // 锁屏策略
        dMControl.MaximumLockTime(policy.dmLockScreen);
    }

    /**
     * 检查NC隧道状态，如果已中断，则重建<br/>
     */
    private void rebuildTunnel() {
        // Called after each successful heartbeat and acts only with a tunnel service and a state
        // other than 1 or 2. Without a consent prompt the tunnel restarts through
        // onActivityResult; when consent is needed, only an externally launched ZSSZ session logs
        // out, leaves and reports failure, and all other builds wait for the next heartbeat.
        int state = SPNCService.getTunState();
        if (has_nc_service && state != 2 && state != 1) {
            log.d("rebuild NC Tunnel");
            Intent vpnIntent = VpnService.prepare(getApplicationContext());
            log.i("nc tools:" + vpnIntent);
            if (vpnIntent != null) {
                if (GlobalApp.isOemZSSZ()) {
                    if (zSSZWayFlag) {
                        log.i("oem:" + GlobalApp.OEM_NAME + " vpnService.prepare is null");
                        PublicData.isNeedRefresh = true;
                        sendLogoutMessage();
                        quitToFirstWindow();
                        callBackZSSZ(false);
                    }
                }
            } else {
                onActivityResult(2, RESULT_OK, null);
            }
        }
    }

    //保存图片
    public void saveServiceIcon() {
        // Runs only in fresco_mode and downloads through a fresh Volley queue.
        if (GlobalApp.fresco_mode) {
            //使用Volley下载图片
            mQueue = Volley.newRequestQueue(getApplicationContext());
            String IconPngUrl = "https://" + userData.getIp() + ":" + userData.getPort() + "/download/mobile/resource/android/pic/";
            List<ServiceExt> h5_service_list = PublicData.userDataRsp.getService_ext_list();
            if (h5_service_list == null) {
                return;
            }
            for (ServiceExt service : h5_service_list) {
                // The budget starts at 30 and drops by one per queued download; the loop stops
                // once it is below 0, so the first call can queue up to 31 downloads and later
                // calls get only what is left.
                if (max_save < 0) {
                    break;
                }

                String iconUrl;
                int icon = service.getIcon();
                // For example icon 12 gives ".../pic/12_h.png", while icon 0 with service id 5
                // gives ".../pic/5.png".
                if (icon == 0) {
                    iconUrl = IconPngUrl + service.getId() + ".png";
                } else {
                    iconUrl = IconPngUrl + String.valueOf(icon) + "_h.png";
                }
                final String iconPngName = getIconPngName(iconUrl);
                log.i("icon url is " + iconUrl + ", iconName is " + iconPngName + "max_save is " + max_save);
                // Downloads when stored icons are invalid or this one is missing; only these
                // downloads count against the budget.
                if (!loadLocalImage || sdb.queryImage(iconPngName) == null) {
                    VolleyImageRequest(iconUrl, iconPngName);
                    max_save--;
                }
            }
            mQueue.start();
        }
    }

    private void VolleyImageRequest(String iconUrl, final String iconPngName) {
        ImageRequest imageRequest = new ImageRequest(iconUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(final Bitmap response) {
                        // Volley delivers the bitmap on the main thread, so it is stored on a new
                        // thread and recycled once stored.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sdb.addBitmap(iconPngName, response);
                                response.recycle();
                            }
                        }).start();
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            // Failed downloads are ignored; the icon simply stays missing from the store.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        mQueue.add(imageRequest);
    }

    private String getIconPngName(String url) {
        // Text after the last '/', trimmed: ".../pic/12_h.png" gives "12_h.png", and a string
        // without '/' is returned whole.
        return url.substring(url.lastIndexOf('/') + 1, url.length()).trim();
    }


    /**
     * Static, shared by all instances, and rewritten by setLoginTime in the "MM-dd HH:mm" pattern
     * at each session setup.
     */
    public static String login_time = "";

    public void setLoginTime() {

        @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        login_time = formatter.format(curDate);
    }

    /**
     * Only for ZSSZ builds with a non-empty callback. Afterwards the flag is cleared, which
     * switches onResume and rebuildTunnel to their normal behaviour, and onBackPressed moves this
     * task back so the caller comes forward.
     */
    private void callBackZSSZ(boolean success) {
        log.i("callBackZSSZ:" + success);
        if (!(GlobalApp.isOemZSSZ())) {
            return;
        }

        String zsszUri = zSSZCallBack;
        if (TextUtils.isEmpty(zsszUri)) {
            return;
        }

        // The int is appended as a digit: "...&errcode=" becomes "...&errcode=0" on success and
        // "...&errcode=3" on failure. The link is opened only if some activity can handle it.
        if (success) {
            zsszUri += 0;
        } else {
            zsszUri += 3;
        }
        log.i("zsszUriCallBack:" + zsszUri);
        Uri uri = Uri.parse(zsszUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        zSSZWayFlag = false;
        onBackPressed();
    }

    /**
     * 通知钉钉应用VPN成功或失败
     */
    private void callbackDingtalk(boolean success) {
        // Only for builds where isOemDingDing is true and the launch extras hold url_callback:
        // "200" is appended on success and "10001" on failure, the result is URL-encoded into the
        // jump link, and that link opens only if an activity resolves it.
        if (!GlobalApp.isOemDingDing())
            return;

        Intent intent = getIntent();
        if (intent == null)
            return;

        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;

        String urlCallbackPrefix = bundle.getString("url_callback", "");
        if (TextUtils.isEmpty(urlCallbackPrefix))
            return;

        String urlCallback;
        if (success) {
            urlCallback = urlCallbackPrefix + "200";
        } else {
            urlCallback = urlCallbackPrefix + "10001";
        }

        log.d("DingDing callback url is " + urlCallback);
        Intent dingdingIntent = new Intent(Intent.ACTION_VIEW);
        String jumpUrl = "dingtalk://dingtalkclient/page/link?url=" + URLEncoder.encode(urlCallback);
        log.d("DingDing jumpUrl is " + jumpUrl);
        dingdingIntent.setData(Uri.parse(jumpUrl));
        dingdingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (dingdingIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(dingdingIntent);
        }
    }

    public void appStoreInit() {
        AppStoreFragment.initStoreList(this, new AppStoreThread.IAppStoreThread() {
            @Override
            public void TaskAppStatusSuccess(Boolean showRedPot) {
                log.i("TaskAppStatusSuccess showRedPot is " + showRedPot);
                RedPotVisible(showRedPot);
            }

            @Override
            public void TaskAppListSuccess() {
            }
        });
    }

    /**
     * A missing state extra defaults to 3, so it counts as a failure; states other than 2 and 3
     * trigger no callback.
     */
    class NcStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 状态 2:已连接 3:已断开
            final int status = intent.getIntExtra("com.secure.sportal.sdk.vpn.MSG_EXTRA_STATE", 3);
            final int errcode = intent.getIntExtra("com.secure.sportal.sdk.vpn.MSG_EXTRA_ERRCODE", -1);
            log.i("NcStatusReceiver action " + intent.getAction() + ", status " + status + ", errcode " + errcode);

            // 通知钉钉应用VPN成功或失败
            if (GlobalApp.isOemDingDing()) {
                // Posted through handler so it runs on the main thread 1 s later and is dropped if
                // onDestroy runs first.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (status == 2) {
                            callbackDingtalk(true);
                        } else if (status == 3) {
                            callbackDingtalk(false);
                        }
                    }
                };
                handler.postDelayed(r, 1000);
            }

            if (GlobalApp.isOemZSSZ()) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // callBackZSSZ clears zSSZWayFlag before onTabPageSwitched(2) runs, so the
                        // page then behaves like a normal launch.
                        if (status == 2) {
                            GlobalApp.setZSSZSuccessFlag(true);
                            //通知隧道连接成功
                            callBackZSSZ(true);
                            onTabPageSwitched(2);
                        } else if (status == 3) {
                            // 通知失败的回调
                            callBackZSSZ(false);
                        }
                    }
                };
                handler.postDelayed(r, 500);
            }
        }
    }

    private void fingerprintAuthPopup() {
        // The extra token is encrypted with KeystoreUtil when non-empty and written back every
        // time, so a login without a token overwrites an older one with the empty string. The
        // prompt needs a token, the first-time tag, fingerprint not yet enabled,
        // fingerprintSupport from the extras and usable hardware; the tag is cleared before
        // prompting, so it appears only once.
        String enc_extra_token = PublicData.userDataRsp.extra_token;
        if (!enc_extra_token.isEmpty()) {
            KeystoreUtil aes = KeystoreUtil.getInstance(getApplicationContext());
            enc_extra_token = aes.encrypt(enc_extra_token);
        }
        boolean fingerprintOpen = getSharedPreferences(GlobalApp.SharedPreferencesNAME, MODE_PRIVATE).getBoolean("fingerprintOpen", false);
        // 如果是首次登录APP，则显示默认值true；登录成功后再置为false
        boolean fingerprintTag = getSharedPreferences(GlobalApp.SharedPreferencesNAME, MODE_PRIVATE).getBoolean("fingerprintTag", true);
        getSharedPreferences(GlobalApp.SharedPreferencesNAME, MODE_PRIVATE).edit().putString("extra_token", enc_extra_token).apply();
        // 服务器支持指纹认证 && 客户端硬件支持指纹认证 && 客户端还从未开启过指纹 && 用户首次登录 ，则弹框提示用户
        if (!enc_extra_token.isEmpty() && fingerprintTag && !fingerprintOpen && fingerprintSupport && BiometricUtil.isHardwareEnable(this)) {
            // 置第一次标志为false
            getSharedPreferences(GlobalApp.SharedPreferencesNAME, MODE_PRIVATE).edit().putBoolean("fingerprintTag", false).apply();
            // 显示提示信息，用户选择是否开启指纹认证
            SPPopupMsgBox.msgbox(MainPageActivity.this, getResources().getText(R.string.point_title), getResources().getText(R.string.fingerprint_enable_messsage), new SPPopupClosedListener() {
                public void onDismissPositive(DialogInterface dialog) {
                    // With a registered fingerprint a successful scan stores fingerprintOpen and
                    // refreshes the settings row; otherwise a box only tells the user to enrol a
                    // fingerprint first.
                    if (BiometricUtil.isRegisteredFingerprint(getApplicationContext())) {
                        FingerDialogFragment fragment = new FingerDialogFragment();
                        fragment.setDialogTitle(getText(R.string.fingerprint_enable_title));
                        fragment.setCallback(new FingerDialogFragment.IFingerprintCallback(){
                            @Override
                            public void fingerAuthSuccess() {
                                getSharedPreferences(GlobalApp.SharedPreferencesNAME, MODE_PRIVATE).edit().putBoolean("fingerprintOpen", true).apply();
                                refreshFingerprintRow();
                            }
                        });
                        fragment.show(getSupportFragmentManager(), "tag");
                    } else {
                        // 显示提示信息，请先录入指纹
                        SPPopupMsgBox.popup(MainPageActivity.this, getText(R.string.point_title), getText(R.string.fingerprint_enable_tip), new SPPopupClosedListener() {
                            @Override
                            public void onDismissPositive(DialogInterface dialog) {
                                super.onDismissPositive(dialog);
                            }
                        }, getText(R.string.button_confirm));
                    }
                }
            }, getResources().getText(R.string.fingerprint_enable_now), getText(R.string.fingerprint_enable_delay), null);
        }
    }

    // 用户数据到达或开启指纹后，刷新“更多”页的指纹开关
    private void refreshFingerprintRow() {
        // Skipped until the about fragment exists and its view has been created.
        if (AbsFragment.getAboutFrag() != null && AbsFragment.getAboutFrag().getView() != null) {
            AbsFragment.getAboutFrag().showFingerprintRow();
        }
    }

    private void parseZSSZUri(Uri data) {
        // The query is stripped from the logged URI so the param, token and seq values are not
        // written to the log.
        log.i("call by YueZhengTong App, call uri is " + data.buildUpon().clearQuery().build().toString());
        String paramBase64 = data.getQueryParameter("param");
        if (TextUtils.isEmpty(paramBase64)) {
            log.i("param is null");
            return;
        }
        String vpnUrlDecode;
        String token;
        String backwardUrl = null;
        try {
            // param is Base64 (no wrap) JSON whose vpnUrl is URL-decoded as UTF-8, while token and
            // seq come from the URI's own query. Bad Base64 or a missing vpnUrl returns silently,
            // with no portal request and no callback.
            JSONObject jsParam = new JSONObject(new String(Base64.decode(paramBase64, Base64.NO_WRAP)));
            String vpnUrl = jsParam.getString("vpnUrl");
            vpnUrlDecode = URLDecoder.decode(vpnUrl, StandardCharsets.UTF_8.name());
            token = data.getQueryParameter("token");
            backwardUrl = data.getQueryParameter("seq");
        } catch (UnsupportedEncodingException e) {
            log.d("uri error:" + e.toString());
            return;
        } catch (JSONException | IllegalArgumentException e) {
            return;
        }

        if (vpnUrlDecode.startsWith("https://")) {
            vpnUrlDecode = vpnUrlDecode.substring(8);
        }
        if (vpnUrlDecode.startsWith("http://")) {
            vpnUrlDecode = vpnUrlDecode.substring(7);
        }
        if (vpnUrlDecode.indexOf('/') >= 0) {
            vpnUrlDecode = vpnUrlDecode.substring(0, vpnUrlDecode.indexOf('/')); // no path after host:port
        }
        log.i("gateway:" + vpnUrlDecode);
        // the port follows the last colon outside brackets: [::1]:443, but [::1] has none
        int index = vpnUrlDecode.lastIndexOf(":") > vpnUrlDecode.lastIndexOf("]") ? vpnUrlDecode.lastIndexOf(":") : -1;
        String address;
        String port = "443";
        if (index > 0) {
            address = vpnUrlDecode.substring(0, index);
            port = vpnUrlDecode.substring(index + 1);
        } else {
            address = vpnUrlDecode;
        }
        loginAddress = address;
        loginPort = port;
        loginVpnToken = token;

        zSSZCallBack = data.getHost() + String.format("://jsapi/requst3rdapp_result?&seq=%s&errcode=", backwardUrl);
        log.d("uri zssz:" + zSSZCallBack);

        // 后续调用登录接口
        mainPagePortal();
    }

    private void mainPagePortal() {
        log.d("getPoral begin...");
        // The reply arrives as PORTAL_SUCCESS or PORTAL_FAIL; success leads on to mainPageLogin.
        new PortalThread(handler, MessageFlag.PORTAL_SUCCESS, MessageFlag.PORTAL_FAIL, loginAddress,
                Integer.parseInt(loginPort)).start();
    }

    // OEM 登录账号
    private void mainPageLogin() {
        // The login uses fixed values with an empty password, and the external token goes in
        // zsszCode; the reply arrives as LOGIN_SUCCESS or LOGIN_FAIL.
        LoginRequest loginRequest = new LoginRequest();
        String ip = "127.0.0.1";
        loginRequest.setIpaddr(ip);
        loginRequest.setInterface_port("client");
        loginRequest.setAccessm(1);
        loginRequest.setLogin_desc("Mobile Client");
        loginRequest.setListAuther_id(3);
        loginRequest.setAuther_id(3);
        loginRequest.setAuther_type(26);
        loginRequest.setAuther_name("企业微信");
        loginRequest.setUsertype(2);
        loginRequest.zsszCode = loginVpnToken;
        loginRequest.setPassword("");
        loginRequest.setCertpath("");
        loginRequest.setVpn_ip(loginAddress);
        loginRequest.qrcode_flag = 0;

        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setType(26);
        loginInfo.setHost(loginAddress);
        loginInfo.setPort(Integer.parseInt(loginPort));
        loginInfo.set_save_gatway(0);
        loginInfo.set_auto_connect(0);
        loginInfo.setCerts_type(1);
        loginInfo.set_auto_login(0);
        loginInfo.set_save_pwd(1);
        loginInfo.setIs_cert_use_pwd(0);
        loginInfo.setServername("企业微信");
        loginInfo.setAdd_time(TimeFormat.GetDateTime());
        loginInfo.setVpnaddrMask(0);
        // Published before the login thread starts so loadMainUI can take it from PublicData.
        PublicData.trustLoginInfo = loginInfo;

        new LoginThread(handler, MessageFlag.LOGIN_SUCCESS, MessageFlag.LOGIN_FAIL, loginAddress,
                Integer.parseInt(loginPort), loginRequest).start();
    }


    private void loadMainUI() {
        // Runs only on the URI path after a successful login and repeats the session setup of
        // onCreate's other branch, apart from download recovery, the app store service, the device
        // manager, the OEM tab changes and the delayed wait dialog.
        trustLoginInfo = PublicData.trustLoginInfo;
        userData = PublicData.userData;
        ((GlobalApp)getApplication()).setRuntimeData(userData, trustLoginInfo);

        PublicData.isNeedRefresh = true;
        createDialog();
        initParams();

        // 判断图是否需要重新加载
        getServiceImageConfigFile();

        // 获取AppStore数据
        appStoreInit();

        AbsFragment.onLoad(true, this);

        // 获取/下载注入js代码
        if (userData != null) {

            String ip = userData.getIp();
            String host = NetUtil.isValidIPv6(ip) ? NetUtil.toIPv6format(ip) : ip;
            String url = "https://" + host + ":" + userData.getPort() + "/fw/down.php?type=sso-js";
            HttpsRequestUtils.getSsoInjectScript(url);

            // 获取用户数据
            initUserData();

            GlobalApp.login_data.username = userData.getMainUser();
        }
        VpnTools.startJobScheduler(getApplicationContext());
        setLoginTime();
        // Starts on page 0; the tunnel receiver moves ZSSZ builds to page 2 once the tunnel
        // reports connected.
        onTabPageSwitched(0);
    }

    /**
     * A positive expired_in value is shown between two text resources in a dialog whose button
     * only closes it; zero or less shows nothing, and a missing reply gives the connection error
     * box.
     */
    private void expiredAccount() {
        log.i("[login][getsuerdata] Get userdata operation done. start show the account expired time");

        if (PublicData.userDataRsp != null) {
            if (PublicData.userDataRsp.getExpired_in() > 0) {
                // 显示账号过期时间，提示用户确认
                log.i("account expired time need show, need to confirm");
                closeWaitting();
                AlertDialog dialog = new AlertDialog.Builder(MainPageActivity.this).create();
                dialog.setTitle(getResources().getText(R.string.point_title));
                dialog.setMessage(getResources().getText(R.string.expired_account) + " " + PublicData.userDataRsp.getExpired_in() + " " + getResources().getText(R.string.expired_account_suffix));
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getText(R.string.button_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

        } else {
            log.e("[login][getuserdata] Get userdata request failed, connect timeout");
            onTabPageSwitched(-1);
            closeWaitting();
            // 显示错误信息，并退出程序
            showServerListError(getResources().getText(R.string.user_data_server_list_fail), -1);
        }
    }

}
