package com.belrirex.alertinfo;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * The app's Application: sets up Universal Image Loader for every screen that shows pictures.
 */
public class UILApplication extends Application 
{

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
	}

	/**
	 * Initialises the shared ImageLoader; does nothing when it is already initialised.
	 */
	public static void initImageLoader(Context context) {
		// Public and static, so repeat calls become no-ops instead of setting up the shared loader
		// again.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		// Below-normal threads keep decoding off the UI's priority. A 50 MB disk cache uses MD5
		// file names. LIFO loads the most recently requested images first. Only one size per image
		// is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
