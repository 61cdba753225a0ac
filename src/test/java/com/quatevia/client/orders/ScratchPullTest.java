package com.quatevia.client.orders;

import static com.quatevia.client.orders.Orders.count;
import static com.quatevia.client.StubServer.idleUntil;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.MineOrderActivity;
import com.quatevia.client.adapter.BiddingAdaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchPullTest {
	@Test
	public void t() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		StubServer.login(ctx);
		while (Orders.list(ctx, 0).getDataSize() <= 10) Orders.bidding(ctx);
		MineOrderActivity act = Robolectric.buildActivity(MineOrderActivity.class, new Intent(ctx, MineOrderActivity.class)).setup().get();
		PullToRefreshListView list = Orders.page(act, BiddingAdaper.class);
		idleUntil(() -> count(list) == 10);
		ListView rows = list.getRefreshableView();
		System.out.println("DBG mode=" + list.getMode() + " cur=" + list.getCurrentMode() + " count=" + rows.getCount() + " h=" + list.getHeight() + " lvh=" + rows.getHeight() + " first=" + rows.getFirstVisiblePosition() + " last=" + rows.getLastVisiblePosition());
		rows.setSelection(rows.getCount() - 2);
		Orders.idle(100);
		System.out.println("DBG after sel first=" + rows.getFirstVisiblePosition() + " last=" + rows.getLastVisiblePosition() + " childBottom=" + rows.getChildAt(rows.getChildCount() - 1).getBottom() + " lvBottom=" + rows.getBottom() + " refreshing=" + list.isRefreshing() + " state=" + list.getState());
		Orders.drag(list, -600);
		System.out.println("DBG after drag state=" + list.getState() + " cur=" + list.getCurrentMode() + " scrollY=" + list.getScrollY());
		idleUntil(() -> count(list) > 10);
		System.out.println("DBG count=" + count(list));
	}
}
