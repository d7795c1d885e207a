/*
 * Shows the device's photos in a grid led by a camera tile, and finishes with a "data" string
 * array of chosen file paths. The adapter supplies MediaStore ids and selection state, and reports
 * each count change back to this activity to relabel the send button. A grid tap either launches
 * the camera or opens PhotoPreviewActivity. Results come back through onActivityResult under
 * request codes 555 (preview), 666 (camera capture) and 777 (preview of the captured photo). Id 0
 * marks the camera photo throughout, so returnData maps it to cameraOutUri's path instead of a
 * MediaStore lookup.
 */
package com.welvidex.guiyiyun.ui.album;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.welvidex.guiyiyun.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;

/**
 * 相册
 */
public class PhotoAlbumActivity extends Activity
        implements AdapterView.OnItemClickListener, PhotoAlbumAdapter.OnSelectedChangeListener {
    private static final String TAG = PhotoAlbumActivity.class.getSimpleName();

    private GridView gridView;
    private Button btnSend;
    /**
     * File URI the camera writes the captured photo to. It is set just before the camera starts
     * and read again by openCameraPreview and returnData, so it is kept across recreation through
     * the instance state.
     */
    private Uri cameraOutUri;

    private PhotoAlbumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring here lets a camera result that arrives after the activity was recreated still
        // find its output file.
        if (savedInstanceState != null)
            cameraOutUri = savedInstanceState.getParcelable("cameraOutUri");

        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.hide();

        setContentView(R.layout.album_photo_album_activity);
        gridView = (GridView) findViewById(R.id.gridView);
        btnSend = (Button) findViewById(R.id.btnSend);

        adapter = new PhotoAlbumAdapter(this, gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        adapter.setOnSelectedChangeListener(this);
        // The adapter is the loader callback, so its item list stays empty until the MediaStore
        // query finishes.
        getLoaderManager().initLoader(0, null, adapter);

        // The count starts at 0 and later changes arrive through onSelectedChanged; with a limit
        // of 9 the label reads "发送(0/9)".
        btnSend.setText(String
                .format("发送(%d/%d)", 0, AlbumConfig.getLimit()));

    }

    @Override
    protected void onDestroy() {
        // Tasks are cancelled before the cache is emptied: a cancelled AsyncTask never runs
        // onPostExecute, so none can put a bitmap back after recycle().
        adapter.cancelAllTasks();
        adapter.recycle();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onSelectedChanged(int selectedCount) {
        btnSend.setText(String.format("发送(%d/%d)", selectedCount, AlbumConfig.getLimit()));
    }

    /**
     * Unboxes in iteration order, so for a HashSet the order is whatever the set yields.
     */
    private long[] getIdArray(Collection<Long> items) {
        long[] ret = new long[items.size()];
        int i = 0;
        for (Long item : items)
            ret[i++] = item;
        return ret;
    }

    private Uri createCameraOutUri(){
        Calendar calendat = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = sdf.format(calendat.getTime());

        File dir = new File(Environment.getExternalStorageDirectory(),
                "gophar/camera");
        dir.mkdirs();

        File file = new File(dir, String.format("gophar-%s.jpg", dateStr));
        return Uri.fromFile(file);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the camera tile, because the adapter's item list starts with id 0. Other
        // positions are shifted by one to index getItems(), which drops that entry; grid position
        // 3 previews index 2.
        if (position == 0) {
            try {
                // 跳转到拍照界面
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {// 检验是否插入SD卡
                     /* 1.创建拍照存储的图片文件 */
                    cameraOutUri = createCameraOutUri();

                    /* 2.设置, 并跳转到摄像头 */
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the full image goes to this file, so the result handler
                    // uses cameraOutUri rather than the returned intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutUri);
                    startActivityForResult(intent, 666);
                } else {
                    Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Covers any failure while creating the file or starting the capture activity, for
                // example when no app handles the intent.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "无法启动相机",
                        Toast.LENGTH_LONG).show();
            }
        }
        else{
            openPreview(true, position - 1);
        }
    }

    /**
     * With isAll the preview pages over every photo; otherwise it shows only the selected ones, in
     * grid order. The full selection is always passed so the preview can show check marks.
     */
    private void openPreview(boolean isAll, int position){
        Intent intent = new Intent();
        intent.setClass(PhotoAlbumActivity.this, PhotoPreviewActivity.class);
        if(isAll)
            intent.putExtra("items", getIdArray(adapter.getItems()));
        else
            intent.putExtra("items", getIdArray(adapter.getSelectedListItems()));
        intent.putExtra("selectedItems", getIdArray(adapter.getSelectedItems()));
        intent.putExtra("position", position);
        startActivityForResult(intent, 555);
    }

    private void openCameraPreview(){
        Intent intent = new Intent();
        intent.setClass(PhotoAlbumActivity.this, PhotoPreviewActivity.class);
        // The photo has no MediaStore id here, so the id-0 placeholder is used and the file path
        // is passed directly.
        intent.putExtra("items", new long[]{0});
        intent.putExtra("selectedItems", new long[]{0});
        intent.putExtra("position", 0);
        intent.putExtra("itemPath", cameraOutUri.getPath());
        startActivityForResult(intent, 777);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result ends the album with the preview's selection; any other result copies that
        // selection back into the grid.
        if(555 == requestCode){
            long[] ids = null;
            if(data != null)
                ids = data.getLongArrayExtra("selectedItems");
            if(ids != null){
                if(resultCode == RESULT_OK){
                    returnData(ids);
                }
                else{
                    adapter.setSelectedItems(ids);
                }
            }
        }
        else if(666 == requestCode){
            // Any result except a cancel opens the preview. The media scanner is asked to index
            // the new file; its completion callback does nothing.
            if(resultCode != RESULT_CANCELED){
                openCameraPreview();
                MediaScannerConnection.scanFile(this,
                        new String[] { cameraOutUri.getPath() }, new String[]{"image/*"},
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            }
        }
        else if(777 == requestCode){
            long[] ids = null;
            if(data != null)
                ids = data.getLongArrayExtra("selectedItems");
            if(ids != null && resultCode == RESULT_OK){
                returnData(ids);
            }
        }
    }

    /**
     * Each id 0 becomes the camera file's path and every other id is resolved through PhotoUtils.
     * The paths keep the order of ids.
     */
    private void returnData(long[] ids){
        String[] paths = new String[ids.length];
        for(int i = 0; i < ids.length; ++i){
            if(ids[i] == 0)
                paths[i] = cameraOutUri.getPath();
            else
                paths[i] = PhotoUtils.getPhotoPath(this, ids[i]);
        }
        Intent intent = new Intent();
        intent.putExtra("data", paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void btnPreviewClick(View view){
        // Both preview and send need at least one selected photo.
        if(adapter.getSelectedItems().size() > 0)
            openPreview(false, 0);
        else
            Toast.makeText(getApplicationContext(), "请选择图片", Toast.LENGTH_SHORT).show();
    }
    public void btnSendClick(View view){
        if(adapter.getSelectedItems().size() > 0)
            returnData(getIdArray(adapter.getSelectedItems()));
        else
            Toast.makeText(getApplicationContext(), "请选择图片", Toast.LENGTH_SHORT).show();

    }

    public void btnReturnClick(View view){
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("cameraOutUri", cameraOutUri);
        super.onSaveInstanceState(outState);
    }
}
