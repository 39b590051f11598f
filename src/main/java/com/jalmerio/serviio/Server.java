/*
 * Describes one media server: address, port, Wi-Fi need, PIN and last status. It is either filled
 * field by field or taken from a UPnP device that isDeviceAServer accepts. getTitle and
 * getSubtitle choose between the name and the address, and getServerAddress leaves out the default
 * port 23423.
 */
package com.jalmerio.serviio;

import com.jalmerio.Utility;

import java.util.Date;

public class Server {
	private static final String SERVER_MODEL_NAME = "Serviio";
	private static final String UPNP_MODEL_NAME = "Serviio Media Server";
	
	public long id = -1;
	public String name;
	public String address;
	public int port = 23423;
	public Date lastConnectedDate;
	public boolean requiresWifi = true;
	public String wifiSsid;
	public String securityPin;
	public String version;
	public int numberOfAddedFiles;
	public String lastAddedFileName;
	
	public Server() {
	}
	
	/**
	 * Any device that isDeviceAServer rejects is refused, and version is set only when the model
	 * name matches exactly, otherwise it stays null.
	 */
	public Server(org.ray.upnp.Device device) {
		if (!isDeviceAServer(device)) {
			throw new IllegalArgumentException("Device '" + device + "' is not a valid server");
		}

		name = device.friendlyName;
		address = device.ipAddress;
		port = 23423;
		requiresWifi = true;
		numberOfAddedFiles = 0;
		
		if (UPNP_MODEL_NAME.equals(device.modelName)) {
			version = device.modelNumber;
		}		
	}
	
	public static Boolean isDeviceAServer(org.ray.upnp.Device device) {
		if ("urn:schemas-upnp-org:device:MediaServer:1".equals(device.deviceType)) {
			if (UPNP_MODEL_NAME.equals(device.modelName)) {
				return Boolean.TRUE;
			}
			
			String modelDescription = device.modelDescription;
			if (modelDescription != null
					&& modelDescription.contains(SERVER_MODEL_NAME))
			{
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	
	/**
	 * Example: host with port 8080 gives host:8080, but with 23423 gives just host.
	 */
	public String getServerAddress() {
		if (port != 23423) {
			return address + ":" + port; 
		}
		return address;
	}
	
	/**
	 * When the name is null or empty, the address becomes the title, so the subtitle is null to
	 * avoid showing it twice.
	 */
	public String getSubtitle() {
		boolean showIpAddress = Utility.isNullOrEmpty(name);
		
		return showIpAddress ? null : getServerAddress();
	}
	
	public String getTitle() {
		boolean showIpAddress = Utility.isNullOrEmpty(name);
		
		return showIpAddress ? getServerAddress() : name;
	}
	
	public boolean haveConnectedSuccessfullyBefore() {
		// A date at epoch zero counts as never connected, the same as null.
		return lastConnectedDate != null && lastConnectedDate.getTime() != 0;
	}

	@Override
	public String toString() {
		return address + ":" + port;
	}
	
}
