/*
 * Shows a screen with a header of up to five featured entries and a paged, pull-to-refresh list of
 * EngineerBean rows, filtered by province, city and area codes and by a sort order chosen in two
 * popups. Every fetch goes through getDarenIndex, which sends the current pageNum, orderSign and
 * codes as the "masterInfo" request; the answer arrives in onResCallback or onResError. pageNum is
 * shared state: pull-up raises it before the request, pull-down saves it in copyPageNum and resets
 * it to 1, and the handlers roll it back when a load fails. setListViewData replaces the list on
 * page 1 and appends otherwise, then picks the pull mode by comparing the adapter count with
 * dataSize.
 */
package com.quatevia.client.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quatevia.client.R;
import com.quatevia.client.adapter.RecommendAdapter;
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.city.selector.AddressSelector;
import com.quatevia.client.city.selector.ProvinceBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.MasterInfoParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.popuwindow.CityPopupWindown;
import com.quatevia.client.popuwindow.SortingPopupWindown;
import com.quatevia.client.response.GetMasterInfoResponse;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.EImageLoader;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.LogUtil;
import com.quatevia.client.util.RequestParamsUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: 达人酷
 */
public class DarenKuActivity extends BaseActivity implements View.OnClickListener,
        CityPopupWindown.selectAddressListener, SortingPopupWindown.SortListener, AdapterView.OnItemClickListener,
        ResCallbackListener {
    /**
     * Sort key sent as "orderSign"; set from the sort popup position, 0 until the user picks one.
     */
    private int orderSign = 0;
    /**
     * The three codes are sent with every request and stay empty until an address is chosen.
     */
    private String pCode = "";// 省份code
    private String cCode = "";// 市code
    private String aCode = "";// 区code
    /**
     * Total item count reported by the server; the list counts as complete once the adapter holds
     * this many, and row clicks are ignored while it is 0.
     */
    private int dataSize = 0;
    /**
     * 1-based page of the current or last request; page 1 replaces the list and any later page
     * appends to it.
     */
    private int pageNum = 1;
    private View header;
    private ImageView darenImg1;
    private ImageView darenImg2;
    private ImageView darenImg3;
    private ImageView darenImg4;
    private ImageView darenImg5;
    private TextView nickName1;
    private TextView nickName2;
    private TextView nickName3;
    private TextView nickName4;
    private TextView nickName5;
    private View mlaydaren1;
    private View mlaydaren2;
    private View mlaydaren3;
    private View mlaydaren4;
    private View mlaydaren5;
    private View layRecommendView;
    /**
     * Featured entries from the last successful response; the header slots and their click
     * handlers read indexes 0 to 4.
     */
    private List<EngineerBean> masterList;
    private View selector;// 筛选和地址dialog在这个view上显示

    private RecommendAdapter adapter;
    private View btnAddress;
    private TextView textAddress;
    private TextView textSort;
    private View btnSort;
    private CityPopupWindown cityPopupWindown;
    private SortingPopupWindown sortPopupWindown;
    /**
     * True from a pull-down until its response or error arrives, so the handlers can tell a
     * refresh from a first load.
     */
    private boolean isPullDownRefresh = false;
    /**
     * pageNum as it was before a pull-down reset it to 1, restored if the refresh fails.
     */
    private int copyPageNum;
    /**
     * Height of the top bar, subtracted from the screen height when sizing the empty view.
     */
    private int barHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Province data is loaded once into the shared AddressSelector so the address popup has
        // entries to show.
        if (!AddressSelector.getInstace(this).initSuccess()) {
            AddressSelector.getInstace(this).initProvinceData();
        }
        // Views and adapter must exist before the first request, because the response handlers
        // write into them.
        initView();
        getDarenIndex();
    }

    private void initView() {
        barHeight = getResources().getDimensionPixelSize(R.dimen.main_header_height);
        mTxtTitle.setText("达人酷");
        mBackView.setVisibility(View.VISIBLE);
        // Inflated without a parent and attached as a list header below, so it scrolls together
        // with the rows.
        header = View.inflate(this, R.layout.recommend_daren_header, null);
        // Registered before the header is measured; the adapter it uses is assigned a few lines
        // later, before any layout pass runs.
        setEmptyViewHeightOnLayout();
        mlaydaren1 = header.findViewById(R.id.lay_daren1);
        mlaydaren2 = header.findViewById(R.id.lay_daren2);
        mlaydaren3 = header.findViewById(R.id.lay_daren3);
        mlaydaren4 = header.findViewById(R.id.lay_daren4);
        mlaydaren5 = header.findViewById(R.id.lay_daren5);
        selector = header.findViewById(R.id.lay_selector);
        layRecommendView = header.findViewById(R.id.lay_recommended_engineer);

        nickName1 = (TextView) header.findViewById(R.id.text_daren1);
        nickName2 = (TextView) header.findViewById(R.id.text_daren2);
        nickName3 = (TextView) header.findViewById(R.id.text_daren3);
        nickName4 = (TextView) header.findViewById(R.id.text_daren4);
        nickName5 = (TextView) header.findViewById(R.id.text_daren5);

        darenImg1 = (ImageView) header.findViewById(R.id.daren1_image);
        darenImg2 = (ImageView) header.findViewById(R.id.daren2_image);
        darenImg3 = (ImageView) header.findViewById(R.id.daren3_image);
        darenImg4 = (ImageView) header.findViewById(R.id.daren4_image);
        darenImg5 = (ImageView) header.findViewById(R.id.daren5_image);
        // Must run after the five image views are found, since it replaces their layout params.
        setImageViewParam();

        btnAddress = header.findViewById(R.id.btn_address);
        textAddress = (TextView) header.findViewById(R.id.text_address);
        textSort = (TextView) header.findViewById(R.id.text_sort);
        btnSort = header.findViewById(R.id.btn_sort);

        mListView.getRefreshableView().addHeaderView(header);
        adapter = new RecommendAdapter(this, new ArrayList<EngineerBean>());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // Both popups take the selector view inside the header as their anchor.
        cityPopupWindown = new CityPopupWindown(this, selector, this);
        sortPopupWindown = new SortingPopupWindown(this, selector, this);

        mlaydaren1.setOnClickListener(this);
        mlaydaren2.setOnClickListener(this);
        mlaydaren3.setOnClickListener(this);
        mlaydaren4.setOnClickListener(this);
        mlaydaren5.setOnClickListener(this);
        btnAddress.setOnClickListener(this);
        btnSort.setOnClickListener(this);

        ProjOnRefreshListener2 listener = new ProjOnRefreshListener2();
        // The image loader pauses while the list scrolls and while it flings (the two true flags),
        // and scroll events are passed on to the inner listener.
        mListView.setOnScrollListener(new PauseOnScrollListener(EImageLoader.getImageLoader(this), true, true,
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // When scrolling stops on the last row (the count includes the header),
                        // more is loaded if the adapter holds fewer than dataSize items: the mode
                        // switches to pull-from-end and setRefreshing triggers onPullUpToRefresh.
                        // For example, with dataSize 25 and 20 rows shown, the next page is
                        // requested; with 25 shown, only pull-down stays enabled.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {
                                if (adapter.getCount() < dataSize) {
                                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                    mListView.setRefreshing();
                                } else {
                                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                        }

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                }));
        mListView.setOnRefreshListener(listener);
    }

    /**
     * 适配不同分辨率处理adapter中EmptyView高度
     */
    private void setEmptyViewHeightOnLayout() {
        // Once the header has a real height, the empty view gets the screen height minus header
        // and bar, e.g. 1920 − 600 − 150 = 1170 px, so an empty state fills the rest of the
        // screen. The listener then removes itself; removeOnGlobalLayoutListener exists only from
        // API 16 on, so older devices use the deprecated name.
        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                int[] size = CommonUtil.getScreenWH(DarenKuActivity.this);
                LogUtil.e("---header->height = " + header.getHeight() + " barHeight = " + barHeight);
                adapter.setEmptyViewHeight(size[1] - header.getHeight() - barHeight);
                adapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * 设置达人ImageView的宽高
     */
    private void setImageViewParam() {
        int padding = getResources().getDimensionPixelSize(R.dimen.daren_padding);// 两边total
                                                                                  // padding.
        int size[] = CommonUtil.getScreenWH(this);// 获取手机屏幕宽高.
        // Five square images share the width with six padding gaps, at both edges and between
        // them; e.g. 1080 px screen and 20 px padding gives (1080 − 120) / 5 = 192 px each. One
        // LayoutParams object is shared by all five.
        int w = (size[0] - padding * 6) / 5;// 达人图片Width,Height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w);
        darenImg1.setLayoutParams(layoutParams);
        darenImg2.setLayoutParams(layoutParams);
        darenImg3.setLayoutParams(layoutParams);
        darenImg4.setLayoutParams(layoutParams);
        darenImg5.setLayoutParams(layoutParams);
    }

    /**
     * 达人酷首页数据请求
     */
    private void getDarenIndex() {
        // Page size is fixed at 10 and every value is sent as a string; the "masterInfo" tag
        // routes both the parsed result and any error back to this activity's handlers.
        ParserBase parser = new MasterInfoParser(this);
        Map<String, String> map = new HashMap<>();
        map.put("pageSize", "10");
        map.put("pageNum", "" + pageNum);
        map.put("orderSign", "" + orderSign);
        map.put("provinceCode", pCode);
        map.put("cityCode", cCode);
        map.put("areaCode", aCode);
        RequestParamsUtils.setRequestParams(this, map, "masterInfo", true, parser, this,
                new ResErrorListener(this, "masterInfo", this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_daren1:
                // Each header slot maps to the matching masterList index, from 0 to 4.
                IntentUtil.gotoEngineerInfoActivity(this, masterList.get(0).getEngineerId());
                break;
            case R.id.lay_daren2:
                IntentUtil.gotoEngineerInfoActivity(this, masterList.get(1).getEngineerId());
                break;
            case R.id.lay_daren3:
                IntentUtil.gotoEngineerInfoActivity(this, masterList.get(2).getEngineerId());
                break;
            case R.id.lay_daren4:
                IntentUtil.gotoEngineerInfoActivity(this, masterList.get(3).getEngineerId());
                break;
            case R.id.lay_daren5:
                IntentUtil.gotoEngineerInfoActivity(this, masterList.get(4).getEngineerId());
                break;
            case R.id.btn_address:
                // The popup receives the province list that onCreate made sure was loaded.
                List<ProvinceBean> mProvinceDatas = AddressSelector.getInstace(this).mProvinceDatas;
                cityPopupWindown.startPopupWindown(mProvinceDatas);
                break;
            case R.id.btn_sort:
                sortPopupWindown.startPopupWindown();
                break;

            default:
                break;
        }
    }

    @Override
    public void sorting(int position, String str) {
        // The position is stored as orderSign whatever its value; position 0 shows a fixed default
        // label, positions 1 and 2 show the passed text, any other position leaves the label
        // unchanged.
        orderSign = position;
        switch (position) {
            case 0:
                textSort.setText("默认");
                break;
            case 1:
                textSort.setText(str);
                break;
            case 2:
                textSort.setText(str);
                break;
            default:
                break;
        }
        // Back to page 1 so the new order replaces the list rather than appending to it.
        pageNum = 1;
        getDarenIndex();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter, whose positions count the header row; the
        // null check skips positions that hold no bean.
        if (dataSize > 0) {
            EngineerBean engineerBean = (EngineerBean) parent.getAdapter().getItem(position);
            if (engineerBean != null) {
                IntentUtil.gotoEngineerInfoActivity(this, engineerBean.getEngineerId());
            }
        }

    }

    @Override
    public void selectedAddress(String pCode, String cCode, String aCode, int currentId, String address) {
        // The codes are stored before validation, so even after an early return the next request
        // sends them.
        this.pCode = pCode;
        this.cCode = cCode;
        this.aCode = aCode;
        // currentId 1 labels the filter as nationwide; 2 needs a province code and 3 a city code,
        // otherwise a toast is shown and no request is made.
        if (currentId == 1) {
            textAddress.setText("全国");
        } else if (currentId == 2) {
            if (TextUtils.isEmpty(this.pCode)) {
                showToast("您还没有选择任何省份", Toast.LENGTH_SHORT);
                return;
            }
        } else if (currentId == 3) {
            if (TextUtils.isEmpty(this.cCode)) {
                showToast("您还没有选择任何城市", Toast.LENGTH_SHORT);
                return;
            }
        }
        // A non-empty address overrides the label, including the nationwide one set above.
        if (!TextUtils.isEmpty(address)) {
            textAddress.setText(address);
        }
        pageNum = 1;
        getDarenIndex();
        showProgressDialog("正在加载中。。。");
    }

    @Override
    public void onResCallback(String tag, ResponseBase data) {
        // Result 0 is the failure branch; the spinner dialog is closed first.
        if (data.getResult() == 0) {
            dismissProgressDialog();
            if (tag.equals("masterInfo")) {
                // A failed later page is stepped back by one so pulling up retries the same page.
                // A pull-down always sets pageNum to 1 first, so it falls through to the next
                // check.
                if (pageNum != 1) {
                    pageNum--;
                    loadMoreDataFail(data);
                    showToast("加载更多失败", Toast.LENGTH_SHORT);
                    return;
                }
                // A failed pull-down restores the page count the list held before the refresh.
                if (isPullDownRefresh) {
                    pageNum = copyPageNum;
                    pullToRefreshFail(data);
                    showToast("下拉刷新失败", Toast.LENGTH_SHORT);
                    isPullDownRefresh = false;
                    return;
                }

                // Only a first load gets here; code -10001 shows the loading_fail_net message, any
                // other code loading_data_fail.
                if (data.getCode() == -10001) {
                    showHideLoadingView(R.string.loading_fail_net);
                } else {
                    showHideLoadingView(R.string.loading_data_fail);
                }
            }
            // The server message is shown for first-load failures and for other tags; the branches
            // above return before it.
            showToast(data.getMsg(), Toast.LENGTH_SHORT);
        } else {
            // Success branch: the header is refreshed and dataSize updated before setListViewData
            // compares the adapter count with it.
            if (tag.equals("masterInfo")) {
                dismissProgressDialog();
                GetMasterInfoResponse response = (GetMasterInfoResponse) data;
                masterList = response.getMasterList();
                List<EngineerBean> engineerList = response.getEngineerList();
                // 隐藏加载视图.
                showHideLoadingView(0);
                setHeaderData(response);
                dataSize = response.getDataSize();
                // On page 1 both branches stop the pull-down spinner and clear the flag, and the
                // list is replaced even when the page is empty.
                if (pageNum == 1) {
                    if (engineerList.size() > 0) {
                        if (isPullDownRefresh) {
                            mListView.onRefreshComplete();
                        }
                        isPullDownRefresh = false;
                    } else {
                        if (isPullDownRefresh) {
                            mListView.onRefreshComplete();
                            isPullDownRefresh = false;
                        }
                    }
                    setListViewData(engineerList);
                } else {
                    // An empty later page is treated like a failure: the page is rolled back and
                    // the load-more indicator is stopped.
                    if (engineerList.size() > 0) {
                        mListView.onRefreshComplete();
                        setListViewData(engineerList);
                    } else {
                        pageNum--;
                        loadMoreDataFail(data);
                        showToast("加载更多失败！", Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    @Override
    public void onResError(String tag, VolleyError error) {
        // The base class handles the error first; the rest only adjusts paging state for this
        // request.
        super.onResError(tag, error);
        if (tag.equals("masterInfo")) {
            // On a network error, a pull-down refresh goes back to the pages the list holds, as in
            // onResCallback; page 1 only stops the spinner. A later page is stepped back by one so
            // it is requested again.
            if (isPullDownRefresh) {
                pageNum = copyPageNum;
                isPullDownRefresh = false;
                mListView.onRefreshComplete();
            } else if (pageNum == 1) {
                mListView.onRefreshComplete();
            } else if (pageNum > 1) {
                pageNum--;// 如果加载失败 page--.
                mListView.onRefreshComplete();
            }
        }
    }

    /**
     * 下拉刷新 / 上拉加载更多
     */
    class ProjOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Only the start (pull-down) loading layout gets the current date and time as its
            // last-updated label.
            String label = DateUtils.formatDateTime(DarenKuActivity.this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
            // The flag and saved page are set before the request so either handler can restore
            // them.
            isPullDownRefresh = true;
            copyPageNum = pageNum;
            pageNum = 1;
            getDarenIndex();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Labels apply only to the end loading layout: empty while pulling and on release, a
            // loading text while refreshing.
            ILoadingLayout endLabels = refreshView.getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel("");
            endLabels.setRefreshingLabel("正在载入中...");
            endLabels.setReleaseLabel("");
            // The page is raised before the request; the handlers lower it again if the load fails
            // or comes back empty.
            pageNum += 1;
            getDarenIndex();
        }
    }

    /**
     * 加载数据
     */
    private void setListViewData(List<EngineerBean> resultList) {
        // 加载数据
        if (pageNum == 1) {
            // resetList on page 1, addMore for later pages, so a pull-down or a filter change
            // drops rows from earlier pages.
            adapter.resetList(resultList);
        } else {
            adapter.addMore(resultList);
        }
        adapter.notifyDataSetChanged();
        // Once the adapter holds dataSize items only pull-down stays enabled; e.g. 10 of 25 loaded
        // allows both directions, 25 of 25 only pull-down.
        if (adapter.getCount() >= dataSize) {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * 设置头部数据.
     */
    private void setHeaderData(GetMasterInfoResponse response) {
        // With no featured entries the whole recommended section is hidden and no slot is touched.
        if (masterList == null || masterList.size() == 0) {
            layRecommendView.setVisibility(View.GONE);
            return;
        }

        // The five slots are filled in list order before the section is made visible.
        setRecommendEngineer(masterList.get(0).getNickname(), masterList.get(0).getHeadImage(), nickName1, darenImg1,
                mlaydaren1);
        setRecommendEngineer(masterList.get(1).getNickname(), masterList.get(1).getHeadImage(), nickName2, darenImg2,
                mlaydaren2);
        setRecommendEngineer(masterList.get(2).getNickname(), masterList.get(2).getHeadImage(), nickName3, darenImg3,
                mlaydaren3);
        setRecommendEngineer(masterList.get(3).getNickname(), masterList.get(3).getHeadImage(), nickName4, darenImg4,
                mlaydaren4);
        setRecommendEngineer(masterList.get(4).getNickname(), masterList.get(4).getHeadImage(), nickName5, darenImg5,
                mlaydaren5);
        layRecommendView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置推荐达人数据
     */
    private void setRecommendEngineer(String name, String url, TextView textView, ImageView img, View view) {
        // Cleared first because the views are reused across refreshes, so a missing name does not
        // leave the previous text.
        textView.setText("");
        if (!TextUtils.isEmpty(name)) {
            textView.setText(name);
        }
        if (!TextUtils.isEmpty(url)) {
            EImageLoader.getImageLoader(this).displayImage(url, img);
        } else {
            // The default logo replaces any image left from an earlier response.
            img.setImageResource(R.drawable.client_default_logo);
        }
        // A slot is hidden only when both name and image URL are empty; either one alone keeps it
        // visible.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

}
