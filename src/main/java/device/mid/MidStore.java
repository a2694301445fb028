/*
 * Base for one place where a MidRecord is kept. save turns the record into JSON, encodes it with
 * MidUtils and hands it to writeMid. load reads, decodes and parses it. Both do nothing when
 * isEnabled is false.
 */
package device.mid;

import android.content.Context;

public abstract class MidStore {

    protected Context context;

    protected MidStore(Context context) {
        super();
        this.context = context;
    }

    protected abstract String readMid();

    protected abstract void writeMid(String mid);

    protected abstract boolean isEnabled();

    public final void save(MidRecord record) {
        if(record == null)
            return;
        String content = record.toString();
        if(this.isEnabled()) {
            this.writeMid(MidUtils.encode(content));
        }
    }

    public final MidRecord load() {
        MidRecord record = null;
        String str = null;
        if(this.isEnabled()) {
            str = MidStore.this.readMid();
            str = MidUtils.decode(str);
        }
        // load returns null when the store is disabled or decoding gives null, which lets
        // MidManager move on to the next store.
        if(str != null) {
            record = MidRecord.parse(str);
        }
        return(record);
    }


}
