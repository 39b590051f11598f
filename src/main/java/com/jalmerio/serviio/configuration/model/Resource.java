/*
 * Base type for every configuration payload: each subclass reports its ResourceType and may
 * override postProcess. Static helpers deep-copy a resource by its concrete class and decide which
 * resource types to load, based on the server compatibility checks of an ApplicationResource.
 */
package com.jalmerio.serviio.configuration.model;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class Resource {
	private static final ResourceType[] DEFAULT_RESOURCES = { ResourceType.APPLICATION, ResourceType.CONSOLE_SETTINGS, ResourceType.STATUS, ResourceType.LIBRARY_STATUS,
			ResourceType.REPOSITORY, ResourceType.PRESENTATION, ResourceType.METADATA };

	private static final ResourceType[] INITIAL_LOAD_RESOURCES = { ResourceType.CONSOLE_SETTINGS, ResourceType.STATUS, ResourceType.LIBRARY_STATUS, ResourceType.REPOSITORY };

	/**
	 * Empty hook; RepositoryResource overrides it and calls super first.
	 */
	public void postProcess() {
	}

	public abstract ResourceType getResourceType();

	/**
	 * Tests the concrete class in a fixed order and hands it to the matching copy constructor. Any
	 * other class, and null (for which instanceof is false), falls through to the
	 * IllegalArgumentException.
	 */
	public static Resource copy(Resource resource) {
		if ((resource instanceof RepositoryResource)) {
			return new RepositoryResource((RepositoryResource) resource);
		}
		if ((resource instanceof PresentationResource)) {
			return new PresentationResource((PresentationResource) resource);
		}
		if ((resource instanceof TranscodingResource)) {
			return new TranscodingResource((TranscodingResource) resource);
		}
		if ((resource instanceof DeliveryResource)) {
			return new DeliveryResource((DeliveryResource) resource);
		}
		if ((resource instanceof MetadataResource)) {
			return new MetadataResource((MetadataResource) resource);
		}
		if ((resource instanceof StatusResource)) {
			return new StatusResource((StatusResource) resource);
		}
		if ((resource instanceof RemoteAccessResource)) {
			return new RemoteAccessResource((RemoteAccessResource) resource);
		}
		if ((resource instanceof ConsoleSettingsResource)) {
			return new ConsoleSettingsResource((ConsoleSettingsResource) resource);
		}
		if ((resource instanceof UsersResource)) {
			return new UsersResource((UsersResource) resource);
		}
		throw new IllegalArgumentException("Unknown type for response " + resource);
	}

	/**
	 * Starts from the four INITIAL_LOAD_RESOURCES in a new mutable list and appends USERS only
	 * when the two-argument "2.0" check passes.
	 */
	public static ArrayList<ResourceType> getInitialResources(ApplicationResource applicationResource) {
		ArrayList<ResourceType> allResources = new ArrayList<ResourceType>(Arrays.asList(INITIAL_LOAD_RESOURCES));
		if (applicationResource.isServerCompatible("2.0", true)) {
			allResources.add(ResourceType.USERS);
		}
		return allResources;
	}

	/**
	 * A server that passes every check gets the seven defaults followed by REMOTE_ACCESS, USERS,
	 * ONLINE_PLUGINS and DELIVERY. A server that fails the "1.2" check gets TRANSCODING instead of
	 * DELIVERY, so exactly one of the two is always present.
	 */
	public static ArrayList<ResourceType> getAllMutableResources(ApplicationResource applicationResource) {
		ArrayList<ResourceType> allResources = new ArrayList<ResourceType>(Arrays.asList(DEFAULT_RESOURCES));
		if (applicationResource.isServerCompatible("1.0")) {
			allResources.add(ResourceType.REMOTE_ACCESS);
		}
		if (applicationResource.isServerCompatible("2.0", true)) {
			allResources.add(ResourceType.USERS);
		}
		if (applicationResource.isServerCompatible("1.1")) {
			allResources.add(ResourceType.ONLINE_PLUGINS);
		}
		if (applicationResource.isServerCompatible("1.2")) {
			allResources.add(ResourceType.DELIVERY);
		} else {
			allResources.add(ResourceType.TRANSCODING);
		}

		return allResources;
	}

	/**
	 * Returns an empty list unless the "2.0" check passes, in which case it returns only USERS.
	 */
	public static ArrayList<RefdataType> getAllMutableRefdata(ApplicationResource applicationResource) {
		ArrayList<RefdataType> allResources = new ArrayList<RefdataType>();
		if (applicationResource.isServerCompatible("2.0", true)) {
			allResources.add(RefdataType.USERS);
		}
		return allResources;
	}
}
