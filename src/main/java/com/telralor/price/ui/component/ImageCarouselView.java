/*
 * Holds one image loaded asynchronously through Universal Image Loader, with a loading or error
 * caption and an optional image-count badge. loadImage shows a grey placeholder and switches to
 * CENTER_INSIDE while loading. On success it stores the bitmap, restores the chosen scale type and
 * refreshes the badge; on failure it shows a fallback drawable and a message by failure type. uris
 * only feed the badge count and the preview. The static helpers open a list of uris either in an
 * ImagePagerFgt via FragmentNavigator or through CommonFragmentActivity for result.
 */
package com.telralor.price.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.price.R;
import com.telralor.price.framework.CommonFragmentActivity;
import com.telralor.price.framework.FragmentNavigator;
import com.telralor.price.ui.imageshare.ImageDetailView;
import com.telralor.price.ui.imageshare.ImagePagerFgt;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ImageCarouselView extends RelativeLayout {
	
	private ImageView imageView;
	private TextView loadingText;
	private TextView countText;
	/**
	 * Read from the layout's count text and later used as a String.format pattern with one
	 * integer.
	 */
	private String countFormat;
	private boolean showCountInfo = false;
	private Bitmap bitmap;
	/**
	 * Applied to imageView when a load completes, since loading switches it to CENTER_INSIDE.
	 */
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	private ImageLoadingListener loadingListener = null;
	private String uri;
	/**
	 * When set, its length is the badge count and it takes precedence over uri in openPreview;
	 * loadImage never reads it.
	 */
	private String [] uris;
	
	public ImageCarouselView(Context context) {
		super(context);
		initViews(context);
	}

	public ImageCarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public ImageCarouselView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initViews(context);
	}
	
	private void initViews(Context context) {
		// View.inflate with this as root attaches the layout and returns this, so rootView is the
		// view itself.
		rootView = View.inflate(context, R.layout.loading_image_view, this); 
		imageView = (ImageView)rootView.findViewById(R.id.pic_view_display);
		loadingText = (TextView)rootView.findViewById(R.id.pic_view_loading_tv);
		countText = (TextView)rootView.findViewById(R.id.pic_view_count_tv);
		countFormat = countText.getText().toString();
		
		// 设置图片数目info UI        
        ImageView countInfoBorder1 = (ImageView) rootView.findViewById(R.id.count_info_border1);
        ImageView countInfoBorder2 = (ImageView) rootView.findViewById(R.id.count_info_border2);
        // mutate gives this view its own drawable state, so recoloring does not change other users
        // of the same background; the cast requires a shape background.
        GradientDrawable drawable = (GradientDrawable) countInfoBorder1.getBackground().mutate();
        drawable.setColor(0xffffffff);
        countInfoBorder1.setBackgroundDrawable(drawable);
        drawable = (GradientDrawable) countInfoBorder2.getBackground().mutate();
        drawable.setColor(0xffcccddf);
        countInfoBorder2.setBackgroundDrawable(drawable);
	}
	
	public ImageView getImageView() {
		return imageView;
	}
	
	private void updateCountInfo() {
		if (imageView == null)
			return;
		
		int size;
		// No uris counts as one image; for example, three uris give the format argument 3.
		if (this.uris == null) {
			size = 1;
		} else {
			size = uris.length;
		}

		String s = String.format(countFormat, size);
		countText.setText(s);
		// The badge container is shown only when showCountInfo is set, but the count text is
		// updated either way.
		if (showCountInfo == true) {
			rootView.findViewById(R.id.count_info_ll).setVisibility(View.VISIBLE); 
		} else {
			rootView.findViewById(R.id.count_info_ll).setVisibility(View.GONE); 
		}
	}
	
	public void setImageResource(int resId) {
		loadingText.setVisibility(View.INVISIBLE);
		imageView.setImageResource(resId);
		
		updateCountInfo();
	}
	
	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
		imageView.setScaleType(scaleType);
	}
	
	public void setShowCountInfo(boolean show) {
		showCountInfo = show;
		
		updateCountInfo();
	}
	

	private String getFailMessage(FailReason reason) {
		// A null reason, or a failure type not listed below, keeps this generic message.
		String message = "图片加载失败";
		if (reason != null) {
			FailReason.FailType type = reason.getType();
			if (type == FailReason.FailType.IO_ERROR) {
				message = "图片IO错误";
			} else if (type == FailReason.FailType.DECODING_ERROR) {
				message = "图片解析错误";
			} else if (type == FailReason.FailType.NETWORK_DENIED) {
				message = "网络传输错误";
			} else if (type == FailReason.FailType.OUT_OF_MEMORY) {
				message = "内存不足";
			}
		}
		return message;
	}

	public void setLoadingListener(ImageLoadingListener l) {
		loadingListener = l;
	}
	
	/**
	 * Built on the first loadImage only, so useDiscCache in later calls has no effect.
	 */
	DisplayImageOptions displayOptions = null;
	public void loadImage(String path, boolean useDiscCache) {
		String newUri = path;
		if (path.startsWith("/")) {
			newUri = "file://" + path; 
		}
		uri = newUri;
		
		if (displayOptions == null) {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// No memory cache; RGB_565 uses 2 bytes per pixel instead of 4, and integer
			// subsampling further reduces size.
			builder.cacheInMemory(false);
			if (useDiscCache)
				builder.cacheOnDisk(true);
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
			displayOptions = builder.build();
		}

		imageView.setImageResource(R.color.bg_grey);
		// The loader is not bound to imageView; the callbacks below set the placeholder, fallback
		// or bitmap on it themselves.
		NonViewAware aware = new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP);
		ImageLoader.getInstance().displayImage(newUri, aware, displayOptions, new ImageLoadingListener() {				
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				loadingText.setText("加载中...");
				loadingText.setVisibility(View.VISIBLE);
				if (loadingListener != null)
					loadingListener.onLoadingStarted(imageUri, view);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// loadingText stays visible from onLoadingStarted and now shows the failure
				// message.
				imageView.setImageResource(R.drawable.pictures_no);
				loadingText.setText(getFailMessage(failReason));
				if (loadingListener != null)
					loadingListener.onLoadingFailed(imageUri, view, failReason);
			}
		
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loadingText.setVisibility(View.GONE);
				// Restores the caller's scale type, which was replaced by CENTER_INSIDE at start.
				imageView.setScaleType(scaleType);
				imageView.setImageBitmap(loadedImage);
				bitmap = loadedImage;
				updateCountInfo();
				
				if (loadingListener != null)
					loadingListener.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// A cancelled load leaves the grey placeholder in place.
				loadingText.setVisibility(View.GONE);
				
				if (loadingListener != null)
					loadingListener.onLoadingCancelled(imageUri, view);
			}
		}, null);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void clearBitmap() {
		// Drops only the stored reference; imageView keeps showing the image.
		bitmap = null;
	}
	
	/**
	 * 可点击预览启动activity用到的fragment
	 */
	private Fragment fragment = null;
	/**
	 * Passing false does nothing, so an earlier click listener stays; the click reads the fragment
	 * field at click time.
	 */
	public void setPreviewEnabled(Fragment fragment, boolean enabled) {
		if (enabled) {
			this.fragment = fragment;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openPreview(ImageCarouselView.this.fragment);
				}
			});
		}
	}
	
	/**
	 * Tag and click listener both go to the inner imageView, so the tag is read back from
	 * getImageView(), and a later setOnClickListener replaces the preview listener.
	 */
	@Override
	public void setTag(Object obj) {
		imageView.setTag(obj);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener	l)	{
		imageView.setOnClickListener(l);
	}
	
	public static void previewImages(final Fragment	fragment, final String[] uris, int index, boolean	fullScreen)	{
		// fullScreen picks the activity route; otherwise the pager fragment is opened.
		if (fullScreen) {
			ImageCarouselView.openImagePagerActivity(fragment, uris, index, null);
		}	else {
			ImageCarouselView.openImagePager(fragment, uris, index,	null);
		}
	}
	
	/**
	 * 将参数转成imges数组
	 */
	public static void	previewImageList(final Fragment	fragment, final ArrayList<String>	uris, int	index, boolean	fullScreen){
		// Copies the list to an array, then picks the route the same way previewImages does.
		String[] images	= 	new String[uris.size()];
		for	(int	i =	0;i < uris.size();i++) {
			images[i] = uris.get(i);
		}
		if (fullScreen) {
			ImageCarouselView.openImagePagerActivity(fragment, images, index, null);
		}	else {
			ImageCarouselView.openImagePager(fragment, images, index,	null);
		}
	}
	
	public static void openImagePager(Fragment	fragment, String[] uris, int index, ImageView.ScaleType scaleType) {
		// Null uris open nothing; each uri becomes one ImageItem shown from index, and scaleType
		// is applied only when not null.
		if (uris != null) {
			List<ImageDetailView.ImageItem>	list = new	ArrayList<ImageDetailView.ImageItem>();
			for	(int	i =	0;i < uris.length;i++) {
				ImageDetailView.ImageItem	item =	new	ImageDetailView.ImageItem();
				item.url = uris[i];
				list.add(item);
			}
			ImagePagerFgt imagePagerFragment =	new ImagePagerFgt();
			imagePagerFragment.setImages(list, index);
			if	(scaleType!=null) {
				imagePagerFragment.setScaleType(scaleType);
			}
			FragmentNavigator.gotoFragmentWithAnim(fragment, imagePagerFragment, 0, false);

		}

	}

	public static void openImagePagerActivity(Fragment	fragment, String[] images, int index,	ImageView.ScaleType scaleType)	{
		if	(images != null)	{
			// Uris are joined with semicolons, e.g. {a, b, c} becomes "a;b;c", and passed with the
			// start position as intent extras.
			StringBuilder sb = new StringBuilder();
			for	(int	i = 0;i	< images.length;i++)	{
				if	(i == 0)	{
					sb.append(images[i]);
				}	else	{
					sb.append(";");
					sb.append(images[i]);
				}
			}
			Intent intent =	new	Intent();
			intent.setClass(fragment.getActivity(), ImagePagerFgt.class);
			intent.putExtra(ImagePagerFgt.EXTRA_STATE_BY_ACTIVE, true);
			intent.putExtra(ImagePagerFgt.EXTRA_IMAGE_URLS, sb.toString());
			intent.putExtra(ImagePagerFgt.EXTRA_STATE_POSITION, index);
			CommonFragmentActivity.startFragmentForResult(fragment.getActivity(),	null,	121,	ImagePagerFgt.class.getName(),intent);

		}

   }
	
		public void openPreview(Fragment fragment) {
		// uris take precedence over the single uri; with neither, or with an empty uri, nothing
		// opens; the pager always starts at index 0 with FIT_CENTER.
		if (uris != null) {
				ImageCarouselView.openImagePager(fragment, uris, 0, ImageView.ScaleType.FIT_CENTER);
		} else if (uri != null && !uri.equals("")) {
				String[] uris = { uri };
				ImageCarouselView.openImagePager(fragment, uris, 0, ImageView.ScaleType.FIT_CENTER);
		}

	}
		
	public String getUri() {
		return uri;
	}

	public void setUris(String[] uris) {
		// Only refreshes the badge; nothing is loaded.
		this.uris = uris;
		updateCountInfo();
	}

/**
 * Assigned in initViews before any other method uses it.
 */
View rootView;
}
