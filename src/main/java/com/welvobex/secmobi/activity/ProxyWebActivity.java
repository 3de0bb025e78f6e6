/*
 * Shows one VPN service's web page in a WebView whose traffic goes through the VPN client's proxy,
 * with back, forward, refresh and exit buttons, a progress bar and an address field. onCreate
 * picks the start URL either from the user's SSO URL or from buildServiceHomeUrl, which assembles
 * scheme, host, port and path from the service record. For one OEM build, urlSuffixProcess appends
 * extra query parameters when the service's SSO entry has type 7. The nested WebView client drives
 * the progress bar, the refresh-button state and the title, answers HTTP auth with a dialog, and
 * injects SSO script after each page finishes. The chrome client stores a pending upload callback,
 * which onActivityResult later fills from the file picker's result.
 */
package com.welvobex.secmobi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.secmobi.download.SPDownloadManager;
import com.welvobex.secmobi.frag.ServiceListFragment;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.model.ServiceRDP;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.welvobex.sslvpn.development.tool.UserData;
import com.welvobex.sslvpn.development.utils.Util;
import com.secure.PLog;
import com.secure.comm.utils.SPIntentUtil;
import com.secure.comm.utils.SPWebViewUtil;
import com.secure.sportal.entry.SPServiceSSOInfo;
import com.secure.sportal.sdk.SPVPNClient;

import java.net.URL;
import java.util.List;

