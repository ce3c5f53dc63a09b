// Stand-in for LitePal 3's FluentQuery (org.litepal.guolindev:core), not the real library.
package org.litepal;

import java.util.List;

import org.litepal.crud.Orm;
import org.litepal.crud.async.FindExecutor;

public class FluentQuery {
    private String[] conditions;
    private String order;

    /** {"sql fragment with ?", args...}: the args are bound as parameters. */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    /** isEager also loads the one-to-many List fields. */
    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        return Orm.find(modelClass, conditions, order, null, isEager);
    }

    public <T> T findFirst(Class<T> modelClass) {
        return findFirst(modelClass, false);
    }

    public <T> T findFirst(Class<T> modelClass, boolean isEager) {
        List<T> list = Orm.find(modelClass, conditions, order == null ? "id" : order, "1", isEager);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Queries at once on the calling thread; LitePal queries on a background thread.
     */
    public <T> FindExecutor<T> findFirstAsync(Class<T> modelClass, boolean isEager) {
        return new FindExecutor<>(findFirst(modelClass, isEager));
    }
}
