/*
 * Shows one guide image chosen by the "leadPageNum" extra in a layout with the header hidden, and
 * closes when either image is tapped.
 */
package com.quatevia.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quatevia.client.R;

public class LeadPageActivity extends BaseActivity implements View.OnClickListener{
	private ImageView img1,img2;
	private int num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		num = getIntent().getIntExtra("leadPageNum", 0);
		initView();
	}
	
	private void initView() {
		showHideLoadingView(0);
		View view=View.inflate(this, R.layout.lead_page_layout, null);
		setActivityContent(view);
		mHeadView.setVisibility(View.GONE);
		img1=(ImageView) view.findViewById(R.id.laed_page_one);
		img2=(ImageView) view.findViewById(R.id.laed_page_two);
		// 0 shows the first image and 1 the second; any other value leaves both at their layout
		// visibility.
		if (num==0) {
			img1.setVisibility(View.VISIBLE);
		}else if (num==1) {
			img2.setVisibility(View.VISIBLE);
		}
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Either image closes the screen, whichever one is showing.
		case R.id.laed_page_one:
		case R.id.laed_page_two:
			finish();
			break;
		default:
			break;
		}
	}
}
