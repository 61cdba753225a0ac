/*
 * Screen that shows the installed app's version under the title 关于. onCreate inflates
 * about_layout, hands it to BaseActivity, shows the back view and sets the title. It then reads
 * the version name through PackageManager into the version TextView.
 */
package com.quatevia.client.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.activity.BaseActivity;

/**
 * 关于：显示当前版本
 */
public class AboutActivity extends BaseActivity {
	private TextView mTxtVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.about_layout, null);
		setActivityContent(view);
		mTxtVersion = (TextView) view.findViewById(R.id.about_version);
		showHideLoadingView(0);
		mBackView.setVisibility(View.VISIBLE);
		mTxtTitle.setText("关于");
		// Runs last because setCurrentVersion writes into mTxtVersion, which must already be
		// bound.
		setCurrentVersion();
	}

	private void setCurrentVersion() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			// With versionName "2.3", the text is the Current_version string followed by "：V2.3".
			mTxtVersion.setText(getString(R.string.Current_version) + "：V" + packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, the error is only printed and the text keeps its layout
			// value.
			e.printStackTrace();
		}
	}
}
