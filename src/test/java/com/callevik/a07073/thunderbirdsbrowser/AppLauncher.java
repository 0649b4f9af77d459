/*
 * Robolectric run of a launcher start: it builds MainActivity through the full lifecycle and waits
 * until the shortcut table has rows. Any activity started for a result is answered with a refusal.
 * It then lays out the main grid and prints the visible view tree, any dialog that is showing, the
 * latest toast and the next started activity, without asserting anything.
 */
package com.callevik.a07073.thunderbirdsbrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.callevik.a07073.thunderbirdsbrowser.db.MainCommandWebDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches MainActivity from the launcher intent as a phone does, with the stand-in API
 * server answering, refuses the permission screen a first start opens, and prints the main page.
 * Run by the README's start command; the normal test command does not run it.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.callevik.a07073.thunderbirdsbrowser", MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        final MainActivity main = controller.get();
        // A count above zero shows the shortcut rows have been saved; 10000 is the limit passed to
        // idleUntil.
        idleUntil(() -> countShortcuts() > 0, 10000);
        idleFor(500);

        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        if (asked != null) {
            System.out.println("opened: " + asked.intent.getComponent().getClassName() + " -> refused");
            controller.pause().stop();
            // Result code 1 is Activity.RESULT_FIRST_USER, which is neither RESULT_OK nor
            // RESULT_CANCELED. Pausing and stopping first, then resuming afterwards, mirrors a
            // return from another screen, where the result arrives before onResume.
            shadowOf(main).receiveResult(asked.intent, 1, null);
            controller.restart().resume();
            idleFor(500);
        }

        GridView grid = (GridView) main.findViewById(R.id.main_gv);
        // GridView creates its item views only during layout, so it must be measured (1080 wide,
        // up to 1920 high) and laid out before print can see the cells.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        System.out.println("== main page ==");
        print(main, main.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog showing ==");
            print(main, dialog.getWindow().getDecorView(), "");
        }
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(main).getNextStartedActivity();
        // An intent without a component, such as a chooser, also prints "none".
        System.out.println("started: " + (started == null || started.getComponent() == null ? "none"
                : started.getComponent().getClassName()));
    }

    private int countShortcuts() {
        try {
            // Any failure of the query counts as zero rows.
            return (int) db().selector(MainCommandWebDb.class).count();
        } catch (Exception e) {
            return 0;
        }
    }

    private void print(Activity activity, View view, String indent) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with an id, and text views with or without one, get a line. Other views are left
        // out, but their children are still visited, two spaces deeper per level.
        if (view.getId() != View.NO_ID || view instanceof TextView) {
            String name = view.getId() == View.NO_ID ? "-" : nameOf(activity, view.getId());
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + name + " (" + view.getClass().getSimpleName() + ")" + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(activity, group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String nameOf(Activity activity, int id) {
        try {
            // Ids with no resource entry, such as ones made at run time, make this throw, and then
            // the number is printed instead.
            return activity.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return String.valueOf(id);
        }
    }
}
