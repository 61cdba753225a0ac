/*
 * Drives the first posting step, CommitNeedActivity, opened through
 * IntentUtil.gotoCommitNeedActivity with or without a hot-spot id. openForm waits for the type
 * list to load. The tests then fill text fields and set the address through SelectAddressActivity
 * or a mocked location fix. They expand type rows, click tags in their grids and press next. A
 * valid form starts DetailedDescriptionActivity with a serialized NeedBean that nextBean unpacks;
 * an invalid one shows a toast and starts nothing, which refused checks.
 */
package com.quatevia.client.need;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.CommitNeedActivity;
import com.quatevia.client.activity.DetailedDescriptionActivity;
import com.quatevia.client.activity.SelectAddressActivity;
import com.quatevia.client.bean.NeedBean;
import com.quatevia.client.city.selector.AddressSelector;
import com.quatevia.client.parser.ProvinceListParser;
import com.quatevia.client.response.ProvinceListRes;
import com.quatevia.client.util.IntentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Step 1 of posting a need (CommitNeedActivity), opened with the extras the 达人cool tab passes.
 */
@RunWith(RobolectricTestRunner.class)
public class NeedFormTest {

	@Before
	public void setUp() throws Exception {
		StubServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// The location is set through a static call, so clearing it after each test keeps one
		// test's fix from filling the next test's address.
		LocationManagerProxy.setLocation(null);
	}

	@Test
	public void standardNeedWithPickedAddressAndTagsGoesToTheDetailStep() throws Exception {
		// The address list the home tab stores after "index".
		ProvinceListRes provinces = (ProvinceListRes) StubServer.send(RuntimeEnvironment.getApplication(), null,
				"getAddressList", false, new ProvinceListParser(RuntimeEnvironment.getApplication()));
		// Stores the fetched provinces before the picker is built. The picker's first province,
		// city and district are then clicked and must give the expected address.
		AddressSelector.getInstace(RuntimeEnvironment.getApplication()).saveStringToXml(provinces.getProvinceList(), 0, 0, 0);
		CommitNeedActivity form = openForm(null);
		text(form, R.id.edt_need_des).setText("做一个公司官网");
		text(form, R.id.edt_price).setText("3000");

		// Tapping the address field starts the picker for a result. Feeding the picker's result
		// code and intent back to the form fills the field with the three picked names joined.
		text(form, R.id.edt_address).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		SelectAddressActivity picker = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup().get();
		clickItem(picker, R.id.province_listview, 0);
		clickItem(picker, R.id.city_listview, 0);
		clickItem(picker, R.id.district_listview, 0);
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("广东省深圳市南山区", text(form, R.id.edt_address).getText().toString());

		// Opening the first type scrolls its row (list position 2, after the two headers) up.
		ListView list = (ListView) form.findViewById(R.id.need_type_listView);
		row(list, "网站开发").findViewById(R.id.lay_type_name).performClick();
		layout();
		// Either the first visible position moved past 0 or the first child sits partly above the
		// top; both count as scrolled up.
		assertTrue(list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0);
		// Picks tags 0 and 1 from the expanded grid. The label joins them with " , " and shows the
		// delete control.
		clickTag(list, "网站开发", 0);
		clickTag(list, "网站开发", 1);
		assertEquals("企业官网 , 电商平台", text(form, R.id.need_tags).getText().toString());
		assertEquals(View.VISIBLE, form.findViewById(R.id.need_lay_delete_tag).getVisibility());

		form.findViewById(R.id.next).performClick();
		NeedBean bean = nextBean(form);
		assertEquals("做一个公司官网", bean.getDescription());
		assertEquals("广东省深圳市南山区", bean.getAddress());
		assertEquals("深圳市", bean.getCity());
		assertEquals("南山区", bean.getArea());
		assertEquals(3000, bean.getPrice());
		assertEquals("企业官网 , 电商平台", bean.getTags());
		// Type ids hold one entry per tag, here 1 twice for two tags of the same type.
		assertEquals("1,1", bean.getTypeIds());
	}

