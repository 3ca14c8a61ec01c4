package briberix.ebs.sm;

import briberix.ebs.mjutil.S_MjUtil;

public class TSetupInfo
{
	public String mServerID;
	public String mIP1;
	public String mPort1;
	public String mIP2;
	public String mPort2;
	public String mExeFile;
	public String mConnectionString;
	public String mSelfVersion;
	public String mClientVersion;
	
	// fields are separated by \u0006
	public String toString() 
	{
		return mServerID + "\u0006"
			+ mIP1 + "\u0006"
			+ mPort1 + "\u0006"
			+ mIP2 + "\u0006"
			+ mPort2 + "\u0006"
			+ mExeFile + "\u0006"
			+ mConnectionString + "\u0006"
			+ mSelfVersion + "\u0006"
			+ mClientVersion + "\u0006";
		
	}
	
	public void assign(String xSetupInfo)
	{
		String[] sMsg = S_MjUtil.getListFromText(xSetupInfo, "\u0006");
		
		mServerID = sMsg[0];
		mIP1 = sMsg[1];
		mPort1 = sMsg[2];
		mIP2 = sMsg[3];
		mPort2 = sMsg[4];
		mExeFile = sMsg[5];
		mConnectionString = sMsg[6];
		mSelfVersion = sMsg[7];
		mClientVersion = sMsg[8];
	}
}
