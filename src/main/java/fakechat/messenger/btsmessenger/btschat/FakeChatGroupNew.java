/*
 * Runs a group chat screen whose content lives in a local SQLite file, FakeChatDB.db. The
 * ChatTables row for a table id supplies the header name, group picture, status text and colour
 * key, UTbl<id> lists the members, and Tbl<id> holds one row per chat entry. onCreate reads these
 * into the users and chatItems lists, which ChatAdapter renders. Each later send, reply, date,
 * edit or delete writes the table first and then changes chatItems at the matching position. Other
 * screens are started for results, and onActivityResult turns each request code into table writes
 * and list refreshes, sometimes showing a loaded interstitial ad.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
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
import android.os.Handler;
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
import java.io.OutputStream;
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

public class FakeChatGroupNew extends AppCompatActivity {

    private EditText messageInput;
    private RecyclerView chatRecycler;
    private ImageView plusButton, cameraButton, likeButton, pickedImage, sendButton, imageButton,emojiButton, blockButton, galleryButton, micButton;
    private TextView nameText, permissionText;
    /**
     * Status text from column 3 of the ChatTables row. Member rows show the online dot only when
     * it equals "Active now" exactly.
     */
    private String activeStatus;
    private String chatName;
    /**
     * Id of the open chat. It selects the ChatTables row and is appended to the table names, so 4
     * selects Tbl4 and UTbl4. It stays 0 when the activity starts without extras.
     */
    private int tableId;
    private RecyclerView.Adapter adapter;
    private String groupPicUrl;
    private LinearLayout blockLayout, chatHideLayout;
    private ConstraintLayout imgSelectView;
    /**
     * Member index returned by SelectGroupUser. sendReply uses it both as the stored Uid and as
     * the index into users, so it must be below users.size().
     */
    private int selectedUid = 0;
    private InterstitialAd interstitialAd;
    /**
     * Counts send-menu actions since the last ad. The send menu shows a loaded ad once this
     * exceeds 5, and every other place that shows the ad resets it to 1.
     */
    private int adCounter = 1;
    private ImageView optionButton, voiceCallButton, videoCallButton;
    /**
     * Mirrors whether blockLayout is visible. It also decides whether the first block-menu item is
     * retitled to unblock.
     */
    private boolean blockedFlag = false;
    /**
     * Members read from UTbl in query order. A message's stored Uid is used directly as an index
     * here, so the n-th entry must be the member whose rows carry Uid n.
     */
    private List<MsgType> users = new ArrayList<>();
    /**
     * One entry per row of Tbl<id>, in the order the table query returns them. Delete and edit
     * find the database row by moving a rowid cursor to the adapter position, so this one-to-one
     * order must hold.
     */
    private List<MsgType> chatItems = new ArrayList<>();
    /**
     * Colour resource for sent text bubbles and for the tinted like icon. refreshChatTheme sets it
     * from chatColor.
     */
    private int colorRes = R.color.c1;
    /**
     * Options for drawing the like icon: the error drawable is fbthumb, caching is off and the
     * load has high priority.
     */
    private RequestOptions emptyImageOptions = new RequestOptions().error(R.drawable.fbthumb).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).priority(Priority.HIGH);
    /**
     * Chooses what the next send or reply stores. 0 stores the typed text, 1 stores the picked
     * image in pickedUrl and 3 stores the emoji or like in pickedUrl.
     */
    private int inputMode = 0;
    /**
     * URI of the staged image, chosen emoji or like resource. sendMessage and sendReply read it
     * only when inputMode is 1 or 3.
     */
    private String pickedUrl = "";
    /**
     * onCreate replaces this with a copy that has a 50-pixel RoundedCorners transform. The rounded
     * copy is used for the image preview and for image bubbles.
     */
    private RequestOptions roundOptions = new RequestOptions();
    /**
     * Colour key, "c0" to "c15", taken from ChatTables column 5 or from the settings screen
     * result.
     */
    private String chatColor = "c0";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_chat_group_new);

        // Loads the first interstitial up front. AdCloseListener loads the next one whenever an ad
        // closes, so the isLoaded checks elsewhere can succeed again.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdCloseListener());

        chatRecycler = findViewById(R.id.FakeChatRecyclerView);
        messageInput = findViewById(R.id.sendText);
        pickedImage = findViewById(R.id.pickedImg);
        sendButton = findViewById(R.id.sendBtn);
        likeButton = findViewById(R.id.sendLike);
        cameraButton = findViewById(R.id.cameraBtn);
        plusButton = findViewById(R.id.plusBtn);
        nameText = findViewById(R.id.NameTxt);
        imageButton = findViewById(R.id.imageButton);
        emojiButton = findViewById(R.id.sendEmojiBtn);
        blockButton = findViewById(R.id.BlockBtn);
        blockLayout = findViewById(R.id.blocklyout);
        imgSelectView = findViewById(R.id.imgselectview);
        chatHideLayout = findViewById(R.id.chatHideLayout);
        permissionText = findViewById(R.id.permText);
        galleryButton = findViewById(R.id.galleryBtn);
        micButton = findViewById(R.id.micBtn);
        optionButton = findViewById(R.id.button);
        voiceCallButton = findViewById(R.id.voiceCall);
        videoCallButton = findViewById(R.id.videoCall);

        // Requests storage permission right away on Android 6 and later if it is not yet granted.
        // The return value is ignored here; each storage action checks the permission again when
        // tapped.
        checkStoragePermission();
        // transform returns the options to use, so the result is assigned back to the field.
        roundOptions = roundOptions.transform(new RoundedCorners(50));
        chatRecycler.addOnLayoutChangeListener(new LayoutChangeListener());
        permissionText.setOnClickListener(new PermissionClickListener());
        nameText.setOnClickListener(new SettingsClickListener());
        messageInput.addTextChangedListener(new InputWatcher());
        messageInput.setOnClickListener(new InputClickListener());
        // The plus button inserts an emoji character into the field rather than opening a menu.
        plusButton.setOnClickListener(new EmojiClickListener());
        cameraButton.setOnClickListener(new ScreenshotClickListener());
        likeButton.setOnClickListener(new LikeClickListener());

        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items in this popup are matched by title text, so the string resources decide
                // which branch runs.
                PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.block_menu, popup.getMenu());

                // Item 0 is the block/unblock entry. Its title switches to unblock while blocked,
                // and the listener accepts either title.
                if (blockedFlag) {
                    popup.getMenu().getItem(0).setTitle(getString(R.string.unblock));
                }

                popup.setOnMenuItemClickListener(new BlockMenuItemListener());
                popup.show();
            }

            class BlockMenuItemListener implements PopupMenu.OnMenuItemClickListener {
                @SuppressLint("WrongConstant")
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getTitle().equals(getString(R.string.block)) || item.getTitle().equals(getString(R.string.unblock))) {

                        // Unblocking hides the banner and shows a loaded ad. Blocking only shows
                        // the banner.
                        if (blockedFlag == true) {
                            blockLayout.setVisibility(View.INVISIBLE);
                            blockedFlag = false;
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                adCounter = 1;
                            }
                        } else {
                            blockLayout.setVisibility(View.VISIBLE);
                            blockedFlag = true;
                        }

                    } else if (item.getTitle().equals(getString(R.string.add_date_time))) {
                        // Request 6: DateActivity returns a date string, which onActivityResult
                        // stores as a type 5 row.
                        Intent addDateTimeIntent = new Intent(FakeChatGroupNew.this, DateActivity.class);
                        startActivityForResult(addDateTimeIntent, 6);
                    } else if (item.getTitle().equals(getString(R.string.chat_settings))) {
                        // Request 5 carries the same extras as SettingsClickListener. The result
                        // updates the name, status, colour and members.
                        Intent setActIntent = new Intent(FakeChatGroupNew.this, GroupChatSetting.class);
                        setActIntent.putExtra("EnterName", chatName);
                        setActIntent.putExtra("TblID", tableId);
                        setActIntent.putExtra("gPic", groupPicUrl);
                        startActivityForResult(setActIntent, 5);
                    } else if (item.getTitle().equals(getString(R.string.set_profile_picture))) {
                        // Reuses the image button's handler, which opens Gallery with request 3 to
                        // replace the group picture.
                        imageButton.performClick();
                    }
                    return true;
                }
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When permission is missing, checkStoragePermission shows the system prompt and
                // returns false. That first tap opens nothing, so the user has to tap again after
                // granting.
                if (checkStoragePermission()) {
                    // Request 3: the chosen picture becomes the group picture through
                    // updateGroupPic.
                    Intent gallIntent = new Intent(FakeChatGroupNew.this, Gallery.class);
                    startActivityForResult(gallIntent, 3);
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {
                    // Request 4: the chosen picture is previewed and attached to the next send or
                    // reply.
                    Intent gallIntent = new Intent(FakeChatGroupNew.this, Gallery.class);
                    startActivityForResult(gallIntent, 4);
                }
            }
        });

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request 8: AddEmojis returns an emoji URI, which stages it with inputMode 3.
                Intent emojIntent = new Intent(FakeChatGroupNew.this, AddEmojis.class);
                startActivityForResult(emojIntent, 8);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button never stores anything directly. It offers Send, which stores an
                // outgoing row, or Receive, which first asks SelectGroupUser which member wrote
                // the entry.
                PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.send_receive_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new SendMenuItemListener());
                popup.show();
            }

            class SendMenuItemListener implements PopupMenu.OnMenuItemClickListener {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getTitle().equals(getString(R.string.send))) {
                        sendMessage();
                    } else if (item.getTitle().equals(getString(R.string.receive))) {
                        // Request 10: the reply is written in onActivityResult once the member
                        // index comes back. It uses whatever inputMode and content were pending at
                        // that moment.
                        Intent recIntent = new Intent(FakeChatGroupNew.this, SelectGroupUser.class);
                        recIntent.putExtra("TblID",tableId);
                        startActivityForResult(recIntent, 10);
                    }

                    // Ad pacing: starting from 1, five actions raise the counter to 6, so the
                    // sixth action shows a loaded ad and resets the counter to 1. While no ad is
                    // loaded the counter keeps rising, so the first action after loading shows
                    // one.
                    if (interstitialAd.isLoaded()) {
                        if (adCounter > 5) {
                            interstitialAd.show();
                            adCounter = 1;
                        } else {
                            adCounter++;
                        }
                    } else {
                        adCounter++;
                    }
                    return true;
                }
            }
        });

        chatRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        chatRecycler.setLayoutManager(linearLayoutManager);

        // Without extras nothing is read and tableId stays 0, so the list starts empty.
        if( getIntent().getExtras() != null ) {

            // Falls back to table 1 when the extras lack TableId.
            tableId = getIntent().getIntExtra("TableId", 1);

            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
            // Columns are read by index: 0 is the name, 2 the group picture, 3 the status text and
            // 5 the colour key. The moveToFirst result is not checked, so the row for tableId must
            // exist.
            Cursor cursor = db.rawQuery("Select * from ChatTables where TableID = ?", new String[]{String.valueOf(tableId)});

            cursor.moveToFirst();
            chatName = cursor.getString(0);
            groupPicUrl = (cursor.getString(2));
            activeStatus =  (cursor.getString(3));
            chatColor =  (cursor.getString(5));

            cursor.close();
            db.close();

            // Runs after chatColor is read so colorRes is ready before any bubble is bound.
            refreshChatTheme();

            Glide.with(this).load(groupPicUrl).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(imageButton);
            nameText.setText(chatName);

            // Members are loaded before messages because member rows look up their name and
            // picture by Uid in users.
            loadUsers();
            loadMessages();

        }

        // The adapter is created after loading, so its first layout already holds every entry. The
        // scroll then opens the list at the newest entry.
        adapter = new ChatAdapter();
        chatRecycler.setAdapter(adapter);
        chatRecycler.scrollToPosition((chatItems.size() - 1));

    }

    /**
     * Keeps the list anchored when its bottom edge moves, such as when the soft keyboard opens or
     * closes. It records the last fully visible position and scrolls back to it only when bottom
     * changed, so plain redraws leave the scroll alone.
     */
    class LayoutChangeListener implements View.OnLayoutChangeListener{
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            Integer lastPosition = null;
            if (chatRecycler.getLayoutManager() != null){
                lastPosition = ((LinearLayoutManager)chatRecycler.getLayoutManager())
                        .findLastCompletelyVisibleItemPosition();
            }
            if (bottom != oldBottom) {
                chatRecycler.scrollToPosition(lastPosition);
            }

        }
    }

    /**
     * Opens this app's page in system settings so storage permission can be granted by hand.
     * Request 7 rechecks the permission on return and hides this banner once it is granted.
     */
    class PermissionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final String packageName = getPackageName();

            Intent permIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + packageName));
            startActivityForResult(permIntent,7);
        }
    }

    /**
     * Tapping the header name opens GroupChatSetting with the current name, table id and picture.
     * This is the same request 5 as the block menu's settings item.
     */
    class SettingsClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent setActIntent = new Intent(FakeChatGroupNew.this, GroupChatSetting.class);
            setActIntent.putExtra("EnterName", chatName);
            setActIntent.putExtra("TblID", tableId);
            setActIntent.putExtra("gPic", groupPicUrl);

            startActivityForResult(setActIntent, 5);
        }
    }

    /**
     * Swaps the input controls as the field changes between empty and non-empty.
     */
    class InputWatcher implements TextWatcher{

        String previousText;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            previousText = charSequence.toString();
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // An empty field brings back the extra buttons and the short hint. The like button
            // returns unless an image is staged (mode 1); then send stays visible so the image can
            // still go out.
            if(charSequence.length() == 0){
                chatHideLayout.setVisibility(View.VISIBLE);
                messageInput.setHint("Aa");
                plusButton.setImageResource(R.drawable.ic_new_more);
                if(inputMode!=1) {
                    likeButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.INVISIBLE);
                }
            }else{
                // Any text hides the extras, shows send and sets inputMode to 0. The next send or
                // reply therefore stores the typed text instead of pickedUrl.
                chatHideLayout.setVisibility(View.GONE);
                likeButton.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                plusButton.setImageResource(R.drawable.ic_new_more_back);
                inputMode = 0;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Tapping an empty field expands it: the extra buttons hide and the hint changes. After 3000
     * ms they come back if the field is still empty.
     */
    class InputClickListener implements View.OnClickListener{
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            if (messageInput.getText().toString().equals("")){
                messageInput.setHint("Type a message...");
                chatHideLayout.setVisibility(View.GONE);
                plusButton.setImageResource(R.drawable.ic_new_more_back);
                // A Handler built on the UI thread posts the reset back to that same thread, so it
                // may touch views.
                new Handler().postDelayed(new HintResetRunnable(), 3000);
            }
        }

        class HintResetRunnable implements Runnable{
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                // Emptiness is checked again because the user may have typed during the delay. If
                // text is present, InputWatcher has already set the layout.
                if (messageInput.getText().toString().equals("")) {
                    messageInput.setHint("Aa");
                    chatHideLayout.setVisibility(View.VISIBLE);
                    plusButton.setImageResource(R.drawable.ic_new_more);
                }
            }
        }
    }

    class EmojiClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Appends a fixed emoji character. InputWatcher then sees non-empty text and shows the
            // send button.
            messageInput.append("\uD83D\uDE0A");
        }
    }

    class ScreenshotClickListener implements View.OnClickListener{
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View view) {
            // When the system reports low memory, a full trim runs before the full-window bitmap
            // is allocated.
            if (readMemoryInfo().lowMemory) {
                onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            }
            takeScreenshot(getWindow().getDecorView());
        }
    }

    class LikeClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            final String appPackageName = getPackageName();

            // the like is sent as an emoji message pointing at a bundled resource
            pickedUrl = "android.resource://" + appPackageName + "/" + R.drawable.like_big;
            // Mode 3 makes the send path store pickedUrl as an emoji row. bindHolder recognises
            // the like by comparing the stored URI with this same string.
            inputMode = 3;
            // performClick opens the Send/Receive popup. The like is stored as an outgoing type 6
            // row, or as a type 7 member row after a member is chosen.
            sendButton.performClick();
        }
    }

    /**
     * Loads a fresh ad after each one closes, since a shown interstitial cannot be shown again.
     */
    class AdCloseListener extends AdListener{
        @Override
        public void onAdClosed() {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Fills users and chatItems from the two tables of this chat. Both lists are only appended to,
     * so callers that reload clear them first.
     */
    private void loadMessages() {
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
        // Tbl columns: Uid is -1 for outgoing rows and a member index otherwise, SendMsgs holds
        // text, a URI or a date string, and MsgType holds the entry code.
        db.execSQL("CREATE TABLE IF NOT EXISTS Tbl"+tableId+"(Uid INT,SendMsgs String,MsgType INT);");
        // UTbl: Uid auto-increments, and Uname and PicUri are read as columns 1 and 2. Creating
        // the table here lets a new chat's first read succeed.
        db.execSQL("CREATE TABLE IF NOT EXISTS UTbl"+tableId+"(Uid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Uname String," +
                "PicUri String," +
                "isDel INT,unique(Uid));");
        Cursor userCursor = db.rawQuery("Select * from UTbl"+tableId,null);
        userCursor.moveToFirst();
        while (!userCursor.isAfterLast()){
            users.add(new ChatUser(userCursor.getString(1), userCursor.getString(2)));
            userCursor.moveToNext();
        }
        userCursor.close();

        Cursor msgCursor = db.rawQuery("Select * from Tbl"+tableId,null);
        msgCursor.moveToFirst();
        while (!msgCursor.isAfterLast()){
            // Outgoing codes are 1 for text, 3 for an image, 5 for a date and 6 for an emoji. Rows
            // with any other code add no entry.
            if(msgCursor.getInt(0)==-1){
                if(msgCursor.getInt(2)==1) {
                    chatItems.add(new TextMessage(msgCursor.getString(1)));
                }else if(msgCursor.getInt(2)==3) {
                    chatItems.add(new ImageMessage(msgCursor.getString(1)));
                }else if(msgCursor.getInt(2)==5) {
                    chatItems.add(new DateMessage(msgCursor.getString(1)));
                }else if(msgCursor.getInt(2)==6) {
                    chatItems.add(new EmojiMessage(msgCursor.getString(1)));
                }
            }else if(msgCursor.getInt(0)>-1){
                // The stored Uid must be a valid index into users.
                ChatUser someUser = (ChatUser) users.get(msgCursor.getInt(0));
                if(msgCursor.getInt(2)==2) {
                    chatItems.add(new UserTextMessage(msgCursor.getInt(0)
                            ,msgCursor.getString(1)
                            ,someUser.getName()
                            ,someUser.getPicUri()));
                }else if(msgCursor.getInt(2)==4) {
                    chatItems.add(new UserImageMessage(msgCursor.getInt(0)
                            ,msgCursor.getString(1)
                            ,someUser.getName()
                            ,someUser.getPicUri()));
                }else if(msgCursor.getInt(2)==7) {
                    chatItems.add(new UserEmojiMessage(msgCursor.getInt(0)
                            ,msgCursor.getString(1)
                            ,someUser.getName()
                            ,someUser.getPicUri()));
                }
            }
            msgCursor.moveToNext();
        }
        msgCursor.close();
        db.close();
    }

    /**
     * Rebuilds users from UTbl. It clears the list first, so it can be called repeatedly without
     * duplicating members.
     */
    private void loadUsers() {
        users.clear();
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS UTbl"+tableId+"(Uid INTEGER PRIMARY KEY AUTOINCREMENT," +
                "Uname String," +
                "PicUri String," +
                "isDel INT,unique(Uid));");
        Cursor userCursor = db.rawQuery("Select * from UTbl"+tableId,null);
        userCursor.moveToFirst();
        while (!userCursor.isAfterLast()){
            users.add(new ChatUser(userCursor.getString(1), userCursor.getString(2)));
            userCursor.moveToNext();
        }
        userCursor.close();
        db.close();
    }

    /**
     * Rereads the group picture from column 2 of the ChatTables row and redraws the header avatar.
     * If several rows match, the last one's value wins. With caching off, a changed file behind
     * the same URI is loaded fresh.
     */
    private void reloadGroupPic() {
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
        Cursor chatCursor = db.rawQuery("Select * from ChatTables where TableID="+tableId, null);
        chatCursor.moveToFirst();
        while (!chatCursor.isAfterLast()) {
            groupPicUrl = chatCursor.getString(2);
            chatCursor.moveToNext();
        }
        chatCursor.close();
        db.close();

        Glide.with(this).load(groupPicUrl).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(imageButton);
    }

    /**
     * Shows the new group picture, stores it in ChatTables column MsgPic, then rebinds every row.
     */
    private void updateGroupPic(String galStr) {
        Glide.with(this).load(galStr).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(imageButton);

        groupPicUrl = galStr;
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
        ContentValues cv = new ContentValues();
        cv.put("MsgPic",groupPicUrl);
        db.update("ChatTables", cv, "TableID=" + tableId, null);
        db.close();
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("WrongConstant")
    private void showPickedImage(String galStr) {
        pickedUrl = galStr;
        imgSelectView.setVisibility(View.VISIBLE);
        Glide.with(this).load(pickedUrl).apply(roundOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(pickedImage);
        inputMode = 1;
        likeButton.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * The public (View) signature is the form Android requires for a layout onClick handler.
     */
    public void bkBtn(View view){
        finish();
    }

    @SuppressLint("WrongConstant")
    private void sendMessage() {

        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);

        // Mode 0 inserts through ContentValues. Modes 1 and 3 build SQL text with the URI quoted
        // by sqlEscapeString.
        if(inputMode==0) {
            ContentValues cv = new ContentValues();
            cv.put("Uid",-1);
            cv.put("SendMsgs", messageInput.getText().toString());
            cv.put("MsgType", 1);
            db.insert("Tbl"+tableId,null,cv);
            chatItems.add(new TextMessage(messageInput.getText().toString()));
        }else if (inputMode==1) {
            db.execSQL("INSERT INTO Tbl"+tableId+" (Uid, SendMsgs, MsgType) VALUES(-1," + DatabaseUtils.sqlEscapeString(pickedUrl) + ",3);");
            chatItems.add(new ImageMessage(pickedUrl));
        }else if (inputMode==3) {
            db.execSQL("INSERT INTO Tbl"+tableId+" (Uid, SendMsgs, MsgType) VALUES(-1," + DatabaseUtils.sqlEscapeString(pickedUrl) + ",6);");
            chatItems.add(new EmojiMessage(pickedUrl));
        }
        db.close();

        // The previous last item is rebound too, because its bubble shape depends on the new
        // neighbour below it. For example, with 5 items the new one is at 4 and item 3 is redrawn.
        adapter.notifyItemInserted(chatItems.size() - 1);
        adapter.notifyItemChanged(chatItems.size() - 2);
        chatRecycler.scrollToPosition((chatItems.size() - 1));
        // Clearing the field fires InputWatcher. The mode, preview and button states are then
        // reset for the next entry.
        messageInput.setText("");
        inputMode = 0;
        imgSelectView.setVisibility(View.GONE);
        likeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("WrongConstant")
    private void sendReply() {

        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
        ChatUser someUser = (ChatUser) users.get(selectedUid);

        if(inputMode==0) {
            db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, SendMsgs, MsgType) VALUES(" + (selectedUid) + "," + DatabaseUtils.sqlEscapeString(messageInput.getText().toString()) + ",2);");
            chatItems.add(new UserTextMessage(selectedUid
                    ,messageInput.getText().toString()
                    ,someUser.getName()
                    ,someUser.getPicUri()));
        }else if(inputMode==1) {
            db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, SendMsgs, MsgType) VALUES(" + (selectedUid) + "," + DatabaseUtils.sqlEscapeString(pickedUrl) + ",4);");
            chatItems.add(new UserImageMessage(selectedUid
                    ,pickedUrl
                    ,someUser.getName()
                    ,someUser.getPicUri()));
        }else if(inputMode==3) {
            db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, SendMsgs, MsgType) VALUES(" + (selectedUid) + "," + DatabaseUtils.sqlEscapeString(pickedUrl) + ",7);");
            chatItems.add(new UserEmojiMessage(selectedUid
                    ,pickedUrl
                    ,someUser.getName()
                    ,someUser.getPicUri()));
        }
        db.close();

        adapter.notifyItemInserted(chatItems.size() - 1);
        adapter.notifyItemChanged(chatItems.size() - 2);
        chatRecycler.scrollToPosition((chatItems.size() - 1));
        messageInput.setText("");
        inputMode = 0;
        imgSelectView.setVisibility(View.GONE);
        likeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("WrongConstant")
    private Boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            int res = checkSelfPermission(permission);
            if (res == PackageManager.PERMISSION_GRANTED){
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
                return false;
            }
        }
    }

    private void takeScreenshot(View view) {
        if(checkStoragePermission()) {
            // The root view's drawing cache covers the whole window, including the header and
            // input bar.
            View v1 = view.getRootView();
            v1.setDrawingCacheEnabled(true);
            // The cached bitmap is copied before the cache is disabled, because disabling it
            // releases the cache.
            Bitmap bmp = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            // Saves under FakeChatScreenShots on primary external storage. mkdirs does nothing if
            // the folder already exists.
            String path = Environment.getExternalStorageDirectory().toString();
            OutputStream fOut = null;

            File file = new File(path + "/FakeChatScreenShots");
            file.mkdirs();


            Calendar cal = Calendar.getInstance();
            // One is added to the month because Calendar months start at 0. Fields are not
            // zero-padded, so hour 9, minute 5, second 7 ends the name with _9_5_7.
            String timeDate = cal.get(Calendar.YEAR) + "_" + (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DATE) + "_" + cal.get(Calendar.HOUR_OF_DAY) + "_" + cal.get(Calendar.MINUTE) + "_" + cal.get(Calendar.SECOND);

            String fileName = "ScreenShot_" +
                    timeDate + ".jpg";
            file = new File(file, fileName);

            // Names have one-second resolution. A second capture in the same second finds the
            // file, skips writing and opens no preview.
            if (!file.exists()) {
                try {
                    try {
                        fOut = new FileOutputStream(file);

                        // Compresses the bitmap to JPEG at quality 90.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                        fOut.flush();
                        fOut.close();
                        // The scan broadcast makes gallery apps list the new file; older versions
                        // send the media-mounted broadcast instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(Uri.fromFile(file));
                            sendBroadcast(mediaScanIntent);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(file.getPath())));
                        }

                        // The preview screen opens only after a successful write and receives the
                        // absolute file path.
                        Intent screenShotIntent = new Intent(FakeChatGroupNew.this, ScreenShot.class);
                        screenShotIntent.putExtra("SSLink", file.getAbsolutePath());
                        startActivity(screenShotIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(FakeChatGroupNew.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    } finally {
                        if (fOut != null) fOut.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A loaded ad is shown after each capture attempt that had permission, whether or not
            // the file was written.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void pickedImgcancel(View view){
        inputMode = 0;
        imgSelectView.setVisibility(View.GONE);
        likeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Request 9: returning with result 9 shows a loaded ad. The call screen gets the group picture
     * and name.
     */
    public void voiceCall(View view){
        Intent intent = new Intent(this, VoiceCall.class);
        intent.putExtra("bgImg", groupPicUrl);
        intent.putExtra("name", chatName);
        startActivityForResult(intent,9);
    }

    /**
     * Shares request 9 with voiceCall but passes no extras.
     */
    public void onVideoCall(View view){
        Intent intent = new Intent(this, VideoCall.class);
        startActivityForResult(intent,9);
    }

    /**
     * Keys are shifted by one: "cN" maps to R.color.c(N+1), so "c0" gives c1 and "c15" gives c16.
     * An unknown key leaves colorRes unchanged.
     */
    private void refreshChatTheme(){
        switch(chatColor){
            case "c0":
                colorRes = R.color.c1;
                break;
            case "c1":
                colorRes = R.color.c2;
                break;
            case "c2":
                colorRes = R.color.c3;
                break;
            case "c3":
                colorRes = R.color.c4;
                break;
            case "c4":
                colorRes = R.color.c5;
                break;
            case "c5":
                colorRes = R.color.c6;
                break;
            case "c6":
                colorRes = R.color.c7;
                break;
            case "c7":
                colorRes = R.color.c8;
                break;
            case "c8":
                colorRes = R.color.c9;
                break;
            case "c9":
                colorRes = R.color.c10;
                break;
            case "c10":
                colorRes = R.color.c11;
                break;
            case "c11":
                colorRes = R.color.c12;
                break;
            case "c12":
                colorRes = R.color.c13;
                break;
            case "c13":
                colorRes = R.color.c14;
                break;
            case "c14":
                colorRes = R.color.c15;
                break;
            case "c15":
                colorRes = R.color.c16;
                break;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A gallery pick for the group picture replaces it and saves it to ChatTables.
        if(requestCode==3 && resultCode==3){

            String galStr = data.getStringExtra("GalleryPic");
            updateGroupPic(galStr);
        }

        // A gallery pick for a message is staged for sending.
        if(requestCode==4 && resultCode==3){

            String galStr = data.getStringExtra("GalleryPic");
            showPickedImage(galStr);
        }

        // Settings were saved. The extras carry the new status, name and colour key, plus change
        // flags.
        if(requestCode==5 && resultCode==5){
            activeStatus = data.getStringExtra("Activeago");
            String getName = data.getStringExtra("GetName");
            chatColor = data.getStringExtra("selectedClr");
            // nudata, ggpic and usrdata are 1 when members were added, the group picture changed,
            // or a member was edited.
            int newUser = data.getIntExtra("nudata", 0);
            int newPic = data.getIntExtra("ggpic", 0);
            int newUsername = data.getIntExtra("usrdata", 0);

            refreshChatTheme();
            if(newPic==1){
                reloadGroupPic();
            }
            // Member edits rebuild messages as well, because member items hold copies of the name
            // and picture.
            if(newUsername==1){
                users.clear();
                chatItems.clear();
                loadUsers();
                loadMessages();
                adapter.notifyDataSetChanged();
            }
            if(newUser==1){
                loadUsers();
            }
            // Members are read once more whatever the flags are, so users is fresh before the
            // table update.
            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
            users.clear();
            Cursor userCursor = db.rawQuery("Select * from UTbl"+tableId,null);
            userCursor.moveToFirst();
            while (!userCursor.isAfterLast()){
                users.add(new ChatUser(userCursor.getString(1), userCursor.getString(2)));
                userCursor.moveToNext();
            }
            userCursor.close();

            ContentValues cv = new ContentValues();
            cv.put("MsgName",getName);
            cv.put("ActiveAgo",(activeStatus));
            // "c0" is not written, so choosing it leaves the stored key as it was while this
            // screen uses c0 until reopened.
            if(!chatColor.equals("c0")) {
                cv.put("ChatColor",(chatColor));
            }
            // Saves the name, status and colour to the ChatTables row, then refreshes the header
            // and every row.
            db.update("ChatTables", cv, "TableID=" + tableId, null);
            db.close();
            chatName = getName;
            nameText.setText(chatName);
            adapter.notifyDataSetChanged();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            }
        }

        // Result 55 reports member or picture changes with no name, status or colour update.
        if(requestCode==5 && resultCode==55){
            int newUser = data.getIntExtra("nudata", 0);
            int newPic = data.getIntExtra("ggpic", 0);
            int newUsername = data.getIntExtra("usrdata", 0);

            if(newPic==1){
                reloadGroupPic();
            }
            if(newUsername==1){
                users.clear();
                chatItems.clear();
                loadUsers();
                loadMessages();
                adapter.notifyDataSetChanged();
            }
            if(newUser==1){
                loadUsers();
            }
        }

        // The date separator is stored as an outgoing row with code 5, then appended like a sent
        // message.
        if(requestCode==6 && resultCode==6){
            String getDate = data.getStringExtra("GetDate");

            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
            ContentValues cv = new ContentValues();
            cv.put("Uid", -1);
            cv.put("SendMsgs", getDate);
            cv.put("MsgType", 5);
            db.insert("Tbl"+tableId,null,cv);
            db.close();

            chatItems.add(new DateMessage(getDate));
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            }
            // Rebinds the previous last item for its new neighbour and scrolls to the end, as
            // sendMessage does.
            adapter.notifyItemInserted(chatItems.size() - 1);
            adapter.notifyItemChanged(chatItems.size() - 2);
            chatRecycler.scrollToPosition((chatItems.size() - 1));
        }

        // Runs for any result code. On Android 9 and later the permission is rechecked and the
        // banner hidden if granted; below 9 the banner stays as it was.
        if (requestCode == 7) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String permissionR = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                int res = checkSelfPermission(permissionR);
                if (res == PackageManager.PERMISSION_GRANTED){
                    permissionText.setVisibility(View.GONE);
                }
            }
        }

        // Stages the chosen emoji as a mode 3 entry with a preview and a visible send button.
        if(requestCode==8 && resultCode==8){
            String emojiUrl = data.getStringExtra("EmojiUrl");
            pickedUrl = emojiUrl;
            imgSelectView.setVisibility(View.VISIBLE);
            Glide.with(this).load(emojiUrl).into(pickedImage);
            inputMode = 3;
            likeButton.setVisibility(View.INVISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        }

        if(requestCode==9 && resultCode==9){
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            }
        }

        // A member was chosen for Receive. The staged content is stored under that member.
        if(requestCode==10 && resultCode==10){
            selectedUid = data.getIntExtra("Uid", 0);
            sendReply();
        }

        // EditMsg returns the new text in "Uname" and the adapter position in "iD".
        if(requestCode==11 && resultCode==11){
            String eMsg = data.getStringExtra("Uname");
            int iD =  data.getIntExtra("iD", 0);

            editMessage(eMsg, iD);

            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            }
        }
    }

    /**
     * Renders chatItems with seven layouts. Each bind attaches a popup for edit or delete and sets
     * bubble shape, avatar and sender name from the neighbouring entries.
     */
    class ChatAdapter extends RecyclerView.Adapter{

        /**
         * Removes only from the list, ignoring positions at or beyond its size. Callers delete the
         * table row first.
         */
        void removeItem(int removeItemAt) {
            if (chatItems.size() > removeItemAt) {
                chatItems.remove(removeItemAt);
                notifyItemRemoved(removeItemAt);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // getListItemType picks the layout, TYPE_A to TYPE_G.
            return chatItems.get(position).getListItemType();
        }

        /**
         * getMsgType values are compared between neighbours in bindHolder to decide grouping.
         */
        public int getMsgTypeAt(int position) {
            return chatItems.get(position).getMsgType();
        }

        /**
         * Used to tell whether neighbouring member entries come from the same sender.
         */
        public int getUidAt(int position) {
            return chatItems.get(position).getthisUid();
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ChatViewHolder chatViewHolder = (ChatViewHolder) holder;
            bindHolder(chatViewHolder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public ChatViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view;
            ChatViewHolder chatViewHolder;
            switch (viewType) {
                case MsgType.TYPE_A:
                    view = inflater.inflate(R.layout.group_chat_list_send, parent, false);
                    chatViewHolder = new ChatViewHolder(view,viewType);
                    break;

                case MsgType.TYPE_B:
                    view = inflater.inflate(R.layout.group_chat_list_recieved, parent, false);
                    chatViewHolder = new ChatViewHolder(view,viewType);
                    break;

                case MsgType.TYPE_C:
                    view = inflater.inflate(R.layout.group_chat_list_pic_send_new, parent, false);
                    chatViewHolder = new ChatViewHolder(view,viewType);
                    break;

                case MsgType.TYPE_D:
                    view = inflater.inflate(R.layout.group_chat_list_pic_rec_new, parent, false);
                    chatViewHolder = new ChatViewHolder(view,viewType);
                    break;

                case MsgType.TYPE_E:
                    view = inflater.inflate(R.layout.chat_list_date, parent, false);
                    chatViewHolder = new ChatViewHolder(view,viewType);
                    break;

                case MsgType.TYPE_F:
                    view = inflater.inflate(R.layout.group_chat_list_emoji_send, parent, false);
                    chatViewHolder = new ChatViewHolder(view,viewType);
                    break;

                case MsgType.TYPE_G:
                    view = inflater.inflate(R.layout.group_chat_list_emoji_rec, parent, false);
                    chatViewHolder = new ChatViewHolder(view,viewType);
                    break;

                default:
                    view = inflater.inflate(R.layout.group_chat_list_send, parent, false);
                    chatViewHolder = new ChatViewHolder(view,viewType);
                    break;
            }

            return chatViewHolder;
        }

        @SuppressLint({"NewApi", "WrongConstant"})
        public void bindHolder(@NonNull ChatViewHolder holder, int position) {

            // Neighbour types default to 0 at the ends of the list, so the first and last entries
            // group only on the side that has a neighbour.
            int mainMsg = getMsgTypeAt(position);
            int upMsg = 0;
            if(position>0){
                upMsg = getMsgTypeAt(position - 1);
            }
            int downMsg = 0;
            if(position<chatItems.size()-1){
                downMsg = getMsgTypeAt(position + 1);
            }
            int myMsgType = getItemViewType(position);

            switch (myMsgType) {

                case MsgType.TYPE_A:
                    // TYPE_A is a sent text.
                    final TextMessage textMsg = (TextMessage) chatItems.get(position);
                    holder.messageText.setText(textMsg.getText());
                    // The listener is set on every bind because holders are recycled across
                    // positions.
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, holder.messageText);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.edit_delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new EditDeleteMenuItemListener());
                            popup.show();
                        }

                        class EditDeleteMenuItemListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.edit))) {
                                    Intent gmessIntent = new Intent(FakeChatGroupNew.this, EditMsg.class);
                                    gmessIntent.putExtra("EnterName", textMsg.getText());
                                    // The position is read when the item is clicked, not captured
                                    // at bind time, so it stays correct after earlier inserts or
                                    // removals.
                                    gmessIntent.putExtra("iD", holder.getAdapterPosition());
                                    startActivityForResult(gmessIntent, 11);
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    // Deletes by walking rowid values in query order to the same
                                    // index as the list entry, deleting that row, then removing
                                    // the item. This relies on list order matching table order.
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowID = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl"+tableId, "rowid=?", new String[]{rowID});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());

                                }
                                return true;
                            }
                        }
                    });

                    // Shape follows same-type neighbours. Middle of a run gets the plain shape;
                    // first of a run gets double_up with 30 px top padding; last gets double_down;
                    // a lone entry gets single with padding. For example, sent texts at 4, 5 and 6
                    // become up, plain, down.
                    if(mainMsg==upMsg || mainMsg==downMsg){
                        if(mainMsg==upMsg && mainMsg==downMsg){
                            holder.messageText.setBackgroundResource(R.drawable.text_bg_shape);
                            holder.rowView.setPadding(0, 0, 0, 0);
                        } else if(mainMsg!=upMsg){
                            holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_up);
                            holder.rowView.setPadding(0, 30, 0, 0);
                        }else{
                            holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_down);
                            holder.rowView.setPadding(0, 0, 0, 0);
                        }
                    }else{
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_single);
                        holder.rowView.setPadding(0, 30, 0, 0);
                    }

                    // The bubble is filled with the chat colour only when its background is a
                    // GradientDrawable.
                    if (holder.messageText.getBackground() instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) holder.messageText.getBackground();
                        gradientDrawable.setColor(ContextCompat.getColor(FakeChatGroupNew.this, colorRes));  //background color
                    }
                    break;

                case MsgType.TYPE_B:
                    // TYPE_B is a member text. Grouping needs the same entry type and the same
                    // sender Uid; sender Uids default to -1 at the list ends.
                    final UserTextMessage userMsg = (UserTextMessage) chatItems.get(position);
                    holder.messageText.setText(userMsg.getText());
                    int checkUid = userMsg.getUid();
                    int checkUpUid = -1;
                    int checkDowUid = -1;
                    if(position>0){
                        checkUpUid = getUidAt(position - 1);
                    }
                    if(position<chatItems.size()-1){
                        checkDowUid = getUidAt(position + 1);
                    }

                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, holder.messageText);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.edit_delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new EditDeleteMenuItemListener());
                            popup.show();
                        }

                        class EditDeleteMenuItemListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.edit))) {
                                    Intent gmessIntent = new Intent(FakeChatGroupNew.this, EditMsg.class);
                                    gmessIntent.putExtra("EnterName", userMsg.getText());
                                    gmessIntent.putExtra("iD", holder.getAdapterPosition());
                                    startActivityForResult(gmessIntent, 11);
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowID = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl"+tableId, "rowid=?", new String[]{rowID});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());

                                }
                                return true;
                            }
                        }
                    });

                    // Groups with a neighbour only when that neighbour has the same type and the
                    // same sender.
                    if((mainMsg==upMsg && checkUid==checkUpUid) || (mainMsg==downMsg && checkUid==checkDowUid)){
                        // Inside a group the shape depends on Uid alone. Middle entries show no
                        // name and no avatar; the first shows the name; the last shows the avatar
                        // and online dot.
                        if(checkUid==checkUpUid && checkUid==checkDowUid){
                            holder.messageText.setBackground(getResources().getDrawable(R.drawable.text_bg_shape_rec));
                            holder.senderName.setVisibility(View.GONE);
                            holder.avatar.setImageDrawable(null);
                            holder.onlineDot.setVisibility(View.GONE);
                        } else if(checkUid!=checkUpUid){
                            holder.messageText.setBackground(getResources().getDrawable(R.drawable.text_bg_shape_double_up_rec));
                            holder.senderName.setVisibility(View.VISIBLE);
                            holder.senderName.setText(userMsg.getUserName());
                            holder.avatar.setImageDrawable(null);
                            holder.onlineDot.setVisibility(View.GONE);
                        }else{
                            holder.messageText.setBackground(getResources().getDrawable(R.drawable.text_bg_shape_double_down_rec));
                            Glide.with(FakeChatGroupNew.this).load(userMsg.getUserPic()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.avatar);
                            holder.senderName.setVisibility(View.GONE);
                            // The dot mirrors the chat-wide status text, not a per-member state.
                            if(activeStatus.equals("Active now")) {
                                holder.onlineDot.setVisibility(View.VISIBLE);
                            }else{
                                holder.onlineDot.setVisibility(View.GONE);
                            }
                        }

                    }else{
                        // A lone member entry shows both the name and the avatar.
                        holder.messageText.setBackground(getResources().getDrawable(R.drawable.text_bg_shape_single_rec));
                        Glide.with(FakeChatGroupNew.this).load(userMsg.getUserPic()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.avatar);
                        holder.senderName.setVisibility(View.VISIBLE);
                        holder.senderName.setText(userMsg.getUserName());
                        if(activeStatus.equals("Active now")) {
                            holder.onlineDot.setVisibility(View.VISIBLE);
                        }else{
                            holder.onlineDot.setVisibility(View.GONE);
                        }
                    }

                    break;

                case MsgType.TYPE_C:
                    // TYPE_C is a sent image. Only top padding depends on neighbours: 0 inside a
                    // run, 30 px at its start or when alone.
                    final ImageMessage imMsg = (ImageMessage) chatItems.get(position);
                    Glide.with(FakeChatGroupNew.this).load(imMsg.getImageUri()).apply(roundOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.pictureView);

                    holder.pictureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, holder.pictureView);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new DeleteMenuItemListener());
                            popup.show();
                        }

                        class DeleteMenuItemListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowID = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl"+tableId, "rowid=?", new String[]{rowID});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                }

                                return true;
                            }
                        }
                    });

                    if(mainMsg==upMsg || mainMsg==downMsg){
                        holder.rowView.setPadding(0, 0, 0, 0);
                    } else {
                        holder.rowView.setPadding(0, 30, 0, 0);
                    }
                    break;

                case MsgType.TYPE_D:

                    // TYPE_D is a member image. The name shows unless the entry continues from the
                    // same sender above; the avatar shows unless it continues below.
                    final UserImageMessage imuserMsg = (UserImageMessage) chatItems.get(position);
                    Glide.with(FakeChatGroupNew.this).load(imuserMsg.getImageUri()).apply(roundOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.pictureView);

                    int checkImUid = imuserMsg.getUid();
                    int checkUpImUid = -1;
                    int checkDowImUid = -1;
                    if(position>0){
                        checkUpImUid = getUidAt(position - 1);
                    }
                    if(position<chatItems.size()-1){
                        checkDowImUid = getUidAt(position + 1);
                    }

                    holder.pictureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, holder.pictureView);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new DeleteMenuItemListener());
                            popup.show();
                        }

                        class DeleteMenuItemListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowID = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl"+tableId, "rowid=?", new String[]{rowID});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                }

                                return true;
                            }
                        }
                    });

                    // Continuation above (same type and Uid) hides the name; continuation below
                    // hides the avatar and dot.
                    if(mainMsg==upMsg && checkImUid==checkUpImUid){
                        holder.senderName.setVisibility(View.GONE);

                        if(mainMsg==downMsg && checkImUid==checkDowImUid){
                            holder.avatar.setImageDrawable(null);
                            holder.onlineDot.setVisibility(View.GONE);
                        } else {
                            Glide.with(FakeChatGroupNew.this).load(imuserMsg.getUserPic()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.avatar);
                            if(activeStatus.equals("Active now")) {
                                holder.onlineDot.setVisibility(View.VISIBLE);

                            }else{
                                holder.onlineDot.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        holder.senderName.setVisibility(View.VISIBLE);
                        holder.senderName.setText(imuserMsg.getUserName());

                        if(mainMsg==downMsg && checkImUid==checkDowImUid){
                            holder.avatar.setImageDrawable(null);
                            holder.onlineDot.setVisibility(View.GONE);
                        } else {
                            Glide.with(FakeChatGroupNew.this).load(imuserMsg.getUserPic()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.avatar);
                            if(activeStatus.equals("Active now")) {
                                holder.onlineDot.setVisibility(View.VISIBLE);

                            }else{
                                holder.onlineDot.setVisibility(View.GONE);
                            }

                        }

                    }
                    break;

                case MsgType.TYPE_E:
                    // TYPE_E is a date separator. It can be deleted but not edited, and it has no
                    // shape or padding rules.
                    DateMessage date = (DateMessage) chatItems.get(position);
                    holder.messageText.setText(date.getContent());
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, holder.messageText);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new DeleteMenuItemListener());
                            popup.show();
                        }

                        class DeleteMenuItemListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowID = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl"+tableId, "rowid=?", new String[]{rowID});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                }

                                return true;
                            }
                        }
                    });
                    break;

                case MsgType.TYPE_F:
                    final EmojiMessage emjiMsg = (EmojiMessage) chatItems.get(position);
                    // The like is found by matching the exact resource URI. It is drawn through
                    // emptyImageOptions and tinted with colorRes, so it follows the chat colour.
                    if(emjiMsg.getEmojiUri().equals("android.resource://" + getPackageName() + "/" + R.drawable.like_big)){
                        Glide.with(FakeChatGroupNew.this).load("").apply(emptyImageOptions).into(holder.pictureView);
                        holder.pictureView.setColorFilter(ContextCompat.getColor(FakeChatGroupNew.this, colorRes), PorterDuff.Mode.SRC_IN);
                    }else{
                        // Other emojis load from their URI. The tint is cleared because a recycled
                        // holder may still carry the like's filter.
                        Glide.with(FakeChatGroupNew.this).load(emjiMsg.getEmojiUri()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.pictureView);
                        holder.pictureView.clearColorFilter();
                    }

                    if(mainMsg==upMsg || mainMsg==downMsg){
                        holder.rowView.setPadding(0, 0, 0, 0);
                    } else {
                        holder.rowView.setPadding(0, 30, 0, 0);
                    }

                    holder.pictureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, holder.pictureView);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new DeleteMenuItemListener());
                            popup.show();
                        }

                        class DeleteMenuItemListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowID = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl"+tableId, "rowid=?", new String[]{rowID});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                }

                                return true;
                            }
                        }
                    });
                    break;

                case MsgType.TYPE_G:
                    // TYPE_G is a member emoji. It uses the same like handling as TYPE_F, and the
                    // name and avatar rules of TYPE_D.
                    final UserEmojiMessage emjiuserMsg = (UserEmojiMessage) chatItems.get(position);
                    if(emjiuserMsg.getEmojiUri().equals("android.resource://" + getPackageName() + "/" + R.drawable.like_big)){
                        Glide.with(FakeChatGroupNew.this).load("").apply(emptyImageOptions).into(holder.pictureView);
                        holder.pictureView.setColorFilter(ContextCompat.getColor(FakeChatGroupNew.this, colorRes), PorterDuff.Mode.SRC_IN);
                    }else{
                        Glide.with(FakeChatGroupNew.this).load(emjiuserMsg.getEmojiUri()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.pictureView);
                        holder.pictureView.clearColorFilter();
                    }

                    int checkEmjUid = emjiuserMsg.getUid();
                    int checkUpEmjUid = -1;
                    int checkDowEmjUid = -1;
                    if(position>0){
                        checkUpEmjUid = getUidAt(position - 1);
                    }
                    if(position<chatItems.size()-1){
                        checkDowEmjUid = getUidAt(position + 1);
                    }

                    holder.pictureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, holder.pictureView);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new DeleteMenuItemListener());
                            popup.show();
                        }

                        class DeleteMenuItemListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowID = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl"+tableId, "rowid=?", new String[]{rowID});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                }

                                return true;
                            }
                        }
                    });

                    // Continuation above (same type and Uid) hides the name; continuation below
                    // hides the avatar and dot.
                    if(mainMsg==upMsg && checkEmjUid==checkUpEmjUid){
                        holder.senderName.setVisibility(View.GONE);

                        if(mainMsg==downMsg && checkEmjUid==checkDowEmjUid){
                            holder.avatar.setImageDrawable(null);
                                holder.onlineDot.setVisibility(View.GONE);
                        } else {
                            Glide.with(FakeChatGroupNew.this).load(emjiuserMsg.getUserPic()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.avatar);
                            if(activeStatus.equals("Active now")) {
                                holder.onlineDot.setVisibility(View.VISIBLE);

                            }else{
                                holder.onlineDot.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        holder.senderName.setVisibility(View.VISIBLE);
                        holder.senderName.setText(emjiuserMsg.getUserName());

                        if(mainMsg==downMsg && checkEmjUid==checkDowEmjUid){
                            holder.avatar.setImageDrawable(null);
                            holder.onlineDot.setVisibility(View.GONE);
                        } else {
                            Glide.with(FakeChatGroupNew.this).load(emjiuserMsg.getUserPic()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.avatar);
                            if(activeStatus.equals("Active now")) {
                                holder.onlineDot.setVisibility(View.VISIBLE);

                            }else{
                                holder.onlineDot.setVisibility(View.GONE);
                            }
                        }

                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The list size is the only source of the count, so every change to chatItems must be
            // followed by a notify call.
            return chatItems.size();
        }

        /**
         * Only the views present in its layout are assigned; all other fields stay null. rowView
         * is set only for TYPE_A, TYPE_C and TYPE_F, the types whose padding bindHolder changes.
         */
        class ChatViewHolder extends RecyclerView.ViewHolder {
            private TextView messageText, senderName;
            private View rowView;
            private ImageView avatar, onlineDot, pictureView, shareButton, editButton;

            ChatViewHolder(View itemView, int viewType) {
                super(itemView);

                if (viewType == MsgType.TYPE_A) {
                    messageText = itemView.findViewById(R.id.sendMsgs);
                    rowView = itemView;
                }
                if (viewType == MsgType.TYPE_B) {
                    avatar = itemView.findViewById(R.id.PrPic);
                    messageText = itemView.findViewById(R.id.sendMsgs);
                    senderName = itemView.findViewById(R.id.Uname);
                    onlineDot = itemView.findViewById(R.id.online);
                }
                if (viewType == MsgType.TYPE_C) {
                    pictureView = itemView.findViewById(R.id.SendPicImg);
                    shareButton = itemView.findViewById(R.id.sharePic);
                    editButton = itemView.findViewById(R.id.editPic);
                    rowView = itemView;
                }
                if (viewType == MsgType.TYPE_D) {
                    pictureView = itemView.findViewById(R.id.SendPicImg);
                    avatar = itemView.findViewById(R.id.PrPic);
                    senderName = itemView.findViewById(R.id.Uname);
                    onlineDot = itemView.findViewById(R.id.online);
                    shareButton = itemView.findViewById(R.id.sharePic);
                    editButton = itemView.findViewById(R.id.editPic);
                }
                if (viewType == MsgType.TYPE_E) {
                    messageText = itemView.findViewById(R.id.dateTxt);
                }
                if (viewType == MsgType.TYPE_F) {
                    pictureView = itemView.findViewById(R.id.SendPicImg);
                    rowView = itemView;
                }
                if (viewType == MsgType.TYPE_G) {
                    pictureView = itemView.findViewById(R.id.SendPicImg);
                    avatar = itemView.findViewById(R.id.PrPic);
                    onlineDot = itemView.findViewById(R.id.online);
                    senderName = itemView.findViewById(R.id.Uname);
                }
            }
        }
    }

    /**
     * Returns the system memory snapshot. Without an ActivityManager it trims memory and returns
     * an unfilled MemoryInfo, whose lowMemory is false.
     */
    private ActivityManager.MemoryInfo readMemoryInfo() {
        @SuppressLint("WrongConstant") ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
        }else {
            onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        }
        return mi;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onLowMemory() {
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    /**
     * Rewrites SendMsgs of the iD-th row in rowid query order. In memory only text items are
     * rebuilt, and a member text keeps its Uid, name and picture. If iD is past the last row,
     * nothing changes.
     */
    private void editMessage(String editMsg, int iD) {
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("Select rowid from Tbl"+tableId,null);
        if(cursor.moveToPosition(iD)) {
            String rowID = cursor.getString(cursor.getColumnIndex("rowid"));
            ContentValues cv = new ContentValues();
            cv.put("SendMsgs", editMsg);
            db.update("Tbl" + tableId, cv, "rowid=?", new String[]{rowID});

            int msgType = chatItems.get(iD).getListItemType();
            if(msgType==MsgType.TYPE_A){
                chatItems.set(iD, new TextMessage(editMsg));
            }else if(msgType==MsgType.TYPE_B){
                UserTextMessage userTextMsg = (UserTextMessage) chatItems.get(iD);
                chatItems.set(iD, new UserTextMessage(userTextMsg.getUid(), editMsg,userTextMsg.getUserName(),userTextMsg.getUserPic()));
            }
            adapter.notifyItemChanged(iD);
        }
        cursor.close();
        db.close();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestcode, @NonNull String[] permission, @NonNull int[] grant ){
        super.onRequestPermissionsResult(requestcode,permission,grant);

        if (grant.length > 0 && grant[0] == PackageManager.PERMISSION_DENIED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && shouldShowRequestPermissionRationale(permission[0])) {
                permissionText.setVisibility(View.VISIBLE);
            }
        }
    }
}
