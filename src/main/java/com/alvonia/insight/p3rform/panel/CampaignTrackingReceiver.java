package com.alvonia.insight.p3rform.panel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This class receives broadcasted google play install referrer
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

	/** Class TAG is TAG + Class Name */
	private static final String TAG = CampaignTrackingReceiver.class.getSimpleName();
	
	/** The referrer intent extra key */
	private static final String INTENT_EXTRA_REFERRER = "referrer";
	
	/**
	 * Runs on the main thread. Only a String "referrer" extra that passes isValidCode is stored;
	 * anything else is ignored without error.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "CampaignTrackingReceiver.onReceive");

		// Make sure we have "referrer" as extra.
		if (intent.hasExtra(INTENT_EXTRA_REFERRER) == false) {
			return;
		}

		// Retrieve referrer from intent.
		String referrer = intent.getStringExtra(INTENT_EXTRA_REFERRER);
		
		// If the extra is there, it does not necessarily mean, it is a panel registration.
		// It may be another referrer from another marketing tool.
		// So do some checks here.
		if (referrer != null) {
			// getStringExtra returns null when the extra exists but is not a String. isValidCode
			// needs a non-null string, hence the null check.
			if (PanelRegistrationManager.isValidCode(referrer) == true) {
				// Refferer is a valid panel registration code
				// Notify PanelRegistrationManager
				PanelRegistrationManager.setPanelRegistrationCode(referrer);
			}
		}
	}

}
