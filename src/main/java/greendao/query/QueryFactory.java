/*
 * Keeps one query per thread for a fixed SQL string and parameter template, keyed by thread id and
 * held through weak references so unused queries can be collected. forCurrentThread and reuse
 * either return a live query with its parameters reset to the template or ask the subclass's
 * createQuery for a new one; map access synchronizes on the map.
 */
package greendao.query;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract class QueryFactory {

    final org.greenrobot.greendao.AbstractDao database;
    final String sql;
    final String[] parameters;
    final Map threadQueries;

    QueryFactory(org.greenrobot.greendao.AbstractDao database, String sql, String[] initialValues) {
        this.database = database;
        this.sql = sql;
        parameters = initialValues;
        threadQueries = new HashMap();
    }


    AbstractQuery forCurrentThread() {
        long tName = Thread.currentThread().getId();
        synchronized (threadQueries) {
            WeakReference reference = (WeakReference) threadQueries.get(tName);
            AbstractQuery query = null;
            if (reference != null) {
                query = (AbstractQuery) reference.get();
            }
            if (null == query) {
                // A missing or cleared entry means a new query is needed; stale entries of other
                // threads are dropped first so the map does not keep growing.
                purgeClearedRefs();
                query = createQuery();
                threadQueries.put(tName, new WeakReference(query));
            } else {
                // A reused query may carry parameters changed by an earlier caller, so the
                // template is copied back over them.
                System.arraycopy(parameters, 0, query.parameters, 0, parameters.length);
            }
            return query;
        }
    }

    AbstractQuery reuse(AbstractQuery query) {
        if (Thread.currentThread() == query.ownerThread) {
            System.arraycopy(parameters, 0, query.parameters, 0, parameters.length);
            return query;
        } else {
            return forCurrentThread();
        }
    }

    void purgeClearedRefs() {
        Iterator iter;

        synchronized (threadQueries) {
            iter = threadQueries.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry;
                entry = (Map.Entry) iter.next();
                WeakReference ref = (WeakReference) entry.getValue();
                if (null == ref.get()) {
                    iter.remove();
                }
            }
        }
    }

    protected abstract AbstractQuery createQuery();
}
