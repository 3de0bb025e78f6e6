/* Replacement for the outside SDK com.secure.comm (not available): a waiting box with a spinner
 * and a cancel button (negative). create() leaves it hidden, popup() shows it. */
package com.secure.comm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SPPopupWaiting {
    private final AlertDialog dialog;

    private SPPopupWaiting(Context context, CharSequence msg, SPPopupClosedListener l, CharSequence cancelText) {
        final SPPopupClosedListener listener = l != null ? l : new SPPopupClosedListener();
        LinearLayout row = new LinearLayout(context);
        row.setPadding(40, 40, 40, 40);
        row.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setPadding(30, 0, 0, 0);
        row.addView(text);
        AlertDialog.Builder b = new AlertDialog.Builder(context).setView(row).setCancelable(false);
        if (!TextUtils.isEmpty(cancelText)) b.setNegativeButton(cancelText, (d, w) -> listener.onDismissNegative(d));
        dialog = b.create();
    }

    public static SPPopupWaiting create(Context context, CharSequence msg, SPPopupClosedListener l, CharSequence b1,
                                        CharSequence cancelText, CharSequence b3) {
        return new SPPopupWaiting(context, msg, l, cancelText);
    }

    public static SPPopupWaiting popup(Context context, CharSequence msg, SPPopupClosedListener l, CharSequence cancelText) {
        SPPopupWaiting w = new SPPopupWaiting(context, msg, l, cancelText);
        w.dialog.show();
        return w;
    }

    public AlertDialog dialog() {
        return dialog;
    }
}
