/*
 * Maps one row of the xUtils "browser_window" table, holding a window's title, page URL and icon.
 */
package com.callevik.a07073.thunderbirdsbrowser.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * An open window: title, page URL ("主页" for the home screen) and icon.
 */
@Table(name = "browser_window")
public class WindowDb {

    /**
     * ThunderBirdBrowserApplication.windowId holds the id of the current row, and falls back to 1
     * when no "window_id" was saved.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "title")
    private String title;
    @Column(name = "webUrl")
    private String webUrl;
    /**
     * Setter only; the class offers no getter for it.
     */
    @Column(name = "imgId")
    private int imgId;
    @Column(name = "imgUrl")
    private String imgUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
