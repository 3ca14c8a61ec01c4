/*
 * Tracks recent throughput samples per nickname and turns them into a quality level from 0 to 5,
 * which then caps a frame rate and scales a quality value. Each new sample updates a trimmed
 * average stored in fAverageBPS, and getQualityLevel maps that average against four thresholds. A
 * non-zero S_Define.gNetForceQuality replaces the measured level in getFPS and getQuality.
 */
package com.bradevo.inframeeting;

import java.util.HashMap;
import java.util.Vector;

public class uTrafficControl {
	/**
	 * Sample history per nickname, oldest first, holding at most six entries.
	 */
	private HashMap <String, Vector<Integer> > fBPSTable = new HashMap<String, Vector<Integer> >(); 
	private HashMap <String, Integer> fAverageBPS = new HashMap<String, Integer>(); 

	private int gQuality1 = 1000;
	private int gQuality2 = 700;
	private int gQuality3 = 400;
	private int gQuality4 = 200;
	
	private int gQualityDown1 = 100;
	private int gQualityDown2 = 80;
	private int gQualityDown3 = 50;
	private int gQualityDown4 = 30;
	private int gQualityDown5 = 10;
	
	public uTrafficControl() {};
	

	
	public void addNewSpeed(String xNickName, int xBPS) {
		Vector<Integer> oBPSTable = fBPSTable.get(xNickName); 
		
		if (oBPSTable == null) {
			oBPSTable = new Vector<Integer>();
			fBPSTable.put(xNickName, oBPSTable);		
		}
		
		// The oldest sample is dropped only once six are held, so the size goes 6 -> 5 -> 6 and
		// never exceeds six.
		if (oBPSTable.size() > 5 ) {
			oBPSTable.remove(0);
		}
		
		oBPSTable.add(xBPS);
		
		setAverageBPS(xNickName);	
	}
	private void setAverageBPS(String xNickName) {
		int nAverageBPS = 0;
		int nTotal = 0;
		int nCount = 0;
		int xBPS;
		int nMaxIndex = -1;
		int nMinIndex = -1;
		
		int nMaxBPS = -1;
		int nMinBPS = Integer.MAX_VALUE;
		
		Vector<Integer> oBPSTable = fBPSTable.get(xNickName); 
		
		if (oBPSTable == null) {
			oBPSTable = new Vector<Integer>();
			fBPSTable.put(xNickName, oBPSTable);		
		}
		
		// Called only after a sample was added, so the table has at least one entry; with two to
		// four samples the oldest is ignored and the newer ones are averaged.
		if (oBPSTable.size() <= 1) {			
			nAverageBPS =  oBPSTable.elementAt(0); 
		} else if (oBPSTable.size() == 2) {
			nAverageBPS =  oBPSTable.elementAt(1);
		} else if (oBPSTable.size() == 3) {
			nAverageBPS = (oBPSTable.elementAt(1) + oBPSTable.elementAt(2))/2;
		} else if (oBPSTable.size() == 4) {
			nAverageBPS = (oBPSTable.elementAt(1) + oBPSTable.elementAt(2) + oBPSTable.elementAt(3))/3;
		} else {
			// With five or six samples, one maximum and one minimum (first occurrence) are dropped
			// and the rest averaged: [100,400,200,300,500] gives (400+200+300)/3 = 300.
			for (int i=0;i < oBPSTable.size() ;i++ ) {
				xBPS = oBPSTable.elementAt(i);
				
				if (xBPS > nMaxBPS) {
					nMaxBPS = xBPS;
					nMaxIndex = i;
				}
				if (xBPS < nMinBPS) {
					nMinBPS = xBPS;
					nMinIndex = i;
				}
			}
			
			for (int i=0;i < oBPSTable.size() ;i++ ) {
				// If all samples are equal, the max and min share index 0 and only one sample is
				// excluded: five 100s give 400/4 = 100.
				if (i != nMaxIndex && i != nMinIndex) {
					nTotal += oBPSTable.elementAt(i);
					nCount = nCount + 1;
				}
			}
			nAverageBPS = nTotal / nCount;
		}		
		
		fAverageBPS.put(xNickName, nAverageBPS);
	}
	/**
	 * Returns 0 for a nickname with no samples.
	 */
	public int getAverageBPS(String xNickName) {
		int nAverageBPS = 0;
		
		Integer nValue = fAverageBPS.get(xNickName);
		if (nValue != null) {
			nAverageBPS = nValue;
		}
		
		return nAverageBPS;
	}
	
	
	/**
	 * Unknown nicknames and an average of exactly 0 give 0; otherwise at least 1000 gives 1, 700
	 * gives 2, 400 gives 3, 200 gives 4, and anything lower gives 5, so 650 maps to 3.
	 */
	public int getQualityLevel(String xNickName) {
		int nQuality = 1;
		Integer nAverageBPS = fAverageBPS.get(xNickName);
		if (nAverageBPS != null) {
			if (nAverageBPS == 0) {
				nQuality = 0;
			} else if (nAverageBPS >= gQuality1) {
				nQuality = 1;
			} else if (nAverageBPS >= gQuality2) {
				nQuality = 2;
			} else if (nAverageBPS >= gQuality3) {
				nQuality = 3;
			} else if (nAverageBPS >= gQuality4) {
				nQuality = 4;
			} else {
				nQuality = 5;
			}
			
		} else {
			nQuality = 0;
		}
		
		return nQuality;
	}
	
