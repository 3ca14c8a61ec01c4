package briberix.ebs.sm;

import briberix.ebs.mjutil.S_MjUtil;

public class TTrafficInfo
{
	public String mServerID;
	public int mInBPS;
	public int mOutBPS;
	public int mCurrentCon;
	public int mMaxCon;
	public int mCurrentThread;
	public int mMaxThread;
	
	// fields are separated by \u0006
	public String toString() 
	{
		return mServerID + "\u0006"
			   + S_MjUtil.int2str(mInBPS) + "\u0006"
			   + S_MjUtil.int2str(mOutBPS) + "\u0006"
			   + S_MjUtil.int2str(mCurrentCon) + "\u0006"
			   + S_MjUtil.int2str(mMaxCon) + "\u0006"
			   + S_MjUtil.int2str(mCurrentThread) + "\u0006"
			   + S_MjUtil.int2str(mMaxThread) + "\u0006";
	}
	
	public String toStringTr() 
	{
		return S_MjUtil.int2str(mInBPS) + "\u0006"
			   + S_MjUtil.int2str(mOutBPS) + "\u0006"
			   + S_MjUtil.int2str(mCurrentCon) + "\u0006"
			   + S_MjUtil.int2str(mMaxCon) + "\u0006"
			   + S_MjUtil.int2str(mCurrentThread) + "\u0006"
			   + S_MjUtil.int2str(mMaxThread) + "\u0006";
	}
	
	public void assign(String xTrafficInfo)
	{
		String[] sMsg = xTrafficInfo.split("\u0006");
		
		mServerID = sMsg[0];
		mInBPS = S_MjUtil.str2intDef(sMsg[1], 0);
		mOutBPS = S_MjUtil.str2intDef(sMsg[2], 0);
		
		mCurrentCon = S_MjUtil.str2intDef(sMsg[3], 0);
		mMaxCon = S_MjUtil.str2intDef(sMsg[4], 99999);
		mCurrentThread = S_MjUtil.str2intDef(sMsg[5], 0);
		mMaxThread = S_MjUtil.str2intDef(sMsg[6], 99999);
	}
}
