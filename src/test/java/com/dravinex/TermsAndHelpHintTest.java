/*
 * Checks the two start-up prompts. The terms-of-use screen is started for a result on the first
 * start and skipped once accepted. The help hint dialog is shown on every start until its positive
 * button is pressed.
 */
package com.dravinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TermsAndHelpHintTest extends AppTest {

	@Test
	public void termsShowOnTheFirstStartUntilAccepted() throws Exception {
		MainActivity main = startMain();
		Intent terms = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(TermsOfUseActivity.class.getName(), terms.getComponent().getClassName());
		TermsOfUseActivity screen = keep(Robolectric.buildActivity(TermsOfUseActivity.class, terms)).setup().get();
		WebView page = screen.findViewById(R.id.webviewTOU);
		assertEquals("file:///android_asset/terms_of_use_en.htm", shadowOf(page).getLastLoadedUrl());
		// Opening the asset throws if the file is not packaged, so this checks that the page the
		// view loads exists.
		screen.getAssets().open("terms_of_use_en.htm").close();

		clickButton(screen, R.string.ButtonAccept);
		assertTrue(screen.isFinishing());
		assertTrue(settings().getBoolean("pref_InfoAccepted", false));
		// The result is handed back by hand, as Robolectric does not pass it between activities
		// built apart.
		shadowOf(main).receiveResult(terms, Activity.RESULT_OK, null);

		MainActivity later = startMain();
		assertNull(shadowOf(later).getNextStartedActivityForResult());
	}

	@Test
	public void helpHintShowsOnEachStartUntilOk() {
		settings().edit().putBoolean("pref_InfoAccepted", true).commit();
		startMain();
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.HelpAvaiableInfoText), shadowOf(hint).getMessage().toString());
		// Dismissing without the positive button leaves the flag unset, so the hint comes again.
		hint.dismiss();
		assertFalse(settings().getBoolean("pref_HelpInfoActive", false));

		// Reset so the next check sees only the dialog of the next start.
		ShadowDialog.reset();
		startMain();
		hint = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(hint);
		hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(settings().getBoolean("pref_HelpInfoActive", false));

		ShadowDialog.reset();
		startMain();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
