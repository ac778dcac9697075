/*
 * Downloads a new app version in the background and hands it to the system package installer.
 * onStartCommand stores the url. A bound client then registers a callback and calls start, which
 * shows an ongoing notification and runs DownloadAPKRun on a new thread. That runnable reports
 * through mHandler: progress updates the notification and the callback, and completion or failure
 * runs end, which clears the state, resets the application's download flag and stops the service.
 * The url must arrive through a start command before start is called, or start does nothing.
 */
package com.vellavan.babygo.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.DownloadAPKRun;
import com.vellavan.babygo.activity.UpdateActivity;

import java.io.File;

/**
 * 新版本下载服务: 以 "url" 启动, 绑定后 start() 用 DownloadAPKRun
 * 下载到 SD 卡的 EM.apk, 进度显示在通知栏并回调 (Integer 0-100, 失败 -1), 完成回调 "finish"
 * 并交给系统安装器。
 */
public class DownloadService extends Service {

	private static final int NOTIFY_ID = 1;
	private static final String CHANNEL_ID = "download";

	private MyApplication app;
	private String url;
	private boolean downloading;
	private boolean canceled;
	/**
	 * -1 means no progress has been shown yet. This lets a first report of 0% pass the p !=
	 * progress check, and end resets it for the next download.
	 */
	private int progress = -1;
	private UpdateActivity.ICallbackResult callback;
	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;
	private RemoteViews mViews;
	private final DownloadBinder binder = new DownloadBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		app = (MyApplication) getApplication();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start without a url extra keeps the url already held.
		if (intent != null && intent.getStringExtra("url") != null) {
			url = intent.getStringExtra("url");
		}
		// Not sticky: if the process is killed, the system does not recreate the service, so the
		// client has to start a lost download again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder {

		public void addCallback(UpdateActivity.ICallbackResult cb) {
			callback = cb;
		}

		/** 开始下载, 已在下载或没有 url 时不做什么 */
		public void start() {
			// downloading is cleared only in end, so a second tap while a download runs starts no
			// second thread.
			if (downloading || url == null) return;
			downloading = true;
			canceled = false;
			showNotification();
			new Thread(new DownloadAPKRun(url, mHandler)).start();
		}

		/** 下载失败后为 true */
		public boolean isCanceled() {
			return canceled;
		}
	}

	private void showNotification() {
		// Android 8.0 and later need a channel for any notification. Creating an existing channel
		// id again does not add a duplicate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
			mBuilder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			mBuilder = new Notification.Builder(this);
		}
		mViews = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		mViews.setTextViewText(R.id.tv_progress, "正在下载...");
		mViews.setProgressBar(R.id.progressbar, 100, 0, false);
		mBuilder.setSmallIcon(R.drawable.ic_launcher).setOngoing(true).setContent(mViews);
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
	}

	// DownloadAPKRun 的消息: 1 进度(obj 百分比), 2 完成, -1 失败
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Repeated percentages are dropped, so the notification is rebuilt only when the
				// number changes. For example, reports of 5, 5, 6 post twice.
				int p = (Integer) msg.obj;
				if (p != progress) {
					progress = p;
					mViews.setTextViewText(R.id.tv_progress, "已下载 " + p + "%");
					mViews.setProgressBar(R.id.progressbar, 100, p, false);
					mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
					if (callback != null) callback.OnBackResult(p);
				}
				break;
			case 2:
				end();
				// The installer is pointed at EM.apk in the root of external storage.
				install(new File(Environment.getExternalStorageDirectory(), "EM.apk"));
				if (callback != null) callback.OnBackResult("finish");
				break;
			case -1:
				// After the service stops, canceled lets the client tell a failure from a finished
				// download through isCanceled.
				canceled = true;
				end();
				Toast.makeText(DownloadService.this, "下载失败", Toast.LENGTH_SHORT).show();
				if (callback != null) callback.OnBackResult(-1);
				break;
			}
		}
	};

	/**
	 * Shared by the success and failure paths. It clears downloading so start can run again, puts
	 * progress back to -1, clears the application's isDownload flag, removes the notification and
	 * stops the service.
	 */
	private void end() {
		downloading = false;
		progress = -1;
		app.setDownload(false);
		mNotificationManager.cancel(NOTIFY_ID);
		stopSelf();
	}

	/** 交给系统安装 apk */
	private void install(File file) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because the activity is started from a Service context, which has no task of its
		// own.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
	}
}
