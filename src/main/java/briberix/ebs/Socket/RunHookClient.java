/*
 * Shutdown-hook task that calls the message client's shutdown when the JVM exits.
 */
package briberix.ebs.Socket;

class RunHookClient implements Runnable { 

    private S_MjMsgClient oClient = null;
    
    public RunHookClient(S_MjMsgClient xClient) { 
    	oClient = xClient;
    } 
    public void run() {
    	oClient.shutdown("from shutdownHook");
    }
}
