// Stands in for the LitePal library (org.litepal.tablemanager.Connector): opens the SQLite database
// named in assets/litepal.xml through SQLiteOpenHelper and creates a table for each mapped class.
// The public static helpers below getDatabase() are internal: DataSupport maps beans with them.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Connector {

    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(int.class, Integer.class,
            long.class, Long.class, short.class, Short.class, byte.class, Byte.class, boolean.class,
            Boolean.class, float.class, Float.class, double.class, Double.class, char.class,
            Character.class, String.class, Date.class, byte[].class);
    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();
    private static final Map<Class<?>, List<Field>> ASSOCIATIONS = new HashMap<>();
    private static final List<Class<?>> MAPPED = new ArrayList<>();
    private static SQLiteOpenHelper sHelper;

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            Context context = LitePalApplication.getContext();
            String name = "litepal.db";
            int version = 1;
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String value = parser.getAttributeValue(null, "value");
                    if ("dbname".equals(parser.getName())) {
                        name = value.trim().endsWith(".db") ? value.trim() : value.trim() + ".db";
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(value.trim());
                    } else if ("mapping".equals(parser.getName())) {
                        MAPPED.add(Class.forName(parser.getAttributeValue(null, "class").trim()));
                    }
                }
            } catch (Exception e) {
                MAPPED.clear();
                // In this stub, a missing or unreadable litepal.xml ends in IllegalStateException,
                // while LitePal throws its own configuration exception types.
                throw new IllegalStateException("assets/litepal.xml can't be read", e);
            }
            sHelper = new SQLiteOpenHelper(context, name, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // On a version change, this stub only creates tables that don't exist yet and
                    // adds no columns to existing ones, while LitePal alters the tables to match
                    // the mapped classes.
                    createTables(db);
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    private static void createTables(SQLiteDatabase db) {
        for (Class<?> c : MAPPED) {
            StringBuilder sql = new StringBuilder("create table if not exists ").append(getTableName(c))
                    .append(" (id integer primary key autoincrement");
            for (Field f : getColumnFields(c)) {
                Class<?> t = f.getType();
                String type = t == String.class || t == char.class || t == Character.class ? "text"
                        : t == byte[].class ? "blob" : t == float.class || t == Float.class
                        || t == double.class || t == Double.class ? "real" : "integer";
                sql.append(", ").append(f.getName()).append(' ').append(type);
            }
            // In this stub, every association, including a List held on both sides, becomes only
            // an ownertable_id column in the associated table; LitePal builds an intermediate
            // table for many-to-many links.
            Set<String> keys = new LinkedHashSet<>();
            for (Class<?> owner : MAPPED) {
                for (Field f : getAssociationFields(owner)) {
                    if (getAssociatedClass(f) == c) {
                        keys.add(getTableName(owner) + "_id");
                    }
                }
            }
            for (String key : keys) {
                sql.append(", ").append(key).append(" integer");
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    public static String getTableName(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.US);
    }

    /** The field that holds the row id (named id, int or long), or null. */
    public static Field getIdField(Class<?> c) {
        for (; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (isIdField(f)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** Non-static, non-transient fields of simple types, without the id and ignored fields. */
    public static synchronized List<Field> getColumnFields(Class<?> c) {
        List<Field> list = COLUMNS.get(c);
        if (list == null) {
            Map<String, Field> fields = new LinkedHashMap<>();
            for (Class<?> k = c; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    String key = f.getName().toLowerCase(Locale.US);
                    if (isMapped(f) && TYPES.contains(f.getType()) && !isIdField(f)
                            && !fields.containsKey(key)) {
                        f.setAccessible(true);
                        fields.put(key, f);
                    }
                }
            }
            list = new ArrayList<>(fields.values());
            COLUMNS.put(c, list);
        }
        return list;
    }

    /** Fields holding a mapped class or a List of one: their rows get a column ownertable_id. */
    public static synchronized List<Field> getAssociationFields(Class<?> c) {
        List<Field> list = ASSOCIATIONS.get(c);
        if (list == null) {
            list = new ArrayList<>();
            for (Class<?> k = c; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (isMapped(f) && MAPPED.contains(getAssociatedClass(f))) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            ASSOCIATIONS.put(c, list);
        }
        return list;
    }

    public static Class<?> getAssociatedClass(Field f) {
        if (List.class.isAssignableFrom(f.getType())) {
            return f.getGenericType() instanceof ParameterizedType && ((ParameterizedType) f
                    .getGenericType()).getActualTypeArguments()[0] instanceof Class
                    ? (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0] : null;
        }
        return f.getType();
    }

    private static boolean isMapped(Field f) {
        Column column = f.getAnnotation(Column.class);
        return !Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())
                && (column == null || !column.ignore());
    }

    private static boolean isIdField(Field f) {
        Class<?> t = f.getType();
        return "id".equalsIgnoreCase(f.getName()) && !Modifier.isStatic(f.getModifiers())
                && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
    }
}
