/*
 * Configures Universal Image Loader once for the app. initImageLoader must run before
 * ImageLoader.getInstance() is used to show images, and it installs initDisplayOptions as the
 * default.
 */
package com.ixrodor.b2bhd.imageloader;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Universal Image Loader setup for the whole app.
 */
public class ImageLoaderConfig {

	/**
	 * 初始化ImageLoader，图片缓存在cacheDir目录下
	 */
	public static void initImageLoader(Context context, String cacheDir) {
		// The thread priority NORM_PRIORITY - 2 works out to 3. LIFO loads the most recently
		// requested images first. Cached files are named by the MD5 hash of each image URI, and
		// the disk cache has no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(new File(cacheDir)))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(initDisplayOptions())
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 默认显示选项：内存和磁盘都缓存
	 */
	public static DisplayImageOptions initDisplayOptions() {
		// RGB_565 takes 2 bytes per pixel instead of 4 and drops transparency.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
