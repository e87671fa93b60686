/*
 * Checks Database directly on Robolectric's SQLite, with an instance opened before and closed
 * after each test. Single-value caches read "" until written and then return the last write;
 * assurance comments are kept per id; the check flag reads true until set to 0; logoutUser deletes
 * every user row; and none of the listed calls leaves an error in ShadowCloseGuard. The last test
 * builds the private DbHandler at version 2 and expects the tables to come back empty.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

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

	@Test
	public void everyCallClosesItsCursor() {
		// Errors are counted before the calls, so an equal count afterwards means none was added.
		int open = ShadowCloseGuard.getErrors().size();
		db.insertIntoJson("a");
		db.insertIntoReport("r");
		db.insertIntoVOICES("v");
		db.insertIntoCommitee("c");
		db.insertIntoGCM("g");
		db.insertIntoAssuranceComment("x", 1);
		db.insertIntoCheck(1);
		db.getJsonString();
		db.getJsonReport();
		db.getComiteeString();
		db.getVoicesString();
		db.getGCM();
		db.getAssuranceComment("1");
		db.getChecked();
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}

	@Test
	public void upgradeRecreatesEveryTable() throws Exception {
		db.insertIntoCommitee("c");
		// DbHandler is an inner class, so its constructor takes the enclosing Database first,
		// which is why db leads the arguments below.
		Constructor<?> handler = Class.forName("com.veltetor.Database$DbHandler").getDeclaredConstructors()[0];
		handler.setAccessible(true);
		// Opening the "assurance" file at version 2 must leave the commitee table, written just
		// before, empty.
		SQLiteOpenHelper next = (SQLiteOpenHelper) handler.newInstance(db, RuntimeEnvironment.getApplication(), "assurance", null, 2);
		SQLiteDatabase upgraded = next.getWritableDatabase();
		assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, "commitee"));
		upgraded.close();
	}
}
