/*
 * A WorkManager worker that starts TaskRunningService as a foreground service and passes on the
 * holderType and taskType integers from its input data. A refused start is logged, and the work
 * reports success either way, so WorkManager does not retry it.
 */
package com.lenovo.leos.cloud.lcp.ui;

import android.app.ForegroundServiceStartNotAllowedException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ForegroundTaskWorker extends Worker {
    private static final String TAG = "ForegroundTaskWorker";

    public ForegroundTaskWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "doWork: -------------");

        try {
            // Missing input keys default to -1, which the service receives unchanged.
            int holderType = getInputData().getInt("holderType", -1);
            int taskType = getInputData().getInt("taskType", -1);
            Intent service = new Intent(getApplicationContext(), TaskRunningService.class);
            service.putExtra("holderType", holderType);
            service.putExtra("taskType", taskType);
            // From Android 12 the platform may throw ForegroundServiceStartNotAllowedException
            // here, which is why doWork requires API level S.
            getApplicationContext().startForegroundService(service);
        } catch (ForegroundServiceStartNotAllowedException e) {
            ExceptionLogger.logException(e); // 使用 ExceptionLogger 记录异常
            Log.w(TAG, "ForegroundTaskWorker startForegroundService failed: " + e.getMessage());
        }

        return Result.success();
    }

}
