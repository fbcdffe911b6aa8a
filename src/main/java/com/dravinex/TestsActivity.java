/*
 * Runs a timed acceleration test against a live vehicle speed reading and shows the result.
 * onCreate finds the speed sensor in the shared Global sensor list and fills the range spinner.
 * The toggle button then starts RefreshData, a background thread that polls the speed query
 * through the ELMProtocol every 50 ms and posts UI updates. Once the test has started, that thread
 * launches RefreshTimer, a second thread that shows the elapsed time. Both loops run while the
 * activity's threadActive flag stays true; reaching the upper speed, five failed reads, the toggle
 * or onStop clears it.
 */
package com.dravinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class TestsActivity extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tests);
        global = ((Global)(getApplicationContext()));
        protocol = global.protocol;   
        
        // Fills AvaiableSensorsList from the application-wide list. The speed sensor is then found
        // by comparing each name with the localized VehicleSpeed string, so speedSensorIndex stays
        // -1 when no name matches.
        global.sensorslist.GetSensorsList(AvaiableSensorsList);
		if (AvaiableSensorsList!=null){
			String speedText = getString(R.string.VehicleSpeed);
			for (int i=0;i<AvaiableSensorsList.size();i++){
				if (speedText.equals(AvaiableSensorsList.get(i).GetName())){
					speedSensorIndex = i;
					break;
				}
			}
		}
		
		rootLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
		tvActualValue = (TextView) findViewById(R.id.textViewActualValue);
		tvActualTime = (TextView) findViewById(R.id.textViewActualTime);
		tvResult = (TextView) findViewById(R.id.textViewResult);
		pbProgressLinear = (ProgressBar) findViewById(R.id.progressBarLinear);
		pbProgressRound = (ProgressBar) findViewById(R.id.progressBarRound);
		tbStartStopButton = (ToggleButton) findViewById(R.id.toggleButtonStartStop);
		fActualTimeStaticText = getString(R.string.TestsTime);
		tvActualTime.setText(fActualTimeStaticText+" 0,0s");
		
		// Without a speed sensor there is no query to poll, so the test cannot be started.
		if (speedSensorIndex==-1){
			tvResult.setText(getString(R.string.TextNoSpeedSensor));
			tbStartStopButton.setEnabled(false);
		}
		else{
			tvResult.setText(""); 
			tbStartStopButton.setEnabled(true);
		}
		
		pbProgressRound.setVisibility(View.INVISIBLE);
		
		spinnerSpeedList = (Spinner) findViewById(R.id.spinnerSpeed); 
		// The adapter wraps listItems, so the five range labels added next appear in this order.
		// Their positions are the indexes RefreshData maps to start and end speeds.
		adapter = new ArrayAdapter<CharSequence>(this, R.layout.speed_spinner,listItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (SpeedList!=null){
			listItems.add("0 - 60km/h");
			listItems.add("0 - 100km/h");	
			listItems.add("60 - 100km/h");
			listItems.add("60 - 120km/h");
			listItems.add("100 - 150km/h");	
			if (spinnerSpeedList!=null)
				spinnerSpeedList.setAdapter(adapter);
		}
		
		//Admob and main layout
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);
        // Index 0 puts the banner above every view already in the root layout.
        rootLayout.addView(adView,0);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.tests, menu);
        
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.action_send_to_email:
        	SendDataToEmail();
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
    
	private void SendDataToEmail() {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
    	// The body quotes the spinner's current label and whatever tvResult shows, which may be a
    	// time, the communication error text, or empty if no test has finished.
    	String emailBody = getString(R.string.TestsChooseTest)+" "+spinnerSpeedList.getSelectedItem().toString()+"\r\n\r\n";
    	emailBody+=getString(R.string.TestsResult)+" "+tvResult.getText();
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name)+" - "+getString(R.string.ButtonTests));
    	sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
    	// ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle email.
    	sendIntent.setData(Uri.parse("mailto:"));
    	sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(sendIntent);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }
    
    @Override
	protected void onStop() {
		super.onStop();		
		adView.pause();
		// Clearing the flag makes both worker loops leave on their next check, so no test keeps
		// polling the protocol after the activity is hidden.
		synchronized (this){
			threadActive=false;
		}
	}
    
    public void buttonStartStopClick(View view){
		boolean on = ((ToggleButton) view).isChecked();
		if (on){
			// Only the first range, position 0, starts a test here; any other choice unchecks the
			// toggle and shows an info dialog instead.
			int APos = spinnerSpeedList.getSelectedItemPosition();
			if (APos>0){
				((ToggleButton) view).setChecked(false);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	        	// Set Dialog attributes
				dialogBuilder.setTitle(getString(R.string.HelpAvaiableInfoTitle));
				dialogBuilder.setMessage(getString(R.string.LiteVersionTestsText));
	        	dialogBuilder.setPositiveButton("OK",null);
	        	dialogBuilder.create();
				dialogBuilder.show();
			}
			else{
				pbProgressRound.setVisibility(View.VISIBLE);
				if (speedSensorIndex!=-1)
					RefreshData();
			}
		}
		else{
			//Stopping the running test
			pbProgressRound.setVisibility(View.INVISIBLE);
			// The reader thread copies this flag after its next speed check and then leaves its
			// loop. The timer sees it within about 100 ms and resets its label.
			threadActive=false;
		}
	}
    
    private void RefreshData(){
		// Handler() binds to the calling thread's Looper, so this method must run on the UI
		// thread, as it does from the button click.
		Handler mHandler = new Handler();
		Thread thread = new Thread(){
			String ASensors1 = "";
			int aSpeedInt = -1;
			String SpeedQuery="";
			long startTime = 0,elapsedTime=0;
			// athreadActive is the loop's own copy of threadActive, refreshed once per read.
			// ateststarted, aTestEnds and aTimerStarted track the phases of a single run.
			boolean athreadActive = false, ateststarted = false, aTestEnds = false,aTimerStarted=false;
			long testStartTime=0,testEndTime=0;
			int testStartSpeed=0;
			int testEndSpeed=60;
			int APos=-1;
			int AReadErrorCount=0;
			public void run(){
				try {
					synchronized (this){
						threadActive=true;
						athreadActive=true;
						if (speedSensorIndex>=0)
							SpeedQuery = AvaiableSensorsList.get(speedSensorIndex).GetQuery();
						else
							SpeedQuery = "Error";
						APos=spinnerSpeedList.getSelectedItemPosition();
						// Maps the spinner position to a speed range; for example, position 2
						// gives 60 to 100 km/h. An unknown position falls back to 0 to 60.
						if (APos==0){ testStartSpeed=0;testEndSpeed=60;}
						else if (APos==1){ testStartSpeed=0;testEndSpeed=100;}
						else if (APos==2){ testStartSpeed=60;testEndSpeed=100;}
						else if (APos==3){ testStartSpeed=60;testEndSpeed=120;}
						else if (APos==4){ testStartSpeed=100;testEndSpeed=150;}
						else{
							testStartSpeed=0;testEndSpeed=60;
						}
					}
					mHandler.post(new Runnable(){
						public void run(){
							pbProgressLinear.setProgress(0);
							tvResult.setText("");
						}
					});
					while (athreadActive){
						startTime = System.currentTimeMillis();            
						if (protocol!=null){
							// Only a reply that parses as an integer counts as a speed; otherwise
							// aSpeedInt stays -1 and the error count grows.
							ASensors1 = protocol.ReadSensorData(SpeedQuery, true);
							aSpeedInt = -1;
							try{
								aSpeedInt = Integer.parseInt(ASensors1);
								AReadErrorCount=0;
							}
							catch(NumberFormatException e) {
								AReadErrorCount++;
							}
							//Checking status of test by actual speed
							synchronized (this){
								// Five consecutive unparsable reads end the run with both times
								// zeroed, which the result check treats as a communication
								// error; any good read resets the count.
								if (AReadErrorCount==5){
									aTestEnds=true;
									threadActive=false;
									testStartTime=0;
									testEndTime=0;
								}
								else if (aSpeedInt!=-1)
								{
									// Timing starts at the first reading strictly above the lower
									// bound, so for 0 - 60 km/h the clock starts as soon as a
									// reading exceeds 0. It stops at the first reading at or above
									// the upper bound.
									if (ateststarted==false){
										if (aSpeedInt>testStartSpeed){
											ateststarted=true;
											testStartTime=System.currentTimeMillis();
										}
									}
									else{
										if (aSpeedInt>=testEndSpeed){
											testEndTime=System.currentTimeMillis();
											aTestEnds=true;
											threadActive=false; 
										}
									}
								}
								// A run that has ended, or been stopped from the UI, leaves the
								// loop after this pass.
								athreadActive=threadActive;
							}
							// Unparsable reads post nothing, except the one that ends the run, so
							// the error result still reaches the screen.
							if (aSpeedInt!=-1 || aTestEnds){
								elapsedTime = System.currentTimeMillis()-startTime;
								mHandler.post(new Runnable(){
									final int aSpeedIntGUI=aSpeedInt;
									public void run(){
										tvActualValue.setText(ASensors1+"km/h");
										if (ateststarted){
											// Progress is the share of the range covered; for
											// example, 30 km/h in 0 - 60 gives (30-0)*100/60 = 50.
											// Speeds outside the range clamp to 0 or 100.
											if ((aSpeedIntGUI>=testStartSpeed)&&(aSpeedIntGUI<=testEndSpeed))
												pbProgressLinear.setProgress((aSpeedIntGUI-testStartSpeed)*100/(testEndSpeed-testStartSpeed));
											else if (aSpeedIntGUI<testStartSpeed)
												pbProgressLinear.setProgress(0);
											else if (aSpeedIntGUI>testEndSpeed)
												pbProgressLinear.setProgress(100);
											// aTimerStarted makes the red highlight and the timer
											// thread start once per run, on the first update after
											// the test starts.
											if (!aTimerStarted)
											{
												tvActualValue.setTextColor(Color.RED);
												RefreshTimer();
												aTimerStarted=true;
											}
										}
										if (aTestEnds){
											tvActualValue.setTextColor(Color.BLACK);
											// Both times are set only by a normal finish. For
											// example, 7420 ms between them gives 7.42, shown to
											// one decimal as 7.4s in a locale using a dot.
											if ((testStartTime!=0)&&(testEndTime!=0)){
												double atime = (double)(testEndTime-testStartTime)/1000;
												tvResult.setText(String.format("%.1f",atime)+"s");
											}
											else
												tvResult.setText(getString(R.string.text_CommError));
											tbStartStopButton.setChecked(false);
											pbProgressRound.setVisibility(View.INVISIBLE);
										}
									}
								});
							}
						}
						// The 50 ms pause also runs when protocol is null, so the loop idles until
						// the flag is cleared.
						Thread.sleep(50);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
    
    private void RefreshTimer(){
		// RefreshTimer is called from a Runnable posted to the main thread, so this Handler also
		// targets the UI.
		Handler mHandler = new Handler();
		Thread thread = new Thread(){
			boolean athreadActive = true;
			long testStartTime = 0,elapsedTime=0;
			double atime = 0;
			public void run(){
				try {
					// The timer measures from its own start, which comes after testStartTime by
					// the posting delay. Its display therefore only approximates the result time.
					testStartTime=System.currentTimeMillis();
					while (athreadActive){
						elapsedTime = System.currentTimeMillis()-testStartTime;
						mHandler.post(new Runnable(){
							public void run(){
								atime = (double)elapsedTime/1000;
								tvActualTime.setText(fActualTimeStaticText+" "+String.format("%.1f",atime)+"s");
							}
						});
						synchronized (this){
							athreadActive=threadActive;
						}
						Thread.sleep(100);											
					}
					// Once the run ends the label resets, so the final time is read from tvResult
					// rather than here.
					mHandler.post(new Runnable(){
						public void run(){
							tvActualTime.setText(fActualTimeStaticText+" 0,0s");
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
    
	private ELMProtocol protocol = null;
	private Global global = null;
	private ArrayList<sensor> AvaiableSensorsList = new ArrayList<sensor>();
	/**
	 * Shared on/off flag for both worker threads. RefreshData sets it when a run starts; a
	 * finished test, the toggle or onStop clears it.
	 */
	private boolean threadActive = false;
	private TextView tvActualValue=null,tvResult=null,tvActualTime=null; 
	private ProgressBar pbProgressLinear=null,pbProgressRound=null;
    private ToggleButton tbStartStopButton=null;
    /**
     * Index into AvaiableSensorsList of the sensor whose name matches VehicleSpeed, or -1 when
     * none was found.
     */
    private int speedSensorIndex=-1;
    private ArrayList<CharSequence> listItems=new ArrayList<CharSequence>();
    private ArrayList<sensor> SpeedList = new ArrayList<sensor>();
    private Spinner spinnerSpeedList=null;
    private ArrayAdapter<CharSequence> adapter;
    /**
     * Localized label prefix for the elapsed-time text.
     */
    private String fActualTimeStaticText="";
	private AdView adView;
	private LinearLayout rootLayout=null;
}
