/*
 * Checks that routing calls start BrowserActivity and that the activity loads what its intent asks
 * for, under Robolectric. A call to RouterComponent or BrowserActivity records any started intent
 * in the application's shadow. next() takes the oldest such intent. open() checks that it targets
 * BrowserActivity, builds and sets up the activity with it, and returns the shadow of its web
 * view, whose last load shows what the page received. Tests that expect a refusal check both the
 * false result and that next() then gives null.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.callevik.a07073.thunderbirdsbrowser.AppTestBase;
import com.callevik.a07073.thunderbirdsbrowser.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BrowserActivityTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent next() {
        // Takes the intent off Robolectric's queue of activities started through the application,
        // so each call returns a newer one, or null once none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static ShadowWebView open(Intent intent) {
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so whatever it loads on
        // launch is recorded before the web view's shadow is read.
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        return shadowOf((WebKitView) a.findViewById(R.id.webView));
    }

    @Test
    public void navigateOpensAddress() {
        // Started from the application rather than an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK. The &amp; entity in the address is expected to be decoded, so
        // a?x=1&amp;y=2 loads as a?x=1&y=2.
        assertTrue(RouterComponent.navigate(app, "https://news.example/a?x=1&amp;y=2", "新闻"));
        Intent intent = next();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("https://news.example/a?x=1&y=2", open(intent).getLastLoadedUrl());
    }

    @Test
    public void navigateShowsHtmlContent() {
        String html = "<h1>你好 & 欢迎</h1>";
        // HTML content goes through getUriFromContent and is expected to reach loadDataWithBaseURL
        // unchanged, ampersand included, as UTF-8 text/html with no base URL.
        assertTrue(RouterComponent.navigate(app, RouterComponent.getUriFromContent(html)));
        ShadowWebView.LoadDataWithBaseURL page = open(next()).getLastLoadDataWithBaseURL();
        assertEquals(html, page.data);
        assertEquals("text/html", page.mimeType);
        assertEquals("utf-8", page.encoding);
        assertNull(page.baseUrl);
    }

    @Test
    public void emptyAddressOrContentRefused() {
        // Every case here must return false: null, empty, empty content, the html address with no
        // content behind it, an empty browse and a null context; the final assertNull shows none
        // of them started an activity.
        assertFalse(RouterComponent.navigate(app, (String) null));
        assertFalse(RouterComponent.navigate(app, ""));
        assertFalse(RouterComponent.navigate(app, RouterComponent.getUriFromContent("")));
        assertFalse(RouterComponent.navigate(app, "html://html_content"));
        assertFalse(BrowserActivity.browse(app, ""));
        assertFalse(RouterComponent.navigate(null, "https://news.example/"));
        assertNull(next());
    }

    @Test
    public void routingByScheme() {
        assertTrue(RouterComponent.navigate(app, "wawa://app/home"));
        assertTrue(RouterComponent.navigate(app, "wawa://app/signIn"));
        assertFalse(RouterComponent.navigate(app, "wawa://app/unknown"));
        assertFalse(RouterComponent.navigate(app, "wawa://home"));
        assertNull(next());
        // A tel: address is refused while no installed activity resolves it. Once the shadow
        // package manager knows a dialer, the intent is started with ACTION_VIEW, the address as
        // data, the title as EXTRA_TITLE and a new-task flag.
        assertFalse(RouterComponent.navigate(app, "tel:10086"));
        assertNull(next());
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.Dial";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086")), dialer);
        assertTrue(RouterComponent.navigate(app, "tel:10086", "客服"));
        Intent call = next();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());
        assertEquals("客服", call.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // TYPE_WEB forces the address into the web page even though its wawa scheme would
        // otherwise be routed elsewhere.
        assertTrue(RouterComponent.navigate(app, RouterComponent.TYPE_WEB, "wawa://app/home", null));
        assertEquals("wawa://app/home", open(next()).getLastLoadedUrl());
    }

    @Test
    public void extrasPrecedenceAndLaunchFlags() {
        // With both extras set, the address wins and the content is not loaded.
        ShadowWebView web = open(new Intent(app, BrowserActivity.class)
                .putExtra("extra_url", "https://a.example/").putExtra("extra_content", "<p>x</p>"));
        assertEquals("https://a.example/", web.getLastLoadedUrl());
        assertNull(web.getLastLoadDataWithBaseURL());
        // A null context is still expected to start the activity, and next() finds it on the
        // application's queue.
        assertTrue(BrowserActivity.browseFlag(null, BrowserActivity.FLAG_COMMON_PROBLEM));
        Intent flag = next();
        assertEquals(BrowserActivity.FLAG_COMMON_PROBLEM, flag.getStringExtra("extra_flag"));
        assertTrue((flag.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The flag extra takes precedence over content: neither an address nor data is loaded.
        web = open(flag.putExtra("extra_content", "<p>x</p>"));
        assertNull(web.getLastLoadedUrl());
        assertNull(web.getLastLoadDataWithBaseURL());
        // Started from an activity, browse adds no new-task flag and, given no title, no title
        // extra.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(BrowserActivity.browse(from, "https://b.example/"));
        Intent inTask = shadowOf(from).getNextStartedActivity();
        assertEquals("https://b.example/", inTask.getStringExtra("extra_url"));
        assertFalse(inTask.hasExtra("extra_title"));
        assertEquals(0, inTask.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
