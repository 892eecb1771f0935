package com.soltevel.iims;

import com.soltevel.billing.util.IabHelper;

import org.robolectric.Robolectric;

/** Each test starts as a free user and reaches premium only through PayScreen's purchase. */
class FreeUser {

	/** Options.premium and the billing stand-in's store outlive a test: set them back. */
	static void reset() {
		Options.premium = false;
		IabHelper.resetStore(false);
	}

	/** Buys PRO on PayScreen from a store set to sell, then starts Options, which reads it. */
	static void buyPremium() {
		// The store must sell before the click, or bUpgrade leaves the user free.
		IabHelper.resetStore(true);
		PayScreen pay = Robolectric.buildActivity(PayScreen.class).setup().get();
		pay.findViewById(R.id.bUpgrade).performClick();
		// Options is started after the purchase, so its start sees the premium state.
		Robolectric.buildActivity(Options.class).setup();
	}
}
