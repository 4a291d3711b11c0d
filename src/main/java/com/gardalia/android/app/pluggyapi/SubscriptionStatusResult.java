/*
 * Status reply whose start and end times default to -1. isValid is true only when both are above
 * zero, so a missing time counts as invalid.
 */
package com.gardalia.android.app.pluggyapi;

public class SubscriptionStatusResult extends APIResult {
	private long startTime = -1;
	private long endTime = -1;
	public long getStartTime() {
		return startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	
	/* Check if this subscription info is valid */
	public boolean isValid(){
		if (startTime >0 && endTime > 0)
			return true;
		else
			return false;
	}
}
