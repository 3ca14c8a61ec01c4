package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's token-refresh service (in no served firebase-iid): each start calls
 * onTokenRefresh, where a subclass reads FirebaseInstanceId.getInstance().getToken(), then stops.
 */
public class FirebaseInstanceIdService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** Called when the token is made or changed; subclasses hand it on. */
	public void onTokenRefresh() {
	}
}
