/*
 * Runs the same full-screen call screen as VoiceCall on activity_voice_call_new: the "bgImg"
 * picture fills both a background and a circle-cropped view, and "name" fills the label. A
 * self-reposting runnable on a main-thread handler counts up from onCreate and writes minutes and
 * seconds, each formatted through the dc2 string resource. endCall and onDestroy remove that
 * runnable; back presses are ignored, and endCall returns result 9.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class VoiceCallNew extends AppCompatActivity {

    TextView timeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_call_new);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView bigImage  = findViewById(R.id.imageView);
        ImageView smallImage  = findViewById(R.id.smallImg);
        TextView nameText  = findViewById(R.id.NameText);
        timeText  = findViewById(R.id.timeText);

        if (getIntent().getExtras()!=null){

            String imgLink = getIntent().getStringExtra("bgImg");
            String name = getIntent().getStringExtra("name");


            // Caching is off in both layers, so a changed file at the same path is shown fresh.
            Glide.with(this).load(imgLink)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true))
                    .into(bigImage);

            Glide.with(this).load(imgLink)
                    .apply(RequestOptions.circleCropTransform()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true))
                    .into(smallImage);

            nameText.setText(name);
        }


        // The handler is created on the main thread in onCreate, so the runnable can touch
        // timeText; startTime is fixed just before the first post.
        handler = new Handler();
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(runnable, 0);

    }



    @Override
    public void onBackPressed() {

        return;
    }

    @Override
    protected void onDestroy() {
        // Without this removal, the self-posting runnable would keep running after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Cancels the timer loop first, then finishes with result 9.
     */
    public void endCall(View view) {

        handler.removeCallbacks(runnable);
        Intent intent = new Intent();
        setResult(9, intent);
        finish();

    }


    long totalTime = 0L,startTime,pausedTime;
    int seconds, minutes, millis;
    long elapsed;
    Handler handler;
    /**
     * Built at construction, so it exists before onCreate posts it.
     */
    public final Runnable runnable = new TimerRunnable();

    class TimerRunnable implements Runnable {
        @Override
        public void run() {

            // Elapsed open time comes from the monotonic uptime clock minus startTime.
            elapsed = SystemClock.uptimeMillis() - startTime;
            totalTime  = pausedTime+elapsed;

            // Example: 59,999 ms gives 59 whole seconds, so minutes 0 and seconds 59; at 60,000 ms
            // it rolls to minutes 1, seconds 0.
            seconds = (int)(totalTime /1000);
            minutes = seconds/60;
            seconds = seconds%60;
            millis  = (int) (totalTime %1000);

            // Each number is formatted with the dc2 string resource as its pattern, and the two
            // parts are joined with a colon.
            timeText.setText(String.format("%s:%s", String.format(getString(R.string.dc2), minutes), String.format(getString(R.string.dc2), seconds)));

            // Reposting with no delay keeps the display refreshing until endCall or onDestroy
            // removes the runnable.
            handler.postDelayed(this, 0);
        }
    }

}
