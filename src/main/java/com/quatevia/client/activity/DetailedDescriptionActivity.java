/*
 * Shows a need passed in the launching Intent, lets the user set the maximum bidder count and
 * bidding days, attach up to four images, and then publishes the need. Picked images are kept in
 * mImgMap under slots 1 to 4. On submit they are uploaded one at a time: mCurType walks the slots,
 * and the upload callback stores each returned URL in mUrlMap and resumes the scan. After slot 4,
 * submitNeed sends the order with those URLs and the region codes resolved from AddressSelector. A
 * successful reply opens the bidding chat and finishes with RESULT_OK.
 */
package com.quatevia.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatevia.client.R;
import com.quatevia.client.bean.NeedBean;
import com.quatevia.client.city.selector.AddressSelector;
import com.quatevia.client.city.selector.AreaBean;
import com.quatevia.client.city.selector.CityBean;
import com.quatevia.client.city.selector.ProvinceBean;
import com.quatevia.client.listener.IAsyncTaskListener;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.CommitNeedSubmitParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.CommitNeedSubmitRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.response.UploadImgRes;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.ImageUploadTask;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.PackageUtil;
import com.quatevia.client.util.RequestParamsUtils;
import com.quatevia.client.util.SelectImageUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DetailedDescriptionActivity extends BaseActivity implements
		View.OnClickListener, ResCallbackListener, IAsyncTaskListener<Integer, ResponseBase>{
	private TextView mdesc,mPrice,mAddress,mtags;
	private ImageView numLeft,timeLeft,numRight,timeRight;
	private ImageView mImage1,mdelete1,mImage2,mdelete2,mImage3,mdelete3,mImage4,mdelete4;
	private EditText mBidNum,mBidTime;
	private Button mBtnSubmit;
	private NeedBean bean;
	/**
	 * Slot (1 to 4) that the next picked image belongs to, and during publishing the slot being
	 * uploaded.
	 */
	private int mCurType = 1;
	/**
	 * Image file for the current slot: the file prepared before picking, possibly replaced by the
	 * picked source file, and later reused as the file being uploaded.
	 */
	private File mImgFile;
	/**用于存放要上传的图片文件*/
	private SparseArray<File> mImgMap;
	/**用于存放上传图片的返回路径*/
	private SparseArray<String> mUrlMap;
    private ImageUploadTask mUploadTask;
    private String tagids;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Province data must be loaded before addressCodeJoin runs, otherwise no region code keys
		// go into the request.
		if (!AddressSelector.getInstace(this).initSuccess()) {
			AddressSelector.getInstace(this).initProvinceData();
		}
		Bundle bundle = getIntent().getExtras();
		// setData reads this extra's fields directly, so the need must be passed under "needBean".
		bean = (NeedBean)getIntent().getSerializableExtra("needBean");
		initView();
		setData(bundle);
	}
	private void setData(Bundle bundle){
		mdesc.setText(bean.getDescription());
		mPrice.setText("出价："+bean.getPrice());
		mAddress.setText("交付地："+bean.getAddress());
		mtags.setText(bean.getTags());
		tagids = bean.getTypeIds();
	}
	
	private void initView() {
		final View v = LayoutInflater.from(this).inflate(R.layout.detailed_description_layout, null);
		setActivityContent(v);
		mdesc = (TextView) findViewById(R.id.need_detailed_des);
		mPrice = (TextView) findViewById(R.id.txt_price);
		mAddress = (TextView) findViewById(R.id.txt_address);
		mtags = (TextView) findViewById(R.id.txt_tags);
		mBidTime = (EditText) findViewById(R.id.bidding_time);
	    mImage1 = (ImageView) findViewById(R.id.need_image1);
	    mImage2 = (ImageView) findViewById(R.id.need_image2);
	    mImage3 = (ImageView) findViewById(R.id.need_image3);
	    mImage4 = (ImageView) findViewById(R.id.need_image4);
	    mdelete1 = (ImageView) findViewById(R.id.iv_neeed_delete1);
	    mdelete2 = (ImageView) findViewById(R.id.iv_need_delete2);
	    mdelete3 = (ImageView) findViewById(R.id.iv_need_delete3);
	    mdelete4 = (ImageView) findViewById(R.id.iv_need_delete4);
	    numLeft = (ImageView) findViewById(R.id.num_left);
	    timeLeft = (ImageView) findViewById(R.id.time_left);
	    numRight = (ImageView) findViewById(R.id.num_right);
	    timeRight = (ImageView) findViewById(R.id.time_right);
	    mBidNum = (EditText) findViewById(R.id.bidding_num);
	    mBtnSubmit = (Button) findViewById(R.id.submit);
	    mdesc.setMovementMethod(ScrollingMovementMethod.getInstance());
	    mBtnRight.setVisibility(View.VISIBLE);
	    mBtnRight.setText("帮助");
		mBtnRight.setOnClickListener(this);
		mTxtLoading.setVisibility(View.GONE);
		mBackView.setVisibility(View.VISIBLE);
		mTxtTitle.setText("需求详情");
		mImage1.setOnClickListener(this);
		mImage2.setOnClickListener(this);
		mImage3.setOnClickListener(this);
		mImage4.setOnClickListener(this);
		mdelete1.setOnClickListener(this);
		mdelete2.setOnClickListener(this);
		mdelete3.setOnClickListener(this);
		mdelete4.setOnClickListener(this);
		numLeft.setOnClickListener(this);
		timeLeft.setOnClickListener(this);
		numRight.setOnClickListener(this);
		timeRight.setOnClickListener(this);
		// Each watcher gets the id of the field it caps, since one class serves both fields.
		mBidNum.addTextChangedListener(new MyChangedListener(R.id.bidding_num));
		mBidTime.addTextChangedListener(new MyChangedListener(R.id.bidding_time));
		mBtnSubmit.setOnClickListener(this);
		setImageLayoutParams();
	}
	class MyChangedListener implements TextWatcher{
		private int id;
		MyChangedListener(int id){
			this.id = id;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The text is parsed on every change, and a value over the cap is replaced by the cap.
			// That fires this method again with a value that passes, so typing 8 in the bidder
			// field leaves 5.
			if(!TextUtils.isEmpty(s)){
				int i = Integer.parseInt(s.toString().trim());
				switch (id) {
				case R.id.bidding_num:
					if (i > 5) {
						showToast("最大值为5", Toast.LENGTH_SHORT);
						mBidNum.setText("5");
					}
					break;
				case R.id.bidding_time:
					if (i > 30) {
						showToast("最大值为30", Toast.LENGTH_SHORT);
						mBidTime.setText("30");
					}
					break;
				default:
					break;
				}
			}	
		}

		@Override
		public void afterTextChanged(Editable s) {}
		
	}
	
	/**
	 * An empty field becomes 1; otherwise the value rises by one unless it already reached its cap
	 * (5 bidders, 30 days). For example, 4 becomes 5, and a further tap only shows a toast.
	 */
	public void addNum(EditText v) {
		String num = v.getText().toString().trim();
		if (TextUtils.isEmpty(num)) {
			v.setText("1");
		} else {
			int inum = Integer.parseInt(num);
			switch (v.getId()) {
			case R.id.bidding_num:
				if (inum >= 5) {
					showToast("最多只能5个人参与竞标", Toast.LENGTH_SHORT);
					return;
				}
				break;
			case R.id.bidding_time:
				if (inum >= 30) {
					showToast("最多只能30天", Toast.LENGTH_SHORT);
					return;
				}
				break;
			default:
				break;
			}
			v.setText((inum + 1) + "");
		}
	}
	
	/**
	 * An empty field is set to 1 and a value of 1 stays 1, each with a toast; any other value
	 * drops by one, so 3 becomes 2.
	 */
	public void reduceNum(EditText v) {
		String num = v.getText().toString().trim();
		if (TextUtils.isEmpty(num)) {
			v.setText("1");
			showToast("值至少是为1", Toast.LENGTH_SHORT);
		} else {
			int inum = Integer.parseInt(num);
			switch (v.getId()) {
			case R.id.bidding_num:
			case R.id.bidding_time:
				if (inum == 1) {
					v.setText("1");
					showToast("值至少是为1", Toast.LENGTH_SHORT);
					return;
				}
				break;
			default:
				break;
			}
			v.setText((inum - 1) + "");
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.num_left:
			reduceNum(mBidNum);
			break;
		case R.id.num_right:
			addNum(mBidNum);
			break;
		case R.id.time_left:
			reduceNum(mBidTime);
			break;
		case R.id.time_right:
			addNum(mBidTime);
			break;
		// Each slot records its number in mCurType and prepares a file before opening the picker
		// with request code 10007, so onActivityResult knows which slot and file the result
		// belongs to.
		case R.id.need_image1:
			mCurType = 1;
			mImgFile =SelectImageUtil.setImage(this);
			IntentUtil.gotoSelectImageActivity(this,mImgFile.getAbsolutePath(), 10007);
			break;
		case R.id.iv_neeed_delete1:
			// Deleting only drops the file from mImgMap and restores the add icon. The map exists
			// here because only setNeedImage shows the delete icon, and onActivityResult always
			// follows it with saveProjectFile. Stale URLs need no removal, since publishNeed
			// clears mUrlMap.
			mImgMap.remove(1);
			mImage1.setImageResource(R.drawable.my_pic_add);
			mdelete1.setVisibility(View.GONE);
			break;
		case R.id.need_image2:
			mCurType = 2;
			mImgFile =SelectImageUtil.setImage(this);
			IntentUtil.gotoSelectImageActivity(this,mImgFile.getAbsolutePath(), 10007);
			break;
		case R.id.iv_need_delete2:
			mImgMap.remove(2);
			mImage2.setImageResource(R.drawable.my_pic_add);
			mdelete2.setVisibility(View.GONE);
			break;
		case R.id.need_image3:
			mCurType = 3;
			mImgFile =SelectImageUtil.setImage(this);
			IntentUtil.gotoSelectImageActivity(this,mImgFile.getAbsolutePath(), 10007);
			break;
		case R.id.iv_need_delete3:
			mImgMap.remove(3);
			mImage3.setImageResource(R.drawable.my_pic_add);
			mdelete3.setVisibility(View.GONE);
			break;
		case R.id.need_image4:
			mCurType = 4;
			mImgFile =SelectImageUtil.setImage(this);
			IntentUtil.gotoSelectImageActivity(this,mImgFile.getAbsolutePath(), 10007);
			break;
		case R.id.iv_need_delete4:
			mImgMap.remove(4);
			mImage4.setImageResource(R.drawable.my_pic_add);
			mdelete4.setVisibility(View.GONE);
			break;
		case R.id.submit:
			publishNeed();
			break;
        case R.id.btn_right:    //帮助
			IntentUtil.gotoHelperActivity(this);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 设置提交照片界面的宽度
	 */
	private void setImageLayoutParams() {
		// Four square thumbnails share one row, each (screen width - 2 * side padding - 5 *
		// margin) / 4 wide. For example, 1080 px with 30 px padding and 20 px margin gives (1080 -
		// 60 - 100) / 4 = 230 px, and one params object is shared by all four views.
		int paddLeftRight = getResources().getDimensionPixelSize(R.dimen.release_need_padding_left_right);
		int imgMargin = getResources().getDimensionPixelSize(R.dimen.release_need_image_margin);
		int screenWidth = CommonUtil.getScreenWH(this)[0];
		int restWidth = screenWidth - paddLeftRight * 2 - imgMargin * 5;
		int itemWidth = restWidth/4;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth,itemWidth);
		mImage1.setLayoutParams(params);
		mImage2.setLayoutParams(params);
		mImage3.setLayoutParams(params);
		mImage4.setLayoutParams(params);
	}
	/**
	 * The reply arrives in onResCallback under "submitOrder"; request errors go through
	 * ResErrorListener.
	 */
	private void submitNeed(){
		ParserBase parser = new CommitNeedSubmitParser(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("description", mdesc.getText().toString().trim());
		map.put("typeIds", tagids);
		map.put("tags", bean.getTags());
		addressCodeJoin(map);
		map.put("address", bean.getAddress());
		map.put("bidMaxNum", mBidNum.getText().toString().trim());
		map.put("bidMaxDay", mBidTime.getText().toString().trim());
		map.put("price", bean.getPrice()+"");
		// With mUrlMap null every image key is empty; otherwise a slot with no uploaded URL gets
		// the null that SparseArray.get returns for a missing key.
		map.put("image1",mUrlMap!=null?mUrlMap.get(1):"");
		map.put("image2",mUrlMap!=null?mUrlMap.get(2):"");
		map.put("image3",mUrlMap!=null?mUrlMap.get(3):"");
		map.put("image4",mUrlMap!=null?mUrlMap.get(4):"");
		map.put("lng", "0");
		map.put("lat", "0");
		RequestParamsUtils.setRequestParams(this, map, "submitOrder",
				true, parser, this,
				new ResErrorListener(this, "submitOrder", this));
	}
	/**
	 * 根据发布界面选择的地址，拼接成相应的地址码
	 * @param map
	 */
	private void addressCodeJoin(Map<String, String> map){
		// Matches the need's province, city and area names against the loaded tree, stopping at
		// the first match on each level. A name not found leaves its code and the codes below it
		// empty, so an unknown city sends the province code with empty city and area codes.
		String proCode = "",cityCode = "",areaCode = "";
		List<ProvinceBean> mProvinceDatas = 
				AddressSelector.getInstace(DetailedDescriptionActivity.this).mProvinceDatas;
		if(mProvinceDatas!=null){
			for(ProvinceBean pro:mProvinceDatas){
				if(pro.getpName().equals(bean.getProvince())){
					proCode = pro.getpCode();
					List<CityBean> cList = pro.getcList();
					for(CityBean city:cList){
						if(city.getcName().equals(bean.getCity())){
							cityCode = city.getcCode();
							List<AreaBean> aList = city.getaList();
							for(AreaBean area:aList){
								if(area.getaName().equals(bean.getArea())){
									areaCode = area.getaCode();
									break;
								}
							}
							break;
						}
					}
					break;
				}
			}
			// These keys are added only when province data is loaded.
			map.put("provinceCode", proCode);
			map.put("cityCode", cityCode);
			map.put("areaCode", areaCode);
		}
	}

	/**
	 * 发布需求
	 */
	private void publishNeed() {
		// The dialog closes when the submit reply arrives or an upload fails.
		showProgressDialog("正在发布需求···");
		// Uploading always starts again from slot 1, and only the images shown now are sent.
		mCurType = 1;
		mUrlMap = null;
		uploadNeedImage();
	}

	/**
	 * 上传项目图片
	 */
	private void uploadNeedImage() {
		// With no picked images the need is submitted at once; otherwise slots are scanned upward
		// from mCurType.
		if(mImgMap!=null && mImgMap.size()>0){
			while (mCurType <= 4) {
				mImgFile = mImgMap.get(mCurType);
				// The first slot with a non-empty file starts an async upload and returns, and
				// onPostExecute resumes the scan. An empty file, such as a prepared file nothing
				// was written to, is deleted and skipped.
				if (mImgFile != null && mImgFile.length() >0) {
					String fileKey = "file";
					String uploadRequestUrl = PackageUtil.UPLOAD_IMAGE_URL;
					mUploadTask = new ImageUploadTask(this, mImgFile.getAbsolutePath(), fileKey,
							uploadRequestUrl, null, this);
					mUploadTask.execute();
					return;
				} else if(mImgFile!=null){
					mImgFile.delete();
				}
				// Breaking at slot 4 keeps mCurType at 4 rather than 5, which the check below
				// relies on.
				if ((mCurType + 1) > 4) {
					break;
				}
				mCurType ++;
			}
			// The loop only gets here with mCurType at 4, so the need is submitted with the URLs
			// gathered so far. For example, with images in slots 1 and 3, slot 1 uploads, then
			// slot 3, then slot 4 is found empty and the need is submitted.
			if(mCurType == 4){
				submitNeed();
			}
		}else{
			submitNeed();
		}
	}

	/**
	 * 设置显示的图片
	 * @param file
	 */
	private void setNeedImage(File file) {
		if (file != null) {
            // Universal Image Loader needs the file scheme on local paths.
            String imagePath = ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
			// mCurType chooses the thumbnail and delete icon, so it must still hold the slot
			// chosen before the picker opened.
			if (mCurType == 1) {
				EImageLoader.getImageLoader(this).displayImage(imagePath, mImage1);
				mdelete1.setVisibility(View.VISIBLE);
			} else if (mCurType == 2) {
				EImageLoader.getImageLoader(this).displayImage(imagePath, mImage2);
				mdelete2.setVisibility(View.VISIBLE);
			} else if (mCurType == 3) {
				EImageLoader.getImageLoader(this).displayImage(imagePath, mImage3);
				mdelete3.setVisibility(View.VISIBLE);
			} else if (mCurType == 4) {
				EImageLoader.getImageLoader(this).displayImage(imagePath, mImage4);
				mdelete4.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 保存当前位置选中的图片文件
	 */
	private void saveProjectFile(){
		// The map is created with the first picked image; a second put at the same slot replaces
		// the earlier file.
		if(mImgMap == null){
			mImgMap = new SparseArray<File>();
		}
		mImgMap.put(mCurType, mImgFile);
	}

	@Override
	public void onProgressUpdate(Integer... progress) {}

	@Override
	public void onPostExecute(ResponseBase result) {
		mUploadTask = null;
		// On result 1 the URL is stored under the uploaded slot, then either the order is
		// submitted after slot 4 or the scan moves to the next slot. Any other result stops
		// publishing with the server message; the partial mUrlMap is discarded by the next
		// publishNeed.
		if (result.getResult() == 1) {
			if(mUrlMap == null){
				mUrlMap = new SparseArray<String>();
			}
			UploadImgRes res = (UploadImgRes) result;
			mUrlMap.put(mCurType, res.getFileUrl());
			if(mCurType == 4){
				submitNeed();
			}else{
				mCurType ++;
				uploadNeedImage();
			}
		} else {
			dismissProgressDialog();
			showToast(result.getMsg(), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onCancelled() {}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 10007 is handled; a cancelled picker leaves the
		// slot and its prepared file unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 10007) {
				// With no data the prepared file is deleted, and nothing is saved for the slot.
				if(data == null){
					if(mImgFile != null){
						mImgFile.delete();
					}
				}else{
					// The reqCode extra says how the image came back. 10008 displays the prepared
					// file as it is; 10009 returns a Uri whose file replaces the prepared one,
					// which is deleted first.
					int resCode = data.getIntExtra("reqCode", 0);
					if (resCode== 10008) {
						setNeedImage(mImgFile);
					}else if(resCode== 10009){
						Uri uri = data.getData();
						String sourceImagePath = SelectImageUtil.getImgPathByUri(uri, this);
						// A Uri with no file path picks nothing; a recreated screen has no prepared file.
						if(!TextUtils.isEmpty(sourceImagePath)){
							if(mImgFile != null){
								mImgFile.delete();
							}
							mImgFile = new File(sourceImagePath);
							setNeedImage(mImgFile);
						}
					}
					// This runs for every non-null result, so the slot then holds whatever
					// mImgFile is, even if nothing was displayed.
					saveProjectFile();
				}
			}
		}
	}

	@Override
	public void onResCallback(String method, ResponseBase response) {
		// Result 0 means the order was refused: the dialog closes and the server message is shown.
		if(response.getResult()==0){
			if(method.equals("submitOrder")){
				dismissProgressDialog();
				showToast(response.getMsg(), Toast.LENGTH_SHORT);
			}
		}else{
			if(method.equals("submitOrder")){
				dismissProgressDialog();
				// On success the bid limits are copied from the inputs into the need and the
				// returned order id is stored. Then the bidding chat for that order opens and this
				// screen finishes with RESULT_OK.
				CommitNeedSubmitRes cRes = (CommitNeedSubmitRes)response;
				bean.setBidMaxNum(Integer.parseInt(mBidNum.getText().toString().trim()));
				bean.setBidMaxDay(Integer.parseInt(mBidTime.getText().toString().trim()));
				bean.setOrderId(cRes.getOrderId());
				showToast("需求发布成功！", Toast.LENGTH_SHORT);
				IntentUtil.gotoBiddingChatActivity(this, bean.getOrderId());
				this.setResult(RESULT_OK);
				finish();
			}
		}
	}

	
	
}
