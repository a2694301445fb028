/*
 * Wraps a CustomDBHelper for TaskCenterInfoV6 rows, turning each call into a where-clause with ?
 * placeholders and a matching argument array. Every method except save catches exceptions from the
 * helper and logs them. After such a failure the deletes simply return, the list queries fall back
 * to an empty list and the single-row query returns null. Only save reports its outcome, as a
 * boolean.
 */
package com.lenovo.leos.cloud.lcp.dao.vo;

import com.syteza.filemanager.utils.AppLogger;

import com.syteza.filemanager.utils.persist.CustomDBHelper;

import java.util.Collections;
import java.util.List;

public class TaskCenterInfoV6Dao {
    private static final String TAG = "TaskCenterInfoV6Dao";
    private CustomDBHelper<TaskCenterInfoV6> customDBHelper = new CustomDBHelper<TaskCenterInfoV6>(TaskCenterInfoV6.class);

    public boolean save(List<TaskCenterInfoV6> centerInfoV6s) {
        // A null or empty list returns true without touching the database; otherwise the result is
        // true only when the helper's save returns 0.
        return !(centerInfoV6s != null && !centerInfoV6s.isEmpty()) || (customDBHelper.save(centerInfoV6s) == 0);
    }

    public void deleteAll() {
        try {
            customDBHelper.deleteAll();
        } catch (Exception e) {
            AppLogger.warnAgain(TAG, e.toString());
        }
    }

    public void deleteByHolderType(int type) {
        try {
            customDBHelper.deleteBy("type = ?", new Object[]{
                    type
            });
        } catch (Exception e) {
            AppLogger.warnAgain(TAG, e.toString());
        }
    }

    public List<TaskCenterInfoV6> queryAll() {
        List<TaskCenterInfoV6> ret = null;
        try {
            // The always-true condition 1 = 1 with no arguments selects every row.
            ret = customDBHelper.queryBy("1 = 1", new Object[]{

            });
        } catch (Exception e) {
            AppLogger.error(TAG, e.toString());
        }
        if (ret == null) {
            ret = Collections.emptyList();
        }
        return ret;
    }

    public List<TaskCenterInfoV6> queryByHolderType(int type) {
        List<TaskCenterInfoV6> ret = null;
        try {
            ret = customDBHelper.queryBy("type = ?", new Object[]{
                    type
            });
        } catch (Exception e) {
            AppLogger.error(TAG, e.toString());
        }
        if (ret == null) {
            ret = Collections.emptyList();
        }
        return ret;
    }

    public List<TaskCenterInfoV6> queryByHolderType(int type, int limit) {
        List<TaskCenterInfoV6> ret = null;
        try {
            // Excludes rows whose status equals 4 and passes 0 and limit to the helper after the
            // arguments.
            ret = customDBHelper.queryBy("type = ? and status != ?", new Object[]{
                    type, 4
            }, 0, limit);
        } catch (Exception e) {
            AppLogger.error(TAG, e.toString());
        }
        if (ret == null) {
            ret = Collections.emptyList();
        }
        return ret;
    }

    public List<TaskCenterInfoV6> queryByHolderType(Integer[] types, int limit) {
        List<TaskCenterInfoV6> ret = null;
        try {
            // A null or empty array skips the query entirely, so the method returns an empty list.
            if (types != null && types.length > 0) {
                StringBuilder condition = new StringBuilder();
                Object[] args = new Object[types.length];
                // Adds one placeholder clause per type and binds the types in order: for types {1,
                // 2} the first pass sets the condition to type = ?, the second appends an or type
                // = ? clause, and args becomes {1, 2}.
                for (int i = 0; i < types.length; i++) {
                    if (condition.length() <= 0) {
                        condition = new StringBuilder("type = ?");
                    } else {
                        condition.append("or type = ?");
                    }
                    args[i] = types[i];
                }
                // Passes time desc as the ordering, so the newest rows come first, with limit as
                // the final argument.
                ret = customDBHelper.queryBy(condition.toString(), args, "time desc", limit);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, e.toString());
        }
        if (ret == null) {
            ret = Collections.emptyList();
        }
        return ret;
    }

    /**
     * Returns every row that matches both type and uuid as a list; because the uuid column is
     * unique, the list holds at most one row.
     */
    public List<TaskCenterInfoV6> queryByHolderTypeAndUUID(int type, String uuid) {
        List<TaskCenterInfoV6> ret = null;
        try {
            ret = customDBHelper.queryBy("type = ? and uuid = ?", new Object[]{
                    type, uuid
            });
        } catch (Exception e) {
            AppLogger.error(TAG, e.toString());
        }
        if (ret == null) {
            ret = Collections.emptyList();
        }
        return ret;
    }

    /**
     * Uses the same filter as queryByHolderTypeAndUUID but asks the helper for a single row,
     * passing false through, and returns null if the helper throws.
     */
    public TaskCenterInfoV6 queryByHolderType(int type, String uuid) {
        TaskCenterInfoV6 ret = null;
        try {
            ret = customDBHelper.querySingleBy("type = ? and uuid = ?", new Object[]{
                    type, uuid
            }, false);
        } catch (Exception e) {
            AppLogger.error(TAG, e.toString());
        }
        return ret;
    }

}
