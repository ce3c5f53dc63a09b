// Stand-in for the h5lib banner callback (not the real library): what a banner tap asks its host to open.
package cn.sqcat.h5lib.util;

import android.content.Context;

public interface BannerInnerPageCallBack {
    void goInnerPage(String innerUrl);

    void toSmallProgram(Context context, String id, String userName, String path);
}
