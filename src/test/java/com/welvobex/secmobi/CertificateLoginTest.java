/*
 * Robolectric tests of certificate login: a .p12 from the test resources is copied to external
 * storage, picked through ApplyCertActivity, and its password typed into the dialog the login
 * opens. They cover a login whose password is kept for the next one, a retry after a wrong
 * password, and the errors for an empty path, an untrusted certificate and a file deleted after it
 * was picked.
 */
package com.welvobex.secmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.welvobex.secmobi.activity.LoginActivity;
import com.welvobex.secmobi.activity.MainPageActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.activity.ApplyCertActivity;
import com.welvobex.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CertificateLoginTest extends AppTest {

    /** A .p12 of the test data put on the phone's storage. */
    private static void putOnPhone(String name) throws Exception {
        // mkdirs does nothing when the folder already exists, and REPLACE_EXISTING lets the same
        // file be copied again without failing.
        File dir = new File(Environment.getExternalStorageDirectory(), "certs");
        dir.mkdirs();
        // getResourceAsStream returns null for a missing resource, and Files.copy then throws
        // NullPointerException, failing the test at once.
        try (InputStream in = CertificateLoginTest.class.getResourceAsStream("/certs/" + name)) {
            Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The certificate row, the file picked in ApplyCertActivity, Login. */
    private LoginActivity pickCertificateAndLogin(String name) {
        LoginActivity login = pickCertificate(name);
        click(login, R.id.login_button);
        return login;
    }

    private LoginActivity pickCertificate(String name) {
        LoginActivity login = connect();
        pickServer(login, "证书认证");
        click(login, R.id.login_applyCertButton);
        // The login screen starts the picker for a result; that intent builds a real
        // ApplyCertActivity so its list can be clicked, and its result is handed back through
        // receiveResult as the system would.
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        ApplyCertActivity files = Robolectric.buildActivity(ApplyCertActivity.class, pick.intent).setup().get();
        ListView list = files.findViewById(R.id.cert_file_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by prefix, so every entry whose text begins with the name is clicked.
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(name)) list.performItemClick(null, i, i);
        }
        shadowOf(login).receiveResult(pick.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        return login;
    }

    private static void answerPassword(String password) {
        answerPassword(R.id.cert_passwd, password);
    }

    private static void answerPassword(int field, String password) {
        // A one-element array lets the lambda keep the dialog it finds; the right one among the
        // shown dialogs is the one containing the given field.
        AlertDialog[] box = new AlertDialog[1];
        waitUntil("password box", () -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(field) != null) box[0] = (AlertDialog) d;
            }
            return box[0] != null;
        });
        ((EditText) box[0].findViewById(field)).setText(password);
        // In these dialogs the negative button submits the typed password.
        box[0].getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void certificateLogsInAndItsPasswordIsKept() throws Exception {
        putOnPhone("certuser.p12");
        pickCertificateAndLogin("certuser.p12");
        answerPassword("certpass");
        assertNotNull(follow(MainPageActivity.class));
        assertEquals(1, gateway.sessions().liveSessionsOf(gateway.sessions().userByName("certuser")).size());

        // Ending the session on the gateway lets the same certificate log in again; this time no
        // answerPassword is given, so reaching the main page shows the password was kept.
        gateway.sessions().endUser("certuser");
        pickCertificateAndLogin("certuser.p12");
        assertNotNull(follow(MainPageActivity.class)); // no password asked this time
    }

    @Test
    public void wrongPasswordIsAskedAgainRemovedOrMissingFileAndUntrustedCertificateFail() throws Exception {
        putOnPhone("certuser.p12");
        putOnPhone("untrusted.p12");
        pickCertificateAndLogin("certuser.p12");
        answerPassword(R.id.cert_passwd, "wrong");
        answerPassword(R.id.re_cert_passwd, "certpass"); // asked again
        assertNotNull(follow(MainPageActivity.class));
        gateway.sessions().endUser("certuser");

        LoginActivity login = connect();
        pickServer(login, "证书认证");
        // An empty path must be refused with the certificate-path-is-null message.
        type(login, R.id.login_cert_path, "");
        click(login, R.id.login_button);
        waitForDialog(text(R.string.login_certPath_is_null));

        pickCertificateAndLogin("untrusted.p12");
        answerPassword("certpass");
        // The gateway rejects the second certificate even with the right password, and its message
        // is shown.
        waitForDialog("The certificate is not trusted");

        LoginActivity removed = pickCertificate("certuser.p12"); // its password is kept
        // The file is deleted after being picked, so each later login must report it missing.
        new File(Environment.getExternalStorageDirectory(), "certs/certuser.p12").delete();
        click(removed, R.id.login_button);
        waitForDialog("证书已不存在！");
        latestDialog().dismiss();
        click(removed, R.id.login_button);
        answerPassword("certpass"); // the kept entry is gone: the password is asked again
        waitForDialog("证书已不存在！");
    }
}
