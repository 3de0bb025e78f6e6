/*
 * Lets a user change a login password or set one in an init mode, depending on the Intent extras.
 * onCreate reads a serialized UserData and the mode flags, fills the form and shows the password
 * policy for the chosen login entry. The save button runs handlePassword, which checks the three
 * fields on the device. It then gives an UpdatePassword request to an UpdatePasswordThread, which
 * reports back through the handler. On success the new password is also written to the locally
 * stored login record. In change mode ItemListActivity returns the chosen entry, which resets
 * mUserSelected and the policy text.
 */
package com.welvobex.secmobi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvobex.secmobi.utils.Language;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.model.LoginInfo;
import com.welvobex.sslvpn.development.model.PasswdPolicyClass;
import com.welvobex.sslvpn.development.model.UpdatePassword;
import com.welvobex.sslvpn.development.services.LoginInfoDB;
import com.welvobex.sslvpn.development.thread.UpdatePasswordThread;
import com.welvobex.sslvpn.development.tool.MessageFlag;
import com.welvobex.sslvpn.development.tool.Constants;
import com.welvobex.sslvpn.development.tool.AlertAndToast;
import com.welvobex.sslvpn.development.tool.UserData;
import com.welvobex.sslvpn.development.tool.XmlOperate;
import com.welvobex.sslvpn.development.utils.Util;
import com.secure.PLog;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChangePassActivity extends Activity implements View.OnClickListener {
	private EditText old_password = null;
	private EditText new_password = null;
	private EditText confirm_pass = null;
	private ImageView save = null;
	private TextView authServTextView = null;
	private TextView titleView = null;
	/**密码修改时的用户列表*/
	private ArrayList<HashMap<String,Object>> mUserList = null;
	/**
	 * 修改密码权限下的用户信息
	 */
	private UserData userData = null;
	
	/**
	 * Shows the in-progress text while a request runs; the handler clears it when any reply
	 * arrives.
	 */
	private TextView status = null;
	/**
	 * 密码策略信息
	 */
	private TextView mPwdPolicyInfo = null;
	private LinearLayout passwdLayout = null;
	/**
	 * One display string per mUserList entry, built in the same order, so an index found here is
	 * also an index into mUserList.
	 */
	private List<String> authServerList = null;
	/**
	 * Index of the login entry that updatePassword sends and whose policy is shown; only
	 * onActivityResult changes it.
	 */
	private int mUserSelected = 0;			// Default selected is first item
	/**
	 * Set only when showPwdPolicyInfo shows the policy; hiding the policy leaves the previous
	 * value, which starts as false.
	 */
	private boolean allowPasswdSame = false;
	
	/**
	 * From the "init" extra; true selects the init flow, which hides the entry chooser and uses
	 * initPassword instead of updatePassword.
	 */
	private boolean isInit = false;
	/**
	 * True only in init mode when no "name" extra was given; then the old password is typed and
	 * sent, and the success dialog is shown.
	 */
	private boolean isUpdate = false;
	/**
	 * The "name" extra; when present, init mode hides the old-password field and sends the request
	 * for subUserName.
	 */
	private String name = null;
	/**
	 * userName, subUserName and subId come from extras in init mode and are read only by
	 * initPassword.
	 */
	private String userName = null;
	private String subUserName = null;
	private int subId = 0;
	private TextView mUserName = null;
	
	/**
	 * Set before a request starts and cleared by the handler, so repeated taps while waiting for
	 * the server start no second thread.
	 */
	private boolean isConnecting = false;
	private boolean isEnglish = false;
	/**
	 * The "ticket" extra; initPassword sends it when it is not empty.
	 */
	String ticket_input = "";
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Gives the activity the context returned by Language.setLocale, so later resource lookups
		// resolve through it.
		super.attachBaseContext(Language.setLocale(newBase));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_update_password);
		// Keeps the soft keyboard closed when the screen opens, even though a field gets focus.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
		mPwdPolicyInfo = this.findViewById(R.id.passwd_info);
		old_password = this.findViewById(R.id.old_password);
		old_password.setFocusable(true);
		old_password.requestFocus();
		new_password = this.findViewById(R.id.new_password);
		confirm_pass = this.findViewById(R.id.confirm_password);
		titleView = this.findViewById(R.id.chg_passwd_title);
		status = this.findViewById(R.id.passwd_status);
		Intent intent = this.getIntent();
		isInit = intent.getBooleanExtra("init", false);
		if (Language.isEnglish()) {
			isEnglish = true;
		}
		Bundle bundle = intent.getExtras();
		// Requires a serializable "userData" extra; with no extras at all, getExtras returns null
		// and this line throws.
		userData = (UserData) bundle.getSerializable("userData");
		mUserList = userData.getLstLoginUserInfo();
		ticket_input = intent.getStringExtra("ticket");
		if (isInit) {
			PLog.d("start ChangePassActivity with user init password");
			// hide the user and username layout
			this.findViewById(R.id.layout_chg_passwd).setVisibility(View.GONE);
			this.findViewById(R.id.layout_username).setVisibility(View.GONE);
			new_password.setFocusable(true);
			new_password.requestFocus();
			name = intent.getStringExtra("name");
			// Without a name the form acts as a plain update: the old-password field stays visible
			// and starts empty.
			if (name == null) {
				this.isUpdate = true;
				titleView.setText(R.string.update_password);
				old_password.setText("");
			} else {
				// Puts a fixed text into the hidden old-password field so the non-empty check in
				// handlePassword passes; in this mode initPassword sends an empty old password
				// instead.
				old_password.setText("wxk72%3");
				this.findViewById(R.id.layout_oldpasswd).setVisibility(View.GONE);
				titleView.setText(R.string.login_init_password);
			}
			userName = intent.getStringExtra("userName");
			subUserName = intent.getStringExtra("subUsername");
			subId = intent.getIntExtra("subId", 0);
			// Init mode always shows the policy, whatever the entry's AutherType.
			showPwdPolicyInfo(true);
		} else {
			PLog.d("start ChangePassActivity with user change password");
			// user change password
			titleView.setText(R.string.title_activity_change_pass);
			// The policy is shown only for AutherType 0, 5 or 16 of entry 0, the default
			// selection; onActivityResult applies the same rule after a new choice.
			int autherType = (Integer) mUserList.get(mUserSelected).get("AutherType");
			// 策略类型为0、5、16时才显示
			if (0 == autherType || 5 == autherType || 16 == autherType) {
				showPwdPolicyInfo(true);
			} else {
				showPwdPolicyInfo(false);
			}
		}

		save = this.findViewById(R.id.img_save);
		save.setOnClickListener(this);
		
		passwdLayout = findViewById(R.id.layout_chg_passwd);
		if (!isInit) {
			mUserName = this.findViewById(R.id.user_name);
			// Shows entry 0 to match the default mUserSelected.
			mUserName.setText((String) mUserList.get(0).get("UserName"));
			
			authServTextView = this.findViewById(R.id.authServer_text);
			authServTextView.setText((String) mUserList.get(0).get("AutherName"));
			
			authServerList = new ArrayList<String>();
			for(int i = 0; i < mUserList.size(); i++) {
				// For example, AutherName "local" and UserName "bob" give "local bob", the string
				// ItemListActivity later sends back.
				String item = (String) mUserList.get(i).get("AutherName") + " " + ((String) mUserList.get(i).get("UserName"));
				authServerList.add(item);
			}
			
			/** 只存在一个认证方方式，认证规则，则隐藏此控件 */
			if (authServerList.size() == 1) {
				// With a single entry there is nothing to choose, so the chooser row and the
				// user-name row are hidden.
				this.findViewById(R.id.layout_chg_passwd).setVisibility(View.GONE);
				this.findViewById(R.id.layout_username).setVisibility(View.GONE);
			}
			passwdLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ChangePassActivity.this, ItemListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("authServer", (Serializable) authServerList);
					intent.putExtra("bundle", bundle);
					intent.putExtra("where", "chg_passwd");
					// onActivityResult accepts only result code CHG_PASSWD, which
					// ItemListActivity sets when an item is tapped.
					startActivityForResult(intent, Constants.CHG_PASSWD);	
				}  
			});
		} else {
			// In init mode there is no entry list to pick from, so the chooser row stays hidden.
			passwdLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Both confirm ids run the same checks; clicks on any other view are ignored.
		switch (v.getId()) {
		case R.id.change_passwd_confirm:
		case R.id.img_save:
			handlePassword();
			break;
		case R.id.change_passwd_cancel:
			goBack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * To control the view of the password policy info
	 * @param isShow
	 */
	private void showPwdPolicyInfo(boolean isShow) {
		// Returns before allowPasswdSame is touched, so hiding the policy does not reset the reuse
		// rule.
		if (!isShow) {
			mPwdPolicyInfo.setVisibility(View.GONE);
			return;
		}
		PasswdPolicyClass passwdPolicy = userData.getPasswdPolicy();
		String allowSmaePassword =  ""; 
			
		// A getSamePass value of 0 disallows reusing the old password; any other value allows it.
		if (0 == passwdPolicy.getSamePass()) {
			if (!isEnglish)
				allowSmaePassword = "不允许";
			else
				allowSmaePassword = "disallow";
			allowPasswdSame = false;
		} else {
			if (!isEnglish)
				allowSmaePassword = "允许";
			else
				allowSmaePassword = "allow";
			allowPasswdSame = true;
		}
		
		String pwdNumberPolicy = "";
		// Each rule line is added only when its flag is exactly 1, and each line starts with its
		// own newline.
		if (1 == passwdPolicy.getNumber()) {
			if (!isEnglish)
				pwdNumberPolicy = "\n至少包含" + passwdPolicy.getNumberSize() + "个数字";
			else
				pwdNumberPolicy = "\nNumbers count require no less than " + passwdPolicy.getNumberSize();
		}
		
		String pwdUpLetterPolicy = "";
		if (1 == passwdPolicy.getUpLetter()) {
			if (!isEnglish)
				pwdUpLetterPolicy = "\n至少包含" + passwdPolicy.getUpLetterSize() + "个大写字母";
			else
				pwdUpLetterPolicy = "\nUppercase count require no less than " + passwdPolicy.getUpLetterSize();
		}
		
		String pwdLowLetterPolicy = "";
		if (1 == passwdPolicy.getLowLetter()) {
			if (!isEnglish)
				pwdLowLetterPolicy = "\n至少包含" + passwdPolicy.getLowSize() + "个小写字母";
			else
				pwdLowLetterPolicy = "\nLowercase count require no less than " + passwdPolicy.getLowSize();
		}
		
		String pwdSpeLetterPolicy = "";
		if (1 == passwdPolicy.getSpeLetter()) {
			if (!isEnglish)
				pwdSpeLetterPolicy = "\n至少包含" + passwdPolicy.getSpeSize() + "个特殊字符";
			else
				pwdSpeLetterPolicy = "\nSpecial character count require no less than" + passwdPolicy.getSpeSize();
		}
			
		// Example in English: min 6, max 16, getSamePass 0 and only the number rule with size 2
		// give "Password Length range[6-16]\nIs allow use old password[disallow]\nNumbers count
		// require no less than 2".
		String pwdLenPolicyInfo = "";
		if (!isEnglish)
			pwdLenPolicyInfo = "密码长度范围[" + passwdPolicy.getPassMin() + "-" + passwdPolicy.getPassMax() +
			"]\n" + "新旧密码是否允许相同[" + allowSmaePassword  + "]" + pwdNumberPolicy + pwdUpLetterPolicy +
					pwdLowLetterPolicy + pwdSpeLetterPolicy;
		else
			pwdLenPolicyInfo = "Password Length range[" + passwdPolicy.getPassMin() + "-" + passwdPolicy.getPassMax() +
			"]\n" + "Is allow use old password[" + allowSmaePassword  + "]" + pwdNumberPolicy + pwdUpLetterPolicy +
					pwdLowLetterPolicy + pwdSpeLetterPolicy;

		mPwdPolicyInfo.setVisibility(View.VISIBLE);
		mPwdPolicyInfo.setText(pwdLenPolicyInfo);
	}
	
	/**
	 * To handlePassword input 
	 */
	private void handlePassword() {
	
		// All three inputs are trimmed, so leading and trailing spaces never become part of a
		// password.
		String newPassword = new_password.getText().toString().trim();
		String oldPassword = old_password.getText().toString().trim();
		String confirm_password = confirm_pass.getText().toString().trim();
		//基本合法性检查
		if (!("".equals(newPassword)) && newPassword.equals(confirm_password) && !("".equals(oldPassword)) && 
				!(newPassword.equals(oldPassword) && allowPasswdSame == false) && newPassword.length() >= 6) {
			// pass
		} else {
			// The first failing check picks the message, in the order empty, too short, mismatch;
			// so "abc" against "abcd" reports the length, not the mismatch.
			if ("".equals(oldPassword) || "".equals(newPassword) || "".equals(confirm_password)) {
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle(this.getResources().getText(R.string.point_title));
				alert.setMessage(this.getResources().getText(R.string.update_password_msg_null));
				alert.setButton(this.getResources().getText(R.string.button_confirm), (DialogInterface.OnClickListener) null);
				alert.show();
				return;
			} else if (newPassword.length() < 6 || confirm_password.length() < 6) {
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle(this.getResources().getText(R.string.point_title));
				alert.setMessage(this.getResources().getText(R.string.update_password_msg_length));
				alert.setButton(this.getResources().getText(R.string.button_confirm), (DialogInterface.OnClickListener) null);
				alert.show();
				return;
			} else if (!newPassword.equals(confirm_password)) {
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle(this.getResources().getText(R.string.point_title));
				alert.setMessage(this.getResources().getText(R.string.update_password_msg_not_same));
				alert.setButton(this.getResources().getText(R.string.button_confirm), (DialogInterface.OnClickListener) null);
				alert.show();
				return;
			} else if (newPassword.equals(oldPassword)) {
				if (allowPasswdSame) {
					updatePassword(oldPassword, newPassword);
					return;
				} else {
					AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setTitle(this.getResources().getText(R.string.point_title));
					alert.setMessage(this.getResources().getText(R.string.update_password_msg_equals));
					alert.setButton(this.getResources().getText(R.string.button_confirm), (DialogInterface.OnClickListener) null);
					alert.show();
					return;
				}
			} else {
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setTitle(this.getResources().getText(R.string.point_title));
				alert.setMessage(this.getResources().getText(R.string.update_password_msg_confirm));
				alert.setButton(this.getResources().getText(R.string.button_confirm), (DialogInterface.OnClickListener) null);
				alert.show();
				return;
			}
		}
		// 检查通过
		if (!isConnecting) {
			isConnecting = true;
			if (!isEnglish)
				status.setText("正在修改密码，请稍后...");
			else
				status.setText("modifing password, please waitting...");
			// Change mode uses the selected login entry; init mode builds its own request from the
			// extras.
			if (!isInit) {
				updatePassword(oldPassword, newPassword);
			} else {
				if (isUpdate) {
					// Rereads the same trimmed fields, so these values equal oldPassword and
					// newPassword above.
					initPassword(old_password.getText().toString().trim(), 
							new_password.getText().toString().trim(), false);
				} else {
					initPassword(name, 
							new_password.getText().toString().trim(), true);
				}
			}
		} 
	}
	
	/**
	 * Uses the login response's tickets, the entry at mUserSelected and both passwords to build
	 * the request, then starts a background thread that reports UPDATE_PASSWORD_SUCCESS or
	 * UPDATE_PASSWORD_FAIL to the handler.
	 */
	private void updatePassword(String oldPassword, String newPassword) {
		UpdatePassword updatepwdRequest = new UpdatePassword();
		updatepwdRequest.setTicket(userData.getLoginResponse().getTicket());
		updatepwdRequest.setStringTicket(userData.getLoginResponse().getStringTicket());
		
		String userName =  (String) mUserList.get(mUserSelected).get("UserName");
		Integer authser_id = (Integer) mUserList.get(mUserSelected).get("AutherId");
		updatepwdRequest.setUserName(userName);
		updatepwdRequest.setUserType((Integer) mUserList.get(mUserSelected).get("UserType"));
		updatepwdRequest.setAuthser_id(authser_id);
		updatepwdRequest.setPassword_old(oldPassword);
		updatepwdRequest.setPassword_new(newPassword);
		// Copies emark from the login response along with the tickets.
		updatepwdRequest.emark = userData.getLoginResponse().emark;
		
		// The log shows each password only as a SHA-1 digest passed through
		// Util.dataDesensitization; if SHA-1 is unavailable, it logs without password fields.
		try {
			PLog.i("[password_set] Send change password request to " + userData.getIp() + ":" + userData.getPort() +
					", parameter {username=" + userName + ", authser_id=" + authser_id + 
					", old_password=" + Util.dataDesensitization(Util.encryptoSHA1(oldPassword), 0) + 
					", new_password=" + Util.dataDesensitization(Util.encryptoSHA1(newPassword), 0) + "}");
		} catch (NoSuchAlgorithmException e) {
			PLog.i("[password_set] Send change password request to " + userData.getIp() + ":" + userData.getPort() +
					", parameter {username=" + userName + ", authser_id=" + authser_id + "}");
			e.printStackTrace();
		}
		// 208: response message, 209: no response message
		UpdatePasswordThread update = new UpdatePasswordThread(handler, MessageFlag.UPDATE_PASSWORD_SUCCESS, MessageFlag.UPDATE_PASSWORD_FAIL,
				userData.getIp(), userData.getPort(), updatepwdRequest);
		// The thread does the network work; its result arrives on the handler, which was created
		// on the thread that built the activity.
		update.start();
	}
	
	/**
	 * @param isUpdateSubUser true: 修改静态子用户的密码
	 */
	private void initPassword(String oldPassword, String newPassword, boolean isUpdateSubUser) {
		// Builds an init request without a login response: a new 32-byte ticket array plus a
		// string ticket, a fixed user type and subId as authser_id.
		UpdatePassword updatepwdRequest = new UpdatePassword();
		byte[] ticket = new byte[32];
		updatepwdRequest.setTicket(ticket);
		// Uses the "ticket" extra when present; otherwise it sends a fixed string ticket.
		if (TextUtils.isEmpty(ticket_input)) {
			PLog.e("initPassword ticket is null");
			updatepwdRequest.setStringTicket("00000000000000000000000000000000");
		} else {
			PLog.e("initPassword use login ticket");
			updatepwdRequest.setStringTicket(ticket_input);
		}
		String userName = null;
		String password_old = "";
		// The sub-user case sends subUserName with an empty old password; otherwise it sends
		// userName with the old password the user typed.
		if (isUpdateSubUser) {
			userName = subUserName;
		} else {
			userName = this.userName;
			password_old = oldPassword;
		}
		updatepwdRequest.setUserName(userName);
		// Both init cases send user type 2 and take authser_id from the "subId" extra, default 0.
		updatepwdRequest.setUserType(2);
		updatepwdRequest.setAuthser_id(subId);
		updatepwdRequest.setPassword_old(password_old);
		updatepwdRequest.setPassword_new(newPassword);

		UpdatePasswordThread update = new UpdatePasswordThread(handler, MessageFlag.UPDATE_PASSWORD_SUCCESS, MessageFlag.UPDATE_PASSWORD_FAIL,
				userData.getIp(), userData.getPort(), updatepwdRequest);
		update.start();
	}

	/**
	 * Every message first clears the status text and isConnecting, so a new attempt can start
	 * whatever the outcome.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			status.setText("");
			isConnecting = false;
			switch (msg.what) {
			case MessageFlag.UPDATE_PASSWORD_SUCCESS:
				UpdatePassword res = (UpdatePassword) msg.obj;				
				updateSuccess(res);
				// Only the sub-user init flow (isInit and not isUpdate) closes at once with result
				// code 12376 after result 0; the other flows close from the success dialog.
				if (isInit && !isUpdate && res.getResult() == 0) {
					Intent intent = new Intent();
					ChangePassActivity.this.setResult(12376, intent);
					ChangePassActivity.this.finish();
				}
				break;
			case MessageFlag.UPDATE_PASSWORD_FAIL:
				// A FAIL message carries no reply, so null makes updateSuccess show the generic
				// failure text.
				updateSuccess(null);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void showUpdateInfo(CharSequence string) {
		AlertAndToast.showAlertClose(this, this.getResources().getText(R.string.point_title),
				string, this.getResources().getText(R.string.button_confirm));
	}
	
	/**
	 * Handles three outcomes: null for no reply, 0 for success, and any other value as a server
	 * error code.
	 */
	private void updateSuccess(UpdatePassword result) {
		if (result == null) {
			PLog.e("[password_set] Change password failed");
			showUpdateInfo(this.getResources().getText(R.string.update_password_fail));
		} else if (result.getResult() == 0) {
			// Reads the new-password field again when the reply arrives, so the value logged and
			// stored is what the field holds at that moment.
			try {
				PLog.i("[password_set] Change password succeeded, new_password=" + 
						Util.dataDesensitization(Util.encryptoSHA1(new_password.getText().toString().trim()), 0));
			} catch (NoSuchAlgorithmException e) {
				PLog.i("[password_set] Change password succeeded");
				e.printStackTrace();
			}
			// Saves the new password into the local login record before the dialog appears.
			updatePassLoginInfoDB(new_password.getText().toString().trim());
			CharSequence message = this.getResources().getText(R.string.update_password_success);
			CharSequence title = this.getResources().getText(R.string.point_title);
			CharSequence button = this.getResources().getText(R.string.button_confirm);
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle(title);
			alert.setMessage(message);
			// The dialog cannot be dismissed by tapping outside or pressing back, so its button,
			// which finishes the activity, is the only way out.
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					goBack();
				}
			});
			// In the sub-user init flow the handler is already finishing the activity, so no
			// dialog is shown.
			if (!isInit || isUpdate)
				alert.show();
		} else {
			// The code is logged in hex; for example, result 4097 logs "1001".
			PLog.e("[password_set] Change password failed, error_code[" + Integer.toHexString(result.getResult()) + "]");
			// XmlOperate.getXmlData supplies the message for this result code.
			showUpdateInfo(XmlOperate.getXmlData(this, result.getResult()));
		}
	}
	
	private void goBack() {
		this.finish();
	}
	
	/**
	 * Public with a single View parameter, the form a layout can name in its onClick attribute.
	 */
	public void back (View v) {
		this.finish();
	}
	
	/**
	 * get the selected AuthServer index from itemlist activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PLog.d("requestCode is " + requestCode + ",resultCode is " + resultCode);
		switch(requestCode) {
		case Constants.CHG_PASSWD:
			// Any other result code is ignored, including RESULT_OK from ItemListActivity's back
			// image.
			if (resultCode != Constants.CHG_PASSWD)
				return;
			// Matching ignores case; if no string matches, mUserSelected keeps its old value, and
			// with duplicate strings the first one wins.
			String str = data.getStringExtra("selectedAuthServer");
			for (int i = 0; i < authServerList.size(); i++) {
				if (authServerList.get(i).equalsIgnoreCase(str)) {
					mUserSelected = i;
					break;
				}
			}
			PLog.d("mUserSelected authServer " + str + ", index is " + mUserSelected);
			// Refreshes both labels from the new index, since mUserList and authServerList share
			// their order.
			authServTextView.setText((String) mUserList.get(mUserSelected).get("AutherName"));
			mUserName.setText((String) mUserList.get(mUserSelected).get("UserName"));
			// 策略类型为0、5、16时才显示
			int autherType = (Integer) mUserList.get(mUserSelected).get("AutherType");
			if (0 == autherType || 5 == autherType || 16 == autherType) {
				showPwdPolicyInfo(true);
			} else {
				showPwdPolicyInfo(false);
			}
			break;
		default:
			break;
		}
	}
	
	private void updatePassLoginInfoDB(String newPassword) {
		PLog.d("updatePassLoginInfoDB");
		// Looks up the local record for this server's IP and port with fixed query values, and
		// changes it only when a record is found.
		LoginInfoDB mdb = LoginInfoDB.getInstance(this);
		LoginInfo temp = mdb.findLocalByField(userData.getIp(), 
				userData.getPort(), 0, null, 1);
		if (temp != null && mdb != null) {
			temp.setUserpwd(newPassword);
			PLog.d("update loginInfo DB. ret=" + mdb.update(temp));
		}
	}

}
