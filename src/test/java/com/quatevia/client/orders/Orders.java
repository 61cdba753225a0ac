package com.quatevia.client.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.bean.FourOrderBean;
import com.quatevia.client.parser.FastSubmitOrderParser;
import com.quatevia.client.parser.FourOrderListParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetFastSubmitOrderRes;
import com.quatevia.client.response.GetFourOrderListRes;
import com.quatevia.client.util.PackageUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The test's own orders, moved through the stand-in server's states, and the order pages' lists.
 */
final class Orders {
	private Orders() {
	}

	/** A new order in bidding (status 0) with engineer 105 as its one bidder. */
	static String bidding(Context context) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("offerId", "1051");
		return ((GetFastSubmitOrderRes) StubServer.send(context, map, "fastSubmitOrder", true,
				new FastSubmitOrderParser(context))).getOrderId();
	}

	/** Engineer 105 chosen: awaiting the trustee fee (status 1). */
	static String awaitingFee(Context context) throws Exception {
		String orderId = bidding(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId", orderId);
		map.put("engineerId", "105");
		StubServer.send(context, map, "chooseEngineer", true, new ParserBase(context));
		return orderId;
	}

	/** Paid (status 2). */
	static String paid(Context context) throws Exception {
		String orderId = awaitingFee(context);
		alipayNotify(orderId);
		return orderId;
	}

	/** What Alipay's server tells the app's server once the fee is paid. */
	static void alipayNotify(String orderId) throws Exception {
		post(PackageUtil.ALIPAY_NOTIFY_URL, "out_trade_no=" + orderId + "&trade_status=TRADE_SUCCESS");
	}

	/** Delivered by the engineer, awaiting acceptance (status 3). */
	static String delivered(Context context) throws Exception {
		String orderId = paid(context);
		post(PackageUtil.ALIPAY_NOTIFY_URL.replace("alipay_notify_user.jsp", "engineer_deliver"), "orderId=" + orderId);
		return orderId;
	}

	static GetFourOrderListRes list(Context context, int type) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type + "");
		map.put("pageSize", "100");
		map.put("pageNum", "1");
		return (GetFourOrderListRes) StubServer.send(context, map, "getOrderList", true, new FourOrderListParser(context));
	}

	private static void post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		if (conn.getResponseCode() != 200) {
			throw new IllegalStateException(url + " " + conn.getResponseCode());
		}
		conn.getInputStream().close();
	}

	/** The pull-to-refresh list of the order page whose adapter is of adapterType (the page must be attached). */
	static PullToRefreshListView page(Activity activity, Class<?> adapterType) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.order_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			PullToRefreshListView ptr = (PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.pullToRefreshListView);
			Adapter adapter = ptr.getRefreshableView().getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapterType.isInstance(adapter)) {
				return ptr;
			}
		}
		throw new AssertionError("no page with " + adapterType.getSimpleName());
	}

	/** Taps tab index of the order screen and lets the pager settle. */
	static void selectTab(Activity activity, int index) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_indicator)).getChildAt(0);
		tabs.getChildAt(index).performClick();
		idle(1000);
	}

	/** Rows the page's adapter holds. */
	static int count(PullToRefreshListView ptr) {
		return ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The shown row of orderId, scrolled into view; null while the list does not hold it. */
	static View row(PullToRefreshListView ptr, String orderId) {
		ListView list = ptr.getRefreshableView();
		for (int pos = 0; pos < list.getCount(); pos++) {
			Object item = list.getItemAtPosition(pos);
			if (item instanceof FourOrderBean && ((FourOrderBean) item).getOrderId().equals(orderId)) {
				list.setSelection(pos);
				idle(100);
				return list.getChildAt(pos - list.getFirstVisiblePosition());
			}
		}
		return null;
	}

	static FourOrderBean bean(PullToRefreshListView ptr, String orderId) {
		View row = row(ptr, orderId);
		ListView list = ptr.getRefreshableView();
		return row == null ? null : (FourOrderBean) list.getItemAtPosition(list.getPositionForView(row));
	}

	/** A finger drag over the list: dy > 0 pulls down, dy < 0 pulls up. */
	static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 30; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 30, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
