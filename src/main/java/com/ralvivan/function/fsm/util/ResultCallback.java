/*
 * Callback that receives a result type, a hand value and a result object.
 */
package com.ralvivan.function.fsm.util;

public interface ResultCallback
{
	public void onResult(int different, int functionResultType,int hand, Object result);
}
