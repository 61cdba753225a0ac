/*
 * Checks three screens, each built by Robolectric from the intent that an IntentUtil helper or a
 * button started on a host activity: search results, the web page and help. The search test first
 * checks that an empty keyword is refused. It then compares the engineer tab (type 1) and the
 * works tab (type 0) with replies fetched straight from StubServer for the same keyword. A row tap
 * on each tab must open that row's detail screen. The web test checks that the page's title and
 * loaded URL come from the intent.
 */
package com.quatevia.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.EngineerInfoActivity;
import com.quatevia.client.activity.HelperActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.activity.SearchResultActivity;
import com.quatevia.client.activity.WebBrowserActivity;
import com.quatevia.client.activity.WorksDetailActivity;
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.bean.WorkBean;
import com.quatevia.client.parser.SearchParser;
import com.quatevia.client.response.SearchResponse;
import com.quatevia.client.util.IntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Search as the 达人cool tab opens it, the web page screen as a banner opens it, and help from
 * the main header's right button.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndPagesTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Sends the same request the search screen sends: keyword, type, then page 1 of size 10; type
	 * + "" turns the int into the string the map needs.
	 */
	private SearchResponse search(String keyword, int type) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("keyword", keyword);
		map.put("type", type + "");
		map.put("pageNum", "1");
		map.put("pageSize", "10");
		return (SearchResponse) StubServer.send(app, map, "search", true, new SearchParser(app));
	}

	@Test
	public void anEmptyKeywordIsRefusedThenEngineersAndWorksAreFoundAndOpen() throws Exception {
		StubServer.ensureRunning();
		// A bare Activity is used only to catch the intent the IntentUtil helper starts.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.gotoSearchResultActivity(host, 1);
		SearchResultActivity page = Robolectric.buildActivity(SearchResultActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.search_result_listview);
		ListView listView = list.getRefreshableView();

		page.findViewById(R.id.image_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		// An empty keyword shows a toast and leaves the loading view hidden, so no request is
		// made.
		assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());

		((EditText) page.findViewById(R.id.edt_keyword)).setText("官网");
		page.findViewById(R.id.image_search).performClick();
		SearchResponse engineers = search("官网", 1);
		assertFalse(engineers.getEngineerList().isEmpty());
		// The adapter is read after the search, unwrapped from the header adapter so that counts
		// exclude header views.
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		assertTrue(StubServer.idleUntil(() -> rows.getCount() == engineers.getEngineerList().size()));
		// ListView positions include header views, so this position is row 0 of the results.
		int first = listView.getHeaderViewsCount();
		listView.performItemClick(rows.getView(0, null, listView), first, first);
		Intent engineer = shadowOf(page).getNextStartedActivity();
		assertEquals(EngineerInfoActivity.class.getName(), engineer.getComponent().getClassName());
		assertEquals(((EngineerBean) rows.getItem(0)).getEngineerId(), engineer.getStringExtra("engineerId"));

		page.findViewById(R.id.tab_works).performClick();
		SearchResponse works = search("官网", 0);
		// Switching to the works tab puts a different adapter in place, so it is read again rather
		// than reusing rows.
		BaseAdapter workRows = (BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		assertTrue(StubServer.idleUntil(() -> workRows.getCount() == works.getWorksList().size()));
		listView.performItemClick(workRows.getView(0, null, listView), first, first);
		Intent work = shadowOf(page).getNextStartedActivity();
		assertEquals(WorksDetailActivity.class.getName(), work.getComponent().getClassName());
		assertEquals(((WorkBean) workRows.getItem(0)).getWorksId(), work.getStringExtra("worksId"));
	}

	@Test
	public void aWebPageShowsWithItsTitleAndTheHeadersRightButtonOpensHelp() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.gotoWebBrowserActivity(host, "http://prod.example/edw-v3/web/banner2", "达人作品精选");
		WebBrowserActivity web = Robolectric.buildActivity(WebBrowserActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		// The title passed to the helper appears in the header, and the WebView has loaded the URL
		// passed with it.
		assertEquals("达人作品精选", ((TextView) web.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("http://prod.example/edw-v3/web/banner2",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent(app, MainFragmentActivity.class).putExtra("launch_hide_loading", true)).setup().get();
		main.findViewById(R.id.btn_right).performClick();
		HelperActivity help = Robolectric.buildActivity(HelperActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("帮助", ((TextView) help.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(View.VISIBLE, help.findViewById(R.id.lay_back).getVisibility());
	}
}
