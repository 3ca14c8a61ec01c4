/*
 * Shutdown-hook task that calls the TCP client's shutdown when the JVM exits.
 */
package briberix.ebs.Socket;

class RunHookTcpClient implements Runnable { 

    private S_MjTcpClient oClient = null;
    
    public RunHookTcpClient(S_MjTcpClient xClient) { 
    	oClient = xClient;
    } 
    public void run() {
    	oClient.shutdown("from shutdownHook");
    }
}
