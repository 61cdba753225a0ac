/*
 * Binds hand-built FourOrderBean lists straight into each order adapter, with no server or
 * activity, and checks each status's label, which action layouts are visible or gone, and which
 * price is shown. Rows are bound one after another into the same recycled view. A layout shown for
 * one status must therefore be hidden again by the next. A second test pins how
 * DateTimeUtils.getCountdownTime formats milliseconds.
 */
package com.quatevia.client.orders;

import static com.quatevia.client.orders.Orders.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quatevia.client.R;
import com.quatevia.client.adapter.AcceptedAdapter;
import com.quatevia.client.adapter.BiddingAdaper;
import com.quatevia.client.adapter.DeliveryAdapter;
import com.quatevia.client.adapter.OthersAdapter;
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.FourOrderBean;
import com.quatevia.client.util.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What an order row shows for each status, and how countdowns read. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The view returned by the previous expect call, passed back as convertView for the next
	 * position.
	 */
	private View last;

	/**
	 * Builds one bean per status, all with the same fields except the status and the id "rule"
	 * plus status. The different price (800) and confirm price (750) show which one a row
	 * displays.
	 */
	private static List<FourOrderBean> orders(int... statuses) {
		List<FourOrderBean> list = new ArrayList<FourOrderBean>();
		for (int status : statuses) {
			FourOrderBean bean = new FourOrderBean();
			bean.setOrderId("rule" + status);
			bean.setStatus(status);
			bean.setPrice(800);
			bean.setConfirmPrice(750);
			bean.setBidNum(2);
			bean.setBidMaxNum(5);
			// 61000 ms reads 00:01:01, which is asserted for the awaiting-fee row.
			bean.setPayCountdown(61000);
			bean.setEngineerList(new ArrayList<EngineerBean>());
			list.add(bean);
		}
		return list;
	}

	/** Binds row pos into the view the previous row used, as a scrolling list recycles it. */
	private void expect(BaseAdapter adapter, int pos, int labelId, String label, int[] shown, int... hidden) {
		// Position 0 passes null so the adapter inflates a fresh row; later positions rebind the
		// previous view, so stale visibility from the earlier status would fail the assertions.
		last = adapter.getView(pos, pos == 0 ? null : last, new ListView(ctx));
		assertEquals(label, text(last, labelId));
		for (int id : shown) {
			// The label is used as the assertion message, so a failure names the status being
			// checked.
			assertEquals(label, View.VISIBLE, last.findViewById(id).getVisibility());
		}
		for (int id : hidden) {
			assertEquals(label, View.GONE, last.findViewById(id).getVisibility());
		}
	}

	private static int[] ids(int... ids) {
		return ids;
	}

	@Test
	public void eachStatusShowsItsLabelAndItsActions() {
		BiddingAdaper bidding = new BiddingAdaper(ctx, orders(0, 1, 12));
		expect(bidding, 0, R.id.state, "竞价中", ids(R.id.layout_bidding), R.id.lay_waiting_pay);
		assertEquals("￥800", text(last, R.id.price));
		assertEquals("竞价人数： 2/5", text(last, R.id.bid_count_people));
		expect(bidding, 1, R.id.state, "等待托管佣金", ids(R.id.lay_waiting_pay, R.id.pay_countdown), R.id.layout_bidding);
		// Once an engineer is chosen (status 1), the row shows the confirm price 750 instead of
		// the price 800.
		assertEquals("￥750", text(last, R.id.price));
		assertEquals("00:01:01", text(last, R.id.pay_countdown));
		// Status 12 keeps the waiting-pay layout but hides its countdown.
		expect(bidding, 2, R.id.state, "汇款待确认", ids(R.id.lay_waiting_pay), R.id.pay_countdown, R.id.layout_bidding);

		DeliveryAdapter delivery = new DeliveryAdapter(ctx, orders(2, 3), null);
		expect(delivery, 0, R.id.order_status, "待交付", ids(R.id.btn_refund2), R.id.lay_delivery);
		expect(delivery, 1, R.id.order_status, "待验收", ids(R.id.lay_delivery), R.id.btn_refund2);

		AcceptedAdapter accepted = new AcceptedAdapter(ctx, orders(4, 5), null);
		expect(accepted, 0, R.id.order_status, "待评价", ids(R.id.layout_comment));
		expect(accepted, 1, R.id.order_status, "已评价", ids(), R.id.layout_comment);

		// Statuses 6 and 7 share the cancelled label, and only 9 shows the cancel-refund layout.
		OthersAdapter others = new OthersAdapter(ctx, orders(6, 9, 7, 8, 10, 11));
		expect(others, 0, R.id.other_state, "项目取消", ids(), R.id.confirm_price, R.id.layout_cancel_refund);
		expect(others, 1, R.id.other_state, "退款申请中", ids(R.id.confirm_price, R.id.layout_cancel_refund));
		// The others page's confirm_price view shows the price 800, not the confirm price 750.
		assertEquals("￥800", text(last, R.id.confirm_price));
		expect(others, 2, R.id.other_state, "项目取消", ids(), R.id.confirm_price, R.id.layout_cancel_refund);
		expect(others, 3, R.id.other_state, "托管佣金超时", ids(R.id.confirm_price), R.id.layout_cancel_refund);
		expect(others, 4, R.id.other_state, "已完成退款", ids(R.id.confirm_price), R.id.layout_cancel_refund);
		expect(others, 5, R.id.other_state, "退款已确认", ids(R.id.confirm_price), R.id.layout_cancel_refund);
	}

	@Test
	public void countdownsReadAsDaysAndHoursMinutesSeconds() {
		assertEquals("00:00:00", DateTimeUtils.getCountdownTime(0));
		// Negative values clamp to zero instead of printing a minus sign.
		assertEquals("00:00:00", DateTimeUtils.getCountdownTime(-1500));
		// 59999 ms is truncated to 59 s, not rounded up to a minute.
		assertEquals("00:00:59", DateTimeUtils.getCountdownTime(59999));
		// 86399000 ms, one second short of a day, is the largest value without a day prefix.
		assertEquals("23:59:59", DateTimeUtils.getCountdownTime(86399000));
		// 90061000 ms is 86400000 (one day) plus 3661000 (1 h, 1 min, 1 s), so the day count comes
		// first and then the zero-padded time.
		assertEquals("1天01:01:01", DateTimeUtils.getCountdownTime(90061000));
	}
}
