/*
 * Holds process-wide static state that any screen can read or replace: the user, the free-use
 * flag, share settings, selected goods and a period setting. Reference fields stay null until
 * assigned.
 */
package com.tang.project.config;

import com.tang.project.bean.UserPeriodSetting;
import com.tang.project.bean.response.ConfigShareVo;
import com.tang.project.bean.response.GoodsInfoCliVo;
import com.tang.project.bean.response.UserVo;

import java.util.ArrayList;
import java.util.List;

public class GlobalInfo {

    /**
     * 用户的信息
     */
    public static UserVo userInfo;

    /**
     * 是否是免费使用，初始值为免费使用
     */
    public static boolean isFree = true;

    /**
     * 配置的分享的信息
     */
    public static ConfigShareVo configShareVo;

    /**
     * 用户选择的商品id
     */
    public static List<GoodsInfoCliVo> goodsInfoCliVos = new ArrayList<>();

    public static UserPeriodSetting userPeriodSetting;
}
