/*
 * Shows a table of fields decoded from a VIN string passed in the launching intent under the extra
 * "VIN". onCreate always adds the raw VIN as the first row. Only when CheckVIN accepts the string
 * does it add manufacturer, model year and sequential-number rows. Each of those comes from a
 * lookup over a fixed slice of VINRead. AddLine appends each label/value pair as a row in call
 * order, alternating row backgrounds through the shared LineColorDark flag.
 */
package com.dravinex;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VINDecoderActivity extends Activity  {

	/**
	 * Holds the VIN read from the intent; every Get method slices it at fixed indexes, so they
	 * rely on CheckVIN having passed first.
	 */
	private String VINRead = "";
	/**
	 * Background toggle shared across AddLine calls; false means the next row is drawn white.
	 */
	private boolean LineColorDark = false;
	/**
	 * Container from the layout that every row is appended to; it must be set before the first
	 * AddLine call.
	 */
	private LinearLayout rootLinear = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vindecoder); 
		rootLinear = (LinearLayout)findViewById(R.id.linearLayoutVINRoot);
		VINRead = getIntent().getStringExtra("VIN");
		// The VIN row is added before validation, so an unaccepted string is still shown to the
		// user.
		AddLine("VIN",VINRead);
		// The substrings used below reach index 16, so decoding runs only for 17-character input;
		// otherwise the screen shows the VIN row alone.
		if (CheckVIN())
		{
			String AManufacturer = GetManufacturer();
			AddLine(getString(R.string.VIN_Manufacturer),AManufacturer);
			AddLine(getString(R.string.VIN_Year),GetYear());
			AddLine(getString(R.string.VIN_Sequential_Number),GetSeqNumber());
		}
		
	} 
	
	
	/**
	 * Builds one horizontal row with a fixed-width title on the left and a right-aligned value
	 * filling the rest, then appends it to rootLinear, so rows appear in call order.
	 */
	private void AddLine(String aTitle,String aData)
	{
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,ActionBar.LayoutParams.WRAP_CONTENT));
		// Rows alternate between white and light gray backgrounds
		if (!LineColorDark)
			row.setBackgroundColor(Color.WHITE);
		else
			row.setBackgroundColor(Color.LTGRAY);
		// Flipping after coloring gives VIN white, manufacturer gray, year white and sequential
		// number gray.
		LineColorDark = !LineColorDark;
		
		TextView Title = new TextView(this);
		// A fixed width of 170 pixels keeps all titles in one aligned column regardless of label
		// length.
		Title.setLayoutParams(new ActionBar.LayoutParams(170,ActionBar.LayoutParams.WRAP_CONTENT));
		// The float overload of setTextSize is in scaled pixels, so the size follows the user's
		// font setting.
		Title.setTextSize(19);
		
		TextView Data = new TextView(this);
		Data.setTextSize(19);
		Data.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,ActionBar.LayoutParams.WRAP_CONTENT));
		Data.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		Title.setText(aTitle);
		Data.setText(aData);
		row.addView(Title);
		row.addView(Data);
		rootLinear.addView(row);
	}
	
	/**
	 * Checks length only; characters are not validated, and any lookup that finds nothing returns
	 * "Unknown" instead.
	 */
	private boolean CheckVIN()
	{
		boolean aResult = false;
		if (VINRead.length() == 17)
			aResult = true;
		
		return aResult;
		
	}

	/**
	 * Maps the first three VIN characters to a manufacturer label by testing codes in order, and
	 * returns the first match.
	 */
	private String GetManufacturer()
	{
		String aResult = "Unknown";
		// Characters at indexes 0 to 2, end index exclusive.
		String WMI = VINRead.substring(0,3);
		
		// First match wins, so longer codes sit before their shorter prefixes: 1G3, 1GC and 1GM
		// precede 1G, 2G1 and 2G2 precede 2G, and 2HM precedes 2H. For "1GC", the 1C, 1F and 1G3
		// tests fail and the 1GC branch returns before 1G is reached.
		if (WMI.contains("AAV"))
			aResult = "Volkswagen (South Africa)";
		else if (WMI.contains("AFA"))
			aResult = "Ford (South Africa)";
		else if (WMI.contains("CL9"))
			aResult = "Wallyscar (Tunisia)";
		else if (WMI.contains("JA"))
			aResult = "Isuzu (Japan)";
		else if (WMI.contains("JF"))
			aResult = "Fuji Heavy Industries (Japan)";
		else if (WMI.contains("JH"))
			aResult = "Honda (Japan)";
		else if (WMI.contains("JMB"))
			aResult = "Mitsubishi (Japan)";
		else if (WMI.contains("JMZ"))
			aResult = "Mazda (Japan)";
		else if (WMI.contains("JN"))
			aResult = "Nissan (Japan)";
		else if (WMI.contains("JS"))
			aResult = "Suzuki (Japan)";
		else if (WMI.contains("JT"))
			aResult = "Toyota (Japan)";
		else if (WMI.contains("KL"))
			aResult = "Daewoo (South Korea)";
		else if (WMI.contains("KMH"))
			aResult = "Hyundai (South Korea)";
		else if (WMI.contains("KN"))
			aResult = "Kia (South Korea)";
		else if (WMI.contains("KPT"))
			aResult = "SsangYong (South Korea)";
		else if (WMI.contains("SAJ"))
			aResult = "Jaguar (United Kingdom)";
		else if (WMI.contains("SAL"))
			aResult = "Land Rover (United Kingdom)";
		else if (WMI.contains("SAR"))
			aResult = "Rover (United Kingdom)";
		else if (WMI.contains("SCC"))
			aResult = "Lotus Cars (United Kingdom)";
		else if (WMI.contains("TMA"))
			aResult = "Hyundai (Czech Republic)";
		else if (WMI.contains("TMB"))
			aResult = "\u0160koda (Czech Republic)";
		else if (WMI.contains("TRU"))
			aResult = "Audi (Hungary)";
		else if (WMI.contains("UU"))
			aResult = "Dacia (Romania)";
		else if (WMI.contains("VA0"))
			aResult = "\u00d6AF (Austria)";
		else if (WMI.contains("VF1"))
			aResult = "Renault (France)";
		else if (WMI.contains("VF3"))
			aResult = "Peugeot (France)";
		else if (WMI.contains("VF7"))
			aResult = "Citro\u00ebn (France)";
		else if (WMI.contains("VSS"))
			aResult = "SEAT (Spain)";
		else if (WMI.contains("VV9"))
			aResult = "Tauro Sport Auto (Spain)";
		else if (WMI.contains("WAU"))
			aResult = "Audi (Germany)";
		else if (WMI.contains("WAP"))
			aResult = "Alpina (Germany)";
		else if (WMI.contains("WBA"))
			aResult = "BMW (Germany)";
		else if (WMI.contains("WBS"))
			aResult = "BMW M (Germany)";
		else if (WMI.contains("WDB"))
			aResult = "Mercedes-Benz (Germany)";
		else if (WMI.contains("WDC"))
			aResult = "DaimlerChrysler AG/Daimler AG (Germany)";
		else if (WMI.contains("WDD"))
			aResult = "DaimlerChrysler AG/Daimler AG (Germany)";
		else if (WMI.contains("WMX"))
			aResult = "DaimlerChrysler AG/Daimler AG (Germany)";
		else if (WMI.contains("WEB"))
			aResult = "EvoBus (Germany)";
		else if (WMI.contains("WF0"))
			aResult = "Ford (Germany)";
		else if (WMI.contains("WJR"))
			aResult = "Irmscher (Germany)";
		else if (WMI.contains("WKK"))
			aResult = "K\u00e4ssbohrer (Germany)";
		else if (WMI.contains("WMA"))
			aResult = "MAN (Germany)";
		else if (WMI.contains("WME"))
			aResult = "Smart (Germany)";
		else if (WMI.contains("WMW"))
			aResult = "Mini (Germany)";
		else if (WMI.contains("WP0"))
			aResult = "Porsche car (Germany)";
		else if (WMI.contains("WP1"))
			aResult = "Porsche SUV (Germany)";
		else if (WMI.contains("WUA"))
			aResult = "Quattro (Germany)";
		else if (WMI.contains("WVG"))
			aResult = "Volkswagen (Germany)";
		else if (WMI.contains("WVW"))
			aResult = "Volkswagen (Germany)";
		else if (WMI.contains("WV1"))
			aResult = "Volkswagen Commercial Vehicles (Germany)";
		else if (WMI.contains("WV2"))
			aResult = "Volkswagen Commercial Vehicles (Germany)";
		else if (WMI.contains("W0L"))
			aResult = "Opel/Vauxhall (Germany)";
		else if (WMI.contains("WVW"))
			aResult = "Volkswagen (Germany)";
		else if (WMI.contains("YK1"))
			aResult = "Saab (Finland)";
		else if (WMI.contains("YS3"))
			aResult = "Saab (Sweden)";
		else if (WMI.contains("YTN"))
			aResult = "Saab NEVS (Sweden)";
		else if (WMI.contains("YV1"))
			aResult = "Volvo (Sweden)";
		else if (WMI.contains("ZAR"))
			aResult = "Alfa Romeo (Italy)";
		else if (WMI.contains("ZFA"))
			aResult = "Fiat (Italy)";
		else if (WMI.contains("ZFF"))
			aResult = "Ferrari (Italy)";
		else if (WMI.contains("ZHW"))
			aResult = "Lamborghini (Italy)";
		else if (WMI.contains("ZLA"))
			aResult = "Lancia (Italy)";
		else if (WMI.contains("1C"))
			aResult = "Chrysler (United States)";
		else if (WMI.contains("1F"))
			aResult = "Ford (United States)";
		else if (WMI.contains("1G3"))
			aResult = "Oldsmobile (United States)";
		else if (WMI.contains("1GC"))
			aResult = "Chevrolet (United States)";
		else if (WMI.contains("1GM"))
			aResult = "Pontiac (United States)";
		else if (WMI.contains("1G"))
			aResult = "General Motors (United States)";
		else if (WMI.contains("1H"))
			aResult = "Honda (United States)";
		else if (WMI.contains("1J"))
			aResult = "Jeep (United States)";
		else if (WMI.contains("1L"))
			aResult = "Lincoln (United States)";
		else if (WMI.contains("1M"))
			aResult = "Mercury (United States)";
		else if (WMI.contains("1N"))
			aResult = "Nissan (United States)";
		else if (WMI.contains("1VW"))
			aResult = "Volkswagen (United States)";
		else if (WMI.contains("1YV"))
			aResult = "Mazda (United States)";
		else if (WMI.contains("2F"))
			aResult = "Ford (Canada)";
		else if (WMI.contains("2G1"))
			aResult = "Chevrolet (Canada)";
		else if (WMI.contains("2G2"))
			aResult = "Pontiac (Canada)";
		else if (WMI.contains("2G"))
			aResult = "General Motors (Canada)";
		else if (WMI.contains("2HM"))
			aResult = "Hyundai (Canada)";
		else if (WMI.contains("2H"))
			aResult = "Honda (Canada)";
		else if (WMI.contains("2M"))
			aResult = "Mercury (Canada)";
		else if (WMI.contains("3F"))
			aResult = "Ford (Mexico)";
		else if (WMI.contains("3G"))
			aResult = "General Motors (Mexico)";
		else if (WMI.contains("3VW"))
			aResult = "Volkswagen (Mexico)";
		else if (WMI.contains("4F"))
			aResult = "Mazda (United States)";
		else if (WMI.contains("4M"))
			aResult = "Mercury (United States)";
		else if (WMI.contains("4S"))
			aResult = "Subaru (United States)";
		else if (WMI.contains("4T"))
			aResult = "Toyota (United States)";
		else if (WMI.contains("4US"))
			aResult = "BMW (United States)";
		else if (WMI.contains("5F"))
			aResult = "Honda (United States)";
		else if (WMI.contains("5L"))
			aResult = "Lincoln (United States)";
		else if (WMI.contains("6F"))
			aResult = "Ford (Australia)";
		else if (WMI.contains("6H"))
			aResult = "Holden (Australia)";
		else if (WMI.contains("6MM"))
			aResult = "Mitsubishi (Australia)";
		else if (WMI.contains("6T1"))
			aResult = "Toyota (Australia)";
		else if (WMI.contains("9BW"))
			aResult = "Volkswagen (Brazil)";
		
		// Still "Unknown" when no branch matched.
		return aResult;
	}
	
	/**
	 * Turns the tenth VIN character into a four-digit model year, or "Unknown" if the character is
	 * not in the table.
	 */
	private String GetYear()
	{
		String aResult = "Unknown";
		// Index 9 is the tenth character; a one-character string makes each contains test an exact
		// match.
		String YearCode = VINRead.substring(9,10);
		int AYear = 0;
		
		// The table covers A–H, J–N, P, R–T, V–Y and 1–9 as base years 1980 to 2009. I, O, Q, U, Z
		// and 0 leave AYear at 0, which yields "Unknown".
		if (YearCode.contains("A"))
			AYear = 1980;
		else if (YearCode.contains("B"))
			AYear = 1981;
		else if (YearCode.contains("C"))
			AYear = 1982;
		else if (YearCode.contains("D"))
			AYear = 1983;
		else if (YearCode.contains("E"))
			AYear = 1984;
		else if (YearCode.contains("F"))
			AYear = 1985;
		else if (YearCode.contains("G"))
			AYear = 1986;
		else if (YearCode.contains("H"))
			AYear = 1987;
		else if (YearCode.contains("J"))
			AYear = 1988;
		else if (YearCode.contains("K"))
			AYear = 1989;
		else if (YearCode.contains("L"))
			AYear = 1990;
		else if (YearCode.contains("M"))
			AYear = 1991;
		else if (YearCode.contains("N"))
			AYear = 1992;
		else if (YearCode.contains("P"))
			AYear = 1993;
		else if (YearCode.contains("R"))
			AYear = 1994;
		else if (YearCode.contains("S"))
			AYear = 1995;
		else if (YearCode.contains("T"))
			AYear = 1996;
		else if (YearCode.contains("V"))
			AYear = 1997;
		else if (YearCode.contains("W"))
			AYear = 1998;
		else if (YearCode.contains("X"))
			AYear = 1999;
		else if (YearCode.contains("Y"))
			AYear = 2000;
		else if (YearCode.contains("1"))
			AYear = 2001;
		else if (YearCode.contains("2"))
			AYear = 2002;
		else if (YearCode.contains("3"))
			AYear = 2003;
		else if (YearCode.contains("4"))
			AYear = 2004;
		else if (YearCode.contains("5"))
			AYear = 2005;
		else if (YearCode.contains("6"))
			AYear = 2006;
		else if (YearCode.contains("7"))
			AYear = 2007;
		else if (YearCode.contains("8"))
			AYear = 2008;
		else if (YearCode.contains("9"))
			AYear = 2009;
		
		// The current year in the device's time zone is the ceiling for the 30-year cycle below.
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		
		if (AYear != 0)
		{
			// Year codes repeat every 30 years: take the latest match not after the current year
			boolean aEndLoop = false;
			
			// The loop steps by 30 until it passes today.year, then steps back once, keeping the
			// latest year not after it. With base 1980 and a current year of 2025: 2010 is kept,
			// 2040 exceeds 2025, and the result is 2010. With base 2009: 2039 exceeds 2025 at
			// once, so 2009 stays.
			while (!aEndLoop) {
				AYear = AYear + 30;
				
				if (AYear > today.year)
				{
					aEndLoop = true;
					AYear = AYear - 30;
				}
			}
			aResult = String.valueOf(AYear);
		}
		
		return aResult;
	}
	
	private String GetSeqNumber()
	{
		// Six characters at indexes 11 to 16; CheckVIN's length of 17 keeps the end index in
		// range.
		return VINRead.substring(11, 17);
	}
	
}
