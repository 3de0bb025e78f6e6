/*
 * Tests login with one-time codes: an OTP server, a SecID token filled in by the app, the download
 * offer when the SecID app is absent, QR login confirmed on the SecID side, and fingerprint login
 * with a kept token. Codes come from Messages.totp with per-user secrets, so they match what the
 * gateway checks. The SecID account is static state in LibSecIDSDKLite and is cleared after each
 * test.
 */
package com.welvobex.secmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CheckBox;

import com.secure.comm.net.SPHttpClient;
import com.secure.sportal.sdk.LibSecIDSDKLite;
import com.welvobex.secmobi.activity.LoginActivity;
import com.welvobex.secmobi.activity.MainPageActivity;
import com.welvobex.secmobi.activity.VpnAddrActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.testing.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import gateway.Messages;

public class OneTimeCodeTest extends AppTest {

    /**
     * Clears the static SecID account after each test, so the next test does not start with one
     * set up.
     */
    @After
    public void noSecIdAccount() {
        LibSecIDSDKLite.setAccount(null, null);
    }

    /**
     * Registers a package under the SecID OEM package name, so the app finds the SecID app
     * installed.
     */
    private static void installSecIdApp() {
        PackageInfo secid = new PackageInfo();
        secid.packageName = LibSecIDSDKLite.secid_oem_package_name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(secid);
    }

    @Test
    public void otpServerLogsInWithTheCode() {
        LoginActivity login = connect();
        pickServer(login, "动态口令");
        // The first attempt has no code and must be refused with input_otp_null.
        click(login, R.id.login_button);
        waitForDialog(text(R.string.input_otp_null));
        latestDialog().dismiss();
        // Picks a code that differs from the current one: "000000", or "111111" when the current
        // code happens to be "000000".
        type(login, R.id.login_command, "000000".equals(Messages.totp("otpuser-secret")) ? "111111" : "000000");
        click(login, R.id.login_button);
        waitForDialog("Wrong verification code");
        latestDialog().dismiss();
        type(login, R.id.login_command, Messages.totp("otpuser-secret"));
        click(login, R.id.login_button);
        assertNotNull(follow(MainPageActivity.class));
    }

    @Test
    public void secIdTokenFillsTheCodeAndLogsIn() {
        installSecIdApp();
        // Sets the account whose token the SDK will supply, using the same secret the gateway
        // checks.
        LibSecIDSDKLite.setAccount("secuser", "secuser-secret");
        LoginActivity login = connect();
        pickServer(login, "SecID认证");
        type(login, R.id.login_user, "secuser");
        click(login, R.id.secid_pass_img);
        // The token is filled in after the tap; the test waits for six characters and then
        // compares them with the current code.
        waitUntil("token", () -> text(R.id.login_password, login).length() == 6);
        assertEquals(Messages.totp("secuser-secret"), text(R.id.login_password, login));
        click(login, R.id.login_button);
        assertNotNull(follow(MainPageActivity.class));
    }

