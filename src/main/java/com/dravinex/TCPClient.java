/*
 * Carries text queries and replies over a TCP socket to a device at a configurable address and
 * port. SendQuery connects lazily when no writer exists. ReadResponce and isResponce only read
 * once a connection has set up the reader. Disconnect clears both streams so the next SendQuery
 * reconnects, and the address and port setters call it for that reason. The socket and stream
 * fields are guarded by the instance lock, and connection toasts are posted through a Handler to
 * the thread that built the client.
 */
package com.dravinex;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

//This class implements TCP interface for communication 
public class TCPClient {

	private String serverIpAddress = "169.254.1.1";
	private int socketPort = 2000;
	private Socket socket;
	private PrintWriter dataOutputStream = null;

	private BufferedReader dataInputStream = null;
	/**
	 * Shared receive buffer of 1024 chars; a single read takes at most that many.
	 */
	public char[] tempbuffer = new char[1024];
	private Context mainFormContext = null;
	
		
	
	final Handler mHandler = new Handler();
	
	public  void SetIPAddress(String AIP) {
		synchronized(this) {
			serverIpAddress = AIP;
		}
		Disconnect();
	}
	//Set TCP port
	public  void SetPort(int Port) {
		synchronized(this) {
			socketPort  = Port;
		}
		Disconnect();
	}
	//Set context - used for displaying errors with toasts
	public void SetContext(Context context) {
		synchronized(this) {
			mainFormContext = context;
		}
	}
	//Connect to server
	private boolean Connect() {
		// The new socket is built in a local and only stored in the field, under the lock, once
		// the constructor has succeeded.
		Socket socket1;
		
		boolean aResult = false;	
		
			if (socket != null) {
				try {
					synchronized(this) {
						socket.close();
					}
				} catch (IOException e) {
				}
			}

			try {
				mHandler.post(new Runnable() {
				      @Override
				      public void run() {
				    	if (mainFormContext != null) {
				    	    Toast toast = Toast.makeText(mainFormContext, "Connecting to device throw TCP", Toast.LENGTH_LONG);
				    	    toast.show();
				    	}
				      }
				 });
				InetAddress serverAddr = InetAddress.getByName(serverIpAddress);
		        socket1 = new Socket(serverAddr, socketPort);
		        
		        socket1.setKeepAlive(true);

		        	synchronized(this) {
		        		socket = socket1;
		        		dataOutputStream = new PrintWriter(socket1.getOutputStream(), true);
		        		dataInputStream = new BufferedReader(new InputStreamReader(socket1.getInputStream()));
		        		for(int aloop=0;aloop<16000;aloop++) {
		    				
		    			}
						//Drop any greeting data sent by the device
						if (dataInputStream.ready()){
							dataInputStream.read(tempbuffer);
						}
		        		aResult = true;
		        	}
		        
			} catch (IOException e) {
				
			    mHandler.post(new Runnable() {
				      @Override
				      public void run() {
				    	if (mainFormContext != null) {
				    	    Toast toast = Toast.makeText(mainFormContext, "Can't connect to device throw TCP", Toast.LENGTH_LONG);
				    	    toast.show();
				    	}
				      }
				});
			}

		// False when the host lookup or the connect fails; the streams then keep their previous
		// values, so SendQuery writes nothing.
		return aResult;
	}
	//Disconnect from server
  public void Disconnect() {
	   try {
		   synchronized(this) {
			   if (socket != null) {
				   //Force a reconnect on the next query
				   dataOutputStream = null;
				   dataInputStream = null;
				   socket.close();
			   }
				}
		 } catch (IOException e) {
			   
	   }	   
  }
  //Send data to server
  public void SendQuery(String AData) {
	// Connect is called only while no writer exists, so queries after a successful connect reuse
	// the same socket.
	if (dataOutputStream == null) {
  		Connect();
  	}

  	synchronized(this) {
  		//Send data
  		if (dataOutputStream != null) {
  			dataOutputStream.write(AData);
			dataOutputStream.flush();
  		}
  	}
  }

  //Read responce from server
  public String ReadResponce() {
	  String aResult ="";
	  
	  synchronized(this) {
		  if (dataInputStream != null)
		  {
			int inputLenght = 0;
			try {
				if (dataInputStream.ready()){
					inputLenght = dataInputStream.read(tempbuffer);
				    // Drops the last two chars read; for example, a 7-char read returns only the
				    // first 5.
				    for (int i =0; i<inputLenght-2; i++) {
				    	aResult += Character.toString(tempbuffer[i]); 
				    }
				}      
				  // inputLenght stays 0 when no data is ready, so that case also closes the socket
				  // and clears both streams, which forces a reconnect on the next query.
				  if (inputLenght == 0) {
					  socket.close();
					  dataOutputStream = null;
					  dataInputStream = null;
				  }
				
			} catch (IOException e) {
			   
		  }
	   }
	  return aResult;
	}
	 
  }
  //Check if responce arrived
  public boolean isResponce() {
	  boolean aResult = false;
	  synchronized(this) {
		  if (dataInputStream != null)
		  {
			try {
				aResult = dataInputStream.ready();
			} catch (IOException e) {
			  
			}
		  }
	  }
	  return aResult;
	 }
  }
