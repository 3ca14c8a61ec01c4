package com.bradevo.inframeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bradevo.inframeeting.intf.OnNotifyDomain;

import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import briberix.ebs.Socket.S_MjSocketUtil;
import briberix.ebs.Socket.S_MjWebSocketClient;
import briberix.ebs.Socket.S_MjWebSocket_GetMessage;
import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketFrame;

public class S_WS_LoginMsg implements S_MjWebSocket_GetMessage
{
	private S_NewConnectionManager fConnMan;
	public S_WS_LoginMsg fThis;
	public S_MjWebSocketClient fMsgClient_WS = null;
	private Timer fAliveTimer = null;
	private Timer fRepairTimer = null;
	public Channel fCh = null;
	private Channel fCh_OnRepair = null;
	
	private String fOldBoss = "";
	public boolean fisDoDiscon = false;
	private boolean fisDoRepair = false;
	private String fUrl = "";
	
	public OnSocketConnected OnSocketConnected = null;
	public OnSocketConnectFail OnSocketConnectFail = null;
	public OnSocketDisConnected OnSocketDisConnected = null;
	public OnSocketError OnSocketError = null;
	public OnLoginCompleted OnLoginCompleted = null;
	public OnNotifyDomain OnRepairLoginCompleted = null;
	public OnReceiveKillSelf OnReceiveKillSelf = null;
	public OnReceiveDoRoomClose OnReceiveDoRoomClose = null;
	public OnReceiveRoomList OnReceiveRoomList = null;
	public OnReceiveRoomJoined OnReceiveRoomJoined = null;
	public OnReceiveRoomCreated OnReceiveRoomCreated = null;
	public OnReceiveRequestBoss OnReceiveRequestBoss = null;
	public OnNotifyDomain OnReceiveMemberExit = null;
	public OnNotifyDomain OnReceiveFaceResolution = null;
	public OnNotifyDomain OnRoomPSTNStart = null;
	public OnNotifyDomain OnRoomPSTNEnd = null;
	public OnNotifyDomain OnStartScreen = null;
	public OnNotifyDomain OnStopScreen = null;
	public OnReceiveApproveBoss OnReceiveApproveBoss = null;
	public OnNotifyDomain OnNewOwner = null;
	public OnNotifyDomain OnRoomInfoChanged = null;
	public OnNotifyDomain OnRequestController = null;
	public OnNotifyDomain OnNewController = null;
	public OnNotifyDomain OnNewBase = null;
	public OnNotifyDomain OnRecStart = null;
	public OnNotifyDomain OnRecStop = null;
	public OnNotifyDomain OnRecPause = null;
	public OnNotifyDomain OnRecResume = null;
	public OnNotifyDomain OnGetZZikGoUrl = null;
	public OnNotifyDomain OnZZikGoList = null;
	public OnNotifyDomain OnSetMemberInfo = null;
	public OnNotifyDomain OnSetMemberPassword = null;
	
	public OnNotifyDomain OnZZikGoTags = null;
	public OnNotifyDomain OnZZikGoReply = null;
	public OnNotifyDomain OnZZikGoReplyAdd = null;
	public OnNotifyDomain OnZZikGoReplyEdit = null;
	public OnNotifyDomain OnZZikGoDelete = null;
	public OnNotifyDomain OnZZikGoFileList = null;
	public OnNotifyDomain OnZZikGoMember = null;
	public OnNotifyDomain OnZZikGoMasterInfo = null;
	public OnNotifyDomain OnZZikGoUploadInfo = null;
	public OnNotifyDomain OnZZikGoMemberList = null;
	public OnNotifyDomain OnFavoriteList = null;
	public OnNotifyDomain OnFavoriteAdd = null;
	public OnNotifyDomain OnFavoriteDelete = null;
	public OnNotifyDomain OnGetPSTNList = null;

	
	public OnNotifyDomain OnZZikGoNewMaster = null;
	public OnNotifyDomain OnZZikGoModifyMaster = null;
	public OnNotifyDomain OnZZikGoModifyUpload = null;
	public OnNotifyDomain OnZZikGoPrepareUpload = null;
	
	public OnNotifyDomain OnZZikGoMasterList = null;
	public OnNotifyDomain OnZZikGoGroupList = null;
	public OnNotifyDomain OnZZikGoSetGroup = null;
	public OnNotifyDomain OnZZikGoSearch = null;
	
	public OnNotifyDomain OnMemberDomain = null;
	
	public OnReceiveRoomMemberList OnReceiveRoomMemberList = null;
	public OnReceiveRoomAddressData OnReceiveRoomAddressData = null;
	public OnReceiveRoomAddressFavoriteData OnReceiveRoomAddressFavoriteData = null;
	
	public OnNotifyDomain OnLogoInfo = null;
	public OnNotifyDomain OnLogoDelete = null;
	public OnNotifyDomain OnLogoUpload = null;

	
	public OnNotifyDomain OnAlive = null;
	
