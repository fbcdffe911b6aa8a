/*
 * Checks help, About and data logging. Help loads the bundled English manual. With logging on,
 * connecting writes each query and response to mylogfile.txt in the files folder. About's send
 * button then wraps a mail in a chooser, and the attachment URI returns the same bytes through
 * LogAttachmentProvider. Without logging the button is disabled, and with logging on but nothing
 * logged yet a toast says the file was not found.
 */
package com.dravinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HelpAboutAndLogTest extends AppTest {

	private static String read(InputStream in) throws IOException {
		// The try statement closes the stream once all its bytes are copied, which are then
		// decoded as UTF-8.
		try (in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString(StandardCharsets.UTF_8);
		}
	}

	@Test
	public void helpShowsTheManual() throws IOException {
		returningUser();
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.action_help);
		HelpActivity help = open(main, HelpActivity.class);
		assertEquals("file:///android_asset/manual_en.htm", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(read(help.getAssets().open("manual_en.htm")).contains("Trouble codes"));
	}

	@Test
	public void dataLoggingWritesTheTrafficAndAboutMailsIt() throws IOException {
		car.answer("0100", "4100BE1FA813");
		settings().edit().putString("pref_blueDevName", "OBDII").putBoolean("pref_dataLogging", true).commit();
		MainActivity main = connect();
		File log = new File(main.getFilesDir(), "mylogfile.txt");
		String written = read(new FileInputStream(log));
		// Queries are logged with the carriage return sent to the adapter, and responses as
		// received.
		assertTrue(written, written.contains("Query: ATZ\r") && written.contains("Query: 0100\r")
				&& written.contains("Response: 4100BE1FA813"));

		shadowOf(main).clickMenuItem(R.id.action_about);
		AboutActivity about = open(main, AboutActivity.class);
		assertEquals(R.drawable.logo_big_en, picture(about, R.id.imageView1));
		TextView link = about.findViewById(R.id.textViewWWW);
		// The web address text must carry exactly one clickable link span.
		assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
		assertTrue(about.findViewById(R.id.buttonSendLogData).isEnabled());

		about.findViewById(R.id.buttonSendLogData).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		// The chooser carries the actual mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.dravinex.gmailattach.provider/OBDIILite_log_file.txt", attachment.toString());
		// The provider opens only files in the cache folder, so equal contents show About copied
		// the log there under the attachment's name.
		assertEquals(read(new FileInputStream(log)), read(about.getContentResolver().openInputStream(attachment)));

		clickButton(about, R.string.ButtonReadTerms);
		// The terms screen is started for a result, so it shows up in the for-result queue.
		assertEquals(TermsOfUseActivity.class.getName(),
				shadowOf(about).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void sendLogIsOffWithoutLoggingAndTellsWhenThereIsNoLog() {
		returningUser();
		MainActivity main = startMain();
		shadowOf(main).clickMenuItem(R.id.action_about);
		AboutActivity about = open(main, AboutActivity.class);
		assertFalse(about.findViewById(R.id.buttonSendLogData).isEnabled());
		close(about);

		settings().edit().putBoolean("pref_dataLogging", true).commit(); // turned on, nothing logged yet
		shadowOf(main).clickMenuItem(R.id.action_about);
		about = open(main, AboutActivity.class);
		about.findViewById(R.id.buttonSendLogData).performClick();
		// The missing log file is reported with a toast and no mail is started.
		assertEquals(text(R.string.TextFileNotFound), ShadowToast.getTextOfLatestToast());
	}
}
