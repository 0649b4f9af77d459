package com.callevik.a07073.thunderbirdsbrowser.request;

import java.util.List;

/**
 * The withdraw icon reply; code 1 means success. The first entry carries the red icon, name and
 * link, the second the plain icon.
 */
public class WindowIconListBean {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String ggk_img;
        private String name;
        private String ggk_url;

        public String getGgk_img() {
            return ggk_img;
        }

        public String getName() {
            return name;
        }

        public String getGgk_url() {
            return ggk_url;
        }
    }
}
