/*
 * Maps one row of the task_center_info_v6 table through ActiveAndroid annotations, holding a
 * center's type, counters, status, time and flags as plain public fields that TaskCenterInfoV6Dao
 * reads and writes. equals matches rows by uuid and type, and clone builds a field-by-field copy.
 */
package com.lenovo.leos.cloud.lcp.dao.vo;

import com.activeandroid.annotation.Column;
import com.lenovo.leos.cloud.lcp.common.TaskGroup;

import com.activeandroid.annotation.Table;

import com.syteza.filemanager.utils.persist.DBModel;

@Table(name = "task_center_info_v6")
public class TaskCenterInfoV6 extends DBModel<TaskCenterInfoV6> {
    @Column(name = "type")
    public int type;
    /**
     * Declared unique with REPLACE on conflict, so saving a row whose uuid already exists
     * overwrites the stored row instead of failing.
     */
    @Column(name = "uuid", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String uuid;
    @Column(name = "is_auto")
    public int isAuto;
    @Column(name = "status")
    public int status;
    @Column(name = "task_count")
    public int taskCount;
    @Column(name = "success_count")
    public int successCount;
    @Column(name = "failed_count")
    public int failedCount;
    @Column(name="extra")
    public String extra;
    @Column(name="type_ops")
    public int typeOpsState;
    @Column(name="time")
    public long time;
    @Column(name="group_info")
    public String groupInfo;
    @Column(name="network_env")
    public int networkEnv;
    @Column(name="user_pause")
    public int isUserPause;
    public TaskGroup group;

    /**
     * Equal when the base class reports equality, or when the other object is a TaskCenterInfoV6
     * with the same uuid and the same type.
     */
    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            return true;
        }
        if (o instanceof TaskCenterInfoV6) {
            return uuid.equals(((TaskCenterInfoV6) o).uuid) && type == ((TaskCenterInfoV6) o).type;
        }
        return false;
    }

    /**
     * Builds a new instance rather than calling super.clone and copies each column field; the
     * String fields are shared references.
     */
    @Override
    public TaskCenterInfoV6 clone() {
        TaskCenterInfoV6 ret = new TaskCenterInfoV6();
        ret.type = this.type;
        ret.uuid = this.uuid;
        ret.isAuto = this.isAuto;
        ret.status = this.status;
        ret.taskCount = this.taskCount;
        ret.successCount = this.successCount;
        ret.failedCount = this.failedCount;
        ret.extra = this.extra;
        ret.typeOpsState = this.typeOpsState;
        ret.time = this.time;
        ret.groupInfo = this.groupInfo;
        ret.networkEnv = this.networkEnv;
        ret.isUserPause = this.isUserPause;
        return ret;
    }
}
