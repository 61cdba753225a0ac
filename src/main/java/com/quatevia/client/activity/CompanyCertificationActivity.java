/*
 * Collects a company name, a registration number and a business-license photo, and submits them
 * under the "addCompanyAuth" request. onCreate reads companyState from the launching intent;
 * initView then builds the form, locks it for states 1 and 2, and fetches saved data under
 * "getCompanyAuth" for any state but 0. Saving runs postCompanyInfo, which either starts an
 * ImageUploadTask whose onPostExecute calls submitCompanyInfo, or, in state 3 with no new photo,
 * resubmits the stored URL directly. mImgFile, mImageUrl and companyState are shared by all these
 * steps, and onResCallback routes both server replies by their tag.
 */
package com.quatevia.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quatevia.client.R;
import com.quatevia.client.listener.IAsyncTaskListener;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.CompanyAuthParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.CompanyAuthResponse;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.response.UploadImgRes;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.ImageUploadTask;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.PackageUtil;
import com.quatevia.client.util.RequestParamsUtils;
import com.quatevia.client.util.SelectImageUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 企业认证
 */
public class CompanyCertificationActivity extends BaseActivity implements View.OnClickListener, IAsyncTaskListener<Integer, ResponseBase>, ResCallbackListener {

    /**
     * 企业名称
     */
    private EditText mCompanyName;
    /**
     * 企业注册号
     */
    private EditText mCompanyNum;
    /**
     * 营业执照照片
     */
    private ImageView mCompanyImg;
    /**
     * 删除营业执照照片
     */
    private ImageView mDeleteImg;
    /**
     * 删除name
     */
    private ImageView mNameDelete;
    /**
     * 删除num
     */
    private ImageView mNumDelete;
    /**
     * 营业执照文件
     */
    private File mImgFile;
    /**
     * 图片上传
     */
    private ImageUploadTask mUploadTask;
    /**
     * 营业执照图片地址
     */
    private String mImageUrl;
    /**
     * 认证状态
     */
    private int companyState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty means no license URL is known, so in state 3 postCompanyInfo refuses to save until
        // a photo is uploaded or fetched.
        mImageUrl = "";
        // A missing extra gives 0, which opens an editable, blank form without a fetch.
        companyState = getIntent().getIntExtra("companystate", 0);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        View view = View.inflate(this, R.layout.certification_layout, null);
        setActivityContent(view);
        // The same call with 0 follows a successful fetch, while fetch failures pass a message
        // resource instead.
        showHideLoadingView(0);
        mTxtTitle.setText("企业认证");
        mBackView.setVisibility(View.VISIBLE);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText("保存");
        mCompanyName = (EditText) view.findViewById(R.id.company_name);
        mCompanyNum = (EditText) view.findViewById(R.id.company_num);
        mCompanyImg = (ImageView) view.findViewById(R.id.company_img);
        mDeleteImg = (ImageView) view.findViewById(R.id.img_delete);
        mNameDelete = (ImageView) view.findViewById(R.id.edit_delete1);
        mNumDelete = (ImageView) view.findViewById(R.id.edit_delete2);
        mCompanyImg.setOnClickListener(this);
        mDeleteImg.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mNameDelete.setOnClickListener(this);
        mNumDelete.setOnClickListener(this);
        // The clear icon is shown only when the field has text and the state is 0 or 3; setText
        // from setViewData also fires this watcher.
        mCompanyName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    if (companyState == 3 || companyState == 0) {
                        mNameDelete.setVisibility(View.VISIBLE);
                    } else {
                        mNameDelete.setVisibility(View.GONE);
                    }
                } else {
                    mNameDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mCompanyNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    if (companyState == 3 || companyState == 0) {
                        mNumDelete.setVisibility(View.VISIBLE);
                    } else {
                        mNumDelete.setVisibility(View.GONE);
                    }
                } else {
                    mNumDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs after every view is found, since it disables those views for read-only states.
        setViewEnable();

        // 未认证时无需请求，否则获取已提交的认证信息
        if (companyState == 0) {
            showHideLoadingView(0);
        } else {
            getCompanyInfo();
        }
    }

    /**
     * 请求企业认证信息
     */
    private void getCompanyInfo() {
        // The parser's result is cast to CompanyAuthResponse in onResCallback, and the tag must
        // match the string checked there.
        ParserBase parser = new CompanyAuthParser(this);
        RequestParamsUtils.setRequestParams(this, null, "getCompanyAuth", true, parser, this, new ResErrorListener(this,
                "getCompanyAuth", this));
    }

    /**
     * 根据认证状态不同设置控件是否可操作
     */
    private void setViewEnable() {
        // For states 1 and 2 the save button is hidden, so the btn_right branch of onClick cannot
        // run; any other state leaves all views enabled.
        if (companyState == 2 || companyState == 1) {
            mCompanyName.setEnabled(false);
            mCompanyNum.setEnabled(false);
            mCompanyImg.setEnabled(false);
            mBtnRight.setEnabled(false);
            mDeleteImg.setEnabled(false);
            mNameDelete.setEnabled(false);
            mNumDelete.setEnabled(false);
            mBtnRight.setVisibility(View.GONE);
        } else {
            mBtnRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_delete1:
                // The text watcher hides the icon too, but it is hidden directly here as well.
                mCompanyName.setText("");
                mNameDelete.setVisibility(View.GONE);
                break;
            case R.id.edit_delete2:
                mCompanyNum.setText("");
                mNumDelete.setVisibility(View.GONE);
                break;
            case R.id.company_img:
                // The returned file's path goes to the picker with request code 10007, which
                // onActivityResult matches; mImgFile is replaced before any result arrives.
                mImgFile = SelectImageUtil.setImage(this);
                IntentUtil.gotoSelectImageActivity(this, mImgFile.getAbsolutePath(), 10007);
                break;
            case R.id.img_delete:
                // Clearing both the file and the URL makes postCompanyInfo reject saving until a
                // new photo is chosen.
                mImgFile = null;
                mCompanyImg.setImageResource(R.drawable.my_pic_add);
                mDeleteImg.setVisibility(View.GONE);
                mImageUrl = "";
                break;
            case R.id.btn_right:
                // Only states 0 and 3 submit; other states do nothing on save.
                if (companyState == 0) {
                    postCompanyInfo();
                } else {
                    if (companyState == 3) {
                        postCompanyInfo();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传企业企业执照信息
     */
    private void postCompanyInfo() {
        String name = mCompanyName.getText().toString().trim();
        String num = mCompanyNum.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("企业名称不能为空", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(num)) {
            showToast("企业注册号不能为空", Toast.LENGTH_SHORT);
        } else if (companyState == 3 && (mImgFile == null || mImgFile.length() == 0)) {
            if (TextUtils.isEmpty(mImageUrl)) {
                showToast("请上传企业的营业执照", Toast.LENGTH_SHORT);
            } else {
                submitCompanyInfo(mImageUrl);
            }
        } else if (mImgFile == null || mImgFile.length() == 0) {
            // State 0 always needs a local file with data, since it has no stored URL.
            showToast("请上传企业的营业执照", Toast.LENGTH_SHORT);
        } else {
            uploadCompanyImage();
        }
    }

    /**
     * 上传企业相片
     */
    private void uploadCompanyImage() {
        // A length above zero shows that the picker actually wrote the file.
        if (mImgFile != null && mImgFile.length() > 0) {
            showProgressDialog("正在上传照片···");
            String fileKey = "file";
            String requestUrl = PackageUtil.UPLOAD_IMAGE_URL;
            // This activity is passed as the listener, so the server's reply comes back through
            // onPostExecute.
            mUploadTask = new ImageUploadTask(this, mImgFile.getAbsolutePath(), fileKey, requestUrl, null, this);
            mUploadTask.execute();
        } else if (mImgFile != null) {
            mImgFile.delete();
        }
    }


    /**
     * 处理选择图片返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 10007 is handled; other results leave mImgFile
        // as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10007) {
                if (data == null) {
                    if (mImgFile != null) {
                        // The deleted file stays referenced but has length 0, so postCompanyInfo
                        // treats it as no photo.
                        mImgFile.delete();
                    }
                } else {
                    // A missing reqCode gives 0, which matches neither branch, so nothing is
                    // shown.
                    int resCode = data.getIntExtra("reqCode", 0);
                    // For 10008 the pre-created file is shown as is; for 10009 it is deleted and
                    // replaced with the file behind the returned Uri.
                    // After the screen was recreated there is no prepared file; a Uri with no file
                    // path picks nothing.
                    if (resCode == 10008 && mImgFile != null) {
                        setCompanyImage(mImgFile);
                    } else if (resCode == 10009) {
                        Uri uri = data.getData();
                        String path = SelectImageUtil.getImgPathByUri(uri, this);
                        if (!TextUtils.isEmpty(path)) {
                            if (mImgFile != null) {
                                mImgFile.delete();
                            }
                            mImgFile = new File(path);
                            setCompanyImage(mImgFile);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置营业执照照片
     *
     * @param file
     */
    private void setCompanyImage(File file) {
        // The placeholder is set first so the previous picture does not remain while the loader
        // fetches the new one.
        mCompanyImg.setImageResource(R.drawable.my_pic_add);
        // Wrapping with the FILE scheme turns the local path into a file URI that the image loader
        // accepts.
        String imageUrl = ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
        EImageLoader.getImageLoader(this).displayImage(imageUrl, mCompanyImg);
        mDeleteImg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }

    @Override
    public void onPostExecute(ResponseBase result) {
        // The cast relies on the upload task returning an UploadImgRes; a result of 0 means
        // failure, as in onResCallback.
        UploadImgRes res = (UploadImgRes) result;
        if (res.getResult() == 0) {
            dismissProgressDialog();
            showToast("上传照片失败", Toast.LENGTH_SHORT);
            mUploadTask.cancel(true);
        } else {
            // The URL is stored before submitting because submitCompanyInfo builds its request
            // from mImageUrl, not from its argument.
            mImageUrl = res.getFileUrl();
            submitCompanyInfo(res.getFileUrl());
        }
        // Cleared after every completion, so each save builds a new task.
        mUploadTask = null;
    }

    /**
     * 发送企业信息
     *
     * @param fileUrl 营业执照路径
     */
    private void submitCompanyInfo(String fileUrl) {
        // A plain ParserBase is enough here, since onResCallback reads only the result and message
        // for this tag.
        ParserBase parser = new ParserBase(this);
        Map<String, String> map = new HashMap<String, String>();
        // The server receives the keys name, id and image; the text is trimmed the same way
        // postCompanyInfo checked it.
        map.put("name", mCompanyName.getText().toString().trim());
        map.put("id", mCompanyNum.getText().toString().trim());
        map.put("image", mImageUrl);
        RequestParamsUtils.setRequestParams(this, map, "addCompanyAuth", true, parser, this, new ResErrorListener(this,
                "addCompanyAuth", this));
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onResCallback(String cbTag, ResponseBase responseObj) {
        // A result of 0 is failure for either tag; the loading view changes only for the fetch,
        // and code -10001 picks the network-failure message over the generic one.
        if (responseObj.getResult() == 0) {
            dismissProgressDialog();
            if (cbTag.equals("getCompanyAuth")) {
                if (responseObj.getCode() == -10001) {
                    showHideLoadingView(R.string.loading_fail_net);
                } else {
                    showHideLoadingView(R.string.loading_data_fail);
                }
            }
            showToast(responseObj.getMsg(), Toast.LENGTH_SHORT);
        } else {
            if (cbTag.equals("getCompanyAuth")) {
                CompanyAuthResponse res = (CompanyAuthResponse) responseObj;
                showHideLoadingView(0);
                // Filling the fields here triggers the text watchers, so in states 0 and 3 the
                // clear icons appear for non-empty values.
                setViewData(res);
            } else if (cbTag.equals("addCompanyAuth")) {
                dismissProgressDialog();
                // The caller receives state 1 before the activity finishes; the toast is queued
                // after finish is requested.
                setReturnData();
                showToast("信息上传成功", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 设置返回数据
     */
    private void setReturnData() {
        Intent intent = new Intent();
        // A successful submission is always reported to the caller as state 1.
        intent.putExtra("companystate", 1);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * 设置控件数据
     *
     * @param res 后台返回数据封装类
     */
    private void setViewData(CompanyAuthResponse res) {
        mCompanyName.setText(res.getCompanyName());
        mCompanyNum.setText(res.getCompanyId());
        mCompanyImg.setImageResource(R.drawable.my_pic_add);
        // An empty image leaves mImageUrl unchanged, so in state 3 the user must pick a new photo
        // before saving.
        if (!TextUtils.isEmpty(res.getCompanyImg())) {
            // Keeping the server URL lets a state 3 resubmission skip the upload.
            mImageUrl = res.getCompanyImg();
            EImageLoader.getImageLoader(this).displayImage(res.getCompanyImg(), mCompanyImg);
            // In state 3 the delete and clear icons are shown only when an image URL came back.
            if (companyState == 3) {
                mDeleteImg.setVisibility(View.VISIBLE);
                mNameDelete.setVisibility(View.VISIBLE);
                mNumDelete.setVisibility(View.VISIBLE);
            }
        }
    }

}
