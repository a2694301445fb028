package com.lenovo.leos.cloud.lcp.common;

import com.lenovo.leos.cloud.lcp.task.BaseTask;

/**
 * Builds tasks from the given parameters and input.
 */
public interface TaskOperations {
    /**
     * 配置任务的参数
     * @param params 参数内容及任务类型
     * @param input 处理的内容
     *              如果是files，当taskType="back|private_back"或"restore|private_restore"时需配置SyncData对象的集合
     *
     * @return 修改或新建的任务
     */
    BaseTask[] startSync(TaskParams params, Object ...input);
}
