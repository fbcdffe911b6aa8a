/*
 * Shows the settings screen loaded from R.xml.preference, fills the Bluetooth device list from the
 * bonded devices, and keeps each option's summary in step with its stored value. onCreate builds
 * the screen, registers this activity as a shared-preference listener and sets the first
 * summaries. From then until onDestroy unregisters it, onSharedPreferenceChanged refreshes
 * summaries and ties some check boxes to each other or to the response time. A confirmation dialog
 * built once in onCreate writes a fixed set of starting values and then rebuilds the activity.
 */
package com.dravinex;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Set;

public class View_Preference extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	/**
	 * Labels and stored values for the device list, kept as parallel arrays of the same length;
	 * they become empty arrays when no bonded device can be read.
	 */
	CharSequence[] entries = null;
	CharSequence[] entryValues = null;
	
	/**
	 * Kept as a field because the restore item's click listener calls show() on it each time the
	 * item is tapped.
	 */
	AlertDialog.Builder dialogBuilder = null;
	/**
	 * Default shared preferences, written by the restore action.
	 */
	SharedPreferences ustawienia = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
     	super.onCreate(savedInstanceState);   	
     	addPreferencesFromResource(R.xml.preference);     
     	SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
     	// Pairs with the unregister in onDestroy; without this, none of the summary updates or
     	// check box links in onSharedPreferenceChanged would run.
     	sp.registerOnSharedPreferenceChangeListener(this); 
     	ustawienia = PreferenceManager.getDefaultSharedPreferences(this);
     	
     	//Builder dla factory restore confirmation dialog
     	dialogBuilder = new AlertDialog.Builder(this);
     	dialogBuilder.setTitle(getString(R.string.FactoryRestoreConfirmationTitleText));
     	dialogBuilder.setMessage(getString(R.string.FactoryRestoreConfirmationText));
     	// Every sensor slot key is reset to "-1", the value View_SensorsSetup lists as "None" (its
     	// entryValues[0]).
     	dialogBuilder.setPositiveButton(getString(R.string.FactoryRestoreConfirmationButtonRestore), new DialogInterface.OnClickListener() 
     	{
     		public void onClick(DialogInterface dialog, int whichButton) 
     		{
     			//"Restore factory data" clicked: write factory values for options
     			SharedPreferences.Editor e = ustawienia.edit();         				         				   
 	        	e.putString("pref_blueDevName", "OBDII");
 	        	e.putString("pref_ELMType", "1");
 	        	e.putString("pref_ELMProtocol", "0");
 	        	e.putString("pref_MaxRespTime", "350");
 	        	e.putBoolean("pref_dummyDriver", false);
 	        	e.putBoolean("pref_dataLogging", false);
 	        	e.putBoolean("pref_InfoAccepted", false);
 	        	e.putBoolean("pref_HelpInfoActive", false);
 	        	e.putBoolean("pref_LongCarResponce", false);
 	        	e.putString("pref_sensorscount", "2");
 	        	e.putString("pref_sensorsChartcount", "1");
 	        	e.putString("pref_sensortype0", "-1");
 	        	e.putString("pref_sensortype1", "-1");
 	        	e.putString("pref_sensortype2", "-1");
 	        	e.putString("pref_sensortype3", "-1");
 	        	e.putString("pref_sensortype4", "-1");
 	        	e.putString("pref_sensortype5", "-1");
 	        	e.putString("pref_sensortype6", "-1");
 	        	e.putString("pref_sensortype7", "-1");
 	        	e.putString("pref_sensorChartType0", "-1");
 	        	e.putString("pref_sensorChartType1", "-1");
 	        	e.putString("pref_sensorChartType2", "-1");
 	        	e.putString("pref_sensorChartType3", "-1");
 	        	// commit writes synchronously, so the values are stored before recreate rebuilds
 	        	// the screen from them.
 	        	e.commit();    
 	        	// The screen is built again, so it shows the restored values.
 	        	recreate();
     		}
     	});
     	// A null listener just closes the dialog and writes nothing.
     	dialogBuilder.setNegativeButton(getString(R.string.FactoryRestoreConfirmationButtonCancel), null); 
     	dialogBuilder.create();
			
     		
     	Preference pref1 = findPreference("key_factoryRestore");
     	pref1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{	            
    		public boolean onPreferenceClick(Preference preference) 
    		{
    			dialogBuilder.show();
   				// Returning false leaves the preference's own click handling in place.
   				return false;

    		}
    	});   
     	
     	
     	//Set blueDevList    
     	String summary = "";        	
     	// Each paired device name is both the label and the stored value, so pref_blueDevName
     	// holds a plain device name. bluetooth.Connect matches that name with equals. A device
     	// whose name is not known yet is listed by its address.
     	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();    	
     	// If the adapter is null, then Bluetooth is not supported
     	if (mBluetoothAdapter != null)
     	{
     		// Bonded devices are only read from an enabled adapter, so with Bluetooth off the list
     		// stays empty.
     		if(mBluetoothAdapter.isEnabled())
     		{    			    
     			 Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices(); 
         		 if (pairedDevices.size() > 0) 
         		 {
         			int i=0;
        	        // Both arrays are sized to the bonded set and filled in its iteration order,
        	        // with i indexing both in step; two bonded devices, one without a name, give
        	        // entries {"OBDII", that device's address}.
        	        entries = new CharSequence[pairedDevices.size()];
        	        entryValues = new CharSequence[pairedDevices.size()];
         		    // Loop through paired devices
         		    for (BluetoothDevice device : pairedDevices) 
         		    {                    		    	
         		        entries[i] = device.getName() != null ? device.getName() : device.getAddress(); 
         		       entryValues[i] = entries[i];
         		       i++;
         		    }     		    
         		 }
     		}
     	}      	
    	Preference pref = findPreference("pref_blueDevName");
    	if (pref instanceof ListPreference) 
    	{
    		if(entries!=null)
    		{
    			((ListPreference)pref).setEntries(entries);
    			((ListPreference)pref).setEntryValues(entryValues);
    		}
    		else
    		{
    			// Empty arrays are set instead of leaving null, so the list always has entries
    			// assigned, even when Bluetooth is missing or off.
    			entries = new CharSequence[0];
    			entryValues = new CharSequence[0];
    			((ListPreference)pref).setEntries(entries);
    			((ListPreference)pref).setEntryValues(entryValues);
    		}
    		ListPreference etp = (ListPreference)pref;
    		// getEntry maps the stored value to its label and is null when the value is not among
    		// the entry values, for example a saved device that is no longer bonded; then the
    		// summary from the XML stays.
    		CharSequence asummary = etp.getEntry();
    		if(asummary!=null)
    			pref.setSummary(etp.getEntry());   
    	}
     	
     //ELM type
     	pref = findPreference("pref_ELMType");
    	if (pref instanceof ListPreference) 
    	{
    		ListPreference etp = (ListPreference)pref;
    		CharSequence asummary = etp.getEntry();
    		if(asummary!=null)
    			pref.setSummary(etp.getEntry());    		
    	} 
    	
     //Protocol type
     	pref = findPreference("pref_ELMProtocol");
    	if (pref instanceof ListPreference) 
    	{
    		ListPreference etp = (ListPreference)pref;
    		CharSequence asummary = etp.getEntry();
    		if(asummary!=null)
    			pref.setSummary(etp.getEntry());       		
    	} 
    	//LongCarResponce
  		pref = findPreference("pref_LongCarResponce");     	
 		if (pref instanceof CheckBoxPreference) 
 		{
 			CheckBoxPreference etp = (CheckBoxPreference)pref;
 			boolean adata = etp.isChecked();
 			if(summary!=null)
 				etp.setChecked(adata);
 		}  	
     //Max responce time
     	pref = findPreference("pref_MaxRespTime");    	
    	// summary is reused here for the response time text, such as "350"; it stays null only
    	// when no text is stored, and the setChecked calls below also depend on it.
    	if (pref instanceof EditTextPreference) 
    	{
    		EditTextPreference etp = (EditTextPreference)pref;
    		summary = etp.getText();
    		if(summary!=null)
    			pref.setSummary(summary);   
    	} 
    	//DummyDriver
 		pref = findPreference("pref_dummyDriver");
 		if (pref instanceof CheckBoxPreference) 
 		{
 			CheckBoxPreference etp = (CheckBoxPreference)pref;
 			boolean adata = etp.isChecked();
 			if(summary!=null)
 				etp.setChecked(adata);
 		}    
 		pref = findPreference("pref_dataLogging");
 		if (pref instanceof CheckBoxPreference) 
 		{
 			CheckBoxPreference etp = (CheckBoxPreference)pref;
 			boolean adata = etp.isChecked();
 			if(summary!=null)
 				etp.setChecked(adata);
 		}
    }
	@Override
	protected void onDestroy() 
	{
		// Unregisters before super.onDestroy so no preference change reaches this activity after
		// it is destroyed.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// key can name a preference that is not on this screen; findPreference then returns null,
		// and null fails every instanceof test, so nothing is changed.
		Preference pref = findPreference(key);
       
        if (pref instanceof EditTextPreference) 
        {
            EditTextPreference etp = (EditTextPreference)pref;
            // Text items show their raw text as the summary, e.g. "350".
            pref.setSummary(etp.getText());        
        }
        else if (pref instanceof ListPreference) 
        {
            ListPreference etp = (ListPreference)pref;
            // List items show the label, not the stored value; the device list's labels and values
            // are the same, but the ELM lists may differ.
            pref.setSummary(etp.getEntry());          
            
        }
        else if (pref instanceof CheckBoxPreference) 
        {
        	// Dummy driver and data logging exclude each other
         	Preference prefA = findPreference("pref_dummyDriver");
        	Preference prefB = findPreference("pref_dataLogging");
        	// Identity comparison works because findPreference returns the same object each time
        	// for this screen. Checking one box unchecks the other; that setChecked stores the
        	// value and calls this listener again for the other key, but that box is now
        	// unchecked, so the chain stops.
        	if(pref==prefA)
        	{              
        		CheckBoxPreference etpA = (CheckBoxPreference)prefA;
        		CheckBoxPreference etpB = (CheckBoxPreference)prefB;
                if (etpA.isChecked())            		
                	etpB.setChecked(false);  
        	}
        	else if(pref==prefB)
            {                  
                CheckBoxPreference etpA = (CheckBoxPreference)prefA;
            	CheckBoxPreference etpB = (CheckBoxPreference)prefB; 
                if (etpB.isChecked()) 
                	etpA.setChecked(false);  
                   
            }   
        	else if(pref==findPreference("pref_LongCarResponce"))
        	{
        		CheckBoxPreference etp = (CheckBoxPreference)pref;
        		// Raises the max response time to at least 500 when the box is checked: "350"
        		// becomes "500", while "800" stays. Text that does not parse is only logged.
        		// setText stores the value and calls this listener again, which refreshes the
        		// response time summary.
        		if (etp.isChecked())
        		{
        			//Max possible responce time also need to be set
     		        Preference prefEdit = findPreference("pref_MaxRespTime");
     		        EditTextPreference etpEdit = (EditTextPreference)prefEdit;
     		       String aMaxRTString = etpEdit.getText();  
     		      int aMaxRT = -1;
     		      boolean aOK1 = false;				      
     		      try
     		      {
     		    	  aMaxRT = Integer.parseInt (aMaxRTString.toString());
     		    	  aOK1 = true;
     		      }
     		      catch(NumberFormatException nfe)
     		      { 	
     		          System.out.println("Could not parse max responce time"+ nfe);     		         
     		      }
     		      if(aOK1)
     		      {
     		    	 if(aMaxRT < 500)
     		    		 etpEdit.setText("500");
     		      }
        		}
        	}
       }      
	}
	

}
