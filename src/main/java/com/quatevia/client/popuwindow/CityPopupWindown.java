/*
 * Shows a full-screen drop-down with three linked lists for picking a province, then a city, then
 * an area, and reports the choice through selectAddressListener. startPopupWindown fills the
 * province list. A province click fills the city list from that bean, and a city click fills the
 * area list; onItemClick keeps the chosen codes and names in fields. An area click sends all three
 * codes with index -1. The header buttons send a partial choice with index 1, 2 or 3. Both then
 * dismiss, and dismissal blanks the codes but keeps the names.
 */
package com.quatevia.client.popuwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatevia.client.R;
import com.quatevia.client.city.selector.AddressAdapter;
import com.quatevia.client.city.selector.AreaBean;
import com.quatevia.client.city.selector.CityBean;
import com.quatevia.client.city.selector.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市
 */
public class CityPopupWindown implements AdapterView.OnItemClickListener,
		View.OnClickListener{

	/**
	 * Anchor view; the popup is shown as a drop-down below it.
	 */
	private View mview;
	private Context mcontext;
	private PopupWindow mpWindow;

	/**
	 * Selection state written by onItemClick and read by onClick; the dismiss listener blanks only
	 * the codes.
	 */
	private String mCityCode,mCityName;// 城市编码
	private String mAreaCode,mAreaName;// 区编码
	private String mprovinceCode,mprovinceName;// 省编码
	private List<ProvinceBean> mprovinceList;// 省列表
	/**
	 * Cities of the last clicked province; city click positions index into this list.
	 */
	private List<CityBean> cityListData;
	private List<AreaBean> areaListData;

	/**
	 * Each adapter is created once and refilled through resetList; the third constructor argument
	 * is the list level, 1 to 3.
	 */
	private AddressAdapter provinceadapter;
	private AddressAdapter cityadapter;
	private AddressAdapter areadapter;
	private List<Boolean> isSelect;// 选中的市区
	
	private TextView btnProvince,btnCity,btnArea;

	private selectAddressListener mlistener;// 响应事件监听
				
	private ListView provincelist,citylist,arealist;
	
	/**
	 * True until the first province click after each showing; that click fills only the city list,
	 * while later ones also fill the areas of the new province's first city.
	 */
	private boolean isFirst = true;// 检测是第一次打开popuwindow 

	/*
	 * 设置监听响应
	 */
	public CityPopupWindown(Context context ,View view,
			selectAddressListener listener) {
		this.mcontext = context;
		this.mview = view;
		this.mlistener = listener;
		initView();
	}

	/*
	 * 初始化数据
	 */
	private void initView() {
		   View view = View.inflate(mcontext, R.layout.address_popuwindown_view, null);
		   
		   provincelist = (ListView) view.findViewById(R.id.list1);
		   citylist = (ListView) view.findViewById(R.id.list2);
		   arealist = (ListView) view.findViewById(R.id.list3);
		   btnProvince = (TextView) view.findViewById(R.id.btn_province);
		   btnCity = (TextView) view.findViewById(R.id.btn_city);
		   btnArea = (TextView) view.findViewById(R.id.btn_area);
		   
		   View layView = view.findViewById(R.id.lay_view);
		   
		   provinceadapter = new AddressAdapter(mcontext,new ArrayList<>(),1);
		   cityadapter = new AddressAdapter(mcontext,new ArrayList<>(),2);
		  
		   areadapter = new AddressAdapter(mcontext,new ArrayList<>(),3);
		   // A click on this view reaches onClick, where no case matches, so it only dismisses the
		   // popup.
		   layView.setOnClickListener(this);
		   mpWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		   mpWindow
			.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Blanking the codes makes the next area pick fall back to index 0 for any
					// level not clicked again.
					clearName();
				}

			});

	}

	/**
	 * 设置数据进行显示
	 * @param provinceList
	 */
	public void startPopupWindown(List<ProvinceBean> provinceList) {
		// Reset on each showing so that the first province click again fills only the city list.
		isFirst = true;
		mprovinceList = provinceList;
		mpWindow.setFocusable(true);
		mpWindow.setOutsideTouchable(true);
		// The background drawable, together with outside-touchable, lets a touch outside the
		// window dismiss it.
		mpWindow.setBackgroundDrawable(new BitmapDrawable());
		mpWindow.showAsDropDown(mview);
		// With a null list the popup still shows, but no listeners are wired and the lists are
		// left as they were.
		if(mprovinceList!=null){
			provincelist.setOnItemClickListener(this);
		   citylist.setOnItemClickListener(this);
		   arealist.setOnItemClickListener(this);			 
		   btnProvince.setOnClickListener(this);
		   btnCity.setOnClickListener(this);
		   btnArea.setOnClickListener(this);
		   // isFirst was just set to true, so this branch always runs and keeps both lower levels
		   // hidden until they are clicked into.
		   if(isFirst){
			   selectProvince();// 添加省
			   citylist.setVisibility(View.INVISIBLE);
			   arealist.setVisibility(View.INVISIBLE);
		   }			   
		}
		
	}
	
	/**
	 * 移除popu
	 */
	public void stopPopupWindown(){
		if(mpWindow!=null){
			mpWindow.dismiss();
		}		
	}
	
	/**
	 * 显示省列表
	 */
	private void selectProvince() {
		provinceadapter.resetList(mprovinceList);
		provincelist.setAdapter(provinceadapter);
		((AddressAdapter) provincelist.getAdapter())
				.notifyDataSetChanged();
	}

	/**
	 * 点击城市 根据省刷新城市
	 * 
	 * @param position 省的位置
	 */
	private void selectCity(int position) {
		// A null city list becomes an empty one, so the later isEmpty and get calls on
		// cityListData have a list to work on.
		cityListData = mprovinceList.get(position).getcList();
		if(cityListData==null){
			cityListData=new ArrayList<CityBean>();
		}
		cityadapter.resetList(cityListData);
		citylist.setAdapter(cityadapter);
		((AddressAdapter) citylist.getAdapter())
				.notifyDataSetChanged();
	}

	/**
	 * 点击城市 根据市刷新区
	 * 
	 * @param position 市的位置
	 */
	private void selectDistrict(int position) {
		areaListData =cityListData.get(position).getaList();
		if(areaListData==null){
			areaListData = new ArrayList<AreaBean>();
		}
		areadapter.resetList(areaListData);
		arealist.setAdapter(areadapter);
		((AddressAdapter) arealist.getAdapter())
				.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == provincelist) {// 城市选择
			mprovinceCode = mprovinceList.get(position).getpCode();
			mprovinceName = mprovinceList.get(position).getpName();
			citylist.setVisibility(View.VISIBLE);
			// For example, a second province click on a province with three cities fills the city
			// list, shows the areas of city 0, and records city 0 as the current city.
			if (isFirst) {
				selectCity(position);
				isFirst = false;
			} else {
				selectCity(position);
				// Shows the areas of the new province's first city, without a city click. A
				// province without cities has no areas to show.
				if (cityListData.isEmpty()) {
					arealist.setVisibility(View.GONE);
				} else {
					selectDistrict(0);
					mCityCode = cityListData.get(0).getcCode();
					mCityName = cityListData.get(0).getcName();
				}
			}
		} else if (parent == citylist) {// 区选择
			// The area list, hidden at show time, becomes visible only after a city is clicked.
			arealist.setVisibility(View.VISIBLE);
			mCityCode = cityListData.get(position).getcCode();
			mCityName = cityListData.get(position).getcName();
			selectDistrict(position);
		}else if(parent == arealist){
			mAreaCode = areaListData.get(position).getaCode();
			mAreaName = areaListData.get(position).getaName();
			// Codes can be empty after a dismiss or when a level was not clicked; index 0 is then
			// the fallback.
			if (TextUtils.isEmpty(mprovinceCode)) {
				mprovinceCode = mprovinceList.get(0).getpCode();
			}
			if (TextUtils.isEmpty(mCityCode)) {
				mCityCode = cityListData.get(0).getcCode();
			}
			if (mpWindow != null) {
				// The label joins the city name and the area name with a dot, e.g. names A and B
				// give "A.B"; the province name is not part of it.
				String addrss = mCityName+"."+mAreaName;
				// Index -1 marks a full three-level pick, unlike the 1 to 3 sent by the header
				// buttons.
				mlistener.selectedAddress(mprovinceCode, mCityCode, mAreaCode,-1,addrss);
				mpWindow.dismiss();
			}
		}
		((AddressAdapter) parent.getAdapter()).setCurrentPos(position);
		((AddressAdapter) parent.getAdapter())
				.notifyDataSetChanged();
	}

	/**
	 * The three names keep their last values.
	 */
	private void clearName() {
		mprovinceCode = "";
		mCityCode = "";
		mAreaCode = "";
	}

	@Override
	public void onClick(View v) {
		// The index tells how far the selection got: 1 carries no data, 2 carries the province,
		// and 3 carries the province, the city and a "province.city" label.
		switch (v.getId()) {
			case R.id.btn_province:
				mlistener.selectedAddress(null, null, null,1,null);
				break;
			case R.id.btn_city:
				mlistener.selectedAddress(mprovinceCode, null, null, 2,mprovinceName);
				break;
			case R.id.btn_area:
				String addrss = mprovinceName+"."+mCityName;
				mlistener.selectedAddress(mprovinceCode, mCityCode, null, 3, addrss);
				break;
		}
		if (mpWindow != null) {
			mpWindow.dismiss();
		}		
	}
	
	/**
	 * Arguments that a header button does not fill are passed as null, and an area pick sends -1
	 * as index.
	 */
	public interface selectAddressListener {
		// index 1 省   2 市  3 区
		public void selectedAddress(String provinceCode, String cityCode,
				String districtCode,int index,String addressName);
	}
}
