/*
 * Event payload carrying a target list and a refresh span, which default to an empty list and 120.
 */
package com.zenvilio.mobilesentry.data;

import java.util.ArrayList;

public class EventArgsGetSession extends EventArgs {

		public ArrayList<Target> TargetList;
		
		public int RefreshSpan;
		
		public EventArgsGetSession()
		{
			RefreshSpan=120;
			TargetList=new ArrayList<Target>();
		}
}
