/*
 * Shows a list of photo ids one page at a time in a FlowView and lets the user tick pages into a
 * selection set, which is handed back to the caller as the activity result. onCreate reads the
 * ids, the preselected ids and an optional path from the Intent and builds a PhotoPreviewAdapter.
 * The adapter is attached only on the first window focus, at the start position from the Intent.
 * Each page switch updates the title counter and syncs the checkbox with the set, and each
 * checkbox change updates the set and the send counter. Every exit writes the selection back
 * through setResult, with RESULT_OK only from the send button.
 */
package com.welvidex.guiyiyun.ui.album;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidex.guiyiyun.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 相片预览窗口
 */
public class PhotoPreviewActivity extends Activity implements FlowView.ViewSwitchListener,CompoundButton.OnCheckedChangeListener {
    /**
     * Intent extra keys shared with the caller. KEY_ITEMS and KEY_SELECTEDITEMS carry long arrays
     * of photo ids, KEY_ITEM_PATH the path the adapter uses for id 0, and KEY_POSITION the start
     * page. KEY_SELECTEDITEMS is also the key of the returned array.
     */
    final static public String KEY_ITEMS = "items";
    final static public String KEY_SELECTEDITEMS = "selectedItems";
    final static public String KEY_ITEM_PATH = "itemPath";
    final static public String KEY_POSITION = "position";
    private static final String TAG = "PhotoPreviewActivity";
    private CheckBox btnSelect;
    private TextView txtTitleName;
    private View viewTool;
    private Button btnSend;
    private FlowView flowView;
    private PhotoPreviewAdapter adapter;
    /**
     * Ids the user has ticked. Being a set, an id is counted once however often it is checked.
     */
    private Set<Long> selectedItems;
    private int maxSelectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is laid out over the whole screen, including the status bar area, which is
        // why titleSpace below is given the status bar height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.hide();
        setContentView(R.layout.album_photo_preview_activity);
        btnSelect = (CheckBox) findViewById(R.id.btnSelect);
        txtTitleName = (TextView) findViewById(R.id.txtTitleName);
        viewTool = findViewById(R.id.viewTool);
        btnSend = (Button) findViewById(R.id.btnSend);
        flowView = (FlowView) findViewById(R.id.flowView);
        flowView.setOnViewSwitchListener(this);
        btnSelect.setOnCheckedChangeListener(this);

        List<Long> items = new ArrayList<Long>();
        selectedItems = new HashSet<Long>();
        // Both id arrays are required extras, because getLongArrayExtra returns null for a missing
        // key and iterating null throws.
        for (long id : getIntent().getLongArrayExtra(KEY_ITEMS)) {
            items.add(id);
        }
        // The cap is the smaller of the album's limit and the number of items. With the default
        // limit 9: with 4 items the limit is 4, and with 20 it is 9.
        maxSelectedCount = Math.min(AlbumConfig.getLimit(), getIntent().getLongArrayExtra(KEY_ITEMS).length);
        for (long id : getIntent().getLongArrayExtra(KEY_SELECTEDITEMS)) {
            selectedItems.add(id);
        }
        if (items == null) {
            Log.e(TAG, "items is null");
            throw new IllegalArgumentException("items is null");
        }
        if (selectedItems == null) {
            Log.e(TAG, "selectedItems is null");
            throw new IllegalArgumentException("selectedItems is null");
        }
        adapter = new PhotoPreviewAdapter(this, items);
        String path = getIntent().getStringExtra(KEY_ITEM_PATH);
        adapter.setItemPath(path);
        // The counter starts at the number of preselected ids passed in.
        btnSend.setText(String.format("发送(%d/%d)", selectedItems.size(), maxSelectedCount));
        // Pushes the title bar down by the status bar height so it is not drawn under the status
        // bar.
        Space titleSpace = (Space) findViewById(R.id.titleSpace);
        titleSpace.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight()));

    }

    @Override
    protected void onDestroy() {
        // The loader is stopped first so it posts no further results. recycle then removes every
        // cached bitmap, and the cache's entryRemoved recycles each one.
        adapter.cancelThread();
        //强制回收内存
        adapter.recycle();
        System.gc();
        super.onDestroy();
    }

    //获取状态栏高度
    private int getStatusBarHeight() {
        int sbar = 0;
        try {
            // Looks up the platform's internal dimen resource id by reflection. If any step fails
            // or yields zero, the method falls back to 38 pixels.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(sbar<=0){
            sbar=38; //默认值
        }
        return sbar;
    }

    /**
     * 窗口获取焦点后设置适配器
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, but the null check means the adapter is attached only once.
        // Later focus changes leave the current page alone.
        if (flowView.getAdapter() == null) {
            int position = getIntent().getIntExtra(KEY_POSITION, 0);
            flowView.setAdapter(adapter, position);
        }
    }

    /**
     * Copies the set into an array in the set's iteration order. A HashSet gives no fixed order,
     * so callers should not rely on the order of ids.
     */
    private long[] getIdArray(Collection<Long> items) {
        long[] ret = new long[items.size()];
        int i = 0;
        for (Long item : items) {
            ret[i] = item;
            i++;
        }
        return ret;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Acts on the id of the page now shown.
        long id = adapter.getItemId(flowView.getSelectedItemPosition());
        if (isChecked) {
            if (!selectedItems.contains(id)) {
                if (selectedItems.size() < maxSelectedCount) {
                    selectedItems.add(id);
                } else {
                    // When the set is full, the box is unchecked again. This re-enters this method
                    // with isChecked false and removes an id that is not in the set, so nothing
                    // changes apart from the counter being redrawn.
                    buttonView.setChecked(false);
                    Toast.makeText(this, String.format("最多选择%d张图片", maxSelectedCount), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            selectedItems.remove(id);
        }
        // With 3 ticked and a cap of 9, this shows 发送(3/9).
        btnSend.setText(String.format("发送(%d/%d)", selectedItems.size(),maxSelectedCount));
    }

    @Override
    public void onSwitched(View view, int position) {
        // Positions are zero-based. Page 0 of 5 shows 浏览(1/5).
        txtTitleName.setText(String.format("浏览(%d/%d)", position + 1, adapter.getCount()));
        if (selectedItems.contains(adapter.getItemId(position))) {
            btnSelect.setChecked(true);
        } else {
            btnSelect.setChecked(false);
        }
    }

    /**
     * The result always carries the current selection, even when it is cancelled.
     */
    private void setReturnData(boolean ok) {
        Intent intent = new Intent();
        intent.putExtra(KEY_SELECTEDITEMS, getIdArray(selectedItems));
        setResult(ok ? RESULT_OK : RESULT_CANCELED, intent);
    }

    public void btnSendClick(View view) {
        // At least one photo must be selected. Otherwise a toast is shown and the activity stays
        // open.
        if (selectedItems.size() > 0) {
            setReturnData(true);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "请选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    public void btnReturnClick(View view) {
        setReturnData(false);
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only records a cancelled result. The default back handling, reached through super, still
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setReturnData(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Going full screen also hides the toolbar, and leaving full screen shows it again.
     */
    private void fullScreen(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            viewTool.setVisibility(View.GONE);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            viewTool.setVisibility(View.VISIBLE);
        }
    }

    private boolean isFull = false;
    public void flowViewClick(View v) {
        // Each tap flips isFull and applies it, so taps alternate between full screen and normal.
        fullScreen(isFull = !isFull);
    }

}
