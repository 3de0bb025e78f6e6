/*
 * Drives the gateway-address screen (VpnAddrActivity) under Robolectric through saving gateways,
 * picking them again, auto-connect, QR scanning and the update dialogs. It covers the side list,
 * the history picker, a scanned address, scans refused for lack of camera permission or of an
 * address, and optional and forced updates. Most tests connect to the `gateway` field, and one
 * also starts a second GatewayStandIn on its own port so that two distinct addresses get saved.
 * The scanner and the history picker are started for a result, so each test builds them from the
 * recorded intent and hands their result back with receiveResult.
 */
package com.welvobex.secmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;
import com.welvobex.secmobi.activity.LoginActivity;
import com.welvobex.secmobi.activity.VpnAddrActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.activity.HistoryActivity;
import com.welvobex.testing.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import gateway.GatewayStandIn;

public class GatewayScreenTest extends AppTest {

    /**
     * Collects the "port" value of each adapter item that is a Map and skips any other item. The
     * tests compare the result against strings of the form ":<port>".
     */
    private static java.util.List<Object> listed(ListView list) {
        java.util.List<Object> ports = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof java.util.Map) ports.add(((java.util.Map<?, ?>) item).get("port"));
        }
        return ports;
    }

    /**
     * Trimmed so that a field holding surrounding spaces still equals the plain port number.
     */
    private static String port(VpnAddrActivity vpn) {
        return ((EditText) vpn.findViewById(R.id.portal_port)).getText().toString().trim();
    }

    @Test
    public void savedGatewaysAreOfferedAndAutoConnectRuns() throws Exception {
        // Started before any connect so that a second, distinct address can be saved. It is
        // stopped in finally, so its port is released even when an assertion fails.
        GatewayStandIn second = GatewayStandIn.startSample();
        try {
            VpnAddrActivity vpn = openGatewayScreen();
            ((CheckBox) vpn.findViewById(R.id.save_gatway)).setChecked(true);
            click(vpn, R.id.portal_connect_button);
            follow(LoginActivity.class);
            vpn = openGatewayScreen();
            type(vpn, R.id.portal_ip, "localhost");
            type(vpn, R.id.portal_port, String.valueOf(second.getPort()));
            click(vpn, R.id.portal_connect_button);
            follow(LoginActivity.class);

            // A fresh screen is built here; its side list is what must now show both saved
            // addresses.
            VpnAddrActivity next = Robolectric.buildActivity(VpnAddrActivity.class).setup().get();
            ListView side = next.findViewById(R.id.list_history_vpnaddr);
            // With `gateway` on 8443 and the second on 9000, this is ":8443 :9000", and the split
            // gives [":8443", ":9000"].
            String ports = ":" + gateway.getPort() + " :" + second.getPort();
            // The adapter may be attached or filled after setup, so the test waits instead of
            // asserting at once.
            waitUntil("both gateways in the side list", () -> side.getAdapter() != null && listed(side).containsAll(java.util.Arrays.asList(ports.split(" "))));
            // Positions 1 and 2 are tried in turn because the order of the two saved entries is
            // not fixed. The loop stops as soon as the port field shows the `gateway` port.
            for (int i = 1; i <= 2; i++) {
                side.performItemClick(null, i, i);
                if (port(next).equals(String.valueOf(gateway.getPort()))) break;
            }
            assertEquals(String.valueOf(gateway.getPort()), port(next));

            // The picker is started for a result. Its recorded intent builds HistoryActivity, and
            // the picker's result code and intent are then fed back to `next`.
            click(next, R.id.btn_select);
            ShadowActivity.IntentForResult pick = shadowOf(next).getNextStartedActivityForResult();
            HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, pick.intent).setup().get();
            ListView rows = history.findViewById(R.id.list_history_vpnaddr);
            assertTrue(listed(rows).containsAll(java.util.Arrays.asList(ports.split(" "))));
            // Only a non-empty port is checked afterwards, since which saved gateway sits at row 0
            // is not fixed.
            rows.performItemClick(null, 0, 0);
            shadowOf(next).receiveResult(pick.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
            assertFalse(port(next).isEmpty());

            CheckBox save = next.findViewById(R.id.save_gatway);
            CheckBox auto = next.findViewById(R.id.auto_connect_vpn);
            // Turning save off must also clear auto-connect and make it unclickable; one assertion
            // checks all three at once.
            save.performClick(); // off
            assertFalse(save.isChecked() || auto.isChecked() || auto.isClickable());
            // Save has to be on again before the auto-connect box can be ticked.
            save.performClick(); // on again
            auto.performClick();
            type(next, R.id.portal_port, String.valueOf(gateway.getPort()));
            type(next, R.id.portal_ip, "127.0.0.1");
            click(next, R.id.portal_connect_button);
            follow(LoginActivity.class);

            // the next start of the gateway screen connects by itself
            ((com.welnenia.freerdpcore.application.GlobalApp) RuntimeEnvironment.getApplication()).setRuntimeData(null, null);
            // No button is clicked on this screen, so reaching LoginActivity below can only come
            // from auto-connect.
            Robolectric.buildActivity(VpnAddrActivity.class).setup();
            follow(LoginActivity.class);
        } finally {
            second.stop();
        }
    }

    private static String qr(String payload) {
        return "https://gateway.example/?v=" + Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void scannedAddressConnects() {
        // The camera is granted up front, so the image click goes straight to the scanner instead
        // of raising a permission request as in the next test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        VpnAddrActivity vpn = Robolectric.buildActivity(VpnAddrActivity.class).setup().get();
        // Queues the content CaptureActivity will return for its next scan.
        CaptureActivity.setNextScan(qr("ip=127.0.0.1,port=" + gateway.getPort()));
        click(vpn, R.id.qrcode_image);
        ShadowActivity.IntentForResult scan = shadowOf(vpn).getNextStartedActivityForResult();
        // Built from the intent the screen started for a result; its result code and data are then
        // returned to `vpn` by hand.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        shadowOf(vpn).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(String.valueOf(gateway.getPort()), port(vpn));
        // Connect is not clicked after the scan, so reaching login shows that the scanned address
        // also starts the connection.
        follow(LoginActivity.class);
    }

    @Test
    public void scanWithoutAnAddressOrCameraIsRefused() {
        // No permission is granted here. The click therefore ends in a permission request, and its
        // code is reused for the simulated answers.
        VpnAddrActivity vpn = Robolectric.buildActivity(VpnAddrActivity.class).setup().get();
        click(vpn, R.id.qrcode_image);
        int code = shadowOf(vpn).getLastRequestedPermission().requestCode;
        // A denial must bring up the camera_permission_prevent dialog.
        vpn.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        waitForDialog(text(R.string.camera_permission_prevent));
        latestDialog().dismiss();
        // Two bad scans are tried: a URL with no v parameter, and a v whose payload holds no ip or
        // port. Each granted answer starts the scanner again. A result with a SCAN_RESULT extra is
        // returned directly, without building CaptureActivity, and both inputs must produce the
        // same toast.
        for (String bad : new String[]{"https://gateway.example/", qr("nothing")}) {
            vpn.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
            ShadowActivity.IntentForResult scan = shadowOf(vpn).getNextStartedActivityForResult();
            shadowOf(vpn).receiveResult(scan.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", bad));
            assertEquals("二维码内容不含地址信息", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Edits the version object of the gateway data in place before connecting, so the connect sees
     * versionCode 781 with the given isUpdate. It then waits for the dialog showing updateMessage.
     * The tests below pass 2, where the negative button is clicked to go on, and 1, where that
     * button is hidden.
     */
    private VpnAddrActivity offerUpdate(int isUpdate) throws Exception {
        JSONObject version = gateway.data().getJSONObject("version");
        version.put("versionCode", 781).put("isUpdate", isUpdate).put("updateMessage", "新版本修复了连接问题");
        VpnAddrActivity vpn = openGatewayScreen();
        click(vpn, R.id.portal_connect_button);
        waitForDialog("新版本修复了连接问题");
        return vpn;
    }

    @Test
    public void optionalUpdateCanWait() throws Exception {
        offerUpdate(2);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        follow(LoginActivity.class);
    }

    @Test
    public void forcedUpdateDownloadsAndInstalls() throws Exception {
        // Size and rate are set before connecting, so the download is still in progress when the
        // test cancels it.
        gateway.data().getJSONObject("version").put("apkSize", 160000);
        gateway.data().put("download_rate", 40000);
        VpnAddrActivity vpn = offerUpdate(1);
        // A forced update offers no way to skip it: the negative button is not shown.
        assertFalse(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Progress must be above zero so that the cancel lands in the middle of the download.
        waitUntil("downloading", () -> latestDialog() instanceof ProgressDialog && ((ProgressDialog) latestDialog()).getProgress() > 0);
        ProgressDialog progress = (ProgressDialog) latestDialog();
        // Cancelling the download brings up the version_dismatch warning instead of closing the
        // flow.
        progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForDialog(text(R.string.version_dismatch));
        Thread.sleep(3000); // the warning is read for a while, the download thread waiting meanwhile
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative answer to the warning resumes the download, and the same progress dialog
        // object shows again.
        waitUntil("progress shown again", progress::isShowing);
        // A one-element array lets the lambda keep the intent. Each poll takes the next started
        // activity until an install action appears.
        Intent[] install = new Intent[1];
        waitUntil("installer", () -> {
            install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return install[0] != null && Intent.ACTION_INSTALL_PACKAGE.equals(install[0].getAction());
        });
        // The APK must reach the installer through the app's FileProvider authority as a content
        // URI.
        assertTrue(install[0].getData().toString().startsWith("content://com.welvobex.connectmini.fileProvider/"));
    }
}
