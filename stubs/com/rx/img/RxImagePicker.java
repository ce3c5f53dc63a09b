// Stand-in for RxImagePicker (not the real library): no picker screen is shown. start() answers
// with an empty list (nothing picked) unless a test's own call to setResult gave a pick; a result
// is used once.
package com.rx.img;

import android.content.Context;

import com.rx.img.bean.Image;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxImagePicker {
    private static List<Image> result;

    private boolean single;
    private boolean showCamera;

    public static RxImagePicker with() {
        return new RxImagePicker();
    }

    public static void setResult(List<Image> images) {
        result = images;
    }

    public RxImagePicker single(boolean single) {
        this.single = single;
        return this;
    }

    public RxImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public Observable<List<Image>> start(Context context) {
        List<Image> images = result != null ? new ArrayList<>(result) : new ArrayList<>();
        result = null;
        if (single && images.size() > 1) {
            images = new ArrayList<>(images.subList(0, 1));
        }
        return Observable.just(images);
    }
}
