/*
 * Shows a pull-to-refresh list with three tabs (notices, messages, private letters) and fetches
 * ten items per page from the server. Tab taps, pull-up, notification intents and the PUSH_MSG
 * broadcast all reset or advance pageNum and then call getMessageList. The reply comes back
 * through onResCallback, which routes it to setReqSuccess or setReqFailure, and those fill the
 * list through setListviewData and update the new-item badges. mCurType, pageNum and dataSize are
 * shared state: a request reads mCurType and pageNum when it is sent, but the response is applied
 * to whichever tab mCurType names when it arrives. Private letters can also be answered or deleted
 * through dialogs, and a deletion updates the list locally.
 */
package com.quatevia.client.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.adapter.MessageAdapter;
import com.quatevia.client.adapter.PrivateLetterAdapter;
import com.quatevia.client.bean.MessageBean;
import com.quatevia.client.bean.PrivateLetterBean;
import com.quatevia.client.listener.ResCallbackListener;
import com.quatevia.client.listener.ResErrorListener;
import com.quatevia.client.parser.GetMessagesParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetMessagesResponse;
import com.quatevia.client.response.ResponseBase;
import com.quatevia.client.util.CommonUtil;
import com.quatevia.client.util.IntentUtil;
import com.quatevia.client.util.LogUtil;
import com.quatevia.client.util.RequestParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own tab click listener, letter-row callback target, network result listener and list
 * item listener, so every request and click comes back to this instance.
 */
public class PersonalMsgActivity extends BaseActivity implements View.OnClickListener, PrivateLetterAdapter.OnPriMsgListener, ResCallbackListener, AdapterView.OnItemClickListener {
    private static final String TAG = "PersonalMsgActivity";
    /**
     * Public and static so it can be read without an instance; onResume sets it to true and
     * onPause sets it to false.
     */
    public static boolean isForeground = false;
    private TextView btnotice;
    private TextView btmsg;
    private TextView btPrivateMsg;
    private ImageView mImgNewNotice;
    private ImageView mImgNewMsg;
    private ImageView mImgNewPrivateMsg;
    private PullToRefreshListView mListView;
    private MessageAdapter mMsgAdapter;
    private MessageAdapter mNoticeAdapter;
    private PrivateLetterAdapter mPrivateAdapter;
    private TextView mEmptyView;
    private View mbottomLine0;
    private View mbottomLine1;
    private View mbottomLine2;
    /**
     * Total item count the server reports for the current tab. setListviewData compares the
     * adapter count against it to decide whether pull-up loading stays enabled.
     */
    private int dataSize = 0;
    /**
     * 1-based page index sent with each request. Pull-up increments it before fetching, and a
     * failed or empty later page decrements it again.
     */
    private int pageNum = 1;
    private int mCurType = 2;// 0表示消息，1表示私信，2表示通知
    /**
     * Set by onDelete before the confirm dialog opens, then removed from the list by
     * delPrivateLetterSuccess once the server confirms the deletion.
     */
    private PrivateLetterBean mCurDelLetter;
    private NoticeReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and adapters must exist before the receiver or the first response can touch them.
        initView();
        registerReceiver();
        getMessageList();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    private void registerReceiver(){
        mReceiver = new NoticeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quatevia.client.action.PUSH_MSG");
        registerReceiver(mReceiver, filter);
    }

