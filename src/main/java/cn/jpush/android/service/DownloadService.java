/*
 * Runs each pushed message task that needs a download on the IntentService worker thread, keeps it
 * in a shared static queue, and shows progress, failure and completion as status-bar
 * notifications. onHandleIntent checks the task, reports its status, queues it and decides whether
 * anything is already downloaded or installed, then passes the work to a TaskRunner with a
 * DownloadCallback. Those helpers call back into updateProgressNotification,
 * showStatusNotification and onDownloadFinished. onCreate must run first, because it creates the
 * notification manager, the status helper and the layout ids those methods read.
 * processPendingTasks lets other callers drain the queue and forward tasks flagged for the
 * service.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.PushConfig;
import cn.jpush.android.api.PushNotifications;
import cn.jpush.android.data.DownloadMessage;
import cn.jpush.android.data.MessageDao;
import cn.jpush.android.data.MessageReporter;
import cn.jpush.android.data.MessageTask;
import cn.jpush.android.util.DeviceUtil;
import cn.jpush.android.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 后台下载推送消息内容的 IntentService
 */
public class DownloadService extends IntentService{
	
	/**
	 * Static, so it is shared by every service instance and by processPendingTasks; onHandleIntent
	 * adds tasks here, and nothing in this class removes them except the drain-and-requeue in
	 * processPendingTasks.
	 */
	public static ConcurrentLinkedQueue<MessageTask> pendingTasks = new ConcurrentLinkedQueue<MessageTask>();
	
	/**
	 * Built on the first progress update and then reused, so later updates replace the same
	 * status-bar entry instead of creating new ones.
	 */
	private Notification notification;
	NotificationManager notificationManager;
	/**
	 * Static and created only once in onCreate, so every TaskRunner across service instances
	 * receives the same Bundle.
	 */
	private static Bundle bundle;
	
	/**
	 * Zero means the custom layout ids are not resolved yet; onCreate fills these, and
	 * updateProgressNotification uses the layout only when layoutId is above zero.
	 */
	private Integer layoutId = 0;
	private Integer titleViewId = 0;
	private Integer progressBarId = 0;
	private Integer iconViewId = 0;
	private Integer progressTextViewId = 0;
	private RemoteViews remoteViews;

	MessageTask currentTask;


	private StatusHelper statusHelper;
	Handler handler = new StatusHandler(this);

	/**
	 * Empties the queue, forwards each task flagged forwardToService and puts the rest back, so a
	 * call leaves only the unforwarded tasks queued, in their original order.
	 */
	public static void processPendingTasks(Context context) {
		int size = pendingTasks.size();
		new StringBuilder(strings[4]).append(size).toString();
		LogUtil.debug();
		ArrayList<MessageTask> savedPendingTasks = new ArrayList<MessageTask>();
		MessageTask task ;
		// Kept tasks are collected first and re-offered after the loop; offering them inside the
		// loop would let poll return them again and the loop would never end.
		while(null!= (task = pendingTasks.poll())){
			if(task.forwardToService) {
				new StringBuilder(strings[5]).append(task.messageId).toString();
				LogUtil.debug();
				ServiceInterface.forwardTask(context,task);
			} else {
				LogUtil.verbose();
				savedPendingTasks.add(task);
			}
		}
		for (MessageTask savedTask:savedPendingTasks) {
			pendingTasks.offer(savedTask);
		}
	}
	
	public DownloadService() {
		super(strings[15]);
	}

	@Override
	public void onCreate() {
		LogUtil.debug();
		super.onCreate();
		this.statusHelper = new StatusHelper(this, getApplicationContext());
		notificationManager = (NotificationManager) getSystemService(strings[14]);
		
		// Created only if no earlier instance has created it, so state stored in it outlives a
		// single service instance.
		if (bundle == null) {
			bundle = new Bundle();
		}
		
		try {
			// The lookup happens only while layoutId is still 0; if no layout id is found, the ids
			// stay 0 and progress falls back to the standard notification layout.
			if (layoutId == 0) {
				HashMap<String, Integer> layoutMap =
					PushNotifications.findResourceIds(strings[13],
													  new String[] {strings[9]});
				if (layoutMap.size() > 0) {
					layoutId = layoutMap.get(strings[9]);
				}
				HashMap<String, Integer> viewMap =
					PushNotifications.findResourceIds(strings[10],
													  new String[] {strings[8],
																	strings[7],
																	strings[12],
																	strings[11]});
				if (viewMap.size() > 0) {
					titleViewId = viewMap.get(strings[8]);
					progressBarId = viewMap.get(strings[7]);
					iconViewId = viewMap.get(strings[12]);
					progressTextViewId = viewMap.get(strings[11]);
				}
			}
		} catch (Exception e) {
			LogUtil.exception();
		}
	}
	
	static final String strings[];

