/*
 * Runs the home screen of a vehicle diagnostic tool. It links a shared ELMProtocol, held in the
 * Global application object, first to an adapter and then to the car, and unlocks the feature
 * buttons once that link is up. onResume starts a worker thread that checks the link every second
 * and, when the link is down, posts ButtonConnectClick to the UI thread, which launches a
 * ConnectWithCar task. That task sets disconnectReason to -1 while it runs and to 0, 1 or 2 when
 * it ends, and the worker waits on that value so attempts do not overlap. Each stage writes a
 * status text that ChangeStatusView reads back to pick the phone, adapter and car icons, while
 * LoadSettings pushes the stored preferences into the protocol.
 */
package com.dravinex;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {
	/**
	 * Chooses the layout in onCreate. No code in this class sets it to true, so the small layout
	 * and its views are the ones that get bound.
	 */
	private boolean screenSizeBig = false;
	private Global global = null;
	/**
	 * Taken from Global rather than created here, so the link and its state outlive this activity.
	 * This is why onCreate checks isConnected to restore the button states when the activity is
	 * recreated.
	 */
	private ELMProtocol protocol = null;
	//widoki ekranu małego:
	private LinearLayout 	rootLayout = null;
	/**
	 * The buttons are LinearLayouts whose enabled state gates the feature screens. Each has a
	 * matching TextView whose colour shows that state: white when enabled, gray when disabled.
	 */
	private LinearLayout    readCodesButton = null;
	private LinearLayout    sensorsButton = null;
	private LinearLayout    chartButton = null;
	private LinearLayout    frezzeFrameButton = null;
	private LinearLayout    lambdaButton = null;
	private LinearLayout	testsButton = null;
	private LinearLayout    monitorsButton = null;
	private LinearLayout    serialsButton = null;
	private LinearLayout    terminalButton = null;
	private TextView 		readCodesTV = null;
	private TextView 		sensorsButtonTV = null;
	private TextView 		chartButtonTV = null;
	private TextView 		frezzeFrameButtonTV = null;
	private TextView 		lambdaButtonTV = null;
	private TextView 		testsButtonTV = null;
	private TextView 		monitorsButtonTV = null;
	private TextView 		serialsButtonTV = null;
	private TextView 		terminalButtonTV = null;
	public 	  EditText 	logView = null;
	private	  ImageView statusImagePhone = null;
	private	  ImageView	statusImageDots1 = null;
	private	  ImageView statusImageAdapter = null;
	private	  ImageView statusImageDots2 = null;
	private	  ImageView	statusImageCar = null;
	private   TextView  statusView = null;
	/**
	 * Created and attached in onCreate, then paused in onStop, resumed in onResume and destroyed
	 * in onDestroy, so it follows the activity lifecycle.
	 */
	private AdView adView;
	/**
	 * Guarded by the activity monitor. onResume sets it to true and onStop sets it to false, and
	 * the worker copies it once per pass to decide whether to keep looping.
	 */
	private boolean threadActive = false;
	/**
	 * The most recently started worker registers itself here when it starts. Any older worker that
	 * finds a different thread here leaves its loop at its next flag check.
	 */
	private Thread autoConnectThread = null;
	/**
	 * Holds -1 while a ConnectWithCar attempt runs and 0 after a success (and at start). It holds
	 * 1 after the adapter link failed and 2 after the car link failed. The worker waits while it
	 * is -1.
	 */
	private int disconnectReason = 0;
	//wersja testowa
	private boolean lambdaButtonAvaiable = false;
	/**
	 * These feature flags are loaded from Global in onCreate and reset by ButtonConnectClick. Each
	 * successful connect recomputes them and writes them back to Global, so a recreated activity
	 * starts from the last known values.
	 */
	private boolean monitorsButtonAvaiable = false;
	private boolean freezeFrameButtonAvaiable = true;
	
	/**
	 * This is also the request code used for the settings and terms screens, so every result that
	 * arrives with code 1 makes onActivityResult reload the settings.
	 */
	private final static int REQUEST_ENABLE_BT = 1;
	/**
	 * Keeps the Bluetooth enable prompt to at most one per activity instance, shown after the
	 * first adapter failure.
	 */
	private boolean bluetoothONReqExecuted = false;
	
	/**
	 * Default shared preferences, assigned in onCreate before the first-run checks and before
	 * LoadSettings read it.
	 */
	private SharedPreferences ustawienia;
	/*
	 * wykonywane przy tworzeniu aktywności
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be a Global. The protocol, the sensors list
        // and the feature flags are all shared through it.
        global = (Global)getApplicationContext();
        protocol = global.protocol;
        protocol.SetSensorsList(global.sensorslist);
        // Restores the availability found by the last successful connect, which matters when the
        // link is still up from an earlier instance.
        lambdaButtonAvaiable = global.lambdaButtonAvaiable;
        monitorsButtonAvaiable = global.monitorsButtonAvaiable;
        freezeFrameButtonAvaiable = global.freezeFrameButtonAvaiable;
        //inicjalizacja strony głównej
        BluetoothAdapter.getDefaultAdapter();
        
        //uzależnienie od rozmiaru ekranu U wersji lite obecnie inicjalizowana tylko wersja mała!
        if (screenSizeBig == false)
        {
        	//połączenie z layout'em
        	setContentView(R.layout.activity_main_activity_small);
        	rootLayout = (LinearLayout)findViewById(R.id.LinearLayout1);
        	//istniejący status połączenia
        	statusView = (TextView)findViewById(R.id.statusView);
        	statusView.setSelected(true); //chodzący tekst
        	statusImagePhone = (ImageView)findViewById(R.id.imageViewStatusPhone);
        	statusImageDots1 = (ImageView)findViewById(R.id.imageViewStatusDots1);
        	statusImageAdapter = (ImageView)findViewById(R.id.imageViewStatusAdapter);
        	statusImageDots2 = (ImageView)findViewById(R.id.imageViewStatusDots2);
        	statusImageCar = (ImageView)findViewById(R.id.imageViewStatusCar);
        	//przyciski:
        	readCodesButton = (LinearLayout)findViewById(R.id.buttonErrorCodes);
        	sensorsButton = (LinearLayout)findViewById(R.id.buttonSensors);
        	chartButton = (LinearLayout)findViewById(R.id.buttonChart);
        	frezzeFrameButton = (LinearLayout)findViewById(R.id.buttonFreezeFrame);
        	lambdaButton = (LinearLayout)findViewById(R.id.buttonLambda);
        	testsButton = (LinearLayout)findViewById(R.id.buttonTests);
        	monitorsButton = (LinearLayout)findViewById(R.id.buttonMonitors);
        	serialsButton = (LinearLayout)findViewById(R.id.buttonSN);
        	terminalButton = (LinearLayout)findViewById(R.id.buttonTerminal);
        	//teksty przycisków
        	readCodesTV = (TextView)findViewById(R.id.buttonErrorCodesTV);
        	sensorsButtonTV = (TextView)findViewById(R.id.buttonSensorsTV);
        	chartButtonTV = (TextView)findViewById(R.id.buttonChartTV);
        	frezzeFrameButtonTV = (TextView)findViewById(R.id.buttonFreezeFrameTV);
        	lambdaButtonTV = (TextView)findViewById(R.id.buttonLambdaTV);
        	testsButtonTV = (TextView)findViewById(R.id.buttonTestsTV);
        	monitorsButtonTV = (TextView)findViewById(R.id.buttonMonitorsTV);
        	serialsButtonTV = (TextView)findViewById(R.id.buttonSNTV);
        	terminalButtonTV = (TextView)findViewById(R.id.buttonTerminalTV);
        	//gdy jest połączenie, aktywuj przyciski
        	if (protocol.isConnected())
    		{
    			// Applies the same enable and colour rules that onPostExecute uses after a
    			// successful connect, because the link may still be up when the activity is
    			// recreated. Optional features follow their availability flags.
    			readCodesButton.setEnabled(true);
    			sensorsButton.setEnabled(true);
    			chartButton.setEnabled(true);
    			if (freezeFrameButtonAvaiable) frezzeFrameButton.setEnabled(true);
    			else frezzeFrameButton.setEnabled(false);
    			if (lambdaButtonAvaiable) lambdaButton.setEnabled(true);
    			else lambdaButton.setEnabled(false);
    			testsButton.setEnabled(true);
    			if (monitorsButtonAvaiable) monitorsButton.setEnabled(true);
    			else monitorsButton.setEnabled(false);
    			serialsButton.setEnabled(true);
    			terminalButton.setEnabled(true);
    			
    			readCodesTV.setTextColor(Color.WHITE);
    			sensorsButtonTV.setTextColor(Color.WHITE);
    			chartButtonTV.setTextColor(Color.WHITE);
    			if (freezeFrameButtonAvaiable) frezzeFrameButtonTV.setTextColor(Color.WHITE);
    			else frezzeFrameButtonTV.setTextColor(Color.GRAY);
    			if (lambdaButtonAvaiable) lambdaButtonTV.setTextColor(Color.WHITE);
    			else lambdaButtonTV.setTextColor(Color.GRAY);
    			testsButtonTV.setTextColor(Color.WHITE);
    			if (monitorsButtonAvaiable) monitorsButtonTV.setTextColor(Color.WHITE);
    			else monitorsButtonTV.setTextColor(Color.GRAY);
    			terminalButtonTV.setTextColor(Color.WHITE);
    			// The serial-number button is never disabled here; only its label switches between
    			// online and offline. Offline presses ask for a VIN to decode instead.
    			serialsButtonTV.setText(getString(R.string.ButtonSN));
    			
    			boolean adummy = false;
    			if (global != null) adummy = global.dummyDriver;
    			// dummyDriver picks the virtual-car wording. ChangeStatusView draws the icons from
    			// the text just set, so the text has to be set first.
    			if (adummy == false) statusView.setText(getString(R.string.ConnectedWithCar));
    			else statusView.setText(getString(R.string.ConnectedWithCarVirtual));
    			ChangeStatusView();
    		}
    		else //gdy nie ma połączenia
    		{
    			readCodesButton.setEnabled(false);
    			sensorsButton.setEnabled(false);
    			chartButton.setEnabled(false);
    			frezzeFrameButton.setEnabled(false);
    			lambdaButton.setEnabled(false);
    			testsButton.setEnabled(false);
    			monitorsButton.setEnabled(false);
    			terminalButton.setEnabled(false);
    			readCodesTV.setTextColor(Color.GRAY);
    			sensorsButtonTV.setTextColor(Color.GRAY);
    			chartButtonTV.setTextColor(Color.GRAY);
    			frezzeFrameButtonTV.setTextColor(Color.GRAY);
    			lambdaButtonTV.setTextColor(Color.GRAY);
    			testsButtonTV.setTextColor(Color.GRAY);
    			monitorsButtonTV.setTextColor(Color.GRAY);
    			terminalButtonTV.setTextColor(Color.GRAY);
    			serialsButtonTV.setText(getString(R.string.ButtonSNOFFLine));
    			
    			statusView.setText(getString(R.string.TextDisconnected));
    			ChangeStatusView();
    			
    			// Marks that the stored settings must be pushed into the protocol. The flag is
    			// consumed later in this method, once ustawienia has been read.
    			global.LoadSettingsReq = true;
    		}
        }
        else
        {
        	setContentView(R.layout.activity_main_activity_big);
        }
        
        //inicjuje baze kodów
        if (global.codeDescription != null)
        {
        	//w zależności od użytego języka aplikacji, odpowiednio ustawia język baz kodów
            String ACheckLanguage = getString(R.string.CheckLanguage);
            // The CheckLanguage string resource picks the code database. PL and DE get their own
            // files, and every other value falls back to codes.dat.
            if (ACheckLanguage.equals("PL")) global.codeDescription.OpenFile ("codes_pl.dat", this);
            else if (ACheckLanguage.equals("DE")) global.codeDescription.OpenFile ("codes_de.dat", this);
            else global.codeDescription.OpenFile ("codes.dat", this);
        }
        ustawienia = PreferenceManager.getDefaultSharedPreferences(this);
        //inicjuje dekoder protokołu
        if (protocol.isConnected() == false)
        {
        	// These are set only when no link is up. Recreating the activity during a live
        	// connection therefore leaves the running protocol's mode, context and end character
        	// untouched.
        	protocol.SetMode(false);
            protocol.SetContext(getApplicationContext());
            protocol.SetEndCharacter("\r");
        }
        
        //pokaż informacje o EULA jeśli wymagana akceptacja
        if (ustawienia != null)
        {
        	// Until the terms are accepted, the terms screen is shown on every onCreate. It uses
        	// request code 1, so its result also reloads the settings.
        	Boolean aInfoAccepted = ustawienia.getBoolean("pref_InfoAccepted", false);
            if (aInfoAccepted == false)
            {
            	//Wyświetl streszczenie EULA
            	Intent about = new Intent(getApplicationContext(), TermsOfUseActivity.class);
    			startActivityForResult(about, REQUEST_ENABLE_BT);
            }
        }
        if (ustawienia != null)
        {
        	//jeśli pierwszy raz aplikacja została uruchomiona, pokaż informację o Help
        	Boolean aHelpInfoActive = ustawienia.getBoolean("pref_HelpInfoActive", false);
            // The flag is written only from the OK button. Dismissing the dialog any other way
            // leaves it false, and the hint appears again on the next onCreate.
            if (aHelpInfoActive == false)
            {
            	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        		dialogBuilder.setTitle(getString(R.string.HelpAvaiableInfoTitle));
        		dialogBuilder.setMessage(getString(R.string.HelpAvaiableInfoText));
        		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
        		{
        			public void onClick(DialogInterface dialog, int whichButton) 
        			{
        				//zapamiętaj do kolejnych razów aby nie uruchamiał tej funkcji
        				SharedPreferences.Editor e = ustawienia.edit();
    					e.putBoolean("pref_HelpInfoActive", true);
    					// commit writes synchronously and returns whether the write succeeded; the
    					// result is not checked.
    					e.commit(); //zapis wprowadzonych danych	
        			}
        		});
        		dialogBuilder.create();
        		dialogBuilder.show(); 
            }
        }
        //wczytaj ustawienia
        if (global.LoadSettingsReq){
        	// This runs only when the disconnected branch set the flag. LoadSettings reads
        	// ustawienia, so this call has to stay below the preference lookup.
        	LoadSettings(); //gdy brak połączenia
        	global.LoadSettingsReq = false;
        }
        
        //1ads
        // reklama
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);
        // Index 0 makes the banner the first child of rootLayout, ahead of the views inflated from
        // the layout file.
        rootLayout.addView(adView, 0);
        // zbuduj żądanie do prezentacji reklamy.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Wczytaj reklamę.
        adView.loadAd(adRequest);
        //end ads
    }
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     * Wykonywane gdy aktywność sama przechodzi do trybu stop
     */
    @Override
    protected void onStop() 
    {
        super.onStop();
        //1ads
        adView.pause();
        //end ads
        synchronized (this)
        {
        	// Only the flag is cleared; the worker is neither interrupted nor joined, so it
        	// notices this at its own next check.
        	threadActive = false; //kończenie wątku
        }
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     * Gdy aktywność jest niszczona
     */
    @Override
    protected void onDestroy() {
    	//1ads
        // Usuń widok mobilnej reklamy.
        adView.destroy();
        //end ads
    	if (protocol != null) protocol.Disconnect();
    	
        super.onDestroy();
    }
    /*
     * Wybrano option menu
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case R.id.action_settings:
	        	//gdy przycisk treści
	        	Intent ustawienia_form = new Intent(getApplicationContext(), View_Preference.class);
	            // Returning from this screen reloads the settings through onActivityResult without
	            // checking the result code, so leaving it with back still reapplies the stored
	            // values.
	            startActivityForResult(ustawienia_form, 1);
	            return true;
	        case R.id.action_help:
	        	Intent help = new Intent(getApplicationContext(), HelpActivity.class);
	        	startActivity(help);
	            return true;
	        case R.id.action_about:
	        	Intent about = new Intent(getApplicationContext(), AboutActivity.class);
    			startActivity(about);
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	/*
	 * tworzy Options menu
	 */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.main_activity_small, menu);
	    // Returning true lets the inflated menu be shown.
	    return true;
	}
    /*
     * obsługa zakończenia Preference
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	//wywoływana gdy intent wywoływany przez naciśnięcie przycisku Settings w Option Menu
    	if (requestCode == 1) {	
    		//trzeba na nowo wczytać ustawienia gdyby coś tam było zmienione
    		LoadSettings();
    	}
    }
    /*
     * Wykonywane przy każdym uruchomieniu aplikacji i po zniknięciu Settings
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	//1ads
        adView.resume();
        //end ads
        boolean athreadActive;
        synchronized (this) {
        	athreadActive = threadActive;
        	// Set here, not by the worker, so an onStop that comes before the worker runs ends it.
        	threadActive = true;
        }
        // After a pause without a stop the worker still runs, so no second one is started.
        if (athreadActive == false) AutoConnect();
    }
    /*
     * Wczytuje ustawienia do wymaganego połączenia itp.
     */
    private void LoadSettings(){
    	// ReadError is only the default returned when the device-name key is absent, so it marks a
    	// first run and triggers writing every default below.
    	String ablueDevName = ustawienia.getString("pref_blueDevName", "ReadError");
    	String aELMType = ustawienia.getString("pref_ELMType", "1");
    	// These values are stored as strings, so the response time is parsed into an int further
    	// down.
    	String aELMProtocol = ustawienia.getString("pref_ELMProtocol", "0");
    	String aMaxRespTimeS = ustawienia.getString("pref_MaxRespTime", "350");
    	boolean adummydriver = ustawienia.getBoolean("pref_dummyDriver", false); //domyślnie wyłączony
    	boolean aLogging = ustawienia.getBoolean("pref_dataLogging", false);
    	boolean aLongCarResponce = ustawienia.getBoolean("pref_LongCarResponce", false); //ustawienie czasu flush
    	int aMaxRespTimeD = 0;
    	boolean aOK1 = false;
    	// matches takes a regular expression, but this pattern has no special characters, so it
    	// acts as an exact whole-string comparison.
    	if (ablueDevName.matches("ReadError") == true){
    		//First time. Default Settings.
    		SharedPreferences.Editor e = ustawienia.edit();
    		e.putString("pref_blueDevName", "OBDII");
    		e.putString("pref_ELMType", "1");
    		e.putString("pref_ELMProtocol", "0");
    	    e.putString("pref_MaxRespTime", "350");
    	    e.putBoolean("pref_dummyDriver", false);
    	    e.putBoolean("pref_dataLogging", false);
    	    e.putBoolean("pref_LongCarResponce", false);
    	    
    	    // Sensor display defaults: two live sensors and one chart. All eight sensor slots (0
    	    // to 7) and all four chart slots (0 to 3) are set to -1.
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
    	    
    	    e.commit(); //zapis wprowadzonych danych	
    	    
    	    // Mirrors the written defaults in the locals. aELMProtocol and aLongCarResponce
    	    // already hold the same defaults from the reads above, so they need no reset.
    	    ablueDevName = "OBDII";
    	    aELMType = "1";
    	    aMaxRespTimeS = "350";
    	    adummydriver = false;
    	    aLogging = false;
    	}
    	// A response time that does not parse skips every protocol setting below, including the
    	// device name. Only the dummy-driver flag still reaches the protocol and Global.
    	try {
    		// For example, 350 parses to 350 and sets aOK1, while 35O throws and leaves aOK1
    		// false.
    		aMaxRespTimeD = Integer.parseInt(aMaxRespTimeS);
    		aOK1 = true;
    		} catch(NumberFormatException nfe) {
    		System.out.println("Could not parse max responce time" + nfe);
    		}    	
    	// Uses the activity monitor, the same lock taken by the lifecycle methods and by the
    	// worker's flag check.
    	synchronized (this){
    		if (protocol != null)
    		{
    			//ustawia parametry sterowania ELM
    			if (aOK1 == true)
    			{
    				protocol.SetBluetoothDeviceName(ablueDevName);
    				//1-utomatyczny protokół, 2...sposób sterowania
    				protocol.SetELMParameters(aELMProtocol, aELMType,
    					aMaxRespTimeD, aLongCarResponce);
    				protocol.SetLogViewState(aLogging);
    			}
    			// Applied even when parsing failed, so switching between the virtual and the real
    			// car always takes effect.
    			protocol.SetDummyDriver(adummydriver);
    		}
    		if (global != null) global.dummyDriver = adummydriver; //zapamiętaj globalnie
    	}
    }
    /*
     * sprawdza czy urządzenie to smartphone czy tablet
     */
    public boolean CheckIfThisIsTablet(){
    	// Compares raw pixel sizes rather than density-independent units. For example, 480x800
    	// gives true, but 320x480 gives false because its width is not above 400.
    	boolean aResult = false;
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	int height = displayMetrics.heightPixels;
    	int width = displayMetrics.widthPixels;
    	if (height > 400 && width > 400){
    		aResult = true;
    	}
    	return aResult;
    }
    /*
     * Funkcja służąca do automatycznego połączenia z ECU.
     */
	private void AutoConnect(){
		// Created on the calling thread, which is the UI thread when called from onResume, so
		// posted runnables run where views may be touched.
		Handler mHandler = new Handler();
		// Polls the link once a second and asks the UI thread to connect when it is down. A retry
		// is due only when aCounter reaches 0, and it is then reloaded to 30, so attempts come
		// roughly 30 s apart. A worker starts on onResume when none runs, and runs until onStop
		// clears threadActive or a newer worker replaces it.
		Thread thread = new Thread()
		{
			// Per-worker state: athreadActive is the loop flag, aCounter counts passes down to the
			// next attempt, and aConnectionReq marks a pass that requests one.
			boolean athreadActive = false;
			int aCounter = 0;
			boolean aConnectionReq = false;
			boolean aConnected = false;
			@Override
			public void run()
			{
				synchronized (MainActivity.this)
				{
					// Registering here makes any older worker still in its loop exit at its next
					// flag check.
					autoConnectThread = this;
					athreadActive = true;
				}
				while (athreadActive)
				{
			      try
			      {
			    	  	if (protocol != null)
			    	  	{
			    	  		// Trace while the link stays down, starting from a fresh worker. Pass
			    	  		// 1 sees aCounter at 0, requests a connect, waits, and aCounter is
			    	  		// reset to 30. The next 30 passes count it from 30 down to 0, and the
			    	  		// pass after that requests again. Requests are therefore 31 passes
			    	  		// apart, plus the waits.
			    	  		aConnected = protocol.isConnected();
			    	  		if (aConnected == false) {
			    	  			if (aCounter == 0)
			    	  			{
			    	  				aCounter = 30; //30 sekund
			    	  				aConnectionReq = true;
			    	  			}
			    	  			else
			    	  			{
			    	  				aCounter--; //odlicza czas do następnej próby połączenia
			    	  				aConnectionReq = false;
			    	  			}        			
			    	  		}
			    	  		else
			    	  		{
			    	  			// A live link clears the countdown, so the first pass after a drop
			    	  			// requests a reconnect at once.
			    	  			aConnectionReq = false;
			    	  			if (aCounter != 0){
			    	  				aCounter = 0;
			    	  			}
			    	  		}
			    	  	}
			    	  	
			    	  	// The runnable rereads the worker's aConnectionReq when the UI thread runs
			    	  	// it. If a later pass has already cleared the flag, no attempt is made.
			    	  	if (aConnectionReq) mHandler.post(new Runnable()
			    	  	{
			    	  		public void run()
			    	  		{
			    	  			synchronized (this){
			    	  				if (aConnectionReq)
			    	  				{
			    	  					ButtonConnectClick();
			    	  				}
			    	  			}
			    	  		}
			    	  	});
			    	  	
			    	  	// Holds this pass while an attempt runs (disconnectReason is -1). ATimeOut
			    	  	// starts at 20, and the zero test comes after each sleep, so the loop
			    	  	// sleeps up to 21 times before it breaks.
			    	  	if (aConnectionReq) //w celu niedopuszczenia do równoległego połączenia
			    	  	{
			    	  		synchronized (this){
			    	  			int ATimeOut = 20; //20 sekund
			    	  			while (disconnectReason == -1)
			    	  			{
			    	  				Thread.sleep(1000); //1s
			    	  				if (ATimeOut == 0)
			    	  				{
			    	  					break; //idzie dalej
			    	  				}
			    	  				ATimeOut--;
			    	  			}
			    	  			// Reloading here starts the 30-pass countdown after the wait
			    	  			// rather than before it.
			    	  			aCounter = 30; //30 sekund
			    	  		}
			    	  	}
			    	  	
			    	  	synchronized (MainActivity.this)
			    	  	{
			    	  		// The loop flag is refreshed once per pass. After onStop the worker
			    	  		// can still run one more pass, including a wait of up to 21 s, before
			    	  		// it exits; so does a worker that a newer one has replaced.
			    	  		athreadActive = threadActive && autoConnectThread == this;
			    	  	}
			    	  					    	  
			    	  	// Sets the pass length, so countdown steps and flag checks come about one
			    	  	// second apart.
			    	  	Thread.sleep(1000); //1s
			      }
			      catch (InterruptedException e)
			      {
			    	  // An interrupt only prints the trace. The loop goes on with the flag value
			    	  // it already holds.
			    	  e.printStackTrace();
			      }
				}
			}
		};
		thread.start();
	}
	/*
	 * Wykonywane gdy przycisk połączenia nadciśniety
	 */
	public void ButtonConnectClick(){
		// Called on the UI thread from the worker's post. It locks every feature button and resets
		// the availability flags to their pre-connect values, which the task then recomputes. The
		// serial-number button stays enabled and only its label changes to offline.
		if (protocol != null)
		{
			readCodesButton.setEnabled(false);
			sensorsButton.setEnabled(false);
			chartButton.setEnabled(false);
			frezzeFrameButton.setEnabled(false);
			lambdaButton.setEnabled(false);
			testsButton.setEnabled(false);
			monitorsButton.setEnabled(false);
			terminalButton.setEnabled(false);
			//wersja testowa
			lambdaButtonAvaiable = false;
			monitorsButtonAvaiable = false;
			freezeFrameButtonAvaiable = true;
			readCodesTV.setTextColor(Color.GRAY);
			sensorsButtonTV.setTextColor(Color.GRAY);
			chartButtonTV.setTextColor(Color.GRAY);
			frezzeFrameButtonTV.setTextColor(Color.GRAY);
			lambdaButtonTV.setTextColor(Color.GRAY);
			testsButtonTV.setTextColor(Color.GRAY);
			monitorsButtonTV.setTextColor(Color.GRAY);
			terminalButtonTV.setTextColor(Color.GRAY);
			serialsButtonTV.setText(getString(R.string.ButtonSNOFFLine));
			
			 // An AsyncTask instance can run only once, so each attempt needs a new one.
			 new ConnectWithCar().execute();
		}
	}
	/*
	 * gdy przycisk odczytu kodów naciśniety
	 */
	public void ButtonErrorCodesClick(View view)
	{
		  //gdy przycisk odczytu kodów nadciśniety
		Intent intent = new Intent(getApplicationContext(), ErrorCodesSmallActivity.class);
		startActivity(intent);
	}
	public void ButtonCheckCodeClick(View view)
	{
		  //gdy przycisk sprawdzenia kodu nadciśniety
		Intent intent = new Intent(getApplicationContext(), CheckCodeActivity.class);
		startActivity(intent);
	}
	public void ButtonSensorsClick(View view)
	{
		//gdy nacisnieto przycisk sensorów
		Intent intent = new Intent(getApplicationContext(), SensorsActivity.class);
		startActivity(intent);
	}
	/**
	 * Opens the chart only with the virtual car (dummyDriver); with a real car it shows the
	 * limitation dialog instead. The freeze frame, lambda and terminal handlers follow the same
	 * rule.
	 */
	public void ButtonChartClick(View view)
	{
		//gdy nacisnieto przycisk wykresu
		if (global.dummyDriver == true)
		{
			Intent intent = new Intent(getApplicationContext(), ChartActivity.class);
			startActivity(intent);
		}
		else
		{
			//wyświetl informację o ograniczeniu
			ShowInfoAboutLiteVersion();
		}
	}
	public void ButtonMonitorsClick(View view)
	{
		//gdy nacisnieto przycisk monitorów
		Intent intent = new Intent(getApplicationContext(), MonitorsActivity.class);
		startActivity(intent);
	}
	public void ButtonFreezeFrameClick(View view)
	{
		//gdy nacisnieto przycisk freeze frame
		if (global.dummyDriver == true)
		{
			Intent intent = new Intent(getApplicationContext(), FreezeFrameActivity.class);
			startActivity(intent);
		}
		else
		{
			//wyświetl informację o ograniczeniu
			ShowInfoAboutLiteVersion();
		}
	}
	public void ButtonTestsClick(View view)
	{
		//gdy nacisnieto przycisk testów
		Intent intent = new Intent(getApplicationContext(), TestsActivity.class);
		startActivity(intent);
	}
	public void ButtonLambdaClick(View view)
	{
		//gdy nacisnieto przycisk Lambdy
		if (global.dummyDriver == true)
		{
			Intent intent = new Intent(getApplicationContext(), LambdaActivity.class);
			startActivity(intent);
		}
		else
		{
			//wyświetl informację o ograniczeniu
			ShowInfoAboutLiteVersion();
		}
	}
	/**
	 * When online this opens the serial numbers screen. When offline it asks for a VIN and opens
	 * the decoder with it.
	 */
	public void ButtonSNClick(View view)
	{
		//gdy przycisk VIN
		if (protocol.isConnected() == true)
		{
			Intent intent = new Intent(getApplicationContext(), SerialNumbersActivity.class);
			startActivity(intent);
		}
		else
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.text_PutVIN));
			final EditText input = new EditText(this);
			alert.setView(input);
			alert.setPositiveButton("Show", new DialogInterface.OnClickListener()
			{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			  String value = input.getText().toString();
			  // The input must be exactly 17 characters, and typed spaces count. For example, 16
			  // characters show the wrong-length alert and the decoder is not opened.
			  if (value.length() == 17) //tylko wtedy wyświetla zawartość
			  {
				  // Uppercased before being passed under the VIN key, so lower-case input is
				  // handled the same as upper-case.
				  value = value.toUpperCase(); //upper case
				  //przekaż VIN do dekodera i pokaż
				  Bundle bundle = new Bundle();
	    		  bundle.putString("VIN", value);
	    		  Intent intent = new Intent(getApplicationContext(), VINDecoderActivity.class);
		  		  intent.putExtras(bundle);
		  		  startActivity(intent);  
			  }
			  else
			  {
				  //wygeneruj błąd
				 AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				 alert.setTitle(getString(R.string.text_PutVIN));
				 alert.setMessage(getString(R.string.text_PutVINWrongLength));
				 alert.setNeutralButton("OK", null);
				 alert.show();
			  }
			}
			});

			alert.setNegativeButton("Cancel",
			    null);
			alert.show();
			
		}
	}
	public void ButtonTerminalClick(View view)
	{
		//gdy nacisnieto przycisk treminala
		if (global.dummyDriver == true)
		{
			Intent intent = new Intent(getApplicationContext(), TerminalActivity.class);
			startActivity(intent);
		}
		else
		{
			//wyświetl informację o ograniczeniu
			ShowInfoAboutLiteVersion();
		}
	}
	/*
	 * Wyświetlanie komunikatu o samochodzie
	 */
	private void ChangeStatusView()
	{
		// Picks the icon set by searching the current status text for known strings, in order, and
		// the first match wins. contains lets texts with a suffix such as the retry note still
		// match. Text that matches nothing leaves the icons as they were.
		String aText = statusView.getText().toString();
		if (aText.contains(getString(R.string.ConnectedWithCar)))
		{
			statusImagePhone.setImageResource(R.drawable.phone);
			// The connected and disconnected states use a height of 45, and the in-progress and
			// error states use 80. These are raw pixel values.
			statusImagePhone.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 45));
        	statusImageDots1.setImageResource(R.drawable.connecting_full);
        	statusImageDots1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 45));
        	statusImageDots1.setVisibility(View.VISIBLE);
        	statusImageAdapter.setImageResource(R.drawable.adapter);
        	statusImageAdapter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 45));
        	statusImageAdapter.setVisibility(View.VISIBLE);
        	statusImageDots2.setImageResource(R.drawable.connecting_full);
        	statusImageDots2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 45));
        	statusImageDots2.setVisibility(View.VISIBLE);
        	statusImageCar.setImageResource(R.drawable.car);
        	statusImageCar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 45));
        	statusImageCar.setVisibility(View.VISIBLE);
		}
		else if (aText.contains(getString(R.string.Connecting) + "..."))
		{
			statusImagePhone.setImageResource(R.drawable.phone);
			statusImagePhone.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
			statusImageDots1.setImageResource(R.drawable.connecting_animation);
        	statusImageDots1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageDots1.setVisibility(View.VISIBLE);
        	// The cast requires connecting_animation to be a frame-animation drawable.
        	// setVisible(true, true) restarts it from its first frame.
        	AnimationDrawable frameAnimation =(AnimationDrawable)statusImageDots1.getDrawable();
        	frameAnimation.setCallback(statusImageDots1);
        	frameAnimation.setVisible(true,true);
        	statusImageAdapter.setImageResource(R.drawable.adapter);
        	statusImageAdapter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageAdapter.setVisibility(View.VISIBLE);
        	// While the adapter link is being made, only the phone and the adapter show. GONE also
        	// frees the space of the other two icons.
        	statusImageDots2.setVisibility(View.GONE);
        	statusImageCar.setVisibility(View.GONE);
		}
		else if (aText.contains(getString(R.string.ConnectedWithELM)+ "..."))
		{
			statusImagePhone.setImageResource(R.drawable.phone);
			statusImagePhone.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageDots1.setImageResource(R.drawable.connecting_full);
        	statusImageDots1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageDots1.setVisibility(View.VISIBLE);
        	statusImageAdapter.setImageResource(R.drawable.adapter);
        	statusImageAdapter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageAdapter.setVisibility(View.VISIBLE);
			// The second dots animate here: the adapter has been reached and the car link is in
			// progress.
			statusImageDots2.setImageResource(R.drawable.connecting_animation);
        	statusImageDots2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageDots2.setVisibility(View.VISIBLE);
        	AnimationDrawable frameAnimation =(AnimationDrawable)statusImageDots2.getDrawable();
        	frameAnimation.setCallback(statusImageDots2);
        	frameAnimation.setVisible(true,true);
        	statusImageCar.setImageResource(R.drawable.car);
        	statusImageCar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageCar.setVisibility(View.VISIBLE);
		}
		else if (aText.contains(getString(R.string.CantConnectWithELM)))
		{
			statusImagePhone.setImageResource(R.drawable.phone);
			statusImagePhone.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageDots1.setImageResource(R.drawable.connecting_full);
        	statusImageDots1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageDots1.setVisibility(View.VISIBLE);
        	// Adapter failure shows the adapter error icon and nothing beyond it.
        	statusImageAdapter.setImageResource(R.drawable.adapter_error);
        	statusImageAdapter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageAdapter.setVisibility(View.VISIBLE);
			statusImageDots2.setVisibility(View.GONE);
        	statusImageCar.setVisibility(View.GONE);
		}
		else if (aText.contains(getString(R.string.CantConnectWithCar)))
		{
			statusImagePhone.setImageResource(R.drawable.phone);
			statusImagePhone.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageDots1.setImageResource(R.drawable.connecting_full);
        	statusImageDots1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageDots1.setVisibility(View.VISIBLE);
        	statusImageAdapter.setImageResource(R.drawable.adapter);
        	statusImageAdapter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageAdapter.setVisibility(View.VISIBLE);
			statusImageDots2.setImageResource(R.drawable.connecting_full);
        	statusImageDots2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageDots2.setVisibility(View.VISIBLE);
        	// Car failure shows the full chain, ending in the car error icon.
        	statusImageCar.setImageResource(R.drawable.car_error);
        	statusImageCar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 80));
        	statusImageCar.setVisibility(View.VISIBLE);
		}
		else if (aText.contains(getString(R.string.TextDisconnected)))
		{
			statusImagePhone.setImageResource(R.drawable.phone);
			statusImagePhone.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 45));
        	statusImageDots1.setImageResource(R.drawable.connecting_full);
        	statusImageDots1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 45));
        	statusImageDots1.setVisibility(View.VISIBLE);
        	// Disconnected shows the same icons as an adapter failure, but at the smaller height.
        	statusImageAdapter.setImageResource(R.drawable.adapter_error);
        	statusImageAdapter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 45));
        	statusImageAdapter.setVisibility(View.VISIBLE);
			statusImageDots2.setVisibility(View.GONE);
        	statusImageCar.setVisibility(View.GONE);
		}
	}
	/*
	 * Sprawdź czy działa Bluetooth
	 */
	private void CheckIfBluetoothIsON(){
		// Null means the device has no Bluetooth, in which case no prompt is shown.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null)
		{
			if (!mBluetoothAdapter.isEnabled()) {
			    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			    // The result comes back with code 1, so it also reloads the settings.
			    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
	}
    /*
     * W wersji Lite wyświetla komunikat o ograniczeniach
     */
    public void ShowInfoAboutLiteVersion()
    {
    	// Reuses the help dialog's title and shows only the limitation text.
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.HelpAvaiableInfoTitle));
		dialogBuilder.setMessage(getString(R.string.LiteVersionText));
		dialogBuilder.setPositiveButton("OK", null);
		dialogBuilder.create();
		dialogBuilder.show();
    }
	//Procedura łączenia z samochodem
	private class ConnectWithCar extends AsyncTask<Void, Integer, Long>
	{
		@Override
		protected void onPreExecute()
		{
			synchronized (this){
				// Runs on the UI thread before doInBackground. The worker waits for as long as
				// this value is -1.
				disconnectReason = -1; //trwa procedura połączenia
			}
			// The text is set before ChangeStatusView, which reads it to draw the animated first
			// dots.
			statusView.setText(getString(R.string.Connecting) + "...");
			ChangeStatusView();
		}
		@Override
		protected Long doInBackground(Void... params)
		{
			if (protocol != null)
			{
				// 1 means the adapter answered. Any other value ends the attempt and is returned
				// as it is, so 0 reports an adapter failure.
				long aResult = protocol.ConnectWithELM();
				if (aResult == 1) //połączono z ELM
				{
					// Lets the UI show the adapter as reached while the car link is still being
					// tried.
					publishProgress(1);
					// ConnectToCar fills this array. Only the first entry is read here, and it
					// decides whether monitors are offered.
					boolean[] aList = new boolean[2];
					aResult = protocol.ConnectToCar(aList);
					// A 0 from ConnectToCar is mapped to 3 so that it does not look like the
					// adapter failure code 0.
					if (aResult == 0) aResult = 3; //nie udało się wybrać protokołu przy ELM
					else
					{
						//inicjalizuje możliwe funkcje wersji testowej
						synchronized (this){
							if (aList[0] == true){
								monitorsButtonAvaiable = true;
							}
							else monitorsButtonAvaiable = false;
							// Lambda is offered only when the sensors list holds at least one O2
							// sensor after connecting.
							if (global.sensorslist.GetO2SensorsListCount() > 0) lambdaButtonAvaiable = true;
							else lambdaButtonAvaiable = false;
							
							if (global != null)
							{
								// Written back so that the next onCreate restores these flags.
								global.lambdaButtonAvaiable = lambdaButtonAvaiable;
								global.monitorsButtonAvaiable = monitorsButtonAvaiable;
								global.freezeFrameButtonAvaiable = freezeFrameButtonAvaiable;
							}
						}
					}
				}
				return aResult;
			}
			else return 0L;
		}
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// Only the progress value 1 is ever published, and it means the adapter link is up.
			if (values[0] == 1) //udało się z ELM
			{
				statusView.setText(getString(R.string.ConnectedWithELM) + "...");
				ChangeStatusView();
			}
		}
		@Override
		protected void onPostExecute(Long values)
		{
			// The handled results are 1 for success, 0 for adapter failure and 3 for car failure.
			// Any other value matches no branch and leaves disconnectReason at -1, so the worker
			// waits out its timeout.
			if (values == 1) //udało się z samochodem
			{
				boolean adummy = false;
				if (global != null) adummy = global.dummyDriver;
				if (adummy == false) statusView.setText(getString(R.string.ConnectedWithCar));
				else statusView.setText(getString(R.string.ConnectedWithCarVirtual));
				ChangeStatusView();
				readCodesButton.setEnabled(true);
    			sensorsButton.setEnabled(true);
    			chartButton.setEnabled(true);
    			if (freezeFrameButtonAvaiable) frezzeFrameButton.setEnabled(true);
    			else frezzeFrameButton.setEnabled(false);
    			if (lambdaButtonAvaiable) lambdaButton.setEnabled(true);
    			else lambdaButton.setEnabled(false);
    			testsButton.setEnabled(true);
    			if (monitorsButtonAvaiable) monitorsButton.setEnabled(true);
    			else monitorsButton.setEnabled(false);
    			terminalButton.setEnabled(true);
    			readCodesTV.setTextColor(Color.WHITE);
    			sensorsButtonTV.setTextColor(Color.WHITE);
    			chartButtonTV.setTextColor(Color.WHITE);
    			if (freezeFrameButtonAvaiable) frezzeFrameButtonTV.setTextColor(Color.WHITE);
    			else frezzeFrameButtonTV.setTextColor(Color.GRAY);
    			if (lambdaButtonAvaiable) lambdaButtonTV.setTextColor(Color.WHITE);
    			else lambdaButtonTV.setTextColor(Color.GRAY);
    			testsButtonTV.setTextColor(Color.WHITE);
    			if (monitorsButtonAvaiable) monitorsButtonTV.setTextColor(Color.WHITE);
    			else monitorsButtonTV.setTextColor(Color.GRAY);
    			terminalButtonTV.setTextColor(Color.WHITE);
    			serialsButtonTV.setText(getString(R.string.ButtonSN));
				synchronized (this)
				{
					// Setting 0 ends the worker's wait. While the link stays up, the worker makes
					// no new requests.
					disconnectReason = 0; //Dozwolony autoConnect
				}
			}
			else if (values == 0) //nie udało się z ELM
			{
				// The retry note refers to the worker's next attempt, which follows its countdown.
				statusView.setText(getString(R.string.CantConnectWithELM) + ". " + getString(R.string.TextRetrying));
				ChangeStatusView();
				boolean atempV1 = false;
				readCodesButton.setEnabled(false);
    			sensorsButton.setEnabled(false);
    			chartButton.setEnabled(false);
    			frezzeFrameButton.setEnabled(false);
    			lambdaButton.setEnabled(false);
    			testsButton.setEnabled(false);
    			monitorsButton.setEnabled(false);
    			terminalButton.setEnabled(false);
    			readCodesTV.setTextColor(Color.GRAY);
    			sensorsButtonTV.setTextColor(Color.GRAY);
    			chartButtonTV.setTextColor(Color.GRAY);
    			frezzeFrameButtonTV.setTextColor(Color.GRAY);
    			lambdaButtonTV.setTextColor(Color.GRAY);
    			testsButtonTV.setTextColor(Color.GRAY);
    			monitorsButtonTV.setTextColor(Color.GRAY);
    			terminalButtonTV.setTextColor(Color.GRAY);
    			serialsButtonTV.setText(getString(R.string.ButtonSNOFFLine));
				synchronized (this)
				{
					disconnectReason = 1; //Nastąpiło rozłączenie
					// Read under the same lock as the write just above, so that the failure code
					// and the prompt check are taken together.
					atempV1 = bluetoothONReqExecuted;
				}
				//sprawdź czy BT ON
				if (atempV1 == false)
				{
					// The enable prompt appears at most once per activity instance, on the first
					// adapter failure.
					CheckIfBluetoothIsON();
					synchronized (this)
					{
						bluetoothONReqExecuted = true;
					}
				}
			}
			else if (values == 3) //nie udało się z samochodem
			{
				statusView.setText(getString(R.string.CantConnectWithCar) + ". " + getString(R.string.TextRetrying));
				ChangeStatusView();
				readCodesButton.setEnabled(false);
    			sensorsButton.setEnabled(false);
    			chartButton.setEnabled(false);
    			frezzeFrameButton.setEnabled(false);
    			lambdaButton.setEnabled(false);
    			testsButton.setEnabled(false);
    			monitorsButton.setEnabled(false);
    			terminalButton.setEnabled(false);
    			readCodesTV.setTextColor(Color.GRAY);
    			sensorsButtonTV.setTextColor(Color.GRAY);
    			chartButtonTV.setTextColor(Color.GRAY);
    			frezzeFrameButtonTV.setTextColor(Color.GRAY);
    			lambdaButtonTV.setTextColor(Color.GRAY);
    			testsButtonTV.setTextColor(Color.GRAY);
    			monitorsButtonTV.setTextColor(Color.GRAY);
    			terminalButtonTV.setTextColor(Color.GRAY);
    			serialsButtonTV.setText(getString(R.string.ButtonSNOFFLine));
				synchronized (this)
				{
					// Setting 2 ends the worker's wait, and the next attempt follows the
					// countdown.
					disconnectReason = 2; //Nastąpiło rozłączenie
				}
			}
		}
	}
}
