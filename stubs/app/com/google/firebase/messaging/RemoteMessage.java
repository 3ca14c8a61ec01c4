package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's received push message (see FirebaseMessagingService): made from the
 * extras that a caller hands in, "from" being the sender and every other string extra the data.
 */
public class RemoteMessage {
	private final Bundle mBundle;

	public RemoteMessage(Bundle bundle) {
		mBundle = new Bundle(bundle);
	}

	public String getFrom() {
		return mBundle.getString("from");
	}

	public Map<String, String> getData() {
		Map<String, String> oData = new HashMap<>();
		for (String cKey : mBundle.keySet()) {
			Object oValue = mBundle.get(cKey);
			if (!"from".equals(cKey) && oValue instanceof String)
				oData.put(cKey, (String) oValue);
		}
		return oData;
	}
}