	private final int SOCKET_CONNECTED = 10100;
 	private final int SOCKET_CONNECTFAIL = 10101;
 	private final int SOCKET_DISCONNECTED = 10102;
 	private final int SOCKET_ERROR = 10103;
 	private final int SOCKET_COMPLETE_LOGIN = 10104;
 	private final int SOCKET_COMPLETE_REPAIR = 10105;
 	private final int LM_DO_SHOWMESSAGE = 10107;
 	private final int LM_GET_MESSAGE = 10108;
	
	private Handler fHandler;
	private Handler fManagerHandler;
 	
	public S_WS_LoginMsg(S_NewConnectionManager conn, Handler handler)
	{
		fHandler = new Handler(new Handler.Callback()
		{
			public boolean handleMessage(Message msg)
			{
				int hdr = msg.what;
				String cMsg = (String)msg.obj;
 				
				if(hdr == SOCKET_CONNECTFAIL)
				{
					if(OnSocketConnectFail != null)
						OnSocketConnectFail.onConnectFail(fConnMan.domain(), cMsg);
				}
				else if(hdr == SOCKET_ERROR)
				{
 					if(OnSocketError != null)
						OnSocketError.onError(fConnMan.domain(), cMsg);
				}
				else if(hdr == SOCKET_CONNECTED)
				{
					if(OnSocketConnected != null)
						OnSocketConnected.onConnected(fConnMan.domain(), cMsg);
				}
				else if(hdr == SOCKET_DISCONNECTED)
				{
					if(OnSocketDisConnected != null)
						OnSocketDisConnected.onDisConnected(fConnMan.domain(), cMsg);
				}
				else if(hdr == SOCKET_COMPLETE_LOGIN)
				{
					if(OnLoginCompleted != null)
						OnLoginCompleted.onLoginCompleted(fConnMan.domain());
				}
				else if(hdr == SOCKET_COMPLETE_REPAIR)
				{
					S_Define.postMessage(fHandler, LM_DO_SHOWMESSAGE, S_Define.resString(R.string.ok_to_reconnect_msg_server));
					
					if(OnRepairLoginCompleted != null)
						OnRepairLoginCompleted.onNotify(fConnMan.domain(), (String)msg.obj);
				}
				else if(hdr == LM_GET_MESSAGE)
				{
					doProcessMsg(cMsg);
				}
				else if(hdr == LM_DO_SHOWMESSAGE)
				{
					S_Define.showMessageLong((String)msg.obj);
				}
 				return true;
			}
		});
		
		fConnMan = conn;
		fManagerHandler = handler;
		fisDoDiscon = false;
		fisDoRepair = false;
	}

	public boolean isConnected()	{		return (fCh != null && fCh.isConnected());	}

	public boolean connectToServer(String xUrl)
	{
		fUrl = xUrl;
		fisDoDiscon = false;    // a link made after a logout is repaired again when it drops
		new ConnectTask().execute(xUrl);
		
 		return true;
	}
	
	public ChannelFuture sendToServer(String xHdr, String xGroupCode, int xWhoID, String xMessage)
	{
		ChannelFuture future = null;
		
		if(fCh == null)
			return null;
		
 		String cMsgOrg = xHdr + S_Constant.y01 + xWhoID + S_Constant.y01 + xGroupCode + S_Constant.y01 + xMessage;
		
		String cMsg = cMsgOrg;
		ChannelBuffer oChannelBuf = ChannelBuffers.dynamicBuffer();
		
 		oChannelBuf.clear();
		
		oChannelBuf.writeBytes(ChannelBuffers.copiedBuffer(cMsg, "UTF-8"));
		future = fCh.write(new TextWebSocketFrame(oChannelBuf) );
		
 		return future;
	}
	
	public void disconnect()
	{
		fisDoDiscon = true;
		
		if(fAliveTimer != null)
		{
			fAliveTimer.cancel();
			fAliveTimer = null;
		}
		
		if(fRepairTimer != null)
		{
			fRepairTimer.cancel();
			fRepairTimer = null;
		}
		
		if(fMsgClient_WS != null)
		{
			ChannelFuture f = sendToServer("11", fConnMan.domain(), fConnMan.mMyWhoId, S_MjUtil.int2str(fConnMan.mMyWhoId));

			if(f != null)
				f.awaitUninterruptibly();

 			if(fCh != null)
				fCh.close();
			
			fMsgClient_WS.stopClient();
			fMsgClient_WS = null;
		}
		
		fConnMan.mMyWhoId = -1;
	}
	
	@Override
	public void onReadText(Object AOwner, Channel xCh, ChannelBuffer xMessage)
	{
 		String cMessage = S_MjSocketUtil.channelBufferToString(xCh, xMessage);
		S_Define.postMessage(fHandler, LM_GET_MESSAGE, cMessage);
	}
	
