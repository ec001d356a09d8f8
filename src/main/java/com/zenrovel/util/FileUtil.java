/*
 * Helpers for checking external storage, creating directories, and reading a whole file as Base64
 * text.
 */
package com.zenrovel.util;

import android.os.Environment;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

	/** SD卡是否可用 */
	public static boolean checkSDExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 创建目录（含上级目录） */
	public static void createPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/** SD卡根目录，不可用时返回null */
	public static String getSDPath() {
		if (!checkSDExist()) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 文件内容的Base64字符串（上传视频用） */
	public static String getString(String path) throws IOException {
		// The buffer is sized from File.length(), so the whole file is held in memory. The Base64
		// text is about four thirds of that size, and NO_WRAP keeps it on one line.
		byte[] data = new byte[(int) new File(path).length()];
		DataInputStream in = new DataInputStream(new FileInputStream(path));
		in.readFully(data);
		in.close();
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
