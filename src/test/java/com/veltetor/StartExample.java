package com.veltetor;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app as Android launches it, under Robolectric, and prints what the
 * screen shows. Not part of the test suite; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		Helper.offline();
		Assurances app = Helper.launch();
		Helper.waitFor(() -> ((ListView) app.findViewById(R.id.lvHomeList)).getAdapter() != null);
		System.out.println("Tabs:");
		for (int id : new int[] { R.id.tvHome, R.id.tvAssurance, R.id.tvFaceBook, R.id.tvTwitter })
			System.out.println("  " + ((TextView) app.findViewById(id)).getText());
		System.out.println("Home:");
		for (String item : Helper.rows((ListView) app.findViewById(R.id.lvHomeList), R.id.tvHomeRowText))
			System.out.println("  " + item);
	}
}
