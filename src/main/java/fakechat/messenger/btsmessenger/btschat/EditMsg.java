/*
 * Shows the text passed in EnterName for editing. On save it returns the non-empty text under
 * Uname, together with the unchanged iD, using result code 11. Empty text shows a toast and keeps
 * the screen open, and back reports RESULT_CANCELED.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class EditMsg extends AppCompatActivity {

    private EditText messageInput;
    /**
     * Stays 0 when iD is absent. It is returned untouched so the caller can match the edit to its
     * message.
     */
    private int msgId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_msg);

        messageInput = findViewById(R.id.getNewChatname);
        Button saveBtn = findViewById(R.id.saveNewChatbtn);

        if(getIntent().getExtras() != null) {
            String getText = getIntent().getStringExtra("EnterName");
            msgId = getIntent().getIntExtra("iD",0);
            // If EnterName is missing, getStringExtra gives null, and TextView shows null text as
            // an empty field.
            messageInput.setText(getText);
        }

        saveBtn.setOnClickListener(new EditMsg.SaveMsgListener());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    class SaveMsgListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(!messageInput.getText().toString().equals("")) {
                String enteredMsg = messageInput.getText().toString();

                Intent intent = new Intent();
                intent.putExtra("Uname",enteredMsg);
                intent.putExtra("iD",msgId);
                // The caller matches on the literal result code 11.
                setResult(11,intent);
                finish();
            } else {
                Toast.makeText(EditMsg.this, "Plz write some text.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
