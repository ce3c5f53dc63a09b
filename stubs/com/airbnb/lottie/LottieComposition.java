// Stand-in for the lottie fork that the AE composers import (not the real library: the served
// com.airbnb.android:lottie has no video assets): the called members only.
package com.airbnb.lottie;

import android.graphics.Rect;

import java.util.LinkedHashMap;
import java.util.Map;

/** Size, frame range, rate and assets of an animation. */
public class LottieComposition {
    Rect bounds = new Rect();
    float startFrame;
    float endFrame;
    float frameRate = 30;
    final Map<String, LottieImageAsset> images = new LinkedHashMap<>();
    final Map<String, LottieVideoAsset> videos = new LinkedHashMap<>();

    public Rect getBounds() {
        return bounds;
    }

    /** The duration in milliseconds. */
    public long getDuration() {
        return (long) ((endFrame - startFrame) / frameRate * 1000F);
    }

    public Map<String, LottieImageAsset> getImages() {
        return images;
    }

    public Map<String, LottieVideoAsset> getVideos() {
        return videos;
    }
}
