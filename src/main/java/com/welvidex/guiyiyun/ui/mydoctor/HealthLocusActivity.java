/*
 * Hosts a HealthArchiveFragment in the container view and gives it its title through a "title"
 * argument.
 */
package com.welvidex.guiyiyun.ui.mydoctor;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;
import com.welvidex.guiyiyun.ui.main.HealthArchiveFragment;

public class HealthLocusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_doctor_health_locus_activity);
        // This runs on every onCreate, including recreation, so a new fragment always replaces any
        // restored one.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        HealthArchiveFragment fragment = new HealthArchiveFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", "健康档案");
        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment);
        transaction.commit();

    }
}
