/*
 * Holds one queued outgoing chunk, its header and data, until a later send.
 */
package briberix.ebs.Socket;

class TSendBuf {
	public	String			hdr;
	/**
	 * Prefixed with MSGID when the original message carried one.
	 */
	public	String			data;
}
