/*
 * Base for Robolectric tests that drive the real app. Each test first gets the network
 * permissions, then uses helpers that start the dashboard, touch views, read texts and list rows,
 * and wait on the main looper. Waiting advances the looper's clock in steps while real time
 * passes, so answers from background threads can reach the main thread.
 */
package t2d.wyb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import t2d.wyb.activities.DashboardActivity;
import t2d.wyb.models.User;

/**
 * Runs the app as Android would under Robolectric, with a few steps a user takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** Android grants these at install time, Robolectric only when asked. */
    @Before
    public void grantInstallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Runs the main looper, and the clock with it, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 30-second limit is real time on the wall clock, not the looper's clock.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            // Each round moves the looper's clock 100 ms, then sleeps 20 ms of real time, giving
            // background threads time to post their results.
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper for two seconds of real time, so that the backend's answers arrive. */
    protected static void awaitAnswers() {
        long end = System.currentTimeMillis() + 2000;
        // The condition ignores the app's state, so this waits at least the full two seconds.
        waitFor("the answers", () -> System.currentTimeMillis() > end);
    }

    protected static void idle(long millis) {
        // Moves the main looper's clock forward and runs each task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Changes only the in-memory current user; nothing here saves it.
     */
    protected static User setUpUser(int kg, boolean male) {
        User user = User.getCurrentUser();
        user.setWeight(kg);
        user.setGender(male ? "male" : "female");
        return user;
    }

    protected static DashboardActivity startDashboard() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle(1000);
        return activity;
    }

    protected static Fragment shownIn(DashboardActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_view);
    }

    /** A MenuButton answers a touch, not a click. */
    protected static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at (1, 1), 50 ms apart, then a second of looper time so the reaction runs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(1000);
    }

    protected static void back(DashboardActivity activity) {
        activity.onBackPressed();
        idle(1000);
    }

    protected static void tapMenuItem(DashboardActivity activity, int id) {
        touch(activity.findViewById(id));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** The texts of each row, joined by ": ". */
    protected static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null makes the adapter build a fresh row for each position, even ones the
            // list has not laid out.
            View row = list.getAdapter().getView(i, null, list);
            // ids must hold at least one id. With a title "Cab" and a phone "123", the row reads
            // "Cab: 123".
            StringBuilder texts = new StringBuilder(text(row, ids[0]));
            for (int k = 1; k < ids.length; k++) {
                texts.append(": ").append(text(row, ids[k]));
            }
            rows.add(texts.toString());
        }
        return rows;
    }

    /** The message of the newest dialog, once one shows. */
    protected static String dialogMessage() {
        // Waits until the latest dialog is also showing, so a dialog created but not yet shown is
        // not read.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is where an AlertDialog puts its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
