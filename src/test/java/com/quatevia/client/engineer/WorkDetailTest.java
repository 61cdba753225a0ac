/*
 * Opens the work detail through IntentUtil for seeded works and checks its content, the links to
 * the engineer and to sharing, the load-failure state, toggling praise with its broadcasts, and
 * follow, both logged out and logged in. It also checks the quick-order path to a chat. open()
 * waits for a non-empty title as the sign that the work has loaded. Tests that need a user log in
 * before calling open().
 */
package com.quatevia.client.engineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.EngineerInfoActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.activity.ShareActivity;
import com.quatevia.client.activity.WorksDetailActivity;
import com.quatevia.client.bean.WorkBean;
import com.quatevia.client.util.IntentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The work detail as the app opens it (IntentUtil.gotoWorksDetailActivity), on seeded works. */
@RunWith(RobolectricTestRunner.class)
public class WorkDetailTest {
	/**
	 * The broadcast action the detail sends when a work's praise count changes; lastBroadcastWork
	 * requires it.
	 */
	private static final String CHANGED = "com.quatevia.client.action.WORKS_INFO_CHANGED";
	private WorksDetailActivity detail;

	private void open(String worksId) throws Exception {
		// Starts the server without logging in, so the logged-out test can use the same open().
		StubServer.ensureRunning();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.gotoWorksDetailActivity(host, worksId);
		detail = Robolectric.buildActivity(WorksDetailActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		assertTrue(StubServer.idleUntil(() -> text(R.id.works_title).length() > 0));
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * Consumes the recorded intent and returns null when nothing was started; the refused-work
	 * test relies on that null.
	 */
	private Intent next() {
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void showsTheWorkItsEngineerAndServiceAndLinksOn() throws Exception {
		StubServer.login(RuntimeEnvironment.getApplication());
		open("301");
		assertEquals("连锁餐饮品牌官网", text(R.id.works_title));
		// Each tag is followed by a space, hence the trailing space.
		assertEquals("企业官网 响应式页面 ", text(R.id.works_tag));
		// Work 301 is seeded with three content blocks.
		assertEquals(3, ((LinearLayout) detail.findViewById(R.id.lay_works_content)).getChildCount());
		assertEquals("张工", text(R.id.nick_engineer));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_offer).getVisibility());
		assertEquals("企业官网建设", text(R.id.service_title));
		assertEquals("收费：2000~8000", text(R.id.service_fee));

		detail.findViewById(R.id.image_engineer).performClick();
		Intent engineer = next();
		assertEquals(EngineerInfoActivity.class.getName(), engineer.getComponent().getClassName());
		// The engineer link passes the id of the work's engineer, 101.
		assertEquals("101", engineer.getStringExtra("engineerId"));

		detail.findViewById(R.id.layout_share).performClick();
		Intent share = next();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("连锁餐饮品牌官网", share.getStringExtra("shareTitle"));
		// The share URL ends in a path built from the work id.
		assertTrue(share.getStringExtra("openShareUrl").endsWith("/edw-v3/web/works-301"));
	}

	@Test
	public void aWorkTheServerRefusesShowsTheLoadFailureAndItsButtonsWaitForTheWork() throws Exception {
		StubServer.login(RuntimeEnvironment.getApplication());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// No work 399 is seeded, so the server refuses it.
		IntentUtil.gotoWorksDetailActivity(host, "399");
		detail = Robolectric.buildActivity(WorksDetailActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		// The server answered (no such work): not a network failure.
		assertTrue(StubServer.idleUntil(() -> "加载失败，点击重试".equals(text(R.id.loading))));
		// None of these buttons may start anything while the work has not loaded.
		for (int id : new int[] { R.id.layout_share, R.id.image_engineer, R.id.attention_eng, R.id.btn_talk }) {
			detail.findViewById(id).performClick();
		}
		// A null here proves that none of the four clicks started an activity.
		assertNull(next());
	}

	@Test
	public void praiseTwiceReturnsToTheFirstCountAndBroadcastsEachCount() throws Exception {
		StubServer.login(RuntimeEnvironment.getApplication());
		open("305");
		View heart = detail.findViewById(R.id.img_praise);
		// The starting like state is read, not assumed, so the test works from either state.
		boolean liked = heart.isSelected();
		String first = text(R.id.txt_praise_num);

		detail.findViewById(R.id.layout_praise).performClick();
		assertTrue(StubServer.idleUntil(() -> heart.isSelected() != liked));
		// For example, a first count of 7 becomes 8 when not yet liked, or 6 when already liked.
		int now = Integer.parseInt(first) + (liked ? -1 : 1);
		assertEquals(String.valueOf(now), text(R.id.txt_praise_num));
		// Each toggle broadcasts the updated bean carrying the new count.
		assertEquals(now, lastBroadcastWork().getWorksPraise());

		detail.findViewById(R.id.layout_praise).performClick();
		assertTrue(StubServer.idleUntil(() -> heart.isSelected() == liked));
		assertEquals(first, text(R.id.txt_praise_num));
		assertEquals(first, String.valueOf(lastBroadcastWork().getWorksPraise()));
		assertEquals("305", lastBroadcastWork().getWorksId());
	}

	private WorkBean lastBroadcastWork() {
		// Every broadcast the application sent during this test; only the last one is checked.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(CHANGED, last.getAction());
		// The changed work travels as a serialized bean under "worksBean".
		return (WorkBean) last.getSerializableExtra("worksBean");
	}

	@Test
	public void followWithoutLoginGoesBackToTheMainScreen() throws Exception {
		// No login here, so following has to redirect.
		open("303");
		detail.findViewById(R.id.attention_eng).performClick();
		Intent main = next();
		assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
		// The redirect marks its intent with the "main" extra and closes the detail.
		assertTrue(main.getBooleanExtra("main", false));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void followFlipsTheButtonAndBack() throws Exception {
		StubServer.login(RuntimeEnvironment.getApplication());
		open("303");
		// Read rather than assumed, because the seeded follow state may differ.
		String label = text(R.id.attention_eng);
		detail.findViewById(R.id.attention_eng).performClick();
		assertTrue(StubServer.idleUntil(() -> !label.equals(text(R.id.attention_eng))));
		detail.findViewById(R.id.attention_eng).performClick();
		assertTrue(StubServer.idleUntil(() -> label.equals(text(R.id.attention_eng))));
	}

	@Test
	public void quickOrderOnTheLinkedServiceOpensItsBiddingChat() throws Exception {
		StubServer.login(RuntimeEnvironment.getApplication());
		open("303");
		// The order is created on the server before the chat opens; peek waits without consuming
		// the intent.
		detail.findViewById(R.id.btn_talk).performClick();
		assertTrue(StubServer.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null));
		Intent chat = next();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertFalse(TextUtils.isEmpty(chat.getStringExtra("orderId")));
	}
}
