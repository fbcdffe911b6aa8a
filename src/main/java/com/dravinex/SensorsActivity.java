package com.dravinex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Shows a user-chosen number of sensor views and refreshes their values on a background thread
 * while the activity is resumed.
 */
public class SensorsActivity extends Activity {

	private ELMProtocol protocol = null;
	private Global global = null;
	/**
	 * Filled once in onCreate; the sensor indices stored in preferences point into this list.
	 */
	private ArrayList<sensor> AvaiableSensorsList = new ArrayList<sensor>(); 
	private boolean threadActive = false;
	private Thread samplerThread = null;
	
	private LinearLayout rootLayout = null;
	private AdView adView = null;
		
	private ArrayList<sensorView> SensorsViewList = new ArrayList<sensorView>();
	private LinearLayout rootView = null; 
	private SharedPreferences ustawienia = null;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensors);
		//Get global variables
				global = (Global)getApplicationContext();
        		protocol = global.protocol;
        		//Get available sensors list
        		global.sensorslist.GetSensorsList(AvaiableSensorsList);
        		//Setup layout
        		rootLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
        		rootView = (LinearLayout) findViewById(R.id.sensorsLinearLayout); 
           		//Get preference settings
        		ustawienia = PreferenceManager.getDefaultSharedPreferences(this);
    	     
        	     //Configure Ads    
        	     adView = new AdView(this);
        	     adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        	     adView.setAdSize(AdSize.BANNER);
        	     rootLayout.addView(adView, 0); 
        	     
        	     AdRequest adRequest = new AdRequest.Builder().build();
        	     adView.loadAd(adRequest);
      
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sensors, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean res;
	    
	    switch (item.getItemId()) {
	    case R.id.action_sensorssettings:
	    	//Create activity with settings for sensors page.

	    	 Intent ustawienia_form = new Intent(getApplicationContext(), View_SensorsSetup.class);
	    	 startActivity(ustawienia_form);
	    	 res = true;
	    	break;
	    default:
	        res = super.onOptionsItemSelected(item);
	        break;
	    }
	    return res;
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        adView.resume();
	        //Load preference here
	        LoadSettings();
	        //Launch data refresh task
	        RefreshData();

	    }
	 @Override
	    protected void onStop() {
		 	//Disable data refresh
		 	super.onStop();
		 	adView.pause();
		 	// Clearing the flag makes the refresh loop leave after its current pass.
		 	synchronized (this) {
	        	   threadActive = false;
	           }
	    }
	 
	 @Override
	 	protected void onDestroy() {
	        adView.destroy();
	        if (protocol != null) {
	        	protocol.Disconnect();
	        }
	        super.onDestroy();
	    }  
	    
	@Override
	protected void onPause() {
		super.onPause();
		synchronized (this) {
			threadActive = false;
		}
	       try {
	           // Blocks the UI thread for 300 ms so the refresh loop, which checks the flag once
	           // per pass, can stop before onResume starts another one.
	           Thread.sleep(300);
	       } catch (InterruptedException ignored) {}
	}
    // Function set sensors views.
    private synchronized void  LoadSettings() {
	    String aSensorsCountStr;
	    // Stored as a string. Text that does not parse keeps the count at 1, and zero or a
	    // negative count creates no views.
	    aSensorsCountStr = ustawienia.getString("pref_sensorscount", "1");
	    int aSensorIndex = -1;
	    int aSensorsCount = 1;
	    
	    try {
	    	aSensorsCount = Integer.parseInt(aSensorsCountStr);
	    } catch(NumberFormatException e)
	    {
	    	
	    }
	    //Delete all views
	    int i;
	    // onResume runs this every time, so old views are removed first to avoid duplicates.
	    for (i = 0; i< SensorsViewList.size(); i++) {
	    	SensorsViewList.get(i).DeleteView(rootView);
	    }
	    SensorsViewList.clear();
	    //Create new views
	    for (i = 0; i< aSensorsCount; i++) {
	    	sensorView aView = new sensorView();
	    	// Even positions pass false and odd ones pass true, so neighbouring views alternate.
	    	if (i%2 == 0) {
	    		aView.CreateSensorView(rootView, this, false);
	    	}
	    	else {
	    		aView.CreateSensorView(rootView, this, true);
	    	}
	    	SensorsViewList.add(aView);
	    	//Get sensor index
	    	String aSensorIndexStr;
	    	// "ReadError" marks a missing key. It is replaced by "-1", so the next load parses it
	    	// as an empty slot.
	    	aSensorIndexStr = ustawienia.getString("pref_sensortype"+i, "ReadError");
	    	if (aSensorIndexStr.matches("ReadError")) {
	    		SharedPreferences.Editor e = ustawienia.edit();
	   			e.putString("pref_sensortype"+i, "-1");
	   			e.commit();
	   		}
	   		else {
	   			synchronized(this) {
	   				try {
	   					aSensorIndex = Integer.parseInt(aSensorIndexStr);
	   					//Validate sensor index
	   					if (aSensorIndex >= AvaiableSensorsList.size()) {
	   						SharedPreferences.Editor e = ustawienia.edit();
	   						aSensorIndex = -1;
	   						e.putString("pref_sensortype"+i, "-1");
	   						e.commit();
	   					}
	   					   					
	   				}
	   				catch (NumberFormatException nfe) { 
		   				System.out.println("Could not parse max responce time" + nfe);      
		   			} 
	   				
		   			// Any negative index is shown as an empty slot with "N/A".
		   			if (aSensorIndex >= 0) {
	   					//Get sensor name and assign to view
		   				aView.DisplayTitle(AvaiableSensorsList.get(aSensorIndex).GetName());
		   				aView.SetSensorUnits(AvaiableSensorsList.get(aSensorIndex).GetUnits());
		   				aView.SetSensorIndex(aSensorIndex);
	   				}
	   				else {
	   					aView.DisplayTitle(getString(R.string.SensorIndexEmpty));
	   					aView.SetSensorValue("N/A");
	   					aView.SetSensorUnits("");
	   					aView.DisplayValue();
	   				}
	   			}		
	    	}

	    }
    }
 
  //Function for data refreshing.
    private void RefreshData() {
    	// Created on the calling UI thread, so posted runnables update views on that thread.
    	Handler mHandler = new Handler();    
        // Each call starts a new thread, so there is one per onResume; it ends an older one.
        Thread thread = new Thread() {
        	boolean athreadActive = false;
        	int aIndex = 0;
          @Override
          public void run() {
            try {
 
      			// The activity's lock, which LoadSettings and the lifecycle methods take too.
      			synchronized(SensorsActivity.this) {
      				samplerThread = this;
      				athreadActive = true;
      			} 
      			while (athreadActive) {
      				synchronized(SensorsActivity.this) {
      					if (protocol != null)
      						for (int i =0; i<SensorsViewList.size();i++) {
                                aIndex = SensorsViewList.get(i).GetSensorIndex();
                                // Skips empty slots (-1) and indices outside the sensor list.
                                if ((aIndex >= 0) && (aIndex < AvaiableSensorsList.size())) {
                                	SensorsViewList.get(i).SetSensorValue(protocol.ReadSensorData(AvaiableSensorsList.get(aIndex).GetQuery(), false));
                                	
                                }
      						}
      					// Copies the activity flag, so the loop ends after the pass in which it
      					// reads false, or in which a newer sampler has replaced this one.
      					athreadActive = threadActive && samplerThread == this;
      				}
                  mHandler.post(new Runnable() {
                      @Override
                      public void run() {
                    	  for (int i =0; i<SensorsViewList.size();i++) {
                              SensorsViewList.get(i).DisplayValue();
                    	  }
  
                      }
                  });
                  // 50 ms pause between passes, on top of the time the reads take.
                  Thread.sleep(50);
      			}
            } catch(InterruptedException e) {
              e.printStackTrace();
            }
          }
        };
        // Set here, not by the sampler, so an onPause that comes before the sampler runs ends it.
        synchronized (this) {
        	threadActive = true;
        }
        thread.start();
    
    }

}
