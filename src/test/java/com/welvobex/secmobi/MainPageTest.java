/*
 * Checks what follows login on the main page: user data and the tunnel, device binding, binding
 * and user-data errors, a session ended by the gateway, and device-admin policy. The tests read
 * shared static state: PublicData.userDataRsp for the user data, SPLibBridge and IPHostCacheDoer
 * for what the tunnel was given, and SPNCService for the tunnel state. Users judy and mallory
 * drive the binding and device-admin paths, and alice the plain path.
 */
package com.welvobex.secmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;

import com.secure.sportal.jni.SPLibBridge;
import com.secure.sportal.sdk.vpn.SPNCService;
import com.secure.sportal.service.IPHostCacheDoer;
import com.welvobex.secmobi.activity.MainPageActivity;
import com.welvobex.secmobi.activity.PreActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.welvobex.testing.AppTest;

import org.junit.Test;

public class MainPageTest extends AppTest {

    /**
     * Succeeds once userDataRsp holds result 0 with a user name while the page is still alive, so
     * later steps act on a page that has its data.
     */
    private static void userDataArrived(MainPageActivity main) {
        waitUntil("user data", () -> PublicData.userDataRsp != null && PublicData.userDataRsp.getResult() == 0
                && PublicData.userDataRsp.getUser_name() != null && !main.isFinishing());
    }

    @Test
    public void userDataBringsTheTunnelUp() throws Exception {
        loginWithTunnel("alice", "alice123");
        // Compares against the first service and the first host in the data the gateway serves for
        // alice. This shows the user data reached both the service list and the host cache.
        assertEquals(11, SPLibBridge.getServices().get(0).id);
        assertEquals("oa.standin.local", IPHostCacheDoer.getHosts().get(0).host);
    }

    @Test
    public void deviceBindingIsAskedThenUserDataFollows() throws Exception {
        MainPageActivity main = login("judy", "judy123");
        String msg = waitForDialog(text(R.string.host_bind_msg));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The binding must be recorded on judy's gateway record before the tunnel is checked.
        waitUntil("bound", () -> gateway.sessions().userByName("judy").has("bound_devices"));
        grantVpnConsent(main);
        // The tunnel state is only checked after VPN consent has been granted.
        waitUntil("tunnel up", () -> SPNCService.getTunState() == 2);
    }

    @Test
    public void refusedBindingOrUserDataIsShown() throws Exception {
        // Set before login, so the binding request is refused and host_bind_error follows.
        gateway.sessions().userByName("judy").put("bind_refused", true);
        login("judy", "judy123");
        waitForDialog(text(R.string.host_bind_msg));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForDialog(text(R.string.host_bind_error));

        // The dialog must show this code as hex in parentheses. Its positive button then logs out,
        // both in the app and on the gateway.
        gateway.sessions().userByName("alice").put("userdata_error", 0x2000479);
        login("alice", "alice123");
        waitForDialog("(0x2000479)");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(PreActivity.class);
        waitUntil("logged out", () -> !gateway.sessions().hasLiveSession("alice"));
    }

    @Test
    public void gatewayEndingTheSessionForcesLogout() throws Exception {
        MainPageActivity main = loginWithTunnel("alice", "alice123");
        // The session is ended on the gateway side only.
        gateway.sessions().endUser("alice");
        // The scheduler is advanced 5100 ms instead of sleeping, so the app's timed work after the
        // ending runs at once.
        advance(5100);
        waitForDialog(text(R.string.msg_logout));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(PreActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void devicePolicyIsAppliedOnceTheAdminIsGranted() throws Exception {
        MainPageActivity main = login("mallory", "mallory123");
        userDataArrived(main);
        // A one-element array lets the lambda keep a result. Any other intent started for a result
        // is skipped until the add-device-admin one appears.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] admin = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitUntil("device admin screen", () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult n = shadowOf(main).getNextStartedActivityForResult();
            if (n != null && DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(n.intent.getAction())) admin[0] = n;
            return admin[0] != null;
        });
        DevicePolicyManager dpm = (DevicePolicyManager) main.getApplicationContext().getSystemService(android.content.Context.DEVICE_POLICY_SERVICE);
        android.content.ComponentName receiver = new android.content.ComponentName(main, com.welvobex.secmobi.model.DeviceManagerReceiver.class);
        // The admin is made active before RESULT_OK is delivered, so the policy calls that follow
        // find the receiver active.
        shadowOf(dpm).setActiveAdmin(receiver);
        shadowOf(main).receiveResult(admin[0].intent, android.app.Activity.RESULT_OK, null);
        // Policy applied: camera off, complex passwords, and a maximum screen-lock time of 300 s
        // (300000 ms).
        assertTrue(dpm.getCameraDisabled(receiver));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_COMPLEX, dpm.getPasswordQuality(receiver));
        assertEquals(300 * 1000L, dpm.getMaximumTimeToLock(receiver));
    }

    @Test
    public void refusedDeviceAdminLogsOut() {
        MainPageActivity main = login("mallory", "mallory123");
        userDataArrived(main);
        org.robolectric.shadows.ShadowActivity.IntentForResult[] admin = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        // Here the lambda keeps only the latest started intent, assigned inside the condition
        // itself.
        waitUntil("device admin screen", () -> (admin[0] = shadowOf(main).getNextStartedActivityForResult()) != null
                && DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(admin[0].intent.getAction()));
        // A cancelled admin request must lead to the DeviceStartTip dialog and then to logout.
        shadowOf(main).receiveResult(admin[0].intent, android.app.Activity.RESULT_CANCELED, null);
        waitForDialog(text(R.string.DeviceStartTip));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(PreActivity.class);
        waitUntil("logged out", () -> !gateway.sessions().hasLiveSession("mallory"));
    }
}
