/*
 * Compound view for one engineer's bid. Each constructor inflates bid_engineer_layout into this
 * view and keeps references to the head image, new-message badge, overlay image and price text,
 * which the setters then update. The setters depend on those ids existing in the layout.
 */
package com.quatevia.client.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.util.EImageLoader;

public class BiddingEngView extends RelativeLayout {
	// 工程师头像
	private ImageView imgHead;
	// 新消息
	private ImageView imgNew;
	// 有无报价
	private ImageView imgAlpha;
	// 价格
	private TextView txtPrice;

	public BiddingEngView(Context context) {
		super(context);
		initView(context);
	}

	public BiddingEngView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public BiddingEngView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		View.inflate(context, R.layout.bid_engineer_layout, this);
		imgHead = (ImageView) findViewById(R.id.eng_image);
		imgAlpha = (ImageView) findViewById(R.id.alpha_image);
		imgNew = (ImageView) findViewById(R.id.new_msg);
		txtPrice = (TextView) findViewById(R.id.offer_price);
	}

	/**
	 * 设置价格
	 */
	public void setPrice(String money) {
		txtPrice.setText(money);
	}

	/**
	 * 是否显示新消息标志
	 */
	public void showNewMsg(boolean flag) {
		if (flag) {
			imgNew.setVisibility(RelativeLayout.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
			// when the flag changes.
			imgNew.setVisibility(RelativeLayout.INVISIBLE);
		}
	}

	/**
	 * 设置头像
	 */
	public void setEngineerPic(String url) {
		// The default logo is set first, so an empty URL, or the time while loading, never shows a
		// picture from an earlier call.
		imgHead.setImageResource(R.drawable.client_default_logo);
		if (!TextUtils.isEmpty(url)) {
			EImageLoader.getImageLoader(getContext()).displayImage(url, imgHead);
		}
	}

	public void setImgAlpha(boolean flag) {
		// true hides the overlay and turns the price red; false shows the overlay and sets the
		// price to dark grey 0xFF333333.
		if (flag) {
			imgAlpha.setVisibility(RelativeLayout.GONE);
			txtPrice.setTextColor(Color.RED);
		} else {
			imgAlpha.setVisibility(RelativeLayout.VISIBLE);
			txtPrice.setTextColor(0xFF333333);
		}

	}
}
