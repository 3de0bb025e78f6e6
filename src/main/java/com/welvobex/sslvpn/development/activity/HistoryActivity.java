/*
 * Lists either previously used VPN gateway addresses or the authentication servers offered by a
 * portal, depending on the "type" intent extra, and returns the user's pick to the caller through
 * setResult. For addresses, initDatas reads every saved LoginInfo row, getDisplayItemList reduces
 * each address to the part after "@" and drops repeats, and a click returns ip, port and two
 * flags. For servers, setAuthList turns the portal's server list into rows, and initLoginTypeList
 * returns the clicked server together with its stored login record.
 */
package com.welvobex.sslvpn.development.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.esg.common.base.log;
import com.welvobex.secmobi.utils.Language;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.model.AuthServer;
import com.welvobex.sslvpn.development.model.GetPortal;
import com.welvobex.sslvpn.development.model.LoginInfo;
import com.welvobex.sslvpn.development.services.LoginInfoDB;
import com.welvobex.sslvpn.development.tool.Constants;
import com.welvobex.sslvpn.development.tool.CredentialType;
import com.welvobex.sslvpn.development.tool.UserData;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends Activity implements View.OnClickListener {

	private ListView historyVpnaddrList;
	/**
	 * Static, so the database helper obtained in onCreate is shared by every instance of this
	 * activity.
	 */
	private static LoginInfoDB loginInfoDB;
	private LoginInfo loginInfo = null;
	private ImageView history_back;
	private TextView title;
	private ArrayList<String> vpnaddrDatas = new ArrayList<String>();
	private String[] strings;
	private String type = "";
	private GetPortal portal = null;
	private UserData userData = null;
	private AuthServer server = null;
	private int mSelAuthServerId;
	private String mSelAuthServerName;
	/**
	 * Preference keys holding the index and the name of the previously selected authentication
	 * server.
	 */
	private static final String SEL_AUTH_SVR_ID = "sel_auth_svr_id";
	private static final String SEL_AUTH_SVR_NAME = "sel_auth_svr_name";

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the locale from Language so that resources load in the
		// chosen language.
		super.attachBaseContext(Language.setLocale(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_history);
		loginInfoDB = LoginInfoDB.getInstance(this);
		historyVpnaddrList = findViewById(R.id.list_history_vpnaddr);
		history_back = findViewById(R.id.history_back);
		title = findViewById(R.id.title);
		history_back.setOnClickListener(this);
		type = getIntent().getStringExtra("type");
		// Any other type, including a missing extra, shows the authentication server list; that
		// list needs an extras bundle carrying userData and portal, and without a bundle the
		// screen closes at once.
		if (type != null && type.equals("server")) {
			title.setText(getResources().getString(R.string.history_vpnaddr_title));
			initHistoryVpnaddList();
		} else {
			title.setText(getResources().getString(R.string.certserver_title));
			Bundle bundle = getIntent().getExtras();
			if (bundle == null) {
				finish();
				return;
			}
			userData = (UserData) bundle.getSerializable("userData");
			portal = (GetPortal) bundle.getSerializable("portal");
			ArrayList<HashMap<String, Object>> lstImageItem = setAuthList(portal);
			initLoginTypeList(lstImageItem);
		}
	}

	/**
	 * 填充认证类型列表
	 *
	 */
	public ArrayList<HashMap<String, Object>> setAuthList(GetPortal portal) {
		// 初始化列表List
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Each row maps "login_auth_name" to the name shown in the list, "login_type_name" to the
		// sub name, and "login_type_class" to the AuthServer itself for the click handler; only
		// the first getAuthsvr_count entries of getAuthsvr_list are read.
		if (portal != null) {
			// 认证模式
			if (portal.getShow_authen() == 0) {
				portal.getAuthsvr_count();
			} else {
				portal.getShow_authen();
			}
			for (int i = 0; i < portal.getAuthsvr_count(); i++) {
				AuthServer as = (AuthServer) portal.getAuthsvr_list().get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("login_auth_name", as.getName());
				map.put("login_type_name", as.getSubName());
				map.put("login_type_class", as);
				lstImageItem.add(map);
			}
		} else {
			// With no portal, an empty list is returned and a dialog with a single close button is
			// shown; pressing it finishes the activity.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getResources().getText(R.string.alert_title));
			alertDialog.setMessage(getResources().getText(R.string.portalAlert_message));
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getText(R.string.button_close),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							HistoryActivity.this.finish();
						}
					});
			alertDialog.show();
		}

		return lstImageItem;
	}

	private void initLoginTypeList(final ArrayList<HashMap<String, Object>> lstImageItem) {
		SimpleAdapter listItemAdapter = new SimpleAdapter(HistoryActivity.this, lstImageItem,
				R.layout.listview_login_type_item, new String[] { "login_auth_name" },
				new int[] { R.id.login_type });

		historyVpnaddrList.setAdapter(listItemAdapter);
		if (lstImageItem.isEmpty()) {
			return; // nothing to choose; a missing portal's dialog closes the screen
		}

		SharedPreferences sp = getSharedPreferences(Constants.PreferencesName, Context.MODE_PRIVATE);
		mSelAuthServerId = sp.getInt(SEL_AUTH_SVR_ID, 0);
		mSelAuthServerName = sp.getString(SEL_AUTH_SVR_NAME, "");
		// isExist stays true unless a row matches the saved name at the saved index, so a name
		// match at another position does not count. Example: with saved id 2 and name "A", a row 2
		// named "A" is selected, but a row 0 named "A" alone is not.
		boolean isExist = true;
		for (int i = 0; i < lstImageItem.size(); i++) {
			server = (AuthServer) lstImageItem.get(i).get("login_type_class");
			if (server.getName().equals(mSelAuthServerName)) {
				if (i == mSelAuthServerId) {
					isExist = false;
					break;
				}
			}

		}
		// 未找到上次选择的认证服务器时，默认使用第一个
		if (isExist) {
			// With no match, the first row is used; the list is not empty here.
			AuthServer as = (AuthServer) lstImageItem.get(0).get("login_type_class");
			server = as;
		}
		// Looks up the stored login for the gateway in userData, using the chosen server's sub
		// name, sub type and credential type; this preloaded value is replaced when a row is
		// clicked.
		loginInfo = loginInfoDB.findByField(userData
				.getIp(), userData.getPort(), server.getSubName(), server .getSubType(),
		    null, CredentialType.chooseType(server));

		historyVpnaddrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click replaces the preselection: the clicked row becomes the server, its
				// position becomes the selected id returned to the caller, and the login record is
				// looked up again for it.
				HashMap<String, Object> hashMap = lstImageItem.get(position);
				server = (AuthServer) hashMap.get("login_type_class");
				mSelAuthServerId = position;
				mSelAuthServerName = server.getName();
				loginInfo = loginInfoDB.findByField(userData
						.getIp(), userData.getPort(), server.getSubName(), server .getSubType(),
				    null, CredentialType.chooseType(server));
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("server", server);
				bundle.putSerializable("loginInfo", loginInfo);
				bundle.putInt("mSelAuthServerId", mSelAuthServerId);
				
				intent.putExtras(bundle);
				// The caller receives the extras "server", "loginInfo" and "mSelAuthServerId" with
				// RESULT_OK.
				HistoryActivity.this.setResult(RESULT_OK, intent);

				HistoryActivity.this.finish();
			}
		});
	}

	private void initHistoryVpnaddList() {
		ArrayList<HashMap<String, Object>> datas = initDatas();
		final ArrayList<HashMap<String, Object>> displayItemList = getDisplayItemList(datas);
		// The ip and port columns bind to the "ip" and "port" keys, and port still carries the
		// leading colon added in initDatas.
		SimpleAdapter listItemAdapter = new SimpleAdapter(HistoryActivity.this, displayItemList,
				R.layout.listview_history_vpnaddr_item, new String[] { "ip", "port" },
				new int[] { R.id.history_vpnaddr_ip, R.id.history_vpnaddr_port });

		historyVpnaddrList.setAdapter(listItemAdapter);

		historyVpnaddrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				log.d("sslvpnlog select position is " + position);
				// position indexes the deduplicated display list, not the database rows.
				HashMap<String, Object> hashMap = displayItemList.get(position);
				String ip = (String) hashMap.get("ip");
				String port = (String) hashMap.get("port");
				// Strips the ":" that initDatas prefixed for display, so ":443" becomes "443".
				port = port.substring(1);
				// The key spelling "autoConnet" must match the one written in initDatas and
				// getDisplayItemList; any other spelling yields null and the unboxing fails.
				int autoConnect = (Integer) hashMap.get("autoConnet");
				int savePwd = (Integer) hashMap.get("savePwd");
				Intent intent = new Intent();
				intent.putExtra("ip", ip);
				intent.putExtra("port", port);
				intent.putExtra("auto_connet", autoConnect);
				intent.putExtra("save_gateway", savePwd);
				HistoryActivity.this.setResult(RESULT_OK, intent);

				HistoryActivity.this.finish();
			}
		});
	}

	private ArrayList<HashMap<String, Object>> initDatas() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		// Builds one row per saved record, in findAll order; "timp_stamp" is stored here but is
		// not carried into the display list.
		ArrayList<LoginInfo> datas = loginInfoDB.findAll();
		for (int i = 0; i < datas.size(); i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			LoginInfo loginInfo = datas.get(i);
			map.put("ip", loginInfo.getHost());
			map.put("port", ":" + loginInfo.getPort());
			map.put("savePwd", loginInfo.get_save_pwd());
			map.put("autoConnet", loginInfo.get_auto_connect());
			map.put("timp_stamp", loginInfo.getAdd_time());
			list.add(map);
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database is closed only when loginInfo is non-null, which requires a lookup in the
		// authentication server branch that found a record.
		if (loginInfo != null) {
			loginInfoDB.close();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.history_back) {
			this.onBackPressed();
		}

	}

	/**
	 * Rows are taken in source order, and the first row for each displayed address wins; later
	 * rows with the same address are dropped even when their port or flags differ. Example: "a@h1"
	 * with ":443" followed by "b@h1" with ":8443" both display as "h1", and only the ":443" row is
	 * kept.
	 */
	private ArrayList<HashMap<String, Object>> getDisplayItemList(ArrayList<HashMap<String, Object>> srcList) {
		ArrayList<HashMap<String, Object>> displayItemList = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < srcList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			HashMap<String, Object> srcItem = srcList.get(i);
			String instance = (String) srcItem.get("ip");
			String port = (String) srcItem.get("port");

			instance = getDisplayAddrs(instance);
			map.put("ip", instance);
			if (instance.equals((String) srcItem.get("ip"))) {
				map.put("port", port);
			} else {
				map.put("port", port);
			}
			map.put("autoConnet", (Integer) srcItem.get("autoConnet"));
			map.put("savePwd", (Integer) srcItem.get("savePwd"));

			if (isDistinct(displayItemList, instance)) {
				displayItemList.add(map);
			}

		}
		return displayItemList;
	}

	/**
	 * Returns false as soon as any row's "ip" equals instance; the comparison is exact and
	 * case-sensitive.
	 */
	private boolean isDistinct(ArrayList<HashMap<String, Object>> itemList, String instance) {
		for (int i = 0; i < itemList.size(); i++) {
			if (itemList.get(i).get("ip").equals(instance)) {
				log.i("HistoryActivity find repeat instance is " + instance);
				return false;
			}
		}
		return true;
	}

	/**
	 * With an "@", the result is the second piece of the split, so "u@h1" gives "h1" and "a@b@c"
	 * gives "b"; without one, the input is returned unchanged. split drops trailing empty pieces,
	 * so "h1@" yields one piece and comes back as is.
	 */
	private String getDisplayAddrs(String fullAddrs) {
		String instance = fullAddrs;
		if (fullAddrs.indexOf("@") != -1) {
			String[] items = fullAddrs.split("@");
			for (int i = 0; i < items.length; i++) {
				if (i == 0) {
				} else if (i == 1) {
					instance = items[i];
				}
			}
		}
		return instance;
	}
}
