/*
 * Checks a server-supplied map against the installed version name and, when the server's version
 * is newer, downloads the APK with Downloader, shows progress in a notification, then checks
 * signatures and opens the installer. setmHashMap starts the flow: it sets flag, and checkUpdate
 * either starts the download at once or first asks through an alert. startdown shows a
 * non-cancelable dialog and runs downAPK on a new thread, which hands mHandler to the Downloader.
 * The handler runs on the main looper and updates the notification, closes the dialog or installs
 * the file. A receiver registered in the constructor pauses or resumes from the notification
 * button, sharing downloader, notification and progress with the thread and handler.
 */
package com.common.sql;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.common.fileDown.Downloader;
import com.common.fileDown.LoadInfo;
import com.zenmemex.phonebus.base.LoginActivity;
import com.zenmemex.util.StringUtil;
import com.ixvera.phonebus.R;
import com.zenrovel.base.C;
import com.zenrovel.fileDown.PSAlertView;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class UpdateManager{
	public ProgressDialog dia;
	private Context mContext;
	/**
	 * Bytes completed so far: seeded from LoadInfo.getComplete() in downAPK, then grown by each
	 * DOWNLOAD message's arg1.
	 */
	private int progress;
	private boolean cancelUpdate = false;
	HashMap<String, String> mHashMap;
	private String mSavePath;
	/**
	 * True downloads without asking; false shows the notice dialog first. Set only from the map's
	 * "flag" entry.
	 */
	private boolean flag;
	private Dialog mDownloadDialog;
	private String apkName;
	
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int OVER = 3;
	private static final int START = 4;
	private UpdateAppPauseBroadcastReceiver pauseReceiver;
	public static String UPDATEAPPPAUSEBROADCAST="updateapppausebroadcast";
	
	private Downloader downloader;
	/**
	 * Total file size from LoadInfo, used as the progress bar maximum and the percentage
	 * denominator.
	 */
	private int undownfilesize;
	NotificationManager notificationManager;
	Notification notification;
	/**
	 * One id for every notify and cancel call, so updates replace the same notification and
	 * DOWNLOAD_FINISH removes it.
	 */
	private int notifyId=0;
	
	/**
	 * For example, 0.4567 formats as 45.67% in an English locale; the percent instance multiplies
	 * by 100 itself.
	 */
	public String getPercent(double d){
		NumberFormat nf=NumberFormat.getPercentInstance(); 
		nf.setMinimumFractionDigits( 2 );//保留到小数点后几位 
		return nf.format(d); 
	}

	
	class UpdateAppPauseBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Expects downloader and notification to be set already by downAPK and showProgress.
			// Resuming reloads the saved state with getDownloaderInfors before calling download
			// again.
			if (downloader.isdownloading()) {
				notification.contentView.setTextViewText(R.id.update_app_pause, "开  始");
				downloader.pause();
			}else{
				notification.contentView.setTextViewText(R.id.update_app_pause, "暂  停");
				downloader.getDownloaderInfors();
				downloader.download();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler ;
	
	
	public UpdateManager(Context context) {
		mContext = context;
		apkName = "jwxx.apk";
		IntentFilter filter=new IntentFilter(UPDATEAPPPAUSEBROADCAST);
		pauseReceiver = new UpdateAppPauseBroadcastReceiver();
		mContext.registerReceiver(pauseReceiver, filter);
		
		// Bound to the main looper so dialog, toast, notification and install calls run on the UI
		// thread even when messages come from download threads.
		mHandler = new Handler(mContext.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD:
					// The count is added to progress rather than replacing it, so arg1 is treated
					// as bytes added since the last message.
					progress += msg.arg1;
					updateNotification();
					break;
				case DOWNLOAD_FINISH:
					notificationManager.cancel(notifyId);
					installApk();
					break;
				case OVER:
				// Both cases only close the request dialog, and only if it is still showing.
				case START:
					if(dia.isShowing()){
						dia.cancel();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void updateNotification() {
		// Example: progress 512 of undownfilesize 2048 gives 0.25, shown as 25.00%. If
		// undownfilesize is 0, the double division gives NaN or Infinity rather than throwing.
		double d = (double)progress/(double)undownfilesize;
		notification.contentView.setTextViewText(R.id.update_app_progress, getPercent(d));
		notification.contentView.setProgressBar(R.id.update_progress, undownfilesize, progress, false);
		notificationManager.notify(notifyId, notification);
	}


	public void setmHashMap(HashMap<String, String> mHashMap) {
		this.mHashMap = mHashMap;
		// "1" means ask first and "0" means download at once; any other value leaves flag as it
		// was. checkUpdate then runs at once with the new map.
		if ("1".equals(mHashMap.get("flag")))
			flag = false;
		else if ("0".equals(mHashMap.get("flag")))
			flag = true;
		checkUpdate();
	}

	public void checkUpdate() {
		if (isUpdate()) {
			if(flag){
				startdown();
			}else{
				showNoticeDialog();
			}
		}
	}

	/**
	 * True only when the server value is a later version than the installed versionName.
	 */
	private boolean isUpdate() {
		// 获取当前软件版本
		String versionCode = getVersionCode(mContext);
		// 版本判断
		if (null != mHashMap) {
			// The map must hold a versionCode entry, because compareVersion splits its argument
			// without a null check.
			String serviceCode = mHashMap.get("versionCode");
			if (compareVersion(serviceCode, versionCode)>0) {
				cancelUpdate = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares versions part by part, numbers as numbers, so "1.10" is later than "1.9"; a missing
	 * part counts as 0. The result's sign is that of compareTo.
	 */
	public static int compareVersion(String v1, String v2) {
		// Example: "1.2" against "1.2.0" pads the missing third part with "0" and returns 0. Parts
		// that are not all digits, such as "0b" and "0a", compare as strings. A digit run too long
		// for a long makes Long.valueOf throw NumberFormatException.
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < a.length || i < b.length; i++) {
			String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+") ? Long.valueOf(x).compareTo(Long.valueOf(y)) : x.compareTo(y);
			if (c != 0)
				return c;
		}
		return 0;
	}

	private String getVersionCode(Context context) {
		// Stays "0" when the package lookup fails, so any positive server version then counts as
		// newer.
		String versionCode = "0";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo("com.ixvera.phonebus", 0);
			// The versionName string is returned, not the integer versionCode, so compareVersion
			// receives dotted names.
			versionCode = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void showNoticeDialog() {
		// Only the "更新" button starts the download; the "稍候 更新" button is given a null listener.
		PSAlertView.showAlertView(mContext, "版本更新",
				mHashMap.get("content"), "更新", new PSAlertView.OnAlertViewClickListener(){
			@Override
			public void OnAlertViewClick() {
				startdown();
			}}, new String[]{"稍候 更新"}, null).show();
	}

	private void startdown() {
		// The dialog is created here on the caller's thread, which must be able to show dialogs.
		// It is closed later by an OVER or START message.
		dia = DialogUtil.create(mContext, "正在请求更新...");
		dia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dia.setCancelable(Boolean.FALSE);
		dia.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downAPK();
			}
		}).start();
	}
	
	private void downAPK() {
		// Both the directory path and the full file path are computed before the blank check. On a
		// blank path, OVER closes the dialog.
		String path = getAppdownloadPath();
		mSavePath = path+apkName;
		if(!StringUtil.isBlank(path)){
			String urlstr = mHashMap.get("appurl");
			int threadcount = 1;
			// The Downloader is created once and reused, so a later call continues with the same
			// instance instead of starting a new one.
			if(downloader==null){
				downloader = new Downloader(urlstr, mSavePath, threadcount, mContext, mHandler);
			}
			// Skips everything while a download is already running, so repeated update checks do
			// not restart it.
			if (!downloader.isdownloading()) {
				showProgress();
				LoadInfo loadInfo = downloader.getDownloaderInfors();
				// Size and completed bytes must be read before download() so the percentages in
				// later DOWNLOAD messages start from the saved position.
				undownfilesize = loadInfo.fileSize;
				progress = loadInfo.getComplete();
				downloader.download();
			}
		}else{
			mHandler.sendEmptyMessage(OVER);
		}
	}
	
	private void showProgress() {
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.downloadpng, "开始更新", System.currentTimeMillis());
		
		notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.softupdate_progress);
		notification.contentView.setProgressBar(R.id.update_progress, 100, 0, false);
		
		Intent notificationIntent = new Intent(mContext, LoginActivity.class);		
		// Tapping the notification body opens LoginActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
		notification.contentIntent=contentIntent;
		
		
		//添加暂停按钮
		Intent in = new Intent(UPDATEAPPPAUSEBROADCAST);
		// The button sends the action the constructor's receiver listens for. Request code 1 with
		// FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, in
				, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setOnClickPendingIntent(R.id.update_app_pause, pendingIntent);
		
		notificationManager.notify(notifyId, notification);
	}


	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("更新");
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		builder.setView(v);
		if (!flag)
			builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					cancelUpdate = true;
				}
			});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
	}

	private void installApk() {
		File apkfile = new File(mSavePath);
		// A missing file ends the install silently. A file whose signatures differ from the
		// installed app's is deleted, so it is not installed.
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedAsInstalledApp(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because mContext may not be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
	private boolean isSignedAsInstalledApp(File apkfile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Fails when the archive cannot be parsed, has no signatures, or names a different
			// package than the running app.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !installed.packageName.equals(archive.packageName)) {
				return false;
			}
			// Comparing sets ignores order and duplicates, so both sides must hold exactly the
			// same distinct signatures.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 暂停广播
	 */
	public UpdateAppPauseBroadcastReceiver getPauseReceiver(){
		// This is the same instance registered in the constructor, which is what
		// unregisterReceiver needs to remove it.
		return pauseReceiver;
	}
	
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mSavePath = getAppdownloadPath();
					if(StringUtil.isBlank(mSavePath)){
						return;
					}
					String baseUrl = C.Upload;
					URL url = new URL(baseUrl + mHashMap.get("appurl"));
					HttpURLConnection conn =(HttpURLConnection)url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(mSavePath, apkName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					InputStream is = conn.getInputStream();
					int count = 0;
					byte[] buffer = new byte[1024];
					do {
						int byteread = is.read(buffer);
						count += byteread;
						progress = (int) (((float) count / length) * 100);
						//更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						if (byteread <= 0) {
							//下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buffer, 0, byteread);
					} while (!cancelUpdate);
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mDownloadDialog.dismiss();
		}
	}
	
	/**
	 * Ends with "/" so the file name can be appended directly. Gives "" and shows a toast (on the
	 * main thread, as the download thread calls this) when no SD card path is found.
	 */
	public String getAppdownloadPath(){
		String downloadpath;
		if(FileUtil.getSDPath()!=null){
			downloadpath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/jwxx/app/";
			FileUtil.createPath(downloadpath);
			if(!StringUtil.isBlank(downloadpath)){
				return downloadpath;
			}
		}else{
			// Posted to mHandler because downAPK calls this off the main thread, where a toast
			// cannot be shown directly.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, "SD卡文件没有找到", Toast.LENGTH_SHORT).show();
				}
			});
			downloadpath="";
		}
		return downloadpath;
	}
}
