/*
 * Dialog button handler that, in order, dismisses the dialog, sends the logout request through the
 * main page, then leaves it via quitToFirstWindow.
 */
package com.welvobex.secmobi.activity;

import android.content.DialogInterface;

class LogoutOnClickListener implements DialogInterface.OnClickListener {
    final MainPageActivity activity ;

    LogoutOnClickListener(MainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        activity.sendLogoutMessage();

        activity.quitToFirstWindow();
    }
}
