package com.dravinex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Random;

public class ELMProtocol {
	/**
	 * Transport that carries every live query and reply; the methods check it for null before
	 * talking to the adapter.
	 */
	private ProtocolASCII protocolASCII = new ProtocolASCII();
	/**
	 * Appended to the ATSP command in ConnectWithELM, so it selects the adapter protocol on the
	 * next connect.
	 */
	private String ELMProtocol = "0";
	private String ELMType = "1";
	/**
	 * Wait in milliseconds passed to each normal reply read.
	 */
	private int CarMaxRespTime = 350;
	/**
	 * Longer wait, used only for the first 0100 query in ConnectToCar, where the adapter may still
	 * be searching for a protocol.
	 */
	private int CarMaxSearchTime = 15000;
	/**
	 * Reported by isConnected; set by ConnectToCar and cleared by Disconnect.
	 */
	private boolean ConnectedWithCar = false;
	/**
	 * Set by any non-empty read in ReadAndCheckResponceString; together with
	 * ConnectedWithCarLastState it lets isConnected recover after a Disconnect.
	 */
	private boolean protocolConnected=false;
	/**
	 * Result of the last ConnectToCar; Disconnect leaves it untouched.
	 */
	private boolean ConnectedWithCarLastState =false;
	private Sensors sensorslist = null;
	private Context context = null;
	/**
	 * When true, the query methods skip the adapter and produce fixed, canned or random data.
	 */
	private boolean dummyDriver = false;
	/**
	 * Chooses which of the two ATST timeout commands ConnectWithELM sends.
	 */
	private boolean longATST = false;
	private Random randomGen = new Random();
	/**
	 * Simulated vehicle speed that dummy ReadSensorData raises on each 010D read.
	 */
	private int speedIndex=0;
	
	public void SetELMParameters(String protocol, String Type, int ResponceTime, boolean aLongATST )
	{
		// Fields are swapped under the lock; Disconnect runs after the lock is released, so the
		// next ConnectWithELM uses the new protocol, timeout and ATST choice.
		synchronized (this) {
			ELMProtocol = protocol;
			ELMType = Type;
			CarMaxRespTime = ResponceTime;
			longATST = aLongATST;
		}
		Disconnect();
	}
	
	public void SetSensorsList(Sensors asensors ) {
		synchronized (this) {
			sensorslist=asensors;
		}
	}	
	
	public void SetDummyDriver(boolean avalue )
	{
		boolean achanged=false;
		synchronized (this) {
			// Only a real change of mode forces a disconnect; setting the same value again keeps
			// the link open.
			if (dummyDriver != avalue) {
				dummyDriver = avalue;
				achanged=true;				
			}			
		}
		if (achanged)
			Disconnect();
	}
	
	public void SetBluetoothDeviceName(String name) {
		synchronized (this) {
			if (protocolASCII != null) {
				protocolASCII.SetBluetoothDeviceName(name);	
			}
		}
		// Any device name change, even to the same name, drops the current link.
		Disconnect();
	}
	
	public void SetLogViewState(boolean alogview) {
		// Unlike the other setters, this one takes no lock.
		if (protocolASCII != null) {
			protocolASCII.SetLogViewState(alogview);			
		}
	}
	
	public void SetMode(boolean aMode) {
		synchronized (this) {
			if (protocolASCII != null) {
				protocolASCII.SetMode(aMode);
			}
		}
	}
	
	public void SetEndCharacter(String aText) {
		synchronized (this) {
			if (protocolASCII != null) {
				protocolASCII.SetEndCharacter(aText);
			}
		}
	}

	public void SetTCPSettings(String IP, int Port) {
		synchronized (this) {
			if (protocolASCII != null) {
				protocolASCII.SetTCPSettings(IP,Port);
			}
		}
	}

	public void SetContext(Context acontext) {
		synchronized (this) {
			if (protocolASCII != null) {
				protocolASCII.SetContext(acontext);
				// The context is stored only when the transport exists; ConnectToCar needs it for
				// shared preferences and ReadFreezeFrame for string resources.
				context=acontext;
			}
		}
	}
	
	public boolean isConnected() {
		// Disconnect clears ConnectedWithCar and protocolConnected but not
		// ConnectedWithCarLastState, so after a good ConnectToCar any later non-empty read sets
		// protocolConnected and makes this return true again without a new ConnectToCar.
		if (!ConnectedWithCar && ConnectedWithCarLastState && protocolConnected)
			ConnectedWithCar=true;
		return ConnectedWithCar;		
	}
	
	public void Disconnect() {
		if (protocolASCII != null) {
			// ConnectedWithCarLastState is kept here on purpose, because isConnected relies on it
			// to restore the connected state.
			protocolASCII.Disconnect();
			protocolConnected=false;
			ConnectedWithCar=false;
		}		
	}

	private String ReadAndCheckResponceString(String aHeader)
	{
		// Blocks in the transport without an explicit wait; the overload below passes a wait time
		// instead.
		String aResult = protocolASCII.ReadResponceString();
		if (aResult.length()>0)
		{							
			if (aResult.contains("SEARCHING...")) {
				// Drops the first 14 characters, which is the length of "SEARCHING..." plus CR LF,
				// wherever the banner appeared.
				aResult = aResult.substring(14,aResult.length());						
			}   

			// Each later line that starts with CR LF and the same header is joined onto the first
			// line without its header, because ConvertToHex stops at the first non-hex character.
			// For example, with header 4100, "4100C0000001\r\n410080000000" becomes
			// "4100C000000180000000". A match at index 0 is kept, since it is the first line's own
			// header.
			int aPos = aResult.indexOf("\r\n"+aHeader);
			while (aPos > 0)
			{
				String ATemp = aResult.substring(aPos+2+aHeader.length(),aResult.length());					
				aResult = aResult.substring(0, aPos)+ATemp;
				aPos = aResult.indexOf("\r\n"+aHeader);								
			}		
			// Any non-empty reply counts as the protocol answering, which isConnected uses.
			protocolConnected=true;
		}
		return aResult;
	}
	
	private String ReadAndCheckResponceString(String aHeader, int aSleep)
	{
		// Same cleanup as the overload above, but the read waits up to aSleep milliseconds.
		String aResult = protocolASCII.ReadResponceString(aSleep);
		if (aResult.length()>0)
		{							
			if (aResult.contains("SEARCHING...")) {
				aResult = aResult.substring(14,aResult.length());						
			}   

			int aPos = aResult.indexOf("\r\n"+aHeader);
			while (aPos > 0)
			{
				String ATemp = aResult.substring(aPos+2+aHeader.length(),aResult.length());					
				aResult = aResult.substring(0, aPos)+ATemp;
				aPos = aResult.indexOf("\r\n"+aHeader);								
			}		
			protocolConnected=true;
		}
		return aResult;
	}
	
	public int ConnectWithELM() {
		int aResult = 0;
		
		if (!dummyDriver) {
			// Both connection flags are cleared first, so a failed adapter setup never leaves the
			// car reported as connected.
			ConnectedWithCar = false;
			ConnectedWithCarLastState =false;
			if (protocolASCII != null) {
				// ATZ resets the adapter, and the 1 s pause gives it time to restart before ATD
				// restores its defaults.
				protocolASCII.SendQuery("ATZ");
				protocolASCII.Sleep(1000);
				protocolASCII.SendQuery("ATD");
				if (protocolASCII.Sleep(100)) {
					// Discards whatever the reset and ATD printed so the ATI reply is read on its
					// own.
					protocolASCII.ReadResponceString();

					protocolASCII.SendQuery("ATI");
					if (protocolASCII.Sleep(100)) {
						String atest=protocolASCII.ReadResponceString();
						// Setup goes on only when the ATI identification contains "ELM"; otherwise
						// the method returns 0.
						if (atest.contains("ELM")) {
							// Sets echo off, linefeeds on, CAN auto-formatting on, spaces off and
							// long messages allowed, with 100 ms between commands; replies are not
							// read until after ATST. The ATS0 setting matters because the parsers
							// here expect hex digits with no spaces.
							protocolASCII.SendQuery("ATE0");
							protocolASCII.Sleep(100);
							protocolASCII.SendQuery("ATL1");
							protocolASCII.Sleep(100);
							protocolASCII.SendQuery("ATCAF1");
							protocolASCII.Sleep(100);
							protocolASCII.SendQuery("ATS0");
							protocolASCII.Sleep(100);
							protocolASCII.SendQuery("ATAL");
							protocolASCII.Sleep(100);
							if (longATST)
								protocolASCII.SendQuery("ATST62");
							else
								protocolASCII.SendQuery("ATST32");
							if (protocolASCII.Sleep(100)) {
								protocolASCII.ReadResponceString();
							}
							// The protocol choice is what decides success: the method returns 1
							// only when the ATSP reply contains OK.
							protocolASCII.SendQuery("ATSP"+ELMProtocol);
							if (protocolASCII.Sleep(100)) {
								atest=protocolASCII.ReadResponceString();
								if (atest.contains("OK")) {
									aResult = 1;
								}
							}
						}
					}
				}
			}
		} else {
			// The dummy driver always reports a good adapter but still clears the car flags, just
			// like the live path.
			ConnectedWithCar = false;
			ConnectedWithCarLastState =false;
			aResult = 1;
		}
		return aResult;
	}
	
