/*
 * Exercises the real-name pictures, the image picker, the image pager and the new class activity
 * screen against a test album. Album is a ContentProvider registered under the media authority,
 * serving one row per PNG that the test writes under external storage, so the screens read real
 * files. install has to run before a screen queries the album. The static helpers chain in the
 * order the UI needs: picker builds the activity a screen started for result and settles until
 * folders appear, folder taps a folder row and returns the grid, toggle reaches a cell's check
 * button, and send clicks send and hands the result back. realNameWith combines them to choose n
 * pictures from the first folder.
 */
package app.com.wolaifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.com.wolaifu.loveplusplus.demo.image.ImagePagerActivity2;
import app.com.wolaifu.utils.SelectImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Real-name pictures, the image picker and pager, and the new class activity screen. */
public class PictureTest extends AppTestBase {

    /** MediaStore's images for the tests: one row per picture file the test writes, oldest first. */
    public static class Album extends ContentProvider {
        /**
         * Holds the paths in the order they were added. A picture's _id is its index plus one, so
         * query reads the path at id - 1.
         */
        final List<String> paths = new ArrayList<>();

        /**
         * Marks external storage as mounted, so the screens may read it, and registers the
         * provider for the media authority that MediaStore content URIs use.
         */
        static Album install() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            return Robolectric.setupContentProvider(Album.class, "media");
        }

        String add(String folder) throws IOException {
            return add(folder, 60, 40);
        }

