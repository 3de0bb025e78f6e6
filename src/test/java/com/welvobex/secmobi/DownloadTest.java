/*
 * Robolectric tests of the download list: a file from the test gateway is added through
 * SPDownloadManager and its row is tracked in DownloadDB until it finishes. They check the saved
 * size, the notification, its channel and its tap target, opening the file through the file
 * provider, pausing and resuming with the row's control, and deletion with or without the file.
 * Robolectric does not run started services by itself, so the helpers run them while they poll.
 */
package com.welvobex.secmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.secure.sportal.service.SPIntentService;
import com.welvobex.secmobi.download.DownItem;
import com.welvobex.secmobi.download.DownloadDB;
import com.welvobex.secmobi.download.SPDownloadManager;
import com.welvobex.secmobi.download.UserDownListActivity;
import com.welvobex.sslvpn.R;
import com.welvobex.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

public class DownloadTest extends AppTest {
    /**
     * Bytes in the file the test gateway serves as manual.pdf; a finished download must be exactly
     * this long.
     */
    private static final int SIZE = 300000;

    /** The host's part: services the app starts are run, as the system runs them. */
    private static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every queued start intent but runs only those for SPIntentService; others are
        // dropped. startCommand(0, 1) passes flags 0 and start id 1.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (SPIntentService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(SPIntentService.class, i).create().startCommand(0, 1);
            }
        }
    }

    /** A fresh process has no download worker: let one left by an earlier test finish first. */
    @org.junit.Before
    public void noWorkerLeft() throws Exception {
        // _instance is private, so reflection reads it; terminal() asks the worker to stop, and
        // the wait ends once the field is null, so no worker carries state into the next test.
        java.lang.reflect.Field worker = com.welvobex.secmobi.download.SPDownloadWorker.class.getDeclaredField("_instance");
        worker.setAccessible(true);
        com.welvobex.secmobi.download.SPDownloadWorker.terminal();
        waitUntil("no download worker", () -> {
            try {
                return worker.get(null) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private UserDownListActivity addDownload() {
        UserDownListActivity list = Robolectric.buildActivity(UserDownListActivity.class).setup().get();
        SPDownloadManager.add(list, "https://127.0.0.1:" + gateway.getPort() + "/download/files/manual.pdf", true, null);
        waitUntil("task added", () -> {
            runStartedServices();
            // "1=1" matches every row; the task counts as added once any row exists, and services
            // are run on each poll so the add can happen.
            return !new DownloadDB(list).queryAll("1=1").isEmpty();
        });
        return list;
    }

    /** The one download row. */
    private static DownItem row(UserDownListActivity list) {
        // Assumes the single task from addDownload; get(0) throws IndexOutOfBoundsException on an
        // empty table.
        return new DownloadDB(list).queryAll("1=1").get(0);
    }

    private static DownItem waitFinished(UserDownListActivity list) {
        waitUntil("download finished", () -> {
            runStartedServices();
            return row(list).downstat == DownItem.STAT_OK;
        });
        return row(list);
    }

    /** The pause/resume control of the row on screen, where a user taps it: within the screen. */
    private static View shownControl(ListView rows) {
        waitUntil("row laid out", () -> rows.getChildCount() == 1);
        View control = rows.getChildAt(0).findViewById(R.id.img_control);
        int[] at = new int[2];
        control.getLocationOnScreen(at);
        // The control must have width and end within the root view's width, so it sits where a
        // user could tap it; a control pushed off screen fails here.
        assertTrue(control.getWidth() > 0 && at[0] + control.getWidth() <= rows.getRootView().getWidth());
        return control;
    }

    @Test
    public void addedDownloadIsFetchedAndOpens() {
        UserDownListActivity list = addDownload();
        DownItem done = waitFinished(list);
        assertEquals(SIZE, new File(done.path_local).length());
        android.app.NotificationManager nm = (android.app.NotificationManager) list.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        waitUntil("notification", () -> shadowOf(nm).getNotification(121) != null);
        // On Android 8 and later a notification must name a channel that exists; the lookup
        // returns null if the channel was never created.
        assertNotNull(nm.getNotificationChannel(shadowOf(nm).getNotification(121).getChannelId()));
        assertFalse(new Intent().putExtra("item", done).hasFileDescriptors()); // passes between screens
        // Tapping the notification must lead back to the download list.
        Intent back = shadowOf(shadowOf(nm).getNotification(121).contentIntent).getSavedIntent();
        assertEquals(UserDownListActivity.class.getName(), back.getComponent().getClassName());
        ListView rows = list.findViewById(R.id.user_download_list);
        waitUntil("row shown", () -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Opening goes through the app's FileProvider authority, as a content URI rather than a
        // file path.
        assertEquals("com.welvobex.connectmini.fileProvider", open.getData().getAuthority());
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        // Slows the test gateway's transfer so the pause lands midway; the value is set back to 0
        // before resuming.
        gateway.data().put("download_rate", 100000);
        UserDownListActivity list = addDownload();
        ListView rows = list.findViewById(R.id.user_download_list);
        waitUntil("downloading", () -> {
            runStartedServices();
            DownItem r = row(list);
            // Pausing needs a running task with bytes already on disk, or the partial-length
            // checks below would see 0.
            return rows.getAdapter().getCount() == 1 && r.downstat == DownItem.STAT_DOWN
                    && r.path_local != null && new File(r.path_local).length() > 0;
        });
        shownControl(rows).performClick();
        Thread.sleep(500); // the task may stop between two reads, before the list hears of the pause
        waitUntil("paused", () -> row(list).downstat == DownItem.STAT_PAUSE);
        Thread.sleep(500);
        long kept = new File(row(list).path_local).length();
        // The kept file must be partial, and unchanged half a second later, which shows the
        // transfer really stopped; resuming must then end at exactly SIZE bytes.
        assertTrue(kept > 0 && kept < SIZE);
        Thread.sleep(500);
        assertEquals(kept, new File(row(list).path_local).length());
        gateway.data().put("download_rate", 0);
        shownControl(rows).performClick();
        DownItem done = waitFinished(list);
        assertEquals(SIZE, new File(done.path_local).length());
    }

    @Test
    public void deleteAsksWhetherToRemoveTheFile() {
        UserDownListActivity list = addDownload();
        DownItem done = waitFinished(list);
        ListView rows = list.findViewById(R.id.user_download_list);
        waitUntil("row shown", () -> rows.getAdapter().getCount() == 1);
        // A fresh row view from the adapter, so its delete button can be clicked without waiting
        // for layout.
        View item = rows.getAdapter().getView(0, null, rows);
        item.findViewById(R.id.delete).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 取消
        ShadowLooper.idleMainLooper();
        // Cancelling must leave the row in place.
        assertEquals(1, new DownloadDB(list).queryAll("1=1").size());
        item.findViewById(R.id.delete).performClick();
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 是: the file too
        ShadowLooper.idleMainLooper();
        // The row is removed asynchronously, so it is polled; the answer chosen also deletes the
        // file on disk.
        waitUntil("row gone", () -> new DownloadDB(list).queryAll("1=1").isEmpty());
        assertFalse(new File(done.path_local).exists());
    }
}
