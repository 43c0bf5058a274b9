/*
 * Runs one editable mock chat screen whose conversation lives in the local SQLite file
 * FakeChatDB.db. onCreate reads the chat's header row from ChatTables and every row of the
 * per-chat table Tbl<tableId> into the in-memory messages list, which the inner MessageAdapter
 * renders. Sending, receiving, dates, voice entries, edits and deletes write the database and then
 * change messages and notify the adapter; edits and deletes find a row by its position in the
 * list, so list order must match the table's row order. Other screens are opened with
 * startActivityForResult, and onActivityResult routes their replies by request and result code.
 * The pickMode and pickedUrl fields carry a staged picture or emoji to the next send or receive,
 * while adCounter spaces interstitial ads across actions.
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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

import unnamed.DateMessage;
import unnamed.ReceivedTextMessage;
import unnamed.ReceivedEmojiMessage;
import unnamed.ReceivedPictureMessage;
import unnamed.ReceivedVoiceMessage;
import unnamed.SendTextMsg;
import unnamed.SendEmojiMsg;
import unnamed.SendImageMsg;
import unnamed.SendVoiceMsg;

public class FakeChat extends AppCompatActivity {
    private ImageView plusButton, pickedImage, sendButton, emojiButton, likeButton,onlineDot;
    private TextView nameText,activeAgoText,permissionText;
    private EditText messageInput;
    private ImageView profileImage, voiceCallButton, videoCallButton;
    private LinearLayout blockLayout,hideLayout;
    private ConstraintLayout chatLayout,pickedImageLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private String chatName, picUrl,activeAgo;
    /**
     * Counts ad-eligible actions since the last interstitial: it starts at 2 and is set back to 1
     * whenever an ad is shown. Each action has its own threshold: above 9 for send/receive taps
     * and emoji picks, above 5 for voice entries and edits, above 2 for profile pictures. Some
     * actions show any loaded ad with no threshold.
     */
    private int adCounter = 2;
    /**
     * Block state is kept only in this field, so it is false on every launch. It decides whether
     * the first block-menu item reads block or unblock and which way that item toggles.
     */
    private boolean blocked=false;


    /**
     * Backing list for MessageAdapter. Edits and deletes turn an adapter position into a rowid by
     * moving a cursor over Tbl<tableId> to the same index, so item i must stand for the i-th row
     * that query returns.
     */
    private List<MsgType> messages = new ArrayList<>();
    /**
     * Colour resource used to tint buttons, bubbles and icons. applyChatColor overwrites it only
     * for the keys c1 to c15, so any other key keeps the current value, which is c1 at start.
     */
    private int chatColorRes=R.color.c1;
    /**
     * Used only for the large like image in emoji rows. It skips the disk and memory caches and
     * shows thumb_big if loading fails.
     */
    private RequestOptions circleOptions = new RequestOptions().error(R.drawable.thumb_big)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .priority(Priority.HIGH);

    /**
     * Says what the next send or receive stores: 0 is the typed text, 1 is the picked picture at
     * pickedUrl, and 3 is an emoji or like at pickedUrl. The same number is written to the PicMsgs
     * column, so it must agree with the codes the load loop in onCreate recognises.
     */
    private int pickMode = 0;
    /**
     * URI of the staged picture or emoji. It is read only when pickMode is 1 or 3.
     */
    private String pickedUrl = "";
    /**
     * onCreate gives it a RoundedCorners(50) transform. The preview of a picked picture and the
     * picture bubbles of both sides all load through it.
     */
    private RequestOptions requestOptions = new RequestOptions();
    /**
     * Taken from the TableId intent extra, or 1 if that extra is absent. It picks the ChatTables
     * row and forms the message table name Tbl<tableId>. Because it is an int, joining it into SQL
     * strings adds only digits.
     */
    private int tableId;
    private InterstitialAd interstitialAd;
    /**
     * Colour key read from ChatTables, such as c3. The settings result never writes the key c0
     * back, and c0 matches no case in applyChatColor, so it leaves the current tint in place.
     */
    private String chatColor="c0";

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_chat);

            // The interstitial uses the application context, and its first load starts before the
            // layout is wired, so one may already be ready when an action checks isLoaded.
            // AdClosedListener queues the next load after every close.
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId(getResources().getString(R.string.intrestialId));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdClosedListener());

        recyclerView = findViewById(R.id.FakeChatRecyclerView);
        messageInput = findViewById(R.id.sendText);
        pickedImage = findViewById(R.id.pickedImg);
        sendButton = findViewById(R.id.sendBtn);
        likeButton = findViewById(R.id.sendLike);
        ImageView cameraButton = findViewById(R.id.cameraBtn);
        plusButton = findViewById(R.id.plusBtn);
        nameText = findViewById(R.id.NameTxt);
        activeAgoText = findViewById(R.id.activeAgo);
        profileImage = findViewById(R.id.imageButton);
        onlineDot = findViewById(R.id.sdot);
        emojiButton = findViewById(R.id.sendEmojiBtn);
        ImageView BlockBtn = findViewById(R.id.BlockBtn);
        blockLayout = findViewById(R.id.blocklyout);
        pickedImageLayout = findViewById(R.id.imgselectview);
        hideLayout = findViewById(R.id.chatHideLayout);
        ImageView galleryButton = findViewById(R.id.galleryBtn);
        chatLayout = findViewById(R.id.ccLayout);
        permissionText = findViewById(R.id.permText);
        voiceCallButton = findViewById(R.id.voiceCall);
        videoCallButton = findViewById(R.id.videoCall);


        // Asks for storage permission as soon as the screen opens. The result is ignored here; the
        // gallery and screenshot paths call the check again before they touch storage.
        checkStoragePermission();

        // Rounded corners of radius 50, kept in requestOptions for the picked-image preview and
        // for picture bubbles.
        requestOptions = requestOptions.transform(new RoundedCorners(50));

        // Keeps the newest message in view whenever the list's bottom edge moves, for example when
        // the list is resized.
        recyclerView.addOnLayoutChangeListener(new LayoutChangeListener());

        permissionText.setOnClickListener(new PermissionSettingsListener());

        activeAgoText.setOnClickListener(new ActiveAgoClickListener());

        nameText.setOnClickListener(new ProfileNameClickListener());

        messageInput.addTextChangedListener(new MessageTextWatcher());

        // plusButton's listener only appends a fixed character sequence to the text box; it opens
        // no picker.
        plusButton.setOnClickListener(new EmojiClickListener());

        cameraButton.setOnClickListener(new ScreenshotClickListener());

        likeButton.setOnClickListener(new LikeClickListener());


        // Opens block_menu, which holds block/unblock, add date, chat settings and set profile
        // picture. All of these are handled below by matching titles.
        BlockBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                PopupMenu popup = new PopupMenu(FakeChat.this, v);
                popup.getMenuInflater().inflate(R.menu.block_menu, popup.getMenu());
                // The handler below matches items by title, so retitling the first item is what
                // lets the same item undo a block.
                if (blocked){
                    popup.getMenu().getItem(0).setTitle(getString(R.string.unblock));
                }
                popup.setOnMenuItemClickListener(new MenuItemClickListener());
                popup.show();
            }
            class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

                @SuppressLint("WrongConstant")
                public boolean onMenuItemClick(MenuItem item) {

                    // Items are told apart by comparing titles with string resources, so an item
                    // whose title matches none of these strings does nothing but still returns
                    // true.
                    if (item.getTitle().equals(getString(R.string.block))
                            || item.getTitle().equals(getString(R.string.unblock))) {

                        // The block/unblock item toggles the current state
                        if (blocked) {
                            blockLayout.setVisibility(View.INVISIBLE);
                            voiceCallButton.setVisibility(View.VISIBLE);
                            videoCallButton.setVisibility(View.VISIBLE);
                            onlineDot.setVisibility(View.VISIBLE);
                            blocked=false;
                            // Unblocking shows any loaded interstitial at once, with no adCounter
                            // threshold, and resets the counter. Blocking never shows an ad.
                            if (interstitialAd.isLoaded()){
                                interstitialAd.show();
                                adCounter = 1;
                            }
                        } else {
                            // While blocked, the block layout shows and the call buttons and
                            // online dot are hidden. None of this is saved to the database.
                            blockLayout.setVisibility(View.VISIBLE);
                            voiceCallButton.setVisibility(View.INVISIBLE);
                            videoCallButton.setVisibility(View.INVISIBLE);
                            onlineDot.setVisibility(View.INVISIBLE);
                            blocked=true;
                        }

                    } else if (item.getTitle().equals(getString(R.string.add_date_time)))
                    {
                        // DateActivity replies with request and result code 6 and a GetDate extra.
                        // onActivityResult stores that reply as a date row.
                        Intent intent=new Intent(FakeChat.this,DateActivity.class);
                        startActivityForResult(intent,6);


                    } else if (item.getTitle().equals(getString(R.string.chat_settings))) {
                        // This is the same NameSet launch as tapping the name or the status line.
                        // Its reply (code 5) brings back the name, status text and colour key.
                        Intent intent=new Intent(FakeChat.this,NameSet.class);
                        intent.putExtra("EnterName", chatName);
                        startActivityForResult(intent,5);


                    } else if(item.getTitle().equals(getString(R.string.set_profile_picture))) {
                        // Reuses the avatar's click handler, so the permission check and the
                        // Gallery launch with request code 3 happen exactly as for a direct tap.
                        profileImage.performClick();
                    }

                    return true;
                }
            }
        });



        profileImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Profile and attachment picks both open Gallery, which answers with result code 3
                // and a GalleryPic extra. Only the request code (3 here, 4 for galleryButton)
                // tells onActivityResult whether to change the avatar or stage an attachment.
                // Without permission, the tap only triggers the permission request.
                if (checkStoragePermission()) {
                    Intent intent = new Intent(FakeChat.this, Gallery.class);
                    startActivityForResult(intent,3);

                }

            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 4 marks the reply as an attachment, which showPickedImage stages
                // with pickMode 1.
                if (checkStoragePermission()) {
                    Intent intent = new Intent(FakeChat.this, Gallery.class);
                    startActivityForResult(intent,4);

                }

            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // AddEmojis replies with code 8 and an EmojiUrl extra. That reply stages the emoji
                // with pickMode 3 for the next send or receive.
                Intent intent = new Intent(FakeChat.this, AddEmojis.class);
                startActivityForResult(intent,8);

            }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The send button does not send directly. It asks which side the staged content
                // belongs to, and LikeClickListener reaches this same popup through performClick.
                PopupMenu popup = new PopupMenu(FakeChat.this, v);
                popup.getMenuInflater().inflate(R.menu.send_receive_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new MenuItemClickListener());
                popup.show();

            }



            class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Whichever side is picked, the same staged content is written: the typed
                    // text, or pickedUrl when pickMode is 1 or 3. Any other item only moves the ad
                    // counter.
                    if (item.getTitle().equals(getString(R.string.send))) {

                        sendMessage();

                    } else if (item.getTitle().equals(getString(R.string.receive))) {

                        receiveMessage();

                    }

                    // Worked example: starting from 2, eight taps raise the counter to 10 with no
                    // ad, and the ninth tap, if an ad is loaded, shows it and resets the counter
                    // to 1. While no ad is loaded the counter keeps climbing, so the first tap
                    // after a load completes shows one.
                    if (interstitialAd.isLoaded() && adCounter > 9) {
                        interstitialAd.show();
                        adCounter = 1;
                    } else {
                        adCounter++;
                    }

                    return true;
                }
            }
        });

        // Fixed size lets RecyclerView skip re-measuring itself when items are inserted or
        // removed.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        Intent intent = getIntent();
        // Any screen that opens this one without a TableId extra gets chat 1.
        tableId = intent.getIntExtra("TableId",1);

        // The database is opened and closed around each use rather than held open for the
        // activity's lifetime.
        SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);

        // Columns are read by index: 0 is the name, 2 the picture, 3 the status text and 5 the
        // colour key. A change to the column order of ChatTables would break this. If no row
        // matches, the fields keep their defaults: null, except chatColor, which stays c0.
        Cursor chatCursor=db.rawQuery("Select * from ChatTables where TableID = ?",new String[]{ String.valueOf(tableId)});
        if (chatCursor.moveToFirst()) {
            chatName  = chatCursor.getString(0);
            picUrl = chatCursor.getString(2);
            activeAgo = chatCursor.getString(3);
            chatColor = chatCursor.getString(5);
        }
        chatCursor.close();
        // Must run after chatColor has been read and after the buttons and chatLayout have been
        // found, because it tints those views.
        applyChatColor();


        Glide.with(getApplicationContext())
                .load(picUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(profileImage);

        nameText.setText(chatName);

        // Only the exact stored text Active now counts as online, and it is shown through the
        // active_now string resource. Any other value is shown as it is, with the dot removed. The
        // same test is repeated when the settings screen returns.
        if (activeAgo!=null && activeAgo.equals("Active now")){
            onlineDot.setVisibility(View.VISIBLE);
            activeAgoText.setText(getString(R.string.active_now));
        }else {
            onlineDot.setVisibility(View.GONE);
            activeAgoText.setText(activeAgo);
        }

        // Creates the chat's message table the first time the chat is opened. Each row fills one
        // of SendMsgs or RecvMsgs, and PicMsgs holds the content code.
        db.execSQL("CREATE TABLE IF NOT EXISTS Tbl" +tableId+"(SendMsgs String,RecvMsgs String,PicMsgs INT);");

        Cursor cursor=db.rawQuery("Select * from Tbl" +tableId,null);
        // On an empty table moveToFirst fails and isAfterLast is true, so the loop body never runs
        // and the list stays empty.
        cursor.moveToFirst();

        // PicMsgs: 0 text, 1 picture, 2 date, 3 emoji, 4 voice
        while (!cursor.isAfterLast()) {

            // A non-null SendMsgs makes the row a sent item; otherwise a non-null RecvMsgs makes
            // it a received one. A row with both columns null, or with a PicMsgs code that has no
            // branch, adds nothing to the list. Date rows are recognised only on the sent side,
            // which is where they are written.
            if (cursor.getString(0)!=null){

                if (cursor.getInt(2) == 0) {
                    messages.add(new SendTextMsg(cursor.getString(0)));
                } else if (cursor.getInt(2) == 1) {
                    messages.add(new SendImageMsg(cursor.getString(0)));
                } else if (cursor.getInt(2) == 2) {
                    messages.add(new DateMessage(cursor.getString(0)));
                } else if (cursor.getInt(2) == 3) {
                    messages.add(new SendEmojiMsg(cursor.getString(0)));
                } else if (cursor.getInt(2)==4) {
                    messages.add(new SendVoiceMsg(cursor.getString(0)));
                }

            }else if (cursor.getString(1)!=null){

                if (cursor.getInt(2) == 0) {
                    messages.add(new ReceivedTextMessage(cursor.getString(1)));
                } else if (cursor.getInt(2) == 1) {
                    messages.add(new ReceivedPictureMessage(cursor.getString(1)));
                } else if (cursor.getInt(2) == 3) {
                    messages.add(new ReceivedEmojiMessage(cursor.getString(1)));
                } else if (cursor.getInt(2)==4) {
                    messages.add(new ReceivedVoiceMessage(cursor.getString(1)));
                }

            }
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        // The adapter is attached only after messages is filled, so the first layout already shows
        // every stored row, and the scroll then puts the newest at the bottom.
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(messages.size() - 1);

    }


    /**
     * Starts loading a fresh interstitial as soon as one is closed, so later isLoaded checks can
     * pass again.
     */
    class AdClosedListener extends AdListener {
        @Override
        public void onAdClosed() {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }


    class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only a change of the bottom edge triggers the scroll. Ordinary relayouts with the
            // same bottom leave the scroll position alone.
            if (bottom != oldBottom) {
                recyclerView.scrollToPosition(messages.size() - 1);
            }
        }
    }

    class PermissionSettingsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String packageName = getPackageName();

            // Opens this app's system settings page with request code 7. On return,
            // onActivityResult hides the permission hint if storage access is now granted,
            // whatever the result code.
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)),7);

        }

    }

    class ActiveAgoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Tapping the status line opens the same NameSet editor as the name does, handled by
            // the code-5 branch of onActivityResult.
            Intent intent = new Intent(FakeChat.this, NameSet.class);
            intent.putExtra("EnterName", chatName);
            startActivityForResult(intent, 5);

        }
    }

    class ProfileNameClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FakeChat.this, NameSet.class);
            intent.putExtra("EnterName", chatName);
            startActivityForResult(intent, 5);

        }
    }

    /**
     * Switches the input bar between a like button and a send button as the text box empties and
     * fills.
     */
    class MessageTextWatcher implements TextWatcher {

        String previousText;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            previousText = charSequence.toString();
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // An empty box shows hideLayout again and, unless a picture is staged (pickMode 1),
            // swaps send for like. For example, with a picture staged and the box cleared, send
            // stays visible so the picture can still be sent.
            if (charSequence.length() == 0) {

                hideLayout.setVisibility(View.VISIBLE);
                if (pickMode != 1) {
                    likeButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.INVISIBLE);
                }
            } else {

                // Any text hides hideLayout and shows send instead of like.
                hideLayout.setVisibility(View.GONE);
                likeButton.setVisibility(View.INVISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                // Typing resets pickMode to 0, so the next send stores the typed text even while a
                // picked picture or emoji is still shown in the preview.
                pickMode = 0;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


    class ScreenshotClickListener implements View.OnClickListener {

        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View v) {
            // When the system reports low memory, the activity runs its own trim at the highest
            // level before capturing a full-window bitmap.
            ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
            if (memoryInfo.lowMemory) {
                onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            }
            takeScreenshot(getWindow().getDecorView());
        }
    }

    class EmojiClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Appends a fixed two-char UTF-16 surrogate pair, one supplementary code point, at the
            // end of the current text.
            messageInput.append("\uD83D\uDE0A");

        }
    }

    /**
     * Public with a single View parameter, the form an android:onClick layout attribute calls. It
     * simply closes the screen.
     */
    public void bkBtn(View view) {
        finish();
    }

    /**
     * Stores the staged content as a sent row, appends the matching item, and resets the input bar
     * to its idle state.
     */
    @SuppressLint("WrongConstant")
    private void sendMessage() {


        SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);

        if (pickMode == 0) {
            // sqlEscapeString wraps the text in single quotes and doubles any quotes inside it.
            // tableId and pickMode are ints, so the rest of the statement is fixed text and
            // digits.
            db.execSQL("INSERT INTO Tbl" + tableId + " ("+"SendMsgs"+", "+"PicMsgs"+") "+ "VALUES(" + DatabaseUtils.sqlEscapeString(messageInput.getText().toString()) + "," + pickMode + ");");

            messages.add(new SendTextMsg(messageInput.getText().toString()));

        } else if (pickMode == 1) {

            db.execSQL("INSERT INTO Tbl" + tableId + " ("+"SendMsgs"+", "+"PicMsgs"+") "+ "VALUES(" + DatabaseUtils.sqlEscapeString(pickedUrl) + "," + pickMode + ");");

            messages.add(new SendImageMsg(pickedUrl));

        } else if (pickMode == 3) {
            db.execSQL("INSERT INTO Tbl" + tableId + " ("+"SendMsgs"+", "+"PicMsgs"+") "+ "VALUES(" + DatabaseUtils.sqlEscapeString(pickedUrl) + "," + pickMode + ");");

            messages.add(new SendEmojiMsg(pickedUrl));

        }
        db.close();

        // Binding depends on each item's neighbours, so the previous item is rebound too. For
        // example, appending a fourth item rebinds item three, which then loses the last-item
        // avatar and may change from a single bubble to the top of a run.
        adapter.notifyItemInserted(messages.size() - 1);
        adapter.notifyItemChanged(messages.size() - 2);
        recyclerView.scrollToPosition(messages.size() - 1);

        // Clearing the box fires the watcher's empty branch. The lines after it then set pickMode
        // and the two buttons, whatever that branch did.
        messageInput.setText("");

        pickMode = 0;
        pickedImageLayout.setVisibility(View.GONE);
        likeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirrors sendMessage, except that content goes into RecvMsgs and becomes a received item of
     * the matching kind.
     */
    @SuppressLint("WrongConstant")
    private void receiveMessage() {

        SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);

        if (pickMode == 0) {
            db.execSQL("INSERT INTO Tbl" + tableId + " ("+"RecvMsgs"+", "+"PicMsgs"+") "+ "VALUES(" + DatabaseUtils.sqlEscapeString(messageInput.getText().toString()) + "," + pickMode + ");");

            messages.add(new ReceivedTextMessage(messageInput.getText().toString()));

        } else if (pickMode == 1) {
            db.execSQL("INSERT INTO Tbl" + tableId + " ("+"RecvMsgs"+", "+"PicMsgs"+") "+ "VALUES(" + DatabaseUtils.sqlEscapeString(pickedUrl) + "," + pickMode + ");");

            messages.add(new ReceivedPictureMessage(pickedUrl));

        } else if (pickMode == 3) {
            db.execSQL("INSERT INTO Tbl" + tableId + " ("+"RecvMsgs"+", "+"PicMsgs"+") "+ "VALUES(" + DatabaseUtils.sqlEscapeString(pickedUrl) + "," + pickMode + ");");

            messages.add(new ReceivedEmojiMessage(pickedUrl));

        }

        db.close();

        adapter.notifyItemInserted(messages.size() - 1);
        adapter.notifyItemChanged(messages.size() - 2);
        recyclerView.scrollToPosition(messages.size() - 1);
        messageInput.setText("");

        pickMode = 0;
        pickedImageLayout.setVisibility(View.GONE);
        likeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
    }

    class LikeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String packageName = getPackageName();
            // The like is stored like any emoji, as a resource URI with pickMode 3. The bind code
            // later recognises that URI and draws a tinted large like instead.
            pickedUrl = "android.resource://" + packageName + "/" + R.drawable.like;
            pickMode = 3;
            // Runs the send button's listener, which opens the send/receive popup, so the user
            // still picks which side the like goes to.
            sendButton.performClick();
        }
    }

    /**
     * Returns true when writing to external storage is allowed. From Android 6.0 on it checks the
     * runtime grant; if the grant is missing it starts a request with code 1 and returns false, so
     * callers skip their action for now. Below 6.0 the permission is granted at install, so it
     * returns true.
     */
    @SuppressLint("WrongConstant")
    private Boolean checkStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String[] pm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (checkSelfPermission(pm[0]) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // The user's answer arrives in onRequestPermissionsResult, which may show the hint
            // that leads to app settings.
            ActivityCompat.requestPermissions(this, pm, 1);
            return false;
        }

        return true;
    }

    private void takeScreenshot(View v) {

        if (checkStoragePermission()) {

            // Uses the root view so the capture covers the whole window, not only the view that
            // was passed in.
            v = v.getRootView();

            // The drawing cache is turned on only long enough to build the bitmap from it.
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            String dirPath = Environment.getExternalStorageDirectory().toString();
            File dir = new File(dirPath + "/FakeChatScreenShots");


            // mkdirs returns false when the folder already exists, so isDirectory lets an existing
            // FakeChatScreenShots folder pass too.
            if (dir.mkdirs() || dir.isDirectory()) {

                    // Calendar.MONTH counts from 0, hence the +1. The name joins year, month, day,
                    // hour, minute and second with underscores and no zero padding, so two
                    // captures in the same second share a name.
                    Integer year = Calendar.getInstance().get(Calendar.YEAR);
                    Integer month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                    String date = year + "_" + month + "_" + Calendar.getInstance().get(Calendar.DATE) +
                            "_" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) +
                            "_" + Calendar.getInstance().get(Calendar.MINUTE) +
                            "_" + Calendar.getInstance().get(Calendar.SECOND);

                    File file = new File(dir, "ScreenShot_" + date + ".jpg");

                    // If a file with this name already exists, nothing is saved or opened, but the
                    // ad step after this block still runs.
                    if (!file.exists()) {


                        try {
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                // JPEG at quality 90, written straight to the file stream.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                fos.flush();
                                fos.close();

                                // The broadcast asks the media scanner to index the new file so
                                // gallery apps can list it. Older releases get a media-mounted
                                // broadcast for the file's path instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    Intent mediaScanIntent = new
                                            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                                    Uri contentUri = Uri.fromFile(file);
                                    mediaScanIntent.setData(contentUri);
                                    this.sendBroadcast(mediaScanIntent);

                                } else {
                                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(file.getPath())));
                                }

                                // Opens the ScreenShot screen with the saved file's absolute path
                                // in the SSLink extra.
                                Intent intent = new Intent(this, ScreenShot.class);
                                intent.putExtra("SSLink", file.getAbsolutePath());
                                startActivity(intent);

                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(FakeChat.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            }
            // Every capture attempt that had permission shows any loaded interstitial, with no
            // counter threshold.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            }
        }
    }

    /**
     * Shows the new avatar in the header, remembers it in picUrl, and saves it to the MsgPic
     * column of this chat's ChatTables row.
     */
    private void updateProfilePic(String s) {

        Glide.with(getApplicationContext())
                .load(s)
                .apply(RequestOptions.circleCropTransform())
                .into(profileImage);

        picUrl = s;
        SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);

        ContentValues cv = new ContentValues();
        cv.put("MsgPic", s);
        // The where clause joins the int tableId directly, so it can only hold digits.
        db.update("ChatTables", cv,"TableID"+"="+tableId, null);
        db.close();

        // Rows draw the avatar from picUrl, so every row is rebound to pick up the new picture.
        adapter.notifyDataSetChanged();
    }

    /**
     * Stages a gallery picture as the pending attachment: it shows the preview, sets pickMode to 1
     * and offers send instead of like until the attachment is sent or cancelled.
     */
    @SuppressLint("WrongConstant")
    private void showPickedImage(String s) {

        pickedUrl = s;

        pickedImageLayout.setVisibility(View.VISIBLE);

        Glide.with(getApplicationContext())
                .load(s)
                .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(pickedImage);

        pickMode = 1;
        likeButton.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Public with a View parameter, the form an android:onClick attribute calls. It drops the
     * staged attachment and returns the bar to like mode, though pickedUrl keeps its old value.
     */
    @SuppressLint("WrongConstant")
    public void pickedImgcancel(View view) {

        pickMode = 0;
        pickedImageLayout.setVisibility(View.GONE);
        likeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
    }

    public void voiceCall(View view) {

        // The call screen gets the avatar URI as bgImg and the chat name as name. Its reply uses
        // code 9, which onActivityResult only uses for ads.
        Intent intent=new Intent(this,VoiceCall.class);
        intent.putExtra("bgImg",picUrl);
        intent.putExtra("name",chatName);
        startActivityForResult(intent,9);
    }

    public void onVideoCall(View view) {

        // The video call screen gets no extras but shares request code 9 with the voice call.
        Intent intent = new Intent(this, VideoCall.class);
        startActivityForResult(intent,9);
    }

    public void micBtn(View view) {

        // VoiceActivity replies with code 10, a VoiceTime text and an int MsgType that selects the
        // side.
        Intent intent = new Intent(this, VoiceActivity.class);
        startActivityForResult(intent,10);
    }

    /**
     * Maps the colour key to one of fifteen colour resources and applies it to the input bar and
     * the chat background. Rows pick up the colour through chatColorRes when they are next bound.
     */
    private void applyChatColor(){

        switch (chatColor) {
            case "c1":
                chatColorRes=R.color.c1;
                break;
            case "c2":
                chatColorRes=R.color.c2;
                break;
            case "c3":
                chatColorRes=R.color.c3;
                break;
            case "c4":
                chatColorRes=R.color.c4;
                break;
            case "c5":
                chatColorRes=R.color.c5;
                break;
            case "c6":
                chatColorRes=R.color.c6;
                break;
            case "c7":
                chatColorRes=R.color.c7;
                break;
            case "c8":
                chatColorRes=R.color.c8;
                break;
            case "c9":
                chatColorRes=R.color.c9;
                break;
            case "c10":
                chatColorRes=R.color.c10;
                break;
            case "c11":
                chatColorRes=R.color.c11;
                break;
            case "c12":
                chatColorRes=R.color.c12;
                break;
            case "c13":
                chatColorRes=R.color.c13;
                break;
            case "c14":
                chatColorRes=R.color.c14;
                break;
            case "c15":
                chatColorRes=R.color.c15;
                break;

        }
        // SRC_IN replaces each icon's colours with the chat colour and keeps the icon's shape from
        // its alpha channel.
        plusButton.setColorFilter(ContextCompat.getColor(this, chatColorRes), PorterDuff.Mode.SRC_IN);
        emojiButton.setColorFilter(ContextCompat.getColor(this, chatColorRes), PorterDuff.Mode.SRC_IN);
        likeButton.setColorFilter(ContextCompat.getColor(this, chatColorRes), PorterDuff.Mode.SRC_IN);
        sendButton.setColorFilter(ContextCompat.getColor(this, chatColorRes), PorterDuff.Mode.SRC_IN);
        chatLayout.setBackgroundResource(chatColorRes);
    }

    /**
     * Each reply is recognised by a pair of request code and result code; most pairs match, except
     * Gallery, which always answers with result code 3, and settings (code 7), which is checked
     * for any result.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Avatar pick from Gallery.
        if (requestCode == 3 && resultCode == 3) {

            updateProfilePic(data.getStringExtra("GalleryPic"));
            // Worked example: with the counter at 1, the first two avatar changes raise it to 2
            // and then 3, and the third shows a loaded ad and resets it to 1.
            if (interstitialAd.isLoaded() && adCounter > 2) {
                interstitialAd.show();
                adCounter = 1;
            } else {
                adCounter++;
            }
        }

        // Attachment pick from Gallery, staged rather than sent.
        if (requestCode == 4 && resultCode == 3) {

            showPickedImage(data.getStringExtra("GalleryPic"));

        }

        // NameSet reply: name, status text and colour key are applied here, saved to ChatTables,
        // and pushed to every row.
        if (requestCode == 5 && resultCode == 5) {

            activeAgo= data.getStringExtra("Activeago");
            String  name = data.getStringExtra("GetName");
            chatColor=data.getStringExtra("selectedClr");
            // Runs before the c0 test below, so a c0 reply keeps the current tint and leaves the
            // stored colour as it was.
            applyChatColor();
            SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);

            ContentValues cv =new ContentValues();
            cv.put("MsgName",name);
            cv.put("ActiveAgo",activeAgo);
            if (!chatColor.equals("c0")){
                cv.put("ChatColor",chatColor);
            }
            // Only the columns put into cv change, so ChatColor keeps its old value when the key
            // is c0.
            db.update("ChatTables", cv,"TableID"+"="+tableId, null);
            db.close();

            chatName = name;

            nameText.setText(chatName);

            if (activeAgo!=null && activeAgo.equals("Active now")){
                onlineDot.setVisibility(View.VISIBLE);
                activeAgoText.setText(getString(R.string.active_now));
            }else {
                onlineDot.setVisibility(View.GONE);
                activeAgoText.setText(activeAgo);
            }


            // Received rows show the online icon from activeAgo and all rows use the colour, so
            // every row is rebound.
            adapter.notifyDataSetChanged();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            }
        }
        // Date entry: stored as a sent-side row with PicMsgs 2, because the load loop reads dates
        // only from SendMsgs.
        if (requestCode == 6 && resultCode == 6) {

            String text=data.getStringExtra("GetDate");

            SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            db.execSQL("INSERT INTO Tbl" + tableId + " (" + "SendMsgs" + ", " + "PicMsgs" + ") " + "VALUES(" + DatabaseUtils.sqlEscapeString(text) + "," + 2 + ");");

            messages.add(new DateMessage(text));
            db.close();

            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            }

            adapter.notifyItemInserted(messages.size() - 1);
            // The previous row is rebound because its neighbour changed; see sendMessage.
            adapter.notifyItemChanged(messages.size() - 2);
            recyclerView.scrollToPosition(messages.size() - 1);
        }


        // Returning from app settings: on Android 9 and later the hint is hidden if the user
        // granted storage access there.
        if (requestCode==7){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String pr[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                if (checkSelfPermission(pr[0]) == PackageManager.PERMISSION_GRANTED) {
                    permissionText.setVisibility(View.GONE);
                }
            }
        }


        // Emoji pick: staged with pickMode 3 and previewed without the rounded-corner options used
        // for pictures.
        if (requestCode==8 && resultCode == 8){
            pickedUrl=data.getStringExtra("EmojiUrl");

            pickedImageLayout.setVisibility(View.VISIBLE);

            Glide.with(getApplicationContext())
                    .load(pickedUrl)
                    .into(pickedImage);

            pickMode = 3;
            likeButton.setVisibility(View.INVISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            if (interstitialAd.isLoaded() && adCounter > 9) {
                interstitialAd.show();
                adCounter = 1;
            } else {
                adCounter++;
            }

        }

        // Either call screen ended with code 9: a loaded ad is shown at once, otherwise the
        // counter grows.
        if (requestCode == 9 && resultCode ==9){
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            }else {
                adCounter++;
            }
        }

        // Voice entry: stored with PicMsgs 4 in the column for its side and appended as the
        // matching item.
        if(requestCode == 10 && resultCode == 10){
            String text=data.getStringExtra("VoiceTime");
            int msgType = data.getIntExtra("MsgType",0);

            SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);

            ContentValues cv = new ContentValues();
            // MsgType 0 means sent; any other value, and a missing extra, default to 0 or are
            // treated as received as shown.
            if (msgType == 0) {
                cv.put("SendMsgs", text);
            }else{
                cv.put("RecvMsgs", text);
            }

            cv.put("PicMsgs", 4);
            // insert with ContentValues binds the values as parameters, so the duration text needs
            // no escaping.
            db.insert("Tbl"+tableId,null,cv);
            db.close();

            if (msgType == 0) {
                messages.add(new SendVoiceMsg(text));
            }else{
                messages.add(new ReceivedVoiceMessage(text));
            }

            // Worked example: from 1, five voice entries raise the counter to 6, and the sixth
            // entry shows a loaded ad.
            if (interstitialAd.isLoaded() && adCounter>5) {
                interstitialAd.show();
                adCounter = 1;
            }else{
                adCounter++;
            }

            adapter.notifyItemInserted(messages.size() - 1);
            adapter.notifyItemChanged(messages.size() - 2);
            recyclerView.scrollToPosition(messages.size() - 1);
        }
        // Edit reply: Uname holds the new text and iD the adapter position captured when the edit
        // began.
        if(requestCode == 11 && resultCode == 11){
            String text=data.getStringExtra("Uname");
            int adptPos=data.getIntExtra("iD",0);

            editMessage(text,adptPos);
            if (interstitialAd.isLoaded() && adCounter>5) {
                interstitialAd.show();
                adCounter = 1;
            }else{
                adCounter++;
            }
        }
    }

    /**
     * Replaces the text of the item at adptPos in both the table and the list. It finds the row by
     * moving a cursor over every rowid of Tbl<tableId> to the same position.
     */
    private void editMessage(String s, int adptPos) {

        SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        Cursor cursor=db.rawQuery("Select rowid from Tbl" +tableId,null);

        // If the position is past the last row, moveToPosition fails and nothing is changed or
        // rebound.
        if (cursor.moveToPosition(adptPos)){

            int msgType = messages.get(adptPos).getListItemType();
            String rowid = cursor.getString(cursor.getColumnIndex("rowid"));

            // Only sent and received text items are rewritten, each as a new message object. For
            // other item types the cursor is found but nothing changes except a rebind.
            if (msgType == MsgType.TYPE_A) {

                ContentValues cv=new ContentValues();
                cv.put("SendMsgs", s);
                db.update("Tbl"+tableId, cv, "rowid=?", new String[]{rowid});

                messages.set(adptPos,new SendTextMsg(s));

            }else if (msgType == MsgType.TYPE_B){

                ContentValues cv=new ContentValues();
                cv.put("RecvMsgs", s);
                db.update("Tbl"+tableId, cv, "rowid=?", new String[]{rowid});

                messages.set(adptPos,new ReceivedTextMessage(s));

            }
            adapter.notifyItemChanged(adptPos);
        }
        cursor.close();
        db.close();
    }

    /**
     * Turns messages into rows. The view type chooses one of nine layouts, and each item's
     * getMsgType value, compared with its neighbours, groups consecutive items into runs that
     * share spacing, bubble shape and avatar placement.
     */
    class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {


        /**
         * The view type comes from getListItemType and chooses the layout. getMsgTypeAt below
         * reads a separate getMsgType value, which is used only to compare neighbours.
         */
        @Override
        public int getItemViewType(int position) {
            return messages.get(position).getListItemType();
        }
        public int getMsgTypeAt(int position) {
            return messages.get(position).getMsgType();
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            switch (viewType) {

                case MsgType.TYPE_A:

                    return new MessageViewHolder(inflater.inflate(R.layout.chat_list_send, parent, false), viewType);
                case MsgType.TYPE_B:
                    return new MessageViewHolder(inflater.inflate(R.layout.chat_list_recieved, parent, false), viewType);

                case MsgType.TYPE_C:
                    return new MessageViewHolder(inflater.inflate(R.layout.chat_list_pic_send, parent, false), viewType);

                case MsgType.TYPE_D:
                    return new MessageViewHolder(inflater.inflate(R.layout.chat_list_pic_rec, parent, false), viewType);
                case MsgType.TYPE_E:
                    return new MessageViewHolder(inflater.inflate(R.layout.chat_list_date, parent, false), viewType);
                case MsgType.TYPE_F:
                    return new MessageViewHolder(inflater.inflate(R.layout.chat_list_emoji_send, parent, false), viewType);
                case MsgType.TYPE_G:
                    return new MessageViewHolder(inflater.inflate(R.layout.chat_list_emoji_rec, parent, false), viewType);

                case MsgType.Type_Voice_send:
                    return new MessageViewHolder(inflater.inflate(R.layout.chat_list_voice_send, parent, false), viewType);

                case MsgType.Type_Voice_rec:
                    return new MessageViewHolder(inflater.inflate(R.layout.chat_list_voice_recieved, parent, false), viewType);
                // An unknown view type falls back to the sent-text layout, but the holder then
                // looks up no views for it.
                default:
                    return new MessageViewHolder(inflater.inflate(R.layout.chat_list_send, parent, false), viewType);
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onBindViewHolder(@NonNull final MessageViewHolder holder, final int position) {

            int msgType = getMsgTypeAt(position);
            // At the first and last positions the missing neighbour keeps the value 0, so
            // comparisons there are made against 0.
            int msgUpType = 0;
            int msgDownType = 0;

            if (position > 0) {
                msgUpType = getMsgTypeAt(position - 1);
            }
            if (position < messages.size() - 1) {
                msgDownType = getMsgTypeAt(position + 1);
            }
            final int ltype = getItemViewType(position);

            switch (ltype) {

                case MsgType.TYPE_A:

                    final SendTextMsg message = (SendTextMsg) messages.get(position);

                    holder.messageText.setText(message.getContent());

                    // Each bind installs a new listener capturing this holder and message, so a
                    // recycled holder's old listener is replaced.
                    holder.messageText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {

                            PopupMenu popup = new PopupMenu(FakeChat.this, holder.messageText);
                            popup.getMenuInflater().inflate(R.menu.edit_delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new MenuItemClickListener());
                            popup.show();
                        }

                        class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @SuppressLint("WrongConstant")
                            public boolean onMenuItemClick(MenuItem item) {

                                if (item.getTitle().equals(getString(R.string.edit))) {

                                    Intent intent = new Intent(FakeChat.this, EditMsg.class);
                                    intent.putExtra("EnterName", message.getContent());
                                    // The position is read when the edit starts and comes back in
                                    // the iD extra to editMessage.
                                    intent.putExtra("iD", holder.getAdapterPosition());
                                    startActivityForResult(intent, 11);

                                }
                                else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    // The seen, received, not-received and not-sent choices only
                                    // change this row's small image view. Nothing is saved, and
                                    // the next bind restores the avatar on the last row or clears
                                    // it elsewhere.
                                    Glide.with(getApplicationContext())
                                            .load(picUrl)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(holder.profileImage);

                                    holder.profileImage.clearColorFilter();

                                }
                                else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext())
                                            .load(R.drawable.ic_checkmark_received)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(holder.profileImage);
                                    holder.profileImage.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);

                                }
                                else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext())
                                            .load(R.drawable.ic_checkmark_send)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(holder.profileImage);
                                    holder.profileImage.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);
                                }
                                else if (item.getTitle().equals(getString(R.string.not_send))){

                                    Glide.with(getApplicationContext())
                                            .load(R.drawable.ic_round)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(holder.profileImage);
                                    holder.profileImage.setColorFilter(ContextCompat.getColor(FakeChat.this,chatColorRes), PorterDuff.Mode.SRC_IN);
                                }
                                else if (item.getTitle().equals(getString(R.string.delete))) {

                                    // Delete finds the row the same way editMessage does, by
                                    // moving a rowid cursor to the holder's position, then removes
                                    // the row and the list item.
                                    SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor=db.rawQuery("Select rowid from Tbl" +tableId,null);

                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowid=cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{rowid});
                                    }

                                    cursor.close();
                                    db.close();

                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }

                        }

                    });
                    // A run starts with 20px of top padding; later items in the same run sit flush
                    // against the item above.
                    if (msgType != msgUpType) {

                        holder.rowView.setPadding(0, 20, 0, 0);

                    } else {

                        holder.rowView.setPadding(0, 0, 0, 0);
                    }

                    // Worked example: three neighbours with the same value A, A, A get double_up,
                    // text_bg_shape and double_down in turn; a lone A between other values gets
                    // single.
                    if (msgType != msgUpType && msgType != msgDownType) {

                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_single);

                    } else if (msgType == msgUpType && msgType == msgDownType) {

                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape);

                    } else if (msgType != msgUpType) {

                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_up);

                    } else {

                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_down);

                    }

                    // Only the very last item shows the avatar, which the status choices above
                    // replace with a marker.
                    if (position == messages.size() - 1) {


                        Glide.with(getApplicationContext())
                                .load(picUrl)
                                .apply(RequestOptions.circleCropTransform())
                                .into(holder.profileImage);


                    } else {

                        holder.profileImage.setImageDrawable(null);

                    }
                    // Only a GradientDrawable background can take the chat colour here; other
                    // background types keep their own fill.
                    Drawable drawable = holder.messageText.getBackground();
                    if (drawable instanceof GradientDrawable) {
                        GradientDrawable gd = (GradientDrawable) drawable;
                        gd.setColor(ContextCompat.getColor(FakeChat.this,chatColorRes));
                    }
                    break;

                case MsgType.TYPE_B:

                    // Received text rows use the same run rules, but the avatar and online dot go
                    // on the last item of a run, either a lone item or one whose next neighbour
                    // differs.
                    final ReceivedTextMessage recMessage = (ReceivedTextMessage) messages.get(position);

                    holder.messageText.setText(recMessage.getContent());

                    holder.messageText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {

                            PopupMenu popup = new PopupMenu(FakeChat.this,holder.messageText);
                            popup.getMenuInflater().inflate(R.menu.send_edit_del_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new MenuItemClickListener());
                            popup.show();
                        }

                        class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {


                                if (item.getTitle().equals(getString(R.string.edit))) {

                                    Intent intent = new Intent(FakeChat.this,EditMsg.class);
                                    intent.putExtra("EnterName", recMessage.getContent());
                                    intent.putExtra("iD", holder.getAdapterPosition());
                                    startActivityForResult(intent, 11);

                                }
                                else
                                    if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor=db.rawQuery("Select rowid from Tbl" +tableId,null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowid=cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{rowid});
                                    }
                                    cursor.close();

                                    db.close();
                                    removeItem(holder.getAdapterPosition());

                                }

                                return true;
                            }
                        }


                    });
                    if (msgType != msgUpType) {

                        holder.rowView.setPadding(0, 20, 0, 0);

                    } else {
                        holder.rowView.setPadding(0, 0, 0, 0);
                    }

                    if (msgType != msgUpType && msgType != msgDownType) {

                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_single_rec);
                        Glide.with(getApplicationContext())
                                .load(picUrl)
                                .apply(RequestOptions.circleCropTransform())
                                .into(holder.profileImage);
                        // Unlike the header, this test has no null check and relies on activeAgo
                        // having been loaded.
                        if (activeAgo.equals("Active now")) {
                            holder.onlineIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.onlineIcon.setVisibility(View.GONE);
                        }

                    } else if (msgType == msgUpType && msgType == msgDownType) {

                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_rec);
                        holder.profileImage.setImageDrawable(null);
                        holder.onlineIcon.setVisibility(View.GONE);

                    } else if (msgType != msgUpType) {

                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_up_rec);
                        holder.profileImage.setImageDrawable(null);
                        holder.onlineIcon.setVisibility(View.GONE);

                    } else {

                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_down_rec);
                        Glide.with(getApplicationContext())
                                .load(picUrl)
                                .apply(RequestOptions.circleCropTransform())
                                .into(holder.profileImage);
                        if (activeAgo.equals("Active now")) {
                            holder.onlineIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.onlineIcon.setVisibility(View.GONE);
                        }

                    }

                    break;

                case MsgType.TYPE_C:
                    // Picture bubbles skip both caches and use the rounded-corner options from
                    // onCreate.
                    Glide.with(getApplicationContext())
                            .load(((SendImageMsg) messages.get(position)).getContent())
                            .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true))
                            .into(holder.pictureView);

                    holder.pictureView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {

                            PopupMenu popup = new PopupMenu(FakeChat.this, holder.pictureView);
                            popup.getMenuInflater().inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new MenuItemClickListener());
                            popup.show();
                        }

                        class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            public boolean onMenuItemClick(MenuItem item) {


                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor=db.rawQuery("Select rowid from Tbl" +tableId,null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowid=cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{rowid});
                                    }
                                    cursor.close();

                                    db.close();
                                    removeItem(holder.getAdapterPosition());

                                }

                                else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext())
                                            .load(picUrl)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(holder.profileImage);

                                    holder.profileImage.clearColorFilter();

                                }
                                else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext())
                                            .load(R.drawable.ic_checkmark_received)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(holder.profileImage);
                                    holder.profileImage.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);

                                }
                                else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext())
                                            .load(R.drawable.ic_checkmark_send)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(holder.profileImage);
                                    holder.profileImage.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);
                                }
                                else if (item.getTitle().equals(getString(R.string.not_send))){

                                    Glide.with(getApplicationContext())
                                            .load(R.drawable.ic_round)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(holder.profileImage);
                                    holder.profileImage.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);

                                }
                                return true;
                            }
                        }
                    });

                    if (msgType != msgUpType) {

                        holder.rowView.setPadding(0, 20, 0, 0);

                    } else {
                        holder.rowView.setPadding(0, 0, 0, 0);
                    }
                    // As with sent text, only the last item in the whole list shows the avatar.
                    if (position == messages.size() - 1) {

                        Glide.with(getApplicationContext())
                                .load(picUrl)
                                .apply(RequestOptions.circleCropTransform())
                                .into(holder.profileImage);


                    } else {

                        holder.profileImage.setImageDrawable(null);

                    }
                    // Share and edit icons take the chat colour.
                    holder.shareIcon.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);
                    holder.editIcon.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);
                    break;

                case MsgType.TYPE_D:

                    Glide.with(getApplicationContext())
                            .load(((ReceivedPictureMessage) messages.get(position)).getContent())
                            .apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true))
                            .into(holder.pictureView);

                    holder.pictureView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {

                            PopupMenu popup = new PopupMenu(FakeChat.this,holder.pictureView);
                            popup.getMenuInflater().inflate(R.menu.only_del_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new MenuItemClickListener());
                            popup.show();
                        }

                        class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            public boolean onMenuItemClick(MenuItem item) {


                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor=db.rawQuery("Select rowid from Tbl" +tableId,null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowid=cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{rowid});
                                    }
                                    cursor.close();

                                    db.close();
                                    removeItem(holder.getAdapterPosition());

                                }
                                return true;
                            }
                        }
                    });
                    if (msgType != msgUpType) {

                        holder.rowView.setPadding(0, 20, 0, 0);

                    } else {
                        holder.rowView.setPadding(0, 0, 0, 0);
                    }

                    // The avatar and online dot appear when the next item's value differs, that
                    // is, on the last received picture of a run.
                    if (msgType != msgDownType) {
                        Glide.with(getApplicationContext())
                                .load(picUrl)
                                .apply(RequestOptions.circleCropTransform())
                                .into(holder.profileImage);
                        if (activeAgo.equals("Active now")) {
                            holder.onlineIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.onlineIcon.setVisibility(View.GONE);
                        }

                    } else {

                        holder.profileImage.setImageDrawable(null);
                        holder.onlineIcon.setVisibility(View.GONE);

                    }

                    holder.shareIcon.setColorFilter(ContextCompat.getColor(FakeChat.this,chatColorRes), PorterDuff.Mode.SRC_IN);
                    holder.editIcon.setColorFilter(ContextCompat.getColor(FakeChat.this,chatColorRes), PorterDuff.Mode.SRC_IN);
                    break;

                case MsgType.TYPE_E:

                    // Date rows get only text and a delete menu; they set no padding, shape or
                    // avatar.
                    holder.messageText.setText(((DateMessage) messages.get(position)).getContent());
                    holder.messageText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {

                            PopupMenu popup = new PopupMenu(FakeChat.this, holder.messageText);
                            popup.getMenuInflater().inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new MenuItemClickListener());
                            popup.show();
                        }

                        class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            public boolean onMenuItemClick(MenuItem item) {

                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor=db.rawQuery("Select rowid from Tbl" +tableId,null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowid=cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{rowid});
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

                    final SendEmojiMsg sendEmojiMsg = (SendEmojiMsg) messages.get(position);

                    // The stored like, from either the like button or the big like resource, is
                    // drawn differently from other emojis; the test compares the full resource
                    // URI.
                    if (!sendEmojiMsg.getContent().equals("android.resource://" + getPackageName() + "/" + R.drawable.like_big)
                            && !sendEmojiMsg.getContent().equals("android.resource://" + getPackageName() + "/" + R.drawable.like)) {

                        Glide.with(getApplicationContext())
                                .load(sendEmojiMsg.getContent())
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true))
                                .into(holder.pictureView);

                        // Emoji rows clear the tint a recycled like row may have left on the
                        // image.
                        holder.pictureView.clearColorFilter();
                        holder.pictureView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(final View v) {

                                PopupMenu popup = new PopupMenu(FakeChat.this, holder.pictureView);
                                popup.getMenuInflater().inflate(R.menu.delete_menu, popup.getMenu());
                                popup.setOnMenuItemClickListener(new MenuItemClickListener());
                                popup.show();
                            }

                            class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                                public boolean onMenuItemClick(MenuItem item) {

                                    if (item.getTitle().equals(getString(R.string.delete))) {
                                        SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                        Cursor cursor=db.rawQuery("Select rowid from Tbl" +tableId,null);
                                        if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                            String rowid=cursor.getString(cursor.getColumnIndex("rowid"));
                                            db.delete("Tbl" + tableId, "rowid=?", new String[]{rowid});
                                        }
                                        cursor.close();

                                        db.close();
                                        removeItem(holder.getAdapterPosition());

                                    }

                                    else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                        Glide.with(getApplicationContext())
                                                .load(picUrl)
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(holder.profileImage);

                                        holder.profileImage.clearColorFilter();

                                    }
                                    else if (item.getTitle().equals(getString(R.string.set_received))) {
                                        Glide.with(getApplicationContext())
                                                .load(R.drawable.ic_checkmark_received)
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(holder.profileImage);
                                        holder.profileImage.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);

                                    }
                                    else if (item.getTitle().equals(getString(R.string.not_received))) {
                                        Glide.with(getApplicationContext())
                                                .load(R.drawable.ic_checkmark_send)
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(holder.profileImage);
                                        holder.profileImage.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);
                                    }
                                    else if (item.getTitle().equals(getString(R.string.not_send))){

                                        Glide.with(getApplicationContext())
                                                .load(R.drawable.ic_round)
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(holder.profileImage);
                                        holder.profileImage.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);

                                    }
                                    return true;
                                }
                            }
                        });

                        if (msgType != msgUpType) {
                            holder.rowView.setPadding(0, 20, 0, 0);
                        } else {
                            holder.rowView.setPadding(0, 0, 0, 0);
                        }

                        if (position == messages.size() - 1) {
                            Glide.with(getApplicationContext())
                                    .load(picUrl)
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(holder.profileImage);

                        } else {
                            holder.profileImage.setImageDrawable(null);

                        }

                    } else {
                        // The like branch draws a tinted big like and sets no click listener of
                        // its own, so it has no delete menu.
                        Glide.with(getApplicationContext())
                                .load("android.resource://" + getPackageName() + "/" + R.drawable.like_big)
                                .apply(circleOptions)
                                .into(holder.pictureView);

                        holder.pictureView.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);

                        // Padding follows the same run rule as the other branch, with the
                        // condition written the other way round.
                        if (msgType == msgUpType) {
                            holder.rowView.setPadding(0, 0, 0, 0);
                        } else {
                            holder.rowView.setPadding(0, 20, 0, 0);
                        }

                        if (position != messages.size() - 1) {
                            holder.profileImage.setImageDrawable(null);

                        } else {
                            Glide.with(getApplicationContext())
                                    .load(picUrl)
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(holder.profileImage);


                        }
                    }
                    break;


                case MsgType.TYPE_G:

                    final ReceivedEmojiMessage receivedEmojiMessage = (ReceivedEmojiMessage) messages.get(position);

                    // Received emojis mirror the sent ones: the like URIs draw a tinted big like
                    // and other emojis load as is.
                    if (!receivedEmojiMessage.getContent().equals("android.resource://" + getPackageName() + "/" + R.drawable.like_big)
                            && !receivedEmojiMessage.getContent().equals("android.resource://" + getPackageName() + "/" + R.drawable.like)) {

                        Glide.with(getApplicationContext())
                                .load(receivedEmojiMessage.getContent())
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true))
                                .into(holder.pictureView);

                        holder.pictureView.clearColorFilter();
                        holder.pictureView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(final View v) {

                                PopupMenu popup = new PopupMenu(FakeChat.this, holder.pictureView);
                                popup.getMenuInflater().inflate(R.menu.only_del_menu, popup.getMenu());
                                popup.setOnMenuItemClickListener(new MenuItemClickListener());
                                popup.show();
                            }

                            class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                                public boolean onMenuItemClick(MenuItem item) {

                                    if (item.getTitle().equals(getString(R.string.delete))) {
                                        SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                        Cursor cursor=db.rawQuery("Select rowid from Tbl" +tableId,null);
                                        if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                            String rowid=cursor.getString(cursor.getColumnIndex("rowid"));
                                            db.delete("Tbl" + tableId, "rowid=?", new String[]{rowid});
                                        }
                                        cursor.close();

                                        db.close();
                                        removeItem(holder.getAdapterPosition());
                                    }
                                    return true;
                                }
                            }
                        });

                        if (msgType != msgUpType) {
                            holder.rowView.setPadding(0, 20, 0, 0);
                        } else {
                            holder.rowView.setPadding(0, 0, 0, 0);
                        }

                        // As in other received rows, the avatar marks the last item of a run.
                        if (msgType != msgDownType) {
                            Glide.with(getApplicationContext())
                                    .load(picUrl)
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(holder.profileImage);
                            if (activeAgo.equals("Active now")) {
                                holder.onlineIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.onlineIcon.setVisibility(View.GONE);
                            }

                        } else {
                            holder.profileImage.setImageDrawable(null);
                            holder.onlineIcon.setVisibility(View.GONE);


                        }
                    } else {


                        String packageName = getPackageName();
                        Glide.with(getApplicationContext())
                                .load("android.resource://" + packageName + "/" + R.drawable.like_big)
                                .apply(circleOptions)
                                .into(holder.pictureView);

                        holder.pictureView.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);

                        if (msgType == msgUpType) {
                            holder.rowView.setPadding(0, 0, 0, 0);
                        } else {
                            holder.rowView.setPadding(0, 20, 0, 0);

                        }

                        if (msgType != msgDownType) {
                            Glide.with(getApplicationContext())
                                    .load(picUrl)
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(holder.profileImage);
                            if (activeAgo.equals("Active now")) {
                                holder.onlineIcon.setVisibility(View.VISIBLE);

                            } else {

                                holder.onlineIcon.setVisibility(View.GONE);

                            }

                        } else {
                            holder.profileImage.setImageDrawable(null);
                            holder.onlineIcon.setVisibility(View.GONE);


                        }
                    }
                    break;

                case MsgType.Type_Voice_send:

                    holder.messageText.setText(((SendVoiceMsg) messages.get(position)).getContent());

                    // The tap target is the voice background image, but the popup is anchored to
                    // the duration text.
                    holder.pictureView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {

                            PopupMenu popup = new PopupMenu(FakeChat.this, holder.messageText);
                            popup.getMenuInflater().inflate(R.menu.delete_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new MenuItemClickListener());
                            popup.show();
                        }

                        class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            public boolean onMenuItemClick(MenuItem item) {

                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor=db.rawQuery("Select rowid from Tbl" +tableId,null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowid=cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{rowid});
                                    }
                                    cursor.close();

                                    db.close();
                                    removeItem(holder.getAdapterPosition());

                                }

                                else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext())
                                            .load(picUrl)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(holder.profileImage);

                                    holder.profileImage.clearColorFilter();

                                }
                                else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext())
                                            .load(R.drawable.ic_checkmark_received)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(holder.profileImage);
                                    holder.profileImage.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);

                                }
                                else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext())
                                            .load(R.drawable.ic_checkmark_send)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(holder.profileImage);
                                    holder.profileImage.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);
                                }
                                else if (item.getTitle().equals(getString(R.string.not_send))){

                                    Glide.with(getApplicationContext())
                                            .load(R.drawable.ic_round)
                                            .apply(RequestOptions.circleCropTransform())
                                            .into(holder.profileImage);
                                    holder.profileImage.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);
                                }
                                return true;
                            }
                        }
                    });

                    if (msgType != msgUpType) {

                        holder.rowView.setPadding(0, 20, 0, 0);

                    } else {
                        holder.rowView.setPadding(0, 0, 0, 0);
                    }
                    if (position == messages.size() - 1) {

                        Glide.with(getApplicationContext())
                                .load(picUrl)
                                .apply(RequestOptions.circleCropTransform())
                                .into(holder.profileImage);


                    } else {

                        holder.profileImage.setImageDrawable(null);

                    }
                    // Duration text, background, share icon and the play icon (held in onlineIcon
                    // for this layout) all take the chat colour.
                    holder.messageText.setTextColor(getResources().getColor(chatColorRes));
                    holder.pictureView.setColorFilter(ContextCompat.getColor(FakeChat.this,chatColorRes), PorterDuff.Mode.SRC_IN);
                    holder.shareIcon.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);
                    holder.onlineIcon.setColorFilter(ContextCompat.getColor(FakeChat.this, chatColorRes), PorterDuff.Mode.SRC_IN);
                    break;

                // Received voice rows show the duration, offer only delete, and place the avatar
                // on the last item of a run.
                case MsgType.Type_Voice_rec:

                    holder.messageText.setText(((ReceivedVoiceMessage) messages.get(position)).getContent());
                    holder.pictureView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {

                            PopupMenu popup = new PopupMenu(FakeChat.this, holder.pictureView);
                            popup.getMenuInflater().inflate(R.menu.only_del_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new MenuItemClickListener());
                            popup.show();
                        }

                        class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
                            public boolean onMenuItemClick(MenuItem item) {

                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db=openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor=db.rawQuery("Select rowid from Tbl" +tableId,null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String rowid=cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{rowid});
                                    }
                                    cursor.close();

                                    db.close();
                                    removeItem(holder.getAdapterPosition());

                                }

                                return true;
                            }
                        }
                    });

                    if (msgType != msgUpType) {

                        holder.rowView.setPadding(0, 20, 0, 0);

                    } else {
                        holder.rowView.setPadding(0, 0, 0, 0);
                    }

                    if (msgType != msgDownType) {
                        Glide.with(getApplicationContext())
                                .load(picUrl)
                                .apply(RequestOptions.circleCropTransform())
                                .into(holder.profileImage);
                        if (activeAgo.equals("Active now")) {
                            holder.onlineIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.onlineIcon.setVisibility(View.GONE);
                        }

                    } else {

                        holder.profileImage.setImageDrawable(null);
                        holder.onlineIcon.setVisibility(View.GONE);

                    }

                    holder.shareIcon.setColorFilter(ContextCompat.getColor(FakeChat.this,chatColorRes), PorterDuff.Mode.SRC_IN);
                    break;

            }

        }

        @Override
        public int getItemCount() {
            return messages.size();
        }


        /**
         * Drops the list item and announces the removal, so the row animates out without a full
         * rebind. The size check stops an index past the end from being removed.
         */
        void removeItem(int position) {
            if (messages.size() > position) {
                messages.remove(position);
                notifyItemRemoved(position);
            }
        }

        /**
         * Holds the views of one row layout. The constructor looks up only the views that view
         * type uses and leaves the rest null, so each bind branch may touch only its own type's
         * fields.
         */
        class MessageViewHolder extends RecyclerView.ViewHolder {

            private ImageView profileImage;
            private ImageView onlineIcon;
            private TextView messageText;
            private View rowView;
            private ImageView pictureView;
            private ImageView shareIcon;
            private ImageView editIcon;

            private MessageViewHolder(View view, int viewType) {
                super(view);
                rowView = view;

                if (viewType == MsgType.TYPE_A) {
                    profileImage = view.findViewById(R.id.PrPic);
                    messageText = view.findViewById(R.id.sendMsgs);
                }
                if (viewType == MsgType.TYPE_B) {
                    profileImage = view.findViewById(R.id.PrPic);
                    messageText = view.findViewById(R.id.sendMsgs);
                    onlineIcon = view.findViewById(R.id.online);
                }
                if (viewType == MsgType.TYPE_C) {
                    pictureView = view.findViewById(R.id.SendPicImg);
                    profileImage = view.findViewById(R.id.PrPic);
                    shareIcon = view.findViewById(R.id.sharePic);
                    editIcon=view.findViewById(R.id.editPic);
                }
                if (viewType == MsgType.TYPE_D) {
                    pictureView = view.findViewById(R.id.SendPicImg);
                    profileImage = view.findViewById(R.id.PrPic);
                    onlineIcon = view.findViewById(R.id.online);
                    shareIcon = view.findViewById(R.id.sharePic);
                    editIcon=view.findViewById(R.id.editPic);

                }
                if (viewType == MsgType.TYPE_E) {
                    messageText = view.findViewById(R.id.dateTxt);
                }
                if (viewType == MsgType.TYPE_F) {
                    pictureView = view.findViewById(R.id.SendPicImg);
                    profileImage = view.findViewById(R.id.PrPic);
                }
                if (viewType == MsgType.TYPE_G) {
                    pictureView = view.findViewById(R.id.SendPicImg);
                    profileImage = view.findViewById(R.id.PrPic);
                    onlineIcon = view.findViewById(R.id.online);
                }
                if (viewType == MsgType.Type_Voice_send) {
                    profileImage = view.findViewById(R.id.PrPic);
                    messageText = view.findViewById(R.id.timeID);
                    pictureView = view.findViewById(R.id.voiceBg);
                    // In the sent voice layout this field holds the play icon, which is why the
                    // bind tints it.
                    onlineIcon = view.findViewById(R.id.playID2);
                    shareIcon = view.findViewById(R.id.sharePic2);
                }
                if (viewType == MsgType.Type_Voice_rec) {
                    profileImage = view.findViewById(R.id.PrPic);
                    messageText = view.findViewById(R.id.timeID);
                    pictureView = view.findViewById(R.id.rVoiceBg);
                    onlineIcon = view.findViewById(R.id.online);
                    shareIcon = view.findViewById(R.id.sharePic3);
                }
            }
        }
    }
    /**
     * Reads the system memory state. If no ActivityManager is returned, it trims at background
     * level and returns an empty MemoryInfo whose lowMemory is false, so no further trim follows.
     */
    @SuppressLint("WrongConstant")
    private ActivityManager.MemoryInfo getMemoryInfo() {

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }else{
            onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        }
        return memoryInfo;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onLowMemory() {
        // Forwards the low-memory callback as the highest trim level before running the default
        // handling.
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        // Empties the list so the adapter's last view of it is empty once the activity is gone.
        messages.clear();
        super.onDestroy();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denial of the first permission in the request matters here; a grant changes
        // nothing on screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED ) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android 9 and later, the settings hint appears only when the system would
                // still show a rationale, meaning the user denied the permission without choosing
                // not to be asked again.
                boolean showRationale = shouldShowRequestPermissionRationale( permissions[0] );

                if (showRationale) {
                    permissionText.setVisibility(View.VISIBLE);
                }
            }

        }
    }

}
