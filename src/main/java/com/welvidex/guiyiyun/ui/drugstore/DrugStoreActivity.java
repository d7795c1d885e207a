/*
 * Shows pharmacies near the user on a Baidu map and plans walking, transit or driving routes to
 * one of them, switching between a map view and a route view. Location and heading callbacks from
 * the base class update flags and post Messages to a main-thread Handler, which applies the
 * location layer mode, camera moves and location data. Nearby results come from two sources: a
 * Baidu POI keyword search drawn as numbered green markers, and the app's own store list, fetched
 * in an AsyncTask and drawn as numbered blue markers. Tapping a marker fills the bottom panel and
 * sets destStoreInfo, which route planning and the detail screen then use. When started with a
 * StoreInfo extra, the screen shows only that store and does not search.
 */
package com.welvidex.guiyiyun.ui.drugstore;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.welvidex.appclient.store.StoreInfo;
import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.common.BaiduMapActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 寻找药店界面
 */
public class DrugStoreActivity extends BaiduMapActivity implements View.OnClickListener, View.OnTouchListener
        , BaiduMap.OnMapStatusChangeListener, Handler.Callback {

    public static final String TAG = "DrugStoreActivity";

    /**
     * Its presence in the intent switches the screen to single-store mode for the whole life of
     * the activity, through isPassParam.
     */
    public static final String KEY_STORE_INFO = "store_info"; // 传入的店铺信息key
    /**
     * Used for the first camera move in initMapInfo, whether that move targets the base class
     * centre or the passed store.
     */
    private static final Float DEFAULT_ZOOM_LEVEL = 16f; // 缺省的比例尺等级

    /**
     * Keyword sent with every POI nearby search. It selects the green POI markers, which are
     * separate from the app's own blue store markers.
     */
    public static final String DEFAULT_MAP_SEARCH_INFO = "药店"; // 默认的搜索内容

    /****
     * 以下布局
     */
    private MapView mapView;
    private BaiduMap baiduMap; // 百度地图状态管理器
    private ImageButton btnLocate; // 定位按钮
    private Button btnDetail; // 查看详情按钮
    private LinearLayout mapTitle; // 地图上方提示的标题
    private ImageView imgMapConsHint; // 地图上方提示的左上角的图标
    private TextView txtMapConsHintInfo; // 地图上方提示的信息
    private TextView txtMapInfoTitle, txtMapInfo; // 地图底部显示的详细信息
    private RelativeLayout mapBotton; //地图底部详细信息布局

    private LinearLayout routeBotton;//路线底部详细信息布局
    private double searchLongitude, searchLatitude; // 搜索经纬度
    private LinearLayout routeTitle;//路线上方提示的标题
    private TextView txtRouteMapInfo;//路线底部显示的详细信息
    private ImageView btnReturnMap;//返回地图的按钮
    private ImageView btnDriveTo, btnTransitTo, btnWalkTo; // 驾车、公交、步行按钮
    private Button btnPreNode, btnNextNode; // 上一节点、下一节点按钮
    private TextView txtRouteMapTitle;//路线规划底部显示的标题
    private Button btnGoTo; // 去这里按钮
    private TextView txtReturn; // 返回

    /****
     * 每次启动的变量
     */
    private RoutePlanSearch routePlanSearch; // 路线规划状态管理器
    private PoiSearch poiSearch; // poi检索状态管理器
    /**
     * nowDisplayType is 0, matching neither constant, until displayType is first called. With a
     * passed store, onCreate never calls it, so the back key takes the finish branch until a route
     * has been shown.
     */
    private final int DISPLAY_TYPE_MAP = 1, DISPLAY_TYPE_ROUTE = 2; // 显示 1地图 2路线
    private int nowDisplayType; // 当前显示内容：1地图 2路线

    /**
     * Non-null while a store request is pending. searchStoreInfo starts a new task only when this
     * is null, and onPostExecute clears it again.
     */
    private AsyncTask<Void, Void, List<StoreInfo>> storeInfoAsyncTask; // 读取药店信息的异步任务

    /**
     * Set only after the usage log call returns, so the log is sent once per activity instance
     * unless the call throws, in which case the next request tries again.
     */
    private boolean setUsed = false; // 是否设置过“已使用”
    private boolean isMoved = false; // 地图是否由用户手动移动
    /**
     * While true, onMapStatusChange does not treat the camera animation back to the user as a
     * manual move. onMapStatusChangeFinish clears it.
     */
    private boolean isMovingToLocal = false; // 地图是否正在移回当前位置
    private boolean isPassParam = false; //是否传递了药店参数

    /**
     * Last heading accepted by onDirectionChanged. changeLocMode rotates the map to this value
     * when it enters compass mode.
     */
    private float direction; // 方向
    private StoreInfo destStoreInfo; //目的药店信息
    private MyLocationConfiguration.LocationMode locMode; // 定位类型
    /**
     * Cleared by changeLocMode and by the first fix in passed-store mode, so heading updates post
     * no location data while those camera moves run. onMapStatusChangeFinish sets it again.
     */
    private boolean isRunDirect = true; // 是否执行地图方向，调整map标记位置用
    /**
     * Set at the end of onMapStatusChangeStart and cleared in onMapStatusChangeFinish. The start
     * handler therefore sees it true only when a new change begins before the previous one has
     * finished.
     */
    private boolean isMapChangeStart = false; // 地图状态开始变化标志，准确获得地图变化状态
    /**
     * The three what-codes are dispatched by handleMessage. Map calls made from callbacks are
     * queued here and run later on the looper of the thread that created the handler in onCreate.
     */
    private final int HANDLER_WHAT_CONFIG = 101; // 百度地图定位配置
    private final int HANDLER_WHAT_STATUS = 102; // 百度地图缩放比例及位置
    private final int HANDLER_WHAT_LOCAL = 103; // 百度地图当前定位信息
    private Handler handler; // 地图消息处理
    /**
     * Radius in metres for the POI nearby search, so POIs within 1 km of the search point are
     * returned.
     */
    private int searchRaduis = 1000; // 搜索范围1km
    /**
     * Both maps let MarkerClickListener tell which kind of marker was tapped. baiduMap.clear
     * removes markers from the map but not from these maps, so the next showPoiInfo or
     * showStoreInfo also visits the markers that were already removed.
     */
    private Map<Marker, PoiInfo> mapPoiMarker = new HashMap<>(); // 地图poi标记对象及药店信息
    private Map<Marker, StoreInfo> mapStoreMarker = new HashMap<>(); // 地图map标记对象及药店信息

    /**
     * True until the first location fix is handled. onLocationChanged uses it for the one-time
     * camera move, and onMapStatusChangeStart ignores camera changes while it is still set.
     */
    private boolean setStatus = true; // 设置地图状态标记
    private RouteLine mRoute = null; // 存储当前路线
    /**
     * Holds -2 before any route exists. Each successful route result sets it to -1, meaning no
     * step is chosen yet, and the Next and Previous buttons then move it within 0 to size-1.
     */
    private int nodeIndex = -2; // 节点索引,供浏览节点时使用
    /**
     * Read by the three route overlay subclasses to decide whether they supply their own start and
     * end icons.
     */
    private boolean useDefaultIcon = false; // BaiduMap的起终点图标
    private OverlayManager routeOverlay = null; // 路线覆盖物
    private int storeNameColor; // 药店名称颜色
    /**
     * Gates the 50 m re-search in onLocationChanged. showMapView sets it from isPassParam, and
     * showRouteView clears it.
     */
    private boolean runSearch = true; // 启动查询 显示地图标记
    // 重写返回键方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果是查询状态
        if ((keyCode == KeyEvent.KEYCODE_BACK) && nowDisplayType == DISPLAY_TYPE_ROUTE && !isPassParam) {
            // In search mode the back key leaves the route view instead of the activity. The route
            // overlay had become the marker click listener, so MarkerClickListener is installed
            // again. Because showMapView cleared every marker, a fresh search around the current
            // fix redraws them.
            displayType(DISPLAY_TYPE_MAP);
            destStoreInfo = null;
            baiduMap.setOnMarkerClickListener(new MarkerClickListener());
            searchStoreInfo(getLongitude(), getLatitude());
        }
        // 如果是详情状态
        else if ((keyCode == KeyEvent.KEYCODE_BACK) && nowDisplayType == DISPLAY_TYPE_ROUTE && isPassParam) {
            // In passed-store mode, the single store marker and its bottom panel are redrawn,
            // because showMapView had cleared them.
            displayType(DISPLAY_TYPE_MAP);
            showStoreInfo(destStoreInfo);
            showStoreDetailInfo("storeInfo",destStoreInfo.getStoreName(),destStoreInfo.getStoreAddr(),destStoreInfo.getOrgName());
            baiduMap.setOnMarkerClickListener(new MarkerClickListener());

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果是地图状态页面
            finish();
        } else {
            // 其他按键交给系统处理
            return super.onKeyDown(keyCode, event);
        }
        // Returning true tells the system the key was handled, so only the finish branch actually
        // closes the activity.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class reports that setup failed, the activity stays blank. The lifecycle
        // callbacks skip the map objects when they were never created.
        if (!isInitialized()) {
            return;
        }
        // 隐藏标题栏
        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.hide();

        // 设置布局
        setContentView(R.layout.drugstore_activity);
        this.mapView = (MapView) findViewById(R.id.bmapView);
        // 初始化显示地图页控件
        btnLocate = (ImageButton) findViewById(R.id.btnLocate);
        btnDetail = (Button) findViewById(R.id.btnDetail);
        mapTitle = (LinearLayout) findViewById(R.id.linearLayoutMapHint);
        imgMapConsHint = (ImageView) findViewById(R.id.imgMapConsHint);
        txtMapConsHintInfo = (TextView) findViewById(R.id.txtMapConsHintInfo);
        txtMapInfoTitle = (TextView) findViewById(R.id.txtMapInfoTitle);
        txtMapInfo = (TextView) findViewById(R.id.txtMapInfo);
        mapBotton = (RelativeLayout) findViewById(R.id.relativeLayoutMapInfo);
        routeTitle = (LinearLayout) findViewById(R.id.route_title);
        routeBotton = (LinearLayout) findViewById(R.id.route_botton);
        btnGoTo = (Button) findViewById(R.id.btnGoTo);
        txtReturn = (TextView) findViewById(R.id.txt_return);
        btnReturnMap = (ImageView) findViewById(R.id.btnReturnMap);
        btnDriveTo = (ImageView) findViewById(R.id.btnDriveTo);
        btnTransitTo = (ImageView) findViewById(R.id.btnTransitTo);
        btnWalkTo = (ImageView) findViewById(R.id.btnWalkTo);
        btnPreNode = (Button) findViewById(R.id.btnPreNode);
        btnNextNode = (Button) findViewById(R.id.btnNextNode);
        txtRouteMapTitle = (TextView) findViewById(R.id.txtRouteMapTitle);
        txtRouteMapInfo = (TextView) findViewById(R.id.txtRouteMapInfo);

        // 地图上方提示
        imgMapConsHint.setBackgroundDrawable(getResources().getDrawable(R.drawable.mark_blue));
        txtMapConsHintInfo.setText("提供咨询及药品配送服务");

        // 设置监听器
        btnLocate.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnLocate.setOnClickListener(this);
        btnReturnMap.setOnClickListener(this);
        btnDriveTo.setOnClickListener(this);
        btnTransitTo.setOnClickListener(this);
        btnWalkTo.setOnClickListener(this);
        btnPreNode.setOnClickListener(this);
        btnNextNode.setOnClickListener(this);
        btnGoTo.setOnClickListener(this);
        findViewById(R.id.img_cancle).setOnClickListener(this);

        // 地图消息处理
        handler = new Handler(this);

        // 返回键
        txtReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 如果传入参数，直接显示地图并传入数据
        destStoreInfo = (StoreInfo) getIntent().getSerializableExtra(KEY_STORE_INFO);

        // isPassParam must be set before initMapInfo runs, because initMapInfo reads it to choose
        // the first camera target.
        if (destStoreInfo != null) {
            isPassParam = true;
        }

        // 初始化百度地图
        initMapInfo();

        // 设置地图数据
        if (isPassParam) {
            // 传入药店对正在查询状态暂停
            runSearch = false;
            // This branch never calls displayType, so the map is not cleared and nowDisplayType
            // stays 0. The store gets marker 1, and its name, chain name and address fill the
            // bottom panel.
            showStoreInfo(destStoreInfo);
            showStoreDetailInfo("storeInfo",destStoreInfo.getStoreName(),destStoreInfo.getStoreAddr(),destStoreInfo.getOrgName());
        } else {
            displayType(DISPLAY_TYPE_MAP);
        }

    }


    @Override
    public boolean handleMessage(Message msg) {

        // Messages are handled one at a time in the order they were sent. A CONFIG message sent
        // before a STATUS message is therefore applied first.
        switch (msg.what) {
            case HANDLER_WHAT_CONFIG:
                // 设置定位配置
                setConfiguration();
                break;
            case HANDLER_WHAT_STATUS:
                // 设置缩放比例、地图位置
                MapStatusUpdate mapStatusUpdate = (MapStatusUpdate) msg.obj;
                setStatus(mapStatusUpdate);
                break;
            case HANDLER_WHAT_LOCAL:
                // 设置定位显示信息
                MyLocationData myLocationData = (MyLocationData) msg.obj;
                setLocalData(myLocationData);
                break;
            default:
                break;
        }
        // Returning false tells Handler to also run its own handleMessage after this callback.
        return false;
    }

    /**
     * 设置定位配置
     */
    private void setConfiguration() {
        // 展现地图中心设置为当前位置
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locMode, true, null));
    }

    /**
     * 设置缩放比例、位置
     */
    private void setStatus(MapStatusUpdate mapStatusUpdate) {
        // 设置缩放比例、位置
        baiduMap.animateMapStatus(mapStatusUpdate, 1300);
    }

    /**
     * 设置定位当前信息
     */
    private void setLocalData(MyLocationData myLocationData) {
        baiduMap.setMyLocationData(myLocationData);
    }

    /**
     * 创建定位配置消息对象
     */
    private Message getMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        return msg;
    }

    /**
     * 创建定位数据消息对象
     */
    private Message getMessage(int what, MyLocationData myLocationData) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = myLocationData;
        return msg;
    }

    /**
     * 创建地图状态消息对象
     */
    private Message getMessage(int what, MapStatusUpdate mapStatusUpdate) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = mapStatusUpdate;
        return msg;
    }

    /**
     * 百度地图初始化
     */
    protected void initMapInfo() {
        // 获取百度地图对象
        baiduMap = mapView.getMap();
        // 检索对象
        poiSearch = PoiSearch.newInstance();
        // 点击标志事件
        baiduMap.setOnMarkerClickListener(new MarkerClickListener());
        // 设置poi检索监听
        poiSearch.setOnGetPoiSearchResultListener(new MapPoiListener());
        // 拉动地图监听
        baiduMap.setOnMapStatusChangeListener(this);
        // 启动定位图层
        baiduMap.setMyLocationEnabled(true);
        // 设置定位显示模式
        locMode = MyLocationConfiguration.LocationMode.FOLLOWING; // 默认跟随
        // 消息-设置地图标记类型
        handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));

        // 如果是正常启动获取首地图支持级别
        MapStatusUpdate mapStatusUpdate;
        // Without a passed store, the first camera targets the base class centre; with one, it
        // targets the store. Both use zoom 16, and onLocationChanged moves the camera again on the
        // first fix. The CONFIG message sent above needs handler, which onCreate creates before
        // calling this method.
        if (!isPassParam) {
            // 设置地图支持级别16
            MapStatus mapStatus = new MapStatus.Builder()
                    .target(new LatLng(getCenter_latitude(), getCenter_longitude()))
                    .zoom(DEFAULT_ZOOM_LEVEL).build();
            mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        }
        // 具有药店参数
        else {
            //设置地图支持级别
            MapStatus mapStatus = new MapStatus.Builder()
                    .target(new LatLng(destStoreInfo.getLatitude(), destStoreInfo.getLongitude()))
                    .zoom(DEFAULT_ZOOM_LEVEL).build();
            mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        }
        // 消息-设置缩放比例
        handler.sendMessage(getMessage(HANDLER_WHAT_STATUS, mapStatusUpdate));
    }

    /**
     * 切换显示类型
     *
     * @param type 显示类型 1地图 2路线
     */
    private void displayType(int type) {
        // Only the two display constants are expected. Any other value shows an error toast and
        // leaves the view as it was.
        switch (type) {
            case DISPLAY_TYPE_MAP:
                showMapView();
                break;
            case DISPLAY_TYPE_ROUTE:
                showRouteView();
                break;

            default:
                toastShortInfo("错误");
                break;
        }
    }

    /**
     * 显示地图页
     */
    private void showMapView() {
        // 清空路线和标记
        baiduMap.clear();
        // 启动查询（传入药店时不查询）
        runSearch = !isPassParam;
        // baiduMap.clear removed every overlay, including POI, store and route markers, so callers
        // redraw what they need afterwards. runSearch lets onLocationChanged search again only in
        // search mode.
        mapTitle.setVisibility(View.VISIBLE);

        // 地图详细信息区
        mapBotton.setVisibility(View.GONE);
        routeTitle.setVisibility(View.GONE);
        routeBotton.setVisibility(View.GONE);
        nowDisplayType = DISPLAY_TYPE_MAP; // 当前显示页面-地图
    }

    /**
     * 显示路线页
     */

    private void showRouteView() {
        // 清空路线和标记
        baiduMap.clear();
        // 停止查询
        runSearch = false;
        // runSearch is cleared so that location updates stop adding store markers on top of the
        // route.
        routeTitle.setVisibility(View.VISIBLE);
        routeBotton.setVisibility(View.VISIBLE);
        mapTitle.setVisibility(View.GONE);
        mapBotton.setVisibility(View.GONE);
        nowDisplayType = DISPLAY_TYPE_ROUTE; // 当前布局显示
    }

    @Override
    public void onPause() {
        // mapView is null when onCreate returned early and after onDestroy, so both lifecycle
        // forwards check for it.
        if (this.mapView != null) {
            this.mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mapView != null) {
            this.mapView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // 取消图层
        if (baiduMap != null) {
            baiduMap.setMyLocationEnabled(false);
        }
        // map销毁
        if (mapView != null) {
            mapView.onDestroy();
        }
        // With mapView set to null, onLocationChanged and onDirectionChanged ignore any callbacks
        // that arrive after destruction.
        mapView = null;
        // 销毁poi检索
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        // 销毁路线检索
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        if (storeInfoAsyncTask != null) {
            // cancel(true) interrupts the worker thread. A cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, so no markers are added after the map is gone.
            if (storeInfoAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                storeInfoAsyncTask.cancel(true);
                storeInfoAsyncTask = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code that returns RESULT_OK starts route planning. The detail screen is
        // started with request code 111 from gotoDrugstoreDetailInfo.
        if (resultCode == RESULT_OK) {
            // 如果获取定位成功，开始启动路线规划
            if (isLocaled()) {
                beginRoutePlan();
            } else {
                toastShortInfo("定位中，请稍后再试...");
            }
        }
    }

    /**
     * Route planning needs a destination, set either by a marker tap or by the intent extra. It
     * switches to the route view, creates a RoutePlanSearch whose listener draws the results, and
     * asks for a walking route first. The mode buttons then reuse that search object.
     */
    private void beginRoutePlan() {
        // 若详情药店信息为空
        if (destStoreInfo == null) {
            toastShortInfo("信息错误");
        } else {
            // 切换显示类型为路线规划
            displayType(DISPLAY_TYPE_ROUTE);
            // 开始路线规划
            routePlanSearch = RoutePlanSearch.newInstance();
            // 注册
            routePlanSearch.setOnGetRoutePlanResultListener(new RoutePlanResultListener());
            // 起始位置：当前位置；终点位置：点击的药店位置
            gotoDestination(R.id.btnWalkTo);
        }
    }


    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        // 去这里按钮
        if (v.getId() == R.id.btnGoTo) {
            // 如果获取定位成功，开始启动路线规划
            if (isLocaled()) {
                beginRoutePlan();
            } else {
                // 仍在定位中
                toastShortInfo("正在定位，请稍后再试...");
            }
            // 取消按钮 关闭详情显示信息
        } else if (v.getId() == R.id.img_cancle) {
            // hint信息区
            mapBotton.setVisibility(View.GONE);
        }
        // 详细信息 进入药店详细页
        else if (v.getId() == R.id.btnDetail) {
            gotoDrugstoreDetailInfo();

            // 定位按钮 实现定位状态的切换
        } else if (v.getId() == R.id.btnLocate) {
            // 如果还没有定位
            if (!isLocaled()) {
                toastShortInfo("正在定位，请稍后");
            } else {
                // Before the first fix, the mode cycle is refused, because changeLocMode recentres
                // on getLatitude and getLongitude.
                changeLocMode();
            }


            // 如果是返回地图
        } else if (v.getId() == R.id.btnReturnMap) {
            // 如果是查询状态
            if (!isPassParam) {
                // Same handling as the back key in onKeyDown for the route view, in both search
                // mode and passed-store mode.
                displayType(DISPLAY_TYPE_MAP);
                destStoreInfo = null;
                baiduMap.setOnMarkerClickListener(new MarkerClickListener());
                searchStoreInfo(getLongitude(), getLatitude());
            }
            // 如果是传入参数状态
            else {
                displayType(DISPLAY_TYPE_MAP);
                showStoreInfo(destStoreInfo);
                showStoreDetailInfo("storeInfo",destStoreInfo.getStoreName(),destStoreInfo.getStoreAddr(),destStoreInfo.getOrgName());
                baiduMap.setOnMarkerClickListener(new MarkerClickListener());
            }


            // 步行-目的地路径导航
        } else if (v.getId() == R.id.btnWalkTo) {
            gotoDestination(R.id.btnWalkTo);

            // 公交-目的地路径导航
        } else if (v.getId() == R.id.btnTransitTo) {
            gotoDestination(R.id.btnTransitTo);

            // 驾车-目的地路径导航
        } else if (v.getId() == R.id.btnDriveTo) {
            gotoDestination(R.id.btnDriveTo);

            // 上一步-杆操作
        } else if (v.getId() == R.id.btnPreNode) {
            // Example with a route of three steps: after a result, nodeIndex is -1. Previous at
            // index 0 disables itself and shows step 0 again. At index 2, it moves to 1 and
            // enables Next.
            if (nodeIndex > 0) {
                // 对节点索引进行减操作
                nodeIndex--;
                btnNextNode.setEnabled(true);
            } else {
                btnPreNode.setEnabled(false);
            }
            // 显示节点信息
            showNodeInfo();

            // 下一步-杆操作
        } else if (v.getId() == R.id.btnNextNode) {
            // mRoute is set by the route result handlers, which also enable this button. Example
            // with three steps: from -1, presses move to 0, 1 and 2. A further press at 2 disables
            // Next and shows step 2 again.
            if (nodeIndex < mRoute.getAllStep().size() - 1) {
                // 对节点索引进行加操作
                nodeIndex++;
                btnPreNode.setEnabled(true);
            } else {
                btnNextNode.setEnabled(false);
            }
            // 显示节点信息
            showNodeInfo();
        }
    }

    /**
     * 跳转至目的处（传入信息及地图）
     *
     * @param id 要跳转的方式 R.id.btnDriveTo ,R.id.btnTransitTo, R.id.btnWalkTo
     */
    private void gotoDestination(int id) {
        // The start node is the current fix from the base class, and the end node is
        // destStoreInfo. Both node buttons are disabled until a successful result enables Next.
        double currentLatitude = this.getLatitude();
        double currentLongitude = this.getLongitude();
        PlanNode stNode;
        PlanNode enNode;
        // 起始节点
        if (currentLatitude == 0 || currentLongitude == 0) {
            stNode = PlanNode.withLocation(new LatLng(this.getLatitude(), this.getLongitude()));
        } else {
            stNode = PlanNode.withLocation(new LatLng(currentLatitude, currentLongitude));
        }
        // 终止节点
        enNode = PlanNode.withLocation(new LatLng(destStoreInfo.getLatitude(), destStoreInfo.getLongitude()));


        // 让上下步按钮置为false
        btnPreNode.setEnabled(false);
        btnNextNode.setEnabled(false);
        // Each mode sends one asynchronous request. The answer arrives later in
        // RoutePlanResultListener, which replaces any route already drawn.
        if (id == R.id.btnDriveTo) {
            // 驾车
            routePlanSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(stNode).to(enNode));
            txtRouteMapTitle.setText("驾车路线分段：");
        } else if (id == R.id.btnTransitTo) {
            // 公交
            if (!TextUtils.isEmpty(this.getCity())) {
                // A transit search needs the city from the base class. When the city is empty, no
                // request is sent and only the title changes.
                routePlanSearch.transitSearch((new TransitRoutePlanOption())
                        .city(this.getCity())
                        .from(stNode).to(enNode));
            }
            txtRouteMapTitle.setText("乘车路线分段：");
        } else if (id == R.id.btnWalkTo) {
            // 步行
            routePlanSearch.walkingSearch((new WalkingRoutePlanOption())
                    .from(stNode).to(enNode));
            txtRouteMapTitle.setText("步行路线分段：");
        }
        //路线页面底部的显示信息
        txtRouteMapInfo.setText("当前位置：" + this.getAddr());
        // The route panel first shows the current address. Browsing steps replaces it with step
        // instructions, and a walking result writes the address back.
        txtRouteMapInfo.setVisibility(View.VISIBLE);
    }


    /**
     * 展示节点信息
     *
     */
    public void showNodeInfo() {
        // The first guard rejects a missing route or step list and indices below -1. The second
        // also drops -1 (no step chosen) and an index equal to size, so only indices 0 to size-1
        // reach get.
        if (nodeIndex < -1 || mRoute == null || mRoute.getAllStep() == null ||
                nodeIndex > mRoute.getAllStep().size()) {
            return;
        }
        // 索引 -1 表示尚未选择节点
        if (nodeIndex < 0 || nodeIndex >= mRoute.getAllStep().size()) {
            return;
        }
        LatLng nodeLocation = null;
        String nodeTitle = null;
        // getAllStep holds the step type of the route kind that produced mRoute, hence the
        // instanceof chain. The entrance of each step is the point the camera centres on.
        Object step = mRoute.getAllStep().get(nodeIndex);
        if (step instanceof DrivingRouteLine.DrivingStep) {
            nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrace().getLocation();
            nodeTitle = ((DrivingRouteLine.DrivingStep) step).getInstructions();
        } else if (step instanceof WalkingRouteLine.WalkingStep) {
            nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrace().getLocation();
            nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
        } else if (step instanceof TransitRouteLine.TransitStep) {
            nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrace().getLocation();
            nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
        }

        // A step of any other type leaves both values null, and the map and text stay unchanged.
        if (nodeLocation == null || nodeTitle == null) {
            return;
        }
        // 移动节点至中心
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));
        txtRouteMapInfo.setText(nodeTitle);

    }


    // 对框之外的信息隐藏触碰
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking with ACTION_MASK drops the pointer index bits before the comparison with
        // ACTION_UP. Returning true consumes every event, so the view gets no further touch
        // handling.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // hint信息区
            mapBotton.setVisibility(View.GONE);
        }
        return true;
    }


    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // 将isMoved设置为true(由用户手动移动)
        if (isMapChangeStart && !setStatus) {
            // A change counts as a user move only when a previous change has not finished, the
            // first fix has been applied, and the target is more than 0.0001 degrees (about 11 m
            // of latitude) from the fix. NORMAL mode stops the location layer from pulling the
            // camera back.
            if (Math.abs(mapStatus.target.latitude - this.getLatitude()) > 0.0001
                    || Math.abs(mapStatus.target.longitude - this.getLongitude()) > 0.0001) {
                isMoved = true;
                // 定位模式-普通
                locMode = MyLocationConfiguration.LocationMode.NORMAL;
                // 设置定位按钮图标及状态
                btnLocate.setImageDrawable(getResources().getDrawable(
                        R.drawable.custom_loc));
                // 设置百度地图按钮配置
                handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));
            }
        }
        // 当地图状态开始变化时候
        isMapChangeStart = true;
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        // 若将isMovingToLocal置为false(正移至当前位置) ，当移动地图
        if (!isMovingToLocal
                && (Math.abs(mapStatus.target.latitude - this.getLatitude()) > 0.0001
                || Math.abs(mapStatus.target.longitude - this.getLongitude()) > 0.0001)) {
            // This runs for every camera change, including ones started in code, unless
            // isMovingToLocal marks the animation back to the user. Example: a drag that leaves
            // the target 0.0005 degrees from the fix sets NORMAL mode and the custom_loc icon, so
            // the next locate press recentres instead of cycling modes.
            isMoved = true;
            locMode = MyLocationConfiguration.LocationMode.NORMAL;
            // 设置定位按钮图标及状态
            btnLocate.setImageDrawable(getResources().getDrawable(
                    R.drawable.custom_loc));
            // 设置百度地图按钮配置
            handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));
        }
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // 可执行地图方向
        isRunDirect = true;
        // 改变为false
        isMapChangeStart = false;
        // 若改变为false(到达当前位置) ，当移动地图
        if (isMovingToLocal) {
            // isRunDirect and isMapChangeStart are reset at the end of every change. The target
            // check below catches moves that the earlier callbacks skipped, such as those that
            // happened before the first fix.
            isMovingToLocal = false;
        }
        // 若将isMoved设置为true(由用户手动移动)
        if (Math.abs(mapStatus.target.latitude - this.getLatitude()) > 0.0001
                || Math.abs(mapStatus.target.longitude - this.getLongitude()) > 0.0001) {
            isMoved = true;
            // 定位模式-普通
            locMode = MyLocationConfiguration.LocationMode.NORMAL;
            // 设置定位按钮图标及状态
            btnLocate.setImageDrawable(getResources().getDrawable(
                    R.drawable.custom_loc));
            // 设置百度地图按钮配置
            handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));
        }
    }

    /**
     * 改变定位模式
     */
    private void changeLocMode() {
        // 不能执行地图方向
        isRunDirect = false;
        // 如果有手动移动
        if (isMoved) {
            // 将是否有人对地图手动移动过置为false
            isMoved = false;
            // 设置移动回当前位置(生成所在位置经纬度)
            isMovingToLocal = true;
            // Recentre path: the moved flags are reset, isMovingToLocal hides the animation from
            // onMapStatusChange, and CONFIG is sent before STATUS so FOLLOWING mode is in effect
            // when the camera returns.
            LatLng ll = new LatLng(this.getLatitude(),this.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            // 设置地图模式(最初位置)
            locMode = MyLocationConfiguration.LocationMode.FOLLOWING;
            // 设置定位按钮图标及状态
            btnLocate.setImageDrawable(getResources().getDrawable(
                    R.drawable.follow));
            // 设置百度地图按钮配置
            handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));
            // 变换地图状态
            handler.sendMessage(getMessage(HANDLER_WHAT_STATUS, u));
        }
        // 如果没有手动移动(改变地图模式、状态)
        else {
            // Without a manual move, the button toggles between FOLLOWING and COMPASS. Every place
            // that sets NORMAL also sets isMoved, so NORMAL takes the recentre path above and the
            // default case does nothing.
            switch (locMode) {
                // 当前设置为跟随模式(切换为旋转模式)
                case FOLLOWING:
                    // 设置地图模式(旋转模式)
                    locMode = MyLocationConfiguration.LocationMode.COMPASS;
                    // 设置定位按钮图标及状态
                    btnLocate.setImageDrawable(getResources().getDrawable(
                            R.drawable.compass));
                    // 将是否正处于移动设置为false
                    isMovingToLocal = false;
                    // 设置百度地图显示状态
                    MapStatus mapStatus = new MapStatus.Builder(
                            baiduMap.getMapStatus()).overlook(-45).rotate(
                            direction).build();
                    // Compass mode tilts the view by -45 overlook and rotates it to the last
                    // heading from onDirectionChanged.
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                            .newMapStatus(mapStatus);
                    // 设置百度地图按钮配置
                    handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));
                    // 变换地图状态
                    handler.sendMessage(getMessage(HANDLER_WHAT_STATUS,
                            mapStatusUpdate));
                    break;

                // 当前设置为旋转模式(切换为跟随模式)
                case COMPASS:
                    // 设置地图模式(跟随模式)
                    locMode = MyLocationConfiguration.LocationMode.FOLLOWING;
                    // 设置定位按钮图标及状态
                    btnLocate.setImageDrawable(getResources().getDrawable(
                            R.drawable.follow));
                    // Leaving compass mode flattens and unrotates the current camera but keeps its
                    // target and zoom.
                    MapStatus ms = new MapStatus.Builder(baiduMap.getMapStatus()).overlook(0)
                            .rotate(0).build();
                    MapStatusUpdate u2 = MapStatusUpdateFactory.newMapStatus(ms);
                    // 设置百度地图显示配置
                    handler.sendMessage(getMessage(HANDLER_WHAT_CONFIG));
                    // 将是否设置为正处于移动回当前位置中
                    isMovingToLocal = false;
                    // 变换地图状态
                    handler.sendMessage(getMessage(HANDLER_WHAT_STATUS, u2));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 传入一定的坐标，为百度地图查找标记信息
     *
     * @param longitude 经度
     * @param latitude  纬度
     */
    private void searchStoreInfo(double longitude, double latitude) {
        // 记录搜索经纬度
        searchLongitude = longitude;
        // The recorded point is the one onLocationChanged measures against for its 50 m re-search.
        // It is recorded even when no new store task is started.
        searchLatitude = latitude;
        LatLng ll = new LatLng(latitude, longitude);
        // 搜索请求
        poiSearch.searchNearby((new PoiNearbySearchOption()).keyword(DEFAULT_MAP_SEARCH_INFO).location(ll)
                .radius(searchRaduis));
        // 搜索并显示本地药店
        if (storeInfoAsyncTask == null) {
            // Only one store request runs at a time. A search made while a request is pending
            // sends only the POI query.
            storeInfoAsyncTask = getStoreInfoAsyncTask(longitude, latitude);
        }
    }

    /**
     * 创建带文字的图标
     *
     * @param id  图标资源id
     * @param num 图标上显示的序号
     * @return 图标
     */
    private BitmapDescriptor createMark(int id, int num) {
        // Example: at density 2.0 the label is 32 px, white, centred across the icon width and
        // drawn 6 px below the top. Numbers with more digits may wrap onto another line inside
        // that width.
        float density = getResources().getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        // decodeResource returns an immutable bitmap, and Canvas needs a mutable one. So a mutable
        // ARGB_8888 copy is drawn on, and the decoded original is recycled.
        Bitmap memBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(memBitmap);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.WHITE);
        StaticLayout sl = new StaticLayout(String.valueOf(num), textPaint,
                memBitmap.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f,
                false);
        canvas.translate(0, 3 * density);
        sl.draw(canvas);
        bitmap.recycle();
        return BitmapDescriptorFactory.fromBitmap(memBitmap);
    }

    /**
     * 接收定位信息
     *
     * @param longitude 经度
     * @param latitude  纬度
     * @param radius    精度范围
     */
    @Override
    public void onLocationChanged(double longitude, double latitude, float radius) {
        // map view 销毁后不在处理新接收的位置
        if (mapView == null) {
            return;
        }

        // 第一次定位
        if (setStatus) {
            // 设置定位按钮图标及状态
            btnLocate.setImageDrawable(getResources().getDrawable(
                    R.drawable.follow));
            // 正在移回当前位置
            isMovingToLocal = true;
        }


        // 获取地图当前定位信息
        MyLocationData old = baiduMap.getLocationData();

        // A fix that equals the location already on the map is ignored, so repeated identical
        // fixes post nothing and trigger no search.
        if (old == null || longitude != old.longitude
                || latitude != old.latitude) {
            MyLocationData myLocationData;
            // A heading of 0 or less builds location data without a direction.
            if (this.getDirection() > 0) { // 设置方向
                myLocationData = new MyLocationData.Builder()
                        .accuracy(radius)
                                // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(this.getDirection()).latitude(latitude)
                        .longitude(longitude).build();
            } else {
                myLocationData = new MyLocationData.Builder()
                        .accuracy(radius)
                        .latitude(latitude).longitude(longitude).build();
            }
            // 消息处理设置定位信息
            handler.sendMessage(getMessage(HANDLER_WHAT_LOCAL, myLocationData));

            // 第一次定位，设置缩放比例
            if (setStatus) {
                // 关闭第一次定位
                setStatus = false;

                // 不是传递参数
                if (!isPassParam) {
                    // 设置地图支持级别
                    MapStatus mapStatus = new MapStatus.Builder()
                            .target(new LatLng(latitude, longitude)).build();

                    // Without a passed store, the first fix recentres on the user at the current
                    // zoom. isMovingToLocal, set above, keeps onMapStatusChange from treating this
                    // animation as a user move.
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                            .newMapStatus(mapStatus);
                    // 设置缩放比例
                    handler.sendMessage(getMessage(HANDLER_WHAT_STATUS,
                            mapStatusUpdate));
                }
                // 传递了参数
                else {

                    // 设置不运行方向
                    isRunDirect = false;

                    // 集合焦点
                    float level = getLevel(latitude, longitude,
                            destStoreInfo.getLatitude(), destStoreInfo.getLongitude());
                    // With a passed store, the camera centres on the user at a zoom chosen by
                    // getLevel from the user-to-store distance. isRunDirect stops heading updates
                    // until this animation finishes.
                    MapStatus mapStatus = new MapStatus.Builder()
                            .target(new LatLng(latitude, longitude)).zoom(level)
                            .build();

                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                            .newMapStatus(mapStatus);

                    handler.sendMessage(getMessage(HANDLER_WHAT_STATUS,
                            mapStatusUpdate));
                }
            }

            // 启动区域搜索
            if (getDistance(latitude, longitude, searchLatitude,
                    searchLongitude) > 50 && runSearch) {
                // searchLatitude and searchLongitude start at 0, so the first fix is far more than
                // 50 m from that point and triggers a search. After that, a new search runs only
                // when the user drifts over 50 m from the last search point, and only while
                // runSearch is set.
                searchStoreInfo(longitude, latitude);
            }

        }
    }

    /**
     * 获取两点间的距离
     *
     * @param longitude1 pt1经度
     * @param latitude1  pt1纬度
     * @param longitude2 pt2经度
     * @param latitude2  pt2纬度
     * @return 距离
     */
    private double getDistance(double longitude1, double latitude1,
                               double longitude2, double latitude2) {
        // The first value passed goes into the latitude slot of LatLng. Both callers pass
        // latitudes there, so each point is built correctly. DistanceUtil returns metres.
        return DistanceUtil.getDistance(new LatLng(longitude1, latitude1),
                new LatLng(longitude2, latitude2));
    }

    /**
     * 获取两点间距离之后的集合等级
     *
     * @param longitude1 pt1经度
     * @param latitude1  pt1纬度
     * @param longitude2 pt2经度
     * @param latitude2  pt2纬度
     * @return 缩放等级
     */
    private float getLevel(double longitude1, double latitude1,
                           double longitude2, double latitude2) {
        // The loop finds the first threshold below the distance, and the zoom is that index plus
        // 3, giving values from 3 to 20. Examples: 3000 m stops at 2000 (index 10), giving 13; 30
        // m stops at 20, giving 18; 0 m passes all thresholds, giving 20; over 2000 km gives 3.
        int jl = (int) getDistance(longitude1, latitude1, longitude2, latitude2);
        int[] jlb = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000,
                20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        int i;
        for (i = 0; i < jlb.length; i++) {
            if (jlb[i] < jl) {
                break;
            }
        }
        float jb = i + 3;
        return jb;
    }

    /**
     * 传入方向
     */
    @Override
    public void onDirectionChanged(float direction) {
        // Negative headings and callbacks after onDestroy are ignored.
        if (mapView == null || direction < 0) {
            return;
        }

        if (!isRunDirect) {
            return;
        }

        // The heading is stored even when no data is resent, so that compass mode can rotate to
        // it.
        this.direction = direction;
        // 获取地图当前定位信息
        MyLocationData old = baiduMap.getLocationData();
        // Location data must already be on the map, so nothing is posted before the first fix, and
        // an unchanged heading is not resent. Accuracy and position are copied from the current
        // data.
        if (old != null && old.direction != direction) {
            // 构造定位数据
            MyLocationData myLocationData = new MyLocationData.Builder()
                    .accuracy(old.accuracy).direction(direction)
                    .latitude(old.latitude).longitude(old.longitude).build();
            // 消息处理设置定位信息
            handler.sendMessage(getMessage(HANDLER_WHAT_LOCAL, myLocationData));
        }
    }


    /**
     * 显示地图周边的提供药店信息
     *
     * @param longitude 经度
     * @param latitude  纬度
     * @return 已启动的异步任务
     */
    private AsyncTask<Void, Void, List<StoreInfo>> getStoreInfoAsyncTask(final double longitude, final double latitude) {
        // The task is started here with execute, so the caller receives a task that is already
        // running.
        return new AsyncTask<Void, Void, List<StoreInfo>>() {
            Exception e;

            /**
             * 在UI主线程之外的线程中执行
             * 。在此期间按经纬度获取周边药店信息
             */
            @Override
            protected List<StoreInfo> doInBackground(Void... params) {
                // Runs on a worker thread, so it touches no views. Any failure is stored in e for
                // onPostExecute, which runs on the main thread.
                try {
                    // 取消，退出
                    if (isCancelled()) {
                        return null;
                    }
                    // 获取药店信息
                    List<StoreInfo> storeInfos = getAppClient().getStoreInfo(longitude, latitude);

                    // 在事后添加“已使用”
                    if (!setUsed) {
                        // setUsed is set only after the log call returns, so a failed call is
                        // tried again on the next request.
                        getAppClient().addUseDrugStoreLog(longitude, latitude);
                        setUsed = true;
                    }
                    return storeInfos;
                } catch (Exception e) {
                    this.e = e;
                    return null;
                }
            }

            /**
             * 在UI主线程中开始执行
             * 将获取到的药店信息在地图中标出
             */
            @Override
            protected void onPostExecute(List<StoreInfo> result) {
                // The field is cleared first, so a later searchStoreInfo can start a new request
                // even when this result was empty or failed.
                storeInfoAsyncTask = null;
                if (null == e) {
                    if (result.size() > 0) {
                        showStoreInfo(result);
                    } else {
                        Log.i(TAG, "附近没有可提供咨询服务的药店");
                    }
                } else {
                    // A failure shows the exception message and leaves the previous store markers
                    // in place.
                    toastShortInfo(e.getMessage());
                }
            }
        }.execute();
    }

    /**
     * 显示poi信息
     *
     * @param poiInfos poi信息
     */
    private void showPoiInfo(List<PoiInfo> poiInfos) {
        // 清除图层
        for (Marker m : mapPoiMarker.keySet()) {
            // Each old marker's icon is recycled and the marker removed before new markers are
            // added. Afterwards the map holds only the POIs from the latest search.
            m.getIcon().recycle();
            m.remove();
        }
        // 清空
        mapPoiMarker.clear();

        // 添加新图层
        if (poiInfos != null) {
            // Markers are numbered from 1 in result order. zIndex 0 keeps them under store
            // markers, which use zIndex 10. Example: three POIs get green icons labelled 1, 2 and
            // 3.
            int i = 0;
            for (PoiInfo poiInfo : poiInfos) {
                OverlayOptions oo = new MarkerOptions()
                        .position(poiInfo.location)
                        .icon(createMark(R.drawable.mark_green1, ++i))
                        .perspective(false).zIndex(0);
                Marker poiMarker = (Marker) baiduMap.addOverlay(oo);
                mapPoiMarker.put(poiMarker, poiInfo);
            }
        }

    }

    /**
     * 显示药店信息
     *
     * @param storeInfos 店铺信息
     */
    private void showStoreInfo(List<StoreInfo> storeInfos) {
        // 清除图层
        for (Marker m : mapStoreMarker.keySet()) {
            // Same replacement as showPoiInfo, but for the app's own stores, drawn in blue.
            m.getIcon().recycle();
            m.remove();
        }
        mapStoreMarker.clear();

        // 添加新图层
        if (storeInfos != null) {
            int i = 0;
            for (StoreInfo storeInfo : storeInfos) {
                LatLng latLng = new LatLng(storeInfo.getLatitude(), storeInfo.getLongitude());
                OverlayOptions oo = new MarkerOptions()
                        .position(latLng)
                        .icon(createMark(R.drawable.mark_blue, ++i))
                        .perspective(false).zIndex(10);
                Marker storeMarker = (Marker) baiduMap.addOverlay(oo);
                mapStoreMarker.put(storeMarker, storeInfo);
            }
        }
    }

    /**
     * 显示药店信息(传入法)
     *
     * @param storeInfo 店铺信息
     */
    private void showStoreInfo(StoreInfo storeInfo) {
        // 添加新图层
        if (storeInfo != null) {
            // Adds to mapStoreMarker without clearing earlier markers, and the marker is always
            // labelled 1.
            LatLng latLng = new LatLng(storeInfo.getLatitude(), storeInfo.getLongitude());
            OverlayOptions oo = new MarkerOptions()
                    .position(latLng)
                    .icon(createMark(R.drawable.mark_blue, 1))
                    .perspective(false).zIndex(10);
            Marker storeMarker = (Marker) baiduMap.addOverlay(oo);
            mapStoreMarker.put(storeMarker, storeInfo);
        }
    }

    /**
     * 显示药店简单详细信息
     *
     * @param name 药店名称
     * @param address 地址
     */
    private void showStoreDetailInfo(String markFlag,String name, String address) {
        // 判断是药店覆盖物还是poi覆盖物
        if (markFlag.equals("storeInfo")){
            // 提供咨询功能，药店名称显示蓝色
            storeNameColor = getResources().getColor(R.color.blue_02);
        }else if (markFlag.equals("poiInfo")){
            // 不提供咨询功能，药店名称显示黑色
            storeNameColor = getResources().getColor(R.color.gray_04);
        }else{
            // 不提供咨询功能，药店名称显示黑色
            storeNameColor = getResources().getColor(R.color.gray_04);
        }

        // The flag picks the colour: blue_02 for the app's stores ("storeInfo"), gray_04 for POIs
        // and any other flag. The colour is kept in storeNameColor, which the detail screen
        // receives.
        txtMapInfoTitle.setText(name);
        txtMapInfoTitle.setTextColor(getStoreNameColor());
        txtMapInfo.setText(address);

        // 底部显示详细信息
        mapBotton.setVisibility(View.VISIBLE);
    }

    /**
     * 显示药店简单详细信息(传入法)
     *
     * @param name 药店名称
     * @param address 地址
     */
    private void showStoreDetailInfo(String markFlag,String name, String address,String chainName) {

        // 判断是药店覆盖物还是poi覆盖物
        if (markFlag.equals("storeInfo")){
            // 提供咨询功能，药店名称显示蓝色
            storeNameColor = getResources().getColor(R.color.blue_02);
        }else if (markFlag.equals("poiInfo")){
            // 不提供咨询功能，药店名称显示黑色
            storeNameColor = getResources().getColor(R.color.gray_04);
        }else{
            // 不提供咨询功能，药店名称显示黑色
            storeNameColor = getResources().getColor(R.color.gray_04);
        }

        // 判断是否有连锁药店名称
        if (!chainName.equals("")) {
            // Example: name A with chain name B shows as "A-B", and an empty chain name shows A
            // alone. The flag picks the colour as in the three-argument overload.
            txtMapInfoTitle.setText(name + "-" + chainName);
        } else {
            txtMapInfoTitle.setText(name);
        }

        txtMapInfoTitle.setTextColor(getStoreNameColor());
        txtMapInfo.setText(address);

        // 底部显示详细信息
        mapBotton.setVisibility(View.VISIBLE);
    }

    /**
     * 转移至药店详细信息界面
     */
    public void gotoDrugstoreDetailInfo() {
        // destStoreInfo may be a StoreInfo built from a POI in MarkerClickListener, holding only
        // its name, location, address and phone.
        Intent intent = new Intent(this, DrugStoreInfoActivity.class);
        intent.putExtra("destStoreInfo", destStoreInfo); // 药店基本信息，用于药店地址、电话等信息设置
        intent.putExtra("storeNameColor", getStoreNameColor());
        // Request code 111. A RESULT_OK return starts route planning in onActivityResult.
        startActivityForResult(intent, 111);
    }

    /**
     * 获得药店名称颜色状态
     */
    public int getStoreNameColor() {
        return storeNameColor;
    }

    /**
     * 路线规划结果监听类
     */
    private class RoutePlanResultListener implements OnGetRoutePlanResultListener {
        // 公交路线结果
        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {
            // Any outcome other than success, including an ambiguous address, shows the toast.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                toastShortInfo("抱歉，未找到公交路线");
            }
            if (result == null) {
                return;
            }
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                //起终点或途经点地址有岐义，获取建议查询信息
                result.getSuggestAddrInfo();
            } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                // 移除路线覆盖物
                if (routeOverlay != null) {
                    // Only one route overlay is kept; the previous one is removed before the new
                    // route is drawn. The first route line is used, and setting nodeIndex to -1
                    // makes Next start at step 0.
                    routeOverlay.removeFromMap();
                }
                // 下一节点按钮可用
                btnNextNode.setEnabled(true);
                // 获取公交路线覆盖物
                TransitRouteOverlay overlay = new MyTransitRouteOverlay(baiduMap);
                // 为节点索引赋值
                nodeIndex = -1;
                // 地图中路线
                mRoute = result.getRouteLines().get(0);
                // 路线覆盖物
                routeOverlay = overlay;
                // 添加至地图的覆盖物上
                baiduMap.setOnMarkerClickListener(overlay);
                // 公交路线数据
                overlay.setData(result.getRouteLines().get(0));
                // The overlay has replaced MarkerClickListener as the map's marker listener, which
                // is why the return paths install MarkerClickListener again. zoomToSpan fits the
                // camera to the whole route.
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }

        //驾车路线结果
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                toastShortInfo("抱歉，未找到驾车路线");
            }
            if (result == null) {
                return;
            }
            // The combined test passes only for NO_ERROR.
            if (result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
                    && result.error == SearchResult.ERRORNO.NO_ERROR) {
                // 移除路线覆盖物
                if (routeOverlay != null) {
                    routeOverlay.removeFromMap();
                }

                // 下一节点按钮可用
                btnNextNode.setEnabled(true);

                DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(baiduMap);
                // 为节点索引赋值
                nodeIndex = -1;
                // 地图中路线
                mRoute = result.getRouteLines().get(0);
                // 路线覆盖物
                routeOverlay = overlay;
                // 添加至地图的覆盖物上
                baiduMap.setOnMarkerClickListener(overlay);
                // 驾车路线数据
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }

        //步行路线结果
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                toastShortInfo("抱歉，未找到步行路线");
            }
            if (result == null) {
                return;
            }
            if (result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
                    && result.error == SearchResult.ERRORNO.NO_ERROR) {
                // 移除路线覆盖物
                if (routeOverlay != null) {
                    routeOverlay.removeFromMap();
                }
                // 下一节点按钮可用
                btnNextNode.setEnabled(true);

                // A walking result also writes the current address back to the bottom text,
                // because browsing steps overwrites it with step instructions.
                WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(baiduMap);
                // 为节点索引赋值
                nodeIndex = -1;
                // 地图中路线
                mRoute = result.getRouteLines().get(0);
                // 路线覆盖物
                routeOverlay = overlay;
                // 显示底部布局及信息
                txtRouteMapInfo.setText("当前位置:" + getAddr());
                // 添加至地图的覆盖物上
                baiduMap.setOnMarkerClickListener(overlay);
                // 步行路线数据
                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
                overlay.zoomToSpan();
            }
        }
    }

    /**
     * 地图标记项目点击事件
     *
     */
    private class MarkerClickListener implements BaiduMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {

            // A marker is looked up in both maps. Returning true consumes the tap; false, for
            // markers in neither map such as route markers, leaves the tap to the map's own
            // handling.
            boolean result = true;

            // 药店覆盖物信息
            StoreInfo storeInfo = mapStoreMarker.get(marker);

            // poi覆盖物信息
            PoiInfo poiInfo = mapPoiMarker.get(marker);

            // 若为药店覆盖物
            if (storeInfo != null) {
                // 显示药店简要信息
                String markFlag = "storeInfo";
                showStoreDetailInfo(markFlag,storeInfo.getStoreName(), storeInfo.getStoreAddr(),storeInfo.getOrgName());

                // 选定药店详细信息
                destStoreInfo = storeInfo;
            }
            // poi覆盖物
            else if (poiInfo != null) {

                // 显示药店简要信息
                String markFlag = "poiInfo";
                showStoreDetailInfo(markFlag,poiInfo.name, poiInfo.address);
                // A POI has no StoreInfo, so one is built from its name, location, address and
                // phone. It then serves as the destination for routes and for the detail screen.
                destStoreInfo = new StoreInfo();
                destStoreInfo.setStoreName(poiInfo.name);
                destStoreInfo.setLatitude(poiInfo.location.latitude);
                destStoreInfo.setLongitude(poiInfo.location.longitude);
                destStoreInfo.setStoreAddr(poiInfo.address);
                destStoreInfo.setCellPhone(poiInfo.phoneNum);
            } else {
                result = false;
            }

            return result;
        }
    }


    /**
     * POI监听类别
     *
     */
    private class MapPoiListener implements OnGetPoiSearchResultListener {
        @Override
        public void onGetPoiResult(PoiResult result) {
            // A null or not-found result keeps the previous POI markers on the map. Other errors
            // are ignored in the same way.
            if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                showPoiInfo(result.getAllPoi());
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                toastShortInfo("抱歉，未找到结果");
            }
        }
    }

    /**
     * 建立公交路线覆盖物
     */
    private class MyTransitRouteOverlay extends TransitRouteOverlay {

        public MyTransitRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            // While useDefaultIcon is false, null is returned and the overlay base class decides
            // the start icon. The terminal icon follows the same rule.
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }

    /**
     * 建立驾车路线覆盖物
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            // Same icon rule as the transit overlay, for driving routes.
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }

    /**
     * 建立步行路线覆盖物
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            // Same icon rule as the transit overlay, for walking routes.
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }
}
