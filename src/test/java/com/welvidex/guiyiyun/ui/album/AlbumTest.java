/*
 * Tests the photo album picker and its preview on a fake media store. Before each test, putPhotos
 * writes three 800x600 PNGs to the cache and registers Photos under the media store authority,
 * which serves those files by media id. The first test ticks two cells and checks the thumbnail
 * cache. It then previews the picks and sends them, expecting the album to finish with both paths.
 * The second test lowers the static AlbumConfig.maxSelectCount to 1 and puts 9 back at the end.
 * PATHS is static and shared by putPhotos and the provider, so putPhotos must run before any
 * query.
 */
package com.welvidex.guiyiyun.ui.album;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static com.welvidex.guiyiyun.ui.mycenter.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Picking photos in the album and previewing them, drawn as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest extends AppTest {
    /**
     * Filled by putPhotos and read by Photos.query; PATHS[i] is the photo with media id i + 1.
     */
    private static final String[] PATHS = new String[3];

    /** The device's media store as the album reads it: three photos, wider than 400 pixels. */
    public static class Photos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Thumbnail queries get an empty cursor, so no stored thumbnails are offered.
            if (uri.getPath().contains("thumbnails")) {
                return cursor;
            }
            for (int i = 0; i < PATHS.length; i++) {
                long id = i + 1;
                // With selection arguments, the first one is read as a media id and only that row
                // is returned; for example, args {"2"} gives only PATHS[1].
                if (args != null && Long.parseLong(args[0]) != id) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case MediaStore.Images.Media._ID: row[c] = id; break;
                        case MediaStore.Images.Media.DATA: row[c] = PATHS[i]; break;
                        // Any other requested column gets 1000 - i, so the three rows hold 1000,
                        // 999 and 998 there.
                        default: row[c] = 1000 - i;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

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

    @Before
    public void photos() throws Exception {
        putPhotos();
    }

    /** Writes three 800x600 photos into the app's cache and lists them in the device's media store; their paths. */
    public static String[] putPhotos() throws Exception {
        for (int i = 0; i < PATHS.length; i++) {
            File file = new File(app().getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
                // Each photo gets its own colour from i (i = 1 gives rgb(60, 160, 160)), so the
                // three files differ.
                photo.eraseColor(Color.rgb(60 * i, 160, 220 - 60 * i));
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            PATHS[i] = file.getAbsolutePath();
        }
        // Registering the provider for the media store authority makes the app's media queries
        // reach Photos.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // A copy is returned, so changes by callers do not reach the array the provider reads.
        return PATHS.clone();
    }

    private static void checkPhoto(GridView grid, int position) {
        // The grid has children only for visible cells, so the adapter position is shifted by the
        // first visible position to find the on-screen view.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition()); // the cell on the screen
        shown(cell.findViewById(R.id.checkBox)).performClick();
    }

    @Test
    public void picksPhotosAndPreviewsThem() throws Exception {
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.gridView);
        // The adapter has one cell more than there are photos. The final assertion shows that
        // positions 1 to 3 are PATHS[0] to PATHS[2].
        waitUntil(() -> grid.getAdapter().getCount() == 1 + PATHS.length);
        checkPhoto(grid, 1);
        checkPhoto(grid, 3);
        // The send button counts the ticked photos against the limit: 2 of 9.
        assertEquals("发送(2/9)", text(album, R.id.btnSend));
        PhotoAlbumAdapter photos = (PhotoAlbumAdapter) grid.getAdapter();
        // Bitmaps are cached by media id; id 1 is PATHS[0], decoded in the background.
        waitUntil(() -> photos.getBitmapFromMemoryCache(1L) != null); // decoded from its file
        ImageView thumbnail = shown((ImageView) grid.findViewWithTag(1L));
        // The thumbnail view is tagged with its media id and must show the very bitmap held in the
        // cache.
        assertSame(photos.getBitmapFromMemoryCache(1L), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        show("album", album);
        shown(album.findViewById(R.id.btnSend));
        shown(findByText(album.getWindow().getDecorView(), "相册"));

        clickText(album, "预览");
        ShadowActivity.IntentForResult preview = shadowOf(album).getNextStartedActivityForResult();
        PhotoPreviewActivity previewActivity = Robolectric.buildActivity(PhotoPreviewActivity.class, preview.intent)
                .setup().windowFocusChanged(true).get();
        // The title counts the shown picture among the two picks, starting at 1.
        assertEquals("浏览(1/2)", text(previewActivity, R.id.txtTitleName));
        View flow = previewActivity.findViewById(R.id.flowView);
        // The page for media id 1 is ready once its progress bar is GONE.
        waitUntil(() -> flow.findViewWithTag(1L) != null
                && flow.findViewWithTag(1L).findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ImageView photo = shown((ImageView) flow.findViewWithTag(1L).findViewById(R.id.imageView));
        Bitmap shownPhoto = ((BitmapDrawable) photo.getDrawable()).getBitmap(); // the 800x600 photo, scaled
        // The scaled photo must keep 4:3; for example, 400x300 gives 3 * 400 = 4 * 300.
        assertEquals(3 * shownPhoto.getWidth(), 4 * shownPhoto.getHeight());
        show("album_preview", previewActivity);
        shown(previewActivity.findViewById(R.id.txtTitleName));
        shown(previewActivity.findViewById(R.id.btnSend));
        previewActivity.findViewById(R.id.btnSend).performClick();
        assertTrue(previewActivity.isFinishing());

        // The album receives the preview's result by hand, then finishes with the picked paths in
        // the data extra.
        shadowOf(album).receiveResult(preview.intent, shadowOf(previewActivity).getResultCode(),
                shadowOf(previewActivity).getResultIntent());
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        String[] picked = shadowOf(album).getResultIntent().getStringArrayExtra("data");
        // Sorting makes the comparison independent of pick order; positions 1 and 3 are PATHS[0]
        // and PATHS[2].
        Arrays.sort(picked);
        assertArrayEquals(new String[]{PATHS[0], PATHS[2]}, picked);
    }

    @Test
    public void honoursTheCallersLimit() throws Exception {
        // The album reads this static limit. It is written back to 9 at the end for the tests that
        // follow.
        AlbumConfig.maxSelectCount = 1;
        ActivityController<PhotoAlbumActivity> controller = Robolectric.buildActivity(PhotoAlbumActivity.class).setup();
        PhotoAlbumActivity album = controller.get();
        GridView grid = (GridView) album.findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter().getCount() == 1 + PATHS.length);
        checkPhoto(grid, 1);
        checkPhoto(grid, 2);
        // The second tick goes over the limit, so it is refused with a toast and the count stays 1
        // of 1.
        assertEquals("最多选择1张图片", toast());
        assertEquals("发送(1/1)", text(album, R.id.btnSend));
        album.finish();
        // The activity is finished and taken through destroy before the limit is restored.
        controller.pause().stop().destroy();
        AlbumConfig.maxSelectCount = 9;
    }
}
