/*
 * Wraps a CustomDBHelper for TaskInfoV6 rows, translating each task query, count or delete into a
 * where-clause with ? placeholders and a matching argument array; most clauses are scoped by
 * holder_type and puid. Query failures are logged and turn into an empty list, null or a count of
 * 0. deleteAll, deleteByHolderType and deleteByTaskId log failures and swallow them, while
 * deleteSuccessByHolderType and deleteTask log and then rethrow. Several filters hard-code status
 * 4 and result 0, and time windows run back a number of days from System.currentTimeMillis().
 */
package com.lenovo.leos.cloud.lcp.dao.vo;

import android.text.TextUtils;

import com.syteza.filemanager.utils.AppLogger;

import com.syteza.filemanager.utils.persist.CustomDBHelper;

import java.util.Collections;
import java.util.List;

public class TaskInfoV6Dao {
    private static final String TAG = "TaskInfoV6Dao";
    private CustomDBHelper<TaskInfoV6> customDBHelper = new CustomDBHelper<TaskInfoV6>(TaskInfoV6.class);

    /**
     * A null or empty list counts as success without touching the database; otherwise success
     * means the helper's save returned 0.
     */
    public boolean save(List<TaskInfoV6> list) {
        if (list == null || list.isEmpty()) {
            return true;
        }
        return customDBHelper.save(list) == 0;
    }

    public void deleteAll() {
        try {
            customDBHelper.deleteAll();
        } catch (Exception e) {
            AppLogger.warnAgain(TAG, "deleteAll "+e);
        }
    }

    /**
     * Removes every row for this holder type and puid, whatever its task type or status.
     */
    public void deleteByHolderType(int type, String puid) {
        try {
            customDBHelper.deleteBy("holder_type = ? and puid = ?", new Object[]{
                    type, puid
            });
        } catch (Exception e) {
            AppLogger.warnAgain(TAG, "deleteByHolderType" + e.toString());
        }
    }

    /**
     * Deletes rows with status 4 and result 0 for the given holder type and task type; a null puid
     * drops the puid filter, so matching rows of every puid are removed.
     */
    public void deleteSuccessByHolderType(int type, int taskStatus, String puid) {
        try {
            if (puid != null) {
                customDBHelper.deleteBy("holder_type = ? and type = ? and puid = ? and status = ? and result = ?", new Object[]{
                        type, taskStatus, puid, 4, 0
                });
            } else {
                customDBHelper.deleteBy("holder_type = ? and type = ? and status = ? and result = ?", new Object[]{
                        type, taskStatus, 4, 0
                });
            }
        } catch (Exception e) {
            AppLogger.warnAgain(TAG, "deleteByHolderType" + e.toString());
            // Unlike deleteAll, deleteByHolderType and deleteByTaskId, this rethrows after
            // logging, so callers see the failure; only unchecked exceptions can reach this point,
            // which is why the method needs no throws clause.
            throw e;
        }
    }

    public void deleteByTaskId(int type, String puid, int taskId) {
        try {
            customDBHelper.deleteBy("holder_type = ? and puid = ? and task_id = ?", new Object[]{
                    type, puid, taskId
            });
        } catch (Exception e) {
            AppLogger.warnAgain(TAG, "deleteByTaskId" + e.toString());
        }
    }

    public void deleteTask(int type, int taskType, String puid, int taskId) {
        try {
            // A null puid widens the delete to every puid with this holder type, task type and
            // task id.
            if (puid == null) {
                customDBHelper.deleteBy("holder_type = ? and type = ? and task_id = ?", new Object[]{
                        type, taskType, taskId
                });
            } else {
                customDBHelper.deleteBy("holder_type = ? and type = ? and puid = ? and task_id = ?", new Object[]{
                        type, taskType, puid, taskId
                });
            }
        } catch (Exception e) {
            AppLogger.warnAgain(TAG, "deleteByTaskId" + e.toString());
            // Rethrown after logging, as in deleteSuccessByHolderType.
            throw e;
        }
    }

