/*
 * Callbacks that give the SM socket its setup and traffic data and receive connection events and
 * messages.
 */
package briberix.ebs.sm;

import org.jboss.netty.channel.Channel;

public interface S_SmInterface
{
	public TSetupInfo getSetupInfo();
	public TTrafficInfo getTrafficInfo();
	public void setServerID(String xID);
	public void onConnected(Channel xCh);
	public boolean onDisConnected(Channel xCh);
	public boolean onError(Channel xCh);
	public void onMsgOccur(String AGubun,String AMsg);
}
