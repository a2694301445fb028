/*
 * Keeps total, success and failure tallies per string key in a map from key to Count. The public
 * increment and decrement calls go through two helpers that find or create the key's Count under
 * the object's lock, then change its AtomicInteger outside the lock. A group travels between
 * components either as a Parcelable map or as JSON. In JSON it is an array of key/value objects
 * whose value is itself the JSON text of a one-element Count array, and createFromJson reverses
 * toJson. Empty keys are ignored by the counters and skipped when reading JSON.
 */
package com.lenovo.leos.cloud.lcp.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syteza.filemanager.utils.AppLogger;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备份任务分组统计（总数、成功数、失败数）
 **/
public class TaskGroup implements Parcelable {
    private static final String TAG = "TaskGroup";

    /**
     * getCount hands out this same map, so changes made through it reach these counters directly.
     */
    private HashMap<String, Count> count;

    // type: 1 total, 2 success, 3 failed
    private void incrementDelta(String key, int delta, int type) {
        // A null or empty key changes nothing and creates no entry.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Count current;
        // The lock covers only lookup-or-create, so two threads adding the same new key share one
        // Count; the update itself relies on AtomicInteger.
        synchronized (this) {
            current = count.get(key);
            if (current == null) {
                current = new Count();
                count.put(key, current);
            }
        }
        switch (type) {
            case 1:
                current.total.addAndGet(delta);
                AppLogger.debug(TAG, "incrementDelta total " + current.getTotal() + " delta " + delta);
                break;
            case 2:
                current.success.addAndGet(delta);
                AppLogger.debug(TAG, "incrementDelta success " + current.getSuccess() + " delta " + delta);
                break;
            case 3:
                current.failed.addAndGet(delta);
                AppLogger.debug(TAG, "incrementDelta failed " + current.getFailed() + " delta " + delta);
                break;
        }
    }

