/*
 * Hides a Bluetooth link and a TCP client behind one query and response API, picking the transport
 * on each call from activeMode (false means Bluetooth, true means TCP). Each query has the end
 * string appended before it is sent. Responses are read either straight away or by polling with a
 * timeout until a '>' prompt arrives. While log view is on, queries and responses are written to a
 * private log file through a Handler. SetContext must be called first, or no log file can be
 * opened.
 */
package com.dravinex;

import android.content.Context;
import android.os.Handler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;

public class ProtocolASCII {
	
	/**
	 * Shared chunk buffer for Bluetooth reads; the count that ReadResponceCHAR returns limits how
	 * much of it is used.
	 */
	public char tempbuffer[] = new  char[1024];
	
	private boolean activeMode = false;
	
	private String outString = "";
	
	/**
	 * Appended to every query; defaults to CR LF and can be replaced with SetEndCharacter.
	 */
	private String endCharacted = "\r\n";
	
	private TCPClient tcpclient = new TCPClient();
	
	private bluetooth Bluetooth = new bluetooth();
	
	private Context mainFormContext = null;
	
	private FileOutputStream filewrite = null;
	private boolean logViewActive = false;
	
	/**
	 * Bound to the thread that builds this object, so every log write runs on that thread's looper
	 * rather than on the caller's thread.
	 */
	final Handler mHandler = new Handler();
	
	public void SetBluetoothDeviceName(String AddressName) {
		
		if (Bluetooth != null) {
			Bluetooth.SetDeviceName(AddressName);
		}
	}
	
	public void SetLogViewState(boolean state) {
		logViewActive = state;
	}
	
	public void SetMode(boolean mode) {
		activeMode = mode;
	}
	
	public void SetTCPSettings(String IP, int Port) {
		if (tcpclient != null) {
			tcpclient.SetIPAddress(IP);
			tcpclient.SetPort(Port);
		}
	}
	
	public void SetContext(Context context) {
		if (tcpclient != null) {
			tcpclient.SetContext(context);
		}
		
		if (Bluetooth != null) {
			Bluetooth.SetContext(context);
		}
		
		mainFormContext = context;
	}
	
	public void SetEndCharacter(String character) {
		this.endCharacted = character;
	}
	
