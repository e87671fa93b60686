/*
 * Drives the Assurances app under Robolectric, with a BackendServer started through Helper.online
 * or with Helper.offline, and checks the assurance list, its Database cache, the retry dialog, and
 * the assurance screen with its comments. SERVER is the order of texts the server is expected to
 * list, and CACHED is a one-row payload in the shape the list reads. Tests that start a server
 * keep it in the field so that stop can shut it down after each test.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 4 and 5: the Assurances page and an assurance with its comments. */
@RunWith(RobolectricTestRunner.class)
public class AssuranceTest {
	/**
	 * LONG must stay longer than 150 characters, or the substring(0, 150) assertions below would
	 * throw.
	 */
	static final String LONG = "Every district hospital will have a working ambulance by the end of next year, with trained crews on call day and night, so that no patient waits more than an hour for transport.";
	static final List<String> SERVER = Arrays.asList(LONG,
			"Free school meals will reach every public primary school.",
			"Textbooks for all junior high pupils before the new term.");
	static final String CACHED = "{\"results\":[{\"id\":9,\"date\":\"d\",\"details\":\"Cached\",\"official\":{\"position\":\"p\",\"user\":{\"first_name\":\"A\",\"last_name\":\"B\"}}}]}";
	BackendServer server;

	@After
	public void stop() {
		// server stays null in tests that only go offline.
		if (server != null)
			server.stop();
	}

	static void cache(String json) {
		Database db = new Database(RuntimeEnvironment.getApplication()).open();
		db.insertIntoJson(json);
		db.close();
	}

	static ListView assurances(Assurances app) {
		// The list comes from the AssuranceFragment page of the launched app.
		return Helper.page(app, AssuranceFragment.class).list;
	}

	@Test
	public void listsTheServersAssurancesAndCachesThem() {
		server = Helper.online();
		ListView list = assurances(Helper.launch());
		// The adapter is set only after the server answers, so the test waits for it before
		// reading rows.
		Helper.waitFor(() -> list.getAdapter() != null);
		assertEquals(SERVER, Helper.rows(list, R.id.tvAssuranceContent));
		Database db = new Database(RuntimeEnvironment.getApplication()).open();
		// The answer must also be written to the assurance cache.
		assertTrue(db.getJsonString().contains("Free school meals"));
		db.close();
	}

	@Test
	public void aCachedListShowsAtOnceAndRedrawsWhenTheServersDiffers() {
		Helper.offline();
		cache(CACHED);
		// Offline with a cache, the cached row shows at once and no retry dialog appears.
		assertEquals(Arrays.asList("Cached"), Helper.rows(assurances(Helper.launch()), R.id.tvAssuranceContent));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		server = Helper.online();
		// A second launch with the server up must replace the cached row with the server's rows,
		// which shows that a differing answer is redrawn.
		ListView list = assurances(Helper.launch());
		Helper.waitFor(() -> Helper.rows(list, R.id.tvAssuranceContent).equals(SERVER));
	}

	@Test
	public void aFailedFirstLoadOffersRetry() {
		Helper.offline();
		Helper.launch();
		// Offline with an empty cache, the first load fails and the dialog appears.
		Helper.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Low internet connection", shadowOf(dialog).getMessage().toString());
		assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	/** Opens the long assurance from its row's Comment button, after Share sends its text. */
	static Intent openLong(Assurances app) {
		ListView list = assurances(app);
		Helper.waitFor(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		// Share must be clicked first: its ACTION_SEND intent is the next started activity, so the
		// Comment click that follows yields the intent that is returned.
		row.findViewById(R.id.bAssuranceShare).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(LONG));
		row.findViewById(R.id.bAssuranceRowComment).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void anAssuranceExpandsAndShowsItsFeedback() {
		server = Helper.online();
		Intent open = openLong(Helper.launch());
		// The first row is the assurance with id "1", and it is opened with from set to "frag".
		assertEquals("1", open.getStringExtra("id"));
		assertEquals("frag", open.getStringExtra("from"));
		Assurance_comment screen = (Assurance_comment) Helper.start(open);
		TextView text = (TextView) screen.findViewById(R.id.tvAssuranceContent);
		View more = screen.findViewById(R.id.ivAssuranceMore);
		// The collapsed text is the first 150 characters plus "..."; after expanding and
		// collapsing again it ends in " ..." with a space, and both forms are asserted.
		assertEquals(LONG.substring(0, 150) + "...", text.getText().toString());
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals(LONG, text.getText().toString());
		more.performClick();
		assertEquals(LONG.substring(0, 150) + " ...", text.getText().toString());
		Helper.waitFor(() -> screen.list.getAdapter() != null);
		// The server's feedback for assurance 1 is the single comment shown.
		assertEquals(Arrays.asList("Our district still has none."), Helper.rows(screen.list, R.id.tvProfileCustomComment));
	}

	@Test
	public void cachedCommentsShowBeforeTheServersAnswer() {
		Helper.offline();
		Database db = new Database(RuntimeEnvironment.getApplication()).open();
		// The comment cache is keyed by the int 1, while the screen gets the id as the string "1".
		db.insertIntoAssuranceComment("{\"user_comments\":[{\"comment\":{\"created\":\"c\",\"text\":\"Cached comment\",\"user\":{\"first_name\":\"A\",\"last_name\":\"B\"}}}]}", 1);
		db.close();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Assurance_comment.class)
				.putExtra("id", "1").putExtra("details", "Short").putExtra("from", "frag");
		Assurance_comment screen = (Assurance_comment) Helper.start(open);
		// Offline, the cached comment shows and the text comes from the "details" extra.
		assertEquals(Arrays.asList("Cached comment"), Helper.rows(screen.list, R.id.tvProfileCustomComment));
		assertEquals("Short", ((TextView) screen.findViewById(R.id.tvAssuranceContent)).getText().toString());
	}
}
