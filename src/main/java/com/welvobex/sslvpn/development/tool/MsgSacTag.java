/*
 * Integer tags that name each message type of the communication protocol, from proxy access and
 * portal fetch through login, logout, services, heartbeat, password and SMS checks to certificate
 * requests. The class also holds a ticket length and one mutable flag. Tags are compared by value
 * only.
 */
package com.welvobex.sslvpn.development.tool;

/**
 * 通讯标签
 *
 */
public class MsgSacTag {
	//--------------------通讯标签定义------------------------
	
	public final static int ERROR_CODE_CUSTOM_MSG=33555627;//管理员定制的报错
	public final static int ERROR_CODE_SH_UNLOCK = 33555487;
	public final static int PASSWORD_WILL_OVERDUE = 33555497;
	
	
	public final static int ERROR_CODE_JTYH_FAIL_TIMES = 33555656;//登录验证失败的次数

	public final static int PROXY_ACESS=16777217;
	public final static int NC_ACESS=16777218;
	public final static int PRD_DATA=16777226;
	
	/**
	 * From GET_PORTAL to SUB_AUTH the tags run one apart: 33554946, 33554947 and so on up to
	 * 33554958. MSG_OEM_EXTRA and ACCOUNT_UNLOCK lie further up, outside that run.
	 */
	public final static int GET_PORTAL=33554946;
	public final static int LOGIN=33554947;
	public final static int LOGIN_CHOICE=33554948;
	public final static int GET_USERDATA=33554949;
	public final static int PUT_HOSTBIND=33554950;
	public final static int LOGOUT=33554951;
	public final static int APPLY_SERVICE=33554952;
	public final static int DELETE_SERVICE=33554953;

	public final static int HEART_BEAT=33554954;
	public final static int UPDATE_PASSWD_JSON=33554955;
	public final static int SMS_SEND=33554956;
	public final static int SMS_VALIDATION=33554957;
	public final static int SUB_AUTH=33554958;
	/**
	 * Below the consecutive request run, as is UPDATE_PASSWD 33554446.
	 */
	public final static int WOL=33554459;
	public final static int MSG_OEM_EXTRA  = 33554966;//第三方扩展
	public final static int UPDATE_PASSWD=33554446;
	public final static int APPLY_USER_CERT = 1245199;
    public final static int DOWNLOAD_USER_CERT = 1245201;
    public final static int DOWNLOAD_USER_CERT_STATUS = 1245216;
    public final static int ACCOUNT_UNLOCK = 33554970;
    public final static int PASSWORD_INIT = 33555482;
    public final static int PASSWORD_RESET = 33555484;
    public final static int PASSWORD_UPDATE = 33555486;
    public final static int SAC_SINGLE_LOGIN=33554486;
	
	/**
	 * A length of 32, not a message tag.
	 */
	public final static int TICKETLEN=32;
	
	
	
	/**
	 * Static and not final, so this is one process-wide switch that any code can change. It is
	 * false again each time the class is loaded.
	 */
	public static boolean changePasswdMask=false;//ture为可以修改密码，false为不能修改密码
}
