/*
 * Drives the photo picker and preview screens inside FragmentHostActivity against real PNG files.
 * pictures() writes three files, indexes them in an in-memory table and registers a provider under
 * the media authority, so the picker's queries read that table. Each test calls it first, and
 * closeIndex closes the table afterwards. The picker tests tap grid cells and album rows, then
 * read back toasts, started intents and the activity result. The preview test tells the files
 * apart by each pager child's bitmap width.
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alrolix.supervise.gty.bean.ImageItem;
import com.alrolix.supervise.gty.view.ViewPagerFixed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.alrolix.supervise.gty.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo picking (ImageBrowserFragment) and photo preview (ImageShowFragment), decoding real pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBrowserFragmentTest {

    /** The device's picture index (MediaStore's images table, which Robolectric lacks). */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by pictures() before the provider is created and closed after each test, so every
         * test must call pictures() first.
         */
        static SQLiteDatabase db;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every URI is answered from the images table, passing on the caller's projection,
            // selection, arguments and sort, with no grouping.
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String selection, String[] args) { return 0; }
    }

    @After
    public void closeIndex() {
        MediaProvider.db.close();
    }

    /** Writes three PNGs (widths 40, 50, 60) and indexes them; returns their paths, newest first. */
    private static String[] pictures() throws Exception {
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        String[] paths = {sd + "/DCIM/Camera/a.png", sd + "/DCIM/Camera/b.png", sd + "/Pictures/Screenshots/c.png"};
        MediaProvider.db = SQLiteDatabase.create(null);
        MediaProvider.db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
                + " bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER)");
        for (int i = 0; i < 3; i++) {
            File f = new File(paths[i]);
            f.getParentFile().mkdirs();
            // Widths of 40, 50 and 60 (height 30) let the preview test tell which file a bitmap
            // came from.
            ImageIO.write(new BufferedImage(40 + 10 * i, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            ContentValues v = new ContentValues();
            v.put("_data", paths[i]);
            // The bucket id comes from the parent folder, so a and b share the Camera album while
            // c forms Screenshots.
            v.put("bucket_id", "" + f.getParent().hashCode());
            v.put("bucket_display_name", f.getParentFile().getName());
            // Falling timestamps of 1000, 999 and 998 make the first path the newest, which is why
            // the grid lists the files in path order.
            v.put("date_added", 1000 - i);
            v.put("date_modified", 1000 - i);
            MediaProvider.db.insert("images", null, v);
        }
        // Registering under MediaStore.AUTHORITY routes the picker's media queries to
        // MediaProvider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        return paths;
    }

    private static Activity browser(int resultNum) {
        Intent i = new Intent(SuperviseIntent.ACTION_IMAGE_BROWSER).putExtra("RESULT_NUM", resultNum);
        Activity a = Robolectric.buildActivity(FragmentHostActivity.class, i).setup().get();
        // Idling 200 ms lets the picture query finish and the grid fill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return a;
    }

    private static void click(AdapterView<?> v, int position) {
        // The child index is the adapter position minus the first visible position, because the
        // grid holds views only for visible rows.
        v.performItemClick(v.getChildAt(position - v.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> shownPaths(AdapterView<?> grid) {
        List<String> paths = new ArrayList<String>();
        // Starts at 1 because position 0 is the camera tile, as the camera test's click on 0
        // shows.
        for (int i = 1; i < grid.getCount(); i++) {
            paths.add(((ImageItem) grid.getItemAtPosition(i)).imagePath);
        }
        return paths;
    }

    @Test
    public void picksRecentAndAlbumPicturesUpToTheLimit() throws Exception {
        String[] p = pictures();
        Activity a = browser(2);
        AdapterView<?> grid = a.findViewById(R.id.image_grid);
        assertEquals(List.of(p[0], p[1], p[2]), shownPaths(grid));
        // With a limit of 2, tapping a (1) and c (3) fills the selection, so tapping b (2) is
        // refused with the limit toast and the count stays 2. texts separates with '|', which is
        // stripped.
        click(grid, 1);
        click(grid, 3);
        click(grid, 2);
        assertEquals("已经达到最大数量", ShadowToast.getTextOfLatestToast());
        assertEquals("选择(2)", texts(a.findViewById(R.id.complete)).replace("|", ""));

        a.findViewById(R.id.preview_image).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(SuperviseIntent.ACTION_IMAGE_SHOW, preview.getAction());
        assertEquals(ImageShowFragment.SHOW_TYPE_SELECTED, preview.getIntExtra(ImageShowFragment.IMAGE_SHOW_TYPE, 0));
        // Selected paths are passed in the order they were picked, joined with commas.
        assertEquals(p[0] + "," + p[2], preview.getStringExtra(ImageShowFragment.P_REQUIRE_IMAGE_PATHS));

        a.onBackPressed();
        ListView albums = a.findViewById(R.id.album_folder_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Back from the picker shows the album list, with two Camera pictures and one Screenshots
        // picture.
        assertEquals("Camera(2)|Screenshots(1)|", texts(albums));
        click(albums, 1);
        // Opening the second album shows only c, still selected, so the selection survives
        // switching albums.
        assertEquals(List.of(p[2]), shownPaths(grid));
        assertTrue(((ImageItem) grid.getItemAtPosition(1)).isSelected());

        a.findViewById(R.id.complete).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result carries both picks, including a from the other album.
        assertEquals(p[0] + "," + p[2], shadowOf(a).getResultIntent().getStringExtra("IMAGE_PATH"));
    }

    @Test
    public void cameraTileReturnsTheShotThroughTheHost() throws Exception {
        pictures();
        Activity a = browser(9);
        click(a.findViewById(R.id.image_grid), 0);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        String shot = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The camera is told to write into an evidence folder under the app's file root; the path
        // is kept to compare with the result.
        assertTrue(shot.startsWith(SystemConfig.getInstance().getFileRootPath() + "evidence/"));

        // A cancelled shot keeps the picker open. A successful one finishes it with the earlier
        // output path, even though the returned intent is empty.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(shot, shadowOf(a).getResultIntent().getStringExtra("IMAGE_PATH"));
    }

    @Test
    public void previewPagesThroughThePaths() throws Exception {
        String[] p = pictures();
        Intent i = new Intent(SuperviseIntent.ACTION_IMAGE_SHOW).putExtra(ImageShowFragment.IMAGE_SHOW_TYPE, ImageShowFragment.SHOW_TYPE_SELECTED)
                .putExtra("image_paths", p[0] + "," + p[1] + "," + p[2]);
        Activity a = Robolectric.buildActivity(FragmentHostActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPagerFixed pager = a.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The fragment container shows no text, only pictures.
        assertEquals("", texts(a.findViewById(R.id.fragment_container)));
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            // The pager holds the current page and its neighbours, each showing its own file.
            List<Integer> widths = new ArrayList<Integer>(), expected = new ArrayList<Integer>();
            for (int c = 0; c < pager.getChildCount(); c++) {
                widths.add(((BitmapDrawable) ((ImageView) pager.getChildAt(c)).getDrawable()).getBitmap().getWidth());
            }
            // Example: page 0 expects [40, 50], page 1 expects [40, 50, 60] and page 2 expects
            // [50, 60]. Widths are sorted because child order need not follow page order.
            for (int j = Math.max(0, page - 1); j <= Math.min(2, page + 1); j++) {
                expected.add(40 + 10 * j);
            }
            Collections.sort(widths);
            assertEquals(expected, widths);
        }
    }
}
