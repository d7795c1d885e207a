/*
 * A test screen with an upload button. onUploadClick builds the path of temp_photo-1.jpg at the
 * root of external storage and wraps it in a File object. A File object only names the path; it
 * does not create or read the file.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

import java.io.File;

public class TestUploadActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.est_for_upload);
    }
    public void onUploadClick(View view) {
        String path = Environment.getExternalStorageDirectory() + File.separator + "temp_photo-1.jpg";
        new File(path);
    }
}
