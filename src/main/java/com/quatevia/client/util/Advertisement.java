package com.quatevia.client.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.quatevia.client.R;

import java.util.Calendar;

/**
 * 广告页
 * A full-screen dialog with the ad image (R.layout.advertisement_dialog), shown at most a given
 * number of times a day. Tapping the image closes it and calls ImgClickListener.gotoWebActivity.
 */
public class Advertisement {

	// SpUtils keys: the day of the last count (getDateTime) and the count of that day (getTimes).
	private static final String KEY_DATE = "advertisement_date";
	private static final String KEY_TIMES = "advertisement_times";

	private Context mContext;
	private ImgClickListener mListener;
	private Dialog mDialog;
	private Handler mHandler = new Handler();

	public Advertisement(Context context, ImgClickListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	/**
	 * Shows the ad for duration ms unless it was already shown times times today. The image is
	 * expected in the image loader's disk cache. isAds (the server's ad changed) is not used here.
	 */
	public void setAdvertiseTimes(int times, long duration, String imageUrl, boolean isAds) {
		long now = System.currentTimeMillis();
		int shown = 0;
		if (isSameDay(SpUtils.getDateTime(mContext, KEY_DATE), now)) {
			shown = SpUtils.getTimes(mContext, KEY_TIMES);
		}
		if (shown >= times) {
			return;
		}
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		SpUtils.setDateTime(mContext, KEY_DATE, now);
		SpUtils.setTimes(mContext, KEY_TIMES, shown + 1);
		showDialog(duration, imageUrl);
	}

	private void showDialog(long duration, String imageUrl) {
		mDialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
		mDialog.setContentView(R.layout.advertisement_dialog);
		ImageView img = (ImageView) mDialog.findViewById(R.id.img);
		EImageLoader.getImageLoader(mContext).displayImage(imageUrl, img);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				mListener.gotoWebActivity();
			}
		});
		mDialog.show();
		mHandler.postDelayed(mDismissRunnable, duration);
	}

	private final Runnable mDismissRunnable = new Runnable() {

		@Override
		public void run() {
			dismiss();
		}
	};

	private void dismiss() {
		mHandler.removeCallbacks(mDismissRunnable);
		// The screen may have closed while the ad was up.
		if (mDialog != null && mDialog.isShowing()
				&& !(mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
			mDialog.dismiss();
		}
	}

	private boolean isSameDay(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public interface ImgClickListener {
		public void gotoWebActivity();
	}
}
