package com.bradevo.inframeeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The panel's receiver for PSTN call intents. S_ActivityPanel only unregisters it and nothing
 * creates or registers it, so it handles no intent.
 */
public class S_BR_CallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
