package com.dravinex;

import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Reads the vehicle's monitor status on a background task and lists each supported monitor as a
 * row with a read-only checkbox. A second tab shows two fuel system texts. The same content can be
 * sent as plain text to a mail app.
 */
public class MonitorsActivity extends Activity {
	
	/* ELM protocol class */
	private ELMProtocol protocol = null;
	
	/* Global class */
	private Global global = null;
	
	/* Linear layout for the list of monitors */
	private LinearLayout rootLinear = null;
	
	/* Dark line color status */
	private boolean LineColorDark = false;
	
	/* Progress dialog */
	private ProgressDialog progressDialog;
	
	/* Form width */
	private int formWidth = 0;
	
	/* Monitors log string */
	private String MonitorsStatusInString = "";
	
	private LinearLayout fuelSystemTab = null;
	
	private TextView tvFuelSystem1 = null;
	private TextView tvFuelSystem2 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitors);
		
		/* Init global */
		global = (Global)(getApplicationContext());
		
		/* Init protocol */
		protocol = global.protocol;
		
		/* Init controls */
		rootLinear = (LinearLayout)findViewById(R.id.LinearLayoutMonitorRoot);
		fuelSystemTab = (LinearLayout)findViewById(R.id.LinearLayoutFuelSystem);
		tvFuelSystem1  = (TextView)findViewById(R.id.textViewFuels1);
		tvFuelSystem2  = (TextView)findViewById(R.id.textViewFuels2);
		
		/* Create tabs */
		TabHost tabs = (TabHost)findViewById(R.id.tabhost1);
		tabs.setup();
		
	    TabHost.TabSpec spec = tabs.newTabSpec("tag1");
	    spec.setContent(R.id.tabMonitors);
	    spec.setIndicator(getString(R.string.tabMonitorText));
	    tabs.addTab(spec);
	    
	    
	    spec = tabs.newTabSpec("tag2");
	    spec.setContent(R.id.tabFuelSystem);
	    spec.setIndicator(getString(R.string.tabFuelSystemText));
	    tabs.addTab(spec);
		
		/* Get current screen size */
		DisplayMetrics displayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    
	    int height = displayMetrics.heightPixels;
	    int width = displayMetrics.widthPixels;
	    
	    if (width < height) {
	    	// Uses 60% of the shorter screen side, e.g. 1080x1920 gives 648 px. The header and
	    	// every row use this width for the name column, so the checkbox column lines up.
	    	formWidth = (int)(width * 0.6);
	    } else {
	    	formWidth = (int)(height * 0.6);
	    }

		
		/* Run read Monitors state from vehicle */
		new ReadMonitorsState().execute();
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
		getMenuInflater().inflate(R.menu.monitors, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		
		boolean result = false;
		
		switch (item.getItemId()) {
		// Returning true marks the item as handled. Other items go to the default handling.
		case R.id.action_send_to_email:
			SendDataToEmail();
			result = true;
			break;
		
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * The body is the monitor log lines followed by both fuel system texts. The mailto: data
	 * limits the send to apps that handle mail addresses.
	 */
	private void SendDataToEmail() {
		// Build data string
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		
		StringBuilder out = new StringBuilder();
		out.append(MonitorsStatusInString);
		
		out.append("\r\n");
		out.append(getString(R.string.tabFuelSystemText));
		
		out.append(": \r\n#1: ");
		out.append(tvFuelSystem1.getText());
		out.append("\r\n#2: ");
		out.append(tvFuelSystem2.getText());
		
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getString(R.string.ButtonMonitors));
		sendIntent.putExtra(Intent.EXTRA_TEXT, out.toString());
		sendIntent.setData(Uri.parse("mailto:"));
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(sendIntent);
	}
	
	/**
	 * Rows alternate white and grey starting from the state that onPreExecute resets, so the first
	 * row after the grey header is white. Each call also appends "title - status" and CRLF to the
	 * log that is sent by mail.
	 */
	private void AddRow (String title, boolean testComplete) {
		LinearLayout linearRow = new LinearLayout(this);
		linearRow.setOrientation(LinearLayout.HORIZONTAL);
		linearRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		/* Set line color */
		if (LineColorDark == false) {
			linearRow.setBackgroundColor(Color.WHITE);
		} else {
			linearRow.setBackgroundColor(Color.LTGRAY);
		}
		
		/* Invert line color */
		LineColorDark = !LineColorDark;
		
		TextView tvName = new TextView(this);
		tvName.setLayoutParams(new LayoutParams(formWidth, LayoutParams.WRAP_CONTENT));
		
		tvName.setTextSize(19);
		tvName.setText(title);
		tvName.setGravity(Gravity.CENTER_VERTICAL);
		tvName.setPadding(5, 5, 15, 5);
		
		CheckBox checkTestComplete = new CheckBox(this);
		checkTestComplete.setPadding(40, 0, 0, 0);
		checkTestComplete.setTextSize(19);
		checkTestComplete.setText("");
		checkTestComplete.setGravity(Gravity.CENTER_VERTICAL);
		checkTestComplete.setChecked(testComplete);
		// The checkbox only displays the state, so the user cannot toggle it.
		checkTestComplete.setClickable(false);
		
		linearRow.addView(tvName);
		linearRow.addView(checkTestComplete);
		
		rootLinear.addView(linearRow);
		
		/* Create log */
		MonitorsStatusInString += title + " - ";
		if (testComplete == true) {
			MonitorsStatusInString += getString(R.string.text_testComplete) + "\r\n";
		} else {
			MonitorsStatusInString += getString(R.string.text_testIncomplete) + "\r\n";
		}
	}
	
private class ReadMonitorsState extends AsyncTask<Void, Integer, Boolean> {
		
		/**
		 * Only indexes 0 to 4 are read. data[0] holds flags for the first three monitors, data[1]
		 * and data[2] hold the rest, and data[3] and data[4] hold the two fuel system statuses.
		 */
		int [] data = new int[5];
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the read. It rebuilds the list from just the header and
			// resets the row shading.
			progressDialog = ProgressDialog.show(MonitorsActivity.this, "", getString(R.string.ProgDiagPleaseWait));
			
			/* Clear root linear */
			rootLinear.removeAllViews();
			
			/* Add header line */
			LinearLayout linearRow = new LinearLayout(MonitorsActivity.this);
			linearRow.setOrientation(LinearLayout.HORIZONTAL);
			linearRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			linearRow.setBackgroundColor(Color.LTGRAY);
			
			TextView tvName = new TextView(MonitorsActivity.this);
			tvName.setLayoutParams(new LayoutParams(formWidth, LayoutParams.WRAP_CONTENT));
			
			tvName.setTextSize(19);
			tvName.setText(getString(R.string.text_name));
			tvName.setPadding(0, 0, 15, 0);
			tvName.setTypeface(null, Typeface.BOLD);
			
			TextView tvTestComplete = new TextView(MonitorsActivity.this);
			tvTestComplete.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tvTestComplete.setText(getString(R.string.text_testComplete));
			tvTestComplete.setTextSize(19);
			tvTestComplete.setTypeface(null, Typeface.BOLD);
			
			linearRow.addView(tvName);
			linearRow.addView(tvTestComplete);
			
			rootLinear.addView(linearRow);
			
			/* Reset line color state */
			LineColorDark = false;
			
			// The fuel texts are blanked so a failed read does not leave old values on screen.
			tvFuelSystem1.setText("");
			tvFuelSystem2.setText("");
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			/* Read vehicle information */
			boolean result = false;
			// With no protocol the read counts as failed and no rows are added.
			if (protocol != null) {
				result = protocol.ReadMonitors(data);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			
			/* Clear log string */
			MonitorsStatusInString = "";
			
			if (success == true) {
				
				/* Add rows */
				
				/* Misfire monitor */
				if ((data[0] & 1) > 0) { 
					// A monitor row appears only if its low bit (1, 2 or 4) is set. The bit four
					// places higher (16, 32, 64) means not complete, e.g. data[0] = 0x11 gives one
					// unchecked misfire row.
					if ((data[0] & 16) > 0) {	
																	/* Monitor is not complete */
						AddRow(getString(R.string.Monitor_Misfire), false);
					} else {
																	/* Monitor is complete */
						AddRow(getString(R.string.Monitor_Misfire), true);
					}
				}
				
				/* Fuel system monitors */
				if ((data[0] & 2) > 0) {
					if ((data[0] & 32) > 0) {
																	/* Monitor is not complete */
						AddRow(getString(R.string.Monitor_FuelSystem), false);
					} else {
																	/* Monitor is complete */
						AddRow(getString(R.string.Monitor_FuelSystem), true);
					}
				}
				
				/* Components monitor */
				if ((data[0] & 4) > 0) {
					if ((data[0] & 64) > 0) {
																	/* Monitor is not complete */
						AddRow(getString(R.string.Monitor_Components), false);
					} else {
																	/* Monitor is complete */
						AddRow(getString(R.string.Monitor_Components), true);
					}
				}
				
				/* Check vehicle type */
				if ((data[0] & 8) > 0) {
					
					/* Диз. двигатель */
				
					/* NMHC Catalyst monitor */
					if ((data[1] & 1) > 0) {
						// In this branch the supported bit is in data[1] and the not-complete flag
						// is the same bit of data[2]. Bits 4 and 16 are ignored here.
						if ((data[2] & 1) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_NMHCCat), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_NMHCCat), true);
						}
					}
					
					/* NOx/SCR Monitor monitor */
					if ((data[1] & 2) > 0) {
						if ((data[2] & 2) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_NOxSCRMonitor), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_NOxSCRMonitor), true);
						}
					}
					
					/* Boost Pressure monitor */
					if ((data[1] & 8) > 0) {
						if ((data[2] & 8) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_BoostPressure), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_BoostPressure), true);
						}
					}
					
					/* Exhaust Gas Sensor monitor */
					if ((data[1] & 32) > 0) {
						if ((data[2] & 32) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_ExhaustGasSensor), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_ExhaustGasSensor), true);
						}
					}
					
					/* PM Filter Monitoring monitor */
					if ((data[1] & 64) > 0) {
						if ((data[2] & 64) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_PMFilterMonitoring), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_PMFilterMonitoring), true);
						}
					}
					
					/* EGR and/or VVT System monitor */
					if ((data[1] & 128) > 0) {
						if ((data[2] & 128) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_EGR_VVT_System), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_EGR_VVT_System), true);
						}
					}
				} else {
					
					/* Бенз. двигатель */
					
					/* Catalyst monitor */
					if ((data[1] & 1) > 0) {
						// This branch reads all eight bits of data[1], with the same data[2]
						// pairing, but gives each bit a different label than the branch above.
						if ((data[2] & 1) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_Catalyst), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_Catalyst), true);
						}
					}
					
					/* Heated Catalyst monitor */
					if ((data[1] & 2) > 0) {
						if ((data[2] & 2) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_HeatedCatalyst), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_HeatedCatalyst), true);
						}
					}
					
					/* Evaporative System monitor */
					if ((data[1] & 4) > 0) {
						if ((data[2] & 4) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_EvaporativeSystem), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_EvaporativeSystem), true);
						}
					}
					
					/* Secondary Air System monitor */
					if ((data[1] & 8) > 0) {
						if ((data[2] & 8) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_SecondaryAirSystem), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_SecondaryAirSystem), true);
						}
					}
					
					/* A/C Refrigerant monitor */
					if ((data[1] & 16) > 0) {
						if ((data[2] & 16) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_ACRefrigerant), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_ACRefrigerant), true);
						}
					}
					
					/* Oxygen Sensor monitor */
					if ((data[1] & 32) > 0) {
						if ((data[2] & 32) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_OxygenSensor), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_OxygenSensor), true);
						}
					}
					
					/* Oxygen Sensor Heater monitor */
					if ((data[1] & 64) > 0) {
						if ((data[2] & 64) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_OxygenSensorHeater), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_OxygenSensorHeater), true);
						}
					}
					
					/* EGR System monitor */
					if ((data[1] & 128) > 0) {
						if ((data[2] & 128) > 0) {
																	/* Monitor is not complete */
							AddRow(getString(R.string.Monitor_EGRSystem), false);
						} else {
																	/* Monitor is complete */
							AddRow(getString(R.string.Monitor_EGRSystem), true);
						}
					}
				}
				
				/* Fuel system status */
				if ((data[3] & 1) > 0) {
					// The lowest set bit wins, e.g. data[3] = 6 shows FuelSystem2. If none of the
					// five low bits is set, the error text is shown.
					tvFuelSystem1.setText(getString(R.string.FuelSystem1));
				} else 
				if ((data[3] & 2) > 0) {
					tvFuelSystem1.setText(getString(R.string.FuelSystem2));
				} else
				if ((data[3] & 4) > 0) {
					tvFuelSystem1.setText(getString(R.string.FuelSystem3));
				} else
				if ((data[3] & 8) > 0) {
					tvFuelSystem1.setText(getString(R.string.FuelSystem4));
				} else
				if ((data[3] & 16) > 0) {
					tvFuelSystem1.setText(getString(R.string.FuelSystem5));
				} else {
					tvFuelSystem1.setText(getString(R.string.Monitor_FuelSystemError));
				}
				
				/* Fuel system status */
				if ((data[4] & 1) > 0) {
					// This is the same lowest-bit-wins rule, applied to data[4] for the second
					// fuel system.
					tvFuelSystem2.setText(getString(R.string.FuelSystem1));
				} else 
				if ((data[4] & 2) > 0) {
					tvFuelSystem2.setText(getString(R.string.FuelSystem2));
				} else
				if ((data[4] & 4) > 0) {
					tvFuelSystem2.setText(getString(R.string.FuelSystem3));
				} else
				if ((data[4] & 8) > 0) {
					tvFuelSystem2.setText(getString(R.string.FuelSystem4));
				} else
				if ((data[4] & 16) > 0) {
					tvFuelSystem2.setText(getString(R.string.FuelSystem5));
				} else {
					tvFuelSystem2.setText(getString(R.string.Monitor_FuelSystemError));
				}
			}
			
			// This runs on both success and failure. After a failed read only the header row and
			// blank fuel texts remain, and the log stays empty.
			progressDialog.dismiss();
		}
	}

}
