/*
 * Covers start-up paths that need no gateway: upgrading an older database, the splash handing over
 * to the start screen, the start screen's buttons and back-key confirmation, and the saved display
 * language. It uses the plain Robolectric runner and calls AppTest's static helpers directly, so
 * no gateway is started for these tests.
 */
package com.welvobex.secmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.secure.comm.app.SPApplication;
import com.welnenia.freerdpcore.services.LibWelneNia;
import com.welvobex.secmobi.activity.PreActivity;
import com.welvobex.secmobi.activity.SplashActivity;
import com.welvobex.secmobi.activity.VpnAddrActivity;
import com.welvobex.secmobi.utils.Language;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.services.DBHelper;
import com.welvobex.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void olderDatabaseWithoutSomeTablesIsUpgraded() {
        Context ctx = RuntimeEnvironment.getApplication();
        android.database.sqlite.SQLiteDatabase db = new DBHelper(ctx).getWritableDatabase();
        db.execSQL("DROP TABLE " + DBHelper.SETTING_TABLE_NAME); // an older version had no such table
        // With a lowered version stored, the next helper's open runs the upgrade from there; the
        // test passes when the version is back at DB_VERSION and no exception came from the
        // missing table.
        db.setVersion(DBHelper.DB_VERSION - 1);
        db.close();
        android.database.sqlite.SQLiteDatabase upgraded = new DBHelper(ctx).getWritableDatabase();
        assertEquals(DBHelper.DB_VERSION, upgraded.getVersion());
        upgraded.close();
    }

    @Test
    public void launcherShowsSplashThenPreScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 1100 ms of looper time lets the splash's delayed start of the next screen run.
        AppTest.advance(1100);
        PreActivity pre = AppTest.follow(PreActivity.class);
        assertTrue(pre.findViewById(R.id.btn_pull_accountAuth).isShown());
        assertFalse(LibWelneNia.isWorked);
    }

    @Test
    public void preButtonsOpenWeComAndTheAccountScreen() {
        // The account button must hand this same URI, vpn_url included, on to the address screen.
        Uri launch = Uri.parse("connectmini://vpn?vpn_url=x");
        PreActivity pre = Robolectric.buildActivity(PreActivity.class, new Intent(Intent.ACTION_VIEW, launch)).setup().get();
        AppTest.click(pre, R.id.btn_pull_weWork);
        // Each click starts one activity, and getNextStartedActivity takes them in order, so each
        // assertion reads the intent of the click just before it.
        assertEquals("wxwork://jsapi/vpn_result?errcode=", shadowOf(pre).getNextStartedActivity().getDataString());
        AppTest.click(pre, R.id.btn_pull_weWorkLocal);
        assertEquals("wxworklocal://", shadowOf(pre).getNextStartedActivity().getDataString());
        AppTest.click(pre, R.id.btn_pull_accountAuth);
        Intent account = shadowOf(pre).getNextStartedActivity();
        assertEquals(VpnAddrActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(launch, account.getData());
    }

    @Test
    public void backAsksBeforeClosing() {
        PreActivity pre = Robolectric.buildActivity(PreActivity.class).setup().get();
        NotificationManager nm = (NotificationManager) pre.getSystemService(Context.NOTIFICATION_SERVICE);
        pre.onBackPressed();
        AlertDialog box = (AlertDialog) AppTest.latestDialog();
        // The positive button keeps the screen open; the negative one below finishes it and leaves
        // no notification posted.
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(pre.isFinishing());
        pre.onBackPressed();
        box = (AlertDialog) AppTest.latestDialog();
        box.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(pre.isFinishing());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void savedLanguageIsUsed() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so initLocale reads the new value; the file name and key
        // are the ones Language reads.
        app.getSharedPreferences(app.getPackageName() + ".language_db", Context.MODE_PRIVATE)
                .edit().putString("language_key", "zh").commit();
        Language.initLocale(app);
        assertEquals("zh", Language.locale_display.getLanguage());
        assertFalse(Language.isEnglish());
        app.getSharedPreferences(app.getPackageName() + ".language_db", Context.MODE_PRIVATE).edit().clear().commit();
        // With the file cleared no language is stored, and initLocale falls back to the device's
        // default locale.
        Language.initLocale(app);
        assertEquals(Locale.getDefault().getLanguage(), Language.locale_display.getLanguage());
    }
}
