/*
 * Drives the password lifecycle against the test gateway: a forced change, replacing an initial
 * password, keeping an expiring one, the change screen's input checks and unlocking a locked
 * account. Each test logs in through the shared helpers and then follows whichever activity the
 * app starts next, so the gateway's answer for each user decides which screen or box the test
 * expects.
 */
package com.welvobex.secmobi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.welvobex.secmobi.activity.AccountUnlockActivity;
import com.welvobex.secmobi.activity.ChangePassActivity;
import com.welvobex.secmobi.activity.LoginActivity;
import com.welvobex.secmobi.activity.MainPageActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class PasswordTest extends AppTest {

    /**
     * Only submits the form and does not wait; callers follow the next activity or wait for a box
     * to see what the gateway answered.
     */
    private LoginActivity loginAs(String user, String password) {
        LoginActivity login = connect();
        pickServer(login, "本地认证");
        typeLogin(login, user, password);
        return login;
    }

    /**
     * A null old password leaves that field untouched.
     */
    private static void change(ChangePassActivity screen, String old, String fresh, String confirm) {
        if (old != null) type(screen, R.id.old_password, old);
        type(screen, R.id.new_password, fresh);
        type(screen, R.id.confirm_password, confirm);
        click(screen, R.id.change_passwd_confirm);
    }

    @Test
    public void passwordThatMustChangeIsChangedThenWorks() {
        loginAs("frank", "frank123");
        ChangePassActivity screen = follow(ChangePassActivity.class);
        change(screen, "frank123", "frank456", "frank456");
        waitForDialog(text(R.string.update_password_success));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        // The old password must now be refused with the wrong-password box, and only the new one
        // reaches the main page.
        loginAs("frank", "frank123");
        waitForDialog("Wrong user name or password");
        assertNotNull(loginAsMain("frank", "frank456"));
    }

    private MainPageActivity loginAsMain(String user, String password) {
        loginAs(user, password);
        return follow(MainPageActivity.class);
    }

    @Test
    public void initialPasswordIsReplaced() {
        loginAs("grace", "grace123");
        ChangePassActivity screen = follow(ChangePassActivity.class);
        change(screen, null, "grace456", "grace456");
        waitUntil("done", screen::isFinishing);
        assertNotNull(loginAsMain("grace", "grace456"));
    }

    @Test
    public void expiringPasswordCanBeKeptForNow() {
        LoginActivity login = loginAs("heidi", "heidi123");
        waitForDialog("即将过期");
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNotNull(follow(MainPageActivity.class));
    }

    @Test
    public void newPasswordRules() {
        loginAs("frank", "frank123");
        ChangePassActivity screen = follow(ChangePassActivity.class);
        // Each row is old, new, confirm and the expected message, all tried in turn on one screen:
        // an empty old password, a two-character new one, a confirmation that differs, new equal
        // to old, and one the gateway's policy rejects, whose message comes from the gateway
        // rather than a string resource.
        String[][] cases = {
                {"", "frank456", "frank456", text(R.string.update_password_msg_null)},
                {"frank123", "f4", "f4", text(R.string.update_password_msg_length)},
                {"frank123", "frank456", "frank457", text(R.string.update_password_msg_not_same)},
                {"frank123", "frank123", "frank123", text(R.string.update_password_msg_equals)},
                {"frank123", "abcdefg", "abcdefg", "The new password does not meet the policy"},
        };
        for (String[] c : cases) {
            change(screen, c[0], c[1], c[2]);
            waitForDialog(c[3]);
            // Dismissing the box stops it from matching the next row, as waitForDialog only looks
            // at boxes still showing.
            latestDialog().dismiss();
        }
        click(screen, R.id.change_passwd_cancel);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockedAccountIsUnlockedWithItsCode() {
        loginAs("ivan", "ivan123");
        AccountUnlockActivity unlock = follow(AccountUnlockActivity.class);
        type(unlock, R.id.unlock_code, "000000");
        click(unlock, R.id.unlock_button);
        // A refused code leaves the screen open and fills the result view; waiting for that text
        // makes sure the first try was answered before the second is typed.
        waitUntil("refused", () -> ((android.widget.TextView) unlock.findViewById(R.id.unlock_result)).getText().length() > 0);
        type(unlock, R.id.unlock_code, "246810");
        click(unlock, R.id.unlock_button);
        waitUntil("unlocked", unlock::isFinishing);
        assertNotNull(loginAsMain("ivan", "ivan123"));
    }
}
