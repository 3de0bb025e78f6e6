/*
 * A serializable holder with no logic for the data of a multi-step authentication. It carries
 * server address and port, two credential pairs and a certificate path, tickets as bytes and as a
 * string, login-result details and portal URLs. It also holds a set of int flags and ids for
 * sub-authentication. Apart from four public fields, all state sits behind plain getters and
 * setters. Several fields have near-identical names but are independent, so a maintainer must
 * match each accessor to the exact field the caller fills.
 */
package com.welvobex.sslvpn.development.model;

import java.io.Serializable;

public class SubAuth implements Serializable {
    /**
     * Fixed serialization version; changing it stops previously serialized instances from being
     * read back.
     */
    private static final long serialVersionUID = 1L;
    /**
     * MainUser_id is separate from user_id further down; each has its own accessor pair, and
     * nothing here copies one into the other.
     */
    private int MainUser_id;// 用户id
    /**
     * ListAuther_id, auther_id, authID and subAuthID are four independent int fields with separate
     * accessors. Setting one leaves the others at their previous value, which is 0 by default.
     */
    private int ListAuther_id;// 多认证id
    /**
     * transname and transpasswd form a credential pair separate from name and password, and each
     * field is read and written only through its own accessor.
     */
    private String transname;// 认证用户名
    private String transpasswd;// 认证密码
    /**
     * ip is distinct from ipaddr declared below; getIp returns this field and getIpaddr returns
     * the other.
     */
    private String ip;// 外网ip
    private int port;// 端口
    private String name;// 用户名
    private String password;// 密码
    private int credential_type;// 认证类型1用户名密码，2数字证书
    private String certpath;// 证书路径
    private int Auther_type; // 认证类型

    private int vsd_type;// 区分多认证中SMS/VSD 0:sms 1:vsd
    private String ipaddr;
    /**
     * Backs getStringTicket and setStringTicket, whose names differ from the field's. It is kept
     * apart from the byte-array ticket, and neither is converted into the other here.
     */
    private String ticketString;

    private int changePWDMask;// 是否是第一次登陆用户0：否 1：是
    private int user_id;// 用户id
    private int result;
    private byte[] ticket;
    private int if_login_repeat;// 是否已在其它地方已经登录，0：否，1：是
    private String user_name;// 用于判断用户是否已经登录
    private String login_time;// 用户的登录时间
    private int user_timeout;// 用户超时时间(单位：秒)

    private int admin_role;// 是否是管理员，1：是；2：否
    private String finger;// 版本号
    private int if_NC;// 登录NC系统标识 0：否 1：是
    private int cred_type;
    private String cellPhone;// 用户的手机号

    private String clinet_page_title;// 标题
    private String bullet_msg;// 公告内容
    private String client_banner_img;// 公告内容附带的图片
    private int cert_flag;

    /**
     * qr_flag and the three key_ fields are public with no accessors; they start at 0 and at empty
     * strings rather than null.
     */
    public int qr_flag = 0;
    public String key_container = "";
    public String key_app = "";
    public String key_pin = "";

    /**
     * sms_auz_flag and sMSAuzFlag are two different fields: getSms_auz_flag reads this one and
     * getSMSAuzFlag reads the other. sMSAuthFlag is a third field, so the accessor used must match
     * the field the caller actually sets.
     */
    private int sms_auz_flag; // 短信认证时，是否需要按策略进行授权， 1:是、0:否

    private String portal_url;// 用户门户地址
    private String login_url;// 用户登陆地址
    private String logout_url;// 用户登出地址
    private int lang;// 用户语言选择

    private int sMSAuzFlag;
    private int authNextFlag;
    private int authTransFlag;
    private int sMSAuthFlag;
    private int authID;
    private int subAuthID;
    private String subAuthName;
    private int subAuthType;
    private String subUserName;

    private String mainUser_name;// 主认证用户名

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCredential_type() {
        return credential_type;
    }

