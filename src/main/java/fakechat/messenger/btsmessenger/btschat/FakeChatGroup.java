/*
 * Shows one stored group conversation from the local SQLite database FakeChatDB.db and lets the
 * user add, edit and delete its entries. onCreate reads the ChatTables row picked by the "TableId"
 * extra, then fills the shared users and messages lists from the per-chat tables UTbl<id> and
 * Tbl<id>. MessageAdapter draws messages, and rows are edited or deleted by treating a list
 * position as the same position among Tbl<id> rows. New entries go to Tbl<id> and to messages
 * together, either as the owner (Uid -1) through sendPendingMedia or as a chosen member through
 * sendReplyMessage after SelectGroupUser returns. The fields inputMode and pendingMediaUrl carry
 * the composer state between the input watcher, the picker results in onActivityResult and the two
 * send methods, and an interstitial ad is shown at several of these points.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.ChatUser;
import unnamed.DateMessage;
import unnamed.UserTextMessage;
import unnamed.UserEmojiMessage;
import unnamed.UserImageMessage;
import unnamed.TextMessage;
import unnamed.EmojiMessage;
import unnamed.ImageMessage;

/**
 * Request codes passed to startActivityForResult are 3 for the chat picture, 4 for an image to
 * send, 5 for group settings, 6 for a date entry, 7 for the app's system settings, 8 for an emoji,
 * 9 for the call screens, 10 for picking the sending member and 11 for editing a message.
 * onActivityResult matches most of them on both request code and result code.
 */
