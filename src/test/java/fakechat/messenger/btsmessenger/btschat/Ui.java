package fakechat.messenger.btsmessenger.btschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers that drive screens the way Android joins them: menus, started activities, results. */
final class Ui {
    private Ui() {
    }

    static void idle() {
        // Runs every task queued on the main looper, including posted UI work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs {@code step} as on a device with Android API level {@code sdk}. */
    static void onSdk(int sdk, Runnable step) {
        // SDK_INT is a static final field, so it is set by reflection; finally restores it even if
        // the step throws.
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            step.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    /** Picks the visible item titled {@code title} in the popup menu shown last. */
    static void chooseMenuItem(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle().toString().equals(title)) {
                // Calls the menu's listener directly; hidden items are skipped, and a missing
                // title fails with an AssertionError.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no visible menu item " + title);
    }

    /** The intent {@code from} started for a result last, which must be for {@code cls}. */
    static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> cls) {
        // Takes the entry off the queue, so each started activity is checked once.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Starts, as Android would, the activity that {@code from} started for a result last. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Built with the very intent that was started, so its extras and the request code stay
        // linked to it.
        return Robolectric.buildActivity(cls, startedForResult(from, cls).intent).setup().get();
    }

    /** Hands the result that {@code to} finished with back to {@code from}. */
    static void returnResult(Activity from, Activity to) {
        ShadowActivity shadow = shadowOf(to);
        // Passing the starting intent lets Robolectric find the request code to deliver
        // onActivityResult with.
        shadowOf(from).receiveResult(to.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Waits for Glide, which decodes on its own threads, to put a picture into {@code view}. */
    static void awaitImage(ImageView view) throws InterruptedException {
        // Up to 250 turns of 20 ms, about five seconds; each turn idles because Glide posts the
        // finished picture to the main looper.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull("no picture loaded", view.getDrawable());
    }
}
