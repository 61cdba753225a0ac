/*
 * Collects a service request (description, price, city and tags chosen from industry types) and
 * hands it on as a NeedBean to the next screen. On creation it starts location updates and asks
 * the server for the type list, either for one hot spot when a "hotSpotId" extra is present or the
 * standard list. The response fills the adapter, and tag picks come back through onSelect into two
 * parallel lists that are rendered as text in the header and in a floating copy. Location fixes
 * pass through onCallback to MyHandler, and the city picker passes through onActivityResult; both
 * write the same province, city and area fields. gotoNeedDetails validates the fields and builds
 * the bean, and type ids from a hot spot response take precedence over the ids of the selected
 * tags.
 */
package com.quatevia.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.quatevia.client.R;
import com.quatevia.client.adapter.NeedTypeAdapter;
import com.quatevia.client.adapter.NeedTypeAdapter.CurrentSelectListener;
import com.quatevia.client.adapter.TagGridAdapter;
import com.quatevia.client.adapter.TagGridAdapter.OnSelectListener;
import com.quatevia.client.bean.IndustryBean;
import com.quatevia.client.bean.IndustryTagBean;
import com.quatevia.client.bean.NeedBean;
import com.quatevia.client.listener.ICallback;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.CommitNeedParser;
import com.quatevia.client.parser.HotSpotNeedParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetCommitNeedRes;
import com.quatevia.client.response.GetHotSpotNeedRes;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.LocationUtil;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommitNeedActivity extends BaseActivity implements OnClickListener, ResCallbackListener, OnSelectListener,
        ICallback, CurrentSelectListener {

    /**
     * Created in onCreate on the UI thread without an explicit Looper, so handleMessage runs on
     * the main thread, where the address view can be updated.
     */
    private MyHandler mHandler;
    private NeedTypeAdapter mAdapter;
    /**
     * mFloatView is shown once the list scrolls past its first header; the delete views in header2
     * and in the float view both clear every selected tag.
     */
    private View mFloatView, mNeedDelView, mFloatDelView;
    /**
     * onSelect and clearSelectedTags always write the same text to both views; setDefaultData
     * writes only mTxtTags.
     */
    private TextView mTagFloat, mTxtTags;
    private EditText mEdtDes, mPrice;
    private ImageView mdeleteDesc, mdeletePrice;
    private TextView mAddress;
    private ListView mTypeListView;
    private Button next;
    /**
     * Parallel lists, null until the first onSelect: each selected tag adds one type id, so two
     * tags of type "7" give ["7","7"] and a joined value of "7,7".
     */
    private List<String> tagList, typeIdList;
    /**
     * When non-empty, this replaces the ids of the selected tags in gotoNeedDetails;
     * clearSelectedTags leaves it unchanged.
     */
    private String typeIds; // 热点需求接口返回的typeIds
    /**
     * Start empty and are then overwritten by whichever comes later, a location fix or a city
     * chosen in the picker.
     */
    private String newProvince ="", newCity = "", newArea = "";
    private String hotSpotId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent; getIndustryTypeList tests it with TextUtils.isEmpty,
        // which treats null and "" alike.
        hotSpotId = getIntent().getStringExtra("hotSpotId");
        LocationUtil.startLocationService(this, this);
        mHandler = new MyHandler();
        initView();
        // Runs after initView because the response is written into mAdapter, which initView
        // creates.
        getIndustryTypeList();
    }

    private void initView() {
        View v = LayoutInflater.from(this).inflate(R.layout.release_need_layout, null);
        setActivityContent(v);

        mFloatView = v.findViewById(R.id.float_view);
        mTagFloat = (TextView) v.findViewById(R.id.float_need_tags);
        mFloatDelView = v.findViewById(R.id.float_lay_delete_tag);
        mTypeListView = (ListView) v.findViewById(R.id.need_type_listView);
        next = (Button) v.findViewById(R.id.next);

        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText("帮助");
        mBtnRight.setOnClickListener(this);

        View header1 = View.inflate(this, R.layout.release_need_head1, null);
        // Header order sets the list positions: header1 is position 0 and header2 is position 1,
        // so onScroll's firstVisibleItem >= 1 means header1 has scrolled off.
        mTypeListView.addHeaderView(header1);
        View header2 = View.inflate(this, R.layout.release_need_head2, null);
        mTypeListView.addHeaderView(header2);

        mEdtDes = (EditText) header1.findViewById(R.id.edt_need_des);
        mPrice = (EditText) header1.findViewById(R.id.edt_price);
        mAddress = (TextView) header1.findViewById(R.id.edt_address);

        mdeleteDesc = (ImageView) header1.findViewById(R.id.delete_desc);
        mdeletePrice = (ImageView) header1.findViewById(R.id.delete_price);

        mTxtTags = (TextView) header2.findViewById(R.id.need_tags);
        mNeedDelView = header2.findViewById(R.id.need_lay_delete_tag);

        mTxtTitle.setText("提交需求");
        mBackView.setVisibility(View.VISIBLE);


        mFloatDelView.setOnClickListener(this);
        mdeleteDesc.setOnClickListener(this);
        mdeletePrice.setOnClickListener(this);
        mNeedDelView.setOnClickListener(this);
        mAddress.setOnClickListener(this);
        next.setOnClickListener(this);

        // Each watcher keeps the id of its field, which decides which delete icon it shows or
        // hides.
        mEdtDes.addTextChangedListener(new MyTextWatcher(R.id.edt_need_des));
        mPrice.addTextChangedListener(new MyTextWatcher(R.id.edt_price));

        // The adapter starts with an empty list; setListViewData replaces its contents when the
        // server responds.
        mAdapter = new NeedTypeAdapter(this, new ArrayList<IndustryBean>(), this, mTypeListView);
        mAdapter.setCurrentSelectListener(this);
        mTypeListView.setAdapter(mAdapter);

        mTypeListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the user starts dragging the list, whichever view has focus, such as an
                // EditText in a header, loses it.
                if (OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View v = getCurrentFocus();
                    if (v != null)
                        v.clearFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 1) {
                    mFloatView.setVisibility(View.VISIBLE);
                } else {
                    mFloatView.setVisibility(View.GONE);
                }
            }
        });

        mEdtDes.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the ListView from taking the gesture while a finger is on the description
                // field, so drags scroll the field's own text; ACTION_UP hands interception back
                // to the parent.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }
                // Returning false lets the EditText go on handling the touch itself, including
                // cursor placement and focus.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_right:
            IntentUtil.gotoHelperActivity(this);
            break;
        case R.id.delete_desc:
            mEdtDes.setText("");
            break;
        case R.id.edt_address:
            IntentUtil.gotoSettingCitiesActivity(this);
            break;
        case R.id.delete_price:
            mPrice.setText("");
            break;
        // Both delete views, the one in header2 and the floating one, run the same reset.
        case R.id.need_lay_delete_tag:
        case R.id.float_lay_delete_tag:
            clearSelectedTags();
            break;
        case R.id.next:
            gotoNeedDetails();
            break;

        default:
            break;
        }
    }

    private void getIndustryTypeList() {
        // The key passed here ("toHotSpotOrder" or "toStandardOrder") comes back in onResCallback
        // to pick how the response is read; the standard request sends no parameters.
        if (!TextUtils.isEmpty(hotSpotId)) {
            ParserBase parser = new HotSpotNeedParser(this);
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("hotSpotId", hotSpotId);
            RequestParamsUtils.setRequestParams(this, dataMap, "toHotSpotOrder", true, parser, this,
                    new ResErrorListener(this, "toHotSpotOrder", this));
        } else {
            ParserBase parser = new CommitNeedParser(this);
            RequestParamsUtils.setRequestParams(this, null, "toStandardOrder", true, parser, this,
                    new ResErrorListener(this, "toStandardOrder", this));
        }
    }

    private void setListViewData(List<IndustryBean> list) {
        mAdapter.resetList(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSelect(IndustryTagBean bean, int pos, boolean isSelect) {
        if (tagList == null) {
            tagList = new ArrayList<String>();
        }
        if (typeIdList == null) {
            typeIdList = new ArrayList<String>();
        }
        // pos is used as an index into the adapter's own items, and the tag's type id is taken
        // from that item.
        IndustryBean itBean = (IndustryBean) mAdapter.getItem(pos);
        if (isSelect) {
            // Adding appends to both lists; removing drops only the first equal entry from each
            // list.
            tagList.add(bean.getTagName());
            typeIdList.add(itBean.getTypeId());
        } else {
            tagList.remove(bean.getTagName());
            typeIdList.remove(itBean.getTypeId());
        }

        // Joins the names with " , " and leaves no separator after the last one: ["A","B","C"]
        // gives "A , B , C", and an empty list gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tagList.size(); i++) {
            if (i >= 0 && i == tagList.size() - 1) {
                sb.append(tagList.get(i));
            } else {
                sb.append(tagList.get(i)).append(" , ");
            }
        }
        String tags = sb.toString();
        mTxtTags.setText(tags);
        mTagFloat.setText(tags);
        // The delete views show only while at least one tag is selected.
        if (!TextUtils.isEmpty(tags)) {
            mFloatDelView.setVisibility(View.VISIBLE);
            mNeedDelView.setVisibility(View.VISIBLE);
        } else {
            mFloatDelView.setVisibility(View.GONE);
            mNeedDelView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getSelectCount() {
        // Returns the count of selected tags, or 0 before the first selection creates the list.
        return tagList != null ? tagList.size() : 0;
    }

    private void gotoNeedDetails() {
        String address = mAddress.getText().toString().trim();
        String des = mEdtDes.getText().toString().trim();
        String tags = mTxtTags.getText().toString().trim();
        String price = mPrice.getText().toString().trim();
        String strTypeIds = "";
        // Hot spot ids win; otherwise the ids of the selected tags are joined with commas.
        if (!TextUtils.isEmpty(typeIds)) {
            strTypeIds = typeIds;
        } else {
            strTypeIds = getTypeIds();
        }

        // Checks run in order and only the first failure shows a toast; an empty description with
        // an empty price reports only the description.
        if (TextUtils.isEmpty(des)) {
            showToast("需求描述不能为空！", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(address)) {
            showToast("城市不能为空！", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(price)) {
            showToast("报价不能为空！", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(tags)) {
            showToast("请选择标签！", Toast.LENGTH_SHORT);
        } else if (Integer.parseInt(price) < 10) {
            showToast("报价最小值为10元", Toast.LENGTH_SHORT);
        } else {
            NeedBean bean = new NeedBean();
            bean.setDescription(des);
            bean.setAddress(address);
            // The bean carries both the displayed address text and its separate parts from
            // location or the picker.
            bean.setProvince(newProvince);
            bean.setCity(newCity);
            bean.setArea(newArea);
            bean.setPrice(Integer.parseInt(price));
            bean.setTags(tags);
            bean.setTypeIds(strTypeIds);
            IntentUtil.gotoDetailedDescriptionActivity(this, bean);
        }

    }

    /**
     * Appends a comma after each id and then cuts the final one: ["3","5"] builds "3,5," and
     * returns "3,5"; a null or empty list returns "".
     */
    private String getTypeIds() {
        String typeIds = "";
        if (typeIdList != null) {
            StringBuffer sb = new StringBuffer();
            for (String str : typeIdList) {
                sb.append(str).append(",");
            }
            if (sb.length() > 0) {
                typeIds = sb.substring(0, sb.length() - 1);
            }
        }
        return typeIds;
    }

    private void clearSelectedTags() {
        mTxtTags.setText("");
        mTagFloat.setText("");
        // The lists are cleared in place, so onSelect's null checks are skipped on later picks.
        tagList.clear();
        typeIdList.clear();
        List<TagGridAdapter> list = mAdapter.getTagAdapters();
        if (list != null) {
            for (TagGridAdapter tagGridAdapter : list) {
                // Each tag grid's selection is reset before the redraw below, so no tag cell still
                // shows as selected.
                tagGridAdapter.initSelectList();
            }
        }
        mAdapter.notifyDataSetChanged();
        mFloatDelView.setVisibility(View.GONE);
        mNeedDelView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The picker returns an array of province, city and area; when province equals city,
            // the city is left out, so province "P", city "P", area "D" shows "PD".
            if (requestCode == 10010) {
                String[] addressName = data.getStringArrayExtra("addressName");
                newProvince = addressName[0];
                newCity = addressName[1];
                newArea = addressName[2];
                if (newProvince.equals(newCity)) {
                    mAddress.setText(new StringBuilder().append(newProvince).append(newArea).toString());
                } else {
                    mAddress.setText(new StringBuilder().append(newProvince).append(newCity).append(newArea)
                            .toString());
                }
            } else if(requestCode == 10011){
                finish();
            }
        }

    }

    @Override
    public void onResCallback(String key, ResponseBase response) {
        // A result of 0 counts as failure: only the server message is shown and the list is left
        // as it is.
        if (response.getResult() == 0) {
            if (key.equals("toStandardOrder")) {
                showToast(response.getMsg(), Toast.LENGTH_SHORT);
            }
            if (key.equals("toHotSpotOrder")) {
                showToast(response.getMsg(), Toast.LENGTH_SHORT);
            }
        } else {
            if (key.equals("toStandardOrder")) {
                GetCommitNeedRes getCommitNeedRes = (GetCommitNeedRes) response;
                List<IndustryBean> list = getCommitNeedRes.getTypeList();
                // An empty list shows the no-data resource; a non-empty list calls
                // showHideLoadingView with 0 before the data is set.
                if (list.size() > 0) {
                    showHideLoadingView(0);
                    setListViewData(list);
                } else {
                    showHideLoadingView(R.string.loading_no_data);
                }
            } else if (key.equals("toHotSpotOrder")) {
                GetHotSpotNeedRes getHotSpotNeedRes = (GetHotSpotNeedRes) response;
                IndustryBean bean = getHotSpotNeedRes.getBean();
                // The hot spot response carries a single type, so it is wrapped in a one-item list
                // for the adapter.
                List<IndustryBean> list = new ArrayList<IndustryBean>();
                if (bean != null) {
                    showHideLoadingView(0);
                    list.add(bean);
                    setListViewData(list);
                    // Runs after the list is filled, so the header views it writes to are already
                    // in place.
                    setDefaultData(getHotSpotNeedRes);
                } else {
                    showHideLoadingView(R.string.loading_no_data);
                }
            }
        }
    }

    private void setDefaultData(GetHotSpotNeedRes res) {
        // Kept for gotoNeedDetails, where it replaces the ids of the selected tags.
        typeIds = res.getTypeIds();
        // Defaults apply only when non-empty; the default tag goes into mTxtTags alone, not into
        // tagList, so the tag check in gotoNeedDetails passes with no tag selected.
        if (!TextUtils.isEmpty(res.getDefaultDesc())) {
            mEdtDes.setText(res.getDefaultDesc());
        }
        if (!TextUtils.isEmpty(res.getDefaultTag())) {
            mTxtTags.setText(res.getDefaultTag());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the updates started in onCreate once the activity is destroyed.
        LocationUtil.stopLocationService();
    }

    @Override
    public void onCallback(Object... params) {
        Message msg = mHandler.obtainMessage();
        msg.what = 0x5210;
        // params[0] is expected to be an AMapLocation; it travels in msg.obj to MyHandler, which
        // matches it by the same what value.
        msg.obj = (AMapLocation) params[0];
        // A delay of 0 still queues the message, so the views are updated later on the handler's
        // thread, not inside this callback.
        mHandler.sendMessageDelayed(msg, 0);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0x5210:
                AMapLocation location = (AMapLocation) msg.obj;
                // Uses the same province-and-city rule as onActivityResult; a fix that arrives
                // after the user picks a city overwrites that choice.
                newCity = location.getCity();
                newProvince = location.getProvince();
                newArea = location.getDistrict();
                if (newProvince.equals(newCity)) {
                    mAddress.setText(new StringBuilder().append(newProvince).append(newArea).toString());
                } else {
                    mAddress.setText(new StringBuilder().append(newProvince).append(newCity).append(newArea)
                            .toString());
                }
                break;

            default:
                break;
            }
        }
    }

    class MyTextWatcher implements TextWatcher {

        /**
         * The id of the watched EditText, compared against the layout ids in onTextChanged.
         */
        private int id;

        MyTextWatcher(int id) {
            this.id = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A delete icon is visible only while its field holds text; clearing the field through
            // that icon hides the icon again.
            if (!TextUtils.isEmpty(s)) {
                switch (id) {
                case R.id.edt_need_des:
                    mdeleteDesc.setVisibility(View.VISIBLE);
                    break;
                case R.id.edt_price:
                    mdeletePrice.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            } else {
                switch (id) {
                case R.id.edt_need_des:
                    mdeleteDesc.setVisibility(View.GONE);
                    break;
                case R.id.edt_price:
                    mdeletePrice.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }

            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    @Override
    public void setOtherViewGone(int pos) {
        // Records pos as the adapter's current position and redraws the list so the adapter can
        // show items based on that position.
        mAdapter.setCurrentPos(pos);
        mAdapter.notifyDataSetChanged();
    }
}
