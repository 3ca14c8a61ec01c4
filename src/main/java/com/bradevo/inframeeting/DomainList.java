package com.bradevo.inframeeting;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class DomainList {
	public static String gStartDomain = "";
	public static String gMyID = "";
	public static String gMyPassword = "";
	public static String gGoogleID = "";
	
	public static String gLoginDomain = "ICUC_LOGIN";
	public static String gDefaultDomain = "";
	public static String gSelectDomain = "";
	
	public static class MemberHost {
		public String mMemberID = "";
		public String mHost = "";
		public String mPort = "";
	}
	
	
	public static class Domain {
		private String mServerHost = "";
		private String mServerPort = "";
		private String mDomain = "";
		private String mIP = "";
		private String mPort = "";
		private String mTCPPort = "";
		private String mSTUNIP = "";
		private String mSTUNPort = "";
		private String mNickName = "";
		
		private String mCoCon = "100";
		private String mRecordingSupported = "NONE";
		private boolean mUseGPS = false;
		private String mProductVersion = "";
		private String mProduct = "" ; 
		private boolean mUsePSTN = false;
		private boolean mUseDroneCam = true;
		private boolean mUseUsbCam = true;
		private String mZZikgoUrl = "";
		private boolean mIamAdmin = false;
		
		// 로고이름
		private String m_strLogoName = "";
		private String m_strLogoURL = "";
		
		// user uploaded images
		private String m_strUserLogoURL = "";
		private String m_strAnnouncementURL = "";
		private String m_strLogoTitle = "";
		private String m_strAnouncementTitle = "";
		private String m_strUploadLocalFile = "";
		private String m_strFileKey = "";
		private String m_strUploadFileKey = "";
		private String m_strDeleteTarget = "";
		
		// 추가태플 정보
		private String m_strUseDays = "0";
		private String m_strPay = "";
		
		public String serverHost() {
			return mServerHost;
		}
		
		public void serverHost(String value) {
			mServerHost = value;
		}
		
		public String serverPort() {
			return mServerPort;
		}
		
		public void serverPort(String value) {
			mServerPort = value;
		}
		
		public String domain() {
			return mDomain;
		}
	
		public String ip() {
			return mIP;
		}
	
		public void ip(String value) {
			mIP = value;
		}
	
		public String port() {
			return mPort;
		}
		
		public void port(String value) {
			mPort = value;
		}
		
		public String tcpPort() {
			return S_MjUtil.isEmpty(mTCPPort) ? 
					S_MjUtil.int2str(S_MjUtil.str2intDef(mPort, -1) + 1) : mTCPPort;
		}
		
		public void tcpPort(String value) {
			mTCPPort = value;
		}
		
		public String stunIP() {
			return mSTUNIP;
		}
		
		public void stunIP(String value) {
			mSTUNIP = value;
		}
		
		public String stunPort() {
			return mSTUNPort;
		}
		
		public void stunPort(String value) {
			mSTUNPort = value;
		}
		
		public String nickName() {
			return mNickName;
		}
		
		public void nickName(String value) {
			mNickName = value;
		}

		public String originalNick() {
			return S_MjUtil.ebsIn("#", mNickName) ? 
					S_MjUtil.leftOf(mNickName, "#") : mNickName;
		}
		
		public String connectionCount() {
			return mCoCon;
		}

		public void connectionCount(String value) {
			mCoCon = value;
		}

		public String recordingSupported() {
			return mRecordingSupported;
		}

		public void recordingSupported(String value) {
			mRecordingSupported = value;
		}

		public boolean useGPS() {
			return mUseGPS;
		}
	
		public void useGPS(boolean value) {
			mUseGPS = value;
		}

		public String productVersion() {
			return mProductVersion;
		}

		public void productVersion(String value) {
			mProductVersion = value;
		}
		
		public String product() {
			return mProduct;
		}
		
		public void product(String value) {
			mProduct = value;
		}

		public boolean usePSTN() {
			return mUsePSTN;
		}

		public void usePSTN(boolean value) {
			mUsePSTN = value;
		}

		public boolean useDroneCam() {
			return mUseDroneCam;
		}

		public void useDroneCam(boolean value) {
			mUseDroneCam = value;
		}
		
		public boolean useUsbCam() {
			return mUseUsbCam;
		}

		public void useUsbCam(boolean value) {
			mUseUsbCam = value;
		}

		public String zzikgoUrl() {
			return mZZikgoUrl;
		}

		public void zzikgoUrl(String value) {
			mZZikgoUrl = value;
		}
		
		public boolean iamAdmin() {
			return mIamAdmin;
		}

		public void iamAdmin(boolean value) {
			mIamAdmin = value;
		}

		public boolean isLightVersion() {
			return "LIGHT".equalsIgnoreCase(mProductVersion);
		}

		public boolean isFullVersion() {
			return "FULL".equalsIgnoreCase(mProductVersion);
		}
		
		public boolean isZZGVersion() {
			return "ZZG".equalsIgnoreCase(mProductVersion);
		}
		
		public void SetLogoName(String strLogoName)
		{
			m_strLogoName = strLogoName;
		}
		
		public void SetLogoURL(String strLogoURL)
		{
			m_strLogoURL = strLogoURL;
		}
		
		public void SetUserLogoURL(String strUserLogoURL)
		{
			m_strUserLogoURL = strUserLogoURL;
		}
		
		public void SetAnnouncementURL(String strAnnouncementURL)
		{
			m_strAnnouncementURL = strAnnouncementURL;
		}
		
		public void SetLogoTitle(String strLogoTitle)
		{
			m_strLogoTitle = strLogoTitle;
		}

		public void SetAnnouncementTitle(String strAnouncementTitle)
		{
			m_strAnouncementTitle = strAnouncementTitle;
		}
		
		public String GetLogoName()
		{
			return m_strLogoName;
		}
		
		public String GetLogoURL()
		{
			return m_strLogoURL;
		}
		
		public String GetUserLogoURL()
		{
			return m_strUserLogoURL;
		}
		
		public String GetAnnouncementURL()
		{
			return m_strAnnouncementURL;
		}
		
		public String GetLogoTitle()
		{
			return m_strLogoTitle;
		}
		
		public String GetAnnouncementTitle()
		{
			return m_strAnouncementTitle;
		}
		
		public void SetUploadLocalFile(String strUploadLocalFile)
		{
			m_strUploadLocalFile = strUploadLocalFile;
		}
		
		public String GetUploadLocalFile()
		{
			return m_strUploadLocalFile;
		}
		
		public void SetFileKey(String strFileKey)
		{
			m_strFileKey = strFileKey;
		}
		
		public String GetFileKey()
		{
			return m_strFileKey;
		}
		
		public void SetUploadFileKey(String strUploadFileKey)
		{
			m_strUploadFileKey = strUploadFileKey;
		}
		
		public String GetUploadFileKey()
		{
			return m_strUploadFileKey;
		}
		
		public void SetDeleteTarget(String strDeleteTarget)
		{
			m_strDeleteTarget = strDeleteTarget;
		}
		
		public String GetDeleteTarget()
		{
			return m_strDeleteTarget;
		}

		public void SetUseDays(String strUseDays)
		{
			m_strUseDays = strUseDays;
		}

		public String GetUseDays()
		{
			return m_strUseDays;
		}

		public void SetPay(String strPay)
		{
			m_strPay = strPay;
		}

		public String GetPay()
		{
			return m_strPay;
		}
	};
	
	private Hashtable<String, Domain> mList = new Hashtable<String, Domain>();
	private Hashtable<String, MemberHost> mMemberHost = new Hashtable<String, MemberHost>();
	private S_NewConnectionManager mDomainConn = null;
	private S_NewConnectionManager mPersonalConn = null;
	private S_NewConnectionManager mLoginConn = null;
	private S_NewConnectionManager mLinkConn = null;

	// 로고리스트 관련 데이타
	private LinkedHashMap<String,String> m_hmLogoList = new LinkedHashMap<String, String>();
	
	private static DomainList mDomainList = null;
	
	// 로고리스트 반환
	public LinkedHashMap<String, String> getLogoList() {  
		return m_hmLogoList;
	}
		
	// 이름으로 로고패스 리스트 조회
	public String getLogoURL(String strLogoName) {
		return m_hmLogoList.get(strLogoName);
	}
	
	private DomainList() {
		if(S_Define.isConDocu()) {
			gDefaultDomain = "CONDOCU";
		}
		else if(S_Define.isMyMento()) {
			gDefaultDomain = "MYMENTO";
		}
		else if(S_Define.isCNT()) {
			gDefaultDomain = "CNT";
		} 
		else if(S_Define.isViewSpot()) {
			gDefaultDomain = "VIEWSPOT";
		}
		else if(S_Define.isQMento()) {
			gDefaultDomain = "QMENTO";
		}
		else if(S_Define.isIseeUsee()) {
			gDefaultDomain = "ISEEUSEE";
		} else {
			gDefaultDomain = "ISEEUSEE";
		}
	}
	
	private Domain domain(String domain) {
		Domain oDomain = null;
		
		if(S_MjUtil.isEmpty(domain)) {
			oDomain = null;
		}		
		else {		
			String cDomain = domain.toUpperCase();
			oDomain = mList.get(cDomain);
			if(oDomain == null) {
				oDomain = new Domain();
				oDomain.mDomain = cDomain;
				mList.put(cDomain, oDomain);	
			}
		}
		return oDomain;
	}	
	
	public MemberHost getMemberHost(String memberID) {
		return mMemberHost.get(memberID);
	}
	
	public void setMemberHost(String id, String ip, String port, String tcpPort) {
		if(S_MjUtil.isEmpty(id) || S_MjUtil.isEmpty(ip) || 
				S_MjUtil.isEmpty(port) || S_MjUtil.isEmpty(tcpPort)) {
			return;
		}
		MemberHost host = new MemberHost();
		host.mMemberID = id;
		host.mHost = ip;
		host.mPort = tcpPort;
		mMemberHost.put(id, host);
	}
	
	public boolean existsMemberHost(String id) {
		return mMemberHost.containsKey(id);
	}
	
	public void addDomain(String domain) {
		domain(domain);
	}

	public Domain getDomain(String domain) {
		return mList.get(domain.toUpperCase());
	}
	
	private void clearDomain(boolean isKeepLoginDomain) {
		DomainList.Domain oLogin = null;
		
		if(isKeepLoginDomain) {
			oLogin = getDomain(gLoginDomain);
		}
		mList.clear();
		if(oLogin != null) {
			mList.put(gLoginDomain, oLogin);
		}
	}
	
	public S_NewConnectionManager domainConn() {
		return mDomainConn;
	}
	
	public S_NewConnectionManager personalConn() {
		return mPersonalConn;
	}
	
	public S_NewConnectionManager loginConn() {
		return mLoginConn;
	}
	
	public S_NewConnectionManager linkConn() {
		return mLinkConn;
	}
	
	public static DomainList domainList() {
		if(mDomainList == null) {
			mDomainList = new DomainList();
		}
		return mDomainList;
	}
	
	public String[] getDomainList() {
		ArrayList<String >list = new ArrayList<String>();
		
		for(String k : mList.keySet()) {
			if(isPersonalConn(k)) {
				continue; // 개인식별 채널제외
			}
			if(!k.equals(gLoginDomain)) {
				list.add(k);
			}
		}
		String[] array = new String[list.size()];
		int idx = 0;
		for(String d : list) {
			array[idx++] = d;
		}
		return array;
	}
	
	public void initConnections() {
		if(mLoginConn == null) {		
			mLoginConn = new S_NewConnectionManager();	
		}
		if(mPersonalConn == null) {		
			mPersonalConn = new S_NewConnectionManager();
		}
		if(mDomainConn == null) {
			mDomainConn = new S_NewConnectionManager();
		}
		if(mLinkConn == null) {
			mLinkConn = new S_NewConnectionManager();
		}
		mLoginConn.mTag = "LOGIN";
		mPersonalConn.mTag = "MY";
		mDomainConn.mTag = "DOMAIN";
		mLinkConn.mTag = "LINK";
		
		addDomain(gLoginDomain);
		mLoginConn.setDomain(getDomain(gLoginDomain));
	}
	
	public void finalConnections() {
		if(mLoginConn != null) {
			mLoginConn.clearDomain();
		}
		if(mPersonalConn != null) {
			mPersonalConn.clearDomain();
		}
		if(mDomainConn != null) {
			mDomainConn.clearDomain();
		}
		if(mLinkConn != null) {
			mLinkConn.clearDomain();
		}
	}
	
	public Domain selectDomain(String domain) {	
		Domain mSelectDomain = getDomain(domain);
		
		if(mSelectDomain == null) {
			mSelectDomain = getDomain(gDefaultDomain);
			if(mSelectDomain == null) {
				if(mList.size() <= 0) {
					return null;
				}
				Iterator<String> iterator = mList.keySet().iterator();
				if(iterator.hasNext()) {
					String d = iterator.next();
					mSelectDomain = getDomain(d);
				}
			}
		}		
		mDomainConn.setDomain(mSelectDomain);
		
		return mSelectDomain;
	}
	
	public Domain selectDomain() {	
		return mDomainConn.getDomain();
	}
	
	public void domainSetting(String msg) {	
		String[] oList = S_MjUtil.getListFromText(msg, S_Constant.x01);
		clearDomain(true);
		
		for(String str: oList) {
			if(!S_MjUtil.isEmpty(str)) {
				String[] domainInfo = S_MjUtil.getListFromText(str, "\006");		
				String domainCode = S_MjUtil.getValueOfKey(domainInfo, "GROUPCODE");
				String cIP = S_MjUtil.getValueOfKey(domainInfo, "IP", "");
				String cPort = S_MjUtil.getValueOfKey(domainInfo, "PORT", "");
				String cTcpPort = S_MjUtil.getValueOfKey(domainInfo, "TCP_PORT", "");
				
				if(!S_MjUtil.isEmpty(domainCode) && !S_MjUtil.isEmpty(cIP) && !S_MjUtil.isEmpty(cPort)) {
					Domain oDomain = domain(domainCode);
					
					if(oDomain != null) {
						oDomain.ip(cIP);
						oDomain.port(cPort);
						oDomain.tcpPort(cTcpPort);
						
						oDomain.stunIP(S_MjUtil.getValueOfKey(domainInfo, "STUNIP", ""));
						oDomain.stunPort(S_MjUtil.getValueOfKey(domainInfo, "STUNPORT", "3478"));
						
						oDomain.connectionCount(S_MjUtil.getValueOfKey(domainInfo, 
								"COCON", oDomain.connectionCount()));
						oDomain.recordingSupported(S_MjUtil.getValueOfKey(domainInfo, 
								"RECORDING", oDomain.recordingSupported()).toUpperCase());
						oDomain.useGPS(S_MjUtil.getValueOfKey(domainInfo, "GPS", "OFF").toUpperCase().equals("ON"));	
						oDomain.useUsbCam(S_MjUtil.getValueOfKey(domainInfo, "UVC", "OFF").toUpperCase().equals("ON"));						
						oDomain.useDroneCam(S_MjUtil.getValueOfKey(domainInfo, "DRONE", "OFF").toUpperCase().equals("ON"));						
						oDomain.productVersion(S_MjUtil.getValueOfKey(domainInfo, "CLASS", "LIGHT").toUpperCase());
						if(oDomain.domain().equalsIgnoreCase("KWLAND") || oDomain.domain().equalsIgnoreCase("KWLAND")){
							oDomain.productVersion("LIGHT");
						}						
						if(!"ZZG".equalsIgnoreCase(oDomain.productVersion()) && 
								!"FULL".equalsIgnoreCase(oDomain.productVersion())) {
							oDomain.productVersion("LIGHT");
						}
						oDomain.usePSTN(S_MjUtil.getValueOfKey(domainInfo, "PSTN", "OFF").toUpperCase().equals("ON"));
						if(S_MjUtil.isEmpty(S_Define.gPhoneCountryNumber)){
						}						
						
						oDomain.product(S_MjUtil.getValueOfKey(domainInfo, "PRODUCT", "").toUpperCase());
						if(!"FLAT".equalsIgnoreCase(oDomain.product()) && !"METER".equalsIgnoreCase(oDomain.product())){
							oDomain.product("FREE");
						}
						
						if(oDomain.domain().equalsIgnoreCase("YJTEST")) {
							oDomain.usePSTN(true);
							oDomain.useDroneCam(true);
							oDomain.useUsbCam(true);
							oDomain.productVersion("FULL");
							oDomain.product("FREE");
							oDomain.recordingSupported("ALL");
						}
						
						oDomain.mNickName = S_MjUtil.getValueOfKey(domainInfo, "NICKNAME") + "#";
					}
				}
			}
			
		}	
	}
	
	public Domain selectMyDomain(String domain) {
		Domain oDomain = getDomain(domain);
		if(oDomain == null){			
			return null;
		}
		else {
			mPersonalConn.setDomain(oDomain);
			return oDomain;
		}
	}
	
	public boolean isDomainConn(String domain) {
		return mDomainConn.domain().equalsIgnoreCase(domain);
	}
	
	public boolean isPersonalConn(String domain) {
		return mPersonalConn.domain().equalsIgnoreCase(domain);
	}
	
	public boolean isLoginConn(String domain) {
		return mLoginConn.domain().equalsIgnoreCase(domain);
	}
	
	public boolean isLinkConn(String domain) {
		return mLinkConn.domain().equalsIgnoreCase(domain);
	}
	
	public S_NewConnectionManager getConnMan(String domain) {
		S_NewConnectionManager connMan = null;
		
		if(!S_MjUtil.isEmpty(domain)) {					
			if(mDomainConn.domain().equals(domain)) {
				connMan = mDomainConn;
			}
			else if(mPersonalConn.domain().equals(domain)) {
				connMan = mPersonalConn;
			}
			else if(mLoginConn.domain().equals(domain)) {
				connMan = mLoginConn;
			}
			else if(mLinkConn.domain().equals(domain)) {
				connMan = mLinkConn;
			}
		}
		
		return connMan;
	}

	public void clear() {
		mList.clear();		
	}

	public static String getMyPassword() {
		String pwd;
			
		if(!gStartDomain.isEmpty()) {
			pwd = "1\u00061\u00069";
		}
		else {
			pwd = gMyPassword;
		}
		
		return pwd;
	}
	
	public String serverHost() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().mServerHost;
	}

	public String serverPort() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().mServerPort;
	}
	
	public void serverHost(String value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mServerHost = value;
		}
	}

	public void serverPort(String value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mServerPort = value;
		}
	}
	
	public String domain() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().mDomain;
	}

	public String ip() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().mIP;
	}

	public void ip(String value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mIP = value;
		}
	}

	public String port() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().mPort;
	}
	
	public void port(String value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mPort = value;
		}
	}
	
	public String stunIP() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().mSTUNIP;
	}
	
	public void stunIP(String value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mSTUNIP = value;
		}
	}
	
	public String stunPort() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().mSTUNPort;
	}
	
	public void stunPort(String value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mSTUNPort = value;
		}
	}
	
	public String nickName() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().nickName();
	}
	
	public void nickName(String value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().nickName(value);
		}
	}

	public String originalNick() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().originalNick();
	}
	
	public String connectionCount() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().mCoCon;
	}

	public void connectionCount(String value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mCoCon = value;
		}
	}

	public String recordingSupported() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().mRecordingSupported;
	}

	public void recordingSupported(String value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mRecordingSupported = value;
		}
	}
	
	public boolean useGPS() {
		return mDomainConn.getDomain() == null ? false : mDomainConn.getDomain().mUseGPS;
	}

	public void useGPS(boolean value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mUseGPS = value;
		}
	}
	
	public String productVersion() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().mProductVersion;
	}

	public void productVersion(String value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mProductVersion = value;
		}
	}
	
	public String product() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().mProduct;
	}

	public void product(String value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mProduct = value;
		}
	}

	public boolean usePSTN() {
		return mDomainConn.getDomain() == null ? false : mDomainConn.getDomain().mUsePSTN;
	}

	public void usePSTN(boolean value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mUsePSTN = value;
		}
	}
	
	public boolean useDroneCam() {
		return mDomainConn.getDomain() == null ? false : mDomainConn.getDomain().mUseDroneCam;
	}

	public void useDroneCam(boolean value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mUseDroneCam = value;
		}
	}

	public boolean useUsbCam() {
		return mDomainConn.getDomain() == null ? false : mDomainConn.getDomain().mUseUsbCam;
	}

	public void useUsbCam(boolean value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mUseUsbCam = value;
		}
	}

	public String zzikgoUrl() {
		return mDomainConn.getDomain() == null ? "" : mDomainConn.getDomain().mZZikgoUrl;
	}

	public void zzikgoUrl(String value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mZZikgoUrl = value;
		}
	}
	
	public boolean iamAdmin() {
		return mDomainConn.getDomain() == null ? false : mDomainConn.getDomain().mIamAdmin;
	}

	public void iamAdmin(boolean value) {
		if(mDomainConn.getDomain() != null) {
			mDomainConn.getDomain().mIamAdmin = value;
		}
	}
	
	public boolean isLightVersion() {
		return mDomainConn.getDomain() == null ? false : mDomainConn.getDomain().isLightVersion();
	}

	public boolean isFullVersion() {
		return mDomainConn.getDomain() == null ? false : mDomainConn.getDomain().isFullVersion();
	}
	
	public boolean isZZGVersion() {
		return mDomainConn.getDomain() == null ? false : mDomainConn.getDomain().isZZGVersion();
	}
}