        /** Writes a PNG of that size into the folder under external storage; returns its path. */
        String add(String folder, int width, int height) throws IOException {
            // Each file is named p<count>.png after the running count across all folders, so names
            // stay unique. For example, the third picture added is p2.png whatever its folder.
            File file = new File(Environment.getExternalStorageDirectory(), folder + "/p" + paths.size() + ".png");
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Successive pictures get red 0, 20, 40 and so on, so their contents differ.
            bitmap.eraseColor(Color.rgb(paths.size() * 20, 120, 200));
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
            return file.getPath();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // When no projection is given, the cursor offers _id and _data.
            String[] columns = projection != null ? projection : new String[]{"_id", "_data"};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < paths.size(); i++) {
                // A sort order containing DESC reverses the ids. With three pictures, rows come
                // out as ids 3, 2, 1; otherwise they come out as 1, 2, 3.
                int id = sortOrder != null && sortOrder.contains("DESC") ? paths.size() - i : i + 1;
                // A URI with more than three path segments, such as the images URI with an id
                // appended, is treated as one item. Only the row whose id matches its last segment
                // is kept; with nine pictures, .../media/9 yields just the last one.
                if (uri.getPathSegments().size() > 3 && ContentUris.parseId(uri) != id) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    String path = paths.get(id - 1);
                    // date_added repeats the id, so later pictures count as newer. Any column not
                    // named here gets the file name, which a folder grouping by display name can
                    // use.
                    row[c] = "_data".equals(columns[c]) ? path
                            : "_id".equals(columns[c]) || "date_added".equals(columns[c]) ? id : new File(path).getName();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Only query serves data: insert returns null, and delete and update report no rows
         * touched.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs the main looper with its clock moving, so layout passes and animations happen. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Builds the picker the screen started for result 1 and waits for the album's folders. */
    static PicfilterActivity picker(Activity from) {
        // getNextStartedActivityForResult removes the request it returns. A later call therefore
        // sees only a request started after this one.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals(PicfilterActivity.class.getName(), request.intent.getComponent().getClassName());
        return picker(request.intent);
    }

    static PicfilterActivity picker(Intent intent) {
        PicfilterActivity picker = Robolectric.buildActivity(PicfilterActivity.class, intent).setup().get();
        // Each poll first advances the main looper, because the folder list fills only after
        // queued work and layout have run.
        waitFor("the album's folders", () -> {
            settle();
            ListView folders = picker.findViewById(R.id.pic_filter_listView);
            return folders != null && folders.getChildCount() > 0;
        });
        return picker;
    }

    static GridView folder(PicfilterActivity picker, int position) {
        ListView folders = picker.findViewById(R.id.pic_filter_listView);
        // Clicks through the ListView itself so that its item click listener runs. The grid is
        // looked up only after settling, once the filter pager has shown it.
        folders.performItemClick(folders.getChildAt(position), position, 0);
        settle();
        return picker.findViewById(R.id.gridView);
    }

    static ToggleButton toggle(GridView grid, int position) {
        // Reads the grid's laid-out children, so position must be one of the cells currently on
        // screen.
        return grid.getChildAt(position).findViewById(R.id.grid_toggle);
    }

    /** Sends the picker's choice and hands its result to the screen that opened it. */
    static void send(PicfilterActivity picker, Activity from) {
        picker.findViewById(R.id.send_button).performClick();
        assertTrue(picker.isFinishing());
        // picker.getIntent() is the very intent the screen started for result, which lets
        // Robolectric match it to request code 1 when delivering the result.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens the real-name screen and chooses the first n pictures of the first folder. */
    private RealNameAuthenticationActivity realNameWith(int n) throws IOException {
        Album album = Album.install();
        // The first picture is 1600 by 1200 so that the upload test can check it was scaled. The
        // others use the default 60 by 40.
        album.add("DCIM/Camera", 1600, 1200);
        for (int i = 1; i < n; i++) {
            album.add("DCIM/Camera");
        }
        RealNameAuthenticationActivity real = Robolectric.buildActivity(RealNameAuthenticationActivity.class).setup().get();
        real.findViewById(R.id.submit_audit).performClick();
        PicfilterActivity picker = picker(real);
        GridView grid = folder(picker, 0);
        for (int i = 0; i < n; i++) {
            toggle(grid, i).performClick();
        }
        send(picker, real);
        settle();
        return real;
    }

    @Test
    public void realNameUploadsThePicturesChosen() throws IOException {
        String phone = signIn();
        RealNameAuthenticationActivity real = realNameWith(2);
        // After the choice, the grid shows two cells, the button shows the submit label, and the
        // clear button at title_right is visible. A click on submit_audit now uploads instead of
        // opening the picker.
        assertEquals(2, ((GridView) real.findViewById(R.id.grid1)).getChildCount());
        assertEquals("提交审核", ((Button) real.findViewById(R.id.submit_audit)).getText().toString());
        assertEquals(View.VISIBLE, real.findViewById(R.id.title_right).getVisibility());
        real.findViewById(R.id.submit_audit).performClick();
        waitFor("the upload", real::isFinishing);
        assertEquals("上传成功,请等待审核", toast());
        // A finished upload sets result code 3 and stores both files for the member.
        assertEquals(3, shadowOf(real).getResultCode());
        List<String> files = server.store().realNameFiles(server.store().member(phone).get("member_id"));
        assertEquals(2, files.size());
        byte[] scaled = server.store().file(files.get(0));
        // The 1600-pixel-wide first picture is stored 800 wide, half its width.
        assertEquals(800, BitmapFactory.decodeByteArray(scaled, 0, scaled.length).getWidth());
    }

    @Test
    public void clearEmptiesTheGridAndPicksAgain() throws IOException {
        signIn();
        RealNameAuthenticationActivity real = realNameWith(2);
        // Clearing hides title_right, empties the grid and restores the choose label. The picker
        // opened next receives an empty dataList, so no earlier choice carries over.
        real.findViewById(R.id.title_right).performClick();
        settle();
        assertEquals(0, ((GridView) real.findViewById(R.id.grid1)).getChildCount());
        assertEquals("请选择图片(最多9张)", ((Button) real.findViewById(R.id.submit_audit)).getText().toString());
        assertEquals(View.GONE, real.findViewById(R.id.title_right).getVisibility());
        real.findViewById(R.id.submit_audit).performClick();
        assertEquals(0, picker(real).getIntent().getStringArrayListExtra("dataList").size());
    }

    @Test
    public void gridTapOpensThePagerAtThatPicture() throws IOException {
        RealNameAuthenticationActivity real = realNameWith(3);
        GridView grid = real.findViewById(R.id.grid1);
        // Tapping the second cell opens the pager at index 1 with indicator 2/3. Moving to page 2
        // updates the indicator to 3/3.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        ImagePagerActivity2 pager = started(real, ImagePagerActivity2.class);
        ViewPager pages = pager.findViewById(R.id.pager);
        TextView indicator = pager.findViewById(R.id.indicator);
        assertEquals(1, pages.getCurrentItem());
        assertEquals("2/3", indicator.getText().toString());
        pages.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
    }

    @Test
    public void pickerListsFoldersAndCountsPicks() throws IOException {
        Album album = Album.install();
        String first = album.add("DCIM/Camera");
        album.add("DCIM/Camera");
        album.add("Pictures/Shots");
        RealNameAuthenticationActivity real = Robolectric.buildActivity(RealNameAuthenticationActivity.class).setup().get();
        real.findViewById(R.id.submit_audit).performClick();
        PicfilterActivity picker = picker(real);
        ListView folders = picker.findViewById(R.id.pic_filter_listView);
        // Three pictures give two folders, because files group by their parent directory. Each
        // folder is labelled with that directory's last segment and its count, e.g. Camera(2).
        assertEquals(2, folders.getChildCount());
        assertEquals("Camera(2)", ((TextView) folders.getChildAt(0).findViewById(R.id.pic_filter_item_textView)).getText().toString());
        assertEquals("Shots(1)", ((TextView) folders.getChildAt(1).findViewById(R.id.pic_filter_item_textView)).getText().toString());
        ImageView cover = folders.getChildAt(0).findViewById(R.id.pic_filter_item_imageView);
        // Polls until the cover drawable holds a 40-pixel-high bitmap, the height of every picture
        // added without a size.
        waitFor("the cover", () -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == 40);
        GridView grid = folder(picker, 0);
        assertEquals(2, grid.getChildCount());
        TextView count = picker.findViewById(R.id.send_num_text);
        ViewGroup strip = picker.findViewById(R.id.selected_image_layout);
        // The counter and the thumbnail strip follow the picks. Two toggles give 2/9 and two
        // thumbnails, and unchecking one gives 1/9.
        toggle(grid, 0).performClick();
        toggle(grid, 1).performClick();
        assertEquals("2/9", count.getText().toString());
        assertEquals(2, strip.getChildCount());
        toggle(grid, 1).performClick();
        assertEquals("1/9", count.getText().toString());
        // Tapping a thumbnail in the strip removes it and also unchecks its cell in the grid,
        // leaving 0/9.
        strip.getChildAt(0).performClick();
        assertEquals("0/9", count.getText().toString());
        assertEquals(0, strip.getChildCount());
        assertFalse(toggle(grid, 0).isChecked());
        toggle(grid, 0).performClick();
        // Back from the grid page returns the filter pager to the folder list at page 0 without
        // finishing the picker. Sending then returns only the one picture toggled again, the
        // first.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, ((ViewPager) picker.findViewById(R.id.filterPager)).getCurrentItem());
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.send_button).performClick();
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(first), shadowOf(picker).getResultIntent().getStringArrayListExtra("dataList"));
    }