    public List<TaskInfoV6> queryAll() {
        List<TaskInfoV6> ret = null;
        try {
            ret = customDBHelper.queryBy("1 = 1", new Object[]{

            });
        } catch (Exception e) {
            AppLogger.error(TAG, "queryAll" + e.toString());
        }
        if (ret == null) {
            return Collections.emptyList();
        }
        return ret;
    }

    /**
     * Chooses the status filter by the length of statuses: two entries give an exclusive range,
     * one entry an exact match, and null or any other length no status filter at all. All three
     * branches order by timestamp, newest first. For example, statuses {1, 5} returns only rows
     * with status 2, 3 or 4.
     */
    public List<TaskInfoV6> queryByHolderType(int type, String puid, int[] statuses) {
        List<TaskInfoV6> ret = null;
        try {
            if (statuses != null && statuses.length == 2) {
                ret = customDBHelper.queryBy("holder_type = ? and puid = ? and status > ? and status < ?", new Object[]{type, puid, statuses[0], statuses[1]}, "timestamp desc");
            } else if (statuses != null && statuses.length == 1) {
                ret = customDBHelper.queryBy("holder_type = ? and puid = ? and status = ?", new Object[]{type, puid, statuses[0]}, "timestamp desc");
            } else {
                ret = customDBHelper.queryBy("holder_type = ? and puid = ?", new Object[]{
                        type, puid
                }, "timestamp desc");
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "syncRestoreInterruptTask " + e);
        }
        if (ret == null) {
            return Collections.emptyList();
        }
        return ret;
    }

    /**
     * Looks up one task by holder type, puid and task id, passing false through to querySingleBy,
     * and returns null if the helper throws.
     */
    public TaskInfoV6 queryByHolderType(int holder_type, String puid, int task_id) {
        TaskInfoV6 ret = null;
        try {
            ret = customDBHelper.querySingleBy("holder_type = ? and puid = ? and task_id = ?", new Object[]{
                    holder_type, puid, task_id
            }, false);
        } catch (Exception e) {
            AppLogger.error(TAG, "syncRestoreInterruptTask " + e);
        }
        return ret;
    }

    public List<TaskInfoV6> queryCacheCompleteTasks(int taskType, int holderType, String puid, int days) {
        List<TaskInfoV6> ret = null;
        try {
            long curTime = System.currentTimeMillis();
            // With days = 7 the window is 7 × 86,400,000 = 604,800,000 ms, so only rows stamped
            // within the last week pass the timestamp >= time check.
            long cacheTime = days * 24 * 60 * 60 * 1000L;
            long time = curTime - cacheTime;
            // A null puid keeps rows whose puid is not null; otherwise rows of the given puid are
            // excluded with puid != ?. Both branches also require status 4 and result 0 and order
            // newest first.
            if (puid == null) {
                ret = customDBHelper.queryBy("holder_type = ? and type = ? and puid not null and " +
                                "status = ? and result = ? and timestamp >= ?",
                        new Object[]{
                                taskType, holderType, 4,
                                0, time
                        }, "timestamp desc");
            } else {
                ret = customDBHelper.queryBy("holder_type = ? and type = ? and puid != ? and " +
                                "status = ? and result = ? and timestamp >= ?",
                        new Object[]{
                                taskType, holderType, puid, 4,
                                0, time
                        }, "timestamp desc");
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "queryCacheCompleteTasks " + e);
        }
        if (ret == null) {
            return Collections.emptyList();
        }
        return ret;
    }

    //增加支持分页查询
    public List<TaskInfoV6> queryPendingByHolderType(int type, int pending_status, String puid, int limit) {
        List<TaskInfoV6> ret = null;
        try {
            // Matches rows whose status equals pending_status for this holder type and puid,
            // passing 0 and limit to the helper after the arguments.
            ret = customDBHelper.queryBy("holder_type = ? and status = ? and puid = ?", new Object[]{
                    type, pending_status, puid
            }, 0, limit);
        } catch (Exception e) {
            AppLogger.error(TAG, e.toString());
        }
        if (ret == null) {
            return Collections.emptyList();
        }
        return ret;
    }

