// Stand-in for the media server's UPnP discovery, for development and tests: answers SSDP
// M-SEARCH requests by unicast on the address it binds. It sends no multicast and joins no group.
package mediaserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

final class Discovery {
	static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";

	private final DatagramSocket socket;
	private final String location;
	private final String udn;
	private final String version;
	private final Thread thread;

	Discovery(InetSocketAddress bindAddress, String location, String udn, String version) throws SocketException {
		this.socket = new DatagramSocket(bindAddress);
		this.location = location;
		this.udn = udn;
		this.version = version;
		thread = new Thread(this::serve, "mediaserver-ssdp");
		thread.setDaemon(true);
		thread.start();
	}

	int getPort() {
		return socket.getLocalPort();
	}

	/** Closes the socket and waits for the receiving thread, which is when the port is freed. */
	void close() {
		socket.close();
		try {
			thread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void serve() {
		byte[] buffer = new byte[4096];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String searchTarget = searchTarget(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1));
				if (searchTarget == null)
					continue;
				String st = searchTarget.equals("ssdp:all") ? DEVICE_TYPE : searchTarget;
				byte[] reply = ("HTTP/1.1 200 OK\r\n"
						+ "CACHE-CONTROL: max-age=1800\r\n"
						+ "EXT:\r\n"
						+ "LOCATION: " + location + "\r\n"
						+ "SERVER: Java/" + System.getProperty("java.specification.version") + " UPnP/1.0 mediaserver/" + version + "\r\n"
						+ "ST: " + st + "\r\n"
						+ "USN: " + udn + "::" + st + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
				socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			} catch (IOException e) {
				if (!socket.isClosed())
					System.err.println("mediaserver: SSDP " + e);
			}
		}
	}

	/** The ST of an M-SEARCH this server answers, or null. */
	private static String searchTarget(String message) {
		String[] lines = message.split("\r?\n");
		if (!lines[0].toUpperCase().startsWith("M-SEARCH "))
			return null;
		for (String line : lines) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("ST")) {
				String st = line.substring(colon + 1).trim();
				return st.equals("ssdp:all") || st.equals("upnp:rootdevice") || st.equals(DEVICE_TYPE) ? st : null;
			}
		}
		return null;
	}
}
