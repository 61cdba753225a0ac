/*
 * Shows the login screen, restores the last saved phone number and keeps the avatar in step with
 * the typed phone. It also sends a login request carrying the phone, password and, when known, the
 * location. A location comes either through onCallback or, at login time, from LocationUtil's last
 * fix. When one is present, addressCodeJoin turns its province, city and district names into codes
 * taken from AddressSelector, which onCreate loads first if needed. A successful response, matched
 * by the "login" request code, saves the credentials and token through LoginProfile, then opens
 * MainFragmentActivity and finishes. Keyboard show and hide events from InputMethodRelativeLayout
 * shift the layout.
 */
package com.quatevia.client.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.quatevia.client.R;
import com.quatevia.client.city.selector.AddressSelector;
import com.quatevia.client.city.selector.AreaBean;
import com.quatevia.client.city.selector.CityBean;
import com.quatevia.client.city.selector.ProvinceBean;
import com.quatevia.client.db.DBAccesser;
import com.quatevia.client.listener.ICallback;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.local.LoginInfo;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.local.UserInfo;
import com.quatevia.client.parser.LoginParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.LoginResponse;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.LocationUtil;
import com.quatevia.client.util.PackageUtil;
import com.quatevia.client.util.RequestParamsUtils;
import com.quatevia.client.view.InputMethodRelativeLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements 
								ResCallbackListener,ICallback, View.OnClickListener,InputMethodRelativeLayout.OnSizeChangedListenner{

	/**
	 * Set true in onResume and false in onPause, so other code can tell whether this screen is
	 * currently visible.
	 */
	public static boolean isForeground = false;
	
	private InputMethodRelativeLayout mLayout;
	private View mLayFindPwd;
	private ImageView mImgHead;
	private EditText mEdtPhone;
	private EditText mEdtPwd;
	private Button mBtnLogin;
	private TextView mTxtRegister;
	private TextView mTxtForget;
	private TextView mTxtstroll;
	private ImageView mPhoneDelete;
	private ImageView mPwddelete;
	private ImageView mImgShowPwd;
	/**
	 * Flipped on every tap of the eye icon by setPwdHideOrShow, which picks the icon and
	 * transformation from its current value.
	 */
	private boolean isPwdHidden = false;
	
	private LoginInfo mLoginInfo;
	/**
	 * Filled by onCallback, or lazily in login from the last known location. While null, login
	 * sends "0" for lng and lat and adds no address codes.
	 */
	private AMapLocation mLocation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The province tree must be loaded before addressCodeJoin reads mProvinceDatas. The check
		// avoids reloading it when the singleton already holds it.
		if (!AddressSelector.getInstace(this).initSuccess()) {
			AddressSelector.getInstace(this).initProvinceData();
		}
		initView();
	}
	
	/**
	 *  初始化视图
	 */
	private void initView(){
		View view = LayoutInflater.from(this).inflate(R.layout.login_layout, null);
		setActivityContent(view);
		mLayout = (InputMethodRelativeLayout) view.findViewById(R.id.lay_input);
		mLayout.setOnSizeChangedListenner(this);
		mImgHead = (ImageView) view.findViewById(R.id.img_engineer_head);
		mEdtPhone = (EditText) view.findViewById(R.id.user_phone);
		mEdtPwd = (EditText) view.findViewById(R.id.user_pwd);
		mBtnLogin = (Button) view.findViewById(R.id.btn_login);
		mTxtRegister = (TextView) view.findViewById(R.id.btn_register);
		mTxtForget = (TextView) view.findViewById(R.id.btn_forget);
		mLayFindPwd =  view.findViewById(R.id.lay_find_pwd);
		mPhoneDelete = (ImageView) view.findViewById(R.id.user_phone_delete);
		mPwddelete = (ImageView) view.findViewById(R.id.user_pwd_delete);
		mImgShowPwd = (ImageView) view.findViewById(R.id.img_show);
		mTxtstroll = (TextView) view.findViewById(R.id.goto_stroll);
		
		showHideLoadingView(View.VISIBLE);
		mHeadView.setVisibility(View.GONE);
		mBtnLogin.setOnClickListener(this);
		mTxtRegister.setOnClickListener(this);
		mTxtForget.setOnClickListener(this);
		mPhoneDelete.setOnClickListener(this);
		mPwddelete.setOnClickListener(this);
		mTxtstroll.setOnClickListener(this);
		mImgShowPwd.setOnClickListener(this);
		
		setInitData();
	}

	/**
	 *  设置初始数据
	 */
	private void setInitData(){
		// 设置手机号
		mLoginInfo = LoginProfile.getLoginInfo(this);
		// The phone watcher is attached only after this setText, so the initial text does not fire
		// it. That is why the avatar and delete icon are set here by hand.
		setUserHeadImage(mLoginInfo.getPhone());
		if(!TextUtils.isEmpty(mLoginInfo.getPhone())){
			mPhoneDelete.setVisibility(View.VISIBLE);
		}
		mEdtPhone.setText(mLoginInfo.getPhone());
		// 监听手机号输入改变
		mEdtPhone.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Only a number passing checkPhoneNum triggers the database lookup;
						// partial input keeps the default picture.
						if(CommonUtil.checkPhoneNum(s.toString())){
							setUserHeadImage(s.toString());
						}else{
							mImgHead.setImageResource(R.drawable.qita_denglu_icon_photo);
						}
						if(!TextUtils.isEmpty(s)){
							mPhoneDelete.setVisibility(View.VISIBLE);
							String str = s.toString();
							// Setting the stripped text calls onTextChanged again, but that text
							// has no spaces, so this nesting ends after one pass. For example,
							// "138 0013" becomes "1380013", with the cursor moved to its end.
							if(str.indexOf(" ")!=-1){//有空格
								str = str.replace(" ", "");
								mEdtPhone.setText(str);
								mEdtPhone.setSelection(str.length());
							}
						}else{
							mPhoneDelete.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		// 监听密码输入改变
		mEdtPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s)){
					mPwddelete.setVisibility(View.VISIBLE);
				}else{
					mPwddelete.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 *  设置头像
	 */
	private void setUserHeadImage(String phone){
		// Shows the default picture when the local database has no user for this phone or the user
		// has no head image URL.
		UserInfo userInfo = DBAccesser.getInstance(this).getUserInfo(phone);
		if(userInfo == null){
			mImgHead.setImageResource(R.drawable.qita_denglu_icon_photo);
		}else{
			String url = userInfo.getHeadImage();
			if(!TextUtils.isEmpty(url)){
				EImageLoader.getImageLoader(this).displayImage(url, mImgHead);
			}else{
				mImgHead.setImageResource(R.drawable.qita_denglu_icon_photo);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_show:
			setPwdHideOrShow();
			break;
		case R.id.user_phone_delete:// 清除手机号
			mEdtPhone.setText("");
			break;
		case R.id.user_pwd_delete:// 清除密码
			mEdtPwd.setText("");
			break;
		case R.id.btn_login:// 登录
			login();
			break;
		case R.id.btn_register:// 注册
			IntentUtil.gotoRegisterActivity(this);
			break;
		case R.id.btn_forget:  // 忘记密码
			IntentUtil.gotoFindPwdActivity(this);
			break;
		case R.id.goto_stroll:  // 跳过登录,随便逛逛
			// Skipping login opens the main screen with the same "launch_login_suc" extra a
			// successful login uses, then closes this screen.
			gotoMainActivity();
			finish();
			break;
		default:
			break;
		}	
	}
	
	private void gotoMainActivity(){
		Intent intent= new Intent(this, MainFragmentActivity.class);
		intent.putExtra("launch_login_suc", true);
		startActivity(intent);
	}
	
	/**
	 *  设置密码显示隐藏
	 */
	private void setPwdHideOrShow(){
		// Shown state uses HideReturnsTransformationMethod to reveal the characters; hidden state
		// masks them with PasswordTransformationMethod.
		if(isPwdHidden){
			mImgShowPwd.setImageResource(R.drawable.qita_denglu_icon_showcode_down);
			mEdtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
			isPwdHidden = false;
		}else{
			mImgShowPwd.setImageResource(R.drawable.qita_denglu_icon_showcode_up);
			mEdtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			isPwdHidden = true;
		}
	}
	
	/**
	 *  登录
	 */
	private void login(){
		// onResCallback reads both fields again after the response instead of keeping these
		// values.
		String phone = mEdtPhone.getText().toString().trim();
		String pwd = mEdtPwd.getText().toString().trim();
		// Checks run in order (empty phone, empty password, invalid phone), and only the first
		// failure is shown as a toast.
		if(TextUtils.isEmpty(phone)){
			showToast("手机号不能为空!", Toast.LENGTH_SHORT);
		}else if(TextUtils.isEmpty(pwd)){
			showToast("密码不能为空!", Toast.LENGTH_SHORT);
		}else if(!CommonUtil.checkPhoneNum(phone)){
			showToast("您输入的手机号无效!", Toast.LENGTH_SHORT);
		}else{
			showProgressDialog("正在处理···");
			if(mLocation == null){
				mLocation = LocationUtil.getLastLocation(this);
			}
			ParserBase parser = new LoginParser(this);
			Map<String,String> map = new HashMap<String,String>();
			// Phone and password are joined with an underscore, e.g. phone "13800000000" and
			// password "abc" give "13800000000_abc".
			map.put("identify", new StringBuilder(phone).append("_").append(pwd).toString());
			map.put("lng", mLocation!=null?String.valueOf(mLocation.getLongitude()):"0");
			map.put("lat", mLocation!=null?String.valueOf(mLocation.getLatitude()):"0");
			if(mLocation!=null){
				addressCodeJoin(map);
			}
			// The request code "login" is the one onResCallback matches, and the error listener is
			// given the same code.
			RequestParamsUtils.setRequestParams(this, map, "login", false , parser, this, 
						new ResErrorListener(this, "login",this));
		}
	}

	
	/**
	 * Walks province, then city, then district, comparing names exactly and stopping at the first
	 * match on each level. A level with no match leaves its code, and every code below it, as an
	 * empty string. If the province list is null, nothing at all is added to the map, not even the
	 * address.
	 */
	private void addressCodeJoin(Map<String,String> map) {
		String mProvinceCode = "";
		String mCityCode = "";
		String mAreaCode = "";
		List<ProvinceBean> mProvinceDatas = AddressSelector.getInstace(this).mProvinceDatas;
		if(mProvinceDatas!=null){
			for (ProvinceBean mProvinceBean : mProvinceDatas) {
				if(mProvinceBean.getpName().equals(mLocation.getProvince())){
					mProvinceCode = mProvinceBean.getpCode();
					List<CityBean> mCityBeans = mProvinceBean.getcList();
					for (CityBean mCityBean : mCityBeans) {
						if(mCityBean.getcName().equals(mLocation.getCity())){
							mCityCode = mCityBean.getcCode();
							List<AreaBean> mAreaBeans = mCityBean.getaList();
							for (AreaBean mAreaBean : mAreaBeans) {
								if(mAreaBean.getaName().equals(mLocation.getDistrict())){
									mAreaCode = mAreaBean.getaCode();
									break;
								}
							}
							break;
						}
					}
					break;
				}
			}
			map.put("provinceCode", mProvinceCode);
			map.put("cityCode", mCityCode);
			map.put("areaCode", mAreaCode);
			map.put("address", mLocation.getAddress());
		}
	}
	
	@Override
	public void onResCallback(String reqCode, ResponseBase respBase) {
		dismissProgressDialog();
		// A result of 0 means the server refused, and its message is shown. Any other result
		// counts as success for the "login" code.
		if(respBase.getResult()==0){
			showToast(respBase.getMsg(), Toast.LENGTH_SHORT);
		}else{
			if(reqCode.equals("login")){
				// The cast relies on the LoginParser passed in login having built a LoginResponse.
				LoginResponse loginResp = (LoginResponse) respBase;
				String phone = mEdtPhone.getText().toString().trim();
				String pwd = mEdtPwd.getText().toString().trim();
				saveLoginInfo(phone,pwd,loginResp.getToken());
				gotoMainActivity();
				finish();
			}
		}
	}
	
	/**
	 *  保存登录信息
	 * @param phone  手机号
	 * @param pwd   密码
	 * @param token  登录令牌
	 */
	private void saveLoginInfo(String phone,String pwd,String token){
		// The version code is read for this app's own package and stored with the login data,
		// along with PackageUtil.ENV.
		PackageManager manager = this.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setPhone(phone);
		loginInfo.setPassword(pwd);
		loginInfo.setToken(token);
		loginInfo.setVersionCode(packInfo.versionCode);
		loginInfo.setEnv(PackageUtil.ENV);
		LoginProfile.setLoginInfo(this, loginInfo);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates when this screen goes away, whether after login, after skipping
		// or on back.
		LocationUtil.stopLocationService();
	}
	
	@Override
	public void onCallback(Object... params) {
		// Expects params[0] to be an AMapLocation; each newer fix replaces the previous one.
		mLocation = (AMapLocation) params[0];
	}
	
	@Override
	public void onSizeChange(boolean shown, int w, int h) {
		// While the keyboard is up, the negative top padding lifts the content 100 pixels and the
		// find-password row is hidden. Both are undone when it closes.
		if (shown) {
			//键盘弹出
			mLayout.setPadding(0, -100, 0, 0);
			mLayFindPwd.setVisibility(View.GONE);
		}else {
			//键盘收缩
			mLayout.setPadding(0 ,0, 0, 0);
			mLayFindPwd.setVisibility(View.VISIBLE);
		}
	}

}
