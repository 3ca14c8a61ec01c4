/*
 * Runs notification-count queries in the background and hands each result to a Handler message
 * chosen by the caller. The caller builds a CountLoadTarget with createTarget, sets a handler and
 * message code with setMessage, then passes it to add on the shared instance. The worker fills in
 * the count and posts the target itself as the message object.
 */
package com.bradevo.zzikgo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_Define;

/**
 * 알림 카운트를 비동기로 받아 핸들러로 전달합니다.
 *
 */
public class NotifyCountLoader
{	
	/**
	 * Carries the query keys in and the count out; getCount holds the query result only once the
	 * posted message has arrived.
	 */
	public static class CountLoadTarget
	{
		private Object mTarget;
		private String mGroupKey;
		private String mKey;
		private String mFileKey;
		private int mCount = 0;
		private int mMessage;
		private Handler mHandler;

		private CountLoadTarget(Object target, String groupKey, String key, String fileKey)
		{
			mTarget = target;
			mGroupKey = groupKey;
			mKey = key;
			mFileKey = fileKey;
		}
		
		public int getCount()
		{
			return mCount;
		}
		
		public CountLoadTarget setMessage(Handler handler, int message)
		{
			mHandler = handler;
			mMessage = message;
			
			return this;
		}
	}
		
	private static NotifyCountLoader singleton = null;
	
    private Context mContext;

    private NotifyCountLoader(Context context) 
    {
        mContext = context;
    }
    
	/**
	 * The first context passed is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static NotifyCountLoader with(Context context) 
	{
		if (singleton == null) {
			synchronized (NotifyCountLoader.class) {
				if (singleton == null) {
					singleton = new NotifyCountLoader(context);
				}
			}
		}
		
		return singleton;
    }
	
	/**
	 * Each call starts its own AsyncTask for one target and returns this so calls can be chained.
	 */
	public NotifyCountLoader add(CountLoadTarget target)
	{
		new AsyncNotifyCountLoader().execute(target);
		return this;
	}
	
	public static CountLoadTarget createTarget(Object target, String groupKey, String masterKey, String childKey)
	{
		return new CountLoadTarget(target, groupKey, masterKey, childKey);
	}


	private class AsyncNotifyCountLoader extends AsyncTask<CountLoadTarget, Void, CountLoadTarget>
	{

		@Override
		protected CountLoadTarget doInBackground(CountLoadTarget... params)
		{
			CountLoadTarget  e = params[0];

			// The read manager is created from ZZGDatabase.DB() if none exists yet.
			if (ZZGReadManager.gReadMan == null) {
				ZZGReadManager.createReadMan(ZZGDatabase.DB()); 
			}
					
			e.mCount = ZZGReadManager.gReadMan.getNotifyCount(
							DomainList.domainList().domain(), 
							e.mGroupKey, 
							e.mKey, 
							e.mFileKey);
			
			// Posted from the worker thread, so the receiving handler's looper decides where the
			// result is handled; onPostExecute adds nothing beyond this.
			S_Define.postMessage(e.mHandler, e.mMessage, e);
			
			return e;
		}
		
		@Override
		protected void onPostExecute(CountLoadTarget result)
		{
			super.onPostExecute(result);
		}
		
	}

}
