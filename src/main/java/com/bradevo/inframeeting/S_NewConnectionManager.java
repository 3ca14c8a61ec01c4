package com.bradevo.inframeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.bradevo.inframeeting.intf.OnNotify;
import com.bradevo.inframeeting.intf.OnNotifyDomain;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_NewConnectionManager {
    private S_WS_ScreenData SS=null, SC=null;
    private S_WS_LoginMsg   MSG=null;
    private uCommHandler TCP=null;
    private S_ThreadVoice VOICE=null;
    private S_TelManager TELEPHONE=null;
    public OnNotify OnAllConnected=null;
    private OnNotify OnAllMethodFinished=null;
    private OnNotifyDomain OnTcpConnected=null;
    public OnLoginCompleted OnLoginCompleted=null;
    public OnNotifyDomain OnRepairStarted=null;
    public OnNotifyDomain OnRepairEnded=null;
    public OnNotify OnAfterTCPWrite=null;
    public OnNotify OnAfterTCPUpSpeedCheck=null;
    public uEncodeHandler encodeHandler=null;

    private boolean fisMSGLogined=false;
    private boolean fisTCPConnected=false;
    private boolean fisAllConnected=false;
    private boolean fIsTCPRepairing=false;
    private boolean fIsTCPFaceSending=false;
    public int mMyWhoId=-1;
    public String mTag="";
    public String mSSIP="", mTCPSendPort="", mSSPort="";
    public String mSCIP="", mSCPort="";
    public String mVoIP="", mVoPort="";
    private DomainList.Domain mDomain=null;
    private boolean mIsCreateMember=false;

    public S_NewConnectionManager() {
        if(MSG==null) MSG=new S_WS_LoginMsg(this, fConnectionHandler);
        if(SS==null) SS=new S_WS_ScreenData(fConnectionHandler);
        if(SC==null) SC=new S_WS_ScreenData(fConnectionHandler);
        if(TCP==null) TCP=new uCommHandler(fConnectionHandler);
        SS.forUsing("SS");
        SC.forUsing("SC");
    }
    public void createMember(boolean value) {
        mIsCreateMember=value;
    }
    public boolean createMember() {
        return mIsCreateMember;
    }
    public boolean isAssigned() { return mDomain != null && !S_MjUtil.isEmpty(mDomain.domain()); }
    public String domain() {
        return isAssigned() ? mDomain.domain() : "";
    }
    public String ip() { return isAssigned() ? mDomain.ip() : ""; }
    public void ip(String value) {
        if(isAssigned()) mDomain.ip(value);
    }
    public String port() { return isAssigned() ? mDomain.port() : ""; }
    public void port(String value) {
        if(isAssigned()) mDomain.port(value);
    }
    public String tcpPort() { return isAssigned() ? mDomain.tcpPort() : ""; }
    public void tcpPort(String value) {
        if(isAssigned()) mDomain.tcpPort(value);
    }
    public String serverHost() { return isAssigned() ? mDomain.serverHost() : ""; }
    public void serverHost(String value) {
        if(isAssigned()) mDomain.serverHost(value);
    }
    public String serverPort() { return isAssigned() ? mDomain.serverPort() : ""; }
    public void serverPort(String value) {
        if(isAssigned()) mDomain.serverPort(value);
    }
    public String nickName() { return isAssigned() ? mDomain.nickName() : ""; }
    public void nickName(String value) {
        if(isAssigned()) mDomain.nickName(value);
    }
    public String originalNick() { return isAssigned() ? mDomain.originalNick() : ""; }
    public String stunIP() { return isAssigned() ? mDomain.stunIP() : ""; }
    public void stunIP(String value) { if(isAssigned()) mDomain.stunIP(value); }
    public String stunPort() { return isAssigned() ? mDomain.stunPort() : ""; }
    public void stunPort(String value) { if(isAssigned()) mDomain.stunPort(value); }
    public String connectionCount() { return isAssigned() ? mDomain.connectionCount() : ""; }
    public void connectionCount(String value) { if(isAssigned()) mDomain.connectionCount(value); }
    public String zzikgoUrl() { return isAssigned() ? mDomain.zzikgoUrl() : ""; }
    public void zzikgoUrl(String value) { if(isAssigned()) mDomain.zzikgoUrl(value); }
    public boolean iamAdmin() { return isAssigned() ? mDomain.iamAdmin() : false; }
    public void iamAdmin(boolean value) { if(isAssigned()) mDomain.iamAdmin(value); }
    public boolean useGPS() { return isAssigned() ? mDomain.useGPS() : false; }
    public void useDays(String value) { if(isAssigned()) mDomain.SetUseDays(value); }
    public String useDays() { return isAssigned() ? mDomain.GetUseDays() : "0"; }
    public void Pay(String value) { if(isAssigned()) mDomain.SetPay(value); }
    public String Pay() { return isAssigned() ? mDomain.GetPay() : ""; }
    public void clearDomain() {
        if(isMSGLogined()) logout();
        mDomain=null;
    }
    public void setDomain(DomainList.Domain domain) {
        if (!isAssigned() || !domain.domain().equalsIgnoreCase(mDomain.domain())) {
            clearDomain();
            mDomain = domain;
        }
    }
    public DomainList.Domain getDomain() {
        return mDomain;
    }
    public Handler fConnectionHandler =new Handler (new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String cData, cHdr, cBody;
            int hdr=msg.what;
            String[] sList;
            if(hdr==159) {
                S_Define.showMessageDialog(S_Define.resString(R.string.dialog_confirm), (String) msg.obj);
            }
            if(hdr==18) {
                // 자식의 TCP소켓에서 수신된 Data
                if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 18, msg.obj);
            } else if(hdr==19) {
                cData=(String)msg.obj;
                cHdr=S_MjUtil.leftOf(cData, S_Constant.y01);
                cBody=S_MjUtil.rightOf(cData, S_Constant.y01);
                if(cHdr.equals("?ME")) { // 마우스 좌표를 수신받았으므로 패널에 알리고
                    sList=S_MjUtil.getListFromText(cBody, ",");
                    S_Define.gMouseX=S_MjUtil.str2intDef(sList[0], -1);
                    S_Define.gMouseY=S_MjUtil.str2intDef(sList[1], -1);
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 20, "");
                }else {
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 19, msg.obj);
                }
            } else if(hdr==152) {
                if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 152, "");
            }else if(hdr==161){ // 네트워크 패킷 측정을 통한 화상 프레임을 움직임.
                Integer nDur = (Integer) msg.obj;
                if(TCP!=null) TCP.startBPSCheckTimer(nDur);
            }
            return true;
        }
    });
    public void login() {
        if(mDomain!=null) {
            String cUri="ws://" + ip() + ":" + port();
            fisMSGLogined=false;
            MSG.connectToServer(cUri);
            MSG.OnSocketConnectFail=new OnSocketConnectFail() {
                @Override
                public void onConnectFail(String xDomain, String xFlag) {
                    fisMSGLogined=false;
                    S_Define.showMessageLong(xFlag);
                }
            };
            MSG.OnSocketDisConnected= new OnSocketDisConnected() {
                @Override
                public void onDisConnected(String xDomain, String xFlag) {
                    fisMSGLogined=false;
                }
            };

            MSG.OnSocketError=new OnSocketError() {
                @Override
                public void onError(String xDomain, String xCause) {
                    fisMSGLogined=false;
                    MSG.repair();
                    if(OnRepairStarted!=null) OnRepairStarted.onNotify(domain(), xCause);
                }
            };
            MSG.OnSocketConnected=new OnSocketConnected() {
                @Override
                public void onConnected(String xDomain, String xFlag) {
                }
            };
            MSG.OnLoginCompleted=new OnLoginCompleted() {
                @Override
                public void onLoginCompleted(String xDomain) {
                    fisMSGLogined=true;
                    if(OnLoginCompleted!=null) OnLoginCompleted.onLoginCompleted(xDomain);
                }
            };
            MSG.OnRepairLoginCompleted=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    fisMSGLogined=true;
                    if(xMsg.equals("JOINROOM")) {
                        startVoice();
                    }
                    if(OnRepairEnded!=null) OnRepairEnded.onNotify(domain(), "");
                }
            };
            MSG.OnReceiveKillSelf=new OnReceiveKillSelf() {
                @Override
                public void onReceiveKillSelf(String xDomain) {
                    if(S_Define.gLauncherHandler!=null) S_Define.gLauncherHandler.sendEmptyMessage(303);
                    else System.exit(0);
                }
            };
            MSG.OnReceiveDoRoomClose=new OnReceiveDoRoomClose() {
                @Override
                public void onReceiveDoRoomClose(String xDomain) {
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 400, "");
                }
            };
            MSG.OnReceiveRoomList=new OnReceiveRoomList() {
                @Override
                public void onReceiveRoomList(String xDomain, String xMessage) {
                    S_Define.postMessage(S_Define.gMainHandler, 11, xMessage);
                }
            };
            MSG.OnReceiveRoomCreated=new OnReceiveRoomCreated() {
                @Override
                public void onReceiveRoomCreated(String xDomain, String xMessage) {
                    S_Define.postMessage(S_Define.gMainHandler, 13, xMessage);
                }
            };
            MSG.OnReceiveRoomJoined=new OnReceiveRoomJoined() {
                @Override
                public void onReceiveRoomJoined(String xDomain, String xMessage) {
                    S_Define.postMessage(S_Define.gMainHandler, 12, xMessage);
                }
            };
            MSG.OnReceiveMemberExit=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    S_Define.postMessage(S_Define.gMainHandler, 531, xMsg);
                }
            };

            MSG.OnRoomPSTNStart=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    S_Define.postMessage(S_Define.gPanelHandler, 327, xMsg);
                }
            };
            MSG.OnRoomPSTNEnd=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    S_Define.postMessage(S_Define.gPanelHandler, 328, xMsg);
                }
            };
            MSG.OnReceiveFaceResolution=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 534, xMsg);
                }
            };

            MSG.OnReceiveRequestBoss=new OnReceiveRequestBoss() {
                @Override
                public void onReceiveRequestBoss(String xDomain, String xMessage) {
                        String strMsg;
                        if(S_Define.isMyMento() || S_Define.isCNT()) {
                            strMsg = S_Define.gMainActivity.getResources().getString(R.string.mymento_conference_manager_requested);
                        }else {
                            if(S_Define.isViewSpot()) strMsg = S_Define.gMainActivity.getResources().getString(R.string.viewspot_conference_manager_requested);
                            else strMsg = S_Define.gMainActivity.getResources().getString(R.string.conference_manager_requested);
                        }
                        new AlertDialog.Builder(S_Define.gTopActivity)
                                .setTitle(R.string.request_boss)
                                .setMessage(strMsg)
                                .setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dlg, int sumthin) {
                                        sendMsgServer("1214", S_Define.gCurRoomId + S_Constant.x01 + nickName());
                                    }
                                })
                                .setNegativeButton(R.string.default_cancel, null).show();
                }
            };
            MSG.OnReceiveApproveBoss=new OnReceiveApproveBoss() {
                @Override
                public void onReceiveApproveBoss(String xDomain, String xMessage) {
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 34, xMessage);
                }
            };
            MSG.OnRequestController=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gPanelHandler!=null) {
                        new AlertDialog.Builder(S_Define.gTopActivity)
                                .setTitle(R.string.request_control)
                                .setMessage(R.string.controller_requested)
                                .setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dlg, int sumthin) {
                                        sendMsgServer("1209", S_Define.gCurRoomId + S_Constant.x01 + "ACCEPT_CTRL_MODE=" + nickName());
                                    }
                                })
                                .setNegativeButton(R.string.default_cancel, null).show();
                    }
                }
            };
            MSG.OnNewBase=new OnNotifyDomain() { // 본부방장이 변경.
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    S_Define.postMessage(S_Define.gPanelHandler, 42, xMsg);
                }
            };
            MSG.OnNewController=new OnNotifyDomain() { // 조종자가 변경.
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    S_Define.postMessage(S_Define.gPanelHandler, 41, xMsg);
                }
            };
            MSG.OnNewOwner=new OnNotifyDomain() { // 방장이 변경.
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    S_Define.postMessage(S_Define.gPanelHandler, 40, xMsg);
                }
            };
            MSG.OnStartScreen=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 500, xMsg);
                }
            };
            MSG.OnStopScreen=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 501, xMsg);
                }
            };
            MSG.OnRoomInfoChanged=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 502, xMsg);
                }
            };
            MSG.OnReceiveRoomMemberList=new OnReceiveRoomMemberList() {
                @Override
                public void onReceiveRoomMemberList(String xDomain, String xMessage) {
                    if(S_Define.gMainHandler!=null) S_Define.postMessage(S_Define.gMainHandler, 145, xMessage);
                }
            };
            MSG.OnReceiveRoomAddressData=new OnReceiveRoomAddressData() {
                @Override
                public void onReceiveRoomAddressData(String xDomain, String xMessage) {
                    if(S_Define.gTab2SMSHandler!=null) S_Define.postMessage(S_Define.gTab2SMSHandler, 310, xMessage);
                    else S_Define.postMessage(S_Define.gMainHandler, 310, xMessage);
                }
            };
            MSG.OnReceiveRoomAddressFavoriteData=new OnReceiveRoomAddressFavoriteData() {
                @Override
                public void onReceiveRoomAddressFavoriteData(String xDomain, String xMessage) {
                    S_Define.postMessage(S_Define.gTab1SMSHandler, 311, xMessage);
                }
            };
            MSG.OnRecStart=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 510, xMsg);
                }
            };
            MSG.OnRecStop=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 511, xMsg);
                }
            };
            MSG.OnRecPause=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 512, xMsg);
                }
            };
            MSG.OnRecResume=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 513, xMsg);
                }
            };
            MSG.OnGetZZikGoUrl=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gMainHandler!=null) S_Define.postMessage(S_Define.gMainHandler, 551, S_MjUtil.concat(S_Constant.y01, xDomain, xMsg));
                }
            };
            MSG.OnZZikGoList=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gMainHandler!=null) S_Define.postMessage(S_Define.gMainHandler, 552, xMsg);
                }
            };
            MSG.OnSetMemberInfo=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gMainHandler!=null) S_Define.postMessage(S_Define.gMainHandler, 800, xMsg);
                }
            };
            MSG.OnSetMemberPassword=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gMainHandler!=null) S_Define.postMessage(S_Define.gMainHandler, 805, xMsg);
                }
            };
            MSG.OnZZikGoDelete=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gMainHandler!=null) S_Define.postMessage(S_Define.gMainHandler, 559, xMsg);
                }
            };
            MSG.OnZZikGoMember=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gMainHandler!=null) S_Define.postMessage(S_Define.gMainHandler, 561, xMsg);
                }
            };
            MSG.OnGetPSTNList=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 326, xMsg);
                }
            };

            MSG.OnZZikGoMasterList=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gMainHandler!=null) S_Define.postMessage(S_Define.gMainHandler, 571, S_MjUtil.concat(S_Constant.y01, xDomain, xMsg));
                }
            };

            MSG.OnZZikGoGroupList=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gMainHandler!=null) S_Define.postMessage(S_Define.gMainHandler, 572, S_MjUtil.concat(S_Constant.y01, xDomain, xMsg));
                }
            };

            MSG.OnZZikGoSearch=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gMainHandler!=null) S_Define.postMessage(S_Define.gMainHandler, 575, xMsg);
                }
            };
            MSG.OnMemberDomain=new OnNotifyDomain() {
                @Override
                public void onNotify(String xDomain, String xMsg) {
                    if(S_Define.gMainHandler!=null) S_Define.postMessage(S_Define.gMainHandler, 576, S_MjUtil.concat(S_Constant.y01, xDomain, xMsg));
                }
            };
        }
    }
    public void logout() {
        try {
            fisMSGLogined=false;
            MSG.disconnect();
        }catch(Exception e){};
    }
    public boolean isMSGLogined() {
        return fisMSGLogined;
    }
    public void sendMsgServer(String xHdr, String xMessage) {
        if(fisMSGLogined) MSG.sendToServer(xHdr, domain(), mMyWhoId, xMessage);
    }
    public void sendSCServer(String xMsg) {
        if(SC.isConnected()) SC.sendToServer(xMsg);
    }
    public void sendSSServer(String xMsg) {
        if(SS.isConnected()) SS.sendToServer(xMsg);
    }
    public void connectAll(String xUse) {
        fisAllConnected=false;
        fIsTCPRepairing=false;
        stopSS();
        stopSC();
        stopTCP();
        startTelephone();
        if(xUse.equals("VIEW")) startSC("startSS", "startTCP");
        else{
            if(xUse.equals("VOICE")) startVoice();
            else startTCP("startSC", "startSS");
        }
        OnAllMethodFinished=new OnNotify() {
            @Override
            public void onNotify(String xMsg) {
                S_Define.gOnRoomEntering=false;
                fisAllConnected=true;
                if(fIsTCPRepairing) {
                    fIsTCPRepairing=false;
                    if(encodeHandler!=null) encodeHandler.resetCommand();
                }else {
                    startVoice();
                    if(OnAllConnected!=null) OnAllConnected.onNotify(xMsg);
                }
            }
        };
    }
    public boolean isAllConnected() {
        return fisAllConnected;
    }
    public void startSC(String... xNextMethodList) {
        fisAllConnected=false;
        String cUrl="ws://" + mSCIP + ":" + S_MjUtil.trim(mSCPort);
        SC.connectToServer(cUrl);
        SC.OnSocketConnectFail=new OnSocketConnectFail() {
            @Override
            public void onConnectFail(String xDomain, String xFlag) {
            }
        };
        SC.OnSocketDisConnected= new OnSocketDisConnected() {
            @Override
            public void onDisConnected(String xDomain, String xFlag) {
            }
        };

        SC.OnSocketError=new OnSocketError() {
            @Override
            public void onError(String xDomain, String xCause) {
                if(!fIsTCPRepairing) {
                    fConnectionHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(TCP!=null) {
                                TCP.startDisconnect(false);
                                if(TCP.OnSocketError!=null) TCP.OnSocketError.onError(domain(), xCause);
                            }
                        }
                    });
                }
            }
        };
        SC.OnSocketConnected=new OnSocketConnected() {
            @Override
            public void onConnected(String xDomain, String xFlag) {
                invokeMethod(xNextMethodList);
            }
        };
    }
    public void stopSC() {
        SC.disconnect();
        fisAllConnected=false;
    }
    public void startSS(String... xNextMethodList) {
        fisAllConnected=false;
        String cUrl="ws://" + mSSIP + ":" + S_MjUtil.trim(mSSPort);
        SS.connectToServer(cUrl);
        SS.OnSocketConnectFail=new OnSocketConnectFail() {
            @Override
            public void onConnectFail(String xDomain, String xFlag) {
            }
        };
        SS.OnSocketDisConnected= new OnSocketDisConnected() {
            @Override
            public void onDisConnected(String xDomain, String xFlag) {
            }
        };
        SS.OnSocketError=new OnSocketError() {
            @Override
            public void onError(String xDomain, String xCause) {
                if(!fIsTCPRepairing) {
                    fConnectionHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(TCP!=null) {
                                TCP.startDisconnect(false);
                                if(TCP.OnSocketError!=null) TCP.OnSocketError.onError(xDomain, xCause);
                            }
                        }
                    });
                }
            }
        };
        SS.OnSocketConnected=new OnSocketConnected() {
            @Override
            public void onConnected(String xDomain, String xFlag) {
                invokeMethod(xNextMethodList);
            }
        };
        SS.OnIamBASE=new OnNotify() {
            @Override
            public void onNotify(String xMsg) {
                if(xMsg.equals("BASE")) {
                    sendMsgServer("1500", S_Define.gCurRoomId + S_Constant.x01 + "SS_NICKNAMELIST_IN=" + nickName());
                    sendMsgServer("1208", S_Define.gCurRoomId + S_Constant.x01 + "BASE_NICKNAME=" + nickName() + "\u0006START");
                }else if(xMsg.equals("SEMIBASE")){
                    sendMsgServer("1500", S_Define.gCurRoomId + S_Constant.x01 + "SS_NICKNAMELIST_IN=" + nickName());
                }
            }
        };
    }
    public void stopSS() {
        SS.disconnect();
        fisAllConnected=false;
    }
    public void startTCP(String... xNextMethodList) {
        fisAllConnected=false;
        fisTCPConnected=false;
        fIsTCPFaceSending=false;
        TCP.connectToServer(mSSIP, mTCPSendPort);
        TCP.OnSocketConnectFail=new OnSocketConnectFail() {
            @Override
            public void onConnectFail(String xDomain, String xFlag) {
                fisTCPConnected=false;
            }
        };
        TCP.OnSocketDisConnected= new OnSocketDisConnected() {
            @Override
            public void onDisConnected(String xDomain, String xFlag) {
                fisTCPConnected=false;
                if(!fIsTCPRepairing) {
                    if(encodeHandler!=null) {
                        encodeHandler.stop();
                        encodeHandler=null;
                    }
                }
            }
        };

        TCP.OnSocketError=new OnSocketError() {
            @Override
            public void onError(String xDomain, String xCause) {
                fisTCPConnected=false;
                fIsTCPRepairing=true;
                if(!TCP.isRepair()) {
                    fConnectionHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopSS();
                            stopSC();
                            TCP.repair();
                        }
                    });
                }
            }
        };

        TCP.OnRepairCompleted=new OnNotify() {
            @Override
            public void onNotify(String xMsg) {
                fisTCPConnected=true;
                fConnectionHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startSC("startSS");
                    }
                });
            }
        };
        TCP.OnSocketConnected=new OnSocketConnected() {
            @Override
            public void onConnected(String xDomain, String xFlag) {
                fisTCPConnected=true;
                if(!fIsTCPRepairing) {
                    invokeMethod(xNextMethodList);
                }
            }
        };
        TCP.OnAfterSocketWrite=new OnNotify() {
            @Override
            public void onNotify(String xMsg) {
                if(S_MjUtil.str2intDef(xMsg, 0)>100) S_Define.gBroadcast_sendoutCount+=1L;
                if(OnAfterTCPWrite!=null) OnAfterTCPWrite.onNotify(xMsg);
            }
        };
        TCP.OnAfterUpspeedCheck=new OnNotify() {
            @Override
            public void onNotify(String xMsg) {
                if(OnAfterTCPUpSpeedCheck!=null) OnAfterTCPUpSpeedCheck.onNotify(xMsg);
            }
        };
    }
    public void stopTCP() {
        stopTCPCommand("@");
        stopTCPCommand("*");
        stopTCPCommand("?");
        activateTCP(false, -1.0f);
        if(TCP!=null) {
            TCP.startDisconnect(true);
            // 보내기큐의 잔여받아쓰기용기를 모두 초기화함
            TCP.clearQ();

        }
        fisTCPConnected=false;
        fisAllConnected=false;
        fIsTCPFaceSending=false;
    }

    public void activateTCP(boolean xEnable, float xMaxFPS) {
        if(xEnable) {
            if (encodeHandler != null) {
                encodeHandler.stop();
                encodeHandler = null;
            }
            encodeHandler = new uEncodeHandler(fConnectionHandler, TCP, xMaxFPS);
            encodeHandler.start();
            encodeHandler.OnStartSendData=new OnNotify() {
                @Override
                public void onNotify(String xMsg) {
                    fIsTCPFaceSending=false;
                    if(!xMsg.equals("Q") && !xMsg.equals("D") && xMsg.equals("J")) fIsTCPFaceSending=true;
                    S_Define.gOnRoomEntering=false;
                    S_Define.postMessage(S_Define.gMainHandler, 47, "");
                }
            };
        }else {
            if (encodeHandler != null) {
                encodeHandler.stop();
                encodeHandler.clearQ();
                encodeHandler = null;
            }
        }
    }

    public void setTCPFPS(float xFPS){
        if (encodeHandler != null) encodeHandler.changeFPS(xFPS);
    }

    public void stopTCPCommand(String xHeader) {
        if(encodeHandler!=null) {
            encodeHandler.sendToSTOPdata(xHeader);
        }
    }
    public void sendFrame(String xHeader, final byte[] jpegFrame) {
        if (isTCPActive() && !fIsTCPRepairing) {
            encodeHandler.encodeQ(xHeader, jpegFrame);
        }
    }

    public boolean sendFrame(String xHeader, final Bitmap xBitmap){
        if(isTCPActive() && !fIsTCPRepairing){
            return encodeHandler.encodeQ(xHeader, xBitmap);
        }
        return false;
    }

    public void sendToEXITROOM() {
        if(TCP!=null) {
            if(isTCPConnected()) TCP.sendServer("X" + domain() + "\u0006" + S_Define.gCurRoomId + S_Constant.x01 + S_Define.gCurRoomPassword + S_Constant.x01 + nickName());
        }
        if(SC!=null) SC.sendToEXITROOM();
    }
    public boolean isTCPConnected() { return fisTCPConnected; }
    public boolean isTCPActive() { return isTCPConnected() && encodeHandler!=null; }
    public boolean isTCPCanAcceptMore() { return TCP.canAcceptMore(); }

    public boolean isTCPFaceSending() { return fIsTCPFaceSending; }
    public void startVoice() {
        if(S_Define.gIsVoIP && this.VOICE==null) {
            stopVoice();
            this.VOICE = new S_ThreadVoice(S_Define.sdk);
            this.VOICE.setDaemon(true);
            this.VOICE.start();
            this.VOICE.OnRegisterFail=new OnNotify() {
                @Override
                public void onNotify(String xMsg) {
                    S_Define.showMessage(xMsg);
                    stopVoice();
                }
            };
            this.VOICE.OnAnswerOK=new OnNotify() {
                @Override
                public void onNotify(String xMsg) {
                    S_Define.initMicSpeaker();
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 533, "Room .." + S_Define.gRoomTel + ": mytel=" + S_Define.gMyTel + "\nMic=" + (S_Define.gMicOn ? "On" : "Off") + ": Speaker=" + (S_Define.gSpeakerOn ? "On" : "Off"));
                }
            };
        }
    }
    public void stopVoice() {
        if(this.VOICE!=null) {
            this.VOICE.stopVoice();
            this.VOICE=null;
        }
    }
    private void startTelephone() {
        if((DomainList.domainList().usePSTN() && TELEPHONE==null)) {
            TELEPHONE=new S_TelManager();
            TELEPHONE.startListen();
            TELEPHONE.OnOutgoingCall=new OnNotify() {
                @Override
                public void onNotify(String xMsg) {
                    if(S_Define.gPanelHandler!=null) S_Define.postMessage(S_Define.gPanelHandler, 998, "", 1000L);
                }
            };
            TELEPHONE.OnIncomingCall=new OnNotify() {
                @Override
                public void onNotify(String xMsg) {

                }
            };
            TELEPHONE.OnHangup=new OnNotify() {
                @Override
                public void onNotify(String xMsg) {

                }
            };
        }
    }
    private void stopTelephone() {
        if(TELEPHONE!=null) {
            TELEPHONE.hangup();
            TELEPHONE.stopListen();
            TELEPHONE.OnHangup=null;
            TELEPHONE.OnIncomingCall=null;
            TELEPHONE.OnOutgoingCall=null;
            TELEPHONE=null;
        }
    }
    public void hangupTelephone() {
        if(TELEPHONE!=null) TELEPHONE.hangup();
    }
    public void callTelephone(String phoneNumber) {
        if(!S_Define.gIsVoIP && TELEPHONE!=null) {
            TELEPHONE.call(phoneNumber);
        }
    }

    // Runs the first named start method and hands it the rest as its follow-ups.
    private void invokeMethod(String... xMethod) {
        if(xMethod.length==0) {
            if(OnAllMethodFinished!=null) OnAllMethodFinished.onNotify("");
        }else {
            String cCurMethod = xMethod[0];
            if(cCurMethod.isEmpty()) {
                if(OnAllMethodFinished!=null) OnAllMethodFinished.onNotify("");
            }else {
                String[] aRemain = new String[xMethod.length - 1];
                System.arraycopy(xMethod, 1, aRemain, 0, aRemain.length);
                if(cCurMethod.equals("startSS")) {
                    startSS(aRemain);
                }else if(cCurMethod.equals("startSC")) {
                    startSC(aRemain);
                }else if(cCurMethod.equals("startTCP")) {
                    startTCP(aRemain);
                }
            }
        }
    }
    public void stopAll() {
        stopTCP();
        stopVoice();
        stopTelephone();
        stopSS();
        stopSC();
    }

    public void setFavoriteEvent(OnNotifyDomain onList, OnNotifyDomain onAdd, OnNotifyDomain onDelete) {
        MSG.OnFavoriteList=onList;
        MSG.OnFavoriteAdd=onAdd;
        MSG.OnFavoriteDelete=onDelete;
    }

    public void setOnZZikGoFileList(OnNotifyDomain onFileList) {
        MSG.OnZZikGoFileList=onFileList;
    }

    public void setZZGReplyEvent(OnNotifyDomain onReplyList, OnNotifyDomain onReplyAdd, OnNotifyDomain onReplyEdit) {
        MSG.OnZZikGoReply=onReplyList;
        MSG.OnZZikGoReplyAdd=onReplyAdd;
        MSG.OnZZikGoReplyEdit=onReplyEdit;
    }
    public void setOnZZikGoMasterInfo(OnNotifyDomain event) {
        MSG.OnZZikGoMasterInfo=event;
    }
    public void setOnZZikGoUploadInfo(OnNotifyDomain event) {
        MSG.OnZZikGoUploadInfo=event;
    }
    public void setOnZZikGoMemberList(OnNotifyDomain event) { MSG.OnZZikGoMemberList=event; }
    public void setOnZZikGoTags(OnNotifyDomain onTag) { MSG.OnZZikGoTags=onTag; }
    public void setOnZZikGoModifyMaster(OnNotifyDomain onNew, OnNotifyDomain onModify) {
        MSG.OnZZikGoNewMaster=onNew;
        MSG.OnZZikGoModifyMaster=onModify;
    }
    public void setOnZZikGoModifyUpload(OnNotifyDomain onModify) {
        MSG.OnZZikGoModifyUpload=onModify;
    }
    public void setOnZZikGoPrepareUpload(OnNotifyDomain onModify) {
        MSG.OnZZikGoPrepareUpload=onModify;
    }
    public void setOnZZikGoEditMasterGroup(OnNotifyDomain notify) {
        MSG.OnZZikGoSetGroup=notify;
    }
    public void setOnLogoInfo(OnNotifyDomain notify) {
        MSG.OnLogoInfo=notify;
    }
    public void setOnLogoDelete(OnNotifyDomain notify) {
        MSG.OnLogoDelete=notify;
    }
    public void setOnLogoUpload(OnNotifyDomain notify) { MSG.OnLogoUpload=notify; }
    public void setOnAlive(OnNotifyDomain notify) { MSG.OnAlive=notify; }
}
