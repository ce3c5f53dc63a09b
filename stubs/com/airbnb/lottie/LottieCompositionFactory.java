// Stand-in for the lottie fork that the AE composers import (not the real library: the served
// com.airbnb.android:lottie has no video assets): the called members only.
package com.airbnb.lottie;

import org.json.JSONArray;
import org.json.JSONObject;

public class LottieCompositionFactory {

    /**
     * Reads the size (w, h), frame range (ip, op), rate (fr) and the assets of a lottie JSON; an
     * asset whose file (p) is a video (.mp4, .3gp, .mkv, .webm) is a video asset.
     */
    public static LottieResult<LottieComposition> fromJsonStringSync(String json, String cacheKey) {
        try {
            JSONObject root = new JSONObject(json);
            LottieComposition composition = new LottieComposition();
            composition.bounds.set(0, 0, root.optInt("w"), root.optInt("h"));
            composition.startFrame = (float) root.optDouble("ip", 0);
            composition.endFrame = (float) root.optDouble("op", 0);
            composition.frameRate = (float) root.optDouble("fr", 30);
            JSONArray assets = root.optJSONArray("assets");
            for (int i = 0; assets != null && i < assets.length(); i++) {
                JSONObject asset = assets.getJSONObject(i);
                if (!asset.has("p")) {
                    continue; // a precomposition
                }
                String id = asset.optString("id");
                String file = asset.optString("p");
                int w = asset.optInt("w");
                int h = asset.optInt("h");
                if (file.toLowerCase().matches(".*\\.(mp4|3gp|mkv|webm)$")) {
                    composition.videos.put(id, new LottieVideoAsset(id, w, h, file));
                } else {
                    composition.images.put(id, new LottieImageAsset(id, w, h, file));
                }
            }
            return new LottieResult<>(composition);
        } catch (Exception e) {
            return new LottieResult<>(e);
        }
    }
}
