/*
 * Drives the Options screen under Robolectric as a free user: each test builds a fresh activity
 * after FreeUser.reset, clicks one row, and checks the Intent it started, the dialog it raised or
 * what is visible. The helpers wrap shadow calls: started pops the next started activity, offline
 * clears the active network, and answerYes presses the latest dialog's positive button and drains
 * the main looper. The last test buys premium through PayScreen, then pauses and resumes this same
 * controller and expects the ads and upgrade row gone.
 */
package com.soltevel.iims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	private ActivityController<Options> controller;
	private Options options;

	@Before
	public void start() {
		// Reset must come before the activity is built, since the static premium flag and the
		// billing store keep what earlier tests left.
		FreeUser.reset();
		controller = Robolectric.buildActivity(Options.class).setup();
		options = controller.get();
	}

	private void click(int id) {
		options.findViewById(id).performClick();
	}

	private Intent started() {
		// getNextStartedActivity removes the intent it returns, so a later call sees the next one
		// or null; the offline test relies on that null.
		return shadowOf(options).getNextStartedActivity();
	}

	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) options.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how these tests model having no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private void answerYes() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the button click posted to the main looper, so the dialog's action has
		// started its activity before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsFourStudyRowsAndTheAdStrip() {
		int[] rows = {R.id.lStudy1, R.id.lStudy2, R.id.lStudy3, R.id.lStudy4};
		// The labels carry line breaks; the next test expects the same label with the break turned
		// into a space, as "List of\nIIMs" becomes "List of IIMs".
		String[] labels = {"IIM\nOverview", "List of\nIIMs", "IIM\nABC", "IIMs in\nDetail"};
		for (int i = 0; i < 4; i++) {
			LinearLayout row = (LinearLayout) options.findViewById(rows[i]);
			assertEquals(View.VISIBLE, row.getVisibility());
			assertEquals(labels[i], ((TextView) row.getChildAt(0)).getText().toString());
		}
		// Rows 5 and 7 are expected hidden; row 6 is not checked.
		assertEquals(View.GONE, options.findViewById(R.id.lStudy5).getVisibility());
		assertEquals(View.GONE, options.findViewById(R.id.lStudy7).getVisibility());
		assertEquals(View.VISIBLE, options.findViewById(R.id.ll_advertising).getVisibility());
		assertEquals("Advertisement", ((TextView) options.findViewById(R.id.adView)).getText().toString());
	}

	@Test
	public void studyRowOpensItsSectionWithTheLabelOnOneLine() {
		click(R.id.lStudy2);
		Intent intent = started();
		assertEquals(StudyPage.class.getName(), intent.getComponent().getClassName());
		assertEquals("ebook_iim_list", intent.getStringExtra("ResourceID"));
		assertEquals("List of IIMs", intent.getStringExtra("Title"));
	}

	@Test
	public void studyRowOfflineAsksForInternetAndOpensNothing() {
		offline();
		click(R.id.lStudy1);
		assertEquals("Internet connection required for FREE version",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Null means the click started nothing once the dialog was raised.
		assertNull(started());
	}

	@Test
	public void rateOpensTheStoreLink() {
		click(R.id.lRate);
		answerYes();
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.soltevel.iims", intent.getDataString());
	}

	@Test
	public void shareSendsTheAppNameAndStoreLink() {
		click(R.id.lMessage);
		answerYes();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("IIMs Study") && text.endsWith("details?id=com.soltevel.iims"));
	}

	@Test
	public void moreAppsOpensTheDevelopersStorePage() {
		click(R.id.lMoreApps);
		assertTrue(started().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
	}

	@Test
	public void upgradeRowOpensPayScreen() {
		click(R.id.lBuy);
		assertEquals(PayScreen.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void purchaseHidesAdsAndUpgradeOnReturnAndOpensOffline() {
		FreeUser.buyPremium();
		// The purchase ran in other activities, so only a pause and resume gives Options a chance
		// to show the new state.
		controller.pause().resume();
		assertEquals(View.GONE, options.findViewById(R.id.ll_advertising).getVisibility());
		assertEquals(View.GONE, options.findViewById(R.id.lBuy).getVisibility());
		// Going offline after buying checks that a premium user is not stopped by the internet
		// check that blocks the free user.
		offline();
		click(R.id.lStudy3);
		assertEquals("iim_abc", started().getStringExtra("ResourceID"));
	}

}
