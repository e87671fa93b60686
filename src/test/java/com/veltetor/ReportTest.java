/*
 * Tests the Reports and Voices pages of Assurances against a local BackendServer, reading each
 * list through its adapter once the page has set one. Reports are reached through the rlFaceBook
 * tab and Voices through rlTwitter.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 7 and 9: the Reports page with a report's comments, and the Voices page. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	/**
	 * Longer than 150 characters, so the report screen first shows the first 150 characters plus
	 * "...", and the full text only after ivAssuranceMore is tapped.
	 */
	static final String LONG = "The committee visited twelve district hospitals and found that seven of them had no working ambulance, while four had vehicles that had not been serviced in more than two years.";
	BackendServer server;
	Assurances app;

	@Before
	public void launch() {
		server = Helper.online();
		app = Helper.launch();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Opens the Reports page and then the first report from its list. */
	static ReportComment openLongReport(Assurances app) {
		app.findViewById(R.id.rlFaceBook).performClick();
		ListView list = Helper.page(app, ReportFragment.class).list;
		// The wait ends once the page has set an adapter on its list.
		Helper.waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("Health sector report", "Education sector report"),
				Helper.rows(list, R.id.tvProfileCustomFrom));
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		// The first row must open the report with the ID extra "1".
		assertEquals("1", open.getStringExtra(StaticVariables.ID));
		return (ReportComment) Helper.start(open);
	}

	@Test
	public void aReportShowsItsPreviewAndComments() {
		ReportComment report = openLongReport(app);
		TextView text = (TextView) report.findViewById(R.id.tvAssuranceContent);
		assertEquals(LONG.substring(0, 150) + "...", text.getText().toString());
		assertEquals("Health sector report", ((TextView) report.findViewById(R.id.tvAssuranceName)).getText().toString());
		report.findViewById(R.id.ivAssuranceMore).performClick();
		assertEquals(LONG, text.getText().toString());
		assertEquals(Arrays.asList("Thank you for the visits."), Helper.rows(report.list, R.id.tvProfileCustomComment));
	}

	@Test
	public void voicesListsAllSixLists() {
		app.findViewById(R.id.rlTwitter).performClick();
		ListView list = Helper.page(app, VoicesFragment.class).list;
		Helper.waitFor(() -> list.getAdapter() != null);
		// The rows of all six lists arrive in one list, in this order. Row 5's sender field holds
		// a phone number.
		assertEquals(Arrays.asList("When will the road be fixed?", "Please visit our clinic.", "Our district still has none.",
				"The books arrived in our school.", "We will visit next month.", "No teacher in our school for a month.",
				"Clinic opened today, thank you."), Helper.rows(list, R.id.tvProfileCustomComment));
		assertEquals("0240000001", Helper.rows(list, R.id.tvProfileCustomFrom).get(5));
	}
}
