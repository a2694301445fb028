/*
 * Maps one row of the task_info_v6 table through ActiveAndroid annotations: the owning puid,
 * holder and task types, task id, status, result, group, uuid, and a timestamp that TaskInfoV6Dao
 * filters and orders on. equals matches on puid plus taskId, or on uuid alone. clone copies each
 * column field into a new instance.
 */
package com.lenovo.leos.cloud.lcp.dao.vo;

import com.activeandroid.annotation.Column;

import com.activeandroid.annotation.Table;

import com.syteza.filemanager.utils.persist.DBModel;

@Table(name = "task_info_v6")
public class TaskInfoV6 extends DBModel<TaskInfoV6> {
    @Column(name = "puid")
    public String puid;
    @Column(name = "holder_type")
    public int holderType;
    @Column(name = "task_id")
    public int taskId;
    @Column(name = "track_event")
    public String trackEvent;
    @Column(name = "status")
    public int status;
    @Column(name = "extra")
    public String extra;
    /**
     * Stored under the column name groupid, which differs from the field name, so where-clauses
     * must use groupid.
     */
    @Column(name = "groupid")
    public String group;
    /**
     * Unlike TaskCenterInfoV6.uuid, this column has no unique constraint, so several rows may
     * share a uuid.
     */
    @Column(name = "uuid")
    public String uuid;
    @Column(name = "type")
    public int type;
    @Column(name = "result")
    public int result;
    @Column(name = "timestamp")
    public long timestamp;

    /**
     * Equal when the base class reports equality, when taskId and puid both agree, or when uuid
     * agrees on its own; the taskId and puid check runs first.
     */
    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            return true;
        }
        if (o instanceof TaskInfoV6) {
            if (taskId == ((TaskInfoV6) o).taskId && puid.equals(((TaskInfoV6) o).puid)) {
                return true;
            }
        }
        if (o instanceof TaskInfoV6) {
            if (uuid.equals(((TaskInfoV6) o).uuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new instance without super.clone and copies each column field; the String fields
     * are shared references.
     */
    @Override
    public TaskInfoV6 clone() {
        TaskInfoV6 taskInfoV6 = new TaskInfoV6();
        taskInfoV6.puid = this.puid;
        taskInfoV6.holderType = this.holderType;
        taskInfoV6.taskId = this.taskId;
        taskInfoV6.trackEvent = this.trackEvent;
        taskInfoV6.status = this.status;
        taskInfoV6.extra = this.extra;
        taskInfoV6.group = this.group;
        taskInfoV6.uuid = this.uuid;
        taskInfoV6.type = this.type;
        taskInfoV6.result = this.result;
        taskInfoV6.timestamp = this.timestamp;
        return taskInfoV6;
    }
}
