/*
 * Opens PayTrusteeFeeActivity for orders put into the awaiting-fee state with Orders.awaitingFee,
 * or for fixed order ids, and checks the amounts, the voucher hint, the pay countdown and what
 * each payment button leads to. PayTask.setPaidForTest switches whether the Alipay call succeeds.
 * Bank transfer goes through a dialog. After a successful payment, the activity starts
 * MineOrderActivity; the test rebuilds that screen from the recorded intent to see where the order
 * now sits. The server-side status is read back with Orders.list.
 */
package com.quatevia.client.orders;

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
import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.MineOrderActivity;
import com.quatevia.client.activity.PayTrusteeFeeActivity;
import com.quatevia.client.adapter.BiddingAdaper;
import com.quatevia.client.adapter.DeliveryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying the trustee fee of an order whose engineer was chosen (engineer 105's offer: 1200). */
@RunWith(RobolectricTestRunner.class)
public class PayTrusteeFeeTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void login() throws Exception {
		// Each request below needs a logged-in session.
		assertNotNull(StubServer.login(ctx));
	}

	private PayTrusteeFeeActivity open(Intent intent) throws Exception {
		PayTrusteeFeeActivity act = Robolectric.buildActivity(PayTrusteeFeeActivity.class, intent).setup().get();
		// A non-empty confirm-price label means the order's details have loaded, so callers can
		// read the amounts right away.
		assertTrue(idleUntil(() -> text(act.getWindow().getDecorView(), R.id.txt_confirm_price).length() > 0));
		return act;
	}

	private PayTrusteeFeeActivity open(String orderId) throws Exception {
		// The order is passed in the orderId extra.
		return open(new Intent(ctx, PayTrusteeFeeActivity.class).putExtra("orderId", orderId));
	}

	@Test
	public void showsAmountsAndCountdownAndTheBillingStandInsLeaveItUnpaid() throws Exception {
		String orderId = Orders.awaitingFee(ctx);
		PayTrusteeFeeActivity act = open(orderId);
		View screen = act.getWindow().getDecorView();
		assertEquals("交易金额:￥1200", text(screen, R.id.txt_confirm_price));
		// The voucher amount is parsed out of its label, so the check holds whichever voucher the
		// server picks; a 100 voucher would give an actual payment of 1100.
		int voucher = Integer.parseInt(text(screen, R.id.txt_voucher_price).replace("代金券抵扣:￥", ""));
		assertEquals("实际支付:￥" + (1200 - voucher), text(screen, R.id.txt_actual_price));
		assertEquals(voucher > 0 ? "已为您自动选择合适的代金券" : "无合适的代金券可用", text(screen, R.id.txt_hint));
		String countdown = text(screen, R.id.txt_pay_countdown);
		// The countdown starts just under 24 hours, in the last minute before 24:00:00.
		assertTrue(countdown, countdown.matches("支付宝支付（23:59:[0-5]\\d）"));
		Orders.idle(1000);
		// Takes the two seconds digits before the closing bracket; one second of idling must lower
		// them by one.
		int second = Integer.parseInt(countdown.substring(countdown.length() - 3, countdown.length() - 1));
		assertEquals(String.format("支付宝支付（23:59:%02d）", second - 1), text(screen, R.id.txt_pay_countdown));

		act.findViewById(R.id.btn_alipay).performClick();
		// Without the paid switch, the Alipay call ends with the payment-failed toast.
		assertTrue(idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		act.findViewById(R.id.btn_wx_pay).performClick();
		assertEquals("微信客户端未安装，请确认", ShadowToast.getTextOfLatestToast());
		// Neither failed button starts another screen.
		assertNull(shadowOf(act).getNextStartedActivity());
		// The order is still status 1 on the server after both attempts.
		assertTrue(Orders.list(ctx, 0).getOrderList().stream().anyMatch(o -> o.getOrderId().equals(orderId) && o.getStatus() == 1));
	}

	@Test
	public void withNoAmountTheEngineerAreaOpensNothing() throws Exception {
		// An id for which loading fails, as the retry text below shows.
		PayTrusteeFeeActivity act = Robolectric.buildActivity(PayTrusteeFeeActivity.class,
				new Intent(ctx, PayTrusteeFeeActivity.class).putExtra("orderId", "2405019999")).setup().get();
		assertTrue(idleUntil(() -> "加载失败，点击重试".equals(text(act.getWindow().getDecorView(), R.id.loading))));
		// With no amount loaded, tapping the engineer area starts no activity.
		act.findViewById(R.id.lay_engineer_info).performClick();
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void bankTransferLeavesTheOrderAwaitingConfirmation() throws Exception {
		String orderId = Orders.awaitingFee(ctx);
		MineOrderActivity orders = Robolectric.buildActivity(MineOrderActivity.class, new Intent(ctx, MineOrderActivity.class)).setup().get();
		PullToRefreshListView bidding = Orders.page(orders, BiddingAdaper.class);
		assertTrue(idleUntil(() -> row(bidding, orderId) != null));
		// The row's waiting-pay layout starts the payment screen; the test builds it from the
		// recorded intent, so the order id travels the way the app passes it.
		row(bidding, orderId).findViewById(R.id.lay_waiting_pay).performClick();
		PayTrusteeFeeActivity act = open(shadowOf(orders).getNextStartedActivity());

		act.findViewById(R.id.btn_bank_pay).performClick();
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_pay_amount) != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The transfer remark is the last six characters of the order id.
		assertEquals(orderId.substring(orderId.length() - 6), text(dialog.getWindow().getDecorView(), R.id.txt_pay_remark));
		dialog.findViewById(R.id.btn_complete_pay).performClick();
		// Completing the transfer shows the submitted toast and then starts the order screen.
		assertTrue(idleUntil(() -> "确认汇款提交成功！".equals(ShadowToast.getTextOfLatestToast())));

		Intent next = shadowOf(act).getNextStartedActivity();
		// The orderDelivery extra is set on the intent that reopens the order screen.
		assertTrue(next.getBooleanExtra("orderDelivery", false));
		MineOrderActivity again = Robolectric.buildActivity(MineOrderActivity.class, next).setup().get();
		PullToRefreshListView list = Orders.page(again, BiddingAdaper.class);
		assertTrue(idleUntil(() -> row(list, orderId) != null));
		// The order stays on the bidding page in the transfer-awaiting state.
		assertEquals("汇款待确认", text(row(list, orderId), R.id.state));
	}

	@Test
	public void theBankTransferAsksForThePriceLessTheVoucher() throws Exception {
		// The seeded 2405010004 (5000) takes the 100 voucher for trades of 3000 or more; no test pays such an order.
		PayTrusteeFeeActivity act = open("2405010004");
		// 5000 minus the 100 voucher gives 4900; the transfer dialog shows the same amount with
		// two decimals.
		assertEquals("实际支付:￥4900", text(act.getWindow().getDecorView(), R.id.txt_actual_price));
		act.findViewById(R.id.btn_bank_pay).performClick();
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_pay_amount) != null));
		assertEquals("4900.00", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_pay_amount));
	}

	@Test
	public void aPaidAlipayResultOpensTheDeliveryPage() throws Exception {
		String orderId = Orders.awaitingFee(ctx);
		PayTrusteeFeeActivity act = open(orderId);
		// Reset in finally so later Alipay calls in other tests fail again.
		PayTask.setPaidForTest(true);
		try {
			act.findViewById(R.id.btn_alipay).performClick();
			assertTrue(idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			PayTask.setPaidForTest(false);
		}
		// A paid result finishes the payment screen.
		assertTrue(act.isFinishing());
		// Posts the payment notification, so the server marks the order paid (status 2) before the
		// rebuilt order screen loads its delivery page.
		Orders.alipayNotify(orderId);

		Intent next = shadowOf(act).getNextStartedActivity();
		// Masks the flags, so only the CLEAR_TOP bit is compared and any other flags on the intent
		// are ignored.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MineOrderActivity orders = Robolectric.buildActivity(MineOrderActivity.class, next).setup().get();
		// The order screen opens on page 1, the delivery page, with its title to match.
		assertEquals(1, orders.getCurPage());
		assertEquals("交付中", text(orders.getWindow().getDecorView(), R.id.txt_title));
		PullToRefreshListView delivery = Orders.page(orders, DeliveryAdapter.class);
		assertTrue(idleUntil(() -> row(delivery, orderId) != null));
		assertEquals("待交付", text(row(delivery, orderId), R.id.order_status));
		assertFalse(orders.isFinishing());
	}
}
