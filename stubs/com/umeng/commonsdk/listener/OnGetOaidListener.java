// Stand-in for the Umeng analytics SDK (com.umeng.umsdk:common), not the real library: the served jar fails
// bytecode verification under Robolectric and lacks MobclickAgent. It sends nothing.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