	public int ConnectToCar(boolean[] aList) {
		int aResult = 0;
		// The caller's array needs at least two slots. They end up true only when the car reports
		// PID 01 and PID 02 as supported, or always in dummy mode.
		aList[0]=false;
		aList[1]=false;
		if (protocolASCII != null) {
			if (!dummyDriver) {				
				// PID 00 asks for the first supported-PID bitmap, and this read uses the long
				// search timeout.
				protocolASCII.SendQuery("0100");
				String AResponce = ReadAndCheckResponceString("4100",CarMaxSearchTime);
				if (AResponce.length()>0) {
					if (AResponce.contains("4100")) {
												
						// Holds 14 bitmap bytes: 0 to 3 from 0100, 4 to 7 from 0120, 8 to 11 from
						// 0140 and the first two bytes of 0160. Slots for ranges the car does not
						// offer stay 0.
						int[] sensorsInfoList = new int[14];
						int tempbuffer[] = new int[100];
						for (int i=0; i<10 ; i++)
							sensorsInfoList[i]=0;
						int aPos = AResponce.indexOf("4100");
						if (aPos>0) {
							// Cuts off anything before the first 4100, so tempbuffer[0] and [1]
							// are the 41 00 header bytes and [2] to [5] are the four bitmap bytes.
							AResponce = AResponce.substring(aPos);
						}
						aPos = AResponce.indexOf("\n4100");
						if (aPos>4) {
							AResponce.substring(0, aPos+1); 
						}
						// Replies longer than 200 characters fail ConvertToHex's size check and
						// leave tempbuffer at zero.
						ConvertToHex(AResponce,tempbuffer);
						sensorsInfoList[0]=tempbuffer[2];
						sensorsInfoList[1]=tempbuffer[3];
						sensorsInfoList[2]=tempbuffer[4];
						sensorsInfoList[3]=tempbuffer[5];
						
						// In the bitmap's first byte, bit 0x80 marks PID 01 and bit 0x40 marks PID
						// 02. For example, for "4100C0000001", 0xC0 sets both flags, and the low
						// bit of the last byte 0x01 makes the code ask for 0120.
						if ((tempbuffer[2] & 0x80)>0)
							aList[0]=true;	
						if ((tempbuffer[2] & 0x40)>0)
							aList[1]=true;						
						// Bit 0 of the last bitmap byte says the next range of 32 PIDs is
						// supported, so each deeper query is sent only if the one before allows
						// it.
						if ((tempbuffer[5] & 0x01)!=0) {
							protocolASCII.SendQuery("0120");
							AResponce = ReadAndCheckResponceString("4120",CarMaxRespTime);
							if (AResponce.length()>0) {
								if (AResponce.contains("4120")) {
									ConvertToHex(AResponce,tempbuffer);
									sensorsInfoList[4]=tempbuffer[2];
									sensorsInfoList[5]=tempbuffer[3];
									sensorsInfoList[6]=tempbuffer[4];
									sensorsInfoList[7]=tempbuffer[5];	
									if ((tempbuffer[5] & 0x01)!=0) {
										protocolASCII.SendQuery("0140");
										AResponce = ReadAndCheckResponceString("4140",CarMaxRespTime);
										if (AResponce.length()>0) {
											if (AResponce.contains("4140")) {
												ConvertToHex(AResponce,tempbuffer);
												sensorsInfoList[8]=tempbuffer[2];
												sensorsInfoList[9]=tempbuffer[3];
												sensorsInfoList[10]=tempbuffer[4];
												sensorsInfoList[11]=tempbuffer[5];
												if ((tempbuffer[5] & 0x01)!=0) {
													protocolASCII.SendQuery("0160");
													AResponce = ReadAndCheckResponceString("4160",CarMaxRespTime);
													if (AResponce.length()>0) {
														if (AResponce.contains("4160")) {
															ConvertToHex(AResponce,tempbuffer);
															sensorsInfoList[12]=tempbuffer[2];
															sensorsInfoList[13]=tempbuffer[3];
														}
													}
												}
											}
										}										
									}
								}
							}
						}
						
						// Sensors builds its list from the raw bitmap bytes before the preference
						// check runs.
						if (sensorslist != null) {
							sensorslist.PrepareSensorsList(context, sensorsInfoList);
						}
						SharedPreferences ustawienia;
						boolean aTheSameCar = true;
						// Needs the context set by SetContext.
						ustawienia = PreferenceManager.getDefaultSharedPreferences(context);
						int[] sensorsSaveList = new int[14];
						// Compares with the bitmap saved by the last connection; a missing key
						// reads as 0, and the loop stops at the first difference.
						for (int i=0;i<14;i++) {
							sensorsSaveList[i]=ustawienia.getInt("pref_lastConnectCar"+i, 0);
							if (sensorsSaveList[i]!=sensorsInfoList[i]) {
								aTheSameCar = false;
								break;
							}
						}						
						// A different car resets the saved sensor count and the sensor-type and
						// chart-type slots to fixed strings, then saves the new bitmap so the next
						// connect to the same car keeps the user's choices.
						if (!aTheSameCar) {
							if (ustawienia!=null) {
								SharedPreferences.Editor e = ustawienia.edit();
								e.putString("pref_sensorscount", "2");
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
								for (int i=0;i<14;i++) {
									e.putInt("pref_lastConnectCar"+i, sensorsInfoList[i]); 
								}
								// commit writes the preferences synchronously before the method
								// returns.
								e.commit();
							}					
						}	
						
						// Success is set only after the 0100 reply contained 4100.
						aResult = 1;
						ConnectedWithCar=true;
						ConnectedWithCarLastState=true;
					}
					else
					{
						ConnectedWithCar=false;
						ConnectedWithCarLastState=false;						
					}
				} else {
					ConnectedWithCar=false;
					ConnectedWithCarLastState=false;
				}
			} else	{
				// Dummy mode reports success before parsing and sets both aList flags whatever the
				// canned bitmap says.
				aResult = 1;
				ConnectedWithCar=true;
				ConnectedWithCarLastState=true;
				// The canned reply goes through the same banner and header stripping as a live
				// one, so the dummy path exercises the same parsing.
				String AResponce = "SEARCHING...\r\n4100BE3EB813\r\n410080000000";
				if (AResponce.length()>0) {							
					if (AResponce.contains("SEARCHING...")) {
						AResponce = AResponce.substring(14,AResponce.length());						
					}   
	
					int aPos = AResponce.indexOf("\r\n4100");
					if (aPos>0) {
						String ATemp = AResponce.substring(aPos+6,AResponce.length());
						AResponce = AResponce.substring(0, aPos)+ATemp;										
					}									
				}
				if (AResponce.contains("4100")) {
					int[] sensorsInfoList = new int[14];
					int tempbuffer[] = new int[100];
					for (int i=0; i<10 ; i++)
						sensorsInfoList[i]=0;
					int aPos = AResponce.indexOf("4100");
					if (aPos>0) {
						AResponce = AResponce.substring(aPos);
					}
					aPos = AResponce.indexOf("\n4100");
					if (aPos>4) {
						AResponce.substring(0, aPos+1); 
					}
					aList[0]=true;
					aList[1]=true;
					ConvertToHex(AResponce,tempbuffer);
					sensorsInfoList[0]=tempbuffer[2];
					sensorsInfoList[1]=tempbuffer[3];
					sensorsInfoList[2]=tempbuffer[4];
					sensorsInfoList[3]=tempbuffer[5];
					// Unlike the live path, this call is made without checking sensorslist for
					// null.
					sensorslist.PrepareSensorsList(context, sensorsInfoList);
					SharedPreferences ustawienia;
					boolean aTheSameCar = true;
					ustawienia = PreferenceManager.getDefaultSharedPreferences(context);
					int[] sensorsSaveList = new int[14];
					for (int i=0;i<14;i++) {
						sensorsSaveList[i]=ustawienia.getInt("pref_lastConnectCar"+i, 0);
						if (sensorsSaveList[i]!=sensorsInfoList[i]) {
							aTheSameCar = false;
							break;
						}
					}						
					if (!aTheSameCar) {
						if (ustawienia!=null) {
							SharedPreferences.Editor e = ustawienia.edit();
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
							e.commit();
							// Each bitmap byte is committed on its own after the type and chart
							// resets.
							for (int i=0;i<14;i++) {
								e.putInt("pref_lastConnectCar"+i, sensorsInfoList[i]);
								e.commit();
							}
						}
					}
				}
			}
		} else {
			ConnectedWithCar=false;
			ConnectedWithCarLastState=false;
		}
		return aResult;
	}
	
	/**
	 * data needs three slots: [0] is the warning lamp flag, [1] the stored code count and [2] the
	 * value from 0121. Returns true once a 4101 reply has been parsed.
	 */
	public boolean ReadErrorCodesStatus(int data[]) {
		boolean aResult=false;
		String AResponce;
		int ATemp;
		
		if (!dummyDriver) {		
			if (protocolASCII != null) {
				// Drains any leftover input first, so the next read only sees the reply to 0101.
				if (protocolASCII.ResponceLenght()>0) {
					protocolASCII.ReadResponceString();						
				}
				protocolASCII.SendQuery("0101");
				AResponce = ReadAndCheckResponceString("4101",CarMaxRespTime);
				if (AResponce.length()>0) 
				{
					if (AResponce.contains("4101") && (AResponce.length()>4)) 
					{
						int[] tempbuffer = new int[100];
						ConvertToHex(AResponce,tempbuffer);
						
						ATemp = tempbuffer[2];
						// The low seven bits of the first data byte give the number of stored
						// codes and bit 7 gives the lamp. For example, 0x83 gives data[0]=1 and
						// data[1]=3, and 0121 is then asked.
						data[1]=ATemp & 127;
						if ((ATemp & 128)>0) {
							data[0]=1;
							protocolASCII.SendQuery("0121");
							AResponce = ReadAndCheckResponceString("4121",CarMaxRespTime);
							if (AResponce.length()>0) {
								if (AResponce.contains("4121")) {
									if (AResponce.length()>4) {
										ConvertToHex(AResponce,tempbuffer);							
										// Two-byte big-endian value: a reply of 41210A00 gives
										// 10*256+0 = 2560. If this reply fails, data[2] keeps
										// whatever it held before.
										data[2]=tempbuffer[2]*256+tempbuffer[3];								
									}
								}
							}
						}
						else
						{
							// With the lamp off, 0121 is not asked and the distance is reported as
							// 0.
							data[0]=0;	
							data[2]=0;
						}
						aResult=true;
					}
					else
					{
						if (AResponce.length() == 0) {
							Disconnect();
						}
					}
				}
			}
		}
		else
		{
			// The canned reply is parsed the same way as a live one.
			AResponce = "410181076D00";	
			if (AResponce.contains("4101") && (AResponce.length()>4)) 
			{
				int[] tempbuffer = new int[100];
				ConvertToHex(AResponce,tempbuffer);
				
				ATemp = tempbuffer[2];
				data[1]=ATemp & 127;
				if ((ATemp & 128)>0) {
					data[0]=1;
					AResponce="41210EDD";
					if (AResponce.length()>0) {
						if (AResponce.contains("4121")) {
							if (AResponce.length()>4) {
								ConvertToHex(AResponce,tempbuffer);							
								data[2]=tempbuffer[2]*256+tempbuffer[3];								
							}
						}
					}
				}
				else
				{
					data[0]=0;	
					data[2]=0;
				}
				aResult=true;
			}		
		}
		return aResult;
	}

