/*
 * Shows a screen with a fixed version and build string and a back button that closes it. The
 * locale-wrapped context is attached first, then onCreate hides the title bar, inflates the layout
 * and lets Init fill the text.
 */
package com.welvobex.sslvpn.development.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.secmobi.utils.Language;
import com.welvobex.sslvpn.R;
import com.secure.PLog;
import com.secure.sportal.sdk.SPVPNClient;

public class VersionActivity extends Activity {

	@Override
	protected void attachBaseContext(Context newBase) {
		// Passes the context returned by Language.setLocale to the superclass, so this screen's
		// resources resolve through that context.
		super.attachBaseContext(Language.setLocale(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_page);

		Init();
	}

	private void Init() {
		getAppInfo();
		TextView version = this.findViewById(R.id.softwareversionname);
		// If either condition holds, the text is "v780 Build 2107061031." with a trailing period;
		// otherwise it shows the same digits without the period.
		if (GlobalApp.isOemJtyh() || !SPVPNClient.isNetHooking()){
			version.setText("v" + 780 + " Build " + 2107061031 + ".");
		}else{
			version.setText("v780 Build 2107061031");
		}
		final ImageView return_button = (ImageView) findViewById(R.id.return_button);
		return_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VersionActivity.this.finish();
			}
		});
	}
	
	public PackageInfo getAppInfo() {
		PackageManager pm = getPackageManager();
		PackageInfo pi = null;
		try {
			String pkName = this.getPackageName();
			// Flags 0 asks for basic package data only; if the lookup throws, the exception is
			// logged and null is returned.
			pi = pm.getPackageInfo(pkName, 0);
		} catch (Exception e) {
			PLog.v(e);
		}
		return pi;
	}

}
