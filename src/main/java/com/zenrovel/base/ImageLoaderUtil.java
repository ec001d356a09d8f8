/*
 * Configures the Universal Image Loader singleton once and exposes two shared display option sets,
 * one with slightly rounded corners and one with a large corner radius. getInstance stores the
 * latest context; on its first call it builds the round options, initialises the global loader
 * with that context, builds the circle options and creates the instance, while later calls only
 * replace the context. The display methods prefix a path with a URI scheme and use the loader's
 * default options, so getInstance must have run once before any of them.
 */
package com.zenrovel.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixvera.phonebus.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderUtil {
	/**
	 * Overwritten by every getInstance call but read only during the first one, when
	 * initImageLoader builds the configuration.
	 */
	private static Context context;
	private static ImageLoaderUtil instance;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions roundoptions;

	public static DisplayImageOptions circleoptions;

	public static ImageLoaderUtil getInstance(Context ctx) {
		context = ctx;
		// imageLoader doubles as the initialised flag, so the setup below runs only on the first
		// call.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			initImageOptions();
			initImageLoader();
			initImageOptions2();
			instance = new ImageLoaderUtil();
		}

		return instance;
	}

	/**
	 * 初始化imageloader的基本配置
	 */
	private static void initImageLoader() {
		// Thread priority 3 is below normal priority, and LIFO processing serves the most recently
		// queued request first.
		ImageLoaderConfiguration configs = new ImageLoaderConfiguration.Builder(
				context)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.threadPriority(3)	// 设置线程的优先级
				.denyCacheImageMultipleSizesInMemory()	// 防止缓存多套尺寸的图片
				.discCacheFileNameGenerator(new  Md5FileNameGenerator()) // 用MD5生成缓存文件名
				.tasksProcessingOrder(QueueProcessingType.LIFO)	//设置图片下载和显示的工作队列排序
				.build();
		imageLoader.init(configs);
	}

	private static void initImageOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.error_default);// 没有图片资源时的默认图片
		builder.showImageOnFail(R.drawable.error_default); // 加载失败时显示的图片
		builder.showImageOnLoading(R.drawable.loading);
		builder.cacheInMemory(true) // 缓存于内存
				.cacheOnDisk(true)
				.considerExifParams(true);
		builder = builder.resetViewBeforeLoading(true).cacheOnDisk(true);
		builder = builder.imageScaleType(ImageScaleType.EXACTLY);
		// Corner radius of 10 pixels; everything else matches circleoptions.
		builder = builder.displayer(new RoundedBitmapDisplayer(10));//设置成圆角图片
		roundoptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private static void initImageOptions2() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.error_default);// 没有图片资源时的默认图片
		builder.showImageOnFail(R.drawable.error_default); // 加载失败时显示的图片
		builder.showImageOnLoading(R.drawable.loading);
		builder.cacheInMemory(true) // 缓存于内存
				.cacheOnDisk(true)
				.considerExifParams(true);
		builder = builder.resetViewBeforeLoading(true).cacheOnDisk(true);
		builder = builder.imageScaleType(ImageScaleType.EXACTLY);
		// Radius 200 is the only difference from roundoptions; it rounds a square bitmap up to 400
		// pixels wide into a full circle.
		builder = builder.displayer(new RoundedBitmapDisplayer(200));//设置成圆角图片
		circleoptions = builder.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void displayFromSDCard(String url, ImageView imageView) {
		// 这里默认图片加载库的默认配置文件，实际使用中我们还可以做很多个性化的配置
		ImageLoader.getInstance().displayImage("file://" + url, imageView);
	}

	public void dispalyFromAssets(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage("assets://" + url, imageView);
	}

	/**
	 * Resource ids go through the drawable scheme as a decimal number.
	 */
	public void displayFromDrawable(int drawableId, ImageView imageView) {
		ImageLoader.getInstance().displayImage("drawable://" + drawableId,
				imageView);
	}

	public void displayFromContent(String contentUrl, ImageView imageView) {
		ImageLoader.getInstance().displayImage("content://" + contentUrl,
				imageView);
	}

}