    @Test
    public void pickerRefusesAPickBeyondTheLimit() throws IOException {
        Album album = Album.install();
        for (int i = 0; i < 10; i++) {
            album.add("DCIM/Camera");
        }
        RealNameAuthenticationActivity real = Robolectric.buildActivity(RealNameAuthenticationActivity.class).setup().get();
        real.findViewById(R.id.submit_audit).performClick();
        PicfilterActivity picker = picker(real);
        GridView grid = folder(picker, 0);
        for (int i = 0; i < 9; i++) {
            toggle(grid, i).performClick();
        }
        View send = picker.findViewById(R.id.send_button);
        // Nine picks raise no animation. A tenth pick is refused: its toggle stays unchecked, the
        // count and strip stay at nine, and an animation is set on send.
        assertNull(send.getAnimation());
        toggle(grid, 9).performClick();
        assertFalse(toggle(grid, 9).isChecked());
        assertEquals("9/9", ((TextView) picker.findViewById(R.id.send_num_text)).getText().toString());
        assertEquals(9, ((ViewGroup) picker.findViewById(R.id.selected_image_layout)).getChildCount());
        assertNotNull(send.getAnimation());
    }

    @Test
    public void newClassActivityTakesPickedAndCameraPictures() throws IOException {
        Album album = Album.install();
        // Adds nine album pictures: seven are picked, and two camera results then bring the list
        // to nine.
        for (int i = 0; i < 9; i++) {
            album.add("DCIM/Camera");
        }
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        main.findViewById(R.id.ib_insert_pics).performClick();
        PicfilterActivity picker = picker(main);
        GridView grid = folder(picker, 0);
        for (int i = 0; i < 7; i++) {
            toggle(grid, i).performClick();
        }
        send(picker, main);
        AdapterView<?> pictures = main.findViewById(R.id.insert_pic_gridview);
        assertEquals(7, pictures.getAdapter().getCount());
        main.findViewById(R.id.ib_camera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result whose data URI carries id 9 is resolved through the album, which answers
        // with the ninth picture.
        Uri photo = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 9);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(8, pictures.getAdapter().getCount());
        // A result carrying only a thumbnail bitmap in the data extra ends up as a file. The ninth
        // entry's path decodes 30 high, the thumbnail's height.
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertEquals(9, pictures.getAdapter().getCount());
        assertEquals(30, BitmapFactory.decodeFile(main.hor_list.get(8)).getHeight());
        // At nine pictures the insert button shows the limit toast and starts no picker.
        main.findViewById(R.id.ib_insert_pics).performClick();
        assertEquals("最多可选9张图片", toast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // Content made only of spaces is refused as empty.
        type(main, R.id.et_mblog, "  ");
        main.findViewById(R.id.img_title_right_btn).performClick();
        assertEquals("请填写内容", toast());
    }

    @Test
    public void pickerOpenedWithNoSelectionPicksAndBackCloses() throws IOException {
        String first = Album.install().add("DCIM/Camera");
        // The intent has a SelectImageInfo with nothing set and no dataList extra. Picking still
        // works and returns the choice.
        Intent intent = new Intent().putExtra("select_image_info", new SelectImageInfo());
        PicfilterActivity picker = picker(intent);
        toggle(folder(picker, 0), 0).performClick();
        picker.findViewById(R.id.send_button).performClick();
        assertEquals(Arrays.asList(first), shadowOf(picker).getResultIntent().getStringArrayListExtra("dataList"));
        // Reopened with the same intent, the picker hides its left title button. A back key press
        // and release then finishes it.
        picker = picker(intent);
        assertEquals(View.GONE, picker.findViewById(R.id.img_title_left_btn).getVisibility());
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void chosenThumbnailTapBeforeTheAlbumIsReadRemovesIt() throws IOException {
        String path = Album.install().add("DCIM/Camera");
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList(path));
        Intent intent = new Intent().putStringArrayListExtra("dataList", chosen)
                .putExtra("select_image_info", new SelectImageInfo());
        PicfilterActivity.gridImageAdapter = null; // no grid page yet, as at the first opening
        // Only create is run, so the screen is as it stands right after onCreate. The strip is
        // filled from the dataList extra, and tapping its thumbnail removes it even with no grid
        // adapter.
        PicfilterActivity picker = Robolectric.buildActivity(PicfilterActivity.class, intent).create().get();
        ViewGroup strip = picker.findViewById(R.id.selected_image_layout);
        strip.getChildAt(0).performClick();
        assertEquals(0, strip.getChildCount());
    }
}
