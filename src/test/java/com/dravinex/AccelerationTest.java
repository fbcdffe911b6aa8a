package com.dravinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccelerationTest extends AppTest {

	/**
	 * The bitmap must be scripted before connect(), because the screen's start button depends on
	 * which PIDs the car reported while connecting.
	 */
	private TestsActivity openTests(String bitmap) {
		car.answer("0100", bitmap);
		MainActivity main = connect();
		main.findViewById(R.id.buttonTests).performClick();
		return open(main, TestsActivity.class);
	}

	private static String result(TestsActivity tests) {
		return ((TextView) tests.findViewById(R.id.textViewResult)).getText().toString();
	}

	@Test
	public void timesARunFromZeroToSixty() {
		// The answers are vehicle speeds in km/h, one byte each: 0, 0, 10 (0x0A), 30 (0x1E), 50
		// (0x32), 70 (0x46). The last one passes 60, which ends the run.
		car.answer("010D", "410D00", "410D00", "410D0A", "410D1E", "410D32", "410D46");
		// The data bytes 00 18 00 00 set bits 4 and 3 of the second byte (0x18), which stand for
		// PIDs 0C and 0D, so speed is supported.
		TestsActivity tests = openTests("410000180000");
		ToggleButton start = tests.findViewById(R.id.toggleButtonStartStop);
		assertTrue(start.isEnabled());
		start.performClick();
		waitFor(() -> !result(tests).isEmpty());
		// The time is one or more digits, a comma or a point depending on the locale, one decimal
		// and "s", for example 4.2s.
		assertTrue(result(tests), result(tests).matches("\\d+[.,]\\ds"));
		assertFalse(start.isChecked());
		assertEquals(View.INVISIBLE, tests.findViewById(R.id.progressBarRound).getVisibility());

		shadowOf(tests).clickMenuItem(R.id.action_send_to_email);
		assertEquals(text(R.string.TestsChooseTest) + " 0 - 60km/h\r\n\r\n" + text(R.string.TestsResult) + " " + result(tests),
				mailText(tests));
	}

	@Test
	public void otherRangesAreLiteLimited() {
		TestsActivity tests = openTests("410000180000");
		((Spinner) tests.findViewById(R.id.spinnerSpeed)).setSelection(1);
		ToggleButton start = tests.findViewById(R.id.toggleButtonStartStop);
		start.performClick();
		assertFalse(start.isChecked());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.LiteVersionTestsText), shadowOf(notice).getMessage().toString());
		assertTrue(car.received().stream().noneMatch("010D"::equals));
	}

	@Test
	public void aCarWithoutSpeedCannotStart() {
		// 0x10 sets only bit 4, PID 0C, so PID 0D (speed) is not supported and the screen disables
		// start.
		TestsActivity tests = openTests("410000100000");
		assertEquals(text(R.string.TextNoSpeedSensor), result(tests));
		assertFalse(tests.findViewById(R.id.toggleButtonStartStop).isEnabled());
	}

	@Test
	public void fiveUnreadableSpeedsEndTheRun() {
		car.answer("010D", "NO DATA");
		TestsActivity tests = openTests("410000180000");
		ToggleButton start = tests.findViewById(R.id.toggleButtonStartStop);
		start.performClick();
		waitFor(() -> !result(tests).isEmpty());
		assertEquals(text(R.string.text_CommError), result(tests));
		assertFalse(start.isChecked());
		// The run gives up after exactly five unanswered speed queries, and sends no more.
		assertEquals(5, car.received().stream().filter("010D"::equals).count());
	}
}
