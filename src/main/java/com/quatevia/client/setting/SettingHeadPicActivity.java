package com.quatevia.client.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.quatevia.client.R;

import java.io.File;

/**
 * 选择图片来源：拍照或从相册选择。
 * extra "imgPath" is the file (from SelectImageUtil.setImage) the camera writes to. The result is
 * RESULT_OK with int extra "reqCode": 10008 = photo taken into imgPath, 10009 = picked from the
 * gallery, its Uri in getData(). Cancel gives RESULT_OK with no data, so the caller deletes the
 * prepared file.
 */
public class SettingHeadPicActivity extends Activity implements View.OnClickListener {
	private String mImgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_my_head_pic);
		mImgPath = getIntent().getStringExtra("imgPath");
		findViewById(R.id.btn_take_picture).setOnClickListener(this);
		findViewById(R.id.btn_select_pic).setOnClickListener(this);
		findViewById(R.id.btn_cancle).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_picture:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mImgPath)));
			startActivityForResult(camera, 10008);
			break;
		case R.id.btn_select_pic:
			Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(gallery, 10009);
			break;
		case R.id.btn_cancle:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery leaves this chooser open.
		if (resultCode == RESULT_OK) {
			Intent result = new Intent();
			result.putExtra("reqCode", requestCode);
			if (requestCode == 10009) {
				result.setData(data.getData());
			}
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
