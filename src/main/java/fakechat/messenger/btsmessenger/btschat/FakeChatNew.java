/*
 * Shows one stored conversation from the app's local SQLite database as a scrollable message list,
 * and lets the user add, edit, mark as removed and delete entries on either the sent or the
 * received side. Entries can be text, emoji-only text, pictures, a like or emoji image, voice
 * durations and date separators. onCreate reads the chat's header row and its per-chat table into
 * the in-memory list messages. Each later change writes the database first, then updates messages
 * and notifies MessageAdapter, which picks a layout per item and styles each bubble by comparing
 * its sender side with its neighbours. Other screens are started with numbered request codes, and
 * their results come back through onActivityResult, which dispatches on those codes. Interstitial
 * ads are shown after certain actions, paced by the shared counter adCounter, and a storage
 * permission check gates gallery access and screenshots.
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
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import unnamed.RemovedMsg;
import unnamed.ReceivedTextMessage;
import unnamed.ReceivedEmojiMessage;
import unnamed.ReceivedPictureMessage;
import unnamed.RecvSmileMsg;
import unnamed.ReceivedVoiceMessage;
import unnamed.SendRemovedMsg;
import unnamed.SendTextMsg;
import unnamed.SendEmojiMsg;
import unnamed.SendImageMsg;
import unnamed.SendSmileMsg;
import unnamed.SendVoiceMsg;

public class FakeChatNew extends AppCompatActivity {
    private RecyclerView chatRecycler;
    private RecyclerView.Adapter adapter;
    /**
     * Backing list for MessageAdapter. Its order must match the row order of the per-chat table,
     * with exactly one item per row. Edit, remove-message and delete all find the database row by
     * taking the row at the same index as the adapter position from an unordered rowid query.
     */
    private List<MsgType> messages = new ArrayList<>();
    private EditText messageInput;
    private ImageView sendBtn, bottomButton, likeBtn, voiceCallBtn, videoCallBtn, cameraBtn, emojiBtn, blockBtn, micButton,
            plusButton, galleryBtn, onlineDot, activeDot;
    private LinearLayout blockLayout, chatHideLayout;
    private TextView activeAgoText, nameText, permText;
    private ImageView pickedImg;
    /**
     * Image URI waiting to be stored. It is set by the gallery preview, the emoji picker result or
     * the like button, and it is read by sendMessage and receiveMessage only when pendingType is 1
     * or 3.
     */
    private String pendingUrl = "";
    /**
     * Status text from the chat header. The empty string hides the status line, the exact value
     * "Active now" shows both online dots with the localized label, and any other value is
     * displayed as written.
     */
    private String activeAgo;
    private String chatName;
    private String profilePicUrl;
    /**
     * Selects the per-chat message table, named Tbl followed by this number, and the header row in
     * ChatTables whose TableID equals it. Every query in this class concatenates or binds this
     * value.
     */
    private int tableId;
    /**
     * Toggled only by the block entry of the status menu. It decides whether that entry reads
     * block or unblock and which branch of the toggle runs.
     */
    private boolean blocked = false;
    private ImageView profileImage;
    /**
     * Replaced in onCreate by a copy carrying a 50-pixel rounded-corner transform. It is then used
     * for the picked-image preview and for both picture bubble types.
     */
    private RequestOptions cacheOptions = new RequestOptions();
    /**
     * Paired with an empty load source in the like bubbles, so that the error drawable is what
     * actually appears. Disk and memory caching are turned off for it.
     */
    private RequestOptions errorOptions = new RequestOptions().error(R.drawable.new_big_thumb)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .priority(Priority.HIGH);
    private ConstraintLayout imgSelectView;
    /**
     * pendingType selects what the next send or receive stores: 0 takes the input text, 1 the
     * previewed picture and 3 the like or emoji image. The values 1 and 3 are written straight
     * into the PicMsgs column. chatColor is a color resource id and stays R.color.c1 unless
     * selectColor recognises the key.
     */
    private int pendingType = 0, chatColor = R.color.c1;
    /**
     * Key read from column 5 of the chat header or returned by the settings screen. selectColor
     * maps only three keys to resources, so the default "c0" leaves chatColor as it was.
     */
    private String colorKey = "c0";
    private InterstitialAd interstitialAd;
    /**
     * Counts actions since the last interstitial. Depending on the action, an ad is shown once the
     * counter exceeds 9, 5 or 2, and every show resets it to 1. Example: starting from 2, eight
     * send or receive choices raise it to 10, and the ninth shows the ad if one is loaded.
     */
    private int adCounter = 2;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_chat_new);

        // The first ad is requested at creation so it can be ready by the first action that shows
        // one. The listener set below requests the next ad whenever one is closed.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdCloseListener());

        chatRecycler = findViewById(R.id.FakeChatRecyclerView);
        messageInput = findViewById(R.id.sendText);
        pickedImg = findViewById(R.id.pickedImg);
        sendBtn = findViewById(R.id.sendBtn);
        likeBtn = findViewById(R.id.sendLike);
        cameraBtn = findViewById(R.id.cameraBtn);
        plusButton = findViewById(R.id.plusBtn);
        nameText = findViewById(R.id.NameTxt);
        activeAgoText = findViewById(R.id.activeAgo);
        profileImage = findViewById(R.id.imageButton);
        activeDot = findViewById(R.id.sdot);
        emojiBtn = findViewById(R.id.sendEmojiBtn);
        blockBtn = findViewById(R.id.BlockBtn);
        blockLayout = findViewById(R.id.blocklyout);
        imgSelectView = findViewById(R.id.imgselectview);
        chatHideLayout = findViewById(R.id.chatHideLayout);
        galleryBtn = findViewById(R.id.galleryBtn);
        micButton = findViewById(R.id.micBtn);
        bottomButton = findViewById(R.id.button);
        voiceCallBtn = findViewById(R.id.voiceCall);
        videoCallBtn = findViewById(R.id.videoCall);
        onlineDot = findViewById(R.id.onlineDot);
        permText = findViewById(R.id.permText);

        // Called here for its side effect. When storage access is not yet granted it raises the
        // system permission request, and the returned value is ignored.
        checkStoragePermission();
        cacheOptions = cacheOptions.transform(new RoundedCorners(50));
        // Keeps the list anchored when the window is resized, for example by the soft keyboard.
        chatRecycler.addOnLayoutChangeListener(new LayoutChangeListener());
        permText.setOnClickListener(new SettingsClickListener());
        nameText.setOnClickListener(new ProfileClickListener());
        messageInput.addTextChangedListener(new InputWatcher());
        messageInput.setOnClickListener(new InputClickListener());
        // The plus button does not open a picker; it appends one fixed emoji to the input. That
        // changes the text and so also runs InputWatcher.
        plusButton.setOnClickListener(new EmojiClickListener());
        cameraBtn.setOnClickListener(new ScreenshotClickListener());
        likeBtn.setOnClickListener(new SendLikeClickListener());

        // The status text opens the chat menu (block, add date, chat settings, profile picture).
        // Taps on the profile image and on the name are forwarded here through performClick.
        activeAgoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.block_menu, popupMenu.getMenu());

                // Relies on the block toggle being item 0 of block_menu. After relabelling, the
                // listener accepts either title for the same toggle.
                if (blocked) {
                    popupMenu.getMenu().getItem(0).setTitle(getString(R.string.unblock));
                }
                popupMenu.setOnMenuItemClickListener(new MenuListener());
                popupMenu.show();
            }

            class MenuListener implements PopupMenu.OnMenuItemClickListener {
                @SuppressLint("WrongConstant")
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Items are told apart by comparing their titles with localized strings, so a
                    // title must not be renamed in the menu without updating the matching
                    // resource.
                    if ((item.getTitle().equals(getString(R.string.block))) || (item.getTitle().equals(getString(
                            R.string.unblock)))) {
                        // Unblocking restores the call buttons and then re-derives the status line
                        // from activeAgo. This is the same three-way switch used in onCreate and
                        // onActivityResult, and all three copies must stay in step.
                        if (blocked) {
                            blockLayout.setVisibility(LinearLayout.INVISIBLE);
                            voiceCallBtn.setVisibility(View.VISIBLE);
                            videoCallBtn.setVisibility(View.VISIBLE);
                            activeAgoText.setVisibility(TextView.VISIBLE);
                            blocked = false;
                            switch (activeAgo) {
                                case "":
                                    activeDot.setVisibility(ImageView.INVISIBLE);
                                    onlineDot.setVisibility(ImageView.GONE);
                                    activeAgoText.setVisibility(View.GONE);
                                    break;
                                case "Active now":
                                    activeDot.setVisibility(ImageView.VISIBLE);
                                    onlineDot.setVisibility(ImageView.VISIBLE);
                                    activeAgoText.setText(getString(R.string.active_now));
                                    break;
                                default:
                                    activeDot.setVisibility(ImageView.INVISIBLE);
                                    onlineDot.setVisibility(ImageView.GONE);
                                    activeAgoText.setText(activeAgo);
                                    break;
                            }
                            // Unblocking shows an ad whenever one is loaded, regardless of
                            // adCounter.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                                adCounter = 1;
                            }
                        } else {
                            // Blocking shows the block bar and hides the call buttons, both status
                            // dots and the status text. Nothing is written to the database, so the
                            // state is lost when the screen is recreated.
                            blockLayout.setVisibility(LinearLayout.VISIBLE);
                            voiceCallBtn.setVisibility(View.INVISIBLE);
                            videoCallBtn.setVisibility(View.INVISIBLE);
                            activeDot.setVisibility(ImageView.INVISIBLE);
                            onlineDot.setVisibility(ImageView.INVISIBLE);
                            activeAgoText.setVisibility(TextView.GONE);
                            blocked = true;
                        }
                        return true;
                    }
                    if (item.getTitle().equals(getString(R.string.add_date_time))) {
                        // Request code 6. A date string comes back in onActivityResult and is
                        // stored as a date separator.
                        startActivityForResult(new Intent(FakeChatNew.this, DateActivity.class), 6);
                        return true;
                    }

                    if (item.getTitle().equals(getString(R.string.chat_settings))) {
                        // Request code 5. The settings screen receives the current name and
                        // returns name, status text and color key.
                        Intent intent2 = new Intent(FakeChatNew.this, NameSet.class);
                        intent2.putExtra("EnterName", chatName);
                        startActivityForResult(intent2, 5);

                        return true;
                    }

                    // Any title not matched above, other than set_profile_picture, is consumed
                    // without action.
                    if (!(item.getTitle().equals(getString(R.string.set_profile_picture)))) {
                        return true;
                    }

                    // Request code 3 for a new profile picture. When permission is missing, only
                    // the system request appears, and the user has to pick the menu item again
                    // after granting it.
                    if (checkStoragePermission())
                        startActivityForResult(new Intent(FakeChatNew.this, Gallery.class), 3);

                    return true;
                }
            }

        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeAgoText.performClick();
            }
        });

        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 4. Unlike code 3, the picked image becomes a message preview rather
                // than the profile picture. Both arrive with result code 3 and are told apart only
                // by the request code.
                if (checkStoragePermission())
                    startActivityForResult(new Intent(FakeChatNew.this, Gallery.class), 4);

            }
        });

        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 8. The returned emoji URL is previewed and queued with pendingType
                // 3.
                startActivityForResult(new Intent(FakeChatNew.this, AddEmojis.class), 8);
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send button does not send directly. It asks whether the pending content goes
                // on the sent or the received side, and the like button reaches the same choice
                // through performClick.
                PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.send_receive_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new MenuListener());
                popupMenu.show();
            }

            class MenuListener implements PopupMenu.OnMenuItemClickListener {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getTitle().equals(getString(R.string.send))) {
                        sendMessage();
                    } else if (item.getTitle().equals(getString(R.string.receive))) {
                        receiveMessage();
                    }
                    // The counter grows on every menu choice, including a dismissal without a
                    // matching title, unless an ad is shown.
                    if (interstitialAd.isLoaded() && (adCounter > 9)) {
                        interstitialAd.show();
                        adCounter = 1;
                    } else {
                        adCounter++;
                    }
                    return true;
                }
            }

        });

        chatRecycler.setHasFixedSize(true);

        chatRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The conversation is loaded only when the starting intent has extras. Without them
        // messages stays empty and the header fields keep their defaults.
        if (getIntent().getExtras() != null) {
            tableId = getIntent().getIntExtra("TableId", 1);
            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            // Columns are read by index (0 name, 2 picture URL, 3 status, 5 color key), so this
            // depends on the column order of ChatTables. If no row matches, the fields keep their
            // previous values.
            Cursor cursor1 = db.rawQuery("Select * from ChatTables where TableID = ?", new String[]{String.valueOf(tableId)});
            if (cursor1.moveToFirst()) {
                chatName = cursor1.getString(0);
                profilePicUrl = cursor1.getString(2);
                activeAgo = cursor1.getString(3);
                colorKey = cursor1.getString(5);
            }
            cursor1.close();
            // The color is resolved before the adapter is created, because bubbles read chatColor
            // while binding.
            selectColor();

            Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(profileImage);

            nameText.setText(chatName);
            switch (activeAgo) {
                case "":
                    activeDot.setVisibility(ImageView.INVISIBLE);
                    onlineDot.setVisibility(ImageView.GONE);
                    activeAgoText.setVisibility(View.GONE);
                    break;
                case "Active now":
                    activeDot.setVisibility(ImageView.VISIBLE);
                    onlineDot.setVisibility(ImageView.VISIBLE);
                    activeAgoText.setText(getString(R.string.active_now));
                    break;
                default:
                    activeDot.setVisibility(ImageView.INVISIBLE);
                    onlineDot.setVisibility(ImageView.GONE);
                    activeAgoText.setText(activeAgo);
                    break;
            }

            // Creating the table when absent lets a new chat open with an empty history instead of
            // failing on the select below.
            db.execSQL("CREATE TABLE IF NOT EXISTS Tbl" + tableId + "(SendMsgs String,RecvMsgs String,PicMsgs INT);");
            Cursor cursor = db.rawQuery("Select * from Tbl" + tableId, null);
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // A non-null SendMsgs marks a sent row and a non-null RecvMsgs a received one.
                // PicMsgs picks the kind: 0 text, 1 picture, 2 date, 3 like or emoji image, 4
                // voice, 5 removed, 6 emoji-only text. The received branch has no case for 2, and
                // a row matching no case adds no item.
                if (cursor.getString(0) != null) {
                    if (cursor.getInt(2) == 0) {
                        messages.add(new SendTextMsg(cursor.getString(0)));
                    } else if (cursor.getInt(2) == 1) {
                        messages.add(new SendImageMsg(cursor.getString(0)));
                    } else if (cursor.getInt(2) == 2) {
                        messages.add(new DateMessage(cursor.getString(0)));
                    } else if (cursor.getInt(2) == 3) {
                        messages.add(new SendEmojiMsg(cursor.getString(0)));
                    } else if (cursor.getInt(2) == 4) {
                        messages.add(new SendVoiceMsg(cursor.getString(0)));
                    } else if (cursor.getInt(2) == 5) {
                        messages.add(new SendRemovedMsg());
                    } else if (cursor.getInt(2) == 6) {
                        messages.add(new SendSmileMsg(cursor.getString(0)));
                    }
                } else if (cursor.getString(1) != null) {
                    if (cursor.getInt(2) == 0) {
                        messages.add(new ReceivedTextMessage(cursor.getString(1)));
                    } else if (cursor.getInt(2) == 1) {
                        messages.add(new ReceivedPictureMessage(cursor.getString(1)));
                    } else if (cursor.getInt(2) == 3) {
                        messages.add(new ReceivedEmojiMessage(cursor.getString(1)));
                    } else if (cursor.getInt(2) == 4) {
                        messages.add(new ReceivedVoiceMessage(cursor.getString(1)));
                    } else if (cursor.getInt(2) == 5) {
                        messages.add(new RemovedMsg());
                    } else if (cursor.getInt(2) == 6) {
                        messages.add(new RecvSmileMsg(cursor.getString(1)));
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
        }
        // The adapter is attached only after messages is filled, and the list then scrolls to the
        // newest item.
        adapter = new MessageAdapter();
        chatRecycler.setAdapter(adapter);
        chatRecycler.scrollToPosition(messages.size() - 1);
    }

    /**
     * Returns true only when the entire string consists of one or more elements from the listed
     * emoji and symbol ranges, several of which may be followed by one extra modifier character.
     * Because matches() requires the whole input, any ordinary letter makes the result false, and
     * an empty string is also false since the group needs at least one match. Such input is stored
     * with code 6 and shown with the smile layouts.
     */
    private boolean isEmoji(String s) {
        return s.matches("(?:[\ud83c\udf00-\ud83d\uddff]|[\ud83e\udd00-\ud83e\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]\ufe0f?|[\u2700-\u27bf]\ufe0f?|\u24c2\ufe0f?|[\ud83c\udde6-\ud83c\uddff]{1,2}|\u0020|[\ud83c\udd70\ud83c\udd71\ud83c\udd7e\ud83c\udd7f\ud83c\udd8e\ud83c\udd91-\ud83c\udd9a]\ufe0f?|[#*0-9]\ufe0f?\u20e3|[\u2194-\u2199\u21a9-\u21aa]\ufe0f?|[\u2b05-\u2b07\u2b1b\u2b1c\u2b50\u2b55]\ufe0f?|[\u2934\u2935]\ufe0f?|[\u3030\u303d]\ufe0f?|[\u3297\u3299]\ufe0f?|[\ud83c\ude01\ud83c\ude02\ud83c\ude1a\ud83c\ude2f\ud83c\ude32-\ud83c\ude3a\ud83c\ude50\ud83c\ude51]\ufe0f?|[\u203c\u2049]\ufe0f?|[\u25aa\u25ab\u25b6\u25c0\u25fb-\u25fe]\ufe0f?|[\u00a9\u00ae]\ufe0f?|[\u2122\u2139]\ufe0f?|\ud83c\udc04\ufe0f?|\ud83c\udccf\ufe0f?|[\u231a\u231b\u2328\u23cf\u23e9-\u23f3\u23f8-\u23fa]\ufe0f?)+");
    }


    /**
     * Opens this app's system details page with request code 7, so that a permission refused
     * permanently can be granted by hand. onActivityResult then checks the permission again.
     */
    class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String packageName = getPackageName();
            //This will open app info settings, user can manually give permission
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)), 7);
        }
    }

    class ProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            activeAgoText.performClick();
        }
    }

    /**
     * Captures the whole window and saves it as an image.
     */
    class ScreenshotClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            // If the system reports low memory, trimming runs first, freeing what it can before a
            // full-window bitmap is allocated.
            ActivityManager.MemoryInfo mi = getMemoryInfo();
            if (mi.lowMemory) {
                onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            }
            takeScreenshot(getWindow().getDecorView());
        }
    }

    class EmojiClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The code point lies above 0xFFFF, so Character.toChars yields two chars (a surrogate
            // pair). Wrapping them in a String appends them as one character.
            messageInput.append(new String(Character.toChars(0x1F60A)));
        }
    }

    class InputClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            // Only acts while the input is empty. It hides the extra buttons to widen the field
            // and shows the longer hint.
            if (messageInput.getText().toString().equals("")) {
                messageInput.setHint("Type a message...");
                chatHideLayout.setVisibility(LinearLayout.GONE);
                plusButton.setImageResource(R.drawable.ic_new_more_back);
                // Handler() uses the looper of the calling thread, which is the main thread here,
                // so the task can touch views after 3000 ms.
                new Handler().postDelayed(new HintResetTask(), 3000);
            }
        }

        class HintResetTask implements Runnable {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                // Emptiness is checked again because the user may have typed during the delay.
                // Restoring the bar then would overlap the send button state set by InputWatcher.
                if (messageInput.getText().toString().equals("")) {
                    messageInput.setHint("Aa");
                    chatHideLayout.setVisibility(LinearLayout.VISIBLE);
                    plusButton.setImageResource(R.drawable.ic_new_more);
                }
            }
        }

    }

    class LayoutChangeListener implements android.view.View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The last fully visible position is captured while the old layout still holds, so it
            // can be restored after the resize.
            Integer currentLastItemPosition = null;
            if (chatRecycler.getLayoutManager() != null) {
                currentLastItemPosition = ((LinearLayoutManager) chatRecycler.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            }
            // Scrolls only when the bottom edge moved, which is what happens when the keyboard
            // opens or closes.
            if (bottom != oldBottom) {
                chatRecycler.scrollToPosition(currentLastItemPosition);
            }
        }
    }

    class InputWatcher implements TextWatcher {
        String previousText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty input brings back the extra buttons, the short hint and the like button. The
            // like button is skipped only while a picture preview waits (pendingType 1), so that
            // send stays available for the picture.
            if (s.length() == 0) {
                chatHideLayout.setVisibility(LinearLayout.VISIBLE);
                messageInput.setHint("Aa");
                plusButton.setImageResource(R.drawable.ic_new_more);
                if (pendingType != 1) {
                    likeBtn.setVisibility(ImageView.VISIBLE);
                    sendBtn.setVisibility(ImageView.INVISIBLE);
                }
            } else {
                // Any typed text replaces like with send. Resetting pendingType to 0 makes the
                // next send store the typed text instead of pendingUrl.
                chatHideLayout.setVisibility(LinearLayout.GONE);
                likeBtn.setVisibility(ImageView.INVISIBLE);
                sendBtn.setVisibility(ImageView.VISIBLE);
                plusButton.setImageResource(R.drawable.ic_new_more_back);
                pendingType = 0;
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    class SendLikeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String packageName = getPackageName();
            // The stored content of a like is this resource URI, built from the package name and
            // the drawable id. The emoji bubbles compare their content with the same string to
            // draw the like icon instead of loading an image.
            pendingUrl = "android.resource://" + packageName + "/" + R.drawable.like;
            pendingType = 3;
            // Simulating a send tap opens the sent/received popup, so a like can be placed on
            // either side.
            sendBtn.performClick();
        }
    }

    /**
     * Shows the new picture at once, keeps the URL for later bubbles and calls, saves it to the
     * MsgPic column of this chat's header row, and then rebinds every item because many bubbles
     * display the avatar.
     */
    private void updateProfilePic(String url) {
        Glide.with(getApplicationContext()).load(url).apply(RequestOptions.circleCropTransform()).into(profileImage);
        profilePicUrl = url;

        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        ContentValues values = new ContentValues();
        values.put("MsgPic", url);
        db.update("ChatTables", values, "TableID=" + tableId, null);
        db.close();

        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the picture into the preview panel with caching disabled, so a file replaced at the
     * same path is read again. It queues the picture as pendingType 1 and swaps the like button
     * for send.
     */
    @SuppressLint("WrongConstant")
    private void showImagePreview(String url) {
        pendingUrl = url;
        imgSelectView.setVisibility(ConstraintLayout.VISIBLE);
        Glide.with(getApplicationContext()).load(url).apply(cacheOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(pickedImg);
        pendingType = 1;
        likeBtn.setVisibility(ImageView.INVISIBLE);
        sendBtn.setVisibility(ImageView.VISIBLE);
    }

    /**
     * Public with a single View parameter, the signature that layout onClick attributes use.
     */
    public void bkBtn(View view) {
        finish();
    }

    /**
     * Stores the pending content in the SendMsgs column and appends the matching sent item. Each
     * branch writes its database row before adding to messages, which keeps list order and row
     * order aligned.
     */
    @SuppressLint("WrongConstant")
    private void sendMessage() {
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        // For typed input, isEmoji chooses between code 0 (plain text bubble) and code 6
        // (emoji-only bubble).
        if (pendingType == 0) {
            if (!isEmoji(messageInput.getText().toString())) {
                // sqlEscapeString wraps the text in single quotes and doubles any quote inside, so
                // an input of it's is stored as the literal 'it''s'.
                db.execSQL("INSERT INTO Tbl" + tableId + " (SendMsgs, PicMsgs) VALUES("
                        + DatabaseUtils.sqlEscapeString(messageInput.getText().toString()) + "," + pendingType + ");");
                messages.add(new SendTextMsg(messageInput.getText().toString()));
            } else {
                db.execSQL("INSERT INTO Tbl" + tableId + " (SendMsgs, PicMsgs) VALUES("
                        + DatabaseUtils.sqlEscapeString(messageInput.getText().toString()) + ",6);");
                messages.add(new SendSmileMsg(messageInput.getText().toString()));
            }
        } else if (pendingType == 1) {
            db.execSQL("INSERT INTO Tbl" + tableId + " (SendMsgs, PicMsgs) VALUES("
                    + DatabaseUtils.sqlEscapeString(pendingUrl) + "," + pendingType + ");");
            messages.add(new SendImageMsg(pendingUrl));
        } else if (pendingType == 3) {
            db.execSQL("INSERT INTO Tbl" + tableId + " (SendMsgs, PicMsgs) VALUES("
                    + DatabaseUtils.sqlEscapeString(pendingUrl) + "," + pendingType + ");");
            messages.add(new SendEmojiMsg(pendingUrl));
        }

        db.close();

        // After the insert, the previous item is rebound as well, because its bubble shape and
        // avatar depend on its next neighbour. Example: once the list holds 5 items, item 4 is
        // inserted and item 3 rebound.
        adapter.notifyItemInserted(messages.size() - 1);
        adapter.notifyItemChanged(messages.size() - 2);
        chatRecycler.scrollToPosition(messages.size() - 1);
        // Clearing the input also runs InputWatcher. The explicit resets that follow ensure the
        // preview panel closes and like returns even when the text was already empty.
        messageInput.setText("");
        pendingType = 0;
        imgSelectView.setVisibility(ConstraintLayout.GONE);
        likeBtn.setVisibility(ImageView.VISIBLE);
        sendBtn.setVisibility(ImageView.INVISIBLE);

    }

    /**
     * Mirror of sendMessage that writes to the RecvMsgs column and creates received items. It uses
     * the same codes and the same notify-and-reset sequence.
     */
    @SuppressLint("WrongConstant")
    private void receiveMessage() {
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        if (pendingType == 0) {
            if (!isEmoji(messageInput.getText().toString())) {
                db.execSQL("INSERT INTO Tbl" + tableId + " (RecvMsgs, PicMsgs) VALUES("
                        + DatabaseUtils.sqlEscapeString(messageInput.getText().toString()) + "," + pendingType + ");");
                messages.add(new ReceivedTextMessage(messageInput.getText().toString()));
            } else {
                db.execSQL("INSERT INTO Tbl" + tableId + " (RecvMsgs, PicMsgs) VALUES("
                        + DatabaseUtils.sqlEscapeString(messageInput.getText().toString()) + ",6);");
                messages.add(new RecvSmileMsg(messageInput.getText().toString()));
            }
        } else if (pendingType == 1) {
            db.execSQL("INSERT INTO Tbl" + tableId + " (RecvMsgs, PicMsgs) VALUES("
                    + DatabaseUtils.sqlEscapeString(pendingUrl) + "," + pendingType + ");");
            messages.add(new ReceivedPictureMessage(pendingUrl));
        } else if (pendingType == 3) {
            db.execSQL("INSERT INTO Tbl" + tableId + " (RecvMsgs, PicMsgs) VALUES("
                    + DatabaseUtils.sqlEscapeString(pendingUrl) + "," + pendingType + ");");
            messages.add(new ReceivedEmojiMessage(pendingUrl));
        }
        db.close();

        adapter.notifyItemInserted(messages.size() - 1);
        adapter.notifyItemChanged(messages.size() - 2);
        chatRecycler.scrollToPosition(messages.size() - 1);
        messageInput.setText("");
        pendingType = 0;
        imgSelectView.setVisibility(ConstraintLayout.GONE);
        likeBtn.setVisibility(ImageView.VISIBLE);
        sendBtn.setVisibility(ImageView.INVISIBLE);

    }

    /**
     * Returns true when storage writes are allowed. Below API 23 permissions are granted at
     * install, so it returns true without asking. Otherwise a missing grant starts a request with
     * code 1 and returns false right away, and the caller does not retry once the user answers.
     */
    @SuppressLint("WrongConstant")
    private Boolean checkStoragePermission() {
        // Check the SDK version and whether the permission is already granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, permissions, 1);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Fills a MemoryInfo from the system service. If the service is unavailable it trims memory
     * and returns the unfilled object, whose lowMemory flag is false.
     */
    @SuppressLint("WrongConstant")
    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        if (activityManager != null)
            activityManager.getMemoryInfo(mi);
        else
            onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
        return mi;
    }

    /**
     * Treats a system low-memory call as the strongest trim level before passing it on to the
     * superclass.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onLowMemory() {
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    /**
     * Saves the current window as a JPEG under FakeChatScreenShots on external storage and opens
     * the ScreenShot screen on it. When the permission check fails, nothing is captured and no ad
     * is shown.
     */
    private void takeScreenshot(View v) {
        if (!checkStoragePermission()) {
            return;
        }

        //Create a bitmap
        View u = v.getRootView();
        // The bitmap is copied before the cache is disabled, because disabling the drawing cache
        // releases the bitmap it returned.
        u.setDrawingCacheEnabled(true);
        final Bitmap b = Bitmap.createBitmap(u.getDrawingCache());
        u.setDrawingCacheEnabled(false);

        // Get the sdcard path
        String path = Environment.getExternalStorageDirectory().toString();
        File pictureFile = new File(path + "/FakeChatScreenShots");
        // mkdirs returns false when the folder already exists, so the isDirectory check lets an
        // existing folder through. If both fail, no file is written.
        if (pictureFile.mkdirs() || pictureFile.isDirectory()) {
            Calendar date = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the +1. Fields are not zero-padded, so month 0
            // and minute 7 appear as 1 and 7, and two captures in the same second produce the same
            // name.
            String fileName = (date.get(Calendar.YEAR) + "_" + (date.get(Calendar.MONTH) + 1)
                    + "_" + date.get(Calendar.DAY_OF_MONTH) + "_" + date.get(Calendar.HOUR_OF_DAY) + "_"
                    + date.get(Calendar.MINUTE) + "_" + date.get(Calendar.SECOND));
            fileName = "ScreenShot_" + fileName;
            pictureFile = new File(pictureFile, fileName + ".jpg");

            // When a file with that name already exists, the new capture is dropped rather than
            // overwriting it.
            if (!pictureFile.exists()) {
                //Store the bitmap
                try (FileOutputStream outStream = new FileOutputStream(pictureFile)) {
                    b.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                    outStream.flush();
                    outStream.close();

                    // The scan broadcast makes the new file show up in galleries. Older versions
                    // instead receive a mounted broadcast pointing at the file path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        //To update the file system, send an intent with where your file is located:
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(pictureFile));
                        sendBroadcast(intent);
                    } else {
                        // Older versions: ask the media scanner to rescan via MEDIA_MOUNTED
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(pictureFile.getPath())));
                    }

                    // The absolute path is passed under the extra SSLink to the screen that
                    // displays it.
                    Intent imageIntent = new Intent(FakeChatNew.this, ScreenShot.class);
                    imageIntent.putExtra("SSLink", pictureFile.getAbsolutePath());
                    startActivity(imageIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(FakeChatNew.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // This runs whenever storage permission was granted, even if the folder or file could not
        // be written.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            adCounter = 1;
        }
    }

    /**
     * Drops the queued picture or emoji and hides its preview. pendingUrl keeps its old value but
     * is ignored once pendingType is 0.
     */
    @SuppressLint("WrongConstant")
    public void pickedImgcancel(View view) {
        pendingType = 0;
        imgSelectView.setVisibility(ConstraintLayout.GONE);
        likeBtn.setVisibility(ImageView.VISIBLE);
        sendBtn.setVisibility(ImageView.INVISIBLE);
    }

    /**
     * Request code 9. The call screen receives the profile picture URL and the name, and its
     * result only affects ads.
     */
    public void voiceCall(View view) {
        Intent intent = new Intent(FakeChatNew.this, VoiceCallNew.class);
        intent.putExtra("bgImg", profilePicUrl);
        intent.putExtra("name", chatName);
        startActivityForResult(intent, 9);
    }

    public void onVideoCall(View view) {
        Intent intent = new Intent(FakeChatNew.this, VideoCallNew.class);
        startActivityForResult(intent, 9);
    }

    /**
     * Request code 10. The voice screen returns a duration string and a side flag, which
     * onActivityResult stores as a voice message.
     */
    public void micBtn(View view) {
        Intent intent = new Intent(FakeChatNew.this, VoiceActivity.class);
        startActivityForResult(intent, 10);
    }

    /**
     * Only "c00", "c01" and "c02" change the color. Any other key, including the default "c0",
     * leaves both chatColor and the hint color as they were.
     */
    private void selectColor() {
        switch (colorKey) {
            case "c00":
                chatColor = R.color.c00;
                messageInput.setHintTextColor(getResources().getColor(chatColor));
                break;
            case "c01":
                chatColor = R.color.c01;
                messageInput.setHintTextColor(getResources().getColor(chatColor));
                break;
            case "c02":
                chatColor = R.color.c02;
                messageInput.setHintTextColor(getResources().getColor(chatColor));
                break;
        }
    }

    /**
     * Each block requires both its request code and its matching result code, so cancelled screens
     * change nothing. Code 7 is the exception, since the settings page returns no meaningful
     * result. Inside a block, data is read without a null check.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // New profile picture: it is saved through updateProfilePic, and an ad is shown once the
        // counter exceeds 2.
        if ((requestCode == 3) && (resultCode == 3)) {
            String newUrl = data.getStringExtra("GalleryPic");
            updateProfilePic(newUrl);
            if (interstitialAd.isLoaded() && (adCounter > 2)) {
                interstitialAd.show();
                adCounter = 1;
            } else {
                adCounter++;
            }
        }
        if ((requestCode == 4) && (resultCode == 3)) {
            String newUrl = data.getStringExtra("GalleryPic");
            showImagePreview(newUrl);
        }
        // Applies the settings result. Name, status and color key are updated in memory and in
        // ChatTables. "c0" is not written, so the stored color key stays unchanged when that key
        // comes back.
        if ((requestCode == 5) && (resultCode == 5)) {
            activeAgo = data.getStringExtra("Activeago");
            String name = data.getStringExtra("GetName");
            String clrKey = data.getStringExtra("selectedClr");
            colorKey = clrKey;
            selectColor();
            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            values.put("MsgName", name);
            values.put("ActiveAgo", activeAgo);
            if (!clrKey.equals("c0")) {
                values.put("ChatColor", clrKey);
            }
            db.update("ChatTables", values, "TableID=" + tableId, null);
            db.close();
            chatName = name;
            nameText.setText(chatName);
            switch (activeAgo) {
                case "":
                    activeDot.setVisibility(ImageView.INVISIBLE);
                    onlineDot.setVisibility(ImageView.GONE);
                    activeAgoText.setVisibility(View.GONE);
                    break;
                case "Active now":
                    activeDot.setVisibility(ImageView.VISIBLE);
                    onlineDot.setVisibility(ImageView.VISIBLE);
                    activeAgoText.setText(getString(R.string.active_now));
                    break;
                default:
                    activeDot.setVisibility(ImageView.INVISIBLE);
                    onlineDot.setVisibility(ImageView.GONE);
                    activeAgoText.setText(activeAgo);
                    break;
            }
            // Every item is rebound because removed-message notices show the chat name and several
            // bubbles use chatColor.
            adapter.notifyDataSetChanged();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            }
        }
        // The date is stored as a sent-side row with code 2. It is added to messages before the
        // insert notification so the adapter's count matches.
        if ((requestCode == 6) && (resultCode == 6)) {
            String date = data.getStringExtra("GetDate");
            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            db.execSQL("INSERT INTO Tbl"+tableId+" (SendMsgs, PicMsgs) VALUES("
                    + DatabaseUtils.sqlEscapeString(date)+","+"2"+");");
            messages.add(new DateMessage(date));
            db.close();
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            }
            adapter.notifyItemInserted(messages.size() - 1);
            adapter.notifyItemChanged(messages.size() - 2);
            chatRecycler.scrollToPosition(messages.size() - 1);
        }
        // Runs only on API 28 and above, matching the condition under which
        // onRequestPermissionsResult shows permText. Once the permission is granted in settings,
        // the prompt is hidden.
        if ((requestCode == 7) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if ((checkSelfPermission(permissions[0])) == PackageManager.PERMISSION_GRANTED) {
                permText.setVisibility(TextView.GONE);
            }
        }

        // The emoji image is previewed like a gallery picture but without the rounded transform,
        // and is queued as pendingType 3. The sent or received side is chosen later through the
        // send button.
        if ((requestCode == 8) && (resultCode == 8)) {
            String newUrl = data.getStringExtra("EmojiUrl");
            pendingUrl = newUrl;
            imgSelectView.setVisibility(ConstraintLayout.VISIBLE);
            Glide.with(getApplicationContext()).load(newUrl).into(pickedImg);
            pendingType = 3;
            likeBtn.setVisibility(ImageView.INVISIBLE);
            sendBtn.setVisibility(ImageView.VISIBLE);
            if (interstitialAd.isLoaded() && (adCounter > 9)) {
                interstitialAd.show();
                adCounter = 1;
            } else {
                adCounter++;
            }
        }

        // A completed call shows an ad whenever one is loaded. Without a loaded ad it only
        // advances the counter.
        if ((requestCode == 9) && (resultCode == 9)) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                adCounter = 1;
            } else {
                adCounter++;
            }
        }

        if ((requestCode == 10) && (resultCode == 10)) {
            String voiceTime = data.getStringExtra("VoiceTime");
            // MsgType 0 means the voice message goes on the sent side, and any other value puts it
            // on the received side. The duration text becomes the content, with code 4.
            int type = data.getIntExtra("MsgType", 0);
            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            if (type == 0) {
                values.put("SendMsgs", voiceTime);
            } else {
                values.put("RecvMsgs", voiceTime);
            }
            values.put("PicMsgs", 4);
            db.insert("Tbl" + tableId, null, values);

            db.close();
            if (type == 0) {
                messages.add(new SendVoiceMsg(voiceTime));
            } else {
                messages.add(new ReceivedVoiceMessage(voiceTime));
            }
            if (interstitialAd.isLoaded() && (adCounter > 5)) {
                interstitialAd.show();
                adCounter = 1;
            } else {
                adCounter++;
            }
            adapter.notifyItemInserted(messages.size() - 1);
            adapter.notifyItemChanged(messages.size() - 2);
            chatRecycler.scrollToPosition(messages.size() - 1);
        }

        // iD is the adapter position captured when editing started. It is used as-is, so it must
        // still point at the same item.
        if ((requestCode == 11) && (resultCode == 11)) {
            String newText = data.getStringExtra("Uname");
            int iD = data.getIntExtra("iD", 0);
            editMessage(newText, iD);
            if (interstitialAd.isLoaded() && (adCounter > 5)) {
                interstitialAd.show();
                adCounter = 1;
            } else {
                adCounter++;
            }
        }

    }

    /**
     * Replaces the text of the item at position, both in its table row and in messages. Only sent
     * text (TYPE_A) and received text (TYPE_B) are changed. Other types are left untouched, but
     * their item is still rebound.
     */
    private void editMessage(String text, int position) {
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        // The row is located by index in a rowid list with no ORDER BY. If position is past the
        // last row, moveToPosition returns false and nothing is changed.
        Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
        if (cursor.moveToPosition(position)) {
            int type = messages.get(position).getListItemType();
            String row = cursor.getString(cursor.getColumnIndex("rowid"));
            if (type == MsgType.TYPE_A) {
                ContentValues values = new ContentValues();
                values.put("SendMsgs", text);
                db.update("Tbl" + tableId, values, "rowid=?", new String[]{row});
                messages.set(position, new SendTextMsg(text));
            } else if (type == MsgType.TYPE_B) {
                ContentValues values = new ContentValues();
                values.put("RecvMsgs", text);
                db.update("Tbl" + tableId, values, "rowid=?", new String[]{row});
                messages.set(position, new ReceivedTextMessage(text));
            }
            adapter.notifyItemChanged(position);
        }
        cursor.close();
        db.close();
    }


    /**
     * Turns the item at position into a removed placeholder by setting PicMsgs to 5 while leaving
     * the text column filled. On reload, the non-null column decides whether it becomes a sent or
     * a received placeholder. The sender side comes from getMsgType, not from the view type.
     */
    private void removeMessage(int position) {
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
        if (cursor.moveToPosition(position)) {
            int type = messages.get(position).getMsgType();
            String row = cursor.getString(cursor.getColumnIndex("rowid"));
            if (type == MsgType.Type_Send) {
                ContentValues values = new ContentValues();
                values.put("PicMsgs", 5);
                db.update("Tbl" + tableId, values, "rowid=?", new String[]{row});
                messages.set(position, new SendRemovedMsg());
            } else if (type == MsgType.Type_Recieve) {
                ContentValues values = new ContentValues();
                values.put("PicMsgs", 5);
                db.update("Tbl" + tableId, values, "rowid=?", new String[]{row});
                messages.set(position, new RemovedMsg());
            }
            adapter.notifyItemChanged(position);
        }
        cursor.close();
        db.close();
    }

    /**
     * Adapter over the activity's messages list. Every item operation reads or changes that shared
     * list directly, so list changes must be followed by the matching notify call.
     */
    class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {
        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            bindHolder(holder, position);
        }

        private MessageAdapter() {
        }

        /**
         * Out-of-range positions are ignored. After removal, every later item is rebound so that
         * neighbour-based shapes and the position-based click handlers stay current.
         */
        void removeItem(int position) {
            if (position < 0 || position >= messages.size())
                return;
            messages.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, messages.size() - position);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the per-kind list type. getMsgTypeAt returns the sender-side type,
            // which bubble grouping compares.
            return messages.get(position).getListItemType();
        }

        public int getMsgTypeAt(int position) {
            return messages.get(position).getMsgType();
        }


        @NonNull
        public MessageHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The default branch is listed first but is chosen only when no other case matches.
            // TYPE_A, and any unknown type, therefore get the plain sent layout.
            switch (viewType) {
                default:
                    return new MessageHolder(inflater
                            .inflate(R.layout.chat_list_send, parent, false), viewType);
                case MsgType.TYPE_B:
                    return new MessageHolder(inflater
                            .inflate(R.layout.chat_list_recieved, parent, false), viewType);
                case MsgType.TYPE_C:
                    return new MessageHolder(inflater
                            .inflate(R.layout.chat_list_pic_send_new, parent, false), viewType);
                case MsgType.TYPE_D:
                    return new MessageHolder(inflater
                            .inflate(R.layout.chat_list_pic_rec_new, parent, false), viewType);
                case MsgType.TYPE_E:
                    return new MessageHolder(inflater
                            .inflate(R.layout.chat_list_date, parent, false), viewType);
                case MsgType.TYPE_F:
                    return new MessageHolder(inflater
                            .inflate(R.layout.chat_list_emoji_send_new, parent, false), viewType);
                case MsgType.TYPE_G:
                    return new MessageHolder(inflater
                            .inflate(R.layout.chat_list_emoji_rec_new, parent, false), viewType);
                case MsgType.Type_Voice_send:
                    return new MessageHolder(inflater
                            .inflate(R.layout.chat_list_voice_send_new, parent, false), viewType);
                case MsgType.Type_Voice_rec:
                    return new MessageHolder(inflater
                            .inflate(R.layout.chat_list_voice_recieved_new, parent, false), viewType);
                case MsgType.Type_Del_send:
                    return new MessageHolder(inflater
                            .inflate(R.layout.chat_list_send_del, parent, false), viewType);
                case MsgType.Type_Del_rec:
                    return new MessageHolder(inflater
                            .inflate(R.layout.chat_list_recieved_del, parent, false), viewType);
                case MsgType.Type_Smiles_send:
                    return new MessageHolder(inflater
                            .inflate(R.layout.chat_list_send_smiles, parent, false), viewType);
                case MsgType.Type_Smiles_rec:
                    return new MessageHolder(inflater
                            .inflate(R.layout.chat_list_recieved_smiles, parent, false), viewType);

            }
        }

        /**
         * Fills a recycled holder for position. Neighbour sender types decide top padding, bubble
         * shape and where the avatar appears, and click listeners are attached again on every
         * bind.
         */
        @SuppressLint("WrongConstant")
        public void bindHolder(@NonNull MessageHolder holder, int position) {
            final int mType = getMsgTypeAt(position);
            // At either end of the list the missing neighbour counts as type 0. That is treated as
            // different from the current item unless a sender type itself equals 0.
            int prevType = 0;
            int nextType = 0;
            if (position > 0)
                prevType = getMsgTypeAt(position - 1);
            if (position < messages.size() - 1)
                nextType = getMsgTypeAt(position + 1);
            // Each case casts the item to the class that produces that view type and uses only the
            // holder fields looked up for it.
            switch (getItemViewType(position)) {
                case MsgType.Type_Voice_send: {
                    holder.messageText.setText(((SendVoiceMsg) messages.get(position)).getContent());
                    // The listener reads holder.getAdapterPosition() when clicked rather than
                    // capturing position, so it still targets the right item after insertions or
                    // removals above it.
                    holder.bodyImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.messageText);
                            popupMenu.getMenuInflater().inflate(R.menu.delete_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new MenuListener());
                            popupMenu.show();
                        }

                        class MenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    // The matching row is deleted first. The list item is removed
                                    // even when no row exists at that index.
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{row});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    removeMessage(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    // The seen and delivery choices only change the small image
                                    // next to the bubble. Nothing is stored, so a later rebind
                                    // replaces it again.
                                    Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notseen_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notrecieved_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notsend_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                }
                                return true;
                            }
                        }

                    });
                    // 24 pixels of top padding separate a run of messages from the previous
                    // sender's run. Items that continue a run get none.
                    if (mType != prevType) {
                        holder.root.setPadding(0, 24, 0, 0);
                    } else {
                        holder.root.setPadding(0, 0, 0, 0);
                    }
                    // On sent items the avatar, used as a seen marker, appears only on the very
                    // last item of the list. Everywhere else it is cleared, because recycled
                    // holders may still hold an image.
                    if (position == messages.size() - 1) {
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    } else {
                        holder.profilePic.setImageDrawable(null);
                    }
                    // The duration text, the bubble and the play icon are tinted with the chat
                    // color. The received voice layout has no play icon looked up, so it is not
                    // tinted.
                    holder.messageText.setTextColor(getResources().getColor(chatColor));
                    holder.bodyImage.setColorFilter(ContextCompat.getColor(FakeChatNew.this, chatColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    holder.playIcon.setColorFilter(ContextCompat.getColor(FakeChatNew.this, chatColor), android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                }
                case MsgType.Type_Voice_rec: {
                    holder.messageText.setText(((ReceivedVoiceMessage) messages.get(position)).getContent());
                    holder.bodyImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.bodyImage);
                            popupMenu.getMenuInflater().inflate(R.menu.only_del_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new MenuListener());
                            popupMenu.show();
                        }

                        class MenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{row});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    removeMessage(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }

                    });
                    if (mType != prevType) {
                        holder.root.setPadding(0, 24, 0, 0);
                    } else {
                        holder.root.setPadding(0, 0, 0, 0);
                    }
                    // Received items show the avatar on the last item of each received run, that
                    // is, when the next item's sender differs.
                    if (mType != nextType)
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    else
                        holder.profilePic.setImageDrawable(null);
                    break;
                }
                case MsgType.Type_Del_send: {
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, v);
                            popupMenu.getMenuInflater().inflate(R.menu.edit_delete_menu, popupMenu.getMenu());
                            // The first two entries of this menu are hidden for a removed
                            // placeholder, leaving the status choices and delete.
                            popupMenu.getMenu().getItem(0).setVisible(false);
                            popupMenu.getMenu().getItem(1).setVisible(false);
                            popupMenu.setOnMenuItemClickListener(new MenuListener());
                            popupMenu.show();
                        }

                        class MenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notseen_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notrecieved_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notsend_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{row});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }

                    });
                    if (mType != prevType) {
                        holder.root.setPadding(0, 24, 0, 0);
                    } else {
                        holder.root.setPadding(0, 0, 0, 0);
                    }
                    // Bubble shape follows the item's place in its run: alone, middle, first
                    // (different previous) or last (same previous, different next).
                    if ((mType != prevType) && (mType != nextType)) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_single_del);
                    } else if ((mType == prevType) && (mType == nextType)) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_del);
                    } else if (mType != prevType) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_up_del);
                    } else {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_down_del);
                    }

                    if (position == messages.size() - 1) {
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    } else {
                        holder.profilePic.setImageDrawable(null);
                    }
                    break;
                }
                case MsgType.Type_Del_rec: {
                    // The removed notice is built from the current chat name, which is why
                    // renaming the chat rebinds every item.
                    holder.messageText.setText(chatName + " " + getString(R.string.removed_message));
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, v);
                            popupMenu.getMenuInflater().inflate(R.menu.send_edit_del_menu, popupMenu.getMenu());
                            // Only delete remains usable for a received placeholder, because the
                            // first two entries are hidden.
                            popupMenu.getMenu().getItem(0).setVisible(false);
                            popupMenu.getMenu().getItem(1).setVisible(false);
                            popupMenu.setOnMenuItemClickListener(new MenuListener());
                            popupMenu.show();
                        }

                        class MenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{row});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }

                    });
                    if (mType != prevType) {
                        holder.root.setPadding(0, 24, 0, 0);
                    } else {
                        holder.root.setPadding(0, 0, 0, 0);
                    }
                    // For received placeholders the shape and the avatar go together. The avatar
                    // appears on a single item or on the last item of a run and is cleared on
                    // first and middle items.
                    if ((mType != prevType) && (mType != nextType)) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_single_rec_del);
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    } else if ((mType == prevType) && (mType == nextType)) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_rec_del);
                        holder.profilePic.setImageDrawable(null);
                    } else if (mType != prevType) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_up_rec_del);
                        holder.profilePic.setImageDrawable(null);
                    } else {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_down_rec_del);
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    }
                    break;
                }
                case MsgType.Type_Smiles_send: {
                    holder.messageText.setText(((SendSmileMsg) messages.get(position)).getContent());
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.messageText);
                            popupMenu.getMenuInflater().inflate(R.menu.edit_delete_menu, popupMenu.getMenu());
                            // Emoji-only text hides the first menu entry, so it cannot be sent to
                            // the edit screen.
                            popupMenu.getMenu().getItem(0).setVisible(false);
                            popupMenu.setOnMenuItemClickListener(new MenuListener());
                            popupMenu.show();
                        }

                        class MenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    removeMessage(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notseen_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notrecieved_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notsend_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{row});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }

                    });
                    if (mType != prevType) {
                        holder.root.setPadding(0, 24, 0, 0);
                    } else {
                        holder.root.setPadding(0, 0, 0, 0);
                    }
                    if (position == messages.size() - 1) {
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    } else {
                        holder.profilePic.setImageDrawable(null);
                    }
                    break;
                }
                case MsgType.Type_Smiles_rec: {
                    holder.messageText.setText(((RecvSmileMsg) messages.get(position)).getContent());
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.messageText);
                            popupMenu.getMenuInflater().inflate(R.menu.send_edit_del_menu, popupMenu.getMenu());
                            popupMenu.getMenu().getItem(0).setVisible(false);
                            popupMenu.setOnMenuItemClickListener(new MenuListener());
                            popupMenu.show();
                        }

                        class MenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    removeMessage(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{row});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }

                    });
                    if (mType != prevType) {
                        holder.root.setPadding(0, 24, 0, 0);
                    } else {
                        holder.root.setPadding(0, 0, 0, 0);
                    }
                    // The four branches reduce to one rule: the avatar is shown exactly when the
                    // next item's sender differs.
                    if ((mType != prevType) && (mType != nextType)) {
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    } else if ((mType == prevType) && (mType == nextType)) {
                        holder.profilePic.setImageDrawable(null);
                    } else if (mType != prevType) {
                        holder.profilePic.setImageDrawable(null);
                    } else {
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    }
                    break;
                }
                case MsgType.TYPE_F: {
                    String uri = ((SendEmojiMsg) messages.get(position)).getContent();
                    // A like is recognised by comparing the stored content with the resource URI
                    // built in SendLikeClickListener.
                    if (uri.equals("android.resource://" + getPackageName() + "/" + R.drawable.like)) {
                        // Loading an empty source with errorOptions makes Glide show the error
                        // drawable. It is then tinted with the chat color and the camera badge is
                        // hidden.
                        Glide.with(getApplicationContext()).load("").apply(errorOptions).into(holder.bodyImage);
                        holder.bodyImage.setColorFilter(ContextCompat.getColor(FakeChatNew.this, chatColor), android.graphics.PorterDuff.Mode.SRC_IN);
                        holder.cameraIcon.setVisibility(View.GONE);
                    } else {
                        Glide.with(getApplicationContext()).load(uri)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.bodyImage);
                        // The filter is cleared because a recycled holder may still carry the like
                        // tint. Real images get the camera badge.
                        holder.bodyImage.clearColorFilter();
                        holder.cameraIcon.setVisibility(View.VISIBLE);
                    }
                    holder.bodyImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.bodyImage);
                            popupMenu.getMenuInflater().inflate(R.menu.delete_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new MenuListener());
                            popupMenu.show();
                        }

                        class MenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{row});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    removeMessage(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notseen_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notrecieved_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notsend_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                }
                                return true;
                            }
                        }

                    });
                    if (mType != prevType) {
                        holder.root.setPadding(0, 24, 0, 0);
                    } else {
                        holder.root.setPadding(0, 0, 0, 0);
                    }
                    if (position == messages.size() - 1) {
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    } else {
                        holder.profilePic.setImageDrawable(null);
                    }
                    break;
                }
                case MsgType.TYPE_G: {
                    String uri = ((ReceivedEmojiMessage) messages.get(position)).getContent();
                    // Same like detection as for sent emoji images, using the received holder.
                    if (uri.equals("android.resource://" + getPackageName() + "/" + R.drawable.like)) {
                        Glide.with(getApplicationContext()).load("").apply(errorOptions).into(holder.bodyImage);
                        holder.bodyImage.setColorFilter(ContextCompat.getColor(FakeChatNew.this, chatColor), android.graphics.PorterDuff.Mode.SRC_IN);
                        holder.cameraIcon.setVisibility(View.GONE);
                    } else {
                        Glide.with(getApplicationContext()).load(uri).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)).into(holder.bodyImage);
                        holder.bodyImage.clearColorFilter();
                        holder.cameraIcon.setVisibility(View.VISIBLE);
                    }
                    holder.bodyImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.bodyImage);
                            popupMenu.getMenuInflater().inflate(R.menu.only_del_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new MenuListener());
                            popupMenu.show();
                        }

                        class MenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{row});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    removeMessage(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }

                    });
                    if (mType != prevType) {
                        holder.root.setPadding(0, 24, 0, 0);
                    } else {
                        holder.root.setPadding(0, 0, 0, 0);
                    }
                    if (mType != nextType)
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    else
                        holder.profilePic.setImageDrawable(null);
                    break;
                }
                case MsgType.TYPE_A: {
                    // The item is captured in a local variable so the edit screen receives the
                    // text shown at bind time.
                    SendTextMsg textMsg = ((SendTextMsg) messages.get(position));
                    holder.messageText.setText(textMsg.getContent());
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.messageText);
                            popupMenu.getMenuInflater().inflate(R.menu.edit_delete_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new MenuListener());
                            popupMenu.show();
                        }

                        class MenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.edit))) {
                                    Intent intent2 = new Intent(FakeChatNew.this, EditMsg.class);
                                    // Request code 11. EditMsg gets the current text and the
                                    // click-time position, and onActivityResult passes them back
                                    // to editMessage.
                                    intent2.putExtra("EnterName", textMsg.getContent());
                                    intent2.putExtra("iD", holder.getAdapterPosition());
                                    startActivityForResult(intent2, 11);
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    removeMessage(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notseen_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notrecieved_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notsend_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{row});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }

                    });
                    if (mType != prevType) {
                        holder.root.setPadding(0, 24, 0, 0);
                    } else {
                        holder.root.setPadding(0, 0, 0, 0);
                    }
                    // Example with sent, sent, sent, received: the first sent item has a different
                    // previous (the end) and the same next, so it gets the double_up shape; the
                    // second is a middle item; the third has the same previous and a different
                    // next, so it gets double_down.
                    if ((mType != prevType) && (mType != nextType)) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_single);
                    } else if ((mType == prevType) && (mType == nextType)) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape);
                    } else if (mType != prevType) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_up);
                    } else {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_down);
                    }

                    if (position == messages.size() - 1) {
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    } else {
                        holder.profilePic.setImageDrawable(null);
                    }
                    // The chat color is applied by recolouring the bubble background, which only
                    // works when that background is a GradientDrawable. Other backgrounds keep
                    // their resource color.
                    if (holder.messageText.getBackground() instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) holder.messageText.getBackground();
                        gradientDrawable.setColor(ContextCompat.getColor(FakeChatNew.this, chatColor));
                    }
                    break;
                }
                case MsgType.TYPE_B: {
                    ReceivedTextMessage recvText = ((ReceivedTextMessage) messages.get(position));
                    holder.messageText.setText(recvText.getContent());
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.messageText);
                            popupMenu.getMenuInflater().inflate(R.menu.send_edit_del_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new MenuListener());
                            popupMenu.show();
                        }

                        class MenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.edit))) {
                                    Intent intent2 = new Intent(FakeChatNew.this, EditMsg.class);
                                    intent2.putExtra("EnterName", recvText.getContent());
                                    intent2.putExtra("iD", holder.getAdapterPosition());
                                    startActivityForResult(intent2, 11);
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    removeMessage(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{row});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }

                    });
                    if (mType != prevType) {
                        holder.root.setPadding(0, 24, 0, 0);
                    } else {
                        holder.root.setPadding(0, 0, 0, 0);
                    }
                    // Received text uses the rec variants of the four shapes, with the avatar on
                    // single and last items as for received placeholders.
                    if ((mType != prevType) && (mType != nextType)) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_single_rec);
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    } else if ((mType == prevType) && (mType == nextType)) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_rec);
                        holder.profilePic.setImageDrawable(null);
                    } else if (mType != prevType) {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_up_rec);
                        holder.profilePic.setImageDrawable(null);
                    } else {
                        holder.messageText.setBackgroundResource(R.drawable.text_bg_shape_double_down_rec);
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    }
                    break;
                }
                case MsgType.TYPE_D: {
                    String uri = ((ReceivedPictureMessage) messages.get(position)).getContent();

                    // The rounded options disable caching, so a picture replaced at the same path
                    // is shown fresh.
                    Glide.with(getApplicationContext()).load(uri)
                            .apply(cacheOptions.diskCacheStrategy(
                                    DiskCacheStrategy.NONE).skipMemoryCache(true))
                            .into(holder.bodyImage);
                    holder.bodyImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.bodyImage);
                            popupMenu.getMenuInflater().inflate(R.menu.only_del_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new MenuListener());
                            popupMenu.show();
                        }

                        class MenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{row});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    removeMessage(holder.getAdapterPosition());
                                }
                                return true;
                            }
                        }

                    });
                    if (mType != prevType) {
                        holder.root.setPadding(0, 24, 0, 0);
                    } else {
                        holder.root.setPadding(0, 0, 0, 0);
                    }
                    // Received pictures follow the same avatar rule as other received kinds: shown
                    // when the next sender differs.
                    if (mType != nextType)
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    else
                        holder.profilePic.setImageDrawable(null);
                    break;
                }
                case MsgType.TYPE_C: {
                    String uri = ((SendImageMsg) messages.get(position)).getContent();

                    Glide.with(getApplicationContext()).load(uri)
                            .apply(cacheOptions.diskCacheStrategy(
                                    DiskCacheStrategy.NONE).skipMemoryCache(true))
                            .into(holder.bodyImage);
                    // Sent pictures offer delete, remove-message and the status choices. Received
                    // pictures offer only delete and remove-message.
                    holder.bodyImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.bodyImage);
                            popupMenu.getMenuInflater().inflate(R.menu.delete_menu, popupMenu.getMenu());
                            popupMenu.setOnMenuItemClickListener(new MenuListener());
                            popupMenu.show();
                        }

                        class MenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{row});
                                    }
                                    cursor.close();
                                    db.close();
                                    removeItem(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.remove_message))) {
                                    removeMessage(holder.getAdapterPosition());
                                } else if (item.getTitle().equals(getString(R.string.set_seen))) {
                                    Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.set_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notseen_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.not_received))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notrecieved_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                } else if (item.getTitle().equals(getString(R.string.not_send))) {
                                    Glide.with(getApplicationContext()).load(R.drawable.ic_new_notsend_circle).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                                }
                                return true;
                            }
                        }

                    });
                    if (mType != prevType) {
                        holder.root.setPadding(0, 24, 0, 0);
                    } else {
                        holder.root.setPadding(0, 0, 0, 0);
                    }
                    if (position == messages.size() - 1) {
                        Glide.with(getApplicationContext()).load(profilePicUrl).apply(RequestOptions.circleCropTransform()).into(holder.profilePic);
                    } else {
                        holder.profilePic.setImageDrawable(null);
                    }
                    break;
                }

                // Date separators get no padding or avatar handling, and their menu hides its
                // first entry, leaving delete as the action.
                case MsgType.TYPE_E: {
                    String Msg = ((DateMessage) messages.get(position)).getContent();
                    holder.messageText.setText(Msg);
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popupMenu = new PopupMenu(FakeChatNew.this, holder.messageText);
                            popupMenu.getMenuInflater().inflate(R.menu.delete_menu, popupMenu.getMenu());
                            popupMenu.getMenu().getItem(0).setVisible(false);
                            popupMenu.setOnMenuItemClickListener(new MenuListener());
                            popupMenu.show();
                        }

                        class MenuListener implements PopupMenu.OnMenuItemClickListener {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals(getString(R.string.delete))) {
                                    SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
                                    Cursor cursor = db.rawQuery("Select rowid from Tbl" + tableId, null);
                                    if (cursor.moveToPosition(holder.getAdapterPosition())) {
                                        String row = cursor.getString(cursor.getColumnIndex("rowid"));
                                        db.delete("Tbl" + tableId, "rowid=?", new String[]{row});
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
                }
            }
        }

        /**
         * Holds the sub-views for one layout. Which fields are set depends on the view type, and
         * the others stay null.
         */
        class MessageHolder extends RecyclerView.ViewHolder {
            private View root;
            private ImageView profilePic, bodyImage, cameraIcon, playIcon;
            private TextView messageText;

            /**
             * The lookups mirror the layouts chosen in createHolder. A new view type needs entries
             * in both places and a bind case that uses only the fields set here.
             */
            private MessageHolder(View rootView, int viewType) {
                super(rootView);
                this.root = rootView;
                if (viewType == MsgType.TYPE_A) {
                    this.profilePic = rootView.findViewById(R.id.PrPic);
                    this.messageText = rootView.findViewById(R.id.sendMsgs);
                }
                if (viewType == MsgType.TYPE_B) {
                    this.profilePic = rootView.findViewById(R.id.PrPic);
                    this.messageText = rootView.findViewById(R.id.sendMsgs);
                }
                if (viewType == MsgType.TYPE_C) {
                    this.bodyImage = rootView.findViewById(R.id.SendPicImg);
                    this.profilePic = rootView.findViewById(R.id.PrPic);
                }
                if (viewType == MsgType.TYPE_D) {
                    this.bodyImage = rootView.findViewById(R.id.SendPicImg);
                    this.profilePic = rootView.findViewById(R.id.PrPic);
                }
                if (viewType == MsgType.TYPE_E) {
                    this.messageText = rootView.findViewById(R.id.dateTxt);
                }
                if (viewType == MsgType.TYPE_F) {
                    this.bodyImage = rootView.findViewById(R.id.SendPicImg);
                    this.profilePic = rootView.findViewById(R.id.PrPic);
                    this.cameraIcon = rootView.findViewById(R.id.emojiCam);
                }
                if (viewType == MsgType.TYPE_G) {
                    this.bodyImage = rootView.findViewById(R.id.SendPicImg);
                    this.profilePic = rootView.findViewById(R.id.PrPic);
                    this.cameraIcon = rootView.findViewById(R.id.emojiCam);
                }
                if (viewType == MsgType.Type_Voice_send) {
                    this.profilePic = rootView.findViewById(R.id.PrPic);
                    this.messageText = rootView.findViewById(R.id.timeID);
                    this.bodyImage = rootView.findViewById(R.id.voiceBg);
                    this.playIcon = rootView.findViewById(R.id.playID2);
                }
                if (viewType == MsgType.Type_Voice_rec) {
                    this.profilePic = rootView.findViewById(R.id.PrPic);
                    this.messageText = rootView.findViewById(R.id.timeID);
                    this.bodyImage = rootView.findViewById(R.id.rVoiceBg);
                }
                if (viewType == MsgType.Type_Del_send) {
                    this.profilePic = rootView.findViewById(R.id.PrPic);
                    this.messageText = rootView.findViewById(R.id.sendMsgs);
                }
                if (viewType == MsgType.Type_Del_rec) {
                    this.profilePic = rootView.findViewById(R.id.PrPic);
                    this.messageText = rootView.findViewById(R.id.sendMsgs);
                }
                if (viewType == MsgType.Type_Smiles_send) {
                    this.profilePic = rootView.findViewById(R.id.PrPic);
                    this.messageText = rootView.findViewById(R.id.sendMsgs);
                }
                if (viewType == MsgType.Type_Smiles_rec) {
                    this.profilePic = rootView.findViewById(R.id.PrPic);
                    this.messageText = rootView.findViewById(R.id.sendMsgs);
                }
            }
        }

    }

    /**
     * Requests a fresh ad each time one is closed, so the isLoaded checks can succeed at later
     * actions.
     */
    class AdCloseListener extends AdListener {
        @Override
        public void onAdClosed() {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Clears the shared list and drops the ad reference before the superclass tears the activity
     * down.
     */
    @Override
    public void onDestroy() {
        messages.clear();
        interstitialAd = null;
        super.onDestroy();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. On API 28 and above, a denial after which the system
        // would still show a rationale reveals permText, whose tap opens the app settings.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
            if (shouldShowRequestPermissionRationale(permissions[0])) {
                permText.setVisibility(TextView.VISIBLE);
            }
        }
    }
}
