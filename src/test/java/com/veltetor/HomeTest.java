/*
 * Tests the launcher activity Assurances while no server answers. It covers the four-page pager
 * and the tab bar, where only the selected tab's label is black, the Home list's menu items and
 * the screens or links they open, the logout confirmation, and the About list. Only
 * launchStoresTheServersCheckFlag starts a BackendServer, and it does so after setup has already
 * launched the app offline.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1, 2 and 3: the tab bar, the Home menu and About. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	Assurances app;
	ListView home;

	@Before
	public void launch() {
		// Nothing listens on port 1, so requests the app sends at launch get no server data.
		Helper.offline();
		app = Helper.launch();
		home = (ListView) app.findViewById(R.id.lvHomeList);
	}

	private void assertTab(int page, int label) {
		assertEquals(page, Assurances.mPager.getCurrentItem());
		// Exactly the label given must be black, and the other three must be white.
		for (int id : new int[] { R.id.tvHome, R.id.tvAssurance, R.id.tvFaceBook, R.id.tvTwitter })
			assertEquals(id == label ? Color.BLACK : Color.WHITE, ((TextView) app.findViewById(id)).getCurrentTextColor());
	}

	@Test
	public void tabsShowTheirPageAndBackStepsLeft() {
		assertEquals(4, Assurances.mPager.getAdapter().getCount());
		assertTab(0, R.id.tvHome);
		app.findViewById(R.id.rlTwitter).performClick();
		assertTab(3, R.id.tvTwitter);
		app.findViewById(R.id.rlAssurance).performClick();
		assertTab(1, R.id.tvAssurance);
		// Back from page 1 goes to page 0, not to the Twitter page 3 shown before it. Back on page
		// 0 then finishes the activity.
		app.onBackPressed();
		assertTab(0, R.id.tvHome);
		app.onBackPressed();
		assertTrue(app.isFinishing());
	}

	@Test
	public void launchStoresTheServersCheckFlag() {
		Database db = new Database(app).open();
		// Stores 0 before the server starts and a second launch runs, and the wait then needs
		// getChecked to become true.
		db.insertIntoCheck(0);
		BackendServer server = Helper.online();
		Helper.launch();
		Helper.waitFor(db::getChecked);
		db.close();
		server.stop();
	}

	private Intent tap(int position) {
		// Clicks with a null view and the position as id. getNextStartedActivity takes the intent
		// off Robolectric's queue, so each tap returns the intent it started.
		home.performItemClick(null, position, position);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		assertEquals(Arrays.asList("Register", "Commitee", "Twitter", "Facebook", "About Us", "Logout"),
				Helper.rows(home, R.id.tvHomeRowText));
		assertEquals(Login.class.getName(), tap(0).getComponent().getClassName());
		assertEquals(CommiteeList.class.getName(), tap(1).getComponent().getClassName());
		Intent twitter = tap(2);
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("https://twitter.com/GovAssurance", twitter.getDataString());
		assertEquals("https://www.facebook.com/govassurancesgh", tap(3).getDataString());
		assertEquals(About.class.getName(), tap(4).getComponent().getClassName());
	}

	@Test
	public void logoutAsksThenDeletesTheUser() {
		// The latest dialog lingers from earlier, so comparing against it with assertSame shows
		// that Logout with no stored user opened no dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(5);
		assertSame("no user, no dialog", before, ShadowAlertDialog.getLatestAlertDialog());
		Database db = new Database(app).open();
		db.insertUser("Ama Mensah", "token", "Volta");
		tap(5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, db.getUserDetails().getCount());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets work that the click posted to the main looper run before the row count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.getUserDetails().getCount());
		db.close();
	}

	@Test
	public void aboutListsHeaderAndFiveSections() {
		About about = (About) Helper.start(tap(4));
		ListView list = (ListView) about.findViewById(R.id.lvMainList);
		assertEquals(6, list.getAdapter().getCount());
		// Row 0 is a header without a title view. Rows 1 to 5 carry the section titles, with row i
		// matching titles[i - 1].
		assertNull(list.getAdapter().getView(0, null, list).findViewById(R.id.tvAboutCustomTitle));
		String[] titles = { "Introduction:", "The Committee:", "The Platform:", "Our Objectives:", "Conclusion:" };
		for (int i = 1; i < 6; i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvAboutCustomTitle);
			assertEquals(titles[i - 1], title.getText().toString());
		}
	}
}
