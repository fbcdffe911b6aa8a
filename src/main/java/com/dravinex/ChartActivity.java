/*
 * Draws a live chart of vehicle sensor readings. onCreate takes the ELM protocol and sensor list
 * from the Global application object. onResume rebuilds one chart series per configured slot from
 * preferences and starts a sampler thread unless one is marked active. The sampler reads every
 * configured sensor through the protocol about once a second, appends the values, widens the Y
 * range to fit all series and posts a redraw to the UI thread. The threadActive flag,
 * samplerThread, threadIndex and the view list are shared with the sampler under the activity's
 * monitor, and onPause or onStop clearing the flag ends the sampler after its current pass.
 */
package com.dravinex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.XYPlot;

import java.util.ArrayList;

public class ChartActivity extends Activity {
	private ELMProtocol protocol = null;
	private Global global = null;
	/**
	 * Filled once in onCreate; each pref_sensorChartType value is an index into this list.
	 */
	private ArrayList<sensor> AvaiableSensorsList = new ArrayList<sensor>();
	private boolean threadActive = false;
	private Thread samplerThread = null;
	private XYPlot myChart;
	private ArrayList<sensorChartView> SensorsViewList = new ArrayList<sensorChartView>();
	private SharedPreferences ustawienia;
	/**
	 * X coordinate of the next sample; each new sampler resets it to 0 and each pass adds 1.
	 */
	public long threadIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		global = (Global) this.getApplicationContext();
		this.protocol = global.protocol;
		global.sensorslist.GetSensorsList(AvaiableSensorsList);
		
		InitChart();
		
		ustawienia = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LoadSettings();
		boolean athreadActive;
		synchronized (this) {
			athreadActive = this.threadActive;
			// Set here, not by the sampler, so an onPause that comes before the sampler runs ends it.
			this.threadActive = true;
		}
		// Only when no sampler was marked active is a new one started, so a resume without a pause
		// in between starts no second thread.
		if (athreadActive == false) {
			RefreshData();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		synchronized (this) {
			threadActive = false;
		}
	}	
	
