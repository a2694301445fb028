/*
 * Groups three public string constants for task notifications; the class has no behavior of its
 * own.
 */
package com.lenovo.leos.cloud.lcp.ui;

public class TaskNotification {

    public static final String NOTIFICATION_SOURCE_KEY = "com.syteza.filemanager.from";
    public static final String NOTIFICATION_SOURCE = "Task_Notification";
    public static final String NOTIFICATION_TASK_MANAGER_NEED_COMPLETE = "com.syteza.filemanager.task_manager_need_complete";
}
