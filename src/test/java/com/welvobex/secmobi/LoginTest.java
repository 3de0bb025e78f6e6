/*
 * Tests the login screen reached after connecting to `gateway`, checking both the screens the app
 * shows and the session state reported by gateway.sessions(). It covers password login to the main
 * page, credentials refilled for a saved gateway, dialogs for wrong or empty input, inert header
 * and footer rows, the prompt on a repeat login, and logout when backing out of a pending second
 * factor. It also opens the server picker (HistoryActivity with type "auth") by itself and closes
 * it from its dialog.
 */
package com.welvobex.secmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.welvobex.secmobi.activity.LoginActivity;
import com.welvobex.secmobi.activity.MainPageActivity;
import com.welvobex.secmobi.activity.VpnAddrActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.activity.HistoryActivity;
import com.welvobex.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class LoginTest extends AppTest {

    @Test
    public void passwordLoginOpensTheMainPageAndIsRememberedPerServer() {
        // Saving is on, which makes the second connect below refill the same credentials.
        LoginActivity login = connectSaving();
        pickServer(login, "本地认证");
        typeLogin(login, "alice", "alice123");
        follow(MainPageActivity.class);
        // The login must also be live on the gateway, not only shown as the main page.
        assertTrue(gateway.sessions().hasLiveSession("alice"));

        LoginActivity again = connectSaving();
        // The fields are filled after the screen opens, so the test waits for the user name before
        // reading the password.
        waitUntil("credentials filled in", () -> "alice".equals(((EditText) again.findViewById(R.id.login_user)).getText().toString()));
        assertEquals("alice123", ((EditText) again.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void serverListWithoutThePortalClosesOnItsBox() {
        // Built directly with only a "type" of "auth" and no connect first, so the screen shows a
        // dialog instead of a server list.
        HistoryActivity none = org.robolectric.Robolectric.buildActivity(HistoryActivity.class,
                new android.content.Intent().putExtra("type", "auth")).setup().get();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Drains the main looper so that work posted by the click runs before isFinishing is read.
        ShadowLooper.idleMainLooper();
        assertTrue(none.isFinishing());
    }

    /** Connects with "save gateway" on, which keeps the passwords of that address. */
    private LoginActivity connectSaving() {
        VpnAddrActivity vpn = openGatewayScreen();
        ((CheckBox) vpn.findViewById(R.id.save_gatway)).setChecked(true);
        click(vpn, R.id.portal_connect_button);
        return follow(LoginActivity.class);
    }

    @Test
    public void wrongOrMissingCredentialsAreRefused() {
        // Three bad attempts run in turn: wrong password, empty name, empty password. Each dialog
        // is dismissed before the next attempt.
        LoginActivity login = connect();
        pickServer(login, "本地认证");
        typeLogin(login, "alice", "wrong");
        // The wrong-password case is matched on literal text, while the empty-field cases use the
        // app's string resources.
        waitForDialog("Wrong user name or password");
        latestDialog().dismiss();
        typeLogin(login, "", "alice123");
        waitForDialog(text(R.string.login_name_is_null));
        latestDialog().dismiss();
        typeLogin(login, "alice", "");
        waitForDialog(text(R.string.login_passwd_is_null));
        assertFalse(login.isFinishing());
    }

    @Test
    public void headerAndFooterOfTheServerListDoNothing() {
        LoginActivity login = connect();
        ListView list = login.findViewById(R.id.list_login_type);
        // More than two rows are required, so that position 0 and the last position are distinct
        // from the server rows between them.
        waitUntil("auth servers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        list.performItemClick(null, 0, 0);
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(null, last, last);
        assertFalse(login.isFinishing());
    }

    @Test
    public void repeatLoginAsksAndNewEndsTheOldSession() throws Exception {
        // The first login leaves a live session for alice, which is what makes the second one
        // prompt.
        login("alice", "alice123");
        LoginActivity login = connect();
        pickServer(login, "本地认证");
        typeLogin(login, "alice", "alice123");
        waitForDialog(text(R.string.loginChioce_alert_msg));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After the negative answer the login screen must stay open, so the user can try again.
        ShadowLooper.idleMainLooper();
        assertFalse(login.isFinishing());
        typeLogin(login, "alice", "alice123");
        waitForDialog(text(R.string.loginChioce_alert_msg));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(MainPageActivity.class);
        // liveSessionsOf is only iterated, so the sessions are counted in a loop. Exactly one must
        // remain once the new login has ended the old session.
        waitUntil("one session", () -> {
            int live = 0;
            for (Object o : gateway.sessions().liveSessionsOf(gateway.sessions().userByName("alice"))) live++;
            return live == 1;
        });
    }

    @Test
    public void backSendsLogoutForAPendingTicket() {
        LoginActivity login = connect();
        pickServer(login, "本地认证");
        // bob needs a second factor, so either the random-number row or the phone-number row must
        // appear.
        typeLogin(login, "bob", "bob123");
        waitUntil("second factor", () -> login.findViewById(R.id.linear_random_number).isShown()
                || login.findViewById(R.id.linear_phone_number).isShown());
        click(login, R.id.back);
        // Backing out must leave bob with neither a code nor a pending session on the gateway, and
        // the screen must finish.
        waitUntil("session ended", () -> gateway.sessions().lastCode("bob") == null
                && !gateway.sessions().hasPendingSession("bob"));
        assertTrue(login.isFinishing());
    }
}
