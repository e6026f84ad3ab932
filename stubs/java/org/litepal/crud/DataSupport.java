// Stands in for the LitePal library (org.litepal.crud.DataSupport): the base of the beans stored in
// SQLite. A bean's table is its lowercase simple class name, its columns its simple fields (see
// Connector), its key the id column, kept in baseObjId and in the bean's id field if it has one.
// A field holding another mapped bean, or a List of them, links those rows by ownertable_id.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataSupport {

    long baseObjId;

    /** Columns that the next update writes with their default value. */
    private transient List<String> fieldsToSetToDefault;

    public static synchronized ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.mConditions = conditions;
        return query;
    }

    /** Inserts the bean, or rewrites its row if it is saved already; then links its associated rows. */
    public synchronized void saveThrows() {
        SQLiteDatabase db = Connector.getDatabase();
        String table = Connector.getTableName(getClass());
        ContentValues values = toValues(false);
        if (baseObjId > 0) {
            db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
        } else {
            // In this stub, a failed insert throws the SQLException from insertOrThrow, while
            // LitePal's saveThrows reports failures as its own DataSupportException.
            baseObjId = db.insertOrThrow(table, null, values);
            setField(Connector.getIdField(getClass()), this, baseObjId);
        }
        linkAssociations(db, baseObjId);
    }

    /**
     * Writes the fields that differ from a new instance's values, and those given to setToDefault,
     * to the row with this id.
     */
    public synchronized int update(long id) {
        SQLiteDatabase db = Connector.getDatabase();
        ContentValues values = toValues(true);
        int rows = values.size() == 0 ? 0 : db.update(Connector.getTableName(getClass()), values,
                "id = ?", new String[]{String.valueOf(id)});
        linkAssociations(db, id);
        defaults().clear();
        return rows;
    }

    public void setToDefault(String fieldName) {
        defaults().add(fieldName.toLowerCase(Locale.US));
    }

    public static synchronized int update(Class<?> modelClass, ContentValues values, long id) {
        return Connector.getDatabase().update(Connector.getTableName(modelClass), values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * This stub deletes only the row with that id; LitePal also deletes the rows in associated
     * tables whose foreign key points at that row.
     */
    public static synchronized int delete(Class<?> modelClass, long id) {
        return Connector.getDatabase().delete(Connector.getTableName(modelClass), "id = ?",
                new String[]{String.valueOf(id)});
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return Connector.getDatabase().delete(Connector.getTableName(modelClass),
                clause(conditions), args(conditions));
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** Reads the rows of the cursor into new beans; eager also loads their associated rows. */
    static <T> List<T> read(Class<T> modelClass, Cursor cursor, boolean eager) {
        List<T> list = new ArrayList<>();
        try {
            List<Field> fields = Connector.getColumnFields(modelClass);
            while (cursor.moveToNext()) {
                T model = newInstance(modelClass);
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                ((DataSupport) model).baseObjId = id;
                setField(Connector.getIdField(modelClass), model, id);
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0 && !cursor.isNull(i)) {
                        setField(f, model, column(cursor, i, f.getType()));
                    }
                }
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        if (eager) {
            for (T model : list) {
                for (Field f : Connector.getAssociationFields(modelClass)) {
                    List<?> rows = where(Connector.getTableName(modelClass) + "_id = ?",
                            String.valueOf(((DataSupport) model).baseObjId))
                            .find(Connector.getAssociatedClass(f));
                    if (List.class.isAssignableFrom(f.getType())) {
                        setField(f, model, rows);
                    } else if (!rows.isEmpty()) {
                        setField(f, model, rows.get(0));
                    }
                }
            }
        }
        return list;
    }

    private static Object column(Cursor cursor, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return cursor.getInt(i);
        if (t == long.class || t == Long.class) return cursor.getLong(i);
        if (t == short.class || t == Short.class) return cursor.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) cursor.getInt(i);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(i) != 0;
        if (t == float.class || t == Float.class) return cursor.getFloat(i);
        if (t == double.class || t == Double.class) return cursor.getDouble(i);
        if (t == char.class || t == Character.class) return cursor.getString(i).charAt(0);
        if (t == Date.class) return new Date(cursor.getLong(i));
        if (t == byte[].class) return cursor.getBlob(i);
        return cursor.getString(i);
    }

    private ContentValues toValues(boolean changedOnly) {
        ContentValues values = new ContentValues();
        Object empty = changedOnly ? newInstance(getClass()) : null;
        try {
            for (Field f : Connector.getColumnFields(getClass())) {
                Object value = f.get(this);
                if (changedOnly) {
                    Object initial = f.get(empty);
                    if (defaults().contains(f.getName().toLowerCase(Locale.US))) {
                        value = initial;
                    } else if (value == null || value.equals(initial)) {
                        continue;
                    }
                } else if (value == null) {
                    continue;
                }
                String key = f.getName();
                if (value == null) {
                    values.putNull(key);
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(key, ((Date) value).getTime());
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(key, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(key, ((Number) value).longValue());
                } else if (value instanceof byte[]) {
                    values.put(key, (byte[]) value);
                } else {
                    values.put(key, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Points the rows of the saved beans held in association fields at the row with this id. */
    private void linkAssociations(SQLiteDatabase db, long id) {
        String key = Connector.getTableName(getClass()) + "_id";
        try {
            for (Field f : Connector.getAssociationFields(getClass())) {
                Object value = f.get(this);
                Collection<?> models = value instanceof Collection ? (Collection<?>) value
                        : value == null ? Collections.emptyList() : Collections.singletonList(value);
                for (Object model : models) {
                    if (model instanceof DataSupport && ((DataSupport) model).baseObjId > 0) {
                        ContentValues values = new ContentValues();
                        values.put(key, id);
                        db.update(Connector.getTableName(model.getClass()), values, "id = ?",
                                new String[]{String.valueOf(((DataSupport) model).baseObjId)});
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<String> defaults() {
        if (fieldsToSetToDefault == null) {
            fieldsToSetToDefault = new ArrayList<>();
        }
        return fieldsToSetToDefault;
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(modelClass + " needs a constructor without arguments", e);
        }
    }

    private static void setField(Field f, Object model, Object value) {
        if (f == null) {
            return;
        }
        try {
            Class<?> t = f.getType();
            f.set(model, value instanceof Long && (t == int.class || t == Integer.class)
                    ? Integer.valueOf(((Long) value).intValue()) : value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
