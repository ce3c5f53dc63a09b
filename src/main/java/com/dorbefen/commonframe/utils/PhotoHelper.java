package com.dorbefen.commonframe.utils;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Keeps the Uri of the photo a screen is taking, so it survives the screen being recreated.
 */
public class PhotoHelper {

    private Uri mPhoto;

    /**
     * The constructors keep no reference to the screen.
     */
    public PhotoHelper(Activity activity) {
    }

    public PhotoHelper(Fragment fragment) {
    }

    /**
     * This is null until setPhoto is called.
     */
    public Uri getPhoto() {
        return mPhoto;
    }

    public void setPhoto(Uri photo) {
        mPhoto = photo;
    }
}
