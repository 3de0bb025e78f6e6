/*
 * Exercises the second login step after a correct password: codes sent by SMS or mail, a code the
 * gateway sends unasked, a time-based one-time password, and waiting for an administrator's
 * approval. Codes are read back from the gateway's session record for the user, so each test types
 * exactly what was issued.
 */
package com.welvobex.secmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.widget.TextView;

import com.welvobex.secmobi.activity.LoginActivity;
import com.welvobex.secmobi.activity.MainPageActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.testing.AppTest;

import org.junit.Test;

import gateway.Messages;

public class SecondFactorTest extends AppTest {

    private LoginActivity passwordStep(String user, String password) {
        LoginActivity login = connect();
        pickServer(login, "本地认证");
        typeLogin(login, user, password);
        // Either row counts, the one with the received-code field or the one with the command
        // field, so the helper serves every second-factor type these tests use.
        waitUntil("second factor", () -> login.findViewById(R.id.linear_random_number).isShown()
                || login.findViewById(R.id.linear_command).isShown());
        return login;
    }

    @Test
    public void smsCodeLogsIn() {
        LoginActivity login = passwordStep("bob", "bob123");
        assertEquals("短信认证", ((TextView) login.findViewById(R.id.login_type)).getText().toString());
        type(login, R.id.login_phone_number, "13800000002");
        click(login, R.id.login_sendsms_Button);
        waitUntil("code sent", () -> gateway.sessions().lastCode("bob") != null);
        // The countdown starts at 60 once the code is sent, and one second of looper time brings
        // it to 59, so it runs on delayed main-looper posts.
        waitUntil("countdown", () -> "60".equals(((TextView) login.findViewById(R.id.sms_timer_txt)).getText().toString()));
        advance(1000);
        assertEquals("59", ((TextView) login.findViewById(R.id.sms_timer_txt)).getText().toString());
        type(login, R.id.login_random_number, "");
        click(login, R.id.login_button);
        waitForDialog(text(R.string.login_random_is_null));
        latestDialog().dismiss();
        // Picks whichever of two fixed codes differs from the one issued: if the gateway sent
        // 000000 the test types 111111, otherwise 000000, so the wrong-code box always shows.
        type(login, R.id.login_random_number, "000000".equals(gateway.sessions().lastCode("bob")) ? "111111" : "000000");
        click(login, R.id.login_button);
        waitForDialog("Wrong verification code");
        latestDialog().dismiss();
        type(login, R.id.login_random_number, gateway.sessions().lastCode("bob"));
        click(login, R.id.login_button);
        assertNotNull(follow(MainPageActivity.class));
    }

    @Test
    public void codeSentByTheGatewayItself() {
        LoginActivity login = passwordStep("oscar", "oscar123");
        // No send button is pressed; the code is issued as soon as the password step passes.
        waitUntil("code sent", () -> gateway.sessions().lastCode("oscar") != null);
        type(login, R.id.login_random_number, gateway.sessions().lastCode("oscar"));
        click(login, R.id.login_button);
        assertNotNull(follow(MainPageActivity.class));
    }

    @Test
    public void mailCodeChecksTheAddress() {
        LoginActivity login = passwordStep("carol", "carol123");
        // The send button checks the mail field first: empty and malformed values each get their
        // own message, and only a well-formed address gets a code issued.
        type(login, R.id.login_phone_number, "");
        click(login, R.id.login_sendsms_Button);
        waitForDialog(text(R.string.error_email_null));
        latestDialog().dismiss();
        type(login, R.id.login_phone_number, "not-a-mail");
        click(login, R.id.login_sendsms_Button);
        waitForDialog(text(R.string.error_email_invaild));
        latestDialog().dismiss();
        type(login, R.id.login_phone_number, "carol@example.com");
        click(login, R.id.login_sendsms_Button);
        waitUntil("code sent", () -> gateway.sessions().lastCode("carol") != null);
        type(login, R.id.login_random_number, gateway.sessions().lastCode("carol"));
        click(login, R.id.login_button);
        assertNotNull(follow(MainPageActivity.class));
    }

    @Test
    public void otpSecondFactorLogsIn() {
        LoginActivity login = passwordStep("dave", "dave123");
        // The password is computed now from the secret the gateway is expected to hold for this
        // user, so it falls in the current time window.
        type(login, R.id.login_command, Messages.totp("dave-otp-secret"));
        click(login, R.id.login_button);
        assertNotNull(follow(MainPageActivity.class));
    }

    @Test
    public void administratorApprovalOpensTheMainPageOnce() {
        LoginActivity login = connect();
        pickServer(login, "本地认证");
        typeLogin(login, "erin", "erin123");
        // An empty string is contained in every message, so this waits for whichever box shows
        // first after login.
        waitForDialog("");
        advance(3000);
        gateway.sessions().approve("erin");
        follow(MainPageActivity.class);
        // Running the clock well past approval checks that nothing starts the main page a second
        // time.
        advance(181000);
        waitUntil("no more main page", () -> org.robolectric.Shadows.shadowOf(login.getApplication()).getNextStartedActivity() == null);
    }

    @Test
    public void approvalTimesOut() {
        LoginActivity login = connect();
        pickServer(login, "本地认证");
        typeLogin(login, "erin", "erin123");
        waitUntil("waiting box", () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing()
                && "等待中".equals(String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) latestDialog()).getTitle())));
        // 180100 ms carries the looper clock just past 180 seconds of waiting, and the timeout box
        // must then show.
        advance(180100);
        waitForDialog("等待管理员审批超时");
    }
}