    /**
     * A missing key is created before subtracting, so decrementTotal("a") on an empty group leaves
     * total -1.
     */
    private void decrementDelta(String key, int delta, int type) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        Count current;
        synchronized (this) {
            current = count.get(key);
            if (current == null) {
                current = new Count();
                count.put(key, current);
            }
        }
        switch (type) {
            case 1:
                current.total.addAndGet(-delta);
                break;
            case 2:
                current.success.addAndGet(-delta);
                break;
            case 3:
                current.failed.addAndGet(-delta);
                break;
        }
    }

    /**
     * The three tallies are parcelled in the order total, success, failed, and the Parcel
     * constructor must read them in that same order.
     */
    public static class Count implements Parcelable {
        AtomicInteger total = new AtomicInteger(0);
        AtomicInteger success = new AtomicInteger(0);
        AtomicInteger failed = new AtomicInteger(0);

        public Count(int total, int success, int failed) {
            this.total.set(total);
            this.success.set(success);
            this.failed.set(failed);
        }

        private Count() {
        }

        private Count(Parcel source) {
            total.set(source.readInt());
            success.set(source.readInt());
            failed.set(source.readInt());
        }

        public int getTotal() {
            if (total == null)
                total = new AtomicInteger(0);
            return total.get();
        }

        public int getSuccess() {
            if (success == null)
                success = new AtomicInteger(0);
            return success.get();
        }

        public int getFailed() {
            if (failed == null)
                failed = new AtomicInteger(0);
            return failed.get();
        }

        @Override
        public String toString() {
            return String.format("[total:%s success:%s fail:%s]", total.toString(), success.toString(), failed.toString());
        }

        /**
         * Overwrites the failed tally rather than adding to it.
         */
        public void changeFailed(int failed) {
            this.failed.set(failed);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(total.get());
            dest.writeInt(success.get());
            dest.writeInt(failed.get());
        }

        public static final Parcelable.Creator<Count> CREATOR = new Parcelable.Creator<Count>() {
            @Override
            public Count createFromParcel(Parcel source) {
                return new Count(source);
            }

            @Override
            public Count[] newArray(int size) {
                return new Count[size];
            }
        };

        /**
         * Later objects in the array override earlier ones. A stored -1 is treated as absent, so
         * [{"total":4,"failed":-1}] gives total 4, failed 0. On malformed JSON the exception is
         * caught and the counts parsed so far are kept.
         */
        private static Count createFromJson(String json) {
            Count count = new Count();
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            if (jsonObject.optInt("total", -1) != -1) {
                                count.total.set(jsonObject.getInt("total"));
                            }
                            if (jsonObject.optInt("success", -1) != -1) {
                                count.success.set(jsonObject.getInt("success"));
                            }
                            if (jsonObject.optInt("failed", -1) != -1) {
                                count.failed.set(jsonObject.getInt("failed"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return count;
        }

        /**
         * Count(4,3,1) becomes [{"total":4,"success":3,"failed":1}], the shape
         * Count.createFromJson reads back.
         */
        private String toJson() {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("total", total.get());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("success", success.get());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("failed", failed.get());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            return jsonArray.toString();
        }
    }

    private TaskGroup(Parcel source) {
        // Count's class loader lets the stored Count entries be rebuilt through their CREATOR.
        count = source.readHashMap(Count.class.getClassLoader());
    }

    public TaskGroup() {
        count = new HashMap<>();
    }

    public HashMap<String, Count> getCount() {
        return count;
    }

    /**
     * Only the total takes a caller-chosen delta; the other public calls change a tally by one.
     */
    public void incrementTotal(String key, int delta) {
        incrementDelta(key, delta, 1);
    }

    public void incrementSuccess(String key) {
        incrementDelta(key, 1, 2);
    }

    public void incrementFail(String key) {
        incrementDelta(key, 1, 3);
    }

    public void decrementTotal(String key) {
        decrementDelta(key, 1, 1);
    }

    public void decrementSuccess(String key) {
        decrementDelta(key, 1, 2);
    }

    public void decrementFail(String key) {
        decrementDelta(key, 1, 3);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(count);
    }

    public static final Creator<TaskGroup> CREATOR = new Creator<TaskGroup>() {
        @Override
        public TaskGroup createFromParcel(Parcel source) {
            return new TaskGroup(source);
        }

        @Override
        public TaskGroup[] newArray(int size) {
            return new TaskGroup[size];
        }
    };

    /**
     * Each value is read as a string and parsed again as a Count array. On a parse error the group
     * filled so far is returned.
     */
    public static TaskGroup createFromJson(String json) {
        TaskGroup taskGroup = new TaskGroup();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        Count count = Count.createFromJson(jsonObject.optString("value"));
                        String key = jsonObject.optString("key");
                        if (!TextUtils.isEmpty(key)) {
                            taskGroup.count.put(key, count);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return taskGroup;
    }

    public String toJson() {
        // An empty group yields "" rather than "[]", and createFromJson turns "" back into an
        // empty group.
        if (count == null || count.size() == 0) {
            return "";
        }
        HashMap<String, Count> clone;
        // The map is copied under the lock, so iteration does not meet a concurrent put from the
        // counter helpers.
        synchronized (this) {
            clone = new HashMap<>(count);
        }
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject;
            for (String key : clone.keySet()) {
                jsonObject = new JSONObject();
                jsonObject.put("key", key);
                // The nested value is a string, e.g.
                // {"key":"a","value":"[{\"total\":2,\"success\":1,\"failed\":0}]"}.
                jsonObject.put("value", clone.get(key).toJson());
                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON throws.
        return null;
    }

    @Override
    public String toString() {
        // A group with a:Count(2,1,0) prints as [a:[total:2 success:1 fail:0]], and an empty group
        // prints as [].
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for (String s : count.keySet()) {
            stringBuilder.append(s).append(":").append(count.get(s)).append(";");
        }
        // drop the trailing ";" only when there is one
        if (!count.isEmpty()) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
