/*
 * Shows a four-column grid of the drawables named z1 to z276. Tapping one returns its
 * android.resource URI under the EmojiUrl extra with result code 8 and closes the screen. The
 * resource ids are looked up once in onCreate, and the adapter reads them by position, so list
 * order is grid order.
 */
package fakechat.messenger.btsmessenger.btschat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class AddEmojis extends AppCompatActivity {

    /**
     * Index n holds the id of drawable z(n+1), and the adapter position is this index.
     */
    private List<Integer> emojiResIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_emojis);

        RecyclerView recyclerView = findViewById(R.id.RecyclerViewID);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),4));

        // i runs from 1 to 276, so the list has 276 entries. getIdentifier returns 0 for a name it
        // cannot find, and that 0 is still added, which keeps positions aligned.
        for(int i = 1; i<277; i++) {
            String nameRes = "z" + i;
            int getResID = getResources().getIdentifier(nameRes,"drawable",getPackageName());
            emojiResIds.add(getResID);
        }
        EmojiAdapter adapter = new EmojiAdapter(emojiResIds);
        recyclerView.setAdapter(adapter);
    }

    class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        private List<Integer> emojiResIds;
        EmojiAdapter(List<Integer> emojiResIds){
            this.emojiResIds = emojiResIds;
        }

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new EmojiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_list,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
            // Glide loads the drawable by resource id with disk and memory caching turned off, so
            // every bind decodes the image again.
            Glide.with(getApplicationContext()).load(emojiResIds.get(position)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.emojiImage);

            holder.emojiImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder when the click happens, not when the
                    // item is bound, because a recycled holder may be showing a different item by
                    // then.
                    String emojiResUri = "android.resource://"+getPackageName()+"/"+emojiResIds.get(holder.getAdapterPosition());
                    Intent intent = new Intent();
                    intent.putExtra("EmojiUrl",emojiResUri);
                    // The caller matches on the literal result code 8.
                    setResult(8,intent);
                    finish();
                }
            });

        }

        @Override
        public int getItemCount() {
            return emojiResIds.size();
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {

            ImageView emojiImage;

            EmojiViewHolder(View itemView) {
                super(itemView);
                emojiImage = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
