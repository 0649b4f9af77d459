/*
 * Static helpers over Android system services, package info and string parsing, plus two shared
 * static values: a money format and a list that setFacUidList replaces wholesale. Several helpers
 * catch failures and return a fallback instead of throwing: an empty name, version 1, false, null
 * or 0. Callers must therefore treat those values as possible failures.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 通用工具类
 */

public class CommonUtil {
    /**
     * Up to two decimals and at least one integer digit: 3.0f formats as "3", 2.5f as "2.5" and
     * 0.456f as "0.46".
     */
    private static DecimalFormat MONEY_FORMAT = new DecimalFormat("#0.##");
    /**
     * Shared by all callers; setFacUidList clears and refills it in place.
     */
    private static List<String> facUidList = new ArrayList<>();

    /**
     * 判断app是否处于后台
     */
    public static boolean isBackground(Context context) {
        // Returns true only when this app's process is found with an importance other than
        // foreground; if no process matches, the result is false.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches only a process whose name equals the package name, so secondary processes
            // with a suffix such as ":remote" are not considered.
            if (appProcess.processName.equals(context.getPackageName())) {

                Log.i(context.getPackageName(), "此appimportace ="
                        + appProcess.importance
                        + ",context.getClass().getName()="
                        + context.getClass().getName());
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static CharSequence fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY on API 24 and up parses the same way as the older one-argument
        // call used below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }


    /**
     * 获取当前的版本名
     */
    public static String getLocalVersionName(Context context) {
        // Stays empty when the package lookup throws.
        String versionName = "";
        try {
            versionName = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取当前版本号
     */
    public static int getLocalVersionCode(Context context) {
        // Defaults to 1 when the lookup throws, so a failed lookup can't be told apart from a real
        // version code of 1.
        int versionCode = 1;
        try {
            versionCode = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Exceptions from startActivity, such as ActivityNotFoundException when no app handles the
     * URI, reach the caller.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Null in gives null out; any non-null string, even an empty one, is parsed.
     */
    @Nullable
    public static Uri parseUriOrNull(String str) {
        if (str != null)
            return Uri.parse(str);
        return null;
    }

    /**
     * 获取当前的时间（秒）
     */
    public static long getTime() {
        // Whole seconds, truncated: 12999 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * From API 23, the runtime grant is checked through Context.checkSelfPermission, looked up by
     * reflection, and any reflection failure leaves false. Below 23, the install-time grant is
     * checked through PackageManager for this package.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean grant = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Method method = contextClass.getMethod("checkSelfPermission",
                        String.class);
                int result = (Integer) method.invoke(context, permission);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    grant = true;
                }
            } catch (Exception ignored) {
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                grant = true;
            }
        }
        return grant;
    }

    /**
     * 返回设备的mac地址 与imei
     */
    public static String getDeviceInfo(Context context) {
        // Builds a JSON string holding mac and device_id. device_id falls back from the telephony
        // device id (only with READ_PHONE_STATE) to the MAC, then to Settings.Secure.ANDROID_ID.
        // Any exception, including neither address file existing, returns null.
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null;
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                device_id = tm.getDeviceId();
            }
            String mac = null;
            FileReader fstream = null;
            // Reads the wlan0 interface address file and falls back to eth0 when that file doesn't
            // exist.
            try {
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException e) {
                fstream = new FileReader("/sys/class/net/eth0/address");
            }
            BufferedReader in = null;
            try {
                in = new BufferedReader(fstream, 1024);
                mac = in.readLine();
            } catch (IOException e) {
            } finally {
                try {
                    fstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // org.json's put with a null value removes the key, so an unread MAC leaves "mac" out
            // of the result.
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies element by element into the existing list, so later changes to the caller's list
     * don't show up here; a null list throws.
     */
    public static void setFacUidList(List<String> list) {
        facUidList.clear();
        for (int i = 0, size = list.size(); i < size; i++) {
            facUidList.add(list.get(i));
        }
    }

    public static void addClipboard(Context context, final CharSequence text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            // The same text serves as both the clip label and its content.
            cmb.setPrimaryClip(ClipData.newPlainText(text, text));
        }
    }

    /**
     * 转化为Int
     */
    public static int parseInt(Object object) {
        // Only plain non-negative digit strings parse: " 42 " gives 42, while "-5", "4.2" and
        // "abc" give 0. A digit string beyond int range, such as "9999999999", makes
        // Integer.parseInt throw NumberFormatException.
        if (object == null)
            return 0;
        String valueStr = String.valueOf(object).trim();
        return valueStr.matches("\\d+") ? Integer.parseInt(valueStr) : 0;
    }

    public static String formatMoney(float money) {
        return MONEY_FORMAT.format(money);
    }
}
