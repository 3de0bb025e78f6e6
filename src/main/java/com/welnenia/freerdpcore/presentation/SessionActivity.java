package com.welnenia.freerdpcore.presentation;

import android.app.Activity;
import android.os.Bundle;

import com.welvobex.sslvpn.R;

/**
 * The RDP session screen; its root view is session_root_view. The native engine is not part of
 * this build, so it shows no session.
 */
public class SessionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session);
	}
}
