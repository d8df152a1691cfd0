/*
 * Maps entity objects to SQLite rows by reflection: insert, update and delete turn fields into
 * ContentValues, and query builds entities back from cursor columns by field name. Each database
 * operation first calls open, which gets the writable database and, once per table per DbHelper,
 * issues CREATE TABLE IF NOT EXISTS from the class's fields. Those operations are synchronized on
 * the helper, so one instance serializes its own database work. Booleans travel as 0/1 integers,
 * and types other than the numeric and boolean ones as text.
 */
package com.dalsaria.ad.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalsaria.ad.base.table.TableNameResolver;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Small SQLite store for plain entity classes. A class's table is named by TableNameResolver and has
 * one column per instance field, named after the field; the int field "id" is the row key, filled
 * in on insert. Tables are created on first use. On a version change the upgrade listener is told
 * and the tables are created again when next used.
 */
public final class DbHelper {

    private static final int DB_VERSION = 1;
    private static final String TAG = "DbHelper";
    private static final String KEY = "id";

    private final OpenHelper openHelper;
    private final boolean debug;
    /**
     * Tables this instance has already created; it lives only in memory, so a new DbHelper issues
     * CREATE TABLE IF NOT EXISTS again, which leaves an existing table's columns as they are.
     */
    private final Set<String> createdTables = new HashSet<String>();

    private DbHelper(Context context, String dbName, boolean debug, DbUpgradeListener listener) {
        this.debug = debug;
        this.openHelper = new OpenHelper(context.getApplicationContext(), dbName, listener);
    }

    public static DbHelper create(Context context, String dbName, boolean debug, DbUpgradeListener listener) {
        return new DbHelper(context, dbName, debug, listener);
    }

    public synchronized void insert(Object entity) {
        SQLiteDatabase db = open(entity.getClass());
        // insert returns -1 on failure, and then id keeps its old value; otherwise the new row id,
        // cast to int, is written into the entity.
        long rowId = db.insert(TableNameResolver.getTableName(entity.getClass()), null, toValues(entity));
        if (rowId != -1) {
            setField(entity, keyField(entity.getClass()), Integer.valueOf((int) rowId));
        }
    }

    public synchronized void update(Object entity) {
        SQLiteDatabase db = open(entity.getClass());
        // Every non-key column is rewritten from the entity, matched by its id; an entity never
        // inserted has id 0 and matches no row.
        db.update(TableNameResolver.getTableName(entity.getClass()), toValues(entity), KEY + "=?",
                new String[]{String.valueOf(getField(entity, keyField(entity.getClass())))});
    }

    public synchronized void delete(Object entity) {
        SQLiteDatabase db = open(entity.getClass());
        db.delete(TableNameResolver.getTableName(entity.getClass()), KEY + "=?",
                new String[]{String.valueOf(getField(entity, keyField(entity.getClass())))});
    }

    public synchronized void deleteAll(Class<?> clazz) {
        // Empties the table but keeps it; with AUTOINCREMENT, new ids still continue above the
        // highest ever used.
        open(clazz).delete(TableNameResolver.getTableName(clazz), null, null);
    }

    public <T> List<T> query(Class<T> clazz, String where) {
        return query(clazz, where, null);
    }

