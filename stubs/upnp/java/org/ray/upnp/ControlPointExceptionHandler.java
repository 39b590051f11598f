// Stand-in for the UPnP library's error hook, implemented by the Application. Called on the main
// thread.
package org.ray.upnp;

public interface ControlPointExceptionHandler {
	void onControlPointSearchException(Exception e);
}
