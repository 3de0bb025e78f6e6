package com.welvobex.sslvpn.development.tool;

import android.content.Context;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.secmobi.utils.Language;
import com.welvobex.sslvpn.R;

/**
 * The message for a gateway result code: the gateway's own text for it (custom_lang.json, kept
 * in GlobalApp.errorCustom), else the app's text for the codes it knows, else a general failure
 * with the code.
 */
public class XmlOperate {

	public static String getXmlData(Context context, int code) {
		Context app = context.getApplicationContext();
		if (app instanceof GlobalApp) {
			String custom = ((GlobalApp) app).errorCustom.get(code);
			if (custom != null && !custom.isEmpty()) {
				return custom;
			}
		}
		boolean en = Language.isEnglish();
		switch (code) {
			case -1:
				return context.getString(R.string.connect_err);
			case MsgSacTag.PASSWORD_INIT:
				return context.getString(R.string.login_init_password);
			case MsgSacTag.PASSWORD_RESET:
				return en ? "The password was reset, please change it." : "密码已被重置，请修改密码";
			case MsgSacTag.PASSWORD_UPDATE:
				return en ? "The password must be changed." : "密码已过期，请修改密码";
			case MsgSacTag.ERROR_CODE_SH_UNLOCK:
				return en ? "The account is locked." : "账号已被锁定";
			case MsgSacTag.PASSWORD_WILL_OVERDUE:
				return en ? "The password will expire soon." : "密码即将过期";
			default:
				return (en ? "Request failed" : "请求失败") + " (0x" + Integer.toHexString(code) + ")";
		}
	}
}
