/*
 * Robolectric tests of the connect step on the gateway screen: listing the auth servers and
 * receiving custom error texts, checks on address and port, an unreachable gateway, a gateway with
 * no auth servers, and a gateway error code shown with the gateway's own text.
 */
package com.welvobex.secmobi;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.welvobex.secmobi.activity.LoginActivity;
import com.welvobex.secmobi.activity.VpnAddrActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.testing.AppTest;

import org.json.JSONArray;
import org.junit.Test;

public class ConnectTest extends AppTest {

    @Test
    public void connectListsTheGatewaysAuthServers() {
        LoginActivity login = connect();
        ListView servers = login.findViewById(R.id.list_login_type);
        // The wait only needs the list filled; the count of seven is what the test gateway's data
        // provides, and the custom error texts must have arrived with it.
        waitUntil("auth servers", () -> servers.getAdapter() != null && servers.getAdapter().getCount() > 2);
        assertTrue(servers.getAdapter().getCount() >= 7);
        assertTrue(((com.welnenia.freerdpcore.application.GlobalApp) login.getApplication()).errorCustom.size() > 0);
    }

    @Test
    public void addressAndPortAreChecked() {
        VpnAddrActivity vpn = openGatewayScreen();
        type(vpn, R.id.portal_ip, "");
        click(vpn, R.id.portal_connect_button);
        waitForDialog(text(R.string.addrs_null));
        // "abc" is not a number and 70000 is above the largest TCP port, 65535; both must give the
        // same message, and each dialog is dismissed so the next round waits for a fresh one.
        for (String port : new String[]{"abc", "70000"}) {
            type(vpn, R.id.portal_ip, "127.0.0.1");
            type(vpn, R.id.portal_port, port);
            click(vpn, R.id.portal_connect_button);
            waitForDialog(text(R.string.portal_ip_msg));
            latestDialog().dismiss();
        }
    }

    @Test
    public void nothingListeningIsAConnectError() {
        VpnAddrActivity vpn = openGatewayScreen();
        gateway.stop();
        click(vpn, R.id.portal_connect_button);
        waitForDialog(text(R.string.connect_err));
    }

    @Test
    public void gatewayWithoutAuthServersSaysSoAndConnectWorksAgain() throws Exception {
        // An empty auth_servers array must give the server-list-null message and leave the connect
        // button enabled for another try.
        gateway.data().put("auth_servers", new JSONArray());
        VpnAddrActivity vpn = openGatewayScreen();
        click(vpn, R.id.portal_connect_button);
        waitForDialog(text(R.string.server_list_null));
        assertTrue(vpn.findViewById(R.id.portal_connect_button).isEnabled());
    }

    @Test
    public void gatewayErrorShowsItsCustomText() throws Exception {
        // The gateway returns this error code, for which the custom texts hold their own message,
        // so XmlOperate shows that text rather than the app's.
        gateway.data().put("portal_error", 0x2000410);
        VpnAddrActivity vpn = openGatewayScreen();
        click(vpn, R.id.portal_connect_button);
        waitForDialog("Wrong user name or password"); // custom_lang.json, the "en" text on this host's locale
    }
}
