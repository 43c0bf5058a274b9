/*
 * Drives MainActivity through Robolectric and checks the chat list, the idGmsgs popup, the row
 * menus, the header buttons, the back dialog and the guide overlay. Each launch first grants the
 * external-storage write permission. Helpers lay out the RecyclerView at a fixed 480 by 2000 size
 * so that view holders exist for the rows. Other helpers read FakeChatDB.db directly to check what
 * the activity stored. New chats are created through AddChat, and its result is handed back to the
 * main activity, so later assertions see the new row.
 */
package fakechat.messenger.btsmessenger.btschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    /**
     * Store page link that the rate, buy and exit-dialog paths must open as an ACTION_VIEW intent;
     * the share path is checked against a different literal.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=fakechat.messenger.btsmessenger.btschat";

    @After
    public void tearDown() {
        // Resets Glide's process-wide singleton, which would otherwise carry over from one test
        // into the next in the same JVM.
        Glide.tearDown();
    }

    /**
     * Grants the permission before creation, then runs the full create, start and resume cycle.
     * The controller is returned so a test can read whatever activity it holds after a recreate.
     */
    private static ActivityController<MainActivity> launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static MainActivity start() {
        return launch().get();
    }

    /**
     * Measures and lays out the list again on every call so the adapter binds the rows.
     * findViewHolderForAdapterPosition returns null for positions that were not laid out.
     */
    private static RecyclerView list(Activity a) {
        RecyclerView list = a.findViewById(R.id.RecyclerViewID);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static View row(Activity a, int position) {
        // Dereferences the holder directly, so a position that was not bound fails with a
        // NullPointerException rather than an assertion.
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(Activity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.MsgName)).getText().toString();
    }

    /**
     * Opens the app's database file and returns the first column of the first row, for queries
     * such as counts. The query must yield at least one row, or getLong fails.
     */
    private static long count(Activity a, String sql) {
        SQLiteDatabase db = a.openOrCreateDatabase("FakeChatDB.db", 0, null);
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        db.close();
        return n;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the idGmsgs popup and clicks {@code item} in it. */
    private static void popupClick(MainActivity a, int item) {
        a.findViewById(R.id.idGmsgs).performClick();
        Ui.idle();
        // Checks that the click opened the popup, and after the item click, that choosing an item
        // closed it again.
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(item).performClick();
        Ui.idle();
        assertFalse(popup().isShowing());
    }

    /** Creates a chat ({@code item} idCreateChat) or group (idCreateGroup) named {@code name} through AddChat. */
    private static void addChat(MainActivity a, int item, int isGroup, String name) {
        popupClick(a, item);
        // Request code 1 is the code the activity must use when it starts AddChat for a result.
        assertEquals(1, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        AddChat add = Ui.open(a, AddChat.class);
        // The isGroup extra is 0 for idCreateChat and 1 for idCreateGroup; reading -1 would mean
        // the extra was missing.
        assertEquals(isGroup, add.getIntent().getIntExtra("isGroup", -1));
        ((EditText) add.findViewById(R.id.getNewChatname)).setText(name);
        add.findViewById(R.id.saveNewChatbtn).performClick();
        // Saving a non-empty name finishes AddChat with result code 1, which is then delivered
        // back to the main activity.
        assertTrue(add.isFinishing());
        assertEquals(1, shadowOf(add).getResultCode());
        Ui.returnResult(a, add);
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity consumes the intent, so successive calls see successive launches.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    private static void assertStore(Activity a) {
        Intent view = next(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(STORE, view.getDataString());
    }

    @Test
    public void secondStartDoesNotSeedAgainAndShowsPictures() throws InterruptedException {
        // The first launch seeds the database and the second reads the same file, so seeding twice
        // would show more than six rows.
        start();
        MainActivity again = start();
        assertEquals(6, list(again).getAdapter().getItemCount());
        assertEquals(6, count(again, "Select count(*) from ChatTables"));
        // Position 5 holding the last seeded name confirms that the seed order is kept.
        assertEquals("Jungkook", name(again, 5));
        Ui.awaitImage(row(again, 0).findViewById(R.id.SendPicImg));
    }

    @Test
    public void createChatStoresTheNameAndListsIt() {
        MainActivity a = start();
        // idAddContact closes the popup but starts no activity.
        popupClick(a, R.id.idAddContact);
        assertNull(shadowOf(a).getNextStartedActivity());

        // A new chat gets TableID 7, one past the six seeded rows, and is listed last, at position
        // 6.
        addChat(a, R.id.idCreateChat, 0, "Taehyung");
        assertEquals(7, list(a).getAdapter().getItemCount());
        assertEquals("Taehyung", name(a, 6));
        assertEquals(View.GONE, row(a, 6).findViewById(R.id.groupImg).getVisibility());
        // The stored row must carry the default active text and a picture URI built from the
        // package name and a fixed resource id.
        assertEquals(1, count(a, "Select count(*) from ChatTables where MsgName='Taehyung' and TableID=7 and isGroup=0"
                + " and ActiveAgo='Active now' and MsgPic='android.resource://" + a.getPackageName() + "/2131165286'"));
    }

    @Test
    public void emptyChatNameStoresNothing() {
        MainActivity a = start();
        popupClick(a, R.id.idCreateChat);
        AddChat add = Ui.open(a, AddChat.class);
        // With the name field left empty, save keeps AddChat open and writes nothing.
        add.findViewById(R.id.saveNewChatbtn).performClick();
        assertFalse(add.isFinishing());
        assertEquals(6, count(a, "Select count(*) from ChatTables"));
    }

    @Test
    public void createGroupShowsTheGroupIconOnGroupRowsOnly() {
        MainActivity a = start();
        addChat(a, R.id.idCreateGroup, 1, "Army");
        assertEquals("Army", name(a, 6));
        assertEquals(View.VISIBLE, row(a, 6).findViewById(R.id.groupImg).getVisibility());
        assertNotNull(((ImageView) row(a, 6).findViewById(R.id.groupImg)).getDrawable());
        assertEquals(1, count(a, "Select count(*) from ChatTables where MsgName='Army' and TableID=7 and isGroup=1"));

        addChat(a, R.id.idCreateChat, 0, "Taehyung");
        // Positions 0 to 7 are the six seeded chats, the group at 6 and the plain chat at 7. Only
        // the group row shows the icon.
        for (int position = 0; position < 8; position++) {
            assertEquals(position == 6 ? View.VISIBLE : View.GONE, row(a, position).findViewById(R.id.groupImg).getVisibility());
        }
    }

    @Test
    public void deleteRemovesTheChatAndItsTables() {
        MainActivity a = start();
        SQLiteDatabase db = a.openOrCreateDatabase("FakeChatDB.db", 0, null);
        // Creates the message table and the user table for TableID 1, so that the test can show
        // the delete drops both.
        db.execSQL("CREATE TABLE IF NOT EXISTS Tbl1(SendMsgs String,RecvMsgs String,PicMsgs INT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS UTbl1(Uid INTEGER PRIMARY KEY AUTOINCREMENT,Uname String,PicUri String);");
        db.close();

        row(a, 0).findViewById(R.id.moreM).performClick();
        Ui.idle();
        android.view.Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // In this seeded chat's overflow menu, item 0 is hidden and item 1 is visible before
        // Delete is chosen.
        assertFalse(menu.getItem(0).isVisible());
        assertTrue(menu.getItem(1).isVisible());
        Ui.chooseMenuItem("Delete");

        // Deleting position 0 removes Jin, so Suga moves up to position 0, and TableID 1 is gone
        // from ChatTables and from sqlite_master.
        assertEquals(5, list(a).getAdapter().getItemCount());
        assertEquals("Suga", name(a, 0));
        assertEquals(0, count(a, "Select count(*) from ChatTables where TableID=1"));
        assertEquals(0, count(a, "Select count(*) from sqlite_master where name in ('Tbl1','UTbl1')"));
    }

    /**
     * Checks which activity a row tap followed by the look title starts, and that its TableId
     * extra equals the row's stored id.
     */
    private static void assertOpens(MainActivity a, int position, String look, Class<?> cls, int tableId) {
        row(a, position).performClick();
        Ui.idle();
        Ui.chooseMenuItem(look);
        Intent started = next(a);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        assertEquals(tableId, started.getIntExtra("TableId", -1));
    }

    @Test
    public void tapOnRowOpensTheChosenLook() {
        MainActivity a = start();
        addChat(a, R.id.idCreateGroup, 1, "Army");
        // Position 1 is the seeded chat with TableID 2 and position 6 is the new group with
        // TableID 7. Each look therefore resolves to either a chat screen or a group screen.
        assertOpens(a, 1, "New look", FakeChatNew.class, 2);
        assertOpens(a, 1, "Old look", FakeChat.class, 2);
        assertOpens(a, 6, "New look", FakeChatGroupNew.class, 7);
        assertOpens(a, 6, "Old look", FakeChatGroup.class, 7);
    }

    private static MainActivity chooseLanguage(ActivityController<MainActivity> c, String code) {
        c.get().findViewById(R.id.lngText).performClick();
        Ui.idle();
        Ui.chooseMenuItem(code);
        // Reads from the controller again because switching the language recreates the activity,
        // which leaves the earlier reference stale.
        return c.get();
    }

    @Test
    public void languageMenuSwitchesTheLanguage() {
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        assertEquals("English", ((TextView) a.findViewById(R.id.lngText)).getText().toString());
        MainActivity ko = chooseLanguage(c, "ko");
        // Reference inequality shows that a new instance was created.
        assertTrue(ko != a);
        assertEquals("한국어", ((TextView) ko.findViewById(R.id.lngText)).getText().toString());
        MainActivity en = chooseLanguage(c, "en");
        assertEquals("English", ((TextView) en.findViewById(R.id.lngText)).getText().toString());
    }

    private static View header(Activity a, int index) {
        // Header buttons are picked by index among lngText's siblings: 1 is share, 2 is rate and 3
        // is buy.
        return ((ViewGroup) a.findViewById(R.id.lngText).getParent()).getChildAt(index);
    }

    @Test
    public void shareOffersTheAppLink() {
        MainActivity a = start();
        header(a, 1).performClick();
        // Share wraps an ACTION_SEND text intent in a chooser, and the text is compared with a
        // literal other than STORE.
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=free.com.fake.chat", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static RateActivity rate(MainActivity a, int stars) {
        // Opens RateActivity from header index 2, sets the stars and clicks the view right after
        // the rating bar in its parent. RateActivity finishes whatever the rating.
        header(a, 2).performClick();
        Intent started = next(a);
        assertEquals(RateActivity.class.getName(), started.getComponent().getClassName());
        RateActivity r = Robolectric.buildActivity(RateActivity.class, started).setup().get();
        ((RatingBar) r.findViewById(R.id.ratingBar)).setRating(stars);
        ((ViewGroup) r.findViewById(R.id.ratingBar).getParent()).getChildAt(1).performClick();
        assertTrue(r.isFinishing());
        return r;
    }

    @Test
    public void rateOpensTheStoreOnlyForFiveStars() {
        MainActivity a = start();
        // Four stars start nothing and five start the store intent. Both are checked on
        // RateActivity's own shadow, not the main activity's.
        assertNull(shadowOf(rate(a, 4)).getNextStartedActivity());
        assertStore(rate(a, 5));
    }

    @Test
    public void buyOpensTheStore() {
        MainActivity a = start();
        header(a, 3).performClick();
        Intent started = next(a);
        assertEquals(Buy.class.getName(), started.getComponent().getClassName());
        Buy b = Robolectric.buildActivity(Buy.class, started).setup().get();
        ((ViewGroup) ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        // The click above targets the first child of the first view under Buy's content frame.
        assertStore(b);
    }

    private static AlertDialog back(MainActivity a) {
        // Each call presses back and returns the newest dialog, which must already be showing.
        a.onBackPressed();
        Ui.idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void backShowsTheExitDialog() {
        MainActivity a = start();
        AlertDialog d = back(a);
        // Neutral only dismisses and negative opens the store page; positive goes last because it
        // finishes the activity.
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Ui.idle();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        back(a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertStore(a);

        back(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(a.isFinishing());
    }

    private static GuideView guide(Activity a) {
        // Searches only the direct children of the content frame and returns null when the guide
        // overlay is absent.
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof GuideView) {
                return (GuideView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void guideShowsOnceAndTapOnTargetDismissesIt() {
        MainActivity a = start();
        assertNotNull(guide(a));
        View target = a.findViewById(R.id.idGmsgs);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Down and up events at the target's centre in window coordinates dismiss the guide.
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(guide(a));
        // Dismissal sets isShowCaseView in FakeChatPref, so a fresh launch within the same test
        // shows no guide.
        assertTrue(a.getSharedPreferences("FakeChatPref", 0).getBoolean("isShowCaseView", false));
        assertNull(guide(start()));
    }

    @Test
    public void adsStandInsLeaveTheScreenUsable() {
        MainActivity a = start();
        AdView banner = a.findViewById(R.id.adViewdown);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner must be visible and laid out below the list's bottom edge, and the list must
        // still accept a new chat and open it.
        assertTrue(banner.getTop() >= a.findViewById(R.id.RecyclerViewID).getBottom());
        addChat(a, R.id.idCreateChat, 0, "V");
        assertOpens(a, 6, "New look", FakeChatNew.class, 7);
    }
}
