/*
 * Binds recommended works to list rows, picking one of three row layouts by how many of a work's
 * three image URLs are set: none, some, or all three. getCount and getView share the listNull
 * flag: an empty or null list is reported as one row, and getView then turns that row into a
 * no-data placeholder whose height comes from setEmptyViewHeight. ListView calls getCount before
 * it binds rows, so the flag is current when getView reads it. updateView lets a caller refresh
 * the comment and like counts of an on-screen row in place, without rebinding the whole list.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.bean.RecomWorkBean;
import com.quatevia.client.util.DateTimeUtils;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.IntentUtil;

import java.util.List;

/**
 * 首页作品的适配器
 */
public class HomeAdapter extends BaseAdapter {
    private Context mContext;
    private List<RecomWorkBean> mDataList;
    private LayoutInflater mInflater;
    /**
     * View type values must stay in the range 0 to TYPE_COUNT - 1, because ListView recycles rows
     * by these indexes.
     */
    private final int TYPE_0IMG = 0; // 无图
    private final int TYPE_1IMG = 1; // 1张图
    private final int TYPE_3IMG = 2; // 3张图
    private final int TYPE_COUNT = 3; // 类型数

    /**
     * Height given to the no-data text; it stays 0 until setEmptyViewHeight is called.
     */
    private int emptyHeight;
    /**
     * Subtracted from the height passed to setEmptyViewHeight, so passing 800 gives emptyHeight
     * 750.
     */
    private int statusBarHeight = 50;

    /**
     * The caller's list is kept by reference, so resetList and addMore change that same list.
     */
    public HomeAdapter(Context context, List<RecomWorkBean> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDataList = list;
    }

    /**
     * Neither this method nor addMore notifies the list view, so the caller must call
     * notifyDataSetChanged to see the change.
     */
    public void resetList(List<RecomWorkBean> list) {
        mDataList.clear();
        mDataList.addAll(list);
    }

    public void addMore(List<RecomWorkBean> list) {
        mDataList.addAll(list);
    }

    public void setEmptyViewHeight(int height) {
        emptyHeight = height - statusBarHeight;
    }

    /**
     * Written by getCount and read by getView to choose between the placeholder and a real row.
     */
    private boolean listNull = false;

    @Override
    public int getCount() {
        int length = mDataList != null ? mDataList.size() : 0;
        if (length == 0) {
            // One fake row is reported so the placeholder has a row to be drawn in.
            length = 1;
            listNull = true;
        } else {
            listNull = false;
        }
        return length;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // With no data this falls through to TYPE_0IMG, the only layout that holds the no-data
        // text, gap and item views.
        if (mDataList != null && mDataList.size() > 0) {
            final RecomWorkBean workBean = mDataList.get(position);
            boolean noImgFlag1 = TextUtils.isEmpty(workBean.getImage1());
            boolean noImgFlag2 = TextUtils.isEmpty(workBean.getImage2());
            boolean noImgFlag3 = TextUtils.isEmpty(workBean.getImage3());
            // All three empty gives no images and all three set gives three. Any mix, for example
            // only image2 set, or image1 and image3 set, gives TYPE_1IMG.
            if (noImgFlag1 && noImgFlag2 && noImgFlag3) {
                return TYPE_0IMG;
            } else if (!noImgFlag1 && !noImgFlag2 && !noImgFlag3) {
                return TYPE_3IMG;
            } else {
                return TYPE_1IMG;
            }
        }
        return TYPE_0IMG;
    }

    private View createView(int viewType, ViewGroup parent) {
        View view = null;
        if (viewType == TYPE_0IMG) {
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // and leaves attaching to the ListView.
            view = mInflater.inflate(R.layout.home_item_with_no_pic, parent, false);
        } else if (viewType == TYPE_1IMG) {
            view = mInflater.inflate(R.layout.home_item_with_1_pic, parent, false);
        } else {
            view = mInflater.inflate(R.layout.home_item_with_3_pics, parent, false);
        }
        return view;
    }

