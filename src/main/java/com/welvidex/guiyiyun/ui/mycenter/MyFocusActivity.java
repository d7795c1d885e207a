/*
 * Shows the user's followed doctors, hospitals and stores as three fragments in one container,
 * switched by three tab headers. onCreate reuses each fragment that the system restored, found by
 * its class-name tag, or creates a new one. It hides any restored fragments and then selects tab
 * 0. selectTab enables the chosen tab's text and underline, disables the other two, and passes the
 * chosen fragment to switchFragment. switchFragment hides currentFragment and then adds or shows
 * the new one, so currentFragment is the only record of which fragment is visible.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.common.TitleView;

public class MyFocusActivity extends BaseActivity implements View.OnClickListener {

    private TitleView titleView;
    private FragmentManager fragmentManager;

    /**
     * 当前显示的Fragment
     */
    private Fragment currentFragment;
    /**
     * 医生关注Fragment
     */
    private DoctorFocusFragment doctorFragment;
    /**
     * 医院关注Fragment
     */
    private HospitalFocusFragment hospitalFragment;
    /**
     * 药店关注Fragment
     */
    private StoreFocusFragment storeFragment;



    /**
     * 选择指定的TAB
     *
     * @param tabIdx tab, 从0开始
     */
    private void selectTab(int tabIdx) {

        //设置头部样式，并同步Fragment的显示
        switch (tabIdx) {
            // In each case exactly one text-and-line pair is enabled; an index outside 0 to 2
            // matches no case and changes nothing.
            case 0:
                findViewById(R.id.txtDoc).setEnabled(true);
                findViewById(R.id.lineView1).setEnabled(true);
                findViewById(R.id.txtHospital).setEnabled(false);
                findViewById(R.id.lineView2).setEnabled(false);
                findViewById(R.id.txtStore).setEnabled(false);
                findViewById(R.id.lineView3).setEnabled(false);
                switchFragment(doctorFragment);
                break;
            case 1:
                //将TAB置为选中状态
                findViewById(R.id.txtDoc).setEnabled(false);
                findViewById(R.id.lineView1).setEnabled(false);
                findViewById(R.id.txtHospital).setEnabled(true);
                findViewById(R.id.lineView2).setEnabled(true);
                findViewById(R.id.txtStore).setEnabled(false);
                findViewById(R.id.lineView3).setEnabled(false);
                switchFragment(hospitalFragment);
                break;
            case 2:
                //将TAB置为选中状态
                findViewById(R.id.txtDoc).setEnabled(false);
                findViewById(R.id.lineView1).setEnabled(false);
                findViewById(R.id.txtHospital).setEnabled(false);
                findViewById(R.id.lineView2).setEnabled(false);
                findViewById(R.id.txtStore).setEnabled(true);
                findViewById(R.id.lineView3).setEnabled(true);
                switchFragment(storeFragment);
                break;
        }
    }

    /**
     * 切换到指定Fragment
     *
     * @param fragment 要显示的fragment
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // When the fragment is already current, the transaction is begun but never committed, so
        // choosing the visible tab again has no effect.
        if (fragment != currentFragment) {
            //隐藏已显示的Fragment
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            currentFragment = fragment;
            //显示需要显示的Fragment
            if (!fragment.isAdded()) {
                // Adding the fragment with its class name as the tag is what lets onCreate find it
                // again with findFragmentByTag after a restore.
                ft.add(R.id.container, fragment, fragment.getClass().getName());
            } else {
                ft.show(fragment);
            }
            // commitAllowingStateLoss lets the switch be committed even after the state has been
            // saved; such a change can be lost if the activity is later restored.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.focusDocLL://点击"医生"
                selectTab(0);
                break;
            case R.id.focusHospitalLL://点击"医院"
                selectTab(1);
                break;
            case R.id.focusStoreLL://点击"药店"
                selectTab(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_focus_activity);
        titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.showLeftImageTitle("我的关注", new MyFocusTitleClickListener(this));
        fragmentManager = getFragmentManager();
        findViewById(R.id.focusDocLL).setOnClickListener(this);
        findViewById(R.id.focusHospitalLL).setOnClickListener(this);
        findViewById(R.id.focusStoreLL).setOnClickListener(this);

        // All three fragments are created up front, or taken back from the restored state; only the
        // doctor one is added until another tab is chosen.
        storeFragment = (StoreFocusFragment) fragmentManager.findFragmentByTag(StoreFocusFragment.class.getName());
        if (storeFragment == null) {
            storeFragment = new StoreFocusFragment();
        }
        hospitalFragment = (HospitalFocusFragment) fragmentManager.findFragmentByTag(HospitalFocusFragment.class.getName());
        if (hospitalFragment == null) {
            hospitalFragment = new HospitalFocusFragment();
        }
        doctorFragment = (DoctorFocusFragment) fragmentManager.findFragmentByTag(DoctorFocusFragment.class.getName());
        if (doctorFragment == null) {
            doctorFragment = new DoctorFocusFragment();
        }
        // After a restore the fragments come back already added, while currentFragment starts as
        // null. Hiding every added fragment first means that switchFragment, which hides only
        // currentFragment, leaves just the selected fragment showing. Example: if the store tab
        // was showing, the store fragment is hidden here and selectTab(0) then shows the doctor
        // fragment.
        if (savedInstanceState != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (storeFragment.isAdded()) {
                ft.hide(storeFragment);
            }
            if (hospitalFragment.isAdded()) {
                ft.hide(hospitalFragment);
            }
            if (doctorFragment.isAdded()) {
                ft.hide(doctorFragment);
            }
            ft.commitAllowingStateLoss();
        }

        //默认选择医生
        selectTab(0);
    }
}
