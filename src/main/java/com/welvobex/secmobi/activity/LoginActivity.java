/*
 * Runs the gateway login screen. It turns the portal's list of authentication servers into a
 * selectable list and reshapes the form for the chosen server's sub-type. Each attempt goes to a
 * worker thread (LoginThread, the certificate threads, SubAuthThread or the SMS threads), and
 * every one of them reports back through the single handler field. The fields server,
 * loginRequest, loginResponse and mainAuthMask carry state between steps: a successful main login
 * clears mainAuthMask, so the next runLogin sends a sub-authentication that reuses the ticket in
 * loginResponse. Rows saved in LoginInfoDB prefill the form and can trigger a delayed auto-login.
 * Beside that, the screen handles SMS or mail codes with a countdown, certificate files and
 * hardware PINs, QR and token-app logins, the repeat-session choice, password change,
 * administrator approval polling and OEM deep links, and it ends by opening the main page.
 */
package com.welvobex.secmobi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.esg.common.base.log;
import com.esg.common.utils.BiometricUtil;
import com.esg.common.utils.KeystoreUtil;
import com.esg.common.utils.ViewUtil;
import com.esg.common.view.FingerDialogFragment;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.secmobi.model.MqttService;
import com.welvobex.secmobi.utils.Language;
import com.welvobex.secmobi.view.ImageOrTextView;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.action.CertificateThread;
import com.welvobex.sslvpn.development.activity.ApplyCertActivity;
import com.welvobex.sslvpn.development.activity.HelpActivity;
import com.welvobex.sslvpn.development.activity.HistoryActivity;
import com.welvobex.sslvpn.development.activity.SlidingLayout;
import com.welvobex.sslvpn.development.model.AuthServer;
import com.welvobex.sslvpn.development.model.CertInfo;
import com.welvobex.sslvpn.development.model.GetPortal;
import com.welvobex.sslvpn.development.model.LoginChoice;
import com.welvobex.sslvpn.development.model.LoginInfo;
import com.welvobex.sslvpn.development.model.LoginRequest;
import com.welvobex.sslvpn.development.model.LoginResponse;
import com.welvobex.sslvpn.development.model.LogoutReqRsp;
import com.welvobex.sslvpn.development.model.PasswdPolicyClass;
import com.welvobex.sslvpn.development.model.SmsSend;
import com.welvobex.sslvpn.development.model.SmsValidation;
import com.welvobex.sslvpn.development.model.SubAuth;
import com.welvobex.sslvpn.development.model.UpdatePassword;
import com.welvobex.sslvpn.development.services.CertsDB;
import com.welvobex.sslvpn.development.services.LoginInfoDB;
import com.welvobex.sslvpn.development.thread.CertificateLoginThread;
import com.welvobex.sslvpn.development.thread.CertificateSubLoginThread;
import com.welvobex.sslvpn.development.thread.LoginChoiceThread;
import com.welvobex.sslvpn.development.thread.LoginThread;
import com.welvobex.sslvpn.development.thread.LogoutThread;
import com.welvobex.sslvpn.development.thread.SmsAuzThread;
import com.welvobex.sslvpn.development.thread.SmsSendThread;
import com.welvobex.sslvpn.development.thread.SmsValidationThread;
import com.welvobex.sslvpn.development.thread.SubAuthThread;
import com.welvobex.sslvpn.development.thread.UpdatePasswordThread;
import com.welvobex.sslvpn.development.tool.MessageFlag;
import com.welvobex.sslvpn.development.tool.AlertAndToast;
import com.welvobex.sslvpn.development.tool.Constants;
import com.welvobex.sslvpn.development.tool.CredentialType;
import com.welvobex.sslvpn.development.tool.MsgSacTag;
import com.welvobex.sslvpn.development.tool.NetWorkInfo;
import com.welvobex.sslvpn.development.tool.Notice;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.welvobex.sslvpn.development.tool.TimeFormat;
import com.welvobex.sslvpn.development.tool.UserData;
import com.welvobex.sslvpn.development.tool.XmlOperate;
import com.welvobex.sslvpn.development.utils.Util;
import com.secure.comm.entry.SPX509Info;
import com.secure.comm.utils.SPDeviceUtil;
import com.secure.comm.utils.SPNetUtil;
import com.secure.comm.utils.SPRunnable;
import com.secure.comm.utils.SPStringUtil;
import com.secure.comm.view.SPPopupClosedListener;
import com.secure.comm.view.SPPopupMsgBox;
import com.secure.sportal.entry.SPAuthQRCodeInfo;
import com.secure.sportal.entry.SPMsgRsp;
import com.secure.sportal.gateway.GatewayBrokerSAC;
import com.secure.sportal.sdk.LibSecIDSDKLite;
import com.secure.sportal.sdk.SPVPNTool;
import com.secure.sportal.sdk.auth.SPAuthViewKit;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose onClick serves the plain buttons registered in onCreate, while other widgets get
 * anonymous listeners. Worker threads report only through the handler field, and the QR AsyncTasks
 * report in onPostExecute. State changes after a request therefore happen on the main thread,
 * except for the certificate lookup in showTFCertInfo, which runs on its own thread and hands back
 * through runOnUiThread.
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

    private LinearLayout back;
    private LinearLayout linearAuthList;
    private LinearLayout linearType;
    private LinearLayout linearCertPath;
    private LinearLayout linearUser;
    private LinearLayout linearPassword;
    private LinearLayout linearCommand;
    private LinearLayout linearPhoneNumber;
    private LinearLayout linearRandomNumber;
    private LinearLayout linearIsSaveInfo;

    private LinearLayout qr_login_switch;
    private LinearLayout login_view_top;
    private LinearLayout login_view_bottom;
    private LinearLayout quick_login_img;
    private TextView get_totp;
    private TextView secid_auth_totp;
    private TextView download_secid_tv;
    private TextView switch_tv;
    private ImageView switch_img;

    private EditText login_ip;
    private EditText login_cert_path;
    private EditText user_name;
    private EditText password;
    private EditText login_command;
    private EditText login_phone;

    private CheckBox autoLoginCBox = null;
    private CheckBox savePasswdCBox = null;

    private EditText login_type;
    private TextView login_auth;

    private Button login_button;
    private Button return_button;

    private ListView loginTypeList;

    /**
     * Portal description for the gateway, taken from PublicData.portal or from the launching
     * intent. It supplies the server list, the password policy, the certificate and fingerprint
     * flags and the hardware-key container settings read throughout the class.
     */
    private GetPortal portal = null;
    private UserData userData = null;
    /**
     * Currently selected authentication server. setLoginInfo, judgeEditTextContent, initControls
     * and the request builders all read its sub-type and ids. It is reassigned by list clicks, by
     * the HistoryActivity result, by setSubAuthPortal, by the deep-link loops and by the one-step
     * radio buttons.
     */
    private AuthServer server = null;
    /**
     * Saved credential row matching the selected server, looked up by alias host, port, sub-name,
     * sub-type and credential type. It may be null when nothing was saved. initLoginInfo reads its
     * save flag and stored values, and saveLoginInfo rewrites it after each successful step.
     */
    private LoginInfo loginInfo = null;
    /**
     * Row found by host and port in onCreate. Its auto_connect value decides whether isAutoLogin
     * posts AUTO_LOGIN, and its save_pwd and auto_connect values are copied onto every row that
     * saveLoginInfo writes.
     */
    private LoginInfo mLastLoginInfo = null;
    /**
     * Row saved by the main login (saveLoginInfo with create set to true). gotoMenuActivity hands
     * it to the main page as trustLoginInfo. Sub-auth saves pass create set to false and leave it
     * alone.
     */
    private LoginInfo trustLoginInfo = null;
    /**
     * Request for the main login. setLoginInfo rebuilds it from the current fields on every
     * runLogin; QR, hardware-key, deep-link and fingerprint data are then added onto that fresh
     * object before loginToServer sends it.
     */
    private LoginRequest loginRequest = null;
    /**
     * Latest server answer. Its ticket feeds sub-authentication, SMS sending, the repeat-login
     * choice, password change and logout, so it must be set by a successful main login before any
     * of those run.
     */
    private LoginResponse loginResponse = null;
    /**
     * Answer that was current before the last sub-auth response replaced it. It is restored after
     * a failed sub-auth, after returning from ChangePassActivity and on UPDATE_PASSWORD_SUCCESS,
     * so retries use the earlier step's ticket.
     */
    private LoginResponse loginOldResponse = null;
    private LoginChoice loginChoice = null;

    /**
     * Certificate handshake thread. It is replaced on each certificate attempt and reports through
     * the SSL_CERT message with a socket or an exception code.
     */
    private CertificateThread ct1 = null;

    private CertificateThread ct2 = null;
    private LoginThread lt = null;
    private CertificateLoginThread clt = null;
    private SubAuthThread sat = null;
    private SmsValidationThread svt = null;
    private UpdatePasswordThread upt = null;

    /**
     * Static databases shared across instances: certsDB keeps certificate file names and their
     * passwords, and loginInfoDB keeps saved logins per host, port and server.
     */
    private static CertsDB certsDB;
    private static LoginInfoDB loginInfoDB;

    private SlidingLayout slidingLayout;

    private PasswdPolicyClass passwdPolicy = null;

    private String cert_filename;
    private AlertDialog mAuzDialog;
    private String mClientIp;

    /**
     * Static flag set true after a main-auth attempt and false after a sub-auth attempt. On
     * LOGIN_SUCCESS the handler uses it to disable or enable the auth-server selector.
     */
    static public boolean hide = false;

    private ImageView pass_eye = null;

    private TextView mTFCertInfoText = null;

    private ImageOrTextView navigate_authtype = null;
    private ImageOrTextView navigate_user = null;
    private ImageOrTextView navigate_pass = null;
    private ImageOrTextView navigate_phone = null;
    private ImageOrTextView navigate_code = null;
    private ImageOrTextView navigate_otp = null;

    private EditText rand_pass = null;
    private TextView tv_bjca_chguser = null;

    private RadioGroup rgOtpSms = null;
    private RadioButton rbOTP = null;
    private RadioButton rbSMS = null;
    private TextView tvSendCode = null;

    private Bitmap btpBg = null;

    /**
     * Substring searched for in the certificate thread's "info" text. If it is present, the user
     * is asked to re-enter the certificate password; any other failure only shows an
     * invalid-certificate alert.
     */
    private String CERTPASSWDERROR = "wrong password";

    /**
     * Header and footer views wrapped around the auth list. headMask and footMask record whether
     * they are currently attached, so initLoginTypeList can remove them before adding them again
     * and repeated rebuilds do not stack extra headers and footers.
     */
    private LinearLayout footView = null;
    private LinearLayout headView = null;
    private boolean footMask = false;
    private boolean headMask = false;

    /**
     * True while the next runLogin is the main login. loginSuccess sets it false after a
     * successful main step, so the following runLogin goes to subAuth. Error paths,
     * GIVEUP_REPEAT_LOGIN and the one-step buttons set it back to true.
     */
    private boolean mainAuthMask = true;

    private static final int JUMPMASK = 1;

    /**
     * Values compared with AuthServer.getSubType() and with the one_step_type field. They are not
     * contiguous: 17 is declared after 22, and 23 has no constant.
     */
    private static final int AUTH_PROTOCOL_LOCAL = 0;
    private static final int AUTH_PROTOCOL_RADIUS = 1;
    private static final int AUTH_PROTOCOL_LDAP = 2;
    private static final int AUTH_PROTOCOL_AD = 3;
    private static final int AUTH_PROTOCOL_OCSP = 4;
    private static final int AUTH_PROTOCOL_CERT = 5;
    private static final int AUTH_PROTOCOL_FINGER = 6;
    private static final int AUTH_PROTOCOL_POP3 = 7;
    private static final int AUTH_PROTOCOL_SMTP = 8;
    private static final int AUTH_PROTOCOL_SMS = 9;
    private static final int AUTH_PROTOCOL_HTTP = 10;
    private static final int AUTH_PROTOCOL_DB = 11;
    private static final int AUTH_PROTOCOL_OTP = 12;
    private static final int AUTH_PROTOCOL_CERTPWD = 13;
    private static final int AUTH_PROTOCOL_MAIL = 14;
    private static final int AUTH_PROTOCOL_LANXIN = 15;
    private static final int AUTH_PROTOCOL_SECID = 16;
    private static final int AUTH_PROTOCOL_QRCODE = 18;
    private static final int AUTH_PROTOCOL_CERT_SIGN = 19;
    private static final int AUTH_PROTOCOL_ZSHOTP = 20;
    private static final int AUTH_PROTOCOL_DINGTALK = 21;
    private static final int AUTH_PROTOCOL_BJCA = 22;
    private static final int AUTH_PROTOCOL_IMAP = 17;

    private static final int AUTH_PROTOCOL_BONC = 24;
    private static final int AUTH_PROTOCOL_RAIDUS_CHALLENGE = 25;

    private static final int AUTH_PROTOCOL_QIYEWEIXIN = 26;
    /**
     * Values of AuthServer.getAuthTransFlag(). With 0 the user types both name and password, with
     * 1 the server supplies the name, and with 2 it supplies both; initLoginInfo fills and locks
     * fields accordingly.
     */
    private static final int NOTRANS = 0;
    private static final int TRANSNAME = 1;
    private static final int TRANSNAMEPASS = 2;

    /**
     * Seconds left on the send-code countdown. It is reset to 60 when a code is requested and
     * decremented once per SMS_TIMER_UPDATE message; setting it to 0 ends the countdown on the
     * next tick.
     */
    private int mSmsWaitTimer = 60;

    /**
     * Sub-auth result code that, only when GlobalApp.isOemZsh() is true, makes subAuthSuccess
     * rebuild the full server list and return to the first login step.
     */
    private static final int OEM_ZSH_SMS_AUTH_ERROR = 33555959;

    /**
     * QR data fetched by QRGETAT. When QRCHECKAT sees status 200 it replaces this with the checked
     * info, whose uid and token become the login name and password in runLogin(true).
     */
    private SPAuthQRCodeInfo codeInfo = null;
    private Context mContext = null;

    /**
     * Request codes and result extra keys. RESPONSE_TOTP_TOKEN and RESPONSE_SECID_USERNAME are
     * read in the result branch that accepts a token, and REQUEST_CODE_BJCA_REGISTER marks the
     * activity started by reflection, whose result is ignored.
     */
    public static final int REQUEST_CODE_BJCA_REGISTER = 4032;
    public static final int REQUEST_CODE_QR_AUTH = 84031;
    private static final String REQUEST_QR_AUTH = "qr_auth";
    public static final String RESPONSE_QR_INFO = "qr_info";
    private static final String RESPONSE_SECID_QR_DATA = "secid_qr_data";
    public static final String RESPONSE_SECID_USERNAME = "secid_username";
    public static final String RESPONSE_TOTP_TOKEN = "totp_token";
    private static final String SDK_REQUEST = "requset";

    /**
     * When true, a token received in onActivityResult submits the login at once instead of waiting
     * for the button. Every token result resets it to false, so it only lasts for one result.
     */
    private boolean totpAutoCommit = false;

    /**
     * HTML summary of the hardware certificate built by showTFCertInfo. gotoMenuActivity passes it
     * to the main page as cert_info, and initLoginInfo clears it when the form is reset.
     */
    private StringBuilder certinfo_sb = null;

    /**
     * Package of the installed token app, filled by checkIdStatus. An empty value makes
     * quick_login and call360ID offer a download instead of calling the SDK. It is never cleared
     * once set.
     */
    private String secid_pkg_name = "";
    private String service_url = "";
    /**
     * Values read from the launch URI by loginDingDing. loginToServer copies dingding_code and
     * service_url into the request, and enterMain passes url_callback to the main page.
     */
    private String dingding_code = "";
    private String url_callback = "";

    /**
     * Optional "pin" extra from the launching intent. If it is non-empty, showTFCertInfo uses it
     * instead of GlobalApp.PIN_CODE.
     */
    private String pin_code = "";

    /**
     * Values read from the launch URI by loginZSSZ: the token goes into the request's zsszCode,
     * and the callback is passed to the main page.
     */
    private String zssz_vpn_token = "";
    private String zssz_start = "";
    private String zsszUriCallBack = "";

    /**
     * Certificate details written by the worker thread in showTFCertInfo and read back on the UI
     * thread by the runnable that thread posts.
     */
    SPX509Info xinfo = null;

    /**
     * Static PIN kept after PinCodeActivity returns one. initLoginInfo checks it so that, in the
     * isOemMaipu branch, the PIN screen is not shown again once a PIN is stored.
     */
    private static String getPinCode = "";

    public static String getGetPinCode() {
        return getPinCode;
    }

    public static void setGetPinCode(String getPinCode) {
        LoginActivity.getPinCode = getPinCode;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the locale chosen by Language.setLocale, so every resource
        // string on this screen resolves in that language.
        super.attachBaseContext(Language.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");
        // Application context kept for QRGETAT, which looks up error text with it from a
        // background-task callback.
        mContext = getApplicationContext();
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        // Pans the window instead of resizing it when the keyboard opens, so the form layout keeps
        // its size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View contentView = findViewById(R.id.activity_login_layout);

        slidingLayout = findViewById(R.id.login_slidingLayout);
        contentView.setClickable(true);
        // The content view is made clickable and registered with the sliding layout so swipes on
        // it can slide the auth list in and out.
        slidingLayout.setScrollEvent(contentView);
        mTFCertInfoText = findViewById(R.id.login_key_cert_info_text);
        mTFCertInfoText.setVisibility(View.GONE);
        navigate_authtype = findViewById(R.id.navigate_authtype);
        navigate_user = findViewById(R.id.navigate_user);
        navigate_pass = findViewById(R.id.navigate_pass);
        navigate_phone = findViewById(R.id.navigate_phone);
        navigate_code = findViewById(R.id.navigate_smscode);
        navigate_otp = findViewById(R.id.img_tv_otp);
        rand_pass = findViewById(R.id.login_random_number);
        tv_bjca_chguser = findViewById(R.id.tv_bjca_user);
        // Starts the activity named by the string through reflection. If that class is not in the
        // build, the ClassNotFoundException is only printed and nothing opens.
        tv_bjca_chguser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Class c = Class.forName("bjca.BjcaActivity");
                    Intent intent = new Intent(LoginActivity.this, c);
                    startActivityForResult(intent, REQUEST_CODE_BJCA_REGISTER);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });


        // The portal comes from PublicData when an earlier screen set it; otherwise it is read
        // from the intent and stored in PublicData, so later instances reuse it.
        if (null == PublicData.portal) {
            log.d("init PublicData.portal");
            Bundle bundle = this.getIntent().getExtras();
            if (bundle == null) {
                finish();
            }
            portal = (GetPortal) bundle.getSerializable("portal");
            if (null == portal) {
                log.e("portal is null");
                finish();
            } else {
                PublicData.portal = portal;
            }
        } else {
            portal = PublicData.portal;
        }

        // Same rule for userData: PublicData first, then the intent extra, with the value cached
        // back into PublicData.
        if (null == PublicData.userData) {
            log.d("init PublicData.userData");
            Bundle bundle = this.getIntent().getExtras();
            if (bundle == null) {
                finish();
            }
            userData = (UserData) bundle.getSerializable("userData");
            if (null == userData) {
                log.e("userData is null");
                finish();
            } else {
                PublicData.userData = userData;
            }
        } else {
            userData = PublicData.userData;
        }

        log.i("port is " + userData.getPort());

        // The password policy is copied onto userData so screens that receive userData, such as
        // ChangePassActivity, see the same policy.
        passwdPolicy = portal.getPasswdPolicy();
        userData.setPasswdPolicy(passwdPolicy);
        // Each visit starts with no recorded login users; loginSuccess and subAuthSuccess append
        // to this list again when the server asks for a password change.
        if (null != userData.getLstLoginUserInfo()) {
            log.d("LoginActivity clean lstLoginUserInfo");
            userData.getLstLoginUserInfo().clear();
            userData.setLstLoginUserInfo(null);
        }

        pin_code = getIntent().getStringExtra("pin");

        // Saved rows are keyed by GlobalApp.alias_ip rather than the resolved IP, so every lookup
        // and save in this class uses the alias together with userData's port.
        loginInfoDB = LoginInfoDB.getInstance(this);
        mLastLoginInfo = loginInfoDB.findByHostAndPort(GlobalApp.alias_ip, userData.getPort(),
                JUMPMASK);

        linearAuthList = findViewById(R.id.linear_auth_list);
        linearType = findViewById(R.id.linear_type);
        linearCertPath = findViewById(R.id.linear_cert_path);
        linearUser = findViewById(R.id.linear_user);
        linearPassword = findViewById(R.id.linear_password);
        linearCommand = findViewById(R.id.linear_command);
        linearRandomNumber = findViewById(R.id.linear_random_number);
        linearPhoneNumber = findViewById(R.id.linear_phone_number);
        mSmsTimerTxt = findViewById(R.id.sms_timer_txt);
        mSmsSendIcon = findViewById(R.id.login_sendsms_Button);
        linearIsSaveInfo = findViewById(R.id.linear_isSave_info);
        linearIsSaveInfo.setVisibility(View.GONE);

        qr_login_switch = findViewById(R.id.qr_switch);
        login_view_bottom = findViewById(R.id.login_view_bottom);
        login_view_top = findViewById(R.id.login_view_top);

        autoLoginCBox = findViewById(R.id.auto_login);
        savePasswdCBox = findViewById(R.id.save_pasword);

        login_ip = findViewById(R.id.login_ip);
        login_cert_path = findViewById(R.id.login_cert_path);
        login_type = findViewById(R.id.login_type);
        login_auth = findViewById(R.id.login_auth);
        user_name = findViewById(R.id.login_user);
        password = findViewById(R.id.login_password);
        switch_tv = findViewById(R.id.switch_tv);
        switch_img = findViewById(R.id.switch_img);
        download_secid_tv = findViewById(R.id.download_secid_tv);
        quick_login_img = findViewById(R.id.quick_login_img);
        get_totp = findViewById(R.id.totp_quick_get);
        secid_auth_totp = findViewById(R.id.secid_pass_img);

        pass_eye = findViewById(R.id.pass_eye);
        pass_eye.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current input type decides the toggle: if the password is not already in
                // visible mode it becomes visible, and the other way round.
                boolean visible = password
                        .getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // With auto-login active for this server the field is forced back to masked and a
                // hint toast is shown, so the eye never reveals a password that the auto-login
                // uses.
                visible = getAutoLoginFlag(0) ? false : visible;
                if (getAutoLoginFlag(0)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.auto_eye_pass_hint), Toast.LENGTH_SHORT).show();
                }
                setPassVisible(visible);
            }
        });

        // The four focus listeners ignore hasFocus: on any focus change of a field, that field's
        // row gets the selected background and its partner row the normal one.
        user_name.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                linearUser.setBackgroundResource(R.drawable.login_selector_selected);
                linearPassword.setBackgroundResource(R.drawable.login_selector);
            }
        });

        password.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                linearUser.setBackgroundResource(R.drawable.login_selector);
                linearPassword.setBackgroundResource(R.drawable.login_selector_selected);
            }
        });

        findViewById(R.id.login_phone_number)
                .setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        linearPhoneNumber.setBackgroundResource(R.drawable.login_selector_selected);
                        linearRandomNumber.setBackgroundResource(R.drawable.login_selector);
                    }
                });

        findViewById(R.id.login_random_number)
                .setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        linearPhoneNumber.setBackgroundResource(R.drawable.login_selector);
                        linearRandomNumber.setBackgroundResource(R.drawable.login_selector_selected);
                    }
                });

        login_command = findViewById(R.id.login_command);
        login_phone = findViewById(R.id.login_phone_number);
        login_button = findViewById(R.id.login_button);
        return_button = findViewById(R.id.return_button);

        qr_login_switch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between the credential form (top) and the QR view (bottom) by checking
                // which of the two is currently visible.
                if (login_view_top.getVisibility() == View.VISIBLE) {
                    qr_view_switch(true);
                } else if (login_view_bottom.getVisibility() == View.VISIBLE) {
                    qr_view_switch(false);
                }
            }
        });

        quick_login_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                log.d("login_view_bottom click");

                // Fetches QR data in the background; on success QRGETAT calls quick_login, which
                // hands the QR data to the token app.
                new QRGETAT().execute("");
            }
        });

        get_totp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the token SDK to generate a token, using an empty host and port 443 as
                // fixed arguments.
                LibSecIDSDKLite.generateToken(LoginActivity.this, "", 443, "",true);
            }
        });

        secid_auth_totp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                call360ID();
            }
        });


        download_secid_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download page for the token app: in the isOemCEIC branch it is built from the
                // domain, otherwise from the IP, with userData's port and the sectoken.php path,
                // and it opens in a browser through ACTION_VIEW.
                String url = "";
                if (GlobalApp.isOemCEIC()) {
                    url = "https://" + userData.getDomain() + ":" + userData.getPort()
                            + "/sectoken.php";
                } else {
                    url = "https://" + userData.getIp() + ":" + userData.getPort()
                            + "/sectoken.php";
                }
                log.d("secid url:" + url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Hides the download link when a token app package is already installed.
        checkIdStatus();

        login_ip.setText(userData.getDomain());
        // The type and certificate fields are not focusable; they act as tappable fields routed
        // through onClick instead of free text entry.
        login_type.setFocusable(false);
        login_cert_path.setFocusable(false);

        certsDB = new CertsDB(this);

        log.d("set changePasswdMask == false");
        // Clears the shared change-password flag so no earlier flow's request leaks into this
        // login.
        MsgSacTag.changePasswdMask = false;

        // Header and footer must be inflated before initLoginTypeList, which attaches them to the
        // list.
        footView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_header, null);
        // Builds the list and selects the server. Everything below, including isAutoLogin,
        // setLoginInfo and the deep-link logins, relies on server being set by this call.
        ArrayList<HashMap<String, Object>> lstImageItem = setAuthList(portal);


        this.initLoginTypeList(lstImageItem);

        ImageButton helpButton = findViewById(R.id.helpButton);
        helpButton.setOnClickListener(this);
        helpButton.setVisibility(View.INVISIBLE);

        findViewById(R.id.login_applyCertButton).setOnClickListener(this);
        findViewById(R.id.btn_select_login_auth).setOnClickListener(this);
        findViewById(R.id.login_cert_path).setOnClickListener(this);
        linearAuthList.setOnClickListener(this);

        login_button.setOnClickListener(this);
        return_button.setOnClickListener(this);
        mSmsSendIcon.setOnClickListener(this);
        savePasswdCBox.setOnClickListener(this);
        login_auth.setOnClickListener(this);

        // The isOemZsh branch shows text labels instead of icons, widens them to 86 in English,
        // hides the type row and clears the field hints.
        if (GlobalApp.isOemZsh()) {
            displayCertList(false);

            navigate_authtype.setTextMode(true);
            navigate_user.setTextMode(true);
            navigate_pass.setTextMode(true);
            navigate_phone.setTextMode(true);
            navigate_code.setTextMode(true);
            navigate_otp.setTextMode(true);
            if (Language.isEnglish()) {
                navigate_authtype.setTextWidth(this, 86);
                navigate_user.setTextWidth(this, 86);
                navigate_pass.setTextWidth(this, 86);
                navigate_phone.setTextWidth(this, 86);
                navigate_code.setTextWidth(this, 86);
                navigate_otp.setTextWidth(this, 86);
            }
            user_name.setHint("");
            password.setHint("");
            rand_pass.setHint("");
            login_command.setHint("");
        }

        // Only on the first login of the session is auto-login tried, 800 ms after start, and only
        // if isAutoLogin's conditions hold.
        if (userData.isFirstLogin()) {
            isAutoLogin(800);
        }

        // Starts the MQTT service with the gateway address, then clears the global username before
        // any login.
        StartMqtt(PublicData.userData);
        GlobalApp.login_data.username = "";
        // Deep-link logins: each returns at once unless its OEM flag is set and the intent carries
        // a data URI, in which case it selects its server type and calls runLogin.
        loginDingDing();

        initSinopecZBUI();

        loginZSSZ();

        // Gets the decrypted fingerprint token, or an empty string when any precondition fails. A
        // request is built only if none exists yet, so the token is attached to whatever
        // credentials the form holds at this point.
        final String fp = isFingerprintLoginEnable(getApplicationContext());
        if (loginRequest == null) {
            setLoginInfo(userData.getIp());
        }
        loginRequest.extra_token = fp;

        // With a token present, a fingerprint dialog is shown. On success the stored token is
        // wiped before loginToServer sends the request already built above, without running
        // runLogin's validation.
        if (!fp.isEmpty()) {
            FingerDialogFragment fingerDialogFragment = new FingerDialogFragment();
            fingerDialogFragment.setCallback(new FingerDialogFragment.IFingerprintCallback() {
                @Override
                public void fingerAuthSuccess() {
                    getSharedPreferences(GlobalApp.SharedPreferencesNAME, MODE_PRIVATE).edit()
                            .putString("extra_token", "").apply();
                    loginToServer();
                }
            });
            fingerDialogFragment.show(getSupportFragmentManager(), "tag");
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.helpButton: {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(this, HelpActivity.class);
                intent.putExtras(bundle);
                this.startActivity(intent);
            }
            break;
            case R.id.login_cert_path:
            case R.id.login_applyCertButton:
                // Bit 2 of the portal's cert_flag allows applying for a user certificate. For
                // example, 4 (binary 100) or 5 gives 1 and allows it, while 3 (binary 011) gives 0
                // and forbids it.
                if (((portal.getCert_flag() >> 2) & 0x01) == 1) {
                    userData.setAllowUserCert(true);
                } else {
                    log.e("Cert_flag < 4 , so user must not apply cert file! num = "
                            + portal.getCert_flag());
                    userData.setAllowUserCert(false);
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("userData", userData);
                Intent intent = new Intent();
                intent.setClass(this, ApplyCertActivity.class);
                intent.putExtras(bundle);
                // Request code 1 comes back in onActivityResult with "certfilepath", which fills
                // the certificate path field.
                this.startActivityForResult(intent, 1);
            break;
            case R.id.login_button:
                hideKeyboard(v);
                // In one-step mode the button always restarts from the main login and leaves the
                // send-SMS mode, because loginResultSinopec uses these flags to decide the
                // follow-up step.
                if (oneStepLogin) {
                    mainAuthMask = true;
                    isSinopecSendSms = false;
                    isSendMsgClick = false;
                }
                runLogin(false);
            break;
            case R.id.return_button:
                this.finish();
            break;
            case R.id.btn_select_login_auth:
            case R.id.login_auth:
            case R.id.linear_auth_list:
                // HistoryActivity receives the host and port extras plus the portal and userData,
                // and returns the chosen server under Constants.GET_SERVER.
                Bundle bundleHistory = new Bundle();
                Intent intentHistory = new Intent(this, HistoryActivity.class);
                intentHistory.putExtra("host", getIntent().getStringExtra("host"));
                intentHistory.putExtra("port", getIntent().getStringExtra("port"));
                bundleHistory.putSerializable("portal", portal);
                bundleHistory.putSerializable("userData", userData);
                intentHistory.putExtras(bundleHistory);
                startActivityForResult(intentHistory, Constants.GET_SERVER);
            break;

            case R.id.save_pasword:
                // The auto-login box can only be used while "save password" is checked; unchecking
                // it also clears auto-login.
                if (savePasswdCBox.isChecked()) {
                    autoLoginCBox.setClickable(true);
                } else {
                    autoLoginCBox.setChecked(false);
                    autoLoginCBox.setClickable(false);
                }
            break;

            case R.id.back:
                // Sends a logout for any ticket held before leaving; doLogout does nothing when
                // there is no ticket.
                doLogout();
                onBackPressed();
            break;
            case R.id.login_sendsms_Button:
                smsSend();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.d(" onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode);
        switch (requestCode) {
            case 1:
                // Result of the certificate picker. The cursor is moved to the end of the new
                // path.
                if (data != null) {
                    String certfilepath = data.getStringExtra("certfilepath");
                    log.i("return cert file path = " + certfilepath + " cert file Name = "
                            + data.getStringExtra("certfileName"));
                    login_cert_path.setText(certfilepath);
                    login_cert_path.setSelection(certfilepath.length());
                }
                break;

            case REQUEST_CODE_BJCA_REGISTER:
                break;

            // The chosen server and its saved row reset the form through initLoginInfo; the
            // position and name are kept so loginSuccess can store them as the preferred choice.
            case Constants.GET_SERVER:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    this.loginInfo = (LoginInfo) bd.getSerializable("loginInfo");
                    this.server = (AuthServer) bd.getSerializable("server");
                    mSelAuthServerId = bd.getInt("mSelAuthServerId");
                    mSelAuthServerName = server.getName();
                    log.d("selected authSrv poistion: " + mSelAuthServerId + " name: "
                            + mSelAuthServerName + ", type:" + server.getSubType());
                    this.initLoginInfo(this.server, this.loginInfo);
                }
                // a selected auth server may also carry a PIN code
            case 36025:
                if (resultCode == RESULT_OK) {
                    Bundle bd = data.getExtras();
                    if (bd != null && !TextUtils.isEmpty(bd.getString("pin"))) {
                        setGetPinCode(bd.getString("pin"));
                        showTFCertInfo();
                    }
                }
                break;
            // Logs the returned error code (-1 when absent) and starts polling the QR status with
            // QRTask, whether or not the intent is null.
            case 36023:
                if (data != null) {
                    int errcode = data.getIntExtra("secid_errcode", -1);
                    log.d("REQUEST_CODE_AUTH_APP errcode: " + errcode);
                } else {
                    log.d("REQUEST_CODE_QR_AUTH intent is null.");
                }
                handler.post(QRTask);
                break;
            // Token results carry the token and an optional username. Only a token of exactly 6
            // characters is used; anything else just turns auto-submit off.
            case 36024:
                if (data != null) {
                    final String totp = data.getStringExtra(RESPONSE_TOTP_TOKEN);
                    String username = data.getStringExtra(RESPONSE_SECID_USERNAME);
                    if (TextUtils.isEmpty(username)) {
                        username = "";
                    }

                    if (totp == null || totp.length() != 6) {
                        log.d("totp_token is invaild");
                        totpAutoCommit = false;
                    } else {
                        log.d("response totp_token received");

                        // The hint identifies the token mode: one of the three token hints, or a
                        // blank hint as set in the isOemZsh branch, sends the token into the
                        // password field; any other hint appends it to the command field.
                        if (password.getHint().toString()
                                .equals(getResources().getString(R.string.auth_secid))
                                || password.getHint().toString()
                                .equals(getResources().getString(R.string.auth_pass_and_secid))
                                || password.getHint().toString()
                                .equals(getResources().getString(R.string.auth_prefix_and_secid))
                                || password.getHint().toString().trim().length() == 0) {

                            // The returned username fills the name field only when the user has
                            // not typed one.
                            if (TextUtils.isEmpty(user_name.getText().toString().trim())) {
                                user_name.setText(username);
                            }
                            // In the isOemBfgy or isOemTianji branch the token replaces the
                            // password and submits at once. Elsewhere it is appended after what
                            // the user typed, so a prefix password "abc" plus token "123456"
                            // becomes "abc123456".
                            if (GlobalApp.isOemBfgy() || GlobalApp.isOemTianji()) {
                                password.setText(totp);
                                totpAutoCommit = true;
                            } else {
                                password.append(totp);
                            }
                            log.i("[login][totp] Get totp succeeded");

                            if (totpAutoCommit) {
                                log.i("[login][auth] Will send auth request to "
                                        + userData.getIp() + ":" + userData.getPort()
                                        + ", parameter {totp}");
                                runLogin(false);
                            }

                        } else {
                            login_command.append(totp);
                        }


                        // Cleared after every accepted token so a later result does not submit by
                        // itself unless initLoginInfo arms it again.
                        totpAutoCommit = false;
                    }
                } else {
                    log.i("[login][totp] Get totp failed");
                    log.d("REQUEST_CODE_GEN_TOKEN intent is null.");
                    totpAutoCommit = false;
                }
            break;
            case Constants.INIT_PASSWD:

                // After ChangePassActivity the response from before the last sub-auth becomes
                // current again; the case then falls through to default, which does nothing.
                if (null != loginOldResponse) {
                    loginResponse = loginOldResponse;
                }

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        log.d("onStart");
        // Posts the "offline" notification each time the screen becomes visible; runLogin replaces
        // it with a "connecting" notice.
        Notice.notice(this,
                getResources().getString(com.google.zxing.R.string.app_name),
                getResources().getString(R.string.notification_offline), getClass());
    }

    @Override
    public void onPause() {
        super.onPause();
        // In safe mode a toast warns, in a fixed message, that the app has moved to the
        // background.
        if (GlobalApp.safeMode) {
            Toast.makeText(
                    getApplicationContext(),
                    getString(com.google.zxing.R.string.app_name) + "已切换到后台运行，注意劫持风险!",
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        log.d("onDestroy!");


        // Frees the bitmap only if it still exists and is not already recycled, then drops the
        // reference.
        if (btpBg != null) {
            if (!btpBg.isRecycled()) {
                btpBg.recycle();
                btpBg = null;
            }
        }

        if (certinfo_sb != null) {
            certinfo_sb = null;
        }

        log.i("flush");
    }

    /**
     * Posts a delayed AUTO_LOGIN only when the last saved row has auto_connect equal to 1 and the
     * server is not a local server set to QR only (qrcode_flag 2), nor a QR-code, challenge or
     * BONC type, since those need user action. The handler also checks mIsCanLogin before logging
     * in.
     */
    private boolean isAutoLogin(long time) {
        boolean ret = true;
        if (mLastLoginInfo != null && mLastLoginInfo.get_auto_connect() == 1) {
            if (server.getSubType() == AUTH_PROTOCOL_LOCAL) {
                if (server.qrcode_flag == 2) {
                    log.d("authtype is local only allow qr, do not auto login");
                    ret = false;
                }
            } else if (server.getSubType() == AUTH_PROTOCOL_QRCODE
                    || server.getSubType() == AUTH_PROTOCOL_RAIDUS_CHALLENGE
                    || server.getSubType() == AUTH_PROTOCOL_BONC) {
                log.d("authtype is " + server.getSubType() + ", do not auto login");
                ret = false;
            }

        } else
            ret = false;

        if (ret) {
            handler.sendEmptyMessageDelayed(MessageFlag.AUTO_LOGIN, time);
        }
        return ret;
    }

    /**
     * Same conditions as isAutoLogin but without posting anything; the pass-eye listener calls it
     * to keep the password masked when auto-login applies. The time argument does not change the
     * result.
     */
    private boolean getAutoLoginFlag(long time) {
        boolean ret = true;
        if (mLastLoginInfo != null && mLastLoginInfo.get_auto_connect() == 1) {
            if (server.getSubType() == AUTH_PROTOCOL_LOCAL) {
                if (server.qrcode_flag == 2) {
                    log.d("auth type is local only allow qr, do not auto login");
                    ret = false;
                }
            } else if (server.getSubType() == AUTH_PROTOCOL_QRCODE
                    || server.getSubType() == AUTH_PROTOCOL_RAIDUS_CHALLENGE
                    || server.getSubType() == AUTH_PROTOCOL_BONC) {
                log.d("auth type is " + server.getSubType() + ", do not auto login");
                ret = false;
            }

        } else
            ret = false;
        return ret;
    }

    /**
     * Builds one list row per portal server, keyed by login_auth_name, login_type_name and
     * login_type_class. show_authen 0 with a single server, or show_authen 2, hides the type row.
     * A null portal shows a dialog that finishes the activity and returns an empty list.
     */
    public ArrayList<HashMap<String, Object>> setAuthList(GetPortal p) {
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

        log.i(" ***** setAuthList ");
        if (p != null) {
            if (p.getShow_authen() == 0) {
                if (p.getAuthsvr_count() == 1)
                    displayCertList(false);
            } else if (p.getShow_authen() == 2) {
                displayCertList(false);
            }
            for (int i = 0; i < p.getAuthsvr_count(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                AuthServer authSrv = p.getAuthsvr_list().get(i);
                map.put("login_auth_name", authSrv.getName());
                map.put("login_type_name", authSrv.getSubName());
                map.put("login_type_class", authSrv);
                lstImageItem.add(map);
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getResources().getText(R.string.alert_title));
            alertDialog.setMessage(getResources().getText(R.string.portalAlert_message));
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getResources().getText(R.string.button_close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            alertDialog.show();
        }
        return lstImageItem;
    }

    /**
     * Builds a single-row list describing the next sub-authentication from the server's response,
     * copying ids, type, user name, transfer flags and phone settings into a new AuthServer. A
     * null response shows the closing dialog instead.
     */
    public ArrayList<HashMap<String, Object>> setSubAuthList(LoginResponse p) {
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

        if (p != null) {
            AuthServer authSrv = new AuthServer();
            authSrv.setId(p.getAuthID());
            authSrv.setSubId(p.getSubAuthID());
            authSrv.setSubName(p.getSubAuthName());
            authSrv.setName(p.getAuther_name());
            authSrv.setSubType(p.getSubAuthType());
            authSrv.setSubUserName(p.getSubUserName());
            authSrv.setAuthTransFlag(p.getAuthTransFlag());
            authSrv.setTransName(p.getTransname());
            authSrv.setTransPwd(p.getTranspasswd());
            authSrv.setSMSAuthFlag(p.getSMSAuthFlag());
            authSrv.setCellPhone(p.getCellPhone());
            authSrv.setSmsSend(p.getSmsSend());
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("login_auth_name", authSrv.getSubName());
            map.put("login_type_name", authSrv.getSubName());
            map.put("login_type_class", authSrv);
            lstImageItem.add(map);
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getResources().getText(R.string.alert_title));
            alertDialog.setMessage(getResources().getText(R.string.portalAlert_message));
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getResources().getText(R.string.button_close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            alertDialog.show();
        }
        return lstImageItem;
    }

    /**
     * Replaces the list with the one sub-auth entry, which also reselects server and refreshes the
     * form, then tries auto-login after 300 ms.
     */
    public void setSubAuthPortal(LoginResponse p) {
        initLoginTypeList(setSubAuthList(p));
        isAutoLogin(300);
    }

    /**
     * Returns true when the form holds what the selected server type needs, and otherwise shows a
     * popup and returns false. Deep-link types in their OEM branch, and token, QR, signing-key and
     * BONC types, skip every check.
     */
    private boolean judgeEditTextContent() {
        int subType = server.getSubType();
        if (GlobalApp.isOemDingDing() && subType == AUTH_PROTOCOL_DINGTALK) {
            return true;
        }

        if (GlobalApp.isOemZSSZ() && subType == AUTH_PROTOCOL_QIYEWEIXIN)
            return true;

        if (subType != AUTH_PROTOCOL_SECID && subType != AUTH_PROTOCOL_QRCODE
                && subType != AUTH_PROTOCOL_CERT_SIGN && subType != AUTH_PROTOCOL_BONC) {

            // One-step mode checks the type stored by the radio buttons: SMS needs the code field
            // unless this press only requests the code, and the OTP type needs the command field.
            if (oneStepLogin) {
                SharedPreferences sp = getSharedPreferences(Constants.PreferencesName,
                        Context.MODE_PRIVATE);
                int type = sp.getInt("subType", 0);
                if (!isSinopecSendSms && AUTH_PROTOCOL_SMS == type) {
                    if (TextUtils.isEmpty(rand_pass.getText().toString().trim())) {
                        SPPopupMsgBox.popup(this, getString(R.string.point_title),
                                getString(R.string.login_random_is_null));
                        return false;
                    }
                } else if (AUTH_PROTOCOL_ZSHOTP == type) {
                    if (TextUtils.isEmpty(login_command.getText().toString().trim())) {
                        SPPopupMsgBox.popup(this, getString(R.string.point_title),
                                getString(R.string.input_otp_null));
                        return false;
                    }
                }
            }

            // Types without a username row, such as QR-enabled local, certificate,
            // certificate-with-password, OTP, SMS and mail, only check their code field here; a
            // file certificate path is checked later in runLogin.
            if ((subType == AUTH_PROTOCOL_LOCAL && server.qrcode_flag != 0)
                    || subType == AUTH_PROTOCOL_CERT || subType == AUTH_PROTOCOL_CERTPWD
                    || subType == AUTH_PROTOCOL_OTP
                    || subType == AUTH_PROTOCOL_SMS
                    || subType == AUTH_PROTOCOL_MAIL) {
                if ((subType == AUTH_PROTOCOL_SMS || subType == AUTH_PROTOCOL_MAIL) && rand_pass.getText().toString().trim().isEmpty()) {
                    showAlertInfo(getString(R.string.login_random_is_null));
                    return false;
                } else if (subType == AUTH_PROTOCOL_OTP && login_command.getText().toString().trim().isEmpty()) {
                    showAlertInfo(getString(R.string.input_otp_null));
                    return false;
                }
            } else {

                // All other types need a username. The isOemBJCA branch then accepts right away, a
                // password is required except for the ZSHOTP type, and a visible command row must
                // not be empty.
                if ("".equals(user_name.getText().toString().trim())) {
                    showAlertInfo(getResources().getString(R.string.login_name_is_null));
                    return false;
                } else if (GlobalApp.isOemBJCA()) {
                    return true;
                } else
                    if (("".equals(password.getText().toString().trim()))
                            && subType != AUTH_PROTOCOL_ZSHOTP) {
                        showAlertInfo(getResources()
                                .getString(R.string.login_passwd_is_null));
                        return false;
                    }
                if ((linearCommand.getVisibility() == View.VISIBLE)
                        && "".equals(login_command.getText().toString().trim())) {
                    
                    showAlertInfo((subType == AUTH_PROTOCOL_ZSHOTP) ? "动态口令不能为空!" :
                            getResources().getString(R.string.login_command_is_null));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Entry point for every attempt. isQR_SECID skips form validation because the name and
     * password come from the checked QR data. mainAuthMask picks between the main login and the
     * next sub-authentication.
     */
    private void runLogin(boolean isQR_SECID) {
        if (!isQR_SECID && !judgeEditTextContent()) {
            return;
        }

        Notice.notice(this,
                getResources().getString(com.google.zxing.R.string.app_name),
                getResources().getString(R.string.notification_connecting), getClass());

        // The request is rebuilt from the current fields first, so every later change (QR data,
        // key container, deep-link codes) lands on a fresh object.
        setLoginInfo(userData.getIp());

        if (isQR_SECID) {
            log.d("qr auth");
            // QR login: qrcode_flag 1 marks the request, and the checked QR uid and token act as
            // name and password, together with the Wi-Fi MAC.
            loginRequest.qrcode_flag = 1;
            loginRequest.wifi_address = SPNetUtil.getWifiMac(this);
            loginRequest.setName(codeInfo.uid);
            loginRequest.setPassword(codeInfo.token);
        }
        if (mainAuthMask) {
            // Certificate login opens a certificate handshake before the login. Its result returns
            // as SSL_CERT, whose success branch calls certficateLogin with the socket.
            if (server.getSubType() == AUTH_PROTOCOL_CERT) {
                log.i("[login][auth] Will send auth request to " + userData.getIp() + ":"
                        + userData.getPort() + ", parameter {smxAlgCipher="
                        + portal.smxAlgCipher + "}");
                // Hardware-key mode verifies the PIN first; the handshake thread starts only in
                // the success callback, with no CertInfo and the portal's cipher.
                if (portal.smxCertEnable) {
                    SPAuthViewKit.verifySdcardPin(this, GlobalApp.PIN_CODE, portal.smxAlgCipher,
                            portal.smxContainer, portal.smxApp, new SPRunnable<String>() {
                                @Override
                                public void run() {
                                    ct1 = new CertificateThread(handler, MessageFlag.SSL_CERT, null,
                                            userData.getIp(), userData.getPort(),
                                            portal.smxAlgCipher);
                                    ct1.start();
                                    progressDialog(true);

                                }
                            });
                } else {
                    String certpath = login_cert_path.getText().toString().trim();
                    log.d("editTxet certpath is " + certpath);
                    if ("".equals(certpath)) {
                        showAlertInfo(getResources().getString(R.string.login_certPath_is_null));
                        return;
                    }
                    cert_filename = certpath;
                    // A file with no stored password shows the password dialog, which starts the
                    // handshake itself. A stored file starts it at once with the saved CertInfo.
                    CertInfo info = certsDB.findByFilename(certpath);
                    if (info == null) {
                        info = new CertInfo();
                        info.setFilename(certpath);
                        showInputCertPasswdAlertInfo(info, userData.getIp(), userData.getPort());
                        return;
                    }
                    ct1 = new CertificateThread(handler, MessageFlag.SSL_CERT, info, userData.getIp(),
                            userData.getPort(), "");
                    ct1.start();
                    progressDialog(true);
                }

            } else if (server.getSubType() == AUTH_PROTOCOL_CERT_SIGN) {
                // The signing-key type verifies the PIN, then sends the key container, the key app
                // and the callback's mUserObject as key_pin with the ordinary login request.
                progressDialog(false);
                SPAuthViewKit.verifySdcardPin(this, GlobalApp.PIN_CODE, "",
                        server.sub_auth_key_container, server.sub_auth_key_app,
                        new SPRunnable<String>() {
                            @Override
                            public void run() {
                                loginRequest.key_container = server.sub_auth_key_container;
                                loginRequest.key_app = server.sub_auth_key_app;
                                loginRequest.key_pin = mUserObject;
                                loginToServer();
                            }
                        });
            } else if (server.getSubType() != AUTH_PROTOCOL_BJCA) {
                saveLocaluserInfo(server);
                loginToServer();
            }

            // Records which step was attempted; the LOGIN_SUCCESS handler uses it to lock or
            // unlock the auth-server selector.
            hide = true;
        } else {
            subAuth(loginResponse, isQR_SECID);
            hide = false;
        }
    }

    /**
     * Marks local single sign-on and stores the name and the password joined with the command
     * field text. For token hints the password is stored empty, because a token is only valid
     * once.
     */
    void saveLocaluserInfo(AuthServer as) {
        log.i("save userInfo,use SSO");
        userData.setlocalUserLogin(true);
        String userNameStr = user_name.getText().toString();
        String passwordStr = password.getText().toString() + login_command.getText().toString();

        if (password.getHint().toString().equals(getResources().getString(R.string.auth_secid))
                || password.getHint().toString()
                .equals(getResources().getString(R.string.auth_pass_and_secid))
                || password.getHint().toString()
                .equals(getResources().getString(R.string.auth_prefix_and_secid))) {
            log.d("local + secid auth, do not save password");
            passwordStr = "";
        }
        GlobalApp.login_data.username = userNameStr;

        userData.setlocalUserLoginName(userNameStr);
        userData.setlocalUserLoginPasswd(passwordStr);
    }

    /**
     * The auth-server row is hidden when the portal hides selection for a single server, or in
     * one-step mode; otherwise it is shown.
     */
    private void displayAuthList() {
        int showAuthen = portal.getShow_authen();
        int authCount = portal.getAuthsvr_list().size();
        log.d("show authen is " + showAuthen + ", AuthList size is " + authCount);
        if ((showAuthen == 0 && authCount == 1) || oneStepLogin) {
            linearAuthList.setVisibility(View.GONE);
        } else {
            linearAuthList.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Position and name of the chosen server in the list. loginSuccess saves both to preferences,
     * and initLoginTypeList restores the choice only when both still match.
     */
    private int mSelAuthServerId;
    private String mSelAuthServerName;
    private static final String SEL_AUTH_SVR_ID = "sel_auth_svr_id";
    private static final String SEL_AUTH_SVR_NAME = "sel_auth_svr_name";
    private static final String SECID_PACKAGE_NAME_NEW = "com.esg360.id";
    private static final String SECID_PACKAGE_NAME_OLD = "com.secure.secid";

    private void initLoginTypeList(ArrayList<HashMap<String, Object>> lstImageItem) {
        loginTypeList = findViewById(R.id.list_login_type);
        final SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
                R.layout.listview_login_type_item, new String[]{"login_auth_name"},
                new int[]{R.id.login_type});

        // Detaching the adapter and removing any earlier header and footer keeps repeated
        // rebuilds, such as the switch to a sub-auth list, from stacking views.
        loginTypeList.setAdapter(null);

        if (headMask) {
            boolean flag = loginTypeList.removeHeaderView(headView);
            log.d("remove HeaderView for historyVpnaddrList! res=" + flag);
        }

        if (footMask) {
            boolean flag = loginTypeList.removeFooterView(footView);
            log.d("remove FooterView for historyVpnaddrList! res=" + flag);
        }

        if (lstImageItem != null && lstImageItem.size() > 0) {
            headMask = true;
            loginTypeList.addHeaderView(headView);
            log.d("add HeaderView for historyVpnaddrList");
            footMask = true;
            loginTypeList.addFooterView(footView);
            log.d("add FooterView for historyVpnaddrList");
        }

        loginTypeList.setAdapter(saImageItems);
        // restore the last selected auth server, otherwise fall back to the first one
        boolean getidsuccess = false;
        SharedPreferences sp = getSharedPreferences(Constants.PreferencesName,
                Context.MODE_PRIVATE);
        mSelAuthServerId = sp.getInt(SEL_AUTH_SVR_ID, 0);
        mSelAuthServerName = sp.getString(SEL_AUTH_SVR_NAME, "");
        // The saved choice is restored only if the row at the saved index has the saved name. For
        // example, saved index 1 with name "B" matches only when row 1 is still "B"; otherwise the
        // first row is chosen.
        for (int i = 0; i < lstImageItem.size(); i++) {
            HashMap<String, Object> map = lstImageItem.get(i);
            server = (AuthServer) map.get("login_type_class");
            if (server.getName().equals(mSelAuthServerName) && i == mSelAuthServerId) {
                getidsuccess = true;
                break;
            }
        }
        if (!getidsuccess) {
            HashMap<String, Object> map = lstImageItem.get(0);
            server = (AuthServer) map.get("login_type_class");
        }

        // When a previous response exists, as in a sub-auth list, its QR and token flags override
        // those of the selected entry.
        if (loginResponse != null) {
            server.qrcode_flag = loginResponse.qrcode_flag;
            server.secid_flag = loginResponse.secid_flag;
        }

        log.d("select login type is " + server.getName());
        // Loads the saved credentials for this exact server and credential type; null means
        // nothing is saved and initLoginInfo leaves the fields empty.
        loginInfo = loginInfoDB.findByField(GlobalApp.alias_ip, userData.getPort(),
                server.getSubName(), server.getSubType(), null,
                CredentialType.chooseType(server));
        if (loginInfo == null) {
            log.e("loginInfo is null in db " + GlobalApp.alias_ip + ":" + userData.getPort());
        }
        this.initLoginInfo(server, this.loginInfo);

        loginTypeList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by the header at 0, so for three rows positions 1 to 3
                // map to items 0 to 2, and the header and footer clicks are ignored.
                if (position < 1 || position > lstImageItem.size()) return; // header or footer
                HashMap<String, Object> item = lstImageItem.get(position - 1);
                String loginTypeName = (String) item.get("login_type_name");
                server = (AuthServer) item.get("login_type_class");
                log.d("click login type:" + loginTypeName);
                mSelAuthServerId = position - 1;
                mSelAuthServerName = server.getName();
                loginInfo = loginInfoDB.findByField(GlobalApp.alias_ip, userData.getPort(),
                        server.getSubName(), server.getSubType(), null,
                        CredentialType.chooseType(server));
                initLoginInfo(server, loginInfo);
                // After a pick the sliding layout scrolls back to the form.
                slidingLayout.scrollToRightLayout();
            }
        });

        displayAuthList();
    }

    private void qr_switch_visible(AuthServer as) {
        // The QR switch is shown only when QR login is offered alongside passwords (flag 1), and
        // never in the isOemCEIC branch.
        if (as.qrcode_flag == 1) {
            qr_login_switch.setVisibility(View.VISIBLE);
        } else {
            qr_login_switch.setVisibility(View.GONE);
        }

        if (GlobalApp.isOemCEIC()) {
            qr_login_switch.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the form for a server: labels, hints, focusability and field values follow the
     * sub-type, the credential transfer flag and the saved row. It sets mIsCanLogin to say whether
     * the fields are complete enough for auto-login.
     */
    private void initLoginInfo(AuthServer authSrv, LoginInfo lf) {
        log.i("selected login info => name " + authSrv.getName() + ", auth id "
                + authSrv.getSubType());

        mTFCertInfoText.setVisibility(View.GONE);
        login_button.setVisibility(View.VISIBLE);

        int saveiPasswdMask = 0;


        login_auth.setFocusable(true);

        String authName = authSrv.getName();
        login_auth.setText(authName);

        login_auth.setFocusable(false);
        login_type.setFocusable(false);
        login_type.setText(authSrv.getSubName());
        login_type.setFocusable(false);

        user_name.setFocusable(true);
        password.setFocusable(true);
        login_cert_path.setFocusable(true);
        // Outside one-step mode every field and the certificate summary are cleared, and
        // auto-login is allowed again until the rules below say otherwise.
        if (!oneStepLogin) {
            user_name.setText("");
            password.setText("");
            login_cert_path.setText("");
            login_command.setText("");
            login_phone.setText("");
            login_phone.setFocusable(true);
            mIsCanLogin = true;
            certinfo_sb = null;
        }

        // The token hint text chosen from secid_flag (0, 1 or 2) is what saveLocaluserInfo,
        // saveLoginInfo and the token result compare against, so changing these strings changes
        // how tokens are placed and whether passwords are saved.
        if (authSrv.getSubType() == AUTH_PROTOCOL_SECID) {
            if (authSrv.secid_flag == 0) {
                password.setHint(getResources().getString(R.string.auth_secid));
            } else if (authSrv.secid_flag == 1) {
                password.setHint(getResources().getString(R.string.auth_pass_and_secid));
            } else if (authSrv.secid_flag == 2) {
                password.setHint(getResources().getString(R.string.auth_prefix_and_secid));
            }

            setPassVisible(false);
            ((View) pass_eye.getParent()).setVisibility(View.GONE);
            secid_auth_totp.setVisibility(View.VISIBLE);
        } else {
            password.setHint(getResources().getString(R.string.input_passwd));
            ((View) pass_eye.getParent()).setVisibility(View.VISIBLE);
            secid_auth_totp.setVisibility(View.GONE);
        }


        // The signing-key type shows the certificate summary at once, unless the isOemMaipu branch
        // has no stored PIN; then PinCodeActivity is opened and its result (request code 36025)
        // shows the summary.
        if (authSrv.getSubType() == AUTH_PROTOCOL_CERT_SIGN) {
            if (GlobalApp.isOemMaipu() && TextUtils.isEmpty(getGetPinCode())) {
                Intent i = new Intent(this, PinCodeActivity.class);
                startActivityForResult(i, 36025);
            } else {
                showTFCertInfo();
            }
        }

        // Saved values are reused only when the row was saved with save_pwd equal to 1, and the
        // isOemJtyh branch never reuses them.
        if (lf != null) {
            if (lf.get_save_pwd() == 1) {
                saveiPasswdMask = 1;
            } else {
                saveiPasswdMask = 0;
            }
        }

        if (GlobalApp.isOemJtyh()) {
            saveiPasswdMask = 0;
        }

        qr_switch_visible(authSrv);

        // The label set here is the exact text smsSend compares with to choose SMS over mail, so
        // both must stay the same.
        if (authSrv.getSubType() == AUTH_PROTOCOL_SMS) {
            login_type.setText("短信认证");
            if (GlobalApp.isOemZsh()) {
                log.d("oem name is zsh_otp, can not input phone number");
                login_phone.setFocusable(false);
            } else {
                login_phone.setHint(getResources().getString(R.string.input_phone_number));
            }

            // When the server supplies a phone (flag 1 for SMS, 2 for mail), the field is filled
            // and locked, and with getSmsSend equal to 1 the code is requested immediately.
            if (authSrv.getSMSAuthFlag() == 1 && !TextUtils.isEmpty(authSrv.getCellPhone())) {
                setLoginPhone(authSrv.getCellPhone());
                login_phone.setFocusable(false);
                if (authSrv.getSmsSend() == 1) {
                    isSinopecSendSms = false;
                    smsSend();
                }

            }

        } else if (authSrv.getSubType() == AUTH_PROTOCOL_MAIL) {
            login_type.setText("邮件认证");
            login_phone.setHint(getResources().getString(R.string.input_email));

            if (authSrv.getSMSAuthFlag() == 2 && !TextUtils.isEmpty(authSrv.getCellPhone())) {
                setLoginPhone(authSrv.getCellPhone());
                login_phone.setFocusable(false);
                if (authSrv.getSmsSend() == 1) {
                    isSinopecSendSms = false;
                    smsSend();
                }
            }

        } else if (authSrv.getSubType() == AUTH_PROTOCOL_OTP) {
            login_type.setText("SecID认证");
        }

        // One-step mode keeps the fields as they are, because the same form serves both steps.
        if (oneStepLogin) {
            log.d("oneStepLogin enable, do not update ui in subAuth");
            return;
        }

        user_name.setFocusable(true);
        password.setFocusable(true);
        login_cert_path.setFocusable(true);
        login_command.setFocusable(true);

        if (authSrv.getAuthTransFlag() == NOTRANS) {
            log.v("no trans user and passwd");

            // No transfer: the certificate-with-password type takes the server's sub user name.
            // Any type with incomplete fields sets mIsCanLogin to false so AUTO_LOGIN does
            // nothing.
            if (AUTH_PROTOCOL_CERTPWD == authSrv.getSubType()) {
                user_name.setText(authSrv.getSubUserName());
                if (saveiPasswdMask != 0) {
                    password.setText(lf.getUserpwd());
                } else {
                    password.setText("");
                }

                if (TextUtils.isEmpty(user_name.getText()) || TextUtils.isEmpty(password.getText()))
                    mIsCanLogin = false;
            } else if (AUTH_PROTOCOL_CERT == authSrv.getSubType()) {
                if (saveiPasswdMask != 0) {
                    login_cert_path.setText(lf.getCert_filename());
                    login_cert_path.setFocusable(false);
                }

                if (TextUtils.isEmpty(login_cert_path.getText()))
                    mIsCanLogin = false;

            } else {
                if (saveiPasswdMask != 0) {
                    user_name.setText(lf.getUsername());
                    password.setText(lf.getUserpwd());
                } else {
                    user_name.setText("");
                    password.setText("");
                }
                if (TextUtils.isEmpty(user_name.getText()) || TextUtils.isEmpty(password.getText()))
                    mIsCanLogin = false;
            }
        } else if (authSrv.getAuthTransFlag() == TRANSNAME) {
            log.v("trans user and no trans passwd");
            if (AUTH_PROTOCOL_CERTPWD == authSrv.getSubType()) {
                user_name.setText(authSrv.getSubUserName());
                user_name.setFocusable(false);
                password.setText("");
            } else if (AUTH_PROTOCOL_CERT == authSrv.getSubType()) {

                if (lf != null) {
                    login_cert_path.setText(lf.getCert_filename());
                    login_cert_path.setFocusable(false);
                }

                user_name.setText("");
                password.setText("");
            } else if (authSrv.getSubType() == AUTH_PROTOCOL_OTP) {
                user_name.setText("");
                password.setText("");
            } else {
                user_name.setText(authSrv.getTransName());
                user_name.setFocusable(false);
                password.setText("");
            }
            mIsCanLogin = false;
        } else if (authSrv.getAuthTransFlag() == TRANSNAMEPASS) {
            log.v("trans user and passwd");
            if (AUTH_PROTOCOL_CERTPWD == authSrv.getSubType()) {
                user_name.setText(authSrv.getSubUserName());
                user_name.setFocusable(false);
                password.setText(authSrv.getTransPwd());
                password.setFocusable(false);

            } else if (AUTH_PROTOCOL_CERT == authSrv.getSubType()) {
                if (lf != null) {
                    login_cert_path.setText(lf.getCert_filename());
                    login_cert_path.setFocusable(false);
                }

                user_name.setText("");
                password.setText("");

            } else if (authSrv.getSubType() == AUTH_PROTOCOL_OTP) {
                user_name.setText("");
                password.setText("");
            } else if (authSrv.getSubType() == AUTH_PROTOCOL_ZSHOTP) {
                user_name.setText(authSrv.getTransName());
                user_name.setFocusable(false);
                password.setText("");
            } else {
                user_name.setText(authSrv.getTransName());
                user_name.setFocusable(false);
                password.setText(authSrv.getTransPwd());
                password.setFocusable(false);

            }
            mIsCanLogin = true;

        }


        // Row visibility is set only after the values, because initControls also decides the QR
        // view, which can hide the login button.
        initControls(authSrv);

        
        // The challenge type reuses the password field for the random number, with the server's
        // user name fixed and disabled.
        if (authSrv.getSubType() == AUTH_PROTOCOL_RAIDUS_CHALLENGE) {
            user_name.setText(authSrv.getSubUserName());
            user_name.setEnabled(false);
            password.setHint(R.string.input_random_number);
            password.setText("");
        } else if (authSrv.getSubType() == AUTH_PROTOCOL_BONC) {
            login_type.setText("企信APP认证");

            linearUser.setVisibility(View.GONE);
            user_name.setText(authSrv.getSubUserName());
            password.setHint(R.string.hint_bonc_code);
            password.setText("");
        } else if (authSrv.getSubType() == AUTH_PROTOCOL_BJCA) {

        } else {
            // In the isOemCEIC branch, an invalid phone while the previous response has
            // SMSPhoneInput set to 1 hides the inputs and the button and shows an error text, with
            // one message code for an empty phone and another for a malformed one.
            if (authSrv.getSubType() == AUTH_PROTOCOL_SMS) {
                String phone = authSrv.getCellPhone();
                if (!isPhoneVaild(phone) && loginResponse.SMSPhoneInput == 1) {
                    linearRandomNumber.setVisibility(View.GONE);
                    linearPhoneNumber.setVisibility(View.GONE);
                    login_button.setVisibility(View.GONE);
                    mTFCertInfoText.setVisibility(View.VISIBLE);
                    mTFCertInfoText.setTextColor(Color.RED);
                    mTFCertInfoText.setHeight(400);
                    int errcode = TextUtils.isEmpty(phone) ? 213909761 : 213909762;
                    mTFCertInfoText.setText(XmlOperate.getXmlData(this, errcode));
                }
            } else {
                user_name.setEnabled(true);
                user_name.setHint(getString(R.string.input_name));
                tv_bjca_chguser.setVisibility(View.GONE);

            }


        }

        // Fetches a token automatically when a token server has secid_flag 0 and the name is
        // already filled; the isOemBfgy and isOemTianji branches do so for any token server.
        // totpAutoCommit makes the token result submit the login.
        boolean autoCommitTOTP = !user_name.getText().toString().trim().isEmpty() &&
                authSrv.getSubType() == AUTH_PROTOCOL_SECID && authSrv.secid_flag == 0;


        if (GlobalApp.isOemBfgy() || GlobalApp.isOemTianji()) {
            autoCommitTOTP = (authSrv.getSubType() == AUTH_PROTOCOL_SECID);
        }
        if (autoCommitTOTP) {
            totpAutoCommit = true;
            call360ID();
        }

        // The isOemZsh branch hides the type row and blanks the password hint, which the token
        // result branch treats like a token hint.
        if (GlobalApp.isOemZsh()) {
            displayCertList(false);
            password.setHint("");
        }
    }

    /**
     * Sets which rows are visible for the sub-type and whether the server-type row shows. The
     * certificate row is hidden first, so only the certificate types show it again.
     */
    private void initControls(final AuthServer authSrv) {
        log.i("initControls login ui ");

        linearCertPath.setVisibility(View.GONE);

        // Servers offering QR (flag 1 or 2) open on the QR view; others open on the form.
        if (authSrv.qrcode_flag == 1 || authSrv.qrcode_flag == 2) {
            qr_view_switch(true);
        } else {
            qr_view_switch(false);
        }

        qr_switch_visible(authSrv);

        if (authSrv.getSubType() == AUTH_PROTOCOL_LOCAL) {
            if (authSrv.qrcode_flag == 0) {
                linearCommand.setVisibility(View.GONE);
                linearUser.setVisibility(View.VISIBLE);
                linearPassword.setVisibility(View.VISIBLE);
            } else if (authSrv.qrcode_flag == 1) {
                linearCommand.setVisibility(View.GONE);
                linearUser.setVisibility(View.VISIBLE);
                linearPassword.setVisibility(View.VISIBLE);
            }
        } else if (authSrv.getSubType() == AUTH_PROTOCOL_CERT) {
            // In hardware-key mode the path row is INVISIBLE rather than GONE, so it keeps its
            // space while hiding the file path.
            linearCertPath.setVisibility(portal.smxCertEnable ? View.INVISIBLE : View.VISIBLE);
            linearCommand.setVisibility(View.INVISIBLE);
            linearUser.setVisibility(View.GONE);
            linearPassword.setVisibility(View.GONE);
        } else if (authSrv.getSubType() == AUTH_PROTOCOL_CERT_SIGN) {
            linearCertPath.setVisibility(View.INVISIBLE);
            linearCommand.setVisibility(View.GONE);
            linearUser.setVisibility(View.GONE);
            linearPassword.setVisibility(View.INVISIBLE);
        } else if (authSrv.getSubType() == AUTH_PROTOCOL_FINGER) {
            linearCommand.setVisibility(View.GONE);
            linearUser.setVisibility(View.GONE);
            linearPassword.setVisibility(View.GONE);
        } else if (authSrv.getSubType() == AUTH_PROTOCOL_SMS
                || authSrv.getSubType() == AUTH_PROTOCOL_MAIL) {
            linearCommand.setVisibility(View.GONE);
            linearUser.setVisibility(View.GONE);
            linearPassword.setVisibility(View.GONE);

            linearRandomNumber.setVisibility(View.VISIBLE);
            linearPhoneNumber.setVisibility(View.VISIBLE);
        } else if (authSrv.getSubType() == AUTH_PROTOCOL_CERTPWD) {
            linearCertPath.setVisibility(View.GONE);
            linearCommand.setVisibility(View.GONE);
            linearUser.setVisibility(View.VISIBLE);
            linearPassword.setVisibility(View.VISIBLE);

        } else if (authSrv.getSubType() == AUTH_PROTOCOL_OTP) {
            linearCommand.setVisibility(View.VISIBLE);
            linearUser.setVisibility(View.GONE);
            linearPassword.setVisibility(View.GONE);
        } else if (authSrv.getSubType() == AUTH_PROTOCOL_ZSHOTP) {
            linearCommand.setVisibility(View.VISIBLE);
            get_totp.setVisibility(View.GONE);
            linearUser.setVisibility(View.VISIBLE);
            linearPassword.setVisibility(View.GONE);
            login_command.setHint("请输入动态口令");
        } else if(authSrv.getSubType() == AUTH_PROTOCOL_QRCODE){
            qr_view_switch(true);
            qr_login_switch.setVisibility(View.GONE);
        } else {
            linearCommand.setVisibility(View.GONE);
            linearUser.setVisibility(View.VISIBLE);
            linearPassword.setVisibility(View.VISIBLE);
        }

        boolean certVisibility = false;
        // For a main-auth entry (id equal to sub id) the type row shows only when its sub-name
        // differs from its name and the portal does not hide selection; for example, "Local" with
        // sub-name "Local" stays hidden. Sub-auth entries always show it.
        if (authSrv.getId() == authSrv.getSubId()) {
            boolean nameDiffers = !authSrv.getSubName().equals(authSrv.getName());
            // the auth type row stays hidden when the portal hides the auth selection
            if (portal.getShow_authen() == 0 ? portal.getAuthsvr_count() != 1
                    : portal.getShow_authen() != 2) {
                certVisibility = nameDiffers;
            }
        } else {
            certVisibility = true;
        }
        displayCertList(certVisibility);
    }

    void displayCertList(boolean vis) {
        linearType.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes the saved credential row for a server after a successful step. It finds or creates
     * the row, copies the save and auto-login flags from mLastLoginInfo, fills host, port, type,
     * certificate file and credentials, then inserts or updates it. With create set to true the
     * row also becomes trustLoginInfo.
     */
    private void saveLoginInfo(AuthServer authSrv, boolean create) {
        log.d("save Login Info!");
        boolean is_new = false;

        int certsType = CredentialType.chooseType(authSrv);

        int authsvrType = authSrv.getSubType();
        String authName = authSrv.getSubName();
        if (loginInfo == null) {
            log.d("loginInfo is null");
            loginInfo = new LoginInfo();
            loginInfo.setCerts_type(certsType);
            is_new = true;
        } else {
            log.d("loginInfo is not null");
            userData.getIp();


            int portStr = userData.getPort();
            // An existing row is looked up again by its full key, because the selected server may
            // differ from the one loginInfo was loaded for; a miss creates a new row.
            this.loginInfo = loginInfoDB.findByField(GlobalApp.alias_ip, portStr, authName,
                    authsvrType, null, certsType);

            if (loginInfo != null) {
                log.d("find history loginInfo is not null");
                is_new = false;
            } else {
                log.d("find history loginInfo is null");
                loginInfo = new LoginInfo();
                loginInfo.setCerts_type(certsType);
                is_new = true;

            }
        }
        loginInfo.setType(authsvrType);
        loginInfo.setAdd_time(TimeFormat.GetDateTime());

        loginInfo.setHost(GlobalApp.alias_ip);
        loginInfo.setPort(userData.getPort());

        if (mLastLoginInfo != null) {
            loginInfo.set_save_pwd(mLastLoginInfo.get_save_pwd());
            loginInfo.set_auto_connect(mLastLoginInfo.get_auto_connect());
        }

        loginInfo.setServername(authName);

        int is_cert_use_pwd = 0;

        // Credential type 4 is saved as a certificate used with a password, and types 3 and 4 keep
        // the certificate file name from the last attempt.
        if (certsType == 4)
            is_cert_use_pwd = 1;
        loginInfo.setIs_cert_use_pwd(is_cert_use_pwd);

        String cert_filename_str = "";

        if ((certsType == 3) || (certsType == 4)) {
            cert_filename_str = cert_filename;
        }
        loginInfo.setCert_filename(cert_filename_str);


        String username;
        // Type 3 rows hold only the certificate file, so the name and password are blanked and
        // save_pwd is forced to 0.
        if (certsType == 3) {
            loginInfo.setUsername("");
            loginInfo.setUserpwd("");

            loginInfo.set_save_pwd(0);

            username = "";
        } else {
            username = user_name.getText().toString().trim();
            String userpwd = password.getText().toString();

            // Token hints mean the password field held a one-time token, so an empty password is
            // stored instead.
            if (password.getHint().toString().equals(getResources().getString(R.string.auth_secid))
                    || password.getHint().toString()
                    .equals(getResources().getString(R.string.auth_pass_and_secid))
                    || password.getHint().toString()
                    .equals(getResources().getString(R.string.auth_prefix_and_secid))) {
                log.e("saveLoginInfo: local + secid auth, do not save password");
                userpwd = "";
            }

            loginInfo.setUsername(username);
            loginInfo.setUserpwd(userpwd);

            // The first non-empty password of the process is kept in the application as
            // main_user_pass; later saves do not overwrite it.
            if (TextUtils.isEmpty(((GlobalApp) getApplicationContext()).main_user_pass)) {
                ((GlobalApp) getApplicationContext()).main_user_pass = userpwd;
            }

            if (mLastLoginInfo != null) {
                loginInfo.set_save_pwd(mLastLoginInfo.get_save_pwd());
            }
        }

        if (mLastLoginInfo != null) {
            loginInfo.set_auto_connect(mLastLoginInfo.get_auto_connect());
        }

        if (mainAuthMask && authSrv.getSubType() == AUTH_PROTOCOL_CERT) {
            userData.setlocalUserLoginName(user_name.getText().toString().trim());
        }

        log.d("save userName = " + username);
        log.d("save servername = " + authName);
        log.d("save authsvrType = " + authsvrType);
        log.d("save creType = " + certsType);
        log.d("save certUsePwd = " + is_cert_use_pwd);
        log.d("save certFileName = " + cert_filename_str);
        log.d("save address is " + loginInfo.getHost() + ":" + loginInfo.getPort()
                + ", servername " + authName + ", authsvrType " + authsvrType + ", isNew "
                + is_new);
        // In the isOemJtyh branch, a new row for a host and port that already has a row updates
        // that row instead of inserting a second one.
        if (is_new) {
            if (GlobalApp.isOemJtyh()) {
                LoginInfo rLoginInfo;
                rLoginInfo = loginInfoDB.findByHostAndPort(GlobalApp.alias_ip, userData.getPort(),
                        1);
                if (rLoginInfo == null) {
                    boolean res = loginInfoDB.insert(loginInfo);
                    log.d("insert loginInfo DB. res=" + res);
                } else {
                    boolean res = loginInfoDB.update(loginInfo);
                    log.d("update loginInfo DB. res=" + res);
                }
            } else {
                boolean res = loginInfoDB.insert(loginInfo);
                log.d("insert loginInfo DB. res=" + res);
            }
        } else {
            boolean res = loginInfoDB.update(loginInfo);
            log.d("update loginInfo DB. res=" + res);
        }

        if (create)
            trustLoginInfo = loginInfo;
    }

    /**
     * Rebuilds the main login request from the selected server and the fields. OTP types send only
     * the command field as password, with no name set. Fixed fields describe a mobile client, and
     * ip is recorded as the VPN address.
     */
    public void setLoginInfo(String ip) {
        loginRequest = new LoginRequest();
        loginRequest.setUsertype(2);
        loginRequest.setListAuther_id(server.getId());
        loginRequest.setAuther_id(server.getSubId());
        loginRequest.setAuther_type(server.getSubType());
        loginRequest.setAuther_name(server.getName());

        int loginType = server.getSubType();
        log.v("subType=" + loginType);
        if (loginType == AUTH_PROTOCOL_CERTPWD) {
            loginRequest.setName(user_name.getText().toString()
                    .trim());
            loginRequest.setPassword(password.getText().toString()
                    .trim());
        } else if (loginType == AUTH_PROTOCOL_OTP || loginType == AUTH_PROTOCOL_ZSHOTP) {
            loginRequest.setPassword(login_command.getText().toString()
                    .trim());
        } else {
            loginRequest.setName(user_name.getText().toString()
                    .trim());
            loginRequest.setPassword(password.getText().toString()
                    .trim());
        }
        loginRequest.setCertpath("");
        loginRequest.setIpaddr("127.0.0.1");
        loginRequest.setInterface_port("client");
        loginRequest.setAccessm(1);
        loginRequest.setLogin_desc("Mobile Client");
        loginRequest.setVpn_ip(ip);
    }

    /**
     * Sends the current loginRequest on a LoginThread, whose answer arrives as LOGIN_SUCCESS or
     * LOGIN_FAIL. No progress is shown while finishing or when the login only serves to trigger an
     * SMS. Exceptions are only logged.
     */
    public void loginToServer() {
        try {
            if (!this.isFinishing() && !isSinopecSendSms){
                progressDialog(true);
            }

            int subType = server.getSubType();
            // In the isOemDingDing branch the code field carries the deep-link code for the
            // DINGTALK type and the username for any other type; the isOemZSSZ branch does the
            // same with zsszCode.
            if (GlobalApp.isOemDingDing()) {
                if (subType == AUTH_PROTOCOL_DINGTALK) {
                    loginRequest.dingding_code = dingding_code;
                    loginRequest.service_url = service_url;
                }

                if (subType != AUTH_PROTOCOL_DINGTALK)
                    loginRequest.dingding_code = loginRequest.getName();
            }

            if (GlobalApp.isOemZSSZ()) {
                if (subType == AUTH_PROTOCOL_QIYEWEIXIN) {
                    loginRequest.zsszCode = zssz_vpn_token;

                }

                if (subType != AUTH_PROTOCOL_QIYEWEIXIN)
                    loginRequest.zsszCode = loginRequest.getName();
            }

            log.i("[login][auth] Will send auth request to " + userData.getIp() + ":"
                    + userData.getPort() + ", parameter {username=" + loginRequest.getName()
                    + ", authsvr_info {AuthID=" + loginRequest.getListAuther_id() + ",SubAuthID="
                    + loginRequest.getAuther_id() + ",SubAuthType=" + loginRequest.getAuther_type()
                    + ",AuthName=" + loginRequest.getAuther_name() + "}");

            // Logs only whether an extra token is present, never its value.
            log.v("[login][auth] extra access token "
                    + (TextUtils.isEmpty(loginRequest.extra_token) ? "absent" : "present"));

            lt = new LoginThread(handler, MessageFlag.LOGIN_SUCCESS, MessageFlag.LOGIN_FAIL, userData.getIp(), userData.getPort(),
                    loginRequest);
            lt.start();
        } catch (Exception e) {
            log.e(e.getMessage());
        }
    }

    /**
     * Called with the socket from a successful certificate handshake; the handler passes the
     * gateway host as exceptioninfo. The main step sends loginRequest over it, and a sub step
     * builds a SubAuth from loginResponse's ticket and ids. Both report as success or failure
     * messages.
     */
    public void certficateLogin(Socket socket, String exceptioninfo, int port) {
        if (mainAuthMask) {
            clt = new CertificateLoginThread(handler, MessageFlag.LOGIN_SUCCESS, MessageFlag.LOGIN_FAIL, socket, loginRequest, exceptioninfo,
                    port);
            clt.start();
        } else {
            AuthServer authSrv = new AuthServer();
            authSrv.setId(loginResponse.getAuthID());
            authSrv.setSubId(loginResponse.getSubAuthID());
            authSrv.setSubType(loginResponse.getSubAuthType());

            SubAuth subAuth = new SubAuth();
            subAuth.setStringTicket(loginResponse.getStringTicket());
            subAuth.setAuther_id(authSrv.getSubId());
            subAuth.setAuther_name(loginResponse.getAuther_name());
            log.d("subAuth name = " + user_name.getText().toString());
            subAuth.setName(user_name.getText().toString());
            subAuth.qr_flag = authSrv.qrcode_flag;
            int creType = CredentialType.chooseType(authSrv);
            log.d("subAuth creType = " + creType);
            subAuth.setCredential_type(creType);
            // Spaces are removed from the password before sending, so "12 34" is sent as "1234".
            String pass = removeCharest(password.getText().toString(), ' ');
            subAuth.setPassword(pass);
            log.d("subAuth passwd set");
            subAuth.setCertpath("");
            subAuth.setListAuther_id(loginResponse.getAuthID());
            subAuth.setAuther_type(loginResponse.getSubAuthType());
            subAuth.setUsertype(2);
            CertificateSubLoginThread clt = new CertificateSubLoginThread(handler, MessageFlag.SUB_AUTH_SUCCESS, MessageFlag.SUB_AUTH_FAIL,
                    socket, subAuth, exceptioninfo, port);
            clt.start();
        }
    }

    /**
     * Returns str with every occurrence of ch removed, keeping order; for example, removing ' '
     * from "a b c" gives "abc". An empty string gives an empty string.
     */
    private String removeCharest(String str, char ch) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); ) {
            char c = str.charAt(i);
            i++;
            if (c != ch)
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Handles the main login answer. Result 0 records the user, saves credentials and the chosen
     * server, then continues with the repeat-session prompt, the next auth step, the approval wait
     * or the main page. Non-zero results pick password flows or an error message, and reset
     * mainAuthMask so the next try is a main login again.
     */
    public void loginSuccess(LoginResponse loginResponse) {
        if (!oneStepLogin)
            progressDialog(false);

        if (loginResponse != null) {
            // The result code is logged in hex for matching against server error codes.
            log.v("[login][auth] login error["
                    + Integer.toHexString(loginResponse.getResult()) + "]");
            if (loginResponse.getResult() == 0) {
                userData.setFirstLogin(false);
                userData.setMainUser(loginResponse.getUser_name());
                userData.setMainAutherId(loginResponse.getAuther_id());
                // When the server asks for a password change, the user is added to the list that
                // later screens use; SMS and mail steps are skipped because they have no password.
                if (loginResponse.getChangePWDMask() == 1
                        && !TextUtils.isEmpty(loginResponse.getUser_name())) {
                    if (server.getSubType() != AUTH_PROTOCOL_SMS
                            && server.getSubType() != AUTH_PROTOCOL_MAIL) {
                        ArrayList<HashMap<String, Object>> lstLoginUserInfo = userData
                                .getLstLoginUserInfo();
                        if (lstLoginUserInfo == null) {
                            lstLoginUserInfo = new ArrayList<HashMap<String, Object>>();
                        }
                        HashMap<String, Object> hmLoginUserInfo = new HashMap<String, Object>();
                        hmLoginUserInfo.put("UserName", loginResponse.getUser_name());
                        hmLoginUserInfo.put("UserType", 2);
                        hmLoginUserInfo.put("AutherId", server.getSubId());
                        hmLoginUserInfo.put("AutherType", server.getSubType());
                        hmLoginUserInfo.put("AutherName", server.getSubName());
                        lstLoginUserInfo.add(hmLoginUserInfo);
                        userData.setLstLoginUserInfo(lstLoginUserInfo);
                    }
                }
                saveLoginInfo(server, true);

                // The next runLogin becomes a sub-authentication with this response's ticket.
                mainAuthMask = false;

                SharedPreferences sp = getSharedPreferences(
                        Constants.PreferencesName, Context.MODE_PRIVATE);
                // commit writes the chosen server position and name right away, so the next start
                // of the screen can restore the choice.
                sp.edit().putInt(SEL_AUTH_SVR_ID, mSelAuthServerId)
                        .putString(SEL_AUTH_SVR_NAME, mSelAuthServerName).commit();

                // The server reports an existing session; the dialog answer arrives as
                // REPEAT_LOGIN, which continues with loginSecond(1), or GIVEUP_REPEAT_LOGIN.
                if (loginResponse.getIf_login_repeat() == 1) {
                    log.e("[login][auth] Repeat login, open new session to login?");
                    AlertAndToast.showOkAndCancelAlert(
                            this,
                            getResources().getString(R.string.loginChioce_alert_title),
                            getResources().getString(R.string.loginChioce_alert_msg),
                            getResources().getString(R.string.loginChioce_dialog_new),
                            getResources().getString(R.string.loginChioce_dialog_old), handler, MessageFlag.REPEAT_LOGIN,
                            MessageFlag.GIVEUP_REPEAT_LOGIN);
                } else if (loginResponse.getAuthNextFlag() == 1) {

                    log.i("[login][auth] do next authorization,authsvr_info{UserName="
                            + loginResponse.getMainUser_name() + ",AuthID="
                            + loginResponse.getAuthID() + ",SubAuthID="
                            + loginResponse.getSubAuthID() + ",SubAuthType="
                            + loginResponse.getSubAuthType() + ",SubAuthName="
                            + loginResponse.getSubAuthName() + "}");
                    setSubAuthPortal(loginResponse);
                } else {
                    // A non-zero SMSAuzFlag means an administrator must approve. The request is
                    // sent on SmsAuzThread, whose answer starts the waiting dialog and polling,
                    // and mainAuthMask goes back to true.
                    if (loginResponse.getSMSAuzFlag() == 0) {
                        gotoMenuActivity();
                    } else {
                        userData.setLoginResponse(loginResponse);
                        new SmsAuzThread(handler, MessageFlag.SMS_AUZ_SEND_SUCCESS, MessageFlag.SMS_AUZ_SEND_FAIL, userData).start();
                        mainAuthMask = true;
                    }
                }
            } else if (loginResponse.getResult() == MsgSacTag.PASSWORD_UPDATE
                    || loginResponse.getResult() == MsgSacTag.PASSWORD_RESET) {
                mainAuthMask = true;
                doLogout();
                updatePasswordInfo();
            } else if (loginResponse.getResult() == MsgSacTag.PASSWORD_INIT) {
                mainAuthMask = true;
                initPasswordInfo(loginResponse.getUser_name());
            } else if (loginResponse.getResult() == MsgSacTag.PASSWORD_WILL_OVERDUE) {
                mainAuthMask = true;
                AlertAndToast.showOkAndCancelAlert(this, "提示", "帐号密码即将过期，是否修改?",
                        "修改密码", "继续使用", handler, MessageFlag.PASSWORD_OVERDUE_UPDATE, MessageFlag.PASSWORD_OVERDUE_GIVEUP);

            } else if (loginResponse.getResult() == MsgSacTag.ERROR_CODE_JTYH_FAIL_TIMES) {
                mainAuthMask = true;
                showAlertErrorInfo("密码错误,你还有" + loginResponse.errorleft_times
                        + "次输入机会");

            } else if (loginResponse.getResult() == MsgSacTag.ERROR_CODE_CUSTOM_MSG) {
                mainAuthMask = true;
                showAlertErrorInfo(loginResponse.errorMsg);
            } else if (loginResponse.getResult() == MsgSacTag.ERROR_CODE_SH_UNLOCK) {
                Intent itent = new Intent(this, AccountUnlockActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("userData", userData);
                bundle.putSerializable("userName", user_name.getText().toString().trim());
                itent.putExtras(bundle);
                startActivity(itent);

            } else {
                mainAuthMask = true;
                showAlertErrorInfo(XmlOperate.getXmlData(this, loginResponse.getResult()));
            }
        } else {
            mainAuthMask = true;
            showAlertErrorInfo(getResources().getText(R.string.loginFailAlert_message));
        }
    }

    /**
     * Sends the repeat-session choice with the ticket from the main login; the answer comes back
     * as CHOICE_SUCCESS or CHOICE_FAIL. A failing network check counts as no network.
     */
    public void loginSecond(int choice) {
        boolean isExistNetwork = false;
        try {
            isExistNetwork = NetWorkInfo.isNetworkAvailable(this);
        } catch (Exception e) {
        }

        if (isExistNetwork) {
            progressDialog(true);
            loginChoice = new LoginChoice();
            loginChoice.setStringTicket(loginResponse.getStringTicket());
            loginChoice.setChoice(choice);
            new LoginChoiceThread(handler, MessageFlag.CHOICE_SUCCESS, MessageFlag.CHOICE_FAIL, userData.getIp(), userData.getPort(),
                    loginChoice).start();
        } else {
            showAlertInfo(getResources().getText(R.string.netWorkAlert_message));
        }
    }

    /**
     * After an accepted choice, the same steps as a plain main-login success follow: save
     * credentials, then the next auth step or the main page. Unlike loginSuccess it does not check
     * for administrator approval.
     */
    public void choiceSuccess(LoginChoice choice) {
        progressDialog(false);
        if (choice != null) {
            if (choice.getResult() == 0) {
                saveLoginInfo(server, true);
                if (loginResponse.getAuthNextFlag() == 1) {
                    setSubAuthPortal(loginResponse);
                } else {
                    gotoMenuActivity();
                }
            } else {
                showAlertErrorInfo(XmlOperate.getXmlData(this, choice.getResult()));
            }
        } else {
            showAlertErrorInfo(getResources().getText(R.string.loginFailAlert_message));
        }
    }

    /**
     * Sends the next authentication step using the ticket in loginResponse. Validation runs
     * against server, which setSubAuthPortal has already set to the sub-auth entry. Certificate
     * steps go through a handshake; the others send a SubAuth on SubAuthThread, answered by
     * SUB_AUTH_SUCCESS or SUB_AUTH_FAIL.
     */
    public void subAuth(final LoginResponse loginResponse, boolean isQR) {
        progressDialog(true);
        log.v("into sub auth....");
        AuthServer authSrv = new AuthServer();
        authSrv.setId(loginResponse.getAuthID());
        authSrv.setSubId(loginResponse.getSubAuthID());
        authSrv.setSubType(loginResponse.getSubAuthType());
        authSrv.setSubUserName(loginResponse.getSubUserName());

        if (!judgeEditTextContent()) {
            return;
        }

        if (authSrv.getSubType() == AUTH_PROTOCOL_CERT) {
            if (portal.smxCertEnable) {
                progressDialog(false);
                SPAuthViewKit.verifySdcardPin(this, GlobalApp.PIN_CODE, portal.smxAlgCipher,
                        portal.smxContainer, portal.smxApp, new SPRunnable<String>() {
                            @Override
                            public void run() {
                                ct1 = new CertificateThread(handler, MessageFlag.SSL_CERT, null, userData.getIp(),
                                        userData.getPort(), portal.smxAlgCipher);
                                ct1.start();
                                progressDialog(true);

                            }
                        });
            } else {
                String certpath = login_cert_path.getText().toString().trim();
                log.d("editTxet certpath is " + certpath);
                if ("".equals(certpath)) {
                    showAlertInfo(getResources().getString(R.string.login_certPath_is_null));
                    return;
                }
                cert_filename = certpath;
                CertInfo info = certsDB.findByFilename(certpath);
                if (info == null) {
                    info = new CertInfo();
                    info.setFilename(certpath);
                    showInputCertPasswdAlertInfo(info, userData.getIp(), userData.getPort());
                    return;
                }
                ct1 = new CertificateThread(handler, MessageFlag.SSL_CERT, info, userData.getIp(), userData.getPort(),
                        "");
                ct1.start();
                progressDialog(true);
            }
        } else {
            final SubAuth subAuth = new SubAuth();
            subAuth.setStringTicket(loginResponse.getStringTicket());
            subAuth.setAuther_id(authSrv.getSubId());
            subAuth.setAuther_name(loginResponse.getAuther_name());
            log.d("subAuth name = " + user_name.getText().toString());
            subAuth.setName(user_name.getText().toString());
            subAuth.qr_flag = authSrv.qrcode_flag;
            int creType = CredentialType.chooseType(authSrv);
            log.d("subAuth creType = " + creType);
            subAuth.setCredential_type(creType);
            // The secret comes from the field that the step type shows: the code field for SMS and
            // mail, the command field for the OTP types, and the password field otherwise. For the
            // code types the name is the server-supplied sub user name.
            String password_ = password.getText().toString().trim();
            if (authSrv.getSubType() == AUTH_PROTOCOL_SMS ||
                    authSrv.getSubType() == AUTH_PROTOCOL_MAIL) {
                password_ = rand_pass.getText().toString().trim();
                subAuth.setName(authSrv.getSubUserName());
            } else if (authSrv.getSubType() == AUTH_PROTOCOL_OTP ||
                    authSrv.getSubType() == AUTH_PROTOCOL_ZSHOTP) {
                password_ = login_command.getText().toString().trim();
                subAuth.setName(authSrv.getSubUserName());
            }
            String pass = removeCharest(password_, ' ');
            subAuth.setPassword(pass);
            log.d("subAuth passwd set");
            subAuth.setCertpath("");
            subAuth.setListAuther_id(loginResponse.getAuthID());
            subAuth.setAuther_type(loginResponse.getSubAuthType());
            subAuth.setUsertype(2);

            // A QR sub-step reuses the name and password that runLogin(true) placed in
            // loginRequest from the checked QR data.
            if (isQR) {
                log.d("set qr name and password");
                subAuth.qr_flag = 1;
                subAuth.setName(loginRequest.getName());
                subAuth.setPassword(loginRequest.getPassword());
            }

            // The signing-key step verifies the PIN, then adds the response's key container, key
            // app and the callback's mUserObject before sending.
            if (authSrv.getSubType() == AUTH_PROTOCOL_CERT_SIGN) {
                progressDialog(false);
                SPAuthViewKit.verifySdcardPin(this, GlobalApp.PIN_CODE, "",
                        loginResponse.sub_auth_key_container,
                        loginResponse.sub_auth_key_app, new SPRunnable<String>() {
                            @Override
                            public void run() {
                                subAuth.key_container = loginResponse.sub_auth_key_container;
                                subAuth.key_app = loginResponse.sub_auth_key_app;
                                subAuth.key_pin = mUserObject;
                                sat = new SubAuthThread(handler, MessageFlag.SUB_AUTH_SUCCESS, MessageFlag.SUB_AUTH_FAIL, userData.getIp(),
                                        userData.getPort(), subAuth);
                                sat.start();
                                progressDialog(true);
                            }
                        });
            } else {
                if (authSrv.getSubType() == AUTH_PROTOCOL_SMS) {
                    log.i("[login][auth] Will send subauth request to " + userData.getIp() + ":"
                            + userData.getPort() + ", parameter {authType="
                            + authSrv.getSubType() + "}");
                }
                sat = new SubAuthThread(handler, MessageFlag.SUB_AUTH_SUCCESS, MessageFlag.SUB_AUTH_FAIL, userData.getIp(), userData.getPort(),
                        subAuth);
                sat.start();
            }
        }
    }

    /**
     * Handles a sub-auth answer. Success saves credentials without replacing trustLoginInfo, then
     * continues with another step, the approval wait or the main page. Failure shows an error and
     * puts loginOldResponse back so a retry uses the previous ticket. A null response shows a
     * generic failure.
     */
    public void subAuthSuccess(LoginResponse loginResponse) {
        progressDialog(false);
        log.d("sub auth return...");
        if (loginResponse != null) {
            if (loginResponse.getResult() == 0) {
                if (loginResponse.getChangePWDMask() == 1
                        && !TextUtils.isEmpty(loginResponse.getUser_name())) {
                    if (server.getSubType() != AUTH_PROTOCOL_SMS
                            && server.getSubType() != AUTH_PROTOCOL_MAIL) {
                        ArrayList<HashMap<String, Object>> lstLoginUserInfo = userData
                                .getLstLoginUserInfo();
                        if (lstLoginUserInfo == null) {
                            lstLoginUserInfo = new ArrayList<HashMap<String, Object>>();
                        }
                        HashMap<String, Object> hmLoginUserInfo = new HashMap<String, Object>();
                        hmLoginUserInfo.put("UserName", loginResponse.getUser_name());
                        hmLoginUserInfo.put("UserType", 2);
                        hmLoginUserInfo.put("AutherId", server.getSubId());
                        hmLoginUserInfo.put("AutherType", server.getSubType());
                        hmLoginUserInfo.put("AutherName", server.getSubName());
                        lstLoginUserInfo.add(hmLoginUserInfo);
                        userData.setLstLoginUserInfo(lstLoginUserInfo);
                    }
                }
                saveLoginInfo(server, false);
                if (loginResponse.getAuthNextFlag() != 1) {
                    // Here a zero or negative SMSAuzFlag goes straight to the main page;
                    // loginSuccess checks only for zero.
                    if (loginResponse.getSMSAuzFlag() <= 0) {
                        gotoMenuActivity();
                    } else {
                        userData.setLoginResponse(loginResponse);
                        new SmsAuzThread(handler, MessageFlag.SMS_AUZ_SEND_SUCCESS, MessageFlag.SMS_AUZ_SEND_FAIL, userData).start();
                    }
                } else {
                    setSubAuthPortal(loginResponse);
                }
            } else {
                if (loginResponse.getResult() == MsgSacTag.PASSWORD_UPDATE
                        || this.loginResponse.getResult() == MsgSacTag.PASSWORD_RESET) {
                    updatePasswordInfo();
                } else if (loginResponse.getResult() == MsgSacTag.PASSWORD_INIT) {
                    initPasswordInfo("");
                } else if (loginResponse.getResult() == MsgSacTag.PASSWORD_WILL_OVERDUE) {
                    AlertAndToast.showOkAndCancelAlert(this, "提示", "帐号密码即将过期，是否修改?",
                            "修改密码", "继续使用", handler, MessageFlag.PASSWORD_OVERDUE_UPDATE, MessageFlag.PASSWORD_OVERDUE_GIVEUP_SUB);
                } else {
                    CharSequence msg;
                    // -1 maps to the generic failure text; other codes are looked up with
                    // XmlOperate. Two codes replace that text with a remaining-attempts message or
                    // the server's own message.
                    if (loginResponse.getResult() == -1) {
                        msg = getResources().getText(R.string.loginFailAlert_message);
                    } else {
                        msg = XmlOperate.getXmlData(this, loginResponse.getResult());
                    }
                    if (this.loginResponse.getResult() == MsgSacTag.ERROR_CODE_JTYH_FAIL_TIMES) {
                        showAlertErrorInfo("密码错误,你还有" + this.loginResponse.errorleft_times
                                + "次输入机会");
                    } else if (this.loginResponse.getResult() == MsgSacTag.ERROR_CODE_CUSTOM_MSG) {
                        showAlertErrorInfo(this.loginResponse.errorMsg);
                    } else
                        showAlertErrorInfo(msg);

                    loginResultSinopec(this.loginResponse);
                    // In the isOemZsh branch this code rebuilds the full server list and hides the
                    // code rows, so the user starts from the first step again.
                    if (GlobalApp.isOemZsh()
                            && this.loginResponse.getResult() == OEM_ZSH_SMS_AUTH_ERROR) {
                        log.i("rollback to login first step");
                        initLoginTypeList(setAuthList(portal));
                        mainAuthMask = true;
                        linearRandomNumber.setVisibility(View.GONE);
                        linearPhoneNumber.setVisibility(View.GONE);
                    }
                    this.loginResponse = loginOldResponse;
                }
            }
        } else {
            showAlertErrorInfo(getResources().getText(R.string.loginFailAlert_message));
        }
    }

    private boolean isEmail(String strEmail) {
        boolean res = false;

        Pattern p = Patterns.EMAIL_ADDRESS;
        Matcher m = p.matcher(strEmail.trim());
        res = m.matches();
        return res;
    }

    /**
     * Requests an SMS or mail code with the ticket from the main login, so loginResponse must
     * already hold a successful answer. The exact SMS label set by initLoginInfo picks SMS, and
     * anything else means mail. The address is validated, the countdown starts, and SmsSendThread
     * reports as SMS_SEND_SUCCESS or SMS_SEND_FAIL.
     */
    public void smsSend() {
        SmsSend smsSend = new SmsSend();
        boolean isSMS = false;
        if (login_type.getText().toString().equals("短信认证")) {
            isSMS = true;
            log.d("smsSend => sms auth.");
        } else {
            log.d("smsSend => mail auth.");
        }
        smsSend.setStringTicket(loginResponse.getStringTicket());
        String phoneNumber = login_phone.getText().toString().trim();

        // For OEM "hnjtt" the server-supplied phone is preferred, because setLoginPhone puts a
        // masked number in the field. One-step mode always sends SMS to the server's phone.
        if (GlobalApp.OEM_NAME.equals("hnjtt")) {
            if (!TextUtils.isEmpty(server.getCellPhone())) {
                phoneNumber = server.getCellPhone();
            } else {
                phoneNumber = login_phone.getText().toString().trim();
            }
        } else if (oneStepLogin) {
            isSMS = true;
            phoneNumber = server.getCellPhone();
        }

        String str_app_name = getResources().getString(com.google.zxing.R.string.app_name);
        // When the app name equals that fixed value, only an empty address is rejected, and send
        // type "1" or "257" is chosen from isSMS.
        if (str_app_name.equals("交银VPN")) {
            log.d("oem name is jtyh VPN");
            if (TextUtils.isEmpty(phoneNumber)) {
                showAlertInfo(getString(R.string.phonenumber_is_null));
                return;
            }
            setLoginPhone(phoneNumber);
            if (isSMS)
                smsSend.setSend_type("1");
            else
                smsSend.setSend_type("257");
        } else if (isSMS) {
            // Outside the isOemHNU branch everything except digits, '-' and '*' is removed, so
            // "+86 138 0013" becomes "861380013".
            if (!GlobalApp.isOemHNU()) {
                phoneNumber = phoneNumber.replaceAll("[^0-9\\-*]", "");
            }
            setLoginPhone(phoneNumber);
            smsSend.setSend_type("1");
            if (TextUtils.isEmpty(phoneNumber)) {
                showAlertInfo(getString(R.string.phonenumber_is_null));
                return;
            } else {
                // For 11-character numbers the log shows only the first four and last three
                // characters, e.g. "13800138000" is logged as "1380****000".
                if (phoneNumber.length() == 11) {
                    log.i(
                            "[login][auth] Will send getting SMS verification code request, parameter {phone="
                                    + phoneNumber.substring(0, 4) + "****"
                                    + phoneNumber.substring(8, 11) + "}");
                }
            }
        } else {
            setLoginPhone(phoneNumber);
            smsSend.setSend_type("257");
            if (TextUtils.isEmpty(phoneNumber)) {
                showAlertInfo(getString(R.string.error_email_null));
                return;
            } else {
                boolean isEmailValid = isEmail(phoneNumber);
                if (!isEmailValid) {
                    showAlertInfo(getString(R.string.error_email_invaild));
                    return;
                }
                log.i(
                        "[login][auth] Will send getting Email verification code request, parameter {email="
                                + phoneNumber + "}");
            }
        }

        log.d("send phoneNumber = " + phoneNumber);
        smsSend.setPhone(phoneNumber);

        // The countdown starts before the server answers; a failure answer calls
        // smsMailSendDesc(false) to end it early.
        smsMailSendDesc(true);

        new SmsSendThread(handler, MessageFlag.SMS_SEND_SUCCESS, MessageFlag.SMS_SEND_FAIL, userData.getIp(), userData.getPort(), smsSend)
                .start();
    }

    /**
     * On a successful send result it shows a toast and restarts the 60-second countdown, unless
     * the one-step send button already started its own; a failure result or a null result shows an
     * error alert.
     */
    public void smsValidation(SmsSend sms) {
        if (sms != null) {
            if (sms.getResult() != 0) {
                showAlertInfo(XmlOperate.getXmlData(this, sms.getResult()));
            } else {
                Toast.makeText(this, getString(R.string.sms_send_success), 0).show();
                ((View) mSmsSendIcon.getParent()).setVisibility(View.GONE);
                mSmsTimerTxt.setVisibility(View.VISIBLE);
                mSmsTimerTxt.setText("60");
                if (!isSinopecSendSms) {
                    mSmsWaitTimer = 60;
                    handler.removeMessages(MessageFlag.SMS_TIMER_UPDATE);
                    handler.sendEmptyMessageDelayed(MessageFlag.SMS_TIMER_UPDATE, 1000);
                }
            }
        } else {
            showAlertInfo(getResources().getText(R.string.sms_send_fail));
        }
    }


    /**
     * true hides the send icon, shows "60" and schedules the first tick one second later, unless
     * the one-step send button already runs its own countdown. false sets the counter to 0, so the
     * next tick decrements it to -1 and restores the send button.
     */
    public void smsMailSendDesc(boolean flag) {

        if (flag) {
            ((View) mSmsSendIcon.getParent()).setVisibility(View.GONE);
            mSmsTimerTxt.setVisibility(View.VISIBLE);
            mSmsTimerTxt.setText("60");
            if (!isSinopecSendSms) {
                mSmsWaitTimer = 60;
                handler.removeMessages(MessageFlag.SMS_TIMER_UPDATE);
                handler.sendEmptyMessageDelayed(MessageFlag.SMS_TIMER_UPDATE, 1000);
            }
        } else {
            mSmsWaitTimer = 0;
        }
    }

    /**
     * Result of code validation: 0 opens the main page, other codes show their text, and null
     * shows a generic validation failure.
     */
    public void smsSuccess(SmsValidation sms) {
        progressDialog(false);
        if (sms != null) {
            if (sms.getResult() == 0) {
                gotoMenuActivity();
            } else {
                showAlertInfo(XmlOperate.getXmlData(this, sms.getResult()));
            }
        } else {
            showAlertInfo(getResources().getText(R.string.sms_validation_fail));
        }
    }

    /**
     * Closes the progress state before showing the alert; BadTokenException, which the window
     * manager throws when the activity window is gone, is caught and logged.
     */
    public void showAlertInfo(CharSequence msg) {
        progressDialog(false);
        CharSequence title = getResources().getText(R.string.point_title);
        CharSequence butText;
        butText = getResources().getText(R.string.button_close);

        try {
            AlertAndToast.showAlertClose(this, title, msg, butText);
        } catch (WindowManager.BadTokenException e) {
            log.e("showAlertInfo exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void showAlertErrorInfo(CharSequence msg) {
        progressDialog(false);
        String title = getString(R.string.point_title);
        String btnTxt = getString(R.string.button_confirm);
        SPPopupMsgBox.msgbox(this, title, msg, null, btnTxt, "", "");
    }

    /**
     * Asks again for the certificate password after a wrong one. The confirm label sits on the
     * negative button slot and starts a new handshake with the entered text; the positive slot
     * only closes the dialog.
     */
    public void showcertPassErrorAlertInfo(CharSequence msg, String filepath, final String ip,
                                           final int port) {


        try {
            progressDialog(false);
            LayoutInflater fac = LayoutInflater.from(this);
            View textEntryView = fac.inflate(R.layout.editbox_reinputcertpasswd_layout, null);
            final EditText reinputcretpasswd_et = (EditText) textEntryView
                    .findViewById(R.id.re_cert_passwd);
            final AlertDialog re_input_cert_passwd_dialog = new AlertDialog.Builder(this)
                    .create();
            re_input_cert_passwd_dialog.setTitle(getResources().getText(R.string.reinput_cert_passwd));
            re_input_cert_passwd_dialog.setView(textEntryView);

            final String filepath_tmp = filepath;
            re_input_cert_passwd_dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getResources().getText(R.string.button_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String reinputcretpasswdStr = reinputcretpasswd_et.getText().toString();
                            runReInputCretPasswd(filepath_tmp, ip, port, reinputcretpasswdStr);
                        }
                    });

            re_input_cert_passwd_dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getResources().getText(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            re_input_cert_passwd_dialog.show();
        } catch (Exception e) {
            log.d(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Asks for the password of a certificate file that has no stored password. Confirm trims the
     * input, stores it on the CertInfo and starts the handshake, whose SSL_CERT success branch
     * saves the password to CertsDB.
     */
    public void showInputCertPasswdAlertInfo(CertInfo info, final String ip, final int port) {
        try {
            LayoutInflater fac = LayoutInflater.from(this);
            View textEntryView = fac.inflate(R.layout.editbox_inputcertpasswd_layout, null);
            final EditText inputcertpasswd_et = (EditText) textEntryView
                    .findViewById(R.id.cert_passwd);

            final AlertDialog inputcertpasswd_dialog = new AlertDialog.Builder(this)
                    .create();
            inputcertpasswd_dialog.setTitle(getResources().getText(R.string.input_cert_passwd));
            inputcertpasswd_dialog.setView(textEntryView);
            final CertInfo info_tmp = info;
            inputcertpasswd_dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getResources().getText(R.string.button_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String inputcretpasswdStr = inputcertpasswd_et.getText().toString();
                            info_tmp.setPassword(inputcretpasswdStr.trim());
                            ct1 = new CertificateThread(handler, MessageFlag.SSL_CERT, info_tmp, ip, port, "");
                            ct1.start();
                            progressDialog(true);
                        }
                    });

            inputcertpasswd_dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getResources().getText(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            inputcertpasswd_dialog.show();
        } catch (Exception e) {
            log.d(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Starts a handshake with a new CertInfo carrying only the file name and the re-entered
     * password.
     */
    void runReInputCretPasswd(String filepath, final String ip, final int port, String passwdStr) {
        CertInfo info = new CertInfo();
        info.setPassword(passwdStr);
        info.setFilename(filepath);
        ct1 = new CertificateThread(handler, MessageFlag.SSL_CERT, info, ip, port, "");
        ct1.start();
        progressDialog(true);
    }

    /**
     * Final step before the main page: stores the response and policy on userData, adds the
     * certificate summary if one was built, and passes trustLoginInfo after clearing the shared
     * copy in PublicData.
     */
    public void gotoMenuActivity() {
        log.i("[login][auth] login request done, ready to send getuserdata request");
        log.d("appdebug will goto MenuActivity userName=" + loginResponse.getUser_name());
        userData.setLoginResponse(loginResponse);
        userData.setPasswdPolicy(portal.getPasswdPolicy());
        Bundle bundle = new Bundle();
        if (certinfo_sb != null) {
            String certinfo = certinfo_sb.toString();
            bundle.putString("cert_info", certinfo);
        }
        PublicData.trustLoginInfo = null;
        bundle.putSerializable("trustLoginInfo", this.trustLoginInfo);

        progressDialog(false);
        enterMain(bundle);
    }

    /**
     * Adds the deep-link callbacks for their OEM branches and the fingerprint flag, opens the main
     * page with a fade and finishes this screen.
     */
    private void enterMain(Bundle extras) {
        if (GlobalApp.isOemDingDing()) {
            extras.putString("url_callback", url_callback);
        }

        if (GlobalApp.isOemZSSZ()) {
            extras.putString("zsszUriCallBack", zsszUriCallBack);
        }

        extras.putBoolean("fingerprintSupport", portal.fingerprintSupport);

        MainPageActivity.enterMain(this, extras);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        this.finish();
    }

    /**
     * Builds a text describing the password policy: the length range on one line, whether the new
     * password may equal the old one on the next, then the required digits, uppercase, lowercase
     * and special characters that are enabled, joined with commas. For example, a range of 8 to 16
     * with two digits required yields those two lines plus the digit rule.
     */
    private String getPasswdPolicyStr() {
        String same = "不允许";
        if (passwdPolicy.getSamePass() != 0) {
            same = "允许";
        }

        String number = "";
        if (passwdPolicy.getNumber() == 1) {
            number += "必须至少包含" + passwdPolicy.getNumberSize() + "个数字";
        }
        String up = "";
        if (passwdPolicy.getUpLetter() == 1) {
            up += "，" + passwdPolicy.getUpLetterSize() + "个大写字母";
        }
        String low = "";
        if (passwdPolicy.getLowLetter() == 1) {
            low += "，" + passwdPolicy.getLowSize() + "个小写字母";
        }
        String spe = "";
        if (passwdPolicy.getSpeLetter() == 1) {
            spe += "，" + passwdPolicy.getSpeSize() + "个特殊字符";
        }

        String res = "密码长度范围[" + passwdPolicy.getPassMin() + "-" + passwdPolicy.getPassMax() + "]\n"
                + "新旧密码是否允许相同[" + same + "]\n" + number + up + low + spe;

        return res;
    }

    private void updatePasswordInfo() {
        startPasswordActivity(null);
    }

    /**
     * Opens ChangePassActivity in init mode with the typed name, the sub user name, the server's
     * sub id and the current ticket; its result returns as Constants.INIT_PASSWD. secidpasswd,
     * when not null, is passed as "name".
     */
    private void startPasswordActivity(String secidpasswd) {
        Intent intent = new Intent();
        intent.setClass(this, ChangePassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userData", userData);
        intent.putExtras(bundle);

        intent.putExtra("init", true);

        if (secidpasswd != null) {
            intent.putExtra("name", secidpasswd);
        }

        intent.putExtra("userName", user_name.getText().toString().trim());
        intent.putExtra("subUsername", loginResponse.getSubUserName());
        intent.putExtra("subId", server.getSubId());
        intent.putExtra("ticket", loginResponse.getStringTicket());
        startActivityForResult(intent, Constants.INIT_PASSWD);
    }

    private void initPasswordInfo(String secidPasswd) {
        startPasswordActivity(secidPasswd);
    }

    /**
     * Sends a password change with an all-zero ticket in both byte and string form rather than the
     * login ticket; mainuser picks the response's sub user name over the typed name. The answer
     * arrives as UPDATE_PASSWORD_SUCCESS or UPDATE_PASSWORD_FAIL.
     */
    private void updatePassword(String oldPwd, String newPwd, boolean mainuser) {
        progressDialog(true);
        UpdatePassword upPwd = new UpdatePassword();
        byte ticket[] = new byte[32];
        for (int i = 0; i < 32; i++)
            ticket[i] = 0x0;
        upPwd.setTicket(ticket);
        upPwd.setStringTicket("00000000000000000000000000000000");
        if (mainuser)
            upPwd.setUserName(loginResponse.getSubUserName());
        else
            upPwd.setUserName(user_name.getText().toString().trim());
        upPwd.setUserType(2);
        upPwd.setAuthser_id(server.getSubId());
        upPwd.setPassword_old(oldPwd);
        upPwd.setPassword_new(newPwd);
        upt = new UpdatePasswordThread(handler, MessageFlag.UPDATE_PASSWORD_SUCCESS, MessageFlag.UPDATE_PASSWORD_FAIL, userData.getIp(),
                userData.getPort(), upPwd);
        upt.start();
    }

    private void updateSuccess(UpdatePassword upPwd) {
        if (upPwd != null) {
            if (upPwd.getResult() == 0) {
                showAlertErrorInfo(getResources().getText(R.string.update_password_success));
            } else {
                showAlertErrorInfo(XmlOperate.getXmlData(this, upPwd.getResult()));
            }
        } else {
            showAlertErrorInfo(getResources().getText(R.string.update_password_fail));
        }
    }

    private void setPassVisible(boolean visFlag) {
        // The cursor position is read before and put back after changing the input type, so
        // toggling keeps the caret in place.
        int i = password.getSelectionEnd();
        int type;
        if (visFlag) {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        } else {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        password.setInputType(type);

        if (visFlag) {
            pass_eye.setBackgroundResource(R.drawable.eye_open);
        } else {
            pass_eye.setBackgroundResource(R.drawable.eye_close);
        }

        password.setSelection(i);
    }

    /**
     * Starts the MQTT service with a JSON payload of gateway host, port, device id and a
     * keep-alive of 240.
     */
    private void StartMqtt(UserData usdt) {
        String ip = usdt.getIp();
        JSONObject message = null;

        try {
            message = new JSONObject();
            message.put("servername", ip);
            message.put("serverport", usdt.getPort());
            message.put("id", SPDeviceUtil.getDeviceInfo(getApplicationContext()).get("devid"));
            message.put("keep_alive", 240);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log.d("LoginActivity MqttService start :" + message);

        MqttService.start(getApplicationContext(), message.toString());
    }

    /**
     * Logs out only when a non-empty ticket exists. The answer is posted as LOGOUT_BACK_SUCCESS or
     * LOGOUT_BACK_FAIL, for which the handler's switch has no case.
     */
    private void doLogout() {
        if (loginResponse != null && loginResponse.getStringTicket() != null && !loginResponse.getStringTicket().isEmpty()) {
            log.d("do logout");

            LogoutReqRsp logout = new LogoutReqRsp();
            logout.setStringTicket(loginResponse.getStringTicket());
            logout.setErrno(0);
            new LogoutThread(handler, MessageFlag.LOGOUT_BACK_SUCCESS, MessageFlag.LOGOUT_BACK_FAIL, userData.getIp(),
                    userData.getPort(), logout).start();
        } else {
            log.d("ticket is null, do logout failed");
        }
    }

    /**
     * Polls the gateway once for the status of the shown QR code; the switch is disabled during
     * the request.
     */
    private class QRCHECKAT extends AsyncTask<String, String, SPMsgRsp<SPAuthQRCodeInfo>> {

        @Override
        protected void onPreExecute() {
            log.d("check QR data");
            quick_login_img.setEnabled(false);

        }

        @Override
        protected SPMsgRsp<SPAuthQRCodeInfo> doInBackground(String... params) {
            return GatewayBrokerSAC.qrcodeCheck(userData.getIp(), userData.getPort(),
                    getSubAuthId(), codeInfo);
        }

        @Override
        protected void onPostExecute(SPMsgRsp<SPAuthQRCodeInfo> resultValue) {
            if (resultValue != null) {
                if (resultValue.errcode == 0) {
                    SPAuthQRCodeInfo info = resultValue.data();
                    if (info != null) {
                        log.i("[login][qrcode] query QR code authorization, status=" + info.status);
                        // Status 200 means the code was approved: the checked info replaces
                        // codeInfo, runLogin(true) logs in with it and polling stops. 405 means
                        // still waiting, so QRTask runs again after one second; any other status
                        // stops polling.
                        if (info.status == 200) {

                            log.d("check QR ok!");
                            codeInfo = info;
                            runLogin(true);
                            handler.removeCallbacks(QRTask);
                            quick_login_img.setEnabled(true);
                            log.i("[login][qrcode] call 360ID to process QR code authorization succeeded");
                            return;
                        } else if (info.status == 405) {
                            log.d("QR waiting..!");
                            handler.postDelayed(QRTask, 1000);
                        } else {
                            log.d("QR timeout!");
                            log.e("[login][qrcode] QR code authorization failed, Expired");
                        }
                    } else {
                        log.d("check qr SPAuthQRCodeInfo is null");
                    }

                } else {
                    // A non-zero error code shows the server's message in a long toast and stops
                    // polling.
                    String qr_check_err_tips = getResources().getString(R.string.qr_check_err) + " " + resultValue.errmsg;
                    Toast.makeText(getApplicationContext(), qr_check_err_tips, Toast.LENGTH_LONG).show();
                    log.e("[login][qrcode] call 360ID to process QR code authorization failed error["
                            + qr_check_err_tips + "]");
                }
            }

            quick_login_img.setEnabled(true);
        }
    }

    /**
     * Each run starts one QRCHECKAT; polling continues only while the check reports status 405.
     */
    private Runnable QRTask = new Runnable() {
        public void run() {
            log.d("QRTask called");
            new QRCHECKAT().execute("");
        }
    };

    /**
     * Fetches new QR data for the selected sub-auth id; on success quick_login hands it to the
     * token app, and on a null payload or an error code a toast explains the failure.
     */
    private class QRGETAT extends AsyncTask<String, String, SPMsgRsp<SPAuthQRCodeInfo>> {

        @Override
        protected void onPreExecute() {
            log.d("get QR data");
            quick_login_img.setEnabled(false);

            progressDialog(true);
            log.i("[login][qrcode] Will send getting QR code data request to " + userData.getIp()
                    + ":" + userData.getPort() + "}");
        }

        @Override
        protected SPMsgRsp<SPAuthQRCodeInfo> doInBackground(String... params) {
            return GatewayBrokerSAC.qrcodeGet(userData.getIp(), userData.getPort(),
                    getSubAuthId(), "");
        }

        @Override
        protected void onPostExecute(SPMsgRsp<SPAuthQRCodeInfo> resultValue) {
            progressDialog(false);
            quick_login_img.setEnabled(true);
            if (resultValue != null) {
                if (resultValue.errcode == 0) {
                    codeInfo = resultValue.data();
                    if (codeInfo != null) {
                        log.i("[login][qrcode] Get QR code data success, qrcode_data="
                                + codeInfo.qrcode_data);
                        quick_login();
                    } else {
                        log.d("codeInfo is null");
                        String qr_data_null_tips = getResources().getString(
                                R.string.qr_data_null);
                        Toast.makeText(getApplicationContext(), qr_data_null_tips, Toast.LENGTH_LONG).show();
                    }
                } else {
                    String errString = (String) XmlOperate.getXmlData(mContext, resultValue.errcode);
                    String qr_get_err_tips = getResources().getString(R.string.qr_get_err)
                            + "(" + errString + ")";
                    Toast.makeText(getApplicationContext(), qr_get_err_tips, Toast.LENGTH_LONG).show();
                    log.e("[login][qrcode] Send request for QR code data failed, error["
                            + resultValue.errcode + "]");
                }
            } else {
                log.e("[login][qrcode] Get QR code data failed, network error");
            }
        }
    }

    /**
     * Hands the QR data to the token app through the SDK. If no token app is installed, a box
     * offers the download page instead, and choosing download opens sectoken.php on the gateway.
     */
    private void quick_login() {
        checkIdStatus();
        if (TextUtils.isEmpty(secid_pkg_name)) {
            SPPopupMsgBox.msgbox(LoginActivity.this,
                    getResources().getText(R.string.point_title),
                    getResources().getText(R.string.secid_uninstall),
                    new SPPopupClosedListener() {

                        @Override
                        public void onDismissPositive(DialogInterface dialog) {
                            String url = "https://" + userData.getIp() + ":"
                                    + userData.getPort() + "/sectoken.php";
                            log.d("secid url:" + url);
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }

                        @Override
                        public void onDismissNegative(DialogInterface dialog) {
                        }
                    }, getResources().getText(R.string.btn_download),
                    getResources().getText(R.string.button_confirm), "");
            return;
        }
        LibSecIDSDKLite.authorizeApp(this, "", 443, "", codeInfo.qrcode_data,
                null, null);
    }

    /**
     * Sub id of the selected server, or 0 when none is selected yet.
     */
    private int getSubAuthId() {
        if (server == null)
            return 0;
        return server.getSubId();
    }

    /**
     * Asks the installed token app for a token; the token result branch in onActivityResult places
     * a returned token. Without the app, the same download offer as quick_login appears.
     */
    private void call360ID() {
        checkIdStatus();
        if (TextUtils.isEmpty(secid_pkg_name)) {
            log.e("[login][totp] Get totp failed, No installed 360ID app.");
            SPPopupMsgBox.msgbox(LoginActivity.this,
                    getResources().getText(R.string.point_title),
                    getResources().getText(R.string.secid_uninstall),
                    new SPPopupClosedListener() {

                        @Override
                        public void onDismissPositive(DialogInterface dialog) {
                            String url = "https://" + userData.getIp() + ":"
                                    + userData.getPort() + "/sectoken.php";
                            log.d("secid url:" + url);
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }

                        @Override
                        public void onDismissNegative(DialogInterface dialog) {
                        }
                    }, getResources().getText(R.string.btn_download),
                    getResources().getText(R.string.button_confirm), "");
        } else {

            LibSecIDSDKLite.generateToken(LoginActivity.this, "", 443, "",true);
        }
    }

    /**
     * For OEM "hnjtt" an 11-character number is masked to its first three characters, e.g.
     * "13800138000" becomes "138********", and any other value becomes empty; smsSend therefore
     * reads the real number from server.
     */
    private void setLoginPhone(String phone) {
        if (GlobalApp.OEM_NAME.equals("hnjtt")) {
            if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                phone = phone.substring(0, 3) + "********";
            } else {
                phone = "";
            }
        }
        login_phone.setText(phone);
        log.d("setLoginPhone to " + phone);

    }

    /**
     * Gate for AUTO_LOGIN: initLoginInfo clears it when the prefilled fields are incomplete or the
     * user must type a password.
     */
    boolean mIsCanLogin = true;
    private TextView mSmsTimerTxt;
    private ImageView mSmsSendIcon;

    /**
     * Deep-link login for the isOemDingDing branch: it selects the first DINGTALK server, reads
     * "code", "url" and "gateway" from the URI, builds the callback from the gateway and the
     * Base64-decoded url, and logs in. Validation is skipped for this type.
     */
    private void loginDingDing() {
        if (!GlobalApp.isOemDingDing())
            return;

        Uri uri = getIntent().getData();
        if (uri == null)
            return;

        for (int i = 0; i < portal.getAuthsvr_count(); i++) {
            this.server = portal.getAuthsvr_list().get(i);
            new HashMap<String, Object>();

            if (server.getSubType() == AUTH_PROTOCOL_DINGTALK) {
                log.d("selected authSrv dingding");
                initLoginInfo(server, loginInfo);
                break;
            }
        }

        log.e("dingding login uri is " + uri.toString());
        this.dingding_code = uri.getQueryParameter("code");
        this.service_url = uri.getQueryParameter("url");
        String gateway = uri.getQueryParameter("gateway");
        log.i("uri code is " + dingding_code + ", service_url is " + service_url +
                ", gateway is " + gateway);

        url_callback = "https://" + gateway + "/adapter/dingtalk/index.php?url=" + new String(
                Base64.decode(service_url, Base64.NO_WRAP)) + "&code=";

        runLogin(false);
    }

    /**
     * Deep-link login for the isOemZSSZ branch: it selects the first QIYEWEIXIN server, takes
     * "vpn_token" as the login code, builds the callback from the URI host and logs in without
     * form validation.
     */
    private void loginZSSZ() {
        if (!GlobalApp.isOemZSSZ())
            return;

        Uri uri = getIntent().getData();
        if (uri == null)
            return;

        for (int i = 0; i < portal.getAuthsvr_count(); i++) {
            this.server = portal.getAuthsvr_list().get(i);
            new HashMap<String, Object>();

            if (server.getSubType() == AUTH_PROTOCOL_QIYEWEIXIN) {
                log.d("selected authSrv zssz");
                initLoginInfo(server, loginInfo);
                break;
            }
        }

        log.e("zssz login uri is " + uri.toString());
        this.zssz_vpn_token = uri.getQueryParameter("vpn_token");
        this.zssz_start = uri.getQueryParameter("start");
        String gateway = uri.getQueryParameter("vpn_url");
        log.i("uri code is " + zssz_vpn_token +
                ", gateway is " + gateway);

        new String(Base64.decode(service_url, Base64.NO_WRAP));

        zsszUriCallBack = uri.getHost()
                + "://jsapi/vpn_result?errcode=";

        runLogin(false);
    }

    /**
     * Reads the hardware certificate on a worker thread, because SPVPNTool.getTFCertInfo is a
     * blocking call, then builds the HTML summary on the UI thread. The intent's PIN is preferred
     * over GlobalApp.PIN_CODE.
     */
    private void showTFCertInfo() {
        mTFCertInfoText.setText("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String signpin = GlobalApp.PIN_CODE;
                if (!TextUtils.isEmpty(pin_code)) {
                    signpin = pin_code;
                    log.i("use user input pin code");
                }
                log.d("showTFCertInfo with pin code");
                xinfo = SPVPNTool.getTFCertInfo(signpin, portal.smxApp, portal.smxContainer);
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        certinfo_sb = new StringBuilder();
                        // A positive notAfter means the read worked. The common name is the text
                        // after the last "CN=", so "O=Org,CN=gw01" gives "gw01"; without "CN=" the
                        // index is -1 + 3, so the text from its third character is shown.
                        if (xinfo.notAfter > 0) {
                            certinfo_sb.append("证书信息<br>使用者:&nbsp;");
                            certinfo_sb
                                    .append(xinfo.subject.substring(xinfo.subject.lastIndexOf("CN=") + 3));
                            certinfo_sb.append("<br>颁发者:&nbsp;");
                            certinfo_sb.append(
                                    xinfo.issuer.substring(xinfo.issuer.lastIndexOf("CN=") + 3));
                            certinfo_sb.append("<br>\n有效时间:&nbsp;");
                            certinfo_sb.append(SPStringUtil.formatMills(xinfo.notBefore, true) + " / "
                                    + SPStringUtil.formatMills(xinfo.notAfter, true));
                        } else {
                            // On failure the summary shows the subject text, which then carries
                            // the error, in orange.
                            certinfo_sb.append("<font color='#ff7900'>");
                            certinfo_sb.append("获取硬件证书信息失败: ").append(xinfo.subject);
                            certinfo_sb.append("</font>");
                        }

                        mTFCertInfoText.setText(Html.fromHtml(certinfo_sb.toString()));
                        mTFCertInfoText.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();

    }

    /**
     * true shows the QR view, hides the login button and offers the switch back to user login;
     * false restores the form and offers QR login.
     */
    private void qr_view_switch(boolean qr_show) {
        if (qr_show) {
            login_view_top.setVisibility(View.GONE);
            login_view_bottom.setVisibility(View.VISIBLE);
            login_button.setVisibility(View.GONE);
            switch_tv.setText(getResources().getString(R.string.switch_user_login));
            switch_img.setImageResource(R.drawable.ic_user_login);
        } else {
            login_view_top.setVisibility(View.VISIBLE);
            login_view_bottom.setVisibility(View.GONE);
            login_button.setVisibility(View.VISIBLE);
            switch_tv.setText(getResources().getString(R.string.switch_qr_login));
            switch_img.setImageResource(R.drawable.ic_qr_login);
        }
    }

    /**
     * isSinopecSendSms marks a main login started only to obtain an SMS code; it suppresses the
     * progress dialog and makes loginResultSinopec send the code instead of continuing.
     * isSendMsgClick blocks the automatic sub-login for that press, and isResetAuthInfo restores
     * the SMS server after the send.
     */
    boolean isSinopecSendSms = false;
    boolean isSendMsgClick = false;
    boolean isResetAuthInfo = false;

    /**
     * Positions in the portal list of the SMS and OTP one-step servers, taken as the last match of
     * each type; oneStepLogin is true when any one-step type exists.
     */
    int indeSms = 0;
    int indexOtp = 0;
    boolean oneStepLogin = false;
    /**
     * Single receiver for all worker threads, the dialogs and the timers; each message code routes
     * to the matching continuation method.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageFlag.SMS_SEND_SUCCESS:
                    SmsSend sms = (SmsSend) msg.obj;
                    if (sms != null) {
                        if (sms.getResult() != 0) {
                            log.e("[login][auth] Get SMS verification code failed");
                            smsMailSendDesc(false);
                            showAlertInfo(XmlOperate.getXmlData(getApplicationContext(),
                                    sms.getResult()));
                        } else {
                            log.i("[login][auth] Get SMS verification code success");
                            if (GlobalApp.isOemZsh()) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.sms_send_success_sinopec),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.sms_send_success), Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }
                    }

                    log.i("[login][auth] SMS_SEND_SUCCESS isResetAuthInfo " + isResetAuthInfo);
                    // After the send-code press, server is set back to the SMS entry so the next
                    // submit uses it.
                    if (isResetAuthInfo) {
                        server = portal.getAuthsvr_list().get(indeSms);
                        isResetAuthInfo = false;
                    }
                    break;
                case MessageFlag.SMS_SEND_FAIL:
                    isResetAuthInfo = false;
                    smsMailSendDesc(false);
                    showAlertInfo(getResources().getText(R.string.sms_send_fail));
                    log.e("[login][auth] Get SMS verification code failed");
                    break;
                case MessageFlag.SMS_VALIDATION_SUCCESS:
                    log.i("[login][auth] Get SMS verification code success");
                    smsSuccess((SmsValidation) msg.obj);
                    break;
                case MessageFlag.SMS_VALIDATION_Fail:
                    log.e("[login][auth] Get SMS verification code failed");
                    smsSuccess(null);
                    break;
                case MessageFlag.SMS_TIMER_UPDATE:
                    // Pre-decrement: starting from 60 the first tick shows 59, and the tick that
                    // reaches 0 restores the send button and its label, about 60 seconds after the
                    // start.
                    if (--mSmsWaitTimer > 0) {
                        mSmsTimerTxt.setText(Integer.toString(mSmsWaitTimer));

                        tvSendCode.setText(Integer.toString(mSmsWaitTimer));
                        handler.sendEmptyMessageDelayed(MessageFlag.SMS_TIMER_UPDATE, 1000);
                    } else {
                        mSmsTimerTxt.setVisibility(View.GONE);
                        ((View) mSmsSendIcon.getParent()).setVisibility(View.VISIBLE);
                        login_phone.setFocusable(true);

                        tvSendCode.setText(getString(R.string.btn_send));
                    }
                    break;

                case MessageFlag.REPEAT_LOGIN:
                    loginSecond(1);
                    break;
                case MessageFlag.PASSWORD_OVERDUE_GIVEUP:
                    // Continuing with the expiring password turns the answer into a success and
                    // runs the normal success path again.
                    loginResponse.setResult(0);
                    loginSuccess(loginResponse);
                    break;
                case MessageFlag.PASSWORD_OVERDUE_GIVEUP_SUB:
                    loginResponse.setResult(0);
                    subAuthSuccess(loginResponse);
                    break;
                case MessageFlag.PASSWORD_OVERDUE_UPDATE:
                    updatePasswordInfo();
                    break;
                case MessageFlag.GIVEUP_REPEAT_LOGIN:
                    // loginSuccess had switched to sub-auth mode; declining the repeat session
                    // returns to the main login.
                    mainAuthMask = true;
                    break;

                case MessageFlag.AUTO_LOGIN:
                    log.d("do auto login");
                    if (mIsCanLogin) {
                        runLogin(false);
                    }
                    break;
                case MessageFlag.LOGIN_SUCCESS: {
                    // The client address of the main login is kept and copied onto each later
                    // sub-auth response.
                    loginResponse = (LoginResponse) msg.obj;
                    mClientIp = loginResponse.getIpaddr();
                    loginSuccess(loginResponse);

                    // After a main-auth attempt the server selector is locked, and after a
                    // sub-auth attempt it is unlocked again.
                    if (hide) {
                        linearAuthList.setEnabled(false);
                        login_auth.setEnabled(false);
                        findViewById(R.id.btn_select_login_auth).setEnabled(false);

                    } else {
                        linearAuthList.setEnabled(true);
                        login_auth.setEnabled(true);
                        findViewById(R.id.btn_select_login_auth).setEnabled(true);
                    }
                    // In the isOemZsh branch the one-step flow decides here whether to chain the
                    // sub-login or request the SMS code.
                    loginResultSinopec(loginResponse);
                }

                break;

                case MessageFlag.CHOICE_SUCCESS:
                    choiceSuccess((LoginChoice) msg.obj);
                break;

                case MessageFlag.CHOICE_FAIL:
                    showAlertErrorInfo(getResources().getText(R.string.loginFailAlert_message));
                break;

                case MessageFlag.SSL_CERT:
                    String expection = (String) msg.getData().getSerializable("Exception");
                    String host = (String) msg.getData().getSerializable("host");
                    int port = msg.getData().getInt("port");

                    // Missing host information falls back to the gateway address and port.
                    if (host == null || host.isEmpty()) {
                        host = userData.getIp();
                        port = userData.getPort();
                    }
                    log.d("SSL_CERT: exception = " + expection);
                    if (expection != null) {
                        progressDialog(false);
                        String errString = "证书认证失败!";
                        // Code "1" deletes the stored certificate record by id and reports that
                        // the certificate no longer exists. Code "16" also deletes the record, so
                        // the next try asks for the password again.
                        if (expection.equals("1")) {
                            int certId = msg.getData().getInt("DBcertId");
                            certsDB.delete(certId);
                            errString = "证书已不存在！";
                            showAlertInfo(errString);

                        }
                        else if (expection.equals("4")) {
                            String filepath = (String) msg.getData().getSerializable("filepath");
                            String information = (String) msg.getData().getSerializable("info");

                            // Code "4" re-prompts for the password only when the details contain
                            // CERTPASSWDERROR; otherwise it reports an invalid certificate.
                            Boolean found = information.contains(CERTPASSWDERROR);
                            if (found) {
                                log.d("filepath " + filepath);
                                log.d("host " + host);
                                log.d("port " + port);

                                showcertPassErrorAlertInfo(
                                        "证书密码错误或者文件损坏！",
                                        filepath, host, port);

                            } else {
                                showAlertInfo("无效的证书！");
                            }
                        }
                        else if (expection.equals("16")) {
                            int certId = msg.getData().getInt("DBcertId");
                            certsDB.delete(certId);
                            errString = "证书或密码错误";
                            showAlertInfo(errString);
                        } else {
                            showAlertInfo(errString);
                        }
                    } else {


                        // In file mode a successful handshake saves the file and password,
                        // inserting a new record or updating the existing one, so later attempts
                        // skip the password prompt.
                        if (!portal.smxCertEnable) {
                            String filepath = (String) msg.getData().getSerializable("filepath");
                            String passwd = (String) msg.getData().getSerializable("passwd");
                            log.d("cert filePath=" + filepath);

                            CertInfo info = certsDB.findByFilename(filepath);
                            if (info == null) {
                                info = new CertInfo();
                                info.setFilename(filepath);
                                info.setPassword(passwd);
                                certsDB.insert(info);
                            } else {
                                info.setPassword(passwd);
                                certsDB.update(info);
                            }
                        }

                        certficateLogin((Socket) msg.obj, host, port);
                    }
                    break;

                case MessageFlag.LOGIN_FAIL: {
                    // A failed file-certificate login deletes the stored record for that path, so
                    // the next attempt asks for the password again.
                    if (!portal.smxCertEnable && server.getSubType() == AUTH_PROTOCOL_CERT) {
                        String filepath = login_cert_path.getText().toString();
                        certsDB.deleteByName(filepath);
                    }

                    progressDialog(false);
                    SPPopupMsgBox.msgbox(LoginActivity.this,
                            LoginActivity.this.getString(R.string.point_title),
                            LoginActivity.this.getText(R.string.loginFailAlert_message),
                            null,
                            LoginActivity.this.getString(R.string.button_confirm),
                            "",
                            "");
                    log.d("dbdebug,<<<Info>>> LOGIN_FAIL");
                }
                break;
                case MessageFlag.SUB_AUTH_SUCCESS:
                    // The current answer is kept before the sub-auth answer replaces it, so
                    // failure handling can put the earlier ticket back.
                    loginOldResponse = loginResponse;
                    loginResponse = (LoginResponse) msg.obj;
                    loginResponse.setIpaddr(mClientIp);
                    subAuthSuccess(loginResponse);
                break;
                case MessageFlag.SUB_AUTH_FAIL:
                    subAuthSuccess(null);
                break;

                case MessageFlag.UPDATE_PASSWORD_SUCCESS:
                    if (null != loginOldResponse) {
                        loginResponse = loginOldResponse;
                    }
                    updateSuccess((UpdatePassword) msg.obj);
                break;
                case MessageFlag.UPDATE_PASSWORD_FAIL:
                    updateSuccess(null);
                break;
                case MessageFlag.FINISHACTIVITY:
                    password.setText("");
                break;
                case MessageFlag.SMS_AUZ_SEND_SUCCESS:
                    showAuzAlert();
                    // Approval request sent: a non-cancelable dialog opens, polling starts after
                    // one second and repeats every second, and the wait gives up after 180000 ms
                    // (three minutes).
                    mTimer = new Timer();
                    mTimer.schedule(newAuzTimerTask(), 1000, 1000);
                    handler.postDelayed(auzTimeout, 180000);
                break;
                case MessageFlag.SMS_AUZ_SEND_FAIL:
                    showAlertErrorInfo("请求管理员审批信息失败！");
                break;
                case MessageFlag.SMS_AUZ_VALIDATION_SUCCESS:
                    if (mTimer == null) {
                        break; // an answer to a poll sent before approval was handled
                    }
                    stopAuzWaiting();
                    gotoMenuActivity();
                break;
            }
            // Passes the message on to the base Handler after the switch.
            super.handleMessage(msg);
        }

    };

    /**
     * A new TimerTask is built for each wait because a Java TimerTask cannot be scheduled twice.
     * Each tick starts one SmsAuzThread, whose success posts SMS_AUZ_VALIDATION_SUCCESS.
     */
    private TimerTask newAuzTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                new SmsAuzThread(handler, MessageFlag.SMS_AUZ_VALIDATION_SUCCESS, MessageFlag.SMS_AUZ_VALIDATION_FAIL, userData).start();
            }
        };
    }

    /**
     * Fires after the three-minute limit: stops polling and tells the user the approval timed out.
     */
    private final Runnable auzTimeout = new Runnable() {
        @Override
        public void run() {
            stopAuzWaiting();
            showAlertErrorInfo("等待管理员审批超时！");
        }
    };

    /** Stops polling for the administrator's approval and its timeout, and closes the box. */
    private void stopAuzWaiting() {
        // Setting mTimer to null also tells the handler to ignore approval answers that arrive
        // after the wait ended.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The timeout is removed on every stop, whether by approval, cancel or timeout, so no late
        // timeout alert appears.
        handler.removeCallbacks(auzTimeout);
        AuzAlertClose();
    }

    /**
     * Waiting dialog with a single cancel button; it cannot be dismissed by touch or back, so only
     * approval, timeout or that button end the wait.
     */
    private void showAuzAlert() {
        View textEntryView = LayoutInflater.from(this)
                .inflate(R.layout.smsauz_waitting, null);

        mAuzDialog = new AlertDialog.Builder(this)
                .create();
        mAuzDialog.setTitle("等待中");
        mAuzDialog.setView(textEntryView);
        mAuzDialog.setCanceledOnTouchOutside(false);
        mAuzDialog.setCancelable(false);
        mAuzDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.waitting_cancel_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        stopAuzWaiting();

                    }
                });
        mAuzDialog.show();
    }

    private void AuzAlertClose() {
        if (mAuzDialog != null && mAuzDialog.isShowing()) {
            mAuzDialog.dismiss();
        }

    }

    /**
     * Approval polling timer; it is non-null only while waiting for approval.
     */
    private Timer mTimer;

    /**
     * Wires the one-step send-code button for every build, then, in the isOemZsh branch only,
     * finds the SMS and OTP one-step servers and preselects the radio button for the starting
     * type.
     */
    private void initSinopecZBUI() {
        rgOtpSms = findViewById(R.id.rg_otp_sms);
        rbOTP = findViewById(R.id.rb_otp);
        rbSMS = findViewById(R.id.rb_sms);
        tvSendCode = findViewById(R.id.tv_sendcode);

        tvSendCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView sendmsg = (TextView) v;

                // The send press runs a main login in send-SMS mode; loginResultSinopec then calls
                // smsSend with the new ticket instead of chaining the sub-login.
                mainAuthMask = true;
                isSinopecSendSms = true;
                isSendMsgClick = true;
                isResetAuthInfo = true;

                // The label is both text and state: during the countdown it shows a number, so
                // presses only act while it reads the send label.
                if (sendmsg.getText().toString().equals(getString(R.string.btn_send))){
                    if (judgeEditTextContent()) {
                        mSmsWaitTimer = 60;
                        tvSendCode.setText(String.valueOf(mSmsWaitTimer));
                        handler.removeMessages(MessageFlag.SMS_TIMER_UPDATE);
                        handler.sendEmptyMessageDelayed(MessageFlag.SMS_TIMER_UPDATE, 1000);
                        runLogin(false);
                    }
                }
            }
        });


        if (!GlobalApp.isOemZsh()) {
            return;
        }

        List<AuthServer> authsvr_list = portal.getAuthsvr_list();

        int firstSetpType = 0;
        int stepTypePlus = 0;
        // Only SMS and OTP one-step types count. firstSetpType is the first of them in list order,
        // and stepTypePlus sums them, so one SMS server gives 9, one OTP server 20, and one of
        // each 29.
        for (int i = 0; i < authsvr_list.size(); i++) {
            int oneStepType = authsvr_list.get(i).one_step_type;

            if (oneStepType == AUTH_PROTOCOL_SMS) {
                indeSms = i;
                if (firstSetpType == 0) {
                    firstSetpType = oneStepType;
                }
            } else if (oneStepType == AUTH_PROTOCOL_ZSHOTP) {
                indexOtp = i;
                if (firstSetpType == 0) {
                    firstSetpType = oneStepType;
                }
            } else {
                continue;
            }
            stepTypePlus += oneStepType;

        }

        log.d("sinopec auth firstSetpType " + firstSetpType + ", stepTypePlus " + stepTypePlus
                + ", indeSms " + indeSms + ", indexOtp " + indexOtp);

        // Any one-step server turns on one-step mode and hides the auth-server row.
        if (stepTypePlus > 0) {
            oneStepLogin = true;
            linearAuthList.setVisibility(View.GONE);

            // both SMS (9) and OTP (20) are offered: restore the last chosen type
            if (stepTypePlus == 29) {
                SharedPreferences sp = getSharedPreferences(
                        Constants.PreferencesName, Context.MODE_PRIVATE);
                int type = sp.getInt("subType", 0);
                if (type != 0)
                    firstSetpType = type;
            }
        }


        // Checks the starting radio button and applies it through onRadioButtonClicked, which also
        // selects the server and stores the type.
        switch (firstSetpType) {
            case AUTH_PROTOCOL_ZSHOTP:
                rbOTP.setChecked(true);
                onRadioButtonClicked(rbOTP);
                break;
            case AUTH_PROTOCOL_SMS:
                tvSendCode.setVisibility(View.VISIBLE);
                rbSMS.setChecked(true);
                onRadioButtonClicked(rbSMS);
                break;

            default:
                break;
        }

        // Only with both types present are the radio group and the send button shown together.
        if (stepTypePlus == 29) {
            tvSendCode.setVisibility(View.VISIBLE);
            rgOtpSms.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true shows the command row for an OTP with plain text input and hides the quick-token link;
     * false shows the code row.
     */
    private void showOtpOrSms(Boolean state) {
        if (state) {
            linearRandomNumber.setVisibility(View.GONE);
            linearCommand.setVisibility(View.VISIBLE);
            get_totp.setVisibility(View.GONE);
            login_command.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            linearCommand.setVisibility(View.GONE);
            linearRandomNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One-step follow-up, in the isOemZsh branch only. On success it chains the sub-login
     * automatically, or sends the SMS code in send-SMS mode. On failure it restores the server
     * stored for the chosen type and, in send-SMS mode, stops the countdown and resets the label.
     * The click flag is cleared in every case.
     */
    private void loginResultSinopec(LoginResponse msg) {
        if (!GlobalApp.isOemZsh()) {
            return;
        }

        if (msg.getResult() == 0) {
            if (oneStepLogin) {
                if (!isSinopecSendSms) {
                    if (!isSendMsgClick) {
                        log.d("oneStepLogin enable, auto commit sublogin...");
                        runLogin(false);
                    }

                } else {
                    smsSend();
                }
            }
        } else {
            SharedPreferences sp = getSharedPreferences(Constants.PreferencesName,
                    Context.MODE_PRIVATE);
            int type = sp.getInt("subType", 0);
            switch (type) {
                case AUTH_PROTOCOL_SMS:
                    server = portal.getAuthsvr_list().get(indeSms);
                    break;
                case AUTH_PROTOCOL_ZSHOTP:
                    server = portal.getAuthsvr_list().get(indexOtp);
                    break;

                default:
                    break;
            }

            if (isSinopecSendSms) {
                handler.removeMessages(MessageFlag.SMS_TIMER_UPDATE);
                tvSendCode.setText(getString(R.string.btn_send));
            }
        }
        isSendMsgClick = false;
    }

    /**
     * Selects the OTP or SMS one-step server, switches the rows and stores the type under
     * "subType", which judgeEditTextContent, initSinopecZBUI and loginResultSinopec read back.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.rb_otp:
                if (checked) {
                    server = portal.getAuthsvr_list().get(indexOtp);
                    showOtpOrSms(true);
                    getSharedPreferences(Constants.PreferencesName,
                            Context.MODE_PRIVATE).edit().putInt("subType", AUTH_PROTOCOL_ZSHOTP).apply();
                }
                break;

            case R.id.rb_sms:
                if (checked) {
                    server = portal.getAuthsvr_list().get(indeSms);
                    showOtpOrSms(false);
                    getSharedPreferences(Constants.PreferencesName,
                            Context.MODE_PRIVATE).edit().putInt("subType", AUTH_PROTOCOL_SMS).apply();
                }
                break;

            default:
                break;

        }
    }

    /**
     * true disables the login button, shows the "logging in" text and passes 2000 ms to
     * showProgressDelay; false restores the button and closes the progress dialog.
     */
    private void progressDialog(boolean show) {
        if (show) {
            ViewUtil.setButtonStatus(login_button, 0);
            login_button.setText(R.string.status_logining);

            showProgressDelay(2000);
        } else {
            ViewUtil.setButtonStatus(login_button, R.drawable.round_bg_blue_login);
            login_button.setText(R.string.title_activity_login);
            closeProgressDialog();
        }
    }

    /**
     * Hides the keyboard only when the view is attached to a window, that is, when it has a window
     * token.
     */
    private void hideKeyboard(View view) {
        IBinder binder = view.getWindowToken();
        if (binder != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * An OEM package name from the SDK takes priority; otherwise the new package is checked before
     * the old one. Once a package is found, the download link is hidden.
     */
    private void checkIdStatus() {
        if (!TextUtils.isEmpty(LibSecIDSDKLite.secid_oem_package_name)) {
            if (Util.isAppInstalled(getApplicationContext(),
                    LibSecIDSDKLite.secid_oem_package_name)) {
                secid_pkg_name = LibSecIDSDKLite.secid_oem_package_name;
            }

        } else {
            if (Util.isAppInstalled(getApplicationContext(), SECID_PACKAGE_NAME_NEW)) {
                secid_pkg_name = SECID_PACKAGE_NAME_NEW;

            } else if (Util.isAppInstalled(getApplicationContext(),
                    SECID_PACKAGE_NAME_OLD)) {
                secid_pkg_name = SECID_PACKAGE_NAME_OLD;
            }
        }

        if (!TextUtils.isEmpty(secid_pkg_name)) {
            log.d("secid is installed");
            download_secid_tv.setVisibility(View.GONE);
        }

    }

    /**
     * Outside the isOemCEIC branch any phone passes. There a phone must be 11 characters starting
     * with "1", so "13800138000" passes and an empty or 10-character value fails.
     */
    private boolean isPhoneVaild(String phone) {
        if (!GlobalApp.isOemCEIC())
            return true;

        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            if (phone.startsWith("1") && phone.length() == 11) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the decrypted fingerprint token, or an empty string when the server lacks
     * fingerprint support, the user turned it off, no fingerprint is enrolled, or no token is
     * stored. The checks run in that order.
     */
    private String isFingerprintLoginEnable(Context context) {
        boolean fingerOpen = getSharedPreferences(GlobalApp.SharedPreferencesNAME, MODE_PRIVATE)
                .getBoolean("fingerprintOpen", false);

        if (!portal.fingerprintSupport) {
            log.v("server not support fingerprint login");
            return "";
        }

        if (!fingerOpen) {
            log.v("user disable fingerprint login");
            return "";
        }

        if (!BiometricUtil.isRegisteredFingerprint(context)) {
            log.i("fingerprint is disable");
            return "";
        }

        String fingerToken = getSharedPreferences(GlobalApp.SharedPreferencesNAME, MODE_PRIVATE)
                .getString("extra_token", "");
        if (!fingerToken.isEmpty()) {
            fingerToken = KeystoreUtil.getInstance(getApplicationContext()).decrypt(fingerToken);
        }

        return fingerToken;
    }

    /**
     * Layout resource for this screen, returned to BaseActivity.
     */
    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }
}
