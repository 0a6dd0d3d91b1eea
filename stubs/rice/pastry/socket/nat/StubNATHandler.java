/* Stand-in for the Pastry overlay and PAST storage library, written from how this code calls it. */
package rice.pastry.socket.nat;

import java.net.InetAddress;

import rice.environment.Environment;

/** Leaves the address as it is: nodes here are reached directly. */
public class StubNATHandler implements NATHandler {
    public StubNATHandler(Environment environment, InetAddress address) {
    }
}
