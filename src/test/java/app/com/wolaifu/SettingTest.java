/*
 * Opens Settings from the mine page of a newly signed-in member and checks cache size and
 * clearing, the exemption clause, back with result 3 and logging out. The cache tests seed files
 * of known size with cached() in the Glide disk folder, the app's image folder and the icon
 * folder. clear() then clicks the button and joins every running SettingActivity.MyThread, so the
 * checks run only after cleaning ends. The main field keeps the main screen that settings()
 * opened, so the log-out test can check that it finishes too.
 */
package app.com.wolaifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.StaticFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings: cache size and clearing, exemption clause, back and log out. */
public class SettingTest extends AppTestBase {
    private MainViewPager main;

    /** Signs a new member in and opens Settings from the mine page. */
    private SettingActivity settings() {
        signIn();
        main = mine();
        return settings(main);
    }

    /**
     * Writes a zero-filled file of the given size, named after that size, creating missing folders
     * first, so the cache size shown is predictable.
     */
    private static File cached(String folder, int size) throws Exception {
        File file = new File(folder, "cached" + size);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /** Clicks clear cache and waits for its cleaning thread to end. */
    private static void clear(SettingActivity settings) throws Exception {
        settings.findViewById(R.id.clear_cache_lay).performClick();
        // The cleaning thread is found among all live threads by its type. The join waits up to 10
        // s, and a thread still alive after that fails the test instead of hanging it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SettingActivity.MyThread) {
                thread.join(10000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void clearCacheEmptiesTheCachesAndShowsZero() throws Exception {
        String glideFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myGlideCache/";
        File[] files = {cached(glideFolder, 2048), cached(StaticFactory.SD_PATH + StaticFactory.IMAGE_PATH, 10),
                cached(Constants.Icon, 10)};
        SettingActivity settings = settings();
        TextView size = settings.findViewById(R.id.clear_cache_txt);
        // Only the 2048-byte Glide file is counted: 2048 / 1024 shows as 2.00KB, while adding the
        // two 10-byte files would give 2.02KB. All three files are deleted all the same.
        assertEquals("2.00KB", size.getText().toString());
        BitmapPool pool = Glide.get(settings).getBitmapPool();
        // A bitmap put in Glide's pool checks that clearing also empties the in-memory pool:
        // afterwards, get finds nothing of that size.
        assertTrue(pool.put(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        clear(settings);
        assertEquals("已成功清除缓存 2.00KB", toast());
        assertEquals("0B", size.getText().toString());
        assertNull(pool.get(10, 10, Bitmap.Config.ARGB_8888));
        for (File file : files) {
            assertFalse(file.exists());
        }
        // With the Glide and icon folders themselves removed, a second clear must still finish and
        // report 0B.
        new File(glideFolder).delete();
        new File(Constants.Icon).delete();
        clear(settings);
        assertEquals("已成功清除缓存 0B", toast());
    }

    @Test
    public void clearCacheEndsWhenTheCacheCannotBeEmptied() throws Exception {
        // a file where the cache folder belongs: nothing in it can be deleted
        File glide = new File(Environment.getExternalStorageDirectory(), "myGlideCache");
        glide.getParentFile().mkdirs();
        // Any leftover folder or file is removed first, so the write below creates a plain file in
        // the folder's place.
        glide.delete();
        Files.write(glide.toPath(), new byte[10]);
        try {
            // The test passes if clear's thread still ends within the join limit, even though the
            // cache cannot be emptied.
            clear(settings());
        } finally {
            // The file is removed even on failure, so later tests can create the cache folder
            // again.
            glide.delete();
        }
    }

    @Test
    public void exemptionClauseAndBackWithResult3() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.exemption_clause_title_lay).performClick();
        ExemptionClauseActivity clause = started(settings, ExemptionClauseActivity.class);
        assertTrue(((TextView) clause.findViewById(R.id.exemption_clause_title_tv)).getText().toString().contains("信用支付"));
        settings.findViewById(R.id.title_left).performClick();
        // The title's left button finishes Settings with result code 3.
        assertEquals(3, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logOutForgetsTheMemberAndClosesEveryScreen() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.exit_login).performClick();
        // Logging out asks first, so the dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The keys are overwritten with empty strings rather than removed: a removed key would
        // read as the null default here.
        assertEquals("", prefs().getString("member_id", null));
        assertEquals("", prefs().getString("member_phone", null));
        assertEquals("", prefs().getString("is_login", null));
        // The "jpush" preferences are where JPushInterface.setAlias stores the alias, so an empty
        // value there shows the alias was cleared.
        assertEquals("", settings.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        opened(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
        // Log out must also finish the main screen that opened Settings, not only Settings itself.
        assertTrue(main.isFinishing());
    }
}
