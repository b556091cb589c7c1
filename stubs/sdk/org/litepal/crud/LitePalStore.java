// Part of the stand-in for LitePal 1.x (org.litepal, not served by any registry): the SQLite side.
// Reads assets/litepal.xml (dbname, version, list of mapping classes), creates one table per
// mapping class named after the class, with an "id" integer primary key and one column per
// persistable field (found by reflection), and adds columns that a later class version gained.
// All values go to SQLite as bound parameters.
package org.litepal.crud;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LitePalStore {

    private static final String TAG = "LitePal";
    private static LitePalStore sInstance;

    private final Context mContext;
    private final SQLiteDatabase mDb;
    private final Map<Class<?>, Table> mTables = new HashMap<Class<?>, Table>();

    /**
     * Table description of one mapping class.
     */
    static final class Table {
        final String name;
        /** persisted fields, the id field excluded */
        final List<Field> fields = new ArrayList<Field>();
        /** the class's own "id"/"_id" field, or null */
        Field idField;

        Table(String name) {
            this.name = name;
        }
    }

    /**
     * The store of the current application; opened again when the application or its database
     * changed (a new Application instance, a closed database).
     */
    static synchronized LitePalStore get() {
        Context context = LitePalApplication.getContext();
        if (sInstance == null || sInstance.mContext != context || !sInstance.mDb.isOpen()) {
            sInstance = new LitePalStore(context);
        }
        return sInstance;
    }

    private LitePalStore(Context context) {
        if (context == null) {
            throw new IllegalStateException("LitePal has no Context: extend LitePalApplication or call LitePalApplication.initialize");
        }
        mContext = context;
        String dbName = "litepal";
        int version = 1;
        List<String> mappings = new ArrayList<String>();
        InputStream in = null;
        try {
            in = context.getAssets().open("litepal.xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("dbname".equals(tag)) {
                    dbName = parser.getAttributeValue(null, "value");
                } else if ("version".equals(tag)) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                } else if ("mapping".equals(tag)) {
                    mappings.add(parser.getAttributeValue(null, "class").trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("LitePal could not read assets/litepal.xml", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        if (!dbName.endsWith(".db")) {
            dbName = dbName + ".db";
        }
        // Both callbacks are empty, so a higher version in litepal.xml runs no migration of its
        // own; the tables are instead checked against the classes on every open, while LitePal
        // acts on the version change.
        mDb = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();

        for (String className : mappings) {
            try {
                createOrAlter(table(Class.forName(className, true, context.getClassLoader())));
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "mapping class not found: " + className);
            }
        }
    }

    SQLiteDatabase db() {
        return mDb;
    }

    synchronized Table table(Class<?> cls) {
        Table t = mTables.get(cls);
        if (t != null) {
            return t;
        }
        t = new Table(cls.getSimpleName());
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = cls; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        Set<String> names = new HashSet<String>();
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                String lower = f.getName().toLowerCase();
                if (("id".equals(lower) || "_id".equals(lower))
                        && (f.getType() == long.class || f.getType() == int.class
                        || f.getType() == Long.class || f.getType() == Integer.class)) {
                    t.idField = f;
                } else if (names.add(lower)) {
                    t.fields.add(f);
                }
            }
        }
        mTables.put(cls, t);
        return t;
    }

    private void createOrAlter(Table t) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.name))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : t.fields) {
            sql.append(", ").append(q(f.getName())).append(' ').append(sqlType(f.getType()));
        }
        mDb.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<String>();
        Cursor c = mDb.rawQuery("PRAGMA table_info(" + q(t.name) + ")", null);
        try {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndex("name")).toLowerCase());
            }
        } finally {
            c.close();
        }
        // Columns are only ever added here: a field removed from a class leaves its column in
        // place, whereas LitePal drops the columns of removed fields when the version rises.
        for (Field f : t.fields) {
            if (!existing.contains(f.getName().toLowerCase())) {
                mDb.execSQL("ALTER TABLE " + q(t.name) + " ADD COLUMN " + q(f.getName()) + " " + sqlType(f.getType()));
            }
        }
    }

    static String q(String identifier) {
        return "\"" + identifier + "\"";
    }

    static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    /**
     * Binds a field value as parameter index (1-based).
     */
    static void bind(SQLiteStatement st, int index, Object value) {
        if (value == null) {
            st.bindNull(index);
        } else if (value instanceof String || value instanceof Character) {
            st.bindString(index, value.toString());
        } else if (value instanceof Boolean) {
            st.bindLong(index, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Date) {
            st.bindLong(index, ((Date) value).getTime());
        } else if (value instanceof Float || value instanceof Double) {
            st.bindDouble(index, ((Number) value).doubleValue());
        } else {
            st.bindLong(index, ((Number) value).longValue());
        }
    }

    static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setId(Table t, Object obj, long id) {
        if (t.idField == null) {
            return;
        }
        try {
            Class<?> type = t.idField.getType();
            if (type == long.class || type == Long.class) {
                t.idField.set(obj, id);
            } else {
                t.idField.set(obj, (int) id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds one object from the current cursor row.
     */
    static <T> T read(Table t, Class<T> cls, Cursor c) {
        T obj;
        try {
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            obj = ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("LitePal needs a no-argument constructor in " + cls.getName(), e);
        }
        long id = c.getLong(c.getColumnIndex("id"));
        setId(t, obj, id);
        if (obj instanceof DataSupport) {
            ((DataSupport) obj).baseObjId = id;
        }
        for (Field f : t.fields) {
            int i = c.getColumnIndex(f.getName());
            if (i < 0) {
                continue;
            }
            try {
                f.set(obj, column(f.getType(), c, i));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return obj;
    }

    private static Object column(Class<?> type, Cursor c, int i) {
        boolean isNull = c.isNull(i);
        if (type == String.class) {
            return isNull ? null : c.getString(i);
        }
        if (type == char.class || type == Character.class) {
            String s = isNull ? null : c.getString(i);
            if (s == null || s.isEmpty()) {
                return type == char.class ? Character.valueOf('\0') : null;
            }
            return s.charAt(0);
        }
        if (isNull && !type.isPrimitive()) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return c.getInt(i);
        }
        if (type == long.class || type == Long.class) {
            return c.getLong(i);
        }
        if (type == short.class || type == Short.class) {
            return c.getShort(i);
        }
        if (type == byte.class || type == Byte.class) {
            return (byte) c.getInt(i);
        }
        if (type == boolean.class || type == Boolean.class) {
            return c.getInt(i) != 0;
        }
        if (type == float.class || type == Float.class) {
            return c.getFloat(i);
        }
        if (type == double.class || type == Double.class) {
            return c.getDouble(i);
        }
        if (type == Date.class) {
            return new Date(c.getLong(i));
        }
        return null;
    }
}
