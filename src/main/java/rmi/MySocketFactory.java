/*
 * RMI socket factory installed process-wide that hands socket creation to the factory that was
 * current when it was constructed, or to the JVM default. It replaces a requested port of 0 with a
 * fixed default port. getCustomFactory installs it only when no global factory exists yet, because
 * RMISocketFactory.setSocketFactory can be called only once.
 */
package rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class MySocketFactory extends RMISocketFactory
      implements Serializable {
  private int defaultPort;
  /**
   * Captured in the constructor, before install replaces the global factory, so it holds the
   * factory that was in place before this one.
   */
  private RMISocketFactory origFactory;
  
   static ServerSocket ss;
    public static void install(int port) throws IOException    {
        RMISocketFactory.setSocketFactory(new MySocketFactory(port));
    }
    
    public static RMISocketFactory getCustomFactory(int port) throws IOException {
        RMISocketFactory fac = RMISocketFactory.getSocketFactory();
        if (fac == null) {
            System.out.println("getCustomFactory - no existing, installing MySocketFactory");
            install(port);
            return RMISocketFactory.getSocketFactory();
        }
        System.out.println("getCustomFactory - existing="+fac);
        return fac;
    } 
  
    protected MySocketFactory(int defaultPort) {
        this.defaultPort = defaultPort;
        origFactory = RMISocketFactory.getSocketFactory();
        if (origFactory == null) {
            System.out.println("MySocketFactory - retrieving default RMI socket factory");
            origFactory = RMISocketFactory.getDefaultSocketFactory();
        }
    } 
  
    public ServerSocket createServerSocket(int port) throws IOException     {
        if (port == 0) {
            System.out.println("MySocketFactory:createServerSocket("+port+") - redirecting to port "+defaultPort);
        } else {
            System.out.println("MySocketFactory:createServerSocket("+port+")");
        }
        // A port of 0 normally asks for an anonymous port. With defaultPort 9666,
        // createServerSocket(0) binds 9666, while createServerSocket(1099) still binds 1099.
        return origFactory.createServerSocket(port == 0 ? defaultPort : port);
    } 
  
    public Socket createSocket(String host, int port) throws IOException 
    {
        if (port == 0) {
            System.out.println("MySocketFactory:createSocket("+port+") - redirecting to port "+defaultPort);
        } else {
            System.out.println("MySocketFactory:createSocket("+port+")");
        }
        return origFactory.createSocket(host, port == 0 ? defaultPort : port);
    } 
    
    /**
     * Any two instances compare equal whatever their defaultPort. hashCode depends only on the
     * class name, which keeps it consistent with equals.
     */
    public boolean equals(Object obj)     {
        return obj instanceof MySocketFactory;
    }
    public int hashCode()     {
        return getClass().toString().hashCode();
    }
}
