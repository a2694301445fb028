/*
 * Compares an SQLite table with an app.db.TableSchema description, so callers can tell whether the
 * table must be created or rebuilt. isSchemaChanged first calls tableExists, which counts matching
 * sqlite_master entries, then reads the live column names from a query cursor.
 */
package app.network2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.lps.reaper.sdk.util.Logger;

public class TableSchemaUtils {
    /**
     * Returns true for a missing table or a different column count, and false for a null cursor.
     * With equal counts, every live column name must be found in the schema; order is not
     * compared. Example: schema id,name against a table with id,title finds title missing and
     * returns true.
     */
    public static boolean isSchemaChanged(SQLiteDatabase db, app.db.TableSchema schema) {
        if (!tableExists(db, schema.name)) {
            return true;
        } else {
            // Only the cursor's column metadata is used; no rows are read.
            Cursor cursor = db.rawQuery("select * from " + schema.name, null);
            if (cursor == null) {
                return false;
            } else {
                boolean result;
                try {
                    int count = schema.getColumnCount();
                    if (count == cursor.getColumnCount()) {
                        for(int i = 0; i < count; ++i) {
                            String name = cursor.getColumnName(i);
                            int index = schema.getColumnIndex(name);
                            if (index == -1) {
                                return true;
                            }
                        }

                        return false;
                    }

                    result = true;
                } finally {
                    // Runs on the early returns too, so the cursor is closed on every path out of
                    // the try.
                    cursor.close();
                }

                return result;
            }
        }
    }

    /**
     * Returns false for a null name or database, a closed database, no matching sqlite_master row,
     * or any query error, which is logged. Type and name are bound as parameters rather than
     * written into the SQL text.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName != null && db != null) {
            if (!db.isOpen()) {
                return false;
            } else {
                Cursor cursor = null;

                boolean result;
                try {
                    String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
                    cursor = db.rawQuery(sql, new String[]{"table", tableName});
                    if (cursor.moveToFirst()) {
                        int count = cursor.getInt(0);
                        result = count > 0;
                        return result;
                    }

                    result = false;
                } catch (Exception e) {
                    Logger.logException(e);
                    return false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }

                return result;
            }
        } else {
            return false;
        }
    }
}
