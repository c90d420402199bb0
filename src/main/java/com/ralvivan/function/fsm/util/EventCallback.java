/*
 * Callback that receives an event code, an integer argument and an object.
 */
package com.ralvivan.function.fsm.util;

public interface EventCallback
{
	public void onEvent(int different, int event,int arg, Object object);
}
