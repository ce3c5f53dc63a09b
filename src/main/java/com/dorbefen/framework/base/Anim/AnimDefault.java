/*
 * Maps an animation type to four animation resource ids, held in one shared static array.
 */
package com.dorbefen.framework.base.Anim;

import com.dorbefen.framework.R;

public class AnimDefault {
    private static int[] ANIM = new int[4];

    /**
     * Writes enter, exit, reverse-enter and reverse-exit ids into the same static array and
     * returns it, so an array kept from an earlier call is overwritten. DEFAULT matches no case
     * and returns the array unchanged.
     */
    public static int[] GetAnim(AnimType type){
        switch (type){
            case ANIM_BOTTOM:
                ANIM[0]=R.anim.bottom_enter;
                ANIM[1]=R.anim.bottom_exit;
                ANIM[2]=R.anim.top_enter;
                ANIM[3]=R.anim.top_exit;
                break;
            case ANIM_RIGHT:
                ANIM[0]=R.anim.right_enter;
                ANIM[1]=R.anim.right_exit;
                ANIM[2]=R.anim.left_enter;
                ANIM[3]=R.anim.left_exit;
                break;
        }
        return ANIM;
    }
}
