/* Replacement for the outside SDK com.secure.comm (not available): message boxes. In msgbox the
 * first button is positive, the second negative, the third neutral; null or "" shows no button. */
package com.secure.comm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

public class SPPopupMsgBox {
    public static AlertDialog msgbox(Context context, CharSequence title, CharSequence msg, final SPPopupClosedListener l,
                                     CharSequence b1, CharSequence b2, CharSequence b3) {
        final SPPopupClosedListener listener = l != null ? l : new SPPopupClosedListener();
        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false);
        if (!TextUtils.isEmpty(b1)) b.setPositiveButton(b1, (d, w) -> listener.onDismissPositive(d));
        if (!TextUtils.isEmpty(b2)) b.setNegativeButton(b2, (d, w) -> listener.onDismissNegative(d));
        if (!TextUtils.isEmpty(b3)) b.setNeutralButton(b3, (d, w) -> listener.onDismissNeutral(d));
        if (TextUtils.isEmpty(b1) && TextUtils.isEmpty(b2) && TextUtils.isEmpty(b3)) b.setCancelable(true);
        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog popup(Context context, CharSequence title, CharSequence msg) {
        return msgbox(context, title, msg, null, "确定", null, null);
    }

    public static AlertDialog popup(Context context, CharSequence title, CharSequence msg, SPPopupClosedListener l,
                                    CharSequence button) {
        return msgbox(context, title, msg, l, button, null, null);
    }
}
