/*
 * Cancels every request tagged with NeedHelpActivity.TAG in the application-wide Volley queue, so
 * no help-screen response is delivered after the screen is gone.
 */
package com.sylavex.study.resources.activities;

import com.android.volley.RequestQueue;
import com.sylavex.study.resources.SSRApplication;

/**
 * Releases what the help screen holds when the user leaves it: its pending message request.
 */
public final class ActivityHelper {

	private ActivityHelper() {
	}

	public static void release() {
		RequestQueue requestQueue = SSRApplication.getInstance().requestQueue;
		// The queue may not have been created yet; if so there is nothing to cancel.
		if (requestQueue != null) {
			requestQueue.cancelAll(NeedHelpActivity.TAG);
		}
	}
}
