// Stand-in for the lottie fork that the AE composers import (not the real library: the served
// com.airbnb.android:lottie has no video assets): the called members only.
package com.airbnb.lottie;

/** A video asset of a composition: its id, size and file name. */
public class LottieVideoAsset extends LottieImageAsset {
    public LottieVideoAsset(String id, int width, int height, String fileName) {
        super(id, width, height, fileName);
    }
}
