/*
 * Reuses the add-user layout to edit a name that arrives in EnterName. A non-empty result goes
 * back under Uname with result code 5. Empty input shows a toast and keeps the screen open, and
 * back reports RESULT_CANCELED.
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

public class EditUname extends AppCompatActivity {

    EditText nameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sharing AddNewUser's layout means the getNewChatname and saveNewChatbtn ids resolve here
        // too.
        setContentView(R.layout.activity_add_new_user);

        nameInput = findViewById(R.id.getNewChatname);
        Button saveBtn = findViewById(R.id.saveNewChatbtn);

        if(getIntent().getExtras() != null) {
            String getText = getIntent().getStringExtra("EnterName");
            nameInput.setText(getText);
        }

        saveBtn.setOnClickListener(new EditUname.SaveUnameListener());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    class SaveUnameListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only empty input is rejected, so a name of only spaces is accepted.
            if(!nameInput.getText().toString().equals("")) {
                String enteredName = nameInput.getText().toString();

                Intent intent = new Intent();
                intent.putExtra("Uname",enteredName);
                // The caller matches on the literal result code 5.
                setResult(5,intent);
                finish();
            } else {
                Toast.makeText(EditUname.this, "Plz Enter a Name.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
