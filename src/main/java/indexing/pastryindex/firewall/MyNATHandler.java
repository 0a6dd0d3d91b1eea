package indexing.pastryindex.firewall;

import java.io.IOException;
import java.net.InetAddress;

import rice.pastry.socket.nat.NATHandler;

/**
 * NAT handler that reports a fixed firewall address.
 */
public class MyNATHandler implements NATHandler {
	/**
	 * May be null; findFireWall then hands null back unchanged.
	 */
	private InetAddress address;

	/**
	 * @param address either the address of the node running the firewall or null
	 */
	public MyNATHandler(InetAddress address) {
		this.address = address;
	}

	/**
	 * Returns the address given to the constructor.
	 */
	public InetAddress findFireWall(InetAddress bindAddress) throws IOException {
		// The bind address is ignored, so every call gets the same value.
		return address;
	}
	
	/**
	 * Always returns null.
	 */
	public InetAddress getFireWallExternalAddress() {
		return null;
	}

	/**
	 * Not implemented, always returns 0.
	 */
	public int findAvailableFireWallPort(int internal, int external, int tries, String appName) throws IOException {
		// Returns 0 whatever the ports, tries or application name.
		return 0;
	}

	/**
	 * Not implemented, does nothing.
	 */
	public void openFireWallPort(int local, int external, String appName) throws IOException {
		
	}
}
