package com.bradevo.zzikgo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_ActivityFavoriteAddress;
import com.bradevo.inframeeting.S_Define;
import com.bradevo.inframeeting.S_NewConnectionManager;
import com.bradevo.inframeeting.TCPFetchClient;

import bradevo.iseeusee.R;

import java.util.ArrayList;
import java.util.Hashtable;

import briberix.ebs.mjutil.FileUtils;
import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class ZZGUploadLinkActivity extends Activity
{
    public final static String MODE_SEND       = "send";
    public final static String MODE_SAVE       = "save";

    private final static int   REQUEST_ADDRESS_BOOK = 100;
    private final static int   REQUEST_FOLDER_SELECT = 101;

    private TextView        mTxtTitle;
    private TextView        mTxtSelectMember;
    private TextView        mTxtSelectGroup;
    private TextView        mTxtSelectFolder;
    private EditText        mEditDescription;
    private ImageButton    mButtonPlay;
    private ImageView      mImageThumb;
    private TextView       mTxtCreate;
    private TextView       mTxtDuration;

    private DomainList.Domain mDomain      = null;
    private MovieList         mMovieList;
    private S_NewConnectionManager mConnMan = null;

    private String          mMode        = "";
    private String          mKey         = "";
    private String          mFileKey     = "";
    private String          mLink        = "";
    private int             mSendLinkCount = 0;
    private int             mSendLinkSuccess = 0;
    private Hashtable<String,String> mMemberList = new Hashtable<String,String>();
    private String          mSelectFolderKey;
    private String          mSelectFolderName;
    private String          mSelectGroupKey;
    private String          mSelectGroupName;
    private String          mSelectFolderMember;

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View aView)
        {
            switch (aView.getId()) {
            case R.id.button_close :
            case R.id.button_link_cancel :
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.button_select_member :
                showMemberSelect();
                break;
            case R.id.button_select_folder :
                showFolderSelect();
                break;
            case R.id.button_play :
                if (ZZGMasterAdapter.mSelectUploadItem != null) {
                    if ("video".equals(ZZGMasterAdapter.mSelectUploadItem.getType())) {
                        Intent cIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(S_Define.encodeUrl(ZZGMasterAdapter.mSelectUploadItem.getMediaUrl())));
                        cIntent.setDataAndType(Uri.parse(S_Define.encodeUrl(ZZGMasterAdapter.mSelectUploadItem.getMediaUrl())), "video/*");
                        startActivity(cIntent);
                    } else if ("image".equals(ZZGMasterAdapter.mSelectUploadItem.getType())) {
                        Intent intent = new Intent(ZZGUploadLinkActivity.this, ZZGImageViewerActivity.class);
                        intent.putExtra("URL", ZZGMasterAdapter.mSelectUploadItem.getMediaUrl());
                        intent.putExtra("TITLE", ZZGMasterAdapter.mSelectUploadItem.getSubTitle());
                        startActivity(intent);                  
                    } else if ("audio".equals(ZZGMasterAdapter.mSelectUploadItem.getType())) {
                        Intent cIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(S_Define.encodeUrl(ZZGMasterAdapter.mSelectUploadItem.getMediaUrl())));
                        cIntent.setDataAndType(Uri.parse(S_Define.encodeUrl(ZZGMasterAdapter.mSelectUploadItem.getMediaUrl())), "audio/*");
                        startActivity(cIntent);
                    } else if ("file".equals(ZZGMasterAdapter.mSelectUploadItem.getType())) {
                        if (!FileUtils.isLocal(ZZGMasterAdapter.mSelectUploadItem.getMediaUrl())) {
                            Intent cIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(S_Define.encodeUrl(ZZGMasterAdapter.mSelectUploadItem.getMediaUrl())));
                            startActivity(cIntent);                     
                        }
                    }
                }
                break;
            case R.id.button_link_ok :
                if (S_MjUtil.isEmpty(ZZGMasterAdapter.mSelectUploadItem.getLink())) {
                    TCPFetchClient.newInstance().domain(mDomain.domain(), mDomain.ip(), mDomain.tcpPort()).result(new TCPFetchClient.OnFetchResult() {
                        @Override
                        public void onResult(String aDomain, String aCMD, boolean aIsGroup, String aResult) {
                            String[] oList = S_MjUtil.getListFromText(aResult, S_Constant.x01);
                            if (oList.length >= 4) {
                                String cLinkKey = oList[3];
                                ZZGMasterAdapter.mSelectUploadItem.setLinkKey(cLinkKey);
                                if (!S_MjUtil.isEmpty(ZZGMasterAdapter.mSelectUploadItem.getLink())) {
                                    if (mMode.equals(MODE_SEND)) sendLink();
                                    else saveLink();
                                } else {
                                    S_Define.showMessage("link is null !!!");
                                }
                            }
                        }
                        @Override
                        public void onError(String aDomain, String aCMD, String aMsg) {
                            S_Define.showMessage(aMsg);
                        }
                    }).fetch("1734", S_MjUtil.concat(S_Constant.x01, "action=link",
                            "key=" + ZZGMasterAdapter.mSelectUploadItem.getKey(),
                            "file_key=" + ZZGMasterAdapter.mSelectUploadItem.getFileKey()));
                } else {
                    if (mMode.equals(MODE_SEND)) sendLink();
                    else saveLink();
                }
                break;
            default :
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle aSavedInstanceState)
    {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.activity_zzgupload_link);

        mMovieList = MovieList.getInstance();
        mTxtTitle            = (TextView) findViewById(R.id.title);
        mTxtSelectMember     = (TextView) findViewById(R.id.text_select_member);
        mTxtSelectGroup      = (TextView) findViewById(R.id.text_select_group);
        mTxtSelectFolder     = (TextView) findViewById(R.id.text_select_folder);
        mEditDescription     = (EditText) findViewById(R.id.edit_description);
        mImageThumb          = (ImageView) findViewById(R.id.image_thumb);
        mButtonPlay          = (ImageButton) findViewById(R.id.button_play);
        mTxtCreate           = (TextView) findViewById(R.id.text_create);
        mTxtDuration         = (TextView) findViewById(R.id.text_duration);

        findViewById(R.id.button_close).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_select_member).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_select_folder).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_play).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_link_cancel).setOnClickListener(mOnClickListener);
        findViewById(R.id.button_link_ok).setOnClickListener(mOnClickListener);
        
        String domain = getIntent().getStringExtra("DOMAIN");
        mDomain = DomainList.domainList().getDomain(domain);
        mMode = getIntent().getStringExtra("MODE");
        mKey = getIntent().getStringExtra("KEY");
        mFileKey = getIntent().getStringExtra("FILE_KEY");

        mConnMan = DomainList.domainList().getConnMan(domain);

        if (MODE_SEND.equals(mMode)) {
            mTxtTitle.setText(R.string.send_link);
            findViewById(R.id.layout_link_folder).setVisibility(View.GONE);
            ((Button) findViewById(R.id.button_link_ok)).setText(R.string.send_link);
            mTxtSelectMember.setText("");
        } else {
            mTxtTitle.setText(R.string.save_link);
            findViewById(R.id.layout_link_member).setVisibility(View.GONE);
            ((Button) findViewById(R.id.button_link_ok)).setText(R.string.save_link);
            mTxtSelectGroup.setText("");
            mTxtSelectFolder.setText("");
        }

        if (ZZGMasterAdapter.mSelectUploadItem != null) setUploadContent(ZZGMasterAdapter.mSelectUploadItem);
        if (mConnMan != null) {
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    @Override
    protected void onDestroy()
    {
        ZZGMasterAdapter.mSelectUploadItem = null;
        super.onDestroy();
    }

    private void setUploadContent(ZZGMasterAdapter.ZZGMasterGroup aItem)
    {
        mEditDescription.setText(aItem.getSubTitle());
        mTxtCreate.setVisibility(View.VISIBLE);
        mTxtCreate.setText(aItem.getCreate());
        if ("video".equals(aItem.getType()) || "audio".equals(aItem.getType())) {
                mTxtDuration.setVisibility(View.VISIBLE);
                mTxtDuration.setText(aItem.getDuration());
        } else {
            mTxtDuration.setVisibility(View.GONE);
        }
        if ("video".equalsIgnoreCase(aItem.getType()) || "image".equalsIgnoreCase(aItem.getType())) {
            if (aItem.getThumb() != null) {
                mImageThumb.setImageBitmap(aItem.getThumb());
            } else if (aItem.isThumbFailed()) {
                mImageThumb.setImageBitmap(null);
            } else {
                mImageThumb.setImageBitmap(null);
            }
            mButtonPlay.setVisibility(View.VISIBLE);
            if ("video".equalsIgnoreCase(aItem.getType())) {
                mButtonPlay.setImageResource(R.drawable.ic_play_white_120);
            } else {
                mButtonPlay.setImageResource(R.drawable.ic_picture_white_120);
            }
        } else if ("audio".equalsIgnoreCase(aItem.getType())) {
            mImageThumb.setImageResource(R.drawable.image_microphone_640);
            mButtonPlay.setVisibility(View.VISIBLE);
            mButtonPlay.setImageResource(R.drawable.ic_audio_play_white_120);
        } else if ("file".equalsIgnoreCase(aItem.getType())) {
                mButtonPlay.setVisibility(View.VISIBLE);
                String ext = FileUtils.getExtension(aItem.getMediaUrl());
                if (S_MjUtil.isEmpty(ext)) ext = "";
                else ext = ext.toLowerCase();
                mButtonPlay.setImageResource(S_Define.getFileIconResId(ext));
                mImageThumb.setImageBitmap(null);
        } else {
            mButtonPlay.setVisibility(View.GONE);
            mImageThumb.setImageBitmap(null);
        }
    }
    
    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
    {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        switch (aRequestCode) {
        case REQUEST_ADDRESS_BOOK:
            if (aResultCode == RESULT_OK){
                String members = aData.getStringExtra("_result_select_member_");
                parseMasterMember(members);
                refreshMasterMember();
                getMemberHost();
            }
            break;
        case REQUEST_FOLDER_SELECT :
            if (aResultCode == RESULT_OK) {
                mSelectGroupKey  = aData.getStringExtra("GROUP_KEY");
                mSelectGroupName = aData.getStringExtra("GROUP_NAME");
                mSelectFolderKey = aData.getStringExtra("FOLDER_KEY");
                mSelectFolderName= aData.getStringExtra("FOLDER_NAME");
                mSelectFolderMember = "";
    
                mTxtSelectGroup.setText(mSelectGroupName);
                mTxtSelectFolder.setText(mSelectFolderName);
                // 연결된 domain에서 선택한 폴더의 멤버 정보를 얻어옴
                TCPFetchClient.newInstance().domain(DomainList.domainList().domainConn().domain(),
                                                    DomainList.domainList().domainConn().ip(),
                                                    DomainList.domainList().domainConn().tcpPort())
                .result(new TCPFetchClient.OnFetchResult() {
                    @Override
                    public void onResult(String aDomain, String aCMD, boolean aIsGroup, String aResult) {
                        mSelectFolderMember = S_MjUtil.rightOf(aResult, S_Constant.x01);
                    }
                    @Override public void onError(String aDomain, String aCMD, String aMsg) {}
                }).fetch("1714", S_MjUtil.concat(S_Constant.x01, DomainList.gMyID, mSelectFolderKey));
            }
            break;
        }
    }
    
    private void parseMasterMember(String members)
    {
        String[] list = S_MjUtil.getListFromText(members, S_Constant.x01);
        mMemberList.clear();
        for (String member : list) {
            if(!S_MjUtil.isEmpty(member)) {
                String id   = S_MjUtil.leftOf(member, "\u0006");
                String nick = S_MjUtil.rightOf(member,"\u0006");
                if (!S_MjUtil.isEmpty(id) && !S_MjUtil.isEmpty(nick)) {
                    mMemberList.put(id, nick);
                }
            }
        }
    }
    
    private void refreshMasterMember()
    {
        String members = "";
        
        for (String id : mMemberList.keySet()) {
            members += " <" + mMemberList.get(id) + "> ";
        }
        mTxtSelectMember.setText(members);
    }

    private String getSelectedMember(String aDelim)
    {
        String members = "";
        
        for (String id : mMemberList.keySet()) {
            members += id + aDelim;
        }

        return S_MjUtil.deleteLastChar(members);
    }
    
    private String requestMemberHost(String aDelim)
    {
        String members = "";

        for (String id : mMemberList.keySet()) {
            if (!DomainList.domainList().existsMemberHost(id)) members += id + aDelim;
        }
        return S_MjUtil.deleteLastChar(members);
    }
    
    private void getMemberHost() {
        String reqMember = requestMemberHost("\u0006");
        if (!S_MjUtil.isEmpty(reqMember)) {
            TCPFetchClient.newInstance().domain(DomainList.domainList().loginConn().domain(),
                                                DomainList.domainList().loginConn().ip(),
                                                DomainList.domainList().loginConn().tcpPort())
            .result(new TCPFetchClient.OnFetchResult() {
                @Override
                public void onResult(String aDomain, String aCMD, boolean aIsGroup, String aResult) {
                    String[] oList = S_MjUtil.getListFromText(aResult, S_Constant.x01);
                    for (String cRow : oList) {
                        if (!S_MjUtil.isEmpty(cRow)) {
                            String[] oInfo = S_MjUtil.getListFromText(cRow, "\u0006");
                            if (oInfo.length >= 4) {
                                DomainList.domainList().setMemberHost(oInfo[0], oInfo[1], oInfo[2], oInfo[3]);
                            }
                        }
                    }
                }
                @Override
                public void onError(String aDomain, String aCMD, String aMsg) {          
                }
            }).fetch("1728", S_MjUtil.concat(S_Constant.x01, "uid=" + DomainList.gMyID,
                                                              "member=" + reqMember));
        }
    }
    
    private void showMemberSelect() 
    {
        Intent doInvite = new Intent(this, S_ActivityFavoriteAddress.class);
        doInvite.putExtra("_option_", 1);
        doInvite.putExtra("_input_select_member_", getSelectedMember("\u0006"));
        doInvite.putExtra("DOMAIN", mDomain.domain());
        startActivityForResult(doInvite, REQUEST_ADDRESS_BOOK);
    }

    private void showFolderSelect() {
        Intent doInvite = new Intent(this, ZZGSelectFolderActivity.class);

        if (mDomain.domain().equals(DomainList.gMyID)) {
            doInvite.putExtra("DOMAIN", DomainList.domainList().domainConn().domain());
            doInvite.putExtra("ACCESS", "public");
        } else {
            doInvite.putExtra("DOMAIN", DomainList.domainList().personalConn().domain());
            doInvite.putExtra("ACCESS", "private");
        }

        doInvite.putExtra("GROUP_KEY", MasterGroup.mSelectedGroupKey);
        doInvite.putExtra("FOLDER_KEY", ZZGMasterAdapter.mSelectUploadItem.getKey());
        startActivityForResult(doInvite, REQUEST_FOLDER_SELECT);
    }

    private void sendLink() {
        if (mMemberList.size() == 0) {
            S_Define.showMessage("There is no host information for the member.");
        } else {
            ArrayList<DomainList.MemberHost> sendList = new ArrayList<DomainList.MemberHost>();
            for (String member : mMemberList.keySet()) {
                if(!S_MjUtil.isEmpty(member)) {
                    DomainList.MemberHost host = DomainList.domainList().getMemberHost(member);
                    if(host != null) {
                        sendList.add(host);
                    }
                }
            }
            if (sendList.isEmpty()) S_Define.showMessage("There is no host information for the member.");
            else sendMemberLink(sendList);
        }
    }

    private void sendMemberLink(ArrayList<DomainList.MemberHost> aList) {
        if(ZZGMasterAdapter.mSelectUploadItem != null) {
            String link = ZZGMasterAdapter.mSelectUploadItem.getLink();
            mSendLinkCount = aList.size();
            mSendLinkSuccess = 0;
            for(final DomainList.MemberHost member : aList) {
                final String dest_Group = member.mMemberID;
                final String dest_Key = member.mMemberID + "_inbox";
                final String dest_FileKey = UploadList.newFileKey();
                String param = S_MjUtil.concat(S_Constant.x01, "uid=" + member.mMemberID,
                                                                "group_key=" + dest_Group,
                                                                "key=" + dest_Key,
                                                                "file_key=" + dest_FileKey,
                                                                "memo=" + ZZGMasterAdapter.mSelectUploadItem.getSubTitle(),
                                                                "type=" + ZZGMasterAdapter.mSelectUploadItem.getType(),
                                                                "member=*",
                                                                "thumb=" + ZZGMasterAdapter.mSelectUploadItem.getThumbUrl(),
                                                                "link=" + link,
                                                                "sender=" + DomainList.gMyID);
                TCPFetchClient.newInstance().domain(member.mMemberID, member.mHost, member.mPort)
                    .result(new TCPFetchClient.OnFetchResult() {
                        @Override
                        public void onResult(String aDomain, String aCMD, boolean aIsGroup, String aResult) {
                            mSendLinkCount--;
                            mSendLinkSuccess++;
                            setUploadLink(member.mMemberID);
                            sendPush(member.mMemberID, dest_Group, dest_Key, dest_FileKey, member.mMemberID);
                            if(mSendLinkCount == 0) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                        @Override
                        public void onError(String aDomain, String aCMD, String aMsg) {
                            mSendLinkCount--;
                            if(mSendLinkCount == 0) {
                                setResult(mSendLinkSuccess > 0 ? RESULT_OK : RESULT_CANCELED);
                                finish();
                            }
                        }
                    }).fetch("1729", param);
            }
        }
    }

    private void saveLink() {
        if(ZZGMasterAdapter.mSelectUploadItem != null) {
            if (S_MjUtil.isEmpty(mSelectGroupKey)) {
                Toast.makeText(getApplicationContext(), R.string.please_select_folder, Toast.LENGTH_LONG).show();
            } else if (!S_MjUtil.isEmpty(mSelectFolderKey)) {
                String link = ZZGMasterAdapter.mSelectUploadItem.getLink();
                String dest_Group;
                String dest_Folder;
                final String cDomain;
                String cIP;
                String cPort;

                dest_Group = mSelectGroupKey;
                dest_Folder = mSelectFolderKey;

                if (mDomain.domain().equals(DomainList.gMyID)) {
                    cDomain = DomainList.domainList().domainConn().domain();
                    cIP = DomainList.domainList().domainConn().ip();
                    cPort = DomainList.domainList().domainConn().tcpPort();
                } else {
                    cDomain = DomainList.domainList().personalConn().domain();
                    cIP = DomainList.domainList().personalConn().ip();
                    cPort = DomainList.domainList().personalConn().tcpPort();
                }

                final String selectFileKey = UploadList.newFileKey();
                String param = S_MjUtil.concat(S_Constant.x01, "uid=" + DomainList.gMyID,
                                                                "group_key=" + dest_Group,
                                                                "key=" + dest_Folder,
                                                                "file_key=" + selectFileKey,
                                                                "memo=" + ZZGMasterAdapter.mSelectUploadItem.getSubTitle(),
                                                                "type=" + ZZGMasterAdapter.mSelectUploadItem.getType(),
                                                                "member=*",
                                                                "file=" + ZZGMasterAdapter.mSelectUploadItem.getMediaUrl(),
                                                                "thumb=" + ZZGMasterAdapter.mSelectUploadItem.getThumbUrl(),
                                                                "link=" + link,
                                                                "sender=" + DomainList.gMyID);
                TCPFetchClient.newInstance().domain(cDomain, cIP, cPort)
                .result(new TCPFetchClient.OnFetchResult() {
                    @Override
                    public void onResult(String aDomain, String aCMD, boolean aIsGroup, String aResult) {
                        // 푸시 수신자 추가를 위해서 수신 가능한 멤버 정보 생성
                        if (!aDomain.equalsIgnoreCase(DomainList.gMyID) && !S_MjUtil.isEmpty(mSelectFolderMember)) {
                            String[] oList = S_MjUtil.getListFromText(mSelectFolderMember, S_Constant.x01);
                            String cId = "";
                            String cMember = "";
                            for (String cMyID : oList) {
                                cId = S_MjUtil.leftOf(cMyID, "\u0006");
                                if (!S_MjUtil.isEmpty(cId) && !cId.equalsIgnoreCase(DomainList.gMyID)) {
                                    cMember += cId + "\u0006";
                                }
                            }
                            cMember = S_MjUtil.deleteLastChar(cMember);
                            if (!S_MjUtil.isEmpty(cMember)) {
                                sendPush(aDomain, mSelectGroupKey, mSelectFolderKey, selectFileKey, cMember);
                            }
                        }
                        setUploadLink(cDomain);
                        setResult(RESULT_OK);
                       finish();
                    }
                    @Override
                    public void onError(String aDomain, String aCMD, String aMsg) {
                        S_Define.showMessage(aMsg);
                    }
                }).fetch("1729", param);
            }
        }
    }

    private void setUploadLink(String aToDomain) {
        if (ZZGMasterAdapter.mSelectUploadItem != null && mDomain != null) {
            String param = S_MjUtil.concat(S_Constant.x01, "link_key=" + ZZGMasterAdapter.mSelectUploadItem.getLinkKey(),
                                                            "key=" + ZZGMasterAdapter.mSelectUploadItem.getKey(),
                                                            "file_key=" + ZZGMasterAdapter.mSelectUploadItem.getFileKey(),
                                                            "uid=" + DomainList.gMyID,
                                                            "recv_domain=" + aToDomain);
            TCPFetchClient.newInstance().domain(mDomain.domain(), mDomain.ip(), mDomain.tcpPort())
                .fetch("1735", param);
        }
    }

    private void sendPush(String aDomain, String aGroup, String aKey, String aFileKey, String aMember) {
        if(!S_MjUtil.isEmpty(aMember)) {
            String cPush = S_MjUtil.concat("\u0006", "action=chat",
                                                     "domain=" + aDomain,
                                                     "group_key=" + aGroup,
                                                     "key=" + aKey,
                                                     "file_key=" + aFileKey,
                                                     "is_new=true",
                                                     "uid=" + DomainList.gMyID,
                                                     "nick=" + mConnMan.originalNick(),
                                                     "tag=",
                                                     "title=Link",
                                                     "memo=" + ZZGMasterAdapter.mSelectUploadItem.getSubTitle());
            TCPFetchClient.newInstance().domain(DomainList.domainList().loginConn().domain(),
                                                DomainList.domainList().loginConn().ip(),
                                                DomainList.domainList().loginConn().tcpPort())
                    .fetch("1733", S_MjUtil.concat(S_Constant.x01, aDomain, DomainList.gMyID, cPush, aMember));
        }
    }
}