	@Test
	public void hotSpotPresetsItsTypeAndTheLocationFillsTheAddress() throws Exception {
		// The mocked fix is set before the form opens and must fill the address field.
		AMapLocation fix = new AMapLocation("lbs");
		fix.setProvince("北京市");
		fix.setCity("北京市");
		fix.setDistrict("朝阳区");
		LocationManagerProxy.setLocation(fix);
		// Hot-spot id 1 cuts the type list to one data row and presets its first tag. The
		// description is filled by the form, since none is typed.
		CommitNeedActivity form = openForm("1");
		layout();
		assertEquals("北京市朝阳区", text(form, R.id.edt_address).getText().toString());
		ListView list = (ListView) form.findViewById(R.id.need_type_listView);
		// The row count excludes the header views.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("企业官网", text(form, R.id.need_tags).getText().toString());

		text(form, R.id.edt_price).setText("2000");
		form.findViewById(R.id.next).performClick();
		NeedBean bean = nextBean(form);
		assertEquals("需要一个展示公司产品和新闻的企业官网，电脑和手机都能浏览。", bean.getDescription());
		assertEquals("北京市", bean.getProvince());
		assertEquals("1", bean.getTypeIds());
	}

	@Test
	public void emptyFieldsLowPriceAndAFourthTagAreRefused() throws Exception {
		// Refusals come in field order: description, city, price, tags, then the minimum price.
		// Each field must be filled to reach the next check, and a price of 9 fails only after a
		// tag is chosen.
		CommitNeedActivity form = openForm(null);
		refused(form, "需求描述不能为空！");
		text(form, R.id.edt_need_des).setText("改版");
		refused(form, "城市不能为空！");
		text(form, R.id.edt_address).setText("上海市浦东新区");
		refused(form, "报价不能为空！");
		text(form, R.id.edt_price).setText("9");
		refused(form, "请选择标签！");
		ListView list = (ListView) form.findViewById(R.id.need_type_listView);
		row(list, "网站开发").findViewById(R.id.lay_type_name).performClick();
		layout();
		clickTag(list, "网站开发", 0);
		refused(form, "报价最小值为10元");

		// Three tags from one type reach the limit. A fourth from another type must be refused
		// with a toast, leave the label unchanged and stay unselected.
		clickTag(list, "网站开发", 1);
		clickTag(list, "网站开发", 2);
		row(list, "移动应用").findViewById(R.id.lay_type_name).performClick();
		layout();
		clickTag(list, "移动应用", 0);
		assertEquals("最多只能选择3个标签！", ShadowToast.getTextOfLatestToast());
		assertEquals("企业官网 , 电商平台 , 响应式页面", text(form, R.id.need_tags).getText().toString());
		assertTrue(!tag(list, "移动应用", 0).isSelected());
	}

	/**
	 * The wait needs a data row beyond the headers. Then the loading view must be hidden, and a
	 * last idle lays out the rows that row() scans.
	 */
	private static CommitNeedActivity openForm(String hotSpotId) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.gotoCommitNeedActivity(host, hotSpotId);
		Intent start = shadowOf(host).getNextStartedActivityForResult().intent;
		CommitNeedActivity form = Robolectric.buildActivity(CommitNeedActivity.class, start).setup().get();
		ListView list = (ListView) form.findViewById(R.id.need_type_listView);
		assertTrue(StubServer.idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()));
		assertEquals(View.GONE, form.findViewById(R.id.loading).getVisibility());
		layout();
		return form;
	}

	/**
	 * Fails unless next shows exactly this toast and starts nothing for a result.
	 */
	private static void refused(Activity form, String toast) {
		form.findViewById(R.id.next).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivityForResult());
	}

	private static NeedBean nextBean(Activity form) {
		Intent next = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(DetailedDescriptionActivity.class.getName(), next.getComponent().getClassName());
		// The bean travels as the serializable needBean extra.
		return (NeedBean) next.getSerializableExtra("needBean");
	}

	private static void layout() {
		// Runs pending layout and posted work, so expanded rows and their grids have children to
		// find.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView text(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	private static void clickItem(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Passes a null view and reuses the position as the id.
		list.performItemClick(null, position, position);
	}

	private static View row(ListView list, String type) {
		// Searches only the laid-out children, so the row must be on screen. Children without a
		// txt_need_type view are skipped by the null check.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.txt_need_type);
			if (name != null && type.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + type);
	}

	private static View tag(ListView list, String type, int index) {
		// The grid must be visible, meaning its type row is expanded. The index is a child index
		// of the grid, so only laid-out tags count.
		GridView grid = (GridView) row(list, type).findViewById(R.id.tag_gridview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		return grid.getChildAt(index);
	}

	private static void clickTag(ListView list, String type, int index) {
		tag(list, type, index).performClick();
		// Idles after each click so the tag label and selection state are updated before the next
		// check.
		layout();
	}
}
