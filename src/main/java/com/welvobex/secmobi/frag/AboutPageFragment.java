/*
 * Builds the settings page of the main activity. It inflates through the base class and fills the
 * key info, diagnosis and version rows. When PublicData.userData is set, it then wires the
 * auto-login, fingerprint, password, download list, RDP, gesture, about, code and logout rows.
 * Auto-login state is kept both in the login database record matched by host and port and in the
 * addr_info preferences. The fingerprint switch lives in preferences and, when a fingerprint is
 * enrolled, changes only after a fingerprint dialog succeeds. GlobalApp checks hide various rows.
 */
package com.welvobex.secmobi.frag;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esg.common.base.log;
import com.esg.common.utils.BiometricUtil;
import com.esg.common.utils.FileUtil;
import com.esg.common.utils.OnQuickClickListener;
import com.esg.common.view.FingerDialogFragment;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.secmobi.activity.ChangePassActivity;
import com.welvobex.secmobi.activity.MainPageActivity;
import com.welvobex.secmobi.activity.NetworkToolsActivity;
import com.welvobex.secmobi.activity.TwoDimensionCodeActivity;
import com.welvobex.secmobi.download.UserDownListActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.activity.RDPLocalSetting;
import com.welvobex.sslvpn.development.activity.VersionActivity;
import com.welvobex.sslvpn.development.model.LoginInfo;
import com.welvobex.sslvpn.development.services.LoginInfoDB;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.welvobex.sslvpn.development.tool.UserData;
import com.secure.comm.utils.SPDeviceUtil;
import com.secure.comm.view.SPPopupClosedListener;
import com.secure.comm.view.SPPopupMsgBox;
import com.secure.sportal.sdk.gesture.SPGestureControl;

public class AboutPageFragment extends AbsFragment {

	/**
	 * Taken from PublicData.userData on every onCreateView; InitUI reads it for the password extra
	 * and the logout label.
	 */
	private UserData userData = null;

	/**
	 * Same root view the base class inflates into mRootView, kept here for InitUI, onResume and
	 * showFingerprintRow.
	 */
	private View view;

	private Context mContext;

	private TextView menuTitle;
	private String password;
	/**
	 * Static, so all instances share one database handle; it is set only in InitUI.
	 */
	private static LoginInfoDB loginInfoDB;

	/**
	 * Saved connection for the current host and port, or null when none matches; with null, the
	 * auto-login row only flips its flag.
	 */
	private LoginInfo recvLoginInfo = null;

	/**
	 * Mirrors the on/off image of the auto-login row; InitUI seeds it from the record so the first
	 * tap toggles from the saved state.
	 */
	private boolean autoLoginSelected = false;
	private TextView info_tv = null;
	private LinearLayout linear_config = null;
	private LinearLayout linear_debug = null;
	private LinearLayout linear_diagnosis = null;
	private TextView tvVersion = null;

	// 显示密钥信息
	public String cert_info = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base call inflates the layout and runs onInflateView first, so linear_diagnosis
		// exists before InitUI uses it.
		view = super.onCreateView(inflater, container, savedInstanceState);