	@Override
	protected void onPause() {
		super.onPause();

		synchronized (this) {
			threadActive = false;
		}
		
		try {
			Thread.sleep(300); // Wait for thread stop (from RefreshData)
		} catch (InterruptedException e) {}
		
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chart, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		
		switch (item.getItemId()) {
		case R.id.action_chartsettings:
			Intent ustawienia_form = new Intent(getApplicationContext(), View_ChartSetup.class);
			startActivity(ustawienia_form); 
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	private void InitChart() {
		myChart = (XYPlot) findViewById(R.id.mySimpleXYPlot);
		myChart.setTitle(this.getString(R.string.ChartTitle));
		myChart.setTicksPerRangeLabel(3);
		myChart.setMarkupEnabled(false);
		// The fixed 0 to 100 range holds only until the sampler's first pass replaces it with the
		// data's range.
		myChart.setRangeBoundaries(0, 100, BoundaryMode.FIXED);
	}
	

	/**
	 * Synchronized so the sampler cannot walk SensorsViewList while it is being rebuilt. For
	 * example pref_sensorsChartcount "3" gives three views coloured blue, green and red; an
	 * unparseable count gives 1 and an unparseable sample count gives 100.
	 */
	private synchronized void LoadSettings() {
		String aSensorsCountStr = ustawienia.getString("pref_sensorsChartcount", "1");
		String aSensorIndexStr;
		int aSensorsCount = 1;
		int aSensorIndex = -1;
		String aSamplesCountStr = ustawienia.getString("pref_samplesChartCount", "100");
		int aSamplesCount = 100;
		
		try {
			 aSensorsCount = Integer.parseInt(aSensorsCountStr); 
		} catch(NumberFormatException nfe) {};

		try {
			 aSamplesCount = Integer.parseInt(aSamplesCountStr); 
		} catch(NumberFormatException nfe) {};
		

		// Old series are removed from the plot before the list is cleared, so reloading does not
		// leave stale lines drawn.
		for (int i=0; i < SensorsViewList.size(); i++) {
			SensorsViewList.get(i).DeleteSerie(myChart);
		}
		SensorsViewList.clear();
		
		for (int i=0; i < aSensorsCount; i++) {
			sensorChartView aView = new sensorChartView();
			
			aView.SetSamplesCount(aSamplesCount);
			// Only the first four slots get a series colour; a fifth slot or later gets no
			// CreateSerie call.
			if (i == 0) aView.CreateSerie(myChart, Color.BLUE, Color.BLACK);
			else if (i == 1) aView.CreateSerie(myChart, Color.GREEN, Color.BLACK);
			else if (i == 2) aView.CreateSerie(myChart, Color.RED, Color.BLACK);
			else if (i == 3) aView.CreateSerie(myChart, Color.MAGENTA, Color.BLACK);
			SensorsViewList.add(aView);
			aSensorIndexStr = ustawienia.getString("pref_sensorChartType"+i, "ReadError");
			
			// A slot with no saved sensor gets "-1" stored so later loads find a value; this pass
			// leaves that view without title, units or sensor.
			if (aSensorIndexStr.matches("ReadError")) {
				SharedPreferences.Editor e = ustawienia.edit(); 
				e.putString("pref_sensorChartType"+i, "-1");
				e.commit(); 
			}
			else {
				synchronized(this) { 
					try { 
						aSensorIndex = Integer.parseInt(aSensorIndexStr); 
						// An index past the end of the sensor list, for example after the list
						// shrank, is reset to -1 and stored back.
						if (aSensorIndex >= AvaiableSensorsList.size()) {
							SharedPreferences.Editor e = ustawienia.edit(); 
							aSensorIndex = -1;
							e.putString("pref_sensorChartType"+i, "-1");
							e.commit(); 
						}						
					} catch(NumberFormatException nfe) { 
						System.out.println("Could not parse max responce time" + nfe); 
					} 

					aView.SetTitle(String.valueOf(i+1));
					// A negative index sets no sensor on the view; the sampler reads only views
					// whose index lies inside the sensor list.
					if (aSensorIndex >= 0) {
						aView.SetSensorUnits(AvaiableSensorsList.get(aSensorIndex).GetUnits());
						aView.SetSensorIndex(aSensorIndex);
					}
					else {
						aView.SetSensorUnits("");
					}
				};
			}
		}
	}
	
	private void RefreshData() {
		Handler mHandler	= new Handler();
		
		Thread thread = new Thread() {
			int aIndex = 0;
			long startTime = 0;
			long elapsedTime = 0;
			boolean athreadActive = false;
			double aYMax = 0, aYMin = 0, aYDiff = 0;
			
			public void run() {
				try {
					// The activity's lock, which LoadSettings and the lifecycle methods take too.
					synchronized (ChartActivity.this) {
						// Registering this thread as the current sampler makes an older sampler
						// stop at its next flag check.
						samplerThread = this;
						athreadActive = true;
						ChartActivity.this.threadIndex = 0;
						for (int i=0; i < SensorsViewList.size(); i++) {
							SensorsViewList.get(i).ClearData();
						}
					}
					
					// mHandler was created on the UI thread in RefreshData, so the posted redraw
					// runs there rather than on the sampler.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							myChart.redraw();
						}
					});

					while (athreadActive == true) {
						startTime = System.currentTimeMillis();
	
						if (protocol != null) {
							synchronized (ChartActivity.this) {
								boolean aSeeded = false;
								for (int i=0; i < SensorsViewList.size(); i++) {
									aIndex = SensorsViewList.get(i).GetSensorIndex(); 
									if ((aIndex >= 0) && (aIndex < AvaiableSensorsList.size())) {
										SensorsViewList.get(i).AddSensorValue(
												threadIndex, 
												protocol.ReadSensorData(AvaiableSensorsList.get(aIndex).GetQuery(), true));
										// The first view with a sensor seeds the Y range of this
										// pass and later views only widen it.
										if (!aSeeded) {
											aYMax = SensorsViewList.get(i).getMaxY();
											aYMin = SensorsViewList.get(i).getMinY();
											aSeeded = true;
										}
										else {
											if (aYMax < SensorsViewList.get(i).getMaxY()) aYMax = SensorsViewList.get(i).getMaxY();
											if (aYMin > SensorsViewList.get(i).getMinY()) aYMin = SensorsViewList.get(i).getMinY();
										}
									}
								}

								// Both ends are padded by 2% of the span, so a min of 20 and a max
								// of 70 give a span of 50 and a range of 19 to 71.
								aYDiff = (aYMax-aYMin);
								aYMax = aYMax + aYDiff*0.02;
								aYMin = aYMin - aYDiff*0.02;
								threadIndex++;
								
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										myChart.setRangeBoundaries(aYMin, aYMax, BoundaryMode.FIXED);
										myChart.redraw();
									}
								});
							}
						}
						// The activity's flag is read once per pass, so the loop ends after the
						// current pass, and so does a sampler that a newer one has replaced.
						synchronized (ChartActivity.this) {
							athreadActive = threadActive && samplerThread == this;
						}
						
						elapsedTime = System.currentTimeMillis() - startTime;
						// A pass that took 250 ms sleeps 750 ms; a pass of a second or more does
						// not sleep, so passes start at most once a second.
						if (1000 - elapsedTime > 0) {
							Thread.sleep(1000-elapsedTime);
						}
					}	
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	
		// run the thread:
		thread.start();
	}	
	
	/**
	 * Opens the same setup screen as the chart settings menu item.
	 */
	public void ButtonSetupClick(View view) {
		Intent ustawienia_form = new Intent(getApplicationContext(), View_ChartSetup.class);
      	startActivity(ustawienia_form); 
	}
}
