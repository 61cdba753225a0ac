/*
 * Exercises the launcher activity's home tab through Robolectric against StubServer: the guides,
 * the header for each tab, the turning banner, row taps, paging, the login prompts, category
 * reloads, the address list, the ad dialog and failed loads. start launches a fresh
 * MainFragmentActivity, replaces main and list, and waits for the first 10 rows. Several tests
 * call start more than once to check state that carries over between launches, such as which
 * guides were already shown. index fetches a first page straight from StubServer for comparison,
 * and pullUp makes touch events that ask for the next page.
 */
package com.quatevia.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.AttentionActivity;
import com.quatevia.client.activity.EngineerInfoActivity;
import com.quatevia.client.activity.LeadPageActivity;
import com.quatevia.client.activity.LoginActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.activity.SearchResultActivity;
import com.quatevia.client.activity.WebBrowserActivity;
import com.quatevia.client.activity.WorksDetailActivity;
import com.quatevia.client.adapter.HomeAdapter;
import com.quatevia.client.bean.BannerBean;
import com.quatevia.client.bean.RecomWorkBean;
import com.quatevia.client.city.selector.AddressSelector;
import com.quatevia.client.city.selector.ProvinceBean;
import com.quatevia.client.parser.IndexDataParser;
import com.quatevia.client.response.GetIndexDataRes;
import com.quatevia.client.util.EImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start and the home tab as the launcher opens them, against the stand-in server (12 works,
 * 3 banners).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private MainFragmentActivity main;
	private PullToRefreshListView list;

	/** Starts the launcher and waits for the home tab's first page. */
	private void start() throws Exception {
		StubServer.ensureRunning();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainFragmentActivity.class);
		main = Robolectric.buildActivity(MainFragmentActivity.class, launch).setup().get();
		list = (PullToRefreshListView) main.findViewById(R.id.listview);
		// 10 is the page size; idleUntil returns false if the count never gets there, and the
		// assertion then fails.
		assertTrue(StubServer.idleUntil(() -> rows().getCount() == 10));
	}

	private HomeAdapter rows() {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		// Unwraps the header adapter so that positions and counts exclude the list's header views.
		return (HomeAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	private TabHost tabs() {
		return (TabHost) main.findViewById(android.R.id.tabhost);
	}

	private void showTab(int tab) {
		tabs().setCurrentTab(tab);
		// The tab switch attaches fragments through posted work, which runs only once the main
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Consumes the activities started so far; returns the latest one of that class (null if none). */
	private Intent started(Class<?> cls) {
		Intent found = null;
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;) {
			if (found == null && cls.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	private int visibility(int id) {
		return main.findViewById(id).getVisibility();
	}

	/**
	 * Builds the same first-page request the home tab sends; type 0 is compared with the
	 * recommended rows and the banner, type 1 with the follow rows.
	 */
	private GetIndexDataRes index(int type) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNum", "1");
		map.put("pageSize", "10");
		map.put("type", type + "");
		return (GetIndexDataRes) StubServer.send(app, map, "index", true, new IndexDataParser(app));
	}

	/** A finger at the list's end dragging up past the footer and letting go. */
	private void pullUp() {
		ListView listView = list.getRefreshableView();
		// Selects the last row so that the drag starts with the list at its end, which is where a
		// pull up asks for more rows.
		listView.setSelection(listView.getHeaderViewsCount() + rows().getCount() - 1);
		// 100 ms of looper time lets the selection's layout pass finish before the touch events
		// arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The finger starts at 90% of the height and moves up 8% ten times, 80% in all; e.g. with
		// a height of 1000 it goes from y 900 to y 100.
		float x = list.getWidth() / 2f, y = list.getHeight() * 0.9f, step = list.getHeight() * 0.08f;
		// All events share down time t; event times step by 10 ms, and the ACTION_UP comes at t +
		// 110.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 10 * step, 0));
	}

	@Test
	public void eachGuideShowsOnceAndEachTabSetsTheHeader() throws Exception {
		start();
		// The first launch starts the guide with page number 0 for the home tab.
		assertEquals(0, started(LeadPageActivity.class).getIntExtra("leadPageNum", -1));
		assertEquals(View.VISIBLE, visibility(R.id.lay_title));
		assertEquals(View.VISIBLE, visibility(R.id.lay_back));
		assertEquals(View.GONE, visibility(R.id.txt_title));
		assertEquals(View.VISIBLE, visibility(R.id.image_search));

		showTab(1);
		assertEquals(1, started(LeadPageActivity.class).getIntExtra("leadPageNum", -1));
		assertEquals(View.GONE, visibility(R.id.lay_title));
		assertEquals("达人cool", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(View.VISIBLE, visibility(R.id.image_search));
		showTab(2);
		assertEquals(View.GONE, visibility(R.id.image_search));
		assertEquals(View.VISIBLE, visibility(R.id.txt_title));

		// The next start shows neither guide.
		start();
		showTab(1);
		assertEquals(null, started(LeadPageActivity.class));

		// The guide screen shows its picture only and closes on a tap.
		Activity lead = Robolectric.buildActivity(LeadPageActivity.class,
				new Intent(app, LeadPageActivity.class).putExtra("leadPageNum", 1)).setup().get();
		assertEquals(View.GONE, lead.findViewById(R.id.laed_page_one).getVisibility());
		lead.findViewById(R.id.laed_page_two).performClick();
		assertTrue(lead.isFinishing());
	}

	@Test
	public void recommendedWorksShowTheTurningBannerOpenTheirPagesAndLoadMore() throws Exception {
		start();
		View banner = main.findViewById(R.id.cycle_viewpager);
		ViewGroup dots = (ViewGroup) banner.findViewById(R.id.layout_viewpager_indicator);
		ViewPager pager = (ViewPager) banner.findViewById(R.id.viewPager);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// One indicator dot for each of the three banners.
		assertEquals(3, dots.getChildCount());
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		// After 5000 ms of looper time the pager has turned from item 1 to item 2, and dot 1 then
		// shows the selected drawable, so dot 1 stands for pager item 2.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.icon_point_pre,
				shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

		// A banner page opens its link under its own title.
		pager.getChildAt(0).performClick();
		Intent web = started(WebBrowserActivity.class);
		boolean known = false;
		for (BannerBean info : index(0).getCarouselList()) {
			if (info.getUrl().equals(web.getStringExtra("web_url"))) {
				assertEquals(info.getTitle(), web.getStringExtra("web_title"));
				known = true;
			}
		}
		assertTrue(known);

		// A row opens its work; its nickname opens the engineer.
		ListView listView = list.getRefreshableView();
		RecomWorkBean first = (RecomWorkBean) rows().getItem(0);
		int position = listView.getHeaderViewsCount();
		listView.performItemClick(rows().getView(0, null, listView), position, position);
		assertEquals(first.getWorksId(), started(WorksDetailActivity.class).getStringExtra("worksId"));
		// A fresh row view from getView; the tap on its nickname view is handled apart from the
		// row tap above.
		rows().getView(0, null, listView).findViewById(R.id.eng_nick_name).performClick();
		assertEquals(first.getEngineerId(), started(EngineerInfoActivity.class).getStringExtra("engineerId"));

		// The list can load more while in Mode.BOTH; page 2 adds only 2 works (12 in all), and the
		// list then drops to PULL_FROM_START, which stops further loading.
		assertEquals(Mode.BOTH, list.getMode());
		pullUp();
		assertTrue(StubServer.idleUntil(() -> rows().getCount() == 12));
		assertEquals(Mode.PULL_FROM_START, list.getMode());
	}

	@Test
	public void followCategoriesAndSearchAskForLoginThenWork() throws Exception {
		start();
		main.findViewById(R.id.txt_tab_follow).performClick();
		// Logged out, the follow category finishes the main screen and starts login.
		assertTrue(main.isFinishing());
		assertTrue(started(LoginActivity.class) != null);
		for (int id : new int[] { R.id.lay_back, R.id.image_search }) {
			// A fresh start for each button, because the follow tap above already finished the
			// previous main screen.
			start();
			main.findViewById(id).performClick();
			assertTrue(started(LoginActivity.class) != null);
		}

		// Logs in to StubServer, so the same taps now work instead of asking for login.
		StubServer.login(app);
		start();
		HomeAdapter recommended = rows();
		int follows = index(1).getRecomList().size();
		main.findViewById(R.id.txt_tab_follow).performClick();
		// Switching category puts a new adapter in place rather than refilling the old one.
		assertNotSame(recommended, rows());
		// Math.max(1, follows): the test expects one row even when the follow list is empty, e.g.
		// 0 follows gives a count of 1.
		assertTrue(StubServer.idleUntil(() -> rows().getCount() == Math.max(1, follows)));
		assertTrue(main.findViewById(R.id.txt_tab_follow).isSelected());
		assertEquals(View.GONE, visibility(R.id.cycle_viewpager));

		main.findViewById(R.id.image_search).performClick();
		// The home tab's search sends search_type 0.
		assertEquals(0, started(SearchResultActivity.class).getIntExtra("search_type", -1));
	}

	@Test
	public void aChosenCategoryReloadsTheFirstPage() throws Exception {
		StubServer.login(app);
		start();
		pullUp();
		// Loads page 2 first, so that the reload can be seen as the count dropping from 12 back to
		// 10.
		assertTrue(StubServer.idleUntil(() -> rows().getCount() == 12));
		main.findViewById(R.id.lay_back).performClick();
		Intent attention = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AttentionActivity.class.getName(), attention.getComponent().getClassName());
		// Answers AttentionActivity with RESULT_OK and no data; the home tab then reloads page 1
		// and selects the recommended category.
		shadowOf(main).receiveResult(attention, Activity.RESULT_OK, null);
		assertTrue(StubServer.idleUntil(() -> rows().getCount() == 10));
		assertTrue(main.findViewById(R.id.txt_tab_recommend).isSelected());
	}

	@Test
	public void staleAddressListIsFetchedAndTheCachedAdShowsOncePerDay() throws Exception {
		StubServer.login(app);
		// Saves an empty province list to the address selector before launch, so that the launch
		// fetches the list from StubServer.
		AddressSelector.getInstace(app).saveStringToXml(new ArrayList<ProvinceBean>(), 0, 0, 0);
		start();
		GetIndexDataRes reply = index(0);
		assertTrue(StubServer.idleUntil(() -> AddressSelector.getInstace(app).initSuccess()));
		// After the fetch, the selector holds the address version that the index reply carries.
		assertEquals(reply.getAddressVersion(), AddressSelector.getInstace(app).getAddressVersion());
		View mark = shadowOf(shadowOf(tabs()).getSpecByTag("我的")).getIndicatorAsView()
				.findViewById(R.id.img_new_chat_msg);
		// The new-message mark inside the 我的 tab's indicator is shown only when isNewMsg is 1.
		assertEquals(reply.getIsNewMsg() == 1 ? View.VISIBLE : View.GONE, mark.getVisibility());

		// The first start fetches the ad picture; a start with it cached shows it, a tap opens its page.
		assertTrue(StubServer.idleUntil(() -> {
			// Waits until the image loader's disk cache holds a file for the ad image URL; until
			// then no start can show the ad.
			File file = EImageLoader.getImageLoader(app).getDiskCache().get(reply.getAdsImage());
			return file != null && file.exists();
		}));
		start();
		start();
		// Collects every dialog shown over the three starts, taking as ads only those that contain
		// R.id.img.
		List<Dialog> ads = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.img) != null) {
				ads.add(dialog);
			}
		}
		// Once a day (times 1) over three starts, whichever first had the picture cached.
		assertEquals(1, ads.size());
		assertTrue(ads.get(0).isShowing());
		ads.get(0).findViewById(R.id.img).performClick();
		// A tap on the picture dismisses the ad dialog and opens adsUrl under the fixed title
		// 广告详情.
		assertFalse(ads.get(0).isShowing());
		Intent web = started(WebBrowserActivity.class);
		assertEquals(reply.getAdsUrl(), web.getStringExtra("web_url"));
		assertEquals("广告详情", web.getStringExtra("web_title"));
	}

	@Test
	public void aFailedLaterPageIsAskedAgainAndAFailedFirstLoadNamesTheNetwork() throws Exception {
		start();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored; a null active network makes the screen's requests
		// fail.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		pullUp();
		assertEquals("加载更多失败", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// After a second of looper time the list is back in Mode.BOTH with its 10 rows, so the
		// failed page can be asked for again.
		assertEquals(Mode.BOTH, list.getMode());
		assertEquals(10, rows().getCount());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Page 2 again (not 3, which would come back empty).
		pullUp();
		assertTrue(StubServer.idleUntil(() -> rows().getCount() == 12));

		shadowOf(cm).setActiveNetworkInfo(null);
		Intent launch = new Intent(app, MainFragmentActivity.class);
		// Offline, a fresh launch shows the network failure string in txt_loading instead of rows.
		main = Robolectric.buildActivity(MainFragmentActivity.class, launch).setup().get();
		assertEquals(app.getString(R.string.loading_fail_net),
				((TextView) main.findViewById(R.id.txt_loading)).getText().toString());
		shadowOf(cm).setActiveNetworkInfo(network);
	}
}
