/*
 * Screen that asks for a PIN and hands it back to the caller through setResult with a "pin" extra.
 * If GlobalApp.stored_pin already holds a PIN, the input is compared with it directly. If not,
 * certificate info for the PIN is fetched from SPVPNTool on a worker thread, and a positive
 * notAfter counts as success. On success the PIN is kept in both GlobalApp fields. Back returns
 * RESULT_CANCELED, and errors appear in tv_ret while the screen stays open.
 */
package com.welvobex.secmobi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.sslvpn.R;
import com.secure.PLog;
import com.secure.comm.entry.SPX509Info;
import com.secure.sportal.sdk.SPVPNTool;

/**
 * Pin input dialog
 */
public class PinCodeActivity extends Activity {
    private ImageView img_back = null;
    private EditText et_pin = null;
    private TextView tv_ret = null;
    private Button btn_next = null;
    /**
     * Holds the certificate info from the latest tryVerifyPin call and is written from the worker
     * thread.
     */
    SPX509Info xinfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pin_code);
        img_back = findViewById(R.id.auth_cert_return_button);
        et_pin = findViewById(R.id.et_pin);
        tv_ret = findViewById(R.id.tv_result);
        btn_next = findViewById(R.id.btn_next);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so surrounding spaces are not part of the PIN.
                verifyPin(et_pin.getText().toString().trim());
            }
        });
    }

    /**
     * Checks run in this order: empty input shows pin_err; with no stored PIN the check goes to
     * tryVerifyPin; otherwise only an exact match succeeds. For example, with "1234" stored,
     * typing " 1234 " is trimmed by the caller and returns RESULT_OK with "1234".
     */
    private void verifyPin(String pin) {
        String stored = ((GlobalApp)getApplication()).stored_pin;
        if (TextUtils.isEmpty(pin)) {
            tv_ret.setText(R.string.pin_err);
        } else {
            if (TextUtils.isEmpty(stored)) {
                tryVerifyPin(pin);
            } else {
                if (stored.equals(pin)) {
                    Intent intent = new Intent();
                    intent.putExtra("pin", stored);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    tv_ret.setText(R.string.pin_verify_err);
                }
            }
        }
    }

    /**
     * The certificate lookup runs on a worker thread and the result is handled on the UI thread.
     * xinfo is written from that worker; each check reads its own result.
     */
    private void tryVerifyPin(final String pin) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PLog.d("cert getTFCertInfo");
                // This call blocks until the lookup finishes, which is why it runs off the UI
                // thread.
                final SPX509Info info = SPVPNTool.getTFCertInfo(pin, "", "");
                xinfo = info;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a notAfter above zero counts as a valid PIN; zero or a negative
                        // value shows pin_verify_err and keeps the screen open.
                        if (info.notAfter > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((GlobalApp) getApplication()).stored_pin = pin;
                                    // After stored_pin is set, later verifyPin calls compare
                                    // against it directly and do not query again; PIN_CODE is the
                                    // static copy.
                                    GlobalApp.PIN_CODE = pin;
                                    Intent intent = new Intent();
                                    intent.putExtra("pin", pin);
                                    // The caller reads the verified PIN from this extra together
                                    // with RESULT_OK.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_ret.setText(R.string.pin_verify_err);
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }
}
