/*
 * Serializable record for one advice item. Every field is a String, including those whose names
 * end in Num or Date, so any numeric or date use needs parsing by the caller. Getters and setters
 * pass references through and never check input, so null or empty text is kept as given.
 */
package com.briroza.nuskin.model;

import java.io.Serializable;

/**
 *  答题建议
 */
public class QuestionSurveyAdviceIntent implements Serializable {

    /**
     * Dates are plain strings, so their format is whatever was stored; nothing in this class
     * parses or validates them.
     */
    private String createDate;
    private String id;
    private String newTitle;
    private String newType;
    private String parentNewType;
    /**
     * praiseNum, pvNum and uvNum are held as text like every other field; an unset value stays
     * null rather than "0".
     */
    private String praiseNum;
    private String pvNum;
    private String updateBy;
    private String updateDate;
    private String uvNum;
    private String createBy;
    private String delFlag;
    private String imgurl;

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    /**
     * Stores the given text unchanged, null included.
     */
    public void setPraiseNum(String praiseNum) {

        this.praiseNum = praiseNum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPvNum() {
        return pvNum;
    }

    public void setPvNum(String pvNum) {
        this.pvNum = pvNum;
    }

    public String getNewType() {
        return newType;
    }

    public void setNewType(String newType) {
        this.newType = newType;
    }

    public String getUvNum() {
        return uvNum;
    }

    public void setUvNum(String uvNum) {
        this.uvNum = uvNum;
    }

    public String getNewTitle() {
        return newTitle;
    }

    public void setNewTitle(String newTitle) {
        this.newTitle = newTitle;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getParentNewType() {
        return parentNewType;
    }

    public void setParentNewType(String parentNewType) {
        this.parentNewType = parentNewType;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

}
