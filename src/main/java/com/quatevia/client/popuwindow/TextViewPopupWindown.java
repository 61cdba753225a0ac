/*
 * Shows a fixed-height drop-down holding one message text under an anchor view. The constructor
 * truncates the height to int, e.g. 120.7 becomes 120. Each startPopupWindown call sets the text
 * and shows the window, and stopPopupWindow dismisses it.
 */
package com.quatevia.client.popuwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatevia.client.R;

/**
 * 当没有数据时，弹出数据，
 */
public class TextViewPopupWindown {

	private PopupWindow mpWindow;
	private Context mContext;
	private View mView;
	private int mHeight;
	private TextView nodata;


	/*
	 * height 为弹出框高度
	 */
	public TextViewPopupWindown(Context context,View view,double height) {
		this.mContext = context;
		this.mView = view;
		this.mHeight = (int) height;
		initView();
	}

	/*
	 * 初始化数据
	 */
	private void initView() {
		  View view = View.inflate(mContext, R.layout.empty_prompt_layout, null);
		  nodata = (TextView)view.findViewById(R.id.data);
		  mpWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
					mHeight);
		  
	}

	/**
	 * 设置数据进行显示
	 * @param str
	 */
	public void startPopupWindown(String str) {
		nodata.setText(str);
		// The window is neither focusable nor outside-touchable, so the screen below keeps getting
		// input and outside touches do not close it.
		mpWindow.setFocusable(false);
		mpWindow.setOutsideTouchable(false);
		mpWindow.setBackgroundDrawable(new BitmapDrawable());
		mpWindow.showAsDropDown(mView);
	}
	/**
	 * 移除popu
	 */
	public void stopPopupWindow(){
		if(mpWindow!=null){
			mpWindow.dismiss();
		}		
	}
}
