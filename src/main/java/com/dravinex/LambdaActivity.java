package com.dravinex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows nine TID values for the O2 sensor picked in the spinner, read over the OBD protocol on a
 * background thread.
 */
public class LambdaActivity extends Activity
{
	private ArrayAdapter<CharSequence> adapter;
	
	private ELMProtocol       protocol     = null;  //OBD protocol
	private Global            global       = null;  //Global definitions
	private ProgressDialog    progressDialog;       //Progress dialog (wait a while)
	
	private ArrayList<CharSequence>  listItems           = new ArrayList<CharSequence>();  //O2 sensors name list
	/**
	 * Filled in onCreate; spinner entries are these sensors' names in the same order.
	 */
	private ArrayList<sensor>        O2SensorsList       = new ArrayList<sensor>();        //O2 sensors list
	
	//Internal controls
	private Spinner   spinnerO2List = null;  //List of O2 sensors (to select)
	
	//Textview (labels to show TIDs)
	private TextView TID1           = null;
	private TextView TID2           = null;
	private TextView TID3           = null;
	private TextView TID4           = null;
	private TextView TID5           = null;
	private TextView TID6           = null;
	private TextView TID7           = null;
	private TextView TID8           = null;
	private TextView TID9           = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lambda);
        
		//Get global classes (created to make available in every window of application Android)
        global = (Global) getApplicationContext();
        
        //Get OBD protocol (interface to communicate with car)
		protocol = global.protocol;
		
	    //Get list of sensors to read (O2 sensors list)
	    global.sensorslist.GetO2SensorsList(O2SensorsList);
		
        //Define used controls
		TID1           = (TextView) findViewById(R.id.textViewR1Value);
		TID2           = (TextView) findViewById(R.id.textViewR2Value);
		TID3           = (TextView) findViewById(R.id.textViewR3Value);
		TID4           = (TextView) findViewById(R.id.textViewR4Value);
		TID5           = (TextView) findViewById(R.id.textViewR5Value);
		TID6           = (TextView) findViewById(R.id.textViewR6Value);
		TID7           = (TextView) findViewById(R.id.textViewR7Value);
		TID8           = (TextView) findViewById(R.id.textViewR8Value);
		TID9           = (TextView) findViewById(R.id.textViewR9Value);
		spinnerO2List  = (Spinner) findViewById(R.id.spinnerO2Sensors);
        
		//Prepare spinner adapter
        adapter = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item, listItems);
        adapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        
        //Fill spinner adapter
		if(O2SensorsList != null)
		{
			// Spinner labels come from GetName(), and onPreExecute maps them back to a sensor
			// number by matching string resources, so both must agree.
			for(int i = 0; i < O2SensorsList.size(); i++) listItems.add(O2SensorsList.get(i).GetName());
		    
		    //Fill spinner with items to display
			if(spinnerO2List != null) spinnerO2List.setAdapter(adapter);
		}
	    
        //Initial items in list
        TID1.setText("---");
        TID2.setText("---");
        TID3.setText("---");
        TID4.setText("---");
        TID5.setText("---");
        TID6.setText("---");
        TID7.setText("---");
        TID8.setText("---");
        TID9.setText("---");
        
	    //Read selected O2 sensor data
	    new ReadO2SensorData().execute();
    }
    
    @Override
    protected void onDestroy()
    {
        //A read still under way then finds its dialog already closed
        if(progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.lambda, menu);
        return true;
    }
    
	//Selected menu item action
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		//Option selected
		switch (item.getItemId())
		{
		      //Send to e-mail
		      case R.id.action_send_to_email:
		    	SendDataToEmail();
		    	return true;
		    	
		      default:
		            return super.onOptionsItemSelected(item);
        }
	}
	
	//Send diagnostic data to E-mail window
	private void SendDataToEmail()
	{
		//Pass data to e-mail
		Intent    sendIntent = new Intent(Intent.ACTION_SENDTO);
		
		//Prepare e-mail text content with all data stored at text views
		//Get selected sensor name
		String    SensorName = spinnerO2List.getSelectedItem() != null ? spinnerO2List.getSelectedItem().toString() : "";
		
    	// Body is the sensor name, a blank line, a heading, then one line per TID such as "TID $01
    	// <label> - <value>V".
    	StringBuilder    mailMessage = new StringBuilder();
    	mailMessage.append(SensorName);
    	mailMessage.append("\r\n\r\n");
    	
    	//Append data
    	mailMessage.append(getString(R.string.O2SensorData));
    	mailMessage.append("\r\n");
    	
    	//Append all items
    	mailMessage.append("TID $0");
    	mailMessage.append("1 ");
    	mailMessage.append(getString(R.string.O2TID01));
    	mailMessage.append(" - ");
    	mailMessage.append(TID1.getText());
    	mailMessage.append("V\r\n");

    	mailMessage.append("TID $0");
    	mailMessage.append("2 ");
    	mailMessage.append(getString(R.string.O2TID02));
    	mailMessage.append(" - ");
    	mailMessage.append(TID2.getText());
    	mailMessage.append("V\r\n");
    	
    	mailMessage.append("TID $0");
    	mailMessage.append("3 ");
    	mailMessage.append(getString(R.string.O2TID03));
    	mailMessage.append(" - ");
    	mailMessage.append(TID3.getText());
    	mailMessage.append("V\r\n");
    	
    	mailMessage.append("TID $0");
    	mailMessage.append("4 ");
    	mailMessage.append(getString(R.string.O2TID04));
    	mailMessage.append(" - ");
    	mailMessage.append(TID4.getText());
    	mailMessage.append("V\r\n");

    	mailMessage.append("TID $0");
    	mailMessage.append("5 ");
    	mailMessage.append(getString(R.string.O2TID05));
    	mailMessage.append(" - ");
    	mailMessage.append(TID5.getText());
    	// TIDs 5, 6 and 9 are sent with "sek"; the others with "V".
    	mailMessage.append("sek\r\n");

    	mailMessage.append("TID $0");
    	mailMessage.append("6 ");
    	mailMessage.append(getString(R.string.O2TID06));
    	mailMessage.append(" - ");
    	mailMessage.append(TID6.getText());
    	mailMessage.append("sek\r\n");

    	mailMessage.append("TID $0");
    	mailMessage.append("7 ");
    	mailMessage.append(getString(R.string.O2TID07));
    	mailMessage.append(" - ");
    	mailMessage.append(TID7.getText());
    	mailMessage.append("V\r\n");

    	mailMessage.append("TID $0");
    	mailMessage.append("8 ");
    	mailMessage.append(getString(R.string.O2TID08));
    	mailMessage.append(" - ");
    	mailMessage.append(TID8.getText());
    	mailMessage.append("V\r\n");

    	mailMessage.append("TID $0");
    	mailMessage.append("9 ");
    	mailMessage.append(getString(R.string.O2TID09));
    	mailMessage.append(" - ");
    	mailMessage.append(TID9.getText());
    	mailMessage.append("sek\r\n");
    	
		//Message parameters
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.ButtonLambdaSensors));
		sendIntent.putExtra(Intent.EXTRA_TEXT, mailMessage.toString());
		sendIntent.setData(Uri.parse("mailto:"));
		// The mail app is started in its own task.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(sendIntent);
	}
	
	//O2 sensors list click
	public void SpinnerO2SensorClick(View view)
	{
		//Read new O2 sensor data
		new ReadO2SensorData().execute();
	}
	
    //Read O2 sensor data
    private class ReadO2SensorData extends AsyncTask<Void, Integer, Boolean>
    {
    	/**
    	 * Slot 0..8 is shown in TID1..TID9, but only when the read returns true.
    	 */
    	String[]  dataS   = new String[9];
    	/**
    	 * Stays -1 when the selected name matches no known sensor; the background read is then
    	 * skipped.
    	 */
    	int       O2Index = -1;  //O2 to read - to selected
 	
	    @Override
	    protected void onPreExecute()
	    {
	    	//Clear values
	        TID1.setText("---");
	        TID2.setText("---");
	        TID3.setText("---");
	        TID4.setText("---");
	        TID5.setText("---");
	        TID6.setText("---");
	        TID7.setText("---");
	        TID8.setText("---");
	        TID9.setText("---");
 	
	        //Progress dialog
	        progressDialog  = ProgressDialog.show(LambdaActivity.this, "", getString(R.string.ProgDiagPleaseWait));
	        
	        //Get selected sensor
	        //Nothing is selected when no O2 sensor is known; no sensor is then read
	        String aName    = String.valueOf(spinnerO2List.getSelectedItem());
	        
	        //Get sensor number
	        O2Index = -1;  //Clear data
	        // B1S1..B1S4 map to 1..4, B2S1..B2S4 to 5..8.
	        if(getString(R.string.B1S1_OSV).equals(aName))      O2Index = 1;
	        else if(getString(R.string.B1S2_OSV).equals(aName)) O2Index = 2;
	        else if(getString(R.string.B1S3_OSV).equals(aName)) O2Index = 3;
	        else if(getString(R.string.B1S4_OSV).equals(aName)) O2Index = 4;
	        else if(getString(R.string.B2S1_OSV).equals(aName)) O2Index = 5;
	        else if(getString(R.string.B2S2_OSV).equals(aName)) O2Index = 6;
	        else if(getString(R.string.B2S3_OSV).equals(aName)) O2Index = 7;
	        else if(getString(R.string.B2S4_OSV).equals(aName)) O2Index = 8;
	    }
	 
	    @Override
	    protected Boolean doInBackground(Void... params)
	    {
	    	// Runs off the UI thread, so only dataS is written here, never the views.
	    	boolean aResult = false;

	        //Do the long operations
	        if(protocol != null && O2Index != -1) aResult = protocol.ReadO2SensorData(O2Index, dataS);
	        
	        return aResult;
	    }
	 
	    @Override
	    protected void onPostExecute(Boolean values)
	    {
	    	// Views are updated only on success; on failure the "---" set in onPreExecute remains.
	    	if(values)
	    	{
	    		//Fill value screens
		        TID1.setText(dataS[0]);
		        TID2.setText(dataS[1]);
		        TID3.setText(dataS[2]);
		        TID4.setText(dataS[3]);
		        TID5.setText(dataS[4]);
		        TID6.setText(dataS[5]);
		        TID7.setText(dataS[6]);
		        TID8.setText(dataS[7]);
		        TID9.setText(dataS[8]);
	    	}
	    	
	    	//Close progress dialog
	    	progressDialog.dismiss();
	    }
    }
}