    /**
     * Returns rows with status 4 whose result is anything other than 0, for this holder type and
     * puid.
     */
    public List<TaskInfoV6> queryFailTaskByHolderType(int type, String puid) {
        List<TaskInfoV6> ret = null;
        try {
            ret = customDBHelper.queryBy("holder_type = ? and puid = ? and result != ? and status = ?", new Object[]{
                    type, puid, 0, 4
            });
        } catch (Exception e) {
            AppLogger.error(TAG, "queryFailTaskByHolderType" + e.toString());
        }

        if (ret == null) {
            return Collections.emptyList();
        }
        return ret;
    }

    /**
     * Counts every row for the three keys regardless of status, and returns 0 if the helper
     * throws.
     */
    public int queryCount(int taskType, int holderType, String puid) {
        try {
            return customDBHelper.queryCount("holder_type = ? and type = ? and puid = ?", new Object[]{
                    taskType, holderType, puid
            });
        } catch (Exception e) {
            AppLogger.error(TAG, "queryCount1" + e.toString());
        }
        return 0;
    }

    /**
     * Adds an exact status match to the previous count; it also returns 0 on failure, so an error
     * looks the same as no matching rows.
     */
    public int queryCount(int taskType, int holderType, int status, String puid) {
        try {
            return customDBHelper.queryCount("holder_type = ? and type = ? and status = ? and puid = ?", new Object[]{
                    taskType, holderType, status, puid
            });
        } catch (Exception e) {
            AppLogger.error(TAG, "queryCount" + e.toString());
        }
        return 0;
    }

    /**
     * Counts rows for the holder type and puid, optionally narrowed to a set of uuids; a null or
     * empty array drops the uuid filter and counts all rows for the pair.
     */
    public int queryTaskCountByUUID(int type, String puid, String[] uuids) {
        try {
            StringBuilder limit = new StringBuilder();
            Object[] args;
            if (uuids != null && uuids.length > 0) {
                limit.append("and uuid in (");
                // Reserves two slots ahead of the uuids for type and puid, matching the first two
                // placeholders of the base condition.
                args = new Object[uuids.length + 2];
                args[0] = type;
                args[1] = puid;

                for (int i = 0; i < uuids.length; i++) {
                    limit.append("?");
                    limit.append(",");
                    args[i + 2] = uuids[i];
                }

                // For uuids {a, b} the loop builds and uuid in (?,?, and the trailing comma is
                // then replaced by ), giving and uuid in (?,?) with args {type, puid, a, b}.
                limit.replace(limit.lastIndexOf(","), limit.length(), ")");
            } else {
                args = new Object[]{
                        type, puid
                };
            }

            AppLogger.debug("queryTaskCountByUUID", limit.toString());
            // Despite its name, limit holds the extra uuid clause, not a row limit; it starts with
            // and, so it can follow the trailing space of the base condition.
            return customDBHelper.queryCount("holder_type = ? and puid = ? " + limit.toString(), args);
        } catch (Exception e) {
            AppLogger.error(TAG, "queryTaskCountByUUID" + e.toString());
        }
        return 0;
    }

    public int queryTaskCountByUUID(int type, String puid, String uuid) {
        try {
            return customDBHelper.queryCount("holder_type = ? and uuid = ? and puid = ?", new Object[]{
                    type, uuid, puid
            });
        } catch (Exception e) {
            AppLogger.error(TAG, "queryTaskCountByUUID" + e.toString());
        }
        return 0;
    }

    /**
     * Counts rows with the given status whose result differs from the result argument;
     * queryTaskCountByStatusIncludeResult below is the same query with an equal result instead.
     */
    public int queryTaskCountByStatusExcludeResult(int type, String puid, int status, int result) {
        try {
            return customDBHelper.queryCount("holder_type = ? and status = ? and result != ? and puid = ?", new Object[]{
                    type, status, result, puid
            });
        } catch (Exception e) {
            AppLogger.error(TAG, "queryTaskCountByStatusExcludeResult" + e.toString());
        }
        return 0;
    }

