/*
 * Shows the drug category tree in an expandable list whose adapter fetches categories on its own
 * background thread, and puts a search box in the action bar. The loader is started in onCreate
 * once the adapter is attached, and it is stopped in onDestroy so the thread does not outlive the
 * screen.
 */
package com.welvidex.guiyiyun.ui.medicine;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

/**
 * 药品分类界面
 */
public class MedicineActivity extends BaseActivity {

    private ExpandableListView mDrugCategoryListView;
    private MedicineAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityActionBar("药品分类");
        setContentView(R.layout.medicine_activity);
        mDrugCategoryListView = (ExpandableListView) findViewById(R.id.drugCategoryList);

        mAdapter = new MedicineAdapter(this, mDrugCategoryListView, getAppClient());
        mDrugCategoryListView.setAdapter(mAdapter);
        // Starting the loader fetches the top-level categories (parent id 0). The list stays empty
        // until that result arrives and the adapter is notified.
        mAdapter.startThread();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean back = false;
        switch (item.getItemId()) {
            // Respond to the action bar's Up button
            case android.R.id.home:
                // Up closes this screen rather than navigating to a parent activity.
                finish();
                back = true;
                break;
            default:
                back = super.onOptionsItemSelected(item);
                break;
        }
        return back;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.medicine, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        final SearchView sv = (SearchView) searchItem.getActionView();
        // With the submit button off, a query is sent from the keyboard's search action.
        sv.setSubmitButtonEnabled(false);
        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Search queries are handled by SearchMedicineActivity
        ComponentName cn = new ComponentName(this, SearchMedicineActivity.class);
        SearchableInfo info = manager.getSearchableInfo(cn);
        // A missing searchable configuration is only logged, and null is still handed to the
        // search view below.
        if (info == null) {
            Log.e("SearchableInfo", "Fail to get search info.");
        }
        sv.setSearchableInfo(info);
        return true;
    }

    @Override
    public void onDestroy() {
        // Stopping the loader quits its looper, so results fetched after this point are not posted
        // to the list as data changes.
        mAdapter.cancelThread();
        super.onDestroy();
    }
}
