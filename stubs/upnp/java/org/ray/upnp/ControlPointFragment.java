// Stand-in for the UPnP library's headless discovery fragment: one SSDP M-SEARCH for media
// servers, sent by unicast (never multicast) to the system properties ssdp.address (default
// 127.0.0.1) and ssdp.port (default 1900); answers are collected for ssdp.timeoutMs (default
// 2000) and each LOCATION's device description is fetched and parsed.
package org.ray.upnp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ControlPointFragment extends Fragment {
	private static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:MediaServer:1";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** LOCATIONs already reported, so a device is added once per fragment. */
	private final Set<String> mKnownLocations = Collections.synchronizedSet(new HashSet<String>());
	private boolean mAutoSearchDone;
	private boolean mSearching;

	public ControlPointFragment() { }

	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();
		if (!mAutoSearchDone && args != null && args.getBoolean("autoSearch")) {
			mAutoSearchDone = true;
			asyncSearch();
		}
	}

	/** Starts a search on a background thread unless one is running. Call on the main thread. */
	public void asyncSearch() {
		if (mSearching)
			return;
		mSearching = true;
		if (getActivity() instanceof ControlPointListener)
			((ControlPointListener) getActivity()).onSearchStateChanged(true);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				search();
			}
		}, "ssdp-search");
		thread.setDaemon(true);
		thread.start();
	}

	private void search() {
		try {
			String address = System.getProperty("ssdp.address", "127.0.0.1");
			int port = Integer.parseInt(System.getProperty("ssdp.port", "1900"));
			int timeoutMs = Integer.parseInt(System.getProperty("ssdp.timeoutMs", "2000"));
			byte[] request = ("M-SEARCH * HTTP/1.1\r\n"
					+ "HOST: " + address + ":" + port + "\r\n"
					+ "MAN: \"ssdp:discover\"\r\n"
					+ "MX: 1\r\n"
					+ "ST: " + SEARCH_TARGET + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
			try (DatagramSocket socket = new DatagramSocket()) {
				socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(address), port));
				long deadline = System.currentTimeMillis() + timeoutMs;
				byte[] buffer = new byte[4096];
				while (true) {
					long remaining = deadline - System.currentTimeMillis();
					if (remaining <= 0)
						break;
					socket.setSoTimeout((int) remaining);
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					try {
						socket.receive(packet);
					} catch (SocketTimeoutException e) {
						break;
					}
					String location = location(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1));
					if (location == null || !mKnownLocations.add(location))
						continue;
					try {
						final Device device = fetchDevice(location, timeoutMs);
						post(new Runnable() {
							@Override
							public void run() {
								((ControlPointListener) getActivity()).onDeviceAdd(device);
							}
						});
					} catch (Exception e) {
						mKnownLocations.remove(location);
						postException(e);
					}
				}
			}
		} catch (Exception e) {
			postException(e);
		} finally {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mSearching = false;
					if (isAdded() && getActivity() instanceof ControlPointListener)
						((ControlPointListener) getActivity()).onSearchStateChanged(false);
				}
			});
		}
	}

	/** The LOCATION header of a "200 OK" search answer, or null. */
	private static String location(String response) {
		String[] lines = response.split("\r?\n");
		if (!lines[0].startsWith("HTTP/1.1 200"))
			return null;
		for (String line : lines) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("LOCATION"))
				return line.substring(colon + 1).trim();
		}
		return null;
	}

	/** Fetches and parses the root device of a UPnP device description. */
	private static Device fetchDevice(String location, int timeoutMs) throws Exception {
		URL url = new URL(location);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		Device device = new Device();
		device.ipAddress = url.getHost();
		try (InputStream in = connection.getInputStream()) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// root (1) > device (2) > fields (3); nested devices sit deeper and are ignored
				if (event != XmlPullParser.START_TAG || parser.getDepth() != 3)
					continue;
				switch (parser.getName()) {
					case "friendlyName": device.friendlyName = parser.nextText().trim(); break;
					case "modelName": device.modelName = parser.nextText().trim(); break;
					case "modelNumber": device.modelNumber = parser.nextText().trim(); break;
					case "modelDescription": device.modelDescription = parser.nextText().trim(); break;
					case "deviceType": device.deviceType = parser.nextText().trim(); break;
				}
			}
		} finally {
			connection.disconnect();
		}
		return device;
	}

	/** Runs a listener callback on the main thread if the fragment is still attached. */
	private void post(final Runnable callback) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded() && getActivity() instanceof ControlPointListener)
					callback.run();
			}
		});
	}

	private void postException(final Exception e) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded() && getActivity().getApplication() instanceof ControlPointExceptionHandler)
					((ControlPointExceptionHandler) getActivity().getApplication()).onControlPointSearchException(e);
			}
		});
	}
}
