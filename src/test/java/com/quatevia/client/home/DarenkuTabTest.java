/*
 * Drives the main screen's second tab through Robolectric against StubServer, then checks what the
 * tab shows and which activities its taps start. openTab asks StubServer for the same first page
 * the tab requests, launches MainFragmentActivity, switches to tab 1 and waits until the adapter
 * holds as many offers as that reply. The tests then compare the screen against that saved reply.
 * Each call to started drains the queue of started intents, so a check only sees intents fired
 * since the previous call.
 */
package com.quatevia.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.CommitNeedActivity;
import com.quatevia.client.activity.DarenKuActivity;
import com.quatevia.client.activity.EngineerInfoActivity;
import com.quatevia.client.activity.LeadPageActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.activity.SearchResultActivity;
import com.quatevia.client.adapter.StrollAdapter;
import com.quatevia.client.bean.OfferBean;
import com.quatevia.client.fragment.DarenkuFragment;
import com.quatevia.client.parser.StrollParser;
import com.quatevia.client.response.GetStrollResponse;
import com.quatevia.client.view.AutoTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The 达人cool tab as the tab bar opens it, against the stand-in server (offers, five hot spots,
 * three ticker messages).
 */
@RunWith(RobolectricTestRunner.class)
public class DarenkuTabTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private MainFragmentActivity main;
	private PullToRefreshListView list;
	/**
	 * Reply for page 1 with page size 10, fetched before the activity starts so later assertions
	 * can compare the screen with the data the tab should display.
	 */
	private GetStrollResponse reply;

	/** Starts the launcher, shows the 达人cool tab and waits for its offers. */
	private void openTab() throws Exception {
		// Must run first, since both the direct request below and the activity's own load go
		// through StubServer.
		StubServer.ensureRunning();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNum", "1");
		map.put("pageSize", "10");
		// The map holds the same page number and size as the tab's first load, so this reply
		// matches what the tab will list.
		reply = (GetStrollResponse) StubServer.send(app, map, "strollShow", true, new StrollParser(app));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainFragmentActivity.class);
		// setup() runs the launch through create, start and resume; the tab switch after it still
		// needs the main looper idled before the fragment's views exist.
		main = Robolectric.buildActivity(MainFragmentActivity.class, launch).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		list = (PullToRefreshListView) main.findViewById(R.id.listview);
		// Waits on both the row count and a non-null first item, so the tests can read row 0 right
		// after openTab returns.
		assertTrue(StubServer.idleUntil(() -> rows().getCount() == reply.getOfferList().size()
				&& rows().getItem(0) != null));
	}

	private StrollAdapter rows() {
		// The list's own adapter is a HeaderViewListAdapter because the list has header views;
		// unwrapping it gives the StrollAdapter, whose positions start at 0.
		return (StrollAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** Consumes the activities started so far; returns the latest one of that class (null if none). */
	private Intent started(Class<?> cls) {
		Intent found = null;
		// Pops intents until the queue returns null, so the queue ends empty even after a match;
		// the found == null check keeps the first matching intent in queue order.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;) {
			if (found == null && cls.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	/** The two messages the ticker shows now. */
	private String ticker() {
		AutoTextView ticker = (AutoTextView) main.findViewById(R.id.autoText);
		// The AutoTextView has more than one child; only the one at getDisplayedChild() is on
		// screen, and it holds both lines of the current pair.
		View shown = ticker.getChildAt(ticker.getDisplayedChild());
		return ((TextView) shown.findViewById(R.id.text1)).getText() + "|"
				+ ((TextView) shown.findViewById(R.id.text2)).getText();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	@Test
	public void offersHotSpotsTickerShowcaseAndSearch() throws Exception {
		openTab();
		// The first opening of this tab starts the guide screen with page number 1; the default of
		// -1 makes a missing extra fail the check.
		assertEquals(1, started(LeadPageActivity.class).getIntExtra("leadPageNum", -1));
		ListView listView = list.getRefreshableView();
		int first = listView.getHeaderViewsCount();
		// ListView positions count header views, so position getHeaderViewsCount() is row 0 of the
		// adapter.
		listView.performItemClick(rows().getView(0, null, listView), first, first);
		assertEquals(((OfferBean) rows().getItem(0)).getEngineerId(),
				started(EngineerInfoActivity.class).getStringExtra("engineerId"));

		assertEquals(reply.getHotSpotList().get(0).getName(),
				((TextView) main.findViewById(R.id.text_need)).getText().toString());
		click(R.id.lay_need);
		Intent need = started(CommitNeedActivity.class);
		// The need button sends no hot spot id, while the numbered hot spot buttons each send one.
		assertNull(need.getStringExtra("hotSpotId"));
		// lay_hotspot2 sends the id of list entry 2, so e.g. with five hot spots it sends the
		// third entry's id.
		click(R.id.lay_hotspot2);
		assertEquals(reply.getHotSpotList().get(2).getHotSpotId(),
				started(CommitNeedActivity.class).getStringExtra("hotSpotId"));

		List<String> messages = reply.getScrollMessage();
		assertEquals(messages.get(0) + "|" + messages.get(1), ticker());
		// After 2000 ms of main-looper time the ticker has moved on by one message: from messages
		// 0|1 to messages 1|2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(messages.get(1) + "|" + messages.get(2), ticker());

		click(R.id.recommend_img);
		assertTrue(started(DarenKuActivity.class) != null);
		click(R.id.image_search);
		// This tab's search button sends search_type 1; the home tab's search button sends 0.
		assertEquals(1, started(SearchResultActivity.class).getIntExtra("search_type", -1));
	}

	@Test
	public void afterTheGuideWasShownTheNextVisitHasNoGuideAndItsTickerTurns() throws Exception {
		openTab();
		// Drains the guide intent from the first opening so that only intents from the second
		// opening are checked below.
		started(LeadPageActivity.class);
		openTab();
		assertNull(started(LeadPageActivity.class));
		List<String> messages = reply.getScrollMessage();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(messages.get(1) + "|" + messages.get(2), ticker());

		// A refresh answering two hot spots and two messages, the ticker at the second: it shows what came.
		DarenkuFragment tab = (DarenkuFragment) main.getSupportFragmentManager().findFragmentByTag("达人cool");
		// Calls the fragment's result callback directly with a parsed reply, as if its refresh
		// request had just returned; the fragment is found by its tab tag.
		tab.onResCallback("strollShow", new StrollParser(app).parse("{\"result\":1,\"code\":0,\"msg\":\"\","
				+ "\"hotSpotList\":[{\"hotSpotId\":\"1\",\"name\":\"企业官网\"},{\"hotSpotId\":\"2\",\"name\":\"移动App\"}],"
				+ "\"scrollMessage\":[{\"content\":\"甲\"},{\"content\":\"乙\"}],\"offerList\":[]}"));
		// With two hot spots, lay_hotspot1 (entry 1) still has an entry and stays visible, while
		// lay_hotspot2 has none and is hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.lay_hotspot1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.lay_hotspot2).getVisibility());
		// Although the ticker stood at its second pair, with only two new messages it shows both
		// of them in order.
		assertEquals("甲|乙", ticker());
	}
}