	static {
		String[] original = {
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", ""
		};
		// the constants are stored XOR-encoded and decoded once here
		for (int n = 0; n < original.length; n++) {
			char[] chars = original[n].toCharArray();
			for (int c = 0; c < chars.length; c++) {
				int key;
				// The key depends on the character's position modulo 5, so the five keys repeat
				// every five characters; for example, index 7 gives 7 % 5 = 2 and uses key 62.
				switch (c % 5) {
				case 0:
					key = 35;
					break;
				case 1:
					key = 63;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 22;
					break;
				}
				chars[c] = (char) (key ^ chars[c]);
			}
			// Interning makes each decoded constant the canonical String instance, so identical
			// values share one object.
			original[n] = new String(chars).intern();
		}
		strings = original;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MessageTask task;
		int notifId;
		boolean alreadyDownloaded;
		
		LogUtil.debug();
		
		// IntentService handles one intent at a time on its worker thread, so currentTask holds
		// only the task being handled now.
		currentTask = (MessageTask)intent.getSerializableExtra(strings[1]);
		if (currentTask == null) {
			LogUtil.warn(); // nothing to do
			return ;
		}
		
		// If the storage-state check fails, message 0 goes to the status helper and the task is
		// neither queued nor downloaded.
		if (!Environment.getExternalStorageState().equals(strings[6])) {
			LogUtil.warn(); // external storage NOT available
			this.statusHelper.sendEmptyMessage(0);
			return ;
		}
		
		if (currentTask.cancelled) {
			LogUtil.debug();
			return ; // don't do anything if cancelled
		}
		
		if (currentTask.reportEnabled)
			ServiceInterface.reportStatus(currentTask.messageId,
									  1012,
									  this);
		// contains relies on MessageTask equality, so a retried task that equals a queued one is
		// not added twice.
		if (!pendingTasks.contains(currentTask))
			pendingTasks.offer(currentTask);
		// Second argument 1 is used for progress notifications; showTaskNotification asks for an
		// id with 0 for the final notification.
		notifId = PushNotifications.getNotificationId(currentTask,
													  1);
		task = currentTask;
		alreadyDownloaded = task.isInstalled();

		if (!alreadyDownloaded) {
			boolean packageInstalled = false;
			if (task.isAppDownload()) { // check whether the target package is installed
				DownloadMessage downloadMsg = (DownloadMessage) task;
				if (!MessageDao.isPackageInstalled(downloadMsg.targetPackage,
													   downloadMsg.targetVersion,
													   this)) { // not installed yet
					updateProgressNotification(task, notifId, 0, 0);
				}
				else {
					packageInstalled = true;
				}
			}
			// Example: an app download whose target package and version are already installed sets
			// packageInstalled true, so no progress bar is shown and alreadyDownloaded becomes
			// true. A file download also counts as already downloaded here.
			alreadyDownloaded = packageInstalled || task.isFileDownload();
		}
		
		// Lowers the priority of the worker thread, which then builds the runner that does the
		// download work.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		new TaskRunner(this,
									  currentTask,
									  bundle,
									  new DownloadCallback(this, alreadyDownloaded, notifId),
									  3000);
	}
	
	public static boolean hasPendingTasks() {
		return pendingTasks.size() > 0;
	}
	@Override
	public void onDestroy() {
		LogUtil.debug();
		super.onDestroy();
	}

	final void updateProgressNotification(final MessageTask task,
									   final int notificationId,
									   final long limit,
									   final long total) {
		if (notification == null) {
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			Intent callbackIntent = new Intent();
	        PendingIntent pendingIntent =
	        	PendingIntent.getActivity(this.getApplicationContext(),
	        							  notificationId,
	                                      callbackIntent,
	                                      PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
		}
		
		String contentTitle = task.title;
		String contentText = strings[16];
		// Float division keeps this from throwing on total 0: the call with 0 and 0 gives NaN,
		// which casts to 0. Example: limit 512 and total 2048 give 25.
		int progress = (int)((float)limit/total*100);
		if (total > 0)
			contentText += progress + "";

		// With a custom layout, the title and icon are set once when the RemoteViews is created,
		// and each update changes only the percentage text and the bar.
		if (layoutId != null && layoutId > 0) {
			if (remoteViews == null) {
				remoteViews = new RemoteViews(getPackageName(),
											  layoutId);
				remoteViews.setTextViewText(titleViewId, contentTitle);
				remoteViews.setImageViewResource(iconViewId,
												 PushConfig.notificationIcon);
			}

			remoteViews.setTextViewText(progressTextViewId, progress + "");
			remoteViews.setProgressBar(progressBarId, 100, progress, false);
			notification.contentView = remoteViews;
		}
		else {
			Intent callbackIntent = new Intent();
			PendingIntent pendingIntent =
				PendingIntent.getActivity(this.getApplicationContext(),
										  notificationId,
										  callbackIntent,
										  PendingIntent.FLAG_UPDATE_CURRENT);
			
			notification.setLatestEventInfo(this,
											contentTitle,
											contentText,
											pendingIntent);
		}
				
		notificationManager.notify(notificationId, notification);
	}
	
	final void showTaskNotification(final MessageTask task,
									boolean installed) {
		Notification complete;
		boolean clickByReceiver = false;
		Intent intent;
		int notifId;
		boolean hasLayout = task.isUpgrade();
		
		// Non-app tasks, and app tasks whose package is already installed, open through
		// DeviceUtil's intent; an app that is not installed yet sends the click to PushReceiver
		// with the task attached.
		if (!task.isAppDownload() || installed) {
			intent = DeviceUtil.createIntent(getApplicationContext(),
											 task,
											 false);
		} else { // click is handled by PushReceiver
			intent = new Intent();
			clickByReceiver = true;
			intent.putExtra(strings[1], task);
			intent.setClass(getApplicationContext(), PushReceiver.class);
			intent.setAction(strings[0]);
			if (task.isUpgrade())
				task.notificationText = strings[3];
			else
				task.notificationText = strings[2];
		}
		
		notifId = PushNotifications.getNotificationId(task, 0);
		complete = PushNotifications.buildNotification(getApplicationContext(),
													   notifId,
													   intent,
													   task,
													   hasLayout,
													   clickByReceiver);
		if (complete != null) {
			notificationManager.notify(notifId, complete);
		} else {
			LogUtil.error();
		}
	}

	static void showStatusNotification(DownloadService service,
									   int notificationId,
									   MessageTask task,
									   int status) {
		// Nothing is shown for status 0 or for an installed task; statuses 2 and 3 get an
		// insistent notification, 1 an ongoing one, and any other value returns without notifying.
		if (status != 0 && !task.isInstalled()) {
			int flags = Notification.FLAG_INSISTENT;
			String contentText;
			if (2 == status) {
				contentText = strings[20];
			} else if (3 == status) {
				contentText = strings[19];
			} else {
				if (1 != status) {
					return;
				}
				contentText = strings[21];
				flags = Notification.FLAG_ONGOING_EVENT;
			}
			String contentTitle = task.title;
			Intent retryIntent = new Intent();
			// Only statuses that TaskRunner accepts for retry get an intent that restarts this
			// service with the task; otherwise the notification carries an empty intent.
			if (TaskRunner.canRetry(status)) { // clicking restarts the download
				retryIntent.setClass(service.getApplicationContext(), DownloadService.class);
				// The retry count is reset before the task is serialized into the extra, so the
				// restarted run sees -1.
				task.retryCount = -1;
				retryIntent.putExtra(strings[1], task);
			}
			Notification statusNotification = new Notification();
			statusNotification.icon = android.R.drawable.stat_sys_download_done;
			statusNotification.when = System.currentTimeMillis();
			statusNotification.flags = flags;
			// FLAG_UPDATE_CURRENT with the notification id as request code means a later status
			// for the same id replaces the extras in the existing PendingIntent.
			PendingIntent pendingIntent =
				PendingIntent.getService(service,
										 notificationId,
										 retryIntent,
										 PendingIntent.FLAG_UPDATE_CURRENT);
			statusNotification.setLatestEventInfo(service.getApplicationContext(),
												  contentTitle,
												  contentText,
												  pendingIntent);
			service.notificationManager.notify(notificationId, statusNotification);
		}
	}

	static void onDownloadFinished(DownloadService service, MessageTask task) {
		// A task that is already installed only opens its message; nothing is reported or shown as
		// a notification.
		if (task.isInstalled()) {
			DeviceUtil.openMessage(service.getApplicationContext(), task);
		} else {
			String filePath = task.getFilePath();
			if (task.isAppDownload() && !TextUtils.isEmpty(filePath)) {
				DownloadMessage downloadMsg = (DownloadMessage) task;
				String extraInfo = downloadMsg.hasExtraInfo ? downloadMsg.extraInfo : strings[17];
				PackageInfo packageInfo = null;
				try {
					// A failed or unreadable archive leaves packageInfo null, so the report uses
					// the package name sent with the message, or an empty name if that is empty
					// too.
					packageInfo = service.getPackageManager().getPackageArchiveInfo(filePath, 16384);
				} catch (Exception e) {
					LogUtil.exception();
				}
				String packageName;
				if (packageInfo != null) {
					packageName = packageInfo.packageName;
				} else {
					packageName = "";
				}
				// fall back to the package name sent with the message
				MessageReporter.reportDownloaded(service, task,
						TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(downloadMsg.appPackageName)
								? downloadMsg.appPackageName : packageName,
						extraInfo);
				// If the target package and version are already installed, the notification opens
				// the app directly; otherwise showNotification and autoInstall decide whether to
				// notify, install, or both.
				if (MessageDao.isPackageInstalled(downloadMsg.targetPackage,
												  downloadMsg.targetVersion,
												  service.getApplicationContext())) {
					service.showTaskNotification(task, true);
				} else {
					if (downloadMsg.showNotification) {
						service.showTaskNotification(task, false);
					}
					if (downloadMsg.autoInstall) {
						DeviceUtil.installApk(service.getApplicationContext(), filePath);
					}
					if (!downloadMsg.showNotification && !downloadMsg.autoInstall) {
						LogUtil.debug();
					}
				}
			} else if (task.isFileDownload() && !TextUtils.isEmpty(filePath)) {
				service.showTaskNotification(task, false);
			} else {
				new StringBuilder(strings[18]).append(filePath).toString();
				LogUtil.debug();
			}
		}
	}
	

}
