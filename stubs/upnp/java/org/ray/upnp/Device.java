// Stand-in for the UPnP library's Device: the fields of a UPnP device description the app reads.
package org.ray.upnp;

public class Device {
	public String friendlyName;
	/** Host of the description's LOCATION URL. */
	public String ipAddress;
	public String modelName;
	public String modelNumber;
	public String modelDescription;
	public String deviceType;

	@Override
	public String toString() {
		return friendlyName + " (" + ipAddress + ", " + deviceType + ", " + modelName + " " + modelNumber + ")";
	}
}
