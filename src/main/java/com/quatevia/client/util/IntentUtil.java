/*
 * Central place for opening the app's screens: each method builds an explicit Intent for one
 * activity class, attaches the extras that screen reads by string key, and starts it. The key
 * strings here must match the ones the receiving activities read, since nothing else ties them
 * together. Methods taking an Activity use startActivityForResult with a fixed or given request
 * code, so the answer returns to that activity's onActivityResult under the same code. Methods
 * taking a Context add no FLAG_ACTIVITY_NEW_TASK, so they need an activity context to start from.
 */
package com.quatevia.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.quatevia.client.activity.AttentionActivity;
import com.quatevia.client.activity.ClientProtocolActivity;
import com.quatevia.client.activity.CommentListActivity;
import com.quatevia.client.activity.CommitNeedActivity;
import com.quatevia.client.activity.DetailedDescriptionActivity;
import com.quatevia.client.activity.EngineerInfoActivity;
import com.quatevia.client.activity.ExpendHistoryActivity;
import com.quatevia.client.activity.FindPwdActivity;
import com.quatevia.client.activity.FullscreenImageActivity;
import com.quatevia.client.activity.HelperActivity;
import com.quatevia.client.activity.LoginActivity;
import com.quatevia.client.activity.PayTrusteeFeeActivity;
import com.quatevia.client.activity.PersonalMsgActivity;
import com.quatevia.client.activity.PlaceOrderActivity;
import com.quatevia.client.activity.RegisterActivity;
import com.quatevia.client.activity.ReviewWorkActivity;
import com.quatevia.client.activity.SearchResultActivity;
import com.quatevia.client.activity.SelectAddressActivity;
import com.quatevia.client.activity.ShareActivity;
import com.quatevia.client.activity.WebBrowserActivity;
import com.quatevia.client.activity.WorksDetailActivity;
import com.quatevia.client.bean.NeedBean;
import com.quatevia.client.setting.AboutActivity;
import com.quatevia.client.setting.ChangePwdActivity;
import com.quatevia.client.setting.FeedbackActivity;
import com.quatevia.client.setting.SettingActivity;
import com.quatevia.client.setting.SettingHeadPicActivity;

import java.util.ArrayList;
import java.util.List;

public class IntentUtil {

