package com.callevik.a07073.thunderbirdsbrowser.ggk.activity;

/**
 * app跳转打开的网页：与刮刮卡页面相同，打开 "url" 的网页并提供 JS 桥方法
 */
public class Face2FaceActivity extends CommonWebActivity {
}
