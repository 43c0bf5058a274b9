/*
 * Shows the list of chat contacts kept in the ChatTables table of the FakeChatDB.db SQLite
 * database, and seeds six default contacts whenever that table is found empty. onCreate reads
 * every row into chatList, which the inner ChatAdapter renders. onActivityResult appends the
 * newest row after AddChat returns result code 1, and the delete menu removes a row from both the
 * database and chatList. Tapping a row sets reloadOnResume, so every later onResume recreates the
 * activity and rereads the table. An interstitial ad is shown after opening a chat, adding a
 * contact or deleting one, and it is reloaded each time it closes.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

import unnamed.ChatListItem;

public class MainActivity extends AppCompatActivity {
    /**
     * Holds one ChatListItem per ChatTables row, in the order the query returned them. Adapter
     * positions index straight into this list, so each addition or removal must be followed by a
     * matching adapter notification.
     */
    private List<Object> chatList=new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private InterstitialAd interstitialAd;
    /**
     * Starts at 0 and becomes 1 once any row is tapped. It is never reset on this instance, so
     * from then on each onResume recreates the activity, and the fresh instance starts again at 0.
     */
    private int reloadOnResume=0;
    /**
     * Stays 0 in this class and is written as the isGroup value of every seeded contact, so the
     * defaults show no group icon and open one-to-one chat screens.
     */
    private int groupFlag= 0;
    /**
     * Built once in onCreate and shared by the listener that shows it and by the three item
     * listeners that dismiss it.
     */
    private EasyPopup popup;

    /**
     * Order matters here: the table is created and seeded before it is read into chatList, and
     * chatList is filled before the adapter is attached, so the first layout pass already sees
     * every row.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TextView lngText=findViewById(R.id.lngText);
        lngText.setText(getString(R.string.lng));
        RecyclerView recyclerView=findViewById(R.id.RecyclerViewID);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        SQLiteDatabase ChatDB =openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
        // unique(TableID) makes a second row with an existing id fail; SQLiteDatabase.insert
        // reports such a failure by returning -1 instead of throwing.
        String CreateChatTable="CREATE TABLE IF NOT EXISTS ChatTables(MsgName String,TableID INT,MsgPic String,ActiveAgo String,isGroup INT,ChatColor String,unique(TableID));";
        ChatDB.execSQL(CreateChatTable);
        Cursor cursor = ChatDB.rawQuery("Select TableID from ChatTables", null);

        // Each picture is stored as a resource URI string built from the package name and the
        // drawable's integer id. Glide later loads it in bindHolder in the same way as a
        // user-chosen picture URI.
        String jinProfile ="android.resource://"+ this.getPackageName()+"/" + R.drawable.jin;
        String sugaProfile ="android.resource://"+ this.getPackageName()+"/" + R.drawable.suga;
        String jhopeProfile ="android.resource://"+ this.getPackageName()+"/" + R.drawable.jhope;
        String rmProfile ="android.resource://"+ this.getPackageName()+"/" + R.drawable.rm;
        String jiminProfile ="android.resource://"+ this.getPackageName()+"/" + R.drawable.jimin;
        String jungkookProfile ="android.resource://"+ this.getPackageName()+"/" + R.drawable.jungkook;

        // Seed the default contacts when the table is empty
        try {
            // getCount is 0 on first launch and also after the user has deleted every contact, so
            // in both cases the six defaults are inserted. Any exception during seeding is
            // swallowed and leaves the table as it was.
            Cursor cursorLast = ChatDB.rawQuery("Select TableID from ChatTables", null);
            cursorLast.moveToLast();
            if (cursorLast.getCount() <= 0) {
                ContentValues valuesJin = new ContentValues();
                valuesJin.put("MsgName", "Jin");
                // The seeded rows take TableIDs 1 through 6. Their ChatColor "c0" matches the
                // default color that NameSet returns.
                valuesJin.put("TableID",1);
                valuesJin.put("MsgPic",jinProfile);
                valuesJin.put("ActiveAgo","Active now");
                valuesJin.put("isGroup",groupFlag);
                valuesJin.put("ChatColor","c0");
                ChatDB.insert("ChatTables", null, valuesJin);


                ContentValues valuesSuga = new ContentValues();
                valuesSuga.put("MsgName", "Suga");
                valuesSuga.put("TableID",2);
                valuesSuga.put("MsgPic",sugaProfile);
                valuesSuga.put("ActiveAgo","Active now");
                valuesSuga.put("isGroup",groupFlag);
                valuesSuga.put("ChatColor","c0");
                ChatDB.insert("ChatTables", null, valuesSuga);


                ContentValues valuesJHope = new ContentValues();
                valuesJHope.put("MsgName", "J-Hope");
                valuesJHope.put("TableID",3);
                valuesJHope.put("MsgPic",jhopeProfile);
                valuesJHope.put("ActiveAgo","Active now");
                valuesJHope.put("isGroup",groupFlag);
                valuesJHope.put("ChatColor","c0");
                ChatDB.insert("ChatTables", null, valuesJHope);


                ContentValues valuesRM = new ContentValues();
                valuesRM.put("MsgName", "RM");
                valuesRM.put("TableID",4);
                valuesRM.put("MsgPic",rmProfile);
                valuesRM.put("ActiveAgo","Active now");
                valuesRM.put("isGroup",groupFlag);
                valuesRM.put("ChatColor","c0");
                ChatDB.insert("ChatTables", null, valuesRM);


                ContentValues valuesJimin = new ContentValues();
                valuesJimin.put("MsgName", "Jimin");
                valuesJimin.put("TableID",5);
                valuesJimin.put("MsgPic",jiminProfile);
                valuesJimin.put("ActiveAgo","Active now");
                valuesJimin.put("isGroup",groupFlag);
                valuesJimin.put("ChatColor","c0");
                ChatDB.insert("ChatTables", null, valuesJimin);


                ContentValues valuesJungkook = new ContentValues();
                valuesJungkook.put("MsgName", "Jungkook");
                valuesJungkook.put("TableID",6);
                valuesJungkook.put("MsgPic",jungkookProfile);
                valuesJungkook.put("ActiveAgo","Active now");
                valuesJungkook.put("isGroup",groupFlag);
                valuesJungkook.put("ChatColor","c0");
                ChatDB.insert("ChatTables", null, valuesJungkook);
            }
            cursorLast.close();
        }catch (Exception ignored){

        }
        cursor.close();
        ChatDB.close();

        //List View Work
        SQLiteDatabase DB =openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
        String CreateNewChatTable="CREATE TABLE IF NOT EXISTS ChatTables(MsgName String,TableID INT,MsgPic String,ActiveAgo String,isGroup INT,ChatColor String,unique(TableID));";
        DB.execSQL(CreateNewChatTable);
        // Select * returns columns in schema order, so index 0 is MsgName, 1 is TableID, 2 is
        // MsgPic and 4 is isGroup; ActiveAgo and ChatColor are not read here. On an empty table,
        // moveToFirst leaves the cursor after the last row and the loop adds nothing.
        Cursor cursorListView = DB.rawQuery("Select * from ChatTables", null);
        cursorListView.moveToFirst();
        while (!cursorListView.isAfterLast()) {
            chatList.add(new ChatListItem(
                    cursorListView.getString(0),
                    cursorListView.getInt(1),
                    cursorListView.getString(2),
                    cursorListView.getInt(4)
            ));
            cursorListView.moveToNext();
        }
        cursorListView.close();
        DB.close();
        //End: List View Work


        adapter=new ChatAdapter();
        // ChatAdapter reads chatList directly rather than a copy, so every later change to
        // chatList goes through this adapter's notify calls.
        recyclerView.setAdapter(adapter);
        // The popup is inflated once from custom_popup_menu, and enabling focus and outside touch
        // lets a tap outside the popup close it.
        popup = EasyPopup.create()
                .setContentView(this, R.layout.custom_popup_menu)
                .setFocusAndOutsideEnable(true)
                .apply();
        TextView idCreateGroup=popup.findViewById(R.id.idCreateGroup);
        TextView idAddContact=popup.findViewById(R.id.idAddContact);
        TextView idCreateChat=popup.findViewById(R.id.idCreateChat);

        // Create chat and create group both open AddChat for a result and differ only in the
        // isGroup extra (0 or 1). The add contact entry only closes the popup.
        idCreateChat.setOnClickListener(new MainActivity.OpenAddContactListener());
        idCreateGroup.setOnClickListener(new MainActivity.OpenCreateGroupListener());
        idAddContact.setOnClickListener(new MainActivity.DismissPopupListener());

        ImageView gMsgs = findViewById(R.id.idGmsgs);
        // The guide around idGmsgs appears on every launch until this flag is stored.
        // GuideDismissListener stores it when the guide is dismissed, and DismissType.targetView
        // means that happens by tapping the target view.
        SharedPreferences showCasePref = getSharedPreferences("FakeChatPref", Context.MODE_PRIVATE);
        boolean isShowCaseView = showCasePref.getBoolean("isShowCaseView", false);
        if (!isShowCaseView){
            new GuideView.Builder(this)
                    .setTitle("Create Contact")
                    .setContentText("Click here to create a Contact")
                    .setGuideListener(new MainActivity.GuideDismissListener())
                    .setGravity(Gravity.center)
                    .setDismissType(DismissType.targetView)
                    .setTargetView(gMsgs)
                    .setContentTextSize(18)
                    .setTitleTextSize(24)
                    .build()
                    .show();
        }
        gMsgs.setOnClickListener(new ShowPopupListener());

        AdView mAdView = findViewById(R.id.adViewdown);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The interstitial is loaded once here. AdReloadListener requests a new ad each time one
        // is closed, so the isLoaded checks elsewhere can succeed again later.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.intrestialId));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new MainActivity.AdReloadListener());

        
        // On API 28 and later, storage write permission is requested with request code 1 if it is
        // not yet granted. Permission answers arrive through onRequestPermissionsResult rather
        // than onActivityResult, so this code does not collide with the AddChat request.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if( checkSelfPermission(perm[0]) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, perm, 1);
        }

    }
    /**
     * Uses the given string as the language tag, pushes it into the Resources configuration and
     * recreates the activity so every view is re-inflated with strings for that locale. lngFnc
     * passes a menu item's title here.
     */
    public  void setLocale(String lang) {
        Locale locale = new Locale(lang);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration conf = getResources().getConfiguration();
        conf.locale = locale;
        getResources().updateConfiguration(conf, dm);
        recreate();
    }
    /**
     * Opens the system share chooser with a fixed subject and a store link sent as plain text.
     */
    public void shareFunc(View view){
        Intent s =new Intent(android.content.Intent.ACTION_SEND);
        s.setType("text/plain");
        s.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing App Link");
        s.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=free.com.fake.chat");
        startActivity(Intent.createChooser(s, "Share URL"));
    }
    /**
     * Opens RateActivity, which uses the chosen star count to decide whether to send the user to
     * the store page.
     */
    public void ratefunc(View view){
        Intent t =new Intent(this,RateActivity.class);
        startActivity(t);
    }
    public void buyNow(View view){
        Intent k =new Intent(this,Buy.class);
            startActivity(k);
    }
    /**
     * Shows lang_menu anchored to the tapped view; the chosen item's title goes to setLocale.
     */
    public void lngFnc(View view){
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.lang_menu,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new MainActivity.LanguageMenuListener());
        popupMenu.show();
    }

    /**
     * Example: tapping a row sets reloadOnResume to 1 and opens a chat screen. On returning, this
     * check recreates the activity, and the new instance rereads ChatTables in onCreate, so rows
     * changed while away are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(reloadOnResume==1) {
            MainActivity.this.recreate();
        }
    }

    /**
     * Requests the most aggressive trim level before the default low-memory handling runs.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onLowMemory() {
        this.onTrimMemory(TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    /**
     * Only request code 1 with result code 1 adds anything. Other results, such as leaving AddChat
     * without saving, leave the list alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
             if(requestCode==1 && resultCode==1){

            SQLiteDatabase DBl = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                 // The row the cursor returns last is taken as the new contact and appended to the
                 // end of chatList, matching the order onCreate loads. The ad is then shown if one
                 // is loaded.
                 Cursor cursorListViewNew = DBl.rawQuery("Select * from ChatTables", null);
                 cursorListViewNew.moveToLast();
                 chatList.add(new ChatListItem(
                        cursorListViewNew.getString(0),
                        cursorListViewNew.getInt(1),
                        cursorListViewNew.getString(2),
                        cursorListViewNew.getInt(4)
                ));
                 cursorListViewNew.close();
                 DBl.close();

             adapter.notifyDataSetChanged();
             if (interstitialAd.isLoaded()) {
                 interstitialAd.show();
             }
            }

    }

    /**
     * Back never leaves the screen directly; the dialog's Exit button is the way out.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }
    /**
     * Builds a cancelable dialog with three actions. No Thanks just closes it, Exit calls
     * finishAffinity, and Rate Us opens this package's store page.
     */
    private void showExitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        // Set the alert dialog message
        builder.setMessage("Thank you for joining us. We will provide better as much as possible for all users. Please Rate us by click below button.");

        builder.setCancelable(true);

        builder.setNeutralButton("No Thanks",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, so the app's screens close at once.
                finishAffinity();
            }
        });
        builder.setNegativeButton("Rate Us", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent readmore = new Intent(Intent.ACTION_VIEW);
                readmore.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName()));
                startActivity(readmore);
            }
        });
        AlertDialog dialog = builder.create();
        // Display the alert dialog on app interface
          builder.show();
    }
        /**
         * An untyped adapter over chatList. It creates only ChatViewHolder instances, which is why
         * onBindViewHolder can cast without checking.
         */
        class ChatAdapter extends RecyclerView.Adapter {
            /**
             * Removes the entry and animates its removal; positions at or beyond the list size are
             * ignored.
             */
            void removeItem(int position) {
                if(chatList.size()>position) {
                    chatList.remove(position);
                    notifyItemRemoved(position);
                }
            }

        @Override
            public int getItemCount() {
                return chatList.size();
            }

          /**
           * Looks up the row views from the chat_list layout once, so binding only sets values on
           * them.
           */
          class ChatViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private ImageView moreButton;
            private ImageView pictureImage;
            private ImageView groupIcon;
            private View rootView;

              ChatViewHolder(@NonNull View itemView) {
                  super(itemView);
                  rootView=itemView;
                  nameText=itemView.findViewById(R.id.MsgName);
                  moreButton=itemView.findViewById(R.id.moreM);
                  pictureImage=itemView.findViewById(R.id.SendPicImg);
                  groupIcon=itemView.findViewById(R.id.groupImg);
              }
          }
            @Override
            @SuppressLint("WrongConstant")
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bindHolder((ChatViewHolder) holder,position);
            }
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return createHolder(parent,viewType);
            }
            @NonNull
            public ChatViewHolder createHolder(@NonNull ViewGroup parent,
                                               int viewType) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list, parent, false);
                return new ChatViewHolder(itemView);
            }
            /**
             * Fills a recycled row and attaches fresh click listeners that capture this item and
             * holder, so each tap acts on the contact currently shown in that row.
             */
            @SuppressLint("WrongConstant")
            public void bindHolder(@NonNull final ChatViewHolder holder, int position) {
                final ChatListItem item=(ChatListItem)chatList.get(position);
                holder.nameText.setText(item.getName());
                // isGroup 1 shows the group icon. Any other value hides it with GONE, which also
                // frees its space.
                if(item.getIsGroup()==1) {
                    holder.groupIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.groupIcon.setVisibility(View.GONE);
                }

                // The picture is circle-cropped with both the disk and memory caches skipped, so a
                // picture replaced at the same URI is decoded anew on each bind.
                Glide.with(getApplicationContext()).load(item.getPicUri())
                        .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .into(holder.pictureImage);

                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before leaving for a chat screen so that returning triggers a reload
                        // in onResume.
                        reloadOnResume=1;
                        PopupMenu popupMenu= new PopupMenu(MainActivity.this, holder.rootView);
                        popupMenu.getMenuInflater().inflate(R.menu.new_chat_look, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new ChatLookMenuListener());
                        popupMenu.show();
                    }
                    class ChatLookMenuListener implements PopupMenu.OnMenuItemClickListener {
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Titles are compared with localized strings, so the choice follows
                            // the current locale. Example: new look on a row with isGroup 0 starts
                            // FakeChatNew, and with isGroup 1 starts FakeChatGroupNew. Old look
                            // gives FakeChat or FakeChatGroup. Each screen receives the row's
                            // TableID as the TableId extra.
                            if(menuItem.getTitle().equals(getString(R.string.new_chat_look))){
                                if (item.getIsGroup()==0){
                                    Intent t=new Intent(MainActivity.this,FakeChatNew.class);
                                    t.putExtra("TableId",item.getTableId());
                                    startActivity(t);
                                }else {
                                    Intent t=new Intent(MainActivity.this,FakeChatGroupNew.class);
                                    t.putExtra("TableId",item.getTableId());
                                    startActivity(t);
                                }
                                // The ad is shown after the chat screen is started.
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                }
                            }else if (menuItem.getTitle().equals(getString(R.string.old_chat_look))) {
                                if (item.getIsGroup()==0){
                                    Intent t=new Intent(MainActivity.this,FakeChat.class);
                                    t.putExtra("TableId",item.getTableId());
                                    startActivity(t);
                                }else {
                                    Intent t=new Intent(MainActivity.this,FakeChatGroup.class);
                                    t.putExtra("TableId",item.getTableId());
                                    startActivity(t);
                                }
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                }
                            }
                            return true;
                        }
                    }
                });
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first item of only_del_menu is hidden. The listener below deletes on
                        // any remaining item without checking which one was chosen.
                        PopupMenu popupMenu = new PopupMenu(MainActivity.this, holder.moreButton);
                        popupMenu.getMenuInflater().inflate(R.menu.only_del_menu, popupMenu.getMenu());
                        popupMenu.getMenu().getItem(0).setVisible(false);
                        popupMenu.setOnMenuItemClickListener(new DeleteMenuListener());
                        popupMenu.show();
                    }

                    class DeleteMenuListener implements PopupMenu.OnMenuItemClickListener {
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Deletes the ChatTables row and drops the per-contact tables named
                            // from its TableID. For TableID 7 those are Tbl7 and UTbl7, and IF
                            // EXISTS keeps a missing table from causing a failure.
                            SQLiteDatabase dataBase = openOrCreateDatabase("FakeChatDB.db", Context.MODE_PRIVATE, null);
                            dataBase.delete("ChatTables", "TableID=?", new String[]{String.valueOf(item.getTableId())});
                            String sqlQuery="DROP TABLE IF EXISTS Tbl"+item.getTableId();
                            dataBase.execSQL(sqlQuery);
                            String sqlQueryGroup="DROP TABLE IF EXISTS UTbl"+item.getTableId();
                            dataBase.execSQL(sqlQueryGroup);
                            dataBase.close();
                            // getAdapterPosition gives the row's current position, which can
                            // differ from its bind-time position after earlier removals shifted
                            // the list.
                            removeItem(holder.getAdapterPosition());
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                            return true;
                        }
                    }
                });
            }
        }

        /**
         * Passes the chosen language menu title to setLocale, which recreates the activity.
         */
        class LanguageMenuListener implements PopupMenu.OnMenuItemClickListener {
            public boolean onMenuItemClick(MenuItem item) {
                setLocale(item.getTitle().toString());
                return true;
            }
        }
        /**
         * Attached to the add contact entry; it only closes the popup.
         */
        class DismissPopupListener  implements View.OnClickListener {
            public void onClick(View v) {
                popup.dismiss();
            }
        }
        /**
         * Request code 1 is the one onActivityResult checks; isGroup 0 marks the new contact as a
         * one-to-one chat.
         */
        class OpenAddContactListener  implements View.OnClickListener {
                public void onClick(View v) {
                    popup.dismiss();
                    Intent open = new Intent(MainActivity.this,AddChat.class);
                    open.putExtra("isGroup",0);
                    startActivityForResult(open,1);
                }
            }
        /**
         * Same as OpenAddContactListener, but with isGroup 1 for a group.
         */
        class OpenCreateGroupListener  implements View.OnClickListener {
            public void onClick(View v) {
                popup.dismiss();
                Intent open = new Intent(MainActivity.this,AddChat.class);
                open.putExtra("isGroup",1);
                startActivityForResult(open,1);
            }
        }

        /**
         * Shows the shared popup anchored to the tapped icon.
         */
        class ShowPopupListener implements View.OnClickListener {
            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                popup.showAtAnchorView(v, 1, 0, 0, -40);
            }
        }

    /**
     * Storing isShowCaseView as true stops onCreate from showing the guide again on later
     * launches.
     */
    class GuideDismissListener implements GuideListener {
        @Override
        public void onDismiss(View view) {
            SharedPreferences sp = getSharedPreferences("FakeChatPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe= sp.edit();
            spe.putBoolean("isShowCaseView",true);
            spe.apply();
       }
    }
    /**
     * Loads the next interstitial as soon as the current one is closed.
     */
    class AdReloadListener extends AdListener {
        @Override
        public void onAdClosed() {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

}
