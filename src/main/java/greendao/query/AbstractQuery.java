/*
 * Base state for a prepared raw-SQL query on one DAO: the SQL text, its string parameters, a
 * loader wrapping the DAO, and the thread that built it. Subclasses call assertOwnerThread before
 * running, so each instance stays on the thread that created it.
 */
package greendao.query;

import org.greenrobot.greendao.DaoException;

abstract class AbstractQuery {

    protected final org.greenrobot.greendao.InternalQueryDaoAccess statement;
    protected final org.greenrobot.greendao.AbstractDao database;
    protected final String[] parameters;
    protected final Thread ownerThread;
    protected final String sql;

    protected AbstractQuery(org.greenrobot.greendao.AbstractDao database, String sql, String[] initialValues) {
        this.database = database;
        statement = new org.greenrobot.greendao.InternalQueryDaoAccess(database);
        this.sql = sql;
        parameters = initialValues;
        ownerThread = Thread.currentThread();
    }

    /**
     * Maps each value to its toString form and keeps nulls as null, e.g. {5, null, "x"} gives
     * {"5", null, "x"}.
     */
    protected static String[] toStringArray(Object[] values) {
        int length = values.length;
        String[] strings = new String[length];
        for (int i = 0; i < length; i++) {
            Object object = values[i];
            if (object != null) {
                strings[i] = object.toString();
            } else {
                strings[i] = null;
            }
        }
        return strings;
    }


    protected void assertOwnerThread() {
        if (Thread.currentThread() != ownerThread) {
            throw new DaoException(
                    "Method may be called only in owner thread," + " use forCurrentThread to get an instance for this thread");
        }
    }

}