public class FakeChatGroup extends AppCompatActivity {
    private ImageView plusButton, sendButton, emojiButton, likeButton, profileImage;
    private TextView nameText, permissionText;
    private EditText messageInput;
    private ImageView pickedImage;
    private RecyclerView chatRecycler;
    /**
     * imagePickerView holds the preview of a staged image or emoji. toolbar is tinted with the
     * chat colour by applyChatColor.
     */
    private ConstraintLayout imagePickerView, toolbar;
    /**
     * chatHideLayout is shown only while the text input is empty. blockLayout is shown while
     * blocked is true and also takes the chat colour.
     */
    private LinearLayout chatHideLayout, blockLayout;
    /**
     * One interstitial is shared by every place that shows an ad. Each show is followed by a
     * reload in AdReloadListener.
     */
    private InterstitialAd interstitialAd;
    /**
     * users holds one ChatUser per UTbl row, in query order, and is indexed directly by a stored
     * Uid. messages backs the adapter and is kept in the same order as the Tbl rows, because edit
     * and delete map a list position to a row position.
     */
    private List<MsgType> users = new ArrayList<>(), messages = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    /**
     * pendingMediaUrl is the uri of the image or emoji waiting to be sent. colorKey starts as
     * "c0", which applyChatColor does not match, so colorRes keeps R.color.c1 until a stored or
     * chosen key replaces it.
     */
    private String chatName, activeStatus, chatPic, pendingMediaUrl = "", colorKey = "c0";
    /**
     * inputMode selects what a send stores: 0 is the typed text, 1 is the staged image and 3 is
     * the staged emoji or like. selectedUid is the member chosen in SelectGroupUser. adCounter
     * counts picks in the send/receive menu between ads.
     */
    private int tableId, selectedUid = 0, adCounter = 1, inputMode = 0, colorRes = R.color.c1;
    private boolean blocked = false;
    /**
     * roundedOptions starts empty and receives its rounded-corner transform in onCreate.
     * defaultOptions supplies R.drawable.fbthumb as the error image, turns off both caches and
     * raises priority. The adapter uses it for the like emoji.
     */
    private RequestOptions roundedOptions = new RequestOptions(), defaultOptions = new RequestOptions().error(R.drawable.fbthumb)
            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).priority(Priority.HIGH);

    /**
     * Builds the screen, wires every control to its listener, then loads the chat named by the
     * launch intent and attaches the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_chat_group);
        // The ad starts loading at once so that a later isLoaded check can pass. AdReloadListener
        // requests the next ad after each one is closed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.intrestialId));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdReloadListener());
        chatRecycler = findViewById(R.id.FakeChatRecyclerView);
        messageInput = findViewById(R.id.sendText);
        pickedImage = findViewById(R.id.pickedImg);
        sendButton = findViewById(R.id.sendBtn);
        likeButton = findViewById(R.id.sendLike);
        ImageView cameraButton = findViewById(R.id.cameraBtn);
        plusButton = findViewById(R.id.plusBtn);
        nameText = findViewById(R.id.NameTxt);
        profileImage = findViewById(R.id.imageButton);
        emojiButton = findViewById(R.id.sendEmojiBtn);
        ImageView blockButton = findViewById(R.id.BlockBtn);
        blockLayout = findViewById(R.id.blocklyout);
        imagePickerView = findViewById(R.id.imgselectview);
        chatHideLayout = findViewById(R.id.chatHideLayout);
        ImageView galleryButton = findViewById(R.id.galleryBtn);
        toolbar = findViewById(R.id.toolbar2);
        permissionText = findViewById(R.id.permText);
        // Asks for storage permission up front. The boolean result is ignored here, and the
        // screenshot and gallery actions check it again before they run.
        checkStoragePermission();
        // transform returns the configured options, so the result is stored back into the field
        // before any rounded load uses it.
        roundedOptions = roundedOptions.transform(new RoundedCorners(50));
        // Keeps the chat scrolled to its last visible message whenever the list's bottom edge
        // moves.
        chatRecycler.addOnLayoutChangeListener(new KeepLastItemVisibleListener());
        permissionText.setOnClickListener(new PermissionSettingsListener());
        nameText.setOnClickListener(new ChatSettingsClickListener());
        messageInput.addTextChangedListener(new InputTextWatcher());
        plusButton.setOnClickListener(new EmojiClickListener());
        cameraButton.setOnClickListener(new ScreenshotClickListener());
        likeButton.setOnClickListener(new LikeClickListener());
        blockButton.setOnClickListener(new BlockMenuListener());
        // Both the avatar and the gallery button open Gallery, which answers with result code 3.
        // Request code 3 makes the picked image the group picture, and request code 4 stages it as
        // an image to send. Nothing opens while permission is missing.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    Intent getImgIntent = new Intent(FakeChatGroup.this, Gallery.class);
                    startActivityForResult(getImgIntent,3);
                }
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    Intent getImgIntent = new Intent(FakeChatGroup.this, Gallery.class);
                    startActivityForResult(getImgIntent,4);
                }
            }
        });
        // AddEmojis answers with result code 8. The chosen emoji is then staged with inputMode 3
        // instead of being sent at once.
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent getEmojiIntent = new Intent(FakeChatGroup.this, AddEmojis.class);
                startActivityForResult(getEmojiIntent, 8);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send button never stores a message directly; it opens a menu. "Send" stores
                // the staged item as the owner's message. "Receive" asks SelectGroupUser for a
                // member of this table, and that member's reply is stored when result code 10
                // comes back.
                PopupMenu popup = new PopupMenu(FakeChatGroup.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.send_receive_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new SendReceiveMenuListener());
                popup.show();
            }

            class SendReceiveMenuListener implements PopupMenu.OnMenuItemClickListener {
               @Override
               public boolean onMenuItemClick(MenuItem menuItem) {
                   // Items are matched by comparing their titles with string resources, so the
                   // titles in send_receive_menu must equal those strings.
                   if (menuItem.getTitle().equals(getString(R.string.send))) {
                       sendPendingMedia();
                   } else if (menuItem.getTitle().equals(getString(R.string.receive))) {
                       Intent intent = new Intent(FakeChatGroup.this, SelectGroupUser.class);
                       intent.putExtra("TblID",tableId);
                       startActivityForResult(intent,10);
                   }
                   // An ad appears on the sixth pick in a row: adCounter goes 1, 2, 3, 4, 5, 6
                   // over five picks, and at 6 the check passes and the counter returns to 1. If
                   // no ad has loaded, the counter keeps rising and the first pick after loading
                   // shows one.
                   if ((interstitialAd.isLoaded()) && (adCounter > 5)) {
                       interstitialAd.show();
                       adCounter = 1;
                   } else {
                       adCounter++;
                   }
                   return true;
               }
           }
        });
        // Items are plain rows in a vertical linear layout. The list's own size does not depend on
        // its content.
        chatRecycler.setHasFixedSize(true);
        chatRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Without extras no chat is read, so users and messages stay empty and the adapter is
        // attached with no items. With extras but no "TableId", table 1 is used.
        if (getIntent().getExtras()!=null) {
            tableId = getIntent().getIntExtra("TableId",1);
            SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            // ChatTables columns are read by position: 0 is the chat name, 2 the picture uri, 3
            // the active-status text and 5 the colour key. Reordering that table's columns would
            // change what these calls read.
            Cursor tableCursor = fakeChatDB.rawQuery("Select * from ChatTables where TableID = ?", new String[]{String.valueOf(tableId)});
            tableCursor.moveToFirst();
            chatName = tableCursor.getString(0);
            chatPic = tableCursor.getString(2);
            activeStatus = tableCursor.getString(3);
            colorKey = tableCursor.getString(5);
            tableCursor.close();
            fakeChatDB.close();
            // applyChatColor needs colorKey from the row and the button views found above, so it
            // runs only after both are ready.
            applyChatColor();
            // The group picture is circle-cropped and loaded with both Glide caches off, so a new
            // file at the same uri is read again rather than served from cache.
            Glide.with(FakeChatGroup.this).load(chatPic).apply(RequestOptions.circleCropTransform()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)).into(profileImage);
            nameText.setText(chatName);
            // loadUsers fills users before loadMessages uses it to resolve each member message's
            // name and picture.
            loadUsers();
            loadMessages();
        }
        // The adapter is created after the lists are filled. The first scroll then lands on the
        // newest message.
        adapter = new MessageAdapter();
        chatRecycler.setAdapter(adapter);
        chatRecycler.scrollToPosition(messages.size() - 1);
    }

    /**
     * Creates the chat's two tables if they are missing, so a new chat opens with an empty
     * history. Every Tbl row is then turned into a message object, chosen by its Uid and MsgType.
     * Owner rows use types 1 text, 3 image, 5 date and 6 emoji. Member rows use 2 text, 4 image
     * and 7 emoji. A row whose type does not fit its Uid branch adds nothing.
     */
    private void loadMessages() {
        SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        // In each Tbl row, SendMsgs holds either the message text or a media uri, as MsgType
        // tells, and Uid names the sender.
        fakeChatDB.execSQL("CREATE TABLE IF NOT EXISTS Tbl" + tableId + "(Uid INT,SendMsgs String,MsgType INT);");
        fakeChatDB.execSQL("CREATE TABLE IF NOT EXISTS UTbl" + tableId + "(Uid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Uname String,PicUri String,isDel INT,unique(Uid));");
        // UTbl rows are appended to users without clearing the list first. Callers that need a
        // fresh list clear it beforehand, as the usrdata branches of onActivityResult do.
        Cursor groupCursor = fakeChatDB.rawQuery("Select * from UTbl" + tableId, null);
        for (groupCursor.moveToFirst(); !groupCursor.isAfterLast(); groupCursor.moveToNext()) {
            users.add(new ChatUser(groupCursor.getString(1), groupCursor.getString(2)));
        }
        groupCursor.close();
        Cursor msgCursor = fakeChatDB.rawQuery("Select * from Tbl" + tableId, null);
        for (msgCursor.moveToFirst(); !msgCursor.isAfterLast(); msgCursor.moveToNext()) {
            // Uid -1 marks messages sent by the owner, other values index into users
            if (msgCursor.getInt(0) == -1) {
                // Owner messages keep only their content; the sender's look comes from the layout
                // and the chat colour.
                if (msgCursor.getInt(2) == 1) {
                    messages.add(new TextMessage(msgCursor.getString(1)));
                } else if (msgCursor.getInt(2) == 3) {
                    messages.add(new ImageMessage(msgCursor.getString(1)));
                } else if (msgCursor.getInt(2) == 5) {
                    messages.add(new DateMessage(msgCursor.getString(1)));
                } else if (msgCursor.getInt(2) == 6) {
                    messages.add(new EmojiMessage(msgCursor.getString(1)));
                }
            } else if (msgCursor.getInt(0) > -1) {
                // The stored Uid is used as a list index: a row with Uid 2 resolves to
                // users.get(2), the third ChatUser read. The name and picture are copied into the
                // message at load time, so later member edits show only after messages is rebuilt.
                ChatUser chatUser = (ChatUser) users.get(msgCursor.getInt(0));
                if (msgCursor.getInt(2) == 2) {
                    messages.add(new UserTextMessage(msgCursor.getInt(0), msgCursor.getString(1),
                            chatUser.getName(),chatUser.getPicUri()));
                } else if (msgCursor.getInt(2) == 4) {
                    messages.add(new UserImageMessage(msgCursor.getInt(0), msgCursor.getString(1),
                            chatUser.getName(),chatUser.getPicUri()));
                } else if (msgCursor.getInt(2) == 7) {
                    messages.add(new UserEmojiMessage(msgCursor.getInt(0), msgCursor.getString(1),
                            chatUser.getName(),chatUser.getPicUri()));
                }
            }
        }
        msgCursor.close();
        fakeChatDB.close();
    }

    /**
     * Rebuilds users from scratch from UTbl, creating that table first if it is missing. The order
     * follows the query, which is the order member indexes are resolved against.
     */
    private void loadUsers() {
        users.clear();
        SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        fakeChatDB.execSQL("CREATE TABLE IF NOT EXISTS UTbl" + tableId + "(Uid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Uname String,PicUri String,isDel INT,unique(Uid));");
        Cursor groupCursor = fakeChatDB.rawQuery("Select * from UTbl" + tableId, null);
        for (groupCursor.moveToFirst(); !groupCursor.isAfterLast(); groupCursor.moveToNext()) {
            users.add(new ChatUser(groupCursor.getString(1), groupCursor.getString(2)));
        }
        groupCursor.close();
        fakeChatDB.close();
    }

    /**
     * Re-reads the group picture uri from ChatTables after the settings screen reports a change.
     * If several rows matched, the loop would leave chatPic holding the last one. The avatar is
     * then reloaded with caching off.
     */
    private void refreshChatPic() {
        SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        Cursor cursor = fakeChatDB.rawQuery("Select * from ChatTables where TableID="+tableId, null);
        for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
            chatPic = cursor.getString(2);
        }
        cursor.close();
        fakeChatDB.close();
        Glide.with(FakeChatGroup.this).load(chatPic).apply(RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)).into(profileImage);
    }

    /**
     * Shows the new group picture, remembers it in chatPic for the call screen and the settings
     * screen, and stores it in the MsgPic column of this chat's ChatTables row. Every row is then
     * redrawn.
     */
    private void setChatPic(String picUri) {
        Glide.with(FakeChatGroup.this).load(picUri).apply(RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)).into(profileImage);
        chatPic = picUri;
        SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.put("MsgPic",picUri);
        fakeChatDB.update("ChatTables",values,"TableID="+tableId,null);
        fakeChatDB.close();
        adapter.notifyDataSetChanged();
    }

    /**
     * Stages an image without storing it. The uri is kept in pendingMediaUrl, the rounded preview
     * is shown, inputMode becomes 1, and the like button gives way to the send button so the
     * send/receive menu can be reached.
     */
    @SuppressLint("WrongConstant")
    private void setPendingMedia(String mediaUri) {
        pendingMediaUrl = mediaUri;
        imagePickerView.setVisibility(View.VISIBLE);
        Glide.with(FakeChatGroup.this).load(mediaUri).apply(roundedOptions
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)).into(pickedImage);
        inputMode = 1;
        likeButton.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the activity without setting a result.
     */
    public void bkBtn(View bk) {
        finish();
    }

    /**
     * Stores the composed item as an owner message (Uid -1) in both Tbl and messages. inputMode
     * picks the kind: typed text as type 1, staged image as 3, staged emoji as 6. Any other mode
     * inserts nothing, yet the composer is still reset.
     */
    @SuppressLint("WrongConstant")
    private void sendPendingMedia() {
        SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        if (inputMode == 0) {
            ContentValues values = new ContentValues();
            // Text goes through ContentValues, so its quotes need no escaping.
            values.put("Uid", -1);
            values.put("SendMsgs", messageInput.getText().toString());
            values.put("MsgType", 1);
            fakeChatDB.insert("Tbl" + tableId, null, values);
            messages.add(new TextMessage(messageInput.getText().toString()));
        } else if (inputMode == 1) {
            // The uri is quoted with sqlEscapeString before it is spliced into the SQL: a value
            // such as it's becomes 'it''s'.
            fakeChatDB.execSQL("INSERT INTO Tbl" + tableId + " (Uid, SendMsgs, MsgType) VALUES(-1," +
                    DatabaseUtils.sqlEscapeString(pendingMediaUrl) + ",3);");
            messages.add(new ImageMessage(pendingMediaUrl));
        } else if (inputMode == 3) {
            fakeChatDB.execSQL("INSERT INTO Tbl" + tableId + " (Uid, SendMsgs, MsgType) VALUES(-1," +
                    DatabaseUtils.sqlEscapeString(pendingMediaUrl) + ",6);");
            messages.add(new EmojiMessage(pendingMediaUrl));
        }
        fakeChatDB.close();
        // The previous row is rebound as well, because its bubble shape and spacing depend on the
        // type of the row below it, which has just changed.
        adapter.notifyItemInserted(messages.size() - 1);
        adapter.notifyItemChanged(messages.size() - 2);
        chatRecycler.scrollToPosition(messages.size() - 1);
        // Clearing the input fires InputTextWatcher with empty text. The lines after it then set
        // the resting state explicitly: mode 0, preview hidden, like shown, send hidden.
        messageInput.setText("");
        inputMode = 0;
        imagePickerView.setVisibility(View.GONE);
        likeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Like sendPendingMedia, but the row is stored under the member in selectedUid, using member
     * types 2 text, 4 image and 7 emoji. The member's current name and picture are copied into the
     * new message object.
     */
    @SuppressLint("WrongConstant")
    private void sendReplyMessage() {
        SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        // selectedUid serves both as the Uid written to the row and as the index into users. For
        // example, selectedUid 2 with text "hi" inserts (2, 'hi', 2) and takes its name from
        // users.get(2).
        ChatUser chatUser = (ChatUser) users.get(selectedUid);
        if (inputMode == 0) {
            fakeChatDB.execSQL("INSERT INTO Tbl" + tableId + " (Uid, SendMsgs, MsgType) VALUES(" + selectedUid + "," +
                    DatabaseUtils.sqlEscapeString(messageInput.getText().toString()) + ",2);");
            messages.add(new UserTextMessage(selectedUid, messageInput.getText().toString(),
                    chatUser.getName(), chatUser.getPicUri()));
        } else if (inputMode == 1) {
            fakeChatDB.execSQL("INSERT INTO Tbl" + tableId + " (Uid, SendMsgs, MsgType) VALUES(" + selectedUid + "," +
                    DatabaseUtils.sqlEscapeString(pendingMediaUrl) + ",4);");
            messages.add(new UserImageMessage(selectedUid, pendingMediaUrl, chatUser.getName(),
                    chatUser.getPicUri()));
        } else if (inputMode == 3) {
            fakeChatDB.execSQL("INSERT INTO Tbl" + tableId + " (Uid, SendMsgs, MsgType) VALUES(" + selectedUid + "," +
                    DatabaseUtils.sqlEscapeString(pendingMediaUrl) + ",7);");
            messages.add(new UserEmojiMessage(selectedUid, pendingMediaUrl, chatUser.getName(),
                    chatUser.getPicUri()));
        }
        fakeChatDB.close();
        adapter.notifyItemInserted(messages.size() - 1);
        adapter.notifyItemChanged(messages.size() - 2);
        chatRecycler.scrollToPosition(messages.size() - 1);
        messageInput.setText("");
        inputMode = 0;
        imagePickerView.setVisibility(View.GONE);
        likeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Reports whether external storage may be written. Below Android M the permission is granted
     * at install time, so the answer is always true. Otherwise, when it is missing, the system
     * prompt is started with request code 1 and false is returned. The caller's action is then
     * dropped and must be repeated after the user grants it.
     */
    @SuppressLint("WrongConstant")
    private Boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if ((checkSelfPermission(permissions[0])) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
            return false;
        }
    }

    /**
     * Saves an image of the whole window as a JPEG at quality 90 in a FakeChatScreenShots folder
     * under the external storage root, then opens ScreenShot with the file path. Nothing is saved
     * without storage permission.
     */
    @SuppressLint("WrongConstant")
    private void takeScreenshot(View v) {
        if (checkStoragePermission()) {
            Bitmap bitmap;
            // The root view is captured so the toolbar and the input bar appear in the image along
            // with the list. The drawing cache is switched off again once the bitmap is taken.
            View v1 = v.getRootView();
            v1.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            String mPath = Environment.getExternalStorageDirectory().toString();
            File file = new File(mPath + "/FakeChatScreenShots");
            boolean success = true;
            // The folder is created only when missing. If creation fails, no file is written, but
            // the ad step below still runs.
            if (!file.exists()) {
                success = file.mkdirs();
            }
            if (success) {
                Calendar c = Calendar.getInstance();
                // The name joins year, month, day, hour, minute and second with underscores,
                // without zero padding. Calendar.MONTH counts from zero, so 1 is added. Two
                // captures in the same second get the same name.
                String date = c.get(Calendar.YEAR) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DATE) + "_" + c.get(Calendar.HOUR_OF_DAY) + "_" + c.get(Calendar.MINUTE) + "_" + c.get(Calendar.SECOND);
                date = "ScreenShot_" + date;
                String filename = date + ".jpg";
                File imageFile = new File(file, filename);
                // An existing file with the same name is never overwritten; that capture is simply
                // not saved.
                if (!imageFile.exists()) {
                    try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.flush();
                        outputStream.close();
                        // The media scan broadcast lets gallery apps list the new file. Older
                        // releases get a media-mounted broadcast instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanIntent.setData(Uri.fromFile(imageFile));
                            sendBroadcast(scanIntent);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(imageFile.getPath())));
                        }
                        // The absolute path reaches ScreenShot under the "SSLink" extra.
                        String ssLink = imageFile.getAbsolutePath();
                        Intent getSsIntent = new Intent(FakeChatGroup.this, ScreenShot.class);
                        getSsIntent.putExtra("SSLink", ssLink);
                        startActivity(getSsIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(FakeChatGroup.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            // An ad is shown after every permitted capture attempt if one has loaded, whether or
            // not the file was written.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            }
        }
    }

    /**
     * Discards the staged image or emoji and restores the like button. pendingMediaUrl is left as
     * it is, but with inputMode 0 the next send stores the typed text.
     */
    @SuppressLint("WrongConstant")
    public void pickedImgcancel(View i) {
        inputMode = 0;
        imagePickerView.setVisibility(View.GONE);
        likeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Hands the group picture and name to VoiceCall. Request code 9 means a return with result
     * code 9 shows an ad.
     */
    public void voiceCall(View v) {
        Intent voiceIntent = new Intent(FakeChatGroup.this, VoiceCall.class);
        voiceIntent.putExtra("bgImg", chatPic);
        voiceIntent.putExtra("name", chatName);
        startActivityForResult(voiceIntent, 9);
    }

    /**
     * Opens VideoCall with no extras under the same request code 9 as the voice call.
     */
    public void onVideoCall(View v) {
        Intent videocallIntent = new Intent(FakeChatGroup.this, VideoCall.class);
        startActivityForResult(videocallIntent, 9);
    }

    /**
     * Turns colorKey into a colour resource and applies it to the four input buttons, the toolbar
     * and the block banner. Keys "c1" to "c15" map to the colours of the same name. Any other key,
     * "c0" included, leaves colorRes unchanged. Message rows read colorRes when they are bound, so
     * they change only once they are redrawn.
     */
    private void applyChatColor() {
        switch (colorKey) {
            case "c1":
                colorRes = R.color.c1;
                break;
            case "c2":
                colorRes = R.color.c2;
                break;
            case "c3":
                colorRes = R.color.c3;
                break;
            case "c4":
                colorRes = R.color.c4;
                break;
            case "c5":
                colorRes = R.color.c5;
                break;
            case "c6":
                colorRes = R.color.c6;
                break;
            case "c7":
                colorRes = R.color.c7;
                break;
            case "c8":
                colorRes = R.color.c8;
                break;
            case "c9":
                colorRes = R.color.c9;
                break;
            case "c10":
                colorRes = R.color.c10;
                break;
            case "c11":
                colorRes = R.color.c11;
                break;
            case "c12":
                colorRes = R.color.c12;
                break;
            case "c13":
                colorRes = R.color.c13;
                break;
            case "c14":
                colorRes = R.color.c14;
                break;
            case "c15":
                colorRes = R.color.c15;
                break;
        }
        // SRC_IN keeps each icon's shape and replaces its colours with the chat colour.
        plusButton.setColorFilter(ContextCompat.getColor(this,colorRes), PorterDuff.Mode.SRC_IN);
        emojiButton.setColorFilter(ContextCompat.getColor(this,colorRes), PorterDuff.Mode.SRC_IN);
        likeButton.setColorFilter(ContextCompat.getColor(this,colorRes), PorterDuff.Mode.SRC_IN);
        sendButton.setColorFilter(ContextCompat.getColor(this,colorRes), PorterDuff.Mode.SRC_IN);
        toolbar.setBackgroundResource(colorRes);
        blockLayout.setBackgroundResource(colorRes);
    }

    /**
     * Handles the results of every screen this activity opens. Branches are tested one after
     * another, not as else-if, and each one matches the request code and, for most, the result
     * code listed on the class.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery answers with result code 3 for both picture requests, so the request code alone
        // tells the group picture (3) apart from an image to send (4).
        if (requestCode == 3 && resultCode == 3) {
            String getUri = data.getStringExtra("GalleryPic");
            setChatPic(getUri);
        }
        if (requestCode == 4 && resultCode == 3) {
            String getUri = data.getStringExtra("GalleryPic");
            setPendingMedia(getUri);
        }
        // Result code 5 means the settings were saved. The extras nudata, ggpic and usrdata are 1
        // when a member was added, the group picture changed or member names changed. Changed
        // names force users and messages to be rebuilt, because names and pictures were copied
        // into each message.
        if (requestCode == 5 && resultCode == 5) {
            activeStatus = data.getStringExtra("Activeago");
            String getName = data.getStringExtra("GetName");
            colorKey = data.getStringExtra("selectedClr");
            int newUser = data.getIntExtra("nudata", 0);
            int newPic = data.getIntExtra("ggpic", 0);
            int newUsername = data.getIntExtra("usrdata", 0);
            applyChatColor();
            if (newPic == 1) {
                refreshChatPic();
            }
            if (newUsername == 1) {
                users.clear();
                messages.clear();
                loadUsers();
                loadMessages();
                adapter.notifyDataSetChanged();
            }
            if (newUser == 1) {
                loadUsers();
            }
            // users is rebuilt once more from UTbl whatever the flags said, so member indexes
            // match the table before any new message is sent.
            SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            users.clear();
            Cursor cursor = fakeChatDB.rawQuery("Select * from UTbl" + tableId, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                users.add(new ChatUser(cursor.getString(1), cursor.getString(2)));
            }
            cursor.close();
            // The name and active status are always written to the ChatTables row. The colour is
            // written only when the settings screen chose one other than "c0", so an unchanged
            // choice keeps the stored colour.
            ContentValues values = new ContentValues();
            values.put("MsgName", getName);
            values.put("ActiveAgo", activeStatus);
            if (!colorKey.equals("c0")) {
                values.put("ChatColor", colorKey);
            }
            fakeChatDB.update("ChatTables", values, "TableID=" + tableId, null);
            fakeChatDB.close();
            chatName = getName;
            nameText.setText(chatName);
            // Every row is redrawn so the new colour and active status reach the bubbles, the
            // online dots and the image-row buttons.
            adapter.notifyDataSetChanged();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
                }
            }
        // Result code 55 leaves the settings screen without saving name, status or colour, but
        // still applies member and picture changes made there.
        if (requestCode == 5 && resultCode == 55) {
            int newUser = data.getIntExtra("nudata", 0);
            int newPic = data.getIntExtra("ggpic", 0);
            int newUsername = data.getIntExtra("usrdata", 0);
            if (newPic == 1) {
                refreshChatPic();
            }
            if (newUsername == 1) {
                users.clear();
                messages.clear();
                loadUsers();
                loadMessages();
                adapter.notifyDataSetChanged();
            }
            if (newUser == 1) {
                loadUsers();
                }
        }
        // A date entry is stored as an owner row of type 5, in both Tbl and messages.
        if (requestCode == 6 && resultCode == 6) {
            String msg = data.getStringExtra("GetDate");
            SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            values.put("Uid", -1);
            values.put("SendMsgs", msg);
            values.put("MsgType", 5);
            fakeChatDB.insert("Tbl" + tableId, null, values);
            fakeChatDB.close();
            messages.add(new DateMessage(msg));
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            }
            // As after a send, the previous row is rebound because its shape depends on its new
            // neighbour.
            adapter.notifyItemInserted(messages.size() - 1);
            adapter.notifyItemChanged(messages.size() - 2);
            chatRecycler.scrollToPosition(messages.size() - 1);
        }
        // Returning from the system settings screen (request 7) hides the permission hint once
        // storage access is granted. That screen does not set a result, so resultCode is not
        // checked.
        if (requestCode == 7 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String[] permString = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if ((checkSelfPermission(permString[0])) == PackageManager.PERMISSION_GRANTED) {
                permissionText.setVisibility(View.GONE);
            }
        }
        // An emoji from AddEmojis is staged with inputMode 3 and previewed without rounding. The
        // send/receive menu later stores it as type 6 or 7.
        if (requestCode == 8 && resultCode == 8) {
            String getUri = data.getStringExtra("EmojiUrl");
            pendingMediaUrl = getUri;
            imagePickerView.setVisibility(View.VISIBLE);
            Glide.with(FakeChatGroup.this).load(getUri).into(pickedImage);
            inputMode = 3;
            likeButton.setVisibility(View.INVISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        }
        // Returning from either call screen with result code 9 shows an ad if one has loaded.
        if (requestCode == 9 && resultCode == 9) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
                }
            }
        // SelectGroupUser returns the chosen member's index in "Uid" (0 if missing). The staged
        // item or typed text is then stored at once as that member's message.
        if (requestCode == 10 && resultCode == 10) {
            selectedUid = data.getIntExtra("Uid",0);
            sendReplyMessage();
            }
        // EditMsg returns the new text and the list position that was passed out in "iD".
        if (requestCode == 11 && resultCode == 11) {
            String getMsg = data.getStringExtra("Uname");
            int msgId = data.getIntExtra("iD", 0);
            editMessage(getMsg, msgId);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
                }
            }
    }

    /**
     * Writes new text into the Tbl row at the given list position, then replaces the matching text
     * message in the list. The rowid cursor is moved to that same position, so position 4 updates
     * the fifth rowid returned. This holds only while Tbl rows and messages stay in the same
     * order. If the position is past the last row, nothing changes.
     */
    private void editMessage(String text, int position) {
        SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        Cursor cursor = fakeChatDB.rawQuery("Select rowid from Tbl" + tableId, null);
        if (cursor.moveToPosition(position)) {
            String id = cursor.getString(cursor.getColumnIndex("rowid"));
            ContentValues values = new ContentValues();
            values.put("SendMsgs", text);
            fakeChatDB.update("Tbl" + tableId, values, "rowid=?", new String[]{id});
            // Only the two text types are rebuilt in the list, since edit is offered only for text
            // rows. A member message keeps its uid, name and picture and gets the new text.
            int msgType = messages.get(position).getListItemType();
            if (msgType == MsgType.TYPE_A) {
                messages.set(position, new TextMessage(text));
            } else if (msgType == MsgType.TYPE_B) {
                UserTextMessage textMessage = (UserTextMessage) messages.get(position);
                messages.set(position, new UserTextMessage(textMessage.getUid(),text,textMessage.getUserName(),textMessage.getUserPic()));
                }
            adapter.notifyItemChanged(position);
            }
        cursor.close();
        fakeChatDB.close();
    }

    /**
     * Fills a MemoryInfo from the activity manager. If that service is unavailable, a background
     * trim is run instead and the returned info keeps its default values, so lowMemory reads
     * false.
     */
    @SuppressLint("WrongConstant")
    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memInfo);
        } else {
            onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
            }
        return memInfo;
    }

    /**
     * Passes a low-memory signal on as the strongest trim level before the default handling.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onLowMemory() {
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    /**
     * On Android P and later, a denied storage request reveals permissionText, which leads to the
     * app's system settings, but only when the system says a rationale may still be shown.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (shouldShowRequestPermissionRationale(permissions[0])) {
                    permissionText.setVisibility(View.VISIBLE);
                    }
                }
            }
    }

    /**
     * Draws messages directly from the activity's list, so every change to that list must be
     * followed by the matching notify call. removeItem drops the entry and reports the removal
     * only when the position is inside the list.
     */
    class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> { void removeItem(int position) {
            if (messages.size() > position) {
                messages.remove(position);
                notifyItemRemoved(position);
            }
        }

        /**
         * The view type comes from getListItemType and decides the layout. Grouping of
         * neighbouring rows compares the separate getMsgType values read by messageTypeAt.
         */
        @Override
        public int getItemViewType(int position) {
            return messages.get(position).getListItemType();
        }

        public int messageTypeAt(int position) {
            return messages.get(position).getMsgType();
        }

        /**
         * The sender uid of a neighbouring message. Member rows compare it with their own uid so
         * that one member's run of messages is drawn as a group.
         */
        public int uidAt(int position) {
            return messages.get(position).getthisUid();
        }

        /**
         * Inflates one layout per message kind: owner and member text, owner and member image,
         * date, owner and member emoji. An unknown type falls back to the owner text layout, but
         * onBindViewHolder has no matching case and leaves that row unbound.
         */
        @SuppressLint({"WrongConstant", "NewApi"})
        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            switch (viewType) {
                case MsgType.TYPE_A:
                    view = inflater.inflate(R.layout.group_chat_list_send, parent, false);
                    return new MessageViewHolder(view, viewType);
                case MsgType.TYPE_B:
                    view = inflater.inflate(R.layout.group_chat_list_recieved, parent, false);
                    return new MessageViewHolder(view, viewType);
                case MsgType.TYPE_C:
                    view = inflater.inflate(R.layout.group_chat_list_pic_send, parent, false);
                    return new MessageViewHolder(view, viewType);
                case MsgType.TYPE_D:
                    view = inflater.inflate(R.layout.group_chat_list_pic_rec, parent, false);
                    return new MessageViewHolder(view, viewType);
                case MsgType.TYPE_E:
                    view = inflater.inflate(R.layout.chat_list_date, parent, false);
                    return new MessageViewHolder(view, viewType);
                case MsgType.TYPE_F:
                    view = inflater.inflate(R.layout.group_chat_list_emoji_send, parent, false);
                    return new MessageViewHolder(view, viewType);
                case MsgType.TYPE_G:
                    view = inflater.inflate(R.layout.group_chat_list_emoji_rec, parent, false);
                    return new MessageViewHolder(view, viewType);
                default:
                    view = inflater.inflate(R.layout.group_chat_list_send, parent, false);
                    return new MessageViewHolder(view, viewType);
                }
            }

        @SuppressLint({"WrongConstant", "NewApi"})
        @Override
        public void onBindViewHolder(@NonNull final MessageViewHolder holder, final int position) {
            // the types of the neighbouring messages decide the bubble shape and spacing
            int thisMsgType = messageTypeAt(position);
            // 0 marks a missing neighbour at either end of the list, so the first and last rows
            // count as having a different type there, provided no message type equals 0.
            int msgAbove = 0;
            int msgBelow = 0;
            if (position > 0) {
                msgAbove = messageTypeAt(position - 1);
            }
            if (position < messages.size() - 1) {
                msgBelow = messageTypeAt(position + 1);
            }
            switch (getItemViewType(position)) {
                case MsgType.TYPE_A:
                    // Owner text: the bubble text is set, and tapping it offers Edit or Delete.
                    final TextMessage textMessage = (TextMessage) messages.get(position);
                    holder.messageText.setText(textMessage.getText());
                    // A new listener is attached on every bind because holders are recycled
                    // between messages.
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChatGroup.this, holder.messageText);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.edit_delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new EditDeleteMenuListener());
                            popup.show();
                        }

                        class EditDeleteMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // These titles are compared with the literal words "Edit" and
                                // "Delete" rather than string resources, so edit_delete_menu must
                                // use exactly these titles.
                                if (menuItem.getTitle().equals("Edit")) {
                                    Intent getEditIntent = new Intent(FakeChatGroup.this, EditMsg.class);
                                    getEditIntent.putExtra("EnterName", textMessage.getText());
                                    // The position is read when the item is clicked, not taken
                                    // from bind time, because inserts and removals since the bind
                                    // can have moved the row.
                                    getEditIntent.putExtra("iD", holder.getAdapterPosition());
                                    startActivityForResult(getEditIntent, 11);
                                } else if (menuItem.getTitle().equals("Delete")) {
                                    // Delete finds the Tbl row at the same position through the
                                    // rowid order and removes it, then removes the list entry at
                                    // that position.
                                    SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = fakeChatDB.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String id = cursor.getString(cursor.getColumnIndex("rowid"));
                                        fakeChatDB.delete("Tbl" + tableId, "rowid=?", new String[]{id});
                                    }
                                    cursor.close();
                                    fakeChatDB.close();
                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    // The bubble shape follows the neighbours' types. Neither is the same: a
                    // single bubble with 30 px of top padding. Both are the same: the middle shape
                    // with no padding. Only the one below is the same: the top of a run, with
                    // padding. Only the one above is the same: the bottom of a run. Three owner
                    // texts in a row are drawn as top, middle and bottom.
                    if (((thisMsgType != msgAbove) && (thisMsgType != msgBelow))) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_single);
                        holder.rowView.setPadding(0, 30, 0, 0);
                    } else if ((thisMsgType == msgAbove) && (thisMsgType == msgBelow)) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape);
                        holder.rowView.setPadding(0, 0, 0, 0);
                    } else if (thisMsgType != msgAbove) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_up);
                        holder.rowView.setPadding(0, 30, 0, 0);
                    } else {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_down);
                        holder.rowView.setPadding(0, 0, 0, 0);
                    }
                    // The chosen shape is filled with the chat colour when its drawable is a
                    // GradientDrawable; any other drawable keeps its own colour.
                    if (holder.messageText.getBackground() instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) holder.messageText.getBackground();
                        gradientDrawable.setColor(ContextCompat.getColor(FakeChatGroup.this,colorRes));
                    }
                    break;
                case MsgType.TYPE_B:
                    // Member text is grouped by both type and sender uid; a neighbour's uid counts
                    // as -1 at either end of the list.
                    final UserTextMessage userTextMessage = (UserTextMessage) messages.get(position);
                    holder.messageText.setText(userTextMessage.getText());
                    int getThisUid = userTextMessage.getUid();
                    int getAboveUid = -1;
                    int getBelowUid = -1;
                    if (position > 0) {
                        getAboveUid = uidAt(position - 1);
                    }
                    if (position < messages.size()-1) {
                        getBelowUid = uidAt(position + 1);
                    }
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChatGroup.this, holder.messageText);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.edit_delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new EditDeleteMenuListener());
                            popup.show();
                        }

                        class EditDeleteMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getTitle().equals("Edit")) {
                                    Intent getEditIntent = new Intent(FakeChatGroup.this, EditMsg.class);
                                    getEditIntent.putExtra("EnterName", userTextMessage.getText());
                                    getEditIntent.putExtra("iD", holder.getAdapterPosition());
                                    startActivityForResult(getEditIntent, 11);
                                } else if (menuItem.getTitle().equals("Delete")) {
                                    SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = fakeChatDB.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String id = cursor.getString(cursor.getColumnIndex("rowid"));
                                        fakeChatDB.delete("Tbl" + tableId, "rowid=?", new String[]{id});
                                    }
                                    cursor.close();
                                    fakeChatDB.close();
                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    // A single bubble is drawn when neither neighbour shares the type, or neither
                    // shares the uid. It shows the avatar, the name and, when activeStatus is
                    // exactly "Active now", the online dot.
                    if (((thisMsgType != msgAbove) && (thisMsgType != msgBelow)) || ((getThisUid!=getAboveUid) && (getThisUid!=getBelowUid))) {
                        holder.messageText.setBackground(FakeChatGroup.this.getResources().getDrawable(R.drawable.text_bg_shape_single_rec));
                        Glide.with(FakeChatGroup.this).load(userTextMessage.getUserPic()).apply(RequestOptions.circleCropTransform()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)).into(holder.avatar);
                        holder.nameText.setVisibility(View.VISIBLE);
                        holder.nameText.setText(userTextMessage.getUserName());
                        if (activeStatus.equals("Active now")) {
                            holder.onlineDot.setVisibility(View.VISIBLE);
                        } else {
                            holder.onlineDot.setVisibility(View.GONE);
                            }
                    } else if (((thisMsgType != msgAbove) || (thisMsgType != msgBelow)) || ((getThisUid!=getAboveUid) || (getThisUid!=getBelowUid))) {
                        if ((thisMsgType == msgAbove) && (getThisUid == getAboveUid)) {
                            holder.messageText.setBackground(FakeChatGroup.this.getResources().getDrawable(R.drawable.text_bg_shape_double_down_rec));
                            Glide.with(FakeChatGroup.this).load(userTextMessage.getUserPic()).apply(RequestOptions.circleCropTransform()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)).into(holder.avatar);
                            holder.nameText.setVisibility(View.GONE);
                            if (activeStatus.equals("Active now")) {
                                holder.onlineDot.setVisibility(View.VISIBLE);
                            } else {
                                holder.onlineDot.setVisibility(View.GONE);
                                }
                        } else {
                            holder.messageText.setBackground(FakeChatGroup.this.getResources().getDrawable(R.drawable.text_bg_shape_double_up_rec));
                            holder.nameText.setVisibility(View.VISIBLE);
                            holder.nameText.setText(userTextMessage.getUserName());
                            holder.avatar.setImageDrawable(null);
                            holder.onlineDot.setVisibility(View.GONE);
                            }
                    } else {
                        // Both neighbours match in type and uid: a middle bubble with no name,
                        // avatar or dot.
                        holder.messageText.setBackground(FakeChatGroup.this.getResources().getDrawable(R.drawable.text_bg_shape_rec));
                        holder.nameText.setVisibility(View.GONE);
                        holder.avatar.setImageDrawable(null);
                        holder.onlineDot.setVisibility(View.GONE);
                    }
                    break;
                case MsgType.TYPE_C:
                    // Owner image: the picture gets rounded corners with caching off. Tapping it
                    // offers only Delete, through the same rowid-position lookup.
                    final ImageMessage imageMessage = (ImageMessage) messages.get(position);
                    Glide.with(FakeChatGroup.this).load(imageMessage.getImageUri()).apply(roundedOptions
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)).into(holder.pictureView);
                    holder.pictureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChatGroup.this, holder.pictureView);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new DeleteMenuListener());
                            popup.show();
                        }

                        class DeleteMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = fakeChatDB.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String id = cursor.getString(cursor.getColumnIndex("rowid"));
                                        fakeChatDB.delete("Tbl" + tableId, "rowid=?", new String[]{id});
                                    }
                                    cursor.close();
                                    fakeChatDB.close();
                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    // Only the spacing depends on the neighbours here. A row that shares its type
                    // with neither neighbour gets 30 px of top padding; any other gets none.
                    if (!((thisMsgType != msgAbove) && (thisMsgType != msgBelow))) {
                        holder.rowView.setPadding(0, 0, 0, 0);
                    } else {
                        holder.rowView.setPadding(0, 30, 0, 0);
                        }
                    // The share and edit icons on the image row take the current chat colour on
                    // each bind.
                    holder.shareButton.setColorFilter(ContextCompat.getColor(FakeChatGroup.this,colorRes), PorterDuff.Mode.SRC_IN);
                    holder.editButton.setColorFilter(ContextCompat.getColor(FakeChatGroup.this,colorRes), PorterDuff.Mode.SRC_IN);
                    break;
                case MsgType.TYPE_D:
                    // Member image, grouped by type and uid as member text is: the name appears
                    // only on the first of a run and the avatar only on the last. For example,
                    // member 2 sending three images in a row shows the name on the first, nothing
                    // extra on the second, and the avatar on the third.
                    final UserImageMessage userImageMessage = (UserImageMessage) messages.get(position);
                    Glide.with(FakeChatGroup.this).load(userImageMessage.getImageUri()).apply(roundedOptions
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)).into(holder.pictureView);
                    int thisUid = userImageMessage.getUid();
                    int aboveUid = -1;
                    int belowUid = -1;
                    if (position > 0) {
                        aboveUid = uidAt(position - 1);
                    }
                    if (position < messages.size()-1) {
                        belowUid = uidAt(position + 1);
                    }
                    holder.pictureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChatGroup.this, holder.pictureView);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new DeleteMenuListener());
                            popup.show();
                        }

                        class DeleteMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = fakeChatDB.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String id = cursor.getString(cursor.getColumnIndex("rowid"));
                                        fakeChatDB.delete("Tbl" + tableId, "rowid=?", new String[]{id});
                                    }
                                    cursor.close();
                                    fakeChatDB.close();
                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    // The outer test decides the name by the neighbour above; the inner tests
                    // decide the avatar and dot by the neighbour below. The icon tint is applied
                    // on every path.
                    if (((thisMsgType == msgAbove) && (thisUid == aboveUid))) {
                        holder.nameText.setVisibility(View.GONE);
                        if ((thisMsgType == msgBelow) && (thisUid == belowUid)) {
                            holder.avatar.setImageDrawable(null);
                            holder.onlineDot.setVisibility(View.GONE);
                            holder.shareButton.setColorFilter(ContextCompat.getColor(FakeChatGroup.this,colorRes), PorterDuff.Mode.SRC_IN);
                            holder.editButton.setColorFilter(ContextCompat.getColor(FakeChatGroup.this,colorRes), PorterDuff.Mode.SRC_IN);
                        } else {
                            Glide.with(FakeChatGroup.this).load(userImageMessage.getUserPic()).apply(RequestOptions.circleCropTransform()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)).into(holder.avatar);
                            if (activeStatus.equals("Active now")) {
                                holder.onlineDot.setVisibility(View.VISIBLE);
                            } else {
                                holder.onlineDot.setVisibility(View.GONE);
                                }
                            holder.shareButton.setColorFilter(ContextCompat.getColor(FakeChatGroup.this,colorRes), PorterDuff.Mode.SRC_IN);
                            holder.editButton.setColorFilter(ContextCompat.getColor(FakeChatGroup.this,colorRes), PorterDuff.Mode.SRC_IN);
                            }
                        } else {
                        holder.nameText.setVisibility(View.VISIBLE);
                        holder.nameText.setText(userImageMessage.getUserName());
                        if ((thisMsgType == msgBelow) && (thisUid == belowUid)) {
                            holder.avatar.setImageDrawable(null);
                            holder.onlineDot.setVisibility(View.GONE);
                            holder.shareButton.setColorFilter(ContextCompat.getColor(FakeChatGroup.this,colorRes), PorterDuff.Mode.SRC_IN);
                            holder.editButton.setColorFilter(ContextCompat.getColor(FakeChatGroup.this,colorRes), PorterDuff.Mode.SRC_IN);
                        } else {
                            Glide.with(FakeChatGroup.this).load(userImageMessage.getUserPic()).apply(RequestOptions.circleCropTransform()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)).into(holder.avatar);
                            if (activeStatus.equals("Active now")) {
                                holder.onlineDot.setVisibility(View.VISIBLE);
                            } else {
                                holder.onlineDot.setVisibility(View.GONE);
                                }
                            holder.shareButton.setColorFilter(ContextCompat.getColor(FakeChatGroup.this,colorRes), PorterDuff.Mode.SRC_IN);
                            holder.editButton.setColorFilter(ContextCompat.getColor(FakeChatGroup.this,colorRes), PorterDuff.Mode.SRC_IN);
                        }
                    }
                    break;
                case MsgType.TYPE_E:
                    // Date entries have no grouping or colour; they offer only Delete.
                    final DateMessage dateMessage = (DateMessage) messages.get(position);
                    holder.messageText.setText(dateMessage.getContent());
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChatGroup.this, holder.messageText);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new DeleteMenuListener());
                            popup.show();
                        }

                        class DeleteMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = fakeChatDB.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String id = cursor.getString(cursor.getColumnIndex("rowid"));
                                        fakeChatDB.delete("Tbl" + tableId, "rowid=?", new String[]{id});
                                    }
                                    cursor.close();
                                    fakeChatDB.close();
                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    break;
                case MsgType.TYPE_F:
                    // The like emoji is recognised by comparing its uri with the one
                    // LikeClickListener builds from the like_big resource. It is then loaded with
                    // defaultOptions and tinted with the chat colour. Other emojis have the tint
                    // removed, since a recycled holder may still carry it.
                    final EmojiMessage emojiMessage = (EmojiMessage) messages.get(position);
                    if (emojiMessage.getEmojiUri().equals("android.resource://" + getPackageName() + "/" + R.drawable.like_big)) {
                        Glide.with(FakeChatGroup.this).load("").apply(defaultOptions
                                ).into(holder.pictureView);
                        holder.pictureView.setColorFilter(ContextCompat.getColor(FakeChatGroup.this,colorRes), PorterDuff.Mode.SRC_IN);
                        } else {
                        Glide.with(FakeChatGroup.this).load(emojiMessage.getEmojiUri()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)).into(holder.pictureView);
                        holder.pictureView.clearColorFilter();
                        }
                    // Emoji rows use the same spacing rule as owner image rows.
                    if (!((thisMsgType != msgAbove) && (thisMsgType != msgBelow))) {
                        holder.rowView.setPadding(0, 0, 0, 0);
                    } else {
                        holder.rowView.setPadding(0, 30, 0, 0);
                        }
                    holder.pictureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChatGroup.this, holder.pictureView);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new DeleteMenuListener());
                            popup.show();
                        }

                        class DeleteMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = fakeChatDB.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String id = cursor.getString(cursor.getColumnIndex("rowid"));
                                        fakeChatDB.delete("Tbl" + tableId, "rowid=?", new String[]{id});
                                    }
                                    cursor.close();
                                    fakeChatDB.close();
                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    break;
                case MsgType.TYPE_G:
                    // Member emoji repeats the like check of the owner emoji and the name and
                    // avatar grouping of member images, without tinting the share and edit icons.
                    final UserEmojiMessage userEmojiMessage = (UserEmojiMessage) messages.get(position);
                    if (userEmojiMessage.getEmojiUri().equals("android.resource://" + getPackageName() + "/" + R.drawable.like_big)) {
                        Glide.with(FakeChatGroup.this).load("").apply(defaultOptions
                                ).into(holder.pictureView);
                        holder.pictureView.setColorFilter(ContextCompat.getColor(FakeChatGroup.this,colorRes), PorterDuff.Mode.SRC_IN);
                        } else {
                        Glide.with(FakeChatGroup.this).load(userEmojiMessage.getEmojiUri()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)).into(holder.pictureView);
                        holder.pictureView.clearColorFilter();
                        }
                    int userId = userEmojiMessage.getUid();
                    int uidAbove = -1;
                    int uidBelow = -1;
                    if (position > 0) {
                        uidAbove = uidAt(position - 1);
                    }
                    if (position < messages.size()-1) {
                        uidBelow = uidAt(position + 1);
                    }
                    holder.pictureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(FakeChatGroup.this, holder.pictureView);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new DeleteMenuListener());
                            popup.show();
                        }

                        class DeleteMenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase fakeChatDB = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = fakeChatDB.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String id = cursor.getString(cursor.getColumnIndex("rowid"));
                                        fakeChatDB.delete("Tbl" + tableId, "rowid=?", new String[]{id});
                                    }
                                    cursor.close();
                                    fakeChatDB.close();
                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }
                    });
                    if (((thisMsgType == msgAbove) && (userId == uidAbove))) {
                        holder.nameText.setVisibility(View.GONE);
                        if ((thisMsgType == msgBelow) && (userId == uidBelow)) {
                            holder.avatar.setImageDrawable(null);
                            holder.onlineDot.setVisibility(View.GONE);
                        } else {
                            Glide.with(FakeChatGroup.this).load(userEmojiMessage.getUserPic()).apply(RequestOptions.circleCropTransform()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)).into(holder.avatar);
                            if (activeStatus.equals("Active now")) {
                                holder.onlineDot.setVisibility(View.VISIBLE);
                            } else {
                                holder.onlineDot.setVisibility(View.GONE);
                                }
                            }
                        } else {
                        holder.nameText.setVisibility(View.VISIBLE);
                        holder.nameText.setText(userEmojiMessage.getUserName());
                        if ((thisMsgType == msgBelow) && (userId == uidBelow)) {
                            holder.avatar.setImageDrawable(null);
                            holder.onlineDot.setVisibility(View.GONE);
                        } else {
                            Glide.with(FakeChatGroup.this).load(userEmojiMessage.getUserPic()).apply(RequestOptions.circleCropTransform()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)).into(holder.avatar);
                            if (activeStatus.equals("Active now")) {
                                holder.onlineDot.setVisibility(View.VISIBLE);
                                } else {
                                holder.onlineDot.setVisibility(View.GONE);
                                }
                            }
                        }
                    break;
                    }
            }

        /**
         * The row count is the size of messages at each call, so adds and removes must be followed
         * by their notify calls.
         */
        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * Finds only the views its layout contains; the other fields stay null. Bind code for a
         * type must therefore touch only the fields found for it: a date row has only messageText,
         * and rowView exists only for owner text, image and emoji rows, the types whose padding is
         * set.
         */
        class MessageViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText, messageText;
            private ImageView avatar, onlineDot, pictureView, shareButton, editButton;
            private View rowView;

            private MessageViewHolder(View view,int viewType) {
                super(view);
                if (viewType == MsgType.TYPE_A) {
                    messageText = view.findViewById(R.id.sendMsgs);
                    rowView = view;
                    }
                if (viewType == MsgType.TYPE_B) {
                    avatar = view.findViewById(R.id.PrPic);
                    messageText = view.findViewById(R.id.sendMsgs);
                    nameText = view.findViewById(R.id.Uname);
                    onlineDot = view.findViewById(R.id.online);
                    }
                if (viewType == MsgType.TYPE_C) {
                    pictureView = view.findViewById(R.id.SendPicImg);
                    shareButton = view.findViewById(R.id.sharePic);
                    editButton = view.findViewById(R.id.editPic);
                    rowView = view;
                    }
                if (viewType == MsgType.TYPE_D) {
                    pictureView = view.findViewById(R.id.SendPicImg);
                    avatar = view.findViewById(R.id.PrPic);
                    nameText = view.findViewById(R.id.Uname);
                    onlineDot = view.findViewById(R.id.online);
                    shareButton = view.findViewById(R.id.sharePic);
                    editButton = view.findViewById(R.id.editPic);
                    }
                if (viewType == MsgType.TYPE_E) {
                    messageText = view.findViewById(R.id.dateTxt);
                    }
                if (viewType == MsgType.TYPE_F) {
                    pictureView = view.findViewById(R.id.SendPicImg);
                    rowView = view;
                    }
                if (viewType == MsgType.TYPE_G) {
                    pictureView = view.findViewById(R.id.SendPicImg);
                    avatar = view.findViewById(R.id.PrPic);
                    onlineDot = view.findViewById(R.id.online);
                    nameText = view.findViewById(R.id.Uname);
                    }
                }
            }
        }

    /**
     * Requests a fresh ad when one is closed, so later isLoaded checks can pass again.
     */
    class AdReloadListener extends AdListener {
        @Override
        public void onAdClosed() {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Opens the overflow menu. While blocked, the first item is renamed to the unblock string, so
     * that one item toggles both ways.
     */
    class BlockMenuListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PopupMenu popup = new PopupMenu(FakeChatGroup.this, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.block_menu, popup.getMenu());
            if (blocked) {
                popup.getMenu().getItem(0).setTitle(getString(R.string.unblock));
            }
            popup.setOnMenuItemClickListener(new BlockMenuItemListener());
            popup.show();
        }

        class BlockMenuItemListener implements PopupMenu.OnMenuItemClickListener {
            @SuppressLint("WrongConstant")
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Blocking shows the banner. Unblocking hides it and may show an ad. The other
                // items open the date picker (request 6), the group settings (request 5), or act
                // as a tap on the avatar, which repeats its permission check and opens Gallery for
                // the group picture.
                if (menuItem.getTitle().equals(getString(R.string.block)) || menuItem.getTitle().equals(getString(R.string.unblock))) {
                    if (blocked) {
                        blockLayout.setVisibility(View.INVISIBLE);
                        blocked = false;
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            adCounter = 1;
                            }
                        } else {
                        blockLayout.setVisibility(View.VISIBLE);
                        blocked = true;
                        }
                    } else if (menuItem.getTitle().equals(getString(R.string.add_date_time))) {
                    Intent getDateIntent = new Intent(FakeChatGroup.this, DateActivity.class);
                    startActivityForResult(getDateIntent, 6);
                } else if (menuItem.getTitle().equals(getString(R.string.chat_settings))) {
                    Intent getNameIntent = new Intent(FakeChatGroup.this, GroupChatSetting.class);
                    getNameIntent.putExtra("EnterName", chatName);
                    getNameIntent.putExtra("TblID", tableId);
                    getNameIntent.putExtra("gPic", chatPic);
                    startActivityForResult(getNameIntent, 5);
                } else if (menuItem.getTitle().equals(getString(R.string.set_profile_picture))) {
                    profileImage.performClick();
                    }
                return true;
            }
        }
    }

    /**
     * Stages the like emoji as a resource uri with inputMode 3, then presses the send button. That
     * opens the send/receive menu, so the user still chooses whether the owner or a member sends
     * it.
     */
    class LikeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String packageName = getPackageName();
            pendingMediaUrl = "android.resource://" + packageName + "/" + R.drawable.like_big;
            inputMode = 3;
            sendButton.performClick();
        }
    }

    /**
     * Runs a full trim first when the system reports low memory, then captures the whole window
     * through its decor view.
     */
    class ScreenshotClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            if ((memoryInfo().lowMemory)) {
                onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            }
            takeScreenshot(getWindow().getDecorView());
        }
    }

    /**
     * Appends a fixed character sequence to the input. The text watcher then switches the bar to
     * send mode as for typed text.
     */
    class EmojiClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            messageInput.append("\uD83D\uDE0A");
        }
    }

    /**
     * Swaps the input bar between its resting state and its typing state as the text changes.
     * previousText keeps a copy of the text before each change.
     */
    class InputTextWatcher implements TextWatcher {
        String previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text shows chatHideLayout again. The like button returns unless an image is
            // staged (inputMode 1), which keeps the send button so that image can still be sent.
            if (s.length() == 0) {
                chatHideLayout.setVisibility(View.VISIBLE);
                if (inputMode != 1) {
                    likeButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                // Any text switches to send mode and sets inputMode to 0, so typing replaces a
                // staged image or emoji as the thing to send. The preview and pendingMediaUrl are
                // left in place.
                chatHideLayout.setVisibility(View.GONE);
                likeButton.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                inputMode = 0;
                }
            }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Tapping the chat name opens the same settings screen as the menu item, with the name, table
     * id and picture, under request code 5.
     */
    class ChatSettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent getNameIntent = new Intent(FakeChatGroup.this, GroupChatSetting.class);
            getNameIntent.putExtra("EnterName", chatName);
            getNameIntent.putExtra("TblID", tableId);
            getNameIntent.putExtra("gPic", chatPic);
            startActivityForResult(getNameIntent, 5);
        }
    }

    /**
     * Opens this app's page in the system settings, where storage access can be granted. Request
     * code 7 makes the return re-check the permission and hide the hint once it is granted.
     */
    class PermissionSettingsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String packageName = getPackageName();
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
            startActivityForResult(intent, 7);
        }
    }
    /**
     * When the list's bottom edge moves, scrolls to the item that was last completely visible, so
     * the newest visible message stays in view. A change to only the other edges leaves the scroll
     * as it is.
     */
    class KeepLastItemVisibleListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) chatRecycler.getLayoutManager();
            int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            if (bottom != oldBottom) {
                chatRecycler.scrollToPosition(lastPosition);
            }
        }
    }
}
