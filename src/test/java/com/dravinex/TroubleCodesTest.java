/*
 * Drives the trouble-code screen against the Elm327 adapter. The 0101 status decides the MIL
 * banner and 0121 gives its distance. The 03 and 07 replies fill the stored and pending lists with
 * the lite notice beside each code, in the mailed report too. Read repeats the reads, and Clear is
 * blocked in the lite version.
 */
package com.dravinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;

public class TroubleCodesTest extends AppTest {

	@Test
	public void readsMilStoredAndPendingCodes() {
		car.answer("0100", "4100BE1FA813")
				.answer("0101", "410183076500", "410103076500") // MIL on with 3 codes, then MIL off
				.answer("0121", "4121012C")
				.answer("03", "43013301430000")
				.answer("07", "4701710000");
		MainActivity main = connect();
		main.findViewById(R.id.buttonErrorCodes).performClick();
		ErrorCodesSmallActivity codes = open(main, ErrorCodesSmallActivity.class);
		LinearLayout stored = codes.findViewById(R.id.tabErrorsLL);
		LinearLayout pending = codes.findViewById(R.id.tabProbablyErrorsLL);
		waitFor(() -> stored.getChildCount() > 0);

		String lite = text(R.string.LiteVersionCodeText);
		// The 03 reply pairs 0133, 0143 and 0000, and the 07 reply pairs 0171 and 0000; the zero
		// pairs make no row.
		assertEquals(List.of("P0133 | " + lite, "P0143 | " + lite), rows(stored));
		assertEquals(List.of("P0171 | " + lite), rows(pending));
		assertEquals(View.VISIBLE, codes.findViewById(R.id.LL_MIL_Info).getVisibility());
		// 0121 gives 0x012C, so 300 km have been driven with the MIL on.
		assertEquals(text(R.string.ErrorCodesMILText) + " 300 km", ((TextView) codes.findViewById(R.id.MILONDistance)).getText().toString());

		shadowOf(codes).clickMenuItem(R.id.action_send_to_email);
		String mail = mailText(codes);
		assertTrue(mail, mail.contains("P0133 - " + lite) && mail.contains("P0143 - ") && mail.contains("P0171 - "));

		clickButton(codes, R.string.ButtonRead);
		// The second 0101 reply has the MIL off, so the banner hides, and the lists are rebuilt
		// rather than added to.
		waitFor(() -> codes.findViewById(R.id.LL_MIL_Info).getVisibility() == View.GONE && stored.getChildCount() > 0);
		assertEquals(2, stored.getChildCount());
		assertEquals(1, pending.getChildCount());
	}

	@Test
	public void clearingCodesIsLiteLimitedWithoutTheDemoDriver() {
		car.answer("0100", "4100BE1FA813").answer("0101", "410101076500").answer("03", "43013300000000");
		MainActivity main = connect();
		main.findViewById(R.id.buttonErrorCodes).performClick();
		ErrorCodesSmallActivity codes = open(main, ErrorCodesSmallActivity.class);
		LinearLayout stored = codes.findViewById(R.id.tabErrorsLL);
		waitFor(() -> stored.getChildCount() == 1);

		clickButton(codes, R.string.ButtonClear);
		assertLiteNotice();
		assertEquals(1, stored.getChildCount());
		// 04, the clear request, is never sent to the car.
		assertTrue(car.received().stream().noneMatch("04"::equals));
	}
}