    private void initView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.message_layout, null);
        setActivityContent(contentView);
        // The first argument is 0 here, as it is in ReviewWorkActivity; the same call is used in
        // both screens.
        showHideLoadingView(0);
        btnotice = (TextView) findViewById(R.id.txt_notice);
        btmsg = (TextView) findViewById(R.id.txt_msg);
        btPrivateMsg = (TextView) findViewById(R.id.txt_Private_Letter);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mListView = (PullToRefreshListView) findViewById(R.id.msg_listview);
        mImgNewNotice = (ImageView) findViewById(R.id.img_new_notice);
        mImgNewMsg = (ImageView) findViewById(R.id.img_new_msg);
        mImgNewPrivateMsg = (ImageView) findViewById(R.id.img_new_Privatemsg);
        mbottomLine0 = findViewById(R.id.bottom_line0);
        mbottomLine1 = findViewById(R.id.bottom_line1);
        mbottomLine2 = findViewById(R.id.bottom_line2);

        mTxtTitle.setText("消息");
        mBackView.setVisibility(View.VISIBLE);

        // Each tab keeps its own adapter and list, so switching tabs swaps adapters in
        // setListviewData and does not mix rows.
        mMsgAdapter = new MessageAdapter(this, new ArrayList<MessageBean>());
        mNoticeAdapter = new MessageAdapter(this, new ArrayList<MessageBean>());
        // Link opening is turned on only for the notice adapter.
        mNoticeAdapter.setLinksOpen(true);
        mPrivateAdapter = new PrivateLetterAdapter(this, new ArrayList<PrivateLetterBean>(), this);

        btmsg.setOnClickListener(this);
        btnotice.setOnClickListener(this);
        btPrivateMsg.setOnClickListener(this);
        
        // The notices tab starts selected to match the initial mCurType of 2, and the first
        // getMessageList in onCreate loads notices.
        btnotice.setSelected(true);
        mbottomLine0.setVisibility(View.VISIBLE);
        btmsg.setSelected(false);
        btPrivateMsg.setSelected(false);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances to the next page before the request. If that page fails or comes back
                // empty, setReqFailure or setReqSuccess steps pageNum back so the next pull asks
                // for the same page again.
                pageNum++;
                getMessageList();
            }
        });
        mListView.setOnItemClickListener(this);
    }

    /**
     * Sends the current tab type, a fixed page size of 10 and pageNum under the key
     * getMessageList. Both success and failure arrive in onResCallback with that same key.
     */
    private void getMessageList() {
        ParserBase parser = new GetMessagesParser(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", mCurType + "");
        map.put("pageSize", "10");
        map.put("pageNum", pageNum + "");
        RequestParamsUtils.setRequestParams(this, map, "getMessageList", true, parser, this,
                new ResErrorListener(this, "getMessageList", this));
    }

    /**
     * On page 1 it replaces the adapter's rows and attaches that adapter to the list, which
     * replaces the previous tab's adapter. On later pages it appends rows and notifies the
     * adapter. Pull-up stays enabled only while the loaded count is below dataSize. For example,
     * with dataSize 23: after page 1 the count is 10, so PULL_FROM_END is set; after page 3 the
     * count is 23, so the list becomes DISABLED.
     */
    private void setListviewData(GetMessagesResponse response) {
        switch (mCurType) {
        case 0:
            if (pageNum == 1) {
                mMsgAdapter.resetList(response.getMessageList());
                mListView.setAdapter(mMsgAdapter);
            } else {
                mMsgAdapter.addMore(response.getMessageList());
                mMsgAdapter.notifyDataSetChanged();
            }
            if (mMsgAdapter.getCount() >= dataSize) {
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            break;
        case 1:
            if (pageNum == 1) {
                mPrivateAdapter.resetList(response.getPrivateLetterList());
                mListView.setAdapter(mPrivateAdapter);
            } else {
                mPrivateAdapter.addMore(response.getPrivateLetterList());
                mPrivateAdapter.notifyDataSetChanged();
            }
            LogUtil.e(TAG, "---mPrivateAdapter.getCount() = " + mPrivateAdapter.getCount() + " dataSize = " + dataSize);
            if (mPrivateAdapter.getCount() >= dataSize) {
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            break;
        case 2:
            if (pageNum == 1) {
                mNoticeAdapter.resetList(response.getNoticeList());
                mListView.setAdapter(mNoticeAdapter);
            } else {
                mNoticeAdapter.addMore(response.getNoticeList());
                mNoticeAdapter.notifyDataSetChanged();
            }
            if (mNoticeAdapter.getCount() >= dataSize) {
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            break;
        }
    }

    /**
     * A failed first page shows an error text in the empty view. A failed later page undoes the
     * pull-up increment and ends the refresh animation so the user can pull again.
     */
    private void setReqFailure(ResponseBase response) {
        if (pageNum == 1) {
            // Response code -10001 selects the loading_fail_net string, and every other failure
            // code shows loading_data_fail.
            if (response.getCode() == -10001) {
                mEmptyView.setText(R.string.loading_fail_net);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setText(R.string.loading_data_fail);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            pageNum--;
            mListView.onRefreshComplete();
        }
    }

    /**
     * Only the private letter and message badges follow the server flags, and a flag value of 1
     * shows a badge. The notice badge is driven by onNewIntent and by tab taps instead.
     */
    private void setNewMsgFlag(GetMessagesResponse response) {
        if (response.getIsNewLetter() == 1) { // 有新私信
            mImgNewPrivateMsg.setVisibility(View.VISIBLE);
        } else {
            mImgNewPrivateMsg.setVisibility(View.GONE);
        }
        if (response.getIsNewMsg() == 1) { // 有新消息
            mImgNewMsg.setVisibility(View.VISIBLE);
        } else {
            mImgNewMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Badges and dataSize are updated before the list, because setListviewData reads dataSize for
     * its pull-up check.
     */
    private void setReqSuccess(GetMessagesResponse response) {
        setNewMsgFlag(response);
        int listSize = 0;
        dataSize = response.getDataSize();
        // Only the list that matches the current tab is counted, so the other lists in the
        // response do not affect the empty or loaded decision.
        switch (mCurType) {
        case 0:
            listSize = response.getMessageList().size();
            break;
        case 1:
            listSize = response.getPrivateLetterList().size();
            break;
        case 2:
            listSize = response.getNoticeList().size();
            break;
        }
        if (pageNum == 1) {// 加载第一页数据
            if (listSize > 0) {// 列表数据大于0
                mEmptyView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                setListviewData(response);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setText(R.string.loading_no_data);
                mListView.setVisibility(View.GONE);
            }
        } else {// 加载更多数据
            // The refresh animation is ended on both branches, whether the page has rows or not.
            mListView.onRefreshComplete();
            if (listSize > 0) {// 列表数据大于0
                setListviewData(response);
            } else {
                // An empty later page counts as a failed load, and pageNum returns to the last
                // page that did load.
                pageNum--;
                showToast("加载更多失败！", 0);
            }
        }
    }

    /**
     * Each tab updates its selection state and underline every time it is tapped. If it is already
     * the current tab, the method returns early, so no reload happens. Otherwise it sets mCurType,
     * hides that tab's badge, resets to page 1 and fetches.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        case R.id.txt_notice:
            btnotice.setSelected(true);
            btmsg.setSelected(false);
            btPrivateMsg.setSelected(false);
            mbottomLine0.setVisibility(View.VISIBLE);
            mbottomLine1.setVisibility(View.GONE);
            mbottomLine2.setVisibility(View.GONE);
            if(mCurType != 2){
            	mCurType = 2;
            	mImgNewNotice.setVisibility(View.GONE);
            }else{
            	return;
            }
            break;
        case R.id.txt_msg:
            btmsg.setSelected(true);
            btnotice.setSelected(false);
            btPrivateMsg.setSelected(false);
            mbottomLine1.setVisibility(View.VISIBLE);
            mbottomLine0.setVisibility(View.GONE);
            mbottomLine2.setVisibility(View.GONE);
            if(mCurType != 0){
            	mCurType = 0;
            	mImgNewMsg.setVisibility(View.GONE);
            }else{
            	return;
            }
            break;
        case R.id.txt_Private_Letter:
            btmsg.setSelected(false);
            btnotice.setSelected(false);
            btPrivateMsg.setSelected(true);
            mbottomLine1.setVisibility(View.GONE);
            mbottomLine0.setVisibility(View.GONE);
            mbottomLine2.setVisibility(View.VISIBLE);
            if(mCurType != 1){
            	mCurType = 1;
            	mImgNewPrivateMsg.setVisibility(View.GONE);
            }else{
            	return;
            }
            break;
        }
        
        // Reached only after a real tab change. Until the response arrives, the list still shows
        // the previous tab's adapter.
        pageNum = 1;
        getMessageList();
    }
    
    /**
     * The content view is set a second time with the window attributes, so the width is 80% of the
     * first entry from getScreenWH. For example, 1080 × 0.8 gives 864.
     */
    private void showReplyDialog(final PrivateLetterBean bean){
        Dialog dlg = new Dialog(this, R.style.client_NoFullScreenDialog);
        View dlgView = initReplyDialog(dlg, bean);
        dlg.setContentView(dlgView);
        int[] wh = CommonUtil.getScreenWH(this);
        WindowManager.LayoutParams p = dlg.getWindow().getAttributes();
        p.width = (int) (wh[0] * 0.8);
        dlg.setContentView(dlgView, p);
        dlg.show();
    }
    
    private View initReplyDialog(final Dialog dialog, final PrivateLetterBean bean) {
        View dlgView = LayoutInflater.from(this).inflate(R.layout.reply_private_msg, null);
        TextView nick = (TextView) dlgView.findViewById(R.id.user_nick);
        nick.setText("To:" + bean.getNickname());
        final EditText msg = (EditText) dlgView.findViewById(R.id.edt_pri_msg);
        View submit = dlgView.findViewById(R.id.btn_sub_msg);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed first, so whitespace-only input counts as empty; in that case a
                // toast appears and the dialog stays open.
                String content = msg.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    showToast("内容不能为空！", 0);
                }else{
                    // The dialog closes before the request, and the progress dialog from
                    // replyMessage takes its place.
                    dialog.cancel();
                    replyMessage(bean, content);
                }
            }
        });
        return dlgView;
    }
    
    /**
     * Uses the same 80%-width sizing as showReplyDialog, with the quit_bid_dialog layout as the
     * confirmation view.
     */
    private void showDelMsgDialog(PrivateLetterBean bean) {
        Dialog dlg = new Dialog(this, R.style.client_NoFullScreenDialog);
        View dlgView = initDeleteDialog(dlg, bean);
        dlg.setContentView(dlgView);
        int[] wh = CommonUtil.getScreenWH(this);
        WindowManager.LayoutParams p = dlg.getWindow().getAttributes();
        p.width = (int) (wh[0] * 0.8);
        dlg.setContentView(dlgView, p);
        dlg.show();
    }
    
    private View initDeleteDialog(final Dialog dialog, final PrivateLetterBean bean) {
        View dlgView = LayoutInflater.from(this).inflate(R.layout.quit_bid_dialog, null);
        View okView = dlgView.findViewById(R.id.quit_ok);
        View cancelView = dlgView.findViewById(R.id.quit_cancel);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                deleteMessage(bean);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        return dlgView;
    }
    
    /**
     * Sends only the letter id. The list changes only when the success callback runs
     * delPrivateLetterSuccess, so a failed deletion leaves the row in place.
     */
    private void deleteMessage(PrivateLetterBean bean) {
        showProgressDialog("正在删除···");
        ParserBase parser = new ParserBase(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", bean.getId());
        RequestParamsUtils.setRequestParams(this, map, "deletePrivateLetter", true, parser, this,
                new ResErrorListener(this, "deletePrivateLetter", this));
    }
    
    private void replyMessage(PrivateLetterBean bean, String content) {
        showProgressDialog("正在处理···");
        ParserBase parser = new ParserBase(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", bean.getId());
        map.put("content", content);
        RequestParamsUtils.setRequestParams(this, map, "replyPrivateLetter", true, parser, this,
                new ResErrorListener(this, "replyPrivateLetter", this));
    }

    /**
     * Removes the stored mCurDelLetter from the adapter's data list, then decrements dataSize so
     * the loaded-count comparison against dataSize stays consistent after the removal.
     */
    private void delPrivateLetterSuccess(){
        List<PrivateLetterBean> list = mPrivateAdapter.getDataList();
        list.remove(mCurDelLetter);
        dataSize--;
        mPrivateAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onReply(PrivateLetterBean letterBean) {
        showReplyDialog(letterBean);

    }

    @Override
    public void onDelete(PrivateLetterBean letterBean) {
        mCurDelLetter = letterBean;
        showDelMsgDialog(letterBean);
    }

    @Override
    public void onResCallback(String key, ResponseBase response) {
        // A result of 0 takes the failure path. Every key ends with a toast of the server message,
        // and only getMessageList also updates the empty view or the paging state.
        if (response.getResult() == 0) {
            if (key.equals("getMessageList")) {
                setReqFailure(response);
            } else if(key.equals("deletePrivateLetter")){
                dismissProgressDialog();
            } else if(key.equals("replyPrivateLetter")){
                dismissProgressDialog();
            }
            showToast(response.getMsg(), 0);
        } else {
            if (key.equals("getMessageList")) {
                // The cast depends on getMessageList having been sent with a GetMessagesParser,
                // which should produce a GetMessagesResponse.
                GetMessagesResponse res = (GetMessagesResponse) response;
                setReqSuccess(res);
            } else if (key.equals("deletePrivateLetter")) {
                dismissProgressDialog();
                showToast("删除私信成功！", 0);
                delPrivateLetterSuccess();
            } else if (key.equals("replyPrivateLetter")) {
                dismissProgressDialog();
                showToast("回复私信成功！", 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so that isForeground is true only while this screen is resumed.
        isForeground = true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered once in onCreate, so it is unregistered here to match.
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaults to 0 when the intent carries no notification id extra.
        int notificationId = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
        // Only notification id 12001 reloads the first page of the current tab and clears the
        // notice badge. Any other id just shows the notice badge.
        if(notificationId == 12001){
            pageNum = 1;
            getMessageList();
            mImgNewNotice.setVisibility(View.GONE);
        }else{
            mImgNewNotice.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Refreshes immediately when the private letter tab is showing. Otherwise it only shows that
     * tab's badge, which onClick clears when the tab is opened.
     */
    private void processNewPrivateMsg(Bundle bundle) {
        if (mCurType == 1) {
            pageNum = 1;
            getMessageList();
            mImgNewPrivateMsg.setVisibility(View.GONE);
        } else {
            mImgNewPrivateMsg.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Inner class, so onReceive can reach the activity's state directly. It only reacts while
     * registered, between onCreate and onDestroy.
     */
    private class NoticeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.quatevia.client.action.PUSH_MSG")){
                Bundle bundle = intent.getExtras();
                processNewPrivateMsg(bundle);
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item is read through the adapter currently attached to the list, which can still
        // belong to the previous tab.
        Object item = adapterView.getAdapter().getItem(position);
        // Until the notice list loads, the list still holds the previous tab's rows.
        if(mCurType == 2 && item instanceof MessageBean){
            MessageBean bean = (MessageBean) item;
            // Only notice rows of type 1 open a browser screen, using the row's URL and title.
            // Other rows do nothing on tap.
            if(bean.getType() == 1){
                IntentUtil.gotoWebBrowserActivity(this, bean.getNoticeUrl(), bean.getTitle());
            }
        }
    }
}
