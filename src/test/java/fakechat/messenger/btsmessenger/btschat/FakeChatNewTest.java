/*
 * Robolectric tests for FakeChatNew, the one-to-one chat screen. open() seeds chat 1 and its Tbl1
 * rows in FakeChatDB.db and starts the activity. The tests then drive the screen with clicks,
 * popup menu choices and results handed back from the screens it starts. Each test checks both
 * what was stored, through query(), and what the list shows, through the adapter's view types and
 * row views. The seeded rows use this layout: SendMsgs is set for a sent row and RecvMsgs for a
 * received one. PicMsgs gives the kind: 0 text, 1 picture, 2 date, 3 emoji, 4 voice, 5 removed, 6
 * smileys.
 */
package fakechat.messenger.btsmessenger.btschat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FakeChatNewTest {
    static final String RES = "android.resource://fakechat.messenger.btsmessenger.btschat/";
    /**
     * Resource URIs of bundled drawables, used as pictures that load without storage access.
     */
    static final String PIC = RES + R.drawable.jin, PIC2 = RES + R.drawable.suga;
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    final Application app = RuntimeEnvironment.getApplication();
    FakeChatNew chat;

    /**
     * Glide is reset after each test so no load or cache carries over to the next one.
     */
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Seeds chat 1 (Jin) as MainActivity does, with rows (SendMsgs, RecvMsgs, PicMsgs) in Tbl1, and opens it. */
    private FakeChatNew open(String rows) {
        // Storage permission is granted before the activity starts; the permission test revokes it
        // only after open.
        shadowOf(app).grantPermissions(STORAGE);
        SQLiteDatabase db = app.openOrCreateDatabase("FakeChatDB.db", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS ChatTables(MsgName String,TableID INT,MsgPic String,ActiveAgo String,isGroup INT,ChatColor String,unique(TableID));");
        // INSERT OR IGNORE on the unique TableID keeps an already seeded row, so reopening within
        // a test keeps the name, status and colour saved earlier.
        db.execSQL("INSERT OR IGNORE INTO ChatTables VALUES('Jin',1,'" + PIC + "','Active now',0,'c0')");
        db.execSQL("CREATE TABLE IF NOT EXISTS Tbl1(SendMsgs String,RecvMsgs String,PicMsgs INT);");
        // An empty string inserts nothing; the CREATE IF NOT EXISTS above also keeps rows stored
        // before a reopen.
        if (!rows.isEmpty()) db.execSQL("INSERT INTO Tbl1 VALUES " + rows);
        db.close();
        return chat = Robolectric.buildActivity(FakeChatNew.class, new Intent(app, FakeChatNew.class).putExtra("TableId", 1)).setup().get();
    }

    private String query(String sql) {
        SQLiteDatabase db = app.openOrCreateDatabase("FakeChatDB.db", 0, null);
        Cursor c = db.rawQuery(sql, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            // Columns are joined by '|' and each row ends with ';'; a null column appends as
            // "null", so a sent text reads "hi|null|0;".
            for (int i = 0; i < c.getColumnCount(); i++) s.append(c.getString(i)).append(i < c.getColumnCount() - 1 ? "|" : ";");
        }
        c.close();
        db.close();
        return s.toString();
    }

    private String stored() {
        return query("Select * from Tbl1");
    }

    private RecyclerView list() {
        RecyclerView r = chat.findViewById(R.id.FakeChatRecyclerView);
        // The list is measured and laid out at a fixed 480 by 4000 size so that view holders exist
        // for findViewHolderForAdapterPosition; without a layout pass it finds none.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 4000);
        return r;
    }

    /** The adapter's view types, in order. */
    private String types() {
        RecyclerView.Adapter<?> a = list().getAdapter();
        StringBuilder s = new StringBuilder();
        // View types are joined by spaces, for example "1 2 5" for a sent text, a received text
        // and a date.
        for (int i = 0; i < a.getItemCount(); i++) s.append(a.getItemViewType(i)).append(' ');
        return s.toString().trim();
    }

    private View row(int pos, int id) {
        return list().findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    private String text(int pos, int id) {
        return ((TextView) row(pos, id)).getText().toString();
    }

    private String text(Activity a, int id) {
        return ((TextView) v(a, id)).getText().toString();
    }

    private <T extends View> T v(Activity a, int id) {
        return a.findViewById(id);
    }

    private void click(Activity a, int id) {
        v(a, id).performClick();
        Ui.idle();
    }

    private void menu(View view, String item) {
        view.performClick();
        Ui.chooseMenuItem(item);
    }

    private void type(Activity a, int id, String text) {
        ((TextView) v(a, id)).setText(text);
    }

    /** Clicks the view of {@code a} that shows {@code text} (buttons without an id). */
    private static boolean clickText(View root, String text) {
        // Searches depth first and clicks the first TextView whose text matches exactly; a match
        // returns whatever performClick returns.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.performClick();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void clickText(Activity a, String text) {
        assertTrue(text, clickText(a.getWindow().getDecorView(), text));
    }

    private void vis(int visibility, int... ids) {
        for (int id : ids) assertEquals(visibility, chat.findViewById(id).getVisibility());
    }

    /** Hands {@code to} a picture picked in Gallery, as Gallery's result. */
    private void picked(Activity to, int requestCode, String pic) {
        // Checks that Gallery was started with the expected request code, then answers it the way
        // Gallery does, with result code 3 and the picture under "GalleryPic".
        ShadowActivity.IntentForResult started = Ui.startedForResult(to, Gallery.class);
        assertEquals(requestCode, started.requestCode);
        shadowOf(to).receiveResult(started.intent, 3, new Intent().putExtra("GalleryPic", pic));
    }

    @Test
    public void openShowsHeaderAndStoredRowsInOrder() throws Exception {
        // Seeds one row of every kind, in both directions where a kind has them.
        open("('hi',null,0),(null,'yo',0),('10:30 AM',null,2),('" + PIC + "',null,1),(null,'" + PIC + "',1),"
                + "('" + PIC + "',null,3),(null,'" + PIC + "',3),('0:42',null,4),(null,'0:15',4),('x',null,5),(null,'y',5),"
                + "('\uD83D\uDE0A',null,6),(null,'\uD83D\uDE0A',6)");
        assertEquals("Jin", text(chat, R.id.NameTxt));
        assertEquals("Active now", text(chat, R.id.activeAgo));
        vis(View.VISIBLE, R.id.sdot, R.id.onlineDot);
        Ui.awaitImage(v(chat, R.id.imageButton));
        // Traced row by row, kinds 0, 1, 3, 4, 5 and 6 map to view types 1/2, 3/4, 6/7, 14/15,
        // 16/17 and 18/19 for sent/received, and a date row (kind 2) maps to 5.
        assertEquals("1 2 5 3 4 6 7 14 15 16 17 18 19", types());
        assertEquals("hi", text(0, R.id.sendMsgs));
        assertEquals("yo", text(1, R.id.sendMsgs));
        assertEquals("10:30 AM", text(2, R.id.dateTxt));
        // Position 8 is the received voice row, which shows its duration text.
        assertEquals("0:15", text(8, R.id.timeID));
        // Position 10 is the received removed row, which shows a fixed text with the chat's name
        // instead of 'y'.
        assertEquals("Jin removed a message", text(10, R.id.sendMsgs));
        assertEquals("\uD83D\uDE0A", text(12, R.id.sendMsgs));
        Ui.awaitImage((ImageView) row(3, R.id.SendPicImg));
    }

    @Test
    public void textIsSentOrReceivedAndEmojiOnlyTextIsASmile() {
        open("");
        // The send button is only shown while there is something to send; the like button takes
        // its place otherwise.
        vis(View.INVISIBLE, R.id.sendBtn);
        type(chat, R.id.sendText, "hi");
        vis(View.VISIBLE, R.id.sendBtn);
        vis(View.INVISIBLE, R.id.sendLike);
        menu(v(chat, R.id.sendBtn), "Send");
        type(chat, R.id.sendText, "yo");
        menu(v(chat, R.id.sendBtn), "Receive");
        click(chat, R.id.plusBtn);
        // Each plusBtn click adds one smiley to the empty field, so two clicks give a two-smiley
        // text, stored as kind 6 rather than 0.
        click(chat, R.id.plusBtn);
        menu(v(chat, R.id.sendBtn), "Send");
        click(chat, R.id.plusBtn);
        menu(v(chat, R.id.sendBtn), "Receive");
        String smile = "\uD83D\uDE0A";
        assertEquals("hi|null|0;null|yo|0;" + smile + smile + "|null|6;null|" + smile + "|6;", stored());
        assertEquals("1 2 18 19", types());
        assertEquals(smile + smile, text(2, R.id.sendMsgs));
        assertEquals("", text(chat, R.id.sendText));
        vis(View.INVISIBLE, R.id.sendBtn);
        // Reopening reads Tbl1 again and must rebuild the same rows.
        open("");
        assertEquals("1 2 18 19", types());
        assertEquals("yo", text(1, R.id.sendMsgs));
    }

    @Test
    public void likeIsSentAsTheLikeEmoji() throws Exception {
        open("");
        menu(v(chat, R.id.sendLike), "Send");
        // A like is stored as an emoji row (kind 3) whose content is the like drawable's URI, and
        // so shows as view type 6.
        assertEquals(RES + R.drawable.like + "|null|3;", stored());
        assertEquals("6", types());
        // emojiCam is hidden on emoji rows.
        assertEquals(View.GONE, row(0, R.id.emojiCam).getVisibility());
        Ui.awaitImage((ImageView) row(0, R.id.SendPicImg));
    }

    /** Taps the first emoji of AddEmojis, opened from sendEmojiBtn, and checks the preview. */
    private void pickEmoji() throws Exception {
        click(chat, R.id.sendEmojiBtn);
        AddEmojis emojis = Ui.open(chat, AddEmojis.class);
        RecyclerView grid = emojis.findViewById(R.id.RecyclerViewID);
        // The first emoji in the grid is the z1 drawable, as the stored rows below show.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        Ui.returnResult(chat, emojis);
        vis(View.VISIBLE, R.id.imgselectview, R.id.sendBtn);
        Ui.awaitImage(v(chat, R.id.pickedImg));
    }

    @Test
    public void pickedEmojiIsPreviewedThenSentOrReceived() throws Exception {
        open("");
        pickEmoji();
        menu(v(chat, R.id.sendBtn), "Send");
        vis(View.GONE, R.id.imgselectview);
        pickEmoji();
        menu(v(chat, R.id.sendBtn), "Receive");
        String z1 = RES + R.drawable.z1;
        assertEquals(z1 + "|null|3;null|" + z1 + "|3;", stored());
        assertEquals("6 7", types());
        Ui.awaitImage((ImageView) row(1, R.id.SendPicImg));
    }

    @Test
    public void galleryPictureIsPreviewedSentReceivedOrDropped() throws Exception {
        open("");
        click(chat, R.id.galleryBtn);
        picked(chat, 4, PIC);
        vis(View.VISIBLE, R.id.imgselectview, R.id.sendBtn);
        Ui.awaitImage(v(chat, R.id.pickedImg));
        menu(v(chat, R.id.sendBtn), "Send");
        click(chat, R.id.galleryBtn);
        picked(chat, 4, PIC2);
        menu(v(chat, R.id.sendBtn), "Receive");
        assertEquals(PIC + "|null|1;null|" + PIC2 + "|1;", stored());
        assertEquals("3 4", types());
        Ui.awaitImage((ImageView) row(1, R.id.SendPicImg));
        click(chat, R.id.galleryBtn);
        picked(chat, 4, PIC);
        ((ViewGroup) v(chat, R.id.imgselectview)).getChildAt(1).performClick();
        vis(View.GONE, R.id.imgselectview);
        vis(View.VISIBLE, R.id.sendLike);
        vis(View.INVISIBLE, R.id.sendBtn);
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void withoutStoragePermissionNoGalleryOpensAndPermTextOpensSettings() {
        open("");
        // Permission is revoked only after open, and the rationale flag makes the screen ask again
        // instead of giving up.
        shadowOf(app).denyPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        click(chat, R.id.galleryBtn);
        menu(v(chat, R.id.activeAgo), "Set profile picture");
        click(chat, R.id.cameraBtn);
        Ui.onSdk(26, () -> click(chat, R.id.cameraBtn)); // Android 8 has runtime permissions too
        // Every screen started while storage is denied must be a permission request.
        for (Intent started; (started = shadowOf(chat).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction()); // no Gallery, no ScreenShot
        }
        assertFalse(new File(Environment.getExternalStorageDirectory(), "FakeChatScreenShots").exists());
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        assertEquals(STORAGE[0], asked.requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED; a denial shows permText.
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        vis(View.VISIBLE, R.id.permText);
        click(chat, R.id.permText);
        Intent settings = shadowOf(chat).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(app).grantPermissions(STORAGE);
        // Coming back from the app settings with the permission granted hides permText again.
        shadowOf(chat).receiveResult(settings, 0, null);
        vis(View.GONE, R.id.permText);
    }

    private void voice(int radio, String time) {
        click(chat, R.id.micBtn);
        VoiceActivity voice = Ui.open(chat, VoiceActivity.class);
        type(voice, R.id.timeID, time);
        click(voice, radio);
        clickText(voice, "Save");
        Ui.returnResult(chat, voice);
    }

    @Test
    public void screensClosedWithoutResultChangeNothing() {
        open("");
        click(chat, R.id.galleryBtn);
        click(chat, R.id.sendEmojiBtn);
        click(chat, R.id.micBtn);
        for (String item : new String[]{"Add date and time", "Chat settings", "Set profile picture"}) menu(v(chat, R.id.activeAgo), item);
        // Cancels each screen that was started for a result; none of them may change the stored
        // rows or the chat's ChatTables row.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(chat).getNextStartedActivityForResult()) != null; ) {
            shadowOf(chat).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        }
        vis(View.GONE, R.id.imgselectview);
        assertEquals("", stored());
        assertEquals("Jin|" + PIC + "|Active now|c0;", query("Select MsgName, MsgPic, ActiveAgo, ChatColor from ChatTables"));
    }

    @Test
    public void voiceMessageIsStoredAsSentOrReceived() {
        open("");
        voice(R.id.RsendID, "0:42");
        voice(R.id.RrecID, "1:15");
        assertEquals("0:42|null|4;null|1:15|4;", stored());
        assertEquals("14 15", types());
        assertEquals("1:15", text(1, R.id.timeID));
    }

    @Test
    public void dateFromDateActivityIsStoredAsDateRow() {
        open("");
        menu(v(chat, R.id.activeAgo), "Add date and time");
        DateActivity date = Ui.open(chat, DateActivity.class);
        click(date, R.id.dailyRdBtn);
        click(date, R.id.timepicktext);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 10:05 is stored as "10:05 AM", as a date row (kind 2).
        dialog.updateTime(10, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clickText(date, "Done");
        Ui.returnResult(chat, date);
        assertEquals("10:05 AM|null|2;", stored());
        assertEquals("5", types());
        assertEquals("10:05 AM", text(0, R.id.dateTxt));
        // A date row's status menu leaves storage as it is; only Delete removes the row.
        menu(row(0, R.id.dateTxt), "Set seen");
        assertEquals("10:05 AM|null|2;", stored());
        menu(row(0, R.id.dateTxt), "Delete");
        assertEquals("", stored());
    }

    private void edit(int pos, String newText) {
        menu(row(pos, R.id.sendMsgs), "Edit");
        EditMsg edit = Ui.open(chat, EditMsg.class);
        type(edit, R.id.getNewChatname, newText);
        click(edit, R.id.saveNewChatbtn);
        Ui.returnResult(chat, edit);
    }

    @Test
    public void messageMenusEditDeleteSetStatusAndRemove() throws Exception {
        open("('a',null,0),(null,'b',0),('c',null,0),('d',null,0)");
        edit(0, "A");
        edit(1, "B");
        assertEquals("A", text(0, R.id.sendMsgs));
        assertEquals("B", text(1, R.id.sendMsgs));
        // Each status puts a picture into PrPic; the picture is cleared after each one so that the
        // next status must load its own.
        for (String status : new String[]{"Set seen", "Set received", "Not received", "Not sent"}) {
            ImageView pic = (ImageView) row(2, R.id.PrPic);
            assertNull(pic.getDrawable());
            menu(row(2, R.id.sendMsgs), status);
            Ui.awaitImage(pic);
            pic.setImageDrawable(null);
        }
        // Rows are changed from the highest position down, so the positions still to be used are
        // not shifted by the deletion.
        menu(row(3, R.id.sendMsgs), "Delete");
        menu(row(2, R.id.sendMsgs), "Remove message");
        menu(row(1, R.id.sendMsgs), "Remove message");
        assertEquals("A|null|0;null|B|5;c|null|5;", stored());
        // A removed row keeps its text and direction but becomes kind 5: removed sent is view type
        // 16, removed received 17.
        assertEquals("1 17 16", types());
        assertEquals("Jin removed a message", text(1, R.id.sendMsgs));
    }

    private NameSet settings(View from) {
        menu(from, "Chat settings");
        return Ui.open(chat, NameSet.class);
    }

    @Test
    public void chatSettingsSaveNameActiveStatusAndColour() {
        open("('hi',null,0)");
        NameSet set = settings(v(chat, R.id.NameTxt));
        assertEquals("Jin", text(set, R.id.enterName));
        type(set, R.id.enterName, "Kim");
        click(set, R.id.RbActiveAgo);
        type(set, R.id.activeText, "Active 5m ago");
        // The colour choice is stored in ChatTables as "c01" and applied to the hint and to sent
        // bubbles.
        click(set, R.id.c01);
        clickText(set, "Save");
        Ui.returnResult(chat, set);
        int c01 = chat.getColor(R.color.c01);
        assertEquals("Kim", text(chat, R.id.NameTxt));
        assertEquals("Active 5m ago", text(chat, R.id.activeAgo));
        vis(View.INVISIBLE, R.id.sdot);
        vis(View.GONE, R.id.onlineDot);
        assertEquals(c01, ((TextView) v(chat, R.id.sendText)).getCurrentHintTextColor());
        assertEquals(c01, ((GradientDrawable) row(0, R.id.sendMsgs).getBackground()).getColor().getDefaultColor());
        assertEquals("Kim|Active 5m ago|c01;", query("Select MsgName, ActiveAgo, ChatColor from ChatTables"));
        set = settings(v(chat, R.id.activeAgo));
        // Saving without choosing the active-ago option stores "Active now" again and shows both
        // dots.
        clickText(set, "Save");
        Ui.returnResult(chat, set);
        assertEquals("Active now", text(chat, R.id.activeAgo));
        vis(View.VISIBLE, R.id.sdot, R.id.onlineDot);
        assertEquals("Kim|Active now|c01;", query("Select MsgName, ActiveAgo, ChatColor from ChatTables"));
        // Reopening reads the colour from ChatTables, so it must still apply.
        open("");
        assertEquals(c01, ((TextView) v(chat, R.id.sendText)).getCurrentHintTextColor());
    }

    @Test
    public void blockTogglesAndProfilePictureComesFromGallery() throws Exception {
        open("");
        menu(v(chat, R.id.activeAgo), "Block");
        vis(View.VISIBLE, R.id.blocklyout);
        vis(View.INVISIBLE, R.id.voiceCall, R.id.videoCall, R.id.sdot, R.id.onlineDot);
        vis(View.GONE, R.id.activeAgo);
        menu(v(chat, R.id.imageButton), "Unblock");
        vis(View.INVISIBLE, R.id.blocklyout);
        vis(View.VISIBLE, R.id.voiceCall, R.id.videoCall, R.id.sdot, R.id.onlineDot, R.id.activeAgo);
        ImageView header = v(chat, R.id.imageButton);
        header.setImageDrawable(null);
        menu(header, "Set profile picture");
        // The profile picture uses request code 3.
        picked(chat, 3, PIC2);
        Ui.idle();
        assertEquals(PIC2 + ";", query("Select MsgPic from ChatTables"));
        Ui.awaitImage(header);
    }

    /** Runs the main looper task by task (the call timer reposts itself) until {@code view} has a picture. */
    private static void spin(ImageView view) throws InterruptedException {
        // At most 200 tasks with a 10 ms pause each, giving Glide's background load roughly two
        // seconds to arrive.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        assertNotNull(view.getDrawable());
    }

    @Test
    public void voiceCallShowsChatAndRunsTimerUntilEnded() throws Exception {
        open("");
        click(chat, R.id.voiceCall);
        ShadowActivity.IntentForResult started = Ui.startedForResult(chat, VoiceCallNew.class);
        assertEquals(PIC, started.intent.getStringExtra("bgImg"));
        // not visible(): that idles the looper, which the self-reposting timer never lets finish
        VoiceCallNew call = Robolectric.buildActivity(VoiceCallNew.class, started.intent).create().start().resume().get();
        assertEquals("Jin", text(call, R.id.NameText));
        spin(v(call, R.id.smallImg));
        assertEquals("00:00", text(call, R.id.timeText));
        // 65 seconds shows as minutes and seconds, "01:05"; the loop runs tasks until the timer's
        // next tick redraws the text.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        for (int i = 0; i < 20 && text(call, R.id.timeText).equals("00:00"); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("01:05", text(call, R.id.timeText));
        // Back is ignored during a call; only End closes it.
        call.onBackPressed();
        assertFalse(call.isFinishing());
        clickText(call, "End");
        assertTrue(call.isFinishing());
        // Both call screens end with result code 9.
        assertEquals(9, shadowOf(call).getResultCode());
        Ui.returnResult(chat, call);
        // Created and destroyed without End, as on a rotation; the timer callback must be gone
        // afterwards.
        VoiceCallNew rotated = Robolectric.buildActivity(VoiceCallNew.class, started.intent).create().destroy().get();
        assertFalse(rotated.handler.hasCallbacks(rotated.runnable)); // destroyed without End: the timer stops
    }

    @Test
    public void videoCallPicturesComeFromGalleryAndEndCallReturns9() throws Exception {
        open("");
        click(chat, R.id.videoCall);
        VideoCallNew call = Ui.open(chat, VideoCallNew.class);
        click(call, R.id.imageView);
        // The call's main picture uses request code 3 and the small one request code 4.
        picked(call, 3, PIC);
        Ui.awaitImage(v(call, R.id.imageView));
        click(call, R.id.smallImg);
        picked(call, 4, PIC2);
        Ui.awaitImage(v(call, R.id.smallImg));
        clickText(call, "End");
        assertTrue(call.isFinishing());
        assertEquals(9, shadowOf(call).getResultCode());
    }

    @Test
    public void cameraBtnSavesScreenshotAndOpensScreenShot() throws Exception {
        open("");
        click(chat, R.id.cameraBtn);
        Intent shown = shadowOf(chat).getNextStartedActivity();
        assertEquals(ScreenShot.class.getName(), shown.getComponent().getClassName());
        File shot = new File(shown.getStringExtra("SSLink"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "FakeChatScreenShots"), shot.getParentFile());
        assertTrue(shot.getName().matches("ScreenShot_.*\\.jpg"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(shot.toPath());
        // Every JPEG file begins with the bytes FF D8, so this checks that a real JPEG was
        // written.
        assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
    }
}
