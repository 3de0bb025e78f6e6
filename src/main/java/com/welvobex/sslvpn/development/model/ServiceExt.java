/*
 * Describes one service offered to the client as a serializable bean, holding its id, type and
 * access type, group, target server with IP and port strings, launch settings, bound-app details
 * and a hide flag. Most fields are private with plain get/set pairs, while several public ones,
 * such as the parsed port ranges and group membership list, are filled directly. toSPServiceInfo
 * is the only method with logic: it copies a subset of these fields into a new SPServiceInfo and
 * chooses its flag from the access type and the caller's RDP switch.
 */
package com.welvobex.sslvpn.development.model;

import com.secure.comm.net.SPPortRange;
import com.secure.sportal.entry.SPServiceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceExt implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Service type codes; toSPServiceInfo copies type unchanged without checking it against them.
	 */
	public static final int SVC_TYPE_HTTP = 1; // HTTP
	public static final int SVC_TYPE_HTTPS = 2; // HTTPS
	public static final int SVC_TYPE_FTP = 3; // FTP
	/**
	 * Access type codes; within this class only ACCESSTYPE_RDP is tested, in toSPServiceInfo.
	 */
	public static final int ACCESSTYPE_PROXY = 0;
	public static final int ACCESSTYPE_NC = 1;
	public static final int ACCESSTYPE_PROXY2 = 2;
	public static final int ACCESSTYPE_WEB = 3;
	public static final int ACCESSTYPE_RDP = 4;
	public static final int ACCESSTYPE_UDESK = 5;

	private int id;
	private int service_from;
	private String remark;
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
	private String group_name;
	private int group_id;
	private int type;
	private int access_type;
	private int schedule;
	private int hostcheck;
	private int vsd_yn;
	private String service_name;
	private String server_name;
	private String ip_list;
	private String port_list;

	/**
	 * path and mUrlPath are separate fields with separate accessors; setting one leaves the other
	 * unchanged.
	 */
	private String path;
	private int thru_yn;
	private int thru_value;
	private int aapp_count;

	/**
	 * Public groupid is what toSPServiceInfo copies; it is separate from the private group_id, so
	 * setting one leaves the other unchanged.
	 */
	public int groupid;
	/**
	 * Created empty per instance, so callers can add group ids without a null check.
	 */
	public List<Integer> in_groups = new ArrayList<Integer>();

	/**
	 * False until setHide(true); not transient, so it is serialized with the rest.
	 */
	private boolean mHide = false;

	public int access_agent;

	/**
	 * Starts empty and is not read by toSPServiceInfo, which passes only the raw port_list string.
	 */
	public List<SPPortRange> portList = new ArrayList<SPPortRange>();

	public String ip_start;
	public String ip_end;
	public String ports_str;

	/**
	 * These binding fields start at 0, empty strings or false rather than null, and
	 * toSPServiceInfo carries none of them.
	 */
	public int vid = 0;
	public String bind_app_pkgname = "";
	public String bind_app_sign = "";
	public String bind_username = "";
	public String bind_password = "";
	public boolean its_sso_enable = false;

	/**
	 * Builds a new SPServiceInfo on each call and fills it from this object's fields, so later
	 * edits to either object do not reach the other. server_name feeds both hostname and
	 * orig_servername, and ip_list and port_list pass through as unparsed strings.
	 */
	public SPServiceInfo toSPServiceInfo(boolean rdp_flag) {
		SPServiceInfo svcinfo = new SPServiceInfo();
		svcinfo.id = this.id;
		svcinfo.type = this.type;
		svcinfo.access = this.access_type;
		// flag is 2 only when the access type is RDP and rdp_flag is true: access_type 4 with
		// rdp_flag true gives 2, while 4 with false, or 3 with true, gives 0. The test reads
		// svcinfo.access, so it must stay after the line that sets it.
		svcinfo.flag = (svcinfo.access == ACCESSTYPE_RDP && rdp_flag) ? 2 : 0; // RDP代理标志
		svcinfo.hostname = this.server_name;
		svcinfo.access_agent = this.access_agent;
		svcinfo.groupid = this.groupid;

		svcinfo.orig_servername = this.server_name;
		svcinfo.orig_serverip = this.ip_list;
		svcinfo.orig_typeport = this.port_list;

		return svcinfo;
	}

	public void setHide(boolean hide) {
		this.mHide = hide;
	}

	public boolean getHide() {
		return this.mHide;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getService_from() {
		return service_from;
	}

	public void setService_from(int service_from) {
		this.service_from = service_from;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public int getGroup_id() {
		return group_id;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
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

	public int getVsd_yn() {
		return vsd_yn;
	}

	public void setVsd_yn(int vsd_yn) {
		this.vsd_yn = vsd_yn;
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

	/**
	 * Declared here among the methods but an ordinary instance field; it has no initializer, so it
	 * is null until setUrlPath runs.
	 */
	private String mUrlPath;

	public void setUrlPath(String url) {
		mUrlPath = url;
	}

	public String getUrlPath() {
		return mUrlPath;
	}
}
