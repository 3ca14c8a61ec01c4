/*
 * Builds a reverse lookup from short protocol codes to their symbolic names, so log output can
 * show a readable name instead of a raw header code. The constructor fills one table through
 * addTable, which stores each pair keyed by the code. getHdrName later reads that table and
 * returns the name for a known code, or the input itself for anything else. The table is only
 * written during construction, so each instance is read-only after that; S_EbsLog keeps one shared
 * instance for all its log lines.
 */
package briberix.ebs.mjutil;

import java.util.Hashtable;

public class S_DebugMsg {
	/**
	 * Keyed by code and valued by symbolic name, which is the reverse of the argument order
	 * addTable receives. Hashtable rejects null keys and values, so every code and name passed in
	 * must be non-null.
	 */
	private Hashtable<String, String> gHdrTable = new Hashtable<>();
	//constructor
	public S_DebugMsg()
	{
		// Entries are registered as (name, code) pairs and each code becomes a key, so
		// getHdrName("$?_Next_Send$") yields "MJHDR_NEXT_SEND". The order of these calls only
		// matters if two names share a code, because the later put replaces the earlier name.
		addTable("MJHDR_NEXT_RQS","$?_Next_Rqs$");
		addTable("MJHDR_NEXT_SEND","$?_Next_Send$");
		// The codes in this run are plain words rather than numbers, so a log line whose header is
		// "OVERFLOW" is shown as MJS_ERR_OVERFLOW.
		addTable("MJS_ERR_HDR","HDR_NOT_FOUND");
		addTable("MJS_ERR_CRYPTOKEY","CRYPTOKEY");
		addTable("MJS_ERR_INVALIDCRYPTOKEY","INVALIDCRYPTOKEY");
		addTable("MJS_ERR_3MLONG","3MLONG");
		addTable("MJS_ERR_3MLONG_BODY","3MLONG_BODY");
		addTable("MJS_ERR_OVERFLOW","OVERFLOW");
		addTable("MJS_ERR_SOCKET_NIL","SOCKETNIL");
		addTable("MJS_ERR_TOOLATE","TOOLATE");
		addTable("MJS_ERR_EXCEPTION","SEND_EXCEPTION");
		addTable("MJS_ERR_ANTICRYPTO","ANTICRYPTO");
		addTable("MJS_ERR_UNKNOWNSOCKET","UNKNOWNSOCKET");
		// These codes are long mixed-character strings matched exactly, character for character. A
		// code here must equal what the sender puts in the header, or the log shows the raw string
		// instead of the name.
		addTable("qIamMsg","3jds0jffdsdf%$^igs");
		addTable("qIamDB","uisdfjfs8v8*f32xpz");
		addTable("qIamImage","9s8fds95lsj34dffFw");
		addTable("qIamISU","gjk2llksd09283@312");
		addTable("qIamWebHard","&3--23uDgseGQ349sf");
		addTable("qIamWHU","wfsdllk582928323rw");
		addTable("qIamEBSLogServer","54&3-523yw**eGdf49s");
		addTable("qIamEBSDirectServer","#4&3-77$sdf823@#21s");
		addTable("qIamSM","qdfse39dffjt[d@DFw");
		addTable("qIamSMClient","adf324&#@fjt2342f2");

		// The z-prefixed codes follow the same exact-match rule as the q-prefixed ones above; an
		// unmatched string is logged unchanged rather than rejected.
		addTable("zIamDB","32890jfsD@3*%$^igs");
		addTable("zIamImage","42230jfs8v8*%$^xpz");
		addTable("zIamTrace","tksoe395lsjt[q@DFw");
		addTable("zIamRec","%289rps2^#2#@^%");
		addTable("zIamOAR","%#$!Xdo**fuGGFe");
		addTable("zIamZZG","zGukaoc$g^ere4sdcd");

		// The t prefix keeps these codes apart from the bare numeric codes registered next: "t10"
		// maps to zZZGSetupOk while "10" maps to zRqs_LoginVeri.
		addTable("zDbSetupOk","t1");
		addTable("zImageSetupOk","t2");
		addTable("zConnectString","t3");
		addTable("zDisconDB","t4");
		addTable("zDisconImage","t5");
		addTable("zRecSetupOk","t6");
		addTable("zDisconRec","t7");
		addTable("zOARSetupOk","t8");
		addTable("zDisconOAR","t9");
		addTable("zZZGSetupOk","t10");
		addTable("zDisconZZG","t11");

		// Numeric codes are stored as strings, so a lookup needs the exact text: "5" yields
		// zDoLogin, but "05" has no entry and is returned unchanged.
		addTable("zPleaseRetry","4");
		addTable("zDoLogin","5");
		addTable("zDoKillSelf","6");
		addTable("zLogResult","7");
		addTable("zLoginInfo","8");
		addTable("zRqs_Connect","9");
		addTable("zRqs_LoginVeri","10");
		addTable("zRqs_Logoff","11");
		addTable("zRqs_LoginInfo","12");
		// The single letter "A" is a code like any other entry; keys are case sensitive, so "a"
		// finds nothing.
		addTable("zConfirmAlive","A");
		addTable("zRqs_PopUp","13");
		// Keys compare as whole strings, so "131" resolves to zRqs_NewBlob and never to the
		// shorter "13" entry above it.
		addTable("zRqs_NewBlob","131");
		addTable("zRqs_ChangeDB","400");

		// Letter prefixes such as c and khnc keep these codes apart from the bare numeric ones:
		// "c10" gives zRqs_LoginCustom while "10" gives zRqs_LoginVeri.
		addTable("zRqs_LoginCustom","c10");
		addTable("zLogResultCustom","c7");

		addTable("zRqs_LoginVeriKHNC","khnc10");

		// The QT_ names take q-prefixed codes; codes such as q16 to q19 are not registered, so
		// they would be logged as the raw code.
		addTable("QT_WINEXEC","q1");
		addTable("QT_STATUSDATA","q2");
		addTable("QT_ALLDATA","q3");
		addTable("QT_NEWDATA","q4");
		addTable("QT_MSG_STARTPRESS_FROMPARENT","q5");
		addTable("QT_MSG_STARTPRESS_FROMCHILD","q6");
		addTable("QT_MSG_STOPPRESS_FROMPARENT","q7");
		addTable("QT_MSG_STOPPRESS_FROMCHILD","q8");
		addTable("QT_INCNTDATA","q9");
		addTable("QT_CHILDMSG","q10");
		addTable("QT_ID","q11");
		addTable("QT_ISVALID","q12");
		addTable("QT_NEWVER","q13");
		addTable("QT_COMPUTERID","q14");
		addTable("QT_INVALIDPASS","q15");
		addTable("QT_DOWNLOAD_NEWSERVER","q20");
		addTable("QT_CHANGE_NEWSERVER","q21");
		addTable("QT_BROADCAST","q22");
		addTable("QT_HALT","q23");
		// The DT_ codes are not listed in numeric order; the listing order has no effect on lookup
		// as long as the codes are distinct.
		addTable("DT_TEAM_TREE","70");
		addTable("DT_TEAM_DATALIST ","180");
		addTable("DT_TEAM_REGISTER","182");
		addTable("DT_TEAM_CREATE","183");
		addTable("DT_TEAM_DELETE","184");
		addTable("DT_PROJECT_LOGIN","D0");
		addTable("DT_PROJECT_DEFAULT","D1");
		addTable("DT_PROJECT_ME","D2");
		addTable("DT_MEMBER_CREATE","201");
		addTable("DT_MEMBER_DELETE","202");
		addTable("DT_CLASS_CREATE","211");
		addTable("DT_CLASS_DELETE","212");
		addTable("DT_PROJECT_CREATE","221");
		addTable("DT_PROJECT_DELETE","222");
		addTable("DT_PROJECT_COPY","223");
		addTable("DT_PACKAGE_CREATE","231");
		addTable("DT_PACKAGE_DELETE","232");
		addTable("DT_PROJECT_SRCH","241");
		addTable("DT_PROJECT_NEEDLOGIN","242");
		addTable("DT_PROJECT_REGISTER","251");
		addTable("DT_MEMBER_TEAMADD","261");
		addTable("DT_CHANGE_PARENT","271");
		addTable("DT_CHANGE_SEQ","281");
		addTable("DT_GET_MPSDBLIST","301");
		addTable("DT_GET_MPSDBLIST_USER","302");
		addTable("DT_GET_MPSDBLIST_LDB","303");
		addTable("DT_GET_MPSDBLIST_LDBDES","304");
		addTable("DT_GET_PROJECT_INFO","310");
		addTable("DT_PROJECT_UPDATE","320");
		addTable("DT_GET_PROJECT_ONINFO","321");
		addTable("DT_GET_PROJECT_RW","322");
		addTable("DT_GET_PROJECT_CANCOPY","323");
		addTable("DT_GET_MEMBER_INFO","330");
		addTable("DT_SET_MEMBER_INFO","331");
		addTable("DT_MEMBER_UPDATE","340");
		addTable("DT_TEAM_UPDATE","350");
		addTable("DT_GET_PROJ_IP","360");
		addTable("DT_PROJECT_LOCK","370");
		addTable("DT_PROJECT_CLOSE","371");
		addTable("DT_COLOR_SETTING","39");
		addTable("DT_WCODE_DATA","47");
		addTable("DT_GET_LICENCE_LIST","375");
		addTable("DT_ADD_LICENCE","376");
		addTable("DT_REFRESH_LOGIN_INFO","107");
		addTable("DT_REFRESH_TEAM_TREE","109");
		addTable("DT_GROUPLIST","16");
		addTable("DT_NEW_MSG","92");
		addTable("DT_INVITELIST","55");
		addTable("DT_PUBLICTEAMLIST","17");
		addTable("DT_CHATMESSAGE","21");
		addTable("DT_SENDFILE","23");
		addTable("DT_SEND_NOTE","24");
		addTable("DT_DELETE_NOTE","25");
		addTable("DT_GET_NOTE","26");
		addTable("DT_CHANGE_MSGBOX_PROPERTY","610");
		addTable("DT_GET_MSGBOX","613");
		addTable("DT_READ_OK","614");
		addTable("DT_WCODE_BUNRYU","36");
		addTable("DT_PCODE_BUNRYU","37");
		addTable("DT_SAVEBROADCAST","53");
		addTable("DT_BROADCAST_MSG","54");
		addTable("DT_PUSH_NEW_MSG","500");
		addTable("DT_PUSH_NEW_FILE","501");
		addTable("DT_PROGRESS","61");
		addTable("DT_MEMBER_STATUS","60");
		addTable("DT_MY_STATUS","601");
		addTable("DT_MYADDRESS","602");
		addTable("DT_RECV_FLAG","603");
		addTable("DT_SEND_FLAG","604");
		addTable("DT_FILE_UPLOAD","40");
		addTable("DT_FILE_DOWNLOAD","41");
		addTable("DT_FILE_DELETE","42");
		addTable("DT_FILE_LINK","43");
		addTable("DT_FILE_BUNRYU_CHANGE","44");
		// Neighbouring numbers can belong to unrelated names, as with "200" here and "201" for
		// DT_MEMBER_CREATE; only the exact code decides the result.
		addTable("DT_REPLACE_HTTP","200");
		addTable("DT_HTTP_SRCH_TABLE","101");
		addTable("DT_HTTP_SRCHSUB_TABLE","102");
		addTable("DT_HTTP_COPY_TABLE","110");
		addTable("DT_HTTP_UPDT_TABLE","111");
		addTable("DT_HTTP_GET_PROJECT_NEWDATA","112");
		addTable("DT_HTTP_CLEAR_HISEDIT","113");
		addTable("DT_HTTP_DELETE_PROJECT","114");
		addTable("DT_HTTP_GET_PROJECT_NEWVERLIST","115");
		addTable("DT_HTTP_GET_REPORT_LIST","120");
		addTable("DT_HTTP_UPDATE_REPORT_LIST","121");
		addTable("DT_HTTP_DOWNLOAD_REPORT","122");
		addTable("DT_HTTP_DELETE_REPORT","123");
		addTable("DT_HTTP_CHANGE_REPORT_INFO","124");
		addTable("DT_HTTP_UPDT_BLOB","125");
		addTable("DT_HTTP_DOWNLOAD_BLOB","126");
		addTable("DT_HTTP_GET_PROJECT_FIELD","127");

		addTable("DT_GET_NEWMPSDBLIST","305");
		addTable("DT_GET_ISLOCATE","306");
		addTable("DT_GET_FIELDDATA","307");
		addTable("DT_GET_FIELDSDATA","308");
		addTable("DT_GET_MPSCLAS","309");
		addTable("DT_GET_YEARMPSDBLIST","311");
		addTable("DT_GET_JIB_TEMPLATE","401");
		addTable("DT_SET_JIB_TEMPLATE","402");
		addTable("DT_GET_JIB_COMMONLIDT","403");
		addTable("DT_GET_JIB_COMMON","404");
		addTable("DT_GET_OPEN_QUERY","405");
		addTable("DT_GET_EXECUTE_QUERY","406");
		addTable("DT_INTERFACE_PROJECT_SUB_CREATE","407");
		addTable("DT_GET_INTERFACE_PROJECT","408");	
		addTable("DT_MOD_INTERFACE_PROJECT","409");
		addTable("DT_GET_INTERFACE_MASTER_TREE","410");
		addTable("DT_ADD_INTERFACE_MASTER_TREE","411");
		
		addTable("DT_GET_FILE2F","412");
		addTable("DT_GET_GSEQ","413");
		addTable("DT_SET_GSEQ","414");
		addTable("DT_GET_LADB_INFO","415");
		addTable("DT_GET_INTERFACE_SUB_LASTCHASU","416");
		// Distinct codes may be registered in any order: "418" is added before "417", and each
		// still resolves to its own name.
		addTable("DT_INTERFACE_PROJECT_SUB_CREATE_CHASU","418");
		addTable("DT_ADD_STANDARD_CBS_PROJ","417");
		addTable("DT_GET_EXEC_QUERY","419");
		addTable("DT_GET_OPEN_QUERYXML","420");
		
		
		// The four-digit room codes cannot clash with three-digit ones such as "120", because
		// whole strings are compared.
		addTable("DT_ROOM_CREATE","1200");
		addTable("DT_ROOM_LIST","1201");
		addTable("DT_ROOM_JOIN","1202");
		addTable("DT_ROOM_EXIT","1203");
		addTable("DT_ROOM_CHAT","1204");
		addTable("DT_ROOM_DOCLOSE","1205");
		addTable("DT_ROOM_MEMBERS","1206");
		addTable("DT_ROOM_GETINFO","1207");
		addTable("DT_ROOM_SETINFO","1208");
		addTable("DT_ROOM_TOBOSS","1209");
		addTable("DT_ROOM_TOMEMBERS","1210");
		addTable("DT_ROOM_CHANGECONTROL","1211");
		addTable("DT_ROOM_CREATE_AT_SS","1212");
		addTable("DT_ROOM_REMOVE_AT_SS","1213");
		addTable("DT_ROOM_CHANGE_BOSS","1214");
		addTable("DT_ROOM_ADDRESS","1300");
		addTable("DT_ROOM_ADDRESS_FAVORITE","1301");
		addTable("DT_ROOM_CALLMEMBER","1302");
		addTable("DT_ROOM_CALLAGENT","1303");
		addTable("DT_FAVORITE_LIST","1304");
		addTable("DT_FAVORITE_ADD","1305");
		addTable("DT_FAVORITE_DELETE","1306");
		addTable("DT_GET_PSTN_LIST","1307");
		addTable("DT_ROOM_REC_START","1401");
		addTable("DT_ROOM_REC_PAUSE","1402");
		addTable("DT_ROOM_REC_RESUME","1403");
		addTable("DT_ROOM_REC_STOP","1404");

		addTable("DT_ROOM_REC_FILELIST","1406");
		addTable("DT_ROOM_REC_HISTORY","1407");
		addTable("DT_ROOM_REC_OPEN","1410");
		addTable("DT_ROOM_REC1_START","1411");
		addTable("DT_ROOM_REC1_STOP","1414");
		addTable("DT_ROOM_REC_CLOSE","1419");
		addTable("DT_VOD_SERVER_URL","1441");
		addTable("DT_SET_VOD_URL","1442");
		addTable("DT_ROOM_SS_INOUT","1500");
		addTable("DT_AUTOCTRL_INOUT","1501");
		addTable("DT_ROOM_START","1601");
		addTable("DT_ROOM_END","1602");
		addTable("DT_ROOM_ENTER","1603");
		addTable("DT_ROOM_LEAVE","1604");
		addTable("DT_ROOM_LOCATION","1605");
		addTable("DT_ROOM_ALIVE","1606");
		addTable("DT_ROOM_PARAM","1607");
		addTable("DT_ROOM_PSTN_START","1608");
		addTable("DT_ROOM_PSTN_END","1609");
		addTable("DT_ZZG_URL","1700");
		addTable("DT_ZZG_START","1701");
		addTable("DT_ZZG_COMPLETE","1702");
		addTable("DT_ZZG_DEL","1703");
		addTable("DT_ZZG_LIST","1704");
		addTable("DT_ZZG_REPLY_ADD","1705");
		addTable("DT_ZZG_REPLY","1706");
		addTable("DT_ZZG_TAGS","1707");
		addTable("DT_ZZG_PUSH","1708");
		addTable("DT_ZZG_MEMBER","1709");
		addTable("DT_ZZG_MEMBER_LIST","1710");
		addTable("DT_ZZG_FILE_LIST","1711");
		addTable("DT_ZZG_MODIFY","1712");
		addTable("DT_ZZG_NEW_MASTER","1713");
		addTable("DT_ZZG_MASTER_INFO","1714");
		addTable("DT_ZZG_PREPARE_UPLOAD","1715");
		addTable("DT_ZZG_SET_UPLOAD_MEMBER","1716");
		addTable("DT_ZZG_GET_UPLOAD_MEMBER","1717");
		addTable("DT_ZZG_UPLOAD_MODIFY","1718");
		addTable("DT_ZZG_UPLOAD_INFO","1719");
		// DT_ZZG_FILE_DEL and DT_ZZG_MASTER_LIST are each registered twice with different codes.
		// Since the table is keyed by code, both "1720" and "1722" resolve to DT_ZZG_FILE_DEL, and
		// neither entry replaces the other.
		addTable("DT_ZZG_FILE_DEL","1720");
		addTable("DT_ZZG_MASTER_LIST","1721");
		addTable("DT_ZZG_FILE_DEL","1722");
		addTable("DT_ZZG_MASTER_LIST","1723");
		addTable("DT_ZZG_NOTIFY","1724");
		addTable("DT_ZZG_SEARCH","1725");
		addTable("DT_ZZG_MEMBER_FOLDER","1727");
		addTable("DT_ZZG_MEMBER_LINK","1729");
		addTable("DT_ZZG_FOLDER_MOVE","1730");
		addTable("DT_ZZG_LINK_VALID","1731");
		addTable("DT_ZZG_NOTIFY_MEMBER","1732");
		addTable("DT_ZZG_NOTIFY_SERVER","1733");
		addTable("DT_CHECK_METER","2001");
		addTable("DT_ADD_METER","2002");
		addTable("DT_START_STREAM","3101");
		addTable("DT_NEXT_STREAM","3102");
		addTable("DT_STOP_STREAM","3103");
		addTable("DT_STREAM_RESULT","3104");
		addTable("DT_STREAM_EOF","3105");
		
		addTable("DT_KHNC_TREE","9001");
		
		// As with every entry, a code matching none of those registered is passed through
		// unchanged by getHdrName.
		addTable("DT_OPEN_QUERY","9999");
	}

	/**
	 * Private and called only from the constructor, so no entry can be added or changed after an
	 * instance is built.
	 */
	private void addTable(String xName, String xValue)
	{
		// The arguments are stored reversed, with the code as key and the name as value, because
		// lookups go from code to name. A repeated code overwrites the name stored before it.
		gHdrTable.put(xValue,xName);
	}

	/**
	 * Returns the symbolic name for a code, falling back to the code itself: "q23" gives QT_HALT,
	 * and "zz" gives "zz". A null argument makes Hashtable.get throw NullPointerException.
	 */
	public String getHdrName(String xHdr)
	{
		String c = gHdrTable.get(xHdr);
		// Falling back to the input means callers get a printable string for any non-null header,
		// known or not.
		if(c != null) return c;
		return xHdr;
	}
}
