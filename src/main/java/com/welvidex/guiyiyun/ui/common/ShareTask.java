package com.welvidex.guiyiyun.ui.common;

import android.os.AsyncTask;

/**
 * The follow-up task of ShareReceiver, started at most once per receiver after a share result of
 * 1002 that is not a gift share. No sender in this program sends 1002 and the app API has no call
 * to make after a share, so the task has no work here.
 */
class ShareTask extends AsyncTask<Void, Void, Void>
{
	ShareTask(ShareReceiver receiver)
	{
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return null;
	}
}
