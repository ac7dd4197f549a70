/*
 * A plain mutable record for one list row, shared by the activities and LazyAdapterBookMark, which
 * read and write its fields directly.
 */
package com.calvolin.chineseineurope.activity;

public class InfoList {
    String orderno;
    String name;
    String url;
    String description;
    String info;
    /**
     * image holds a mipmap resource id as decimal text, which the adapter parses back to an int.
     */
    String image;
    /**
     * ckbox mirrors the row's checkbox: the adapter's listener updates it and getBox() filters on
     * it.
     */
    boolean ckbox;

    InfoList(String orderno, String name, String url,String description, String info,String image,boolean ckbox) {
        this.orderno = orderno;
        this.name = name;
        this.url = url;
        this.description = description;
        this.info=info;
        this.image = image;
        this.ckbox = ckbox;
    }
}