	/**
	 * Returns how many codes were written into data, at most data.length, and skips 0000 padding
	 * entries.
	 */
	public int ReadErrorCodes(String[] data) {
		int aResult=0;			
		
		if (dummyDriver)
		{
			String AResponce = "43042000000000";	
			int ACount = 0;
			if (AResponce.length()>0) 
			{
				// The first two characters of the canned reply act as the header that is removed
				// from one following line.
				String atest = AResponce.substring(0, 2);
				int aPos = AResponce.indexOf("\r\n"+atest);
				if (aPos>0) {
					String ATemp1 = AResponce.substring(aPos+2+atest.length(),AResponce.length());
					AResponce = AResponce.substring(0, aPos)+ATemp1;															
				}
									
			}
			AResponce = CheckAndCorrectCANFrame(AResponce);
			byte[] tempbuffer = AResponce.getBytes();
			// Walks four ASCII characters at a time from index 2, just after the two-character
			// header; a trailing group shorter than four characters is ignored.
			for (int i=2;i<tempbuffer.length-3;i+=4)
			{
				if (ACount<data.length) {
					String ACode = DecodeErrorCode(tempbuffer[i], tempbuffer[i+1], tempbuffer[i+2], tempbuffer[i+3]);
					if (!ACode.contains("P0000")) {
						data[ACount] = ACode;
						ACount++;
					}
				}
				else
					break;						
			}
			aResult=ACount;	
		} else {
			if (protocolASCII != null) {
				if (protocolASCII.ResponceLenght()>0) {
					protocolASCII.ReadResponceString();						
				}

				// Mode 03 lists stored trouble codes; the fixed 1 s wait gives multi-frame replies
				// time to arrive.
				protocolASCII.SendQuery("03");
				if (protocolASCII.Sleep(1000)) {
					String AResponce = ReadAndCheckResponceString("43");	
					// When the reply contains this text, the method waits 2 s and sends 03 once
					// more.
					if (AResponce.contains("SEACH")) {
						protocolASCII.Sleep(2000);
						protocolASCII.SendQuery("03");
						AResponce = ReadAndCheckResponceString("03",CarMaxRespTime);
					}

					// Joins multi-frame CAN replies before the remaining CR LF pairs at positions
					// after 0 are removed.
					AResponce = CheckAndCorrectCANFrame(AResponce);

					int aPos = AResponce.indexOf("\r\n");
					while (aPos>0) {
						String ATemp = AResponce.substring(aPos+2,AResponce.length());						
						AResponce = AResponce.substring(0, aPos)+ATemp;						
						aPos = AResponce.indexOf("\r\n");
					}
					byte[] tempbuffer = AResponce.getBytes();
					if (AResponce.length()>=6) {
						// The raw reply text must start with the characters '4' and '3', so other
						// replies yield 0 codes.
						if ((tempbuffer[0]==0x34)  && (tempbuffer[1]==0x33)) {
							int ACount = 0;
							for (int i=2;i<tempbuffer.length-3;i+=4)
							{
								if (ACount<data.length) {
									// For example, the text 430133000000 gives the groups 0133 and
									// 0000; the first becomes P0133 and the padding is skipped, so
									// 1 is returned.
									String ACode = DecodeErrorCode(tempbuffer[i], tempbuffer[i+1], tempbuffer[i+2], tempbuffer[i+3]);
									if (!ACode.contains("P0000")) {
										data[ACount] = ACode;
										ACount++;
									}
								}
								else
									break;						
							}
							aResult=ACount;
						}
					}
				}
			}
		}
		return aResult;
	}	
	
	
	
	/**
	 * Same flow as ReadErrorCodes but for mode 07 pending codes, whose replies start with 47.
	 */
	public int ReadProablyErrorCodes(String[] data) {
		int aResult=0;
		
		if (dummyDriver)
		{
			String AResponce = "470133013042430100";
			byte[] tempbuffer = AResponce.getBytes();
			int ACount = 0;
			// The dummy loop writes every decoded group without filtering P0000 or checking the
			// array size.
			for (int i=2;i<tempbuffer.length-3;i+=4)
			{
				data[ACount] = DecodeErrorCode(tempbuffer[i], tempbuffer[i+1], tempbuffer[i+2], tempbuffer[i+3]);
				ACount++;
			}
			aResult=ACount;	
		} else {		
			if (protocolASCII != null) {
				if (protocolASCII.ResponceLenght()>0) {
					protocolASCII.ReadResponceString();						
				}

				// Drains earlier input, then allows a fixed 1 s for the first reply.
				protocolASCII.SendQuery("07");
				if (protocolASCII.Sleep(1000)) {
					String AResponce = ReadAndCheckResponceString("47");
					if (AResponce.contains("SEACH")) {
						protocolASCII.Sleep(2000);
						protocolASCII.SendQuery("07");
						// On the retry, a read that Sleep does not report as ready leaves the
						// reply empty, so the method returns 0.
						if (protocolASCII.Sleep(CarMaxRespTime)) {
							AResponce = ReadAndCheckResponceString("47");
						} else {
							AResponce = "";
						}
					}

					AResponce = CheckAndCorrectCANFrame(AResponce);

					int aPos = AResponce.indexOf("\r\n");
					while (aPos>0) {
						String ATemp = AResponce.substring(aPos+2,AResponce.length());						
						AResponce = AResponce.substring(0, aPos)+ATemp;						
						aPos = AResponce.indexOf("\r\n");
					}
					byte[] tempbuffer = AResponce.getBytes();
					if (AResponce.length()>=6) {
						// The check uses the characters '4' and '7', the mode 07 reply header.
						if ((tempbuffer[0]==0x34)  && (tempbuffer[1]==0x37)) {
							int ACount = 0;
							for (int i=2;i<tempbuffer.length-3;i+=4)
							{
								if (ACount<data.length) {
									String ACode = DecodeErrorCode(tempbuffer[i], tempbuffer[i+1], tempbuffer[i+2], tempbuffer[i+3]);
									if (!ACode.contains("P0000")) {
										data[ACount] = ACode;
										ACount++;
									}
								}
								else
									break;						
							}
							aResult=ACount;
						}
					}
				}
			}
		}
		return aResult;
	}

	/**
	 * Mode 04 clears stored codes. Success only requires 44 anywhere in the reply, and dummy mode
	 * always reports success.
	 */
	public boolean ClearErrorCodes() {
		boolean aResult=false;

		if (!dummyDriver) {		
			if (protocolASCII != null) {
				protocolASCII.SendQuery("04");
				if (protocolASCII.Sleep(CarMaxRespTime)) {
					String AResponce = protocolASCII.ReadResponceString();
					if (AResponce.contains("44")) {
						aResult=true;
					}
				} else {
					// No reply within CarMaxRespTime drops the link.
					Disconnect();
				}
			}
		} else {
			aResult=true;
		}
		return aResult;
	}

