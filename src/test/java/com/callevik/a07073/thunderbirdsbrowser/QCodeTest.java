/*
 * Robolectric tests of the QR scan flow, from the home screen's scan icon through the camera
 * permission screen to the scanner opening the decoded address in the web page. The scanner's live
 * Camera is read from its private field, and synthetic NV21 preview frames are pushed through the
 * shadow camera's preview callback. Permission results are relayed to the home activity by hand,
 * so the home activity's steps run in the order the test drives them. A second test checks that
 * the camera follows the surface and the pause/resume lifecycle.
 */
package com.callevik.a07073.thunderbirdsbrowser;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.callevik.a07073.thunderbirdsbrowser.guidestartup.PermissionsActivity;
import com.callevik.a07073.thunderbirdsbrowser.mainpage.activity.QCodeActivity;
import com.callevik.a07073.thunderbirdsbrowser.web.WebActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class QCodeTest extends AppTestBase {

    /**
     * Runs the whole flow twice: a denied camera request must start nothing, and a granted one
     * must reach a scanner that ignores a blank frame but acts on a QR frame.
     */
    @Test
    public void scanningQrCodeOpensItsAddress() throws Exception {
        // Only the home screen's own permissions are granted, not CAMERA, so the scan icon has to
        // go through PermissionsActivity for a result.
        shadowOf(getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_code_iv).performClick();
        ShadowActivity.IntentForResult refused = shadowOf(main).getNextStartedActivityForResult();
        // Starting for a result also records a plain started intent; clearing it lets the next
        // assertNull see only what the denied result caused.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(refused.intent, PermissionsActivity.PERMISSIONS_DENIED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.main_code_iv).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        PermissionsActivity perm = Robolectric.buildActivity(PermissionsActivity.class, ask.intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(perm).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // The grant goes into the shadow application before the callback runs, so any permission
        // check the activity makes sees CAMERA as granted.
        shadowOf(getApplication()).grantPermissions(Manifest.permission.CAMERA);
        perm.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(perm.isFinishing());
        // The result code PermissionsActivity set is handed back to the home screen by hand, which
        // then starts the scanner.
        shadowOf(main).receiveResult(ask.intent, shadowOf(perm).getResultCode(), null);

        Intent scan = shadowOf(main).getNextStartedActivity();
        shadowOf(main).clearNextStartedActivities();
        QCodeActivity scanner = Robolectric.buildActivity(QCodeActivity.class, scan).setup().get();
        // Read after setup, because the scanner opens its camera during creation.
        Camera camera = camera(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full Y plane plus interleaved chroma at quarter resolution, so the length
        // is width*height*3/2; for 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        // 128 everywhere is flat mid-grey with neutral chroma, so there is nothing to decode and
        // the scanner must neither navigate nor finish.
        Arrays.fill(blank, (byte) 128);
        shadowOf(camera).invokePreviewCallback(blank);
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());

        shadowOf(camera).invokePreviewCallback(qrFrame("http://qr.example/page?id=7", size));
        Intent web = shadowOf(scanner).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://qr.example/page?id=7", web.getStringExtra("web_url"));
        // After a successful decode the scanner finishes and releases the camera.
        assertTrue(scanner.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
    }

    /**
     * The preview starts only once the surface exists; pausing releases the camera, and resuming
     * opens a new one that previews and decodes straight away.
     */
    @Test
    public void cameraFollowsScreenAndSurface() throws Exception {
        shadowOf(getApplication()).grantPermissions(MainActivity.PERMISSIONS);
        // CAMERA is granted up front, so the scan icon starts the scanner directly rather than for
        // a result.
        shadowOf(getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_code_iv).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(QCodeActivity.class.getName(), scan.getComponent().getClassName());
        ActivityController<QCodeActivity> qc = Robolectric.buildActivity(QCodeActivity.class, scan).setup();
        Camera first = camera(qc.get());
        assertFalse(shadowOf(first).isPreviewing());
        SurfaceView surface = (SurfaceView) qc.get().findViewById(R.id.qcode_surface_view);
        SurfaceHolder holder = surface.getHolder();
        // The shadow surface is never created on its own, so each registered holder callback is
        // fired by hand to simulate creation.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(first).isPreviewing());
        assertEquals(holder, shadowOf(first).getPreviewDisplay());

        qc.pause();
        assertTrue(shadowOf(first).isReleased());
        // The surface stays created across pause, so the new camera should preview without another
        // surfaceCreated call.
        qc.resume();
        // The field is read again because resume replaced the released camera.
        Camera second = camera(qc.get());
        assertNotSame(first, second);
        assertTrue(shadowOf(second).isPreviewing());
        shadowOf(second).invokePreviewCallback(qrFrame("http://qr.example/again", second.getParameters().getPreviewSize()));
        assertEquals("http://qr.example/again", shadowOf(qc.get()).getNextStartedActivity().getStringExtra("web_url"));
    }

    /**
     * Reads the scanner's private camera field by reflection; the value is whatever camera the
     * activity holds at that moment.
     */
    private static Camera camera(QCodeActivity scanner) throws Exception {
        Field field = QCodeActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scanner);
    }

    /** An NV21 frame: grey, with a QR code of text in the middle of its Y plane. */
    private static byte[] qrFrame(String text, Camera.Size size) throws Exception {
        // The code is square, so its side is the shorter frame dimension. For 640x480, side is
        // 480, left is 80 and top is 0, so pixel (x, y) lands at index y*640 + 80 + x. Only the Y
        // plane is written; the chroma stays at the neutral 128 from the fill.
        int side = Math.min(size.width, size.height);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int left = (size.width - side) / 2, top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Dark modules become luma 0 and light modules 255, a full-contrast black on
                // white.
                frame[(top + y) * size.width + left + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}
