/*
 * Lets the user pick a star rating. When rateDone is tapped, it opens this app's store page only
 * for ratings above 4, and it finishes in every case.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

public class RateActivity extends AppCompatActivity {
    RatingBar ratingBar;
    /**
     * Stays 1 until the bar changes. Example: 4.5 or 5 opens the store page, while exactly 4 just
     * closes the screen.
     */
    float rating=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        ratingBar = findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RateActivity.RatingChangedListener());

    }
    public void rateDone(View v){
        if(this.rating>4){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
            startActivity(intent);
            finish();}else {
            finish();}
    }

    class RatingChangedListener implements RatingBar.OnRatingBarChangeListener{
        public void onRatingChanged(RatingBar ratingBar, float RatingB,
                                    boolean fromUser)  {
            rating = ratingBar.getRating();
        }
    }
}
