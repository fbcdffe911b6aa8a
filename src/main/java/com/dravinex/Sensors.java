package com.dravinex;

import android.content.Context;

import java.util.ArrayList;

/**
 * Holds the sensors one vehicle reports as supported, rebuilt from that vehicle's support bit
 * mask. PrepareSensorsList, GetSensorsCount and both list copies lock on this instance, so none of
 * them sees a half-built list.
 */
public class Sensors {
	
	/**
	 * Entries are kept in ascending query order because PrepareSensorsList tests the flags in that
	 * order. New branches should keep to that order. This list holds every created sensor, the
	 * oxygen ones included.
	 */
	private ArrayList<sensor> AllSensorsList = new ArrayList<sensor>();				// List of all sensors currently in use by this particular car
	/**
	 * Entries here are the same objects as in AllSensorsList, not copies, and only queries 0114 to
	 * 011B are placed here. A change made to one of these sensors through either list shows in
	 * both.
	 */
	private ArrayList<sensor> O2SensorsList = new ArrayList<sensor>();		// List of only oxygen sensors

	
	/*
	 * This function sets up the list to hold all particular sensors that the car
	 * has available. Only sensors that are in use are added to this list for that car.
	 */
	public void PrepareSensorsList(Context context, int[] SensorsBits)
	{
		// The whole rebuild runs under the lock, so a concurrent copy sees either the old lists or
		// the finished new ones.
		synchronized (this)
		{
			// Clearing comes before the validity checks, so a null or too short mask leaves both
			// lists empty rather than keeping the previous vehicle's sensors. Every call builds
			// new sensor objects. Sensors handed out earlier by GetSensorsList stay as they were
			// but no longer belong to these lists.
			AllSensorsList.clear();
			O2SensorsList.clear();
			
			//make sure that the list is valid
			if (SensorsBits == null)
			{
				return;
			}
			
			//make sure that the list is valid
			if (SensorsBits.length < 13)
			{
				// Index 12 is the highest entry read below, so 13 entries are the minimum. Entries
				// past index 12 are ignored.
				return;
			}
			
			
			//if the bit mask includes the motor load parameter, then add it to the list
			if (SensorsBits[0] == (SensorsBits[0] | 0x10))
			{
				// The test x == (x | mask) holds only when every bit of the mask is already set in
				// x, so it is a bit-is-set check. Each entry carries eight flags, highest bit
				// first. Entry i with mask 0x80 >> j marks query number 8*i + j + 1, written as
				// two hex digits after "01". Here entry 0 with mask 0x10 (j = 3) gives 4, hence
				// "0104". Only the low eight bits of each int are ever tested, so higher bits have
				// no effect. Masks 0x80, 0x40 and 0x20 of entry 0 (queries 0101 to 0103) have no
				// branch and are ignored.
				sensor MotorLoad = new sensor();
				// The context is first used here, inside a set flag. A mask with no tested flag
				// set never touches it, so a null context fails with a NullPointerException only
				// once some sensor is added.
				MotorLoad.SetName(context.getString(R.string.MotorLoad));
				MotorLoad.SetUnits("%");
				MotorLoad.SetQuery("0104");
				AllSensorsList.add(MotorLoad);
			}
			
		
			//if the bit mask includes the cooling water temperature parameter, then add it to the list
			if (SensorsBits[0] == (SensorsBits[0] | 0x08))
			{
				sensor CoolingWaterTemp = new sensor();
				CoolingWaterTemp.SetName(context.getString(R.string.CoolingWaterTemp));
				CoolingWaterTemp.SetUnits("\u00b0C");
				CoolingWaterTemp.SetQuery("0105");
				AllSensorsList.add(CoolingWaterTemp);
			}
			
			
			//if the bit mask includes the Short term fuel trim parameter for cylinder 1, then add it to the list
			if (SensorsBits[0] == (SensorsBits[0] | 0x04))
			{
				sensor STFTCyl1 = new sensor();
				STFTCyl1.SetName(context.getString(R.string.STFTCyl1));
				STFTCyl1.SetUnits("%");
				STFTCyl1.SetQuery("0106");
				AllSensorsList.add(STFTCyl1);
			}
			
			
			//if the bit mask includes the Long term fuel trim parameter for cylinder 1, then add it to the list
			if (SensorsBits[0] == (SensorsBits[0] | 0x02))
			{
				sensor LTFTCyl1 = new sensor();
				LTFTCyl1.SetName(context.getString(R.string.LTFTCyl1));
				LTFTCyl1.SetUnits("%");
				LTFTCyl1.SetQuery("0107");
				AllSensorsList.add(LTFTCyl1);
			}
			
			
			//if the bit mask includes the Short term fuel trim parameter for cylinder 2, then add it to the list
			if (SensorsBits[0] == (SensorsBits[0] | 0x01))
			{
				sensor STFTCyl2 = new sensor();
				STFTCyl2.SetName(context.getString(R.string.STFTCyl2));
				STFTCyl2.SetUnits("%");
				STFTCyl2.SetQuery("0108");
				AllSensorsList.add(STFTCyl2);
			}
			
			
			//if the bit mask includes the Long term fuel trim parameter for cylinder 2, then add it to the list
			if (SensorsBits[1] == (SensorsBits[1] | 0x80))
			{
				sensor LTFTCyl2 = new sensor();
				LTFTCyl2.SetName(context.getString(R.string.LTFTCyl2));
				LTFTCyl2.SetUnits("%");
				LTFTCyl2.SetQuery("0109");
				AllSensorsList.add(LTFTCyl2);
			}
			
			
			//if the bit mask parameter includes the Fuel Pressure parameter, then add it to the list
			if (SensorsBits[1] == (SensorsBits[1] | 0x40))
			{
				sensor FuelPressure = new sensor();
				FuelPressure.SetName(context.getString(R.string.FuelPressure));
				FuelPressure.SetUnits("kPa");
				FuelPressure.SetQuery("010A");
				AllSensorsList.add(FuelPressure);
			}
			
			
			//if the bit mask parameter includes the Intake Manifold Absolute Pressure parameter, then add it to the list
			if (SensorsBits[1] == (SensorsBits[1] | 0x20))
			{
				sensor IntakeManifoldAbsolutePressure = new sensor();
				IntakeManifoldAbsolutePressure.SetName(context.getString(R.string.IntakeManifoldAbsolutePressure));
				IntakeManifoldAbsolutePressure.SetUnits("kPa");
				IntakeManifoldAbsolutePressure.SetQuery("010B");
				AllSensorsList.add(IntakeManifoldAbsolutePressure);
			}
			
			
			//if the bit mask includes the Engine RPMs parameter, then add it to the list
			if (SensorsBits[1] == (SensorsBits[1] | 0x10))
			{
				// Worked example: entry 1 with mask 0x10 (j = 3) gives 8 + 3 + 1 = 12 = 0x0C,
				// hence "010C".
				sensor EngineRPM = new sensor();
				EngineRPM.SetName(context.getString(R.string.EngineRPM));
				EngineRPM.SetUnits("rpm");
				EngineRPM.SetQuery("010C");
				AllSensorsList.add(EngineRPM);
			}
			
			
			//if the bit mask includes the Vehicle Speed parameter, then add it to the list
			if (SensorsBits[1] == (SensorsBits[1] | 0x08))
			{
				sensor VehicleSpeed = new sensor();
				VehicleSpeed.SetName(context.getString(R.string.VehicleSpeed));
				VehicleSpeed.SetUnits("km/h");
				VehicleSpeed.SetQuery("010D");
				AllSensorsList.add(VehicleSpeed);
			}
			
			
			//if the bit mask parameter includes the Timing Advance parameter, then add it to the list
			if (SensorsBits[1] == (SensorsBits[1] | 0x04))
			{
				sensor TimingAdvance = new sensor();
				TimingAdvance.SetName(context.getString(R.string.TimingAdvance));
				TimingAdvance.SetUnits("\u00b0");
				TimingAdvance.SetQuery("010E");
				AllSensorsList.add(TimingAdvance);
			}
			
			
			//if the bit mask parameter includes the Intake Air Temperature parameter, then add it to the list
			if (SensorsBits[1] == (SensorsBits[1] | 0x02))
			{
				sensor IntakeAirTemperature = new sensor();
				IntakeAirTemperature.SetName(context.getString(R.string.IntakeAirTemperature));
				IntakeAirTemperature.SetUnits("\u00b0C");
				IntakeAirTemperature.SetQuery("010F");
				AllSensorsList.add(IntakeAirTemperature);
			}
			
			
			//if the bit mask includes the MAF Air Flow Rate parameter, then add it to the list
			if (SensorsBits[1] == (SensorsBits[1] | 0x01))
			{
				sensor MAFAirFlowRate = new sensor();
				MAFAirFlowRate.SetName(context.getString(R.string.MAFAirFlowRate));
				MAFAirFlowRate.SetUnits("grams/sec");
				MAFAirFlowRate.SetQuery("0110");
				AllSensorsList.add(MAFAirFlowRate);
			}
			
			
			//if the bit mask includes the Throttle Position parameter, then add it to the list
			if (SensorsBits[2] == (SensorsBits[2] | 0x80))
			{
				sensor ThrottlePosition = new sensor();
				ThrottlePosition.SetName(context.getString(R.string.ThrottlePosition));
				ThrottlePosition.SetUnits("%");
				ThrottlePosition.SetQuery("0111");
				AllSensorsList.add(ThrottlePosition);
			}
			
			
			//if the bit mask includes the Commanded Secondary Air Status parameter, then add it to the list
			if (SensorsBits[2] == (SensorsBits[2] | 0x40))
			{
				sensor CommandedSecondaryAirStatus = new sensor();
				CommandedSecondaryAirStatus.SetName(context.getString(R.string.CommandedSecondaryAirStatus));
				CommandedSecondaryAirStatus.SetUnits("");
				CommandedSecondaryAirStatus.SetQuery("0112");
				AllSensorsList.add(CommandedSecondaryAirStatus);
			}
			
			
			//if the bit mask includes the Oxygen Sensors Present parameter, then add it to the main sensors list
			if (SensorsBits[2] == (SensorsBits[2] | 0x20))
			{
				// Despite its oxygen-related name, this sensor goes only into AllSensorsList.
				// O2SensorsList is filled only by the separate flags that follow.
				sensor OxygenSensorsPresent = new sensor();
				OxygenSensorsPresent.SetName(context.getString(R.string.OxygenSensorsPresent));
				OxygenSensorsPresent.SetUnits("bits");
				OxygenSensorsPresent.SetQuery("0113");
				AllSensorsList.add(OxygenSensorsPresent);
			}
			
			
			
			/*
			 * The following sensors are only included if the car supports them based on the bit mask.
			 * If an oxygen sensor is detected, then it is added to the general sensors list to
			 * have its voltage values displayed whenever requested. In addition, it is added to the
			 * oxygen sensors list.
			 */
			//if the bit mask includes Oxygen Sensor B1S1
			if (SensorsBits[2] == (SensorsBits[2] | 0x10))
			{
				// The same object is added to both lists. Both adds must stay together for every
				// sensor from 0114 to 011B, or the two lists drift apart.
				sensor B1S1_OSV = new sensor();
				B1S1_OSV.SetName(context.getString(R.string.B1S1_OSV));
				B1S1_OSV.SetUnits("");
				B1S1_OSV.SetQuery("0114");
				AllSensorsList.add(B1S1_OSV);
				O2SensorsList.add(B1S1_OSV);
			}
			
			//if the bit mask includes Oxygen Sensor B1S2
			if (SensorsBits[2] == (SensorsBits[2] | 0x08))
			{
				sensor B1S2_OSV = new sensor();
				B1S2_OSV.SetName(context.getString(R.string.B1S2_OSV));
				B1S2_OSV.SetUnits("");
				B1S2_OSV.SetQuery("0115");
				AllSensorsList.add(B1S2_OSV);
				O2SensorsList.add(B1S2_OSV);
			}
			
			//if the bit mask includes Oxygen Sensor B1S3
			if (SensorsBits[2] == (SensorsBits[2] | 0x04))
			{
				sensor B1S3_OSV = new sensor();
				B1S3_OSV.SetName(context.getString(R.string.B1S3_OSV));
				B1S3_OSV.SetUnits("");
				B1S3_OSV.SetQuery("0116");
				AllSensorsList.add(B1S3_OSV);
				O2SensorsList.add(B1S3_OSV);
			}			
			
			//if the bit mask includes Oxygen Sensor B1S4
			if (SensorsBits[2] == (SensorsBits[2] | 0x02))
			{
				sensor B1S4_OSV = new sensor();
				B1S4_OSV.SetName(context.getString(R.string.B1S4_OSV));
				B1S4_OSV.SetUnits("");
				B1S4_OSV.SetQuery("0117");
				AllSensorsList.add(B1S4_OSV);
				O2SensorsList.add(B1S4_OSV);
			}	
			
			//if the bit mask includes Oxygen Sensor B2S1
			if (SensorsBits[2] == (SensorsBits[2] | 0x01))
			{
				sensor B2S1_OSV = new sensor();
				B2S1_OSV.SetName(context.getString(R.string.B2S1_OSV));
				B2S1_OSV.SetUnits("");
				B2S1_OSV.SetQuery("0118");
				AllSensorsList.add(B2S1_OSV);
				O2SensorsList.add(B2S1_OSV);
			}			
			
			//if the bit mask includes Oxygen Sensor B2S2
			if (SensorsBits[3] == (SensorsBits[3] | 0x80))
			{
				sensor B2S2_OSV = new sensor();
				B2S2_OSV.SetName(context.getString(R.string.B2S2_OSV));
				B2S2_OSV.SetUnits("");
				B2S2_OSV.SetQuery("0119");
				AllSensorsList.add(B2S2_OSV);
				O2SensorsList.add(B2S2_OSV);
			}			
			
			//if the bit mask includes Oxygen Sensor B2S3
			if (SensorsBits[3] == (SensorsBits[3] | 0x40))
			{
				sensor B2S3_OSV = new sensor();
				B2S3_OSV.SetName(context.getString(R.string.B2S3_OSV));
				B2S3_OSV.SetUnits("");
				B2S3_OSV.SetQuery("011A");
				AllSensorsList.add(B2S3_OSV);
				O2SensorsList.add(B2S3_OSV);
			}			
			
			//if the bit mask includes Oxygen Sensor B2S4
			if (SensorsBits[3] == (SensorsBits[3] | 0x20))
			{
				sensor B2S4_OSV = new sensor();
				B2S4_OSV.SetName(context.getString(R.string.B2S4_OSV));
				B2S4_OSV.SetUnits("");
				B2S4_OSV.SetQuery("011B");
				AllSensorsList.add(B2S4_OSV);
				O2SensorsList.add(B2S4_OSV);
			}			
			
			
			//if the bit mask includes the Runtime Since Engine Start parameter, then add it to the list
			if (SensorsBits[3] == (SensorsBits[3] | 0x02))
			{
				// Worked example: entry 3 with mask 0x02 (j = 6) gives 24 + 6 + 1 = 31 = 0x1F.
				// Masks 0x10, 0x08, 0x04 and 0x01 of entry 3 (queries 011C, 011D, 011E and 0120)
				// have no branch, so those flags are ignored.
				sensor RunTimeSinceEngineStart = new sensor();
				RunTimeSinceEngineStart.SetName(context.getString(R.string.RunTimeSinceEngineStart));
				RunTimeSinceEngineStart.SetUnits("s");
				RunTimeSinceEngineStart.SetQuery("011F");
				AllSensorsList.add(RunTimeSinceEngineStart);
			}			
			
			//if the bit mask contains the Distance Driven with MIL On parameter
			if (SensorsBits[4] == (SensorsBits[4] | 0x80))
			{
				// Worked example: entry 4 with mask 0x80 (j = 0) gives 32 + 0 + 1 = 33 = 0x21,
				// hence "0121".
				sensor MILOnDistance = new sensor();
				MILOnDistance.SetName(context.getString(R.string.MILOnDistance));
				MILOnDistance.SetUnits("km");
				MILOnDistance.SetQuery("0121");
				AllSensorsList.add(MILOnDistance);
			}
			
			//if the bit mask contains the Fuel Rail Pressure (Vacuum) parameter
			if (SensorsBits[4] == (SensorsBits[4] | 0x40))
			{
				sensor FuelRailPressure1 = new sensor();
				FuelRailPressure1.SetName(context.getString(R.string.FuelRailPressure1));
				FuelRailPressure1.SetUnits("kPa");
				FuelRailPressure1.SetQuery("0122");
				AllSensorsList.add(FuelRailPressure1);
			}
			
			//if the bit mask contains the Fuel Rail Pressure (direct injection) parameter
			if (SensorsBits[4] == (SensorsBits[4] | 0x20))
			{
				sensor FuelRailPressure2 = new sensor();
				FuelRailPressure2.SetName(context.getString(R.string.FuelRailPressure2));
				FuelRailPressure2.SetUnits("kPa");
				FuelRailPressure2.SetQuery("0123");
				AllSensorsList.add(FuelRailPressure2);
			}
			
			//if the bit mask contains the O2S1V parameter
			if (SensorsBits[4] == (SensorsBits[4] | 0x10))
			{
				// O2S1V to O2S8V (0124 to 012B) go only into AllSensorsList, never into
				// O2SensorsList.
				sensor O2S1V = new sensor();
				O2S1V.SetName(context.getString(R.string.O2S1V));
				O2S1V.SetUnits("");
				O2S1V.SetQuery("0124");
				AllSensorsList.add(O2S1V);
			}
			
			//if the bit mask contains the O2S2V parameter
			if (SensorsBits[4] == (SensorsBits[4] | 0x08))
			{
				sensor O2S2V = new sensor();
				O2S2V.SetName(context.getString(R.string.O2S2V));
				O2S2V.SetUnits("");
				O2S2V.SetQuery("0125");
				AllSensorsList.add(O2S2V);
			}
			
			//if the bit mask contains the O2S3V parameter
			if (SensorsBits[4] == (SensorsBits[4] | 0x04))
			{
				sensor O2S3V = new sensor();
				O2S3V.SetName(context.getString(R.string.O2S3V));
				O2S3V.SetUnits("");
				O2S3V.SetQuery("0126");
				AllSensorsList.add(O2S3V);
			}
			
			//if the bit mask contains the O2S4V parameter
			if (SensorsBits[4] == (SensorsBits[4] | 0x02))
			{
				sensor O2S4V = new sensor();
				O2S4V.SetName(context.getString(R.string.O2S4V));
				O2S4V.SetUnits("");
				O2S4V.SetQuery("0127");
				AllSensorsList.add(O2S4V);
			}
			
			//if the bit mask contains the O2S5V parameter
			if (SensorsBits[4] == (SensorsBits[4] | 0x01))
			{
				sensor O2S5V = new sensor();
				O2S5V.SetName(context.getString(R.string.O2S5V));
				O2S5V.SetUnits("");
				O2S5V.SetQuery("0128");
				AllSensorsList.add(O2S5V);
			}
			
			//if the bit mask contains the O2S6V parameter
			if (SensorsBits[5] == (SensorsBits[5] | 0x80))
			{
				sensor O2S6V = new sensor();
				O2S6V.SetName(context.getString(R.string.O2S6V));
				O2S6V.SetUnits("");
				O2S6V.SetQuery("0129");
				AllSensorsList.add(O2S6V);
			}
			
			//if the bit mask contains the O2S7V parameter
			if (SensorsBits[5] == (SensorsBits[5] | 0x40))
			{
				sensor O2S7V = new sensor();
				O2S7V.SetName(context.getString(R.string.O2S7V));
				O2S7V.SetUnits("");
				O2S7V.SetQuery("012A");
				AllSensorsList.add(O2S7V);
			}
			
			//if the bit mask contains the O2S8V parameter
			if (SensorsBits[5] == (SensorsBits[5] | 0x20))
			{
				sensor O2S8V = new sensor();
				O2S8V.SetName(context.getString(R.string.O2S8V));
				O2S8V.SetUnits("");
				O2S8V.SetQuery("012B");
				AllSensorsList.add(O2S8V);
			}
			
			//if the bit mask contains the Commanded EGR parameter
			if (SensorsBits[5] == (SensorsBits[5] | 0x10))
			{
				sensor CommandedEGR = new sensor();
				CommandedEGR.SetName(context.getString(R.string.CommandedEGR));
				CommandedEGR.SetUnits("%");
				CommandedEGR.SetQuery("012C");
				AllSensorsList.add(CommandedEGR);
			}
			
			//if the bit mask contains the EGR Error parameter
			if (SensorsBits[5] == (SensorsBits[5] | 0x08))
			{
				sensor EGRError = new sensor();
				EGRError.SetName(context.getString(R.string.EGRError));
				EGRError.SetUnits("%");
				EGRError.SetQuery("012D");
				AllSensorsList.add(EGRError);
			}
			
			//if the bit mask contains the Commanded Evaporative Purge parameter
			if (SensorsBits[5] == (SensorsBits[5] | 0x04))
			{
				sensor CommandedEvaporativePurge = new sensor();
				CommandedEvaporativePurge.SetName(context.getString(R.string.CommandedEvaporativePurge));
				CommandedEvaporativePurge.SetUnits("%");
				CommandedEvaporativePurge.SetQuery("012E");
				AllSensorsList.add(CommandedEvaporativePurge);
			}
			
			//if the bit mask contains the Fuel Level Input parameter
			if (SensorsBits[5] == (SensorsBits[5] | 0x02))
			{
				sensor FuelLevelInput = new sensor();
				FuelLevelInput.SetName(context.getString(R.string.FuelLevelInput));
				FuelLevelInput.SetUnits("%");
				FuelLevelInput.SetQuery("012F");
				AllSensorsList.add(FuelLevelInput);
			}
			
			//if the bit mask contains the Number of warm-ups since codes cleared parameter
			if (SensorsBits[5] == (SensorsBits[5] | 0x01))
			{
				sensor OfWarmUpsSinceCodesCleared = new sensor();
				OfWarmUpsSinceCodesCleared.SetName(context.getString(R.string.OfWarmUpsSinceCodesCleared));
				OfWarmUpsSinceCodesCleared.SetUnits("N/A");
				OfWarmUpsSinceCodesCleared.SetQuery("0130");
				AllSensorsList.add(OfWarmUpsSinceCodesCleared);
			}
			
			//if the bit mask contains the Distance Traveled since codes cleared parameter
			if (SensorsBits[6] == (SensorsBits[6] | 0x80))
			{
				sensor DistanceTraveledSinceCodesCleared = new sensor();
				DistanceTraveledSinceCodesCleared.SetName(context.getString(R.string.DistanceTraveledSinceCodesCleared));
				DistanceTraveledSinceCodesCleared.SetUnits("km");
				DistanceTraveledSinceCodesCleared.SetQuery("0131");
				AllSensorsList.add(DistanceTraveledSinceCodesCleared);
			}
			
			//if the bit mask contains the Evap System Vapor Pressure parameter
			if (SensorsBits[6] == (SensorsBits[6] | 0x40))
			{
				sensor EvapSystemVaporPressure = new sensor();
				EvapSystemVaporPressure.SetName(context.getString(R.string.EvapSystemVaporPressure));
				EvapSystemVaporPressure.SetUnits("Pa");
				EvapSystemVaporPressure.SetQuery("0132");
				AllSensorsList.add(EvapSystemVaporPressure);
			}
			
			//if the bit mask contains the Barometric Pressure parameter
			if (SensorsBits[6] == (SensorsBits[6] | 0x20))
			{
				sensor BarometricPressure = new sensor();
				BarometricPressure.SetName(context.getString(R.string.BarometricPressure));
				BarometricPressure.SetUnits("kPa");
				BarometricPressure.SetQuery("0133");
				AllSensorsList.add(BarometricPressure);
			}
			
			//if the bit mask contains the O2S1C parameter
			if (SensorsBits[6] == (SensorsBits[6] | 0x10))
			{
				// O2S1C to O2S8C (0134 to 013B) likewise go only into AllSensorsList.
				sensor O2S1C = new sensor();
				O2S1C.SetName(context.getString(R.string.O2S1C));
				O2S1C.SetUnits("");
				O2S1C.SetQuery("0134");
				AllSensorsList.add(O2S1C);
			}
			
			//if the bit mask contains the O2S2C parameter
			if (SensorsBits[6] == (SensorsBits[6] | 0x08))
			{
				sensor O2S2C = new sensor();
				O2S2C.SetName(context.getString(R.string.O2S2C));
				O2S2C.SetUnits("");
				O2S2C.SetQuery("0135");
				AllSensorsList.add(O2S2C);
			}
			
			//if the bit mask contains the O2S3C parameter
			if (SensorsBits[6] == (SensorsBits[6] | 0x04))
			{
				sensor O2S3C = new sensor();
				O2S3C.SetName(context.getString(R.string.O2S3C));
				O2S3C.SetUnits("");
				O2S3C.SetQuery("0136");
				AllSensorsList.add(O2S3C);
			}
			
			//if the bit mask contains the O2S4C parameter
			if (SensorsBits[6] == (SensorsBits[6] | 0x02))
			{
				sensor O2S4C = new sensor();
				O2S4C.SetName(context.getString(R.string.O2S4C));
				O2S4C.SetUnits("");
				O2S4C.SetQuery("0137");
				AllSensorsList.add(O2S4C);
			}
			
			//if the bit mask contains the O2S5C parameter
			if (SensorsBits[6] == (SensorsBits[6] | 0x01))
			{
				sensor O2S5C = new sensor();
				O2S5C.SetName(context.getString(R.string.O2S5C));
				O2S5C.SetUnits("");
				O2S5C.SetQuery("0138");
				AllSensorsList.add(O2S5C);
			}
			
			//if the bit mask contains the O2S6C parameter
			if (SensorsBits[7] == (SensorsBits[7] | 0x80))
			{
				sensor O2S6C = new sensor();
				O2S6C.SetName(context.getString(R.string.O2S6C));
				O2S6C.SetUnits("");
				O2S6C.SetQuery("0139");
				AllSensorsList.add(O2S6C);
			}
			
			//if the bit mask contains the O2S7C parameter
			if (SensorsBits[7] == (SensorsBits[7] | 0x40))
			{
				sensor O2S7C = new sensor();
				O2S7C.SetName(context.getString(R.string.O2S7C));
				O2S7C.SetUnits("");
				O2S7C.SetQuery("013A");
				AllSensorsList.add(O2S7C);
			}
			
			//if the bit mask contains the O2S8C parameter
			if (SensorsBits[7] == (SensorsBits[7] | 0x20))
			{
				sensor O2S8C = new sensor();
				O2S8C.SetName(context.getString(R.string.O2S8C));
				O2S8C.SetUnits("");
				O2S8C.SetQuery("013B");
				AllSensorsList.add(O2S8C);
			}
			
			//if the bit mask contains the Catalyst Temp parameter
			if (SensorsBits[7] == (SensorsBits[7] | 0x10))
			{
				sensor CatTempB1S1 = new sensor();
				CatTempB1S1.SetName(context.getString(R.string.CatTempB1S1));
				CatTempB1S1.SetUnits("\u00b0C");
				CatTempB1S1.SetQuery("013C");
				AllSensorsList.add(CatTempB1S1);
			}
			
			//if the bit mask contains the Catalyst Temp parameter
			if (SensorsBits[7] == (SensorsBits[7] | 0x08))
			{
				sensor CatTempB2S1 = new sensor();
				CatTempB2S1.SetName(context.getString(R.string.CatTempB2S1));
				CatTempB2S1.SetUnits("\u00b0C");
				CatTempB2S1.SetQuery("013D");
				AllSensorsList.add(CatTempB2S1);
			}
			
			//if the bit mask contains the Catalyst Temp parameter
			if (SensorsBits[7] == (SensorsBits[7] | 0x04))
			{
				sensor CatTempB1S2 = new sensor();
				CatTempB1S2.SetName(context.getString(R.string.CatTempB1S2));
				CatTempB1S2.SetUnits("\u00b0C");
				CatTempB1S2.SetQuery("013E");
				AllSensorsList.add(CatTempB1S2);
			}
			
			//if the bit mask contains the Catalyst Temp parameter
			if (SensorsBits[7] == (SensorsBits[7] | 0x02))
			{
				sensor CatTempB2S2 = new sensor();
				CatTempB2S2.SetName(context.getString(R.string.CatTempB2S2));
				CatTempB2S2.SetUnits("\u00b0C");
				CatTempB2S2.SetQuery("013F");
				AllSensorsList.add(CatTempB2S2);
			}
			
			//if the bit mask contains the Control Module Voltage parameter
			if (SensorsBits[8] == (SensorsBits[8] | 0x40))
			{
				// Worked example: entry 8 with mask 0x40 (j = 1) gives 64 + 1 + 1 = 66 = 0x42.
				// Mask 0x01 of entry 7 and mask 0x80 of entry 8 (queries 0140 and 0141) have no
				// branch and are ignored.
				sensor ControlModuleVoltage = new sensor();
				ControlModuleVoltage.SetName(context.getString(R.string.ControlModuleVoltage));
				ControlModuleVoltage.SetUnits("V");
				ControlModuleVoltage.SetQuery("0142");
				AllSensorsList.add(ControlModuleVoltage);
			}

			//if the bit mask contains the Absolute load value parameter
			if (SensorsBits[8] == (SensorsBits[8] | 0x20))
			{
				sensor AbsoluteloadValue = new sensor();
				AbsoluteloadValue.SetName(context.getString(R.string.AbsoluteloadValue));
				AbsoluteloadValue.SetUnits("%");
				AbsoluteloadValue.SetQuery("0143");
				AllSensorsList.add(AbsoluteloadValue);
			}
	
			//if the bit mask contains the Command Equivalence Ratio parameter
			if (SensorsBits[8] == (SensorsBits[8] | 0x10))
			{
				sensor CommandEquivalenceRatio = new sensor();
				CommandEquivalenceRatio.SetName(context.getString(R.string.CommandEquivalenceRatio));
				CommandEquivalenceRatio.SetUnits("N/A");
				CommandEquivalenceRatio.SetQuery("0144");
				AllSensorsList.add(CommandEquivalenceRatio);
			}

			//if the bit mask contains the Relative Thorttle Position parameter
			if (SensorsBits[8] == (SensorsBits[8] | 0x08))
			{
				sensor RelativeThrottlePosition = new sensor();
				RelativeThrottlePosition.SetName(context.getString(R.string.RelativeThrottlePosition));
				RelativeThrottlePosition.SetUnits("%");
				RelativeThrottlePosition.SetQuery("0145");
				AllSensorsList.add(RelativeThrottlePosition);
			}
			
			//if the bit mask contains the Ambient Air Temperature parameter
			if (SensorsBits[8] == (SensorsBits[8] | 0x04))
			{
				sensor AmbientAirTemperature = new sensor();
				AmbientAirTemperature.SetName(context.getString(R.string.AmbientAirTemperature));
				AmbientAirTemperature.SetUnits("\u00b0C");
				AmbientAirTemperature.SetQuery("0146");
				AllSensorsList.add(AmbientAirTemperature);
			}

			//if the bit mask contains the Absolute Throttle Position B parameter
			if (SensorsBits[8] == (SensorsBits[8] | 0x02))
			{
				sensor AbsoluteThrottlePositionB = new sensor();
				AbsoluteThrottlePositionB.SetName(context.getString(R.string.AbsoluteThrottlePositionB));
				AbsoluteThrottlePositionB.SetUnits("%");
				AbsoluteThrottlePositionB.SetQuery("0147");
				AllSensorsList.add(AbsoluteThrottlePositionB);
			}

			//if the bit mask contains the Absolute Throttle Position C parameter
			if (SensorsBits[8] == (SensorsBits[8] | 0x01))
			{
				sensor AbsoluteThrottlePositionC = new sensor();
				AbsoluteThrottlePositionC.SetName(context.getString(R.string.AbsoluteThrottlePositionC));
				AbsoluteThrottlePositionC.SetUnits("%");
				AbsoluteThrottlePositionC.SetQuery("0148");
				AllSensorsList.add(AbsoluteThrottlePositionC);
			}

			//if the bit mask contains the Accelerator Pedal Position D parameter
			if (SensorsBits[9] == (SensorsBits[9] | 0x80))
			{
				sensor AcceleratorPedalPositionD = new sensor();
				AcceleratorPedalPositionD.SetName(context.getString(R.string.AcceleratorPedalPositionD));
				AcceleratorPedalPositionD.SetUnits("%");
				AcceleratorPedalPositionD.SetQuery("0149");
				AllSensorsList.add(AcceleratorPedalPositionD);
			}

			//if the bit mask contains the Accelerator Pedal Position E parameter
			if (SensorsBits[9] == (SensorsBits[9] | 0x40))
			{
				sensor AcceleratorPedalPositionE = new sensor();
				AcceleratorPedalPositionE.SetName(context.getString(R.string.AcceleratorPedalPositionE));
				AcceleratorPedalPositionE.SetUnits("%");
				AcceleratorPedalPositionE.SetQuery("014A");
				AllSensorsList.add(AcceleratorPedalPositionE);
			}

			//if the bit mask contains the Accelerator Pedal Position F parameter
			if (SensorsBits[9] == (SensorsBits[9] | 0x20))
			{
				sensor AcceleratorPedalPositionF = new sensor();
				AcceleratorPedalPositionF.SetName(context.getString(R.string.AcceleratorPedalPositionF));
				AcceleratorPedalPositionF.SetUnits("%");
				AcceleratorPedalPositionF.SetQuery("014B");
				AllSensorsList.add(AcceleratorPedalPositionF);
			}

			//if the bit mask contains the Commanded Throttle Actuator parameter
			if (SensorsBits[9] == (SensorsBits[9] | 0x10))
			{
				sensor CommandedThrottleActuator = new sensor();
				CommandedThrottleActuator.SetName(context.getString(R.string.CommandedThrottleActuator));
				CommandedThrottleActuator.SetUnits("%");
				CommandedThrottleActuator.SetQuery("014C");
				AllSensorsList.add(CommandedThrottleActuator);
			}

			//if the bit mask contains the Time Run With MIL On parameter
			if (SensorsBits[9] == (SensorsBits[9] | 0x08))
			{
				sensor TimeRunWithMILOn = new sensor();
				TimeRunWithMILOn.SetName(context.getString(R.string.TimeRunWithMILOn));
				TimeRunWithMILOn.SetUnits("min");
				TimeRunWithMILOn.SetQuery("014D");
				AllSensorsList.add(TimeRunWithMILOn);
			}
			
			//if the bit mask contains the Time Since Trouble Codes Cleared parameter
			if (SensorsBits[9] == (SensorsBits[9] | 0x04))
			{
				sensor TimeSinceTroubleCodesCleared = new sensor();
				TimeSinceTroubleCodesCleared.SetName(context.getString(R.string.TimeSinceTroubleCodesCleared));
				TimeSinceTroubleCodesCleared.SetUnits("min");
				TimeSinceTroubleCodesCleared.SetQuery("014E");
				AllSensorsList.add(TimeSinceTroubleCodesCleared);
			}
			
			//if the bit mask contains the Max Value For OSVOSC parameter
			if (SensorsBits[9] == (SensorsBits[9] | 0x02))
			{
				sensor MaxValueForOSVOSC = new sensor();
				MaxValueForOSVOSC.SetName(context.getString(R.string.MaxValueForOSVOSC));
				MaxValueForOSVOSC.SetUnits("");
				MaxValueForOSVOSC.SetQuery("014F");
				AllSensorsList.add(MaxValueForOSVOSC);
			}
			
			//if the bit mask contains the Max Value For Air Flow Rate parameter
			if (SensorsBits[9] == (SensorsBits[9] | 0x01))
			{
				sensor MaxValueForAirFlowRateFromMassAirFlowSensor = new sensor();
				MaxValueForAirFlowRateFromMassAirFlowSensor.SetName(context.getString(R.string.MaximumValueForAirFlowRateFromMassAirFlowSensor));
				MaxValueForAirFlowRateFromMassAirFlowSensor.SetUnits("");
				MaxValueForAirFlowRateFromMassAirFlowSensor.SetQuery("0150");
				AllSensorsList.add(MaxValueForAirFlowRateFromMassAirFlowSensor);
			}

			//if the bit mask contains the Fuel Type parameter
			if (SensorsBits[10] == (SensorsBits[10] | 0x80))
			{
				sensor FuelType = new sensor();
				FuelType.SetName(context.getString(R.string.FuelType));
				FuelType.SetUnits("");
				FuelType.SetQuery("0151");
				AllSensorsList.add(FuelType);
			}
			
			//if the bit mask contains the Ethanol Fuel % parameter
			if (SensorsBits[10] == (SensorsBits[10] | 0x40))
			{
				sensor EthanolFuel = new sensor();
				EthanolFuel.SetName(context.getString(R.string.EthanolFuel));
				EthanolFuel.SetUnits("%");
				EthanolFuel.SetQuery("0152");
				AllSensorsList.add(EthanolFuel);
			}

			//if the bit mask contains the Absolute Evap System Vapor Pressure parameter
			if (SensorsBits[10] == (SensorsBits[10] | 0x20))
			{
				sensor AbsoluteEvapSystemVaporPressure = new sensor();
				AbsoluteEvapSystemVaporPressure.SetName(context.getString(R.string.AbsoluteEvapSystemVaporPressure));
				AbsoluteEvapSystemVaporPressure.SetUnits("kPa");
				AbsoluteEvapSystemVaporPressure.SetQuery("0153");
				AllSensorsList.add(AbsoluteEvapSystemVaporPressure);
			}
			
			//if the bit mask contains the Evap System Vapor Pressure (1) parameter
			if (SensorsBits[10] == (SensorsBits[10] | 0x10))
			{
				sensor EvapSystemVaporPressure = new sensor();
				EvapSystemVaporPressure.SetName(context.getString(R.string.EvapSystemVaporPressure1));
				EvapSystemVaporPressure.SetUnits("Pa");
				EvapSystemVaporPressure.SetQuery("0154");
				AllSensorsList.add(EvapSystemVaporPressure);
			}

			//if the bit mask contains the Short Term Second Oxygen Sensor Trim parameter
			if (SensorsBits[10] == (SensorsBits[10] | 0x08))
			{
				sensor STSOB1B3 = new sensor();
				STSOB1B3.SetName(context.getString(R.string.STSOB1B3));
				STSOB1B3.SetUnits("%");
				STSOB1B3.SetQuery("0155");
				AllSensorsList.add(STSOB1B3);
			}
			
			//if the bit mask contains the Long Term Second Oxygen Sensor Trim parameter
			if (SensorsBits[10] == (SensorsBits[10] | 0x04))
			{
				sensor LTSOB1B3 = new sensor();
				LTSOB1B3.SetName(context.getString(R.string.LTSOB1B3));
				LTSOB1B3.SetUnits("%");
				LTSOB1B3.SetQuery("0156");
				AllSensorsList.add(LTSOB1B3);
			}
			
			//if the bit mask contains the Short Term Second Oxygen Sensor Trim parameter
			if (SensorsBits[10] == (SensorsBits[10] | 0x02))
			{
				sensor STSOB2B4 = new sensor();
				STSOB2B4.SetName(context.getString(R.string.STSOB2B4));
				STSOB2B4.SetUnits("%");
				STSOB2B4.SetQuery("0157");
				AllSensorsList.add(STSOB2B4);
			}
			
			//if the bit mask contains the Long Term Second Oxygen Sensor Trim parameter
			if (SensorsBits[10] == (SensorsBits[10] | 0x01))
			{
				sensor LTSOB2B4 = new sensor();
				LTSOB2B4.SetName(context.getString(R.string.LTSOB2B4));
				LTSOB2B4.SetUnits("%");
				LTSOB2B4.SetQuery("0158");
				AllSensorsList.add(LTSOB2B4);
			}
			
			//if the bit mask contains the Fuel Rail Pressure 3 parameter
			if (SensorsBits[11] == (SensorsBits[11] | 0x80))
			{
				sensor FuelRailPressure3 = new sensor();
				FuelRailPressure3.SetName(context.getString(R.string.FuelRailPressure3));
				FuelRailPressure3.SetUnits("kPa");
				FuelRailPressure3.SetQuery("0159");
				AllSensorsList.add(FuelRailPressure3);
			}
			
			//if the bit mask contains the Relative Accelerator Pedal Position parameter
			if (SensorsBits[11] == (SensorsBits[11] | 0x40))
			{
				sensor RelativeAcceleratorPedalPosition = new sensor();
				RelativeAcceleratorPedalPosition.SetName(context.getString(R.string.RelativeAcceleratorPedalPosition));
				RelativeAcceleratorPedalPosition.SetUnits("%");
				RelativeAcceleratorPedalPosition.SetQuery("015A");
				AllSensorsList.add(RelativeAcceleratorPedalPosition);
			}

			//if the bit mask contains the Hybrid Battery Pack remaining life parameter
			if (SensorsBits[11] == (SensorsBits[11] | 0x20))
			{
				sensor HybridBatteryPackRemainingLife = new sensor();
				HybridBatteryPackRemainingLife.SetName(context.getString(R.string.HybridBatteryPackRemainingLife));
				HybridBatteryPackRemainingLife.SetUnits("%");
				HybridBatteryPackRemainingLife.SetQuery("015B");
				AllSensorsList.add(HybridBatteryPackRemainingLife);
			}
			
			//if the bit mask contains the Engine Oil Temperature parameter
			if (SensorsBits[11] == (SensorsBits[11] | 0x10))
			{
				sensor EngineOilTemperature = new sensor();
				EngineOilTemperature.SetName(context.getString(R.string.EngineOilTemperature));
				EngineOilTemperature.SetUnits("\u00b0C");
				EngineOilTemperature.SetQuery("015C");
				AllSensorsList.add(EngineOilTemperature);
			}

			//if the bit mask contains the Fuel Injection Timing parameter
			if (SensorsBits[11] == (SensorsBits[11] | 0x08))
			{
				sensor FuelInjectionTiming = new sensor();
				FuelInjectionTiming.SetName(context.getString(R.string.FuelInjectionTiming));
				FuelInjectionTiming.SetUnits("\u00b0");
				FuelInjectionTiming.SetQuery("015D");
				AllSensorsList.add(FuelInjectionTiming);
			}
			
			//if the bit mask contains the Engine Fuel Rate parameter
			if (SensorsBits[11] == (SensorsBits[11] | 0x04))
			{
				sensor EngineFuelRate = new sensor();
				EngineFuelRate.SetName(context.getString(R.string.EngineFuelRate));
				EngineFuelRate.SetUnits("L/h");
				EngineFuelRate.SetQuery("015E");
				AllSensorsList.add(EngineFuelRate);
			}
			
			//if the bit mask contains the Emission Requirements to which vehicle is designed parameter
			if (SensorsBits[11] == (SensorsBits[11] | 0x02))
			{
				sensor EmissionRequirementsToWhichVehicleIsDesigned = new sensor();
				EmissionRequirementsToWhichVehicleIsDesigned.SetName(context.getString(R.string.EmissionRequirementsToWhichVehicleIsDesigned));
				EmissionRequirementsToWhichVehicleIsDesigned.SetUnits("bits");
				EmissionRequirementsToWhichVehicleIsDesigned.SetQuery("015F");
				AllSensorsList.add(EmissionRequirementsToWhichVehicleIsDesigned);
			}
			
			//if the bit mask contains the Driver's demand engine parameter
			if (SensorsBits[12] == (SensorsBits[12] | 0x80))
			{
				// Entry 12 is the last one read: mask 0x80 (j = 0) gives 96 + 0 + 1 = 97 = 0x61.
				// Mask 0x01 of entry 11 (query 0160) has no branch and is ignored.
				sensor DriverDemandEngine = new sensor();
				DriverDemandEngine.SetName(context.getString(R.string.DriverDemandEngine));
				DriverDemandEngine.SetUnits("%");
				DriverDemandEngine.SetQuery("0161");
				AllSensorsList.add(DriverDemandEngine);
			}
			
			//if the bit mask contains the Actual Engine % Torque parameter
			if (SensorsBits[12] == (SensorsBits[12] | 0x40))
			{
				sensor ActualFnginePercentTorque = new sensor();
				ActualFnginePercentTorque.SetName(context.getString(R.string.ActualFnginePercentTorque));
				ActualFnginePercentTorque.SetUnits("%");
				ActualFnginePercentTorque.SetQuery("0162");
				AllSensorsList.add(ActualFnginePercentTorque);
			}
			
			//if the bit mask contains the Engine Reference torque parameter
			if (SensorsBits[12] == (SensorsBits[12] | 0x20))
			{
				sensor EngineReferenceTorque = new sensor();
				EngineReferenceTorque.SetName(context.getString(R.string.EngineReferenceTorque));
				EngineReferenceTorque.SetUnits("Nm");
				EngineReferenceTorque.SetQuery("0163");
				AllSensorsList.add(EngineReferenceTorque);
			}
						
			//if the bit mask contains the Engine % Torque Data parameter
			if (SensorsBits[12] == (SensorsBits[12] | 0x10))
			{
				// Masks 0x08 to 0x01 of entry 12 (queries 0165 to 0168) are not tested, so no
				// query past 0164 is ever added.
				sensor EnginePercentTorqueData = new sensor();
				EnginePercentTorqueData.SetName(context.getString(R.string.EnginePercentTorqueData));
				EnginePercentTorqueData.SetUnits("");
				EnginePercentTorqueData.SetQuery("0164");
				AllSensorsList.add(EnginePercentTorqueData);
			}
		}
	}
	
	
	/*
	 * The following function retrieves the number of sensors that are currently available
	 * by this particular car.
	 */
	public int GetSensorsCount()
	{
		// The count is taken under the same lock as the rebuild, so it never reflects a half-built
		// list. It is zero before the first prepare and after a null or short mask. Once returned
		// it can be stale if another thread rebuilds.
		synchronized (this)
		{
			return AllSensorsList.size();
		}
	}
	
	
	/*
	 * The following function is used to copy the whole list of sensors that are currently available
	 * by this vehicle to the provided target list.
	 */
	public void GetSensorsList(ArrayList<sensor> target)
	{
		// A null target is ignored without taking the lock and without any error.
		if (target == null)
		{
			return;
		}
		
		synchronized (this)
		{
			// The target is cleared first, so whatever it held is dropped even when this list is
			// empty. It ends as an exact snapshot.
			target.clear();
			
			// This copies references, not sensors. The caller may reorder or shrink its own list
			// freely, but changes to a sensor object show here too. The lock is held for the whole
			// loop, so a concurrent PrepareSensorsList cannot leave the snapshot mixed between two
			// masks.
			for (int counter = 0; counter < AllSensorsList.size(); counter++)
			{
				target.add(AllSensorsList.get(counter));
			}
		}
	}
	
	
	/*
	 * The following function is used to copy the list of oxygen sensors that are currently available
	 * by this vehicle to the provided target list.
	 */
	public void GetO2SensorsList(ArrayList<sensor> target)
	{
		// A null target is ignored without taking the lock and without any error.
		if (target == null)
		{
			return;
		}
		
		synchronized (this)
		{
			// Old contents of the target are always dropped, so an empty O2SensorsList yields an
			// empty target.
			target.clear();
			
			// As with GetSensorsList, the same sensor objects are shared with both internal lists,
			// not copied.
			for (int counter = 0; counter < O2SensorsList.size(); counter++)
			{
				target.add(O2SensorsList.get(counter));
			}
		}
	}
	
	
	/*
	 * The following function is used to retrieve the number of oxygen sensors that are currently available
	 * by this vehicle.
	 */
	public synchronized int GetO2SensorsListCount()
	{
		// This is zero until a mask with at least one of the 0114 to 011B flags set has been
		// prepared.
		int aResult = O2SensorsList.size();
		
		return aResult;
	}
	
}
