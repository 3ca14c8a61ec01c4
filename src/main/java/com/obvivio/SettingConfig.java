/*
 * Keeps login, room, codec and audio-feature settings in one private preferences file and copies
 * them to and from shared global state. The user and room loaders read stored values into static
 * fields of S_Define and DomainList, and the matching savers write those fields back. Codec
 * choices live in the static m* flags: loadVoiceConfig rebuilds a given SDK's codec lists from
 * stored flags, setCodecStatusById edits the flags by numeric codec id, and saveServerConfig both
 * persists the flags and rebuilds S_Define.sdk's lists from them. Each save uses commit, so its
 * boolean result reports whether the write succeeded.
 */
package com.obvivio;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_Define;

import briberix.ebs.mjutil.S_MjUtil;

public class SettingConfig {
	
	/**
	 * Name of the single preferences file that every method in this class reads and writes.
	 */
	private static final String PRE_NAME = "infra.ini";

	/**
	 * Preference keys for codec and audio-feature settings; each codec key is paired with one m*
	 * flag and one numeric codec id in the methods below.
	 */
	public static final String OBVIVIO_AUDIOCODEC_DTMF = "AUDIOCODEC_DTMF";
	public static final String OBVIVIO_AUDIOCODEC_PCMA = "AUDIOCODEC_PCMA";
	public static final String OBVIVIO_AUDIOCODEC_PCMU = "AUDIOCODEC_PCMU";
	public static final String OBVIVIO_AUDIOCODEC_GSM = "AUDIOCODEC_GSM";
	public static final String OBVIVIO_AUDIOCODEC_G722 = "AUDIOCODEC_G722";
	public static final String OBVIVIO_AUDIOCODEC_G729 = "AUDIOCODEC_G729";
	public static final String OBVIVIO_AUDIOCODEC_ILBC = "AUDIOCODEC_ILBC";
	public static final String OBVIVIO_AUDIOCODEC_AMR = "AUDIOCODEC_AMR";
	public static final String OBVIVIO_AUDIOCODEC_AMRWB = "AUDIOCODEC_AMRWB";
	public static final String OBVIVIO_AUDIOCODEC_SPEEX = "AUDIOCODEC_SPEEX";
	public static final String OBVIVIO_AUDIOCODEC_SPEEXWB = "AUDIOCODEC_SPEEXWB";
	public static final String OBVIVIO_AUDIOCODEC_ISACWB = "AUDIOCODEC_ISACWB";
	public static final String OBVIVIO_AUDIOCODEC_ISACSWB = "AUDIOCODEC_ISACSWB";
	public static final String OBVIVIO_AUDIOCODEC_OPUS = "AUDIOCODEC_OPUS";
	public static final String OBVIVIO_VIDEOCODEC_H263 = "VIDEOCODEC_H263";
	public static final String OBVIVIO_VIDEOCODEC_H263_1998 = "VIDEOCODEC_H263_1998";
	public static final String OBVIVIO_VIDEOCODEC_H264 = "VIDEOCODEC_H264";
	public static final String OBVIVIO_FEATURE_VAD = "FEATURE_VAD";
	public static final String OBVIVIO_FEATURE_AEC = "FEATURE_AEC";
	public static final String OBVIVIO_FEATURE_ANS = "FEATURE_ANS";
	public static final String OBVIVIO_FEATURE_AGC = "FEATURE_AGC";
	public static final String OBVIVIO_FEATURE_DTMFINFO = "FEATURE_DTMFINFO";
	public static final String ZZG_SORT_TYPE = "ZZG_SORT_TYPE";
	public static final String ZZG_VIEW_MODE = "ZZG_VIEW_MODE";
	public static final String GROUP_SORT_TYPE = "GROUP_SORT_TYPE";
	public static final String FOLDER_SORT_TYPE = "FOLDER_SORT_TYPE";
	public static final String FOLDER_VIEW_MODE = "FOLDER_VIEW_MODE";

	/**
	 * Preference keys for connection and account settings read by loadUserConfig and written by
	 * saveUserConfig.
	 */
	public static final String INFRA_MSG_HOST = "INFRA_MSG_HOST";
	public static final String INFRA_MSG_PORT = "INFRA_MSG_PORT";
	public static final String INFRA_DOMAIN = "INFRA_DOMAIN";
	public static final String INFRA_DOMAIN_LIST = "INFRA_DOMAIN_LIST";

