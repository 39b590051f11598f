/*
 * Lists the server's REST resources, each with its request path and the Resource subclass its
 * response is parsed into. PING, REFDATA, LICENSE_UPLOAD and LIST_FOLDERS have a null response
 * class. getResourceType maps a class back to its constant, the inverse of getResponseClass for
 * the entries whose class is not null.
 */
package com.jalmerio.serviio.configuration.model;

public enum ResourceType {
	PING("ping", (Class) null), APPLICATION("application", ApplicationResource.class), SERVICE_STATUS("service-status", ServiceStatusResource.class), LIBRARY_STATUS("library-status",
			LibraryStatusResource.class), REFDATA("refdata", (Class) null), STATUS("status", StatusResource.class), REPOSITORY("repository", RepositoryResource.class), METADATA("metadata",
			MetadataResource.class), TRANSCODING("transcoding", TranscodingResource.class), PRESENTATION("presentation", PresentationResource.class), CONSOLE_SETTINGS("console-settings",
			ConsoleSettingsResource.class), REMOTE_ACCESS("remote-access", RemoteAccessResource.class), LICENSE_UPLOAD("license-upload", (Class) null), ONLINE_PLUGINS("plugins",
			OnlinePluginsResource.class), DELIVERY("delivery", DeliveryResource.class), LIST_FOLDERS("list-folders", (Class) null), USERS("users", UsersResource.class);
	private final String mRequest;
	private final Class<? extends Resource> mResponseClass;

	private ResourceType(String request, Class<? extends Resource> responseClass) {
		this.mRequest = request;
		this.mResponseClass = responseClass;
	}

	/**
	 * Compares classes by identity, so a subclass of a listed class, null, or any unlisted class
	 * throws IllegalArgumentException. A new constant with a response class needs a matching
	 * branch here.
	 */
	public static ResourceType getResourceType(Class clazz) {
		if (clazz == ApplicationResource.class) {
			return APPLICATION;
		}
		if (clazz == ServiceStatusResource.class) {
			return SERVICE_STATUS;
		}
		if (clazz == LibraryStatusResource.class) {
			return LIBRARY_STATUS;
		}
		if (clazz == StatusResource.class) {
			return STATUS;
		}
		if (clazz == RepositoryResource.class) {
			return REPOSITORY;
		}
		if (clazz == MetadataResource.class) {
			return METADATA;
		}
		if (clazz == TranscodingResource.class) {
			return TRANSCODING;
		}
		if (clazz == PresentationResource.class) {
			return PRESENTATION;
		}
		if (clazz == ConsoleSettingsResource.class) {
			return CONSOLE_SETTINGS;
		}
		if (clazz == RemoteAccessResource.class) {
			return REMOTE_ACCESS;
		}
		if (clazz == OnlinePluginsResource.class) {
			return ONLINE_PLUGINS;
		}
		if (clazz == DeliveryResource.class) {
			return DELIVERY;
		}
		if (clazz == UsersResource.class) {
			return USERS;
		}
		throw new IllegalArgumentException("Unknown type for response " + clazz);
	}

	/**
	 * Unlike RefdataType, no prefix is added, so CONSOLE_SETTINGS returns "console-settings".
	 */
	public final String getResourcePath() {
		return this.mRequest;
	}

	public final Class<? extends Resource> getResponseClass() {
		return this.mResponseClass;
	}
}
