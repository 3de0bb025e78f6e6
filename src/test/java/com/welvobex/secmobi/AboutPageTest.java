/*
 * Robolectric tests of the logged-in About page against the test gateway. Most start from a
 * tunnelled login and drive one row of the page, then check the outcome on screen, in the
 * gateway's session store, in the LoginInfoDB database or in shared preferences. The helpers such
 * as loginWithTunnel, follow, click, waitUntil and the gateway itself come from AppTest.
 */
package com.welvobex.secmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvobex.secmobi.activity.ChangePassActivity;
import com.welvobex.secmobi.activity.LoginActivity;
import com.welvobex.secmobi.activity.VpnAddrActivity;
import com.welvobex.secmobi.activity.MainPageActivity;
import com.welvobex.secmobi.activity.NetworkToolsActivity;
import com.welvobex.secmobi.activity.PreActivity;
import com.welvobex.secmobi.activity.TwoDimensionCodeActivity;
import com.welvobex.secmobi.download.UserDownListActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.activity.RDPLocalSetting;
import com.welvobex.sslvpn.development.activity.VersionActivity;
import com.welvobex.sslvpn.development.model.LoginInfo;
import com.welvobex.sslvpn.development.services.LoginInfoDB;
import com.welvobex.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class AboutPageTest extends AppTest {

    /**
     * Waits until the exit row is shown, the sign that the page holding the settings rows is in
     * front, so the tests act only once it is visible.
     */
    private MainPageActivity main() {
        MainPageActivity main = loginWithTunnel("alice", "alice123");
        waitUntil("About page", () -> main.findViewById(R.id.exit_linear) != null && main.findViewById(R.id.exit_linear).isShown());
        return main;
    }

    @Test
    public void showsTheVersionAndOpensTheRows() {
        MainPageActivity main = main();
        // The expected text is the packaged build's version; a new build number changes this
        // string.
        assertEquals("v780 Build 2107061031", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        click(main, R.id.more_about);
        // follow returns the activity the click started; the About page stays behind it, so the
        // next rows are clicked on the same main activity.
        VersionActivity version = follow(VersionActivity.class);
        assertTrue(((TextView) version.findViewById(R.id.softwareversionname)).getText().toString().contains("v780"));
        click(main, R.id.setting_linear_rdp_location_setting);
        assertNotNull(follow(UserDownListActivity.class));
        main.findViewById(R.id.linear_diagnosis).performClick();
        NetworkToolsActivity tools = follow(NetworkToolsActivity.class);
        assertTrue(tools.findViewById(R.id.linear_services_details).isShown());
    }

    @Test
    public void changePasswordUpdatesTheStoredPassword() {
        MainPageActivity main = main();
        click(main, R.id.setting_linear_change_passwd);
        ChangePassActivity change = follow(ChangePassActivity.class);
        type(change, R.id.old_password, "alice123");
        type(change, R.id.new_password, "alice456");
        type(change, R.id.confirm_password, "alice456");
        click(change, R.id.change_passwd_confirm);
        waitForDialog(text(R.string.update_password_success));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the queued main-thread work so the dialog's button handler has finished the screen
        // before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(change.isFinishing());
        // The new password must reach both the gateway's user record and the locally saved login
        // row for this host and port.
        assertEquals("alice456", gateway.sessions().userByName("alice").optString("password"));
        LoginInfo saved = LoginInfoDB.getInstance(main).findLocalByField("127.0.0.1", gateway.getPort(), 0, null, 1);
        assertEquals("alice456", saved.getUserpwd());
    }

    @Test
    public void autoLoginSwitchLogsInAtTheNextStart() {
        VpnAddrActivity vpn = openGatewayScreen();
        ((android.widget.CheckBox) vpn.findViewById(R.id.save_gatway)).setChecked(true);
        click(vpn, R.id.portal_connect_button);
        LoginActivity login = follow(LoginActivity.class);
        pickServer(login, "本地认证");
        typeLogin(login, "alice", "alice123");
        MainPageActivity main = follow(MainPageActivity.class);
        waitUntil("About page", () -> main.findViewById(R.id.exit_linear) != null && main.findViewById(R.id.exit_linear).isShown());
        // Turning the switch on must be recorded in two places, the autoBox preference and the
        // saved row's auto-connect flag, and the row's image must change to the on drawable.
        click(main, R.id.setting_linear_autologin);
        assertTrue(main.getSharedPreferences("addr_info", Context.MODE_PRIVATE).getBoolean("autoBox", false));
        assertEquals(1, LoginInfoDB.getInstance(main).findByHostAndPort("127.0.0.1", gateway.getPort(), 1).get_auto_connect());
        assertEquals(R.drawable.on, shadowOf(((ImageView) main.findViewById(R.id.img_auto_login)).getDrawable()).getCreatedFromResId());

        gateway.sessions().endUser("alice"); // the session expired; the app starts again
        ((com.welnenia.freerdpcore.application.GlobalApp) main.getApplication()).setRuntimeData(null, null);
        Robolectric.buildActivity(VpnAddrActivity.class).setup();
        follow(LoginActivity.class);
        // Moves the test clock forward so the delayed automatic login can fire without anything
        // being typed.
        advance(900);
        follow(MainPageActivity.class);
        // A live session again shows that the saved credentials logged the user in.
        assertTrue(gateway.sessions().hasLiveSession("alice"));
    }

    @Test
    public void rdpSettingsAreKeptWhereTheAboutPageReadsThem() {
        MainPageActivity main = main();
        click(main, R.id.rdp_setting);
        RDPLocalSetting settings = follow(RDPLocalSetting.class);
        ListPreference resolution = (ListPreference) settings.findPreference("bookmark.resolution");
        // Setting the value through the preference must persist it in the default preferences
        // file, named after the package plus "_preferences".
        resolution.setValue("1024x768");
        assertEquals("1024x768", main.getSharedPreferences(main.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString("bookmark.resolution", ""));
    }

    @Test
    public void qrCodePageLoadsTheGatewaysImage() {
        MainPageActivity main = main();
        click(main, R.id.dimension_code_linear);
        TwoDimensionCodeActivity code = follow(TwoDimensionCodeActivity.class);
        ImageView img = code.findViewById(R.id.code_img);
        // The image arrives asynchronously from the gateway, so the test only polls for a
        // drawable, and waitUntil fails if none ever appears.
        waitUntil("QR image", () -> img.getDrawable() != null);
    }

    @Test
    public void logoutEndsTheSession() {
        MainPageActivity main = main();
        click(main, R.id.exit_linear);
        waitForDialog(text(R.string.is_logout_app));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(PreActivity.class);
        // The session ends asynchronously after the app returns to PreActivity, hence polling
        // rather than a single check.
        waitUntil("session ended", () -> !gateway.sessions().hasLiveSession("alice"));
    }
}
