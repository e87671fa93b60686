/*
 * Posts comments from Assurance_comment and ReportComment against a server started before each
 * test, with one Database kept open per test and closed after it together with the server. The
 * helpers register through the real Login screen, open either screen with fixed extras, type and
 * send a comment, and compare the list's comment rows. The tests fix the order of events: a
 * comment appears before the server answers, stays after "Comment sent", and is removed after
 * "failed to send comment"; without a user, text or registration id nothing is added.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 8: commenting on an assurance and on a report. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	BackendServer server;
	Database db;

	@Before
	public void start() {
		server = Helper.online();
		db = new Database(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void stop() {
		db.close();
		server.stop();
	}

	static void register() {
		// Registering through Login stores a token that the server issued, so later comments are
		// accepted.
		LoginTest.register((Login) Helper.start(new Intent(RuntimeEnvironment.getApplication(), Login.class)));
	}

	static Assurance_comment openAssurance(String id) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Assurance_comment.class)
				.putExtra("id", id).putExtra("details", "Free school meals").putExtra("from", "frag");
		Assurance_comment screen = (Assurance_comment) Helper.start(open);
		Helper.waitFor(() -> screen.list.getAdapter() != null);
		return screen;
	}

	/** Opens a report without comments as ReportFragment opens one. */
	static ReportComment openReport(String id) {
		return (ReportComment) Helper.start(new Intent(RuntimeEnvironment.getApplication(), ReportComment.class)
				.putExtra(StaticVariables.ID, id).putExtra(StaticVariables.JSONSTRING,
						"{\"id\":" + id + ",\"name\":\"n\",\"content\":\"c\",\"date\":\"d\",\"comment\":[]}"));
	}

	static void send(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.etProfileMessage)).setText(text);
		screen.findViewById(R.id.bProfileMessage).performClick();
	}

	static void assertRows(ListView list, String... comments) {
		assertEquals(Arrays.asList(comments), Helper.rows(list, R.id.tvProfileCustomComment));
	}

	@Test
	public void anAssuranceCommentShowsAtOnceAndReachesTheServer() {
		register();
		Assurance_comment screen = openAssurance("2");
		send(screen, "Our school has meals now");
		assertRows(screen.list, "Our school has meals now");
		Helper.waitFor(() -> "Comment sent".equals(ShadowToast.getTextOfLatestToast()));
		assertRows(screen.list, "Our school has meals now");
		ListView again = openAssurance("2").list;
		Helper.waitFor(() -> Helper.rows(again, R.id.tvProfileCustomComment).contains("Our school has meals now"));
	}

	@Test
	public void aRefusedCommentIsRemoved() {
		// A stored token that the server does not know makes the server refuse the comment.
		db.insertUser("Ama Mensah", "not-a-token", "Volta");
		Assurance_comment screen = openAssurance("2");
		send(screen, "Hello");
		assertRows(screen.list, "Hello");
		Helper.waitFor(() -> "failed to send comment".equals(ShadowToast.getTextOfLatestToast()));
		assertRows(screen.list);
	}

	@Test
	public void commentingNeedsAUserAndText() {
		Assurance_comment screen = openAssurance("2");
		send(screen, "Hello");
		// With no user row, sending opens Login instead of adding a row.
		assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		db.insertUser("Ama Mensah", "token", "Volta");
		send(screen, "   ");
		assertRows(screen.list);
		// Whitespace-only text adds no row and sends no broadcast, so CommentReceiver is never
		// reached.
		assertEquals(Collections.emptyList(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
	}

	@Test
	public void aReportCommentReachesTheServer() {
		register();
		// A stored registration id lets the report path send at once instead of registering first.
		db.insertIntoGCM("registered");
		Assurances app = Helper.launch();
		ReportComment report = ReportTest.openLongReport(app);
		send(report, "When is the next visit?");
		// The report's existing comment comes first, and the new one is added at the end.
		assertRows(report.list, "Thank you for the visits.", "When is the next visit?");
		Helper.waitFor(() -> "Comment sent".equals(ShadowToast.getTextOfLatestToast()));
		// After a fresh launch and a click on rlFaceBook, the cached report JSON must come to
		// contain the comment, which shows that the server stored it.
		Helper.launch().findViewById(R.id.rlFaceBook).performClick();
		Helper.waitFor(() -> db.getJsonReport().contains("When is the next visit?"));
	}

	@Test
	public void aReportCommentOnAnUnknownReportIsRemoved() {
		db.insertUser("Ama Mensah", "token", "Volta");
		db.insertIntoGCM("registered");
		// The server has no report 99, so the comment is refused.
		ReportComment report = openReport("99");
		send(report, "Hello");
		assertRows(report.list, "Hello");
		Helper.waitFor(() -> "failed to send comment".equals(ShadowToast.getTextOfLatestToast()));
		assertRows(report.list);
	}

	@Test
	public void aReportCommentWithoutARegistrationIdRegistersFirst() {
		db.insertUser("Ama Mensah", "token", "Volta");
		ReportComment report = openReport("2");
		send(report, "Hello");
		// With no registration id, StaticVariables.pd shows, a REGISTRATION service is started,
		// and no row is added.
		assertTrue(StaticVariables.pd.isShowing());
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", shadowOf(report).getNextStartedService().getAction());
		assertRows(report.list);
	}
}
