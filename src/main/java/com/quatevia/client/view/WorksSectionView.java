/*
 * Shows one section of a work: a text and an image, hiding each one whose value is empty. In
 * initView the image gets the screen width minus twice both paddings, at a 720/1280 ratio and with
 * FIT_XY. When the picture finishes loading asynchronously, the callback resizes the view to the
 * bitmap's own ratio at that same imageWidth, capped at the bitmap's height, and switches to
 * CENTER_INSIDE.
 */
package com.quatevia.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.listener.EImageLoadingListener;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.LogUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class WorksSectionView extends LinearLayout {

	// 图片
	private ImageView image;
	// 文本内容
	private TextView content;

	private int imageWidth;

	public WorksSectionView(Context context) {
		super(context);
		initView(context);
	}

	public WorksSectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.works_section_layout, this);
		image = (ImageView) findViewById(R.id.section_iamge);
		content = (TextView) findViewById(R.id.txt_section_content);
		int[] screenwh = CommonUtil.getScreenWH(context);
		int padding1 = context.getResources().getDimensionPixelSize(R.dimen.works_detail_padding1);
		int padding2 = context.getResources().getDimensionPixelSize(R.dimen.works_detail_padding2);
		imageWidth = screenwh[0] - (padding1 + padding2) * 2;
		// For example, with a screen width of 1080 and paddings of 20 and 30, imageWidth is
		// 1080-100=980 and the height is 980*720/1280=551 after integer division.
		int imageHeight = imageWidth * 720 / 1280;
		setImageViewSize(imageWidth, imageHeight, ScaleType.FIT_XY);
	}

	private void setImageViewSize(int width, int height, ScaleType scaleType) {
		// The cast requires the layout to place the image directly inside a LinearLayout;
		// otherwise it throws ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
		params.width = width;
		params.height = height;
		image.setLayoutParams(params);
		image.setScaleType(scaleType);
	}

	/**
	 * 设置图片和文字内容
	 */
	public void setContentAndPic(String cont, String url) {
		// This method only hides views and never sets them VISIBLE, so a view hidden by one call
		// stays hidden on later calls.
		if (TextUtils.isEmpty(cont)) {
			content.setVisibility(View.GONE);
		} else {
			content.setText(cont);
		}
		if (TextUtils.isEmpty(url)) {
			image.setVisibility(View.GONE);
		} else {
			ImageSize targetSize = new ImageSize(-1, -2);
			EImageLoader.getImageLoader(getContext()).loadImage(url, targetSize, new EImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// If the bitmap is null or recycled, the view keeps its initial 720/1280 size
					// and shows no image.
					if (loadedImage != null && !loadedImage.isRecycled()) {
						int bwidth = loadedImage.getWidth();
						int bHeight = loadedImage.getHeight();
						// This keeps the bitmap's ratio at the view's width: a 1280x720 bitmap at
						// width 980 gives 551.
						int imageHeight = imageWidth * bHeight / bwidth;
						LogUtil.e("SectionView", "---bwidth = " + bwidth + " bHeight = " + bHeight);
						LogUtil.e("SectionView", "---imageView.width = " + imageWidth + " imageView.height = "
								+ imageHeight);
						// A bitmap narrower than the view would be scaled past its own height, so
						// the height is capped. For example, 400x300 at width 980 gives 735,
						// capped to 300, and CENTER_INSIDE then shows it at its own size without
						// enlarging it.
						if (bHeight < imageHeight) {
							imageHeight = bHeight;
						}
						setImageViewSize(imageWidth, imageHeight, ScaleType.CENTER_INSIDE);
						image.setImageBitmap(loadedImage);
					}
				}

			});
		}
	}
}
