/*
 * Prepares images for upload. getSmallBitmap decodes a downscaled bitmap, compressBmpToFile lowers
 * JPEG quality until the bytes fit a size limit and writes them out, and bitmapToString turns the
 * written file into a string.
 */
package com.zenmemex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenrovel.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传图片用：缩小、压缩、转Base64
 */
public class ImageUtils {

	/** 按2的幂缩小解码，宽高都不小于目标，避免大图占满内存 */
	public static Bitmap getSmallBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int size = 1;
		// Example: a 4000x3000 image with a target of 800x600 stops at size 4 and decodes to
		// 1000x750; size 8 would give 500x375, which is below the target.
		while (options.outWidth / (size * 2) > width && options.outHeight / (size * 2) > height) {
			size *= 2;
		}
		options.inSampleSize = size;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** JPEG质量每次降10，直到不超过maxSize字节（最低10），写入path；没有图片时删掉path，不留上次的文件 */
	public static void compressBmpToFile(Bitmap bmp, String path, int maxSize) {
		if (bmp == null) {
			new File(path).delete();
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Example: if quality 100 gives 300 KB against a 100 KB limit, it retries at 90, 80 and so
		// on; at 10 it stops even if the result is still too large.
		while (out.size() > maxSize && quality > 10) {
			out.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		try {
			FileOutputStream fos = new FileOutputStream(path);
			out.writeTo(fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 文件内容的Base64字符串，读不到返回null */
	public static String bitmapToString(String path) {
		try {
			return FileUtil.getString(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
