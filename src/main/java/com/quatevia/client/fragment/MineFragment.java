package com.quatevia.client.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.quatevia.client.R;
import com.quatevia.client.activity.CompanyCertificationActivity;
import com.quatevia.client.activity.MineOrderActivity;
import com.quatevia.client.activity.VoucherActivity;
import com.quatevia.client.db.DBAccesser;
import com.quatevia.client.listener.IAsyncTaskListener;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.local.LoginProfile;
import com.quatevia.client.local.UserInfo;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.parser.PersonCenterParser;
import com.quatevia.client.response.GetPersonalCenterRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.response.UploadImgRes;
import com.quatevia.client.setting.SettingHeadPicActivity;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.ImageUploadTask;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.PackageUtil;
import com.quatevia.client.util.PushMsgManager;
import com.quatevia.client.util.RequestParamsUtils;
import com.quatevia.client.util.SelectImageUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MineFragment extends BaseFragment implements View.OnClickListener, ResCallbackListener
		, IAsyncTaskListener<Integer,ResponseBase>{
	
	private GetPersonalCenterRes mRes;
	//自己的控件
	private ImageView mUserHead;
	private TextView mTxtName;
	private TextView mTransactionNum;
	private ImageView mImgNewMsg;
	private ImageView mImgNewOrderMsg;
	private TextView mCertificationState;
	private TextView mVoucherMoney;
	
	private View mViewMsg;
	private View mViewExpend;
	private View mViewShare;
	private View mViewSetting;
	private View mViewJump;
	private View mViewOrder;
	private View mViewCertification;
	private View mViewVoucher;
	
	private File mImgFile;
	private String mHeadImageUrl = "";
	private ImageUploadTask mUploadTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init(); 
	}

	/**
	 * The view is built and the data requested only while loadSuccess is false. A successful
	 * "centerIndex" response sets it to true and a failed one sets it back, so after a success,
	 * re-creating the activity keeps the current view without a new request.
	 */
	private void init(){
		//获取个人信息接口
		if(!loadSuccess){
			initView();
			getPersonInfo();
		}
	}
	
	//初始化界面
	private void initView(){
	
		showHideLoadingView(View.VISIBLE);
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.personal_info, null);
		setContentView(mView);
		
		//初始化
		mUserHead = (ImageView) mView.findViewById(R.id.user_head_pic);
		mTxtName = (TextView)mView.findViewById(R.id.txt_user_name);
		mTransactionNum = (TextView)mView.findViewById(R.id.transaction_num);
		mImgNewMsg = (ImageView) mView.findViewById(R.id.img_new_msg);
		
		mViewMsg = mView.findViewById(R.id.layout_msg);
		mViewExpend = mView.findViewById(R.id.layout_expend);
		mViewShare = mView.findViewById(R.id.layout_share);
		mViewSetting = mView.findViewById(R.id.layout_setting);
		mViewJump = mView.findViewById(R.id.layout_jump);
		mViewOrder = mView.findViewById(R.id.layout_order);
		mViewCertification = mView.findViewById(R.id.layout_certification);
		mCertificationState = (TextView)mView.findViewById(R.id.text_state);
		mViewVoucher = mView.findViewById(R.id.layout_voucher);
		mVoucherMoney = (TextView)mView.findViewById(R.id.voucher_money);
		mImgNewOrderMsg = (ImageView)mView.findViewById(R.id.img_order_new_msg);
		//给个人头像和几个跳转项添加监听事件
		mUserHead.setOnClickListener(this);
		mViewMsg.setOnClickListener(this);
		mViewExpend.setOnClickListener(this);
		mViewShare.setOnClickListener(this);
		mViewSetting.setOnClickListener(this);
		mViewJump.setOnClickListener(this);
		mViewOrder.setOnClickListener(this);
		mViewCertification.setOnClickListener(this);
		mViewVoucher.setOnClickListener(this);
		
		showHideLoadingView(View.VISIBLE);
		
		setInitData();
		
	}

	//用本地缓存的用户信息给头像和用户名赋值，并隐藏新消息角标
	private void setInitData(){
		
		// Cached values for the logged-in phone fill the header first. The new-message badge stays
		// hidden until the server reports isNewMsg == 1.
		String phone = LoginProfile.getLoginInfo(mActivity).getPhone();
		UserInfo info = DBAccesser.getInstance(mActivity).getUserInfo(phone);
		mImgNewMsg.setVisibility(View.GONE);
		if(info != null){
			setBaseViewData(info);
		}
		
	}
	
	private void setBaseViewData(UserInfo info){
		String imageUrl = info.getHeadImage();
		if(!TextUtils.isEmpty(imageUrl)){
			EImageLoader.getImageLoader(mActivity).displayImage(imageUrl, mUserHead);
		}else{
			mUserHead.setImageResource(R.drawable.client_default_logo);
		}
		mTxtName.setText(info.getNickname());
		mTransactionNum.setText("成交数  "+info.getDealNum());
	}
	
	/**
	 * States 0 to 3 map to a label and colour. Any other value leaves the text empty and the
	 * colour 0, which is fully transparent.
	 */
	private void setCompanyState(TextView textView,int state){
		String text = "";
		int textColor = 0;
		int grayColor = getResources().getColor(R.color.order_detail_txt_color3);
		int chengColor = 0xffff8200;//橙色
		switch (state) {
			case 0:
				text = "未认证";
				textColor = grayColor;
				break;
			case 1:
				text = "审核中";
				textColor = chengColor;
				break;
			case 2:
				text = "已认证";
				textColor = chengColor;
				break;
			case 3:
				text = "未通过";
				textColor = grayColor;
				break;
			default:
				break;
			}
		textView.setText(text);
		textView.setTextColor(textColor);
	}
	
	// 个人中心
	private void getPersonInfo() {
		ParserBase parser = new PersonCenterParser(mActivity);
		RequestParamsUtils.setRequestParams(mActivity, null,
				"centerIndex", true, parser, this,
				new ResErrorListener(mActivity,
						"centerIndex", this));
	}
	
	
	// 修改个人头像
	private void changeHeadImage(String headImg) {
		ParserBase parser = new ParserBase(mActivity);
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("headImage", headImg);
		RequestParamsUtils.setRequestParams(mActivity, extra,
				"changeHeadImage", true, parser, this,
				new ResErrorListener(mActivity,
						"changeHeadImage", this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//修改个人头像
		case R.id.user_head_pic:
			mImgFile = SelectImageUtil.setImage(mActivity);
			
			//启动头像设置界面
			Intent intentPic = new Intent(mActivity, SettingHeadPicActivity.class);
			intentPic.putExtra("imgPath", mImgFile.getAbsolutePath());
			startActivityForResult(intentPic, 10007);
			break;
		case R.id.layout_jump:
			startEngineerAPP();
			break;
		//企业认证
		case R.id.layout_certification:
			// Certification and sharing need the server data in mRes. Until the first successful
			// load, these clicks do nothing.
			if(mRes != null){
				Intent intent = new Intent(mActivity, CompanyCertificationActivity.class);
				intent.putExtra("companystate", mRes.getCompanyAuth());
				startActivityForResult(intent, 10017);
			}
			break;
		//代金券
		case R.id.layout_voucher:
			Intent voucherIntent = new Intent(mActivity,VoucherActivity.class);
			startActivity(voucherIntent);
			break;
		//跳转到消息界面
		case R.id.layout_msg:
			mImgNewMsg.setVisibility(View.GONE);
			IntentUtil.gotoMessageActivity(mActivity);
			break;
		//跳转到订单界面
		case R.id.layout_order:
			Intent orderIntent = new Intent(mActivity,MineOrderActivity.class);
			startActivity(orderIntent);
			break;
		case R.id.layout_expend:
			IntentUtil.gotoExpendHistoryActivity(mActivity);
			break;
		case R.id.layout_share:
			if( mRes != null){
				IntentUtil.gotoShareActivity(mActivity, mRes.getImageUrl(), mRes.getTitle(), mRes.getContent(),mRes.getUrl());
			}
			break;
		case R.id.layout_setting:
			IntentUtil.gotoSettingActivity(mActivity);
			break;
		}
	}

	private void startEngineerAPP() {
		try {
			Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(
					"com.darenku.engineer");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW);  
            intent.setData(Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.darenku.engineer"));  
            startActivity(intent);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 10007){
				// No data means no picture was chosen, so the temporary file made by
				// SelectImageUtil is deleted.
				if(data == null){
					if(mImgFile != null){
						mImgFile.delete();
					}
				}else{
					// 10008 keeps the prepared file and 10009 replaces it with the picked image's
					// path. Any non-null data still reaches uploadUserImage, which deletes the
					// file instead of uploading when it is empty.
					int resCode = data.getIntExtra("reqCode", 0);
					// A recreated screen has no prepared file, and a Uri with no file path picks nothing.
					if(resCode == 10008 && mImgFile != null){
						setHeadPic(mImgFile);
					}else if(resCode == 10009){
						Uri uri = data.getData();
						String path = SelectImageUtil.getImgPathByUri(uri, mActivity);
						if(!TextUtils.isEmpty(path)){
							if(mImgFile != null){
								mImgFile.delete();
							}
							mImgFile = new File(path);
							setHeadPic(mImgFile);
						}
					}
					uploadUserImage();
				}
			}else if(requestCode == 10017){
				//企业认证--提交审核资料--操作成功后--修改当前的状态为“审核中”
				mCertificationState.setText("审核中");
				mCertificationState.setTextColor(0xffff8200);
				mRes.setCompanyAuth(data.getIntExtra("companystate", 0));
			}
		}
	}
	
	//将选择的有效图片显示在 头像框中
	private void setHeadPic(File file){
		// The path is wrapped as a file-scheme URI so the image loader can display it. It is
		// stored as "localImage", apart from "headImage", which is written only after the server
		// confirms the change.
		String imageUrl = ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
		EImageLoader.getImageLoader(mActivity).displayImage(imageUrl, mUserHead);
		String phone = LoginProfile.getLoginInfo(mActivity).getPhone();
		DBAccesser.getInstance(mActivity).updateClientInfo(phone, "localImage", imageUrl);
	}
	
	private void uploadUserImage(){
		// Only an existing, non-empty file is uploaded. A zero-length file is deleted and no
		// request is sent.
		if(mImgFile != null && mImgFile.length() > 0){
			showProgressDialog("正在上传头像···");
			String fileKey = "file";
			String urlStr = PackageUtil.UPLOAD_IMAGE_URL;
			mUploadTask = new ImageUploadTask(mActivity, mImgFile.getAbsolutePath(), fileKey, urlStr, null, this);
			mUploadTask.execute();
		}else{
			if(mImgFile != null){
				mImgFile.delete();
			}
		}
	}
	
	private void setViewFromNetData(GetPersonalCenterRes res){
		mRes = res;
		UserInfo userInfo = res.getUserInfo();
		// Only the value 1 shows the badge, and every other value hides it.
		if(userInfo.getIsNewMsg() == 1){
			mImgNewMsg.setVisibility(View.VISIBLE);
		}else{
			mImgNewMsg.setVisibility(View.GONE);
		}
		setCompanyState(mCertificationState, mRes.getCompanyAuth());
		mVoucherMoney.setText("");
		mVoucherMoney.setText(("¥"+mRes.getVoucherTotal()));
		
		setBaseViewData(userInfo);
		// The local row (read by login, this tab and reviews) follows the server; the parser leaves phone unset.
		userInfo.setPhone(LoginProfile.getLoginInfo(mActivity).getPhone());
		DBAccesser.getInstance(mActivity).saveClientInfo(userInfo);
			
	}
	
	@Override
	public void onResCallback(String extra, ResponseBase responseBase) {
		// A result of 0 means the request failed. The extra string is the method name passed to
		// setRequestParams, and it decides which branch handles the response.
		if(responseBase.getResult()==0){
			if(extra.equals("changeHeadImage")){
				dismissProgressDialog();
			}else if(extra.equals("centerIndex")){
				loadSuccess = false;
				//当状态码为-10001时不提示失败原因
				if(responseBase.getCode()==-10001){
					return;
				}
			}
			mActivity.showToast(responseBase.getMsg(), Toast.LENGTH_SHORT);
		}else{
			if(extra.equals("centerIndex")){
				loadSuccess = true;
				// This cast depends on getPersonInfo() pairing "centerIndex" with
				// PersonCenterParser.
				GetPersonalCenterRes res = (GetPersonalCenterRes) responseBase;
				setViewFromNetData(res);
				
			}else if(extra.equals("changeHeadImage")){
				dismissProgressDialog();
				mActivity.showToast("修改个人头像成功！", Toast.LENGTH_SHORT);
				String phone= LoginProfile.getLoginInfo(mActivity).getPhone();
				DBAccesser.getInstance(mActivity).updateClientInfo(phone, "headImage", mHeadImageUrl);
			}
		}
		
	}
	@Override
	public void onProgressUpdate(Integer... values) {
	}
	/**
	 * A result of 0 means the upload failed. Otherwise the returned file URL is sent with
	 * changeHeadImage and kept in mHeadImageUrl, which the "changeHeadImage" success branch writes
	 * to the local "headImage" field.
	 */
	@Override
	public void onPostExecute(ResponseBase result) {
		UploadImgRes res = (UploadImgRes) result;
		if(res.getResult() == 0){
			dismissProgressDialog();
			mActivity.showToast("上传头像失败", Toast.LENGTH_SHORT);
			mUploadTask.cancel(true);
		}else{
			changeHeadImage(res.getFileUrl());
			mHeadImageUrl = res.getFileUrl();
		}
		mUploadTask = null;
	}
	@Override
	public void onCancelled() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * 根据推送消息数更新订单新消息角标
	 */
	public void updateUnreadLabel() {
		// This badge depends only on the size of the push message map, not on chat unread counts.
		int count = PushMsgManager.getInstance().getMsgMap().size();
		if (count > 0) {
			mImgNewOrderMsg.setVisibility(View.VISIBLE);
		} else {
			mImgNewOrderMsg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取未读消息数（不含聊天室消息）
	 */
	public int getUnreadMsgCountTotal() {
		// Chat room unread messages are subtracted from the overall count. For example, 7 unread
		// overall with chat rooms at 2 and 1 returns 4.
		int unreadMsgCountTotal = 0;
		int chatroomUnreadMsgCount = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		for (Map.Entry<String, EMConversation> entry : EMChatManager.getInstance().getAllConversations().entrySet()) {
			if(entry.getValue().getType() == EMConversation.EMConversationType.ChatRoom)
				chatroomUnreadMsgCount=chatroomUnreadMsgCount+entry.getValue().getUnreadMsgCount();
		}
		return unreadMsgCountTotal-chatroomUnreadMsgCount;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the title and the order badge are refreshed each time the page
		// is shown again.
		mActivity.setHeaderTitle("个人中心");
		updateUnreadLabel();//更新订单消息的小圆点
	}
	
}
