package com.bradevo.inframeeting;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import com.bradevo.inframeeting.intf.OnNotifyDomain;
import com.bradevo.zzikgo.FileUtils;
import com.bradevo.zzikgo.MovieItem;
import com.bradevo.zzikgo.UploadList;
import com.bradevo.zzikgo.UploadList.UploadItem;
import com.bradevo.zzikgo.UploadListAdapter;
import com.bradevo.zzikgo.ZZGDatabase;
import com.bradevo.zzikgo.ZZGMasterViewActivity;
import com.bradevo.zzikgo.ZZGReadManager;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class S_ActivityMain extends Activity {
	public OnNotifyDomain		OnLogoUploadComplete = null;
	String m_strRefreshImageKey = "";

	private UploadList 						mUploadList;
	private UploadListAdapter 				mUploadListAdapter;

	private View mPageMovieList;

	ArrayList<UploadList.UploadPrepareItem>	m_alUploadPrepare = new ArrayList<UploadList.UploadPrepareItem>();
	public	Handler						mServiceHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (S_Define.isBoard()) {
				switch (msg.what) {
				case 10000:
					try
					{
						if (!ZZGDatabase.isOpen())
							ZZGDatabase.openDB(S_Define.gMainActivity);
						mUploadList.setDB (ZZGDatabase.DB());
						ZZGReadManager.createReadMan(ZZGDatabase.DB());

						// 업로드 리스트 로딩
						mUploadList.load();
						uPushService_GcmListener.notifyBadgeCount(S_Define.gMainActivity);
					}
					catch (SQLException e)
					{
						e.printStackTrace();
					}
					break;
				case 10001:
					if(mUploadList.size() > 0)
						startUploadService("upload");
					showZzgProgress(-2);
					SendCriticalErrorLog();
					break;
				case 10103:
					if(S_Define.gAppClose)
						finish ();
					else if(mUploadList.size() > 0)
						startUploadService("upload");
					showZzgProgress(-2);
					break;
				case 10213:
					stopUploadService();
					break;
				case 10201:				// 업로드 리스트 갱신
					if(mUploadListAdapter != null || mUploadList != null) {
						for(int i = 0; i < mUploadList.size(); i++) {
							UploadItem oLogo = mUploadList.get(i);
							addUploadItem(oLogo);
						}
						mUploadListAdapter.notifyDataSetChanged();
					}
					showZzgProgress(-2);
					break;
				case 10202:					// 업로드 요청 추가
					if(mUploadList.size() == 1)
						startUploadService("upload");
					if(mUploadListAdapter != null || mUploadList != null) {
						UploadItem oLogo = (UploadItem) msg.obj;
						addUploadItem(oLogo);
						mUploadListAdapter.notifyDataSetChanged();
					}
					showZzgProgress(-2);
					break;
				case 10204:
					mUploadListAdapter.notifyDataSetChanged();
					UploadItem oUpload = (UploadItem)msg.obj;
					startUploadService("cancel",oUpload.getKey(),oUpload.getUpFileKey());
					showZzgProgress(-2);
					break;
				case 10205:
					mUploadListAdapter.notifyDataSetChanged();
					showZzgProgress(-2);
					break;
				case 10208:
					if(mUploadList.size() > 0)
						startUploadService("upload");
					showZzgProgress(-2);
					break;
				case 10211:
					String errCode = (String)msg.obj;
					if("10".equals(errCode)){
						S_Define.showMessage(getString(R.string.upload_failed_disk_over));
					}
					break;
				case 10216:
					startUploadService("force_upload");
					break;

				case 10217:
					UploadItem oDown = (UploadItem)msg.obj;
					if (oDown != null)
					{
						String strFileName = oDown.getFileName();
						if(FileUtils.isFileExists(strFileName))
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strFileName));
							intent.setDataAndType(Uri.parse(strFileName), "video/mp4");
							startActivity(intent);
						}
					}
					break;
				case 10218:
					MovieItem oMovie = (MovieItem)msg.obj;
					if (oMovie != null)
					{
						String strFileUrl = oMovie.getFileUrl();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strFileUrl));
						intent.setDataAndType(Uri.parse(strFileUrl), "video/mp4");
						startActivity(intent);
					}
					break;
				case 10219:
					if(mUploadList.size() > 0)
						startUploadService("upload");
					showZzgProgress(-2);
					break;
				case 10210:
					startUploadService("stop");
					UploadItem oItem = (UploadItem)msg.obj;
					if (oItem != null)
					{
						S_Define.showMessageLong(getString(R.string.upload_end) + oItem.getKey() + "/" + oItem.getMemo());

						String			strUpFileKey = oItem.getUpFileKey();
						String			strUploadFileKey = DomainList.domainList().selectDomain().GetUploadFileKey();
						if(strUpFileKey.equals(strUploadFileKey))
						{
							DomainList.domainList().selectDomain().SetUploadFileKey("");
							if(OnLogoUploadComplete != null)
							{
								OnLogoUploadComplete.onNotify("", strUploadFileKey);
								OnLogoUploadComplete = null;
							}
						}
						if(m_strRefreshImageKey.isEmpty() == false) {
							if(m_strRefreshImageKey.equals(oItem.getKey())) {
								m_strRefreshImageKey = "";
								if(mPageMovieList.getVisibility() == View.VISIBLE)
									RefreshFolder();
								else
									RefreshGroup();
							}
						}
						if(oItem.getFileName().contains("errorlog/critical") == true){
							try{
								File file = new File(oItem.getFileName());
								file.delete();
							}catch(Exception e){

							}
						}
						mUploadList.remove(oItem);
						mUploadListAdapter.notifyDataSetChanged();
						if(mUploadList.size() > 0)
							startUploadService("upload");
						if(ZZGMasterViewActivity.instance() != null)
							S_Define.postMessage(ZZGMasterViewActivity.instance().mHandler, 103 , "");

						showZzgProgress(-2);
					}
					break;
				case 10209:
					UploadItem oCancel = (UploadItem)msg.obj;
					if (oCancel != null)
						S_Define.showMessageLong(getString(R.string.upload_cancel) + oCancel.getKey() + "\n" + oCancel.getMemo());
					if(mUploadList.size() > 0)
						startUploadService("upload");
					showZzgProgress(-2);
					break;
				case 10301:
					UploadItem oUploadItem = (UploadItem) msg.obj;
					if(oUploadItem != null)
					{
						oUploadItem.refresh();
					}
					showZzgProgress(-2);
					break;
				case 10214:
					UploadItem oUploadItem1 = (UploadItem) msg.obj;
					if(oUploadItem1 != null)
					{
						oUploadItem1.refreshUpload();
						setZzgProgress(100, oUploadItem1.getUploadRate(), mUploadList.size());
					}
					showZzgProgress(-2);
					break;
				case 10206:
					UploadItem oUploadItem2 = (UploadItem) msg.obj;
					if (oUploadItem2 != null)
					{
						S_Define.showMessageLong(getString(R.string.upload_start) + oUploadItem2.getKey() + "/\n" + oUploadItem2.getMemo());
						oUploadItem2.refreshUpload();
						setZzgProgress(100, oUploadItem2.getUploadRate(), mUploadList.size());
					}
					showZzgProgress(-2);
					break;
				default:
					break;
				}
			}
			return false;
		}
	});

	private OnNotifyDomain 					m_OnLogoInfo= new OnNotifyDomain()
	{
		public void onNotify(String xDomain, String xMsg)
		{
			SetLogoInfo (xDomain, xMsg);
		}
	};
	
	private OnNotifyDomain 					m_OnLogoDelete= new OnNotifyDomain()
	{
		public void onNotify(String xDomain, String xMsg)
		{
			SetLogoInfo (xDomain, xMsg);
		}
	};
	
	private OnNotifyDomain 					m_OnLogoUpload= new OnNotifyDomain()
	{
		public void onNotify(String xDomain, String xMsg)
		{
			if (!DomainList.domainList().domain ().equals(xDomain))
				return;

			String[]					oInfo;
			String						strType;

			oInfo = S_MjUtil.getListFromText(xMsg, "\u0006");
			if (oInfo.length > 2)
			{
				strType = oInfo[0];
				if (strType.equals("00") || strType.equals("1"))
				{
					S_NewConnectionManager 	ConnMan;
					String					strFileKey;
					String					strFilePath;
					String					strUploadFileKey;

					ConnMan = DomainList.domainList().getConnMan(DomainList.domainList().domain());
					strFileKey = DomainList.domainList().selectDomain().GetFileKey();
					strFilePath = DomainList.domainList().selectDomain().GetUploadLocalFile();
					strUploadFileKey = oInfo[2];
					DomainList.domainList().selectDomain().SetUploadFileKey(strUploadFileKey);
					UploadList.getList().newLocalFile(DomainList.domainList().domain(), ConnMan.zzikgoUrl(), strFileKey, strFilePath, strUploadFileKey);
					OnLogoUploadComplete = m_OnLogoUploadComplete;
					if (UploadList.getList().size()> 0)
						S_Define.postMessage(S_Define.gServiceHandler, 10219, null);
				}
				else
					DomainList.domainList().domainConn().sendMsgServer("3001", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, DomainList.domainList().domain()));
			}
		}
	};
	
	private OnNotifyDomain 					m_OnLogoUploadComplete= new OnNotifyDomain()
	{
		public void onNotify(String str, String strUploadFileKey)
		{
			DomainList.domainList().domainConn().sendMsgServer("3001", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, DomainList.domainList().domain()));
		}
	};
	
    private OnNotifyDomain					m_OnUploadCallback = new OnNotifyDomain()
	{
		@Override
		public void onNotify(String xDomain, String xMsg) {
			String			strEvent;
			String			strData;

			strEvent = S_MjUtil.leftOf(xMsg, S_Constant.x01);
			if (strEvent.equalsIgnoreCase("fail"))
			{
				strData = S_MjUtil.rightOf(xMsg, S_Constant.x01);

				S_Define.showMessage(strData);
			}
			else
			{
				if (S_Define.gZZGHandler != null)
				{
					if (m_alUploadPrepare.size() > 0)
					{
						UploadList.UploadPrepareItem	oPrepare;

						oPrepare = m_alUploadPrepare.get(0);
						if (oPrepare.m_strMode.equals("edit_upload"))
						{
							m_alUploadPrepare.remove(0);
							strData = oPrepare.m_strKey + "," + oPrepare.m_strFileKey + "," + oPrepare.m_UploadEdit.mDescription;

							S_Define.postMessage(S_Define.gZZGHandler, 630, strData);
							S_NewConnectionManager			ConnMan;

							ConnMan = DomainList.domainList().getConnMan(oPrepare.m_strDomain);
							if (ConnMan != null)
							{
								if (m_alUploadPrepare.size() < 1)
									ConnMan.setOnZZikGoModifyUpload(null);
							}
						}
					}
				}
			}
		}
	};

	private void makeActionOverflowMenuShown() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {}
	}
}
