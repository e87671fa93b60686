/*
 * Tests the Login screen against a local BackendServer. Filling in first name, last name and
 * region and pressing register must finish the screen and store a user row with the server's
 * token. A blank field must instead be refused with a toast before any progress dialog shows.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 12: registering stores the user with the server's token. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	BackendServer server;
	Login login;

	@Before
	public void start() {
		server = Helper.online();
		login = (Login) Helper.start(new Intent(RuntimeEnvironment.getApplication(), Login.class));
	}

	@After
	public void stop() {
		server.stop();
	}

	static void fill(Login login, String first, String last, String region) {
		((EditText) login.findViewById(R.id.etLoginFirstName)).setText(first);
		((EditText) login.findViewById(R.id.etLoginLastName)).setText(last);
		((EditText) login.findViewById(R.id.etLoginRegion)).setText(region);
		login.findViewById(R.id.bLoginRegister).performClick();
	}

	/** Registers through the Login screen and returns the stored token. */
	static String register(Login login) {
		fill(login, "Ama", "Mensah", "Volta");
		// The row is read only after Login finishes. The stored name is the first and last name
		// joined by a space, and the token sits in server_id.
		Helper.waitFor(login::isFinishing);
		Database db = new Database(login).open();
		Cursor c = db.getUserDetails();
		c.moveToFirst();
		assertEquals("Ama Mensah", c.getString(c.getColumnIndex("name")));
		assertEquals("Volta", c.getString(c.getColumnIndex("region_id")));
		String token = c.getString(c.getColumnIndex("server_id"));
		db.close();
		return token;
	}

	@Test
	public void registersAndStoresTheToken() {
		assertFalse(register(login).isEmpty());
	}

	@Test
	public void anEmptyFieldIsRefused() {
		// A last name of one space counts as empty: the screen shows a toast, no progress dialog
		// appears, and the screen stays open.
		fill(login, "Ama", " ", "Volta");
		assertEquals("Fill in your name and region", ShadowToast.getTextOfLatestToast());
		assertFalse(login.pDialog.isShowing());
		assertFalse(login.isFinishing());
	}
}
