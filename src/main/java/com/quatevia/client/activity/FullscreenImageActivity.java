/*
 * Shows the image URLs passed by the launching intent in a swipeable full-screen pager, opening at
 * the given index with a one-based "n/total" counter. ImagePagerAdapter builds each page on
 * demand, loads its image through EImageLoader with the shared display options and attaches a
 * PhotoViewAttacher for zooming. Tapping the photo closes the activity. Every finish, whether from
 * a tap or from an empty list, plays the same exit animation.
 */
package com.quatevia.client.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatevia.client.R;
import com.quatevia.client.photoview.PhotoViewAttacher;
import com.quatevia.client.util.EImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class FullscreenImageActivity extends BaseActivity {

	private ViewPager pager;
	private List<String> imageUrls;
	private int pagerPosition = 0;
	private TextView mTxtPosition;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser_layout);
		// "position" defaults to 0. If "picsUrl" is missing or empty, the activity closes before
		// options or views are built, and the return keeps initView from running on a null list.
		pagerPosition = getIntent().getIntExtra("position", 0);
		imageUrls = getIntent().getStringArrayListExtra("picsUrl");
		if (imageUrls == null || imageUrls.isEmpty()) {
			showToast("图片不存在", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// Built once and shared by every page; RGB_565 stores two bytes per pixel, half of
		// ARGB_8888, which saves memory on full-screen images.
		options = new DisplayImageOptions.Builder()
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				// 设置缩放类型
				// EXACTLY :图像将完全按比例缩小的目标大小
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置淡入显示
				.displayer(new FadeInBitmapDisplayer(100)).build();
		initView();
	}

	private void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		mTxtPosition = (TextView) findViewById(R.id.show_position);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		// Fills in the counter for the starting page; later changes come from onPageSelected.
		pager.setCurrentItem(pagerPosition);
		setShowPosition(pagerPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setShowPosition(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void setShowPosition(int point) {
		// Turns the zero-based pager index into a one-based label, so index 2 of five images reads
		// "3/5".
		String str = (point+1) + "/" + imageUrls.size();
		mTxtPosition.setText(str);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so the exit slide applies to every way this screen closes.
		overridePendingTransition(R.anim.stay_position, R.anim.up_to_down_out);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private List<String> images;

		ImagePagerAdapter(List<String> imageUrls) {
			this.images = imageUrls;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Each page is inflated fresh and reads its URL by position, so position must lie
			// within getCount.
			View imageLayout = LayoutInflater.from(FullscreenImageActivity.this).inflate(R.layout.big_image_item, null);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.item_big_image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.item_bigimg_loading);
			String imageUrl = images.get(position);

			// Created before loading starts, so a tap closes the screen even while the spinner
			// shows; onLoadingComplete calls update so the attacher rescales for the loaded
			// bitmap.
			final PhotoViewAttacher mAttacher = new PhotoViewAttacher(imageView);
			mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});

			
			EImageLoader.getImageLoader(FullscreenImageActivity.this).displayImage(imageUrl, imageView, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// Decoding errors get their own message, and every other named failure type
					// shares one; the spinner is hidden in every case.
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "加载图片失败！";
						break;
					case DECODING_ERROR:
						message = "图片解析错误！";
						break;
					case OUT_OF_MEMORY:
						message = "加载图片失败！";
						break;
					case NETWORK_DENIED:
						message = "加载图片失败！";
						break;
					case UNKNOWN:
						message = "加载图片失败！";
						break;
					default:
						break;
					}
					showToast(message, Toast.LENGTH_SHORT);
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
					mAttacher.update();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its root layout, which instantiateItem returns.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
