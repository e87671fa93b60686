/*
 * Runs the committee screens against a server started before each test. CommiteeList must show
 * MEMBERS in that order and cache them, and a tapped row opens CommiteeDetails, whose Talk button
 * and add menu item lead either to Login or to a comment dialog. A message sent from that dialog
 * must later appear among the VoicesFragment rows of a fresh launch.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: the committee list, a member's profile and Talk To Member. */
@RunWith(RobolectricTestRunner.class)
public class CommitteeTest {
	static final List<String> MEMBERS = Arrays.asList("Samuel Tetteh", "Abena Darko");
	BackendServer server;

	@Before
	public void start() {
		server = Helper.online();
	}

	@After
	public void stop() {
		server.stop();
	}

	static CommiteeList openList() {
		CommiteeList screen = (CommiteeList) Helper.start(new Intent(RuntimeEnvironment.getApplication(), CommiteeList.class));
		Helper.waitFor(() -> Helper.rows(screen.list, R.id.tvChatRowName).equals(MEMBERS));
		return screen;
	}

	static CommiteeDetails openMember(CommiteeList list, int position) {
		// With a null view, the position also serves as the row id.
		list.list.performItemClick(null, position, position);
		// The test starts the activity from the intent the list launched.
		return (CommiteeDetails) Helper.start(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void listsCachesAndOpensAMember() {
		CommiteeList list = openList();
		Database db = new Database(list).open();
		assertTrue(db.getComiteeString().contains("Abena"));
		CommiteeDetails member = openMember(list, 1);
		assertEquals("Abena Darko", ((TextView) member.findViewById(R.id.tvDetailsName)).getText().toString());
		assertEquals("Ranking Member", ((TextView) member.findViewById(R.id.tvDetailsPositon)).getText().toString());
		// Overwriting the cache with an empty list and reopening must still end with MEMBERS, so a
		// cache that differs from the server is replaced.
		db.insertIntoCommitee("{\"results\":[]}");
		db.close();
		ListView stale = ((CommiteeList) Helper.start(new Intent(list, CommiteeList.class))).list;
		Helper.waitFor(() -> Helper.rows(stale, R.id.tvChatRowName).equals(MEMBERS));
	}

	@Test
	public void talkToMemberNeedsAUserAndTextThenReachesTheVoices() {
		CommiteeDetails member = openMember(openList(), 0);
		member.findViewById(R.id.bComiteeTalk).performClick();
		// Without a user, Talk opens Login and the dialog stays hidden.
		assertEquals(Login.class.getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
		assertFalse(member.dd.isShowing());
		CommentTest.register();
		// Once registered, the add menu item opens the dialog.
		shadowOf(member).clickMenuItem(R.id.menu_add);
		assertTrue(member.dd.isShowing());
		member.dd.findViewById(R.id.bAdvanceSend).performClick();
		assertTrue("an empty text leaves the dialog open", member.dd.isShowing());
		((EditText) member.dd.findViewById(R.id.etAdvancedDialogComment)).setText("Please visit Ho");
		member.dd.findViewById(R.id.bAdvanceSend).performClick();
		// Non-empty text closes the dialog at once, and the toast comes after the server answers.
		assertFalse(member.dd.isShowing());
		Helper.waitFor(() -> "comment send message".equals(ShadowToast.getTextOfLatestToast()));
		Assurances app = Helper.launch();
		app.findViewById(R.id.rlTwitter).performClick();
		ListView voices = Helper.page(app, VoicesFragment.class).list;
		Helper.waitFor(() -> Helper.rows(voices, R.id.tvProfileCustomComment).contains("Please visit Ho"));
	}
}
