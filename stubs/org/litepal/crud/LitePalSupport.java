// Stand-in for LitePal 3's LitePalSupport (org.litepal.guolindev:core), not the real library: the
// base of the stored beans (see Orm for the mapping).
package org.litepal.crud;

import java.util.HashSet;
import java.util.Set;

public class LitePalSupport {
    /** The row id; 0 while the bean is not saved. */
    long baseObjId;

    /** Fields that update() writes although they hold a new bean's value. */
    final Set<String> fieldsToSetToDefault = new HashSet<>();

    /** Inserts the bean, or rewrites its row once saved; false when the database refuses. */
    public boolean save() {
        // Runs without a database transaction, unlike LitePal, which wraps save() and its
        // associations in one.
        try {
            Orm.save(this);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes the fields that differ from a new bean's to row id; returns the rows changed. */
    public int update(long id) {
        return Orm.update(this, id);
    }

    /** Deletes the saved row (and its children); the bean then counts as unsaved. */
    public int delete() {
        if (baseObjId <= 0) return 0;
        int rows = Orm.delete(getClass(), new String[]{"id = ?", String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /** Makes update() write this field even when it holds a new bean's value. */
    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    protected long getBaseObjId() {
        return baseObjId;
    }

    public void assignBaseObjId(long baseObjId) {
        this.baseObjId = baseObjId;
    }
}
