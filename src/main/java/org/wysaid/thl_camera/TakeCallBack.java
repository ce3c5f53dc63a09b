/*
 * Receives a capture's bitmap or its error, plus hooks, empty by default, for each new voice,
 * flash, camera or window state.
 */
package org.wysaid.thl_camera;

import android.graphics.Bitmap;

public abstract class TakeCallBack {
    public abstract void takeSuccess(Bitmap bitmap);
    public abstract void takeFailed(Exception exception);
    public void onChangeVoice(boolean mOpenVoice){

    }
    public void onChangeFlash(boolean mFlashOpen){

    }
    public void onChangeCamera(boolean mFistCamera){

    }
    public void onChangeWindow(boolean mIsFull){

    }
}
