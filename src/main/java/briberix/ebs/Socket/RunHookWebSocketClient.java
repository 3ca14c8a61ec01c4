/*
 * Shutdown-hook task that calls the WebSocket client's shutdown when the JVM exits.
 */
package briberix.ebs.Socket;

class RunHookWebSocketClient implements Runnable { 

    private S_MjWebSocketClient oClient = null;
    
    public RunHookWebSocketClient(S_MjWebSocketClient xClient) { 
    	oClient = xClient;
    } 
    public void run() {
    	oClient.shutdown("from shutdownHook");
    }
}
