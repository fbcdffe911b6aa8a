/*
 * Shows a vehicle's serial numbers, read through the shared ELMProtocol, and lets the user mail
 * them or open the VIN decoder. onCreate adds a banner ad and starts a ReadSerialNumbers task.
 * That task's onPreExecute shows a progress dialog and resets the three text views, its background
 * step asks the protocol to fill a three-slot array, and its onPostExecute writes the result back
 * on the UI thread. The menu and the DecodeVINActivityClick handler both read the VIN text view,
 * so they forward whatever it shows at that moment, including the no-data text if the read has not
 * finished.
 */
package com.dravinex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

//Activity used for displaying serial numbers (VIN, CIN, CVN)
public class SerialNumbersActivity extends Activity {

	/**
	 * Opened by the read task's onPreExecute and dismissed either by its onPostExecute or by
	 * onDestroy.
	 */
	private ProgressDialog progressDialog; 
	private TextView VIN = null;
	private TextView CIN = null;
	private TextView CVN = null;
	private LinearLayout rootLayout = null;
	private AdView adView = null;
	/**
	 * Taken from the Global application object; if it is null there, the read task returns false
	 * and nothing is read.
	 */
	private ELMProtocol protocol = null;
	private Global global = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serial_numbers);

        	      //Get global variables
        	      global = (Global)getApplicationContext();
        	      protocol = global.protocol;
        	      //Setup layout
        	      rootLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
        	      VIN = (TextView) findViewById(R.id.textViewVIN);
        	      CIN = (TextView) findViewById(R.id.textViewCIN);
        	      CVN = (TextView) findViewById(R.id.textViewCVN);
        	     
        	     //Configure Ads    
        	     adView = new AdView(this);
        	     adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        	     adView.setAdSize(AdSize.BANNER);
        	     rootLayout.addView(adView, 0); 
        	     
        	     AdRequest adRequest = new AdRequest.Builder().build();
        	     adView.loadAd(adRequest);
        	     //Start task for reading data from ELM
        	     new ReadSerialNumbers().execute();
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
	        // A read still under way then finds its dialog already closed.
	        if (progressDialog != null) progressDialog.dismiss();
	        super.onDestroy();
	    }  

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.serial_numbers, menu);
	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Starts as true, so both handled items report true and only other items go to the
	    // superclass.
	    boolean res = true;
	    
	    switch (item.getItemId()) {
	    
	    case R.id.action_send_to_email:
	    	 SendDataToEmail();
	         break;
	    case R.id.action_VINDecoder:
	    	Bundle bundle = new Bundle();
	    	bundle.putString("VIN",VIN.getText().toString());

	    	Intent intent = new Intent(getApplicationContext(), VINDecoderActivity.class);
	    	intent.putExtras(bundle);
			startActivity(intent);
			break;
	    default:
	        res = super.onOptionsItemSelected(item);
	        break;
	    }
	    return res;
	}
	
	private void SendDataToEmail() {
		
		 Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
         String body = "";
         
         // Each label and value pair is separated by a blank line; the values are copied from the
         // text views, so after a failed read the no-data text is what gets sent.
         body = getString(R.string.VIN) + " " + VIN.getText() + "\r\n\r\n";
         body += getString(R.string.CIN) + " " + CIN.getText() + "\r\n\r\n";
         body += getString(R.string.CVN) + " " + CVN.getText();
 
         sendIntent.setType("text/plain");
         sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.ButtonSN));
         sendIntent.putExtra(Intent.EXTRA_TEXT, body);          
         // ACTION_SENDTO with a bare mailto: URI leaves the recipient empty for the mail app to
         // fill in.
         sendIntent.setData(Uri.parse("mailto:"));
         sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         startActivity(sendIntent); 
		
	}
		
	/**
	 * Same VIN hand-off as the menu item, with the View parameter that a layout onClick handler
	 * needs.
	 */
	public void DecodeVINActivityClick(View view) {
    	Bundle bundle = new Bundle();
    	bundle.putString("VIN",VIN.getText().toString());

    	Intent intent = new Intent(getApplicationContext(), VINDecoderActivity.class);
    	intent.putExtras(bundle);
		startActivity(intent);				
	}
	 //Task for reading data from ELM
	  private class ReadSerialNumbers extends AsyncTask<Void, Integer, Boolean> {
		  /**
		   * Filled by protocol.ReadSerialNumbers; only index 0, the VIN, is ever displayed.
		   */
		  String[] serials = new String[3];
			 protected void onPreExecute() {
				 progressDialog = ProgressDialog.show(SerialNumbersActivity.this, "", getString(R.string.ProgDiagPleaseWait)); 
				 if (VIN != null) {
					VIN.setText(getString(R.string.text_NoData));
				  }
				  if (CIN != null) {
					  CIN.setText(getString(R.string.text_NoData));
				  }
				  if (CVN != null) {
					 CVN.setText(getString(R.string.text_NoData));
				  }
			    
			  }

		     protected Boolean doInBackground(Void... params) {
		    	 boolean aResult = false;

		    	 // With no protocol the task returns false and the text views keep the no-data
		    	 // text.
		    	 if (protocol != null) {
		    		 aResult = protocol.ReadSerialNumbers(serials);
		    	 }
		    	 
		    	 return aResult;
		     }


		     protected void onPostExecute(Boolean values) {
		    	 if (VIN != null && CIN != null && CVN != null) {	 
		    		 // On false, the views keep the no-data text set in onPreExecute.
		    		 if (values == true)  {
		    			 //Lite version shows only the VIN
		    			 VIN.setText(serials[0]);
		    			 CIN.setText(getString(R.string.LiteVersionSNText));
		    			 CVN.setText(getString(R.string.LiteVersionSNText));
		    		 }

		    	 }
		    	 progressDialog.dismiss();
		     }
	  }

}
