/*
 * Checks that a toggled category on the followed-categories screen is saved to the server and
 * returns RESULT_OK. open() starts the screen with an explicit intent and waits until categories
 * are listed. toggleFirstAndSave flips the first category, taps save and waits for the screen to
 * finish. The test toggles once, reopens the screen to read the server's state, then toggles again
 * so the shared server data ends as it began.
 */
package com.quatevia.client.engineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quatevia.client.R;
import com.quatevia.client.StubServer;
import com.quatevia.client.activity.AttentionActivity;
import com.quatevia.client.adapter.AttentionAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The followed categories screen, started as the home tab starts it (explicit intent, result 10015). */
@RunWith(RobolectricTestRunner.class)
public class FollowedCategoriesTest {

	/**
	 * Each call builds a new host and screen; the wait requires at least one category row before
	 * returning.
	 */
	private AttentionActivity open() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AttentionActivity screen = Robolectric.buildActivity(AttentionActivity.class,
				new Intent(host, AttentionActivity.class)).setup().get();
		ListView list = screen.findViewById(R.id.attention_listview);
		assertTrue(StubServer.idleUntil(() -> list.getAdapter().getCount() > 0));
		return screen;
	}

	/** Taps the first category's follow button, saves, and returns whether it is followed now. */
	private boolean toggleFirstAndSave() throws Exception {
		AttentionActivity screen = open();
		ListView list = screen.findViewById(R.id.attention_listview);
		AttentionAdapter adapter = (AttentionAdapter) list.getAdapter();
		// Read before the click; the returned !followed relies on one tap flipping exactly this
		// flag.
		boolean followed = adapter.getSelectList().get(0);
		adapter.getView(0, null, list).findViewById(R.id.lay_add_attention).performClick();
		// Saving sends the change and closes the screen; isFinishing is the sign that the server
		// accepted it.
		screen.findViewById(R.id.btn_right).performClick();
		assertTrue(StubServer.idleUntil(screen::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("已修改兴趣范围", ShadowToast.getTextOfLatestToast());
		return !followed;
	}

	@Test
	public void savingAChangedCategoryReturnsOkAndTheServerKeepsIt() throws Exception {
		// Log in before the first open, since the categories are saved for the logged-in user.
		StubServer.login(RuntimeEnvironment.getApplication());
		boolean followed = toggleFirstAndSave();
		AttentionActivity again = open();
		ListView list = again.findViewById(R.id.attention_listview);
		// The reopened screen loads from the server, so a match shows the change was stored, not
		// just held on screen.
		assertEquals(followed, ((AttentionAdapter) list.getAdapter()).getSelectList().get(0));
		// Close the reopened screen before the second toggle opens its own.
		again.finish();
		// Back as it was, for the home feed's order.
		assertEquals(!followed, toggleFirstAndSave());
	}
}
