/*
 * Drives MineOrderActivity under Robolectric against StubServer after a login, using the Orders
 * helper to create orders in given states and then checking what the bidding, delivery, accepted
 * and others pages show. Each test opens the screen with a plain intent and finds a page's
 * PullToRefreshListView by its adapter type. Because loading is asynchronous, each test then waits
 * with idleUntil until the rows it needs appear. Later steps act on rows through clicks, drags,
 * broadcasts and dialogs. They check the row text and, in some tests, the server's own order list
 * read through Orders.list.
 */
package com.quatevia.client.orders;

import static com.quatevia.client.orders.Orders.count;
import static com.quatevia.client.orders.Orders.row;
import static com.quatevia.client.orders.Orders.text;
import static com.quatevia.client.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.MineOrderActivity;
import com.quatevia.client.adapter.AcceptedAdapter;
import com.quatevia.client.adapter.BiddingAdaper;
import com.quatevia.client.adapter.DeliveryAdapter;
import com.quatevia.client.adapter.OthersAdapter;
import com.quatevia.client.bean.FourOrderBean;
import com.quatevia.client.parser.FastSubmitOrderParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetFastSubmitOrderRes;
import com.quatevia.client.util.DateTimeUtils;
import com.quatevia.client.util.PackageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** My orders, opened from the Mine tab's order entry (a plain intent), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MineOrderTest {
	/**
	 * Application context, used both for StubServer requests and for building intents.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void login() throws Exception {
		// Every request below needs a session, so a failed login stops the test here instead of
		// surfacing later as an empty list.
		assertNotNull(StubServer.login(ctx));
	}

	private MineOrderActivity open() {
		// setup() runs the full launch lifecycle, so the view pager and the first page's list are
		// attached when the helpers look for them.
		return Robolectric.buildActivity(MineOrderActivity.class, new Intent(ctx, MineOrderActivity.class)).setup().get();
	}

	@Test
	public void eachPageLoadsWhenFirstShownAndCountdownsTick() throws Exception {
		// Both orders are created before the screen opens, so the first load of each page already
		// contains them.
		String bidding = Orders.bidding(ctx), paid = Orders.paid(ctx);
		MineOrderActivity act = open();
		PullToRefreshListView biddingList = Orders.page(act, BiddingAdaper.class);
		// The bidding page loads as soon as the screen opens, without any tab tap.
		assertTrue(idleUntil(() -> row(biddingList, bidding) != null));
		assertEquals("竞标中", text(act.getWindow().getDecorView(), R.id.txt_title));
		View row = row(biddingList, bidding);
		assertEquals("竞价中", text(row, R.id.state));

		// The bean is the adapter's own object, so the per-second tick is seen on it directly.
		FourOrderBean bean = Orders.bean(biddingList, bidding);
		long left = bean.getCountdown();
		Orders.idle(1000);
		// One second of main-looper time takes exactly 1000 ms off the bean's countdown, so the
		// tick decrements the data and not only the label.
		assertEquals(left - 1000, bean.getCountdown());
		assertEquals("竞价倒计时： " + DateTimeUtils.getCountdownTime(left - 1000), text(row, R.id.bid_countdown));
		// After the screen was off the list is read again, with the server's countdowns.
		Orders.idle(30000);
		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(idleUntil(() -> Orders.bean(biddingList, bidding).getCountdown() > left - 10000));

		PullToRefreshListView delivery = Orders.page(act, DeliveryAdapter.class);
		// The delivery page holds no rows before its tab is first shown, even though the paid
		// order already exists.
		assertEquals(0, count(delivery));
		Orders.selectTab(act, 1);
		assertEquals("交付中", text(act.getWindow().getDecorView(), R.id.txt_title));
		// Selecting tab 1 is what triggers the delivery page's first load.
		assertTrue(idleUntil(() -> row(delivery, paid) != null));
	}

	@Test
	public void pullDownShowsNewOrdersAndPullUpLoadsTheNextPage() throws Exception {
		// Tops the bidding list (type 0) up past 20 orders, so pages 1 and 2 of ten rows are full
		// and a third page is not empty.
		while (Orders.list(ctx, 0).getDataSize() <= 20) {
			Orders.bidding(ctx);
		}
		MineOrderActivity act = open();
		PullToRefreshListView list = Orders.page(act, BiddingAdaper.class);
		assertTrue(idleUntil(() -> count(list) == 10));
		String newer = Orders.bidding(ctx);
		// An order created after the first load is not shown until the list is refreshed.
		assertNull(row(list, newer));

		Orders.drag(list, 600);
		assertTrue(idleUntil(() -> row(list, newer) != null));
		// Pulling down replaces the first page instead of appending, so the count stays at 10
		// while the new order appears.
		assertEquals(10, count(list));

		ListView rows = list.getRefreshableView();
		// The list must sit at its bottom before a pull-up loads more, so the selection moves near
		// the end and 100 ms of idle lets layout settle.
		rows.setSelection(rows.getCount() - 2);
		Orders.idle(100);
		Orders.drag(list, -600);
		// The second page of ten is appended after the first.
		assertTrue(idleUntil(() -> count(list) == 20));

		// A bidding push reloads page 1; after that fails on the network the next pull-up asks for page 3.
		PackageUtil.BASE_URL = PackageUtil.BASE_URL.replace("prod.example", "prod.example:1");
		try {
			// Imitates a JPush message of content type bidding whose extra JSON names the newer
			// order.
			ctx.sendBroadcast(new Intent("com.quatevia.client.action.PUSH_MSG")
					.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "bidding")
					.putExtra(JPushInterface.EXTRA_EXTRA, "{\"orderId\":\"" + newer + "\"}"));
			assertTrue(idleUntil(() -> "网络不可用".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			// Runs in finally, so it is reached even when the toast assertion fails.
			PackageUtil.updateEvn(0);
		}
		rows.setSelection(rows.getCount() - 2);
		Orders.idle(100);
		Orders.drag(list, -600);
		// The next pull-up appends more rows past 20.
		assertTrue(idleUntil(() -> count(list) > 20));
		List<FourOrderBean> shown = ((BiddingAdaper) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter())
				.getDataList();
		// If page 2 were fetched a second time, its ten orders would be appended again and the
		// distinct count would fall below the list size.
		assertEquals(shown.size(), shown.stream().map(FourOrderBean::getOrderId).distinct().count());
	}

	@Test
	public void aNetworkErrorStopsTheAcceptedPagesSpinner() throws Exception {
		MineOrderActivity act = open();
		Orders.selectTab(act, 2);
		PullToRefreshListView accepted = Orders.page(act, AcceptedAdapter.class);
		// The accepted page must already hold a row before a pull-down can be made on it.
		assertTrue(idleUntil(() -> count(accepted) > 0));
		PackageUtil.BASE_URL = PackageUtil.BASE_URL.replace("prod.example", "prod.example:1");
		try {
			Orders.drag(accepted, 600);
			// The spinner starts as soon as the drag ends, before any reply has come back.
			assertTrue(accepted.isRefreshing());
			// The failed request must still end the refresh.
			assertTrue(idleUntil(() -> !accepted.isRefreshing()));
		} finally {
			PackageUtil.updateEvn(0);
		}
	}

	@Test
	public void biddingChatKicksChoosesAndCancels() throws Exception {
		// Two separate bidding orders: one is emptied and cancelled, and the other gets its bidder
		// chosen.
		String cancelled = Orders.bidding(ctx), chosen = Orders.bidding(ctx);
		MineOrderActivity act = open();
		PullToRefreshListView list = Orders.page(act, BiddingAdaper.class);
		assertTrue(idleUntil(() -> row(list, cancelled) != null && row(list, chosen) != null));

		ShadowActivity.IntentForResult chatIntent = openChat(act, list, cancelled);
		ChatActivity chat = showChat(chatIntent);
		chat.findViewById(R.id.btn_kick).performClick();
		confirm();
		// After the kick is confirmed, the row's bean loses its bidder and the count label starts
		// at 0 before the slash.
		assertTrue(idleUntil(() -> Orders.bean(list, cancelled).getEngineerList().isEmpty()));
		assertTrue(text(row(list, cancelled), R.id.bid_count_people).startsWith("竞价人数： 0/"));
		chat.findViewById(R.id.btn_right).performClick();
		confirm();
		// Confirming btn_right makes the chat finish itself.
		assertTrue(idleUntil(chat::isFinishing));
		// Robolectric does not deliver activity results by itself, so the chat's result code and
		// intent are handed back to the order screen by hand, and that result removes the row.
		shadowOf(act).receiveResult(chatIntent.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		assertNull(row(list, cancelled));

		chat = showChat(openChat(act, list, chosen));
		chat.findViewById(R.id.btn_win_bidding).performClick();
		confirm();
		// Choosing the picked bidder moves the order to status 1, closes the chat, and relabels
		// the row with the awaiting-fee state.
		assertTrue(idleUntil(() -> Orders.bean(list, chosen).getStatus() == 1));
		assertTrue(chat.isFinishing());
		assertEquals("等待托管佣金", text(row(list, chosen), R.id.state));
	}

	@Test
	public void aTransferAwaitingConfirmationShowsItsConfirmedPrice() throws Exception {
		// Engineer 106's offer of 800, a price no other row of the page shows.
		Map<String, String> map = new HashMap<String, String>();
		// The same map is reused below, so offerId is still sent with the later chooseEngineer and
		// linePayment requests.
		map.put("offerId", "1061");
		String orderId = ((GetFastSubmitOrderRes) StubServer.send(ctx, map, "fastSubmitOrder", true,
				new FastSubmitOrderParser(ctx))).getOrderId();
		map.put("orderId", orderId);
		map.put("engineerId", "106");
		StubServer.send(ctx, map, "chooseEngineer", true, new ParserBase(ctx));
		// linePayment must report result 1 before the screen opens, or the row would not be in the
		// transfer-awaiting state.
		assertEquals(1, StubServer.send(ctx, map, "linePayment", true, new ParserBase(ctx)).getResult());
		MineOrderActivity act = open();
		PullToRefreshListView list = Orders.page(act, BiddingAdaper.class);
		assertTrue(idleUntil(() -> row(list, orderId) != null));
		assertEquals("汇款待确认", text(row(list, orderId), R.id.state));
		// The row shows 800, engineer 106's offer, for an order in transfer-awaiting state.
		assertEquals("￥800", text(row(list, orderId), R.id.price));
	}

	private static ShadowActivity.IntentForResult openChat(MineOrderActivity act, PullToRefreshListView list, String orderId) {
		View row = row(list, orderId);
		ListView rows = list.getRefreshableView();
		// getPositionForView yields the adapter position, which counts the pull-to-refresh header,
		// so the click reaches the listener with the position it expects.
		int pos = rows.getPositionForView(row);
		rows.performItemClick(row, pos, rows.getItemIdAtPosition(pos));
		// Pops the most recent startActivityForResult recorded on the order screen; request code
		// 10012 is what routes the result back at receiveResult.
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(10012, started.requestCode);
		return started;
	}

	/** The chat screen with its first bidder picked. */
	private static ChatActivity showChat(ShadowActivity.IntentForResult started) throws Exception {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started.intent).setup().get();
		ViewGroup bidders = (ViewGroup) chat.findViewById(R.id.bid_engineer_layout);
		// Bidder views are added only after the chat's data arrives, so the test waits until at
		// least one exists before clicking the first.
		assertTrue(idleUntil(() -> bidders.getChildCount() > 0));
		bidders.getChildAt(0).performClick();
		return chat;
	}

	private static void confirm() {
		// Taps the positive button of the newest AlertDialog, then runs 10 ms of main-looper time
		// so work posted by the click gets done.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Orders.idle(10);
	}

	@Test
	public void refundNeedsAReasonAndIsCancelledFromTheOthersPage() throws Exception {
		// A paid order starts on the delivery page with the refund button shown.
		String orderId = Orders.paid(ctx);
		MineOrderActivity act = open();
		Orders.selectTab(act, 1);
		PullToRefreshListView delivery = Orders.page(act, DeliveryAdapter.class);
		assertTrue(idleUntil(() -> row(delivery, orderId) != null));
		View row = row(delivery, orderId);
		assertEquals("待交付", text(row, R.id.order_status));
		row.findViewById(R.id.btn_refund2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText reason = (EditText) dialog.findViewById(R.id.dialog_refund_reason);
		// A three-character reason is under the five-character minimum, so the toast appears and
		// the dialog stays open.
		reason.setText("不做了");
		dialog.findViewById(R.id.btn_refund_ok).performClick();
		assertEquals("退款理由少于5个字", ShadowToast.getTextOfLatestToast());
		// A nine-character reason passes, so the request is sent, the row leaves the delivery page
		// and the dialog closes.
		reason.setText("需求有变，暂不开发");
		dialog.findViewById(R.id.btn_refund_ok).performClick();
		assertTrue(idleUntil(() -> row(delivery, orderId) == null));
		assertFalse(dialog.isShowing());

		// Tab 3 shows the others page, where a refunding order carries the cancel-refund button.
		Orders.selectTab(act, 3);
		PullToRefreshListView others = Orders.page(act, OthersAdapter.class);
		assertTrue(idleUntil(() -> row(others, orderId) != null));
		assertEquals("退款申请中", text(row(others, orderId), R.id.other_state));
		row(others, orderId).findViewById(R.id.btn_cancel_refund).performClick();
		assertTrue(idleUntil(() -> row(others, orderId) == null));
		// After the cancel, the server lists the order on the type-1 list with status 2, the paid
		// state it was in before the refund.
		assertTrue(Orders.list(ctx, 1).getOrderList().stream().anyMatch(o -> o.getOrderId().equals(orderId) && o.getStatus() == 2));
	}

	@Test
	public void deliveryIsAcceptedThenEvaluatedOnTheAcceptedPage() throws Exception {
		// A second delivered order is needed to show that a rating left in a closed dialog does
		// not carry over.
		String orderId = Orders.delivered(ctx), second = Orders.delivered(ctx);
		MineOrderActivity act = open();
		Orders.selectTab(act, 1);
		PullToRefreshListView delivery = Orders.page(act, DeliveryAdapter.class);
		assertTrue(idleUntil(() -> row(delivery, orderId) != null));
		View row = row(delivery, orderId);
		assertEquals("待验收", text(row, R.id.order_status));
		// The wait-for-acceptance countdown ticks like the bidding one, so one second later the
		// label shows left - 1000, formatted.
		long left = Orders.bean(delivery, orderId).getWaitCheckCountdown();
		Orders.idle(1000);
		assertEquals(DateTimeUtils.getCountdownTime(left - 1000), text(row, R.id.accept_countdown));

		// Accepting first shows the success toast, then opens the rating dialog.
		row.findViewById(R.id.lay_accept).performClick();
		assertTrue(idleUntil(() -> "验收成功！".equals(ShadowToast.getTextOfLatestToast())));
		Dialog rating = ShadowDialog.getLatestDialog();
		assertNotNull(rating.findViewById(R.id.btn_submit));
		// A rating left in a dialog closed without submitting is not the next order's.
		rating.findViewById(R.id.lay_good).performClick();
		rating.cancel();
		// Idling lets the cancel and the delivery list's refresh run before the row is checked.
		Orders.idle(10);
		assertNull(row(delivery, orderId));
		row(delivery, second).findViewById(R.id.lay_accept).performClick();
		// Waits for a new dialog instance; the cancelled one could still be the latest right after
		// the click.
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != rating));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		// Submitting with no rating is refused, so the good rating picked in the closed dialog was
		// not kept.
		assertEquals("请对工程师评分", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().cancel();

		Orders.selectTab(act, 2);
		PullToRefreshListView accepted = Orders.page(act, AcceptedAdapter.class);
		assertTrue(idleUntil(() -> row(accepted, orderId) != null));
		assertEquals("待评价", text(row(accepted, orderId), R.id.order_status));
		row(accepted, orderId).findViewById(R.id.btn_comment).performClick();
		Dialog dropped = ShadowDialog.getLatestDialog();
		dropped.findViewById(R.id.lay_good).performClick();
		// The comment dialog is closed with a rating picked but nothing submitted.
		dropped.cancel();
		row(accepted, orderId).findViewById(R.id.btn_comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Clears earlier toasts, so the assertion below can only see the toast from this submit.
		ShadowToast.reset();
		dialog.findViewById(R.id.btn_submit).performClick();
		assertEquals("请对工程师评分", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.lay_good).performClick();
		// Tapping the good layout marks its radio as selected, which lets the submit go through.
		assertTrue(dialog.findViewById(R.id.radio_good).isSelected());
		dialog.findViewById(R.id.btn_submit).performClick();
		assertTrue(idleUntil(() -> "评价成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("已评价", text(row(accepted, orderId), R.id.order_status));
		// Once evaluated, the row relabels its status and hides the comment layout.
		assertEquals(View.GONE, row(accepted, orderId).findViewById(R.id.layout_comment).getVisibility());
	}
}
