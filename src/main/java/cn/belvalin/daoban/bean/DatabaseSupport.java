/*
 * Base for LitePal models that are Serializable and print themselves as Gson JSON of their fields.
 */
package cn.belvalin.daoban.bean;

import com.google.gson.Gson;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public abstract class DatabaseSupport extends LitePalSupport implements Serializable {

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
