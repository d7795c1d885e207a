/*
 * Shows a static contact page from a layout under a titled action bar; the Up button closes it and
 * other menu items go to BaseActivity.
 */
package com.welvidex.guiyiyun.ui.mycenter;

import android.os.Bundle;
import android.view.MenuItem;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.common.BaseActivity;

public class ContactInfoActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivityActionBar("联系我们");
		setContentView(R.layout.mycenter_contact_info_activity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
