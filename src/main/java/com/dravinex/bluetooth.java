/*
 * Holds one RFCOMM serial link to a bonded Bluetooth device chosen by name, sends text queries
 * over it and reads raw replies. SendQuery connects on demand when no output stream exists, while
 * ReadResponce, ReadResponceCHAR and ResponceLenght only use the input stream and return empty or
 * zero results when there is none. The connection result and log writes are posted to a Handler,
 * so Toasts and file writes run on the thread whose looper created the object. SetContext has to
 * be called before a connect or before logging, because both use mainFormContext.
 */
package com.dravinex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;

public class bluetooth 
{
	//****FIELDS*****
	//Bluetooth field
	public BluetoothDevice blueDevice = null;
	public BluetoothSocket blueSocket = null;	
	private PrintWriter blueOutputStream = null;
	private BufferedReader blueInputStream = null;

	/**
	 * Compared with equals against each bonded device's name; the default matches the restore
	 * value in View_Preference.
	 */
	public String blueDeviceName = "OBDII";
	public boolean blueConnected = false;
	
	/**
	 * Shared scratch buffer, so one ReadResponce call returns at most 1024 chars.
	 */
	public char[] tempbuffer = new char[1024];
	
	//File for logger
	private FileOutputStream filewrite = null;	
	
	//Bluetooth device avaiable
	private boolean blueDevOff = false;
	/**
	 * Set by Connect and read by its posted Runnable to choose which message to show.
	 */
	private boolean blueDevNotAvaiable = false;
	
	//Objekt kontekstu by have access to file and toast by different objects
	private Context mainFormContext = null;
	
	private boolean logViewActive = false;
	
	
	//*****AUXILUARY OBJECT *********
	final Handler mHandler = new Handler();
	
	//*****METHODS*****
	public void SetDeviceName(String name)
	{
		blueDeviceName = name;
	}
	
	public void SetLogViewState(boolean alogviewactive)
	{
		logViewActive = alogviewactive;
	}
	
	public void SetContext(Context context)
	{
		mainFormContext = context;
	}
	
	private boolean Connect()
	{
		// Any earlier socket is closed first, so reconnecting does not leave the old link open.
		if(blueSocket!=null)
	       try {
			blueSocket.close();
		} catch (IOException e1) {
		}
		//Bluetooth is on?
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) 
		{
			blueDevNotAvaiable = true;			
		}
		else
		{
			blueDevNotAvaiable = false;			
			if(mBluetoothAdapter.isEnabled())
			{
				blueDevOff = false;
	     		
	     		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices(); 
	     		if (pairedDevices.size() > 0) 
	     		{
	     		    // Loop through paired devices
	     		    for (BluetoothDevice device : pairedDevices) 
	     		    {     		    	
						// Calling equals on blueDeviceName means a device with a null name never
						// matches, and the first match ends the loop.
						if(blueDeviceName.equals(device.getName()))
						{
							blueDevice = device;							
	     		    		break;
						}
							
	     		    }
	     		}
	     		if(blueDevice!=null)
	     		{	     				     				     				     			
	     			try 
	     			{	     				
	     				UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
			            blueSocket = blueDevice.createRfcommSocketToServiceRecord(uuid);
			            if (blueSocket!=null)
			            {		            	
			            	blueSocket.connect();
			                // Autoflush on a PrintWriter only acts on println, so SendQuery's
			                // write still needs its explicit flush.
			                blueOutputStream = new PrintWriter(blueSocket.getOutputStream(), true);		                
			                blueInputStream = new BufferedReader(new InputStreamReader(blueSocket.getInputStream()));
			           		blueConnected = true;		           		
			            }
			        }
			        catch (IOException e) 
			        {	   
			        	blueConnected = false;			        	
			        }			
	     		}
			}
			else
			{
				blueDevOff = true;
			}
		}
		
		// The checks run in order: no adapter, adapter off, connected, then failed; exactly one
		// Toast is shown.
		mHandler.post(new Runnable() 
		{
       	public void run() 
       	{
       		if(blueDevNotAvaiable)
       		{
	       		Toast toast = Toast.makeText(bluetooth.this.mainFormContext, bluetooth.this.mainFormContext.getString(R.string.bt_notAvaiable), Toast.LENGTH_SHORT);
     		    toast.show();
       		}
       		else if(blueDevOff)
       		{
       			Toast toast = Toast.makeText(bluetooth.this.mainFormContext, bluetooth.this.mainFormContext.getString(R.string.bt_isOFF), Toast.LENGTH_SHORT);
     		    toast.show();		
       		}   
       		else if(blueConnected)
       		{
       			Toast toast = Toast.makeText(bluetooth.this.mainFormContext, bluetooth.this.mainFormContext.getString(R.string.bt_connected), Toast.LENGTH_SHORT);
     		    toast.show();		
       		}   
       		else
       		{
       			Toast toast = Toast.makeText(bluetooth.this.mainFormContext, bluetooth.this.mainFormContext.getString(R.string.bt_connectionFailed), Toast.LENGTH_SHORT);
     		    toast.show();
       		}
       	}
       	});
		
