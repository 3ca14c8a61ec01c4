package com.bradevo.inframeeting;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.bradevo.zzikgo.LogoUploadEditActivity;
import com.bradevo.zzikgo.MasterGroup;
import com.bradevo.zzikgo.MovieFilterDialog;
import com.bradevo.zzikgo.MovieItem;
import com.bradevo.zzikgo.MovieList;
import com.bradevo.zzikgo.MovieListAdapter;
import com.bradevo.zzikgo.ZZGMasterViewActivity;
import com.bradevo.zzikgo.ZZGReadManager;
import com.bradevo.zzikgo.ZZGSearchAdapter;
import com.obvivio.SettingConfig;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivityMain extends Activity {

  String m_strRefreshImageKey = "";
  boolean m_bUloading = false;

  private MovieList mMovieList       = null;
  private MovieListAdapter mMovieListAdapter;
  private MasterGroup mMasterGroup = null;
  private ZZGSearchAdapter mSearchListAdapter;

  private View mPageLiveUpdate;
  private View mPageMasterGroup;
  private View mPageMenu;
  private View mPageUploadList;
  private ProgressBar mProgressLiveUpdate;
  private TextView mTextLiveUpdateMessage;
  private View m_PageLoginSplash;

  public Handler mMainHandler = new Handler(new Handler.Callback() {
        boolean bStoppedDialogShow = false;

        @Override
        public boolean handleMessage(Message msg) {

          switch (msg.what) {

            case 11:
              /*
               * 미팅룸 리스트
               */
              String cRoomList = (String) msg.obj;
              String[] sRoomList = S_MjUtil.getListFromText(cRoomList, S_Constant.x01);
              do_view_roomList(sRoomList);
              break;

            case 12:
              String cMessage = (String) msg.obj;

              if (S_MjUtil.copy(cMessage, 1, 4).equals("FAIL")) {
                S_Define.showMessageDialog(
                  getString(R.string.dialog_confirm),
                  getString(R.string.fail_to_join_room,
                  S_MjUtil.rightOfR(cMessage, S_Constant.x01)));

              } else {
                if (S_MjUtil.pos("OWNER=", S_MjUtil.leftOf(cMessage, S_Constant.x01)) > 0) {
                  if (S_MjUtil.pos((S_Constant.x01 + "OWNER_REPAIR=TRUE"), cMessage) > 0) {
                    S_Define.gOnRoomEntering  = true;
                    S_Define.setIamOwner(true);

                    do_startJoinRoom(cMessage);
                  } else {
                    do_startJoinRoom(cMessage);
                  }
                } else {
                  if(S_Define.isCNT() && S_Define.g_strMultiTel.equals("1")){
                    break;
                  }
                  String[] sJoinList = S_MjUtil.getListFromText(cMessage, S_Constant.x01);

                  String cMemberName = sJoinList[0];

                  if (!S_MjUtil.copy(cMemberName, 1, 9).equals("@RECORDER")) {
                    if(!S_Define.gVoiceJoinRoom || !S_Define.gVoiceAssigne) {
                      String cOrgNick = S_Define.getOriginNick(DomainList.domainList().nickName());
                      if (cOrgNick.equals(cMemberName)) {
                        if (S_Define.IamOwner()) {
                          S_Define.postMessage(S_Define.gPanelHandler, 400, "", 1000L);
                        } else {
                          S_Define.postMessage(S_Define.gPanelHandler, 400, "");
                        }
                        break;
                      }
                    }
                    int    eWhoId   = S_MjUtil.str2int(sJoinList[2]);
                    String sWhoId   = sJoinList[1];

                    S_Define.addWhodIdNameList(eWhoId, cMemberName, sWhoId);

                    S_Define.showMessage(getString(R.string.joined, cMemberName));
                  }
                }
              }
              break;

            case 13:
              String cMessage1 = (String) msg.obj;

              if (S_MjUtil.copy(cMessage1, 1, 4).equals("FAIL")) {

                S_Define.showMessageDialog(
                  getString(R.string.dialog_confirm),
                  getString(R.string.fail_to_create_room,
                  S_MjUtil.rightOfR(cMessage1, S_Constant.x01)));

                S_Define.postMessage(S_Define.gMainHandler, 45, "");

                if(DomainList.domainList().domainConn().isMSGLogined()) {
                  enableRoomButtons(true);
                  enableMovieButtons(true);
                }
              } else {
                do_StartBroadcast(cMessage1);

                S_Define.showMessage(String.format(getString(R.string.created_room_message), S_Define.gCurRoomId));
              }
              break;

            case 45:
              DomainList.domainList().domainConn().sendMsgServer("1201", "");
              break;

            case 46:
              showSettingsDialog(true);
              break;
            case 48:
              /** 친구 초대 */
              S_Define.gInviteTool = "EMAIL";
              S_Define.gSendAppDownUrl = true;
              Intent doInvite = new Intent(S_Define.gMainActivity, S_ActivitySendSMS.class);
              S_Define.gMainActivity.startActivity(doInvite);
              break;
            case 49:
              if(DomainList.domainList().domainConn().isMSGLogined()) {
                showChangePasswordDialog();
              } else {
                S_Define.showMessage(getString(R.string.login_first));
              }
              break;
            case 50:
              if (DomainList.gMyID.isEmpty()) {
                S_Define.showMessage(getString(R.string.enter_login_info));
              } else {
                showSettingsDialog(false);
              }

              break;

            case  51:
              if(!DomainList.domainList().selectDomain().GetUploadFileKey().isEmpty()){
                S_Define.showMessage(getString(R.string.logo_is_uploading));
                break;
              }
              if( DomainList.domainList().domain().equals("QMENTO")) {
                S_Define.showMessage(getString(R.string.select_domain));
                break;
              }
              Intent intent = new Intent(S_ActivityMain.this, LogoUploadEditActivity.class);
              startActivityForResult(intent, 18);
              break;

            case 52:
              Intent doInvite2 = new Intent(S_Define.gMainActivity, S_ActivityFavoriteAddress.class);
              doInvite2.putExtra("_option_", 1);
              doInvite2.putExtra("_input_select_member_", "");
              doInvite2.putExtra("MAIN_MENU", "Y");
              startActivityForResult(doInvite2, 100);
              break;

            case 53:
              showPage(mPageUploadList);
              break;

            case 145:
              S_Define.setWhoIdNameList((String)msg.obj);
              break;

            case 155:
              String cText = (String) msg.obj;
              setCaption(cText);
              break;

            case 157:
              if(!S_Define.isHostConnect()) {
                S_Version_Check oVC = new S_Version_Check();
                oVC.getSysIniFile("");
              } else {
                DomainList.domainList().domainConn().ip(DomainList.domainList().serverHost());
                DomainList.domainList().domainConn().port(DomainList.domainList().serverPort());
                SettingConfig.saveUserConfig(S_Define.gMainActivity);
                S_Define.gMainHandler.sendEmptyMessage(158);
              }
              break;

            case 158:
              if(!S_Define.gAppClose) {
                if (S_Define.isHostConnect()) {
                  DomainList.domainList().loginConn().serverHost(DomainList.domainList().serverHost());
                  DomainList.domainList().loginConn().serverPort(DomainList.domainList().serverPort());
                  DomainList.domainList().loginConn().stunIP("");
                  DomainList.domainList().loginConn().stunPort("3478");
                  DomainList.domainList().loginConn().connectionCount("9999");
                }

                if (DomainList.gMyID.isEmpty()) {
                  S_Define.showMessageDialog(getString(R.string.dialog_confirm), getString(R.string.login_id_empty));
                  break;
                }

                if(DomainList.domainList().loginConn().ip().isEmpty()){
                  if(S_Define.isHostConnect()) {
                    S_Define.showMessageDialog(getString(R.string.dialog_confirm), getString(R.string.server_host_empty));
                  }else{
                    S_Define.showMessageDialog(getString(R.string.dialog_confirm), getString(R.string.domain_invalid_dlg, DomainList.domainList().loginConn().domain()));
                  }
                  break;
                }

                if(DomainList.domainList().loginConn().port().isEmpty()) {
                  if(S_Define.isHostConnect()) {
                    S_Define.showMessageDialog(getString(R.string.dialog_confirm), getString(R.string.server_port_empty));
                  }else{
                    S_Define.showMessageDialog(getString(R.string.dialog_confirm), getString(R.string.domain_invalid_dlg, DomainList.domainList().loginConn().domain()));
                  }
                  break;
                }
                doLoginLogin();
              }
              break;

            case 162:
              m_PageLoginSplash.setVisibility(View.GONE);

              if(msg.obj instanceof String){
                String version = (String)msg.obj;
                mPageLiveUpdate.setVisibility(View.VISIBLE);
                mProgressLiveUpdate.setProgress(0);
                mTextLiveUpdateMessage.setText(getString(R.string.main_firstscreen_upgrade_message, S_Define.appVersion(), version));
              }
              break;
            case 163:
              if(msg.obj instanceof String){
                String dw = (String)msg.obj;
                int down = S_MjUtil.str2intDef(S_MjUtil.leftOf(dw, "/"), 0);
                int total = S_MjUtil.str2intDef(S_MjUtil.rightOf(dw, "/"), 0);
                mProgressLiveUpdate.setMax(total);
                mProgressLiveUpdate.setProgress(down);
              }
              break;
            case 164:
              mPageLiveUpdate.setVisibility(View.GONE);
              break;

            case 165:
              if(!S_Define.gAppClose) {
                S_Define.gAppClose = true;

                startUploadService("stop_service");
                DomainList.domainList().domainConn().logout();
                DomainList.domainList().personalConn().logout();
                DomainList.domainList().loginConn().logout();
                DomainList.domainList().linkConn().logout();
                DomainList.domainList().finalConnections();
                terminate();
              }
              break;

            case 310:
              if(MovieFilterDialog.dialog().isShowing()) {
                MovieFilterDialog.dialog().setMemberList((String)msg.obj, S_Define.gZZGFilterMember);
              }
              break;

            case 531: {
              String cNickName = (String)msg.obj;
              if(cNickName.equals(S_Define.getOriginNick(DomainList.domainList().nickName()))
                && S_Define.gVoiceJoinRoom && S_Define.gVoiceAssigne) {
                S_Define.gVoiceAssigne = false;
              }
              S_Define.removeWhoIdNameList(cNickName);
              break;
            }

            case 540:
              if(msg.obj instanceof String){
                DomainList.gGoogleID = (String)msg.obj;
                TCPFetchClient.newInstance()
                  .domain(DomainList.domainList().loginConn().domain(), DomainList.domainList().loginConn().ip(), DomainList.domainList().loginConn().tcpPort())
                  .fetch("331", S_MjUtil.concat(S_Constant.x01,
                    DomainList.gMyID,
                    "F_GOOGLEID",
                    DomainList.gGoogleID));
              }
              break;

            case 550:
              if(msg.obj instanceof String){
                String cDomainInfo = (String)msg.obj;
                String cDomain = S_MjUtil.leftOf(cDomainInfo, S_Constant.x01);
                String cReq = S_MjUtil.rightOf(cDomainInfo, S_Constant.x01);
                if(DomainList.domainList().getDomain(cDomain) != null) {
                  if(DomainList.domainList().isDomainConn(cDomain)) {
                    DomainList.domainList().domainConn().sendMsgServer("1700", cReq);
                  } else if(DomainList.domainList().isPersonalConn(cDomain)) {
                    DomainList.domainList().personalConn().sendMsgServer("1700", cReq);
                  }
                }
              }
              break;

            case 551:
              if(S_Define.isBoard()) {
                String xBody = (String)msg.obj;
                String xDomain = S_MjUtil.leftOf(xBody, S_Constant.y01);
                String xMessage = S_MjUtil.rightOf(xBody, S_Constant.y01);
                DomainList.Domain oDomain = DomainList.domainList().getDomain(xDomain);
                if(oDomain != null) {
                  oDomain.zzikgoUrl(S_MjUtil.leftOf(xMessage, S_Constant.x01));
                  String xReq = S_MjUtil.rightOf(xMessage, S_Constant.x01);
                  if(S_MjUtil.isEmpty(oDomain.zzikgoUrl())) {
                    S_Define.showMessageLong(getString(R.string.empty_zzg_server));
                    break;
                  }
                  if(xReq.equalsIgnoreCase("SERVICE")) {
                    S_Define.postMessage(mServiceHandler, 10001, null);
                  }
                }
              }
              break;

              case 553:
              S_Define.gTagList = (String)msg.obj;
              // 태그 아이템 목록 업데이트
              break;

              case 558: {
                String cSelect = (String)msg.obj;
                if(!S_MjUtil.isEmpty(cSelect)) {
                  String[] oList = S_MjUtil.getListFromText(cSelect, "\u0006");
                  if(oList.length > 2) {
                    String domain = oList[0];
                    String key = oList[1];
                    showMasterView(domain, key);
                  }
                }
                S_Define.gZZGSelect = "";
                break;
              }

              case 559:
                if(S_Define.isBoard() && mMovieList != null) {
                  S_MjUtil.getListFromText((String)msg.obj, S_Constant.x01);
                  if(ZZGMasterViewActivity.instance() != null) {
                  }
                }
                break;

              case 561:
                if(S_Define.isBoard()) {
                  String xMembersInfo = (String)msg.obj;
                  if(!S_MjUtil.isEmpty(xMembersInfo)) {
                    String cMasterKey = S_MjUtil.leftOf(xMembersInfo, S_Constant.x01);
                    String cMembers = S_MjUtil.rightOf(xMembersInfo, S_Constant.x01);
                    if (!S_MjUtil.isEmpty(cMasterKey) && !S_MjUtil.isEmpty(cMembers)) {

                    }
                  }
                }
                break;

              case 571:
                if(S_Define.isBoard() && mMovieList != null) {
                  String xBody = (String)msg.obj;
                  S_MjUtil.leftOf(xBody, S_Constant.y01);
                  String xMessage2 = S_MjUtil.rightOf(xBody, S_Constant.y01);

                  if(!S_MjUtil.isEmpty(xMessage2)) {
                    String[] oData = S_MjUtil.getListFromText(xMessage2, S_Constant.x01);
                    for(int i = 0; i < oData.length; i++) {
                      if(!S_MjUtil.isEmpty(oData[i])) {
                        String[] oRow = S_MjUtil.getListFromText(oData[i], "\u0006");
                        if(oRow.length >= 13) {
                          long seq = S_MjUtil.str2longDef(oRow[0],-1);
                          String domain = oRow[1];
                          String uid = oRow[2];
                          String nick = oRow[3];
                          String key = oRow[4];
                          String file_key = oRow[5];
                          String title = oRow[6];
                          String movie_url = oRow[7];
                          String thumb_url = oRow[8];
                          long file_size = S_MjUtil.str2longDef(oRow[9],-1);
                          long duration = S_MjUtil.str2longDef(oRow[10],-1);
                          String reg_date = oRow[11];
                          String tag = "";
                          int reply_count = 0;
                          int upload_count = 0;
                          String upload_file_key = "";
                          if (oRow.length > 13) tag = oRow[13];
                          if (oRow.length > 14) reply_count = S_MjUtil.str2intDef(oRow[14],0);
                          if (oRow.length > 15) upload_count = S_MjUtil.str2intDef(oRow[15],0);
                          if (oRow.length > 16) upload_file_key = oRow[16];

                          if(seq >= 0) {
                            MovieItem item = MovieItem.create(seq, domain, uid, nick, key, file_key, tag, title, movie_url, thumb_url, file_size, duration, reg_date, reply_count, upload_count, upload_file_key);
                            mMovieList.lastAdd(item);

                            item.setIsNew(!ZZGReadManager.gReadMan.isExistsID(item.getUniqueID()));
                            if(item.isNew()) ZZGReadManager.gReadMan.setReadKey(item.getUniqueID());
                          }
                        }
                      }
                    }
                  }
                  mMovieListAdapter.sort();
                  unLockMovieScroll();
                }
                break;

              case 572:
                if(S_Define.isBoard() && mMasterGroup != null) {
                  String xInfo2 = (String)msg.obj;
                  String xDomain2 = S_MjUtil.leftOf(xInfo2, S_Constant.y01);
                  String xMessage2 = S_MjUtil.rightOf(xInfo2, S_Constant.y01);

                  if(!S_MjUtil.isEmpty(xMessage2)) {
                    String[] oData = S_MjUtil.getListFromText(xMessage2, S_Constant.x01);
                    for (int i = 0; i < oData.length; i++) {
                      if(!S_MjUtil.isEmpty(oData[i])) {
                        String[] oRow = S_MjUtil.getListFromText(oData[i], "\u0006");
                        if (oRow.length >= 9) {
                          long seq = S_MjUtil.str2longDef(oRow[0], -1);
                          String key = oRow[1];
                          String title = oRow[2];
                          String owner = oRow[3];
                          String owner_nick = oRow[4];
                          String file_key = oRow[5];
                          String movie_thumb_url = oRow[6];
                          S_MjUtil.str2intDef(oRow[7], 0);
                          String reg_date = oRow[8];
                          String access_type = "public";
                          if(oRow.length > 9) access_type = oRow[9];

                          mMasterGroup.setItem(xDomain2, seq,key,title,owner,owner_nick,file_key,movie_thumb_url,reg_date,access_type);

                        }
                      }
                    }
                  }
                  mMasterGroup.sort();
                }
                break;

              case 574:
                String cMessage2 = (String)msg.obj;

                if(!S_MjUtil.isEmpty(cMessage2)) {
                  String[] oList = S_MjUtil.getListFromText(cMessage2, "\u0006");

                  String cAction = S_MjUtil.getValueOfKey(oList, "action");
                  String cDomain = S_MjUtil.getValueOfKey(oList, "domain");
                  String cGroupKey = S_MjUtil.getValueOfKey(oList, "group_key");
                  String cKey = S_MjUtil.getValueOfKey(oList, "key");
                  S_MjUtil.getValueOfKey(oList, "uid");
                  S_MjUtil.getValueOfKey(oList, "nick");
                  S_MjUtil.getValueOfKey(oList, "tag");
                  S_MjUtil.getValueOfKey(oList, "title");
                  String cFileKey = S_MjUtil.getValueOfKey(oList, "file_key");
                  String cReplySeq = S_MjUtil.getValueOfKey(oList, "reply_seq");
                  S_MjUtil.getValueOfKey(oList, "memo");
                  S_MjUtil.getValueOfKey(oList, "reply");
                  S_MjUtil.getValueOfKey(oList, "is_new", "true");
                  MasterGroup.mSelectedGroupKey = cGroupKey;
                  MasterGroup.mSelectedGroupAccess = "public";
                  MasterGroup.mSelectedGroupOwner = "";
                  clearFilter();
                  showFolderList();
                  if("master".equalsIgnoreCase(cAction)) {
                    showZZGNotify(cAction, cDomain, cKey, null, null);
                  } else if("chat".equalsIgnoreCase(cAction)) {
                    showZZGNotify(cAction, cDomain, cKey,cFileKey, null);
                  } else if("reply".equalsIgnoreCase(cAction)) {
                    showZZGNotify(cAction, cDomain, cKey, cFileKey,cReplySeq);
                  }
                }
                S_Define.gZZGNotify = "";
                break;

              case 575:
                if(S_Define.isBoard()) {
                  String xSearch = (String)msg.obj;
                  if(S_MjUtil.leftOf(xSearch, S_Constant.x01).equals("fail")) {
                    showFolderList();
                    S_Define.showMessage(S_MjUtil.rightOf(xSearch, S_Constant.x01));
                    break;
                  }
                  showSearchResult();
                  mSearchListAdapter.setData(xSearch);
                  mSearchListAdapter.notifyDataSetChanged();
                  if(mSearchListAdapter.size() == 0) {
                    S_Define.showMessage(getString(R.string.no_data_found));
                  }
                }
                break;

              case 576:
                if(msg.obj instanceof String) {
                  String xBody = (String)msg.obj;
                  String xDomain = S_MjUtil.leftOf(xBody, S_Constant.y01);
                  String xMessage = S_MjUtil.rightOf(xBody, S_Constant.y01);
                  if(DomainList.domainList().isLoginConn(xDomain)) {
                    DomainList.domainList().loginConn().logout();
                  }
                  DomainList.domainList().domainSetting(xMessage);
                  DomainList.domainList().selectMyDomain(DomainList.gMyID);
                  DomainList.domainList().selectDomain(DomainList.gSelectDomain);
                  doLoginPersonal();
                }
                break;

              case 610:
                m_strRefreshImageKey = (String)msg.obj;
                break;

              case 620:
                if(!m_bUloading) {
                  m_bUloading = true;
                  UploadContents();
                }
                break;

              case 800:
                if(msg.obj instanceof String) {
                  String xNickResult = (String)msg.obj;
                  String[] oList = S_MjUtil.getListFromText(xNickResult, S_Constant.x01);
                  if(oList.length == 4) {
                    String cResult = oList[0];
                    String cField = oList[2];
                    String cDate = oList[3];
                    if("F_NICKNAME".equalsIgnoreCase(cField)) {
                      if(cResult.equals("1")) {
                        DomainList.domainList().nickName(cDate);
                        String strMsg;
                        if(!S_Define.isMyMento() && !S_Define.isCNT()){
                          strMsg = getString(R.string.change_user_nickname, cDate);
                        }else{
                          strMsg = getString(R.string.mymento_change_user_nickname, cDate);
                        }
                        S_Define.showMessage(strMsg);
                      } else if(cResult.equals("2")) {
                        S_Define.showMessage(getString(R.string.empty_your_id));
                      } else if(cResult.equals("3")) {
                        String strMsg;
                        if(!S_Define.isMyMento() && !S_Define.isCNT()){
                          strMsg = getString(R.string.nickname_alreay_in_use, cDate);
                        }else{
                          strMsg = getString(R.string.mymento_nickname_alreay_in_use, cDate);
                        }
                        S_Define.showMessage(strMsg);
                      }
                    }
                  }
                }
                break;

              case 801:
                if(!S_MjUtil.isEmpty((String)msg.obj)) {
                }
                break;

              case 802:
                S_Define.postMessage(S_Define.gMainHandler, 999, "");
                break;

              case 805:
                String cPassword = (String)msg.obj;
                if(!S_MjUtil.isEmpty(cPassword)) {
                  String cResult = S_MjUtil.leftOf(cPassword, S_Constant.x01);
                  if("ok".equalsIgnoreCase(cResult)) {
                    S_Define.showMessage(getString(R.string.password_changed));
                    DomainList.gMyPassword = S_MjUtil.rightOf(cPassword, S_Constant.x01);
                    SettingConfig.saveUserConfig(S_Define.gMainActivity);
                  } else if("fail".equalsIgnoreCase(cResult)) {
                    String cErr = S_MjUtil.rightOfR(cPassword, S_Constant.x01);
                    S_Define.showMessage(getString(R.string.password_change_failed, cErr));
                  }
                }
                break;

              case 997:
                String cPage = (String)msg.obj;
                if(!S_MjUtil.isEmpty(cPage)) {
                  if("go_home".equals(cPage)) {
                    showPage(mPageMenu);
                  } else if("go_group".equals(cPage)) {
                    showPage(mPageMasterGroup);
                  }
                }
                break;

              case 998:
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                break;

            case 999:
            S_Define.gMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  try {
                    S_Define.gAppClose = true;

                    startUploadService("stop_service");
                    DomainList.domainList().domainConn().logout();
                    DomainList.domainList().personalConn().logout();
                    DomainList.domainList().loginConn().logout();
                    DomainList.domainList().linkConn().logout();
                  } catch (Exception ignored) {
                  }
                  terminate();
                }
              }, 100);
              break;

            default:
              break;
          }
          return true;
        }
  });

}
