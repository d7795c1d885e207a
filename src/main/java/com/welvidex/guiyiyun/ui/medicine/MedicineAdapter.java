/*
 * Backs the expandable drug category list. Groups are the top-level categories, and each loaded
 * group shows one child row holding a two-column grid of its subcategories. Categories are cached
 * in a map keyed by parent id, with key 0 holding the top-level list. A private looper thread
 * fetches missing entries from the app client, stores them, and posts notifyDataSetChanged back
 * through the handler created with the adapter. Expanding a group whose children are not cached
 * queues a fetch for its id, and tapping a grid cell opens the drug list for that subcategory.
 */
package com.welvidex.guiyiyun.ui.medicine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvidex.appclient.AppClient;
import com.welvidex.appclient.app.DrugCategory;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.NoScrollGridView;

import java.util.HashMap;
import java.util.List;

public class MedicineAdapter extends BaseExpandableListAdapter implements
        OnGroupExpandListener, OnItemClickListener {
    private static final String TAG = "MedicineListAdapter";
    private AppClient appClient;

    private Context mContext;
    /**
     * Maps a parent id to its child categories, with key 0 holding the groups. It is written by
     * the loader thread and read on the UI thread, so it is reached through methods synchronized
     * on the adapter.
     */
    private HashMap<Long, List<DrugCategory>> mData;
    private ExpandableListView mListView;
    private LayoutInflater mInflate;
    private NoScrollGridView mGridView;
    /**
     * This handler is created in the constructor, so it posts to the thread that built the
     * adapter, which is the activity's main thread.
     */
    private Handler mMainHandler;
    /**
     * This is null before startThread and after cancelThread. onGroupExpand skips loading while it
     * is null.
     */
    private LoadThread loadThread;
    /**
     * Intent extra keys for the subcategory id, the parent category name and the subcategory name,
     * read by MedicineInfoActivity.
     */
    public static final String DISEASE_ID = "disease_id";
    public static final String DISEASE_NAME_1 = "disease1";
    public static final String DISEASE_NAME_2 = "disease2";

    public MedicineAdapter(Context mContext, ExpandableListView mListView, AppClient appClient) {
        super();
        this.mContext = mContext;
        this.mListView = mListView;
        this.appClient = appClient;
        this.mListView = mListView;
        this.mListView.setOnGroupExpandListener(this);
        mInflate = LayoutInflater.from(mContext);
        mData = new HashMap<Long, List<DrugCategory>>();
        mMainHandler = new Handler();
    }

    public AppClient getAppClient() {
        return appClient;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        //收起的时候不用处理
        if (getChildrenCount(groupPosition) <= 0) {
            if (loadThread != null) {
                loadThread.load(getGroupId(groupPosition));
            }
        }
    }

    @Override
    public synchronized int getGroupCount() {
        // Returns 0 until the top-level list under key 0 has been loaded, which keeps the list
        // empty until then.
        List<DrugCategory> data = mData.get(0L);
        return data != null ? data.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).getId();
    }

    @Override
    public synchronized DrugCategory getGroup(int groupPosition) {
        List<DrugCategory> dataList = mData.get(0L);
        return dataList.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {
        Holder holder = null;

        if (v == null) {
            holder = new Holder();
            v = mInflate.inflate(R.layout.main_medicine_fragment_listitem, null);
            holder.mTitle = (TextView) v.findViewById(R.id.txt_medicine_title);
            holder.mLeftNum = (TextView) v.findViewById(R.id.img_medicine_icon);
            holder.imageRight = (ImageView) v.findViewById(R.id.more);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        DrugCategory getObj = getGroup(groupPosition);
        holder.mTitle.setText(getObj.getName());
        // Shows the 1-based position padded to two digits: position 0 gives "01" and position 11
        // gives "12".
        holder.mLeftNum.setText(String.format("%02d", groupPosition +1));
        if (isExpanded) {
            holder.imageRight.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.ic_isexpanded));
        } else {
            holder.imageRight.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.ic_unexpanded));
        }
        return v;
    }

    @Override
    public synchronized int getChildrenCount(int groupPosition) {
        List<DrugCategory> parentList = mData.get(0L);
        long parentId = parentList.get(groupPosition).getId();
        // A missing entry means the group has not been fetched and counts as no children. Any
        // cached list, even an empty one, counts as one child row.
        List<DrugCategory> dataList = mData.get(parentId);
        // 只有一个，为了显示出空白的gridview
        return dataList != null ? 1 : 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public synchronized DrugCategory getChild(int groupPosition, int childPosition) {
        List<DrugCategory> parentList = mData.get(0L);
        long parentId = parentList.get(groupPosition).getId();
        List<DrugCategory> dataList = mData.get(parentId);

        // childPosition indexes the subcategory list itself, not the single child row. The grid
        // calls this method with its own cell positions.
        return dataList.get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row gets a fresh
        // grid whose adapter is bound to this group.
        convertView = mInflate.inflate(R.layout.medicine_list_child_item, null);

        mGridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
        MedicineGridViewAdapter adapter = new MedicineGridViewAdapter(groupPosition);        //将分组位置传到二级gridview的adapter

        mGridView.setAdapter(adapter);

        mGridView.setOnItemClickListener(this);        //点击事件要与gridview的数据传递关联

        mGridView.setTag(Integer.valueOf(groupPosition));    //将groupPosition与gridview关联

        return convertView;
    }

    /**
     * Synchronized on the adapter like the list callbacks, so the loader thread's map reads and
     * writes do not interleave with UI reads.
     */
    private synchronized List<DrugCategory> getDrugCategoryList(long id) {
        return mData.get(id);
    }

    private synchronized void putDrugCategoryList(long id, List<DrugCategory> list) {
        mData.put(id, list);
    }

    public void startThread() {
        // A second call does nothing while a loader already exists.
        if (loadThread == null) {
            loadThread = new LoadThread();
            loadThread.startThread();
        }
    }

    public void cancelThread() {
        // Clearing the field makes later expand events skip loading instead of posting to a looper
        // that has quit.
        if (loadThread != null) {
            loadThread.stopThread();
            loadThread = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//打开所选子分类的药品列表
        Intent intent = new Intent(mContext, MedicineInfoActivity.class);
        // The grid's tag, set in getChildView, tells which group the tapped cell belongs to.
        // position is the cell's index in that group's subcategory list.
        int groupPosition = (Integer) parent.getTag();
        long childId = getChildId(groupPosition, position);
        DrugCategory dcParent = getGroup(groupPosition);
        DrugCategory dcChild = getChild(groupPosition, position);

        String drugType1 = dcParent.getName();
        String drugType2 = dcChild.getName();

        // The subcategory id, the parent name and the subcategory name go to the drug list screen,
        // which builds its title from the two names.
        intent.putExtra(DISEASE_ID, childId);
        intent.putExtra(DISEASE_NAME_1, drugType1);
        intent.putExtra(DISEASE_NAME_2, drugType2);
        mContext.startActivity(intent);
    }

    class MedicineGridViewAdapter extends BaseAdapter { //gridView数据

        /**
         * Group position whose subcategories this grid shows.
         */
        private int mPosition;

        public MedicineGridViewAdapter(int position) {
            this.mPosition = position;
        }

        @Override
        public int getCount() {
            // id只能是Long，取个长整形的id
            List<DrugCategory> parentList = getDrugCategoryList(0L);
            // This reads the same cached list the outer adapter uses. The list is already loaded
            // here, because a child row only exists once that entry is cached.
            long parentId = parentList.get(mPosition).getId();
            List<DrugCategory> dataList = getDrugCategoryList(parentId);

            //数量为奇数时补一个空项凑满两列
            if (dataList.size() % 2 == 1) {
                // The padding is written into the cached list itself, so the blank entry stays in
                // mData and the size becomes even. For example, 5 subcategories become 6, and
                // later calls add nothing.
                dataList.add(new DrugCategory());
            }
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return getChild(mPosition, position).getId();
        }

        @Override
        public synchronized DrugCategory getItem(int position) {
            List<DrugCategory> parentList = getDrugCategoryList(0L);
            long parentId = parentList.get(mPosition).getId();
            List<DrugCategory> groupList = getDrugCategoryList(parentId);

            return groupList.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            DrugCategory dc = getChild(mPosition, position);
            // Cells whose category name is null are disabled and ignore taps.
            return dc.getName() != null ? super.isEnabled(position) : false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh cell is inflated for each position; convertView is not reused.
            convertView = mInflate.inflate(R.layout.medicine_grid_view_layou, null);

            TextView diseaseName = (TextView) convertView.findViewById(R.id.txt_disease);

            DrugCategory getObj = getChild(mPosition, position);

            diseaseName.setText(getObj.getName());

            return convertView;
        }

    }

    class LoadThread extends Thread implements Handler.Callback {
        /**
         * Set by run on the loader thread and read on the UI thread in load and stopThread, which
         * is why it is volatile.
         */
        private volatile Handler threadHandler;
        private volatile boolean stoped = false;

        public void startThread() {
            super.start();
        }

        public void stopThread() {
            // Setting the flag before reading the handler pairs with run, which sets the handler
            // before checking the flag. Either this call sees the handler and quits its looper, or
            // run sees the flag and returns before looping.
            this.stoped = true;
            Handler handler = threadHandler;
            if (handler != null) {
                handler.getLooper().quit();
            }
            super.interrupt();
        }

        public void load(Long parentId) {
            // A request made before run has created the handler is logged and dropped, not queued.
            if (threadHandler != null) {
                Log.e(TAG, "load true:" + parentId);

                // The message carries the parent id as obj, which handleMessage casts back to a
                // Long.
                threadHandler.obtainMessage(0, parentId).sendToTarget();
            } else {
                Log.e(TAG, "load false:" + parentId);
            }
        }

        @Override
        public void run() {
            // Prepares a looper on this thread so the handler below delivers fetch requests here
            // one at a time, in the order they were sent.
            Looper.prepare();
            threadHandler = new Handler(this);
            if (stoped) {
                return;
            }
            // The first request is always the top-level list under key 0.
            load(0L);
            Looper.loop();
        }

        @Override
        public boolean handleMessage(Message msg) {
            long id = (Long) msg.obj;
            Log.e(TAG, "handleMessage :" + id);

            // An id that is already cached is skipped, so duplicate requests for the same group do
            // not fetch again.
            List<DrugCategory> drugCategoryList = getDrugCategoryList(id);
            if (drugCategoryList == null) {
                try {
                    drugCategoryList = getAppClient().getDrugCategory(id);
                } catch (final Exception e) {
                    // A fetch failure is shown as a toast on the main thread and nothing is
                    // cached, which leaves that id open to be fetched again.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                    return true;
                }
                putDrugCategoryList(id, drugCategoryList);
                // After stopThread the result is still cached, but no change is posted to the
                // list.
                if (!stoped) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            return true;
        }
    }

    /**
     * Holds a group row's views in the row's tag, so recycled rows skip findViewById.
     */
    private class Holder {
        public TextView mTitle;
        public TextView mLeftNum;
        public ImageView imageRight;
    }
}
