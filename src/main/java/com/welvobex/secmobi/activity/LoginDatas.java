/*
 * Holds a server address, port and user name in public fields.
 */
package com.welvobex.secmobi.activity;

public class LoginDatas {
	// 服务器地址
	public String server_addrs = "";
	// 服务器端口
	public int server_port = 0;
	// 用户名
	public String username = "";
}
