/*
 * Checks the voucher and expense screens against the same data fetched straight from the server
 * with the screens' parsers. Each test fetches first, then opens the screen, waits for rows and
 * compares the row count and row text. rows() unwraps the pull-to-refresh list's header adapter to
 * reach the screen's own adapter. text() reads one TextView of a row built by getView.
 */
package com.quatevia.client.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.ExpendHistoryActivity;
import com.quatevia.client.activity.VoucherActivity;
import com.quatevia.client.bean.ExpendHistoryBean;
import com.quatevia.client.bean.VoucherBean;
import com.quatevia.client.parser.ConsumeRecordParser;
import com.quatevia.client.parser.VoucherParser;
import com.quatevia.client.response.GetConsumeRecordRes;
import com.quatevia.client.response.VoucherResponse;
import com.quatevia.client.util.IntentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vouchers and expenses as the Mine tab opens them (a plain intent; IntentUtil), logged in,
 * compared with what the stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyListsTest {
	/**
	 * A plain activity used as the request context and, for expenses, as the starter of the
	 * screen; it is rebuilt before each test.
	 */
	private Activity host;

	@Before
	public void logIn() throws Exception {
		StubServer.login(RuntimeEnvironment.getApplication());
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Expects the list to already hold a HeaderViewListAdapter; the wrapped adapter inside it is
	 * the one the screen set.
	 */
	private static BaseAdapter rows(Activity page) {
		ListAdapter adapter = ((PullToRefreshListView) page.findViewById(R.id.base_listview)).getRefreshableView()
				.getAdapter();
		return (BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void vouchersShowValidAndExpiredOnes() throws Exception {
		// Fetched with a null parameter map before the screen opens. The screen's rows must then
		// match this list in size and order.
		List<VoucherBean> held = ((VoucherResponse) StubServer.send(host, null, "getVoucherList", true,
				new VoucherParser(host))).getVoucherList();
		Activity page = Robolectric.buildActivity(VoucherActivity.class, new Intent(host, VoucherActivity.class))
				.setup().get();
		assertTrue(StubServer.idleUntil(() -> rows(page).getCount() > 0));
		assertEquals(held.size(), rows(page).getCount());
		assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.base_listview)).getRefreshableView();
		for (int i = 0; i < held.size(); i++) {
			View row = rows(page).getView(i, null, list);
			// The shown amount must equal the amount concatenated to an empty string.
			assertEquals(held.get(i).getAmount() + "", text(row, R.id.voucher_money));
			// A status of 0 goes with any date text except the expired label, and every other
			// status goes with that label.
			assertEquals(held.get(i).getStatus() == 0, !"已过期".equals(text(row, R.id.voucher_time)));
		}
	}

	@Test
	public void expensesShowTheFirstPageSigned() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize", "10");
		map.put("pageNum", "1");
		GetConsumeRecordRes held = (GetConsumeRecordRes) StubServer.send(host, map, "consumeRecordList", true,
				new ConsumeRecordParser(host));
		// The expense screen is started through IntentUtil and built from the intent recorded on
		// the host.
		IntentUtil.gotoExpendHistoryActivity(host);
		Activity page = Robolectric.buildActivity(ExpendHistoryActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		assertTrue(StubServer.idleUntil(() -> rows(page).getCount() > 0));
		assertEquals(held.getConsumeRecordList().size(), rows(page).getCount());
		// When the first page already holds every record (count at least getDataSize), pulling is
		// disabled; otherwise pull-from-end stays on. For example, 7 rows of 7 give DISABLED, and
		// 10 rows of 23 give PULL_FROM_END.
		assertEquals(rows(page).getCount() >= held.getDataSize() ? Mode.DISABLED : Mode.PULL_FROM_END,
				((PullToRefreshListView) page.findViewById(R.id.base_listview)).getMode());
		ExpendHistoryBean first = held.getConsumeRecordList().get(0);
		// Only the first row is compared, built with a null parent.
		View row = rows(page).getView(0, null, null);
		assertEquals(first.getInfo(), text(row, R.id.txt_content));
		assertTrue(text(row, R.id.txt_price).endsWith("元"));
		// The price always ends in 元 and starts with a dash exactly when the record type is 0.
		assertEquals(first.getType() == 0, text(row, R.id.txt_price).startsWith("—"));
	}
}
