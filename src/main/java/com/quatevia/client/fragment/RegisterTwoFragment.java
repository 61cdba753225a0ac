/*
 * Second step of registration: collects a nickname, a password and an optional invitation code. It
 * checks these and the agreement tick locally, then sends them to the register request along with
 * the phone and code from step one and any known location. The location is also matched by name
 * against the AddressSelector province, city and area lists to add region codes. When the request
 * succeeds, the phone, password and returned token are stored through LoginProfile, the main
 * activity starts and the register activity finishes. The top back view swaps in a fresh
 * RegisterOneFragment.
 */
package com.quatevia.client.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.quatevia.client.R;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.activity.RegisterActivity;
import com.quatevia.client.city.selector.AddressSelector;
import com.quatevia.client.city.selector.AreaBean;
import com.quatevia.client.city.selector.CityBean;
import com.quatevia.client.city.selector.ProvinceBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.local.LoginInfo;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.parser.LoginParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.LoginResponse;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.LocationUtil;
import com.quatevia.client.util.LogUtil;
import com.quatevia.client.util.PackageUtil;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterTwoFragment extends BaseFragment implements OnClickListener, ResCallbackListener {

	private View view;
	private View mLayProtocol;
	private EditText mNickename,mPwd,mInviteCode;
	private ImageView pwddelete,nickdelete,codedelete,imgShow,imgCheckbox;
	private Button btSubmit;
	/**
	 * Agreement state is kept here because the checkbox is an ImageView whose picture is swapped
	 * on each tap.
	 */
	private boolean isAgree = false;
	/**
	 * Decides which transformation the next tap on imgShow applies, not what is shown now; it
	 * starts false, so the first tap masks the password.
	 */
	private boolean isShowPwd = false;
	/**
	 * Filled on the first submit from the last known location and reused after that; it stays null
	 * when no location is available.
	 */
	private AMapLocation mLocation;
	/**
	 * Phone and SMS code handed over in the arguments by RegisterOneFragment.
	 */
	private String phone,code;
	@Override
	@SuppressLint("NewApi") 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads the province data once, so that addressCodeJoin has names to match against.
		if (!AddressSelector.getInstace(mActivity).initSuccess()) {
			AddressSelector.getInstace(mActivity).initProvinceData();
		}
		// 获取传递的参数
		Bundle bundle = getArguments();
		// A missing key yields an empty string here instead of null.
		phone = bundle.getString("phone", "");
		code = bundle.getString("code", "");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.register_two_layout, container, false);
		initview();
		return view;
	}
	
	private void initview(){
		mNickename = (EditText)view.findViewById(R.id.nickname);
		mPwd = (EditText)view.findViewById(R.id.reg_pwd);
		mInviteCode = (EditText)view.findViewById(R.id.invite_code);
		imgShow = (ImageView)view.findViewById(R.id.img_show);
		nickdelete = (ImageView)view.findViewById(R.id.img_delete);
		pwddelete = (ImageView)view.findViewById(R.id.img_delete2);
		codedelete = (ImageView)view.findViewById(R.id.img_delete3);
		imgCheckbox = (ImageView)view.findViewById(R.id.img_checkbox);
		btSubmit = (Button)view.findViewById(R.id.reg_submit);
		mLayProtocol = view.findViewById(R.id.lay_protocol);
		
		imgShow.setOnClickListener(this);
		imgCheckbox.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		pwddelete.setOnClickListener(this);
		nickdelete.setOnClickListener(this);
		codedelete.setOnClickListener(this);
		mLayProtocol.setOnClickListener(this);
		mNickename.addTextChangedListener(new MyTextWatcher(R.id.nickname));
		mPwd.addTextChangedListener(new MyTextWatcher(R.id.reg_pwd));
		mInviteCode.addTextChangedListener(new MyTextWatcher(R.id.invite_code));
		View mback = ((RegisterActivity)mActivity).getBackView();
		mback.setOnClickListener(new OnClickListener() {  // 点击顶部返回按钮
			
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
				// A new instance with no arguments, so the phone and code typed earlier do not
				// come back.
				RegisterOneFragment oneFragment = new RegisterOneFragment();
				
				beginTransaction.replace(R.id.layout_register, oneFragment);
				beginTransaction.commit();
				
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_submit:   //提交申请
			submitRegMsg();
			break;
		case R.id.img_delete:  //昵称中的删除按钮
		   mNickename.setText("");
			break;
		case R.id.img_show:  //控制密码可视化
			setPwdHideOrShow();
			break;
		case R.id.img_delete2:   //密码中的删除按钮
			mPwd.setText("");
			break;
		case R.id.img_delete3:   //邀请码中的删除按钮
			mInviteCode.setText("");
			break;
		case R.id.img_checkbox:  //勾选协议
			setImageChecked();
			break;
		case R.id.lay_protocol:  //查看服务协议
			IntentUtil.gotoProtocolActivity(mActivity);
			break;
		default:
			break;
		}
	}
	
	private void setImageChecked(){
		if (isAgree) {
			imgCheckbox.setImageResource(R.drawable.zhuce_normal);
			isAgree = false;
		}else {
			imgCheckbox.setImageResource(R.drawable.qita_zhuce_icon_xieyi_down);
			isAgree = true;
		}
	}
	
	private void setPwdHideOrShow(){  // 控制密码的可视化
		if (isShowPwd) {  // true显示密码
			imgShow.setImageResource(R.drawable.qita_denglu_icon_showcode_down);
			mPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			isShowPwd = false;
		}else {
			imgShow.setImageResource(R.drawable.qita_denglu_icon_showcode_up);
			mPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			isShowPwd = true;
		}
	}

	private void submitRegMsg(){
		if (verifyUserInfo()) {
			showProgressDialog("正在处理···");
			// The location is fetched only when none is cached; if there is still none, lng and
			// lat are sent as "0" and no region codes are added.
			if (mLocation == null) {
				mLocation = LocationUtil.getLastLocation(getActivity());
			}
			ParserBase parser = new LoginParser(getActivity());
			Map<String, String> map = new HashMap<String, String>();
			map.put("phone", phone);
			map.put("code", code);
			map.put("nickname", mNickename.getText().toString().trim());
			map.put("password", mPwd.getText().toString().trim());
			// Sent even when empty, because verifyUserInfo does not require an invitation code.
			map.put("fromInvitationCode", mInviteCode.getText().toString().trim());
			map.put("lng", mLocation != null ? String.valueOf(mLocation.getLongitude()) : "0");
			map.put("lat", mLocation != null ? String.valueOf(mLocation.getLatitude()) : "0");
			if (mLocation != null) {
				addressCodeJoin(map);
			}
			RequestParamsUtils.setRequestParams(getActivity(), map, "register",
					false, parser, this, new ResErrorListener(getActivity(), "register", this));

		}
	}
	
	/**
	 * Walks the provinces, then that province's cities, then that city's areas, comparing each
	 * name exactly with the location; a level's code stays empty when no name matches. For
	 * example, if the province and city match but no area does, areaCode is "" and break OUTER
	 * still ends the search. When the province list is null, none of the four keys is put.
	 */
	private void addressCodeJoin(Map<String, String> map){  // 根据地点拼省市区code
		List<ProvinceBean> mProvinceDatas = AddressSelector.getInstace(mActivity).mProvinceDatas;
		String provinceCode = "";
		String cityCode = "";
		String areaCode = "";
		if (mProvinceDatas != null) {
			OUTER: for (ProvinceBean proviceBean : mProvinceDatas) {
				if (proviceBean.getpName().equals(mLocation.getProvince())) {
					provinceCode = proviceBean.getpCode();
					List<CityBean> cityList = proviceBean.getcList();
					for (CityBean cityBean : cityList) {
						if (cityBean.getcName().equals(mLocation.getCity())) {
							cityCode = cityBean.getcCode();
							List<AreaBean> areaList = cityBean.getaList();
							for (AreaBean areaBean : areaList) {
								if (areaBean.getaName().equals(mLocation.getDistrict())) {
									areaCode = areaBean.getaCode();
									break;
								}
							}
							break OUTER;
						}
					}
					// Reached when the province matched but none of its cities did; no later
					// province is searched.
					break;
				}
			}
			map.put("provinceCode", provinceCode);
			map.put("cityCode", cityCode);
			map.put("areaCode", areaCode);
			map.put("address", mLocation.getAddress());
		}
	}
	
	/**
	 * Checks run in this order: password present, nickname present, agreement ticked, then the
	 * password rules. CommonUtil.checkPassword returns a non-empty message when a rule fails. The
	 * first failing check shows its toast and returns false.
	 */
	private boolean verifyUserInfo(){  // 用户注册时，信息校验
		String pwd = mPwd.getText().toString().trim();
		String name = mNickename.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			mActivity.showToast("密码不能为空!", Toast.LENGTH_SHORT);
			return false;
		}
		if (TextUtils.isEmpty(name)) {
			mActivity.showToast("昵称不能为空!", Toast.LENGTH_SHORT);
			return false;
		}
		if (!isAgree) {
			mActivity.showToast("需要您同意《服务协议》才能继续!", Toast.LENGTH_SHORT);
			return false;
		}
		String errorMsg = CommonUtil.checkPassword(pwd);
        if (!TextUtils.isEmpty(errorMsg)) {
        	mActivity.showToast(errorMsg, Toast.LENGTH_SHORT);
        	return false;
        }
		return true;
	}

	@Override
	public void onResCallback(String key, ResponseBase response) {
		// The progress dialog is dismissed only on failure; on success the activity finishes
		// instead.
		if (response.getResult() == 0) {  // 请求失败
			dismissProgressDialog();
			mActivity.showToast(response.getMsg(), Toast.LENGTH_SHORT);
		}else {
			if (key.equals("register")) {
				LogUtil.i("register success!");
				LoginResponse loginRes = (LoginResponse)response;
				// The password is read from the field again at callback time, trimmed just as it
				// was when sent.
				String pwd = mPwd.getText().toString().trim();
				saveLoginInfo(phone, pwd, loginRes.getToken());
				gotoMainActivity();
				mActivity.finish();
			}
		}
	}
	
	private void gotoMainActivity(){
		Intent intent = new Intent(mActivity, MainFragmentActivity.class);
		intent.putExtra("launch_login_suc", true);
		startActivity(intent);
	}
	
	/**
	 * Saves one LoginInfo through LoginProfile, holding the credentials, the token, this app's
	 * version code from PackageManager and PackageUtil.ENV.
	 */
	private void saveLoginInfo(String phone, String pwd, String token) {  // 用户注册成功后保存相关信息
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		LoginInfo loginInfo=new LoginInfo();
		loginInfo.setPhone(phone);
		loginInfo.setPassword(pwd);
		loginInfo.setToken(token);
		loginInfo.setVersionCode(packInfo.versionCode);
		loginInfo.setEnv(PackageUtil.ENV);
		LoginProfile.setLoginInfo(getActivity(), loginInfo);
	}
	
	/**
	 * Works as in step one: one watcher per field, chosen by id, shows that field's delete icon
	 * only while the field has text.
	 */
	class MyTextWatcher implements TextWatcher{
		
		private int id;
		
		MyTextWatcher(int id){
			this.id = id;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (TextUtils.isEmpty(s)) {  // 无内容
				switch (id) {
				case R.id.nickname:
					nickdelete.setVisibility(View.GONE);
					break;
				case R.id.reg_pwd:
					pwddelete.setVisibility(View.GONE);
					break;
				case R.id.invite_code:
					codedelete.setVisibility(View.GONE);
					break;
				}
			}else {  // 有内容
				switch (id) {
				case R.id.nickname:
					nickdelete.setVisibility(View.VISIBLE);
					break;
				case R.id.reg_pwd:
					pwddelete.setVisibility(View.VISIBLE);
					break;
				case R.id.invite_code:
					codedelete.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
}