	/**
	 * Returns a formatted value, "Error" when the PID is not handled or the reply is too short, or
	 * "No Data" for 0151. DataToChart asks for one plain number instead of a combined display
	 * text.
	 */
	public String ReadSensorData(String query, boolean DataToChart) {
		String aResult = "Error";
		
		if (!dummyDriver) {			
			if (query.length()>0)
			{
				if (protocolASCII != null) {
					protocolASCII.SendQuery(query);

					// The expected header is 4 followed by the query without its first and last
					// two characters; for example, 010C followed by two more characters gives
					// 410C. A query shorter than three characters makes substring throw.
					String query1 = "4"+query.substring(1,query.length()-2);

					String AResponce = ReadAndCheckResponceString(query1,CarMaxRespTime);
					if (AResponce.length()>0) {							
						if (AResponce.contains(query1))
						{
							// The extra ten slots pass ConvertToHex's size check and keep the
							// fixed indexes up to 6 in range even for short replies.
							int tempbuffer[] = new int[AResponce.length()/2+10];
							ConvertToHex(AResponce,tempbuffer);
							// The first branch whose code appears anywhere in the query wins. In
							// the buffer, [2] is A and [3] is B. Length limits count hex
							// characters: 6 means header plus A, 8 adds B.
							if (query.contains("0104") || query.contains("012C") || query.contains("012E") ||
									query.contains("012F") || query.contains("0145") || query.contains("0147") ||
									query.contains("0148") || query.contains("0149") || query.contains("014A") ||
									query.contains("014B") || query.contains("014C") || query.contains("0152") ||
									query.contains("015A") || query.contains("015B") )
							{
								if (AResponce.length()>=6)
									aResult = Integer.toString(tempbuffer[2]*100/255);
							}
							else if (query.contains("0105") || query.contains("010F") || query.contains("0146") || query.contains("015C"))
							{
								if (AResponce.length()>=6)
									aResult = Integer.toString(tempbuffer[2]-40);
							}
							else if (query.contains("0106") || query.contains("0107") || query.contains("0108") || query.contains("0109"))
							{
								if (AResponce.length()>=6)
								{
									// Rounds toward zero to two decimals, then prints three: A=144
									// gives 16*0.7812 = 12.4992, then 1249, then 12.49, printed as
									// "12.490".
									double aData = (((double)tempbuffer[2]-128)*0.7812)*100;
									int ainttemp = (int)aData;
									aData = ainttemp/100.0;
									// String.format uses the default locale, so the decimal
									// separator can be a comma.
									aResult = String.format("%.3f", aData);
								}
							}
							else if (query.contains("010A"))
							{
								if (AResponce.length()>=6)
									aResult = Integer.toString(3*tempbuffer[2]);
							}
							else if (query.contains("010B") || query.contains("010D") || query.contains("0130") || query.contains("0133"))
							{			
								if (AResponce.length()>=6)
									aResult = Integer.toString(tempbuffer[2]);
							}
							else if (query.contains("010C"))
							{
								if (AResponce.length()>=8)
								{									
									int pomiar=tempbuffer[2];									
									pomiar = pomiar<<8;
									pomiar = pomiar | tempbuffer[3];									
									// RPM as (A*256+B)/4: A=0x1A, B=0xF8 gives 6904/4 = 1726.
									aResult = Integer.toString(pomiar/4);
								}
							}
							else if (query.contains("010E"))
							{
								if (AResponce.length()>=6)
								{									
									// A=0x88 (136) gives 68-64 = 4.000.
									double aData = ((double)tempbuffer[2]*0.5)-64;
									aResult = String.format("%.3f", aData);
								}
							}
							else if (query.contains("0110"))
							{
								if (AResponce.length()>=8)
								{									
									int pomiar=tempbuffer[2];									
									pomiar = pomiar<<8;
									pomiar = pomiar | tempbuffer[3];									
									double aData = 0.01*(double)pomiar;
									// A=0x01, B=0xF4 gives 500*0.01 = 5.00.
									aResult = String.format("%.2f", aData);
								}
							}
							else if (query.contains("0111"))
							{
								if (AResponce.length()>=6) {
									// Kept to two decimals by integer truncation: A=255 gives
									// 100.011, then 10001, then 100.01.
									double aData = (0.3922*(double)tempbuffer[2])*100;
									int ainttemp = (int)aData;
									aData = (double)ainttemp/100;
									aResult = String.format("%.2f", aData);
								}
							}
							else if (query.contains("0112"))
							{
								if (AResponce.length()>=6)
									aResult = Integer.toHexString(tempbuffer[2]);
							}
							else if (query.contains("0113") || query.contains("015F"))
							{
								if (AResponce.length()>=8)
								{									
									if (!DataToChart)
									{
										// Binary strings carry no leading zeros: A=0x03 gives
										// "11".
										String BinaryTemp =Integer.toBinaryString(tempbuffer[2]);
										BinaryTemp+= ","+Integer.toBinaryString(tempbuffer[3]);
										aResult = BinaryTemp;									
									}
									else
									{
										aResult = Integer.toBinaryString(tempbuffer[2]);									
									}
								}							
							}
							else if (query.contains("0114") || query.contains("0115") || query.contains("0116") || query.contains("0117") ||
									query.contains("0118") || query.contains("0119") || query.contains("011A") || query.contains("011B") )
							{
								if (AResponce.length()>=8)
								{									
									// A/200 is the voltage and (B-128)*100/128 the trim: A=144,
									// B=128 gives "0.72V, 0.000%". Chart mode returns only the
									// voltage.
									double Volts = ((double)tempbuffer[2])/200;
									double STFT = ((double)tempbuffer[3]-128) * 100/128;	
									if (!DataToChart)
										aResult = String.format("%.2f", Volts)+"V, "+String.format("%.3f", STFT)+"%";
									else
										aResult = Double.toString(Volts);					
								}												
							}
							else if (query.contains("011F") || query.contains("0131") || query.contains("014D") ||
									query.contains("014E") || query.contains("0121") )
							{
								if (AResponce.length()>=8)
									aResult = Integer.toString(tempbuffer[2]*256+tempbuffer[3]);
							}
							else if (query.contains("0122") )
							{
								if (AResponce.length()>=8)
								{									
									double aData = ((double)(tempbuffer[2]*256+tempbuffer[3]))*0.079;
									aResult = String.format("%.3f", aData);									
								}
							}
							else if (query.contains("0123") || query.contains("0159") )
							{
								if (AResponce.length()>=8)
									aResult = Integer.toString((tempbuffer[2]*256+tempbuffer[3])*10);
							}
							else if (query.contains("0124") || query.contains("0125") || query.contains("0126") || query.contains("0127") ||
									query.contains("0128") || query.contains("0129") || query.contains("012A") || query.contains("012B") )
							{
								if (AResponce.length()>=8)
								{									
									// A and B give a ratio over 32768 and C and D a voltage over
									// 8192; chart mode keeps only the voltage.
									double STFT = ((double)tempbuffer[2]*256+tempbuffer[3])/32768;
									double Volts = ((double)tempbuffer[4]*256+tempbuffer[5])/8192;
									if (!DataToChart)
										aResult = String.format("%.3f", STFT)+", "+String.format("%.2f", Volts)+"V";
									else
										aResult = String.format("%.2f", Volts);
								}
							}														
							else if (query.contains("012D"))
							{
								if (AResponce.length()>=6)
								{									
									double aData = ((double)tempbuffer[2])*0.78125-100;
									aResult = String.format("%.3f", aData);
								}
							}
							else if (query.contains("0132"))
							{
								if (AResponce.length()>=8)
								{									
									// The cast to short makes the value signed: A=0xFF, B=0xF8
									// gives 65528, then -8, then -2.000.
									double aData = ((double)(short)(tempbuffer[2]*256+tempbuffer[3]))/4;
									aResult = String.format("%.3f", aData);
								}
							}
							else if (query.contains("0134") || query.contains("0135") || query.contains("0136") || query.contains("0137") ||
									query.contains("0138") || query.contains("0139") || query.contains("013A") || query.contains("013B") )
							{
								if (AResponce.length()>=8)
								{									
									double STFT = ((double)tempbuffer[2]*256+tempbuffer[3])/32768;
									// C*256+D divided by 256, minus 128: C=0x80, D=0x00 gives
									// 0.000.
									double Result = ((double)(tempbuffer[4]*256+tempbuffer[5])/256)-128;
									if (!DataToChart)
										aResult = String.format("%.3f", STFT)+", "+String.format("%.3f", Result)+"mA";
									else
										aResult = String.format("%.3f", Result);
								}
							}
							else if (query.contains("013C") || query.contains("013D") || query.contains("013E") || query.contains("013F") )
							{
								if (AResponce.length()>=8)
								{
									// A=0x0F, B=0xA0 gives 4000/10-40 = 360.00 after truncation to
									// two decimals.
									double aData = (((double)tempbuffer[2]*256+(double)tempbuffer[3])/10)-40;
									int ainttemp = (int)(aData*100);
									aData = (double)ainttemp/100;
									aResult = String.format("%.2f", aData);
								}
							}
							else if (query.contains("0142"))
							{
								if (AResponce.length()>=8)
								{									
									double aData = ((double)tempbuffer[2]*256+(double)tempbuffer[3])/1000;
									aResult = String.format("%.3f", aData);
								}
							}
							else if (query.contains("0143"))
							{
								if (AResponce.length()>=8)
									aResult = Integer.toString((tempbuffer[2]*256+tempbuffer[3])*100/255);
							}
							else if (query.contains("0144"))
							{
								if (AResponce.length()>=8)
								{									
									double aData = (double)(tempbuffer[2]*256+tempbuffer[3])/32768;
									aResult = String.format("%.2f", aData);
								}
							}
							else if (query.contains("014F"))
							{
								// Needs 12 hex characters, so bytes A to D are present; the
								// display text shows all four raw bytes.
								if (AResponce.length()>=12)
								{
									if (!DataToChart)
									{
										aResult = Integer.toString(tempbuffer[2])+", "+
													Integer.toString(tempbuffer[3])+"V, "+
													Integer.toString(tempbuffer[4])+"mA"+
													Integer.toString(tempbuffer[5])+"kPa";
									}
									else								
										aResult = Integer.toString(tempbuffer[2]);									
								}
							}						
							else if (query.contains("0150"))
							{
								if (AResponce.length()>=6)
									aResult = Integer.toString((tempbuffer[2])*10);
							}
							else if (query.contains("0151"))
							{
								// Returned whatever the reply holds.
								aResult = "No Data";
							}	
							else if (query.contains("0153"))
							{
								if (AResponce.length()>=8)
									aResult = Integer.toString((tempbuffer[2]*256+tempbuffer[3])/200);
							}
							else if (query.contains("0154"))
							{
								if (AResponce.length()>=8)
									aResult = Integer.toString((tempbuffer[2])*256+tempbuffer[3]-32767);
							}	
							else if (query.contains("0155") || query.contains("0156") || query.contains("0157") || query.contains("0158") )
							{
								if (AResponce.length()>=8)
								{
									if (!DataToChart)
									{
										// Each byte becomes a signed percent around 128: A=0x60
										// (96) gives -25.
										double aData1 = ((double)(tempbuffer[2]-128)*100)/128;
										double aData2 = ((double)(tempbuffer[3]-128)*100)/128;									
										aResult = Integer.toString((int)aData1)+"%, "+
													Integer.toString((int)aData2)+"%";
									}
									else								
										aResult = Integer.toString((tempbuffer[2]-128)*100/128);	
								}
							}						
							else if (query.contains("015D"))
							{
								if (AResponce.length()>=8)
								{									
									// (A*256+B-26880)/128: a raw value of 26880 gives 0.000.
									double aData = (((double)tempbuffer[2]*256+(double)tempbuffer[3])-26880)/128;
									aResult = String.format("%.3f", aData);
								}
							}				
							else if (query.contains("015E"))
							{
								if (AResponce.length()>=8)
								{									
									double aData = (double)(tempbuffer[2]*256+tempbuffer[3])*0.05;
									aResult = String.format("%.2f", aData);
								}
							}
							else if (query.contains("0161") || query.contains("0162") )
							{
								if (AResponce.length()>=6)
									aResult = Integer.toString(tempbuffer[2]-125);
							}			
							else if (query.contains("0163"))
							{
								if (AResponce.length()>=8)
									aResult = Integer.toString(tempbuffer[2]*256+tempbuffer[3]);
							}					
							else if (query.contains("0164"))
							{
								// Needs 14 hex characters for the five bytes A to E; chart mode
								// returns only A.
								if (AResponce.length()>=14)
								{									
									if (!DataToChart)
									{
										aResult = Integer.toString(tempbuffer[2])+", "+
													Integer.toString(tempbuffer[3])+", "+
													Integer.toString(tempbuffer[4])+", "+
													Integer.toString(tempbuffer[5])+", "+
													Integer.toString(tempbuffer[6]);
									}
									else								
										aResult = Integer.toString(tempbuffer[2]);									
								}
							}
						}
					} else {
						// An empty reply drops the link; a non-matching reply just yields "Error".
						Disconnect();
					}
				}
			}
		} else {
			// Dummy mode waits CarMaxRespTime, then returns a random 0-99 for every PID except
			// 010D, whose speed steps 10 a read up to 160, then back to 0.
			String AResponce = "";
			protocolASCII.Sleep(CarMaxRespTime);
			if (query.contains("0103"))
				AResponce = "41030400";
			else
			if (query.contains("0104"))
				AResponce = "41044D";
			else
			if (query.contains("010D"))
				AResponce = "4104FF";
			else
			if (query.contains("010C"))				
				AResponce = "410C00FF";
			// The canned replies are converted, but the result comes only from speedIndex or the
			// random generator.
			int tempbuffer[] = new int[AResponce.length()/2+10];
			ConvertToHex(AResponce,tempbuffer);
			if (query.contains("010D")) {
				if (speedIndex<151)
					speedIndex+=10;
				else
					speedIndex=0;
				aResult = Integer.toString(speedIndex);
			}
			else {
				aResult = Integer.toString(randomGen.nextInt(100));
			}
		}
		return aResult;
	}
	
