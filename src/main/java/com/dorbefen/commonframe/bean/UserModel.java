/*
 * Persists one user's profile through LitePal: each private field maps to a column, and the
 * getters and setters only copy strings in and out. save is overridden to look up any stored row
 * with the same F_UserId first and delete it when it is a different row. The newest saved object
 * therefore becomes the row for that user. Callers only fill the fields and call save; there is no
 * other shared state.
 */
package com.dorbefen.commonframe.bean;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class UserModel extends LitePalSupport {

    private String F_UserId;        //用户ID
    private String F_Mobile;
    private String F_OICQ;
    private String F_WeChat;
    private String F_MSN;
    private String F_FaceBook;
    private String F_Twitter;
    private String F_Google;
    private String F_Unionid;       //微信登录统一标识
    private String F_HeadIcon;
    private String F_Gender;
    private String F_Province;
    private String F_City;          //城市
    private String F_Region;        //地区
    private String F_Language;      //语言
    private String F_Info1;
    private String F_Info2;
    private String F_RealName;

    public UserModel() {
    }

    /**
     * 保存前先删除同一用户ID的旧记录
     */
    @Override
    public boolean save() {
        // Queries the first stored row whose F_UserId column equals this object's value; getClass
        // keeps the query on the runtime class.
        UserModel userModel = LitePal
                .where("F_UserId = ?", F_UserId)
                .findFirst(getClass());
        // The base id check stops the object from deleting its own row: if this instance was
        // loaded or saved earlier, the ids match and super.save updates it in place. Example: row
        // 5 holds user u1 and a fresh object with u1 is saved; the ids differ, so row 5 is deleted
        // and a new row is inserted.
        if (userModel != null && userModel.getBaseObjId() != getBaseObjId()) {
            userModel.delete();
        }

        // Returns LitePal's own result of the save, whether or not a delete happened first.
        return super.save();
    }

    public String getF_UserId() {
        return F_UserId;
    }

    public void setF_UserId(String f_UserId) {
        F_UserId = f_UserId;
    }

    public String getF_RealName() {
        return F_RealName;
    }

    public void setF_RealName(String f_RealName) {
        F_RealName = f_RealName;
    }

    public String getF_Mobile() {
        return F_Mobile;
    }

    public void setF_Mobile(String f_Mobile) {
        F_Mobile = f_Mobile;
    }

    public String getF_OICQ() {
        return F_OICQ;
    }

    public void setF_OICQ(String f_OICQ) {
        F_OICQ = f_OICQ;
    }

    public String getF_WeChat() {
        return F_WeChat;
    }

    public void setF_WeChat(String f_WeChat) {
        F_WeChat = f_WeChat;
    }

    public String getF_MSN() {
        return F_MSN;
    }

    public void setF_MSN(String f_MSN) {
        F_MSN = f_MSN;
    }

    public String getF_FaceBook() {
        return F_FaceBook;
    }

    public void setF_FaceBook(String f_FaceBook) {
        F_FaceBook = f_FaceBook;
    }

    public String getF_Twitter() {
        return F_Twitter;
    }

    public void setF_Twitter(String f_Twitter) {
        F_Twitter = f_Twitter;
    }

    public String getF_Google() {
        return F_Google;
    }

    public void setF_Google(String f_Google) {
        F_Google = f_Google;
    }

    public String getF_Unionid() {
        return F_Unionid;
    }

    public void setF_Unionid(String f_Unionid) {
        F_Unionid = f_Unionid;
    }

    public String getF_HeadIcon() {
        return F_HeadIcon;
    }

    public void setF_HeadIcon(String f_HeadIcon) {
        F_HeadIcon = f_HeadIcon;
    }

    public String getF_Gender() {
        return F_Gender;
    }

    public void setF_Gender(String f_Gender) {
        F_Gender = f_Gender;
    }

    public String getF_Province() {
        return F_Province;
    }

    public void setF_Province(String f_Province) {
        F_Province = f_Province;
    }

    public String getF_City() {
        return F_City;
    }

    public void setF_City(String f_City) {
        F_City = f_City;
    }

    public String getF_Region() {
        return F_Region;
    }

    public void setF_Region(String f_Region) {
        F_Region = f_Region;
    }

    public String getF_Language() {
        return F_Language;
    }

    public void setF_Language(String f_Language) {
        F_Language = f_Language;
    }

    public String getF_Info1() {
        return F_Info1;
    }

    public void setF_Info1(String f_Info1) {
        F_Info1 = f_Info1;
    }

    public String getF_Info2() {
        return F_Info2;
    }

    public void setF_Info2(String f_Info2) {
        F_Info2 = f_Info2;
    }
}
