/*
 * Keeps one task holder per task key in static maps and passes each holder's events on to
 * listeners registered for a type, or for a type and task type. startSync and restoreCenter create
 * or reuse a holder through getHolderInstance. The other static methods look a holder up by
 * params.keyInMap() and pass pause, resume, cancel, counts and status queries to it. Each new
 * holder gets an AgentProcessListener for its key, which reads listenerMap at event time, so
 * listeners can come and go without touching holders. Holder lookups take mutex, and the holder's
 * own method runs after the lock is released.
 */
package com.lenovo.leos.cloud.lcp;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.ProcessListener;
import com.lenovo.leos.cloud.lcp.common.TaskGroup;
import com.lenovo.leos.cloud.lcp.common.TaskParams;
import com.lenovo.leos.cloud.lcp.dao.PersistentCenter;
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.syteza.filemanager.utils.AppLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("WeakerAccess")
public class TaskCenterManager {

    /**
     * Bridge registered on each holder created by getHolderInstance. It looks up listenerMap on
     * every event instead of holding its own list, so later registerListener and
     * unRegisterListener calls take effect for holders that already exist.
     */
    static class AgentProcessListener implements ProcessListener {
        /**
         * The holder's params.keyInMap() value, used both for the exact listener list and for the
         * type prefix before the first "&".
         */
        String key;

        AgentProcessListener(String key) {
            this.key = key;
        }

        @Override
        public void onFinish(Bundle result) {
            List<ProcessListener> listeners = listenerMap.get(key);
            if(listeners!=null) {
            	for(ProcessListener listener : listeners){
            		listener.onFinish(result);
            	}
            }
            //also notify listeners registered for the whole type
            if(key.contains("&")){
            	// For key "A&B" the split gives ["A", "B"], so listeners under "A" hear the event
            	// after those under "A&B". The length check covers a key made only of "&", whose
            	// split drops every empty piece and yields an empty array.
            	String[] keyStr = key.split("&");
            	if(keyStr.length>0&&!key.equals(keyStr[0])){
            		listeners = listenerMap.get(keyStr[0]);
	                if(listeners!=null) {
	                	for(ProcessListener listener : listeners){
	                		listener.onFinish(result);
	                	}
	                }
            	}
            } 
        }

        /**
         * Same two-stage delivery as onFinish: the exact key first, then the type prefix.
         */
        @Override
        public void onProcess(int process, Bundle result) {
            List<ProcessListener> listeners = listenerMap.get(key);
            if(listeners!=null) {
            	for(ProcessListener listener : listeners){
            		listener.onProcess(process, result);
            	}
            }
            //also notify listeners registered for the whole type
            if(key.contains("&")){
            	String[] keyStr = key.split("&");
            	if(keyStr.length>0&&!key.equals(keyStr[0])){
            		listeners = listenerMap.get(keyStr[0]);
	                if(listeners!=null) {
	                	for(ProcessListener listener : listeners){
	                		listener.onProcess(process, result);
	                	}
	                }
            	}
            }
        }

        /**
         * Same two-stage delivery as onFinish.
         */
        @Override
        public void onStart(Bundle result) {
            List<ProcessListener> listeners = listenerMap.get(key);
            if(listeners!=null) {
            	for(ProcessListener listener : listeners){
            		listener.onStart(result);
            	}
            }
            //also notify listeners registered for the whole type
            if(key.contains("&")){
            	String[] keyStr = key.split("&");
            	if(keyStr.length>0&&!key.equals(keyStr[0])){
            		listeners = listenerMap.get(keyStr[0]);
	                if(listeners!=null) {
	                	for(ProcessListener listener : listeners){
	                		listener.onStart(result);
	                	}
	                }
            	}
            }
        }

        /**
         * Same two-stage delivery as onFinish, passing the sub-task index along.
         */
        @Override
        public void onSubProcess(int subIndex, int process, Bundle result) {
            List<ProcessListener> listeners = listenerMap.get(key);
            if(listeners!=null) {
            	for(ProcessListener listener : listeners){
            		listener.onSubProcess(subIndex, process, result);
            	}
            }
            //also notify listeners registered for the whole type
            if(key.contains("&")){
            	String[] keyStr = key.split("&");
            	if(keyStr.length>0&&!key.equals(keyStr[0])){
            		listeners = listenerMap.get(keyStr[0]);
	                if(listeners!=null) {
	                	for(ProcessListener listener : listeners){
	                		listener.onSubProcess(subIndex, process, result);
	                	}
	                }
            	}
            }
        }

