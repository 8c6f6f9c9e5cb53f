/*
 * Sets up Universal Image Loader and sends image display through its shared ImageLoader singleton,
 * so initImageLoader must run once with an application context before any display call. The disk
 * cache it installs expires entries after a day and names files with HashFileNameGenerator.
 * Display calls choose one of two lazily built option sets, and displayImageOrResource first tries
 * a bundled drawable named after the URL's file.
 */
package com.telralor.price.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.telralor.price.GameApp;
import com.telralor.price.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageHelper
{
	private static DisplayImageOptions roundedOptions;//圆角图片样式
	private static DisplayImageOptions plainOptions;//普通图片样式
	
	public static DiskCache createDiskCache(Context context) {
		File cacheDir = getDiskCacheDir(context);
		
		// The first directory is the main cache and the uil-images folder is the reserve; files
		// older than 86400 seconds, one day, count as expired.
		File externalCacheDir = StorageUtils.getCacheDirectory(context);
		int timeDiscCache = 60*60*24;
		return new LimitedAgeDiscCache(externalCacheDir, cacheDir, new HashFileNameGenerator(), timeDiscCache);
	}
	
	private static File getDiskCacheDir(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context, false);

        File individualCacheDir = new File(cacheDir, "uil-images");
        // If the subfolder can't be made, the plain internal cache directory is used.
        if (individualCacheDir.exists() || individualCacheDir.mkdir()) {
            cacheDir = individualCacheDir;
        }
        
        return cacheDir;
    }
	
	public static void initImageLoader( Context applicationContext) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(applicationContext);
		// NORM_PRIORITY - 2 is priority 3, below normal threads. LIFO serves the newest request
		// first, so views shown most recently load before older queued ones.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		// 50 MB缓存
		config.diskCacheSize(50 * 1024 * 1024);
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.diskCache(createDiskCache(applicationContext));
		
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());	
	}
	
	public static void displayImage( String url, ImageView imageView, boolean plain) {
		displayImageWithListener(url, imageView, plain, null);
	}
	
	/**
	 * boolean plain = true 是普通图片，设置 DisplayImageOptions options = plainOptions；
	 * boolean plain = false 是小图标或者头像设置DisplayImageOptions //options = roundedOptions;
	 */
	public static void displayImageWithListener(String url, ImageView imageView, boolean plain, ImageLoadingListener listener) {		
		// Both option sets are built on the first call and shared afterwards. Plain images are
		// cached on disk, while rounded ones skip memory and disk caching and get 10px corners.
		// RGB_565 drops alpha and uses 2 bytes per pixel.
		if(plainOptions==null){
			plainOptions = new DisplayImageOptions.Builder()
		    .showImageForEmptyUri(R.drawable.no_banner)
		    .showImageOnFail(R.drawable.pictures_no)
		    .cacheOnDisk(true)
		    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		    .bitmapConfig(Bitmap.Config.RGB_565)
		    .build();
		}
		
		if(roundedOptions==null){
			 roundedOptions = new DisplayImageOptions.Builder()
			    .showImageForEmptyUri(R.drawable.no_banner)
			    .showImageOnFail(R.drawable.pictures_no)
			    .cacheInMemory(false)
			    .cacheOnDisk(false)
			    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			    .bitmapConfig(Bitmap.Config.RGB_565)
			    .displayer(new RoundedBitmapDisplayer(10))
			    .build();
		}
		
		DisplayImageOptions options = null;	
		if (plain){
				options = plainOptions;
		}else{		
				options = roundedOptions;
	    }
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}
	
	public static void displayImageOrResource(String url, ImageView imageView) {
		// Takes the last path segment without its extension, so ".../icons/home_tab.png" looks up
		// drawable "home_tab". A name such as ".png" keeps its dot because index must be above 0.
		String strName = url.substring(url.lastIndexOf("/") + 1);
		int index = strName.lastIndexOf(".");
		if (index > 0) {
			strName = strName.substring(0, index);
		}
		int resID = getDrawableIdByName(strName);
		// A packaged drawable is shown instead of loading the URL. getResourceId returns -1 when
		// the name is not found.
		if (resID > 0) {
			imageView.setImageResource(resID);
		}	else {
			ImageLoader.getInstance().displayImage(url, imageView, plainOptions);
		}
	}
	
	static int getDrawableIdByName(String name) {
		return getResourceId(GameApp.getInstance(), "drawable", name);
	}
	
	public static int getResourceId(Context mContext, String type, String name)
	{
		try
		{
			String packageName = mContext.getPackageName();
			// getIdentifier returns 0 for an unknown name, which falls through to -1, the same
			// result as an exception.
			int resId = mContext.getResources().getIdentifier(name, type, packageName);
			if(resId>0)
			{
				return resId;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return -1;
	}
	
	public static class HashFileNameGenerator implements FileNameGenerator {
		@Override
		public String generate(String imageUri) {
			// The file name is the URI's hashCode, prefixed with Offline_ in offline mode, so one
			// URI maps to a different cache file in each mode.
			if(!GameApp.isOffline()){
				return String.valueOf(imageUri.hashCode());
			}else{
				return "Offline_"+String.valueOf(imageUri.hashCode());
			}
		}
	}
}
