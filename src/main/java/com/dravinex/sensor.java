package com.dravinex;

/**
 * Name, full name, units and query of one sensor. View_SensorsSetup shows GetName as the list
 * label. Each accessor locks separately, so reading two fields can see two different updates.
 */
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
			String aResult  = query;
			return aResult;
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
			String aResult  = name;
			return aResult;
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
			String aResult  = fullname;
			return aResult;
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
			String aResult  = units;
			return aResult;
		}
	}	
}
