/*
 * Feeds the app the broadcasts the JPush SDK sends and checks what the app's receiver makes of
 * them. push() builds an ACTION_MESSAGE_RECEIVED intent with a content type and an orderId in the
 * JSON extra, sends it, and idles the main looper so the receiver and anything it posts run before
 * the assertions. The tests read the results from several places: PushMsgManager's singleton flag
 * map, the Mine tab's order marker, an open letter list, JPushInterface.ALIASES_SET and the next
 * started activity. The map, MineOrderActivity.isForeground and ALIASES_SET are static, so tests
 * reset them or use unique keys.
 */
package com.quatevia.client.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.MainFragmentActivity;
import com.quatevia.client.activity.MineOrderActivity;
import com.quatevia.client.activity.PersonalMsgActivity;
import com.quatevia.client.adapter.PrivateLetterAdapter;
import com.quatevia.client.bean.PrivateLetterBean;
import com.quatevia.client.parser.ParserBase;
import com.quatevia.client.util.PackageUtil;
import com.quatevia.client.util.PushMsgManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pushes as the push service hands them to the app (its broadcasts, through the manifest's
 * receiver): a custom message becomes the app's PUSH_MSG broadcast, an opened notification opens
 * the message screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Idling the main looper after sendBroadcast is what delivers the broadcast. Without it, the
	 * assertions would run before the receiver.
	 */
	private void push(String type, String orderId) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, type);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"orderId\":\"" + orderId + "\"}");
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anOrderPushFlagsItsOrderByContentType() {
		// nanoTime makes the order ids unique, so flags left in the shared map by other tests
		// cannot match.
		String id = "push-" + System.nanoTime();
		// No order screen in front (another test class may have left one resumed).
		MineOrderActivity.isForeground = false;
		// Each content type gets its own order id, such as id plus "quote". The first three types
		// must each be stored as a one-element list holding that type, and "other" must add no
		// key.
		for (String type : new String[] { "bidding", "quote", "finishdelivery", "other" }) {
			push(type, id + type);
		}
		Map<String, List<String>> flags = PushMsgManager.getInstance().getMsgMap();
		assertEquals(Arrays.asList("bidding"), flags.get(id + "bidding"));
		assertEquals(Arrays.asList("quote"), flags.get(id + "quote"));
		assertEquals(Arrays.asList("finishdelivery"), flags.get(id + "finishdelivery"));
		assertFalse(flags.containsKey(id + "other"));
	}

	@Test
	public void aPushWhileTheMineTabShowsMarksItsOrdersRow() throws Exception {
		StubServer.login(app);
		MineOrderActivity.isForeground = false;
		// Clears flags from earlier tests so the marker starts hidden.
		PushMsgManager.getInstance().getMsgMap().clear();
		// Starts the main screen with launch_hide_loading set, selects tab index 2 and idles so
		// that tab's views exist before the marker is read.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent(app, MainFragmentActivity.class).putExtra("launch_hide_loading", true)).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		View orders = main.findViewById(R.id.img_order_new_msg);
		assertEquals(View.GONE, orders.getVisibility());
		// The marker must be visible right after push's own idle, with no further wait.
		push("bidding", "2405010001");
		assertEquals(View.VISIBLE, orders.getVisibility());
	}

	@Test
	public void aLoginSetsThePushAliasOnce() throws Exception {
		// The static set is cleared so only aliases set in this test count.
		JPushInterface.ALIASES_SET.clear();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// This first launch runs before login, so it has no alias to set.
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class, launcher)
				.setup();
		StubServer.login(app);
		MainFragmentActivity before = main.get();
		// newIntent hands over the post-login intent. Saving state and building a new instance
		// from before.getIntent() then replays a recreate.
		main.newIntent(new Intent(app, MainFragmentActivity.class).putExtra("launch_login_suc", true));
		// recreate() rebuilds the screen from the intent last given to setIntent, as a device does
		// (Robolectric's own rebuild uses the first intent).
		Bundle state = new Bundle();
		main.saveInstanceState(state);
		Robolectric.buildActivity(MainFragmentActivity.class, before.getIntent()).setup(state);
		// Exactly one alias must have been set: the prefix plus the logged-in phone.
		List<String> aliases = Arrays.asList(PackageUtil.JPUSH_ALIAS_PREFIX + StubServer.PHONE);
		assertEquals(aliases, JPushInterface.ALIASES_SET);
		// A later start with the alias stored leaves it alone.
		Robolectric.buildActivity(MainFragmentActivity.class, launcher).setup();
		assertEquals(aliases, JPushInterface.ALIASES_SET);
	}

	@Test
	public void aPushReloadsTheOpenLetterTab() throws Exception {
		StubServer.login(app);
		// Built without an intent. The test waits for any adapter, then opens the letter tab, so
		// the push arrives while letters are shown.
		PersonalMsgActivity page = Robolectric.buildActivity(PersonalMsgActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.msg_listview)).getRefreshableView();
		assertTrue(StubServer.idleUntil(() -> list.getAdapter() != null));
		page.findViewById(R.id.txt_Private_Letter).performClick();
		assertTrue(StubServer.idleUntil(() -> letters(list) != null));

		String text = "pushed-" + System.nanoTime();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "0");
		map.put("engineerId", "104");
		map.put("content", text);
		// The letter is posted straight to the server, not through the screen, so only the push
		// can bring it into the list.
		assertEquals(1, StubServer.send(page, map, "replyPrivateLetter", true, new ParserBase(page)).getResult());
		// Sent with content type letter and an empty orderId. The list is polled until a row
		// contains the unique text.
		push("letter", "");
		assertTrue(StubServer.idleUntil(() -> {
			PrivateLetterAdapter rows = letters(list);
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				if (((PrivateLetterBean) rows.getItem(i)).getContent().contains(text)) {
					return true;
				}
			}
			return false;
		}));
	}

	/**
	 * Returns null until the wrapped adapter is a PrivateLetterAdapter, so waits on it pass only
	 * once the letter tab has loaded.
	 */
	private PrivateLetterAdapter letters(ListView list) {
		ListAdapter adapter = list.getAdapter();
		Object rows = adapter == null ? null : ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return rows instanceof PrivateLetterAdapter ? (PrivateLetterAdapter) rows : null;
	}

	@Test
	public void anOpenedNotificationOpensTheMessages() {
		// The notification-opened broadcast must start PersonalMsgActivity from the application.
		// It must carry the same notification id through and set FLAG_ACTIVITY_SINGLE_TOP.
		Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 12001);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PersonalMsgActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(12001, started.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
	}
}
