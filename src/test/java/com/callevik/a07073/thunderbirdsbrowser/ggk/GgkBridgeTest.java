/*
 * Drives the JavaScript bridge named WJBridge that CommonWebActivity's web view exposes, calling
 * it as page script would. call() invokes the bridge's invoke(name, data, callbackId) by
 * reflection and drains the main looper. It then reads the last JavaScript the web view evaluated
 * and pulls out the reply passed to window.WJBridgeCallback. Each open() replaces the shared
 * activity and webView fields, so later calls reach the page opened last. Other tests feed the web
 * chrome client's file chooser and follow its permission request and picker through the activity's
 * shadow.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.AppTestBase;
import com.callevik.a07073.thunderbirdsbrowser.R;
import com.callevik.a07073.thunderbirdsbrowser.ggk.activity.CommonWebActivity;
import com.callevik.a07073.thunderbirdsbrowser.ggk.activity.Face2FaceActivity;
import com.callevik.a07073.thunderbirdsbrowser.utils.SPUtils;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GgkBridgeTest extends AppTestBase {
    private static final String PAGE = "https://ggk.example/card.html";
    private CommonWebActivity activity;
    private WebKitView webView;
    /**
     * Numbers the callback ids, so every call sends a fresh id and its reply can be matched to it.
     */
    private int calls;

    private CommonWebActivity open(Class<? extends CommonWebActivity> type, Intent intent) {
        activity = Robolectric.buildActivity(type, intent).setup().get();
        // Stored so call() and the file chooser use this page's web view.
        webView = activity.findViewById(R.id.webView);
        return activity;
    }

    private CommonWebActivity open() {
        return open(CommonWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class).putExtra("url", PAGE));
    }

    /** Calls the bridge as the page does; returns the reply evaluated in the page, or null if none came. */
    private String call(String name, String data) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("WJBridge");
        Method invoke = bridge.getClass().getMethod("invoke", String.class, String.class, String.class);
        // Lets reflection call invoke even when the bridge's class itself is not public.
        invoke.setAccessible(true);
        // Saves the previous script so a handler that sends no reply can be told apart from one
        // that does.
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        String id = "cb" + (++calls);
        invoke.invoke(bridge, name, data, id);
        // Runs anything the handler posted to the main thread, so its reply has been evaluated
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Because each call uses a new id, a fresh reply never equals the previous script; an
        // unchanged script means no reply came.
        if (js == null || js.equals(before)) return null;
        String head = "window.WJBridgeCallback(";
        assertTrue(js, js.contains(head) && js.endsWith(")"));
        // The callback's arguments are wrapped in brackets and parsed as a JSON array. For
        // example, window.WJBridgeCallback("cb3","{\"code\":0}") gives ["cb3","{\"code\":0}"],
        // whose second item is the reply.
        JSONArray args = new JSONArray("[" + js.substring(js.lastIndexOf(head) + head.length(), js.length() - 1) + "]");
        assertEquals(id, args.getString(0));
        return args.getString(1);
    }

    /**
     * A success reply is JSON with code 0 and the message success; the whole reply is shown if the
     * code differs.
     */
    private static void assertSuccess(String reply) throws Exception {
        JSONObject o = new JSONObject(reply);
        assertEquals(reply, 0, o.getInt("code"));
        assertEquals("success", o.getString("msg"));
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals the given
     * string; contentEquals also compares styled text.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void pageCallsInfoHandlersByName() throws Exception {
        // Stored before the page opens, so userInfo can return it as the token.
        SPUtils.put("token", "tk-1");
        open();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // Each of these handlers must reply with success for empty data.
        for (String name : new String[]{"appInfo", "inviteRecord", "login", "moneyRecord", "pushWindow", "shareDialog"}) {
            assertSuccess(call(name, "{}"));
        }
        String reply = call("userInfo", "{}");
        assertSuccess(reply);
        JSONObject user = new JSONObject(reply);
        assertEquals("tk-1", user.getString("token"));
        assertEquals("1.0.0", user.getString("version"));
        assertEquals("com.callevik.a07073.thunderbirdsbrowser", user.getString("packageName"));
        // Without READ_PHONE_STATE, uuid holds this refusal text; bridgeRulesAndErrors grants the
        // permission and expects a real UUID.
        assertEquals("user refuse permission", user.getString("uuid"));
        // None of these calls may close the page.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weChatCallsWithoutWeChat() throws Exception {
        open();
        // Robolectric has no WeChat installed: jumpWechat still replies success but shows a toast,
        // while jumpLogin and appLogin send no reply and start nothing.
        assertSuccess(call("jumpWechat", "{}"));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(call("jumpLogin", "{}"));
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(call("appLogin", "{}"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void seeAdShowsAdDialog() throws Exception {
        open();
        // The dialog found here is the placeholder from TTRewardVideoAd.showRewardVideoAd, shown
        // once call() has drained the main looper that the ad load was posted to.
        assertSuccess(call("seeAd", "{\"type\":\"1\",\"id\":7}"));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNotNull(find(ad.getWindow().getDecorView(), "广告（占位）"));
        // The close button must dismiss the dialog.
        find(ad.getWindow().getDecorView(), "关闭").performClick();
        assertFalse(ad.isShowing());
    }

    @Test
    public void jumpUrlOpensFace2FacePage() throws Exception {
        open();
        // jumpUrl starts Face2FaceActivity, and opening it with that intent must load the passed
        // address.
        assertSuccess(call("jumpUrl", "{\"url\":\"https://ggk.example/f2f.html\"}"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Face2FaceActivity.class.getName(), next.getComponent().getClassName());
        open(Face2FaceActivity.class, next);
        assertEquals("https://ggk.example/f2f.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void closeWebviewAndPopWindowClosePage() throws Exception {
        open();
        // closeWebview replies with an empty object rather than success JSON; both handlers finish
        // the page, so the activity is opened again between them.
        assertEquals("{}", call("closeWebview", "{}"));
        assertTrue(activity.isFinishing());
        open();
        assertSuccess(call("popWindow", "{}"));
        assertTrue(activity.isFinishing());
    }

    /**
     * A one-slot holder the anonymous callback can write to; null in it means the callback
     * delivered null.
     */
    private final Uri[][] picked = new Uri[1][];
    private int pickerCalls;

    private boolean chooseFile() {
        // Called with no file chooser params.
        return shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
                pickerCalls++;
            }
        }, null);
    }

    @Test
    public void fileChooserAsksPermissionThenReturnsPickedFile() throws Exception {
        open();
        ShadowActivity sa = shadowOf(activity);
        // Without storage permission the chooser asks for READ_EXTERNAL_STORAGE. Robolectric
        // records that request as a started-for-result intent, and no picker follows it yet.
        assertTrue(chooseFile());
        ShadowActivity.PermissionsRequest req = sa.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, req.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, sa.getNextStartedActivityForResult().intent.getAction());
        assertNull(sa.getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once the grant is reported, the picker is started with ACTION_GET_CONTENT.
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        // A successful pick is delivered as a one-element array holding the returned address.
        sa.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    @Test
    public void fileChooserBranches() throws Exception {
        // Granted beforehand, so no permission is requested and the picker starts at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        ShadowActivity sa = shadowOf(activity);
        chooseFile();
        assertNull(sa.getLastRequestedPermission());
        Intent picker = sa.getNextStartedActivityForResult().intent;
        // A cancelled pick must call back exactly once, with null.
        sa.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(1, pickerCalls);
        assertNull(picked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Set to an empty array first, so the null checked below proves the callback wrote it.
        picked[0] = new Uri[0];
        chooseFile();
        ShadowActivity.PermissionsRequest req = sa.getLastRequestedPermission();
        // After a denied request the callback gets null and no picker is started; only the
        // permission request was recorded.
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, pickerCalls);
        assertNull(picked[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, sa.getNextStartedActivityForResult().intent.getAction());
        assertNull(sa.getNextStartedActivityForResult());
    }

    @Test
    public void bridgeRulesAndErrors() throws Exception {
        open();
        // Any type value, even a non-number, is expected to show a new, showing ad dialog.
        for (String type : new String[]{"3", "5", "x"}) {
            Dialog before = ShadowDialog.getLatestDialog();
            assertSuccess(call("seeAd", "{\"type\":\"" + type + "\",\"id\":1}"));
            assertNotSame(before, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        Dialog last = ShadowDialog.getLatestDialog();
        // A missing id fails with code -1 and org.json's message for the absent key, and
        // unparsable data also gives -1; neither shows a dialog.
        JSONObject err = new JSONObject(call("seeAd", "{\"type\":\"1\"}"));
        assertEquals(-1, err.getInt("code"));
        assertEquals("No value for id", err.getString("msg"));
        assertEquals(-1, new JSONObject(call("seeAd", "not json")).getInt("code"));
        assertSame(last, ShadowDialog.getLatestDialog());
        // jumpUrl without a url fails with -1 and starts nothing.
        assertEquals(-1, new JSONObject(call("jumpUrl", "{}")).getInt("code"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An unknown handler name gets no reply at all.
        assertNull(call("noSuchHandler", "{}"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String uuid = new JSONObject(call("userInfo", "{}")).getString("uuid");
        // With the permission granted, uuid must look like a lowercase 8-4-4-4-12 hex UUID.
        assertTrue(uuid, uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
    }
}
