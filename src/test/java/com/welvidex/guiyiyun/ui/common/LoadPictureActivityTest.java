/*
 * Checks that LoadPictureActivity, given a picture URL on the test server, shows that picture at
 * its full pixel size. The test passes the URL in the PicUrl extra, waits for the load to end,
 * then downloads the same bytes itself through read. It compares the image bounds decoded from
 * those bytes with the width and height of the bitmap the PhotoView holds.
 */
package com.welvidex.guiyiyun.ui.common;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.welvidex.guiyiyun.AppTest;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadPictureActivityTest extends AppTest {

    @Test
    public void aPictureOpensFullSize() throws Exception {
        // The picture lives on the test server from AppTest, so the activity and read fetch the
        // same file.
        String url = server().getBaseUrl() + "/pic/msg_1.png";
        Intent intent = new Intent(app(), LoadPictureActivity.class).putExtra("PicUrl", url);
        LoadPictureActivity activity = Robolectric.buildActivity(LoadPictureActivity.class, intent).setup().get();
        final PhotoView photo = (PhotoView) activity.findViewById(R.id.imageView);
        final View progress = activity.findViewById(R.id.progressBar);
        // Both conditions are awaited so the checks below never read the view while loading is
        // still under way.
        waitUntil(() -> progress.getVisibility() == View.GONE && photo.getDrawable() != null);
        show("picture", activity);
        shown(photo);

        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeByteArray only fills outWidth and outHeight and
        // builds no bitmap, so its return value is ignored.
        size.inJustDecodeBounds = true;
        byte[] png = read(url);
        BitmapFactory.decodeByteArray(png, 0, png.length, size);
        // The cast expects a BitmapDrawable; any other drawable fails the test with a
        // ClassCastException.
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(size.outWidth, shown.getWidth());
        assertEquals(size.outHeight, shown.getHeight());
    }

    /**
     * Reads the whole response body into memory in chunks of up to 4096 bytes.
     */
    private static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, and with a non-empty buffer it never returns
        // 0, so the loop ends only at end of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
