package com.callevik.a07073.thunderbirdsbrowser;

import android.os.Looper;

import com.callevik.a07073.thunderbirdsbrowser.base.ThunderBirdBrowserApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import stubs.server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests. Each test gets its own ApiServer (stubs/api-data.json,
 * files from stubs/files) set as the JVM's http/https proxy, so the app's URLs reach it; empty
 * xUtils tables in cache.db; and the app's shared statics as the app's own start leaves them.
 * SharedPreferences and the app's own folders are new for every Robolectric test anyway.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The folder MainActivity and the other screens keep cache.db in. */
    protected static final File DB_DIR = new File("/sdcard/Android/data/com.callevik.a07073.thunderbirdsbrowser/browserCache");
    protected static final String DEFAULT_DATA = "stubs/api-data.json";
    protected static final File FILES_DIR = new File("stubs/files");

    protected ApiServer server;

    @Before
    public void setUpApp() throws Exception {
        // xUtils keeps the first Application it saw across tests; hand it this test's one.
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());

        ThunderBirdBrowserApplication.isWebBack = false;
        ThunderBirdBrowserApplication.isClickHideGGK = false;
        ThunderBirdBrowserApplication.versionStatus = "1";
        ThunderBirdBrowserApplication.isDownloadEdit = false;
        ThunderBirdBrowserApplication.isDownloadAllCheck = false;
        ThunderBirdBrowserApplication.downloadCheckCache.clear();

        // As root the /sdcard folder is real and outlives runs; elsewhere xUtils falls back to
        // the app's own database folder, which dropDb empties.
        for (String suffix : new String[] {"", "-journal", "-wal", "-shm"}) {
            new File(DB_DIR, "cache.db" + suffix).delete();
        }
        DbManager db = db();
        db.dropDb();
        // Closed so the screens open it again with their own config (and its open listener).
        db.close();

        server = new ApiServer(DEFAULT_DATA, FILES_DIR);
        server.start();
        server.useAsProxy();
    }

    @After
    public void tearDownApp() throws Exception {
        ApiServer.clearProxy();
        server.stop();
        // x.getDb caches managers across tests; closing drops this one from the cache.
        db().close();
    }

    /**
     * Replaces what the server answers with this JSON text (or the path of a JSON file), in the
     * layout of stubs/api-data.json. Call it before starting the activity.
     */
    protected void serve(String json) throws Exception {
        server.setData(json);
    }

    /** The DbManager for cache.db in DB_DIR, the same database the screens use. */
    protected DbManager db() throws DbException {
        return x.getDb(new DbManager.DaoConfig().setDbName("cache.db").setDbDir(DB_DIR).setDbVersion(1));
    }

    /**
     * Runs the main looper's due tasks every 10 ms until cond holds or ms have passed (xUtils
     * answers on its own threads, then posts to the main looper). Returns cond's last value.
     */
    protected boolean idleUntil(BooleanSupplier cond, long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper's due tasks every 10 ms for ms of real time. The looper's clock does
     * not move: use shadowOf(Looper.getMainLooper()).idleFor(...) for delayed posts.
     */
    protected void idleFor(long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
