/*
 * Click handler that stores a Context; its onClick body is empty.
 */
package com.quatevia.client.listener;

import android.content.Context;
import android.view.View;

/**
 * 轮播图的点击事件
 */
public class LunboClickListener implements View.OnClickListener {

	private Context mContext;

	public LunboClickListener(Context context){
		mContext = context;
	}
	
	@Override
	public void onClick(View v) {
	}

}
