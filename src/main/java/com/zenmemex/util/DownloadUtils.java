/*
 * Queues an apk download with the system DownloadManager into the public Downloads folder. It then
 * listens for the completion broadcast and opens the package installer on the saved file.
 * downloadAPK must run first, because it sets the task id, file and manager that the receiver uses
 * later.
 */
package com.zenmemex.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 用系统下载管理器下载apk到公共Download目录，下载完成后安装
 */
public class DownloadUtils {
	private Context context;
	private DownloadManager downloadManager;
	private long mTaskId;
	private File file;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Completion broadcasts arrive for every download, so other ids are ignored and the
			// receiver stays registered.
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mTaskId) {
				return;
			}
			// The receiver unregisters itself on its own task's broadcast, whether or not the
			// download succeeded.
			context.unregisterReceiver(this);
			Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(mTaskId));
			if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
				installAPK();
			}
			c.close();
		}
	};

	public DownloadUtils(Context context) {
		// Keeps the application context so the receiver can outlive the calling activity.
		this.context = context.getApplicationContext();
	}

	public void downloadAPK(String url, String name) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
		// 已存在同名文件先删除，否则下载管理器会另起文件名
		file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
		if (file.exists()) {
			file.delete();
		}
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		mTaskId = downloadManager.enqueue(request);
		context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	private void installAPK() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
