/*
 * Payment request that adds a goods id and pay type to the fields inherited from UserRequestBean.
 * Its toString serializes the object to JSON through fastjson.
 */
package com.tang.project.bean.request;

import com.alibaba.fastjson.JSONObject;

public class PayRequestBean extends UserRequestBean {

    private long goodsId;//商品id
    private long payType;//支付方式

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public long getPayType() {
        return payType;
    }

    public void setPayType(long payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