	public static void gotoPlaceOrderActivity(Context context) {
		Intent intent = new Intent(context, PlaceOrderActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The list is cast to ArrayList, so passing any other List implementation throws
	 * ClassCastException. position travels alongside as an int extra.
	 */
	public static void gotoImageBrowserActivity(Context context, int position, List<String> picsUrl) {
		Intent intent = new Intent(context, FullscreenImageActivity.class);
		intent.putExtra("position", position);
		intent.putStringArrayListExtra("picsUrl", (ArrayList<String>) picsUrl);
		context.startActivity(intent);
	}

	/**
	 * The result comes back under request code 10010, so the caller's onActivityResult must check
	 * that value.
	 */
	public static void gotoSettingCitiesActivity(Activity context) {
		Intent intent = new Intent(context, SelectAddressActivity.class);
		context.startActivityForResult(intent, 10010);
	}

	/**
	 * hotSpotId may be null, in which case the receiving screen reads null for that key.
	 */
	public static void gotoCommitNeedActivity(Context context, String hotSpotId) {
		Intent intent = new Intent(context, CommitNeedActivity.class);
		intent.putExtra("hotSpotId", hotSpotId);
		context.startActivity(intent);
	}

	/**
	 * putExtra accepts a NeedBean only because it is Serializable or Parcelable; the result
	 * returns under code 10011.
	 */
	public static void gotoDetailedDescriptionActivity(Activity context, NeedBean needBean) {
		Intent intent = new Intent(context, DetailedDescriptionActivity.class);
		intent.putExtra("needBean", needBean);
		context.startActivityForResult(intent, 10011);
	}

	/**
	 * Opens SettingHeadPicActivity with the image path. The request code is the caller's own, so
	 * different callers can tell their results apart.
	 */
	public static void gotoSelectImageActivity(Activity context, String imgPath, int requestCode) {
		Intent intent = new Intent(context, SettingHeadPicActivity.class);
		intent.putExtra("imgPath", imgPath);
		context.startActivityForResult(intent, requestCode);
	}

	public static void gotoMessageActivity(Context context) {
		Intent intent = new Intent(context, PersonalMsgActivity.class);
		context.startActivity(intent);
	}

	public static void gotoExpendHistoryActivity(Context context) {
		Intent intent = new Intent(context, ExpendHistoryActivity.class);
		context.startActivity(intent);
	}

	public static void gotoSettingActivity(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	public static void gotoFeedbackActivity(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);
	}

	public static void gotoAboutActivity(Context context) {
		Intent intent = new Intent(context, AboutActivity.class);
		context.startActivity(intent);
	}

	public static void gotoChangePassword(Context context) {
		Intent intent = new Intent(context, ChangePwdActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The image address is stored under the key shareUrl and the link to open under openShareUrl.
	 * The receiver reads these keys, so the pairing must stay as it is.
	 */
	public static void gotoShareActivity(Context context, String imgUrl, String shareTitle, String shareContent,
			String shareUrl) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("shareUrl", imgUrl);
		intent.putExtra("openShareUrl", shareUrl);
		intent.putExtra("shareTitle", shareTitle);
		intent.putExtra("shareContent", shareContent);
		context.startActivity(intent);
	}

	/**
	 * The order id is the only extra the chat screen receives here.
	 */
	public static void gotoBiddingChatActivity(Context context, String orderId) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}

	public static void gotoRegisterActivity(Context context) {
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);
	}

	public static void gotoEngineerInfoActivity(Context context, String engineerId) {
		Intent intent = new Intent(context, EngineerInfoActivity.class);
		intent.putExtra("engineerId", engineerId);
		context.startActivity(intent);
	}

	public static void gotoFindPwdActivity(Context context) {
		Intent intent = new Intent(context, FindPwdActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The keys web_url and web_title are snake_case, unlike the camelCase keys elsewhere, and both
	 * must match the browser screen.
	 */
	public static void gotoWebBrowserActivity(Context context, String web_url, String web_title) {
		Intent intent = new Intent(context, WebBrowserActivity.class);
		intent.putExtra("web_url", web_url);
		intent.putExtra("web_title", web_title);
		context.startActivity(intent);
	}

	/**
	 * setFlags replaces any flags with CLEAR_TOP alone. If a login screen is already in the task,
	 * the activities above it are finished, so back navigation cannot return to them.
	 */
	public static void gotoLoginActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void gotoPayTrusteeFeeActivity(Context context, String orderId) {
		Intent intent = new Intent(context, PayTrusteeFeeActivity.class);
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}

	public static void gotoHelperActivity(Context context) {
		Intent intent = new Intent(context, HelperActivity.class);
		context.startActivity(intent);
	}

	public static void gotoWorksDetailActivity(Context context, String worksId) {
		Intent intent = new Intent(context, WorksDetailActivity.class);
		intent.putExtra("worksId", worksId);
		context.startActivity(intent);
	}

	/**
	 * search_type goes in as an int, so the receiver must read it with getIntExtra.
	 */
	public static void gotoSearchResultActivity(Context context, int search_type) {
		Intent intent = new Intent(context, SearchResultActivity.class);
		intent.putExtra("search_type", search_type);
		context.startActivity(intent);
	}

	public static void gotoAttentionActivity(Context context) {
		Intent intent = new Intent(context, AttentionActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Both work screens take worksId, but their results arrive under different codes: 10016 for
	 * the comment list and 10014 for review.
	 */
	public static void gotoCommentListActivity(Activity context, String worksId) {
		Intent intent = new Intent(context, CommentListActivity.class);
		intent.putExtra("worksId", worksId);
		context.startActivityForResult(intent, 10016);
	}

	public static void gotoReviewWorkActivity(Activity context, String worksId) {
		Intent intent = new Intent(context, ReviewWorkActivity.class);
		intent.putExtra("worksId", worksId);
		context.startActivityForResult(intent, 10014);
	}

	public static void gotoProtocolActivity(Context context) {
		Intent intent = new Intent(context, ClientProtocolActivity.class);
		context.startActivity(intent);
	}
}
