/*
 * Callbacks for task progress: start, overall item progress, per-item percent, finish, and
 * task-info events, with details in Bundles.
 */
package com.lenovo.leos.cloud.lcp.common;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo;

public interface ProcessListener {

    void onStart(Bundle bundle);
    void onProcess(int currentIndex, Bundle bundle);
    void onSubProcess(int currentIndex, int percent, Bundle bundle);
    void onFinish(Bundle bundle);

    void onTaskEvent(TaskInfo info);
}
