// Stand-in for LitePal 3's callback (org.litepal.guolindev:core), not the real library.
package org.litepal.crud.callback;

public interface UpdateOrDeleteCallback {
    void onFinish(int rowsAffected);
}
