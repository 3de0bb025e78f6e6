/*
 * Holds the settings of one service entry as a serializable value object: service and server
 * names, IP and port lists, access and account types, display options, credentials, and group and
 * binding data. Most state is private behind plain getters and setters. The group, binding,
 * urlPara and its_sso_enable settings are public fields that are read and written directly. equals
 * compares the four name and address strings through check, plus type, access_type and
 * account_type, and hashCode mixes only those three ints so that equal entries hash alike.
 */
package com.welvobex.sslvpn.development.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceRDP implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes instances serialized under the
	 * old value fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * type, access_type and account_type are the only fields hashCode reads, and equals requires
	 * all three to match, so a change to how any of them is compared must be made in both methods
	 * together.
	 */
	private int type;
	private int access_type;
	private int schedule;
	private int hostcheck;
	private String remark;
	/**
	 * service_name, server_name, ip_list and port_list are compared in equals through check, so
	 * for each of them a null value and an empty string count as the same.
	 */
	private String service_name;
	private String server_name;
	private String ip_list;
	private String port_list;
	private String path;
	private int thru_yn;
	private int thru_value;
	private int aapp_count;
	private int service_from;
	private String account;
	private String password;
	private String work_dir;
	private String work_program;
	private int icon;
	private int window_size;
	private int color;
	private int enable_pd;
	private int sdcard_use;
	private int account_type;
	private String clound_1;
	private String clound_2;
	private String clound_3;
	/**
	 * This private groupId is a different field from the public groupid below; getGroupId and
	 * setGroupId touch only this one, and toString prints both.
	 */
	private int groupId;
    private String groupName;
    private String mUrlPath;
    /**
     * Starts false and, being private, changes only through setHide.
     */
    private boolean mHide = false;
    private int rdpOptimize = 0;
    
    public int groupid = 0;  //服务所在的默认分组
    /**
     * Starts as an empty ArrayList, so it is non-null until something assigns null; being public,
     * it can be replaced or modified without any setter.
     */
    public List<Integer> in_groups = new ArrayList<Integer>();  //服务所加入的多个分组
    public int vid = 0;  //服务所关联的webvpn
    public String bind_app_pkgname = "";    //服务所绑定的移动应用
    public String bind_app_sign = "";  //服务所绑定的应用签名
    
    public String bind_username = "";   //服务绑定的用户名
    public String bind_password = "";   //服务绑定的密码
    
    public String urlPara = "";  //保存在工程里的URL参数设置
    
    public boolean its_sso_enable = false;  //是否启用单点登录
    
    public void setHide(boolean isHide) {
        mHide = isHide;
    }
    public boolean getHide() {
        return mHide;
    }
    
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAccess_type() {
		return access_type;
	}

	public void setAccess_type(int access_type) {
		this.access_type = access_type;
	}

	public int getSchedule() {
		return schedule;
	}

	public void setSchedule(int schedule) {
		this.schedule = schedule;
	}

	public int getHostcheck() {
		return hostcheck;
	}

	public void setHostcheck(int hostcheck) {
		this.hostcheck = hostcheck;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public String getServer_name() {
		return server_name;
	}

	public void setServer_name(String server_name) {
		this.server_name = server_name;
	}

	public String getIp_list() {
		return ip_list;
	}

	public void setIp_list(String ip_list) {
		this.ip_list = ip_list;
	}

	public String getPort_list() {
		return port_list;
	}

	public void setPort_list(String port_list) {
		this.port_list = port_list;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getThru_yn() {
		return thru_yn;
	}

	public void setThru_yn(int thru_yn) {
		this.thru_yn = thru_yn;
	}

	public int getThru_value() {
		return thru_value;
	}

	public void setThru_value(int thru_value) {
		this.thru_value = thru_value;
	}

	public int getAapp_count() {
		return aapp_count;
	}

	public void setAapp_count(int aapp_count) {
		this.aapp_count = aapp_count;
	}

	public int getService_from() {
		return service_from;
	}

	public void setService_from(int service_from) {
		this.service_from = service_from;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getWork_dir() {
		return work_dir;
	}

	public void setWork_dir(String work_dir) {
		this.work_dir = work_dir;
	}

	public String getWork_program() {
		return work_program;
	}

	public void setWork_program(String work_program) {
		this.work_program = work_program;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getWindow_size() {
		return window_size;
	}

	public void setWindow_size(int window_size) {
		this.window_size = window_size;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getEnable_pd() {
		return enable_pd;
	}

	public void setEnable_pd(int enable_pd) {
		this.enable_pd = enable_pd;
	}

	public int getSdcard_use() {
		return sdcard_use;
	}

	public void setSdcard_use(int sdcard_use) {
		this.sdcard_use = sdcard_use;
	}

	public int getAccount_type() {
		return account_type;
	}

	public void setAccount_type(int account_type) {
		this.account_type = account_type;
	}

	public String getClound_1() {
		return clound_1;
	}

	public void setClound_1(String clound_1) {
		this.clound_1 = clound_1;
	}

	public String getClound_2() {
		return clound_2;
	}

	public void setClound_2(String clound_2) {
		this.clound_2 = clound_2;
	}

	public String getClound_3() {
		return clound_3;
	}

	public void setClound_3(String clound_3) {
		this.clound_3 = clound_3;
	}
	public String getGroupName() {
        return groupName;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public int getGroupId() {
        return groupId;
    }
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * mUrlPath is stored apart from path and urlPara, and this class never derives any of the
     * three from another.
     */
    public void setUrlPath(String urlPath) {
        mUrlPath = urlPath;
    }
    public String getUrlPath() {
        return mUrlPath;
    }
    public void setRdpOptimize(int value) {
        rdpOptimize = value;
    }
    public int getRdpOptimize() {
        return rdpOptimize;
    }

    // 两个字符串都为空或内容相同时视为相等
	private boolean check(String str1, String str2) {
		// Example: check(null, "") is true through the isEmpty branch, check("a", null) is false,
		// and check(null, "a") is false because the second branch needs a non-null str1.
		boolean flag = false;
		// The isEmpty test runs first, so a null str1 is handled before str1.equals is reached,
		// and the null check guards the second branch.
		if ((TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2))
				|| (str1 != null && str1.equals(str2))) {
			flag = true;
		}
		return flag;
	}
	/**
	 * Only the four string fields and the three int types are compared, so two entries that differ
	 * in id, path, account, password or group fields still compare equal.
	 */
	@Override
	public boolean equals(Object object) {
		ServiceRDP rdp = (ServiceRDP) object;

		return check(this.service_name, rdp.getService_name()) && 
				check(this.server_name, rdp.getServer_name()) && 
				check(this.ip_list, rdp.getIp_list()) &&
				check(this.port_list, rdp.getPort_list()) && 
				this.type == rdp.getType() && 
				this.access_type == rdp.getAccess_type()
				&& this.account_type == rdp.getAccount_type();
	}

	/**
	 * Uses only fields that equals also requires to match, so entries that compare equal always
	 * share a hash. Example: type 1, access_type 2 and account_type 3 give (1*31+2)*31+3 = 1026.
	 */
	@Override
	public int hashCode() {
		return (type * 31 + access_type) * 31 + account_type;
	}
	
	/**
	 * Lists the private fields in declaration order, then the public ones. String values are
	 * wrapped in single quotes, so a null field prints as 'null'. Passwords are not written out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ServiceRDP{");
		builder.append("id=").append(id);
		builder.append(", type=").append(type);
		builder.append(", access_type=").append(access_type);
		builder.append(", schedule=").append(schedule);
		builder.append(", hostcheck=").append(hostcheck);
		builder.append(", remark='").append(remark).append('\'');
		builder.append(", service_name='").append(service_name).append('\'');
		builder.append(", server_name='").append(server_name).append('\'');
		builder.append(", ip_list='").append(ip_list).append('\'');
		builder.append(", port_list='").append(port_list).append('\'');
		builder.append(", path='").append(path).append('\'');
		builder.append(", thru_yn=").append(thru_yn);
		builder.append(", thru_value=").append(thru_value);
		builder.append(", aapp_count=").append(aapp_count);
		builder.append(", service_from=").append(service_from);
		builder.append(", account='").append(account).append('\'');
		builder.append(", password='***'");
		builder.append(", work_dir='").append(work_dir).append('\'');
		builder.append(", work_program='").append(work_program).append('\'');
		builder.append(", icon=").append(icon);
		builder.append(", window_size=").append(window_size);
		builder.append(", color=").append(color);
		builder.append(", enable_pd=").append(enable_pd);
		builder.append(", sdcard_use=").append(sdcard_use);
		builder.append(", account_type=").append(account_type);
		builder.append(", clound_1='").append(clound_1).append('\'');
		builder.append(", clound_2='").append(clound_2).append('\'');
		builder.append(", clound_3='").append(clound_3).append('\'');
		builder.append(", groupId=").append(groupId);
		builder.append(", groupName='").append(groupName).append('\'');
		builder.append(", mUrlPath='").append(mUrlPath).append('\'');
		builder.append(", mHide=").append(mHide);
		builder.append(", rdpOptimize=").append(rdpOptimize);
		builder.append(", groupid=").append(groupid);
		// in_groups is appended through its own toString, which for the default ArrayList gives a
		// form like [1, 2], and a null list prints as null.
		builder.append(", in_groups=").append(in_groups);
		builder.append(", vid=").append(vid);
		builder.append(", bind_app_pkgname='").append(bind_app_pkgname).append('\'');
		builder.append(", bind_app_sign='").append(bind_app_sign).append('\'');
		builder.append(", bind_username='").append(bind_username).append('\'');
		builder.append(", bind_password='***'");
		builder.append(", urlPara='").append(urlPara).append('\'');
		builder.append(", its_sso_enable=").append(its_sso_enable);
		builder.append('}');
		return builder.toString();
	}
}
