package com.bradevo.inframeeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.bradevo.inframeeting.intf.OnNotify;
import com.bradevo.inframeeting.intf.OnNotifyDomain;
import com.bradevo.zzikgo.UploadList;
import com.bradevo.zzikgo.UploadListAdapter;
import com.bradevo.zzikgo.UploadService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obvivio.SettingConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

/**
 * Main screen that runs the login chain: the login server fetch, then the personal connection,
 * then the domain connection. It also starts broadcast or join sessions in the panel activity.
 */
public class S_ActivityMain extends Activity {
	// Main menu buttons
	private Button mMenuRoomList;

	private View mMenuZZikgo;
	private View mMenuConference;

	private View mPageRoomList; // LightVersion
	private View mPageMenu;
	private View mPrevPage = null;

	private Button mBtn_RefreshRoom;

	public S_MenuHomeDrawer fMenuHomeDrawer;

	private View m_MenuLogo;

	private OnNotifyDomain m_OnLogoInfo = new OnNotifyDomain() { // 로고 변경 이벤트
		@Override
		public void onNotify(String xDomain, String xMsg) {
			SetLogoInfo(xDomain, xMsg);
		}
	};

	private OnNotifyDomain m_OnLogoDelete = new OnNotifyDomain() { // 로고 삭제 이벤트
		@Override
		public void onNotify(String xDomain, String xMsg) {
			SetLogoInfo(xDomain, xMsg);
		}
	};

	private void do_StartBroadcast(String ARoomInfo) {
		S_Define.gPanelActivityStartType = "BROADCAST";
		// An empty room info skips setRoomInfo and goes ahead with the current room. A non-empty
		// one must pass setRoomInfo or nothing happens. A null value throws here.
		if (ARoomInfo.isEmpty() || setRoomInfo(ARoomInfo)) // 방정보가 비어 있을 수 있음
		{
			DomainList.domainList().domainConn().sendMsgServer("1206", S_Define.gCurRoomId); // join...room

			DomainList.domainList().domainConn().connectAll("SEND");
			DomainList.domainList().domainConn().OnAllConnected = new OnNotify() {
				@Override
				public void onNotify(String xMsg) {
				}
			};
			// Unlike the join path, this path also installs the upload-speed handler. A later join
			// leaves this handler in place because the join path never reassigns it.
			DomainList.domainList().domainConn().OnAfterTCPWrite = new OnNotify() {
				@Override
				public void onNotify(String xMsg) {
					if (S_Define.gPanelActivity != null) {
						S_ActivityPanel panel = (S_ActivityPanel) S_Define.gPanelActivity;
						panel.fActFunc.onAfterTCPWrite();
					}
				}
			};
			DomainList.domainList().domainConn().OnAfterTCPUpSpeedCheck = new OnNotify() {
				@Override
				public void onNotify(String xMsg) {  // 업로드 속도 체크 결과값..
					if (S_Define.gPanelActivity != null) {
						S_ActivityPanel panel = (S_ActivityPanel) S_Define.gPanelActivity;
						panel.fActFunc.onAfterTCPUpSpeedCheck(xMsg);
					}
				}
			};

			// Reuses a live panel instead of stacking a second one. The panel is started only when
			// none is registered.
			if (S_Define.gPanelActivity == null) {
				Intent setPanel = new Intent(S_ActivityMain.this, S_ActivityPanel.class);
				startActivity(setPanel);
			} else {
				S_ActivityPanel panel = (S_ActivityPanel) S_Define.gPanelActivity;
				panel.fActFunc.initMainPanel();
			}

			showPage(mPrevPage);
			enableRoomButtons(true);
			enableMovieButtons(true);
		}
	}

