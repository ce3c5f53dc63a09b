/*
 * Callback that receives the goods item whose pay action was clicked.
 */
package com.tang.project.listener;

import com.tang.project.bean.response.GoodsInfoCliVo;

/**
 * 支付点击监听
 */

public interface IPayClickedListener {
    void onClicked(GoodsInfoCliVo bean);
}