        /**
         * Same two-stage delivery as onFinish, passing the task info along.
         */
        @Override
        public void onTaskEvent(TaskInfo info) {
            List<ProcessListener> listeners = listenerMap.get(key);
            if(listeners!=null) {
            	for(ProcessListener listener : listeners){
            		listener.onTaskEvent(info);
            	}
            }
            //also notify listeners registered for the whole type
            if(key.contains("&")){
            	String[] keyStr = key.split("&");
            	if(keyStr.length>0&&!key.equals(keyStr[0])){
            		listeners = listenerMap.get(keyStr[0]);
	                if(listeners!=null) {
	                	for(ProcessListener listener : listeners){
	                		listener.onTaskEvent(info);
	                	}
	                }
            	}
            }
        }
    }

    private static final String TAG = "TaskCenterManager";

    /**
     * Guards reads and the check-then-replace in getHolderInstance, so two callers can't both
     * install a new holder for one key.
     */
    private static final Object mutex = new Object();

    /**
     * Holders keyed by params.keyInMap(). An entry is replaced only when getHolderInstance finds
     * the stored holder not running, and nothing here removes entries.
     */
    private static Map<String, TaskHolder> taskHolderMap = Collections.synchronizedMap(new HashMap<String, TaskHolder>());

    /**
     * Listener lists keyed by type name, or by "type&taskType" when a task type is set.
     * CopyOnWriteArrayList lets the agent iterate while listeners are added or removed on other
     * threads.
     */
    private static Map<String, CopyOnWriteArrayList<ProcessListener>> listenerMap = Collections
            .synchronizedMap(new HashMap<String, CopyOnWriteArrayList<ProcessListener>>());

    /**
     * Returns 2 when no holder is registered for the key; otherwise returns whatever the holder's
     * cancelTask gives for taskID.
     */
    public static int cancelTask(TaskParams params, int taskID) {
        TaskHolder holder;
        // Only the map read is locked. The holder call below runs outside mutex, so a slow holder
        // doesn't block lookups for other keys.
        synchronized (mutex) {
            holder = taskHolderMap.get(params.keyInMap());
        }
        return holder == null ? 2 : holder.cancelTask(taskID);
    }

    public static void clearTasks(TaskParams params) {
        TaskHolder holder;
        synchronized (mutex) {
            holder = taskHolderMap.get(params.keyInMap());
        }
        if (holder != null) {
            holder.clearTask();
        }
    }

    public static void forceContinue(TaskParams params) {
        TaskHolder holder;
        synchronized (mutex) {
            holder = taskHolderMap.get(params.keyInMap());
        }
        if (holder != null) {
            holder.forceContinue();
        }
    }

    /**
     * Returns the registered holder whether or not it is running. The cast means every holder
     * stored in the map must also implement PersistentCenter.
     */
    public static PersistentCenter getCenterInstance(TaskParams params) {
        TaskHolder holder;
        synchronized (mutex) {
            holder = taskHolderMap.get(params.keyInMap());
        }
        return holder != null ? (PersistentCenter) holder : null;
    }