    public int queryTaskCountByStatusIncludeResult(int type, String puid, int status, int result) {
        try {
            return customDBHelper.queryCount("holder_type = ? and status = ? and result = ? and puid = ?", new Object[]{
                    type, status, result, puid
            });
        } catch (Exception e) {
            AppLogger.error(TAG, "queryTaskCountByStatusIncludeResult" + e.toString());
        }
        return 0;
    }

    /**
     * Filters on all four keys by exact match with no ordering; on failure it prints the stack
     * trace as well as logging.
     */
    public List<TaskInfoV6> queryByTaskType(int type, String puid, int taskType, int status) {
        List<TaskInfoV6> ret = null;
        try {
            ret = customDBHelper.queryBy("holder_type = ? and puid = ? and type = ? and status = ?", new Object[]{
                    type, puid, taskType, status
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(TAG, "queryByTaskType " + e);
        }
        if (ret == null) {
            return Collections.emptyList();
        }
        return ret;
    }

    public List<TaskInfoV6> queryPendingByHolderTypeAndTaskType(int holderType, int taskType, int holderStatus, String puid, int limit) {
        List<TaskInfoV6> ret = null;
        try {
            // Returns one task type's rows; holderStatus is matched against the status column, and
            // 0 and limit are passed to the helper after the arguments.
            ret = customDBHelper.queryBy("holder_type = ? and status = ? and puid = ? and type =?", new Object[]{holderType, holderStatus, puid, taskType}, 0, limit);
        } catch (Exception e) {
            AppLogger.error(TAG, "queryPendingByHolderTypeAndTaskType" + e.toString());
        }
        if (ret == null) {
            return Collections.emptyList();
        }
        return ret;
    }

    public List<TaskInfoV6> queryPendingByHolderTypeExcludeTaskType(int holderType, int excludeType, int holderStatus, String puid, int limit) {
        List<TaskInfoV6> ret = null;
        try {
            // Same as queryPendingByHolderTypeAndTaskType, but keeps every task type except
            // excludeType.
            ret = customDBHelper.queryBy("holder_type = ? and status = ? and puid = ? and type !=?", new Object[]{holderType, holderStatus, puid, excludeType}, 0, limit);
        } catch (Exception e) {
            AppLogger.error(TAG, "queryPendingByHolderTypeExcludeTaskType" + e.toString());
        }
        if (ret == null) {
            return Collections.emptyList();
        }
        return ret;
    }

    public List<TaskInfoV6> queryFailTaskByHolderTypeAndTaskType(int holderType, int taskType, String puid, int cacheDays) {
        List<TaskInfoV6> ret = null;
        try {
            // An empty or null puid with a positive cacheDays searches every puid, but only rows
            // stamped within the last cacheDays days. Otherwise puid is matched exactly and no
            // time window applies, so a cacheDays of 0 or less ignores time. Both branches require
            // a result other than 0 and status 4.
            if (TextUtils.isEmpty(puid) && cacheDays > 0) {
                long curTime = System.currentTimeMillis();
                // With cacheDays = 3 the window reaches 259,200,000 ms back from now.
                long cacheTime = cacheDays * 24 * 60 * 60 * 1000L;
                long time = curTime - cacheTime;
                ret = customDBHelper.queryBy("holder_type = ? and type = ? and result != ? and status = ? and timestamp >= ?", new Object[]{holderType, taskType, 0, 4, time});

            } else {
                ret = customDBHelper.queryBy("holder_type = ? and puid = ? and type = ? and result != ? and status = ?", new Object[]{
                        holderType, puid, taskType, 0, 4
                });
            }

        } catch (Exception e) {
            AppLogger.error(TAG, "queryFailTaskByHolderTypeAndTaskType" + e.toString());
        }
        if (ret == null) {
            return Collections.emptyList();
        }
        return ret;
    }

}
