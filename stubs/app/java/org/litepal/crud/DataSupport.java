// Stand-in for LitePal's DataSupport: base of the row classes; one SQLite table per class, columns from the subclass's fields.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

    /** Row id in the table, 0 while not saved. */
    private long baseObjId;

    /** The classes whose table exists in sTablesDb. */
    private static final Set<Class<?>> sTables = new HashSet<>();
    private static SQLiteDatabase sTablesDb;

    public boolean save() {
        SQLiteDatabase db = database(getClass());
        ContentValues values = new ContentValues();
        for (Field field : columns(getClass())) {
            try {
                Object value = field.get(this);
                String name = field.getName();
                if (value == null) values.putNull(name);
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else values.put(name, value.toString());
            } catch (IllegalAccessException e) {
                // A field that can't be read throws here, where LitePal's own save() catches its
                // exceptions and returns false.
                throw new IllegalStateException(e);
            }
        }
        String table = getClass().getSimpleName();
        if (baseObjId > 0) {
            return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(table, null, values);
        if (id == -1) return false;
        baseObjId = id;
        setIdField(this, id);
        return true;
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        String where = null;
        String[] args = null;
        if (ids.length > 0) {
            StringBuilder marks = new StringBuilder();
            args = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                marks.append(i == 0 ? "?" : ",?");
                args[i] = String.valueOf(ids[i]);
            }
            where = "id in (" + marks + ")";
        }
        return query(modelClass, where, args);
    }

    /** conditions[0] is the where clause with ? marks, the rest are its values. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = database(modelClass);
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = null;
        if (conditions.length > 1) {
            args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }
        return db.delete(modelClass.getSimpleName(), where, args);
    }

    private static <T> List<T> query(Class<T> modelClass, String where, String[] args) {
        SQLiteDatabase db = database(modelClass);
        List<T> rows = new ArrayList<>();
        Cursor cursor = db.query(modelClass.getSimpleName(), null, where, args, null, null, "id");
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                ((DataSupport) row).baseObjId = id;
                setIdField(row, id);
                for (Field field : columns(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) continue;
                    field.set(row, read(cursor, index, field.getType()));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        return cursor.getInt(index) != 0;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "text";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "real";
        if (type == char.class) return null;
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) return "integer";
        // Any other type, java.util.Date included, gets no column and is never saved or read back,
        // though LitePal itself stores Date fields.
        return null;
    }

    /** The subclass fields that are stored: not static, not transient, of a plain type, not the id. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                if (field.getName().equalsIgnoreCase("id") || sqlType(field.getType()) == null) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static void setIdField(Object row, long id) {
        for (Class<?> c = row.getClass(); c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.getName().equalsIgnoreCase("id") || Modifier.isStatic(field.getModifiers())) continue;
                try {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) field.set(row, (int) id);
                    else if (type == long.class || type == Long.class) field.set(row, id);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    /** The database, with the class's table made on its first use. */
    private static SQLiteDatabase database(Class<?> modelClass) {
        SQLiteDatabase db = LitePalApplication.getDatabase();
        synchronized (sTables) {
            if (db != sTablesDb) {
                sTables.clear();
                sTablesDb = db;
            }
            if (sTables.add(modelClass)) {
                StringBuilder sql = new StringBuilder("create table if not exists ")
                        .append(modelClass.getSimpleName()).append(" (id integer primary key autoincrement");
                for (Field field : columns(modelClass)) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
                // The columns are fixed when the table is first made, so a field added to the
                // class later gets no column; LitePal instead alters its tables when the version
                // in litepal.xml goes up.
                db.execSQL(sql.append(')').toString());
            }
        }
        return db;
    }
}
