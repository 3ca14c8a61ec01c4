/*
 * Shutdown-hook task that calls the TCP server's shutdown when the JVM exits.
 */
package briberix.ebs.Socket;

class RunHookTcp implements Runnable { 

    private S_MjTcpServer oServer = null;
    
    public RunHookTcp(S_MjTcpServer xServer) { 
    	oServer = xServer;
    } 
    public void run() {
    	oServer.shutdown("from shutdownHook");
    }
}
