/*
 * Shows a toast for each share result broadcast it receives. When the status is 1002 and
 * ShareConfig reports no gift, it also starts a ShareTask.
 */
package com.welvidex.guiyiyun.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welvidex.share.ShareConfig;

public class ShareReceiver extends BroadcastReceiver
{
	AsyncTask shareTask;
	Context context;

	/**
	 * Codes 1000 and 1002 both map to the share-succeeded message; any other unknown code gets a
	 * generic error message.
	 */
	private String getStatusMessage(int status)
	{
		String msg;
		switch (status)
		{
		case 998:
			msg = "未安装该客户端应用或该客户端是非官方版本。";
			break;
		case 999:
			msg = "分享失败";
			break;
		case 1000:
			msg = "分享成功";
			break;
		case 1001:
			msg = "取消分享";
			break;
		case 1002:
			msg = "分享成功";
			break;
		default:
			msg = "其他错误";
			break;
		}
		return msg;
	}
	
	private AsyncTask executeShareTask(){
		return new ShareTask(this).execute();
	}
	
	public void startShareTask(){
		// Runs at most once per receiver instance, because the task reference is kept after the
		// first start.
		if (shareTask == null){
			shareTask = executeShareTask();
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context = context;
		if (intent.getAction().equals("com.welvidex.gophar.SHARE_ACTION"))
		{
			// A missing status reads as 0 and falls through to the generic message.
			int status = intent.getIntExtra("key_status", 0);
			int type = intent.getIntExtra("key_type", 0);
			Toast.makeText(context, getStatusMessage(status), Toast.LENGTH_SHORT).show();
			if (status == 1002 && !ShareConfig.getInstance().isGift()){
				startShareTask();
			}
		}
	}

}
