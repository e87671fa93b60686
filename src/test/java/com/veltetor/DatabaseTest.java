package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache, user, registration and flag rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	Database db;

	@Before
	public void open() {
		db = new Database(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void cachesKeepOneValueEach() {
		assertEquals("", db.getJsonString());
		db.insertIntoJson("a");
		db.insertIntoJson("b");
		db.insertIntoReport("r");
		assertEquals("b", db.getJsonString());
		assertEquals("r", db.getJsonReport());
		assertEquals("", db.getVoicesString());
		db.insertIntoGCM("id1");
		db.insertIntoGCM("id2");
		assertEquals("id2", db.getGCM());
	}

	@Test
	public void commentsAreCachedPerAssurance() {
		db.insertIntoAssuranceComment("one", 1);
		db.insertIntoAssuranceComment("two", 2);
		db.insertIntoAssuranceComment("one again", 1);
		assertEquals("one again", db.getAssuranceComment("1"));
		assertEquals("two", db.getAssuranceComment("2"));
		assertEquals("", db.getAssuranceComment("3"));
	}

	@Test
	public void checkFlagDefaultsToTrue() {
		assertTrue(db.getChecked());
		db.insertIntoCheck(0);
		assertFalse(db.getChecked());
		db.insertIntoCheck(1);
		assertTrue(db.getChecked());
	}

	@Test
	public void logoutDeletesEveryUser() {
		db.insertUser("A B", "t1", "Volta");
		db.insertUser("C D", "t2", "Ashanti");
		assertEquals(2, db.getUserDetails().getCount());
		db.logoutUser();
		assertEquals(0, db.getUserDetails().getCount());
	}
}
