package com.bradevo.inframeeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.bradevo.zzikgo.MasterGroup;
import com.bradevo.zzikgo.MediaUtils;
import com.bradevo.zzikgo.UploadList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivityMain extends Activity {
	private TextView m_tvLogoTitle;
	private TextView m_tvAnnouncementTitle;
	private ImageView m_ivLogoImage;
	private ImageView m_ivAnnouncementImage;

	// 현재 보여지고 있는 로고, 공지사항 이미지
	public String m_strCurrentLogoImage = "";
	public String m_strCurrentAnnouncementImage = "";

	// ZZikGo
	boolean m_bUloading = false;
	UploadList.UploadPrepareItem m_itemCurrent = null;
	ArrayList<UploadList.UploadPrepareItem> m_alUploadPrepare = new ArrayList<>();

	private void LoadLogoInfo() {
		try {
			StringBuffer strBuf = new StringBuffer();
			FileInputStream fis = openFileInput("logo_info.txt");
			BufferedReader buffer = new BufferedReader(new InputStreamReader(fis));
			String strLogoName = buffer.readLine();
			String strLogoURL = buffer.readLine();
			String strUserLogoURL = buffer.readLine();
			String strAnnouncementURL = buffer.readLine();
			String strLogoTitle = buffer.readLine();
			String strAnnouncementTitle = buffer.readLine();
			DomainList.domainList().selectDomain().SetLogoName(strLogoName);
			DomainList.domainList().selectDomain().SetLogoURL(strLogoURL);
			DomainList.domainList().selectDomain().SetUserLogoURL(strUserLogoURL);
			DomainList.domainList().selectDomain().SetAnnouncementURL(strAnnouncementURL);
			DomainList.domainList().selectDomain().SetLogoTitle(strLogoTitle);
			DomainList.domainList().selectDomain().SetAnnouncementTitle(strAnnouncementTitle);
			buffer.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 현재 도메인에 대해 받은 로고/공지사항 정보를 적용한다.
	private void SetLogoInfo(String strDomain, String strData) {
		m_tvLogoTitle.setText("");
		m_tvAnnouncementTitle.setText("");
		if (DomainList.domainList().domain().equals(strDomain) == false) {
			return;
		}
		//
		String[] arData = S_MjUtil.getListFromText(strData, S_Constant.x01);
		if (arData.length < 2 || arData[0].equals("fail")) {
			return;
		}
		//
		DomainList.domainList().getLogoList().clear();
		String[] arLogoList = S_MjUtil.getListFromText(arData[1], "\u0006");
		for (int i = 0; i < arLogoList.length; i++) {
			if (arLogoList[i].isEmpty()) {
				continue;
			}
			String[] arItem = S_MjUtil.getListFromText(arLogoList[i], "=");
			if (arItem.length > 1) {
				DomainList.domainList().getLogoList().put(arItem[0], arItem[1]);
			}
		}
		m_tvLogoTitle.setText("");
		m_tvAnnouncementTitle.setText("");
		String[] oInfo = S_MjUtil.getListFromText(arData[0], "\u0006");
		if (oInfo.length > 4) {
			String strLogoName = oInfo[0];
			String strLogoURL = DomainList.domainList().getLogoURL(strLogoName);
			if (strLogoURL == null) {
				strLogoURL = "";
			}
			String strUserLogoURL = oInfo[1];
			String strAnnouncementURL = oInfo[2];
			String strLogoTitle = oInfo[3];
			String strAnnouncementTitle = oInfo[4];
			//
			if (DomainList.domainList().selectDomain().GetUserLogoURL().equals(strUserLogoURL) == false && strUserLogoURL.isEmpty() == false) {
				File file = new File(S_Define.gInternalImageDir, S_MjUtil.rightOfR(strUserLogoURL, "/"));
				if (file.exists()) {
					file.delete();
				}
			}
			if (DomainList.domainList().selectDomain().GetAnnouncementURL().equals(strAnnouncementURL) == false) {
				String strUrl = DomainList.domainList().selectDomain().GetAnnouncementURL();
				if (strUrl.isEmpty() == false) {
					File file = new File(S_Define.gInternalImageDir, S_MjUtil.rightOfR(strUrl, "/"));
					if (file.exists()) {
						file.delete();
					}
				}
			}
			DomainList.domainList().selectDomain().SetLogoName(strLogoName);
			DomainList.domainList().selectDomain().SetLogoURL(strLogoURL);
			DomainList.domainList().selectDomain().SetUserLogoURL(strUserLogoURL);
			DomainList.domainList().selectDomain().SetAnnouncementURL(strAnnouncementURL);
			DomainList.domainList().selectDomain().SetLogoTitle(strLogoTitle);
			DomainList.domainList().selectDomain().SetAnnouncementTitle(strAnnouncementTitle);
			this.SaveLogoInfo();
			//
			if (strLogoURL.isEmpty() && strUserLogoURL.isEmpty()) {
				m_ivLogoImage.setImageResource(R.drawable.image_binary_480);
			} else {
				if (strUserLogoURL.isEmpty() == false) {
					if (m_strCurrentLogoImage.equals(strUserLogoURL) == false) {
						m_strCurrentLogoImage = strUserLogoURL;
						new ProcessLogoTask().execute("l", strUserLogoURL);
					}
				} else {
					if (m_strCurrentLogoImage.equals(strLogoURL) == false) {
						m_strCurrentLogoImage = strLogoURL;
						new ProcessLogoTask().execute("l", strLogoURL);
					}
				}
			}
			if (strAnnouncementURL.isEmpty() == false) {
				if (m_strCurrentAnnouncementImage.equals(strAnnouncementURL) == false) {
					m_strCurrentAnnouncementImage = strAnnouncementURL;
					new ProcessLogoTask().execute("a", strAnnouncementURL);
				}
			} else {
				m_ivAnnouncementImage.setImageResource(R.drawable.image_binary_480);
			}
			m_tvLogoTitle.setText(strLogoTitle);
			m_tvAnnouncementTitle.setText(strAnnouncementTitle);
		}
	}

	private void SendPush(S_NewConnectionManager ConnMan, UploadList.UploadPrepareItem item) {
		boolean isNew = item.m_strMode.equals("new_upload");
		String cDomain = item.m_strDomain;
		String cGroupKey = item.m_strSelectedGroupKey;
		String cKey = item.m_strKey;
		String cFileKey = item.m_strFileKey;
		String cTitle = item.m_strFolderTitle;
		String cComment = item.m_UploadEdit.mDescription;
		String cPushMember = item.m_strPushMember;
		if (S_MjUtil.isEmpty(cPushMember))
			return;
		String cMyNick = ConnMan.originalNick();
		String cPush = S_MjUtil.concat("\u0006", "action=chat", "domain=" + cDomain, "group_key=" + cGroupKey,
				"key=" + cKey, "file_key=" + cFileKey, "is_new=" + (isNew ? "true" : "false"),
				"uid=" + DomainList.gMyID, "nick=" + cMyNick, "tag=", "title=" + cTitle, "memo=" + cComment);
		TCPFetchClient tcpFetch = TCPFetchClient.newInstance().domain(
				DomainList.domainList().loginConn().domain(),
				DomainList.domainList().loginConn().ip(),
				DomainList.domainList().loginConn().tcpPort());
		tcpFetch.fetch("1733", S_MjUtil.concat(S_Constant.x01, cDomain, DomainList.gMyID, cPush, cPushMember));
	}

	private boolean UploadContents() {
		m_itemCurrent = null;
		m_alUploadPrepare.clear();

		m_itemCurrent = UploadList.GetUploadPrepareItem("");
		while (m_itemCurrent != null) {
			S_NewConnectionManager ConnMan = DomainList.domainList().getConnMan(m_itemCurrent.m_strDomain);
			if (ConnMan != null) {
				if (m_itemCurrent.m_strMode.equals("edit_upload")) {
					ConnMan.setOnZZikGoModifyUpload(m_OnUploadCallback);
					ConnMan.sendMsgServer("1718", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, m_itemCurrent.m_strKey,
							m_itemCurrent.m_strFileKey, m_itemCurrent.m_UploadEdit.mDescription, m_itemCurrent.m_strSelectMember));
					m_alUploadPrepare.add(m_itemCurrent);
				} else {
					SendPush(ConnMan, m_itemCurrent);
					if (m_itemCurrent.m_UploadEdit.isAssigned) {
						if (S_MjUtil.isEmpty(m_itemCurrent.m_UploadEdit.mFileUrl) == false
								&& S_MjUtil.isEmpty(m_itemCurrent.m_strUploadFileKey) == false && ConnMan.zzikgoUrl().isEmpty() == false) {
							UploadList.getList().newLocalFile(MasterGroup.mSelectedGroupDomain, ConnMan.zzikgoUrl(),
									m_itemCurrent.m_strKey, m_itemCurrent.m_UploadEdit.mFileUrl, m_itemCurrent.m_strUploadFileKey);
							if (UploadList.getList().size() > 0) {
								S_Define.postMessage(S_Define.gServiceHandler, 10219, null);
							}
						}
					}
					ConnMan.sendMsgServer("1715",
							S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, m_itemCurrent.m_strKey, m_itemCurrent.m_strFileKey,
									m_itemCurrent.m_UploadEdit.mDescription, m_itemCurrent.m_UploadEdit.mType,
									m_itemCurrent.m_strSelectMember, m_itemCurrent.m_strUploadFileKey));
				}
			}
			m_itemCurrent = UploadList.GetUploadPrepareItem("");
		}
		if (UploadList.GetUploadPrepareItemCount() < 1) {
			m_bUloading = false;
			return false;
		}
		return true;
	}

	private class ProcessLogoTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(final String... params) {
			try {
				final String strType = params[0];
				final String strUrl = params[1];
				HttpURLConnection connection = null;
				try {
					final String strFile = S_MjUtil.rightOfR(strUrl, "/");
					File file = new File(S_Define.gInternalImageDir, strFile);
					final String strLocalUrl = file.getAbsolutePath();
					boolean bDownLoaded = file.exists();
					if (bDownLoaded == false) {
						runOnUiThread(new Runnable() {
							@Override
							@SuppressLint("NewApi")
							public void run() {
								if (strType.equals("l")) {
									m_ivLogoImage.setImageResource(R.drawable.image_binary_480);
									m_tvLogoTitle.setText(getText(R.string.logo_downloading));
								} else {
									m_ivAnnouncementImage.setImageResource(R.drawable.image_binary_480);
									m_tvAnnouncementTitle.setText(getText(R.string.logo_downloading));
								}
							}
						});
						URL url = new URL(S_Define.encodeUrl(strUrl));
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("GET");
						conn.connect();
						FileOutputStream fos = new FileOutputStream(file);
						InputStream is = conn.getInputStream();
						int nFileSize = conn.getContentLength();
						int nDownLength = 0;
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							nDownLength += len;
							fos.write(buffer, 0, len);
							if (S_Define.gAppClose || S_Version_Check.mIsDownloadCancel)
								break;
						}
						fos.close();
						is.close();
					}
					final String strDownFile = strLocalUrl;
					final boolean bNewFile = bDownLoaded == false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (bNewFile) {
									File f = new File(strDownFile);
									Bitmap resized = MediaUtils.getImageThumbSize(strDownFile, 1280);
									f.delete();
									FileOutputStream fout = new FileOutputStream(strDownFile);
									resized.compress(Bitmap.CompressFormat.JPEG, 100, fout);
									fout.close();
								}
								Bitmap bitmap = MediaUtils.getImageFull(strDownFile);
								if (strType.equals("l")) {
									m_ivLogoImage.setImageBitmap(bitmap);
								} else {
									m_ivAnnouncementImage.setImageBitmap(bitmap);
								}
								if (strType.equals("l")) {
									m_tvLogoTitle.setText(DomainList.domainList().selectDomain().GetLogoTitle());
								} else {
									m_tvAnnouncementTitle.setText(DomainList.domainList().selectDomain().GetAnnouncementTitle());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	class RoomItem {
		int fICon;
		String fRoomNo;
		String fRoomName;
		String fRoomOwner;
		String fRoomOpen;

		RoomItem(int AICon, String ARoomNo, String ARoomName, String ARoomOwner, String ARoomOpen) {
			fICon = AICon;
			fRoomNo = ARoomNo;
			fRoomName = ARoomName;
			fRoomOwner = ARoomOwner;
			fRoomOpen = ARoomOpen;
		}
	}

	class RoomListAdapter extends BaseAdapter {
		Context fMaincontext;
		LayoutInflater fInflater;
		ArrayList<RoomItem> farraySrc;
		int fLayout;

		public RoomListAdapter(Context context, int Alayout, ArrayList<RoomItem> AarSrc) {
			fMaincontext = context;
			fInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			farraySrc = AarSrc;
			fLayout = Alayout;
		}

		// 전체 아이템 갯수를 리턴
		@Override
		public int getCount() {
			return farraySrc.size();
		}

		// position 리스트 아이템 1개의 아이템 값을 리턴
		@Override
		public String getItem(int position) {
			return farraySrc.get(position).fRoomNo;
		}

		// position 리스트 아이템 1개의 아이디값을 리턴
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = fInflater.inflate(fLayout, parent, false);
			}
			ImageView img_room = (ImageView) convertView.findViewById(R.id.img_room);
			img_room.setImageResource(farraySrc.get(position).fICon);

			TextView txt_roomNo = (TextView) convertView.findViewById(R.id.text_roomNo);
			txt_roomNo.setText(farraySrc.get(position).fRoomNo);

			TextView txt_roomName = (TextView) convertView.findViewById(R.id.text_roomName);
			txt_roomName.setText(farraySrc.get(position).fRoomName);

			TextView txt_roomOwner = (TextView) convertView.findViewById(R.id.text_roomOwnerName);
			txt_roomOwner.setText(farraySrc.get(position).fRoomOwner);

			TextView txt_roomOpen = (TextView) convertView.findViewById(R.id.text_roomOpen);
			txt_roomOpen.setText(farraySrc.get(position).fRoomOpen);

			return convertView;
		}
	}
}