	/**
	 * data needs five slots: [0] to [2] are bytes B to D of the 0101 reply and [3] and [4] are
	 * bytes A and B of 0103. Only the length above 2 is checked before writing.
	 */
	public boolean ReadMonitors(int data[]) {
		boolean aResult=false;
		String AResponce;

		if (!dummyDriver) {		
			if (protocolASCII != null && data.length>2) {
				if (protocolASCII.ResponceLenght()>0) {
					protocolASCII.ReadResponceString();						
				}
				protocolASCII.SendQuery("0101");
				AResponce = ReadAndCheckResponceString("4101",CarMaxRespTime);
				if (AResponce.length()>0) 
				{
					if (AResponce.contains("4101") && (AResponce.length()>=10)) 
					{
						// Bytes B, C and D are copied, leaving out A, which holds the lamp and
						// code count that ReadErrorCodesStatus decodes.
						int[] tempbuffer = new int[AResponce.length()/2+1];
						ConvertToHex(AResponce,tempbuffer);
						
						
						data[0]=tempbuffer[3];
						data[1]=tempbuffer[4];
						data[2]=tempbuffer[5];
						
						// If this reply is empty, the result stays false even though data[0] to
						// [2] were already filled.
						protocolASCII.SendQuery("0103");
						AResponce = ReadAndCheckResponceString("4103",CarMaxRespTime);
						if (AResponce.length()>0) 
						{
							if (AResponce.contains("4103") && (AResponce.length()>=8)) 
							{
								int[] tempbuffer1 = new int[AResponce.length()/2+1];
								ConvertToHex(AResponce, tempbuffer1);	
								
								data[3]=tempbuffer1[2];
								data[4]=tempbuffer1[3];							

								aResult=true;
							}
							else
							{
								// A non-empty 0103 reply without the header still counts as
								// success, with both bytes set to 0.
								data[3]=0;	
								data[4]=0;
								aResult=true;
							}
						}
					}
				}
				else
				{
					// Only an empty 0101 reply drops the link.
					Disconnect();
				}
			}
		}
		else
		{
			// data[3] and data[4] get fixed values instead of a 0103 query.
			AResponce = "410100076100";
			if (AResponce.contains("4101") && (AResponce.length()>4) && (data.length>2)) 
			{
				int[] tempbuffer = new int[AResponce.length()/2+1];
				ConvertToHex(AResponce,tempbuffer);
				
				data[0]=tempbuffer[3];
				data[1]=tempbuffer[4];
				data[2]=tempbuffer[5];
				
				data[3]=1;	
				data[4]=2;
				
				aResult=true;
			}		
		}
		return aResult;
	}

	/**
	 * SerialNumbers needs three slots, for the 0902, 0904 and 0906 results. Each query is
	 * independent, so true means at least one string was read.
	 */
	public boolean ReadSerialNumbers(String[] SerialNumbers) {
		boolean aResult=false;
		String AResponce;
		
		if (!dummyDriver) {
			if (protocolASCII != null) {
				if (protocolASCII.ResponceLenght()>0) {
					protocolASCII.ReadResponceString();	
				}
				protocolASCII.SendQuery("0902");
				// Header stripping joins the repeated 4902 lines before the CAN frame join.
				AResponce = ReadAndCheckResponceString("4902",CarMaxRespTime);
				if (AResponce.length()>0) {
					if (AResponce.contains("4902") && (AResponce.length() > 16)) {
						AResponce = CheckAndCorrectCANFrame(AResponce);
						int tempbuffer[] = new int[AResponce.length()/2+1];
						ConvertToHex(AResponce,tempbuffer);
						SerialNumbers[0]="";
						// Starts after the two header bytes and keeps only printable characters 32
						// to 125, so count bytes, padding and the unused last slot, which stays 0,
						// are dropped.
						for (int i=2;i<tempbuffer.length;i++)
						{
							if (((char)tempbuffer[i]>=32) && ((char)tempbuffer[i]<126))
								SerialNumbers[0]+=(char)tempbuffer[i];
						}					
						aResult = true;
					}
				} else {
					// An empty reply drops the link, but the next query is still sent.
					Disconnect();
				}
				protocolASCII.SendQuery("0904");
				AResponce = ReadAndCheckResponceString("4904",CarMaxRespTime);
				if (AResponce.length()>0) {
					if (AResponce.contains("4904") && (AResponce.length() > 16)) {
						AResponce = CheckAndCorrectCANFrame(AResponce);
						int tempbuffer[] = new int[AResponce.length()/2+1];
						ConvertToHex(AResponce,tempbuffer);										
						SerialNumbers[1]="";
						for (int i=2;i<tempbuffer.length;i++)
						{
							if (((char)tempbuffer[i]>=32) && ((char)tempbuffer[i]<126))
								SerialNumbers[1]+=(char)tempbuffer[i];
						}
						aResult = true;
					}
				} else {
					Disconnect();
				}
				protocolASCII.SendQuery("0906");
				AResponce = ReadAndCheckResponceString("4906",CarMaxRespTime);
				if (AResponce.length()>0) {
					if (AResponce.contains("4906") && (AResponce.length() > 16)) {
						AResponce = CheckAndCorrectCANFrame(AResponce);
						int tempbuffer[] = new int[AResponce.length()/2+1];
						ConvertToHex(AResponce,tempbuffer);
						
						SerialNumbers[2]="";
						for (int i=2;i<tempbuffer.length;i++)
						{
							if (((char)tempbuffer[i]>=32) && ((char)tempbuffer[i]<126))
							SerialNumbers[2]+=(char)tempbuffer[i];
						}
						aResult = true;
					}
				} else {
					Disconnect();
				}
			}
		} else {
			// The canned multi-frame reply goes through the same header stripping, CAN join and
			// character filter as a live one.
			AResponce = "014\r\n0:4902014A4D42\r\n1:584A4357385737\r\n2:55303132363833";
			if (AResponce.contains("4902") && (AResponce.length() > 16)) {
				String aHeader = "4902"; 
				int aPos = AResponce.indexOf("\r\n"+aHeader);
				while (aPos>0) {
					String ATemp = AResponce.substring(aPos+2+aHeader.length(),AResponce.length());						
					AResponce = AResponce.substring(0, aPos)+ATemp;						
					aPos = AResponce.indexOf("\r\n"+aHeader);
				}							
				AResponce = CheckAndCorrectCANFrame(AResponce);
				int tempbuffer[] = new int[AResponce.length()/2+5];
				ConvertToHex(AResponce,tempbuffer);
				SerialNumbers[0]="";
				for (int i=2;i<tempbuffer.length;i++)
				{
					if (((char)tempbuffer[i]>=32) && ((char)tempbuffer[i]<126))
						SerialNumbers[0]+=(char)tempbuffer[i];
				}
				aResult = true;
			}
			
			// This canned reply uses CR alone as the line break, which CheckAndCorrectCANFrame
			// also removes.
			AResponce = "013\r0:490401544644\r1:32433230554230\r2:00000000000000";
			if (AResponce.contains("4904") && (AResponce.length() > 16)) {
				AResponce = CheckAndCorrectCANFrame(AResponce);
				int tempbuffer[] = new int[AResponce.length()/2+5];
				ConvertToHex(AResponce,tempbuffer);
				SerialNumbers[1]="";
				for (int i=2;i<tempbuffer.length;i++)
				{
					if (((char)tempbuffer[i]>=32) && ((char)tempbuffer[i]<126))
						SerialNumbers[1]+=(char)tempbuffer[i];
				}
				aResult = true;
			}
			
			// This canned reply is 14 characters, so it fails the length check and
			// SerialNumbers[2] is left as it was.
			AResponce = "4906010000BE5A";
			if (AResponce.contains("4906") && (AResponce.length() > 16)) {
				AResponce = CheckAndCorrectCANFrame(AResponce);
				int tempbuffer[] = new int[AResponce.length()/2+5];
				ConvertToHex(AResponce,tempbuffer);
				SerialNumbers[2]="";
				for (int i=2;i<tempbuffer.length;i++)
				{
					if (((char)tempbuffer[i]>=32) && ((char)tempbuffer[i]<126))
						SerialNumbers[1]+=(char)tempbuffer[i];
				}
				aResult = true;
			}
		}
		return aResult;
	}
	
