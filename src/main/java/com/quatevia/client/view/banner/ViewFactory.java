/*
 * Builds one banner page: it inflates a new ImageView from R.layout.view_banner, starts the app's
 * image loader on the bean's picture URL for it and returns the view.
 */
package com.quatevia.client.view.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quatevia.client.R;
import com.quatevia.client.bean.BannerBean;
import com.quatevia.client.util.EImageLoader;

/**
 * 轮播图的ImageView
 */
public class ViewFactory {

	/**
	 * A new ImageView (R.layout.view_banner) that loads the banner's picture.
	 */
	public static ImageView getImageView(Context context, BannerBean bean) {
		ImageView imageView = (ImageView) View.inflate(context, R.layout.view_banner, null);
		EImageLoader.getImageLoader(context).displayImage(bean.getPicUrl(), imageView);
		return imageView;
	}
}
