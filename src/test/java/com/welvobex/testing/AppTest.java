package com.welvobex.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welvobex.secmobi.activity.LoginActivity;
import com.welvobex.secmobi.activity.MainPageActivity;
import com.welvobex.secmobi.activity.VpnAddrActivity;
import com.welvobex.sslvpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import gateway.GatewayStandIn;

/** Runs the app in its host against the gateway stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected GatewayStandIn gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = GatewayStandIn.startSample();
        // a fresh process: no session objects, tab pages, local receivers or database handle left
        // from an earlier test
        com.welvobex.secmobi.frag.AbsFragment.onLoad(false, null);
        com.welvobex.sslvpn.development.tool.PublicData.clearDatas();
        resetSingleton(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        resetSingleton(com.welvobex.sslvpn.development.services.LoginInfoDB.class, "mInstance");
        // a phone's storage is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    private static void resetSingleton(Class<?> c, String field) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Runs the main looper (and what background threads post to it) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, 20000, condition);
    }

    public static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper's clock run on (for delayed posts). */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** The next activity started (by any screen), created and shown as the system would. */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent[] next = new Intent[1];
        waitUntil("start of " + expected.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(expected.getName()))) {
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            next[0] = i;
            return i != null;
        });
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static Dialog matched;

    /** The dialog the last waitForDialog found, else the latest one created. */
    public static Dialog latestDialog() {
        Dialog d = matched;
        matched = null;
        return d != null ? d : ShadowDialog.getLatestDialog();
    }

    /**
     * The message of a showing AlertDialog with the expected text, newest first (screens of an
     * earlier test may still make dialogs of their own); latestDialog() then gives it.
     */
    public static String waitForDialog(String contains) {
        String[] msg = new String[1];
        waitUntil("a box saying " + contains, () -> {
            java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (!(d instanceof AlertDialog) || !d.isShowing()) continue;
                TextView tv = d.findViewById(android.R.id.message);
                msg[0] = tv == null ? "" : tv.getText().toString();
                if (msg[0].contains(contains)) {
                    matched = d;
                    return true;
                }
            }
            return false;
        });
        return msg[0];
    }

    public String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** VpnAddrActivity: the stand-in's address typed in, Connect. */
    public VpnAddrActivity openGatewayScreen() {
        // nobody logged in on this phone (an earlier login in the test stands for another device)
        ((com.welnenia.freerdpcore.application.GlobalApp) RuntimeEnvironment.getApplication()).setRuntimeData(null, null);
        VpnAddrActivity vpn = Robolectric.buildActivity(VpnAddrActivity.class).setup().get();
        type(vpn, R.id.portal_ip, "127.0.0.1");
        type(vpn, R.id.portal_port, String.valueOf(gateway.getPort()));
        return vpn;
    }

    public LoginActivity connect() {
        VpnAddrActivity vpn = openGatewayScreen();
        click(vpn, R.id.portal_connect_button);
        LoginActivity login = follow(LoginActivity.class);
        assertNotNull(login);
        return login;
    }

    /** Picks the auth server named in the login screen's list. */
    public static void pickServer(LoginActivity login, String name) {
        android.widget.ListView list = login.findViewById(R.id.list_login_type);
        waitUntil("auth servers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof java.util.Map && name.equals(((java.util.Map<?, ?>) item).get("login_auth_name"))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no auth server " + name);
    }

    /** Name and password typed into the login screen, Login. */
    public static void typeLogin(LoginActivity login, String user, String password) {
        type(login, R.id.login_user, user);
        type(login, R.id.login_password, password);
        click(login, R.id.login_button);
    }

    /** Connects and logs in with a local password; the main page that opens. */
    public MainPageActivity login(String user, String password) {
        LoginActivity login = connect();
        pickServer(login, "本地认证");
        typeLogin(login, user, password);
        return follow(MainPageActivity.class);
    }

    /** Answers the system's VPN consent screen, if the activity asked for it, with OK. */
    public static void grantVpnConsent(Activity a) {
        waitUntil("VPN consent asked", () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
            if (r == null) return false;
            shadowOf(a).getNextStartedActivityForResult();
            if (r.requestCode == 2) {
                shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
                return true;
            }
            return false;
        });
    }

    /** Logs in with a local password and waits until user data made the tunnel come up. */
    public MainPageActivity loginWithTunnel(String user, String password) {
        MainPageActivity main = login(user, password);
        grantVpnConsent(main);
        waitUntil("tunnel up", () -> com.secure.sportal.sdk.vpn.SPNCService.getTunState() == 2);
        return main;
    }
}
