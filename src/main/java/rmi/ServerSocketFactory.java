/*
 * RMI server socket factory that logs the requested port and binds a plain ServerSocket to it. A
 * port of 0 lets the system choose one.
 */
package rmi;

import java.io.IOException;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

public class ServerSocketFactory implements RMIServerSocketFactory {
    public ServerSocketFactory(){
        System.out.println(" server socket is created ");
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        System.out.println(" server port " + port);
        return new ServerSocket(port);
    }
}