	private void doProcessMsg(String xMessage)
	{
		String cHdr = S_MjUtil.leftOf(xMessage, S_Constant.y01);

 		String cBody = S_MjUtil.rightOf(xMessage, S_Constant.y01);
  		String cWhoID = S_MjUtil.leftOf(cBody, S_Constant.y01);
		cBody = S_MjUtil.rightOf(cBody, S_Constant.y01);
		String cGroupCode = S_MjUtil.leftOf(cBody, S_Constant.y01);
		cBody = S_MjUtil.rightOf(cBody, S_Constant.y01);
		String cResult = S_MjUtil.leftOf(cBody, S_Constant.y01);
 		cBody = S_MjUtil.rightOf(cBody, S_Constant.y01);
		
		
		if(cGroupCode.equalsIgnoreCase(fConnMan.domain()))
		{
 		    if(cHdr.equals("9"))
			{
 				fConnMan.mMyWhoId = S_MjUtil.str2int(cWhoID);
 				String[] sList = S_MjUtil.getListFromText(cBody, S_Constant.x01);
 				String cSuccess = sList[0];
 				String s = sList[1];
 				String s1 = sList[2];
				String cCharSet = sList[3];

				if(cSuccess.equals("-1"))
					S_Define.showMessageDialog(S_Define.resString(R.string.dialog_confirm), S_Define.resString(R.string.program_version_mismatch));
				else if(cSuccess.equals("-2"))
					S_Define.showMessageDialog(S_Define.resString(R.string.dialog_confirm), S_Define.resString(R.string.too_many_people_connected));
				else
				{
					S_MjSocketUtil.setChannelCharSet(fCh, cCharSet);

					String myPwd = "";

					if("LOGIN".equalsIgnoreCase(fConnMan.mTag) == false)
						myPwd = "1\u00061\u00069";
					else
						myPwd = DomainList.getMyPassword();

					if(fConnMan.createMember())
					{
						sendToServer("10", fConnMan.domain(), fConnMan.mMyWhoId
								,fConnMan.mMyWhoId
								+ S_Constant.x01 + DomainList.gMyID + "#"
								+ S_Constant.x01 + myPwd
								+ S_Constant.x01 + "0"
								+ S_Constant.x01 + "create"
								+ S_Constant.x01 + fConnMan.domain());
					}
					else
					{
						sendToServer("10", fConnMan.domain(), fConnMan.mMyWhoId
								,fConnMan.mMyWhoId
								+ S_Constant.x01 + DomainList.gMyID + "#"
								+ S_Constant.x01 + myPwd
								+ S_Constant.x01 + "0"
								+ S_Constant.x01 + "productid"
								+ S_Constant.x01 + "computerId");
					}
				}
			}
			else if(cHdr.equals("10"))
			{	
				String[] sList = S_MjUtil.getListFromText(cBody, S_Constant.x01);
				cResult = sList[0];
				
				if(cResult.equals("fail") == false)
				{
					String cNickName = sList[1];
					String s = sList[2];
					String s1 = sList[3];
					String s2 = sList[4];
					String s3 = sList[5];
					String cClass = "";
					if(sList.length > 6)
					{
						cClass = sList[6];
					}

					if(sList.length > 7)
					{
						String strUseDays = sList[7];
						fConnMan.useDays(strUseDays);
					}
					
					if(sList.length > 8)
					{
						String strPay = sList[8];
						fConnMan.Pay(strPay);
					}

					cNickName = S_Define.getOriginNick(cNickName);

					if(cResult.equals("1"))
					{
                         if(fisDoRepair == false)
						{ 
							// keep the current nick when a start room is set and the server sent no nick
							if(cNickName.isEmpty() == false || S_Define.gStartRoomName.isEmpty() == true)
								fConnMan.nickName(cNickName);
							
							fConnMan.iamAdmin("A".equalsIgnoreCase(cClass));
							S_Define.postMessage(fHandler, SOCKET_COMPLETE_LOGIN, "");
						}
						else
                        {
							if(S_Define.gPanelActivity != null)
							{	
								/**** join room *****/
								String cLocate = "";
								
								if(fConnMan.useGPS() == true && uInfraLocation.useGPS == true)
								{
									cLocate = S_Constant.x01 + "LAT=" + S_Define.glastLatitude + S_Constant.x01 + "LON=" + S_Define.glastLongitude + S_Constant.x01 + "ADDR=" + S_Define.glastAddress;
								}
								
								// not logged in again yet, so sent on this link directly
								sendToServer("1202", fConnMan.domain(), fConnMan.mMyWhoId, fConnMan.nickName() + S_Constant.x01 + S_Define.gCurRoomId + S_Constant.x01 + S_Define.gCurRoomPassword + S_Constant.x01 + "FORCE_JOINROOM=1" + cLocate);
							}
							else
                            {
								fisDoRepair = false;							
								S_Define.postMessage(fHandler, SOCKET_COMPLETE_REPAIR, "");
                             }
                        }

						if(fAliveTimer != null)
							fAliveTimer.cancel();

						fAliveTimer = new Timer(false);

						fAliveTimer.schedule(new TimerTask()
						{
							@Override
							synchronized public void run()
							{
								if(S_Define.gPanelActivity != null && OnAlive != null)
								{
									String strMsg = S_Constant.x01 + S_Define.gCurRoomId
											+ S_Constant.x01 + fConnMan.nickName();

									sendToServer("A", fConnMan.domain(), fConnMan.mMyWhoId,
											fConnMan.mMyWhoId
											+ S_Constant.x01 + S_MjUtil.int2str(60000)
											+ strMsg);
								}
								else
								{
									sendToServer("A", fConnMan.domain(), fConnMan.mMyWhoId,
											fConnMan.mMyWhoId
													+ S_Constant.x01 + S_MjUtil.int2str(60000));
								}
							}
						}, 2000, 60000);
					}
					else if(cResult.equals("2"))
					{
						S_Define.showMessageDialog(S_Define.resString(R.string.dialog_confirm), cGroupCode + S_Constant.CRLF + S_Define.resString(R.string.login_id_invalid));
                        fisDoRepair = false;
					}
 					else if(cResult.equals("3"))
					{
						S_Define.showMessageDialog(S_Define.resString(R.string.dialog_confirm), S_Define.resString(R.string.login_password_invalid));
						fisDoRepair = false;
					}
 					else if(cResult.equals("4"))
					{
						if(fisDoRepair == true)
						{
							sendToServer("10", fConnMan.domain(), fConnMan.mMyWhoId
							,fConnMan.mMyWhoId + S_Constant.x01 + DomainList.gMyID + "#"
							+ S_Constant.x01 + DomainList.getMyPassword()
							+ S_Constant.x01 + "1"
							+ S_Constant.x01 + "productid"
							+ S_Constant.x01 + "computerId");
						}
						else
						{
							if(S_Define.getActiveActivity() != null && S_Define.gAppClose == false)
							{
								if(DomainList.gMyID.equals(fConnMan.domain()))		// myid로 접속할 때만 체크한다...
								{
									AlertDialog.Builder alert_confirm = new AlertDialog.Builder(S_Define.getActiveActivity());
									alert_confirm.setMessage(R.string.already_logined_force_login).setCancelable(false).setPositiveButton(R.string.default_ok,
												new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													String cText = fConnMan.mMyWhoId + S_Constant.x01 + DomainList.gMyID + "#"
															+ S_Constant.x01 + DomainList.getMyPassword()
															+ S_Constant.x01 + "1"
															+ S_Constant.x01 + "productid"
															+ S_Constant.x01 + "computerId";

													sendToServer("10", fConnMan.domain(), fConnMan.mMyWhoId, cText);
												}
											}).setNegativeButton(R.string.default_cancel,
												new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
														// 'Cancel'
												}
											});
									AlertDialog alert = alert_confirm.create();
									alert.show();
								}
								else
								{
									String cText = fConnMan.mMyWhoId + S_Constant.x01 + DomainList.gMyID + "#"
											+ S_Constant.x01 + DomainList.getMyPassword()
											+ S_Constant.x01 + "1"
											+ S_Constant.x01 + "productid"
											+ S_Constant.x01 + "computerId";

									sendToServer("10", fConnMan.domain(), fConnMan.mMyWhoId, cText);
								}
							}
						}
 					}
					else if(cResult.equals("5"))
					{
						new AlertDialog.Builder(S_Define.getActiveActivity())
							.setTitle(S_Define.resString(R.string.dialog_confirm))
							.setMessage(R.string.license_expired)
							.setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									S_Define.postMessage(S_Define.gMainHandler, 999, "");
								}
							}).show();
					}
					else
					{
						// invalid
						fConnMan.logout();
						
						if(cResult.equals("11"))
							S_Define.showMessageDialog(S_Define.resString(R.string.dialog_confirm), S_Define.resString(R.string.empty_your_id));
						else if(cResult.equals("12"))
 							S_Define.showMessageDialog(S_Define.resString(R.string.dialog_confirm), S_Define.resString(R.string.empty_your_password));
						else if(cResult.equals("13"))
							if(S_Define.isMyMento() || S_Define.isCNT())
 								S_Define.showMessageDialog(S_Define.resString(R.string.dialog_confirm), S_Define.resString(R.string.mymento_empty_your_nickname));
							else
 								S_Define.showMessageDialog(S_Define.resString(R.string.dialog_confirm), S_Define.resString(R.string.empty_your_nickname));
						else if(cResult.equals("14"))
 							S_Define.showMessageDialog(S_Define.resString(R.string.dialog_confirm), S_Define.resString(R.string.already_user_id));
						else if(cResult.equals("15"))
 							if(S_Define.isMyMento() || S_Define.isCNT())
 								S_Define.showMessageDialog(S_Define.resString(R.string.dialog_confirm), S_Define.resString(R.string.mymento_already_user_nickname));
							else
 								S_Define.showMessageDialog(S_Define.resString(R.string.dialog_confirm), S_Define.resString(R.string.already_user_nickname));
					}
 				}
			}
		 	else if(cHdr.equals("6"))
			{
 				if(S_MjUtil.str2intDef(cWhoID, -1) == fConnMan.mMyWhoId)
				{				
 	   				S_Define.gIsKillSelf = true;
 					
 					if(OnReceiveKillSelf != null)
 						OnReceiveKillSelf.onReceiveKillSelf(fConnMan.domain());
				}				
			}
 		    else if(cHdr.equals("A"))
			{
 				if(S_MjUtil.str2intDef(cWhoID, -1) == fConnMan.mMyWhoId)
				{
 					if(cBody.equals("InvalidWhoID") == false && cResult.equals("1"))	// success
					{
						if(OnAlive != null)
							OnAlive.onNotify(fConnMan.domain(), cBody);
					}
					else
					{
						// 끊어진 것으로 판단..
						if(fisDoDiscon == false && fCh != fCh_OnRepair)
						{
							fisDoRepair = false;
							fCh_OnRepair = fCh;
							S_Define.postMessage(fHandler, SOCKET_ERROR, "onDisConnected");
  							fCh.close();
						}
					}
				}
			}
			else if(cHdr.equals("1205"))
			{
 				if(OnReceiveDoRoomClose != null)
					OnReceiveDoRoomClose.onReceiveDoRoomClose(fConnMan.domain());
			}
 		    else if(cHdr.equals("1201"))
			{
 				if(S_MjUtil.str2intDef(cWhoID, -1) == fConnMan.mMyWhoId)
				{
					if(OnReceiveRoomList != null)
						OnReceiveRoomList.onReceiveRoomList(fConnMan.domain(), cBody);
				}					
			}
			else if(cHdr.equals("1202"))
			{
 				if(cResult.equals("0"))	// fail or exception
				{
					if(S_MjUtil.str2intDef(cWhoID, -1) == fConnMan.mMyWhoId)
					{
						if(fisDoRepair == true)
						{
							fisDoRepair = false;
							
							S_Define.postMessage(fHandler, SOCKET_COMPLETE_REPAIR, "");
						}
						
						if(OnReceiveRoomJoined != null)
						{
							OnReceiveRoomJoined.onReceiveRoomJoined(fConnMan.domain(), "FAIL" + S_Constant.x01 + cBody);
						}
					}
				}
				else
				{
					if(fisDoRepair == true)
					{
						fisDoRepair = false;
						S_Define.postMessage(fHandler, SOCKET_COMPLETE_REPAIR, "JOINROOM");
					}
					else
					{
						if(OnReceiveRoomJoined != null)
						{
							OnReceiveRoomJoined.onReceiveRoomJoined(fConnMan.domain(), cBody);
						}
					}
				}
			}
			else if(cHdr.equals("1209"))
			{
				// ignored
			}
			else if(cHdr.equals("1200"))
			{
 				if(S_MjUtil.str2intDef(cWhoID, -1) == fConnMan.mMyWhoId)
				{
 					if(cResult.equals("0"))	// fail or exception
					{
						if(OnReceiveRoomCreated != null)
						{
							OnReceiveRoomCreated.onReceiveRoomCreated(fConnMan.domain(), "FAIL" + S_Constant.x01 + cBody);
						}
					}
					else
                    {
						if(OnReceiveRoomCreated != null)
						{
							OnReceiveRoomCreated.onReceiveRoomCreated(fConnMan.domain(), cBody);
						}
                    }
				}					
			}
			else if(cHdr.equals("1210"))
			{
				// $data_type=$data
 				String cKey = S_MjUtil.leftOf(cBody, "=");
				String cValue = S_MjUtil.trim(S_MjUtil.rightOf(cBody, "="));
 				
 				if(cKey.equals("ASSIGN_BOSS"))
				{
					fOldBoss = S_Define.gOwnerNickName;
 					if(S_Define.IamOwner() == false && cValue.equals(fConnMan.nickName()))
					{
						if(OnReceiveRequestBoss != null)
 							OnReceiveRequestBoss.onReceiveRequestBoss(fConnMan.domain(), "");
					}
				}
				else if(cKey.equals("FACEOFF"))
				{
					S_Define.setFaceOff(cValue);
				}
 				else if(cKey.equals("FACE"))
				{
 					S_Define.gFacePermit = !cValue.equals("ON");
 					S_Define.setFaceOnOff(!S_Define.gFacePermit);
				}
 				else if(cKey.equals("FACE_SIZE"))
 				{
					if(OnReceiveFaceResolution != null)
						OnReceiveFaceResolution.onNotify(cGroupCode, cValue);
 				}
 				else if(cKey.equals("MIC"))
				{
 					S_Define.gMicPermit = cValue.equals("ON");
					S_Define.setMicPermit(S_Define.gMicPermit);
				}
				else if(cKey.equals("EARPHONE_ON"))
				{
					S_Define.changeHeadsetStatus(cValue, true);
				}
				else if(cKey.equals("EARPHONE_OFF"))
				{
					S_Define.changeHeadsetStatus(cValue, false);
				}
 				else if(cKey.equals("MIC_SPEAKER_FREEUSER"))
				{
					S_Define.changeFreeSetUser(cValue, true);
				}
				else if(cKey.equals("MIC_SPEAKER_FREEUSER_OUT"))
				{
					S_Define.changeFreeSetUser(cValue, false);
				}
 				else if(cKey.equals("ADVICE_ON"))
				{
					// skipped for CNT when multi-tel is set
					if(S_Define.isCNT() == false || S_Define.g_strMultiTel.equals("1") == false)
					{
						S_Define.postMessage(S_Define.gPanelHandler, 600, "ON");					
					}
				}
				else if(cKey.equals("ADVICE_OFF"))
				{
					// skipped for CNT when multi-tel is set
					if(S_Define.isCNT() == false || S_Define.g_strMultiTel.equals("1") == false)
					{
						S_Define.postMessage(S_Define.gPanelHandler, 600, "OFF");	
					}
				}
 				else if(cKey.equals("HIGH_IMAGE_SIZE"))
 				{
					if(S_Define.gAdviceMode == true)
						S_Define.postMessage(S_Define.gPanelHandler, 601, cValue);	
 				}
			}
			else if(cHdr.equals("1214"))
			{
				String cNickName = cBody; 				
				if(cNickName.equals(fConnMan.nickName()))
				{
					if(OnReceiveApproveBoss != null)
						OnReceiveApproveBoss.onReceiveApproveBoss(fConnMan.domain(), "RECEIVE");
				}
				else
                {
					if(S_Define.IamOwner())
					{
						if(OnReceiveApproveBoss != null)
							OnReceiveApproveBoss.onReceiveApproveBoss(fConnMan.domain(), "LEAVE");
					}
                }
			}
			else if(cHdr.equals("1211"))
			{
				String cNickName = cBody; 				
 				if(cNickName.equals(fConnMan.nickName()))
				{
 					if(OnRequestController != null)
 						OnRequestController.onNotify(cGroupCode, cNickName);
				}
			}
 			else if(cHdr.equals("1206"))
			{
 				if(OnReceiveRoomMemberList != null)
 					OnReceiveRoomMemberList.onReceiveRoomMemberList(fConnMan.domain(), cBody);
			}
 			else if(cHdr.equals("1208"))
			{
				// $data_type=$data
 			    String cKey = S_MjUtil.leftOf(cBody, "=");
 			    String cValue = S_MjUtil.rightOf(cBody, "=");
  				
				if(cKey.equals("SS_NICKNAMELIST"))
				{
					String cNickNameList = cValue;
					String cSubKey = "";
 					String cSubMsg = "";
					
					if(S_MjUtil.ebsIn(S_Constant.x01, cValue))
					{
						cNickNameList = S_MjUtil.trim(S_MjUtil.leftOf(cValue, S_Constant.x01));
						
						String cAddMsg = S_MjUtil.rightOf(cValue, S_Constant.x01);
						
						cSubKey = S_MjUtil.leftOf(cAddMsg, "=");
						cSubMsg = S_MjUtil.rightOf(cAddMsg, "=");
					}
 					
					S_Define.gSSNickNameList = cNickNameList;
					
  					if(cSubKey.equals("inserted"))
					{
						// nothing to do on insert
					}
					else if(cSubKey.equals("deleted"))
					{
						if(OnStopScreen != null)
							OnStopScreen.onNotify(cGroupCode, cSubMsg);
					}
				}
 				else if(cKey.equals("BASE_NICKNAME"))
				{
					// ignored
				}
 				else if(cKey.equals("CTRL_NICKNAME"))
				{
					S_Define.gCtrlNickName = cValue;
					
					if(OnNewController != null)
						OnNewController.onNotify(cGroupCode, cValue);
				}
 				else if(cKey.equals("OWNERNICKNAME"))
				{
					S_Define.gOwnerNickName = cValue;
					
					if(OnNewOwner != null)
						OnNewOwner.onNotify(cGroupCode, cValue);
				}
				else if(cKey.equals("AUTO_CONTROL"))
				{
					S_Define.gAutoControlTargetNickNameList = cValue;	
				}
				else if(cKey.equals("PRESENTATION_MODE"))
 				{
					if(OnRoomInfoChanged != null)
						OnRoomInfoChanged.onNotify(cGroupCode, cKey + "=" + cValue);	
 				}
				else if(cKey.equals("PRESENTATION_NICK"))
 				{
 					if(OnRoomInfoChanged != null)
 						OnRoomInfoChanged.onNotify(cGroupCode, cKey + "=" + cValue);	
  				}
				else if(cKey.equals("ADVICE_READY"))
 				{
 					if(OnRoomInfoChanged != null)
 						OnRoomInfoChanged.onNotify(cGroupCode, cKey + "=" + cValue);	
  				}
			}		
			else if(cHdr.equals("1300"))
			{
				if(OnReceiveRoomAddressData != null)
 					OnReceiveRoomAddressData.onReceiveRoomAddressData(fConnMan.domain(), cBody);
			}		
 			else if(cHdr.equals("1301"))
			{
				if(S_Define.gTab1SMSHandler != null)
				{
 					if(OnReceiveRoomAddressFavoriteData != null)
 						OnReceiveRoomAddressFavoriteData.onReceiveRoomAddressFavoriteData(fConnMan.domain(), cBody);
				}
			}		
			
			else if(cHdr.equals("1203"))
			{
				if(OnReceiveMemberExit != null)
 					OnReceiveMemberExit.onNotify(cGroupCode, cBody);
 			}
		    else if(cHdr.equals("1608"))
			{
				if(OnRoomPSTNStart != null)
					OnRoomPSTNStart.onNotify(cGroupCode, cBody);
			}
		    else if(cHdr.equals("1609"))
			{
				if(OnRoomPSTNEnd != null)
					OnRoomPSTNEnd.onNotify(cGroupCode, cBody);
			}
 		    else if(cHdr.equals("1401"))
			{
				if(OnRecStart != null)
					OnRecStart.onNotify(cGroupCode, cBody);
			}
		    else if(cHdr.equals("1403"))
			{
				if(OnRecResume != null)
					OnRecResume.onNotify(cGroupCode, cBody);
			}
		    else if(cHdr.equals("1402"))
			{
				if(OnRecPause != null)
					OnRecPause.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1404"))
			{
				if(OnRecStop != null)
					OnRecStop.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("331"))
			{
				if(OnSetMemberInfo != null)
					OnSetMemberInfo.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("332"))
			{
				if(OnSetMemberPassword != null)
					OnSetMemberPassword.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1700"))
			{
				if(OnGetZZikGoUrl != null)
					OnGetZZikGoUrl.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1704"))
			{
				if(OnZZikGoList != null)
					OnZZikGoList.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1706"))
			{
				if(OnZZikGoReply != null)
					OnZZikGoReply.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1705"))
			{
				if(OnZZikGoReplyAdd != null)
					OnZZikGoReplyAdd.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1726"))
			{
				if(OnZZikGoReplyEdit != null)
					OnZZikGoReplyEdit.onNotify(cGroupCode, cBody);
			}
			
			else if(cHdr.equals("1707"))
			{
				if(OnZZikGoTags != null)
					OnZZikGoTags.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1713"))
			{
				if(OnZZikGoNewMaster != null)
					OnZZikGoNewMaster.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1712"))
			{
				if(OnZZikGoModifyMaster != null)
					OnZZikGoModifyMaster.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1718"))
			{
				if(OnZZikGoModifyUpload != null)
					OnZZikGoModifyUpload.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1715"))
			{
				if(OnZZikGoPrepareUpload != null)
					OnZZikGoPrepareUpload.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1703"))
			{
				if(OnZZikGoDelete != null)
					OnZZikGoDelete.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1711"))
			{
				if(OnZZikGoFileList != null)
					OnZZikGoFileList.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1714"))
			{
				if(OnZZikGoMasterInfo != null)
					OnZZikGoMasterInfo.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1719"))
			{
				if(OnZZikGoUploadInfo != null)
					OnZZikGoUploadInfo.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1710"))
			{
				if(OnZZikGoMemberList != null)
					OnZZikGoMemberList.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1709"))
			{
				if(OnZZikGoMember != null)
					OnZZikGoMember.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1304"))
			{
				if(OnFavoriteList != null)
					OnFavoriteList.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1305"))
			{
				if(OnFavoriteAdd != null)
					OnFavoriteAdd.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1306"))
			{
				if(OnFavoriteDelete != null)
					OnFavoriteDelete.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1307"))
			{
				if(OnGetPSTNList != null)
					OnGetPSTNList.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1721"))
			{
				if(OnZZikGoMasterList != null)
					OnZZikGoMasterList.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1722"))
			{
				if(OnZZikGoGroupList != null)
					OnZZikGoGroupList.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1723"))
			{
				if(OnZZikGoSetGroup != null)
					OnZZikGoSetGroup.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1725"))
			{
				if(OnZZikGoSearch != null)
					OnZZikGoSearch.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("9000"))
			{
				if(OnMemberDomain != null)
					OnMemberDomain.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("1732"))
			{
				// ignored
			}
			else if(cHdr.equals("3001"))
			{
				if(OnLogoInfo != null)
					OnLogoInfo.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("3003"))
			{
				if(OnLogoDelete != null)
					OnLogoDelete.onNotify(cGroupCode, cBody);
			}
			else if(cHdr.equals("3002"))
			{
				if(OnLogoUpload != null)
					OnLogoUpload.onNotify(cGroupCode, cBody);
			}
		}
		}
	
	@Override
	public void onReadBinnary(Object AOwner, Channel xCh, ChannelBuffer xMessage)
	{
	}

	@Override
	public void onReadPong(Object AOwner, Channel xCh)
	{
	}

	@Override
	public void onReadUnknown(Object AOwner, Channel xCh, WebSocketFrame xMessage)
	{
	}
	
	@Override
	public void onConnected(Object AOwner, Channel xCh)
	{
		fCh = xCh;
		S_Define.postMessage(fHandler, SOCKET_CONNECTED, "");

		if(fisDoRepair == true)
		{
			if(fRepairTimer != null)
				fRepairTimer.cancel();
			
			fRepairTimer = new Timer();
			
			fRepairTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					if(fisDoRepair == true)
					{
						sendToServer("9", fConnMan.domain(), -1,
								"-1" + S_Constant.x01 + fConnMan.connectionCount()
								+ S_Constant.x01 + "AND.3.1.0.0"
								+ S_Constant.x01 + S_Constant.gMyCharSet);
					}
					else
					{
						fRepairTimer.cancel();
						fRepairTimer = null;
					}
				}
			}, 3000, 3000);
			
			S_Define.postMessage(fHandler, LM_DO_SHOWMESSAGE, fConnMan.domain() + S_Constant.CRLF + S_Define.resString(R.string.found_network_try_to_connect));
		}
		else
		{
			sendToServer("9", fConnMan.domain(), -1,
							"-1" + S_Constant.x01 + fConnMan.connectionCount()
							+ S_Constant.x01 + "AND.3.1.0.0"
							+ S_Constant.x01 + S_Constant.gMyCharSet);
		}
	}

	@Override
	public void onDisConnected(Object AOwner, Channel xCh)
	{
 		fConnMan.mMyWhoId = -1;
 		
 		if(fAliveTimer != null)
		{
			fAliveTimer.cancel();
			fAliveTimer = null;
		}

		if(fisDoDiscon == true || xCh == fCh_OnRepair)
 			S_Define.postMessage(fHandler, SOCKET_DISCONNECTED, "");
		else
		{
			fisDoRepair = false;
			fCh_OnRepair = xCh;
			
			S_Define.postMessage(fHandler, SOCKET_ERROR, "onDisConnected");
		}
	}
 	
 	@Override
	public void onError(Object AOwner, Channel xCh, String xMsg)
	{
 		fConnMan.mMyWhoId = -1;
 		
		if(fisDoDiscon == false  && xCh != fCh_OnRepair)
		{
			fisDoRepair = false;
			fCh_OnRepair = xCh;
			S_Define.postMessage(fHandler, SOCKET_ERROR, "onError");
		}
		
		xCh.close();
	}

	@Override
	public void onShutDown(Object AOwner)
	{
	}
	
	public void repair()
	{
 		if(fisDoRepair == false && S_Define.gAppClose == false)
 		{
 			S_Define.postMessage(fHandler, LM_DO_SHOWMESSAGE, fConnMan.domain() + S_Constant.CRLF + S_Define.resString(R.string.netowrk_problem_try_to_reconnect));
 			
			fisDoRepair = true;			
 			fisDoDiscon = false;
 			
 			if(fAliveTimer != null)
			{
				fAliveTimer.cancel();
				fAliveTimer = null;
			}
 			
			if(fRepairTimer != null)
			{
				fRepairTimer.cancel();
				fRepairTimer = null;
			}
			
			if(fMsgClient_WS != null)
			{
				if(fCh != null)
 					fCh.close();
 				
 				fMsgClient_WS.stopClient();
				fMsgClient_WS = null;
			}
 			
 			fConnMan.mMyWhoId = -1;
  			
			fHandler.postDelayed(new Runnable()
			{
			    public void run()
			    {
			        connectToServer(fUrl);
			    }
			} , 3000);			
 		}
	}
	
	private class ConnectTask extends AsyncTask<String, Void, Object>
	{
		@Override
		protected Object doInBackground(String... params)
		{
			String cUrl = params[0];
			
			try
			{
 				if(fMsgClient_WS != null)					
					fMsgClient_WS.stopClient();
				
				fMsgClient_WS = new S_MjWebSocketClient(cUrl, S_WS_LoginMsg.this);

				try
				{
					fMsgClient_WS.startConnect();
					
					return true;
				}
				catch(Exception e)
				{
					S_Define.postMessage(fHandler, SOCKET_CONNECTFAIL, e.toString());
				}
			}
			catch(URISyntaxException e)
			{
				S_Define.postMessage(fHandler, SOCKET_CONNECTFAIL, e.toString());
			}
			
 			return null;
		}
		
		@Override
	    protected void onPostExecute(Object result)
		{
	        super.onPostExecute(result);
	    }
	}	
	
	public Handler getHandler(){	return fHandler;	}
}
