/*
 * Binds hot-spot beans to grid cells that each show an icon and a name, and keeps each cell's
 * child views in a HodlerView tag so recycled cells skip findViewById. resetList and addMore
 * change the list passed to the constructor and do not notify the grid themselves.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.HotSpotBean;
import com.quatevia.client.util.EImageLoader;

import java.util.List;

/**
 * 首页热点网格Adapter
 */
public class HomeGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<HotSpotBean> mDataList;

    public HomeGridAdapter(Context context, List<HotSpotBean> list) {
        mContext = context;
        mDataList = list;
    }

    /**
     * The caller must call notifyDataSetChanged after this method or after addMore.
     */
    public void resetList(List<HotSpotBean> list) {
        mDataList.clear();
        mDataList.addAll(list);
    }

    public void addMore(List<HotSpotBean> list) {
        mDataList.addAll(list);
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        HodlerView hodlerView = null;
        if (convertView == null) {
            hodlerView = new HodlerView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_grid_item, parent,
                    false);
            hodlerView.imgHead = (ImageView) convertView.findViewById(R.id.order_type_icon);
            hodlerView.txtView = (TextView) convertView.findViewById(R.id.order_type_name);
            convertView.setTag(hodlerView);
        } else {
            hodlerView = (HodlerView) convertView.getTag();
        }
        HotSpotBean bean = mDataList.get(position);
        setHeadImage(hodlerView.imgHead, bean.getImage());
        // Cleared first because a recycled cell still holds the previous name; a bean with an
        // empty name shows blank.
        hodlerView.txtView.setText("");
        if (!TextUtils.isEmpty(bean.getName())) {
            hodlerView.txtView.setText(bean.getName());
        }
        return convertView;
    }

    private void setHeadImage(ImageView imageView, String url) {
        // The launcher icon shows while the image loads and stays there when the URL is empty, so
        // a recycled cell never shows another item's icon.
        imageView.setImageResource(R.drawable.ic_launcher);
        if (!TextUtils.isEmpty(url)) {
            EImageLoader.getImageLoader(mContext).displayImage(url, imageView);
        }
    }

    public class HodlerView {
        ImageView imgHead;
        TextView txtView;
    }
}
