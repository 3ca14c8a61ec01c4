/*
 * Converts between Netty channel buffers and strings using a charset stored per channel in the
 * shared map S_Constant.gClientCharSet, with S_Constant.gAgentCharSet as the fallback. It also
 * reads a file name and a file size from the FILENAME= part of a message. setChannelCharSet
 * records a channel's charset, and getChannelCharSet then supplies it to the encode and decode
 * helpers.
 */
package briberix.ebs.Socket;

import java.nio.charset.Charset;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;

public class S_MjSocketUtil {

	/**
	 * Ignores the channel and always decodes with S_Constant.gMyCharSet; use
	 * channelBufferToString_normal to honour the channel's own charset.
	 */
	public static String channelBufferToString(Channel xCh,
			ChannelBuffer xChBuffer) {
		return xChBuffer.toString(S_Constant.gMyCharSet);

	}

	public static String channelBufferToString_normal(Channel xCh,
			ChannelBuffer xChBuffer) {
		String cCharSet;
		cCharSet = getChannelCharSet(xCh);

		return xChBuffer.toString(cCharSet);

	}

	public static ChannelBuffer stringToChannelBuffer(Channel xCh,
			String xBuffer) {
		String cCharSet;

		cCharSet = getChannelCharSet(xCh);

		ChannelBuffer oChannelBuf;
		oChannelBuf = ChannelBuffers.dynamicBuffer();
		oChannelBuf.clear();
		oChannelBuf.writeBytes(ChannelBuffers.copiedBuffer(xBuffer, cCharSet));

		return oChannelBuf;

	}

	/**
	 * An empty name, or one that Charset.forName rejects, silently falls back to gAgentCharSet;
	 * the chosen name is both stored for the channel and returned, so callers learn which charset
	 * was actually applied.
	 */
	public static String setChannelCharSet(Channel xCh, String xUserCharName) {
		String cCharSet = S_Constant.gAgentCharSet;
		if (!xUserCharName.isEmpty()) {
			try {
				Charset.forName(xUserCharName);
				cCharSet = xUserCharName;
			} catch (Exception e) {
			}
		}

		S_Constant.gClientCharSet.put(xCh, cCharSet);

		return cCharSet;
	}

	/**
	 * A channel with no entry, or with an empty entry, decodes and encodes with gAgentCharSet.
	 */
	public static String getChannelCharSet(Channel xCh) {
		String cCharSet = S_Constant.gClientCharSet.get(xCh);
		if (cCharSet == null)
			cCharSet = S_Constant.gAgentCharSet;
		else {
			if (cCharSet.isEmpty())
				cCharSet = S_Constant.gAgentCharSet;
		}

		return cCharSet;
	}

	public static String getFileName(String xMessage) {
		String cFileInfo = S_MjUtil.rightOfR(xMessage, "FILENAME=");
		long nFileSize = S_MjUtil.str2intDef(
				S_MjUtil.leftOf(cFileInfo, ","), -1);
		String cFileName = S_MjUtil.rightOf(cFileInfo,
				S_Constant.x01);

		// A size field that str2intDef cannot parse yields -1, which marks "no file", so the name
		// is blanked even if a name field is present.
		boolean bFileExist = (nFileSize != -1);

		if (!bFileExist)
			cFileName = "";

		return cFileName;
	}

	public static long getFileSize(String xMessage) {
		String cFileInfo = S_MjUtil.rightOfR(xMessage, "FILENAME=");
		long nFileSize = S_MjUtil.str2intDef(
				S_MjUtil.leftOf(cFileInfo, ","), -1);
		S_MjUtil.rightOf(cFileInfo,
				S_Constant.x01);
		boolean bFileExist = (nFileSize != -1);

		// When no parsable size is found, the result is 0 rather than -1.
		if (!bFileExist)
			nFileSize = 0;
		return nFileSize;
	}

}
