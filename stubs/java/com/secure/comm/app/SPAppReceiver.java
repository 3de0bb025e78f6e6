/* Replacement for the outside SDK com.secure.comm (not available): the manifest receiver for
 * package added (1) / replaced (2) / removed (4) broadcasts, handed to the listeners. */
package com.secure.comm.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SPAppReceiver extends BroadcastReceiver {
    public interface OnAppChangedListener {
        void onAppChanged(int action, String pkg);
        int getAction();
    }

    private static final List<OnAppChangedListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(OnAppChangedListener l) { listeners.add(l); }
    public static void removeListener(OnAppChangedListener l) { listeners.remove(l); }

    @Override
    public void onReceive(Context context, Intent intent) {
        String a = intent.getAction();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        int action = Intent.ACTION_PACKAGE_REPLACED.equals(a) ? 2
                : Intent.ACTION_PACKAGE_ADDED.equals(a) ? (replacing ? 0 : 1)
                : Intent.ACTION_PACKAGE_REMOVED.equals(a) ? (replacing ? 0 : 4) : 0;
        String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        if (action == 0 || pkg == null) return;
        for (OnAppChangedListener l : listeners) {
            if ((l.getAction() & action) != 0) l.onAppChanged(action, pkg);
        }
    }
}