		userData = PublicData.userData;
		// Without user data, only the rows wired in onInflateView respond to taps.
		if (userData != null) {
			InitUI();
		}
		return view;
	}


	@Override
	protected void onInflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		info_tv = mRootView.findViewById(R.id.key_cert_info);
		// Assumes the host activity is MainPageActivity; its key text is rendered as HTML and left
		// blank when null.
		String key_info = ((MainPageActivity)getActivity()).cert_info;
		this.cert_info = key_info;
		if(key_info!=null){
			info_tv.setText(Html.fromHtml(key_info));
		}

		linear_config = mRootView.findViewById(R.id.linear_config);
		if (GlobalApp.isOemZjga()) {
			linear_config.setVisibility(View.GONE);
		}

		linear_debug = mRootView.findViewById(R.id.debug_linear);

		linear_debug.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NetworkToolsActivity.class);
				startActivity(intent);
			}
		});
		// The debug row gets a listener but is hidden here unconditionally.
		linear_debug.setVisibility(View.GONE);

		linear_diagnosis = mRootView.findViewById(R.id.linear_diagnosis);
		linear_diagnosis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NetworkToolsActivity.class);
				startActivity(intent);
			}
		});

		tvVersion = mRootView.findViewById(R.id.tv_version);
		tvVersion.setText("v780 Build 2107061031");
		// OnQuickClickListener runs the Runnable on a tap of the version text, which merges the
		// logs and offers them through the given file provider authority.
		tvVersion.setOnClickListener(new OnQuickClickListener(new Runnable() {
			@Override
			public void run() {
				FileUtil.shareFile(getActivity(), "com.welvobex.connectmini.fileProvider", FileUtil.mergeLog(), getString(R.string.title_share_log));
			}
		}));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;

		// Default preference file name of the package, shared with the RDP bookmark settings key
		// read below.
		SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		String size = prefs.getString("bookmark.resolution", "fitscreen");

		// Only the generic "fitscreen" value is rewritten, on each attach, into an orientation
		// value: a tablet gets fitscreen_land and a phone gets fitscreen_port, while any other
		// stored value is left alone. commit writes synchronously.
		if (size.equals("fitscreen")) {
			if (SPDeviceUtil.isTablet(activity)) {
				prefs.edit().putString("bookmark.resolution", "fitscreen_land").commit();
			} else {
				prefs.edit().putString("bookmark.resolution", "fitscreen_port").commit();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty stored password means no gesture is set yet and picks the first label; this
		// runs on every resume, so the label is current after returning from gesture setup.
		password = getActivity().getSharedPreferences("password", Context.MODE_PRIVATE).getString("password", "");
		if(password.equals("")){
			((TextView)view.findViewById(R.id.gesture)).setText("设置手势");
		}else {
			((TextView)view.findViewById(R.id.gesture)).setText("重置手势");
		}
	}

	/** The fingerprint row and its switch as stored; shown again once user data or the setting changes. */
	public void showFingerprintRow() {
		ImageView ivFingerprint = view.findViewById(R.id.img_switch_fingerprint);
		SharedPreferences preferences = getActivity().getSharedPreferences("com.welvobex.connectmini.zssz.secmobi", Context.MODE_PRIVATE);
		boolean fingerprintOpen = preferences.getBoolean("fingerprintOpen", false);
		ivFingerprint.setSelected(fingerprintOpen);

		LinearLayout linear = view.findViewById(R.id.setting_linear_switch_fingerprint);
		// The row shows only when the activity reports support, the hardware is enabled, a user
		// response exists and its extra_token is non-empty; if any check fails, it is hidden.
		if (!((MainPageActivity)getActivity()).fingerprintSupport || !BiometricUtil.isHardwareEnable(getActivity()) || PublicData.userDataRsp == null || PublicData.userDataRsp.extra_token.isEmpty()) {
			linear.setVisibility(View.GONE);
		} else {
			linear.setVisibility(View.VISIBLE);
		}
	}

	private void InitUI() {
		// With no last-login user info, the change-password row is hidden.
		if(userData.getLstLoginUserInfo()==null)
		{
			view.findViewById(R.id.setting_linear_change_passwd).setVisibility(View.GONE);

		}
		menuTitle = view.findViewById(R.id.title_text);
		menuTitle.setText(R.string.title_more);
		loginInfoDB = LoginInfoDB.getInstance(getActivity());

		// Looks up the saved connection by the address mapped through GlobalApp.getZshAddress, the
		// port and the value 1; the result may be null.
		recvLoginInfo = loginInfoDB.findByHostAndPort(GlobalApp.getZshAddress(userData.getIp()), userData.getPort(), 1);
		View view_right = view.findViewById(R.id.img_title_right);
		((ImageView) view_right).setVisibility(View.INVISIBLE);

		LinearLayout autoLoginLinear = view.findViewById(R.id.setting_linear_autologin);
		final ImageView auto_box = (ImageView) view.findViewById(R.id.img_auto_login);
		// The image travels as the row's tag so the listener can reach it from the clicked view.
		autoLoginLinear.setTag(auto_box);

		autoLoginLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView checkIV = (ImageView) v.getTag();

				// The flag flips on every tap, even when no record exists, but the image and
				// storage change only with a record.
				autoLoginSelected = !autoLoginSelected;

				if (recvLoginInfo != null) {
					if (autoLoginSelected) {
						checkIV.setImageResource(R.drawable.on); // on.
						
					} else {
						checkIV.setImageResource(R.drawable.off); // off.
					}

					// The autoBox preference is written on every tap that has a record, even when
					// the database is left unchanged.
					SharedPreferences addr_info = getActivity().getSharedPreferences("addr_info", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = addr_info.edit();
					editor.putBoolean("autoBox", autoLoginSelected);
					editor.commit();

					// persist only when the stored setting differs from the selection
					boolean boolAutoLogin = recvLoginInfo.get_auto_connect() == 1;
					// Example: the record holds auto_connect 0 and a tap makes the selection true;
					// they differ, so the record gets 1 and updateConn runs, while a second tap
					// back to false stores 0 again.
					if (boolAutoLogin != autoLoginSelected) {
						if (autoLoginSelected) {
							recvLoginInfo.set_auto_connect(1);
							log.d("change auto login to YES");
						} else {
							recvLoginInfo.set_auto_connect(0);
							log.d("change auto login to NO");
						}
						// Every database update also sets the save-gateway and mask values to 1.
						recvLoginInfo.set_save_gatway(1);
						recvLoginInfo.setVpnaddrMask(1);
						boolean lLines = loginInfoDB.updateConn(recvLoginInfo);
						log.d("insert loginInfoDB results is " + String.valueOf(lLines));
					}
				} else {
					log.e("recv LoginInfo is null");
				}
			}
		});


		// 指纹认证：
		LinearLayout switchFingerprintLinear = view.findViewById(R.id.setting_linear_switch_fingerprint);
		final ImageView ivFingerprint = view.findViewById(R.id.img_switch_fingerprint);
		showFingerprintRow();

		switchFingerprintLinear.setOnClickListener(new View.OnClickListener() {

			boolean enable = false;

			@Override
			public void onClick(View v) {
				// The target state is the opposite of the image's selection, which tracks the
				// fingerprintOpen preference.
				enable = !ivFingerprint.isSelected();

				if (enable) {
					// The preference and image change only inside fingerAuthSuccess, so a
					// cancelled or failed dialog leaves the switch as it was.
					if (BiometricUtil.isRegisteredFingerprint(getActivity())) {
						FingerDialogFragment fingerDialogFragment = new FingerDialogFragment();
						fingerDialogFragment.setDialogTitle(getText(R.string.fingerprint_enable_title));
						fingerDialogFragment.setCallback(new FingerDialogFragment.IFingerprintCallback() {
							@Override
							public void fingerAuthSuccess() {
								getActivity().getSharedPreferences("com.welvobex.connectmini.zssz.secmobi", Context.MODE_PRIVATE).edit().putBoolean("fingerprintOpen", true).apply();
								ivFingerprint.setSelected(true);
							}
						});
						fingerDialogFragment.show(getActivity().getSupportFragmentManager(), "tag");
					} else {
						SPPopupClosedListener listener = new SPPopupClosedListener() {
							@Override
							public void onDismissPositive(DialogInterface dialog) {
								super.onDismissPositive(dialog);
							}
						};
						// With no fingerprint enrolled, enabling only shows a tip, and nothing is
						// stored.
						SPPopupMsgBox.popup(getActivity(), getText(R.string.point_title), getText(R.string.fingerprint_enable_tip), listener, getText(R.string.button_confirm));
					}
				} else {
					if (BiometricUtil.isRegisteredFingerprint(getActivity())) {
						FingerDialogFragment fingerDialogFragment = new FingerDialogFragment();
						fingerDialogFragment.setDialogTitle(getText(R.string.fingerprint_disable_title));
						fingerDialogFragment.setCallback(new FingerDialogFragment.IFingerprintCallback() {
							@Override
							public void fingerAuthSuccess() {
								getActivity().getSharedPreferences("com.welvobex.connectmini.zssz.secmobi", Context.MODE_PRIVATE).edit().putBoolean("fingerprintOpen", false).apply();
								ivFingerprint.setSelected(false);
							}
						});
						fingerDialogFragment.show(getActivity().getSupportFragmentManager(), "tag");
					} else {
						// With no fingerprint enrolled, disabling needs no authentication and
						// takes effect at once.
						getActivity().getSharedPreferences("com.welvobex.connectmini.zssz.secmobi", Context.MODE_PRIVATE).edit().putBoolean("fingerprintOpen", false).apply();
						ivFingerprint.setSelected(false);
					}
				}
			}
		});

		// Seeds the flag and image from the stored record; without a record both stay at their
		// defaults.
		if (recvLoginInfo != null) {
			boolean is_checked = (recvLoginInfo.get_auto_connect() == 1);
			if (is_checked) {
				autoLoginSelected = true;
				auto_box.setImageResource(R.drawable.on); // on.
			} else {
				autoLoginSelected = false;
				auto_box.setImageResource(R.drawable.off); // off.
			}
		} else {
			log.e("recv LoginInfo is null");
		}

		LinearLayout passwdLinear = view.findViewById(R.id.setting_linear_change_passwd); // change password
		passwdLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangePassActivity.class);
				Bundle bundle = new Bundle();
				// ChangePassActivity receives the user data as a serializable extra under the key
				// "userData".
				bundle.putSerializable("userData", userData);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		LinearLayout locationLinear = view.findViewById(R.id.setting_linear_rdp_location_setting); // download list
		locationLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserDownListActivity.class);
				startActivity(intent);
			}
		});
		// This check hides both the download list and password rows; later checks below may hide
		// further rows.
		if (GlobalApp.isOemFJM()) {
			locationLinear.setVisibility(View.GONE);
			passwdLinear.setVisibility(View.GONE);
		}

		LinearLayout rdpLinear = view.findViewById(R.id.rdp_setting); // RDP settings
		rdpLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), RDPLocalSetting.class);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.gesture_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SPGestureControl.configGesture(getActivity());
			}
		});
		// The gesture row is visible only while SPGestureControl reports gestures enabled.
		view.findViewById(R.id.gesture_edit).setVisibility(SPGestureControl.isEnabled() ? View.VISIBLE : View.GONE);

		// 关于我们.
		LinearLayout aboutLinear = view.findViewById(R.id.more_about); // about.
		aboutLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), VersionActivity.class);
				startActivity(intent);
			}
		});

		// 二维码.
		LinearLayout codeLinear = view.findViewById(R.id.dimension_code_linear);
		codeLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TwoDimensionCodeActivity.class);
				startActivity(intent);
			}
		});
		if (GlobalApp.isOemZsh()) {
			codeLinear.setVisibility(View.GONE);
		}

		// logout.
		LinearLayout logoutLinear = view.findViewById(R.id.exit_linear); // logout.
		TextView tvLogout = view.findViewById(R.id.logout_tv);
		// The logout label appends the main user name in quotes to the localized text.
		tvLogout.setText(getActivity().getResources().getString(R.string.user_logout) + " \"" + userData.getMainUser() + "\"");

		// logout.
		logoutLinear.setOnClickListener(new View.OnClickListener() {

			// Logout is delegated to the host activity through mContext, set in onAttach and cast
			// to MainPageActivity.
			@Override
			public void onClick(View v) {
				((MainPageActivity) mContext).onLogoutApp();
			}
		});

		if (GlobalApp.isOemJtyh()) {
			autoLoginLinear.setVisibility(View.GONE);
		}
		// This only ever shows the diagnosis row; otherwise the row keeps its visibility from the
		// layout.
		if (GlobalApp.isShowDiagnosis()) {
			linear_diagnosis.setVisibility(View.VISIBLE);
		}

		if (GlobalApp.isOemCssg()) {
			locationLinear.setVisibility(View.GONE);
			codeLinear.setVisibility(View.GONE);
		}
	}

	@Override
	protected int layoutResID() {
		// Layout that AbsFragment.onCreateView inflates for this page.
		return R.layout.info_page;
	}
}