	public static final String INFRA_MYID = "INFRA_MYID";
	public static final String INFRA_MYPASS = "INFRA_MYPASS";
	public static final String INFRA_NICKNAME = "INFRA_NICKNAME";
	public static final String INFRA_SOURCEFILENAME = "INFRA_SOURCEFILENAME";
	public static final String INFRA_INTERNATIONAL = "INFRA_INTERNATIONAL";
	public static final String INFRA_CONNECT = "INFRA_CONNECT";	 // HOST, DOMAIN
	public static final String INFRA_ROOMNAME = "INFRA_ROOMNAME";
	public static final String INFRA_ONLY_WIFI = "INFRA_ONLY_WIFI";

	/**
	 * In-memory codec flags. setCodecStatusById and loadVoiceConfig change them, and
	 * saveServerConfig persists them and pushes them to S_Define.sdk.
	 */
	static boolean mG729 = false;
	static boolean mPCMA = false;
	static boolean mPCMU = false;
	static boolean mGSM = false;
	static boolean mG722 = false;
	static boolean mILBC = false;
	static boolean mAMR = false;
	static boolean mAMRWB = false;
	static boolean mSPEEX = false;
	static boolean mSPEEXWB = false;
	static boolean mOPUS = false;
	static boolean mDTMF = false;
	static boolean mISACWB = false;
	static boolean mISACSWB = false;

	static boolean mH263 = false;
	static boolean mH263_1998 = false;
	static boolean mH264 = false;

	static boolean mVAD = false;
	/**
	 * Audio processing settings kept as ints, not booleans; each is passed unchanged to the
	 * matching SDK enable call, and 1 is the value used when nothing is stored.
	 */
	static int mAEC = 1;
	static int mANS = 1;
	static int mAGC = 1;
	static boolean mDTMFINFO = false;

	/**
	 * Restores connection mode, server or domain, account and misc settings into global state.
	 * Returns true once the preferences object is obtained; a missing key keeps the current global
	 * value because each read uses that value as its default.
	 */
	public static boolean loadUserConfig(Context context) {

		boolean ret = false;

		SharedPreferences sharedPreferences = context
				.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {

			// Only boards take the connect option and the only-wifi flag from storage; every other
			// device is fixed to "DOMAIN". For example, a board with nothing stored gets "HOST".
			if( S_Define.isBoard() ){
				S_Define.gConnectOption = sharedPreferences.getString(INFRA_CONNECT, "HOST");
				S_Define.gUploadOnlyWifi = sharedPreferences.getBoolean(INFRA_ONLY_WIFI, false);
			}else{
				S_Define.gConnectOption = "DOMAIN";
			}

			// Host mode reads host and port, with DomainList's current values as defaults, then
			// picks a named domain entry for the CoHub or CBoard device type.
			if( S_Define.isHostConnect() ){
				DomainList.domainList().serverHost(sharedPreferences.getString(INFRA_MSG_HOST, DomainList.domainList().serverHost()));
				DomainList.domainList().serverPort(sharedPreferences.getString(INFRA_MSG_PORT, DomainList.domainList().serverPort()));

				if (S_Define.isCoHub()) {
					DomainList.domainList().selectDomain("COHUB");
				} else if (S_Define.isCBoard()) {
					DomainList.domainList().selectDomain("CBOARD");
				}
			}else{
                // Domain mode restores the selected domain name; a stored empty string is replaced
                // by gDefaultDomain, so the selection never stays blank.
                DomainList.gSelectDomain = sharedPreferences.getString(INFRA_DOMAIN, DomainList.domainList().domain());

				if( S_MjUtil.isEmpty(DomainList.gSelectDomain) ){
					DomainList.gSelectDomain = DomainList.gDefaultDomain;
				}
			}


			if( DomainList.gStartDomain.isEmpty() ){

			}

			// The ID is upper-cased on load, so an ID stored as "abc" is restored as "ABC".
			DomainList.gMyID = sharedPreferences.getString(INFRA_MYID, DomainList.gMyID).toUpperCase();
			DomainList.gMyPassword = sharedPreferences.getString(INFRA_MYPASS, DomainList.gMyPassword);
			S_Define.gImageSourceFileName = sharedPreferences.getString(INFRA_SOURCEFILENAME, S_Define.gImageSourceFileName);
			S_Define.gInternationalNumber = sharedPreferences.getString(INFRA_INTERNATIONAL, S_Define.gInternationalNumber);

			ret = true;
		}

		return ret;
	}

