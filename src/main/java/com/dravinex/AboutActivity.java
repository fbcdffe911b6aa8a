/*
 * Shows the about screen and sends the stored log file on request. At creation it picks the logo
 * from the language string resource and enables the send-log button only when the pref_dataLogging
 * preference is on. Sending copies the app-private log into the cache directory and opens a
 * chooser for a send intent aimed at the Gmail compose activity, attaching the copy through a
 * content URI. The terms button opens TermsOfUseActivity.
 */
package com.dravinex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutActivity extends Activity {
	private SharedPreferences ustawienia;
	private FileOutputStream filewrite = null;
	private ImageView Logo = null;
	private Button buttonSendLogs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView textWWW;
		textWWW = (TextView) findViewById(R.id.textViewWWW);
		textWWW.setMovementMethod(LinkMovementMethod.getInstance());
		
		Logo = (ImageView) findViewById(R.id.imageView1);
		buttonSendLogs = (Button) findViewById(R.id.buttonSendLogData);
		String ACheckLanguage = getString(R.string.CheckLanguage);
		// CheckLanguage is a string resource resolved for the current locale, so any value other
		// than PL or DE falls back to the English logo.
		if (ACheckLanguage.equals("PL")) {
			Logo.setImageResource(R.drawable.logo_big_pl);
		}
		else if (ACheckLanguage.equals("DE")) {
			Logo.setImageResource(R.drawable.logo_big_de);
		}
		else {
			Logo.setImageResource(R.drawable.logo_big_en);
		}

		ustawienia = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean aLogging = ustawienia.getBoolean("pref_dataLogging", false);
		// The preference defaults to false, so the button stays disabled until logging has been
		// switched on.
		buttonSendLogs.setEnabled(aLogging);
		
	}

	public void ButtonSendEmailClick(View view) {
		try {
			// A held log stream is flushed and closed before the file is read, so buffered writes
			// reach the file first.
			if (this.filewrite != null) {
				this.filewrite.flush();
				this.filewrite.close();
			}
		} catch (IOException e) {}
	
		String text = "LOG data";
		FileInputStream fis = null;
		FileOutputStream cacheOutput = null;
		
		try {
			// If no log file exists this throws, and the catch below shows the file-not-found
			// toast instead of starting a send.
			fis = openFileInput("mylogfile.txt");
	        {
	        	// Copy the log into the cache so the attachment provider can serve it
	        	File    cacheFile = new File(getCacheDir() + File.separator + "OBDIILite_log_file.txt");
	        	cacheOutput = new FileOutputStream(cacheFile);
	        	// The buffer is sized from the byte count available at open, and one read fills
	        	// it.
	        	byte[] buffer = new byte[fis.available()];
	        	fis.read(buffer);
	        	fis.close();

	        	cacheOutput.write(buffer);
	        	cacheOutput.flush();
	        	cacheOutput.close();
				
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"logs@mail.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "LOG data from OBD-II Android software (Lite)");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);		
				// The URI ends in the same file name as the cache copy written above, so both
				// names must be changed together.
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.dravinex.gmailattach.provider/OBDIILite_log_file.txt"));

				startActivity(Intent.createChooser(emailIntent, "Send mail..."));

	        }
		} catch (Throwable t) {
			// Any failure in the copy or the launch ends here with the same toast.
			Toast toast = Toast.makeText(this, this.getString(R.string.TextFileNotFound), Toast.LENGTH_LONG); 
			toast.show();
			t.printStackTrace();
		} finally {
			// A failed read or write leaves neither file open.
			try {
				if (fis != null) fis.close();
				if (cacheOutput != null) cacheOutput.close();
			} catch (IOException e) {}
		}
		
	}
	
	public void ReadTermsClick(View view) {
		Intent about = new Intent(getApplicationContext(),TermsOfUseActivity.class);
		startActivityForResult(about,1);		
	}
}