	/**
	 * Sends any raw text to the adapter while holding the instance lock, so a setter cannot change
	 * the transport in the middle of a query.
	 */
	public String TerminalQuery(String query)
	{
		String aResult="";
		synchronized (this) {
			if (!dummyDriver) {		
				if (protocolASCII != null) {
					// Leftover input is read and dropped so the returned text belongs to this
					// query.
					if (protocolASCII.ResponceLenght()>0) {
						protocolASCII.ReadResponceString();
					}
					protocolASCII.SendQuery(query);
					if (protocolASCII.Sleep(CarMaxRespTime)) {
						String AResponce = protocolASCII.ReadResponceString();
						// Cuts the reply at the blank line before the adapter's > prompt when that
						// is found after position 0; otherwise the raw text is returned.
						int aPos = AResponce.indexOf("\r\n\r\n>");
						if (aPos>0) {
							aResult = AResponce.substring(0, aPos);
						}
						else
							aResult = AResponce;
					} else {
						aResult="No responce";
					}
				} else {
					aResult="internal error";
				}
			} else	{
				aResult="dummy driver active";	
			}
		}
		return aResult;
	}
	
	/**
	 * dataS needs 13 slots, cleared first; [0] is the code that stored the frame, [1] and [2] the
	 * fuel system states, and [3] to [12] frame values. Mode 02 replies carry a frame-number byte,
	 * so data starts at buffer index 3 instead of 2.
	 */
	public boolean ReadFreezeFrame(String[] dataS) {
		boolean aResult=false;
		String AResponce;
		
		for (int i=0;i<13;i++)
			dataS[i]="";
		
		if (!dummyDriver) {
			if (protocolASCII != null && dataS.length>12) {
				if (protocolASCII.ResponceLenght()>0) {
					protocolASCII.ReadResponceString();						
				}
				// Asks for PID 02 of frame 0, the trouble code that stored the freeze frame.
				protocolASCII.SendQuery("020200");
				AResponce = ReadAndCheckResponceString("4202",CarMaxRespTime);
				if (AResponce.length()>0) 
				{
					if (AResponce.contains("4202") && (AResponce.length()>9))	
					{
						AResponce = CheckAndCorrectCANFrame(AResponce);						
						byte[] tempbuffer = AResponce.getBytes();
						// After the CAN join, the text must start with the characters '4' and '2'.
						// Characters 6 to 9 hold the code after 42, 02 and the frame number:
						// 4202000133 gives P0133.
						if ((tempbuffer[0]==0x34)  && (tempbuffer[1]==0x32) && (AResponce.length()>=10)) {
							dataS[0] = DecodeErrorCode(tempbuffer[6], tempbuffer[7], tempbuffer[8], tempbuffer[9]);	
							protocolASCII.SendQuery("020300");
							AResponce = ReadAndCheckResponceString("4203",CarMaxRespTime);
							if (AResponce.length()>0) 
							{
								if (AResponce.contains("4203") && (AResponce.length()>4))	
								{					
									AResponce = CheckAndCorrectCANFrame(AResponce);
									// Dropping everything before 4203 aligns the buffer, so A and
									// B land at [3] and [4].
									int aPos = AResponce.indexOf("4203");
									if (aPos>0) {
										AResponce = AResponce.substring(aPos);
									}

									int[] tempbuffer1 = new int[AResponce.length()/2+1];
									ConvertToHex(AResponce, tempbuffer1);	

									String ATemp1="";
									// The lowest set bit among the first five wins: A=0x06 gives
									// FuelSystem2, because bit 1 is tested before bit 2. A value
									// with none of these bits gives an empty string.
									if ((tempbuffer1[3] & 1)>0)
										ATemp1 = context.getString(R.string.FuelSystem1);
									else if ((tempbuffer1[3] & 2)>0)
										ATemp1 = context.getString(R.string.FuelSystem2);
									else if ((tempbuffer1[3] & 4)>0)
										ATemp1 = context.getString(R.string.FuelSystem3);
									else if ((tempbuffer1[3] & 8)>0)
										ATemp1 = context.getString(R.string.FuelSystem4);
									else if ((tempbuffer1[3] & 16)>0)
										ATemp1 = context.getString(R.string.FuelSystem5);
									dataS[1]=ATemp1;
									
									ATemp1="";
									if ((tempbuffer1[4] & 1)>0)
										ATemp1 = context.getString(R.string.FuelSystem1);
									else if ((tempbuffer1[4] & 2)>0)
										ATemp1 = context.getString(R.string.FuelSystem2);
									else if ((tempbuffer1[4] & 4)>0)
										ATemp1 = context.getString(R.string.FuelSystem3);
									else if ((tempbuffer1[4] & 8)>0)
										ATemp1 = context.getString(R.string.FuelSystem4);
									else if ((tempbuffer1[4] & 16)>0)
										ATemp1 = context.getString(R.string.FuelSystem5);
									dataS[2]=ATemp1;
								}									

								// Each further frame PID is asked only when the sensor list holds
								// a sensor whose name equals that localized string; otherwise its
								// slot stays empty.
								if (sensorslist != null) {
									int aPos=-1;
					                ArrayList<sensor> list = new ArrayList<sensor>();
					                sensorslist.GetSensorsList(list);
											
									String aSensorsName = context.getString(R.string.MotorLoad);								
									for (int i=0;i<list.size();i++) {
										if (list.get(i).GetName().equals(aSensorsName)) {
											aPos=i;
											break;
										}
									}
									if (aPos>=0){
										protocolASCII.SendQuery("020400");
										AResponce = ReadAndCheckResponceString("4204",CarMaxRespTime);
										if (AResponce.length()>0) 
										{
											if (AResponce.contains("4204") && (AResponce.length()>4))	
											{															
												int[] tempbuffer1 = new int[AResponce.length()/2+1];
												ConvertToHex(AResponce, tempbuffer1);	
											
												// The frame byte sits at [2], so A is at [3]: A=0x80
												// gives 50.
												dataS[3]=Integer.toString(tempbuffer1[3]*100/255);
											}	
										}
										else
										{
											Disconnect();
										}
									}
									
									aPos=-1;
									aSensorsName = context.getString(R.string.CoolingWaterTemp);								
									for (int i=0;i<list.size();i++) {
										if (list.get(i).GetName().equals(aSensorsName)) {
											aPos=i;
											break;
										}
									}
									if (aPos>=0){
										protocolASCII.SendQuery("020500");
										AResponce = ReadAndCheckResponceString("4205",CarMaxRespTime);
										if (AResponce.length()>0) 
										{
											if (AResponce.contains("4205") && (AResponce.length()>4))	
											{															
												int[] tempbuffer1 = new int[AResponce.length()/2+1];
												ConvertToHex(AResponce, tempbuffer1);	
											
												// Coolant temperature is A minus 40.
												dataS[4]=Integer.toString(tempbuffer1[3]-40);
											}	
										}
										else
										{
											Disconnect();
										}
									}
									
									aPos=-1;
									aSensorsName = context.getString(R.string.VehicleSpeed);								
									for (int i=0;i<list.size();i++) {
										if (list.get(i).GetName().equals(aSensorsName)) {
											aPos=i;
											break;
										}
									}
									if (aPos>=0){
										protocolASCII.SendQuery("020D00");
										AResponce = ReadAndCheckResponceString("420D",CarMaxRespTime);
										if (AResponce.length()>0) 
										{
											if (AResponce.contains("420D") && (AResponce.length()>4))	
											{															
												int[] tempbuffer1 = new int[AResponce.length()/2+1];
												ConvertToHex(AResponce, tempbuffer1);	
											
												dataS[5]=Integer.toString(tempbuffer1[3]);
											}	
										}									
										else
										{
											Disconnect();
										}
									}
									
									aPos=-1;
									aSensorsName = context.getString(R.string.EngineRPM);									
									for (int i=0;i<list.size();i++) {
										if (list.get(i).GetName().equals(aSensorsName)) {
											aPos=i;
											break;
										}
									}
									if (aPos>=0){
										protocolASCII.SendQuery("020C00");
										AResponce = ReadAndCheckResponceString("420C",CarMaxRespTime);
										if (AResponce.length()>0) 
										{
											if (AResponce.contains("420C") && (AResponce.length()>4))	
											{															
												int[] tempbuffer1 = new int[AResponce.length()/2+1];
												ConvertToHex(AResponce, tempbuffer1);	
											
												// ((A<<8)+B)/4 with A at [3], the same RPM formula
												// as mode 01.
												dataS[6]=Integer.toString(((tempbuffer1[3]<<8)+tempbuffer1[4])/4);
											}	
										}
										else
										{
											Disconnect();
										}
									}
									
									aPos=-1;
									aSensorsName = context.getString(R.string.IntakeManifoldAbsolutePressure);									
									for (int i=0;i<list.size();i++) {
										if (list.get(i).GetName().equals(aSensorsName)) {
											aPos=i;
											break;
										}
									}
									if (aPos>=0){
										protocolASCII.SendQuery("020B00");
										AResponce = ReadAndCheckResponceString("420B",CarMaxRespTime);
										if (AResponce.length()>0) 
										{
											if (AResponce.contains("420B") && (AResponce.length()>4))	
											{															
												int[] tempbuffer1 = new int[AResponce.length()/2+1];
												ConvertToHex(AResponce, tempbuffer1);	
											
												dataS[7]=Integer.toString(tempbuffer1[3]);
											}	
										}
										else
										{
											Disconnect();
										}
									}
									
									aPos=-1;
									aSensorsName = context.getString(R.string.TimingAdvance);									
									for (int i=0;i<list.size();i++) {
										if (list.get(i).GetName().equals(aSensorsName)) {
											aPos=i;
											break;
										}
									}
									if (aPos>=0){
										protocolASCII.SendQuery("020E00");
										AResponce = ReadAndCheckResponceString("420E",CarMaxRespTime);
										if (AResponce.length()>0) 
										{
											if (AResponce.contains("420E") && (AResponce.length()>4))	
											{															
												int[] tempbuffer1 = new int[AResponce.length()/2+1];
												ConvertToHex(AResponce, tempbuffer1);	
											
												// Casting to int truncates toward zero: A=129 gives
												// 0.5, which becomes 0.
												dataS[8]=Integer.toString((int)(((double)tempbuffer1[3]*0.5)-64));
											}	
										}
										else
										{
											Disconnect();
										}
								    }
									
									aPos=-1;
									aSensorsName = context.getString(R.string.STFTCyl1);									
									for (int i=0;i<list.size();i++) {
										if (list.get(i).GetName().equals(aSensorsName)) {
											aPos=i;
											break;
										}
									}
									if (aPos>=0){
										protocolASCII.SendQuery("020600");
										AResponce = ReadAndCheckResponceString("4206",CarMaxRespTime);
										if (AResponce.length()>0) 
										{
											if (AResponce.contains("4206") && (AResponce.length()>4))	
											{															
												int[] tempbuffer1 = new int[AResponce.length()/2+1];
												ConvertToHex(AResponce, tempbuffer1);	
											
												// Trim as a whole percent: A=112 gives -12.4992,
												// then -1249, then integer division by 100 gives
												// -12.
												dataS[9]=Integer.toString(((int)(((double)tempbuffer1[3]-128)*0.7812*100))/100);
											}	
										}
										else
										{
											Disconnect();
										}									
									}
									
									aPos=-1;
									aSensorsName = context.getString(R.string.LTFTCyl1);									
									for (int i=0;i<list.size();i++) {
										if (list.get(i).GetName().equals(aSensorsName)) {
											aPos=i;
											break;
										}
									}								
									if (aPos>=0){
										protocolASCII.SendQuery("020700");
										AResponce = ReadAndCheckResponceString("4207",CarMaxRespTime);	
										if (AResponce.length()>0) 
										{
											if (AResponce.contains("4207") && (AResponce.length()>4))	
											{															
												int[] tempbuffer1 = new int[AResponce.length()/2+1];
												ConvertToHex(AResponce, tempbuffer1);	
											
												dataS[10]=Integer.toString(((int)(((double)tempbuffer1[3]-128)*0.7812*100))/100);
											}	
										}
										else
										{
											Disconnect();
										}									
									}
									
									aPos=-1;
									aSensorsName = context.getString(R.string.STFTCyl2);									
									for (int i=0;i<list.size();i++) {
										if (list.get(i).GetName().equals(aSensorsName)) {
											aPos=i;
											break;
										}
									}
									if (aPos>=0){
										protocolASCII.SendQuery("020800");
										AResponce = ReadAndCheckResponceString("4208",CarMaxRespTime);	
										if (AResponce.length()>0) 
										{
											if (AResponce.contains("4208") && (AResponce.length()>4))	
											{															
												int[] tempbuffer1 = new int[AResponce.length()/2+1];
												ConvertToHex(AResponce, tempbuffer1);	
											
												dataS[11]=Integer.toString(((int)(((double)tempbuffer1[3]-128)*0.7812*100))/100);
											}	
										}
										else
										{
											Disconnect();
										}
									}
									
									aPos=-1;
									aSensorsName = context.getString(R.string.LTFTCyl2);									
									for (int i=0;i<list.size();i++) {
										if (list.get(i).GetName().equals(aSensorsName)) {
											aPos=i;
											break;
										}
									}
									if (aPos>=0){
										protocolASCII.SendQuery("020900");
										AResponce = ReadAndCheckResponceString("4209",CarMaxRespTime);
										if (AResponce.length()>0) 
										{
											if (AResponce.contains("4209") && (AResponce.length()>4))	
											{															
												int[] tempbuffer1 = new int[AResponce.length()/2+1];
												ConvertToHex(AResponce, tempbuffer1);	
											
												dataS[12]=Integer.toString(((int)(((double)tempbuffer1[3]-128)*0.7812*100))/100);
											}	
										}
										else
										{
											Disconnect();
										}
									}								
									
									// True once 020300 answered, even if some of the later PID
									// reads failed.
									aResult=true;
								}
							}
							else
							{
								Disconnect();
							}
						}
						else
						{
							// A reply that does not start with 42 after the CAN join counts as
							// having no freeze frame, and the method still returns true.
							dataS[0]=context.getString(R.string.noFreezeFrame);							
							aResult=true;
						}
					}
				} else {
					Disconnect();
				}
			}	
		} else {
		    // Dummy values need the context for the fuel system strings.
		    dataS[0]="P0100";
		    dataS[1]=context.getString(R.string.FuelSystem1);
		    dataS[2]=context.getString(R.string.FuelSystem2);
		    dataS[3]="95";
		    dataS[4]="90";
		    dataS[5]="65";
		    dataS[6]="2500";
		    dataS[7]="100";
		    dataS[8]="2";
		    dataS[9]="1";
		    dataS[10]="2";
		    dataS[11]="3";
		    dataS[12]="4";
			aResult=true;
		}
		return aResult;
	}
	
