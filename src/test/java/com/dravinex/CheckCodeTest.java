/*
 * Checks the trouble-code lookup screen with no adapter connected. A typed lowercase code is
 * listed upper-cased next to the Lite notice text, and the mail repeats it. An empty field lists
 * and mails nothing, and asking for all codes shows the Lite notice.
 */
package com.dravinex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CheckCodeTest extends AppTest {

	@Test
	public void looksUpATypedCode() {
		returningUser();
		MainActivity main = startMain();
		clickButton(main, R.string.ButtonCheckCode);
		CheckCodeActivity check = open(main, CheckCodeActivity.class);
		EditText code = check.findViewById(R.id.editText1);
		LinearLayout found = check.findViewById(R.id.checkCodeLL);

		code.setText("p0133");
		// Pressing Enter in the field starts a lookup, just as the check button does.
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> found.getChildCount() == 1);
		String lite = text(R.string.LiteVersionCodeText);
		assertEquals(List.of("P0133 | " + lite), rows(found));

		shadowOf(check).clickMenuItem(R.id.action_send_to_email);
		// The mail holds one entry per listed code: the code, a colon, then its text, each
		// followed by CRLF.
		assertEquals("P0133:\r\n" + lite + "\r\n", mailText(check));

		// an empty field looks nothing up: nothing is listed or mailed
		code.setText("");
		clickButton(check, R.string.ButtonCheck);
		// Even an empty field shows a dialog, so its dismissal marks the end of the lookup before
		// the list is checked.
		waitFor(() -> shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
		assertEquals(0, found.getChildCount());
		shadowOf(check).clickMenuItem(R.id.action_send_to_email);
		assertEquals("", mailText(check));

		shadowOf(check).clickMenuItem(R.id.action_show_all_codes);
		assertLiteNotice();
	}
}
