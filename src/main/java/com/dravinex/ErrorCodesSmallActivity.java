/*
 * Reads the vehicle's stored error codes and its probable error codes through the shared protocol
 * object, shows them in two tabs with a MIL panel, and lets the user clear or email them. onCreate
 * builds the tabs, takes the protocol and code descriptions from the Global application object,
 * adds a banner ad and starts a read. ReadErrorCodesAsync fills four parallel lists in the
 * background, then turns them into rows with AddErrorToView on the UI thread. Index i of each code
 * list pairs with index i of its description list. SendErrorCodesToEmail reads the same lists, so
 * it reports only what the last read or clear left in them.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ErrorCodesSmallActivity extends Activity {
	
	private ELMProtocol protocol = null;
	private Global global = null;
	private ProgressDialog progressDialog;
	private LinearLayout rootLayout = null;
	
	private ImageView MILImage = null;
	private TextView  MILONDistanceText = null;
	private LinearLayout MIL_LL_View = null;
	/**
	 * Set from AData[1] after a successful status read and used to size the array passed to
	 * ReadErrorCodes; reset to 0 in onResume and after a successful clear.
	 */
	private int ErrorCodesCount;
	
	/**
	 * Codes for the errors tab; kept index-aligned with ErrorDescListlistItems, which
	 * AddErrorToView and the email text both rely on.
	 */
	private ArrayList<String> ErrorListlistItems = new ArrayList<String>();
	private ArrayList<String> ProbablyErrListlistItems = new ArrayList<String>();
	private ArrayAdapter<String> ErrorListAdapter;
	private ArrayAdapter<String> ProbablyErrorAdapter;
	
	private ArrayList<String> ErrorDescListlistItems = new ArrayList<String>();
	/**
	 * Descriptions for the probable-errors tab, index-aligned with ProbablyErrListlistItems.
	 */
	private ArrayList<String> ProbablyErrDescListlistItems = new ArrayList<String>();
	
	private CodeDescriptions codeDescription = null;
	
	private LinearLayout errorTab = null;
	private LinearLayout probablyErrorTab = null;
	
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error_codes_small);
		
		rootLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
		MILImage = (ImageView) findViewById(R.id.imageViewMIL);
		MILONDistanceText = (TextView) findViewById(R.id.MILONDistance);
		MIL_LL_View = (LinearLayout) findViewById(R.id.LL_MIL_Info);
		
		errorTab = (LinearLayout) findViewById(R.id.tabErrorsLL);
		probablyErrorTab = (LinearLayout) findViewById(R.id.tabProbablyErrorsLL);
		
		TabHost tabs=(TabHost)findViewById(R.id.tabhost);
		tabs.setup();
		
		TabHost.TabSpec spec=tabs.newTabSpec("tag1");  
		  
		spec.setContent(R.id.tabErrors);  
		spec.setIndicator(getString(R.string.tabErrorsName));  
		tabs.addTab(spec);  
		  
		spec=tabs.newTabSpec("tag2");  
		spec.setContent(R.id.tabProbablyErrors);  
		spec.setIndicator(getString(R.string.tabProbabablyErrorsName)); 
		
		tabs.addTab(spec);
		
		// The cast requires the application class to be Global; protocol and codeDescription are
		// shared with the app's other screens through it.
		global = ((Global) getApplicationContext());
		protocol = global.protocol;
		codeDescription = global.codeDescription;
		
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.BANNER);
		
		// Index 0 places the banner above every other child of the root layout.
		rootLayout.addView(adView, 0);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// A read starts as soon as the screen opens; the button handler below starts another on
		// demand.
		new ReadErrorCodesAsync().execute();
	}
	
	@Override
	  protected void onStop() {
	    super.onStop();
	    // The ad is paused here and resumed in onResume, so it stays paused while the screen is
	    // hidden.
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
	  protected void onResume() {
	    super.onResume();
	    adView.resume();
	    
	    // The MIL panel stays hidden until a read reports a non-zero MIL flag.
	    MIL_LL_View.setVisibility(View.GONE);
	    if (ErrorListlistItems != null && ProbablyErrListlistItems != null &&
	    	ErrorListAdapter != null && ProbablyErrorAdapter != null)
	    {
		    ErrorListlistItems.clear();
			ProbablyErrListlistItems.clear();
			 
			ErrorListAdapter.notifyDataSetChanged();
			ProbablyErrorAdapter.notifyDataSetChanged();
	    }
	    ErrorCodesCount = 0;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.error_codes, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // True means the email item was handled here; any other item is passed to the base class.
	    boolean res = true;
	    switch (item.getItemId()) {
	    	case R.id.action_send_to_email: {
	    		SendErrorCodesToEmail();
	    		break;
	    	}
	    	default:{
	    		res = super.onOptionsItemSelected(item);
	    		break;
	    	}
	    }
	    return res;
	    } 
	
	public void ButtonReadErrorCodesClick(View view) {
		new ReadErrorCodesAsync().execute();
	}
	
	public void ButtonClearErrorsClick(View view) {
		
		// The clear runs only when global.dummyDriver is set; otherwise the user gets an info
		// dialog with LiteVersionText and no clear command is issued.
		if (global.dummyDriver) {
			new ClearErrorCodesAsync().execute();
		}
	   	else
	   	{
	   		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(getString(R.string.HelpAvaiableInfoTitle));
			dialogBuilder.setMessage(getString(R.string.LiteVersionText));
			dialogBuilder.setPositiveButton("OK", null);
			dialogBuilder.create();
			dialogBuilder.show();
	   	}
	
    }
	
	private class ClearErrorCodesAsync extends AsyncTask<Void, Integer, Long> {
        /**
         * Written by doInBackground and read in onPostExecute; AsyncTask runs these in that order,
         * so the UI step sees the result.
         */
        boolean aReadOK = false;
        
        @Override
        protected void onPreExecute() {
        	progressDialog = ProgressDialog.show(ErrorCodesSmallActivity.this, 
        		    "", getString(R.string.ProgDiagDelCodeWait));
        }

        @Override
        protected Long doInBackground(Void... params) {
        	long aResult = 0;
        	synchronized (this) {
	        	if (protocol != null) {
	        		// With a null protocol, aReadOK stays false and onPostExecute only closes the
	        		// dialog.
	        		aReadOK = protocol.ClearErrorCodes();
	        		if (aReadOK) {
	         		   // The lists are emptied only after a successful clear, so a failed clear
	         		   // leaves the previous codes available for email.
	         		   ErrorCodesCount = 0;
	         		   
	         		   ErrorListlistItems.clear();
	         		   ErrorDescListlistItems.clear();
	         		   ProbablyErrListlistItems.clear();
	         		   ProbablyErrDescListlistItems.clear();    			   
	               }
	        	}
        	}
        	// Always 0; the outcome travels in aReadOK instead.
        	return aResult;
        }

        protected void onPostExecute(Long values) {
        	progressDialog.dismiss();
        	if (aReadOK)
            {
        	   // Only the MIL panel is null-checked, but the text view and both tabs are cleared
        	   // in the same step.
        	   if (MIL_LL_View != null) {
        		   MIL_LL_View.setVisibility(View.GONE);
        		   MILONDistanceText.setText("");
        	   
        		   errorTab.removeAllViews();
        		   probablyErrorTab.removeAllViews();	
        	   }
            }
        }
    }
	
	private class ReadErrorCodesAsync extends AsyncTask<Void, Integer, Long> {
		 /**
		  * AData[0] is the MIL flag (non-zero shows the panel), AData[1] the stored code count,
		  * and AData[2] the value printed before " km".
		  */
		 int[] AData = new int[3];
         boolean aReadOK = false;
	        
         protected void onPreExecute() {
 	        progressDialog = ProgressDialog.show(ErrorCodesSmallActivity.this, 
 	        		    "", getString(R.string.ProgDiagReadCodeWait));
 	        
 	        // Old rows and lists are cleared before the background step starts, so a failed read
 	        // leaves both tabs empty and the email body with headers only.
 	        synchronized(this) {
 	        
	 	        ErrorListlistItems.clear();
				ErrorDescListlistItems.clear();
				 
				ProbablyErrListlistItems.clear();
				ProbablyErrDescListlistItems.clear();
				
				errorTab.removeAllViews();
				probablyErrorTab.removeAllViews();
 	        }
         }
        
        @Override
        protected Long doInBackground(Void... params) {
        	
        	long aResult = 0;
        	synchronized (this) {
	        	if (protocol != null) {
	        		aReadOK = protocol.ReadErrorCodesStatus(AData);
	
	               if (aReadOK) {
	            	   // For example, AData[1] = 3 gives a 3-slot array; ReadErrorCodes returns
	            	   // how many slots it filled, and only that many are used.
	            	   ErrorCodesCount = AData[1];
	            	   
	            	   if (codeDescription != null) {
	            		   // If codeDescription is null, no codes are read at all and only the MIL
	            		   // status is shown.
	            		   String [] adata = new String[ErrorCodesCount];
	            		   int ACount = protocol.ReadErrorCodes(adata);
	            		   if (ACount > 0) {
	            			   int i;	            			   
	            			   String [] descriptions = new String[ACount];
	            			   // GetDesciptions fills descriptions[i] for adata[i], keeping both
	            			   // lists aligned.
	            			   codeDescription.GetDesciptions(adata, descriptions, ErrorCodesSmallActivity.this);
	            			   
	            			   for (i = 0; i <  ACount; i++) {
	            				   ErrorListlistItems.add(adata[i]);
	            				   ErrorDescListlistItems.add(descriptions[i]); 
	            			   }    			   
	            		   }
	            		   
	            		   //read probably error codes
	            		   adata = new String[20];
	            		   // Here adata is a fixed 20-slot buffer rather than one sized from the
	            		   // status read.
	            		   ACount = protocol.ReadProablyErrorCodes(adata);
	            		   if (ACount > 0) {
	            			   int i;
	            			   String [] descriptions = new String[ACount];
	            			   // The first ACount codes are copied into an exactly sized array, so
	            			   // GetDesciptions does not receive the unfilled (null) tail of the
	            			   // 20-slot buffer.
	            			   String [] codesProb = new String[ACount];
		            		   for (i = 0; i < ACount; i++) {
		            			   codesProb[i] = adata[i];
		            		   }
	            			   
	            			   codeDescription.GetDesciptions(codesProb, descriptions, ErrorCodesSmallActivity.this);
	            			   
	            			   for (i = 0; i <  ACount; i++) {
	            				   ProbablyErrListlistItems.add(codesProb[i]);
	            				   ProbablyErrDescListlistItems.add(descriptions[i]); 
	            			   }           			   
	            		   }
	            	   }
	               }
	        	}
        	}
        	return aResult;
        }

        protected void onPostExecute(Long values) {
        	progressDialog.dismiss();
        	if (aReadOK)
            {
        		if (MILImage != null && MILONDistanceText != null && MIL_LL_View != null) {
	        		// A non-zero flag shows the panel with the distance from AData[2]; zero hides
	        		// it and blanks the text.
	        		if (AData[0] != 0) {
	        			MIL_LL_View.setVisibility(View.VISIBLE);
	        			MILONDistanceText.setText(getString(R.string.ErrorCodesMILText) + " " + AData[2] + " km");
	        		} else {
	        			MIL_LL_View.setVisibility(View.GONE);
	        			MILONDistanceText.setText("");
	        		}
        		}
        		
        		int i;
        		// Rows alternate shading: i = 0 is plain, i = 1 light grey, i = 2 plain, and so
        		// on.
        		for (i = 0; i < ErrorListlistItems.size(); i++) {
        			if (i % 2 == 0)
        				AddErrorToView(errorTab, ErrorListlistItems.get(i), ErrorDescListlistItems.get(i), false);
        			else
        				AddErrorToView(errorTab, ErrorListlistItems.get(i), ErrorDescListlistItems.get(i), true);
        		}
        		
        		// Probable codes get the same alternating shading, starting again from plain at
        		// index 0.
        		for (i = 0; i < ProbablyErrListlistItems.size(); i++) {
        			if (i % 2 == 0)
        				AddErrorToView(probablyErrorTab, ProbablyErrListlistItems.get(i), ProbablyErrDescListlistItems.get(i), false);
        			else
        				AddErrorToView(probablyErrorTab, ProbablyErrListlistItems.get(i), ProbablyErrDescListlistItems.get(i), true);
        		}          		
            }
        }
    }
	
	/**
	 * Builds a plain-text body with a header per tab, then one "code - description" line per entry
	 * followed by a blank line, all with CRLF line ends.
	 */
	private void SendErrorCodesToEmail() {
		int i;
	    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
	    String subject = getString(R.string.app_name) + " - " + getString(R.string.ButtonErrorCodes); 
	    StringBuilder text = new StringBuilder();
	 
	    text.append(getString(R.string.tabErrorsName));
		text.append(":");   
		text.append("\r\n");
		text.append("\r\n");
		
		for (i = 0; i < ErrorListlistItems.size(); i++) {
			text.append(ErrorListlistItems.get(i));
			text.append(" - ");
			text.append(ErrorDescListlistItems.get(i));
			text.append("\r\n");
			text.append("\r\n");
		}
	    
	    text.append("\r\n");
	 
	    text.append(getString(R.string.tabProbabablyErrorsName));
		text.append(":");   
		text.append("\r\n");
		text.append("\r\n");
		
		for (i = 0; i < ProbablyErrListlistItems.size(); i++) {
			text.append(ProbablyErrListlistItems.get(i));
			text.append(" - ");
			text.append(ProbablyErrDescListlistItems.get(i));
			text.append("\r\n");
			text.append("\r\n");
		}
	 
	    sendIntent.setType("text/plain");
	    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text.toString());
	    sendIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
	    // NEW_TASK lets the chosen email app open in its own task.
	    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(sendIntent);

	}
	
	/**
	 * Builds one horizontal row: the code in a bold, centred, 20sp column 100 pixels wide, and the
	 * description filling the rest; aDark gives the row a light grey background.
	 */
	public void AddErrorToView(LinearLayout root, String Code, String CodeDesc, boolean aDark) {
		// A null root adds nothing.
		if (root != null) {
			   LinearLayout aLine = new LinearLayout(this);
		       TextView aCode = new TextView(this);
		       TextView aDesc = new TextView(this);
		       
		       aCode.setTextSize(20);
		       aCode.setLayoutParams(new ActionBar.LayoutParams(100, ActionBar.LayoutParams.MATCH_PARENT));
		       aCode.setGravity(Gravity.CENTER);
		       aCode.setTypeface(null, Typeface.BOLD);
		       aCode.setText(Code);
		       
		       aDesc.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		       aDesc.setGravity(Gravity.CENTER_VERTICAL);
		       aDesc.setText(CodeDesc);
		       
		       aLine.setOrientation(LinearLayout.HORIZONTAL);
		       if (aDark)
		    	   aLine.setBackgroundColor(Color.LTGRAY);
		       aLine.addView(aCode);
		       aLine.addView(aDesc);
		       root.addView(aLine);
		   }
	}
}
