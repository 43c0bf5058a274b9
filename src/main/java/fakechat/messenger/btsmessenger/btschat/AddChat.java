/*
 * Collects a chat name and appends one row for it to the ChatTables table of the app's private
 * FakeChatDB.db database, then closes with RESULT_FIRST_USER so the caller can tell that a save
 * happened. onCreate reads the isGroup extra into groupFlag, and the click listener writes that
 * flag into the new row with a default picture, status text and colour. The new TableID is one
 * more than the TableID on the last row the query returns, or 1 when the table is empty. Pressing
 * back writes nothing and reports RESULT_CANCELED.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class AddChat extends AppCompatActivity {

    private EditText chatNameInput;
    /**
     * Holds 0 unless the launching intent carries isGroup, and is stored as-is in the row's
     * isGroup column.
     */
    private int groupFlag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_chat);

        chatNameInput = findViewById(R.id.getNewChatname);
        Button saveChatBtn = findViewById(R.id.saveNewChatbtn);

        // getIntExtra falls back to 0 when the key is missing, so this check only matters when the
        // intent has no extras at all.
        if(getIntent().getExtras() != null) {
            groupFlag = getIntent().getIntExtra("isGroup",0);
        }

        saveChatBtn.setOnClickListener(new SaveChatListener());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The caller sees RESULT_CANCELED for a dismissal, unlike the RESULT_FIRST_USER sent after
        // a save.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    class SaveChatListener implements View.OnClickListener {

        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            // An empty name makes the click do nothing: no toast, no write, and the screen stays
            // open. A name of only spaces still passes.
            if(!chatNameInput.getText().toString().equals("")) {
                String enterMsgName = chatNameInput.getText().toString();
                // default chat picture, referenced by its resource id
                String uriMsgPic = "android.resource://" + getPackageName() + "/" + R.drawable.default_profile;

                SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db",MODE_PRIVATE,null);
                // The query has no ORDER BY, so the last row is the last one in the order SQLite
                // returns; for example, if the rows come back with TableIDs 1, 2 and 3, the new
                // chat gets 4.
                Cursor cur = db.rawQuery("Select TableID from ChatTables",null);
                cur.moveToLast();

                // When the table is empty, moveToLast fails and getInt cannot be read, so the
                // count check routes to the branch that uses TableID 1.
                if(cur.getCount()>0) {
                    int cur_val = (cur.getInt(0))+1;

                    // A failure in this block is shown as a toast, and the activity still finishes
                    // with RESULT_FIRST_USER afterwards.
                    try {
                        ContentValues  contentValues = new ContentValues();
                        contentValues.put("MsgName",enterMsgName);
                        contentValues.put("TableID",cur_val);
                        contentValues.put("MsgPic",uriMsgPic);
                        contentValues.put("ActiveAgo","Active now");
                        contentValues.put("isGroup",groupFlag);
                        // New chats start with the colour key "c0".
                        contentValues.put("ChatColor","c0");
                        db.insert("ChatTables",null,contentValues);
                    } catch (Exception e){
                        Toast.makeText(AddChat.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    try {
                        ContentValues  contentValues = new ContentValues();
                        contentValues.put("MsgName",enterMsgName);
                        contentValues.put("TableID",1);
                        contentValues.put("MsgPic",uriMsgPic);
                        contentValues.put("ActiveAgo","Active now");
                        contentValues.put("isGroup",groupFlag);
                        contentValues.put("ChatColor","c0");
                        db.insert("ChatTables",null,contentValues);
                    } catch (Exception e){
                        Toast.makeText(AddChat.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                // The cursor and the database are closed on both branches before the activity
                // finishes.
                cur.close();
                db.close();

                setResult(Activity.RESULT_FIRST_USER);
                finish();
            }
        }
    }

}
