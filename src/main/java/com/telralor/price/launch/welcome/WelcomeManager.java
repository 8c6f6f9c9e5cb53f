/*
 * Keeps launch-screen state: whether navigation should show, which update prompt version was last
 * saved, and one cached launch ad image. Navigation state lives in the "welcome_nav_info"
 * preferences, where the stored version is compared with the installed version code. Navigation
 * therefore shows again after each upgrade until markNavShown records the current code. initialize
 * requests the launch ad list, takes its first entry and passes it to cacheWelcomeImage. That
 * method downloads the image into a Welcome folder named by the ad id and records the id, click
 * URL and display time in GlobalAttrStore. WelcomeImageLoader separately decodes images through
 * the ImageLoader singleton for callers that supply a listener.
 */
package com.telralor.price.launch.welcome;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import com.telralor.price.GameApp;
import com.telralor.price.GlobalAttrStore;
import com.telralor.price.R;
import com.telralor.price.chongnengbase.AppVersion;
import com.telralor.price.chongnengbase.JsonUtils;
import com.telralor.price.chongnengbase.download.FileDownloadTask;
import com.telralor.price.net.HttpRequest;
import com.telralor.price.manager.ManagedComponent;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeManager extends ManagedComponent {
	public enum WelcomeMode {
		ACTIVE,
		FORCE,
		OPTIONAL
	}

	/**
	 * Passing null only loads the stored navigation state, so navInfo is non-null from
	 * construction on and shouldShowNav can read it without a check.
	 */
	public WelcomeManager(Context context) {
		super(context);

		initNavInfo(null);
	}

	public interface NavCallback {
		public void onResult(boolean newNav);
	}

	private WelcomeNavInfo navInfo = null;

	private int versionCode = -1;
	public final static String EMPTY = "";
	public final static String NAV_INFO_PREFS = "welcome_nav_info";

	/**
	 * A non-null nInfo is written to preferences first; either way navInfo is then rebuilt from
	 * preferences, so showNav is recomputed rather than taken from nInfo. versionCode has to be
	 * set before saveNavInfo, because that call reads it back through readNavInfo.
	 */
	public void initNavInfo(WelcomeNavInfo nInfo) {
		navInfo = nInfo;
		versionCode = AppVersion.getVersionCode(context);
		if (nInfo != null) {
			saveNavInfo(navInfo);
		}

		navInfo = readNavInfo();
	}

	private boolean navInProgress = false;
	public boolean getNavInProgress() {
		return navInProgress;
	}
	public void setNavInProgress(boolean val) {
		this.navInProgress = val;
	}

	private boolean adEnabled = true;
	public boolean getAdEnabled() {
		return adEnabled;
	}
	public void setAdEnabled(boolean val) {
		this.adEnabled = val;
	}

	/**
	 * showNav comes only from comparing versionCode with the stored version; the stored show_nav
	 * flag plays no part here. With installed code 12 and nothing stored (default -1), 12 > -1
	 * gives true; once 12 is stored it gives false; after an upgrade to 13 it is true again.
	 */
	public WelcomeNavInfo readNavInfo() {
		WelcomeNavInfo info = new WelcomeNavInfo();
		SharedPreferences prefs = context.getSharedPreferences(NAV_INFO_PREFS, Context.MODE_PRIVATE);

		info.setVersion(prefs.getInt(WelcomeNavInfo.KEY_VERSION, -1));
		info.setShowNav(this.versionCode > info.getVersion());

		return info;
	}

	/**
	 * Writes synchronously with commit, then replaces navInfo with a fresh readNavInfo result, so
	 * the held object is a new one with showNav recomputed, not the one passed in.
	 */
	public void saveNavInfo(WelcomeNavInfo info) {
		SharedPreferences prefs = context.getSharedPreferences(NAV_INFO_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(WelcomeNavInfo.KEY_SHOW_NAV, info.getShowNav());
		editor.putInt(WelcomeNavInfo.KEY_VERSION, info.getVersion());

		editor.commit();

		navInfo = readNavInfo();
	}

	public static final String UPDATE_INFO_PREFS = "update_info";
	public static final String NP_PROMPT_VERSION_KEY = "np_prompt_version";

	/**
	 * True when the stored prompt version equals version. A missing value reads as 0, so
	 * isPromptVersion(0) is true even if nothing was ever saved.
	 */
	public boolean isPromptVersion(int version) {
		boolean isPrompt = false;
		SharedPreferences prefs = context.getSharedPreferences(UPDATE_INFO_PREFS, Context.MODE_PRIVATE);

		if (prefs.getInt(NP_PROMPT_VERSION_KEY, 0) == version) {
			isPrompt = true;
		}

		return isPrompt;
	}


	public void savePromptVersion(int version) {
		SharedPreferences prefs = context.getSharedPreferences(UPDATE_INFO_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt(NP_PROMPT_VERSION_KEY, version);

		editor.commit();
	}

	@Override
	public void initialize() {
		fetchLaunchAds();
	}

	private UpdateInfo updateInfo = null;
	TypeToken<UpdateInfo> updateInfoType = new TypeToken<UpdateInfo>() {};

	/**
	 * Nothing is stored unless success is true and the response has a "welcome" entry.
	 */
	private void fetchLaunchAds() {
		String url = HttpRequest.BASE_URL + "/biyucaijing/launch_ads.json";
		new HttpRequest(url, 0).execute(new HttpRequest.ApiCallback(false) {
			@Override
			public boolean shouldParse() {
				return true;
			}

			@Override
			public void onResponse(Object tag, String url, JSONObject json, boolean success) {
				try {
					if (success) {
						Object welcomeObj = json.opt("welcome");
						if (welcomeObj != null) {
							JSONArray jsonArray = (JSONArray)welcomeObj;
							jsonArray.length();
							// 只处理第一张图
							for (int i = 0; i < 1; i++) {
								// Only index 0 is read. An empty array makes get throw
								// JSONException, which the catch below logs, ending the callback.
								JSONObject jsonObj = (JSONObject)jsonArray.get(i);

								String id = JsonUtils.getString(jsonObj, "id");
								String imageUrl = JsonUtils.getString(jsonObj, "image");
								String clickUrl = JsonUtils.getString(jsonObj, "click_url");
								int displayTime = JsonUtils.getInt(jsonObj, "display_time", -1);

								// An entry with no image or no id is dropped; the id names the
								// cache file, and an empty id would give an empty path.
								if (imageUrl.length() == 0) {
									return;
								}
								if (id.length() == 0) {
									return;
								}

								// Relative paths are resolved against the API base, e.g.
								// "/img/a.png" becomes BASE_URL + "/img/a.png"; URLs starting with
								// http or https pass unchanged.
								if (imageUrl.length() > 0 && !imageUrl.startsWith("http")) {
									imageUrl = HttpRequest.BASE_URL + imageUrl;
								}

								WelcomeAdInfo adInfo = new WelcomeAdInfo();
								adInfo.imageUrl = imageUrl;
								adInfo.clickUrl = clickUrl;
								adInfo.displayTime = displayTime;
								cacheWelcomeImage(id, adInfo);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private static final String KEY_IMAGE_ID = "WelcomeImageId";
	private static final String KEY_CLICK_URL = "WelcomeImageClickUrl";
	private static final String KEY_IMAGE_TIME = "WelcomeImageTime";

	/**
	 * Keeps one image on disk, named by ad id under the Welcome folder. Same id with the file
	 * present: nothing to do. Different id: the old file is deleted, then the new one downloaded.
	 * Same id with the file missing: it is downloaded again to the same path.
	 */
	private void cacheWelcomeImage(final String id, final WelcomeAdInfo adInfo) {
		String strId = GlobalAttrStore.getValue(KEY_IMAGE_ID);
		File file = null;

		String imagePath = buildImagePath(strId);
		// buildImagePath returns "" when no id is stored yet, leaving file null so both existence
		// checks are skipped.
		if (imagePath.length() > 0) {
			file = new File(imagePath);
		}

		if (strId != null && strId.equals(id)) {
			if (file != null && file.exists()) {
				return;
			}
		} else {
			if (file != null && file.exists()) {
				file.delete();
			}

		}

		if (adInfo.imageUrl.length() > 0) {
			String savePath = buildImagePath(id);
			FileDownloadTask task = new FileDownloadTask();
			task.setUrl(adInfo.imageUrl);
			task.setSavePath(savePath);
			task.setListener(new FileDownloadTask.DownloadListener() {

				@Override
				public boolean isEnabled() {
					return true;
				}

				@Override
				public void onResult(Object tag, boolean succ, String path) {
					GlobalAttrStore.saveWithExpiry(KEY_IMAGE_ID, id, -1);
					GlobalAttrStore.saveWithExpiry(KEY_CLICK_URL, adInfo.clickUrl, -1);
					GlobalAttrStore.saveWithExpiry(KEY_IMAGE_TIME, "" + adInfo.displayTime, -1);
				}
			});

			task.execute(GameApp.getInstance());
		}
	}

	/**
	 * Returns "" for a null or empty id, and callers treat "" as "no file". Otherwise the result
	 * is the "/Welcome/" path from GameApp.buildLocalPath with the id appended.
	 */
	private String buildImagePath(String id) {
		if (id == null || id.length() == 0) {
			return "";
		}
		String path = GameApp.buildLocalPath("/Welcome/", null);
		path += id;

		return path;
	}

	private boolean hasNewVersion = false;

	/**
	 * Returns the value computed by readNavInfo; it changes only through initNavInfo, saveNavInfo
	 * or markNavShown.
	 */
	public boolean shouldShowNav() {
		return this.navInfo.getShowNav();
	}

	/**
	 * Storing the current version code makes the next readNavInfo compare it with itself, so
	 * showNav turns false until the installed version code rises.
	 */
	public void markNavShown() {
		navInfo.setVersion(versionCode);
		saveNavInfo(navInfo);
	}

	/**
	 * True when the held UpdateInfo has a higher version code than the installed app. While
	 * updateInfo is null, the previous result is returned, which starts as false.
	 */
	public boolean refreshNewVersion() {
		if (updateInfo != null) {
			int currentVersion = AppVersion.getVersionCode(getContext());
			if (updateInfo.versionCode > currentVersion) {
				hasNewVersion = true;
			} else {
				hasNewVersion = false;
			}
		}

		return hasNewVersion;
	}

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	boolean welcomeShown = true;
	public boolean getWelcomeShown() {
		return welcomeShown;
	}
	public void setWelcomeShown(boolean val) {
		this.welcomeShown = val;
	}

	private class IdleThreadHolder {
		Thread workerThread = null;

		public IdleThreadHolder() {
			workerThread = new Thread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		public void startWorker() {
			workerThread.start();
		}
	}


	/**
	 * Carries one parsed ad entry from fetchLaunchAds to cacheWelcomeImage; the defaults stand for
	 * no URL and a display time of -1 when the JSON lacks one.
	 */
	public static class WelcomeAdInfo {
		String imageUrl = "";
		String clickUrl = "";
		int displayTime = -1;
	}

	/**
	 * imageUrl and listener are fields, so a second loadImage call on the same loader replaces
	 * them. An earlier load that completes afterwards then reports to the newer listener and URL.
	 */
	public class WelcomeImageLoader {

		String imageUrl = "";
		ImageLoadListener listener = null;

		public void loadImage(String tag, String imageUrl, ImageLoadListener listener) {
			// A null or empty URL returns before the fields change, so an earlier load keeps its
			// URL and listener.
			if (imageUrl == null || imageUrl.equals("")) {
				return;
			}

			this.imageUrl = imageUrl;
			this.listener = listener;

			// Load image and decode it to Bitmap
			ImageSize targetSize = new ImageSize(100, 100); // result Bitmap will be fit to this size

			// The game_welcome drawable is shown while loading and on failure; results are cached
			// in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.game_welcome)
					.showImageOnFail(R.drawable.game_welcome)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(false)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.build();

			ImageLoader.getInstance().loadImage(this.imageUrl, targetSize, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Only completion is forwarded; a failed or cancelled load never reaches the
					// listener.
					if (WelcomeImageLoader.this.listener != null) {
						WelcomeImageLoader.this.listener.onImageLoaded(WelcomeImageLoader.this.imageUrl, view, loadedImage);
					}
				}
			});
		}
	}

	public interface ImageLoadListener {
		public void onImageLoaded(String imageUrl, View view, Bitmap bitmap);
	}
	
}