	/**
	 * Bluetooth logs the query before sending it, with the timestamp first; TCP logs it after
	 * sending, with the timestamp last.
	 */
	public void SendQuery(String data) {
		
		if (activeMode == false) {
			if (Bluetooth != null) {
				outString = data + endCharacted;
				
				/* Add data to file */
				if (logViewActive == true) {
					AddDataToFile(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Query: " + outString);
				}
				
				Bluetooth.SendQuery(outString);
			}
		} else {
			if (tcpclient != null) {
				outString = data + endCharacted;
				tcpclient.SendQuery(outString);
				
				/* Add data to file */
				if (logViewActive == true) {
					AddDataToFile("Query: " + outString + " (" + DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + ")\r\n");
				}
			}
		}
	}
	
	/**
	 * Bluetooth gives the pending length, but TCP gives only 1 or 0, so callers should test only
	 * for a value greater than zero.
	 */
	public int ResponceLenght() {
		int result = 0;
		
		if (activeMode == false) {
			if (Bluetooth != null) {
				result = Bluetooth.ResponceLenght();
			}
		} else {
			if (tcpclient != null) {
				if (tcpclient.isResponce() == true) {
					result = 1;
				}
			}
		}
		
		return result;
	}
	
	public String ReadResponceString() {
		String result = "";
		if (activeMode == false) {
			if (Bluetooth != null) {
				result = Bluetooth.ReadResponce();
				
				/* Add data to file */
				if (logViewActive == true) {
					AddDataToFile(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Response: " + result);
				}
			}
		} else {
			if (tcpclient != null) {
				result = tcpclient.ReadResponce();
				
				/* Add data to file */
				if (logViewActive == true) {
					AddDataToFile("Response: " + result + " (" + DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + ")\r\n");
				}
			}
		}
		
		return result;
	}
	
	/**
	 * delay_ms is never reset between chunks, so maxdelay_ms caps the whole read. Because the
	 * inner loop is do-while, each later chunk still gets at least one 50 ms poll. With
	 * maxdelay_ms 200 and no data, it sleeps at 50, 100, 150 and 200 ms, then gives up.
	 */
	public String ReadResponceString(long maxdelay_ms) {
		String result = "";
		long delay_ms = 0;
		
		boolean endFound = false;
		
		/* Read data from Bluetooth */
		if (activeMode == false) {
			if (Bluetooth != null) {
				
				do {
					
					try {
						/* Wait for data until the timeout is reached */
						boolean dataReceived = false;
						do {
							Thread.sleep(50);
							delay_ms += 50;
							
							if (Bluetooth.ResponceLenght() > 0) {
								
								long readed = Bluetooth.ReadResponceCHAR(tempbuffer);
								
								for (int x=0; x<readed; x++) {
									result += Character.toString(tempbuffer[x]);
									// A '>' at index 0 does not count as the end. Once one is
									// seen, the last two characters are dropped if the text is
									// longer than 3; for example, "ABC\r>" becomes "ABC".
									if (result.indexOf('>') > 0) {
										endFound = true;
										
										/* Cut off the last two characters */
										if (result.length() > 3) {
											result = result.substring(0, result.length() - 2);
										}
									}
								}
								
								dataReceived = true;
								break;
							}
						} while (maxdelay_ms > delay_ms);
						
						// If a chunk times out, any partial text is thrown away and an empty
						// string is returned.
						if (!dataReceived) {
							result = "";
							break;
						}
					} catch (InterruptedException e) {
						break;
					}
				} while (endFound == false);
				
				/* Add data to file */
				if (logViewActive == true) {
					AddDataToFile(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Response: " + result);
				}
			}
		} else {
			if (tcpclient != null) {
				result = tcpclient.ReadResponce();
				
				/* Add data to file */
				if (logViewActive == true) {
					AddDataToFile("Response: " + result + " (" + DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + ")\r\n");
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Text that cannot be parsed, including an empty response, gives 0, the same as a real zero.
	 */
	public int ReadResponceInt() {
		int result = 0;
		
		String dataStr = ReadResponceString();
		
		try {
			result = Integer.parseInt(dataStr);
		} catch (Exception e) {}

		return result;
	}
	
	public double ReadResponceDouble() {
		double result = 0;
		
		String dataStr = ReadResponceString();
		
		try {
			result = Double.parseDouble(dataStr);
		} catch (Exception e) {}

		return result;
	}
	
	/**
	 * Returns true only if data is waiting after the delay; an interrupt gives false.
	 */
	public boolean Sleep(long delay_ms) {
		boolean stat = false;
		
		if (activeMode == false) {
			if (Bluetooth != null) {
				try {
					Thread.sleep(delay_ms);
					if (Bluetooth.ResponceLenght() > 0) {
						stat = true;
					}
				} catch (InterruptedException e) {}
			}
		} else {
			if (tcpclient != null) {
				try {
					Thread.sleep(delay_ms);
					if (tcpclient.isResponce() == true) {
						stat = true;
					}
				} catch (InterruptedException e) {}
			}
		}
		
		return stat;
	}
	
	public void Disconnect() {
		if (activeMode == false) {
			if (Bluetooth != null) {
				
				/* Add data to file */
				if (logViewActive == true) {
					AddDataToFile(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) + " Disconnecting !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\r\n");
				}
				
				Bluetooth.Disconnect();
			}
		} else {
			if (tcpclient != null) {
				tcpclient.Disconnect();
			}
		}
	}

	/* Add data to file */
	private void AddDataToFile(final String data) {
		
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					
					// The first write deletes and reopens the file, so each instance starts a
					// fresh log; later writes append to the open stream.
					if (filewrite == null && mainFormContext != null) {
						mainFormContext.deleteFile("mylogfile.txt");
						filewrite = mainFormContext.openFileOutput("mylogfile.txt", Context.MODE_PRIVATE);
					}
					
					if (filewrite != null) {
						filewrite.write(data.getBytes());
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
