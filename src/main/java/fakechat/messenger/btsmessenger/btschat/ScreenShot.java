/*
 * Shows a screenshot image whose file path arrives in the "SSLink" extra, and lets the user share
 * it. Tapping the share view checks storage permissions, copies the file into the media store and
 * sends the resulting content URI through a chooser. The progress bar is shown while that work
 * runs. It is hidden again when the chooser returns with request code 3, or when the media store
 * gives back no URI.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;

public class ScreenShot extends AppCompatActivity {

    /**
     * Set only in onCreate when the launching intent carries extras; the share listener later
     * reads its absolute path.
     */
    File shotFile;
    ProgressBar progressBar;

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_shot);

        ImageView SSimage  = findViewById(R.id.ssimg);
        ImageView shareSS  = findViewById(R.id.shareSS);
        progressBar = findViewById(R.id.progressBar);

        // Starts hidden and becomes visible only once a share begins.
        progressBar.setVisibility(View.GONE);

        // With no extras, shotFile is never assigned and nothing is loaded into the image view.
        if (getIntent().getExtras()!=null){
            // The extra holds a file-system path, not a URI, so it is wrapped in a File that both
            // Glide and the share step can use.
            shotFile = new File(getIntent().getStringExtra("SSLink"));
            Glide.with(this).load(shotFile) .into(SSimage);
        }


        shareSS.setOnClickListener(new ShareClickListener());

    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View view) {

            // Both start true so that below Android M, where storage permissions come at install
            // time, the share proceeds without any runtime check.
            boolean hasWritePermission = true;
            boolean hasReadPermission = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                if (checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED){
                    hasWritePermission = true;
                }
                else{
                    hasWritePermission = false;
                }
                if (checkSelfPermission(PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED) {
                    hasReadPermission = true;
                }
                else {
                    hasReadPermission = false;
                }

                // If either permission is missing, both are requested with request code 1. This
                // tap then ends without sharing because the flags stay false; sharing happens on a
                // later tap once both are granted.
                if (!hasWritePermission || !hasReadPermission) {
                    ActivityCompat.requestPermissions(ScreenShot.this, PERMISSIONS, 1);
                }
                else {  hasReadPermission=true; hasWritePermission=true;    }
            }


            if (hasReadPermission && hasWritePermission) {
                progressBar.setVisibility(View.VISIBLE);

                String finalPath = shotFile.getAbsolutePath();

                // Builds DCIM/Camera under the external storage root and creates it when absent;
                // the null check guards the case where no storage directory is returned.
                File dir = Environment.getExternalStorageDirectory();
                if (dir != null) {
                    dir = new File(dir, "DCIM/Camera");
                    if (!dir.exists())
                        dir.mkdirs();
                }

                // insertImage copies the file into MediaStore and returns a content URI string, or
                // null on failure; it throws FileNotFoundException when the path cannot be opened.
                try {
                    // Insert the image file into the media store.
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), finalPath, null, null);

                    // path is a content:// URI string that has to be parsed
                    if (path != null ) {
                        Uri uri = Uri.parse(path);

                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        // The MIME type is fixed as JPEG whatever the file's real format is.
                        share.setType("image/jpeg");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        // The read grant lets the receiving app open the content URI.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Request code 3 lets onActivityResult hide the progress bar when the
                        // chooser returns, whatever its result code.
                        startActivityForResult(Intent.createChooser(share, "Share"), 3);

                    } else {
                        // No URI means there is nothing to share, so the bar is hidden here
                        // instead of in onActivityResult.
                        progressBar.setVisibility(View.GONE);
                    }



                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }

        }
    }
    @Override
    @SuppressLint("WrongConstant")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the chooser's code 3 is handled; other request codes leave the bar as it is.
        if (requestCode == 3){
            progressBar.setVisibility(View.GONE);
        }

    }
}
