/*
 * Shows the user's drug orders in a pull-to-refresh list, loaded from the server ten rows per
 * page. One AsyncTask at a time, held in asyncTask, does every load. Its type argument selects a
 * full reload with the loading view (0), a next-page append from the footer (1), or a header
 * refresh that replaces the rows (2). Loads start from activity creation, resume, becoming
 * visible, the refresh button, an OK result from a started screen, and the static hasNewOrder
 * flag. A SoundPool notification sound is loaded once, and playMusic plays it only after its
 * sample has finished loading.
 */
package com.welvidex.guiyiyun.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidex.appclient.app.DrugOrderAbstract;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseFragment;
import com.welvidex.guiyiyun.ui.common.NoTouchListView;
import com.welvidex.guiyiyun.ui.common.PullToRefreshView;
import com.welvidex.guiyiyun.ui.mycenter.OrderAdapter;
import com.welvidex.guiyiyun.ui.order.OrderDetail_0_Activity;
import com.welvidex.guiyiyun.ui.order.OrderDetail_1_Activity;
import com.welvidex.widget.LoadView;

import java.util.List;

public class OrderFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener {
    private static final String TAG = "OrderFragment";
    private NoTouchListView listView;
    private TextView txtTitleName, txtNoData;
    private OrderAdapter adapter;
    private ImageView btnImg;
    /**
     * The load in flight, or null when idle. Each starter checks it so loads never overlap, and
     * onPostExecute clears it.
     */
    private AsyncTask asyncTask = null;
    private Button btnReturn;
    private LoadView loadView;
    /**
     * Set when a page returns fewer than ROW_COUNT rows; footer pulls then stop fetching until a
     * type 0 or 2 load resets it.
     */
    private boolean loadOver = false;
    private PullToRefreshView pullToRefreshView;
    private static final int ROW_COUNT = 10;
    /**
     * Static, so code outside this instance can request a reload; refreshOrderData consumes it.
     */
    public static boolean hasNewOrder = false;
    private SoundPool soundPool;
    /**
     * Sample id returned by SoundPool.load, matched in the load-complete callback.
     */
    private int music;
    /**
     * Becomes true only when the load callback reports the sample held in music.
     */
    private boolean isComplete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_order_fragment, container, false);
        btnImg = (ImageView) rootView.findViewById(R.id.btn_image);
        txtTitleName = (TextView) rootView.findViewById(R.id.txtTitleName);
        txtNoData = (TextView) rootView.findViewById(R.id.txtNoData);
        btnReturn = (Button) rootView.findViewById(R.id.btnReturn);
        listView = (NoTouchListView) rootView.findViewById(R.id.order_listview);
        loadView = (LoadView) rootView.findViewById(R.id.loadView);
        loadView.setVisibility(View.GONE);
        pullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.order_list_refresh);

        txtTitleName.setVisibility(View.VISIBLE);
        txtTitleName.setText("我的订单");
        btnImg.setVisibility(View.VISIBLE);
        btnReturn.setVisibility(View.GONE);
        btnImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.fresh));
        btnImg.setOnClickListener(this);

        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, after the views exist, because it takes the list view.
        // initData must run after this line since it reads adapter.getCount().
        adapter = new OrderAdapter(getParentActivity(), listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadMusic();
        initData();
    }

    //加载药品订单信息
    private AsyncTask searchdrugOrderAbstractSync(final int type) {
        AsyncTask<Void, Integer, List<DrugOrderAbstract>> asyncTask = new AsyncTask<Void, Integer, List<DrugOrderAbstract>>() {
            Exception e = null;
            int page = 0;

            @Override
            protected void onPreExecute() {
                if (type == 0) {
                    loadView.startLoad();
                }
                if (type == 1) {
                    // Pages are zero-based, e.g. 20 rows already loaded give 20 / 10 = page 2, the
                    // third page. Types 0 and 2 keep page 0.
                    page = adapter.getCount() / ROW_COUNT;
                }
            }

            @Override
            protected List<DrugOrderAbstract> doInBackground(Void... voids) {
                List<DrugOrderAbstract> orderAbstractList = null;
                try {
                    orderAbstractList = getAppClient().searchdrugOrderAbstract(ROW_COUNT, page);
                } catch (Exception ex) {
                    // The exception is kept for onPostExecute, which runs on the UI thread and
                    // shows it in the load view.
                    this.e = ex;
                }
                return orderAbstractList;
            }

            @Override
            protected void onPostExecute(List<DrugOrderAbstract> drugOrderAbstractList) {
                // Clearing the field first lets a new load start as soon as this one ends,
                // including after an error.
                OrderFragment.this.asyncTask = null;
                if (e != null) {
                    loadView.setError(e.getMessage());
                    if (type == 1) {
                        pullToRefreshView.onFooterRefreshComplete();
                    } else {
                        pullToRefreshView.onHeaderRefreshComplete();
                    }
                } else {
                    loadView.completeLoad();
                    if (type == 0) {
                        if (drugOrderAbstractList.size() == 0) {
                            txtNoData.setVisibility(View.VISIBLE);
                        } else {
                            txtNoData.setVisibility(View.GONE);
                        }
                    }
                    // Types 2 and 0 replace the rows and allow paging again; type 1 only appends.
                    if (type == 2) {
                        adapter.clearData();
                        loadOver = false;
                    }
                    if (type == 0) {
                        adapter.clearData();
                        loadOver = false;
                    }
                    adapter.addData(drugOrderAbstractList);
                    if (type == 1) {
                        pullToRefreshView.onFooterRefreshComplete();
                    } else if (type == 2) {
                        pullToRefreshView.onHeaderRefreshComplete();
                    }
                    // This check runs after the reset above, so a reload returning, say, 7 rows
                    // still ends paging.
                    if (drugOrderAbstractList.size() < ROW_COUNT) {
                        loadOver = true;
                    }
                }
            }
        };
        asyncTask.execute();
        return asyncTask;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData may start a load first when the list is empty; refreshOrderData then finds
        // asyncTask set and only clears the flag.
        initData();
        refreshOrderData();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Runs refreshOrderData before initData, the reverse of the order in onResume.
            refreshOrderData();
            initData();
        }
    }

    private void refreshOrderData() {
        // The flag is cleared even when a load is already running, in which case no further load
        // starts for it.
        if (hasNewOrder) {
            //刷新数据
            if (asyncTask == null) {
                asyncTask = searchdrugOrderAbstractSync(0);
            }
            hasNewOrder = false;
        }
    }

    public void playMusic() {
        if (soundPool != null && isComplete) {
            // Plays once at full volume on both channels, with priority 0, no loop and normal
            // rate.
            soundPool.play(music, 1, 1, 0, 0, 1);
        }
    }

    private void loadMusic() {
        if (soundPool == null) {
            // Allows up to 10 streams at once on the system audio stream.
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
            music = soundPool.load(getParentActivity(), R.raw.notification, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (sampleId == music) {
                        isComplete = true;
                    }
                }
            });
        }
    }

    private void stopMusic() {
        if (soundPool != null) {
            soundPool.stop(music);
            // Releasing the pool and setting it to null lets loadMusic build a new one if called
            // again.
            soundPool.release();
            soundPool = null;
        }
    }

    private void soundsPlay() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MediaPlayer mp = MediaPlayer.create(getParentActivity(), R.raw.music_6);
                mp.start();
                return null;
            }
        }.execute();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        if (asyncTask == null) {
            asyncTask = searchdrugOrderAbstractSync(2);
        } else {
            // A load is already running, so the header indicator is closed instead of waiting for
            // a second load.
            pullToRefreshView.onHeaderRefreshComplete();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Paging has ended, so the footer closes with a toast instead of fetching.
        if (loadOver) {
            getParentActivity().toastLongInfo("没有数据了");
            pullToRefreshView.onFooterRefreshComplete();
            return;
        }
        if (asyncTask == null) {
            asyncTask = searchdrugOrderAbstractSync(1);
        } else {
            pullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_image) {
            // The refresh button needs a login; without one it only shows the message in the load
            // view.
            if (!isLogin()) {
                loadView.setError("您还没有登录，请登录使用...");
                return;
            }
            if (asyncTask == null) {
                asyncTask = searchdrugOrderAbstractSync(0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Any RESULT_OK, such as from an order detail screen opened with request code 0,
            // reloads the first page.
            if (asyncTask == null) {
                asyncTask = searchdrugOrderAbstractSync(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps onPostExecute from touching the views of a destroyed fragment. The
        // SoundPool is released and the load view is reset before the superclass call.
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        stopMusic();
        loadView.completeLoad();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id and status come from the list's adapter at the clicked position. The status
        // decides, through OrderAdapter.checkCancelable, the is_cancelable extra passed to the
        // detail screen.
        long orderId = parent.getAdapter().getItemId(position);
        int status = ((DrugOrderAbstract) parent.getAdapter().getItem(position)).getStatus();
        boolean isCancelable = adapter.checkCancelable(status);
        Intent intent = new Intent();
        intent.putExtra("order_id", orderId);
        intent.putExtra("is_cancelable", isCancelable);
        // Pay method 2 opens OrderDetail_1_Activity; every other value opens
        // OrderDetail_0_Activity.
        if (((DrugOrderAbstract) parent.getAdapter().getItem(position)).getPayMethod() == 2) {
            intent.setClass(getParentActivity(), OrderDetail_1_Activity.class);
        } else {
            intent.setClass(getParentActivity(), OrderDetail_0_Activity.class);
        }
        startActivityForResult(intent, 0);
    }

    /**
     * Loads only when the user is logged in and the list is empty, so returning to a filled list
     * keeps its rows; a running load is never duplicated.
     */
    public void initData() {
        if (!isLogin()) {
            loadView.setError("您还没有登录，请登录使用...");
            return;
        }
        if (adapter.getCount() == 0) {
            if (asyncTask == null) {
                asyncTask = searchdrugOrderAbstractSync(0);
            }
        }
    }


    /**
     * The cast requires MainActivity as host and throws ClassCastException otherwise.
     */
    private MainActivity getParentActivity()  {
        return (MainActivity) getActivity();
    }
}
