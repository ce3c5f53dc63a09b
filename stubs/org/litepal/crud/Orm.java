// Stand-in for LitePal 3 (org.litepal.guolindev:core), not the real library. Its mapping part:
// one table per bean class (simple name), one column per field (numbers, boolean, char, String,
// Date as millis; static and transient fields skipped), the column "id" is the row's baseObjId and
// fills a bean's own int/long "id" field. A List<Bean> field is one-to-many: the child table gets
// the column "<parent>_id", set when the parent is saved, read by eager finds, and the children go
// with their parent on delete. Conditions are {"sql fragment with ?", args...}; args are bound.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.litepal.tablemanager.Connector;

public final class Orm {
    private static final Set<String> READY = new HashSet<>();

    private Orm() {
    }

    /** Forgets which tables exist (a new database). */
    public static void reset() {
        READY.clear();
    }

    /** The table of a bean class, created (or given the columns it lacks) on first use. */
    public static String table(Class<?> c) {
        String name = c.getSimpleName();
        SQLiteDatabase db = Connector.getDatabase();
        // Missing columns are added on first use in each process, whereas LitePal changes its
        // tables only when the version in litepal.xml is raised.
        if (READY.add(name)) {
            db.execSQL("create table if not exists " + name + " (id integer primary key autoincrement)");
            for (Field f : fields(c, true)) {
                addColumn(db, name, f.getName(), sqlType(f.getType()));
            }
            for (Field f : fields(c, false)) {
                addColumn(db, table(child(f)), foreignKey(c), "integer");
            }
        }
        return name;
    }

    private static void addColumn(SQLiteDatabase db, String table, String column, String type) {
        try (Cursor cursor = db.rawQuery("select * from " + table + " limit 0", null)) {
            if (cursor.getColumnIndex(column) >= 0) return;
        }
        db.execSQL("alter table " + table + " add column " + column + " " + type);
    }

    private static String foreignKey(Class<?> parent) {
        return parent.getSimpleName().toLowerCase(Locale.ROOT) + "_id";
    }

