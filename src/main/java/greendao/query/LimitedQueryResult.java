/*
 * Runs a raw SQL query on the DAO's database and returns rows as a loaded list, a cursor-backed
 * lazy list or a single entity. Instances come from prepare or forQuery, which build a fresh
 * factory and take its query for the calling thread; each run method first asserts it is on the
 * owner thread.
 */
package greendao.query;

import android.database.Cursor;

import java.util.List;

public class LimitedQueryResult extends LimitedQuery {
    private final LimitedQueryFactory factory;

    LimitedQueryResult(LimitedQueryFactory factory, org.greenrobot.greendao.AbstractDao database, String sql, String[] initialValues, int limit, int offset) {
        super(database, sql, initialValues, limit, offset);
        this.factory = factory;
    }

    static LimitedQueryResult prepare(org.greenrobot.greendao.AbstractDao database, String sql, Object[] values, int limit, int offset) {
        LimitedQueryResult query = (LimitedQueryResult) new LimitedQueryFactory(database, sql, toStringArray(values), limit, offset)
                .forCurrentThread();
        return query;
    }

    public static LimitedQueryResult forQuery(org.greenrobot.greendao.AbstractDao database, String sql, Object[] initialValues) {
        return prepare(database, sql, initialValues, -1, -1);
    }

    public LimitedQueryResult forCurrentThread() {
        // On the owner thread this resets the parameters to the factory's template and returns
        // this same object; on another thread it returns the query cached for that thread.
        return (LimitedQueryResult) factory.reuse(this);
    }


    public List list() {
        assertOwnerThread();

        List list;

        Cursor cursor = database.getDatabase().rawQuery(sql, parameters);
        list = statement.loadAllAndCloseCursor(cursor);

        return list;
    }

    public CursorList listLazy() {
        assertOwnerThread();

        CursorList listLazy;

        Cursor cursor = database.getDatabase().rawQuery(sql, parameters);
        // The cursor is handed to the CursorList and is not closed here.
        listLazy = new CursorList(statement, cursor, true);

        return listLazy;
    }

    public Object uniqueResult() {
        assertOwnerThread();

        Object uniqueResult;

        Cursor cursor = database.getDatabase().rawQuery(sql, parameters);
        uniqueResult = statement.loadUniqueAndCloseCursor(cursor);

        return uniqueResult;
    }
}
