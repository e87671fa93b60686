package com.veltetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part for the tests and the start example. */
final class Helper {
	private Helper() {
	}

	/** Points the app at this machine, where nothing listens on port 1. */
	static void offline() {
		StaticVariables.serverUrl = "http://127.0.0.1:1/assurance/functions.php";
		StaticVariables.MAIN_SERVER = "http://127.0.0.1:1/api/v1.0/";
	}

	/** Starts the backend stand-in on a free port and points the app at it. */
	static BackendServer online() {
		try {
			BackendServer server = BackendServer.start(0);
			StaticVariables.serverUrl = server.serverUrl();
			StaticVariables.MAIN_SERVER = server.mainServer();
			return server;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The page of the launcher's pager that is of the given class. */
	static <T extends Fragment> T page(Assurances app, Class<T> type) {
		for (Fragment f : app.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the manifest's launcher activity as Android does. */
	static Assurances launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.veltetor");
		return (Assurances) start(intent);
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of view id in each row that the list's adapter draws. */
	static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
