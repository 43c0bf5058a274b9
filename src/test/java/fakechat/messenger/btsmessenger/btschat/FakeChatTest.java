/*
 * Drives the one-to-one chat screen FakeChat for chat 1 under Robolectric and checks that each
 * user action shows up both in the message list and in table Tbl1 of FakeChatDB.db. A test seeds
 * rows with seed() or starts empty, builds the screen with open(), then clicks buttons and chooses
 * popup-menu items. It compares the adapter's view types and row texts with a flattened dump of
 * the table. Helper screens such as AddEmojis, Gallery, VoiceActivity, DateActivity, NameSet and
 * EditMsg are either built directly or answered with a result through the shadow activity, so
 * their result codes are asserted as part of the contract.
 */
package fakechat.messenger.btsmessenger.btschat;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FakeChatTest {
    /**
     * Used for granting, denying and the rationale flag, so the storage-denied tests switch
     * exactly this permission off.
     */
    static final String W = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app stores pictures as resource URIs, so expected strings are built as res plus a
     * drawable id and compared with the raw table text.
     */
    final String res = "android.resource://" + app.getPackageName() + "/";
    /**
     * Replaced by every open(); a second open() builds a new activity, so its rows must come from
     * the database and not from the previous screen's list.
     */
    FakeChat fc;

    @Before
    public void seedContacts() {
        // Granted before any screen is built so storage checks pass by default; tests that need a
        // denial revoke it afterwards.
        shadowOf(app).grantPermissions(W, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup(); // ChatTables: TableID 1 = Jin, Active now
    }

    @After
    public void tearDown() {
        // Resets Glide's process-wide instance so image requests started in one test cannot finish
        // inside the next.
        Glide.tearDown();
    }

    @Test
    public void openShowsHeaderAndStoredRowsInOrder() throws Exception {
        // Each tuple is (SendMsgs, RecvMsgs, PicMsgs), with exactly one of the first two set; the
        // kinds used are 0 text, 1 picture, 2 date, 3 emoji, 4 voice.
        seed("('a',null,0),(null,'b',0),('" + res + R.drawable.jin + "',null,1),(null,'" + res + R.drawable.suga
                + "',1),('Mon',null,2),('" + res + R.drawable.z1 + "',null,3),(null,'" + res + R.drawable.z2
                + "',3),('0:05',null,4),(null,'0:07',4)");
        open();
        assertEquals("Jin", t(fc, R.id.NameTxt));
        assertEquals("Active now", t(fc, R.id.activeAgo));
        assertEquals(VISIBLE, vis(fc, R.id.sdot));
        Ui.awaitImage(fc.findViewById(R.id.imageButton));
        // One view type per row, chosen from the kind and the filled column: kind 0 gives 1 sent
        // and 2 received, 1 gives 3 and 4, 2 gives 5, 3 gives 6 and 7, 4 gives 14 and 15.
        assertEquals("1,2,3,4,5,6,7,14,15,", types());
        // Position 1 is the received text 'b'; received text is also shown in the sendMsgs view.
        assertEquals("b", text(1, R.id.sendMsgs));
        assertEquals("Mon", text(4, R.id.dateTxt));
        // Position 8 is the received voice row, whose duration text appears in timeID.
        assertEquals("0:07", text(8, R.id.timeID));
    }

    @Test
    public void textIsSentAndReceivedAndReloaded() {
        open();
        type("hi");
        // Typing text swaps the like button for the send button.
        assertEquals(VISIBLE, vis(fc, R.id.sendBtn));
        assertEquals(INVISIBLE, vis(fc, R.id.sendLike));
        // The send button opens a menu; Send writes into SendMsgs, and Receive writes into
        // RecvMsgs, as the dump below shows.
        menu(R.id.sendBtn, "Send");
        type("yo");
        menu(R.id.sendBtn, "Receive");
        // After a message goes out the input is cleared and the send button is hidden again.
        assertEquals("", t(fc, R.id.sendText));
        assertEquals(INVISIBLE, vis(fc, R.id.sendBtn));
        assertEquals("hi,null,0;null,yo,0;", tbl());
        // Reopening proves both rows were persisted and reload as types 1 and 2.
        open();
        assertEquals("1,2,", types());
        assertEquals("hi", text(0, R.id.sendMsgs));
        assertEquals("yo", text(1, R.id.sendMsgs));
    }

    @Test
    public void likeIsSentAsEmoji() {
        open();
        menu(R.id.sendLike, "Send");
        // A like is stored like an emoji: resource URI in SendMsgs with kind 3, giving view type
        // 6.
        assertEquals(res + R.drawable.like + ",null,3;", tbl());
        assertEquals("6,", types());
    }

    @Test
    public void emojiPickedInAddEmojisIsPreviewedAndReceived() throws Exception {
        open();
        click(fc, R.id.sendEmojiBtn);
        AddEmojis e = Ui.open(fc, AddEmojis.class);
        RecyclerView grid = e.findViewById(R.id.RecyclerViewID);
        // The emoji picker lists 276 entries in a 4-column grid.
        assertEquals(276, grid.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Clicking the second cell finishes AddEmojis with code 8; the picture it carries is z2,
        // as the stored row below shows.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(8, shadowOf(e).getResultCode());
        Ui.returnResult(fc, e);
        // A picked emoji is first shown in the preview panel instead of being sent at once.
        assertEquals(VISIBLE, vis(fc, R.id.imgselectview));
        Ui.awaitImage(fc.findViewById(R.id.pickedImg));
        menu(R.id.sendBtn, "Receive");
        assertEquals("null," + res + R.drawable.z2 + ",3;", tbl());
        assertEquals("7,", types());
        // The preview panel hides once the emoji has been received.
        assertEquals(GONE, vis(fc, R.id.imgselectview));
        row(0).findViewById(R.id.SendPicImg).performClick();
        Ui.chooseMenuItem("Remove message"); // only Delete deletes
        assertEquals("null," + res + R.drawable.z2 + ",3;", tbl());
    }

    @Test
    public void galleryPictureIsPreviewedSentReceivedOrCancelled() throws Exception {
        open();
        click(fc, R.id.galleryBtn);
        // pick answers the pending Gallery request with code 3 and a GalleryPic extra.
        pick(fc, R.drawable.suga);
        assertEquals(VISIBLE, vis(fc, R.id.imgselectview));
        Ui.awaitImage(fc.findViewById(R.id.pickedImg));
        menu(R.id.sendBtn, "Send");
        click(fc, R.id.galleryBtn);
        pick(fc, R.drawable.jin);
        menu(R.id.sendBtn, "Receive");
        // Both pictures are kind 1: the sent one in SendMsgs, the received one in RecvMsgs.
        assertEquals(res + R.drawable.suga + ",null,1;null," + res + R.drawable.jin + ",1;", tbl());
        assertEquals("3,4,", types());
        click(fc, R.id.galleryBtn);
        pick(fc, R.drawable.rm);
        // X drops the previewed picture: the panel hides, the like button returns and no third row
        // is added.
        tap(fc, "X");
        assertEquals(GONE, vis(fc, R.id.imgselectview));
        assertEquals(VISIBLE, vis(fc, R.id.sendLike));
        assertEquals(INVISIBLE, vis(fc, R.id.sendBtn));
        assertEquals(2, rv().getAdapter().getItemCount());
    }

    @Test
    public void voiceMessagesComeFromVoiceActivity() {
        open();
        // voice() chooses send or receive with the radio id; the duration text is what gets
        // stored.
        voice("0:12", R.id.RsendID);
        voice("0:30", R.id.RrecID);
        assertEquals("0:12,null,4;null,0:30,4;", tbl());
        assertEquals("14,15,", types());
        assertEquals("0:30", text(1, R.id.timeID));
    }

    @Test
    public void dateRowIsBuiltInDateActivity() {
        open();
        menu(R.id.BlockBtn, "Add date and time");
        DateActivity d = Ui.open(fc, DateActivity.class);
        // Daily hides the date field, so only a time is needed.
        click(d, R.id.dailyRdBtn);
        assertEquals(GONE, vis(d, R.id.layoutSetDate));
        time(d, 14, 5);
        // Without the switch the time is 12-hour: 14:05 shows as 2:05 PM.
        assertEquals("2:05 PM", t(d, R.id.DateAndTime));
        click(d, R.id.monthlyRdBtn);
        // date() sets month index 2, which DatePicker counts from zero, hence Mar 9.
        date(d);
        assertEquals("Mar 9 at 2:05 PM", t(d, R.id.DateAndTime));
        // The switch changes to 24-hour format and yearly adds the year; the text ends with a
        // space that is kept all the way into the table.
        click(d, R.id.Switch);
        click(d, R.id.yearlyRdBtn);
        time(d, 14, 5);
        assertEquals("Mar 9, 2024 at 14:05 ", t(d, R.id.DateAndTime));
        tap(d, "Done");
        // Done finishes DateActivity with code 6, which FakeChat stores as a kind 2 row.
        assertEquals(6, shadowOf(d).getResultCode());
        Ui.returnResult(fc, d);
        assertEquals("Mar 9, 2024 at 14:05 ,null,2;", tbl());
        assertEquals("Mar 9, 2024 at 14:05 ", text(0, R.id.dateTxt));
        row(0).findViewById(R.id.dateTxt).performClick();
        Ui.chooseMenuItem("Set seen"); // only Delete deletes
        assertEquals("Mar 9, 2024 at 14:05 ,null,2;", tbl());
    }

    @Test
    public void emptyVoiceTimeTextOrNameShowsToastAndReturnsNothing() {
        // Each screen is built on its own without extras, so every input starts empty.
        VoiceActivity v = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        tap(v, "Save");
        assertEquals("Plz set time.", ShadowToast.getTextOfLatestToast());
        EditMsg e = Robolectric.buildActivity(EditMsg.class).setup().get();
        click(e, R.id.saveNewChatbtn);
        assertEquals("Plz write some text.", ShadowToast.getTextOfLatestToast());
        NameSet n = Robolectric.buildActivity(NameSet.class).setup().get();
        tap(n, "Save");
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        // Rejected input must leave each screen open.
        assertFalse(v.isFinishing() || e.isFinishing() || n.isFinishing());
    }

    @Test
    public void incompleteDateShowsToast() {
        DateActivity d = Robolectric.buildActivity(DateActivity.class).setup().get();
        // First toast: Done with no repeat option and no time chosen.
        tap(d, "Done");
        click(d, R.id.monthlyRdBtn);
        time(d, 8, 0);
        // Second toast: monthly is chosen with a time but no date.
        tap(d, "Done");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Set Date & Time properly", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
    }

    @Test
    public void messageMenusEditDeleteAndSetStatus() {
        seed("('hi',null,0),(null,'yo',0)");
        open();
        // rowMenu clicks the text bubble, whose menu offers Edit, Delete and the status entries.
        rowMenu(0, "Edit");
        EditMsg e = Ui.open(fc, EditMsg.class);
        // EditMsg opens prefilled with the row's current text.
        assertEquals("hi", t(e, R.id.getNewChatname));
        ((EditText) e.findViewById(R.id.getNewChatname)).setText("hey");
        click(e, R.id.saveNewChatbtn);
        Ui.returnResult(fc, e);
        assertEquals("hey", text(0, R.id.sendMsgs));
        // Delete removes the row from both the list and the table.
        rowMenu(1, "Delete");
        assertEquals("hey,null,0;", tbl());
        assertEquals("1,", types());
        // Each status item is paired by index with the drawable expected on the row's PrPic view.
        String[] items = {"Set seen", "Set received", "Not received", "Not sent"};
        int[] pics = {R.drawable.jin, R.drawable.ic_checkmark_received, R.drawable.ic_checkmark_send, R.drawable.ic_round};
        for (int i = 0; i < 4; i++) {
            rowMenu(0, items[i]);
            ImageView status = row(0).findViewById(R.id.PrPic);
            // Set seen loads the contact's picture from its stored resource URI (hence the res
            // prefix); the other statuses load a bare drawable id.
            assertTrue(model(status).contains("model=" + (i == 0 ? res : "") + pics[i] + ","));
            // Only the three non-seen statuses tint the icon with a color filter.
            assertEquals(i > 0, status.getColorFilter() != null);
        }
    }

    @Test
    public void chatSettingsFromNameSetFollowInHeaderAndDb() {
        open();
        click(fc, R.id.NameTxt);
        NameSet n = Ui.open(fc, NameSet.class);
        // NameSet opens prefilled with the chat's current name.
        assertEquals("Jin", t(n, R.id.enterName));
        ((EditText) n.findViewById(R.id.enterName)).setText("Kim");
        click(n, R.id.RbActiveAgo);
        // Choosing the active-ago option fills in a default status text.
        assertEquals("Active 2 hours ago", t(n, R.id.activeText));
        ((EditText) n.findViewById(R.id.activeText)).setText("Active 5m ago");
        click(n, R.id.c3);
        tap(n, "Save");
        Ui.returnResult(fc, n);
        assertEquals("Kim", t(fc, R.id.NameTxt));
        assertEquals("Active 5m ago", t(fc, R.id.activeAgo));
        // The green dot is hidden whenever the status is not Active now.
        assertEquals(GONE, vis(fc, R.id.sdot));
        assertEquals(app.getColor(R.color.c3), ((ColorDrawable) fc.findViewById(R.id.ccLayout).getBackground()).getColor());
        // Name, status and colour key are all written to chat 1's row in ChatTables.
        assertEquals("Kim,Active 5m ago,c3;", db("Select MsgName,ActiveAgo,ChatColor from ChatTables where TableID=1"));
        click(fc, R.id.activeAgo);
        n = Ui.open(fc, NameSet.class);
        // NameSet opened from the status text and saved unchanged brings back Active now and the
        // dot.
        tap(n, "Save");
        Ui.returnResult(fc, n);
        assertEquals("Active now", t(fc, R.id.activeAgo));
        assertEquals(VISIBLE, vis(fc, R.id.sdot));
        assertEquals("Kim,Active now,c3;", db("Select MsgName,ActiveAgo,ChatColor from ChatTables where TableID=1"));
        menu(R.id.BlockBtn, "Chat settings");
        // The Chat settings menu starts NameSet with the current name in the EnterName extra.
        assertEquals("Kim", Ui.startedForResult(fc, NameSet.class).intent.getStringExtra("EnterName"));
    }

    @Test
    public void blockToggleAndProfilePicture() {
        open();
        menu(R.id.BlockBtn, "Block");
        // Blocking shows the block bar and hides both call buttons; Unblock restores them.
        assertEquals(VISIBLE, vis(fc, R.id.blocklyout));
        assertEquals(INVISIBLE, vis(fc, R.id.voiceCall));
        assertEquals(INVISIBLE, vis(fc, R.id.videoCall));
        menu(R.id.BlockBtn, "Unblock");
        assertEquals(INVISIBLE, vis(fc, R.id.blocklyout));
        assertEquals(VISIBLE, vis(fc, R.id.voiceCall));
        assertEquals(VISIBLE, vis(fc, R.id.videoCall));
        menu(R.id.BlockBtn, "Set profile picture");
        pick(fc, R.drawable.suga);
        // The new profile picture is shown in the header and stored in MsgPic.
        assertTrue(model(fc.findViewById(R.id.imageButton)).contains(res + R.drawable.suga));
        assertEquals(res + R.drawable.suga + ";", db("Select MsgPic from ChatTables where TableID=1"));
    }

    @Test
    public void voiceCallShowsChatAndRunsTimerUntilEnded() throws Exception {
        open();
        click(fc, R.id.voiceCall);
        // visible() would idle the looper, which the self-reposting timer never lets finish
        VoiceCall c = Robolectric.buildActivity(VoiceCall.class, Ui.startedForResult(fc, VoiceCall.class).intent).create().get();
        assertEquals("Jin", t(c, R.id.NameText));
        ImageView pic = c.findViewById(R.id.smallImg);
        // Runs one main-looper task at a time, up to 300 rounds with short sleeps, so Glide's
        // background decode can post its result.
        for (int i = 0; i < 300 && pic.getDrawable() == null; i++) { // Glide, task by task
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        assertTrue(model(pic).contains(res + R.drawable.jin));
        // The timer reads elapsed clock time as mm:ss, so 65 s becomes 01:05; up to 20 tasks let
        // the reposting runnable catch up.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        for (int i = 0; i < 20 && !t(c, R.id.timeText).equals("01:05"); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("01:05", t(c, R.id.timeText));
        // Back is swallowed; the call only ends through End.
        c.onBackPressed();
        assertFalse(c.isFinishing());
        find(c, "End").performClick();
        // End finishes with code 9, the same code VideoCall uses.
        assertEquals(9, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
        VoiceCall rotated = Robolectric.buildActivity(VoiceCall.class, c.getIntent()).create().destroy().get();
        assertFalse(rotated.handler.hasCallbacks(rotated.runnable)); // destroyed without End: the timer stops
    }

    @Test
    public void videoCallPicturesComeFromGallery() throws Exception {
        open();
        click(fc, R.id.videoCall);
        VideoCall v = Ui.open(fc, VideoCall.class);
        click(v, R.id.imageView);
        pick(v, R.drawable.suga);
        Ui.awaitImage(v.findViewById(R.id.imageView));
        click(v, R.id.smallImg);
        pick(v, R.drawable.jin);
        Ui.awaitImage(v.findViewById(R.id.smallImg));
        assertTrue(model(v.findViewById(R.id.smallImg)).contains(res + R.drawable.jin));
        tap(v, "End");
        assertEquals(9, shadowOf(v).getResultCode());
        assertTrue(v.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore.insertImage decodes the JPEG with ImageDecoder
    public void screenshotIsSavedShownAndShared() throws Exception {
        open();
        click(fc, R.id.cameraBtn);
        // The camera button captures the screen to a JPEG and starts ScreenShot with the file path
        // in SSLink.
        Intent i = shadowOf(fc).getNextStartedActivity();
        assertEquals(ScreenShot.class.getName(), i.getComponent().getClassName());
        File f = new File(i.getStringExtra("SSLink"));
        // Captures go into FakeChatScreenShots on external storage and must not be empty.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "FakeChatScreenShots"), f.getParentFile());
        assertTrue(f.getName().endsWith(".jpg") && f.length() > 0);
        ScreenShot s = Robolectric.buildActivity(ScreenShot.class, i).setup().get();
        Ui.awaitImage(s.findViewById(R.id.ssimg));
        Uri media = Uri.parse("content://media/external/images/media/1"); // the first MediaStore insert
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Collects whatever is written to that MediaStore row, proving the JPEG bytes were copied
        // there.
        shadowOf(app.getContentResolver()).registerOutputStream(media, stored);
        click(s, R.id.shareSS);
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // The share intent inside the chooser points at the MediaStore row, not at the file path.
        assertEquals(media, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(stored.size() > 0);
    }

    @Test
    public void deniedStorageShowsPermTextThatOpensSettings() {
        shadowOf(app).denyPermissions(W);
        // With the rationale flag set, opening the chat requests the permission and that request
        // can be observed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(W, true);
        open();
        Intent ask = shadowOf(fc).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        // Robolectric delivers this result to the activity as the permission callback, here with a
        // denial.
        shadowOf(fc).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{W})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(VISIBLE, vis(fc, R.id.permText));
        // While denied, the gallery button repeats the request.
        click(fc, R.id.galleryBtn); // asks again instead of opening Gallery
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(fc).getNextStartedActivity().getAction());
        Ui.onSdk(26, () -> click(fc, R.id.cameraBtn)); // Android 8 has runtime permissions too: no screenshot
        assertNull(shadowOf(fc).getNextStartedActivity());
        // permText opens this app's details page in system settings.
        click(fc, R.id.permText);
        Intent settings = shadowOf(fc).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(app).grantPermissions(W);
        // Returning from settings re-checks the permission; now granted, the text hides.
        shadowOf(fc).receiveResult(settings, 0, null);
        assertEquals(GONE, vis(fc, R.id.permText));
    }

    @Test
    public void screenShotAndVideoCallAskForStorageInsteadOfGoingOn() {
        shadowOf(app).denyPermissions(W);
        // Built without an SSLink extra; sharing must stop at the permission request.
        ScreenShot s = Robolectric.buildActivity(ScreenShot.class).setup().get();
        click(s, R.id.shareSS); // no chooser
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(s).getNextStartedActivity().getAction());
        // Exactly one start: the permission request, and no chooser or Gallery afterwards.
        assertNull(shadowOf(s).getNextStartedActivity());
        VideoCall v = Robolectric.buildActivity(VideoCall.class).setup().get();
        click(v, R.id.imageView); // no Gallery
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(v).getNextStartedActivity().getAction());
        assertNull(shadowOf(v).getNextStartedActivity());
    }

    @Test
    public void galleryGridReturnsPickedPicture() {
        Robolectric.buildActivity(Gallery.class).setup();
        // No provider is registered for the media authority yet, so the query finds nothing.
        assertEquals("No pictures found.", ShadowToast.getTextOfLatestToast());
        // Registers Media under the media authority so Gallery's query reaches it.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        // The provider throws, which Gallery reports with a permission toast instead of crashing.
        media.deny = true;
        Robolectric.buildActivity(Gallery.class).setup();
        assertTrue(ShadowToast.showedToast("Storage permission needed."));
        media.deny = false;
        Gallery g = Robolectric.buildActivity(Gallery.class).setup().get();
        RecyclerView grid = g.findViewById(R.id.RecyclerViewID);
        // The provider's two rows become two grid cells.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(3, shadowOf(g).getResultCode());
        // Position 1 returns a content URI built from id 7 with result code 3.
        assertEquals("content://media/external/images/media/7", shadowOf(g).getResultIntent().getStringExtra("GalleryPic"));
    }

    /**
     * Content provider that answers every query with two one-value rows, ids 5 and 7, or throws
     * while deny is set; the write methods do nothing.
     */
    public static class Media extends ContentProvider {
        /**
         * Set by the test to make query throw SecurityException.
         */
        boolean deny;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            if (deny) throw new SecurityException();
            // Rows hold one value each, so they fit a one-column projection such as the id column.
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{5});
            c.addRow(new Object[]{7});
            return c;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private void open() {
        // setup() runs the whole lifecycle to resumed, so header, list and permission checks have
        // run before the test continues.
        fc = Robolectric.buildActivity(FakeChat.class, new Intent().putExtra("TableId", 1)).setup().get();
    }

    private void seed(String rows) {
        // Uses the same database file as the app; MainActivity has already created it in setup.
        SQLiteDatabase d = app.openOrCreateDatabase("FakeChatDB.db", 0, null);
        // Created only if absent, with the app's column layout, so seeding works before the chat
        // screen has run.
        d.execSQL("CREATE TABLE IF NOT EXISTS Tbl1(SendMsgs String,RecvMsgs String,PicMsgs INT);");
        // rows is raw SQL tuple text, appended as written.
        d.execSQL("INSERT INTO Tbl1 VALUES " + rows);
        d.close();
    }

    /**
     * Flattens a query: columns joined by commas and each row ended with a semicolon; SQL NULL
     * prints as the word null, so one text row reads "hi,null,0;".
     */
    private String db(String sql) {
        SQLiteDatabase d = app.openOrCreateDatabase("FakeChatDB.db", 0, null);
        Cursor c = d.rawQuery(sql, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
        }
        c.close();
        d.close();
        return b.toString();
    }

    private String tbl() {
        return db("Select * from Tbl1");
    }

    private static String t(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Ui.idle();
    }

    private static View find(Activity a, String text) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out.get(0);
    }

    private static void tap(Activity a, String text) {
        find(a, text).performClick();
        Ui.idle();
    }

    private void type(String s) {
        ((EditText) fc.findViewById(R.id.sendText)).setText(s);
    }

    private void menu(int id, String item) {
        click(fc, id);
        Ui.chooseMenuItem(item);
    }

    private RecyclerView rv() {
        RecyclerView r = fc.findViewById(R.id.FakeChatRecyclerView);
        // Zero specs measure unconstrained; the layout pass is what creates view holders, without
        // it findViewHolderForAdapterPosition returns null.
        r.measure(0, 0);
        r.layout(0, 0, 480, 2000);
        return r;
    }

    private String types() {
        RecyclerView.Adapter<?> a = rv().getAdapter();
        StringBuilder s = new StringBuilder();
        // Yields one comma-terminated view type per position, e.g. "1,2,".
        for (int i = 0; i < a.getItemCount(); i++) s.append(a.getItemViewType(i)).append(',');
        return s.toString();
    }

    private View row(int pos) {
        return rv().findViewHolderForAdapterPosition(pos).itemView;
    }

    private String text(int pos, int id) {
        return ((TextView) row(pos).findViewById(id)).getText().toString();
    }

    private void rowMenu(int pos, String item) {
        row(pos).findViewById(R.id.sendMsgs).performClick();
        Ui.chooseMenuItem(item);
    }

    private static String model(ImageView v) {
        // Glide keeps its request on this view tag; String.valueOf gives "null" when nothing was
        // requested, and the request's text contains its model.
        return String.valueOf(v.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    private void pick(Activity from, int picture) {
        // The extra holds a resource URI, so the picture is loadable offline.
        Intent data = new Intent().putExtra("GalleryPic", res + picture);
        // Answers the Gallery request that from started, with code 3 as Gallery itself returns.
        shadowOf(from).receiveResult(Ui.startedForResult(from, Gallery.class).intent, 3, data);
        Ui.idle();
    }

    private void voice(String time, int radio) {
        // The mic button is found by its Mic text.
        tap(fc, "Mic");
        VoiceActivity v = Ui.open(fc, VoiceActivity.class);
        ((EditText) v.findViewById(R.id.timeID)).setText(time);
        click(v, radio);
        tap(v, "Save");
        // Save finishes VoiceActivity with code 10 before the result is handed back.
        assertEquals(10, shadowOf(v).getResultCode());
        Ui.returnResult(fc, v);
    }

    private static void time(DateActivity d, int h, int m) {
        click(d, R.id.timepicktext);
        TimePickerDialog p = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the dialog and presses its positive button directly, which fires the activity's
        // time listener.
        p.updateTime(h, m);
        p.onClick(p, TimePickerDialog.BUTTON_POSITIVE);
    }

    private static void date(DateActivity d) {
        click(d, R.id.datepicktext);
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Fixed date 2024-03-09; month 2 is March because DatePicker months start at 0.
        p.updateDate(2024, 2, 9);
        p.onClick(p, DatePickerDialog.BUTTON_POSITIVE);
    }
}
