/*
 * Maps one row of the xUtils "main_command_web" table: a home screen shortcut's title, URL and
 * icon, with the icon given as a drawable id or an image URL.
 */
package com.callevik.a07073.thunderbirdsbrowser.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A shortcut site on the home screen. The "this is add" row is the add button.
 */
@Table(name = "main_command_web")
public class MainCommandWebDb {

    /**
     * Generated key with no accessor, so only xUtils reads or writes it; code using this class
     * cannot tell rows apart by id.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "title")
    private String title;
    @Column(name = "url")
    private String url;
    @Column(name = "imgUrl")
    private String imgUrl;
    @Column(name = "imgId")
    private int imgId;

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

    public String getImgUrl() {
        return imgUrl;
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
}
