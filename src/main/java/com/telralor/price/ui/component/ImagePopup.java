/*
 * Popup showing one image from a URL or a drawable resource; it forwards image clicks to an
 * optional listener and closes from its delete icon.
 */
package com.telralor.price.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.telralor.price.R;
import com.telralor.price.image2.ImageHelper;

public class ImagePopup extends BasePopupWindow {
	private String imageUrl;
	boolean fromResource = false;
	View.OnClickListener clickListener = null;
	
	public ImagePopup(Context context) {
		super(context);
	}	
	
	/**
	 * Does not clear fromResource, so a URL set after setImageResource still goes through the
	 * resource-aware helper.
	 */
	public void setImageUrl(String url) {
		imageUrl = url;
	}
	
	public void setImageResource(int resid) {
		imageUrl = "drawable://" + resid;
		fromResource = true;
	}
	
	public void setOnImageClickListener(View.OnClickListener l) {
		clickListener = l;
	}
		
	public void handleClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}
	
	@Override
	protected View onCreateView(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.image_popwnd, null, false);
		ImageView img = (ImageView)v.findViewById(R.id.img);
		if (!fromResource) {
			ImageHelper.displayImage(imageUrl, img, false);
		} else {
			ImageHelper.displayImageOrResource(imageUrl, img);
		}
		// Clicks go through handleClick, which ignores them while no listener is set.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClick(v);
			}
		});
		
		ImageView deleteLocationImg = (ImageView) v.findViewById(R.id.iv_deleteLocation);
		deleteLocationImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		return v;
	}
}
