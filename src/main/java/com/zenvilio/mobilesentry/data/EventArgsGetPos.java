/*
 * Event payload holding GPS positions; the list is created empty so callers can add to it without
 * a null check.
 */
package com.zenvilio.mobilesentry.data;

import java.util.ArrayList;

public class EventArgsGetPos extends EventArgs {

	public ArrayList<GpsPosition> PosList;
	
	public EventArgsGetPos()
	{
		PosList=new ArrayList<GpsPosition>();
	}
}
