/*
 * Implements the androidplot XYSeries as two parallel lists of x and y doubles, and keeps the
 * largest and smallest y in fields so they can be read without a scan. add keeps the extremes up
 * to date, and remove rescans when it deletes an extreme. addFirst, removeFirst and removeAll
 * leave the extremes unchanged.
 */
package com.dravinex;

import com.androidplot.xy.XYSeries;

import java.util.ArrayList;

public class series implements XYSeries{
	private String name = "sample";
	private double fYMax = 0;
	private double fYMin = 0;
	ArrayList<Double> xValues = new ArrayList<>();	
	ArrayList<Double> yValues = new ArrayList<>();
	
		
	public synchronized void add(double x, double y){						
	
		// The first value into an empty list resets both extremes: adding 5 gives a max and min of
		// 5, then adding 8 raises the max to 8.
		if (yValues.size()==0){
			fYMax = y;
			fYMin = y;
		}
		else{
			if (y > fYMax)
				fYMax = y;
			if (y < fYMin)
				fYMin = y;
		}
		xValues.add(x);
		yValues.add(y);		
	}
	
	public synchronized void addFirst(double x,double y,int index){
		xValues.add(index, x);
		yValues.add(index, y);		
	}
	
	public void remove(int index){
		synchronized (yValues) {	
			// recompute the extremes when the removed value was one of them
			if (fYMax == yValues.get(index)){				
				if (index > 0)
					fYMax = yValues.get(0);
				else
					fYMax = yValues.get(1);
				
				for (int i=0; i < yValues.size(); i++)
				{
					if (i != index)
						if (yValues.get(i) > fYMax){
							fYMax = yValues.get(i);
						}
				}					  		 
			}
						
			if (fYMin == yValues.get(index)){
				
				if (index > 0)
					fYMin = yValues.get(0);
				else
					fYMin = yValues.get(1);
				
				for (int i=0; i < yValues.size(); i++)
				{
					if (i != index)
						if (yValues.get(i) < fYMin){
							fYMin = yValues.get(i);
						}
				}				
				
			}
			
			synchronized (xValues) {
				xValues.remove(index);
				yValues.remove(index);
			}
		}
		
	}
	
	public void removeAll(){
		synchronized (yValues) {
			synchronized (xValues) {
				xValues.clear();
				yValues.clear();
			}
		}
	}
	
	public synchronized void removeFirst(int index){
		xValues.remove(index);
		yValues.remove(index);
	}
	
	
	
	@Override
	public String getTitle() {
		
		return name;
	}
	public void SetTitle(String aname) {
		name = aname;
	}
	@Override
	public int size() {		
		return xValues.size();
	}
	@Override
	public synchronized Number getX(int index) {
		synchronized (xValues) {			
			return (xValues.size() > index) ? xValues.get(index) :  null ;
		}
	}
	
	@Override
	public Number getY(int index) {
		synchronized (yValues) {
			return (yValues.size() > index) ? yValues.get(index) :  null ;
		}		
	}
	
	public double getMaxY(){
		return fYMax;
	}
	
	public double getMinY(){
		return fYMin;
	}
}
