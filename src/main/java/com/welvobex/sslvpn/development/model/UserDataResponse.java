/*
 * Carries the server's reply about a logged-in user as one serializable object: a result code,
 * account and credential details, timeout and device-control integers, and the lists of hosts,
 * loads, services and groups that go with them. Scalar values sit in private fields behind plain
 * get/set pairs, while the list, map and policy members are public fields that callers fill in
 * place. Several integers are counts or lengths beside a list or string, and nothing here ties
 * them together, so whoever fills the object must keep each count in step with its data.
 */
package com.welvobex.sslvpn.development.model;

import com.secure.sportal.entry.IPHost;
import com.secure.sportal.entry.SPLoadItem;
import com.secure.sportal.entry.SPServiceGroupInfo;
import com.secure.sportal.entry.SPServiceSSOInfo;
import com.secure.sportal.entry.SPServiceSSOSubInfo;
import com.secure.sportal.entry.SPUserPolicy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Default Java serialization of this object succeeds only while every object reachable from its
 * fields is itself Serializable, including the SPUserPolicy, the list elements and any ServiceExt
 * or RdpGList entries; otherwise writeObject throws NotSerializableException.
 */
public class UserDataResponse implements Serializable {
	/**
	 * Keeping this value fixed while fields are added or removed lets objects written by one
	 * layout still be read by the other, with absent fields left at their defaults; changing it
	 * makes previously serialized objects unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private int result;// 结果码
	private int expired_in;
	private String machine_id;
	private int vpn_cpu;
	private int hbd_flag;
	private int auth_svr_id;
	private int user_id;
	private String user_name;
	private String user_password;
	private String user_domain;
	private int user_cred_type;
	private String user_cert_cn;
	private int user_timeout;
	private int dev_time;
	private int block_internet;// 客户端流量控制模块启用标志
	private String block_internet_iprules;// 流量控制规则
	/**
	 * Set independently of the iphosts list below; the setter never looks at the list, so a count
	 * that disagrees with iphosts.size() goes unnoticed here.
	 */
	private int iphost_count;// 专用客户端安全登录强制保护域名数量
	private int client_autologin_flag;// 是否允许自动登录
	
	private int ukey_count;// UKEY个数
	private int pia_mode;
	
	private int vsd_type;
	private int vsd_disk;
	private int vsd_watermark;
	private int vsd_serial;
	private int vsd_parallel;
	private int vsd_cdrom;
	private int vsd_udisk;
	private int vsd_action;
	private int vsd_proctl_allow_count;
	private int vsd_action_net;
	private int vsd_net_allow_count_net;
	/**
	 * Starts null, unlike the public lists further down, so readers must check for null before
	 * iterating when nothing has set it.
	 */
	private List<ServiceExt> service_ext_list;
	private String wol;//是否开启wol
	private int host_security_length;//  主机安全策略长度。0表示没有
	private String host_security;//  主机安全策略
	/**
	 * Not updated when rdpGList changes; it holds whatever value was last set.
	 */
	private int rdpgroupListLenght; //  分组信息长度
	/**
	 * Starts null. It is reached through getRdpG_list and setRdpG_list, so a bean-style mapper
	 * sees the property as rdpG_list rather than rdpGList.
	 */
	private List<RdpGList> rdpGList; // 分组信息
	private int rdpOptimize=0;    //  是否开启RDP智能优化功能
	public int noBlockHeaderEnabled=0;
	/**
	 * Empty string by default, so a reader gets "" rather than null when nothing assigns it;
	 * extra_token below follows the same rule.
	 */
	public String smxAlgCipher = "";

