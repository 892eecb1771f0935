package com.soltevel.iims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltevel.billing.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {

	private PayScreen pay;

	@Before
	public void start() {
		FreeUser.reset();
		pay = Robolectric.buildActivity(PayScreen.class).setup().get();
	}

	private File premiumFile() {
		// getFileStreamPath only builds the path under the app's files directory; it creates
		// nothing, so exists() tells whether premium was written.
		return pay.getFileStreamPath(PayScreen.PREMIUM_FILE);
	}

	private void upgrade() {
		pay.findViewById(R.id.bUpgrade).performClick();
	}

	private String tapPro() {
		pay.findViewById(R.id.bPro).performClick();
		// From the second tap on, the id is read back from its file with the line's "\n".
		String shown = ((TextView) pay.findViewById(R.id.textCode)).getText().toString().trim();
		// The id must be three digits without a leading zero, 100 to 999; substring(4) drops the
		// "ID: " prefix.
		assertTrue(shown, shown.matches("ID: [1-9][0-9][0-9]"));
		return shown.substring(4);
	}

	private void assertFree() {
		assertFalse(premiumFile().exists());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_advertising).getVisibility());
	}

	@Test
	public void unpaidStoreLeavesTheAppFree() {
		upgrade();
		assertFree();
	}

	@Test
	public void storeThatSellsMakesItPremium() {
		IabHelper.resetStore(true);
		upgrade();
		assertTrue(premiumFile().exists());
		assertEquals(View.GONE, pay.findViewById(R.id.ll_advertising).getVisibility());
		assertEquals("Configuring Premium version.. ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void itemAlreadyOwnedAlsoMakesItPremium() {
		IabHelper.resetStore(true);
		upgrade();
		assertTrue(premiumFile().delete());
		upgrade();
		assertTrue(premiumFile().exists());
	}

	@Test
	public void proShowsTheCodeFieldAndAnIdThatStays() {
		String id = tapPro();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.editCode).getVisibility());
		// A second tap must show the same id, so the id is kept rather than drawn again.
		assertEquals(id, tapPro());
	}

	@Test
	public void emptyShortAndWrongCodesAreInvalid() {
		String id = tapPro();
		EditText code = (EditText) pay.findViewById(R.id.editCode);
		// The first digit of an eight-digit code must be the id's first digit: this one never is.
		char wrongFirst = (char) ('0' + (id.charAt(0) - '0' + 1) % 10);
		// For id 472 wrongFirst is '5'; for any 9xx id the modulo wraps it to '0'. The inputs are
		// empty, seven digits, and eight digits with a wrong first digit.
		for (String input : new String[] {"", "1234567", wrongFirst + "1234567"}) {
			code.setText(input);
			// Clearing toasts first makes each assertion check this input's message, not one left
			// by the last loop.
			ShadowToast.reset();
			upgrade();
			assertEquals(input, "Invalid activation code", ShadowToast.getTextOfLatestToast());
			assertFree();
		}
	}

	@Test
	public void helpMailsTheActivationAddressWithTheId() {
		String id = tapPro();
		pay.findViewById(R.id.bHelp).performClick();
		Intent chooser = shadowOf(pay).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("activation@mail.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Activation of IIMs Study ID " + id, mail.getStringExtra(Intent.EXTRA_SUBJECT).trim());
	}
}
