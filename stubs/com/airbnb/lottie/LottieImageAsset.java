// Stand-in for the lottie fork that the AE composers import (not the real library: the served
// com.airbnb.android:lottie has no video assets): the called members only.
package com.airbnb.lottie;

/** An image asset of a composition: its id, size and file name. */
public class LottieImageAsset {
    private final String id;
    private final int width;
    private final int height;
    private final String fileName;

    public LottieImageAsset(String id, int width, int height, String fileName) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.fileName = fileName;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFileName() {
        return fileName;
    }
}
