/*
 * Bridge handler for userInfo that answers page script with a JSON object describing the app and
 * the device. It starts from Gson's tree for a fresh SearchHistoryBean, then adds the stored
 * token, version name, package name, a device-derived UUID, and code 0 with msg success. It sends
 * the object's string form through the callback. Any exception on the way, including a collected
 * Activity or a missing package, is reported as FuncResult.error(e) instead.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.callevik.a07073.thunderbirdsbrowser.db.SearchHistoryBean;
import com.callevik.a07073.thunderbirdsbrowser.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.ref.WeakReference;
import java.util.UUID;

import net.soulwolf.wvjsbridge.WJBridgeHandler;
import net.soulwolf.wvjsbridge.WJCallbacks;

/**
 * 获取个人信息
 */
public class UserInfoHandler implements WJBridgeHandler {

    public static final String NAME = "userInfo";

    private WeakReference<Activity> mContext;

    public UserInfoHandler(Activity activity) {
        mContext = new WeakReference<>(activity);
    }

    private final Gson gson = new Gson();

    @Override
    public void handler(String data, WJCallbacks callbacks) {
        try {
            String packageName = mContext.get().getPackageName();
            // The cast holds because Gson serializes a plain bean as a JSON object; the bean's own
            // fields end up alongside the keys added below.
            JsonObject element = (JsonObject) gson.toJsonTree(new SearchHistoryBean());
            // The token falls back to an empty string when none is stored. A stored value that is
            // not a String makes the cast throw, and the catch answers with an error.
            element.add("token", new JsonPrimitive((String) SPUtils.get("token", "")));
            element.add("version", new JsonPrimitive(mContext.get().getPackageManager().getPackageInfo(packageName, 0).versionName));
            element.add("packageName", new JsonPrimitive(packageName));
            element.add("uuid", new JsonPrimitive(getMyUUID()));
            element.add("code", new JsonPrimitive(0));
            element.add("msg", new JsonPrimitive("success"));

            if (null != callbacks) {
                callbacks.onCallback(element.toString());
            }
        } catch (Exception e) {
            if (null != callbacks) {
                callbacks.onCallback(FuncResult.error(e));
            }
        }
    }

    /**
     * On API 23 and later, returns the literal text "user refuse permission" instead of a UUID
     * when READ_PHONE_STATE is not granted; the script then gets that text in the uuid field.
     */
    private String getMyUUID() {
        final TelephonyManager tm = (TelephonyManager) mContext.get().getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mContext.get().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "user refuse permission";
        }
        // On API 29 and later both telephony values are skipped, and concatenation with "" turns
        // null into the text "null". On those versions the result depends only on the ANDROID_ID
        // hash plus that fixed text.
        final String tmDevice = "" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? null : tm.getDeviceId());
        final String tmSerial = "" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? null : tm.getSimSerialNumber());
        final String androidId = "" + Settings.Secure.getString(mContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The most significant bits come from the ANDROID_ID hash. The least significant bits
        // combine the device id hash, shifted into the upper half, with the serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        Log.d("debug", "uuid=" + uniqueId);
        return uniqueId;
    }

}
