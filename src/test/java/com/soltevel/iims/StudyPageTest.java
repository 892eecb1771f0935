/*
 * Opens StudyPage with ResourceID and Title extras and checks how it shows a section: the first
 * page's texts, paging by buttons and seek bar, font and image size cycling, text-to-speech, the
 * exit dialog and when ads appear. open builds and sets up the activity and then drains the main
 * looper, so work posted during start has run before any assertion. Some tests reach
 * package-visible members directly, namely tts, lastAdShownMillis, parsePages and showPage, to set
 * state or feed text that the UI alone cannot.
 */
package com.soltevel.iims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyPageTest {

	private StudyPage page;

	@Before
	public void freeUser() {
		// Only the shared state is reset here; each test opens its own page because the extras
		// differ.
		FreeUser.reset();
	}

	private static StudyPage open(String resourceId, String title) {
		Intent intent = new Intent();
		// A null id leaves the extra out entirely, which is how the missing-section case is built.
		if (resourceId != null) intent.putExtra("ResourceID", resourceId);
		intent.putExtra("Title", title);
		StudyPage page = Robolectric.buildActivity(StudyPage.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	private void openOverview() {
		page = open("iim_overview", "IIM Overview");
	}

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		page.findViewById(id).performClick();
	}

	private ImageView firstImage() {
		RelativeLayout holder = (RelativeLayout) page.findViewById(R.id.image_view_holder);
		// Null when the holder is empty; callers use the result at once, so an empty holder fails
		// the test with a NullPointerException.
		return holder.getChildCount() == 0 ? null : (ImageView) holder.getChildAt(0);
	}

	@Test
	public void sectionOpensOnItsFirstPage() {
		openOverview();
		assertEquals("IIM Overview", text(R.id.examTitle));
		assertEquals("What is an IIM?", text(R.id.heading));
		assertTrue(text(R.id.para).startsWith("The Indian Institutes of Management"));
		assertTrue(text(R.id.para2).endsWith("\nSince that Act, the IIMs award degrees such as the MBA."));
		assertNotNull(firstImage().getDrawable());
		assertEquals("Page.1/3", text(R.id.pageCount));
	}

	@Test
	public void missingOrUnknownSectionClosesWithPagesNotFound() {
		// Both a missing extra and a name with no raw resource are expected to toast "Pages not
		// found" and finish.
		for (String resourceId : new String[] {null, "no_such_section"}) {
			ShadowToast.reset();
			StudyPage closed = open(resourceId, "Title");
			assertEquals("Pages not found", ShadowToast.getTextOfLatestToast());
			assertTrue(closed.isFinishing());
		}
	}

	@Test
	public void emptyTitleClosesAsInvalid() {
		StudyPage closed = open("iim_abc", "");
		assertEquals("Content seems to be invalid !", ShadowToast.getTextOfLatestToast());
		assertTrue(closed.isFinishing());
	}

	@Test
	public void nextAndPreviousStopAtBothEndsAndMoveTheSeekBar() {
		openOverview();
		SeekBar seekBar = (SeekBar) page.findViewById(R.id.sSeekBar);
		// Previous on the first page is expected to stay on page 1.
		click(R.id.previous);
		assertEquals("Page.1/3", text(R.id.pageCount));
		click(R.id.next);
		assertEquals("Page.2/3", text(R.id.pageCount));
		assertEquals("Programmes", text(R.id.heading));
		// 66 for page 2 of 3 matches 2 * 100 / 3 in integer arithmetic, and page 3 gives 100.
		assertEquals(66, seekBar.getProgress());
		click(R.id.next);
		// The second of these clicks is on the last page and is expected to change nothing.
		click(R.id.next);
		assertEquals("Page.3/3", text(R.id.pageCount));
		assertTrue(text(R.id.para).startsWith("Students join"));
		assertEquals(100, seekBar.getProgress());
		click(R.id.previous);
		assertEquals("Page.2/3", text(R.id.pageCount));
	}

	@Test
	public void draggingTheSeekBarMovesToItsPage() {
		openOverview();
		SeekBar seekBar = (SeekBar) page.findViewById(R.id.sSeekBar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		// The page follows the bar only between start and stop of tracking: 70 gives page 2 and 0
		// page 1, while 100 set after onStopTrackingTouch leaves page 1.
		listener.onStartTrackingTouch(seekBar);
		seekBar.setProgress(70);
		assertEquals("Page.2/3", text(R.id.pageCount));
		seekBar.setProgress(0);
		assertEquals("Page.1/3", text(R.id.pageCount));
		listener.onStopTrackingTouch(seekBar);
		seekBar.setProgress(100);
		assertEquals("Page.1/3", text(R.id.pageCount));
	}

	@Test
	public void fontSizeCyclesAllParagraphsAlike() {
		openOverview();
		int[] paragraphs = {R.id.para, R.id.para2, R.id.para3, R.id.para4, R.id.para5};
		float start = ((TextView) page.findViewById(R.id.para)).getTextSize();
		// Each click adds 2 to the pixel size of all five paragraphs, and the fifth click brings
		// them back to the start: offsets 2, 4, 6, 8, then 0.
		float[] steps = {2, 4, 6, 8, 0};
		for (float step : steps) {
			click(R.id.fontsize);
			for (int id : paragraphs) {
				assertEquals(start + step, ((TextView) page.findViewById(id)).getTextSize(), 0.01f);
			}
		}
	}

	@Test
	public void tappingTheFirstImageCyclesThreeSizes() {
		openOverview();
		// Widths are layout pixels; three taps must grow twice and then return to the first width.
		int normal = firstImage().getLayoutParams().width;
		click(R.id.image_view_holder);
		int large = firstImage().getLayoutParams().width;
		click(R.id.image_view_holder);
		int extraLarge = firstImage().getLayoutParams().width;
		click(R.id.image_view_holder);
		assertTrue(normal + " " + large + " " + extraLarge, normal < large && large < extraLarge);
		assertEquals(normal, firstImage().getLayoutParams().width);
	}

	@Test
	public void speechButtonReadsThePageOnceTheEngineIsReady() {
		openOverview();
		View speech = page.findViewById(R.id.bSpeech);
		assertEquals(View.INVISIBLE, speech.getVisibility());
		// The test calls the engine's stored listener with SUCCESS itself; until then the speech
		// button stays invisible.
		shadowOf(page.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(View.VISIBLE, speech.getVisibility());
		speech.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text(R.id.para), shadowOf(page.tts).getLastSpokenText());
		speech.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A second click toggles reading off, after which the last spoken text is expected to be
		// empty.
		assertEquals("", shadowOf(page.tts).getLastSpokenText());
	}

	private void answerExitDialog(int button) {
		page.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit this study-page ?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backAsksBeforeLeaving() {
		openOverview();
		// The negative answer comes first so the same page can still take the positive one and
		// finish.
		answerExitDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(page.isFinishing());
		answerExitDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(page.isFinishing());
	}

	@Test
	public void freeUserGetsTheBannerAndAnInterstitialOnceItsIntervalHasPassed() {
		openOverview();
		assertEquals("Advertisement", text(R.id.adView));
		click(R.id.next);
		assertNotEquals("Advertisement iims-interstitial", ShadowToast.getTextOfLatestToast());
		// The first turn shows no interstitial while the time set at opening is recent; zeroing it
		// makes the interval look passed, so the next turn shows one.
		page.lastAdShownMillis = 0;
		click(R.id.next);
		// The toast text comes from the InterstitialAd stub: "Advertisement " followed by the ad
		// unit id.
		assertEquals("Advertisement iims-interstitial", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingShowsALoadedInterstitial() {
		openOverview();
		// With the interval passed, confirming the exit is also expected to show the loaded
		// interstitial.
		page.lastAdShownMillis = 0;
		answerExitDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Advertisement iims-interstitial", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void premiumUserHasNoAdsAndButtonsAtTheBottom() {
		// Buying comes before opening so the page starts as premium.
		FreeUser.buyPremium();
		openOverview();
		assertEquals(View.GONE, page.findViewById(R.id.ll_advertising).getVisibility());
		RelativeLayout.LayoutParams buttons =
				(RelativeLayout.LayoutParams) page.findViewById(R.id.ll_lastbuttons).getLayoutParams();
		// RelativeLayout.TRUE at ALIGN_PARENT_BOTTOM means the button row is pinned to the bottom
		// once the ad strip is gone.
		assertEquals(RelativeLayout.TRUE, buttons.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
	}

	@Test
	public void parsePagesReadsEachTag() {
		// A section whose pages have only a heading and a main paragraph, so none is left over.
		page = open("iim_abc", "IIM ABC");
		// The stray line before the first heading is dropped, untagged lines join the previous
		// tag's text with "\n", and each HEAD begins a new page, so this text gives 2 pages.
		int pages = page.parsePages("stray line before any heading\n"
				+ "** HEAD=Heading one\n"
				+ "** PARA=Main text\n"
				+ "main goes on\n"
				+ "** PARA2=Second text\n"
				+ "** PARA3=Third text\n"
				+ "** PARA4=Fourth text\n"
				+ "** PARA5=Fifth text\n"
				+ "fifth goes on\n"
				+ "** IMG=iim_campus.png\n"
				+ "** HEAD=Heading two\n"
				+ "** PARA=Page two\n"
				+ "** IMG2=iim_campus.png");
		assertEquals(2, pages);
		page.showPage(1);
		assertEquals("Heading one", text(R.id.heading));
		assertEquals("Main text\nmain goes on", text(R.id.para));
		assertEquals("Second text", text(R.id.para2));
		assertEquals("Third text", text(R.id.para3));
		assertEquals("Fourth text", text(R.id.para4));
		assertEquals("Fifth text\nfifth goes on", text(R.id.para5));
		assertNotNull(firstImage().getDrawable());
		page.showPage(2);
		assertEquals("Page two", text(R.id.para));
		// A tag the page lacks comes out empty: page two has no PARA2.
		assertEquals("", text(R.id.para2));
		// With no IMG on page two, the first image is expected to stay in the holder at width 1
		// rather than be removed.
		assertEquals(1, firstImage().getLayoutParams().width);
		RelativeLayout holder2 = (RelativeLayout) page.findViewById(R.id.image_view_holder2);
		assertNotNull(((ImageView) holder2.getChildAt(0)).getDrawable());
	}
}
