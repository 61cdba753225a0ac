package com.quatevia.client.listener;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * An image loading listener where only onLoadingComplete has to be written; the other callbacks
 * do nothing.
 */
public abstract class EImageLoadingListener implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
