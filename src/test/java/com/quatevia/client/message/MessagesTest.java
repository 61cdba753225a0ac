/*
 * Drives the message screen under Robolectric after StubServer.login. The setup opens the screen
 * through IntentUtil.gotoMessageActivity from a bare host activity and waits until the list holds
 * MessageAdapter rows. Each test switches tabs by clicking the tab text views and waits with
 * StubServer.idleUntil for the list's wrapped adapter to change. It then inspects rows built with
 * getView. The letter tests first post a letter with replyPrivateLetter so there is a known row to
 * reply to or delete. The paging test posts submitOrder needs until the message list is longer
 * than one page of ten.
 */
package com.quatevia.client.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.account.Flow;
import com.quatevia.client.activity.PersonalMsgActivity;
import com.quatevia.client.activity.WebBrowserActivity;
import com.quatevia.client.adapter.MessageAdapter;
import com.quatevia.client.adapter.PrivateLetterAdapter;
import com.quatevia.client.bean.MessageBean;
import com.quatevia.client.bean.PrivateLetterBean;
import com.quatevia.client.parser.GetMessagesParser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.response.GetMessagesResponse;
import com.quatevia.client.util.IntentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The message screen as the Mine tab opens it (IntentUtil.gotoMessageActivity), logged in: the
 * notice tab first, then the private letters, with a letter of this test's own (to engineer 103).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Both fields are set in openMessages before each test. list is the ListView inside the
	 * pull-to-refresh widget, whose adapter reaches the tests wrapped in a HeaderViewListAdapter.
	 */
	private PersonalMsgActivity page;
	private ListView list;

	@Before
	public void openMessages() throws Exception {
		StubServer.login(RuntimeEnvironment.getApplication());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// gotoMessageActivity only records the start on the host. The recorded intent is taken
		// from the host's shadow and the screen is built from it, so whatever extras IntentUtil
		// puts in reach the screen.
		IntentUtil.gotoMessageActivity(host);
		page = Robolectric.buildActivity(PersonalMsgActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		list = ((PullToRefreshListView) page.findViewById(R.id.msg_listview)).getRefreshableView();
		// The list loads asynchronously and the wait is asserted true, so every test starts with
		// at least one notice-tab row from a MessageAdapter.
		assertTrue(StubServer.idleUntil(() -> rows() instanceof MessageAdapter && rows().getCount() > 0));
	}

	/**
	 * Unwraps the header wrapper to reach the adapter the screen set. It returns null while no
	 * adapter is set, which lets wait conditions call it early. Any adapter that is not a
	 * HeaderViewListAdapter fails the cast.
	 */
	private BaseAdapter rows() {
		ListAdapter adapter = list.getAdapter();
		return adapter == null ? null : (BaseAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
	}

	/** A finger at the list's end dragging up past the footer and letting go. */
	private void pullUp() {
		PullToRefreshListView ptr = (PullToRefreshListView) page.findViewById(R.id.msg_listview);
		// Selecting the last data row, with the header views counted, puts the list at its end.
		// The 100 ms idle lets that layout run before the gesture, so the drag starts from the end
		// as pull-from-end needs.
		list.setSelection(list.getHeaderViewsCount() + rows().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The drag starts at 90% of the widget height and moves up ten steps of 8% each, ten
		// milliseconds apart, then releases at the last point. On a 1000-pixel-high widget that is
		// y 900 down to y 100.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() * 0.9f, step = ptr.getHeight() * 0.08f;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 10 * step, 0));
	}

	@Test
	public void theMessageTabPagesByTen() throws Exception {
		// Each posted need leaves a message; make sure there are more than one page of them.
		Map<String, String> map = new HashMap<String, String>();
		// Reads the current message count from page 1 of type 0 through the same request name the
		// screen uses.
		map.put("type", "0");
		map.put("pageNum", "1");
		map.put("pageSize", "10");
		int total = ((GetMessagesResponse) StubServer.send(page, map, "getMessageList", true,
				new GetMessagesParser(page))).getDataSize();
		// Posts needs until total reaches 11, which relies on each posted need adding one message.
		// Starting from 4 messages, for example, it posts seven needs, leaving at least one
		// message beyond the first page of ten.
		for (; total <= 10; total++) {
			Map<String, String> need = new HashMap<String, String>();
			need.put("description", "消息分页 " + total);
			need.put("bidMaxNum", "3");
			need.put("bidMaxDay", "3");
			need.put("price", "100");
			assertEquals(1, StubServer.send(page, need, "submitOrder", true, new ParserBase(page)).getResult());
		}
		// Clicking the message tab reloads page 1. The wait needs exactly ten MessageBean rows and
		// pull-up enabled as PULL_FROM_END.
		page.findViewById(R.id.txt_msg).performClick();
		assertTrue(StubServer.idleUntil(() -> rows().getCount() == 10 && rows().getItem(0) instanceof MessageBean
				&& ((PullToRefreshListView) page.findViewById(R.id.msg_listview)).getMode() == Mode.PULL_FROM_END));
		// After the pull, the list must grow past ten rows.
		pullUp();
		assertTrue(StubServer.idleUntil(() -> rows().getCount() > 10));
	}

	@Test
	public void aNoticeWithALinkOpensItsPage() {
		// Scans the loaded notices for the first one of type 1 and checks only that one. The test
		// fails if there is none.
		for (int i = 0; i < rows().getCount(); i++) {
			MessageBean notice = (MessageBean) rows().getItem(i);
			if (notice.getType() == 1) {
				// On this tab a type-1 notice must show its link marker. The item click passes the
				// position with the header views added, and the raw row index as the id.
				assertEquals(View.VISIBLE, rows().getView(i, null, list).findViewById(R.id.msg_link).getVisibility());
				list.performItemClick(null, i + list.getHeaderViewsCount(), i);
				// The click must start WebBrowserActivity with the notice's URL and title as the
				// web_url and web_title extras.
				Intent web = shadowOf(page).getNextStartedActivity();
				assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
				assertEquals(notice.getNoticeUrl(), web.getStringExtra("web_url"));
				assertEquals(notice.getTitle(), web.getStringExtra("web_title"));
				assertTrue(notice.getNoticeUrl().startsWith("http://"));
				return;
			}
		}
		throw new AssertionError("no notice with a link");
	}

	@Test
	public void theMessageTabShowsNoLinkSinceATapOpensNone() throws Exception {
		// On a server of the test's own the first page still holds the seeded 代金券到账, a type-1 message.
		try (Flow.OwnServer own = new Flow.OwnServer()) {
			Flow.logIn();
			page.findViewById(R.id.txt_msg).performClick();
			// The one-element array lets the lambda record the matching row. The last match wins,
			// and -1 keeps the wait polling.
			final int[] row = { -1 };
			assertTrue(StubServer.idleUntil(() -> {
				for (int i = 0; i < rows().getCount(); i++) {
					if ("代金券到账".equals(((MessageBean) rows().getItem(i)).getTitle())) {
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}));
			// A type-1 message shows its link marker on the notice tab but must show none on the
			// message tab.
			assertEquals(1, ((MessageBean) rows().getItem(row[0])).getType());
			assertEquals(View.GONE, rows().getView(row[0], null, list).findViewById(R.id.msg_link).getVisibility());
		}
	}

	/** Sends a letter to engineer 103, opens the letter tab and returns the row of that letter. */
	private View ownLetterRow(String text) throws Exception {
		// Posts a letter with id 0 to engineer 103 and requires result 1 before the letter tab is
		// opened.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "0");
		map.put("engineerId", "103");
		map.put("content", text);
		assertEquals(1, StubServer.send(page, map, "replyPrivateLetter", true, new ParserBase(page)).getResult());
		page.findViewById(R.id.txt_Private_Letter).performClick();
		// Waits for the adapter to switch to PrivateLetterAdapter. It then matches rows by the
		// caller's unique text, so letters left by earlier runs are not picked.
		assertTrue(StubServer.idleUntil(() -> rows() instanceof PrivateLetterAdapter));
		for (int i = 0; i < rows().getCount(); i++) {
			if (((PrivateLetterBean) rows().getItem(i)).getContent().contains(text)) {
				return rows().getView(i, null, list);
			}
		}
		throw new AssertionError("own letter not listed");
	}

	@Test
	public void aReplyNeedsText() throws Exception {
		// The nanoTime suffix makes each run's letter distinct. The reply button opens a dialog,
		// and submitting it empty must show the empty-content toast and keep the dialog open.
		ownLetterRow("reply-" + System.nanoTime()).findViewById(R.id.btn_reply).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_sub_msg).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.edt_pri_msg)).setText("好的，谢谢");
		dialog.findViewById(R.id.btn_sub_msg).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(StubServer.idleUntil(() -> "回复私信成功！".equals(ShadowToast.getTextOfLatestToast())));

		// Back on the notice tab, until the notices load the list still holds the letters: a tap opens nothing.
		page.findViewById(R.id.txt_notice).performClick();
		// Clicks the first data row, with the headers counted, right after the tab switch and
		// without idling. The click therefore reaches the letter rows that are still in place.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void aDeletedLetterLeavesTheList() throws Exception {
		String text = "delete-" + System.nanoTime();
		ownLetterRow(text).findViewById(R.id.btn_delete).performClick();
		// quit_ok confirms the delete dialog. After the success toast, no remaining row may
		// contain the unique text.
		ShadowDialog.getLatestDialog().findViewById(R.id.quit_ok).performClick();
		assertTrue(StubServer.idleUntil(() -> "删除私信成功！".equals(ShadowToast.getTextOfLatestToast())));
		for (int i = 0; i < rows().getCount(); i++) {
			assertFalse(((PrivateLetterBean) rows().getItem(i)).getContent().contains(text));
		}
	}
}
