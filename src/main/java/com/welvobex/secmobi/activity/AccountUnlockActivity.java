/*
 * Shows the locked user's name, takes the unlock code, and on the unlock button disables that
 * button and starts UnlockAuzThread with the user data's address, a zero ticket, the user name and
 * the code. The thread is given the handler and both result codes; the handler re-enables the
 * button and either shows a toast and closes the screen, or shows the failure text.
 */
package com.welvobex.secmobi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.thread.UnlockAuzThread;
import com.welvobex.sslvpn.development.tool.UserData;

/**
 * A locked account (result 0x200041F at login): the user enters the unlock code, ACCOUNT_UNLOCK
 * is sent, the result is shown and the screen closes on success.
 */
public class AccountUnlockActivity extends Activity {

	/** The unlock code the administrator gave the user. */
	private static final int UNLOCK_TYPE_CODE = 1;
	/**
	 * Message codes handed to the thread; the handler treats any code other than MSG_UNLOCK_OK as
	 * failure.
	 */
	private static final int MSG_UNLOCK_OK = 1;
	private static final int MSG_UNLOCK_FAIL = 2;
	/** Before login there is no ticket: a zero one is sent. */
	private static final String ZERO_TICKET = String.format("%064d", 0);

	private UserData userData;
	private String userName;
	private EditText codeEdit;
	private TextView resultText;

	/**
	 * Created with the activity on the main thread, so its messages run there and may touch the
	 * views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enabled for success and failure alike, undoing the disable made when the request
			// started.
			findViewById(R.id.unlock_button).setEnabled(true);
			if (msg.what == MSG_UNLOCK_OK) {
				Toast.makeText(AccountUnlockActivity.this, "账号已解锁，请重新登录", Toast.LENGTH_LONG).show();
				finish();
			} else {
				resultText.setText("解锁失败，请检查解锁码");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_unlock);
		// Both extras come from the starting intent; the user data supplies the gateway address
		// and port used for the request.
		userData = (UserData) getIntent().getSerializableExtra("userData");
		userName = (String) getIntent().getSerializableExtra("userName");
		((TextView) findViewById(R.id.unlock_user)).setText(userName);
		codeEdit = findViewById(R.id.unlock_code);
		resultText = findViewById(R.id.unlock_result);
		findViewById(R.id.unlock_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.unlock_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeEdit.getText().toString().trim();
				// An empty or all-blank code sends nothing and leaves the button enabled.
				if (TextUtils.isEmpty(code)) {
					resultText.setText(R.string.input_random_number);
					return;
				}
				// Disabled so a second request cannot start while one is pending.
				v.setEnabled(false);
				new UnlockAuzThread(handler, MSG_UNLOCK_OK, MSG_UNLOCK_FAIL, userData.getIp(), userData.getPort(),
						ZERO_TICKET, userName, UNLOCK_TYPE_CODE, code).start();
			}
		});
	}
}