    /**
     * where and orderBy are SQL fragments without their keywords; null takes every row in store
     * order.
     */
    public synchronized <T> List<T> query(Class<T> clazz, String where, String orderBy) {
        SQLiteDatabase db = open(clazz);
        if (debug) {
            Log.d(TAG, "query " + TableNameResolver.getTableName(clazz) + " where " + where + " order by " + orderBy);
        }
        List<T> rows = new ArrayList<T>();
        Cursor cursor = db.query(TableNameResolver.getTableName(clazz), null, where, null, null, null, orderBy);
        try {
            List<Field> fields = columns(clazz);
            while (cursor.moveToNext()) {
                // Each row needs a fresh instance from the no-arg constructor; a failure there
                // becomes the IllegalArgumentException below.
                T row = clazz.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    // A field with no matching column, or a NULL value, keeps whatever the
                    // constructor set, e.g. 0 for int and null for String.
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    // The type checks mirror sqlType and toValues: booleans were stored as 1/0, so
                    // any non-zero reads back true, and every other field type is read as a
                    // String.
                    if (type == int.class || type == Integer.class) {
                        setField(row, field, Integer.valueOf(cursor.getInt(index)));
                    } else if (type == long.class || type == Long.class) {
                        setField(row, field, Long.valueOf(cursor.getLong(index)));
                    } else if (type == boolean.class || type == Boolean.class) {
                        setField(row, field, Boolean.valueOf(cursor.getInt(index) != 0));
                    } else if (type == float.class || type == Float.class) {
                        setField(row, field, Float.valueOf(cursor.getFloat(index)));
                    } else if (type == double.class || type == Double.class) {
                        setField(row, field, Double.valueOf(cursor.getDouble(index)));
                    } else {
                        setField(row, field, cursor.getString(index));
                    }
                }
                rows.add(row);
            }
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(clazz + " needs a public no-arg constructor", e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(clazz + " needs a public no-arg constructor", e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private SQLiteDatabase open(Class<?> clazz) {
        // The first getWritableDatabase call opens the file and runs onUpgrade or onDowngrade
        // before any table here is created, so tables the listener drops are made again right
        // after.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String table = TableNameResolver.getTableName(clazz);
        if (!createdTables.contains(table)) {
            // The key column comes first as an autoincrementing integer, then one column per other
            // field; e.g. fields int id, String name and int count give (id INTEGER PRIMARY KEY
            // AUTOINCREMENT, name TEXT, count INTEGER).
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (").append(KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(clazz)) {
                if (!KEY.equals(field.getName())) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
            }
            sql.append(')');
            if (debug) {
                Log.d(TAG, sql.toString());
            }
            db.execSQL(sql.toString());
            // Recorded only after execSQL succeeds, so a failed create is tried again on next use.
            createdTables.add(table);
        }
        return db;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // Strings and any other types fall to TEXT, matching toValues, which stores them by
        // toString.
        return "TEXT";
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Static, transient and synthetic fields, such as a reference to an enclosing
            // instance, get no column.
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static Field keyField(Class<?> clazz) {
        try {
            Field field = clazz.getDeclaredField(KEY);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            // Every entity class must declare its own field named id; getDeclaredField doesn't
            // find inherited ones.
            throw new IllegalArgumentException(clazz + " has no int id field", e);
        }
    }

    private static ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            // The key is never written, so insert lets SQLite pick it and update leaves it
            // unchanged.
            if (KEY.equals(field.getName())) {
                continue;
            }
            Object value = getField(entity, field);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Boolean) {
                // Booleans are stored as 1/0, which query turns back with != 0.
                values.put(field.getName(), ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Integer) {
                values.put(field.getName(), (Integer) value);
            } else if (value instanceof Long) {
                values.put(field.getName(), (Long) value);
            } else if (value instanceof Float) {
                values.put(field.getName(), (Float) value);
            } else if (value instanceof Double) {
                values.put(field.getName(), (Double) value);
            } else {
                values.put(field.getName(), value.toString());
            }
        }
        return values;
    }

    private static Object getField(Object entity, Field field) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object entity, Field field, Object value) {
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class OpenHelper extends SQLiteOpenHelper {
        private final DbUpgradeListener listener;

        OpenHelper(Context context, String name, DbUpgradeListener listener) {
            // A null cursor factory gives SQLite's default cursors; DB_VERSION decides when
            // onUpgrade or onDowngrade runs.
            super(context, name, null, DB_VERSION);
            this.listener = listener;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // tables are created on first use
        }

        /**
         * Upgrade and downgrade are treated alike: only the listener is told, and nothing here
         * drops tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            changeVersion(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            changeVersion(db);
        }

        private void changeVersion(SQLiteDatabase db) {
            if (listener != null) {
                listener.onUpgrade(db);
            }
        }
    }
}
