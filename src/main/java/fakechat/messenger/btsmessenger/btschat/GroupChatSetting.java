/*
 * Shows a group chat's picture and member list and lets the user replace the picture, add members
 * and rename a member, each through another screen started for a result. Members are read from the
 * table named "UTbl" plus the group id in FakeChatDB.db into three parallel lists that the adapter
 * and the click listener index by position. onActivityResult picks the branch by request code,
 * writes the change, reloads where needed and sets one of three 0/1 flags. Back hands those flags
 * to the caller through putFlags.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

// NameSet's editing of name, active status and colour, on the group's screen with its picture and members.
public class GroupChatSetting extends NameSet {

    ImageView groupPicView;
    MemberAdapter memberAdapter;

    /**
     * Stays 0 when the screen is opened without extras, so members are then read from UTbl0 and a
     * picture change targets the ChatTables row with TableID 0.
     */
    int tableId = 0;
    String groupPic;
    /**
     * Each of these three flags is 0 until its kind of change is saved in this visit, then 1; they
     * are only read by putFlags.
     */
    int newUser = 0;
    int newPic = 0;
    int newUsername = 0;

    // Uid of the member row being renamed in EditUname
    int editUid = -1;

    /**
     * Index i of each list holds one row of the member table, in cursor order, so all three are
     * cleared and filled together and always have the same size.
     */
    private List<Integer> memberUids = new ArrayList<>();
    private List<String> memberNames = new ArrayList<>();
    private List<String> memberPics = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_setting);
        nameInput=findViewById(R.id.enterName);
        activeTextInput=findViewById(R.id.activeText);
        groupPicView=findViewById(R.id.groupPic);

        // Only read when the starting intent carries extras; otherwise the name field, tableId and
        // groupPic keep their defaults.
        if(getIntent().getExtras()!= null) {
            nameInput.setText(getIntent().getStringExtra("EnterName"));
            tableId = getIntent().getIntExtra("TblID",0);
            groupPic = getIntent().getStringExtra("gPic");
        }

        showGroupPic();
        groupPicView.setOnClickListener(new GroupChatSetting.GroupPicListener());

        RecyclerView membersList = findViewById(R.id.membersList);
        membersList.setLayoutManager(new LinearLayoutManager(this));
        memberAdapter = new MemberAdapter();
        membersList.setAdapter(memberAdapter);
        // Runs after setAdapter, because loadMembers ends by notifying memberAdapter.
        loadMembers();
    }

    private void showGroupPic() {
        // Both caches are skipped, so each call loads the picture afresh and a newly picked one
        // shows at once.
        Glide.with(this).load(groupPic).apply(RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)).into(groupPicView);
    }

    private void loadMembers() {
        memberUids.clear();
        memberNames.clear();
        memberPics.clear();
        SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        try {
            // Columns are read by index in the order of this select, for example tableId 7 gives
            // Uid, Uname and PicUri from UTbl7.
            Cursor cursor = db.rawQuery("Select Uid, Uname, PicUri from UTbl" + tableId, null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                memberUids.add(cursor.getInt(0));
                memberNames.add(cursor.getString(1));
                memberPics.add(cursor.getString(2));
            }
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        db.close();
        memberAdapter.notifyDataSetChanged();
    }

    public void addMember(View view){
        Intent intent = new Intent(GroupChatSetting.this, AddNewUser.class);
        intent.putExtra("TblID", tableId);
        // Request code 1 is matched in onActivityResult, which then re-reads the members.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery answers with result code 3 and the picked picture's URI under "GalleryPic".
        if (requestCode == 3 && resultCode == 3 && data != null) {
            groupPic = data.getStringExtra("GalleryPic");
            showGroupPic();
            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            // The group's picture is kept in the MsgPic column of its ChatTables row.
            values.put("MsgPic", groupPic);
            db.update("ChatTables", values, "TableID=" + tableId, null);
            db.close();
            newPic = 1;
        }
        // AddNewUser needs to send no data: the new member is found by re-reading the table.
        if (requestCode == 1 && resultCode == Activity.RESULT_FIRST_USER) {
            loadMembers();
            newUser = 1;
        }
        // The editUid check limits a rename to a member who was clicked first; resetting it to -1
        // afterwards keeps a later result from renaming the same row.
        if (requestCode == 2 && resultCode == 5 && data != null && editUid != -1) {
            String newName = data.getStringExtra("Uname");
            SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            values.put("Uname", newName);
            db.update("UTbl" + tableId, values, "Uid=" + editUid, null);
            db.close();
            editUid = -1;
            loadMembers();
            newUsername = 1;
        }
    }

    @Override
    void putFlags(Intent intent) {
        // The caller sees 1 for each kind of change saved during this visit and 0 for the rest.
        intent.putExtra("nudata", newUser);
        intent.putExtra("ggpic", newPic);
        intent.putExtra("usrdata", newUsername);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        putFlags(intent);
        // Back always ends the screen with result code 55, whether or not anything changed.
        setResult(55, intent);
        finish();
    }

    class GroupPicListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GroupChatSetting.this, Gallery.class);
            // Request code 3 pairs with Gallery's result code 3 checked in onActivityResult.
            startActivityForResult(intent, 3);
        }
    }

    class MemberClickListener implements View.OnClickListener {

        private RecyclerView.ViewHolder holder;

        MemberClickListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time from the holder, so it follows the row; it is
            // NO_POSITION while a pending update has not been laid out yet.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Saved before EditUname starts, because its result carries only the new name and not
            // which member to rename.
            editUid = memberUids.get(position);
            Intent intent = new Intent(GroupChatSetting.this, EditUname.class);
            intent.putExtra("EnterName", memberNames.get(position));
            startActivityForResult(intent, 2);
        }
    }

    class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {

        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_users_select,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
            holder.nameText.setText(memberNames.get(position));
            Glide.with(GroupChatSetting.this).load(memberPics.get(position))
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.avatarImage);
            // A new listener is set on each bind; it keeps the holder rather than the bound
            // position.
            holder.itemView.setOnClickListener(new GroupChatSetting.MemberClickListener(holder));
        }

        @Override
        public int getItemCount() {
            return memberNames.size();
        }

        class MemberViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            ImageView avatarImage;

            MemberViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.Uname);
                avatarImage = itemView.findViewById(R.id.Upic);
            }
        }
    }
}
