/*
 * Collects a duration text and a sent-or-received choice for a voice message, and returns both to
 * the caller with result code 10. The radio handler stores 0 or 1 in msgType, and SaveBtn refuses
 * an empty time with a toast.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class VoiceActivity extends AppCompatActivity {

    /**
     * Defaults to 0, the RsendID choice, so saving without touching a radio button still returns
     * 0.
     */
    private int msgType =0;
    private EditText timeInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);

        timeInput = findViewById(R.id.timeID);

    }

    /**
     * Only a checked button changes msgType; other view ids leave it unchanged.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch(view.getId()) {
            case R.id.RsendID:
                if (checked)
                    msgType=0;
                break;
            case R.id.RrecID:
                if (checked)
                    msgType=1;
                break;
        }
    }

    public void SaveBtn(View view) {

        // Only an exactly empty string is rejected; the text, such as "0:45", is returned unparsed
        // as "VoiceTime".
        if (!timeInput.getText().toString().equals("")){
            Intent intent = new Intent();
            intent.putExtra("VoiceTime", timeInput.getText().toString());
            intent.putExtra("MsgType", msgType);
            setResult(10, intent);
            finish();
        }
        else {
            Toast.makeText(this, "Plz set time.", Toast.LENGTH_SHORT).show();
        }


    }


}
