/*
 * Holds a sensor's short name, full name, units and query text, with every accessor synchronized
 * on the instance; View_SensorsSetup uses GetName as the label in each sensor slot list.
 */
package com.dravinex;

public class sensor 
{
	//****FIELDS****
	private String name = "";
	private String fullname = "";
	private String units = "";
	private String query = "";
	
	public void SetQuery(String aquery)
	{
		synchronized(this)
		{
			query = aquery;
		}
	}
	
	public String GetQuery()
	{
		synchronized(this)
		{
			return query;
		}
	}	
	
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
	
	
	public void SetFullName(String aname)
	{
		synchronized(this)
		{
			fullname = aname;
		}
	}
	
	public String GetFullName()
	{
		synchronized(this)
		{
			return fullname;
		}
	}		
	
	public void SetUnits(String aunits)
	{
		synchronized(this)
		{
			units = aunits;
		}
	}
	
	public String GetUnits()
	{
		synchronized(this)
		{
			return units;
		}
	}	
}
