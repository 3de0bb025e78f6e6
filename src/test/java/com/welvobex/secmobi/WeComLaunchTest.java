package com.welvobex.secmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Base64;

import com.welvobex.secmobi.activity.LoginActivity;
import com.welvobex.secmobi.activity.MainPageActivity;
import com.welvobex.secmobi.activity.PreActivity;
import com.welvobex.secmobi.activity.VpnAddrActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class WeComLaunchTest extends AppTest {

    /** The calling app (WeCom) is installed and takes its wxwork:// results. */
    @Before
    public void installWeCom() {
        ComponentName wecom = new ComponentName("com.tencent.wework", "com.tencent.wework.Result");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(wecom);
        // The filter makes VIEW intents with the default category and the wxwork scheme resolve to
        // the registered activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("wxwork");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(wecom, filter);
    }

    /** The wxwork:// results the app sent, in order. */
    private static List<String> results(int atLeast) {
        List<String> seen = new ArrayList<>();
        waitUntil(atLeast + " result(s) to WeCom", () -> {
            // Each poll drains all started activities and keeps only wxwork ones, so other
            // screens' intents are dropped and a later call sees only answers sent after this one.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getData() != null && "wxwork".equals(i.getData().getScheme())) seen.add(i.getDataString());
            }
            return seen.size() >= atLeast;
        });
        return seen;
    }

    private String vpnUrl(String suffix) {
        // Encoding the whole URL lets it travel as one query value; the port is the one the test
        // gateway listens on.
        return Uri.encode("https://127.0.0.1:" + gateway.getPort() + suffix);
    }

    @Test
    public void accountLaunchLogsInWithTheTokenAndReportsTheTunnel() {
        Uri launch = Uri.parse("connectminivpn://wxwork?vpn_url=" + vpnUrl("/portal/") + "&vpn_token=wx-token-204&start=1");
        PreActivity pre = Robolectric.buildActivity(PreActivity.class, new Intent(Intent.ACTION_VIEW, launch)).setup().get();
        click(pre, R.id.btn_pull_accountAuth);
        follow(VpnAddrActivity.class);
        // 600 ms of looper time lets the address screen move on to login.
        advance(600);
        follow(LoginActivity.class);
        MainPageActivity main = follow(MainPageActivity.class);
        assertTrue(gateway.sessions().hasLiveSession("wxuser"));
        grantVpnConsent(main);
        // Waits for the same state loginWithTunnel treats as up; the answer then carries errcode
        // 0, and after the session is ended and the state changes again it carries errcode 3.
        waitUntil("tunnel up", () -> com.secure.sportal.sdk.vpn.SPNCService.getTunState() == 2);
        advance(600);
        assertEquals("wxwork://jsapi/vpn_result?errcode=0", results(1).get(0));
        gateway.sessions().endUser("wxuser"); // the tunnel drops
        waitUntil("tunnel down", () -> com.secure.sportal.sdk.vpn.SPNCService.getTunState() == 3);
        advance(600);
        assertEquals("wxwork://jsapi/vpn_result?errcode=3", results(1).get(0));
    }

    @Test
    public void refusedTokenIsReported() {
        Uri launch = Uri.parse("connectminivpn://wxwork?vpn_url=" + vpnUrl("") + "&vpn_token=wrong&start=1");
        PreActivity pre = Robolectric.buildActivity(PreActivity.class, new Intent(Intent.ACTION_VIEW, launch)).setup().get();
        click(pre, R.id.btn_pull_accountAuth);
        follow(VpnAddrActivity.class);
        advance(600);
        follow(LoginActivity.class);
        waitForDialog("The WeCom token was refused");
    }

    @Test
    public void directLaunchLogsInAndAnswersWithTheSequence() {
        // NO_WRAP keeps the Base64 on one line, and Uri.encode below escapes the +, / and = that
        // Base64 may contain, so the param survives as one query value.
        String param = Base64.encodeToString(("{\"vpnUrl\":\"" + vpnUrl("/portal/") + "\"}").getBytes(), Base64.NO_WRAP);
        Uri launch = Uri.parse("connectminiapp://wxwork?param=" + Uri.encode(param) + "&token=wx-token-204&seq=42");
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, new Intent(Intent.ACTION_VIEW, launch)).setup().get();
        waitUntil("logged in", () -> gateway.sessions().hasLiveSession("wxuser"));
        grantVpnConsent(main);
        waitUntil("tunnel up", () -> com.secure.sportal.sdk.vpn.SPNCService.getTunState() == 2);
        advance(600);
        // seq 42 from the launch URI comes back unchanged once the tunnel is up.
        assertEquals("wxwork://jsapi/requst3rdapp_result?&seq=42&errcode=0", results(1).get(0));
    }

    @Test
    public void directLaunchWithAFailingPortalReportsIt() throws Exception {
        // Setting portal_error in the gateway's data makes the portal step fail, so the answer
        // with seq 7 comes without any consent or tunnel.
        gateway.data().put("portal_error", 0x2000401);
        String param = Base64.encodeToString(("{\"vpnUrl\":\"" + vpnUrl("") + "\"}").getBytes(), Base64.NO_WRAP);
        Uri launch = Uri.parse("connectminiapp://wxwork?param=" + Uri.encode(param) + "&token=wx-token-204&seq=7");
        Robolectric.buildActivity(MainPageActivity.class, new Intent(Intent.ACTION_VIEW, launch)).setup();
        assertEquals("wxwork://jsapi/requst3rdapp_result?&seq=7&errcode=3", results(1).get(0));
    }

    @Test
    public void reopenedWithoutUriOrUserGoesBackToTheStart() {
        // With no launch URI and no logged-in user, the main page finishes at once and starts the
        // start screen.
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        assertTrue(main.isFinishing());
        follow(PreActivity.class);
    }
}
