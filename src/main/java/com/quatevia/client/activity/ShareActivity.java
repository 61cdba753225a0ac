package com.quatevia.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quatevia.client.R;

/**
 * 分享：把标题、内容和链接交给系统的分享选择框，随后关闭自己。
 * extras: "shareTitle", "shareContent", "openShareUrl" (the link); "shareUrl" is the picture's
 * address, which a text share cannot carry.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("shareTitle");
		String content = getIntent().getStringExtra("shareContent");
		String url = getIntent().getStringExtra("openShareUrl");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
		startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
		finish();
	}
}
