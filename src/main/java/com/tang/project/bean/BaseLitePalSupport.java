/*
 * Base for locally stored models: adds LitePal persistence and Serializable, and toString renders
 * the object as JSON through fastjson.
 */
package com.tang.project.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/**
 * Comments: 本地数据模型基类，所以本地数据模型都继承这个类
 */
public class BaseLitePalSupport extends LitePalSupport implements Serializable {

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }
}
