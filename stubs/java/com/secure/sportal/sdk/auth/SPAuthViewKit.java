/* Replacement for the outside SDK com.secure.sportal (not available): the PIN box of the
 * TF-card / USB key. The PIN is checked with the key stand-in (SPVPNTool). */
package com.secure.sportal.sdk.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.secure.comm.utils.SPRunnable;
import com.secure.sportal.sdk.SPVPNTool;

public class SPAuthViewKit {
    public static void verifySdcardPin(final Activity activity, String defaultPin, String cipher, final String container,
                                       final String app, final SPRunnable<String> onOk) {
        final EditText pin = new EditText(activity);
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pin.setText(defaultPin);
        new AlertDialog.Builder(activity).setTitle("PIN").setView(pin)
                .setPositiveButton("确定", (d, w) -> {
                    String p = pin.getText().toString();
                    if (SPVPNTool.getTFCertInfo(p, app, container).notAfter > 0) {
                        onOk.mUserObject = p;
                        onOk.run();
                    } else {
                        Toast.makeText(activity, "PIN码验证失败", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null).show();
    }
}