	private void do_startJoinRoom(String ARoomInfo)
	{
		S_Define.gPanelActivityStartType = "JOINROOM";
		// Same rule as the broadcast path: empty info means the current room, and bad info means
		// no join.
		if (ARoomInfo.isEmpty() || setRoomInfo(ARoomInfo)) // 방정보가 비어 있을 수 있음
		{
			DomainList.domainList().domainConn().sendMsgServer("1206", S_Define.gCurRoomId); // join...room

			if (S_Define.gVoiceJoinRoom) {
				DomainList.domainList().domainConn().connectAll("VOICE");
			}
			else {
				DomainList.domainList().domainConn().connectAll("VIEW");
			}
			// Only the join path clears this flag. The broadcast path leaves it as it was.
			S_Define.gIsFirstCall = false;
			DomainList.domainList().domainConn().OnAllConnected = new OnNotify() {
				@Override
				public void onNotify(String xMsg) {
				}
			};
			DomainList.domainList().domainConn().OnAfterTCPWrite = new OnNotify() {
				@Override
				public void onNotify(String xMsg) {
					if (S_Define.gPanelActivity != null) {
						S_ActivityPanel panel = (S_ActivityPanel) S_Define.gPanelActivity;
						panel.fActFunc.onAfterTCPWrite();
					}
				}
			};

			if (S_Define.gPanelActivity == null) {
				Intent setPanel = new Intent(S_ActivityMain.this, S_ActivityPanel.class);
				startActivity(setPanel);
			} else {
				S_ActivityPanel panel = (S_ActivityPanel) S_Define.gPanelActivity;
				panel.fActFunc.initMainPanel();
			}
		}
	}

	/**
	 * Runs last in the login chain, after the personal connection reports completion.
	 */
	private void doLoginDomain() {
		DomainList.domainList().domainConn().login();
		DomainList.domainList().domainConn().OnLoginCompleted = new OnLoginCompleted() {
			@Override
			public void onLoginCompleted(String xDomain) {
				setCaption(getString(R.string.login_at, DomainList.domainList().nickName(), DomainList.gMyID,
						DomainList.domainList().domain())
						+ (DomainList.domainList().iamAdmin() ? getString(R.string.iam_admin) : ""));
				enableRoomButtons(true);
				enableMovieButtons(true);
				mMenuRoomList.setEnabled(true);
				mBtn_RefreshRoom.setEnabled(true);

				DomainList.gSelectDomain = xDomain;
				// Saved after gSelectDomain is updated, so the stored config names the domain that
				// just logged in.
				SettingConfig.saveUserConfig(S_Define.gMainActivity);

				if (S_Define.gIsUserChange) {
					S_Define.gIsUserChange = false;
					uPushService_GcmListener.notifyBadgeCount(S_Define.gMainActivity);
				}

				S_Define.postMessage(S_Define.gMainHandler, 45, "");

				// Zzikgo.... 우선처리..
				if (!S_MjUtil.isEmpty(S_Define.gZZGSelect)) {
					S_Define.postMessage(S_Define.gMainHandler, 558, S_Define.gZZGSelect);
				} else if (!S_MjUtil.isEmpty(S_Define.gZZGNotify)) {
					S_Define.postMessage(S_Define.gMainHandler, 574, S_Define.gZZGNotify);
				}

				S_Define.postMessage(S_Define.gMainHandler, 550, S_MjUtil.concat(S_Constant.x01,
						DomainList.domainList().domain(), "SERVICE"));

				if (!S_Define.g_strChangeNickName.isEmpty()) {
					// Cleared before sending, so one pending change produces one nickname request.
					String strChangeName = S_Define.g_strChangeNickName;
					S_Define.g_strChangeNickName = "";

					DomainList.domainList().domainConn().sendMsgServer("331", S_MjUtil.concat(
							S_Constant.x01,
							DomainList.gMyID,
							"F_NICKNAME",
							strChangeName,
							"opt=return"
					));
				}

				// Token errors are swallowed, and a null or empty token is not posted.
				try {
					String xToken = FirebaseInstanceId.getInstance().getToken();
					if (xToken != null && !xToken.isEmpty()) {
						S_Define.postMessage(S_Define.gMainHandler, 540, xToken);
					}
				} catch (Exception e) {
				}

				if (!S_Define.isQMento())
				{
					if (DomainList.domainList().isLightVersion()) {
						showPage(mPageRoomList);
					} else {
						if (DomainList.domainList().isZZGVersion()) {
							showPage(mPageMenu);
							mMenuZZikgo.setVisibility(View.VISIBLE);
							mMenuConference.setVisibility(View.GONE);
						} else { // Full
							showPage(mPageMenu);
							mMenuZZikgo.setVisibility(View.VISIBLE);
							mMenuConference.setVisibility(View.VISIBLE);
						}
					}

					m_MenuLogo.setVisibility(View.GONE);
				} else {
					showPage(mPageMenu);

					fMenuHomeDrawer.initMenu();
					mMenuConference.setVisibility(View.GONE);

					// 로고 이벤트 등록
					DomainList.domainList().domainConn().setOnLogoInfo(m_OnLogoInfo); // 로고 변경 이벤트 핸들러 등록
					DomainList.domainList().domainConn().setOnLogoDelete(m_OnLogoDelete); // 로고 삭제 이벤트 핸들러 등록
					DomainList.domainList().domainConn().setOnLogoUpload(m_OnLogoUpload); // 로고 업로드 이벤트 핸들러 등록
					LoadLogoInfo();
					String strDomain = DomainList.domainList().domain();
					DomainList.domainList().domainConn().sendMsgServer("3001", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, strDomain));

					// 무료 체험기간 구현..
					String strUseDays = DomainList.domainList().selectDomain().GetUseDays();
					String strPay = DomainList.domainList().selectDomain().GetPay();
					// A worked example: pay "1" with use days "3" gives 7 - 3 = 4. Use days above
					// 7 give a negative result, for example "9" gives -2. A non-numeric value
					// throws NumberFormatException, which nothing in this callback catches.
					if (!strPay.isEmpty() && strPay.equals("1") && !strUseDays.isEmpty()) {
						int iDefaultDate = 7;
						int iUseDays = Integer.parseInt(strUseDays);
						int iResult = iDefaultDate - iUseDays;
						String strMessage = String.format(getString(R.string.use_days_msg), iResult, iDefaultDate, iDefaultDate);
						new AlertDialog.Builder(S_ActivityMain.this)
								.setTitle(S_Define.appName())
								.setMessage(strMessage)
								.setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {

									}
								})
								.show();
					}
				}

