/*
 * Provides a manual terminal: the user types a command, it is sent through the shared ELMProtocol
 * on a background task, and each query and reply is shown as a table row and appended to a private
 * log file. onCreate adds a header row, and ButtonSendClick starts a TerminalQuery. That task's
 * onPostExecute calls AddRow on the UI thread, which in turn calls AddDataToFile. The email menu
 * item flushes and closes the log, reads it back and mails its text.
 */
package com.dravinex;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TerminalActivity extends Activity {

	private ELMProtocol protocol = null;
	private Global global = null;
	private TableLayout tablelayout = null;
	private EditText editText = null;
	/**
	 * Opened lazily by the first AddDataToFile call and closed by SendDataToEmail.
	 */
	private FileOutputStream filewrite = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terminal);
		//Get global variables
		global = (Global)getApplicationContext();
		protocol = global.protocol;
		editText = (EditText) findViewById( R.id.terminalEditText );
		tablelayout = (TableLayout) findViewById(R.id.TableLayout2);
		// Header row at index 0; AddRow inserts each new row at index 1, so the newest exchange
		// appears right below the header.
		TableRow tr = new TableRow(this);
		tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		TextView text = new TextView(this);
		text.setText(getString(R.string.Terminal_Query));
		text.setPadding(0, 0, 5, 0);
		text.setTextColor(Color.BLUE);
		text.setTextSize(20);
		tr.addView(text);
		TextView text1 = new TextView(this);
		text1.setText("");
		text1.setPadding(5, 0, 5, 0);
		tr.addView(text1);
		TextView text2 = new TextView(this);
		text2.setText(getString(R.string.Terminal_Response));
		text2.setPadding(5, 0, 0, 0);
		text2.setTextColor(Color.BLUE);
		text2.setTextSize(20);
		tr.addView(text2);
		tablelayout.addView(tr);
	}
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.terminal, menu);
      return true;
  }
  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean res = true;
	    
	    switch (item.getItemId()) {
	    case R.id.action_send_to_email:
			SendDataToEmail();
	      	break;
	    default:
	        res = super.onOptionsItemSelected(item);
	        break;
	    }
	    return res;
	}
  	private void SendDataToEmail() {
		
  		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		String text = "";
		
		try {
			if (filewrite != null) {
				filewrite.flush();
				filewrite.close();
			}
				
		} catch (IOException e) {}
		try {
			
			// Throws FileNotFoundException if the log has never been written, in which case only
			// the trace is printed and no mail is started.
			FileInputStream fis = openFileInput("myfile.txt");
			// The buffer is sized from available() and filled by a single read call.
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
		
			// Each byte is cast straight to one char, with no charset decoding.
			for (int i=0; i<buffer.length; i++) {
				text+=(char)buffer[i];
			}

		    sendIntent.setType("text/plain");
		    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.ButtonTerminal));
		    sendIntent.putExtra(Intent.EXTRA_TEXT, text);          
		    sendIntent.setData(Uri.parse("mailto:"));
		    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(sendIntent); 
		    
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
  		
  	}
  @Override
  protected void onResume() {
      super.onResume();
  }
  
  //Send query typed in the edit box
  public void ButtonSendClick(View view) {
	  if (editText != null) {
	        // The text is passed as the task's single parameter; the edit box is not cleared.
	        new TerminalQuery().execute(editText.getText().toString());
	   }
  }
  
  //Add data row to table
  private void AddRow(String query, String response) {
	  if (tablelayout != null) {
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
			
				TextView text = new TextView(this);
				text.setText(query);
				text.setPadding(0, 0, 5, 0);
				text.setTextColor(Color.BLACK);
				text.setTextSize(15);
			tr.addView(text);
				TextView text1 = new TextView(this);
				text1.setText("->");
				text1.setPadding(5, 0, 5, 0);
				text1.setTextColor(Color.BLACK);
				text1.setTextSize(15);
			tr.addView(text1);
				TextView text2 = new TextView(this);
				text2.setText(response);
				text2.setPadding(5, 0, 0, 0);
				text2.setTextColor(Color.BLACK);
				text2.setTextSize(15);
			tr.addView(text2);
			tablelayout.addView(tr, 1);
			// Each row is also logged as "query -> response" followed by CRLF, which is the same
			// text later mailed.
			AddDataToFile(query + " -> " + response + "\r\n");
	  }
  }
//Add data to File
  private void AddDataToFile(String data) {
	  try {
		  if (filewrite == null)
			  filewrite = openFileOutput("myfile.txt", Context.MODE_PRIVATE);
		  if (filewrite != null)
			  filewrite.write(data.getBytes());
			  
	} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
  
 
	  	  
  }
  //Terminal async class
  private class TerminalQuery extends AsyncTask<String, Integer, String> {
	  String query;
		 protected void onPreExecute() {
		
		  }

	     protected String doInBackground(String... params) {
	    	 String aResult = "";
	    	 if (protocol != null) {
	    		 // Stored on the task so that onPostExecute can show it next to the reply.
	    		 query = params[0];
	    		 aResult = protocol.TerminalQuery(params[0]); 
	    	 }
	    	 
	    	 return aResult;
	     }


	     protected void onPostExecute(String values) {
	    	AddRow(query, values);
	     }
  }
}
