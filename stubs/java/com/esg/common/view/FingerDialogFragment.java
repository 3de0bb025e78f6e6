/* Replacement for the outside library com.esg.common (not available from any registry):
 * a dialog that authenticates with the platform's fingerprint sensor. */
package com.esg.common.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.DialogFragment;

public class FingerDialogFragment extends DialogFragment {
    public interface IFingerprintCallback {
        void fingerAuthSuccess();
    }

    private CharSequence title = "";
    private IFingerprintCallback callback;
    private CancellationSignal cancel;

    public void setDialogTitle(CharSequence title) {
        this.title = title;
    }

    public void setCallback(IFingerprintCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage("请验证指纹")
                .setNegativeButton("取消", null).create();
    }

    @Override
    public void onResume() {
        super.onResume();
        FingerprintManager fm = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        if (fm == null) return;
        cancel = new CancellationSignal();
        fm.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dismissAllowingStateLoss();
                if (callback != null) callback.fingerAuthSuccess();
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cancel != null) cancel.cancel();
    }
}
