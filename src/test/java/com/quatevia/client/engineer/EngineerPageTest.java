/*
 * Drives the engineer profile screen, logged in, through Robolectric against StubServer. Setup
 * opens the page with the exact intent IntentUtil builds and waits until the list shows the
 * services adapter. Each tab switch is a click on a tab view. A tab counts as loaded once the
 * adapter inside the list changes class. Rows are read through PtrLists, which unwraps the header
 * adapter. Every StubServer.idleUntil wait is asserted true, so a condition that never holds fails
 * the test instead of hanging it.
 */
package com.quatevia.client.engineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.EngineerInfoActivity;
import com.quatevia.client.activity.WorksDetailActivity;
import com.quatevia.client.adapter.ServiceAdapter;
import com.quatevia.client.adapter.TradeRecordAdapter;
import com.quatevia.client.adapter.WorksAdapter;
import com.quatevia.client.bean.WorkBean;
import com.quatevia.client.util.IntentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The engineer page as the app opens it (IntentUtil.gotoEngineerInfoActivity) for the seeded
 * engineer 101, logged in: 2 services, 3 works, 12 trade records.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineerPageTest {
	/**
	 * Recreated for every test by openEngineerPage, so no test sees another's tab or follow state.
	 */
	private EngineerInfoActivity page;
	/**
	 * One list serves every tab; only its wrapped adapter and pull mode change when the tab
	 * changes.
	 */
	private PullToRefreshListView list;

	@Before
	public void openEngineerPage() throws Exception {
		// Log in before the page starts, so its first requests already go out as that user.
		StubServer.login(RuntimeEnvironment.getApplication());
		// The plain host activity is only a starting context: IntentUtil records an intent on it,
		// and that intent, extras included, is what builds the page.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.gotoEngineerInfoActivity(host, "101");
		page = Robolectric.buildActivity(EngineerInfoActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		list = page.findViewById(R.id.enginner_listview);
		// The services load asynchronously; rows() is null until an adapter is set, and null
		// instanceof fails, so this wait covers both cases.
		assertTrue(StubServer.idleUntil(() -> rows() instanceof ServiceAdapter));
	}

	/**
	 * Returns null before the page sets any adapter.
	 */
	private BaseAdapter rows() {
		return PtrLists.rows(list);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * A null convertView makes the adapter inflate a fresh row, parented to the inner ListView as
	 * a real row would be.
	 */
	private View row(int i) {
		return rows().getView(i, null, list.getRefreshableView());
	}

	private void click(int id) {
		page.findViewById(id).performClick();
	}

	@Test
	public void profileAndServicesComeFirstThenEachTabPagesAndKeepsItsPage() throws Exception {
		// Searching the decor view covers the whole window, including the list header that holds
		// the profile.
		View root = page.getWindow().getDecorView();
		assertEquals("张工", text(root, R.id.txt_nick));
		assertEquals("经验  10", text(root, R.id.txt_experience_num));
		// The highlighted tab is the one that loads: services.
		assertTrue(page.findViewById(R.id.txt_service).isSelected());
		assertFalse(page.findViewById(R.id.txt_trade_record).isSelected());
		assertEquals(2, rows().getCount());
		assertEquals("企业官网建设", text(row(0), R.id.service_title));

		click(R.id.txt_trade_record);
		assertTrue(StubServer.idleUntil(() -> rows() instanceof TradeRecordAdapter));
		// The first trade page holds 10 of the 12 seeded records; with more left, the list lets
		// the user pull from the end.
		assertEquals(10, rows().getCount());
		assertEquals(Mode.PULL_FROM_END, list.getMode());
		PtrLists.pullUp(list);
		// Captured before the second page arrives, to show that appending rows does not move the
		// scroll position.
		int shown = list.getRefreshableView().getFirstVisiblePosition();
		assertTrue(StubServer.idleUntil(() -> rows().getCount() == 12));
		// All 12 of 12 records are loaded, so pulling from the end is switched off.
		assertEquals(Mode.DISABLED, list.getMode());
		// The next page adds to the rows in view; the list does not jump back to the tab bar.
		PtrLists.idle();
		assertEquals(shown, list.getRefreshableView().getFirstVisiblePosition());

		// The pinned tab bar only appears once the list has scrolled past the in-list tab bar.
		PtrLists.scrollToLastRow(list);
		// Scrolled down, the pinned tab bar shows. Through it to services and back to trades: each
		// tab comes back at once with the rows it had.
		assertEquals(View.VISIBLE, page.findViewById(R.id.lay_enginner).getVisibility());
		// The pinned bar mirrors whichever tab is selected in the list header.
		assertTrue(page.findViewById(R.id.select_trade_record).isSelected());
		click(R.id.select_service);
		// No wait here: the switch back shows the rows already held for that tab, with no new
		// request.
		assertEquals(2, rows().getCount());
		click(R.id.select_trade_record);
		assertEquals(12, rows().getCount());
		// The trade tab's pull mode is restored with its rows, so the exhausted list stays
		// disabled.
		assertEquals(Mode.DISABLED, list.getMode());
		assertTrue(page.findViewById(R.id.txt_trade_record).isSelected());
		// A selection made in the pinned bar is copied back to the in-list tab bar.
		assertFalse(page.findViewById(R.id.txt_service).isSelected());
	}

	@Test
	public void aRowOfTheWorksTabOpensThatWork() throws Exception {
		click(R.id.txt_works);
		assertTrue(StubServer.idleUntil(() -> rows() instanceof WorksAdapter));
		assertEquals(3, rows().getCount());
		ListView listView = list.getRefreshableView();
		// performItemClick positions count header views, so the first data row sits at the header
		// count, not at 0.
		int first = listView.getHeaderViewsCount();
		listView.performItemClick(row(0), first, first);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(WorksDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the id of the bean the clicked row shows.
		assertEquals(((WorkBean) rows().getItem(0)).getWorksId(), detail.getStringExtra("worksId"));
	}

	@Test
	public void followThenUnfollowMovesTheCountByOneAndBack() throws Exception {
		View root = page.getWindow().getDecorView();
		TextView button = page.findViewById(R.id.btn_attention);
		// The label and count are read instead of assumed, because the seeded follow state may
		// differ between runs.
		String label = button.getText().toString(), count = text(root, R.id.txt_attention_num);
		button.performClick();
		// A label change is the sign that the server has answered the click.
		assertTrue(StubServer.idleUntil(() -> !label.equals(button.getText().toString())));
		// If the label is the follow prompt, the click follows and the count rises by 1; otherwise
		// it unfollows. For example, a count of 12 becomes 13 or 11.
		int step = "+关注TA".equals(label) ? 1 : -1;
		assertEquals(number(count) + step, number(text(root, R.id.txt_attention_num)));
		button.performClick();
		assertTrue(StubServer.idleUntil(() -> label.equals(button.getText().toString())));
		// After the second click, the exact original text must come back, not just the original
		// number.
		assertEquals(count, text(root, R.id.txt_attention_num));
	}

	/**
	 * Keeps only the digits, so a label such as "x 12" gives 12. Text with no digits makes
	 * parseInt throw NumberFormatException.
	 */
	private static int number(String s) {
		return Integer.parseInt(s.replaceAll("\\D", ""));
	}

	@Test
	public void privateMessageRefusesEmptyTextThenSends() throws Exception {
		click(R.id.btn_msg);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("To:张工", text(dialog.getWindow().getDecorView(), R.id.user_nick));
		// Sending with empty text is refused: a toast is shown and the dialog stays open.
		dialog.findViewById(R.id.btn_sub_msg).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.edt_pri_msg)).setText("您好，想问一下官网的报价");
		dialog.findViewById(R.id.btn_sub_msg).performClick();
		// The dialog closes at once on send; the success toast only comes after the server
		// replies.
		assertFalse(dialog.isShowing());
		assertTrue(StubServer.idleUntil(() -> "私信发送成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void talkOnAServiceMakesAnOrderAndOpensItsBiddingChat() throws Exception {
		// The discuss button first creates an order on the server. peek waits for the chat launch
		// without consuming it, so getNextStartedActivity can still read it.
		row(0).findViewById(R.id.btn_discuss).performClick();
		assertTrue(StubServer.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened for the order that was just made, so it must carry a non-empty
		// orderId.
		assertFalse(TextUtils.isEmpty(chat.getStringExtra("orderId")));
	}
}
