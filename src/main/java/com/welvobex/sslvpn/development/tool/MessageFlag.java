/*
 * Integer codes that label the outcome of each asynchronous step: the SSL socket, portal and
 * allowed-network fetch, login, user data, certificates, services, heartbeat, password and
 * software update, proxy and server sockets, and SMS checks. From 513 upward come codes that
 * switch screens. A code is told apart only by its int value, so a new code needs a value not used
 * anywhere in this class. Most outcomes are a pair, with the fail value one above the success
 * value, such as LOGIN_SUCCESS 32 and LOGIN_FAIL 33.
 */
package com.welvobex.sslvpn.development.tool;

/**
 * 异步消息标志定义
 *
 */
public class MessageFlag {
	//SSLsocket链接标志
	public final static int SSLSOCKET_SUCCESS=0;	
	public final static int SSLSOCKET_FAIL=1;	
	//证书
	public final static int SSL_CERT=96;
	
	//获得Portal的标志
	public final static int PORTAL_SUCCESS=16;	
	public final static int PORTAL_FAIL=17;	

	//获得net及认证口的标志
	public final static int GETALLOWNET_SUCCESS=18;	
	public final static int GETALLOWNET_FAIL=19;	
	
//登录Login的标志
	public final static int LOGIN_SUCCESS=32;	
	public final static int LOGIN_FAIL=33;
	
//选项LoginChoice的标志
	public final static int CHOICE_SUCCESS=64;	
	public final static int CHOICE_FAIL=65;

	/**
	 * Value 82 is declared here, but it follows USERDATA_FAIL 81 in number. Only the values
	 * matter, not the order of declaration.
	 */
	public final static int GET_APPSTORE_LIST=82;
	public final static int DOMAINNAMEIP_SUCCESS=48;	
	public final static int DOMAINNAMEIP_FAIL=49;
	/**
	 * Takes 50, the next free value after the DOMAINNAMEIP pair 48 and 49.
	 */
	public final static int PINGTEST=50;
//登录UsreData的标志
	public final static int USERDATA_SUCCESS=80;	
	public final static int USERDATA_FAIL=81;
//登出的标志
	public final static int LOGOUT_SUCCESS=160;	
	public final static int LOGOUT_FAIL=161;
	
	/**
	 * Continues the logout run 160–161 with 162–163. 164 and 165 carry the VPN address select and
	 * delete events.
	 */
	public final static int LOGOUT_BACK_SUCCESS=162;	
	public final static int LOGOUT_BACK_FAIL=163;
	public final static int SLECETE_VPNADDR=164;
	public final static int DELETE_VPNADDR=165;
//申请证书的标志	
	public final static int APPLYCERT_OK=170;
	public final static int APPLYCERT_ERROR=171;
//下载证书路径的标志	
	public final static int DOWNLOADCERT_PATH_OK=172;
	public final static int DOWNLOADCERT_PATH_ERROR=173;
//下载证书的标志	
	public final static int DOWNLOADCERT_OK=174;
	public final static int DOWNLOADCERT_ERROR=175;
	
	public final static int PUTHOSTBIND_SUCCESS=176;
	public final static int PUTHOSTBIND_FAIL=177;
//删除证书的标志	
	public final static int DELETE_CERT_NOEXISTS=178;
	
	/**
	 * In this pair and in DELETE_CERT the success value is odd (179, 181), not even as in most
	 * pairs. Code can't tell success from failure by parity.
	 */
	public final static int DOWNLOAD_CERT_STATUS_OK=179;
	public final static int DOWNLOAD_CERT_STATUS_ERROR=180;
	
	public final static int DELETE_CERT_OK=181;
	public final static int DELETE_CERT_ERROR=182;
	//heartbeat 返回的标志
	public final static int HEART_BEAT_SUCCESS=192;
	public final static int HEART_BEAT_FAIL=193;
	public final static int APPLY_SERVICE_SUCCESS = 240;//申请服务成功
	public final static int APPLY_SERVICE_FAIL = 241;
	//子认证创建成功
	public final static int SUB_AUTH_SUCCESS = 224;
	public final static int SUB_AUTH_FAIL = 225;
	//修改密码成功
	public final static int UPDATE_PASSWORD_SUCCESS = 208;
	public final static int UPDATE_PASSWORD_FAIL = 209;
	
