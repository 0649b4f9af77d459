/*
 * Checks the static helpers of CommonUtil and the JSON strings FuncResult builds, calling each
 * directly under Robolectric. Results are compared with fixed values or with state that the
 * helpers leave in Robolectric's shadows: granted permissions, the clipboard, started activities
 * and the list of running processes.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callevik.a07073.thunderbirdsbrowser.AppTestBase;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CommonUtilTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void parseIntAndFormatMoney() {
        // parseInt gives 0 for null, empty, negative and decimal text, trims spaces and passes an
        // Integer through. Text past the int range (11 digits here, above 2147483647) is expected
        // to throw NumberFormatException rather than give 0.
        assertEquals(0, CommonUtil.parseInt(null));
        assertEquals(42, CommonUtil.parseInt(" 42 "));
        assertEquals(7, CommonUtil.parseInt(7));
        assertEquals(0, CommonUtil.parseInt("-3"));
        assertEquals(0, CommonUtil.parseInt("4.0"));
        assertEquals(0, CommonUtil.parseInt(""));
        try {
            CommonUtil.parseInt("99999999999");
            fail();
        } catch (NumberFormatException expected) {
        }
        // formatMoney rounds to at most two decimals and drops trailing zeros and a bare point:
        // 2.456 gives 2.46, 0 gives 0 and 1200 gives 1200.
        assertEquals("3.5", CommonUtil.formatMoney(3.5f));
        assertEquals("0", CommonUtil.formatMoney(0f));
        assertEquals("2.46", CommonUtil.formatMoney(2.456f));
        assertEquals("1200", CommonUtil.formatMoney(1200f));
    }

    @Test
    public void textTimeAndUri() {
        // fromHtml decodes entities and drops tags, so a&amp;b <b>c</b> becomes a&b c.
        assertEquals("a&b c", CommonUtil.fromHtml("a&amp;b <b>c</b>").toString());
        // getTime counts whole seconds, so it must lie between two clock readings, each divided by
        // 1000, taken around the call.
        long before = System.currentTimeMillis() / 1000;
        long t = CommonUtil.getTime();
        assertTrue(t >= before && t <= System.currentTimeMillis() / 1000);
        assertNull(CommonUtil.parseUriOrNull(null));
        assertEquals("wawa", CommonUtil.parseUriOrNull("wawa://app/home").getScheme());
    }

    @Test
    public void appAndDeviceCalls() {
        // The expected version name and code are those of the test build.
        assertEquals("1.0.0", CommonUtil.getLocalVersionName(app));
        assertEquals(1, CommonUtil.getLocalVersionCode(app));
        // Permission checks follow the shadow's grants: false until READ_PHONE_STATE is granted.
        assertFalse(CommonUtil.checkPermission(app, Manifest.permission.READ_PHONE_STATE));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(CommonUtil.checkPermission(app, Manifest.permission.READ_PHONE_STATE));

        // The copied text is expected both as the clip's first item and as its label.
        CommonUtil.addClipboard(app, "复制的文字");
        ClipData clip = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("复制的文字", clip.getItemAt(0).getText().toString());
        assertEquals("复制的文字", clip.getDescription().getLabel().toString());

        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CommonUtil.openUrl(a, "https://news.example/");
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://news.example/"), view.getData());
    }

    @Test
    public void isBackgroundByProcessImportance() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo mine = new ActivityManager.RunningAppProcessInfo();
        mine.processName = app.getPackageName();
        mine.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.example.other";
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Another process is listed first, so isBackground must find the app's own entry by
        // package name rather than take the first one.
        shadowOf(am).setProcesses(Arrays.asList(other, mine));
        assertFalse(CommonUtil.isBackground(app));
        // With its listed entry lowered to cached, the app's own process now counts as background.
        mine.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertTrue(CommonUtil.isBackground(app));
        // With the app's process missing from the list, isBackground is expected to answer false,
        // not true.
        shadowOf(am).setProcesses(Collections.singletonList(other));
        assertFalse(CommonUtil.isBackground(app));
    }

    @Test
    public void funcResultReplies() throws Exception {
        // Replies are compact JSON with code 0 for success and -1 for errors; an exception without
        // a message gives the text null.
        assertEquals("{\"code\":0,\"msg\":\"success\"}", FuncResult.success());
        assertEquals("{\"code\":0,\"msg\":\"完成\"}", FuncResult.success("完成"));
        assertEquals("{\"code\":-1,\"msg\":\"坏了\"}", FuncResult.error(new Exception("坏了")));
        assertEquals("{\"code\":-1,\"msg\":\"null\"}", FuncResult.error(new Exception()));
        // Quotes and backslashes in the message must be escaped so the reply parses back to the
        // same text.
        JSONObject o = new JSONObject(FuncResult.json(3, "say \"hi\" \\ bye"));
        assertEquals(3, o.getInt("code"));
        assertEquals("say \"hi\" \\ bye", o.getString("msg"));
    }
}