    /** The column fields (columns true) or the one-to-many List fields of a bean class. */
    private static List<Field> fields(Class<?> c, boolean columns) {
        List<Field> list = new ArrayList<>();
        for (; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                // A field typed as another bean gets no column here and is skipped, whereas
                // LitePal maps such a field as a one-to-one or many-to-one association.
                if (columns ? sqlType(f.getType()) != null && !f.getName().equalsIgnoreCase("id") : child(f) != null) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) return "text";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "real";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) return "integer";
        return null;
    }

    private static Class<?> child(Field f) {
        // Only List-like fields of beans count as associations here; LitePal also accepts Set
        // fields, and stores collections of plain values such as List<String> in a table of their
        // own, both of which this stub skips.
        if (!f.getType().isAssignableFrom(ArrayList.class) || !(f.getGenericType() instanceof ParameterizedType)) {
            return null;
        }
        Type arg = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
        return arg instanceof Class && LitePalSupport.class.isAssignableFrom((Class<?>) arg) ? (Class<?>) arg : null;
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T newInstance(Class<T> c) {
        try {
            Constructor<T> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(c + " needs a no-argument constructor", e);
        }
    }

    /** Sets the row id: baseObjId and an int/long field named id. */
    static void setId(LitePalSupport o, long id) {
        o.baseObjId = id;
        for (Class<?> c = o.getClass(); c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!f.getName().equalsIgnoreCase("id") || Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                if (f.getType() == long.class || f.getType() == Long.class) set(f, o, id);
                if (f.getType() == int.class || f.getType() == Integer.class) set(f, o, (int) id);
            }
        }
    }

    /** All column values, or (changedOnly) those that differ from a new bean's. */
    private static ContentValues values(LitePalSupport o, boolean changedOnly) {
        Object empty = changedOnly ? newInstance(o.getClass()) : null;
        ContentValues values = new ContentValues();
        for (Field f : fields(o.getClass(), true)) {
            Object v = get(f, o);
            if (changedOnly && Objects.equals(v, get(f, empty))
                    && !o.fieldsToSetToDefault.contains(f.getName())) continue;
            String k = f.getName();
            if (v == null) values.putNull(k);
            else if (v instanceof Boolean) values.put(k, (Boolean) v ? 1 : 0);
            else if (v instanceof Date) values.put(k, ((Date) v).getTime());
            else if (v instanceof Float || v instanceof Double) values.put(k, ((Number) v).doubleValue());
            else if (v instanceof Number) values.put(k, ((Number) v).longValue());
            else values.put(k, v.toString());
        }
        return values;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) return cursor.getString(i);
        if (t == char.class || t == Character.class) return cursor.getString(i).charAt(0);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(i) != 0;
        if (t == Date.class) return new Date(cursor.getLong(i));
        if (t == float.class || t == Float.class) return cursor.getFloat(i);
        if (t == double.class || t == Double.class) return cursor.getDouble(i);
        if (t == int.class || t == Integer.class) return cursor.getInt(i);
        if (t == short.class || t == Short.class) return cursor.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) cursor.getInt(i);
        return cursor.getLong(i);
    }

    private static String selection(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    /** The bound arguments; like LitePal, the count must match the placeholders. */
    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length == 0) return null;
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        if (args.length != conditions[0].length() - conditions[0].replace("?", "").length()) {
            throw new IllegalArgumentException("The parameters in conditions are incorrect: " + conditions[0]);
        }
        return args;
    }

    public static <T> List<T> find(Class<T> c, String[] conditions, String order, String limit, boolean eager) {
        String table = table(c);
        List<T> list = new ArrayList<>();
        try (Cursor cursor = Connector.getDatabase().query(table, null, selection(conditions), args(conditions),
                null, null, order, limit)) {
            while (cursor.moveToNext()) {
                T o = newInstance(c);
                setId((LitePalSupport) o, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                for (Field f : fields(c, true)) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0 && !cursor.isNull(i)) set(f, o, read(cursor, i, f.getType()));
                }
                if (eager) {
                    for (Field f : fields(c, false)) {
                        String[] byParent = {foreignKey(c) + " = ?", String.valueOf(((LitePalSupport) o).baseObjId)};
                        set(f, o, find(child(f), byParent, "id", null, false));
                    }
                }
                list.add(o);
            }
        }
        return list;
    }

    /** Inserts a new bean or rewrites a saved one, then links its saved children to it. */
    public static void save(LitePalSupport o) {
        String table = table(o.getClass());
        SQLiteDatabase db = Connector.getDatabase();
        if (o.baseObjId > 0) {
            db.update(table, values(o, false), "id = ?", new String[]{String.valueOf(o.baseObjId)});
        } else {
            setId(o, db.insertOrThrow(table, "id", values(o, false)));
        }
        for (Field f : fields(o.getClass(), false)) {
            Collection<?> children = (Collection<?>) get(f, o);
            if (children == null) continue;
            ContentValues link = new ContentValues();
            link.put(foreignKey(o.getClass()), o.baseObjId);
            for (Object child : children) {
                long id = ((LitePalSupport) child).baseObjId;
                if (id > 0) db.update(table(child.getClass()), link, "id = ?", new String[]{String.valueOf(id)});
            }
        }
    }

    /** Writes the bean's non-default fields to row id. */
    static int update(LitePalSupport o, long id) {
        String table = table(o.getClass());
        ContentValues values = values(o, true);
        if (values.size() == 0) return 0;
        return Connector.getDatabase().update(table, values, "id = ?", new String[]{String.valueOf(id)});
    }

    public static int updateAll(Class<?> c, ContentValues values, String[] conditions) {
        return Connector.getDatabase().update(table(c), values, selection(conditions), args(conditions));
    }

    /** Deletes the matching rows and their one-to-many children; returns the rows of c deleted. */
    public static int delete(Class<?> c, String[] conditions) {
        String table = table(c);
        String where = selection(conditions);
        String[] args = args(conditions);
        SQLiteDatabase db = Connector.getDatabase();
        for (Field f : fields(c, false)) {
            db.delete(table(child(f)), foreignKey(c) + " in (select id from " + table
                    + (where == null ? "" : " where " + where) + ")", args);
        }
        return db.delete(table, where == null ? "1" : where, args);
    }
}
