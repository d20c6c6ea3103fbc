/*
 * Serializable card model holding a drawable, a preview drawable, a title, a subtitle and an int
 * type. It also declares two string key constants and two levels of type codes.
 */
package com.belritec.wangxiao.entity;

import java.io.Serializable;

public class CardEntity implements Serializable {
    public static final String DETAIL_RESOURCE = "detailResource";
    public static final String CARD_TYPE = "cardType";

    private int drawableId;
    private int prviewDrawableId;
    private String title;
    private String subTitlte;
    private int type;

    /**
     * The tens digit of each two-digit code equals one of the single-digit category constants
     * below. For example, PIN_YIN_3 = 23 sits under PIN_YIN = 2, and WEN_YAN_2 = 52 under WEN_YAN
     * = 5.
     */
    public static final int GU_SHI_1 = 11;
    public static final int GU_SHI_2 = 12;

    public static final int PIN_YIN_1 = 21;
    public static final int PIN_YIN_2 = 22;
    public static final int PIN_YIN_3 = 23;

    public static final int CHENG_YU_1 = 31;
    public static final int CHENG_YU_2 = 32;

    public static final int WEN_YAN_1 = 51;
    public static final int WEN_YAN_2 = 52;

    public static final int GU_SHI = 1;
    public static final int PIN_YIN = 2;
    public static final int CHENG_YU = 3;
    public static final int WEN_YAN = 5;


    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitlte() {
        return subTitlte;
    }

    public void setSubTitlte(String subTitlte) {
        this.subTitlte = subTitlte;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPrviewDrawableId() {
        return prviewDrawableId;
    }

    public void setPrviewDrawableId(int prviewDrawableId) {
        this.prviewDrawableId = prviewDrawableId;
    }
}
