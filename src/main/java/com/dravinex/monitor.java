/*
 * Holds a name and two flags, with every getter and setter locking on the instance, so a value set
 * on one thread is seen by a reader on another.
 */
package com.dravinex;

public class monitor 
{
	//****FIELDS****
	private String name = "";
	
	private boolean avaiable = false;
	private boolean incomplete = false;
	
	public void SetName(String aname)
	{
		synchronized(this)
		{
			name = aname;
		}
	}
	
	public String GetName()
	{
		synchronized(this)
		{
			return name;
		}
	}	
	
	public void SetAvaiable(boolean aavaiable)
	{
		synchronized(this)
		{
			avaiable = aavaiable;
		}
	}
	
	public boolean GetAvaiable()
	{
		synchronized(this)
		{
			return avaiable;
		}
	}	
	
	public void SetIncomplete(boolean aincomplete)
	{
		synchronized(this)
		{
			incomplete = aincomplete;
		}
	}
	
	public boolean GetIncomplete()
	{
		synchronized(this)
		{
			return incomplete;
		}
	}
}