				// Set at the end of a completed login.
				S_Constant.g_strCriticalErrorID = DomainList.gMyID;
			}
		};

		DomainList.domainList().domainConn().OnRepairStarted = new OnNotifyDomain() {
			@Override
			public void onNotify(String xDomain, String xMsg) {
				// Buttons change only while this activity is the active one.
				if (S_Define.getActiveActivity() == S_Define.gMainActivity) {
					enableRoomButtons(false);
					enableMovieButtons(false);
				}
			}
		};
		DomainList.domainList().domainConn().OnRepairEnded = new OnNotifyDomain() {
			@Override
			public void onNotify(String xDomain, String xMsg) {
				if (S_Define.getActiveActivity() == S_Define.gMainActivity) {
					setCaption(getString(R.string.login_at, DomainList.domainList().nickName(), DomainList.gMyID,
							DomainList.domainList().domain())
							+ (DomainList.domainList().iamAdmin() ? getString(R.string.iam_admin) : ""));
					enableRoomButtons(true);
					enableMovieButtons(true);
				}
			}
		};
	}

	/**
	 * Queues every file in errorlog whose name starts with "critical", but only when the domain
	 * has a zzikgo URL. Any exception ends the whole scan, so later files wait for the next call.
	 */
	private void SendCriticalErrorLog()
	{
		try {
			String strFolder = getFilesDir() + "/errorlog";
			File fileList = new File(strFolder);

			if (fileList != null) {
				File[] aFiles = fileList.listFiles();
				if (aFiles != null) {
					for (int i = 0; i < aFiles.length; i++) {
						String strFileName = aFiles[i].getName();

						S_NewConnectionManager conn = DomainList.domainList().getConnMan(DomainList.domainList().domain());
						if (S_MjUtil.firstChar(strFileName, 8).equals("critical") && !conn.zzikgoUrl().isEmpty()) {
							String strFileKey = "ERROR_LOG";
							String strFilePath = strFolder + "/" + strFileName;
							// The key is the name with ".txt" removed, for example
							// "critical_01.txt" becomes "critical_01".
							String strUploadFileKey = strFileName.replace(".txt", "");

							DomainList.domainList().selectDomain().SetUploadFileKey(strUploadFileKey);
							UploadList.getList().newLocalFile(DomainList.domainList().domain(), conn.zzikgoUrl(), strFileKey, strFilePath, strUploadFileKey);
							// The size is checked after adding, so the service message is posted
							// once for each queued file.
							if (UploadList.getList().size() > 0) {
								S_Define.postMessage(S_Define.gServiceHandler, 10219, null);
							}
						}
					}
				}
			}
		} catch (Exception e) {}
	}

	private void doLoginPersonal() {
		DomainList.domainList().personalConn().login();
		DomainList.domainList().personalConn().OnLoginCompleted = new OnLoginCompleted() {
			@Override
			public void onLoginCompleted(String xDomain) {
				enableMovieButtons(true);
				S_Define.postMessage(S_Define.gMainHandler, 550, S_MjUtil.concat(S_Constant.x01,
						DomainList.domainList().personalConn().domain(), "SERVICE"));
				// The domain login starts only here, so it always follows a completed personal
				// login.
				doLoginDomain();
			}
		};
		DomainList.domainList().personalConn().OnRepairStarted = new OnNotifyDomain() {
			@Override
			public void onNotify(String xDomain, String xMsg) {
				if (S_Define.getActiveActivity() == S_Define.gMainActivity) {
					enableMovieButtons(false);
				}
			}
		};
		DomainList.domainList().personalConn().OnRepairEnded = new OnNotifyDomain() {
			@Override
			public void onNotify(String xDomain, String xMsg) {
				if (S_Define.getActiveActivity() == S_Define.gMainActivity) {
					enableMovieButtons(true);
				}
			}
		};
	}

	/**
	 * First step of the login chain. On success it selects a domain and then starts the personal
	 * login.
	 */
	private void doLoginLogin() {
		String strDomain = DomainList.domainList().loginConn().domain();
		String strIP = DomainList.domainList().loginConn().ip();
		String strPort = DomainList.domainList().loginConn().tcpPort();
		TCPFetchClient.newInstance().domain(strDomain, strIP, strPort).result(new TCPFetchClient.OnFetchResult() {
			@Override
			public void onResult(String domain, String header, boolean result, String message) {
				if (result) {
					// The push token is requested 100 ms later on the main handler, not inside
					// this callback.
					S_Define.gMainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							uPushService.getToken();
						}
					}, 100);
					DomainList.domainList().domainSetting(message);
					DomainList.domainList().selectMyDomain(DomainList.gMyID);

					if (DomainList.gSelectDomain == DomainList.gMyID) {
						// Each build flag maps to its own domain name, with ISEEUSEE as the
						// default.
						if (S_Define.isConDocu())
							DomainList.gSelectDomain = "CONDOCU";
						else if (S_Define.isMyMento())
							DomainList.gSelectDomain = "MYMENTO";
						else if (S_Define.isCNT())
							DomainList.gSelectDomain = "CNT";
						else if (S_Define.isIseeUsee())
							DomainList.gSelectDomain = "ISEEUSEE";
						else if (S_Define.isViewSpot())
							DomainList.gSelectDomain = "VIEWSPOT";
						else if (S_Define.isQMento()) {
							DomainList.gSelectDomain = "QMENTO";
						} else
							DomainList.gSelectDomain = "ISEEUSEE";
					}

					// 처음 실행 체크..
					if (!LoadFirstFlag()) {
						// The flag is written before the domain search, so the search runs once
						// even when no domain qualifies.
						SaveFirstFlag(); // 기본 도메인 설정..
						String arDomain[] = DomainList.domainList().getDomainList();
						if (arDomain.length > 0) {
							// Scans from the end and keeps the last domain that is not one of the
							// built-in names. It becomes both the select and the start domain.
							for (int i = arDomain.length - 1; i > -1; i--) {
								if (!(arDomain[i].equals("CONDOCU") || arDomain[i].equals("MYMENTO") || arDomain[i].equals("CNT") ||
										arDomain[i].equals("ISEEUSEE") || arDomain[i].equals("VIEWSPOT") || arDomain[i].equals("QMENTO"))) {
									DomainList.gSelectDomain = DomainList.gStartDomain = arDomain[i];
									SettingConfig.saveUserConfig(S_Define.gMainActivity);
									break;
								}
							}
						}
					}

					// The start domain is tried first. gSelectDomain is used when the start domain
					// is empty or selectDomain returns null for it.
					if (!S_MjUtil.isEmpty(DomainList.gStartDomain)) {
						if (DomainList.domainList().selectDomain(DomainList.gStartDomain) == null) {
							DomainList.domainList().selectDomain(DomainList.gSelectDomain);
						}
					} else {
						DomainList.domainList().selectDomain(DomainList.gSelectDomain);
					}

					doLoginPersonal();
				} else {
					// Shows only the text after the first x01 separator.
					S_Define.showMessage(S_MjUtil.rightOf(message, S_Constant.x01));
				}
			}

			@Override
			public void onError(String domain, String header, String error) {
			}
		}).fetch("8001", S_MjUtil.concat(S_Constant.x01, "uid=" + DomainList.gMyID, "password="
				+ DomainList.gMyPassword, "domain_list=" + DomainList.gDefaultDomain));
	}

	// 기본 도메인 지정 관련...
	private void SaveFirstFlag() {
		try {
			FileOutputStream fos = openFileOutput("first_time.txt", MODE_PRIVATE);
			PrintWriter out = new PrintWriter(fos);
			out.println("1");
			out.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true whenever the file opens and its first line reads without error. The content is
	 * not checked. A missing file gives false.
	 */
	private boolean LoadFirstFlag() {
		boolean bReturn = false;

		try {
			StringBuffer b = new StringBuffer();
			FileInputStream fis = openFileInput("first_time.txt");
			BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));

			String strLine = buffer.readLine();

			buffer.close();
			fis.close();

			bReturn = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bReturn;
	}

	//---------------------------------------------------
	//
	// 파일업로드 관련
	//
	//---------------------------------------------------

	private UploadListAdapter mUploadListAdapter;

	private void stopUploadService() {
		Intent intent = new Intent(this, UploadService.class);
		stopService(intent);
	}

	private void startUploadService(String method) {
		startUploadService(method, null, null);
	}

	/**
	 * A null or empty key or file_key is left out of the intent instead of being sent as an empty
	 * extra.
	 */
	private void startUploadService(String method, String key, String file_key) {
		Intent intent = new Intent(this, UploadService.class);
		intent.putExtra("method", method);
		if (!S_MjUtil.isEmpty(key))
			intent.putExtra("key", key);
		if (!S_MjUtil.isEmpty(file_key))
			intent.putExtra("file_key", file_key);
		startService(intent);
	}

	/**
	 * Only refreshes the list, and does nothing until an adapter exists.
	 */
	private void addUploadItem(UploadList.UploadItem upload) {
		if (mUploadListAdapter != null)
			mUploadListAdapter.notifyDataSetChanged();
	}
	//---------------------------------------------------

	private void SaveLogoInfo() {
		// The file holds six lines in a fixed order: logo name, logo URL, user logo URL,
		// announcement URL, logo title, announcement title. Any reader must use the same order.
		// MODE_PRIVATE replaces the previous file.
		try {
			FileOutputStream fos = openFileOutput("logo_info.txt", MODE_PRIVATE);
			PrintWriter out = new PrintWriter(fos);
			out.println(DomainList.domainList().selectDomain().GetLogoName()); // 로고파일명
			out.println(DomainList.domainList().selectDomain().GetLogoURL()); // 로고주소
			out.println(DomainList.domainList().selectDomain().GetUserLogoURL()); // 사용자 로고 주소
			out.println(DomainList.domainList().selectDomain().GetAnnouncementURL()); // 공지사항 주소
			out.println(DomainList.domainList().selectDomain().GetLogoTitle()); // 로고 타이틀
			out.println(DomainList.domainList().selectDomain().GetAnnouncementTitle()); // 공지사항 타이틀
			out.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
