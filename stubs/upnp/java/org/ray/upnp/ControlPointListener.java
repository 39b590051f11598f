// Stand-in for the UPnP library's discovery listener, implemented by the host activity of a
// ControlPointFragment. Called on the main thread.
package org.ray.upnp;

public interface ControlPointListener {
	void onDeviceAdd(Device device);

	void onDeviceRemove(Device device);

	void onSearchStateChanged(boolean inSearch);
}