    /**
     * Only the views of the given type are looked up. Image fields stay null for no-image rows,
     * and placeholder fields stay null for image rows, so every later use checks the type first.
     */
    private void initView(View convertView, int viewType, HodlerView hodlerView) {
        hodlerView.nick = (TextView) convertView.findViewById(R.id.eng_nick_name);
        hodlerView.time = (TextView) convertView.findViewById(R.id.works_publish_time);
        hodlerView.title = (TextView) convertView.findViewById(R.id.works_title);
        hodlerView.commentNum = (TextView) convertView.findViewById(R.id.works_comment_num);
        hodlerView.praiseNum = (TextView) convertView.findViewById(R.id.works_praise_num);
        hodlerView.layTags = convertView.findViewById(R.id.layout_tags);
        hodlerView.tags = (TextView) convertView.findViewById(R.id.works_tag);
        if (viewType == TYPE_0IMG) {
            hodlerView.txtNoData = (TextView) convertView.findViewById(R.id.txt_no_data);
            hodlerView.viewGap = convertView.findViewById(R.id.home_gap);
            hodlerView.viewItem = convertView.findViewById(R.id.home_item);
        } else if (viewType == TYPE_1IMG) {
            hodlerView.image1 = (ImageView) convertView.findViewById(R.id.works_img1);
        } else if (viewType == TYPE_3IMG) {
            hodlerView.image1 = (ImageView) convertView.findViewById(R.id.works_img1);
            hodlerView.image2 = (ImageView) convertView.findViewById(R.id.works_img2);
            hodlerView.image3 = (ImageView) convertView.findViewById(R.id.works_img3);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HodlerView hodlerView = null;
        // The type is worked out before recycling, because ListView only hands back a convertView
        // of the same type, so its tag holds the matching fields.
        final int curType = getItemViewType(position);
        if (convertView == null) {
            hodlerView = new HodlerView();
            convertView = createView(curType, parent);
            initView(convertView, curType, hodlerView);
            convertView.setTag(hodlerView);
        } else {
            hodlerView = (HodlerView) convertView.getTag();
        }

        if (listNull) {
            // Safe to reach because getItemViewType returns TYPE_0IMG for an empty list, so this
            // holder has txtNoData, viewGap and viewItem set.
            hodlerView.txtNoData.setHeight(emptyHeight);
            hodlerView.txtNoData.setVisibility(View.VISIBLE);
            hodlerView.txtNoData.setClickable(true);
            hodlerView.viewGap.setVisibility(View.GONE);
            hodlerView.viewItem.setVisibility(View.GONE);
        } else {
            // 无图类型：隐藏空数据提示，显示分隔和内容
            if (curType == TYPE_0IMG) {
                hodlerView.txtNoData.setVisibility(View.GONE);
                hodlerView.viewGap.setVisibility(View.VISIBLE);
                hodlerView.viewItem.setVisibility(View.VISIBLE);
            }

            // Final so the click listener below opens the engineer of this row's own work.
            final RecomWorkBean workBean = mDataList.get(position);
            hodlerView.nick.setText(workBean.getNickname());
            hodlerView.time.setText(DateTimeUtils.getTimeDesc(mContext, workBean.getSendTime()));
            hodlerView.title.setText(workBean.getTitle());
            setWorksImage(hodlerView, workBean, curType);
            // Appending "" turns the count into text; passing a bare int to setText would be read
            // as a string resource id.
            hodlerView.commentNum.setText(workBean.getCommentCount() + "");
            hodlerView.praiseNum.setText(workBean.getLikeCount() + "");

            setWorksTags(hodlerView, workBean.getTags());

            // A new listener on each bind replaces the one left by the row's previous item.
            hodlerView.nick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.gotoEngineerInfoActivity(mContext, workBean.getEngineerId());
                }
            });
        }
        return convertView;
    }

    /**
     * Splits on commas, drops empty pieces and joins the rest with spaces. For example "a,,b,"
     * gives "a b", while ",," splits to no pieces and hides the tag layout.
     */
    private void setWorksTags(HodlerView hodlerView, String tags) {
        // 设置tag
        if (!TextUtils.isEmpty(tags)) {
            String[] strTag = tags.split(",");
            boolean showTag = false;
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < strTag.length; i++) {
                if (!TextUtils.isEmpty(strTag[i])) {
                    showTag = true;
                    buffer.append(strTag[i]).append(" ");
                }
            }
            if (!showTag) {
                hodlerView.layTags.setVisibility(View.GONE);
            } else {
                hodlerView.layTags.setVisibility(View.VISIBLE);
                hodlerView.tags.setText(buffer.toString().trim());
            }
        } else {
            hodlerView.layTags.setVisibility(View.GONE);
        }
    }

    /**
     * For TYPE_1IMG the first non-empty URL of image1, image2 and image3 goes into the single
     * image view. For example, only image3 set shows image3 there. TYPE_0IMG rows load no image.
     */
    private void setWorksImage(HodlerView hodlerView, RecomWorkBean workBean, int curType) {
        if (curType == TYPE_1IMG) {
            if (!TextUtils.isEmpty(workBean.getImage1())) {
                setImageViewPic(hodlerView.image1, workBean.getImage1());
            } else if (!TextUtils.isEmpty(workBean.getImage2())) {
                setImageViewPic(hodlerView.image1, workBean.getImage2());
            } else if (!TextUtils.isEmpty(workBean.getImage3())) {
                setImageViewPic(hodlerView.image1, workBean.getImage3());
            }
        } else if (curType == TYPE_3IMG) {
            setImageViewPic(hodlerView.image1, workBean.getImage1());
            setImageViewPic(hodlerView.image2, workBean.getImage2());
            setImageViewPic(hodlerView.image3, workBean.getImage3());
        }
    }

    private void setImageViewPic(ImageView imgView, String imgUrl) {
        // Clears the bitmap left by a recycled row before the image loads, so an old picture never
        // shows; an empty URL leaves the view blank.
        imgView.setImageResource(0);
        if (!TextUtils.isEmpty(imgUrl)) {
            EImageLoader.getImageLoader(mContext).displayImage(imgUrl, imgView);
        }
    }

    /**
     * Only rows on screen are touched; other rows pick up new counts from their bean the next time
     * getView binds them. The position is compared with ListView positions, which count header
     * views, so callers must pass that index.
     */
    public void updateView(final PullToRefreshListView refreshListView,
            final int position, final RecomWorkBean bean) {
        final ListView listview = refreshListView.getRefreshableView();
        final int firstVisiblePosition = listview.getFirstVisiblePosition();
        final int lastVisiblePosition = listview.getLastVisiblePosition();
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // Child views are indexed from the first visible row, so a position of 12 with the
            // first visible row at 10 is child 2.
            View view = listview.getChildAt(position - firstVisiblePosition);
            // The type check skips children, such as headers, that carry no HodlerView tag.
            if (view.getTag() instanceof HodlerView) {
                final HodlerView vh = (HodlerView) view.getTag();
                vh.commentNum.setText(bean.getCommentCount() + "");
                vh.praiseNum.setText(bean.getLikeCount() + "");
            }
        }
    }

    /**
     * Cached child views of one row, stored as the row's tag; which fields are set depends on the
     * row's view type.
     */
    public class HodlerView {
        // 作品的显示信息
        TextView nick;
        TextView time;
        TextView title;
        ImageView image1;
        ImageView image2;
        ImageView image3;

        TextView commentNum;
        TextView praiseNum;
        View layTags;
        TextView tags;

        TextView txtNoData;
        View viewGap;
        View viewItem;
    }
}
