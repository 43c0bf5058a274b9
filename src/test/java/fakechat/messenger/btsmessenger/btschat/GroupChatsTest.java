/*
 * Runs each group-chat scenario twice, once against FakeChatGroup and once against
 * FakeChatGroupNew, for the same group with table id 7. group() builds the database from nothing:
 * a ChatTables row named Army, member table UTbl7 and message table Tbl7 of (Uid, text, MsgType),
 * then launches the screen. Results are read back with query(), which shortens known picture URIs
 * to P and L, and with row()/item(), which force a layout first. The fields grant and groupPic
 * must be set before group() runs to change that starting state.
 */
package fakechat.messenger.btsmessenger.btschat;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Group chats in both looks (FakeChatGroup, FakeChatGroupNew) with their settings and members. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatsTest {
    private static final String APP = "android.resource://fakechat.messenger.btsmessenger.btschat/";
    /**
     * Both constants are used in query() to shorten table dumps; PIC is also the picture every
     * member and most message rows use.
     */
    private static final String PIC = APP + R.drawable.jin, LIKE = APP + "2131165432";
    private static final Class<FakeChatGroup> OLD = FakeChatGroup.class;
    private static final Class<FakeChatGroupNew> NEW = FakeChatGroupNew.class;

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity chat;
    /**
     * Cleared by permText before group() so storage stays denied when the screen starts.
     */
    private boolean grant = true;
    /**
     * Bound into MsgPic; tests set it to "" when the header must start without a picture.
     */
    private String groupPic = PIC;

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    // Job 1: open a group: header name/picture/colour, members from UTbl7, stored rows listed.
    @Test public void opensOld() throws Exception { opens(OLD, R.color.c3); }
    @Test public void opensNew() throws Exception { opens(NEW, R.color.c4); }

    // Job 2: add a member (AddNewUser) + Back, and rename one (EditUname) + Save, from the group settings.
    @Test public void membersOld() throws Exception { members(OLD); }
    @Test public void membersNew() throws Exception { members(NEW); }

    // Job 3: settings: picture + Back (55), then name/status/colour + Save (5).
    @Test public void settingsSavedOld() throws Exception { settingsSaved(OLD, R.color.c5); }
    @Test public void settingsSavedNew() throws Exception { settingsSaved(NEW, R.color.c6); }

    // Job 4: own text, like, emoji, picture and date rows.
    @Test public void sendsOwnOld() throws Exception { sendsOwn(OLD); }
    @Test public void sendsOwnNew() throws Exception { sendsOwn(NEW); }

    // Job 5: receive text, picture and emoji as a member chosen in SelectGroupUser.
    @Test public void receivesAsMemberOld() throws Exception { receives(OLD); }
    @Test public void receivesAsMemberNew() throws Exception { receives(NEW); }
    @Test public void memberRunShowsAvatarOnLastRowOld() { memberRun(OLD); }
    @Test public void memberRunShowsAvatarOnLastRowNew() { memberRun(NEW); }

    // Job 6: edit own and member text rows, delete rows.
    @Test public void editsAndDeletesOld() throws Exception { editsAndDeletes(OLD); }
    @Test public void editsAndDeletesNew() throws Exception { editsAndDeletes(NEW); }

    // Job 7: block/unblock and set_profile_picture; calls and screenshot; permText.
    @Test public void blockAndProfilePictureOld() throws Exception { blockAndPicture(OLD); }
    @Test public void blockAndProfilePictureNew() throws Exception { blockAndPicture(NEW); }
    @Test public void callsAndScreenshotOld() { callsAndScreenshot(OLD); }
    @Test public void callsAndScreenshotNew() { callsAndScreenshot(NEW); }
    @Test public void permTextOld() { permText(OLD); }
    @Test public void permTextNew() { permText(NEW); }

    // Error paths: no members, empty member name, empty new name, empty group name.
    @Test public void emptyInputsOld() { emptyInputs(OLD); }
    @Test public void emptyInputsNew() { emptyInputs(NEW); }

    private void opens(Class<? extends Activity> cls, int colour) throws Exception {
        // Rows come in threes (Uid, text, MsgType): Uid -1 is own, otherwise a member position;
        // types used are 1 own text, 2 member text, 3 own picture, 4 member picture, 5 date, 6 own
        // emoji, 7 member emoji.
        group(cls, "Jin,Suga", -1, "hi", 1, 0, "yo", 2, -1, PIC, 3, 1, PIC, 4, -1, "Mon 9:00", 5, -1, PIC, 6, 1, PIC, 7);
        assertEquals("Army", text(chat.findViewById(R.id.NameTxt)));
        Ui.awaitImage(chat.findViewById(R.id.imageButton));
        assertEquals(7, count());
        assertEquals("hi", text(row(0).findViewById(R.id.sendMsgs)));
        colour(colour);
        // Row 1 has Uid 0 and shows the first-added member, Jin; row 3 has Uid 1, Suga.
        member(1, "Jin");
        assertEquals("yo", text(row(1).findViewById(R.id.sendMsgs)));
        member(3, "Suga");
        assertEquals("Mon 9:00", text(row(4).findViewById(R.id.dateTxt)));
        member(6, "Suga");
        // Positions 2, 3, 5 and 6 are the picture and emoji rows.
        for (int i : new int[]{2, 3, 5, 6}) Ui.awaitImage(row(i).findViewById(R.id.SendPicImg));
    }

    private void members(Class<? extends Activity> cls) throws Exception {
        group(cls, "Jin", 0, "yo", 2);
        GroupChatSetting s = settings();
        clickText(s, "+ Add member");
        // fill() saves AddNewUser, and its result is handed back to the settings screen.
        Ui.returnResult(s, fill(s, AddNewUser.class, "Suga"));
        assertEquals("Suga", text(item(s.findViewById(R.id.membersList), 1).findViewById(R.id.Uname)));
        back(s);
        // Back from settings is what writes the added member into UTbl7.
        assertEquals("Jin;Suga;", query("Select Uname from UTbl7"));
        type("hey");
        receiveAs(1);
        // The received text is stored with Uid 1, the second member.
        assertEquals("0|yo|2;1|hey|2;", rows());
        member(1, "Suga");

        s = settings();
        // Clicking a member opens EditUname for that member.
        item(s.findViewById(R.id.membersList), 0).performClick();
        Ui.returnResult(s, fill(s, EditUname.class, "Kim"));
        clickText(s, "Save");
        Ui.returnResult(chat, s);
        assertEquals("Kim;Suga;", query("Select Uname from UTbl7"));
        // Row 0 (Uid 0) now shows the renamed member.
        assertEquals("Kim", text(row(0).findViewById(R.id.Uname)));
    }

    private void settingsSaved(Class<? extends Activity> cls, int colour) throws Exception {
        // Starting without a picture makes the empty-header check below meaningful.
        groupPic = "";
        group(cls, "Jin", -1, "hi", 1, 0, "yo", 2);
        // The member row's online marker follows the group's Active now status.
        assertEquals(VISIBLE, row(1).findViewById(R.id.online).getVisibility());
        menu("Chat settings");
        GroupChatSetting s = Ui.open(chat, GroupChatSetting.class);
        assertEquals("Army", text(s.findViewById(R.id.enterName)));
        click(s, R.id.groupPic);
        result(s, Gallery.class, "GalleryPic", PIC);
        // The picture is not applied while settings are still open.
        assertNull(((ImageView) chat.findViewById(R.id.imageButton)).getDrawable());
        back(s);
        Ui.awaitImage(chat.findViewById(R.id.imageButton));
        // Back stores the picture (P) and leaves name, status and colour unchanged.
        assertEquals("Army|P|Active now|c3;", query("Select MsgName,MsgPic,ActiveAgo,ChatColor from ChatTables"));

        s = settings();
        ((EditText) s.findViewById(R.id.enterName)).setText("BTS");
        click(s, R.id.RbActiveAgo);
        click(s, R.id.c5);
        clickText(s, "Save");
        Ui.returnResult(chat, s);
        // Save writes name, the default active-ago text and colour key c5.
        assertEquals("BTS|P|Active 2 hours ago|c5;", query("Select MsgName,MsgPic,ActiveAgo,ChatColor from ChatTables"));
        assertEquals("BTS", text(chat.findViewById(R.id.NameTxt)));
        // With a non-Active-now status the online marker hides.
        assertEquals(GONE, row(1).findViewById(R.id.online).getVisibility());
        colour(colour);
    }

    private void sendsOwn(Class<? extends Activity> cls) throws Exception {
        group(cls, "");
        type("hi");
        send("Send");
        click(chat, R.id.sendLike);
        Ui.chooseMenuItem("Send");
        click(chat, R.id.sendEmojiBtn);
        result(chat, AddEmojis.class, "EmojiUrl", PIC);
        send("Send");
        click(chat, R.id.galleryBtn);
        result(chat, Gallery.class, "GalleryPic", PIC);
        send("Send");
        menu("Add date and time");
        result(chat, DateActivity.class, "GetDate", "Mon 9:00");
        // Own rows all have Uid -1: text is 1, the like is stored as the LIKE URI with type 6, the
        // emoji also 6, the gallery picture 3, the date 5.
        assertEquals("-1|hi|1;-1|L|6;-1|P|6;-1|P|3;-1|Mon 9:00|5;", rows());
        assertEquals("hi", text(row(0).findViewById(R.id.sendMsgs)));
        for (int i = 1; i < 4; i++) Ui.awaitImage(row(i).findViewById(R.id.SendPicImg));
        assertEquals("Mon 9:00", text(row(4).findViewById(R.id.dateTxt)));
    }

    private void receives(Class<? extends Activity> cls) throws Exception {
        group(cls, "Jin,Suga");
        type("yo");
        // Receive asks which member sent it through SelectGroupUser.
        send("Receive");
        SelectGroupUser select = Ui.open(chat, SelectGroupUser.class);
        RecyclerView list = select.findViewById(R.id.RecyclerViewID);
        assertEquals("Jin", text(item(list, 0).findViewById(R.id.Uname)));
        assertEquals("Suga", text(item(list, 1).findViewById(R.id.Uname)));
        // Choosing position 1 makes Suga (Uid 1) the sender.
        item(list, 1).performClick();
        Ui.returnResult(chat, select);
        click(chat, R.id.galleryBtn);
        result(chat, Gallery.class, "GalleryPic", PIC);
        receiveAs(0);
        click(chat, R.id.sendEmojiBtn);
        result(chat, AddEmojis.class, "EmojiUrl", PIC);
        receiveAs(1);
        // Received types: text 2, picture 4, emoji 7, each with the chosen member's Uid.
        assertEquals("1|yo|2;0|P|4;1|P|7;", rows());
        assertEquals("yo", text(row(0).findViewById(R.id.sendMsgs)));
        member(0, "Suga");
        assertEquals("Jin", text(row(1).findViewById(R.id.Uname)));
        member(2, "Suga");
        for (int i = 1; i < 3; i++) Ui.awaitImage(row(i).findViewById(R.id.SendPicImg));
    }

    /** Runs of one member's texts, pictures and emoji, split by own rows. */
    private void memberRun(Class<? extends Activity> cls) {
        // Member rows at 0-2, 4-5 and 7-8, split by own rows at 3 and 6; only the last row of each
        // run (2, 5, 8) gets the avatar.
        group(cls, "Jin,Suga", 1, "a", 2, 1, "b", 2, 1, "c", 2, -1, "me", 1, 1, PIC, 4, 1, PIC, 4, -1, "me", 1, 1, PIC, 7, 1, PIC, 7);
        assertEquals("2 5 8", avatars());
    }

    private void editsAndDeletes(Class<? extends Activity> cls) {
        group(cls, "Jin", -1, "hi", 1, 0, "yo", 2, -1, PIC, 3);
        edit(0, "hello");
        edit(1, "sup");
        assertEquals("-1|hello|1;0|sup|2;-1|P|3;", rows());
        assertEquals("hello", text(row(0).findViewById(R.id.sendMsgs)));
        assertEquals("sup", text(row(1).findViewById(R.id.sendMsgs)));
        row(2).findViewById(R.id.SendPicImg).performClick();
        Ui.chooseMenuItem("Set seen"); // only Delete deletes
        assertEquals("-1|hello|1;0|sup|2;-1|P|3;", rows());
        row(0).findViewById(R.id.sendMsgs).performClick();
        Ui.chooseMenuItem("Delete");
        row(1).findViewById(R.id.SendPicImg).performClick();
        Ui.chooseMenuItem("Delete");
        // The second delete targets position 1 because the first delete shifted the picture row
        // up.
        assertEquals("0|sup|2;", rows());
        assertEquals(1, count());
        assertEquals("sup", text(row(0).findViewById(R.id.sendMsgs)));
    }

    private void blockAndPicture(Class<? extends Activity> cls) throws Exception {
        // MsgPic starts as "" so the later P shows the picture was written.
        groupPic = "";
        group(cls, "");
        View blocked = chat.findViewById(R.id.blocklyout);
        menu("Block");
        assertEquals(VISIBLE, blocked.getVisibility());
        menu("Unblock");
        assertEquals(INVISIBLE, blocked.getVisibility());
        menu("Set profile picture");
        result(chat, Gallery.class, "GalleryPic", PIC);
        Ui.awaitImage(chat.findViewById(R.id.imageButton));
        assertEquals("P;", query("Select MsgPic from ChatTables"));
    }

    private void callsAndScreenshot(Class<? extends Activity> cls) {
        group(cls, "");
        // callButton copes with both looks, which mark the call buttons differently.
        callButton(R.id.voiceCall, "Call").performClick();
        Intent voice = Ui.startedForResult(chat, VoiceCall.class).intent;
        // The voice call gets the group picture and name as extras.
        assertEquals(PIC + "|Army", voice.getStringExtra("bgImg") + "|" + voice.getStringExtra("name"));
        callButton(R.id.videoCall, "Video").performClick();
        // Video call is started with request code 9.
        assertEquals(9, Ui.startedForResult(chat, VideoCall.class).requestCode);
        click(chat, R.id.cameraBtn);
        Intent shot = shadowOf(chat).getNextStartedActivity();
        assertEquals(ScreenShot.class.getName(), shot.getComponent().getClassName());
        // The screenshot file exists and is non-empty.
        assertTrue(new File(shot.getStringExtra("SSLink")).length() > 0);
    }

    private void permText(Class<? extends Activity> cls) {
        grant = false;
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        group(cls, "");
        // The permission is requested as soon as the screen starts.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        click(chat, R.id.galleryBtn);
        // While denied, the gallery button repeats the request instead of opening Gallery.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
        Ui.onSdk(26, () -> click(chat, R.id.cameraBtn)); // Android 8 has runtime permissions too
        // No capture happened, so the screenshot folder was never created.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "FakeChatScreenShots").exists());
        // Delivers a denial for request code 1 straight to the callback.
        chat.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        View perm = chat.findViewById(R.id.permText);
        assertEquals(VISIBLE, perm.getVisibility());
        perm.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(chat).getNextStartedActivityForResult();
        // The settings page is opened with request code 7.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + "|7", settings.intent.getAction() + "|" + settings.requestCode);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The result code is ignored; coming back re-checks the permission, which is now granted.
        shadowOf(chat).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Ui.idle();
        assertEquals(GONE, perm.getVisibility());
    }

    private void emptyInputs(Class<? extends Activity> cls) {
        group(cls, "");
        type("yo");
        send("Receive");
        SelectGroupUser select = Ui.open(chat, SelectGroupUser.class);
        // With no members the picker shows EmptyText, and finishing it without a choice stores no
        // row.
        assertEquals(VISIBLE, select.findViewById(R.id.EmptyText).getVisibility());
        select.finish();
        Ui.returnResult(chat, select);
        assertEquals("", rows());

        GroupChatSetting s = settings();
        clickText(s, "+ Add member");
        // An empty member name keeps AddNewUser open with a toast and adds nothing.
        assertFalse(fill(s, AddNewUser.class, "").isFinishing());
        assertEquals("Plz Enter a Name.", ShadowToast.getTextOfLatestToast());
        assertEquals("", query("Select * from UTbl7"));
        clickText(s, "+ Add member");
        // One member is added so that EditUname can be tried on it.
        Ui.returnResult(s, fill(s, AddNewUser.class, "Jin"));
        item(s.findViewById(R.id.membersList), 0).performClick();
        assertFalse(fill(s, EditUname.class, "").isFinishing());
        assertEquals("Plz Enter a Name.", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.enterName)).setText("");
        clickText(s, "Save");
        assertFalse(s.isFinishing());
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        // The empty group name was refused and the empty rename was ignored: still Army with Jin.
        assertEquals("Army|Jin;", query("Select MsgName, Uname from ChatTables, UTbl7"));
    }

    // ---- starting state: a group row as AddChat makes it (isGroup 1), its members and rows

    private void group(Class<? extends Activity> cls, String members, Object... rows) {
        // Builds the app's starting state for a group directly in SQL, then opens the screen; each
        // test starts with no database file.
        SQLiteDatabase db = app.openOrCreateDatabase("FakeChatDB.db", 0, null);
        // Plain CREATE, without IF NOT EXISTS, so group() can run only once per test.
        db.execSQL("CREATE TABLE ChatTables(MsgName String,TableID INT,MsgPic String,ActiveAgo String,isGroup INT,ChatColor String,unique(TableID))");
        db.execSQL("INSERT INTO ChatTables VALUES('Army',7,?,'Active now',1,'c3')", new Object[]{groupPic});
        db.execSQL("CREATE TABLE UTbl7(Uid INTEGER PRIMARY KEY AUTOINCREMENT,Uname String,PicUri String,isDel INT,unique(Uid))");
        db.execSQL("CREATE TABLE Tbl7(Uid INT,SendMsgs String,MsgType INT)");
        // "".split(",") yields one empty string, hence the isEmpty check for groups with no
        // members.
        for (String m : members.split(",")) {
            if (!m.isEmpty()) db.execSQL("INSERT INTO UTbl7(Uname,PicUri) VALUES(?,?)", new Object[]{m, PIC});
        }
        // rows must hold a multiple of three values, or the loop reads past the end.
        for (int i = 0; i < rows.length; i += 3) db.execSQL("INSERT INTO Tbl7 VALUES(?,?,?)", new Object[]{rows[i], rows[i + 1], rows[i + 2]});
        db.close();
        // Permissions must be set before the screen is built, since it checks them while starting.
        if (grant) shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        chat = Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("TableId", 7)).setup().get();
    }

    /**
     * Dumps a query with columns joined by "|" and each row ended by ";", then replaces the two
     * known picture URIs, so a row reads "-1|P|3;".
     */
    private String query(String sql) {
        SQLiteDatabase db = app.openOrCreateDatabase("FakeChatDB.db", 0, null);
        Cursor c = db.rawQuery(sql, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) s.append(i > 0 ? "|" : "").append(c.getString(i));
            s.append(';');
        }
        c.close();
        db.close();
        return s.toString().replace(PIC, "P").replace(LIKE, "L");
    }

    private String rows() {
        return query("Select * from Tbl7");
    }

    // ---- driving the screens

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Ui.idle();
    }

    private static void clickText(Activity a, String text) {
        byText(a.getWindow().getDecorView(), text).performClick();
        Ui.idle();
    }

    private static View byText(View v, String text) {
        // Depth-first search for an exact text match; returns the first hit or null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The new look's call icons have ids; the old look's are the "Call" / "Video" labels. */
    private View callButton(int id, String label) {
        View v = chat.findViewById(id);
        return v != null ? v : byText(chat.getWindow().getDecorView(), label);
    }

    private void type(String text) {
        ((EditText) chat.findViewById(R.id.sendText)).setText(text);
    }

    private void send(String item) {
        click(chat, R.id.sendBtn);
        Ui.chooseMenuItem(item);
    }

    private void menu(String item) {
        click(chat, R.id.BlockBtn);
        Ui.chooseMenuItem(item);
    }

    /** Hands {@code from} the result the shared screen {@code cls} (tested elsewhere) gives: code 3/6/8 + one extra. */
    private static void result(Activity from, Class<?> cls, String key, String value) {
        // Result codes by screen: DateActivity 6, AddEmojis 8, anything else 3, as Gallery uses.
        int code = cls == DateActivity.class ? 6 : cls == AddEmojis.class ? 8 : 3;
        shadowOf(from).receiveResult(Ui.startedForResult(from, cls).intent, code, new Intent().putExtra(key, value));
        Ui.idle();
    }

    /** Opens the name/text screen {@code cls} started by {@code from}, enters {@code text} and saves. */
    private static <T extends Activity> T fill(Activity from, Class<T> cls, String text) {
        // Opens the screen from the request that from made; the caller decides whether to hand its
        // result back.
        T a = Ui.open(from, cls);
        ((EditText) a.findViewById(R.id.getNewChatname)).setText(text);
        click(a, R.id.saveNewChatbtn);
        return a;
    }

    private void receiveAs(int member) {
        send("Receive");
        SelectGroupUser select = Ui.open(chat, SelectGroupUser.class);
        item(select.findViewById(R.id.RecyclerViewID), member).performClick();
        Ui.returnResult(chat, select);
    }

    private void edit(int position, String text) {
        row(position).findViewById(R.id.sendMsgs).performClick();
        Ui.chooseMenuItem("Edit");
        Ui.returnResult(chat, fill(chat, EditMsg.class, text));
    }

    private GroupChatSetting settings() {
        click(chat, R.id.NameTxt);
        return Ui.open(chat, GroupChatSetting.class);
    }

    private void back(GroupChatSetting s) {
        // Back finishes settings, and its result is then delivered to the chat.
        s.onBackPressed();
        Ui.returnResult(chat, s);
    }

    // ---- reading the screens

    private static View item(RecyclerView list, int position) {
        // Exact 480x4000 specs make the list lay out enough children for every row under test, so
        // view holders exist.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(int position) {
        return item(chat.findViewById(R.id.FakeChatRecyclerView), position);
    }

    private int count() {
        return ((RecyclerView) chat.findViewById(R.id.FakeChatRecyclerView)).getAdapter().getItemCount();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The rows whose member picture Glide was asked to show, as "2 5". */
    private String avatars() {
        // Collects positions whose PrPic has a Glide request, joined by spaces; an empty string
        // means none.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count(); i++) {
            View pic = row(i).findViewById(R.id.PrPic);
            // Rows without a PrPic view are skipped.
            if (pic != null && pic.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) != null) s.append(i).append(' ');
        }
        return s.toString().trim();
    }

    /** Row {@code position} is a member's row showing the member's name and picture. */
    private void member(int position, String name) throws InterruptedException {
        assertEquals(name, text(row(position).findViewById(R.id.Uname)));
        // The member's picture must actually load, not only be requested.
        Ui.awaitImage(row(position).findViewById(R.id.PrPic));
    }

    /** Own text bubbles (and the old look's header bar) carry the group's colour. */
    private void colour(int res) {
        int c = ContextCompat.getColor(app, res);
        // The own bubble's GradientDrawable carries the expected colour for that look.
        assertEquals(c, ((GradientDrawable) row(0).findViewById(R.id.sendMsgs).getBackground()).getColor().getDefaultColor());
        View bar = chat.findViewById(R.id.toolbar2);
        // Only one look has toolbar2, so the header check is skipped when it is missing.
        if (bar != null) assertEquals(c, ((ColorDrawable) bar.getBackground()).getColor());
    }
}
