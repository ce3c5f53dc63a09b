// Stand-in for the CSJ (Pangle) ad SDK com.bytedance.sdk.openadsdk, not the real library: it has no ads.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {
    void showFullScreenVideoAd(Activity activity);
}
