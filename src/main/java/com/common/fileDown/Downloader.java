/*
 * Splits a remote file into threadcount byte ranges, fetches each range on its own thread with an
 * HTTP Range request, and writes it into a pre-sized local file at the matching offset.
 * getDownloaderInfors must succeed first; it fixes the ranges once, and until then download only
 * reports failure. download starts one thread per range. Each thread reports every chunk through
 * written, which advances that range's start and the shared complete count, and reports its own
 * end through threadEnd.
 */
package com.common.fileDown;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程断点下载：每个线程用Range请求下载自己的区间并写入文件的对应位置。
 * 进度只保存在内存里，pause()后再download()从各线程停下的位置继续。
 * 发给Handler的消息：4 开始下载，1 arg1为本次新写入的字节数，2 全部完成，3 无法下载。
 */
public class Downloader {
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int OVER = 3;
	private static final int START = 4;

	private String urlstr;
	private String localfile;
	private int threadcount;
	private Handler mHandler;
	private LoadInfo info;
	/** 各线程下一个要下载的位置和区间终点（含） */
	private int[] starts, ends;
	private int running;
	private volatile boolean paused;

	public Downloader(String urlstr, String localfile, int threadcount, Context context, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
	}

	/** 有线程还在下载（暂停后要等线程写完手上的数据才变为false） */
	public synchronized boolean isdownloading() {
		return running > 0;
	}

	public void pause() {
		paused = true;
	}

	/**
	 * 第一次调用时取文件大小、建好同样大小的本地文件并分配各线程的区间；失败时返回大小为0的信息，下次再取
	 */
	public synchronized LoadInfo getDownloaderInfors() {
		if (info != null) {
			return info;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
			int fileSize = conn.getContentLength();
			conn.disconnect();
			RandomAccessFile file = new RandomAccessFile(localfile, "rw");
			file.setLength(fileSize);
			file.close();
			starts = new int[threadcount];
			ends = new int[threadcount];
			// Example: 10 bytes over 3 threads gives range 3, so the ranges are 0-2, 3-5 and 6-9;
			// the last range takes the remainder.
			int range = fileSize / threadcount;
			for (int i = 0; i < threadcount; i++) {
				starts[i] = i * range;
				ends[i] = i == threadcount - 1 ? fileSize - 1 : (i + 1) * range - 1;
			}
			info = new LoadInfo();
			info.fileSize = fileSize;
			return info;
		} catch (IOException e) {
			e.printStackTrace();
			return new LoadInfo();
		}
	}

	public synchronized void download() {
		if (info == null) {
			mHandler.sendEmptyMessage(OVER);
			return;
		}
		// A call while threads are still running is ignored, so no range is fetched by two threads
		// at once.
		if (running > 0) {
			return;
		}
		paused = false;
		running = threadcount;
		mHandler.sendEmptyMessage(START);
		for (int i = 0; i < threadcount; i++) {
			new DownloadThread(i).start();
		}
	}

	private synchronized void written(int id, int n) {
		starts[id] += n;
		info.complete += n;
	}

	private synchronized void threadEnd() {
		running--;
		// After a pause the threads stop with bytes still missing, so running reaches zero without
		// the finish message.
		if (running == 0 && info.complete >= info.fileSize) {
			mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
		}
	}

	private class DownloadThread extends Thread {
		private int id;

		DownloadThread(int id) {
			this.id = id;
		}

		@Override
		public void run() {
			try {
				// A range finished on an earlier run has its start past its end, so the thread
				// makes no request and goes straight to threadEnd.
				if (starts[id] <= ends[id]) {
					HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
					conn.setRequestProperty("Range", "bytes=" + starts[id] + "-" + ends[id]);
					InputStream is = conn.getInputStream();
					RandomAccessFile file = new RandomAccessFile(localfile, "rw");
					file.seek(starts[id]);
					byte[] buffer = new byte[4096];
					int n;
					while (!paused && starts[id] <= ends[id] && (n = is.read(buffer)) > 0) {
						file.write(buffer, 0, n);
						written(id, n);
						mHandler.obtainMessage(DOWNLOAD, n, 0).sendToTarget();
					}
					file.close();
					is.close();
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			threadEnd();
		}
	}
}
