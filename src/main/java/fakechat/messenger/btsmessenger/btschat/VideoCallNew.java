/*
 * Shows the same full-screen picture-picking call screen as VideoCall, inflating
 * activity_video_call_new instead. setLargImg and setSmallImg check write-storage permission, then
 * open Gallery with request code 3 or 4. onActivityResult puts the returned "GalleryPic" path into
 * the big or small view. Back presses are swallowed, and endCall finishes with result code 9.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class VideoCallNew extends AppCompatActivity {

    ImageView bigImage, smallImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_call_new);

        // Hides the status bar so the pictures fill the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        bigImage  = findViewById(R.id.imageView);
        smallImage  = findViewById(R.id.smallImg);

    }

    /**
     * Sends result 9 with an empty intent, then finishes; the caller sees 9 as the end of the
     * call.
     */
    public void endCall(View view) {

        Intent intent = new Intent();
        setResult(9, intent);
        finish();

    }

    /**
     * Doing nothing here blocks the back key, so endCall is the path out of the screen.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * On Android M and above, a missing grant triggers a request with code 1 and a false return,
     * so the calling handler does nothing until the user taps again. Older versions always pass.
     */
    private Boolean checkStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (checkSelfPermission(PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                return false;
            }
            else { return true; }
        }
        else {
            return true;
        }
    }

    public void setLargImg(View view) {

        if (checkStoragePermission()){
            // Code 3 marks the large-picture pick for onActivityResult.
            Intent intent = new Intent(this, Gallery.class);
            startActivityForResult(intent, 3);
        }


    }

    public void setSmallImg(View view) {

        if (checkStoragePermission()){
            // Code 4 marks the small-picture pick, so one Gallery screen serves both views.
            Intent intent = new Intent(this, Gallery.class);
            startActivityForResult(intent, 4);
        }


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and the gallery's result code 3 must match; a cancelled pick skips
        // reading the intent.
        if (requestCode == 3 && resultCode == 3){
            // Caching is turned off so a reused file path shows the newly chosen picture.
            Glide.with(this).load(data.getStringExtra("GalleryPic"))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .centerCrop())
                    .into(bigImage);
        }

        // The small view gets a circular crop of the chosen picture.
        if (requestCode == 4 && resultCode == 3){
            Glide.with(this).load(data.getStringExtra("GalleryPic"))
                    .apply(RequestOptions.circleCropTransform()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .circleCrop())
                    .into(smallImage);
        }


    }

}
