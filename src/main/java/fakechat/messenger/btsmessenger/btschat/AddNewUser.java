/*
 * Adds a user with the entered name and a default picture URI to a per-chat table whose name is
 * "UTbl" followed by the TblID extra. It finishes with RESULT_FIRST_USER after the insert attempt.
 * An empty name shows a toast and keeps the screen open, and back reports RESULT_CANCELED.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class AddNewUser extends AppCompatActivity {

    private EditText nameInput;
    /**
     * Stays 0 when TblID is absent, which makes the target table UTbl0.
     */
    private int tableId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_user);

        nameInput = findViewById(R.id.getNewChatname);
        Button saveBtn = findViewById(R.id.saveNewChatbtn);

        if(getIntent().getExtras() != null) {
            tableId = getIntent().getIntExtra("TblID",0);
        }

        saveBtn.setOnClickListener(new AddNewUser.SaveUserListener());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    class SaveUserListener implements View.OnClickListener {

        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            if(!nameInput.getText().toString().equals("")) {
                String enterMsgName = nameInput.getText().toString();
                // default user picture, referenced by its resource id
                String uriPic = "android.resource://" + getPackageName() + "/" + R.drawable.default_profile;

                SQLiteDatabase db = openOrCreateDatabase("FakeChatDB.db",MODE_PRIVATE,null);

                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("Uname",enterMsgName);
                    contentValues.put("PicUri",uriPic);
                    // For example, a TblID of 3 targets table "UTbl3".
                    String tableN = "UTbl".concat(String.valueOf(tableId));
                    db.insert(tableN,null,contentValues);
                } catch (Exception e){
                    // The error is shown, but the code below still reports RESULT_FIRST_USER.
                    Toast.makeText(AddNewUser.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                db.close();

                // Sent whether or not the insert succeeded.
                setResult(Activity.RESULT_FIRST_USER);
                finish();
            } else {
                Toast.makeText(AddNewUser.this, "Plz Enter a Name.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
