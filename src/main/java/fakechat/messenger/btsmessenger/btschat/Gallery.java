/*
 * Lists the device's images from MediaStore, newest first, in a four-column grid and lets the user
 * pick one. onCreate fills picUris once through loadPictures before attaching the adapter, and
 * both GalleryAdapter and PicClickListener read that same list by adapter position. A tap puts the
 * chosen image's content URI string into the result extra "GalleryPic" with result code 3 and
 * finishes the activity.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class Gallery extends AppCompatActivity {

    /**
     * Content URIs in query order, filled only by loadPictures and never cleared, so index i is
     * both grid cell i and the item returned when that cell is tapped.
     */
    private List<Uri> picUris = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        RecyclerView recyclerView = findViewById(R.id.RecyclerViewID);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),4));

        // Loading before setAdapter lets getItemCount see the full list at once; nothing notifies
        // the adapter later, so loading after it would leave the grid empty.
        loadPictures();
        // Covers both a query with no rows and one that failed, since each leaves the list empty.
        if (picUris.isEmpty()) {
            Toast.makeText(this, "No pictures found.", Toast.LENGTH_SHORT).show();
        }

        GalleryAdapter adapter = new GalleryAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Queries only the _ID column of external images, sorted by DATE_ADDED descending, and turns
     * each id into a content URI; on a SecurityException or a null cursor it returns with picUris
     * unchanged.
     */
    private void loadPictures() {
        String[] projection = {MediaStore.Images.Media._ID};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            Toast.makeText(this, "Storage permission needed.", Toast.LENGTH_SHORT).show();
        }
        // Cursor is still null here when the query threw, because the catch does not assign it, or
        // when the provider returned null.
        if (cursor == null) {
            return;
        }
        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(idColumn);
            // Appends the row id to the collection URI, e.g. id 42 gives EXTERNAL_CONTENT_URI
            // followed by /42.
            picUris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        }
        cursor.close();
    }

    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.PicViewHolder> {

        @NonNull
        @Override
        public PicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell reuses the emoji_list item layout, which must contain an ImageView with id
            // imageView.
            return new PicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_list,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull PicViewHolder holder, int position) {
            Glide.with(Gallery.this).load(picUris.get(position)).into(holder.picImage);
            // The listener keeps the holder rather than a position, so a recycled cell reports its
            // current position when tapped.
            holder.picImage.setOnClickListener(new Gallery.PicClickListener(holder));
        }

        @Override
        public int getItemCount() {
            return picUris.size();
        }

        class PicViewHolder extends RecyclerView.ViewHolder {

            ImageView picImage;

            PicViewHolder(View itemView) {
                super(itemView);
                picImage = itemView.findViewById(R.id.imageView);
            }
        }
    }

    class PicClickListener implements View.OnClickListener {

        private RecyclerView.ViewHolder holder;

        PicClickListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int position = holder.getAdapterPosition();
            // NO_POSITION means the holder is not currently bound to an adapter item; returning
            // avoids indexing picUris with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("GalleryPic",picUris.get(position).toString());
            // The result code is the fixed value 3, not RESULT_OK.
            setResult(3,intent);
            finish();
        }
    }
}
