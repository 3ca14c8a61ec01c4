package com.bradevo.inframeeting;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.buffer.ChannelBuffer;

public class S_ActivityPanel_Handler {
    private S_ActivityPanel fAct;
    private S_ActivityPanel_Func fActFunc;

    private String m_strAdviceReqNick;
    private boolean fIamPresentationPressed = false;

    public S_ActivityPanel_Handler(S_ActivityPanel xActivityGo) {
        fAct = xActivityGo;
        fActFunc = new S_ActivityPanel_Func(fAct);
    }

    private void displayCaption(String xMsg) {
        fAct.setTitle(xMsg);
    }

    private void stopIconPanelSurface(String xWhere, String xNickName) {
        if (S_Define.gOtherFacePanel != null) {
            if (xWhere.equals("REMOTE")) {
                S_Define.gOtherFacePanel.setOnAir(xNickName, false);
                if (!S_Define.gOtherFacePanel.getDataType(xNickName).equals("@")) {
                    S_Define.gOtherFacePanel.setThreadStatus(xNickName, "NOTHREAD");
                    if (xNickName.equals(DomainList.domainList().nickName()))
                        S_Define.gOtherFacePanel.drawBackgroudImageOnSurface(xNickName, R.drawable.ic_iseeusee_face_256_red);
                    else S_Define.gOtherFacePanel.drawBackgroudImageOnSurface(xNickName,
                            R.drawable.ic_iseeusee_face_256);
                }
                S_Define.gBackgroundLastImage.remove(xNickName);
            } else S_Define.gOtherFacePanel.drawBackgroud_LASTIMAGE_OnSurface(xNickName);
        }
    }

    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 132) { // caption text
                displayCaption((String) msg.obj);
            } else if (msg.what == 408) { // room login
                displayCaption(S_Define.gCurRoomId);
                fActFunc.initMainPanel();
                S_Define.displayMemory();
                if (S_Define.gRecFileName.equals("PAUSE"))
                    S_Define.postMessage(S_Define.gPanelHandler, 512, "");
                else if (!S_Define.gRecFileName.isEmpty())
                    S_Define.postMessage(S_Define.gPanelHandler, 510, "");
                // Earphone
                if (S_Define.gEarphoneOn) S_Define.setEarphoneEnabled(S_Define.gEarphoneOn);
            }

            else if (msg.what == 315) { // overlay text
                S_Define.gMasterPanel.displayOverlayText();
            }

            else if (msg.what == 154) { // open camera
                S_Define.gMeetingModeToReturn = null;

                if (S_Define.gCameraBack) S_Define.gCameraUtil.setResolution(0, S_Define.gResolutionLevel_Current);
                else S_Define.gCameraUtil.setResolution(1, S_Define.gResolutionLevel_Current);

                displayCaption(S_Define.gCurRoomId);
                S_Define.gOnOpeningCamera = true;
                if ((S_Define.gMasterPanel != null)
                        && (S_Define.gMasterPanel.isExistMeetingMode(S_Define.MeetingMode.CAMERA)))
                    S_Define.gMasterPanel.startCameraDevice();
                else if (S_Define.gMasterPanel != null) {
                    S_Define.gMasterPanel.removePanel(S_Define.gMasterPanel.getPanel(DomainList.domainList().nickName()),
                            false);
                    S_Define.gPanelHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            S_Define.postMessage(S_Define.gPanelHandler, 130,
                                    S_Define.MeetingMode.CAMERA);
                        }
                    }, 1000);
                } else
                    S_Define.postMessage(S_Define.gPanelHandler, 130, S_Define.MeetingMode.CAMERA);
            } else if (msg.what == 143) {
                if (S_Define.gMasterPanel != null) S_Define.gMasterPanel.saveCurrent();
                S_Define.postMessage(S_Define.gPanelHandler, 314, 0);
            }

            else if (msg.what == 136) { // Masterpanel->Image->Capture
                if (S_Define.gMasterPanel != null) S_Define.gMasterPanel.saveCurrent();
                S_Define.gIsCaptureRequired = true;
            }

            else if (msg.what == 137) { // Masterpanel->Image->Capture
                String cImageFile = (String) msg.obj;
                S_Define.gMasterPanel.captureScreen(cImageFile);
            }

            else if (msg.what == 138) { // panel scroll mode
                S_BasePanel xPanel = (S_BasePanel) msg.obj;
                if (!xPanel.isIConMode() && !xPanel.isSecondPanel()
                        && xPanel.getMeetiingMode() == S_Define.MeetingMode.IMAGE) {
                    xPanel.setScrollButton(false);
                    fActFunc.setWhiteboardBtn(true);
                }
            } else if (msg.what == 130) { // start broadcast panel
                S_Define.MeetingMode mMeetingMode = (S_Define.MeetingMode) msg.obj;
                fActFunc.startBroadPanel(mMeetingMode);
            } else if (msg.what == 117) {
                if (S_Define.gMasterPanel != null) S_Define.gMasterPanel.screenOnOff();
            } else if (msg.what == 118) { // full screen toggle
                String cNickName = (String) msg.obj;
                S_Define.gMasterPanel.fullScreenToggle(cNickName);
            } else if (msg.what == 402) { // select image
                if (S_Define.gMasterPanel != null) S_Define.gMasterPanel.saveCurrent();
                fActFunc.selectImageFile((String) msg.obj);
            } else if (msg.what == 403) { // usb camera
                displayCaption(S_Define.gCurRoomId);
                if (DomainList.domainList().useUsbCam()) {
                    S_BasePanel oPanel = S_Define.gMasterPanel.getPanelBroadcast();
                    if ((oPanel != null) && (oPanel.getMeetiingMode() == S_Define.MeetingMode.USBCAM)) {
                        oPanel.startUsbCameraDevice();
                    } else S_Define.postMessage(S_Define.gPanelHandler, 130,
                            S_Define.MeetingMode.USBCAM);
                }
            } else if (msg.what == 404) { // drone camera
                displayCaption(S_Define.gCurRoomId);
                S_BasePanel oPanel = S_Define.gMasterPanel.getPanelBroadcast();
                if ((oPanel == null) || (oPanel.getMeetiingMode() != S_Define.MeetingMode.DRONECAM_DJI))
                    S_Define.postMessage(S_Define.gPanelHandler, 130,
                            S_Define.MeetingMode.DRONECAM_DJI);
            }

            else if (msg.what == 18) { // screen / voice data
                // STOPPED
                if (S_Define.gMyFacePanel == null) return true;

                ChannelBuffer oData = (ChannelBuffer) msg.obj;
                S_Define.BitMapInfo oInfo = new S_Define.BitMapInfo("");
                byte[] oBArray = S_Define.parseImageData(oData, oInfo);

                String cName = S_Define.gWhoIdNameList.get(oInfo.xWhoID);

                if ((cName == null) || (cName.isEmpty())) return true;

                cName = S_MjUtil.leftOf(cName, S_Constant.x01);
                boolean bSendingData = S_MjUtil.existIn(S_Define.gSSNickNameList, cName, "\u0006");

                if (!oInfo.xType.equals("@") && !bSendingData) return false;

                if (!oInfo.xType.equals("@")
                        && ((S_Define.gMasterPanel != null) && (S_Define.gMasterPanel.isExistNickName(cName)))) {
                    if ((oBArray != null) && (oBArray.length != 0)) {
                        if (S_Define.gMasterPanel.receiveSSData(cName, oBArray, oInfo)) {
                            if (oData == S_Define.gInitScreen) {

                                if (!S_Define.gInitScreenReceivedList.contains(cName))
                                    S_Define.gInitScreenReceivedList.add(cName);
                                S_Define.setBackgroundLastImage(cName, oBArray);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (S_Define.gInitScreen != null) S_Define.gInitScreen.clear();
                                        S_Define.gInitScreen = null;
                                        // Next
                                        String cNext = S_Define.getNickName_mustGetInitScreen();
                                        if ((DomainList.domainList().domainConn() != null) && !cNext.isEmpty())
                                            DomainList
                                                    .domainList()
                                                    .domainConn()
                                                    .sendSCServer(
                                                            "INITSCREEN"
                                                                    + S_Constant.y01
                                                                    + "*"
                                                                    + DomainList.domainList().domain()
                                                                    + "\u0006"
                                                                    + S_Define.gCurRoomId
                                                                    + S_Constant.x01
                                                                    + S_Define.gCurRoomPassword
                                                                    + S_Constant.x01
                                                                    + DomainList.domainList().nickName()
                                                                    + S_Constant.x01 + cNext);
                                    }
                                }, 1000);
                            }
                        }
                    }
                } else if (S_Define.gOtherFacePanel != null) { // DataIcon
                    if ((S_Define.gOtherFacePanel.getMeetingMode(cName) == S_Define.MeetingMode.VIEW)
                            && S_Define.gOtherFacePanel.getThreadStatus(cName).equals("NOTHREAD")) {
                        S_Define.gOtherFacePanel.setThreadStatus(cName, "STARTTHREAD");
                        S_Define.gOtherFacePanel.assignCOMM(cName);
                    }

                    String cPreviousType = S_Define.gOtherFacePanel.getDataType(cName);

                    boolean bDisplayCheckOk = false;
                    if (!oInfo.xType.equals("@")) bDisplayCheckOk = true;
                    else if (cPreviousType.equals("@")) bDisplayCheckOk = true;
                    else if (cPreviousType.isEmpty()) bDisplayCheckOk = true;
                    else {
                        boolean bExistDataPanel = false;
                        if ((S_Define.gMasterPanel != null) && (S_Define.gMasterPanel.isExistNickName(cName)))
                            bExistDataPanel = true;

                        if (bExistDataPanel) bDisplayCheckOk = true;
                        else if (!bSendingData) bDisplayCheckOk = true;
                    }

                    if (bDisplayCheckOk) {
                        if (!oInfo.xType.equals("@") && !oInfo.xType.equals(cPreviousType)) if (S_Define
                                .getBackgroundLastImage(cName) != null)
                            S_Define.gOtherFacePanel.drawBackgroud_LASTIMAGE_OnSurface(cName);

                        if (S_Define.gOtherFacePanel.receiveSSData(cName, oBArray, oInfo)) {
                            if (oData == S_Define.gInitScreen) {

                                if (!S_Define.gInitScreenReceivedList.contains(cName))
                                    S_Define.gInitScreenReceivedList.add(cName);
                                S_Define.setBackgroundLastImage(cName, oBArray);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (S_Define.gInitScreen != null) S_Define.gInitScreen.clear();
                                        S_Define.gInitScreen = null;
                                        // Next
                                        String cNext = S_Define.getNickName_mustGetInitScreen();
                                        if ((DomainList.domainList().domainConn() != null) && !cNext.isEmpty())
                                            DomainList
                                                    .domainList()
                                                    .domainConn()
                                                    .sendSCServer(
                                                            "INITSCREEN"
                                                                    + S_Constant.y01
                                                                    + "*"
                                                                    + DomainList.domainList().domain()
                                                                    + "\u0006"
                                                                    + S_Define.gCurRoomId
                                                                    + S_Constant.x01
                                                                    + S_Define.gCurRoomPassword
                                                                    + S_Constant.x01
                                                                    + DomainList.domainList().nickName()
                                                                    + S_Constant.x01 + cNext);
                                    }
                                }, 1000);
                            }
                        }
                    }
                }
                // * Object Clear 매우중요
                if ((oData != null) && (oData != S_Define.gInitScreen)) oData.clear();

                if (bSendingData && (S_Define.gPresentationMode || S_Define.gAdviceMode)
                        && !S_MjUtil.isEmpty(S_Define.gPresentationNick)) {
                    final String oNick = S_Define.gPresentationNick;
                    S_Define.gPresentationNick = "";
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fActFunc.showPanelMaximize(oNick);
                        }
                    }, 500);
                }
            } else if (msg.what == 19) {
                // STOPPED
                if (S_Define.gMyFacePanel == null) return true;
                if (S_Define.gMasterPanel != null) S_Define.gMasterPanel.receiveSCData((String) msg.obj);
            } else if (msg.what == 20) {
                // STOPPED
                if (S_Define.gMyFacePanel == null) return true;
                if (S_Define.gMasterPanel != null) S_Define.gMasterPanel.receiveSCMouseData();
            }

            else if (msg.what == 532) { // clear initial screen
                if (S_Define.gInitScreen != null) {
                    S_Define.gInitScreen.clear();
                    S_Define.gInitScreen = null;
                }
            }

            else if (msg.what == 152) {
            } else if (msg.what == 34) { // owner
                String cKind = (String) msg.obj;
                if (cKind.equals("RECEIVE")) S_Define.setIamOwner(true);
                else S_Define.setIamOwner(false);
                // ROOM_ACTION-----------------------------------------------------
            } else if (msg.what == 42) {
                String cNickName = (String) msg.obj;
                if (cNickName.isEmpty()) {
                }
                if (!S_Define.gEarphoneOn) S_Define.initMicSpeaker();
            }

            else if (msg.what == 41) { // controller
                String cNickName = (String) msg.obj;
                S_Define.setContollerImage(cNickName);
                if (cNickName.equals(DomainList.domainList().nickName())) {
                    S_Define.showMessageDialog(fAct.getString(R.string.dialog_info),
                            fAct.getString(R.string.iam_controller));
                    fAct.fMenuCapture.setVisible(true);
                } else fAct.fMenuCapture.setVisible(false);
                // ROOM_ACTION-----------------------------------------------------
            } else if (msg.what == 40) {
                S_Define.setOwnerImage((String) msg.obj);
            } else if (msg.what == 400) { // room logout
                if (!S_Define.gIsVoIP) {
                    DomainList
                            .domainList()
                            .domainConn()
                            .sendMsgServer(
                                    "1609",
                                    S_MjUtil.concat(S_Constant.x01, "ROOMID="
                                            + S_Define.gCurRoomUniqId, "USER=" + DomainList.gMyID,
                                            "NICK=" + DomainList.domainList().nickName()));
                }
                if (!S_Define.gOnStopping) {
                    DomainList
                            .domainList()
                            .domainConn()
                            .sendMsgServer(
                                    "1203",
                                    DomainList.domainList().nickName() + S_Constant.x01
                                            + S_Define.gCurRoomId);
                    fActFunc.stopAndFinish();
                }
                // APP - Layout --------------------------------------------------
            } else if (msg.what == 425) {
                fActFunc.showCaptionMenu();
            } else if (msg.what == 410) { // flash light
                S_Define.gCameraFlashOn = ((boolean) msg.obj);
                if (S_Define.gCameraFlashOn) fAct.fMenuLight.setIcon(R.drawable.ic_action_light_on_48);
                else fAct.fMenuLight.setIcon(R.drawable.ic_action_light_48);
                // MasterPanel
                if (S_Define.gMasterPanel != null) S_Define.gMasterPanel.resetCameraFlash(S_Define.gCameraFlashOn);
                // FacePanel
                if (S_Define.gMyFacePanel != null) S_Define.gMyFacePanel.resetCameraFlash(S_Define.gCameraFlashOn);
            } else if (msg.what == 424) {
                fActFunc.showPanelMenu((S_BasePanel) msg.obj);
            } else if (msg.what == 409) { // resize master panel
                if ((S_Define.gMasterPanel != null) && (S_Define.gMasterPanel.isEmpty()))
                    S_Define.postMessage(S_Define.gPanelHandler, 520, "");
                else if ((S_Define.gMasterPanel != null) && (S_Define.gMasterPanel.getPanelBroadcast() == null))
                    S_Define.postMessage(S_Define.gPanelHandler, 521, "");
                else if (S_Define.gMasterPanel != null) S_Define.gMasterPanel.changeRightPanelSize();
            } else if (msg.what == 501) {
                String cNickName = (String) msg.obj;
                if ((cNickName.equals(DomainList.domainList().nickName()) || cNickName.isEmpty())
                        && (S_Define.gMeetingModeToReturn != null)) {
                    if (DomainList.domainList().useUsbCam()
                            && (S_Define.gMeetingModeToReturn == S_Define.MeetingMode.USBCAM))
                        S_Define.postMessage(S_Define.gPanelHandler, 403, "");
                    else S_Define.postMessage(S_Define.gPanelHandler, 154, "");
                    S_Define.gMeetingModeToReturn = null;
                    return true;
                } else S_Define.postMessage(S_Define.gPanelHandler, 530,
                        "REMOTE\u0006" + cNickName);
            } else if (msg.what == 530) { // stop broadcast panel
                String cWhere = S_MjUtil.leftOf((String) msg.obj, "\u0006");
                String cNickName = S_MjUtil.rightOf((String) msg.obj, "\u0006");

                if (cNickName.equals("LEFTPANEL\u0006"))
                    cNickName = DomainList.domainList().nickName();

                if (S_Define.gMasterPanel != null) {
                    if (cNickName.isEmpty()) {
                        fActFunc.moveLastImage2OtherFacePanel(S_Define.gMasterPanel.getFirstPanel());
                        fActFunc.moveLastImage2OtherFacePanel(S_Define.gMasterPanel.getSecondPanel());
                        fActFunc.stopMasterPanel();
                    } else {
                        S_BasePanel oPanel = S_Define.gMasterPanel.getPanel(cNickName);
                        if (oPanel != null) {
                            if (((oPanel.getMeetiingMode() == S_Define.MeetingMode.CAMERA) || (oPanel
                                    .getMeetiingMode() == S_Define.MeetingMode.USBCAM)) && S_Define.gOnOpeningCamera)
                                return true;

                            fActFunc.stopDataPanel(oPanel);
                        }
                    }
                }

                if (S_Define.gMasterPanel == null) fAct.setActionMenu(S_Define.MeetingMode.VIEW);
                else if (S_Define.gMasterPanel.isEmpty()) fAct.setActionMenu(S_Define.MeetingMode.NONE);

                if (cNickName.isEmpty()) {
                    S_Define.gBackgroundLastImage.clear();
                    // Empty
                    if (S_Define.gOtherFacePanel != null)
                        for (String xNickName : S_Define.gOtherFacePanel.getNamedPanelList().keySet())
                            stopIconPanelSurface(cWhere, xNickName);
                } else stopIconPanelSurface(cWhere, cNickName);

                if (cWhere.equals("SV")) {
                    if (cNickName.equals(DomainList.domainList().nickName())
                            && cNickName.equals(DomainList.domainList().nickName()))
                        DomainList
                                .domainList()
                                .domainConn()
                                .sendMsgServer("1500",
                                        S_Define.gCurRoomId + S_Constant.x01
                                                + "SS_NICKNAMELIST_OUT=" + cNickName);
                } else if (cWhere.equals("VV") || cWhere.equals("UV") || cWhere.equals("TV"))
                {
                    DomainList
                            .domainList()
                            .domainConn()
                            .sendMsgServer("1500",
                                    S_Define.gCurRoomId + S_Constant.x01 + "SS_NICKNAMELIST_OUT="
                                            + cNickName);

                    S_Define.postMessage(S_Define.gPanelHandler, 410, false);
                }
                S_Define.displayMemory();
            } else if (msg.what == 500) {
            }
            else if (msg.what == 521) {
                S_Define.postMessage(S_Define.gPanelHandler, 520, "");
            }

            else if (msg.what == 520) { // open broadcast panel
                if (!S_Define.isEnableBroadcasting()) {
                    if (S_Define.gAdviceMode) S_Define
                            .showMessage(fAct.getString(R.string.advice_mode_no_image_send_msg));
                    else S_Define.showMessage(fAct.getString(R.string.presentation_mode_not_permit_broadcasting));
                    return true;
                }

                if (S_Define.gMasterPanel != null) {
                    if (msg.obj instanceof S_Define.MeetingMode) fActFunc.startBroadPanel((S_Define.MeetingMode) msg.obj);
                    else if (DomainList.domainList().useUsbCam()) {
                        if (fAct.fUsbcam_UVC.isConnected()) S_Define.postMessage(S_Define.gPanelHandler,
                                403, "USBCAM");
                        else if (fAct.fUsbcam_UVC.isAttached())
                            // permission 체크
                            fAct.fUsbcam_UVC.requestPermission();
                        else fActFunc.startBroadPanel(S_Define.MeetingMode.CAMERA);
                    } else fActFunc.startBroadPanel(S_Define.MeetingMode.CAMERA);
                }
            } else if (msg.what == 317) { // rebuild layout
                S_Define.gPanelHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fActFunc.rebuildScreenLayout(S_Define.gLayoutPercent);
                    }
                });
            }
            // apply presentation
            else if (msg.what == 318) {
                DomainList
                        .domainList()
                        .domainConn()
                        .sendMsgServer(
                                "1208",
                                S_Define.gCurRoomId + S_Constant.x01 + "PRESENTATION_MODE="
                                        + (S_Define.gPresentationMode ? "1" : "0"));

                // 발표&모니터 Login 상태일경우 - 자신이 발표됨을 알려야 함
                if (S_MjUtil.existText(S_Define.gSSNickNameList, DomainList.domainList().nickName(),
                        "\u0006", false)) {
                    DomainList
                            .domainList()
                            .domainConn()
                            .sendMsgServer(
                                    "1208",
                                    S_Define.gCurRoomId + S_Constant.x01 + "PRESENTATION_NICK="
                                            + DomainList.domainList().nickName());
                }
                fIamPresentationPressed = S_Define.gPresentationMode;

            } else if (msg.what == 319) {
                S_Define.setFaceOnOff(S_Define.gFaceOn);
            } else if (msg.what == 320) { // face status
                if (DomainList.domainList().domainConn() != null)
                    DomainList
                            .domainList()
                            .domainConn()
                            .sendMsgServer(
                                    "1210",
                                    S_Define.gCurRoomId + S_Constant.x01 + "FACE="
                                            + (S_Define.gFaceOn ? "ON" : "OFF"));
            } else if (msg.what == 321) { // mic status
                if (DomainList.domainList().domainConn() != null)
                    DomainList
                            .domainList()
                            .domainConn()
                            .sendMsgServer(
                                    "1210",
                                    S_Define.gCurRoomId + S_Constant.x01 + "MIC="
                                            + (S_Define.gMicPermit ? "ON" : "OFF"));
            }
            // Record
            else if (msg.what == 322) {
                if (S_Define.gRecOn) {
                    new AlertDialog.Builder(S_Define.gTopActivity).setTitle(R.string.recording)
                            .setMessage(R.string.start_server_recording)
                            .setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (DomainList.domainList().domainConn() != null)
                                        DomainList
                                                .domainList()
                                                .domainConn()
                                                .sendMsgServer(
                                                        "1401",
                                                        S_Define.gCurRoomId + S_Constant.x01
                                                                + S_Define.gCurRoomPassword);
                                }
                            }).setNegativeButton(R.string.default_cancel, null).show();
                } else
                {
                    new AlertDialog.Builder(S_Define.gTopActivity).setTitle(R.string.stop_recording)
                            .setMessage(R.string.stop_server_recording)
                            .setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (DomainList.domainList().domainConn() != null) // Record STOP
                                        DomainList.domainList().domainConn()
                                                .sendMsgServer("1404", S_Define.gCurRoomId);
                                }
                            }).setNegativeButton(R.string.default_cancel, null).show();
                }
            } else if (msg.what == 323) { // VOIP => PSTN
                DomainList.domainList().domainConn().stopVoice();
                DomainList.domainList().domainConn().hangupTelephone();
                DomainList.domainList().domainConn().startVoice();
            }

            else if (msg.what == 324) { // call telephone
                String cCallNum = (String) msg.obj;
                if (!S_MjUtil.isEmpty(cCallNum)) { // VOIP stop
                    DomainList.domainList().domainConn().stopVoice();
                    DomainList.domainList().domainConn().callTelephone(cCallNum);
                }
            }

            else if (msg.what == 327) { // PSTN call result
                String cResult = (String) msg.obj;
                if ("fail".equalsIgnoreCase(S_MjUtil.leftOf(cResult, S_Constant.x01)))
                    S_Define.showMessage(fAct.getString(R.string.failed_pstn_call,
                            S_MjUtil.rightOf(cResult, S_Constant.x01)));
                else {
                    if (!S_Define.gIsVoIP && !S_MjUtil.isEmpty(S_Define.gPSTNTel)) {
                        S_Define.showMessage(fAct.getString(R.string.calling_pstn) + S_Define.gPSTNTel);
                        if ("000".equals(S_Define.gRoomVoiceCode))
                            S_Define.postMessage(S_Define.gPanelHandler, 324,
                                    S_Define.gPSTNTel + "," + S_Define.gRoomTel + S_Define.gRoomTelPwd);
                        else if (!S_MjUtil.isEmpty(S_Define.gRoomPhoneNumber)
                                && S_Define.gRoomPhoneNumber.equals(S_MjUtil.lastChar(S_Define.gPSTNTel,
                                        S_Define.gRoomPhoneNumber.length())))
                            S_Define.postMessage(S_Define.gPanelHandler, 324,
                                    S_Define.gPSTNTel + "," + S_Define.gRoomTel + S_Define.gRoomTelPwd);
                        else S_Define.postMessage(S_Define.gPanelHandler, 324,
                                S_Define.gPSTNTel + "," + S_Define.gRoomVoiceCode + ",," + S_Define.gRoomTel
                                        + S_Define.gRoomTelPwd);
                    }
                }
            } else if (msg.what == 328) {
                S_Define.showMessage(fAct.getString(R.string.close_pstn));
            } else if (msg.what == 325) {
                DomainList.domainList().domainConn().hangupTelephone();
            } else if (msg.what == 510) { // record start
                S_Define.gRecFileName = (String) msg.obj;
                fActFunc.showRecordMark();
            } else if (msg.what == 511) { // record stop
                S_Define.gRecFileName = (String) msg.obj; // Raw File Name
                if (S_Define.gRecFileName.isEmpty()) fActFunc.stopRecordMark();
            } else if (msg.what == 512) { // record pause
                S_Define.gRecFileName = "PAUSE";
                fActFunc.pauseRecordMark();
            } else if (msg.what == 513) { // record restart
                S_Define.gRecFileName = (String) msg.obj;
                fActFunc.showRecordMark();
            }

            else if (msg.what == 533) {
                S_Define.showMessageLong((String) msg.obj);
            } else if (msg.what == 534) { // face resolution
                String cResolution = (String) msg.obj;
                if (!cResolution.equals(S_Define.gFaceResolution)) {
                    if (cResolution.equals("icon_mode")) S_Define.gFaceResolution = "";
                    else S_Define.gFaceResolution = cResolution;

                    if (S_Define.gMyFacePanel != null) // FaceIcon
                        S_Define.gMyFacePanel.resetResolution("");
                }
            } else if (msg.what == 314) { // Email or Call
                if (S_Define.gInviteTool.equals("CALL")) {
                    Intent doInvite = new Intent(S_Define.gTopActivity, S_ActivityFavoriteAddress.class);
                    doInvite.putExtra("_option_", 2);
                    fAct.startActivity(doInvite);
                } else {
                    S_Define.gInviteTool = "EMAIL";
                    S_Define.gSendAppDownUrl = true;
                    Intent doInvite = new Intent(S_Define.gTopActivity, S_ActivitySendSMS.class);
                    fAct.startActivity(doInvite);
                }
            }

            // Server Message Logic --------------------------------------
            else if (msg.what == 502) {
                String cMsg = (String) msg.obj;
                String cKey = S_MjUtil.leftOf(cMsg, "=");
                String cValue = S_MjUtil.rightOf(cMsg, "=");
                // -----------------------------------------------
                if (cKey.equals("PRESENTATION_MODE")) {
                    boolean bPTMode = cValue.equals("1");
                    if (S_Define.gPresentationMode != bPTMode) {
                        S_Define.gPresentationMode = bPTMode;
                        if (S_Define.gPresentationMode) {
                            S_Define.showMessage(fAct
                                    .getString(R.string.start_presentation_mode_stop_broadcasting));
                            if (!fIamPresentationPressed) { // Remote Mode
                                S_Define.postMessage(S_Define.gPanelHandler, 530,
                                        "VV\u0006" + DomainList.domainList().nickName());
                                if ((S_Define.gMyFacePanel != null) && S_Define.gMyFacePanel.isOnline())
                                    fActFunc.setMyFaceOnOff(false);
                            }
                        }
                    }
                    fIamPresentationPressed = false;
                }

                else if (cKey.equals("PRESENTATION_NICK")) {
                    S_Define.gPresentationNick = cValue;
                }

                else if (cKey.equals("ADVICE_READY")) {
                    S_Define.gAdviceMode = false;
                    if (!cValue.isEmpty()) {
                        String[] arData = cValue.split(",");
                        if (arData.length > 2) {
                            String strReqNick = arData[0];
                            String strResNick = arData[1];
                            String s = arData[2];
                            if (!strResNick.equals("$STOP$")) {
                                S_Define.showMessage(fAct.getString(R.string.advice_ready_msg));
                                // M-TEL 인경우 - Forced Permition
                                boolean bAdvice = true;
                                if (S_Define.isCNT() && S_Define.g_strMultiTel.equals("1")
                                        && !strResNick.equals(DomainList.domainList().nickName())) bAdvice = false;

                                if (bAdvice) {
                                    S_Define.gAdviceMode = true;
                                    S_Define.gPresentationNick = strReqNick;
                                    m_strAdviceReqNick = strReqNick; // Response Set
                                }
                            }
                        }
                    }
                }
            } else if (msg.what == 326) {
                S_Define.gPSTNList = (String) msg.obj;
            }

            else if (msg.what == 998) { // bring task to front
                ActivityManager am = (ActivityManager) fAct.getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(fAct.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            }

            else if (msg.what == 426) {
                fAct.fRoomMessage.setX((fAct.fMasterFragment.getLayoutParams().width - fAct.fRoomMessage.getWidth()) / 2); // Screen
                                                                                                                                // Center
                fAct.fRoomMessage.setY(fAct.fMasterFragment.getLayoutParams().height - fAct.fRoomMessage.getHeight()); // Under
                                                                                                                                         // Screen
            } else if (msg.what == 427) {
                fAct.changeRoomMessage();
            } else if (msg.what == 600) {
                String cMsg = (String) msg.obj;
                if (cMsg.equals("ON")) {
                }
            }

            else if (msg.what == 601) {
                String obj = (String) msg.obj;
                {
                    S_Define.postMessage(S_Define.gPanelHandler, 530,
                            "VV\u0006" + DomainList.domainList().nickName());

                    if ((S_Define.gMyFacePanel != null) && S_Define.gMyFacePanel.isOnline()) fActFunc.setMyFaceOnOff(false);

                }
            }
            return true;
        }
    });
}