public class ProxyWebActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code passed to the file picker and matched again in onActivityResult.
	 */
	private final static int FILE_SELECT_CODE = 1;
	/**
	 * Pending upload callback from the openFileChooser overloads; answered and cleared in
	 * onActivityResult when the SDK is below 21.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending upload callback from onShowFileChooser; answered and cleared in onActivityResult on
	 * SDK 21 and above.
	 */
	private ValueCallback<Uri[]> mUploadMessage5;

	private UserData mUserData;
	private ProgressBar mProgressLoad;
	private ImageButton mBtnRefresh;
	private EditText mEditTitle;
	private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vpn_web);
		mUserData = PublicData.userData;
		mProgressLoad = findViewById(R.id.web_load_prg);
		mEditTitle = findViewById(R.id.url_edit);
		findViewById(R.id.btn_left_arr).setOnClickListener(this);
		findViewById(R.id.btn_right_arr).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
		mBtnRefresh = findViewById(R.id.btn_refresh);
		mBtnRefresh.setOnClickListener(this);
		mBtnRefresh.setSelected(false);
		// Removes session cookies before the first load, so the browser does not start with the
		// previous session's cookies.
		clearCookie();
		enableWebViewDebug();
		mWebView = findViewById(R.id.vpn_webview);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Pages that declare no charset are decoded as GBK.
		mWebView.getSettings().setDefaultTextEncodingName("gbk");
		mWebView.getSettings().setSavePassword(false);
		mWebView.clearCache(true);
		mWebView.setWebViewClient(new ProxyWebViewClient());
		mWebView.setWebChromeClient(new ProxyChromeClient());
		mWebView.setDownloadListener(new ProxyWebDownloadListener());
		// Routes the WebView's traffic through the VPN client's proxy; this is done before either
		// loadUrl below.
		SPVPNClient.setWebViewProxy(mWebView);
		if(Build.VERSION.SDK_INT >= 21){
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		// With no SSO URL, the start page is built from the service record; otherwise the SSO URL
		// is used, possibly with parameters appended.
		if (TextUtils.isEmpty(mUserData.its_sso_url)) {
			mWebView.loadUrl(buildServiceHomeUrl(mUserData.getServiceRDP()));
		} else {
			String its_url = "";
			if (GlobalApp.isOemJYGX()) {
				List<SPServiceSSOInfo> ssoList;
				ssoList = PublicData.userDataRsp.ssoList;
				SPServiceSSOInfo ssoInfo = null;

				// Searches for the SSO entry whose svcid matches the current service. ssoInfo is
				// reset to null after each miss, so it is non-null after the loop only when a
				// match broke out; with two entries and no match it ends null.
				for (int i = 0; i < ssoList.size(); i++) {
					ssoInfo = ssoList.get(i);
					if (ssoInfo.svcid == (mUserData.getServiceRDP().getId())) {
						PLog.i("find sso configure, svcid:" + mUserData.getServiceRDP().getId());
						break;
					}
					ssoInfo = null;
				}
				// Only SSO type 7 gets ServiceListFragment.urlPara appended to the SSO URL.
				if (ssoInfo != null && ssoInfo.type == 7) {
					its_url = urlSuffixProcess(mUserData.its_sso_url,ServiceListFragment.urlPara);
				}
			}

			// Falls back to the plain SSO URL when the OEM check or the type check did not apply.
			if(TextUtils.isEmpty(its_url)){
				its_url = mUserData.its_sso_url;
			}

			PLog.i("webview loadUrl " + its_url);
			mWebView.loadUrl(its_url);
		}
    }

	/**
	 * Turns on remote debugging of web contents only for debuggable builds on API 19 and above,
	 * where the static method exists; any exception is printed and ignored.
	 */
	private void enableWebViewDebug() {
		try {
			if (Build.VERSION.SDK_INT >= 19
					&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String buildServiceHomeUrl(ServiceRDP service) {
		String ret;
		String url = ServiceListFragment.ssoWebProxySubmit(service.getId());
		if(!url.isEmpty()){
			PLog.d("use webProxyUrl.");
			return url;
		}
		int type = service.getType();
		StringBuilder sb = new StringBuilder();
		// Type 2 maps to https, 3 to ftp and anything else to http; the same mapping picks the
		// default port below.
		if (type == 2) {
			sb.append("https://");
		} else if (type == 3) {
			sb.append("ftp://");
		} else {
			sb.append("http://");
		}
		String host = service.getServer_name();
		if (TextUtils.isEmpty(host)) {
			host = service.getIp_list();
			// Only the first host of a '|'-separated IP list is used; a '|' at index 0 stays in
			// place, since the check is > 0.
			int vertlinePos = host.indexOf('|');
			if (vertlinePos > 0) {
				host = host.substring(0, vertlinePos);
			}
		}
		// A colon after the first character marks an IPv6 literal, which has to be bracketed in a
		// URL; for example, fe80::1 becomes [fe80::1].
		if (host.indexOf(':') > 0) {
			sb.append("[");
			sb.append(host);
			sb.append("]");
		} else {
			sb.append(host);
		}
		sb.append(":");
		int port = 0;
		try {
			// port list looks like "proto:port|proto:port"; take the first port
			String strPort = service.getPort_list();
			// A missing '|' or ':', or a non-numeric port, throws here, and the catch leaves port
			// at 0.
			strPort = strPort.split("\\|")[0].split(":")[1].trim();
			port = Integer.parseInt(strPort);
		} catch (Exception e) {
			port = 0;
		}
		// Ports 0 and 1 count as unset and are replaced by the scheme's default: 443, 21 or 80.
		if (port > 1) {
			sb.append(port);
		} else {
			sb.append(type == 2 ? 443 : type == 3 ? 21 : 80);
		}
		// Adds a leading slash when the path lacks one; an absent or empty path yields just "/".
		if(service.getUrlPath()!=null && service.getUrlPath().length()>0){
			if(service.getUrlPath().charAt(0)!='/'){
				sb.append("/");
				sb.append(service.getUrlPath());
			}else
				sb.append(service.getUrlPath());
		} else {
			sb.append("/");
		}
		// For this OEM build, a path that is itself an absolute http or https URL replaces
		// everything built so far.
		if (GlobalApp.isOemZsh()) {
			String url_new = service.getUrlPath();
			if (url_new != null && !url_new.isEmpty()) {
				if (url_new.indexOf("http://") == 0 || url_new.indexOf("https://") == 0) {
					sb = new StringBuilder();
					sb.append(url_new);
					PLog.i("buildProxyServiceUrl zsh success:" + sb.toString());
					return sb.toString();
				}
			}
		}

		// Performs the same SSO lookup as onCreate; for a type-7 entry, urlPara is appended to the
		// built URL.
		if(GlobalApp.isOemJYGX()){
			List<SPServiceSSOInfo> ssoList;

			ssoList = PublicData.userDataRsp.ssoList;

			SPServiceSSOInfo ssoInfo = null;
			for(int i=0;i< ssoList.size();i++){
				ssoInfo = ssoList.get(i);
				if(ssoInfo.svcid == (service.getId())){
					PLog.i("find sso configure, svcid:"+service.getId());
					break;
				}
				ssoInfo = null;
			}
			if (ssoInfo != null && ssoInfo.type == 7) {
				ret = urlSuffixProcess(sb.toString(),ServiceListFragment.urlPara);
				sb = new StringBuilder(ret);
			}
		}
		PLog.i("buildProxyServiceUrl success:" + sb.toString());
		return sb.toString();
	}
	/**
	 * Keeps cookies accepted but removes session cookies, then syncs. CookieSyncManager is created
	 * first because its getInstance is used below.
	 */
	private void clearCookie() {
		CookieSyncManager.createInstance(this);
	    CookieManager cookieManager = CookieManager.getInstance();
	    cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
	    CookieSyncManager.getInstance().sync(); 
	}
	
	@Override
	public void onBackPressed() {
		// Back walks the WebView history first and closes the browser only when there is no
		// earlier page.
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			exitBrowser();
	}
	
	/**
	 * Clears session cookies, stops loading, detaches the WebView from its parent and destroys it.
	 * Failures during teardown are swallowed, so finish() still runs.
	 */
	private void exitBrowser() {
		clearCookie();
        SPWebViewUtil.stopLoading(mWebView);
		try {  
        	ViewGroup parent = (ViewGroup) mWebView.getParent();  
            parent.removeView(mWebView);
            mWebView.removeAllViews();
        	mWebView.destroy();  
        } catch (Exception e) {
       	}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left_arr:
			if (mWebView.canGoBack())
				mWebView.goBack();
			
			break;
		case R.id.btn_right_arr:
			if (mWebView.canGoForward())
				mWebView.goForward();
			
			break;
		case R.id.btn_refresh:
			// The refresh button also acts as stop: while the progress bar is visible (between
			// onPageStarted and onPageFinished) it stops the load, otherwise it reloads.
			if (mProgressLoad.getVisibility() == View.VISIBLE)
				mWebView.stopLoading();
			else 
				mWebView.reload();
			break;
		case R.id.btn_exit:
			exitBrowser();
			break;
		default:
			break;
		}
	}
	
	private class ProxyWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			PLog.d("tun onReceivedError errorCode="+errorCode+", "+description+", "+failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.getSettings().setSavePassword(false);
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			PLog.d("tun onReceivedSslError error="+error);
			// Any certificate error cancels the load instead of showing the page.
			handler.cancel();
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
	        final Dialog dialog = new Dialog(ProxyWebActivity.this, android.R.style.Theme_Holo_Light_Dialog);
	        View root = View.inflate(ProxyWebActivity.this, R.layout.popup_ntlm_auth, null);
	        final EditText user = (EditText) root.findViewById(R.id.edit_user);
	        final EditText pwd = (EditText) root.findViewById(R.id.edit_pwd);
	        root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String strUser = user.getText().toString().trim();
					String strPwd = pwd.getText().toString().trim();
					if (TextUtils.isEmpty(strUser)) {
						Toast.makeText(ProxyWebActivity.this, "用户名不能为空!", Toast.LENGTH_SHORT).show();
						return;
					}
					handler.proceed(strUser, strPwd);
					dialog.dismiss();
				}
			});
	        root.findViewById(R.id.btn_cancl).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handler.cancel();
					dialog.dismiss();
				}
			});
	        dialog.setContentView(root);
	        dialog.setTitle("安全认证");
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.show();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			try {
				URL uri = new URL(url);
				String page = uri.getFile();
				mEditTitle.setText(page);
			} catch (Exception e) {
				int start = url.indexOf('/', 10);
				if (start > 0) {
					String page = url.substring(start);
					mEditTitle.setText(page);
				}
			}
			// Marks the loading state; the refresh button and onPageFinished depend on this
			// visibility.
			mProgressLoad.setVisibility(View.VISIBLE);
			mBtnRefresh.setSelected(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressLoad.setVisibility(View.GONE);
			mProgressLoad.setProgress(0);
			mBtnRefresh.setSelected(false);
			if (!TextUtils.isEmpty(view.getTitle())) {
				mEditTitle.setText(view.getTitle());
			}
			
			// An empty script means no SSO injection for this URL. Otherwise the jQuery asset is
			// injected first, then the SSO script.
			String jScript = ServiceListFragment.ssoJSInject(mUserData.getServiceRDP().getId(), url);

			if(!jScript.isEmpty()) {
				SPWebViewUtil.injectJScriptAsset(getApplicationContext(), view, "jquery.min.js.base64");
				SPWebViewUtil.injectJScriptCode(view, jScript);
			}
		}
	}

	private class ProxyWebDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// A download starts only when external storage is mounted; otherwise a centered toast
			// is shown.
			String sdcard = Environment.getExternalStorageState();
			if (!sdcard.equals(Environment.MEDIA_MOUNTED)) {
				String msg = "手机没有SD卡，无法下载！";
				Toast toast = Toast.makeText(ProxyWebActivity.this, msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				SPDownloadManager.add(ProxyWebActivity.this, url, false, null);
			}
		}
	}
	
	private class ProxyChromeClient extends WebChromeClient {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			mProgressLoad.setProgress(newProgress);
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			mEditTitle.setText(title);
		}

		@SuppressWarnings({ "unused" })
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "*/*", "");
		}

		@SuppressWarnings({ "unused" })
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openFileChooser(uploadMsg, acceptType, "");
		}

		@SuppressWarnings({ "unused" })
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String filePathCallback) {
			mUploadMessage = uploadMsg;
			String action = null;
			// Inside the workspace detected by isInTianjiSpace, a custom GET_CONTENT action is
			// passed; otherwise the action stays null.
			if (SPIntentUtil.isInTianjiSpace(ProxyWebActivity.this, null)) {
				action = "com.qihoo360.byod.intent.action.GET_CONTENT";
			}
			SPIntentUtil.chooseFile(ProxyWebActivity.this, FILE_SELECT_CODE, action);
		}
		
		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// Any callback still pending is answered with null first, because the WebView expects
			// every callback to receive a value.
			if (mUploadMessage5 != null) {
				mUploadMessage5.onReceiveValue(null);
			}
			mUploadMessage5 = filePathCallback;
			String action = null;
			if (SPIntentUtil.isInTianjiSpace(ProxyWebActivity.this, null)) {
				action = "com.qihoo360.byod.intent.action.GET_CONTENT";
			}
			SPIntentUtil.chooseFile(ProxyWebActivity.this, FILE_SELECT_CODE, action);
			// Returning true tells the WebView that the app shows the chooser and will answer the
			// callback.
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK level decides which callback is pending: the single-Uri one below 21, the array
		// one otherwise. Any other outcome, such as another request code or a cancelled pick,
		// sends null, and the callback is then cleared for the next chooser.
		if (Build.VERSION.SDK_INT < 21) {
			if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK && null != mUploadMessage) {
				mUploadMessage.onReceiveValue(data == null ? null : data.getData());
			} else if (null != mUploadMessage) {
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = null;
		} else {
			if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK && mUploadMessage5 != null) {
				String fpath = data == null ? null : data.getDataString();
				// A result with no data string is answered with null rather than an array.
				mUploadMessage5.onReceiveValue(fpath == null ? null : new Uri[]{Uri.parse(fpath)});
			} else if (null != mUploadMessage5) {
				mUploadMessage5.onReceiveValue(null);
			}
			mUploadMessage5 = null;
		}
	}

	public static String urlSuffixProcess(String cur_url,String urlParam){
		String obj = cur_url.trim();
		PLog.i(" cur url = " + Util.dataDesensitization(cur_url, 2) + " , suffix = " + Util.dataDesensitization(urlParam, 1));
		if (obj.endsWith("?")){
			obj = obj + urlParam;
		} else if (obj.endsWith("&")){
			obj = obj + urlParam;
		} else if (obj.contains("?")) {
			obj = obj + "&" + urlParam;
		} else {
			obj = obj + "?" + urlParam;
		}
		return obj;
	}
}
