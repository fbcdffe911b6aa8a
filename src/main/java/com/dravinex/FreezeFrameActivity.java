/*
 * Reads one freeze-frame record through the shared protocol object and shows its thirteen values:
 * the trouble code with its description, two fuel system states, and ten sensor readings. onCreate
 * looks up the views and starts ReadFreezeFrame. That task resets every field to "---", fills
 * dataS in the background, and copies dataS into the views by index. SendDataToEmail reads back
 * from the TextViews and adds units, so it sends whatever is displayed, including "---" after a
 * failed read.
 */
package com.dravinex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class FreezeFrameActivity extends Activity {
	
	private ELMProtocol protocol = null;
	private Global global = null;

	private ProgressDialog progressDialog;
	private CodeDescriptions codeDescription = null;
	
	private TextView tvTroubleCode = null;
	private TextView tvFuelSystem1 = null;
	private TextView tvFuelSystem2 = null;
	private TextView tvMotorLoad = null;
	private TextView tvCoolingTemp = null;
	private TextView tvSpeed = null;
	private TextView tvRPM = null;  
	private TextView tvPressure = null;
	private TextView tvTiming = null;
	private TextView tvSTFT1 = null;
	private TextView tvLTFT1 = null;
	private TextView tvSTFT2 = null;
	private TextView tvLTFT2 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freeze_frame);
		
		global = ((Global) getApplicationContext());
		protocol = global.protocol;
		codeDescription = global.codeDescription;
		
		tvTroubleCode = ((TextView) findViewById(R.id.textViewTrCode));
		tvFuelSystem1 = ((TextView) findViewById(R.id.textViewFuelSystem1));
		tvFuelSystem2 = ((TextView) findViewById(R.id.textViewFuelSystem2));
		// The S1 to S10 value views receive dataS[3] to dataS[12] in that order.
		tvMotorLoad = ((TextView) findViewById(R.id.textViewS1Value));
		tvCoolingTemp = ((TextView) findViewById(R.id.textViewS2Value));
		tvSpeed = ((TextView) findViewById(R.id.textViewS3Value));
		tvRPM = ((TextView) findViewById(R.id.textViewS4Value)); 
		tvPressure = ((TextView) findViewById(R.id.textViewS5Value));
		tvTiming = ((TextView) findViewById(R.id.textViewS6Value));
		tvSTFT1 = ((TextView) findViewById(R.id.textViewS7Value));
		tvLTFT1 = ((TextView) findViewById(R.id.textViewS8Value));
		tvSTFT2 = ((TextView) findViewById(R.id.textViewS9Value));
		tvLTFT2 = ((TextView) findViewById(R.id.textViewS10Value));
		
		// The read starts when the screen opens; the email menu reuses the values it leaves in the
		// views.
		new ReadFreezeFrame().execute();
	}

	@Override
	protected void onDestroy() {
		// A read still under way then finds its dialog already closed.
		if (progressDialog != null) progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.freeze_frame, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // True means the email item was handled here; any other item goes to the base class.
	    boolean res = true;
	    switch (item.getItemId()) {
	    	case R.id.action_send_to_email: {
	    		SendDataToEmail();
	    		break;
	    	}
	    	default:{
	    		res = super.onOptionsItemSelected(item);
	    		break;
	    	}
	    }
	    return res;
	    } 
	
	private class ReadFreezeFrame extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Index 0 holds the trouble code, 1 and 2 the fuel systems, and 3 to 12 the sensor values
		 * in view order.
		 */
		String[] dataS = new String[13];

        @Override
        protected void onPreExecute() {
        	progressDialog = ProgressDialog.show(FreezeFrameActivity.this, 
        		    "", getString(R.string.ProgDiagPleaseWait));
        	
        	// Every field shows "---" while the read runs and keeps it if the read fails.
        	tvTroubleCode.setText("---");
        	tvFuelSystem1.setText("---");
        	tvFuelSystem2.setText("---");
        	tvMotorLoad.setText("---");
        	tvCoolingTemp.setText("---");
        	tvSpeed.setText("---");
        	tvRPM.setText("---"); 
        	tvPressure.setText("---");
        	tvTiming.setText("---");
        	tvSTFT1.setText("---");
        	tvLTFT1.setText("---");
        	tvSTFT2.setText("---");
        	tvLTFT2.setText("---");
        	
        }

        @Override
        protected Boolean doInBackground(Void... params) {
        	boolean aResult = false;

        	if (protocol != null) {
	        	// The return value signals success; dataS is used only when it is true.
	        	aResult = protocol.ReadFreezeFrame(dataS);
	        	if (aResult) {
    		   	   if (codeDescription != null) {
    		   		   // GetDesciptions works on arrays, so the single code is wrapped in
    		   		   // one-element arrays.
    		   		   String [] adata = new String[1];
    		   		   adata[0] = dataS[0];
    		   		   String [] descriptions = new String[1];
    		   		   codeDescription.GetDesciptions(adata, descriptions, FreezeFrameActivity.this);
    		   		   // The description is appended in place; for example "P0171" becomes "P0171
    		   		   // - " followed by its description.
    		   		   dataS[0] += " - " + descriptions[0];
    		   	   }
    		    }
        	}
        	return aResult;
        }

        @Override
        protected void onPostExecute(Boolean values) {
            // On failure the views keep their "---" placeholders.
            if (values)
            {
            	tvTroubleCode.setText(dataS[0]);
            	// The "#1: " and "#2: " prefixes label the two fuel system values on screen and
            	// carry into the email.
            	tvFuelSystem1.setText("#1: " + dataS[1]);
            	tvFuelSystem2.setText("#2: " + dataS[2]);
            	tvMotorLoad.setText(dataS[3]);
            	tvCoolingTemp.setText(dataS[4]);
            	tvSpeed.setText(dataS[5]);
            	tvRPM.setText(dataS[6]); 
            	tvPressure.setText(dataS[7]);
            	tvTiming.setText(dataS[8]);
            	tvSTFT1.setText(dataS[9]);
            	tvLTFT1.setText(dataS[10]);
            	tvSTFT2.setText(dataS[11]);
            	tvLTFT2.setText(dataS[12]);
            }
            // The dialog is closed whether or not the read succeeded.
            progressDialog.dismiss();
        }
    }
	
	private void SendDataToEmail() {
	    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
	    String subject = getString(R.string.app_name) + " - " + getString(R.string.ButtonFreezeFrame);

	    StringBuilder text = new StringBuilder();
	    // The text is built from the views, not from dataS, so it matches what is shown.
	    text.append(getString(R.string.FreezeFrameTrCode));
	    text.append("\r\n");   
	    text.append(tvTroubleCode.getText().toString());
	    text.append("\r\n");
	    text.append("\r\n");
	    text.append(getString(R.string.FreezeFrameFuelSystem));
	    text.append("\r\n");   
	    text.append(tvFuelSystem1.getText().toString());
	    text.append("\r\n");
	    text.append(tvFuelSystem2.getText().toString()); 
	    text.append("\r\n");
	    text.append("\r\n");
		
	    text.append(getString(R.string.FreezeFrameSensorsStates));
	    text.append("\r\n");
		text.append(getString(R.string.MotorLoad));
		text.append(" - ");
		text.append(tvMotorLoad.getText().toString());
		// Units are added only here and follow the value with no space, giving for example "45%".
		text.append("%\r\n");
		
		text.append(getString(R.string.CoolingWaterTemp));
		text.append(" - ");
		text.append(tvCoolingTemp.getText().toString());
		// The suffix is a degree sign followed by C, giving a Celsius temperature.
		text.append("\u00b0C\r\n");
		
		text.append(getString(R.string.VehicleSpeed));
		text.append(" - ");
		text.append(tvSpeed.getText().toString());
		text.append("km/h\r\n");
		
		text.append(getString(R.string.EngineRPM));
		text.append(" - ");
		text.append(tvRPM.getText().toString());
		text.append("rpm\r\n");
		
		text.append(getString(R.string.IntakeManifoldAbsolutePressure));
		text.append(" - ");
		text.append(tvPressure.getText().toString());
		text.append("kPa\r\n");
		
		text.append(getString(R.string.TimingAdvance));
		text.append(" - ");
		text.append(tvTiming.getText().toString());
		// Timing advance gets a bare degree sign with no unit letter.
		text.append("\u00b0\r\n");
		
		text.append(getString(R.string.STFTCyl1));
		text.append(" - ");
		text.append(tvSTFT1.getText().toString());
		text.append("%\r\n");
		
		text.append(getString(R.string.LTFTCyl1));
		text.append(" - ");
		text.append(tvLTFT1.getText().toString());
		text.append("%\r\n");
		
		text.append(getString(R.string.STFTCyl2));
		text.append(" - ");
		text.append(tvSTFT2.getText().toString());
		text.append("%\r\n");
		
		text.append(getString(R.string.LTFTCyl2));
		text.append(" - ");
		text.append(tvLTFT2.getText().toString());
		text.append("%\r\n");
		
	 
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text.toString());
	    sendIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
	    // NEW_TASK lets the chosen email app open in its own task.
	    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(sendIntent);

	}
}
