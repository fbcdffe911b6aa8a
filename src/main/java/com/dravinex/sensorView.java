/*
 * Builds a sensor readout inside a given LinearLayout: a title text, a bold value text and a thin
 * dark gray divider. A tap on the title or the value starts the View_SensorsSetup activity. The
 * display methods only touch the views after CreateSensorView has made them, so earlier calls do
 * nothing. SetSensorValue and SetSensorUnits only store strings that DisplayValue later joins.
 */
package com.dravinex;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

public class sensorView {
	private TextView TitleView = null;
	private TextView ValueView = null;
	private View LineView = null;
	private int sensorIndex = -1;
	private String value ="";
	private String units = "";
	
	
	
	public void DisplayTitle(String aValue){
		if (TitleView != null){
			TitleView.setText(aValue);
		}
	}
	
	/**
	 * Value and units are joined with no separator, so value 21.5 and units V show as 21.5V.
	 */
	public void DisplayValue(){
		if (ValueView != null){
			synchronized (this) {				
				ValueView.setText(value+units);
			}
		}
	}
	
	public void SetSensorIndex (int aIndex){
		sensorIndex = aIndex;
	}
	
	public int GetSensorIndex(){
		return sensorIndex;
	}
	
	public void SetSensorValue(String aValue){
		value = aValue;
	}
	
	public void SetSensorUnits (String aUnits){
		
		units = aUnits;
		
	}
	
	/**
	 * Nothing is built when rootItem is null. Text sizes 21 and 20 are in scaled pixels, the
	 * default unit of setTextSize. darkBackgroud gives both texts a light gray background, while
	 * the divider stays dark gray.
	 */
	public void CreateSensorView(LinearLayout rootItem,Context context,boolean darkBackgroud ){
		if (rootItem != null){
					
				TitleView = new TextView(context);
				TitleView.setLayoutParams( new ActionBar.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				TitleView.setGravity(Gravity.CENTER_HORIZONTAL);
				TitleView.setTextSize(21);
				TitleView.setText("");
				
				ValueView = new TextView(context);
				ValueView.setLayoutParams( new ActionBar.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				ValueView.setGravity(Gravity.CENTER_HORIZONTAL);
				ValueView.setTextSize(20);
				ValueView.setTypeface(null, Typeface.BOLD);
				ValueView.setText("");
				
				
				
				// The divider is one pixel high and full width, with a 5 pixel bottom margin below
				// it.
				ActionBar.LayoutParams aLayoutParams = new ActionBar.LayoutParams(LayoutParams.FILL_PARENT, 1);
				aLayoutParams.setMargins(0, 0, 0, 5);
				LineView = new View(context);
				LineView.setLayoutParams(aLayoutParams);
				LineView.setBackgroundColor(Color.DKGRAY);
				
				
				
				
				
				if (darkBackgroud){
					TitleView.setBackgroundColor(Color.LTGRAY);
					ValueView.setBackgroundColor(Color.LTGRAY);
					
				}
				rootItem.addView(TitleView);
				rootItem.addView(ValueView);
				rootItem.addView(LineView);
				
				TitleView.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						Intent ustawienia_form = new Intent(context.getApplicationContext(),View_SensorsSetup.class);
						context.startActivity(ustawienia_form);					
					}
				});	
				
				ValueView.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						Intent ustawienia_form = new Intent(context.getApplicationContext(),View_SensorsSetup.class);
						context.startActivity(ustawienia_form);					
					}
				});			
			}
			
	}
	
	/**
	 * Removal runs only when all three views exist, that is, after CreateSensorView has built
	 * them.
	 */
	public void DeleteView(LinearLayout rootItem){
		if (rootItem != null && TitleView != null && ValueView != null && LineView != null){
			rootItem.removeView(TitleView);
			rootItem.removeView(ValueView);
			rootItem.removeView(LineView);
		}
		
	}
}
