/*
 * Serializable record of one login. It holds the portal domain, IP and port, the login reply, the
 * RDP service and HTTP proxy list, local-login credentials, the password policy, the main user and
 * auth id, and flags for first load and first login. It is plain get/set state. Only the proxy
 * list has logic, being created on first add and kept free of repeats.
 */
package com.welvobex.sslvpn.development.tool;

import com.welvobex.sslvpn.development.model.LoginResponse;
import com.welvobex.sslvpn.development.model.PasswdPolicyClass;
import com.welvobex.sslvpn.development.model.ServiceRDP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserData implements Serializable  {
	
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;

	private LoginResponse loginResponse;
	//门户服务端域名
	private String domain;
	//门户服务端IP
	private String ip;
	//门户服务端端口
	private int port;
	//RDP服务对象
	private ServiceRDP serviceRDP;
	//本地用户登录名
	private String localUserLoginName;
	//本地用户登录密码
	private String localUserLoginPasswd;
	//是否本地用户登录
	private Boolean localUserLogin;
	//是否运行用户证书注册
	private boolean allowUserCert = false;

	/**
	 * 0 until setMainAutherId is called.
	 */
	private int mMainAutherId;
	private String mMainUser;
	//用于存储本用户登录最后一个认证的Ip+端口 setip_port
	private ArrayList<HashMap<String, Object>> lstLoginUserInfo;
	//密码规则
	private PasswdPolicyClass passwdPolicy;

	/**
	 * Both flags start true for a new record and are only changed by their setters.
	 */
	private boolean firstLoadResource = true;
	//更新密码时判断
	private boolean isFirstLogin = true;//可以刷新
	/**
	 * A public field, so it can be written directly without a setter. It starts as the empty
	 * string.
	 */
	public String its_sso_url = "";
	/**
	 * Stays null until the first non-null add. Until then, getHttpProxyList returns null, not an
	 * empty list.
	 */
	private List<ServiceRDP> mHttpProxyList;

	/**
	 * A null argument is ignored. Repeats are dropped by contains, which relies on ServiceRDP's
	 * equals, so two equal services are kept only once.
	 */
	public void addHttpProxyList(ServiceRDP obj) {
		if(obj == null)
			return;
		
		if(mHttpProxyList == null){
			mHttpProxyList = new ArrayList<ServiceRDP>();
		}
		if(!mHttpProxyList.contains(obj)){
			mHttpProxyList.add(obj);
		}
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}


	public void setFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	/**
	 * Returns the stored list itself, so a caller's changes alter this record.
	 */
	public List<ServiceRDP> getHttpProxyList() {
		return mHttpProxyList;

	}
	

	
        public LoginResponse getLoginResponse() {
	    return loginResponse;
        }


        public void setLoginResponse(LoginResponse loginResponse) {
	    this.loginResponse = loginResponse;
        }


        public String getDomain() {
	    return domain;
        }


        public void setDomain(String domain) {
	    this.domain = domain;
        }


        public String getIp() {
	    return ip;
        }


        public void setIp(String ip) {
	    this.ip = ip;
        }


        public int getPort() {
	    return port;
        }


        public void setPort(int port) {
	    this.port = port;
        }


        public ServiceRDP getServiceRDP() {
	    return serviceRDP;
        }


        public void setServiceRDP(ServiceRDP serviceRDP) {
	    this.serviceRDP = serviceRDP;
        }

	/**
	 * A Boolean that is null until set. A caller that unboxes it to boolean before it is set gets
	 * a NullPointerException.
	 */
	public Boolean getlocalUserLogin() {
		return localUserLogin;
	}

	public void setlocalUserLogin(Boolean localUserLogin) {
		this.localUserLogin = localUserLogin;
	}	

	public String getlocalUserLoginName() {
		return localUserLoginName;
	}

	public void setlocalUserLoginName(String localUserLoginName) {
		this.localUserLoginName = localUserLoginName;
	}	
	
	public String getlocalUserLoginPasswd() {
		return localUserLoginPasswd;
	}

	public void setlocalUserLoginPasswd(String localUserLoginPasswd) {
		this.localUserLoginPasswd = localUserLoginPasswd;
	}

	public boolean getAllowUserCert() {
	    return allowUserCert;
        }

	public void setAllowUserCert(boolean allowUserCert) {
	    this.allowUserCert = allowUserCert;
        }
	
	/**
	 * Returns the stored list itself, not a copy. It is null until setLstLoginUserInfo runs.
	 */
	public ArrayList<HashMap<String, Object>> getLstLoginUserInfo() {
		return lstLoginUserInfo;
	}

	public void setLstLoginUserInfo(
			ArrayList<HashMap<String, Object>> lstLoginUserInfo) {
		this.lstLoginUserInfo = lstLoginUserInfo;
	}

	public PasswdPolicyClass getPasswdPolicy() {
		return passwdPolicy;
	}

	public void setPasswdPolicy(PasswdPolicyClass passwdPolicy) {
		this.passwdPolicy = passwdPolicy;
	}

	public void setMainUser(String mainUser) {
		this.mMainUser = mainUser;
	}
	
	public String getMainUser() {
		return mMainUser;
	}

	public void setMainAutherId(int autherId) {
		this.mMainAutherId = autherId;
	}

	public int getMainAutherId() {
		return mMainAutherId;
	}

	public boolean isFirstLoadResource() {
		return firstLoadResource;
		}

	public void setFirstLoadResource(boolean firstLoadResource) {
		this.firstLoadResource = firstLoadResource;
		}
	
}