	/**
	 * The public collections start empty and the policy starts as a fresh SPUserPolicy, so callers
	 * can add to them at once without null checks, unless someone assigns null to the field.
	 */
	public List<IPHost> iphosts=new ArrayList<IPHost>(); //  专用客户端安全登录强制保护域名
	public List<SPLoadItem> loads=new ArrayList<SPLoadItem>(); //  负载信息
	public SPUserPolicy policy=new SPUserPolicy(); // 用户策略
	public List<SPServiceSSOInfo> ssoList=new ArrayList<SPServiceSSOInfo>(); //  网站服务信息
	public List<SPServiceSSOSubInfo> ssoSubList=new ArrayList<SPServiceSSOSubInfo>(); //  网站服务子资源信息
	public List<SPServiceGroupInfo> svcGroupList=new ArrayList<SPServiceGroupInfo>(); //  服务分组信息
	/**
	 * Adding a key that is already present replaces its earlier string, so the map holds at most
	 * one entry per Integer key.
	 */
	public HashMap<Integer, String> websiteList=new HashMap<Integer, String>();
	public String extra_token="";
	public int getExpired_in() {
		return expired_in;
	}

	public void setExpired_in(int expired_in) {
		this.expired_in = expired_in;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMachine_id() {
		return machine_id;
	}

	public void setMachine_id(String machine_id) {
		this.machine_id = machine_id;
	}

	public int getVpn_cpu() {
		return vpn_cpu;
	}

	public void setVpn_cpu(int vpn_cpu) {
		this.vpn_cpu = vpn_cpu;
	}

	public int getHbd_flag() {
		return hbd_flag;
	}

	public void setHbd_flag(int hbd_flag) {
		this.hbd_flag = hbd_flag;
	}

	public int getAuth_svr_id() {
		return auth_svr_id;
	}

	public void setAuth_svr_id(int auth_svr_id) {
		this.auth_svr_id = auth_svr_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_password() {
		return user_password;
	}

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}

	public String getUser_domain() {
		return user_domain;
	}

	public void setUser_domain(String user_domain) {
		this.user_domain = user_domain;
	}

	public int getUser_cred_type() {
		return user_cred_type;
	}

	public void setUser_cred_type(int user_cred_type) {
		this.user_cred_type = user_cred_type;
	}

	public String getUser_cert_cn() {
		return user_cert_cn;
	}

	public void setUser_cert_cn(String user_cert_cn) {
		this.user_cert_cn = user_cert_cn;
	}

	public int getUser_timeout() {
		return user_timeout;
	}

	public void setUser_timeout(int user_timeout) {
		this.user_timeout = user_timeout;
	}

	public int getDev_time() {
		return dev_time;
	}

	public void setDev_time(int dev_time) {
		this.dev_time = dev_time;
	}

	public int getBlock_internet() {
		return block_internet;
	}

	public void setBlock_internet(int block_internet) {
		this.block_internet = block_internet;
	}

	public String getBlock_internet_iprules() {
		return block_internet_iprules;
	}

	public void setBlock_internet_iprules(String block_internet_iprules) {
		this.block_internet_iprules = block_internet_iprules;
	}

	
	public int getIphost_count() {
		return iphost_count;
	}

	public void setIphost_count(int iphost_count) {
		this.iphost_count = iphost_count;
	}

	public int getClient_autologin_flag() {
		return client_autologin_flag;
	}

	public void setClient_autologin_flag(int client_autologin_flag) {
		this.client_autologin_flag = client_autologin_flag;
	}

	public int getUkey_count() {
		return ukey_count;
	}

	public void setUkey_count(int ukey_count) {
		this.ukey_count = ukey_count;
	}

	public int getPia_mode() {
		return pia_mode;
	}

	public void setPia_mode(int pia_mode) {
		this.pia_mode = pia_mode;
	}

	public int getVsd_type() {
		return vsd_type;
	}

	public void setVsd_type(int vsd_type) {
		this.vsd_type = vsd_type;
	}

	public int getVsd_disk() {
		return vsd_disk;
	}

	public void setVsd_disk(int vsd_disk) {
		this.vsd_disk = vsd_disk;
	}

	public int getVsd_watermark() {
		return vsd_watermark;
	}

	public void setVsd_watermark(int vsd_watermark) {
		this.vsd_watermark = vsd_watermark;
	}

	public int getVsd_serial() {
		return vsd_serial;
	}

	public void setVsd_serial(int vsd_serial) {
		this.vsd_serial = vsd_serial;
	}

	public int getVsd_parallel() {
		return vsd_parallel;
	}

	public void setVsd_parallel(int vsd_parallel) {
		this.vsd_parallel = vsd_parallel;
	}

	public int getVsd_cdrom() {
		return vsd_cdrom;
	}

	public void setVsd_cdrom(int vsd_cdrom) {
		this.vsd_cdrom = vsd_cdrom;
	}

	public int getVsd_udisk() {
		return vsd_udisk;
	}

	public void setVsd_udisk(int vsd_udisk) {
		this.vsd_udisk = vsd_udisk;
	}

	public int getVsd_action() {
		return vsd_action;
	}

	public void setVsd_action(int vsd_action) {
		this.vsd_action = vsd_action;
	}

	public int getVsd_proctl_allow_count() {
		return vsd_proctl_allow_count;
	}

	public void setVsd_proctl_allow_count(int vsd_proctl_allow_count) {
		this.vsd_proctl_allow_count = vsd_proctl_allow_count;
	}

	public int getVsd_action_net() {
		return vsd_action_net;
	}

	public void setVsd_action_net(int vsd_action_net) {
		this.vsd_action_net = vsd_action_net;
	}

	public int getVsd_net_allow_count_net() {
		return vsd_net_allow_count_net;
	}

	public void setVsd_net_allow_count_net(int vsd_net_allow_count_net) {
		this.vsd_net_allow_count_net = vsd_net_allow_count_net;
	}

	/**
	 * svc_count, service_ext_len and service_ext_count are declared at the bottom of the class;
	 * Java fields can be used before their declaration, so these accessors compile as they are.
	 */
	public int getSvc_count() {
		return svc_count;
	}

	public void setSvc_count(int svc_count) {
		this.svc_count = svc_count;
	}

	public int getService_ext_len() {
		return service_ext_len;
	}

	public void setService_ext_len(int service_ext_len) {
		this.service_ext_len = service_ext_len;
	}

	public int getService_ext_count() {
		return service_ext_count;
	}

	public void setService_ext_count(int service_ext_count) {
		this.service_ext_count = service_ext_count;
	}

	/**
	 * Returns the stored list reference itself, so changes a caller makes to it show up in this
	 * object.
	 */
	public List<ServiceExt> getService_ext_list() {
		return service_ext_list;
	}

	/**
	 * Stores the caller's reference as given, null included; later changes the caller makes to
	 * that list change this object too.
	 */
	public void setService_ext_list(List<ServiceExt> service_ext_list) {
		this.service_ext_list = service_ext_list;
	}

	public String getWol() {
		return wol;
	}

	public void setWol(String wol) {
		this.wol = wol;
	}

	public int getHost_security_length() {
		return host_security_length;
	}

	public void setHost_security_length(int host_security_length) {
		this.host_security_length = host_security_length;
	}

	public String getHost_security() {
		return host_security;
	}

	public void setHost_security(String host_security) {
		this.host_security = host_security;
	}

	public int getRdpgroupListLenght() {
		return rdpgroupListLenght;
	}

	public void setRdpgroupListLenght(int rdpgroupListLenght) {
		this.rdpgroupListLenght = rdpgroupListLenght;
	}

	public List<RdpGList> getRdpG_list() {
		return rdpGList;
	}

	public void setRdpG_list(List<RdpGList> rdpG_list) {
		this.rdpGList = rdpG_list;
	}

	public void setRdpOptimize(int rdpOptimize) {
		this.rdpOptimize = rdpOptimize;
	}
	
	public int getRdpOptimize(){
		return rdpOptimize;
	}

	/**
	 * The two service_ext counts describe service_ext_list but are set separately, so they can
	 * disagree with its actual size.
	 */
	private int svc_count;//服务个数
	private int service_ext_len;// 子服务列表长度
	private int service_ext_count;// 服务列表个数
	
}
