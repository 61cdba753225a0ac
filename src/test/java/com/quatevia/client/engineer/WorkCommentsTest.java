/*
 * Follows a work's comments along the app's own path: work detail, then the comment list for
 * result 10016, then the review screen for result 10014. Each screen is built on its own, so the
 * test hands every result back itself with receiveResult, using the request intent kept from the
 * launch. Every test logs in first. openComments leaves the detail, the comment list and its list
 * view in fields for the assertions.
 */
package com.quatevia.client.engineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.CommentListActivity;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.activity.ReviewWorkActivity;
import com.quatevia.client.activity.WorksDetailActivity;
import com.quatevia.client.db.DBAccesser;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.util.IntentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * A work's comments as the app reaches them: work detail → comment list (result 10016) → writing
 * one (result 10014), and the counts handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkCommentsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private WorksDetailActivity detail;
	/**
	 * Kept so the comment list's result can later be delivered to the detail with its original
	 * request.
	 */
	private IntentForResult listIntent;
	private CommentListActivity comments;
	private PullToRefreshListView list;

	@Before
	public void logIn() throws Exception {
		StubServer.login(app);
	}

	private void openComments(String worksId) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.gotoWorksDetailActivity(host, worksId);
		detail = Robolectric.buildActivity(WorksDetailActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		// A non-empty title is the sign that the work has loaded, and its buttons work only after
		// that.
		assertTrue(StubServer.idleUntil(() -> text(detail, R.id.works_title).length() > 0));
		detail.findViewById(R.id.layout_review).performClick();
		listIntent = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(10016, listIntent.requestCode);
		comments = Robolectric.buildActivity(CommentListActivity.class, listIntent.intent).setup().get();
		list = comments.findViewById(R.id.comment_listview);
		View noData = comments.findViewById(R.id.text_commentList_nodata);
		// Works with or without comments: the wait ends on the first rows or on the no-data view.
		assertTrue(StubServer.idleUntil(() -> PtrLists.rows(list).getCount() > 0 || noData.isShown()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void commentListPagesTenAtATime() throws Exception {
		// Posts 11 comments straight to the server, so the work has more than the first page of
		// 10; each send must report result 1.
		for (int i = 0; i < 11; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("worksId", "309");
			map.put("message", "第" + i + "条评论，写得不错");
			assertEquals(1, StubServer.send(app, map, "worksMessage", true, new ParserBase(app)).getResult());
		}
		openComments("309");
		// Only the first page of 10 is shown, and more remain, so pulling from the end is on.
		assertEquals(10, PtrLists.rows(list).getCount());
		assertEquals(Mode.PULL_FROM_END, list.getMode());
		PtrLists.pullUp(list);
		// Checks for more than 10, not exactly 11, because the work may already hold comments from
		// earlier runs.
		assertTrue(StubServer.idleUntil(() -> PtrLists.rows(list).getCount() > 10));
	}

	@Test
	public void writingRefusesEmptyTextThenPostsAndTheCountReachesTheWork() throws Exception {
		// The local user row a comment is signed with is written when the mine tab loads.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("我的");
		// Waits for the row stored under StubServer.PHONE.
		assertTrue(StubServer.idleUntil(() -> DBAccesser.getInstance(app).getUserInfo(StubServer.PHONE) != null));

		openComments("306");
		// The work's count from before this visit, used for the final check.
		int before = Integer.parseInt(text(detail, R.id.txt_review_num));
		comments.findViewById(R.id.layout_edit).performClick();
		IntentForResult reviewIntent = shadowOf(comments).getNextStartedActivityForResult();
		assertEquals(10014, reviewIntent.requestCode);
		ReviewWorkActivity review = Robolectric.buildActivity(ReviewWorkActivity.class, reviewIntent.intent).setup().get();

		// An empty comment is refused with a toast, and the screen stays open.
		review.findViewById(R.id.btn_publish).performClick();
		assertEquals("评论的内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(review.isFinishing());
		((EditText) review.findViewById(R.id.edt_review)).setText("配色和排版都很舒服");
		review.findViewById(R.id.btn_publish).performClick();
		// The screen finishes only after the server accepts the comment.
		assertTrue(StubServer.idleUntil(review::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
		// The result carries the author's nickname, so the list can draw the new row without
		// reloading.
		assertNotNull(shadowOf(review).getResultIntent().getStringExtra("nickname"));

		// The list puts the new comment on top, and back tells the work one was added.
		shadowOf(comments).receiveResult(reviewIntent.intent, Activity.RESULT_OK, shadowOf(review).getResultIntent());
		View top = PtrLists.rows(list).getView(0, null, list.getRefreshableView());
		assertEquals("配色和排版都很舒服", ((TextView) top.findViewById(R.id.comment)).getText().toString());
		comments.onBackPressed();
		// Back reports how many comments were added during this visit: one. The default 0 would
		// mean the extra is missing.
		assertEquals(1, shadowOf(comments).getResultIntent().getIntExtra("commentCount", 0));
		// The detail adds the returned count to its shown number; for example, 4 becomes 5.
		shadowOf(detail).receiveResult(listIntent.intent, shadowOf(comments).getResultCode(),
				shadowOf(comments).getResultIntent());
		assertEquals(String.valueOf(before + 1), text(detail, R.id.txt_review_num));
	}
}
