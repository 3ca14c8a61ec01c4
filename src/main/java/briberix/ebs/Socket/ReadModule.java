/*
 * Collects message chunks per key and header until the whole body is taken out. All three methods
 * are synchronized on the instance, so appends, per-channel purges and reads never interleave.
 */
package briberix.ebs.Socket;

import java.util.Hashtable;

import briberix.ebs.mjutil.S_MjUtil;

class ReadModule {

	public Hashtable<String, Hashtable<String, String>>	gReadTable = new Hashtable<String, Hashtable<String, String>>();
	
	public synchronized void add_ReadTable(String xKey, String xHdr, String xBody){
		
		Hashtable<String, String> oHdrTable = gReadTable.get(xKey);
		if (oHdrTable == null)
		{
			oHdrTable = new Hashtable<String, String>();
			oHdrTable.put(xHdr, xBody);
		}
		else
		{
			// A repeated header appends, so chunks "ab" then "cd" under one key and header give
			// "abcd".
			oHdrTable.put(xHdr, oHdrTable.containsKey(xHdr) ? oHdrTable.get(xHdr) + xBody : xBody);
		}
		gReadTable.put(xKey, oHdrTable);		
	}
	
	public synchronized void del_ReadTable(int xHash){
		java.util.Set<String> keySet;
		boolean bFound;
		   
		bFound = true;
		// The key scan restarts after each removal, because removing from the Hashtable while
		// iterating its key set would break the iteration.
		while (bFound)
		{
			bFound = false;
			keySet = gReadTable.keySet();
		    for (String cKey: keySet) 
		    {
		       if (S_MjUtil.trim(cKey).isEmpty()) continue;
		       if (S_MjUtil.leftOf(cKey, ".").equals(S_MjUtil.int2str(xHash)))
		       {
		    	   gReadTable.remove(cKey);
		    	   bFound = true;
		    	   break;
		       }
		    }
		}
	}
	
	public synchronized String get_Data(String xKey, String xHdr){
		String body = "";
		
		Hashtable<String, String> oHdrTable = gReadTable.get(xKey);
		if (oHdrTable == null)
		{
			body = "";
			try {
				System.out.println(xKey + "가 gReadTable에 존재하지 않습니다.");
				throw  new Exception (xKey + "가 gReadTable에 존재하지 않습니다. get_Data");
				} catch(Exception e){};
		}
		else
		{ 
			// Taking a body also removes its header entry, so a second call returns "" until new
			// chunks arrive.
			body = oHdrTable.get(xHdr);
			if (body == null) { body = ""; }
			oHdrTable.remove(xHdr);
		}
		return body;
	}

}
