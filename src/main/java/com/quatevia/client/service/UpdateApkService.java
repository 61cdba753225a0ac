/*
 * Downloads an APK named by the "apk_url" intent extra on the IntentService worker thread. While
 * bytes arrive it shows a custom progress notification, then either launches the package installer
 * on the saved file or posts a failure notification. onHandleIntent builds the shared notification
 * objects before calling downloadFile, which reads them to update progress, so downloadFile
 * depends on onHandleIntent having run first. getApkSaveFile picks external storage when mounted,
 * else the app files directory, and returns a freshly created file.
 */
package com.quatevia.client.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.RemoteViews;

import com.quatevia.client.R;
import com.quatevia.client.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApkService extends IntentService {

	private static final String TAG = UpdateApkService.class.getSimpleName();
	private NotificationManager mNotifManager;
	/**
	 * Two notification slots: progress is posted and cancelled under ID_DOWNLOADING, while success
	 * and failure share ID_DOWNLOAD_COMPLETE, so a later result replaces an earlier one.
	 */
	private static final int ID_DOWNLOAD_COMPLETE = 1001;
	private static final int ID_DOWNLOADING = 1002;
	/** 下载状态的msg常量 */
	public static final int MSG_UNDOWN = 0;
	public static final int MSG_DOWNING = 1;
	public static final int MSG_FAILURE = 2;
	public static final int MSG_FINISH = MSG_DOWNING;
	/**
	 * All three are set in onHandleIntent and read by downloadFile, which re-posts
	 * mDownNotification with mContentView each time the whole percentage changes.
	 */
	private PendingIntent mDownPendingIntent;
	private RemoteViews mContentView;
	private Notification mDownNotification;

	public UpdateApkService() {
		super("UpdateApkService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mNotifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mContentView = new RemoteViews(getPackageName(), R.layout.notification_download);
		// Wraps an Intent with no action or component, so the progress notification has a content
		// intent without naming a screen to open.
		mDownPendingIntent = PendingIntent.getActivity(UpdateApkService.this, 0, new Intent(), 0);
		mDownNotification = new Notification(android.R.drawable.stat_sys_download,"", System.currentTimeMillis());
		mDownNotification.flags = Notification.FLAG_ONGOING_EVENT;
		// FLAG_AUTO_CANCEL意思是点击后自动清除通知栏上的这个
		mDownNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// The saved name is the text after the last slash, e.g. ".../files/app-2.apk" gives
		// "app-2.apk"; with no slash, lastIndexOf gives -1 and the whole string is used.
		String downUrl = intent.getStringExtra("apk_url");
		// 根据下载链接从中分解出要保存到手机的名称
		String fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
		// 设置通知的下载文件名
		mContentView.setTextViewText(R.id.notificationTitle, fileName);
		// Null only when an IOException occurred while preparing the file; downloading is then
		// skipped and the failure branch runs.
		File saveFilePath = getApkSaveFile(fileName);
		boolean downSuc = false;
		if(saveFilePath != null){
			downSuc = downloadFile(downUrl,saveFilePath);
		}
		
		if(downSuc){// 下载成功
			Notification notification = new Notification(android.R.drawable.stat_sys_download_done,"", System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Uri.fromFile with the APK MIME type routes this view intent to the system package
			// installer.
			installIntent.setDataAndType(Uri.fromFile(saveFilePath), "application/vnd.android.package-archive");
			PendingIntent contentIntent = PendingIntent.getActivity(
					UpdateApkService.this, 0, installIntent, 0);
			notification.setLatestEventInfo(this, "下载完成，点击安装!", null,contentIntent);
			mNotifManager.notify(ID_DOWNLOAD_COMPLETE, notification);
			// The installer is started directly as well as through the notification, and the
			// completion notification is cancelled right after it is posted.
			startActivity(installIntent);
			mNotifManager.cancel(ID_DOWNLOAD_COMPLETE);
		}else{// 下载失败
			// Reached both when the save file could not be prepared and when downloadFile returned
			// false.
			Notification notification = new Notification(android.R.drawable.stat_sys_download_done,"", System.currentTimeMillis());
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			// FLAG_AUTO_CANCEL意思是点击后自动清除通知栏上的这个
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			PendingIntent contentIntent = PendingIntent.getActivity(UpdateApkService.this, 0, new Intent(), 0);
			notification.setLatestEventInfo(this, "下载失败", null,contentIntent);
			mNotifManager.notify(ID_DOWNLOAD_COMPLETE, notification);
		}
	}

	/** 获取保存的文件 */
	private File getApkSaveFile(String fileName) {
		File apkFile = null;
		boolean isInSdcard = false;
		try {
			// External storage is used only when its state equals MEDIA_MOUNTED; otherwise the
			// file goes under getFilesDir().
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
				apkFile = new File(FileUtil.getApkFileDir(), fileName);
                isInSdcard = true;
			} else {// 没有SD卡的话，保存到手机内存目录下
				apkFile = new File(getFilesDir(), fileName);
				isInSdcard = false;
			}
			if (apkFile.exists()) {// 若存在就删除重新下载，保证得到最新的文件
				apkFile.delete();
			}
			// The file is returned whatever createNewFile reports; only an IOException makes this
			// method return null.
			boolean success = apkFile.createNewFile();
			// 设置在内存中保存的读写权限
			if (success && !isInSdcard) {
				// In the private files dir, mode 644 lets processes outside this app read the
				// file, such as the installer that opens it later.
				Runtime.getRuntime().exec("chmod 644 " + apkFile);
			}
			return apkFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 直接下载文件 */
	public boolean downloadFile(String downloadUrl, File saveFilePath) {
		// Returns true only after the whole body is written; a non-200 response or any exception
		// yields false, and the finally block closes streams and disconnects on every path.
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			if (urlConnection == null) {
				return false;
			}
			// Ten-second connect and read timeouts; a stall past either throws, lands in the catch
			// and returns false.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int fileSize = urlConnection.getContentLength();// 获取文件大小
				is = urlConnection.getInputStream();
				fos = new FileOutputStream(saveFilePath);
				byte[] buf = new byte[1024];
				int byteCount = 0;
				int downFileSize = 0;
				// Starting at -1 makes the first chunk always post a notification; after that one
				// is posted only when the whole percentage changes, e.g. 1024 of 204800 bytes
				// gives 0, then 2048 gives 1.
				int tempProgress = -1;
				while ((byteCount = is.read(buf)) != -1) {
					downFileSize += byteCount;
					// The 100L multiplier makes the product a long, so files over about 21 MB
					// don't overflow int before the division.
					int progress = (int) ((downFileSize * 100L) / fileSize);// 当前已下载文件百分比
					fos.write(buf, 0, byteCount);
					// When the last expected byte arrives the progress notification is cancelled
					// and the update below is skipped, so 100% is never posted.
					if(downFileSize == fileSize){
						mNotifManager.cancel(ID_DOWNLOADING);
						continue;
					}
					if (tempProgress != progress) {
						// 更新通知的下载进度
						mContentView.setTextViewText(R.id.progressPercent, progress + "%");
						mContentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
						mDownNotification.contentView = mContentView;
						mDownNotification.contentIntent = mDownPendingIntent;
						mNotifManager.notify(ID_DOWNLOADING, mDownNotification);
						tempProgress = progress;
					}
				}
				fos.flush();
				fos.close();
				is.close();
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
}
