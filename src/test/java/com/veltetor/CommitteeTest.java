package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** Job 10: the committee list and a member's profile. */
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
		list.list.performItemClick(null, position, position);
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
		db.insertIntoCommitee("{\"results\":[]}");
		db.close();
		ListView stale = ((CommiteeList) Helper.start(new Intent(list, CommiteeList.class))).list;
		Helper.waitFor(() -> Helper.rows(stale, R.id.tvChatRowName).equals(MEMBERS));
	}
}
