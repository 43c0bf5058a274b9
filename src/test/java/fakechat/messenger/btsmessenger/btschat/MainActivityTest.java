/*
 * Launches MainActivity from the package's launcher intent and checks that the six seeded contacts
 * are listed in order. It also checks that FakeChatDB.db stores each contact with a matching
 * picture URI.
 */
package fakechat.messenger.btsmessenger.btschat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherListsTheSixSeededContactsWithTheirPictures() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        RecyclerView list = activity.findViewById(R.id.RecyclerViewID);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Names and drawables share an index, which follows TableID order.
        List<String> names = Arrays.asList("Jin", "Suga", "J-Hope", "RM", "Jimin", "Jungkook");
        int[] pictures = {R.drawable.jin, R.drawable.suga, R.drawable.jhope, R.drawable.rm, R.drawable.jimin, R.drawable.jungkook};
        assertEquals(6, list.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.MsgName);
            assertEquals(names.get(i), name.getText().toString());
        }

        SQLiteDatabase db = activity.openOrCreateDatabase("FakeChatDB.db", 0, null);
        Cursor c = db.rawQuery("Select MsgName, MsgPic from ChatTables order by TableID", null);
        // The cursor is ordered by TableID, so row i pairs with names[i] and pictures[i]. Each
        // picture is stored as an android.resource URI made of the package name and the drawable
        // id.
        for (int i = 0; c.moveToNext(); i++) {
            assertEquals(names.get(i), c.getString(0));
            assertEquals("android.resource://" + pkg + "/" + pictures[i], c.getString(1));
        }
        c.close();
        db.close();
    }
}
