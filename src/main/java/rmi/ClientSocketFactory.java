/*
 * Supplies RMI client sockets as plain TCP connections to the requested host and port. It is
 * Serializable so it can be shipped inside an exported stub.
 */
package rmi;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

public class ClientSocketFactory implements RMIClientSocketFactory, Serializable {
    public ClientSocketFactory(){
        System.out.println(" client socket is created ");
    }

    public Socket createSocket(String host,int port) throws IOException {
        return new Socket(host, port);
    }
}
