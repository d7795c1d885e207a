/*
 * Lets the user add and delete the pictures of one case, passed in as a CaseDetail under the
 * "case_detail" extra; without one the screen closes at once. The grid's add cell opens
 * PhotoAlbumActivity so that up to six pictures are held in all. The chosen paths go to
 * PicUploadThread, which starts one PicUploadTask at a time through the main thread. tryUpload
 * starts a single upload, and confirmDelete asks before handing its arguments to the dialog's
 * confirm listener. uploadTask, running, pending and progress are shared between the main thread
 * and the upload thread.
 */
package com.welvidex.guiyiyun.ui.health;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welvidex.data.model.CaseDetail;
import com.welvidex.appclient.app.ServerAddress;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.album.AlbumConfig;
import com.welvidex.guiyiyun.ui.album.PhotoAlbumActivity;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.CommonDialog;
import com.welvidex.guiyiyun.ui.common.CommonDialogBuilder;
import com.welvidex.guiyiyun.ui.common.TitleView;
import com.welvidex.widget.ProgressDialog.MyProgress;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 图片处理界面
 */
public class PicEditActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    GridView gridView;
    PicGridAdapter adapter;
    private TitleView titleBar;
    //图片路径集合
    private List photoPaths;
    CaseDetail caseDetail;
    int photoCount;
    /**
     * The one running upload task, or null. Each place that starts an upload checks it first, so
     * only one runs at a time.
     */
    AsyncTask uploadTask;
    CommonDialog dialog;
    MyProgress progress;
    /**
     * Created in onCreate on the main thread. The upload thread posts through it, so uploads start
     * on the main thread and the progress dialog closes there.
     */
    Handler handler;
    //记录和服务器通信的连接
    ServerAddress connection;

    /**
     * Cleared in onDestroy so the upload thread starts no further uploads.
     */
    boolean running = true;
    //记录上传的状态
    boolean pending = false;


    /**
     * Starts a PicUploadTask at once and returns it; callers store it in uploadTask.
     */
    private AsyncTask upload(final String url, final String filePath, final long caseId, int callType) {
        return new PicUploadTask(this, url, filePath, caseId, callType).execute();
    }

    private void showProgress() {
        progress = new MyProgress(this, new PicProgressCallback(this));
        progress.showDialog("请稍候");
    }

    /**
     * Splits a picture url at its "group" segment. For "img/group1/M00/ab.jpg", l becomes "group1"
     * and the result is {"group1", "M00/ab.jpg"}. A url with no "group" makes indexOf return -1,
     * and substring then throws.
     */
    final String[] splitGroupPath(String url) {
        String l = url.substring(url.indexOf("group"));
        l = l.split("/")[0];
        url = url.substring(url.indexOf(l + "/"));
        return new String[]{l, url.substring(l.length() + 1)};
    }

    /**
     * Does nothing while another upload is held. When getServerAddress(6) returns null it only
     * shows a toast and starts nothing.
     */
    final void tryUpload(String url, String filePath, long caseId, int callType) {
        // 同一时间只执行一个任务
        if (uploadTask == null) {
            connection = getServerManager().getServerAddress(6);
            if (connection == null) {
                toastShortInfo("连接中...");
                return;
            }
            showProgress();
            uploadTask = upload(url, filePath, caseId, callType);
        }
    }

    /**
     * The confirm listener receives the same four arguments that tryUpload takes, and the dialog
     * is kept in the dialog field.
     */
    final void confirmDelete(final String url, final String filePath, final long caseId, final int callType) {
        CommonDialogBuilder builder = new CommonDialogBuilder(this);
        builder.setMessage("确认删除这张图片?");
        builder.setMessageGravity(Gravity.CENTER);
        builder.setPositiveButton("确定", new DeletePicConfirmListener(this, url, filePath, caseId, callType));
        builder.setNegativeButton("取消",new DeletePicCancelListener(this));
        dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code of the album launch in onItemClick. The thread posts its first
        // upload to this main thread, so that upload starts only after this method, and
        // showProgress in it, have returned.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            //相册返回的图片路径
            photoPaths = Arrays.asList(data.getStringArrayExtra("data"));
            //上传照片
            new PicUploadThread(this, photoPaths).start();
            showProgress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_pic_edit_activity);
        caseDetail = (CaseDetail) getIntent().getSerializableExtra("case_detail");
        if (caseDetail == null) {
            finish();
            return;
        }
        handler = new Handler();
        titleBar = (TitleView) findViewById(R.id.title_bar);
        titleBar.showLeftImageTitle("图片上传", new UploadClickListener(this));
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        adapter = new PicGridAdapter(this);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Setting running to false makes the upload thread's next posted step start nothing, which
        // ends its loop.
        super.onDestroy();
        running = false;
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
        // Only the cell just past the last picture reacts. With 4 pictures that is position 4, and
        // at most 2 more can be chosen.
        if (pos == caseDetail.getPicList().size()) {//点击了添加图片
            connection = getServerManager().getServerAddress(6);
            if (connection == null) {
                toastShortInfo("连接中...");
                return;
            }
            //最多传6张
            if (caseDetail.getPicList().size() < 6) {
                // maxSelectCount is a static shared setting; onResume puts it back to 9 whenever
                // this screen shows again.
                AlbumConfig.maxSelectCount = 6 - caseDetail.getPicList().size();

                Intent intent = new Intent(this, PhotoAlbumActivity.class);
                startActivityForResult(intent, 11);
            } else {
                toastShortInfo("最多只能上传6张图片");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置选择图片的最大张数
        AlbumConfig.maxSelectCount = 9;
    }

    /**
     * Uploads the photos picked in the album one after another: each upload is started on the main
     * thread and waited for here, so only one runs at a time. The progress shown for the batch
     * goes when the last one is done, or when it is cancelled (pending cleared) or the screen is
     * gone.
     */
    static class PicUploadThread extends Thread {
        private final PicEditActivity activity;
        private final List<String> paths;

        PicUploadThread(PicEditActivity activity, List<String> paths) {
            this.activity = activity;
            this.paths = paths;
            // pending is set here, before start, so the first posted step already sees it.
            activity.pending = true;
        }

        @Override
        public void run() {
            for (final String path : paths) {
                // The one-element array lets the posted Runnable hand the started task back to
                // this thread, and the latch makes this thread wait until that Runnable has run.
                final AsyncTask[] started = new AsyncTask[1];
                final CountDownLatch posted = new CountDownLatch(1);
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starts nothing if the screen is gone, the batch was cancelled or another
                        // upload holds uploadTask. started[0] then stays null and the loop stops.
                        if (activity.running && activity.pending && activity.uploadTask == null) {
                            activity.uploadTask = activity.upload(null, path, activity.caseDetail.getId(), PicUploadTask.UPLOAD);
                            started[0] = activity.uploadTask;
                        }
                        posted.countDown();
                    }
                });
                try {
                    posted.await();
                    if (started[0] == null) {
                        break;
                    }
                    // get() blocks this background thread until the upload finishes. A
                    // cancellation or failure throws, which ends the loop.
                    started[0].get();
                } catch (Exception e) {
                    break;
                }
            }
            // Posted after the loop however it ended. The dialog is dismissed only when no upload
            // is held at that moment.
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.pending = false;
                    if (activity.uploadTask == null && activity.progress != null) {
                        activity.progress.dismiss();
                    }
                }
            });
        }
    }
}