	/**
	 * dataS needs nine slots, one per test result for TIDs 01 to 09; O2SensorIndex must be 1 to 9
	 * because it is written as 0 plus one digit.
	 */
	public boolean ReadO2SensorData(int O2SensorIndex, String[] dataS) {
		boolean aResult=false;
		String AResponce;
		
		for (int i=0;i<9;i++) {
			dataS[i]="";
		}
		
		if (!dummyDriver) {
			if (protocolASCII != null && dataS.length>8 && ((O2SensorIndex>0) && (O2SensorIndex<10))) {
				// The reply to this first request is read and dropped when Sleep reports true, so
				// the next read starts clean.
				protocolASCII.SendQuery("050001");				
				if (protocolASCII.Sleep(CarMaxRespTime)) {
					protocolASCII.ReadResponceString();
				}
				String AO2SensorIndex = "0"+Integer.toString(O2SensorIndex);
				protocolASCII.SendQuery("0500"+AO2SensorIndex);
				// The header passed for line joining is the request prefix 0500, while the match
				// below checks the 4500 reply header plus the sensor index.
				AResponce = ReadAndCheckResponceString("0500",CarMaxRespTime);
				if (AResponce.length()>0) {
					if (AResponce.contains("4500"+AO2SensorIndex) && (AResponce.length()>=8)) {
						int[] tempbuffer1 = new int[AResponce.length()/2+1];
						ConvertToHex(AResponce, tempbuffer1);	
						// Byte A of the support reply is a bitmap: bits 0x80 down to 0x01 enable
						// TIDs 01 to 08, and bit 0x80 of byte B enables TID 09. Results for
						// unsupported TIDs stay empty.
						if (((tempbuffer1[3] & 0x80)>0)) {
							protocolASCII.SendQuery("0501"+AO2SensorIndex);
							AResponce = ReadAndCheckResponceString("0501",CarMaxRespTime);
							if (AResponce.length()>0) {
								if (AResponce.contains("4501"+AO2SensorIndex) && (AResponce.length()>=8)) {
									int[] tempbuffer = new int[AResponce.length()/2+1];
									ConvertToHex(AResponce, tempbuffer);
									// One-byte results scale by 0.005: A=0xB4 (180) gives 0.90.
									double aData = (double)tempbuffer[3]*0.005;
									dataS[0]=String.format("%.2f", aData);		
								}
							}
						}
						if ((tempbuffer1[3] & 0x40)>0) {								
							protocolASCII.SendQuery("0502"+AO2SensorIndex);
							AResponce = ReadAndCheckResponceString("0502",CarMaxRespTime);
							if (AResponce.length()>0) {
								if (AResponce.contains("4502"+AO2SensorIndex) && (AResponce.length()>=8)) {
									int[] tempbuffer = new int[AResponce.length()/2+1];
									ConvertToHex(AResponce, tempbuffer);
									dataS[1]=String.format("%.2f", (double)tempbuffer[3]*0.005);		
								}
							}
						}
						
						if ((tempbuffer1[3] & 0x20)>0){								
							protocolASCII.SendQuery("0503"+AO2SensorIndex);
							AResponce = ReadAndCheckResponceString("0503",CarMaxRespTime);
							if (AResponce.length()>0) {
								if (AResponce.contains("4503"+AO2SensorIndex) && (AResponce.length()>=8)) {
									int[] tempbuffer = new int[AResponce.length()/2+1];
									ConvertToHex(AResponce, tempbuffer);
									dataS[2]=String.format("%.2f", (double)tempbuffer[3]*0.005);		
								}
							}
						}

						if ((tempbuffer1[3] & 0x10)>0){								
							protocolASCII.SendQuery("0504"+AO2SensorIndex);
							AResponce = ReadAndCheckResponceString("0504",CarMaxRespTime);
							if (AResponce.length()>0) {
								if (AResponce.contains("4504"+AO2SensorIndex) && (AResponce.length()>=8)) {
									int[] tempbuffer = new int[AResponce.length()/2+1];
									ConvertToHex(AResponce, tempbuffer);
									dataS[3]=String.format("%.2f", (double)tempbuffer[3]*0.005);		
								}
							}
						}
						
						if ((tempbuffer1[3] & 0x08)>0){								
							protocolASCII.SendQuery("0505"+AO2SensorIndex);
							AResponce = ReadAndCheckResponceString("0505",CarMaxRespTime);
							if (AResponce.length()>0) {
								if (AResponce.contains("4505"+AO2SensorIndex) && (AResponce.length()>=10)) {
									int[] tempbuffer = new int[AResponce.length()/2+1];
									ConvertToHex(AResponce, tempbuffer);
									// Two-byte results are printed as the raw A*256+B with two
									// decimals and no scaling.
									dataS[4]=String.format("%.2f", (double)tempbuffer[3]*256+(double)tempbuffer[4]);		
								}
							}
						}					

						if ((tempbuffer1[3] & 0x04)>0){								
							protocolASCII.SendQuery("0506"+AO2SensorIndex);
							AResponce = ReadAndCheckResponceString("0506",CarMaxRespTime);
							if (AResponce.length()>0) {
								if (AResponce.contains("4506"+AO2SensorIndex) && (AResponce.length()>=10)) {
									int[] tempbuffer = new int[AResponce.length()/2+1];
									ConvertToHex(AResponce, tempbuffer);
									dataS[5]=String.format("%.2f", (double)tempbuffer[3]*256+(double)tempbuffer[4]);		
								}
							}
						}					

						if ((tempbuffer1[3] & 0x02)>0){								
							protocolASCII.SendQuery("0507"+AO2SensorIndex);
							AResponce = ReadAndCheckResponceString("0507",CarMaxRespTime);
							if (AResponce.length()>0) {
								if (AResponce.contains("4507"+AO2SensorIndex) && (AResponce.length()>=8)) {
									int[] tempbuffer = new int[AResponce.length()/2+1];
									ConvertToHex(AResponce, tempbuffer);
									dataS[6]=String.format("%.2f", (double)tempbuffer[3]*0.005);		
								}
							}
						}
						
						if ((tempbuffer1[3] & 0x01)>0){								
							protocolASCII.SendQuery("0508"+AO2SensorIndex);
							AResponce = ReadAndCheckResponceString("0508",CarMaxRespTime);
							if (AResponce.length()>0) {
								if (AResponce.contains("4508"+AO2SensorIndex) && (AResponce.length()>=8)) {
									int[] tempbuffer = new int[AResponce.length()/2+1];
									ConvertToHex(AResponce, tempbuffer);
									dataS[7]=String.format("%.2f", (double)tempbuffer[3]*0.005);		
								}
							}
						}			
						
						if ((tempbuffer1[4] & 0x80)>0){								
							protocolASCII.SendQuery("0509"+AO2SensorIndex);
							AResponce = ReadAndCheckResponceString("0509",CarMaxRespTime);
							if (AResponce.length()>0) {
								if (AResponce.contains("4509"+AO2SensorIndex) && (AResponce.length()>=10)) {
									int[] tempbuffer = new int[AResponce.length()/2+1];
									ConvertToHex(AResponce, tempbuffer);
									dataS[8]=String.format("%.2f", (double)tempbuffer[3]*256+(double)tempbuffer[4]);
								}
							}
						}
						// True once the support bitmap was parsed, even if every TID read failed.
						aResult=true;
					}
				}
			}	
		} else {
			// Dummy results come after a 500 ms pause through the transport.
			protocolASCII.Sleep(500);
			dataS[0]="1.0";
			dataS[1]="1.1";
			dataS[2]="1.2";
			dataS[3]="1.3";
			dataS[4]="1.4";
			dataS[5]="1.5";
			dataS[6]="1.6";
			dataS[7]="1.7";
			dataS[8]="1.8";
			aResult=true;
		}
		return aResult;
	}
	
