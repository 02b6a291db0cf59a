/*
 * Blocks its caller for about five seconds in one-second sleeps, logging each step; interruptions
 * are printed, not rethrown.
 */
package com.zaltetix.plachat.parentnavigation;

import android.util.Log;

public class Timmer {

	public void updateChildListafter5Secs() {

		for (int i = 0; i < 5; i++) {
			Log.d("msg4", "slepping " + i);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
