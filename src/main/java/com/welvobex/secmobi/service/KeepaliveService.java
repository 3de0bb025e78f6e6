/*
 * Job run by the scheduler that relaunches VpnAddrActivity, with a "restart" extra set to true,
 * when GlobalApp.isRunning is false. onStartJob does all its work synchronously and returns false,
 * so the job counts as finished on return. onStopJob returns false, so a stopped job is not
 * rescheduled.
 */
package com.welvobex.secmobi.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.secmobi.activity.VpnAddrActivity;
import com.secure.PLog;

public class KeepaliveService extends JobService {
    private static final String LOG ="KeepaliveService";

    @Override
    public boolean onStartJob(JobParameters params) {

        PLog.e("onStartJob");
        if(!GlobalApp.isRunning){
            PLog.e("secmobi has been killed, restart it");
            Intent restart = new Intent(getApplicationContext(), VpnAddrActivity.class);
            restart.putExtra("restart",true);
            // NEW_TASK is needed because the activity is started from a service context, which has
            // no task of its own.
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(restart);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        PLog.e("onStopJob");
        return false;
    }
}
