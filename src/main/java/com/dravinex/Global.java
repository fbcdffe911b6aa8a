package com.dravinex;

import android.app.Application;

/**
 * Single shared Application object, so these fields keep their values across activities that reach
 * them through getApplicationContext().
 */
public class Global extends Application
{
	public ELMProtocol       protocol        = new ELMProtocol();       //Global class of OBD protocol
	public CodeDescriptions  codeDescription = new CodeDescriptions();  //Global code description
	public Sensors           sensorslist     = new Sensors();           //Global sensors list with sensors ID
	
	public boolean           dummyDriver               = false;
	public boolean lambdaButtonAvaiable      = false;  //If true - lambda button is active, false - not
	public boolean monitorsButtonAvaiable    = false;  //If true - monitors button is active, false - not
	/**
	 * Freeze frame starts enabled and the other two start disabled.
	 */
	public boolean freezeFrameButtonAvaiable = true;   //If true - freeze frame button is active, false - not
	
	public boolean LoadSettingsReq = false;  //If true - need to re-read adapter settings (speed and protocol), false - do nothing
}
