/*
 * Writes each log line to a local file, then to a remote SM socket or to the console.
 * logToSMServer filters by level using flags in S_Constant.gcTraceOption and builds a timestamped
 * line with the header translated through S_DebugMsg. It appends that line to S_Constant.gLogFile
 * when one is set, then sends it over gSmSocket if that socket is active and prints it otherwise.
 * startSMSocket creates the shared socket on the first call; on later calls while it is inactive,
 * it stops it and reconnects after one second. All of this state is static and shared by every
 * caller.
 */
package briberix.ebs.mjutil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import briberix.ebs.sm.S_SmInterface;
import briberix.ebs.sm.S_SmSocket;

import org.jboss.netty.channel.Channel;

public class S_EbsLog {
	public static S_SmSocket gSmSocket = null;
	private static S_DebugMsg oDM = new S_DebugMsg();

	private static BufferedWriter oLogBW = null;
	private static final AtomicBoolean gReconnectPending = new AtomicBoolean(false);

	public static void startSMSocket(S_SmInterface ASmEvent, String AServer, String AIP, String APort)
	{
		if(gSmSocket == null)
		{
			gSmSocket = new S_SmSocket(AServer, AIP, APort);
			gSmSocket.connect(ASmEvent);
		}
		else
		if(! gSmSocket.gSmSocketActive && gReconnectPending.compareAndSet(false, true))
		{
			// compareAndSet lets only one caller schedule a reconnect; callers arriving while it
			// is pending, or while the socket is active, do nothing.
			gSmSocket.stop();
			final String xServer = AServer;
			final String xIP = AIP;
			final String xPort = APort;
			final S_SmInterface xSmEvent = ASmEvent;

			final Timer oCloseTimer = new Timer(false);
			oCloseTimer.schedule(new TimerTask() {
				public void run() {
					try {
						gSmSocket = new S_SmSocket(xServer,xIP,xPort);
						gSmSocket.connect(xSmEvent);
					} finally {
						// The flag is cleared in finally so a failed connect still lets a later
						// call retry, and cancel ends the timer's non-daemon thread.
						gReconnectPending.set(false);
						oCloseTimer.cancel();
					}
				}
			}, 1000);
		}
	}

	public static boolean logToSMServer(String AModule, String AChannel, String AGubun, String AHdr, String AProcedure, String AMsg)
	{
		boolean oRet = false;
		// Positions 0 to 6 of gcTraceOption gate FATAL through PROC: a '0' drops the line and the
		// method returns false, so "1101111" drops WARNING. Any other level always passes.
		if(AGubun.equals("FATAL") && S_Constant.gcTraceOption.charAt(0) == '0') {}
		else
		if(AGubun.equals("ERROR") && S_Constant.gcTraceOption.charAt(1) == '0') {}
		else
		if(AGubun.equals("WARNING") && S_Constant.gcTraceOption.charAt(2) == '0') {}
		else
		if(AGubun.equals("MEMO") && S_Constant.gcTraceOption.charAt(3) == '0') {}
		else
		if(AGubun.equals("NOTE") && S_Constant.gcTraceOption.charAt(4) == '0') {}
		else
		if(AGubun.equals("DATA") && S_Constant.gcTraceOption.charAt(5) == '0') {}
		else
		if(AGubun.equals("PROC") && S_Constant.gcTraceOption.charAt(6) == '0') {}
		else
		{
			String cBuffer = String.format(S_Constant.YMD_HHNNSS_NRML, System.currentTimeMillis()) + " "
					+ AModule + ":" + AGubun + ":" + oDM.getHdrName(AHdr) + ":" + AProcedure + ":" + AMsg;
			//log string standard = 	Date " " oModule ":" oGubun ":" oHdr ":" oProcedure ":" oMessage;
			if(!S_Constant.gLogFile.isEmpty())
			{
				if(oLogBW == null)
				{
					File fi = new File(S_Constant.gLogFile);
					if(! S_MjUtil.fileExist(S_Constant.gLogFile)) {
						try {
							fi.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						FileWriter fw = new FileWriter(fi, true);
						oLogBW = new BufferedWriter(fw);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			BufferedWriter oBW = oLogBW;
			try {
				if(oBW != null)
				{
					oBW.write(cBuffer + S_Constant.CRLF);
					oBW.flush();
				}
			} catch (IOException e) {
				// On a write error the writer is closed and dropped, so the next call reopens the
				// file.
				e.printStackTrace();
				try {
					oBW.close();
				} catch (IOException e2) {
				}
				oLogBW = null;
			}

			// The method returns true only when the line is handed to the socket; the file write
			// does not affect the result.
			if(gSmSocket != null && gSmSocket.gSmSocketActive) {
				gSmSocket.log4MJ(AModule, AChannel, AGubun, AHdr, AProcedure, AMsg);
				oRet = true;
			} else {
				System.out.println(cBuffer);
			}
		}
		return oRet;
	}
	public static boolean logToSMServer(String AModule, Channel AChannel, String AGubun, String AHdr, String AProcedure, String AMsg)
	{
		String cChannel;
		// The channel is identified by its hashCode converted to text; a null channel becomes an
		// empty string.
		if(AChannel == null) cChannel = ""; else cChannel = S_MjUtil.int2str(AChannel.hashCode());
		return logToSMServer(AModule, cChannel, AGubun, AHdr, AProcedure, AMsg);
	}
}
