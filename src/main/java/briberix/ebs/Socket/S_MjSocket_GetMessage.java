/*
 * Callback contract for string-based socket events: a read delivers the decoded message text with
 * a receive parameter, alongside shutdown, error, connect and disconnect notices, each carrying
 * the owner object.
 */
package briberix.ebs.Socket;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ExceptionEvent;

public interface S_MjSocket_GetMessage {
	void onClientRead(Object xOwner,Channel xCh, String xMessage, String xRecvParam );
	void onShutDown(Object xOwner);
	void onClientError(Object xOwner,Channel xCh, ExceptionEvent e);
	void onClientConnected(Object xOwner,Channel xCh);
	void onClientDisConnected(Object xOwner,Channel xCh);
}
