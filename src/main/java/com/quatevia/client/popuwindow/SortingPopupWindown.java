/*
 * Shows a full-screen drop-down under an anchor view with three sort buttons and reports the one
 * picked through SortListener. initView builds the window once. startPopupWindown shows it and
 * wires the buttons. Each button click passes its index and trimmed label and then dismisses,
 * while a click on lay_view only dismisses.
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
 * 排序弹出框
 */
public class SortingPopupWindown implements
		View.OnClickListener {

	private PopupWindow mpWindow;
	private Context mContext;
	private View mView;
	private SortListener mlistener;
	
	private TextView btn_sort1,btn_sort2,btn_sort3;

	/*
	 * 设置监听响应
	 */
	public SortingPopupWindown(Context context,View view, SortListener mlistener) {
		this.mContext = context;
		this.mView = view;
		this.mlistener = mlistener;
		initView();
	}

	/*
	 * 初始化数据
	 */
	private void initView() {
		  View view = View.inflate(mContext, R.layout.sorting_view, null);
		   
		  btn_sort1 = (TextView) view.findViewById(R.id.btn_sort1);
		  btn_sort2 = (TextView) view.findViewById(R.id.btn_sort2);
		  btn_sort3 = (TextView) view.findViewById(R.id.btn_sort3);
		   
		   View layView = view.findViewById(R.id.lay_view);
		   
		  
		   layView.setOnClickListener(this);
		   mpWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		  
	}

	/**
	 * 显示弹出框
	 */
	public void startPopupWindown() {
		mpWindow.setFocusable(true);
		mpWindow.setOutsideTouchable(true);
		// The background drawable, together with outside-touchable, lets a touch outside the
		// window dismiss it.
		mpWindow.setBackgroundDrawable(new BitmapDrawable());
		mpWindow.showAsDropDown(mView);
		 // The buttons are wired on every showing; lay_view was wired once in initView.
		 btn_sort1.setOnClickListener(this);
		 btn_sort2.setOnClickListener(this);
		 btn_sort3.setOnClickListener(this);
		
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_view:
			mpWindow.dismiss();
			break;
		// The label is read at click time and trimmed, so a button text with spaces around it is
		// sent without them.
		case R.id.btn_sort1:
			mlistener.sorting(0, btn_sort1.getText().toString().trim());
			mpWindow.dismiss();
			break;
		case R.id.btn_sort2:
			mlistener.sorting(1, btn_sort2.getText().toString().trim());
			mpWindow.dismiss();
			break;
		case R.id.btn_sort3:
			mlistener.sorting(2, btn_sort3.getText().toString().trim());
			mpWindow.dismiss();
			break;
		}
	}

	public interface SortListener {
		/**
		 * @param sort 0 为 sort1, 1 为 sort2, 2 为 sort3
		 * @param txt 所选按钮的文字
		 */
		public void sorting(int sort,String txt);
	}
}