	public float getFPS(String xNickName, float xDefaultFPS) {
		Integer nQuality = S_Define.gNetForceQuality;
		
		if (S_Define.gNetForceQuality == 0) {
			nQuality = getQualityLevel(xNickName);
			if (nQuality == null) nQuality = 0;
		}
		
		// Levels 0 and 1 keep the caller's frame rate; 2, 3 and 4 cap it at 8, 5 and 3.
		if (nQuality != 0 && nQuality != 1) {
			if (nQuality == 2) {
				xDefaultFPS =  Math.min(xDefaultFPS, 8);
			} else if (nQuality == 3) {
				xDefaultFPS =  Math.min(xDefaultFPS, 5);
			} else if (nQuality == 4) {
				xDefaultFPS =  Math.min(xDefaultFPS, 3);
			} else {
				// Level 5 and any other level not listed drop to one frame per
				// gServerOption_QualityCheckTimer (milliseconds).
				xDefaultFPS = 1000f/S_Define.gServerOption_QualityCheckTimer;
				
			}
		} 
		
		return xDefaultFPS;
	}

	public int getQuality(String xNickName, int xBaseQuality) {
		int nQuality = S_Define.gNetForceQuality;

		if (S_Define.gNetForceQuality == 0) {
			nQuality = getQualityLevel(xNickName);
		}
		
		// Level 0 leaves the value unchanged; levels 1 to 4 keep 100, 80, 50 and 30 percent,
		// truncated, so a base of 75 at level 3 gives 37.
		if (nQuality != 0) {
			if (nQuality == 1) {
				xBaseQuality = (int) ((float) xBaseQuality * gQualityDown1 / 100);
			} else if (nQuality == 2) {
				xBaseQuality = (int) ((float) xBaseQuality * gQualityDown2 / 100);
			} else if (nQuality == 3) {
				xBaseQuality = (int) ((float) xBaseQuality * gQualityDown3 / 100);
			} else if (nQuality == 4) {
				xBaseQuality = (int) ((float) xBaseQuality * gQualityDown4 / 100);
			} else {
				// Any other level keeps 10 percent but never more than 10, so a base of 200 gives
				// 10 rather than 20.
				xBaseQuality = Math.min(10, (int) ((float) xBaseQuality * gQualityDown5 / 100));
			}
		}
		return xBaseQuality;
	}


	
}
