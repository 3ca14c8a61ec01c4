package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase's instance ID (no push service can be had here): the token is made at
 * random on first use and kept in the app's preferences, so it is one per install. Like the real
 * one it needs no Context from the caller: it takes the running application's. getToken() returns
 * null while there is no application.
 */
public class FirebaseInstanceId {
	private static final FirebaseInstanceId gInstance = new FirebaseInstanceId();
	private static final String PREF_NAME = "firebase_instance_id";
	private static final String PREF_TOKEN = "token";

	private FirebaseInstanceId() {
	}

	public static FirebaseInstanceId getInstance() {
		return gInstance;
	}

	public synchronized String getToken() {
		Context oContext = currentApplication();
		if (oContext == null)
			return null;
		SharedPreferences oPrefs = oContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String cToken = oPrefs.getString(PREF_TOKEN, null);
		if (cToken == null) {
			byte[] aBytes = new byte[96];
			new SecureRandom().nextBytes(aBytes);
			cToken = Base64.encodeToString(aBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
			oPrefs.edit().putString(PREF_TOKEN, cToken).commit();
		}
		return cToken;
	}

	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
