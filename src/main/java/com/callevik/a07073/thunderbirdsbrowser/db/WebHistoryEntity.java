/*
 * Maps one row of the xUtils "web_history" table: title, URL, icon as a drawable id or an image
 * URL, and the visit time.
 */
package com.callevik.a07073.thunderbirdsbrowser.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A visited page; date is the visit time in milliseconds.
 */
@Table(name = "web_history")
public class WebHistoryEntity {

    /**
     * Generated by the database; it has only a getter, so code never sets it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "title")
    private String title;
    @Column(name = "url")
    private String url;
    /**
     * Setter only; nothing in this class returns it, so the value is written just for the table.
     */
    @Column(name = "imgUrl")
    private String imgUrl;
    @Column(name = "imgId")
    private int imgId;
    /**
     * Kept as a long so millisecond times fit without overflow.
     */
    @Column(name = "date")
    private long date;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
