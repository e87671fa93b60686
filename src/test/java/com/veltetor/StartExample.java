package com.veltetor;

import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app as Android launches it, under Robolectric, against the backend stand-in
 * of stubs/, and prints what the screen shows. Not part of the test suite; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		BackendServer server = Helper.online();
		Assurances app = Helper.launch();
		Helper.waitFor(() -> ((ListView) app.findViewById(R.id.lvHomeList)).getAdapter() != null);
		System.out.println("Tabs:");
		for (int id : new int[] { R.id.tvHome, R.id.tvAssurance, R.id.tvFaceBook, R.id.tvTwitter })
			System.out.println("  " + ((TextView) app.findViewById(id)).getText());
		System.out.println("Home:");
		for (String item : Helper.rows((ListView) app.findViewById(R.id.lvHomeList), R.id.tvHomeRowText))
			System.out.println("  " + item);
		app.findViewById(R.id.rlAssurance).performClick();
		ListView assurances = Helper.page(app, AssuranceFragment.class).list;
		Helper.waitFor(() -> assurances.getAdapter() != null);
		System.out.println("Assurances (from " + StaticVariables.MAIN_SERVER + "assurances/):");
		for (String row : Helper.rows(assurances, R.id.tvAssuranceContent))
			System.out.println("  " + row);
		server.stop();
	}
}
