/*
 * Shows a single image: the URL is read from the hosting activity's intent extra under
 * IMAGE_EXTRA_KEY and handed to ImageHelper for the iv_image view.
 */
package com.telralor.price.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telralor.price.R;
import com.telralor.price.framework.FragmentRoot;
import com.telralor.price.image2.ImageHelper;

/*
    查看 大图
 */
public class BigImageFragment extends FragmentRoot{

    /**
     * Callers put the image URL in the intent under this key; the field is public and not final.
     */
    public static String IMAGE_EXTRA_KEY = "image";

    private View rootView;
    private String imageUrl;        //图片的地址

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        imageUrl = getActivity().getIntent().getStringExtra(IMAGE_EXTRA_KEY);
        // The view is inflated only once per fragment instance; later createView calls reuse it
        // and load the image again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_big_image, container,  false);
        }

        loadImage();

        return rootView;
    }

    private void loadImage(){
        ImageView imageView = rootView.findViewById(R.id.iv_image);
        // Without the extra, imageUrl is null and the ImageView keeps whatever the layout gives
        // it.
        if(imageUrl != null){
            ImageHelper.displayImage(imageUrl, imageView, false);
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }
}
