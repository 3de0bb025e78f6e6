/*
 * Tests the network tools, reached before login from the gateway screen menu or after login with
 * an "islogin" extra. It covers uploading the log to the gateway, sharing it, probing
 * connectivity, and listing the tunnel services. assertSharesLog checks the share intent for both
 * the tools screen and the version text.
 */
package com.welvobex.secmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvobex.secmobi.activity.NetworkToolsActivity;
import com.welvobex.secmobi.activity.VpnAddrActivity;
import com.welvobex.sslvpn.ConnectiveActivity;
import com.welvobex.sslvpn.DiagnosisActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NetworkToolsTest extends AppTest {

    /** The log file shared through the app's FileProvider. */
    static void assertSharesLog(Intent chooser) {
        // Expected shape: a chooser wrapping ACTION_SEND, whose EXTRA_STREAM Uri belongs to the
        // app's FileProvider authority.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri log = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welvobex.connectmini.fileProvider", log.getAuthority());
    }

    private NetworkToolsActivity toolsBeforeLogin() {
        connect();
        VpnAddrActivity vpn = openGatewayScreen();
        click(vpn, R.id.img_menu);
        return follow(NetworkToolsActivity.class);
    }

    @Test
    public void logIsUploadedToTheGatewayAndShared() {
        NetworkToolsActivity tools = toolsBeforeLogin();
        // Before login the services-details row is hidden.
        assertFalse(tools.findViewById(R.id.linear_services_details).isShown());
        click(tools, R.id.linear_log_upload);
        waitUntil("log uploaded", () -> gateway.pages().lastUploadedLog() != null);
        // The gateway must have received a log that contains "[portal]" entries.
        assertTrue(gateway.pages().lastUploadedLog().contains("[portal]"));
        waitUntil("told", () -> "日志上传成功".equals(ShadowToast.getTextOfLatestToast()));
        click(tools, R.id.linear_log_share);
        assertSharesLog(shadowOf(tools).getNextStartedActivity());
    }

    @Test
    public void versionTextSharesTheLog() {
        VpnAddrActivity vpn = Robolectric.buildActivity(VpnAddrActivity.class).setup().get();
        // Tapping the version number shares the log straight from the gateway screen.
        click(vpn, R.id.version_num);
        assertSharesLog(shadowOf(vpn).getNextStartedActivity());
    }

    @Test
    public void connectivityProbesTheGateway() {
        NetworkToolsActivity tools = toolsBeforeLogin();
        click(tools, R.id.linear_chekc_network);
        ConnectiveActivity check = follow(ConnectiveActivity.class);
        TextView vpnResult = check.findViewById(R.id.vpn_result_tv);
        // The gateway probe must report success.
        waitUntil("gateway probed", () -> vpnResult.getText().toString().startsWith("成功"));
        TextView internet = check.findViewById(R.id.test_result_tv);
        // the internet sites may take the resolver's full timeout on a closed network
        waitUntil("internet probed", 90000, () -> !internet.getText().toString().contains(text(R.string.notification_connecting)));
        // The internet result depends on the network the test runs on. So the test only checks
        // that the detection-result block is visible exactly when no failure text appears.
        boolean allGood = !internet.getText().toString().contains(text(R.string.fail));
        assertEquals(allGood, check.findViewById(R.id.ll_detect_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void servicesDetailListsTheTunnelServices() {
        loginWithTunnel("alice", "alice123");
        NetworkToolsActivity tools = Robolectric.buildActivity(NetworkToolsActivity.class,
                new Intent().putExtra("islogin", true)).setup().get();
        click(tools, R.id.linear_services_details);
        DiagnosisActivity detail = follow(DiagnosisActivity.class);
        ListView list = detail.findViewById(R.id.debug_listview);
        // The gateway data for alice hold one tunnel service. Its row must start with the service
        // name and include its subnet and port list.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String info = ((TextView) row.findViewById(R.id.tv_info)).getText().toString();
        assertTrue(info, info.startsWith("内网办公") && info.contains("10.1.0.0/16") && info.contains("80,443,8000-8080"));
        assertNotNull(detail);
    }
}
