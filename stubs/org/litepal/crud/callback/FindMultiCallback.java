// Stand-in for LitePal 3's callback (org.litepal.guolindev:core), not the real library.
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback<T> {
    void onFinish(List<T> list);
}
