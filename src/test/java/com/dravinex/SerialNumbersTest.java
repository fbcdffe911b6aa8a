/*
 * Covers the serial-number screen and the VIN decoder it leads to. Online, the VIN comes from a
 * multi-frame 0902 reply while CIN and CVN show the lite notice, and a menu item hands the VIN to
 * the decoder. Offline, the serial-number button instead asks for a VIN in a dialog: it rejects a
 * wrong length and opens the decoder on a 17-character entry.
 */
package com.dravinex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class SerialNumbersTest extends AppTest {
	private static final String VIN = "1G1JC5444R7252367";

	@Test
	public void readsTheVinAndOpensTheDecoder() {
		car.answer("0100", "4100BE1FA813")
				.answer("0902", "014\r\n0:490201314731\r\n1:4A433534343452\r\n2:37323532333637");
		// The 0902 reply comes in three frames. The first line, 014, counts 20 bytes: the 49 02 01
		// header plus the 17 characters that must join into VIN.
		MainActivity main = connect();
		main.findViewById(R.id.buttonSN).performClick();
		SerialNumbersActivity serials = open(main, SerialNumbersActivity.class);
		TextView vin = serials.findViewById(R.id.textViewVIN);
		waitFor(() -> vin.getText().toString().equals(VIN));
		String lite = text(R.string.LiteVersionSNText);
		// Only the VIN is read; CIN and CVN show the lite notice, and the mail joins the three
		// with blank lines.
		assertEquals(lite, ((TextView) serials.findViewById(R.id.textViewCIN)).getText().toString());
		assertEquals(lite, ((TextView) serials.findViewById(R.id.textViewCVN)).getText().toString());

		shadowOf(serials).clickMenuItem(R.id.action_send_to_email);
		assertEquals(text(R.string.VIN) + " " + VIN + "\r\n\r\n" + text(R.string.CIN) + " " + lite + "\r\n\r\n"
				+ text(R.string.CVN) + " " + lite, mailText(serials));

		shadowOf(serials).clickMenuItem(R.id.action_VINDecoder);
		assertEquals(VIN, shadowOf(serials).getNextStartedActivity().getStringExtra("VIN"));
		ShadowSystemClock.advanceBy(Duration.ofDays(365L * 56)); // the phone's clock: late 2025
		// The year letter R stands for 1994 or 2024; with the clock moved into 2025 the decoder is
		// expected to give 2024.
		clickButton(serials, R.string.ButtonDecodeVIN);
		VINDecoderActivity decoder = open(serials, VINDecoderActivity.class);
		assertEquals(List.of("VIN | " + VIN, text(R.string.VIN_Manufacturer) + " | General Motors (United States)",
				text(R.string.VIN_Year) + " | 2024", text(R.string.VIN_Sequential_Number) + " | 252367"),
				rows(decoder.findViewById(R.id.linearLayoutVINRoot)));
	}

	@Test
	public void offlineTheButtonAsksForAVin() {
		returningUser();
		MainActivity main = startMain();
		main.findViewById(R.id.buttonSN).performClick();
		EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		input.setText("wvwzzz1jzyw12345");
		clickDialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
		// Sixteen characters are refused with the wrong-length message, and the neutral button
		// then answers that message.
		assertEquals(text(R.string.text_PutVINWrongLength),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickDialogButton(android.app.AlertDialog.BUTTON_NEUTRAL);

		main.findViewById(R.id.buttonSN).performClick();
		input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		input.setText("wvwzzz1jzyw123456");
		clickDialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
		VINDecoderActivity decoder = open(main, VINDecoderActivity.class);
		List<String> rows = rows((LinearLayout) decoder.findViewById(R.id.linearLayoutVINRoot));
		// Lower-case input is shown upper-cased, and the sequential number is the last six
		// characters.
		assertEquals("VIN | WVWZZZ1JZYW123456", rows.get(0));
		assertEquals(text(R.string.VIN_Manufacturer) + " | Volkswagen (Germany)", rows.get(1));
		assertEquals(text(R.string.VIN_Sequential_Number) + " | 123456", rows.get(3));
	}

	@Test
	public void decoderNamesTheMostSpecificMaker() {
		returningUser();
		MainActivity main = startMain();
		// A longer prefix is expected to win where the decoder has one: 1GC gives Chevrolet, yet
		// 1G4, like 1G1, gives General Motors.
		String[][] makers = {{"TMBJJ7NE8K0123456", "\u0160koda (Czech Republic)"},
				{"1GCHK29U07E123456", "Chevrolet (United States)"}, {"2HMDJ81D5PH123456", "Hyundai (Canada)"},
				{"1G4HP54K8TH123456", "General Motors (United States)"}};
		for (String[] maker : makers) {
			main.findViewById(R.id.buttonSN).performClick();
			((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(maker[0]);
			clickDialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
			VINDecoderActivity decoder = open(main, VINDecoderActivity.class);
			assertEquals(text(R.string.VIN_Manufacturer) + " | " + maker[1],
					rows((LinearLayout) decoder.findViewById(R.id.linearLayoutVINRoot)).get(1));
			// Closed so the next pass opens a fresh decoder from the main screen.
			close(decoder);
		}
	}
}
