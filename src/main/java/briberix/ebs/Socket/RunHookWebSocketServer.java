/*
 * Shutdown-hook task that calls the WebSocket server's shutdown when the JVM exits.
 */
package briberix.ebs.Socket;

class RunHookWebSocketServer implements Runnable { 

    private S_MjWebSocketServer oServer = null;
    
    public RunHookWebSocketServer(S_MjWebSocketServer xServer) { 
    	oServer = xServer;
    } 
    public void run() {
    	oServer.shutdown("from shutdownHook");
    }
}
