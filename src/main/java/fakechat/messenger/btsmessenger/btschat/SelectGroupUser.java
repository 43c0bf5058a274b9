/*
 * Lists the users stored in one numbered table of the app's private SQLite database and returns
 * the tapped user's position to the caller. onCreate reads every row of "UTbl" plus the TblID
 * extra into users, and then the inner adapter binds each entry's name and circle-cropped picture
 * into a row. Tapping a row sets result code 10 with the row position in "Uid" and finishes.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatUser;

public class SelectGroupUser extends AppCompatActivity {

    TextView emptyText;
    /**
     * Stays 0 when the TblID extra is absent, so the query then reads UTbl0.
     */
    int tblId;

    /**
     * Filled once in onCreate in cursor order; adapter positions index straight into it, so a
     * returned position matches the query's row order.
     */
    private List<ChatUser> users = new ArrayList<>();
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_group_user);

        emptyText= findViewById(R.id.EmptyText);

        if (getIntent().getExtras()!=null){
            tblId = getIntent().getIntExtra("TblID", 0);
        }

        RecyclerView UserRecyclerView = findViewById(R.id.RecyclerViewID);
        UserRecyclerView.setHasFixedSize(true);
        UserRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        // MODE_PRIVATE opens or creates the file in the app's own database directory; if the named
        // table does not exist, rawQuery throws.
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("FakeChatDB.db", MODE_PRIVATE, null);
        // The table name is built by concatenation: TblID 5 gives "Select * from UTbl5". Column 0
        // is skipped below, and columns 1 and 2 feed the ChatUser constructor.
        Cursor csr = sqLiteDatabase.rawQuery("Select * from UTbl"+tblId, null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        csr.moveToFirst();

        while (!csr.isAfterLast()){

            ChatUser user = new ChatUser(csr.getString(1), csr.getString(2));
            users.add(user);
            csr.moveToNext();
        }

        // Both are closed before the adapter is attached; the list holds the extracted strings, so
        // nothing reads the cursor afterwards.
        csr.close();
        sqLiteDatabase.close();

        // The empty label is made visible only here; otherwise it keeps the visibility set in the
        // layout.
        if (users.size()<1){
            emptyText.setVisibility(View.VISIBLE);
        }



        GroupUserAdapter userAdapter = new GroupUserAdapter();
        UserRecyclerView.setAdapter(userAdapter);
    }

    /**
     * Uses the raw adapter type, so binding casts each holder; the cast holds because every holder
     * is built by createUserViewHolder.
     */
    class GroupUserAdapter extends  RecyclerView.Adapter{

        private GroupUserAdapter() {}

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

            GroupUserViewHolder normalViewHolder = (GroupUserViewHolder) viewHolder;
            bindUserViewHolder(normalViewHolder, i);

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            return createUserViewHolder(viewGroup, i);
        }


        @NonNull
        public GroupUserViewHolder createUserViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView adds the row view to the list itself.
            return new GroupUserViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.group_users_select, viewGroup, false));
        }

        public void bindUserViewHolder(@NonNull final GroupUserViewHolder holder, int i) {


            final ChatUser chatUser = users.get(i);
            holder.nameText.setText(chatUser.getName());

            Glide.with(SelectGroupUser.this).load(chatUser.getPicUri())
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.avatarImage);

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        Intent i = new Intent();
                        // The position is read at click time rather than from the bound index i,
                        // so a recycled holder still reports its current row: tapping the third
                        // row returns Uid 2.
                        i.putExtra("Uid", holder.getAdapterPosition());
                        // Result code 10 is a custom value, not RESULT_OK; callers must check for
                        // 10.
                        setResult(10, i);
                        finish();
                }
            });


        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        /**
         * Caches the row's views once so each bind skips findViewById.
         */
        class GroupUserViewHolder extends RecyclerView.ViewHolder {

            private TextView nameText;
            private ImageView avatarImage;

            private View rootView;


            GroupUserViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                nameText = itemView.findViewById(R.id.Uname);
                avatarImage = itemView.findViewById(R.id.Upic);


            }
        }
    }
}
