/*
 * Looks up a diagnostic trouble code typed by the user and shows it with its description. Pressing
 * Enter or the check button runs a SearchCode task: before it runs, a progress dialog opens and
 * the list and mail text are cleared; in the background the upper-cased code is passed to the
 * shared CodeDescriptions; afterwards a row is added and the mail text set. The progressDialog and
 * emailData fields are shared between the tasks, the menu and onDestroy. A banner ad is placed at
 * the top of the root layout and resumed, paused and destroyed with the activity.
 */
package com.dravinex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class CheckCodeActivity extends Activity {
	private CodeDescriptions codeDescription = null;
	private Global global = null;
	private EditText codeText = null;
	public LinearLayout codesLL = null;
	private String emailData = "";
	private ProgressDialog progressDialog;
	private AdView adView;
	private LinearLayout rootLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_code);
		codeText = (EditText) findViewById(R.id.editText1);
		codesLL = (LinearLayout) findViewById(R.id.checkCodeLL);
		rootLayout = (LinearLayout) findViewById(R.id.LinearLayout1); 
		
		global = (Global) this.getApplicationContext();
		this.codeDescription = global.codeDescription; 
		
		codeText.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Only the key-down of Enter starts a search, so one press runs one lookup, and
		        // returning true keeps the Enter key out of the text field.
		        if (event.getAction() == KeyEvent.ACTION_DOWN) {
		          switch (keyCode) {
		                case KeyEvent.KEYCODE_ENTER:
		                	(new SearchCode()).execute();
		                	return true;
		                default:
		                    break;
		            }
		        }
		        return false;
		    }
		});		
		
		// Create the adView
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		// Index 0 places the ad above the layout's existing children.
		rootLayout.addView(adView, 0);
		
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		adView.pause();
	}	
	
	@Override
	protected void onDestroy() {
		adView.destroy();
		// A search still under way then finds its dialog already closed.
		if (progressDialog != null) progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.check_code, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		case R.id.action_send_to_email:
			// Mails whatever the last finished search stored, which is empty before any search.
			SendDataToEmail();
			handled = true;
			break;
		case R.id.action_show_all_codes:
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(this.getString(R.string.HelpAvaiableInfoTitle));
			dialogBuilder.setMessage(this.getString(R.string.LiteVersionText));
			dialogBuilder.setPositiveButton("OK", null);
	        // Remember, create doesn't show the dialog
			dialogBuilder.create();
			dialogBuilder.show();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;	
	}
	
	private void SendDataToEmail() {
		// ACTION_SENDTO with a mailto: URI lets only mail apps handle the intent; the recipient is
		// left for the user to fill in.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" - "+getString(R.string.title_activity_check_code));
		sendIntent.putExtra(Intent.EXTRA_TEXT, emailData);
		sendIntent.setData(Uri.parse("mailto:"));
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(sendIntent);
	}		
	
	
	public void ButtonCheckCode1Click(View view) {
		(new SearchCode()).execute();
	}
	
	/**
	 * Adds one row with a bold code cell 100 pixels wide and the description filling the rest;
	 * aDark shades the row light grey for striped lists, and a null root adds nothing.
	 */
	public void AddCodeToView(LinearLayout root, String Code, String CodeDesc, boolean aDark) {
		if (root != null) {
			LinearLayout aLine = new LinearLayout(this);
			TextView aCode = new TextView(this);
			TextView aDesc = new TextView(this);
			aCode.setTextSize(20);
			aCode.setLayoutParams(new ActionBar.LayoutParams(100, ActionBar.LayoutParams.MATCH_PARENT));
			aCode.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			aCode.setTypeface(null, Typeface.BOLD );
			aCode.setText(Code);
			aDesc.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			aDesc.setGravity(Gravity.CENTER_VERTICAL);
			aDesc.setText(CodeDesc);
			aLine.setOrientation(LinearLayout.HORIZONTAL);
			
			if (aDark) aLine.setBackgroundColor(Color.LTGRAY);
			
			aLine.addView(aCode);
			aLine.addView(aDesc);
			root.addView(aLine);
		}
	}

	private class SearchCode extends AsyncTask<Void, Void, Void> {

		/**
		 * One-element arrays because GetDesciptions fills descriptions by position to match codes.
		 */
		private String[] descriptions = new String[1];
		private String[] codes = new String[1];

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(CheckCodeActivity.this,"", getString(R.string.ProgDiagCheckCodeWait));

			synchronized (this) {
				codesLL.removeAllViews();
				emailData = "";
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			synchronized (this) {
				// With an empty field codes[0] stays null, which onPostExecute checks before
				// adding a row.
				if ((codeDescription != null) && (codeText != null) && (codeText.length() > 0)) {
					// Upper-casing lets a code typed in lower case match the stored codes.
					codes[0] = codeText.getText().toString().toUpperCase();
					codeDescription.GetDesciptions(codes, descriptions, CheckCodeActivity.this);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void values) {
			// An empty code field looks nothing up, so nothing is listed or mailed.
			if (codes[0] != null) {
				AddCodeToView(codesLL, codes[0], descriptions[0], false);
				// The mail text is replaced, not appended, so it always holds only the latest
				// search.
				emailData = codes[0]+":\r\n"+descriptions[0]+"\r\n";
			}
			progressDialog.dismiss();
		}
	}	
	
	/**
	 * Lists every known code with alternate rows shaded, following the same dialog and clearing
	 * steps as SearchCode.
	 */
	private class ShowAllCodes extends AsyncTask<Void, Void, Void> {
		private ArrayList<String> codesList= new ArrayList<String>();
		private ArrayList<String> descList= new ArrayList<String>();

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(CheckCodeActivity.this,"", getString(R.string.ProgDiagCheckCodeLoadingAllData));

			synchronized (this) {
				codesLL.removeAllViews();
				emailData = "";
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			synchronized (this) {
				codeDescription.GetAllDesciptions(codesList, descList);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void values) {
			synchronized (this) {
				for (int i=0; i < codesList.size(); i++) {
					// Even rows are plain and odd rows grey, so the list alternates starting with
					// a plain row.
					if ((i % 2) == 0) {
						AddCodeToView(codesLL, codesList.get(i), descList.get(i), false);
					}
					else {
						AddCodeToView(codesLL, codesList.get(i), descList.get(i), true);
					}
					// Only the first code and its description are put into the mail text.
					if (i == 0) emailData = codesList.get(i)+":\r\n"+descList.get(i)+"\r\n";
				}
			}
			progressDialog.dismiss();
		}
	}	

}
