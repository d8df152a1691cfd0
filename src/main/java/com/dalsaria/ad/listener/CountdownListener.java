/*
 * Declares one callback that receives the current countdown value.
 */
package com.dalsaria.ad.listener;

public interface CountdownListener{
	void onTick(int time);
}
