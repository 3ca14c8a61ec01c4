package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's receiving service: no push service can be had here (the
 * served firebase-messaging needs AndroidX and Play services beside it). A caller hands a message
 * in by starting the service with an Intent whose extras are the message: the string extras are
 * its data, the extra "from" its sender. The service passes it to onMessageReceived and stops.
 */
public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null)
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** Called for each message handed in; subclasses handle it. */
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}
}
