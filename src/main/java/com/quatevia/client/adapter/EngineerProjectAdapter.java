/*
 * Lists an engineer's project cases, each row with title, up to four thumbnails, description and a
 * row of tags. Thumbnail size is computed once from the screen width in the constructor so four
 * images and three gaps fill the content width. Image and tag containers are rebuilt on each bind
 * because rows are recycled through a holder in the view tag. Tapping a thumbnail opens an image
 * browser at that image's index within the row's image list.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.ProjectBean;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 工程师项目案例适配器
 * 
 */
public class EngineerProjectAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProjectBean> mDataList;
	private LayoutInflater mInflater;
	/**
	 * Side length in pixels of each square thumbnail, set by computeImageWidth.
	 */
	private int imageWidth;
	/**
	 * Gap between thumbnails, also reused as the left margin of each tag.
	 */
	private int imageMargin;

	public EngineerProjectAdapter(Context context, List<ProjectBean> arrayList) {
		mContext = context;
		mDataList = arrayList;
		mInflater = LayoutInflater.from(mContext);
		computeImageWidth();
	}

	private void computeImageWidth(){
		int layDescripHorizontalPadding = mContext.getResources().getDimensionPixelSize(R.dimen.order_detail_padding);
		imageMargin = mContext.getResources().getDimensionPixelSize(R.dimen.order_detail_image_margin);
		int[] screenWH = CommonUtil.getScreenWH(mContext);
		// Example: width 1080, padding 30 and margin 10 give 1080 - 60 - 30 = 990, and 990 / 4 =
		// 247 by integer division, leaving two pixels unused.
		int contentwidth = screenWH[0] - layDescripHorizontalPadding * 2 - imageMargin*3;
		imageWidth = contentwidth / 4;
	}
	
	public void resetList(List<ProjectBean> list) {
		mDataList.clear();
		mDataList.addAll(list);
	}

	public void addMore(List<ProjectBean> list) {
		mDataList.addAll(list);
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int positon) {
		return mDataList.get(positon);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HodlerView hodlerView = null;
		if (convertView == null) {
			hodlerView = new HodlerView();
			convertView = mInflater.inflate(R.layout.engineer_project_item, parent, false);
			hodlerView.topGap = convertView.findViewById(R.id.top_gap);
			hodlerView.projectName = (TextView) convertView.findViewById(R.id.txt_project_name);
			hodlerView.layImages = (LinearLayout) convertView.findViewById(R.id.lay_img_description);
			hodlerView.projectDesc = (TextView) convertView.findViewById(R.id.txt_project_desc);
			hodlerView.layTag = (LinearLayout) convertView.findViewById(R.id.lay_tags);
			convertView.setTag(hodlerView);
		} else {
			hodlerView = (HodlerView) convertView.getTag();
		}

		final ProjectBean bean = mDataList.get(position);
		
		// The gap above the first row is hidden; the else branch restores it when that recycled
		// view is reused lower down.
		if (position==0) {
			hodlerView.topGap.setVisibility(View.GONE);
		}else{
			hodlerView.topGap.setVisibility(View.VISIBLE);
		}
		
		hodlerView.projectName.setText("");
		if (!TextUtils.isEmpty(bean.getTitle())) {
			hodlerView.projectName.setText(bean.getTitle());
		}
		
		setProjectImage(hodlerView.layImages, bean);

		hodlerView.projectDesc.setText("");
		if (!TextUtils.isEmpty(bean.getDescription())) {
			hodlerView.projectDesc.setText(bean.getDescription());
		}
		
		setProjectTag(hodlerView.layTag,bean);

		return convertView;
	}
	
	private void setProjectImage(LinearLayout layoutImages,final ProjectBean bean){
		// Only non-empty addresses are kept, in order 1 to 4, so click indexes refer to this
		// compacted list: with only image1 and image3 set, the second thumbnail has index 1 and
		// shows image3.
		final List<String> list= new ArrayList<>();
		//收集非空的图片地址
        String image1 = bean.getImage1();
		if (!TextUtils.isEmpty(image1)) {
			list.add(image1);
		}
		
		String image2 = bean.getImage2();
		if (!TextUtils.isEmpty(image2)) {
			list.add(image2);
		}
		
		String image3 = bean.getImage3();
		if (!TextUtils.isEmpty(image3)) {
			list.add(image3);
		}
		
		String image4 = bean.getImage4();
		if (!TextUtils.isEmpty(image4)) {
			list.add(image4);
		}
		
		//显示图片
		if (list.size()>0) {
			// Removes thumbnails left by an earlier bind of this recycled row before the new ones
			// are added.
			layoutImages.removeAllViews();
	 		layoutImages.setVisibility(View.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				// Copied into a final local so each click listener keeps its own index.
				final int position = i;
				ImageView imageView =(ImageView) mInflater.inflate(R.layout.compete_image_layout, null);
		 		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		 		// The first thumbnail has no left margin, so the row starts flush with the
		 		// padding.
		 		if (i==0) {
		 			imgParams.leftMargin = 0;
				}else {
					imgParams.leftMargin =imageMargin;
				}
		 		imageView.setLayoutParams(imgParams);
		 		
		 		imageView.setImageResource(R.drawable.trouble_default_icon);
		 		imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentUtil.gotoImageBrowserActivity(mContext, position, list);
					}
				});
		 		EImageLoader.getImageLoader(mContext).displayImage(list.get(i), imageView);
		 		layoutImages.addView(imageView);
			}
		}else {
			layoutImages.setVisibility(View.GONE);
		}
	}
	
	private void setProjectTag(LinearLayout layTag,ProjectBean bean){
		// String.split drops trailing empty entries, so "a,b," gives two tags, while an empty tag
		// string gives one empty entry and hides the row.
		String[] tags = bean.getTags().split(",");
		boolean isHasTag=false;
		for (int i = 0; i < tags.length; i++) {
 			if (!TextUtils.isEmpty(tags[i])) {
 				isHasTag=true;
				break;
			}
		}
		if (isHasTag) {
			layTag.setVisibility(View.VISIBLE);
			int count = layTag.getChildCount();
			// Keeps child 0 and removes each later one; removing at index 1 repeatedly works
			// because the remaining children shift down after each removal.
			for (int i = 1; i < count; i++) {
				layTag.removeViewAt(1);
			}
			// Every split entry gets a view, including empty ones between commas, once at least
			// one entry is non-empty.
			for(String tag:tags){
				TextView view = (TextView)mInflater.inflate(R.layout.order_tag_layout, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin=imageMargin;
		 		view.setLayoutParams(params);
		 		view.setText(tag);
		 		layTag.addView(view);
			}
		}else{
			layTag.setVisibility(View.GONE);
		}
	}
		class HodlerView {
			TextView projectName;
		TextView projectDesc;
		LinearLayout layImages,layTag;
		View topGap;
	}
}
