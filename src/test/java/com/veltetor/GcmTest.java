/*
 * Drives GCMIntentService and DisplayNotification under Robolectric against a local BackendServer
 * and checks what they leave behind: the registration id in the Database, the shared
 * StaticVariables.pd dialog, and the notifications they post together with the intents those open.
 * Setup points StaticVariables at a fresh server and opens the Database. Teardown closes the
 * Database before stopping the server.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 13, 14 and 15: GCM registration, a pushed message and DisplayNotification. */
@RunWith(RobolectricTestRunner.class)
public class GcmTest {
	BackendServer server;
	Database db;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		server = Helper.online();
		db = new Database(app).open();
	}

	@After
	public void stop() {
		db.close();
		server.stop();
	}

	/**
	 * Starts a new GCMIntentService with the intent by calling create, then startCommand with
	 * flags 0 and start id 1. Because the class is named here, an intent without a component, like
	 * the error intent below, still reaches the service.
	 */
	static void deliver(Intent intent) {
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Reads the intent saved in the content PendingIntent of the notification posted under id,
	 * through Robolectric's shadow NotificationManager.
	 */
	private Intent notificationIntent(int id) {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void registrationStoresTheIdAndClosesTheDialog() {
		Assurances launcher = Helper.launch();
		Intent registration = shadowOf(launcher).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		// The dialog is shown first, so the wait below proves that registration dismissed it.
		StaticVariables.pd = new ProgressDialog(launcher);
		StaticVariables.pd.show();
		deliver(registration);
		String id = registration.getStringExtra("registration_id");
		Helper.waitFor(() -> id.equals(db.getGCM()) && !StaticVariables.pd.isShowing());
		StaticVariables.pd.show();
		// A failed registration must also dismiss the dialog, and the assert that follows shows
		// that the stored id is kept.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "AUTHENTICATION_FAILED"));
		Helper.waitFor(() -> !StaticVariables.pd.isShowing());
		assertEquals(id, db.getGCM());
	}

	@Test
	public void aMessageNotifiesAndRefreshesTheAssurances() {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("name", "New assurance")
				.putExtra("message", "Clean water for every school").putExtra("id", "4"));
		Helper.waitFor(() -> db.getJsonString().contains("Free school meals"));
		Intent open = notificationIntent(0);
		assertEquals(Assurance_comment.class.getName(), open.getComponent().getClassName());
		// Each extra the message carried, plus "from" set to "noti", must travel into the intent
		// the notification opens.
		assertEquals("noti", open.getStringExtra("from"));
		assertEquals("New assurance", open.getStringExtra("name"));
		assertEquals("4", open.getStringExtra("id"));
		Assurance_comment screen = (Assurance_comment) Helper.start(open);
		assertEquals("Clean water for every school", ((TextView) screen.findViewById(R.id.tvAssuranceContent)).getText().toString());
		screen.onBackPressed();
		// Back from this screen must start Assurances and finish the screen.
		assertEquals(Assurances.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void displayNotificationPostsAgainAndFinishes() {
		DisplayNotification screen = (DisplayNotification) Helper.start(new Intent(app, DisplayNotification.class)
				.putExtra("NotifID", 7).putExtra("name", "Ama").putExtra("details", "Clinic opened").putExtra("id", "3"));
		// The NotifID extra, 7 here, is the id the notification is posted under.
		Intent open = notificationIntent(7);
		assertEquals("noti", open.getStringExtra("from"));
		assertEquals("Clinic opened", open.getStringExtra("details"));
		assertEquals("3", open.getStringExtra("id"));
		assertTrue(screen.isFinishing());
	}
}
