/*
 * Shutdown-hook task that calls the message server's shutdown when the JVM exits.
 */
package briberix.ebs.Socket;

class RunHook implements Runnable { 

    private S_MjMsgServer oServer = null;
    
    public RunHook(S_MjMsgServer xServer) { 
    	oServer = xServer;
    } 
    public void run() {
    	oServer.shutdown("from shutdownHook");
    }
}
