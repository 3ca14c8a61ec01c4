/*
 * Wraps the platform telephony service to watch call state, report outgoing, incoming and ended
 * calls, and place or end calls. createTelephony stores the TelephonyManager and Context in static
 * fields shared by all instances, and it must run before startListen. startListen also fetches an
 * ITelephony handle by reflection, which call and hangup need. If call finds a call in progress,
 * it saves the number and hangs up; the listener posts that number back to call once the state
 * returns to idle.
 */
package com.bradevo.inframeeting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.bradevo.inframeeting.intf.OnNotify;

import java.lang.reflect.Method;

import briberix.ebs.mjutil.S_MjUtil;

public class S_TelManager
{
    /**
     * Message code that mHandler turns into a call to call().
     */
    private static int LM_CALL = 100;

    private static TelephonyManager mTelephony = null;
    private static Context mContext = null;

    private ITelephony mTelephonyService = null;
    private MyCallListener mMyCallListener = null;

    private String mOutgoingNumber = "";
    private String mIncomingNumber = "";
    /**
     * Last state seen by the listener, used to drop repeats of the same state.
     */
    private int mCallState = TelephonyManager.CALL_STATE_IDLE;

    public OnNotify OnOutgoingCall = null;
    public OnNotify OnIncomingCall = null;
    public OnNotify OnHangup = null;

    /**
     * Number waiting for the current call to end; empty means no pending call.
     */
    private String mHangupAndCall = "";

    public static TelephonyManager createTelephony(Context xContext)
    {
        mContext = xContext;
        mTelephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephony;
    }

    public static void deleteTelephony()
    {
        mContext = null;
        mTelephony = null;
    }

    /**
     * Prefers the SIM's ISO country and falls back to the network's; gives "" when createTelephony
     * has not run.
     */
    public static String getCountryCode()
    {
        String cCountryCode;
        if (mTelephony == null)
        {
            cCountryCode = "";
        }
        else
        {
            cCountryCode = mTelephony.getSimCountryIso();
            if (S_MjUtil.isEmpty(cCountryCode))
            {
                cCountryCode = mTelephony.getNetworkCountryIso();
            }
        }
        return cCountryCode;
    }

    /**
     * Returns "" without a country code; otherwise looks it up through CountryCodeHeadNumber.
     */
    public static String getCountryPhoneNumber()
    {
        String cCountryCode = getCountryCode();
        String contryPhoneNumber = "";
        if (!S_MjUtil.isEmpty(cCountryCode))
        {
            CountryCodeHeadNumber number = new CountryCodeHeadNumber();
            contryPhoneNumber = number.getContryPhoneNumber(cCountryCode);
        }
        return contryPhoneNumber;
    }

    /**
     * Only for use after createTelephony, since it reads mTelephony directly.
     */
    public static String getPhoneNumber()
    {
        return mTelephony.getLine1Number();
    }

    public S_TelManager()
    {
    }

    private class MyCallListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            // Only transitions are acted on. Seeding mCallState in startListen means a report of
            // the already-current state does nothing.
            if (mCallState != state)
            {
                mCallState = state;
                switch (state)
                {
                    // A ringing call clears any outgoing number, so the following off-hook is
                    // reported as incoming.
                    case TelephonyManager.CALL_STATE_RINGING :
                        mOutgoingNumber = "";
                        mIncomingNumber = incomingNumber;
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK :
                        // Outgoing wins over incoming; with neither number set, off-hook notifies
                        // nobody.
                        if (!S_MjUtil.isEmpty(mOutgoingNumber))
                        {
                            if (OnOutgoingCall != null)
                            {
                                OnOutgoingCall.onNotify(mOutgoingNumber);
                            }
                        }
                        else if (!S_MjUtil.isEmpty(mIncomingNumber))
                        {
                            if (OnIncomingCall != null)
                            {
                                OnIncomingCall.onNotify(mIncomingNumber);
                            }
                        }
                        break;

                    // Fires OnHangup on every return to idle, including hangups started by
                    // hangup().
                    case TelephonyManager.CALL_STATE_IDLE :
                        mOutgoingNumber = "";
                        mIncomingNumber = "";
                        if (OnHangup != null)
                        {
                            OnHangup.onNotify("");
                        }
                        if (!S_MjUtil.isEmpty(mHangupAndCall))
                        {
                            // Places the saved number after the line is idle, then clears it so it
                            // is dialled only once.
                            S_Define.postMessage(mHandler, LM_CALL, mHangupAndCall, 100L);
                            mHangupAndCall = "";
                        }
                        break;
                }
            }
        }
    };

    public void startListen()
    {
        if (mTelephony != null)
        {
            // Unregisters any earlier listener so repeated calls never leave two listeners
            // attached.
            stopListen();

            mCallState = mTelephony.getCallState();
            mMyCallListener = new MyCallListener();
            mTelephony.listen(mMyCallListener, PhoneStateListener.LISTEN_CALL_STATE);

            try
            {
                // Resolves the same class as mTelephony.getClass() and calls its non-public
                // getITelephony method.
                Class<?> c = Class.forName(mTelephony.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                mTelephonyService = (ITelephony) m.invoke(mTelephony);
            }
            catch (Exception e)
            {
                // On any reflection failure the instance stays unregistered and without a service,
                // so call does nothing and hangup only clears the numbers.
                mTelephony.listen(mMyCallListener, PhoneStateListener.LISTEN_NONE);
                mMyCallListener = null;
                mTelephonyService = null;
            }
        }
    }

    public void stopListen()
    {
        if (mTelephony != null)
        {
            if (mMyCallListener != null)
            {
                mTelephony.listen(mMyCallListener, PhoneStateListener.LISTEN_NONE);
            }
            mMyCallListener = null;
            mTelephonyService = null;
        }
    }

    public void call(String xPhoneNumber)
    {
        if (mTelephony != null)
        {
            // Not idle: the number is kept in mHangupAndCall and dialled by the idle branch of the
            // listener after hangup ends the current call.
            if (mTelephony.getCallState() != TelephonyManager.CALL_STATE_IDLE)
            {
                mHangupAndCall = xPhoneNumber;
                hangup();
            }
            else if (mTelephonyService != null)
            {
                try
                {
                    // Set before dialling so the off-hook transition reports it as outgoing; it
                    // stays set even if the remote call throws.
                    mOutgoingNumber = xPhoneNumber;
                    mTelephonyService.call(mContext.getPackageName(), mOutgoingNumber);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == LM_CALL)
            {
                call((String) msg.obj);
            }
            // Returning false lets Handler's own handleMessage run too.
            return false;
        }
    });

    public void hangup()
    {
        if (mTelephony != null)
        {
            // Cleared before ending the call, so the state changes that follow report no outgoing
            // or incoming number.
            mOutgoingNumber = "";
            mIncomingNumber = "";
            if (mTelephonyService != null)
            {
                // endCall is skipped when the line is already idle.
                if (mTelephony.getCallState() != TelephonyManager.CALL_STATE_IDLE)
                {
                    try
                    {
                        mTelephonyService.endCall();
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
