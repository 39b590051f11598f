/*
 * Carries only whether the service is started, false until set, and reports SERVICE_STATUS as its
 * type.
 */
package com.jalmerio.serviio.configuration.model;

public class ServiceStatusResource extends Resource {
	public boolean serviceStarted = false;

	@Override
	public ResourceType getResourceType() {
		return ResourceType.SERVICE_STATUS;
	}
}
