package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public final class RouterComponent {

    public static final String APP_SCHEME = "wawa";

    public static final String HTML_SCHEME = "html";

    /**
     * 首页
     */
    public static final String PATH_HOME = "home";
    /**
     * 游戏详情
     */
    public static final String PATH_ROOM = "room";
    /**
     * 分类
     */
    public static final String PATH_CATEGORY = "category";
    /**
     * 福利码
     */
    public static final String PATH_WELFARE_CODE = "welfareCode";
    /**
     * 福利码
     */
    public static final String PATH_FULIMA = "fulima";
    /**
     * 充值中心
     */
    public static final String PATH_CHARGE = "charge";
    /**
     * 充值
     */
    public static final String PATH_RECHARGE = "recharge";
    /**
     * 签到
     */
    public static final String PATH_SIGN_IN = "signIn";

    /**
     * 未知类型
     */
    public static final int TYPE_UNKNOWN = 0;
    /**
     * APP内打开
     */
    public static final int TYPE_APP = 1;
    /**
     * 浏览器打开
     */
    public static final int TYPE_WEB = 2;
    /**
     * 系统Action
     */
    public static final int TYPE_ACTION = 3;

    public static Uri getUriFromContent(String content) {
        Uri.Builder uriBuilder = Uri.parse(HTML_SCHEME + "://html_content").buildUpon();
        uriBuilder.appendQueryParameter("content", content);
        return uriBuilder.build();
    }

    /**
     * String overloads go through CommonUtil.parseUriOrNull; when that yields null, the core
     * overload returns false.
     */
    public static boolean navigate(Context context, String url) {
        return navigate(context, CommonUtil.parseUriOrNull(url));
    }

    public static boolean navigate(Context context, Uri uri) {
        return navigate(context, uri, null);
    }

    public static boolean navigate(Context context, String url, String title) {
        return navigate(context, CommonUtil.parseUriOrNull(url), title);
    }

    public static boolean navigate(Context context, Uri uri, String title) {
        return navigate(context, TYPE_UNKNOWN, uri, title);
    }

    public static boolean navigate(Context context, int type, String url, String title) {
        return navigate(context, type, CommonUtil.parseUriOrNull(url), title);
    }

    public static boolean navigate(Context context, int type, Uri uri, String title) {
        if (context == null || uri == null) return false;
        // Scheme matching is case-sensitive: https goes to the browser, but HTTPS falls through to
        // TYPE_ACTION. An explicit type skips this inference entirely.
        if (type == TYPE_UNKNOWN) {
            String scheme = uri.getScheme();
            // 无 scheme 的相对地址按系统Action处理
            if (scheme == null) scheme = "";
            // A switch on a null String throws, which is why the missing scheme was replaced with
            // an empty string just above.
            switch (scheme) {
                case APP_SCHEME:
                    type = TYPE_APP;
                    break;
                case "http":
                case "https":
                case HTML_SCHEME:
                    type = TYPE_WEB;
                    break;
                default:
                    type = TYPE_ACTION;
                    break;
            }
        }
        switch (type) {
            case TYPE_WEB:
                return navigateBrowser(context, uri, title);
            case TYPE_ACTION:
                return navigateIntent(context, uri, title);
            case TYPE_APP:
                return navigateAppInternal(context, uri, title);
            // Any type value other than the three known constants returns false.
            default:
                return false;
        }
    }

    private static boolean navigateIntent(Context context, Uri uri, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (title != null) intent.putExtra(Intent.EXTRA_TITLE, title);
        // Checking resolveActivity first avoids an ActivityNotFoundException and turns a URI that
        // no app can handle into a false result.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // Starting an Activity from a non-Activity Context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    private static boolean navigateBrowser(Context context, Uri uri, String title) {
        if (HTML_SCHEME.equals(uri.getScheme())) {
            String content = uri.getQueryParameter("content");
            return BrowserActivity.browseContent(context, content, title);
        }
        return BrowserActivity.browse(context, uri.toString(), title);
    }

    private static boolean navigateAppInternal(Context context, Uri uri, String title) {
        List<String> paths = uri.getPathSegments();
        if (paths == null || paths.isEmpty()) return false;
        String key = paths.get(0);
        if (TextUtils.isEmpty(key)) return false;

        // The result only reports whether the first segment is one of the listed keys; this method
        // starts no Intent or Activity.
        switch (key) {
            case PATH_HOME:
            case PATH_ROOM:
            case PATH_CATEGORY:
            case PATH_RECHARGE:
            case PATH_CHARGE:
            case PATH_SIGN_IN:
            case PATH_WELFARE_CODE:
            case PATH_FULIMA:
                return true;
        }
        return false;
    }

}
