/*
 * Holds a rolling window of numeric sensor readings in one series and attaches it to or detaches
 * it from an XYPlot. Readings arrive as strings through AddSensorValue, and the series' tracked
 * minimum and maximum y are passed through.
 */
package com.dravinex;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;

public class sensorChartView {
	private series seriesA = new series();
	private int sensorIndex = -1;
	private String value = "";
	private String units = "";
	private int samplesCount = 100;	
	
	public void SetTitle (String aValue){
		synchronized (this){
			seriesA.SetTitle(aValue);
		}
	}
	
	public void SetSamplesCount(int aCount) {
		synchronized (this){
			samplesCount = aCount;
		}
	}
	
	public void SetSensorIndex (int aIndex){
		synchronized (this){
			sensorIndex = aIndex;
		}
	}
	
	public int GetSensorIndex(){
		synchronized (this){			
			return sensorIndex;
		}
	}
	
	/**
	 * Text that fails to parse is plotted as 0.0. The trim runs before the add, so the series
	 * settles at samplesCount + 1 points: with 100, a size of 101 drops index 0 and the add brings
	 * it back to 101.
	 */
	public void AddSensorValue(long aIndex,String aValueS){
		double aValue = 0.0;
		try{
			aValue = Double.parseDouble(aValueS);
		}
		catch (NumberFormatException e){
			
		}
	
		// keep only the most recent samples
		if (seriesA.size() > samplesCount){
			seriesA.remove(0);
		}
		
		seriesA.add(aIndex,aValue);
	}
	
	public void SetSensorUnits (String aUnits){
		synchronized (this){
			units = aUnits;	
		}
	}
	
	public void CreateSerie(XYPlot chart ,int lineColor, int pointColor) {
		if (chart != null){
			LineAndPointFormatter series1Format =
					new LineAndPointFormatter(lineColor, pointColor, null, null);
		
		    chart.addSeries(seriesA, series1Format);
		}
	}
	
	public void DeleteSerie(XYPlot chart) {
		if (chart != null){
			chart.removeSeries(seriesA);
		}
	}
	
	public void ClearData() {
		seriesA.removeAll();
	}
	
	public double getMaxY() {
		return seriesA.getMaxY();
	}
	
	public double getMinY() {
		return seriesA.getMinY();
	}
}
