package com.dorbefen.framework.base.Anim;

/**
 * DEFAULT adds no animation entries in AnimDefault.
 */
public enum AnimType {
    DEFAULT, //默认
    ANIM_BOTTOM, //底部上滑
    ANIM_RIGHT,  //右侧滑入
    }
