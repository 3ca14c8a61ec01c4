package com.android.internal.telephony;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in, for javac only, of the hidden platform interface that S_TelManager gets by reflection
 * (TelephonyManager.getITelephony): android-all 15's copy has no endCall(). It is compiled into the
 * app's classes but never loaded: Android's class loaders ask the boot class path first, and
 * Robolectric takes the class from android-all, so the platform's interface is the one used.
 */
public interface ITelephony extends IInterface {
	void call(String callingPackage, String number) throws RemoteException;

	boolean endCall() throws RemoteException;
}
