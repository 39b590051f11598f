/*
 * Holds the remote-access settings as nullable public fields and reports REMOTE_ACCESS as its
 * type; Resource.copy duplicates it through the copy constructor.
 */
package com.jalmerio.serviio.configuration.model;

public class RemoteAccessResource extends Resource {
	public String remoteUserPassword;
	public String preferredRemoteDeliveryQuality;
	public Boolean portMappingEnabled;
	public String externalAddress;
	public Integer externalPort;
	public Integer externalSSLPort;

	/**
	 * Every field is a String or a boxed number or Boolean, all immutable, so copying the
	 * references keeps the two instances independent.
	 */
	public RemoteAccessResource(RemoteAccessResource resource) {
		remoteUserPassword = resource.remoteUserPassword;
		preferredRemoteDeliveryQuality = resource.preferredRemoteDeliveryQuality;
		portMappingEnabled = resource.portMappingEnabled;
		externalAddress = resource.externalAddress;
		externalPort = resource.externalPort;
		externalSSLPort = resource.externalSSLPort;
	}

	@Override
	public ResourceType getResourceType() {
		return ResourceType.REMOTE_ACCESS;
	}
}
