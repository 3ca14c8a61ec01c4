package com.bradevo.inframeeting;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.bradevo.zzikgo.ZZGDatabase;
import com.bradevo.zzikgo.ZZGReadManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obvivio.SettingConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class uPushService_GcmListener extends FirebaseMessagingService
{

	private static final long mNotificationInterval = 4*1000L;
	private static Timer mNotificationTimer = null;
	private static long mWaitStartTime	= 0;
	private static long mWaitTime		= 0L;
	
    /**
     * Called when a message is received.
     *
     * @param remoteMessage received message; its data holds the payload as key/value pairs.
     */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		String from = remoteMessage.getFrom();

		Map<String, String> data = remoteMessage.getData();
		
		String msg = data.get("iseeusee");
		String zzikgo = data.get("zzikgo");
		String zzg_notify = data.get("zzg_notify");
		
		if( !S_MjUtil.isEmpty(msg) )
		{
			try {
				S_Define.setAppVersion(this);
				msg = URLDecoder.decode(msg, S_Constant.gMyCharSet);
				repeatNotification(this, msg);
			} catch( UnsupportedEncodingException e ){}
		}
		
		if( !S_MjUtil.isEmpty(zzikgo) )
		{
			try {
				S_Define.setAppVersion(this);
				zzikgo = URLDecoder.decode(zzikgo, S_Constant.gMyCharSet);
				pushZZGUpload(this, zzikgo);
			} catch( UnsupportedEncodingException e ){}
		}
		
		if( !S_MjUtil.isEmpty(zzg_notify) )
		{
			try {
				S_Define.setAppVersion(this);
				zzg_notify = URLDecoder.decode(zzg_notify, S_Constant.gMyCharSet);
				pushZZGNotify(this, zzg_notify);
			} catch( UnsupportedEncodingException e ){}
		}
    }
 
	// Creates notification based on title and body received
	private static void sendNotification(Context xContext, String xMessage)
	{		
		String[] sList				= S_MjUtil.getListFromText(xMessage, "\u0006");
		String cDomainName			= sList[0];
		String cRoomName			= sList[1];
		String cRoomPass			= sList[2];
		String cUrgentFlag			= sList[3];
		String cNickName			= sList[4];
		String cUrgent				= "";

    	Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    	String cMessage = "";    	
    	
    	if( S_Define.isMyMento() || S_Define.isCNT() )	cMessage = S_Define.appName()+xContext.getString(R.string.mymento_invite_push_message, cRoomName, cRoomPass, cNickName, cUrgent);
    	else if( S_Define.isViewSpot() )				cMessage = S_Define.appName()+xContext.getString(R.string.viewspot_invite_push_message,cRoomName,cRoomPass,cNickName,cUrgent);
    	else											cMessage = S_Define.appName()+xContext.getString(R.string.invite_push_message,cRoomName,cRoomPass,cNickName,cUrgent);

    	
    	Intent contentIntent = new Intent(xContext, S_ActivityAppStart.class);
    	contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	
    	String cParam		 = S_Define.getInviteUrlforSMS(cUrgentFlag, cNickName, cDomainName, cRoomName, cRoomPass);
    	contentIntent.putExtra("SMS", cParam);
    	
        PendingIntent contentPendingIntent = PendingIntent.getActivity(xContext, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);        

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(xContext)
        	.setSmallIcon(R.drawable.icon_title_logo)
            .setContentTitle(S_Define.appName())
            .setContentText(cMessage)
            .setSound(defaultSoundUri)
            .setContentIntent(contentPendingIntent);
        
        notificationBuilder.setAutoCancel(false);
    	
    	Intent dismissedIntent 	   = new Intent(xContext, S_BR_NotificationDelete.class);
        PendingIntent dissmissed = PendingIntent.getBroadcast(xContext.getApplicationContext(), 0, dismissedIntent, 0);
        notificationBuilder.setDeleteIntent(dissmissed);
        
        
 
        NotificationManager notificationManager =
                (NotificationManager) xContext.getSystemService(Context.NOTIFICATION_SERVICE);
 
        Notification notification = notificationBuilder.build();
        notification.defaults |= Notification.DEFAULT_VIBRATE;	//진동
        notificationManager.notify(                                                                            
                0,          
                notification );                          
    }
	
	
	private static void pushZZGUpload(Context context, String xMessage)
	{
		String[] oList = S_MjUtil.getListFromText(xMessage, "\u0006");
		
		String cUser = null;
		String cTitle = null;
		String cTag = null;
		String cNick = null;
		
		if( oList.length < 10 )
		{
			if( oList.length >= 6 )
			{
				String cFirst = oList[0];
				String cSecond = oList[1];
				cUser = oList[2];
				cNick = oList[3];
				cTag = oList[4];
				cTitle = oList[5];
			}
			
	    	Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    	String cMessage = String.format(S_Define.appName() + " Upload %s(%s) from %s(%s)", cTitle, cTag, cNick, cUser);

	    	Intent contentIntent = new Intent(context, S_ActivityAppStart.class);
	    	contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	contentIntent.putExtra("ZZG", xMessage);
	    	
	        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);        
	
	        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
	        	.setSmallIcon(R.drawable.icon_title_logo)
	            .setContentTitle(S_Define.appName())
	            .setContentText(cMessage)
	            .setSound(defaultSoundUri)
	            .setContentIntent(contentPendingIntent);
	        
	        notificationBuilder.setAutoCancel(true);
	        
	        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	 
	        Notification notification = notificationBuilder.build();
	        notification.defaults |= Notification.DEFAULT_VIBRATE;	//진동
	        notificationManager.notify(                                                                            
	                0,          
	                notification );
		}
	}
	
	
	//zzg
	private static void pushZZGNotify(Context context, String xMessage)
	{
		if( !ZZGDatabase.isOpen() )	ZZGDatabase.openDB(context);
		if( ZZGReadManager.gReadMan == null ) ZZGReadManager.createReadMan(ZZGDatabase.DB());
		if( S_MjUtil.isEmpty(DomainList.domainList().domain()) )
		{
			SettingConfig.loadUserConfig(context);
			if( S_MjUtil.isEmpty(DomainList.domainList().domain()) == true )
			{
				return;
			}
		}
		
		String[] oList = S_MjUtil.getListFromText(xMessage, "\u0006");

		String cAction	= S_MjUtil.getValueOfKey(oList, "action");
		String cDomain	= S_MjUtil.getValueOfKey(oList, "domain");
		String cGroupKey = S_MjUtil.getValueOfKey(oList, "group_key");
		String cKey = S_MjUtil.getValueOfKey(oList, "key");
		String cUser = S_MjUtil.getValueOfKey(oList, "uid");
		String cNick = S_MjUtil.getValueOfKey(oList, "nick");
		String cTag = S_MjUtil.getValueOfKey(oList, "tag");
		String cTitle = S_MjUtil.getValueOfKey(oList, "title");
		String cFileKey = S_MjUtil.getValueOfKey(oList, "file_key");
		String cReplySeq = S_MjUtil.getValueOfKey(oList, "reply_seq");
		String cMemo = S_MjUtil.getValueOfKey(oList, "memo");
		String cReply = S_MjUtil.getValueOfKey(oList, "reply");
		boolean is_new = "true".equalsIgnoreCase(S_MjUtil.getValueOfKey(oList, "is_new", "true"));
		
		if( !S_MjUtil.isEmpty(cGroupKey) )	//groupkey 필수
		{
			String cNotifyTitle = "";
			String cNotifyMessage = "";
			
			if( "master".equalsIgnoreCase(cAction) )
			{
				if( is_new )
				{
					cNotifyTitle = context.getString(R.string.new_folder);
					cNotifyMessage = context.getString(R.string.new_folder_push_message, cTitle, cNick, cUser);						
				}
				else
				{
					cNotifyTitle = context.getString(R.string.modify_folder);
					cNotifyMessage = context.getString(R.string.modify_folder_push_message, cTitle, cNick, cUser);
				}
				
				ZZGReadManager.gReadMan.addNotifyCount(cDomain, cGroupKey, null, null);
			}
			else if( "chat".equalsIgnoreCase(cAction) )
			{
				if( S_MjUtil.isEmpty(cKey) )	return;
				
				if( is_new )
				{
					cNotifyTitle	= context.getString(R.string.new_chatting_block);
					cNotifyMessage  = context.getString(R.string.new_chatting_block_push_message, cNick, cUser, cTitle, cMemo);
				}
				else
				{
					cNotifyTitle	= context.getString(R.string.modify_chatting_block);
					cNotifyMessage  = context.getString(R.string.modify_chatting_block_push_message, cNick, cUser, cTitle, cMemo);
				}
				
				ZZGReadManager.gReadMan.addNotifyCount(cDomain, cGroupKey, cKey, null);
			}
			else if( "reply".equalsIgnoreCase(cAction) )
			{
				if( S_MjUtil.isEmpty(cKey) || S_MjUtil.isEmpty(cFileKey) )	return;
				
				if( is_new )
				{
					cNotifyTitle = context.getString(R.string.new_reply);
					cNotifyMessage = context.getString(R.string.reply_push_message, cNick, cUser, cReply);
				}
				else
				{
					cNotifyTitle = context.getString(R.string.modify_reply);
					cNotifyMessage = context.getString(R.string.reply_push_message, cNick, cUser, cReply);
				}
				
				ZZGReadManager.gReadMan.addNotifyCount(cDomain, cGroupKey, cKey, cFileKey);
			}
			else
			{
				return;
			}
			
			{//Notification 생성
				Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    	
		    	Intent contentIntent = new Intent(context, S_ActivityAppStart.class);
		    	contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	contentIntent.putExtra("ZZG_NOTIFY", xMessage);
		    	
		        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);        		
		        
		        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
		        	.setSmallIcon(R.drawable.icon_title_logo)
		            .setContentTitle(cNotifyTitle)
		            .setContentText(cNotifyMessage)
		            .setSound(defaultSoundUri)
		            .setContentIntent(contentPendingIntent);
		        
		        notificationBuilder.setAutoCancel(true);
		        
		        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		 
		        
		        Notification notification = notificationBuilder.build();
		        notification.defaults |= Notification.DEFAULT_VIBRATE;	//진동
		        notificationManager.notify(0, notification);
			}
			
			notifyBadgeCount(context);
		}
	}
	
	public static void notifyBadgeCount(Context context)
	{
		if( !ZZGDatabase.isOpen() )
		{
			ZZGDatabase.openDB(context);
			ZZGReadManager.createReadMan(ZZGDatabase.DB());
		}
		
		if( S_MjUtil.isEmpty(DomainList.domainList().domain()) )
		{
			SettingConfig.loadUserConfig(context);
		}
		
		if( !S_MjUtil.isEmpty(DomainList.domainList().domain()) )
		{
			int notifyCount = ZZGReadManager.gReadMan.getNotifyCount(DomainList.domainList().domain(), null, null, null);
			
			// Launcher badge update broadcast
			String packageName = S_Define.getPackageName();
	        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
	        String className = launchIntent.getComponent().getClassName();
	        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
	        intent.putExtra("badge_count", notifyCount); //숫자
	        intent.putExtra("badge_count_package_name", packageName);
	        intent.putExtra("badge_count_class_name", className);
	        context.sendBroadcast(intent); //전송
		}
	}
	
	// Repeat Push
	private static void repeatNotification(Context context, String message)
	{
		
		if( mNotificationTimer != null )
		{
			stopNotification(context);
		}
		
	
		String[] oList = S_MjUtil.getListFromText(message, "\u0006");
		String cWaitTime = "30000";

		if( S_MjUtil.isEmpty(cWaitTime) ) mWaitTime = 0;
		else mWaitTime = Long.parseLong(cWaitTime);
		mWaitStartTime = System.currentTimeMillis();
		
		mNotificationTimer = new Timer();
		mNotificationTimer.schedule(new TimerTask() {
			
			@Override
			public void run()
			{
				if( mWaitTime > 0 )
				{
					long nowTime = System.currentTimeMillis();
					long diffTime = nowTime - mWaitStartTime;
					
					if( diffTime >= mWaitTime )
					{
						uPushService_GcmListener.stopNotification(context);
						return;
					}
				}
				
				uPushService_GcmListener.sendNotification(context, message);
			}
		}, 100, mNotificationInterval);
		
	}
	
	public static void stopNotification(Context context)
	{
		if( mNotificationTimer != null )
		{
			mNotificationTimer.cancel();
			mNotificationTimer = null;
		}
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}
	
}
