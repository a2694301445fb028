/*
 * Lets a caller pass a new network-environment code to a task.
 */
package com.lenovo.leos.cloud.lcp.task;

/**
 * 用于设置任务的网络环境
 */
public interface PreTask{

    void setNetworkEnv(int newNetEnv);

}
