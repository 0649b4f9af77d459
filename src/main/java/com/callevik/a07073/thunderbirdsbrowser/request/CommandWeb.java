/*
 * Holds one website entry as plain strings, including the count and the is_init flag, so is_init
 * is compared as the text "1" rather than as a number. website_id and num can be set but have no
 * getter here, so nothing in this class reads them back.
 */
package com.callevik.a07073.thunderbirdsbrowser.request;

/**
 * One site of the server's website list. is_init "1" marks the sites put on a new home screen.
 */
public class CommandWeb {

    private String website_id;
    private String name;
    private String img;
    private String url;
    private String num;
    private String is_init;

    public void setWebsite_id(String website_id) {
        this.website_id = website_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getIs_init() {
        return is_init;
    }

    public void setIs_init(String is_init) {
        this.is_init = is_init;
    }
}
