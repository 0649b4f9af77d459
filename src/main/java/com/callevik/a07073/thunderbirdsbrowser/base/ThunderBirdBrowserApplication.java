package com.callevik.a07073.thunderbirdsbrowser.base;

import android.app.Application;

import com.callevik.a07073.thunderbirdsbrowser.ttads.TTAdManagerHolder;
import com.callevik.a07073.thunderbirdsbrowser.utils.PreferenceUtil;
import com.lzy.okserver.task.DownloadTask;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

/**
 * The app's Application: sets up xUtils and the ad SDK, and holds the state
 * the screens share through static fields.
 */
public class ThunderBirdBrowserApplication extends Application {

    private static ThunderBirdBrowserApplication instance;

    // WebActivity sets this when the user goes back from a page to the home screen, which then
    // enables its forward button.
    public static boolean isWebBack = false;
    // Set once the user closes the home screen's ggk image; it stays hidden for this run.
    public static boolean isClickHideGGK = false;
    // "1" until the version check answers; MainActivity then sets "0".
    public static String versionStatus = "1";
    // Id of the WindowDb row the user is in; saved as "window_id" by MainActivity.doExit. Before
    // that it is row 1, the home window MainActivity saves on a first start.
    public static int windowId;
    // Download list edit mode and its "select all" box.
    public static boolean isDownloadEdit = false;
    public static boolean isDownloadAllCheck = false;
    // Download tasks checked in edit mode, by task tag.
    public static Map<String, DownloadTask> downloadCheckCache = new HashMap<>();

    private int ggk_id;

    public static ThunderBirdBrowserApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        TTAdManagerHolder.init(this);
        windowId = PreferenceUtil.getBrowserTag(this, "window_id");
        if (windowId == 0) {
            windowId = 1;
        }
    }

    public void setGgk_id(int ggk_id) {
        this.ggk_id = ggk_id;
    }
}
