/*
 * Launches the camera or the image picker. The Context passed in must be an Activity, because
 * results come back through startActivityForResult.
 */
package com.zenmemex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.bean.config.AppConfig;

import java.io.File;

public class MyIntentUtil {

	/**
	 * 拍照和相册，结果回到调用的Activity的onActivityResult
	 */
	public static class SysTools {

		/** 拍照存到AppConfig.cameraFile，requestCode为REQUEST_CODE_CAMERA */
		public static void takePhoto(Context context) {
			// The photo file in AppConfig.cache is named by the current time and kept in a static
			// field, so the result handler can find what the camera wrote; a second call replaces
			// it.
			AppConfig.cameraFile = new File(AppConfig.cache, System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AppConfig.cameraFile));
			((Activity) context).startActivityForResult(intent, AppConfig.REQUEST_CODE_CAMERA);
		}

		/** 从相册选图，requestCode为ACTION_GET_PIC_LOCAL，data.getData()是图片Uri */
		public static void selectFromLocal(Context context) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((Activity) context).startActivityForResult(intent, AppConfig.ACTION_GET_PIC_LOCAL);
		}
	}
}