    /**
     * Overloads AppTest's text(int) and reads the current text of a view on the login screen.
     */
    private static String text(int id, LoginActivity login) {
        return ((android.widget.TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutTheSecIdAppItsDownloadPageIsOffered() {
        LoginActivity login = connect();
        pickServer(login, "SecID认证");
        click(login, R.id.secid_pass_img);
        // Without installSecIdApp the tap offers the SecID download page. The positive button
        // opens the browser at the sectoken.php page of the gateway address.
        waitForDialog(text(R.string.secid_uninstall));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals("https://127.0.0.1:" + gateway.getPort() + "/sectoken.php", browser.getDataString());
    }

    @Test
    public void qrLoginWaitsForTheSecIdAppThenLogsIn() throws Exception {
        installSecIdApp();
        LoginActivity login = connect();
        pickServer(login, "扫码登录");
        // Switches to QR login before tapping the quick-login image.
        click(login, R.id.switch_tv);
        login.findViewById(R.id.quick_login_img).performClick();
        advance(3000); // the gateway answers "waiting" and the app keeps asking
        // the user confirms with the SecID app on their phone
        String code = Messages.totp("qruser-secret");
        // codeInfo is private, so it is read by reflection, polling until the QR data have been
        // set.
        java.lang.reflect.Field f = LoginActivity.class.getDeclaredField("codeInfo");
        f.setAccessible(true);
        waitUntil("QR data", () -> {
            try {
                return f.get(login) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        String data = ((com.secure.sportal.entry.SPAuthQRCodeInfo) f.get(login)).qrcode_data;
        // The test acts as the SecID app: it opens the QR data URL with the user and the current
        // code, and expects HTTP 200.
        assertEquals(200, SPHttpClient.open(data + "&user=qruser&code=" + code).getResponseCode());
        // The clock moves 1100 ms so the app asks the gateway again and sees the confirmation.
        advance(1100);
        assertNotNull(follow(MainPageActivity.class));
    }

    @Test
    public void fingerprintLogsInWithTheKeptToken() {
        org.robolectric.shadows.ShadowFingerprintManager fp = org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        // Fingerprint hardware is reported, with one enrolled print.
        fp.setIsHardwareDetected(true);
        fp.setDefaultFingerprints(1);
        VpnAddrActivity vpn = openGatewayScreen();
        ((CheckBox) vpn.findViewById(R.id.save_gatway)).setChecked(true);
        click(vpn, R.id.portal_connect_button);
        LoginActivity login = follow(LoginActivity.class);
        pickServer(login, "本地认证");
        typeLogin(login, "alice", "alice123");
        MainPageActivity main = follow(MainPageActivity.class);
        grantVpnConsent(main);
        // After VPN consent the app offers fingerprint login. Accepting it and then a successful
        // scan must set fingerprintOpen to true.
        waitForDialog(text(R.string.fingerprint_enable_messsage));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        fp.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        waitUntil("fingerprint login on", () -> main.getSharedPreferences("com.welvobex.connectmini.zssz.secmobi",
                Context.MODE_PRIVATE).getBoolean("fingerprintOpen", false));
        View row = main.findViewById(R.id.setting_linear_switch_fingerprint);
        assertEquals(View.VISIBLE, row.getVisibility()); // About page, once the user data came
        assertTrue(main.findViewById(R.id.img_switch_fingerprint).isSelected());

        // Second round: the session ends on the gateway, and a new saving connect follows.
        gateway.sessions().endUser("alice");
        com.welvobex.secmobi.frag.AbsFragment.onLoad(false, null); // the first main page is gone (its onDestroy)
        VpnAddrActivity again = openGatewayScreen();
        ((CheckBox) again.findViewById(R.id.save_gatway)).setChecked(true);
        click(again, R.id.portal_connect_button);
        follow(LoginActivity.class);
        // On the login screen a successful scan alone must reach the main page, with no
        // credentials typed.
        fp.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        MainPageActivity second = follow(MainPageActivity.class);
        grantVpnConsent(second);
        View secondRow = second.findViewById(R.id.setting_linear_switch_fingerprint);
        waitUntil("fingerprint row", () -> secondRow.getVisibility() == View.VISIBLE);
        secondRow.performClick(); // off, after a scan
        ShadowLooper.idleMainLooper();
        fp.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        // Once the second scan confirms, the preference must be false.
        assertFalse(second.getSharedPreferences("com.welvobex.connectmini.zssz.secmobi",
                Context.MODE_PRIVATE).getBoolean("fingerprintOpen", true));

        // Third round: with fingerprint login off, the login screen must show no fingerprint box.
        gateway.sessions().endUser("alice");
        VpnAddrActivity third = openGatewayScreen();
        ((CheckBox) third.findViewById(R.id.save_gatway)).setChecked(true);
        click(third, R.id.portal_connect_button);
        LoginActivity plain = follow(LoginActivity.class);
        ShadowLooper.idleMainLooper();
        assertNull(plain.getSupportFragmentManager().findFragmentByTag("tag")); // no fingerprint box
    }
}
