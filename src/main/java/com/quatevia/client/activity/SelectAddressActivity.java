/*
 * Lets the user pick a province, then a city, then a district from three list pages in a
 * ViewPager, and returns the three names. The data is the province list held by the
 * AddressSelector singleton. Each tap fills the next page's adapter from the chosen item's child
 * list and moves the pager forward. mProvinceName, mCityName and the current city and area lists
 * carry the earlier picks, so the pages only work in order. A district tap sets the result and
 * finishes.
 */
package com.quatevia.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.city.selector.AddressAdapter;
import com.quatevia.client.city.selector.AddressSelector;
import com.quatevia.client.city.selector.AreaBean;
import com.quatevia.client.city.selector.CityBean;
import com.quatevia.client.city.selector.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址：省、市、区三页依次选择。选中区后返回RESULT_OK，extra "addressName"为{省, 市, 区}。
 */
public class SelectAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ViewPager mViewPager;
	private ListView mProvinceListView, mCityListView, mDistrictListView;
	private TextView mTxtCityProvince, mTxtDistrictProvince, mTxtDistrictCity;
	private AddressAdapter mProvinceAdapter, mCityAdapter, mDistrictAdapter;
	private List<ProvinceBean> mProvinceList;
	private List<CityBean> mCityList;
	/**
	 * The city and area lists are replaced on each province or city tap, and the next page's tap
	 * reads them by position.
	 */
	private List<AreaBean> mAreaList;
	private String mProvinceName, mCityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The province data is loaded only once, because it is shared through the singleton.
		if (!AddressSelector.getInstace(this).initSuccess()) {
			AddressSelector.getInstace(this).initProvinceData();
		}
		// This may still be null, and initView checks for that.
		mProvinceList = AddressSelector.getInstace(this).mProvinceDatas;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.select_address_layout, null);
		setActivityContent(view);
		mBackView.setVisibility(View.VISIBLE);
		mTxtTitle.setText("选择地区");
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

		LayoutInflater inflater = LayoutInflater.from(this);
		View provinceView = inflater.inflate(R.layout.select_province_layout, null);
		View cityView = inflater.inflate(R.layout.select_city_layout, null);
		View districtView = inflater.inflate(R.layout.select_district_layout, null);
		mProvinceListView = (ListView) provinceView.findViewById(R.id.province_listview);
		mCityListView = (ListView) cityView.findViewById(R.id.city_listview);
		mDistrictListView = (ListView) districtView.findViewById(R.id.district_listview);
		mTxtCityProvince = (TextView) cityView.findViewById(R.id.text_province);
		mTxtDistrictProvince = (TextView) districtView.findViewById(R.id.txt_province);
		mTxtDistrictCity = (TextView) districtView.findViewById(R.id.txt_city);

		// The adapters start empty, and the last argument differs per level: 1, 2 and 3 for
		// province, city and district.
		mProvinceAdapter = new AddressAdapter(this, new ArrayList<>(), 1);
		mCityAdapter = new AddressAdapter(this, new ArrayList<>(), 2);
		mDistrictAdapter = new AddressAdapter(this, new ArrayList<>(), 3);
		mProvinceListView.setAdapter(mProvinceAdapter);
		mCityListView.setAdapter(mCityAdapter);
		mDistrictListView.setAdapter(mDistrictAdapter);
		mProvinceListView.setOnItemClickListener(this);
		mCityListView.setOnItemClickListener(this);
		mDistrictListView.setOnItemClickListener(this);

		List<View> pages = new ArrayList<View>();
		pages.add(provinceView);
		pages.add(cityView);
		pages.add(districtView);
		// The pager holds the three views and opens on the province page.
		mViewPager.setAdapter(new AddressPagerAdapter(pages));

		// The list comes from what HomeFragment stored after "index"; before that there is none.
		if (mProvinceList == null) {
			showHideLoadingView(R.string.loading_no_data);
		} else {
			showHideLoadingView(0);
			mProvinceAdapter.resetList(mProvinceList);
			mProvinceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mProvinceListView) {
			// The position indexes mProvinceList directly, because that same list was given to the
			// province adapter.
			mProvinceName = mProvinceList.get(position).getpName();
			mCityList = mProvinceList.get(position).getcList();
			// A missing child list becomes an empty one, so the city page shows no rows instead of
			// getting a null.
			if (mCityList == null) {
				mCityList = new ArrayList<CityBean>();
			}
			mTxtCityProvince.setText(mProvinceName);
			mCityAdapter.resetList(mCityList);
			mCityAdapter.notifyDataSetChanged();
			// This moves on to the city page.
			mViewPager.setCurrentItem(1);
		} else if (parent == mCityListView) {
			mCityName = mCityList.get(position).getcName();
			mAreaList = mCityList.get(position).getaList();
			if (mAreaList == null) {
				mAreaList = new ArrayList<AreaBean>();
			}
			// The district page heads its list with both earlier picks.
			mTxtDistrictProvince.setText(mProvinceName);
			mTxtDistrictCity.setText(mCityName);
			mDistrictAdapter.resetList(mAreaList);
			mDistrictAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(2);
		} else if (parent == mDistrictListView) {
			Intent data = new Intent();
			data.putExtra("addressName", new String[] { mProvinceName, mCityName,
					mAreaList.get(position).getaName() });
			setResult(RESULT_OK, data);
			finish();
			// The return skips marking the row, since the screen is closing.
			return;
		}
		((AddressAdapter) parent.getAdapter()).setCurrentPos(position);
		((AddressAdapter) parent.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * The three fixed pages: province, city and district lists.
	 */
	private static class AddressPagerAdapter extends PagerAdapter {
		/**
		 * The views are created once in initView and reused; the pager never rebuilds them.
		 */
		private List<View> mViews;

		AddressPagerAdapter(List<View> views) {
			mViews = views;
		}

		@Override
		public int getCount() {
			// There are three pages here.
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view is added again each time; destroyItem removes it first, so it never
			// has two parents.
			container.addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
