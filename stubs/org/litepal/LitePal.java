// Stand-in for LitePal 3's LitePal (org.litepal.guolindev:core), not the real library. The ...Async
// forms do their work at once and hand the result to listen()'s callback on the main thread.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.List;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.Orm;
import org.litepal.crud.async.FindMultiExecutor;
import org.litepal.crud.async.SaveExecutor;
import org.litepal.crud.async.UpdateOrDeleteExecutor;
import org.litepal.tablemanager.Connector;

public class LitePal {

    public static void initialize(Context context) {
        Connector.init(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return findAll(modelClass, false);
    }

    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager) {
        return Orm.find(modelClass, null, "id", null, isEager);
    }

    /**
     * The query runs here on the calling thread before the executor is built, so a slow query
     * blocks the caller, the main thread included. LitePal's own async forms run the query on a
     * background thread.
     */
    public static <T> FindMultiExecutor<T> findAllAsync(Class<T> modelClass, boolean isEager) {
        return new FindMultiExecutor<>(findAll(modelClass, isEager));
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new FluentQuery().findFirst(modelClass);
    }

    /** Saves every bean in one transaction; false (and nothing kept) when one fails. */
    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        SQLiteDatabase db = Connector.getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                Orm.save(model);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public static <T extends LitePalSupport> SaveExecutor saveAllAsync(Collection<T> collection) {
        return new SaveExecutor(saveAll(collection));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return Orm.updateAll(modelClass, values, conditions);
    }

    public static int delete(Class<?> modelClass, long id) {
        return Orm.delete(modelClass, new String[]{"id = ?", String.valueOf(id)});
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Orm.delete(modelClass, conditions);
    }

    public static UpdateOrDeleteExecutor deleteAllAsync(Class<?> modelClass, String... conditions) {
        return new UpdateOrDeleteExecutor(deleteAll(modelClass, conditions));
    }
}