    /**
     * With no task type set, sums the counts of every task type's holder. With a task type set,
     * returns that holder's own count, or null when none exists.
     */
    public static TaskGroup.Count getCount(TaskParams params) {
        if (params.getTaskType() == null) {
            int total = 0, success = 0, failed = 0;
            TaskHolder.TaskType[] types = TaskHolder.TaskType.values();
            for (TaskHolder.TaskType type : types) {
                TaskHolder holder;
                // Builds each per-type key by hand in the "type&taskType" form, because params
                // itself has no task type here.
                String key = String.format("%s&%s", params.type().name(), type.name());
                synchronized (mutex) {
                    holder = taskHolderMap.get(key);
                }
                if (holder != null) {
                    TaskGroup.Count count = holder.getCount();
                    // Example: holders counting (3, 2, 1) and (4, 4, 0) give a total of 7, 6
                    // successes and 1 failure.
                    total += count.getTotal();
                    success += count.getSuccess();
                    failed += count.getFailed();
                }
            }
            // When no holder exists this is a Count of zeros, never null, unlike the branch below.
            return new TaskGroup.Count(total, success, failed);
        } else {
            TaskHolder holder;
            synchronized (mutex) {
                holder = taskHolderMap.get(params.keyInMap());
            }
            if (holder != null) {
                return holder.getCount();
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the stored holder while it is running; otherwise builds a fresh one from params and
     * replaces the map entry. A finished holder is therefore never reused for new work.
     */
    private static TaskHolder getHolderInstance(TaskParams params) {
        String key = params.keyInMap();
        AppLogger.d(TAG, "getHolderInstance pre " + key);
        synchronized (mutex) {
            TaskHolder ret = taskHolderMap.get(key);
            if (ret == null || !ret.isRunning()) {
                ret = params.getHolderInstance();
                // The agent must be attached before the holder is published in the map, so
                // registered listeners receive its events from the start.
                ret.registerListener(new AgentProcessListener(key));
                AppLogger.d(TAG, "new Holder when addTask in Thread " + Thread.currentThread());
                taskHolderMap.put(key, ret);
            }
            AppLogger.d(TAG, "getHolderInstance after " + ret.toString());
            return ret;
        }
    }

    /**
     * Falls back to 1 when no holder is registered or the holder has stopped running.
     */
    public static int getNetworkEnv(TaskParams params) {
        TaskHolder holder;
        synchronized (mutex) {
            holder = taskHolderMap.get(params.keyInMap());
        }
        return holder != null && holder.isRunning() ? holder.getNetworkEnv() : 1;
    }

    /**
     * Despite the name, this does not check isRunning; it returns any registered holder through
     * getCenterInstance.
     */
    private static TaskHolder getRunningHolderInstance(TaskParams params) {
        PersistentCenter center = getCenterInstance(params);
        return center instanceof TaskHolder ? (TaskHolder) center : null;
    }

    public static TaskInfo[] getTasks(TaskParams params) {
        TaskHolder holder;
        synchronized (mutex) {
            holder = taskHolderMap.get(params.keyInMap());
        }
        if (holder != null) {
            return holder.getTaskInfo();
        }
        return null;
    }

    /**
     * False when no holder is registered for the key.
     */
    public static boolean isPausedByType(TaskParams params) {
        boolean ret = false;
        TaskHolder holder;
        synchronized (mutex) {
            holder = taskHolderMap.get(params.keyInMap());
        }
        if (holder != null) {
            ret = holder.isPaused();
        }
        return ret;
    }

    /**
     * With no task type set, checks the holder of every task type and returns true at the first
     * one running. Types without a holder leave the result false.
     */
    public static boolean isTaskRunning(TaskParams params) {
        if (params.getTaskType() == null) {
            boolean ret = false;
            TaskHolder.TaskType[] types = TaskHolder.TaskType.values();
            for (TaskHolder.TaskType type : types) {
                TaskHolder holder;
                String key = String.format("%s&%s", params.type().name(), type.name());
                synchronized (mutex) {
                    holder = taskHolderMap.get(key);
                }
                if (holder != null) {
                    ret = holder.isRunning();
                }
                if (ret) {
                    return ret;
                }
            }
            return ret;
        } else {
            TaskHolder holder;
            synchronized (mutex) {
                holder = taskHolderMap.get(params.keyInMap());
            }
            return holder != null && holder.isRunning();
        }
    }

    /**
     * Asks the registered holder whether the task with params' uuid is running; false when no
     * holder is registered.
     */
    public static boolean isTaskSubRunning(TaskParams params) {
        boolean ret = false;
        TaskHolder holder = getRunningHolderInstance(params);
        if (holder != null) {
            ret = holder.isTaskRunning(params.getUuid());

        }
        return ret;
    }

    /**
     * With no task type set, this writes each task type into params in turn, then sets it back to
     * null, so params keeps its key for later calls.
     */
    public static void notifyTaskEventImmediately(TaskParams params) {
        if (params.getTaskType() == null) {
            TaskHolder.TaskType[] types = TaskHolder.TaskType.values();
            for (TaskHolder.TaskType type : types) {
                params.setTaskType(type);
                // The lookup reads params.keyInMap(), which depends on the task type just written,
                // so each pass reaches a different holder.
                TaskHolder holder = getRunningHolderInstance(params);
                if (holder != null) {
                    holder.notifyImmediately();
                }
            }
            // Restores the caller's null task type. Without this, params would keep the last enum
            // value and later calls would address a single type.
            params.setTaskType(null);
        } else {
            TaskHolder holder = getRunningHolderInstance(params);
            if (holder != null) {
                holder.notifyImmediately();
            }
        }
    }

    /**
     * Returns -1 when no holder is registered. A task ID of zero or more pauses that one task; a
     * negative ID pauses the whole holder.
     */
    public static int pause(TaskParams params) {
        int ret = -1;
        TaskHolder holder;
        synchronized (mutex) {
            holder = taskHolderMap.get(params.keyInMap());
        }
        if (holder != null) {
            if (params.getTaskID() >= 0) {
                ret = holder.pause(params.getTaskID());
                AppLogger.d(TAG, holder + " pause " + params.getTaskID() + " ret " + ret);
            } else {
                ret = holder.pause();
            }
        }
        return ret;
    }

    /**
     * Registers with immediate notification, so the new listener gets the current task events
     * right away.
     */
    public static void registerListener(TaskParams params, ProcessListener listener) {
        registerListener(params, listener, true);
    }

    /**
     * getHolderInstance returns a new holder whenever the old one was not running, so saved tasks
     * for params' uuid are restored only into a holder that is idle.
     */
    public static void restoreCenter(TaskParams params) {
        TaskHolder holder = getHolderInstance(params);
        if (!holder.isRunning()) {
            holder.restoreTasks(params.getUuid());
        }
    }

    /**
     * Mirrors pause: -1 without a holder, one task for an ID of zero or more, otherwise the whole
     * holder.
     */
    public static int resume(TaskParams params) {
        int ret = -1;
        TaskHolder holder;
        synchronized (mutex) {
            holder = taskHolderMap.get(params.keyInMap());
        }
        if (holder != null) {
            if (params.getTaskID() >= 0) {
                ret = holder.resume(params.getTaskID());
                AppLogger.d(TAG, holder + " resume " + params.getTaskID() + " ret " + ret);
            } else {
                ret = holder.resume();
            }
        }
        return ret;
    }

    /**
     * Gets or creates a running holder, has it build the work from params and objs, then queues
     * that work in the same holder and returns addTask's result.
     */
    public static int startSync(TaskParams params, Object... objs) {
        TaskHolder holder = getHolderInstance(params);
        return holder.addTask(params, holder.startSync(params, objs));
    }

    /**
     * Drops the whole list for the key. Agents stay on their holders and find nothing to call
     * afterwards. A type-only key does not clear the "type&taskType" lists.
     */
    public static void unRegisterAllListener(TaskParams params) {
        String key = params.type().name();
        if (params.getTaskType() != null) {
            key = String.format("%s&%s", key, params.getTaskType().name());
        }
        listenerMap.remove(key);
    }

    /**
     * Removes one listener from the list for the key built the same way as in registerListener. A
     * null listener or a key with no list does nothing.
     */
    public static void unRegisterListener(TaskParams params, ProcessListener listener) {
        if (listener == null) return;
        String key = params.type().name();
        if (params.getTaskType() != null) {
            key = String.format("%s&%s", key, params.getTaskType().name());
        }
        CopyOnWriteArrayList<ProcessListener> objects = listenerMap.get(key);
        if (objects == null) return;
        objects.remove(listener);
    }

    /**
     * @param notifyImmediately
     * 			whether to push the current task events right after registering
     */
    public static void registerListener(TaskParams params, ProcessListener listener, boolean notifyImmediately) {
        String key;
        CopyOnWriteArrayList<ProcessListener> objects;
        if (listener == null) return;
        key = params.type().name();
        if (params.getTaskType() != null) {
            key = String.format("%s&%s", key, params.getTaskType().name());
        }
        // A listener registered without a task type lands under the bare type name, which the
        // agent's prefix lookup reaches for every task type of that type.
        objects = listenerMap.get(key);
        if (objects == null) {
            objects = new CopyOnWriteArrayList<ProcessListener>();
            listenerMap.put(key, objects);
        }
        // The contains check keeps a repeated registration from producing duplicate calls for each
        // event.
        if (!objects.contains(listener)) {
            objects.add(listener);	
        }
        // The task type in params is left as it was; see notifyTaskEventImmediately.
        if (notifyImmediately) {
            notifyTaskEventImmediately(params);
        }
    }

}
