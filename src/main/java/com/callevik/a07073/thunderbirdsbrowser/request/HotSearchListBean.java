/*
 * Has getters only, so code and data keep 0 and null unless they are filled from outside these
 * methods. Each entry pairs a hot word with its address.
 */
package com.callevik.a07073.thunderbirdsbrowser.request;

import java.util.List;

/**
 * The hot search words reply; code 1 means success.
 */
public class HotSearchListBean {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String hot_word;
        private String hot_url;

        public String getHot_word() {
            return hot_word;
        }

        public String getHot_url() {
            return hot_url;
        }
    }
}
