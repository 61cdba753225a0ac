/*
 * Shows industry types as rows that expand to show a tag grid, with one TagGridAdapter per row
 * built on demand. mGridShowList, parallel to mDataList, records which rows are expanded.
 * currentPos names the one row whose expanded state is kept when it is bound; any other row is
 * collapsed on each bind. Tapping a row header toggles its grid, scrolls the ListView to that row
 * and reports the position through CurrentSelectListener, so setCurrentSelectListener must be
 * called before any tap.
 */
package com.quatevia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.bean.IndustryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 需求类型列表Adapter
 */
public class NeedTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<IndustryBean> mDataList;
    /**
     * A true entry means that row's grid is expanded. initGridShowList keeps this list the same
     * length as mDataList.
     */
    private List<Boolean> mGridShowList; // 存储TagGridview是否显示的list

    private TagGridAdapter.OnSelectListener mListener;

    private LayoutInflater mInflater;
    /**
     * Holds one TagGridAdapter per row, at the row's position, made when that row or a later one
     * is first bound and reused after that. resetList drops them with the old rows.
     */
    private List<TagGridAdapter> mListAdapter;

    private ListView mListView;
    private CurrentSelectListener listener;
    /**
     * -1 means no current row, so every bound row starts collapsed.
     */
    private int currentPos = -1;

    public NeedTypeAdapter(Context context, List<IndustryBean> list, TagGridAdapter.OnSelectListener listener,
            ListView listView) {
        mContext = context;
        mDataList = list;
        mListener = listener;
        mListView = listView;
        mInflater = LayoutInflater.from(mContext);
        mListAdapter = new ArrayList<TagGridAdapter>();
        // The list passed in must be non-null here, since initGridShowList reads its size.
        initGridShowList();
    }

    public void setCurrentSelectListener(CurrentSelectListener listener) {
        this.listener = listener;
    }

    /**
     * This only stores the position; rows change on their next getView, so the caller must refresh
     * the list.
     */
    public void setCurrentPos(int pos) {
        currentPos = pos;
    }

    public interface CurrentSelectListener {
        void setOtherViewGone(int pos);
    }

    /**
     * Reuses the list object when there is one, and refills it with one false entry per data row.
     */
    private void initGridShowList() {
        if (mGridShowList == null) {
            mGridShowList = new ArrayList<Boolean>();
        } else {
            mGridShowList.clear();
        }
        for (int i = 0; i < mDataList.size(); i++) {
            mGridShowList.add(false); // 初始化均为false
        }
    }

    public List<TagGridAdapter> getTagAdapters() {
        return mListAdapter;
    }

    /**
     * Drops expansion flags and per-row adapters together with the old rows, so indexes stay
     * aligned with the new data. It does not notify the list view.
     */
    public void resetList(List<IndustryBean> list) {
        mDataList.clear();
        mDataList.addAll(list);
        mListAdapter.clear();
        initGridShowList();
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
            convertView = mInflater.inflate(R.layout.need_type_item, parent, false);
            hodlerView.layType = convertView.findViewById(R.id.lay_type_name);
            hodlerView.typeName = (TextView) convertView.findViewById(R.id.txt_need_type);
            hodlerView.imgArrow = (ImageView) convertView.findViewById(R.id.img_indicate_arrow);
            hodlerView.gridView = (GridView) convertView.findViewById(R.id.tag_gridview);
            convertView.setTag(hodlerView);
        } else {
            hodlerView = (HodlerView) convertView.getTag();
        }

        // 设置数据
        IndustryBean bean = mDataList.get(position);
        hodlerView.typeName.setText(bean.getTypeName());

        TagGridAdapter gridAdapter = null;
        // Fills any gap so each adapter's index equals its row. If mListAdapter holds two adapters
        // and row 5 is bound first, adapters for rows 2 to 5 are created in that order.
        while (position >= mListAdapter.size()) {
            int row = mListAdapter.size();
            mListAdapter.add(new TagGridAdapter(mContext, mDataList.get(row).getTagList(), row, mListener));
        }
        gridAdapter = mListAdapter.get(position);
        hodlerView.gridView.setAdapter(gridAdapter);

        final int pos = position;
        // Captured for the click listener so it changes this bound view; each rebind installs a
        // new listener.
        final ImageView arrow = hodlerView.imgArrow;
        final GridView gridView = hodlerView.gridView;

        // Rows other than currentPos are forced collapsed and their flag is cleared, so a recycled
        // view never keeps another row's expanded grid.
        if (currentPos != position) {
            arrow.setImageResource(R.drawable.need_icon_down);
            gridView.setVisibility(View.GONE);
            mGridShowList.set(position, false);
        } else {
            // Restores the current row from its flag: true shows the grid with the up arrow, false
            // hides it.
            setGridViewVisible(arrow, gridView, !mGridShowList.get(pos));
        }

        hodlerView.layType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收起展开状态
                setGridViewVisible(arrow, gridView, mGridShowList.get(pos));
                // The flag is flipped after the view is updated, because setGridViewVisible hides
                // the grid when given true. A collapsed row (false) is therefore shown, and its
                // flag becomes true.
                mGridShowList.set(pos, !mGridShowList.get(pos));
                // 列表定位到当前项
                mListView.setSmoothScrollbarEnabled(true);
                // The header count is added because setSelection takes ListView positions, which
                // include header views.
                mListView.setSelection(pos + mListView.getHeaderViewsCount());
                listener.setOtherViewGone(pos);
            }
        });

        return convertView;
    }

    /**
     * isShown means the grid is shown now, so true collapses it with the down arrow and false
     * expands it with the up arrow.
     */
    private void setGridViewVisible(ImageView imageView, GridView gridView, boolean isShown) {
        if (isShown) {
            imageView.setImageResource(R.drawable.need_icon_down);
            gridView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(R.drawable.need_icon_up);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    class HodlerView {
        View layType;
        TextView typeName;
        ImageView imgArrow;
        GridView gridView;
    }
}