	//删除服务成功
	public final static int DELETE_SERVICE_SUCCESS = 320;
	public final static int DELETE_SERVICE_FAIL = 321;
	//检查更新状态 
	public final static int UPDATE_SOFT_YES = 305;
	/**
	 * Values 305 to 311 form one run of update-check states. 306 means no update, and 309 to 311
	 * are the failure causes.
	 */
	public static final int UPDATE_SOFT_NO = 306;
	//更新中
	public static final int UPDATE_SOFT_ING = 307;
	//已是最新版本
	public static final int UPDATE_SOFT_FINISH = 308;
	//无SDcard
	public static final int UPDATE_SOFT_NO_SDKARD = 309;
	//网络异常
	public static final int UPDATE_SOFT_HTTP_ERR = 310;
	//下载安装包异常
	public static final int UPDATE_SOFT_EXCEPTION = 311;

//------------------------socket---------------------------------	
//proxy接入报文响应
	public final static int PROXY_ACCESS_SUCCESS=112;
	public final static int PROXY_ACCESS_FAIL=113;
	
	//proxy接入报文RDP响应
		public final static int PROXY_RDP_SUCCESS=128;
		public final static int PROXY_RDP_FAIL=129;

//ServinterSocketService响应	
	public final static int SERVERSOCKET_SUCCESS=144;
	public final static int SERVERSOCKET_FAIL=145;
	
	//短信成功
	public static final int SMS_VALIDATION_SUCCESS = 272;
	//短信失败
	public static final int SMS_VALIDATION_Fail = 273;
	
	/////更新/////////
	public static final int NO_CHECK_BG_UPDATE = 274;
	public static final int CHECK_BG_UPDATE = 275;
	public static final int DOWNLOAD_BG_OVER = 276;
	
	/**
	 * Carries on the 274–276 update run without a gap, up to 284.
	 */
	public static final int RELPACE_APP = 277;
	public static final int SMS_TIMER_UPDATE = 278;
	public static final int PASSWORD_OVERDUE_UPDATE = 279;
	public static final int PASSWORD_OVERDUE_GIVEUP = 280;
	public static final int PASSWORD_OVERDUE_GIVEUP_SUB = 281;
	public static final int REPEAT_LOGIN = 282;
	public static final int AUTO_LOGIN = 283;
	public static final int GIVEUP_REPEAT_LOGIN = 284;
	
	/**
	 * Declared after 272–284 but lower in value, so 256 and 257 sit just below the SMS validation
	 * pair 272 and 273.
	 */
	public static final int SMS_SEND_SUCCESS = 256;
	public static final int SMS_SEND_FAIL = 257;

    public static final int ACCOUNT_UNLOCK_SUCCESS = 535;
    public static final int ACCOUNT_UNLOCK_FAIL = 536;
    /**
     * These reuse 535 and 536, the same values as ACCOUNT_UNLOCK_SUCCESS and ACCOUNT_UNLOCK_FAIL.
     * A receiver comparing values sees the two events as one code, and a single switch cannot hold
     * case labels for both names.
     */
    public static final int SINGLE_LOGIN_SUCCESS = 535;//单帐号
    public static final int SINGLE_LOGIN_FAIL = 536;





	//-------------------------------------以下为切换界面用的数值
	public final static int AUTO_CONNECT_VPN=513;
	/**
	 * Screen-switch values start at 513. They leave 522 to 527 unused between REJUMPSESSION 521
	 * and DISPLAYUI 528.
	 */
	public final static int AUTO_LOGIN_VPN=514;
	
	
	public final static int GOTO_ABOUT_PAGE=515;
	public final static int GOTO_VPNLOG_PAGE=516;
	public final static int GOTO_STATI_PAGE=517;
	
	
	public final static int INITMAINPAGE=518;
	
	public final static int INITRESOURCEPAGE=519;
	
	
	public final static int REDISPLAYUI=520;//需要安全模式后从session断开
	public final static int REJUMPSESSION=521;
	public final static int DISPLAYUI=528;//需要安全模式后从session断开
	public final static int CLOSEPROXY=529;
	public final static int FINISHACTIVITY=530;//关闭应用

	/**
	 * The SMS authorization codes 531 to 534 continue straight after FINISHACTIVITY 530.
	 */
	public static final int SMS_AUZ_SEND_SUCCESS = 531;
	public static final int SMS_AUZ_SEND_FAIL = 532;
	
	public static final int SMS_AUZ_VALIDATION_SUCCESS = 533;
	public static final int SMS_AUZ_VALIDATION_FAIL = 534;
}
