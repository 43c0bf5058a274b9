/*
 * Collects a contact's name, an activity status and a color, then returns them with result code 5.
 * The name field is prefilled from the EnterName extra, and colorSelector marks one color view
 * with a tick. SaveBtn refuses an empty name. Otherwise it puts GetName, Activeago and selectedClr
 * into the result, lets putFlags add more, and finishes.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class NameSet extends AppCompatActivity {

    /**
     * Starts empty, but onCreate sets it to "Active now"; SaveBtn compares against that literal.
     */
    String activeAgo ="";
    String selectedColor ="c0";
    ImageView selectedColorView =null;

    EditText nameInput, activeTextInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_set);
        activeAgo ="Active now";
        nameInput=findViewById(R.id.enterName);
        activeTextInput=findViewById(R.id.activeText);

        if(getIntent().getExtras()!= null) {
            nameInput.setText(getIntent().getStringExtra("EnterName"));
        }

    }

    /**
     * The status field gets localized text only when the button is checked, while activeAgo is set
     * either way.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch(view.getId()) {
            case R.id.RbActive:
                if (checked){
                    activeTextInput.setText(getString(R.string.active_now));
                }
                activeAgo = "Active now";
                break;
            case R.id.RbActiveAgo:
                if (checked){
                    activeTextInput.setText(getString(R.string.active_2_hours_ago));
                }
                activeAgo = getString(R.string.active_2_hours_ago);
                break;
        }
    }

    public void SaveBtn(View view){
        Intent intent =new Intent();
        if (nameInput.getText().toString().isEmpty()){
            Toast.makeText(this, "Please enter a name.", Toast.LENGTH_SHORT).show();
        }else {
            // The literal "Active now" is returned as is. Otherwise the status field's text is
            // returned, including any edits the user typed.
            if (activeAgo.equals("Active now")){
                intent.putExtra("Activeago", activeAgo);
            }else {
                intent.putExtra("Activeago", activeTextInput.getText().toString());
            }
            intent.putExtra("GetName",nameInput.getText().toString());
            intent.putExtra("selectedClr",selectedColor);
            putFlags(intent);
            setResult(5,intent);
            finish();
        }
    }
    // GroupChatSetting adds what changed on its screen.
    void putFlags(Intent intent) {
    }
    /**
     * The color name is the view's resource entry name, so a view with id c3 yields "c3". The tick
     * moves off the previous view, and tapping the same view again keeps its tick.
     */
    public void colorSelector(View view){
        ImageView newSelectedColor=(ImageView)view;
        newSelectedColor.setImageResource(R.drawable.tick);
           if (selectedColorView!=null && selectedColorView!=view){
               selectedColorView.setImageDrawable(null);
           }
        this.selectedColorView =newSelectedColor;
        String resName = getResources().getResourceEntryName(view.getId());
        selectedColor =resName;

    }
   }
