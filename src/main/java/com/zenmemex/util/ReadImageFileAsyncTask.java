/*
 * Turns image files into strings on a background thread. Each non-blank path is scaled to
 * AppConfig.width and AppConfig.height, compressed into the shared cache file "123.data", and that
 * file is converted by ImageUtils.bitmapToString. Results keep input order, and a blank path
 * yields "". DataBack.start runs before the work on the UI thread, and end receives the list
 * afterwards.
 */
package com.zenmemex.util;

import android.os.AsyncTask;

import com.bean.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class ReadImageFileAsyncTask extends AsyncTask<String, Integer, List<String>> {
	private DataBack dataBack;
	private List<String> imgs=new ArrayList<String>();
	public ReadImageFileAsyncTask() {
		super();
	}
	
	public ReadImageFileAsyncTask(DataBack dataBack) {
		super();
		this.dataBack = dataBack;
	}
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (dataBack != null) {
			dataBack.start();
		}
	}	
	@Override
	protected List<String> doInBackground(String... path) {
		if (0 < path.length) {
			for (String filename : path) {
				if (StringUtil.isNotBlank(filename)) {
					ImageUtils.compressBmpToFile(
							ImageUtils.getSmallBitmap(filename, AppConfig.width, AppConfig.height),
							AppConfig.cache+"123.data",
							200000
					);
					imgs.add(ImageUtils.bitmapToString(AppConfig.cache+"123.data"));
				} else {
					imgs.add("");
				}
			}
		}
		return imgs;
	}
	@Override
	protected void onPostExecute(List<String> result) {
		super.onPostExecute(result);
		if (dataBack != null) {
			dataBack.end(result);
		}
	}
	public interface DataBack {
		void start();
		void end(List<String> result);
	}
}
