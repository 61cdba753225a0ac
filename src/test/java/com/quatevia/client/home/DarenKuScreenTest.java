/*
 * Opens the engineer showcase with no extras, after first saving the server's province list into
 * AddressSelector storage. Expected rows come from asking StubServer directly with the parameters
 * the screen should send: page 1, size 10, the sort flag and the province, city and area codes.
 * Assertions then compare engineer id lists, so they follow the server data instead of fixed
 * values. The sort and address popups are opened from header buttons and read from the
 * application's latest PopupWindow.
 */
package com.quatevia.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.DarenKuActivity;
import com.quatevia.client.activity.EngineerInfoActivity;
import com.quatevia.client.adapter.RecommendAdapter;
import com.quatevia.client.bean.EngineerBean;
import com.quatevia.client.city.selector.AddressSelector;
import com.quatevia.client.city.selector.CityBean;
import com.quatevia.client.city.selector.ProvinceBean;
import com.quatevia.client.parser.MasterInfoParser;
import com.quatevia.client.parser.ProvinceListParser;
import com.quatevia.client.response.GetMasterInfoResponse;
import com.quatevia.client.response.ProvinceListRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engineer showcase as the 达人cool tab opens it (no extras), with the province list the home
 * tab has saved, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DarenKuScreenTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The saved list, kept so tests can work out the codes and names their picks should produce.
	 */
	private List<ProvinceBean> provinces;
	private DarenKuActivity page;
	private PullToRefreshListView list;

	@Before
	public void openShowcase() throws Exception {
		StubServer.ensureRunning();
		AddressSelector selector = AddressSelector.getInstace(app);
		// Fetches the address list with no parameters, as the list the screen will read.
		provinces = ((ProvinceListRes) StubServer.send(app, null, "getAddressList", false,
				new ProvinceListParser(app))).getProvinceList();
		// Stored with the selector's current version values.
		selector.saveStringToXml(provinces, selector.getAddressVersion(), selector.getTagVersion(),
				selector.getAdsVersion());
		page = Robolectric.buildActivity(DarenKuActivity.class, new Intent(app, DarenKuActivity.class)).setup().get();
		list = (PullToRefreshListView) page.findViewById(R.id.base_listview);
		// Sort flag "0" with empty codes is the default, nationwide request.
		List<String> all = ids(engineers("0", "", "", "").getEngineerList());
		// The screen loads asynchronously; the wait ends when its rows match the server's answer
		// in order.
		assertTrue(StubServer.idleUntil(() -> all.equals(shownIds())));
	}

	/**
	 * Asks for page 1 only, so comparisons cover just the first 10 rows.
	 */
	private GetMasterInfoResponse engineers(String sort, String province, String city, String area) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNum", "1");
		map.put("pageSize", "10");
		map.put("orderSign", sort);
		map.put("provinceCode", province);
		map.put("cityCode", city);
		map.put("areaCode", area);
		return (GetMasterInfoResponse) StubServer.send(app, map, "masterInfo", true, new MasterInfoParser(app));
	}

	private static List<String> ids(List<EngineerBean> engineers) {
		List<String> ids = new ArrayList<String>();
		for (EngineerBean e : engineers) {
			ids.add(e.getEngineerId());
		}
		return ids;
	}

	private RecommendAdapter rows() {
		// The cast fails if the list holds any adapter other than the recommend one.
		return (RecommendAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** The engineers the list shows (an empty list shows one tip row, with no item). */
	private List<String> shownIds() {
		List<EngineerBean> shown = new ArrayList<EngineerBean>();
		// An empty result shows one tip row with no item, so getItem throws; the catch stops the
		// loop and yields an empty list.
		for (int i = 0; i < rows().getCount(); i++) {
			try {
				shown.add(rows().getItem(i));
			} catch (IndexOutOfBoundsException tipRow) {
				break;
			}
		}
		return ids(shown);
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The popup the header's button opens. */
	private View popup(int button) {
		page.findViewById(button).performClick();
		// The popup is looked up on the application, since the screen does not hand it back.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		return window.getContentView();
	}

	private static void pick(View popup, int listId, int position) {
		ListView list = (ListView) popup.findViewById(listId);
		// The position doubles as the row id, which is what the popup's list passes along.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void engineersAndTheFiveRecommendedOpenTheirPagesAndSortingReorders() throws Exception {
		// The masters list is separate from the engineer list and fills the five recommended slots
		// in order.
		List<EngineerBean> masters = engineers("0", "", "", "").getMasterList();
		int[] names = { R.id.text_daren1, R.id.text_daren2, R.id.text_daren3, R.id.text_daren4, R.id.text_daren5 };
		for (int i = 0; i < 5; i++) {
			assertEquals(masters.get(i).getNickname(), text(names[i]));
		}
		// The third recommended slot opens the page of masters.get(2).
		page.findViewById(R.id.lay_daren3).performClick();
		assertEquals(masters.get(2).getEngineerId(),
				shadowOf(page).getNextStartedActivity().getStringExtra("engineerId"));
		ListView listView = list.getRefreshableView();
		// One past the header count is the second data row.
		int second = listView.getHeaderViewsCount() + 1;
		listView.performItemClick(rows().getView(1, null, listView), second, second);
		Intent engineer = shadowOf(page).getNextStartedActivity();
		assertEquals(EngineerInfoActivity.class.getName(), engineer.getComponent().getClassName());
		assertEquals(rows().getItem(1).getEngineerId(), engineer.getStringExtra("engineerId"));

		View sorting = popup(R.id.btn_sort);
		String label = ((TextView) sorting.findViewById(R.id.btn_sort2)).getText().toString();
		// Picking a sort option closes the popup and copies the option's label to the header.
		sorting.findViewById(R.id.btn_sort2).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(label, text(R.id.text_sort));
		// Sort flag "1" with the other parameters unchanged must give the new order.
		List<String> byDeals = ids(engineers("1", "", "", "").getEngineerList());
		assertTrue(StubServer.idleUntil(() -> byDeals.equals(shownIds())));
	}

	@Test
	public void anAreaFiltersAndASecondProvinceSendsItsOwnCity() throws Exception {
		ProvinceBean p0 = provinces.get(0), p1 = provinces.get(1);
		CityBean c0 = p0.getcList().get(0), c1 = p1.getcList().get(0);

		View address = popup(R.id.btn_address);
		// The popup's three lists are province, city and area; picking an area starts the filtered
		// request.
		pick(address, R.id.list1, 0);
		pick(address, R.id.list2, 0);
		pick(address, R.id.list3, 0);
		// A loading dialog shows while the filter request runs and is hidden once rows arrive.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		List<String> there = ids(engineers("0", p0.getpCode(), c0.getcCode(), c0.getaList().get(0).getaCode())
				.getEngineerList());
		assertTrue(StubServer.idleUntil(() -> there.equals(shownIds())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The header shows the city name and the area name joined by a dot.
		assertEquals(c0.getcName() + "." + c0.getaList().get(0).getaName(), text(R.id.text_address));

		// A city of the first province, then the second province: its first city's areas and code.
		address = popup(R.id.btn_address);
		pick(address, R.id.list1, 0);
		pick(address, R.id.list2, 0);
		// After a city of the first province, picking the second province must switch to its first
		// city, so the area pick sends c1's codes.
		pick(address, R.id.list1, 1);
		pick(address, R.id.list3, 0);
		List<String> elsewhere = ids(engineers("0", p1.getpCode(), c1.getcCode(), c1.getaList().get(0).getaCode())
				.getEngineerList());
		// Rules out passing only because both the expected and the shown lists are empty.
		assertFalse(elsewhere.isEmpty());
		assertTrue(StubServer.idleUntil(() -> elsewhere.equals(shownIds())));
		assertEquals(c1.getcName() + "." + c1.getaList().get(0).getaName(), text(R.id.text_address));

		// The whole-country button clears every code, and the label returns to the nationwide
		// text.
		popup(R.id.btn_address).findViewById(R.id.btn_province).performClick();
		List<String> all = ids(engineers("0", "", "", "").getEngineerList());
		assertTrue(StubServer.idleUntil(() -> all.equals(shownIds())));
		assertEquals("全国", text(R.id.text_address));

		// A second province without cities has no areas to pick from.
		p1.setcList(new ArrayList<CityBean>());
		address = popup(R.id.btn_address);
		pick(address, R.id.list1, 0);
		pick(address, R.id.list1, 1);
		// A province with no cities offers no area list, so the third list is hidden.
		assertEquals(View.GONE, address.findViewById(R.id.list3).getVisibility());
	}
}