	// Joins a multi-line CAN response: drops the frame numbers ("0:", "1:", ...) and the line breaks.
	private String CheckAndCorrectCANFrame(String CANResponce) {
		// Without a "0:" frame marker, the text is returned unchanged. Otherwise everything up to
		// and including "0:" goes. For example, "010\r\n0:49020141\r\n1:42434445" becomes
		// "49020141\r\n1:42434445" before the later markers and line breaks are removed.
		int APos = CANResponce.indexOf("0:");
		if (APos>=0) {
			CANResponce = CANResponce.substring(APos+2);
			// A colon found after position 2 is removed together with the single character before
			// it, which is the frame number.
			APos = CANResponce.indexOf(":");
			while (APos>=0) {
				if (APos>2) {
					CANResponce = CANResponce.substring(0, APos-1)+CANResponce.substring(APos+1);
				}
				APos = CANResponce.indexOf(":");
			}
			// All CR and LF characters are then removed, so ConvertToHex reads the whole payload
			// instead of stopping at the first line end.
			APos = CANResponce.indexOf('\r');
			while (APos>=0) {
				CANResponce = CANResponce.substring(0, APos)+CANResponce.substring(APos+1);
				APos = CANResponce.indexOf('\r');
			}
			APos = CANResponce.indexOf('\n');
			while (APos>=0) {
				CANResponce = CANResponce.substring(0, APos)+CANResponce.substring(APos+1);
				APos = CANResponce.indexOf('\n');
			}
		}
		return CANResponce;
	}

	/**
	 * Turns four ASCII hex characters into a code text: the first character picks a letter and
	 * digit and the other three are copied. For example, '0','1','3','3' gives P0133 and
	 * 'C','1','2','3' gives U0123.
	 */
	private String DecodeErrorCode(byte First, byte Second, byte Third, byte Fourth) {
		String aResult;
		// Characters 0 to 3 map to P0 to P3, 4 to 7 to C0 to C3, 8, 9, A and B to B0 to B3, and C
		// to F to U0 to U3. Only uppercase A to F are recognized; anything else gives X.
		if (First==0x30)
			aResult="P0";
		else
		if (First==0x31)
			aResult="P1";
		else
		if (First==0x32)
			aResult="P2";
		else
		if (First==0x33)
			aResult="P3";
		else
		if (First==0x34)
			aResult="C0";
		else
		if (First==0x35)
			aResult="C1";
		else
		if (First==0x36)
			aResult="C2";
		else
		if (First==0x37)
			aResult="C3";
		else
		if (First==0x38)
			aResult="B0";
		else
		if (First==0x39)
			aResult="B1";
		else
		if (First==0x41)
			aResult="B2";			
		else
		if (First==0x42)
			aResult="B3";
		else
		if (First==0x43)
			aResult="U0";
		else
		if (First==0x44)
			aResult="U1";
		else
		if (First==0x45)
			aResult="U2";
		else
		if (First==0x46)
			aResult="U3";			
		else
			aResult="X";
		
		aResult=aResult+(char)Second;
		aResult=aResult+(char)Third;
		aResult=aResult+(char)Fourth;							
		return aResult;
	}
	
	/**
	 * Parses pairs of uppercase hex digits into values 0 to 255 from hexData[0] on; slots past the
	 * parsed bytes keep their old values.
	 */
	private void ConvertToHex(String stringData, int[] hexData) {
		if (hexData==null)
			return;
		// A null or too-small array makes the call return silently with nothing written.
		if (hexData.length<(stringData.length()/2))
			return;
		int AhexIndex=0;
		boolean AHighPartFull=false;
		// Stops at the first character that is not 0-9 or A-F. "410C1AF8\r\n>" gives 0x41, 0x0C,
		// 0x1A, 0xF8. An odd trailing digit leaves its byte with only the high nibble, e.g. "41A"
		// gives 0x41 and 0xA0.
		for (int i=0;i<stringData.length(); i++) {
			if (!AHighPartFull)
			{
				if (stringData.charAt(i)=='0') hexData[AhexIndex]=0;
				else
				if (stringData.charAt(i)=='1') hexData[AhexIndex]=16;
				else
				if (stringData.charAt(i)=='2') hexData[AhexIndex]=32;
				else	
				if (stringData.charAt(i)=='3') hexData[AhexIndex]=48;
				else
				if (stringData.charAt(i)=='4') hexData[AhexIndex]=64;
				else						
				if (stringData.charAt(i)=='5') hexData[AhexIndex]=80;
				else	
				if (stringData.charAt(i)=='6') hexData[AhexIndex]=96;
				else	
				if (stringData.charAt(i)=='7') hexData[AhexIndex]=112;
				else	
				if (stringData.charAt(i)=='8') hexData[AhexIndex]=128;
				else	
				if (stringData.charAt(i)=='9') hexData[AhexIndex]=144;
				else	
				if (stringData.charAt(i)=='A') hexData[AhexIndex]=160;
				else	
				if (stringData.charAt(i)=='B') hexData[AhexIndex]=176;
				else	
				if (stringData.charAt(i)=='C') hexData[AhexIndex]=192;
				else	
				if (stringData.charAt(i)=='D') hexData[AhexIndex]=208;
				else	
				if (stringData.charAt(i)=='E') hexData[AhexIndex]=224;
				else	
				if (stringData.charAt(i)=='F') hexData[AhexIndex]=240;
				else
					break;
				// The next character supplies the low nibble of the same byte.
				AHighPartFull=true;
			}
			else
			{
				if (stringData.charAt(i)=='0') hexData[AhexIndex] |= 0;
				else
				if (stringData.charAt(i)=='1') hexData[AhexIndex] |= 1;
				else
				if (stringData.charAt(i)=='2') hexData[AhexIndex] |= 2;
				else	
				if (stringData.charAt(i)=='3') hexData[AhexIndex] |= 3;
				else	
				if (stringData.charAt(i)=='4') hexData[AhexIndex] |= 4;
				else						
				if (stringData.charAt(i)=='5') hexData[AhexIndex] |= 5;
				else	
				if (stringData.charAt(i)=='6') hexData[AhexIndex] |= 6;
				else	
				if (stringData.charAt(i)=='7') hexData[AhexIndex] |= 7;
				else	
				if (stringData.charAt(i)=='8') hexData[AhexIndex] |= 8;
				else	
				if (stringData.charAt(i)=='9') hexData[AhexIndex] |= 9;
				else	
				if (stringData.charAt(i)=='A') hexData[AhexIndex] |= 10;
				else	
				if (stringData.charAt(i)=='B') hexData[AhexIndex] |= 11;
				else	
				if (stringData.charAt(i)=='C') hexData[AhexIndex] |= 12;
				else	
				if (stringData.charAt(i)=='D') hexData[AhexIndex] |= 13;
				else	
				if (stringData.charAt(i)=='E') hexData[AhexIndex] |= 14;
				else	
				if (stringData.charAt(i)=='F') hexData[AhexIndex] |= 15;
				else
					break;
					
				AHighPartFull=false;
				// A byte is complete only after both digits, so the index moves on here.
				AhexIndex++;
			}
		}	
	}	
}