		return blueConnected;
	}
	
	public void Disconnect()
	{
	    // Each close has its own try block, so a failure on one stream does not stop the rest from
	    // closing; the socket is closed last.
	    try 
	    {	    	
        	if (blueInputStream != null)
        	{	        		   		
        		blueInputStream.close();
        		blueInputStream  = null;	        		
        	}            		   		          		            	            	
		}
	    catch (Exception e) 
		{
	    	
		}
	    
	    try 
	    {
	        if (blueOutputStream != null)
	        {
	        	blueOutputStream.close();
	        	blueOutputStream = null;
	        }
		}
	    catch (Exception e) 
		{
	    	
		}
	    
	    try 
	    {
	    	if(blueSocket!=null)
	    	{
	    		blueSocket.close();
	    		blueSocket = null;
	    	}
	    	blueConnected = false;
		}
	    catch (Exception e) 
		{
	    	
		}
	    	    
	}
	
	/**
	 * If connecting fails, the query is not sent; with logging on, it is still written to the log.
	 * AData is written as given, with no line ending added.
	 */
	public void SendQuery(String AData)
	{
		//send the query
		if(blueOutputStream==null)
		{
			Connect();
		}		
				
		if(logViewActive)
			AddDataToFile(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime())+"\r\n"+" Query: "+AData+"\r\n\r\n");
		
		if((blueOutputStream!=null)&&(blueInputStream!=null))
		{
		    blueOutputStream.write(AData);
		    blueOutputStream.flush();			
		}
	}
	
	public String ReadResponce()
	{
		String aResult = "";
		String aLog = "";
		//read whatever is available into the buffer
		if(blueInputStream!=null)
		{
			try 
			{
				// read blocks until at least one char arrives and returns the count read, or -1 at
				// end of stream, in which case the loop adds nothing.
				int inputLenght = blueInputStream.read(tempbuffer);
				
				for(int i = 0; i < inputLenght; i++)
				{
					aResult = aResult + Character.toString(tempbuffer[i]);
				}
				
				if(logViewActive)
				{
					aLog = aResult+" (";
					
					// Append the hex code of every received char
					for(int i = 0; i < inputLenght; i++)
					{
						// Codes below 0x10 are padded to two hex digits: carriage return (13) logs
						// as "0x0d", while '>' (62) logs as "0x3e".
						if(tempbuffer[i]<0x10)					
							aLog = aLog+"0x0"+Integer.toHexString(tempbuffer[i])+", ";
						else
							aLog = aLog+"0x"+Integer.toHexString(tempbuffer[i])+", ";					
					}
					
					// Drops the last ", " and closes the bracket, so "OK" logs as "OK (0x4f,
					// 0x4b)".
					aLog = aLog.substring(0, aLog.length() -2)+")";
					
					AddDataToFile(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime())+"\r\n"+" Responce: "+aLog+"\r\n\r\n");
				}
			} 
			catch (IOException e) 
			{
				aResult = "";
			}
		}
		return aResult;
	}
	
	/**
	 * Reads into the caller's buffer and returns the count; the result is 0 when there is no input
	 * stream or on IOException, and -1 at end of stream.
	 */
	public int ReadResponceCHAR(char aData[])
	{
		int aResult = 0;
		//read responce into the given buffer
		if(blueInputStream!=null)
		{			
			try 
			{
				aResult = blueInputStream.read(aData);				
			} 
			catch (IOException e) 
			{
			}			
		}
		return aResult;
	}
	
	
	
	/**
	 * Returns 1 or 0, not a length; ready() being true means the next read will not block.
	 */
	public int ResponceLenght()
	{
		int aResult = 0;
		//returns 1 when data is ready to be read, otherwise 0
		try 
		{
			if((blueInputStream!=null)&&(blueInputStream.ready()))
			{
				aResult = 1;
			}
		}
		catch (IOException e)
		{
			
		}
		
		return aResult;
	}
	
	/**
	 * The log file is opened on the first write after any old copy is deleted, so each instance
	 * starts a fresh log and then appends to it.
	 */
	private void AddDataToFile(String data)
	{
		//use mHandler to call methods from diffrent thread without causing exception
		mHandler.post(new Runnable() 
		  {
	        	public void run() 
	        	{
	        		// add new test record to log file
	        		try
	        		{
	        			//Create file if needed, clear if created 
	        			if((filewrite==null)&&(bluetooth.this.mainFormContext!=null))
	        			{	        				
	        				bluetooth.this.mainFormContext.deleteFile("mylogfile_bluetooth.txt");
	        				filewrite  = bluetooth.this.mainFormContext.openFileOutput("mylogfile_bluetooth.txt", Context.MODE_PRIVATE );
	        			}
	        			if (filewrite != null)
	        			{
	        				filewrite.write( data.getBytes() );
	        			}
	        		}
	        		catch(FileNotFoundException e) 
	        		{
	        			e.printStackTrace();
	        		} 
	        		catch (IOException e) 
	        		{
	        			e.printStackTrace();
	        		}
	            }       		 
	        });
		
	}
}
