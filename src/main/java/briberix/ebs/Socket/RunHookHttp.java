/*
 * Shutdown-hook task that calls the HTTP server's shutdown when the JVM exits.
 */
package briberix.ebs.Socket;

class RunHookHttp implements Runnable { 

    private S_MjHttpServer oServer = null;
    
    public RunHookHttp(S_MjHttpServer xServer) { 
    	oServer = xServer;
    } 
    public void run() {
    	oServer.shutdown("from shutdownHook");
    }
}
