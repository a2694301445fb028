/*
 * Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: the table of one
 * Model class, read from its @Table and @Column annotations. The row id column is "Id".
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    public static final String ID = "Id";
    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<>();

    private final Class<? extends Model> type;
    private final String name;
    private final List<Field> fields = new ArrayList<>();
    private final List<String> columns = new ArrayList<>();
    private boolean created;

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
                columns.add(column.name().isEmpty() ? f.getName() : column.name());
            }
        }
    }

    /**
     * The table of the class, created in the database on first use.
     */
    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        if (!info.created) {
            info.create(ActiveAndroid.getDatabase());
        }
        return info;
    }

    public String getName() {
        return name;
    }

    private void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < fields.size(); i++) {
            sql.append(", ").append(columns.get(i)).append(' ').append(sqlType(fields.get(i).getType()));
            Column column = fields.get(i).getAnnotation(Column.class);
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
        }
        sql.append(')');
        db.execSQL(sql.toString());
        created = true;
        ActiveAndroid.log(sql.toString());
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t.isEnum() || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                String column = columns.get(i);
                Object v = f.get(model);
                if (v == null) {
                    values.putNull(column);
                } else if (v instanceof Integer) {
                    values.put(column, (Integer) v);
                } else if (v instanceof Long) {
                    values.put(column, (Long) v);
                } else if (v instanceof Short) {
                    values.put(column, (Short) v);
                } else if (v instanceof Byte) {
                    values.put(column, (Byte) v);
                } else if (v instanceof Boolean) {
                    values.put(column, (Boolean) v ? 1 : 0);
                } else if (v instanceof Float) {
                    values.put(column, (Float) v);
                } else if (v instanceof Double) {
                    values.put(column, (Double) v);
                } else if (v instanceof byte[]) {
                    values.put(column, (byte[]) v);
                } else if (v instanceof Enum) {
                    values.put(column, ((Enum<?>) v).name());
                } else {
                    values.put(column, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * A new instance of the class filled from the cursor's current row.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Model> T load(Cursor cursor) {
        try {
            java.lang.reflect.Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
            for (int i = 0; i < fields.size(); i++) {
                int index = cursor.getColumnIndex(columns.get(i));
                if (index < 0) {
                    continue;
                }
                Field f = fields.get(i);
                Class<?> t = f.getType();
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        f.set(model, null);
                    }
                } else if (t == int.class || t == Integer.class) {
                    f.set(model, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    f.set(model, cursor.getShort(index));
                } else if (t == byte.class || t == Byte.class) {
                    f.set(model, (byte) cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, cursor.getInt(index) != 0);
                } else if (t == float.class || t == Float.class) {
                    f.set(model, cursor.getFloat(index));
                } else if (t == double.class || t == Double.class) {
                    f.set(model, cursor.getDouble(index));
                } else if (t == byte[].class) {
                    f.set(model, cursor.getBlob(index));
                } else if (t == char.class || t == Character.class) {
                    String s = cursor.getString(index);
                    f.set(model, s.isEmpty() ? '\0' : s.charAt(0));
                } else if (t.isEnum()) {
                    f.set(model, Enum.valueOf((Class<? extends Enum>) t, cursor.getString(index)));
                } else {
                    f.set(model, cursor.getString(index));
                }
            }
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + type.getName(), e);
        }
    }
}
