// Stand-in for org.litepal.crud.DataSupport (LitePal 1.x, not served by any registry), the base of
// the app's table classes (TBContact, TBUser, TBMainData...). Works on android.database.sqlite
// through LitePalStore: each subclass is a table named after the class, its fields are the
// columns, "id" is the primary key. Only the members the app calls: save, update(long), delete,
// and the static where(...).find(Class), deleteAll and count.
package org.litepal.crud;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    /** id of the row this object was saved to or read from; 0 while unsaved */
    long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Inserts this object, or rewrites every column of its row when it is already saved. The new
     * id goes to baseObjId and to the class's own id field. Returns false on a database error.
     */
    public synchronized boolean save() {
        try {
            LitePalStore store = LitePalStore.get();
            LitePalStore.Table t = store.table(getClass());
            if (isSaved()) {
                if (write(store, t, baseObjId, false) > 0) {
                    return true;
                }
            }
            StringBuilder cols = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (Field f : t.fields) {
                if (cols.length() > 0) {
                    cols.append(',');
                    marks.append(',');
                }
                cols.append(LitePalStore.q(f.getName()));
                marks.append('?');
            }
            String sql = t.fields.isEmpty()
                    ? "INSERT INTO " + LitePalStore.q(t.name) + " DEFAULT VALUES"
                    : "INSERT INTO " + LitePalStore.q(t.name) + " (" + cols + ") VALUES (" + marks + ")";
            SQLiteStatement st = store.db().compileStatement(sql);
            try {
                for (int i = 0; i < t.fields.size(); i++) {
                    LitePalStore.bind(st, i + 1, LitePalStore.get(t.fields.get(i), this));
                }
                long id = st.executeInsert();
                if (id <= 0) {
                    return false;
                }
                baseObjId = id;
                LitePalStore.setId(t, this, id);
                return true;
            } finally {
                st.close();
            }
        } catch (Exception e) {
            Log.e("LitePal", "save failed", e);
            return false;
        }
    }

    /**
     * Writes into row id the fields of this object whose values differ from those of a freshly
     * constructed object (as LitePal 1.x does: default values are not updated). Returns the number
     * of rows changed.
     */
    public synchronized int update(long id) {
        LitePalStore store = LitePalStore.get();
        return write(store, store.table(getClass()), id, true);
    }

    /**
     * Deletes the row this object was saved to or read from. Returns the number of rows deleted.
     */
    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        LitePalStore store = LitePalStore.get();
        LitePalStore.Table t = store.table(getClass());
        int rows = store.db().delete(LitePalStore.q(t.name), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /**
     * conditions[0] is the where clause ("objId = ?"), the rest its arguments; none selects all.
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * Deletes the rows of modelClass's table matching conditions (all rows without conditions).
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        LitePalStore store = LitePalStore.get();
        LitePalStore.Table t = store.table(modelClass);
        String clause = conditions != null && conditions.length > 0 ? conditions[0] : null;
        return store.db().delete(LitePalStore.q(t.name), clause, args(conditions));
    }

    public static int count(Class<?> modelClass) {
        LitePalStore store = LitePalStore.get();
        Cursor c = store.db().rawQuery("SELECT COUNT(*) FROM " + LitePalStore.q(store.table(modelClass).name), null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private int write(LitePalStore store, LitePalStore.Table t, long id, boolean changedOnly) {
        Object fresh = null;
        if (changedOnly) {
            try {
                Constructor<?> ctor = getClass().getDeclaredConstructor();
                ctor.setAccessible(true);
                fresh = ctor.newInstance();
            } catch (Exception ignored) {
                // without a no-argument constructor the type defaults are the reference
            }
        }
        List<Field> fields = new ArrayList<Field>();
        List<Object> values = new ArrayList<Object>();
        for (Field f : t.fields) {
            Object value = LitePalStore.get(f, this);
            if (changedOnly) {
                Object def = fresh != null ? LitePalStore.get(f, fresh) : typeDefault(f.getType());
                if (value == null ? def == null : value.equals(def)) {
                    continue;
                }
            }
            fields.add(f);
            values.add(value);
        }
        if (fields.isEmpty()) {
            return 0;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(LitePalStore.q(t.name)).append(" SET ");
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(LitePalStore.q(fields.get(i).getName())).append(" = ?");
        }
        sql.append(" WHERE id = ?");
        SQLiteStatement st = store.db().compileStatement(sql.toString());
        try {
            for (int i = 0; i < values.size(); i++) {
                LitePalStore.bind(st, i + 1, values.get(i));
            }
            st.bindLong(values.size() + 1, id);
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    private static Object typeDefault(Class<?> type) {
        if (!type.isPrimitive()) {
            return null;
        }
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == char.class) {
            return Character.valueOf('\0');
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == float.class) {
            return 0f;
        }
        return 0d;
    }
}
