/*
 * Shows the activity_buy layout; openStore takes the clicked View as an onClick handler, opens
 * this app's Play Store details page through an ACTION_VIEW intent built from the package name,
 * then finishes the activity.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class Buy extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
    }

    public void openStore(View view){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
        startActivity(intent);
        finish();
    }
}
