/*
 * Plain holder for a fragment class, animation type, index, color and data.
 */
package com.dorbefen.framework.base.Sum;

import com.dorbefen.framework.base.Anim.AnimType;

public class FragmentParam {

    public Class<?> cls;

    public AnimType anim;

    public int index;

    public int color;

    public Object data;
}
