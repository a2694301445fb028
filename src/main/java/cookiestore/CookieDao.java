/*
 * Lazily creates a single DAO that stores SerializableCookie rows in the "cookie" table,
 * converting rows through SerializableCookie's ContentValues and cursor helpers. setAppContext
 * must be called before the first getInstance, because the constructor builds its DBHelper from
 * appContext. A later setAppContext does not affect an instance that already exists.
 */
package cookiestore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syteza.net.cookie.SerializableCookie;
import com.syteza.net.db.BaseDao;
import com.syteza.net.db.DBHelper;

public class CookieDao extends BaseDao<SerializableCookie> {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile CookieDao instance;


    private static Context appContext;


    private CookieDao() {
        super(new DBHelper(appContext));
    }

    public static CookieDao getInstance() {
        if (instance == null) {
            synchronized (CookieDao.class) {
                if (instance == null) {
                    instance = new CookieDao();
                }
            }
        }
        return instance;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }


    @Override
    public String getTableName() {
        return "cookie";
    }

    @Override
    public ContentValues toContentValues(SerializableCookie serializableCookie) {
        return SerializableCookie.getContentValues(serializableCookie);
    }

    @Override
    public SerializableCookie toEntity(Cursor cursor) {
        return SerializableCookie.parseCursorToBean(cursor);
    }
}
