/*
 * Keeps one device record, holding a mid, ui, mc and a timestamp, mirrored across three stores in
 * a process-wide singleton. Reading walks the stores in the fixed order 1, 2, 4 and takes the
 * first record whose mid passes MidUtils.isValidMid. Saving starts from that record, fills in any
 * blank ui or mc, stamps the current time and hands the result to every store.
 */
package device.mid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MidManager {

    /**
     * Created by the first getInstance call. Later calls return this instance and ignore their
     * context argument.
     */
    private static MidManager instance;
    private Map<Integer, MidStore> providers = null;
    private int retryCount = 0;
    private Context appContext = null;

    private MidManager(Context context) {
        super();
        // Only this field holds the application context; the stores below get the caller's context
        // as given.
        this.appContext = context.getApplicationContext();
        // keys give the lookup order used by getRecord()
        this.providers = new HashMap<Integer, MidStore>(3);
        this.providers.put(Integer.valueOf(1), new DeviceIdStore(context));
        this.providers.put(Integer.valueOf(2), new FileMidStore(context));
        this.providers.put(Integer.valueOf(4), new SharedPrefsMidStore(context));
    }

    public static synchronized MidManager getInstance(Context context) {
        if(MidManager.instance == null) {
            MidManager.instance = new MidManager(context);
        }
        return(MidManager.instance);
    }

    public final void saveMid(String mid) {
        MidRecord record = this.getRecord();
        record.mid = mid;
        if(!MidUtils.isNotEmpty(record.ui)) {
            record.ui = MidUtils.getUi(this.appContext);
        }
        if(!MidUtils.isNotEmpty(record.mc)) {
            record.mc = MidUtils.getMc(this.appContext);
        }
        // The timestamp is refreshed on every save, even when the mid is unchanged.
        record.ts = System.currentTimeMillis();

        // 保存 mid
        for(Map.Entry<Integer, MidStore> entry : this.providers.entrySet()) {
            MidStore provider = entry.getValue();
            provider.save(record);
        }
    }

    public final MidRecord getRecord() {
        // If no store yields a valid mid, the result is a new record with mid "0" and no ui or mc,
        // which saveMid then fills from MidUtils.
        List<Integer> chain = new ArrayList<>(Arrays.asList(1, 2, 4));
        return(this.queryValidRecord(chain));
    }

    /**
     * Returns the first stored record with a valid mid, or an empty record.
     */
    private MidRecord queryValidRecord(List<Integer> types) {
        MidRecord record = null;
        if(types.size() >= 0) {
            for(Integer id : types) {
                // An id missing from the map is skipped rather than failing the lookup.
                MidStore provider = this.providers.get(id);
                if(provider != null) {
                    record = provider.load();
                    if(record != null && MidUtils.isValidMid(record.mid))
                        return(record);
                }
            }
        }
        return(new MidRecord());
    }
}
