/*
 * Shows a single work, whose id comes from the "worksId" intent extra, along with its text and
 * image sections, author, offered service, comment count and praise state. onCreate builds the
 * views and then requests "worksInfo". Replies to that request and to the later attention, praise
 * and fast-order requests all arrive in onResCallback, which dispatches on the method name. The
 * parsed reply is kept in mWorksInfoRes. Later clicks and activity results read it and update it
 * in place, so the attention flag, praise state and counts stay in step with the screen, and count
 * changes are broadcast so another screen can refresh.
 */
package com.quatevia.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatevia.client.R;
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.OfferBean;
import com.quatevia.client.bean.WorkBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.FastSubmitOrderParser;
import com.quatevia.client.parser.GetWorksInfoParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetFastSubmitOrderRes;
import com.quatevia.client.response.GetWorksInfoRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.DateTimeUtils;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.RequestParamsUtils;
import com.quatevia.client.view.WorksSectionView;

import java.util.HashMap;
import java.util.Map;

public class WorksDetailActivity extends BaseActivity implements View.OnClickListener,ResCallbackListener{
	/**
	 * This may be null or empty, in which case getWorksInfo shows an error toast and sends
	 * nothing.
	 */
	private String worksId;
	private TextView mWorksTitle;
	private TextView mWorksTime;
	private TextView mWorksTags;
	private LinearLayout mLayContent;
	private ImageView mEngHeadPic;
	private TextView mEngNick;
	private TextView mTxtAttention;
	private View mLineOffer;
	private View mLayOffer;
	private TextView mServiceTitle;
	private TextView mServicePrice;
	private TextView mServiceContent;
	private Button mBtnTalk;
	
