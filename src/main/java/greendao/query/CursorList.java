package greendao.query;

import android.database.Cursor;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.InternalQueryDaoAccess;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only list over a query cursor that turns a row into an entity only when it is first asked
 * for; with caching on, each entity is built once and kept. Close it (or iterate it to the end
 * with a closing iterator) to release the cursor.
 */
public class CursorList implements Closeable {
    private final InternalQueryDaoAccess daoAccess;
    private final Cursor cursor;
    private final List<Object> entities;
    final int size;
    private int loadedCount;

    public CursorList(InternalQueryDaoAccess daoAccess, Cursor cursor, boolean cacheEntities) {
        this.daoAccess = daoAccess;
        this.cursor = cursor;
        this.size = cursor.getCount();
        if (cacheEntities) {
            entities = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                entities.add(null);
            }
        } else {
            entities = null;
        }
        // An empty result needs no cursor.
        if (size == 0) {
            cursor.close();
        }
    }

    public Object get(int location) {
        if (entities != null) {
            Object entity = entities.get(location);
            if (entity == null) {
                synchronized (this) {
                    entity = entities.get(location);
                    if (entity == null) {
                        entity = loadEntity(location);
                        entities.set(location, entity);
                        loadedCount++;
                        if (loadedCount == size) {
                            cursor.close();
                        }
                    }
                }
            }
            return entity;
        }
        synchronized (this) {
            return loadEntity(location);
        }
    }

    private Object loadEntity(int location) {
        if (cursor.isClosed()) {
            throw new DaoException("This list is closed and entity " + location + " was not loaded yet");
        }
        if (!cursor.moveToPosition(location)) {
            throw new DaoException("Could not move to cursor location " + location);
        }
        Object entity = daoAccess.loadCurrent(cursor, 0, true);
        if (entity == null) {
            throw new DaoException("Loading of entity failed (null) at position " + location);
        }
        return entity;
    }

    @Override
    public void close() {
        cursor.close();
    }
}
