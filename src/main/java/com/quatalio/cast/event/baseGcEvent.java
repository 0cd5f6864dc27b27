/*
 * Base payload for the cast events: a client id, an integer result and a ConditionVariable. The
 * poster can block on the condition variable until a subscriber fills in the result and opens it.
 * The client id and result both default to 0.
 */
package com.quatalio.cast.event;

import android.os.ConditionVariable;

public class baseGcEvent {
	private ConditionVariable mCV = new ConditionVariable();
	private int mClientId = 0;
	private int mResult = 0;
	
	public void baseEvent(String name) {
		
	}
	
	public int clientId() {
		return mClientId;
	}
	
	public ConditionVariable cv() {
		return mCV;
	}
	
	public int result() {
		return mResult;
	}
	
	public void setClientId(int cid) {
		mClientId = cid;
	}
	
	public void setResult( int result) {
		mResult = result;
	}
}