	private View mLayEdit;
	private View mLayComment;
	private TextView mCommentNum;
	private View mLayPraise;
	private TextView mPraiseNum;
	private ImageView mImgPraise;
	private View mLayShare;
	
	
	/**
	 * Pixel top margin for each section after the first that carries text.
	 */
	private int sectionMargin;
	/**
	 * This stays null until the first successful "worksInfo" reply, which is why onClick checks it
	 * before using it.
	 */
	private GetWorksInfoRes mWorksInfoRes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id is read before the request, because getWorksInfo depends on it.
		worksId = getIntent().getStringExtra("worksId");
		initView();
		getWorksInfo();
	}
	
	
	private void initView(){
		View rootView = LayoutInflater.from(this).inflate(R.layout.works_detail_layout, null);
		setActivityContent(rootView);
		mWorksTitle = (TextView) rootView.findViewById(R.id.works_title);
		mWorksTime = (TextView) rootView.findViewById(R.id.works_release_time);
		mWorksTags = (TextView) rootView.findViewById(R.id.works_tag);
		
		mLayContent = (LinearLayout) rootView.findViewById(R.id.lay_works_content);
		mEngHeadPic = (ImageView) rootView.findViewById(R.id.image_engineer);
		mEngNick = (TextView) rootView.findViewById(R.id.nick_engineer);
		mTxtAttention = (TextView) rootView.findViewById(R.id.attention_eng);
		mLineOffer = rootView.findViewById(R.id.line_offer);
		mLayOffer = rootView.findViewById(R.id.layout_offer);
		mServiceTitle = (TextView) rootView.findViewById(R.id.service_title);
		mServicePrice = (TextView) rootView.findViewById(R.id.service_fee);
		mServiceContent = (TextView) rootView.findViewById(R.id.service_content);
		mBtnTalk = (Button) rootView.findViewById(R.id.btn_talk);
		mLayEdit = rootView.findViewById(R.id.layout_edit);

		mLayComment = rootView.findViewById(R.id.layout_review);
		mCommentNum = (TextView) rootView.findViewById(R.id.txt_review_num);
		mLayPraise = rootView.findViewById(R.id.layout_praise);
		mPraiseNum = (TextView) rootView.findViewById(R.id.txt_praise_num);
		mImgPraise = (ImageView) rootView.findViewById(R.id.img_praise);
		mLayShare = rootView.findViewById(R.id.layout_share);
		
		mTxtTitle.setText("作品详情");
		mBackView.setVisibility(View.VISIBLE);
		mLayComment.setOnClickListener(this);
		mLayPraise.setOnClickListener(this);
		mLayEdit.setOnClickListener(this);
		mTxtAttention.setOnClickListener(this);
		mBtnTalk.setOnClickListener(this);
		mLayShare.setOnClickListener(this);
		mEngHeadPic.setOnClickListener(this);
		// The margin is read once here, so it does not have to be looked up again for each
		// section.
		sectionMargin = getResources().getDimensionPixelSize(R.dimen.works_detail_section_margin);
	}

	@Override
	public void onResCallback(String methName, ResponseBase response) {
		// Any failed call, including attention and praise, switches the loading view to a failure
		// state and shows the server message.
		if (response.getResult() == 0) {
			// -10001: no network connection
			if(response.getCode()==-10001){
				showHideLoadingView(R.string.loading_fail_net);
			}else{
				showHideLoadingView(R.string.loading_data_fail);
			}
			showToast(response.getMsg(),Toast.LENGTH_SHORT);
		} else {
			if(methName.equals("worksInfo")){
				GetWorksInfoRes res = (GetWorksInfoRes) response;
				// Passing 0 hides the loading view before the views are filled.
				showHideLoadingView(0);
				setViewData(res);
			}else if(methName.equals("attentionEngineer")){
				doAfterAttention();
			}else if(methName.equals("worksPraise")){
				doAfterPraise();
			}else if(methName.equals("fastSubmitOrder")){
			    GetFastSubmitOrderRes res = (GetFastSubmitOrderRes)response;
			    IntentUtil.gotoBiddingChatActivity(WorksDetailActivity.this,res.getOrderId());
			}
		}
	}
	private void getWorksInfo(){
		if(TextUtils.isEmpty(worksId)){
			showToast("请求参数错误！",Toast.LENGTH_SHORT);
			return;
		}
		ParserBase parser = new GetWorksInfoParser(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("worksId", worksId);
		// A token is sent only while the session is alive, so logged-out users can still view the
		// work; the other requests always pass true.
		boolean isToken = CommonUtil.isSessionAlive(this);
		RequestParamsUtils.setRequestParams(this, map, "worksInfo", isToken,
				parser, this, new ResErrorListener(this, "worksInfo",this));
	}
	
	private void setViewData(GetWorksInfoRes res){
		// The reply is stored first so that clicks and activity results can read it even if some
		// fields below are missing.
		mWorksInfoRes = res;
		WorkBean workBean = res.getWorkBean();
		if(workBean != null){
			mWorksTitle.setText(workBean.getTitle());
			mWorksTime.setText(DateTimeUtils.getFormatTime(workBean.getCreateTime(), DateTimeUtils.FORMAT_M_D_H_M));
			String tag = workBean.getTag();
			// Tags are split on commas and each one is followed by a space, so "a,b" is shown as
			// "a b ".
			String[] tags = tag.split(",");
			StringBuffer sb_tags = new StringBuffer();
			for(String s:tags){
				sb_tags.append(s+" ");
			}
			mWorksTags.setText(sb_tags.toString());
			setWorksContent(workBean);
			EngineerBean engineerBean = res.getEngineerBean();
			// The attention label, offer, counts and praise icon are filled only when an engineer
			// is present.
			if(engineerBean!=null){
				setEngineerInfo(engineerBean);
				// A value of 1 means the user already follows the engineer, so the label offers
				// the opposite action.
				if(res.getIsPayAttention()==1){
					mTxtAttention.setText("取消关注");
				}else{
					mTxtAttention.setText("+关注TA");
				}
				OfferBean offerBean = res.getOfferBean();
				setOfferService(offerBean);
				mCommentNum.setText(workBean.getWorksMessage()+"");
				mPraiseNum.setText(workBean.getWorksPraise()+"");
				if(res.getIslike()==0){
					mImgPraise.setSelected(false);
				}else{
					mImgPraise.setSelected(true);
				}
			}
		}
		
	}
	/**
	 * Sections 1 to 10 are tried in order, and the chain stops at the first one whose text and
	 * image are both empty. For example, if section 2 is empty, sections 3 to 10 are never shown.
	 * count++ passes index 0 for the first section, 1 for the second, and so on.
	 */
	private void setWorksContent(WorkBean workBean){
		int count = 0;
		String content1 = workBean.getContent1();
		String image1 = workBean.getImage1();
		if(setWorksSection(content1, image1, count++)){
			String content2 = workBean.getContent2();
			String image2 = workBean.getImage2();
			if(setWorksSection(content2, image2, count++)){
				String content3 = workBean.getContent3();
				String image3 = workBean.getImage3();
				if(setWorksSection(content3, image3, count++)){
					String content4 = workBean.getContent4();
					String image4 = workBean.getImage4();
					if(setWorksSection(content4, image4, count++)){
						String content5 = workBean.getContent5();
						String image5 = workBean.getImage5();
						if(setWorksSection(content5, image5, count++)){
							String content6 = workBean.getContent6();
							String image6 = workBean.getImage6();
							if(setWorksSection(content6, image6, count++)){
								String content7 = workBean.getContent7();
								String image7 = workBean.getImage7();
								if(setWorksSection(content7, image7, count++)){
									String content8 = workBean.getContent8();
									String image8 = workBean.getImage8();
									if(setWorksSection(content8, image8, count++)){
										String content9 = workBean.getContent9();
										String image9 = workBean.getImage9();
										if(setWorksSection(content9, image9, count++)){
											String content10 = workBean.getContent10();
											String image10 = workBean.getImage10();
											if(setWorksSection(content10, image10, count++)){
												
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
	}
	
	private void setEngineerInfo(EngineerBean engineer){
			String headPicUrl = engineer.getHeadImage();
			// An empty head-image URL falls back to the default logo drawable.
			if(!TextUtils.isEmpty(headPicUrl)){
				EImageLoader.getImageLoader(this).displayImage(headPicUrl, mEngHeadPic);
			}else{
				mEngHeadPic.setImageResource(R.drawable.client_default_logo);
			}
			mEngNick.setText(engineer.getNickname());
	}
	
	private void setOfferService(OfferBean offer){
		// With no offer, both the divider and the offer block are hidden.
		if(offer==null){
			mLineOffer.setVisibility(View.GONE);
			mLayOffer.setVisibility(View.GONE);
		}else{
			mServiceTitle.setText(offer.getOfferTitle());
			// The fee is shown as the minimum and maximum price joined by "~".
			mServicePrice.setText("收费："+offer.getMinPrice()+"~"+offer.getMaxPrice());
			mServiceContent.setText(offer.getOfferDescription());
			mLineOffer.setVisibility(View.VISIBLE);
			mLayOffer.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Returns false and adds nothing when both the text and the image are empty; otherwise it adds
	 * one section view and returns true.
	 */
	private boolean setWorksSection(String content,String urlPic,int index){
		if(TextUtils.isEmpty(content)&&TextUtils.isEmpty(urlPic)){
			return false;
		}else{
			WorksSectionView sectionView = new WorksSectionView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			sectionView.setContentAndPic(content, urlPic);
			// The extra top margin applies only to non-first sections that have text, so a section
			// with only an image sits directly under the one before it.
			if(index>0&&!TextUtils.isEmpty(content)){
				params.topMargin=sectionMargin;
			}
			mLayContent.addView(sectionView,params);
			return true;
		}
	}
	
	/**
	 * 关注工程师
	 */
	private void addOrCancelAttention(){
		// A plain ParserBase is used because only the result, code and message of the reply are
		// read.
		ParserBase parser = new ParserBase(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("engineerId", mWorksInfoRes.getEngineerBean().getEngineerId());
		RequestParamsUtils.setRequestParams(this, map, "attentionEngineer", true,
				parser, this, new ResErrorListener(this, "attentionEngineer",this));
	}
	/**
	 * The same "attentionEngineer" request both follows and unfollows. On success the stored flag
	 * is flipped and the label switched to the other action.
	 */
	private void doAfterAttention(){
		int isAttention = mWorksInfoRes.getIsPayAttention();
		if(isAttention==1){//已关注
			mTxtAttention.setText("+关注TA");
			mWorksInfoRes.setIsPayAttention(0);
		}else{
			mTxtAttention.setText("取消关注");
			mWorksInfoRes.setIsPayAttention(1);
		}
	}
	
	private void praiseWorks(){
		ParserBase parser = new ParserBase(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("worksId", mWorksInfoRes.getWorkBean().getWorksId());
		RequestParamsUtils.setRequestParams(this, map, "worksPraise", true,
				parser, this, new ResErrorListener(this, "worksPraise",this));
	}
	/**
	 * Flips the praise state and changes the stored count by one. For example, a liked work with 5
	 * praises becomes unliked with 4, and an unliked work with 5 becomes liked with 6. The count
	 * is written back into the WorkBean before the broadcast.
	 */
	private void doAfterPraise(){
		int isLike = mWorksInfoRes.getIslike();
		int praiseNum = mWorksInfoRes.getWorkBean().getWorksPraise();
		if(isLike==1){//已点赞
			praiseNum--;
			mImgPraise.setSelected(false);
			mPraiseNum.setText(praiseNum+"");
			mWorksInfoRes.setIslike(0);
			mWorksInfoRes.getWorkBean().setWorksPraise(praiseNum);
		}else{
			praiseNum++;
			mImgPraise.setSelected(true);
			mPraiseNum.setText(praiseNum+"");
			mWorksInfoRes.setIslike(1);
			mWorksInfoRes.getWorkBean().setWorksPraise(praiseNum);
		}
		notifyHomepageRefresh();
	}
	
	/**
	 * 通知作品主页界面刷新数据
	 */
	private void notifyHomepageRefresh(){
		// The broadcast carries the updated WorkBean under "worksBean".
		Intent intent = new Intent("com.quatevia.client.action.WORKS_INFO_CHANGED");
		intent.putExtra("worksBean", mWorksInfoRes.getWorkBean());
		sendBroadcast(intent);
		
	}

	@Override
	public void onClick(View v) {
		// Until the work info arrives only the comment buttons work; the others read it.
		if (mWorksInfoRes == null && v.getId() != R.id.layout_edit && v.getId() != R.id.layout_review) {
			return;
		}
		switch (v.getId()) {
			//点击编辑框输入评价
			case R.id.layout_edit:
				// Actions that need a login send a logged-out user back to the main screen
				// instead.
				if(!CommonUtil.isSessionAlive(this)){
					logoutToLogin();
				}else{
					IntentUtil.gotoReviewWorkActivity(WorksDetailActivity.this, worksId);
				}
				break;
			//点击查看评价按钮
			case R.id.layout_review:
				IntentUtil.gotoCommentListActivity(WorksDetailActivity.this, worksId);
				break;
			//点击作品点赞
			case R.id.layout_praise:
				if(!CommonUtil.isSessionAlive(this)){
					logoutToLogin();
				}else{
					praiseWorks();
				}
				break;
			//点击作品分享按钮
			case R.id.layout_share:
				WorkBean workBean = mWorksInfoRes.getWorkBean();
				
				// The share URL is passed twice, and the first section's text is used as the
				// description.
				IntentUtil.gotoShareActivity(this, mWorksInfoRes.getShareUrl(), workBean.getTitle(), workBean.getContent1(), mWorksInfoRes.getShareUrl());
				break;
			//进入工程师主页
			case R.id.image_engineer:
				if(!CommonUtil.isSessionAlive(this)){
					logoutToLogin();
				}else{
					EngineerBean engBean = mWorksInfoRes.getEngineerBean();
					IntentUtil.gotoEngineerInfoActivity(WorksDetailActivity.this, engBean.getEngineerId());
				}
				break;
			//点击关注
			case R.id.attention_eng:
				if(!CommonUtil.isSessionAlive(this)){
					logoutToLogin();
				}else{
					addOrCancelAttention();
				}
				break;
			//点击即可下单，和TA聊聊
			case R.id.btn_talk:
				if(!CommonUtil.isSessionAlive(this)){
					logoutToLogin();
				}else{
				    //直接创建订单
				    createOrder();
				}
				break;
			default:
				break;
		}
	}
	
	private void createOrder(){
	    // The order is created from the offer's id. On success, onResCallback opens the bidding
	    // chat with the new order id.
	    OfferBean offerBean = mWorksInfoRes.getOfferBean();
	    ParserBase parser = new FastSubmitOrderParser(WorksDetailActivity.this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("offerId", offerBean.getOfferId());
        RequestParamsUtils.setRequestParams(this, map, "fastSubmitOrder", true,
                parser, this, new ResErrorListener(this, "fastSubmitOrder",this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Counts change only when the started activity reports RESULT_OK.
		if(resultCode == Activity.RESULT_OK){
			// 10014: a review was written; 10016: returned from the review list
			if(requestCode==10014){
				// A newly written review adds exactly one to the stored comment count.
				int commentNum = mWorksInfoRes.getWorkBean().getWorksMessage();
				commentNum ++;
				mCommentNum.setText(commentNum+"");
				mWorksInfoRes.getWorkBean().setWorksMessage(commentNum);
				notifyHomepageRefresh();
			}else if(requestCode==10016){
				if(data!=null){
					// The number of comments added comes from the "commentCount" extra and
					// defaults to 0, so a result without it leaves the count unchanged.
					int added = data.getIntExtra("commentCount", 0);
					int commentNum = mWorksInfoRes.getWorkBean().getWorksMessage();
					commentNum = commentNum + added;
					mCommentNum.setText(commentNum+"");
					mWorksInfoRes.getWorkBean().setWorksMessage(commentNum);
					notifyHomepageRefresh();
				}
			}
		}
	}
	
	/**
	 * Clears the activities above MainFragmentActivity, passes "main" as true, and finishes this
	 * screen.
	 */
	private void logoutToLogin(){
		Intent intent = new Intent(this,MainFragmentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("main", true);
		startActivity(intent);
		finish();
	}

	
}