    public void setCredential_type(int credential_type) {
        this.credential_type = credential_type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCertpath() {
        return certpath;
    }

    public void setCertpath(String certpath) {
        this.certpath = certpath;
    }

    public int getListAuther_id() {
        return ListAuther_id;
    }

    public void setListAuther_id(int listAuther_id) {
        ListAuther_id = listAuther_id;
    }

    public int getAuther_type() {
        return Auther_type;
    }

    public void setAuther_type(int auther_type) {
        Auther_type = auther_type;
    }

    /**
     * Although declared among the methods, usertype is an ordinary instance field that defaults to
     * 0 like the other ints.
     */
    private int usertype;// 用户登录类型
    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    // 结果标示，0：成功；其它表示错误码
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Returns the stored array itself, so bytes the caller changes in it are visible through this
     * object.
     */
    public byte[] getTicket() {
        return ticket;
    }

    public void setTicket(byte[] ticket) {
        this.ticket = ticket;
    }

    public String getStringTicket() {
        return ticketString;
    }

    /**
     * Stores into ticketString; the parameter named ticket is the string form, not the byte-array
     * field.
     */
    public void setStringTicket(String ticket) {
        this.ticketString = ticket;
    }

    public int getIf_login_repeat() {
        return if_login_repeat;
    }

    public void setIf_login_repeat(int if_login_repeat) {
        this.if_login_repeat = if_login_repeat;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public void setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
    }

    public String getLogin_time() {
        return login_time;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public int getUser_timeout() {
        return user_timeout;
    }

    public void setUser_timeout(int user_timeout) {
        this.user_timeout = user_timeout;
    }

    public int getAdmin_role() {
        return admin_role;
    }

    public void setAdmin_role(int admin_role) {
        this.admin_role = admin_role;
    }

    public String getFinger() {
        return finger;
    }

    public void setFinger(String finger) {
        this.finger = finger;
    }

    public int getIf_NC() {
        return if_NC;
    }

    public void setIf_NC(int if_NC) {
        this.if_NC = if_NC;
    }

    public int getCred_type() {
        return cred_type;
    }

    public void setCred_type(int cred_type) {
        this.cred_type = cred_type;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getClinet_page_title() {
        return clinet_page_title;
    }

    public void setClinet_page_title(String clinet_page_title) {
        this.clinet_page_title = clinet_page_title;
    }

    public String getBullet_msg() {
        return bullet_msg;
    }

    public void setBullet_msg(String bullet_msg) {
        this.bullet_msg = bullet_msg;
    }

    public String getClient_banner_img() {
        return client_banner_img;
    }

    public void setClient_banner_img(String client_banner_img) {
        this.client_banner_img = client_banner_img;
    }

    public int getCert_flag() {
        return cert_flag;
    }

    public void setCert_flag(int cert_flag) {
        this.cert_flag = cert_flag;
    }

    public String getPortal_url() {
        return portal_url;
    }

    public void setPortal_url(String portal_url) {
        this.portal_url = portal_url;
    }

    public String getLogin_url() {
        return login_url;
    }

    public void setLogin_url(String login_url) {
        this.login_url = login_url;
    }

    public String getLogout_url() {
        return logout_url;
    }

    public void setLogout_url(String logout_url) {
        this.logout_url = logout_url;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getSms_auz_flag() {
        return sms_auz_flag;
    }

    public void setSms_auz_flag(int sms_auz_flag) {
        this.sms_auz_flag = sms_auz_flag;
    }

    public int getVsd_type() {
        return vsd_type;
    }

    public void setVsd_type(int vsd_type) {
        this.vsd_type = vsd_type;
    }

    public int getAuther_id() {
        return auther_id;
    }

    public void setAuther_id(int auther_id) {
        this.auther_id = auther_id;
    }

    public String getAuther_name() {
        return auther_name;
    }

    public void setAuther_name(String auther_name) {
        this.auther_name = auther_name;
    }

    /**
     * auther_id and auther_name are declared after their accessors; Java fields are visible
     * throughout the class, so this placement does not change how those methods work.
     */
    private int auther_id;// 认证id
    private String auther_name;// 认证名称

    public String getTransname() {
        return transname;
    }

    public void setTransname(String transname) {
        this.transname = transname;
    }

    public String getTranspasswd() {
        return transpasswd;
    }

    public void setTranspasswd(String transpasswd) {
        this.transpasswd = transpasswd;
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

    public String getMainUser_name() {
        return mainUser_name;
    }

    /**
     * Writes mainUser_name only, not user_name or name, which are separate fields with their own
     * setters.
     */
    public void setMainUser_name(String userName) {
        this.mainUser_name = userName;
    }

    public int getMainUser_id() {
        return MainUser_id;
    }

    public void setMainUser_id(int mainUser_id) {
        this.MainUser_id = mainUser_id;
    }

    public int getChangePWDMask() {
        return changePWDMask;
    }

    public void setChangePWDMask(int changePWDMask) {
        this.changePWDMask = changePWDMask;
    }

    public int getSMSAuzFlag() {
        return sMSAuzFlag;
    }

    public void setSMSAuzFlag(int auzFlag) {
        sMSAuzFlag = auzFlag;
    }

    public int getAuthNextFlag() {
        return authNextFlag;
    }

    public void setAuthNextFlag(int authNextFlag) {
        this.authNextFlag = authNextFlag;
    }

    public int getAuthTransFlag() {
        return authTransFlag;
    }

    public void setAuthTransFlag(int authTransFlag) {
        this.authTransFlag = authTransFlag;
    }

    public int getSMSAuthFlag() {
        return sMSAuthFlag;
    }

    public void setSMSAuthFlag(int authFlag) {
        sMSAuthFlag = authFlag;
    }

    public int getAuthID() {
        return authID;
    }

    public void setAuthID(int authID) {
        this.authID = authID;
    }

    public int getSubAuthID() {
        return subAuthID;
    }

    public void setSubAuthID(int subAuthID) {
        this.subAuthID = subAuthID;
    }

    public String getSubAuthName() {
        return subAuthName;
    }

    public void setSubAuthName(String subAuthName) {
        this.subAuthName = subAuthName;
    }

    public int getSubAuthType() {
        return subAuthType;
    }

    public void setSubAuthType(int subAuthType) {
        this.subAuthType = subAuthType;
    }

    public String getSubUserName() {
        return subUserName;
    }

    public void setSubUserName(String subUserName) {
        this.subUserName = subUserName;
    }
}
