/* Replacement for the outside SDK com.secure.sportal (not available): runs the Doer registered
 * under a name on the IntentService's worker thread. */
package com.secure.sportal.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SPIntentService extends IntentService {
    public interface Doer {
        void onHandleIntent(Context context, Intent intent);
    }

    private static final Map<String, Doer> doers = new ConcurrentHashMap<>();

    public SPIntentService() {
        super("SPIntentService");
    }

    public static void putDoer(String key, Doer doer) {
        doers.put(key, doer);
    }

    public static void performAction(Context context, String key, Object unused) {
        context.startService(new Intent(context, SPIntentService.class).putExtra("key", key));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Doer doer = intent == null ? null : doers.get(intent.getStringExtra("key"));
        if (doer != null) doer.onHandleIntent(getApplicationContext(), intent);
    }
}