	/**
	 * Restores the current room id, trimmed, so a stored " room1 " becomes "room1". If nothing is
	 * stored, the current gCurRoomId is kept.
	 */
	public static boolean loadRoomNameConfig(Context context){
		boolean ret = false;

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PRE_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {

			S_Define.gCurRoomId = sharedPreferences.getString(INFRA_ROOMNAME, S_Define.gCurRoomId).trim();

			ret = true;
		}

		return ret;
	}
	
	/**
	 * Rebuilds the audio and video codec lists of the given SDK from stored flags and applies the
	 * stored audio-feature settings. The lists are cleared first, so repeated calls do not add the
	 * same codec twice.
	 */
	public static boolean loadVoiceConfig(Context context, ObviVioSdk obviVioSDK) {
		boolean ret = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PRE_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {

			obviVioSDK.clearAudioCodec();

			// With no stored value, only G729, PCMA and PCMU default to on (ids 18, 8, 0). Every
			// other codec defaults to off. Codecs are added in the order the checks appear here.
			mG729 = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_G729, true);
			if (mG729) {
				obviVioSDK.addAudioCodec(18);
			}

			mGSM = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_GSM, false);
			if (mGSM) {
				obviVioSDK.addAudioCodec(3);
			}

			mPCMA = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_PCMA, true);
			if (mPCMA) {
				obviVioSDK.addAudioCodec(8);
			}

			mPCMU = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_PCMU, true);
			if (mPCMU) {
				obviVioSDK.addAudioCodec(0);
			}

			mSPEEX = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_SPEEX, false);
			if (mSPEEX) {
				obviVioSDK.addAudioCodec(100);
			}

			mSPEEXWB = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_SPEEXWB, false);
			if (mSPEEXWB) {
				obviVioSDK.addAudioCodec(102);
			}

			mG722 = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_G722, false);
			if (mG722) {
				obviVioSDK.addAudioCodec(9);
			}

			mAMR = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_AMR, false);
			if (mAMR) {
				obviVioSDK.addAudioCodec(98);
			}

			mAMRWB = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_AMRWB, false);
			if (mAMRWB) {
				obviVioSDK.addAudioCodec(99);
			}

			mILBC = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_ILBC, false);
			if (mILBC) {
				obviVioSDK.addAudioCodec(97);
			}

			mISACWB = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_ISACWB, false);
			if (mISACWB) {
				obviVioSDK.addAudioCodec(103);
			}

			mISACSWB = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_ISACSWB, false);
			if (mISACSWB) {
				obviVioSDK.addAudioCodec(104);
			}

			mOPUS = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_OPUS, false);
			if (mOPUS) {
				obviVioSDK.addAudioCodec(105);
			}

			// Here id 101 is added only when the stored DTMF flag is set, unlike saveServerConfig,
			// which adds it unconditionally.
			mDTMF = sharedPreferences.getBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_DTMF, false);
			if (mDTMF) {
				obviVioSDK.addAudioCodec(101);
			}

			// The stored feature values go straight to the SDK and are not copied into mVAD, mAEC,
			// mANS, mAGC or mDTMFINFO. A later saveServerConfig therefore writes and applies the
			// field values, not these.
			obviVioSDK.enableVAD(sharedPreferences.getBoolean(SettingConfig.OBVIVIO_FEATURE_VAD, mVAD));

			obviVioSDK.enableAEC(sharedPreferences.getInt(SettingConfig.OBVIVIO_FEATURE_AEC, mAEC));

			obviVioSDK.enableANS(sharedPreferences.getInt(SettingConfig.OBVIVIO_FEATURE_ANS, mANS));

			obviVioSDK.enableAGC(sharedPreferences.getInt(SettingConfig.OBVIVIO_FEATURE_AGC, mAGC));

			obviVioSDK.enableCNG(sharedPreferences.getBoolean(SettingConfig.OBVIVIO_FEATURE_DTMFINFO, mDTMFINFO));

			obviVioSDK.clearVideoCodec();

			// H264 is set on regardless of storage, so id 125 is the only video codec added by
			// this method.
			mH264 = true;
			if (mH264) {
				obviVioSDK.addVideoCodec(125);
			}
			
			ret = true;
		}

		return ret;
	}
	
	/**
	 * Writes connection, account and misc global values. Returns false for a null context;
	 * otherwise it returns the commit result.
	 */
	public static boolean saveUserConfig(Context context) {

		boolean ret = false;
		
		if( context == null ){
			return ret;
		}
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (editor != null) {

			// Mirrors loadUserConfig: non-board devices always store "DOMAIN".
			if( S_Define.isBoard() ){
				editor.putString(INFRA_CONNECT, S_Define.gConnectOption);
			}else{
				editor.putString(INFRA_CONNECT, "DOMAIN");
			}

			// Host and port are taken from the login connection, not from the DomainList values
			// that loadUserConfig writes into. The only-wifi flag is written only in host mode,
			// although loadUserConfig reads it only on boards.
			if( S_Define.isHostConnect() ){
				editor.putString(INFRA_MSG_HOST, DomainList.domainList().loginConn().serverHost());
				editor.putString(INFRA_MSG_PORT, DomainList.domainList().loginConn().serverPort());
				editor.putBoolean(INFRA_ONLY_WIFI, S_Define.gUploadOnlyWifi);
			}else{
				// A non-empty start domain takes precedence over the selected domain. For example,
				// start "A" and selected "B" store "A".
				if( DomainList.gStartDomain.isEmpty() ){
					editor.putString(INFRA_DOMAIN, DomainList.gSelectDomain);
				}else{
					editor.putString(INFRA_DOMAIN, DomainList.gStartDomain);
				}
			}

			editor.putString(INFRA_MYID, DomainList.gMyID);
			editor.putString(INFRA_MYPASS, DomainList.gMyPassword);
			editor.putString(INFRA_INTERNATIONAL, S_Define.gInternationalNumber);
			editor.putString(INFRA_SOURCEFILENAME, S_Define.gImageSourceFileName);

			ret = editor.commit();
		}

		return ret;
	}

	/**
	 * Stores gCurRoomId as is; the value is trimmed only when read back by loadRoomNameConfig.
	 */
	public static boolean saveRoomNameConfig(Context context){
		boolean ret = false;

		SharedPreferences sharedPreferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if( editor != null ){

			editor.putString(INFRA_ROOMNAME, S_Define.gCurRoomId);
			ret = editor.commit();
		}

		return ret;
	}

	/**
	 * Persists every in-memory codec and feature flag and, in the same pass, rebuilds
	 * S_Define.sdk's codec lists from them, so flag changes reach the SDK only after this runs.
	 * The ISAC flags are neither written nor applied here.
	 */
	public static boolean saveServerConfig(Context context) {
		boolean ret = false;
		SharedPreferences sharedPreferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (editor != null) {

			// Video codecs are cleared before re-adding ids 34, 115 and 125 for the enabled flags,
			// so disabled codecs drop out.
			S_Define.sdk.clearVideoCodec();

			editor.putBoolean(SettingConfig.OBVIVIO_VIDEOCODEC_H263, mH263);
			if (mH263) {
				S_Define.sdk.addVideoCodec(34);
			}

			editor.putBoolean(SettingConfig.OBVIVIO_VIDEOCODEC_H263_1998, mH263_1998);
			if (mH263_1998) {
				S_Define.sdk.addVideoCodec(115);
			}

			editor.putBoolean(SettingConfig.OBVIVIO_VIDEOCODEC_H264, mH264);
			if (mH264) {
				S_Define.sdk.addVideoCodec(125);
			}

			S_Define.sdk.clearAudioCodec();

			editor.putBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_G729, mG729);
			if (mG729) {
				S_Define.sdk.addAudioCodec(18);
			}

			editor.putBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_PCMA, mPCMA);
			if (mPCMA) {
				S_Define.sdk.addAudioCodec(8);
			}

			editor.putBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_PCMU, mPCMU);
			if (mPCMU) {
				S_Define.sdk.addAudioCodec(0);
			}

			editor.putBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_GSM, mGSM);
			if (mGSM) {
				S_Define.sdk.addAudioCodec(3);
			}

			editor.putBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_G722, mG722);
			if (mG722) {
				S_Define.sdk.addAudioCodec(9);
			}

			editor.putBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_ILBC, mILBC);
			if (mILBC) {
				S_Define.sdk.addAudioCodec(97);
			}

			editor.putBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_AMR, mAMR);
			if (mAMR) {
				S_Define.sdk.addAudioCodec(98);
			}

			editor.putBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_AMRWB, mAMRWB);
			if (mAMRWB) {
				S_Define.sdk.addAudioCodec(99);
			}

			editor.putBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_SPEEX, mSPEEX);
			if (mSPEEX) {
				S_Define.sdk.addAudioCodec(100);
			}

			editor.putBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_SPEEXWB, mSPEEXWB);
			if (mSPEEXWB) {
				S_Define.sdk.addAudioCodec(102);
			}

			editor.putBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_OPUS, mOPUS);
			if (mOPUS) {
				S_Define.sdk.addAudioCodec(105);
			}

			S_Define.sdk.addAudioCodec(101);// DTMF codec is always added

			// The DTMF and DTMFINFO flags are stored but do not change what is sent to the SDK
			// here. VAD, AEC, ANS and AGC are both stored and applied.
			editor.putBoolean(SettingConfig.OBVIVIO_AUDIOCODEC_DTMF, mDTMF);
			editor.putBoolean(SettingConfig.OBVIVIO_FEATURE_VAD, mVAD);
			S_Define.sdk.enableVAD(mVAD);
			editor.putInt(SettingConfig.OBVIVIO_FEATURE_AEC, mAEC);
			S_Define.sdk.enableAEC(mAEC);
			editor.putInt(SettingConfig.OBVIVIO_FEATURE_ANS, mANS);
			S_Define.sdk.enableANS(mANS);
			editor.putInt(SettingConfig.OBVIVIO_FEATURE_AGC, mAGC);
			S_Define.sdk.enableAGC(mAGC);
			editor.putBoolean(SettingConfig.OBVIVIO_FEATURE_DTMFINFO, mDTMFINFO);

			ret = editor.commit();
		}

		return ret;
	}

	 // codec ids as passed to addAudioCodec / addVideoCodec
	 public static boolean getCodecStatusById(int enum_codecId) {

		boolean bEnable = false;
		// Maps a codec id to its in-memory flag, using the same ids the SDK calls above use. Ids
		// with no case, including 103 and 104 used for ISAC in loadVoiceConfig, return false.
		switch (enum_codecId) {
		case 18:
			bEnable = mG729;
			break;
		case 8:
			bEnable = mPCMA;
			break;
		case 0:
			bEnable = mPCMU;
			break;
		case 3:
			bEnable = mGSM;
			break;
		case 9:
			bEnable = mG722;
			break;
		case 97:
			bEnable = mILBC;
			break;
		case 98:
			bEnable = mAMR;
			break;
		case 99:
			bEnable = mAMRWB;
			break;
		case 100:
			bEnable = mSPEEX;
			break;
		case 102:
			bEnable = mSPEEXWB;
			break;
		case 105:
			bEnable = mOPUS;
			break;
		case 101:
			bEnable = mDTMF;
			break;
		case 34:
			bEnable = mH263;
			break;
		case 115:
			bEnable = mH263_1998;
			break;
		case 125:
			bEnable = mH264;
			break;
		default:
			break;

		}
		return bEnable;
	}

	 /**
	  * Sets the in-memory flag for a codec id without touching storage or the SDK. An unknown id,
	  * including 103 or 104, is ignored.
	  */
	 public static void setCodecStatusById(int enum_codecId, boolean bEnable) {

		switch (enum_codecId) {
		case 18:
			mG729 = bEnable;
			break;
		case 8:
			mPCMA = bEnable;
			break;
		case 0:
			mPCMU = bEnable;
			break;
		case 3:
			mGSM = bEnable;
			break;
		case 9:
			mG722 = bEnable;
			break;
		case 97:
			mILBC = bEnable;
			break;
		case 98:
			mAMR = bEnable;
			break;
		case 99:
			mAMRWB = bEnable;
			break;
		case 100:
			mSPEEX = bEnable;
			break;
		case 102:
			mSPEEXWB = bEnable;
			break;
		case 105:
			mOPUS = bEnable;
			break;
		case 101:
			mDTMF = bEnable;
			break;
		case 34:
			mH263 = bEnable;
			break;
		case 115:
			mH263_1998 = bEnable;
			break;
		case 125:
			mH264 = bEnable;
			break;
		default:
			break;

		}
	}
	 
	/**
	 * Reads any string setting from the shared file and trims it, so a stored " x " returns "x".
	 * Keys written as boolean or int by the other methods must not be read here, because
	 * SharedPreferences throws on a type mismatch.
	 */
	public static String getConfig(Context context, String strKey, String strDef){

			SharedPreferences sharedPreferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);

			String ret = strDef;
			
			if( sharedPreferences != null ){
				ret = sharedPreferences.getString(strKey, strDef).trim();
			}
					
			return ret;
	  }

	/**
	 * Writes a single string setting synchronously and returns the commit result. Writing to a key
	 * that other methods read as boolean or int would break those reads.
	 */
	public static boolean setConfig(Context context, String strKey, String strValue){

			boolean ret = false;

			SharedPreferences sharedPreferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			if( editor != null ){

				editor.putString(strKey, strValue);
				ret = editor.commit();
			}
		  
			return ret;
	  }

}
