/*
 * String constants grouped under WeChat login parameters: a request state value and the app id and
 * secret.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

/**
 * 常量类
 */

public class Contants {

    /**
     * 微信登录相关参数
     */
    public static final String WECHAT_REQ_STATE = "llq_android_wechat_login";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
}
