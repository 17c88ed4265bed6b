/*
 * Keeps an ongoing notification that opens MainActivity, and lets other components show or remove
 * it by broadcast. onCreate registers the receiver and posts the notification, and each start
 * command posts it again. A broadcast with INTENT_ACTION_MESSAGE_NOTICE and the boolean extra
 * INTENT_KEY_OPEN_NOTICE, true when absent, calls openNotice or closeNotice. On Android O and
 * later the notification puts the service in the foreground under its own channel; on older
 * versions it is posted through the notification manager under mNotifyId.
 */
package com.obleria.downloader.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.base.kit.util.log.AppLogger;
import util.ResourceUtils;

import com.obleria.downloader.MainActivity;
import com.kstake.downloader.R;

public class NoticeService extends Service {
	/**
	 * The only action the receiver acts on; intents with other actions are ignored.
	 */
	public static String INTENT_ACTION_MESSAGE_NOTICE = "intent_action_message_notice";
	public static  String INTENT_KEY_OPEN_NOTICE = "intent_key_open_notice";
	/**
	 * Notification id used on pre-O systems; the O path passes 1 straight to startForeground.
	 */
	private static int mNotifyId = 1;
	/**
	 * Assigned only in the pre-O branch of openNotice and used by closeNotice on that branch, so
	 * openNotice has to run first, as onCreate makes sure.
	 */
	private NotificationManager mNotificationManager = null;
	private Notification mNotification = null;

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (INTENT_ACTION_MESSAGE_NOTICE.equals(intent.getAction())) {
				// A missing extra counts as a request to open.
				boolean open = intent.getBooleanExtra(INTENT_KEY_OPEN_NOTICE, true);
				if (open) {
					openNotice();
				} else {
					closeNotice();
				}
			}

		}
	};

	/**
	 * Created in openNotice and deleted in closeNotice; creating it again with the same id updates
	 * its name.
	 */
	private String CHANNEL_ID = "download_channel_01";


	private void closeNotice() {
		// On O and later, the foreground notification is removed before its channel is deleted (a
		// channel in use by a foreground service cannot be). The service itself stays started.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			stopForeground(true);
			notificationManager.deleteNotificationChannel(CHANNEL_ID);
		}else {
			mNotificationManager.cancel(mNotifyId);
		}
	}

	private void openNotice() {
		Intent intent = new Intent();
		// SINGLE_TOP reuses a MainActivity already at the top of its task instead of stacking a
		// new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(getApplicationContext(), MainActivity.class);
		// The request code is the app-name resource id. FLAG_UPDATE_CURRENT refreshes an existing
		// matching pending intent, and FLAG_IMMUTABLE stops others from altering it.
		PendingIntent pendInt = PendingIntent.getActivity(this, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, ResourceUtils.getString(R.string.text_app_notice_content),
					NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(mChannel);

			mNotification = new Notification.Builder(this, CHANNEL_ID)
					.setContentTitle(ResourceUtils.getString(R.string.text_app_notice_title))
					.setContentText(ResourceUtils.getString(R.string.text_app_notice_content))
					.setContentIntent(pendInt)
					.setSmallIcon(R.mipmap.ic_launcher)
					.build();
			// ONGOING and NO_CLEAR keep the user from swiping the notification away.
			mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			// Posts the notification and moves the service to the foreground; calling it again on
			// a later start updates it.
			startForeground(1, mNotification);

		}else {
			mNotification = new Notification.Builder(this)
					.setContentTitle(ResourceUtils.getString(R.string.text_app_notice_title))
					.setContentText(ResourceUtils.getString(R.string.text_app_notice_content))
					.setContentIntent(pendInt)
					.setSmallIcon(R.mipmap.ic_launcher)
					.build();
			mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

			//获取系统的NotificationManager服务
			mNotificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			//发起Notification

			mNotificationManager.notify(mNotifyId, mNotification);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		AppLogger.tag("InsDownload").e("NoticeService onBind()");
		// Returning null means the service cannot be bound and is driven only through starts and
		// the broadcast.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.tag("InsDownload").e("NoticeService onCreate");

		IntentFilter filter = new IntentFilter(INTENT_ACTION_MESSAGE_NOTICE);
		// Registered for the service's lifetime and unregistered in onDestroy.
		registerReceiver(mMessageReceiver, filter);
		openNotice();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		AppLogger.tag("InsDownload").e("NoticeService onStart()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		AppLogger.tag("InsDownload").e("NoticeService onStartCommand()");
		// Posts on every start, so starting the service again brings the notification back after a
		// broadcast closed it.
		openNotice();
		// The superclass's return value decides restart behaviour; no custom policy is set.
		return super.onStartCommand(intent, flags, startId);
	}


}
